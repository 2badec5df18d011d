/*
 * Holds one named value of a record as a string, together with the value it had when loaded, a
 * type and an edit state. The owning CTFieldList creates each field. setValue changes the current
 * value and tells that list the record was modified, while cancel brings the loaded value back.
 * The as… getters convert the stored string and return empty text, zero, false or null when it is
 * missing or cannot be parsed.
 */
package com.teltemex.erp.bdcom.modelo;

import android.content.Context;
import android.text.format.Time;

import com.teltemex.components.Utilidades;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CTField {

    public enum thestates {browser, edit, insert, deleted }
    public enum typedata {ftinteger, ftboolean, ftstring, ftdate, fttime, ftfloat, ftmemo}

    private String fvalue; // guarda temporalmente el valor mientras estoy en modo edicion para modificar el campo
    private String finivalue; //guarda el valor inicial de leer el registro
    private thestates fstate; // estado del campo
    private typedata ftype; // tipo del dato
    private String ffieldname; // nombre campo
    /**
     * When false, CTFieldList leaves the field out of the record's JSON output.
     */
    private Boolean factualizable;
    /**
     * Record that owns the field. setValue calls it, so it must not be null when that method is
     * used.
     */
    private CTFieldList ffieldlistpadre;

    public String getFieldname() {
        return ffieldname;
    }

    /**
     * The name is stored in lower case, and the first value becomes both current and initial, so a
     * new field does not report isUpdated.
     */
    public CTField(CTFieldList padre, String fieldname, typedata type, String firstvalue) {
        fvalue = null;
        fstate = thestates.browser;
        finivalue = null;
        factualizable = true;

        ffieldlistpadre = padre;
        ffieldname = fieldname.toLowerCase();
        ftype = type;
        setValueInternal(firstvalue,true);
    }

    public void setUpgradeable(Boolean newvalue){
        factualizable = newvalue;
    }

    public Boolean getUpgradeable(){
        return factualizable;
    }

    /**
     * True when the current and initial values differ, with two nulls counting as equal. Example:
     * initial "5" with current null gives true, and so does initial null with current "5".
     */
    public boolean isUpdated(){
        boolean retorno = false;

        if((!(finivalue == null && fvalue == null))) {
            if (finivalue == null) {
                return (!fvalue.equals(finivalue));
            } else {
                return (!finivalue.equals(fvalue));
            }
        }

        return retorno;
    }

    public void setType(typedata newtype) {
        if (newtype!=ftype)
            ftype = newtype;
    }

    /**
     * Text that looks like a serialised JSON date object is converted before it is stored, and the
     * field type is switched to ftdate or fttime to match. If that text cannot be parsed as JSON,
     * the value becomes null. When asinitial is true, the result also becomes the initial value
     * that cancel restores.
     */
    private void setValueInternal(String newvalue, Boolean asinitial){
        String auxdate;
        Boolean esfecha = false;
        String newvaluetmp = newvalue;

        // si lleno manual una tabla a partir de un JSONArray que tiene fechas aparecen en formato
        // "{\"date\":\"0000-00-00 00:00:00.000000\",\"timezone_type\":3,\"timezone\":\"UTC\"}"
        if (newvaluetmp!=null&&newvaluetmp.contains("\"date\":\"") && newvaluetmp.contains("\"timezone\":\"")&&newvaluetmp.contains("\"timezone_type\":")) {
            try {
                auxdate = new JSONObject(newvaluetmp).getString("date");
                // las fechas 1900-01-01 y 1899-12-30 indican que el valor es solo una hora
                esfecha = !(auxdate.substring(0,10).equals("1900-01-01")||auxdate.substring(0,10).equals("1899-12-30"));

                if (esfecha) {
                    newvaluetmp = Utilidades.getDateAsStringISO(Utilidades.getFechaJSONDate(newvaluetmp));
                    ftype = typedata.ftdate;
                }else{
                    newvaluetmp = Utilidades.getHoraAsString(Utilidades.getHoraJSONDATE(newvaluetmp));
                    ftype = typedata.fttime;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                newvaluetmp = null;
            }
        }

        fvalue = newvaluetmp;
        if (asinitial)
            finivalue = newvaluetmp;
    }

    /**
     * Only the current value changes, so isUpdated compares it with the loaded value. The parent
     * record is flagged as modified unless it is already new.
     */
    public void setValue(String newvalue) {
        setValueInternal(newvalue,false);
        fstate = thestates.edit;
        ffieldlistpadre.setStateRecordToModify();
    }

    /**
     * Replaces both the current and the initial value without touching any state, so the field is
     * not seen as updated afterwards.
     */
    public void setValueNoState(String newvalue) {
        setValueInternal(newvalue,true);
    }

    public String getValue() {
        return fvalue;
    }

    public Object getIniValue(){
        return finivalue;
    }

    public void clear() {
        fvalue = null;
    }

    public Boolean isNull() {
        return fvalue==null;
    }

    public void cancel(){
        fvalue = finivalue;
        fstate = thestates.browser;
    }

    public void delete(){
        cancel();
        fstate = thestates.deleted;
    }

    @Override
    public String toString(){
        return this.asString();
    }

    public String asString() {
        if (isNull())
            return "";

        // esto es para converir los null de JSONObject en texto vacio cuando los piden como String
        if (ftype == typedata.ftstring && "null".equals(fvalue)){
            return "";
        }

        return getValue();
    }

    public String asStringConNull(){
        if (isNull())
            return null;

        return getValue();
    }

    /**
     * A null or non-numeric value gives 0, because Integer.parseInt throws NumberFormatException
     * in both cases.
     */
    public Integer asInteger(){
        Integer auxnum;

        auxnum=0;
        try{
            auxnum = Integer.parseInt(fvalue);
        }catch(NumberFormatException e){
            auxnum = 0;
        }
        return auxnum;
    }

    /**
     * Case and surrounding spaces are ignored: " T ", "true" and "1" give true. Anything else,
     * including null, gives false.
     */
    public Boolean asBoolean(){
        Boolean retorno;

        retorno=false;
        if (fvalue!=null) {
            String auxValor = fvalue.toString().trim().toLowerCase();
            retorno = (auxValor.equals("true") || auxValor.equals("t") || auxValor.equals("1"));
        }

        return retorno;
    }

    /**
     * Parses only when the type is ftfloat. Any other type returns 0.0, even if the text is
     * numeric.
     */
    public Float asFloat(){
        Float auxnum;

        auxnum = 0.0f;
        if(ftype==typedata.ftfloat && fvalue != null){
            try{
                auxnum = Float.parseFloat(fvalue);
            }catch(NumberFormatException e){
                auxnum = 0.0f;
            }
        }
        return auxnum;
    }

    /**
     * Unlike asFloat, this also parses an ftinteger field, so "12" gives 12.0.
     */
    public Float asIntegerOrFloat(){
        Float auxnum;

        auxnum = 0.0f;
        if((ftype==typedata.ftfloat || ftype==typedata.ftinteger) && fvalue != null){
            try{
                auxnum = Float.parseFloat(fvalue);
            }catch(NumberFormatException e){
                auxnum = 0.0f;
            }
        }
        return auxnum;
    }

    public Double asDouble(){
        Double auxnum;

        auxnum = 0.0d;
        if(ftype==typedata.ftfloat && fvalue != null){
            try{
                auxnum = Double.parseDouble(fvalue);
            }catch(NumberFormatException e){
                auxnum = 0.0d;
            }
        }
        return auxnum;
    }

    /**
     * Only ftdate fields are parsed, with the yyyy-MM-dd pattern applied to the start of the text.
     * A parse failure is printed and null is returned.
     */
    public Date asDate() {
        Date auxfecha;

        auxfecha=null;
        if (ftype==typedata.ftdate && fvalue != null) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            try {
                auxfecha = f.parse(fvalue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return auxfecha;
    }

    /**
     * A value of "00:00" and a null value both give null. Otherwise the text comes from asDate,
     * which is null for fields that are not ftdate.
     */
    public String asDateString(Context context){
        String auxfecha="";

        if (fvalue!=null) {
            if(fvalue.equals("00:00")){
                auxfecha = null;
            }else{
                auxfecha = Utilidades.getDateAsString(context,this.asDate());
            }
        }else{
            auxfecha = getValue();
        }
        return auxfecha;
    }

    /**
     * For fttime fields the text is split on colons and only hours and minutes are used, so
     * "14:30:00" gives hour 14 and minute 30. Other types give null.
     */
    public Time asTime() {
        int hora, minuto;
        String[] auxsplit;
        Time auxhora;

        auxhora = null;
        if (fvalue != null){
            if (ftype==typedata.fttime) {
                auxsplit = fvalue.split(":");
                hora = Integer.parseInt(auxsplit[0]);
                minuto = Integer.parseInt(auxsplit[1]);

                auxhora = new Time();
                auxhora.hour = hora;
                auxhora.minute = minuto;
            }
        }
        return auxhora;
    }

    public String asTimeString() {
        return getValue();
    }

    public String asMemo() {
        return this.toString();
    }

    /**
     * Writes the quoted name, a colon and the quoted value. The two-character sequence backslash-n
     * becomes a real line break, and a null value becomes an empty string.
     */
    public String getJSONString(){
        String valor = this.getValue();

        if(this.isNull())
            valor = "";

        return Utilidades.getTextEntreComillas(ffieldname) + ":" + Utilidades.getTextEntreComillas(valor.replace("\\n","\n"));

    }

    public JSONObject getJSON(){
        JSONObject json;
        String auxvalor;

        auxvalor = this.getValue();
        if (this.isNull()) {
            auxvalor = ""; // hago esto porque si no me mete un valor null dentro del JSONArray todo seguido
        }

        json = new JSONObject();
        try {
            json.put(ffieldname,auxvalor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
