/*
 * Static helpers for an Android ERP client, grouped by concern: alert and toast dialogs, file type
 * detection and handing files to viewer apps, date, time and decimal text conversion, system
 * intents for dialling, mail, browser and maps, and small SQLite lookups through the shared
 * DBAdaptador. The class holds no instance state; the only mutable state is two static caches of
 * the locale's decimal and grouping separators, filled on first use and then reused. Dialog
 * helpers report back through the two nested listener interfaces. Display formatting
 * (mostrarDatoDecimal) and storage formatting (guardarDatoDecimal) are inverse steps that rely on
 * those cached separators.
 */
package com.teltemex.components;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.Erp.FileUtilidades;
import com.teltemex.components.Erp.cGetDatosAccesoByCodigo;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadVisorImagenes;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.clases.IdTitulo;
import com.teltemex.erp.utilidades.contextoApp;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilidades {

    //region variables jason
    public static final String c_ABREFILAJSON = "{";
    /**
     * Delimiters that getTextEntreCorcheas, getTextEntreArray and getTextEntreComillas wrap around
     * text to build JSON fragments by hand; nothing inside the wrapped text is escaped.
     */
    public static final String c_CIERRAFILAJSON = "}";
    public static final String c_ABREARRAYJSON = "[";
    public static final String c_CIERRAARRAYJSON = "]";
    public static final String c_COMILLAS = "\"";

    //endregion

    //region Dialogos de mostrar letreros y mensajes
    public static void muestraMensajeSiONo(Context context, String titulo, String mensaje, String txtbtnaceptar, String txtnobtnaceptar, final OnClickListenerDialogSiONogResult listener) {
        // Shows a two-button dialog with the message in a padded TextView. The positive button
        // calls onClickAceptar and the negative button calls onClickCancelar, each only when a
        // listener was given. Because the builder stays cancelable, closing the dialog with Back
        // calls neither method.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(titulo);

        final TextView txtMensaje = new TextView(context);
        txtMensaje.setText(mensaje);
        txtMensaje.setGravity(Gravity.TOP);
        txtMensaje.setPadding(40,30,30,30);
        dialog.setView(txtMensaje);
        txtMensaje.requestFocus();
        dialog.setPositiveButton(txtbtnaceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener!=null)
                    listener.onClickAceptar();
            }
        });
        dialog.setNegativeButton(txtnobtnaceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener!=null)
                    listener.onClickCancelar();

                // Cancelling here after the callback makes the negative button also fire any
                // cancel listener on the dialog.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog as muestraMensajeSiONo, with the button captions taken from the app's aceptar
     * and cancelar string resources.
     */
    public static void muestraMensajeAceptarOCancelar(Context context, String titulo, String mensaje, final OnClickListenerDialogSiONogResult listener) {
        muestraMensajeSiONo(context,
                titulo, mensaje,
                context.getResources().getString(R.string.aceptar),
                context.getResources().getString(R.string.cancelar),
                listener);
    }

    /**
     * Multi-line text prompt, ten lines high and prefilled with msgdefecto. The entered text
     * reaches the listener only when the user accepts; Cancel or Back produces no callback at all.
     */
    public static void getTextoMemoPopUp (Context context, String titulo, String msgdefecto, final OnClickListenerDialogStringResult listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);

        final EditText input = new EditText(context);
        input.setText(msgdefecto);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setLines(10);
        input.setGravity(Gravity.TOP);
        builder.setView(input);
        input.requestFocus();
        builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener!=null)
                    listener.onClick(input.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    //endregion

    //region Funciones para manejar archivos
    public static boolean esImagen(String fichero) {
        // The check is case-insensitive because getExtensionFile lowercases the extension. For
        // example, "foto.JPG" gives "jpg" and returns true, while "gif" and other extensions
        // return false.
        String[] extensiones = new String[]{"jpg", "png", "jpeg"};
        List<String> extensions = Arrays.asList(extensiones);
        String ext = getExtensionFile(fichero);
        return extensions.contains(ext);
    }

    /**
     * Takes everything after the last dot, strips the dot and lowercases it, so "a.b.PDF" yields
     * "pdf". The name must contain a dot; otherwise lastIndexOf returns -1 and substring(-1)
     * throws StringIndexOutOfBoundsException.
     */
    public static String getExtensionFile(String fichero) {
        String ext = fichero.substring(fichero.lastIndexOf("."));
        if (ext != null)
            ext = ext.replace(".", "").toLowerCase();
        return ext;
    }

    /**
     * Looks up the MIME type for the file's extension in the platform MimeTypeMap. The result is
     * null when the extension is not known to the map.
     */
    public static String getMimeType(String fichero) {
        String mimetype = null;
        String extension = getExtensionFile(fichero);
        if (extension != null)
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimetype;
    }

    /**
     * Image files that have a positive document version id open in the app's own image viewer,
     * which receives the id and path as extras. Every other case goes to reproducirArchivoPDF with
     * a MIME type derived from the extension.
     */
    public static void reproducirArchivoGestionDocumental (Context contexto, String fichero, int idgdversiondoc)
    {
        if ((idgdversiondoc>0) && Utilidades.esImagen(fichero)) {
            Intent intent = new Intent(contexto, actividadVisorImagenes.class);
            intent.putExtra("idgdversiondoc", idgdversiondoc);
            intent.putExtra("fichero", fichero);
            contexto.startActivity(intent);
        } else {
            reproducirArchivoPDF(contexto,
                    fichero,
                    Utilidades.getMimeType(fichero));
        }
    }

    /**
     * The URI a viewer app opens the file by: the app's FileProvider from API 24, a file URI before.
     */
    private static Uri uriParaVisor(Context contexto, String fichero) {
        // Below API 24 a plain file URI is enough. From API 24 the app's FileProvider is used,
        // with the package name as its authority. If the provider rejects the path with
        // IllegalArgumentException, the raw path string is parsed as a URI instead.
        try {
            if (Build.VERSION.SDK_INT < 24)
                return Uri.fromFile(new File(fichero));
            return FileProvider.getUriForFile(contexto, contexto.getPackageName(), new File(fichero));
        } catch (IllegalArgumentException ex) {
            return Uri.parse(fichero);
        }
    }

    /**
     * Hands an existing local file to an external viewer through ACTION_VIEW. When mimetype is
     * null, empty or only whitespace, it is derived from the file extension. A file that does not
     * exist only produces the ficheronoexiste toast.
     */
    public static void reproducirArchivoPDF (Context contexto, String fichero, String mimetype)
    {
        if ((mimetype==null) || (mimetype.isEmpty()) || (mimetype.trim().isEmpty()))
            mimetype= getMimeType(fichero);

        File ficherocompleto = new File(fichero);
        if (ficherocompleto.exists()) {
            Intent downloadintent = new Intent(Intent.ACTION_VIEW);
            // PDFs attach the URI as ClipData and grant both read and write permission. This lets
            // the grant flags reach the viewer through the content URI that the FileProvider
            // issued.
            if ("application/pdf".equals(mimetype)){
                downloadintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Uri photoURI = uriParaVisor(contexto, fichero);

                downloadintent.setClipData(ClipData.newRawUri("",photoURI));
                downloadintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                downloadintent.setDataAndType(photoURI, mimetype);

                PackageManager packageManager = contexto.getPackageManager();
                // Both branches try to start the viewer. Whether or not resolveActivity finds a
                // handler, an ActivityNotFoundException ends in the nohayvisorarchivos toast
                // rather than a crash.
                if (downloadintent.resolveActivity(packageManager) != null) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when contexto is not an
                        // Activity, for example an application context.
                        contexto.startActivity(downloadintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(contexto, R.string.nohayvisorarchivos, Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        contexto.startActivity(downloadintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(contexto, R.string.nohayvisorarchivos, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Uri fileURI = uriParaVisor(contexto, fichero);
                // Files that are not PDFs only get read permission on the URI.
                downloadintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                downloadintent.setDataAndType(fileURI, mimetype);
                try {
                    contexto.startActivity(downloadintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(contexto, R.string.nohayvisorarchivos, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(contexto, R.string.ficheronoexiste, Toast.LENGTH_LONG).show();
        }
    }

    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        // Resolves a content or document URI to a file-system path by delegating to
        // FileUtilidades.getPath.
        return FileUtilidades.getPath(context, uri);
    }

    //endregion

    //region intents de sistema (llamada teléfono, correo, mapas)
    public static boolean tieneCamara(Context context) {
        // FEATURE_CAMERA_ANY is true for a camera facing in any direction, not only a back camera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static String getNombreArchivoDocumental(String prestr, String cod, String extension) {
        // Builds prestr + yyMMdd_HHmmss + cod + extension, so the extension must include its own
        // dot. Two calls within the same second with the same prefix and code return the same
        // name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        return prestr + currentDateandTime + cod + extension;
    }

    public static boolean existsKeyInBundle(Bundle data, String key) {
        // A null bundle counts as not containing the key, instead of throwing.
        boolean retorno = false;
        if (data!=null)
            retorno = data.containsKey(key);
        return  retorno;
    }
   //endregion

    //region funciones de tratamiento de textos
    public static String getTextEntreComillas(String texto) {
        // Wraps the text in double quotes. Quotes already inside the text are not escaped.
        return c_COMILLAS + texto + c_COMILLAS;
    }

    public static String getTextEntreCorcheas(String texto) {
        // Wraps the text in curly braces to make a JSON object literal.
        return c_ABREFILAJSON + texto + c_CIERRAFILAJSON;
    }

    public static String getTextEntreArray(String texto) {
        // Wraps the text in square brackets to make a JSON array literal.
        return c_ABREARRAYJSON + texto + c_CIERRAARRAYJSON;
    }

    /**
     * Formats the current moment in the locale's short date and time format and returns the first
     * character that is not a word character. For a pattern such as d/M/yy that character is "/".
     * If the formatted text has no such character, the result is null.
     */
    public static String getDateSeparator() {
        DateFormat df = DateFormat.getInstance();  // Useful if you know the users locale.
        String dateString = df.format(new Date());

        Pattern p = Pattern.compile("[^\\w]"); // match on any separator (sequence or one)
        Matcher m = p.matcher(dateString);
        if (!m.find()) return null;
        return m.group(0);                 //group zero represent the entire expresion match
    }

    /**
     * Day-first dd/MM/yyyy text; a null date gives null instead of an exception.
     */
    public static String getDateAsString(Date fecha) {
        if (fecha!=null) {
            String DATE_FORMAT = "dd/MM/yyyy";  // Formato en el que queremos que aparezca
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            return sdf.format(fecha);
        } else
            return null;
    }

    /**
     * yyyy-MM-dd text. Unlike getDateAsString(Date), this method does not check for null before
     * formatting.
     */
    public static String getDateAsStringISO(Date fecha) {
        String DATE_FORMAT = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(fecha);
    }

    /**
     * Compact yyyyMMdd form with no separators.
     */
    public static String getDateAsStringISOSinGuion(Date fecha) {
        String DATE_FORMAT = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(fecha);
    }

    /**
     * dd/MM/yyyy text, the same output as the single-argument overload but without its null check.
     */
    public static String getDateAsString(Context contexto, Date fecha) {
        String DATE_FORMAT = "dd/MM/yyyy"; // Formato en el que queremos que aparezca
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(fecha);
    }

    /**
     * Expects a JSON object whose "date" string starts with yyyy-MM-dd. Only the first ten
     * characters are read, so any time part is discarded. The month is decremented before the call
     * because Calendar months are zero-based, so "03" becomes 2. Malformed JSON is logged and
     * returns null.
     */
    public static Date getFechaJSONDate (String fechajson) {
        Date fecha = null;
        try {
            JSONObject obj = new JSONObject(fechajson);
            String sdate = obj.getString("date").substring(0,10);
            String[] sfecha = sdate.split("-");
            fecha = getDateFromYearMonthDay(Integer.parseInt(sfecha[0]),
                    (Integer.parseInt(sfecha[1])-1),
                    Integer.parseInt(sfecha[2]));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fecha;
    }

    /**
     * Month is zero-based (0 to 11). Only the hour is forced to 0; the minute, second and
     * millisecond fields keep the values of the moment the Calendar was created.
     */
    public static Date getDateFromYearMonthDay(int year, int month, int day) {
        Date datefinal;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        datefinal = cal.getTime();
        return datefinal;
    }


    /**
     * Returns true only when d is earlier than today's midnight. A null date is never before
     * today.
     */
    public static boolean isBeforeToday(Date d) {
        if (d==null)
            return false;

        Date dhoy = d;
        Date fecha = new Date();
        // These steps zero the clock of the current moment. The division and multiplication by
        // 1000 then drop the leftover milliseconds, so the boundary is exactly 00:00:00.000 local
        // time.
        fecha.setHours(0);
        fecha.setMinutes(0);
        fecha.setSeconds(0);
        fecha.setTime(fecha.getTime() / 1000 * 1000);

        return dhoy.before(fecha);
    }

    /**
     * Parses yyyy-MM-dd text with the default lenient SimpleDateFormat. Unparseable text is logged
     * and returns null.
     */
    public static Date stringToDate(String strFecha) {
        String formatLocal = "yyyy-MM-dd"; //cambiar formato según requerimiento
        SimpleDateFormat sdf = new SimpleDateFormat(formatLocal);
        Date dfecha = null;
        try {
            dfecha = sdf.parse(strFecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dfecha;
    }

    /**
     * Today's date built from the current year, month and day through getDateFromYearMonthDay, so
     * it carries the same partly cleared time of day.
     */
    public static Date getCurrentDate() {
        Date datefinal;
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        datefinal = getDateFromYearMonthDay(year,month,day);
        return datefinal;
    }

    /**
     * YearMonthOrDay is a Calendar field constant such as Calendar.YEAR or Calendar.MONTH, and
     * months come back zero-based. For a null date the field is read from the calendar's initial
     * value, which is the current moment.
     */
    public static int getYearMonthDayFromDate(Date fecha, int YearMonthOrDay) {
        int value;
        Calendar calendario = Calendar.getInstance();
        if (fecha ==null)
            getCurrentDate();
        else
            calendario.setTime(fecha);
        value = calendario.get(YearMonthOrDay);
        return value;
    }

    /**
     * Callback that getTextoMemoPopUp uses to deliver the text typed by the user.
     */
    public interface OnClickListenerDialogStringResult {
        void onClick(String texto);
    }

    /**
     * Callback pair that muestraMensajeSiONo uses: one method for the positive button, one for the
     * negative button.
     */
    public interface OnClickListenerDialogSiONogResult {
        void onClickAceptar();
        void onClickCancelar();
    }

    //endregion

    //region Funciones para manejar reales y mostrar datos en formato
    private static String fseparadorDecimal="";
    /**
     * An empty string marks a separator cache that is not filled yet. Once filled, it keeps the
     * locale that was active at first use for the rest of the process.
     */
    private static String fseparadorMiles = "";

    /**
     * Returns the decimal separator of the default locale, such as "," or ".", reading it from
     * DecimalFormatSymbols only on the first call.
     */
    public static String getSeparadorDecimal()
    {
        if (fseparadorDecimal.equals("")) {
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            fseparadorDecimal = String.valueOf(dfs.getDecimalSeparator());
        }
        return fseparadorDecimal;
    }

    /**
     * Returns the grouping separator of the default locale. It is cached the same way as the
     * decimal separator.
     */
    public static String getSeparadorMiles()
    {
        if (fseparadorMiles.equals("")) {
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            fseparadorMiles = String.valueOf(dfs.getGroupingSeparator());
        }
        return fseparadorMiles;
    }

    /**
     * Removes the locale's grouping separator, then turns any comma into a dot before parsing.
     * With a "." grouping separator, "1.234,5" becomes "1234,5" and then 1234.5. With a ","
     * grouping separator, "1,234.5" becomes 1234.5. Text that cannot be parsed yields 0. valor
     * must not be null, because the replace call happens before the catch can apply.
     */
    public static Float convierteDeStringAFloat(String valor) {
        Float dato ;
        try {
            dato= Float.parseFloat(valor.replace(getSeparadorMiles(), "").replace(",", "."));
        } catch(ArithmeticException | NumberFormatException e) {
            dato = 0f;
        }
        return dato;
    }

    public static Double convierteDeStringADouble(String valor) {
        // Goes through the Float parse and its string form, so the result has only float
        // precision.
        return Double.parseDouble(Utilidades.convierteDeStringAFloat(valor).toString());
    }

    public static Float round2(float d, int decimalPlace) {
        // Rounds half up at decimalPlace digits by way of BigDecimal. The float is widened to
        // double first, so its binary error can move a tie: 0.125f with two places becomes 0.13.
        return BigDecimal.valueOf(d).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static Double round3(Double d, int decimalPlace) {
        // Double counterpart of round2 using the same HALF_UP rule. BigDecimal.valueOf uses the
        // double's shortest decimal text, so 2.345 with two places gives 2.35.
        return BigDecimal.valueOf(d).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static Float roundfloat(float number, int scale) {
        // pow is 10 raised to scale for any scale of 1 or more; a scale of 0 still gives 10,
        // because the loop never runs.
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        float fpow = (float)pow;
        float tmp = number * fpow;
        // Shifts the number left by pow, adds one when the fractional part is at least 0.5, then
        // truncates with an int cast and shifts back. For 1.25 with scale 1: tmp is 12.5, the
        // fraction 0.5 triggers the increment, 13.5 truncates to 13, and the result is 1.3. Values
        // beyond the int range saturate in the cast.
        return ( (float) ( (int) ( (tmp - (int) tmp) >= 0.5f ? tmp + 1 : tmp ) ) ) / fpow;
    }

    /**
     * Same algorithm as roundfloat but with a long cast, so larger values fit. For 1234.5 with
     * scale 2: tmp is 123450, the fraction is 0, and the result is 1234.5.
     */
    public static Double rounddouble(Double number, int scale) {
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;

        double fpow = (double)pow;
        double tmp = number * fpow;
        Double retorno = ( (double) ( (long) ( (tmp - (long) tmp) >= 0.5d ? tmp + 1 : tmp ) ) ) / fpow;
        return retorno;
    }
    public static String mostrarDatoDecimal (String dato, int ndec) {
        String value;
        // Only text without a comma is treated as a raw dot-decimal value to format. Text with a
        // comma, or empty text, is returned as is. For "1234.5" with ndec 2, the pattern "%,.02f"
        // gives "1,234.50" under an English locale. Non-numeric text without a comma makes
        // Double.valueOf throw.
        if (!dato.equals("") && (dato.indexOf(",")<=-1))
            value = String.format("%,.0" + ndec + "f", rounddouble(Double.valueOf(dato), ndec));
        else
            value = dato;
        return value;
    }

    public static String mostrarDatoDecimal (String dato) {
        // Two decimals, the general default for display.
        return mostrarDatoDecimal(dato, 2);
    }

    public static String mostrarDatoDecimalCantidades (String dato) {
        // Four decimals, used for quantities.
        return mostrarDatoDecimal(dato, 4);
    }

    public static String mostrarDatoDecimalPrecioParcial (String dato){
        // Four decimals, used for partial prices.
        return mostrarDatoDecimal(dato, 4);
    }

    public static String mostrarDatoDecimalPrecioResultante (String dato){
        // Two decimals, used for resulting prices.
        return mostrarDatoDecimal(dato, 2);
    }

    public static String guardarDatoDecimal (String dato)
    {
        // Reverses display formatting before storing: it removes the locale's grouping separator,
        // then turns a comma into a dot. For example, "1.234,50" with a "." grouping separator
        // becomes "1234.50". Empty text is returned unchanged.
        String datoret = dato;
        if (!datoret.equals("")) {
            datoret = datoret.replace(getSeparadorMiles(),"").replace(",",".");
        }
        return datoret;
    }

    public static boolean isFloat(final String input)
    {
        try
        {
            // Accepts any text that Float parsing takes, including exponents and "Infinity". Text
            // that parses to NaN, such as "NaN", returns false, and so does unparseable text.
            final Float f = new Float(input);
            return !f.isNaN();
        }
        catch (NumberFormatException nfe) {}
        return false;
    }

    //endregion

    //region Manejo de véctores de tiempo
    public static Time getHoraJSONDATE (String horajson)
    {
        // Expects a JSON "date" string that carries HH:mm at character offsets 11 to 15, as in a
        // yyyy-MM-dd HH:mm... value. Only hour and minute are set on the Time, and malformed JSON
        // returns null. A shorter string makes substring throw an exception that is not caught
        // here.
        Time hora = null;
        try {
            JSONObject obj = new JSONObject(horajson);
            String sdate = obj.getString("date").substring(11,16);
            String[] shora = sdate.split(":");
            int h = Integer.parseInt(shora[0]);
            int m = Integer.parseInt(shora[1]);
            hora = new Time();
            hora.hour = (h);
            hora.minute = (m);
        } catch(JSONException e) {
            e.printStackTrace();

        }
        return hora;
    }

    /**
     * The Time format "%H:%M" gives zero-padded 24-hour text such as "09:05". A null Time gives
     * null.
     */
    public static String getHoraAsString(Time hora) {
        String shora = null;
        if (hora!=null) {
            String formato = "%H:%M";
            shora = hora.format(formato);
        }
        return shora;
    }

    /**
     * Copies only the hour and minute of the current moment into a Time, then formats them as
     * HH:mm.
     */
    public static String getCurrentTimeAsString() {
        Calendar cal = Calendar.getInstance();
        Time hora = new Time();
        hora.hour=(cal.get(Calendar.HOUR_OF_DAY));
        hora.minute=(cal.get(Calendar.MINUTE));

        return hora.format("%H:%M");
    }

    /**
     * A negative anyos subtracts years. Calendar.add keeps the date valid, so a day that does not
     * exist in the target year moves to that month's last day.
     */
    public static Date sumarRestarAnyosFecha(Date fecha, int anyos) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        cal.add(Calendar.YEAR, anyos);
        return cal.getTime();
    }

    /**
     * A negative meses subtracts months. Day 31 plus one month lands on the last day of a shorter
     * month, because Calendar.add clamps the day.
     */
    public static Date sumarRestarMesesFecha(Date fecha, int meses) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        cal.add(Calendar.MONTH, meses);
        return cal.getTime();
    }

    /**
     * Adding to DAY_OF_YEAR through Calendar.add carries over into the month and year, so 40 days
     * forward can cross a year end.
     */
    public static Date sumarRestarDiasFecha(Date fecha, int dias) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        cal.add(Calendar.DAY_OF_YEAR, dias);
        return cal.getTime();
    }

    /**
     * Calendar.add on HOUR moves the instant by whole hours, carrying into the day as needed.
     */
    public static Date sumarRestarHorasFecha(Date fecha, int horas) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        cal.add(Calendar.HOUR, horas);
        return cal.getTime();
    }

    public static Date getPrimerDiaDelMes() {
        Calendar cal = Calendar.getInstance();
        // Sets the first day of the current month at 00:00:00. Milliseconds keep the current
        // value.
        cal.set(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.getActualMinimum(Calendar.DAY_OF_MONTH),
                cal.getMinimum(Calendar.HOUR_OF_DAY),
                cal.getMinimum(Calendar.MINUTE),
                cal.getMinimum(Calendar.SECOND));
        return cal.getTime();
    }

    public static Date getUltimoDiaDelMes() {
        Calendar cal = Calendar.getInstance();
        // Sets the last day of the current month, taking its real length from getActualMaximum, at
        // 23:59:59. Milliseconds keep the current value.
        cal.set(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.getActualMaximum(Calendar.DAY_OF_MONTH),
                cal.getMaximum(Calendar.HOUR_OF_DAY),
                cal.getMaximum(Calendar.MINUTE),
                cal.getMaximum(Calendar.SECOND));
        return cal.getTime();
    }

    //endregion

    //region Manejo de filas de la tabla

    public static double distance(double lat1, double lon1, double lat2, double lon2) {

        // Great-circle distance by the spherical law of cosines. The result is in statute miles:
        // degrees of arc times 60 gives nautical miles, and 1.1515 converts them to statute miles.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Math.min keeps rounding noise just above 1.0 from making acos return NaN for identical
        // or nearly identical points.
        dist = Math.acos(Math.min(dist, 1.0));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    /**
     * Converts degrees to radians.
     */
    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Converts radians back to degrees.
     */
    public static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    //endregion

    //region Inicio de actividad con lista de documentos
    public static void muestraListaDocumentosActivity(Activity contexto,
                                              int identidad, int idobjeto,
                                              int idsubentidad, int idsubobjeto,
                                              String titulo)
    {
        // The list activity returns to the caller's onActivityResult with request code 33.
        Intent intent = new Intent(contexto, actividadLista.class);
        setIntentExtras(intent, identidad, idobjeto, idsubentidad, idsubobjeto, titulo);
        contexto.startActivityForResult(intent, 33);
    }

    /**
     * Fills the extras the list activity reads: list option 1001, title, and the entity and object
     * ids with their sub-level counterparts. When contextoApp reports tipogestdoc 2, mtosolover is
     * also set to true.
     */
    private static void setIntentExtras(Intent intent,
                                        int identidad, int idobjeto,
                                        int idsubentidad, int idsubobjeto,
                                        String titulo)
    {
        intent.putExtra("opcionlista",1001);
        intent.putExtra("tituloobjeto",titulo);
        intent.putExtra("identidades",identidad);
        intent.putExtra("idobjeto", idobjeto);
        intent.putExtra("idsubentidades",idsubentidad);
        intent.putExtra("idsubobjeto",idsubobjeto);
        int tipoborrado = contextoApp.getTipogestdoc();
        if (tipoborrado==2)
            intent.putExtra("mtosolover", true);
    }

    /**
     * Opens the document list from a Fragment, so the result comes back to the Fragment with
     * request code 33. When contextoApp denies document-management access, it shows an information
     * dialog instead.
     */
    public static void muestraListaDocumentos(Fragment contexto,
                                              int identidad, int idobjeto,
                                              int idsubentidad, int idsubobjeto,
                                              String titulo)
    {
        if (contextoApp.getTieneAccesoGestionDocumental()) {
            Intent intent = new Intent(contexto.getActivity(), actividadLista.class);
            setIntentExtras(intent, identidad, idobjeto, idsubentidad, idsubobjeto, titulo);
            contexto.startActivityForResult(intent, 33);
        } else {
            muestraVentanaMensaje(contexto.getActivity(),
                    contexto.getString(R.string.atencion),
                    contexto.getString(R.string.superfilnotieneaccesogestdoc),
                    0);
        }
    }

    /**
     * Same access check as muestraListaDocumentos. mtosolover is always set to true here, whatever
     * tipogestdoc is.
     */
    public static void muestraListaDocumentosSoloLectura(Fragment contexto,
                                                         int identidad, int idobjeto,
                                                         int idsubentidad, int idsubobjeto,
                                                         String titulo)
    {
        if (contextoApp.getTieneAccesoGestionDocumental()) {
            Intent intent = new Intent(contexto.getActivity(), actividadLista.class);
            setIntentExtras(intent, identidad, idobjeto, idsubentidad, idsubobjeto, titulo);
            intent.putExtra("mtosolover", true);
            contexto.startActivityForResult(intent, 33);
        } else {
            muestraVentanaMensaje(contexto.getActivity(),
                    contexto.getString(R.string.atencion),
                    contexto.getString(R.string.superfilnotieneaccesogestdoc),
                    0);
        }
    }

    /**
     * Starts the list activity with option 18 and a title. No result is requested and no access
     * check is made.
     */
    public static void muestraListaGDObjetos(Fragment contexto, String titulo)
    {
        Intent intent = new Intent(contexto.getActivity(), actividadLista.class);
        intent.putExtra("opcionlista",18);
        intent.putExtra("tituloobjeto", titulo);
        contexto.startActivity(intent);
    }

    /**
     * Shows the cGetDatosAccesoByCodigo dialog for idperfil. A dialog already present under the
     * same tag is removed first, so only one is shown.
     */
    public static void tieneCodigoParaGenerarPerfil (Activity contexto, int idperfil, BaseDialogFragment.IDialogFragmentClose listener )
    {
        FragmentTransaction ft = contexto.getFragmentManager().beginTransaction();
        Fragment prev = contexto.getFragmentManager().findFragmentByTag("dialogtengocodigo");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets Back dismiss the dialog by popping this
        // transaction. show() commits the transaction.
        ft.addToBackStack(null);

        cGetDatosAccesoByCodigo dlgcodigo = cGetDatosAccesoByCodigo.newInstance(idperfil);
        dlgcodigo.setIDialogFragmentClose(listener);
        dlgcodigo.show(ft, "dialogtengocodigo");

    }

    //endregion

    //region intents de sistema (llamada teléfono, correo, mapas)
    public static void llamarTelefono(Context contexto, String telefono) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call. The
        // dialer starts only when an app resolves the intent, and any exception is swallowed
        // silently.
        try {
            String CALL = Intent.ACTION_DIAL;
            Intent intentphone = new Intent(CALL);
            intentphone.setData(Uri.parse("tel:" + telefono));
            PackageManager packageManager = contexto.getPackageManager();
            if (intentphone.resolveActivity(packageManager) != null) {
                contexto.startActivity(intentphone);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the line number through the application context from AgoraERP, so it needs no caller
     * context.
     */
    public static String getNumeroTelefono() {
        String movilnum = "";
        Context contextoapp = AgoraERP.getAppContext();
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) contextoapp.getSystemService(Context.TELEPHONY_SERVICE);
        String movilnum2 = null;
        // From API 23 READ_PHONE_STATE is a runtime permission. Returns "" when not granted or when
        // the line number is unknown.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(contextoapp,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                movilnum2 = mTelephonyMgr.getLine1Number();
        } else
            movilnum2 = mTelephonyMgr.getLine1Number();
        if (movilnum2 != null) movilnum = movilnum2;
        return movilnum;
    }

    /**
     * Starts nothing when no mail app resolves the intent, and the caller gets no feedback in that
     * case.
     */
    public static void enviarEmail(Context contexto, String[] emails, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        PackageManager packageManager = contexto.getPackageManager();
        if (intent.resolveActivity(packageManager) != null) {
            contexto.startActivity(intent);
        }
    }

    /**
     * When no app can browse the URL, an error dialog (type 2) reports that the task was not run
     * instead of crashing.
     */
    public static void goToUrl(Context context, String url) {
        Uri uriUrl = Uri.parse(url);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uriUrl);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            muestraVentanaMensaje(context,
                    context.getResources().getString(R.string.error),
                    context.getResources().getString(R.string.tareanoejecutada),
                    2);
        }
    }

    /**
     * Builds a geo: URI and opens it only in the Google Maps app; nothing happens when that app
     * cannot resolve the intent.
     */
    public static void muestraMapaGoogle(Context context,
                                         String titulo,
                                         String longitud, String latitud,
                                         String direccion, String localidad, String codigopostal, String provincia
                                         ) {
        Double latit, longit;
        try {
            // Unparseable coordinates fall back to 0,0, which sends the request down the address
            // branch.
            latit = Double.parseDouble(latitud);
            longit = Double.parseDouble(longitud);
        } catch(NumberFormatException e) {
            latit = 0d;
            longit = 0d;
        }
        String uristr="";
        // A coordinate of exactly 0 on either axis counts as missing. With latitude 1.5 and
        // longitude 2.5 the URI is geo:1.5,2.5?z=17&q=1.5,2.5(title). Otherwise the query joins
        // the encoded address, postal code, locality and province, with the title in parentheses.
        if ((latit!=0d) && (longit!=0d)) {
            uristr = latit + "," + longit + "?z=17&q=" + latit + "," + longit + "(" + Uri.encode(titulo) + ")";
        } else {
            uristr = "?z=17&q="+Uri.encode(direccion)+"+"+Uri.encode(codigopostal)+"+"+Uri.encode(localidad)+"+"+Uri.encode(provincia)+"("+Uri.encode(titulo)+")";
        }

        Uri gmmIntentUri = Uri.parse("geo:" + uristr);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setData(gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        PackageManager packageManager = context.getPackageManager();
        if (mapIntent.resolveActivity(packageManager) != null) {
            context.startActivity(mapIntent);
        }
    }

    /**
     * Opens an already built map URI in the Google Maps app, only if that app resolves it.
     */
    public static void muestraMapa(Context context, Uri uriUrl) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setData(uriUrl);
        mapIntent.setPackage("com.google.android.apps.maps");
        PackageManager packageManager = context.getPackageManager();
        if (mapIntent.resolveActivity(packageManager) != null) {
            context.startActivity(mapIntent);
        }
    }

    public static String getLocationAddress(double mLatitude, double mLongitude) {
        Context contextoapp = AgoraERP.getAppContext();
        // Geocoder.getFromLocation does a blocking lookup, so this method must not run on the main
        // thread. It returns error text as the result instead of throwing.
        Geocoder geocoder = new Geocoder(contextoapp, Locale.getDefault());
        List<Address> addressList;
        try {
            addressList = geocoder.getFromLocation(mLatitude, mLongitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
            return "IO Exception trying to get address:" + e;
        } catch (IllegalArgumentException e) {
            String errorString = "Illegal arguments " +
                    Double.toString(mLatitude) +
                    " , " +
                    Double.toString(mLongitude) +
                    " passed to address service";
            e.printStackTrace();
            return errorString;
        }
        if (addressList != null && addressList.size() > 0) {
            Address address = addressList.get(0);
            // Formats "first address line, locality, country". A null locality or country prints
            // as "null" through %s.
            String addressText = String.format(
                    "%s, %s, %s",
                    address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                    address.getLocality(),
                    address.getCountryName());
            return addressText;
        } else {
            return "No address found by the service";
        }
    }
    //endregion

    //region Manejo de mensajes a ventanas
    public static void muestraMensajeToast(Context context, String mensaje) {
        // Without a type the toast uses type 2, the red error layout.
        muestraMensajeToast(context, mensaje, 2);
    }

    // tipomensaje: 0 informacion, 1 advertencia, 2 error
    public static void muestraMensajeToast(Context context, String mensaje, int tipomensaje) {
        // Inflates toast_blue for type 0 or any unknown type, toast_yellow for 1, and toast_red
        // for 2. Each layout must contain the tvmensaje TextView.
        LayoutInflater li = LayoutInflater.from(context);
        View view;
        if (tipomensaje == 0) {
            view = li.inflate(R.layout.toast_blue, null);
        } else {
            if (tipomensaje == 1) {
                view = li.inflate(R.layout.toast_yellow, null);
            } else {
                if (tipomensaje == 2) {
                    view = li.inflate(R.layout.toast_red, null);
                } else {
                    view = li.inflate(R.layout.toast_blue, null);
                }
            }
        }

        Toast mensajetoast = new Toast(context);

        TextView tvmensaje = (TextView) view.findViewById(R.id.tvmensaje);
        tvmensaje.setText(mensaje);
        mensajetoast.setView(view);
        mensajetoast.setGravity(Gravity.CENTER, 0, 0);
        // Messages longer than 30 characters stay on screen for LENGTH_LONG; shorter ones get
        // LENGTH_SHORT.
        if (mensaje.length() > 30) {
            mensajetoast.setDuration(Toast.LENGTH_LONG);
        } else {
            mensajetoast.setDuration(Toast.LENGTH_SHORT);
        }
        mensajetoast.show();
    }

    // tipoventana: 0 informacion, 1 advertencia, 2 error
    public static void muestraVentanaMensaje(Context context, String titulo, String mensaje, int tipoventana) {
        // Not cancelable, so only the OK button closes it, and OK has no listener. A type other
        // than 0, 1 or 2 shows no icon.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(titulo);
        builder1.setMessage(mensaje);
        builder1.setCancelable(false);
        if (tipoventana == 0)
            builder1.setIcon(R.drawable.ic_info);
        else if (tipoventana == 1)
            builder1.setIcon(R.drawable.ic_warning);
        else if (tipoventana == 2)
            builder1.setIcon(R.drawable.ic_cancel);
        builder1.setPositiveButton(android.R.string.ok, null);
        builder1.show();
    }

    //endregion

    //region funciones de control de elementos del sistema / activity / fragment
    public static void escondeteclado(Activity contexto) {
        // Sets the window's soft-input mode so the keyboard stays hidden whenever the window gets
        // focus, rather than closing a keyboard already open.
        contexto.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Hides a keyboard that is already open, using the window token of any view attached to the
     * window.
     */
    public static void escondetecladofragment(Context contexto, View elementview) {
        InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(elementview.getWindowToken(), 0);
    }

    /**
     * Compares fully qualified class names against the running-service list. From API 26 that list
     * covers only the app's own services.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Width in pixels of the default display as reported by DisplayMetrics.
     */
    public static Integer getScreenResolutionWidth(Context contexto) {
        WindowManager wm = (WindowManager) contexto.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int ancho = metrics.widthPixels;
        int alto = metrics.heightPixels;
        return ancho;
    }

    /**
     * Height in pixels of the default display as reported by DisplayMetrics.
     */
    public static Integer getScreenResolutionHeight(Context contexto) {
        WindowManager wm = (WindowManager) contexto.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int ancho = metrics.widthPixels;
        int alto = metrics.heightPixels;
        return alto;
    }

    //endregion

    //region Manejo de operaciones con tags en controles
    public static String devuelveSiNoDeBooleano (Boolean valor) {
        // Maps true to "si" and false to "no". A null Boolean throws on unboxing.
        String dato;
        if (valor)
            dato="si";
        else
            dato="no";
        return dato;
    }

    //endregion

    //region Operaciones sobre tags de controles
    public static String remueveCerosDerecha (String dato, char caracterremove)
    {
        // Strips every trailing occurrence of the character. For example, "1.500" with '0' becomes
        // "1.5", and "000" becomes "". Null or empty text is returned unchanged.
        if ((dato!=null) && (dato.length()>0) && (dato.charAt(dato.length() -1)==caracterremove))
        {
            while (dato.length() > 0 && dato.charAt(dato.length()-1)==caracterremove)
                dato = dato.substring(0, dato.length()-1);
        }
        return dato;
    }

    public static String getSelectQuery (String fieldid, String fieldtitle, String tablename)
    {
        // Aliases the id column as _id, which getRecordsFromDB reads, and orders by the title
        // column. The names are inserted verbatim into the SQL text.
        String sqlselect = String.format("select %s as _id, %s from %s order by %s", fieldid, fieldtitle, tablename, fieldtitle);
        return sqlselect;
    }

    public static String getSelectQuery (String fieldid, String fieldtitle, String tablename, String condicion)
    {
        // The condition is inserted verbatim as the WHERE clause, so callers pass a ready SQL
        // expression.
        String sqlselect = String.format("select %s as _id, %s from %s where %s order by %s", fieldid, fieldtitle, tablename, condicion, fieldtitle);
        return sqlselect;
    }

    /**
     * An empty fieldtitle falls back to a "titulo" column. A row that fails to read is logged and
     * skipped instead of ending the loop, and the cursor is closed afterwards.
     */
    public static ArrayList<IdTitulo> getRecordsFromDB(final SQLiteDatabase db, String query, String fieldtitle)
    {
        if (fieldtitle.isEmpty())
            fieldtitle = "titulo";

        ArrayList<IdTitulo> arrayrecords = new ArrayList<>();
        Cursor mcursor = db.rawQuery(query, null);
        if (mcursor != null) {
            while (mcursor.moveToNext()) {
                try {
                    IdTitulo companyrecord = new IdTitulo();
                    companyrecord.id=(mcursor.getInt(mcursor.getColumnIndex("_id")));
                    companyrecord.titulo=(mcursor.getString(mcursor.getColumnIndex(fieldtitle)));
                    arrayrecords.add(companyrecord);
                } catch (Exception ex) {
                    Log.e("DB Sqlite", "Error " + ex.toString());
                }
            }
            mcursor.close();
        }
        return arrayrecords;
    }

    /**
     * Returns null at once for a null id. Otherwise it opens the shared adapter if needed, loads
     * every id and title pair of the table, closes the adapter, and searches the in-memory list
     * for the first matching id.
     */
    public static String getFieldFromDBSqlite(Context contexto,
                                              String fIdfield,
                                              Integer fValueidfield,
                                              String fField,
                                              String fTable )
    {
        String fvalor = null;
        if (fValueidfield==null)
            return fvalor;

        DBAdaptador db = DBAdaptador.getInstance();
        if (!db.getDb().isOpen()) {
            db.open(contexto);
        }

        String sqlselect = Utilidades.getSelectQuery(fIdfield, fField, fTable);
        ArrayList<IdTitulo> arrayrecords = getRecordsFromDB(db.getDb(), sqlselect, fField);
        db.close();
        for (int i=0; i<arrayrecords.size(); i++) {
            if (arrayrecords.get(i).id==fValueidfield) {
                fvalor = arrayrecords.get(i).titulo;
                break;
            }
        }
        return fvalor;
    }

    /**
     * Opens the shared adapter if needed and runs MIN over the column, restricted to positive
     * values when fMayorquecero is set. The aggregate yields one row, so the loop reads at most
     * one value, and fvalor stays null only if no row comes back.
     */
    public static Integer getMinValueFieldFromDBSqlite(Context contexto,
                                                      String fField,
                                                      String fTable,
                                                      boolean fMayorquecero )
    {
        String sqlselect;
        Integer fvalor = null;
        DBAdaptador db = DBAdaptador.getInstance();
        if (!db.getDb().isOpen()) {
            db.open(contexto);
        }

        if (fMayorquecero)
            sqlselect = String.format("select MIN(%s) as fcampo from %s where %s > 0 order by %s", fField, fTable, fField, fField);
        else
            sqlselect = String.format("select MIN(%s) as fcampo from %s order by %s", fField, fTable, fField );

        Cursor mcursor = db.getDb().rawQuery(sqlselect, null);
        if (mcursor != null) {
            while (mcursor.moveToNext()) {
                try {
                    fvalor=(mcursor.getInt(mcursor.getColumnIndex("fcampo")));
                } catch (Exception ex) {
                    Log.e("DB Sqlite", "Error " + ex.toString());
                }
            }
            mcursor.close();
        }
        return fvalor;
    }

    /**
     * Treats "" and "-1" as the "no id" marker held in a control's tag and returns null for them.
     * Any other text is returned unchanged.
     */
    public static String idTagTovalue(String fvalor) {
        if (fvalor.equals("") || fvalor.equals("-1"))
            return null;
        return fvalor;
    }
    //endregion
}
