/*
 * Holds an intermediary record as a header field list plus a client field list tied to it. It is
 * built either with defaults from the local SQLite lookup tables or from the first object of a
 * server JSON array. Both constructors fill the header before setTiposDatosIntermediario reads its
 * entry 0, and only then create the client list with the header passed as its second argument.
 * getJSON wraps header and clients in an envelope tagged "intermediario" with the record id and
 * the current user id, and getJSONString serialises it. The validation message and maintenance
 * action are stored values with only a getter and setter.
 */
package com.teltemex.erp.bdcom.tablas.Intermediarios;

import android.content.Context;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CIntermediarios {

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
    private CTTableFieldList fintermediario;
    public CTTableFieldList getIntermediario() {
        return fintermediario;
    }

    // clientes del intermediario
    private CTTableFieldList fclientes;
    public CTTableFieldList getClientes(){return fclientes;}

    // Estoy creando un intermediario nuevo
    public CIntermediarios(Context contexto) {
        // Estructura del objeto, se añaden los campos con su definición por defecto
        fintermediario = new CTTableFieldList("intermediarios", null);
        // The default row must be added before setTiposDatosIntermediario, which reads entry 0 and
        // would find no field without it.
        fintermediario.add(addfintermediario(fintermediario, contexto));
        setTiposDatosIntermediario();
        // Created only after the header is complete, with the header list as its second argument;
        // no client rows are added here.
        fclientes = new CTTableFieldList("clientes", fintermediario);
    }

    /**
     * Builds one default row: id -1 for a record not yet saved, pendienteverificar and activo set
     * to 1, text fields null, and province and country taken from the local database.
     */
    public CTFieldList addfintermediario(CTTableFieldList tfl, Context contexto){
        CTFieldList fl = new CTFieldList(tfl);
        fl.addField("idintermediarios", CTField.typedata.ftinteger, String.valueOf(-1));
        fl.addField("pendienteverificar", CTField.typedata.ftinteger, String.valueOf(1));
        fl.addField("activo",CTField.typedata.ftinteger,String.valueOf(1));
        fl.addField("titulo", CTField.typedata.ftstring,null);
        fl.addField("abreviatura",CTField.typedata.ftstring,null);
        fl.addField("telefono",CTField.typedata.ftstring,null);
        fl.addField("telefono2",CTField.typedata.ftstring,null);
        fl.addField("fax",CTField.typedata.ftstring,null);
        fl.addField("email",CTField.typedata.ftstring,null);
        fl.addField("paginaweb",CTField.typedata.ftstring,null);
        fl.addField("direccion",CTField.typedata.ftstring,null);
        fl.addField("codigopostal",CTField.typedata.ftstring,null);
        fl.addField("poblacion",CTField.typedata.ftstring,null);
        fl.addField("personacontacto",CTField.typedata.ftstring,null);

        // Por defecto se coge la provincia con id 29
        String idprovincias = "29";
        // The province id 29 is kept only when the provincias table returns a title for it;
        // otherwise idprovincias is null, so the row never holds a province id without its title.
        String provincias = Utilidades.getFieldFromDBSqlite(contexto, "idprovincias",Integer.valueOf(idprovincias),"titulo","provincias");
        if (provincias==null){
            fl.addField("idprovincias", CTField.typedata.ftinteger, null);
        }else {
            fl.addField("idprovincias", CTField.typedata.ftinteger, String.valueOf(idprovincias));
        }
        fl.addField("provincias", CTField.typedata.ftstring,provincias);

        // El 1º por id.
        Integer idpaises = Utilidades.getMinValueFieldFromDBSqlite(contexto, "idpaises","paises", true);
        // idpaises is the lowest id in the paises table; its title is looked up here, and the id
        // is stored only when that title exists, as with the province.
        String paises = Utilidades.getFieldFromDBSqlite(contexto, "idpaises",idpaises,"titulo","paises");

        if (paises==null){
            fl.addField("idpaises", CTField.typedata.ftinteger, null);
        }else {
            fl.addField("idpaises", CTField.typedata.ftinteger, String.valueOf(idpaises));
        }
        fl.addField("paises", CTField.typedata.ftstring,paises);
        fl.addField("observaciones",CTField.typedata.ftstring,null);

        return fl;

    }

    // Estoy modificando uno ya creado trae un JSONArray
    public CIntermediarios(JSONArray ja) {
        try {
            // cabecera
            JSONObject o = ja.getJSONObject(0);
            // Only the first object of the array is read, and both lists are built from that same
            // object.
            fintermediario = new CTTableFieldList("intermediarios", null, o);
            setTiposDatosIntermediario();
            fclientes = new CTTableFieldList("clientes", fintermediario, o);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and any list not yet assigned stays null.
            e.printStackTrace();
        }
    }

    protected void setTiposDatosIntermediario() {
        // Reads entry 0, so the header must already hold a row with idintermediarios; this forces
        // the integer type on rows loaded from JSON as well as on default rows.
        CTField lcampo = fintermediario.getFieldByNameFromIndex(0, "idintermediarios");
        lcampo.setType(CTField.typedata.ftinteger);
    }


    public String getDireccionMapaLocal(){

        // Joins postal code, town and address with '+', e.g. 12345, Town and Street 1 give
        // 12345+Town+Street 1; all three fields must exist in entry 0.
        return getIntermediario().getFieldByNameFromIndex(0,"codigopostal").toString()+
                "+"+getIntermediario().getFieldByNameFromIndex(0,"poblacion").toString()+
                "+"+getIntermediario().getFieldByNameFromIndex(0,"direccion").toString();

    }

    // Genera el JSONObject para enviar al servidor
    public JSONObject getJSON(){
        JSONObject jobj;

        jobj = new JSONObject();
        try {
            // Clave para procesar en el servidor
            jobj.put("objeto","intermediario");
            // The id is sent at top level as well as inside data; a record built with defaults
            // carries -1.
            jobj.put("idintermediarios",fintermediario.getFieldByNameFromIndex(0,"idintermediarios").asString());
            // Añado el usuario
            jobj.put("idusuarios",contextoApp.getIdusuarios().toString());

            // cabecera y detalles
            JSONArray data = new JSONArray();
            // data holds the header at position 0 and the clients at position 1.
            data.put(fintermediario.getJSON());
            data.put(fclientes.getJSON());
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
