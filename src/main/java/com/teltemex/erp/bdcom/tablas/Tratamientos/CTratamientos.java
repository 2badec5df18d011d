/*
 * Holds a treatment record as four linked table lists: the treatment and its incidences, previous
 * treatments and jobs. Each child list is built with the treatment list as its parent. One
 * constructor starts a fresh record from a context, and the other rebuilds it from the first
 * object of a JSON array; both then set data types on key treatment fields. getJSON packs all four
 * lists into one envelope tagged with the treatment id and the current user id, for saving.
 */
package com.teltemex.erp.bdcom.tablas.Tratamientos;

import android.content.Context;

import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTratamientos {
	
	
	/**
	 * Maintenance action code that callers set and read; nothing in this class interprets it.
	 */
	private int faccionmto;

	private String fmsgvalidadatos;
	private CTTableFieldList ftratamientos;
    private CTTableFieldList ftrabajos;
	private CTTableFieldList fincidenciastratamiento;
    private CTTableFieldList ftratamientosanteriores;
	/**
	 * Preferences handle, assigned only when addftratamientos runs, so it stays null on objects
	 * built from JSON.
	 */
	Preferencias _p;

	// desde aqui se gestiona todo el objeto tratamiento
	// tablas
    //  tratamientos
    //  incidenciastratamiento
    //  tratamientosanteriores
    //  trabajos

    public String getmsgvalidadatos(){
		return fmsgvalidadatos;
	}

	public void setmsgvalidadatos(String pmsg){
		fmsgvalidadatos = pmsg;
	}


	public int getAccionMto(){
		return faccionmto;
	}

	public void setAccionMto(int ptipo){
		faccionmto = ptipo;
	}

	public CTTableFieldList getTratamientos(){
		return ftratamientos;
	}

    public CTTableFieldList getTratamientosanteriores(){
        return ftratamientosanteriores;
    }

    public CTTableFieldList getTrabajos(){
        return ftrabajos;
    }

	public CTTableFieldList getIncidenciasTratamiento(){
		return fincidenciastratamiento;
	}

    public CTratamientos(Context context, int pidcliente, String pcliente,int pidlocal, String plocal) {

        // creamos el tratamiento
        ftratamientos = new CTTableFieldList("tratamientos", null );
        // The starting row comes from addftratamientos, which also loads the preferences into _p.
        ftratamientos.add(addftratamientos( ftratamientos, pidcliente, pcliente,pidlocal, plocal, context));

        // creamos las incidencias del tratamiento
        fincidenciastratamiento = new CTTableFieldList("incidenciastratamiento", ftratamientos);

        // Must run after the treatment row exists, because it looks fields up in row 0 of the
        // treatment list.
        setTiposDatosTratamientos();

        // creamos el tratamientosanteriores
        ftratamientosanteriores = new CTTableFieldList("tratamientosanteriores", ftratamientos);



        // creamos los trabajos
        ftrabajos = new CTTableFieldList("trabajos", ftratamientos);

    }

	/**
	 * Returns a new row bound to the given table list, after loading the preferences into _p.
	 */
	public CTFieldList addftratamientos( CTTableFieldList ptfl, int pidclientes, String ptitulocliente, int pidlocales, String ptitulolocal, Context pContext ) {

		CTFieldList tr = new CTFieldList( ptfl );

		// leemos la tabla de preferencias
        _p = new Preferencias(pContext,true);


        return tr;
    }

	/**
	 * Only the first object of the array is read, and every table list is built from that same
	 * object.
	 */
	public CTratamientos(JSONArray ja){
		
		try {
			JSONObject jo = ja.getJSONObject(0);

			// tratamiento
			ftratamientos = new CTTableFieldList("tratamientos", null, jo);

            // incidenciastratamiento
			fincidenciastratamiento = new CTTableFieldList("incidenciastratamiento", ftratamientos, jo);


			setTiposDatosTratamientos();


            // tratamientosanteriores
			ftratamientosanteriores = new CTTableFieldList("tratamientosanteriores", ftratamientos, jo);




            // trabajos
            ftrabajos = new CTTableFieldList("trabajos", ftratamientos, jo);

		} catch (JSONException e) {
			// The error is printed and swallowed, so the lists not yet built stay null.
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Types fields of row 0 of the treatment list. The id, the money fields and hora are typed
	 * without a null check, so row 0 must contain them; the three date fields are typed only when
	 * present.
	 */
	protected void setTiposDatosTratamientos(){
		
		// fijamos el tipo de datos de los campos mas importantes
		CTField laux;

		
		laux = ftratamientos.getFieldByNameFromIndex(0, "idtratamientos");
		laux.setType(CTField.typedata.ftinteger);
		laux = ftratamientos.getFieldByNameFromIndex(0, "precio");
		laux.setType(CTField.typedata.ftfloat);
		laux = ftratamientos.getFieldByNameFromIndex(0, "total");
		laux.setType(CTField.typedata.ftfloat);
		laux = ftratamientos.getFieldByNameFromIndex(0, "subtotal");
		laux.setType(CTField.typedata.ftfloat);
		laux = ftratamientos.getFieldByNameFromIndex(0, "valororiginal");
		laux.setType(CTField.typedata.ftfloat);
		laux = ftratamientos.getFieldByNameFromIndex(0, "hora");
		laux.setType(CTField.typedata.fttime);



		laux = ftratamientos.getFieldByNameFromIndex(0, "fechacreacion");
		if (laux!=null){
			laux.setType(CTField.typedata.ftdate);
		}
		
		laux = ftratamientos.getFieldByNameFromIndex(0, "fechadesde");
		if (laux!=null){
			laux.setType(CTField.typedata.ftdate);
		}
		
		laux = ftratamientos.getFieldByNameFromIndex(0, "fechahasta");
		if (laux!=null){
			laux.setType(CTField.typedata.ftdate);
		}
	
	}

	
	/**
	 * The envelope holds objeto, the treatment id read from row 0, the current user id, and data.
	 * Data is one array with the JSON of the lists in the order treatments, previous treatments,
	 * jobs, incidences. On a JSONException the stack trace is printed and the partly filled object
	 * is returned.
	 */
	public JSONObject getJSON() {
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("objeto", "tratamientos");
			jo.put("idtratamientos", ftratamientos.getFieldByNameFromIndex(0, "idtratamientos").asString());
			jo.put("idusuarios", contextoApp.getIdusuarios().toString());
			
			JSONArray joa = new JSONArray();
			// desde aqui se insertan todos los objetos que se quieren grabar en la bd
			joa.put( ftratamientos.getJSON() );
			joa.put( ftratamientosanteriores.getJSON() );
            joa.put( ftrabajos.getJSON() );

			joa.put( fincidenciastratamiento.getJSON() );

			// With no earlier data key, accumulate stores the array itself, so data is a single
			// array.
			jo.accumulate("data", joa);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jo;
	}
	
	public String getJSONString(){
		
		return getJSON().toString();
		
		
	}

}
