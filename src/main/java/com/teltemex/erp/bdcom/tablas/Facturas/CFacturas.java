/*
 * Models a sales invoice as two field tables: a one-record master table "factclic" and a
 * "detalleventas" detail table created with the master as its parent. A new invoice is built from
 * client and local ids, with defaults looked up in local SQLite catalogs. A stored invoice is
 * rebuilt from a JSONArray whose first object feeds both tables. Both constructors then force the
 * types of key master fields, and getJSON packs master and detail back into an envelope that also
 * carries the current user id.
 */
package com.teltemex.erp.bdcom.tablas.Facturas;

import android.content.Context;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Clase que contiene toda la información de la factura y las líneas de detalle de venta.
 *
 */

public class CFacturas extends CDocumentoVentas {
    /**
     * Master table; every read in this class uses record index 0, so that record must exist before
     * any getter or serializer runs.
     */
    private CTTableFieldList ffacturas;
    /**
     * Detail lines table; it takes ffacturas as its parent, so it can only be created after the
     * master table.
     */
    private CTTableFieldList fdetalleventas;
    private int faccionmto;
    private String fmsgvalidadatos;
    /**
     * Stays null until setCliente is called, and getDireccionMapaLocal dereferences it without a
     * check.
     */
    private CCliente fcliente;
    Preferencias _p;

    // PROPIEDADES GET-SET
    @Override
    public String getmsgvalidadatos() { return fmsgvalidadatos; }

    @Override
    public void setmsgvalidadatos(String msgvalidadatos) { fmsgvalidadatos = msgvalidadatos; }

    @Override
    public int getAccionMto() { return faccionmto; }

    @Override
    public void setAccionMto(int accionmto) { faccionmto = accionmto; }

    @Override
    public CCliente getCliente() { return fcliente; }

    /**
     * Must be called before getDireccionMapaLocal.
     */
    public void setCliente(CCliente cliente) { fcliente = cliente; }

    public CTTableFieldList getFactclic() { return ffacturas; }

    @Override
    public CTTableFieldList getDetalleventas() { return fdetalleventas; }

    @Override
    public String getTextoParaTituloDocumento(Context fcontext){
        return fcontext.getString(R.string.factura);
    }

    /**
     * Tells CDocumentoVentas callers that this document is an invoice.
     */
    public CDocumentoVentas.tipotablaventas getTipoTablaVentas(){return CDocumentoVentas.tipotablaventas.ttv_facturas;}

    /**
     * For a freshly built invoice this returns -1, the default primary key set in addffactclic,
     * until a real id is stored.
     */
    @Override
    public Integer getIdRegistroMaestro(){ return getFactclic().getFieldByNameFromIndex(0,"idfactclic").asInteger(); }

    /**
     * Returns the same master table as getFactclic.
     */
    @Override
    public CTTableFieldList getRegistroDocumento(){return getFactclic();};

    /**
     * The order matters: the record is added before setTiposDatosFactclic reads record 0, and the
     * detail table comes last because it needs the master as parent.
     */
    public CFacturas(Context fcontext, int fidclientes, String ftitulocliente, int fidlocales, String ftitulolocal){

        // CREAMOS LA TABLA DE FACTURAS CON SUS CAMPOS.
        ffacturas = new CTTableFieldList ("factclic",null);
        ffacturas.add(addffactclic(ffacturas, fidclientes, ftitulocliente, fidlocales, ftitulolocal, fcontext));
        setTiposDatosFactclic();
        //CREAMOS LA TABLA DE LAS LÍNEAS DE DETALLE DE VENTA.
        fdetalleventas = new CTTableFieldList("detalleventas",ffacturas);
    }

    /**
     * Función que crea un registro de la tabla "factclic" vacío.
     * @param tfl Instancia de la clase "CTTableFieldList" donde se guardan los datos de los campos de la tabla.
     * @return Devuelve una instancia de la clase "CTFieldList" con todo listo para ser usado.
     */
    public CTFieldList addffactclic(CTTableFieldList tfl, int fidclientes, String ftitulocliente, int fidlocales, String ftitulolocal, Context fcontext) {

        // Builds one master record with a default for every field; the caller must add it to tfl,
        // as the first constructor does.
        CTFieldList ffactclic;
        ffactclic = new CTFieldList(tfl);

        _p = new Preferencias (fcontext, true);

        // CLAVE PRIMARIA.
        ffactclic.addField("idfactclic", CTField.typedata.ftinteger, "-1");

        // VARIABLES RELACIONADAS CON LA VERIFICACIÓN DEL REGISTRO.
        ffactclic.addField("pendienteverificar",CTField.typedata.ftinteger,"1");
        // A new record starts as pending verification (1) and not verified (0).
        ffactclic.addField("verificado",CTField.typedata.ftinteger,"0");

        // FECHA DEL DOCUMENTO.
        ffactclic.addField("fecha",CTField.typedata.ftdate, Utilidades.getDateAsStringISO(Utilidades.getCurrentDate()));

        // VARIABLES DE CONFIGURACIÓN BÁSICA.
        ffactclic.addField("regimeniva",CTField.typedata.ftfloat, "0");
        ffactclic.addField("recargocli",CTField.typedata.ftfloat, "0");
        ffactclic.addField("activadtocomercial",CTField.typedata.ftfloat, "0");
        ffactclic.addField("pu_decimales",CTField.typedata.ftfloat, "4");
        ffactclic.addField("rs_decimales",CTField.typedata.ftfloat, "2");

        // VARIABLES DE CONFIGURACIÓN TOTALES "POR DEFECTO".
        ffactclic.addField("comision",CTField.typedata.ftfloat, null);
        ffactclic.addField("descuento",CTField.typedata.ftfloat, "0");
        ffactclic.addField("descuentopp", CTField.typedata.ftfloat, "0");
        ffactclic.addField("irpf",CTField.typedata.ftfloat, "0");
        ffactclic.addField("recfinanciero",CTField.typedata.ftfloat, "0");

        // IMPORTE "PUNTO VERDE".
        ffactclic.addField("puntoverde", CTField.typedata.ftfloat, "0");

        // VARIABLES DE IMPORTES DE CÁLCULO DE LOS TOTALES.
        ffactclic.addField("importeirpf", CTField.typedata.ftfloat, "0");
        ffactclic.addField("imprecfinan", CTField.typedata.ftfloat, "0");
        ffactclic.addField("base",CTField.typedata.ftfloat, "0");
        ffactclic.addField("iva", CTField.typedata.ftfloat, "0");
        ffactclic.addField("recargo", CTField.typedata.ftfloat, "0");
        ffactclic.addField("total", CTField.typedata.ftfloat, "0");
        ffactclic.addField("totaldocumento", CTField.typedata.ftfloat, "0");

        // ADICIONALES.
        ffactclic.addField("numero", CTField.typedata.ftstring, null);
        // Takes the part of the current date chosen by selector 1 and stores it as a string in
        // idejercicio.
        String d = Integer.toString(Utilidades.getYearMonthDayFromDate(Utilidades.getCurrentDate(),1));
        ffactclic.addField("idejercicio",CTField.typedata.ftstring,d);
        ffactclic.addField("concepto",CTField.typedata.ftstring,null);
        ffactclic.addField("bultos",CTField.typedata.ftinteger, "0");
        ffactclic.addField("condicionentrega",CTField.typedata.ftstring,null);
        ffactclic.addField("asunto",CTField.typedata.ftstring,null);
        ffactclic.addField("observaciones",CTField.typedata.ftstring,null);
        ffactclic.addField("obsinternas",CTField.typedata.ftstring,null);
        ffactclic.addField("idseries", CTField.typedata.ftinteger, null);
        ffactclic.addField("series",CTField.typedata.ftstring, null);

        // VARIABLES DE "VISUALIZACIÓN".
        ffactclic.addField("idclientes", CTField.typedata.ftinteger, String.valueOf(fidclientes));
        ffactclic.addField("clientes",CTField.typedata.ftstring, ftitulocliente);
        ffactclic.addField("idlocalescliente",CTField.typedata.ftinteger, String.valueOf(fidlocales));
        ffactclic.addField("localescliente", CTField.typedata.ftstring, ftitulolocal);
        ffactclic.addField("idproyectos",CTField.typedata.ftinteger, null);
        ffactclic.addField("proyectos", CTField.typedata.ftstring, null);
        ffactclic.addField("idalmacenes",CTField.typedata.ftinteger, null);
        ffactclic.addField("almacenes", CTField.typedata.ftstring, null);
        ffactclic.addField("idcajas",CTField.typedata.ftinteger, null );
        ffactclic.addField("cajas", CTField.typedata.ftstring, null);

        // ESTADO INFERIOR.
        Integer idestadofactcli = Utilidades.getMinValueFieldFromDBSqlite(fcontext, "idestadofactcli", "estadofactcli", true);
        String estadofactcli = Utilidades.getFieldFromDBSqlite(fcontext, "idestadofactcli", idestadofactcli, "titulo", "estadofactcli");
        if(estadofactcli == null){
            ffactclic.addField("idestadofactcli", CTField.typedata.ftinteger, null);
        } else {
            ffactclic.addField("idestadofactcli", CTField.typedata.ftinteger, String.valueOf(idestadofactcli));
        }
        ffactclic.addField("estadofactcli",CTField.typedata.ftstring, estadofactcli);

        ffactclic.addField("idformapagos",CTField.typedata.ftinteger, null);
        ffactclic.addField("formapagos",CTField.typedata.ftstring, null);

        // PROVINCIA POR DEFECTO.
        Integer idprovincias = 29;
        String provincias = Utilidades.getFieldFromDBSqlite(fcontext, "idprovincias", idprovincias, "titulo", "provincias");
        if(provincias == null){
            ffactclic.addField("idprovincias", CTField.typedata.ftinteger, null);
        } else {
            ffactclic.addField("idprovincias", CTField.typedata.ftinteger, String.valueOf(idprovincias));
        }

        ffactclic.addField("provincias",CTField.typedata.ftstring, provincias);

        // The country default follows the same rule as the state: the lowest id, kept only when
        // its title is found.
        Integer idpaises = Utilidades.getMinValueFieldFromDBSqlite(fcontext, "idpaises", "paises", true);
        String paises = Utilidades.getFieldFromDBSqlite(fcontext, "idpaises", idpaises, "titulo", "paises");
        if(paises == null){
            ffactclic.addField("idpaises", CTField.typedata.ftinteger, null);
        } else {
            ffactclic.addField("idpaises", CTField.typedata.ftinteger, String.valueOf(idpaises));
        }

        ffactclic.addField("paises",CTField.typedata.ftstring, paises);

        ffactclic.addField("idagentes",CTField.typedata.ftinteger, null);
        ffactclic.addField("agentes", CTField.typedata.ftstring, null);
        ffactclic.addField("iddeparusr",CTField.typedata.ftinteger, null);
        ffactclic.addField("deparusr", CTField.typedata.ftstring, null);
        ffactclic.addField("idtransportistas",CTField.typedata.ftinteger, null);
        ffactclic.addField("transportistas", CTField.typedata.ftstring, null);

        // VARIABLES ADICIONALES DE CONTROL.
        ffactclic.addField("identidades",CTField.typedata.ftinteger,String.valueOf(-1));
        ffactclic.addField("idobjeto",CTField.typedata.ftinteger,String.valueOf(-1));

        return ffactclic;
    }

    /**
     * Constructor que crea la factura a partir de sus datos en formato json.
     * @param factura Objeto que contiene la información completa de una factura.
     */
    public CFacturas(JSONArray factura){

        // If the array has no object at index 0, the stack trace is printed and both tables stay
        // null, so any later getter or getJSON call on this instance fails.
        try {
            // DATOS FACTCLI (MAESTRO)
            JSONObject maestro = factura.getJSONObject(0);
            // The master and detail tables are both built from this same first JSON object; only
            // the table name and the parent argument differ.
            ffacturas = new CTTableFieldList("factclic",null,maestro);
            setTiposDatosFactclic();

            // DETALLE FACTURAS
            fdetalleventas = new CTTableFieldList("detalleventas",ffacturas,maestro);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Función que establece el tipo de datos de los campos de facturas cuando sea necesario.
      */
    protected void setTiposDatosFactclic(){
        // idfactclic and totaldocumento are read without a null check, so a JSON master must
        // contain them; fecha is optional and is typed only when present.
        ffacturas.getFieldByNameFromIndex(0,"idfactclic").setType(CTField.typedata.ftinteger);
        ffacturas.getFieldByNameFromIndex(0,"totaldocumento").setType(CTField.typedata.ftfloat);
        CTField fd = ffacturas.getFieldByNameFromIndex(0,"fecha");
        if(fd != null){
            fd.setType(CTField.typedata.ftdate);
        }
    }

    // CONCATENAMOS LA INFORMACIÓN DEL MAESTRO - POBLACIÓN.
    public String getDireccionMapaLocal(){
        // Joins postal code, town and street of the client's first record with '+', e.g. "A", "B",
        // "C" gives "A+B+C"; it needs setCliente to have been called first.
        return this.getCliente().getCliente().getFieldByNameFromIndex(0,"codigopostal").toString() + "+" + this.getCliente().getCliente().getFieldByNameFromIndex(0,"poblacion").toString() + "+" + this.getCliente().getCliente().getFieldByNameFromIndex(0,"direccion").toString();
    }

    /**
     * Gives the same string resource as getTextoParaTituloDocumento.
     */
    @Override public String getTituloDocumento(Context fcontext){
        return fcontext.getString(R.string.factura);
    }

    /**
     * Función que devuelve un objeto factura en formato json.
     * @return Devuelve un objeto factura en formato json.
     */
    public JSONObject getJSON(){
        // Builds the envelope: objeto, idfactclic as a string, the current user id from
        // contextoApp, and data holding the master JSON followed by the detail JSON.
        JSONObject factura = new JSONObject();

        try {
            factura.put("objeto","albaclic");
            factura.put("idfactclic", ffacturas.getFieldByNameFromIndex(0,"idfactclic").asString());
            factura.put("idusuarios", contextoApp.getIdusuarios().toString());

            JSONArray datos = new JSONArray();
            datos.put(ffacturas.getJSON());
            datos.put(fdetalleventas.getJSON());
            factura.accumulate("data",datos);

        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned, possibly without data.
            e.printStackTrace();
        }

        return factura;
    }

    /**
     * Builds a new JSON object on every call, so the string always shows the current field values.
     */
    public String getJSONString(){
        return this.getJSON().toString();
    }

    /**
     * Names the state field that addffactclic fills with the title of the default state.
     */
    public String getCampoEstado(){return "estadofactcli";}

    @Override
    public boolean getControlLote(){
        // Invoices always report true here.
        return true;
    }

    /**
     * Matches the table name passed to CTTableFieldList in both constructors.
     */
    public String getNombreTablaMaestra(){
        return "factclic";
    }
}
