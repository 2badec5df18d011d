/*
 * A child tab of the article screen that shows a header and the article's observations and lets
 * the user edit them. It takes the record from the host actividadMto in onCreate and fills its
 * views on every onStart. It writes the observations back to the record in onPause, when its tab
 * is removed, and in saveData, which the parent's guardar calls before it validates. The parent
 * toggles whether the text can be edited through habilitaControlesEdicion.
 */
package com.teltemex.erp.fragmentos.Articulos;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.Articulos.CArticulo;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoArticulosObservaciones extends Fragment {

    /**
     * Cached in onCreate; actualizaRegistroMto writes to this object, while cargaRegistroMto reads
     * the activity's current record.
     */
    protected CArticulo fRegistroMto;

    TextView tvarticulocabecera;
    EditText etobservaciones;

    protected void assignRegistro(){
        fRegistroMto = (CArticulo) getRegistroMto();
    }

    private CArticulo getRegistroMto(){
        return (CArticulo)  ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }

    /** Comprobación de acción Mantenimiento*/

    private boolean modo_view(){
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue();
    }

    private boolean modo_insert(){
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();
    }

    private boolean modo_update(){
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue();
    }

    private boolean modo_delete(){
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        assignRegistro();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.mto_articulos_observaciones, container, false);

        tvarticulocabecera = (TextView) rootView.findViewById(R.id.tvarticulocabecera);
        etobservaciones = (EditText) rootView.findViewById(R.id.etobservaciones);

        // Applies the activity's editing state each time the view is rebuilt, because the parent's
        // enEdicion only reaches children that are attached.
        habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());

        return rootView;
    }

    @Override
    public void onStart(){
        // Views exist by onStart, so the record is loaded into them each time the tab becomes
        // visible.
        cargaRegistroMto();
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void cargaRegistroMto(){

        if (modo_insert()){
            tvarticulocabecera.setText(getResources().getString(R.string.nuevoarticulo));
        }else{
            // Outside insert mode the header is "id - title", so id 12 with title T reads "12 -
            // T".
            tvarticulocabecera.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idarticulos").asString() + " - " + getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titulo").asString());
        }

        etobservaciones.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "observaciones").asString());
    }

    @Override
    public void onPause(){
        // Saves the user's text before the tab is removed, so switching tabs keeps the edits in
        // the record.
        actualizaRegistroMto();
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    public void actualizaRegistroMto(){

        fRegistroMto.getArticulo().getFieldByNameFromIndex(0, "observaciones").setValue(etobservaciones.getText().toString());
    }

    public void habilitaControlesEdicion(Boolean habilita){
        // Throws if called before onCreateView has set etobservaciones.
        etobservaciones.setEnabled(habilita);
    }

    public void saveData(){

        // When the tab was never shown, etobservaciones is null and nothing is written, so the
        // record keeps its loaded value.
        if ((fRegistroMto!=null) &&
                (etobservaciones!=null)){
            actualizaRegistroMto();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
