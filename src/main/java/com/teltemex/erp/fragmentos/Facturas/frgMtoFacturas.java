/*
 * Runs the maintenance screen for one invoice record hosted by an actividadMto activity. It builds
 * or loads a CFacturas record, shows four action-bar tabs whose fragments edit parts of it, and
 * sends an insert, update or delete command on save or delete. In insert mode onCreate builds a
 * new record locally and onCreateView draws the tabs at once. In other modes ejecutaComandoInicio
 * requests command 815, and resultadoComando draws the tabs when the reply arrives. The record
 * lives in the host activity, and assignRegistro must re-read it into fRegistroMto after every
 * replacement; resultadoComando handles the replies by the command number the app context reports.
 */
package com.teltemex.erp.fragmentos.Facturas;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.bdcom.tablas.Facturas.CFacturas;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.fragmentos.Presupuestos.frgListaDetalleventas;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

public class frgMtoFacturas extends frgBaseIFragmentoCMD implements iFragmentoMto {

    /**
     * Client id for a new record. A 0 argument becomes 1, and only ids above 1 cause the client's
     * data to be loaded.
     */
    private int fidclientes;
    private String ftitulocliente = "";
    private boolean fcargarcliente = true;
    /**
     * Local id for a new record; a 0 argument becomes -1.
     */
    private int fidlocales;
    private String ftitulolocal = "";
    /**
     * Origin ids read in insert mode; guardar copies them into the document only when both are
     * positive.
     */
    private int fidentidadesorigen = 0;
    private int fidobjetoorigen = 0;

    /**
     * Mode taken from the arguments in onCreate, defaulting to view. It is kept apart from the
     * record's own mode and is applied again to the record rebuilt from a command 815 reply.
     */
    private int faccionMto;
    /**
     * Cached reference to the activity's record, typed as the base document class. It must be
     * refreshed with assignRegistro after each setRegistroMto, or it keeps pointing at the
     * previous object.
     */
    protected CDocumentoVentas fRegistroMto;
    /**
     * Id of the invoice to fetch with command 815; -1 in insert mode. It is also written into
     * idfactclic when a pending-insert reply carries "-1" there.
     */
    private int fidregistro;
    /**
     * Returned by editable(). It is cleared in view mode, when the loaded invoice has state 2, and
     * on a pending-delete reply.
     */
    private boolean feditable = true;
    /**
     * Returned by borrable(); also set false on a pending-delete reply.
     */
    private boolean fborrable = false;

    /**
     * Stays null until inicializaVista first runs; the null check there limits tab setup to a
     * single pass.
     */
    private ActionBar actionBar;
    private ActionBar.Tab tabGeneral;
    private ActionBar.Tab tabDatosdoc;
    private ActionBar.Tab tabDetalleventas;
    private ActionBar.Tab tabObservaciones;

    /**
     * Tab labels from a string array, read in onCreate only when arguments exist. inicializaVista
     * reads indexes 0 to 3, so the array needs at least four entries.
     */
    private String[] fTabs;

    /**
     * Tab fragments, created once in inicializaVista. guardar and the 520 reply cast them
     * directly, so those paths need inicializaVista to have run first.
     */
    private Fragment frgMtoFacturasGeneral;
    private Fragment frgMtoFacturasDatosdoc;
    private Fragment frgMtoFacturasObservaciones;
    private Fragment frgMtoDetalleventas;

    private final String LOG_TAG = "test";

    /**
     * These strings act as both tab tags and fragment tags: MtoTabListener passes the tab tag to
     * replace, so findFragmentByTag with a constant finds that tab's fragment only while the tab
     * is shown.
     */
    private final String c_TAG_TAB_GENERAL = "GENERAL";
    private final String c_TAG_TAB_DATOSDOC = "DATOS DOC.";
    private final String c_TAG_TAB_OBSERVACIONES = "OBSERVACIONES";
    private final String c_TAG_TAB_DETALLEVENTAS = "DETALLEVENTAS";


    /**
     * Fragments need a public no-argument constructor; parameters arrive through newInstance.
     */
    public frgMtoFacturas() {
        super();
    }

    /**
     * Re-reads the record held by the activity; call it after every setRegistroMto on the
     * activity.
     */
    protected void assignRegistro() {
        fRegistroMto = getRegistroMto();
    }
    /**
     * Casts the host to actividadMto and its record to CFacturas, so any other host or record type
     * throws ClassCastException. It returns whatever the activity holds, including null before a
     * load, which ejecutaComandoInicio treats as the cue to fetch.
     */
    private CFacturas getRegistroMto() {
        return (CFacturas) ((actividadMto) getActivity()).getRegistroMto();
    }
    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }
    /**
     * Writes the mode into the record itself, which is what the modo_ checks below read.
     */
    @Override
    public void setAccionMto(int accionmto) {
        fRegistroMto.setAccionMto(accionmto);
    }
    /**
     * Each modo_ helper compares the record's mode with one integer constant, so fRegistroMto must
     * already be assigned.
     */
    private boolean modo_view() {
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue());
    }
    private boolean modo_insert() {
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
    }
    private boolean modo_update() {
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());
    }
    private boolean modo_delete() {
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue());
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment frgMtoFacturas.
     */
    public static frgMtoFacturas newInstance(int fidregistro, String ftitulo, int fidlocales, String ftitulolocal, int faccionmto, int fidentidadesorigen, int fidobjetoorigen) {
        // In insert mode, "idobjeto" and "titulo" carry the client id and title, and "idobjeto2"
        // and "titulo2" carry the local. In other modes "idobjeto" is the invoice id to load.
        frgMtoFacturas fragment = new frgMtoFacturas();
        Bundle args = new Bundle();
        args.putInt("accionmto", faccionmto);
        args.putInt("idobjeto", fidregistro);
        args.putString("titulo", ftitulo);
        args.putInt("idobjeto2", fidlocales);
        args.putString("titulo2", ftitulolocal);
        args.putInt("identidadesorigen", fidentidadesorigen);
        args.putInt("idobjetoorigen", fidobjetoorigen);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Picks up any record the activity already holds before the base class runs; insert mode
        // replaces it below.
        assignRegistro();
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW.intValue());
            if (faccionMto == constantes.c_ACCION_MTO_INSERT.intValue()) {
                // A new record is built locally, so the start-of-screen fetch is switched off.
                setEjecutarComandoInicioEnOnStart(false);
                fidentidadesorigen = getArguments().getInt("identidadesorigen", 0);
                fidobjetoorigen = getArguments().getInt("idobjetoorigen", 0);
                fidregistro = -1;
                ftitulocliente = getArguments().getString("titulo");
                fidclientes = getArguments().getInt("idobjeto");
                // Example: idobjeto = 0 gives fidclientes = 1, and the title becomes the stored
                // "tituloclientecontado" preference, or stays as passed if that preference is
                // absent.
                if (fidclientes == 0) {
                    fidclientes = 1;
                    Preferencias prefs = new Preferencias(AgoraERP.getAppContext(), false);
                    ftitulocliente = prefs.getValue("tituloclientecontado", ftitulocliente);
                }

                fidlocales = getArguments().getInt("idobjeto2");
                if (fidlocales == 0) {
                    fidlocales = -1;
                }
                ftitulolocal = getArguments().getString("titulo2");

                CFacturas registro;
                // The new record is handed to the activity and then re-assigned, so the field
                // writes below land on this object and not the old one.
                registro = new CFacturas(AgoraERP.getAppContext(), fidclientes, ftitulocliente, fidlocales, ftitulolocal);
                ((actividadMto) getActivity()).setRegistroMto((CFacturas) registro);
                assignRegistro();

                // Si llega un registro por Comunicador, se rellenan observaciones, concepto y el origen
                if (Comunicador.getObjeto() != null) {
                    try {
                        CTFieldList camposrellenar = (CTFieldList) Comunicador.getObjeto();
                        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "observaciones").setValue(getValorDesdeRegistro(camposrellenar, "observaciones"));
                        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "concepto").setValue(getValorDesdeRegistro(camposrellenar, "concepto"));

                        // Defaults here are -1. The origin is copied only when the
                        // identidadesorigen argument is positive, and idobjeto is copied along
                        // with it even when it is -1.
                        int idorigen1 = getArguments().getInt("identidadesorigen", -1);
                        int idorigen2 = getArguments().getInt("idobjetoorigen", -1);

                        if (idorigen1 > 0) {
                            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "identidades").setValue(String.valueOf(idorigen1));
                            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idobjeto").setValue(String.valueOf(idorigen2));
                        }
                        if (idorigen1 > 0) {
                            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "identidades").setValue(String.valueOf(idorigen1));
                            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idobjeto").setValue(String.valueOf(idorigen2));
                        }
                    } catch (Exception ex) {

                    }
                }


                // Client 1, including the default set above, is not fetched. Higher ids are routed
                // through the host activity's cargarDatosAux.
                if (fidclientes > 1) { //carga los datos del cliente
                    ((actividadMto) getActivity()).cargarDatosAux("cliente", fidclientes, ftitulocliente, 0, 0, 0, 0);
                }

                // Marks the new record as insert, so inicializaVista, guardar and ejecutaComando
                // take their insert paths.
                this.setAccionMto(constantes.c_ACCION_MTO_INSERT);
            } else {
                // Only view mode clears feditable; update and delete keep it true and load by the
                // id in "idobjeto".
                if (faccionMto == constantes.c_ACCION_MTO_VIEW.intValue()) {
                    feditable = false;
                }
                // COGER PARAMS DESDE ARGUMENTS
                fidregistro = getArguments().getInt("idobjeto");
            }

            // Loaded only when arguments exist; without them fTabs stays null and inicializaVista
            // would fail on fTabs[0].
            fTabs = getResources().getStringArray(R.array.listaopcionesmtopresuclic);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View miView = inflater.inflate(R.layout.fragmentmto_main, container, false);
        ((actividadMto) getActivity()).muestraTvPendienteVerificar(false, "");

        // Only insert mode draws the tabs here. Other modes wait for the command 815 reply, since
        // the title needs the loaded concept.
        if (faccionMto == constantes.c_ACCION_MTO_INSERT.intValue()) {
            this.inicializaVista();

            miView.clearFocus();
            Utilidades.escondeteclado(getActivity());

        }
        return miView;
    }

    @Override
    public void resultadoComando(JSONObject resultado) {
        Boolean hayerrores;
        Boolean devolver = false;
        int errorId;
        int comandoid;

        // Three paths end with devuelveResultado(false): no JSON, an error outside codes 21 to 23,
        // and any exception thrown below, including a non-numeric error or command code from
        // parseInt.
        if (contextoApp.getHayJSON()) {
            try {
                hayerrores = ((actividadMto) getActivity()).hayErrores();
                errorId = Integer.parseInt(contextoApp.getError());
                // Codes 21, 22 and 23 are handled like success, so the record still loads while
                // the matching pending notice is shown.
                if (!hayerrores || (errorId == constantes.c_CODIGOERROR_21.intValue()) || (errorId == constantes.c_CODIGOERROR_22.intValue()) || (errorId == constantes.c_CODIGOERROR_23.intValue())) {
                    comandoid = Integer.parseInt(contextoApp.getComandoEntrada());
                    switch (comandoid) {
                        case 815:
                            if (contextoApp.getHayArrayJSon()) {
                                ((actividadMto) getActivity()).setRegistroMto(new CFacturas(contextoApp.getData()));
                                assignRegistro();
                                setAccionMto(faccionMto);
                                this.inicializaVista();
                                // Con estado 2 el registro pasa a solo lectura
                                if (((CFacturas) ((actividadMto) getActivity()).getRegistroMto()).getFactclic().getFieldByNameFromIndex(0, "idestadofactcli").asInteger() == 2) {
                                    feditable = false;
                                    ((actividadMto) getActivity()).resetMenu();
                                }

                                if (errorId == constantes.c_CODIGOERROR_21.intValue()) { //pendiente de insert
                                    // Example: idfactclic "-1" with fidregistro 57 stores "57", so
                                    // a later save carries the requested id.
                                    if (((CFacturas) ((actividadMto) getActivity()).getRegistroMto()).getFactclic().getFieldByNameFromIndex(0, "idfactclic").asString().equals("-1")) {
                                        ((CFacturas) ((actividadMto) getActivity()).getRegistroMto()).getFactclic().getFieldByNameFromIndex(0, "idfactclic").setValue(String.valueOf(fidregistro));
                                    }
                                    String fMensajeNuevo = getResources().getString(R.string.pendienteinsert);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), fMensajeNuevo, 1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, fMensajeNuevo);
                                }

                                if (errorId == constantes.c_CODIGOERROR_22.intValue()) { //pendiente de update
                                    String fMensajeNuevo = getResources().getString(R.string.pendienteupdate);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), fMensajeNuevo, 1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, fMensajeNuevo);
                                }

                                if (errorId == constantes.c_CODIGOERROR_23.intValue()) { //pendiente de delete
                                    feditable = false;
                                    fborrable = false;
                                    ((actividadMto) getActivity()).resetMenu();
                                    String fMensajeNuevo = getResources().getString(R.string.pendientedelete);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), fMensajeNuevo, 1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, fMensajeNuevo);
                                }


                                // After a reload, the detail list is refreshed only if its tab
                                // fragment is currently attached.
                                checkifrecargartabdetalleventas();

                            } else {
                                // An empty data array switches the host to its error fragment with
                                // a title and an alert.
                                getActivity().setTitle(getResources().getString(R.string.title_activity_facturas_clientes) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto) getActivity()).muestraFragmentoError();
                                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoAlbaran: error:0004");
                            }
                            break;
                        // Command 520 stores the client on the record and asks the General tab
                        // fragment to redraw it. The cast expects that fragment to exist already.
                        case 520:
                            if (contextoApp.getHayArrayJSon()) {
                                CCliente objeto = new CCliente(contextoApp.getData());
                                getRegistroMto().setCliente(objeto);
                                ((frgMtoFacturasGeneral) frgMtoFacturasGeneral).actualizaCliente();
                            }
                            break;
                        case 812:
                        case 813:
                        case 814:

                            // Save replies may carry extras. The idfactclic of the first extras
                            // object becomes the host's last inserted id when it is not null, and
                            // devuelveResultado(true) runs with or without extras.
                            if (contextoApp.getHayArrayExtrasJSon()) {
                                JSONObject dataextras = contextoApp.getDataExtras().getJSONObject(0);
                                CTTableFieldList camposinsertados = new CTTableFieldList("extras", null, dataextras);
                                Integer idinsertado = camposinsertados.getFieldByNameFromIndex(0, "idfactclic").asInteger();
                                if (idinsertado != null) {
                                    ((actividadMto) getActivity()).setUltimoIdInsertado(idinsertado);
                                }
                            }
                            ((actividadMto) getActivity()).devuelveResultado(true);
                            break;
                    }

                } else {
                    ((actividadMto) getActivity()).muestraFragmentoError();
                    String error = contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError();
                    Utilidades.muestraMensajeToast(getActivity(), error, 2);
                    ((actividadMto) getActivity()).devuelveResultado(devolver);
                }
            } catch (Exception ex) {
                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoFacturas: error:0002");
                ((actividadMto) getActivity()).devuelveResultado(devolver);
            }
        } else {
            ((actividadMto) getActivity()).muestraFragmentoError();
            ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoFacturas: error:0001");
            ((actividadMto) getActivity()).devuelveResultado(devolver);
        }
    }

    /**
     * findFragmentByTag returns null when the detail tab is not selected, and the refresh is
     * skipped then.
     */
    private void checkifrecargartabdetalleventas() {
        // Refresca la lista de productos de la pestaña de detalle si está cargada
        frgListaDetalleventas objecttabdetallealbaran = (frgListaDetalleventas) getFragmentManager().findFragmentByTag(c_TAG_TAB_DETALLEVENTAS);
        if (objecttabdetallealbaran != null) {
            objecttabdetallealbaran.actualizaListaDeProductosEnDetalle();
        }
    }

    private void inicializaVista() {
        // Example: insert shows only the document title; other modes show "title: concept" using
        // concepto from the loaded record.
        if (modo_insert()) {
            getActivity().setTitle(getRegistroMto().
                    getTituloDocumento(getActivity()));
        } else {
            getActivity().setTitle(getRegistroMto().
                    getTituloDocumento(getActivity()) + ": " + getRegistroMto().getFactclic().getFieldByNameFromIndex(0, "concepto").asString());
        }

        // The title is updated on every call, but tabs and fragments are built only on the first
        // call.
        if (actionBar != null) {
            return;
        }
        Log.v(LOG_TAG, "inicializaVista");

        actionBar = getActivity().getActionBar();

        // Tab navigation mode plus the up arrow in the host's action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        /*
            Para definir el color de fondo de fondo estándar para los botones que se pueden apilar
            (típicamente para las pestañas).
        */
        actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null));

        // Labels fTabs[0] to [3] map to General, Datos doc., Observaciones and Detalle; each tab's
        // tag is later used as its fragment tag.
        tabGeneral = actionBar.newTab().setText(fTabs[0]);
        tabGeneral.setTag(c_TAG_TAB_GENERAL);
        tabDatosdoc = actionBar.newTab().setText(fTabs[1]);
        tabDatosdoc.setTag(c_TAG_TAB_DATOSDOC);
        tabObservaciones = actionBar.newTab().setText(fTabs[2]);
        tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);
        tabDetalleventas = actionBar.newTab().setText(fTabs[3]);
        tabDetalleventas.setTag(c_TAG_TAB_DETALLEVENTAS);


        // Each tab owns one fragment instance, reused each time the tab is selected again.
        frgMtoFacturasGeneral = new frgMtoFacturasGeneral();
        frgMtoFacturasDatosdoc = new frgMtoFacturasDatosdoc();
        frgMtoFacturasObservaciones = new frgMtoFacturasObservaciones();
        frgMtoDetalleventas = new frgListaDetalleventas();

        tabGeneral.setTabListener(new MtoTabListener(frgMtoFacturasGeneral));
        tabDatosdoc.setTabListener(new MtoTabListener(frgMtoFacturasDatosdoc));
        tabObservaciones.setTabListener(new MtoTabListener(frgMtoFacturasObservaciones));
        tabDetalleventas.setTabListener((new MtoTabListener(frgMtoDetalleventas)));

        //fuera de inserción, la pestaña de detalle se añade la primera
        if (!modo_insert()) {
            actionBar.addTab(tabDetalleventas);
        }
        actionBar.addTab(tabGeneral);
        actionBar.addTab(tabDatosdoc);
        actionBar.addTab(tabObservaciones);
    }

    @Override
    protected void ejecutaComandoInicio() {
        // Fetches only when the activity holds no record, and sends fidregistro as idfactclic with
        // command 815; recargarDatos clears the record first to force this.
        if (getRegistroMto() == null) {
            Log.v(LOG_TAG, "ejecutaComandoInicio");
            ((iActividadCMD) getActivity()).prepararElComando();
            ((iActividadCMD) getActivity()).showProgressDialog(true);
            ((iActividadCMD) getActivity()).addElParametro("idfactclic", String.valueOf(fidregistro));
            ((iActividadCMD) getActivity()).ejecutaElComando("815", this);
        }
    }

    /**
     * Handles command 520, sending the client id as idclientes; the reply comes back to
     * resultadoComando.
     */
    protected void ejecutaComandoDatosAux(String fcomando, Integer fidregistro, String ftitulo) {
        Log.v(LOG_TAG, "ejecutaComandoDatosAux");
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        if (fcomando.equals("520")) { //cliente
            ((iActividadCMD) getActivity()).addElParametro("idclientes", String.valueOf(fidregistro));
            ((iActividadCMD) getActivity()).ejecutaElComando(fcomando, this);
        }
    }


    // iFragmentosMto
    @Override
    public Boolean filtrable() {
        // The invoice screen offers neither the list filter nor the search filter.
        return false;
    }

    @Override
    public Boolean lupafiltrable() {
        return false;
    }

    @Override
    public Boolean editable() {
        return feditable;
    }

    @Override
    public Boolean borrable() {
        return fborrable;
    }

    @Override
    public Boolean borrar() {
        // Sends through ejecutaComando, which picks the command from the record's mode, and
        // returns true without waiting for the reply.
        ejecutaComando();
        return true;
    }

    @Override
    public void recargarDatos() {
        ((actividadMto) getActivity()).setRegistroMto(null);
        // Clearing the activity's record and then calling ejecutaComandoInicio forces a fresh
        // command 815 fetch; the onStart flag is turned off so it is not sent twice.
        setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
    }

    @Override
    public void cargarDatosAux(String ftipo, Integer fidregistro, String ftitulo, Integer fidregistroAux, Integer fidobjeto, Integer fidentidades, Integer fidobjetoPadre) {
        // Only the "cliente" type is handled; it turns into command 520 with the given id.
        setEjecutarComandoInicioEnOnStart(false);

        if (ftipo.equals("cliente")) {
            ejecutaComandoDatosAux("520", fidregistro, ftitulo);
        }
    }

    /**
     * Cancel and filter callbacks have no work to do on this screen.
     */
    @Override
    public void procesoCancelado() {
    }

    @Override
    public void cancelaEdicion() {
    }

    @Override
    public void filtro(String flista) {
    }

    @Override
    public Boolean guardar() {
        // En inserción se asocia el origen recibido en los argumentos
        if ((modo_insert() && (fidentidadesorigen > 0) && (fidobjetoorigen > 0))) {
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "identidades").setValue(String.valueOf(fidentidadesorigen));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idobjeto").setValue(String.valueOf(fidobjetoorigen));
        }


        // The message is cleared first because validadatos only appends to it; an empty message at
        // the end means valid.
        fRegistroMto.setmsgvalidadatos("");
        // Se guardan los datos de cada fragmento
        ((frgMtoFacturasGeneral) frgMtoFacturasGeneral).saveData();
        ((frgMtoFacturasDatosdoc) frgMtoFacturasDatosdoc).saveData();
        ((frgMtoFacturasObservaciones) frgMtoFacturasObservaciones).saveData();

        // Se validan los datos
        validadatos();
        // Example: invalid document data plus client "-1" gives two appended lines, so the error
        // window shows both and nothing is sent.
        if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
            this.ejecutaComando();
            return true;
        }
        Utilidades.muestraVentanaMensaje(getActivity(), "Error validación", fRegistroMto.getmsgvalidadatos(), 2);
        return false;
    }

    private void validadatos() {
        // Each failing check appends one "label : reason" line.
        if (!((frgMtoFacturasDatosdoc)frgMtoFacturasDatosdoc).validaDatos()) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() +
                    getString(R.string.factura) + " : " + getString(R.string.revisedatosnovalidos) + " \n");
        }

        String idclientes = getRegistroMto().getFactclic().getFieldByNameFromIndex(0, "idclientes").asString();
        // Both "-1" and an empty string count as no client.
        if (idclientes.equals("-1") || idclientes.equals("")) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() +
                    getString(R.string.cliente) + " : " + getString(R.string.datoobligatorio) + " \n");
        }
    }

    private void ejecutaComando() {

        ((actividadMto) getActivity()).prepararComando();
        ((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);
        try {
            ((actividadMto) getActivity()).addParametroContextoHttp("idfactclic", fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idfactclic").asString());
            ((actividadMto) getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilidades.muestraMensajeToast((actividadMto) getActivity(), ex.getMessage());
        }

        // Mode picks the command: insert 812, update 813, delete 814. View mode sends nothing, and
        // the reply returns through resultadoComando.
        if (modo_insert()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("812");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), Toast.LENGTH_SHORT);
        } else if (modo_update()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("813");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), Toast.LENGTH_SHORT);
        } else if (modo_delete()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("814");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void enEdicion(Boolean edicion) {
        // Removes the detail tab on every call, whether editing is being turned on or off. Tabs
        // that are not shown have no attached fragment, so the null checks skip them.
        actionBar.removeTab(tabDetalleventas);

        // Habilita o deshabilita la edición en los fragmentos de las pestañas cargadas
        Fragment general = (Fragment) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
        if (general != null) {
            ((frgMtoFacturasGeneral) general).habilitaControlesEdicion(edicion);
        }
        Fragment datosdoc = (Fragment) getFragmentManager().findFragmentByTag(c_TAG_TAB_DATOSDOC);
        if (datosdoc != null) {
            ((frgMtoFacturasDatosdoc) datosdoc).habilitaControlesEdicion(edicion);
        }
        Fragment observaciones = (Fragment) getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);
        if (observaciones != null) {
            ((frgMtoFacturasObservaciones) observaciones).habilitaControlesEdicion(edicion);
        }

        Fragment detalleventas = (Fragment) getFragmentManager().findFragmentByTag(c_TAG_TAB_DETALLEVENTAS);

    }

    /**
     * Selecting a tab swaps its fragment into the maintenance container under the tab's tag, and
     * unselecting removes it; reselecting does nothing.
     */
    private class MtoTabListener implements ActionBar.TabListener {
        Fragment fragment;

        public MtoTabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.remove(fragment);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }
    }

    /**
     * Each lifecycle override below calls the base class and then logs one verbose line under
     * LOG_TAG.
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

    /**
     * Progress updates are ignored by this screen.
     */
    @Override
    public void actualizaProgreso(Integer faccion) {
    }
}
