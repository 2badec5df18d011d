/*
 * Shows one job record from the hosting MtoTrabajo activity and writes edits back into it.
 * onCreate takes the record and read-only flag, and onCreateView fills labels, text fields, check
 * boxes, an incident combo and date/time pickers from row 0 of the job, client and client-site
 * field lists. onPause copies only the start time, end time and real date into the record.
 * saveData copies those plus the waiting time, three flags and the incident id.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.tablas.trabajo.CTrabajo;

public class frgTrabajo extends Fragment {
	
	/**
	 * Record taken from the activity in onCreate; every read and write in this fragment goes
	 * through its getTrabajo, getCliente and getLocalcliente lists.
	 */
	protected CTrabajo fTrabajo;
    private ComboBoxSelectListFromDB fincidencias;
	protected EditText ftvtiempodeespera;
	protected CheckBox fcbcobrado;
	protected CheckBox fcbsehizo;
	protected CheckBox fcbvisitado;
	protected CheckBox fcbfirmado;
	/**
	 * Read-only mode, copied from the activity; onCreateView uses it to disable the editing
	 * widgets.
	 */
	private Boolean fsoloLectura = false;
	
	private TimeDisplayPicker ftphorafinal;
    private TimeDisplayPicker ftphorainicio;
    private DateDisplayPicker ftvfechareal;
	
	/**
	 * The casts require the host activity to be a MtoTrabajo; any other activity throws
	 * ClassCastException here.
	 */
	protected void assignRegistro() {
		fTrabajo = ((MtoTrabajo)this.getActivity()).getRegistro();
		fsoloLectura = ((MtoTrabajo)this.getActivity()).getSoloLectura();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Runs before onCreateView, so fTrabajo and fsoloLectura are set when the view is filled.
	    assignRegistro();
	}
	
	@Override
	public void onStart() {
		 super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			 		
				View v = inflater.inflate(R.layout.fragment_frg_trabajo, container, false);
				
				ImageButton btnmapa = (ImageButton)v.findViewById(R.id.btn_mapa);
				btnmapa.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The map opens only when the record gives a non-null address string,
						// which is parsed as a Uri.
						String uriloc = fTrabajo.getDireccionMapaLocal();
						if(uriloc != null){
							Utilidades.muestraMapa(getActivity(), Uri.parse(uriloc));
						}
					}
				});
				
		        TextView tvcliente = (TextView)v.findViewById(R.id.tvcliente);
		        TextView tvdireccionlocal = (TextView)v.findViewById(R.id.tvdireccionlocal);
		        EditText editHoraInicioPrevista = (EditText)v.findViewById(R.id.tvhorainicioprevista);
		       
		        EditText editHoraFinalPrevista = (EditText)v.findViewById(R.id.tvhorafinalprevista);
		        
		        TextView tvtrabajo = (TextView)v.findViewById(R.id.tvtrabajo);
		    	// All field reads use index 0, the first row of each field list.
		    	tvtrabajo.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "idtrabajos").toString());
		    	TextView tvcomercial = (TextView)v.findViewById(R.id.tvcomercial);
		    	tvcomercial.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "comercial").toString());
		        ftvtiempodeespera = (EditText)v.findViewById(R.id.tvtiempodeespera);
		        fcbcobrado = (CheckBox)v.findViewById(R.id.cbcobrado);
		        fcbsehizo = (CheckBox)v.findViewById(R.id.cbsehizo);
		        fcbvisitado = (CheckBox)v.findViewById(R.id.cbvisitado);
		        fcbfirmado = (CheckBox)v.findViewById(R.id.cbfirmado);
                fincidencias = (ComboBoxSelectListFromDB) v.findViewById(R.id.cbincidencias);
                // Opens the shared adapter with the activity context and passes its database to
                // the incident combo before its value is set below.
                DBAdaptador db = DBAdaptador.getInstance();
                db.open(getActivity());
                fincidencias.open(db.getDb());
                
		        // Client text puts the title on the first line, then contact, phone and second
		        // phone on the next line, separated by spaces.
		        tvcliente.setText(fTrabajo.getCliente().getFieldByNameFromIndex(0, "titulo").asString() + "\n" +
		                          fTrabajo.getCliente().getFieldByNameFromIndex(0, "personacontacto").toString() + " " +
		                          fTrabajo.getCliente().getFieldByNameFromIndex(0, "telefono").toString() + " " + 
		                          fTrabajo.getCliente().getFieldByNameFromIndex(0, "telefono2").toString());
		        // Address on the first line, then postcode, town and province separated by spaces.
		        tvdireccionlocal.setText(fTrabajo.getLocalcliente().getFieldByNameFromIndex(0, "direccion").toString() + "\n" +
		                				 fTrabajo.getLocalcliente().getFieldByNameFromIndex(0, "codigopostal").toString() + " " + 
				                		 fTrabajo.getLocalcliente().getFieldByNameFromIndex(0, "poblacion").toString() + " " +
	                					 fTrabajo.getLocalcliente().getFieldByNameFromIndex(0, "provincias").toString());
		        editHoraInicioPrevista.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "hora").toString());
		        editHoraFinalPrevista.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "horafinprevista").toString());
		        ftvtiempodeespera.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "tiempodeespera").toString());
		        // Flags are stored as text, and only "1" ticks the box: "1" gives checked, while
		        // "0", "" or "true" give unchecked.
		        fcbcobrado.setChecked(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "cobrado").toString().equals("1"));
		        fcbsehizo.setChecked(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "sehizo").toString().equals("1"));
		        fcbvisitado.setChecked(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "visitado").toString().equals("1"));
		        fcbfirmado.setChecked(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "firmado").toString().equals("1"));
                // Selects the combo entry whose id equals the stored incident id.
                fincidencias.setValue(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "iddddincidencias").asInteger());
			    
			    ftvfechareal = (DateDisplayPicker) v.findViewById(R.id.tvfechareal);
				ftvfechareal.setDate(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "fechareal").asDate());
			    	       
				ftphorainicio = (TimeDisplayPicker) v.findViewById(R.id.tphorainicio);
				ftphorafinal = (TimeDisplayPicker) v.findViewById(R.id.tphorafinal);
				
			    // Times are read as time strings for the pickers; saveData and onPause write back
			    // whatever getTime returns.
			    ftphorainicio.setTime(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "horainicio").asTimeString());
		        ftphorafinal.setTime(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "horafinal").asTimeString());
		        
		        // In read-only mode the pickers, check boxes, incident combo and waiting-time
		        // field are disabled.
		        if (fsoloLectura) {
		        	ftphorainicio.setEnabled(false);
		        	ftphorafinal.setEnabled(false);
		        	fcbcobrado.setEnabled(false);
		        	fcbsehizo.setEnabled(false);
		        	fcbvisitado.setEnabled(false);
		        	ftvfechareal.setEnabled(false);
                    fincidencias.setEnabled(false);
                    ftvtiempodeespera.setEnabled(false);
		        }
		        
		        return v;
    }
	
	@Override
	public void onPause() {
		// Copies the pickers into the record each time the fragment pauses, so the record holds
		// the times and date shown on screen after the fragment leaves the foreground.
		String valor = ftphorainicio.getTime();
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "horainicio").setValue(valor);
		
		valor = ftphorafinal.getTime();
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "horafinal").setValue(valor);
		
		valor = ftvfechareal.getDateAsISO();
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "fechareal").setValue(valor);
		
		super.onPause();
	}
	
	/**
	 * Writes the editable widgets back into row 0 of the job list; call it only after
	 * onCreateView, because the widget fields are null until then.
	 */
	public void saveData() {
		String valor = ftvtiempodeespera.getText().toString();
		// An empty field is stored as "0" rather than an empty string; "15" is stored unchanged.
		if (valor.length() == 0) valor = "0";
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "tiempodeespera").setValue(valor);
		
		// Checked is written as "1" and unchecked as "0", the same encoding onCreateView tests
		// for.
		valor = ((fcbcobrado.isChecked() )? "1" : "0");
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "cobrado").setValue(valor);
		
		valor = ((fcbsehizo.isChecked() )? "1" : "0");
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "sehizo").setValue(valor);
		
		valor = ((fcbvisitado.isChecked() )? "1" : "0");
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "visitado").setValue(valor);

        // The combo's selected id is stored as its decimal text, e.g. 3 becomes "3".
        valor = String.valueOf(fincidencias.getValueId());
        fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "iddddincidencias").setValue(valor);
		
		valor = ftphorainicio.getTime();
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "horainicio").setValue(valor);
		
		valor = ftphorafinal.getTime();
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "horafinal").setValue(valor);
		
		// Date is stored in ISO form as produced by getDateAsISO.
		valor = ftvfechareal.getDateAsISO();
		fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "fechareal").setValue(valor);
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
