/*
 * Rebuilds local SQLite tables from a JSON payload: an array of objects, each mapping table names
 * to arrays of records. The JSON constructor opens the shared DBAdaptador, passes every array
 * element to procesaJSON_Tablas and closes the database in a finally block. For each table,
 * camposTabla derives column definitions from the first record. The table is then dropped,
 * recreated with a primary key on "id" plus its lowercased name, and refilled by insertaRegistros.
 * The context-only constructor just opens the database and leaves existTable and closeBD to the
 * caller.
 */
package com.teltemex.erp.bdcom.tablas.mantenimientos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teltemex.erp.bdcom.DBAdaptador;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CActualizaMtosEnBD {

	/**
	 * Shared adapter from DBAdaptador.getInstance(). Every query here goes through it, so it must
	 * be open before existTable or the private builders run.
	 */
	DBAdaptador fbasededatos;
	
	//----------------------------------------------------------------------------------------------
	public CActualizaMtosEnBD(Context fcontext)	{
	//----------------------------------------------------------------------------------------------
		
		fbasededatos= DBAdaptador.getInstance();
		// The database stays open after this constructor returns, and the caller ends it with
		// closeBD.
		fbasededatos.open(fcontext);
			
	}

	//----------------------------------------------------------------------------------------------
	public CActualizaMtosEnBD(Context fcontext, JSONArray json)	{
	//----------------------------------------------------------------------------------------------
		
		int i;	
		
		fbasededatos= DBAdaptador.getInstance();

		// With a null array nothing is opened, so nothing needs closing either.
		if (json!=null) {

			fbasededatos.open(fcontext);
			
			// The try wraps the whole loop, so a JSONException on one element stops the elements
			// after it, while finally still closes the database.
			try {
				for (i=0; i<json.length(); i++)	{
					procesaJSON_Tablas(json.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				fbasededatos.close();
			}
		}
	}
	
	//----------------------------------------------------------------------------------------------
	public boolean existTable(String tablename) {
	//----------------------------------------------------------------------------------------------
		
	    boolean exist=false;
	    Cursor cursor;

	    // creaTabla stores tables under lowercased names and the = comparison on sqlite_master is
	    // case-sensitive, so the name is lowercased to match; "Clientes" finds the table
	    // "clientes".
	    cursor = fbasededatos.getDb().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?;", new String[] { tablename.toLowerCase() }); 
		if (cursor.getCount() > 0) {
			exist=true;
	    }
	    cursor.close();
	    return exist;
	}
	
	//----------------------------------------------------------------------------------------------
	public void closeBD()	{
	//----------------------------------------------------------------------------------------------

		if (fbasededatos.getDb().isOpen()) {
			// Closing is skipped when the handle is already closed, so a second call does nothing.
			fbasededatos.close();
		}
	}
	
	//----------------------------------------------------------------------------------------------
	private void procesaJSON_Tablas(JSONObject json) {
	//----------------------------------------------------------------------------------------------
		
		String nombreTabla;
		String strCampos;
		
		if (json!=null) {

			// Each key is a table name whose value should be a JSONArray of records; any other
			// value gives empty column definitions and the table is left untouched.
			Iterator<?> iterator = json.keys();			
			while(iterator.hasNext()) {
				nombreTabla = (String)iterator.next();
				try {
					strCampos=camposTabla(nombreTabla, json.get(nombreTabla));
					// An empty array also lands here, because camposTabla cannot read a first
					// record, so the existing table and its rows are kept.
					if (strCampos.length()==0) {
						continue;
					}
					// Dropping before creating makes every sync a full replace, because CREATE
					// TABLE IF NOT EXISTS alone would keep the old table and its old rows.
					borrarTabla(nombreTabla);
					creaTabla(nombreTabla, strCampos);
					insertaRegistros(nombreTabla, json.get(nombreTabla));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
		
	}

	//----------------------------------------------------------------------------------------------
	private void insertaRegistros(String nombretabla, Object objetojson) {
	//----------------------------------------------------------------------------------------------
		
		int i;
		JSONObject jsonregistro;
		Iterator<?> iterator;
		String nombrecampo;
		String valor;
				
		if (objetojson instanceof JSONArray) {
			JSONArray jsonregistros = (JSONArray)objetojson;	
			// One ContentValues is reused for all records and cleared after each insert, so the
			// columns of one record do not carry into the next.
			ContentValues newregistros = new ContentValues();
			
			for (i=0; i<jsonregistros.length(); i++) {
				try {
					jsonregistro = jsonregistros.getJSONObject(i);
					
					iterator = jsonregistro.keys();		
					while(iterator.hasNext()) {
						nombrecampo = (String)iterator.next();
						
						// getString turns numbers and booleans into text, and a value whose text
						// is "null" becomes a SQL NULL instead of the four-letter string.
						valor = jsonregistro.getString(nombrecampo);
						
						if (valor.equals("null")) {
							valor=null;
						}
						
						newregistros.put(nombrecampo, valor);
					}
					
					fbasededatos.insert(nombretabla, newregistros);
					newregistros.clear();
										
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		}		
	}
	
	//----------------------------------------------------------------------------------------------
	private void creaTabla(String nombretabla, String strcampos) {
	//----------------------------------------------------------------------------------------------
		
		String sql="CREATE TABLE IF NOT EXISTS "+quoteIdentifier(nombretabla.toLowerCase())+" ("+strcampos+", PRIMARY KEY( "+quoteIdentifier("id"+nombretabla.toLowerCase())+"))";
		// For table "Clientes" and field text F this runs CREATE TABLE IF NOT EXISTS "clientes"
		// (F, PRIMARY KEY( "idclientes")), so the records must carry a field named id plus the
		// lowercased table name.
		fbasededatos.executeQuery(sql);
			
	}
	
	//----------------------------------------------------------------------------------------------
	private void borrarTabla(String nombretabla) {
	//----------------------------------------------------------------------------------------------

		String sql="DROP TABLE IF EXISTS "+quoteIdentifier(nombretabla);
		fbasededatos.executeQuery(sql);		
		
	}

	//----------------------------------------------------------------------------------------------
	private static String quoteIdentifier(String nombre) {
	//----------------------------------------------------------------------------------------------

		return "\""+nombre.replace("\"", "\"\"")+"\"";
	}
	
	//----------------------------------------------------------------------------------------------
	private String camposTabla(String fnombretabla, Object objetojson) {
	//----------------------------------------------------------------------------------------------
		
		String strcampos="";
		String nombreCampo;
		String tipoCampo;
		JSONObject jsonregistro=null;
		
		Iterator<?> iterator;

		if (objetojson instanceof JSONArray) {
			JSONArray jsonregistros = (JSONArray)objetojson;	
			
		        jsonregistro=null;
				try {
					// With an empty array this throws, and the method returns "", which
					// procesaJSON_Tablas treats as a skip.
					jsonregistro = (JSONObject) jsonregistros.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
					return strcampos;
				}
				
				// the field definitions are taken from the first record
				iterator = jsonregistro.keys();			
				while(iterator.hasNext()) {
					nombreCampo = (String)iterator.next();

					try {
						// Column types reflect the first record only, and a key missing from that
						// record gets no column at all.
						tipoCampo = DBAdaptador.getTypeAsString(DBAdaptador.getSqliteDataType(jsonregistro.get(nombreCampo)));
						if (strcampos.length()>0) {
							strcampos=strcampos+", ";
						}
						// For a first record {"idclientes":5,"nombre":"Ana"} the result reads
						// "idclientes" T1, "nombre" T2, where T1 and T2 are the type texts
						// returned by DBAdaptador; quoting lets reserved words and spaces serve as
						// names.
						strcampos=strcampos+quoteIdentifier(nombreCampo)+" "+tipoCampo;
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				
		}
		
		return strcampos;
	}
	
	
}
