/*
 * Represents one record as an ordered list of CTField objects that belongs to a CTTableFieldList.
 * A record built from a JSON object gets one field per key, with a type inferred from the value,
 * and is marked imported; a record built empty is marked new. Fields report edits back through
 * setStateRecordToModify. The record can be deleted, cancelled or serialised to JSON for the
 * service.
 */
package com.teltemex.erp.bdcom.modelo;

import com.teltemex.components.Utilidades;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTFieldList extends ArrayList<CTField> {
    /**
     * Key added to the JSON of a deleted record; it holds the name of the state.
     */
    private static String c___estado__ = "__estado__";
    /**
     * Browse or deleted state of the whole record, kept apart from the new, imported or modified
     * state below.
     */
    private CTField.thestates fstate;
    private CTTableFieldList ftablapadre;

    private enum estadosRegistro { erimportados, ernuevo, ermodificado }
    private estadosRegistro fstaterecord;

    /**
     * A new record stays new when it is edited, so deleteRow still removes it instead of marking
     * it deleted.
     */
    public void setStateRecordToModify(){
        if (fstaterecord!=estadosRegistro.ernuevo)
            fstaterecord = estadosRegistro.ermodificado;
    }

    public void setStateRecordToNew(){
        fstaterecord = estadosRegistro.ernuevo;
    }

    public CTTableFieldList getTable(){
        return ftablapadre;
    }

    /**
     * A record built only with its table ends up marked new. The JSON constructor overrides this
     * to imported.
     */
    public CTFieldList(CTTableFieldList table){
        fstate = CTField.thestates.browser;
        fstaterecord = estadosRegistro.erimportados;
        ftablapadre = table;

        fstaterecord = estadosRegistro.ernuevo;
    }

    public CTField.thestates getState(){
        return fstate;
    }

    public Boolean isNewRecord(){
        return fstaterecord == estadosRegistro.ernuevo;
    }

    /**
     * A JSON null gives a field with a null value and type ftstring. A key whose value cannot be
     * read is printed and skipped. The record is marked imported only when an object was supplied.
     */
    public CTFieldList(CTTableFieldList table, JSONObject registro){
        this(table);
        if (registro!=null) {
            Iterator<String> iter = registro.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    CTField.typedata tipodato = getTipoDato(registro.get(key));
                    String fieldvalue = null;
                    if (!registro.isNull(key))
                        fieldvalue = registro.getString(key);
                    addField(key,tipodato,fieldvalue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            fstaterecord = estadosRegistro.erimportados;
        }
    }

    /**
     * Only Integer, Float and Boolean values get their own types, so a JSON number read as Double
     * or Long is typed ftstring.
     */
    private CTField.typedata getTipoDato(Object tipodato){

        if (tipodato instanceof Integer){
            return CTField.typedata.ftinteger;
        }

        if (tipodato instanceof Float){
            return CTField.typedata.ftfloat;
        }

        if (tipodato instanceof Boolean){
            return CTField.typedata.ftboolean;
        }

        // cualquier otro valor, incluido el null de JSON, se toma como cadena
        return CTField.typedata.ftstring;
    }

    public int Count() {
        return this.size();
    }

    /**
     * Returns null for an index at or past the end.
     */
    public CTField getField(int i) {
        if (i < Count())
            return get(i);
        else
            return null;
    }

    /**
     * The name comparison ignores case. Returns null when no field matches.
     */
    public CTField getField(String fieldname) {
        int i = getFieldByName(fieldname);
        if (i>-1)
            return get(i);
        else
            return null;
    }

    public boolean findField(String fieldname)  {
        return getField(fieldname)!=null;
    }

    /**
     * Restores each field's loaded value and marks it deleted, then marks the record itself
     * deleted.
     */
    public void delete() {
        for (int i=0; i<Count(); i++) {
            getField(i).delete();
        }
        fstate = CTField.thestates.deleted;
    }

    /**
     * Restores every field and puts the record back in browse state, which also undoes an earlier
     * delete.
     */
    public void cancel() {
        for (int i=0; i<Count(); i++) {
            getField(i).cancel();
        }
        fstate = CTField.thestates.browser;
    }

    public CTField addField(String fieldname, CTField.typedata type, String value){
        if (this.add(new CTField(this,fieldname,type,value)))
            return this.get(this.size()-1);
        else
            return null;
    }

    /**
     * Scans in order and returns the index of the first field whose name matches without regard to
     * case, or -1 when none does.
     */
    public int getFieldByName(String fieldname) {
        int i, retorno;
        Boolean encontrado;

        encontrado = false;
        retorno = -1;
        i = 0;
        while (!encontrado && i<Count()){
            if (get(i).getFieldname().toLowerCase().equals(fieldname.toLowerCase())) {
                encontrado = true;
                retorno=i;
            }
            i++;
        }
        return retorno;
    }

    public boolean isDeleted(){
      return getState()== CTField.thestates.deleted;
    }

    /**
     * Joins the name:value pairs of the upgradeable fields with commas, removes the trailing
     * comma, then wraps the text.
     */
    public String getJSONString(){
        String auxstring;

        auxstring = "";
        for (CTField campo : this) {
            if(campo.getUpgradeable()){
                auxstring = auxstring.concat(campo.getJSONString() + ",");
            }
        }
        auxstring = auxstring.replaceAll(",$","");

        return Utilidades.getTextEntreCorcheas(auxstring);
    }

    /**
     * Skips fields that are not upgradeable. A null value is written as JSONObject.NULL. A record
     * marked deleted also carries "__estado__":"deleted", so the service can remove it.
     */
    public JSONObject getJSON(){
        JSONObject jsonobjeto;

        jsonobjeto = new JSONObject();
        for (CTField campo : this) {
            if(campo.getUpgradeable()){
                try {
                    Object objeto = campo.getValue() == null?JSONObject.NULL:campo.getValue();
                    jsonobjeto.put(campo.getFieldname(), objeto);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isDeleted()) {
            try {
                jsonobjeto.put(c___estado__, getState().name());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonobjeto;
    }

    /**
     * Builds the same object as getJSON but without the deleted-state key, and places it as the
     * only element of a new array.
     */
    public JSONArray getJSONArray(){
        JSONObject jsonobjeto;
        JSONArray jsonarray;

        jsonobjeto = new JSONObject();
        for (CTField campo : this) {
            if(campo.getUpgradeable()){
                try {
                    Object objeto = campo.getValue() == null?JSONObject.NULL:campo.getValue();
                    jsonobjeto.put(campo.getFieldname(), objeto);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        jsonarray = new JSONArray();
        try {
            jsonarray.put(0,jsonobjeto);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonarray;
    }

    /**
     * Returns this list itself, so changes made through it change the record.
     */
    public ArrayList<CTField> getFieldlist(){
        return this;
    }

}
