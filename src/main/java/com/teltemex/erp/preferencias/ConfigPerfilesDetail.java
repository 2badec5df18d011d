/*
 * Shows one connection profile from the profile table in a form and lets the user save it, delete
 * it or leave, each behind a confirmation dialog. onCreate reads the id from the intent extra
 * idperfiles, loads the row through PerfilRepo and copies it into the widgets, while onClick
 * routes the three buttons and the server checkbox. Saving runs validaDatos first, then
 * preguntaSalirYgrabar, then guardar, which inserts when the id is 0 and updates otherwise. Save,
 * delete and leave all end in devuelveResultado, which finishes with RESULT_OK and a boolean extra
 * estadomto telling the caller whether the table changed. The back key and the action bar home
 * button both go through the same leave-without-saving dialog.
 */
package com.teltemex.erp.preferencias;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.tablas.Perfiles.PerfilRepo;
import com.teltemex.erp.bdcom.tablas.Perfiles.Perfiles;

public class ConfigPerfilesDetail extends Activity implements View.OnClickListener{

	// Variable Local
	private String msgValidaDatos = "";
	/**
	 * Key of the profile being edited; 0 means a new profile, and guardar replaces it with the id
	 * returned by insert.
	 */
	private int _idperfiles=0;
	
	// Variables actionBar
   	private ActionBar actionBar;
	
	//Variables botones
	Button btnSave;
	Button btnDelete;
	Button btnClose;
	
	//Declaracion de variables
	EditText ettitulo;
	TextView tvservidor;
	EditText etservidor;
	TextView tvpuerto;
	EditText etpuerto;
	TextView tvalias;
	EditText etalias;
	EditText etnombreusuario;
	EditText etclaveusuario;
	EditText etnumeroterminal;
	CheckBox cbgpsactivado;
	CheckBox cbservidoragedum;
	TextView tvguidperfiles;
	EditText etguidperfiles;
	
	
	// Instanciacion de controles 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_perfiles_detail);
        
        //Mostrar la ActionBar con opcion home.-
        actionBar = getActionBar();
        // Enables the up arrow, whose click arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);       
        
 		// Instanciar Los Botones
        btnSave = (Button) findViewById(R.id.btnSave);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnClose = (Button) findViewById(R.id.btnClose);
                
        //Instanciacion de variables
        //Los controles para todos
        ettitulo = (EditText) findViewById(R.id.ettitulo);
    	tvservidor = (TextView) findViewById(R.id.tvservidor);
    	etservidor = (EditText) findViewById(R.id.etservidor);
    	tvpuerto = (TextView) findViewById(R.id.tvpuerto);
    	etpuerto = (EditText) findViewById(R.id.etpuerto);
    	tvalias = (TextView) findViewById(R.id.tvalias);
    	etalias = (EditText) findViewById(R.id.etalias);
    	etnombreusuario = (EditText) findViewById(R.id.etnombreusuario);
    	etclaveusuario = (EditText) findViewById(R.id.etclaveusuario);
    	etnumeroterminal = (EditText) findViewById(R.id.etnumeroterminal);
    	cbgpsactivado = (CheckBox) findViewById(R.id.cbgpsactivado);
    	cbservidoragedum = (CheckBox) findViewById(R.id.cbservidoragedum);
        tvguidperfiles = (TextView) findViewById(R.id.tvguidperfiles);
    	etguidperfiles = (EditText) findViewById(R.id.etguidperfiles);
    	
    	
    	// Activa los Eventos onclick a los botones
        btnSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // Checkbox
        cbservidoragedum.setOnClickListener(this);
                
        //Iniciar variables de arranque
        Intent intentOrigen;
        
        //Rescata los datos enviados mediante el intent para actualizar 
        _idperfiles = 0;
        intentOrigen = getIntent();
        // A missing extra yields 0, which guardar later treats as a new profile and inserts.
        _idperfiles = intentOrigen.getIntExtra("idperfiles", 0);

        PerfilRepo _perfilesRepo = new PerfilRepo(this);
        Perfiles _perfiles = new Perfiles();
        
   		// The row is read even for id 0, and the form is filled from whatever object getPerfilById
   		// returns.
   		_perfiles = _perfilesRepo.getPerfilById(_idperfiles);
    	ettitulo.setText(String.valueOf(_perfiles.titulo));
    	etservidor.setText(String.valueOf(_perfiles.servidor));
    	etpuerto.setText(String.valueOf(_perfiles.puerto));
    	etalias.setText(String.valueOf(_perfiles.alias));
    	etnombreusuario.setText((String.valueOf(_perfiles.nombreusuario)));
    	etclaveusuario.setText((String.valueOf(_perfiles.claveusuario)));
    	etnumeroterminal.setText(String.valueOf(_perfiles.numeroterminal));
    	// The integer flags are stored as 1 or 0, and any value other than 1 shows as unchecked.
    	cbgpsactivado.setChecked((_perfiles.gpsactivado == 1));
        // The GPS flag is shown read-only, so guardar writes back the loaded state unchanged
        // because the user cannot toggle it.
        cbgpsactivado.setEnabled(false);
        cbservidoragedum.setChecked((_perfiles.servidoragedum == 1));

    	
    	etguidperfiles.setText(String.valueOf(_perfiles.guidperfiles));           

        // Segun el estado del check se ocultan los campos de servidor y puerto
        if(cbservidoragedum.isChecked() == true){
        	tvservidor.setVisibility(View.GONE);
        	etservidor.setVisibility(View.GONE);
        	tvpuerto.setVisibility(View.GONE);
        	etpuerto.setVisibility(View.GONE);
        	tvalias.setVisibility(View.VISIBLE);
        	etalias.setVisibility(View.VISIBLE);
        	tvguidperfiles.setVisibility(View.VISIBLE);
        	etguidperfiles.setVisibility(View.VISIBLE);
        	
        }else{
        	tvservidor.setVisibility(View.VISIBLE);
        	etservidor.setVisibility(View.VISIBLE);
        	tvpuerto.setVisibility(View.VISIBLE);
        	etpuerto.setVisibility(View.VISIBLE);
        	tvalias.setVisibility(View.VISIBLE);
        	etalias.setVisibility(View.VISIBLE);
        	tvguidperfiles.setVisibility(View.VISIBLE);
        	etguidperfiles.setVisibility(View.VISIBLE);
        }
        Utilidades.escondeteclado(this);
    }

    @Override
	// Metodo para los eventos onclick de cada boton
    public void onClick(View v) { 
         // Views are compared by identity; findViewById returns the same instance that fired the
         // click, so == is enough to tell the buttons apart.
         if (v == findViewById(R.id.btnSave) ){
        	 //Guardar datos
        	 if (validaDatos()){
        		 preguntaSalirYgrabar();
        	 } else {
        		 Utilidades.muestraVentanaMensaje(this, getResources().getString(R.string.errorvalidacion), msgValidaDatos, 2);
        	 }
         } else if (v == findViewById(R.id.btnDelete) ){
        	 // Borrar
        	 preguntaSalirYborrar();
         } else if (v == findViewById(R.id.btnClose) ){
        	 // Cerrar 
        	 preguntaSalirsingrabar();
         }else if (v == findViewById(R.id.cbservidoragedum) ){
        	// isChecked already reflects the new state when the click listener runs, so checking
        	// the box hides server and port and unchecking it shows them again.
        	CheckBox chk = (CheckBox) v;
           	if (chk.isChecked()){
            	tvservidor.setVisibility(View.GONE);
            	etservidor.setVisibility(View.GONE);
            	tvpuerto.setVisibility(View.GONE);
            	etpuerto.setVisibility(View.GONE);
            	tvalias.setVisibility(View.VISIBLE);
            	etalias.setVisibility(View.VISIBLE);
            	tvguidperfiles.setVisibility(View.VISIBLE);
            	etguidperfiles.setVisibility(View.VISIBLE);
           	} else {
            	tvservidor.setVisibility(View.VISIBLE);
            	etservidor.setVisibility(View.VISIBLE);
            	tvpuerto.setVisibility(View.VISIBLE);
            	etpuerto.setVisibility(View.VISIBLE);
            	tvalias.setVisibility(View.VISIBLE);
            	etalias.setVisibility(View.VISIBLE);
            	tvguidperfiles.setVisibility(View.VISIBLE);
            	etguidperfiles.setVisibility(View.VISIBLE);
           	}
       }
    }
    
    /**
     * Deletes the row with the current id, confirms with a toast and closes with estadomto true so
     * the caller can refresh its list.
     */
    private void eliminar() {
    	PerfilRepo _perfilesRepo = new PerfilRepo(this);
    	_perfilesRepo.delete(_idperfiles);            
	    Utilidades.muestraMensajeToast(this, getResources().getString(R.string.tareaOK), Toast.LENGTH_SHORT);
	    devuelveResultado(true);      
}
   
   /**
    * Only the title is required, and a title made of spaces passes because isEmpty tests for
    * length zero. Each failing field appends one line, its label followed by the required-field
    * text, so further rules can be added as more ifs that append to the message.
    */
   private boolean validaDatos(){
	   msgValidaDatos = "";
	   boolean opcionOK = true;
		if (ettitulo.getText().toString().isEmpty()){
			msgValidaDatos += getString(R.string.titulo) + " : " +  
			 getString(R.string.datoobligatorio) + " \n";
            opcionOK = false;
		}  
		return opcionOK;
   }
	   
   /**
    * Builds a new Perfiles from the form. Server and port are read even while hidden, so their
    * earlier text is still stored when the Teltemex server flag is on.
    */
   private void guardar() {
	   	// Instanciamos perfilesrepo
		PerfilRepo _perfilesRepo = new PerfilRepo(this);
		Perfiles _perfiles = new Perfiles();
        
		_perfiles.titulo = ettitulo.getText().toString();
		_perfiles.servidor = etservidor.getText().toString();
	    _perfiles.puerto = etpuerto.getText().toString();
	    _perfiles.alias = etalias.getText().toString();
	    _perfiles.nombreusuario = etnombreusuario.getText().toString();
	    _perfiles.claveusuario = etclaveusuario.getText().toString();
	    _perfiles.numeroterminal = etnumeroterminal.getText().toString();
	    
	    if (cbgpsactivado.isChecked()==true){
        	_perfiles.gpsactivado = 1;
        } else {
        	_perfiles.gpsactivado = 0;
        } 	
	      
	    if (cbservidoragedum.isChecked()==true){
        	_perfiles.servidoragedum = 1;
        } else {
        	_perfiles.servidoragedum = 0;
        }	   
	                
	    _perfiles.guidperfiles = etguidperfiles.getText().toString();       
	
		// Utilizaremos el idperfiles, como identificador unico. 
	    _perfiles.idperfiles = _idperfiles;
		
	    // Example: when the form is opened without the extra, _idperfiles is 0, so the profile is
	    // inserted and the field takes the new id; when it is opened with id 5, update overwrites
	    // the row with id 5.
	    if(_idperfiles==0) {
	    	_idperfiles = _perfilesRepo.insert(_perfiles);
	    	Utilidades.muestraMensajeToast(this, getResources().getString(R.string.tareaOK), Toast.LENGTH_SHORT);
		    devuelveResultado(true);      
	    } else {
	    	_perfilesRepo.update(_perfiles);			
	    	Utilidades.muestraMensajeToast(this, getResources().getString(R.string.tareaOK), Toast.LENGTH_SHORT);
	    	devuelveResultado(true);
	    }   //else-if  
	}  // guardar
   
   
    /**
     * Always reports RESULT_OK, so the caller tells a cancel from a change only by the estadomto
     * extra, which is true after save or delete and false after leaving without saving. finish
     * closes the form in every case.
     */
    public void devuelveResultado(Boolean concambios) {
		Intent devolverDatos = new Intent();
		devolverDatos.putExtra("estadomto", concambios);
		setResult(Activity.RESULT_OK, devolverDatos);
		finish();
	}

	
	
	/**
	 * The negative button does nothing, so the dialog just closes and the form stays open with its
	 * edits.
	 */
	private void preguntaSalirsingrabar() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setIcon(R.drawable.ic_cancel);	
         builder.setTitle(getResources().getString(R.string.quieresalirsinguardar));
                                		
         builder.setPositiveButton(getResources().getString(R.string.salir), new DialogInterface.OnClickListener() {
         	public void onClick(DialogInterface dialog, int which) {
         		devuelveResultado(false);
        	}
         });

         builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
         	public void onClick(DialogInterface dialog, int which) {	
         }
		});
		
		builder.show();
	}
   
	
	/**
	 * Saving happens only from the positive button; choosing no keeps the form open with the data
	 * still unsaved.
	 */
	private void preguntaSalirYgrabar() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setIcon(R.drawable.ic_save);		 
		 builder.setTitle(getResources().getString(R.string.quieresaliryguardar));
       
		 builder.setPositiveButton(getResources().getString(R.string.guardar), new DialogInterface.OnClickListener() {
       	 public void onClick(DialogInterface dialog, int which) {	
         	guardar();	
       	 }
		 });

		 builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
         	public void onClick(DialogInterface dialog, int which) {	
         }
		 });
		
		builder.show();
	}
    
	
    /**
     * The delete runs only from the positive button, and the negative one leaves the form open.
     */
    private void preguntaSalirYborrar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_borrar); 
        builder.setTitle(getResources().getString(R.string.quieresaliryborrar));
               
        builder.setPositiveButton(getResources().getString(R.string.borrar), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        eliminar();		
           }
        });
        
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {	
          }
        });
        builder.show();
    }
    
    
    // ************************ Opciones de MENU  *******************************    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow asks the same question as the back key instead of closing the form
            // directly.
            case android.R.id.home:
            	preguntaSalirsingrabar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the system does not finish the activity, and the
        // dialog decides whether to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
 	   		preguntaSalirsingrabar();
 	   		return true;
        }
        return super.onKeyDown(keyCode, event);
    }
} // ConfigPerfilesDetail
