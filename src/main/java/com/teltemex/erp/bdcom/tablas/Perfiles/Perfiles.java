/*
 * Holds one row of the profiles table: the KEY_ constants are the column names and TABLE the table
 * name that PerfilRepo builds its SQL from, and the public fields carry one row's values, with
 * defaults for a profile not yet stored.
 */
package com.teltemex.erp.bdcom.tablas.Perfiles;

public class Perfiles {

    public static final String KEY_idperfiles = "idperfiles";
    public static final String KEY_titulo = "titulo";
    public static final String KEY_servidor = "servidor";
    public static final String KEY_puerto = "puerto";
    public static final String KEY_alias = "alias";
    public static final String KEY_nombreusuario = "nombreusuario";
    public static final String KEY_claveusuario = "claveusuario";
    public static final String KEY_numeroterminal = "numeroterminal";
    public static final String KEY_gpsactivado = "gpsactivado";
    public static final String KEY_servidoragedum = "servidoragedum";
    public static final String KEY_guidperfiles = "guidperfiles";
    public static final String TABLE = "perfiles";

    /**
     * Stays 0 until set from a query result; isEmpty() reads it as the marker of a stored row.
     */
    public int idperfiles;
    public String titulo = "";
    public String servidor = "http://";
    public String puerto = "80";
    public String alias = "";
    public String nombreusuario = "";
    public String claveusuario = "";
    public String numeroterminal = "1";
    public int gpsactivado = 0;
    public int servidoragedum = 1;
    public String guidperfiles = "";

    /**
     * True for the default 0 and for any negative value, such as the -1 an insert returns on
     * failure, so a lookup that found no row reads as empty.
     */
    public boolean isEmpty() {
        return (idperfiles < 1);
    }

}
