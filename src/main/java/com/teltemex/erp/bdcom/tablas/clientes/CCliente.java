/*
 * Holds one customer record as three CTTableFieldList tables. The first is the customer table, and
 * its row 0 is the record. The other two are the locations and accounts tables, and each receives
 * the customer table as its second constructor argument. A record is built in one of two ways:
 * fresh, where addfcliente gives every column a default and resolves lookup ids against local
 * SQLite tables, or from the first object of a JSON array. Both paths call setTiposDatosCliente
 * after the customer table has its row and before the two child tables are created. getJSON packs
 * all three tables, the customer id and the session user id into one envelope object.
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

public class CCliente {

    /**
     * Customer table; every getter and getJSON here reads its row 0.
     */
    private CTTableFieldList fcliente ;
    private CTTableFieldList flocalescliente ;
    private CTTableFieldList fcuentascliente ;

    /**
     * This value and fmsgvalidadatos are only stored and returned by this class, so their meaning
     * comes entirely from callers.
     */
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


    public CTTableFieldList getCliente(){
        return fcliente ;
    }

    public CTTableFieldList getLocalescliente(){
        return flocalescliente ;
    }

    public CTTableFieldList getCuentascliente(){
        return fcuentascliente ;
    }

    /**
     * Builds a new customer with one default row from addfcliente and then re-applies the column
     * types. The two child tables are created empty and linked to fcliente. pidintermediario and
     * ptitulointermediario go unchanged into the idintermediarios and intermediarios columns.
     */
    public CCliente(Context papp, int pidintermediario, String ptitulointermediario){
        fcliente = new CTTableFieldList("clientes", null) ;
        fcliente.add(addfcliente( fcliente, pidintermediario, ptitulointermediario, papp ));
        setTiposDatosCliente();

        flocalescliente = new CTTableFieldList("localescliente", fcliente) ;
        fcuentascliente = new CTTableFieldList("cuentascliente", fcliente) ;
    }

    /**
     * Returns a new row bound to ptfl but does not add it, so the caller must add it. Every value
     * is stored as a string or null and the column type is passed separately; for example the
     * integer default 1 is stored as "1". idclientes starts at -1, and getJSON later sends that
     * value.
     */
    public CTFieldList addfcliente(CTTableFieldList ptfl,int pidintermediario, String ptitulointermediario, Context papp){
        CTFieldList resul ;
        resul = new CTFieldList(ptfl);
        resul.addField("idclientes", CTField.typedata.ftinteger,String.valueOf(-1)) ;
        resul.addField("pendienteverificar", CTField.typedata.ftinteger, String.valueOf(1));
        resul.addField("activo", CTField.typedata.ftinteger, String.valueOf(1));
        resul.addField("bloqueado", CTField.typedata.ftinteger, String.valueOf(0));
        resul.addField("atencion", CTField.typedata.ftinteger,String.valueOf(0)) ;
        resul.addField("titulo", CTField.typedata.ftstring, null) ;
        resul.addField("nombrecomercial", CTField.typedata.ftstring, null) ;
        resul.addField("cif", CTField.typedata.ftstring, null);
        resul.addField("personacontacto", CTField.typedata.ftstring, null);
        resul.addField("telefono" ,CTField.typedata.ftstring, null);
        resul.addField("telefono2",CTField.typedata.ftstring, null) ;
        resul.addField("fax", CTField.typedata.ftstring, null);
        resul.addField("email", CTField.typedata.ftstring, null);
        resul.addField("paginaweb", CTField.typedata.ftstring, null) ;
        resul.addField("direccion", CTField.typedata.ftstring,null) ;
        resul.addField("codigopostal", CTField.typedata.ftstring, null) ;
        resul.addField("poblacion", CTField.typedata.ftstring, null);
        // Province starts from a fixed id instead of the lowest id. As with every lookup below,
        // that id is kept only if the provincias table returns a title for it.
        Integer idProvinciaCliente = Integer.valueOf(29) ;  // provincia por defecto

        String vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idprovincias", idProvinciaCliente, "titulo", "provincias") ;
        // A null title means the id was not found locally, so both the id column and the title
        // column stay null. If a title is found for 29, idprovincias gets "29" and provincias gets
        // that title.
        if (vtitulo == null) {
            resul.addField("idprovincias", CTField.typedata.ftinteger, null) ;
        } else {
            resul.addField("idprovincias", CTField.typedata.ftinteger, String.valueOf(idProvinciaCliente)) ;
        }
        resul.addField("provincias", CTField.typedata.ftstring, vtitulo) ;

        // Country, customer type, payment method and zone each default to the lowest id in their
        // own table and are resolved the same way.
        Integer idPaisDefecto = Utilidades.getMinValueFieldFromDBSqlite(papp, "idpaises", "paises", true);
        vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idpaises", idPaisDefecto, "titulo", "paises") ;
        if (vtitulo == null) {
            resul.addField("idpaises", CTField.typedata.ftinteger, null) ;
        } else {
            resul.addField("idpaises", CTField.typedata.ftinteger, String.valueOf(idPaisDefecto)) ;
        }
        resul.addField("paises", CTField.typedata.ftstring, vtitulo) ;

        resul.addField("enprospeccion", CTField.typedata.ftinteger, String.valueOf(1)) ;
        resul.addField("fidelizado", CTField.typedata.ftinteger, String.valueOf(0)) ;
        resul.addField("tienecomentario", CTField.typedata.ftinteger, String.valueOf(0)) ;
        resul.addField("activaremail", CTField.typedata.ftinteger, String.valueOf(1)) ;

        Integer idTipoCliente = Utilidades.getMinValueFieldFromDBSqlite(papp, "idtipoclientes", "tipoclientes", true);
        vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idtipoclientes", idTipoCliente, "titulo", "tipoclientes") ;
        if (vtitulo == null) {
            resul.addField("idtipoclientes", CTField.typedata.ftinteger, null) ;
        } else {
            resul.addField("idtipoclientes", CTField.typedata.ftinteger, String.valueOf(idTipoCliente)) ;
        }
        resul.addField("tipoclientes", CTField.typedata.ftstring, vtitulo) ;

        resul.addField("idintermediarios", CTField.typedata.ftinteger,String.valueOf(pidintermediario)) ;
        resul.addField("intermediarios", CTField.typedata.ftstring, ptitulointermediario) ;
        resul.addField("idtamanioempresa", CTField.typedata.ftinteger, null) ;
        resul.addField("tamanioempresa", CTField.typedata.ftstring, null) ;
        resul.addField("idnosconocenpor", CTField.typedata.ftinteger, null) ;
        resul.addField("nosconocenpor", CTField.typedata.ftstring, null) ;
        resul.addField("fechaultped", CTField.typedata.ftdate, null) ;
        resul.addField("fechaultventa", CTField.typedata.ftdate, null) ;

        // The session agent takes priority, and the lowest agent id is used only when the session
        // has none. Either way the id is then checked against the agentes table like the other
        // lookups.
        Integer idAgente = contextoApp.getIdAgentes() ;

        if (idAgente==null) {
            idAgente = Utilidades.getMinValueFieldFromDBSqlite(papp, "idagentes", "agentes", true) ;
        }
        vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idagentes", idAgente, "titulo", "agentes") ;
        if (vtitulo == null) {
            resul.addField("idagentes", CTField.typedata.ftinteger, null) ;
        } else {
            resul.addField("idagentes", CTField.typedata.ftinteger, String.valueOf(idAgente)) ;
        }
        resul.addField("agentes", CTField.typedata.ftstring, vtitulo) ;

        Integer idFormaPago = Utilidades.getMinValueFieldFromDBSqlite(papp, "idformapagos", "formapagos", true) ;
        vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idformapagos", idFormaPago, "titulo", "formapagos") ;
        if (vtitulo == null) {
            resul.addField("idformapagos", CTField.typedata.ftinteger, null) ;
        } else {
            resul.addField("idformapagos", CTField.typedata.ftinteger, String.valueOf(idFormaPago)) ;
        }
        resul.addField("formapagos", CTField.typedata.ftstring, vtitulo) ;

        Integer idZona = Utilidades.getMinValueFieldFromDBSqlite(papp, "idzonas", "zonas", true);
        vtitulo = Utilidades.getFieldFromDBSqlite(papp, "idzonas", idZona, "titulo", "zonas") ;
        if (vtitulo == null) {
            resul.addField("idzonas", CTField.typedata.ftinteger, null) ;
        } else {
            resul.addField("idzonas", CTField.typedata.ftinteger, String.valueOf(idZona)) ;
        }
        resul.addField("zonas", CTField.typedata.ftstring, vtitulo) ;

        resul.addField("observaciones", CTField.typedata.ftstring, null) ;
        resul.addField("comentariocli", CTField.typedata.ftstring, null) ;
        resul.addField("obscliente", CTField.typedata.ftstring, null) ;
        // These foreign keys default to 1 without checking any table, unlike the lookups above.
        resul.addField("idgrupoclientes", CTField.typedata.ftinteger,String.valueOf(1)) ;
        resul.addField("iddivisas", CTField.typedata.ftinteger,String.valueOf(1)) ;
        resul.addField("idtransportistas", CTField.typedata.ftinteger,String.valueOf(1)) ;
        resul.addField("idtipodescuentoart", CTField.typedata.ftinteger,String.valueOf(1)) ;
        resul.addField("idseries", CTField.typedata.ftinteger,String.valueOf(1)) ;
        resul.addField("codigobarras", CTField.typedata.ftinteger, null) ;
        resul.addField("cuentacontable", CTField.typedata.ftinteger,null) ;
        resul.addField("cuentaventas", CTField.typedata.ftinteger,null) ;
        resul.addField("cuentaventaservicios", CTField.typedata.ftinteger,null) ;
        // plazoentrega starts at 15. The money, VAT and payment-day fields below start at 0.
        resul.addField("plazoentrega", CTField.typedata.ftinteger, String.valueOf(15)) ;
        resul.addField("datosfacturacion", CTField.typedata.ftstring, null) ;
        resul.addField("dtoprontopago", CTField.typedata.ftinteger,String.valueOf(0)) ;
        resul.addField("riesgomaxautorizado", CTField.typedata.ftinteger,String.valueOf(0)) ;
        resul.addField("riesgoalcanzado", CTField.typedata.ftinteger,String.valueOf(0)) ;
        resul.addField("eurosimpagados", CTField.typedata.ftinteger,String.valueOf(0)) ;
        resul.addField("regimeniva", CTField.typedata.ftinteger,String.valueOf(0)) ;
        resul.addField("ivaincluido", CTField.typedata.ftinteger ,String.valueOf(0)) ;
        resul.addField("numerocopias", CTField.typedata.ftinteger, String.valueOf(1)) ;
        resul.addField("diapago1", CTField.typedata.ftinteger,String.valueOf(0)) ;
        resul.addField("diapago2", CTField.typedata.ftinteger,String.valueOf(0)) ;
        resul.addField("diapago3", CTField.typedata.ftinteger,String.valueOf(0)) ;
        resul.addField("iddocpago", CTField.typedata.ftinteger,String.valueOf(1)) ;

        return resul ;

    }

    /**
     * Rebuilds a customer from the first object of pjsonarr, and that single object feeds all
     * three tables. On JSONException the trace is printed and any table not yet built stays null.
     */
    public CCliente(JSONArray pjsonarr) {
        JSONObject jsoncli ;

        try{
            jsoncli = pjsonarr.getJSONObject(0) ;
            fcliente = new CTTableFieldList("clientes", null, jsoncli) ;
            setTiposDatosCliente();
            flocalescliente = new CTTableFieldList("localescliente",fcliente,jsoncli) ;
            fcuentascliente = new CTTableFieldList("cuentascliente", fcliente, jsoncli) ;
        }catch(JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Needs row 0 and an idclientes column, because that lookup is used without a null check. The
     * two date columns may be missing, for example from JSON input, so they are retyped only when
     * present. On the new-record path these types are already set, so the call changes only rows
     * loaded from JSON.
     */
    protected void setTiposDatosCliente(){
        fcliente.getFieldByNameFromIndex(0,"idclientes").setType(CTField.typedata.ftinteger);

        CTField vfield = fcliente.getFieldByNameFromIndex(0, "fechaultped") ;
        if (vfield!=null) {
            vfield.setType(CTField.typedata.ftdate) ;
        }

        vfield = fcliente.getFieldByNameFromIndex(0, "fechaultventa") ;
        if (vfield!=null) {
            vfield.setType(CTField.typedata.ftdate) ;
        }
    }

    /**
     * Joins postal code, town and street from row 0 with "+" in that order, giving
     * "postal+town+street".
     */
    public String getDireccionMapaLocal(){
        return  getCliente().getFieldByNameFromIndex(0,"codigopostal").toString() +
                "+" +
                getCliente().getFieldByNameFromIndex(0,"poblacion").toString() +
                "+" +
                getCliente().getFieldByNameFromIndex(0,"direccion").toString() ;

    }

    /**
     * Builds the envelope. objeto is "cliente", idclientes repeats row 0's id (still "-1" for a
     * fresh record) and idusuarios comes from the session. data holds the customer, locations and
     * accounts JSON in that order. A JSONException is printed and the partly filled object is
     * still returned.
     */
    public JSONObject getJSON(){
        JSONObject result = new JSONObject() ;
        JSONArray jsonarrcliente ;

        try {
            result.put("objeto",  "cliente");
            result.put("idclientes", fcliente.getFieldByNameFromIndex(0,"idclientes").asString());
            result.put("idusuarios",  contextoApp.getIdusuarios().toString());

            jsonarrcliente = new JSONArray();
            jsonarrcliente.put(fcliente.getJSON());
            jsonarrcliente.put(flocalescliente.getJSON());
            jsonarrcliente.put(fcuentascliente.getJSON());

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
