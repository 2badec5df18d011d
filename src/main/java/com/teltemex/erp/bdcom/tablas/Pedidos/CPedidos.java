/*
 * Models a sales order as two field tables: a one-record "pedclic" header and a "detalleventas"
 * line table created with the header as its parent. One constructor fills the header with defaults
 * and with values looked up in the local SQLite tables. The other rebuilds both tables from the
 * first object of a JSON array. Both constructors call setTiposDatosPedclic once the header
 * exists. The base-class overrides expose the header key, state field, titles and table name, and
 * getJSON packs header and lines into one object; setCliente must be called before
 * getDireccionMapaLocal, which reads the address from that client.
 */
package com.teltemex.erp.bdcom.tablas.Pedidos;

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

public class CPedidos extends CDocumentoVentas{

	/**
	 * Header table "pedclic"; every accessor in this class reads its first record, index 0.
	 */
	private CTTableFieldList fpedidos;
	/**
	 * Line table, built after fpedidos because it receives fpedidos as its parent.
	 */
	private CTTableFieldList fdetalleventas;	
	private String fmsgvalidadatos;
	private	CCliente fcliente;
	private int faccionmto;
	Preferencias _p;	
				
	@Override
	public String getmsgvalidadatos(){
		return fmsgvalidadatos;
	}
	
	@Override
	public void setmsgvalidadatos(String  msgvalidadatos){
		fmsgvalidadatos=msgvalidadatos;
	}

	public int getAccionMto(){
		return this.faccionmto;
	}
	
	public void setAccionMto(int accionmto){
		this.faccionmto=accionmto;
	}

	@Override
	public CCliente getCliente(){
		return this.fcliente;
	}
	
	public void setCliente(CCliente cliente){
		this.fcliente=cliente;
	}

	public CTTableFieldList getPedclic(){
		return this.fpedidos;
	}
	
	public CTTableFieldList getDetalleventas(){
		return this.fdetalleventas;
	}	
	
	@Override
	public String getTextoParaTituloDocumento(Context contexto) 
	{
		return contexto.getString(R.string.pedidos);
	}

	@Override
	public tipotablaventas getTipoTablaVentas() {
		return tipotablaventas.ttv_pedidos;
	}
	
	@Override
	public Integer getIdRegistroMaestro()
	{
		// Reads idpedclic from the header's first record; after the defaults constructor this is
		// -1 until another value is assigned.
		CTTableFieldList pedclic=(CTTableFieldList)getPedclic();
		CTField tf = pedclic.getFieldByNameFromIndex(0,"idpedclic");
		return tf.asInteger();
	}

	@Override
	public CTTableFieldList getRegistroDocumento()
	{
		return getPedclic();
	}
	
	/**
	 * The header is built and its record added before the line table, since detalleventas takes
	 * fpedidos as parent and setTiposDatosPedclic looks fields up in record 0.
	 */
	public CPedidos(Context contexto,int fidclientes, String ftitulocliente, int fidlocales, String ftitulolocal)
	{
		
		fpedidos=new CTTableFieldList("pedclic",null);
		
		fpedidos.add(
				addpedclic(fpedidos,fidclientes, ftitulocliente, fidlocales, ftitulolocal,contexto)
			);
		setTiposDatosPedclic();		
		
		fdetalleventas=new CTTableFieldList("detalleventas",fpedidos);
	}

	/**
	 * Returns a new record bound to tfl without adding it; the caller adds it. Fields passed null
	 * get a declared type but a null value.
	 */
	public CTFieldList addpedclic(CTTableFieldList tfl,int fidclientes, String ftitulocliente, int fidlocales, String ftitulolocal,Context contexto)
	{
		CTFieldList fpedclic=new CTFieldList(tfl);
		_p=new Preferencias(contexto, true);
		
		
        Integer idestadopedidos; 	
        String estadopedidos;   		
        String provincias;
        Integer idpaises;
        String paises;
        Integer Id;
        
		// The key starts at -1, and getIdRegistroMaestro and getJSON return that value until it is
		// replaced.
		fpedclic.addField("idpedclic", CTField.typedata.ftinteger,String.valueOf(-1));
		fpedclic.addField("pendienteverificar", CTField.typedata.ftinteger,String.valueOf(1));
		fpedclic.addField("verificado", CTField.typedata.ftinteger,String.valueOf(0));
		// Today's date in the ISO string form produced by Utilidades.
		fpedclic.addField("fecha", CTField.typedata.ftdate,Utilidades.getDateAsStringISO(Utilidades.getCurrentDate()));		
		fpedclic.addField("regimeniva",CTField.typedata.ftfloat,"0");
		fpedclic.addField("recargocli",CTField.typedata.ftfloat,"0");
		fpedclic.addField("activadtocomercial",CTField.typedata.ftfloat,"0");		
		fpedclic.addField("pu_decimales",CTField.typedata.ftfloat,"4");
		fpedclic.addField("rs_decimales",CTField.typedata.ftfloat,"2");
		fpedclic.addField("comision", CTField.typedata.ftfloat,null);		
		fpedclic.addField("descuento", CTField.typedata.ftfloat,"0");
		fpedclic.addField("descuentopp", CTField.typedata.ftfloat,"0");
		fpedclic.addField("irpf", CTField.typedata.ftfloat,"0");
		fpedclic.addField("recfinanciero", CTField.typedata.ftfloat,"0");
		fpedclic.addField("puntoverde", CTField.typedata.ftfloat,"0");
		fpedclic.addField("importeirpf", CTField.typedata.ftfloat,"0");
		fpedclic.addField("imprecfinan", CTField.typedata.ftfloat,"0");
		fpedclic.addField("base", CTField.typedata.ftfloat,"0");
		fpedclic.addField("iva", CTField.typedata.ftfloat,"0");
		fpedclic.addField("recargo", CTField.typedata.ftfloat,"0");
		fpedclic.addField("total", CTField.typedata.ftfloat,"0");
		fpedclic.addField("totaldocumento", CTField.typedata.ftfloat,"0");
		fpedclic.addField("numero", CTField.typedata.ftstring,null);
		// idejercicio holds, as a string, the integer that Utilidades.getYearMonthDayFromDate
		// returns for today with selector 1.
		String f=Integer.toString(Utilidades.getYearMonthDayFromDate(Utilidades.getCurrentDate(),1));
		fpedclic.addField("idejercicio", CTField.typedata.ftstring,f);
		fpedclic.addField("concepto", CTField.typedata.ftstring,null);
		fpedclic.addField("bultos", CTField.typedata.ftinteger,String.valueOf(0));
		fpedclic.addField("condicionentrega", CTField.typedata.ftstring,null);
		fpedclic.addField("asunto", CTField.typedata.ftstring,null);		
		fpedclic.addField("observaciones", CTField.typedata.ftstring,null);
		fpedclic.addField("obsinternas", CTField.typedata.ftstring,null);
		fpedclic.addField("idseries", CTField.typedata.ftinteger,null);
		fpedclic.addField("series", CTField.typedata.ftstring,null);		
		fpedclic.addField("idclientes", CTField.typedata.ftinteger,String.valueOf(fidclientes));
		fpedclic.addField("clientes", CTField.typedata.ftstring,ftitulocliente);		
		fpedclic.addField("idlocalescliente", CTField.typedata.ftinteger,String.valueOf(fidlocales));		
		fpedclic.addField("localescliente", CTField.typedata.ftstring,ftitulolocal);	
		fpedclic.addField("idproyectos", CTField.typedata.ftinteger,null);		
		fpedclic.addField("proyectos", CTField.typedata.ftstring,null);		
		fpedclic.addField("idalmacenes", CTField.typedata.ftinteger,null);		
		fpedclic.addField("almacenes", CTField.typedata.ftstring,null);		
		fpedclic.addField("idcajas", CTField.typedata.ftinteger,null);		
		fpedclic.addField("cajas", CTField.typedata.ftstring,null);		
		
	     // The state defaults to the lowest idestadopedidos in the local estadopedidos table, and
	     // that row's titulo fills the estadopedidos field.
	     idestadopedidos=(Integer)Utilidades.getMinValueFieldFromDBSqlite(contexto,"idestadopedidos", "estadopedidos",true);    
		 estadopedidos=Utilidades.getFieldFromDBSqlite(contexto,"idestadopedidos", idestadopedidos,"titulo","estadopedidos");    		    
		 // With no titulo found the id is stored as null too, so id and title are either both set
		 // or both null.
		 if (estadopedidos==null){
		 	fpedclic.addField("idestadopedidos", CTField.typedata.ftinteger,null);		
		 }else{
		 	fpedclic.addField("idestadopedidos", CTField.typedata.ftinteger,String.valueOf(idestadopedidos));
		 }
		 fpedclic.addField("estadopedidos", CTField.typedata.ftstring,estadopedidos);		


		fpedclic.addField("idformapagos", CTField.typedata.ftinteger,null);		
		fpedclic.addField("formapagos", CTField.typedata.ftstring,null);		
		 
		
		 // The province uses the fixed id 29; as with the state, the id is kept only if that row
		 // has a titulo, otherwise both fields are null.
		 Id=Integer.valueOf(29);
		 provincias=Utilidades.getFieldFromDBSqlite(contexto,"idprovincias", Id,"titulo","provincias");    		    
		 if (provincias==null){
		 	fpedclic.addField("idprovincias", CTField.typedata.ftinteger,null);		
		 }else{
		 	fpedclic.addField("idprovincias", CTField.typedata.ftinteger,Id.toString());
		 }
		 fpedclic.addField("provincias", CTField.typedata.ftstring,provincias);		
	
		 // Country follows the state's pattern: the lowest idpaises and its titulo, or null for
		 // both when no titulo is found.
		 idpaises=(Integer)Utilidades.getMinValueFieldFromDBSqlite(contexto,"idpaises", "paises",true);    
		 paises=Utilidades.getFieldFromDBSqlite(contexto,"idpaises", idpaises,"titulo","paises");    		    
		 if (paises==null){
		 	fpedclic.addField("idpaises", CTField.typedata.ftinteger,null);		
		 }else{
		 	fpedclic.addField("idpaises", CTField.typedata.ftinteger,String.valueOf(idpaises));
		 }
		 fpedclic.addField("paises", CTField.typedata.ftstring,paises);		
		 
			
		fpedclic.addField("idagentes", CTField.typedata.ftinteger,null);		
		fpedclic.addField("agentes", CTField.typedata.ftstring,null);				
		fpedclic.addField("iddeparusr", CTField.typedata.ftinteger,null);		
		fpedclic.addField("deparusr", CTField.typedata.ftstring,null);		
		fpedclic.addField("idtransportistas", CTField.typedata.ftinteger,null);		
		fpedclic.addField("transportistas", CTField.typedata.ftstring,null);				
		fpedclic.addField("identidades", CTField.typedata.ftinteger,String.valueOf(-1));		
		fpedclic.addField("idobjeto", CTField.typedata.ftinteger,String.valueOf(-1));		
				
		return 	fpedclic;	
	}
	
	/**
	 * Rebuilds an order from the first object of the array, with CTTableFieldList reading each
	 * table out of that object. On JSONException the trace is printed and the constructor returns
	 * normally, so a table not yet built stays null and calls that use it throw
	 * NullPointerException.
	 */
	public CPedidos(JSONArray JsonFichero){
		try 
		{
			JSONObject Json=(JSONObject) JsonFichero.getJSONObject(0);
			fpedidos=new CTTableFieldList("pedclic",null,Json );
			setTiposDatosPedclic();
			fdetalleventas=new CTTableFieldList("detalleventas",fpedidos,Json);
	
		} catch (JSONException e) {
			e.printStackTrace();
		}				
	}
	
	/**
	 * idpedclic and totaldocumento are used without a null check, so record 0 must contain both or
	 * a NullPointerException follows; fecha is optional and is retyped only when present.
	 */
	protected void setTiposDatosPedclic() {
		fpedidos.getFieldByNameFromIndex(0, "idpedclic").setType(CTField.typedata.ftinteger);		
		fpedidos.getFieldByNameFromIndex(0, "totaldocumento").setType(CTField.typedata.ftfloat);		
		CTField fld=fpedidos.getFieldByNameFromIndex(0, "fecha");
		if (fld!=null)
		{
			fld.setType(CTField.typedata.ftdate);
		}		
	}	
	
	@Override
	public String getDireccionMapaLocal() {
		// Joins the client's codigopostal, poblacion and direccion toString() results with '+',
		// e.g. fields printing 28001, Madrid and Calle Mayor 1 give "28001+Madrid+Calle Mayor 1".
		// A null client from a missing setCliente call throws here.
		return getCliente().getCliente().getFieldByNameFromIndex(0,"codigopostal").toString()+"+"+
				getCliente().getCliente().getFieldByNameFromIndex(0,"poblacion").toString()+"+"+
					getCliente().getCliente().getFieldByNameFromIndex(0,"direccion").toString();
	}

	@Override
	public String getTituloDocumento(Context contexto) 
	{
		return contexto.getString(R.string.pedidoscliente);
	}	
	
	
	/**
	 * Fills three header keys, with idpedclic as a string and idusuarios from contextoApp, then
	 * adds the tables under "data".
	 */
	public JSONObject getJSON()
	{
		JSONObject Json=new JSONObject();
		try 
		{
			CTField claveregtabladocumentos;
			Json.put("objeto", "albaclic");
			
			
			claveregtabladocumentos=fpedidos.getFieldByNameFromIndex(0, "idpedclic");
			Json.put("idpedclic",claveregtabladocumentos.asString());
			Json.put("idusuarios", contextoApp.getIdusuarios().toString());
			// Array order is fixed: header JSON first, line table second.
			JSONArray ja=new JSONArray();
			ja.put(fpedidos.getJSON());
			ja.put(fdetalleventas.getJSON());
			// accumulate on a key not yet present stores the value as put would, so "data" holds
			// the two-element array itself.
			Json.accumulate("data",ja);	
		} catch (JSONException e) {
			e.printStackTrace();
		}				
		
		// After a JSONException the partly filled object is still returned.
		return Json;
	}
	@Override
	public String getJSONString() 
	{
		return getJSON().toString();
	}	

	/**
	 * Names the header field that addpedclic fills with the state title.
	 */
	@Override
	public String getCampoEstado() {
		return "estadopedidos";
	}
	
	@Override
	public boolean getControlLote() {
		return false;
	}
	
	@Override
	public String getNombreTablaMaestra(){
		// Matches the table name given to fpedidos in both constructors.
		return "pedclic";
	}	
}
