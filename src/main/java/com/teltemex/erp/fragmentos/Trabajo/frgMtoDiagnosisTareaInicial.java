/*
 * Loads one work record from the "trabajos" table, shows it for viewing or editing, and sends it
 * back through command "231" of the hosting activity. fsubopcion starts at 1, so the first
 * ejecutaComandoInicio asks for the data. resultadoComando then turns the first returned row into
 * fRegistroTrabajo, and asignaDatosAVista copies it into the widgets. Save copies the widgets back
 * into that same record, sets fsubopcion to 2 and sends the command again with the record as JSON;
 * a successful save reply closes the activity. fidlocalescliete also serves as a loaded flag: the
 * icon actions run only while it is positive, and error replies reset it to -1.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltemex.components.Erp.cMuestraObservaciones;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frgMtoDiagnosisTareaInicial extends frgBaseIFragmentoCMD {


    private Button fbgrabar;
    private Button fbsalir;


    /**
     * Sent to the server as "opcion". newInstance stores ordinal()+1, so tareaInicial gives 1 and
     * tareafinal gives 2, matching the codes noted here.
     */
    private int fopcion = 1;  // 1-Tarea inicial
                              // 2-Tarea final

    private int fsubopcion = 1;  // 1-Obtener datos de la tarea al iniciar o refrescar
                                 // 2-Grabar los datos modificados



    private ImageView ivlocalescliente;
    private TextView tvlocalescliente;

    private ImageView ivmapa;

    private ImageView ivagentes;
    private TextView tvagentes;

    private TextView tvfechareal;
    private TextView tvhora;
    private TextView tvhorafinprevista;
    private TextView tvzonaatratar;

    private ImageView ivobservaciones;

    private TimeDisplayPicker tphorainicio;
    private TimeDisplayPicker tphorafinal;

    private CheckBox cbcobrado;
    private CheckBox cbvisitado;
    private CheckBox cbentregadodoc;
    private CheckBox cbsehizo;
    private EditText ettiempodeespera;
    private EditText etobsentregatrbj;

    private TextView tvtipostrabajo;

    /**
     * Premises id taken from the loaded record. It stays -1 until a load succeeds, and every icon
     * handler checks for a value above 0 before reading fRegistroTrabajo, so the icons do nothing
     * before data arrives or after an error reply.
     */
    private int fidlocalescliete=-1;

    /**
     * When true, onCreateView hides the save button, so no subopcion 2 command can be sent from
     * this screen.
     */
    private boolean fsololectura = false;

    private int fidtrabajos = -1;

    /**
     * The single row from the last load. guardaDatosModificados edits it in place and
     * getJSONToString serializes it, so a save sends back every loaded field, not only the edited
     * ones.
     */
    private CTFieldList fRegistroTrabajo;

    /**
     * Declaration order matters because newInstance derives the numeric option from ordinal().
     */
    public enum tareadOpcion {
        tareaInicial,
        tareafinal
    }

    /**
     * The argument keys must match those read in onCreate; the option is stored as a 1-based
     * number, not as the enum.
     */
    public static frgMtoDiagnosisTareaInicial newInstance(int idTrabajos, tareadOpcion opcion, boolean mtoSoloVer) {
        frgMtoDiagnosisTareaInicial fragment = new frgMtoDiagnosisTareaInicial();
        Bundle args = new Bundle();
        args.putInt("idtrabajos", idTrabajos);
        args.putBoolean("mtosolover", mtoSoloVer);
        args.putInt("opcion", opcion.ordinal()+1);
        fragment.setArguments(args);
        return fragment;
    }

    public frgMtoDiagnosisTareaInicial() {
        // Required empty public constructor
    }


    /**
     * Capability flags for the base fragment: no filtering or search, editing allowed, deleting
     * not allowed. The callbacks below are deliberately empty.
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
    public Boolean editable() { return true; }

    @Override
    public Boolean borrable() {
        return false;
    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void filtro(String filtro) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults apply: editable, work id -1 and option 1.
        if (getArguments() != null) {
            fsololectura = getArguments().getBoolean("mtosolover",false);
            fidtrabajos = getArguments().getInt("idtrabajos",-1);
            fopcion = getArguments().getInt("opcion",1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmento_diagnosistareainicial, container, false);


        // Inicializamos la vista, si el registro es de solo lectura deshabilitamos la edición
        fbgrabar=  (Button) view.findViewById(R.id.idbotongrabar);
        if (!fsololectura) {
            fbgrabar.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {
                        // Ignores save until a record has loaded, because guardaDatosModificados
                        // dereferences fRegistroTrabajo.
                        if (fRegistroTrabajo == null) {
                            return;
                        }
                        // This must be set before ejecutaComandoInicio so that the JSON payload is
                        // attached and the reply is treated as a completed save. Nothing sets it
                        // back to 1.
                        fsubopcion=2;
                        guardaDatosModificados();
                        ejecutaComandoInicio();
                }
            });
        } else {
            fbgrabar.setVisibility(View.GONE);
        }
        fbsalir = (Button) view.findViewById(R.id.idbotonsalir);
        fbsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ivlocalescliente=(ImageView)view.findViewById(R.id.ivlocalescliente);
        ivlocalescliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fidlocalescliete>0) {

                    Intent intent = new Intent(getActivity(), actividadMto.class);
                    intent.putExtra("opcionmto", 7);
                    intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
                    intent.putExtra("idobjeto", fidlocalescliete);
                    // Clears the base-class flag for running the start command in onStart before
                    // leaving for another activity. The phone and map actions do the same.
                    frgMtoDiagnosisTareaInicial.this.setEjecutarComandoInicioEnOnStart(false);
                    startActivity(intent);
                }
            }
        });
        tvlocalescliente=(TextView)view.findViewById(R.id.tvlocalescliente);
        tvlocalescliente.setText(null);

        ivmapa=(ImageView)view.findViewById(R.id.ivmapa);
        ivmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muestraMapa();
            }
        });
        tvlocalescliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muestraMapa();
            }
        });


        ivagentes=(ImageView)view.findViewById(R.id.ivagentes);
        ivagentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fidlocalescliete>0) {
                    // The phone number comes from the loaded record. An empty string shows a toast
                    // instead of dialling.
                    String telefono = fRegistroTrabajo.getField("telefonoagentes").asString();
                    if (telefono.length()>0){
                        frgMtoDiagnosisTareaInicial.this.setEjecutarComandoInicioEnOnStart(false);
                        Utilidades.llamarTelefono(frgMtoDiagnosisTareaInicial.this.getActivity(),telefono);
                    } else {
                        Utilidades.muestraMensajeToast(frgMtoDiagnosisTareaInicial.this.getActivity(), getString(R.string.telefononoasignado));
                    }
                }
            }
        });

        tvagentes=(TextView)view.findViewById(R.id.tvagentes);
        tvagentes.setText(null);

        tvfechareal=(TextView)view.findViewById(R.id.tvfechareal);
        tvfechareal.setText(null);

        tvhora=(TextView)view.findViewById(R.id.tvhora);
        tvhora.setText(null);

        tvhorafinprevista=(TextView)view.findViewById(R.id.tvhorafinprevista);
        tvhorafinprevista.setText(null);

        tvzonaatratar=(TextView)view.findViewById(R.id.tvzonaatratar);
        tvzonaatratar.setText(null);

        ivobservaciones=(ImageView)view.findViewById(R.id.ivobservaciones);
        ivobservaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fidlocalescliete>0) {
                    muestraObservaciones( frgMtoDiagnosisTareaInicial.this, fRegistroTrabajo);
                }
            }
        });


        tphorainicio=(TimeDisplayPicker)view.findViewById(R.id.tphorainicio);
        tphorafinal=(TimeDisplayPicker)view.findViewById(R.id.tphorafinal);

        cbcobrado=(CheckBox)view.findViewById(R.id.cbcobrado);
        cbvisitado=(CheckBox)view.findViewById(R.id.cbvisitado);
        cbentregadodoc=(CheckBox)view.findViewById(R.id.cbentregadodoc);
        cbsehizo=(CheckBox)view.findViewById(R.id.cbsehizo);
        ettiempodeespera=(EditText)view.findViewById(R.id.ettiempodeespera);
        etobsentregatrbj=(EditText)view.findViewById(R.id.etobsentregatrbj);

        tvtipostrabajo=(TextView)view.findViewById(R.id.tvtipostrabajo);


        return view;
    }

    private void muestraMapa() {
        // Acts only once a record is loaded. The province is always passed as an empty string.
        if (fidlocalescliete >0)    {
            frgMtoDiagnosisTareaInicial.this.setEjecutarComandoInicioEnOnStart(false);
            String localescliente = fRegistroTrabajo.getField("localescliente").asString();
            String longitud = fRegistroTrabajo.getField("longitud").asString();
            String latitud = fRegistroTrabajo.getField("latitud").asString();
            String direccion = fRegistroTrabajo.getField("direccion").asString();
            String poblacion = fRegistroTrabajo.getField("poblacion").asString();
            String codigopostal = fRegistroTrabajo.getField("codigopostal").asString();
            String provincia= "";

            Utilidades.muestraMapaGoogle(frgMtoDiagnosisTareaInicial.this.getActivity(), localescliente, longitud, latitud, direccion, poblacion, codigopostal, provincia);
        }
    }


    /**
     * Produces {"data":[<table JSON>]}, where the table is a CTTableFieldList named "trabajos"
     * holding the current record. If a JSONException occurs, the trace is printed and whatever the
     * object holds so far is returned.
     */
    public String getJSONToString() {
        JSONObject object = new JSONObject();
        try {

            CTTableFieldList jsonAction = new CTTableFieldList("trabajos");

            jsonAction.addCTFieldList(fRegistroTrabajo);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonAction.getJSON());

            object.accumulate("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void ejecutaComandoInicio() {
        // Clears both base flags so this command is not repeated automatically after it runs or
        // when the fragment restarts.
        setEjecutarComandoInicioEnOnStart(false);
        setforzarEjecucionComandoInicioDespuesProcesoComandoInicio(false);
        ((iActividadCMD)getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).showProgressDialog(true);
        ((iActividadCMD)getActivity()).addElParametro("idtrabajos",String.valueOf(fidtrabajos));
        ((iActividadCMD)getActivity()).addElParametro("opcion", String.valueOf(fopcion));
        ((iActividadCMD)getActivity()).addElParametro("subopcion", String.valueOf(fsubopcion));
        // Only a save carries the record; a load sends just the id, the option and the subopcion.
        if (fsubopcion==2){
            ((iActividadCMD)getActivity()).addElParametro("json", getJSONToString());
        }
        ((iActividadCMD)getActivity()).ejecutaElComando("231", frgMtoDiagnosisTareaInicial.this);
    }

    @Override
    public void resultadoComando(JSONObject salida) {
        // The reply is checked in layers: JSON present, then no errors, then command 231. Each
        // failure shows an alert with its own code, 0001 to 0003.
        if (contextoApp.getHayJSON()) {
            if (!contextoApp.hayErrores()) {
                int comando = Integer.parseInt(contextoApp.getComandoEntrada());
                if (comando == 231) {
                    // Subopcion 1 is a load and fills the view. Any other value means a save
                    // succeeded, so the activity finishes.
                    if (fsubopcion==1) {
                        if (contextoApp.getHayArrayJSon()) {
                            try {
                                // Only the first object of the data array is used, and only the
                                // first row within it.
                                JSONObject jsonObject = contextoApp.getData().getJSONObject(0);
                                CTTableFieldList registroTrabajos = new CTTableFieldList("trabajos", null, jsonObject);
                                fRegistroTrabajo = (CTFieldList) registroTrabajos.getFields().get(0);
                                asignaDatosAVista();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson) + " " + "frgMtoDiagnosisTareaInicial.java" + ": " + "error:0003", getActivity());
                            }
                        }
                    } else {
                        getActivity().finish();
                    }
                }
            } else {
                contextoApp.showAlertDialog(contextoApp.getTextoError() + " " + contextoApp.getError() + " " + "frgMtoDiagnosisTareaInicial.java" + " - error:0002", getActivity());
                // Resetting to -1 keeps the icon actions inactive when the server reports an
                // error.
                fidlocalescliete=-1;
            }
        } else {
            contextoApp.showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " " + "frgMtoDiagnosisTareaInicial.java" + " - error:0001",getActivity());
            fidlocalescliete=-1;
        }
    }

    /**
     * Besides filling the widgets, this sets fidlocalescliete, which enables the icon actions.
     */
    private void asignaDatosAVista() {

        tvlocalescliente.setText(fRegistroTrabajo.getField("localescliente").asString());
        fidlocalescliete = fRegistroTrabajo.getField("idlocalescliente").asInteger();
        tvagentes.setText(fRegistroTrabajo.getField("agentes").asString());
        tvfechareal.setText(fRegistroTrabajo.getField("fechareal").asDateString(getActivity()));
        tvhora.setText(fRegistroTrabajo.getField("hora").asString());
        tvhorafinprevista.setText(fRegistroTrabajo.getField("horafinprevista").asString());
        // Shows at most 70 characters. A 100-character zone shows only its first 70, while the
        // full text is still available in the observations dialog.
        if (fRegistroTrabajo.getField("zonaatratar").asString().length() > 70 ) {
            tvzonaatratar.setText(fRegistroTrabajo.getField("zonaatratar").asString().substring(0, 70) );
        } else {
            tvzonaatratar.setText(fRegistroTrabajo.getField("zonaatratar").asString());
        }
        // Both fields are typed as time before being read, so asString returns the time text that
        // the pickers' setTime takes.
        fRegistroTrabajo.getField("horainicio").setType(CTField.typedata.fttime);
        fRegistroTrabajo.getField("horafinal").setType(CTField.typedata.fttime);
        tphorainicio.setTime(fRegistroTrabajo.getField("horainicio").asString());
        tphorafinal.setTime(fRegistroTrabajo.getField("horafinal").asString());

        // Flags arrive as integers and only 1 counts as checked. guardaDatosModificados writes
        // them back as "1" or "0".
        cbcobrado.setChecked(fRegistroTrabajo.getField("cobrado").asInteger()==1);
        cbvisitado.setChecked((fRegistroTrabajo.getField("visitado").asInteger()==1));
        cbentregadodoc.setChecked((fRegistroTrabajo.getField("entregadodoc").asInteger()==1));
        cbsehizo.setChecked((fRegistroTrabajo.getField("sehizo").asInteger()==1));
        ettiempodeespera.setText(fRegistroTrabajo.getField("tiempodeespera").asString());
        etobsentregatrbj.setText(fRegistroTrabajo.getField("obsentregatrbj").asString());

        // Shows the work type and title as "tipostrabajo - titulo".
        tvtipostrabajo.setText(fRegistroTrabajo.getField("tipostrabajo").asString()+" - "+fRegistroTrabajo.getField("titulo").asString());
    }

    /**
     * Copies the editable fields back into the record.
     */
    private void guardaDatosModificados() {
        fRegistroTrabajo.getField("obsentregatrbj").setValue(etobsentregatrbj.getText().toString());
        // Empty or non-numeric input is saved as 0, for example "" or "abc" gives "0", while "15"
        // gives "15". A number too large for an int also becomes 0.
        int tiempodeespera = 0;
        try {
            tiempodeespera = Integer.parseInt(ettiempodeespera.getText().toString());
        } catch (Exception e) {

        }
        fRegistroTrabajo.getField("tiempodeespera").setValue(String.valueOf(tiempodeespera));
        fRegistroTrabajo.getField("horainicio").setValue(tphorainicio.getTime());
        fRegistroTrabajo.getField("horafinal").setValue(tphorafinal.getTime());
        // This is the reverse of the mapping in asignaDatosAVista, so reloading after a save shows
        // the same checked states.
        fRegistroTrabajo.getField("cobrado").setValue((cbcobrado.isChecked()? "1" : "0"));
        fRegistroTrabajo.getField("visitado").setValue((cbvisitado.isChecked()? "1" : "0"));
        fRegistroTrabajo.getField("entregadodoc").setValue((cbentregadodoc.isChecked()? "1" : "0"));
        fRegistroTrabajo.getField("sehizo").setValue((cbsehizo.isChecked()? "1" : "0"));
    }

    /**
     * Static, so any fragment can show a record's observations. Any earlier dialog with the same
     * tag is removed in the same transaction, and the transaction is added to the back stack.
     * Seven text fields are appended, each under an upper-case heading, and blank fields are
     * skipped. If only "observaciones" holds "X", the text is "<heading>\nX\n\n".
     */
    public static void muestraObservaciones(Fragment frgllamador, CTFieldList registroTrabajo) {
        FragmentTransaction ft = frgllamador.getFragmentManager().beginTransaction();

        Fragment prev = frgllamador.getFragmentManager().findFragmentByTag("dialogobservaciones");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        String titulomuestraobservaciones= frgllamador.getString(R.string.observaciones);
        String textomuestraobservaciones = "";
        String campo = registroTrabajo.getField("bichos").asString();
        if (campo.trim().length()>0) {
            // The biological section ends with a single newline, unlike the later sections, which
            // end with two.
            textomuestraobservaciones=textomuestraobservaciones+ frgllamador.getString(R.string.biologico).toUpperCase()+"\n";
            textomuestraobservaciones=textomuestraobservaciones+campo+"\n";
        }
        campo = registroTrabajo.getField("observaciones").asString();
        if (campo.trim().length()>0) {
            textomuestraobservaciones=textomuestraobservaciones+ frgllamador.getString(R.string.observacionestrabajo).toUpperCase()+"\n";
            textomuestraobservaciones=textomuestraobservaciones+campo+"\n\n";
        }
        campo = registroTrabajo.getField("obscondicionesespeciales").asString();
        if (campo.trim().length()>0) {
            textomuestraobservaciones=textomuestraobservaciones+ frgllamador.getString(R.string.condicionespecial).toUpperCase()+"\n";
            textomuestraobservaciones=textomuestraobservaciones+campo+"\n\n";
        }
        campo = registroTrabajo.getField("zonaatratar").asString();
        if (campo.trim().length()>0) {
            textomuestraobservaciones=textomuestraobservaciones+ frgllamador.getString(R.string.zonaatratar).toUpperCase()+"\n";
            textomuestraobservaciones=textomuestraobservaciones+campo+"\n\n";
        }
        campo = registroTrabajo.getField("obsinterno").asString();
        if (campo.trim().length()>0) {
            textomuestraobservaciones=textomuestraobservaciones+ frgllamador.getString(R.string.observacionesinternas).toUpperCase()+"\n";
            textomuestraobservaciones=textomuestraobservaciones+campo+"\n\n";
        }
        campo = registroTrabajo.getField("obscliente").asString();
        if (campo.trim().length()>0) {
            textomuestraobservaciones=textomuestraobservaciones+ frgllamador.getString(R.string.atencioncliente).toUpperCase()+"\n";
            textomuestraobservaciones=textomuestraobservaciones+campo+"\n\n";
        }
        campo = registroTrabajo.getField("observacioneslocalescliente").asString();
        if (campo.trim().length()>0) {
            textomuestraobservaciones=textomuestraobservaciones+ frgllamador.getString(R.string.observacionescliente).toUpperCase()+"\n";
            textomuestraobservaciones=textomuestraobservaciones+campo+"\n\n";
        }

        cMuestraObservaciones.newInstance(titulomuestraobservaciones, textomuestraobservaciones, true).show(ft, "dialogobservaciones");
    }
}
