/*
 * Edits the observations text of the single appointment record held by the host maintenance
 * activity, keeping the on-screen field and row 0 of the record in step. onCreate caches the
 * record, onCreateView builds the views and sets whether the text can be typed, onStart copies the
 * record into the views, and onPause copies the text back. Typed text therefore reaches the record
 * whenever the fragment leaves the foreground. The host must be an actividadMto, because every
 * access casts getActivity() to it.
 */
package com.teltemex.erp.fragmentos.Citas;

import android.app.Fragment;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.Citas.CCitas;
import com.teltemex.erp.utilidades.constantes;

/**
 * 
 * Contiene la lógica del formulario de observaciones de una cita
 * 
 */
public class frgMtoCitasObservaciones extends Fragment {

	/**
	 * Controles de la clase
	 */

	
	EditText etobservaciones;
	protected CCitas fRegistroMto;
	
	TextView tvintermediariocabecera;
	
	/**
	 * Original key listener of the text field, kept so typing can be switched back on after
	 * habilitaControlesEdicion(false) removed it.
	 */
	private KeyListener etEditableEditText = null;

	protected void assignRegistro() {
		fRegistroMto = getRegistroMto();
	}
	
	private CCitas getRegistroMto() {
		return (CCitas)((actividadMto)getActivity()).getRegistroMto();
	}


	/**
	 * Método que recoge el valor Integer almacenado que indica la acción: alta,
	 * modificación, borrado
	 * @return acción de mantenimiento
	 */
	private Integer getAccionMto() {
		return fRegistroMto.getAccionMto();
	}

	private boolean modo_view() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW);
	}

	private boolean modo_insert() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT);
	}

	private boolean modo_update() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE);
	}

	private boolean modo_delete() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE);
	}

	
	/**
	 * The record is cached before super.onCreate, and this cached object is the one
	 * actualizaRegistroMto later writes to.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//iniciar la página con el registro fRegistroMto y con el modo.
		// el modo puede ser INSERT, UPDATE, DELETE o VIEW
		assignRegistro();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.mto_intermediarios_observaciones, container, false);
		
		tvintermediariocabecera = (TextView)v.findViewById(R.id.tvintermediariocabecera);
		etobservaciones = (EditText)v.findViewById(R.id.etobservaciones); 
		// Must be captured before habilitaControlesEdicion runs, because a false flag replaces the
		// listener with null and the original would be lost.
		etEditableEditText = etobservaciones.getKeyListener();

		// Editing follows the activity's current flag each time the view is rebuilt.
		habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());

		return v;
	}

	@Override
	public void onStart() {
		cargaRegistroMto();
		super.onStart();
	}

	@Override
	public void onResume() {
				
		super.onResume();
	}
	
	
	/**
	 * Reads through the activity's record on every call rather than the cached field; the header
	 * shows the new-record string in insert mode, otherwise idclcitas and titulo joined, for
	 * example 12 - Checkup.
	 */
	public void cargaRegistroMto() {
		if(modo_insert())
			tvintermediariocabecera.setText(getResources().getString(R.string.nuevo));
		else 
			tvintermediariocabecera.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "idclcitas").asString() + " - " + getRegistroMto().getCitas().getFieldByNameFromIndex(0, "titulo").asString());
		etobservaciones.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "observaciones").asString());
	}


	@Override
	public void onPause() {
		// Writing back on every pause means a later save by the activity sees the latest text even
		// if saveData is never called.
		actualizaRegistroMto();
		super.onPause();
	}


	@Override
	public void onStop() {
		
		super.onStop();
	}
	

	
	public void actualizaRegistroMto() {
		fRegistroMto.getCitas().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
	}
	
	/**
	 * False removes the key listener, so the field still shows its text but ignores typing; true
	 * restores the listener saved in onCreateView, which must have run first.
	 */
	public void habilitaControlesEdicion(Boolean habilita) {
		if (habilita)
			etobservaciones.setKeyListener(etEditableEditText);
		else
			etobservaciones.setKeyListener(null);
	}

	/**
	 * Lets the activity push the text into the record on demand; the null checks skip the write
	 * when onCreate or onCreateView has not run yet.
	 */
	public void saveData() {
		if (fRegistroMto != null && etobservaciones!= null)
			actualizaRegistroMto();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

						
		super.onSaveInstanceState(outState);
	}

	
}
