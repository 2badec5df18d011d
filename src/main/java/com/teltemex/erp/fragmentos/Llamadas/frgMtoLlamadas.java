/*
 * Loads, shows and saves one CLlamada record that the host actividadMto owns, with the form split
 * over two action-bar tabs whose child fragments edit that same record object. onCreate reads the
 * action and id from the arguments and, for an insert, puts a blank record on the activity. For
 * other actions the base class's start hook sends command 635, and resultadoComando builds the
 * record from the reply and then calls inicializaVista to set up the tabs. guardar pulls the text
 * from both tabs, checks the required fields, and sends 631, 632 or 633 according to the record's
 * action. The replies to those commands come back through resultadoComando, which reports the
 * outcome to the activity.
 */
package com.teltemex.erp.fragmentos.Llamadas;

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

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.Llamadas.CLlamada;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

//********************************************************************************************************************************
//* frgMtoLlamadas
//********************************************************************************************************************************
public class frgMtoLlamadas extends frgBaseIFragmentoCMD implements iFragmentoMto {

    /**
     * Tag for the lifecycle and setup messages written with Log.v.
     */
    private final String LOG_TAG = "test";

    /**
     * These strings are set as the tab tags and used as the fragment tags in MtoTabListener, so
     * enEdicion can find the attached tab fragment with findFragmentByTag.
     */
    private final String c_TAG_TAB_GENERAL = "GENERAL";
    private final String c_TAG_TAB_OBSERVACIONES = "OBSERVACIONES";

    /**
     * Local copy of the record reference the activity holds; whenever the activity's record is
     * replaced it must be refreshed with assignRegistro, or this class and the new record drift
     * apart.
     */
    protected CLlamada fRegistroMto;

    /**
     * Stays null until inicializaVista builds the tabs, and doubles as the flag that they already
     * exist.
     */
    private ActionBar actionBar;
    /**
     * Tab labels read in onCreate; inicializaVista uses entries 0 and 1.
     */
    private String[] fTabs;
    private Fragment frgMtoLlamadasGeneral;
    private Fragment frgMtoLlamadasObservaciones;
    private ActionBar.Tab tabGeneral;
    private ActionBar.Tab tabObservaciones;

    /**
     * Id sent with command 635; set to -1 for a new record.
     */
    private int    fidregistro;
    /**
     * Action taken from the arguments, kept apart from the record because a record rebuilt from a
     * 635 reply is given this value again.
     */
    private int    faccionMto;
    //Directivas de activación de botones del menú
    private boolean feditable  =  true;
    /**
     * Both flags are returned by editable() and borrable(); code 23 clears them.
     */
    private boolean fborrable =  false;

    /**
     * Must run after each setRegistroMto on the activity so fRegistroMto points at the current
     * object.
     */
    protected void assignRegistro() {
        fRegistroMto = (CLlamada) getRegistroMto();
    }

    private CLlamada getRegistroMto() {
        return(CLlamada) ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto() {
        return(Integer) fRegistroMto.getAccionMto();
    }

    @Override
    public void setAccionMto(int accion) { fRegistroMto.setAccionMto(accion); }

    private boolean modo_view() {
        return(fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue());
    }

    private boolean modo_insert() {
        return(fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
    }

    private boolean modo_update() {
        return(fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());
    }

    private boolean modo_delete() { return(fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue()); }

    public frgMtoLlamadas() {
    }

    /**
     * The keys written here, "accionmto" and "idobjeto", are the ones onCreate reads back.
     */
    public static frgMtoLlamadas newInstance(int _idregistro,int _accionmto) {
        frgMtoLlamadas fragment = new frgMtoLlamadas();
        Bundle args = new Bundle();

        args.putInt("accionmto",  _accionmto);
        args.putInt("idobjeto",  _idregistro);

        fragment.setArguments(args);
        return fragment;
    }

    //********************************************************************************************************************************
    //* onCreate
    //********************************************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the record is cached before the base class acts; it is
        // null when the activity has no record yet, which is the case ejecutaComandoInicio answers
        // with a 635 load.
        assignRegistro();
        super.onCreate(savedInstanceState);

        if (getArguments() != null)  {
            //por defecto ModoView
            faccionMto  = (int) getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW.intValue());
            if (faccionMto == constantes.c_ACCION_MTO_INSERT.intValue()) {
                // A new record has nothing to load, so the start command is switched off.
                setEjecutarComandoInicioEnOnStart(false);
                //si es Nuevo -> limpiar
                fidregistro = -1;
                ((actividadMto) getActivity()).setRegistroMto(new CLlamada(getActivity()));
                // Re-reads the blank record just placed on the activity; setAccionMto below would
                // otherwise mark the old object as an insert.
                assignRegistro();
                setAccionMto(constantes.c_ACCION_MTO_INSERT);
            }else{
                //si no es un objeto nuevo coger el id.
                fidregistro = (int) getArguments().getInt("idobjeto");
            }

            // Only loaded when arguments exist, and inicializaVista indexes [0] and [1], so the
            // fragment needs to be built through newInstance and the array needs at least two
            // labels.
            fTabs = getResources().getStringArray(R.array.listaopcionesmtollamada);
        }

    }

    //********************************************************************************************************************************
    //* onCreateView
    //********************************************************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmentmto_main, container, false);

        ((actividadMto) getActivity()).muestraTvPendienteVerificar(false, "");

        // Only an insert builds the tabs here, because its record already exists; in the other
        // modes the tabs are built after the 635 reply arrives in resultadoComando.
        if (faccionMto == constantes.c_ACCION_MTO_INSERT.intValue()) {
            inicializaVista();
            v.clearFocus();
            //escondemos el teclado
            Utilidades.escondeteclado(getActivity());
        }

        return v;
    }

    //*******************************************************************************************************************
    //* resultadoComando
    //*******************************************************************************************************************
    @Override
    public void resultadoComando(JSONObject result) {
        //utilizamos las variables locales almacenadas en el contextoApp
        if (contextoApp.getHayJSON()) {
            try {
                // Codes 21, 22 and 23 count as a usable reply even when the activity reports
                // errors: the record is returned, but a change to it is still waiting to be
                // checked.
                Boolean error = ((actividadMto) getActivity()).hayErrores();
                // A non-numeric error string throws NumberFormatException, which the catch below
                // turns into the error:0002 dialog.
                int ncodigoerror = Integer.parseInt(contextoApp.getError());
                if (!error || (ncodigoerror == constantes.c_CODIGOERROR_21.intValue()) || (ncodigoerror == constantes.c_CODIGOERROR_22.intValue()) || (ncodigoerror == constantes.c_CODIGOERROR_23.intValue())) {
                    // The command that produced this reply selects the handling; a command not
                    // listed here is ignored.
                    switch (Integer.parseInt(contextoApp.getComandoEntrada())) {
                        // 631, 632 and 633 are the insert, update and delete that ejecutaComando
                        // sends, so a reply to any of them ends the screen with a success result.
                        case 631:
                        case 632:
                        case 633:
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), 0);
                            ((actividadMto) getActivity()).devuelveResultado(true);
                            break;
                        // 635 is the load sent by ejecutaComandoInicio.
                        case 635:
                            //utilizamos las variables locales almacenadas en el contextoApp
                            if(contextoApp.getHayArrayJSon()){
                                ((actividadMto) getActivity()).setRegistroMto(new CLlamada(contextoApp.getData()));
                                // The activity now holds a new object, so the cached reference and
                                // its action must be set again before inicializaVista reads the
                                // title from it.
                                assignRegistro();
                                setAccionMto(faccionMto);
                                inicializaVista();

                                // Code 21 means an insert is still waiting; if the returned
                                // record's idllamadas is "-1", the id that was requested is
                                // written into it.
                                if(ncodigoerror == constantes.c_CODIGOERROR_21.intValue()){
                                    if(((CLlamada) ((actividadMto) getActivity()).getRegistroMto()).getLlamada().getFieldByNameFromIndex(0,"idllamadas").asString().equals("-1")){
                                        ((CLlamada) ((actividadMto) getActivity()).getRegistroMto()).getLlamada().getFieldByNameFromIndex(0,"idllamadas").setValue(String.valueOf(fidregistro));
                                    }
                                    String m=getResources().getString(R.string.pendienteinsert);
                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),m,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,m);
                                }
                                if(ncodigoerror == constantes.c_CODIGOERROR_22.intValue()){
                                    String m=getResources().getString(R.string.pendienteupdate);
                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),m,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,m);
                                }
                                if(ncodigoerror == constantes.c_CODIGOERROR_23.intValue()){
                                    // Code 23 means a delete is waiting, so editing and deleting
                                    // are turned off and resetMenu makes the menu read editable()
                                    // and borrable() again.
                                    feditable=false;
                                    fborrable=false;
                                    ((actividadMto) getActivity()).resetMenu();
                                    String m=getResources().getString(R.string.pendientedelete);
                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),m,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,m);
                                }
                            } else {
                                //si no hay datos lo decimos
                                getActivity().setTitle(getResources().getString(R.string.llamada) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto) getActivity()).muestraFragmentoError();
                                // error:0004 marks a 635 reply that has no data array.
                                String errmsg = getResources().getString(R.string.jsonnohaydatos) + " frgMtoLlamadas: error:0004";
                                ((actividadMto) getActivity()).showAlertDialog(errmsg);
                            }
                            break;
                        default:
                            break;
                    }

                } else {
                    ((actividadMto) getActivity()).muestraFragmentoError();

                    // The toast joins the server error text and the last HTTP error with the
                    // system line separator.
                    String errmsg = contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError();
                    Utilidades.muestraMensajeToast(getActivity(), errmsg, 2);

                    ((actividadMto) getActivity()).devuelveResultado(false);
                }
            } catch (Exception e) {
                // Any exception inside the handling, including a failed parse, ends up here with
                // error:0002 and a failed result.
                String errmsg = getResources().getString(R.string.jsonnohaydatos) + " frgMtoLlamadas: error:0002";
                ((actividadMto) getActivity()).showAlertDialog(errmsg);
                ((actividadMto) getActivity()).devuelveResultado(false);
            }
        } else {
            ((actividadMto) getActivity()).muestraFragmentoError();

            // error:0001 marks a reply without JSON.
            String errmsg = getResources().getString(R.string.jsonnohaydatos) + " frgMtoLlamadas: error:0001";
            ((actividadMto) getActivity()).showAlertDialog(errmsg);

            ((actividadMto) getActivity()).devuelveResultado(false);
        }
    }

    // ============================================
    // INTERFAZ propia
    // ============================================

    private void inicializaVista() {
        // An insert gets a fixed title; otherwise the title is the record's "titulo" field from
        // row 0.
        if (modo_insert()) {
            getActivity().setTitle(getResources().getString(R.string.nuevallamada));
        } else {
            //Pintamos en el ActionBar del Mto el texto
            getActivity().setTitle(getResources().getString(R.string.llamada) + ": " + ((CLlamada)getRegistroMto()).getLlamada().getFieldByNameFromIndex(0,"titulo").asString());
        }

        //las pestañas solo se crean una vez
        if (actionBar != null) {
            // The tabs are built only once; a later call, for example after recargarDatos reloads
            // the record, only refreshes the title.
            return;
        }
        Log.v(LOG_TAG, "inicializaVista");

        actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        //poner el home como up
        actionBar.setDisplayHomeAsUpEnabled(true);
        //Color de fondo
        Drawable colorDrawable = ResourcesCompat.getDrawable(getResources(),R.color.fondopestanias,null);
        // Sets the background of the stacked bar in which the tabs are drawn.
        actionBar.setStackedBackgroundDrawable(colorDrawable);
        /*Creating tabs*/
        tabGeneral = actionBar.newTab().setText(fTabs[0]);
        // The tag travels to MtoTabListener as the fragment tag used in replace.
        tabGeneral.setTag(c_TAG_TAB_GENERAL);
        tabObservaciones = actionBar.newTab().setText(fTabs[1]);
        tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);

        // The child fragments are created only here, and guardar casts these fields, so saving
        // requires inicializaVista to have run first.
        frgMtoLlamadasGeneral = new frgMtoLlamadasGeneral();
        frgMtoLlamadasObservaciones = new frgMtoLlamadasObservaciones();

        tabGeneral.setTabListener(new MtoTabListener(frgMtoLlamadasGeneral));
        tabObservaciones.setTabListener(new MtoTabListener(frgMtoLlamadasObservaciones));

        // In tab mode the first tab added becomes the selected one, so the General fragment is
        // shown first.
        actionBar.addTab(tabGeneral);
        actionBar.addTab(tabObservaciones);
        modo_insert();
    }

    //********************************************************************************************************************************
    //* ejecutaComandoInicio  llamado desde onStart
    //********************************************************************************************************************************
    @Override
    protected void ejecutaComandoInicio() {
        // Nothing to load when the activity already holds a record; only a null record sends 635
        // with fidregistro as idllamadas, and the reply comes back to this fragment's
        // resultadoComando.
        CLlamada _CLlamada = (CLlamada) getRegistroMto();
        if (_CLlamada == null) {
            Log.v(LOG_TAG, "ejecutaComandoInicio");

            ((iActividadCMD) getActivity()).prepararElComando();

            ((iActividadCMD) getActivity()).showProgressDialog(true);
            ((iActividadCMD) getActivity()).addElParametro("idllamadas",String.valueOf(fidregistro));
            ((iActividadCMD) getActivity()).ejecutaElComando("635",this);
        }
    }

    //================================================================================
    // Interfaz iFragmentoMto
    //================================================================================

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
    public Boolean borrar() {
        // Sends whichever command matches the record's current action; it is only a delete (633)
        // if that action was already set to delete.
        ejecutaComando();
        return true;
    }

    @Override
    public void filtro(String condicion) {

    }

    @Override
    public void recargarDatos() {
        ((actividadMto) getActivity()).setRegistroMto(null);
        setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
    }

    @Override
    public Boolean guardar() {
        // The message is reset because validadatos only appends to it.
        fRegistroMto.setmsgvalidadatos("");
        ((frgMtoLlamadasGeneral) frgMtoLlamadasGeneral).saveData();
        ((frgMtoLlamadasObservaciones) frgMtoLlamadasObservaciones).saveData();
        //validación de datos
        validadatos();
        //si esta todo correcto ejecuto el comando
        if (fRegistroMto.getmsgvalidadatos().isEmpty()){

            //ponemos el pendienteverificar a 1
            fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");
            // Marks the row as pending before it is serialised into the "json" parameter in
            // ejecutaComando.
            ejecutaComando();
        }else{
            String titulo ="Error validación";
            Utilidades.muestraVentanaMensaje(getActivity(),titulo, fRegistroMto.getmsgvalidadatos(), 2);
            // On a validation failure the message window lists every missing field and no command
            // is sent.
            return false;
        }

        return true;
    }

    @Override
    public void cancelaEdicion() {

    }

    @Override
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {
        //no implementado
    }

    @Override
    public void procesoCancelado() {
        //no implementado
    }

    //*******************************************************************************************************************
    //* validadatos
    //*******************************************************************************************************************
    private void validadatos() {
        //Tipo de llamada
        String s = getRegistroMto().getLlamada().getFieldByNameFromIndex(0,"idtipollamadas").asString();
        // Both "-1" and an empty string count as missing; each missing field adds one line, so if
        // both fields are missing the message has two lines.
        if(s.equals("-1") || s.equals("")) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.tipollamada) + " : " + getString(R.string.datoobligatorio) + " \n");
        }
        //Estado llamada
        String e = getRegistroMto().getLlamada().getFieldByNameFromIndex(0,"idestadollamadas").asString();
        if(e.equals("-1") || e.equals("")) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.estado) + " : " + getString(R.string.datoobligatorio) + " \n");
        }

    }

    //*******************************************************************************************************************
    //* ejecutaComando
    //*******************************************************************************************************************
    private void ejecutaComando() {
        ((actividadMto) getActivity()).prepararComando();
        ((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);

        // If building the parameters fails, the error is shown as a toast, but the command below
        // is still sent.
        try {
            ((actividadMto) getActivity()).addParametroContextoHttp("idllamadas",fRegistroMto.getLlamada().getFieldByNameFromIndex(0,"idllamadas").asString());
            ((actividadMto) getActivity()).addParametroContextoHttp("json",fRegistroMto.getJSONString());
        } catch(Exception xc) {
            xc.printStackTrace();
            Utilidades.muestraMensajeToast((actividadMto) getActivity(), xc.getMessage());
        }

        // The record's action selects 631 for an insert, 632 for an update or 633 for a delete; in
        // view mode no command is sent.
        if (modo_insert()){
            ((iActividadCMD)getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("631");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), 0);
        } else if (modo_update()) {
            ((iActividadCMD)getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("632");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), 0);
        } else if (modo_delete()){
            ((iActividadCMD)getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("633");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), 0);
        }

    }

    //*******************************************************************************************************************
    //* enEdicion
    //*******************************************************************************************************************
    @Override
    public void enEdicion(Boolean edicion){
        // Only the tab currently attached is found, since onTabUnselected removes the other one; a
        // tab shown later sets its own state in onCreateView from getEditando.
        frgMtoLlamadasGeneral fgeneral = ((frgMtoLlamadasGeneral)getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL));

        if (fgeneral!=null){
            ((frgMtoLlamadasGeneral) fgeneral).habilitaControlesEdicion(edicion);
        }

        frgMtoLlamadasObservaciones fobservaciones = ((frgMtoLlamadasObservaciones)getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES));

        if (fobservaciones!=null){
            ((frgMtoLlamadasObservaciones) fobservaciones).habilitaControlesEdicion(edicion);
        }
    }

    //***********************************************************************

    private class MtoTabListener implements ActionBar.TabListener  {
        Fragment fragment;

        public MtoTabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Swaps the tab's fragment into the container under the tab's tag, which enEdicion
            // uses to find it.
            ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Removing on unselect is what makes the hidden tab absent from the fragment manager.
            ft.remove(fragment);
        }
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }
    }

    //================================================================================
    // Ciclo de vida
    //================================================================================
    @Override
    public void onAttach(Activity activity) {
        // These lifecycle overrides do nothing beyond calling super and logging under LOG_TAG.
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

    /**
     * Progress updates are not shown by this fragment.
     */
    @Override
    public void actualizaProgreso(Integer progreso) {

    }
}
