/*
 * Holds a phone call record as a single header field list. It is built either with defaults for a
 * new call or from the first object of a server JSON array. Both constructors fill the list before
 * setTiposDatosLlamada sets types on its entry 0. getJSON wraps the header in an envelope tagged
 * "llamada" with the call id and the current user id, and getJSONString serialises it. Unlike the
 * intermediary record, this record has no detail list, so the data array carries one element.
 */
package com.teltemex.erp.bdcom.tablas.Llamadas;

import android.content.Context;

import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CLlamada {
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
    private CTTableFieldList fllamada;
    public CTTableFieldList getLlamada() {
        return fllamada;
    }
    Preferencias _p;
    //endregion

    public CLlamada(Context contexto) {
        // Estructura del objeto, se añaden los campos con su definición por defecto
        fllamada = new CTTableFieldList("llamadas", null);
        // addfllamada adds every field the call screens read, empty but for the defaults.
        fllamada.add(addfllamada(fllamada, contexto));
        // Runs after the default row is added, since it reads entry 0.
        setTiposDatosLlamada();
    }

    /**
     * Returns a new row built on tfl; the constructor appends it. Fields with a null default stay
     * empty until set.
     */
    public CTFieldList addfllamada(CTTableFieldList tfl, Context contexto){
        CTFieldList fl = new CTFieldList(tfl);

        // A new Preferencias is built from the context on each call, replacing any earlier one in
        // _p.
        _p = new Preferencias(contexto, true);

        // A new call has no id yet (-1), is open and has no type, state or caller type chosen.
        fl.addField("idllamadas", CTField.typedata.ftinteger, String.valueOf(-1));
        fl.addField("cerrado", CTField.typedata.ftinteger, "0");
        fl.addField("pendienteverificar", CTField.typedata.ftinteger, "1");
        // importe is a float, fecha a date and both hours time values; all start null.
        fl.addField("importe", CTField.typedata.ftfloat, null);
        fl.addField("fecha", CTField.typedata.ftdate, null);
        fl.addField("horainicio", CTField.typedata.fttime, null);
        fl.addField("horafin", CTField.typedata.fttime, null);
        fl.addField("idtipollamadas", CTField.typedata.ftinteger, String.valueOf(-1));
        fl.addField("idestadollamadas", CTField.typedata.ftinteger, String.valueOf(-1));
        fl.addField("idtipollamador", CTField.typedata.ftinteger, String.valueOf(-1));
        fl.addField("concepto", CTField.typedata.ftstring, null);
        fl.addField("personacontacto", CTField.typedata.ftstring, null);
        fl.addField("nosconocenpor", CTField.typedata.ftstring, null);
        fl.addField("empresa", CTField.typedata.ftstring, null);
        fl.addField("direccion", CTField.typedata.ftstring, null);
        fl.addField("codigopostal", CTField.typedata.ftstring, null);
        fl.addField("poblacion", CTField.typedata.ftstring, null);
        fl.addField("provincia", CTField.typedata.ftstring, null);
        fl.addField("email", CTField.typedata.ftstring, null);
        fl.addField("telefono", CTField.typedata.ftstring, null);
        fl.addField("tipollamadas", CTField.typedata.ftstring, null);
        fl.addField("estadollamadas", CTField.typedata.ftstring, null);
        fl.addField("tipollamador", CTField.typedata.ftstring, null);
        fl.addField("nombre_ent", CTField.typedata.ftstring, null);
        fl.addField("contacto_ent", CTField.typedata.ftstring, null);
        fl.addField("telefono_ent", CTField.typedata.ftstring, null);
        fl.addField("telefono2_ent", CTField.typedata.ftstring, null);
        fl.addField("email_ent", CTField.typedata.ftstring, null);
        fl.addField("observaciones", CTField.typedata.ftstring, null);
        fl.addField("obsinternas", CTField.typedata.ftstring, null);

        return fl;

    }

    // Estoy modificando uno ya creado trae un JSONArray
    public CLlamada(JSONArray ja) {
        try {
            // cabecera
            JSONObject o = ja.getJSONObject(0);
            // Only the first object of the array is read.
            fllamada = new CTTableFieldList("llamadas", null, o);
            setTiposDatosLlamada();

        } catch (JSONException e) {
            // On a JSONException the trace is printed, and fllamada stays null if the failure came
            // before it was assigned.
            e.printStackTrace();
        }
    }

    /**
     * Sets types on entry 0: id integer, importe float, both hours time and fecha date. The first
     * four are used without a null check, so they must be present in the row. fecha is typed only
     * when present, so a JSON record without it does not fail here.
     */
    protected void setTiposDatosLlamada() {
        CTField lcampo;
        lcampo = fllamada.getFieldByNameFromIndex(0, "idllamadas");
        lcampo.setType(CTField.typedata.ftinteger);
        lcampo = fllamada.getFieldByNameFromIndex(0, "importe");
        lcampo.setType(CTField.typedata.ftfloat);
        lcampo = fllamada.getFieldByNameFromIndex(0, "horainicio");
        lcampo.setType(CTField.typedata.fttime);
        lcampo = fllamada.getFieldByNameFromIndex(0, "horafin");
        lcampo.setType(CTField.typedata.fttime);
        lcampo = fllamada.getFieldByNameFromIndex(0, "fecha");
        if(lcampo!=null){
            lcampo.setType(CTField.typedata.ftdate);
        }


    }


    /**
     * Joins postal code, town and address with '+', e.g. 12345, Town and Street 1 give
     * 12345+Town+Street 1; all three fields must exist in entry 0.
     */
    public String getDireccionMapaLocal(){

        return getLlamada().getFieldByNameFromIndex(0,"codigopostal").toString()+
                "+"+getLlamada().getFieldByNameFromIndex(0,"poblacion").toString()+
                "+"+getLlamada().getFieldByNameFromIndex(0,"direccion").toString();

    }

    // Genera el JSONObject para enviar al servidor
    public JSONObject getJSON(){
        JSONObject jobj;

        jobj = new JSONObject();
        try {
            // Clave para procesar en el servidor
            jobj.put("objeto","llamada");
            // idllamadas is sent at top level as well as inside data; a call built with defaults
            // carries -1.
            jobj.put("idllamadas",fllamada.getFieldByNameFromIndex(0,"idllamadas").asString());
            // Añado el usuario
            jobj.put("idusuarios",contextoApp.getIdusuarios().toString());

            // cabecera y detalles
            JSONArray data = new JSONArray();
            data.put(fllamada.getJSON());
            // data holds a single element, the JSON of the header list.
            jobj.accumulate("data", data);


        } catch (JSONException e) {
            // A JSONException keeps the keys put so far, and the object is still returned.
            e.printStackTrace();
        }
        return jobj;
    }
    public String getJSONString() {
        JSONObject o = getJSON();
        return o.toString();
    }

}
