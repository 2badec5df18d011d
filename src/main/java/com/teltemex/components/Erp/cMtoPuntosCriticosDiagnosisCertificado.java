/*
 * Dialog for adding or editing one critical-point row of a job, with yes/no flags for insects,
 * rodents and microorganisms sent to the server as one command. newInstance stores the values
 * through setDatos, and onCreateView copies them into the checkboxes and a database-backed combo.
 * The search icon can replace the combo value through onActivityResult. Accept reads the widgets
 * back into the same fields, which ejecutarActualizacionPuntosCriticos sends as parameters, and
 * the dialog closes in onFinishProcess rather than in onClick.
 */
package com.teltemex.components.Erp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

public class cMtoPuntosCriticosDiagnosisCertificado extends BaseDialogFragment implements View.OnClickListener {
    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private int fidtrabajos;
    private int fidtrpuntoscriticos;
    private int finsectos;
    private int froedores;
    private int fmicroorganismos;
    private ComboBoxSelectListFromDB cbpuntocritico;
    private CheckBox idcbinsectos;
    private CheckBox idcbroedores;
    private CheckBox idcbmicroorganismos;
    private boolean fesnuevo = true;
    /**
     * Value sent as subopcion: it starts at 4, and setDatos moves it to 2 only when esnuevo is
     * true and never sets it back, so an edit sends 4 and a new record sends 2.
     */
    private int fopcion=4;

    /**
     * Example: newInstance(10, 3, 1, 0, 1, false) keeps fopcion at 4, opens with the insects and
     * microorganisms boxes checked and rodents unchecked, and shows the combo on point 3 but
     * disabled.
     */
    public static cMtoPuntosCriticosDiagnosisCertificado newInstance(int idtrabajos, int idtrpuntoscriticos, int insectos, int roedores, int microorganismos
    , boolean esnuevo){
        cMtoPuntosCriticosDiagnosisCertificado file = new cMtoPuntosCriticosDiagnosisCertificado();
        file.setDatos(idtrabajos, idtrpuntoscriticos, insectos, roedores, microorganismos, esnuevo);
        return file;
    }

    /**
     * Must run before onCreateView, because the view reads these fields to set its widgets.
     */
    public void setDatos(int idtrabajos, int idtrpuntoscriticos, int insectos, int roedores, int microorganismos, boolean esnuevo){
        fidtrabajos=idtrabajos;
        fidtrpuntoscriticos=idtrpuntoscriticos;
        finsectos=insectos;
        froedores=roedores;
        fmicroorganismos=microorganismos;
        fesnuevo=esnuevo;
        if (esnuevo){
            fopcion=2;//nuevo registro
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Do all the stuff to initialize your custom view
        final View view = inflater.inflate(R.layout.layout_mtopuntoscriticosdiagnosiscertificado, container, false);

        btncancelar = (ImageButton)view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);


        btnaceptar = (ImageButton)view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);

        idcbinsectos= (CheckBox) view.findViewById(R.id.idcbinsectos);
        // Only the value 1 checks a box; 0 or any other number leaves it unchecked, and accept
        // writes back strictly 1 or 0.
        idcbinsectos.setChecked(finsectos == 1 ? true : false);
        idcbroedores= (CheckBox) view.findViewById(R.id.idcbroedores);
        idcbroedores.setChecked(froedores == 1 ? true : false);
        idcbmicroorganismos= (CheckBox) view.findViewById(R.id.idcbmicroorganismos);
        idcbmicroorganismos.setChecked(fmicroorganismos == 1 ? true : false);


        // The shared adapter is opened with the activity first, because the combo is handed its
        // database before setValue selects the stored id.
        DBAdaptador adaptador=DBAdaptador.getInstance();
        adaptador.open(getActivity());
        cbpuntocritico=(ComboBoxSelectListFromDB)view.findViewById(R.id.cbpuntocritico);
        cbpuntocritico.open(adaptador.getDb());
        cbpuntocritico.setValue(fidtrpuntoscriticos);

        ImageView ivbuscar=(ImageView)view.findViewById(R.id.ivbuscar);
        // Only a new record can pick its critical point: when editing, the search icon is hidden
        // and the combo is disabled, so the point stays as passed in.
        if (fesnuevo){
            ivbuscar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
                    intent.putExtra("tabla", "trpuntoscriticos");
                    intent.putExtra("columna", "titulo");
                    intent.putExtra("tituloventana", getActivity().getResources().getString(R.string.puntoscriticos));
                    // Request code 1 is the one onActivityResult checks, so a change here needs
                    // the same change there.
                    startActivityForResult(intent, 1);
                }
            });
        }else{
            ivbuscar.setVisibility(View.GONE);
            cbpuntocritico.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search or any other request code leaves the combo unchanged; a result
        // without an id extra gives -1, which goes straight to setValue.
        if (resultCode == Activity.RESULT_OK) {

           if (requestCode==1){
                fidtrpuntoscriticos = data.getIntExtra("id", -1);
                cbpuntocritico.setValue(fidtrpuntoscriticos);
            }

        }
    }

    @Override
    protected void onInitProcess() {}
    private void ejecutarActualizacionPuntosCriticos(){
        prepararComando();
        try {
            addParametroContextoHttp("idtrabajos", String.valueOf(fidtrabajos));
            addParametroContextoHttp("subopcion", String.valueOf(fopcion));
            addParametroContextoHttp("idtrpuntoscriticos", String.valueOf(fidtrpuntoscriticos));
            addParametroContextoHttp("insectos", String.valueOf(finsectos));
            addParametroContextoHttp("roedores", String.valueOf(froedores));
            addParametroContextoHttp("microorganismos", String.valueOf(fmicroorganismos));
             // prepararComando runs first, then each field goes as a string parameter; an
             // exception here is only printed.
             executeCommand("228", true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onProgressUpdateProcess(Integer progress) {}

    @Override
    protected void onFinishProcess(JSONObject jsonobject) {
        // The toast shows the error text, but dismiss runs whether or not the command failed.
        if (hayErrores()) {
            Utilidades.muestraMensajeToast(getActivity(),contextoApp.getTextoError());
        }

        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
            case R.id.btncancelar:
                setRefrescar(false);
                dismiss();
                break;
            case R.id.btnaceptar:

                // The id that is sent comes from the combo, so a search result counts only through
                // the value it set on the combo.
                fidtrpuntoscriticos=cbpuntocritico.getValueId();

                if (idcbinsectos.isChecked())
                    finsectos=1;
                else
                    finsectos=0;

                if (idcbroedores.isChecked())
                    froedores=1;
                else
                    froedores=0;

                if (idcbmicroorganismos.isChecked())
                    fmicroorganismos=1;
                else
                    fmicroorganismos=0;

                // The refresh flag is set before the command starts, and the dialog stays open
                // until onFinishProcess dismisses it.
                setRefrescar(true);
                ejecutarActualizacionPuntosCriticos();
                break;
        }

    }
}
