/*
 * Detail table for the people working on a job, built from the job's JSON under its own name with
 * the job table as master. newFieldList marks the start and end times as time fields in a
 * non-empty record. getNewRecord builds a blank record tied to a given job id for the caller to
 * fill and add.
 */
package com.teltemex.erp.bdcom.tablas.trabajo;

import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

import org.json.JSONObject;

public class CTAplicadoresTrabajo extends  CTTableFieldList {

	// -----------------------------------------------------------------------------------------------
	public CTAplicadoresTrabajo(String fname, CTTableFieldList fmaster,	JSONObject jsontable) {
		// -----------------------------------------------------------------------------------------------
		super(fname, fmaster, jsontable);
	}


	// --------------------------------------------------------------------------------------------
	@Override
	public void newFieldList(CTFieldList fieldlist) {
	// --------------------------------------------------------------------------------------------

		if ((fieldlist!=null) && (fieldlist.size()>0)) {

		   //set tipos datos fields
		   fieldlist.getField("horainicio").setType(CTField.typedata.fttime);
		   // Both names are read without a null check, so a non-empty record must carry horainicio
		   // and horafinal.
		   fieldlist.getField("horafinal").setType(CTField.typedata.fttime);

		}
	}

	public CTFieldList getNewRecord(int masterid) {

		// The record is bound to this table but not added to it here.
		CTFieldList fieldlist=new CTFieldList(this);
		
		
		// The master id is stored as text, so 57 becomes "57"; every other field starts null.
		fieldlist.addField("idtrabajos", CTField.typedata.ftinteger, String.valueOf(masterid));
		fieldlist.addField("idusuarios", CTField.typedata.ftinteger, null);		
		fieldlist.addField("horainicio", CTField.typedata.fttime, null);
		fieldlist.addField("horafinal", CTField.typedata.fttime, null);
		fieldlist.addField("observaciones", CTField.typedata.ftmemo, null);

		fieldlist.addField("usuarios", CTField.typedata.ftstring, null);		

		return fieldlist;
	}


}
