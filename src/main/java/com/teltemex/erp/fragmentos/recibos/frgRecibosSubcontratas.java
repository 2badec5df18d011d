/*
 * Lists subcontractor receipts fetched through the host activity's command interface and offers
 * per-row reports, notifications and document management. Filter state lives in fields: the status
 * code and the due-date range. ejecutaComando sends them as parameters whenever a date picker, the
 * status popup menu or a returning child activity changes them. The base class hands the result to
 * resultadoComando and builds the list through crearAdaptador, whose anonymous adapter fills each
 * row's views. The host activity must implement iActividadCMD, since every command step casts to
 * it.
 */
package com.teltemex.erp.fragmentos.recibos;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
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

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Erp.cEnviaAvisoAVerificadores;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

public class frgRecibosSubcontratas extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {
    /**
     * Both flags are false here, so the base class is told the list is not text-filterable and
     * filtro does not reload it; flupafiltrable copies ffiltrable's value once, at construction.
     */
    private Boolean ffiltrable = false;
    private Boolean flupafiltrable = ffiltrable;
    public static frgRecibosSubcontratas newInstance() {
        return new frgRecibosSubcontratas();
    }
    /**
     * These values must equal the positions of the entries in the string array
     * listaopcionesmenurecibossubcontrata, because onCreateContextMenu uses each array index as
     * the item id; reordering the array alone would run the wrong action.
     */
    private static final int c_opcion_report_factura            = 0;
    private static final int c_opcion_report_recibo             = 1;
    private static final int c_opcion_enviar_aviso              = 2;
    private static final int c_opcion_gestion_documental_factura_compra              = 3;

    private ListView flistarecibos;
    private ImageView fiviconomenu;
    private String[] menuItems;
    private TextView tvintermediariocabecera;
    private TextView tvclientecabecera;
    private TextView tvlocalcabecera;
    private TextView tvrecibopendienteverificar;
    private TextView tvestadorecibos;
    private TextView tvidynumerorecibos;
    /**
     * Sent as the estados parameter; 10 matches the no-cobrados choice in the popup menu, so the
     * list starts with unpaid receipts.
     */
    private Integer festadosrecibos = 10;  // por defecto (se va cambiando según el filtro elegido)
    /**
     * Both dates start at the moment of construction and are shifted in onCreateView, desde back
     * one year and hasta forward one month.
     */
    private Date ffechavtodesde = new Date();
    private Date ffechavtohasta = new Date();
    private Integer fsubserie = 0;

    PopupMenu popupmenuficha;


    private DateDisplayPicker ddpfechavtodesde;
    private DateDisplayPicker ddpfechavtohasta;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((iActividadCMD)getActivity()).setFiltro("");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_frg_recibos_clientes, container, false);

        ((LinearLayout) view.findViewById(R.id.layoutintermediario)).setVisibility(LinearLayout.GONE);
        ((LinearLayout) view.findViewById(R.id.layoutcliente)).setVisibility(LinearLayout.GONE);
        ((LinearLayout) view.findViewById(R.id.layoutlocal)).setVisibility(LinearLayout.GONE);

        // The list is handed to the base class through setRegistros and then registered for
        // context menus, so a long press opens the options built in onCreateContextMenu.
        flistarecibos = (ListView) view.findViewById(R.id.lvrecibos);
        flistarecibos.setOnItemClickListener(this);
        setRegistros(flistarecibos);
        registerForContextMenu(getRegistros());
        menuItems = getResources().getStringArray(R.array.listaopcionesmenurecibossubcontrata);

        fiviconomenu = (ImageView)view.findViewById(R.id.iviconomenu);
        // The popup itself is created by configuraMenu right after this listener is set, so it
        // exists before any click can reach show().
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupmenuficha.show();
            }
        });
        configuraMenu();

        // Por defecto: -1 año a partir del día de hoy
        ffechavtodesde = Utilidades.sumarRestarAnyosFecha(ffechavtodesde,-1);
        ddpfechavtodesde = (DateDisplayPicker)view.findViewById(R.id.idfechavtodesde);
        // Each date choice stores the new bound and reloads the list at once with the progress
        // dialog.
        ddpfechavtodesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View v, Date fecha, String fechaAsString, int year, int month, int day) {
                ffechavtodesde = fecha;
                ejecutaComando(true);
            }
        });
        ddpfechavtodesde.setDate(ffechavtodesde);


        ddpfechavtohasta = (DateDisplayPicker)view.findViewById(R.id.idfechavtohasta);

        // With desde moved back a year above, the default window runs from one year before to one
        // month after the fragment's creation.
        ffechavtohasta = Utilidades.sumarRestarMesesFecha(ffechavtohasta,1);
        ddpfechavtohasta.setDate(ffechavtohasta);

        ddpfechavtohasta.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View v, Date fecha, String fechaAsString, int year, int month, int day) {
                ffechavtohasta = fecha;
                ejecutaComando(true);
            }
        });

        return view;
    }


    protected void configuraMenu() {
        // The popup is anchored to the menu icon; only items in group idmenugrupoestadosrecibos
        // change the filter, and any other item just returns true.
        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_estadosrecibossubcontrata, popupmenuficha.getMenu());

        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getGroupId() == R.id.idmenugrupoestadosrecibos) {
                    // The check mark is flipped here because a click alone does not change it.
                    if (item.isChecked())
                        item.setChecked(false);
                    else
                        item.setChecked(true);
                    // An item id without a case leaves festadosrecibos unchanged, yet the command
                    // below still reloads with the previous status.
                    switch (item.getItemId()) {

                        case R.id.idrecibostodos :
                            festadosrecibos = 12;       // recibos de todos los estados
                            break;
                        case R.id.idrecibosemitidos :
                            festadosrecibos = 1;        // recibos emitidos
                            break;
                        case R.id.idreciboscobrados :
                            festadosrecibos = 2;        // recibos cobrados
                            break;
                        case R.id.idrecibosnocobrados :
                            festadosrecibos = 10;       // recibos no cobrados
                            break;
                        case R.id.idrecibosdevueltos :
                            festadosrecibos = 4;       // recibos devueltos
                            break;
                        case R.id.idrecibosanulados :
                            festadosrecibos = 5;       // recibos anulados
                            break;
                    }
                    ejecutaComando(true);
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 7 with RESULT_OK is considered, and the list reloads only
        // when the estadomto extra is true, which defaults to false when the extra is absent.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean regmodificado = Boolean.valueOf(data.getBooleanExtra ("estadomto", false));
                if (regmodificado)
                    ejecutaComando(true);
            }
        }
    }

    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando(true);
    }

    /**
     * The order matters: prepararElComando comes first, the parameters are added next, and
     * ejecutaElComando runs command 315 last, with this fragment as the receiver of
     * resultadoComando.
     */
    protected void ejecutaComando(Boolean mostrarprogreso) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(mostrarprogreso);
        ((iActividadCMD) getActivity()).addElParametro("estados",festadosrecibos.toString());
        ((iActividadCMD) getActivity()).addElParametro("fechainicio",contextoApp.getFechaParaParametro(ffechavtodesde));
        ((iActividadCMD) getActivity()).addElParametro("fechafinal",contextoApp.getFechaParaParametro(ffechavtohasta));

        // Preferences are read on every call, so a changed topregistros limit applies at the next
        // reload.
        Preferencias preferencias  = new Preferencias(getActivity(), false);
        ((iActividadCMD)getActivity()).addElParametro("topregistros", preferencias.getTopregistros());
        ((iActividadCMD) getActivity()).ejecutaElComando("315", this);
    }


    @Override
    public void resultadoComando(JSONObject resultado) {
        // Recuperamos la lista de registros devuelta
        super.resultadoComando(resultado);
        // The title is set only after the base class has processed the returned records.
        getActivity().setTitle(getResources().getString(R.string.title_activity_recibos_subcontrata));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int posicion, long idinterno) {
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
    public Boolean borrable() {
        return false;
    }

    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    protected String getNombreTabla() {
        return "recibos";
    }

    @Override
    public void filtro(String filtro) {
        // Because filtrable() returns ffiltrable, which is false here, a text filter coming from
        // the activity does not reload the list.
        if (filtrable())
            ejecutaComando(true);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId()==R.id.lvrecibos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);
            // Item ids run from 0 to length minus 1. They share group R.id.lvrecibos, which
            // onContextItemSelected uses to tell these items from other context items.
            for (int i = 0; i<menuItems.length; i++)
                menu.add(R.id.lvrecibos, i, i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from any other group go to the base class, so other context menus keep working.
        if (item.getGroupId() == R.id.lvrecibos) {
            AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            AdaptadorTableFieldList adaptadorvistacab = (AdaptadorTableFieldList) getRegistros().getAdapter();
            // The row is taken from the adapter at the long-pressed position; its CTFieldList
            // feeds every option below.
            CTFieldList registroelegido = (CTFieldList) adaptadorvistacab.getItem(info.position);

            switch (item.getItemId()) {
                // The report selector gets IDFACTPROC as its report parameter, the invoice id
                // again as the entity key, the supplier entity code, and a title made of the
                // invoice number and date.
                case c_opcion_report_factura:
                    // visualizamos la factura
                    Integer idfactproc = registroelegido.getField("idfactproc").asInteger();

                    // mostramos el selector de informes con el parametro IDFACTPROC de la factura elegida
                    cSeleccionInforme.newInstance(getActivity(), 4, 3, cSeleccionInforme.setParametro("IDFACTPROC", idfactproc.toString()),
                            idfactproc.toString(), getString(R.string.factura) + " " + registroelegido.getField("numerofactura").toString() + " " + registroelegido.getField("fechafactura").asDateString(getActivity()),
                            Integer.parseInt(constantes.c_ENTIDAD_PROVEEDORES), idfactproc
                    ).show();
                    break;
                // Same selector keyed on idrecibos with the receipt entity code, while the title
                // still shows the invoice number and date.
                case c_opcion_report_recibo:
                    // visualizamos solo el recibo de la factura en el vencimiento
                    Integer idrecibo = registroelegido.getField("idrecibos").asInteger();

                    // mostramos el selector de informes con el parametro IDRECIBOS del recibo elegido
                    cSeleccionInforme.newInstance(getActivity(), 4, 12, cSeleccionInforme.setParametro("IDRECIBOS", idrecibo.toString()),
                            idrecibo.toString(), getString(R.string.factura) + " " + registroelegido.getField("numerofactura").toString() + " " + registroelegido.getField("fechafactura").asDateString(getActivity()),
                            Integer.parseInt(constantes.c_ENTIDAD_RECIBOS), idrecibo
                    ).show();
                    break;
                case c_opcion_enviar_aviso:
                    envia_aviso_a_verificadores(registroelegido);
                    break;
                // The document list is opened for the row's supplier and its purchase invoice,
                // pairing each entity code with the matching id from the row.
                case  c_opcion_gestion_documental_factura_compra:
                    //inicializamos la gestion documental para la factura de compra seleccionada
                    Utilidades.muestraListaDocumentos(this, Integer.parseInt(constantes.c_ENTIDAD_PROVEEDORES),registroelegido.getField("idproveedores").asInteger(), Integer.parseInt(constantes.c_ENTIDAD_FACTPRO),registroelegido.getField("idfactproc").asInteger(),getString(R.string.subcontrataproveedor));
                    break;
            }
            return true;
        }
        else
            return super.onContextItemSelected(item);
    }

    private void envia_aviso_a_verificadores(CTFieldList recibo) {
        // An earlier dialog with the same tag is removed in this same transaction, so only one
        // instance is shown, and addToBackStack lets Back reverse the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogenviaravisoaverificadores");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.

        cEnviaAvisoAVerificadores dialogo = cEnviaAvisoAVerificadores.newInstance(
                getString(R.string.enviarunaviso),
                getString(R.string.recibodelafactura)+":" + recibo.getField("numerofactura").asString() + " "+getString(R.string.fecha)+":" + recibo.getField("fechafactura").asDateString(getActivity()) + "\n" +
                        getString(R.string.importe)+":" + recibo.getField("totaldocumento").asString() + " €" + getString(R.string.estado)+":" + recibo.getField("estadorecibos").asString() + "\n" +
                        getString(R.string.fechadevencimiento)+":" + recibo.getField("fechavto").asDateString(getActivity()));

        // show with a transaction commits it, so the removal, back-stack entry and new dialog take
        // effect together.
        dialogo.show(ft, "dialogenviaravisoaverificadores");
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Each row is inflated from itemlistarecibos; the supplier id and name go into the
        // tvclientes slot, and the pending-verification label is always hidden.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistarecibos) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View vista) {
                TextView tvdatos = (TextView) vista.findViewById(R.id.tvclientes);
                tvdatos.setVisibility(View.VISIBLE);
                tvdatos.setText(registro.getField("idproveedores").asString() + " - " + registro.getField("proveedores").asString());
                tvrecibopendienteverificar = (TextView) vista.findViewById(R.id.tvrecibopendienteverificar);
                tvrecibopendienteverificar.setVisibility(View.GONE);
                tvdatos = (TextView) vista.findViewById(R.id.tvfechavto);
                tvdatos.setText(registro.getField("fechavto").asDateString(getActivity()));
                tvdatos = (TextView) vista.findViewById(R.id.tvimporte);
                tvdatos.setText(Utilidades.mostrarDatoDecimal(registro.getField("importe").asString()) + " €");
                // tvestadorecibos must be assigned before getIcono runs below, because getIcono
                // colors this field; it points at the view of the row currently being bound.
                tvestadorecibos = (TextView) vista.findViewById(R.id.tvestadorecibos);
                tvestadorecibos.setText(registro.getField("estadorecibos").asString());
                tvidynumerorecibos = (TextView) vista.findViewById(R.id.tvidynumerorecibos);
                // For example, idrecibos 55, numerofactura 120, idfactproc 9 and orden 2 produce
                // (55) F-120/9-2.
                tvidynumerorecibos.setText("("+registro.getField("idrecibos").asString()+") "+"F-" + registro.getField("numerofactura").asString()
                        +"/"+registro.getField("idfactproc").asString()+"-"+registro.getField("orden").asString());
                tvdatos = (TextView) vista.findViewById(R.id.tvnumerofactura);
                tvdatos.setText(registro.getField("numerofactura").asString());
                tvdatos = (TextView) vista.findViewById(R.id.tvfechafactura);
                tvdatos.setText(registro.getField("fechafactura").asDateString(getActivity()));
                tvdatos = (TextView) vista.findViewById(R.id.tvtotaldocumento);
                tvdatos.setText(Utilidades.mostrarDatoDecimal(registro.getField("totaldocumento").asString()) + " €");
                tvdatos = (TextView) vista.findViewById(R.id.tvsubserie);
                tvdatos.setText(registro.getField("subserie").asString());

                ImageView imagen = (ImageView) vista.findViewById(R.id.ivIconoRecibos);
                imagen.setImageResource(getIcono(registro.getField("idestadorecibos").asInteger()));
            }

            private int getIcono(Integer estadorecibo) {
                // The pending icon and fondoboton color are set first, so codes 1, 6, 10, 12 and
                // any code without a case keep them. A view that showed another state earlier
                // loses its old color. Codes 2 and 3 switch to the paid icon in fondoactionbar,
                // and 4 and 5 to the returned icon in red.
                int icono = R.drawable.ic_recibospendientes;
                tvestadorecibos.setTextColor(getResources().getColor(R.color.fondoboton));

                switch (estadorecibo) {
                    case 1:
                    case 6:
                        icono = R.drawable.ic_recibospendientes;
                        break;
                    case 2:
                    case 3:
                        icono = R.drawable.ic_reciboscobrados;
                        tvestadorecibos.setTextColor(getResources().getColor(R.color.fondoactionbar));
                        break;
                    case 10:
                    case 12:
                        icono = R.drawable.ic_recibospendientes;
                        break;
                    case 4:
                    case 5:
                        icono = R.drawable.ic_recibosdevueltos;
                        tvestadorecibos.setTextColor(getResources().getColor(R.color.rojo));
                        break;
                }

                return icono;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }
        };
    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer reg_actual) {

    }
}
