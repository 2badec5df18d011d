/*
 * Android fragment that shows and edits three free-text observation fields of the client record
 * held by the host maintenance activity, with a button that expands and collapses an extra
 * section. onCreate caches the CCliente from the activity, onStart copies the fields into the
 * views, and onPause writes the view text back to row 0 of the record. Whether the fields can be
 * edited comes from the activity's editing state when the view is created.
 */
package com.teltemex.erp.fragmentos.Clientes;

import android.app.Fragment;
import android.content.Context;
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
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoClientesObservaciones extends Fragment {




    /**
     * Shared with the host activity and assigned in onCreate; actualizaRegistroMto and the modo_*
     * checks need it non-null.
     */
    protected CCliente fRegistroMto;


    private final Context factividad;

    TextView tvclientecabecera;


    private LinearLayout layoutotrasobservaciones;
    ImageButton btnlayoutotrasobservaciones;


    EditText etobservaciones;
    EditText etcomentariocli;
    EditText etobscliente;





    /**
     * Must run before any modo_* check or write-back.
     */
    protected void assignRegistro() {
        fRegistroMto =  getRegistroMto();
    }


    private CCliente getRegistroMto() {
        return (CCliente) ((actividadMto)getActivity()).getRegistroMto();
    }

    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }

    private boolean modo_view(){
        if (fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_VIEW.intValue())
            return true;
        else
            return false;
    }
    private boolean modo_insert(){
        if (fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_INSERT.intValue())
            return true;
        else
            return false;
    }
    private boolean modo_update(){
        if (fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_UPDATE.intValue())
            return true;
        else
            return false;
    }



    private boolean modo_delete(){
        if (fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_DELETE.intValue())
            return true;
        else
            return false;
    }




    public frgMtoClientesObservaciones() {
        // Usado por el sistema al restaurar el fragmento
        factividad=null;
    }

    /**
     * Lets the loading activity pass its context; the no-argument form leaves it null.
     */
    public frgMtoClientesObservaciones(Context context) {
        // Obligatorio
        // Se informa el contexto desde la actividad que carga el fragmento
        factividad=context;

    }





    @Override
    public void onCreate(Bundle savedInstanceState) {


        // The fragment is attached by now, so the activity can supply the record.
        assignRegistro();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View v = inflater.inflate(R.layout.mto_clientes_observaciones, container, false);

        tvclientecabecera=(TextView)v.findViewById(R.id.tvclientecabecera);

        etobservaciones=(EditText) v.findViewById(R.id.etobservaciones);
        etcomentariocli=(EditText) v.findViewById(R.id.etcomentariocli);

        layoutotrasobservaciones=(LinearLayout)v.findViewById(R.id.layoutotrasobservaciones);
        btnlayoutotrasobservaciones=(ImageButton)v.findViewById(R.id.btnlayoutotrasobservaciones);




        // Toggles between GONE, which it switches to VISIBLE with the collapse icon, and VISIBLE,
        // which it switches to GONE with the expand icon. A section left INVISIBLE matches neither
        // branch and stays as it is. Looking the id up on the clicked view finds the button
        // itself.
        btnlayoutotrasobservaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutotrasobservaciones.getVisibility() == View.GONE) {
                    layoutotrasobservaciones.setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.btnlayoutotrasobservaciones)).setImageResource(R.drawable.ic_collapse_32);

                } else if (layoutotrasobservaciones.getVisibility() == View.VISIBLE) {
                    layoutotrasobservaciones.setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.btnlayoutotrasobservaciones)).setImageResource(R.drawable.ic_expand_32);

                }

            }
        });

        etobscliente=(EditText) v.findViewById(R.id.etobscliente);

        //Se establece el estado en edición o no.
        habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());

        return v;
    }

    @Override
    public void onStart() {
        // The layout is already applied here, so the record can be shown.
        cargaRegistroMto();

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The header shows the new-client string in insert mode, otherwise "id - title". The three
     * text fields are filled from their columns of the same name.
     */
    public void cargaRegistroMto() {


            if (modo_insert()){
                tvclientecabecera.setText(getResources().getString(R.string.nuevocliente));
            }
            else{
                tvclientecabecera.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idclientes").asString() +" - " + getRegistroMto().getCliente().getFieldByNameFromIndex(0, "titulo").asString());
            }
            etobservaciones.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0,"observaciones").asString());
            etcomentariocli.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0,"comentariocli").asString());
            etobscliente.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0,"obscliente").asString());


    }

    @Override
    public void onPause() {
        // If the fragment is ever backgrounded during execution (for example,
        // the activity goes into the background), the current state of the
        // views is recorded again.
        actualizaRegistroMto();


        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }




    /**
     * Copies the text of each field into its column as a plain string; the views must already
     * exist.
     */
    public void actualizaRegistroMto() {


        fRegistroMto.getCliente().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0,"comentariocli").setValue(etcomentariocli.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0,"obscliente").setValue(etobscliente.getText().toString());

    }

    /**
     * Only the three text fields follow habilita; the expand button stays usable in every mode.
     */
    public void  habilitaControlesEdicion(Boolean habilita) {

        etobservaciones.setEnabled(habilita);
        etcomentariocli.setEnabled(habilita);
        etobscliente.setEnabled(habilita);

    }

    /**
     * Does nothing until both the record and the views exist.
     */
    public void saveData(){
        // Sólo si el registro y las vistas ya existen
        if (fRegistroMto != null && etobservaciones != null) {
            actualizaRegistroMto();
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }





}
