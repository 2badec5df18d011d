/*
 * Launch screen that chooses a connection profile before opening the company screen. On create it
 * reads the id of the last used profile from preferences, then getPerfiles makes sure the local
 * perfiles table exists with all its columns and counts its rows. With no rows it blanks the
 * stored connection settings, and with one row it copies that row into preferences; in both cases
 * it moves straight on. With several rows it fills parallel lists and shows a spinner for the user
 * to pick from. Both paths that pick a profile call checkCambiarPerfil before saving the settings
 * and starting SplashEmpresas.
 */
package com.teltemex.erp.Splash;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.BuildConfig;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadBase;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.preferencias.Preferencias;

import java.util.ArrayList;

public class Splash extends actividadBase {
	
	/**
	 * A delay of zero means the background thread in ejecutaSplashPerfiles moves on to the company
	 * screen at once.
	 */
	private static final long SPLASH_SCREEN_DELAY = 0L;
	private TextView _ftvversion;
	private TextView _ftvphp;
	
	    /**
	     * Values of the profile being applied, filled either from the single database row or from
	     * the spinner entry the user picks.
	     */
	    int fidperfiles;
        /**
         * Id of the profile used last time, read from preferences with "0" as the default;
         * checkCambiarPerfil compares the chosen id against it.
         */
        String fidperfiles_last;
	    String ftitulo;
        String fservidor;
        String fpuerto;
        String falias;
        String fnombreusuario;
        String fclaveusuario;
        String fnumeroterminal;
        String fgpsactivado = "0";
        String fservidoragedum = "0";
        String fguidperfiles;
        
        /**
         * Parallel lists kept index by index: entry 0 is the "select a profile" placeholder and
         * entry n is the n-th row of perfiles, so a spinner position reads the same profile from
         * every list.
         */
        ArrayList<String> arrayIdPerfil;
        ArrayList<String> arrayTituloPerfil;
        ArrayList<String> arrayServidorPerfil;
        ArrayList<String> arrayPuertoPerfil;
        ArrayList<String> arrayAliasPerfil;
        ArrayList<String> arrayNombreusuarioPerfil;
        ArrayList<String> arrayClaveusuarioPerfil;
        ArrayList<String> arrayNumeroterminalPerfil;
        ArrayList<String> arrayGpsactivadoPerfil;
        ArrayList<String> arrayServidoragedumPerfil;
        ArrayList<String> arrayGuidperfilesPerfil;
        
	    private Spinner spinnerlistaperfiles;
	    
	    private TextView tvseleccionperfil;
	    
	    ProgressBar progressBar;
	    
		Preferencias _p;
			      
        DBAdaptador fbasededatos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // Removes title bar

		setContentView(R.layout.activity_splash_perfiles);
		setTitle(getResources().getString(R.string.app_name));
		
		TextView btnagedum = (TextView) findViewById(R.id.tvagedumcom);

        btnagedum.setOnClickListener(new View.OnClickListener() {
        	// Botón/Link para ir a la página web
       	 @Override
       	 public void onClick(View v) {
       	  lanzaWeb( "http://www.erp-vendor.example" ); 
       	 }
        });
        
        ImageView ivagora = (ImageView) findViewById(R.id.ivlogoagora);

        ivagora.setOnClickListener(new View.OnClickListener() {
        	// Imagen/Link para ir a la página web
       	 @Override
       	 public void onClick(View v) {
       	  lanzaWeb( "http://www.erp-vendor.example" ); 
       	 }
        });
        
        tvseleccionperfil = (TextView) findViewById(R.id.tvseleccionperfil);
        spinnerlistaperfiles = (Spinner) findViewById(R.id.spinnerlistaperfiles);

         _ftvversion = (TextView) findViewById(R.id.tvversion);
         // Shows the version string followed by the build code and name, for example "<versionapp>
         // (68) - 8.27   /v8.r".
         _ftvversion.setText(getResources().getString(R.string.versionapp) + " (" + BuildConfig.VERSION_CODE + ") - " + BuildConfig.VERSION_NAME + "   /v8.r");
         
         progressBar = (ProgressBar) findViewById(R.id.idprogressbar);
        	
         // The id must be read before getPerfiles, because applying a profile overwrites
         // "idperfiles" in these preferences.
         _p = new Preferencias(this, false);
         
         // leer id del último perfil utilizado, para saber si se cambia de perfil.
         try {
        	 fidperfiles_last = _p.getValue("idperfiles","0");
        	 // If reading the last id or loading the profiles throws, the screen still moves on
        	 // without a profile.
        	 getPerfiles();

         } catch (Exception e) {
        	 // no se pudo leer el perfil; continuar sin él
        	 ejecutaSplashPerfiles();
         }
		  	                
	}

	private void getPerfiles() {
		// presentar perfiles.
		
		fbasededatos = DBAdaptador.getInstance();
		// Every return path releases this connection in the finally block below.
		fbasededatos.open(AgoraERP.getAppContext());
		Cursor cursor = null;
		
		try {
			// When the table can be neither created nor migrated, no profile is read and the
			// screen goes straight on.
			if (tablaPerfilesOK() == true) {
			String sql = "SELECT * FROM perfiles";
			cursor = fbasededatos.getDb().rawQuery(sql, null);
			if (cursor.getCount()==0) {
				// With no profiles, the connection settings are cleared so that values from an
				// earlier profile do not carry over.
				_p.setServidor("");
				_p.setPuerto("");
				_p.setAlias("");
				_p.setNombreusuario("");
				_p.setClaveusuario("");
				_p.setNumeroterminal("");
				_p.setGpsactivado("0");
				_p.setServidoragedum("1");
				_p.setGuidperfiles("");
				_p.save();
				Log.e("PERFILES", "NO EXISTEN perfiles");
				// no existen perfiles; continuamos al acceso a empresas
				// sin perfil
				ejecutaSplashPerfiles();
			}
			else if (cursor.getCount()==1) {
				// solo existe un perfil; continuamos al acceso a empresas
			  if (cursor.moveToFirst())	{
	        		// The column indexes depend on the order in the CREATE statement. Columns
	        		// added later by ALTER are appended in the same order, so servidoragedum stays
	        		// at 9 and guidperfiles at 10.
	        		fidperfiles = cursor.getInt(0);
	    			ftitulo = cursor.getString(1);
	                fservidor = cursor.getString(2);
	                fpuerto = cursor.getString(3);
	                falias = cursor.getString(4);
	                fnombreusuario = cursor.getString(5);
	                fclaveusuario = cursor.getString(6);
	                fnumeroterminal = cursor.getString(7);
	                fgpsactivado = cursor.getString(8);
	                fservidoragedum = cursor.getString(9);
	                fguidperfiles = cursor.getString(10);
	                
	            	// Runs before the settings are saved, so the change flag and the stored id
	            	// match the profile being applied.
	            	checkCambiarPerfil();
	                
	                _p.setServidor(fservidor);
	                _p.setPuerto(fpuerto);
	                _p.setAlias(falias);
	                _p.setNombreusuario(fnombreusuario);
	                _p.setClaveusuario(fclaveusuario); 
	                _p.setNumeroterminal(fnumeroterminal); 
	                _p.setGpsactivado(fgpsactivado);
	                _p.setServidoragedum(fservidoragedum);
	                _p.setGuidperfiles(fguidperfiles);
	                
	                _p.save();
	        		

			  }
			  Log.e("PERFILES", "SOLO EXISTE 1 perfil");
			  // solo existe un perfil; continuamos al acceso a empresas
			  ejecutaSplashPerfiles();
			}
			else {
	            // dejamos el spinner con la lista de perfiles;
				// la primera entrada pide elegir un perfil del combo
				arrayIdPerfil = new ArrayList<String>();
				arrayTituloPerfil = new ArrayList<String>();
                arrayServidorPerfil = new ArrayList<String>();
                arrayPuertoPerfil = new ArrayList<String>();
                arrayAliasPerfil = new ArrayList<String>();
                arrayNombreusuarioPerfil = new ArrayList<String>();
                arrayClaveusuarioPerfil = new ArrayList<String>();
                arrayNumeroterminalPerfil = new ArrayList<String>();
                arrayGpsactivadoPerfil = new ArrayList<String>();
                arrayServidoragedumPerfil = new ArrayList<String>();
                arrayGuidperfilesPerfil = new ArrayList<String>();

				// The placeholder takes position 0, so the first database row lands at index 1.
				// With 3 profiles every list holds 4 entries.
				arrayIdPerfil.add("0");
				arrayTituloPerfil.add(getResources().getString(R.string.seleccioneperfil));
                arrayServidorPerfil.add("");
                arrayPuertoPerfil.add("");
                arrayAliasPerfil.add("");
                arrayNombreusuarioPerfil.add("");
                arrayClaveusuarioPerfil.add("");
                arrayNumeroterminalPerfil.add("");
                arrayGpsactivadoPerfil.add("");
                arrayServidoragedumPerfil.add("");
                arrayGuidperfilesPerfil.add("");
				

				// The cursor starts before the first row, so the first moveToNext reads row one
				// and no row is skipped.
				while (cursor.moveToNext())	{
					 // si tiene más de un perfil, presentar combo con perfiles
				      arrayIdPerfil.add(Integer.toString(cursor.getInt(0)));
				      arrayTituloPerfil.add(cursor.getString(1));
	                  arrayServidorPerfil.add(cursor.getString(2));
	                  arrayPuertoPerfil.add(cursor.getString(3));
	                  arrayAliasPerfil.add(cursor.getString(4));
	                  arrayNombreusuarioPerfil.add(cursor.getString(5));
	                  arrayClaveusuarioPerfil.add(cursor.getString(6));
	                  arrayNumeroterminalPerfil.add(cursor.getString(7));
	                  arrayGpsactivadoPerfil.add(cursor.getString(8));
	                  arrayServidoragedumPerfil.add(cursor.getString(9));
	                  arrayGuidperfilesPerfil.add(cursor.getString(10));
				  } 
				Log.e("PERFILES", "EXISTEN " + cursor.getCount() +" perfiles");
				 exitCallEligePerfil();
			 }
			} else {
				ejecutaSplashPerfiles();
			}
			
		} catch (Exception e) {
  	    	e.printStackTrace();
  	    }finally {
  	    	if (cursor != null) cursor.close();
  	    	fbasededatos.close();		
  	    }
		

	}


	private void checkCambiarPerfil() {
		// The int id is compared as text with the stored value. For example, a stored "3" and a
		// chosen id 5 set cambioperfil to true, and then "5" is stored.
		if (Integer.toString(fidperfiles).equals(fidperfiles_last)) {
			_p.setValueBoolean("cambioperfil",false);
		} else {
			_p.setValueBoolean("cambioperfil",true);
		}
		
        _p.setValue("idperfiles", Integer.toString(fidperfiles));
        _p.save();

	}


	/**
	 * Returns true once the table exists with the servidoragedum and guidperfiles columns, whether
	 * it was just created or just altered. Any exception yields false.
	 */
	private boolean tablaPerfilesOK() {
		// comprueba si existe la tabla perfiles; la crea o le añade los campos que le falten.
		
		try {
			if (this.TableExists("perfiles") == false) {
	          String creaTablaPerfiles = "CREATE TABLE IF NOT EXISTS " +
	          "perfiles".toLowerCase() +	" (idperfiles INTEGER PRIMARY KEY, titulo TEXT, servidor TEXT, puerto TEXT, alias TEXT, nombreusuario TEXT, claveusuario TEXT, numeroterminal TEXT, gpsactivado INTEGER DEFAULT 0, servidoragedum INTEGER DEFAULT 0, guidperfiles TEXT )";
	 				   
	          fbasededatos.executeQuery(creaTablaPerfiles);
	          Log.e("PERFILES", "Tabla perfiles CREADA");
	          
	          return true;
			} else {
				Cursor cursor;
		        String sql_subconsulta = "SELECT * FROM perfiles limit 1";
			    cursor = fbasededatos.getDb().rawQuery(sql_subconsulta, null);

				// getColumnIndex returns -1 when the column is absent, which marks a table created
				// before that column existed.
				int indexServidoragedum = cursor.getColumnIndex("servidoragedum");
				
				if (indexServidoragedum == -1) {
					Log.e("PERFILES", "CREAR CAMPO servidoragedum");
					fbasededatos.executeQuery("ALTER TABLE perfiles ADD COLUMN servidoragedum INTEGER DEFAULT 0 ");
					Log.e("PERFILES", "CAMPO servidoragedum CREADO");
				}
				
				
				int indexGuidPerfiles = cursor.getColumnIndex("guidperfiles");
				
				if (indexGuidPerfiles == -1) {
					Log.e("PERFILES", "CREAR CAMPO guidperfiles");
					fbasededatos.executeQuery("ALTER TABLE perfiles ADD COLUMN guidperfiles TEXT ");
					Log.e("PERFILES", "CAMPO guidperfiles CREADO");
				}
                // Both column checks read from this cursor, so it can only be closed after them.
                cursor.close();
                
				return true;
			}			
		} catch (Exception e) {
 	        Log.e("PERFILES", "Tabla perfiles ERROR");
 	        return false;
 	    }
	}
	
	/**
	 * Treats any failure of a one-row query on the table as the table being absent.
	 */
	private boolean TableExists(String tablename) {
		
		try {
		    String sql_subconsulta = "SELECT * FROM " + tablename + " limit 1";
		    Cursor cursor = fbasededatos.getDb().rawQuery(sql_subconsulta, null);
		    cursor.close();
			Log.e("PERFILES", "Tabla perfiles EXISTE");
		    return true;
		} catch (Exception ex) {
			Log.e("PERFILES", "Tabla perfiles NO EXISTE");
	     return false;
	    }
	}
	
	/**
	 * Moves to the company screen from a background thread after SPLASH_SCREEN_DELAY. An
	 * interruption or any other exception is swallowed, and the screen then stays where it is.
	 */
	private void ejecutaSplashPerfiles() {
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(SPLASH_SCREEN_DELAY); // esperar el retardo del splash

					// y continuar automáticamente
					exitCallSplash();
				} catch (Exception ex) {
				}
			}
		};
		splashTread.start();
	}

	protected void lanzaWeb(String url) {
		// Opens the address in whatever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW); 
    	intent.setData(Uri.parse(url)); 
    	startActivity(intent); 	
		
	}
	
	private void exitCallSplash() {
		// presentar la actividad de empresas y cerrar esta actividad
		// para que el botón de atrás no vuelva a ella
		startActivity(new Intent(getBaseContext(), SplashEmpresas.class));
		// Finishing here keeps the back button from returning to the profile screen.
		finish();

	}


// para perfiles de conexión.
	
	private void exitCallEligePerfil() {
		rellenaSpinnerListaPerfiles();
	}
	

	public void rellenaSpinnerListaPerfiles() {
		
		// Looks the spinner up again, so it does not depend on the field set in onCreate.
		spinnerlistaperfiles = (Spinner) findViewById(R.id.spinnerlistaperfiles);
		
		// The spinner shows only titles, while the other parallel lists supply the rest of the
		// chosen profile by the same position.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_simple,arrayTituloPerfil);
		spinnerlistaperfiles.setAdapter(adapter);
		spinnerlistaperfiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

				// la posición 0 es el texto de selección
				if (position>0) {

		        fidperfiles = Integer.parseInt(arrayIdPerfil.get(position));
				ftitulo = arrayTituloPerfil.get(position);
                fservidor = arrayServidorPerfil.get(position);
                fpuerto = arrayPuertoPerfil.get(position);
                falias = arrayAliasPerfil.get(position);
                fnombreusuario = arrayNombreusuarioPerfil.get(position);
                fclaveusuario = arrayClaveusuarioPerfil.get(position);
                fnumeroterminal = arrayNumeroterminalPerfil.get(position);
                fgpsactivado = arrayGpsactivadoPerfil.get(position);
                fservidoragedum = arrayServidoragedumPerfil.get(position);
                fguidperfiles = arrayGuidperfilesPerfil.get(position);
                              			        
                // The column is INTEGER, so getString yields "1" for a predefined-server profile.
                // Its server, port and alias are then replaced with fixed values before saving.
                if (fservidoragedum.equals("1")) {
        			// perfil con servidor predefinido.
        			fservidor = "http://";
        			fpuerto = "80";
        			falias = "";
        		}

                checkCambiarPerfil();

                _p.setServidor(fservidor);
                _p.setPuerto(fpuerto);
                _p.setAlias(falias);
                _p.setNombreusuario(fnombreusuario);
                _p.setClaveusuario(fclaveusuario); 
                _p.setNumeroterminal(fnumeroterminal); 
                _p.setGpsactivado(fgpsactivado);
                _p.setServidoragedum(fservidoragedum);
                _p.setGuidperfiles(fguidperfiles);
                _p.save();

				// continuar al acceso a empresas
				  exitCallSplash();

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		 // The progress bar stays visible until this point, when the profile list is ready for a
		 // choice.
		 progressBar.setVisibility(View.GONE);
		 tvseleccionperfil.setVisibility(View.VISIBLE);
		 spinnerlistaperfiles.setVisibility(View.VISIBLE);
	}    
	
}
