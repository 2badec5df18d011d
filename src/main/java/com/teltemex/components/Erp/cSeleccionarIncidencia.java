/*
 * Dialog for entering or viewing a record tied to fidtrabajos, made of a combo-box choice, a date,
 * a time and notes, which reports the values through iResultadoIncidenciasTrabajo. newInstance
 * stores the values both in fields and in the argument Bundle, and onCreate reloads them from that
 * Bundle. onCreateView opens the shared DBAdaptador database for the combo and then fills the
 * widgets. Accept copies the widget values into the fields and calls the listener; cancel only
 * dismisses.
 */
package com.teltemex.components.Erp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.DialogFragmentBasico;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.utilidades.constantes;

import java.util.Date;

public class cSeleccionarIncidencia extends DialogFragmentBasico implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private ComboBoxSelectListFromDB cbincidencias;
    private DateDisplayPicker dpfecha;
    private TimeDisplayPicker tphora;
    private TextView tvwhat;
    private constantes.mtoregistro fwhat;
    public interface iResultadoIncidenciasTrabajo {
            /**
             * The first two ids come from newInstance untouched, and the remaining four values are
             * read from the widgets when accept is pressed.
             */
            public void resultadoIncidenciasTrabajo(int iddddincidenciastrabajo,int idtrabajos,int iddddincidencias,Date fecha,String hora,String observaciones);
    }
    /**
     * These two ids have no -1 default: onCreate reads them with getInt, which gives 0 when the
     * key is missing.
     */
    private int fiddddincidenciastrabajo;
    private int fidtrabajos=-1;
    private int fiddddincidencias;
    private Date ffecha;
    private String fhora;
    private EditText etobservaciones;
    private String fobservaciones;
    private iResultadoIncidenciasTrabajo listener;
    /**
     * The Context argument is not stored; wherever a context is needed, this class uses
     * getActivity().
     */
    public cSeleccionarIncidencia(Context context) {
    }
    public cSeleccionarIncidencia() {
    }
    private static final String ARG_WHAT="what";
    private static final String ARG_IDDDDINCIDENCIASTRABAJO="iddddincidenciastrabajo";
    private static final String ARG_IDTRABAJOS="idtrabajos";
    private static final String ARG_IDDDDINCIDENCIAS="iddddincidencias";
    private static final String ARG_FECHA="fecha";
    private static final String ARG_HORA="hora";
    private static final String ARG_OBSERVACIONES="observaciones";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bundle values replace those set by newInstance, and after recreation they are the
        // only source of state.
        Bundle args=getArguments();
        if (args!=null) {
            fwhat=(constantes.mtoregistro)args.getSerializable(ARG_WHAT);
            fiddddincidenciastrabajo=args.getInt(ARG_IDDDDINCIDENCIASTRABAJO);
            fidtrabajos=args.getInt(ARG_IDTRABAJOS,-1);
            fiddddincidencias=args.getInt(ARG_IDDDDINCIDENCIAS);
            // The date travels as a Serializable, so a null date given to newInstance comes back
            // as null.
            ffecha=(Date)args.getSerializable(ARG_FECHA);
            fhora=args.getString(ARG_HORA);
            fobservaciones=args.getString(ARG_OBSERVACIONES);
        }
    }
    /**
     * Factory that sets the fields for immediate use and mirrors them into the arguments Bundle so
     * they survive recreation.
     */
    public static cSeleccionarIncidencia newInstance(Context context, constantes.mtoregistro what,int iddddincidenciastrabajo,int idtrabajos,int iddddincidencias,Date fecha,String hora,String observaciones) {
        cSeleccionarIncidencia f = new cSeleccionarIncidencia(context);
        f.fwhat=what;
        f.fiddddincidenciastrabajo=iddddincidenciastrabajo;
        f.fidtrabajos=idtrabajos;
        f.fiddddincidencias=iddddincidencias;
        f.ffecha=fecha;
        f.fhora=hora;
        f.fobservaciones=observaciones;
        Bundle args=new Bundle();
        args.putSerializable(ARG_WHAT,what);
        args.putInt(ARG_IDDDDINCIDENCIASTRABAJO,iddddincidenciastrabajo);
        args.putInt(ARG_IDTRABAJOS,idtrabajos);
        args.putInt(ARG_IDDDDINCIDENCIAS,iddddincidencias);
        args.putSerializable(ARG_FECHA,fecha);
        args.putString(ARG_HORA,hora);
        args.putString(ARG_OBSERVACIONES,observaciones);
        f.setArguments(args);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mto_incidenciastrabajo, container, false);
        getDialog().setTitle(getString(R.string.incidencia));

        LinearLayout ll;
        ll=(LinearLayout)view.findViewById(R.id.layoutbotonesprincipales);
        ll.setVisibility(View.VISIBLE);

        btncancelar=(ImageButton)view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);
        btnaceptar=(ImageButton)view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);

        tvwhat=(TextView)view.findViewById(R.id.tvwhat);
        tvwhat.setText(constantes.getWhat(getActivity(),fwhat));
        cbincidencias=(ComboBoxSelectListFromDB)view.findViewById(R.id.cbincidencias);
        dpfecha=(DateDisplayPicker)view.findViewById(R.id.dpfecha);
        tphora=(TimeDisplayPicker)view.findViewById(R.id.tphora);
        etobservaciones=(EditText)view.findViewById(R.id.etobservaciones);
        // open must come before getDb() so the combo has its database before setValue selects the
        // stored id.
        DBAdaptador dbAdaptador=DBAdaptador.getInstance();
        dbAdaptador.open(getActivity());
        cbincidencias.open(dbAdaptador.getDb());
        cbincidencias.setValue(fiddddincidencias);
        dpfecha.setDate(ffecha);
        tphora.setTime(fhora);
        etobservaciones.setText(fobservaciones);

        // Only mtoVer changes the widgets, disabling all four inputs; every other mode leaves them
        // editable.
        if (fwhat== constantes.mtoregistro.mtoVer) {
            tphora.setEnabled(false);
            dpfecha.setEnabled(false);
            etobservaciones.setEnabled(false);
            cbincidencias.setEnabled(false);
        }
        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The result is sent before dismiss while the widgets can still be read; cancel closes
            // without calling the listener.
            case R.id.btnaceptar:{
                resultadoIncidencia();
                dismiss();
                break;
            }
            case R.id.btncancelar:{
                dismiss();
                break;
            }
        }
    }
    /**
     * Runs only when a listener is set; otherwise accept closes the dialog with no output.
     */
    private void resultadoIncidencia() {
        if (listener != null) {
            fiddddincidencias=cbincidencias.getValueId();
            ffecha=dpfecha.getDate();
            fhora=tphora.getTime();
            fobservaciones=etobservaciones.getText().toString();

            listener.resultadoIncidenciasTrabajo(fiddddincidenciastrabajo,fidtrabajos, fiddddincidencias,ffecha,fhora,fobservaciones);

        }
    }
    /**
     * Returns void, so it is called on its own after newInstance. The listener is not in the
     * Bundle, so after recreation it is null until set again.
     */
    public void setListener(iResultadoIncidenciasTrabajo thelistener) {
        listener = thelistener;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }


}
