package com.teltemex.erp.actividadesErp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.contextoHttp;
import com.teltemex.erp.bdcom.iAsyncTaskListener;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

/**
 * Actividad base para la conexion a internet
 */

public abstract class actividadBase  extends Activity{

    /**
     * Control para gestionar la conexión de red
     */
    public contextoHttp ctxhttp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed to the one the activity started in, so turning the device does
        // not rotate it afterwards.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    //indica el url desde donde saca los datos
    protected String getUrl(){
        return "iaerptabcmd.php";
    }

    //crea el control de conexion a internet
    protected void createContextoHttp(){
        // The listener forwards progress, cancel and finish to the overridable hooks below, and
        // subclasses react by overriding those hooks.
        ctxhttp = new contextoHttp(actividadBase.this, getUrl(), new iAsyncTaskListener() {

            //inicia el proceso
            @Override
            public void onInit() {};

            //Actualiza el progress dialog
            @Override
            public void onProgressUpdate(Integer value) {
                //actualiza la barra de progreso
                onProgressUpdateBar( value );
            };

            //cancela
            @Override
            public void onCancel() {
                onProcessCancel();
            };

            //termina
            @Override
            public void onFinish(JSONObject jsone) {
                onProcessFinish( jsone );
            };
        });

    }

    //cancelar el proceso
    protected void onProcessCancel(){}

    //solamente se codifica si en una actividad se muestra una barra de progreso
    protected void onProgressUpdateBar(Integer value){}

    //al finalizar el proceso --> hay que recuperar el JSON
    protected void onProcessFinish(JSONObject jsone){}

    //añade un parametro
    public void  addParametroContextoHttp(String nombre, String valor) throws Exception{
        // Parameters can only be added after prepararComando has created ctxhttp. Otherwise the
        // call throws with a localized message.
        if(ctxhttp != null){
            ctxhttp.addParametro(nombre,valor);
        }else{
            throw new Exception(this.getResources().getString(R.string.ctxnoiniciazado));
        }
    }

    //ejecuta un comando
    public void executeCommand(String scmd){
        // ctxhttp must already exist, so call prepararComando first. The same applies to
        // showProgress and the download method.
        ctxhttp.ejecutar( scmd );
    };
    //muestra o no el dialogo con el progreso del procesamiento
    public void showProgress(Boolean siono){
        ctxhttp.setShowProgresssdialog(siono);
    }

    //descarga un archivo de la gestion documental
    public void executeCommandDownloadFileFromGestionDocumental(String scmd){
        ctxhttp.ejecutarComandoDescargaArchivoGD(scmd);
    }

    //--------------utilidades-----------------------------

    public void showAlertDialog(String smsg){
        // The message is shown as a toast, not as a dialog.
        Utilidades.muestraMensajeToast(this, smsg);
    }

    //prepara comando, inicializa los datos del ctx.
    public void prepararComando(){
        // The first call creates the context with no parameters. Later calls reuse it and clear
        // its parameters, so each command sends only its own values.
        if(ctxhttp != null){
            ctxhttp.clearParametros();
        }else{
            createContextoHttp();
        }
    }

    //si existen errores en la interfaz con el web/server.
    public boolean hayErrores(){
        // Errors are read from the shared contextoApp state, not from ctxhttp.
        return contextoApp.hayErrores();
    }
}
