/*
 * Shows the concepts attached to one job as a list and lets the user add or remove them through a
 * remote command. Adding starts at the new-record button, which opens a multi-choice dialog filled
 * from the local dddconceptos table, with the concepts already in the list pre-checked. Accepting
 * builds a row set from every checked concept and runs command 232 with it as JSON. Deleting
 * starts from a long press, which stores the row's iddddconceptos and runs the same command in
 * borrar mode. The mode lives in festadoproceso, is sent as the ordinal in subopcion, and goes
 * back to lista whenever a result arrives.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.clases.IdTitulo;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.interfaces.iActividadCMD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento CMD que muestra la lista de los conceptos contenidos en el trabajo.
 *
 */
public class frgMtoDiagnosisCertificadoConceptos extends frgBaseIFragmentoCMDListView {
    /**
     * Job id from the arguments. It is sent as idtrabajos with every command and written into each
     * row built for adding.
     */
    private int fidtrabajos = -1;
    /**
     * Read-only flag, read from the "mtosolover" key. When true, it hides the new-record frame and
     * makes the context menu empty.
     */
    private boolean fsololectura = false;
    private ListView flistaconceptos;
    private Button btnnuevoregistro;
    /**
     * Concept chosen for deletion. It stays -1 until a delete is picked, yet it is sent with every
     * command.
     */
    private int fiddddconceptos = -1;
    private DBAdaptador fbd;
    /**
     * Rows built by the dialog's accept handler. It is null until then, and getJSONToString reads
     * it.
     */
    private CTTableFieldList flistaconceptosparaadd = null;

    /**
     * Mode shared by the button, the dialog, the context menu and the command.
     * ejecutaComandoInicio sends its ordinal as subopcion.
     */
    private constantes.tprocesomantenimiento festadoproceso = constantes.tprocesomantenimiento.lista;


    // Método utilizado para crear una nuevo objeto de tipo frgMtoDiagnosisCertificadoConceptos y setear parámetros por
    // send
    public static frgMtoDiagnosisCertificadoConceptos newInstance(int idtrabajos,boolean sololectura) {
        // The arguments go into a Bundle so Android can restore them when it re-creates the
        // fragment.
        final frgMtoDiagnosisCertificadoConceptos fragmento = new frgMtoDiagnosisCertificadoConceptos();
        Bundle args = new Bundle();
        args.putInt("idtrabajos", idtrabajos);
        args.putBoolean("mtosolover",sololectura);
        fragmento.setArguments(args);
        return fragmento;
    }

    // Método para obtener los parámetros enviados por send al ser creado el objeto frgMtoDiagnosisCertificadoConceptos
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt yields 0 when the key is missing, which replaces the -1 default.
            fidtrabajos = getArguments().getInt("idtrabajos");
            fsololectura = getArguments().getBoolean("mtosolover",false);
        }
    }

    // Método para crear la vista del objeto
    @Override
    public View onCreateView(final LayoutInflater inflater,final  ViewGroup container,final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_diagnosiscertificadolistaconceptos, container, false);
        flistaconceptos = (ListView) view.findViewById(R.id.lvconceptos);
        // The list is handed to the base class before registerForContextMenu, because that call
        // reads it back through getRegistros.
        setRegistros(flistaconceptos);
        registerForContextMenu(getRegistros());
        btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode is set to add before the dialog opens; the accept handler sets it again
                // before running the command.
                festadoproceso = (constantes.tprocesomantenimiento.add );
                showDialogMultiSelect();
            }
        });
        if (fsololectura) {
            FrameLayout ln = (FrameLayout) view.findViewById(R.id.lynuevoregistro);
            ln.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Método que muestra el diálogo con todos los conceptos de la bbdd local, con el fin de seleccionar varios
     * para posteriormente insertarlos en el trabajo.
     */
    private void showDialogMultiSelect() {
        // The local database is opened only to read the concept catalog and is closed straight
        // after. _fregistros, items and _itemsChecked all share the same indexes.
        fbd = DBAdaptador.getInstance();
        fbd.open(getActivity());
        final ArrayList<IdTitulo> _fregistros = Utilidades.getRecordsFromDB(fbd.getDb(), Utilidades.getSelectQuery("iddddconceptos", "titulo", "dddconceptos"), "titulo");
        fbd.close();

        final List<CharSequence> list = new ArrayList<CharSequence>();
        for (IdTitulo idTitulo : _fregistros) {
            list.add(idTitulo.titulo);
        }
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
        final boolean[] _itemsChecked = new boolean[items.length];

        // Pre-checks concepts already in the list. For example, if a list row has id 5 and catalog
        // entry 2 has id 5, then _itemsChecked[2] becomes true. A listed id that is not in the
        // catalog checks nothing.
        for (int i = 0; i < flistaconceptos.getCount(); i++) {
            CTFieldList itemconcepto = (CTFieldList)flistaconceptos.getItemAtPosition(i);
            int iddddconcepto=itemconcepto.getField("iddddconceptos").asInteger();
            for (int j = 0; j < _fregistros.size(); j++) {
                if (iddddconcepto==_fregistros.get(j).id) {
                    _itemsChecked[j]=true;
                    break;
                }
            }
        }

        // The dialog uses the full-screen theme rather than the default dialog style.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.FullscreenTheme);
        builder.setTitle(getResources().getString(R.string.concepto));
        builder.setIcon(R.drawable.ic_conceptos);
        builder.setMultiChoiceItems(items, _itemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                // Keeps the shared array in step with each tap, so the accept handler sees the
                // final choices.
                _itemsChecked[i] = b;
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Rebuilt on every accept, so the JSON carries every checked concept, including
                // ones already listed. Each checked index j yields a row with four fields, and the
                // title is stored under both dddconceptos and titulo.
                flistaconceptosparaadd = new CTTableFieldList("dddconceptos");
                for (int j = 0; j < _itemsChecked.length; j++) {
                    if (_itemsChecked[j] == true) {
                        CTFieldList campos=new CTFieldList(flistaconceptosparaadd);
                        campos.addField("iddddconceptos", CTField.typedata.ftinteger,String.valueOf(_fregistros.get(j).id));
                        campos.addField("dddconceptos", CTField.typedata.ftstring,_fregistros.get(j).titulo);
                        campos.addField("titulo", CTField.typedata.ftstring,_fregistros.get(j).titulo);
                        campos.addField("idtrabajos", CTField.typedata.ftinteger,String.valueOf(fidtrabajos));
                        flistaconceptosparaadd.add(campos);
                    }
                }
                festadoproceso = constantes.tprocesomantenimiento.add;
                ejecutaComandoInicio();
            }
        });
        // Cancel has no listener: the dialog closes, no rows are built and no command runs.
        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.show();
    }


    /**
     * Método que se dispara cuando el usuario efectúa una pulsación larga sobre un elemento del ListView,
     * este método creará el menú contextual.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // In read-only mode no item is added, so a long press shows no menu.
        if (fsololectura) return;
        if (v.getId() == R.id.lvconceptos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // info.position indexes the adapter, and the label uses the row's dddconceptos text.
            CTFieldList val = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            // Item id 0 in group lvconceptos is the only entry, and onContextItemSelected matches
            // on both.
            menu.add(R.id.lvconceptos, 0, 0, this.getString(R.string.borrar) + ": " + val.getField("dddconceptos").asString());
        }

    }

    /**
     * Método que se dispara cuando el usuario pulsa sobre un elemento del menú contextual.
     */
    public boolean onContextItemSelected(MenuItem item) {
        // Context selections reach every fragment, so the group check lets other items fall
        // through to super.
        if (item.getGroupId() == R.id.lvconceptos) {
            if (item.getItemId()==0) {
                final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                final CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(acmi.position);
                // Stores the row's concept id for the command, then runs it in borrar mode.
                fiddddconceptos=registro.getField("iddddconceptos").asInteger();
                festadoproceso= constantes.tprocesomantenimiento.borrar;
                ejecutaComandoInicio();
            }
            // Any item in this group is reported as handled, even one whose id is not 0.
            return true;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * @return un JSON con la lista de conceptos generada por el usuario
     */
    public String getJSONToString() {
        // Wraps the added rows in a one-element array under "data". On a JSONException the trace
        // is printed and the object may be returned empty.
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonarray=new JSONArray();
            jsonarray.put(flistaconceptosparaadd.getJSON());
            json.accumulate("data",jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Dispara el comando cmd
     */
    protected void ejecutaComandoInicio() {
        // The host activity must implement iActividadCMD. Parameters go in after
        // prepararElComando, and ejecutaElComando runs last with this fragment as the receiver of
        // the result.
        setEjecutarComandoInicioEnOnStart(false);
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        ((iActividadCMD) getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD) getActivity()).addElParametro("subopcion", String.valueOf(festadoproceso.ordinal()));
        ((iActividadCMD) getActivity()).addElParametro("iddddconceptos", String.valueOf(fiddddconceptos));
        // JSON is attached only in add mode; borrar and lista send the ids and subopcion alone.
        if (festadoproceso == constantes.tprocesomantenimiento.add) {
            ((iActividadCMD) getActivity()).addElParametro("json",getJSONToString());
        }
        ((iActividadCMD) getActivity()).ejecutaElComando("232", this);
    }

    @Override
    public void resultadoComando(JSONObject json) {
        super.resultadoComando(json);
        // After any result the mode returns to lista, so a later reload sends the list ordinal.
        festadoproceso = constantes.tprocesomantenimiento.lista;
    }

    @Override
    protected String getNombreTabla() {
        // Table name handed to the base class.
        return "dddconceptos";
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Each row uses the itemlistaconceptostrabajo layout and shows only the dddconceptos text.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(),R.layout.itemlistaconceptostrabajo) {
            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected void setViewComponentes(CTFieldList val, View view) {
                TextView nombreconcepto=(TextView)view.findViewById(R.id.tvnombreconcepto);
                nombreconcepto.setText(val.getField("dddconceptos").asString());
            }
        };
    }

    @Override
    public void actualizaProgreso(final Integer integer) {

    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * These four flags return null rather than true or false, and filtro ignores its argument.
     */
    public Boolean lupafiltrable() {
        return null;
    }

    public Boolean editable() {
        return (null);
    }

    public Boolean borrable() {
        return (null);
    }

    public Boolean filtrable() {
        return (null);
    }

    public void filtro(String s) {

    }

}
