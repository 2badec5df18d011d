/*
 * Shows a refreshable list of vending collection records ("recaudacion") and opens related screens
 * for each one. Each load builds a parameter set on the host activity through iActividadCMD,
 * including the date range, filter, listing option and sub-option, and any origin object or local
 * id, then runs command "325". The response comes back through resultadoComando. The arguments
 * read in onCreate fix the option, sub-option and the context the whole screen works in. Row taps,
 * the new-record button, the long-press menu and the swipe gesture all lead either to another
 * activity or to a new call of ejecutaComando.
 */
package com.teltemex.erp.fragmentos.RecaudacionVending;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Firma;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the list's item click listener and as the swipe-to-refresh listener; both are wired to
 * views in onCreateView, so neither works before the view exists.
 */
public class frgListaRecaudacionVending extends frgBaseIFragmentoCMDListView
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Handed to the base class through setRegistros; later lookups go back through getRegistros(),
     * so this field and the base class refer to the same ListView.
     */
    private ListView flistadocumentos;
    /**
     * Filled in onCreateView from R.array.listaopcionesrecaudacion. Each array index is used as
     * the menu item id and compared with the c_opcion_* constants, so the array order must match
     * those constants.
     */
    private String[] menuItems;

    private SwipeRefreshLayout swipeRefreshLayout;

    private DateDisplayPicker ddpfechadesde;
    private DateDisplayPicker ddpfechahasta;

    /**
     * Both dates start as the current moment; ffechadesde is moved back a month in onCreateView,
     * and the pickers' callbacks replace both later.
     */
    private Date ffechadesde = new Date();
    private Date ffechahasta = new Date();


    /**
     * Every branch of onCreate sets opcion_102; the sub-option is chosen from 201 to 203 by what
     * the arguments contain.
     */
    public static final int opcion_101 = 101;
    public static final int opcion_102 = 102;


    public static final int subopcion_201 = 201;
    public static final int subopcion_202 = 202;
    public static final int subopcion_203 = 203;
    public static final int subopcion_204 = 204;


    /**
     * A value of 0 means no origin; all three ids are only tested with "> 0" or "!=" comparisons.
     */
    private int fidentiadesorigen = 0;
    private int fidobjetoorigen = 0;
    /**
     * Read with Bundle.getInt without a default, so a missing key yields 0 and is treated as "no
     * local".
     */
    private Integer fidlocalescliente = 0;
    private String ftitulolocalcliente = "";

    /**
     * These defaults stay in force when the fragment is created without arguments.
     */
    private int fopcionlistado = opcion_102;
    private int fsubopcionlistado = subopcion_201;

    private TextView tvlocalcabecera;
    Button btnnuevoregistro;

    Preferencias fpreferencias;

    /**
     * Each constant is both a position in menuItems and the menu item id that
     * onContextItemSelected switches on.
     */
    private static final int c_opcion_instalacion = 0;
    private static final int c_opcion_reposicion = 1;
    private static final int c_opcion_firma = 2;
    private static final int c_opcion_gestiondocumental = 3;
    private static final int c_opcion_informe = 4;

    /**
     * Shows the swipe spinner and reloads without the progress dialog; resultadoComando turns the
     * spinner off again.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);
    }

    /**
     * The bundle keys here must match the keys read in onCreate; the local title travels under
     * "titulo2".
     */
    public static frgListaRecaudacionVending newInstance(int identidadesorigen, int idobjetoorigen, int fidlocalescliente, String ftitulolocal){
        frgListaRecaudacionVending fragment = new frgListaRecaudacionVending();
        Bundle args=new Bundle();
        args.putInt("identidadesorigen",identidadesorigen);
        args.putInt("idobjetoorigen", idobjetoorigen);
        args.putInt("idlocalescliente", fidlocalescliente);
        args.putString("titulo2",ftitulolocal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An origin entity takes precedence over a local. For example, identidadesorigen 0 with
        // idlocalescliente 15 gives sub-option 202; both 0 gives 203; identidadesorigen 5 gives
        // 201 whatever the local is.
        if (getArguments() != null) {
            fidentiadesorigen = getArguments().getInt("identidadesorigen", 0);
            fidobjetoorigen = getArguments().getInt("idobjetoorigen", 0);
            fidlocalescliente = getArguments().getInt("idlocalescliente");
            ftitulolocalcliente = getArguments().getString("titulo2");

            if(fidentiadesorigen >0) {
                fopcionlistado = opcion_102;
                fsubopcionlistado = subopcion_201;
            }else {
                if(fidlocalescliente >0) {
                    fopcionlistado = opcion_102;
                    fsubopcionlistado = subopcion_202;
                }else {
                    fopcionlistado = opcion_102;
                    fsubopcionlistado = subopcion_203;
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle(getString(R.string.recaudacion));
        // The host's filter is cleared each time the view is built, so a search left over from
        // another screen is not sent with this list's first query.
        fpreferencias = new Preferencias(AgoraERP.getAppContext(), false);

        ((iActividadCMD)this.getActivity()).setFiltro("");

        View view = inflater.inflate(R.layout.fragment_frg_recaudacion_vending, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayout lllocal = (LinearLayout)view.findViewById(R.id.layoutlocal);
        tvlocalcabecera = (TextView)view.findViewById(R.id.tvlocalcabecera);

        // For local id 15 with title T the header reads "Local: (15) - T"; without a local the
        // whole header row is removed.
        if(fidlocalescliente >0) {
            lllocal.setVisibility(View.VISIBLE);
            tvlocalcabecera.setText("Local: (" + fidlocalescliente + ") - " + ftitulolocalcliente);
        }else
            lllocal.setVisibility(View.GONE);

        // Visibility depends on the auto-sale flag, but the click handler below is attached only
        // for web profile type 1, so for other profiles a tap on the button has no handler.
        btnnuevoregistro = (Button)view.findViewById(R.id.btnnuevoregistro);
        if(contextoApp.getAutoventaActivado())
            btnnuevoregistro.setVisibility(View.VISIBLE);
        else
            btnnuevoregistro.setVisibility(View.GONE);

        if(contextoApp.getIdtiposperfilweb().intValue() == 1) {
            btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is below 1, so llamaMantenimiento opens the maintenance screen in insert
                    // mode.
                    llamaMantenimiento(-1);
                }
            });
        }

        flistadocumentos = (ListView)view.findViewById(R.id.lvdocumentos);
        /*Cuando se quiera cambiar cualquier registro de la lista en cuanto se seleccione*/
        flistadocumentos.setOnItemClickListener(this);
        // Must run before registerForContextMenu, which reads the list back through
        // getRegistros().
        setRegistros(flistadocumentos);
        /*Para que salga el menu contextual al pulsar sobre un registro*/
        registerForContextMenu(getRegistros());

        // The start date goes back one month unless the origin entity equals
        // c_ENTIDAD_ITEMSLISTATAREAS, in which case it stays at today.
        if(fidentiadesorigen != Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS))
            ffechadesde = Utilidades.sumarRestarMesesFecha(ffechadesde,-1);

        ddpfechadesde = (DateDisplayPicker)view.findViewById(R.id.idfechadesde);
        // Each date change stores the new value and reloads at once with the progress dialog; the
        // "to" picker below does the same for ffechahasta.
        ddpfechadesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateAsString, int year, int month, int day) {
                ffechadesde = date;
                ejecutaComando(true);
            }
        });
        ddpfechadesde.setDate(ffechadesde);

        ddpfechahasta = (DateDisplayPicker)view.findViewById(R.id.idfechahasta);
        ddpfechahasta.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateAsString, int year, int month, int day) {
                ffechahasta = date;
                ejecutaComando(true);
            }
        });

        // When tied to one origin object the date controls are hidden, but ejecutaComando still
        // sends both dates as parameters.
        if(fidobjetoorigen > 0) {
            ddpfechadesde.setVisibility(View.GONE);
            ddpfechahasta.setVisibility(View.GONE);
            view.findViewById(R.id.tvfechadesde).setVisibility(View.GONE);
            view.findViewById(R.id.tvfechahasta).setVisibility(View.GONE);
        }

        menuItems = getResources().getStringArray(R.array.listaopcionesrecaudacion);

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){

        // Items use the list's id as their group id so that onContextItemSelected can tell them
        // apart from other menus.
        if(v.getId() == R.id.lvdocumentos) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);

            // Index 0 needs access right 7, index 2 needs web profile 1, and the others are always
            // added. For example, profile 2 without right 7 sees items 1, 3 and 4.
            for (int i = 0; i < menuItems.length; i++) {
                /*Solo si se tiene acceso a la opción 7*/
                if(i == c_opcion_instalacion){
                    if(mainPlagiser.tieneAccesoA(7)) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                }
                else{
                    /*Solo para el perfil web 1*/
                    if(i == c_opcion_firma){
                        if(contextoApp.getIdtiposperfilweb().intValue() == 1) {
                            menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                        }
                    }else {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu items from other groups fall through to the superclass.
        if (item.getGroupId() == R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList)getRegistros().getAdapter();
            // The record under the long-pressed row; all branches read their ids and titles from
            // it.
            CTFieldList diario = (CTFieldList)adaptador.getItem(info.position);
            Integer regid=0;
            Intent i ;
            switch(item.getItemId()){
                // Each branch that starts an activity first calls
                // setEjecutarComandoInicioEnOnStart(false). Only request code 23 leads to a reload
                // in onActivityResult, so returning from codes 2 and 0 does not refresh the list
                // here.
                case c_opcion_instalacion:
                    regid = diario.getField("idlocalescliente").asInteger();
                    i = new Intent(getActivity(), actividadMto.class);
                    i.putExtra("opcionmto", 7);
                    i.putExtra("idobjeto", regid.intValue());
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 2);
                    break;
                case c_opcion_reposicion:
                    regid = diario.getField("idvrecaudacion").asInteger();
                    i = new Intent(getActivity(),actividadLista.class);
                    i.putExtra("opcionlista", 28);
                    i.putExtra("identidadesorigen", 49);
                    i.putExtra("idobjetoorigen", regid);
                    // The child list's title joins the record title and its date formatted for the
                    // activity's locale.
                    i.putExtra("tituloobjeto", diario.getField("titulo").asString()+" "+
                                                    diario.getField("fecha").asDateString(getActivity()));
                    i.putExtra("idobjeto", diario.getField("idnumeroseries").asInteger());
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 0);
                    break;
                case c_opcion_firma:
                    regid = diario.getField("idvrecaudacion").asInteger();
                    // Uses toString() on the field, where the other branches use asString().
                    String titulo = diario.getField("localescliente").toString();
                    firmaRecaudacion(regid, titulo);
                    break;
                case c_opcion_gestiondocumental:
                {
                    regid = diario.getField("idlocalescliente").asInteger();
                    // Documents are looked up by the local id together with the collection id and
                    // its title.
                    Utilidades.muestraListaDocumentos(this, 2, regid, 49,
                            diario.getField("idvrecaudacion").asInteger(),
                            diario.getField("titulo").asString());
                }
                break;
                case c_opcion_informe:
                {
                    regid = diario.getField("idvrecaudacion").asInteger();
                    // The report is parameterised by idvrecaudacion. The supplier and the local
                    // are then offered as e-mail recipients, using the addresses and names found
                    // on the row.
                    cSeleccionInforme seleccionInformes = cSeleccionInforme.newInstance(getActivity(),
                            4, 23,
                            cSeleccionInforme.setParametro("idvrecaudacion", regid.toString()), "",
                            getString(R.string.recaudacion)+" "+ diario.getField("titulo").toString(), 49, regid);
                    seleccionInformes.addDestinatario(diario.getField("emailproveedores").toString(),
                                                         diario.getField("proveedores").toString(),
                                                         getString(R.string.proveedor));
                    seleccionInformes.addDestinatario(diario.getField("emaillocalescliente").toString(),
                                                        diario.getField("localescliente").toString(),
                                                        getString(R.string.local));
                    seleccionInformes.show();

                }
                break;
            }
            // Returns true for any item in this group, including ids that match no case.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Both ids are passed as strings and the activity is started without a request code, so
     * signing never triggers a reload.
     */
    private void firmaRecaudacion(Integer idrecaudacion, String titulo) {
        Intent i;
        i = new Intent(getActivity(), Firma.class);
        i.putExtra("identidades", "49");
        i.putExtra("idobjeto", idrecaudacion.toString());
        i.putExtra("titulo", titulo);
        startActivity(i);
    }

    /**
     * prepararElComando runs before any parameter is added, and ejecutaElComando runs last.
     * iditemslistatareas is sent only when an origin object exists, while idlocalescliente is
     * always sent, as "0" when there is no local.
     */
    protected void ejecutaComando(Boolean mostrarprogreso){
        ((iActividadCMD)getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).showProgressDialog(mostrarprogreso);

        ((iActividadCMD)getActivity()).addElParametro("fechainicio", contextoApp.getFechaParaParametro(ffechadesde));
        ((iActividadCMD)getActivity()).addElParametro("fechafinal", contextoApp.getFechaParaParametro(ffechahasta));

        // filtrable() always returns true, so the host's current filter text is always part of the
        // query.
        if(filtrable())
            ((iActividadCMD)getActivity()).addElParametro("filtro", ((iActividadCMD)getActivity()).getFiltro());

        ((iActividadCMD)getActivity()).addElParametro("opcion", String.valueOf(fopcionlistado));
        ((iActividadCMD)getActivity()).addElParametro("subopcion", String.valueOf(fsubopcionlistado));
        if(fidobjetoorigen >0)
            ((iActividadCMD) getActivity()).addElParametro("iditemslistatareas", String.valueOf(fidobjetoorigen));

        ((iActividadCMD)getActivity()).addElParametro("idlocalescliente", String.valueOf(fidlocalescliente));

            ((iActividadCMD) getActivity()).ejecutaElComando("325", this);
    }
    /**
     * The base-class hook for the initial load; it shows the progress dialog, unlike a swipe
     * refresh.
     */
    @Override
    protected void ejecutaComandoInicio(){
        ejecutaComando(true);
    }
    /**
     * After the base class has handled the response, the swipe spinner is stopped; this is
     * harmless when the load did not come from a swipe.
     */
    @Override
    public void resultadoComando(JSONObject jsonRespuesta) {
        super.resultadoComando(jsonRespuesta);

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * An id below 1 means a new record: insert mode is requested and the origin ids are passed
     * along. A real id opens the existing record without an action extra. The local id and title
     * are sent in both cases, and request code 23 ensures the list reloads on success.
     */
    private void llamaMantenimiento(int iddocumento) {
        Intent i;
        i = new Intent(getActivity(), actividadMto.class);
        i.putExtra("opcionmto", 25);
        i.putExtra("idobjeto", iddocumento);
        if (iddocumento <1) {
            i.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
            i.putExtra("identidadesorigen", fidentiadesorigen);
            i.putExtra("idobjetoorigen", fidobjetoorigen);
        }
        i.putExtra("idobjeto2", fidlocalescliente);
        i.putExtra("titulo2", ftitulolocalcliente);
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(i, 23);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only web profile 1 can open a row for editing; other profiles get no reaction to a tap.
        if(contextoApp.getIdtiposperfilweb().intValue() == 1) {
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
            CTFieldList diario = (CTFieldList) adaptador.getItem(position);
            llamaMantenimiento(diario.getField("idvrecaudacion").asInteger());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads without the dialog, and only when the maintenance screen from llamaMantenimiento
        // returns RESULT_OK.
        if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK) {
                ejecutaComando(false);
            }
        }
    }
    @Override
    public Boolean filtrable(){
        return true;
    }
    @Override
    public Boolean lupafiltrable(){
        return true;
    }
    /**
     * The list reports itself as neither editable nor deletable; changes go through the
     * maintenance activity instead.
     */
    @Override
    public Boolean editable(){
        return false;
    }
    @Override
    public Boolean borrable(){
        return false;
    }
    /**
     * Any filter change simply reruns the command, which picks up the new filter text from the
     * host.
     */
    @Override
    public void filtro(String filtro) {
        if(filtrable())
            ejecutaComando(true);
    }

    @Override
    protected BaseAdapter crearAdaptador(){

        // Binds each row record to R.layout.itemlistarecaudacionvending; the field names used here
        // must match the columns returned by the command.
        BaseAdapter adaptador = new AdaptadorTableFieldList(getActivity(), getListaRegistros(),
                R.layout.itemlistarecaudacionvending) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View view) {

                ((TextView)view.findViewById(R.id.tvidlocalescliente)).setText(registro.getField("localescliente").asString());
                ((TextView)view.findViewById(R.id.tvproveedores)).setText(registro.getField("proveedores").asString());
                // When the screen is tied to one local, the local column is hidden because the
                // header already shows it.
                if(fidlocalescliente > 0)
                    (view.findViewById(R.id.lltvidlocalescliente)).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.tvtitulo)).setText(registro.getField("titulo").asString());
                TextView tvfecharecaudacion =  (TextView)view.findViewById(R.id.tvfecha);
                tvfecharecaudacion.setText(registro.getField("fecha").asDateString(getActivity()));

                // Both dates are reduced to ISO date strings, so only the calendar day is
                // compared; a record dated today gets blue text.
                if (Utilidades.getDateAsStringISO(registro.getField("fecha").asDate())
                        .equals(Utilidades.getDateAsStringISO(Calendar.getInstance().getTime()))) {
                    tvfecharecaudacion.setTextColor(Color.BLUE);
                }

                ((TextView)view.findViewById(R.id.tvhora)).setText(registro.getField("hora").asString());
                ((TextView)view.findViewById(R.id.tvimporterecaudado)).setText(Utilidades.mostrarDatoDecimal(registro.getField("importerecaudado").asString())+" €");
                ((TextView)view.findViewById(R.id.tvimportefallos)).setText(Utilidades.mostrarDatoDecimal(registro.getField("importefallos").asString())+" €");

                ImageView ivtrazabilidad = (ImageView)view.findViewById(R.id.ivIconoDocumento);
                // A positive identidades value marks the record as linked to another entity and
                // adds the traceability border to the icon.
                if (registro.getField("identidades").asInteger() > 0) {
                    setBordeIconoPorTrazabilidad(ivtrazabilidad);
                }

                ImageView cbfirmado = (ImageView) view.findViewById(R.id.cbfirmado);
                // The signed tick is shown only when firmado is exactly 1.
                if (registro.getField("firmado").asInteger() != 1) {
                    cbfirmado.setVisibility(View.GONE);
                } else {
                    cbfirmado.setVisibility(View.VISIBLE);
                }
            }

            // Both icon ids are 0.
            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }
        };
        return adaptador;
    }

    @Override
    protected String getNombreTabla() {
        return "vrecaudacion";
    }

    /**
     * Cancel and progress callbacks are left empty; the only progress shown is the host dialog and
     * the swipe spinner.
     */
    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

}
