/*
 * Gives fragments a single, lazily created HTTP command context that talks to one server script.
 * The context's listener passes progress, cancel and finish events on to the abstract hooks.
 * Typical use is to call prepararComando, then add parameters, then call executeCommand.
 */
package com.teltemex.erp.fragmentos;

import android.app.Fragment;

import com.teltemex.erp.bdcom.contextoHttp;
import com.teltemex.erp.bdcom.iAsyncTaskListener;

import org.json.JSONObject;

public abstract  class frgBase extends Fragment  {

    /**
     * Created on first use by any of the command methods and reused afterwards, so parameters
     * persist between calls unless they are cleared.
     */
    protected contextoHttp ctxhttp=null;

    public frgBase() {
    }


    protected abstract void onInit();

    protected abstract void onProcessFinish(JSONObject json) ;
    protected abstract void onProgressUpdateBar(Integer progreso);
    protected abstract void onProcessCancel();

    protected void createContextoHttp(){
        // Uses getActivity, so this must run while the fragment is attached; the script from
        // getUrl is fixed when the context is created.
        ctxhttp = new contextoHttp(getActivity(), getUrl(), new iAsyncTaskListener() {
            @Override
            public void onInit() {
                // por si hay algo que hacer antes de empezar
            }

            @Override
            public void onProgressUpdate(Integer progreso) {
                onProgressUpdateBar(progreso);
            }

            @Override
            public void onCancel() {
                onProcessCancel();
            }

            @Override
            public void onFinish(JSONObject json) {
                onProcessFinish(json);
            }
        });
    }

    /**
     * Creates the context lazily if needed before sending the command together with any parameters
     * already added.
     */
    protected void executeCommand(String sql){
        if (ctxhttp == null) {
            createContextoHttp();
        }
        ctxhttp.ejecutar(sql);
    }

    /**
     * Clears leftover parameters from an earlier command, or creates a fresh context if none
     * exists yet.
     */
    public void prepararComando(){
        if (ctxhttp != null) {
            ctxhttp.clearParametros();
        }else{
            this.createContextoHttp();
        }
    }

    protected void addParametroContextoHttp(String nombre, String valor){
        if (ctxhttp == null) {
            createContextoHttp();
        }
        ctxhttp.addParametro(nombre,valor);
    }

    /**
     * Package-private relative script name, so only subclasses in this package can change the
     * target.
     */
    String getUrl(){
        return "iaerptabcmd.php";
    }


}
