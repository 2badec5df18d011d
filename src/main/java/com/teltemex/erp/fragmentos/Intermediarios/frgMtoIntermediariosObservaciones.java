/*
 * Shows and edits the observations text of the intermediary record held by the host actividadMto,
 * with a header naming the record. onStart loads the header and text from row 0 of the record, and
 * onPause or saveData writes the text back.
 */
package com.teltemex.erp.fragmentos.Intermediarios;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.Intermediarios.CIntermediarios;
import com.teltemex.erp.utilidades.constantes;

// ______________________________________________________________________
//
// Fragment Mantenimiento de intermediarios
//
// ______________________________________________________________________


public class frgMtoIntermediariosObservaciones extends Fragment {

	//region Variables Globales
	protected CIntermediarios fRegistroMto;
	// Vista
	TextView tvintermediariocabecera;
	/**
	 * Bound in onCreateView and null until then. saveData checks this field to know whether the
	 * view exists.
	 */
	EditText etobservaciones;
	//endregion

	//region Metodos ciclo de vida
	protected void assignRegistro(){
	fRegistroMto= getRegistroMto();
	}

	private CIntermediarios getRegistroMto(){
		return (CIntermediarios)((actividadMto)this.getActivity()).getRegistroMto();
	}

	private Integer getAccionMto(){
		return(fRegistroMto.getAccionMto());
	}

	private boolean modo_view(){
		return(fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_VIEW.intValue());}

	private boolean modo_insert(){
		return(fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_INSERT.intValue());}

	private boolean modo_update(){
		return(fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_UPDATE.intValue());}

	private boolean modo_delete(){
		return(fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_DELETE.intValue());}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Caches the record before super.onCreate so later mode checks and writes have it. The
		// host activity must be an actividadMto.
		assignRegistro();
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//region .. Inicializar elementos
		View rootView = inflater.inflate(R.layout.mto_intermediarios_observaciones, container, false);

		tvintermediariocabecera = (TextView)rootView.findViewById(R.id.tvintermediariocabecera);
		etobservaciones = (EditText)rootView.findViewById(R.id.etobservaciones);
		//endregion

		habilitaControlesEdicion(((actividadMto)this.getActivity()).getEditando());
		return rootView;
	}
	//endregion

	//region Eventos
	@Override
	public void onStart(){
		cargaRegistroMto();
		super.onStart();
	}

	@Override
	public void onResume(){
		super.onResume();
	}


	/**
	 * In insert mode the header shows the nuevointermediario string, since a new record has no key
	 * yet. Otherwise it shows idintermediarios and titulo joined by " - ".
	 */
	public void cargaRegistroMto(){
		// Cabecera con idintermediarios y Título
		if (modo_insert())
			tvintermediariocabecera.setText(this.getResources().getString(R.string.nuevointermediario));
		else
			tvintermediariocabecera.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "idintermediarios").asString() +" - " + getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "titulo").asString());

		etobservaciones.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "observaciones").asString());
	}


	@Override
	public void onPause(){
		// Copies the text into the shared record whenever the fragment pauses, so switching tabs
		// keeps the edit.
		actualizaRegistroMto();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}



	public void actualizaRegistroMto(){
		// Only observaciones is written. The header is display only and is never stored.
		fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "observaciones").setValue(etobservaciones.getText().toString());
	}

	public void habilitaControlesEdicion(Boolean habilita){
		etobservaciones.setEnabled(habilita);
	}


	public void saveData(){
		// Writes only once both the record and the view exist. A call before onCreate or
		// onCreateView does nothing.
		if ((fRegistroMto!=null) && (etobservaciones!=null))
			actualizaRegistroMto();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	//endregion

}
