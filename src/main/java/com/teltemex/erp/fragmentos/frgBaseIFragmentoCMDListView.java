/*
 * Shows the result of a command in an AbsListView, using the field-list table types instead of
 * per-row records. resultadoComando reads the app's shared JSON data, turns its first element into
 * a CTTableFieldList named by getNombreTabla, and optionally does the same for an extras table. It
 * then sets the adapter from crearAdaptador on the list. simularResultadoComando skips the parsing
 * and uses a table the caller has already built. Both paths need setRegistros to have been called
 * first, or they show an alert with code 0001.
 */
package com.teltemex.erp.fragmentos;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class frgBaseIFragmentoCMDListView extends frgBaseIFragmentoCMD {

    private AbsListView flvRegistros;
    private BaseAdapter fadaptador;

    /**
     * Replaced by each processed result; the extras table is replaced only when the result
     * contains extras data.
     */
    private CTTableFieldList flistaRegistros, flistaExtras;
    /**
     * The table name is refreshed from getNombreTabla before each use; the extras table is always
     * named "extras".
     */
    private String fnombreTabla, fnombreExtras="extras";

    protected frgBaseIFragmentoCMDListView() {
    }


    // ----------------------- PROPIEDADES --------------------------

    public AbsListView getRegistros() {
        return flvRegistros;
    }

    public void setRegistros(AbsListView mlvRegistros) {
        this.flvRegistros = mlvRegistros;
    }

    protected CTTableFieldList getListaRegistros() {
        return flistaRegistros;
    }

    protected CTTableFieldList getListaExtras() {
        return flistaExtras;
    }

    // ---------------------------------------------------------------

    // ----------------------- METODOS -------------------------------

    private void procesaLista (JSONObject json){

        // Clears the previous table before parsing, so a result without array data leaves an empty
        // table behind rather than the old rows.
        if (flistaRegistros!=null){
            flistaRegistros.clear();
        }

        if ((contextoApp.getHayJSON()) && (contextoApp.getHayArrayJSon()) ) {
            try {
                // Only element 0 of the data array is passed to CTTableFieldList, together with
                // the table name set just before this call.
                JSONObject regTipoCampo = contextoApp.getData().getJSONObject(0);
                flistaRegistros=new CTTableFieldList(fnombreTabla, null,regTipoCampo);

                // If the result has no extras array, flistaExtras keeps whatever it held before.
                if (contextoApp.getHayArrayExtrasJSon()){
                    JSONObject dataextras = contextoApp.getDataExtras().getJSONObject(0);
                    flistaExtras= new CTTableFieldList(fnombreExtras,null,dataextras);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reports a malformed result with code 0002; this needs an attached activity to
                // get the resources.
                contextoApp.showAlertDialog(getActivity().getResources().getString(R.string.errorformatojson) + " frgBaseIFragmentoCMDListView: error:0002", getActivity());
            }
        }
    }

    @Override
    public void resultadoComando(JSONObject json)
    {
        if (flvRegistros!=null){
            // The name must be set before procesaLista, because the table is constructed with it.
            fnombreTabla = this.getNombreTabla();
            procesaLista(json);
            fadaptador = crearAdaptador();
            flvRegistros.setAdapter(fadaptador);
        } else{
            contextoApp.showAlertDialog(getActivity().getResources().getString(R.string.errorlistanoasignada) + " frgBaseIFragmentoCMDListView: error:0001", getActivity());
        }
    }

    /**
     * permitiría simular un resultadoComando pasando un registro como parámetro
     * aunque requiere que el usuario tenga previamente rellena la tablaRegistros
     */
    public void simularResultadoComando(CTTableFieldList tablaRegistros)
    {
        if (flvRegistros!=null){
            fnombreTabla = this.getNombreTabla();
            // Uses the caller's table object directly, without copying or parsing it.
            this.flistaRegistros=tablaRegistros;
            fadaptador = crearAdaptador();
            flvRegistros.setAdapter(fadaptador);
        } else{
            contextoApp.showAlertDialog(getActivity().getResources().getString(R.string.errorlistanoasignada) + " frgBaseIFragmentoCMDListView: error:0001", getActivity());
        }
    }

    /**
     * aquí podemos incluir diferentes alguritmos para tratar los datos
     */
    protected abstract BaseAdapter crearAdaptador();

    protected abstract String getNombreTabla();

    protected void setBordeIconoPorTrazabilidad(ImageView ivutilizado){
        // Draws a light gray fill with a 4 px blue border and 4 px rounded corners behind the
        // icon.
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setColor(Color.LTGRAY);
        mDrawable.setStroke(4, Color.BLUE);
        mDrawable.setCornerRadius(4);
        ivutilizado.setBackground(mDrawable);
    }

}
