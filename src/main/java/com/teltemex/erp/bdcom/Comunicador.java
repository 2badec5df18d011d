/*
 * Holds a single object in a static field that every caller shares: one side stores it with
 * setObjeto and another reads it back with getObjeto, so each store replaces the last.
 */
package com.teltemex.erp.bdcom;

public class Comunicador {

    private static Object objeto;

    //=====================================
    // Constructor
    //=====================================
    public Comunicador() {
    }

    //=====================================
    // enviar objeto
    //=====================================
    public static void setObjeto(Object newobjeto) {
        objeto = newobjeto;
    }

    //=====================================
    // recibir objeto
    //=====================================
    public static Object getObjeto() {
        return objeto;
    }
}
