/*
 * Edits the diagnosis observations and control-measure choice of one work in a single form.
 * Command "227" with subopcion 1 loads the trjdiagnosis record. resultadoComando then wraps the
 * first array element in a CTTableFieldList and fills the views. The save button copies the views
 * back into that record and sends it as JSON with subopcion 2, and the reply to a save closes the
 * activity. fsubopcion tells the reply handler which of the two requests it is answering.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONException;
import org.json.JSONObject;

public class frgMtoDiagnosisCertificadoMedidasControlYObservaciones extends frgBaseIFragmentoCMD implements iFragmentoMto {


    /**
     * Set by the reply to subopcion 1. Until then it is null, and the save button does nothing.
     */
    private CTTableFieldList fRegistroTRJDIAGNOSIS;


    private boolean fsololectura = false;
    private int fidtrabajos = -1;
    /**
     * Starts at 1, so a command run before saving loads the record. Save sets it to 2 and nothing
     * sets it back, so any later command would send a save.
     */
    private int fsubopcion = 1;

    private Button fbgrabar;
    private Button fbsalir;

    private EditText idobsdiagnosis;
    private RadioButton idmedidascontrolno_0;
    private RadioButton idmedidascontrolfisico_1;
    private RadioButton idmedidascontrolquimico_2;
    private RadioButton idmedidascontrolbiologico_3;


    public frgMtoDiagnosisCertificadoMedidasControlYObservaciones() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param idtrabajos Parameter 1.
     * @return A new instance of fragment frgMtoDiagnosisCertificadoMedidasControlYObservaciones.
     */
    public static frgMtoDiagnosisCertificadoMedidasControlYObservaciones newInstance(int idtrabajos, boolean psololectura) {
        // Keys must match onCreate, where a missing idtrabajos falls back to -1.
        frgMtoDiagnosisCertificadoMedidasControlYObservaciones fragment = new frgMtoDiagnosisCertificadoMedidasControlYObservaciones();
        Bundle idobs = new Bundle();
        idobs.putInt("idtrabajos", idtrabajos);
        idobs.putBoolean("mtosolover", psololectura);
        fragment.setArguments(idobs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fsololectura = getArguments().getBoolean("mtosolover", false);
            fidtrabajos = getArguments().getInt("idtrabajos", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmento = inflater.inflate(R.layout.fragmento_frgmtodiagnosiscertificadomedidascontrolyobservaciones, container, false);

        fbgrabar = (Button) fragmento.findViewById(R.id.idbotongrabar);
        fbgrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the load reply arrives there is no record to write the form into.
                if (fRegistroTRJDIAGNOSIS == null) {
                    return;
                }
                // Order matters: the mode and the record's values must be set before
                // ejecutaComandoInicio serializes the record into the json parameter.
                fsubopcion = 2;
                guardaDatosModificados();
                ejecutaComandoInicio();
            }
        });

        fbsalir = (Button) fragmento.findViewById(R.id.idbotonsalir);
        fbsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the activity without saving anything.
                getActivity().finish();
            }
        });

        idobsdiagnosis = (EditText) fragmento.findViewById(R.id.idobsdiagnosis);
        idmedidascontrolno_0 = (RadioButton) fragmento.findViewById(R.id.idmedidascontrolno_0);
        idmedidascontrolfisico_1 = (RadioButton) fragmento.findViewById(R.id.idmedidascontrolfisico_1);
        idmedidascontrolquimico_2 = (RadioButton) fragmento.findViewById(R.id.idmedidascontrolquimico_2);
        idmedidascontrolbiologico_3 = (RadioButton) fragmento.findViewById(R.id.idmedidascontrolbiologico_3);
        return fragmento;
    }


    /**
     * Builds command "227" with a progress dialog. With subopcion 2 it also sends the record's
     * getJSONStringToProcessData output as json, which requires fRegistroTRJDIAGNOSIS to be
     * loaded.
     */
    @Override
    protected void ejecutaComandoInicio() {

        setEjecutarComandoInicioEnOnStart(false);
        setforzarEjecucionComandoInicioDespuesProcesoComandoInicio(false);
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        ((iActividadCMD) getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD) getActivity()).addElParametro("subopcion", String.valueOf(fsubopcion));
        if (fsubopcion == 2) {
            String datos = fRegistroTRJDIAGNOSIS.getJSONStringToProcessData();
            ((iActividadCMD) getActivity()).addElParametro("json", datos);
        }
        ((iActividadCMD) getActivity()).ejecutaElComando("227", this);
    }

    @Override
    public void resultadoComando(JSONObject resultado) {
        // Checks in order that JSON is present, that there are no errors and that the reply is for
        // command 227; the first two checks show their own alert with a numbered code when they
        // fail. Replies to other commands fall through silently.
        if (contextoApp.getHayJSON() == true) {
            if (contextoApp.hayErrores() == false) {
                if (Integer.parseInt(contextoApp.getComandoEntrada()) == 227) {
                    if (fsubopcion == 1) {
                        //recupera lo datos de trabajo.
                        if (contextoApp.getHayArrayJSon() == true) {
                            try {
                                // Only the first array element is read. A missing or non-object
                                // element raises JSONException, which shows a format alert and
                                // leaves the record unchanged.
                                JSONObject jRegistro = (JSONObject) contextoApp.getData().getJSONObject(0);
                                fRegistroTRJDIAGNOSIS = new CTTableFieldList("trjdiagnosis", null, jRegistro);
                                asignaDatosAVista();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson) + " frgMtoDiagnosisCertificadoIdentificacion.java: error:0003", getActivity());
                            }

                        }
                    } else {
                        //modifica el registro
                        getActivity().finish();
                    }

                }
            } else {
                contextoApp.showAlertDialog(contextoApp.getTextoError() + " " + contextoApp.getError() + " frgMtoDiagnosisCertificadoIdentificacion.java - error:0002", getActivity());
            }
        } else {
            contextoApp.showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoDiagnosisCertificadoIdentificacion.java - error:0001", getActivity());
        }
    }

    /**
     * Writes the form into field index 0. For example, with quimico checked, "2" is stored. If no
     * radio button is checked, the final else stores "3", the same as biologico.
     */
    private void guardaDatosModificados() {
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "obsdiagnosis").setValue(idobsdiagnosis.getText().toString());
        if (idmedidascontrolno_0.isChecked()) { fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "medidascontrol").setValue("0"); }else
        if (idmedidascontrolfisico_1.isChecked()) { fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "medidascontrol").setValue("1"); }else
        if (idmedidascontrolquimico_2.isChecked()) { fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "medidascontrol").setValue("2"); }else {
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "medidascontrol").setValue("3");
        }

    }

    /**
     * All four radio buttons are cleared before one is checked, so no earlier selection survives.
     * A medidascontrol value outside 0 to 3 leaves all four unchecked, and a later save would then
     * store "3".
     */
    private void asignaDatosAVista() {
        idobsdiagnosis.setText(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "obsdiagnosis").asString());
        //selecciona que opcion de radio button hay que poner en medidas de control
        int medcontrol = fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "medidascontrol").asInteger();
        idmedidascontrolno_0.setChecked(false);
        idmedidascontrolfisico_1.setChecked(false);
        idmedidascontrolquimico_2.setChecked(false);
        idmedidascontrolbiologico_3.setChecked(false);
        switch (medcontrol) {
            case 0:idmedidascontrolno_0.setChecked(true);break;
            case 1:idmedidascontrolfisico_1.setChecked(true);break;
            case 2:idmedidascontrolquimico_2.setChecked(true);break;
            case 3:idmedidascontrolbiologico_3.setChecked(true);break;
        }

    }


    private String isChecked(boolean siono) {
        if (siono) return "1";
        return "0";
    }

    @Override
    public Boolean guardar() {
        return null;
    }

    @Override
    public Boolean borrar() {
        return null;
    }

    @Override
    public void cancelaEdicion() {

    }

    @Override
    public void setAccionMto(int accionMto) {

    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public void recargarDatos() {

    }

    @Override
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {

    }

    @Override
    public void enEdicion(Boolean enEdicion) {

    }

    @Override
    public Boolean filtrable() {
        return null;
    }

    @Override
    public Boolean lupafiltrable() {
        return null;
    }

    @Override
    public Boolean editable() {
        return null;
    }

    @Override
    public Boolean borrable() {
        return null;
    }

    @Override
    public void filtro(String filtro) {

    }
}
