/*
 * Shows the texts linked to one budget in a list and lets the user add, reorder or delete them
 * through one server command. The budget id and title come from the fragment arguments built by
 * newInstance. The new-record button and the context menu each set the maintenance state and the
 * ids or order step that the action needs. ejecutaComandoInicio then sends all of them through the
 * host activity as command 686, with this fragment receiving the answer. resultadoComando shows
 * any error and puts the state back to list, so a later run lists rows unless an action sets
 * another state first.
 */
package com.teltemex.erp.fragmentos.Presupuestos;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

/**
 * Use the {@link frgListaTextosPresupuesto#newInstance} factory method to
 * create an instance of this fragment.
 */
public class frgListaTextosPresupuesto extends frgBaseIFragmentoCMDListView {

    private Button btnnuevoregistro;
    private ListView flistatextos;

    /**
     * Link-row id taken from the row picked in the context menu; it is null until a row is picked,
     * and String.valueOf then sends the text "null".
     */
    private Integer fidtextospresuclic;
    /**
     * Budget id read from the arguments; it stays -1 when the fragment has no arguments.
     */
    private int fidpresuclic = -1;
    /**
     * Text id returned by the search screen or read from the row being deleted; -1 until one of
     * those happens.
     */
    private int fidtextos = -1;
    private String ftitulo = null;
    private DBAdaptador fbd;
    /**
     * Request code that onActivityResult checks to recognise the text search result.
     */
    private final int c_buscartextos = 1;
    /**
     * Its ordinal goes to the server as subopcion; it starts as list so that the first command
     * only loads rows.
     */
    private constantes.tprocesomantenimiento festadoproceso = constantes.tprocesomantenimiento.lista;
    /**
     * Order step sent as "orden": -1 for decrement and 1 for increment; it is 0 until a reorder is
     * chosen.
     */
    private int fincrementardecrementar = 0;

    public frgListaTextosPresupuesto() {
        // Required empty public constructor
    }


    public static frgListaTextosPresupuesto newInstance(int idpresupuesto, String titulo) {
        frgListaTextosPresupuesto fragment = new frgListaTextosPresupuesto();
        Bundle args = new Bundle();
        args.putInt("idpresuclic", idpresupuesto);
        args.putString("titulo", titulo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults above remain; a missing title becomes an empty string.
        if( getArguments()!=null ){
            fidpresuclic = getArguments().getInt("idpresuclic");
            ftitulo = getArguments().getString("titulo","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View lview = inflater.inflate(R.layout.fragment_listatextospresupuestos, container, false);
        ((actividadMto)getActivity()).muestraTvPendienteVerificar(false,"");
        flistatextos = (ListView) lview.findViewById(R.id.lvlistatextos);
        // The base class keeps this list view, and registerForContextMenu gets it back from there
        // so long presses open the menu built below.
        setRegistros(flistatextos);
        registerForContextMenu(getRegistros());
        btnnuevoregistro = (Button) lview.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is set to add before the search opens, so the command sent after a
                // text is picked inserts it.
                festadoproceso = constantes.tprocesomantenimiento.add;
                muestraSeleccionTexto();
            }
        });

        return lview;
    }

    @Override
    protected BaseAdapter crearAdaptador(){
        return new AdaptadorTableFieldList(getActivity(),getListaRegistros(), R.layout.itemlistatextospresupuestos) {

            @Override
            protected int getIdIconToOK() {
                return 0;
            }
            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected void setViewComponentes(CTFieldList registro, View v) {
                TextView textos = (TextView) v.findViewById(R.id.tvtextos);
                // Each row shows its order and text; a row with orden 2 and textos "Pago" reads "2
                // : Pago".
                textos.setText(registro.getField("orden").asString() + " : " + registro.getField("textos").asString());
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the text search is used; a cancelled search sends nothing and
        // leaves fidtextos as it was.
        if( requestCode == c_buscartextos){
            if( resultCode == Activity.RESULT_OK){
                // A result without an "id" extra gives -1.
                fidtextos = data.getIntExtra("id",-1);
                ejecutaComandoInicio();
            }
        }
    }

    private void muestraSeleccionTexto(){
        // Clears the base flag that is named for running the start command in onStart; here the
        // command is sent from onActivityResult once a text is chosen.
        setEjecutarComandoInicioEnOnStart(false);
        Intent lintbuscadorFromweb = new Intent(getActivity(),BuscadorFromWeb.class);
        lintbuscadorFromweb.putExtra("tabla","textos");
        lintbuscadorFromweb.putExtra("columna","titulo");
        lintbuscadorFromweb.putExtra("busquedarapida",false);
        lintbuscadorFromweb.putExtra("cargardatosalinicio",true);
        lintbuscadorFromweb.putExtra("admitenull",true);
        lintbuscadorFromweb.putExtra("mostraropciontodos",false);
        lintbuscadorFromweb.putExtra("tituloventana",getResources().getString(R.string.textos));
        startActivityForResult(lintbuscadorFromweb,c_buscartextos);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the text list builds this menu. The item ids 0, 1 and 2 match the switch cases in
        // onContextItemSelected, and the list id is used as the group.
        if( v.getId() == R.id.lvlistatextos){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            CTFieldList registro = (CTFieldList)((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            menu.add(R.id.lvlistatextos, 0, 0, getString(R.string.decrementarorden) + ": " + registro.getField("textos").asString());
            menu.add(R.id.lvlistatextos, 1, 1, getString(R.string.incrementarorden) + ": " + registro.getField("textos").asString());
            menu.add(R.id.lvlistatextos, 2, 2, getString(R.string.borrar) + ": " + registro.getField("textos").asString());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean lconsumido = false;
        // Items from other groups are passed to the superclass below.
        if( item.getGroupId() == R.id.lvlistatextos ){
            lconsumido = true;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            final CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(info.position);
            switch (item.getItemId()){
                case 0:
                    festadoproceso = constantes.tprocesomantenimiento.modificar;
                    fidtextospresuclic = registro.getField("idtextospresuclic").asInteger();
                    // Decrement sends -1 as orden; the increment case below sends 1.
                    fincrementardecrementar=-1;
                    ejecutaComandoInicio();
                    break;
                case 1:
                    festadoproceso = constantes.tprocesomantenimiento.modificar;
                    fidtextospresuclic = registro.getField("idtextospresuclic").asInteger();
                    fincrementardecrementar=1;
                    ejecutaComandoInicio();
                    break;
                case 2:
                    // Deletion waits for confirmation. The row's ids and the delete state are set
                    // only when the user accepts, and cancelling changes nothing.
                    Utilidades.muestraMensajeAceptarOCancelar(getActivity(), getString(R.string.borrar),
                            getString(R.string.quieresborrar) + "\n" + registro.getField("textos").asString(),
                            new Utilidades.OnClickListenerDialogSiONogResult() {
                                @Override
                                public void onClickAceptar() {
                                    fidtextospresuclic = registro.getField("idtextospresuclic").asInteger();
                                    fidtextos = registro.getField("idtextos").asInteger();
                                    festadoproceso = constantes.tprocesomantenimiento.borrar;
                                    ejecutaComandoInicio();
                                }

                                @Override
                                public void onClickCancelar() {

                                }
                            });
                    break;
            }
        }
        if( !lconsumido ){
            return super.onContextItemSelected(item);
        }else{
            return true;
        }
    }


    /**
     * prepararElComando comes first to begin the command. All five parameters are sent on every
     * call, so values left over from an earlier action go along even when the current state does
     * not need them.
     */
    @Override
    protected void ejecutaComandoInicio() {
        ((iActividadCMD)getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).showProgressDialog(false);
        ((iActividadCMD)getActivity()).addElParametro("idpresuclic",String.valueOf(fidpresuclic));
        ((iActividadCMD)getActivity()).addElParametro("idtextos",String.valueOf(fidtextos));
        ((iActividadCMD)getActivity()).addElParametro("subopcion",String.valueOf(festadoproceso.ordinal()));
        ((iActividadCMD)getActivity()).addElParametro("idtextospresuclic",String.valueOf(fidtextospresuclic));
        ((iActividadCMD)getActivity()).addElParametro("orden",String.valueOf(fincrementardecrementar));

        ((iActividadCMD)getActivity()).ejecutaElComando("686", this);
    }

    @Override
    protected String getNombreTabla(){
        return "textospresuclic";
    }


    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    /**
     * Tells the host that this list cannot be filtered or edited but rows can be deleted.
     */
    @Override
    public Boolean filtrable(){
        return false;
    }
    @Override
    public Boolean lupafiltrable(){
        return false;
    }
    @Override
    public Boolean editable(){
        return false;
    }
    @Override
    public Boolean borrable(){
        return true;
    }

    @Override
    public void filtro(String pfiltro) {

    }

    @Override
    public void resultadoComando(JSONObject json) {
        // The base class handles the response first; after that, any error recorded in contextoApp
        // is shown.
        super.resultadoComando(json);
        if (contextoApp.hayErrores()) {
            contextoApp.showAlertDialog(contextoApp.getTextoError(), getActivity());
        }
        // The state returns to list after every response, error or not, so a repeated run does not
        // redo an add, reorder or delete.
        festadoproceso = constantes.tprocesomantenimiento.lista;
    }
}
