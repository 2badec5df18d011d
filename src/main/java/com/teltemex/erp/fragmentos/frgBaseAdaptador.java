/*
 * Fills a ListView from the JSON result of an HTTP command. When the command finishes,
 * onProcessFinish copies each row of the app's JSON data array into a new record from
 * getNuevoRegistro, then builds an adapter from crearAdaptador and sets it on the list.
 * setRegistros has to be called before the result arrives; otherwise an alert is shown instead.
 */
package com.teltemex.erp.fragmentos;

import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.TablaBaseId;
import com.teltemex.erp.utilidades.contextoApp;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * todos los fragmentos que tengan una lista ListView deberían heredar de esta clase
 */
public abstract class frgBaseAdaptador extends frgBase implements AdapterView.OnItemClickListener{
    private ListView flvRegistros;
    private BaseAdapter fadaptador;

    /**
     * Records from the latest result; it is rebuilt whenever valid array data arrives and cleared
     * by onInit.
     */
    private ArrayList<TablaBaseId> flistaRegistros=new ArrayList<>();

    /**
     * Clears records left over from a previous load.
     */
    @Override
    protected void onInit() {
        flistaRegistros.clear();
    }

    /**
     * aquí podemos incluir diferentes alguritmos para tratar los datos
     */
    protected abstract BaseAdapter crearAdaptador();

    /**
     * Default row layout that subclasses can use when they build their adapter.
     */
    protected int getRecursoLista(){
        return android.R.layout.simple_expandable_list_item_1;
    }

    @Override
    protected void onProgressUpdateBar (Integer progreso)
    {

    }

 

    @Override
    protected void onProcessCancel()
    {

    }
    // ----------------------- PROPIEDADES --------------------------

    public ListView getRegistros() {
        return flvRegistros;
    }

    /**
     * Also registers this fragment as the item click listener, so the argument must not be null.
     */
    public void setRegistros(ListView mlvRegistros) {
        this.flvRegistros = mlvRegistros;
        this.flvRegistros.setOnItemClickListener(this);
    }

    protected ArrayList<TablaBaseId> getListaRegistros() {
        return flistaRegistros;
    }

    // ---------------------------------------------------------------

    // ----------------------- METODOS -------------------------------

    protected abstract TablaBaseId getNuevoRegistro();

    // copia cada fila del JSON recibido como un registro nuevo de flistaRegistros
    private void procesaLista (JSONObject json){

        // Reads the shared data held by contextoApp, not the json argument; if there is no JSON or
        // no array, the current records stay as they are.
        if ((contextoApp.getHayJSON()) && (contextoApp.getHayArrayJSon()) ) {
            flistaRegistros.clear();
            for (int i=0; i< contextoApp.getData().length(); i++){
                try {
                    // Each row gets a fresh record from the subclass, so records are never shared
                    // between rows.
                    TablaBaseId nuevoRegistro= this.getNuevoRegistro();
                    JSONObject row= (JSONObject) contextoApp.getData().get(i);
                    Iterator<String> iter= row.keys();
                    String keyname="";
                    while (iter.hasNext()){
                        keyname= iter.next();
                        // Every key of the row is added as a string field, in the order the JSON
                        // iterator returns the keys.
                        nuevoRegistro.addCampo(keyname,row.getString(keyname));
                    }
                    flistaRegistros.add(nuevoRegistro);
                } catch (JSONException e) {
                    // A row that fails to parse is logged and skipped, because the record is added
                    // only after all of its keys are read.
                    e.printStackTrace();
                }
            }
        }
        // en resumen sobreescribe la flistaRegistros;
    }

    @Override
    protected void onProcessFinish(JSONObject json) {
        // Records are processed only when a list view exists to show them.
        if (flvRegistros!=null){
            procesaLista(json);
            fadaptador = crearAdaptador();
            flvRegistros.setAdapter(fadaptador);
        } else{
            // Needs an attached activity to read the message resource and show the dialog; the
            // text carries code 0004.
            contextoApp.showAlertDialog(getActivity().getResources().getString(R.string.errorlistanoasignada) + " error:0004", getActivity());
        }

    }

    protected abstract void onProcessFinish();


}
