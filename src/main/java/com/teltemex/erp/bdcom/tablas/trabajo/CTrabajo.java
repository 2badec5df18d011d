/*
 * Loads a job and its related tables from the first object of a JSON array. The "trabajos" record
 * becomes the master, and the products, incidents, concepts, people, client and client location
 * are built as CTTableFieldList instances with that master, each reading its own key from the same
 * object. Products, incidents and people use subclasses that set field types and create blank
 * records, while setTiposDatosTrabajo types the job's own time and date fields. getJSON sends the
 * job and four of its detail tables back in an envelope. getDireccionMapaLocal turns the
 * location's address into a geo URI.
 */
package com.teltemex.erp.bdcom.tablas.trabajo;

import android.net.Uri;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTrabajo {
	/**
	 * The master table, whose record 0 is the job itself.
	 */
	private CTTableFieldList ftrabajo;

	private CTTableFieldList fproductostrabajo;
	private CTTableFieldList fincidenciastrabajo;
	private CTTableFieldList fconceptostrabajo;
	private CTTableFieldList faplicadorestrabajo;
	private CTTableFieldList fcliente;
	private CTTableFieldList flocalcliente;

	
	public CTTableFieldList getAplicadorestrabajo() {
		return faplicadorestrabajo;
	}

	public CTTableFieldList getConceptostrabajo() {
		return fconceptostrabajo;
	}

	public CTTableFieldList getIncidenciastrabajo() {
		return fincidenciastrabajo;
	}

	public CTTableFieldList getProductostrabajo() {
		return fproductostrabajo;
	}

	public CTTableFieldList getTrabajo() {
		return ftrabajo;
	}

	public CTTableFieldList getCliente() {
		return fcliente;
	}
	
	public CTTableFieldList getLocalcliente() {
		return flocalcliente;
	}
	
	public CTrabajo(JSONArray arraydatos) {
		
		JSONObject jsonobject;
		
		try {
			// Only the first element is read, and an empty array throws and ends as
			// IllegalArgumentException.
			jsonobject = arraydatos.getJSONObject(0);
			
			ftrabajo = new CTTableFieldList("trabajos", null, jsonobject);
			// ftrabajo is assigned and typed before the detail tables because each of them
			// receives it as master.
			setTiposDatosTrabajo();

			fproductostrabajo = new CTProductosTrabajo("dddproductostrabajo", ftrabajo, jsonobject);
			fincidenciastrabajo= new CTIncidenciasTrabajo("dddincidenciastrabajo", ftrabajo, jsonobject);
			fconceptostrabajo= new CTTableFieldList("dddconceptostrabajo", ftrabajo, jsonobject);
			faplicadorestrabajo= new CTAplicadoresTrabajo("dddaplicadorestrabajo", ftrabajo, jsonobject);
			// The client and location are read with the same master but are left out of getJSON.
			fcliente = new CTTableFieldList("clientes", ftrabajo, jsonobject);
			flocalcliente = new CTTableFieldList("localescliente", ftrabajo, jsonobject);
			
		} catch (JSONException e) {
			// On a JSONException the job cannot be built, so construction fails.
			e.printStackTrace();
			throw new IllegalArgumentException("Datos de trabajo no validos", e);
		}
		
	
	}
	
	//----------------------------------------------------------------------------------------------
	public String getDireccionMapaLocal() {
	//----------------------------------------------------------------------------------------------
		
	    String diremapalocal="";
	    
	    // Uri.encode percent-encodes each part while the "+" separators stay literal: if the parts
	    // read 28001, Madrid and Calle Mayor 1, the result is
	    // geo:0,0?q=28001+Madrid+Calle%20Mayor%201. Coordinates 0,0 with a q parameter ask the
	    // handling app to search for the address.
	    diremapalocal="geo:0,0?q="+Uri.encode(getLocalcliente().getFieldByNameFromIndex(0,"codigopostal").toString())+"+"+
                                   Uri.encode(getLocalcliente().getFieldByNameFromIndex(0,"poblacion").toString())+"+"+
                                   Uri.encode(getLocalcliente().getFieldByNameFromIndex(0,"direccion").toString());
 	    
 	    return diremapalocal;
	}

	//----------------------------------------------------------------------------------------------
	protected void setTiposDatosTrabajo() {
	//----------------------------------------------------------------------------------------------

		CTField campo;
		
		// Every field here is fetched and typed without a null check, so the job record must
		// contain all seven.
		campo=ftrabajo.getFieldByNameFromIndex(0,"idtrabajos");
		campo.setType(CTField.typedata.ftinteger);
		
		campo=ftrabajo.getFieldByNameFromIndex(0,"hora");
		campo.setType(CTField.typedata.fttime);

		campo=ftrabajo.getFieldByNameFromIndex(0,"horafinprevista");
		campo.setType(CTField.typedata.fttime);

		campo=ftrabajo.getFieldByNameFromIndex(0,"horainicio");
		campo.setType(CTField.typedata.fttime);

		campo=ftrabajo.getFieldByNameFromIndex(0,"horafinal");
		campo.setType(CTField.typedata.fttime);

		campo=ftrabajo.getFieldByNameFromIndex(0,"fechareal");
		campo.setType(CTField.typedata.ftdate);

		campo=ftrabajo.getFieldByNameFromIndex(0,"fechateorica");
		campo.setType(CTField.typedata.ftdate);
	}
	
	// -------------------------------------------------------------------------------------------
	public JSONObject getJSON()	{
	// -------------------------------------------------------------------------------------------
		
		JSONObject json = new JSONObject();		
		JSONArray jarray;
		
		try {
			json.put("objeto", "trabajo");
			// The job id and current user id sit at the top level beside the full tables in data.
			json.put("idtrabajos", ftrabajo.getFieldByNameFromIndex(0,"idtrabajos").asString());
			json.put("idusuarios", contextoApp.getIdusuarios().toString());
		
			//--------------------------------------------------------------------------------------
			jarray = new JSONArray();
		    // The order is fixed as job, people, concepts, incidents and products, and the client
		    // and location are not sent.
		    jarray.put(ftrabajo.getJSON());
			jarray.put(faplicadorestrabajo.getJSON());
			jarray.put(fconceptostrabajo.getJSON());
			jarray.put(fincidenciastrabajo.getJSON());
			jarray.put(fproductostrabajo.getJSON());
		    json.accumulate("data", jarray);
			//--------------------------------------------------------------------------------------
			
		} catch (JSONException e) {
			// A JSONException is only printed, so the caller may receive an envelope missing the
			// keys after the failing one.
			e.printStackTrace();
		}

		return json;
	}

	public String getJSONString() {
		
		return getJSON().toString();
	}

}
