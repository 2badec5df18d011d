/*
 * Shows a swipe-refreshable list of customer receipts and lets the user narrow it by due-date
 * range, receipt state, assignment and subseries. The list covers either a customer, local and
 * intermediary, or the receipts of one invoice. Both factories put their inputs into the arguments
 * bundle, onCreate copies them into fields, and onCreateView builds the headers, date pickers,
 * popup menu and list. Filter changes, pull-to-refresh, searches and a confirmed return from the
 * receipt editor call ejecutaComando, which fills the host activity's command parameters from
 * those fields and runs command "312" with this fragment as receiver. Rows are drawn by the
 * adapter from crearAdaptador, and a long press offers per-row navigation, reports, a notice to
 * verifiers and a document list.
 */
package com.teltemex.erp.fragmentos.recibos;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Erp.cEnviaAvisoAVerificadores;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

public class frgRecibosClientes extends frgBaseIFragmentoCMDListView
        implements  SwipeRefreshLayout.OnRefreshListener,
                    AdapterView.OnItemClickListener{

    /**
     * Context menu item ids. onCreateContextMenu adds each entry with its index in menuItems as
     * the id, so these values must follow the order of R.array.listaopcionesmenurecibos or
     * onContextItemSelected runs the wrong action.
     */
    private static final int c_opcion_cliente=0;
    private static final int c_opcion_local=1;
    private static final int c_opcion_report_recibo=2;
    private static final int c_opcion_report_factura=3;
    private static final int c_opcion_enviar_aviso=4;
    private static final int c_opcion_gestion_documental_factura_venta=5;
    private int ftipoconsulta =1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView fiviconomenu;
    /**
     * Built in configuraMenu and only shown from the menu icon's click listener, so it must exist
     * before the first tap.
     */
    PopupMenu popupmenuficha;

    private TextView tvlocalcabecera;
    private TextView tvclientecabecera;
    private TextView tvintermediariocabecera;

    /**
     * These three views are reassigned for every row the adapter draws, so they refer to the last
     * row bound; getIcono relies on tvestadorecibos having just been set for the current row.
     */
    private TextView tvrecibopendienteverificar;
    private TextView tvestadorecibos;
    private TextView tvidynumerorecibos;

    private ListView flistarecibos;
    private String[] menuItems;

    private Integer fidintermediarios=0;
    private Integer fidclientes =0;
    private Integer fidlocalescliente =0;
    /**
     * Only sent to the command when the list is per invoice; for the customer factory it is read
     * from a missing key and so holds 0.
     */
    private Integer fidfactclic;
    private String ftitulointermediario ="";
    private String ftitulocliente ="";
    private String ftitulolocalcliente ="";

    /**
     * Both start true and are switched off when a customer id above zero arrives, which locks the
     * list to that customer and drops the search text from the query.
     */
    private Boolean ffiltrable=true;
    private Boolean flupafiltrable=true;
    /**
     * When true the query is limited to receipts assigned to the current user; customer profiles
     * force it to false in configuraMenu.
     */
    private Boolean fasignadosami=true;
    private Integer festadosrecibos=10;    //  1=emitidos   3=cobrados    4=devueltos  5=anulados  10=no cobrados 11=todos

    private DateDisplayPicker ddpfechavtodesde;
    private DateDisplayPicker ddpfechavtohasta;
    /**
     * Both bounds start at today; onCreate then moves the start back one year or one month.
     */
    private Date ffechavtodesde=new Date();
    private Date ffechavtohasta=new Date();

    /**
     * Subseries filter sent as-is; 0 is set by the "all" menu entry, 1 and 2 by their own entries.
     */
    private Integer fsubserie=0;

    /**
     * Selects the per-customer listing (true) or the per-invoice listing (false); only false adds
     * idfactclic to the query.
     */
    private boolean fesunlistadoporclientes=true;

    /**
     * Builds the per-customer listing, where each id may be 0 to mean no restriction on that
     * level. The titles are only used in the header lines, which show "(id) - title" for each id
     * above zero.
     */
    public static frgRecibosClientes newInstance(int parIDCliente,
                                                     String parTituloCliente,
                                                     int parIDLocalesCliente,
                                                     String parTitulolocal,
                                                     int parIDIntermediarios,
                                                     String parTituloIntermediario){
        frgRecibosClientes fragmento = new frgRecibosClientes();
        // This flag is also kept in the arguments bundle. Without this factory the field default
        // true applies.
        fragmento.fesunlistadoporclientes=true;
        Bundle argumentos=new Bundle();
        argumentos.putBoolean("esunlistadoporclientes", true);
        argumentos.putInt("idclientes", parIDCliente);
        argumentos.putString("titulo", parTituloCliente);
        argumentos.putInt("idlocalescliente",parIDLocalesCliente);
        argumentos.putString("titulo2",parTitulolocal);
        argumentos.putInt("idintermediarios",parIDIntermediarios);
        argumentos.putString("titulo3",parTituloIntermediario);
        fragmento.setArguments(argumentos);

        // Setting the flags here only covers this instance; onCreate repeats the same check from
        // the arguments so a fragment recreated by the system keeps them.
        if (parIDCliente>0){        //Vienen de la ficha del cliente para ver sus Recibos, no filtrable
            fragmento.ffiltrable=false;
            fragmento.flupafiltrable=false;
        }
        return fragmento;
    }

    /**
     * Builds the listing for one invoice's receipts. The invoice title goes under the same
     * "titulo2" key the customer listing uses for the local title, and no local or intermediary id
     * is stored, so those read back as 0 and their headers stay hidden.
     */
    public static frgRecibosClientes newInstanceRecibosFactura(int parIDCliente,
                                                 String parTituloCliente,
                                                 int parIDFactClic,
                                                 String parTituloFactClic){

        frgRecibosClientes fragmento = new frgRecibosClientes();
        fragmento.fesunlistadoporclientes=false;
        Bundle argumentos=new Bundle();
        argumentos.putBoolean("esunlistadoporclientes", false);
        argumentos.putInt("idclientes", parIDCliente);
        argumentos.putString("titulo", parTituloCliente);
        argumentos.putInt("idfactclic", parIDFactClic);
        argumentos.putString("titulo2", parTituloFactClic);

        fragmento.setArguments(argumentos);
        if (parIDCliente>0){        //Vienen de la ficha del cliente para ver sus Recibos, no filtrable
            fragmento.ffiltrable=false;
            fragmento.flupafiltrable=false;
        }
        return fragmento;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default: no customer, filterable, receipts not
        // collected (10), and a one-month date range.
        if (getArguments() != null) {
            fidintermediarios=getArguments().getInt("idintermediarios");
            ftitulointermediario =getArguments().getString("titulo3");
            // A customer profile (type 2) always sees its own receipts: the logged-in id and title
            // replace whatever customer the arguments carry.
            if (contextoApp.getIdtiposperfilweb()==2) { //cliente
                fidclientes = contextoApp.get_Id();
                ftitulocliente = contextoApp.get_Titulo();
            }
            else {
                fidclientes =getArguments().getInt("idclientes");
                ftitulocliente =getArguments().getString("titulo");
            }
            fidlocalescliente =getArguments().getInt("idlocalescliente");
            ftitulolocalcliente =getArguments().getString("titulo2");

            // Bundle.getInt returns 0 for a missing key, so the customer factory leaves this at 0
            // instead of null; ejecutaComando only sends it when fesunlistadoporclientes is false.
            fidfactclic=getArguments().getInt("idfactclic");
            // The default true keeps a fragment without this key in per-customer mode.
            fesunlistadoporclientes=getArguments().getBoolean("esunlistadoporclientes",true);
            // This tests the argument, not fidclientes, so a customer profile opened without a
            // customer id still counts as filterable even though fidclientes was filled from the
            // session.
            if (getArguments().getInt("idclientes")>0){
                ffiltrable=false;
                flupafiltrable=false;
            }
        }

        // With a customer the start date goes back one year, otherwise one month. For example, on
        // 15 March the range is 15 March of the previous year to today for a customer, and 15
        // February to today otherwise.
        if (fidclientes>0){
            ffechavtodesde=Utilidades.sumarRestarAnyosFecha(ffechavtodesde,-1);
        }
        else{
            ffechavtodesde=Utilidades.sumarRestarMesesFecha(ffechavtodesde,-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((iActividadCMD) getActivity()).setFiltro("");

        //inflamos el layout para este fragment
        View v = inflater.inflate(R.layout.fragment_frg_recibos_clientes, container, false);

        // The fragment is the refresh listener; onRefresh reruns the query and resultadoComando
        // hides the spinner again.
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayout llintermediario = (LinearLayout) v.findViewById(R.id.layoutintermediario);
        tvintermediariocabecera = (TextView)v.findViewById(R.id.tvintermediariocabecera);
        // Each header line is shown only when its id is above zero. For example, intermediary 12
        // titled "Norte" gives "Intermediario: (12) - Norte" using the localized label.
        if (fidintermediarios>0){
            llintermediario.setVisibility(View.VISIBLE);
            tvintermediariocabecera.setText(getString(R.string.intermediario)+": ("+fidintermediarios+") - "+ftitulointermediario);
        }
        else{
            llintermediario.setVisibility(View.GONE);
        }

        LinearLayout llcliente = (LinearLayout) v.findViewById(R.id.layoutcliente);
        tvclientecabecera =(TextView)v.findViewById(R.id.tvclientecabecera);
        if (fidclientes>0){
            llcliente.setVisibility(View.VISIBLE);
            tvclientecabecera.setText(getString(R.string.cliente)+": ("+fidclientes+") - "+ftitulocliente);
        }
        else{
            llcliente.setVisibility(View.GONE);
        }

        LinearLayout lllocal = (LinearLayout) v.findViewById(R.id.layoutlocal);
        tvlocalcabecera =(TextView)v.findViewById(R.id.tvlocalcabecera);
        if (fidlocalescliente>0){
            lllocal.setVisibility(View.VISIBLE);
            tvlocalcabecera.setText(getString(R.string.local)+": ("+ fidlocalescliente +") - "+ftitulolocalcliente);
        }
        else{
            lllocal.setVisibility(View.GONE);
        }

        // The list is handed to the base class with setRegistros first, because
        // registerForContextMenu gets it back through getRegistros.
        flistarecibos = (ListView) v.findViewById(R.id.lvrecibos);
        flistarecibos.setOnItemClickListener(this);
        setRegistros(flistarecibos);
        registerForContextMenu(getRegistros());

        // Labels for the long-press menu; their positions are the item ids matched against the
        // c_opcion_ constants.
        menuItems=getResources().getStringArray(R.array.listaopcionesmenurecibos);
        fiviconomenu = (ImageView) v.findViewById(R.id.iviconomenu);
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupmenuficha.show();
            }
        });
        // Runs after the icon listener is set; the popup is only needed when the icon is tapped.
        configuraMenu();

        // Each date change stores the new bound and reruns the query with the progress dialog
        // shown.
        ddpfechavtodesde = (DateDisplayPicker) v.findViewById(R.id.idfechavtodesde);
        ddpfechavtodesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasString, int year, int month, int day) {
                ffechavtodesde=date;
                ejecutaComando(true);
            }
        });
        // Only the start picker gets its initial date from the field here.
        ddpfechavtodesde.setDate(ffechavtodesde);

        ddpfechavtohasta = (DateDisplayPicker) v.findViewById(R.id.idfechavtohasta);
        ddpfechavtohasta.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasString, int year, int month, int day) {
                ffechavtohasta=date;
                ejecutaComando(true);
            }
        });

        return v;
    }

    /**
     * Builds the filter popup and, for customer profiles, hides the assignment and subseries
     * groups and clears the "assigned to me" check so the query covers all assignees.
     */
    protected void configuraMenu(){
        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_estadosrecibosclientes, popupmenuficha.getMenu());

        if (contextoApp.getIdtiposperfilweb()==2) {        //cliente
            popupmenuficha.getMenu().setGroupVisible(R.id.idmenugrupoasignadosa,false);
            popupmenuficha.getMenu().setGroupVisible(R.id.idmenugruposubserierecibos,false);
            popupmenuficha.getMenu().findItem(R.id.idasignadosami).setChecked(false);
            fasignadosami=false;
        }
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Items are dispatched by menu group first; each group updates one filter field
                // and then reruns the query.
                switch (menuItem.getGroupId()){

                    case R.id.idmenugrupoasignadosa:
                        switch (menuItem.getItemId()){
                            case R.id.idasignadosami:
                                // Unchecking "assigned to me" only works while
                                // contextoApp.getSololosmios() returns 0; otherwise the item stays
                                // checked and the query still runs with the user's id.
                                if (menuItem.isChecked()){
                                    if (contextoApp.getSololosmios()==0) {
                                        menuItem.setChecked(false);
                                        fasignadosami=false;
                                    }
                                }
                                else {
                                    menuItem.setChecked(true);
                                    fasignadosami=true;
                                }
                                break;
                        }
                        ejecutaComando(true);
                        break;
                    case R.id.idmenugrupoestadosrecibos:
                        // The check mark is toggled by hand here, before the state code is chosen.
                        if (menuItem.isChecked()) menuItem.setChecked(false);
                        else menuItem.setChecked(true);
                        switch (menuItem.getItemId()){
                            // Maps the chosen state to the code sent as "estados". For example,
                            // picking "all" sets 11, and picking "returned" sets 4.
                            case R.id.idreciboscobrados:
                                festadosrecibos=3;
                                break;
                            case R.id.idrecibosemitidos:
                                festadosrecibos=1;
                                break;
                            case R.id.idrecibosdevueltos:
                                festadosrecibos=4;
                                break;
                            case R.id.idrecibosanulados:
                                festadosrecibos=5;
                                break;
                            case R.id.idrecibosnocobrados:
                                festadosrecibos=10;
                                break;
                            case R.id.idrecibostodos:
                                festadosrecibos=11;
                                break;
                        }
                        ejecutaComando(true);
                        break;
                    case R.id.idmenugruposubserierecibos:
                        if (menuItem.isChecked()) menuItem.setChecked(false);
                        else menuItem.setChecked(true);
                        switch (menuItem.getItemId()){
                            // Subseries choices map to 1, 2 or 0, and 0 is the value used for all
                            // of them.
                            case R.id.idsubserie1:
                                fsubserie=1;
                                break;
                            case R.id.idsubserie2:
                                fsubserie=2;
                                break;
                            case R.id.idsubserietodas:
                                fsubserie=0;
                                break;
                        }
                        ejecutaComando(true);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 is the one onItemClick uses for the receipt editor. Only that request,
        // ending with RESULT_OK and the extra "estadomto" true, reloads the list; other results
        // leave it as it was.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                boolean pordatacentro = Boolean.valueOf(data.getBooleanExtra("estadomto", false));
                if (pordatacentro) {
                    ejecutaComando(true);
                }
            }
        }
    }

    @Override
    public void resultadoComando(JSONObject JSONResultado) {
        // The base class handles the returned rows first; then the title is reset and the swipe
        // spinner stopped, which also ends a refresh started by onRefresh.
        super.resultadoComando(JSONResultado);
        getActivity().setTitle(getResources().getString(R.string.title_activity_recibos_clientes));
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public Boolean filtrable(){
        return ffiltrable;
    }

    @Override
    public Boolean lupafiltrable(){
        return flupafiltrable;
    }

    @Override
    public Boolean editable(){
        return false;
    }

    @Override
    public Boolean borrable ()     {
        return false;
    }

    @Override
    public void filtro(String Filtro) {
        if (filtrable())
            ejecutaComando(true);
    }

    @Override
    protected void ejecutaComandoInicio(){
        ejecutaComando(true);
    }

    /**
     * Each call starts a fresh parameter set with prepararElComando, adds all current filters, and
     * only then calls ejecutaElComando, so every parameter must be added between those two calls.
     * The result comes back through resultadoComando on this fragment.
     */
    protected void ejecutaComando(Boolean visibleprogresodialog){

        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(visibleprogresodialog);
        ((iActividadCMD) getActivity()).addElParametro("estados",festadosrecibos.toString());
        ((iActividadCMD) getActivity()).addElParametro("fechainicio",contextoApp.getFechaParaParametro(ffechavtodesde));
        ((iActividadCMD) getActivity()).addElParametro("fechafinal",contextoApp.getFechaParaParametro(ffechavtohasta));

        // Only a filterable list passes the activity's search text; a list fixed to one customer
        // never sends "filtro".
        if (filtrable()) {
            ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        }
        ((iActividadCMD) getActivity()).addElParametro("idintermediarios", fidintermediarios.toString());
        ((iActividadCMD) getActivity()).addElParametro("idclientes", fidclientes.toString());
        ((iActividadCMD) getActivity()).addElParametro("idlocalescliente", fidlocalescliente.toString());

        // The current user's id limits the query to receipts assigned to that user; "0" asks for
        // all of them.
        if (fasignadosami){
            String agrupaidusuarios="";
            agrupaidusuarios=contextoApp.getIdusuarios().toString();
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa",agrupaidusuarios);
        }
        else{
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa","0");  //todos independientemente de la asignacion.
        }
        ((iActividadCMD) getActivity()).addElParametro("subserie", fsubserie.toString());

        // The row limit comes from the stored preferences on each run, so a changed setting
        // applies on the next query.
        Preferencias pref=new Preferencias(getActivity(),false);
        ((iActividadCMD) getActivity()).addElParametro("topregistros",pref.getTopregistros());

        // The invoice id is sent only in per-invoice mode.
        if (!fesunlistadoporclientes){
            ((iActividadCMD) getActivity()).addElParametro("idfactclic",fidfactclic.toString());
        }
        ((iActividadCMD) getActivity()).ejecutaElComando("312", this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the receipts list gets these entries. The "Cliente" (0) and "Local" (1) entries are
        // left out for customer profiles and need access rights 6 and 7, the same numbers used as
        // "opcionmto" when opening those records; all other entries are always added.
        if (v.getId() == R.id.lvrecibos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);
            for (int i = 0; i < menuItems.length; i++) {
                if (i==0){          //  "Cliente"
                    if (contextoApp.getIdtiposperfilweb()!=2) {      //   no es cliente
                        if (mainPlagiser.tieneAccesoA(6)) {
                            menu.add(R.id.lvrecibos, i, i, menuItems[i]);   //  "Cliente"
                        }
                    }
                }
                else{
                    if (i==1){      //   "Local"
                        if (contextoApp.getIdtiposperfilweb()!=2) {      //   no es cliente
                            if (mainPlagiser.tieneAccesoA(7)) {
                                menu.add(R.id.lvrecibos, i, i, menuItems[i]);   //  "Local"
                            }
                        }
                    }
                    else{
                        menu.add(R.id.lvrecibos, i, i, menuItems[i]);
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The group id set in onCreateContextMenu tells these items apart from other context
        // menus, which go to the base class.
        if (item.getGroupId()== R.id.lvrecibos) {

            // The pressed row is looked up through the adapter with the position held in the menu
            // info.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            ListView lv = (ListView) getRegistros();
            CTFieldList cttfieldlistactual = (CTFieldList) ((AdaptadorTableFieldList) lv
                    .getAdapter()).getItem(info.position);

            int idobjeto;
            Intent intent;

            int idcontexto = item.getItemId();
            switch (idcontexto) {
                case c_opcion_cliente:
                    idobjeto=cttfieldlistactual.getField("idclientes").asInteger();
                    intent = new Intent(getActivity(), actividadMto.class);
                    intent.putExtra("opcionmto", 6);
                    intent.putExtra("idobjeto", idobjeto);
                    // The run-on-start flag is switched off before leaving, and the customer
                    // record opens with request code 2, which onActivityResult does not reload
                    // for.
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(intent, 2);
                    break;
                case c_opcion_local:
                    idobjeto=cttfieldlistactual.getField("idlocalescliente").asInteger();
                    // A receipt without a local has id 0 or less; then a toast is shown instead of
                    // opening an empty record.
                    if (idobjeto>0) {
                        intent = new Intent(getActivity(), actividadMto.class);
                        intent.putExtra("opcionmto", 7);
                        intent.putExtra("idobjeto", idobjeto);
                        setEjecutarComandoInicioEnOnStart(false);
                        startActivity(intent);
                    }
                    else{
                        Utilidades.muestraMensajeToast(getActivity(),getString(R.string.notieneasociadolocal), Toast.LENGTH_LONG);
                    }
                    break;
                case c_opcion_report_recibo:
                    idobjeto = cttfieldlistactual.getField("idrecibos").asInteger();
                    // The receipt report gets the receipt id as its parameter. Its title is the
                    // invoice number and date, and it offers the customer, intermediary and agent
                    // email addresses taken from the row as recipients.
                    cSeleccionInforme selinforme = cSeleccionInforme.newInstance(getActivity(),
                            4,
                            12,
                            cSeleccionInforme.setParametro("IDRECIBOS",String.valueOf(idobjeto)),
                            String.valueOf(idobjeto),
                            getString(R.string.factura)+" "+cttfieldlistactual.getField("numerofactura").toString()+" "+cttfieldlistactual.getField("fechafactura").asDateString((getActivity())),
                            Integer.parseInt(constantes.c_ENTIDAD_RECIBOS),idobjeto);
                    selinforme.addDestinatario(cttfieldlistactual.getField("emailclientes").toString(),cttfieldlistactual.getField("nombreemailclientes").toString(),getString(R.string.cliente));
                    selinforme.addDestinatario(cttfieldlistactual.getField("emailintermediarios").toString(),cttfieldlistactual.getField("nombreemailintermediarios").toString(),getString(R.string.intermediario));
                    selinforme.addDestinatario(cttfieldlistactual.getField("emailagentes").toString(),cttfieldlistactual.getField("nombreemailagentes").toString(),getString(R.string.agente));
                    selinforme.show();
                    break;
                case c_opcion_report_factura:
                    // The invoice report uses the row's idfactclic instead of the receipt id.
                    idobjeto = cttfieldlistactual.getField("idfactclic").asInteger();
                    cSeleccionInforme.newInstance(getActivity(),
                            4,
                            7,
                            cSeleccionInforme.setParametro("IDFACTCLIC",String.valueOf(idobjeto)),
                            String.valueOf(idobjeto),
                            getString(R.string.factura)+" "+cttfieldlistactual.getField("numerofactura").toString()+" "+cttfieldlistactual.getField("fechafactura").asDateString((getActivity())),
                            Integer.parseInt(constantes.c_ENTIDAD_CLIENTES),idobjeto).show();
                    break;
                case c_opcion_enviar_aviso:
                    envia_aviso_a_verificadores(cttfieldlistactual);
                    break;
                case c_opcion_gestion_documental_factura_venta:
                    // Lists documents for the row's customer and invoice, passing the customer
                    // entity as owner and the invoice entity as the document target.
                    Utilidades.muestraListaDocumentos(
                            this,
                            Integer.parseInt(constantes.c_ENTIDAD_CLIENTES),
                            cttfieldlistactual.getField("idclientes").asInteger(),
                            Integer.parseInt(constantes.c_ENTIDAD_FACTCLI),
                            cttfieldlistactual.getField("idfactclic").asInteger(),
                            getString(R.string.cliente));
            }
            return true;
        }
        else return super.onContextItemSelected(item);
    }

    /**
     * A dialog already on screen with the same tag is removed first, so a second notice does not
     * stack on the first. The message has the invoice number and date, the amount with " €", the
     * state and the due date on three lines.
     */
    private void envia_aviso_a_verificadores(CTFieldList cttfieldlistfaccli){
        FragmentTransaction ft=getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogenviaravisoaverificadores");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        cEnviaAvisoAVerificadores.newInstance(
                getString(R.string.enviarunaviso),
                getString(R.string.recibodelafactura)+":"+cttfieldlistfaccli.getField("numerofactura").asString()+" "+getString(R.string.fecha)+":"+cttfieldlistfaccli.getField("fechafactura").asDateString(getActivity())+"\n"+
                getString(R.string.importe)+":"+cttfieldlistfaccli.getField("totaldocumento").asString()+" €"+" "+getString(R.string.estado)+":"+cttfieldlistfaccli.getField("estadorecibos").asString()+"\n"+
                getString(R.string.fechadevencimiento)+":"+cttfieldlistfaccli.getField("fechavto").asDateString(getActivity())).show(ft, "dialogenviaravisoaverificadores");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Customer profiles cannot open receipts; for others a tap opens the receipt editor with
        // request code 7, which onActivityResult uses to decide on a reload.
        if (contextoApp.getIdtiposperfilweb()!=2) {      //no es cliente
            ListView lv = (ListView) getRegistros();
            CTFieldList cttfieldlistactual = (CTFieldList) ((AdaptadorTableFieldList) lv.getAdapter()).getItem(position);

            int idobjeto = cttfieldlistactual.getField("idrecibos").asInteger();

            Intent intent = new Intent(getActivity(), actividadMto.class);
            intent.putExtra("opcionmto", 3);
            intent.putExtra("idobjeto", idobjeto);
            setEjecutarComandoInicioEnOnStart(false);
            startActivityForResult(intent, 7);
        }
    }

    @Override
    protected BaseAdapter crearAdaptador() {

        // Each row uses R.layout.itemlistarecibos and is filled from its CTFieldList in
        // setViewComponentes; the status icon is set there through getIcono, and both base icon
        // hooks return 0.
        AdaptadorTableFieldList adaptadortf = new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistarecibos) {

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected void setViewComponentes(final CTFieldList cttfieldactual, View vista) {

                TextView tvcabeceracabecera=null;

                //  Obtiene los TextView y los rellena.  Identificador precedido de tv y mismo nombre del campo.
                tvcabeceracabecera=(TextView) vista.findViewById(R.id.tvclientes);
                // The customer column is hidden when the list is already fixed to one customer,
                // since the header shows it.
                if (fidclientes>0){
                    tvcabeceracabecera.setVisibility(View.GONE);
                }
                else {
                    tvcabeceracabecera.setVisibility(View.VISIBLE);
                    tvcabeceracabecera.setText(cttfieldactual.getField("idclientes").asString() + " - " + cttfieldactual.getField("clientes").asString());
                }

                //  Indicador de recibo pendiente de verificar
                tvrecibopendienteverificar = (TextView) vista.findViewById(R.id.tvrecibopendienteverificar);
                String campopendienteverificar=cttfieldactual.getField("pendienteverificar").asString();
                // The count is parsed only when "usartablatemporal" is "1"; the && stops
                // evaluation otherwise, so the flag shows only for that case with a count above
                // zero.
                if (cttfieldactual.getField("usartablatemporal").asString().equals("1") && Integer.parseInt(campopendienteverificar)>0) {
                    tvrecibopendienteverificar.setVisibility(View.VISIBLE);
                }
                else {
                    tvrecibopendienteverificar.setVisibility(View.GONE);
                }

                //  Fecha vencimiento
                tvcabeceracabecera = (TextView) vista.findViewById(R.id.tvfechavto);
                tvcabeceracabecera.setText(cttfieldactual.getField("fechavto").asDateString(getActivity()));

                //  Importe del recibo
                tvcabeceracabecera = (TextView) vista.findViewById(R.id.tvimporte);
                tvcabeceracabecera.setText(Utilidades.mostrarDatoDecimal(cttfieldactual.getField("importe").asString())+" €");

                //  Estado del recibo
                tvestadorecibos = (TextView) vista.findViewById(R.id.tvestadorecibos);
                tvestadorecibos.setText(cttfieldactual.getField("estadorecibos").asString());

                //  ID del recibo
                tvidynumerorecibos=(TextView)vista.findViewById(R.id.tvidynumerorecibos);
                // Joins receipt id, invoice number, invoice id and order. For example, receipt 15
                // of invoice 230 with id 88, order 2, shows "(15) F-230/88-2".
                tvidynumerorecibos.setText("("+cttfieldactual.getField("idrecibos").asString()+") F-"+cttfieldactual.getField("numerofactura").asString()+"/"+cttfieldactual.getField("idfactclic").asString()+"-"+cttfieldactual.getField("orden").asString());

                //  numero de la factura
                tvcabeceracabecera=(TextView)vista.findViewById(R.id.tvnumerofactura);
                tvcabeceracabecera.setText(cttfieldactual.getField("numerofactura").asString());

                //  fecha factura
                tvcabeceracabecera = (TextView) vista.findViewById(R.id.tvfechafactura);
                tvcabeceracabecera.setText(cttfieldactual.getField("fechafactura").asDateString(getActivity()));

                //  total factura
                tvcabeceracabecera = (TextView) vista.findViewById(R.id.tvtotaldocumento);
                tvcabeceracabecera.setText(Utilidades.mostrarDatoDecimal(cttfieldactual.getField("totaldocumento").asString())+" €");

                //  subserie
                tvcabeceracabecera = (TextView) vista.findViewById(R.id.tvsubserie);
                tvcabeceracabecera.setText(cttfieldactual.getField("subserie").asString());

                ImageView ivIcono = (ImageView) vista.findViewById(R.id.ivIconoRecibos);
                // Must come after tvestadorecibos is set above, because getIcono colors that view
                // for this row.
                ivIcono.setImageResource(getIcono(cttfieldactual.getField("idestadorecibos").asInteger()));
            }
        };
        return adaptadortf;
    }

    /**
     * Picks the icon and colors the state text of the row being drawn. Codes 2 and 3 give the
     * collected icon, 4 and 5 the returned icon in red, and any other code keeps the pending icon
     * and default color; for example, 5 gives the returned icon in red.
     */
    private int getIcono(Integer parIdestadorecibos){

        int icono=R.drawable.ic_recibospendientes;
        tvestadorecibos.setTextColor(getResources().getColor(R.color.fondoboton));
        switch (parIdestadorecibos){
            case 2:
            case 3:
                icono=R.drawable.ic_reciboscobrados;
                tvestadorecibos.setTextColor(getResources().getColor(R.color.fondoactionbar));
                break;
            case 4:
            case 5:
                icono=R.drawable.ic_recibosdevueltos;
                tvestadorecibos.setTextColor(getResources().getColor(R.color.rojo));
                break;
        }
        return icono;
    }

    @Override
    protected String getNombreTabla(){
        return "recibos";
    }

    @Override
    public void procesoCancelado() {
    }

    @Override
    public void actualizaProgreso(Integer progreso) {
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);
    }
}
