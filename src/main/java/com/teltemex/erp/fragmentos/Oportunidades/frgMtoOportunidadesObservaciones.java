/*
 * Shows and edits the description and observations of an opportunity record that belongs to the
 * host maintenance activity. onCreate takes the record from the activity. onCreateView binds a
 * header and two edit boxes and enables the boxes to match the activity's editing state. onStart
 * copies row 0 of the record into the views, and onPause writes the edit boxes back into that same
 * row. In insert mode the header shows a fixed new-opportunity text; otherwise it shows the id and
 * title.
 */
package com.teltemex.erp.fragmentos.Oportunidades;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.Oportunidades.COportunidad;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoOportunidadesObservaciones extends Fragment
{
	protected COportunidad				fRegistroMto;

	/**
	 * Caches the host activity's record; the mode checks and actualizaRegistroMto read this cache,
	 * so it must be set before they run.
	 */
	protected void assignRegistro()
	{
		fRegistroMto=getRegistroMto();
	}

	private COportunidad getRegistroMto()
	{
		// Casts the host to actividadMto, so this fragment only works inside that activity.
		return (COportunidad)((actividadMto)getActivity()).getRegistroMto();
	}
	
	private Integer getAccionMto()
	{
		return fRegistroMto.getAccionMto();
	}

	/**
	 * Compares the record's action code with the shared constants; the insert, update and delete
	 * checks below do the same.
	 */
	private boolean modo_view()
	{
		return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_VIEW.intValue();
	}

	private boolean modo_insert()
	{
		return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_INSERT.intValue();
	}

	private boolean modo_update()
	{
		return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_UPDATE.intValue();
	}

	private boolean modo_delete()
	{
		return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_DELETE.intValue();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		// Runs before super.onCreate while the fragment is already attached, so getActivity
		// returns the host.
		assignRegistro();
		super.onCreate(savedInstanceState);
	}

	TextView tvoportunidadcabecera;

	EditText	etdescripcion;
	EditText	etobservaciones;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
			final   View 	vista=inflater.inflate( R.layout.mto_oportunidades_observaciones, container, false);

			

			tvoportunidadcabecera=(TextView) vista.findViewById(R.id.tvoportunidadcabecera);
			etobservaciones=(EditText) vista.findViewById(R.id.etobservaciones);
			etdescripcion=(EditText) vista.findViewById(R.id.etdescripcion);

			// The edit boxes start enabled or disabled to match the host's current editing flag.
			habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());
			return vista;
	}

	@Override
	public void onStart()
	{
		// Loads before super.onStart, so the views are refilled from the record each time the
		// fragment becomes visible.
		cargaRegistroMto();
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public void cargaRegistroMto()
	{
		
		if (modo_insert())
		{
			tvoportunidadcabecera.setText(getResources().getString(R.string.nuevaoportunidad));
		}
		else
		{
			// For an existing record with id 12 and title "Renewal", the header reads "12 -
			// Renewal".
			tvoportunidadcabecera.setText(getRegistroMto().getOportunidad().getFieldByNameFromIndex(0,"idoportunidades").asString()+" - "+getRegistroMto().getOportunidad().getFieldByNameFromIndex(0,"titulo").asString());

		}
		etobservaciones.setText(getRegistroMto().getOportunidad().getFieldByNameFromIndex(0,"observaciones").asString());
		etdescripcion.setText(getRegistroMto().getOportunidad().getFieldByNameFromIndex(0,"descripcion").asString());

	}

	@Override
	public void onPause()
	{
		// Copies the edits back before pausing, so the shared record already holds them when the
		// host saves or changes fragments.
		actualizaRegistroMto();
		super.onPause();
	}


	@Override
	public void onStop()
	{
		
		super.onStop();
	}

	public void actualizaRegistroMto()
	{
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0,"descripcion").setValue(etdescripcion.getText().toString());
	}

	public void habilitaControlesEdicion(Boolean habilita)
	{

		etobservaciones.setEnabled(habilita);
		etdescripcion.setEnabled(habilita);

	}


	public void saveData()
	{
		// Lets the host save at any time; the null checks skip the copy when the record or the
		// views do not exist yet.
		if (fRegistroMto!=null && etobservaciones!=null)
		{
			actualizaRegistroMto();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		
		super.onSaveInstanceState(outState);
	}
}
