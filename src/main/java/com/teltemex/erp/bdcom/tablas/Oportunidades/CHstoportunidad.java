/*
 * Holds one history entry of an opportunity as a single field list. It is built either with
 * defaults linked to a given opportunity id or from the first object of a server JSON array. Both
 * constructors fill the list before setTiposDatosOportunidad sets types on entry 0. getJSON wraps
 * the entry in an envelope tagged "hstoportunidad" with its id and the current user id, and
 * getJSONString serialises it.
 */
package com.teltemex.erp.bdcom.tablas.Oportunidades;

import android.content.Context;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHstoportunidad {
    //region Propiedades
    // Mensaje de validación de los datos
    private String fmsgvalidadatos;
    public String getmsgvalidadatos(){
        return fmsgvalidadatos;
    }
    public void setmsgvalidadatos(String msgvalidadatos){
        fmsgvalidadatos = msgvalidadatos;
    }

    // Accion a ejecutar con los objetos al realizar el mantenimiento
    private int faccionmto;
    public int  getAccionMto(){
        return faccionmto;
    }
    public void setAccionMto(int accionmto){
        faccionmto = accionmto;
    }

    // cabecera
    private CTTableFieldList fhstoportunidad;
    /**
     * Returns the whole history list, whose entry 0 is the record.
     */
    public CTTableFieldList getNota() {
        return fhstoportunidad;
    }
    Preferencias _p;
    //endregion

    public CHstoportunidad(Context contexto, int fidoportunidades) {
        // Estructura del objeto, se añaden los campos con su definición por defecto
        fhstoportunidad = new CTTableFieldList("hstoportunidades", null);
        // The given opportunity id is stored in the new row, so the entry is linked to its
        // opportunity from creation; typing runs after because it reads entry 0.
        fhstoportunidad.add(addfhstoportunidad(fhstoportunidad, fidoportunidades, contexto));
        setTiposDatosOportunidad();
    }

    public CTFieldList addfhstoportunidad(CTTableFieldList tfl, int fidoportunidades, Context contexto){
        CTFieldList fl = new CTFieldList(tfl);

        // -1 marks an entry not yet saved. titulo starts as an empty string, while observaciones
        // starts as null.
        fl.addField("idhstoportunidades", CTField.typedata.ftinteger, String.valueOf(-1));
        fl.addField("idoportunidades", CTField.typedata.ftinteger, String.valueOf(fidoportunidades));
        fl.addField("titulo",CTField.typedata.ftstring,"");
        fl.addField("pendienteverificar", CTField.typedata.ftinteger, String.valueOf(1));
        fl.addField("observaciones",CTField.typedata.ftstring,null);
        // fecha defaults to today's date, formatted as an ISO string by Utilidades.
        String fecha = Utilidades.getDateAsStringISO(Utilidades.getCurrentDate());
        fl.addField("fecha", CTField.typedata.ftdate,fecha);

        return fl;

    }

    // Estoy modificando uno ya creado trae un JSONArray
    public CHstoportunidad(JSONArray ja) {
        try {
            // cabecera
            JSONObject o = ja.getJSONObject(0);
            // Only the first object of the array is read; on a JSONException the trace is printed
            // and the list may stay null.
            fhstoportunidad = new CTTableFieldList("hstoportunidades", null, o);
            setTiposDatosOportunidad();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * idhstoportunidades and idoportunidades are typed without a null check, so both must exist in
     * entry 0; fecha is typed only when present.
     */
    protected void setTiposDatosOportunidad() {
        CTField lcampo;
        lcampo = fhstoportunidad.getFieldByNameFromIndex(0, "idhstoportunidades");
        lcampo.setType(CTField.typedata.ftinteger);
        lcampo = fhstoportunidad.getFieldByNameFromIndex(0, "idoportunidades");
        lcampo.setType(CTField.typedata.ftinteger);

        lcampo = fhstoportunidad.getFieldByNameFromIndex(0, "fecha");
        if(lcampo!=null){
            lcampo.setType(CTField.typedata.ftdate);
        }

    }



    // Genera el JSONObject para enviar al servidor
    public JSONObject getJSON(){
        JSONObject jobj;

        jobj = new JSONObject();
        try {
            // Clave para procesar en el servidor
            jobj.put("objeto","hstoportunidad");
            // The entry id is sent at top level as well as inside data; a default entry carries
            // -1.
            jobj.put("idhstoportunidades",fhstoportunidad.getFieldByNameFromIndex(0,"idhstoportunidades").asString());
            // Añado el usuario
            jobj.put("idusuarios",contextoApp.getIdusuarios().toString());

            // cabecera y detalles
            JSONArray data = new JSONArray();
            data.put(fhstoportunidad.getJSON());
            // data holds only the history entry, with no detail list.
            jobj.accumulate("data", data);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }
    public String getJSONString() {
        JSONObject o = getJSON();
        return o.toString();
    }

}
