/*
 * Shows a filterable list of sale articles and opens each one in a maintenance screen. The host
 * activity must implement iActividadCMD, because every query is built and run through it. onCreate
 * reads the optional object id and title, onCreateView wires the list, the two combo boxes and the
 * label popup. Every filter change ends in ejecutaComando, which sends the filter values to the
 * host and runs the command with this fragment as receiver; resultadoComando then lets the base
 * class load the rows, and crearAdaptador draws each row. Screens launched for a result come back
 * through onActivityResult, matched by request codes 20, 21 and 22.
 */
package com.teltemex.erp.fragmentos.Articulos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.interfaces.iActividadCMD;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * List fragment for articles; it handles row taps itself, while the base class keeps the
 * registered ListView and the loaded record list (getRegistros, getListaRegistros).
 */
public class frgListaArticulos extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {
    //***************************************************************************************
    // Propiedades
    //***************************************************************************************

    private static final int c_opcion_informe_report = 0;
    /**
     * These two option indexes must match the positions in the string array menuItems, because
     * onCreateContextMenu uses each array index as the menu item id.
     */
    private static final int c_opcion_gestion_documental = 1;

    /**
     * Registered with the base class through setRegistros and used as the context-menu anchor.
     */
    private ListView flistaarticulos;
    /**
     * Family filter; its selected id is sent as "idfamilias" on every query.
     */
    private ComboBoxSelectListFromDB fcomboboxfamilias;
    /**
     * Article-grouping filter; its selected id is sent as "idagrarticulos" on every query.
     */
    private ComboBoxSelectListFromDB fcomboboxagrarticulos;
    /**
     * Label filter code sent as "idetiquetaarticulo": 0 means all labels and 1 to 5 follow the
     * popup options, in the same order as the row icons in crearAdaptador.
     */
    private Integer fetiqueta;


    private TextView tvobjetocabecera;
    /**
     * Stays 0 when the fragment is built without arguments; a value above 0 shows the object
     * header in onCreateView.
     */
    private Integer fidobjeto = 0;
    private String ftituloobjeto = "";


    /**
     * Context-menu captions, loaded in onCreateView; each index becomes a menu item id.
     */
    private String[] menuItems;

    /**
     * Starts true so that the first selection event from either combo only clears the flag and
     * does not run a query.
     */
    private boolean cargando = true;

    private ImageView fiviconomenu;
    /**
     * Built in configuraMenu at the end of onCreateView, so it exists before the menu icon can be
     * tapped.
     */
    PopupMenu popupmenuficha;

    //***************************************************************************************
    // Constructor
    //***************************************************************************************
    public frgListaArticulos() {
        // The label filter starts as all labels (code 0).
        fetiqueta = 0;
        // Automatic start-up running is turned off here, and again before each maintenance screen
        // is launched. Queries run only from the explicit calls in this fragment.
        setEjecutarComandoInicioEnOnStart(false);
    }


    /**
     * Packs the object id and title into the arguments Bundle; onCreate reads them back under the
     * same keys.
     */
    public static frgListaArticulos newInstance(int idobjeto, String titulo) {
        frgListaArticulos fragment = new frgListaArticulos();
        Bundle args = new Bundle();
        args.putInt("idobjeto", idobjeto);
        args.putString("titulo", titulo);
        fragment.setArguments(args);
        return fragment;
    }


    //***************************************************************************************
    // Metodos Publicos
    //***************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the defaults 0 and "" remain, and the object header stays hidden.
        if (getArguments() != null) {
            fidobjeto = getArguments().getInt("idobjeto");
            ftituloobjeto = getArguments().getString("titulo");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((iActividadCMD) getActivity()).setFiltro("");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_listaarticulos, container, false);

        //*** componente listview lista de artículos
        flistaarticulos = (ListView) view.findViewById(R.id.lvarticulos);
        // Row taps go to this fragment's onItemClick.
        flistaarticulos.setOnItemClickListener(this);
        // The base class needs the list so that the adapter and getRegistros refer to the same
        // view.
        setRegistros(flistaarticulos);
        // Long-pressing a row then calls onCreateContextMenu.
        registerForContextMenu(getRegistros());
        // The order of this array decides which option each context-menu index runs.
        menuItems = getResources().getStringArray(R.array.listaopcionesmenuarticulos);

        //obtenemos la conexion con la BBDD
        DBAdaptador dbAdaptador = DBAdaptador.getInstance();
        // Both combo boxes below read their choices from this shared database connection, so it
        // must be opened first.
        dbAdaptador.open(getActivity());

        //*** componente de selección de las familias
        fcomboboxfamilias = (ComboBoxSelectListFromDB) view.findViewById(R.id.cbfamilias);
        fcomboboxfamilias.open(dbAdaptador.getDb());
        // Starts with id 0 selected before the listener is attached.
        fcomboboxfamilias.setValue(0);
        fcomboboxfamilias.setColorTexto(Color.WHITE);
        fcomboboxfamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utilidades.escondetecladofragment(view.getContext(), view);
                // The first event from either combo only clears the flag. For example, the
                // start-up selection sets cargando to false, and the user's next pick runs
                // ejecutaComando(true) with the new family id.
                if (!cargando) {
                    ejecutaComando(true);
                } else {
                    cargando = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //** componente para buscar las familias
        final ImageView iv = (ImageView) view.findViewById(R.id.ivbuscarfamilias);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "familias");
                intent.putExtra("columna", "titulo");
                intent.putExtra("tituloventana", getResources().getString(R.string.familia));
                // Request code 20 makes onActivityResult put the chosen id into the family combo.
                startActivityForResult(intent, 20);
            }
        });


        //*** componente de selección de las agrupaciones de artículos
        fcomboboxagrarticulos = (ComboBoxSelectListFromDB) view.findViewById(R.id.cbagrarticulos);
        fcomboboxagrarticulos.open(dbAdaptador.getDb());
        fcomboboxagrarticulos.setValue(0);
        fcomboboxagrarticulos.setColorTexto(Color.WHITE);
        fcomboboxagrarticulos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utilidades.escondetecladofragment(view.getContext(), view);
                if (!cargando) {
                    ejecutaComando(true);
                } else {
                    cargando = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //** componente para buscar las agrupaciones de articulos
        final ImageView ivagrarticulos = (ImageView) view.findViewById(R.id.ivbuscaragrarticulos);
        ivagrarticulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "agrarticulos");
                intent.putExtra("columna", "titulo");
                intent.putExtra("tituloventana", getResources().getString(R.string.agrupacion));
                // Request code 21 makes onActivityResult put the chosen id into the grouping
                // combo.
                startActivityForResult(intent, 21);
            }
        });


        //** componente del boton nuevo registro
        Button bn = (Button) view.findViewById(R.id.btnnuevoregistro);
        bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), actividadMto.class);
                // Opens maintenance option 16 in insert mode; the result comes back with code 22.
                intent.putExtra("opcionmto", 16);
                intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                setEjecutarComandoInicioEnOnStart(false);
                startActivityForResult(intent, 22);
            }
        });
        // The new-record button is hidden in every case, even when the object header is shown.
        bn.setVisibility(View.GONE);

        //** datos del objeto si no es 0
        FrameLayout flynuevoregistro = (FrameLayout) view.findViewById(R.id.lynuevoregistro);
        LinearLayout lylayoutobjeto = (LinearLayout) view.findViewById(R.id.layoutobjeto);
        tvobjetocabecera = (TextView) view.findViewById(R.id.tvobjetocabecera);
        // The header reads, for example, "Objeto: (7) - Tienda" when fidobjeto is 7 and the title
        // is "Tienda".
        if (fidobjeto > 0) {
            lylayoutobjeto.setVisibility(View.VISIBLE);
            String cadena = "Objeto: (" + fidobjeto + ") - " + ftituloobjeto + "";
            tvobjetocabecera.setText(cadena);
        } else {
            lylayoutobjeto.setVisibility(View.GONE);
            // The new-record frame is hidden only when no object is given.
            flynuevoregistro.setVisibility(View.GONE);
        }


        //** imagen del menu opciones de etiquetas
        fiviconomenu = (ImageView) view.findViewById(R.id.iviconomenu);
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup was created by configuraMenu, which runs before this view is returned.
                popupmenuficha.show();
            }
        });

        //*** configuramos el menu opciones
        configuraMenu();

        return view;
    }


    /**
     * Builds the label popup anchored on the menu icon; only items in the label group change the
     * filter.
     */
    protected void configuraMenu() {
        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_articulos, popupmenuficha.getMenu());
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items outside the label group are accepted (true is returned) but do nothing.
                if (item.getGroupId() == R.id.idmenugrupoetiqueta) {
                    // Flips the checked mark of the tapped item.
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                    // Maps menu ids to codes. For example, tapping the outlet item sets fetiqueta
                    // to 2, and the query then sends "2". Unknown ids fall back to 0.
                    switch (item.getItemId()) {
                        case R.id.idactodas:
                            fetiqueta = 0;
                            break;
                        case R.id.idetiqoferta:
                            fetiqueta = 1;
                            break;
                        case R.id.idetiqoutlet:
                            fetiqueta = 2;
                            break;
                        case R.id.idetiqnovedad:
                            fetiqueta = 3;
                            break;
                        case R.id.idetiqpromocion:
                            fetiqueta = 4;
                            break;
                        case R.id.idetiqultimasunidades:
                            fetiqueta = 5;
                            break;
                        default:
                            fetiqueta = 0;
                            break;
                    }
                    // The list reloads right away with the new label code.
                    ejecutaComando(true);
                }
                return true;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //** compoente de la familia
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // -1 is used if the search screen returned no "id" extra.
            int id = data.getIntExtra("id", -1);
            setEjecutarComandoInicioEnOnStart(false);
            // Selects the chosen family. Any re-query depends on the combo's selection listener,
            // not on this method.
            fcomboboxfamilias.setValue(id);
        }

        //** componente de la agrupacion de artículos
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            int id = data.getIntExtra("id", -1);
            setEjecutarComandoInicioEnOnStart(false);
            fcomboboxagrarticulos.setValue(id);
        }

        //*** operación en mto lanza ejecutarcomando
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            // The maintenance screen reports through "estadomto" whether it changed anything; the
            // list reloads only when that is true.
            Boolean estado = data.getBooleanExtra("estadomto", false);
            if (estado == true) {
                ejecutaComando(true);
            }
        }

        // The keyboard is hidden after every result, whatever the request code.
        Utilidades.escondeteclado(getActivity());
    }


    /**
     * The base class processes the returned rows first, then the window title is reset to the
     * articles title.
     */
    @Override
    public void resultadoComando(JSONObject datos) {
        super.resultadoComando(datos);
        getActivity().setTitle(getResources().getString(R.string.title_activity_articulos));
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
    public void filtro(String cadena) {
        // The string passed in is not read here; ejecutaComando takes the current text from the
        // host with getFiltro.
        if (this.filtrable())
            ejecutaComando(true);
    }


    @Override
    protected String getNombreTabla() {
        return "articulos";
    }

    @Override
    protected void ejecutaComandoInicio() {
        // The start-up query shows the progress dialog.
        ejecutaComando(true);
    }


    /**
     * Builds the query on the host in a fixed order: reset the command, show progress, then add
     * the filter text, the fixed condition, the family id, the grouping id, the label code and the
     * row limit from preferences. Finally it runs command "660" with this fragment as the result
     * receiver.
     */
    protected void ejecutaComando(Boolean mostrarprogreso) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(mostrarprogreso);
        ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        // Every query is limited to articles that are for sale, in the catalogue and active,
        // whatever filters are chosen.
        String condicion = " and art.paraventas=1 and art.paracatalogo=1 and art.activo=1 ";
        ((iActividadCMD) getActivity()).addElParametro("condicion", condicion);
        ((iActividadCMD) getActivity()).addElParametro("idfamilias", String.valueOf(fcomboboxfamilias.getValueId()));
        ((iActividadCMD) getActivity()).addElParametro("idagrarticulos", String.valueOf(fcomboboxagrarticulos.getValueId()));
        ((iActividadCMD) getActivity()).addElParametro("idetiquetaarticulo", fetiqueta.toString());
        // The row limit sent as "topregistros" comes from the stored preferences.
        Preferencias pref = new Preferencias(getActivity(), false);
        ((iActividadCMD) getActivity()).addElParametro("topregistros", pref.getTopregistros());
        ((iActividadCMD) getActivity()).ejecutaElComando("660", this);
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public Boolean editable() {
        // Rows are neither editable nor deletable from this list.
        return false;
    }

    @Override
    public Boolean borrable() {
        return false;
    }

    /**
     * A cancelled query leaves the list as it is.
     */
    @Override
    public void procesoCancelado() {

    }


    //***************************************************************************************
    // Funciones de menu contextual
    //***************************************************************************************
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each item gets group lvarticulos and id i, so onContextItemSelected can tell its own
        // items apart and the id matches the option constants.
        if (v.getId() == R.id.lvarticulos) {
            menu.setHeaderTitle(R.string.opciones);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(R.id.lvarticulos, i, i, menuItems[i]);
            }
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();
        // Items from other groups are passed to the base class.
        if (item.getGroupId() == R.id.lvarticulos) {
            Integer idtabla = 0;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
            // The long-pressed row's position selects its record from the adapter.
            CTFieldList registro = (CTFieldList) adaptador.getItem(info.position);
            switch (menuItemIndex) {
                // Opens a report picker for this article, passing IDARTICULOS as the parameter and
                // "Artículo <name>" as the caption, along with the article entity and id.
                case c_opcion_informe_report: {
                    Integer idarticulos = registro.getField("idarticulos").asInteger();
                    cSeleccionInforme.newInstance(getActivity(), 10, 4, cSeleccionInforme.setParametro("IDARTICULOS", idarticulos.toString()), "", getString(R.string.articulo) + " " + registro.getField("articulo").toString(), Integer.parseInt(constantes.c_ENTIDAD_ARTICULOS), idarticulos).show();
                    break;
                }
                case c_opcion_gestion_documental: {
                    // The document list is filtered by the article entity id and this article's
                    // id.
                    idtabla = Integer.parseInt(constantes.c_ENTIDAD_ARTICULOS);
                    Utilidades.muestraListaDocumentos(this, idtabla, registro.getField("idarticulos").asInteger(), -1, -1, getString(R.string.title_activity_articulos));
                    break;
                }
            }//fin del switch seleccion dela opcion de menu
            return true;
        }
        return super.onContextItemSelected(item);
    }


    //***************************************************************************************
    // Metodos heredadados de onItemClick
    //***************************************************************************************
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped article in view mode of the same maintenance screen used for inserting.
        AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
        CTFieldList registro = (CTFieldList) adaptador.getItem(position);
        int idarticulos = registro.getField("idarticulos").asInteger();

        Intent intent = new Intent(getActivity(), actividadMto.class);
        intent.putExtra("opcionmto", 16);
        intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        intent.putExtra("idobjeto", idarticulos);
        CTTableFieldList lista = getListaRegistros();
        ArrayList<String> listaarticulos = new ArrayList<String>();
        // Collects the ids of all loaded rows as strings, in list order, and sends them as
        // "flista" along with the tapped id.
        for (int u = 0; u < lista.size(); u++) {
            listaarticulos.add(u, lista.get(u).getField("idarticulos").toString());
        }
        intent.putStringArrayListExtra("flista", listaarticulos);
        setEjecutarComandoInicioEnOnStart(false);
        // Code 22 makes the list reload when the maintenance screen reports a change.
        startActivityForResult(intent, 22);

    }


    @Override
    protected BaseAdapter crearAdaptador() {
        // Each row of the loaded record list is drawn with layout itemlistaarticulos;
        // setViewComponentes fills one row.
        BaseAdapter adaptadorprofesional = new AdaptadorTableFieldList(getActivity(), this.getListaRegistros(), R.layout.itemlistaarticulos) {
            @Override
            protected void setViewComponentes(CTFieldList r, View v) {
                ImageView iv = (ImageView) v.findViewById(R.id.ivIconoArticulos);
                String vpendienteverificar = r.getField("pendienteverificar").asString();
                if (r.getField("usartablatemporal").asString().equals("1")) {
                    Integer.parseInt(vpendienteverificar);
                }

                // A row whose "etiquetaarticulo" is empty gets code 0; otherwise
                // "idetiquetaarticulo" is parsed, so "3" selects the novelty icon.
                int petqarticulo = 0;
                if(r.getField("etiquetaarticulo").asString().equals("")){
                    petqarticulo=0;
                }else {
                    petqarticulo = Integer.parseInt(r.getField("idetiquetaarticulo").asString());
                }

                // icono superpuesto segun la etiqueta del articulo
                int iconoetiqueta;
                switch (petqarticulo) {
                    case 1: //Oferta
                        iconoetiqueta = R.drawable.ic_oferta;
                        break;
                    case 2: //Outlet
                        iconoetiqueta = R.drawable.ic_outlet;
                        break;
                    case 3: //Novedad
                        iconoetiqueta = R.drawable.ic_oferta_novedad;
                        break;
                    case 4: //Promocion
                        iconoetiqueta = R.drawable.ic_promo;
                        break;
                    case 5: //Ultimas unidades
                        iconoetiqueta = R.drawable.ic_ultimas_unidades;
                        break;
                    default:
                        iconoetiqueta = R.drawable.ic_producto;
                        break;
                }
                Resources res = getResources();
                // Two layers: the product icon underneath and the label icon drawn over it. For
                // code 0 the product icon is simply drawn twice.
                Drawable[] drawables = new Drawable[]{
                        res.getDrawable(R.drawable.ic_producto),
                        res.getDrawable(iconoetiqueta)
                };

                LayerDrawable icon = new LayerDrawable(drawables);
                iv.setImageDrawable(icon);
                TextView tvdescripcion = (TextView) v.findViewById(R.id.tvdescripcion);
                // Shows id and name, for example "12 - Tornillo".
                tvdescripcion.setText(r.getField("idarticulos").asString() + " - " + r.getField("articulo").asString());
                TextView tvreferencia = (TextView) v.findViewById(R.id.tvreferencia);
                tvreferencia.setText(r.getField("referencia").asString());
                TextView tvfamilias = (TextView) v.findViewById(R.id.tvfamilia);
                tvfamilias.setText(r.getField("familias").asString());
                TextView tvagrupacion = (TextView) v.findViewById(R.id.tvagrupacion);
                tvagrupacion.setText(r.getField("agrarticulos").asString());
                TextView tvpvp = (TextView) v.findViewById(R.id.tvpvp);
                // The price is formatted by mostrarDatoDecimal and followed by the euro sign.
                tvpvp.setText(Utilidades.mostrarDatoDecimal(r.getField("pvp").asString()) + " €");
            }

            // Maps a status to a receipt icon: 2 and 3 give collected, 4 and 5 give returned, and
            // any other value gives pending.
            private int getIcono(Integer estado) {
                int recurso;
                switch (estado) {
                    case 2:
                    case 3:
                        recurso = R.drawable.ic_reciboscobrados;
                        break;
                    case 4:
                    case 5:
                        recurso = R.drawable.ic_recibosdevueltos;
                        break;
                    default:
                        recurso = R.drawable.ic_recibospendientes;
                        break;
                }
                return recurso;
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
        return adaptadorprofesional;
    }


}
