package com.teltemex.erp.clases.gestionDocumental;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.FileUtils;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Sube un fichero a la gestión documental del servidor, ligado a una entidad y a un objeto (y
 * opcionalmente a una subentidad y un subobjeto). Es una llamada bloqueante: debe hacerse desde un
 * hilo de trabajo.
 *
 * El fichero va por POST multipart/form-data a Preferencias.getUrlServidor() +
 * constantes.c_uploadServerPath, con los mismos datos de sesión que contextoHttp (cmd 720) más
 * identidades, idobjeto, idsubentidades, idsubobjeto, titulo, observaciones, nombrefichero y el
 * fichero en el campo "uploaded_file". La respuesta JSON se carga en contextoApp, igual que la de
 * cualquier otro comando, antes de que el llamador la lea en el hilo principal.
 *
 * La descarga de documentos no pasa por aquí: la hace contextoHttp.ejecutarComandoDescargaArchivoGD
 * (comando 723).
 */
public class DownloadUploadFicheros {

    private static final String c_LOG = "DownloadUploadFicheros";
    private static final String c_CAMPO_FICHERO = "uploaded_file";
    private static final int c_TIMEOUT = 60000;

    private final Context fcontext;
    private final int fidentidades;
    private final int fidobjeto;
    private final int fidsubentidades;
    private final int fidsubobjeto;

    private String frespuesta = "";
    private String ferror = "";

    /**
     * Documento de un objeto de una entidad, con subentidad y subobjeto (-1 si no hay).
     */
    public DownloadUploadFicheros(Context context, int identidades, int idobjeto, int idsubentidades, int idsubobjeto) {
        fcontext = context;
        fidentidades = identidades;
        fidobjeto = idobjeto;
        fidsubentidades = idsubentidades;
        fidsubobjeto = idsubobjeto;
    }

    /**
     * Documento de un registro (id) de un módulo, que hace de entidad; sin subentidad ni subobjeto.
     */
    public DownloadUploadFicheros(Context context, int idmodulo, int id) {
        this(context, idmodulo, id, -1, -1);
    }

    /**
     * Texto de la respuesta del servidor a la última subida.
     */
    public String getRespuesta() {
        return frespuesta;
    }

    /**
     * Error de la última subida cuando no terminó con un 200.
     */
    public String getError() {
        return ferror;
    }

    /**
     * Sube ruta + nombreFichero. Devuelve el código HTTP de la respuesta (200 si se completó) o -1
     * si no se pudo enviar; en ese caso getError() dice por qué.
     */
    public int upLoadFichero(String titulo, String observaciones, String ruta, String nombreFichero) {
        frespuesta = "";
        ferror = "";

        File fichero = new File(FileUtils.setSlashEnd(ruta) + nombreFichero);
        if (!fichero.isFile()) {
            ferror = fcontext.getString(R.string.ficheronoexiste) + ": " + fichero.getAbsolutePath();
            return -1;
        }
        // El servidor indica el tamaño máximo en KB (maxfileuploads).
        long maximo = contextoApp.getMaxFileUploads() * 1024L;
        if (fichero.length() > maximo) {
            ferror = "El fichero ocupa " + (fichero.length() / 1024) + " KB y el máximo es " + contextoApp.getMaxFileUploads() + " KB";
            return -1;
        }

        Preferencias preferencias = new Preferencias(fcontext, true);
        String limite = "----agora" + System.currentTimeMillis();
        HttpURLConnection conexion = null;
        int codigo;
        try {
            URL url = new URL(preferencias.getUrlServidor() + constantes.c_uploadServerPath);
            conexion = (HttpURLConnection) url.openConnection();
            conexion.setRequestMethod("POST");
            conexion.setDoInput(true);
            conexion.setDoOutput(true);
            conexion.setUseCaches(false);
            conexion.setConnectTimeout(c_TIMEOUT);
            conexion.setReadTimeout(c_TIMEOUT);
            conexion.setRequestProperty("Connection", "Keep-Alive");
            conexion.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);

            DataOutputStream salida = new DataOutputStream(conexion.getOutputStream());
            // Datos de sesión, los mismos que envía contextoHttp.ejecutar.
            escribeCampo(salida, limite, "cmd", constantes.c_COMANDO_720);
            escribeCampo(salida, limite, "numerotelefono", contextoApp.getNumeroTelefono());
            escribeCampo(salida, limite, "nombreusuario", preferencias.getNombreusuario());
            escribeCampo(salida, limite, "claveusuario", preferencias.getClaveusuarioMD5());
            escribeCampo(salida, limite, "numeroterminal", preferencias.getNumeroterminal());
            escribeCampo(salida, limite, "idempresa", preferencias.getIdEmpresa());
            escribeCampo(salida, limite, "tituloempresa", preferencias.getTituloEmpresa());
            escribeCampo(salida, limite, "tiporespuesta", constantes.c_TIPORESPUESTA_JSON.toString());
            escribeCampo(salida, limite, "idioma", "es");
            escribeCampo(salida, limite, "servidoragedum", preferencias.getServidoragedum());
            escribeCampo(salida, limite, "guidperfiles", preferencias.getGuidperfiles());
            // Datos del documento.
            escribeCampo(salida, limite, "identidades", String.valueOf(fidentidades));
            escribeCampo(salida, limite, "idobjeto", String.valueOf(fidobjeto));
            escribeCampo(salida, limite, "idsubentidades", String.valueOf(fidsubentidades));
            escribeCampo(salida, limite, "idsubobjeto", String.valueOf(fidsubobjeto));
            escribeCampo(salida, limite, "titulo", titulo);
            escribeCampo(salida, limite, "observaciones", observaciones);
            escribeCampo(salida, limite, "nombrefichero", nombreFichero);

            String tipo = URLConnection.guessContentTypeFromName(nombreFichero);
            if (tipo == null) tipo = "application/octet-stream";
            salida.writeBytes("--" + limite + "\r\n");
            salida.write(("Content-Disposition: form-data; name=\"" + c_CAMPO_FICHERO + "\"; filename=\"" + nombreFichero + "\"\r\n").getBytes("UTF-8"));
            salida.writeBytes("Content-Type: " + tipo + "\r\n\r\n");
            InputStream entrada = new FileInputStream(fichero);
            try {
                byte[] buffer = new byte[8192];
                int leidos;
                while ((leidos = entrada.read(buffer)) != -1) {
                    salida.write(buffer, 0, leidos);
                }
            } finally {
                entrada.close();
            }
            salida.writeBytes("\r\n--" + limite + "--\r\n");
            salida.flush();
            salida.close();

            codigo = conexion.getResponseCode();
            if (codigo == HttpURLConnection.HTTP_OK) {
                String cuerpo = httpHandler.convertStreamToString(conexion.getInputStream());
                JSONObject json = null;
                try {
                    json = new JSONObject(cuerpo);
                    frespuesta = json.optString("cmdtextoerror", "");
                } catch (Exception e) {
                    // Sin JSON válido contextoApp queda sin respuesta y el llamador lo indica.
                    frespuesta = cuerpo;
                }
                cargaContextoApp(json);
            } else {
                ferror = "Error " + codigo + " " + conexion.getResponseMessage();
            }
        } catch (Exception e) {
            Log.e(c_LOG, "Error subiendo " + fichero.getAbsolutePath() + ": " + e.toString());
            ferror = e.getMessage() == null ? e.toString() : e.getMessage();
            codigo = -1;
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
        return codigo;
    }

    private void escribeCampo(DataOutputStream salida, String limite, String nombre, String valor) throws java.io.IOException {
        // Los valores nulos no se envían, como en httpHandler.
        if (valor == null) return;
        salida.writeBytes("--" + limite + "\r\n");
        salida.writeBytes("Content-Disposition: form-data; name=\"" + nombre + "\"\r\n");
        salida.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        salida.write(valor.getBytes("UTF-8"));
        salida.writeBytes("\r\n");
    }

    /**
     * contextoApp se carga en el hilo principal (puede mostrar un Toast). Desde un hilo de trabajo
     * se encola en el hilo principal, así queda cargado antes de lo que el llamador encole después
     * con runOnUiThread.
     */
    private void cargaContextoApp(final JSONObject json) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            contextoApp.setContextoAplicacion(json, fcontext);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    contextoApp.setContextoAplicacion(json, fcontext);
                }
            });
        }
    }
}
