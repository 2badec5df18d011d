/*
 * Drives editing of one detalleventas record inside an actividadMto host, which owns the record;
 * this fragment keeps a cached reference to it in fRegistroMto. For an existing record,
 * ejecutaComandoInicio sends command 685, and resultadoComando installs the returned record and
 * calls inicializaVista. inicializaVista builds a single action bar tab that hosts a
 * frgMtoDetalleventasGeneral. In insert mode, onCreate creates an empty record locally and
 * onCreateView builds the view at once. guardar and borrar send 681, 682 or 683 depending on the
 * record's action, and cargarDatosAux sends 666 to fetch article data for the general tab.
 */
package com.teltemex.erp.fragmentos.Presupuestos;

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
import android.widget.Toast;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.Articulos.CArticulo;
import com.teltemex.erp.bdcom.tablas.Presupuestos.CDetalleventas;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

/**
 * Implements the iFragmentoMto callbacks that the host activity calls: the editable and borrable
 * queries, guardar, borrar, recargarDatos, cargarDatosAux and enEdicion.
 */
public class frgMtoDetalleventas extends frgBaseIFragmentoCMD implements iFragmentoMto {

    /**
     * Action code read from the arguments; a LOCK value is rewritten to VIEW in onCreate. After a
     * 685 load it is copied back onto the record.
     */
    private int faccionMto;
    /**
     * These two flags are returned by editable() and borrable(). They are cleared by a LOCK action
     * or by error 23.
     */
    private boolean feditable=true;
    private boolean fborrable=true;
    /**
     * Is -1 in insert mode and otherwise the idobjeto argument. It is sent as iddetalleventas with
     * command 685, and under error 21 it replaces a -1 id in the loaded record.
     */
    private int fidregistro;
    /**
     * Set only in insert mode, from idobjeto, with 0 mapped to -1; it is passed to the new
     * CDetalleventas.
     */
    private int fiddocumento;
    private String fnombreTablaMaestra;
    private String ftitulodocumento ="";

    /**
     * Created only in inicializaVista. guardar, validadatos and the 666 result all cast and call
     * it, so inicializaVista must have run before any of them.
     */
    private Fragment frgMtoDetalleventasGeneral;

    /** Barra de action.*/
    private ActionBar actionBar;
    /** Títulos de las pestañas.*/
    private String[] fTabs;
    /** Objeto pestaña.*/
    private Tab tabGeneral;
    /** Objeto registro detalleventas.*/
    protected CDetalleventas fRegistroMto;
    /** TAG para logs.*/
    private final String LOG_TAG = "test";
    /** TAG_TAB_GENERAL.*/
    private final String c_TAG_TAB_GENERAL ="GENERAL";
    /** tipomtodetalle.*/
    private BuscadorFromWeb.eTipoBusquedaArticulos ftipoMtoDetalle = BuscadorFromWeb.eTipoBusquedaArticulos.eDETALLE;


    /**
     * Re-reads the record from the host activity. It must follow every setRegistroMto on the
     * activity, or fRegistroMto keeps pointing at the previous object.
     */
    protected void assignRegistro() { fRegistroMto=getRegistroMto();}
    /** Obtiene el registro detalleventas.*/
    private CDetalleventas getRegistroMto(){ return (CDetalleventas)(((actividadMto) getActivity()).getRegistroMto());}
    /** Obtiene la acción mto.**/
    private Integer getAccionMto(){return fRegistroMto.getAccionMto();}
    /** Asigna la acción mto.**/
    @Override
    public void setAccionMto(int m) { fRegistroMto.setAccionMto(m);   }

    /**
     * These mode checks read the action stored on the record, not faccionMto, so setAccionMto
     * changes their answer.
     */
    private boolean modo_view()     {        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue());   }
    private boolean modo_insert()   {        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());   }
    private boolean modo_update()   {        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());   }
    private boolean modo_delete()   {        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue());   }

    /** Constructor.*/
    public      frgMtoDetalleventas() { }

    /** Nuevo objeto fragmento detalle presupuestos.* @param nombretabla      nombre de la tabla maestra.
     *  * @param idobjeto            id del registro.
     *  * @param ftitulopresuclic      titulo del documento.
     *  * @param accionmtoactividad  acción del Mto a realizar.
     *  * @param tipomtodetalle tipo mto detalle.*/
    public static frgMtoDetalleventas newInstance(String nombretabla, int idobjeto, String ftitulopresuclic, int accionmtoactividad, int tipomtodetalle) {
        // The search type is stored as the ordinal of eTipoBusquedaArticulos; onCreate turns it
        // back into the enum by indexing values().
        frgMtoDetalleventas _frgMtoDetalle = new frgMtoDetalleventas();
        Bundle args = new Bundle();
        args.putInt("accionmto", accionmtoactividad);
        args.putInt("idobjeto", idobjeto);
        args.putString("titulo",ftitulopresuclic);
        args.putInt(BuscadorFromWeb.c_TIPOBUSQUEDA,tipomtodetalle);
        args.putString("tabla",nombretabla);
        _frgMtoDetalle.setArguments(args);
        return _frgMtoDetalle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Picks up whatever record the activity already holds, which may be null.
        // ejecutaComandoInicio uses that null to decide whether to load.
        assignRegistro();
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            /* tabla maestra.*/
            fnombreTablaMaestra = getArguments().getString("tabla");

            // AccionMto.
            faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);
            // A LOCK action opens the record read-only: the mode becomes VIEW, editing and
            // deleting are disabled, and the host menu is reset after the flags change.
            if(faccionMto==constantes.c_ACCION_MTO_LOCK) {
                faccionMto=constantes.c_ACCION_MTO_VIEW;
                feditable=false;
                fborrable=false;
                ((actividadMto) getActivity()).resetMenu();
            }
            // Insert mode needs no load from the server. The start command is switched off, and a
            // new CDetalleventas for the parent document is installed on the activity, re-cached
            // and tagged as INSERT.
            if(faccionMto==constantes.c_ACCION_MTO_INSERT)
            {
                setEjecutarComandoInicioEnOnStart(false);
                fidregistro=-1;
                fiddocumento=getArguments().getInt("idobjeto");
                // An idobjeto of 0 means no parent document, so it is mapped to -1; for example,
                // idobjeto 0 gives fiddocumento -1.
                if(fiddocumento==0) fiddocumento=-1;
                ftitulodocumento=getArguments().getString("titulo");
                ((actividadMto) getActivity()).setRegistroMto(new CDetalleventas(AgoraERP.getAppContext(), fiddocumento));
                assignRegistro();
                setAccionMto(constantes.c_ACCION_MTO_INSERT);
            } else {
                // In every other mode, idobjeto is the id of the detail record to load with 685.
                fidregistro = getArguments().getInt("idobjeto");
            }

            // Only the first entry is used, as the title of the general tab.
            fTabs = getResources().getStringArray(R.array.listaopcionesmtodetalleventas);
            // If no search type was passed, the ordinal of eDETALLE is used as the default index.
            ftipoMtoDetalle = (BuscadorFromWeb.eTipoBusquedaArticulos.values()) [getArguments().getInt(BuscadorFromWeb.c_TIPOBUSQUEDA, BuscadorFromWeb.eTipoBusquedaArticulos.eDETALLE.ordinal())];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmentmto_main,container, false);
        ((actividadMto) getActivity()).muestraTvPendienteVerificar(false,"");
        // Only insert mode builds the tabs here. In the other modes inicializaVista runs once the
        // 685 result arrives in resultadoComando.
        if(faccionMto==constantes.c_ACCION_MTO_INSERT)
        {
            inicializaVista();
            rootView.clearFocus();
            Utilidades.escondeteclado(getActivity());
        }
        return rootView;
    }

    @Override
    public void resultadoComando(JSONObject resultado) {
        // Handles the reply of every command this fragment sends, dispatching on the command code
        // recorded in contextoApp.
        if (contextoApp.getHayJSON()) {
            try {
                Boolean tuvoerrores = (((actividadMto) getActivity()).hayErrores());
                // The error code is parsed as an int. A non-numeric value throws, and the catch
                // below reports error:0002 and returns false to the host.
                int icodigoerror=Integer.parseInt(contextoApp.getError());
                // Codes 21, 22 and 23 count as success with a pending-verification warning; any
                // other error goes to the else branch.
                if (!tuvoerrores || icodigoerror==constantes.c_CODIGOERROR_21 || icodigoerror==constantes.c_CODIGOERROR_22 || icodigoerror==constantes.c_CODIGOERROR_23){
                    switch (Integer.parseInt(contextoApp.getComandoEntrada())) {
                        case 685:
                            if (contextoApp.getHayArrayJSon()) {
                                ((actividadMto) getActivity()).setRegistroMto(new CDetalleventas(contextoApp.getData()));
                                assignRegistro();
                                setAccionMto(faccionMto);
                                inicializaVista();

                                // Error 21 marks a pending insert. If the returned id is still -1,
                                // it is overwritten with fidregistro so later saves carry that id.
                                if(icodigoerror==constantes.c_CODIGOERROR_21){
                                    CDetalleventas registro = (CDetalleventas) ((actividadMto)getActivity()).getRegistroMto();
                                    if (registro.getDetalleventas().getFieldByNameFromIndex(0, "iddetalleventas").asString().equals("-1")) {
                                        registro.getDetalleventas().getFieldByNameFromIndex(0, "iddetalleventas").setValue(String.valueOf(fidregistro));
                                    }
                                    String msg = getResources().getString(R.string.pendienteinsert);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), msg, 1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msg);
                                }
                                if (icodigoerror==constantes.c_CODIGOERROR_22) {
                                    String msg = getResources().getString(R.string.pendienteupdate);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), msg, 1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msg);
                                }
                                // Error 23 marks a pending delete, so the record becomes neither
                                // editable nor deletable and the host menu is reset.
                                if (icodigoerror==constantes.c_CODIGOERROR_23) {
                                    feditable=false;
                                    fborrable=false;
                                    ((actividadMto) getActivity()).resetMenu();
                                    String msg = getResources().getString(R.string.pendientedelete);
                                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), msg, 1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msg);
                                }
                            } else {
                                // A 685 reply without a data array switches the host to its error
                                // fragment.
                                getActivity().setTitle(getResources().getString(R.string.nota) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto) getActivity()).muestraFragmentoError();
                                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoDetalleventas: error:0004");
                            }
                            break;
                        case 666:
                            // Command 666 returns article data. It is attached to the record and
                            // the general tab is told to refresh its article fields.
                            if (contextoApp.getHayArrayJSon()) {
                                CArticulo fregistro = new CArticulo(contextoApp.getData());
                                getRegistroMto().setArticulo(fregistro);
                                ((frgMtoDetalleventasGeneral)frgMtoDetalleventasGeneral).actualizaArticulo();
                            }
                            break;
                        // A reply to insert, update or delete ends the maintenance and reports
                        // success to the host.
                        case 681:
                        case 682:
                        case 683:
                            ((actividadMto) getActivity()).devuelveResultado(true);
                            break;

                        default:
                    }
                } else {
                    ((actividadMto) getActivity()).muestraFragmentoError();
                    // The error message combines the application error text with the last HTTP
                    // error on separate lines.
                    String texto = contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError();
                    Utilidades.muestraMensajeToast(getActivity(),texto , 2);
                    ((actividadMto) getActivity()).devuelveResultado(false);
                }
            } catch (Exception e) {
                ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoDetalleventas: error:0002");
                ((actividadMto) getActivity()).devuelveResultado(false);
            }
        } else {
            ((actividadMto) getActivity()).muestraFragmentoError();
            ((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoDetalleventas: error:0001");
            ((actividadMto) getActivity()).devuelveResultado(false);
        }
    }

    /** Inicializa la vista.*/
    private void inicializaVista() {
        // In insert mode the title is fixed. Otherwise it shows the articulo field of the first
        // detail row.
        if (modo_insert()) {
            /* si esta insertando cambiamos el título de la actividad.*/
            getActivity().setTitle(getResources().getString(R.string.nuevodetalleventas));
        } else {
            /* cambiamos el título de la actividad.*/
            getActivity().setTitle(getResources().getString(R.string.detalleventas)
                    + ": "
                    +  getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "articulo").asString());
        }

        // The tabs are built only once. A later call, such as after recargarDatos reloads with
        // 685, only updates the title.
        if (actionBar != null) return;
        Log.v(LOG_TAG,"inicializaVista");
        actionBar = getActivity().getActionBar();
        /* añadimos las pestañas configuradas.*/
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias,null));

        // 1ª pestaña.
        tabGeneral = actionBar.newTab().setText(fTabs[0]);
        // This tag is passed to the listener as the fragment tag, which is how enEdicion finds the
        // general fragment.
        tabGeneral.setTag(c_TAG_TAB_GENERAL);
        // The general tab receives the search type decoded in onCreate.
        frgMtoDetalleventasGeneral = new frgMtoDetalleventasGeneral(ftipoMtoDetalle);
        tabGeneral.setTabListener(new MtoTabListener(frgMtoDetalleventasGeneral));
        actionBar.addTab(tabGeneral);

        if (modo_insert()) {
            ;
        }
    }


    @Override
    protected void ejecutaComandoInicio() {
        // Loads only when the activity holds no record, so insert mode never loads and
        // recargarDatos clears the record first.
        if (getRegistroMto() == null){
            Log.v(LOG_TAG,"ejecutaComandoInicio");
            ((iActividadCMD) getActivity()).prepararElComando();
            ((iActividadCMD) getActivity()).showProgressDialog(true);
            ((iActividadCMD)getActivity()).addElParametro("iddetalleventas", String.valueOf(fidregistro));
            ((iActividadCMD) getActivity()).addElParametro("tabla", fnombreTablaMaestra);
            ((iActividadCMD) getActivity()).ejecutaElComando("685", this);
        }
    }

    /** Ejecuta un comando auxiliar.
     *
     * @param comando             comando a ejecutar.
     * @param idarticulos         Artículo.
     * @param titulo              Título.
     * @param idclientes          Cliente.
     * @param iddetpropiedadart1  Propiedad 1 del artículo.
     * @param iddetpropiedadart2  Propiedad 2 del artículo.
     * @param idlotes             Lote.
     */
    protected void ejecutaComandoDatosAux(String comando, Integer idarticulos, String titulo, Integer idclientes, Integer iddetpropiedadart1, Integer iddetpropiedadart2, Integer idlotes) {
        Log.v("test","ejecutaComandoDatosAux");
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        // Parameters are added and the request is sent only for command 666, the article lookup.
        if (comando.equals("666")) {
            ((iActividadCMD)getActivity()).addElParametro("idarticulos", String.valueOf(idarticulos));
            ((iActividadCMD)getActivity()).addElParametro("idclientes", String.valueOf(idclientes));
            ((iActividadCMD)getActivity()).addElParametro("iddetpropiedadart1", String.valueOf(iddetpropiedadart1));
            ((iActividadCMD)getActivity()).addElParametro("iddetpropiedadart2", String.valueOf(iddetpropiedadart2));
            ((iActividadCMD)getActivity()).addElParametro("idlotes", String.valueOf(idlotes));
            ((iActividadCMD) getActivity()).ejecutaElComando(comando, this);
        }
    }

    /**
     * Filtering and the search icon are not supported by this maintenance screen.
     */
    @Override
    public Boolean filtrable() {
        return false;
    }

    @Override
    public void filtro(String cadena) {

    }

    @Override
    public Boolean lupafiltrable() {
        return false;
    }

    @Override
    public void cancelaEdicion() {

    }

    /**
     * Reports the flags that LOCK mode and error 23 can clear.
     */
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
        // ejecutaComando picks the command from the record's action, so 683 is sent only if the
        // action is already DELETE. The true return does not reflect the outcome, which arrives
        // later in resultadoComando.
        ejecutaComando();
        return true;
    }

    @Override
    public void recargarDatos() {
        ((actividadMto) getActivity()).setRegistroMto(null);
        setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
    }

    @Override
    public void cargarDatosAux(String tipoBusqueda, Integer idarticulos, String titulo, Integer idclientes, Integer iddetpropiedadart1, Integer iddetpropiedadart2, Integer idlotes) {
        setEjecutarComandoInicioEnOnStart(false);
        // Only the "articulo" search type triggers a request; other types do nothing.
        if (tipoBusqueda.equals("articulo")) {
            ejecutaComandoDatosAux("666", idarticulos, titulo, idclientes, iddetpropiedadart1, iddetpropiedadart2, idlotes);
        }
    }

    /** Guarda los datos.*/
    @Override
    public Boolean guardar() {
        // The order matters: the message is cleared, the UI values are copied into the record,
        // validation appends messages, and only an empty message lets the record be sent.
        fRegistroMto.setmsgvalidadatos("");
        ((frgMtoDetalleventasGeneral) frgMtoDetalleventasGeneral).saveData();
        validadatos();
        if (fRegistroMto.getmsgvalidadatos().isEmpty()){
            // Every saved record is flagged pendienteverificar=1 before the JSON is built.
            fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");
            ejecutaComando();
            return true;
        }
        else {
            Utilidades.muestraVentanaMensaje(getActivity(), "Error validación", fRegistroMto.getmsgvalidadatos(), 2);
            return false;
        }
    }

    /** Valida los datos.*/
    private void validadatos() {
        // Errors accumulate into one message. For example, an idarticulos of -1 and an empty
        // idalmacenes append two lines, and guardar shows both.
        if (! ((frgMtoDetalleventasGeneral) frgMtoDetalleventasGeneral).validaDatos()){
            String err = ((frgMtoDetalleventasGeneral) frgMtoDetalleventasGeneral).getErrorValidacion();
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + " " + fRegistroMto.getRegistroDocumento().getTextoParaTituloDocumento(getActivity()) + " : " + getString(R.string.revisedatosnovalidos) + " " + "\n" + err);
        }
        // The name of the parent id field is built from the master table name: a master table
        // named X is checked through the field idX.
        String id=getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0,"id"+getRegistroMto().getRegistroDocumento().getNombreTablaMaestra()).toString();
        if (id.equals("-1") || id.equals("")) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() +  fRegistroMto.getRegistroDocumento().getTextoParaTituloDocumento(getActivity()) + " : " + getString(R.string.datoobligatorio) + " \n");
        }
        id=getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0,"idarticulos").asString();
        if (id.equals("-1") || id.equals("")) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() +  getString(R.string.articulo)  + " : " + getString(R.string.datoobligatorio) + " \n");
        }
        id=getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0,"idapartados").asString();
        if (id.equals("-1") || id.equals("")) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() +  getString(R.string.apartado)  + " : " + getString(R.string.datoobligatorio) + " \n");
        }
        id=getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0,"idalmacenes").asString();
        if (id.equals("-1") || id.equals("")) {
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() +  getString(R.string.almacen)  + " : " + getString(R.string.datoobligatorio) + " \n");
        }
    }


    /** Ejecuta el comando Json para guardar/eliminar los datos.*/
    private void ejecutaComando() {
        ((actividadMto) getActivity()).prepararComando() ;
        ((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);
        // A failure while adding parameters is only shown as a toast, and the command below is
        // still sent.
        try {
            ((actividadMto) getActivity()).addParametroContextoHttp("iddetalleventas", fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0,"iddetalleventas").asString());
            ((actividadMto) getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
            ((actividadMto) getActivity()).addParametroContextoHttp("tabla", fRegistroMto.getRegistroDocumento().getNombreTablaMaestra());
        } catch (Exception e) {
            e.printStackTrace();
            Utilidades.muestraMensajeToast((actividadMto) getActivity(), e.getMessage());
        }
        // Insert sends 681, update sends 682 and delete sends 683. In view mode no command is
        // sent.
        if (modo_insert()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("681");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), Toast.LENGTH_SHORT);
        } else if (modo_update()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("682");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), Toast.LENGTH_SHORT);
        } else if (modo_delete()) {
            ((iActividadCMD) getActivity()).showProgressDialog(false);
            ((actividadMto) getActivity()).executeCommand("683");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void actualizaProgreso(Integer uProgreso) {

    }

    @Override
    public void procesoCancelado() {

    }

    /** Habilita o deshabilita los controles de edición de la pestaña general.* @param editando estado de la edicion.
     */
    @Override
    public void enEdicion(Boolean editando) {
        // The fragment is found by the tag set when the tab was selected; it is null if the tab
        // fragment is not attached.
        frgMtoDetalleventasGeneral frg = (frgMtoDetalleventasGeneral) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
        if (frg != null) {
            frg.habilitaControlesEdicion(editando);
        }
    }


    /**
     * These lifecycle overrides only call super and log under LOG_TAG.
     */
    @Override
    public void onAttach(Activity activity) {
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


    /* Objeto para las pestañas de las pestañas detalleventas Mto.*/
    private class MtoTabListener implements ActionBar.TabListener {
        /**
         * The same fragment instance is reused each time the tab is selected.
         */
        Fragment fragment;
        /** Constructor.* @param fragment fragmento.*/
        public MtoTabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(Tab tab, FragmentTransaction ft) {
            // Replaces the container's content with the fragment, tagged with the tab's tag so it
            // can be looked up by that tag.
            ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
        }

        @Override
        public void onTabUnselected(Tab tab, FragmentTransaction ft) {
            // Removes the fragment when another tab is selected.
            ft.remove(fragment);
        }

        @Override
        public void onTabReselected(Tab tab, FragmentTransaction ft) {
        }
    }

}
