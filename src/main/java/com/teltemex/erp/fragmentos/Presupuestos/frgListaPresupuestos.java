/*
 * Shows a swipe-refreshable list of budget rows, scoped to a client, local, intermediary or one
 * opportunity, loaded through a remote command that ejecutaComando assembles on the host activity.
 * The factory methods put the scope into the arguments bundle. onCreate reads it back into fields
 * and picks the command id. onCreateView builds the headers and date pickers, and for profile 1 it
 * also builds the new-record button and the state popup menu. Any change of dates, state,
 * assignment or text filter re-runs the command, and resultadoComando stores the returned extras
 * in Preferencias and stops the refresh spinner. Row clicks, context menu options and the insert
 * button open other activities, and onActivityResult decides whether the list reloads on return.
 */
package com.teltemex.erp.fragmentos.Presupuestos;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Firma;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.tablas.Oportunidades.COportunidad;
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
 * Relies on the host activity implementing iActividadCMD, because every command step casts
 * getActivity() to it. In opportunity mode the host must also be an actividadMto, because
 * getRegistroMto casts to it.
 */
public class frgListaPresupuestos extends frgBaseIFragmentoCMDListView implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{

    /*Define lo que estamos haciendo dentro del fragmento el tipo de comandokpis a ejecutar y si se
    * mantiene o no el menu contextual.*/
    private enum queEstamosHaciendo
    {
        mostrandoListaPresupuestos,
        mostrandoPresupuestosDeUnaOportunidad
    }
    /**
     * Starts in plain list mode. onCreate switches to opportunity mode whenever the arguments
     * contain idoportunidades, so the mode survives recreation from arguments as well as being set
     * by newInstanceToOportunidades.
     */
    queEstamosHaciendo fqEstamosHaciendo=queEstamosHaciendo.mostrandoListaPresupuestos;


    private ListView flistadocumentos;

    /**
     * Only tvclientecabecera, tvintermediariocabecera and tvlocalcabecera are set once in
     * onCreateView. The other three are reassigned inside the adapter for each bound row, so they
     * point at the most recently bound row's views.
     */
    private TextView tvestadodocumento;
    private TextView tvclientecabecera;
    private TextView tvdocumentopendienteverificar;
    private TextView tvidynumerodocumento;
    private TextView tvintermediariocabecera;
    private TextView tvlocalcabecera;

    /**
     * Origin entity and object, sent as command parameters and passed on to the insert activity. 0
     * when the arguments lack them.
     */
    private  int fidentiadesorigen;
    private  int fidobjetoorigen;
    /**
     * An id of 0 means unset: the matching header layout is hidden and the command receives the
     * string "0".
     */
    private Integer fidintermediarios = 0;
    private String ftitulointermediario="";

    private Integer fidclientes=0;
    private String ftitulocliente = "";
    /**
     * Stays null only when the fragment has no arguments. Otherwise Bundle.getInt turns a missing
     * key into 0, so in list mode the command receives "0".
     */
    private Integer fidoportunidades=null;
    private Integer fidlocalescliente=0;
    private String ftitulolocalcliente="";

    private DateDisplayPicker ddpfechadesde;
    private DateDisplayPicker ddpfechahasta;


    private String[] menuItems;

    /**
     * Both flags turn false when a client id above 0 is passed. filtrable() then also stops the
     * text filter from re-running the command and from being sent as a parameter.
     */
    private Boolean flupafiltrable = true;
    private Boolean ffiltrable=true;
    /**
     * When true, the command is limited to the current user through idasignadoa. It is forced
     * false for profiles other than 1, and the popup menu can clear it only when
     * contextoApp.getSololosmios() is 0.
     */
    private Boolean fasignadosami=true;

    /**
     * Budget state filter sent as "estados". 0 means all, and values 1 to 7 are set by the popup
     * menu items in configuraMenu.
     */
    private Integer festado=0;
    /**
     * Both dates start as today; onCreate moves ffechadesde back one month, once, unless
     * fidentiadesorigen is 41.
     */
    private Date ffechadesde = new Date();
    /**
     * Keeps the one-month shift from being applied more than once to the same instance, for
     * example when onCreate runs again.
     */
    private boolean ffechadesdeajustada = false;
    private Date ffechahasta = new Date();
    private ImageView fiviconomenu;
    private SwipeRefreshLayout swipeRefreshLayout;
    Button btnnuevoregistro;
    PopupMenu popupmenuficha;
    /**
     * Command id sent in ejecutaComando. It is "670" for the plain list and "676" when showing the
     * budgets of one opportunity.
     */
    private String fComandoInicio="670";
    /**
     * Created in onCreateView and written to only in resultadoComando. This relies on the view
     * existing before the first command result arrives.
     */
    Preferencias _p;
    /**
     * Set when an insert returns a new id and its maintenance is opened straight away. The next
     * successful return then reloads without a progress dialog and clears the flag.
     */
    private boolean bllamadoadddetalle = false;

    //opciones del menu contextual
    private static final int c_opcion_textos = 0;
    /**
     * Each value is both the index into menuItems and the item id given to menu.add.
     * onContextItemSelected switches on these same numbers.
     */
    private static final int c_opcion_cliente = 1;
    private static final int c_opcion_firma = 2;
    private static final int c_opcion_gestiondocumental = 3;
    private static final int c_opcion_informe_report_presupuesto = 4;


    @Override
    public void onRefresh(){
        // The swipe spinner already shows progress, so the command runs without the progress
        // dialog. resultadoComando turns the spinner off again.
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);

    }

    public frgListaPresupuestos() {
        // Required empty public constructor
    }
    /**
     * Stores the whole scope in the arguments so that onCreate can rebuild the fields. Titles
     * travel under the keys titulo, titulo2 and titulo3.
     */
    public static frgListaPresupuestos newInstance(int identidadesorigen,int idobjetoorigen,int fidclientes,String ftitulocliente,
                                                   int fidlocalescliente,String ftitulolocal, int fidintermediarios,String  ftitulointermediario) {
        frgListaPresupuestos fragment = new frgListaPresupuestos();
        fragment.fComandoInicio="670";
        fragment.fqEstamosHaciendo=queEstamosHaciendo.mostrandoListaPresupuestos;
        Bundle args = new Bundle();
        args.putInt("identidadesorigen", identidadesorigen);
        args.putInt("idobjetoorigen", idobjetoorigen);
        args.putInt("idclientes", fidclientes);
        args.putString("titulo",ftitulocliente);
        args.putInt("idlocalescliente", fidlocalescliente);
        args.putString("titulo2",ftitulolocal);
        args.putInt("idintermediarios", fidintermediarios);
        args.putString("titulo3", ftitulointermediario);
        fragment.setArguments(args);
        // Setting the filter flags directly only affects this instance. onCreate repeats the same
        // test on the "idclientes" argument, so a recreated fragment gets the same result.
        if (fidclientes>0) {
            fragment.ffiltrable=false;
            fragment.flupafiltrable=false;
        }
        return fragment;
    }
   /**
    * Stores only idoportunidades. onCreate therefore reads 0 for client, local and intermediary
    * ids, and null titles.
    */
   public static frgListaPresupuestos newInstanceToOportunidades(int fidoportunidades){
        frgListaPresupuestos fragment = new frgListaPresupuestos();
        fragment.fqEstamosHaciendo=queEstamosHaciendo.mostrandoPresupuestosDeUnaOportunidad;
        fragment.fComandoInicio="676";
        Bundle args = new Bundle();
        args.putInt("idoportunidades", fidoportunidades);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            fidentiadesorigen = getArguments().getInt("identidadesorigen", 0);
            fidobjetoorigen = getArguments().getInt("idobjetoorigen", 0);

            // getInt without a default yields 0 when the key is absent, which hides the
            // intermediary header.
            fidintermediarios = getArguments().getInt("idintermediarios");
            ftitulointermediario = getArguments().getString("titulo3");

            //Con perfil de cliente se muestra el cliente conectado
            if (contextoApp.getIdtiposperfilweb()==2)
            {
                fidclientes=contextoApp.get_Id();
                ftitulocliente=contextoApp.get_Titulo();
            }
            else {
                // With profile 2 the connected client's id and title replace the passed ones. The
                // filter flags below still follow the passed "idclientes" argument, not the
                // connected client.
                fidclientes = getArguments().getInt("idclientes");
                ftitulocliente = getArguments().getString("titulo");
            }
            //local
            fidlocalescliente = getArguments().getInt("idlocalescliente");
            ftitulolocalcliente = getArguments().getString("titulo2");
            //oportunidad
            fidoportunidades = getArguments().getInt("idoportunidades");
            // The key's presence, not its value, selects opportunity mode. An id of 0 passed
            // through newInstanceToOportunidades still switches the mode and the command id.
            if (getArguments().containsKey("idoportunidades")) {
                fqEstamosHaciendo=queEstamosHaciendo.mostrandoPresupuestosDeUnaOportunidad;
                fComandoInicio="676";
            }
            if (getArguments().getInt("idclientes")>0) {
                ffiltrable=false;
                flupafiltrable=false;
            }
        }
        // The shift happens when fidentiadesorigen differs from the task-list entity constant. For
        // example, a date-from of today moves back one month, while date-to stays today.
        if (!ffechadesdeajustada && fidentiadesorigen!=Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS)) {
            ffechadesdeajustada = true;
            //Metemos un mes por defecto para no entrar tanto a la base de datos
            ffechadesde=Utilidades.sumarRestarMesesFecha(ffechadesde,-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View vista;
        // Clears the host's filter text each time the view is built, so a filter from another
        // screen is not sent with this list's first command.
        _p=new Preferencias(AgoraERP.getAppContext(),false);
        ((iActividadCMD) getActivity()).setFiltro("");


        vista = inflater.inflate(R.layout.fragment_frg_presupuestos_clientes, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout)vista.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayout llintermediario = (LinearLayout) vista.findViewById(R.id.layoutintermediario);
        tvintermediariocabecera = (TextView) vista.findViewById(R.id.tvintermediariocabecera);
        // The header text is built from id and title, for example id 12 with title "Norte" gives
        // "Intermediario: (12) - Norte". The client and local headers below follow the same
        // pattern.
        if (fidintermediarios>0)
        {

            llintermediario.setVisibility(View.VISIBLE);

            tvintermediariocabecera.setText("Intermediario: (" + String.valueOf(fidintermediarios) + ") - " + ftitulointermediario);
        }
        else
        {
            llintermediario.setVisibility(View.GONE);
        }


        LinearLayout llclientes = (LinearLayout)vista.findViewById(R.id.layoutcliente);
        tvclientecabecera = (TextView) vista.findViewById(R.id.tvclientecabecera);
        if (fidclientes>0) {
            llclientes.setVisibility(View.VISIBLE);

            tvclientecabecera.setText("Cliente: (" + String.valueOf(fidclientes) + ") - " + ftitulocliente);
        }
        else
        {
            llclientes.setVisibility(View.GONE);
        }

        LinearLayout lllocal = (LinearLayout)vista.findViewById(R.id.layoutlocal);
        tvlocalcabecera = (TextView) vista.findViewById(R.id.tvlocalcabecera);
        if (fidlocalescliente>0) {

            lllocal.setVisibility(View.VISIBLE);
            tvlocalcabecera.setText("Local: ("+String.valueOf(fidlocalescliente)+") - "+ ftitulolocalcliente);
        }
        else
        {
            lllocal.setVisibility(View.GONE);
        }

        btnnuevoregistro=(Button)vista.findViewById(R.id.btnnuevoregistro);
        //si entra como cliente no puedo borrar y filtrar y añadir presupues
        if (contextoApp.getIdtiposperfilweb()==1) {
            btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // Opens maintenance option 17 in insert mode with the origin and the
                        // client and local scope. Its result arrives in onActivityResult under
                        // request code 23.
                        Intent i = new Intent(getActivity(), actividadMto.class);
                        i.putExtra("opcionmto", 17);
                        i.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                        //Le indicamos el presupuesto de origen.
                        i.putExtra("identidadesorigen", fidentiadesorigen);
                        i.putExtra("idobjetoorigen", fidobjetoorigen);


                        i.putExtra("idobjeto", fidclientes);
                        i.putExtra("titulo", ftitulocliente);
                        i.putExtra("idobjeto2", fidlocalescliente);
                        i.putExtra("titulo2", ftitulolocalcliente);
                        // Disabled before leaving for the activity, so the reload after returning
                        // is decided by onActivityResult instead.
                        setEjecutarComandoInicioEnOnStart(false);
                        startActivityForResult(i, 23);


                }
            });
        }
        else
        {
            fasignadosami=false;
        }


        flistadocumentos = (ListView) vista.findViewById(R.id.lvdocumentos);
        flistadocumentos.setOnItemClickListener(this);
        // Hands the ListView to the base class, which supplies getRegistros() and the adapter
        // built by crearAdaptador.
        setRegistros(flistadocumentos);
        registerForContextMenu(getRegistros());
        // The entries are read by index in onCreateContextMenu, so their order must match the
        // c_opcion constants.
        menuItems = getResources().getStringArray(R.array.listaopcionesmenupresupuestos);
        fiviconomenu=(ImageView) vista.findViewById(R.id.iviconomenu);
        if(contextoApp.getIdtiposperfilweb()==1) {
            fiviconomenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupmenuficha.show();
                }
            });
            // popupmenuficha is created only here. The icon's click listener, which calls show()
            // on it, is attached only in the same profile-1 branch.
            configuraMenu();
        }
        else
        {
            fiviconomenu.setVisibility(View.GONE);
        }
        ddpfechadesde = (DateDisplayPicker)vista.findViewById(R.id.idfechadesde);
        ddpfechadesde
                .setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {

                    @Override
                    public void onDateDisplayPickerChange(View view, Date date,
                                                          String dateasstring, int year, int month, int day) {
                        ffechadesde=date;
                        ejecutaComando(true);

                    }
                });
        // Shows the date already shifted by onCreate. Only the date-from picker is initialised
        // here, and choosing a date in either picker re-runs the command with the progress dialog.
        ddpfechadesde.setDate(ffechadesde);



        ddpfechahasta= (DateDisplayPicker)vista.findViewById(R.id.idfechahasta);
        ddpfechahasta
                .setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {

                    @Override
                    public void onDateDisplayPickerChange(View view, Date date,
                                                          String dateasstring, int year, int month, int day) {
                        ffechahasta=date;
                        ejecutaComando(true);

                    }
                });



        // Opened before the opportunity branch reads the host's maintenance record for the header
        // title.
        DBAdaptador.getInstance().open(getActivity());
        //En una oportunidad se ocultan los filtros y la cabecera muestra la oportunidad
        switch (fqEstamosHaciendo) {
            case mostrandoPresupuestosDeUnaOportunidad:
                LinearLayout llbarra = (LinearLayout) vista.findViewById(R.id.llbarrafiltros);
                llbarra.setVisibility(View.GONE);
                llclientes.setVisibility(View.VISIBLE);
                // Reuses the client header to show the opportunity. For example, opportunity 15
                // whose row 0 titulo is "Obra" shows "15 - Obra".
                tvclientecabecera.setText(fidoportunidades+" - "+getRegistroMto().getOportunidad().getFieldByNameFromIndex(0,"titulo").asString());

                llintermediario.setVisibility(View.GONE);
                lllocal.setVisibility(View.GONE);
                break;
            case mostrandoListaPresupuestos:

                break;
        }


        return vista;
    }
    /**
     * The cast fails unless the host is an actividadMto whose record is a COportunidad. This
     * method is used only in opportunity mode.
     */
    private COportunidad getRegistroMto() {
        return (COportunidad) ((actividadMto)getActivity()).getRegistroMto();
    }

    /**
     * Builds the state and assignment popup. Each click updates the filter fields and re-runs the
     * command with the progress dialog.
     */
    protected void configuraMenu(){

        popupmenuficha=new PopupMenu(getActivity(),fiviconomenu);
        popupmenuficha.getMenuInflater()
                .inflate(R.menu.menu_popup_estadospresupuestosclientes, popupmenuficha.getMenu());
        popupmenuficha
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getGroupId()) {
                            case R.id.idmenugrupoestados:
                                // Flips the clicked item's check mark before mapping it to a
                                // state. festado is set from the item id regardless of the
                                // resulting check mark.
                                if (item.isChecked()) {
                                    item.setChecked(false);
                                } else {
                                    item.setChecked(true);
                                }
                                // Maps menu ids to states, for example idpresupaceptados gives 2
                                // and idpresuptraspasadosdesligados gives 7. Ids not listed leave
                                // festado unchanged.
                                switch (item.getItemId()) {
                                    case R.id.idtodos:
                                        festado = 0;
                                        break;
                                    case R.id.idpresupencurso:
                                        festado = 1;
                                        break;
                                    case R.id.idpresupaceptados:
                                        festado = 2;
                                        break;
                                    case R.id.idpresupanulados:
                                        festado = 3;
                                        break;
                                    case R.id.idpresupanuladosporprecio:
                                        festado = 4;
                                        break;
                                    case R.id.idpresupcaducados:
                                        festado = 5;
                                        break;
                                    case R.id.idpresuptraspasados:
                                        festado = 6;
                                        break;
                                    case R.id.idpresuptraspasadosdesligados:
                                        festado = 7;
                                        break;

                                }
                                ejecutaComando(true);
                                break;
                            case R.id.idmenugrupoasignadosa:

                                // Unchecking is allowed only when getSololosmios() is 0. Otherwise
                                // the item stays checked and fasignadosami stays true, but the
                                // command still re-runs.
                                if (item.getItemId()==R.id.idasignadosami) {
                                    if (item.isChecked()) {//Si esta chequeado
                                        if (contextoApp.getSololosmios()==0) {
                                            item.setChecked(false);
                                            fasignadosami=false;
                                        }

                                    }
                                    else
                                    {
                                        item.setChecked(true);
                                        fasignadosami=true;
                                    }

                                }


                                ejecutaComando(true);
                          break;

                        }



                            // Every click counts as handled, including items in neither group.
                            return true;

                    }

                });
    }

    /**
     * Handles request code 23, which both the insert button and llamaMantenimiento use. Other
     * codes, such as 2 from the context menu, only reset bllamadoadddetalle and do not reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 23:
                if (resultCode == Activity.RESULT_OK) {
                    boolean bleer=data.getBooleanExtra("estadomto",false);
                    int indice=data.getIntExtra("idultimoinsertado",-1);

                    // A positive idultimoinsertado means a budget was just created, so its
                    // maintenance opens directly. The list is not reloaded yet.
                    if (indice > 0) {

                        //Se abre el mantenimiento del presupuesto insertado
                        bllamadoadddetalle=true;
                        llamaMantenimiento(indice);

                    }else{
                        if (bleer){
                            // After the follow-up maintenance opened at insert time, the reload
                            // runs without the progress dialog. For example, an insert returns 42,
                            // record 42 is edited, and the return with estadomto true calls
                            // ejecutaComando(false) and clears the flag.
                            ejecutaComando(bllamadoadddetalle==true?false:true);
                            bllamadoadddetalle =false;
                        }

                    }
                }
                else
                {
                    // A cancelled or failed result also ends any insert-then-edit sequence.
                    bllamadoadddetalle =false;
                }
                break;
            default:
                bllamadoadddetalle =false;
                break;
        }
    }
    @Override
    public void resultadoComando(JSONObject json) {
        super.resultadoComando(json);

        //Guardamos en preferencias los datos extra devueltos por el comando.
        _p.setDiascaducapresuclic(getListaExtras().getFieldByNameFromIndex(0,"diascaducapresuclic").asString());
        _p.setValue("tipocostearticulo",getListaExtras().getFieldByNameFromIndex(0,"tipocostearticulo").asString());
        // These flags are true only when the extra is exactly "1". Any other text, including
        // empty, stores false.
        _p.setValueBoolean("activadtocomercial",(getListaExtras().getFieldByNameFromIndex(0,"activadtocomercial").asString().equals("1")?true:false));
        _p.setValueBoolean("inpuestosincluidos",(getListaExtras().getFieldByNameFromIndex(0,"inpuestosincluidos").asString().equals("1")?true:false));
        _p.setValueBoolean("activadtoclidetven",(getListaExtras().getFieldByNameFromIndex(0,"activadtoclidetven").asString().equals("1")?true:false));
        _p.setValue("tituloclientecontado",getListaExtras().getFieldByNameFromIndex(0,"tituloclientecontado").asString());


        // Saved once after all six values are set.
        _p.save();

        getActivity().setTitle(getResources().getString(R.string.title_activity_presupuestos_clientes));

        // Stops the swipe spinner whether the run came from a swipe or from any other trigger.
        swipeRefreshLayout.setRefreshing(false);

    }



    // Saber si se puede escribir en la caja en la que se filtran los datos.
    @Override
    public Boolean filtrable() {
        return ffiltrable;
    }

    /**
     * Mirrors ffiltrable. Both are switched off together when a client is fixed.
     */
    @Override
    public Boolean lupafiltrable() {
        return flupafiltrable;
    }

    // Se puede editar el elemento seleccionado?
    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Boolean borrable() {
        return false;
    }

    /**
     * The filter text is not passed in here. ejecutaComando reads it back from the host through
     * getFiltro().
     */
    @Override
    public void filtro(String filtro) {
        if (this.filtrable()) {
            ejecutaComando(true);
        }
    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

    }
    /**
     * The initial load shows the progress dialog, unlike the swipe refresh.
     */
    @Override
    protected void ejecutaComandoInicio() {

        ejecutaComando(true);
    }

    // Ejecuta el comando que genera los datos para el Listview.
    protected void ejecutaComando(Boolean mostrarprogreso)
    {

        //Inicialización.
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(mostrarprogreso);
        //Parametros para estados.
        ((iActividadCMD) getActivity()).addElParametro("estados", festado.toString());
        ((iActividadCMD) getActivity()).addElParametro("fechainicio",contextoApp.getFechaParaParametro(ffechadesde));
        ((iActividadCMD) getActivity()).addElParametro("fechafinal", contextoApp.getFechaParaParametro(ffechahasta));
        // prepararElComando must run before any addElParametro, and ejecutaElComando after them,
        // with this fragment as the receiver. The filter parameter is omitted altogether when
        // filtering is off, while the id parameters are always sent as text, with 0 meaning unset.
        if (filtrable()) ((iActividadCMD) getActivity()).addElParametro("filtro",((iActividadCMD) getActivity()).getFiltro()) ;

        //Intermediarios o nulos
        ((iActividadCMD) getActivity()).addElParametro("idintermediarios", fidintermediarios.toString());
        //Clientes o nulos
        ((iActividadCMD) getActivity()).addElParametro("idclientes",fidclientes.toString());
        //Local Cliente si lo hay,si no nulo
        ((iActividadCMD) getActivity()).addElParametro("idlocalescliente",fidlocalescliente.toString());

        //Solo los mios?[Asignado a];Todos
        if (fasignadosami) {
            // Sends the current user's id when limited to own budgets and "0" otherwise. The date
            // parameters above are formatted by contextoApp.getFechaParaParametro.
            String fidusuarios = contextoApp.getIdusuarios().toString();
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa", fidusuarios);
        }
        else
        {
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa","0");
        }
        ((iActividadCMD) getActivity()).addElParametro("topregistros",new Preferencias(getActivity(),false).getTopregistros());
        ((iActividadCMD) getActivity()).addElParametro("idoportunidades", fidoportunidades.toString());
        ((iActividadCMD) getActivity()).addElParametro("identidadesorigen", String.valueOf(fidentiadesorigen));
        ((iActividadCMD) getActivity()).addElParametro("idobjetoorigen", String.valueOf(fidobjetoorigen));

        ((iActividadCMD) getActivity()).ejecutaElComando(fComandoInicio, this);


    }

    /**
     * Table name given to the base class. Row fields read below, such as idpresuclic, share this
     * stem.
     */
    @Override
    protected String getNombreTabla() {
        return "presuclic";
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Only the budget list gets this menu. Each item uses the ListView id as its group so that
        // onContextItemSelected can recognise it.
        if (v.getId()==R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);
            // Walks all labels. Index 0 is always added, index 1 only when
            // mainPlagiser.tieneAccesoA(6) is true, index 2 only for profile 1, and every other
            // index always.
            for (int i = 0; i<menuItems.length;i++) {
                if (i == c_opcion_textos) {
                    menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                } else {
                    if (i == c_opcion_cliente) {
                        if (mainPlagiser.tieneAccesoA(6) == true)
                            menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    } else {
                        if (i == c_opcion_firma) {
                            //Si es modo manager
                            if (contextoApp.getIdtiposperfilweb() == 1)
                                menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                        }else
                        {
                            menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                        }
                    }
                }
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId()== R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The long-pressed row's position selects the CTFieldList from the current adapter.
            // This assumes the list and the adapter still agree.
            int posicionelegida = menuInfo.position;

            AdaptadorTableFieldList regactual = (AdaptadorTableFieldList) getRegistros().getAdapter();
            CTFieldList registroguardar = (CTFieldList) regactual.getItem(posicionelegida);
            switch (item.getItemId()) {
                case c_opcion_firma:

                    // Opens the signature screen for the row's idpresuclic, with the clientes
                    // field as the title.
                    firmapresupuesto(registroguardar.getField("idpresuclic").asInteger(),registroguardar.getField("clientes").toString() );

                    return true;

                // Opens maintenance option 6 for the row's client. Request code 2 falls into the
                // default branch of onActivityResult, so the list is not reloaded.
                case c_opcion_cliente:
                    int idcli = registroguardar.getField("idclientes").asInteger();
                    Intent i = new Intent(getActivity(), actividadMto.class);
                    i.putExtra("opcionmto", 6);
                    i.putExtra("idobjeto", idcli);
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 2);
                    return true;

                case c_opcion_textos://Textos

                    // Opens maintenance option 24 for the row's budget texts, titled with its
                    // concepto. It also returns under request code 2.
                    int opcion = 24;
                    int idpresuclic=registroguardar.getField("idpresuclic").asInteger();
                                String titulop=registroguardar.getField("concepto").asString();
                                 i = new Intent(getActivity(), actividadMto.class);
                                i.putExtra("opcionmto", opcion);
                                i.putExtra("idobjeto", idpresuclic);
                                i.putExtra("titulo", titulop);
                                setEjecutarComandoInicioEnOnStart(false);

                                startActivityForResult(i, 2);

                        return true;

                case c_opcion_gestiondocumental:
                    int idelemento=registroguardar.getField("idclientes").asInteger();
                    Integer idobjeto=registroguardar.getField("idpresuclic").asInteger();
                    String titulooobjeto=registroguardar.getField("concepto").asString();
                    // Lists the documents attached to this budget, passing the client id and the
                    // budget id together with constants 1 and 17.
                    Utilidades.muestraListaDocumentos(this,1,idelemento,17,idobjeto,titulooobjeto);//Documentos
                    return true;
                case c_opcion_informe_report_presupuesto:
                    Integer idpresuclic_a=registroguardar.getField("idpresuclic").asInteger();
                    String numeropresupuesto=registroguardar.getField("numero").asInteger().toString();
                    // The report receives the budget id as its IDPRESUCLIC parameter, and the
                    // budget number as the document number.
                    String parametros = cSeleccionInforme.setParametro("IDPRESUCLIC", idpresuclic_a.toString());

                    cSeleccionInforme ventana =cSeleccionInforme.newInstance(getActivity(),4,c_opcion_informe_report_presupuesto,parametros,
                            numeropresupuesto,getString(R.string.presupuesto)+ " "+registroguardar.getField("concepto").toString(),
                            Integer.parseInt(constantes.c_ENTIDAD_PRESUPUESTOS),idpresuclic_a);
                    // Adds four candidate recipients in a fixed order: client, intermediary, agent
                    // and the budget's own address, each with its display name and role label.
                    ventana.addDestinatario(registroguardar.getField("emailclientes").toString(),registroguardar.getField("nombreemailclientes").toString(),getString(R.string.cliente));
                    ventana.addDestinatario(registroguardar.getField("emailintermediarios").toString(),registroguardar.getField("nombreemailintermediarios").toString(),getString(R.string.intermediario));
                    ventana.addDestinatario(registroguardar.getField("emailagentes").toString(),registroguardar.getField("nombreemailagentes").toString(),getString(R.string.agente));
                    ventana.addDestinatario(registroguardar.getField("emailpresuclic").toString(),registroguardar.getField("nombreemailpresuclic").toString(),getString(R.string.presupuesto));

                    ventana.show();
                    return true;
                // Unknown ids in this group are still consumed, so they never reach the base
                // class.
                default:

                    return true;

            }
        }
        // Items from other groups, which are not from this list's menu, are left to the default
        // handling.
        return super.onContextItemSelected(item);
    }
    /**
     * Uses startActivity, not startActivityForResult, so onActivityResult never runs for it. The
     * id travels as a string.
     */
    private void firmapresupuesto(Integer idprepresuclic,String titulo) {
        Intent i = new Intent(getActivity(), Firma.class);
        i.putExtra("identidades",constantes.c_ENTIDAD_PRESUPUESTOS);
        i.putExtra("idobjeto",idprepresuclic.toString());
        i.putExtra("titulo",titulo);
        startActivity(i);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Only profile 1 opens a row. For other profiles a click does nothing.
        if (contextoApp.getIdtiposperfilweb()==1)
        {
            AdaptadorTableFieldList registrolista = (AdaptadorTableFieldList) getRegistros().getAdapter();
            CTFieldList registro = (CTFieldList) registrolista.getItem(position);
            llamaMantenimiento(registro.getField("idpresuclic").asInteger());
        }



    }

    /**
     * Reuses maintenance option 17 and request code 23 without an accionmto extra. The return is
     * handled by the same onActivityResult branch as an insert.
     */
    private void llamaMantenimiento(int idpresuclic) {
        Intent i = new Intent(getActivity(), actividadMto.class);
        i.putExtra("opcionmto", 17);
        i.putExtra("idobjeto", idpresuclic);
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(i, 23);
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Binds each row of getListaRegistros() into itemlistapresupuestosclientes. Fields are
        // read by name from the row's CTFieldList.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistapresupuestosclientes) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View vi) {
                TextView tvclientes=(TextView)vi.findViewById(R.id.tvclientes);
                String cclientes=registro.getField("clientes").asString();
                // The client column is hidden when the fragment is already scoped to one client,
                // because the header shows it.
                if (fidclientes>0)
                {
                    tvclientes.setVisibility(View.GONE);
                }
                else {
                    tvclientes.setVisibility(View.VISIBLE);
                    tvclientes.setText(registro.getField("idclientes").asString()+" - "+cclientes);//dato clientes
                }
                TextView tvcliente = (TextView) vi.findViewById(R.id.tvcliente);
                String cliente=registro.getField("cliente").asString();
                // The second client line appears only when it is non-empty and differs from
                // clientes. For example, clientes "ACME" and cliente "ACME" hides it.
                if ((cclientes.equals(cliente)) ||
                   (cliente.length()==0)) {
                    tvcliente.setVisibility(View.GONE);
                }
                else {
                    tvcliente.setVisibility(View.VISIBLE);
                    tvcliente.setText(cliente);//dato cliente
                }

                tvdocumentopendienteverificar = (TextView) vi.findViewById(R.id.tvdocumentopendienteverificar);
                // A verificado value of 0 marks the budget as pending verification. Any other
                // value hides the marker.
                if (registro.getField("verificado").asInteger()==0) {


                    tvdocumentopendienteverificar.setVisibility(View.VISIBLE);
                }
                else
                    tvdocumentopendienteverificar.setVisibility(View.GONE);


                TextView tvfecha = (TextView) vi.findViewById(R.id.tvfecha);
                tvfecha.setText(registro.getField("fecha").asDateString(getActivity()));
                // tvestadodocumento must be assigned to this row's view before getIcono runs
                // below, because getIcono colours that field.
                tvestadodocumento =
                        (TextView) vi.findViewById(R.id.tvestadodocumento);
                tvestadodocumento.setText(registro.getField("estadopresucli").asString());//dato

                tvidynumerodocumento =
                        (TextView) vi.findViewById(R.id.tvidynumerodocumento);
                //id:2-(17) No:1/17 Serie: 1(XXXXXXXX)
                tvidynumerodocumento.setText("Id:"+ registro.getField("idpresuclic").asString() + " - "+"("+registro.getField("idejercicio").asString()+")"+" "
                                + getResources().getString(R.string.eneo) + ": "
                                + registro.getField("numero").asString()
                                + " - " +getResources().getString(R.string.serie)+": "+registro.getField("idseries").asString()+" ("
                                + registro.getField("series").asString() + ")");
                TextView tvsucursal =
                        (TextView) vi.findViewById(R.id.tvsucursal);
                tvsucursal.setText(getResources().getString(R.string.sucursal)+": "+registro.getField("sucursales").asString()
                );

                TextView tvtotaldocumento =
                        (TextView) vi.findViewById(R.id.tvtotaldocumento);


                // Formats totaldocumento through Utilidades.mostrarDatoDecimal and appends a space
                // and the euro sign.
                tvtotaldocumento.setText(
                        Utilidades.mostrarDatoDecimal(registro.getField("totaldocumento").asString())
                                + " " + "€"
                );
                TextView tvconcepto =
                        (TextView) vi.findViewById(R.id.tvconcepto);
                String concepto=registro.getField("concepto").asString();
                // An empty concepto hides the line instead of leaving a blank row.
                if (concepto.length()==0) {
                    tvconcepto.setVisibility(View.GONE);
                }
                else {
                    tvconcepto.setVisibility(View.VISIBLE);
                    tvconcepto.setText(concepto);
                }


                ImageView ivicono =
                        (ImageView) vi.findViewById(R.id.ivIconoDocumento);

                // Picks the icon from idestadopresucli and, as a side effect, colours this row's
                // state text.
                ivicono.setImageResource(
                        getIcono(registro.getField("idestadopresucli").asInteger()));
                // A positive identidades adds the traceability border to the icon.
                if (registro.getField("identidades").asInteger()  > 0) {
                    setBordeIconoPorTrazabilidad(ivicono);
                }


                ImageView cbfirmado =
                        (ImageView) vi.findViewById(R.id.cbfirmado);





                // The signed mark shows only when firmado is exactly 1.
                if (registro.getField("firmado").asInteger()  != 1) {
                    cbfirmado.setVisibility(View.GONE);
                }
                else {
                    cbfirmado.setVisibility(View.VISIBLE);
                }


            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

            // Starts from the pending icon and the fondoboton colour. States 0, 1 and any value
            // not listed keep those defaults.
            private int getIcono(Integer estado) {
                int iconoid = R.drawable.ic_presupuesto_pendiente;
                tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoboton));
                // For example, state 6 gives the ok icon with the fondoactionbar colour, state 4
                // gives the discarded icon in red, and state 5 gives the warning icon in
                // fondoboton.
                switch (estado) {

                    case 1://encurso
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoboton));
                        break;
                    case 2://aprobado
                    case 6: //traspasado
                    case 7: //traspasadodesvinculado
                        iconoid = R.drawable.ic_presupuesto_ok;
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoactionbar));
                        break;

                    case 3://desaprobado
                    case 4: //desaprobadoporprecio

                        iconoid = R.drawable.ic_presupuesto_descartado;
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.rojo));


                        break;


                    case 5://caducado

                        iconoid = R.drawable.ic_presupuesto_warning;
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoboton));

                        break;
                }

                return iconoid;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }
        };
    }

}
