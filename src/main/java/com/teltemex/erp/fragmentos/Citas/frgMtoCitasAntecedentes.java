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
 * Tab for the "antecedentes" field. It reuses the observations layout and relabels its caption.
 */
public class frgMtoCitasAntecedentes extends Fragment {

	EditText etobservaciones;
    TextView tvintermediariocabecera;
    
    private KeyListener etEditableEditText=null;	

	/**
	 * Registro de la cita en mantenimiento
	 */
    protected CCitas fRegistroMto;	
	
	/**
	 * Asigna el registro Cargado
	 */
	protected void assignRegistro()
	{
		fRegistroMto = getRegistroMto();
	}
	/**
	 * Recupera el registro Cargado en la actividad
	 */
	private CCitas getRegistroMto()
	{
		return (CCitas) (((actividadMto)getActivity()).getRegistroMto());
	}

	/**
	 * Recupera la acción de mantenimiento
	 */
	private Integer getAccionMto()
	{
		return fRegistroMto.getAccionMto();
	}

	/** 
	 * Valida si se esta visualizando.
	 */
	private boolean modo_view()
	{
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue());
	}

	/** 
	 * Valida si se esta insertando.
	 */
	private boolean modo_insert()
	{
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
	}

	/** 
	 * Valida si se esta editando.
	 */
	private boolean modo_update()
	{
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());
	}

	/** 
	 * Valida si se esta borrando.
	 */
	private boolean modo_delete()
	{
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue());
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cached record is read only when onCreate runs. This happens again each time the tab
		// is re-added, because unselecting removes the fragment.
		assignRegistro();
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.mto_intermediarios_observaciones, container, false);
    	tvintermediariocabecera = (TextView) v.findViewById(R.id.tvintermediariocabecera);

    	etobservaciones = (EditText) v.findViewById(R.id.etobservaciones);
    	// The original KeyListener is kept so editing can be restored after it was set to null.
    	etEditableEditText = etobservaciones.getKeyListener();
    	
       	TextView etobservacionestxt = (TextView) v.findViewById(R.id.tvobservaciones);
       	etobservacionestxt.setText(getString(R.string.antecedentes));
         
		// The edit state is applied on every view creation, since switching tabs rebuilds the
		// view.
		habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());
    	
        return v;
    }
    
    /**
     * Fills the fields from the activity's current record before the fragment becomes visible.
     */
    @Override
    public void onStart() {
        //actualiza la vista segun sea necesario
    	cargaRegistroMto();
        super.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Carga el registro de la cita
     */
    public void cargaRegistroMto() {
    	if (modo_insert())
    		tvintermediariocabecera.setText(getResources().getString(R.string.nuevo));
		else {
		    // The header shows "id - title" of row 0.
		    tvintermediariocabecera.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"idclcitas").asString()
					   	     		   		+ " - "
				   	     		   		+ getRegistroMto().getCitas().getFieldByNameFromIndex(0,"titulo").asString());
		}					
		// Poner los datos desde el registro
    	etobservaciones.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"antecedentes").asString());
    }
    
    /**
     * Writes the text back on pause so it survives the tab being unselected and removed.
     */
    @Override
    public void onPause() {
        //actualizar el registro de la cita con los datos de los campos
        actualizaRegistroMto();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    public void actualizaRegistroMto() {
    	// Writes to the cached fRegistroMto, not to the activity's record read at display time.
    	fRegistroMto.getCitas().getFieldByNameFromIndex(0,"antecedentes").setValue(etobservaciones.getText().toString());
    }

    public void habilitaControlesEdicion(Boolean habilita) {
		if (habilita) {
			etobservaciones.setKeyListener(etEditableEditText);
		}
		else {
			// A null KeyListener makes the text read-only while it stays selectable.
			etobservaciones.setKeyListener(null);
		}
    }
    
    /**
     * Does nothing when onCreate or onCreateView has not run yet, as for a tab never shown.
     */
    public void saveData() {
        //actualizar el registro de la cita con los datos de los campos
    	if ((fRegistroMto != null) && (etobservaciones != null)) this.actualizaRegistroMto();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }	
}
