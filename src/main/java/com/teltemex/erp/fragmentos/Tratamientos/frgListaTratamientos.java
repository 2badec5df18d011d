/*
 * Lists records fetched by command "690", which runs through the host activity, and lets the user
 * narrow them by state, date range, free text, assignee and an optional intermediary, client or
 * local scope. Arguments fix the scope. The popup menu and the two date pickers change the filter
 * fields and each change rebuilds the command in ejecutaComando. resultadoComando is the command's
 * callback. Tapping a row opens its maintenance screen and reloads the list when that screen
 * reports a change. A long press offers client, local, signature and document actions. The host
 * activity must implement iActividadCMD, because every command step is cast to it.
 */
package com.teltemex.erp.fragmentos.Tratamientos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Firma;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

/**
 * Scope ids of 0 mean "not scoped". The filter fields are defaulted in configuraMenu and then read
 * by ejecutaComando each time the list is reloaded.
 */
public class frgListaTratamientos extends frgBaseIFragmentoCMDListView  implements AdapterView.OnItemClickListener {


    Preferencias _p;

    private ListView flistadocumentos;

    private ImageView fiviconomenu;

    private TextView tvintermediariocabecera;
    private TextView tvclientecabecera;
    private TextView tvlocalcabecera;

    private DateDisplayPicker ddpfechadesde;
    private DateDisplayPicker ddpfechahasta;

    Button btnnuevoregistro;

    /**
     * A value above 0 shows its header block, hides the matching column in each row and is sent as
     * a command parameter; 0 is sent as "0".
     */
    private Integer fidintermediarios=0;
    private Integer fidclientes=0;
    private Integer fidlocalescliente=0;
    private String ftitulointermediario="";
    private String ftitulocliente="";
    private String ftitulolocalcliente="";
    private TextView tvestadodocumento;

    /**
     * Controls whether the host's search text is added to the command, and whether filtro()
     * reloads at all; false whenever a client id above 0 was given.
     */
    private Boolean ffiltrable=true;
    private Boolean flupafiltrable=true;
    private Boolean fasignadosami=true;
    private TextView tvdocumentopendienteverificar;
    private Integer festado=0;              // 0 Pendientes de realizar, 1 Cerrados o Obsoletos, 2 Todos
    private Date ffechadesde = new Date();
    private Date ffechahasta = new Date();
    private Boolean ffiltrarfechas=true;

    PopupMenu popupmenuficha;

    /**
     * The item ids of the context menu; each must equal the position of its entry in the
     * listaopcionesmenutratamientos string array.
     */
    private static final int c_opcion_cliente = 0;
    private static final int c_opcion_localcliente = 1;
    private static final int c_opcion_firmar = 2;
    private static final int c_opcion_gestiondocumental=3;

    /**
     * Loaded in onCreateView; its index order must match the c_opcion constants above, since
     * onCreateContextMenu uses the index as the item id.
     */
    private String[] menuItems;

    public frgListaTratamientos() {
    }


    /**
     * The argument keys pair up unevenly: "titulo" goes with the client, "titulo2" with the local
     * and "titulo3" with the intermediary, and onCreate reads them back under these same keys.
     */
    public static frgListaTratamientos newInstance(int idclientes,String titulo,int idlocalescliente,String titulo2,int idintermediarios,String titulo3) {
        frgListaTratamientos fragment = new frgListaTratamientos();
        Bundle args = new Bundle();
        args.putInt("idclientes",idclientes);
        args.putString("titulo",titulo);
        args.putInt("idlocalescliente",idlocalescliente);
        args.putString("titulo2",titulo2);
        args.putInt("idintermediarios",idintermediarios);
        args.putString("titulo3",titulo3);
        fragment.setArguments(args);
        // These two flags are set on the instance, not in the arguments Bundle; onCreate sets them
        // again from the client id in the arguments. A client id above 0 makes both filtrable()
        // and lupafiltrable() false.
        if (idclientes>0) {
            fragment.ffiltrable = false;
            fragment.flupafiltrable=false;
        }else{
            fragment.ffiltrable = true;
            fragment.flupafiltrable=true;

        }
        return fragment;
    }

    /**
     * Restores the scope from the arguments Bundle, which is the only state here that survives the
     * fragment being recreated with the no-argument constructor.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fidintermediarios=getArguments().getInt("idintermediarios");
            ftitulointermediario=getArguments().getString("titulo3");
            fidclientes=getArguments().getInt("idclientes");
            ftitulocliente=getArguments().getString("titulo");
            fidlocalescliente=getArguments().getInt("idlocalescliente");
            ftitulolocalcliente=getArguments().getString("titulo2");
            // Derived again from the arguments because the flags newInstance sets on the instance
            // are lost on recreation. For example, idclientes 15 makes both false and idclientes 0
            // makes both true.
            ffiltrable = fidclientes<=0;
            flupafiltrable = fidclientes<=0;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Before inflating, the host's search text is cleared, so an earlier screen's filter never
        // leaks into the first load.
        _p = new Preferencias(AgoraERP.getAppContext(), false);

        ((iActividadCMD) getActivity()).setFiltro("");

        View view = inflater.inflate(R.layout.fragment_listatratamientos, container, false);
        LinearLayout layoutintermediario = (LinearLayout) view.findViewById(R.id.layoutintermediario);
        tvintermediariocabecera = (TextView) view.findViewById(R.id.tvintermediariocabecera);
        // A header block is shown only for an id above 0. For example, intermediary 8 with title
        // "Acme" reads "<intermediario label>: (8) - Acme", and the client and local blocks follow
        // the same pattern.
        if (fidintermediarios>0) {
            layoutintermediario.setVisibility(View.VISIBLE);
            tvintermediariocabecera.setText( getString(R.string.intermediario) + ": (" + fidintermediarios + ") - " + ftitulointermediario);

        }else{
            layoutintermediario.setVisibility(View.GONE);
        }

        LinearLayout layoutcliente = (LinearLayout) view.findViewById(R.id.layoutcliente);
        tvclientecabecera = (TextView) view.findViewById(R.id.tvclientecabecera);
        if (fidclientes>0) {
            layoutcliente.setVisibility(View.VISIBLE);
            tvclientecabecera.setText( getString(R.string.cliente) + ": (" +fidclientes + ") - " + ftitulocliente);

        }else{
            layoutcliente.setVisibility(View.GONE);
        }


        LinearLayout layoutlocal = (LinearLayout) view.findViewById(R.id.layoutlocal);
        tvlocalcabecera = (TextView) view.findViewById(R.id.tvlocalcabecera);
        if (fidlocalescliente>0) {
            layoutlocal.setVisibility(View.VISIBLE);
            tvlocalcabecera.setText( getString(R.string.local) + ": (" + fidlocalescliente + ") - " + ftitulolocalcliente);

        }else{
            layoutlocal.setVisibility(View.GONE);
        }

        FrameLayout lynuevoregistro = (FrameLayout) view.findViewById(R.id.lynuevoregistro);

        // The button is wired to insert a new record for the scoped client and local, but its
        // container is set to GONE below, so it is not shown.
        btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), actividadMto.class);
                intent.putExtra("opcionmto",17);
                intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                intent.putExtra("idobjeto",fidclientes);
                intent.putExtra("titulo",ftitulocliente);
                intent.putExtra("idobjeto2",fidlocalescliente);
                intent.putExtra("titulo2",ftitulolocalcliente);
                //crear registro y luego refrescar
                setEjecutarComandoInicioEnOnStart(false);
                startActivityForResult(intent, 23);

            }

        });
        lynuevoregistro.setVisibility(View.GONE);

        // The ListView is handed to the base class through setRegistros, and getRegistros later
        // returns it for the adapter lookups and the context menu.
        flistadocumentos=(ListView)view.findViewById(R.id.lvdocumentos);
        flistadocumentos.setOnItemClickListener(this);

        setRegistros(flistadocumentos);

        // It is registered for long presses, and onCreateContextMenu builds the menu only when the
        // pressed view is this list.
        registerForContextMenu(getRegistros());

        menuItems = getResources().getStringArray(R.array.listaopcionesmenutratamientos);

        // The icon only shows popupmenuficha. That field is created in configuraMenu below, which
        // runs before any click can arrive.
        fiviconomenu = (ImageView) view.findViewById(R.id.iviconomenu);
        fiviconomenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupmenuficha.show();

            }

        });

        // Must run before the date pickers are set up, because it decides ffiltrarfechas, which
        // the two blocks below read to pick either empty dates or the current month.
        configuraMenu();

        this.ddpfechadesde = (DateDisplayPicker) view.findViewById(R.id.idfechadesde);
        this.ddpfechadesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {

            @Override
            public void onDateDisplayPickerChange(View view, Date fecha,
                                                  String fechaformato, int anio, int mes, int dia) {


                // A picked date replaces the lower bound and reloads at once. Changes can only
                // come while filtering by dates, since the picker is disabled otherwise.
                frgListaTratamientos.this.ffechadesde = fecha;
                ejecutaComando(true);


            }

        });
        // With date filtering on, the range starts on the first day of the current month; with it
        // off, both the field and the picker are cleared.
        if (!this.ffiltrarfechas){
            ffechadesde=null;
            ddpfechadesde.setDate(null);
        }else{
            ffechadesde= Utilidades.getPrimerDiaDelMes();
            ddpfechadesde.setDate(ffechadesde);
        }
        this.ddpfechadesde.setEnabled(ffiltrarfechas);

        this.ddpfechahasta = (DateDisplayPicker) view.findViewById(R.id.idfechahasta);
        this.ddpfechahasta.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {

            @Override
            public void onDateDisplayPickerChange(View view, Date fecha,
                                                  String fechaformato, int anio, int mes, int dia) {

                // The upper bound works the same way, and is set to the last day of the current
                // month when date filtering is on.
                frgListaTratamientos.this.ffechahasta = fecha;
                ejecutaComando(true);

            }

        });

        if (!this.ffiltrarfechas){
            ffechahasta=null;
            ddpfechahasta.setDate(null);
        }else{
            ffechahasta= Utilidades.getUltimoDiaDelMes();
            ddpfechahasta.setDate(ffechahasta);
        }
        this.ddpfechahasta.setEnabled(ffiltrarfechas);

        // Opens the shared database adapter against this activity.
        DBAdaptador.getInstance().open(getActivity());

        return view;

    }

    /**
     * Builds the popup and sets the starting filters from the scope. Any id above 0 starts with
     * all assignees, no date range and all states (2); no scope starts with the current user, the
     * current month and state 0. It also installs the click handler that edits those filters.
     */
    protected void configuraMenu(){

        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_listatratamientos,popupmenuficha.getMenu());

        if (fidintermediarios>0 || fidclientes>0 || fidlocalescliente>0){
            fasignadosami=false;
            // getItem(0) and getItem(1) are positional, so the "assigned to me" and "filter dates"
            // checkboxes must stay first and second in menu_popup_listatratamientos.
            popupmenuficha.getMenu().getItem(0).setChecked(fasignadosami);/*cuadro de marca de asignados a mi*/
            ffiltrarfechas=false;
            popupmenuficha.getMenu().getItem(1).setChecked(ffiltrarfechas);/*No filtrar fechas*/
            festado=2;//Todos los estados
            popupmenuficha.getMenu().findItem(R.id.idtodos).setChecked(true);//todos los estados
        }else{
            fasignadosami=true;
            popupmenuficha.getMenu().getItem(0).setChecked(fasignadosami);/*cuadro de marca de asignados a mi*/
            ffiltrarfechas=true;
            popupmenuficha.getMenu().getItem(1).setChecked(ffiltrarfechas);/*Filtrar entre fechas*/
            festado=0;//Estados en vigor
            popupmenuficha.getMenu().findItem(R.id.idenvigor).setChecked(true);//estados en vigor
        }


        // Items are dispatched by their group id first, then by item id. Every handled group ends
        // by reloading with the progress dialog, even when the click changed nothing.
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int idmenu=item.getGroupId();

                switch(idmenu){

                    case R.id.idmenugrupoasignadosa:{
                        int idopcion=item.getItemId();
                        switch(idopcion){
                            case R.id.idasignadosami:{
                                // Unchecking only works when contextoApp.getSololosmios() is 0;
                                // otherwise the box stays checked and the list stays limited to
                                // the current user.
                                if (item.isChecked()) {
                                    if (contextoApp.getSololosmios() == 0) {
                                        item.setChecked(false);
                                        fasignadosami = false;
                                    }
                                }else{
                                    item.setChecked(true);
                                    fasignadosami=true;
                                }
                                break;
                            }
                        }
                        ejecutaComando(true);
                        break;
                    }
                    // The clicked item's check mark is toggled, and then festado is taken from
                    // which item was clicked. For example, idobsoletos gives 1 and idtodos gives
                    // 2, whatever the resulting check state.
                    case R.id.idmenugrupoestados:{
                        if (item.isChecked()) {
                            item.setChecked(false);
                        }else{
                            item.setChecked(true);
                        }
                        int idopcion=item.getItemId();
                        switch(idopcion){
                            case R.id.idenvigor:{
                                festado=0;
                                break;
                            }
                            case R.id.idobsoletos:{
                                festado=1;
                                break;
                            }
                            case R.id.idtodos:{
                                festado=2;
                                break;
                            }

                        }
                        ejecutaComando(true);
                        break;
                    }
                    case R.id.idmenugrupofechahasta:{
                        int idopcion=item.getItemId();
                        switch(idopcion){
                            case R.id.idfechahasta:{
                                // Unchecking turns off date filtering, empties and disables both
                                // pickers, and ejecutaComando then leaves out fechainicio and
                                // fechafinal. Checking again restores the current month's first
                                // and last days.
                                if (item.isChecked()) {
                                    item.setChecked(false);
                                    ffiltrarfechas=false;

                                    ffechadesde=null;
                                    ddpfechadesde.setDate(null);

                                    ddpfechadesde.setEnabled(ffiltrarfechas);

                                    ffechahasta=null;
                                    ddpfechahasta.setDate(null);
                                    ddpfechahasta.setEnabled(ffiltrarfechas);
                                }else{
                                    item.setChecked(true);
                                    ffiltrarfechas=true;

                                    ffechadesde= Utilidades.getPrimerDiaDelMes();
                                    ddpfechadesde.setDate(ffechadesde);
                                    ddpfechadesde.setEnabled(ffiltrarfechas);

                                    ffechahasta= Utilidades.getUltimoDiaDelMes();
                                    ddpfechahasta.setDate(ffechahasta);
                                    ddpfechahasta.setEnabled(ffiltrarfechas);
                                }
                                break;
                            }
                        }
                        ejecutaComando(true);
                        break;
                    }
                }

                return true;
            }
        });



    }



    /**
     * Only request 29, from a row tap in onItemClick, is handled. The list reloads only when the
     * maintenance screen returns RESULT_OK with estadomto true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        switch (requestCode) {
            case 29: {
                if (resultCode == Activity.RESULT_OK) {
                    Boolean estado = data.getBooleanExtra("estadomto", false);
                    if (estado==true){
                        ejecutaComando(true);
                    }
                }
                break;
            }
        }


    }

    /**
     * Callback of ejecutaElComando("690", this). After the base handling it sets the activity
     * title, so the title follows every load.
     */
    @Override
    public void resultadoComando(JSONObject resultado){
        super.resultadoComando(resultado);
        getActivity().setTitle(getResources().getString(R.string.title_activity_tratamientos));
    }

    /**
     * Both this flag and lupafiltrable are fixed in newInstance and onCreate and never change
     * afterwards.
     */
    @Override
    public Boolean filtrable() {

        return ffiltrable;
    }

    @Override
    public Boolean lupafiltrable() {
        return flupafiltrable;
    }

    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Boolean borrable() {
        return false;
    }

    /**
     * The text argument is not used directly. ejecutaComando reads the current text from the host
     * through getFiltro, and only when filtrable() is true.
     */
    @Override
    public void filtro(String filtro){
        if (this.filtrable()){
            ejecutaComando(true);
        }
    }


    /**
     * Base-class hook for the first load; it shows the progress dialog.
     */
    @Override
    protected void ejecutaComandoInicio(){
        ejecutaComando(true);
    }

    /**
     * Builds the request in a fixed order: prepararElComando first, then the parameters, then
     * ejecutaElComando. For example, no scope with default filters sends estados "0", fechainicio
     * and fechafinal for the current month, filtro, the three ids as "0", idasignadoa set to the
     * current user id, and topregistros from a fresh Preferencias.
     */
    protected void ejecutaComando(Boolean verprogreso){

        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).showProgressDialog(verprogreso);
        ((iActividadCMD) getActivity()).addElParametro("estados", festado.toString());
        // When date filtering is off, both date parameters are left out rather than sent empty.
        if (ffiltrarfechas) {
            ((iActividadCMD) getActivity()).addElParametro("fechainicio", contextoApp.getFechaParaParametro(ffechadesde));
            ((iActividadCMD) getActivity()).addElParametro("fechafinal", contextoApp.getFechaParaParametro(ffechahasta));
        }

        if (filtrable()) {
            ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        }
        ((iActividadCMD) getActivity()).addElParametro("idintermediarios", fidintermediarios.toString());
        ((iActividadCMD) getActivity()).addElParametro("idclientes", fidclientes.toString());
        ((iActividadCMD) getActivity()).addElParametro("idlocalescliente", fidlocalescliente.toString());

        // idasignadoa "0" is what is sent when the list is not limited to the current user.
        if (fasignadosami) {
            String intAgentes = contextoApp.getIdusuarios().toString();
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa", intAgentes);
        }else{
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa", "0");
        }
        ((iActividadCMD) getActivity()).addElParametro("topregistros", new Preferencias(getActivity(), false).getTopregistros());
        ((iActividadCMD) getActivity()).ejecutaElComando("690",this);

    }

    /**
     * Items are added under the list's id as their group, which onContextItemSelected checks. The
     * client and local entries appear only with access rights 6 and 7; every other entry of the
     * array is always added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (v.getId() == R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);
            // Each entry's index serves as both its item id and its order, so the menu follows the
            // string array order.
            for (int i = 0; i < menuItems.length; i++) {
                if (i==c_opcion_cliente) {
                    if (mainPlagiser.tieneAccesoA(6)) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                }else if (i==c_opcion_localcliente) {
                    if (mainPlagiser.tieneAccesoA(7)) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                }else {                 //Personalizar los permisos aquí
                    menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                }
            }
        }

    }

    /**
     * The group check limits handling to this list's menu; other items go to the super call. Here,
     * as in onItemClick, the adapter is read back from the list so the row at the pressed position
     * can supply its fields.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            AdaptadorTableFieldList adapter =  (AdaptadorTableFieldList)getRegistros().getAdapter();
            CTFieldList registro = (CTFieldList) adapter.getItem(info.position);

            Integer idCliente;
            Integer idLocalCliente;
            Intent i;
            // The client and local actions open the maintenance screen with opcionmto 6 or 7 and
            // request codes 5 or 6. onActivityResult has no case for those codes, so the list is
            // not reloaded after them.
            switch (item.getItemId()) {
                case c_opcion_cliente: {
                    idCliente = registro.getField("idclientes").asInteger();
                    i = new Intent(getActivity(), actividadMto.class);
                    i.putExtra("opcionmto", 6);
                    i.putExtra("idobjeto", idCliente);
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 5);
                    break;
                }
                case c_opcion_localcliente: {
                    idLocalCliente = registro.getField("idlocalescliente").asInteger();
                    i = new Intent(getActivity(), actividadMto.class);
                    i.putExtra("opcionmto", 7);
                    i.putExtra("idobjeto", idLocalCliente);
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 6);
                    break;
                }
                case c_opcion_firmar: {
                    firmaTrabajo(registro);
                    break;
                }
                // The document list is keyed by the row's local id and its idtratamientos, with
                // the row's "titulo" as caption.
                case c_opcion_gestiondocumental: {
                    Integer idobjeto=registro.getField("idlocalescliente").asInteger();
                    muestraListaDocumentos(2,idobjeto,19,registro.getField("idtratamientos").asInteger(),registro.getField("titulo").asString());
                    break;
                }
                // Ids beyond the four constants, which come from any extra array entries, do
                // nothing but still count as handled.
                default:
                    break;
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Opens the signature screen for the row's treatment, passing the ids as strings. It uses
     * startActivity with no result, so nothing here reloads the list afterwards.
     */
    private void firmaTrabajo(CTFieldList registro) {


        Intent i = new Intent(getActivity(), Firma.class);
        i.putExtra("identidades", "19");
        i.putExtra("idobjeto", registro.getField("idtratamientos").asString());
        i.putExtra("titulo", registro.getField("clientes").asString());
        startActivity(i);

    }


    /**
     * The position indexes the adapter directly. The row's idtratamientos opens the maintenance
     * screen with opcionmto 19, and its result comes back to onActivityResult as request 29.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
        AdaptadorTableFieldList adapter =  (AdaptadorTableFieldList)getRegistros().getAdapter();
        CTFieldList registro = (CTFieldList) adapter.getItem(posicion);
        Integer idRegistro=registro.getField("idtratamientos").asInteger();

        Intent i = new Intent(getActivity(), actividadMto.class);
        i.putExtra("opcionmto",19);
        i.putExtra("idobjeto", idRegistro);
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(i, 29);

    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * Table name handed to the base class.
     */
    @Override
    protected String getNombreTabla() {
        return "tratamientos";
    }

    /**
     * The adapter binds each CTFieldList row from getListaRegistros into itemlistatratamientos.
     * Both icon hooks return 0.
     */
    @Override
    protected BaseAdapter crearAdaptador() {
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistatratamientos) {

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

            // Runs for each row view. Columns already fixed by the scope are hidden; for example,
            // with fidclientes 15 every row drops its client block, because the header already
            // shows that client.
            @Override
            protected void setViewComponentes(CTFieldList registro, View vista){
                String dato;
                LinearLayout lycliente = (LinearLayout) vista.findViewById(R.id.lyitemclientes);
                TextView ftvcliente=(TextView) vista.findViewById(R.id.tvclientes);
                dato=registro.getField("clientes").asString();
                if (fidclientes>0){
                    lycliente.setVisibility(View.GONE);
                } else{
                    lycliente.setVisibility(View.VISIBLE);
                    ftvcliente.setText(registro.getField("idclientes").asString() + " - " + dato);
                }

                LinearLayout lylocalescliente = (LinearLayout) vista.findViewById(R.id.lyitemlocalescliente);
                TextView ftvlocalcliente=(TextView) vista.findViewById(R.id.tvlocalescliente);
                dato=registro.getField("localescliente").asString();
                if (fidlocalescliente>0){
                    lylocalescliente.setVisibility(View.GONE);
                } else{
                    lylocalescliente.setVisibility(View.VISIBLE);
                    ftvlocalcliente.setText(registro.getField("idlocalescliente").asString() + " - " + dato);
                }

                // This field and tvestadodocumento are reassigned on every bind, so after a bind
                // they hold the views of the last row bound.
                tvdocumentopendienteverificar =(TextView) vista.findViewById(R.id.tvdocumentopendienteverificar);

                tvdocumentopendienteverificar.setVisibility(View.GONE);


                TextView ftvfechahasta=(TextView) vista.findViewById(R.id.tvfechahasta);
                // Any failure while formatting fechahasta leaves the cell empty instead of
                // breaking the row.
                try{
                    ftvfechahasta.setText(registro.getField("fechahasta").asDateString(getActivity()));
                }catch(Exception ex){
                    ftvfechahasta.setText("");
                }

                tvestadodocumento = (TextView)vista.findViewById(R.id.tvestadodocumento);
                tvestadodocumento.setText(registro.getField("nv").asString());

                TextView ftvzonas=(TextView) vista.findViewById(R.id.tvzonas);
                ftvzonas.setText(registro.getField("zonas").asString());

                TextView ftvtrabajos=(TextView) vista.findViewById(R.id.tvtrabajos);
                ftvtrabajos.setText(registro.getField("trabajos").asString());

                LinearLayout lyagentes = (LinearLayout) vista.findViewById(R.id.lyagentes);
                TextView ftvagentes=(TextView) vista.findViewById(R.id.tvagentes);
                // Agents are listed only when the list is not limited to the current user, because
                // otherwise every row would show the same assignee.
                if (fasignadosami){
                    lyagentes.setVisibility(View.GONE);
                } else{
                    lyagentes.setVisibility(View.VISIBLE);
                    ftvagentes.setText(registro.getField("agentes").asString());
                }

                TextView ftvservicio=(TextView) vista.findViewById(R.id.tvservicio);

                // Shows the service id and the treatment id together. For example, 120 and 3456
                // give "120 / 3456".
                dato=registro.getField("idservicios").asString() + " / " + registro.getField("idtratamientos").asString();

                ftvservicio.setText(dato);

                TextView ftvprecio=(TextView) vista.findViewById(R.id.tvprecio);
                // The amount is formatted by Utilidades.mostrarDatoDecimal and then given a euro
                // suffix; valororiginal below is formatted the same way.
                dato=registro.getField("precio").asString();
                dato=Utilidades.mostrarDatoDecimal(dato) + " €";

                ftvprecio.setText(dato);

                TextView ftvvalororiginal=(TextView) vista.findViewById(R.id.tvvalororiginal);
                dato=registro.getField("valororiginal").asString();
                dato=Utilidades.mostrarDatoDecimal(dato)+ " €";

                ftvvalororiginal.setText(dato);

                ImageView iwnotifi = (ImageView) vista.findViewById(R.id.iwnotificerrado);
                // Any nonzero value counts as set here and for condicionespecial, while firmado
                // below shows its icon only when it is exactly 1.
                if (registro.getField("notificerrada").asInteger()!=0) {
                    iwnotifi.setImageResource(R.drawable.ic_checked);
                }else{
                    iwnotifi.setImageResource(R.drawable.ic_unchecked);
                }

                ImageView iwcondesp = (ImageView) vista.findViewById(R.id.iwcondicionespecial);
                if (registro.getField("condicionespecial").asInteger()!=0) {
                    iwcondesp.setImageResource(R.drawable.ic_checked);
                }else{
                    iwcondesp.setImageResource(R.drawable.ic_unchecked);
                }

                ImageView ivIconoDoc=(ImageView) vista.findViewById(R.id.ivIconoDocumento);
                ImageView iw=(ImageView) vista.findViewById(R.id.cbdocumentos);
                if(registro.getField("tienedocumentos").asBoolean()){
                    iw.setVisibility(View.VISIBLE);
                }else{
                    iw.setVisibility(View.GONE);
                }

                ImageView ivfirmado=(ImageView) vista.findViewById(R.id.cbfirmado);
                if (registro.getField("firmado").asInteger()==1){
                    ivfirmado.setVisibility(View.VISIBLE);
                }else{
                    ivfirmado.setVisibility(View.GONE);
                }






            }
            /*Iconos por estado de documento. De momento no se usa
            */
            private int getIcono(Integer estadopresupuesto){
                // Maps a state code to a drawable and recolours tvestadodocumento, which is
                // whichever row view was bound last. Codes 0, 1 and unknown codes give the pending
                // icon; 2, 6 and 7 give the OK icon; 3 and 4 give the discarded icon in red; 5
                // gives the warning icon.
                int idimagen;
                tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoboton));
                switch(estadopresupuesto){
                    case 0: {
                        idimagen=R.drawable.ic_presupuesto_pendiente;
                        break;
                    }
                    case 1:{
                        idimagen=R.drawable.ic_presupuesto_pendiente;
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoboton));
                        break;
                    }
                    case 2:
                    case 6:
                    case 7:
                    {
                        idimagen=R.drawable.ic_presupuesto_ok;
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoactionbar));
                        break;
                    }
                    case 3:
                    case 4:
                    {
                        idimagen=R.drawable.ic_presupuesto_descartado;
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.rojo));
                        break;
                    }
                    case 5:
                    {
                        idimagen=R.drawable.ic_presupuesto_warning;
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoboton));
                        break;
                    }
                    default:{
                        idimagen=R.drawable.ic_presupuesto_pendiente;
                        break;
                    }
                }
                return idimagen;
            }

        };

    }

    /**
     * Thin pass-through to Utilidades.muestraListaDocumentos with this fragment as the caller.
     */
    private void muestraListaDocumentos(int identidad,int idobjeto,int idsubentidad,int idsubobjeto,String titulo) {
        Utilidades.muestraListaDocumentos(this, identidad, idobjeto,idsubentidad, idsubobjeto, titulo);
    }

}
