/*
 * Holds one appointment record as a single CTTableFieldList named "clcitas" and turns it into a
 * JSON envelope. A new appointment comes from addcitas, which fills one row with fixed defaults
 * and does no lookups. A stored appointment comes from the first object of a JSONArray. Both paths
 * then call setTipoDatosCitas, so the id, date and time fields of row 0 carry their types even
 * when the row came from JSON. getDireccionMapaLocal reads the address fields of the same row and
 * joins them into one string.
 */
package com.teltemex.erp.bdcom.tablas.Citas;

import android.content.Context;

import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCitas {

    /**
     * The only table list here; it has no parent, and every lookup uses its row at index 0.
     */
    private CTTableFieldList fcitas;

    private int faccionmto;
    private String fmsgvalidadatos;

    public String getmsgvalidadatos() {
        return fmsgvalidadatos;
    }

    public void setmsgvalidadatos(String value) {
        fmsgvalidadatos = value;
    }


    public int getAccionMto() {
        return faccionmto;
    }

    public void setAccionMto(int value) {
        faccionmto = value;
    }

    public CTTableFieldList getCitas() {
        return fcitas;
    }

    /**
     * The default row must be added before setTipoDatosCitas runs, because that method looks up
     * fields in row 0.
     */
    public CCitas(Context contexto) {
        fcitas = new CTTableFieldList("clcitas",null);
        fcitas.add(addcitas(fcitas, contexto));

        setTipoDatosCitas();
    }

    /**
     * Default row for a new entry: id -1, active flag 1, the other flags 0, and every other field
     * the tabs read empty (null).
     */
    public CTFieldList addcitas(CTTableFieldList tfl, Context contexto) {
        CTFieldList campos = new CTFieldList(tfl);

        //fldname, fldtype, fldvalue
        campos.addField("idclcitas", CTField.typedata.ftinteger, String.valueOf(-1));
        campos.addField("activo", CTField.typedata.ftinteger, String.valueOf(1));
        campos.addField("titulo", CTField.typedata.ftstring, null);
        campos.addField("abreviatura", CTField.typedata.ftstring, null);
        campos.addField("observaciones", CTField.typedata.ftstring, null);
        // fecha, hora and horafinal start empty, unlike CAviso, which starts its notices at the
        // current date and time.
        campos.addField("fecha", CTField.typedata.ftdate, null);
        campos.addField("hora", CTField.typedata.fttime, null);
        campos.addField("horafinal", CTField.typedata.fttime, null);
        campos.addField("cerrada", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("verificada", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("primeravisita", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("citafacturada", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("consultafacturada", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("configuracion", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("idpacientes", CTField.typedata.ftinteger, null);
        campos.addField("idusuarios", CTField.typedata.ftinteger, null);
        campos.addField("idclientes", CTField.typedata.ftinteger, null);
        campos.addField("idclsalas", CTField.typedata.ftinteger, null);
        campos.addField("idcltipocita", CTField.typedata.ftinteger, null);
        campos.addField("idclestadocita", CTField.typedata.ftinteger, null);
        campos.addField("idclconsulta", CTField.typedata.ftinteger, null);
        campos.addField("pacientes", CTField.typedata.ftstring, null);
        campos.addField("profesional", CTField.typedata.ftstring, null);
        campos.addField("clientes", CTField.typedata.ftstring, null);
        campos.addField("clsalas", CTField.typedata.ftstring, null);
        campos.addField("cltipocita", CTField.typedata.ftstring, null);
        campos.addField("clestadocita", CTField.typedata.ftstring, null);
        campos.addField("clconsulta", CTField.typedata.ftstring, null);
        campos.addField("personacontacto", CTField.typedata.ftstring, null);
        campos.addField("telefono", CTField.typedata.ftstring, null);
        campos.addField("movil", CTField.typedata.ftstring, null);
        campos.addField("emailpacientes", CTField.typedata.ftstring, null);
        campos.addField("direccion", CTField.typedata.ftstring, null);
        campos.addField("codigopostal", CTField.typedata.ftstring, null);
        campos.addField("poblacion", CTField.typedata.ftstring, null);
        campos.addField("provincias", CTField.typedata.ftstring, null);
        campos.addField("paises", CTField.typedata.ftstring, null);
        campos.addField("antecedentes", CTField.typedata.ftstring, null);
        campos.addField("tratamiento", CTField.typedata.ftstring, null);

        return campos;
    }

    /**
     * A JSONException is only printed. If index 0 holds no object, fcitas stays null and
     * setTipoDatosCitas is never reached.
     */
    public CCitas(JSONArray response) {
        try {
            JSONObject jsonContact = (JSONObject) response.getJSONObject(0);

            JSONObject datoscitas = jsonContact;

            fcitas = new CTTableFieldList("clcitas",null,datoscitas);
            setTipoDatosCitas();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a row built by addcitas these types match the ones it was given already, so the call
     * changes something only for rows read from JSON.
     */
    protected void setTipoDatosCitas() {
        fcitas.getFieldByNameFromIndex(0,"idclcitas").setType(CTField.typedata.ftinteger);
        fcitas.getFieldByNameFromIndex(0,"hora").setType(CTField.typedata.fttime);
        fcitas.getFieldByNameFromIndex(0,"horafinal").setType(CTField.typedata.fttime);
        fcitas.getFieldByNameFromIndex(0,"fecha").setType(CTField.typedata.ftdate);
    }

    public JSONObject getJSON(){
        JSONObject oJson = new JSONObject();

        try {
            oJson.put("objeto", "clcitas");
            // The id is read from row 0 as a string, so a new appointment sends "-1" from its
            // default row.
            oJson.put("idclcitas", fcitas.getFieldByNameFromIndex(0, "idclcitas").asString());
            oJson.put("idusuarios",(contextoApp.getIdusuarios()).toString());

            JSONArray data = new JSONArray();
            data.put(fcitas.getJSON());
            oJson.accumulate("data", data);
        } catch (JSONException e) {
            // As in the other record classes, a failure is printed and the partial envelope is
            // returned.
            e.printStackTrace();
        }

        return oJson;

    }

    public String getJSONString(){
        return getJSON().toString();
    }

    public String getDireccionMapaLocal(){
        // Joins postal code, town and street address in that order, with "+" between them, using
        // each CTField's toString(). If those give "28001", "Madrid" and "Calle Mayor", the result
        // is "28001+Madrid+Calle Mayor"; spaces inside a part are left as they are.
        String direccion=getCitas().getFieldByNameFromIndex(0, "codigopostal").toString() + "+" +
                getCitas().getFieldByNameFromIndex(0, "poblacion").toString() + "+" +
                getCitas().getFieldByNameFromIndex(0, "direccion").toString();
        return direccion;
    }
}
