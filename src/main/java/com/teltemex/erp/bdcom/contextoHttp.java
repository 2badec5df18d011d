/*
 * Prepares and runs one server command. Callers add key/value pairs, then ejecutar reads the
 * server URL and credentials from Preferencias, appends the standard pairs and the command, and
 * starts an httpHandler task that is given this object. The task reads the URL, pairs, timeout and
 * download flag back through the getters, so they must stay as they are until it ends. A wrapping
 * listener shows and dismisses the progress dialog, clears the download state and passes the
 * result to contextoApp before the caller's listener sees it. A delayed check cancels the task if
 * it is still running.
 */
package com.teltemex.erp.bdcom;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.teltemex.erp.R;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class contextoHttp {
    private Preferencias fpreferencias;
    private String furl;
    private String fcomandoEnEjecucion;
    private httpHandler manejadorHttp;
    private iAsyncTaskListener asyncTaskListener;
    private Context fctx;
    private ProgressDialog dialogo;
    private String flibreria;
    /**
     * onFinish sets this back to true, so a false from setShowProgresssdialog lasts for one run
     * only.
     */
    private Boolean fshowdialog = true;
    /**
     * Each pair is its own one-entry ContentValues, so a key may appear more than once;
     * httpHandler encodes the pairs in list order.
     */
    private List<ContentValues> fparametros = new ArrayList<ContentValues>();
    /**
     * Holds milliseconds once ejecutar has run and zero before that; httpHandler passes it to
     * setConnectTimeout, where zero means no limit.
     */
    private int fconexion_timeout;
    /**
     * Selects the file-download branch in httpHandler.doInBackground. The two download methods set
     * it, and the wrapper listener clears it on finish or cancel.
     */
    private boolean comandoparadescargararchivo = false;
    private String nombreFicheroDescargar = null;

    public int getConexionTimeout() {
        return fconexion_timeout;
    }

    public String getComandoEnEjecucion() {
        return fcomandoEnEjecucion;
    }

    /**
     * furl is only assigned in ejecutar, so before the first run this result, like getUrl, begins
     * with the text null.
     */
    public String getUrlJSON() {
        return furl + "iaerptabcmdjson.php";
    }

    public void setShowProgresssdialog(Boolean pshowdialog) {
        fshowdialog = pshowdialog;
    }

    public contextoHttp(Context pcontexto, String plibreria, iAsyncTaskListener pasyncTaskListener) {
        fctx = pcontexto;
        flibreria = plibreria;
        asyncTaskListener = pasyncTaskListener;
    }

    public List<ContentValues> getParametros() {
        return fparametros;
    }

    public String getLibreria() {
        return flibreria;
    }

    public String getUrl() {
        return furl + getLibreria();
    }

    public Context getContext() {
        return fctx;
    }

    /**
     * pclave becomes the form key and nombre its value; a pair whose value is null is skipped when
     * the body is encoded.
     */
    public void addParametro(String pclave, String nombre) {
        ContentValues item = new ContentValues();
        item.put(pclave, nombre);
        fparametros.add(item);
    }

    //=======================================================
    // elimina todos los parametros de ejecución
    //=======================================================
    public void clearParametros() {
        // ejecutar never empties the list, so reusing this object without calling this first sends
        // the earlier pairs, standard ones included, a second time.
        fparametros.clear();
    }

    //-------------------------------------------------------
    // Si es true este comando, es para descargar archivo.
    //-------------------------------------------------------
    public boolean comandoParaDescargarArchivo() {
        return comandoparadescargararchivo;
    }

    public String getNombreFicheroDescargar() {
        return nombreFicheroDescargar;
    }

    //=======================================================
    // ejecutar un comando de descarga de archivo
    //=======================================================
    public void ejecutarComandoDescargaArchivoGD(String nombrearhcivo) {
        // The flag is set before ejecutar runs, so the fixed 60-second timeout and the download
        // branch are chosen; ejecutarComandoDescargaInforme follows the same steps with a
        // different command.
        comandoparadescargararchivo = true;
        nombreFicheroDescargar = nombrearhcivo;
        ejecutar("723");
    }

    //=======================================================
    // ejecutar un comando de descarga de informe
    //=======================================================
    public void ejecutarComandoDescargaInforme(String nombreinforme) {
        comandoparadescargararchivo = true;
        nombreFicheroDescargar = nombreinforme;
        ejecutar("735");
    }

    //=======================================================
    // iniciar la ejecución del comando
    //=======================================================
    public void ejecutar(String comando) {
        // Preferences are read again on every run, so a changed server URL or credentials apply
        // from the next command on.
        fpreferencias = new Preferencias(fctx, true);
        furl = fpreferencias.getUrlServidor();
        if (comandoparadescargararchivo) {
            // A download always gets 60000 ms, whatever the preference says.
            fconexion_timeout = 60000;
        } else {
            try {
                // The preference is in seconds with a floor of 30: "10" becomes 30, giving 30000
                // ms; "45" gives 45000 ms; non-numeric text lands in the catch and gives 30000 ms.
                fconexion_timeout = Integer.parseInt(fpreferencias.getConexionTimeout());
                if (fconexion_timeout < 30) fconexion_timeout = 30;
            } catch (Exception ex) {
                fconexion_timeout = 30;
            }
            fconexion_timeout = fconexion_timeout * 1000;
        }
        // The command and the standard pairs follow any pairs the caller added earlier, so they
        // come after them in the request body.
        addParametro("cmd", comando);
        fcomandoEnEjecucion = comando;
        addParametro("numerotelefono", contextoApp.getNumeroTelefono());
        addParametro("nombreusuario", fpreferencias.getNombreusuario());
        addParametro("claveusuario", fpreferencias.getClaveusuarioMD5());
        addParametro("numeroterminal", fpreferencias.getNumeroterminal());
        addParametro("idempresa", fpreferencias.getIdEmpresa());
        addParametro("tituloempresa", fpreferencias.getTituloEmpresa());
        addParametro("tiporespuesta", constantes.c_TIPORESPUESTA_JSON.toString());
        addParametro("idioma", "es");
        addParametro("servidoragedum", fpreferencias.getServidoragedum());
        addParametro("guidperfiles", fpreferencias.getGuidperfiles());

        // These callbacks run on the UI thread through the task's AsyncTask hooks, so dialog and
        // listener work here happens on that thread.
        manejadorHttp = new httpHandler(new iAsyncTaskListener() {
            @Override
            public void onInit() {
                showDialog();
                asyncTaskListener.onInit();
            }

            @Override
            public void onProgressUpdate(Integer progreso) {
                asyncTaskListener.onProgressUpdate(progreso);
            }

            @Override
            public void onCancel() {
                asyncTaskListener.onCancel();
                comandoparadescargararchivo = false;
                nombreFicheroDescargar = null;
            }

            @Override
            public void onFinish(JSONObject resultado) {
                // The download state is cleared before the caller sees the result, so a new
                // download can be started from inside the caller's onFinish.
                comandoparadescargararchivo = false;
                nombreFicheroDescargar = null;
                closeDialog();
                fshowdialog = true;
                //Establece el contexto de aplicación
                contextoApp.setContextoAplicacion(resultado, fctx);
                asyncTaskListener.onFinish(resultado);
            }
        });

        // AsyncTask.execute has to be called on the UI thread; the task then reads this object's
        // state from its background thread.
        manejadorHttp.execute(this);
        final httpHandler tareaVigilada = manejadorHttp;
        // new Handler() binds to the calling thread's Looper, so ejecutar must run on a thread
        // that has one, normally the main thread.
        Handler manejador = new Handler();
        manejador.postDelayed(new Runnable() {
            public void run() {
                //si está ejecutándose y excede el tiempo
                if (tareaVigilada.getStatus() == AsyncTask.Status.RUNNING) {
                    // The connect timeout only limits connecting, so this cancel(true) is what
                    // limits a slow read; the dialog is closed here because the wrapper's onCancel
                    // does not close it.
                    tareaVigilada.cancel(true);
                    closeDialog();
                    asyncTaskListener.onCancel();
                }
            }
        }, fconexion_timeout + 5000);
    }

    protected void showDialog() {
        // The dialog is indeterminate; nothing is shown when the caller turned it off for this
        // run.
        if (fshowdialog) {
            dialogo = ProgressDialog.show(
                    fctx,
                    fctx.getResources().getString(R.string.procesando),
                    fctx.getResources().getString(R.string.espere),
                    true);
        }
    }

    protected void closeDialog() {
        if (fshowdialog) {
            if (dialogo != null) {
                dialogo.dismiss();
                // Clearing the reference makes a second closeDialog call do nothing.
                dialogo = null;
            }
        }
    }

}
