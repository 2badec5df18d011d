/*
 * Loads one diagnosis record for a work id through remote command "227", shows its fields in text
 * boxes, radio buttons and check boxes, and sends the edited record back through the same command.
 * newInstance stores the work id and a read-only flag as arguments, onCreate reads them back, and
 * onCreateView binds the widgets. A call of ejecutaComandoInicio while fsubopcion is still 1 asks
 * for the record, and resultadoComando turns the reply into fRegistroTRJDIAGNOSIS and fills the
 * view through asignaDatosAVista. The save button switches fsubopcion to 2, copies the view into
 * the record with guardaDatosModificados and sends it, and the reply to that request closes the
 * activity.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class frgMtoDiagnosisCertificadoIdentificacion extends frgBaseIFragmentoCMD implements iFragmentoMto, View.OnTouchListener {
    /**
     * Read-only flag taken from the "mtosolover" argument; it stays false when the fragment has no
     * arguments.
     */
    private boolean fsololectura = false;
    /**
     * Work id sent as the "idtrabajos" parameter of every request; -1 when no argument supplied
     * it.
     */
    private int fidtrabajos = -1;
    /**
     * Record built from the first element of the load reply; null until such a reply arrives, and
     * every field access on it uses row index 0.
     */
    private CTTableFieldList fRegistroTRJDIAGNOSIS;
    /**
     * Selects the request kind: 1 loads the record, 2 saves it; the save button sets it to 2 and
     * nothing in this class sets it back, so any later reply is treated as a save reply.
     */
    private int fsubopcion = 1;

    /**
     * Free-text fields copied to and from record fields of the same name without the "id" prefix;
     * iddiasactuacion is the exception, parsed as an integer on save.
     */
    private EditText    idantecedentes;
    private EditText    iddiasactuacion;
    private EditText    idalcdistribucion;
    private EditText    idfctfactores;
    private EditText    idposiblesdanios;
    private EditText    idorigenespecies;
    /**
     * Risk level buttons, mapped to values 1, 2 and 3 of the "idtrriesgorelativo" field.
     */
    private RadioButton idriesgobajo;
    private RadioButton idriesgomedio;
    private RadioButton idriesgoalto;
    /**
     * Urgency buttons, mapped to values 1, 2 and 3 of the "urgenciaactuacion" field.
     */
    private RadioButton idurgenciaactuacion1;
    private RadioButton idurgenciaactuacion2;
    private RadioButton idurgenciaactuacion3;
    /**
     * Each check box maps to the record field named like it without the leading "id", stored as
     * "0" or "1".
     */
    private CheckBox    idprobhigienico;
    private CheckBox    iddaniosestructurales;
    private CheckBox    idmolestiausuarios;
    private CheckBox    iddaniosinselectrica;
    private CheckBox    idperdidasalimento;
    private CheckBox    idorigenexteriores;
    private CheckBox    idorigensaneamiento;
    private CheckBox    idorigenmercancias;
    private CheckBox    idorigencalor;
    private CheckBox    idorigenhumedad;
    private CheckBox    idorigenmotores;
    private CheckBox    idalcproveedores;
    private CheckBox    idalcusuariosclientes;
    private CheckBox    idalcinstalacionescolin;
    private CheckBox    idfctlimpiezainex;
    private CheckBox    idfctpresenciagrietas;
    private CheckBox    idfctentradamercancias;
    private CheckBox    idfctequipajes;
    private CheckBox    idfctalimentos;
    private CheckBox    idfcthumedad;
    private CheckBox    idfctmtoincorrecto;

    private Button fbgrabar;
    private Button fbsalir;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     */
    public static frgMtoDiagnosisCertificadoIdentificacion newInstance(int idtrabajos, boolean sololectura) {
        // The argument keys "idtrabajos" and "mtosolover" must match the ones read in onCreate,
        // otherwise the defaults -1 and false are used.
        frgMtoDiagnosisCertificadoIdentificacion fragment = new frgMtoDiagnosisCertificadoIdentificacion();
        Bundle args = new Bundle();
        args.putInt("idtrabajos", idtrabajos);
        args.putBoolean("mtosolover", sololectura);
        fragment.setArguments(args);
        return fragment;
    }

    public frgMtoDiagnosisCertificadoIdentificacion() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the empty constructor has no arguments and keeps the field
        // defaults.
        if (getArguments() != null) {
            fsololectura = getArguments().getBoolean("mtosolover", false);
            fidtrabajos = getArguments().getInt("idtrabajos", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragmento_frgmtodiagnosiscertificadoidentificacion, container, false);
        // Save button: sends the current view contents as a save request.
        fbgrabar = view.findViewById(R.id.idbotongrabar);
        fbgrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded record there is nothing to copy the view into, so the click is
                // ignored until the load reply has arrived.
                if (fRegistroTRJDIAGNOSIS == null) {
                    return;
                }
                // The order matters: fsubopcion must be 2 before ejecutaComandoInicio runs so the
                // JSON is attached, and guardaDatosModificados must run first so that JSON holds
                // the edited values rather than the loaded ones.
                fsubopcion = 2;
                guardaDatosModificados();
                ejecutaComandoInicio();
            }
        });

        fbsalir = view.findViewById(R.id.idbotonsalir);
        fbsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exit button closes the host activity without saving anything.
                getActivity().finish();
            }
        });

        // All widget lookups happen here, so asignaDatosAVista and guardaDatosModificados only
        // work once the view has been created.
        idantecedentes = view.findViewById(R.id.idantecedentes);
        iddiasactuacion = view.findViewById(R.id.iddiasactuacion);
        idalcdistribucion = view.findViewById(R.id.idalcdistribucion);
        idfctfactores = view.findViewById(R.id.idfctfactores);
        idposiblesdanios = view.findViewById(R.id.idposiblesdanios);
        idorigenespecies = view.findViewById(R.id.idorigenespecies);

        idriesgobajo = view.findViewById(R.id.idriesgobajo);
        idriesgomedio = view.findViewById(R.id.idriesgomedio);
        idriesgoalto = view.findViewById(R.id.idriesgoalto);

        idurgenciaactuacion1 = view.findViewById(R.id.idurgenciaactuacion1);
        idurgenciaactuacion2 = view.findViewById(R.id.idurgenciaactuacion2);
        idurgenciaactuacion3 = view.findViewById(R.id.idurgenciaactuacion3);

        idprobhigienico = view.findViewById(R.id.idprobhigienico);
        iddaniosestructurales = view.findViewById(R.id.iddaniosestructurales);
        idmolestiausuarios = view.findViewById(R.id.idmolestiausuarios);
        iddaniosinselectrica = view.findViewById(R.id.iddaniosinselectrica);
        idperdidasalimento = view.findViewById(R.id.idperdidasalimento);
        idorigenexteriores = view.findViewById(R.id.idorigenexteriores);

        idorigensaneamiento = view.findViewById(R.id.idorigensaneamiento);
        idorigenmercancias = view.findViewById(R.id.idorigenmercancias);
        idorigencalor = view.findViewById(R.id.idorigencalor);
        idorigenhumedad = view.findViewById(R.id.idorigenhumedad);
        idorigenmotores = view.findViewById(R.id.idorigenmotores);
        idalcproveedores = view.findViewById(R.id.idalcproveedores);
        idalcusuariosclientes = view.findViewById(R.id.idalcusuariosclientes);
        idalcinstalacionescolin = view.findViewById(R.id.idalcinstalacionescolin);
        idfctlimpiezainex = view.findViewById(R.id.idfctlimpiezainex);

        idfctpresenciagrietas = view.findViewById(R.id.idfctpresenciagrietas);
        idfctentradamercancias = view.findViewById(R.id.idfctentradamercancias);
        idfctequipajes = view.findViewById(R.id.idfctequipajes);
        idfctalimentos = view.findViewById(R.id.idfctalimentos);
        idfcthumedad = view.findViewById(R.id.idfcthumedad);
        idfctmtoincorrecto = view.findViewById(R.id.idfctmtoincorrecto);


        return view;
    }

    @Override
    protected void ejecutaComandoInicio() {
        // Both flags are cleared before every request, whichever subopcion is being sent.
        setEjecutarComandoInicioEnOnStart(false);
        setforzarEjecucionComandoInicioDespuesProcesoComandoInicio(false);

        ((iActividadCMD) this.getActivity()).prepararElComando();
        ((iActividadCMD) this.getActivity()).showProgressDialog(true);

        ((iActividadCMD) this.getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD) this.getActivity()).addElParametro("subopcion", String.valueOf(fsubopcion));

        // Only a save request carries the record as JSON; a load request sends just the work id
        // and subopcion.
        if (fsubopcion == 2) {
            // fRegistroTRJDIAGNOSIS is non-null here on the save path because the save button
            // returns early while it is null.
            String jsonregistro = fRegistroTRJDIAGNOSIS.getJSONStringToProcessData();
            ((iActividadCMD) this.getActivity()).addElParametro("json", jsonregistro);

        }


        ((iActividadCMD) this.getActivity()).ejecutaElComando("227", this);


    }

    @Override
    public void resultadoComando(JSONObject resultado) {

        // The reply state is read from contextoApp, not from the resultado parameter; error
        // suffixes 0001, 0002 and 0003 tell apart no JSON, a reported server error and a JSON
        // format failure.
        if (contextoApp.getHayJSON()) {
            if (!contextoApp.hayErrores()) {
                // Replies to any other command number pass through without effect.
                if (Integer.parseInt(contextoApp.getComandoEntrada()) == 227) {
                    // Load path: with no data array in the reply nothing is shown and the record
                    // stays null, which keeps the save button inert.
                    if (fsubopcion == 1) {
                        if (contextoApp.getHayArrayJSon()) {
                            try {
                                // Only the first object of the data array is used; any further
                                // rows are ignored.
                                JSONObject jregistro = contextoApp.getData().getJSONObject(0);
                                // Wraps the row as a "trjdiagnosis" record so fields can be read
                                // and written by name.
                                fRegistroTRJDIAGNOSIS = new CTTableFieldList("trjdiagnosis", null, jregistro);
                                asignaDatosAVista();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson)+ " frgMtoDiagnosisCertificadoIdentificacion.java: error:0003", getActivity());

                            }
                        }
                    } else {
                        // Save path: any successful reply to command 227 while fsubopcion is 2
                        // closes the activity.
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
     * Copies every widget value into row 0 of the record as strings, ready for
     * getJSONStringToProcessData.
     */
    private void guardaDatosModificados() {
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "antecedentes").setValue(idantecedentes.getText().toString());
        int valorentero = 0;
        // Non-numeric input falls back to 0: "12" is stored as "12", while "" or "abc" is stored
        // as "0", as is " 5" because parseInt does not trim spaces.
        try {
            valorentero = Integer.parseInt(iddiasactuacion.getText().toString());
        }catch (Exception e){
        }
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "diasactuacion").setValue(String.valueOf(valorentero));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "alcdistribucion").setValue(idalcdistribucion.getText().toString());
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctfactores").setValue(idfctfactores.getText().toString());
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "posiblesdanios").setValue(idposiblesdanios.getText().toString());
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenespecies").setValue(idorigenespecies.getText().toString());

        // Anything other than low or medium, including no button checked, is saved as 3; a record
        // loaded with value 0 shows no risk button checked and is saved back with 3.
        if (idriesgobajo.isChecked()){
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "idtrriesgorelativo").setValue("1");
        } else if (idriesgomedio.isChecked()) {
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "idtrriesgorelativo").setValue("2");
        } else {
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "idtrriesgorelativo").setValue("3");
        }

        // Same fallback as the risk level: with neither of the first two buttons checked, urgency
        // is saved as 3.
        if (idurgenciaactuacion1.isChecked()){
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "urgenciaactuacion").setValue("1");
        } else if (idurgenciaactuacion2.isChecked()) {
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "urgenciaactuacion").setValue("2");
        } else {
            fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "urgenciaactuacion").setValue("3");
        }

        // Check box states go through isChecked, so the record receives "1" or "0" rather than
        // "true" or "false".
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "probhigienico").setValue(isChecked(idprobhigienico.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "daniosestructurales").setValue(isChecked(iddaniosestructurales.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "molestiausuarios").setValue(isChecked(idmolestiausuarios.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "daniosinselectrica").setValue(isChecked(iddaniosinselectrica.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "perdidasalimento").setValue(isChecked(idperdidasalimento.isChecked()));
        
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenexteriores").setValue(isChecked(idorigenexteriores.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origensaneamiento").setValue(isChecked(idorigensaneamiento.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenmercancias").setValue(isChecked(idorigenmercancias.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origencalor").setValue(isChecked(idorigencalor.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenhumedad").setValue(isChecked(idorigenhumedad.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenmotores").setValue(isChecked(idorigenmotores.isChecked()));

        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "alcproveedores").setValue(isChecked(idalcproveedores.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "alcusuariosclientes").setValue(isChecked(idalcusuariosclientes.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "alcinstalacionescolin").setValue(isChecked(idalcinstalacionescolin.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctlimpiezainex").setValue(isChecked(idfctlimpiezainex.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctpresenciagrietas").setValue(isChecked(idfctpresenciagrietas.isChecked()));

        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctentradamercancias").setValue(isChecked(idfctentradamercancias.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctequipajes").setValue(isChecked(idfctequipajes.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctalimentos").setValue(isChecked(idfctalimentos.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fcthumedad").setValue(isChecked(idfcthumedad.isChecked()));
        fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctmtoincorrecto").setValue(isChecked(idfctmtoincorrecto.isChecked()));

    }

    /**
     * Fills the widgets from row 0 of the record; the inverse of guardaDatosModificados for the
     * same field names.
     */
    private void asignaDatosAVista() {
        idantecedentes.setText(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "antecedentes").asString());
        iddiasactuacion.setText(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "diasactuacion").asString());
        idalcdistribucion.setText(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "alcdistribucion").asString());
        idfctfactores.setText(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctfactores").asString());
        idposiblesdanios.setText(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "posiblesdanios").asString());
        idorigenespecies.setText(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenespecies").asString());

        // Numeric risk level selects which of the three buttons to check below.
        int idriesgorelativo = fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "idtrriesgorelativo").asInteger();

        // All three are cleared first so a value outside 1 to 3 leaves none checked instead of
        // keeping an earlier selection.
        idriesgobajo.setChecked(false);
        idriesgomedio.setChecked(false);
        idriesgoalto.setChecked(false);
        switch (idriesgorelativo){
            case 1:
                idriesgobajo.setChecked(true);
                break;
            case 2:
                idriesgomedio.setChecked(true);
                break;
            case 3:
                idriesgoalto.setChecked(true);
                break;
        }

        // Same pattern as the risk level: clear all three buttons, then check the one matching 1,
        // 2 or 3.
        int urgenciaactuacion = fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "urgenciaactuacion").asInteger();
        idurgenciaactuacion1.setChecked(false);
        idurgenciaactuacion2.setChecked(false);
        idurgenciaactuacion3.setChecked(false);
        switch (urgenciaactuacion){
            case 1:
                idurgenciaactuacion1.setChecked(true);
                break;
            case 2:
                idurgenciaactuacion2.setChecked(true);
                break;
            case 3:
                idurgenciaactuacion3.setChecked(true);
                break;
        }


        // Each check box takes the record field read with asBoolean, the counterpart of the
        // "0"/"1" strings written on save.
        idprobhigienico.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "probhigienico").asBoolean());
        iddaniosestructurales.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "daniosestructurales").asBoolean());
        idmolestiausuarios.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "molestiausuarios").asBoolean());
        iddaniosinselectrica.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "daniosinselectrica").asBoolean());
        idperdidasalimento.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "perdidasalimento").asBoolean());
        idorigenexteriores.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenexteriores").asBoolean());
        idorigensaneamiento.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origensaneamiento").asBoolean());
        idorigenmercancias.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenmercancias").asBoolean());
        idorigencalor.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origencalor").asBoolean());
        idorigenhumedad.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenhumedad").asBoolean());
        idorigenmotores.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "origenmotores").asBoolean());
        idalcproveedores.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "alcproveedores").asBoolean());
        idalcusuariosclientes.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "alcusuariosclientes").asBoolean());
        idalcinstalacionescolin.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "alcinstalacionescolin").asBoolean());
        idfctlimpiezainex.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctlimpiezainex").asBoolean());
        idfctpresenciagrietas.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctpresenciagrietas").asBoolean());
        idfctentradamercancias.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctentradamercancias").asBoolean());
        idfctequipajes.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctequipajes").asBoolean());
        idfctalimentos.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctalimentos").asBoolean());
        idfcthumedad.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fcthumedad").asBoolean());
        idfctmtoincorrecto.setChecked(fRegistroTRJDIAGNOSIS.getFieldByNameFromIndex(0, "fctmtoincorrecto").asBoolean());
    }

    /**
     * The remaining iFragmentoMto methods either do nothing or return fixed answers; loading and
     * saving run only through ejecutaComandoInicio and resultadoComando.
     */
    @Override
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {

    }

    @Override
    public void recargarDatos() {

    }

    /**
     * Fixed capabilities: not filterable, no magnifier filter, editable, and not deletable.
     */
    @Override
    public Boolean filtrable() {
        return false;
    }

    @Override
    public Boolean lupafiltrable() {
        return false;
    }

    @Override
    public Boolean editable() {
        return true;
    }

    @Override
    public Boolean borrable() {
        return false;
    }

    @Override
    public void actualizaProgreso(Integer ipos) {

    }

    /**
     * Returns false, so a touch passed here is not consumed and the view keeps handling it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Deletion is not supported; always reports false without doing anything.
     */
    @Override
    public Boolean borrar() {
        return false;
    }

    @Override
    public void filtro(String dato) {

    }

    @Override
    public void cancelaEdicion() {

    }

    @Override
    public void enEdicion(Boolean editar) {

    }

    /**
     * Reports success without saving; the record is only written through the save button.
     */
    @Override
    public Boolean guardar() {
        return true;
    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public void setAccionMto(int i) {

    }

    /**
     * Converts a check box state to the "1" or "0" string stored in the record, e.g. true gives
     * "1".
     */
    private String isChecked(boolean siono){
        String respuesta = "0";
        if (siono){
            respuesta = "1";
        }
        return respuesta;
    }
}
