/*
 * Shows the earlier treatments attached to the treatment record held by the hosting actividadMto,
 * as a read-only list under a header. onCreate takes the treatment id and title from row 0 of the
 * record's Tratamientos table. onCreateView wires the list, its context menu and the new-record
 * button. onStart fills the header. The list rows never come from a server query: ejecutaComando
 * passes the record's own Tratamientosanteriores table to simularResultadoComando, and
 * crearAdaptador draws each row. Tapping a row opens another actividadMto for that row's
 * treatment.
 */
package com.teltemex.erp.fragmentos.Tratamientos;

import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Tratamientos.CTratamientos;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;

import org.json.JSONObject;

/**
 * The fragment is its own item-click listener, so onItemClick below handles taps on the list.
 */
public class frgListaTratamientosanteriores extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener{

    Button btnnuevoregistro;

    TextView tvtratamientocabecera;
    TextView tvclientecabecera;
    TextView tvlocalcabecera;

    /**
     * Shared record. It is the same object the hosting activity returns from getRegistroMto, cast
     * to CTratamientos.
     */
    protected CTratamientos fRegistroMto;

    private static final int c_opcion_llamar_movil = 0;

    private ListView flistatratamientosanteriores;

    private String[] menuItems;

    /**
     * True only when the record's maintenance action is insert. cargaRegistroMto uses it to pick
     * the header text.
     */
    private boolean modo_insert(){
        return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_INSERT;
    }

    /**
     * Starts as 0. onCreate replaces it from the record and then, if arguments exist, from the
     * "idtratamientos" argument.
     */
    private int fidtratamientos = 0;
    private String ftitulotratamientos = "";

    protected void assignRegistro() {

        fRegistroMto = (CTratamientos) getRegistroMto();

    }

    /**
     * Casts the hosting activity to actividadMto, so this fragment only works inside that activity
     * or a subclass. Any other host throws ClassCastException.
     */
    private CTratamientos getRegistroMto(){
        return  (CTratamientos)((actividadMto)getActivity()).getRegistroMto();
    }

    /**
     * Returns the record's previous-treatments table. It is the source that ejecutaComando passes
     * to the base list.
     */
    private CTTableFieldList getRegistroMto_Tratamientosanteriores(){
        return  (CTTableFieldList)((CTratamientos)((actividadMto)getActivity()).getRegistroMto()).getTratamientosanteriores();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // fRegistroMto is assigned before super.onCreate, so it is already set during the base
        // class's creation code.
        assignRegistro();

        super.onCreate(savedInstanceState);

        // Integer.parseInt throws NumberFormatException if the "idtratamientos" field of row 0 is
        // not numeric text, and creation then fails.
        fidtratamientos = Integer.parseInt(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"idtratamientos").asString());
        ftitulotratamientos = getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"titulo").asString();

        // get arguments
        if (getArguments()!= null) {

            // getInt returns 0 when the bundle has no "idtratamientos" key. Non-null arguments
            // without that key therefore reset the id to 0.
            this.fidtratamientos = getArguments().getInt("idtratamientos");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_listatratamientos_tratamientosanteriores, container, false);

        tvtratamientocabecera = (TextView) rootView.findViewById(R.id.tvtratamientocabecera);
        tvclientecabecera = (TextView) rootView.findViewById(R.id.tvclientecabecera);
        tvlocalcabecera = (TextView) rootView.findViewById(R.id.tvlocalcabecera);


        flistatratamientosanteriores = (ListView)rootView.findViewById(R.id.lvtratamientosanteriores);

        flistatratamientosanteriores.setOnItemClickListener(this);

        // Hands the ListView to the base class. getRegistros then returns that same view for the
        // context-menu registration.
        setRegistros(flistatratamientosanteriores);

        registerForContextMenu(getRegistros());

        // Loads the option labels for the context menu.
        menuItems = getResources().getStringArray(R.array.listaopcionesmenutratamientostratamientosanteriores);


        FrameLayout lynuevoregistro = (FrameLayout)rootView.findViewById(R.id.lynuevoregistro);

        btnnuevoregistro = (Button) rootView.findViewById(R.id.btnnuevoregistro);

        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new  Intent(getActivity(),actividadMto.class);
                i.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                i.putExtra("idobjeto", fidtratamientos);
                i.putExtra("titulo", ftitulotratamientos);
                setEjecutarComandoInicioEnOnStart(false);

                //Cargar el objeto servicio
                Comunicador.setObjeto(fRegistroMto);

            }
        });


        // When the activity reports it is not editable, the whole container with the new-record
        // button is removed from the layout.
        if (!((actividadMto)getActivity()).editable()){
            lynuevoregistro.setVisibility(View.GONE);
        }

        return rootView;

    }


   @Override
     public void onStart() {

        super.onStart();

        // Runs on every start, so the header is refreshed each time the fragment returns to the
        // screen.
        cargaRegistroMto();

    }


    public void cargaRegistroMto(){

        // Insert mode shows only the "new treatment" title. The client and location headers keep
        // their layout defaults.
        if (modo_insert())
        {

            tvtratamientocabecera.setText(getResources().getString(R.string.nuevotratamiento));

        } else{

            if (((actividadMto)getActivity()).getRegistroMto()!=null)
            {

                // Builds "<servicio string>: service / treatment". For example, idservicios 12 and
                // idtratamientos 45 give "…: 12 / 45".
                tvtratamientocabecera.setText(getResources().getString(R.string.servicio)+": "+getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"idservicios").asString()+" / "+getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"idtratamientos").asString());
                tvclientecabecera.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"clientes").asString());
                tvlocalcabecera.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"localescliente").asString());


            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void resultadoComando(JSONObject resultado)  {

        super.resultadoComando(resultado);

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


    @Override
    public void filtro(String valor){

        // filtrable always returns true here, so every call reloads from the in-memory table. The
        // value argument is not read in this method.
        if (filtrable()) {

            this.ejecutaComando(false);

        }

    }



    @Override
    protected void ejecutaComandoInicio(){

        this.ejecutaComando(true);

    }



    protected void ejecutaComando(Boolean mostrarprogreso){


            // Feeds the stored table to the base class as if it were a command result, so no
            // request or progress display happens.
            super.simularResultadoComando(getRegistroMto_Tratamientosanteriores());

    }


    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer value) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (v.getId()==R.id.lvtratamientosanteriores) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            CTFieldList registro = (CTFieldList)((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(info.position);

            // Create the menu title as the first row of menu
            menu.setHeaderTitle(R.string.opciones);

            for (int i = 0; i<menuItems.length; i++) {
            }
        }


    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getGroupId()==R.id.lvclienteslocales) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

            int menuItemIndex = item.getItemId();

            return true;
        }

        return super.onContextItemSelected(item);

    }


    @Override
    protected BaseAdapter crearAdaptador() {

        // Binds each row of the base class's record list to the itemlista_tratamientosanteriores
        // layout.
        return new AdaptadorTableFieldList(getActivity(),super.getListaRegistros(),R.layout.itemlista_tratamientosanteriores) {


            @Override
            protected void setViewComponentes(CTFieldList registro, View vista) {

                ((TextView)vista.findViewById(R.id.tvestadodocumento)).setText(registro.getField("nv").asString());
                ((TextView)vista.findViewById(R.id.tvservicio)).setText(registro.getField("idservicios").asString()+" / "+registro.getField("idtratamientos").asString());

                TextView tvfechahasta = (TextView) vista.findViewById(R.id.tvfechahasta);

                // If a date field is missing or cannot be formatted, the exception is caught and
                // the view is blanked. One bad field does not stop the row from being drawn.
                try{
                    tvfechahasta.setText(registro.getField("fechahasta").asDateString(frgListaTratamientosanteriores.this.getActivity()));
                }
                catch (Exception e) {

                    tvfechahasta.setText("");
                }

                ((TextView)vista.findViewById(R.id.tvgarantia)).setText(registro.getField("garantia").asString());

                TextView tvtotal = (TextView) vista.findViewById(R.id.tvtotal);

                try{
                    // The total is formatted by Utilidades.mostrarDatoDecimal and followed by a
                    // space and the euro sign. Any failure leaves the text empty.
                    tvtotal.setText(Utilidades.mostrarDatoDecimal(registro.getField("total").asString())+" \u20AC");
                }
                catch (Exception e) {

                    tvtotal.setText("");
                }

                ((TextView)vista.findViewById(R.id.tvtrabajos)).setText(registro.getField("trabajos").asString());

                TextView tvfechachoque = (TextView) vista.findViewById(R.id.tvfechachoque);

                try{
                    tvfechachoque.setText(registro.getField("fechachoque").asDateString(frgListaTratamientosanteriores.this.getActivity()));
                }
                catch (Exception e) {

                    tvfechachoque.setText("");
                }

                TextView tvhorachoque = (TextView) vista.findViewById(R.id.tvhorachoque);

                try{
                    // The time uses asTimeString with no context, unlike the date fields. It is
                    // caught and blanked the same way.
                    tvhorachoque.setText(registro.getField("horachoque").asTimeString());
                }
                catch (Exception e) {

                    tvhorachoque.setText("");
                }

            }

            private int getIcono(Integer estado) {
                switch (estado) {
                    case 2:
                    case 3: return R.drawable.ic_reciboscobrados;
                    case 4:
                    case 5: return R.drawable.ic_recibosdevueltos;
                    default: return R.drawable.ic_recibospendientes;
                }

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
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    public void saveData() {


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


        // Get the Item from ListView
        CTFieldList itemlista = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(position);

        // Takes the treatment id from the tapped row, not from the header record. This lets the
        // opened screen show that earlier treatment.
        int idtratamientos = itemlista.getField("idtratamientos").asInteger();

        Intent intent = new Intent(getActivity(), actividadMto.class);

        // Maintenance option 19 with the row's id as "idobjeto". The result comes back with
        // request code 29 through onActivityResult, which only calls super.
        intent.putExtra("opcionmto", 19);
        intent.putExtra("idobjeto", idtratamientos);

        setEjecutarComandoInicioEnOnStart(false);

        startActivityForResult(intent, 29);

    }

    @Override
    protected String getNombreTabla() {
        // Table name reported to the base class. It is the same name as the record table that
        // fills this list.
        return "tratamientosanteriores";
    }

}
