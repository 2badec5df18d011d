/*
 * Detail table for the products used on a job, built from the job's JSON under its own name with
 * the job table as master. newFieldList types the quantity as a float in a non-empty record.
 * getNewRecord builds a blank product line tied to a given job id with a quantity of 1, for the
 * caller to fill and add.
 */
package com.teltemex.erp.bdcom.tablas.trabajo;

import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

import org.json.JSONObject;

public class CTProductosTrabajo extends CTTableFieldList {

	// -----------------------------------------------------------------------------------------------
	public CTProductosTrabajo(String fname, CTTableFieldList fmaster, JSONObject jsontable) {
	// -----------------------------------------------------------------------------------------------
		super(fname, fmaster, jsontable);
	}
		
	// --------------------------------------------------------------------------------------------
	@Override
	public void newFieldList(CTFieldList fieldlist) {
	// --------------------------------------------------------------------------------------------
		
		CTField campo;

		// A null or empty record is left as is. Otherwise "cantidad" must exist, since it is read
		// without a null check.
		if ((fieldlist!=null) && (fieldlist.size()>0)) {

		   //set tipos datos fields
		   campo=fieldlist.getField("cantidad");
		   campo.setType(CTField.typedata.ftfloat);
		}

	}

	// --------------------------------------------------------------------------------------------
	public CTFieldList getNewRecord(int masterid) {
	// --------------------------------------------------------------------------------------------
		CTFieldList fieldlist=new CTFieldList(this);
		
		// Integer and float values are passed as text: masterid 57 becomes "57" and the quantity
		// becomes "1".
		fieldlist.addField("idtrabajos", CTField.typedata.ftinteger, String.valueOf(masterid));
		fieldlist.addField("idarticulos", CTField.typedata.ftinteger, null);		
		fieldlist.addField("cantidad", CTField.typedata.ftfloat, String.valueOf(1));
		fieldlist.addField("observaciones", CTField.typedata.ftmemo, null);
		fieldlist.addField("numeroregistro", CTField.typedata.ftstring, null);		
		fieldlist.addField("numerodelote", CTField.typedata.ftstring, null);
		fieldlist.addField("bicho", CTField.typedata.ftstring, null);		
		fieldlist.addField("idundmedidaspda", CTField.typedata.ftinteger, null);		

		// From here on, text fields pair with id fields such as articulos with idarticulos and
		// trpuntoscriticos with idtrpuntoscriticos, and all of them start null.
		fieldlist.addField("articulos", CTField.typedata.ftstring, null);		
		fieldlist.addField("undmedidas", CTField.typedata.ftstring, null);
		fieldlist.addField("idtrpuntoscriticos", CTField.typedata.ftinteger, null);		
		fieldlist.addField("trpuntoscriticos", CTField.typedata.ftstring, null);		
		fieldlist.addField("iddddconceptos", CTField.typedata.ftinteger, null);		
		fieldlist.addField("dddconceptos", CTField.typedata.ftstring, null);		
		
		return fieldlist;
	}
}
