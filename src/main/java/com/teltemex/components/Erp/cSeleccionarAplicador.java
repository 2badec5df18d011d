/*
 * Dialog for choosing a user from the usuarios table for the record identified by fidtrabajos,
 * with start and end times and notes, which hands the chosen values to a registered callback.
 * newInstance sets the fields directly and also copies them into the arguments Bundle, so onCreate
 * can restore them when the fragment is recreated. onCreateView opens the shared DBAdaptador
 * database for the user combo, loads the widgets from the fields and then locks inputs according
 * to the mode in fwhat. The search icon opens BuscadorFromDB, and onActivityResult writes the
 * picked id into the combo. Accept reads every widget, calls the listener and then dismisses.
 */
package com.teltemex.components.Erp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.DialogFragmentBasico;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.utilidades.constantes;

public class cSeleccionarAplicador extends DialogFragmentBasico implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private ComboBoxSelectListFromDB cbusuarios;
    private TimeDisplayPicker tphorainicio,tphorafinal;
    private TextView tvwhat;
    private constantes.mtoregistro fwhat;
    /**
     * Callback for accepted values: idtrabajos is passed through unchanged from newInstance, while
     * the user, both times and the notes are read from the widgets when accept is pressed.
     */
    public interface iResultadoAplicadoresTrabajo {
        public void resultadoAplicadoresTrabajo(int idtrabajos,int idusuarios,String horainicio,String horafinal,String observaciones);
    }
    /**
     * -1 is the default when no id was given; onCreate uses the same default when the Bundle lacks
     * the key.
     */
    private int fidtrabajos=-1;
    private int fidusuarios=-1;
    private String fhorainicio;
    private String fhorafinal;
    private EditText etobservaciones;
    private String fobservaciones;
    private iResultadoAplicadoresTrabajo listener;
    /**
     * Set only by the Context constructor, so it is null after the framework recreates the
     * fragment through the no-argument constructor; onCreateView then falls back to getActivity().
     */
    private Context fcontext;
    private ImageView ivbuscar;

    /**
     * No-argument constructor used when the fragment is recreated; state then comes only from the
     * arguments Bundle read in onCreate.
     */
    public cSeleccionarAplicador() {
    }
    public cSeleccionarAplicador(Context context) {
        this.fcontext=context;
    }
    /**
     * Keys shared by newInstance, which writes them, and onCreate, which reads them; changing one
     * side alone makes onCreate get defaults or null.
     */
    private static final String ARG_WHAT="what";
    private static final String ARG_IDTRABAJOS="idtrabajos";
    private static final String ARG_IDUSUARIOS="idusuarios";
    private static final String ARG_HORAINICIO="horainicio";
    private static final String ARG_HORAFINAL="horafinal";
    private static final String ARG_OBSERVACIONES="observaciones";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bundle values replace the fields newInstance set. They are equal on first creation,
        // and after recreation they are the only source.
        Bundle args=getArguments();
        if (args!=null) {
            fwhat=(constantes.mtoregistro)args.getSerializable(ARG_WHAT);
            fidtrabajos=args.getInt(ARG_IDTRABAJOS,-1);
            fidusuarios=args.getInt(ARG_IDUSUARIOS,-1);
            fhorainicio=args.getString(ARG_HORAINICIO);
            fhorafinal=args.getString(ARG_HORAFINAL);
            fobservaciones=args.getString(ARG_OBSERVACIONES);
        }
    }
    /**
     * Factory to use instead of a constructor. Example: newInstance(ctx, mtoModificar, 7, 3, ...)
     * opens with user 3 preselected and the combo locked, while the times and notes stay editable.
     */
    public static cSeleccionarAplicador newInstance(Context context, constantes.mtoregistro what, int idtrabajos, int idusuarios, String horainicio,String horafinal,String observaciones) {
        cSeleccionarAplicador f = new cSeleccionarAplicador(context);
        f.fwhat=what;
        f.fidtrabajos=idtrabajos;
        f.fidusuarios=idusuarios;
        f.fhorainicio=horainicio;
        f.fhorafinal=horafinal;
        f.fobservaciones=observaciones;
        Bundle args=new Bundle();
        args.putSerializable(ARG_WHAT,what);
        args.putInt(ARG_IDTRABAJOS,idtrabajos);
        args.putInt(ARG_IDUSUARIOS,idusuarios);
        args.putString(ARG_HORAINICIO,horainicio);
        args.putString(ARG_HORAFINAL,horafinal);
        args.putString(ARG_OBSERVACIONES,observaciones);
        f.setArguments(args);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fcontext == null) fcontext = getActivity();
        View view = inflater.inflate(R.layout.mto_aplicadorestrabajo, container, false);
        getDialog().setTitle(getString(R.string.tecnicos));

        LinearLayout ll;
        ll=(LinearLayout)view.findViewById(R.id.layoutbotonesprincipales);
        ll.setVisibility(View.VISIBLE);


        btncancelar=(ImageButton)view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);
        btnaceptar=(ImageButton)view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);

        ivbuscar=(ImageView)view.findViewById(R.id.ivbuscar);
        ivbuscar.setOnClickListener(this);

        tvwhat=(TextView)view.findViewById(R.id.tvwhat);
        tvwhat.setText(constantes.getWhat(fcontext,fwhat));
        cbusuarios=(ComboBoxSelectListFromDB)view.findViewById(R.id.cbusuario);
        tphorainicio=(TimeDisplayPicker)view.findViewById(R.id.tphorainicio);
        tphorafinal=(TimeDisplayPicker)view.findViewById(R.id.tphorafinal);
        etobservaciones=(EditText)view.findViewById(R.id.etobservaciones);
        // open must come before getDb() so the combo receives the adapter's database handle before
        // any value is set on it.
        DBAdaptador dbAdaptador=DBAdaptador.getInstance();
        dbAdaptador.open(fcontext);
        cbusuarios.open(dbAdaptador.getDb());
        cbusuarios.setValue(fidusuarios);
        tphorainicio.setTime(fhorainicio);
        tphorafinal.setTime(fhorafinal);
        etobservaciones.setText(fobservaciones);

        // mtoVer makes the dialog read-only by disabling all inputs and hiding the search icon;
        // mtoModificar locks only the user; any other mode leaves everything enabled.
        if (fwhat== constantes.mtoregistro.mtoVer) {
            tphorainicio.setEnabled(false);
            tphorafinal.setEnabled(false);
            etobservaciones.setEnabled(false);
            cbusuarios.setEnabled(false);
            ivbuscar.setVisibility(View.GONE);
        }
        else if(fwhat==constantes.mtoregistro.mtoModificar) {
            cbusuarios.setEnabled(false);
            ivbuscar.setEnabled(false);
            ivbuscar.setVisibility(View.GONE);

        }
        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The result is sent before dismiss so the widgets are still there to be read; cancel
            // closes without telling the listener.
            case R.id.btnaceptar:{
                resultadoIncidencia();
                dismiss();
                break;
            }
            case R.id.btncancelar:{
                dismiss();
                break;
            }
            case R.id.ivbuscar:{
                // Request code 1 is matched in onActivityResult; the extras give BuscadorFromDB
                // the table, the column to search and the window title.
                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "usuarios");
                i.putExtra("columna", "titulo");
                i.putExtra("tituloventana",getActivity().getResources().getString(R.string.aplicadorestrabajo));
                startActivityForResult(i, 1);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data_Intent) {
        super.onActivityResult(requestCode, resultCode, data_Intent);
        // Only RESULT_OK is handled, so a cancelled search keeps the current selection; a missing
        // id extra yields -1, which is still written to the combo.
        if (resultCode == android.app.Activity.RESULT_OK) {
            int id=data_Intent.getIntExtra("id",-1);
            switch (requestCode) {
                case 1: {
                    // This value is overwritten from the combo in resultadoIncidencia, so what the
                    // combo shows is what the listener receives.
                    fidusuarios=id;
                    cbusuarios.setValue(id);

                    break;
                }
            }
        }
    }
    /**
     * Fields are refreshed from the widgets only when a listener is set; with none, accept just
     * closes.
     */
    private void resultadoIncidencia() {
        if (listener != null) {
            fidusuarios=cbusuarios.getValueId();
            fhorainicio=tphorainicio.getTime();
            fhorafinal=tphorafinal.getTime();
            fobservaciones=etobservaciones.getText().toString();
            listener.resultadoAplicadoresTrabajo(fidtrabajos, fidusuarios,fhorainicio,fhorafinal,fobservaciones);

        }
    }
    /**
     * Returns this so it can be chained after newInstance; the listener is not kept in the Bundle,
     * so a recreated dialog has none until this is called again.
     */
    public cSeleccionarAplicador setListener(iResultadoAplicadoresTrabajo thelistener) {
        listener = thelistener;
        return this;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }


}
