/*
 * Shows and edits the general tab of a notice record (CAviso) that the host actividadMto activity
 * owns. onCreate caches the record and works out whether the current user created it. onCreateView
 * binds the widgets, wires the call, email, panel-toggle and lookup handlers, and then enables
 * controls according to the edit state. onStart copies row 0 of the record into the widgets;
 * onPause, saveData and each accepted lookup result copy the widgets back. Lookups for notice type
 * and recipient user open BuscadorFromDB and BuscadorFromWeb, and keep the chosen id in the
 * field's tag and the title in its text.
 */
package com.teltemex.erp.fragmentos.Avisos;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.Avisos.CAviso;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoAvisosGeneral extends Fragment {

	private final String LOG_TAG = "test";
		
	EditText etidavisos;
	
	DateDisplayPicker ddpfecha;
	DateDisplayPicker ddpfechapreaviso;
	TimeDisplayPicker tdphora;
	
	/**
	 * Cached by assignRegistro in onCreate. The write-back, the mode checks and saveData go
	 * through this reference, while loading and the click handlers ask the host activity each
	 * time.
	 */
	protected CAviso fRegistroMto; 
	/**
	 * True only when the record's cuadromando field equals 1; habilitaControlesEdicion reads it to
	 * lock cbparatodos.
	 */
	boolean fcuadromando;
	
	ScrollView scrollmto;
	EditText etobservaciones;
	
	CheckBox cbcerrado;
	CheckBox cbpospuesto;
	CheckBox cbavisar;
	CheckBox cbparatodos;
	
	EditText etnombre;
	EditText etcontacto;
	EditText ettelefono;
	EditText ettelefono2;
	EditText etemail;
	EditText etusuarios;	
	
	ImageView btn_telefono;
	ImageView btn_telefono2;
	ImageView btn_email;
	
	private LinearLayout layoutotrosdatos;
	private LinearLayout layoutotrosdatoscabecera;
	ImageButton btnlayoutotrosdatos;
	
	TextView tvlayoutotrosdatos;
	
	/**
	 * Must run before getAccionMto or any modo_ method, since those dereference fRegistroMto
	 * without a null check.
	 */
	protected void assignRegistro(){
		fRegistroMto= (CAviso) this.getRegistroMto();
	};
	
	/**
	 * Casts the host activity, so attaching this fragment to any activity other than actividadMto
	 * throws ClassCastException.
	 */
	private CAviso getRegistroMto(){
		return (CAviso) ((actividadMto)this.getActivity()).getRegistroMto();
	}
	
	private Integer getAccionMto(){
		return fRegistroMto.getAccionMto();
	}
	
	/**
	 * Each modo_ method compares the record's maintenance action with one action constant.
	 */
	private boolean modo_view(){

		return 	(fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_VIEW.intValue()) ;
	}
	
	private boolean modo_insert(){
		return 	(fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT.intValue()) ;
	}
	
	private boolean modo_update(){
		return 	(fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_UPDATE.intValue()) ;
	}
	
	private boolean modo_delete(){
		return 	(fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_DELETE.intValue()) ;
	}	
	
	ImageView imgbuscartipoavisos;	
	EditText ettipoavisos;
	
	ImageView imgbuscarusuarios;	
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches them to decide
	 * which field receives the result.
	 */
	private final int c_buscartipoavisos=1;
	private final int c_buscarusuarios=2;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Runs before super.onCreate, which is fine because the activity is already attached at
		// this point and the record is read from it.
		this.assignRegistro();	
		
		// determinar si el registro del aviso ha sido creado por el usuario actual
		Preferencias preferencias = new Preferencias( AgoraERP.getAppContext(), true );
		// Compares the creator id of row 0, as a string, with the current user id from
		// preferences; for example, "12" matches an id of 12. Most edit controls depend on this
		// flag.
		creadoPormi=this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"usuariocrea").asString().equals(preferencias.getIdUsuarios().toString());
		
		super.onCreate(savedInstanceState);	
		
	};
		
	/**
	 * Starts false and is overwritten in onCreate before any view exists.
	 */
	Boolean creadoPormi=false;	
	
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

       	// Not attached to the container, because the fragment framework adds the returned view
       	// itself.
       	View view=inflater.inflate(R.layout.mto_avisos_general	, container, false);
       	
       	scrollmto=(ScrollView) view.findViewById(R.id.scroll_mto_avisos_general);          	       	
 
       	etidavisos=(EditText) view.findViewById(R.id.etidavisos);
    	etobservaciones=(EditText) view.findViewById(R.id.etobservaciones);
    	
       	etnombre=(EditText) view.findViewById(R.id.etnombre);
       	etcontacto=(EditText) view.findViewById(R.id.etcontacto);
       	ettelefono=(EditText) view.findViewById(R.id.ettelefono);
       	
    	btn_telefono=(ImageView) view.findViewById(R.id.btn_telefono);
    	// Dials the number stored in the record, not the text in ettelefono; an empty value does
    	// nothing.
    	btn_telefono.setOnClickListener(new View.OnClickListener() {
    		
			 
			@Override
			public void onClick(View v) {
				String numero=getRegistroMto().getAviso().getFieldByNameFromIndex(0,"telefono_ent").asString();				
				if (numero.length()>0){
					Utilidades.llamarTelefono(getActivity(), numero);				
				}				
			}
		});	
    	    	
       	ettelefono2=(EditText) view.findViewById(R.id.ettelefono2);  
    	btn_telefono2=(ImageView) view.findViewById(R.id.btn_telefono2);
    	// Same as the first phone button, but for the telefono2_ent field.
    	btn_telefono2.setOnClickListener(new View.OnClickListener() {
    		
			 
			@Override
			public void onClick(View v) {
				String numero=getRegistroMto().getAviso().getFieldByNameFromIndex(0,"telefono2_ent").asString();				
				if (numero.length()>0){
					Utilidades.llamarTelefono(getActivity(), numero);				
				}				
			}
		});	    	    	
    	
       	etemail=(EditText) view.findViewById(R.id.etemail);
    	btn_email=(ImageView) view.findViewById(R.id.btn_email);
    	// Opens an email to the record's email_ent address with an empty third argument; an empty
    	// address does nothing.
    	btn_email.setOnClickListener(new View.OnClickListener() {
    		
			 
			@Override
			public void onClick(View v) {
				
				if( getRegistroMto().getAviso().getFieldByNameFromIndex(0,"email_ent").asString().length()>0 ){
					Utilidades.enviarEmail(getActivity(), 
									new String[] {getRegistroMto().getAviso().getFieldByNameFromIndex(0,"email_ent").asString()},"");				
				}				
			}
		});	    	    	 

    	//Checkbox
    	cbavisar=(CheckBox) view.findViewById(R.id.cbavisar);
    	cbcerrado = (CheckBox) view.findViewById(R.id.cbcerrado);
    	cbparatodos=(CheckBox) view.findViewById(R.id.cbparatodos);
    	cbpospuesto=(CheckBox) view.findViewById(R.id.cbpospuesto);
    	
	   	//Parte de fecha, hora y preaviso
    	ddpfecha=(DateDisplayPicker) view.findViewById(R.id.dddfecha);
    	ddpfechapreaviso=(DateDisplayPicker) view.findViewById(R.id.dddfechapreaviso);
    	tdphora=(TimeDisplayPicker) view.findViewById(R.id.tdphora);

    	//Parte de layout de otros datos
    	layoutotrosdatoscabecera=(LinearLayout) view.findViewById(R.id.layoutotrosdatoscabecera);
		layoutotrosdatos=(LinearLayout) view.findViewById(R.id.layoutotrosdatos);
		tvlayoutotrosdatos=(TextView) view.findViewById(R.id.tvlayoutotrosdatos);
		btnlayoutotrosdatos=(ImageButton) view.findViewById(R.id.btnlayoutotrosdatos);
		// Toggles the extra-data panel. GONE becomes VISIBLE with the collapse icon and focus on
		// etemail; VISIBLE becomes GONE with the expand icon. INVISIBLE is left as it is.
		btnlayoutotrosdatos.setOnClickListener(new View.OnClickListener() {
    		
			 
			@Override
			public void onClick(View v) {
				focusfromothercontrol=true;
				if (layoutotrosdatos.getVisibility()== View.GONE){
					layoutotrosdatos.setVisibility(View.VISIBLE);
					//Asignamos imagen de versión hide
					ImageView img=(ImageView) v.findViewById(R.id.btnlayoutotrosdatos);
					img.setImageResource(R.drawable.ic_collapse_32);
					//ponemos el focus en el email sin lanzar la rutina click
					focusfromothercontrol=true;
					etemail.requestFocus();
				}else if(layoutotrosdatos.getVisibility()== View.VISIBLE){
					layoutotrosdatos.setVisibility(View.GONE);
					//Asignamos imagen de versión Show
					ImageView img=(ImageView) v.findViewById(R.id.btnlayoutotrosdatos);
					img.setImageResource(R.drawable.ic_expand_32);
				}
				focusfromothercontrol=false;
			}
		});    	
    	
    	    	
    	//Tipo de Avisos    	
    	ettipoavisos=(EditText) view.findViewById(R.id.ettipoavisos); 
    	// Clicks and focus gains both reach onClickGeneral. In touch mode, the first tap on an
    	// unfocused EditText only gives it focus and no click, so the focus path covers that tap.
    	ettipoavisos.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});		
		ettipoavisos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});		    	
    	imgbuscartipoavisos=(ImageView) view.findViewById(R.id.ivbuscartipoavisos);
    	// Clearing focus and then requesting it forces a new focus gain, so the lookup opens even
    	// when the field already had focus.
    	imgbuscartipoavisos.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				ettipoavisos.clearFocus();
				ettipoavisos.requestFocus();			
			}
		});    	
    	
    	//Para	
    	etusuarios=(EditText) view.findViewById(R.id.etusuarios); 
    	etusuarios.setOnClickListener(new View.OnClickListener() {	
			 
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});		
    	etusuarios.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});		    	
    	imgbuscarusuarios=(ImageView) view.findViewById(R.id.ivbuscarusuarios);
    	imgbuscarusuarios.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View v) {	
				etusuarios.clearFocus();
				etusuarios.requestFocus();			
			}
		});    	    	
    	
    	//Habilitamos o deshabilitamos los controles dependiendo de si la actividad esta editando
    	habilitaControlesEdicion(((actividadMto)this.getActivity()).getEditando());
    	
    	//solamente en modo insert capturamos el control de usuario para a quien va el aviso   	
    	LinearLayout layout=(LinearLayout) view.findViewById(R.id.lyusuarios);
    	if (this.modo_insert()){
    		etobservaciones.requestFocus();
    		layout.setVisibility(View.VISIBLE);
    	}else{
    		layout.setVisibility(View.GONE);
    	}
    	    
    	fcuadromando=false;
    	if (this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"cuadromando").asInteger()==1){
    		fcuadromando=true;
    	}
    	
       	return view;
    }    	
    
	@Override
	public void onStart() {
		//Cargamos Registro de Avisos
		cargaRegistroMto();
		
		super.onStart();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
			
	}
	/**
	 * The id is loaded only outside insert mode. When inserting, both the extra-data panel and its
	 * header are hidden.
	 */
	public void cargaRegistroMto(){
		
		//Cargamos id
		if (!this.modo_insert()){
			etidavisos.setText(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"idavisos").asString());			
		}else{
			//en modo insert quitamos efecto acordeón
			if (layoutotrosdatos.getVisibility()== View.VISIBLE){
				layoutotrosdatos.setVisibility(View.GONE);
			}
			if (layoutotrosdatoscabecera.getVisibility()== View.VISIBLE){
				layoutotrosdatoscabecera.setVisibility(View.GONE);
			}			
		}
		
		//Cargo usuario destino al que va el aviso y el campo de metadatos
		etusuarios.setText(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"para").asString());			
		// The tag keeps the recipient id as a string; actualizaRegistroMto turns it back through
		// Utilidades.idTagTovalue.
		etusuarios.setTag(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"idpara").asString());
		
		//Cargamos cheks
		cbpospuesto.setChecked(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"pospuesto").toString().equals("1"));
		cbcerrado.setChecked(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"cerradoparami").toString().equals("1"));
		
		// Any nonzero cerradoparami recolours the label; nothing here restores the default colour
		// for a zero value.
		if (this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"cerradoparami").asInteger()!=0){
	    	cbcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar)); 
		}
		
		cbavisar.setChecked(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"avisar").toString().equals("1"));
		cbparatodos.setChecked(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"paratodos").toString().equals("1"));
		
		//Cargamos observaciones
		etobservaciones.setText(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"observaciones").asString());
		
		//Cargamos datos del subcuadro
		etnombre.setText(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"nombre_ent").asString());
		etcontacto.setText(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"contacto_ent").asString());
		ettelefono.setText(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"telefono_ent").asString());
		ettelefono2.setText(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"telefono2_ent").asString());
		etemail.setText(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"email_ent").asString());
		
		//Cargamos campos de fecha,hora y preaviso
		ddpfecha.setDate(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"fecha").asDate());		
		ddpfechapreaviso.setDate(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"fechapreaviso").asDate());
		tdphora.setTime(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"hora").asTimeString());
		
		//Cargamos tipo de aviso
		ettipoavisos.setText(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"tipoavisos").asString());
		ettipoavisos.setTag(this.getRegistroMto().getAviso().getFieldByNameFromIndex(0,"idtipoavisos").asString());
		
	}
	
	@Override
	public void onPause() {
		// Copies widget values into the record before the fragment leaves the screen, so the host
		// sees the edits.
		actualizaRegistroMto();
		super.onPause();
	}	
	
	@Override
	public void onStop() {
		super.onStop();
	}
    
    
    /**
     * Reverses cargaRegistroMto field by field into row 0. Both lookup tags must be non-null. A
     * tag holds a String after loading and an Integer after a lookup; for example, an Integer 5
     * becomes "5" through toString.
     */
    public void actualizaRegistroMto(){
    	
    	//Cargamos id
		if (!this.modo_insert()){
			fRegistroMto.getAviso().getFieldByNameFromIndex(0,"idavisos").setValue(etidavisos.getText().toString());
		}
		
		//Asignamos usuario para el que esta el aviso
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"idpara").setValue(Utilidades.idTagTovalue(etusuarios.getTag().toString()));
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"para").setValue(etusuarios.getText().toString());
		
		//Actualizamos checks
		String valor="0";
		// Each checkbox is stored as the text "1" when checked and "0" otherwise.
		valor=(cbcerrado.isChecked()==true)?"1":"0";
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"cerradoparami").setValue(valor);		

		valor=(cbpospuesto.isChecked()==true)?"1":"0";
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"pospuesto").setValue(valor);		
		
		valor=(cbavisar.isChecked()==true)?"1":"0";
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"avisar").setValue(valor);		
		
		valor=(cbparatodos.isChecked()==true)?"1":"0";
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"paratodos").setValue(valor);	
		
		//Cargamos observaciones
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
		
		//Cargamos datos del subcuadro
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"nombre_ent").setValue(etnombre.getText().toString());
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"contacto_ent").setValue(etcontacto.getText().toString());
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"telefono_ent").setValue(ettelefono.getText().toString());
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"telefono2_ent").setValue(ettelefono2.getText().toString());
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"email_ent").setValue(etemail.getText().toString());
		
		//Actualizamos campos  de fecha,hora y preaviso
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"fecha").setValue(ddpfecha.getDateAsISO());		
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"fechapreaviso").setValue(ddpfechapreaviso.getDateAsISO());
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"hora").setValue(tdphora.getTime());		
    	
		//Actualizamos tipo de avisos
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"idtipoavisos").setValue(Utilidades.idTagTovalue(ettipoavisos.getTag().toString()));
		fRegistroMto.getAviso().getFieldByNameFromIndex(0,"tipoavisos").setValue(ettipoavisos.getText().toString());
    }
	
    /**
     * The id and the entity contact fields are always disabled. cbcerrado depends only on editing
     * plus update mode. The other controls also need the current user to be the creator, and
     * cbparatodos further requires a record not marked cuadromando. The recipient field and its
     * icon are not changed here.
     */
    public void habilitaControlesEdicion(Boolean habilita){
		etidavisos.setEnabled(false);
		
		cbpospuesto.setEnabled(creadoPormi && habilita);
		cbcerrado.setEnabled(habilita && this.modo_update());
		
		cbavisar.setEnabled(creadoPormi && habilita);		
		cbparatodos.setEnabled(creadoPormi && habilita && ! fcuadromando);
		
		etobservaciones.setEnabled(creadoPormi && habilita);
		
		etnombre.setEnabled(false);
		etcontacto.setEnabled(false);
		ettelefono.setEnabled(false);
		ettelefono2.setEnabled(false);
		etemail.setEnabled(false);
		
		ddpfecha.setEnabled(creadoPormi && habilita);
		ddpfechapreaviso.setEnabled(creadoPormi && habilita);
		tdphora.setEnabled(creadoPormi && habilita);
		
		ettipoavisos.setEnabled(creadoPormi && habilita);
		imgbuscartipoavisos.setEnabled(creadoPormi && habilita);
    }
    
    /**
     * Set just before moving focus in code, so that the focus gain does not open a search screen.
     * The next focus gain on ettipoavisos or etusuarios clears it, and that gain then opens
     * nothing; the handler that set it also clears it when it ends.
     */
    Boolean focusfromothercontrol=false;
    
    /**
     * Only the two lookup fields react. A focus gain while focusfromothercontrol is set just
     * consumes the flag; any other gain opens the lookup. Losing focus does nothing.
     */
    public void onFocusChangeGeneral(View v, boolean hasFocus) {
    	switch(v.getId()){
	    	case R.id.ettipoavisos: case R.id.etusuarios:	
	    			if (focusfromothercontrol==true & hasFocus==true){
	    				focusfromothercontrol=false;
	    			}else if (hasFocus) {
						onClickGeneral(v);
					}		    	
	    }
    }	
    	
    /**
     * Builds the lookup intent for the view's id. The extras name the table and the column to
     * search, forbid a null choice and hide the "all" option. The request code later tells
     * onActivityResult which field to fill.
     */
    public void onClickGeneral(View v) {
    	Intent intent;
    	switch(v.getId()){
    		case R.id.ivbuscartipoavisos:
        	case R.id.ettipoavisos:        			
				intent = new Intent(getActivity(), BuscadorFromDB.class);
				intent.putExtra("tabla", "tipoavisos");
				intent.putExtra("columna", "titulo");	
				intent.putExtra("admitenull", false);
				intent.putExtra("mostraropciontodos", false);
				intent.putExtra("tituloventana", this.getResources().getString(R.string.tipoaviso));
				startActivityForResult(intent, c_buscartipoavisos);
				break;
    		
    		// Users are searched over the web, with loading at start and quick search off.
    		case R.id.ivbuscarusuarios:
        	case R.id.etusuarios:        			
				//los usuarios se buscan vía web
				intent = new Intent(getActivity(), BuscadorFromWeb.class);
				intent.putExtra("tabla", "usuarios");
				intent.putExtra("columna", "titulo");
				intent.putExtra("busquedarapida", false);
				intent.putExtra("cargardatosalinicio", true);
				intent.putExtra("admitenull", false);
				intent.putExtra("mostraropciontodos", false);
				intent.putExtra("tituloventana", this.getResources().getString(R.string.usuario));
				startActivityForResult(intent, c_buscarusuarios);	
				
				break;    		
    	}
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	String titulo=""; 
    	int id=-1;   	
    	
    	// Only RESULT_OK is handled. A missing id becomes -1 and is stored as an Integer tag. The
    	// write-back then pushes every widget into the record, not only this field.
    	if (requestCode==c_buscarusuarios && resultCode==android.app.Activity.RESULT_OK){
	 		
	 			id=data.getIntExtra("id",-1);
	 			etusuarios.setTag(id);
	 			
		 		titulo=data.getStringExtra("titulo");
		 		etusuarios.setText(titulo);
		 		 		
		 		actualizaRegistroMto();
    	} 
    	
    	if (requestCode==c_buscartipoavisos && resultCode==android.app.Activity.RESULT_OK){
	 			
	 			id=data.getIntExtra("id",-1);
	 			ettipoavisos.setTag(id);
	 			
		 		titulo=data.getStringExtra("titulo");
		 		ettipoavisos.setText(titulo);
		 		 		
		 		actualizaRegistroMto();
	 	}   	    	
    	
	 	// Hides the soft keyboard after any result, including a cancelled lookup.
	 	this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
    }    	      
    
	 /**
	  * Skips the write-back when the record is not cached yet, or when the view has not been built
	  * and etidavisos is still null.
	  */
	 public void saveData() {
		 if ((fRegistroMto!=null) & (etidavisos!=null)){
			 actualizaRegistroMto();
		 }
		 
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}    
}
