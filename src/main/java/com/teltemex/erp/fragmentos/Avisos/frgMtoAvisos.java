/*
 * Runs the maintenance screen for one aviso record held by the hosting actividadMto, showing it in
 * action-bar tabs (a general form and a users list), validating edits and sending insert, update
 * or delete commands to the server. The record lives in the activity, and fRegistroMto is a cached
 * reference that assignRegistro refreshes after each replacement. Outside insert mode,
 * ejecutaComandoInicio requests command 645, and resultadoComando builds a CAviso from the reply,
 * builds the tabs and handles the pending codes 21, 22 and 23. guardar validates and marks the
 * record, then ejecutaComando sends 641, 642 or 643 by action, whose replies end with
 * devuelveResultado(true).
 */
package com.teltemex.erp.fragmentos.Avisos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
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
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.Avisos.CAviso;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

import java.util.Date;

public class frgMtoAvisos extends frgBaseIFragmentoCMD implements iFragmentoMto  {

    /**
     * Starts true and is set false only when the server reports a pending delete (code 23);
     * editable() returns it.
     */
    private boolean feditable = true;
    /**
     * Stays false on every path in this class, so borrable() reports false.
     */
    private boolean fborrable = false;
    /**
     * Action read from the arguments in onCreate, defaulting to view; it is reapplied to each
     * record loaded by command 645.
     */
    private int faccionMto;
    /**
     * -1 for a new record; otherwise the id sent as idavisos with command 645 and written into the
     * loaded record under code 21.
     */
    private int fidregistro;
    /**
     * Set only in insert mode, where a zero argument becomes -1 before being passed to the CAviso
     * constructor.
     */
    private int fidentidades = 0;
    private int fidobjeto = 0;
    private String ftituloobjeto = "";
    /**
     * Tab captions from a string array; entries 0 and 1 are read, so the array needs at least two.
     */
    private String[] fTabs;
    private ActionBar actionBar;
    /**
     * Created only in inicializaVista; guardar casts and uses it, so the view must be initialised
     * before saving.
     */
    private Fragment frgMtoAvisosGeneral;
    private  Fragment frgMtoAvisosUsuarios;
    private ActionBar.Tab tabGeneral,tabUsuarios;

    private final String LOG_TAG = "test";
    /**
     * Used both as ActionBar tab tags and, through MtoTabListener, as fragment tags, which is how
     * findFragmentByTag finds the tab fragments.
     */
    private final String c_TAG_TAB_GENERAL = "GENERAL";
    private final String c_TAG_TAB_USUARIOS= "USUARIOS";

 
    /**
     * Cached copy of the activity's record; it goes stale when the activity gets a new one, so
     * every setRegistroMto below is followed by assignRegistro.
     */
    protected CAviso fRegistroMto;
    protected void assignRegistro() {
        fRegistroMto= (CAviso) getRegistroMto();

    }
    /**
     * Reads the activity's record on each call; it is null after recargarDatos clears it, which
     * ejecutaComandoInicio tests.
     */
    private CAviso getRegistroMto(){
        return (CAviso) ((actividadMto)this.getActivity()).getRegistroMto();
    }

    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }

    /**
     * The action is stored in the record, not in faccionMto, so the modo_ checks follow whichever
     * record is current.
     */
    @Override
    public void setAccionMto(int facccionMto) {
            fRegistroMto.setAccionMto(facccionMto);
    }

    /**
     * Each modo_ check compares the record's action with one constant; for an action matching none
     * of the four, all return false.
     */
    private boolean modo_view (){
        boolean rc = false;
        if (fRegistroMto.getAccionMto() ==  constantes.c_ACCION_MTO_VIEW.intValue())
            rc = true;
        return rc;
    }

    private boolean modo_insert (){
        boolean rc = false;
        if (fRegistroMto.getAccionMto() ==  constantes.c_ACCION_MTO_INSERT.intValue())
            rc = true;
        return rc;
    }

    private boolean modo_update (){
        boolean rc = false;
        if (fRegistroMto.getAccionMto() ==  constantes.c_ACCION_MTO_UPDATE.intValue())
            rc = true;
        return rc;
    }

    private boolean modo_delete (){
        boolean rc = false;
        if (fRegistroMto.getAccionMto() ==  constantes.c_ACCION_MTO_DELETE.intValue())
            rc = true;
        return rc;
    }

    /**
     * idObjeto goes under "idobjeto", which onCreate reads as the record id outside insert mode
     * and as the linked object id in insert mode; ididentidades goes under "idobjeto2".
     */
    public static frgMtoAvisos newInstance(int ididentidades,int idObjeto,String titulo,int AccionMto) {
        frgMtoAvisos f = new frgMtoAvisos();
        Bundle args = new Bundle();
        args.putInt("accionmto", AccionMto);
        args.putInt("idobjeto2", ididentidades);
        args.putInt("idobjeto", idObjeto);
        args.putString("titulo",titulo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Picks up whatever record the activity already holds; insert mode replaces it below.
        assignRegistro();
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            faccionMto = getArguments().getInt("accionmto",constantes.c_ACCION_MTO_VIEW);
            // Example: idobjeto2 = 0 and idobjeto = 57 give fidentidades = -1 and fidobjeto = 57,
            // and a new CAviso is built locally instead of loaded.
            if (faccionMto == constantes.c_ACCION_MTO_INSERT){
                setEjecutarComandoInicioEnOnStart(false);
                fidregistro = -1;
                fidentidades = getArguments().getInt("idobjeto2");
                if (fidentidades == 0){
                    fidentidades = -1;
                }
                fidobjeto = getArguments().getInt("idobjeto");
                if (fidobjeto == 0){
                    fidobjeto = -1;
                }
                ftituloobjeto = getArguments().getString("titulo");
                ((actividadMto) this.getActivity()).setRegistroMto(new CAviso(AgoraERP.getAppContext(),fidentidades,fidobjeto,ftituloobjeto));
                assignRegistro();
                // Must follow assignRegistro, since it writes into fRegistroMto; run earlier it
                // would mark the previous record.
                setAccionMto(constantes.c_ACCION_MTO_INSERT);
            }else {
                fidregistro = getArguments().getInt("idobjeto");
            }
            // Loaded only when arguments exist; inicializaVista indexes this array.
            fTabs = getResources().getStringArray(R.array.listaopcionesmtoaviso);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout supplies frame_mto_container, where the tab fragments are placed.
        View fragmentView = inflater.inflate(R.layout.fragmentmto_main, container, false);

        ((actividadMto) this.getActivity()).muestraTvPendienteVerificar(false,"");

        // Only insert mode builds the tabs here; other modes build them when the 645 reply reaches
        // resultadoComando.
        if (faccionMto == constantes.c_ACCION_MTO_INSERT){
            inicializaVista();
            fragmentView.clearFocus();
            Utilidades.escondeteclado(getActivity());
        }
        return fragmentView;
    }

    @Override
    public void resultadoComando(JSONObject resultado) {
        // rc is never set true, so every failure path reports false to devuelveResultado.
        Boolean hayerrores = false,rc = false;
        int codigoerror,codigocomando;

        if (contextoApp.getHayJSON()){
            try {

                hayerrores = ((actividadMto) this.getActivity()).hayErrores();
                codigoerror = Integer.parseInt(contextoApp.getError());
                // Codes 21, 22 and 23 proceed even when the activity reports errors, as pending
                // states; any other error with hayErrores goes to the else branch. A non-numeric
                // error or command code throws and lands in the catch.
                if (!hayerrores || codigoerror == constantes.c_CODIGOERROR_21 || codigoerror == constantes.c_CODIGOERROR_22 || codigoerror == constantes.c_CODIGOERROR_23 ) {
                    codigocomando = Integer.parseInt(contextoApp.getComandoEntrada());
                    switch (codigocomando){
                        case 645:
                            // Reply to the load: the record is rebuilt from the data, and the
                            // action chosen at creation is set on the fresh record before the view
                            // is initialised.
                            if (contextoApp.getHayArrayJSon() ) {
                                ((actividadMto) this.getActivity()).setRegistroMto(new CAviso(contextoApp.getData()));
                                assignRegistro();

                                setAccionMto(faccionMto);

                                inicializaVista();

                                if (codigoerror == constantes.c_CODIGOERROR_21) {
                                    //Si el registro pendiente no tiene id, se le asigna el solicitado
                                    if (((CAviso) ((actividadMto) this.getActivity()).getRegistroMto()).getAviso().getFieldByNameFromIndex(0, "idavisos").asString().equals("-1"))
                                        ((CAviso) ((actividadMto) this.getActivity()).getRegistroMto()).getAviso().getFieldByNameFromIndex(0, "idavisos").setValue(String.valueOf(fidregistro));

                                    String msg = getResources().getString(R.string.pendienteinsert);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), msg , 1);
                                    ((actividadMto) this.getActivity()).muestraTvPendienteVerificar(true, msg);

                                }
                                if (codigoerror == constantes.c_CODIGOERROR_22) {
                                    String msg = getResources().getString(R.string.pendienteupdate);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), msg , 1);
                                    ((actividadMto) this.getActivity()).muestraTvPendienteVerificar(true, msg);
                                }
                                // A pending delete locks editing and deleting, and resetMenu lets
                                // the menu pick up the new editable() and borrable() values.
                                if (codigoerror == constantes.c_CODIGOERROR_23) {
                                    feditable = false;
                                    fborrable = false;
                                    ((actividadMto) this.getActivity()).resetMenu();
                                    String msg = getResources().getString(R.string.pendientedelete);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), msg , 1);
                                    ((actividadMto) this.getActivity()).muestraTvPendienteVerificar(true, msg);
                                }

                                // Runs after any loaded reply so an existing users tab is rebuilt
                                // for the new record.
                                checkifrecargartabusuarios();

                            }else {
                                // No data array: the title shows no data, the error fragment is
                                // shown and alert code 0004 is raised.
                                getActivity().setTitle(getResources().getString(R.string.aviso) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto) this.getActivity()).muestraFragmentoError();
                                ((actividadMto) this.getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoAvisos: " + "error:0004");
                            }
                            break;
                        // Commands 651 and 653 only ask the activity to reload and confirm with a
                        // toast.
                        case 651:
                            ((actividadMto) this.getActivity()).recargarDatos();
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), Toast.LENGTH_SHORT);
                            break;
                        case 653:
                            ((actividadMto) this.getActivity()).recargarDatos();
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), Toast.LENGTH_SHORT);
                            break;

                        // Replies to the insert, update and delete commands sent by
                        // ejecutaComando; success is reported with devuelveResultado(true).
                        case 641:
                        case 642:
                        case 643:
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), Toast.LENGTH_SHORT);
                            ((actividadMto) this.getActivity()).devuelveResultado(true);
                            break;
                    }
                } else {

                    ((actividadMto) this.getActivity()).muestraFragmentoError();

                    // The message joins the server error text and the last HTTP error, separated
                    // by the platform line separator.
                    String errorDescripcion= contextoApp.getTextoError();

                    errorDescripcion = errorDescripcion + System.getProperty("line.separator");
                    errorDescripcion = errorDescripcion+httpHandler.getFultimoError();
                    Utilidades.muestraMensajeToast(getActivity(), errorDescripcion, 2);
                    ((actividadMto) this.getActivity()).devuelveResultado(rc);
                }

            } catch (Exception e) {
                ((actividadMto) this.getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoAvisos: " + "error:0002");
                ((actividadMto) this.getActivity()).devuelveResultado(rc);
            }
        } else {
            ((actividadMto) this.getActivity()).muestraFragmentoError();
            ((actividadMto) this.getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoAvisos: " + "error:0001");
            ((actividadMto) this.getActivity()).devuelveResultado(rc);
        }
    }

    private void checkifrecargartabusuarios (){
        //Si la pestaña de usuarios ya existe, se vuelve a cargar
        frgListaAvisosUsuarios f = (frgListaAvisosUsuarios) getFragmentManager().findFragmentByTag(c_TAG_TAB_USUARIOS);
        // The same users fragment is removed and put back so that it loads again for the new
        // record. The change is placed on the back stack. The transaction must keep its order:
        // with reordering (the default from target SDK 26 on) the remove and add cancel out.
        if (f != null){
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ft.setReorderingAllowed(false);
            f.onDestroy();
            ft.remove(f);
            ft.replace(R.id.frame_mto_container, f);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Sets the title on every call; the tab setup after the guard runs once per fragment instance.
     */
    private void inicializaVista()
    {
        if (modo_insert()){
            this.getActivity().setTitle(getResources().getString(R.string.nuevoaviso));
        }else {
            // Outside insert mode the title is the observaciones field of row 0 of the record.
            this.getActivity().setTitle(getResources().getString(R.string.aviso) + ": " + getRegistroMto().getAviso().getFieldByNameFromIndex(0, "observaciones").asString());
        }
        if (actionBar != null) //La hoja ya estaba inicializada
            return;

        Log.v(LOG_TAG, "inicializaVista");

        // Needs an activity with an action bar, switched here to tab navigation.
        actionBar = this.getActivity().getActionBar();

        // Tab navigation mode
        actionBar.setNavigationMode(
                ActionBar.NAVIGATION_MODE_TABS);


        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null));

        tabGeneral = actionBar.newTab().setText(fTabs[0]);
        tabGeneral.setTag(c_TAG_TAB_GENERAL);
        tabUsuarios = actionBar.newTab().setText(fTabs[1]);
        tabUsuarios.setTag(c_TAG_TAB_USUARIOS);

        // Both tab fragments are created once and reused by their listeners on each tab switch.
        frgMtoAvisosGeneral = new frgMtoAvisosGeneral();
        frgMtoAvisosUsuarios= new frgListaAvisosUsuarios();

        // Tab Listeners
        tabGeneral.setTabListener(new MtoTabListener(frgMtoAvisosGeneral));
        tabUsuarios.setTabListener(new MtoTabListener(frgMtoAvisosUsuarios));

        actionBar.addTab(tabGeneral);
        // A new record gets only the general tab; enEdicion also removes the users tab when it is
        // shown.
        if (!modo_insert()){
            actionBar.addTab(tabUsuarios);
        }
    }

    /**
     * Sends 645 only when the activity holds no record, with idavisos and idusuarios; passing this
     * makes the reply arrive in resultadoComando.
     */
    @Override
    protected void ejecutaComandoInicio() {
        if (getRegistroMto() == null) {
            Log.v(LOG_TAG, "ejecutaComandoInicio");

            ((iActividadCMD) this.getActivity()).prepararElComando();
            ((iActividadCMD) this.getActivity()).showProgressDialog(true);
            ((iActividadCMD) this.getActivity()).addElParametro("idavisos", String.valueOf(fidregistro));
            String IdUsuariosParaServidor = contextoApp.getIdusuarios().toString();
            ((iActividadCMD) this.getActivity()).addElParametro("idusuarios", IdUsuariosParaServidor);
            ((iActividadCMD) this.getActivity()).ejecutaElComando("645", this);
        }
    }

    /**
     * Neither filter applies to this screen, so both report false.
     */
    @Override
    public Boolean filtrable() {return false;}

    @Override
    public  Boolean lupafiltrable(){return false;}

    @Override
    public Boolean editable() {
        return feditable;
    }

    @Override
    public Boolean borrable() {
        return fborrable;
    }

    /**
     * Sends the command for the current action and returns true without waiting; a delete is sent
     * only if the action was set to delete first.
     */
    @Override
    public Boolean borrar() {
        ejecutaComando();
        return true;
    }

    @Override
    public void filtro(String coadenafiltro){

    }

    /**
     * Clearing the activity's record first is what lets ejecutaComandoInicio's null check pass and
     * reload.
     */
    @Override
    public void recargarDatos() {
        ((actividadMto) this.getActivity()).setRegistroMto(null);
        setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
    }

    @Override
    public void actualizaProgreso(Integer progreso){
    }

    @Override
    public void procesoCancelado(){
    }

    @Override
    public void cancelaEdicion(){
    }

    @Override
    public Boolean guardar() {
        // Valida los datos y envía el registro al servidor
        Boolean res = false;

        // validadatos appends to this message, so it is cleared first to drop errors from an
        // earlier attempt.
        fRegistroMto.setmsgvalidadatos("");
        frgMtoAvisosGeneral fragmento = ((frgMtoAvisosGeneral) frgMtoAvisosGeneral);
        // Runs before validadatos, which reads the record's fields.
        fragmento.saveData();

        validadatos();

        // An empty message means every check passed.
        if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
            //Se marca el registro como pendiente de verificar
            fRegistroMto.getAviso().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");

            ejecutaComando();
            res = true;

        }else{
            Utilidades.muestraVentanaMensaje(getActivity(), "Error validación", fRegistroMto.getmsgvalidadatos() , 2);
            res = false;
        }
        return res;
    }

    /**
     * Each failed check appends one line (label, " : ", reason, newline) to the record's message;
     * guardar shows it all at once.
     */
    private void validadatos(){
        // Comprobamos que no esté la descripción en blanco
        if (fRegistroMto.getAviso().getFieldByNameFromIndex(0, "observaciones").asString().isEmpty())
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.descripcion) + " : " + getString(R.string.datoobligatorio) + " \n");

        // Comprobamos tipo de aviso
        String tipoaviso = getRegistroMto().getAviso().getFieldByNameFromIndex(0, "idtipoavisos").asString();
        // A type of "-1" or an empty value counts as missing.
        if (tipoaviso.equals("-1") || tipoaviso.equals("")) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.tipo) + " : " + getString(R.string.datoobligatorio) + " \n");
        }

        // comprobar que fecha no sea anterior a hoy
        String fecha = fRegistroMto.getAviso().getFieldByNameFromIndex(0, "fecha").asString();
        // Dates are checked against today only when the field is marked updated, so an unedited
        // stored past date passes.
        if (fRegistroMto.getAviso().getFieldByNameFromIndex(0, "fecha").isUpdated()){
            if (Utilidades.isBeforeToday(Utilidades.stringToDate(fecha))) {
                fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.fecha) + " : " + getString(R.string.fechanoanteriorahoy) + " \n");
            }
        }

        //Comprobar que la fecha de preaviso no sea anterior a hoy
        String fechaavisar = fRegistroMto.getAviso().getFieldByNameFromIndex(0, "fechapreaviso").asString();
        if (fRegistroMto.getAviso().getFieldByNameFromIndex(0, "fechapreaviso").isUpdated()){
            if (Utilidades.isBeforeToday(Utilidades.stringToDate(fechaavisar))) {
                fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.fechapreaviso) + " : " + getString(R.string.fechanoanteriorahoy) + " \n");
            }
        }

        //Comprobar que la fecha de preaviso no sea posterior a la del aviso
        if (fecha != null && !fecha.isEmpty() && fechaavisar != null && !fechaavisar.isEmpty() ){
            Date d1 = Utilidades.stringToDate(fechaavisar);
            Date d2 = Utilidades.stringToDate(fecha);
            if (d1.after(d2)){
                fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.fechapreaviso) + " : " + getString(R.string.fechanoanterioraaviso) + " \n");
            }
        }

        //Se asigna ididsavisos según identidades; por defecto 1

        String identidad = getRegistroMto().getAviso().getFieldByNameFromIndex(0, "identidades").asString();
        // Example: identidades "13" sets ididsavisos to "4"; any value outside 1, 12, 13, 14 and
        // 15 gets "1".
        if(identidad.equals("1")){
            getRegistroMto().getAviso().getFieldByNameFromIndex(0, "ididsavisos").setValue("2");
        }else if (identidad.equals("12")){
            getRegistroMto().getAviso().getFieldByNameFromIndex(0, "ididsavisos").setValue("3");
        }else if (identidad.equals("13")){
            getRegistroMto().getAviso().getFieldByNameFromIndex(0, "ididsavisos").setValue("4");
        }else if (identidad.equals("14")) {
            getRegistroMto().getAviso().getFieldByNameFromIndex(0, "ididsavisos").setValue("5");
        }else if (identidad.equals("15")) {
            getRegistroMto().getAviso().getFieldByNameFromIndex(0, "ididsavisos").setValue("6");
        }else {
            getRegistroMto().getAviso().getFieldByNameFromIndex(0, "ididsavisos").setValue("1");
        }
    }

    /**
     * Sends the record's idavisos and its JSON, then picks 641, 642 or 643 from the current
     * action.
     */
    private void ejecutaComando() {
        ((actividadMto) this.getActivity()).prepararComando();
        ((actividadMto) this.getActivity()).ctxhttp.setShowProgresssdialog(true);

        // A failure while adding parameters is shown as a toast, and the command selection below
        // still runs.
        try {
            ((actividadMto) this.getActivity()).addParametroContextoHttp("idavisos", fRegistroMto.getAviso().getFieldByNameFromIndex(0, "idavisos").asString());
            ((actividadMto) this.getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            Utilidades.muestraMensajeToast((actividadMto) this.getActivity(), e.getMessage());
        }
        // In view mode no branch matches, so the prepared command is never executed.
        if (modo_insert()) {
            ((iActividadCMD) this.getActivity()).showProgressDialog(false);
            ((actividadMto) this.getActivity()).executeCommand("641");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), Toast.LENGTH_SHORT);
        } else if (modo_update()) {
            ((iActividadCMD) this.getActivity()).showProgressDialog(false);
            ((actividadMto) this.getActivity()).executeCommand("642");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), Toast.LENGTH_SHORT);
        } else if (modo_delete()) {
            ((iActividadCMD) this.getActivity()).showProgressDialog(false);
            ((actividadMto) this.getActivity()).executeCommand("643");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void enEdicion(Boolean fenEdicion) {
        // The users tab, when shown, is removed on every call, whether edition starts or ends.
        if (tabUsuarios != null && tabUsuarios.getPosition() != ActionBar.Tab.INVALID_POSITION) {
            actionBar.removeTab(tabUsuarios);
        }

        // The general fragment is found by tag only while its tab has placed it; its controls
        // follow the edit state.
        frgMtoAvisosGeneral f = (frgMtoAvisosGeneral) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
        if (f != null){
            ((frgMtoAvisosGeneral) f).habilitaControlesEdicion(fenEdicion);
        }

        frgListaAvisosUsuarios u = (frgListaAvisosUsuarios) getFragmentManager().findFragmentByTag(c_TAG_TAB_USUARIOS);
    }



    @Override
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {
    }

    /**
     * These lifecycle overrides only call super and log under LOG_TAG.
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
     * Holds one fragment per tab and swaps it into frame_mto_container on selection.
     */
    private class MtoTabListener implements ActionBar.TabListener {
        Fragment fragment;

        public MtoTabListener(Fragment f) {
            fragment = f;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Uses the tab's tag as the fragment tag, so GENERAL and USUARIOS can be found later
            // by tag.
            ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Unselecting removes the fragment; reselecting does nothing.
            ft.remove(fragment);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }

    }
}
