/*
 * Edits one text column of one database row and saves it through a server command. newInstance
 * supplies the row id, table name, column name and starting text. onCreateView puts the text in an
 * editable field, or disables it and hides accept in read-only mode. Accept copies the field into
 * fobservaciones, ejecutarActualizacionColumna sends it, and onFinishProcess shows any error and
 * then dismisses. getObservaciones returns the text last accepted, or the starting text if accept
 * was never pressed.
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

public class cMuestraObservacionesActualiza extends BaseDialogFragment implements View.OnClickListener {

    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private EditText etobservaciones;
    private String fobservaciones;
    private String ftitulo;
    private boolean fsololectura=false;
    /**
     * The defaults of -1, an empty table and the column observaciones apply only if the setters
     * are not called; newInstance sets all three.
     */
    private int fidregistro=-1;
    private String fnombretabla="";
    private String fcampoobservaciones="observaciones";

    public cMuestraObservacionesActualiza() {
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
    public void setSolorLectura(boolean sololectura){
        fsololectura=sololectura;
    }

    public void setIdRegistro(int idregistro){
        fidregistro=idregistro;
    }
    public void setNombreTabla(String nombretabla){
        fnombretabla=nombretabla;
    }
    public void setCampoObservaciones(String campoobservaciones){
        fcampoobservaciones=campoobservaciones;
    }

    public static cMuestraObservacionesActualiza newInstance(String titulo, String observaciones, int idregistro,
                                                 String  nombretabla,String campoobservaciones, boolean sololectura){
        cMuestraObservacionesActualiza file = new cMuestraObservacionesActualiza();
        file.setTitulo(titulo);
        file.setObservaciones(observaciones);
        file.setSolorLectura(sololectura);
        file.setIdRegistro(idregistro);
        file.setNombreTabla(nombretabla);
        file.setCampoObservaciones(campoobservaciones);
        return file;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Do all the stuff to initialize your custom view


        final View view = inflater.inflate(R.layout.layout_observaciones, container, false);
        getDialog().setTitle(ftitulo);
        btncancelar = (ImageButton)view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);


        btnaceptar = (ImageButton)view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);

        etobservaciones = (EditText)view.findViewById(R.id.etobservaciones);
        etobservaciones.setText(fobservaciones);
        // Read-only keeps the text visible but disabled, leaving cancel as the only way out.
        if (fsololectura){
            btnaceptar.setVisibility(View.GONE);
            etobservaciones.setEnabled(false);
        }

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
    private void ejecutarActualizacionColumna(){
        prepararComando();
        try {
            addParametroContextoHttp("id", String.valueOf(fidregistro));
            addParametroContextoHttp("tabla", fnombretabla);
            addParametroContextoHttp("columna",fcampoobservaciones);
            addParametroContextoHttp("observaciones", fobservaciones);
            // The values go under the keys id, tabla, columna and observaciones with command 338;
            // an exception is only printed.
            executeCommand("338", true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    protected void onFinishProcess(JSONObject jsonobject) {
        // The dialog is dismissed whether or not the command reported an error, so the toast is
        // the only sign of failure.
        if (hayErrores()) {
            Utilidades.muestraMensajeToast(getActivity(),contextoApp.getTextoError());
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btncancelar:
                // Cancel leaves fobservaciones as it was and sends nothing.
                setRefrescar(false);
                dismiss();
                break;
            case R.id.btnaceptar:
                // The field is read into fobservaciones before sending, so the request and
                // getObservaciones both see the edited text.
                fobservaciones=etobservaciones.getText().toString();
                setRefrescar(true);
                ejecutarActualizacionColumna();
                break;
        }

    }


}
