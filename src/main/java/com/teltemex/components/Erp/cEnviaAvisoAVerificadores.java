/*
 * Dialog that collects free-text observations and sends them to the server as command 654,
 * together with the text supplied by the caller. newInstance stores the title and the attached
 * text before the dialog is shown. Accept joins the two texts and sends them, while cancel just
 * closes. onFinishProcess closes the dialog after showing any server error as a toast.
 */
package com.teltemex.components.Erp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

/**
 ***********************************************************************************************************************
 * La finalidad de esta ventana es enviar una notificacion para que se revisen los partes
 *
 ***********************************************************************************************************************/


public class cEnviaAvisoAVerificadores extends BaseDialogFragment  implements View.OnClickListener {
    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private EditText etobservaciones;

    private String ftitulo;
    /**
     * This text goes in front of what the user types; ejecutarNuevoAviso overwrites it with the
     * combined text.
     */
    private String ftextoadjunto;


    public void setTitulo(String titulo) {
        this.ftitulo = titulo;
    }

    public void setTextoAdjunto(String texto) {
        this.ftextoadjunto = texto;
    }

    public static cEnviaAvisoAVerificadores newInstance(String titulo, String textoadjunto){
        cEnviaAvisoAVerificadores cc = new cEnviaAvisoAVerificadores();
        cc.setTextoAdjunto(textoadjunto);
        cc.setTitulo(titulo);
        return cc;
    }


    @Override
    protected void onInitProcess() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_observaciones, container,false);
        getDialog().setTitle(ftitulo);

        btncancelar = (ImageButton) view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);
        btnaceptar  = (ImageButton) view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);

        etobservaciones = (EditText) view.findViewById(R.id.etobservaciones);

        return view;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btncancelar: {
                setRefrescar(false);
                dismiss();
                break;
            }
            case R.id.btnaceptar: {
                // Accept marks refresh as true and sends at once; there is no check on the typed
                // text, so empty observations are sent as they are.
                setRefrescar(true);
                ejecutarNuevoAviso();
                break;
            }
        }
    }

    private void ejecutarNuevoAviso() {
        prepararComando();
        try {

            // A newline is added only when there is attached text. For example, "Parte 12" plus
            // "ok" becomes "Parte 12\nok", while an empty attachment sends just "ok".
            if (ftextoadjunto.length()>0)
                ftextoadjunto = ftextoadjunto + "\n" + etobservaciones.getText().toString();
            else
                ftextoadjunto = etobservaciones.getText().toString();

            addParametroContextoHttp("observaciones", ftextoadjunto);
            // Exceptions while building or sending are only printed, and the dialog is not
            // dismissed in that case.
            executeCommand("654", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishProcess(JSONObject result) {
        // The dialog closes whether or not the server reported an error; the error text appears
        // only as a toast.
        if (hayErrores())
            Utilidades.muestraMensajeToast(getActivity(), contextoApp.getTextoError());

        dismiss();
    }

    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onProgressUpdateProcess(Integer progress) {

    }


}
