/*
 * Holds one customer location as a single CTTableFieldList whose row 0 is the record. The row is
 * either built fresh, with defaults resolved from local SQLite lookup tables, or loaded from the
 * first object of a JSON array. The table has no parent list, so the owning customer is recorded
 * only in the idclientes and clientes columns. Both paths call setTiposDatosLocalescliente after
 * row 0 exists, and getJSON wraps the row in an envelope tagged "localescliente".
 */
package com.teltemex.erp.bdcom.tablas.clientes;

import android.content.Context;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CLocalesCliente {

    private CTTableFieldList flocalescliente ;

    private int faccionmto ;
    private String fmsgvalidadatos ;

    public String getmsgvalidadatos(){
        return fmsgvalidadatos ;
    }

    public void setmsgvalidadatos(String pmsgvalidadatos){
        fmsgvalidadatos = pmsgvalidadatos ;
    }

    public int getAccionMto(){
        return faccionmto ;
    }

    public void setAccionMto(int paccionmto){
        faccionmto = paccionmto ;
    }


    public CTTableFieldList getLocalescliente(){
        return flocalescliente ;
    }

    /**
     * Builds a new location whose single default row comes from addflocalescliente. pidclientes
     * and ptitulocliente name the owning customer.
     */
    public CLocalesCliente(Context papp, int pidclientes, String ptitulocliente){
        flocalescliente = new CTTableFieldList("localescliente", null) ;
        flocalescliente.add(addflocalescliente( flocalescliente, pidclientes, ptitulocliente, papp ));
        setTiposDatosLocalescliente();
    }
    /**
     * Returns a new row bound to ptfl without adding it, so the caller adds it. Values are strings
     * or null, with the type given separately. idlocalescliente starts at -1, and pidclientes
     * becomes the string in idclientes.
     */
    public CTFieldList addflocalescliente(CTTableFieldList ptfl, int pidclientes, String pclienteclientes, Context papp){
        CTFieldList result ;

        result = new CTFieldList(ptfl);
        result.addField("idlocalescliente", CTField.typedata.ftinteger, String.valueOf(-1));
        result.addField("pendienteverificar", CTField.typedata.ftinteger, String.valueOf(1));
        result.addField("activo", CTField.typedata.ftinteger, String.valueOf(1));
        result.addField("tieneobservaciones", CTField.typedata.ftinteger,String.valueOf(0));
        result.addField("atencion", CTField.typedata.ftinteger,String.valueOf(0)) ;
        result.addField("titulo", CTField.typedata.ftstring, null) ;
        result.addField("personacontacto", CTField.typedata.ftstring, null);
        result.addField("telefono" ,CTField.typedata.ftstring, null);
        result.addField("movil",CTField.typedata.ftstring, null) ;
        result.addField("fax", CTField.typedata.ftstring, null);
        result.addField("email", CTField.typedata.ftstring, null);
        result.addField("direccion", CTField.typedata.ftstring,null) ;
        result.addField("codigopostal", CTField.typedata.ftstring, null) ;
        result.addField("poblacion", CTField.typedata.ftstring, null);
        // Province starts from a fixed id and is kept only if the provincias table has a title for
        // it. Otherwise both idprovincias and provincias stay null.
        Integer idProvinciaCliente = Integer.valueOf(29) ;  // provincia por defecto

        String vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idprovincias", idProvinciaCliente, "titulo", "provincias") ;
        if (vtitulo == null) {
            result.addField("idprovincias", CTField.typedata.ftinteger, null) ;
        } else {
            result.addField("idprovincias", CTField.typedata.ftinteger, String.valueOf(idProvinciaCliente)) ;
        }
        result.addField("provincias", CTField.typedata.ftstring, vtitulo) ;

        Integer idPaisDefecto = Utilidades.getMinValueFieldFromDBSqlite(papp, "idpaises", "paises", true);
        vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idpaises", idPaisDefecto, "titulo", "paises") ;
        if (vtitulo == null) {
            result.addField("idpaises", CTField.typedata.ftinteger, null) ;
        } else {
            result.addField("idpaises", CTField.typedata.ftinteger, String.valueOf(idPaisDefecto)) ;
        }
        result.addField("paises", CTField.typedata.ftstring, vtitulo) ;

        // The session agent takes priority, with the lowest agent id as fallback. A null title
        // still clears both agent columns.
        Integer idAgente = contextoApp.getIdAgentes() ;

        if (idAgente==null) {
            idAgente = Utilidades.getMinValueFieldFromDBSqlite(papp, "idagentes", "agentes", true) ;
        }
        vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idagentes", idAgente, "titulo", "agentes") ;
        if (vtitulo == null) {
            result.addField("idagentes", CTField.typedata.ftinteger, null) ;
        } else {
            result.addField("idagentes", CTField.typedata.ftinteger, String.valueOf(idAgente)) ;
        }
        result.addField("agentes", CTField.typedata.ftstring, vtitulo) ;

        // Zone and activity default to the lowest id in their tables. Each id is stored only when
        // its title is found.
        Integer idZona = Utilidades.getMinValueFieldFromDBSqlite(papp, "idzonas", "zonas", true);
        vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idzonas", idZona, "titulo", "zonas") ;
        if (vtitulo == null) {
            result.addField("idzonas", CTField.typedata.ftinteger, null) ;
        } else {
            result.addField("idzonas", CTField.typedata.ftinteger, String.valueOf(idZona)) ;
        }
        result.addField("zonas", CTField.typedata.ftstring, vtitulo) ;

        Integer idActividad = Utilidades.getMinValueFieldFromDBSqlite(papp, "idactividades", "actividades", true) ;
        vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idactividades", idActividad, "titulo", "actividades") ;
        if (vtitulo == null) {
            result.addField("idactividades", CTField.typedata.ftinteger, null) ;
        } else {
            result.addField("idactividades", CTField.typedata.ftinteger, String.valueOf(idActividad)) ;
        }
        result.addField("actividades", CTField.typedata.ftstring, vtitulo) ;

        result.addField("observaciones", CTField.typedata.ftstring, null) ;
        result.addField("obscliente", CTField.typedata.ftstring, null) ;

        result.addField("idclientes", CTField.typedata.ftinteger, String.valueOf(pidclientes)) ;
        result.addField("clientes", CTField.typedata.ftstring, pclienteclientes) ;
        result.addField("abreviatura", CTField.typedata.ftstring, null) ;

        return result ;
    }

    /**
     * Loads the location from the first object of pjsonarr. On JSONException the trace is printed
     * and flocalescliente stays null.
     */
    public CLocalesCliente(JSONArray pjsonarr) {

        JSONObject jsoncli ;

        try{
            jsoncli = pjsonarr.getJSONObject(0) ;

            flocalescliente = new CTTableFieldList("localescliente",null,jsoncli) ;
            setTiposDatosLocalescliente();

        }catch(JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Needs row 0 with an idlocalescliente column, since the lookup result is used without a null
     * check.
     */
    protected void setTiposDatosLocalescliente(){
        flocalescliente.getFieldByNameFromIndex(0,"idlocalescliente").setType(CTField.typedata.ftinteger);
    }

    /**
     * Joins postal code, town and street from row 0 with "+", as "postal+town+street".
     */
    public String getDireccionMapaLocal(){
        return  getLocalescliente().getFieldByNameFromIndex(0,"codigopostal").toString() +
                "+" +
                getLocalescliente().getFieldByNameFromIndex(0,"poblacion").toString() +
                "+" +
                getLocalescliente().getFieldByNameFromIndex(0,"direccion").toString() ;

    }

    /**
     * Builds the envelope. objeto is "localescliente", idlocalescliente repeats row 0's id,
     * idusuarios comes from the session, and data holds the one table's JSON. A JSONException is
     * printed and the partial object is returned.
     */
    public JSONObject getJSON(){
        JSONObject result = new JSONObject() ;
        JSONArray jsonarrcliente ;

        try {
            result.put("objeto",  "localescliente");
            result.put("idlocalescliente", flocalescliente.getFieldByNameFromIndex(0,"idlocalescliente").asString());
            result.put("idusuarios",  contextoApp.getIdusuarios().toString());

            jsonarrcliente = new JSONArray();
            jsonarrcliente.put(flocalescliente.getJSON());

            result.accumulate("data", jsonarrcliente) ;

        }catch (JSONException e){
            e.printStackTrace();
        }

        return result ;
    }

    public String getJSONString(){
        return getJSON().toString() ;
    }


}
