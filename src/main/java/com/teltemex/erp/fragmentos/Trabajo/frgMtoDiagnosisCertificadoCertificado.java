/*
 * Loads one diagnosis record for a job, shows it in text boxes, radio groups and checkboxes, and
 * sends the edited values back through the host activity's command 227. onCreate reads the job id
 * from the arguments, and onCreateView binds the widgets and the two buttons. ejecutaComandoInicio
 * builds the request, with fsubopcion 1 meaning "read" and 2 meaning "save". resultadoComando
 * handles the reply: a read turns the first returned row into fRegistroTRJDIAGNOSIS and copies it
 * into the widgets with asignaDatosAVista. The save button copies widgets back into that same
 * record with guardaDatosModificados, switches fsubopcion to 2 and resends, and a successful save
 * reply closes the activity.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

public class frgMtoDiagnosisCertificadoCertificado extends frgBaseIFragmentoCMD implements iFragmentoMto {


    private EditText idobsidentrat;
    private EditText idobservaciones;
    private RadioButton idtiposervicio0;
    private RadioButton idtiposervicio1;
    private RadioButton idtiposervicio2;
    private RadioButton idtiposervicio3;
    private RadioButton idtsmedcontdirecto0;
    private RadioButton idtsmedcontdirecto1;
    private RadioButton idtsmedcontdirecto2;
    private RadioButton idtsmedcontdirecto3;
    private RadioButton idtsmedcontdirecto4;
    private RadioButton idmedcorrectorasporent0;
    private RadioButton idmedcorrectorasporent1;
    private RadioButton idmedcorrectorasporent2;
    private CheckBox idmcddesinsectacion;
    private CheckBox idmcddesratizacion;
    private CheckBox idmcddesinfeccion;

    private Button fbgrabar;
    private Button fbsalir;

    /**
     * Holds the row returned by the read; it stays null until the first successful reply, so
     * saving before that point is blocked by the check in the save listener.
     */
    private CTTableFieldList fRegistroTRJDIAGNOSIS;
    private boolean fsololectura = false;
    /**
     * Stays -1 when no arguments were supplied, and that -1 is then sent as the job id.
     */
    private int fidtrabajos = -1;
    /**
     * Starts at 1 (read) and is set to 2 only by the save button, never back to 1;
     * resultadoComando uses it to decide between filling the form and closing the activity.
     */
    private int fsubopcion = 1;

    /**
     * The "idtrabajos" and "mtosolover" keys must match the ones read in onCreate, or the defaults
     * -1 and false apply.
     */
    public static frgMtoDiagnosisCertificadoCertificado newInstance(int idtrabajos, boolean mtosolover) {

        frgMtoDiagnosisCertificadoCertificado fragment = new frgMtoDiagnosisCertificadoCertificado();

        Bundle args = new Bundle();
        args.putInt("idtrabajos", idtrabajos);
        args.putBoolean("mtosolover", mtosolover);
        fragment.setArguments(args);

        return fragment;
    }

    public frgMtoDiagnosisCertificadoCertificado() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean and getInt fall back to false and -1 when a key is absent from the
            // bundle.
            fsololectura = getArguments().getBoolean("mtosolover", false);
            fidtrabajos = getArguments().getInt("idtrabajos", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container with attachToRoot false lets the layout use the parent's layout params
        // without adding the view twice.
        View vista = inflater.inflate(R.layout.fragmento_frgmtodiagnosiscertificadocertificados, container, false);
        fbgrabar = (Button)vista.findViewById(R.id.idbotongrabar);
        fbgrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded record there is nothing to write into, and
                // guardaDatosModificados would fail on the null field list.
                if (fRegistroTRJDIAGNOSIS == null) return;
                // The order matters: fsubopcion must be 2 before ejecutaComandoInicio so the JSON
                // is attached, and guardaDatosModificados must run first so that JSON holds the
                // widget values rather than the loaded ones.
                fsubopcion = 2;
                guardaDatosModificados();
                ejecutaComandoInicio();
            }
        });

        fbsalir = (Button)vista.findViewById(R.id.idbotonsalir);
        fbsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity at once; any unsaved edits in the widgets are
                // discarded.
                getActivity().finish();
            }
        });

        idobsidentrat = (EditText)vista.findViewById(R.id.idobsidentrat);
        idobservaciones = (EditText)vista.findViewById(R.id.idobservaciones);
        idtiposervicio0 = (RadioButton)vista.findViewById(R.id.idtiposervicio0);
        idtiposervicio1 = (RadioButton)vista.findViewById(R.id.idtiposervicio1);
        idtiposervicio2 = (RadioButton)vista.findViewById(R.id.idtiposervicio2);
        idtiposervicio3 = (RadioButton)vista.findViewById(R.id.idtiposervicio3);
        idtsmedcontdirecto0 = (RadioButton)vista.findViewById(R.id.idtsmedcontdirecto0);
        idtsmedcontdirecto1 = (RadioButton)vista.findViewById(R.id.idtsmedcontdirecto1);
        idtsmedcontdirecto2 = (RadioButton)vista.findViewById(R.id.idtsmedcontdirecto2);
        idtsmedcontdirecto3 = (RadioButton)vista.findViewById(R.id.idtsmedcontdirecto3);
        idtsmedcontdirecto4 = (RadioButton)vista.findViewById(R.id.idtsmedcontdirecto4);
        idmedcorrectorasporent0 = (RadioButton)vista.findViewById(R.id.idmedcorrectorasporent0);
        idmedcorrectorasporent1 = (RadioButton)vista.findViewById(R.id.idmedcorrectorasporent1);
        idmedcorrectorasporent2 = (RadioButton)vista.findViewById(R.id.idmedcorrectorasporent2);
        idmcddesinsectacion = (CheckBox)vista.findViewById(R.id.idmcddesinsectacion);
        idmcddesratizacion = (CheckBox)vista.findViewById(R.id.idmcddesratizacion);
        idmcddesinfeccion = (CheckBox)vista.findViewById(R.id.idmcddesinfeccion);

        return vista;
    }

    @Override
    protected void ejecutaComandoInicio() {
        // Clears the base class's start-run and forced-rerun flags on every send, before the
        // command parameters are built.
        setEjecutarComandoInicioEnOnStart(false);
        setforzarEjecucionComandoInicioDespuesProcesoComandoInicio(false);
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        ((iActividadCMD) getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD) getActivity()).addElParametro("subopcion", String.valueOf(fsubopcion));
        // A read sends only idtrabajos and subopcion; a save also sends the whole record
        // serialized as JSON. Both go out as command "227", with this fragment as the result
        // receiver.
        if (fsubopcion == 2){
            String stringjson = fRegistroTRJDIAGNOSIS.getJSONStringToProcessData();
            ((iActividadCMD) getActivity()).addElParametro("json", stringjson);
        }
        ((iActividadCMD) getActivity()).ejecutaElComando("227", this);
    }

    @Override
    public void resultadoComando(JSONObject resultado) {
        // Checks run from the outside in: no JSON shows error 0001, an error reply shows 0002, and
        // only a clean reply for command 227 is processed.
        if (contextoApp.getHayJSON()) {
            if (!(contextoApp.hayErrores())) {
                // The incoming command code is parsed as an integer, so a non-numeric value would
                // throw NumberFormatException here.
                if (Integer.parseInt(contextoApp.getComandoEntrada()) == 227) { // Comando227
                    // On a read with no data array nothing happens and the record stays null,
                    // which leaves the save button inert; any clean reply while fsubopcion is 2
                    // finishes the activity.
                    if (fsubopcion == 1) {
                        if (contextoApp.getHayArrayJSon()) {
                            try {
                                // Extra rows in the reply are ignored; an empty array makes
                                // getJSONObject throw, which lands in the catch below.
                                JSONObject mObj = contextoApp.getData().getJSONObject(0);  // Solo leemos la primera fila.
                                fRegistroTRJDIAGNOSIS = new CTTableFieldList("trjdiagnosis", null, mObj);
                                asignaDatosAVista();
                            } catch (JSONException e) {
                                // On a malformed row the record is not replaced and the widgets
                                // keep their previous contents; only an alert is shown.
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson)  + " frgMtoDiagnosisCertificadoIdentificacion.java: error:0003", getActivity());
                            }
                        }
                    }else{
                        getActivity().finish();
                    }
                }
            } else {
                contextoApp.showAlertDialog(contextoApp.getTextoError()  + " " + contextoApp.getError() + " frgMtoDiagnosisCertificadoIdentificacion.java - error:0002", getActivity());
            }
        } else {
            contextoApp.showAlertDialog(getResources().getString(R.string.jsonnohaydatos)  + " frgMtoDiagnosisCertificadoIdentificacion.java - error:0001", getActivity());
        }
    }

    /**
     * Writes every widget into row 0 of the record as strings. The service-type group always
     * writes a value, since "3" is used when none of buttons 0 to 2 is checked. The
     * direct-containment and corrective-measure groups write nothing when no button is checked, so
     * the loaded value is kept; for example, with every corrective-measure button unchecked, a
     * stored "2" goes back unchanged.
     */
    private void guardaDatosModificados() {
        // Text fields are copied verbatim, so an empty box stores an empty string rather than
        // clearing the field in any other way.
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "obsidentrat").setValue(idobsidentrat.getText().toString());
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "observaciones").setValue(idobservaciones.getText().toString());


        // Tipo SERVICIO
        if (idtiposervicio0.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tiposervicio").setValue("0");
        else if (idtiposervicio1.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tiposervicio").setValue("1");
        else if (idtiposervicio2.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tiposervicio").setValue("2");
        else
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tiposervicio").setValue("3");

        // TIPO MEDIO DE CONTENCIÓN DIRECTO
        if (idtsmedcontdirecto0.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tsmedcontdirecto").setValue("0");
        else if (idtsmedcontdirecto1.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tsmedcontdirecto").setValue("1");
        else if (idtsmedcontdirecto2.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tsmedcontdirecto").setValue("2");
        else if (idtsmedcontdirecto3.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tsmedcontdirecto").setValue("3");
        else if (idtsmedcontdirecto4.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tsmedcontdirecto").setValue("4");

        // Medida Correctora a Causa de la entidad.
        if (idmedcorrectorasporent0.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "medcorrectorasporent").setValue("0");
        else if (idmedcorrectorasporent1.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "medcorrectorasporent").setValue("1");
        else if (idmedcorrectorasporent2.isChecked())
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "medcorrectorasporent").setValue("2");

        // Medidas CDS
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "mcddesinsectacion").setValue(isChecked(idmcddesinsectacion.isChecked()));
        // Each checkbox is stored as "1" or "0" through isChecked, the same encoding
        // asignaDatosAVista reads back with asBoolean.
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "mcddesratizacion").setValue(isChecked(idmcddesratizacion.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "mcddesinfeccion").setValue(isChecked(idmcddesinfeccion.isChecked()));

    }

    /**
     * Fills the widgets from row 0 of the record and is the inverse of guardaDatosModificados.
     * Each radio group is first fully unchecked and then exactly one button is checked, with
     * button 0 as the fallback.
     */
    private void asignaDatosAVista(){
        idobsidentrat.setText(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "obsidentrat").asString());
        idobservaciones.setText(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "observaciones").asString());

        // Activar el radioButton del tipo de servicio
        int ltiposervicio = fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tiposervicio").asInteger();
        // Unchecking all four first ensures that only the selected button ends up checked, even if
        // the widgets held an earlier state.
        idtiposervicio0.setChecked(false);
        idtiposervicio1.setChecked(false);
        idtiposervicio2.setChecked(false);
        idtiposervicio3.setChecked(false);
        // Example: a stored 2 checks button 2, while 0, 7 or -1 all fall to the default branch and
        // check button 0.
        switch (ltiposervicio) {
            case 1: {
                idtiposervicio1.setChecked(true);
                break;
            }
            case 2: {
                idtiposervicio2.setChecked(true);
                break;
            }
            case 3: {
                idtiposervicio3.setChecked(true);
                break;
            }
            default: {                          // Si es 0 o cualquier otro valor.
                idtiposervicio0.setChecked(true);
            }
        }

        // Activar el radioButton del medio de contencion directo
        int ltsmedcontdirecto = fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "tsmedcontdirecto").asInteger();
        // Same reset-then-select pattern for the five direct-containment buttons.
        idtsmedcontdirecto0.setChecked(false);
        idtsmedcontdirecto1.setChecked(false);
        idtsmedcontdirecto2.setChecked(false);
        idtsmedcontdirecto3.setChecked(false);
        idtsmedcontdirecto4.setChecked(false);
        // Values 1 to 4 map to buttons 1 to 4; anything else, 0 included, selects button 0.
        switch (ltsmedcontdirecto) {
            case 1: {
                idtsmedcontdirecto1.setChecked(true);
                break;
            }
            case 2: {
                idtsmedcontdirecto2.setChecked(true);
                break;
            }
            case 3: {
                idtsmedcontdirecto3.setChecked(true);
                break;
            }
            case 4: {
                idtsmedcontdirecto4.setChecked(true);
                break;
            }
            default: {                          // Si es 0 o cualquier otro valor.
                idtsmedcontdirecto0.setChecked(true);
            }
        }

        // Activar el radioButton de medidas correctoras por la entidad
        int lmedcorrectorasporent = fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "medcorrectorasporent").asInteger();
        // Same reset-then-select pattern for the three corrective-measure buttons.
        idmedcorrectorasporent0.setChecked(false);
        idmedcorrectorasporent1.setChecked(false);
        idmedcorrectorasporent2.setChecked(false);
        // Values 1 and 2 map to their buttons; every other value checks button 0. That means a
        // reload followed by a save always stores 0, 1 or 2 here.
        switch (lmedcorrectorasporent) {
            case 1: {
                idmedcorrectorasporent1.setChecked(true);
                break;
            }
            case 2: {
                idmedcorrectorasporent2.setChecked(true);
                break;
            }
            default: {                          // Si es 0 o cualquier otro valor.
                idmedcorrectorasporent0.setChecked(true);
            }
        }

        // Medidas de CDS
        idmcddesinsectacion.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "mcddesinsectacion").asBoolean());
        // Each checkbox state comes from the field's asBoolean conversion of the stored value.
        idmcddesratizacion.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "mcddesratizacion").asBoolean());
        idmcddesinfeccion.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "mcddesinfeccion").asBoolean());
    }

    /**
     * Maps a checkbox state to the "1"/"0" strings the record stores: true gives "1" and false
     * gives "0".
     */
    private String isChecked(boolean checado){
        if (checado)
            return "1";
        else
            return "0";
    }


    @Override
    public void procesoCancelado() {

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
    public Boolean editable() {
        return null;
    }

    @Override
    public Boolean borrable() {
        return null;
    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void enEdicion(Boolean valor) {

    }

    @Override
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {

    }

    @Override
    public void recargarDatos() {

    }

    @Override
    public void filtro(String filtro) {

    }

    @Override
    public void setAccionMto(int elementoActivo) {

    }

    @Override
    public Boolean lupafiltrable() {
        return null;
    }

    @Override
    public Boolean filtrable() {
        return null;
    }
}
