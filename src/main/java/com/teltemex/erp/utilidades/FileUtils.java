package com.teltemex.erp.utilidades;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.teltemex.erp.AgoraERP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Utilidades de ficheros: carpeta de descargas de la aplicación, copia de flujos a fichero y
 * borrado de ficheros.
 */
public class FileUtils {

    private static final String c_FILEUTILS = "FILEUTILS";

    private FileUtils() {}

    /**
     * Carpeta de descargas propia de la aplicación con la subcarpeta indicada (por ejemplo
     * "/agora/"). La crea si no existe. Sin almacenamiento externo usa la carpeta interna de la
     * aplicación.
     */
    public static File getExternalDownload(String subcarpeta) {
        Context context = AgoraERP.getAppContext();
        File base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (base == null) {
            base = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        File carpeta = (subcarpeta == null || subcarpeta.length() == 0) ? base : new File(base, subcarpeta);
        if (!carpeta.exists()) {
            carpeta.mkdirs();
        }
        return carpeta;
    }

    /**
     * Devuelve la ruta terminada en '/', añadiéndola si no la tiene.
     */
    public static String setSlashEnd(String ruta) {
        if (ruta == null) return "/";
        if (ruta.endsWith("/")) return ruta;
        return ruta + "/";
    }

    /**
     * Borra el fichero si existe. Devuelve true si al final no existe.
     */
    public static boolean deleteFileIfExists(String nombreFichero) {
        File fichero = new File(nombreFichero);
        if (fichero.exists()) {
            return fichero.delete();
        }
        return true;
    }

    /**
     * Escribe el flujo en el fichero indicado (creando su carpeta) y cierra el flujo. Devuelve el
     * fichero o null si no se pudo escribir.
     */
    public static File copyFromStream(String nombreFichero, InputStream flujo) {
        File fichero = new File(nombreFichero);
        try {
            File carpeta = fichero.getParentFile();
            if (carpeta != null && !carpeta.exists()) {
                carpeta.mkdirs();
            }
            IoUtils.copy(flujo, new FileOutputStream(fichero));
            return fichero;
        } catch (Exception e) {
            Log.e(c_FILEUTILS, "Error copiando a " + nombreFichero + ": " + e.getMessage());
            try {
                flujo.close();
            } catch (Exception e1) {
            }
            return null;
        }
    }

    /**
     * Borra los ficheros de la carpeta y de sus subcarpetas, dejando las carpetas. Devuelve false
     * si alguno no se pudo borrar o la carpeta no existe.
     */
    public static boolean deleteOnlyFiles(File carpeta) {
        if (carpeta == null || !carpeta.isDirectory()) return false;
        boolean resultado = true;
        File[] ficheros = carpeta.listFiles();
        if (ficheros == null) return false;
        for (File fichero : ficheros) {
            if (fichero.isDirectory()) {
                if (!deleteOnlyFiles(fichero)) resultado = false;
            } else if (!fichero.delete()) {
                resultado = false;
            }
        }
        return resultado;
    }
}
