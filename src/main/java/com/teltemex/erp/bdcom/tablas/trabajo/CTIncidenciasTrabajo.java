/*
 * Detail table for incidents recorded on a job, built from the job's JSON under its own name with
 * the job table as master. newFieldList gives fecha, hora and verificado date, time and boolean
 * types in a non-empty record. getNewRecord builds a blank incident tied to a given job id and
 * dated today, for the caller to fill and add.
 */
package com.teltemex.erp.bdcom.tablas.trabajo;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

import org.json.JSONObject;

public class CTIncidenciasTrabajo extends  CTTableFieldList {

	// -----------------------------------------------------------------------------------------------
	public CTIncidenciasTrabajo(String fname, CTTableFieldList fmaster,	JSONObject jsontable) {
		// -----------------------------------------------------------------------------------------------
		super(fname, fmaster, jsontable);
	}


	// --------------------------------------------------------------------------------------------
	@Override
	public void newFieldList(CTFieldList fieldlist) {
	// --------------------------------------------------------------------------------------------

		if ((fieldlist!=null) && (fieldlist.size()>0)) {

		   //set tipos datos fields
		   fieldlist.getField("fecha").setType(CTField.typedata.ftdate);
		   // These fields are read without a null check, so a non-empty record must contain fecha,
		   // hora and verificado.
		   fieldlist.getField("hora").setType(CTField.typedata.fttime);
		   fieldlist.getField("verificado").setType(CTField.typedata.ftboolean);

		}
	}

	public CTFieldList getNewRecord(int masterid) {

		CTFieldList fieldlist=new CTFieldList(this);
		
		
		// The record's own id starts null, and only the job id and the date receive values.
		fieldlist.addField("iddddincidenciastrabajo", CTField.typedata.ftinteger, null);		
		fieldlist.addField("idtrabajos", CTField.typedata.ftinteger, String.valueOf(masterid));
		fieldlist.addField("iddddincidencias", CTField.typedata.ftinteger, null);		
		// fecha defaults to today's date in Utilidades' ISO text form, so a new incident is dated
		// the day it is created.
		fieldlist.addField("fecha", CTField.typedata.ftdate, Utilidades.getDateAsStringISO(Utilidades.getCurrentDate()));
		fieldlist.addField("hora", CTField.typedata.fttime, null);
		fieldlist.addField("observaciones", CTField.typedata.ftmemo, null);
		fieldlist.addField("dddincidencias", CTField.typedata.ftstring, null);
		fieldlist.addField("verificado", CTField.typedata.ftboolean, null);
		
		return fieldlist;
	}


}
