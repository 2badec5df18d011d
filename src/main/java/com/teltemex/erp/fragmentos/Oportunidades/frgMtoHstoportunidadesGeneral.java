/*
 * Shows and edits the fields of the record held by the actividadMto activity. Each onStart copies
 * record values into the views, and onPause or the parent's saveData call copies them back, so
 * leaving the tab or saving never loses typed text. Reads go through getRegistroMto on every call,
 * while writes go through the reference cached in onCreate. Only observaciones can be enabled, and
 * in insert mode the opportunity label is hidden and the id is not written back.
 */
package com.teltemex.erp.fragmentos.Oportunidades;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.Oportunidades.CHstoportunidad;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoHstoportunidadesGeneral extends Fragment {

	private final String LOG_TAG = "test";
	/**
	 * Cached in onCreate and used for writes; it is not refreshed if the parent later replaces the
	 * activity's record.
	 */
	protected CHstoportunidad fRegistroMto;

	TextView tvlabeloportunidad;
	TextView tvoportunidadcabecera;
	EditText etidhstoportunidades;
	EditText etobservaciones;
	
	DateDisplayPicker ddpfecha;
	TimeDisplayPicker tdphora;

	ScrollView scrollmto;
	Layout layoutoportunidad;
	Boolean focusfromothercontrol = false;



    protected void assignRegistro(){
    	fRegistroMto = getRegistroMto();
    }

    private CHstoportunidad getRegistroMto()
    {
      return (CHstoportunidad) ((actividadMto)getActivity()).getRegistroMto();
    }
    
    private Integer getAccionMto(){
		return fRegistroMto.getAccionMto();
	}
	
	private boolean modo_view(){
		return this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW;
	}
	private boolean modo_insert(){
		return this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT;
	}
	private boolean modo_update(){
		return this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE;		
	}
	private boolean modo_delete(){
		return this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		assignRegistro();
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.mto_hstoportunidades_general, container, false);
		scrollmto = (ScrollView)view.findViewById(R.id.scroll_mto_hstoportunidades_general);
		tvlabeloportunidad = (TextView)view.findViewById(R.id.tvlabeloportunidad);
		tvoportunidadcabecera = (TextView)view.findViewById(R.id.tvoportunidadcabecera);

		etidhstoportunidades = (EditText)view.findViewById(R.id.etidhstoportunidades);
		etobservaciones = (EditText)view.findViewById(R.id.etobservaciones);
		ddpfecha = (DateDisplayPicker)view.findViewById(R.id.dddfecha);
		tdphora = (TimeDisplayPicker)view.findViewById(R.id.tdphora);
		// The time picker is always hidden, and only the date field is loaded and saved.
		tdphora.setVisibility(View.GONE);
		
		// Applies the activity's current editing state so a recreated form matches it.
		habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());
		if (modo_insert())
		    etobservaciones.requestFocus();
		    
		return view;
	}

	/**
	 * Fields are reloaded on every start; onPause has already saved them, so returning to the tab
	 * shows the same values.
	 */
	@Override
	public void onStart(){
        cargaRegistroMto();
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	    /**
	     * Outside insert mode the header reads "idoportunidades- titulo"; for example, 12 and
	     * "Alta" give "12- Alta".
	     */
	    public void cargaRegistroMto() {

	    	if (!modo_insert()) {
	    		tvoportunidadcabecera.setText(getRegistroMto().getNota().
					getFieldByNameFromIndex(0,"idoportunidades").asString()+"- "+
					getRegistroMto().getNota().getFieldByNameFromIndex(0,"titulo").asString());
	    		
				etidhstoportunidades.setText(getRegistroMto().getNota().
						getFieldByNameFromIndex(0,"idhstoportunidades").asString());
	    	}
	    	else {
	    		tvlabeloportunidad.setVisibility(View.GONE);
	    		tvoportunidadcabecera.setText(getResources().getString(R.string.nuevanota));
	    	}
			etobservaciones.setText(getRegistroMto().getNota().
					getFieldByNameFromIndex(0,"observaciones").asString());
			ddpfecha.setDate(getRegistroMto().getNota().
					getFieldByNameFromIndex(0,"fecha").asDate());
		}

		@Override
		public void onPause() {
		    actualizaRegistroMto();
		    
			super.onPause();
		} 

		@Override
		public void onStop() {
			super.onStop();
		}

		/**
		 * The date is stored as ISO text from the picker; the id is written only outside insert
		 * mode.
		 */
		public void actualizaRegistroMto() {
		
			if (!modo_insert())		
				fRegistroMto.getNota().getFieldByNameFromIndex(0,"idhstoportunidades").setValue(etidhstoportunidades.getText().toString());

			fRegistroMto.getNota().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
			fRegistroMto.getNota().getFieldByNameFromIndex(0,"fecha").setValue(ddpfecha.getDateAsISO());
		}



		 /**
		  * bValue affects only observaciones; the id and date fields stay disabled in every mode.
		  */
		 public void habilitaControlesEdicion(Boolean bValue){
			 

				etidhstoportunidades.setEnabled(false);
				etobservaciones.setEnabled(bValue);
				ddpfecha.setEnabled(false);
			
		  }

		 /**
		  * The null checks let the parent call this before the form exists: the views are null
		  * until onCreateView and the record until onCreate.
		  */
		 public void saveData()
		 {
			 // comprobar que existe
			 if((fRegistroMto != null)  && (etidhstoportunidades!= null))
				 actualizaRegistroMto();
		 }
		 
		 @Override
		 public void onSaveInstanceState(Bundle outState) {
			  super.onSaveInstanceState(outState);

		 }

	}
