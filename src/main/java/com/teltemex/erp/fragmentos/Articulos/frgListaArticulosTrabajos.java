/*
 * Shows a read-only list of the articles used in jobs for one client and client location, within a
 * date range, fetched remotely through the hosting activity. newInstance stores the client id,
 * location id and title in the arguments, and onCreate reads them back. onCreateView builds the
 * list and two date pickers, then loads the first page. ejecutaComando asks the activity, which
 * must implement iActividadCMD, to prepare command "307", add the dates, the filter, the row limit
 * and both ids, and run it. Rows come back through the base class. Tapping a row opens its job,
 * and a long press offers a report or the article's documents.
 */
package com.teltemex.erp.fragmentos.Articulos;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

public class frgListaArticulosTrabajos extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {
    // el idx de la opccion que va a lanzar la impresion del menu
    private static final int c_opcion_informe_report = 0;
    /**
     * These indices must match the item ids given in onCreateContextMenu, which are positions in
     * R.array.listaopcionesmenuarticulos, so the report entry must be first and the documents
     * entry second in that array.
     */
    private static final int c_opcion_gestion_documental = 1;


    private ListView flistaarticulos;
    private TextView tvobjetocabecera;

    /**
     * Both ids stay 0 when the fragment has no arguments, and are then sent as "0".
     */
    private Integer fidclientes=0;
    private Integer fidlocalescliente=0;


    private String ftitulo="";
    private String[] menuItems;

    /**
     * Start and end of the date range; ejecutaComando reads both, so they must be set before the
     * first query.
     */
    private DateDisplayPicker ffecha;
    private DateDisplayPicker ffechafinal;



    /**
     * The values go into the arguments bundle, so they survive recreation; onCreate reads the same
     * three keys.
     */
    public static frgListaArticulosTrabajos newInstance(int pidclientes, int pidlocalescliente, String ptitulo) {
        frgListaArticulosTrabajos fragment = new frgListaArticulosTrabajos();
        Bundle args = new Bundle();
        args.putInt("idclientes", pidclientes);
        args.putInt("idlocalescliente", pidlocalescliente);
        args.putString("titulo", ptitulo);
        fragment.setArguments(args);
        return fragment;
    }

    public frgListaArticulosTrabajos() {
        super();
        // Passing false leaves the first load to the explicit ejecutaComando call at the end of
        // onCreateView.
        setEjecutarComandoInicioEnOnStart(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep 0, 0 and the empty title.
        if (getArguments() != null) {
            fidclientes = getArguments().getInt("idclientes");
            fidlocalescliente =getArguments().getInt("idlocalescliente");
            ftitulo = getArguments().getString("titulo");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((iActividadCMD)getActivity()).setFiltro("");
        View rootView = inflater.inflate(R.layout.fragment_listaarticulos_en_trabajos, container, false);
        flistaarticulos = (ListView) rootView.findViewById(R.id.lvarticulos);
        flistaarticulos.setOnItemClickListener(this);
        // Hands the list to the base class; getRegistros returns it later for adapter lookups in
        // the menu and click handlers.
        setRegistros(flistaarticulos);
        ffecha = (DateDisplayPicker) rootView.findViewById(R.id.idfechadesde);
        ffechafinal = (DateDisplayPicker) rootView.findViewById(R.id.idfechahasta);
        // por defecto tomamos el ultimo mes
        ffecha.setDate(Utilidades.sumarRestarMesesFecha(new Date(), -1));
        ffechafinal.setDate(new Date());
        // Any change to either date reruns the query with a progress dialog. The listeners are
        // attached only after the defaults are set.
        ffecha.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View v, Date date, String dateasstring, int ayear, int amonth, int aday) {
                ejecutaComando( true );
            }
        });

        ffechafinal.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View v, Date date, String dateasstring, int ayear, int amonth, int aday) {
                ejecutaComando( true );
            }
        });

        // Long presses on the list now reach onCreateContextMenu, which needs menuItems loaded on
        // the next line.
        registerForContextMenu(getRegistros());
        menuItems = getResources().getStringArray(R.array.listaopcionesmenuarticulos);

        tvobjetocabecera = (TextView) rootView.findViewById(R.id.tvobjetocabecera);

        tvobjetocabecera.setText(ftitulo);

        configuraMenu();
        // First load; it runs last so that both pickers and the header already exist.
        ejecutaComando( true );
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void resultadoComando(JSONObject jsonObjmant) {
        super.resultadoComando(jsonObjmant);
        // The activity title is set again after every result, overriding whatever the base
        // handling left.
        getActivity().setTitle(getResources().getString(R.string.title_activity_productos_empleados_trabajo));
    }

    @Override
    protected String getNombreTabla() {
        return "articulos";
    }


    @Override
    public Boolean filtrable() {
        return true;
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

    /**
     * The argument is not used; ejecutaComando reads the current filter from the activity instead.
     */
    @Override
    public void filtro(String filtro) {
        // se puede añadir el comportamiento del filtrado
        // ya que tenemos el servicio de filtrado
        if (filtrable()) {
            ejecutaComando( true );
        }
    }

    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando( true );
    }

    /**
     * Ejecuta el comando para que contra el appwebservices trate de recuperar los articulos
     */
    protected void ejecutaComando( Boolean aprogreso) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog( aprogreso );
        ((iActividadCMD) getActivity()).addElParametro("fechainicio", contextoApp.getFechaParaParametro(ffecha.getDate()));
        ((iActividadCMD) getActivity()).addElParametro("fechafinal", contextoApp.getFechaParaParametro(ffechafinal.getDate()));
        ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        ((iActividadCMD) getActivity()).addElParametro("topregistros", new Preferencias(getActivity(), false).getTopregistros());

        ((iActividadCMD) getActivity()).addElParametro("idclientes", fidclientes.toString());
        ((iActividadCMD) getActivity()).addElParametro("idlocalescliente", fidlocalescliente.toString());
        ( (iActividadCMD) getActivity() ).ejecutaElComando("307", this);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lvarticulos) {
            menu.setHeaderTitle(R.string.opciones);
            // Each entry gets the list id as its group and its array index as both id and order,
            // so onContextItemSelected can pick by group and switch on the index.
            for (int i = 0; i < menuItems.length; i++ ) {
                menu.add(R.id.lvarticulos, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups fall through to the base class.
        if (item.getGroupId() == R.id.lvarticulos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The menu position indexes the adapter directly, giving the long-pressed row.
            CTFieldList reg = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            int menuItemIndex = item.getItemId();
            switch (menuItemIndex) {
                case c_opcion_informe_report:
                    // The report selector gets the article id both as the IDARTICULOS parameter
                    // and as the last argument, together with the entity code from constantes and
                    // a caption such as "Article Cable" built from the article name.
                    Integer id = reg.getField("idarticulos").asInteger();
                    cSeleccionInforme selectInforme = cSeleccionInforme.newInstance(getActivity(),
                            10,
                            5,
                            cSeleccionInforme.setParametro("IDARTICULOS", id.toString()),
                            "",
                            getString(R.string.articulo) + " " + reg.getField("articulos").toString(),
                            Integer.parseInt(constantes.c_ENTIDAD_ARTICULOS),
                            id);
                    selectInforme.show();
                    break;
                case c_opcion_gestion_documental:
                    // Opens the article's documents for viewing only, keyed by the row's
                    // idarticulos.
                    Utilidades.muestraListaDocumentosSoloLectura(this, Integer.parseInt( "16" ),
                            reg.getField("idarticulos").asInteger(),
                            -1,
                            -1,
                            getString(R.string.title_activity_articulos) );
                    break;
            }
            // True is returned for every item in this group, including indices that no case
            // handles.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View viewClicked, int position, long id) {
        // The tapped position maps straight to the adapter row, which must carry an idtrabajos
        // field.
        CTFieldList reg = (CTFieldList) ((AdaptadorTableFieldList) this.getRegistros().getAdapter()).getItem(position);
        Integer idtrabajos = reg.getField("idtrabajos").asInteger();

        Intent edicion = new Intent(getActivity(), MtoTrabajo.class);
        // Both extras are passed as strings: the job id as text and "true" for the view-only flag.
        edicion.putExtra("idtrabajos",  idtrabajos.toString());
        edicion.putExtra( "mtosolover", String.valueOf(true));
        startActivity(edicion);

    }

    /**
     * Called once from onCreateView; it does nothing here.
     */
    protected void configuraMenu() {
    }

    /**
     * Cancellation and progress callbacks are left empty, so this fragment reacts to neither.
     */
    @Override
    public void procesoCancelado() {
    }

    @Override
    public void actualizaProgreso(Integer porcentaje) {
    }


    @Override
    protected BaseAdapter crearAdaptador() {
        // Rows come from getListaRegistros, which the base class fills from the command result,
        // and each row uses the itemlistaarticulosentrabajos layout.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaarticulosentrabajos) {
            protected int getIdImageView() {
                return 0;
            }

            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected void setViewComponentes(CTFieldList registro, View view) {
                // For a row with idarticulos 125, articulos "Cable", cantidad 3 and undmedidas
                // "m", the row shows "125 - Cable" and "3 : m". The fechareal date is formatted
                // for the activity.
                TextView tv = (TextView) view.findViewById(R.id.tvdescripcion);
                tv.setText(registro.getField("idarticulos").asString() + " - " + registro.getField("articulos").asString());
                tv = (TextView) view.findViewById(R.id.tvfechareal);
                tv.setText(registro.getField("fechareal").asDateString(getActivity()));
                tv = (TextView) view.findViewById(R.id.tvcantidad);
                tv.setText(registro.getField("cantidad").asString() + " : " + registro.getField("undmedidas").asString());
            }

            private int getIcono(Integer aid) {
                return 0;
            }
        };
    }
}
