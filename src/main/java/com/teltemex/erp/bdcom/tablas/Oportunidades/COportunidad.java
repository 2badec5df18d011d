/*
 * Models a single sales opportunity as a one-row "oportunidades" field table plus a child
 * "hstoportunidades" table whose parent is that row table. A blank record is built from app
 * preferences and the lowest entries of several local SQLite lookup tables; alternatively both
 * tables are built from the first object of a received JSON array. Both constructors build
 * foportunidad first, then fix field types with setTiposDatosOportunidad, then create the child
 * table, because the child and the type pass both need the populated parent. getJSON wraps the row
 * in an envelope with the object name, opportunity id and current user id.
 */
package com.teltemex.erp.bdcom.tablas.Oportunidades;

import android.content.Context;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class COportunidad {
	 /**
	  * Loaded in addfoportunidad to fill idusuarios and usuarios; the JSON constructor never sets
	  * it.
	  */
	 Preferencias _p;
	    private String fmsgvalidadatos;
	    /**
	     * Holds the opportunity itself; every read in this class uses row index 0, so the table
	     * must hold at least one row.
	     */
	    private CTTableFieldList foportunidad;
	    /**
	     * Created with foportunidad as its parent table and exposed through getHistoriconotas.
	     */
	    private CTTableFieldList fhstoportunidades;
	    private int faccionmto;

		public String getmsgvalidadatos()  { return fmsgvalidadatos;};
	    public void setmsgvalidadatos(String msgvalidadatos){fmsgvalidadatos=msgvalidadatos;};

    public int getAccionMto()  {return faccionmto;}
	public void setAccionMto(int accionmto) {this.faccionmto = accionmto;}


	public CTTableFieldList getOportunidad() { return foportunidad;}
	public CTTableFieldList getHistoriconotas() { return fhstoportunidades;}

	/**
	 * The row must be added before setTiposDatosOportunidad runs, since that method dereferences
	 * fields of row 0 without checking for null.
	 */
	public COportunidad(Context contexto,int fidclientes, String ftitulocliente) {

		foportunidad = new CTTableFieldList("oportunidades",null);
		foportunidad.add(addfoportunidad(foportunidad,fidclientes,ftitulocliente,contexto));
		setTiposDatosOportunidad();

        fhstoportunidades=new CTTableFieldList("hstoportunidades",foportunidad);

    }

    /**
     * Builds one row bound to tfl, with every value passed as a string: -1 for ids not yet chosen,
     * empty strings for their titles, null for free text, dates and times, and fixed flags such as
     * probabilidad 50, activo 1 and cerrado 0. It also assigns _p and reads the local SQLite
     * database several times, so callers should expect disk access.
     */
    public CTFieldList addfoportunidad(CTTableFieldList tfl,int fidclientes,String ftitulocliente,Context contexto){

        CTFieldList _li = new CTFieldList(tfl);

        _p=new Preferencias(contexto,true);

        _li.addField("observaciones",CTField.typedata.ftstring,null);
        _li.addField("descripcion",CTField.typedata.ftstring,null);

        // -1 is the same placeholder used further down for the other ids that start unselected.
        _li.addField("idoportunidades", CTField.typedata.ftinteger, String.valueOf(-1));
        _li.addField("pendienteverificar", CTField.typedata.ftinteger, String.valueOf(1));
        _li.addField("titulo", CTField.typedata.ftstring, null);
        _li.addField("localizacion", CTField.typedata.ftstring, null);
        _li.addField("personacontacto", CTField.typedata.ftstring, null);
        _li.addField("telefonocontacto", CTField.typedata.ftstring, null);
        _li.addField("emailcontacto", CTField.typedata.ftstring, null);
        _li.addField("proximopaso", CTField.typedata.ftstring, null);


        _li.addField("cantidad", CTField.typedata.ftinteger, String.valueOf(0));
        _li.addField("probabilidad", CTField.typedata.ftinteger, String.valueOf(50));
        _li.addField("activo", CTField.typedata.ftinteger, String.valueOf(1));
        _li.addField("cerrado", CTField.typedata.ftinteger, String.valueOf(0));
        _li.addField("enviarcorreo", CTField.typedata.ftinteger, String.valueOf(0));

        _li.addField("fechavisita", CTField.typedata.ftdate, null);
        _li.addField("fechaproximavisita", CTField.typedata.ftdate, null);
        _li.addField("fechacierre", CTField.typedata.ftdate, null);
        _li.addField("fechaenvio", CTField.typedata.ftdate,null);

        _li.addField("horavisita", CTField.typedata.fttime, null);
        _li.addField("horaproximavisita", CTField.typedata.fttime, null);

        _li.addField("personacontacto", CTField.typedata.ftstring, null);
        _li.addField("telefono", CTField.typedata.ftstring, null);
        _li.addField("telefono2", CTField.typedata.ftstring, null);
        _li.addField("fax", CTField.typedata.ftstring, null);
        _li.addField("email", CTField.typedata.ftstring, null);
        _li.addField("paginaweb", CTField.typedata.ftstring, null);


        _li.addField("idclientes", CTField.typedata.ftinteger, String.valueOf(fidclientes));
        _li.addField("clientes", CTField.typedata.ftstring, ftitulocliente);

        _li.addField("idusuarios", CTField.typedata.ftinteger, _p.getIdUsuarios());
        _li.addField("usuarios", CTField.typedata.ftstring, _p.getTituloUsuario());


        _li.addField("idcontactoscliente", CTField.typedata.ftinteger, String.valueOf(-1));
        _li.addField("contactoscliente", CTField.typedata.ftstring,"");

        _li.addField("idtiposoportunidad", CTField.typedata.ftinteger, String.valueOf(-1));
        _li.addField("tiposoportunidad", CTField.typedata.ftstring, "");


        _li.addField("idnosconocenpor", CTField.typedata.ftinteger, String.valueOf(-1));
        _li.addField("nosconocenpor", CTField.typedata.ftstring, "");


        // Defaults to the lowest id in the lookup table and then fetches its titulo. If
        // medioseguimiento's lowest id is 3 and a title exists, the id is stored as "3"; if the
        // title lookup returns null, the id is stored as null as well, so id and title always
        // agree.
        Integer idmedio=Utilidades.getMinValueFieldFromDBSqlite(contexto,"idmedioseguimiento","medioseguimiento",true);
        String titulomedio=Utilidades.getFieldFromDBSqlite(contexto,"idmedioseguimiento",idmedio,"titulo","medioseguimiento");
        if(titulomedio==null){
            _li.addField("idmedioseguimiento", CTField.typedata.ftinteger, null);
        }else{
            _li.addField("idmedioseguimiento", CTField.typedata.ftinteger, String.valueOf(idmedio));
        }
        _li.addField("medioseguimiento", CTField.typedata.ftstring,titulomedio);


        Integer idmotivo=Utilidades.getMinValueFieldFromDBSqlite(contexto,"idmotivoseguimiento","motivoseguimiento",true);
        String titulomotivo=Utilidades.getFieldFromDBSqlite(contexto,"idmotivoseguimiento",idmotivo,"titulo","motivoseguimiento");
        if(titulomotivo==null){
            _li.addField("idmotivoseguimiento", CTField.typedata.ftinteger,null);
        }else{
            _li.addField("idmotivoseguimiento", CTField.typedata.ftinteger, String.valueOf(idmotivo));
        }
        _li.addField("motivoseguimiento", CTField.typedata.ftstring,titulomotivo);

        Integer idresultado=Utilidades.getMinValueFieldFromDBSqlite(contexto,"idresultadoseguimiento","resultadoseguimiento",true);
        String titulresultado=Utilidades.getFieldFromDBSqlite(contexto,"idresultadoseguimiento",idresultado,"titulo","resultadoseguimiento");
        if(titulresultado==null){
            _li.addField("idresultadoseguimiento", CTField.typedata.ftinteger, null);
        }else{
            _li.addField("idresultadoseguimiento", CTField.typedata.ftinteger, String.valueOf(idresultado));
        }
        _li.addField("resultadoseguimiento", CTField.typedata.ftstring,titulresultado);

        // Branch is not looked up, unlike the lookup tables above; it starts as -1 with an empty
        // title.
        _li.addField("idsucursales", CTField.typedata.ftinteger, String.valueOf(-1));
        _li.addField("sucursales", CTField.typedata.ftstring,"");


        Integer idetapa=Utilidades.getMinValueFieldFromDBSqlite(contexto,"idetapasoportunidad","etapasoportunidad",true);
        String tituletapa=Utilidades.getFieldFromDBSqlite(contexto,"idetapasoportunidad",idetapa,"titulo","etapasoportunidad");
        if (tituletapa == null) {
            _li.addField("idetapasoportunidad", CTField.typedata.ftinteger, null);
        } else {
            _li.addField("idetapasoportunidad", CTField.typedata.ftinteger, String.valueOf(idetapa));
        }
        _li.addField("etapasoportunidad", CTField.typedata.ftstring,tituletapa);


        _li.addField("direccion", CTField.typedata.ftstring,null);
        _li.addField("codigopostal", CTField.typedata.ftstring,null);
        _li.addField("poblacion", CTField.typedata.ftstring,null);

        // A fixed province id is used instead of the table minimum; the same null rule applies, so
        // the id is kept only when a title for it is found.
        Integer idprovincia=29;
        String tituprovincia=Utilidades.getFieldFromDBSqlite(contexto,"idprovincias",idprovincia,"titulo","provincias");
        if (tituprovincia == null) {
            _li.addField("idprovincias", CTField.typedata.ftinteger, null);
        } else {
            _li.addField("idprovincias", CTField.typedata.ftinteger, String.valueOf(idprovincia));
        }
        _li.addField("provincias", CTField.typedata.ftstring,tituprovincia);


        Integer idpais=Utilidades.getMinValueFieldFromDBSqlite(contexto,"idpaises","paises",true);
        String titupais=Utilidades.getFieldFromDBSqlite(contexto,"idpaises",idpais,"titulo","paises");
        if (titupais == null) {
            _li.addField("idpaises", CTField.typedata.ftinteger, null);
        } else {
            _li.addField("idpaises", CTField.typedata.ftinteger, String.valueOf(idpais));
        }
        _li.addField("paises", CTField.typedata.ftstring,titupais);


        _li.addField("identidades", CTField.typedata.ftinteger, String.valueOf(-1));

        _li.addField("idobjeto", CTField.typedata.ftinteger, String.valueOf(-1));





        // The caller adds this row to tfl; this method does not add it itself.
        return _li;

    }

	//Dirección para el mapa: codigo postal + poblacion + direccion.
	public String getDireccionMapaLocal(){
			// Joins the three parts with "+" separators, so values A, B and C give "A+B+C"; each
			// field object is converted with toString.
			String direccionfinal=getOportunidad().getFieldByNameFromIndex(0 ,"codigopostal").toString()  + "+"
					+ getOportunidad().getFieldByNameFromIndex(0 ,"poblacion").toString()  + "+"
					+ getOportunidad().getFieldByNameFromIndex(0 ,"direccion").toString();
			return direccionfinal;


		}

    //Construye la oportunidad a partir de los datos recibidos en json
	public COportunidad(JSONArray json)
	{
	    // Only the first element of the array is read. An empty array or a parse error is caught
	    // and rethrown as an IllegalArgumentException, so no object is built with null tables.
	    try {
            JSONObject j=json.getJSONObject(0);
            // The same JSON object j feeds both the row table and, after the type pass, the child
            // table.
            foportunidad = new CTTableFieldList("oportunidades", null,j);
            setTiposDatosOportunidad();
            fhstoportunidades=new CTTableFieldList("hstoportunidades",foportunidad,j);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
	}

	protected void setTiposDatosOportunidad( ){

		// These four fields are dereferenced unchecked and must exist; cantidad is switched to
		// ftfloat, overriding the ftinteger it was given in addfoportunidad.
		foportunidad.getFieldByNameFromIndex(0, "idoportunidades").setType(CTField.typedata.ftinteger);
        foportunidad.getFieldByNameFromIndex(0, "cantidad").setType(CTField.typedata.ftfloat);
        foportunidad.getFieldByNameFromIndex(0, "horavisita").setType(CTField.typedata
                .fttime);
        foportunidad.getFieldByNameFromIndex(0, "horaproximavisita").setType(CTField.typedata
                .fttime);

        // Date fields are checked for null, so a JSON payload may omit them without failing.
        CTField vtemp=foportunidad.getFieldByNameFromIndex(0, "fechacierre");
		if(vtemp!=null) vtemp.setType(CTField.typedata.ftdate);
        vtemp=foportunidad.getFieldByNameFromIndex(0, "fechavisita");
        if(vtemp!=null) vtemp.setType(CTField.typedata.ftdate);
        vtemp=foportunidad.getFieldByNameFromIndex(0, "fechaproximavisita");
        if(vtemp!=null) vtemp.setType(CTField.typedata.ftdate);
        vtemp=foportunidad.getFieldByNameFromIndex(0, "fechaenvio");
        if(vtemp!=null) vtemp.setType(CTField.typedata.ftdate);

	}


    /**
     * Builds the envelope sent for this opportunity; idusuarios is taken from contextoApp, not
     * from the row's own idusuarios field.
     */
    public JSONObject getJSON(){
        JSONObject j=new JSONObject();
        try {
            j.put("objeto","oportunidad");
            j.put("idoportunidades",foportunidad.getFieldByNameFromIndex(0 ,"idoportunidades").asString());
            j.put("idusuarios",contextoApp.getIdusuarios().toString());
            JSONArray jFull = new JSONArray();
            // The full row is placed under "data" as a one-element array.
            jFull.put(foportunidad.getJSON());
            j.accumulate("data", jFull);
        }catch (JSONException e2) {
            // On a JSONException the trace is printed and the partly filled object is still
            // returned.
            e2.printStackTrace();
        }
        return j;
    }
    /**
     * Serializes the envelope from getJSON to a string.
     */
    public String getJSONString(){
        return getJSON().toString();
    }



}
