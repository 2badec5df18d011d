package com.teltemex.components.Erp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URISyntaxException;

import com.teltemex.erp.utilidades.IoUtils;

/**
 * Ruta en el sistema de ficheros de una Uri de tipo file o content.
 */
public class FileUtilidades {

    private FileUtilidades() {}

    /**
     * file: devuelve su ruta. content: la columna _data si el proveedor la da; si no, copia el
     * contenido a la carpeta de caché con su nombre y devuelve la ruta de la copia. Otro esquema
     * lanza URISyntaxException. Devuelve null si el contenido no se puede leer.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        String esquema = uri.getScheme();
        if (esquema == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(esquema)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(esquema)) {
            throw new URISyntaxException(uri.toString(), "Esquema no soportado");
        }

        String ruta = getColumna(context, uri, MediaStore.MediaColumns.DATA);
        if (ruta != null && ruta.length() > 0 && new File(ruta).exists()) {
            return ruta;
        }

        // Sin ruta: se copia el contenido a la caché con el nombre que da el proveedor.
        String nombre = getColumna(context, uri, OpenableColumns.DISPLAY_NAME);
        if (nombre == null || nombre.length() == 0) {
            nombre = uri.getLastPathSegment();
        }
        if (nombre == null || nombre.length() == 0) {
            nombre = "fichero";
        }
        // Solo el nombre, sin carpetas.
        nombre = new File(nombre).getName();
        File destino = new File(context.getCacheDir(), nombre);
        if (destino.exists()) return destino.getAbsolutePath(); // Ya está en la caché: copiarlo sobre sí mismo lo vaciaría.
        try {
            InputStream flujo = context.getContentResolver().openInputStream(uri);
            if (flujo == null) return null;
            IoUtils.copy(flujo, new FileOutputStream(destino));
            return destino.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private static String getColumna(Context context, Uri uri, String columna) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{columna}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int indice = cursor.getColumnIndex(columna);
                if (indice >= 0) return cursor.getString(indice);
            }
        } catch (Exception e) {
            // El proveedor no tiene esa columna.
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
