/*
 * Builds a vehicle cost entry as a single-table list, either as a new row prefilled with defaults
 * or rebuilt from the first object of a JSON array. New rows take defaults from stored preferences
 * and from lookups in local SQLite tables. A separate set of defaults applies when the title
 * equals the localized refuelling string. After either path, key fields get fixed data types, and
 * getJSON wraps the list in an envelope with the cost id and the current user id.
 */
package com.teltemex.erp.bdcom.tablas.Trcostesvehiculo;

import android.content.Context;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTrcostesvehiculo {

	private int faccionmto;

	private String fmsgvalidadatos;
	private CTTableFieldList ftrcostesvehiculo;

	/**
	 * Preferences handle, assigned only by addftrcostesvehiculo.
	 */
	Preferencias _p;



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

	public CTTableFieldList getTrcostesvehiculo(){
		return ftrcostesvehiculo;
	}


    public CTrcostesvehiculo(Context context, int pid, String ptitulo) {

        // creamos el coste
        ftrcostesvehiculo = new CTTableFieldList("trcostesvehiculo", null );
        // The prefilled row is added first, because setTiposDatosTrcostesvehiculo types fields of
        // row 0.
        ftrcostesvehiculo.add(addftrcostesvehiculo( ftrcostesvehiculo, pid, ptitulo, context));


        setTiposDatosTrcostesvehiculo();

    }

	/**
	 * Returns one new row with every cost field added with a type and a default value. ptitulo has
	 * two roles: it is compared with the localized refuelling string to choose the refuelling
	 * defaults, and it is the user title stored when pid is positive.
	 */
	public CTFieldList addftrcostesvehiculo( CTTableFieldList ptfl, int pid, String ptitulo, Context pContext ) {

		CTFieldList td = new CTFieldList( ptfl );

        Integer li;
		
		// leemos la tabla de preferencias
        _p = new Preferencias(pContext,true);


        String lidconceptosgastos_repostaje = _p.getIdConceptosgastos_repostaje();
        String ltituloconceptosgastos_repostaje = _p.getTituloConceptosgastos_repostaje();

        String lidarticulos_repostaje = _p.getIdArticulos_repostaje();
        String ltituloarticulos_repostaje = _p.getTituloArticulos_repostaje();
        
        
        String lidalmacenes_repostaje = _p.getIdAlmacenes_repostaje();
        String ltituloalmacenes_repostaje = _p.getTituloAlmacenes_repostaje();
        // On the refuelling path these ids and this price must be numeric strings, because
        // Integer.parseInt and Float.parseFloat throw NumberFormatException otherwise.
        String lprecio_repostaje = _p.getPreciocostesuc_repostaje(); 



        // copiar campos adicionales
        td.addField("observaciones", CTField.typedata.ftstring, null);


        td.addField("idtrcostesvehiculo", CTField.typedata.ftinteger, String.valueOf(-1) );
        td.addField("pendienteverificar", CTField.typedata.ftinteger, String.valueOf(1) );
        td.addField("idgastos", CTField.typedata.ftinteger, null );
        td.addField("titulo", CTField.typedata.ftstring, null);

		// Refuelling starts with no units or amount and the preferred unit price, formatted by
		// Utilidades.mostrarDatoDecimal; any other cost starts at one unit with price 0.
		if ( ptitulo.equals( pContext.getResources().getString(R.string.repostaje) )  ) {
            Float precio = Float.parseFloat( lprecio_repostaje );

            td.addField("unidades", CTField.typedata.ftfloat, null );
            td.addField("importe", CTField.typedata.ftfloat,  null );
            td.addField("precio", CTField.typedata.ftfloat,  Utilidades.mostrarDatoDecimal( precio.toString() ) );

        }
		else {
            td.addField("unidades", CTField.typedata.ftfloat, String.valueOf(1) );
            td.addField("importe", CTField.typedata.ftfloat,  null);
            td.addField("precio", CTField.typedata.ftfloat,  String.valueOf(0) );
        }

        td.addField("contadorinicial", CTField.typedata.ftfloat,  null );
        td.addField("contadorfinal", CTField.typedata.ftfloat,  null );
        td.addField("tiempo", CTField.typedata.ftinteger,  null );
        td.addField("kilometros", CTField.typedata.ftinteger,  null );
        td.addField("verificado", CTField.typedata.ftinteger,  String.valueOf(0) );
        td.addField("generargasto", CTField.typedata.ftinteger,  String.valueOf(0) );

        td.addField("fecha", CTField.typedata.ftdate, null );
        td.addField("hora", CTField.typedata.fttime, null );


        // Both a positive pid and a non-empty title are needed to assign the entry to that user;
        // pid 0 falls back to the preferences user even when a title is given.
        if ( pid>0 && !ptitulo.isEmpty() ){
            td.addField("idusuarios", CTField.typedata.ftinteger, String.valueOf(pid) );
            td.addField("usuarios", CTField.typedata.ftstring, ptitulo );

        }
        else {
            td.addField("idusuarios", CTField.typedata.ftinteger, _p.getIdUsuarios() );
            td.addField("usuarios", CTField.typedata.ftstring, _p.getTituloUsuario() );
        }

        td.addField("idtrvehiculos", CTField.typedata.ftinteger, String.valueOf(-1) );
        td.addField("trvehiculos", CTField.typedata.ftstring, ""  );


        li = -1;    //poner a -1 por si no se rellena nada
        // Refuelling preselects the preferred article; any other cost gets id -1 and an empty
        // title.
        if ( ptitulo.equals( pContext.getResources().getString(R.string.repostaje) )  ) {
            li = Integer.parseInt(lidarticulos_repostaje);
        }
        else {
            li=-1;
            ltituloarticulos_repostaje = "";
        }

        // A null title stores a null id. Outside refuelling the title is forced to "", so
        // idarticulos is "-1" and articulos is "". On refuelling with preference id "12" and a
        // null title, both fields are null.
        if (ltituloarticulos_repostaje==null) {
            td.addField("idarticulos", CTField.typedata.ftinteger, null);
        }
        else {
            td.addField("idarticulos", CTField.typedata.ftinteger, String.valueOf(li));
        }
        td.addField("articulos", CTField.typedata.ftstring, ltituloarticulos_repostaje);



		li = -1;
        // Same rule as the article: refuelling uses the preferred warehouse, other costs get -1
        // with an empty title, and a null title nulls the id.
        if ( ptitulo.equals( pContext.getResources().getString(R.string.repostaje) )  ) {
            li = Integer.parseInt(lidalmacenes_repostaje);

        }
        else {
            li = -1;
            ltituloalmacenes_repostaje = "";

        }
        if (ltituloalmacenes_repostaje==null) {
            td.addField("idalmacenes", CTField.typedata.ftinteger, null);
        }
        else {
            td.addField("idalmacenes", CTField.typedata.ftinteger, String.valueOf(li));
        }
        td.addField("almacenes", CTField.typedata.ftstring, ltituloalmacenes_repostaje);



        li = -1;    //poner a -1 por si no se rellena nada
        // The supplier is always left unset, with id -1 and an empty title.
        td.addField("idproveedores", CTField.typedata.ftinteger, String.valueOf(li));
        td.addField("proveedores", CTField.typedata.ftstring, ""  );




        // Refuelling takes the expense concept from preferences. Other costs take the lowest
        // idconceptosgastos and look up its titulo; if that lookup gives null, both concept fields
        // below are stored null.
        if ( ptitulo.equals( pContext.getResources().getString(R.string.repostaje) )  ) {
            li = Integer.parseInt(lidconceptosgastos_repostaje);
        }
		
		else {
            li = Utilidades.getMinValueFieldFromDBSqlite( pContext, "idconceptosgastos", "conceptosgastos", true );
            ltituloconceptosgastos_repostaje = Utilidades.getFieldFromDBSqlite( pContext, "idconceptosgastos", li, "titulo", "conceptosgastos");
        }

        if (ltituloconceptosgastos_repostaje==null) {
            td.addField("idconceptosgastos", CTField.typedata.ftinteger, null);
        }
        else {
            td.addField("idconceptosgastos", CTField.typedata.ftinteger, String.valueOf(li));
        }
        td.addField("conceptosgastos", CTField.typedata.ftstring, ltituloconceptosgastos_repostaje);




        // tipo de coste: el de menor id en la base de datos
        li = Utilidades.getMinValueFieldFromDBSqlite( pContext, "idtrtipocoste", "trtipocoste", true );
        String ltrtipocoste = Utilidades.getFieldFromDBSqlite( pContext, "idtrtipocoste", li, "titulo", "trtipocoste");

        // As with the concept, a null title from the lookup stores a null type id.
        if (ltrtipocoste==null) {
            td.addField("idtrtipocoste", CTField.typedata.ftinteger, null);
        }
        else {
            td.addField("idtrtipocoste", CTField.typedata.ftinteger, String.valueOf(li));
        }
        td.addField("trtipocoste", CTField.typedata.ftstring, ltrtipocoste );


        return td;
    }


	/**
	 * Only the first array object is read. A JSONException is printed and swallowed, which can
	 * leave ftrcostesvehiculo null.
	 */
	public CTrcostesvehiculo(JSONArray ja){
		
		try {
			JSONObject jo = ja.getJSONObject(0);

			// trcostesvehiculo
			ftrcostesvehiculo = new CTTableFieldList("trcostesvehiculo", null, jo);

			setTiposDatosTrcostesvehiculo();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Types fields of row 0. The id, importe, unidades, precio, both counters and hora must be
	 * present, while fecha is typed only when found.
	 */
	protected void setTiposDatosTrcostesvehiculo(){
		
		// fijamos el tipo de datos de los campos mas importantes
		CTField laux;

		
		laux = ftrcostesvehiculo.getFieldByNameFromIndex(0, "idtrcostesvehiculo");
		laux.setType(CTField.typedata.ftinteger);

        laux = ftrcostesvehiculo.getFieldByNameFromIndex(0, "importe");
        laux.setType(CTField.typedata.ftfloat);
		laux = ftrcostesvehiculo.getFieldByNameFromIndex(0, "unidades");
		laux.setType(CTField.typedata.ftfloat);

		laux = ftrcostesvehiculo.getFieldByNameFromIndex(0, "precio");
		laux.setType(CTField.typedata.ftfloat);
		laux = ftrcostesvehiculo.getFieldByNameFromIndex(0, "contadorinicial");
		laux.setType(CTField.typedata.ftfloat);
		laux = ftrcostesvehiculo.getFieldByNameFromIndex(0, "contadorfinal");
		laux.setType(CTField.typedata.ftfloat);

		laux = ftrcostesvehiculo.getFieldByNameFromIndex(0, "hora");
		laux.setType(CTField.typedata.fttime);



		laux = ftrcostesvehiculo.getFieldByNameFromIndex(0, "fecha");
		if (laux!=null){
			laux.setType(CTField.typedata.ftdate);
		}
	
	}

	
	/**
	 * The envelope holds objeto, the cost id read from row 0, the current user id, and data
	 * wrapping the list's JSON. On a JSONException the trace is printed and the partial object is
	 * returned.
	 */
	public JSONObject getJSON() {
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("objeto", "trcostesvehiculo");
			jo.put("idtrcostesvehiculo", ftrcostesvehiculo.getFieldByNameFromIndex(0, "idtrcostesvehiculo").asString());
			jo.put("idusuarios", contextoApp.getIdusuarios().toString());
			
			JSONArray joa = new JSONArray();
			// desde aqui se insertan todos los objetos que se quieren grabar en la bd
			joa.put( ftrcostesvehiculo.getJSON() );

			// On a fresh key, accumulate stores the array itself.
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
