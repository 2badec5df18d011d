/*
 * Runs the maintenance screen for one intermediary record. It shows three action-bar tabs
 * (general, observations, clients) that share one container, and it talks to the server through
 * the hosting actividadMto. The record lives in the activity and is mirrored into fRegistroMto by
 * assignRegistro, which must be called again each time the activity's record is replaced. Loading
 * sends command 560 with the id; resultadoComando then rebuilds the record, builds the tabs and
 * shows pending-verification notices. guardar and borrar gather and check the tab data and send
 * 561, 562 or 563 according to the current action, and the reply reports success or failure back
 * to the activity.
 */
package com.teltemex.erp.fragmentos.Intermediarios;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.Intermediarios.CIntermediarios;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

/**
 * Implements iFragmentoMto, so the host activity's menu can ask editable and borrable and can call
 * guardar, borrar, recargarDatos and enEdicion on this screen.
 */
public class frgMtoIntermediarios extends frgBaseIFragmentoCMD implements iFragmentoMto{

    Preferencias _p;

    private ActionBar actionBar;

    /**
     * Created once in inicializaVista. tabClientes exists even when it is never added to the bar,
     * and enEdicion relies on that.
     */
    private ActionBar.Tab tabGeneral;
    private ActionBar.Tab tabObservaciones;
    private ActionBar.Tab tabClientes;

    /**
     * Tab captions read in onCreate. inicializaVista reads indexes 0 to 2, so the string array
     * needs at least three entries.
     */
    private String[] fTabs;

    /**
     * Reported through editable() and borrable(). A load answered with code 23 turns both off.
     */
    private boolean feditable=true;
    private boolean fborrable=false;

    /**
     * Mirror of the activity's record. It is null until assignRegistro finds one, and every mode
     * check reads the action stored in it.
     */
    protected CIntermediarios fRegistroMto;
    /**
     * Set to -1 for an insert, otherwise taken from the "idobjeto" argument. It is sent with
     * command 560 and written back into the record when a code-21 reply carries "-1" as the id.
     */
    private int fidregistro;
    /**
     * Action taken from the arguments, with VIEW as the default. It is copied onto each record
     * rebuilt from a 560 reply, because that record is built only from the server data.
     */
    private int faccionMto;


    private final String LOG_TAG="test";

    /**
     * These tags are also the fragment tags used by onTabSelected, so findFragmentByTag can locate
     * the fragment shown for each tab.
     */
    private final String c_TAG_TAB_GENERAL="GENERAL";
    private final String c_TAG_TAB_OBSERVACIONES="OBSERVACIONES";
    private final String c_TAG_TAB_CLIENTES="CLIENTES";


    /**
     * One instance per tab, reused on every tab switch. guardar casts the general and observations
     * instances directly, so inicializaVista must have created them first.
     */
    private Fragment frgMtoIntermediariosGeneral;
    private Fragment frgMtoIntermediariosObservaciones;
    private Fragment frgMtoIntermediariosClientes;

    protected void assignRegistro(){
        fRegistroMto=getRegistroMto();
    }

    /**
     * Requires the host to be an actividadMto; any other activity fails on this cast.
     */
    private CIntermediarios getRegistroMto(){
        return (CIntermediarios)((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }

    @Override
    public void setAccionMto(int _accionMto){
        fRegistroMto.setAccionMto(_accionMto);
    }

    /**
     * The four mode checks compare the record's action with one constant each, so at most one of
     * them is true at a time.
     */
    private boolean modo_view()
    {
        if (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_VIEW.intValue()){
            return true;
        }else{
            return  false;
        }
    }

    private boolean modo_insert()
    {
        if (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT.intValue()){
            return true;
        }else{
            return  false;
        }
    }

    private boolean modo_update()
    {
        if (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_UPDATE.intValue()){
            return true;
        }else{
            return  false;
        }
    }

    private boolean modo_delete()
    {
        if (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_DELETE.intValue()){
            return true;
        }else{
            return  false;
        }
    }


    /**
     * Packs the id and the action into the arguments that onCreate reads; for example,
     * newInstance(5, UPDATE) leads to a 560 load for id 5.
     */
    public static frgMtoIntermediarios newInstance (int idregistro, int accionmto)
    {
        frgMtoIntermediarios frg = new frgMtoIntermediarios();
        Bundle args = new Bundle();
        args.putInt("accionmto", accionmto );
        args.putInt("idobjeto", idregistro);
        frg.setArguments(args);
        return frg;
    }

     @Override
     public void onCreate(Bundle savedInstanceState) {

         // Picks up a record the activity already holds, for example after recreation; otherwise
         // fRegistroMto stays null here.
         assignRegistro();

         super.onCreate(savedInstanceState);
         if (getArguments()!=null){
             faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);
             // An insert needs no server load: the start command is switched off, a blank record
             // is placed in the activity and mirrored here, and its action is set to INSERT.
             if(faccionMto==constantes.c_ACCION_MTO_INSERT){
                 setEjecutarComandoInicioEnOnStart(false);
                 fidregistro=-1;
                 ((actividadMto)getActivity()).setRegistroMto(new CIntermediarios(getActivity()));
                 assignRegistro();
                 setAccionMto(constantes.c_ACCION_MTO_INSERT);
             }else {
                 fidregistro = getArguments().getInt("idobjeto");
             }
             // Loaded only when arguments are present; inicializaVista depends on it.
             fTabs =getResources().getStringArray(R.array.listaopcionesmtointermediario);
         }
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragmentmto_main, container, false);
        ((actividadMto)getActivity()).muestraTvPendienteVerificar(false,"");
        _p = new Preferencias(AgoraERP.getAppContext(),false);

        // Only inserts build the tabs here. Every other mode waits for the 560 reply, which builds
        // them in resultadoComando.
        if (faccionMto==constantes.c_ACCION_MTO_INSERT){
            inicializaVista();
            view.clearFocus();
            Utilidades.escondeteclado(getActivity());
        }

        return view;

    }


    /**
     * Handles every server reply for this screen. A missing JSON body or a non-warning error shows
     * the error fragment and reports failure. Otherwise the reply is dispatched by the command
     * that produced it.
     */
    @Override
    public void resultadoComando(JSONObject result) {

        Boolean h_result;

        if (!(contextoApp.getHayJSON())){
            ((actividadMto)getActivity()).muestraFragmentoError();
            ((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoIntermediarios: error:0001");
            ((actividadMto)getActivity()).devuelveResultado(false);
            return;
        }else{
            try{
                h_result  = ((actividadMto)getActivity()).hayErrores();
                // A non-numeric error code throws here and ends in the catch, which reports error
                // 0002.
                int h_codigo=Integer.parseInt(contextoApp.getError());

                // Codes 21, 22 and 23 are handled as successful loads that also carry a
                // pending-verification notice, not as errors.
                if (h_result && h_codigo !=constantes.c_CODIGOERROR_21 && h_codigo !=constantes.c_CODIGOERROR_22 && h_codigo !=constantes.c_CODIGOERROR_23) {
                    ((actividadMto)getActivity()).muestraFragmentoError();
                    String h_error = contextoApp.getTextoError();
                    String h_info = System.getProperty("line.separator") + httpHandler.getFultimoError();
                    String h_msg = h_error + h_info;
                    Utilidades.muestraMensajeToast(getActivity(),h_msg, 2);
                    ((actividadMto)getActivity()).devuelveResultado(false);
                }else {

                    switch (Integer.parseInt(contextoApp.getComandoEntrada())) {
                        case 560:
                            // Rebuilds the record from the reply, restores the action and builds
                            // or retitles the view before any notice is shown.
                            if (contextoApp.getHayArrayJSon()) {
                                ((actividadMto) getActivity()).setRegistroMto(new CIntermediarios(contextoApp.getData()));
                                assignRegistro();
                                setAccionMto(faccionMto);
                                inicializaVista();
                                //avisos de registro pendiente de verificar (insert, update o delete)
                                if (h_codigo == constantes.c_CODIGOERROR_21) {
                                    // When a code-21 reply carries "-1" as the id, the requested
                                    // id is written in, so a later update or delete sends the real
                                    // id.
                                    if (fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "idintermediarios").asString().equals("-1")) {
                                        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "idintermediarios").setValue(String.valueOf(fidregistro));
                                    }
                                    String sms = getResources().getString(R.string.pendienteinsert);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), sms, Toast.LENGTH_LONG);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, sms);
                                }
                                if (h_codigo == constantes.c_CODIGOERROR_22) {
                                    String sms = getResources().getString(R.string.pendienteupdate);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), sms, Toast.LENGTH_LONG);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, sms);
                                }
                                if (h_codigo == constantes.c_CODIGOERROR_23) {
                                    // A pending delete locks both editing and deleting, and
                                    // resetMenu lets the activity's menu ask editable and borrable
                                    // again.
                                    feditable=false;
                                    fborrable=false;
                                    ((actividadMto) getActivity()).resetMenu();
                                    String sms = getResources().getString(R.string.pendientedelete);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), sms, Toast.LENGTH_LONG);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, sms);
                                }
                                // After a reload, an already shown clients list is rebuilt so it
                                // matches the new record.
                                checkifrecargartabclientes();
                            } else {
                                getActivity().setTitle(getResources().getString(R.string.intermediario) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto) getActivity()).muestraFragmentoError();
                                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoIntermediarios: error:0004");
                            }
                            break;
                        // Replies to the save and delete commands sent by ejecutaComando; each one
                        // reports success to the activity.
                        case 561:
                        case 562:
                        case 563:
                            Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.tareaOK),Toast.LENGTH_SHORT);
                            ((actividadMto)getActivity()).devuelveResultado(true);
                            break;
                        default:
                            break;
                    }
                }

            }catch(Exception e){
                ((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoIntermediarios: error:0002");
                ((actividadMto)getActivity()).devuelveResultado(false);
            }
        }
    }


    /**
     * Does nothing unless the clients tab's fragment is currently attached under its tag.
     */
    private void checkifrecargartabclientes() {

        Fragment frg = (frgListaIntermediariosClientes) getFragmentManager().findFragmentByTag(c_TAG_TAB_CLIENTES);
        if (frg!=null){
            FragmentManager fm = getActivity().getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // From target SDK 26 a transaction may reorder, and a remove and re-add of the same
            // fragment then cancel out: the tab would keep its old rows.
            if (android.os.Build.VERSION.SDK_INT >= 26) ft.setReorderingAllowed(false);
            frg.onDestroy();
            ft.remove(frg);
            // The same instance is taken out and put back into the container, and the change is
            // recorded on the back stack.
            ft.replace(R.id.frame_mto_container, frg);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Sets the title on every call, but sets up the tabs only on the first call. recargarDatos
     * leads back here through the 560 reply, and the actionBar check keeps tabs from being added
     * twice.
     */
    private void inicializaVista(){

        if (modo_insert()){
            getActivity().setTitle(getResources().getString(R.string.nuevointermediario));
        }else {
            // Reads the title straight from the activity's record, so the record must already be
            // loaded.
            getActivity().setTitle(getResources().getString(R.string.intermediario) + ": " +getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "titulo").asString());
        }

        if (actionBar == null) {

            Log.v(LOG_TAG, "inicializaVista");

            actionBar = getActivity().getActionBar();
            // Adding the first tab also selects it, which makes its listener put the general
            // fragment into the container.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayHomeAsUpEnabled(true);

            Drawable mColorDrawable = ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias,null);
            actionBar.setStackedBackgroundDrawable(mColorDrawable);

            tabGeneral = actionBar.newTab().setText(fTabs[0]);
            tabGeneral.setTag(c_TAG_TAB_GENERAL);
            tabObservaciones = actionBar.newTab().setText(fTabs[1]);
            tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);
            tabClientes = actionBar.newTab().setText(fTabs[2]);
            tabClientes.setTag(c_TAG_TAB_CLIENTES);

            frgMtoIntermediariosGeneral = new frgMtoIntermediariosGeneral();
            frgMtoIntermediariosObservaciones = new frgMtoIntermediariosObservaciones();
            frgMtoIntermediariosClientes = new frgListaIntermediariosClientes();


            tabGeneral.setTabListener(new MtoTabListener(frgMtoIntermediariosGeneral));
            tabObservaciones.setTabListener(new MtoTabListener(frgMtoIntermediariosObservaciones));
            tabClientes.setTabListener(new MtoTabListener(frgMtoIntermediariosClientes));

            actionBar.addTab(tabGeneral);
            actionBar.addTab(tabObservaciones);

            // The clients tab is shown only for existing records and only when
            // mainPlagiser.tieneAccesoA(6) allows it.
            if (!(modo_insert())){
                if (mainPlagiser.tieneAccesoA(6)) {
                    actionBar.addTab(tabClientes);
                }
            }
        }
    }

    /**
     * Sends 560 only when the activity holds no record, so a record kept across recreation is
     * reused. recargarDatos clears the record first to force a load.
     */
    @Override
    protected void ejecutaComandoInicio()
    {
        if (getRegistroMto()==null) {

            Log.v(LOG_TAG, "ejecutaComandoInicio");

            ((iActividadCMD) getActivity()).prepararElComando();
            ((iActividadCMD) getActivity()).showProgressDialog(true);
            ((iActividadCMD) getActivity()).addElParametro("idintermediarios", String.valueOf(fidregistro));
            ((iActividadCMD) getActivity()).ejecutaElComando("560", this);
        }
    }

    /**
     * Links each tab to its own fragment instance and swaps that fragment in or out of
     * frame_mto_container inside the transaction the action bar supplies.
     */
    private class MtoTabListener implements ActionBar.TabListener {

        Fragment fragment;


        public MtoTabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

            // Adds the fragment with the tab's tag, which is how enEdicion and
            // checkifrecargartabclientes find it later.
            ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The same instance is added again on the next selection, so it keeps its fields but
            // rebuilds its view.
            ft.remove(fragment);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }

    /**
     * No filtering is offered on this screen: filtro does nothing and both filter queries answer
     * false.
     */
    @Override
    public void filtro(String filtro) {

    }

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
        return feditable;
    }

    @Override
    public Boolean borrable() {
        return fborrable;

    }

    @Override
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5){} ;

    /**
     * The command sent depends on the current action, so the caller must have set delete mode.
     * true is returned whatever ejecutaComando sends, and the outcome arrives later in
     * resultadoComando.
     */
    @Override
    public Boolean borrar()
    {
        ejecutaComando();
        return true;
    }


    /**
     * Dropping the activity's record makes the check in ejecutaComandoInicio pass, so 560 is sent
     * now instead of waiting for onStart.
     */
    @Override
    public void recargarDatos() {

        ((actividadMto)getActivity()).setRegistroMto(null);
        setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
        return;
    }

    /**
     * Clears the validation message, pulls the controls of both edit tabs into the record and
     * validates it. Only with no message is the record marked pendienteverificar = "1" and sent.
     */
    @Override
    public Boolean guardar() {

        //pedir el contenido de los controles de la vista
        fRegistroMto.setmsgvalidadatos("");
        ((frgMtoIntermediariosGeneral)frgMtoIntermediariosGeneral).saveData();
        ((frgMtoIntermediariosObservaciones)frgMtoIntermediariosObservaciones).saveData();

        //validar datos
        validadatos();
        if (fRegistroMto.getmsgvalidadatos().isEmpty()){
            fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");
            ejecutaComando();
            return true;
        }else {
            // Shows every message that validadatos collected in one window, and returns false so
            // the caller stays in edit mode.
            Utilidades.muestraVentanaMensaje(getActivity(), "Error validación", fRegistroMto.getmsgvalidadatos(), 2);
            return false;
        }

    }


    /**
     * Adds one line to the record's message for each failed rule. With an empty titulo the message
     * gets the name label, " : ", the "required" text and a newline, which makes guardar refuse to
     * send.
     */
    private  void validadatos(){
        if (fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "titulo").asString().isEmpty()){
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.nombre) + " : " + getString(R.string.datoobligatorio) + " " + "\n");
        }

        if (modo_insert()){
        }
    }


    /**
     * Fills the activity's HTTP context with the id and the whole record as JSON, then picks the
     * command from the current action.
     */
    private void ejecutaComando()
    {
        ((actividadMto)getActivity()).prepararComando();
        ((actividadMto)getActivity()).ctxhttp.setShowProgresssdialog(true);

        // A failure while building the parameters only shows a toast. The mode checks below still
        // run and can send the command.
        try {

            ((actividadMto)getActivity()).addParametroContextoHttp("idintermediarios", fRegistroMto.getIntermediario().getFieldByNameFromIndex(0,"idintermediarios").asString());
            ((actividadMto)getActivity()).addParametroContextoHttp("json",  fRegistroMto.getJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            Utilidades.muestraMensajeToast(((actividadMto)getActivity()), e.getMessage());
        }

        // INSERT sends 561, UPDATE sends 562 and DELETE sends 563; in VIEW mode nothing is sent.
        if (modo_insert()){
            ((iActividadCMD)getActivity()).showProgressDialog(false);
            ((actividadMto)getActivity()).executeCommand("561");
            Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.insertandoregistro),Toast.LENGTH_SHORT);
        }else if (modo_update()){
            ((iActividadCMD)getActivity()).showProgressDialog(false);
            ((actividadMto)getActivity()).executeCommand("562");
            Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.modificandoregistro),Toast.LENGTH_SHORT);
        }else if (modo_delete()){
            ((iActividadCMD)getActivity()).showProgressDialog(false);
            ((actividadMto)getActivity()).executeCommand("563");
            Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.borrandoregistro),Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    /**
     * Takes the clients tab off the bar on every call, whatever the flag, then switches edit mode
     * on the general and observations fragments that are currently attached.
     */
    @Override
    public void enEdicion(Boolean _estaEditando) {

        // INVALID_POSITION means the tab was never added, as for an insert or without access, so
        // nothing is removed.
        if (tabClientes.getPosition() != ActionBar.Tab.INVALID_POSITION) {
            actionBar.removeTab(tabClientes);
        }


        frgMtoIntermediariosGeneral frg = (frgMtoIntermediariosGeneral) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
        if (frg!=null){
            frg.habilitaControlesEdicion(_estaEditando);
        }

        frgMtoIntermediariosObservaciones frg2 = (frgMtoIntermediariosObservaciones) getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);
        if (frg2!=null){
            frg2.habilitaControlesEdicion(_estaEditando);
        }

        frgListaIntermediariosClientes frg3 = (frgListaIntermediariosClientes) getFragmentManager().findFragmentByTag(c_TAG_TAB_CLIENTES);


        return;
    }

    @Override
    public void cancelaEdicion() {
        return;
    }

    /**
     * The lifecycle overrides from here to the end only call super and then log their name under
     * LOG_TAG, which traces the order in which the screen and its tabs are created and destroyed.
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
