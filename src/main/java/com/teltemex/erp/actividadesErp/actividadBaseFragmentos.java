package com.teltemex.erp.actividadesErp;

import android.widget.EditText;

import com.teltemex.erp.fragmentos.frgErrorComunicacion;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoCMD;

import org.json.JSONObject;

/**
 *  util para las actividades que generan fragmentos
 */
public abstract class actividadBaseFragmentos extends actividadBase implements iActividadCMD {
    protected iFragmentoCMD fragmentoCMD = null;
    protected EditText ftvfiltro = null;

    //frame donde va el fragmento
    protected abstract int getIDFrameContainer();

    //fragmento actual
    private void setiFragmentoCMD(iFragmentoCMD fragmento){
        // A null fragment keeps the previous one, so results keep going to the last registered
        // fragment.
        if(fragmento != null)fragmentoCMD = fragmento;
    }

    @Override
    public iFragmentoCMD getFragmentoCMD() {
        return fragmentoCMD;
    }

    //ejecuta un comando definido.
    public void ejecutaElComando(String SCMD, iFragmentoCMD fragmento) {
        setiFragmentoCMD( fragmento );
        // A null command only registers the fragment and sends nothing.
        if( SCMD != null ) executeCommand(SCMD);
    }


    //ejecuta comando para el manejador documental
    public void ejecutaComandoDescargaArchivoGestionDocumental(String nombrearchivo, iFragmentoCMD fragmento) {
        setiFragmentoCMD( fragmento );
        executeCommandDownloadFileFromGestionDocumental(nombrearchivo);
    }

    //añade un parametro
    @Override
    public void addElParametro(String sNombre, String sValor) {
        // If the context does not exist yet, the exception is only logged and the parameter is
        // dropped.
        try {
            addParametroContextoHttp(sNombre, sValor);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //prepara comando
    @Override
    public void prepararElComando() {
        prepararComando();
    }

    //muestras mensaje
    @Override
    public void muestraMensaje(String smsg) {
        showAlertDialog(smsg);
    }

    //muestra o no el dialogo con el progreso del procesamiento
    @Override
    public void showProgressDialog(Boolean siono) {
        // Like executeCommand, this needs ctxhttp to exist already.
        ctxhttp.setShowProgresssdialog(siono);
    }

    @Override
    protected void onProgressUpdateBar(Integer value) {
        super.onProgressUpdateBar(value);
        // Progress, cancellation and results reach only the current fragment. They are ignored if
        // none has been registered.
        if( fragmentoCMD != null ) fragmentoCMD.actualizaProgreso( value );
    }

    // avisa al fragmento que se ha interrumpido por el usuario
    @Override
    protected void onProcessCancel() {
        super.onProcessCancel();
        if( fragmentoCMD != null )fragmentoCMD.procesoCancelado();
    }

    @Override
    protected void onProcessFinish(JSONObject jsone) {
        super.onProcessFinish(jsone);
        //se los pasa al actual fragmento.
        if(fragmentoCMD != null)fragmentoCMD.resultadoComando(jsone);
    }


    //filtro
    public String getFiltro(){
        // Returns an empty string when the activity has no filter field.
        if(ftvfiltro != null){
            return ftvfiltro.getText().toString();
        }else{
            return "";
        }
    }

    //define el filtro
    @Override
    public void setFiltro(String sfiltro) {
        if(ftvfiltro != null){
            ftvfiltro.setText(sfiltro);
        }
    }

    //muestra fragmento con error
    @Override
    public void muestraFragmentoError(String sError) {
        frgErrorComunicacion fragmento = frgErrorComunicacion.newInstance( sError );
        // Replaces whatever fragment currently sits in the container given by getIDFrameContainer.
        getFragmentManager().beginTransaction().replace( getIDFrameContainer() , fragmento).commit();
    }
}
