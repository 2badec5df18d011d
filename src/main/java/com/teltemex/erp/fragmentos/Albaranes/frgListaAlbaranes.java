/*
 * Lists delivery notes (albaranes) from table "albaclic" that a server command returns, filtered
 * by a date range, a state, a client, a branch, an intermediary and "assigned to me". From each
 * row the user can open a note for editing, add a new one, sign it, print a report, convert it to
 * an invoice or list its invoices. onCreate reads the filter ids from the fragment arguments, and
 * onCreateView builds the header rows, date pickers and state popup. Each filter change calls
 * ejecutaComando, which loads parameters into the host activity and runs command 800. Replies come
 * back through resultadoComando, and crearAdaptador turns each returned record into a list row.
 */
package com.teltemex.erp.fragmentos.Albaranes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.teltemex.erp.actividadesErp.Firma;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Oportunidades.COportunidad;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on the host activity implementing iActividadCMD, because almost every method casts
 * getActivity() to it to build and send commands. It also listens for list taps and for
 * pull-to-refresh.
 */
public class frgListaAlbaranes extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh() {
        // The swipe spinner is shown here instead of the progress dialog, so ejecutaComando gets
        // false. resultadoComando turns the spinner off when the reply arrives.
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);
    }

    /**
     * Passed as "opcionmto" to actividadMto when creating or editing a note.
     */
    private int c_Opcion_Documento_A_Procesar = 21;

    //Nombre de tabla al que está asociado el documento.
    private String fNombreTablaDocumento = "albaclic";
    /**
     * Assigned in onCreateView and used from onRefresh and resultadoComando, so those callbacks
     * rely on the view having been created.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    //Menú emergente de estados.
    PopupMenu popupmenuficha;
    Preferencias _p;
    /**
     * These six values are both the positions in the R.array.listaopcionesmenualbaranes string
     * array and the item ids of the context menu. Reordering that array changes which action each
     * entry runs.
     */
    private static final int c_opcion_cliente = 0;
    private static final int c_opcion_gestiondocumental = 1;
    private static final int c_opcion_informe_report_albaran = 2;
    private static final int c_opcion_firma = 3;
    private static final int c_opcion_traspasar_a_factura = 4;
    private static final int c_opcion_ver_facturas_albaran = 5;
    private String[] menuItems;

    /**
     * A value of 0 means "no restriction" for each id. These are sent as-is in every list command
     * and also decide which header rows are visible.
     */
    private Integer fidintermediarios = 0, fidclientes = 0, fidlocalescliente = 0;
    private TextView tvintermediariocabecera, tvdocumentopendienteverificar, tvestadodocumento, tvidynumerodocumento;
    private TextView tvclientecabecera, tvlocalcabecera;
    private ListView flistadocumentos;
    private String ftitulointermediario = "", ftitulocliente = "", ftitulolocalcliente = "";
    /**
     * newInstance sets both to false when a client id is given. With filtrable false, the search
     * text is neither sent nor triggers a reload.
     */
    private Boolean ffiltrable = true, flupafiltrable = true;
    /**
     * Toggled by the "assigned to me" popup item. When true, the current user id is sent as
     * idasignadoa; otherwise "0" is sent.
     */
    private Boolean fasignadosami = false;
    Button btnnuevoregistro;
    /**
     * State filter sent as "estados": 0 for all notes, 1 for notes pending invoicing, 2 for
     * invoiced notes, as set by the popup menu.
     */
    private Integer festado = 0;
    private DateDisplayPicker ddpfechadesde, ddpfechahasta;
    /**
     * Both dates start at the current moment. onCreateView moves the start back one month unless
     * the origin entity is the task-list entity.
     */
    private Date ffechadesde = new Date(), ffechahasta = new Date();
    private ImageView fiviconomenu;

    private int fidentiadesorigen=0;
    private int fidobjetoorigen=0;
    /**
     * Read from the "idoportunidades" argument key, which newInstance never writes, so through
     * that factory Bundle.getInt returns its default of 0.
     */
    private Integer fidoportunidades ;
    /**
     * Command code used for every list query. Command 806, used for the invoice transfer, is the
     * only other code this class sends.
     */
    private String fComandoInicio = "800";
    /**
     * Becomes true when the editor is reopened on a freshly inserted note. The next successful
     * return from that editor then refreshes the list without a progress dialog.
     */
    private boolean bllamadoadddetalle = false;

    public frgListaAlbaranes() {
    }

    /**
     * Ids and titles travel in the argument bundle, where onCreate reads them back. The filter
     * flags are set directly on the new instance instead.
     */
    public static frgListaAlbaranes newInstance(int identidadesorigen, int idobjetooriegen, int idclientes,
                                                String ftitulocliente, int idlocalescliente , String ftitulolocal,
                                                int idintermediarios, String ftitulointermediario) {
        frgListaAlbaranes fragment = new frgListaAlbaranes();
        fragment.fComandoInicio = "800";
        Bundle args = new Bundle();
        args.putInt("identidadesorigen", identidadesorigen);
        args.putInt("idobjetoorigen", idobjetooriegen);

        args.putInt("idclientes", idclientes);
        args.putString("titulo", ftitulocliente);
        //locales cliente.
        args.putInt("idlocalescliente", idlocalescliente);
        args.putString("titulo2", ftitulolocal);
        //intermediarios
        args.putInt("idintermediarios", idintermediarios);
        args.putString("titulo3", ftitulointermediario);
        fragment.setArguments(args);
        // When the list is already tied to one client, both the free-text search and the magnifier
        // search are switched off.
        if (idclientes > 0) {
            fragment.ffiltrable = false;
            fragment.flupafiltrable = false;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fidentiadesorigen=getArguments().getInt("identidadesorigen", 0);
            fidobjetoorigen=getArguments().getInt("idobjetoorigen", 0);

            fidintermediarios = getArguments().getInt("idintermediarios");
            ftitulointermediario = getArguments().getString("titulo3");
            // For web profile type 2 the client is taken from the logged-in context rather than
            // the arguments, so that profile can only see its own notes.
            if (contextoApp.getIdtiposperfilweb() == 2) {
                fidclientes = contextoApp.get_Id();
                ftitulocliente = contextoApp.get_Titulo();
            } else {
                fidclientes = getArguments().getInt("idclientes");
                ftitulocliente = getArguments().getString("titulo");
            }
            fidlocalescliente = getArguments().getInt("idlocalescliente");
            ftitulolocalcliente = getArguments().getString("titulo2");
            fidoportunidades=getArguments().getInt("idoportunidades");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each header row (intermediary, client, local) is shown only when its id is above 0 and
        // shows the text "(id) - title". For example, client 15 "Acme" shows "Cliente: (15) -
        // Acme".
        _p=new Preferencias(AgoraERP.getAppContext(),false);
        ((iActividadCMD) getActivity()).setFiltro("");   //Para que maneje la búsqueda.
        //Views
        View v = inflater.inflate(R.layout.fragment_frg_albaranes_clientes, container, false);
        //Swipe
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        //
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.layoutintermediario);
        tvintermediariocabecera = (TextView) v.findViewById(R.id.tvintermediariocabecera);
        if (fidintermediarios > 0 ) {
            layout.setVisibility(View.VISIBLE);
            tvintermediariocabecera.setText("Intermediario: (" + fidintermediarios + ") - " + ftitulointermediario);
        } else {
            layout.setVisibility(View.GONE);
        }
        layout = (LinearLayout) v.findViewById(R.id.layoutcliente);
        tvclientecabecera = (TextView) v.findViewById(R.id.tvclientecabecera);
        if (fidclientes > 0) {
            layout.setVisibility(View.VISIBLE);
            tvclientecabecera.setText("Cliente: (" + fidclientes + ") - " + ftitulocliente);
        } else {
            layout.setVisibility(View.GONE);
        }
        layout = (LinearLayout) v.findViewById(R.id.layoutlocal);
        tvlocalcabecera = (TextView) v.findViewById(R.id.tvlocalcabecera);
        if (fidlocalescliente > 0) {
            layout.setVisibility(View.VISIBLE);
            tvlocalcabecera.setText("Local: (" + fidlocalescliente + ") - " + ftitulolocalcliente);
        } else {
            layout.setVisibility(View.GONE);
        }
        //
        btnnuevoregistro = (Button) v.findViewById(R.id.btnnuevoregistro);
        // The new-note button is shown when autoventa is on, but it only gets a click handler for
        // web profile type 1. For other profiles the button can appear but does nothing.
        if (contextoApp.getAutoventaActivado() == true) {
            btnnuevoregistro.setVisibility(View.VISIBLE);
        } else {
            btnnuevoregistro.setVisibility(View.GONE);
        }
        if (contextoApp.getIdtiposperfilweb() == 1) {
            btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mtoActividad = new Intent(getActivity(), actividadMto.class);
                    mtoActividad.putExtra("opcionmto", c_Opcion_Documento_A_Procesar);
                    mtoActividad.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                    mtoActividad.putExtra("identidadesorigen",fidentiadesorigen);
                    mtoActividad.putExtra("idobjetoorigen",fidobjetoorigen);
                    mtoActividad.putExtra("idobjeto", fidclientes);
                    mtoActividad.putExtra("titulo", ftitulocliente);
                    mtoActividad.putExtra("idobjeto2", fidlocalescliente);
                    mtoActividad.putExtra("titulo2", ftitulolocalcliente);
                    setEjecutarComandoInicioEnOnStart(false);
                    // Request code 23 is also used by llamaMantenimiento, so onActivityResult
                    // handles inserts and edits in the same branch.
                    startActivityForResult(mtoActividad, 23);
                }
            });
        } else {
            // Profiles other than 1 start with the "assigned to me" filter off.
            fasignadosami=false;
        }
        flistadocumentos = (ListView) v.findViewById(R.id.lvdocumentos);
        flistadocumentos.setOnItemClickListener(this);
        // Hands the ListView to the base fragment, which getRegistros() returns afterwards.
        // Registering it for the context menu is what routes long presses to onCreateContextMenu.
        setRegistros(flistadocumentos);
        registerForContextMenu(getRegistros());
        //menu items context
        menuItems = getResources().getStringArray(R.array.listaopcionesmenualbaranes);
        //configura menú
        fiviconomenu = (ImageView) v.findViewById(R.id.iviconomenu);
        // popupmenuficha is created in configuraMenu, which runs just below. The click can only
        // happen after onCreateView returns, so the popup exists by then.
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupmenuficha.show();
            }
        });
        //
        configuraMenu();

        //Un mes hacia atrás salvo cuando el origen es la entidad 41
        if (fidentiadesorigen != Integer.parseInt(constantes.c_ENTIDAD_ITEMSLISTATAREAS)) {
            // For example, opening the screen on 15 March sets the start date to 15 February. The
            // end date stays at today.
            ffechadesde = Utilidades.sumarRestarMesesFecha(ffechadesde, -1);
        }
        ddpfechadesde = (DateDisplayPicker) v.findViewById(R.id.idfechadesde);
        ddpfechadesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasstring, int ano, int mes, int dia) {
                // Changing either date stores it and reloads at once with the progress dialog
                // shown.
                ffechadesde = date;
                ejecutaComando(true);
            }
        });

        // Setting the date here shows the start value. Whether this also fires the change listener
        // above depends on DateDisplayPicker.
        ddpfechadesde.setDate(ffechadesde);
        //Fecha hasta.
        ddpfechahasta = (DateDisplayPicker) v.findViewById(R.id.idfechahasta);
        ddpfechahasta.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasstring, int ano, int mes, int dia) {
                ffechahasta = date;
                ejecutaComando(true);
            }
        });

        // Opens the local database through the DBAdaptador singleton each time the view is built.
        DBAdaptador.getInstance().open(getActivity()); //Abre la BD
        return v;
    }

    private COportunidad getRegistroMto() {
        return (COportunidad) ((actividadMto) getActivity()).getRegistroMto();
    }


    /**
     * Builds the state / assigned-to popup anchored to the menu icon. The listener tells the two
     * menu groups apart by their group id.
     */
    protected void configuraMenu() {
        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
        MenuInflater inflater = popupmenuficha.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_estadosalbaranesclientes, popupmenuficha.getMenu());
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getGroupId()) {
                    case R.id.idmenugrupoestados:
                        // Toggles the check mark of the tapped state item, then records which of
                        // the three states it stands for.
                        if (item.isChecked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                        switch (item.getItemId()) {
                            case R.id.idalbaranfacturado: {
                                festado = 2;
                                break;
                            }
                            case R.id.idalbaranpendientefacturar: {
                                festado = 1;
                                break;
                            }
                            case R.id.idtodos: {
                                festado = 0;
                                break;
                            }
                        }
                        // Every state choice reloads the list with the progress dialog, even if
                        // the state value did not change.
                        ejecutaComando(true);
                        break; // fin estados

                    case R.id.idmenugrupoasignadosa:
                        //Asignados a
                        if (item.getItemId() == R.id.idasignadosami) {
                            if (item.isChecked()) {
                                // The "assigned to me" check can only be cleared when
                                // getSololosmios() is 0. Otherwise the item stays checked, but the
                                // list is still reloaded below.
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
                        break;//fin asignados a

                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK) {
                // Two outcomes: a positive idultimoinsertado means a note was just created, and
                // the editor is reopened on it so details can be added. Otherwise, estadomto true
                // means something was saved and the list is reloaded.
                Boolean estadoMto = data.getBooleanExtra("estadomto", false);
                int ultimoid = data.getIntExtra("idultimoinsertado", -1);
                // Example: the insert returns idultimoinsertado=57, so the flag is set and the
                // editor opens note 57. When that editor returns OK with estadomto true and no new
                // id, the reload runs with progress off and the flag is cleared.
                if (ultimoid > 0) {
                    //
                    bllamadoadddetalle = true;
                    llamaMantenimiento(ultimoid);
                } else {
                    if (estadoMto) {
                        //Si se vuelve de añadir detalle se refresca sin mostrar el progreso.
                        ejecutaComando(!bllamadoadddetalle);
                        bllamadoadddetalle=false;
                    }
                }
            } else {
                // A cancelled editor leaves the list untouched and drops the pending "came back
                // from adding details" state.
                bllamadoadddetalle = false;
            }
        } else {
            bllamadoadddetalle = false;
        }
    }

    /**
     * Opens the editor on an existing note with request code 23. Used both for list taps and for
     * the follow-up after an insert.
     */
    private void llamaMantenimiento(int iddocumento) {
        Intent mtoActividad = new Intent(getActivity(), actividadMto.class);
        mtoActividad.putExtra("opcionmto", c_Opcion_Documento_A_Procesar);
        mtoActividad.putExtra("idobjeto", iddocumento);
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(mtoActividad, 23);
    }


    @Override
    public void resultadoComando(JSONObject respuesta) {
        swipeRefreshLayout.setRefreshing(false);
        if (contextoApp.getHayJSON()) {
            try {
                Boolean hayerrores = contextoApp.hayErrores();
                // getError() must parse as an integer, or the catch below reports "no data".
                // Errors 21, 22 and 23 are not shown as a toast and fall into the normal handling
                // path.
                int codigoerror = Integer.parseInt(contextoApp.getError());
                if (hayerrores == true &&
                        (codigoerror != constantes.c_CODIGOERROR_21 && codigoerror != constantes.c_CODIGOERROR_22 && codigoerror != constantes.c_CODIGOERROR_23)) {
                    Utilidades.muestraMensajeToast(getActivity(), contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError(), 2);
                } else {
                    int comentrada = Integer.parseInt(contextoApp.getComandoEntrada());
                    // 806 is the invoice-transfer command sent by
                    // ejecutaComandoTraspasaAlbaranAFactura. The first data row is read as a
                    // "factclic" record.
                    if (comentrada == 806) {
                        //
                        try {
                            JSONObject JSONRespuesta = contextoApp.getData().getJSONObject(0);
                            CTTableFieldList lista = new CTTableFieldList("factclic", null, JSONRespuesta);
                            // 0 se ha insertado.
                            if (lista.getFieldByNameFromIndex(0, "iderror").asInteger() == 0) {
                                Utilidades.muestraMensajeToast(getActivity(), getActivity().getResources().getString(R.string.procesoconcluido), 0);
                                // The transferred note's state changes on the server, so the list
                                // is reloaded without a progress dialog to show it.
                                ejecutaComando(false); //Ejecutamos comando para que se refresque la lista
                            } else {
                                Utilidades.muestraMensajeToast(getActivity(), lista.getFieldByNameFromIndex(0, "textoerror").asString(), 2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utilidades.muestraMensajeToast(getActivity(), getActivity().getResources().getString(R.string.errorformatojson) + " frgListaAlbaranes Traspaso a Facturas: error:0003", 2);
                        }
                    } else {
                        // Calls the base handling first and sets the screen title afterwards.
                        super.resultadoComando(respuesta);
                        getActivity().setTitle(getResources().getString(R.string.title_activity_albaranes_clientes));
                    }
                }
            } catch (Exception ex) {
                Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.jsonnohaydatos) + " frgListaAlbaranes Traspaso a Facturas: error:0002", 2);
            }
        } else {
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.jsonnohaydatos) + " frgListaAlbaranes Traspaso a Facturas: error:0001", 2);
        }
    }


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
     * Called with new search text. The text itself is read back through getFiltro() inside
     * ejecutaComando, so the argument is not used here.
     */
    @Override
    public void filtro(String filtro) {
        if (filtrable() == true) {
            ejecutaComando(true);
        }
    }


    @Override
    public void procesoCancelado() {

    }


    /**
     * Runs the initial load with the progress dialog shown.
     */
    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando(true);
    }

    @Override
    protected String getNombreTabla() {
        return "albaclic";
    }

    /**
     * Sends command 806 for one note with verificado "0" and subserie "1". No progress dialog is
     * shown, and the reply arrives in resultadoComando.
     */
    protected void ejecutaComandoTraspasaAlbaranAFactura(Integer idalbaclic) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(false);
        ((iActividadCMD) getActivity()).addElParametro("idalbaclic", idalbaclic.toString());
        ((iActividadCMD) getActivity()).addElParametro("verificado", "0");
        ((iActividadCMD) getActivity()).addElParametro("subserie", "1");
        ((iActividadCMD) getActivity()).ejecutaElComando("806", this);
    }

    /**
     * The order matters: prepararElComando starts a new parameter set, the parameters are added,
     * and ejecutaElComando sends it. The reply is delivered to this fragment's resultadoComando.
     */
    protected void ejecutaComando(Boolean mostrarprogreso) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(mostrarprogreso);
        ((iActividadCMD) getActivity()).addElParametro("estados", festado.toString());
        ((iActividadCMD) getActivity()).addElParametro("fechainicio", contextoApp.getFechaParaParametro(ffechadesde));
        ((iActividadCMD) getActivity()).addElParametro("fechafinal", contextoApp.getFechaParaParametro(ffechahasta));
        // The search text is sent only when the list is filterable, so a list tied to one client
        // ignores whatever the host's search box holds.
        if (filtrable() == true) {
            ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        }
        ((iActividadCMD) getActivity()).addElParametro("idintermediarios", fidintermediarios.toString());
        ((iActividadCMD) getActivity()).addElParametro("idclientes", fidclientes.toString());
        ((iActividadCMD) getActivity()).addElParametro("idlocalescliente", fidlocalescliente.toString());
        // When fasignadosami is true the current user id is sent. Otherwise "0" is sent, meaning
        // no assignment restriction.
        if (fasignadosami == true) {
            String smisIds = contextoApp.getIdusuarios().toString();
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa", smisIds);
        } else {
            ((iActividadCMD) getActivity()).addElParametro("idasignadoa", "0");
        }
        ((iActividadCMD) getActivity()).addElParametro("topregistros",new Preferencias(getActivity(),false).getTopregistros());
        ((iActividadCMD) getActivity()).addElParametro("idoportunidades", fidoportunidades.toString());
        ((iActividadCMD) getActivity()).addElParametro("identidadesorigen", String.valueOf( fidentiadesorigen));
        ((iActividadCMD) getActivity()).addElParametro("idobjetoorigen", String.valueOf( fidobjetoorigen));
        ((iActividadCMD) getActivity()).ejecutaElComando(fComandoInicio, this);
    }


    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            // The loop index is used as the item id, the order and the position in menuItems,
            // which is what lets onContextItemSelected switch on the c_opcion_ constants.
            for (int i = 0; i < menuItems.length; i++) {
                //Mantenimiento cliente.
                if (i == c_opcion_cliente ) {
                    // Opening the client needs access to option 6, the same option number passed
                    // as "opcionmto" when the client editor opens.
                    if (mainPlagiser.tieneAccesoA(6) == true) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                } else if (i == c_opcion_firma) {
                    if (contextoApp.getIdtiposperfilweb() == 1) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                } else if (i == c_opcion_traspasar_a_factura) {
                    // Invoice transfer is offered only to profile 1 users with web option 1003,
                    // and only for notes in state 1 (pending invoicing). Showing invoices, below,
                    // needs state 2.
                    if (contextoApp.getIdtiposperfilweb() == 1 && mainPlagiser.existeOpcionEnPerfilWeb(1003) && registro.getField("idestadoalbacli").asInteger() == 1) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                } else if (i == c_opcion_ver_facturas_albaran) {
                    if (contextoApp.getIdtiposperfilweb() == 1 && registro.getField("idestadoalbacli").asInteger() == 2) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                } else {
                    // Document management and the report entry are added for every user and every
                    // row.
                    menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are added with group R.id.lvdocumentos. Selections from other context menus go to
        // the base implementation.
        if (item.getGroupId() == R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            switch (item.getItemId()) {
                case c_opcion_gestiondocumental: {
                    // Opens the document list for the note, passing the row's client, its note id
                    // and its concept as the title, along with the fixed numbers 1 and 26.
                    Utilidades.muestraListaDocumentos(
                            this,
                            1,
                            registro.getField("idclientes").asInteger(),
                            26,
                            registro.getField("idalbaclic").asInteger(),
                            registro.getField("concepto").asString());
                    break;
                }
                case c_opcion_cliente: {
                    int idcliente = registro.getField("idclientes").asInteger();
                    Intent mtoActividad = new Intent(getActivity(), actividadMto.class);
                    // Opens the client editor (option 6) with request code 2, which
                    // onActivityResult ignores apart from clearing the detail flag.
                    mtoActividad.putExtra("opcionmto", 6);
                    mtoActividad.putExtra("idobjeto", idcliente);
                    //
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(mtoActividad, 2);
                    break;
                }
                case c_opcion_informe_report_albaran: {
                    Integer idalbaclic = registro.getField("idalbaclic").asInteger();
                    Integer numero = registro.getField("numero").asInteger();
                    // The report filter is the IDALBACLIC parameter for this note. The note number
                    // is passed as the text, and the title is the "albaran" label plus the
                    // concept.
                    String filtro = cSeleccionInforme.setParametro("IDALBACLIC", idalbaclic.toString());
                    String texto = numero.toString();
                    String titulo = getString(R.string.albaran) + " " + registro.getField("concepto").toString();
                    // The client, intermediary and agent emails from the row are offered as
                    // recipients, each labelled with its role.
                    cSeleccionInforme dialog = cSeleccionInforme.newInstance(getActivity(), 4, 6, filtro, texto, titulo, Integer.parseInt(constantes.c_ENTIDAD_ALBARANES), idalbaclic);
                    dialog.addDestinatario(registro.getField("emailclientes").toString(), registro.getField("nombreemailclientes").toString(), getString(R.string.cliente));
                    dialog.addDestinatario(registro.getField("emailintermediarios").toString(), registro.getField("nombreemailintermediarios").toString(), getString(R.string.intermediario));
                    dialog.addDestinatario(registro.getField("emailagentes").toString(), registro.getField("nombreemailagentes").toString(), getString(R.string.agente));
                    dialog.show();
                    break;
                }

                case c_opcion_firma: {
                    // Signing opens the Firma activity without waiting for a result, so the list
                    // is not reloaded afterwards.
                    firmaalbaran(registro.getField("idalbaclic").asInteger(), registro.getField("clientes").toString());
                    break;
                }
                case c_opcion_traspasar_a_factura: {
                    traspasaAFactura(registro.getField("idalbaclic").asInteger());
                    break;
                }

                case c_opcion_ver_facturas_albaran: {
                    muestraListaFacturasDelAlbaran(registro.getField("idalbaclic").asInteger(), registro.getField("idclientes").asInteger(), registro.getField("clientes").toString());
                    break;
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows the invoices of one note through actividadLista (opcionlista 21), passing the note id
     * and the client id and name.
     */
    private void muestraListaFacturasDelAlbaran(int idalbaclic, int idclientes, String clientes) {
        Intent mtoActividad = new Intent(getActivity(), actividadLista.class);
        mtoActividad.putExtra("opcionlista", 21);
        mtoActividad.putExtra("idalbaclic", idalbaclic);
        mtoActividad.putExtra("idobjeto", idclientes);
        mtoActividad.putExtra("tituloobjeto", clientes);
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(mtoActividad, 35);
    }

    /**
     * Asks for confirmation first. Only "yes" sends command 806, and "no" just closes the dialog.
     */
    private void traspasaAFactura(final Integer idalbaclic) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_info);
        builder.setTitle(getResources().getString(R.string.quieretraspasarafactura));

        builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ejecutaComandoTraspasaAlbaranAFactura(idalbaclic);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Firma receives the entity and the id as strings ("26" and the note id), not as ints.
     */
    private void firmaalbaran(Integer idalbaclic, String cliente) {
        Intent mtoActividad = new Intent(getActivity(), Firma.class);
        mtoActividad.putExtra("identidades", "26");
        mtoActividad.putExtra("idobjeto", idalbaclic.toString());
        mtoActividad.putExtra("titulo", cliente);
        startActivity(mtoActividad);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (contextoApp.getIdtiposperfilweb() == 1) {
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(position);
            // With fNombreTablaDocumento set to "albaclic", this reads the "idalbaclic" field of
            // the tapped row.
            llamaMantenimiento(registro.getField("id" + fNombreTablaDocumento).asInteger());
        }
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaalbaranesclientes) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View v) {
                //formapagos
                TextView tvformapago = (TextView) v.findViewById(R.id.tvformapagos);
                tvformapago.setText(registro.getField("formapagosabreviatura").asString());
                //clientes
                TextView tv = (TextView) v.findViewById(R.id.tvclientes);
                String nombrecliente = registro.getField("clientes").asString();
                // When the list is tied to one client, the client name is hidden in every row
                // because the header already shows it.
                if (fidclientes > 0) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(registro.getField("idclientes").asString() + " - " + nombrecliente);
                }
                // verificado  /  Pendiente de verificar.
                tvdocumentopendienteverificar = (TextView) v.findViewById(R.id.tvdocumentopendienteverificar);
                // Rows with verificado 0 show the "pending verification" label.
                if (registro.getField("verificado").asInteger() == 0) {
                    tvdocumentopendienteverificar.setVisibility(View.VISIBLE);
                } else {
                    tvdocumentopendienteverificar.setVisibility(View.GONE);
                }

                tv = (TextView) v.findViewById(R.id.tvcliente);
                tv.setVisibility(View.GONE);
                //check firmado
                ImageView images = (ImageView) v.findViewById(R.id.cbfirmado);
                // The signed icon appears only when firmado is exactly 1.
                if (registro.getField("firmado").asInteger() != 1) {
                    images.setVisibility(View.GONE);
                } else {
                    images.setVisibility(View.VISIBLE);
                }
                //fecha
                tv = (TextView) v.findViewById(R.id.tvfecha);
                tv.setText(registro.getField("fecha").asDateString(getActivity()));
                //estado
               tvestadodocumento = (TextView) v.findViewById(R.id.tvestadodocumento);
                tvestadodocumento.setText(registro.getField("estadoalbacli").asString());
                tvestadodocumento.setVisibility(View.GONE);
                //
                tvidynumerodocumento = (TextView) v.findViewById(R.id.tvidynumerodocumento);
                // Example: id 120, year 2, number 45, series 1 "A" gives "Id:120 - (2) " followed
                // by the "eneo" label, ": 45 - ", the "serie" label and ": 1 (A)".
                tvidynumerodocumento.setText( "Id:" + registro.getField("idalbaclic").asString() + " - " +
                                                "(" + registro.getField("idejercicio").asString() + ") " +
                                                getResources().getString(R.string.eneo) + ": " + registro.getField("numero").asString() + " - " +
                                                getResources().getString(R.string.serie) + ": " + registro.getField("idseries").asString() + " ("  + registro.getField("series").asString() +")"
                );

                tv = (TextView) v.findViewById(R.id.tvsucursal);
                tv.setText(getResources().getString(R.string.sucursal) + ": " + registro.getField("sucursales").asString());
                tv = (TextView) v.findViewById(R.id.tvtotaldocumento);
                // The total is formatted by Utilidades.mostrarDatoDecimal and shown with a euro
                // sign.
                tv.setText(Utilidades.mostrarDatoDecimal(registro.getField("totaldocumento").asString()) + " €");

                tv = (TextView) v.findViewById(R.id.tvconcepto);
                String cadenaconcepto = registro.getField("concepto").asString();
                // An empty concept hides its line rather than leaving a blank row.
                if (cadenaconcepto.length() == 0) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(cadenaconcepto);
                }


                ImageView ivicono = (ImageView) v.findViewById(R.id.ivIconoDocumento);
                // The icon depends on idestadoalbacli. When identidades is above 0, the icon also
                // gets the traceability border.
                ivicono.setImageResource(getIcono(registro.getField("idestadoalbacli").asInteger()));
                //
                if (registro.getField("identidades").asInteger() > 0) {
                    setBordeIconoPorTrazabilidad(ivicono);
                }
            }


            // State 2 (invoiced) gets the invoiced icon and the action-bar colour. State 1 and any
            // other value keep the default note icon and button colour.
            private int getIcono(Integer idestadoalbaran) {
                int iosicono = R.drawable.ic_albaran;
                tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoboton));
                switch (idestadoalbaran) {
                    case 1: {
                        iosicono = R.drawable.ic_albaran;
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoboton));
                        break;
                    }
                    case 2: {
                        iosicono = R.drawable.ic_albaran_facturado;
                        tvestadodocumento.setTextColor(getResources().getColor(R.color.fondoactionbar));
                        break;
                    }
                }
                return iosicono;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }
        };

    }
}
