/*
 * A maintenance screen for a single article record, hosted by an actividadMto activity that owns
 * the record, with fRegistroMto kept as a cached reference to it. In insert mode, onCreate builds
 * an empty CArticulo on the activity. In other modes, ejecutaComandoInicio requests command 665,
 * and resultadoComando replaces the activity's record with the returned data, decodes its Base64
 * images and builds the title and the two action bar tabs. Each tab swaps a child fragment
 * (general or observaciones) into R.id.frame_mto_container. guardar pulls edits from both children
 * and sends 661, 662 or 663 depending on the record's action. enEdicion finds the children by tab
 * tag to enable or disable their controls.
 */
package com.teltemex.erp.fragmentos.Articulos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.Articulos.CArticulo;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frgMtoArticulos
        extends frgBaseIFragmentoCMD
        implements iFragmentoMto {

    /**
     * Reported to the activity through editable() and borrable(); the pending-delete branch (code
     * 23) of resultadoComando forces both to false.
     */
    private boolean feditable = false;
    private boolean fborrable = false;

    /**
     * Article id sent as "idarticulos" by commands 665 and 332; set to -1 in insert mode, and used
     * to restore the id when a pending insert comes back with "-1".
     */
    private int fidregistro;
    /**
     * Only set in insert mode, from the "idobjeto" argument, and passed to the new CArticulo
     * constructor; an argument of 0 is stored as -1.
     */
    private int fidclientes;
    private String ftitulocliente = "";

    /**
     * Cached reference to the activity's record; assignRegistro must be called after every
     * setRegistroMto on the activity, otherwise this field and the modo_* checks keep using the
     * replaced object.
     */
    protected CArticulo fRegistroMto;

    /**
     * Action from the arguments, defaulting to view; reapplied to the record each time command 665
     * replaces it.
     */
    private int faccionMto;
    private ActionBar actionBar;
    private ActionBar.Tab tabGeneral;
    private ActionBar.Tab tabObservaciones;
    private String[] fTabs;

    private final String LOG_TAG = "test";
    private Fragment frgMtoArticulosGeneral;
    private Fragment frgMtoArticulosObservaciones;

    /**
     * These tags serve both as tab tags and, via MtoTabListener, as the fragment tags that
     * enEdicion looks up with findFragmentByTag, so the two uses must stay equal.
     */
    private final String c_TAG_TAB_GENERAL = "GENERAL";
    private final String c_TAG_TAB_OBSERVACIONES = "OBSERVACIONES";

    /**
     * Holds the most recently decoded image; each decoded bitmap is also handed to the record
     * through addimgarticulo.
     */
    private Bitmap    bmpArticulo;

    ArrayList<String> flistaarray;


    protected void assignRegistro(){
        fRegistroMto = (CArticulo) getRegistroMto();
    }

    /**
     * Reads the activity's current record on every call, so it can differ from fRegistroMto until
     * assignRegistro runs; the cast requires the host activity to be an actividadMto.
     */
    private CArticulo getRegistroMto(){
        return (CArticulo) ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }

    @Override
    public void setAccionMto(int accionmto){
        fRegistroMto.setAccionMto(accionmto);
    }

    /** Comprobación de acción Mantenimiento*/

    private boolean modo_view(){
        // All four mode checks read fRegistroMto, so they throw a NullPointerException if the
        // activity had no record when it was last assigned.
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue();
    }

    private boolean modo_insert(){
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();
    }

    private boolean modo_update(){
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue();
    }

    private boolean modo_delete(){
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue();
    }

    /** Creación Fragmento */

    static public frgMtoArticulos newInstance(int idregistro, String ftitulocliente, int accionmto, ArrayList<String> lista){
        // Packs the arguments that onCreate reads: "idobjeto" is the article id in non-insert
        // modes and the id passed to the new record in insert mode.
        frgMtoArticulos frgconsarticulos = new frgMtoArticulos();

        Bundle args = new Bundle();
        args.putInt("accionmto", accionmto);
        args.putInt("idobjeto", idregistro);
        args.putString("titulo", ftitulocliente);
        args.putStringArrayList("LISTA",lista);

        frgconsarticulos.setArguments(args);
        return frgconsarticulos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so that the cached record matches whatever the activity
        // already holds; this is null when nothing has been loaded yet.
        assignRegistro();

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing "accionmto" argument means view mode.
            faccionMto = getArguments().getInt("accionmto",constantes.c_ACCION_MTO_VIEW);

            flistaarray = getArguments().getStringArrayList("LISTA");

            // Insert needs no server load, so the start-up command is switched off and a blank
            // record is created locally instead.
            if (faccionMto == constantes.c_ACCION_MTO_INSERT){
                setEjecutarComandoInicioEnOnStart(false);

                fidregistro=-1;
                fidclientes = getArguments().getInt("idobjeto");
                // An "idobjeto" of 0 is stored as -1 before it reaches the CArticulo constructor;
                // any other value is passed unchanged.
                if (fidclientes==0){
                    fidclientes=-1;
                }
                ftitulocliente = getArguments().getString("titulo");
                ((actividadMto) getActivity()).setRegistroMto(new CArticulo(AgoraERP.getAppContext(),fidclientes,ftitulocliente));

                // Re-caches the record just created, so that setAccionMto on the next line marks
                // the new record and not the previous one.
                assignRegistro();
                setAccionMto(constantes.c_ACCION_MTO_INSERT);
            } else {
                fidregistro = getArguments().getInt("idobjeto");
            }

            // Tab labels; inicializaVista reads index 0 for the general tab and index 1 for
            // observations, so the array needs at least two entries.
            fTabs = getResources().getStringArray(R.array.listaopcionesmtoarticulo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmentmto_main, container, false);
        ((actividadMto)getActivity()).muestraTvPendienteVerificar(false,"");

        // Only insert mode can build the tabs right away, because its record already exists; the
        // other modes wait for the 665 reply, which calls inicializaVista.
        if (faccionMto == constantes.c_ACCION_MTO_INSERT ) {
            inicializaVista();
            rootView.clearFocus();
            Utilidades.escondeteclado(getActivity());
        }
        return rootView;
    }//onCreateView

    /**
     * Handles every command reply. Without JSON it shows error 0001, and any exception inside the
     * try shows error 0002; both cases call devuelveResultado(false). Errors 21, 22 and 23 are not
     * treated as failures: they fall through to the command switch and are reported as pending
     * verification.
     */
    @Override
    public void resultadoComando(JSONObject json) {
        //si es true, devuelve los datos al fragmento maestro y cierra el Frame
        if (contextoApp.getHayJSON()){
            try {
                JSONArray albaranesjarray;
                Object albaranes;

                Boolean lostodoerrores=((actividadMto) getActivity()).hayErrores();
                // parseInt throws if the error text is not numeric; the outer catch then reports
                // error 0002.
                int lcodigoerror = Integer.parseInt(contextoApp.getError());

                if ((lostodoerrores)&&
                        (lcodigoerror!=constantes.c_CODIGOERROR_21)&&
                        (lcodigoerror!=constantes.c_CODIGOERROR_22)&&
                        (lcodigoerror!=constantes.c_CODIGOERROR_23)){
                    ((actividadMto) getActivity()).muestraFragmentoError();

                    String mensaje =  contextoApp.getTextoError() + System.getProperty("line.separator")+ httpHandler.getFultimoError();

                    Utilidades.muestraMensajeToast(getActivity(),mensaje , 2);
                    ((actividadMto) getActivity()).devuelveResultado(false);
                } else{
                    // The reply is dispatched on the command that was sent, for example 665 for a
                    // load or 661 to 663 for a save.
                    int lcomandoentrada = Integer.parseInt(contextoApp.getComandoEntrada());
                    switch (lcomandoentrada) {

                        // Insert, update and delete replies only confirm success and return true
                        // to the activity, which decides what happens next.
                        case 661:
                        case 662:
                        case 663:
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), 0);
                            ((actividadMto) getActivity()).devuelveResultado(true);
                            break;

                        case 665:

                            if (contextoApp.getHayArrayJSon()) {
                                ((actividadMto) getActivity()).setRegistroMto(new CArticulo(contextoApp.getData()));

                                // The new record replaces the activity's, so the cache is
                                // refreshed, and the requested action is set on it so that
                                // inicializaVista and later saves see the mode this fragment was
                                // opened with.
                                assignRegistro();
                                setAccionMto(faccionMto);

                                // Images are attached before the view is built, so the child tabs
                                // can find them on the record.
                                cargaImagenesProducto();
                                inicializaVista();

                                // Pending insert: if the loaded data carries id "-1", the id this
                                // fragment was opened with is written back, so later commands send
                                // a real "idarticulos".
                                if (lcodigoerror == constantes.c_CODIGOERROR_21) {
                                    String coderror = ((CArticulo) ((actividadMto) getActivity()).getRegistroMto()).getArticulo().getFieldByNameFromIndex(0, "idarticulos").asString();
                                    if (coderror.equals("-1")) {
                                        ((CArticulo) ((actividadMto) getActivity()).getRegistroMto()).getArticulo().getFieldByNameFromIndex(0, "idarticulos").setValue(String.valueOf(fidregistro));
                                    }
                                    String msgtoast = getResources().getString(R.string.pendienteinsert);

                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), msgtoast, 1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msgtoast);
                                }

                                if (lcodigoerror == constantes.c_CODIGOERROR_22) {
                                    String msgtoast = getResources().getString(R.string.pendienteupdate);

                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), msgtoast, 1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true, msgtoast);
                                }

                                // Pending delete: editing and deleting are turned off and the
                                // activity menu is rebuilt so it reads the new editable() and
                                // borrable() values.
                                if (lcodigoerror == constantes.c_CODIGOERROR_23) {
                                        feditable  = false;
                                        fborrable  = false;
                                        ((actividadMto) getActivity()).resetMenu();

                                        String msgtoast = getResources().getString(R.string.pendientedelete);
                                        Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), msgtoast, 1);
                                        ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msgtoast);
                                }

                            } else {
                                // A 665 reply without a data array leaves the record unchanged and
                                // shows the error screen with code 0004.
                                getActivity().setTitle(getResources().getString(R.string.articulo) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto) getActivity()).muestraFragmentoError();
                                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoArticulos: error:0004");
                            }
                        break;
                        // Same decoding as cargaImagenesProducto, but it reads key "imagen" of the
                        // first data row.
                        case 332:
                            albaranes = contextoApp.getData().getJSONObject(0).get("imagen");
                            if (albaranes instanceof JSONArray) {
                                albaranesjarray = (JSONArray) albaranes;
                                for (int j = 0; j < albaranesjarray.length(); j++) {
                                    JSONObject row = albaranesjarray.getJSONObject(j);
                                    if (row != null) {
                                        Iterator<String> iter = row.keys();
                                        while (iter.hasNext()) {
                                            String fClave = (String) iter.next();
                                            // Keys must be integer strings; a
                                            // NumberFormatException is not caught by the inner
                                            // JSONException handler and ends in the outer catch as
                                            // error 0002.
                                            Integer idimgop = Integer.parseInt(fClave);
                                            try {
                                                // Flag 0 is Base64.DEFAULT.
                                                byte[] imgDecode = Base64.decode(((String) row.get(fClave)).getBytes(), 0); // Base64.DEFAULT
                                                bmpArticulo = BitmapFactory.decodeByteArray(imgDecode, 0, imgDecode.length);

                                                // The check is made on the cache, but the bitmap is
                                                // added to the activity's record; after
                                                // assignRegistro these are the same object.
                                                if (fRegistroMto != null) {
                                                    ((CArticulo) ((actividadMto) getActivity()).getRegistroMto()).addimgarticulo(idimgop, bmpArticulo);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            }
                            break;

                        // Replies to any other command are ignored.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoArticulos: error:0002");
                ((actividadMto) getActivity()).devuelveResultado(false);
            }
        } else {
            ((actividadMto) getActivity()).muestraFragmentoError();
            ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoArticulos: error:0001");
            ((actividadMto) getActivity()).devuelveResultado(false);
        }
    }

    /**
     * Expects row 0 of the reply data to hold "imagenes" as an array of objects that map an image
     * id to a Base64 string; for example {"imagenes":[{"3":"..."}]} calls addimgarticulo(3,
     * bitmap). A non-array value adds nothing, and JSON errors are only printed.
     */
    private void cargaImagenesProducto(){
        try {
            JSONArray albaranesjarray;
            Object albaranes = contextoApp.getData().getJSONObject(0).get("imagenes");
            if (albaranes instanceof JSONArray) {
                albaranesjarray = (JSONArray) albaranes;
                for (int j = 0; j < albaranesjarray.length(); j++){
                    JSONObject row = albaranesjarray.getJSONObject(j);
                    if (row != null) {
                        Iterator<String> iter = row.keys();
                        while (iter.hasNext()) {
                            String fClave = (String)iter.next();
                            // A non-numeric key throws a NumberFormatException that escapes this
                            // method to resultadoComando's catch.
                            Integer idimgop = Integer.parseInt(fClave);

                            try {
                                byte[] imgDecode = Base64.decode(((String) row.get(fClave)).getBytes(),0); // Base64.DEFAULT
                                bmpArticulo = BitmapFactory.decodeByteArray(imgDecode, 0, imgDecode.length);

                                if (fRegistroMto!=null) {
                                    ((CArticulo) ((actividadMto) getActivity()).getRegistroMto()).addimgarticulo(idimgop, bmpArticulo);
                                }

                            } catch (JSONException  e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is set on every call, but the tabs are built only once, because a non-null
     * actionBar ends the method early after the title.
     */
    private void inicializaVista(){
        if (modo_insert()){
            getActivity().setTitle(getResources().getString(R.string.nuevoarticulo));
        }else{
            getActivity().setTitle(getResources().getString(R.string.articulo)+": "+ getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titulo").asString());
        }

        if (actionBar!=null){
            return;
        }

        Log.v(LOG_TAG,"inicializaVista");

        actionBar = getActivity().getActionBar();
        // Tab navigation is what lets the tab listeners swap the child fragments.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable drawableFondoActionBar = ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias,null);
        actionBar.setStackedBackgroundDrawable(drawableFondoActionBar);

        // The tag set here becomes the child fragment's tag in onTabSelected.
        tabGeneral = actionBar.newTab().setText(fTabs[0]);
        tabGeneral.setTag(c_TAG_TAB_GENERAL);

        tabObservaciones = actionBar.newTab().setText(fTabs[1]);
        tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);

        // Each child is created once and reused on every tab switch; guardar casts these fields,
        // so they must exist before a save.
        frgMtoArticulosGeneral = new frgMtoArticulosGeneral();
        frgMtoArticulosObservaciones = new frgMtoArticulosObservaciones();

        tabGeneral.setTabListener(new MtoTabListener(frgMtoArticulosGeneral));

        tabObservaciones.setTabListener(new MtoTabListener(frgMtoArticulosObservaciones));

        // Adding the first tab selects it, which makes MtoTabListener put the general fragment
        // into the container.
        actionBar.addTab(tabGeneral);
        actionBar.addTab(tabObservaciones);

        if (modo_insert()){
        }

    }

    /**
     * Requests command 665 only when the activity holds no record, so a record already loaded, or
     * created for insert, is not fetched again.
     */
    @Override
    protected void ejecutaComandoInicio(){
        if (getRegistroMto()==null) {
            Log.v(LOG_TAG, "ejecutaComandoInicio");
            ((iActividadCMD) getActivity()).prepararElComando();
            ((iActividadCMD) getActivity()).showProgressDialog(true);
            ((iActividadCMD) getActivity()).addElParametro("idarticulos", String.valueOf(fidregistro));
            ((iActividadCMD) getActivity()).ejecutaElComando("665", this);
        }
    }

    /**
     * Requests command 332, whose reply adds images from the "imagen" key to the record.
     */
    protected void ejecutaComando332(){
        Log.v(LOG_TAG,"ejecutaComando332");
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        ((iActividadCMD) getActivity()).addElParametro("idarticulos", String.valueOf(fidregistro));
        ((iActividadCMD) getActivity()).ejecutaElComando("332", this);
    }

    /**
     * Filtering is not offered on this screen, so filtro does nothing.
     */
    @Override
    public Boolean filtrable() {
        return false;
    }

    @Override
    public Boolean lupafiltrable() { return false; }

    @Override
    public Boolean editable() {
        return feditable;
    }


    @Override
    public Boolean borrable() { return fborrable;}

    /**
     * Sends the command for the record's current action and reports true without waiting for the
     * reply; only delete mode actually sends 663.
     */
    @Override
    public Boolean borrar() {
        ejecutaComando();
        return true;
    }

    @Override
    public void cancelaEdicion() {
    }

    /**
     * Clearing the activity's record is what lets ejecutaComandoInicio pass its null check and
     * reload through command 665.
     */
    @Override
    public void recargarDatos() {
        ((actividadMto) getActivity()).setRegistroMto(null);
        setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
    }

    @Override
    public void actualizaProgreso(Integer fProgreso) {
    }

    @Override
    public void procesoCancelado() {
    }

    @Override
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {
    }

    /**
     * Order matters: the validation message is cleared, both children write their views into the
     * record, and only then is it validated. An empty message marks the record pendienteverificar
     * "1" and sends it; otherwise the message is shown and false is returned.
     */
    @Override
    public Boolean guardar() {
        fRegistroMto.setmsgvalidadatos("");

        ((frgMtoArticulosGeneral)frgMtoArticulosGeneral).saveData();
        ((frgMtoArticulosObservaciones)frgMtoArticulosObservaciones).saveData();
        validadatos();
        if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
            fRegistroMto.getArticulo().getFieldByNameFromIndex(0,"pendienteverificar").setValue("1");
            ejecutaComando();
            return true;
        } else {
            Utilidades.muestraVentanaMensaje(getActivity(),"Error validación",fRegistroMto.getmsgvalidadatos(),2);
            return false;
        }
    }

    private void checkifrecargartabnotas() {
    }

    private void validadatos() {

    }

    /**
     * Adds "idarticulos" and the record's JSON as parameters; if building them throws, a toast is
     * shown but the command is still sent. In view mode no command is sent.
     */
    private void ejecutaComando() {
        ((actividadMto) getActivity()).prepararComando();
        ((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);

        try {
            ((actividadMto) getActivity()).addParametroContextoHttp("idarticulos", fRegistroMto.getArticulo().getFieldByNameFromIndex(0,"idarticulos").asString() );
            ((actividadMto) getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            Utilidades.muestraMensajeToast((actividadMto) getActivity(), e.getMessage());
        }

        if (modo_insert()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ( (actividadMto) getActivity()).executeCommand( "661" );
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro) , 0);
        } else if (modo_update()){
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ( (actividadMto) getActivity()).executeCommand( "662" );
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro) , 0);
        }else if (modo_delete()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ( (actividadMto) getActivity()).executeCommand( "663" );
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro) , 0);
        }
    }

    /**
     * Only children currently attached under their tag are found, so the tab that is not shown is
     * skipped; a child sets its state from getEditando again when its view is recreated.
     */
    @Override
    public void enEdicion(Boolean editando) {
        //Buscamos si el fragment está creado.
        frgMtoArticulosGeneral fragmentGeneral = (frgMtoArticulosGeneral)getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
        //Cualquiera que sea el fragment dinámico, lo habilitamos o deshabilitamos.
        if (fragmentGeneral!=null){
            fragmentGeneral.habilitaControlesEdicion(editando);
        }
        frgMtoArticulosObservaciones fragmentObservaciones = (frgMtoArticulosObservaciones)getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);
        //Cualquiera que sea el fragment dinámico, lo habilitamos o deshabilitamos.
        if (fragmentObservaciones!=null){
            fragmentObservaciones.habilitaControlesEdicion(editando);
        }

    }

    /**
     * One listener per tab, each bound to a fixed child: selecting a tab replaces the container
     * content with that child under the tab's tag, and unselecting removes it, which triggers the
     * child's onPause.
     */
    private class MtoTabListener implements ActionBar.TabListener {
        Fragment fragment;

        public MtoTabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.remove(fragment);
        }
    }

    /**
     * These lifecycle overrides only call super and log under LOG_TAG.
     */
    @Override
    public void onAttach(final Activity activity){
        super.onAttach(activity);
        Log.v(LOG_TAG, "onAttach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Log.v(LOG_TAG, "onActivityCreated");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        Log.v(LOG_TAG, "onViewStateRestored");
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.v(LOG_TAG, "onStart");
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.v(LOG_TAG, "onResume");
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.v(LOG_TAG, "onPause");

    }

    @Override
    public void onStop(){
        super.onStop();
        Log.v(LOG_TAG, "onStop");
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        Log.v(LOG_TAG, "onDestroyView");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.v(LOG_TAG, "onDestroy");
    }

    @Override
    public void onDetach(){
        super.onDetach();
        Log.v(LOG_TAG, "onDetach");
    }

    @Override
    public void filtro(String filtrar) {

    }

}
