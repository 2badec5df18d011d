/*
 * Represents a table as a named list of records, optionally linked to a master table. The JSON
 * constructor reads the array stored under the table's own name and builds one imported record per
 * element. Records can also be added as new, deleted by index, or added only when no existing
 * record has the same id value. getJSON and getJSONStringToProcessData serialise all records under
 * the table name.
 */
package com.teltemex.erp.bdcom.modelo;

import com.teltemex.components.Utilidades;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTTableFieldList extends ArrayList<CTFieldList> {
    /**
     * Master table of a detail table, null for a top-level table. It is only stored here and read
     * back through getMaster.
     */
    private CTTableFieldList fmaster;
    private String ftablename;

    public String getTablename() {
        return ftablename;
    }

    public CTTableFieldList getMaster() {
        return fmaster;
    }

    public void setMaster(CTTableFieldList fmaster) {
        this.fmaster = fmaster;
    }

    // punto de extension para las subclases, se llama al anadir cada registro
    public void newFieldList(CTFieldList flist){

    }

    public CTTableFieldList(String ftName){
        ftablename = ftName;
        fmaster = null;
    }

    public CTTableFieldList(String ftName, CTTableFieldList master){
        this(ftName);
        fmaster = master;
    }

    /**
     * Unlike newRecord, this keeps the record's own state and calls the newFieldList hook.
     */
    public void addCTFieldList(CTFieldList lista) {
        this.add(lista);
        newFieldList(lista);
    }

    /**
     * A missing key is caught and leaves the table empty, and a value that is not a JSON array is
     * ignored. Each element becomes a record marked imported and is passed to newFieldList.
     */
    public CTTableFieldList(String ftName, CTTableFieldList master, JSONObject objetojson){

        this(ftName,master);

        JSONArray registros_json;

        try {

            Object tableobject = objetojson.get(ftName);

            if (tableobject instanceof JSONArray) {
                registros_json = (JSONArray) tableobject;

                for (int i = 0; i < registros_json.length(); i++) {
                    CTFieldList campos = new CTFieldList(this, registros_json.getJSONObject(i));
                    this.add(campos);

                    newFieldList(campos);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the record new before appending it, so deleteRow later removes it outright.
     * newFieldList is not called here.
     */
    protected CTFieldList newRecord(CTFieldList newregistro) {

        newregistro.setStateRecordToNew();
        this.add(newregistro);

        return newregistro;
    }

    public int Count() {
        return this.size();
    }

    /**
     * Builds the id field name from "id" plus the table name, so table gddocumentos gives
     * idgddocumentos.
     */
    public String getCampoId(){
        return "id"+ftablename;
    }

    /**
     * Returns null when the row is past the end or the record has no field of that name.
     */
    public CTField getFieldByNameFromIndex(int fila, String fieldname) {
        if (fila< this.size())
            return get(fila).getField(fieldname);
        else
            return null;
    }

    /**
     * A new record is removed from the list. An imported one stays, marked deleted, and is still
     * written by getJSON with "__estado__":"deleted".
     */
    public void deleteRow(int indiceregistro) {

        if(indiceregistro< this.size()){
            if (get(indiceregistro).isNewRecord()){
                remove(indiceregistro);
            }else {
                get(indiceregistro).delete();
            }
        }
    }

    /**
     * Compares the named field with asInteger, so a non-numeric value counts as 0. Example: with
     * existing ids 3 and 5, a new id 5 is not added and the method returns false, while a new id 7
     * is appended and it returns true. With a null field name the record is always appended;
     * newFieldList is not called in either case.
     */
    public Boolean addNotExistsRecord(CTFieldList newregistro, String fieldvalorid) {
        Boolean encontrado = false;
        CTField fid1, fid2;

        if (fieldvalorid != null) {
            for (CTFieldList cfl : getFields()) {
                fid1 = cfl.getField(fieldvalorid);
                fid2 = newregistro.getField(fieldvalorid);
                encontrado = fid1.asInteger().equals(fid2.asInteger());
                if (encontrado) break;
            }
        }

        if (!encontrado){
            this.add(newregistro);
        }

        return !encontrado;
    }

    /**
     * Joins each record's getJSONString with commas, removes the trailing comma, and wraps the
     * result with the quoted table name through the Utilidades helpers.
     */
    public String getJSONString_(){
        String auxstring;

        auxstring = "";
        for (CTFieldList campo : this) {
            auxstring = auxstring.concat(campo.getJSONString() + ",");
        }
        auxstring = auxstring.replaceAll(",$","");
        auxstring = Utilidades.getTextEntreCorcheas(Utilidades.getTextEntreComillas(ftablename) + ":" + Utilidades.getTextEntreArray(auxstring));

        return auxstring;
    }

    /**
     * Every record is written, including those marked deleted (they carry "__estado__":"deleted").
     */
    public JSONObject getJSON(){
        JSONObject jsonobjeto;
        JSONArray jsonarray;

        // *** hay que devolver ***
        // *** "nombretabla":[{"campo1":"valor","campo2":"valor"...]

        jsonobjeto = new JSONObject();

        jsonarray = new JSONArray();
        for (CTFieldList record : this) {
            jsonarray.put(record.getJSON());
        }

        try {
            jsonobjeto.put(this.getTablename(),jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonobjeto;
    }

    /**
     * The "data" key holds an array with one element, the object from getJSON, so the records sit
     * under the table name inside that element. "objeto" is the table name in lower case.
     */
    public String getJSONStringToProcessData(){
        // *** hay que devolver ***
        // *** {
        //        "objeto": "CNT_CONTACTOS",
        //        "data": [
        //            {
        //                    "nommtractp": "REPRESENTANTE",...
        //            }
        //        ]
        //    }
        String retorno;
        JSONObject resultado;

        resultado = new JSONObject();
        try {
            resultado.put("objeto",this.getTablename().toLowerCase());
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(this.getJSON());
            resultado.accumulate("data",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        retorno = resultado.toString();

        return retorno;
    }


    public ArrayList<CTFieldList> getFields(){
        return this;
    }

}
