/*
 * Shows a title and a block of text in a scrolling view, with a read-only mode that hides the
 * accept button and relabels cancel. The setters called by newInstance fill the fields before
 * onCreateView reads them. Both buttons only dismiss the dialog and differ in the refresh flag
 * they set. Nothing is sent, and the process hooks are left empty.
 */
package com.teltemex.components.Erp;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.erp.R;

import org.json.JSONObject;

public class cMuestraObservaciones extends BaseDialogFragment implements View.OnClickListener {

    private Button btncancelar;
    private Button btnaceptar;
    private TextView etobservaciones;
    private String fobservaciones;
    private String ftitulo;
    private boolean fsololectura;

    public cMuestraObservaciones() {
    }
    public void setTitulo(String titulo){
        ftitulo=titulo;
    }
    public void setObservaciones(String observaciones){
        fobservaciones=observaciones;
    }
    public void setSoloLectura(boolean sololectura){
        fsololectura=sololectura;
    }

    public static cMuestraObservaciones newInstance(String titulo, String observaciones, boolean sololectura){
        cMuestraObservaciones file = new cMuestraObservaciones();
        file.setTitulo(titulo);
        file.setObservaciones(observaciones);
        file.setSoloLectura(sololectura);
        return file;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Do all the stuff to initialize your custom view


        final View view = inflater.inflate(R.layout.layout_observacionessololectura, container, false);
        // getDialog is used here, so the fragment must be shown as a dialog for the title to be
        // set.
        getDialog().setTitle(ftitulo);
        btncancelar = (Button)view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);


        btnaceptar = (Button)view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);
        // In read-only mode only one button remains, and its label comes from R.string.volver.
        if (fsololectura){
            btnaceptar.setVisibility(View.GONE);
            btncancelar.setText(getString(R.string.volver));
        }

        etobservaciones = (TextView)view.findViewById(R.id.etobservaciones);
        etobservaciones.setText(fobservaciones);
        // The movement method lets long text scroll inside the TextView itself.
        etobservaciones.setMovementMethod(new ScrollingMovementMethod());

        return view;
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

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Cancel (shown as back in read-only mode) dismisses with refresh off, and accept
            // dismisses with refresh on.
            case R.id.btncancelar:
                setRefrescar(false);
                dismiss();
                break;
            case R.id.btnaceptar:

                setRefrescar(true);
                dismiss();
                break;
        }

    }


}
