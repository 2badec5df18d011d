/*
 * Holds, in static fields shared by the whole process, the state parsed from the latest
 * web-service JSON response, and exposes it through static getters. setContextoAplicacion must run
 * on each response before the getters mean anything. It clears the per-response fields, restores
 * the previous session values for file responses, and refills the fields from the body. User
 * identity fields change only on responses whose input command is "200", so they persist across
 * other responses. Getters return stored values or simple derivations, such as an entity id per
 * profile type or the error check in hayErrores.
 */
package com.teltemex.erp.utilidades;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guarda todos los datos necesarios específicos propios de la aplicación
 */

public class contextoApp {
    private static String fcomando;  // comando servidor a cliente
    private static String fcomandoEntrada;  // comando entrada de lado del cliente
    private static String ferror;  // comando error
    private static String ftextoError;  // comando textoError
    private static String fndat;    // datos para las llamadas al servicio web.
    private static String fidsesion;  // datos para las llamadas al servicio web.
    private static Integer fidperfilweb;
    private static Integer fidtiposperfilweb = 1; // valor por defecto
    private static Integer fidusuarios;  //le guardamos el id usuarios.
    private static Integer fidusuariosweb;  //le guardamos el id usuariosweb.
    private static Integer fidAgentes; //le guardamos el id Agentes.
    private static Integer fidDeparUsr; //le guardamos el id del departamento de usuario ligado.
    private static Integer f_id = -1;  // le guardamos el id elemento perfil
    private static String f_titulo = "";  // le guardamos el elemento perfil
    private static String ftitulo;  // le guardamos el elemento perfil
    private static JSONObject fjsonbody;
    private static JSONArray fdata;
    private static Date  ffechasistema;
    /**
     * fsololosmios, fautoventa, fidalmacenes, falmacenes, fnombreficherodescargado and
     * fmaxfileuploads get these defaults back at the start of every setContextoAplicacion call.
     * ftipogestdoc and fesusuarioexterno do not, and keep the last value received.
     */
    private static int fsololosmios = 1;
    private static int fautoventa = 0;
    private static int fidalmacenes    = -1;
    private static String falmacenes = "";
    private static int ftipogestdoc = 3;
    private static String fnombreficherodescargado = null;
    private static int fmaxfileuploads = 2048;
    private static JSONArray fdataextras;
    private static int fesusuarioexterno = 0;
    private static String fnumerotelefono = null;


    // Método público para obtener el número de teléfono del dispositivo.
    public static String getNumeroTelefono() {
        // Cached after the first non-null lookup; while Utilidades returns null, the lookup
        // repeats on every call.
        if (fnumerotelefono == null) {
            fnumerotelefono = Utilidades.getNumeroTelefono();
        }
        return fnumerotelefono;
    }

    /**
     * A null body leaves every per-response field cleared. A JSONException stops parsing midway:
     * fields read before it keep their new values, later ones stay cleared, and a Toast reports
     * the problem.
     */
    public static void setContextoAplicacion(
            JSONObject jsonBody,
            Context context) {    // le pasamos el jsonbody de la llamada al servicio y el contexto para poder mostrar errores.

        // Saved before the reset so that a file response, which does not carry these values, can
        // put them back.
        String l_idsesion = fidsesion;
        String l_ndat = fndat;  // Por si hay que recuperar el "fndat o fidsesion" anterior

        Date l_fecha_sistema = ffechasistema;

        // Clearing first stops values from the previous response from surviving; the identity
        // fields set further down are deliberately not part of this reset.
        fcomando = null;
        fcomandoEntrada = null;
        ferror = null;
        ftextoError = null;
        fndat = null;
        fidsesion = null;
        fjsonbody = null;
        ffechasistema = null;
        fdata = null;
        fdataextras = null;
        fsololosmios = 1;
        fautoventa = 0;
        fidalmacenes = -1;
        falmacenes = "";
        fnombreficherodescargado = null;
        fmaxfileuploads = 2048;

        if (jsonBody != null) {
            fjsonbody = jsonBody;

            try {
                // isNull is true both for an absent key and for JSON null, so either case leaves
                // fdata null. A value that is present but not an array also becomes null instead
                // of aborting the parse.
                if (fjsonbody.isNull("data") == false) {
                    try {
                        fdata = fjsonbody.getJSONArray("data");
                    } catch (JSONException jsonexception) {
                        fdata = null;
                    }
                }
                if (fjsonbody.isNull("dataextras") == false) {
                    try {
                        fdataextras = fjsonbody.getJSONArray("dataextras");
                    } catch (JSONException jsonexception) {
                        fdataextras = null;
                    }
                }

                // These four keys are required: getString throws JSONException when any is
                // missing, which skips all of the parsing after it.
                fcomando = fjsonbody.getString("cmd");
                fcomandoEntrada = fjsonbody.getString("cmdentrada");
                ferror = fjsonbody.getString("cmderror");
                ftextoError = fjsonbody.getString("cmdtextoerror");
                // When "fichero" is present the saved session values are restored. Otherwise ndat,
                // idsesion and fechasistema are required and replace them.
                if (fjsonbody.isNull("fichero") == false) {
                    fnombreficherodescargado = fjsonbody.getString("fichero");
                    fndat = l_ndat;  //Recuperamos el anterior
                    fidsesion = l_idsesion;  //Recuperamos el anterior
                    ffechasistema = l_fecha_sistema;  //Recuperamos el anterior
                } else {
                    fndat = fjsonbody.getString("ndat");
                    fidsesion = fjsonbody.getString("idsesion");
                    ffechasistema = constantes.devuelveFechaSistema(fjsonbody.getString("fechasistema"));
                }
                if (fjsonbody.isNull("sololosmios") == false) {
                    fsololosmios = fjsonbody.getInt("sololosmios");
                }
                if (fjsonbody.isNull("autoventa") == false) {
                    fautoventa = fjsonbody.getInt("autoventa");
                }
                if (fjsonbody.isNull("idalmacenes") == false) {
                    fidalmacenes = fjsonbody.getInt("idalmacenes");
                    falmacenes = fjsonbody.getString("almacenes");
                }

                // Each identity field is updated only when its own key is present, so a key the
                // server leaves out keeps its earlier value.
                if (fcomandoEntrada.equals("200")) {
                    if (fjsonbody.isNull("idusuarios") == false) {
                        // idperfilweb and titulo become required whenever idusuarios is present.
                        fidusuarios = fjsonbody.getInt("idusuarios");
                        fidperfilweb = fjsonbody.getInt("idperfilweb");
                        ftitulo = fjsonbody.getString("titulo");
                    }
                    if (fjsonbody.isNull("idusuariosweb") == false) {
                        fidusuariosweb = fjsonbody.getInt("idusuariosweb");
                    }
                    if (fjsonbody.isNull("idtiposperfilweb") == false) {
                        fidtiposperfilweb = fjsonbody.getInt("idtiposperfilweb");
                    }
                    if (fjsonbody.isNull("_id") == false) {
                        f_id = fjsonbody.getInt("_id");
                        f_titulo = fjsonbody.getString("_titulo");
                    }
                    if (fjsonbody.isNull("idagentes") == false) {
                        fidAgentes = fjsonbody.getInt("idagentes");
                    }
                    if (fjsonbody.isNull("iddeparusr") == false) {
                        fidDeparUsr = fjsonbody.getInt("iddeparusr");
                    }
                    if (fjsonbody.isNull("esusuarioexterno") == false) {
                        fesusuarioexterno = fjsonbody.getInt("esusuarioexterno");
                    }
                    if (fjsonbody.isNull("tipogestdoc") == false) {
                        ftipogestdoc = fjsonbody.getInt("tipogestdoc");
                    }
                }
                if (fjsonbody.isNull("maxfileuploads") == false) {
                    fmaxfileuploads = fjsonbody.getInt("maxfileuploads");
                    // A zero limit counts as unset, so 0 becomes the default 2048.
                    if (fmaxfileuploads == 0) {
                        fmaxfileuploads = 2048;
                    }
                }
            } catch (JSONException ex) {
                // context is used only on this path, so a null context goes unnoticed unless
                // parsing fails.
                String msgerror = context.getResources().getString(R.string.errorparametros);
                showAlertDialog(msgerror+" error:0002",context);
            }
        }
    }

    public static void showAlertDialog(String Message,Context context)
    {
        Toast toast=Toast.makeText(context,Message,Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.show();
    }

    public static boolean getHayJSON() {
        return (fjsonbody != null);
    }
    public static boolean getHayArrayJSon() {
        if (fdata == null) return false;
            return true;
    }
    public static boolean getHayArrayExtrasJSon() {
        if (fdataextras == null) return false;
        return true;
    }
    public static String getComando() {
        return fcomando;
    }
    public static String getComandoEntrada() {
        return fcomandoEntrada;
    }
    public static String getError() {
        return ferror;
    }
    public static String getTextoError() {
        return ftextoError;
    }
    /**
     * This text stays until the next setContextoAplicacion call replaces it with the server's
     * text.
     */
    public static void setTextoErrorPersonalizado(String textoError) { ftextoError = textoError;}
    public static String getNdat() {
        return fndat;
    }
    public static String getIdsesion() {
        return fidsesion;
    }
    public static Integer getIdusuarios() {
        return fidusuarios;
    }
    public static Integer getIdusuariosWeb() {
        return fidusuariosweb;
    }
    public static Integer getIdAgentes() {
        return fidAgentes;
    }
    public static Integer getIdDeparUsr() {
        return fidDeparUsr;
    }
    //código del perfil.
    public static Integer getIdperfilweb() {
        return fidperfilweb;
    }
    //código del tipo de perfil.
    public static Integer getIdtiposperfilweb() {
        return fidtiposperfilweb;
    }
    // Devuelve el id de la entidad del usuario que está logado en función de su tipo de perfil.
    public static Integer getIdEntidadEnFuncionDelPerfilWeb() {
        // Maps profile types 1 to 7 to fixed entity ids, and any other type returns 0. With the
        // default type 1 the result is 15.
        Integer identidad = 0;
        switch (getIdtiposperfilweb()) {
            case 1:
                identidad = 15;
                break;
            case 2:
                identidad = 1;
                break;
            case 3:
                identidad = 12;
                break;
            case 4:
                identidad = 4;
                break;
            case 5:
                identidad = 13;
                break;
            case 6:
                identidad = 23;
                break;
            case 7:
                identidad = 2;
                break;
        }
        return identidad;
    }

    public static Integer get_Id() {
        return f_id;
    }
    public static String get_Titulo() {
        return f_titulo;
    }
    public static String getTitulo() {
        // Returns an empty string rather than null until a titulo has been received.
        if (ftitulo == null) return "";
        return ftitulo;
    }
    public static int getTipogestdoc() {
        return ftipogestdoc;
    }
    public static boolean getTieneAccesoGestionDocumental() {
        // The default value 3 denies access until the server sends 1 or 2.
        return (ftipogestdoc == 1 || ftipogestdoc == 2);
    }

    public static Date getFechasistema() {
        return ffechasistema;
    }
    public static JSONArray getData() {
        return fdata;
    }
    public static JSONArray getDataExtras() {
        return fdataextras;
    }
    public static String getNombreFicheroDescargado() {
        return fnombreficherodescargado;
    }
    public static int getMaxFileUploads() {
        return fmaxfileuploads;
    }
    public static boolean getEsUsuarioExterno() {
        return (fesusuarioexterno == 1);
    }

    //devuelve la fecha en formato para el parámetro del servicio web
    public static String getFechaParaParametro(Date pFecha) {
        if (pFecha == null) return "";
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // The result is eight digits, year then month then day, with no separators.
        DateFormat formato = new SimpleDateFormat("yyyyMMdd");
        String sFecha = formato.format(pFecha);
        return sFecha;
    }
    public static boolean hayErrores() {
        // Needs a numeric cmderror. "1" means no errors and any other number means errors; null or
        // non-numeric text makes parseInt throw NumberFormatException.
        return (Integer.parseInt(getError()) != 1);
    }
    public static int getSololosmios() {
        return fsololosmios;
    }
    public static boolean getSololosmiosAsBoolean() {
        return fsololosmios == 1;
    }

    /**
     * Only exactly 1 counts as enabled; the reset value 0 and any other number read as disabled.
     */
    public static boolean getAutoventaActivado() { return (fautoventa == 1);}

    public static int getIdAlmacenes() {
        // -1 means the latest response carried no idalmacenes.
        return fidalmacenes;
    }
    public static String getAlmacenes() {
        return falmacenes;
    }

}
