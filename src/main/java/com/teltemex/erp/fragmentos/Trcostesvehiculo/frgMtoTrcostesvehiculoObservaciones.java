/*
 * Shows and edits the observations of a vehicle-cost record that belongs to the host activity,
 * which must be an actividadMto. onCreate takes the record from the activity. onCreateView
 * inflates the layout and sets whether the field is editable from the activity's getEditando flag.
 * onStart copies the header and the observations from row 0 into the views. onPause and saveData
 * write the edited text back into row 0. The record must exist before onCreate, because every mode
 * check dereferences it.
 */
package com.teltemex.erp.fragmentos.Trcostesvehiculo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.Trcostesvehiculo.CTrcostesvehiculo;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoTrcostesvehiculoObservaciones extends Fragment {

    /**
     * Record shared with the host activity: set in onCreate, read by the mode checks and written
     * by actualizaRegistroMto.
     */
    protected CTrcostesvehiculo fRegistroMto;


    TextView tvtrcostesvehiculocabecera;
	EditText etobservaciones;

    /**
     * Must run before any modo_ check or actualizaRegistroMto, since both dereference fRegistroMto
     * without a null check.
     */
    protected void assignRegistro(){
        fRegistroMto = getRegistroMto();
    }

    private CTrcostesvehiculo getRegistroMto(){
        // The cast throws ClassCastException when the host activity is not an actividadMto.
        return (CTrcostesvehiculo)((actividadMto)getActivity()).getRegistroMto();
    }

    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }

    private boolean modo_view(){
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW);
    }

    private boolean modo_insert(){
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT);
    }

    private boolean modo_update(){
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE);
    }

    private boolean modo_delete(){
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The record is fetched on every creation, including re-creation, so the fragment always
        // points at the activity's current record.
        assignRegistro();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mto_trcostesvehiculo_observaciones,
                container,
                false);
        tvtrcostesvehiculocabecera = (TextView) v.findViewById(R.id.tvtrcostesvehiculocabecera);
		etobservaciones = (EditText) v.findViewById(R.id.etobservaciones);
        // The enabled state is read once when the view is built; later changes must go through
        // habilitaControlesEdicion.
        habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());

        return v;
    }

    @Override
    public void onStart() {

        // Runs on every return to the foreground and overwrites the views with the record's
        // values, so edits survive only because onPause writes them back first.
        cargaRegistroMto();

        super.onStart();

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void cargaRegistroMto() {

        // Insert mode shows the nuevogasto string; otherwise the header is "id - titulo" from row
        // 0, e.g. id 125 and title "Fuel" give "125 - Fuel".
        if (modo_insert() )
            tvtrcostesvehiculocabecera.setText(getResources().getString(R.string.nuevogasto));
        else
            tvtrcostesvehiculocabecera.setText(getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0, "idtrcostesvehiculo").asString() + " - " + getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0,"titulo").asString());

		// Observations are loaded in every mode, insert included.
		etobservaciones.setText(getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0,"observaciones").asString());
    }

    @Override
    public void onPause() {
        actualizaRegistroMto();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void actualizaRegistroMto() {

        // Stores the text as typed, with no trimming; an empty field stores "".
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
    }

    public void habilitaControlesEdicion(Boolean habilita){
		// A null argument throws on unboxing.
		etobservaciones.setEnabled(habilita);

    }

    public void saveData(){
        // The guard lets the host call saveData before onCreate or onCreateView have run, without
        // a NullPointerException.
        if (fRegistroMto != null && etobservaciones != null)
            actualizaRegistroMto();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
    }
}
