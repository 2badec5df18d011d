/*
 * Observations tab: shows and edits two free-text fields of the CLocalesCliente record that the
 * hosting actividadMto shares with the maintenance fragment. onStart copies the record into the
 * views, and onPause and saveData copy the views back, so edits survive switching tabs and are
 * collected on save. Whether the fields can be edited follows the activity's state when the view
 * is created and later the parent's enEdicion. A button toggles an extra section of observations.
 */
package com.teltemex.erp.fragmentos.Locales;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.clientes.CLocalesCliente;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoLocalesClienteObservaciones extends Fragment {

    EditText etobscliente,etobservaciones;
    TextView tvlocalcabecera;
    ImageButton btnlayoutotrasobservaciones;
    private LinearLayout layoutotrasobservaciones;

    /**
     * Captured once in onCreate. cargaRegistroMto reads through getRegistroMto() each time, while
     * actualizaRegistroMto writes to this reference.
     */
    protected CLocalesCliente fRegistroMto;



    // Assign the activity's record to fRegistroMto
    protected void assignRegistro() {
        fRegistroMto = getRegistroMto();
    }

    // Return the record held by the Activity
    private CLocalesCliente getRegistroMto() {
        return (CLocalesCliente) ((actividadMto)getActivity()).getRegistroMto();
    }

    private Integer getAccionMto() {
        return this.fRegistroMto.getAccionMto();
    }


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
        // Runs when the tab is first attached, which happens after the parent's inicializaVista,
        // so the activity already holds a record at that point.
        assignRegistro();
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mto_localescliente_observaciones, container, false);

        tvlocalcabecera = (TextView) view.findViewById(R.id.tvlocalcabecera);
        etobservaciones = (EditText) view.findViewById(R.id.etobservaciones);

        layoutotrasobservaciones = (LinearLayout) view.findViewById(R.id.layoutotrasobservaciones);
        btnlayoutotrasobservaciones = (ImageButton) view.findViewById(R.id.btnlayoutotrasobservaciones);
        btnlayoutotrasobservaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener's view parameter is the clicked button itself, and
                // findViewById on a view matches its own id, so expandButton is that button.
                if (layoutotrasobservaciones.getVisibility() == View.GONE) {
                    layoutotrasobservaciones.setVisibility(View.VISIBLE);
                    ImageView expandButton = (ImageView) view.findViewById(R.id.btnlayoutotrasobservaciones);
                    expandButton.setImageResource(R.drawable.ic_collapse_32);
                }else if (layoutotrasobservaciones.getVisibility() == View.VISIBLE ){
                    layoutotrasobservaciones.setVisibility(View.GONE);
                    ImageView expandButton = (ImageView) view.findViewById(R.id.btnlayoutotrasobservaciones);
                    expandButton.setImageResource(R.drawable.ic_expand_32);
                }
            }
        });

        etobscliente = (EditText) view.findViewById(R.id.etobscliente);


        // Habilitación de los controles en función del modo de edición
        habilitaControlesEdicion(  ((actividadMto) getActivity()).getEditando());

        return view;
    }


    @Override
    public void onStart() {
        // Reloads the fields from the record each time the tab starts; onPause has already saved
        // any edits before that happens.
        this.cargaRegistroMto();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
    }


    public void cargaRegistroMto() {

        // In insert mode there is no id or title yet, so a fixed "new local" header is shown
        // instead of "id - titulo".
        if (modo_insert()) {
            tvlocalcabecera.setText(getResources().getString(R.string.nuevolocal));
        }else {
            tvlocalcabecera.setText(
                    getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0,"idlocalescliente").asString()+" - " +
                    getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0,"titulo").asString()
            );
        }

        etobservaciones.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0,"observaciones").asString());
        etobscliente.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0,"obscliente").asString());




        }


    @Override
    public void onPause() {
        // Tab switching removes this fragment, so saving here keeps edits in the shared record.
        actualizaRegistroMto();
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void actualizaRegistroMto(){


        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0,"obscliente").setValue(etobscliente.getText().toString());



    }


    public void habilitaControlesEdicion(Boolean habilita){

        etobservaciones.setEnabled(habilita);
        etobscliente.setEnabled(habilita);

    }



    /**
     * Skips the copy when there is no record or the views were never created, for example when the
     * user saves without opening this tab; the record then keeps its loaded values.
     */
    public void saveData() {
        if (this.fRegistroMto==null) {
            // skip
        } else {
            if (etobservaciones == null) {
                // skip
            } else {
                actualizaRegistroMto();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


}
