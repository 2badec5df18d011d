/*
 * Runs a server command off the UI thread as an AsyncTask that takes the contextoHttp built by
 * contextoHttp.ejecutar. doInBackground picks a branch from that object's download flag. One
 * branch POSTs the URL-encoded pairs and parses the reply as JSON. The other POSTs them and
 * streams the reply into a file under the external download folder, then answers with a JSON
 * object built here. Failures become fixed JSON error objects rather than exceptions, and the last
 * connection error and URL are kept in static fields shared by every task.
 */
package com.teltemex.erp.bdcom;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.teltemex.erp.R;
import com.teltemex.erp.utilidades.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

//=============================================================================
// Tarea de comunicación con el host.
//=============================================================================
public class httpHandler extends AsyncTask<contextoHttp, Integer, JSONObject> {

    /**
     * Taken from the first execute argument when doInBackground first runs, and null until then.
     */
    contextoHttp fctx = null;
    private ProgressDialog dialogo;
    private iAsyncTaskListener asyncTaskListener;

    /**
     * Both fields are static, so every task shares them and each getJSONFromURL call overwrites
     * them; the download path leaves them untouched.
     */
    private static String fultimaUrl = "";
    private static String fultimoError = "";

    //========================================================================
    // getFultimoError: Recupera el último error sin la url conectada
    //========================================================================
    public static String getFultimoError() {
        return fultimoError.replace(fultimaUrl, "");
    }

    //=======================================================================
    //  Constructor de la clase
    //=======================================================================
    public httpHandler(iAsyncTaskListener listener) {
        asyncTaskListener = listener;
    }

    //=======================================================================
    //  Crear una cadena de texto a partir de un input Stream
    //=======================================================================
    public static String convertStreamToString(InputStream is) {
        // Decodes the stream as UTF-8 line by line and ends every line with "\n". On any exception
        // or OutOfMemoryError the text read so far is returned, and the stream is only closed when
        // reading succeeds.
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) sb.append(line).append("\n");
            is.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //=======================================================================
    // Enviar un objeto json junto a los parametros a un servidor
    //=======================================================================
    public static JSONObject getJSONFromURLJSON(contextoHttp pctx, String url, List<ContentValues> params, JSONObject objectjson) {
        // The "json" pair is added to the caller's own list, so that list still holds it after the
        // call.
        ContentValues parametro = new ContentValues();
        parametro.put("json", objectjson.toString());
        params.add(parametro);
        return getJSONFromURL(pctx, url, params);
    }

    /**
     * The pairs of params whose value is not null, key and value URL-encoded as UTF-8, each pair
     * followed by '&'.
     */
    private static String parametrosCodificados(List<ContentValues> params) throws UnsupportedEncodingException {
        // Example: [{cmd:"100"}, {nombreusuario:"a b"}, {x:null}] gives
        // "cmd=100&nombreusuario=a+b&", because URLEncoder turns a space into '+' and the null
        // value is skipped.
        StringBuilder sb = new StringBuilder();
        for (ContentValues item : params) {
            for (String key : item.keySet()) {
                if (item.getAsString(key) != null) {
                    sb.append(URLEncoder.encode(key, "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(item.getAsString(key), "UTF-8"))
                            .append("&");
                }
            }
        }
        return sb.toString();
    }

    //========================================================================
    // Enviar una lista de parametros a un servidor y recuperar la respuesta json
    //========================================================================
    public static JSONObject getJSONFromURL(contextoHttp pctx, String url, List<ContentValues> params) {
        // Both are reset at the start of each request, so getFultimoError reports only this call's
        // failure.
        fultimoError = "";
        fultimaUrl = url;
        JSONObject jObj = null;
        String json = "";
        StringBuilder sbParams = new StringBuilder();
        String paramsString = "";
        // Making HTTP request
        HttpURLConnection httpcon = null;
        try {
            URL fobjetourl = new URL(url);
            httpcon = (HttpURLConnection) fobjetourl.openConnection();
            httpcon.setRequestMethod("POST");
            httpcon.setDoOutput(true);
            // This limits only connecting; reading the reply has no limit here, and contextoHttp's
            // delayed cancel bounds the whole task instead.
            httpcon.setConnectTimeout(pctx.getConexionTimeout());
            // Each pair ends with '&', so the random 'a' pair (0 to 12) closes the body.
            sbParams.append(parametrosCodificados(params));
            //cargar la cadena con un número para añadirlo a los parametros de conexión
            sbParams.append("a=" + String.valueOf(new Random().nextInt(13)));
            //Convertir en un string los parametros
            paramsString = sbParams.toString();
            //Preparar el envio de datos por POST
            OutputStream os = httpcon.getOutputStream();
            // The body, such as "cmd=100&nombreusuario=a+b&a=7", is written as UTF-8.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(paramsString);
            writer.flush();
            writer.close();
            os.close();

            //Establecer la conexión y leer datos devueltos
            httpcon.connect();
            // getOutputStream has already opened the connection, so connect changes nothing;
            // getResponseCode completes the request and reads the status.
            int responseCode = httpcon.getResponseCode();
            httpcon.getResponseMessage();
            StringBuilder sb = null;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //leer respuesta del servidor
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpcon.getInputStream(), "utf-8"));
                try {
                    String line;
                    sb = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        // Each line is trimmed and the lines are joined with no separator, so text
                        // that spans lines in the reply loses its line breaks.
                        line = line.trim();
                        sb.append(line);
                    }
                } finally {
                    try {
                        in.close();
                    } catch (Throwable ignore) {
                    }
                }
            }

            // For any status other than 200, sb is still null, so this throws NullPointerException
            // and the generic catch builds the fallback. A body that is not valid JSON ends the
            // same way through JSONException.
            json = sb.toString();
            jObj = new JSONObject(json);

        } catch (SocketTimeoutException ex) {//error de conexión
            // A timeout and any other exception give the same fallback object and differ only in
            // the logged text.
            Log.e("log_tag", "Error en conexión http timeOut: " + ex.toString());
            // The fallback has cmderror 6, the text NO HAY CONEXION and null data; jObj stays null
            // only if that literal fails to parse.
            try {
                //obtener error
                fultimoError = ex.getMessage();
                //cadena error
                jObj = new JSONObject("{\"cmd\":\"100\",\"cmdentrada\":\"200\",\"cmderror\":6,\"cmdtextoerror\":\"NO HAY CONEXION\",\"ndat\":0,\"idsesion\":\"\",\"titulo\":null,\"idperfilweb\":null,\"idusuarios\":null,\"fechasistema\":null,\"data\":null}");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } catch (Exception ex) {//error de conexión
            Log.e("log_tag", "Error en conexión http: " + ex.toString());
            try {
                //obtener error
                fultimoError = ex.getMessage();
                //cadena error
                jObj = new JSONObject("{\"cmd\":\"100\",\"cmdentrada\":\"200\",\"cmderror\":6,\"cmdtextoerror\":\"NO HAY CONEXION\",\"ndat\":0,\"idsesion\":\"\",\"titulo\":null,\"idperfilweb\":null,\"idusuarios\":null,\"fechasistema\":null,\"data\":null}");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } finally {
            if (httpcon != null) {
                // The connection is released on success and failure alike.
                httpcon.disconnect();
            }
        }
        return jObj;
    }

    //========================================================================
    // Descargar un fichero de un servidor via POST
    //========================================================================
    public static JSONObject getJSONFromURLDownLoad(contextoHttp pctx, String url, List<ContentValues> params, String nombreFicheroTo, String comandosolicitado) {
        JSONObject jObj = null;
        //cadena error
        String comandojson = "{\"cmd\":\"100\",\"cmdentrada\":\"723\",\"fichero\":\"\",\"cmderror\":2,\"cmdtextoerror\":\"El fichero no existe o no ha sido posible descargarlo.\"}";
        HttpURLConnection urlConnection = null;
        try {
            URL fobjetourl = new URL(url);
            urlConnection = (HttpURLConnection) fobjetourl.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //set doinput and doutput flag to true indicating we are gonna write and read
            // data from the url connection
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Only the connect phase is bounded; for downloads contextoHttp sets 60000 ms.
            urlConnection.setConnectTimeout(pctx.getConexionTimeout());
            // A random 'a' pair valued 0 to 9 closes the body.
            String listadeparametros = parametrosCodificados(params);
            // The 'a' value is 0 to 9 here, while getJSONFromURL uses 0 to 12.
            listadeparametros = listadeparametros + "a=" + String.valueOf(new Random().nextInt(10));
            // After URL encoding the body is ASCII, so its byte count equals the characters
            // PrintWriter writes. With a fixed-length stream the written length has to match
            // exactly.
            urlConnection.setFixedLengthStreamingMode(listadeparametros.getBytes().length);
            //get the output stream of url connection
            PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
            //write the parameters to the output stream of the url.
            out.print(listadeparametros);
            //flush and close
            out.close();
            //Establecer la conexión y leer datos devueltos
            urlConnection.connect();
            // Any status other than 200 skips the file work and leaves the error reply in place.
            int responseCode = urlConnection.getResponseCode();
            urlConnection.getResponseMessage();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //Leer la respuesta del servidor.
                InputStream downloadedFileInputStream = urlConnection.getInputStream();
                //Generar fichero desde flujo de datos
                File fichero = FileUtils.getExternalDownload("/agora/");
                // The requested name is joined to the folder path as given, so a name containing
                // ".." could resolve elsewhere; the check below compares the resolved paths.
                String nombreFicheroTotal = FileUtils.setSlashEnd(fichero.getAbsolutePath()) + nombreFicheroTo;
                // The check runs before anything is deleted or written, and an IOException from
                // resolving the paths reaches the IOException catch below.
                if (!estaDentroDeCarpeta(fichero, nombreFicheroTotal)) {
                    Log.d("STREAMTOFILE", "NO NO SE HA GENERADO EL FICHERO");
                    downloadedFileInputStream.close();
                    // Setting fichero to null makes the existence check below take the failure
                    // branch.
                    fichero = null;
                } else {
                    //Borrar si fichero existe.
                    FileUtils.deleteFileIfExists(nombreFicheroTotal);
                    // Any existing file of that name is deleted first, and the File returned by
                    // the copy decides success.
                    fichero = FileUtils.copyFromStream(nombreFicheroTotal, downloadedFileInputStream);
                }
                // On success the reply carries the requested command and the full path of the
                // saved file, with cmderror 1.
                if (fichero != null && fichero.exists()) {
                    Log.d("STREAMTOFILE", "SI SE HA GENERADO EL FICHERO");
                    //cadena para devolución del resultado de la ejecución
                    comandojson = "{\"cmd\":\"100\",\"cmdentrada\":\"" + comandosolicitado + "\",\"fichero\":\"" + nombreFicheroTotal + "\",\"cmderror\":1,\"cmdtextoerror\":\"El servicio est\\u00e1 activo...\",\"data\":[{}]}";
                } else {
                    //cadena error al generar el fichero
                    Log.d("STREAMTOFILE", "NO NO SE HA GENERADO EL FICHERO");
                }
            }
        } catch (MalformedURLException ex) {
            // Only these exception types are caught, and each one only logs, so the error reply
            // stays in comandojson.
            Log.d("Descargando..", ex.getLocalizedMessage());
        } catch (EOFException ex) {
            Log.d("Descargando, conexion..", ex.getLocalizedMessage());
        } catch (IOException ex) {
            Log.d("Descargando, conexion..", ex.getLocalizedMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        try {
            // If the reply text does not parse, null is returned.
            jObj = new JSONObject(comandojson);
        } catch (JSONException ex) {
        }
        return jObj;
    }

    //========================================================================
    // Comprueba que la ruta queda dentro de la carpeta indicada
    //========================================================================
    private static boolean estaDentroDeCarpeta(File carpeta, String ruta) throws IOException {
        // Canonical paths resolve ".." and symbolic links. With base "/x/agora", the name
        // "../y.pdf" resolves to "/x/y.pdf" and gives false. The separator is appended so that
        // "/x/agora2/f" does not count as inside "/x/agora", and the folder itself also gives
        // false.
        String base = carpeta.getCanonicalPath();
        String destino = new File(ruta).getCanonicalPath();
        return destino.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    //========================================================================
    // En segundo plano
    //========================================================================
    protected JSONObject doInBackground(contextoHttp... contextoHttps) {
        // Runs on the background thread and uses only the first argument.
        if (fctx == null) fctx = contextoHttps[0];
        // The flag is read once here; clearing it later in the wrapper's callbacks does not change
        // this run.
        if (fctx.comandoParaDescargarArchivo()) {
            return getJSONFromURLDownLoad(fctx, fctx.getUrl(), fctx.getParametros(), fctx.getNombreFicheroDescargar(), fctx.getComandoEnEjecucion());
        } else {
            return getJSONFromURL(fctx, fctx.getUrl(), fctx.getParametros());
        }
    }

    //=======================================================================
    // Inicio del delegado
    //=======================================================================
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; with contextoHttp's wrapper this is where
        // the dialog appears.
        asyncTaskListener.onInit();
    }

    //=========================================================================
    // porcentaje de progreso de descarga
    //=========================================================================
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first progress value is passed on to the listener.
        asyncTaskListener.onProgressUpdate(values[0]);
    }

    @Override
    //=======================================================================
    // Enviar resultado
    //=======================================================================
    protected void onPostExecute(JSONObject result) {
        // Runs on the UI thread with the parsed reply, a fallback error object, or null.
        asyncTaskListener.onFinish(result);
    }

    //=======================================================================
    // Cancelación de la ejecución en proceso
    //=======================================================================
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel(), once doInBackground has
        // returned.
        asyncTaskListener.onCancel();
    }

    /**
     * Reads the Context through fctx, which is only assigned in doInBackground, so fctx is null
     * before the task starts.
     */
    protected void showDialog() {
        dialogo = ProgressDialog.show(
                fctx.getContext(),
                fctx.getContext().getResources().getString(R.string.procesando),
                fctx.getContext().getResources().getString(R.string.espere),
                true);
    }

    protected void closeDialog() {
        dialogo.dismiss();
        dialogo = null;
    }
}
