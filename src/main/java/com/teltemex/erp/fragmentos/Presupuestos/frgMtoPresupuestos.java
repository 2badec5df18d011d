/*
 * Drives the screen for viewing, creating, editing and deleting one client budget record
 * (CPresuclic) held by the host actividadMto. onCreate reads the action from the arguments. In
 * insert mode it builds a new record, optionally prefilled from Comunicador, and draws the tabs at
 * once; other modes wait for the reply to command 675 before building the record and tabs. Four
 * action-bar tabs swap child fragments into one container, tagged so they can be found again.
 * guardar gathers data from the children, validates it and sends command 671, 672 or 673 through
 * the activity, and resultadoComando handles every reply. fRegistroMto is a cached copy of the
 * activity's record, so assignRegistro must run after each setRegistroMto.
 */
package com.teltemex.erp.fragmentos.Presupuestos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Presupuestos.CPresuclic;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONArray;
import org.json.JSONObject;

public class frgMtoPresupuestos extends frgBaseIFragmentoCMD implements iFragmentoMto {

    /**
     * Set to -1 on insert; otherwise taken from the "idobjeto" argument. It is sent as idpresuclic
     * by the load command 675.
     */
    private int fidregistro;
    /**
     * Action read from the arguments. It can differ from the action stored on fRegistroMto, which
     * the modo_* checks use, and it is copied onto each record loaded by 675.
     */
    private int faccionMto; //Accion a realizar en la pantalla de mantenimiento
    /**
     * Cached reference to the activity's record. It goes stale whenever the activity's record is
     * replaced, so every setRegistroMto here is followed by assignRegistro.
     */
    protected CPresuclic fRegistroMto; //Objeto para leer la instancia del registro
    /**
     * Returned by editable(). It becomes false when the loaded state is 6 or 7, or when the reply
     * carries error code 21/22/23's delete variant (code 23).
     */
    private boolean feditable = true;
    /**
     * Returned by borrable(). It is private and only ever assigned false in this class.
     */
    private boolean fborrable = false;

    private ActionBar.Tab tabGeneral;
    private ActionBar.Tab tabDatosdoc;
    private ActionBar.Tab tabObservaciones;
    private ActionBar.Tab tabDetalleventas;

    private ActionBar actionBar;


    /**
     * Child fragments created once in inicializaVista. guardar and the 520 reply cast and call
     * them, so inicializaVista must have run first.
     */
    private Fragment frgMtoPresupuestosGeneral;
    private Fragment frgMtoPresupuestosDatosdoc;
    private Fragment frgMtoPresupuestosObservaciones;
    private Fragment frgMtoDetalleventas;
    /**
     * Tab captions from R.array.listaopcionesmtopresuclic. Indices 0 to 3 are read, so the array
     * needs at least four entries.
     */
    private String[] fTabs;

    /**
     * Origin entity and object ids for a budget created from another record. They are written to
     * identidades/idobjeto in onCreate when fidentidadesorigen > 0, and again in guardar when both
     * are > 0.
     */
    private int fidentidadesorigen = 0;
    private int fidobjetoorigen = 0;

    private String ftitulocliente = "";
    /**
     * Client id from the "idobjeto" argument on insert. A value of 0 is replaced with 1.
     */
    private int fidclientes;
    private boolean fcargarcliente = true;

    private String ftitulolocal = "";
    /**
     * Local id from "idobjeto2" on insert. A value of 0 is replaced with -1.
     */
    private int fidlocales;


    private final String LOG_TAG = "test";

    /**
     * Each tag is used both as the ActionBar tab tag and as the fragment tag in
     * MtoTabListener.replace, so findFragmentByTag with these constants returns the child
     * currently attached for that tab.
     */
    private final String c_TAG_TAB_GENERAL = "GENERAL";
    private final String c_TAG_TAB_DATOSDOC = "DATOS DOC.";
    private final String c_TAG_TAB_OBSERVACIONES = "OBSERVACIONES";
    private final String c_TAG_TAB_DETALLEVENTAS = "DETALLEVENTAS";



    /**
     * Constructor por defecto (obligacion android)
     */
    public frgMtoPresupuestos() {
    }


    /**
     * Re-reads the activity's record into fRegistroMto. Call it after any setRegistroMto so that
     * the modo_* checks and guardar see the new object.
     */
    protected void assignRegistro() {
        fRegistroMto = getRegistroMto();
    }

    /**
     * Reads the live record straight from the activity rather than the cache. The host must be an
     * actividadMto holding a CPresuclic (or null).
     */
    private CPresuclic getRegistroMto(){
        return (CPresuclic)((actividadMto) getActivity()).getRegistroMto();
    }


    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }


    @Override
    public void setAccionMto(int pAccionMto){
        fRegistroMto.setAccionMto(pAccionMto);
    }


    /**
     * The modo_* checks compare the action stored on fRegistroMto, not faccionMto, so they need
     * fRegistroMto to be assigned.
     */
    private boolean modo_view(){
        return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_VIEW.intValue();
    }


    private boolean modo_insert(){
        return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_INSERT.intValue();
    }


    private boolean modo_update(){
        return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_UPDATE.intValue();
    }


    private boolean modo_delete(){
        return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_DELETE.intValue();
    }


    /**
     * Creador de instancias
     * @param pidregistro identificación del cliente
     * @param ptitulocliente titulo del cliente
     * @param pidlocales identificación del local
     * @param ptitulolocal titulo del local
     * @param paccionmto accion de mantenimiento a realizar
     * @return Fragment
     */
    public static frgMtoPresupuestos newInstance(int pidregistro, String ptitulocliente, int pidlocales, String ptitulolocal,
                                                 int paccionmto, int pidentidadesorigen, int pidobjetoorigen,
                                                 String pdireccion, String ppoblacion, String pcodigopostal,
                                                 int pidprovincias, int pidpaises, String pprovincias, String ppaises) {

        // Packs every parameter into the argument Bundle under fixed keys. Of the address keys,
        // onCreate reads only "provincias" and "paises".
        frgMtoPresupuestos fragment = new frgMtoPresupuestos();

        Bundle args = new Bundle();
        // Read back in onCreate with the view action as the default when the key is absent.
        args.putInt("accionmto", paccionmto);

        args.putInt("idobjeto", pidregistro);
        args.putString("titulo", ptitulocliente);

        args.putInt("idobjeto2", pidlocales);
        args.putString("titulo2", ptitulolocal);

        args.putInt("identidadesorigen", pidentidadesorigen);
        args.putInt("idobjetoorigen", pidobjetoorigen);


        args.putString("direccion", pdireccion);
        args.putString("poblacion", ppoblacion);
        args.putString("codigopostal", pcodigopostal);
        args.putInt("idprovincias", pidprovincias);
        args.putInt("idpaises", pidpaises);

        args.putString("provincias", pprovincias);
        args.putString("paises", ppaises);

        fragment.setArguments(args);
        return fragment;
    }

    
    /**
     * Creador
     * @param savedInstanceState recuperación de variables (no usado aquí)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Takes the activity's current record before anything else. In view/update mode it may
        // still be null, which is what ejecutaComandoInicio checks to decide whether to load.
        assignRegistro();
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);
            if (faccionMto == constantes.c_ACCION_MTO_INSERT){
                // Insert needs no server load, so the flag that runs the start command is cleared.
                setEjecutarComandoInicioEnOnStart(false);
                fidentidadesorigen = getArguments().getInt("identidadesorigen", 0);
                fidobjetoorigen = getArguments().getInt("idobjetoorigen", 0);
                // -1 marks an unsaved record. The 675 reply compares idpresuclic with "-1" and
                // writes this value in its place.
                fidregistro = -1;
                ftitulocliente = getArguments().getString("titulo");
                fidclientes =getArguments().getInt("idobjeto");
                // A client id of 0 becomes 1, and the title is taken from the
                // "tituloclientecontado" preference, keeping the argument title if that preference
                // is missing.
                if (fidclientes == 0) {
                    fidclientes = 1;
                    Preferencias spreferencias = new Preferencias(AgoraERP.getAppContext(),false);
                    ftitulocliente = spreferencias.getValue("tituloclientecontado", ftitulocliente);
                }

                fidlocales = getArguments().getInt("idobjeto2");
                // A local id of 0 becomes -1 before it is passed to the CPresuclic constructor.
                if (fidlocales == 0) {
                    fidlocales = -1;
                }

                ftitulolocal = getArguments().getString("titulo2");
                ((actividadMto) getActivity()).setRegistroMto(new CPresuclic(AgoraERP.getAppContext(), fidclientes, ftitulocliente, fidlocales, ftitulolocal));

                // The activity now holds the new CPresuclic built just above, so the cache is
                // refreshed.
                assignRegistro();

                // When Comunicador carries a source record, it is read as a CTFieldList and
                // selected values are copied into row 0. The source "titulo" fills both concepto
                // and titulo, telefonocontacto fills telefono, and emailcontacto fills email.
                if (Comunicador.getObjeto() != null) {
                    //Si hay de donde coger los datos, hago el insert heredando los datos correspondientes
                    try {
                        CTFieldList ctadatosregistro = (CTFieldList) Comunicador.getObjeto();
                        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "observaciones").setValue(getValorDesdeRegistro(ctadatosregistro, "observaciones"));
                        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "concepto").setValue(getValorDesdeRegistro(ctadatosregistro, "titulo"));
                        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "titulo").setValue(getValorDesdeRegistro(ctadatosregistro, "titulo"));
                        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "personacontacto").setValue(getValorDesdeRegistro(ctadatosregistro, "personacontacto"));
                        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "telefono").setValue(getValorDesdeRegistro(ctadatosregistro, "telefonocontacto"));
                        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "email").setValue(getValorDesdeRegistro(ctadatosregistro, "emailcontacto"));
                        // With a real client (id > 1, since 0 was turned into 1), only the
                        // address, town and postcode are copied. Otherwise the province and
                        // country ids also come from the source, and their names come from the
                        // "provincias" and "paises" arguments.
                        if (fidclientes>1){
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "direccion").setValue(getValorDesdeRegistro(ctadatosregistro, "direccion"));
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "poblacion").setValue(getValorDesdeRegistro(ctadatosregistro, "poblacion"));
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "codigopostal").setValue(getValorDesdeRegistro(ctadatosregistro, "codigopostal"));
                        }
                        else{
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "direccion").setValue(getValorDesdeRegistro(ctadatosregistro, "direccion"));
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "poblacion").setValue(getValorDesdeRegistro(ctadatosregistro, "poblacion"));
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "codigopostal").setValue(getValorDesdeRegistro(ctadatosregistro, "codigopostal"));
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idprovincias").setValue(getValorDesdeRegistro(ctadatosregistro, "idprovincias"));
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idpaises").setValue(getValorDesdeRegistro(ctadatosregistro, "idpaises"));
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "provincias").setValue(getArguments().getString("provincias"));
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "paises").setValue(getArguments().getString("paises"));
                        }

                        // Links the new budget to its origin as soon as an origin entity id is
                        // present.
                        if (fidentidadesorigen > 0){
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "identidades").setValue(String.valueOf(fidentidadesorigen));
                            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idobjeto").setValue(String.valueOf(fidobjetoorigen));
                        }
                    }
                    catch(Exception e){

                    }
                }

                // Only for a real client: asks the activity to load its data. This fragment's
                // cargarDatosAux turns a "cliente" request into command 520, whose reply is
                // handled in resultadoComando.
                if (fidclientes > 1) {
                    ((actividadMto) getActivity()).cargarDatosAux("cliente", fidclientes, ftitulocliente, 0, 0, 0, 0);
                }

                // Marks the new record as insert, so modo_insert holds for inicializaVista,
                // guardar and ejecutaComando.
                setAccionMto(constantes.c_ACCION_MTO_INSERT);
            }
            else {
                //modo view o edit
                fidregistro = getArguments().getInt("idobjeto");
            }
            // Captions are loaded only inside the arguments branch, so inicializaVista depends on
            // the fragment being built with arguments.
            fTabs = getResources().getStringArray(R.array.listaopcionesmtopresuclic);
        }


    }



    /**
     * Evento para cuando se cree la vista
     * @param inflater inflador
     * @param container  contenedor
     * @param savedInstanceState variables guardadas
     * @return fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View vistaframemtomain = inflater.inflate(R.layout.fragmentmto_main, container, false);

        ((actividadMto) getActivity()).muestraTvPendienteVerificar(false,"");

        // In insert mode the record already exists, so the tabs are drawn now. Other modes draw
        // them when the 675 reply arrives.
        if ( faccionMto == constantes.c_ACCION_MTO_INSERT) {
            inicializaVista();
            vistaframemtomain.clearFocus();
            Utilidades.escondeteclado(getActivity());
        }

        return vistaframemtomain;
    }



    /**
     * Handles the reply to every command this fragment sends. The command code comes from
     * contextoApp.getComandoEntrada(), and the error code gates whether the reply is processed or
     * shown as a connection failure.
     */
    @Override
    public void resultadoComando(JSONObject JOResultado ) {
        //Entra a la salida del comando
        int codigocomando;

        // No JSON at all shows error 0001 and reports failure to the activity.
        if (contextoApp.getHayJSON()) {
            try {
                //Comprobamos si ya se ha mostrado una ventana de error, para no machacarla
                Boolean lhayerrores_cmd = ((actividadMto) getActivity()).hayErrores();
                // A non-numeric error code throws here and ends in the catch block, which shows
                // error 0002.
                int codigoerror = Integer.parseInt(contextoApp.getError());

                // Processes the reply when no error window is already showing, or when the code is
                // 21, 22 or 23. The 675 branch turns those three codes into pending insert, update
                // or delete notices.
                if (!lhayerrores_cmd || codigoerror == constantes.c_CODIGOERROR_21 || codigoerror == constantes.c_CODIGOERROR_22 || codigoerror == constantes.c_CODIGOERROR_23) {
                    codigocomando = Integer.parseInt(contextoApp.getComandoEntrada());

                    switch (codigocomando) {
                        // Replies to insert (671), update (672) and delete (673). The activity
                        // always receives a true result; an id is recorded only when extras are
                        // present.
                        case 671:
                        case 672:
                        case 673:
                            //Comando insert, update o delete
                            if (contextoApp.getHayArrayExtrasJSon()) {
                                //Actualización correcta, una o varias filas insertadas, actualizadas o eliminadas
                                JSONArray JAInfo = contextoApp.getDataExtras();
                                JSONObject JOid = JAInfo.getJSONObject(0);
                                CTTableFieldList ctIdInsertado = new CTTableFieldList("extras", null, JOid);
                                // The id is read from the first extras object. For example, extras
                                // [{"idpresuclic":57}] gives setUltimoIdInsertado(57).
                                Integer iidregistro = ctIdInsertado.getFieldByNameFromIndex(0, "idpresuclic").asInteger();
                                if (iidregistro != null) {
                                    ((actividadMto) getActivity()).setUltimoIdInsertado(iidregistro);
                                }
                            }
                            ((actividadMto) getActivity()).devuelveResultado(true);
                            break;
                        // Reply to the load command: the record is rebuilt from the data, the
                        // cache is refreshed, faccionMto is reapplied, and the view is drawn. The
                        // actionBar guard means later loads only update the title.
                        case 675:
                            //Si me ha venido un json, lo convierto al registro correcto

                            if (contextoApp.getHayArrayJSon()) {
                                ((actividadMto) getActivity()).setRegistroMto(new CPresuclic(contextoApp.getData()));
                                assignRegistro();
                                setAccionMto(faccionMto);
                                inicializaVista();

                                Integer lestado = ((CPresuclic)((actividadMto) getActivity()).getRegistroMto()).getPresuclic().getFieldByNameFromIndex(0, "idestadopresucli").asInteger();
                                // A state of 6 or 7 makes the record read-only, and resetMenu lets
                                // the menu pick up editable() returning false.
                                if (lestado==6 || lestado==7) {
                                    feditable = false;
                                    ((actividadMto) getActivity()).resetMenu();
                                }

                                if (codigoerror == constantes.c_CODIGOERROR_21) {
                                    String msgerror =  getResources().getString(R.string.pendienteinsert);
                                    //marcar el registro como pendiente de insertar...
                                    boolean vacio = ((CPresuclic)((actividadMto) getActivity()).getRegistroMto()).getPresuclic().getFieldByNameFromIndex(0, "idpresuclic").asString().equals("-1");
                                    // A record still carrying -1 gets the id this fragment was
                                    // opened with.
                                    if (vacio) {
                                        ((CPresuclic)((actividadMto) getActivity()).getRegistroMto()).getPresuclic().getFieldByNameFromIndex(0, "idpresuclic").setValue(String.valueOf(fidregistro));
                                    }
                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso), msgerror, Toast.LENGTH_LONG);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, msgerror);
                                }

                                if (codigoerror ==constantes.c_CODIGOERROR_22) {
                                    String msgerror =  getResources().getString(R.string.pendienteupdate);
                                    //marcar el registro como pendiente de modificar...
                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso), msgerror, Toast.LENGTH_LONG);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, msgerror);
                                }

                                // A pending delete disables both editing and deleting before the
                                // notice is shown.
                                if (codigoerror ==constantes.c_CODIGOERROR_23) {
                                    feditable = false;
                                    fborrable = false;
                                    ((actividadMto) getActivity()).resetMenu();
                                    String msgerror =  getResources().getString(R.string.pendientedelete);
                                    //marcar el registro como pendiente de borrar...
                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso), msgerror, Toast.LENGTH_LONG);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, msgerror);
                                }
                                // Runs after every successful load so that an attached detail list
                                // shows the new record's lines.
                                checkifrecargartabdetalleventas();

                            } else {
                                //No han venido datos del presupuesto
                                getActivity().setTitle(getResources().getString(R.string.presupuestocliente) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto) getActivity()).muestraFragmentoError();
                                ((actividadMto) getActivity()).showAlertDialog( getResources().getString(R.string.jsonnohaydatos) + " frgMtoPresupuestos: error:0004");
                            }
                            break;
                        // Client data from command 520 is attached to the record, and the General
                        // tab is told to redraw its client fields.
                        case 520:
                            if (contextoApp.getHayArrayJSon()) {
                                CCliente cCliente = new CCliente(contextoApp.getData());
                                getRegistroMto().setCliente(cCliente);
                                ((frgMtoPresupuestosGeneral) frgMtoPresupuestosGeneral).actualizaCliente();
                            }
                            break;
                        default:
                            break;
                    }
                }
                else {
                    //se ha devuelto un error por algun fallo en la conexion
                    ((actividadMto) getActivity()).muestraFragmentoError();
                    // Shows the server's error text and the last HTTP error on separate lines.
                    String error = contextoApp.getTextoError() + System.getProperty("line.separator") +  httpHandler.getFultimoError();
                    Utilidades.muestraMensajeToast(getActivity(), error, 2);
                    ((actividadMto) getActivity()).devuelveResultado(false);
                }
            } catch (Exception e) {
                //No sé donde guardar el registro recibido por json
                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoPresupuestos: error:0002");
                ((actividadMto) getActivity()).devuelveResultado(false);
            }
        }
        else {
            //No han venido datos
            ((actividadMto) getActivity()).muestraFragmentoError();
            ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoPresupuestos: error:0001");
            ((actividadMto) getActivity()).devuelveResultado(false);
        }

    }


    /**
     * The detail fragment is found only while its tab is selected, because MtoTabListener removes
     * it on unselect.
     */
    private void checkifrecargartabdetalleventas() {
        //Comprobar si el frgMtoDetalleventas está creado
        frgListaDetalleventas frgMtoDetalle = (frgListaDetalleventas) getFragmentManager().findFragmentByTag(c_TAG_TAB_DETALLEVENTAS);
        if (frgMtoDetalle!= null){
            //Si ya está creado, se recarga
           frgMtoDetalle.actualizaListaDeProductosEnDetalle();
        }
    }


    /**
     * Sets the title on every call, with the budget's titulo outside insert mode. The tabs and
     * children are built only on the first call.
     */
    private void inicializaVista(){

        if (modo_insert()) {
            getActivity().setTitle(getResources().getString(R.string.nuevopresupuestocliente));
        }
        else {
            getActivity().setTitle(getResources().getString(R.string.presupuestocliente) + ": " + getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "titulo").asString());
        }


        // actionBar is non-null only after the first run, so repeated 675 replies do not add
        // duplicate tabs.
        if (actionBar!= null){
            //Si ya está creado no hay que hacer nada más
            return;
        }
        Log.v(LOG_TAG, "inicializaVista");


        actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Uses a colour resource as the background of the stacked tab bar.
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null);
        actionBar.setStackedBackgroundDrawable(d); /// set stacked tab background

        tabGeneral = actionBar.newTab().setText(fTabs[0].toString());
        tabGeneral.setTag(c_TAG_TAB_GENERAL);

        tabDatosdoc = actionBar.newTab().setText(fTabs[1].toString());
        tabDatosdoc.setTag(c_TAG_TAB_DATOSDOC);

        tabObservaciones = actionBar.newTab().setText(fTabs[2].toString());
        tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);

        tabDetalleventas = actionBar.newTab().setText(fTabs[3].toString());
        tabDetalleventas.setTag(c_TAG_TAB_DETALLEVENTAS);

        frgMtoPresupuestosGeneral = new frgMtoPresupuestosGeneral();
        frgMtoPresupuestosDatosdoc = new frgMtoPresupuestosDatosdoc();
        frgMtoPresupuestosObservaciones = new frgMtoPresupuestosObservaciones();
        frgMtoDetalleventas = new frgListaDetalleventas();

        tabGeneral.setTabListener(new MtoTabListener(frgMtoPresupuestosGeneral));
        tabDatosdoc.setTabListener(new MtoTabListener(frgMtoPresupuestosDatosdoc));
        tabObservaciones.setTabListener(new MtoTabListener(frgMtoPresupuestosObservaciones));
        tabDetalleventas.setTabListener(new MtoTabListener(frgMtoDetalleventas));

        // The detail tab exists only for saved records. Added first, it becomes the selected tab,
        // so view mode opens on it and insert mode opens on General.
        if (!modo_insert()) {
            actionBar.addTab(tabDetalleventas);
        }
        actionBar.addTab(tabGeneral);
        actionBar.addTab(tabDatosdoc);
        actionBar.addTab(tabObservaciones);
    }
    @Override
    protected void ejecutaComandoInicio() {
        // Loads only when the activity holds no record; recargarDatos clears that record first to
        // force the load. The reply comes back to resultadoComando case 675.
        if (getRegistroMto()==null) {
            Log.v(LOG_TAG, "ejecutaComandoInicio");
            ((iActividadCMD) getActivity()).prepararElComando();
            ((iActividadCMD) getActivity()).showProgressDialog(true);
            ((iActividadCMD) getActivity()).addElParametro("idpresuclic", String.valueOf(fidregistro));
            ((iActividadCMD) getActivity()).ejecutaElComando("675", this);
        }
    }



    /**
     * Prepares the command and shows progress for any code, but only "520" adds idclientes and
     * sends a request.
     */
    protected void ejecutaComandoDatosAux(String pscomando, Integer pidclientes, String ptitulocliente ) {
        Log.v(LOG_TAG, "ejecutaComandoDatosAux");
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        if (pscomando.equals("520")) {
            ((iActividadCMD) getActivity()).addElParametro("idclientes", String.valueOf(pidclientes));
            ((iActividadCMD) getActivity()).ejecutaElComando(pscomando, this);
        }
        //De momento solo cargo clientes
    }


    @Override
    public Boolean filtrable(){
        return false;
    }


    @Override
    public Boolean lupafiltrable(){
        return false;
    }


    /**
     * Backed by feditable, which is turned off by states 6/7 and by a pending delete.
     */
    @Override
    public Boolean editable(){
        return feditable;
    }


    @Override
    public Boolean borrable(){
        return fborrable;
    }


    /**
     * ejecutaComando sends 673 only when the record's action is delete, so the caller must set
     * that action through setAccionMto first.
     */
    @Override
    public Boolean borrar(){
        ejecutaComando();
        return true;
    }


    /**
     * Clearing the activity's record makes ejecutaComandoInicio pass its null check and send 675
     * again.
     */
    @Override
    public void recargarDatos(){
        //forzar refresco datos
        ((actividadMto) getActivity()).setRegistroMto(null);
        setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
    }

    /**
     * Only the "cliente" object type triggers a request, which sends command 520 with the given
     * id.
     */
    @Override
    public void cargarDatosAux(String ptipodeobjeto, Integer pidobjeto,String ptituloobjeto, Integer pidobjeto2,Integer pidobjeto3,Integer pidobjeto4,Integer pidobjeto5) {
        //Entra aquí cuando se pide la carga de datos auxiliares
        setEjecutarComandoInicioEnOnStart(false);
        if (ptipodeobjeto.equals("cliente")) {
            ejecutaComandoDatosAux("520", pidobjeto, ptituloobjeto);
        }
    }


    @Override
    public void cancelaEdicion() {

    }


    @Override
    public void procesoCancelado() {

    }

    /**
     * Order matters: origin ids are set, the message is cleared, each child writes its controls
     * into the record, validadatos appends any errors, and only an empty message lets the command
     * go out. Returns false and shows the messages when validation fails.
     */
    @Override
    public Boolean guardar(){

        if (modo_insert()){
            //Si vengo de crear un nuevo presupuesto desde un registro, al final guardo los identificadores del registro origen
            if (fidentidadesorigen > 0 && fidobjetoorigen > 0){
                fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "identidades").setValue(String.valueOf(fidentidadesorigen));
                fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idobjeto").setValue(String.valueOf(fidobjetoorigen));
            }
        }

        fRegistroMto.setmsgvalidadatos("");
        ((frgMtoPresupuestosGeneral) frgMtoPresupuestosGeneral).saveData();
        ((frgMtoPresupuestosDatosdoc) frgMtoPresupuestosDatosdoc).saveData();
        ((frgMtoPresupuestosObservaciones) frgMtoPresupuestosObservaciones).saveData();
        validadatos();
        if (fRegistroMto.getmsgvalidadatos().isEmpty()){
            // Every successful save marks the record pendienteverificar = "1" before it is sent.
            fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"pendienteverificar").setValue("1");
            ejecutaComando();
            return true;
        }
        else {
            Utilidades.muestraVentanaMensaje(getActivity(), "Error validación", fRegistroMto.getmsgvalidadatos(), 2);
            return false;
        }
    }


    /**
     * Builds one line per problem. For example, invalid document data and an idclientes of "-1"
     * give two lines, so guardar stops and shows both.
     */
    private void validadatos() {
        if (!((frgMtoPresupuestosDatosdoc) frgMtoPresupuestosDatosdoc).validaDatos()) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.presupuesto) + " : " + getString(R.string.revisedatosnovalidos) + " \n");
        }
        // Both "-1" and an empty string count as no client selected.
        String sidclientes = getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idclientes").asString();
        if (sidclientes.equals("-1") || sidclientes.equals("")){
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.cliente) +  " : " + getString(R.string.datoobligatorio) + " \n");
        }
    }


    /**
     * Sends the record's id and its full JSON. The record's action picks the code: insert sends
     * 671, update 672, delete 673, and any other action sends nothing.
     */
    private void ejecutaComando() {

        ((actividadMto) getActivity()).prepararComando();
        ((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);
        try {
            ((actividadMto) getActivity()).addParametroContextoHttp("idpresuclic", fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"idpresuclic").asString());
            ((actividadMto) getActivity()).addParametroContextoHttp("json",  fRegistroMto.getJSONString());
        } catch (Exception e) {
            // A failure while building the parameters is printed and shown as a toast.
            e.printStackTrace();
            Utilidades.muestraMensajeToast( (actividadMto) getActivity(), e.getMessage());
        }

        // The dialog is switched off and a short toast tells the user which operation is running;
        // the reply arrives in resultadoComando.
        if (modo_insert()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("671");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), Toast.LENGTH_SHORT);
        }
        else if (modo_update()){
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("672");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), Toast.LENGTH_SHORT);
        }
        else if (modo_delete()){
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("673");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), Toast.LENGTH_SHORT);
        }


    }


    /**
     * Removes the detail tab, then enables or disables controls only in the children currently
     * attached, found by their tab tags.
     */
    @Override
    public void enEdicion(Boolean pbeneditar){
        actionBar.removeTab(tabDetalleventas);
        //Habilitar o deshabilitar los controles de edicion...
        frgMtoPresupuestosGeneral frgMtoPresupuestos = (frgMtoPresupuestosGeneral)getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
        if (frgMtoPresupuestos != null){
            frgMtoPresupuestos.habilitaControlesEdicion(pbeneditar);
        }

        frgMtoPresupuestosDatosdoc frgMtoDatosdoc = (frgMtoPresupuestosDatosdoc)getFragmentManager().findFragmentByTag(c_TAG_TAB_DATOSDOC);
        if (frgMtoDatosdoc != null){
            frgMtoDatosdoc.habilitaControlesEdicion(pbeneditar);
        }

        frgMtoPresupuestosObservaciones frgMtoObservaciones = (frgMtoPresupuestosObservaciones)getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);
        if (frgMtoObservaciones != null){
            frgMtoObservaciones.habilitaControlesEdicion(pbeneditar);
        }

        frgListaDetalleventas frgMtoDetalle = (frgListaDetalleventas) getFragmentManager().findFragmentByTag(c_TAG_TAB_DETALLEVENTAS);
    }




    /**
     * Actividad de la pestaña
     * Actualizar tabs /pestañas
     *
     */
    private class MtoTabListener implements ActionBar.TabListener {

        /**
         * The child shown when this listener's tab is selected.
         */
        Fragment fragment;
        public MtoTabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab pTab, FragmentTransaction pTransaction) {

            // Replaces whatever child is in the shared container and tags it with the tab tag,
            // which findFragmentByTag later relies on.
            pTransaction.replace(R.id.frame_mto_container, fragment , pTab.getTag().toString());

        }

        @Override
        public void onTabUnselected(ActionBar.Tab pTab, FragmentTransaction pTransaction) {
            // Detaches the child on unselect, so only the selected tab's fragment is attached at
            // any time.
            pTransaction.remove(fragment);

        }

        @Override
        public void onTabReselected(ActionBar.Tab pTab, FragmentTransaction pTransaction) {
            // nothing needed

        }
    }

    @Override
    public void actualizaProgreso(Integer ppercentaje) {

    }

    @Override
    public void filtro(String cad) {

    }


    /**
     * This and the lifecycle overrides after it only call the base class and log their own name
     * under LOG_TAG.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(LOG_TAG, "onAttach");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(LOG_TAG, "onActivityCreated");
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v(LOG_TAG, "onViewStateRestored");
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.v(LOG_TAG, "onStart");
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.v(LOG_TAG, "onPause");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.v(LOG_TAG, "onStop");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(LOG_TAG, "onDestroyView");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "onDestroy");
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(LOG_TAG, "onDetach");
    }



}
