/*
 * Models one sales document as two linked field lists: a header list, albaclic, holding a single
 * record at index 0, and a detail list, detalleventas, created with the header as its parent. One
 * constructor builds a new header with defaults taken from the current date, the given client and
 * local, and lookups in the local SQLite tables. The other loads both lists from JSON. Both
 * constructors then force the types of the id, total and date fields. getJSON wraps the two lists
 * with the record id and the current user id for sending.
 */
package com.teltemex.erp.bdcom.tablas.Albaranes;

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

public class CAlbaranes extends CDocumentoVentas {
  /**
   * Set only through setCliente. getDireccionMapaLocal reads its address fields, so a client must
   * be set before that call.
   */
  private CCliente fcliente;
  private CTTableFieldList falbaranes;
  private CTTableFieldList fdetalleventas;
  /**
   * Stored for callers through the abstract accessors; nothing in this class reads it.
   */
  private int faccionmto;
  private String fmsgvalidadatos;
  Preferencias _p;

  public String getmsgvalidadatos() {
      return fmsgvalidadatos;
  }
  public void setmsgvalidadatos(String msgvalidadatos) {
      fmsgvalidadatos = msgvalidadatos;
  }

  public int getAccionMto() {
    return faccionmto;
  }
  public void setAccionMto(int accionmto) {
    faccionmto = accionmto;
  }

  public CCliente getCliente()
  { return fcliente; }
  public void setCliente(CCliente cliente) {
      this.fcliente = cliente;
  }

  public CTTableFieldList getAlbaclic()
  { return falbaranes; }

  public CTTableFieldList getDetalleventas()
      { return fdetalleventas; }

  public String getTextoParaTituloDocumento(Context contexto) {
      return contexto.getString(R.string.albaran);
  }

  public tipotablaventas getTipoTablaVentas() {
      return tipotablaventas.ttv_albaranes;
  }

  public Integer getIdRegistroMaestro() {
      // The header holds one record, so index 0 is the document. A document built by the first
      // constructor reports -1 here.
      return getAlbaclic().getFieldByNameFromIndex(0,"idalbaclic").asInteger();
  }

  public CTTableFieldList getRegistroDocumento() {
      return getAlbaclic();
  }

  /**
   * The header record must be added before setTiposDatosAlbaclic, because that method reads record
   * 0. The detail list is built last so that it can take the finished header as its parent.
   */
  public CAlbaranes(Context contexto, int fidclientes, String ftitulocliente, int fidlocales, String ftitulolocal) {
    this.falbaranes = new CTTableFieldList("albaclic", null);
    this.falbaranes.add(addfalbaclic( falbaranes, fidclientes, ftitulocliente, fidlocales, ftitulolocal, contexto));
    setTiposDatosAlbaclic();

    this.fdetalleventas = new CTTableFieldList("detalleventas",this.falbaranes);
  }

    /**
     * Each default is passed as a string and read according to its declared type. The Context is
     * also used for the SQLite lookups below, so it must be able to open the app database.
     */
    public CTFieldList addfalbaclic(CTTableFieldList tfl, int fidclientes, String ftitulocliente, int fidlocales, String ftitulolocal, Context contexto) {
        CTFieldList albaclicfieldlist = new CTFieldList(tfl);

        _p = new Preferencias(contexto, true);

        albaclicfieldlist.addField("idalbaclic",CTField.typedata.ftinteger, String.valueOf(-1));
        albaclicfieldlist.addField("pendienteverificar",CTField.typedata.ftinteger, String.valueOf(1));
        albaclicfieldlist.addField("verificado",CTField.typedata.ftinteger, String.valueOf(0));
        // Today's date is stored as an ISO-formatted string and typed as a date.
        albaclicfieldlist.addField("fecha",CTField.typedata.ftdate, Utilidades.getDateAsStringISO(Utilidades.getCurrentDate()));
        albaclicfieldlist.addField("regimeniva",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("recargocli",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("activadtocomercial",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("pu_decimales",CTField.typedata.ftfloat, "4");
        albaclicfieldlist.addField("rs_decimales",CTField.typedata.ftfloat, "2");
        albaclicfieldlist.addField("comision",CTField.typedata.ftfloat, null);
        albaclicfieldlist.addField("descuento",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("descuentopp",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("irpf",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("recfinanciero",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("puntoverde",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("importeirpf",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("imprecfinan",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("base",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("iva",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("recargo",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("total",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("totaldocumento",CTField.typedata.ftfloat, "0");
        albaclicfieldlist.addField("numero",CTField.typedata.ftstring, null);
        // Derived from the current date through Utilidades and stored as text, not as an integer
        // like the other id fields.
        String idejercicio = Integer.toString(Utilidades.getYearMonthDayFromDate(Utilidades.getCurrentDate(),1));
        albaclicfieldlist.addField("idejercicio",CTField.typedata.ftstring, idejercicio);
        albaclicfieldlist.addField("concepto",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("bultos",CTField.typedata.ftinteger, String.valueOf(0));
        albaclicfieldlist.addField("condicionentrega",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("asunto",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("observaciones",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("obsinternas",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("idseries",CTField.typedata.ftinteger, null);
        albaclicfieldlist.addField("series",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("idclientes",CTField.typedata.ftinteger, String.valueOf(fidclientes));
        albaclicfieldlist.addField("clientes",CTField.typedata.ftstring, ftitulocliente );
        albaclicfieldlist.addField("idlocalescliente",CTField.typedata.ftinteger, String.valueOf(fidlocales));
        albaclicfieldlist.addField("localescliente",CTField.typedata.ftstring, ftitulolocal );
        albaclicfieldlist.addField("idproyectos",CTField.typedata.ftinteger, null);
        albaclicfieldlist.addField("proyectos",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("idalmacenes",CTField.typedata.ftinteger, null);
        albaclicfieldlist.addField("almacenes",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("idcajas",CTField.typedata.ftinteger, null);
        albaclicfieldlist.addField("cajas",CTField.typedata.ftstring, null);
        // Takes the lowest estadoalbacli id and its titulo. If no title is found, the id is stored
        // as null and the title field gets the same null, so both fields stay blank together.
        Integer idestadoalbacli = Utilidades.getMinValueFieldFromDBSqlite(contexto,"idestadoalbacli", "estadoalbacli", true);
        String titulo = Utilidades.getFieldFromDBSqlite(contexto, "idestadoalbacli", idestadoalbacli, "titulo", "estadoalbacli");
        if (titulo == null)
            albaclicfieldlist.addField("idestadoalbacli",CTField.typedata.ftinteger, null);
        else
            albaclicfieldlist.addField("idestadoalbacli",CTField.typedata.ftinteger, String.valueOf(idestadoalbacli));
        albaclicfieldlist.addField("estadoalbacli",CTField.typedata.ftstring, titulo);
        albaclicfieldlist.addField("idformapagos",CTField.typedata.ftinteger, null);
        albaclicfieldlist.addField("formapagos",CTField.typedata.ftstring, null);
        // A fixed province id is looked up with the same rule: the id is kept only when a titulo
        // exists for it, otherwise both fields are null.
        Integer idprovincias = 29;
        titulo = Utilidades.getFieldFromDBSqlite(contexto, "idprovincias", idprovincias, "titulo", "provincias");
        if (titulo == null)
            albaclicfieldlist.addField("idprovincias",CTField.typedata.ftinteger, null);
        else
            albaclicfieldlist.addField("idprovincias",CTField.typedata.ftinteger, String.valueOf(idprovincias));
        albaclicfieldlist.addField("provincias",CTField.typedata.ftstring, titulo);
        // The country defaults to the smallest idpaises, with the same rule for a missing title.
        Integer idpaises = Utilidades.getMinValueFieldFromDBSqlite(contexto,"idpaises", "paises", true);
        titulo = Utilidades.getFieldFromDBSqlite(contexto, "idpaises", idpaises, "titulo", "paises");
        if (titulo == null)
            albaclicfieldlist.addField("idpaises",CTField.typedata.ftinteger, null);
        else
            albaclicfieldlist.addField("idpaises",CTField.typedata.ftinteger, String.valueOf(idpaises));
        albaclicfieldlist.addField("paises",CTField.typedata.ftstring, titulo);
        albaclicfieldlist.addField("idagentes",CTField.typedata.ftinteger, null);
        albaclicfieldlist.addField("agentes",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("iddeparusr",CTField.typedata.ftinteger, null);
        albaclicfieldlist.addField("deparusr",CTField.typedata.ftstring, null);
        albaclicfieldlist.addField("idtransportistas",CTField.typedata.ftinteger, null);
        albaclicfieldlist.addField("transportistas",CTField.typedata.ftstring, null);
        // identidades and idobjeto start at -1, as idalbaclic does.
        albaclicfieldlist.addField("identidades",CTField.typedata.ftinteger, String.valueOf(-1));
        albaclicfieldlist.addField("idobjeto",CTField.typedata.ftinteger, String.valueOf(-1));

        return albaclicfieldlist;
    }

  /**
   * Builds the document from the first element of the array, which supplies both header and detail
   * lines. A JSONException is rethrown as an IllegalArgumentException.
   */
  public CAlbaranes(JSONArray data) {
    try {
        JSONObject json_data = data.getJSONObject(0);
        this.falbaranes = new CTTableFieldList("albaclic", null, json_data);

        // Runs after loading so that the id, total and date fields carry fixed types whatever the
        // JSON supplied.
        setTiposDatosAlbaclic();

        // Reads from the same JSON object as the header and takes the header as its parent, as the
        // other constructor does.
        this.fdetalleventas = new CTTableFieldList("detalleventas",this.falbaranes, json_data);
    }catch (JSONException e) {
        throw new IllegalArgumentException(e);
    }
  }

  /**
   * Needs record 0 in the header. idalbaclic and totaldocumento are dereferenced directly and must
   * exist. fecha is set only when present, because the lookup can return null.
   */
  protected void setTiposDatosAlbaclic() {
    this.falbaranes.getFieldByNameFromIndex(0,"idalbaclic").setType(CTField.typedata.ftinteger);
    this.falbaranes.getFieldByNameFromIndex(0,"totaldocumento").setType(CTField.typedata.ftfloat);
    CTField Campo = this.falbaranes.getFieldByNameFromIndex(0,"fecha");
    if (Campo != null) { Campo.setType(CTField.typedata.ftdate); }
  }

  public String getDireccionMapaLocal() {
      // Joins postcode, town and street with "+". For example, codigopostal 46001, poblacion
      // Valencia and direccion Calle A gives "46001+Valencia+Calle A". The text is not
      // URI-encoded.
      return this.getCliente().getCliente().getFieldByNameFromIndex(0,"codigopostal").toString() + "+" + this.getCliente().getCliente().getFieldByNameFromIndex(0,"poblacion").toString() + "+" + this.getCliente().getCliente().getFieldByNameFromIndex(0,"direccion").toString();
  }

  public String getTituloDocumento(Context contexto) {
      return contexto.getString(R.string.albaran);
  }

  public JSONObject getJSON() {
      JSONObject json = new JSONObject();

      try{
          json.put("objeto", "albaclic");
          json.put("idalbaclic", this.falbaranes.getFieldByNameFromIndex(0,"idalbaclic").asString());
          // The user id comes from the app-wide context and is converted with toString, so a user
          // must be known before serializing.
          json.put("idusuarios", contextoApp.getIdusuarios().toString());

          JSONArray jsonArray = new JSONArray();
          // The header is serialized first and the details second, and both go into one array
          // stored under "data".
          jsonArray.put(this.falbaranes.getJSON());
          jsonArray.put(this.fdetalleventas.getJSON());

          json.accumulate("data", jsonArray);
      } catch (JSONException e) {
          // Any JSONException is printed, and whatever was already put is still returned.
          e.printStackTrace();
      }
      return json;
  }

  public String getJSONString() {
      return this.getJSON().toString();
  }

    @Override
    public String getCampoEstado() {
        // The name of the column that holds the state title, filled by the estadoalbacli lookup
        // above.
        return "estadoalbacli";
    }

    @Override
    public boolean getControlLote() {
        return true;
    }

    public String getNombreTablaMaestra() {
      // The same name is used for the header list and for the "objeto" key in getJSON.
      return "albaclic";
  }
}
