/*
 * Dialog that sends one of two states for a route item, chosen by two radio buttons; only the
 * postpone state shows the date-and-time block. The radio buttons set festadoaenviar and show or
 * hide that block. Accept rejects a date before the current date, reads the observations, and
 * ejecutarPosponer sends the item id, text, date, time, coordinates and state. Fields survive
 * recreation through onSaveInstanceState and are read back at the top of onCreateView, before any
 * widget is filled.
 */
package com.teltemex.components.Erp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

public class cPosponerElementoRuta extends BaseDialogFragment implements View.OnClickListener {

    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private EditText etobservaciones;
    private String fobservaciones;
    private String ftitulo;
    private DateDisplayPicker ddfecha;
    private TimeDisplayPicker tphora;
    private String fhora;
    private double flongitud=0;
    private double flatitud=0;
    private LinearLayout lyposponer;
    private RadioButton idposponer;
    private RadioButton idatencion;
    /**
     * State sent as estado: 6 by default and after clicking idposponer, 5 after clicking
     * idatencion; the value 5 also hides the date-and-time block.
     */
    private int festadoaenviar=6;
    private int fiditemslistatareas=-1;
    private String fnombretabla="";

    public cPosponerElementoRuta() {
    }
    public void setTitulo(String titulo){
        ftitulo=titulo;
    }
    public void setObservaciones(String observaciones){
        fobservaciones=observaciones;
    }
    public String getObservaciones(){
        return fobservaciones;
    }
    public void setIdRegistro(int iditemslistatareas){
        fiditemslistatareas=iditemslistatareas;
    }
    public void setLongitud(double longitud){
        flongitud=longitud;
    }
    public void setLatitud(double latitud){
        flatitud=latitud;
    }
    public void setTime(String hora){fhora=hora; }
    public static cPosponerElementoRuta newInstance(String titulo, String observaciones, int iditemslistatareas, String hora, double longitud, double latitud){
        cPosponerElementoRuta file = new cPosponerElementoRuta();
        file.setLongitud(longitud);
        file.setLatitud(latitud);
        file.setTitulo(titulo);
        file.setObservaciones(observaciones);
        file.setIdRegistro(iditemslistatareas);
        file.setTime(hora);
        return file;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Do all the stuff to initialize your custom view


        if (savedInstanceState != null) {
            // The fields are restored before inflation so the widgets below are filled with saved
            // values; the fallback defaults match the field initialisers.
            ftitulo = savedInstanceState.getString("ftitulo");
            fobservaciones = savedInstanceState.getString("fobservaciones");
            fiditemslistatareas = savedInstanceState.getInt("fiditemslistatareas", -1);
            fhora = savedInstanceState.getString("fhora");
            flongitud = savedInstanceState.getDouble("flongitud", 0);
            flatitud = savedInstanceState.getDouble("flatitud", 0);
            festadoaenviar = savedInstanceState.getInt("festadoaenviar", 6);
        }
        final View view = inflater.inflate(R.layout.layout_posponer_item_ruta, container, false);
        getDialog().setTitle(ftitulo);
        btncancelar = (ImageButton)view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);


        btnaceptar = (ImageButton)view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);
        etobservaciones = (EditText)view.findViewById(R.id.etobservaciones);
        etobservaciones.setText(fobservaciones);
        ddfecha=(DateDisplayPicker) view.findViewById(R.id.ddfecha);
        // The date is not among the saved keys: it is set to the current date plus one day each
        // time the view is built, so a recreated dialog shows tomorrow again.
        ddfecha.setDate(Utilidades.sumarRestarDiasFecha(Utilidades.getCurrentDate(),1));

        tphora=(TimeDisplayPicker) view.findViewById(R.id.tphora);
        // The picker starts from fhora, but ejecutarPosponer sends the picker's own value, not
        // fhora.
        tphora.setTime(fhora);
        lyposponer=(LinearLayout) view.findViewById(R.id.lyposponer);
        // Keeps the block hidden after recreation when the saved state was 5.
        if (festadoaenviar == 5) lyposponer.setVisibility(View.GONE);

        idposponer=(RadioButton)view.findViewById(R.id.idposponer);
        idposponer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });
        idatencion=(RadioButton)view.findViewById(R.id.idatencion);
        idatencion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });
        return view;
    }
    /**
     * Visibility changes only when the clicked button ends up checked, but festadoaenviar is set
     * on every click of that button.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.idatencion:
                if (checked)
                    lyposponer.setVisibility(View.GONE);
                festadoaenviar=5;
                break;
            case R.id.idposponer:
                if (checked)
                    lyposponer.setVisibility(View.VISIBLE);
                festadoaenviar=6;
                break;
        }
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every field that onCreateView restores, under the same keys; a key renamed on one
        // side only falls back to its default.
        super.onSaveInstanceState(outState);
        outState.putString("ftitulo", ftitulo);
        outState.putString("fobservaciones", fobservaciones);
        outState.putInt("fiditemslistatareas", fiditemslistatareas);
        outState.putString("fhora", fhora);
        outState.putDouble("flongitud", flongitud);
        outState.putDouble("flatitud", flatitud);
        outState.putInt("festadoaenviar", festadoaenviar);
    }

    @Override
    protected void onInitProcess() {}


    @Override
    protected void onCancelProcess() {

    }

    @Override
    protected void onProgressUpdateProcess(Integer progress) {

    }

    @Override
    protected void onFinishProcess(JSONObject jsonobject) {
        // The toast shows the error text, but dismiss still follows, so an error does not keep the
        // dialog open.
        if (hayErrores()) {
            Utilidades.muestraMensajeToast(getActivity(),contextoApp.getTextoError());
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btncancelar:
                setRefrescar(false);
                dismiss();
                break;
            case R.id.btnaceptar:
                // A date earlier than Utilidades.getCurrentDate shows a toast and sends nothing.
                // The check also runs when state 5 hides the block, against the date the hidden
                // picker still holds, which starts at tomorrow.
                if (ddfecha.getDate().before(Utilidades.getCurrentDate())) {
                    Utilidades.muestraMensajeToast(getActivity(),getString(R.string.lafechanopuedesermenor),2);
                }else {
                    fobservaciones = etobservaciones.getText().toString();
                    setRefrescar(true);
                    // Refresh is set on before the command runs, and the dialog stays open until
                    // onFinishProcess dismisses it.
                    ejecutarPosponer();
                }
                break;
        }

    }
    private void ejecutarPosponer(){
        prepararComando();
        try {
            addParametroContextoHttp("iditemslistatareas", String.valueOf(fiditemslistatareas));
            addParametroContextoHttp("observaciones", fobservaciones);
            // The date is formatted by contextoApp.getFechaParaParametro and the time is taken
            // from the picker as text. Latitude and longitude are sent as given, or 0 if they were
            // never set.
            addParametroContextoHttp("fecha", contextoApp.getFechaParaParametro(ddfecha.getDate()));
            addParametroContextoHttp("hora", tphora.getTime());
            addParametroContextoHttp("latitud", String.valueOf(flatitud));
            addParametroContextoHttp("longitud", String.valueOf(flongitud));
            addParametroContextoHttp("estado", String.valueOf(festadoaenviar));
            // An exception while building or sending is only printed.
            executeCommand("322", true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
