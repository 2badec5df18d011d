/*
 * Observations tab of the record maintenance form: it shows the record's id and concept as a
 * header and edits its two text fields. It reads the record object that actividadMto owns, which
 * is the same object the parent fragment saves. The fields are filled from the record in onStart
 * and written back in onPause, and again through saveData when the parent calls it from guardar,
 * so edits survive the tab being removed on a tab switch. habilitaControlesEdicion switches the
 * text fields between editable and read-only according to the activity's editing state.
 */
package com.teltemex.erp.fragmentos.Llamadas;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.Llamadas.CLlamada;
import com.teltemex.erp.utilidades.constantes;

//********************************************************************************************************************************
//* frgMtoLlamadasObservaciones
//********************************************************************************************************************************
public class frgMtoLlamadasObservaciones extends Fragment implements View.OnTouchListener {
    protected CLlamada fRegistroMto;

    TextView tvllamadacabecera;
    EditText etobservaciones;
    EditText etobsinternas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caches the record before super.onCreate; the parent creates this fragment only in
        // inicializaVista, after the record is on the activity.
        assignRegistro();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mto_llamadas_observaciones, container, false);

        tvllamadacabecera = (TextView) v.findViewById(R.id.tvllamadacabecera);
        etobservaciones = (EditText) v.findViewById(R.id.etobservaciones);
        etobsinternas = (EditText) v.findViewById(R.id.etobsinternas);

        // The starting edit state comes from the activity, because enEdicion cannot reach a tab
        // that was not attached when it ran.
        habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());

        return v;

    }

    @Override
    public void onStart() {
        // The fields are filled on every start, so a tab shown again picks up the current record
        // values.
        cargaRegistroMto();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void cargaRegistroMto() {
        //Rellena registro
        if (modo_insert()){
            tvllamadacabecera.setText(getResources().getString(R.string.nuevallamada));
        }else{
            // For an existing record the header reads as "idllamadas - concepto".
            tvllamadacabecera.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0,"idllamadas").asString() + " - " + getRegistroMto().getLlamada().getFieldByNameFromIndex(0,"concepto").asString());
        }
        etobservaciones.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0,"observaciones").asString());
        etobsinternas.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0,"obsinternas").asString());
    }

    @Override
    public void onPause() {
        // Writing back on pause keeps text typed here in the record when a tab switch removes this
        // fragment.
        actualizaRegistroMto();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void actualizaRegistroMto() {
        //lo actualizamos directamente en el registro
        fRegistroMto.getLlamada().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
        fRegistroMto.getLlamada().getFieldByNameFromIndex(0,"obsinternas").setValue(etobsinternas.getText().toString());
    }

    public void habilitaControlesEdicion(Boolean habilita){
        // setFocusable(false) also clears focusable-in-touch-mode, which is why the enabling
        // branch has to set it again.
        etobservaciones.setFocusable(habilita);
        etobsinternas.setFocusable(habilita);

        if (habilita==true) {
            etobsinternas.setOnTouchListener(null);
            etobservaciones.setOnTouchListener(null);

            etobservaciones.setFocusableInTouchMode(habilita);
            etobsinternas.setFocusableInTouchMode(habilita);
        }
        else {
            // In read-only mode this fragment's onTouch handles the fields' touches.
            etobsinternas.setOnTouchListener(this);
            etobservaciones.setOnTouchListener(this);
        }
    }

    public void saveData() {
        // The null check covers a tab whose view was never created, since guardar calls saveData
        // on both tabs.
        if ((fRegistroMto != null) && (etobservaciones != null)) {
            //lo actualizamos directamente en el registro
            actualizaRegistroMto();
        }
    }

    private boolean modo_view() {
        return(fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue());
    }

    private boolean modo_insert() {
        return(fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
    }

    private boolean modo_update() {
        return(fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());
    }

    private boolean modo_delete() { return(fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue()); }

    protected void assignRegistro() {
        fRegistroMto = getRegistroMto();
    }

    private CLlamada getRegistroMto() {
        return(CLlamada) ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto() {
        return(Integer) fRegistroMto.getAccionMto();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.etobservaciones || v.getId() == R.id.etobsinternas) {
            // Stops the parent from taking the gesture while a field is touched, and hands it back
            // on ACTION_UP; returning false lets the field still handle the event.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

}
