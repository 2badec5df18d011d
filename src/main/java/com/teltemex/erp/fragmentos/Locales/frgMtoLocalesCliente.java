/*
 * Maintains one client "local" record (CLocalesCliente) that is held by the hosting actividadMto
 * and shared with the tab fragments. newInstance packs the action, id and title into the
 * arguments. onCreate reads them, and for an insert it builds a fresh record on the activity and
 * turns off the start command. In the other modes ejecutaComandoInicio requests command 540, and
 * resultadoComando stores the returned record and builds the title and tabs. guardar and borrar
 * copy the tab data into the record, validate it and then send 541, 542 or 543 according to the
 * mode; replies to those commands report the result back to the activity.
 */
package com.teltemex.erp.fragmentos.Locales;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.clientes.CLocalesCliente;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

public class frgMtoLocalesCliente extends frgBaseIFragmentoCMD implements iFragmentoMto {

    private ActionBar actionBar;
    private String[] fTabs;
    protected CLocalesCliente fRegistroMto;
    private int  fidregistro;
    private int  fidclientes;
    private int  faccionMto;
    /**
     * Fixed when the object is created from the web profile: only profile 1 starts editable.
     * resultadoComando sets it false when code 23 arrives.
     */
    private boolean feditable= contextoApp.getIdtiposperfilweb()==1 ;
    /**
     * Starts false; resultadoComando also forces it false when code 23 arrives.
     */
    private boolean fborrable = false ;
    private String  ftitulocliente="";


    /**
     * Created once in inicializaVista; guardar casts it directly to call saveData.
     */
    private android.app.Fragment frgMtoLocalesClienteGeneral;
    private ActionBar.Tab tabGeneral;


    /**
     * Only created when the web profile is 1, so every use is wrapped in the same profile check.
     */
    private android.app.Fragment frgMtoLocalesClienteObservaciones;
    private ActionBar.Tab tabObservaciones;



    /**
     * Used both as the ActionBar tab tag and as the fragment tag in replace, which is how
     * enEdicion finds the attached tab fragment again.
     */
    private final String c_TAG_TAB_GENERAL =    "GENERAL";
    private final String c_TAG_TAB_OBSERVACIONES =    "OBSERVACIONES";


    // Assign the activity's record to fRegistroMto
    protected void assignRegistro() {
        // Must be called again whenever the activity's record is replaced; otherwise fRegistroMto
        // keeps pointing at the old object.
        fRegistroMto = getRegistroMto();
    }

    // Return the record held by the Activity
    private CLocalesCliente getRegistroMto() {
        return (CLocalesCliente) ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }

    @Override
    public void setAccionMto(int accionMto) {
        // Writes to the record, not to faccionMto, so fRegistroMto must already be non-null.
        fRegistroMto.setAccionMto(accionMto);
    }


    private boolean modo_view() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue();
    }
    private boolean modo_insert() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();
    }
    private boolean modo_update() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue();
    }
    private boolean modo_delete() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue();
    }


    /**
     * In insert mode idregistro is read back in onCreate as the client id (fidclientes); in the
     * other modes it is the local's id sent with command 540.
     */
    public static frgMtoLocalesCliente newInstance(int idregistro,String ftitulocliente,  int accionmto) {

        frgMtoLocalesCliente pane = new frgMtoLocalesCliente();
        Bundle bundle = new Bundle();
        bundle.putInt("accionmto", accionmto);
        bundle.putInt("idobjeto", idregistro);
        bundle.putString("titulo",ftitulocliente);
        pane.setArguments(bundle);

        return pane;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the arguments are read. fRegistroMto may still be null here when the
        // activity holds no record, and it is reassigned after each replacement.
        assignRegistro();

        super.onCreate(savedInstanceState);
        if (getArguments()!=null) {



            // Falls back to view mode when no action argument was passed.
            faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);

            if (faccionMto==constantes.c_ACCION_MTO_INSERT){
                // No queremos comandos iniciales al crear un local nuevo
                setEjecutarComandoInicioEnOnStart(false);

                fidregistro = -1;
                fidclientes= getArguments().getInt("idobjeto");
                // A client id of 0 becomes -1, which validadatos then reports as a missing client;
                // for example, newInstance(0, t, INSERT) produces a "cliente: dato obligatorio"
                // message on save.
                if (fidclientes==0) fidclientes = -1;
                ftitulocliente = getArguments().getString("titulo");

                ((actividadMto) getActivity()).setRegistroMto(new CLocalesCliente(getActivity(),fidclientes,ftitulocliente));
                // The order matters: the new record must be assigned before setAccionMto, because
                // setAccionMto writes into fRegistroMto.
                assignRegistro();
                setAccionMto(constantes.c_ACCION_MTO_INSERT);

            }else{
                fidregistro = getArguments().getInt("idobjeto");

            }
            // fTabs is only loaded when arguments exist; inicializaVista indexes [0] and [1] from
            // it.
            fTabs = getResources().getStringArray(R.array.listaopcionesmtolocalescliente);
        }
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentmto_main, container, false);

        // Ocultamos el aviso de pendiente de verificar
        ((actividadMto) getActivity()).muestraTvPendienteVerificar(false,"");

        // Insert mode gets no 540 reply, so the title and tabs are built here; the other modes
        // build them in resultadoComando.
        if (faccionMto == constantes.c_ACCION_MTO_INSERT) {
            inicializaVista();

            view.clearFocus();
            Utilidades.escondeteclado(getActivity());
            Utilidades.escondetecladofragment(view.getContext(),view);
        }

        return view;
    }



    /**
     *     Resultado de la ejecución del comando
     */

    @Override
    public void resultadoComando(JSONObject jsObjson) {
        Boolean hayErrores ;
        int idErrorComando;

        // The reply is read from the contextoApp globals, not from the jsObjson parameter.
        if (contextoApp.getHayJSON()) {
            try {

                hayErrores  = ((actividadMto) getActivity()).hayErrores();
                // A non-numeric error code throws NumberFormatException, which the catch below
                // reports as error 0002.
                idErrorComando = Integer.parseInt(contextoApp.getError());;

                // Codes 21, 22 and 23 do not count as failures even when hayErrores is true; they
                // continue into normal handling and are shown below as notices.
                if (hayErrores && (idErrorComando!=constantes.c_CODIGOERROR_21 && idErrorComando!=constantes.c_CODIGOERROR_22    && idErrorComando!=constantes.c_CODIGOERROR_23) ){
                    ((actividadMto) getActivity()).muestraFragmentoError();
                    String mensaje =   contextoApp.getTextoError()      + System.getProperty("line.separator")  + httpHandler.getFultimoError();
                    Utilidades.muestraMensajeToast(getActivity(),mensaje,2);
                    ((actividadMto) getActivity()).devuelveResultado(false);
                } else {
                    // Tenemos el JSON recuperado del servidor
                    int comandoEntrada  = Integer.parseInt( contextoApp.getComandoEntrada());


                    // 540 is the load reply and 541 to 543 are the insert, update and delete
                    // replies; any other command number is ignored.
                    switch (comandoEntrada) {
                        case 540:
                            if (contextoApp.getHayArrayJSon()) {
                                ((actividadMto) getActivity()).setRegistroMto(  new CLocalesCliente(contextoApp.getData()));

                                // Asignamos el registro a la clase que manejaremos
                                assignRegistro();

                                // The mode comes from the fragment's own arguments, whatever the
                                // record built from JSON holds.
                                setAccionMto(faccionMto);

                                inicializaVista();

                                if (idErrorComando==constantes.c_CODIGOERROR_21){
                                    // If the server returned id "-1", the requested id is put
                                    // back; for example, with fidregistro 57 the field becomes
                                    // "57".
                                    if (((CLocalesCliente) ((actividadMto) getActivity()).getRegistroMto()).getLocalescliente().getFieldByNameFromIndex(0,"idlocalescliente").asString().equals("-1") ){
                                        ((CLocalesCliente) ((actividadMto) getActivity()).getRegistroMto()).getLocalescliente().getFieldByNameFromIndex(0,"idlocalescliente").setValue(String.valueOf(fidregistro));
                                    }

                                    String mensajel= getResources().getString(R.string.pendienteinsert);

                                    Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),mensajel,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,mensajel);

                                }
                                if (idErrorComando==constantes.c_CODIGOERROR_22) {
                                    String mensajel= getResources().getString(R.string.pendienteupdate);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso),mensajel,1 );
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,mensajel);

                                }

                                // Code 23 blocks both editing and deleting, and the activity's
                                // menu is reset after the flags change.
                                if (idErrorComando==constantes.c_CODIGOERROR_23) {
                                    feditable = false ;
                                    fborrable = false;
                                    ((actividadMto) getActivity()).resetMenu();

                                    String mensajel= getResources().getString(R.string.pendientedelete);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso),mensajel ,1 );
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,mensajel);

                                }






                            } else {
                                // The reply had no data array, so the error fragment is shown in
                                // place of the record.
                                getActivity().setTitle(getResources().getString(R.string.local) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto) getActivity()).muestraFragmentoError();
                                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoLocalesCliente: error:0004");
                            }
                            break;
                        case 541:
                        case 542:
                        case 543:

                            // Each of insert, update and delete ends here with a success toast and
                            // a true result to the activity.
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK),0);
                            ((actividadMto) getActivity()).devuelveResultado(true);

                            break;

                    }
                }
            }catch (Exception  e) {
                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoLocalesCliente: error:0002");
                ((actividadMto) getActivity()).devuelveResultado(false);
            }

        }
        else {
            // No hay JSON en la respuesta del servidor
            ((actividadMto) getActivity()).muestraFragmentoError();
            ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoLocalesCliente: error:0001");
            ((actividadMto) getActivity()).devuelveResultado(false);
        }
    }


    private void inicializaVista(){

        if (modo_insert()) {

            getActivity().setTitle(getResources().getString(R.string.nuevolocal));
        }else{

            String textoCabecera = getResources().getString(R.string.local) + ": " + getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0,"titulo").asString();
            getActivity().setTitle(textoCabecera);

        }

        // Pestañas (la de observaciones solamente si perfil web 1)
        if (actionBar != null) return;

        // The early return above keeps the tabs from being added twice, since inicializaVista is
        // called both from onCreateView (insert) and from the 540 reply.
        actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A color resource is used as the drawable for the stacked tab bar background.
        android.graphics.drawable.Drawable   drawable =  ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias,null);
        actionBar.setStackedBackgroundDrawable(drawable);

        tabGeneral = actionBar.newTab().setText(fTabs[0]);
        tabGeneral.setTag(c_TAG_TAB_GENERAL);

        frgMtoLocalesClienteGeneral = new frgMtoLocalesClienteGeneral();
        // Each tab gets its own listener that holds the single fragment instance for that tab.
        tabGeneral.setTabListener(new MtoTabListener(frgMtoLocalesClienteGeneral));
        actionBar.addTab(tabGeneral);

        // The observations tab exists only for web profile 1; guardar and enEdicion repeat this
        // check before touching it.
        if (contextoApp.getIdtiposperfilweb() == 1) {

            tabObservaciones = actionBar.newTab().setText(fTabs[1]);
            tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);
            frgMtoLocalesClienteObservaciones = new frgMtoLocalesClienteObservaciones();
            tabObservaciones.setTabListener(new MtoTabListener(frgMtoLocalesClienteObservaciones));
            actionBar.addTab(tabObservaciones);

        }
        // -- FIN PESTAÑAS


    }



    @Override
    protected void ejecutaComandoInicio() {

        // Only asks for command 540 when the activity has no record yet; in insert mode a record
        // is built in onCreate and the start command is turned off anyway.
        if (getRegistroMto() == null) {
            // Inicializamos el comando
            ((iActividadCMD) getActivity()).prepararElComando();
            ((iActividadCMD) getActivity()).showProgressDialog(true);
            // Añadimos los parametros
            ((iActividadCMD) getActivity()).addElParametro("idlocalescliente", String.valueOf(fidregistro));
            // ejecutamos el comando
            ((iActividadCMD) getActivity()).ejecutaElComando("540",this);
        }

    }





    @Override
    public Boolean filtrable() {
        return  false;
    }

    @Override
    public Boolean lupafiltrable() {
        return  false;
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

        // Returns true as soon as the command is issued; the outcome arrives later in
        // resultadoComando.
        ejecutaComando();
        return true;
    }


    /**
     * Steps run in this order: clear old messages, copy the tab views into the record, validate,
     * then mark pendienteverificar and send. A failed validation shows the messages and returns
     * false without sending anything.
     */
    @Override
    public Boolean guardar() {


        // Limpiamos los mensajes de errores de validación
        fRegistroMto.setmsgvalidadatos("");



        ((frgMtoLocalesClienteGeneral) frgMtoLocalesClienteGeneral).saveData();


        // The observations fragment only exists under profile 1, so its data is only collected
        // then.
        if (contextoApp.getIdtiposperfilweb() == 1) {
            ((frgMtoLocalesClienteObservaciones) frgMtoLocalesClienteObservaciones).saveData();
        }

        // Validamos los datos antes de guardarlos
        validadatos();


        // An empty message means every rule in validadatos passed.
        if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
            // El campo pendienteverificar lo marcamos a 1
            fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0,"pendienteverificar").setValue("1");

            // Ejecutamos el comando para guardar los datos del mantenimiento
            ejecutaComando();
            return true;
        }else{
            Utilidades.muestraVentanaMensaje(getActivity(),"Error validación", fRegistroMto.getmsgvalidadatos(),2);
        }
        return  false;


    }


    private void validadatos(){
        // ---------------------------------------------
        // Validación de datos
        // ---------------------------------------------
        // LOCALES DEL CLIENTES
        if (fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0,"titulo").asString().isEmpty()) {
            // Messages build up one line per failed rule; if both the title and the client are
            // missing, two lines are shown together.
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+ getString(R.string.local)+" : "+getString(R.string.datoobligatorio) + " \n");
        }
        // Read through the activity's record, which is the same object as fRegistroMto after
        // assignRegistro.
        String valorcampo = getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0,"idclientes").asString();
        if (valorcampo.equals("-1") || valorcampo.equals("")) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+ getString(R.string.cliente)+" : "+getString(R.string.datoobligatorio) + " \n");
        }


        modo_insert();
    }

    // Ejecución del comando
    private void  ejecutaComando() {

        // COMANDO PARA GRABAR MODIFICAR O BORRAR LOS DATOS


        // Inicializamos el comando
        ((actividadMto) getActivity()).prepararComando();
        // Cambiamos el parámetro para saber si el control de progreso lo ponemos también en este fragmento
        ((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);

        // If building the parameters throws, the error is only shown as a toast and the method
        // goes on to the send step below.
        try{
            // Añadimos el identificador del local para poder hacer el UPDATE o el DELETE

            ((actividadMto) getActivity()).addParametroContextoHttp("idlocalescliente",fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0,"idlocalescliente").asString());
            ((actividadMto) getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
        } catch (Exception e) {
            e.printStackTrace();

            Utilidades.muestraMensajeToast(((actividadMto) getActivity()),e.getMessage());


        }


        // ejecutamos el comando
        if (modo_insert()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("541");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), 0);
        }else if (modo_update()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("542");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), 0);
        }else if (modo_delete()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("543");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), 0);
        }



    }



    @Override
    public void enEdicion(Boolean editando) {
        // Habilitamos o deshabilitamos los controles de las pestañas presentes
        frgMtoLocalesClienteGeneral pestanageneral = (frgMtoLocalesClienteGeneral) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
        // Only the tab currently attached is found, because MtoTabListener removes the other; the
        // null checks cover the missing one.
        if (pestanageneral != null) pestanageneral.habilitaControlesEdicion(editando);

        if (contextoApp.getIdtiposperfilweb() == 1) {
            frgMtoLocalesClienteObservaciones pestanaobservaciones = (frgMtoLocalesClienteObservaciones) getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);
            if (pestanaobservaciones != null) pestanaobservaciones.habilitaControlesEdicion(editando);
        }


    }

    /**
     * Empty: this fragment has no reload, filter or cancel behaviour.
     */
    @Override
    public void recargarDatos() {

    }


    @Override
    public void filtro(String filtro) {
    }

    @Override
    public void cancelaEdicion() {

    }

    /**
     * Listener que muestra el fragmento de la pestaña seleccionada y lo quita al
     * deseleccionarla
     */

    private class MtoTabListener implements android.app.ActionBar.TabListener {
        android.app.Fragment fragment;

        public MtoTabListener(android.app.Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            // Placing the fragment under the tab's tag lets enEdicion find it with
            // findFragmentByTag.
            ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            // Removing the fragment runs its onPause, which for the observations tab copies its
            // fields into the record before the next tab shows.
            ft.remove(fragment);
        }

        @Override
        public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        }
    }




    /**
     * Empty progress, cancel and auxiliary-load callbacks required by the interfaces.
     */
    @Override
    public void actualizaProgreso(Integer progreso) {

    }
    @Override
    public void procesoCancelado() {

    }

    @Override
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {

    }
}
