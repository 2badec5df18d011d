/*
 * Represents a customer quote as a sales document: a one-row header table "presuclic" plus a child
 * "detalleventas" table for its lines. The Context constructor fills the header with defaults,
 * taking the current date, an expiry date from a preference, and the lowest status and country ids
 * found in the local SQLite database, then creates an empty detail table linked to the header. The
 * JSONArray constructor loads both tables from the first JSON object. The overrides expose the
 * header as the document record and "presuclic" as the master table name, which detail lines use
 * to build their "idpresuclic" key, and getJSON sends header and lines together.
 */
package com.teltemex.erp.bdcom.tablas.Presupuestos;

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
 * Overrides CDocumentoVentas to supply quote-specific table names, titles and ids; the validation
 * message and maintenance action are only stored here.
 */
public class CPresuclic extends CDocumentoVentas {
	
	
	private String fmsgvalidadatos;
	private CTTableFieldList fpresuclic;
	private CTTableFieldList fdetalleventas;
	private int faccionmto;
	 /**
	  * Set by addfpresuclic, so it stays null when the object is built from JSON.
	  */
	 Preferencias _p;
	
	public String getmsgvalidadatos() {
		return fmsgvalidadatos;
	}
	public void setmsgvalidadatos(String msgvalidadatos) {
		this.fmsgvalidadatos = msgvalidadatos;
	}
	
	@Override
	public int getAccionMto() {
		return faccionmto;
	}
	
	@Override
	public tipotablaventas getTipoTablaVentas(){
		// Identifies this document type as a quote to code that handles CDocumentoVentas
		// generically.
		return tipotablaventas.ttv_presupuestos;
	}
	
	@Override
	public String getTextoParaTituloDocumento(Context contexto){
		return contexto.getString(R.string.presupuesto);
	}
	@Override
	public Integer getIdRegistroMaestro() {
		// Reads the id from row 0 of the header; a header built by the Context constructor holds
		// -1 here until it is changed.
		return getPresuclic().getFieldByNameFromIndex(0, "idpresuclic").asInteger();
	}

	@Override
	public void setAccionMto(int accionmto) {
		this.faccionmto = accionmto;
	}

	private CCliente fcliente;
	@Override
	public CCliente getCliente(){
		return fcliente;
	}
	public void setCliente(CCliente atributo){
		fcliente =atributo;
	}

	public CTTableFieldList getPresuclic() {
		return fpresuclic;
	}
	
	@Override
	public CTTableFieldList getDetalleventas() {
		return fdetalleventas;
	}
	
	@Override
	public CTTableFieldList getRegistroDocumento() {

		// The header table is the record that CDetalleventas reads row 0 from when it copies
		// customer, warehouse and tax settings into a new line.
		return getPresuclic() ;
	}

	// METODO CONSTRUCTOR PRINCIPAL
	public CPresuclic(Context contexto, int fidclientes, String ftitulocliente, int fidlocales, String ftitulolocal) {
		
		// Header table with no parent; it holds one row, which all lookups reach at index 0.
		fpresuclic = new CTTableFieldList("presuclic", null);
		
		fpresuclic.add( addfpresuclic(fpresuclic, fidclientes, ftitulocliente, fidlocales, ftitulolocal, contexto) );	
		
		// Runs after the row is added, since it looks fields up in row 0.
		setTiposDatosPresuclic();
		
		// The detail table is created empty with the header as its parent.
		fdetalleventas = new CTTableFieldList("detalleventas", fpresuclic);

	}

	// addfpresuclic
	public CTFieldList addfpresuclic(CTTableFieldList tfl,
			int fidclientes, String ftitulocliente, int fidlocales, String ftitulolocal,
			Context contexto) {
		CTFieldList columnas = new CTFieldList(tfl);
		
		 // Kept so the expiry preference below can be read.
		 _p = new Preferencias(contexto, true);
		
		columnas.addField("idpresuclic", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("pendienteverificar", CTField.typedata.ftinteger, String.valueOf(1));
		columnas.addField("verificado", CTField.typedata.ftinteger, String.valueOf(0));
		// Dates are stored as ISO-format text of the current date.
		columnas.addField("fecha", CTField.typedata.ftdate, Utilidades.getDateAsStringISO(Utilidades.getCurrentDate()));
		
		// Fallback expiry period: if the preference text is null or not an integer, parseInt
		// throws, the exception is swallowed and 15 remains. Example: "30" gives an expiry 30 days
		// after today, while "abc" gives 15 days.
		int diascading = 15;
		try{
			diascading = Integer.parseInt(_p.getDiascaducapresuclic());
		}catch(Exception e){}
		columnas.addField("fechacaduca", CTField.typedata.ftdate, Utilidades.getDateAsStringISO(Utilidades.sumarRestarDiasFecha(Utilidades.getCurrentDate(), diascading)));
		
		columnas.addField("regimeniva", CTField.typedata.ftfloat, "0");
		columnas.addField("recargocli", CTField.typedata.ftfloat, "0");
		columnas.addField("activadtocomercial", CTField.typedata.ftfloat, "0");
		// Header defaults for unit-price and result decimals, 4 and 2, which CDetalleventas copies
		// into each new line.
		columnas.addField("pu_decimales", CTField.typedata.ftfloat, "4");
		columnas.addField("rs_decimales", CTField.typedata.ftfloat, "2");
		columnas.addField("comision", CTField.typedata.ftfloat, null);
		columnas.addField("descuento", CTField.typedata.ftfloat, "0");
		columnas.addField("descuentopp", CTField.typedata.ftfloat, "0");
		columnas.addField("irpf", CTField.typedata.ftfloat, "0");
		columnas.addField("recfinanciero", CTField.typedata.ftfloat, "0");
		columnas.addField("puntoverde", CTField.typedata.ftfloat, "0");
		columnas.addField("importeirpf", CTField.typedata.ftfloat, "0");
		columnas.addField("imprecfinan", CTField.typedata.ftfloat, "0");
		columnas.addField("base", CTField.typedata.ftfloat, "0");
		columnas.addField("iva", CTField.typedata.ftfloat, "0");
		columnas.addField("recargo", CTField.typedata.ftfloat, "0");
		columnas.addField("total",  CTField.typedata.ftfloat, "0");
		columnas.addField("totaldocumento",  CTField.typedata.ftfloat, "0");
		columnas.addField("numero", CTField.typedata.ftstring, null);
		
		// Takes the date component selected by the argument 1 from today's date and stores it as
		// text in idejercicio.
		String sejercicio = Integer.toString(Utilidades.getYearMonthDayFromDate(Utilidades.getCurrentDate(), 1));
		columnas.addField("idejercicio", CTField.typedata.ftstring, sejercicio);
		columnas.addField("concepto", CTField.typedata.ftstring, null);
		columnas.addField("titulo", CTField.typedata.ftstring, null);

		columnas.addField("personacontacto", CTField.typedata.ftstring, null);
		columnas.addField("telefono", CTField.typedata.ftstring, null);
		columnas.addField("telefono2", CTField.typedata.ftstring, null);
		columnas.addField("fax", CTField.typedata.ftstring, null);
		columnas.addField("email", CTField.typedata.ftstring, null);
		columnas.addField("direccion", CTField.typedata.ftstring, null);
		columnas.addField("codigopostal", CTField.typedata.ftstring, null);
		columnas.addField("poblacion", CTField.typedata.ftstring, null);
		columnas.addField("bultos", CTField.typedata.ftinteger, String.valueOf(0));
		columnas.addField("condicionentrega", CTField.typedata.ftstring, null);
		columnas.addField("asunto", CTField.typedata.ftstring, null);
		columnas.addField("observaciones", CTField.typedata.ftstring, null);
		columnas.addField("obsinternas", CTField.typedata.ftstring, null);
		columnas.addField("idseries", CTField.typedata.ftinteger, null);
		columnas.addField("series", CTField.typedata.ftstring, null);
		// Customer and customer-location ids and titles come straight from the constructor
		// arguments.
		columnas.addField("idclientes", CTField.typedata.ftinteger, String.valueOf(fidclientes));
		columnas.addField("clientes", CTField.typedata.ftstring, ftitulocliente);
		columnas.addField("idlocalescliente", CTField.typedata.ftinteger, String.valueOf(fidlocales));
		columnas.addField("localescliente", CTField.typedata.ftstring, ftitulolocal);
		columnas.addField("cif", CTField.typedata.ftstring, null);
		columnas.addField("idnosconocenpor", CTField.typedata.ftinteger, null);
		columnas.addField("nosconocenpor", CTField.typedata.ftstring, null);
		columnas.addField("idproyectos", CTField.typedata.ftinteger, null);
		columnas.addField("proyectos", CTField.typedata.ftstring, null);
		columnas.addField("idalmacenes", CTField.typedata.ftinteger, null);
		columnas.addField("almacenes", CTField.typedata.ftstring, null);
		columnas.addField("idcajas", CTField.typedata.ftinteger, null);
		columnas.addField("cajas", CTField.typedata.ftstring, null);
		
		// Picks the smallest idestadopresucli in the local estadopresucli table and looks up its
		// title; when no title is found the id is stored as null and the status text is null too,
		// so the pair stays consistent.
		Integer idestadopresucli = Utilidades.getMinValueFieldFromDBSqlite(contexto, "idestadopresucli", "estadopresucli", true);
		String titulo = Utilidades.getFieldFromDBSqlite(contexto, "idestadopresucli", idestadopresucli, "titulo", "estadopresucli");
		if (titulo == null)
			columnas.addField("idestadopresucli", CTField.typedata.ftinteger,null);
		else 
			columnas.addField("idestadopresucli", CTField.typedata.ftinteger,String.valueOf(idestadopresucli));

		columnas.addField("estadopresucli", CTField.typedata.ftstring, titulo);
		columnas.addField("idformapagos", CTField.typedata.ftinteger, null);
		columnas.addField("formapagos", CTField.typedata.ftstring, null);
		columnas.addField("idintermediarios", CTField.typedata.ftinteger, null);
		columnas.addField("intermediarios", CTField.typedata.ftstring, null);
		columnas.addField("idactividades", CTField.typedata.ftinteger, null);
		columnas.addField("actividades", CTField.typedata.ftstring, null);
		
		// The fixed province id 29 is kept only if the provincias table has a title for it;
		// otherwise both idprovincias and provincias are null.
		Integer idprovincias = 29;
		titulo = Utilidades.getFieldFromDBSqlite(contexto, "idprovincias", idprovincias, "titulo", "provincias");
		if ( titulo == null)
			columnas.addField("idprovincias", CTField.typedata.ftinteger,null);
		else
			columnas.addField("idprovincias", CTField.typedata.ftinteger,String.valueOf(idprovincias));

		columnas.addField("provincias", CTField.typedata.ftstring, titulo);
		
		// Same pattern as the status: the smallest idpaises is kept only when its title exists.
		Integer idpaises = Utilidades.getMinValueFieldFromDBSqlite(contexto, "idpaises", "paises", true);
		titulo = Utilidades.getFieldFromDBSqlite(contexto, "idpaises", idpaises, "titulo", "paises");
		if ( titulo == null)
			columnas.addField("idpaises", CTField.typedata.ftinteger,null);
		else
			columnas.addField("idpaises", CTField.typedata.ftinteger,String.valueOf(idpaises));

		columnas.addField("paises", CTField.typedata.ftstring, titulo);
	
		columnas.addField("idagentes", CTField.typedata.ftinteger, null);
		columnas.addField("agentes", CTField.typedata.ftstring, null);
		columnas.addField("iddeparusr", CTField.typedata.ftinteger, null);
		columnas.addField("deparusr", CTField.typedata.ftstring, null);
		columnas.addField("idtransportistas", CTField.typedata.ftinteger, null);
		columnas.addField("transportistas", CTField.typedata.ftstring, null);
		// identidades and idobjeto start at -1, like the header id.
		columnas.addField("identidades", CTField.typedata.ftinteger, String.valueOf(-1));
		
		columnas.addField("idobjeto", CTField.typedata.ftinteger, String.valueOf(-1));

		return columnas;

	}

	// METODO CONSTRUCTOR PARA CREAR UN OBJETO A PARTIR DE UN JSON
	public CPresuclic(JSONArray json)
	{
		try
		{
			// Only the first array element is read; it carries both the header and the detail
			// data.
			JSONObject jsonObject = json.getJSONObject(0);
			
			// La tabla de presupuestos
			fpresuclic = new CTTableFieldList("presuclic",null, jsonObject);
         // Types are reapplied to the loaded header before the detail table is built with it as
         // parent.
         setTiposDatosPresuclic();
			
			//Agregar los detalles
			fdetalleventas = new CTTableFieldList("detalleventas",fpresuclic, jsonObject);

		} catch (JSONException e) {
			// On JSONException, including an empty array, the trace is printed and the tables not
			// yet built stay null.
			e.printStackTrace();
		}	

	}
	
	/**
	 * Forces integer, float and date types on key header fields; idpresuclic and totaldocumento
	 * must exist in row 0, while fecha is typed only when present.
	 */
	protected void  setTiposDatosPresuclic(){
		
		fpresuclic.getFieldByNameFromIndex(0, "idpresuclic").setType(CTField.typedata.ftinteger);		
		fpresuclic.getFieldByNameFromIndex(0, "totaldocumento").setType(CTField.typedata.ftfloat);
		CTField fecha = fpresuclic.getFieldByNameFromIndex(0, "fecha");
		if (fecha != null)
			fecha.setType(CTField.typedata.ftdate);
	}
	
	@Override
	public String getDireccionMapaLocal(){
		// Joins postal code, town and address with "+" in that order, using each field's toString.
		return 	getPresuclic().getFieldByNameFromIndex(0, "codigopostal").toString() + "+" +
				 getPresuclic().getFieldByNameFromIndex(0, "poblacion").toString() + "+" +
				 getPresuclic().getFieldByNameFromIndex(0, "direccion").toString() ;
	}
	
	@Override
	public String getTituloDocumento(Context contexto) {
		return contexto.getString(R.string.presupuestocliente);
	}
	
	// METODO PARA GENERAR UN JSON
		public JSONObject	getJSON()
		{
		          JSONObject jsonObject = new JSONObject();
			 
		          try {
					// Same envelope as CDetalleventas, but the "data" array holds the header JSON
					// first and the detail table JSON second.
					jsonObject.put("objeto", "presuclic");
		            jsonObject.put("idpresuclic", fpresuclic.getFieldByNameFromIndex(0, "idpresuclic").asString());
		            // getIdusuarios must be non-null; a NullPointerException here is not caught by
		            // the JSONException handler.
		            jsonObject.put("idusuarios", contextoApp.getIdusuarios().toString());
					// La tabla de presupuestos
					JSONArray jsonMaster = new JSONArray();
					jsonMaster.put(fpresuclic.getJSON());
					jsonMaster.put(fdetalleventas.getJSON());
					
					jsonObject.accumulate("data", jsonMaster);
					
				} catch (JSONException e) {
					// The object is still returned, holding whatever keys were added before the
					// failure.
					e.printStackTrace();
				}
		          
		          
		          return jsonObject ;
		 }
		// A String
		public String	getJSONString()
		{
			// Builds a new envelope on each call, so it reflects the tables' current values.
			return getJSON().toString();
		}
		
		public String getCampoEstado(){
			// Name of the header's status text field, matching the "estadopresucli" column filled
			// in addfpresuclic.
			return "estadopresucli";
		}

	@Override
	public boolean getControlLote() {
		// Quotes report no lot control.
		return false;
	}
	
	// Nombre de la tabla maestra
	@Override
	public String getNombreTablaMaestra() {
		// CDetalleventas prefixes this with "id" to find the "idpresuclic" column it sets and
		// types.
		return "presuclic";
	}
}
