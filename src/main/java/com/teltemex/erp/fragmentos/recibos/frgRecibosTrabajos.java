/*
 * Lists receipts for a chosen date in a ListView, loading them through the host activity's command
 * calls and narrowing them by zone, receipt state, text filter and whether only the current user's
 * receipts are shown. The date, state and assignment choices live in fields, and the zone lives in
 * the combo; ejecutaComando reads all of them into the parameters of one command, so each filter
 * change just re-runs it. The view must be built in onCreateView before any command runs, because
 * ejecutaComando reads the zone combo; that is why the constructor turns off the start-up command.
 * Tapping a row opens its maintenance screen, and the context menu offers related records,
 * reports, a notice dialog, documents and signing. Results from some launched activities trigger a
 * reload, and rows are drawn by an anonymous adapter that formats fields and picks an icon and
 * colour by receipt state.
 */
package com.teltemex.erp.fragmentos.recibos;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Erp.cEnviaAvisoAVerificadores;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Firma;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

/**
 * Implements OnItemClickListener so the list can send row taps straight to this fragment;
 * onCreateView registers it on the ListView.
 */
public class frgRecibosTrabajos extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {
    /**
     * Default list type: newInstance stores the caller's value under c_TIPO_LISTA_RECIBOS, and
     * onCreate copies it back into ftipoconsulta.
     */
    public static final int     c_RECIBOS_APLICADORES     = 1;
    private                     int     ftipoconsulta  = c_RECIBOS_APLICADORES;
    private static final String c_TIPO_LISTA_RECIBOS  = "TPLSTRECIBOS";
    /**
     * These option values are used both as context-menu item ids and orders and as indexes into
     * menuItems, so they must match the label positions in the listaopcionesmenurecibos string
     * array; values 0 to 6 need at least seven labels.
     */
    private static final int    c_opcion_cliente          = 0;
    private static final int    c_opcion_local            = 1;
    private static final int    c_opcion_report_recibo    = 2;
    private static final int    c_opcion_report_factura   = 3;
    private static final int    c_opcion_notificacion     = 4;
    private static final int    c_opcion_documentos       = 5;
    private static final int    c_opcion_firmar_factura   = 6;
    private ImageView  fiviconomenu;
    private ComboBoxSelectListFromDB fcomboboxzonas;

    private ListView   flistarecibos;
    private TextView   tvrecibopendienteverificar;
    private TextView   tvestadorecibos;

    private DateDisplayPicker ffecha;
    /**
     * Filled from resources in onCreateView; onCreateContextMenu indexes it with the c_opcion_
     * constants.
     */
    private String[]          menuItems; // Nombres Opciones de la Lista

    /**
     * When true, ejecutaComando sends the current user's id as idusuarios; when false it sends -1.
     */
    private Boolean fasignadosami = true;              // Muestra sólo los asignados a mi
    /**
     * Sent to the command as text under the "estados" parameter; the popup menu's state group
     * rewrites it.
     */
    private Integer festadosrecibos = 10;              // (1) emitidos (3) cobrados (4) devueltos (5) anulados (10) no cobrados (11) todos
    /**
     * Sent as the "fecha" parameter; it starts as the construction time and is replaced whenever
     * the date picker changes.
     */
    private Date    ffechaactual;

    private Boolean fcargando = true;  // si está cargando será TRUE y no ejecutara el comando
    /**
     * Created by configuraMenu and shown when the menu icon is tapped.
     */
    PopupMenu popupmenuficha;

    public frgRecibosTrabajos(){
        // evita que si queda pendiente el comando se ejecute en este momento, se debe ejecutar despues de crear los objetos de la vista
        ffechaactual = new Date();
        // The first load is then triggered later, for example by the date picker or the zone
        // combo, once the view exists.
        setEjecutarComandoInicioEnOnStart(false);
    }

    /**
     * Passing the list type through the arguments Bundle lets the framework restore it if the
     * fragment is recreated, which a constructor parameter would not allow.
     */
    public static frgRecibosTrabajos newInstance(int tipoconsultarecibos) {
        frgRecibosTrabajos frgfrecibos = new frgRecibosTrabajos();
        Bundle args = new Bundle();
        args.putInt(c_TIPO_LISTA_RECIBOS, tipoconsultarecibos);
        frgfrecibos.setArguments(args);
        return frgfrecibos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, ftipoconsulta keeps c_RECIBOS_APLICADORES.
        if (getArguments() != null) {
            ftipoconsulta = getArguments().getInt(c_TIPO_LISTA_RECIBOS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_frg_recibos, container, false);

        //guardamos el control ListView
        flistarecibos = (ListView) view.findViewById(R.id.lvrecibos);

        // Plain taps go to onItemClick; long presses raise the context menu registered below.
        flistarecibos.setOnItemClickListener(this);
        // Se adapta el setRegistros a la vista (tiene el ListView) del Fragment
        setRegistros(flistarecibos);

        //agregamos el menu contextual
        registerForContextMenu(getRegistros());
        // cargo las opciones del menu Contextual
        menuItems = getResources().getStringArray(R.array.listaopcionesmenurecibos);

        // controlamos el campo fecharecibos para cuando cambie sea ya actual
        ffecha=(DateDisplayPicker)view.findViewById(R.id.idfecha);
        // A new date is stored and a full reload with a progress dialog follows, so the list
        // always matches the picker.
        ffecha.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View vista,Date fecha, String stringfecha,int id_year, int id_month, int id_day) {
                ffechaactual = fecha;
                ejecutaComandoInicio(); //permite cargar asiganciones de otra fecha
            }
        });

        // The shared adapter is opened with this activity so the zone combo can read its list from
        // the same database.
        DBAdaptador dbAdaptador = DBAdaptador.getInstance();
        dbAdaptador.open(getActivity());

        fcomboboxzonas = (ComboBoxSelectListFromDB) view.findViewById(R.id.cbzonas);
        fcomboboxzonas.open(dbAdaptador.getDb());
        // Value 0 is set before the selection listener is attached below.
        fcomboboxzonas.setValue(0);
        fcomboboxzonas.setColorTexto(Color.WHITE);
        // Picking a zone reloads quietly, without the progress dialog.
        fcomboboxzonas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                ejecutaComando(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // The search icon opens BuscadorFromDB over the titulo column of the zonas table with
        // request code 1; onActivityResult puts the chosen id into the combo.
        final ImageView ivbuscar = (ImageView) view.findViewById(R.id.ivbuscar);
        ivbuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent buscador = new Intent(getActivity(), BuscadorFromDB.class);
                buscador.putExtra("tabla", "zonas");
                buscador.putExtra("columna", "titulo");
                buscador.putExtra("tituloventana", getResources().getString(R.string.zona));
                startActivityForResult(buscador, 1);
            }
        });
        ((iActividadCMD) getActivity()).setFiltro("");

        // al ser TRUE cuando activo el ComboBoxSelectListFromDB no se ejecuta el comando
        fcargando = false;

        // fiviconomenu must be found before configuraMenu runs, because the popup is anchored to
        // it.
        fiviconomenu = (ImageView) view.findViewById(R.id.iviconomenu);
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupmenuficha.show();
            }
        });
        // Building the popup last keeps its anchor valid; tapping the icon before this would find
        // popupmenuficha null.
        configuraMenu();

        return view;
    }

    /**
     * Inflates the state and assignment popup and reacts to clicks by menu group, so each group
     * has its own handling and any other group does nothing.
     */
    private void configuraMenu() {
        // Funcion que configura el PopupMenu
        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_estadosrecibosruta, popupmenuficha.getMenu());
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Dispatch is by group id; an item in an unlisted group falls through and returns
                // true without reloading.
                switch (item.getGroupId()) {
                    case R.id.idmenugrupoasignadosa: {
                        // Unchecking "assigned to me" is allowed only when
                        // contextoApp.getSololosmios() returns 0; otherwise the item stays checked
                        // and fasignadosami stays true. Checking it is always allowed.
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
                        // The reload runs for any item in this group, even when the toggle was
                        // refused and nothing changed.
                        ejecutaComando(true);
                    }
                    break;

                    case R.id.idmenugrupoestadosrecibos: {
                        // Android does not toggle a checkable menu item by itself, so the checked
                        // state is flipped here by hand.
                        if (item.isChecked()) item.setChecked(false);
                        else item.setChecked(true);

                        // Maps the chosen item to a state code; for example idreciboscobrados sets
                        // 3, which ejecutaComando sends as "estados" = "3". An unknown item keeps
                        // the previous code.
                        switch (item.getItemId()) {
                            case R.id.idrecibosemitidos: {
                                festadosrecibos = 1;
                            }
                            break;
                            case R.id.idreciboscobrados: {
                                festadosrecibos = 3;
                            }
                            break;
                            case R.id.idrecibosdevueltos: {
                                festadosrecibos = 4;
                            }
                            break;
                            case R.id.idrecibosanulados: {
                                festadosrecibos = 5;
                            }
                            break;
                            case R.id.idrecibostodos: {
                                festadosrecibos = 11;
                            }
                            break;
                            case R.id.idrecibosnocobrados: {
                                festadosrecibos = 10;
                            }
                            break;
                            default:
                                break;
                        }
                        ejecutaComando(true);
                    }
                    break;

                }
                return true;
            }
        });
    }

    /**
     * Request 1 is the zone search and request 7 is the receipt maintenance opened by onItemClick;
     * request 2, from the client and local options, gets no handling beyond super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A missing id extra yields -1, which is still passed to the combo.
            int backCode = data.getIntExtra("id", -1);
            // Keeps the start-up command disabled, so the explicit reload below is the only one
            // triggered by returning from the search.
            setEjecutarComandoInicioEnOnStart(false);
            fcomboboxzonas.setValue(backCode);

            ejecutaComando(false);
        }

        if(requestCode == 7 && resultCode == Activity.RESULT_OK ) {
            // The maintenance screen reports through "estadomto" whether it changed data; the list
            // reloads only then, and a missing extra counts as no change.
            Boolean datoscambiados = data.getBooleanExtra("estadomto",false);
            if (datoscambiados){
                ejecutaComando(true);
            }
        }
    }

    /**
     * Nothing is added here; the base class handles the command's result.
     */
    @Override
    public void resultadoComando(JSONObject resultado) {
        super.resultadoComando(resultado);
    }


    @Override
    public Boolean filtrable() {
        return true;
    }

    @Override
    public Boolean lupafiltrable() {
        return true;
    }

    /**
     * The list is read-only here; changes are made through the maintenance activity opened by
     * onItemClick.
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
     * The filter text passed in is not used directly; ejecutaComando reads the current filter back
     * from the activity with getFiltro.
     */
    @Override
    public void filtro(String filtro) {
        // solo si el comboboz esta cargado
        if (filtrable() && !fcargando) {
            ejecutaComando(true);
        }
    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer valor) {

    }

    //--------------------------------------------------------
    // Función    ejecutaComando
    //--------------------------------------------------------
    protected void ejecutaComandoInicio() {
        // The start-up path always shows the progress dialog.
        ejecutaComando(true);
    }

    /**
     * Order matters: prepararElComando comes first, then every parameter is added, and
     * ejecutaElComando is last with this fragment as target. progreso only decides whether a
     * progress dialog is shown.
     */
    protected void ejecutaComando(Boolean progreso) {
        String strquery = "310";

        ((iActividadCMD)getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).showProgressDialog(progreso);
        ((iActividadCMD)getActivity()).addElParametro("estados", festadosrecibos.toString());
        ((iActividadCMD)getActivity()).addElParametro("fecha", contextoApp.getFechaParaParametro(ffechaactual));
        ((iActividadCMD)getActivity()).addElParametro("filtro",((iActividadCMD)getActivity()).getFiltro());

        // For example, with fasignadosami true and a user id of 12, idusuarios is "12"; with it
        // false, idusuarios is "-1".
        if (fasignadosami){
            ((iActividadCMD)getActivity()).addElParametro("idusuarios",contextoApp.getIdusuarios().toString());
        }
        else ((iActividadCMD)getActivity()).addElParametro("idusuarios",String.valueOf(-1));

        // This reads the combo built in onCreateView, so this method must not run before the view
        // exists.
        String string = String.valueOf(fcomboboxzonas.getValueId());
        ((iActividadCMD)getActivity()).addElParametro("idzonas",string);

        ((iActividadCMD)getActivity()).ejecutaElComando(strquery, this);

    }

    /**
     * Gives the base class the table name "recibos".
     */
    @Override
    protected String getNombreTabla() {
        return "recibos";
    }

    //---------------------------------------------------------------------------
    // Menus Click
    //---------------------------------------------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the receipt list gets these options; the group id is set to the list's id so
        // onContextItemSelected can tell its items apart.
        if (v.getId() == R.id.lvrecibos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);

            // The client and local options depend on tieneAccesoA; their item ids stay fixed, so
            // leaving them out does not shift the other options.
            if (mainPlagiser.tieneAccesoA(6)) menu.add(R.id.lvrecibos, c_opcion_cliente, c_opcion_cliente, menuItems[c_opcion_cliente]);
            if (mainPlagiser.tieneAccesoA(7)) menu.add(R.id.lvrecibos, c_opcion_local, c_opcion_local, menuItems[c_opcion_local]);

            menu.add(R.id.lvrecibos, c_opcion_report_recibo, c_opcion_report_recibo, menuItems[c_opcion_report_recibo]);
            menu.add(R.id.lvrecibos, c_opcion_report_factura, c_opcion_report_factura, menuItems[c_opcion_report_factura]);
            menu.add(R.id.lvrecibos, c_opcion_notificacion, c_opcion_notificacion, menuItems[c_opcion_notificacion]);
            menu.add(R.id.lvrecibos, c_opcion_documentos, c_opcion_documentos, menuItems[c_opcion_documentos]);
            menu.add(R.id.lvrecibos, c_opcion_firmar_factura, c_opcion_firmar_factura, menuItems[c_opcion_firmar_factura]);

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from any other menu group are passed on to super.
        if (item.getGroupId() == R.id.lvrecibos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The row is taken from the adapter at the long-pressed position, so the options act
            // on that receipt's fields.
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            Integer nID;

            switch (item.getItemId()) {
                // Opens the maintenance activity with opcionmto 6 and the row's client id under
                // request code 2, which onActivityResult does not reload for.
                case c_opcion_cliente: {
                        nID = registro.getField("idclientes").asInteger();

                        Intent MtoItem = new Intent(getActivity(), actividadMto.class);
                        MtoItem.putExtra("opcionmto", 6);
                        MtoItem.putExtra("idobjeto", nID.intValue());

                        setEjecutarComandoInicioEnOnStart(false);
                        startActivityForResult(MtoItem, 2);
                }
                break;
                // Same as the client option, but with opcionmto 7 and the row's local id.
                case c_opcion_local: {
                        nID = registro.getField("idlocalescliente").asInteger();
                        Intent MtoItem = new Intent(getActivity(), actividadMto.class);
                        MtoItem.putExtra("opcionmto", 7);
                        MtoItem.putExtra("idobjeto", nID.intValue());

                        setEjecutarComandoInicioEnOnStart(false);
                        startActivityForResult(MtoItem, 2);
                }
                break;
                // The receipt report is keyed by IDRECIBOS and titled with the invoice label,
                // number and date; the client, intermediary and agent emails from the row are then
                // added as recipients before it is shown.
                case c_opcion_report_recibo: {
                        nID = registro.getField("idrecibos").asInteger();
                        String strparametros = cSeleccionInforme.setParametro("IDRECIBOS", nID.toString());
                        String numerofactura = registro.getField("numerofactura").toString();
                        cSeleccionInforme seleccionInforme =cSeleccionInforme.newInstance(getActivity(), 4,
                                12, strparametros, nID.toString(), getString(R.string.factura) + " " + numerofactura + " " + registro.getField("fechafactura").asDateString(getActivity()),
                                Integer.parseInt(constantes.c_ENTIDAD_RECIBOS), nID);

                        seleccionInforme.addDestinatario(registro.getField("emailclientes").toString(), registro.getField("nombreemailclientes").toString(), getString(R.string.cliente));
                        seleccionInforme.addDestinatario(registro.getField("emailintermediarios").toString(),
                                                        registro.getField("nombreemailintermediarios").toString(), getString(R.string.intermediario));
                        seleccionInforme.addDestinatario(registro.getField("emailagentes").toString(),
                                                        registro.getField("nombreemailagentes").toString(), getString(R.string.agente));
                        seleccionInforme.show();
                    }
                    break;
                // The invoice report is keyed by IDFACTCLIC instead, uses the invoice number as
                // its reference and the row's concepto in its title, and gets the same three
                // recipients.
                case c_opcion_report_factura: {
                    nID = registro.getField("idfactclic").asInteger();
                    Integer numerofac = registro.getField("numerofactura").asInteger();
                    String strparametros = cSeleccionInforme.setParametro("IDFACTCLIC", nID.toString());
                    cSeleccionInforme seleccionInforme =cSeleccionInforme.newInstance(getActivity(), 4,
                            7, strparametros, numerofac.toString(), getString(R.string.factura) + " " +  registro.getField("concepto").toString(),
                            Integer.parseInt(constantes.c_ENTIDAD_FACTCLI), nID);

                    seleccionInforme.addDestinatario(registro.getField("emailclientes").toString(), registro.getField("nombreemailclientes").toString(), getString(R.string.cliente));
                    seleccionInforme.addDestinatario(registro.getField("emailintermediarios").toString(),
                                                     registro.getField("nombreemailintermediarios").toString(), getString(R.string.intermediario));
                    seleccionInforme.addDestinatario(registro.getField("emailagentes").toString(),
                                                     registro.getField("nombreemailagentes").toString(), getString(R.string.agente));
                    seleccionInforme.show();
                }
                break;

                // Builds and shows the notice dialog from this row's fields.
                case c_opcion_notificacion:{ envia_aviso_a_verificadores(registro);
                }
                break;

                // Lists documents for the row's client, tied to its invoice, under the client
                // label.
                case c_opcion_documentos:
                    Utilidades.muestraListaDocumentos(this, Integer.parseInt(constantes.c_ENTIDAD_CLIENTES), registro.getField("idclientes").asInteger(),
                            Integer.parseInt(constantes.c_ENTIDAD_FACTCLI), registro.getField("idfactclic").asInteger(),
                            getString(R.string.cliente));

                    break;
                // Signing uses the invoice id, with the client name as the screen title.
                case c_opcion_firmar_factura:{
                        firmafactura(registro.getField("idfactclic").asInteger(), registro.getField("clientes").toString());

                    }

                 break;

                default:
                    break;
            }


            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Starts the signature activity with all extras as strings, idobjeto included; it is started
     * without a request code, so returning does not reload the list.
     */
    private void firmafactura(Integer idfactclic,String titulo) {
        Intent intent = new Intent(getActivity(), Firma.class);
        intent.putExtra("identidades","9");
        intent.putExtra("idobjeto", idfactclic.toString());
        intent.putExtra("titulo", titulo );
        startActivity(intent);
    }

    /**
     * Shows the notice dialog under a fixed tag; the back-stack entry lets Back undo the
     * transaction.
     */
    private void envia_aviso_a_verificadores(CTFieldList registro) {
        FragmentTransaction ffragmentTransaction;
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        ffragmentTransaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogenviaravisoaverificadores");
        if (prev != null) {
           ffragmentTransaction.remove(prev);
        }
        ffragmentTransaction.addToBackStack(null);
        // The message has three lines: invoice number and date, amount with a euro sign and state,
        // and due date, each label followed by ":" and the row value.
        cEnviaAvisoAVerificadores dialogFragment = cEnviaAvisoAVerificadores.newInstance(
                getString(R.string.enviarunaviso),
                getString(R.string.recibodelafactura) + ":" + registro.getField("numerofactura").asString() + " " +
                        getString(R.string.fecha) + ":" + registro.getField("fechafactura").asDateString(getActivity()) + "\n" +
                        getString(R.string.importe) + ":" + registro.getField("totaldocumento").asString() + " € " +
                        getString(R.string.estado) + ":" + registro.getField("estadorecibos").asString() + "\n" +
                        getString(R.string.fechadevencimiento) + ":" + registro.getField("fechavto").asDateString(getActivity()));

        dialogFragment.show(ffragmentTransaction, "dialogenviaravisoaverificadores");
    }

    //---------------------------------------------------------------------------
    // ITEM Click
    //---------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the maintenance activity with opcionmto 3 and the receipt id under request
            // code 7, so a return with estadomto true reloads the list.
            int nID;

            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(position);

            nID = registro.getField("idrecibos").asInteger();
            Intent MtoItem = new Intent(getActivity(), actividadMto.class);
            MtoItem.putExtra("opcionmto", 3);
            MtoItem.putExtra("idobjeto", nID);
            setEjecutarComandoInicioEnOnStart(false);

            startActivityForResult(MtoItem, 7);
    }



    /**
     * Binds the loaded records to the itemlistarecibos layout; setViewComponentes fills one row
     * from one record.
     */
    @Override
    protected BaseAdapter crearAdaptador() {

        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistarecibos) {

            @Override
            protected void setViewComponentes(final CTFieldList registro, View vista) {
                TextView tvCliente = (TextView) vista.findViewById(R.id.tvclientes);
                // Three lines: client id and name, local id and name, then zone.
                tvCliente.setText(registro.getField("idclientes").asString() + " - " + registro.getField("clientes").asString() + " \n" +
                        registro.getField("idlocalescliente").asString() + " - " + registro.getField("localescliente").asString() + " \n" +
                        registro.getField("zonas").asString());

                // tvrecibopendienteverificar and tvestadorecibos are fields reassigned for each
                // row, and getIcono colours tvestadorecibos, so it must be set before getIcono is
                // called at the end.
                tvrecibopendienteverificar = (TextView) vista.findViewById(R.id.tvrecibopendienteverificar);

                String usartabtem = registro.getField("usartablatemporal").asString();
                String pendienteverificar = registro.getField("pendienteverificar").asString();

                // The flag shows only when usartablatemporal is "1" and pendienteverificar parses
                // above 0; for example "1" and "2" shows it, while "0" and "2" hides it.
                // pendienteverificar is parsed only when the first test passes.
                if (usartabtem.equals("1") && Integer.parseInt(pendienteverificar)>0 ) {
                    tvrecibopendienteverificar.setVisibility(View.VISIBLE);
                }else {
                    tvrecibopendienteverificar.setVisibility(View.GONE);
                };

                tvestadorecibos = (TextView) vista.findViewById(R.id.tvestadorecibos);
                tvestadorecibos.setText(registro.getField("estadorecibos").asString());

                TextView tvnid = (TextView) vista.findViewById(R.id.tvidynumerorecibos);
                // For example, idrecibos 15, invoice 200, idfactclic 8 and orden 2 give "(15)
                // F-200/8-2".
                tvnid.setText("(" + registro.getField("idrecibos").asString() + ")" + " F-" + registro.getField("numerofactura").asString() + "/" +
                        registro.getField("idfactclic").asString() + "-" + registro.getField("orden").asString());

                TextView tvfechavto = (TextView) vista.findViewById(R.id.tvfechavto);
                tvfechavto.setText(registro.getField("fechavto").asDateString(getActivity()));

                // total importe
                TextView tvimporte = (TextView) vista.findViewById(R.id.tvimporte);
                // The amount is parsed from text and shown with grouping and two decimals; for
                // example, 1234.5 becomes "1,234.50 €" in a locale that groups with commas, since
                // the default locale sets the separators.
                Float flimporte = Float.valueOf(registro.getField("importe").asString());
                tvimporte.setText(String.format("%,.02f", flimporte) + " €");

                TextView tvnumerofactura = (TextView) vista.findViewById(R.id.tvnumerofactura);
                tvnumerofactura.setText(registro.getField("numerofactura").asString());

                TextView tvfechaenfactura = (TextView) vista.findViewById(R.id.tvfechafactura);
                tvfechaenfactura.setText(registro.getField("fechafactura").asDateString(getActivity()));

                TextView tvtotaldocumento = (TextView) vista.findViewById(R.id.tvtotaldocumento);
                // The document total is formatted the same way as the amount above.
                Float fltotaldocumento = Float.valueOf(registro.getField("totaldocumento").asString());
                tvtotaldocumento.setText(String.format("%,.02f", fltotaldocumento) + " €");

                TextView tvsubserie = (TextView) vista.findViewById(R.id.tvsubserie);
                tvsubserie.setText(registro.getField("subserie").asString());

                ImageView mImage = (ImageView) vista.findViewById(R.id.ivIconoRecibos);
                mImage.setImageResource(getIcono(registro.getField("idestadorecibos").asInteger()));
            }

            // Resets the state text to the fondoboton colour first, so a colour from an earlier
            // row does not carry over. States 2 and 3 get the collected icon in fondoactionbar
            // colour, 4 and 5 get the returned icon in red, and any other state gets the pending
            // icon.
            private int getIcono(Integer iditem) {
                int iconoretorno;
                tvestadorecibos.setTextColor(getResources().getColor(R.color.fondoboton));
                switch (iditem) {
                    case 2: case 3:iconoretorno = R.drawable.ic_reciboscobrados; tvestadorecibos.setTextColor(getResources().getColor(R.color.fondoactionbar)); break;
                    case 4: case 5:iconoretorno = R.drawable.ic_recibosdevueltos; tvestadorecibos.setTextColor(getResources().getColor(R.color.rojo)); break;
                    default: iconoretorno = R.drawable.ic_recibospendientes; break;
                }
                return iconoretorno;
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
