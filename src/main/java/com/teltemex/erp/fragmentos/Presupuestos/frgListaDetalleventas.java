/*
 * Shows the sales detail lines of the document held by the hosting actividadMto activity, with a
 * header, a list and a totals footer. onCreate reads the master document and client ids from the
 * activity's record, and fragment arguments override them when present. onCreateView wires the
 * list, the context menu and the new-line popup, and onStart refreshes the header text. Rows come
 * from the detail table already loaded in memory, which ejecutaComando hands to the base class as
 * if it were a command result. Adding or opening a line starts actividadMto with request code 25,
 * and the record itself travels through Comunicador rather than the intent.
 */
package com.teltemex.erp.fragmentos.Presupuestos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;

import org.json.JSONObject;

public class frgListaDetalleventas extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener
{
    private static final int c_opcion_llamar_movil = 0;
    private ListView flistadetalleventas;
    private String[] menuItems;

    TextView tvclientecabecera;
    private TextView tvtotal;
    private TextView tvlabelivaincluido;
    private TextView tvtotaldoc;
    private TextView tvlabelivaincluidototaldoc;
    private float ftotal;
    private float ftotalbase;
    private float ftotaliva;
    protected CDocumentoVentas fRegistroMto;
    TextView tvpresupuestocabecera;
    Button btnnuevoregistro;
    private PopupMenu popupmenuficha;
    /**
     * Master document id, sent as idobjeto when a new line is added; it starts at 0 until onCreate
     * reads the activity's record.
     */
    private int fiddocumentomaestro = 0;

    /**
     * Client id of the document; it stays -1 only until onCreate parses it from the record or
     * takes it from the arguments.
     */
    private int fidclientes = -1;

    private String ftitulodocumentomaestro = "";

    ViewGroup footer;
    private TextView tvtotallineas;

    /**
     * True when the activity's record is being inserted; it reads fRegistroMto, so assignRegistro
     * must already have run.
     */
    private boolean modo_insert()
    {
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
    }

    /**
     * Caches the activity's record in fRegistroMto; onCreate calls it before super.onCreate, so
     * the field is already set while the base class runs its own onCreate.
     */
    protected void assignRegistro()
    {
        fRegistroMto = getRegistroMto();
    }

    /**
     * Casts the host activity and its record on every call, so the fragment only works inside
     * actividadMto holding a CDocumentoVentas; any other host throws ClassCastException.
     */
    private CDocumentoVentas getRegistroMto()
    {
        return (CDocumentoVentas) ((actividadMto) getActivity()).getRegistroMto();
    }

    /**
     * Returns the document's detail lines, the in-memory table that feeds the list each time
     * ejecutaComando runs.
     */
    private CTTableFieldList getRegistroMto_Detalleventas()
    {
        return ((CDocumentoVentas) ((actividadMto) getActivity()).getRegistroMto()).getDetalleventas();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        assignRegistro();
        super.onCreate(savedInstanceState);
        this.fiddocumentomaestro = getRegistroMto().getIdRegistroMaestro();
        // Both values come from row 0 of the document; a non-numeric idclientes makes parseInt
        // throw NumberFormatException here.
        this.fidclientes = Integer.parseInt(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idclientes").asString());
        this.ftitulodocumentomaestro = getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "concepto").asString();

        // Arguments replace both ids; Bundle.getInt yields 0 for a missing key, so arguments
        // without "idclientes" set the client id to 0, not -1.
        if (getArguments() != null)
        {
            fiddocumentomaestro = getArguments().getInt("id");
            fidclientes = getArguments().getInt("idclientes");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_listapresuclicdetalleventas, container, false);
        tvpresupuestocabecera = (TextView) view.findViewById(R.id.tvpresupuestocabecera);
        tvclientecabecera = (TextView) view.findViewById(R.id.tvclientecabecera);

        flistadetalleventas = (ListView) view.findViewById(R.id.lvdetalleventas);
        flistadetalleventas.setOnItemClickListener(this);
        setRegistros(flistadetalleventas);
        // Registering the list lets a long press reach onCreateContextMenu below.
        registerForContextMenu(getRegistros());

        menuItems = getResources().getStringArray(R.array.listaopcionesmenupresupuestosdetalleventas);


        FrameLayout lynuevoregistro = (FrameLayout) view.findViewById(R.id.lynuevoregistro);
        btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);
        // The button only shows the popup; configuraMenu must run after btnnuevoregistro is
        // assigned, because the PopupMenu is anchored to it.
        btnnuevoregistro.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupmenuficha.show();
            }
        });
        configuraMenu();

        // When the activity is not editable, the whole new-line area is hidden, so no line can be
        // added from here.
        if (((actividadMto) getActivity()).editable() == false)
            lynuevoregistro.setVisibility(View.GONE);


        tvlabelivaincluido = (TextView) view.findViewById(R.id.tvlabelivaincluido);
        // Each label joins two string resources, giving a text of the form "<ivaincluido>.
        // <SUBTOTAL>:".
        tvlabelivaincluido.setText(getResources().getString(R.string.ivaincluido) + ".   " + getResources().getString(R.string.SUBTOTAL) + ":");
        tvtotal = (TextView) view.findViewById(R.id.tvtotal);
        tvlabelivaincluidototaldoc = (TextView) view.findViewById(R.id.tvlabelivaincluidototaldoc);
        tvlabelivaincluidototaldoc.setText(getResources().getString(R.string.ivaincluido) + ".   " + getResources().getString(R.string.TOTAL) + ":");
        tvtotaldoc = (TextView) view.findViewById(R.id.tvtotaldoc);


        return view;
    }


    /**
     * Opens actividadMto in insert mode with option 18 for a new line of the master document. The
     * search type is sent as its enum ordinal, so the receiver must read it back with the same
     * constant order. The record goes through Comunicador, and request code 25 is what
     * onActivityResult checks.
     */
    protected void addNuevoProducto(BuscadorFromWeb.eTipoBusquedaArticulos tipoBusqueda)
    {
        Intent intent;
        intent = new Intent(getActivity(), actividadMto.class);
        intent.putExtra("opcionmto", 18);
        intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
        intent.putExtra("idobjeto", fiddocumentomaestro);
        intent.putExtra("titulo", ftitulodocumentomaestro);
        intent.putExtra(BuscadorFromWeb.c_TIPOBUSQUEDA, tipoBusqueda.ordinal());
        setEjecutarComandoInicioEnOnStart(false);
        Comunicador.setObjeto(fRegistroMto);
        startActivityForResult(intent, 25);
    }

    protected void configuraMenu()
    {
        popupmenuficha = new PopupMenu(getActivity(), btnnuevoregistro);
        MenuInflater inflater = popupmenuficha.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_nuevoproducto_documentos, popupmenuficha.getMenu());

        // Each of the four menu entries maps to one search type for addNuevoProducto; unknown ids
        // do nothing, and the listener returns false for every item.
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.idnuevoproducto:
                        addNuevoProducto(BuscadorFromWeb.eTipoBusquedaArticulos.eARTICULOS);
                        break;

                    case R.id.idnuevocodigodebarras:
                        addNuevoProducto(BuscadorFromWeb.eTipoBusquedaArticulos.eCODIGOBARRAS);
                        break;

                    case R.id.idaddcondetalle:
                        addNuevoProducto(BuscadorFromWeb.eTipoBusquedaArticulos.eDETALLE);
                        break;

                    case R.id.idnuevofavorito:
                        addNuevoProducto(BuscadorFromWeb.eTipoBusquedaArticulos.eARTICULOSPREFERENTES);
                        break;
                    default:
                        break;
                }
                return false;
            }

        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The header is rebuilt on each start, so it reflects the record after returning from a
        // child activity.
        cargaRegistroMto();
    }


    public void cargaRegistroMto()
    {
        if (modo_insert())
        {
            tvpresupuestocabecera.setText(getResources().getString(R.string.nuevoarticulo));
        }
        else
        {
            if (((actividadMto) getActivity()).getRegistroMto() != null)
            {
                tvpresupuestocabecera.setText("Id:" + getRegistroMto().getIdRegistroMaestro().toString() + " - " +
                        getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "fecha").asDateString(getActivity()) +
                        " - " + getRegistroMto().getTextoParaTituloDocumento(getActivity()) + " " + getResources().getString(R.string.eneo) +
                        ": " + getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "numero").asString());
                tvclientecabecera.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "clientes").asString());
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the child started with request 25 returns RESULT_OK and its
        // "estadomto" extra is true; a missing extra counts as false.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 25))
        {
            Boolean recargarDatos = data.getBooleanExtra("estadomto", false);
            if (recargarDatos.booleanValue())
            {
                ((actividadMto) getActivity()).recargarDatos();
                ((actividadMto) getActivity()).setCambiosdetalles(true);
            }
        }
    }

    @Override
    public void resultadoComando(JSONObject objRespuesta)
    {
        super.resultadoComando(objRespuesta);
    }

    /**
     * The list can be filtered and shows a search button.
     */
    @Override
    public Boolean filtrable()
    {
        return true;
    }

    @Override
    public Boolean lupafiltrable() //tiene boton de lupa de Filtrado?
    {
        return true;
    }

    /**
     * Lines are neither edited nor deleted from the list itself; opening a line goes through
     * onItemClick.
     */
    @Override
    public Boolean editable()
    {
        return false;
    }

    @Override
    public Boolean borrable()
    {
        return false;
    }

    /**
     * Filtering rebuilds the list from the in-memory detail table with ejecutaComando(false),
     * without a server request.
     */
    @Override
    public void filtro(String filtro)
    {
        if (filtrable())
        {
            ejecutaComando(false);
        }
    }

    @Override
    public void procesoCancelado()
    {

    }

    public void saveData()
    {

    }

    /**
     * Public entry point for refreshing the list and footer from the current detail table.
     */
    public void actualizaListaDeProductosEnDetalle()
    {
        ejecutaComandoInicio();
    }

    @Override
    protected void ejecutaComandoInicio()
    {
        ejecutaComando(true);
    }

    /**
     * Passes the detail table to simularResultadoComando, which receives it as if a command had
     * answered, then refreshes the footer. Filter and refresh therefore both read whatever the
     * activity's record holds at that moment.
     */
    protected void ejecutaComando(Boolean mostrarProgreso)
    {
        super.simularResultadoComando(getRegistroMto_Detalleventas());
        mostrar_pie_presupuesto();
    }

    /**
     * The footer shows the document's stored "total" and "totaldocumento" fields, formatted by
     * Utilidades with a euro sign; it does not add up the lines.
     */
    private void mostrar_pie_presupuesto()
    {
        ftotal = 0;
        tvtotal.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "total").asString()) + " \u20ac");

        tvtotaldoc.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "totaldocumento").asString()) + " \u20ac");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.getId() == R.id.lvclienteslocales)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            for (int i = 0; i < menuItems.length; i++)
            {
            }
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Items from other groups go to the base class; items from the matching group are reported
        // as handled by returning true.
        if (item.getGroupId() == R.id.lvclienteslocales)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            int clickedPosition = item.getItemId();
        }
        else
        {
            return super.onContextItemSelected(item);
        }
        return true;
    }


    /**
     * Opens the tapped line in actividadMto with option 18, in view mode, or in lock mode when the
     * activity is not editable. It passes the line's iddetalleventas and the master table name,
     * and uses the same request code 25 so a saved change triggers the reload.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent;
        int accionmto;

        accionmto = constantes.c_ACCION_MTO_VIEW;
        if (((actividadMto) getActivity()).editable() == false)
        {
            accionmto = constantes.c_ACCION_MTO_LOCK;
        }

        CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(position);
        int id_detalleventas = registro.getField("iddetalleventas").asInteger();
        intent = new Intent(getActivity(), actividadMto.class);
        intent.putExtra("opcionmto", 18);
        intent.putExtra("accionmto", accionmto);
        intent.putExtra("idobjeto", id_detalleventas);
        intent.putExtra("tabla", getRegistroMto().getNombreTablaMaestra());
        setEjecutarComandoInicioEnOnStart(false);
        Comunicador.setObjeto(fRegistroMto);
        startActivityForResult(intent, 25);
    }

    /**
     * Table name reported to the base class for this list.
     */
    @Override
    protected String getNombreTabla()
    {
        return "detalleventas";
    }

    @Override
    protected BaseAdapter crearAdaptador()
    {
        // Builds each row from the base class's record list with the item layout, filling
        // description, quantities, amount and background.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistapresupuestosdetalleventas)
        {
            @Override
            protected void setViewComponentes(CTFieldList registro, View view)
            {
                final TextView tvdescripcion, tvundcaja, tvcantidad, tvoferta, tvimporte;
                LinearLayout llprincipal;

                ImageView imFavoritos = (ImageView) view.findViewById(R.id.ivIconoProducto);
                String pendienteverificar = registro.getField("pendienteverificar").asString();
                String lfusartablatemporal = registro.getField("usartablatemporal").asString();

                // Because of the short-circuit &&, pendienteverificar is parsed only when
                // usartablatemporal is "1"; a non-numeric value then throws NumberFormatException.
                if (lfusartablatemporal.equals("1") && Integer.parseInt(pendienteverificar) > 0)
                    imFavoritos.setImageResource(R.drawable.ic_producto);
                else
                    imFavoritos.setImageResource(R.drawable.ic_producto);

                tvdescripcion = (TextView) view.findViewById(R.id.tvdescripcion);
                tvdescripcion.setText(registro.getField("descripcion").asString());

                // Each quantity is parsed in its own try and defaults to 0. For example, unidades
                // "2.5" with an empty cajas shows 2.5 units and 0 boxes, and a bad field never
                // blocks the others.
                float cajas = 0;
                float unidades = 0;
                float regalo = 0;

                try
                {
                    unidades = (float) Float.parseFloat(registro.getField("unidades").asString());
                } catch (Exception e)
                {
                }
                try
                {
                    cajas = (float) Float.parseFloat(registro.getField("cajas").asString());
                } catch (Exception e)
                {
                }
                try
                {
                    regalo = (float) Float.parseFloat(registro.getField("regalo").asString());
                } catch (Exception e)
                {
                }

                tvundcaja = (TextView) view.findViewById(R.id.tvundcaja);
                tvundcaja.setText(Utilidades.mostrarDatoDecimalCantidades(Float.toString(unidades)));

                tvcantidad = (TextView) view.findViewById(R.id.tvcantidad);
                tvcantidad.setText(Utilidades.mostrarDatoDecimalCantidades(Float.toString(cajas)));

                tvoferta = (TextView) view.findViewById(R.id.tvoferta);
                tvoferta.setText(Utilidades.mostrarDatoDecimalCantidades(Float.toString(regalo)));

                tvimporte = (TextView) view.findViewById(R.id.tvimporte);
                // The amount text goes to mostrarDatoDecimal unchanged and gets a euro sign
                // appended.
                tvimporte.setText(Utilidades.mostrarDatoDecimal(registro.getField("importe").asString())+" \u20ac");

                // Las líneas traspasadas se muestran con fondo gris
                llprincipal = (LinearLayout) view.findViewById(R.id.lldetalleventa);
                // Both colours are set on every call, so the grey or white background always
                // matches the current row's record.
                if (esLineaTraspasada(registro))
                    llprincipal.setBackgroundColor(Color.LTGRAY);
                else
                    llprincipal.setBackgroundColor(Color.WHITE);

            } //setViewComponentes

            // Maps a status code to an icon: 4 or 5 give the returned icon, 2 or 3 give the
            // collected icon, and any other value gives the pending icon. Switching on an Integer
            // unboxes it, so null throws NullPointerException.
            private int getIcono(Integer estado)
            {
                int ret = R.drawable.ic_recibospendientes;
                switch (estado)
                {
                    case 4:  //devuelto
                    case 5: //abandonado
                        ret = R.drawable.ic_recibosdevueltos;
                        break;
                    case 2: //cobrado
                    case 3: //toleranciafecha
                        ret = R.drawable.ic_reciboscobrados;
                        break;

                }
                return ret;
            }

            @Override
            protected int getIdImageView()
            {
                return 0;
            }

            @Override
            protected int getIdIconToOK()
            {
                return 0;
            }
        };
    }

    /*
    Una línea se considera traspasada si figura en más de uno de los campos
    idpresuclic, idpedclic, idalbaclic e idfactclic.
     */
    public static boolean esLineaTraspasada(CTFieldList detalleventa)
    {
        // Counts the linked document ids that are above zero. A line with both idpresuclic and
        // idpedclic set counts 2 and is transferred; a line with only idpresuclic set, or with
        // none, counts at most 1 and is not.
        int cantidadLineasTraspasadas = 0;
        if (detalleventa.getField("idpresuclic").asInteger() > 0)
        {
            cantidadLineasTraspasadas += 1;
        }
        if (detalleventa.getField("idpedclic").asInteger() > 0)
        {
            cantidadLineasTraspasadas += 1;
        }
        if (detalleventa.getField("idalbaclic").asInteger() > 0)
        {
            cantidadLineasTraspasadas += 1;
        }
        if (detalleventa.getField("idfactclic").asInteger() > 0)
        {
            cantidadLineasTraspasadas += 1;
        }
        if (cantidadLineasTraspasadas > 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }


    /**
     * Progress updates are ignored here, since the list is built from in-memory data.
     */
    @Override
    public void actualizaProgreso(Integer porcentaje)
    {

    }


}
