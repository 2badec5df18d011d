/*
 * A maintenance screen for one treatment record, hosted by an actividadMto activity that owns the
 * shared CTratamientos record this fragment caches in fRegistroMto. The creation arguments choose
 * the mode. For insert, a new record is built locally and the startup load is skipped; any other
 * mode gets its record from command 695, which ejecutaComandoInicio sends. Every server reply
 * lands in resultadoComando, which either rebuilds the record and the tabbed action bar after a
 * load, or closes the activity with a result after a write. guardar and borrar send the record
 * through ejecutaComando, which picks command 691, 692 or 693 from the record's current mode.
 */
package com.teltemex.erp.fragmentos.Tratamientos;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.Tratamientos.CTratamientos;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

public class frgMtoTratamientos extends frgBaseIFragmentoCMD implements iFragmentoMto{

    //region var. privadas
    //========================================================================================================
    protected CTratamientos fRegistroMto;              //OBJETO DE MANEJO DEL REGISTRO
    /**
     * Returned to the activity by editable() and borrable(). They start false, and in this class
     * they are only ever assigned false again, when a pending delete (code 23) comes back.
     */
    private boolean feditable=false;
    private boolean fborrable=false;
    /**
     * Holds -1 in insert mode and otherwise the id from the arguments. It is sent as
     * idtratamientos in the load request, and is copied into a loaded row whose id is still "-1".
     */
    private int fidregistro;                                 //registro actual
    /**
     * Mode read from the arguments, defaulting to view. It is written back onto the record after
     * every load, because each load installs a new CTratamientos object.
     */
    private int faccionMto;                                  //tipo de modo con el que se abre el mto
    /**
     * Client and local ids and titles are only read from the arguments in insert mode, where they
     * seed the new CTratamientos.
     */
    private int fidclientes;
    private String ftitulocliente="";
    private int fidlocales;
    private String ftitulolocal="";
    /**
     * Tab titles from a string array resource. inicializaVista reads indexes 0 to 3, so the array
     * needs at least four entries.
     */
    private String[] fTabs;

    /**
     * Also serves as the "tabs already built" flag: once it is non-null, inicializaVista only
     * refreshes the title.
     */
    private ActionBar actionBar;
    private Tab tabGeneral;
    private Fragment frgMtoTratamientosGeneral;
    private Tab tabTrabajos;
    private Fragment frgMtoTrabajos;
    private Tab tabTratamientosanteriores;
    private Fragment frgMtoTratamientosanteriores;
    private Tab tabIncidenciasTratamiento;
    private Fragment frgIncidenciasTratamiento;

    /**
     * Tag for the lifecycle and trace messages written with Log.v.
     */
    final private String LOG_TAG="test";
    /**
     * Each constant is both the tag of an action bar tab and, through MtoTabListener, the tag of
     * the fragment placed in the container, so enEdicion can find the general fragment with
     * findFragmentByTag.
     */
    final private String c_TAG_TAB_GENERAL="GENERAL";
    final private String c_TAG_TAB_TRABAJOS="TRABAJOS";
    final private String c_TAG_TAB_TRATAMIENTOSANTERIORES="TRATAMIENTOSANTERIORES";
    final private String c_TAG_TAB_INCIDENCIASTRATAMIENTO="INCIDENCIASTRATAMIENTO";
    //========================================================================================================
    //endregion

    //region método assignRegistro() y getRegistroMto()
    //========================================================================================================
    protected void assignRegistro(){
        // Must run whenever the activity's record is replaced; otherwise fRegistroMto and the
        // modo_ checks keep pointing at the old object.
        fRegistroMto=getRegistroMto();
    }

    private CTratamientos getRegistroMto(){
        // Reads the live record from the host, which must be an actividadMto or the cast throws.
        // Unlike fRegistroMto, this sees the null left by recargarDatos.
        return (CTratamientos)((actividadMto)getActivity()).getRegistroMto();
    }
    /**
     * The mode is stored on the record, not in this fragment, so it follows whichever record is
     * currently assigned.
     */
    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }

    /**
     * Writes to the cached record, so fRegistroMto must be non-null here.
     */
    public void setAccionMto(int accionmto){
        fRegistroMto.setAccionMto(accionmto);
    }
    private boolean modo_view(){
        // The four mode checks compare the cached record's mode with the constants; ejecutaComando
        // tests insert, update and delete in that order.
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
    //========================================================================================================
    //endregion

    //region método newInstance()
    //========================================================================================================
    public static frgMtoTratamientos newInstance(int id, String titulo, int id2, String titulo2, int accionmto) {
        // In insert mode id/titulo carry the client and id2/titulo2 the local; in any other mode
        // only id is read, as the treatment id.
        frgMtoTratamientos f = new frgMtoTratamientos();
        Bundle args = new Bundle();
        args.putInt("accionmto", accionmto);
        args.putInt("idobjeto",id);
        args.putString("titulo", titulo);
        args.putInt("idobjeto2",id2);
        args.putString("titulo2", titulo2);
        f.setArguments(args);
        return f;
    }
    //========================================================================================================
    //endregion

    //region métodos onCreate(), onCreateView()
    //========================================================================================================
    //region método onCreate()
    //--------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle icicle) {
        // Runs before super.onCreate, so fRegistroMto holds whatever record the activity already
        // has, which may be null before a load.
        assignRegistro();
        super.onCreate(icicle);

        //region obtiene los parámetros con el id del registro que se va a visualizar
        //----------------------------------------------------------------------------------------------------
        if (getArguments() != null) {
            //recoger parámetros
            faccionMto= getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);
            // In insert mode there is nothing to fetch, so the startup command is turned off and a
            // blank record is created here.
            if (faccionMto==constantes.c_ACCION_MTO_INSERT) {
                setEjecutarComandoInicioEnOnStart(false);
                fidregistro=-1;
                // Bundle.getInt returns 0 for a missing key, and 0 is turned into -1; for example
                // an absent idobjeto2 reaches the CTratamientos constructor as fidlocales = -1.
                fidclientes = getArguments().getInt("idobjeto");if (fidclientes==0) { fidclientes=-1;}
                ftitulocliente = getArguments().getString("titulo");
                fidlocales = getArguments().getInt("idobjeto2");if (fidlocales==0) { fidlocales=-1;}
                ftitulolocal = getArguments().getString("titulo2");
                CTratamientos registro = new CTratamientos(
                                        AgoraERP.getAppContext(),
                                        fidclientes,
                                        ftitulocliente,
                                        fidlocales,
                                        ftitulolocal);
                ((actividadMto)getActivity()).setRegistroMto(registro);
                // The new record is handed to the activity first, then read back so fRegistroMto
                // points at it, and only then can setAccionMto mark it as insert.
                assignRegistro();
                setAccionMto(constantes.c_ACCION_MTO_INSERT);
            }else{
                // View, update and delete modes only keep the id; the record itself arrives later
                // through command 695.
                fidregistro = getArguments().getInt("idobjeto");
            }
            //lista de tabs
            fTabs = getResources().getStringArray(R.array.listaopcionesmtotratamientos);
        }
        //----------------------------------------------------------------------------------------------------
        //endregion

    }//onCreate
    //--------------------------------------------------------------------------------------------------------
    //endregion

    //region método onCreateView()
    //--------------------------------------------------------------------------------------------------------
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In insert mode the record already exists, so the title and tabs are set up here; other
        // modes set them up in resultadoComando once the load returns.
        View view = inflater.inflate(R.layout.fragmentmto_main, container, false);
        ((actividadMto) getActivity()).muestraTvPendienteVerificar(false,"");
        if (faccionMto==constantes.c_ACCION_MTO_INSERT){
            inicializaVista();
            view.clearFocus();
            Utilidades.escondeteclado(getActivity() );
        }
        return view;
    }
    //--------------------------------------------------------------------------------------------------------
    //endregion
    //========================================================================================================
    //endregion

    //region método resultadoComando()
    //========================================================================================================
    @Override
    public void resultadoComando(JSONObject json) {

        // Stays 0 unless a JSON reply exists. A non-numeric error or command string makes
        // Integer.parseInt throw, which the catch reports as error 0002.
        int fcodigoerror=0;
        Boolean hayerrores;

        if (contextoApp.getHayJSON()) {
            //se comprueba el estado del JSON
            try {
                //realizado el consumo, se cerrará la actividad,
                //se devolverá un resultado correcto o no
                hayerrores = ((actividadMto) getActivity()).hayErrores();
                // Codes 21, 22 and 23 are accepted even when the activity reports errors; the 695
                // branch turns them into pending-operation warnings.
                fcodigoerror = Integer.parseInt(contextoApp.getError());
                //si no hay error o es uno de aviso, se procesa el comando; si no, el GET ha devuelto un mensaje de error
                if (!hayerrores || fcodigoerror == constantes.c_CODIGOERROR_21 || fcodigoerror == constantes.c_CODIGOERROR_22 || fcodigoerror == constantes.c_CODIGOERROR_23) {
                    //hay información el JSON termina correctamente
                    int fcomando = Integer.parseInt(contextoApp.getComandoEntrada());
                    // The echoed command code selects the branch: 691 to 693 are the writes sent
                    // by ejecutaComando, and 695 is the load sent by ejecutaComandoInicio. Any
                    // other code does nothing.
                    switch (fcomando) {
                        //insert, update, delete
                        case 691: case 692: case 693:
                            // A successful insert, update or delete shows a toast and ends the
                            // screen through devuelveResultado(true).
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), 0);
                            ((actividadMto) getActivity()).devuelveResultado(true);
                            break;
                        //obtiene los datos
                        case 695:
                            // A reply without a data array counts as "no data": the title and
                            // error fragment say so and an alert is shown.
                            if (contextoApp.getHayArrayJSon()){
                                ((actividadMto)getActivity()).setRegistroMto(new CTratamientos(contextoApp.getData()));
                                // The loaded record replaces the activity's record and is
                                // re-cached, and the mode from the arguments is put back on it, so
                                // the modo_ checks keep working.
                                assignRegistro();
                                setAccionMto(faccionMto);
                                // Sets the title from the loaded row and builds the tabs on the
                                // first load. For code 21, a loaded idtratamientos of "-1" is then
                                // overwritten with fidregistro.
                                inicializaVista();

                                //region avisa de la acción realizada
                                if (fcodigoerror==constantes.c_CODIGOERROR_21){
                                    //comprueba si reasigna el idtratamientos si es un alta
                                    if (((CTratamientos)((actividadMto)getActivity()).getRegistroMto()).getTratamientos().getFieldByNameFromIndex(0, "idtratamientos").asString().equals("-1")){
                                        ((CTratamientos)((actividadMto)getActivity()).getRegistroMto()).getTratamientos().getFieldByNameFromIndex(0, "idtratamientos").setValue(String.valueOf(fidregistro));
                                    }
                                    //avisa de que la operación tardará
                                    String msgAviso = getResources().getString(R.string.pendienteinsert);
                                    // Code 21 means an insert is still pending: the same text goes
                                    // to a dialog and to the activity's pending-verification
                                    // banner.
                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),msgAviso,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msgAviso);
                                }
                                // Code 22 follows the same pattern with the pending-update text.
                                if (fcodigoerror==constantes.c_CODIGOERROR_22){
                                    //avisa de que la operación tardará
                                    String msgAviso = getResources().getString(R.string.pendienteupdate);
                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),msgAviso,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msgAviso);
                                }
                                // Code 23 means a delete is pending. It also clears both flags and
                                // calls resetMenu, so the menu is rebuilt while editable() and
                                // borrable() return false.
                                if (fcodigoerror==constantes.c_CODIGOERROR_23){
                                    //bloquea el formulario para evitar cambios
                                    feditable=false;
                                    fborrable=false;
                                    ((actividadMto)getActivity()).resetMenu();
                                    //avisa de que la operación tardará
                                    String msgAviso = getResources().getString(R.string.pendientedelete);
                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),msgAviso,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msgAviso);
                                }
                                //determina si debe recargar el tab con los tratamientos anteriores
                                checkifrecargartabtratamientosanteriores();
                                //endregion
                            }else{
                                //no hay datos
                                getActivity().setTitle(getResources().getString(R.string.tratamientos) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto)getActivity()).muestraFragmentoError();
                                //se avisa del error del get
                                ((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoTratamientos: error:0004");
                            }
                            break;
                    }//switch
                }else {
                    //avisa del error devuelto
                    ((actividadMto)getActivity()).muestraFragmentoError();
                    // The server's error text and httpHandler's last error are joined on separate
                    // lines in one toast, and the screen then returns a negative result.
                    String errordevuelto = contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError();
                    Utilidades.muestraMensajeToast(getActivity(), errordevuelto, 2);
                    ((actividadMto) getActivity()).devuelveResultado(false);
                }
            } catch (Exception ex) {
                //no se puede realizar el consumo
                //se avisa del error del get
                ((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoTratamientos: error:0002");
                ((actividadMto)getActivity()).devuelveResultado(false);
            }
        } else {
            //se avisa del error del get
            ((actividadMto)getActivity()).muestraFragmentoError();
            ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoTratamientos: error:0001");
            ((actividadMto)getActivity()).devuelveResultado(false);
        }

    }
    //========================================================================================================
    //endregion

    //region método inicializaVista()
    //========================================================================================================
    private void inicializaVista() {
        //region inicializa el título de la vista
        //-----------------------------------------------------------------------
        if (modo_insert()){
            // Insert mode has no title field yet, so a fixed string is used.
            getActivity().setTitle(getResources().getString(R.string.nuevotratamiento));
        }else {
            // Other modes show the "titulo" field of row 0 of the activity's current record.
            getActivity().setTitle(getResources().getString(R.string.tratamiento)+": "+getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "titulo").asString());
        }
        //-----------------------------------------------------------------------
        //endregion

        if (actionBar!=null) return;

        // Everything below runs once per fragment instance: the guard above returns as soon as
        // actionBar is set, so later reloads only update the title.
        Log.v(LOG_TAG,"inicializaVista");
        //Instancia el actionbar usado para las tabs
        actionBar = getActivity().getActionBar();
        // Tab navigation mode is what makes the tabs added below appear in the activity's action
        // bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias,null));

        //region inicializa los tab
        //-----------------------------------------------------------------------
        //inicializa los tabs
        tabGeneral=actionBar.newTab().setText(fTabs[0]);
        // The tag set on each tab is passed by its MtoTabListener as the fragment tag, linking tab
        // and fragment by the same string.
        tabGeneral.setTag(c_TAG_TAB_GENERAL);
        tabTrabajos=actionBar.newTab().setText(fTabs[1]);
        tabTrabajos.setTag(c_TAG_TAB_TRABAJOS);
        tabTratamientosanteriores=actionBar.newTab().setText(fTabs[2]);
        tabTratamientosanteriores.setTag(c_TAG_TAB_TRATAMIENTOSANTERIORES);
        tabIncidenciasTratamiento=actionBar.newTab().setText(fTabs[3]);
        tabIncidenciasTratamiento.setTag(c_TAG_TAB_INCIDENCIASTRATAMIENTO);

        // instancia de los fragmentos que se muestran en las tabs del mto
        frgMtoTratamientosGeneral = new frgMtoTratamientosGeneral();
        // Each child fragment is created once and reused: its listener replaces the container with
        // that same instance on select and removes it on unselect.
        frgMtoTratamientosanteriores = new frgListaTratamientosanteriores();
        frgMtoTrabajos = new frgListaTratamientosTrabajos();
        frgIncidenciasTratamiento = new frgListaIncidenciasTratamientos();

        // asigna a cada tab el listener que muestra su fragmento
        tabGeneral.setTabListener(new MtoTabListener(frgMtoTratamientosGeneral));
        tabTrabajos.setTabListener(new MtoTabListener(frgMtoTrabajos));
        tabTratamientosanteriores.setTabListener(new MtoTabListener(frgMtoTratamientosanteriores));
        tabIncidenciasTratamiento.setTabListener(new MtoTabListener(frgIncidenciasTratamiento));

        // ActionBar selects the first tab added when no tab is selected yet, so the general
        // fragment is put into frame_mto_container right away.
        actionBar.addTab(tabGeneral);
        actionBar.addTab(tabTrabajos);
        // The previous-treatments tab is left out in insert mode; enEdicion repeats the same check
        // before removing it.
        if (!modo_insert()){
            actionBar.addTab(tabTratamientosanteriores);
        }
        actionBar.addTab(tabIncidenciasTratamiento);
        //-----------------------------------------------------------------------
        //endregion

    }
    //========================================================================================================
    //endregion

    //region método ejecutaComandoInicio()
    //========================================================================================================
    @Override
    protected void ejecutaComandoInicio(){
        // Fetches only when the activity holds no record, for example after recargarDatos cleared
        // it. It sends command 695 with idtratamientos = fidregistro and passes this fragment as
        // the receiver, so the reply reaches resultadoComando.
        if (getRegistroMto()==null){
            Log.v(LOG_TAG,"ejecutaComandoInicio");
            //obtiene un objeto con los datos
            ((iActividadCMD)getActivity()).prepararElComando();
            ((iActividadCMD)getActivity()).showProgressDialog(true);
            ((iActividadCMD)getActivity()).addElParametro("idtratamientos", String.valueOf(fidregistro));
            ((iActividadCMD)getActivity()).ejecutaElComando("695",this);
        }
    }
    //========================================================================================================
    //endregion

    //region métodos de la actividad
    //========================================================================================================
    public Boolean filtrable(){
        // Filtering and the search option are never offered for this screen.
        return false;
    }
    public Boolean lupafiltrable(){
        return false;
    }
    /**
     * Both flags are read by the activity when it builds its menu; resetMenu is called after they
     * change.
     */
    public Boolean editable(){
        return feditable;
    }
    public Boolean borrable(){
        return fborrable;
    }
    /**
     * The command actually sent is chosen by ejecutaComando from the record's current mode; this
     * method always reports true.
     */
    public Boolean borrar(){
        ejecutaComando();
        return true;
    }
    /**
     * Clearing the activity's record makes the null check in ejecutaComandoInicio pass, and
     * turning off the onStart run keeps the load from being requested a second time.
     */
    public void recargarDatos(){
        ((actividadMto)getActivity()).setRegistroMto(null);
        setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
    }
    /**
     * The message is reset first so only messages from this save count. saveData then copies the
     * general tab's controls into the record before the checks run.
     */
    public Boolean guardar(){
        fRegistroMto.setmsgvalidadatos("");
        //obtiene los datos del fragmento general
        ((frgMtoTratamientosGeneral)frgMtoTratamientosGeneral).saveData();
        //valida los datos introducidos
        validadatos();
        //ejecuta la validación
        if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
            // The row is marked pendienteverificar = "1" before it is sent, so the saved record
            // carries the flag.
            fRegistroMto.getTratamientos().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");
            ejecutaComando();
        }else {
            // A non-empty validation message blocks the send and returns false. A true result only
            // means a command was sent; its outcome arrives later in resultadoComando.
            Utilidades.muestraVentanaMensaje(getActivity(),"Error validación",fRegistroMto.getmsgvalidadatos(), 2);
            return false;
        }
        return true;
    }

    //ejecuta el comando que se encarga de añadir, borrar o modificar un registro
    private void ejecutaComando(){
        //para ejecutar el comando, hay que llenar de parámetros el contextohttp
        ((actividadMto)getActivity()).prepararComando();
        //para ejecutar un comando hay que llenar primero el contextoHTTP con los parámetros
        ((actividadMto)getActivity()).ctxhttp.setShowProgresssdialog(true);
        // Sends the row-0 id and the whole record as JSON. If building them throws, a toast shows
        // the message and the code goes on to the mode check below.
        try {
            ((actividadMto)getActivity()).addParametroContextoHttp("idtratamientos", fRegistroMto.getTratamientos().getFieldByNameFromIndex(0, "idtratamientos").asString());
            ((actividadMto)getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            Utilidades.muestraMensajeToast((actividadMto)getActivity(), e.getMessage());
        }
        // Insert sends 691, update 692 and delete 693. In view mode no command is sent, and each
        // toast appears as soon as its command is sent.
        if (modo_insert()){
            ((iActividadCMD)getActivity()).showProgressDialog(false);
            ((actividadMto)getActivity()).executeCommand("691");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), 0);
        }else if (modo_update()){
            ((iActividadCMD)getActivity()).showProgressDialog(false);
            ((actividadMto)getActivity()).executeCommand("692");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), 0);
        }else if (modo_delete()){
            ((iActividadCMD)getActivity()).showProgressDialog(false);
            ((actividadMto)getActivity()).executeCommand("693");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), 0);
        }
    }

    /**
     * Filtering, cancel, progress and auxiliary-data callbacks are accepted with no effect here.
     */
    public void filtro(String textoorden){}
    /**
     * Entering edit removes the works tab and, outside insert mode, the previous-treatments tab.
     * The general fragment, found by its tab tag, is then told whether editing is enabled.
     */
    public void enEdicion(Boolean modificado){
        if (!modo_insert()){
            actionBar.removeTab(tabTratamientosanteriores);
        }
        actionBar.removeTab(tabTrabajos);
        Fragment f = getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
        if (f != null) {
            ((frgMtoTratamientosGeneral)f).habilitaControlesEdicion(modificado);
        }
        f = getFragmentManager().findFragmentByTag(c_TAG_TAB_TRATAMIENTOSANTERIORES);
    }
    public void cancelaEdicion(){}
    public void procesoCancelado(){}
    public void actualizaProgreso(Integer progreso){}
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5){

    }
    protected void ejecutaComandoDatosAux(String fcomando, Integer fidregistro, String ftitulo){

    }
    //========================================================================================================
    //endregion

    //region métodos ciclo de vida de un fragmento
    //========================================================================================================
    @Override
    public void onAttach(Activity activity) {
        // Each lifecycle override calls super first and then only writes its own name to the log
        // under LOG_TAG.
        super.onAttach(activity);
        Log.v(LOG_TAG,"onAttach");
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(LOG_TAG,"onActivityCreated");
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v(LOG_TAG,"onViewStateRestored");
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.v(LOG_TAG,"onStart");
    }
    //--------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG,"onResume");
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.v(LOG_TAG,"onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.v(LOG_TAG,"onStop");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(LOG_TAG,"onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG,"onDestroy");
    }
    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(LOG_TAG,"onDetach");
    }
    //========================================================================================================
    //endregion

    //region validadatos()
    //========================================================================================================
    private void validadatos(){

    }
    //========================================================================================================
    //endregion

    //region clase MtoTabListener()
    //========================================================================================================
    private class MtoTabListener implements ActionBar.TabListener {
        /**
         * The single fragment instance this tab shows, created once in inicializaVista.
         */
        Fragment fragment;
        public MtoTabListener(Fragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void onTabSelected(Tab tab, FragmentTransaction ft) {
            // Uses the tab's tag as the fragment tag, which lets findFragmentByTag in enEdicion
            // locate the general fragment.
            ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
        }
        @Override
        public void onTabUnselected(Tab tab, FragmentTransaction ft) {
            // Unselecting removes the fragment from the container; the instance stays in this
            // listener and is added again on the next selection.
            ft.remove(fragment);
        }
        @Override
        public void onTabReselected(Tab tab, FragmentTransaction ft) {
        }
    }
    //========================================================================================================
    //endregion

    //region checkifrecargartabtratamientosanteriores()
    //========================================================================================================
    private void checkifrecargartabtratamientosanteriores(){

    }
    //========================================================================================================
    //endregion

}
