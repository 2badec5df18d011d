/*
 * Shows a list of client records loaded from the server through the host activity's command calls,
 * and lets the user act on each client. Every command call casts getActivity() to iActividadCMD,
 * so the host activity must implement it. Command "510" loads the list, using the activity's text
 * filter, the zone chosen in the combo box, the top-records preference and an optional
 * intermediary id from the arguments. Tapping a row opens the maintenance screen. Long-pressing a
 * row opens a context menu whose entries depend on access rights and on the row's fields. Child
 * screens report back through onActivityResult by request code, and a captured location is saved
 * with command "701", whose answer triggers a quiet reload of the list.
 */
package com.teltemex.erp.fragmentos.Clientes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Localizacion.LocalizacionActivity;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

/**
 * Acts as its own row-click listener and hands the list view to the base class through
 * setRegistros, so that later adapter lookups go through getRegistros.
 */
public class frgListaClientes extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {

    // indices de las opciones del menu contextual
    private static final int c_opcion_oportunidades = 0;
    /**
     * Each constant is both the position of its label in the listaopcionesmenuclientes string
     * array and the id and order of its menu item, so reordering that array means renumbering
     * these constants and the switch in onContextItemSelected.
     */
    private static final int c_opcion_recibos = 1;
    private static final int c_opcion_locales = 2;
    private static final int c_opcion_presupuestos = 3;
    private static final int c_opcion_pedidos = 4;
    private static final int c_opcion_albaranes = 5;
    private static final int c_opcion_facturas = 6;
    private static final int c_opcion_llamar_movil = 7;
    private static final int c_opcion_llamar_fijo = 8;
    private static final int c_opcion_enviar_correo = 9;
    private static final int c_opcion_mapa = 10;
    private static final int c_opcion_capturar_localizacion = 11;
    private static final int c_opcion_tratamientos = 12;
    private static final int c_opcion_intermediario = 13;
    private static final int c_opcion_gestiondocumental = 14;
    private static final int c_opcion_informe_lista_presupuestos = 15;
    private static final int c_opcion_informe_lista_pedidos = 16;
    private static final int c_opcion_informe_lista_albaranes = 17;
    private static final int c_opcion_informe_lista_facturas = 18;
    private static final int c_opcion_informe_lista_recibos = 19;
    private static final int c_opcion_informe_lista_ordenes_servicio = 20;

    /**
     * The ListView that holds the client rows; it also gets the context menu.
     */
    private ListView flistaclientes;
    /**
     * Labels for the context menu, loaded in onCreateView, where index i labels option i.
     */
    private String[] menuItems;

    /**
     * Zone selector; getValueId on it is sent as the idzonas parameter of every list load.
     */
    private ComboBoxSelectListFromDB fcomboboxzonas;
    private TextView tvintermediariocabecera;
    /**
     * Intermediary id from the arguments; 0 hides the header but is still sent as "0" in each list
     * load.
     */
    private Integer fidintermediarios = 0;
    /**
     * Intermediary title shown in the header next to the id.
     */
    private String ftitulointermediario = "";

    @Override
    protected String getNombreTabla() {
        // Table name the base list fragment gets for this screen.
        return "clientes";
    }

    /**
     * Turns off the automatic first load in onStart, so loads come from the listeners and result
     * handlers in this class.
     */
    public frgListaClientes() {
        //una senal de que no ejecute comando antes de estar toh montao y listo
        setEjecutarComandoInicioEnOnStart(false);
    }

    /**
     * Stores the id and title in the arguments bundle, which onCreate reads back; pass 0 to list
     * clients without an intermediary filter.
     */
    public static frgListaClientes newInstance(int pidintermediarios, String ptitulo){
        frgListaClientes f = new frgListaClientes();
        Bundle args = new Bundle();
        args.putInt("idintermediarios", pidintermediarios);
        args.putString("titulo", ptitulo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults 0 and "" stay, so the list is not limited by intermediary
        // and the header stays hidden.
        if (getArguments() != null) {
            fidintermediarios = getArguments().getInt("idintermediarios");
            ftitulointermediario = getArguments().getString("titulo");
        }
    }

    /**
     * Clears the activity's text filter before anything loads, so a filter left by an earlier
     * screen does not narrow this list, then wires the list, context menu, zone combo, zone
     * search, new-client button and intermediary header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ((iActividadCMD) getActivity()).setFiltro("");
            // infla la vista a partir del layout que he creado
            View view = inflater.inflate(R.layout.fragment_listaclientes, container, false);

            flistaclientes = (ListView) view.findViewById(R.id.lvclientes);
            flistaclientes.setOnItemClickListener(this);
            // Registers the list with the base class; getRegistros().getAdapter() is later used to
            // map positions to records.
            setRegistros(flistaclientes);

            // Long-press now calls onCreateContextMenu, which indexes into menuItems, so the
            // labels are loaded right after.
            registerForContextMenu(getRegistros());
            menuItems = getResources().getStringArray(R.array.listaopcionesmenuclientes);

            // The combo box loads its zones from the shared database adapter, so the adapter is
            // opened with this activity before the combo gets its database.
            DBAdaptador adaptador = DBAdaptador.getInstance();
            adaptador.open(getActivity());

            fcomboboxzonas = (ComboBoxSelectListFromDB) view.findViewById(R.id.cbzonas);
            fcomboboxzonas.open(adaptador.getDb());

            // Starts with id 0 selected and white text.
            fcomboboxzonas.setValue(0);
            fcomboboxzonas.setColorTexto(Color.WHITE);

            fcomboboxzonas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each zone change hides the keyboard and reloads the list with a progress
                    // dialog, sending the new zone id.
                    Utilidades.escondetecladofragment(view.getContext(), view);

                    ejecutaComando(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });


            ImageView ivbuscar = (ImageView) view.findViewById(R.id.ivbuscar);

            // Opens a search over the titulo column of the zonas table with request code 1;
            // onActivityResult puts the chosen id into the combo box.
            ivbuscar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                    i.putExtra("tabla","zonas");
                    i.putExtra("columna","titulo");
                    i.putExtra("tituloventana", getResources().getString(R.string.zona));
                    startActivityForResult(i, 1);
                }
            });




            // Opens the client maintenance screen (opcionmto 6, insert action) with request code
            // 5; when it returns with estadomto true, the list reloads and shows the new record.
            Button btn = (Button) view.findViewById(R.id.btnnuevoregistro);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), actividadMto.class);

                    i.putExtra("opcionmto", 6);
                    i.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                    // Clears the start flag so returning from the child screen does not run the
                    // first load again; onActivityResult decides whether to reload.
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i,5);

                }
            });


            LinearLayout llayoutintermediario = (LinearLayout) view.findViewById(R.id.layoutintermediario);

            tvintermediariocabecera = (TextView) view.findViewById(R.id.tvintermediariocabecera);

            // Header appears only for a positive id; for example id 12 with title "North" reads
            // "Intermediario: (12) - North".
            if(fidintermediarios > 0){
                llayoutintermediario.setVisibility(View.VISIBLE);
                tvintermediariocabecera.setText("Intermediario: ("+fidintermediarios+") - "+ ftitulointermediario);
            }else{
                llayoutintermediario.setVisibility(View.GONE);
            }

            return view;

    }

    /**
     * Handles request codes 1 (zone search), 5 (client maintenance), 2 and 4 (child lists) and 37
     * (location capture); codes from the other child screens only reach super, and every result
     * ends by hiding the keyboard.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Boolean mostrarprogreso = true;

        // seleccion de zona en el buscador
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){

            // A missing id gives -1; the start flag is cleared so onStart does not also start a
            // load.
            int idzona =  data.getIntExtra("id", -1);
            setEjecutarComandoInicioEnOnStart(false);
            fcomboboxzonas.setValue(idzona);

        }

        // mantenimiento de clientes
        if(requestCode == 5 &&  resultCode == Activity.RESULT_OK){
            // estadomto false means the maintenance screen changed nothing, so the list is left as
            // it is.
            Boolean res = data.getBooleanExtra("estadomto", false);
            if(res) {
                int lastinsertedid = -1;

                lastinsertedid = data.getIntExtra("idultimoinsertado" , -1) ;

                // For a new id such as 57, the filter becomes "cc:57" so the reload returns that
                // record; ejecutaComando reads the filter into its parameters before the finally
                // block resets it to null, and the reset also runs if the command throws.
                if (lastinsertedid > 0) {
                    try {
                        ((iActividadCMD) getActivity()).setFiltro("cc:" + String.valueOf(lastinsertedid));
                        ejecutaComando(mostrarprogreso);
                    }finally {
                        ((iActividadCMD) getActivity()).setFiltro(null);
                    }
                }else{
                    ejecutaComando(mostrarprogreso);
                }
            }

        }

        if(requestCode == 2 &&  resultCode == Activity.RESULT_OK){
            Boolean res = data.getBooleanExtra("estadomto", false);
        }

        if(requestCode == 4 &&  resultCode == Activity.RESULT_OK){
            Boolean res = data.getBooleanExtra("estadomto", false);
        }

        // captura de localizacion
        if (resultCode == Activity.RESULT_OK && requestCode == 37){
            // Missing extras fall back to 0 for the coordinates and -1 for the ids.
            Double longitud = data.getDoubleExtra("longitud", 0d);
            Double latitud = data.getDoubleExtra("latitud", 0d);
            int identidades = data.getIntExtra("identidades", -1);
            int idobjeto = data.getIntExtra("idobjeto", -1);

            // Saves only when identidades is present and at least one of idobjeto, longitud or
            // latitud differs from its default; for example identidades 1, idobjeto 57 and
            // coordinates 0,0 is still sent, while identidades -1 always shows the error toast.
            if(identidades != -1 && (idobjeto != -1 || longitud != 0 || latitud != 0 )) {
                ejecutacomandoActualizarLongitudLatitud(identidades, idobjeto, longitud, latitud);
            }else{
                Utilidades.muestraMensajeToast(getActivity(), getString(R.string.datoslocalizacionincorrectos));
            }

        }

        Utilidades.escondeteclado(getActivity());
    }

    /**
     * Sends command "701" without a progress dialog; each value goes as a string, for example
     * longitude 2.5 as "2.5", and the answer comes back to resultadoComando, which reloads the
     * list.
     */
    private void ejecutacomandoActualizarLongitudLatitud(int identidades, int idobjeto, Double longintud, Double latitud) {
        ((iActividadCMD) getActivity()).showProgressDialog(false);
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).addElParametro("identidades", String.valueOf(identidades));
        ((iActividadCMD) getActivity()).addElParametro("idobjeto", String.valueOf(idobjeto));
        ((iActividadCMD) getActivity()).addElParametro("longitud", String.valueOf(longintud));
        ((iActividadCMD) getActivity()).addElParametro("latitud", String.valueOf(latitud));
        ((iActividadCMD) getActivity()).ejecutaElComando("701", this);
    }

    /**
     * Acts only when contextoApp reports a JSON answer; after a "701" save the list reloads
     * quietly, while any other command, such as the "510" list load, goes to the base class and
     * then restores the clients title on the activity.
     */
    @Override
    public void resultadoComando(JSONObject result) {

        if(contextoApp.getHayJSON()) {
            switch (contextoApp.getComandoEntrada()){
                case "701":
                    ejecutaComando(false);
                    break;
                default:
                    super.resultadoComando(result);

                    getActivity().setTitle(getResources().getString(R.string.title_activity_clientes));

                    break;

            }

        }
    }


    @Override
    public Boolean filtrable(){
        return true;
    }

    @Override
    public Boolean lupafiltrable(){
        return true;
    }


    @Override
    public Boolean editable(){
        return false;
    }

    @Override
    public Boolean borrable(){
        return false;
    }

    /**
     * The pfiltro argument is not used, because ejecutaComando reads the filter back from the
     * activity's getFiltro, so the activity must store the filter before calling this.
     */
    @Override
    public void filtro(String pfiltro){
        if(filtrable()) {
            ejecutaComando(true);
        }
    }

    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando(true);
    }


    /**
     * prepararElComando must come before the addElParametro calls; the four parameters (filtro,
     * idzonas, topregistros, idintermediarios) go with command "510", and the answer reaches
     * resultadoComando.
     */
    protected void ejecutaComando(Boolean pmostrarprogreso){

        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(pmostrarprogreso);
        ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        ((iActividadCMD) getActivity()).addElParametro("idzonas",String.valueOf(fcomboboxzonas.getValueId()));
        ((iActividadCMD) getActivity()).addElParametro("topregistros", new Preferencias(getActivity(),false).getTopregistros());
        ((iActividadCMD) getActivity()).addElParametro("idintermediarios", fidintermediarios.toString());
        ((iActividadCMD) getActivity()).ejecutaElComando("510", this);

    }


    /**
     * Builds the menu for the long-pressed row by walking every label index; an entry is added
     * when its access check or field test passes, with id and order equal to the index, and the
     * options with no test (capture location, documents and the quotes, orders, delivery notes,
     * invoices and receipts reports) are always added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if(v.getId() == R.id.lvclientes) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The record under the long-press, taken from the adapter at the pressed position.
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);

            for (int i = 0; i < menuItems.length; i++) {
                if(i == c_opcion_oportunidades){
                    if (mainPlagiser.tieneAccesoA(9))
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else if(i == c_opcion_recibos){
                    if (mainPlagiser.tieneAccesoA(3))
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else if(i == c_opcion_locales){
                    if (mainPlagiser.tieneAccesoA(7))
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else if(i == c_opcion_presupuestos){
                    if (mainPlagiser.tieneAccesoA(14))
                    menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else if(i == c_opcion_pedidos){
                    if (mainPlagiser.tieneAccesoA(19))
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else if(i == c_opcion_albaranes){
                    if (mainPlagiser.tieneAccesoA(20))
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else if(i == c_opcion_facturas){
                    if (mainPlagiser.tieneAccesoA(21))
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else if(i == c_opcion_llamar_movil){
                    // Call entries appear only when the number field is not empty, and the label
                    // shows the number after a colon.
                    if (registro.getField("telefono2").asString().length() > 0) {
                        menu.add(R.id.lvclientes, i, i, menuItems[i] + ": " + registro.getField("telefono2").asString());
                    }
                }else if(i == c_opcion_llamar_fijo){
                    if (registro.getField("telefono").asString().length() > 0) {
                        menu.add(R.id.lvclientes, i, i, menuItems[i] + ": " + registro.getField("telefono").asString());
                    }
                }else if(i == c_opcion_enviar_correo){
                    // Email needs both a non-empty address and activaremail equal to 1.
                    if (registro.getField("email").asString().length() > 0 && registro.getField("activaremail").asInteger() == 1) {
                        menu.add(R.id.lvclientes, i, i, menuItems[i] + ": " + registro.getField("email").asString());
                    }
                }else if(i == c_opcion_mapa){
                    // getDireccionMapa always holds its two "+" separators, so a length above 2
                    // means at least one of the three fields adds text in its string form.
                    if (getDireccionMapa(registro).length() > 2) {
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                    }
                }else if(i == c_opcion_tratamientos){
                    if (mainPlagiser.tieneAccesoA(15))
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else if(i == c_opcion_intermediario){
                    if (mainPlagiser.tieneAccesoA(8))
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else if(i == c_opcion_informe_lista_ordenes_servicio){
                    if (mainPlagiser.tieneAccesoA(5))
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }else{
                    menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }

            }
        }

    }


    /**
     * Only handles items in the client list group; any other item goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if(item.getGroupId() == R.id.lvclientes) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Looks the record up again from the menu's position, because the menu does not carry
            // it.
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            int menuItemIndex = item.getItemId();
            Intent i;

            //llenar parametros a enviar
            switch (menuItemIndex) {
                // Each list option opens actividadLista with its own opcionlista code and the
                // client's id and name as the main object, with the secondary objects set to 0 and
                // "".
                case c_opcion_oportunidades:
                    i = new Intent(getActivity(), actividadLista.class);
                    i.putExtra("opcionlista", 9);
                    i.putExtra("idobjeto", registro.getField("idclientes").asInteger());
                    i.putExtra("tituloobjeto", registro.getField("cliente").asString());

                    i.putExtra("idobjeto2", (int) 0);
                    i.putExtra("tituloobjeto2", "");

                    i.putExtra("idobjeto3", (int) 0);
                    i.putExtra("tituloobjeto3", "");

                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 12);
                    break;
                case c_opcion_recibos:
                    i = new Intent(getActivity(), actividadLista.class);
                    i.putExtra("opcionlista", 3);
                    i.putExtra("idobjeto", registro.getField("idclientes").asInteger());
                    i.putExtra("tituloobjeto", registro.getField("cliente").asString());

                    i.putExtra("idobjeto2", (int) 0);
                    i.putExtra("tituloobjeto2", "");

                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 2);
                    break;
                case c_opcion_locales:
                    i = new Intent(getActivity(), actividadLista.class);
                    i.putExtra("opcionlista", 7);
                    i.putExtra("idobjeto", registro.getField("idclientes").asInteger());
                    i.putExtra("tituloobjeto", registro.getField("cliente").asString());

                    // Unlike the other list options, this one sends no idobjeto3 extra.
                    i.putExtra("idobjeto2", 0);
                    i.putExtra("tituloobjeto2", "");

                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 4);
                    break;
                case c_opcion_presupuestos:
                    i = new Intent(getActivity(), actividadLista.class);
                    i.putExtra("opcionlista", 14);
                    i.putExtra("idobjeto", registro.getField("idclientes").asInteger());
                    i.putExtra("tituloobjeto", registro.getField("cliente").asString());

                    i.putExtra("idobjeto2", (int) 0);
                    i.putExtra("tituloobjeto2", "");

                    i.putExtra("idobjeto3", (int) 0);
                    i.putExtra("tituloobjeto3", "");

                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 24);
                    break;
                case c_opcion_pedidos:
                    i = new Intent(getActivity(), actividadLista.class);
                    i.putExtra("opcionlista", 19);
                    i.putExtra("idobjeto", registro.getField("idclientes").asInteger());
                    i.putExtra("tituloobjeto", registro.getField("cliente").asString());

                    i.putExtra("idobjeto2", 0);
                    i.putExtra("tituloobjeto2", "");

                    i.putExtra("idobjeto3", 0);
                    i.putExtra("tituloobjeto3", "");

                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 34);
                    break;
                case c_opcion_albaranes:
                    i = new Intent(getActivity(), actividadLista.class);
                    i.putExtra("opcionlista", 20);
                    i.putExtra("idobjeto", registro.getField("idclientes").asInteger());
                    i.putExtra("tituloobjeto", registro.getField("cliente").asString());

                    i.putExtra("idobjeto2", 0);
                    i.putExtra("tituloobjeto2", "");

                    i.putExtra("idobjeto3", 0);
                    i.putExtra("tituloobjeto3", "");

                    setEjecutarComandoInicioEnOnStart(false);
                    // Uses request code 24, the same code as quotes, so a result cannot tell the
                    // two screens apart.
                    startActivityForResult(i, 24);
                    break;
                case c_opcion_facturas:
                    i = new Intent(getActivity(), actividadLista.class);
                    i.putExtra("opcionlista", 21);
                    i.putExtra("idobjeto", registro.getField("idclientes").asInteger());
                    i.putExtra("tituloobjeto", registro.getField("cliente").asString());

                    i.putExtra("idobjeto2", 0);
                    i.putExtra("tituloobjeto2", "");

                    i.putExtra("idobjeto3", 0);
                    i.putExtra("tituloobjeto3", "");

                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 35);
                    break;
                // Calls the same field the menu label showed.
                case c_opcion_llamar_movil:
                    Utilidades.llamarTelefono(getActivity(), registro.getField("telefono2").asString());
                    break;
                case c_opcion_llamar_fijo:
                    Utilidades.llamarTelefono(getActivity(), registro.getField("telefono").asString());
                    break;
                case c_opcion_enviar_correo:
                    Utilidades.enviarEmail(getActivity(), new String[]{registro.getField("email").asString()}, "");
                    break;
                case c_opcion_mapa:
                    verMapa(registro);
                    break;
                // Captures the position for entity 1 and this client; the result returns with code
                // 37 and is saved with command "701".
                case c_opcion_capturar_localizacion:
                    setEjecutarComandoInicioEnOnStart(false);
                    capturaLocalizacion(1, registro.getField("idclientes").asInteger());
                    break;
                case c_opcion_tratamientos:
                    i = new Intent(getActivity(), actividadLista.class);
                    i.putExtra("opcionlista", 15);
                    i.putExtra("idobjeto", registro.getField("idclientes").asInteger());
                    i.putExtra("tituloobjeto", registro.getField("cliente").asString());

                    i.putExtra("idobjeto2", (int) 0);
                    i.putExtra("tituloobjeto2", "");

                    i.putExtra("idobjeto3", (int) 0);
                    i.putExtra("tituloobjeto3", "");

                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 30);
                    break;
                case c_opcion_intermediario:
                    // The value is stored in tag form and converted with idTagTovalue. A client with
                    // no intermediary, or a tag that cannot be read, shows a message instead.
                    int idintermediarios = 0;
                    try {
                        idintermediarios = Integer.parseInt(Utilidades.idTagTovalue(registro.getField("idintermediarios").asString()));
                    }catch (Exception e){}
                    if (idintermediarios <= 0) {
                        Utilidades.muestraMensajeToast(getActivity(), getString(R.string.intermediario) + ": " + getString(R.string.nohaydatos));
                        break;
                    }
                    // Shows the intermediary read-only (opcionmto 8) with request code 9; unlike
                    // the other launches, the start flag is left as it is here.
                    i = new Intent(getActivity(), actividadMto.class);
                    i.putExtra("opcionmto", 8);
                    i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
                    i.putExtra("idobjeto", idintermediarios);
                    startActivityForResult(i, 9);
                    break;
                case c_opcion_gestiondocumental:
                    // Opens the document list for entity 1 and this client, passing -1 for the two
                    // other ids.
                    Utilidades.muestraListaDocumentos(this, 1, registro.getField("idclientes").asInteger(), -1,-1, registro.getField("cliente").asString());
                    break;
                case c_opcion_informe_lista_presupuestos: {
                    // Each report option opens a report picker with 7 and its own report number (2
                    // to 7), a parameter string built from IDCLIENTES and DESDE both set to the
                    // client id, and a title of the section name followed by the client field's
                    // string form.
                    Integer idcliente = registro.getField("idclientes").asInteger();
                    cSeleccionInforme.newInstance(getActivity(), 7, 2,
                            cSeleccionInforme.setParametro("IDCLIENTES", idcliente.toString()) + cSeleccionInforme.setParametro("DESDE", idcliente.toString()),
                            idcliente.toString(), getString(R.string.presupuestos) + " " + registro.getField("cliente").toString(),
                            1, idcliente).show();
                    break;
                }
                case c_opcion_informe_lista_pedidos: {
                    Integer idcliente = registro.getField("idclientes").asInteger();
                    cSeleccionInforme.newInstance(getActivity(), 7, 3,
                            cSeleccionInforme.setParametro("IDCLIENTES", idcliente.toString()) + cSeleccionInforme.setParametro("DESDE", idcliente.toString()),
                            idcliente.toString(), getString(R.string.pedidos) + " " + registro.getField("cliente").toString(),
                            1, idcliente).show();
                    break;
                }
                case c_opcion_informe_lista_albaranes: {
                    Integer idcliente = registro.getField("idclientes").asInteger();
                    cSeleccionInforme.newInstance(getActivity(), 7, 4,
                            cSeleccionInforme.setParametro("IDCLIENTES", idcliente.toString()) + cSeleccionInforme.setParametro("DESDE", idcliente.toString()),
                            idcliente.toString(), getString(R.string.albaranes) + " " + registro.getField("cliente").toString(),
                            1, idcliente).show();
                    break;
                }
                case c_opcion_informe_lista_facturas: {
                    Integer idcliente = registro.getField("idclientes").asInteger();
                    cSeleccionInforme.newInstance(getActivity(), 7, 5,
                            cSeleccionInforme.setParametro("IDCLIENTES", idcliente.toString()) + cSeleccionInforme.setParametro("DESDE", idcliente.toString()),
                            idcliente.toString(), getString(R.string.facturas) + " " + registro.getField("cliente").toString(),
                            1, idcliente).show();
                    break;
                }
                case c_opcion_informe_lista_recibos: {
                    Integer idcliente = registro.getField("idclientes").asInteger();
                    cSeleccionInforme.newInstance(getActivity(), 7, 6,
                            cSeleccionInforme.setParametro("IDCLIENTES", idcliente.toString()) + cSeleccionInforme.setParametro("DESDE", idcliente.toString()),
                            idcliente.toString(), getString(R.string.recibos) + " " + registro.getField("cliente").toString(),
                            1, idcliente).show();
                    break;
                }
                case c_opcion_informe_lista_ordenes_servicio: {
                    Integer idcliente = registro.getField("idclientes").asInteger();
                    cSeleccionInforme.newInstance(getActivity(), 7, 7,
                            cSeleccionInforme.setParametro("IDCLIENTES", idcliente.toString()) + cSeleccionInforme.setParametro("DESDE", idcliente.toString()),
                            idcliente.toString(), getString(R.string.ordenesdeservicio) + " " + registro.getField("cliente").toString(),
                            1, idcliente).show();
                    break;
                }
                default:
                    break;

            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Starts the location screen with the entity and object ids, which come back as extras under
     * the same keys with request code 37.
     */
    private void capturaLocalizacion(int identidades, int idobjeto) {

        Intent i = new Intent(getActivity(), LocalizacionActivity.class);

        i.putExtra("identidades", identidades);
        i.putExtra("idobjeto", idobjeto);

        startActivityForResult(i, 37);

    }

    /**
     * Opens the client in view mode with request code 5, so a return with estadomto true reloads
     * the list, narrowed to idultimoinsertado when that id is positive.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int idcliente = ((CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(position)).getField("idclientes").asInteger();

        Intent i = new Intent(getActivity(), actividadMto.class);
        i.putExtra("opcionmto", 6);
        i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        i.putExtra("idobjeto", idcliente);
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(i, 5);
    }

    /**
     * Builds the row adapter over the base class's record list with the itemlistaclientes layout;
     * setViewComponentes fills one row view for each record.
     */
    @Override
    protected BaseAdapter crearAdaptador() {
        return new AdaptadorTableFieldList(getActivity(),getListaRegistros(), R.layout.itemlistaclientes) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View view) {
                //cambiar la imagen
                ImageView img = (ImageView) view.findViewById(R.id.ivIconoClientes);
                String pendienteverificar = registro.getField("pendienteverificar").asString();

                // The pending icon is used only when usartablatemporal is "1" and
                // pendienteverificar is above 0; in that case pendienteverificar must hold an
                // integer string, or parseInt throws NumberFormatException.
                if(registro.getField("usartablatemporal").asString().equals("1")){
                    if(Integer.parseInt(pendienteverificar)>0){
                        img.setImageResource(R.drawable.ic_cliente_pendiente);
                    }else{
                        img.setImageResource(R.drawable.ic_cliente);
                    }
                }else{
                    img.setImageResource(R.drawable.ic_cliente);
                }


                //concatenar informacion en cada textview
                TextView tvcliente = ((TextView) view.findViewById(R.id.tvcliente));
                tvcliente.setText(registro.getField("idclientes").asString() + " - " + registro.getField("cliente").asString());

                TextView tvdireccion = ((TextView) view.findViewById(R.id.tvdireccion));
                tvdireccion.setText(registro.getField("direccion").asString());

                TextView tvcp = ((TextView) view.findViewById(R.id.tvcp));
                tvcp.setText(registro.getField("codigopostal").asString());

                TextView tvpoblacion = ((TextView) view.findViewById(R.id.tvpoblacion));
                tvpoblacion.setText(registro.getField("poblacion").asString());

                TextView tvzona = ((TextView) view.findViewById(R.id.tvzona));
                tvzona.setText(registro.getField("zona").asString());

                // Colour order is fixed: inactive (grey) wins over blocked (red), which wins over
                // atencion; for example activo 0 with bloqueado 1 shows grey.
                if(registro.getField("activo").asInteger() == 0){
                    tvcliente.setTextColor(frgListaClientes.this.getResources().getColor(R.color.gris));
                }else if(registro.getField("bloqueado").asInteger() == 1){
                    tvcliente.setTextColor(frgListaClientes.this.getResources().getColor(R.color.rojo));
                }else if(registro.getField("atencion").asInteger() == 1){
                    tvcliente.setTextColor(frgListaClientes.this.getResources().getColor(R.color.fondoboton));
                }else{
                    tvcliente.setTextColor(frgListaClientes.this.getResources().getColor(R.color.fondoactionbar));
                }
            }

            // Maps a state to a receipt icon: 2 or 3 paid, 4 or 5 returned, any other value
            // pending.
            private int getIcono(Integer pestado) {
                int res;
                switch (pestado) {
                    case 2:
                    case 3:
                        res = R.drawable.ic_reciboscobrados;
                        break;
                    case 4:
                    case 5:
                        res = R.drawable.ic_recibosdevueltos;
                        break;
                    default:
                        res = R.drawable.ic_recibospendientes;
                }
                return res;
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

    /**
     * Passes the number to the shared phone helper.
     */
    private void llamar(String telef) {
        Utilidades.llamarTelefono(getActivity(), telef);
    }

    /**
     * enviarEmail takes an array of addresses, so the single address is wrapped in a one-element
     * array.
     */
    private void mandarCorreo(String correo) {

        String[] CC = {correo};
        Utilidades.enviarEmail(getActivity(), CC, "");

    }

    /**
     * Passes the client name, longitude, latitude and address parts as strings to the map helper,
     * with an empty last argument.
     */
    private void verMapa(CTFieldList cliente){

        //muestra la ubicacion del cliente en el mapa
        Utilidades.muestraMapaGoogle(getActivity(), cliente.getField("cliente").asString(),cliente.getField("longitud").asString(),cliente.getField("latitud").asString(),cliente.getField("direccion").asString(),cliente.getField("poblacion").asString(),cliente.getField("codigopostal").asString(),"");

    }

    /**
     * Opens turn-by-turn navigation to the joined address; a value of "null+null+null", where all
     * three fields print as null, shows a toast instead.
     */
    private void verRuta(CTFieldList cliente){
        String direccion = getDireccionMapa(cliente);

        if(direccion == null || direccion.equals("null+null+null")){
            Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.direccionvacia));
        }else{
            // Uri.encode leaves the "+" separators alone and escapes the rest, so "08001+Town+Main
            // St 5" becomes "08001+Town+Main%20St%205".
            Uri location = Uri.parse("google.navigation:q=" + Uri.encode(direccion, "+"));
            Utilidades.muestraMapa(getActivity(),location);
        }

    }

    //concatena la direccion para poderla buscar en google maps y que pueda navegar directamente
    public String getDireccionMapa(CTFieldList cliente){
        // Joins postal code, town and street with "+" using each field object's string form rather
        // than asString.
        return cliente.getField("codigopostal")+"+"+cliente.getField("poblacion")+"+"+cliente.getField("direccion");
    }

    @Override
    public void actualizaProgreso(Integer progress) {

    }

    @Override
    public void procesoCancelado() {

    }



}
