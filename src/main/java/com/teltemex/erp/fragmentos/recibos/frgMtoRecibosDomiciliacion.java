/*
 * Tab of the receipt screen that shows the receipt number and edits conceptolibre, conceptolibre2
 * and asiento in row 0 of the record held by the host activity. onStart copies the record into the
 * controls and onPause copies them back, so edits survive switching tabs. The parent calls
 * saveData to copy the values on demand and habilitaControlesEdicion to toggle editing.
 */
package com.teltemex.erp.fragmentos.recibos;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.recibos.CRecibo;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoRecibosDomiciliacion  extends Fragment{
	

	/**
	 * Cached in onCreate; cargaRegistroMto reads the fields through getRegistroMto(), while
	 * actualizaRegistroMto writes through this cached reference.
	 */
	protected CRecibo fRegistroMto;
	TextView tvrecibocabecera;

	EditText etconceptolibre;
	EditText etconceptolibre2;
	EditText etasiento;

	
	
	
	
	protected void assignRegistro() {
		fRegistroMto = getRegistroMto();
	}

	private CRecibo getRegistroMto(){
		return (CRecibo) ((actividadMto)getActivity()).getRegistroMto();
	}


    private Integer getAccionMto(){
    	return fRegistroMto.getAccionMto();
	}
	

	private boolean modo_view() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue());
	}

	private boolean modo_insert() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
		}

	private boolean modo_update() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());
		}
	
	private boolean modo_delete() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue());
		}
	


	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		assignRegistro();

		super.onCreate(savedInstanceState);

	}

	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Recupera el layout mto_recibos_domiciliacion
		View vFragmentoLayout = inflater.inflate(R.layout.mto_recibos_domiciliacion, container, false);

		tvrecibocabecera = (TextView) vFragmentoLayout.findViewById(R.id.tvrecibocabecera);

		etconceptolibre=(EditText) vFragmentoLayout.findViewById(R.id.etconceptolibre);
		etconceptolibre2=(EditText) vFragmentoLayout.findViewById(R.id.etconceptolibre2);
		etasiento=(EditText) vFragmentoLayout.findViewById(R.id.etasiento);

		// The initial enabled state comes from the activity, because the parent's enEdicion only
		// reaches fragments that are attached when it runs.
		habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());

		return vFragmentoLayout;
	}



	
	@Override
	public void onStart() {
		// cargamos en los controles los datos del registro
		cargaRegistroMto();
		super.onStart();
	}
	

	@Override
	public void onResume(){
			super.onResume();
	}
	
	
	public void cargaRegistroMto(){

		// In insert mode there is no receipt number yet, so the header shows the new-receipt text
		// instead.
		if (modo_insert())
			tvrecibocabecera.setText(getResources().getString(R.string.nuevorecibo));
		else
			tvrecibocabecera.setText(fRegistroMto.getNumeroRecibo());

		etconceptolibre.setText(getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "conceptolibre").asString());
		etconceptolibre2.setText(getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "conceptolibre2").asString());
		etasiento.setText(getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "asiento").asString());

	}

	@Override
	public void onPause(){
		// Writes the edits back before the fragment is removed when its tab is left.
		actualizaRegistroMto();
		super.onPause();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	


	public void actualizaRegistroMto(){

		fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "conceptolibre").setValue(etconceptolibre.getText().toString());
		fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "conceptolibre2").setValue(etconceptolibre2.getText().toString());
		fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "asiento").setValue(etasiento.getText().toString());

	}



	/**
	 * Needs the controls created in onCreateView, otherwise the calls would hit null fields.
	 */
	public void habilitaControlesEdicion(Boolean pvalor){

		etconceptolibre.setEnabled(pvalor);
		etconceptolibre2.setEnabled(pvalor);
		etasiento.setEnabled(pvalor);
	}


	public void saveData(){
		// Copies nothing if no record was cached or the view was never created, for example when
		// this tab was never shown; a tab that was shown and then left already wrote its values in
		// onPause.
		if ((fRegistroMto != null) && (etconceptolibre != null)){
			actualizaRegistroMto();
		}
	}
	
		
	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);

	}
	
}
