/*
 * Drives the screen for one work job, identified by the "idtrabajos" extra. onCreate wires every
 * button and sends command "226". onProcessFinish turns the first JSON row of the reply into
 * flistaRegistros, fills the header texts and sets the start, close and signature buttons. Start
 * and close send command "237" with opcion "1" or "2" plus the current latitude and longitude; its
 * reply refreshes the ftareainiciada and fsehizo flags, which decide whether sub-screens open
 * read-only and whether signing is allowed. The master-data button, or a missing local
 * "trpuntoscriticos" table, sends command "308", whose data goes to CActualizaMtosEnBD.
 */
package com.teltemex.erp.actividadesErp.Trabajo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Firma;
import com.teltemex.erp.actividadesErp.actividadBase;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.mantenimientos.CActualizaMtosEnBD;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * prepararComando, addParametroContextoHttp, executeCommand and showProgress come from
 * actividadBase, and every reply is handled in the overridden onProcessFinish.
 */
public class actividadDiagnosisCertificado extends actividadBase {
    /**
     * Row set built from the last reply to command 226 or 237; every read uses row 0, and it stays
     * null until the first such reply has been processed.
     */
    private     CTTableFieldList        flistaRegistros ;
    /**
     * Job key sent with every command and passed to each sub-screen; it stays 0 when the extra is
     * absent.
     */
    private     int                     fidtrabajos                 ;

    TextView iddatoscliente ;
    TextView iddatoslocal   ;
    TextView iddatostrabajo ;

    Button     idbotonvolver                 ;
    Button     idbotoniniciotarea            ;
    Button     idbotonincidencias            ;
    Button     idbotonproductos              ;
    Button     idbotonfirmar                 ;
    Button     idbotonaplicadores            ;
    Button     idbotonconceptos              ;
    Button     idbotoniniciartarea           ;
    Button     idbotonsehizo                 ;
    Button     idbotonidentificacion         ;
    Button     idbotonpuntoscriticos         ;
    Button     idbotonespeciesdetectadas     ;
    Button     idbotonobservaciones          ;
    Button     idbotonmedidascorrectoras     ;
    Button     idbotoncertificado            ;
    Button     idbotonmaestros               ;

    /**
     * Static, so the coordinates are shared by all instances of this screen; they are read in
     * onCreate and read again just before each "237" request.
     */
    private static  double  flongitud   ;
    private static  double  flatitud    ;

    //Situación de la tarea
    private boolean ftareainiciada = false;
    /**
     * Both flags start false and are changed only by asignaSituacionBotonesInicioYFinalTarea from
     * the server row; together they give three states: not started, started and open, started and
     * done.
     */
    private boolean fsehizo        = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refreshes the stored location in mainPlagiser before longitude and latitude are read
        // from it.
        mainPlagiser.setLastLocation();
        flongitud   = mainPlagiser.getLongitud() ;
        flatitud    = mainPlagiser.getLatitud()  ;

        setContentView(R.layout.activity_diagnosis_certificado);

        //Obtenemos parámetros
        Bundle extras = getIntent().getExtras();
        // The key is read only when present; otherwise fidtrabajos keeps its default of 0.
        if (Utilidades.existsKeyInBundle(extras, "idtrabajos")) {
            fidtrabajos = extras.getInt("idtrabajos") ;
        }

        iddatoscliente  = (TextView)findViewById(R.id.iddatoscliente);
        // Header texts are emptied here and filled only when the "226" reply arrives.
        iddatoscliente.setText(null)                                 ;

        iddatoslocal = (TextView)findViewById(R.id.iddatoslocal);
        iddatoslocal.setText(null)                              ;

        iddatostrabajo = (TextView)findViewById(R.id.iddatostrabajo);
        iddatostrabajo.setText(null)                                ;

        idbotonvolver = (Button) findViewById(R.id.idbotonvolver);
        idbotonvolver.setOnClickListener(new View.OnClickListener() {
            public  void onClick(View v) {
                finish();
            }
        });

        //Botones
        idbotoniniciotarea = (Button) findViewById(R.id.idbotoniniciotarea);
        // The integers passed to muestraMto are the opcionmto codes that
        // actividadMtoDiagnosisCertificado maps to a fragment: 8 opens the initial task, 9
        // incidents, 10 products, 12 applicators and 11 concepts.
        idbotoniniciotarea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(8);
            }
        });

        idbotonincidencias = (Button) findViewById(R.id.idbotonincidencias);
        idbotonincidencias.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(9);
            }
        });

        idbotonproductos = (Button) findViewById(R.id.idbotonproductos);
        idbotonproductos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(10);
            }
        });

        idbotonfirmar = (Button) findViewById(R.id.idbotonfirmar);
        idbotonfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // firmaTrabajo reads the client name from flistaRegistros, so it needs a processed
                // "226" reply.
                firmaTrabajo();
            }
        });

        idbotonaplicadores = (Button) findViewById(R.id.idbotonaplicadores);
        idbotonaplicadores.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(12);
            }
        });

        idbotonconceptos = (Button) findViewById(R.id.idbotonconceptos);
        idbotonconceptos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(11);
            }
        });

        //El resto de botones
        idbotonidentificacion = (Button) findViewById(R.id.idbotonidentificacion);
        // Codes 1 to 6 open identification, critical points, detected species, observations,
        // corrective measures and the certificate in actividadMtoDiagnosisCertificado.
        idbotonidentificacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(1);
            }
        });

        idbotonpuntoscriticos = (Button) findViewById(R.id.idbotonpuntoscriticos);
        idbotonpuntoscriticos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(2);
            }
        });

        idbotonespeciesdetectadas = (Button) findViewById(R.id.idbotonespeciesdetectadas);
        idbotonespeciesdetectadas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(3);
            }
        });

        idbotonobservaciones = (Button) findViewById(R.id.idbotonobservaciones);
        idbotonobservaciones.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(4);
            }
        });

        idbotonmedidascorrectoras = (Button) findViewById(R.id.idbotonmedidascorrectoras);
        idbotonmedidascorrectoras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(5);
            }
        });

        idbotoncertificado = (Button) findViewById(R.id.idbotoncertificado);
        idbotoncertificado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muestraMto(6);
            }
        });

        idbotonmaestros = (Button) findViewById(R.id.idbotonmaestros);
        idbotonmaestros.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //actualizamos las tabla desde el servidor
                ejecutaComandoActualizaTablasLocales(true)  ;
            }
        });

        //Inicio tarea
        idbotoniniciartarea = (Button) findViewById(R.id.idbotoniniciartarea);
        // Enabled at start; asignaSituacionBotonesInicioYFinalTarea disables it once the server
        // reports the task started.
        idbotoniniciartarea.setEnabled(true);
        idbotoniniciartarea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ejecutaIniciarTarea();
            }
        });

        //Tarea sehizo
        idbotonsehizo   = (Button) findViewById(R.id.idbotonsehizo);
        // Enabled at start and disabled once the server reports the task done; the checks in
        // ejecutaCerrarTarea reject taps made in the wrong state.
        idbotonsehizo.setEnabled(true);
        idbotonsehizo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ejecutaCerrarTarea();
            }
        });

        //Obtenemos todos los datos del trabajo
        ejecutaComando("226", null) ;
    }


    /**
     * Opens Firma for entity type "21", with the job key as a string and the client name from row
     * 0 as the title. The signature button is enabled by setHabilitafirma only when the task is
     * both started and done.
     */
    private void firmaTrabajo() {
        Intent  intent = new Intent(this, Firma.class);
        intent.putExtra("identidades", "21");
        intent.putExtra("idobjeto"   , String.valueOf(fidtrabajos));
        intent.putExtra("titulo"     , flistaRegistros.getFieldByNameFromIndex(0, "clientes").asString()) ;
        this.startActivity(intent);
    }

    /**
     * Closing needs a started task that is not yet done; each failing check shows its own toast
     * and sends nothing. Otherwise a yes/no dialog asks the user to confirm the job data, and only
     * "yes" sends "237" with opcion "2".
     */
    private void ejecutaCerrarTarea() {
        if ( !ftareainiciada) {
            Utilidades.muestraMensajeToast(this, getResources().getString(R.string.latareaanohasidoiniciada), 1);
            return;
        }

        if ( fsehizo) {
            Utilidades.muestraMensajeToast(this, getResources().getString(R.string.latareayaseharealizado), 1);
            return;
        }

        Utilidades.muestraMensajeSiONo(this
                , getResources().getString(R.string.advertenciadecierredetarea)
                , getResources().getString(R.string.hacomprobadotodoslosdatosdeltrabajo)
                , getResources().getString(R.string.si)
                , getResources().getString(R.string.no)
                , new Utilidades.OnClickListenerDialogSiONogResult() {
                    public void onClickAceptar() {
                        ejecutaComando("237", "2");
                    }
                    // Declining leaves the task state and the server untouched.
                    public void onClickCancelar() {
                        //Volver
                    }
                });
    }

    /**
     * True only while the task is started and not done, which is the window in which the data may
     * be edited.
     */
    private boolean getHabilitados() {
        return ftareainiciada && !fsehizo;
    }

    /**
     * Sends "237" with opcion "1" unless the task is already flagged as started; the flags
     * themselves change only when the reply is processed.
     */
    private void ejecutaIniciarTarea() {
        if ( ftareainiciada) {
            Utilidades.muestraMensajeToast(this, getResources().getString(R.string.latareayaestainiciada), 0);
            return;
        }

        //Iniciamos la tarea
        ejecutaComando("237", "1");

    }

    /**
     * mtosolover tells the sub-screen to open read-only, and the expression equals
     * !getHabilitados(). For example, started and not done gives !true || (true && false) = false,
     * so editing is allowed, while not started gives true.
     */
    private void muestraMto(int opcion) {
        Intent intent = new Intent(this, actividadMtoDiagnosisCertificado.class);
        intent.putExtra("opcionmto"   , opcion)     ;
        intent.putExtra("idtrabajos"  , fidtrabajos);
        intent.putExtra("mtosolover"  , !ftareainiciada || (ftareainiciada && fsehizo));
        startActivity(intent);
    }

    @Override
    protected  void onStart() {
        super.onStart();
    }

    /**
     * Builds and sends one server command. prepararComando runs before any parameter is added,
     * idtrabajos goes with every command, and command "237" also carries opcion, latitud and
     * longitud. opcion is read only for "237", so the "226" call passes null.
     */
    private void ejecutaComando(String comando, String opcion) {
        prepararComando() ;

        //**********Parametros de entradas especificos del comando
        try {
            addParametroContextoHttp("idtrabajos"  , String.valueOf(fidtrabajos)) ;
            //Opción iniciar o finalizar tarea
            if (comando.equals("237")) {
                //Primero actualizamos      latitud y longitud
                flongitud = mainPlagiser.getLongitud()  ;
                flatitud  = mainPlagiser.getLatitud()   ;
                //**********Parametros de entradas especificos del comando
                addParametroContextoHttp("opcion"      , opcion )  ;
                addParametroContextoHttp("latitud"     , String.valueOf(flatitud))  ;
                addParametroContextoHttp("longitud"    , String.valueOf(flongitud)) ;
            }
        }
        catch (Exception e) {
            // A failure while adding parameters is only printed; the command is still executed
            // with whatever parameters were added.
            e.printStackTrace();
        }

        //ejecutamos el comando
        executeCommand(comando);
    }

    /**
     * Requests command "308" with subopcion 1. showprogress is true from the master-data button
     * and false from the automatic check in asignaDatosAVista, so the automatic refresh runs
     * without a progress indicator.
     */
    private void ejecutaComandoActualizaTablasLocales(boolean showprogress) {
        prepararComando() ;
        boolean showprogress_ = showprogress ;

        showProgress(showprogress_) ;

        try {
            addParametroContextoHttp("subopcion"     , String.valueOf(1));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        executeCommand("308");

    }

    /**
     * Checks run in order: no JSON gives alert 0001, and a reported error gives alert 0002 with
     * the error text and code. Otherwise the command echoed in contextoApp selects the handling.
     * Commands "226" and "237" share the parsing of row 0; "226" refreshes the whole view while
     * "237" refreshes only the task buttons. When the reply has no array, nothing is updated and
     * no message is shown.
     */
    @Override
    protected void onProcessFinish(JSONObject json)  {

        JSONObject  jsonObj = null ;

        if ( contextoApp.getHayJSON()) {
            //No hay errores
            if ( !hayErrores()) {
                //Obtenemos el comando
                int comando = Integer.parseInt(contextoApp.getComandoEntrada());

                switch (comando) {
                    case 237:
                    case 226:
                        //¿Hay datos en la json?
                        if (contextoApp.getHayArrayJSon()) {
                            //Tengo el detalle
                            JSONArray arrayjson = contextoApp.getData() ;

                            //Obtenemos el objeto
                            try {
                                // Only the first element of the array is used; any further rows
                                // are ignored.
                                jsonObj = arrayjson.getJSONObject(0);

                                //Creamos un objeto que contiene la lista de los registros y los asociamos a las fila en el inicio el objeto
                                flistaRegistros = new CTTableFieldList("trabajos", null, jsonObj);

                                //Inicializamos el contenido de la vista
                                if (comando == 237) {
                                    //Asignamos datos a los botones
                                    asignaSituacionBotonesInicioYFinalTarea()   ;
                                }
                                else  {
                                    //Asignamos datos de la vista
                                    asignaDatosAVista() ;
                                }
                            } catch (JSONException e) {
                                // When row 0 cannot be read, the previous flistaRegistros is kept
                                // and alert 0003 is shown.
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson) +
                                        " actividadDiagnosisCertificado.java: error:0003", this);
                            }
                        }
                    // A single break serves both 237 and 226; the fall-through from 237 into 226
                    // is what lets them share this block.
                    break;
                    case 308:
                        // The reply to "308" is handed, with this activity, to CActualizaMtosEnBD;
                        // nothing more is done here after construction.
                        CActualizaMtosEnBD actualizamtos = new CActualizaMtosEnBD(this, contextoApp.getData());
                    break;
                }
            }
            else {
                //Si hay error salimos
                showAlertDialog(contextoApp.getTextoError() + " " + contextoApp.getError() + " actividadDiagnosisCertificado.java - error:0002") ;
            }
        }
        else {
            showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " actividadDiagnosisCertificado.java - error:0001") ;
        }
    }

    /*
    * Asigna datos a los botones de iniciar y finalizar
    * */
    private void asignaSituacionBotonesInicioYFinalTarea() {
        // A flag is true only when its field equals 1. For example, tareainiciada 1 and sehizo 0
        // gives started and open: the start button turns green and disabled, the close button gets
        // the close text, and signing stays off.
        ftareainiciada = flistaRegistros.getFieldByNameFromIndex(0, "tareainiciada").asInteger()==1;
        fsehizo        = flistaRegistros.getFieldByNameFromIndex(0, "sehizo").asInteger()==1;

        //Estado de los botones Iniciar tarea y cerrar tarea
        if (ftareainiciada) {
            idbotoniniciartarea.setBackgroundColor(getResources().getColor(R.color.verde2))     ;
            idbotoniniciartarea.setText(getResources().getString(R.string.tareainiciada))       ;
            idbotoniniciartarea.setEnabled(false)                                               ;
        }
        if (fsehizo) {
            idbotonsehizo.setBackgroundColor(getResources().getColor(R.color.verde2))           ;
            idbotonsehizo.setText(getResources().getString(R.string.tarearealizada))            ;
            idbotonsehizo.setEnabled(false)                                                     ;
        }
        else {
            // When the task is neither started nor done, the close button keeps its layout text.
            if (ftareainiciada) idbotonsehizo.setText(getResources().getString(R.string.cerrar)) ;
        }

        //Habilitamos el botón de firma cuando la tarea esta cerrada
        setHabilitafirma(idbotonfirmar);
    }


    /**
     * Signing is enabled only when the task is started and done; the colour follows, blue when
     * enabled and the disabled colour otherwise.
     */
    private void setHabilitafirma(Button boton) {
        boolean existefirma = ftareainiciada && fsehizo ;

        boton.setBackgroundColor((existefirma?getResources().getColor(R.color.agora_azul):getResources().getColor(R.color.common_google_signin_btn_text_dark_disabled)));
        boton.setEnabled(existefirma);
    }


    /**
     * Same colour-and-enable pattern as setHabilitafirma, driven by getHabilitados instead.
     */
    private void setHabilitarBotones(Button boton) {
        boolean habilitado = getHabilitados();

        boton.setBackgroundColor((habilitado?getResources().getColor(R.color.agora_azul):getResources().getColor(R.color.common_google_signin_btn_text_dark_disabled)));
        boton.setEnabled(habilitado);
    }


    /*
    * Asigna datos del objeto a la vista
    * */
    private void asignaDatosAVista() {
        // Opened only to check whether a table exists; it is closed below when the table is
        // missing.
        CActualizaMtosEnBD actualizaBD ; //Se utiliza para determinar si hay tablas que actualizar

        // The header line is the job key and title joined by ": ", so key 125 and title "Revisión"
        // give "125: Revisión".
        iddatostrabajo.setText(flistaRegistros.getFieldByNameFromIndex(0, "idtrabajos").asString() + ": " +
                               flistaRegistros.getFieldByNameFromIndex(0, "titulo").asString());

        iddatoscliente.setText(flistaRegistros.getFieldByNameFromIndex(0, "clientes").asString());

        iddatoslocal.setText(flistaRegistros.getFieldByNameFromIndex(0, "localescliente").asString());



        //Datos obtenidos de la tabla trabajos antes de mostrar la información de la tarea
        asignaSituacionBotonesInicioYFinalTarea() ;

        //Comprobamos que existe la tabla puntos criticos en la BD local
        actualizaBD = new CActualizaMtosEnBD(this);
        // When the local "trpuntoscriticos" table is absent, the database is closed and command
        // "308" is sent without progress to update the local tables; its reply comes back through
        // case 308 of onProcessFinish.
        if ( !actualizaBD.existTable("trpuntoscriticos")) {
            actualizaBD.closeBD();

            //No existe actualizamos las tablas
            ejecutaComandoActualizaTablasLocales(false);
        }
    }
}
