/*
 * Builds and serializes one sales-document detail line as a single-row field table named
 * "detalleventas", tied to the sales document currently held by Comunicador. The Context
 * constructor creates the row with defaults: it copies customer, warehouse, decimal, discount and
 * tax settings from row 0 of the document's header table and turns several app preferences into
 * 0/1 flags. The JSONArray constructor rebuilds the row from the first JSON object instead. Both
 * paths then call setTiposDatosDetalleventas, and getJSON wraps the row in an envelope with the
 * line id and the current user id.
 */
package com.teltemex.erp.bdcom.tablas.Presupuestos;

import android.content.Context;

import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Articulos.CArticulo;
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the line table, the owning document taken from Comunicador, an optional article and a
 * validation message; the message and maintenance action are only stored and returned here.
 */
public class CDetalleventas {
/**
 * Maintenance action code; callers set and read it, and this class does not interpret it.
 */
private int faccionmto;
	private String fmsgvalidadatos = "";
	private CTTableFieldList fdetalleventas;
	private CArticulo farticulo;
	/**
	 * Preferences instance created in addfdetalleventas, so it stays null for objects built from
	 * JSON.
	 */
	Preferencias _p;
	
	public String getmsgvalidadatos() {
		return fmsgvalidadatos;
	}
	public void setmsgvalidadatos(String msgvalidadatos) {
		this.fmsgvalidadatos = msgvalidadatos;
	}
	
	public int getAccionMto() {
		return faccionmto;
	}

	public void setAccionMto(int accionmto) {
		this.faccionmto = accionmto;
	}

	public CTTableFieldList getDetalleventas() {
		return fdetalleventas;
	}
	
	// REGISTRO ASOCIADO DE LA TABLA QUE SE DERIVE
	private CDocumentoVentas fdocumentoventas;

	/**
	 * Returns the document read from Comunicador at construction, unless setRegistroDocumento has
	 * replaced it.
	 */
	public CDocumentoVentas getRegistroDocumento() {
		return fdocumentoventas ;
	}
	public void setRegistroDocumento(CDocumentoVentas documentoventas) {
		fdocumentoventas = documentoventas;
	}
	
	public CArticulo getArticulo() {
		return farticulo;
	}
	public void setArticulo(CArticulo articulo) {
		farticulo = articulo;
	}

	// METODO PRINCIPAL
	public CDetalleventas(Context contexto, int fiddocumentomaestro) {
		
		// Comunicador must already hold a CDocumentoVentas here, because addfdetalleventas and
		// setTiposDatosDetalleventas read its master table name and header row; another type fails
		// the cast, and a null document fails on those later calls.
		fdocumentoventas = (CDocumentoVentas)Comunicador.getObjeto();
		
		// The table has no parent table and receives exactly one row, which every later lookup
		// reaches through index 0.
		fdetalleventas = new CTTableFieldList("detalleventas", null);
		
		fdetalleventas.add( addfdetalleventas(fdetalleventas, fiddocumentomaestro, contexto) );	

		// Runs after the row exists, because it looks fields up in row 0.
		setTiposDatosDetalleventas();

	}
	// CONSTRUCTOR LEER DE JSON
	public CDetalleventas(JSONArray json)
	{
		try
		{
			// Same precondition as the other constructor: setTiposDatosDetalleventas needs the
			// document to build the master id field name.
			fdocumentoventas = (CDocumentoVentas)Comunicador.getObjeto();

			// Only the first element is read; an empty array makes getJSONObject throw
			// JSONException, which is printed and leaves fdetalleventas null.
			JSONObject jsonObject = json.getJSONObject(0);
			
			fdetalleventas = new CTTableFieldList("detalleventas",null, jsonObject);
			
			// Reapplies the column types to the fields loaded from JSON.
			setTiposDatosDetalleventas();

		} catch (JSONException e) {
			e.printStackTrace();
		}	

	}
	// AGREGAR CAMPOS A LA TABLA
	public CTFieldList addfdetalleventas(CTTableFieldList tfl, int fiddocumentomaestro, Context contexto) {
		// Each addField call appends one typed column with its initial value as text; ids start at
		// -1 and amounts at "0".
		CTFieldList columnas = new CTFieldList(tfl);
		
		// Opened here because the flags and the cost type below come from the app preferences.
		_p = new Preferencias(contexto, true);

		columnas.addField("iddetalleventas", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("idpresuclic", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("idpedclic", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("idalbaclic", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("idfactclic", CTField.typedata.ftinteger, String.valueOf(-1));
		// Sets the document's own foreign key among the five id*clic columns just added, so it
		// must come after them. With a CPresuclic document the master table name is "presuclic",
		// so "idpresuclic" receives fiddocumentomaestro while the other four keep -1.
		columnas.getField("id"+ fdocumentoventas.getNombreTablaMaestra()).setValue(String.valueOf(fiddocumentomaestro));
		columnas.addField("idapartados", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("apartados", CTField.typedata.ftstring, null);
		columnas.addField("idarticulos", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("idtipoimpuestos", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("idlotes", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("lotes", CTField.typedata.ftstring, null);
		columnas.addField("paralotes", CTField.typedata.ftinteger, "0");
		columnas.addField("idpropiedadart1", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("propiedadart1", CTField.typedata.ftstring, null);
		columnas.addField("idpropiedadart2", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("propiedadart2", CTField.typedata.ftstring, null);
		columnas.addField("iddetpropiedadart1", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("detpropiedadart1", CTField.typedata.ftstring, null);
		columnas.addField("iddetpropiedadart2", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("detpropiedadart2", CTField.typedata.ftstring, null);
		columnas.addField("idalmacenes", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("almacenes", CTField.typedata.ftstring, null);
		columnas.addField("comisionable", CTField.typedata.ftinteger, String.valueOf(0));
		columnas.addField("cambiardescventas", CTField.typedata.ftinteger, String.valueOf(0));
		// The following values come from row 0 of the document's header table; for the three ids,
		// String.valueOf turns a null header string into the text "null".
		String filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "idclientes").asString();
		columnas.addField("idclientes", CTField.typedata.ftinteger, String.valueOf(filadetalleventas));
		filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "idgrupoclientes").asString();
		columnas.addField("idgrupoclientes", CTField.typedata.ftinteger, String.valueOf(filadetalleventas));
		
		filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "idalmacenes").asString();
		// The header warehouse is kept under separate names, idalmacenesdetalleventas and
		// almacenesdetalleventas, while the line's own idalmacenes and almacenes keep -1 and null.
		columnas.addField("idalmacenesdetalleventas", CTField.typedata.ftinteger, String.valueOf(filadetalleventas));
		filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "almacenes").asString();
		columnas.addField("almacenesdetalleventas", CTField.typedata.ftstring, filadetalleventas);
		filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "pu_decimales").asString();
		columnas.addField("pu_decimales", CTField.typedata.ftfloat, filadetalleventas);
		filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "rs_decimales").asString();
		columnas.addField("rs_decimales", CTField.typedata.ftfloat, filadetalleventas);
		
		filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "descuentodoccli").asString();
		columnas.addField("descuentodoccli", CTField.typedata.ftfloat, filadetalleventas);
		
		filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "regimeniva").asString();
		columnas.addField("regimeniva", CTField.typedata.ftinteger, filadetalleventas);
		
		filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "recargocli").asString();
		// The header's recargocli value is stored in this line under the name "recargo".
		columnas.addField("recargo", CTField.typedata.ftinteger, filadetalleventas);
		
		filadetalleventas = fdocumentoventas.getRegistroDocumento().getFieldByNameFromIndex(0, "preciomayorista").asString();
		columnas.addField("preciomayorista", CTField.typedata.ftinteger, filadetalleventas);
		
		// Each preference flag below becomes an integer column: 1 when the boolean preference is
		// true, 0 when it is false or not set.
		Integer iactivadtocomercial = 0;
		if (_p.getValueBoolean("activadtocomercial", false))
			iactivadtocomercial = 1;
		columnas.addField("activadtocomercial", CTField.typedata.ftinteger, String.valueOf(iactivadtocomercial));
		
		Integer inpuestosincluidos = 0;
		if (_p.getValueBoolean("inpuestosincluidos", false))
			inpuestosincluidos = 1;
		columnas.addField("inpuestosincluidos", CTField.typedata.ftinteger, String.valueOf(inpuestosincluidos));
		
		Integer activadtoclidetven = 0;
		if (_p.getValueBoolean("activadtoclidetven", false))
			activadtoclidetven = 1;
		columnas.addField("activadtoclidetven", CTField.typedata.ftinteger, String.valueOf(activadtoclidetven));
		
		// Defaults to "1" when the preference is not set.
		String tipocostearticulo = _p.getValue("tipocostearticulo","1");
		columnas.addField("tipocostearticulo", CTField.typedata.ftstring, tipocostearticulo);
		
		columnas.addField("cambiardescventas", CTField.typedata.ftinteger, String.valueOf(0));
		columnas.addField("saltoslinea", CTField.typedata.ftinteger, String.valueOf(0));
		columnas.addField("grupo", CTField.typedata.ftinteger, String.valueOf(0));
		columnas.addField("orden", CTField.typedata.ftinteger, String.valueOf(0));
		columnas.addField("unidades", CTField.typedata.ftfloat, "0");
		columnas.addField("cajas", CTField.typedata.ftfloat, "0");
		columnas.addField("regalo", CTField.typedata.ftfloat, "0");
		columnas.addField("descuentodoc", CTField.typedata.ftfloat, "0");
		columnas.addField("descuentolinea", CTField.typedata.ftfloat, "0");
		columnas.addField("garantia", CTField.typedata.ftfloat, "0");
		columnas.addField("precio", CTField.typedata.ftfloat, "0");
		columnas.addField("preciobase", CTField.typedata.ftfloat, "0");
		columnas.addField("porcientoiva", CTField.typedata.ftfloat, "0");
		columnas.addField("porcientore", CTField.typedata.ftfloat, "0");
		columnas.addField("importeiva", CTField.typedata.ftfloat, "0");
		columnas.addField("importere", CTField.typedata.ftfloat, "0");
		columnas.addField("base", CTField.typedata.ftfloat, "0");
		columnas.addField("importe", CTField.typedata.ftfloat, "0");
		columnas.addField("puntoverde", CTField.typedata.ftfloat, "0");
		columnas.addField("imppuntoverde", CTField.typedata.ftfloat, "0");
		columnas.addField("costeactual", CTField.typedata.ftfloat, "0");
		columnas.addField("pvpbaseminimo", CTField.typedata.ftfloat, "0");
		columnas.addField("referencia", CTField.typedata.ftstring, "");
		columnas.addField("descripcion", CTField.typedata.ftstring, "");
		columnas.addField("observaciones", CTField.typedata.ftstring, "");
		columnas.addField("pendienteverificar", CTField.typedata.ftinteger, String.valueOf(1));
		columnas.addField("concepto", CTField.typedata.ftstring, null);
		columnas.addField("undmedidas", CTField.typedata.ftstring, null);
		
		columnas.addField("idtasas", CTField.typedata.ftinteger, String.valueOf(-1));
		columnas.addField("importetasa", CTField.typedata.ftfloat, "0");
		columnas.addField("importetotaltasa", CTField.typedata.ftfloat, "0");
		
		return columnas;
	}
	
	/**
	 * Forces the types of the line id, the master id, base and the three tax-rate columns on row
	 * 0; fdocumentoventas must be set, since the master id column name is "id" plus its master
	 * table name.
	 */
	protected void setTiposDatosDetalleventas() 
	{
		fdetalleventas.getFieldByNameFromIndex(0, "iddetalleventas").setType(CTField.typedata.ftinteger);
		fdetalleventas.getFieldByNameFromIndex(0, "id"+ fdocumentoventas.getNombreTablaMaestra()).setType(CTField.typedata.ftinteger);
		
		fdetalleventas.getFieldByNameFromIndex(0, "base").setType(CTField.typedata.ftfloat);

		fdetalleventas.getFieldByNameFromIndex(0, "importetasa").setType(CTField.typedata.ftfloat);
		fdetalleventas.getFieldByNameFromIndex(0, "importetotaltasa").setType(CTField.typedata.ftfloat);
		fdetalleventas.getFieldByNameFromIndex(0, "idtasas").setType(CTField.typedata.ftinteger);

	}
	// METODO PARA GENERAR UN JSON
	public JSONObject	getJSON()
	{
		  // The envelope carries the object name, the line id and the current user id at top
		  // level, and the row JSON inside an array under "data".
		  JSONObject jsonObject = new JSONObject();
		  
		  try {
			jsonObject.put("objeto", "detalleventas");
            jsonObject.put("iddetalleventas", fdetalleventas.getFieldByNameFromIndex(0, "iddetalleventas").asString());
            // contextoApp.getIdusuarios() must be non-null; a NullPointerException from toString
            // is not caught by the JSONException handler below.
            jsonObject.put("idusuarios", contextoApp.getIdusuarios().toString());
			
			JSONArray jsonMaster = new JSONArray();
			jsonMaster.put(fdetalleventas.getJSON());
			
			jsonObject.accumulate("data", jsonMaster);
		} catch (JSONException e) {
			// On JSONException the trace is printed and the partly filled object is still
			// returned.
			e.printStackTrace();
		}

		  return jsonObject;
	}
	// A String
	public String	getJSONString()
	{
		// Serializes a fresh envelope on each call, so it reflects the row's current values.
		return getJSON().toString();
	}
}
