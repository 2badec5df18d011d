/*
 * Holds one receipt as a single-record "recibos" CTTableFieldList, built either empty from a
 * Context or from the first object of a JSON array. Both constructors then call
 * setTiposDatosRecibo to give the known fields integer, float or date types. getJSON wraps the
 * record in an envelope with the object kind, the receipt id and the current user id.
 * getNumeroRecibo formats the fields into a readable receipt number. The action code and
 * validation message are only stored and returned for callers.
 */
package com.teltemex.erp.bdcom.tablas.recibos;

import android.content.Context;

import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRecibo {

	/**
	 * The receipt table; index 0 is the one record that the type setter, getJSON and
	 * getNumeroRecibo read.
	 */
	private CTTableFieldList frecibo;
	private String fmsgvalidadatos;
	private int faccionmto;
	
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

	public CTTableFieldList getRecibo() {
		return frecibo;
	}

	public CRecibo(Context contexto) {
		CTFieldList fieldlist;

		// A null master makes this a top-level table with no parent record.
		frecibo = new CTTableFieldList("recibos", null);

		fieldlist=addfrecibo(frecibo, contexto);
		
		// The empty field list becomes record 0, which setTiposDatosRecibo and the getters
		// address.
		frecibo.add(fieldlist);
		
		setTiposDatosRecibo();
				
	}

	/**
	 * Returns a new empty field list bound to fmaster without adding it, leaving the caller to
	 * decide when to add it.
	 */
	public CTFieldList addfrecibo(CTTableFieldList fmaster, Context fcontext) {
		
		CTFieldList fieldlist=new CTFieldList(fmaster);
		
		return fieldlist;
	}
	
	/**
	 * Only the first array element is read. On a JSONException an IllegalArgumentException is thrown.
	 */
	public CRecibo(JSONArray jsonarray) {

		JSONObject jsonobjet;
		
		try {
			// An empty array, or a first element that is not an object, fails here, so a CRecibo
			// never exists without its table.
			jsonobjet = jsonarray.getJSONObject(0);
			frecibo = new CTTableFieldList("recibos", null, jsonobjet);
			this.setTiposDatosRecibo();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}

		
	}

	//----------------------------------------------------------------------------------------------
	protected void setTiposDatosRecibo() {
	//----------------------------------------------------------------------------------------------

		CTField campo;
		
		// The id and amount fields are typed without a null check, so the record must contain
		// them, while the four date fields below are optional and typed only when present.
		frecibo.getFieldByNameFromIndex(0,"idrecibos").setType(CTField.typedata.ftinteger);

		frecibo.getFieldByNameFromIndex(0,"valoreuros").setType(CTField.typedata.ftfloat);
		frecibo.getFieldByNameFromIndex(0,"imporiginal").setType(CTField.typedata.ftfloat);
		frecibo.getFieldByNameFromIndex(0,"importe").setType(CTField.typedata.ftfloat);
		frecibo.getFieldByNameFromIndex(0,"importedocpago").setType(CTField.typedata.ftfloat);
		
		campo=frecibo.getFieldByNameFromIndex(0,"fecha");
		if (campo!=null) {
			campo.setType(CTField.typedata.ftdate);
		}
		campo=frecibo.getFieldByNameFromIndex(0,"fechavto");
		if (campo!=null) {
			campo.setType(CTField.typedata.ftdate);
		}
		campo=frecibo.getFieldByNameFromIndex(0,"fechaprevistavto");
		if (campo!=null) {
			campo.setType(CTField.typedata.ftdate);
		}
		campo=frecibo.getFieldByNameFromIndex(0,"fechaemision");
		if (campo!=null) {
			campo.setType(CTField.typedata.ftdate);
		}
	}
	
	
	// -------------------------------------------------------------------------------------------
	public JSONObject getJSON()	{
	// -------------------------------------------------------------------------------------------

		JSONObject json = new JSONObject();
		JSONArray jarray;
		
		try {

			json.put("objeto", "recibo");
			// The id is repeated at the top level of the envelope beside the full record inside
			// "data".
			json.put("idrecibos", frecibo.getFieldByNameFromIndex(0,"idrecibos").asString());
			json.put("idusuarios", contextoApp.getIdusuarios().toString());
			
			//--------------------------------------------------------------------------------------
			jarray = new JSONArray();
			// data holds a single element, the JSON of the receipt table.
			jarray.put(frecibo.getJSON());
			json.accumulate("data", jarray);
			//--------------------------------------------------------------------------------------
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public String getJSONString() {

		return getJSON().toString();
	}
	
	public String getNumeroRecibo() {
		
		String numerorecibo;
		
		// With idrecibos 12, numerofactura 345, idfactclic 2 and orden 1 this gives "(12)
		// F-345/2-1".
		numerorecibo="("+frecibo.getFieldByNameFromIndex(0,"idrecibos").asString()+") "+
		             "F-"+frecibo.getFieldByNameFromIndex(0,"numerofactura").asString()+"/"+
				     frecibo.getFieldByNameFromIndex(0,"idfactclic").asString()+"-"+
				     frecibo.getFieldByNameFromIndex(0,"orden").asString();
		
		
		return numerorecibo;
	}
}
