/*
 * Shows a dated list of task items and drives every server request through the host activity's
 * command interface. Each request runs in the same order: showProgressDialog, prepararElComando,
 * one or more addElParametro calls, then ejecutaElComando with a command code and this fragment as
 * receiver. Replies come back in resultadoComando. Command 320 loads the list for the chosen date,
 * user, status filter and text filter. Command 321 changes one item's state and sends the last
 * known device position. Command 701 stores a captured location and then triggers a 320 reload.
 * The host activity must implement iActividadCMD, because every command path casts getActivity()
 * to it.
 */
package com.teltemex.erp.fragmentos.listatareas;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Erp.cMuestraObservacionesActualiza;
import com.teltemex.components.Erp.cPosponerElementoRuta;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Localizacion.LocalizacionActivity;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Date;

import org.json.JSONObject;

/**
 * Registered as both the item click listener and the swipe refresh listener of its own list, so
 * taps open the observations dialog and pull-to-refresh reloads with command 320.
 */
public class frgListaTareas extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Options 0 to 17 are positions in the listaopcionesmenulistatareas string array.
     * onCreateContextMenu uses each position as the menu item id, and onContextItemSelected
     * switches on these same numbers, so the array order must match them.
     */
    private static final int c_opcion_albaranes=0;
    private static final int c_opcion_albaranes_todos=1;
    private static final int c_opcion_cerrar=2;
    private static final int c_opcion_encurso=3;
    private static final int c_opcion_posponer=4;
    private static final int c_opcion_facturas=5;
    private static final int c_opcion_facturas_todos=6;
    private static final int c_opcion_presupuestos=7;
    private static final int c_opcion_presupuestos_todos=8;
    private static final int c_opcion_pedidos=9;
    private static final int c_opcion_pedidos_todos=10;
    private static final int c_opcion_oportunidades=11;
    private static final int c_opcion_ver_mapa=12;
    private static final int c_opcion_recibos_cliente=13;
    private static final int c_opcion_capturar_localizacion=14;
    private static final int c_opcion_cliente=15;
    private static final int c_opcion_llamar_movil=16;
    private static final int c_opcion_llamar_fijo=17;
    private static final int c_opcion_recaudacion_vending=18;
    /**
     * Chooses which context menu set is built: the per-index route options, or only the vending
     * collection entry.
     */
    private static final int c_menu_ruta=1;
    private static final int c_menu_vending=2;

    /**
     * The list view whose adapter rows are read, by position, in both the tap handler and the
     * context menu handler.
     */
    private AbsListView  flistatareas;

    /**
     * Date picker; each change stores the date in ffecha and reloads the list.
     */
    private DateDisplayPicker ddpfecha;

    //para el menu de la ficha
    private ImageView fiviconomenu;
    /**
     * Built in configuraMenu and shown by the menu icon's click listener.
     */
    PopupMenu popupmenuficha;
    private SwipeRefreshLayout swipeRefreshLayout;

    //elementos para ver en cual menu estamos
    private int queMenu = c_menu_ruta;

    //array con las opciones del menu
    private String[] menuItems;

    //variable para guardar el texto del filtro por el que estamos filtrando para evitar que sea repetitivo
    private String ftextotrabajofiltro="";
    //variables para filtrar por estado de los servicios
    private Boolean fteclapulsada;
    /**
     * The chained assignment starts both flags at false. fteclapulsada becomes true only in
     * filtro(), and procesaFiltro clears it again once the typed text has been adopted.
     */
    private Boolean festadostodos = fteclapulsada=false;
    //variable con la fecha por la que filtramos inicialmente se pone la actual
    private Date ffecha = new Date();

    // variables para la longitud y la latitud para moverse
    private double flongitud=0;
    /**
     * Both coordinates stay at 0 until the last-location callback fills them, and also stay 0 when
     * no location permission is granted. They are sent as they are with command 321 and passed to
     * the postpone dialog.
     */
    private double flatitud=0;

    /**
     * Created in onCreate and used only once there, to ask for the last known position.
     */
    private FusedLocationProviderClient fusedLocationClient;

    private ImageView fivgeneraruta;

    /**
     * Returns a fragment with no arguments; all state starts from the field initialisers, with the
     * date set to now.
     */
    static public frgListaTareas newInstance() {
        frgListaTareas frg = new frgListaTareas();

        return frg;
    }

    /**
     * Asks for the last known position only when fine or coarse location permission is already
     * granted; permission is never requested here. The answer arrives asynchronously, so any 321
     * command sent before it arrives carries 0,0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        //sin ningun permiso de localizacion no se pide la ultima posicion
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Leaving early still keeps super.onCreate and the created client; only the position
            // request is skipped.
            return;
        }

        // Binding the listener to the activity ties the callback to the activity's lifecycle. A
        // null location leaves the previous coordinates in place.
        fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    flongitud = location.getLongitude();
                    flatitud = location.getLatitude();
                }
            }
        });
    }


    /**
     * Clears the host's filter text first. Together with ftextotrabajofiltro starting as "", this
     * means the first procesaFiltro call after the initial load sees equal texts and does not
     * reload.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ((iActividadCMD)getActivity()).setFiltro("");

        View vistaListaTareas = inflater.inflate(R.layout.fragment_listatareas, container, false);

        // The refresh spinner is started in onRefresh and stopped in resultadoComando's default
        // branch.
        swipeRefreshLayout = vistaListaTareas.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        flistatareas = vistaListaTareas.findViewById(R.id.idlistatareas);
        flistatareas.setOnItemClickListener(this);

        // Hands the list to the base class. getRegistros() later returns it, both to read the
        // adapter and to register the context menu.
        setRegistros(flistatareas);

        // Long-pressing a row calls onCreateContextMenu, which checks for this view's id.
        registerForContextMenu(getRegistros());

        //array con las opciones del menu
        menuItems = getResources().getStringArray(R.array.listaopcionesmenulistatareas);

        // para la ficha de cliente.
        fiviconomenu = vistaListaTareas.findViewById(R.id.iviconomenu);

        // popupmenuficha is still null while this listener is attached. It is assigned by
        // configuraMenu at the end of onCreateView, before the view can be clicked.
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupmenuficha.show();
            }
        });
        //configuracion del datedisplaypicker
        ddpfecha = vistaListaTareas.findViewById(R.id.idfecha);

        // Reloads with the progress dialog, using the newly picked date in addParametrosComunes.
        ddpfecha.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasstring, int year, int month, int day) {
                ffecha = date;
                ejecutaComando320(true,false);
            }
        });

        fivgeneraruta = vistaListaTareas.findViewById(R.id.ivgeneraruta);

        // Tapping the route icon only opens a confirmation dialog; generation happens in command
        // 320 with generaruta=si.
        fivgeneraruta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generaRuta();
            }
        });
        // Must run after fiviconomenu is found, because the PopupMenu is anchored to that view.
        configuraMenu();

        return(vistaListaTareas);
    }

    /**
     * Asks for confirmation before route generation. "Yes" sends command 320 with the generaruta
     * flag and the progress dialog; "no" only closes the dialog.
     */
    private void generaRuta() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.ic_info);
        builder.setTitle(getResources().getString(R.string.quieregenerarruta));

        builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                //generamos la ruta
                ejecutaComando320(true,true);
            }
        });
        // The empty handler only lets the button dismiss the dialog.
        builder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();

    }

    //configuracion de los menus de opciones de grupos
    protected void configuraMenu() {

        //configuracion del menu para la ficha de cliente
        //opcion 1 inflar el menu en un popupmenu

        popupmenuficha= new PopupMenu(getActivity(), fiviconomenu);
        // The inflated menu holds two groups: the status filter group and the menu-set group read
        // below.
        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_listatareas, popupmenuficha.getMenu());

        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Dispatch goes by group id first, then by item id inside the group. Items outside
                // both groups skip straight to the toast.
                int itemseleccionado = item.getGroupId();

                switch (itemseleccionado) {
                    case R.id.idmenugrupoestadoslistatareas: {
                        // The check mark is toggled by hand, because menu items do not change
                        // their own checked state when clicked.
                        if (item.isChecked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                        //leemos para ver cual hemos seleccionado
                        switch (item.getItemId()) {
                            case R.id.idmenuestadoencurso:
                                // Only items in progress are requested; estadoitemslistatareas is
                                // sent as "no".
                                festadostodos = false;
                                break;
                            case R.id.idmenuestadotodos:
                                festadostodos = true;
                                break;
                        }
                        //se ejecuta el comando
                        ejecutaComando320(true,false);
                        break;
                    }
                    // Switching between route and vending menus sends no command; queMenu is read
                    // only when the next context menu is built.
                    case R.id.idquemenu:{
                        if (item.isChecked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                        switch (item.getItemId()) {
                            case R.id.idmenuruta:
                                queMenu=c_menu_ruta;
                                break;
                            case R.id.idmenurecaudacion:
                                queMenu=c_menu_vending;
                                break;
                        }
                        break;
                    }

                }

                // Every click, in either group or none, ends with a toast of the item title and is
                // reported as handled.
                Toast.makeText(getActivity(), item.getTitle(), Toast.LENGTH_SHORT).show();
                return true;

            }
        });

    }

    /**
     * Reloads only when the host's filter text differs from the last adopted text in
     * ftextotrabajofiltro. With iguala true, which is called after each load reply, the new text
     * is adopted, the key flag is cleared and 320 runs. With iguala false, which comes from
     * filtro(), 320 runs only if a key was pressed, and the text is not adopted. Example: stored
     * "" and the user types "a". filtro sends 320 with "a". Its reply adopts "a" and sends 320
     * again. The next reply finds "a" equal and stops.
     */
    protected void procesaFiltro(Boolean iguala) {

        //a ver si hay que ejecutar o no el comando de filtro
        if (!ftextotrabajofiltro.equals(((iActividadCMD) getActivity()).getFiltro())) {
            //hemos cambiado el texto asique se ejecuta el comando
            if (iguala) {
                ftextotrabajofiltro = ((iActividadCMD) getActivity()).getFiltro();
                fteclapulsada = false;
                ejecutaComando320(false,false);
            }
            if (fteclapulsada) {
                ejecutaComando320(false,false);
            }
        }
    }

    /**
     * Adds the list parameters (date, user, status flag and current filter). It must be called
     * between prepararElComando and ejecutaElComando. Both 320 and 321 use it, so a state change
     * also carries the current list context.
     */
    protected void addParametrosComunes(){

        String festadotodos;

        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("fecha", contextoApp.getFechaParaParametro(ffecha));
        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("idusuarios", contextoApp.getIdusuarios().toString());
        // true becomes "si" for all states; false becomes "no", which requests only items in
        // progress.
        if (festadostodos) festadotodos = "si"; else festadotodos = "no";
        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("estadoitemslistatareas", festadotodos);
        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("filtro", ((iActividadCMD)(iActividadCMD)getActivity()).getFiltro());
    }

    /**
     * isconprogress controls the progress dialog. Swipe refresh and reloads after a reply pass
     * false, because another indicator is already showing or none is wanted.
     */
    protected void ejecutaComando320 (Boolean isconprogress, boolean generarruta) {

        ((iActividadCMD)(iActividadCMD)getActivity()).showProgressDialog(isconprogress);
        ((iActividadCMD)getActivity()).prepararElComando();

        addParametrosComunes();

        // The generaruta parameter is added only when asked; normal loads send no such key.
        if (generarruta) ((iActividadCMD)getActivity()).addElParametro("generaruta","si");

        ((iActividadCMD)getActivity()).ejecutaElComando("320", this);
    }

    /**
     * Sends the item id, its new state and the last known coordinates. The coordinates are 0,0
     * when no position was obtained. The reply goes through resultadoComando's default branch,
     * like a list load.
     */
    protected void ejecutaComandoCambiaEstado(int iditemslt, int idestado) {

        ((iActividadCMD)(iActividadCMD)getActivity()).showProgressDialog(false);
        ((iActividadCMD)getActivity()).prepararElComando();

        addParametrosComunes();

        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("latitud", String.valueOf(flatitud));
        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("longitud", String.valueOf(flongitud));
        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("iditemslistatareas", String.valueOf(iditemslt));
        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("idestadoitemslt", String.valueOf(idestado));

        ((iActividadCMD)getActivity()).ejecutaElComando("321", this);
    }

    /**
     * Works only when contextoApp reports JSON. It picks the branch from contextoApp's incoming
     * command code, not from the JSON argument. A reply to 701 is not passed to the base class; a
     * 320 reload is started instead. Every other reply (320, 321) is handled by the base class,
     * the refresh spinner is stopped, and the filter is checked again.
     */
    @Override
    public void resultadoComando(JSONObject jrespuestacomando) {

        String comando;

        if (contextoApp.getHayJSON()) {
            comando= contextoApp.getComandoEntrada();
            switch (comando) {

                // The 320 started here later returns through the default branch, which refreshes
                // the list and stops the spinner.
                case "701":{
                    ejecutaComando320(false, false);
                    break;
                }
                default: {
                    //procesamos el comando
                    super.resultadoComando(jrespuestacomando);

                    //quitamos el progreso del swiperefreshlayout
                    swipeRefreshLayout.setRefreshing(false);

                    //ahora podemos filtrar
                    procesaFiltro(true);
                    // procesaFiltro(true) after each reply picks up text typed while the request
                    // was running, and may start another 320.
                    break;
                }
            }
        }
    }

    @Override
    public void actualizaProgreso(Integer i) {

    }

    /**
     * These four flags tell the host that the list accepts text filtering, but has no search-icon
     * filter, no editing and no deletion.
     */
    @Override
    public Boolean filtrable() {
        return true;
    }

    @Override
    public Boolean lupafiltrable() {
        return false;
    }

    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Boolean borrable() {
        return false;
    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * The argument is not used. procesaFiltro reads the text again from the host activity's
     * getFiltro().
     */
    @Override
    public void filtro(String textofiltro) {
        fteclapulsada = true;
        procesaFiltro(false);
    }

    /**
     * The spinner is shown and 320 runs without the progress dialog, so the spinner is the only
     * indicator until the reply stops it.
     */
    @Override
    public void onRefresh() {
        //enseñamos el progressbar
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando320(false, false);
    }

    /**
     * Base class hook for the start-up load. Options that open other activities call
     * setEjecutarComandoInicioEnOnStart(false) first, so returning from them does not reload
     * through here.
     */
    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando320(true, false);
    }

    @Override
    protected String getNombreTabla() {
        return("listatareas");
    }
    /**
     * Builds options only for the task list view. In route mode, each array position becomes an
     * item whose id and order equal its index. Some positions are shown only if
     * mainPlagiser.tieneAccesoA allows the number given. For document options, that number is the
     * same one later passed as the document type. For example, albaranes use 20 in both places.
     * Positions without a check, such as cerrar (2), are always added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        switch (v.getId()) {
            case R.id.idlistatareas: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                menu.setHeaderTitle(R.string.opciones);
                if (queMenu == c_menu_ruta) {
                    for (int i = 0; i < menuItems.length; i++) {
                        if (i==c_opcion_recibos_cliente) {
                            if (mainPlagiser.tieneAccesoA(3)) {
                                menu.add(R.id.idlistatareas, i, i, menuItems[i]);
                            }
                            // continue skips the unconditional add at the end of the loop, so a
                            // gated option missing its access is simply left out.
                            continue;
                        }
                        if (i==c_opcion_cliente) {
                            if (mainPlagiser.tieneAccesoA(6)) {
                                menu.add(R.id.idlistatareas, i, i, menuItems[i]);
                            }
                            continue;
                        }
                        if (i==c_opcion_oportunidades) {
                            if (mainPlagiser.tieneAccesoA(9)) {
                                menu.add(R.id.idlistatareas, i, i, menuItems[i]);
                            }
                            continue;
                        }
                        if ((i==c_opcion_presupuestos)||(i==c_opcion_presupuestos_todos)) {
                            if (mainPlagiser.tieneAccesoA(14)) {
                                menu.add(R.id.idlistatareas, i, i, menuItems[i]);
                            }
                            continue;
                        }
                        if ((i==c_opcion_pedidos)||(i==c_opcion_pedidos_todos)) {
                            if (mainPlagiser.tieneAccesoA(19)) {
                                menu.add(R.id.idlistatareas, i, i, menuItems[i]);
                            }
                            continue;
                        }
                        if ((i==c_opcion_albaranes)||(i==c_opcion_albaranes_todos)) {
                            if (mainPlagiser.tieneAccesoA(20)) {
                                menu.add(R.id.idlistatareas, i, i, menuItems[i]);
                            }
                            continue;
                        }
                        if ((i==c_opcion_facturas)||(i==c_opcion_facturas_todos)) {
                            if (mainPlagiser.tieneAccesoA(21)) {
                                menu.add(R.id.idlistatareas, i, i, menuItems[i]);
                            }
                            continue;
                        }

                        menu.add(R.id.idlistatareas, i, i, menuItems[i]);
                    }
                }
                // Vending mode adds a single item with id 18, labelled from a string resource
                // rather than the array, and only with access 27.
                if (queMenu==c_menu_vending) {
                    if (mainPlagiser.tieneAccesoA(27)) {
                        menu.add(R.id.idlistatareas, c_opcion_recaudacion_vending, c_opcion_recaudacion_vending, getString(R.string.recaudacion));
                    }
                }
                break;
            }
        }
    }


    /**
     * Handles items of the task list group only; anything else goes to the base class. The row is
     * taken from the adapter at the long-pressed position, so every branch works on that row's
     * fields.
     */
    @Override
    public boolean onContextItemSelected(MenuItem itemmenu) {

        Integer iditemslt, identidadesorigen;

        if (itemmenu.getGroupId() == R.id.idlistatareas ) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) itemmenu.getMenuInfo();

            CTFieldList itemlt = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

            switch (itemmenu.getItemId()) {
                // Turns off the start-up reload before launching location capture, whose result
                // comes back as request 37.
                case c_opcion_capturar_localizacion:{
                    //ponemos el flag para que no se ejecute el comando inicio al resumir la actividad
                    setEjecutarComandoInicioEnOnStart(false);

                    capturaLocalizacion(itemlt.getField("identidades").asInteger(), itemlt.getField("idobjeto").asInteger());
                    break;
                }
                case c_opcion_ver_mapa: {
                    muestraMapa(itemlt);
                    break;
                }case c_opcion_albaranes: {
                // The "own" document options pass the task-item entity and this item's id as
                // origin, plus the client's site. The "_todos" variants pass -1 for origin and
                // site, so muestraDocumentosDeLaEntidad leaves those extras out.
                iditemslt = itemlt.getField("iditemslistatareas").asInteger();
                identidadesorigen = Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS);
                muestraDocumentosDeLaEntidad(identidadesorigen, iditemslt, itemlt.getField("tituloobjeto").asString(), 20, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(), itemlt.getField("idlocalesclienteorigen").asInteger(),itemlt.getField("localesclienteorigen").asString());
                break;
            }case c_opcion_albaranes_todos: {
                // Origin -1 and site -1 with a null title mean only the client and the document
                // type 20 reach the list.
                muestraDocumentosDeLaEntidad(-1, itemlt.getField("iditemslistatareas").asInteger(), itemlt.getField("tituloobjeto").asString(), 20, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(),-1,null);
                break;
            }case c_opcion_facturas: {
                iditemslt = itemlt.getField("iditemslistatareas").asInteger();
                identidadesorigen = Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS);
                muestraDocumentosDeLaEntidad(identidadesorigen, iditemslt, itemlt.getField("tituloobjeto").asString(), 21, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(), itemlt.getField("idlocalesclienteorigen").asInteger(),itemlt.getField("localesclienteorigen").asString());
                break;
            }case c_opcion_facturas_todos: {
                muestraDocumentosDeLaEntidad(-1, itemlt.getField("iditemslistatareas").asInteger(), itemlt.getField("tituloobjeto").asString(), 21, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(),-1,null);
                break;
            }case c_opcion_presupuestos: {
                iditemslt = itemlt.getField("iditemslistatareas").asInteger();
                identidadesorigen = Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS);
                muestraDocumentosDeLaEntidad(identidadesorigen, iditemslt, itemlt.getField("tituloobjeto").asString(), 14, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(), itemlt.getField("idlocalesclienteorigen").asInteger(),itemlt.getField("localesclienteorigen").asString());
                break;
            }case c_opcion_presupuestos_todos: {
                muestraDocumentosDeLaEntidad(-1, itemlt.getField("iditemslistatareas").asInteger(), itemlt.getField("tituloobjeto").asString(), 14, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(),-1,null);
                break;
            }case c_opcion_pedidos: {
                iditemslt = itemlt.getField("iditemslistatareas").asInteger();
                identidadesorigen = Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS);
                muestraDocumentosDeLaEntidad(identidadesorigen, iditemslt, itemlt.getField("tituloobjeto").asString(), 19, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(), itemlt.getField("idlocalesclienteorigen").asInteger(),itemlt.getField("localesclienteorigen").asString());
                break;
            }case c_opcion_pedidos_todos: {
                muestraDocumentosDeLaEntidad(-1, itemlt.getField("iditemslistatareas").asInteger(), itemlt.getField("tituloobjeto").asString(), 19, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(),-1,null);
                break;
            }case c_opcion_oportunidades: {
                iditemslt = itemlt.getField("iditemslistatareas").asInteger();
                identidadesorigen = Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS);
                // Opportunities keep the item origin but pass site -1, so no site extras are
                // added.
                muestraDocumentosDeLaEntidad(identidadesorigen, iditemslt, itemlt.getField("tituloobjeto").asString(), 9, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(),-1,"");
                break;
            }case c_opcion_cerrar: {
                // Sends 321 with new state 2 only when the current state is 1 or 6. Other states
                // are ignored with no message.
                if ((itemlt.getField("idestadoitemslt").asInteger()==1)||(itemlt.getField("idestadoitemslt").asInteger()==6)){
                    ejecutaComandoCambiaEstado(itemlt.getField("iditemslistatareas").asInteger(),2);
                }
                break;
            }case c_opcion_encurso: {
                // Any state above 1 is set back to 1; an item already in state 1 or lower is left
                // unchanged.
                if (itemlt.getField("idestadoitemslt").asInteger()>1){
                    //ponemos en encurso
                    ejecutaComandoCambiaEstado(itemlt.getField("iditemslistatareas").asInteger(),1);
                }

                break;
            }case c_opcion_posponer: {
                // Opens the postpone dialog with the item id, title, time and observations; a
                // confirmed close reloads the list.
                muestraDialogoPosponer(itemlt.getField("iditemslistatareas").asInteger(), itemlt.getField("tituloobjeto").asString(),itemlt.getField("hora").asString(),itemlt.getField("observaciones").asString());
                break;
            }case c_opcion_recibos_cliente: {
                //que no se ejecute el on resume
                 // que no se ejece el comandoinicio
                Intent deboListaRecibos = new Intent(getActivity(), actividadLista.class);
                // variables necesarias para que cargue esta lista en esta actividad
                deboListaRecibos.putExtra("opcionlista", 3);
                // The client id is sent as idobjeto with list option 3; the second object is given
                // as 0 with an empty title.
                deboListaRecibos.putExtra("idobjeto", itemlt.getField("idclientes").asInteger());
                deboListaRecibos.putExtra("tituloobjeto",itemlt.getField("tituloobjeto").asString());
                deboListaRecibos.putExtra("idobjeto2",0);
                deboListaRecibos.putExtra("tituloobjeto2","");

                // The reload flag is cleared before launching. Request code 2 is not one of those
                // that this fragment's onActivityResult acts on.
                setEjecutarComandoInicioEnOnStart(false);
                startActivityForResult(deboListaRecibos,2);
                break;
            }case c_opcion_cliente: {
                int idcliente;
                idcliente = itemlt.getField("idclientes").asInteger();
                Intent abrirMantCliente = new Intent(getActivity(), actividadMto.class);
                abrirMantCliente.putExtra("opcionmto", 6);
                abrirMantCliente.putExtra("idobjeto", idcliente);

                setEjecutarComandoInicioEnOnStart(false);
                // Opens client maintenance option 6 for the row's client, with request code 10,
                // which onActivityResult here does not act on.
                startActivityForResult(abrirMantCliente, 10);
                break;
            }case c_opcion_llamar_movil: {
                // Dials only when the number is non-empty after trimming, but passes the untrimmed
                // value.
                if (itemlt.getField("movil").asString().trim().length()>0) Utilidades.llamarTelefono(getActivity(), itemlt.getField("movil").asString());
                break;
            }case c_opcion_llamar_fijo: {
                if (itemlt.getField("telefono").asString().trim().length()>0) Utilidades.llamarTelefono(getActivity(), itemlt.getField("telefono").asString());
                break;
            }case c_opcion_recaudacion_vending: {
                iditemslt = itemlt.getField("iditemslistatareas").asInteger();
                identidadesorigen = Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS);
                muestraDocumentosDeLaEntidad(identidadesorigen, iditemslt, itemlt.getField("tituloobjeto").asString(), 27, itemlt.getField("idclientes").asInteger(), itemlt.getField("tituloobjeto").asString(), itemlt.getField("idlocalesclienteorigen").asInteger(),itemlt.getField("localesclienteorigen").asString());
                break;
            }
            }
            // Any item in this group counts as handled, even an id that matches no case.
            return (true) ;
        }
        return super.onContextItemSelected(itemmenu);
    }

    /*
    muestra el formulario con el que podemos posponer una incidencia
     */
    private void muestraDialogoPosponer(Integer iditemslistatareas, String nombre, String hora, String motivo) {
        // Removes any earlier dialog with the same tag and adds the transaction to the back stack
        // before showing, so only one postpone dialog is shown at a time.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogoposponer");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The dialog gets the fragment's last known coordinates, which are 0,0 if no position was
        // obtained.
        cPosponerElementoRuta fragmentognapopuposponerelemento = cPosponerElementoRuta.newInstance(nombre,motivo,iditemslistatareas,hora,flongitud,flatitud);

        fragmentognapopuposponerelemento.setIDialogFragmentClose(new BaseDialogFragment.IDialogFragmentClose() {
            @Override
            public void manejadorDialogFragmentClose(DialogInterface dlg, boolean estado) {
                // A close with estado true runs the start-up load again with the progress dialog;
                // any other close changes nothing.
                if (estado) {
                    ejecutaComandoInicio();
                }
            }
        });
        fragmentognapopuposponerelemento.show(ft,"dialogoposponer");
    }

    /**
     * The result comes back as request 37, where the returned entity, object and coordinates are
     * checked and sent with command 701.
     */
    private void capturaLocalizacion(int identidad, int idobjeto) {
        Intent deboLocalizacion =  new Intent(getActivity(), LocalizacionActivity.class);
        deboLocalizacion.putExtra("identidades",identidad);
        deboLocalizacion.putExtra("idobjeto",idobjeto);
        startActivityForResult(deboLocalizacion, 37);
    }

    /**
     * Builds the intent for a document list of type tipodocumento. Origin extras are added only
     * when identidadesorigen is greater than 0, and site extras only when idlocalescliente is
     * greater than 0. In every call in this class, the origin title and the client title are the
     * same tituloobjeto field, so the tituloobjeto extra gets the same value either way.
     */
    public void muestraDocumentosDeLaEntidad(int identidadesorigen, int idobjetoorigen, String tituloobjetotrazabilidad, int tipodocumento, int idclientes, String titulocliente, int idlocalescliente, String titulolocalescliente) {
        Intent deboListaDocumentos = new Intent(getActivity(), actividadLista.class);
        deboListaDocumentos.putExtra("opcionlista", tipodocumento);
        if (identidadesorigen>0) {
            deboListaDocumentos.putExtra("identidadesorigen", identidadesorigen);
            deboListaDocumentos.putExtra("idobjetoorigen", idobjetoorigen);
            deboListaDocumentos.putExtra("tituloobjeto", tituloobjetotrazabilidad);
        }
        deboListaDocumentos.putExtra("idobjeto", idclientes);
        deboListaDocumentos.putExtra("tituloobjeto", titulocliente);
        if (idlocalescliente>0) {
            deboListaDocumentos.putExtra("idobjeto2", idlocalescliente);
            deboListaDocumentos.putExtra("tituloobjeto2", titulolocalescliente);
        }
        // The third object slot is always sent as 0 with an empty title.
        deboListaDocumentos.putExtra("idobjeto3", 0);
        deboListaDocumentos.putExtra("tituloobjeto3", "");
        //ponemos el flag para que no ejecute el comando inicio al volver a la actividad
        setEjecutarComandoInicioEnOnStart(false);
        // Request code 0, after the start-up reload has been turned off.
        startActivityForResult(deboListaDocumentos, 0);
    }

    /**
     * Passes coordinates and address parts as strings taken from the row, with an empty final
     * argument.
     */
    protected void muestraMapa(CTFieldList registroActual) {

        Utilidades.muestraMapaGoogle(getActivity(), registroActual.getField("tituloobjeto").asString(),registroActual.getField("longitud").asString(), registroActual.getField("latitud").asString(), registroActual.getField("direccion").asString(), registroActual.getField("poblacion").asString(), registroActual.getField("codigopostal").asString(), "");
    }


    /**
     * Each row uses itemlistatareas: client title, formatted date, formatted time, state text, and
     * an icon chosen from the entity type.
     */
    @Override
    protected BaseAdapter crearAdaptador() {
        return (new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistatareas) {
            @Override
            protected void setViewComponentes(CTFieldList registroActual, View vista) {
                ((TextView)vista.findViewById(R.id.tvclientes)).setText(registroActual.getField("tituloobjeto").asString());
                ((TextView)vista.findViewById(R.id.tvfechaobjeto)).setText(registroActual.getField("fecha").asDateString(getActivity()));
                ((TextView)vista.findViewById(R.id.tvhoraobjeto)).setText(registroActual.getField("hora").asTimeString());
                ((TextView)vista.findViewById(R.id.tvestadoobjeto)).setText(registroActual.getField("estadoitemslt").asString());

                setIcono(registroActual, vista);
            }

            // identidades "1" gets the client icon and "2" the building icon. For any other value
            // the image view is not touched.
            protected void setIcono(CTFieldList registroActual, View v) {
                //si es un cliente o un edificio ponemos icono correspondiente
                switch (registroActual.getField("identidades").asString()) {
                    case "1":{
                        //es cliente
                        ((ImageView)v.findViewById(R.id.ivIconoTipoListaTareas)).setImageResource(R.drawable.ic_cliente);
                        break;
                    }
                    case "2":{
                        ((ImageView)v.findViewById(R.id.ivIconoTipoListaTareas)).setImageResource(R.drawable.ic_edificio);
                        break;
                    }
                }
            }

            @Override
            protected int getIdIconToOK() {
                // Returns 0 for both resource ids.
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

        });
    }

    /**
     * A tap, as opposed to a long press, opens the observations dialog for the row at that
     * position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CTFieldList itemlt = (CTFieldList) ((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(position);

        muetraObservaciones(itemlt.getField("tituloobjeto").asString(), itemlt.getField("observaciones").asString(), itemlt.getField("iditemslistatareas").asInteger());
    }

    /**
     * Acts only on RESULT_OK. Request 1 reloads when estadomto is true, and request 37 stores a
     * captured location. Other request codes, including 0, 2 and 10 used in this class, get only
     * the base handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    Boolean estadomto = data.getBooleanExtra("estadomto", false);

                    if (estadomto) {
                        //hay que recargar el comando nº 320
                        ejecutaComando320(false,false);
                    }
                    break;
                }case 37:{
                    //recuperamos los parámetros de longitud y latitud para guardar la localizacion
                    Double longitud = data.getDoubleExtra("longitud", 0);
                    Double latitud = data.getDoubleExtra("latitud", 0);
                    int identidadesorigen = data.getIntExtra("identidades", -1);
                    int idobjetoorigen = data.getIntExtra("idobjeto",-1);
                    // Rejects the data when the entity is missing (-1), or when the object is
                    // missing and both coordinates are 0. For example, entity 1, object -1 and
                    // coordinates 0,0 is rejected, while entity 1, object -1 and a longitude of
                    // 2.1 is sent.
                    if ((identidadesorigen==-1)||((idobjetoorigen==-1)&&(longitud==0)&&(latitud==0))) {
                        Utilidades.muestraMensajeToast(getActivity(), getString(R.string.datoslocalizacionincorrectos));
                    } else {
                        ejecutacomandoActualizarLongitudLatitud(identidadesorigen, idobjetoorigen, longitud, latitud);
                    }
                    break;
                }
            }
        }
    }

    /*
    ejecuta el comando que nos permite actualizar la longitud y la latitud de un objeto
     */
    private void ejecutacomandoActualizarLongitudLatitud(int identidadesorigen, int idobjetoorigen, Double longitud, Double latitud) {

        ((iActividadCMD)getActivity()).showProgressDialog(false);
        ((iActividadCMD)getActivity()).prepararElComando();

        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("identidades", String.valueOf(identidadesorigen));
        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("idobjeto", String.valueOf(idobjetoorigen));
        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("longitud", String.valueOf(longitud));
        ((iActividadCMD)(iActividadCMD)getActivity()).addElParametro("latitud", String.valueOf(latitud));

        ((iActividadCMD)getActivity()).ejecutaElComando("701", this);

    }

    /**
     * Opens the observations dialog in the same way as the postpone dialog: replace any old one,
     * add to the back stack, then show. Its close handler does nothing, so the list is not
     * reloaded after closing.
     */
    private void muetraObservaciones(String nombre, String observaciones, int iditemslistatareas) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogobservaciones");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);


        // Passes the table name itemslistatareas, the field observaciones and the item id, which
        // tell the dialog which record and column it shows.
        cMuestraObservacionesActualiza fragmentoobservacionessubcliente = cMuestraObservacionesActualiza.newInstance(nombre, observaciones,iditemslistatareas,"itemslistatareas","observaciones", false);
        fragmentoobservacionessubcliente.setIDialogFragmentClose(new BaseDialogFragment.IDialogFragmentClose() {
            @Override
            public void manejadorDialogFragmentClose(DialogInterface dlg, boolean estado) {

            }
        });

        fragmentoobservacionessubcliente.show(ft,"dialogobservaciones");
    }
}
