/*
 * Shows an article's stock for each warehouse, with running totals. onCreate reads the article id
 * and title from the arguments, and onCreateView builds the list, its footer, the branch and
 * warehouse pickers and the total fields. ejecutaComando sends remote command "667" through the
 * hosting activity, which must implement iActividadCMD, with branch, warehouse, article and
 * row-limit parameters. resultadoComando receives the reply, reads the decimal setting and calls
 * mostrar_pie. mostrar_pie sums the row values that crearAdaptador's adapter has rendered and
 * writes them to the header and footer totals. Changing the warehouse reruns the query, except for
 * the first selection event, which the cargando flag absorbs.
 */
package com.teltemex.erp.fragmentos.Articulos;

import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

/**
 * The base class supplies the record list (getListaRegistros), the adapter hook (crearAdaptador)
 * and command plumbing, and this class also listens for row taps.
 */
public class frgListaArticulosAlma extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {

    private ListView flistaarticulos;
    PopupMenu popupmenuficha;
    /**
     * Both pickers feed their selected ids into the command parameters, and a warehouse id above 0
     * also hides the per-row warehouse column.
     */
    private ComboBoxSelectListFromDB fcomboboxsucursales, fcomboboxalmacenes;
    private ImageView fiviconomenu;
    private TextView tvtotalstocks, tvtotalstockpendiente,tvtotalstockpendienteservir, tvtotalstocksfooter, tvtotalstockpendientefooter, tvtotalstockpendienteservirfooter, tvtotalstockminimo, tvtotalstockmaximo, tvtotalstockminimofooter, tvtotalstockmaximofooter, tvobjetocabecera;
    private Preferencias fpreferencias;
    private String[] menuItems;
    /**
     * Decimal places used to format every stock value; they default to 2 until a result overrides
     * them.
     */
    int fdecimales_preciosparciales=2, fdecimales_preciosresultantes=2;
    /**
     * Totals rebuilt from zero on every call to mostrar_pie, so they only reflect the rows
     * currently listed.
     */
    private Double ftotalstocks=0.0,ftotalstockpendiente=0.0, ftotalstockmaximo=0.0, ftotalstockminimo=0.0, ftotalstockpendienteservir=0.0;
    /**
     * fidobjeto is the article sent as "idarticulos"; 0 means no article was passed and the
     * article header stays hidden.
     */
    private Integer fidobjeto=0, fetiqueta=0;
    private String ftituloobjeto="";
    /**
     * Stays true until the first warehouse selection event, so setting the initial value does not
     * trigger a second query beside the start-time one.
     */
    private boolean cargando=true;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; the
     * start-time command flag is enabled here so the list loads when the fragment starts.
     */
    public frgListaArticulosAlma() {
        // Required empty public constructor
        setEjecutarComandoInicioEnOnStart(true);
    }

    /**
     * Keeps the id and title in the arguments bundle rather than in fields, so they survive
     * recreation and are read back in onCreate.
     */
    public static frgListaArticulosAlma newInstance(int idobjeto, String titulo) {
        frgListaArticulosAlma fragment = new frgListaArticulosAlma();
        Bundle args = new Bundle();
        args.putInt("idobjeto", idobjeto);
        args.putString("titulo", titulo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the constructor is used directly, and then the fields keep 0 and
        // the empty title.
        if (getArguments() != null) {
            fidobjeto = getArguments().getInt("idobjeto");
            ftituloobjeto = getArguments().getString("titulo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v, footer;
        ((iActividadCMD) getActivity()).setFiltro("");
        v = inflater.inflate(R.layout.fragment_listaarticulosalma, container, false);

        flistaarticulos = (ListView) v.findViewById(R.id.lvarticulos);
        flistaarticulos.setOnItemClickListener(this);

        // The footer is added as not selectable and carries the second copy of the totals written
        // by mostrar_pie.
        footer = (ViewGroup) inflater.inflate(R.layout.itemlistaarticulosalma_footer, flistaarticulos, false);
        flistaarticulos.addFooterView(footer, null, false);

        final LinearLayout layoutdetallecabecerafooter = (LinearLayout) v.findViewById(R.id.layoutcabecerafooterdetalletotal);
        layoutdetallecabecerafooter.setVisibility(View.GONE);
        final LinearLayout layoutdetallecabecerapie = (LinearLayout) v.findViewById(R.id.layoutcabecerapiedetalletotal);
        final LinearLayout layoutdetallefooter = (LinearLayout) v.findViewById(R.id.layoutfooterdetalletotal);
        layoutdetallefooter.setVisibility(View.GONE);
        final LinearLayout layoutdetallepie = (LinearLayout) v.findViewById(R.id.layoutpiedetalletotal);

        // The list is handed to the base class before the context menu is registered, because
        // registerForContextMenu reads it back through getRegistros.
        setRegistros(flistaarticulos);

        registerForContextMenu(getRegistros());

        // Asocia el menu contextual con los items del menu principal
        menuItems = getResources().getStringArray(R.array.listaopcionesmenuarticulosalma);

        // The shared database must be open before the warehouse picker is opened on getDb below.
        DBAdaptador dbAdaptador = DBAdaptador.getInstance();
        dbAdaptador.open(getActivity());

        fcomboboxsucursales = (ComboBoxSelectListFromDB) v.findViewById(R.id.cbsucursales);

        final ImageView cbiconobuscarsucursal = (ImageView) v.findViewById(R.id.ivbuscarsucursales);
        cbiconobuscarsucursal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "sucursales");
                intent.putExtra("columna", "titulo");
                intent.putExtra("tituloventana", frgListaArticulosAlma.this.getResources().getString(R.string.sucursal));
                // Request code 26 is matched in onActivityResult to put the chosen branch into its
                // picker.
                startActivityForResult(intent, 26);
            }
        });

        fpreferencias = new Preferencias(AgoraERP.getAppContext(), false);
        String idempresa = fpreferencias.getIdEmpresa();


        fcomboboxalmacenes = (ComboBoxSelectListFromDB) v.findViewById(R.id.cbalmacenes);
        // Only warehouses of the current company, or those with company 0, are offered.
        fcomboboxalmacenes.setCondicion("idempresa="+idempresa+" or idempresa=0");
        fcomboboxalmacenes.open(dbAdaptador.getDb());
        // Starts on value 0, which crearAdaptador treats as all warehouses, so the warehouse
        // column is shown on each row.
        fcomboboxalmacenes.setValue(0);
        fcomboboxalmacenes.setColorTexto(Color.WHITE);
        fcomboboxalmacenes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utilidades.escondetecladofragment (view.getContext(), view);
                // The first event only clears cargando; each later user selection reruns the query
                // with navigation enabled.
                if(!cargando) {
                    ejecutaComando(true);
                } else cargando = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final ImageView cbiconobuscaralmacen = (ImageView) v.findViewById(R.id.ivbuscaralmacenes);
        cbiconobuscaralmacen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "almacenes");
                intent.putExtra("columna", "titulo");
                intent.putExtra("tituloventana", frgListaArticulosAlma.this.getResources().getString(R.string.almacen));
                // Request code 27 routes the search result to the warehouse picker.
                startActivityForResult(intent, 27);
            }
        });

        final FrameLayout layoutnuevoregistro = (FrameLayout) v.findViewById(R.id.lynuevoregistro);
        layoutnuevoregistro.setVisibility(View.GONE);

        final LinearLayout layoutobjeto = (LinearLayout) v.findViewById(R.id.layoutobjeto);
        tvobjetocabecera = (TextView) v.findViewById(R.id.tvobjetocabecera);
        // With an article, for example id 15 and title "Bolt", the header reads "15 - Bolt";
        // otherwise it stays hidden.
        if (fidobjeto > 0) {
            layoutobjeto.setVisibility(View.VISIBLE);
            tvobjetocabecera.setText(fidobjeto+" - "+ftituloobjeto);
        } else {
            layoutobjeto.setVisibility(View.GONE);
            layoutnuevoregistro.setVisibility(View.GONE);
        }


        fiviconomenu = (ImageView) v.findViewById(R.id.iviconomenu);
        fiviconomenu.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                popupmenuficha.show();

            }
        });

        // The menu icon and the branch row are hidden, so neither can be used from this screen.
        fiviconomenu.setVisibility(View.GONE);

        final LinearLayout layoutsucursal = (LinearLayout) v.findViewById(R.id.lysucursales);
        layoutsucursal.setVisibility(View.GONE);

        tvtotalstocks = (TextView) v.findViewById(R.id.tvtotalstocks);
        tvtotalstockpendiente = (TextView) v.findViewById(R.id.tvtotalstockpendiente);
        tvtotalstockpendienteservir = (TextView) v.findViewById(R.id.tvtotalstockpendienteservir);
        tvtotalstocksfooter = (TextView) v.findViewById(R.id.tvtotalstocksfooter);
        tvtotalstockpendientefooter = (TextView) v.findViewById(R.id.tvtotalstockpendientefooter);
        tvtotalstockpendienteservirfooter = (TextView) v.findViewById(R.id.tvtotalstockpendienteservirfooter);
        TextView tvstkmaxfooter = (TextView) v.findViewById(R.id.tvstockmaximofooter);
        TextView tvstkminfooter = (TextView) v.findViewById(R.id.tvstockminimofooter);
        TextView tvstkmax = (TextView) v.findViewById(R.id.tvstockmaximo);
        TextView tvstkmin = (TextView) v.findViewById(R.id.tvstockminimo);
        TextView tvstkmaxpie = (TextView) v.findViewById(R.id.tvstockmaximopie);
        TextView tvstkminpie = (TextView) v.findViewById(R.id.tvstockminimopie);

        // Maximum and minimum stock are hidden in the column headings, footer and totals, though
        // mostrar_pie still computes them.
        tvstkmax.setVisibility(View.GONE);
        tvstkmin.setVisibility(View.GONE);
        tvstkmaxpie.setVisibility(View.GONE);
        tvstkminpie.setVisibility(View.GONE);
        tvstkmaxfooter.setVisibility(View.GONE);
        tvstkminfooter.setVisibility(View.GONE);

        tvtotalstockmaximo = (TextView) v.findViewById(R.id.tvtotalstockmaximo);
        tvtotalstockminimo = (TextView) v.findViewById(R.id.tvtotalstockminimo);
        tvtotalstockmaximofooter = (TextView) v.findViewById(R.id.tvtotalstockmaximofooter);
        tvtotalstockminimofooter = (TextView) v.findViewById(R.id.tvtotalstockminimofooter);

        tvtotalstockmaximo.setVisibility(View.GONE);
        tvtotalstockminimo.setVisibility(View.GONE);
        tvtotalstockmaximofooter.setVisibility(View.GONE);
        tvtotalstockminimofooter.setVisibility(View.GONE);



        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing "id" extra yields -1, which is passed straight to the picker.
        if (requestCode == 26 && resultCode == Activity.RESULT_OK) {
            // Obtenemos los datos del itent
            int i = data.getIntExtra("id",-1);
            // Disabling the start-time command keeps the fragment from requerying when it restarts
            // after the search screen closes.
            setEjecutarComandoInicioEnOnStart(false);
            fcomboboxsucursales.setValue(i);
        }
        if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
            // Obtenemos los datos del itent
            int i = data.getIntExtra("id",-1);
            setEjecutarComandoInicioEnOnStart(false);
            fcomboboxalmacenes.setValue(i);
        }
        // Runs for every request code and result, so the keyboard is hidden even when the search
        // was cancelled.
        Utilidades.escondeteclado(getActivity());
    }

    @Override
    public void resultadoComando(JSONObject result) {
        super.resultadoComando(result);

        getActivity().setTitle(getResources().getString(R.string.title_activity_articulosalma));

        try {
            // Reads "pu_decimales" from the first record; an empty list, a missing field or a
            // non-numeric value all fall back to 2.
            fdecimales_preciosparciales = Integer.parseInt (getListaRegistros().getFieldByNameFromIndex(0, "pu_decimales").asString());
        } catch(Exception e) {
            fdecimales_preciosparciales=2;
        };

        try {
            fdecimales_preciosresultantes = Integer.parseInt (getListaRegistros().getFieldByNameFromIndex(0, "rs_decimales").asString());
            fdecimales_preciosresultantes=2;
        } catch(Exception e) {
            fdecimales_preciosresultantes=2;
        };

        // Runs after the decimals are set, so the totals use the same precision as the rows.
        mostrar_pie();

    }

    /**
     * Gets each row's view from the adapter and parses the text it shows, so the totals match what
     * the user sees, not the raw record values.
     */
    private void mostrar_pie() {
        // Calculamos totales

        ftotalstocks=0.0;
        ftotalstockpendiente=0.0;
        ftotalstockpendienteservir=0.0;
        ftotalstockmaximo=0.0;
        ftotalstockminimo=0.0;

        for (int i=0 ; i < flistaarticulos.getCount(); i++) {
            // Passing null for convertView and parent makes the adapter build a fresh view,
            // leaving the views on screen untouched.
            View v = flistaarticulos.getAdapter().getView(i, null, null);
            TextView tvtmp = (TextView) v.findViewById(R.id.tvstocks);
            // The null checks skip any position whose view lacks these ids, such as the footer
            // row, and a text that does not parse is ignored, so rows showing 3 and 4.5 total 7.5.
            if (tvtmp != null) {
                String st = Utilidades.guardarDatoDecimal(tvtmp.getText().toString());
                try {
                    ftotalstocks = ftotalstocks+Float.parseFloat(st);
                } catch (Exception e) {

                }
            }
            tvtmp = (TextView) v.findViewById(R.id.tvstockpendiente);
            if (tvtmp != null) {
                String st = Utilidades.guardarDatoDecimal(tvtmp.getText().toString());
                try {
                    ftotalstockpendiente = ftotalstockpendiente +Float.parseFloat(st);
                } catch (Exception e) {

                }
            }
            tvtmp = (TextView) v.findViewById(R.id.tvstockpendienteservir);
            if (tvtmp != null) {
                String st = Utilidades.guardarDatoDecimal(tvtmp.getText().toString());
                try {
                    ftotalstockpendienteservir = ftotalstockpendienteservir+Float.parseFloat(st);
                } catch (Exception e) {

                }
            }
            tvtmp = (TextView) v.findViewById(R.id.tvstockmaximo);
            if (tvtmp != null) {
                String st = Utilidades.guardarDatoDecimal(tvtmp.getText().toString());
                try {
                    ftotalstockmaximo = ftotalstockmaximo +Float.parseFloat(st);
                } catch (Exception e) {

                }
            }
            tvtmp = (TextView) v.findViewById(R.id.tvstockminimo);
            if (tvtmp != null) {
                String st = Utilidades.guardarDatoDecimal(tvtmp.getText().toString());
                try {
                    ftotalstockminimo = ftotalstockminimo+Float.parseFloat(st);
                } catch (Exception e) {

                }
            }

        }
        // The same five totals go to both the header and the footer copies, formatted with
        // fdecimales_preciosparciales.
        tvtotalstocks.setText(Utilidades.mostrarDatoDecimal(ftotalstocks.toString(), fdecimales_preciosparciales));
        tvtotalstockpendiente.setText(Utilidades.mostrarDatoDecimal(ftotalstockpendiente.toString(),fdecimales_preciosparciales));
        tvtotalstockpendienteservir.setText(Utilidades.mostrarDatoDecimal(ftotalstockpendienteservir.toString(),fdecimales_preciosparciales));
        tvtotalstockmaximo.setText(Utilidades.mostrarDatoDecimal(ftotalstockmaximo.toString(),fdecimales_preciosparciales));
        tvtotalstockminimo.setText(Utilidades.mostrarDatoDecimal(ftotalstockminimo.toString(),fdecimales_preciosparciales));
        tvtotalstocksfooter.setText(Utilidades.mostrarDatoDecimal(ftotalstocks.toString(), fdecimales_preciosparciales));
        tvtotalstockpendientefooter.setText(Utilidades.mostrarDatoDecimal(ftotalstockpendiente.toString(),fdecimales_preciosparciales));
        tvtotalstockpendienteservirfooter.setText(Utilidades.mostrarDatoDecimal(ftotalstockpendienteservir.toString(),fdecimales_preciosparciales));
        tvtotalstockmaximofooter.setText(Utilidades.mostrarDatoDecimal(ftotalstockmaximo.toString(),fdecimales_preciosparciales));
        tvtotalstockminimofooter.setText(Utilidades.mostrarDatoDecimal(ftotalstockminimo.toString(),fdecimales_preciosparciales));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long _id) {

    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * Returning false means filtro never reruns the query, while lupafiltrable returning true
     * tells the base class the search icon is still offered.
     */
    @Override
    public Boolean filtrable() {
        return false;
    }

    @Override
    public Boolean lupafiltrable() {
        return true;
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
    public void filtro(String s) {
        if (filtrable()) ejecutaComando(true);
    }


    /**
     * The start-time load uses the same path as a warehouse change, with navigation enabled.
     */
    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando(true);
    }


    /**
     * prepararElComando is called before any addElParametro, and ejecutaElComando comes last with
     * this fragment as the receiver, whose reply arrives in resultadoComando.
     */
    protected void ejecutaComando(Boolean comandonavegar) {

        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(comandonavegar);
        // The branch picker is hidden, so its current id is sent unchanged; idarticulos is 0 when
        // no article was given.
        int sucursal = fcomboboxsucursales.getValueId();
        ((iActividadCMD) getActivity()).addElParametro("idsucursales", String.valueOf(sucursal));

        int idalmacenes = fcomboboxalmacenes.getValueId();
        ((iActividadCMD) getActivity()).addElParametro("idalmacenes", String.valueOf(idalmacenes));
        ((iActividadCMD) getActivity()).addElParametro("idarticulos", fidobjeto.toString());

        // Preferences are reread on each call, so a changed row limit takes effect on the next
        // query.
        Preferencias lapreferencia = new Preferencias(this.getActivity(), false);
        ((iActividadCMD) getActivity()).addElParametro("topregistros", lapreferencia.getTopregistros());

        ((iActividadCMD) getActivity()).ejecutaElComando("667", this);

    }

    @Override
    public void actualizaProgreso(Integer porcentaje_progreso) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (v.getId() == R.id.lvclientes) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            //Obtenemos el registro, pulgado  en la lista.
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

            // Preparamos el menu contextual con los datos del registro
            menu.setHeaderTitle(R.string.opciones);

            for (int i = 0; i < menuItems.length; i++) {

            }

        }
    }

    /**
     * Items in the lvarticulos group are consumed by returning true, and all other items fall
     * through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Obtenemos la opción pulsada
        if (item.getGroupId() == R.id.lvarticulos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            int itemMenuIndex = item.getItemId();
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Binds each CTFieldList record to an itemlistaarticulosalma row, and the formatted texts set
     * here are what mostrar_pie later parses back.
     */
    @Override
    protected BaseAdapter crearAdaptador() {

        AdaptadorTableFieldList miAdaptador = new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaarticulosalma) {


            @Override
            protected void setViewComponentes(CTFieldList registro, View vista) {

                TextView tvalmacen = (TextView) vista.findViewById(R.id.tvalmacenes);
                // With a specific warehouse (id above 0) every row belongs to it, so the column is
                // hidden; with 0 each row shows its warehouse name.
                if (fcomboboxalmacenes.getValueId() > 0) {
                    tvalmacen.setVisibility(View.GONE);
                } else {
                    tvalmacen.setVisibility(View.VISIBLE);
                    tvalmacen.setText(registro.getField("almacenes").asString());
                }

                TextView tvpropiedades = (TextView) vista.findViewById(R.id.tvpropiedades);
                String propiedad1 = registro.getField("iddetpropiedadart1").asString();
                String propiedad2 = registro.getField("iddetpropiedadart2").asString();
                String ppiedad1desc = registro.getField("detpropiedadart1").asString();
                String ppiedad2desc = registro.getField("detpropiedadart2").asString();

                // The property line is hidden only when both property ids are "0" or empty;
                // otherwise it shows both descriptions, for example "Red - XL".
                if ((propiedad1.equals("0")||propiedad1.equals(""))&&(propiedad2.equals("0")||propiedad2.equals(""))) {
                    tvpropiedades.setVisibility(View.GONE);
                } else {
                    tvpropiedades.setText(ppiedad1desc+" - "+ ppiedad2desc);
                }
                TextView tvtmp = (TextView) vista.findViewById(R.id.tvstocks);
                tvtmp.setText(Utilidades.mostrarDatoDecimal(registro.getField("stocks").asString(), fdecimales_preciosparciales));
                tvtmp = (TextView) vista.findViewById(R.id.tvstockpendiente);
                tvtmp.setText(Utilidades.mostrarDatoDecimal(registro.getField("stockpendiente").asString(),fdecimales_preciosparciales));
                tvtmp = (TextView) vista.findViewById(R.id.tvstockpendienteservir);
                tvtmp.setText(Utilidades.mostrarDatoDecimal(registro.getField("stockpendienteservir").asString(),fdecimales_preciosparciales));
                tvtmp = (TextView) vista.findViewById(R.id.tvstockmaximo);
                tvtmp.setText(Utilidades.mostrarDatoDecimal(registro.getField("stockmaximo").asString(),fdecimales_preciosparciales));
                // Maximum and minimum are still filled in before being hidden, because mostrar_pie
                // reads their text for the hidden totals.
                tvtmp.setVisibility(View.GONE);
                tvtmp = (TextView) vista.findViewById(R.id.tvstockminimo);
                tvtmp.setText(Utilidades.mostrarDatoDecimal(registro.getField("stockminimo").asString(),fdecimales_preciosparciales));
                tvtmp.setVisibility(View.GONE);
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

            // Maps states 2 and 3 to the collected icon, 4 and 5 to the returned icon, and any
            // other value, such as 1, to the pending icon.
            private int getIcono(Integer estado) {
                int identificacion;

                switch (estado) {
                    case 2:
                    case 3:
                        identificacion = R.drawable.ic_reciboscobrados;
                        break;
                    case 4:
                    case 5:
                        identificacion = R.drawable.ic_recibosdevueltos;
                        break;
                    default:
                        identificacion = R.drawable.ic_recibospendientes;
                        break;
                }
                return identificacion;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }
        };


        return miAdaptador;
    }

    /**
     * The table name the base class uses for this list.
     */
    @Override
    protected String getNombreTabla() {
        return "articulosalma";
    }
}
