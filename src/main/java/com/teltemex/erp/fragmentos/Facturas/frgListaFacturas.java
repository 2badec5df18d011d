/*
 * Shows a list of invoice records from the "factclic" table, loaded by the remote command "810"
 * that the host activity runs through the iActividadCMD interface. The factory methods put the
 * customer, local, intermediary or delivery-note ids into the arguments, and onCreate copies them
 * into fields. ejecutaComando turns those fields, the date range, the state filter and the
 * "assigned to me" flag into command parameters. The reply comes back through resultadoComando,
 * and the anonymous adapter from crearAdaptador draws each row. Row clicks, the long-press context
 * menu and the popup menu open other activities or reload the list. onActivityResult decides
 * whether to reload or to reopen a record that was just created.
 */
package com.teltemex.erp.fragmentos.Facturas;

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
import com.teltemex.erp.actividadesErp.actividadLista;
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
 * List fragment for the invoices. The host activity must implement iActividadCMD, because every
 * command call casts getActivity() to it. The base class holds the ListView
 * (setRegistros/getRegistros) and the record list that crearAdaptador wraps.
 */
public class frgListaFacturas extends frgBaseIFragmentoCMDListView implements  AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shown only when autoventa is active and the web profile has option 1001. Its click handler
     * is attached only for profile type 1.
     */
    Button btnnuevoregistro;

    private ImageView fiviconomenu;
    /**
     * Context-menu labels from R.array.listaopcionesmenufacturas. An item's index in this array is
     * also its menu id, so the c_opcion_* constants must follow the array order.
     */
    private String[] menuItems;
    private ListView flistadocumentos;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built in configuraMenu only for profile type 1. For other profiles the icon that would show
     * it is hidden, so it is never shown.
     */
    PopupMenu popupmenuficha;

    /**
     * These three views are reassigned each time the adapter binds a row, so they always point at
     * the row being bound at that moment.
     */
    private TextView tvdocumentopendienteverificar;
    private TextView tvestadodocumento;
    private TextView tvidynumerodocumento;

    /**
     * Context-menu item ids and array positions. onCreateContextMenu and onContextItemSelected
     * both depend on these values matching the string array.
     */
    private static final int c_opcion_cliente = 0 ;
    private static final int c_opcion_gestiondocumental = 1;

    private static final int c_opcion_informe_report_factura = 2;

    private static final int c_opcion_firma = 3;

    private static final int c_opcion_recibos = 4;

    /**
     * "opcionmto" value sent to actividadMto both for new records and for opening an existing
     * invoice.
     */
    private int c_Opcion_Documento_A_Procesar= 22 ;
    /**
     * Builds the id column name in onItemClick: "id" + "factclic" gives "idfactclic".
     */
    private String fNombreTablaDocumento= "factclic";

    Preferencias  _p;


    /**
     * Same table name that fNombreTablaDocumento holds.
     */
    @Override
    protected String getNombreTabla() { return "factclic";}

    /**
     * Origin entity and object ids from the arguments. They are sent with every command so records
     * can be fetched for the origin master when no customer id is given.
     */
    private Integer fidintermediarios = 0;
    private int fidentiadesorigen= 0;
    private int fidobjetoorigen= 0;

    private Integer fidclientes = 0;
    private Integer fidalbaranes = 0;
    /**
     * Starts as null. onCreate replaces it with Bundle.getInt("idoportunidades"), and since
     * neither factory writes that key it becomes 0.
     */
    private Integer fidoportunidades = null;
    private Integer fidlocalescliente=0;

    private  String ftitulointermediario="";
    private  String ftitulocliente="";
    private  String ftitulolocalcliente="";

    /**
     * Both flags are set to false by the factories when a customer id is given. They live only in
     * fields, not in the arguments Bundle. When ffiltrable is false, the text filter is not sent
     * and filtro() does not reload.
     */
    private Boolean ffiltrable=true;
    private Boolean flupafiltrable=true;

    /**
     * When true, ejecutaComando sends the logged-in user's id as "idasignadoa"; otherwise it sends
     * "0". The popup menu toggles it.
     */
    private Boolean fasignadosami=false;

    /**
     * Sent as "estados". The popup sets 0 for idtodos, 1 for idfacturaspendientescontabilizar and
     * 2 for idfacturascontabilizadas.
     */
    private Integer festado = 0 ;
    /**
     * Both dates start as "now". onCreateView then moves ffechadesde back one month, unless the
     * origin is the items-list entity.
     */
    private Date ffechadesde ;
    private Date ffechahasta ;
    /**
     * Command code passed to ejecutaElComando. The constructor and both factories set it to "810".
     */
    private String fComandoInicio;

    /**
     * Set when a newly inserted record is reopened for maintenance. The next reload after that
     * session runs without a progress dialog, and then the flag is cleared.
     */
    private boolean bllamadoadddetalle;


   //Filtros de fecha
    private DateDisplayPicker ddpfechadesde;
    private DateDisplayPicker ddpfechahasta;

    //Lineas de Intermediario, cliente y local

    private TextView tvintermediariocabecera;
    private TextView tvclientecabecera;
    private TextView tvlocalcabecera;

    /**
     * Defaults used by the system when it creates the fragment without a factory. Arguments and
     * factory-only fields are not applied here.
     */
    public frgListaFacturas() {
        // Required empty public constructor
        ffechadesde = new Date();
        // The end date stays "now" unless the user picks another date in ddpfechahasta.
        ffechahasta = new Date();
        fComandoInicio="810";
        bllamadoadddetalle=false;
    }

    /**
     * Stores the ids and titles under the keys that onCreate reads ("titulo", "titulo2",
     * "titulo3"). A customer id above 0 turns off both filter flags. For example, idclientes=15
     * means no "filtro" parameter is sent and typing a filter does not reload.
     */
    public static frgListaFacturas newInstance(int identidadesorigen, int idobjetoorigen,   int idclientes, String tituloCliente, int idlocales, String tituloLocal,  int idintermediario, String titulointermediario) {
        frgListaFacturas fragment = new frgListaFacturas();
        fragment.fComandoInicio="810";
        Bundle args = new Bundle();
        args.putInt("identidadesorigen", identidadesorigen);
        args.putInt("idobjetoorigen", idobjetoorigen);
        args.putInt("idclientes", idclientes);
        args.putString("titulo", tituloCliente);
        args.putInt("idlocalescliente", idlocales);
        args.putString("titulo2", tituloLocal);
        args.putInt("idintermediarios", idintermediario);
        args.putString("titulo3", titulointermediario);
        fragment.setArguments(args);
        if (idclientes > 0)
        {
            fragment.ffiltrable= false;
            fragment.flupafiltrable =false;
        }
        return fragment;
    }


    /**
     * Delivery-note variant. It stores "idalbaclic" but no local or intermediary, so onCreate
     * reads 0 for their ids and null for their titles, and those header rows stay hidden.
     */
    public static frgListaFacturas newInstanceFacturasAlbaran(int identidadesorigen, int idobjetoorigen,
                                                              int idalbaclic,
                                                              int idclientes, String tituloCliente) {
        frgListaFacturas fragment = new frgListaFacturas();
        fragment.fComandoInicio="810";
        Bundle args = new Bundle();
        args.putInt("identidadesorigen", identidadesorigen);
        args.putInt("idobjetoorigen", idobjetoorigen);
        args.putInt("idclientes", idclientes);
        args.putString("titulo", tituloCliente);
        args.putInt("idalbaclic", idalbaclic);
        fragment.setArguments(args);
        if (idclientes > 0)
        {
            fragment.ffiltrable= false;
            fragment.flupafiltrable =false;
        }
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its initializer. Bundle.getInt without a default
        // returns 0 for a missing key, which hides the matching header.
        if (getArguments() != null) {
            fidentiadesorigen = getArguments().getInt("identidadesorigen",0);
            fidobjetoorigen = getArguments().getInt("idobjetoorigen",0);;
            fidintermediarios= getArguments().getInt("idintermediarios");
            ftitulointermediario= getArguments().getString("titulo3");
            // Profile type 2 always lists the logged-in identity's own invoices. The customer from
            // the arguments is replaced, and the delivery-note filter is dropped.
            if (contextoApp.getIdtiposperfilweb()==2)
            {
                //--Se le asigna la identidad del cliente
                fidclientes = contextoApp.get_Id();
                ftitulocliente =contextoApp.get_Titulo();
                fidalbaranes=0;
            }
            else {
                // Other profiles take the customer and the delivery note from the arguments. The
                // delivery-note id is 0 when the plain newInstance was used.
                fidclientes = getArguments().getInt("idclientes");
                ftitulocliente= getArguments().getString("titulo");
                fidalbaranes=getArguments().getInt("idalbaclic");
            }
            // Read for every profile, so a type 2 user can still be limited to one local.
            fidlocalescliente= getArguments().getInt("idlocalescliente");
            ftitulolocalcliente= getArguments().getString("titulo2");

            // Always 0 with the shown factories. It is still sent as "idoportunidades" on every
            // command.
            fidoportunidades = getArguments().getInt("idoportunidades");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Stored in a field, but ejecutaComando reads "topregistros" from a fresh local
        // Preferencias instance.
        _p = new Preferencias(AgoraERP.getAppContext(),false);

        ((iActividadCMD) getActivity()).setFiltro("");

        View rootView = inflater.inflate(R.layout.fragment_frg_albaranes_clientes, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Pulling down on the list calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);


        btnnuevoregistro=(Button) rootView.findViewById(R.id.btnnuevoregistro);
        // Both conditions must hold for the button to appear. Otherwise it is GONE, even for
        // profile type 1.
        if ((contextoApp.getAutoventaActivado()) && (mainPlagiser.existeOpcionEnPerfilWeb(1001)))
           btnnuevoregistro.setVisibility(View.VISIBLE);
        else btnnuevoregistro.setVisibility(View.GONE);
        // Only profile type 1 can create invoices from here. For other profiles the button has no
        // listener and the "assigned to me" flag is forced off.
        if (contextoApp.getIdtiposperfilweb()== 1)
        {
            btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent nuevointent = new Intent(getActivity(), actividadMto.class);
                    // Opens maintenance in insert mode, preset with the current customer and
                    // local, so the new invoice belongs to the filtered customer.
                    nuevointent.putExtra("opcionmto", c_Opcion_Documento_A_Procesar); //--se manda desde el menu a la opcion...
                    nuevointent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                    nuevointent.putExtra("identidadesorigen",fidentiadesorigen);
                    nuevointent.putExtra("idobjetoorigen",fidobjetoorigen);

                    nuevointent.putExtra("idobjeto",fidclientes);
                    nuevointent.putExtra("titulo",ftitulocliente);
                    nuevointent.putExtra("idobjeto2",fidlocalescliente);
                    nuevointent.putExtra("titulo2",ftitulolocalcliente);

                    setEjecutarComandoInicioEnOnStart(false);
                    // Request code 23 sends the result to onActivityResult, which can reopen the
                    // inserted record or reload the list.
                    startActivityForResult(nuevointent, 23);

                }
            });
        }
        else
        {
            fasignadosami=false;
        }


        //--Cabecera---------------------------------------------------------------------------------
        LinearLayout menuLayout_cabecera;

        menuLayout_cabecera = (LinearLayout) rootView.findViewById(R.id.layoutintermediario);
        tvintermediariocabecera= (TextView)rootView.findViewById(R.id.tvintermediariocabecera);
        // Each header row shows only when its id is above 0. For example, intermediary 8 titled
        // "X" gives "Intermediario: (8) - X".
        if (fidintermediarios > 0)
        {
            menuLayout_cabecera.setVisibility(View.VISIBLE);
            tvintermediariocabecera.setText("Intermediario: " + '(' + fidintermediarios + ')' + " - " + ftitulointermediario);
        }
        else
            menuLayout_cabecera.setVisibility(View.GONE);

        menuLayout_cabecera = (LinearLayout) rootView.findViewById(R.id.layoutcliente);
        tvclientecabecera= (TextView)rootView.findViewById(R.id.tvclientecabecera);
        if (fidclientes > 0)
        {
            menuLayout_cabecera.setVisibility(View.VISIBLE);
            tvclientecabecera.setText("Cliente: " + '(' + fidclientes + ')' + " - " + ftitulocliente );
        }
        else
            menuLayout_cabecera.setVisibility(View.GONE);

        menuLayout_cabecera = (LinearLayout) rootView.findViewById(R.id.layoutlocal);
        tvlocalcabecera= (TextView)rootView.findViewById(R.id.tvlocalcabecera);
        if (fidlocalescliente > 0)
        {
            menuLayout_cabecera.setVisibility(View.VISIBLE);
            tvlocalcabecera.setText("Local: " + '(' + fidlocalescliente + ')' + " - " + ftitulolocalcliente );
        }
        else
            menuLayout_cabecera.setVisibility(View.GONE);


        //-------------------------------------------------------------------------------------------

        flistadocumentos = (ListView) rootView.findViewById(R.id.lvdocumentos);  //para que se le puedan asignar el onitemclick
        // Row taps go to onItemClick. Handing the view to the base class lets getRegistros() and
        // the adapter reach it later.
        flistadocumentos.setOnItemClickListener(this);
        setRegistros(flistadocumentos);

        // Long-pressing a row calls onCreateContextMenu with this view, whose id is lvdocumentos.
        registerForContextMenu(getRegistros());

        //--Menu de iconos
        menuItems = getResources().getStringArray(R.array.listaopcionesmenufacturas);

        fiviconomenu =(ImageView) rootView.findViewById(R.id.iviconomenu);
        // The popup filter icon exists only for profile type 1, and only then is popupmenuficha
        // built. Other profiles never change festado or fasignadosami from here.
        if (contextoApp.getIdtiposperfilweb()== 1)
        {

            fiviconomenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupmenuficha.show();
                }
            });

            configuraMenu();
        }
        else
            fiviconomenu.setVisibility(View.GONE);

        // Moves the default start date back one month, except for the items-list origin, which
        // keeps today as its start.
        if (fidentiadesorigen != Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS) )
            ffechadesde= Utilidades.sumarRestarMesesFecha(ffechadesde,-1);

        //--Filtro de Fecha Desde ---------------------------------------------------------------------------------------------
        ddpfechadesde= (DateDisplayPicker) rootView.findViewById(R.id.idfechadesde);
        // Changing either date stores it and reloads at once with a progress dialog.
        ddpfechadesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasstring, int year, int month, int day) {
                ffechadesde =date;
                ejecutaComando(true);

            }
        });
        // Shows the initial start date, which may already be one month earlier.
        ddpfechadesde.setDate(ffechadesde);
        //--------------------------------------------------------------------------------------------------------------------
        //--Filtro de Fecha Hasta ---------------------------------------------------------------------------------------------
        ddpfechahasta= (DateDisplayPicker) rootView.findViewById(R.id.idfechahasta);
        // Same behaviour for the end date, which keeps its "now" default until the user picks
        // another date.
        ddpfechahasta.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasstring, int year, int month, int day) {
                ffechahasta =date;
                ejecutaComando(true);

            }
        });



        //--------------------------------------------------------------------------------------------------------------------

        DBAdaptador.getInstance().open(getActivity());


        return rootView;
    }

    private COportunidad getRegistroMto() {
        return (COportunidad) ((actividadMto) getActivity()).getRegistroMto();
    }


    /**
     * Also decides whether ejecutaComando adds the "filtro" parameter.
     */
    @Override
    public Boolean filtrable() {
        return this.ffiltrable;
    }

    @Override
    public Boolean lupafiltrable() {
        return this.flupafiltrable;
    }

    /**
     * Rows cannot be edited or deleted from the list itself. Editing goes through
     * llamaMantenimiento.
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
     * The argument is not used. The text is read back through getFiltro() in ejecutaComando, and
     * no reload happens when filtering is off.
     */
    @Override
    public void filtro(String filtro){
        if (filtrable())
            ejecutaComando(true);

    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * Initial load, always with a progress dialog.
     */
    @Override
    protected void ejecutaComandoInicio(){
        ejecutaComando(true);
    }


    /**
     * Builds and sends one request. Parameters are added after prepararElComando and before
     * ejecutaElComando, which receives this fragment along with the command code. Passing false,
     * as onRefresh does, asks for no progress dialog.
     */
    protected void ejecutaComando(Boolean bcondialogo){

        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(bcondialogo);
        //--añadir parametros
        ((iActividadCMD) getActivity()).addElParametro("estados", festado.toString());
        ((iActividadCMD) getActivity()).addElParametro("fechainicio", contextoApp.getFechaParaParametro(ffechadesde));
        ((iActividadCMD) getActivity()).addElParametro("fechafinal", contextoApp.getFechaParaParametro(ffechahasta));
        // When filtering is disabled because a customer was fixed, no "filtro" key is sent at all,
        // not even an empty one.
        if (filtrable()) ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());

        ((iActividadCMD) getActivity()).addElParametro("idintermediarios", fidintermediarios.toString() );
        ((iActividadCMD) getActivity()).addElParametro("idclientes", fidclientes.toString());
        ((iActividadCMD) getActivity()).addElParametro("idlocalescliente", fidlocalescliente.toString());
        // Either the user's id or "0" is always sent, so the key is present on every request.
        if (fasignadosami)
        {
            //--Se manda el id del usuario conectado
            String s = contextoApp.getIdusuarios().toString();
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa", s);
        }
        else
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa","0");

        {
            //--Envia el numero de registros asignados por defecto...
            Preferencias _p = new Preferencias(getActivity(),false) ;
            ((iActividadCMD) getActivity()).addElParametro("topregistros", _p.getTopregistros());
        }

        ((iActividadCMD) getActivity()).addElParametro("idoportunidades", fidoportunidades.toString());
        // The delivery-note id is sent only when it is above 0, so lists not opened from a
        // delivery note omit "idalbaclic".
        if (fidalbaranes>0)
          ((iActividadCMD) getActivity()).addElParametro("idalbaclic",fidalbaranes.toString());

        //--para la recuperacion de los registros del maestro de origen cuando no s emanda id clientes:
        ((iActividadCMD) getActivity()).addElParametro("identidadesorigen", String.valueOf(fidentiadesorigen));
        ((iActividadCMD) getActivity()).addElParametro("idobjetoorigen", String.valueOf(fidobjetoorigen));

        ((iActividadCMD) getActivity()).ejecutaElComando(fComandoInicio, this);

    }


    /**
     * Builds the long-press menu from menuItems, with each entry's index as both id and order. The
     * customer entry needs access right 6, the signature entry needs profile type 1, and every
     * other entry is always added. The group id lvdocumentos lets onContextItemSelected recognise
     * these items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId()==R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);

            for (int i = 0; i < menuItems.length; i++) {
                if (i == c_opcion_cliente) {
                    if ( mainPlagiser.tieneAccesoA(6)  ) {//--ListaClientes
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                }
                else if (i == c_opcion_firma) {
                    if (contextoApp.getIdtiposperfilweb()== 1)
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                }
                else {
                    menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other menus go to the superclass.
        if (item.getGroupId()==R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The adapter position of the long-pressed row. The adapter's item there is the
            // CTFieldList record that every option reads.
            int listPosition = info.position;

            //--Apply action
            CTFieldList streg = (CTFieldList) ( (AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(listPosition);
            // Each case reads its ids from the selected record, not from the fragment's filter
            // fields.
            switch (item.getItemId()) {
                case c_opcion_cliente: {
                    // Opens customer maintenance (opcionmto 6) for the invoice's customer. Request
                    // code 2 only clears bllamadoadddetalle when it returns.
                    int idcliente = streg.getField("idclientes").asInteger();
                    Intent nuevointent = new Intent(getActivity(), actividadMto.class);
                    nuevointent.putExtra("opcionmto", 6); //--se manda desde el menu a la opcion...
                    nuevointent.putExtra("idobjeto", idcliente);
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(nuevointent, 2);
                }
                break;

                case c_opcion_gestiondocumental: {


                    // Opens the document list for this invoice, passing the customer id, the
                    // invoice id and its concept.
                    Utilidades.muestraListaDocumentos(frgListaFacturas.this, 1,
                            streg.getField("idclientes").asInteger(), 9,
                            streg.getField("idfactclic").asInteger(), streg.getField("concepto").asString());

                }
                break;

                case c_opcion_informe_report_factura: {
                    Integer idfactclic = streg.getField("idfactclic").asInteger();
                    Integer numero = streg.getField("numero").asInteger();

                    // Report dialog with the invoice id as the IDFACTCLIC parameter and the
                    // invoice number and concept as captions. The invoice entity and id are also
                    // passed.
                    cSeleccionInforme dialog= cSeleccionInforme.newInstance(getActivity(),4, 7, cSeleccionInforme.setParametro("IDFACTCLIC", idfactclic.toString()), numero.toString(), getString(R.string.factura) + " " + streg.getField("concepto").toString(), Integer.parseInt(constantes.c_ENTIDAD_FACTCLI), idfactclic);

                    // Offers three possible recipients, each with its email, display name and role
                    // label: customer, intermediary and agent.
                    dialog.addDestinatario(streg.getField("emailclientes").toString(), streg.getField("nombreemailclientes").toString(), getString(R.string.cliente));
                    dialog.addDestinatario(streg.getField("emailintermediarios").toString(), streg.getField("nombreemailintermediarios").toString(), getString(R.string.intermediario));
                    dialog.addDestinatario(streg.getField("emailagentes").toString(), streg.getField("nombreemailagentes").toString(), getString(R.string.agente));

                    dialog.show();
                }
                break;

                // Shown only for profile type 1. Opens the signature screen for this invoice.
                case c_opcion_firma: {
                    Integer idfactclic = streg.getField("idfactclic").asInteger();
                    firmafactura(idfactclic, streg.getField("clientes").toString());
                }
                break;
                // Opens the receipts list (opcionlista 22), filtered by the invoice's customer as
                // the first object and the invoice itself as the second.
                case c_opcion_recibos: {
                    Intent nuevointent = new Intent(getActivity(), actividadLista.class);
                    nuevointent.putExtra("opcionlista", 22); //--se manda desde el menu a la opcion...
                    //--a la actividad de docs. facturas cl si quero filtrar por cliente, necesito enviar solo un parametro, ese parametro
                    nuevointent.putExtra("idobjeto", streg.getField("idclientes").asInteger());
                    nuevointent.putExtra("tituloobjeto", streg.getField("clientes").asString());
                    //--a la actividad de docs. facturas cl, para la lista y el mto
                    nuevointent.putExtra("idobjeto2", streg.getField("idfactclic").asInteger());
                    nuevointent.putExtra("tituloobjeto2", streg.getField("concepto").asString());
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(nuevointent, 2);
                }
                break;
                default:
                    break;
            }
            // Returns true for every item in this group, including unknown ids that fall to
            // default.
            return true;
        }
        return super.onContextItemSelected(item);
    }



    /**
     * Passes the entity and the id as strings. Because startActivity is used without a result,
     * signing does not reload the list here.
     */
    private void firmafactura(Integer idfactclic, String titulo) {

        Intent intentfirma = new Intent(getActivity(), Firma.class);

        intentfirma.putExtra("identidades", "9");
        intentfirma.putExtra("idobjeto", idfactclic.toString());
        intentfirma.putExtra("titulo", titulo);

        startActivity(intentfirma);
    }


    /**
     * Only profile type 1 can open a row. Other profiles can tap without any effect.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (contextoApp.getIdtiposperfilweb()== 1)
        {
            CTFieldList streg = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(i);
            // Reads the "idfactclic" column, built from fNombreTablaDocumento.
            Integer iddocumento = streg.getField("id"+fNombreTablaDocumento).asInteger();

            llamaMantenimiento(iddocumento);
        }

    }

    /**
     * Opens the invoice in update mode when the profile has option 1002, and in view-only mode
     * otherwise. Request code 23 makes onActivityResult handle the return.
     */
    private void llamaMantenimiento(int iddocumento) {

        Intent nuevointent = new Intent(getActivity(), actividadMto.class);
        nuevointent.putExtra("opcionmto", c_Opcion_Documento_A_Procesar); //--se manda desde el menu a la opcion...
        if (mainPlagiser.existeOpcionEnPerfilWeb(1002))
            nuevointent.putExtra("accionmto",constantes.c_ACCION_MTO_UPDATE );
        else
            nuevointent.putExtra("accionmto",constantes.c_ACCION_MTO_VIEW );


        nuevointent.putExtra("idobjeto",iddocumento);

        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(nuevointent, 23);
    }

    /**
     * Adapter over getListaRegistros() that uses the itemlistafacturasclientes row layout and
     * fills each row in setViewComponentes.
     */
    @Override
    protected BaseAdapter crearAdaptador() {

        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistafacturasclientes) {
            @Override
            protected int getIdIconToOK(){
                return 0;
            }
            @Override
            protected int getIdImageView(){
                return 0;
            }


            // Binds one record to its row. It also reassigns the fragment fields
            // tvdocumentopendienteverificar, tvestadodocumento and tvidynumerodocumento to this
            // row's views.
            @Override
            protected void setViewComponentes(CTFieldList registro, View rowView) {
                // --------------------------------------------------------------------
                TextView tvcformapagos = (TextView)rowView.findViewById(R.id.tvformapagos);
                tvcformapagos.setText(registro.getField("formapagosabreviatura").asString());

                TextView tvcliente = (TextView)rowView.findViewById(R.id.tvclientes);
                String s= registro.getField("clientes").asString();
                // When the list is already fixed to one customer, the header shows that customer,
                // so the per-row customer line is hidden.
                if (fidclientes>0) tvcliente.setVisibility(View.GONE);
                else {
                    tvcliente.setVisibility(View.VISIBLE);
                    tvcliente.setText(registro.getField("idclientes").asString() + " - " + s);
                }

                // This view, with id tvcliente, is hidden on every row.
                TextView tvtituloaperturaobservaciones = (TextView) rowView.findViewById(R.id.tvcliente);

                tvtituloaperturaobservaciones.setVisibility(View.GONE);

                //--------Campo Firmado
                ImageView cbfirmado = (ImageView) rowView.findViewById(R.id.cbfirmado);
                // The signature icon shows only when "firmado" is exactly 1.
                if (registro.getField("firmado").asInteger()!=1) cbfirmado.setVisibility(View.GONE);
                else cbfirmado.setVisibility(View.VISIBLE);

                //--------Documento Pendiente de Verificar
                tvdocumentopendienteverificar=(TextView) rowView.findViewById(R.id.tvdocumentopendienteverificar);
                // The "pending verification" label shows only when "verificado" is 0.
                if (registro.getField("verificado").asInteger()==0) tvdocumentopendienteverificar.setVisibility(View.VISIBLE);
                else tvdocumentopendienteverificar.setVisibility(View.GONE);



                //-------------------------
                TextView tvfecha = (TextView)rowView.findViewById(R.id.tvfecha);
                tvfecha.setText( registro.getField("fecha").asDateString( getActivity())  );

                // Hidden on every row. It must be assigned before getIcono runs, because getIcono
                // sets its colour.
                tvestadodocumento=(TextView) rowView.findViewById(R.id.tvestadodocumento);
                tvestadodocumento.setVisibility(View.GONE);

                tvidynumerodocumento =(TextView) rowView.findViewById(R.id.tvidynumerodocumento);
                // Composes id, fiscal year, number and series. For example, idfactclic 120, year
                // 7, number 45 and series 3 "A" give "Id:120 - (7) <eneo>: 45 - <serie>: 3 (A)".
                tvidynumerodocumento.setText("Id:"+ registro.getField("idfactclic").asString() + " - " + '(' + registro.getField("idejercicio").asString() + ')' +  ' ' + getResources().getString(R.string.eneo) + ": " + registro.getField("numero").asString() + " - " + getResources().getString(R.string.serie) + ": " + registro.getField("idseries").asString()  + " (" + registro.getField("series").asString() + ")" );

                TextView tvsucursales = (TextView)rowView.findViewById(R.id.tvsucursal);
                tvsucursales.setText(getResources().getString(R.string.sucursal)+ ": "+  registro.getField("sucursales").asString());

                //--------------------
                TextView totalDocumento = (TextView)rowView.findViewById(R.id.tvtotaldocumento);
                // Formats the total through Utilidades.mostrarDatoDecimal and appends the euro
                // sign.
                totalDocumento.setText(Utilidades.mostrarDatoDecimal(registro.getField("totaldocumento").asString())+" €");

                TextView tvconcepto = (TextView)rowView.findViewById(R.id.tvconcepto);
                String scon= registro.getField("concepto").asString();
                // An empty concept hides the line instead of leaving a blank row.
                if (scon.length()==0)  tvconcepto.setVisibility(View.GONE);
                else {
                    tvconcepto.setVisibility(View.VISIBLE);
                    tvconcepto.setText(scon);
                }


                ImageView ivIconoDocumento = (ImageView) rowView.findViewById(R.id.ivIconoDocumento);
                // The icon depends on the invoice state. Records with an "identidades" value above
                // 0 also get a border through setBordeIconoPorTrazabilidad.
                ivIconoDocumento.setImageResource(getIcono( registro.getField("idestadofactcli").asInteger())   );
                if (registro.getField("identidades").asInteger()>0)
                    setBordeIconoPorTrazabilidad(ivIconoDocumento);
               }

            // Starts with ic_factura and the fondoboton colour. State 2 switches to the accounted
            // icon and the fondoactionbar colour. State 1 and any other value keep the defaults.
            private int getIcono(Integer idestadofactcli) {
                int iidicono=R.drawable.ic_factura;
                tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoboton));
                switch(idestadofactcli)
                {
                    case 1: iidicono = R.drawable.ic_factura;
                            break;
                    case 2: iidicono = R.drawable.ic_factura_contabilizada;
                            tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoactionbar));
                            break;
                }
                return iidicono;
            }

        };
    }

    /**
     * Shows the spinner and reloads without a progress dialog. resultadoComando hides the spinner
     * again.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);

        ejecutaComando(false); // SIN DIALOGO DE AVANCE EN LA DESCARGA
    }

    /**
     * Inflates the state and assignment popup, anchored to the menu icon. Every click handled here
     * ends in a reload.
     */
    protected void configuraMenu(){

        popupmenuficha = new PopupMenu(getActivity(),fiviconomenu);

        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_estadosfacturasclientes, popupmenuficha.getMenu());

        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Items are dispatched by menu group.
                switch (item.getGroupId())
                {
                    case R.id.idmenugrupoestados: {
                        // Flips the check mark of the tapped state item.
                        if (item.isChecked())
                            item.setChecked(false);
                        else item.setChecked(true);

                        // Maps the tapped item to festado. An unknown item id leaves festado
                        // unchanged but still reloads.
                        switch (item.getItemId()) {
                            case R.id.idtodos:
                                festado = 0;
                                break;
                            case R.id.idfacturaspendientescontabilizar:
                                festado = 1;
                                break;
                            case R.id.idfacturascontabilizadas:
                                festado = 2;
                                break;

                        }
                        ejecutaComando(true);
                    }
                    break;

                    case R.id.idmenugrupoasignadosa: {

                        // Checking "assigned to me" always turns the flag on. Unchecking works
                        // only when getSololosmios() is 0, so otherwise the item stays checked and
                        // the flag stays true. Other items in this group only reload.
                        if (item.getItemId()==R.id.idasignadosami)
                        {
                            if (item.isChecked())
                            {
                                if (contextoApp.getSololosmios() == 0)
                                {
                                    item.setChecked(false);
                                    fasignadosami = false;
                                }
                            }
                            else
                            {
                                item.setChecked(true);
                                fasignadosami = true;
                            }
                        }
                        ejecutaComando(true);      //Lo ejecuto siempre se ha seleccionado A Mi, El Equipo...
                    }

                    break;
                }
                return true;
            }
        });
    }

    /**
     * Handles returns from maintenance. For example, an insert returns idultimoinsertado 57, so
     * the flag is set and record 57 is reopened with request 23. When that session returns with
     * estadomto true and no new id, ejecutaComando(false) reloads without a dialog and the flag is
     * cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23) {

            // Any other result, or any request code other than 23, only clears the flag and never
            // reloads the list.
            if (resultCode == Activity.RESULT_OK) {

                Boolean b_cambios = data.getBooleanExtra("estadomto", false);
                int idultimoinsertado = data.getIntExtra("idultimoinsertado", -1);


                // A new id takes priority over the changes flag, so the list is not reloaded until
                // the reopened record is closed.
                if (idultimoinsertado > 0) {
                    bllamadoadddetalle =true;
                    llamaMantenimiento(idultimoinsertado);
                }
                else if (b_cambios) {
                    // Shows the progress dialog only for ordinary edits, not right after the
                    // insert-then-edit sequence.
                    ejecutaComando(!bllamadoadddetalle);
                    bllamadoadddetalle =false;
                }
            }
            else
                bllamadoadddetalle =false;
        }
        else
            bllamadoadddetalle =false;

    }

    /**
     * The superclass handles the reply. This override then resets the activity title and stops the
     * pull-to-refresh spinner, which happens after every load, with or without a dialog.
     */
    @Override
    public void resultadoComando(JSONObject jsonObject) {
        super.resultadoComando(jsonObject);

        getActivity().setTitle(getResources().getString(R.string.title_activity_facturas_clientes));
        swipeRefreshLayout.setRefreshing(false);

    }

}
