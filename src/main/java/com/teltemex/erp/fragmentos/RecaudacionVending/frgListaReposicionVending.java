/*
 * Lists the detail lines of a vending replenishment tied to a collection record, and lets the user
 * add, edit or delete them. The list is loaded through command "327" on the host activity
 * (iActividadCMD), using the entity and object ids from the fragment arguments. Inserts, updates
 * and deletes go through command "328". The many f-prefixed fields hold the one line being edited,
 * and several steps share them: tapping a row resets and fills them, the
 * cSeleccionarArticuloDetalle dialog is opened with them, and its result writes some of them back
 * before ejecutaComandoCrud turns them into parameters. Each command result comes back through
 * resultadoComando, which also stops the swipe spinner.
 */
package com.teltemex.erp.fragmentos.RecaudacionVending;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.Erp.cSeleccionarArticuloDetalle;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

/**
 * REPOSICION EN VENDING
 *
 */

public class frgListaReposicionVending extends frgBaseIFragmentoCMDListView  implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{
    /**
     * List view that holds the rows; it is also handed to the base class through setRegistros and
     * gets the context menu.
     */
    private ListView flistadocumentos;
    /**
     * Pull-to-refresh container; its spinner is turned on in onRefresh and turned off in
     * resultadoComando.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Context menu item ids are the loop index i in onCreateContextMenu, so entry 0 of
     * R.array.listaopcionesreposicion must be the show-product option.
     */
    private static final int c_opcion_mostrar_producto = 0;
    /**
     * Entry 1 of the same string array must be the delete option.
     */
    private static final int c_opcion_borrar = 1;

    /**
     * Text from the "titulo" argument; it is shown in tvrecaudacion.
     */
    private String ftitulorecaudacion="";
    private TextView tvrecaudacion;

    /**
     * Read from the "identidadesorigen" argument and sent as the "identidades" parameter by both
     * commands.
     */
    private int fidentiadesorigen=0;
    private int fidobjetoorigen =0;
    /**
     * Read from the argument key "idobjeto" and passed to the dialog as the machine of the
     * collection.
     */
    private int fidnumeroseries_instalacion=0;

    /**
     * Read from the "idobjetoorigen" argument and sent as the "idobjeto" parameter by both
     * commands.
     */
    private Integer fidvrecaudacion = 0;

    /**
     * Visible only while autoventa is active, and it gets a click listener only for web profile
     * type 1.
     */
    Button btnnuevoregistro;
    /** Movimientosc **/

    private int fidmovimientoc = -1;
    /**
     * Editing state for one detail line: -1 means no id, and ejecutaComandoCrud leaves out the
     * optional ids unless they are positive.
     */
    private int fidmovimientod = -1;
    private int fidarticulos = -1;
    private String farticulos = "";
    /**
     * The warehouse comes from contextoApp when the fragment is built and again on every reset,
     * because rellenaVariables never overwrites it.
     */
    private int fidalmacenes = contextoApp.getIdAlmacenes();
    private String falmacenes = contextoApp.getAlmacenes();

    private int fidlotes=-1;
    private int fidnumeroseries=-1;
    private int fiddetpropiedadart1=-1;
    private int fiddetpropiedadart2=-1;

    private String  fdetpropiedadart1="";
    private String  fdetpropiedadart2="";

    /**
     * Stored as doubles and sent with String.valueOf, so 2 goes out as "2.0".
     */
    private double fcantidad = 0.0;
    private double froturas = 0.0;
    private String  fobservaciones=null;
    private boolean fnumerosdeserie=false;
    private boolean fparalotes=false;
    private int fidpropiedadart1 = -1;
    private int fidpropiedadart2 = -1;
    private String  fpropiedadart1 = "";
    private String  fpropiedadart2 =  "";
    private String  flotes = "";
    private String  fnumeroserie =  "";
    private String fundmedidas =  "";


    Preferencias fpreferencias;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefresh() {
        // Shows the spinner and reloads without the progress dialog; resultadoComando hides the
        // spinner again.
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static frgListaReposicionVending newInstance(int identidadesorigen, int idobjetoorigen, String titulo, int fidnumeroseries_instalacion) {
        // The second argument is stored under "idobjetoorigen" and the fourth under "idobjeto";
        // onCreate reads them back into fidvrecaudacion and fidnumeroseries_instalacion.
        frgListaReposicionVending f = new frgListaReposicionVending();
        Bundle b = new Bundle();
        b.putInt("identidadesorigen",identidadesorigen);
        b.putInt("idobjetoorigen",idobjetoorigen);
        b.putString("titulo",titulo);
        b.putInt("idobjeto",fidnumeroseries_instalacion);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the ids stay 0 and the title stays an empty string.
        if (getArguments() != null) {
            fidentiadesorigen = getArguments().getInt("identidadesorigen",0);
            fidvrecaudacion = getArguments().getInt("idobjetoorigen", 0);
            fidnumeroseries_instalacion=getArguments().getInt("idobjeto",0);
            ftitulorecaudacion = getArguments().getString("titulo");
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///CONTEXTMENU
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private String menuItems[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.recaudacion));
        fpreferencias = new Preferencias(AgoraERP.getAppContext(),false);
        ((iActividadCMD) getActivity()).setFiltro("");

        View v = inflater.inflate(R.layout.fragment_frg_reposicion_vending, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayout bloque =(LinearLayout)v.findViewById(R.id.layoutlocal);
        tvrecaudacion =(TextView)v.findViewById(R.id.tvrecaudacion);

        btnnuevoregistro = (Button) v.findViewById(R.id.btnnuevoregistro);
        // The add button is shown only while autoventa is active.
        if(contextoApp.getAutoventaActivado())
            btnnuevoregistro.setVisibility(View.VISIBLE);
        else
            btnnuevoregistro.setVisibility(View.GONE);


        // Only web profile type 1 gets a click handler, so for other profiles a visible button
        // does nothing.
        if(contextoApp.getIdtiposperfilweb()==1)
        {
            btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resetting first means the dialog opens empty with the default warehouse, not
                    // with values left over from an earlier edit or delete.
                    reiniciarVariables();
                    mantenimientoDetalle(constantes.mtoregistro.mtoInsert);
                }
            });
        }
        {
            tvrecaudacion = (TextView) v.findViewById(R.id.tvrecaudacion);
            // Shows the title passed in the arguments.
            tvrecaudacion.setText(ftitulorecaudacion);
        }
        flistadocumentos =(ListView)v.findViewById(R.id.lvdocumentos);
        flistadocumentos.setOnItemClickListener(this);

        // The base class reads the list back through getRegistros, which the context menu
        // registration and both row handlers use.
        setRegistros(flistadocumentos);

        registerForContextMenu(getRegistros());
        // The menu texts must be loaded here because onCreateContextMenu reads menuItems each time
        // the menu opens.
        menuItems = getResources().getStringArray(R.array.listaopcionesreposicion);
        return v;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added to group R.id.lvdocumentos so that onContextItemSelected can tell its
        // own items from other menus.
        if(v.getId()==R.id.lvdocumentos)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);
            for(int i = 0; i<menuItems.length; i++)
            {
                // The item id and the order both equal the array index, which is what the c_opcion
                // constants are compared against.
                menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from any other group go to the superclass.
        if (item. getGroupId() == R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
            // The row comes from the adapter at the long-pressed position.
            CTFieldList registro = (CTFieldList) adaptador.getItem(info.position);
            switch (item.getItemId()) {
                case c_opcion_mostrar_producto: {
                    // Opens the maintenance activity with option 16 for the article of the row,
                    // using request code 2; onActivityResult reloads the list when that activity
                    // returns RESULT_OK.
                    int l_id = registro.getField("idarticulos").asInteger();

                    Intent intent = new Intent(getActivity(), actividadMto.class);
                    intent.putExtra("opcionmto", 16);
                    intent.putExtra("idobjeto", l_id);

                    // Clears the base-class flag for running the start command in onStart before
                    // leaving for the other activity.
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(intent, 2);
                    break;
                }
                case c_opcion_borrar: {
                    // For a delete only the header and detail ids are set after the reset, so
                    // command 328 with option 103 also carries idarticulos -1, the default
                    // warehouse, cantidad "0.0", roturas "0.0" and a null observaciones.
                    setEjecutarComandoInicioEnOnStart(false);
                    reiniciarVariables();
                    fidmovimientoc = registro.getField("idmovimientoc").asInteger();
                    fidmovimientod = registro.getField("idmovimientod").asInteger();
                    ejecutaComandoCrud(c_opcion_comando_borrar);
                    break;
                }

            }

            // Returning true marks the item as handled.
            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

////////////////////////////////////////////////////////////////////
///    EJECUTAR LA LISTA
////////////////////////////////////////////////////////////////////

    protected void ejecutaComando(Boolean l_progreso) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(l_progreso);//Barra de progreso
        ((iActividadCMD) getActivity()).addElParametro("identidades", String.valueOf(fidentiadesorigen));
        ((iActividadCMD) getActivity()).addElParametro("idobjeto", String.valueOf(fidvrecaudacion));



        ((iActividadCMD) getActivity()).ejecutaElComando("327", this);
    }//ejecutaComando

    protected void reiniciarVariables()
    {
        // Puts every editing field back to its empty value; it must run before each insert, edit
        // or delete so that no ids from an earlier line are sent.
        fidmovimientoc  = -1;
        fidmovimientod  = -1;
        fidarticulos  = -1;
        farticulos  = "";
        fidalmacenes  = contextoApp.getIdAlmacenes();
        falmacenes  =  falmacenes  = contextoApp.getAlmacenes();

        fidlotes=-1;
        fidnumeroseries=-1;
        fiddetpropiedadart1=-1;
        fiddetpropiedadart2=-1;

        fcantidad  = 0.0;
        froturas  = 0.0;
        fobservaciones  =null;

        fdetpropiedadart1="";
        fdetpropiedadart2="";
        fnumerosdeserie=false;
        fparalotes=false;
        fidpropiedadart1 = -1;
        fidpropiedadart2 = -1;
        fpropiedadart1 = "";
        fpropiedadart2 =  "";
        flotes = "";
        fnumeroserie =  "";
        fundmedidas =  "";
    }

    protected void rellenaVariables(CTFieldList r)
    {
        // Copies a list row into the editing fields; the warehouse is not in this list, so it
        // keeps the default set by reiniciarVariables.
        fidmovimientoc = r.getField("idmovimientoc").asInteger();
        fidmovimientod = r.getField("idmovimientod").asInteger();
        fidarticulos = r.getField("idarticulos").asInteger();
        farticulos = r.getField("titulo").asString();
        fidlotes = r.getField("idlotes").asInteger();
        fidnumeroseries = r.getField("idnumeroseries").asInteger();
        fiddetpropiedadart1 = r.getField("iddetpropiedadart1").asInteger();
        fiddetpropiedadart2 = r.getField("iddetpropiedadart2").asInteger();
        // The value passes through float before it is widened to double, so 0.1 is stored as
        // 0.10000000149011612.
        fcantidad = r.getField("cantidad").asIntegerOrFloat().floatValue();
        froturas = r.getField("roturas").asIntegerOrFloat().floatValue();
        fobservaciones = r.getField("observaciones").asString();
        fdetpropiedadart1 = r.getField("detpropiedadart1").asString();
        fdetpropiedadart2 = r.getField("detpropiedadart2").asString();
        fnumerosdeserie = r.getField("numerosdeserie").asBoolean();
        fparalotes = r.getField("paralotes").asBoolean();
        fidpropiedadart1 = r.getField("idpropiedadart1").asInteger();
        fidpropiedadart2 = r.getField("idpropiedadart2").asInteger();
        fpropiedadart1 = r.getField("propiedadart1").asString();
        fpropiedadart2 = r.getField("propiedadart2").asString();
        flotes =  r.getField("lotes").asString();
        fnumeroserie =  r.getField("numeroserie").asString();
        fundmedidas =  r.getField("undmedidas").asString();
    }

    /**
     * Sent as the "opcion" parameter of command 328: 101 inserts, 102 updates and 103 deletes.
     */
    private static final int c_opcion_comando_insertar=101;
    private static final int c_opcion_comando_actualizar=102;
    private static final int c_opcion_comando_borrar=103;

    protected void ejecutaComandoCrud(int l_opcion) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);//Barra de progreso
        ((iActividadCMD) getActivity()).addElParametro("identidades", String.valueOf(fidentiadesorigen));
        ((iActividadCMD) getActivity()).addElParametro("idobjeto", String.valueOf(fidvrecaudacion));

        ((iActividadCMD) getActivity()).addElParametro("opcion", String.valueOf(l_opcion));//101 nuevo, 102 modificar, 103 borrar
        // The optional ids are added only when positive, so -1 after a reset, or 0, leaves the
        // parameter out.
        if (fidlotes>0)
            ((iActividadCMD) getActivity()).addElParametro("idlotes", String.valueOf(fidlotes));
        if (fidnumeroseries>0)
            ((iActividadCMD) getActivity()).addElParametro("idnumeroseries", String.valueOf(fidnumeroseries));
        if (fiddetpropiedadart1>0)
            ((iActividadCMD) getActivity()).addElParametro("iddetpropiedadart1", String.valueOf(fiddetpropiedadart1));
        if (fiddetpropiedadart2>0)
            ((iActividadCMD) getActivity()).addElParametro("iddetpropiedadart2", String.valueOf(fiddetpropiedadart2));
        if (fidnumeroseries>0)
            ((iActividadCMD) getActivity()).addElParametro("idnumeroseries", String.valueOf(fidnumeroseries));







        // After a reset for an insert, both movement ids are -1, so no header or detail id is
        // sent; updates and deletes send the ids taken from the row.
        if (fidmovimientoc>0)
            ((iActividadCMD) getActivity()).addElParametro("idmovimientoc", String.valueOf(fidmovimientoc));
        if (fidmovimientod>0)
            ((iActividadCMD) getActivity()).addElParametro("idmovimientod", String.valueOf(fidmovimientod));
        ((iActividadCMD) getActivity()).addElParametro("idarticulos", String.valueOf(fidarticulos));
        ((iActividadCMD) getActivity()).addElParametro("idalmacenes", String.valueOf(fidalmacenes));

        ((iActividadCMD) getActivity()).addElParametro("cantidad", String.valueOf(fcantidad));
        ((iActividadCMD) getActivity()).addElParametro("roturas", String.valueOf(froturas));
        ((iActividadCMD) getActivity()).addElParametro("observaciones", fobservaciones);

        ((iActividadCMD) getActivity()).ejecutaElComando("328", this);
    }


    @Override
    protected void ejecutaComandoInicio() {
        // The first load shows the progress dialog, unlike a swipe refresh or a reload after the
        // activity result.
        ejecutaComando(true);
    }

    @Override
    public void resultadoComando(JSONObject result) {
        // The base class handles the JSON; the spinner is stopped on every result, including CRUD
        // results where it was never shown.
        super.resultadoComando(result);
        swipeRefreshLayout.setRefreshing(false);//Parar refresh
    }


////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///    EVENTOS
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    @Override
    public void onItemClick(AdapterView<?> l, View view, int position, long id) {
        // Editing by tap is allowed only for web profile type 1; other profiles get no response.
        if(contextoApp.getIdtiposperfilweb()==1)
        {
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
            CTFieldList registro = (CTFieldList) adaptador.getItem(position);
            reiniciarVariables();
            // The reset runs first so that fields this row does not fill go back to their
            // defaults.
            rellenaVariables(registro);

            mantenimientoDetalle(constantes.mtoregistro.mtoModificar);
        }
    }

    private void mantenimientoDetalle(constantes.mtoregistro opcion)
    {
        // The dialog starts with the current editing fields, so the caller must set them first:
        // reset for an insert, reset and fill for an edit.
        cSeleccionarArticuloDetalle dialog = cSeleccionarArticuloDetalle.newInstance(getActivity(),opcion,
                fidmovimientoc,fidmovimientod,
                fidarticulos,farticulos,
                fcantidad,
                froturas,
                fundmedidas,
                fnumerosdeserie,fparalotes,
                fidpropiedadart1,fidpropiedadart2,
                fpropiedadart1,fpropiedadart2,
                fiddetpropiedadart1,fiddetpropiedadart2,
                fdetpropiedadart1,fdetpropiedadart2,
                fidlotes,flotes,
                fidnumeroseries,fnumeroserie,
                fidalmacenes,falmacenes,
                fobservaciones);
        // Passes the machine id from the arguments to the dialog.
        dialog.setIdMaquinaDeLaRecaudacion(fidnumeroseries_instalacion);
        dialog.setListener(new cSeleccionarArticuloDetalle.iResultadoProductosDetalle() {
            @Override
            public void resultadoProductosDetalle(int idcabecera,
                                                  int iddetalle,
                                                  int idarticulos,
                                                  String articulos,
                                                  Double cantidad,
                                                  Double roturas,
                                                  String undmedidas,
                                                  boolean numerosdeserie,
                                                  boolean paralotes,
                                                  int idpropiedadart1,
                                                  int idpropiedadart2,
                                                  String propiedadart1 ,
                                                  String propiedadart2,
                                                  int iddetpropiedadart1,
                                                  int iddetpropiedadart2,
                                                  String detpropiedadart1,
                                                  String detpropiedadart2,
                                                  int idlotes, String lotes,
                                                  int idnumeroseries, String numeroserie,
                                                  int idalmacenes, String almacenes,
                                                  String observaciones) {

            // Only the article, quantities, property details, lot, serial number and notes are
            // copied back; the movement ids, names and warehouse keep their earlier values, which
            // is what routes an update to the right detail line.
            fidarticulos = idarticulos;
            fcantidad = cantidad;
            froturas = roturas;
            fiddetpropiedadart1 = iddetpropiedadart1;
            fiddetpropiedadart2 = iddetpropiedadart2;
            fidlotes=idlotes;
            fidnumeroseries=idnumeroseries;
            fobservaciones=observaciones;

            // The option given when the dialog opened decides between insert and update; any other
            // mtoregistro value sends nothing.
            switch (opcion)
            {
                case mtoInsert:
                    ejecutaComandoCrud(c_opcion_comando_insertar);
                    break;
                case mtoModificar:
                    ejecutaComandoCrud(c_opcion_comando_actualizar);
                    break;
            }
        }//public void resultadoProductosDetalle

            // On cancel nothing is sent, and the fields keep their values until the next reset.
            @Override
            public void cancelado() {

            }
        });

        // The start command is suppressed before the dialog is shown in the child fragment
        // manager.
        setEjecutarComandoInicioEnOnStart(false);
        dialog.show(getChildFragmentManager(), cSeleccionarArticuloDetalle.TAG);
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the show-product intent; any other result is ignored apart from
        // the superclass call.
        if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)) {
            // Respuesta OK
            ejecutaComando(false);
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
/**FILTRO**/
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Boolean filtrable() {
        // All four flags return false, so the base class gets a list that cannot be filtered,
        // edited or deleted by its own means.
        return false;
    }

    @Override
    public Boolean lupafiltrable() {
        return false;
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
    public void filtro(String filtro) {
        // Because filtrable returns false, a filter text never reloads the list.
        if (filtrable()) {
            ejecutaComando(true);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    ///Adaptador
    /////////////////////////////////////////////////////////////////////////////
    @Override
    protected BaseAdapter crearAdaptador() {
        // Each row uses the itemlistamovimientosdetalle layout and shows the quantity, the
        // breakages and the title.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistamovimientosdetalle) {

            @Override
            protected void setViewComponentes(CTFieldList r, View m) {
                float lcantidad=0;
                float lroturas=0;
                // Any parse failure, including a null or empty value, leaves the quantity at 0, so
                // the row shows zero instead of throwing.
                try { lcantidad=Float.parseFloat(r.getField("cantidad").asString()); } catch(Exception ex1){}
                try {lroturas=Float.parseFloat(r.getField("roturas").asString());}catch(Exception ex2) {}

                TextView tcantidades =(TextView) m.findViewById(R.id.tvcantidad);
                // Float.toString turns 3 into "3.0" before the quantity formatter sees it.
                tcantidades.setText(Utilidades.mostrarDatoDecimalCantidades(Float.toString(lcantidad)));
                tcantidades =(TextView) m.findViewById(R.id.tvroturas);
                tcantidades.setText(Utilidades.mostrarDatoDecimalCantidades(Float.toString(lroturas)));
                tcantidades =(TextView) m.findViewById(R.id.tvtitulo);
                tcantidades.setText(r.getField("titulo").asString());

            }

            @Override
            protected int getIdIconToOK() {
                // Returns 0, as getIdImageView does below.
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }
        };
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void actualizaProgreso(Integer percent) {

    }

    @Override
    protected String getNombreTabla() {
        // Gives the base class the table name "movimientod", matching the idmovimientod detail ids
        // in the rows.
        return "movimientod";
    }

    /**
     * Nothing is done when a running process is cancelled.
     */
    @Override
    public void procesoCancelado() {

    }



}
