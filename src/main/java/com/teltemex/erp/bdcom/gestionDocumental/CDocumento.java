/*
 * Groups the tables of one document record: a main gddocumentos table, five detail tables that
 * take it as master, and a separate entidades table with no master. One constructor loads every
 * table from the first object of a JSON array, reading each table from the key with its name. The
 * other constructor builds empty tables and leaves entidades null.
 */
package com.teltemex.erp.bdcom.gestionDocumental;

import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDocumento {
    private CTTableFieldList gddocumento;
    private CTTableFieldList gddocutipdoc;
    private CTTableFieldList gddocutags;
    private CTTableFieldList gdtpmddoc;
    private CTTableFieldList gdversiondoc;
    private CTTableFieldList gdpermisos;

    private CTTableFieldList entidades;

    /**
     * If the array is empty or its first element is not an object, the exception is caught here
     * and every table field stays null. A table whose key is missing from the object is still
     * built, but it has no records.
     */
    public CDocumento(JSONArray datosjson){
        try {
            // crea el documento a partir de las tablas que llegan en el primer objeto del JSON
            JSONObject datosjsondocumento = datosjson.getJSONObject(0);

            gddocumento = new CTTableFieldList("gddocumentos", null,datosjsondocumento);
            gddocutipdoc = new CTTableFieldList("gddocutipdoc", gddocumento, datosjsondocumento);
            gddocutags = new CTTableFieldList("gddocutags", gddocumento, datosjsondocumento);
            gdtpmddoc = new CTTableFieldList("gdtpmddoc",gddocumento, datosjsondocumento);
            gdversiondoc = new CTTableFieldList("gdversiondoc",gddocumento,datosjsondocumento);
            gdpermisos = new CTTableFieldList("gdpermisos", gddocumento, datosjsondocumento);

            entidades = new CTTableFieldList("entidades", null,datosjsondocumento);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same master and detail structure with no records. Entidades is not created, so
     * getEntidades returns null for an object built this way.
     */
    public CDocumento(){
        gddocumento = new CTTableFieldList("gddocumentos");
        gddocutipdoc = new CTTableFieldList("gddocutipdoc", gddocumento);
        gddocutags = new CTTableFieldList("gddocutags", gddocumento);
        gdtpmddoc = new CTTableFieldList("gdtpmddoc",gddocumento);
        gdversiondoc = new CTTableFieldList("gdversiondoc",gddocumento);
        gdpermisos = new CTTableFieldList("gdpermisos", gddocumento);
    }

    public CTTableFieldList getGddocumento() {
        return gddocumento;
    }

    public CTTableFieldList getGddocutipdoc() {
        return gddocutipdoc;
    }

    public CTTableFieldList getGddocutags() {
        return gddocutags;
    }

    public CTTableFieldList getGdtpmddoc() {
        return gdtpmddoc;
    }

    public CTTableFieldList getGdversiondoc() {
        return gdversiondoc;
    }

    public CTTableFieldList getGdpermisos() {
        return gdpermisos;
    }

    public CTTableFieldList getEntidades() {
        return entidades;
    }

}
