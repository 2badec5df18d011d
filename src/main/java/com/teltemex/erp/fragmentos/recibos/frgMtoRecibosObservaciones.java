/*
 * Edits the observations text of a receipt record held by the host maintenance activity. The
 * record is taken from the activity in onCreate, its header and observations are shown in onStart,
 * and the edited text is written back in onPause. This lets the edit survive switching away from
 * the fragment. The host must be an actividadMto, because every access to the record casts
 * getActivity() to that type.
 */
package com.teltemex.erp.fragmentos.recibos;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.recibos.CRecibo;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoRecibosObservaciones extends Fragment {

    TextView tvrecibocabecera;
    EditText etobservaciones;
    /**
     * Shared receipt record, null until onCreate runs; the modo_ helpers and actualizaRegistroMto
     * dereference it, so they only work after onCreate.
     */
    protected CRecibo fRegistroMto = null;

    public frgMtoRecibosObservaciones() {
        super();
    }    // Required empty public constructor


    protected void assignRegistro() {
        fRegistroMto = (CRecibo) getRegistroMto();
    }

    private CRecibo getRegistroMto() {
        return (CRecibo) ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }

    /**
     * Each modo_ helper unboxes its constant with intValue, so the record's action code is
     * compared by value rather than by Integer identity.
     */
    private boolean modo_view() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue();
    }

    private boolean modo_insert() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();
    }

    private boolean modo_update() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue();
    }

    private boolean modo_delete() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        assignRegistro();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mto_recibos_observaciones, container, false);
        tvrecibocabecera = (TextView) view.findViewById(R.id.tvrecibocabecera);
        etobservaciones = (EditText) view.findViewById(R.id.etobservaciones);

        // The edit state follows the activity's getEditando flag each time the view is rebuilt.
        habilitaControlesEdicion (((actividadMto) getActivity()).getEditando());

        return view;
    }

    @Override
    public void onStart() {
        cargaRegistroMto();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void cargaRegistroMto() {
        // In insert mode the header shows the new-receipt label instead of the record's receipt
        // number.
        if (modo_insert())
            tvrecibocabecera.setText(getResources().getString(R.string.nuevorecibo));
        else
            tvrecibocabecera.setText(fRegistroMto.getNumeroRecibo());


        etobservaciones.setText(getRegistroMto().getRecibo().getFieldByNameFromIndex(0,"observaciones").asString());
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
        // Writes to the same place cargaRegistroMto reads, column observaciones of row 0, so the
        // record holds the edit before another fragment or a save reads it.
        fRegistroMto.getRecibo().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
    }


    public void habilitaControlesEdicion(Boolean habilita) {
        etobservaciones.setEnabled(habilita);
    }


    public void saveData() {
        // Both checks let the host call this before onCreate or onCreateView have run without
        // touching a null record or view.
        if ((fRegistroMto != null) && (etobservaciones != null))
            actualizaRegistroMto();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
