/*
 * Lists customer orders from the "pedclic" table in a pull-to-refresh ListView, optionally scoped
 * to an intermediary, a customer and a customer location passed in through newInstance. Filter
 * state lives in fields: the date range, the order status and the "assigned to me" flag. The date
 * pickers, the popup menu, the search filter and the swipe gesture all change it and then call
 * ejecutaComando. That method loads the parameters into the hosting iActividadCMD activity and
 * runs command fComandoInicio, and resultadoComando restores the title and stops the spinner. With
 * profile type 1, rows and the new-record button open actividadMto under request code 23, and
 * onActivityResult either reopens a freshly inserted order or reloads the list. A long-press menu
 * offers the customer record, document management and a report dialog.
 */
package com.teltemex.erp.fragmentos.Pedidos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.teltemex.erp.actividadesErp.actividadMto;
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
 * Every use of the host casts getActivity() to iActividadCMD, so the fragment can only be attached
 * to an activity implementing that interface; any other host throws ClassCastException on the
 * first cast in onCreateView.
 */
public class frgListaPedidos extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener  {
    /**
     * These three values are both indexes into menuItems and the item ids given to the context
     * menu, so they must follow the order of the entries in R.array.listaopcionesmenupedidos.
     */
    private static final int c_opcion_cliente = 0;
    private static final int c_opcion_gestiondocumental = 1;
    private static final int c_opcion_informe_report_pedido = 2;

    /**
     * Sent as the "opcionmto" extra to actividadMto both when inserting a new order and when
     * opening an existing one.
     */
    private int c_Opcion_Documento_A_Procesar = 20;
    /**
     * onItemClick prefixes it with "id" to read the key column, giving "idpedclic"; getNombreTabla
     * returns the same name as a separate literal, so the two must stay equal.
     */
    private String fNombreTablaDocumento = "pedclic";
    private SwipeRefreshLayout swipeRefreshLayout;

    private Integer fidintermediarios = 0;
    private int fidentiadesorigen = 0;
    private int fidobjetoorigen = 0;
    private Integer fidclientes = 0;
    /**
     * onCreate replaces the null with Bundle.getInt("idoportunidades"), which yields 0 for a
     * missing key; newInstance never stores that key, so a fragment built through it sends "0".
     */
    private Integer fidoportunidades = null;
    private Integer fidlocalescliente = 0;
    private String ftitulointermediario = "";
    private String ftitulocliente = "";
    private String ftitulolocalcliente = "";
    /**
     * Cleared by newInstance when a customer id above zero is given; it decides whether
     * ejecutaComando sends the "filtro" parameter and whether filtro() reloads at all.
     */
    private Boolean ffiltrable = true;
    private Boolean flupafiltrable = true;
    /**
     * Toggled from the popup menu; when true ejecutaComando sends the current user's id as
     * "idasignadoa", otherwise "0".
     */
    private Boolean fasignadosami = false;
    private Integer festado = 0;

    /**
     * Both dates start at the moment the fragment is built; onCreateView then moves the from-date
     * one month back, so the first query covers roughly the last month.
     */
    private Date ffechadesde = new Date ();
    private Date ffechahasta = new Date ();
    /**
     * Guards that one-month shift so it happens once per fragment instance; when only the view is
     * recreated, the from-date the user picked is kept.
     */
    private boolean ffechadesdeajustada = false;

    /**
     * Command code handed to ejecutaElComando for every query from this screen.
     */
    private String fComandoInicio = "820";

    private TextView tvintermediariocabecera;
    private TextView tvclientecabecera;
    private TextView tvlocalcabecera;
    Button btnnuevoregistro;
    /**
     * Set when an insert returns a new id and that order is reopened; the next successful return
     * then reloads without the progress dialog and clears the flag.
     */
    private boolean bllamadoadddetalle = false;
    PopupMenu popupmenuficha;
    /**
     * Anchor view for popupmenuficha, so it must be found before configuraMenu runs.
     */
    private ImageView fiviconomenu;

    private DateDisplayPicker ddpfechadesde;
    private DateDisplayPicker ddpfechahasta;

    private ListView flistadocumentos;
    private TextView tvdocumentopendienteverificar;
    private TextView tvestadodocumento;
    private TextView tvidynumerodocumento;
    /**
     * Loaded in onCreateView; onCreateContextMenu reads it on each long press, so the view must
     * exist before the menu can be built.
     */
    private String[] menuItems;

    Preferencias _p;

    /**
     * Android rebuilds fragments through this public no-argument constructor, so all setup reaches
     * the instance through the arguments Bundle read in onCreate.
     */
    public frgListaPedidos() {
    }

    /**
     * Each title goes with the id before it: titulo with the customer, titulo2 with the location,
     * titulo3 with the intermediary; onCreate reads them back under the same keys.
     */
    public static frgListaPedidos newInstance(int identidadesorigen,int idobjetoorigen, int idclientes,
                                              String titulo, int idlocalescliente, String titulo2,
                                              int idintermediarios, String titulo3) {
        frgListaPedidos fragment = new frgListaPedidos();
        // fComandoInicio, ffiltrable and flupafiltrable are set on the instance, not in the
        // Bundle. A fragment rebuilt through the no-argument constructor starts again with "820"
        // and filtering enabled.
        fragment.fComandoInicio = "820";
        // The keys written here must match the ones onCreate reads; the id keys fall back to 0
        // there when absent.
        Bundle args = new Bundle();
        args.putInt("identidadesorigen", identidadesorigen);
        args.putInt("idobjetoorigen", idobjetoorigen);
        args.putInt("idclientes", idclientes);
        args.putString("titulo", titulo);
        args.putInt("idlocalescliente", idlocalescliente);
        args.putString("titulo2", titulo2);
        args.putInt("idintermediarios", idintermediarios);
        args.putString("titulo3", titulo3);
        fragment.setArguments(args);

        // Con cliente asociado no se puede filtrar
        if (idclientes > 0) {
            // With a fixed customer, both the text filter and the magnifier filter are disabled,
            // so filtro() does nothing and no "filtro" parameter is sent.
            fragment.ffiltrable = false;
            fragment.flupafiltrable = false;
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its declared default: no intermediary, customer or
        // location scope, and origin ids of 0.
        if (getArguments() != null) {
            fidentiadesorigen = getArguments().getInt("identidadesorigen", 0);
            fidobjetoorigen = getArguments().getInt("idobjetoorigen", 0);

            fidintermediarios = getArguments().getInt("idintermediarios");
            ftitulointermediario = getArguments().getString("titulo3");
            // For profile type 2 the customer id and title come from contextoApp instead of the
            // arguments, so the list is always scoped to that customer whatever was passed in;
            // ffiltrable still depends only on the argument checked in newInstance.
            if (contextoApp.getIdtiposperfilweb().intValue() == 2) {
                fidclientes = contextoApp.get_Id();
                ftitulocliente = contextoApp.get_Titulo();
            }
            else {
                fidclientes = getArguments().getInt("idclientes");
                ftitulocliente = getArguments().getString("titulo");
            }

            fidlocalescliente = getArguments().getInt("idlocalescliente");
            ftitulolocalcliente = getArguments().getString("titulo2");

            // getInt returns a primitive, so from here on fidoportunidades holds a number, 0 when
            // the key is missing.
            fidoportunidades = getArguments().getInt("idoportunidades");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _p = new Preferencias(AgoraERP.getAppContext(), false);
        ((iActividadCMD) getActivity()).setFiltro("");
        // The three header rows below are shown only when their id is above zero; for example,
        // intermediary 12 with title "Norte" shows "Intermediario: (12) - Norte".
        View view = inflater.inflate(R.layout.fragment_frg_albaranes_clientes, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // INFO DE CABECERA
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutintermediario);
        tvintermediariocabecera = (TextView) view.findViewById(R.id.tvintermediariocabecera);
        if (fidintermediarios > 0) {
            layout.setVisibility(View.VISIBLE);
            tvintermediariocabecera.setText("Intermediario: (" + fidintermediarios + ") - " + ftitulointermediario);
        }
        else
            layout.setVisibility(View.GONE);

        layout = (LinearLayout) view.findViewById(R.id.layoutcliente);
        tvclientecabecera = (TextView) view.findViewById(R.id.tvclientecabecera);
        if (fidclientes > 0) {
            layout.setVisibility(View.VISIBLE);
            tvclientecabecera.setText("Cliente: (" + fidclientes + ") - " + ftitulocliente);
        }
        else
            layout.setVisibility(View.GONE);

        layout = (LinearLayout) view.findViewById(R.id.layoutlocal);
        tvlocalcabecera = (TextView) view.findViewById(R.id.tvlocalcabecera);
        if (fidlocalescliente > 0) {
            layout.setVisibility(View.VISIBLE);
            tvlocalcabecera.setText("Local: (" + fidlocalescliente + ") - " + ftitulolocalcliente);
        }
        else
            layout.setVisibility(View.GONE);

        btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);
        // Visibility depends only on the autoventa setting, while the click handler below is
        // attached only for profile type 1.
        if (contextoApp.getAutoventaActivado()) {
            btnnuevoregistro.setVisibility(View.VISIBLE);
        }
        else {
            btnnuevoregistro.setVisibility(View.GONE);
        }

        // Profile type 1 gets an insert handler; for other profiles the "assigned to me" flag is
        // forced off, so queries send "idasignadoa" as "0" until the menu sets it.
        if (contextoApp.getIdtiposperfilweb().intValue() == 1) {
            btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), actividadMto.class);
                    intent.putExtra("opcionmto", frgListaPedidos.this.c_Opcion_Documento_A_Procesar);
                    // An insert carries the current customer and location as idobjeto and
                    // idobjeto2, so the new order starts scoped like the list it was created from.
                    intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                    intent.putExtra("identidadesorigen", fidentiadesorigen);
                    intent.putExtra("idobjetoorigen", fidobjetoorigen);
                    intent.putExtra("idobjeto", frgListaPedidos.this.fidclientes);
                    intent.putExtra("titulo", frgListaPedidos.this.ftitulocliente);
                    intent.putExtra("idobjeto2", frgListaPedidos.this.fidlocalescliente);
                    intent.putExtra("titulo2", frgListaPedidos.this.ftitulolocalcliente);

                    // Clears the base class's run-on-start flag before leaving, leaving any reload
                    // on return to onActivityResult.
                    frgListaPedidos.this.setEjecutarComandoInicioEnOnStart(false);
                    // Request code 23 is the one onActivityResult treats as a return from the
                    // order maintenance screen.
                    startActivityForResult(intent, 23);
                }
            });
        }
        else {
            fasignadosami = false;
        }

        flistadocumentos = (ListView) view.findViewById(R.id.lvdocumentos);
        flistadocumentos.setOnItemClickListener(this);
        // The base class receives the ListView through setRegistros; registering it for a context
        // menu routes long presses to onCreateContextMenu.
        setRegistros(flistadocumentos);
        registerForContextMenu(getRegistros());

        menuItems = getResources().getStringArray(R.array.listaopcionesmenupedidos);

        fiviconomenu = (ImageView) view.findViewById((R.id.iviconomenu));
        // The popup is created once by configuraMenu below, after fiviconomenu is assigned,
        // because PopupMenu needs its anchor at construction time; each tap only shows it.
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupmenuficha.show();
            }
        });
        // INICIAMOS EL MENU DE UNA SOLA VEZ
        configuraMenu();

        // Si no viene de la entidad 41, la fecha desde se retrasa un mes
        if (!ffechadesdeajustada && fidentiadesorigen != Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS) ) {
            // The shift is skipped when the list is opened from the task-list entity constant, so
            // in that case both dates stay at the current moment.
            ffechadesdeajustada = true;
            ffechadesde = Utilidades.sumarRestarMesesFecha(ffechadesde, -1);
        }

        ddpfechadesde = (DateDisplayPicker) view.findViewById(R.id.idfechadesde);
        ddpfechadesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasstring, int year, int month, int day) {
                // Every date change stores the new value and reloads at once with the progress
                // dialog shown.
                ffechadesde = date;
                ejecutaComando(true);
            }
        });
        ddpfechadesde.setDate(ffechadesde);
        ddpfechahasta = (DateDisplayPicker) view.findViewById(R.id.idfechahasta);
        ddpfechahasta.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasstring, int year, int month, int day) {
                ffechahasta = date;
                ejecutaComando(true);
            }
        });

        return view;
    }

    /**
     * Both menu groups keep their state in fields, not in the menu: each tap updates festado or
     * fasignadosami and then reloads with the progress dialog.
     */
    protected void configuraMenu() {
        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
        MenuInflater inflater = popupmenuficha.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_estadospedidosclientes, popupmenuficha.getMenu());
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getGroupId()) {
                    // Unchecking "assigned to me" only works while contextoApp.getSololosmios() is
                    // 0; otherwise the item and fasignadosami stay set, yet the list is still
                    // reloaded.
                    case R.id.idmenugrupoasignadosa:
                        if (item.getItemId() == R.id.idasignadosami) {
                            if (item.isChecked()) {
                                if (contextoApp.getSololosmios() == 0) {
                                    item.setChecked(false);
                                    fasignadosami = false;
                                }
                            } else {
                                item.setChecked(true);
                                fasignadosami = true;
                            }
                        }
                        ejecutaComando(true);
                        break;
                    case R.id.idmenugrupoestados:
                        if (item.isChecked()) {
                            item.setChecked(false);
                        }
                        else {
                            item.setChecked(true);
                        }
                        switch (item.getItemId()) {
                            case R.id.idpendienteserverrecibir:
                                festado = 1;
                                break;
                            case R.id.idparcialmenteserverrecibir:
                                festado = 2;
                                break;
                            case R.id.idokserverrecibir:
                                festado = 3;
                                break;
                            case R.id.idanuladoserverrecibir:
                                festado = 4;
                                break;
                            case R.id.idtodos:
                                festado = 0;
                                break;
                        }
                        ejecutaComando(true);
                        break;
                }
                // Returning true marks every popup tap as handled, including items in neither
                // group.
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 23:
                if (resultCode == Activity.RESULT_OK) {
                    // Llamada desde otros mto
                    Boolean lBolRegistroCorrecto = data.getBooleanExtra("estadomto", false);
                    // An id above zero means actividadMto inserted a new order, which is reopened
                    // for editing. Example: insert returns 57, the flag becomes true and order 57
                    // opens under code 23; when that screen returns OK with estadomto true and no
                    // new id, the list reloads with ejecutaComando(false) and the flag is cleared.
                    int lIntIdLineaDocumento = data.getIntExtra("idultimoinsertado", -1);
                    if (lIntIdLineaDocumento > 0) {
                        bllamadoadddetalle = true;
                        llamaMantenimiento(lIntIdLineaDocumento);
                    } else if (lBolRegistroCorrecto == true) {
                        ejecutaComando(!bllamadoadddetalle);
                        bllamadoadddetalle = false;
                    }
                } else {
                    // Ha cancelado
                    bllamadoadddetalle = false;
                }
                break;
            default:
                // Other request codes, such as 2 from the customer option, only clear the flag and
                // do not reload the list.
                bllamadoadddetalle = false;
                break;
        }
    }

    /**
     * Opens an existing order by id with no "accionmto" extra, unlike the insert path, and reuses
     * request code 23 so its return goes through the same branch of onActivityResult.
     */
    private void llamaMantenimiento(int iddocumento) {
        Intent intent = new Intent(getActivity(), actividadMto.class);
        intent.putExtra("opcionmto", frgListaPedidos.this.c_Opcion_Documento_A_Procesar);
        intent.putExtra("idobjeto", iddocumento);
        frgListaPedidos.this.setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(intent, 23);
    }
    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * The base handling runs first; the title and the swipe spinner are then reset after every
     * query, whether a pull or some other action started it.
     */
    @Override
    public void resultadoComando(JSONObject jsonrespuesta) {
        super.resultadoComando(jsonrespuesta);
        getActivity().setTitle(getResources().getString(R.string.pedidoscliente));
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected String getNombreTabla() {
        return "pedclic";
    }
    @Override
    public Boolean filtrable() {
        return ffiltrable;
    }

    @Override
    public Boolean lupafiltrable() {
        return flupafiltrable;
    }

    /**
     * With both answers false the list offers neither editing nor deleting through the base class;
     * changes go through actividadMto only.
     */
    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Boolean borrable() {
        return false;
    }

    /**
     * The text itself is not used here: ejecutaComando reads it back from the activity through
     * getFiltro.
     */
    @Override
    public void filtro(String filtrarpor) {
        // Si es filtrable volvemos a pedir el listado
        if (filtrable())
            ejecutaComando( true);
    }

    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando( true );
    }

    /**
     * Order matters: prepararElComando starts a fresh parameter set, every addElParametro call
     * fills it, and ejecutaElComando runs it last with this fragment as receiver. With default
     * state it sends estados "0", the two dates, idasignadoa "0" and the three scope ids as "0".
     */
    protected void ejecutaComando( Boolean plBolMostrarProgreso ) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(plBolMostrarProgreso);

        // Ponemos los filtros para el cmd
        ((iActividadCMD) getActivity()).addElParametro("estados", festado.toString());
        ((iActividadCMD) getActivity()).addElParametro("fechainicio", contextoApp.getFechaParaParametro(ffechadesde));
        ((iActividadCMD) getActivity()).addElParametro("fechafinal",  contextoApp.getFechaParaParametro(ffechahasta));

        // "filtro" is sent only while filtering is allowed, so a customer-scoped list ignores any
        // text left in the activity's filter.
        if (filtrable())
            ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());

        ((iActividadCMD) getActivity()).addElParametro("idintermediarios", fidintermediarios.toString());
        ((iActividadCMD) getActivity()).addElParametro("idclientes", fidclientes.toString());
        ((iActividadCMD) getActivity()).addElParametro("idlocalescliente", fidlocalescliente.toString());

        // The user id is sent only when "assigned to me" is on; "0" is sent otherwise.
        if ( fasignadosami == true ) {
            String lStringIds = contextoApp.getIdusuarios().toString();
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa", lStringIds);
        } else {
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa", "0");
        }
        ((iActividadCMD) getActivity()).addElParametro("topregistros", new Preferencias(getActivity(), false).getTopregistros() );

        ((iActividadCMD) getActivity()).addElParametro("idoportunidades", fidoportunidades.toString());
        ((iActividadCMD) getActivity()).addElParametro("identidadesorigen", String.valueOf(fidentiadesorigen));
        ((iActividadCMD) getActivity()).addElParametro("idobjetoorigen", String.valueOf(fidobjetoorigen));

        // Activamos el comando
        ((iActividadCMD) getActivity()).ejecutaElComando( fComandoInicio, this);
    }

    /**
     * Item ids equal the index in menuItems, which onContextItemSelected switches on; the customer
     * option is added only when mainPlagiser.tieneAccesoA(6) is true, while the other options are
     * always added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);
            for (int i = 0; i < menuItems.length; i++) {
                if (i == c_opcion_cliente) {
                    if (mainPlagiser.tieneAccesoA(6) == true)
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                }
                else
                    menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
            }
        }
    }

    /**
     * The group id check limits handling to items this list added; the record comes from the
     * adapter at the long-pressed position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getGroupId() == R.id.lvdocumentos) {
            int menuItemIndex = item.getItemId();
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList)getRegistros().getAdapter();
            CTFieldList registro = (CTFieldList) adaptador.getItem(info.position);

            switch (menuItemIndex) {
                // Opens the customer record in actividadMto with opcionmto 6 under request code 2;
                // onActivityResult only clears its flag for that code.
                case c_opcion_cliente:
                    int lIntIdCliente = registro.getField("idclientes").asInteger();
                    Intent intent = new Intent(getActivity(), actividadMto.class);
                    intent.putExtra("opcionmto", 6);
                    intent.putExtra("idobjeto", lIntIdCliente);
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(intent, 2);
                    break;
                // Passes the row's customer id, the orders entity constant, the order id and its
                // concepto to the document list helper.
                case c_opcion_gestiondocumental:
                    Utilidades.muestraListaDocumentos(frgListaPedidos.this, 1,
                            registro.getField("idclientes").asInteger(),
                            Integer.parseInt(constantes.c_ENTIDAD_PEDIDOS),
                            registro.getField("idpedclic").asInteger(),
                            registro.getField("concepto").asString()
                    );
                    break;
                // Builds a report selection for this order with "idpedclic" as its parameter, the
                // order number, and a title of the orders label plus concepto, then adds customer,
                // intermediary and agent e-mail recipients before showing it.
                case c_opcion_informe_report_pedido:
                    Integer lIntIdDoc = registro.getField("idpedclic").asInteger();
                    Integer lIntNumero = registro.getField("numero").asInteger();
                    cSeleccionInforme lSeleeccionInforme;
                    lSeleeccionInforme = cSeleccionInforme.newInstance(getActivity(),
                            4,
                            5,
                            cSeleccionInforme.setParametro("idpedclic", lIntIdDoc.toString() ),
                            lIntNumero.toString(),
                            getString(R.string.pedidos) + " " + registro.getField("concepto").toString(),
                            Integer.parseInt(constantes.c_ENTIDAD_PEDIDOS),
                            lIntIdDoc );

                    lSeleeccionInforme.addDestinatario(registro.getField("emailclientes").toString(), registro.getField("nombreemailclientes").toString(), getString(R.string.cliente));
                    lSeleeccionInforme.addDestinatario(registro.getField("emailintermediarios").toString(), registro.getField("nombreemailintermediarios").toString(), getString(R.string.intermediario));
                    lSeleeccionInforme.addDestinatario(registro.getField("emailagentes").toString(), registro.getField("nombreemailagentes").toString(), getString(R.string.agente));

                    lSeleeccionInforme.show();
                    break;
            }
            return true;
        }
        // Items from other context menus fall through to the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * Profile types other than 1 ignore row taps entirely.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sólo se abre el documento con el tipo de perfil web 1
        if (contextoApp.getIdtiposperfilweb().intValue() == 1) {
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList)getRegistros().getAdapter();
            CTFieldList registro = (CTFieldList) adaptador.getItem(position);
            int lIntIdLineaDocumento = registro.getField("id" + fNombreTablaDocumento).asInteger();
            llamaMantenimiento(lIntIdLineaDocumento);
        }
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Each row is drawn from one CTFieldList record by setViewComponentes below.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaalbaranesclientes) {
            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected void setViewComponentes(CTFieldList registro, View view) {
                String lStringTexto;
                TextView lTextView;
                // IdyNombreClientes
                lTextView = (TextView) view.findViewById(R.id.tvclientes);
                lStringTexto = registro.getField("clientes").asString();

                // When the list is scoped to one customer, the customer column is hidden on every
                // row, because the header already names that customer.
                if (fidclientes > 0) {
                    // Si lo estamos mostrando desde el cliente no se muestra
                    lTextView.setVisibility(View.GONE);
                }
                else {
                    lTextView.setVisibility(View.VISIBLE);
                    lTextView.setText(registro.getField("idclientes").asString() + " - " + lStringTexto);
                }

                lTextView = (TextView) view.findViewById(R.id.tvcliente);
                lTextView.setVisibility(View.GONE);

                ImageView lImageView = (ImageView) view.findViewById(R.id.cbfirmado);
                lImageView.setVisibility(View.GONE);

                tvdocumentopendienteverificar = (TextView) view.findViewById(R.id.tvdocumentopendienteverificar);
                // An order whose "verificado" field is 0 shows the pending-verification label.
                if ( registro.getField("verificado").asInteger() == 0 ) {
                    tvdocumentopendienteverificar.setVisibility(View.VISIBLE);
                }
                else {
                    tvdocumentopendienteverificar.setVisibility(View.GONE);
                }

                // FECHA
                lTextView = (TextView) view.findViewById(R.id.tvfecha);
                lTextView.setText(registro.getField("fecha").asDateString(getActivity()));

                tvestadodocumento = (TextView) view.findViewById(R.id.tvestadodocumento);
                tvestadodocumento.setText(registro.getField("estadopedidos").asString());
                // The status text is filled in but hidden; getIcono shows the status through the
                // row icon instead.
                tvestadodocumento.setVisibility(View.GONE);

                // NUMERO1
                tvidynumerodocumento = (TextView) view.findViewById(R.id.tvidynumerodocumento);
                // For example, idpedclic 105, numero 12, idseries 3 and series "A" give "Id:105 -
                // (<idejercicio>) <eneo>: 12 - <serie>: 3 (A)".
                tvidynumerodocumento.setText("Id:" + registro.getField("idpedclic").asString() +
                        " - (" + registro.getField("idejercicio").asString() + ") " +
                        getResources().getString(R.string.eneo) + ": " + registro.getField("numero").asString() + " - " +
                        getResources().getString(R.string.serie) + ": " + registro.getField("idseries").asString() +
                        " (" + registro.getField("series").asString() + ")");

                // SUCURSAL
                lTextView = (TextView) view.findViewById(R.id.tvsucursal);
                lTextView.setText(getResources().getString(R.string.sucursal) + ": " + registro.getField("sucursales").asString());

                // TOTAL IMPORTE
                lTextView = (TextView) view.findViewById(R.id.tvtotaldocumento);
                // The total is formatted by Utilidades.mostrarDatoDecimal and always suffixed with
                // the euro sign.
                lTextView.setText(Utilidades.mostrarDatoDecimal(registro.getField("totaldocumento").asString()) + " €");

                // CONCEPTO
                lTextView = (TextView) view.findViewById(R.id.tvconcepto);
                lStringTexto = registro.getField("concepto").asString();
                // An empty concepto hides its line, so rows without one take less height.
                if (lStringTexto.length() == 0) {
                    lTextView.setVisibility(View.GONE);
                }
                else {
                    lTextView.setVisibility(View.VISIBLE);
                    lTextView.setText(lStringTexto);
                }

                ImageView imagenTipoDocumento = (ImageView) view.findViewById(R.id.ivIconoDocumento);
                imagenTipoDocumento.setImageResource(getIcono(registro.getField("idestadopedidos").asInteger()));

                // Records with an "identidades" value above zero get the traceability border on
                // their icon.
                if (registro.getField("identidades").asInteger() > 0) {
                    setBordeIconoPorTrazabilidad(imagenTipoDocumento);
                }
            }

            // Uses the same numbers as the status menu: 2, 3 and 4 pick their own icons, and any
            // other value, 1 and 0 included, gets the generic order icon.
            private int getIcono(int estadopedidos) {
                int resultado;

                switch (estadopedidos) {
                    case 2:
                        resultado = R.drawable.ic_pedidos_parcial;
                        break;
                    case 3:
                        resultado = R.drawable.ic_pedidos_ok;
                        break;
                    case 4:
                        resultado = R.drawable.ic_pedido_anulado;
                        break;
                    default:
                        resultado = R.drawable.ic_pedidos;
                        break;
                }
                return resultado;
            }
        };
    }

    /**
     * A pull reloads without the progress dialog, since the spinner already shows activity;
     * resultadoComando turns it off.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando( false );
    }
}
