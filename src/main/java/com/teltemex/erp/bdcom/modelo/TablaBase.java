/*
 * Base for table records stored as an Android ContentValues map, keyed by field names in lower
 * case. Subclasses fill the map with addCampo and read it through the protected getters. The
 * getters lower-case the requested name and convert the stored text, returning null, empty text or
 * 0 when the field is absent.
 */
package com.teltemex.erp.bdcom.modelo;

import android.content.ContentValues;
import android.text.format.Time;

import com.teltemex.components.Utilidades;

import java.util.Date;

public abstract class TablaBase implements ITablas {
    private String Tabla;
    private ContentValues fcampos;

    public TablaBase(String tabla){
        this.Tabla = tabla;
        this.fcampos = new ContentValues();
    }

    @Override
    public String getNombreTabla() {
        return this.Tabla;
    }

    @Override
    public ContentValues getRegistro() {
        // Returns the live map rather than a copy, so callers that modify it change this record.
        return fcampos;
    }

    protected Boolean existeCampo(String campo){
        return fcampos.containsKey(campo.toLowerCase());
    }

    protected Object getValor(String campo){
        if (existeCampo(campo)) {
            return fcampos.get(campo.toLowerCase());
        }else{
            return null;
        }
    }

    /**
     * A missing field, a null value and the text "null" all give an empty string.
     */
    protected String getValorAsString(String campo){
        Object valor = getValor(campo);

        return valor==null||"null".equals(valor)?"":valor.toString();
    }

    protected Date getValorAsDate(String campo){
        if (existeCampo(campo)) {
            return Utilidades.getFechaJSONDate(fcampos.getAsString(campo.toLowerCase()));
        }else{
            return null;
        }
    }

    protected String getValorAsFechaString(String campo){
        return Utilidades.getDateAsString(getValorAsDate(campo));
    }

    protected Time getValorAsTime(String campo){
        if (existeCampo(campo)) {
            return Utilidades.getHoraJSONDATE(fcampos.getAsString(campo.toLowerCase()));
        }else{
            return null;
        }
    }

    protected String getValorAsHoraString(String campo){
        return Utilidades.getHoraAsString(getValorAsTime(campo));
    }

    /**
     * A missing or non-numeric field gives 0.
     */
    protected Integer getValorAsInteger(String campo){
        Integer auxnum;

        auxnum=0;
        if (existeCampo(campo)) {
            try {
                auxnum = Integer.parseInt(fcampos.getAsString(campo.toLowerCase()));
            } catch (NumberFormatException e) {
                auxnum = 0;
            }
        }

        return auxnum;
    }

    /**
     * Keys are lower-cased so that the getters find them whatever case they are asked with. Values
     * are stored as strings.
     */
    public void addCampo(String nombrecampo, String contenido){
        this.fcampos.put(nombrecampo.toLowerCase(),contenido);
    }

    @Override
    public String toString() {
        return this.Tabla;
    }



}
