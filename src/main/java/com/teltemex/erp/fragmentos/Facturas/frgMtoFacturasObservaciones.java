/*
 * Shows and edits the observations tab of a sales document: project, number of packages, delivery
 * conditions and notes. In onCreate it takes the shared CDocumentoVentas record from the host
 * actividadMto. onStart fills the widgets from row 0 of that record, and onPause, saveData and a
 * finished project search write them back. Picking a project opens BuscadorFromWeb for a result;
 * the returned id goes into the project field's tag and the title into its text. Most controls
 * follow the activity's editing flag.
 */
package com.teltemex.erp.fragmentos.Facturas;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoFacturasObservaciones extends Fragment implements View.OnTouchListener {

	TextView tvpresupuestocabecera;
	TextView tvclientecabecera;
	EditText etnumerobultos;
	EditText etcondiciones;
	EditText etasunto;
	EditText etobservaciones;
	EditText etobsinternas;
	EditText etproyectos;
	TextView tvobsinternas;
	ImageView imgbuscarproyectos;


	/**
	 * Record owned by the host activity and shared with the other tabs; it stays null until
	 * onCreate runs, and every modo_ check dereferences it.
	 */
	protected CDocumentoVentas fRegistroMto;

	/**
	 * Request code for the project search, matched again in onActivityResult.
	 */
	private final int c_buscarProyectos = 1;
	/**
	 * When true, the next focus gain on the project field only clears this flag and does not open
	 * the search.
	 */
	Boolean focusfromothercontrol = false;

	protected void assignRegistro(){
		this.fRegistroMto = (CDocumentoVentas) this.getRegistroMto();
	}

	private CDocumentoVentas getRegistroMto(){
		return (CDocumentoVentas) ((actividadMto)getActivity()).getRegistroMto();
	}

	private Integer getAccionMto(){
		return fRegistroMto.getAccionMto();
	}

	private boolean modo_view(){
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW);
	}

	private boolean modo_insert(){
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT);
	}

	private boolean modo_update(){
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE);
	}

	private boolean modo_delete(){
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE);
	}


	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// Runs before anything else so fRegistroMto is set when onCreateView calls modo_insert and
		// habilitaControlesEdicion.
		assignRegistro();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

    	View v = inflater.inflate(R.layout.mto_presupuestos_observaciones, container, false);

        tvpresupuestocabecera = (TextView)v.findViewById(R.id.tvpresupuestocabecera);
        tvclientecabecera = (TextView)v.findViewById(R.id.tvclientecabecera);

        etnumerobultos = (EditText)v.findViewById(R.id.etnumerobultos);
        etcondiciones = (EditText)v.findViewById(R.id.etcondiciones);
        etasunto = (EditText)v.findViewById(R.id.etasunto);
        etasunto.setVisibility(View.GONE);
        // Si se ocultan el EditText se ocultan los TextView que le acompañan,
        TextView tvasunto = (TextView)v.findViewById(R.id.tvasunto);
        tvasunto.setVisibility(View.GONE);

        etobservaciones = (EditText)v.findViewById(R.id.etobservaciones);

        tvobsinternas = (TextView)v.findViewById(R.id.tvobsinternas);
        // The internal notes label and field are hidden together, as with the subject above.
        tvobsinternas.setVisibility(View.GONE);
        etobsinternas = (EditText)v.findViewById(R.id.etobsinternas);
        etobsinternas.setVisibility(View.GONE);
        etproyectos = (EditText)v.findViewById(R.id.etproyectos);
        etproyectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });
        etproyectos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view,b);
            }
        });
        imgbuscarproyectos = (ImageView)v.findViewById(R.id.ivbuscarproyectos);
        imgbuscarproyectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etproyectos.clearFocus();
                // Clearing focus first makes requestFocus a fresh focus gain even if the field
                // already had focus, so the search opens every time the icon is tapped.
                etproyectos.requestFocus();	// Esto generará la secuencia desde onFocusChangeGeneral y que a su vez provocará onClickGeneral
            }
        });

        // Enabling follows the host's editing flag at creation time.
        habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());

        // Si estamos introduciendo datos y la configuración es presupuestos simples, desactivamos la posibilidad de llevar num de bultos
        if (modo_insert() && new Preferencias(AgoraERP.getAppContext(),false).getPresupuestosSimples()){
            TableLayout tlnumerobultos = (TableLayout)v.findViewById(R.id.filanumerobultos);
            tlnumerobultos.setVisibility(View.GONE);
        }

        return v;
    }
	 
	@Override
    public void onStart() {

		 // Reloads on every start, replacing widget contents with record values; onPause writes
		 // them back first, so edits survive leaving and returning to the tab.
		 cargaRegistroMto();
		
		 super.onStart();
	 }
	 
	 @Override
	    public void onResume() {
	        super.onResume();
	 }

    /**
     * Al entrar en el activity tenemos que visualizar los datos,
     */
    public void cargaRegistroMto(){

        // When inserting, only the document title is shown. Otherwise the header reads "Id:<id> -
        // <date> - <text> <eneo>: <number>", where the id field name is "id" plus the master table
        // name. The client line is left untouched in insert mode.
        if (modo_insert()){
            tvpresupuestocabecera.setText(getRegistroMto().getTituloDocumento(getActivity()));
        } else {
            tvpresupuestocabecera.setText("Id:"+getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"id" + getRegistroMto().getNombreTablaMaestra()).asString()+" - "+
                getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"fecha").asDateString(getActivity())+" - "+
                getRegistroMto().getTextoParaTituloDocumento(getActivity())+" "+getResources().getString(R.string.eneo)+": "+
                getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"numero").asString());

            tvclientecabecera.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"clientes").asString());
        }

        etproyectos.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"proyectos").asString());
        // The tag carries the project id as text, and actualizaRegistroMto turns it back into a
        // value with Utilidades.idTagTovalue.
        etproyectos.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"idproyectos").asString());
        etnumerobultos.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"bultos").asString());
        etcondiciones.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"condicionentrega").asString());
        etobservaciones.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"observaciones").asString());


    }
	 
	 @Override
	    public void onPause() {
	        // Saving before super.onPause keeps the shared record current for other tabs or a save
	        // started by the activity.
	        actualizaRegistroMto();
	        super.onPause();
	 }

	 @Override
	    public void onStop() {
	        super.onStop();
	 }

    /**
     * Al salir debemos actualizar los datos del registro
     */
    public void actualizaRegistroMto(){
        // La clase CCampoDato se coge directamente de la clase CRegistroDatos en el segundo parámetro se pasa el nombre del campo, en su tabla, no del campo en la clase
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idproyectos").setValue(Utilidades.idTagTovalue(etproyectos.getTag().toString()));
        // The second argument names the column in its table; the packages count is stored from the
        // raw text of its field.
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"proyectos").setValue(etproyectos.getText().toString());
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"bultos").setValue(etnumerobultos.getText().toString());
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"condicionentrega").setValue(etcondiciones.getText().toString());

    }

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		
		// Returning false leaves every touch event unconsumed.
		return false;
	}
	
	public void habilitaControlesEdicion(Boolean habilita){

		// The packages field is left out of this rule and is always enabled here, so it can be
		// filled even when the document is not being edited.
		etproyectos.setEnabled(habilita);
		imgbuscarproyectos.setEnabled(habilita);
		// Que se pueda poner el número de bultos en cualquier momento
		etnumerobultos.setEnabled(true);
		etcondiciones.setEnabled(habilita);
		etobservaciones.setEnabled(habilita);
		
	}

	public void saveData() {
		// saveData may be called by the host before onCreate or onCreateView have run; both checks
		// avoid writing from a fragment that has no record or no widgets yet.
		if (fRegistroMto != null && etobservaciones != null){
			actualizaRegistroMto();
		}

	}

    /**
     * Al recibir el foco el campo de proyectos se abre el buscador, salvo que el foco venga de otro control
     */
    public void onFocusChangeGeneral(View v, boolean hasFocus){
        // Only the project field reacts; a focus loss does nothing.
        if (v.getId() == R.id.etproyectos)
        {
            if (focusfromothercontrol && hasFocus) {
                focusfromothercontrol = false;
            }
            else {
                if (hasFocus) {
                    // A focus gain that did not come from another control opens the project
                    // search.
                    onClickGeneral(v);
                }
            }
        }
    }


    public void onClickGeneral(View v){
        switch (v.getId()){
            // The icon shares this branch, though its click listener reaches the search through
            // the focus sequence instead.
            case R.id.ivbuscarproyectos:
            case R.id.etproyectos:
                // The search is asked for the "titulo" column of "proyectos", loads data on open
                // and offers neither a null choice nor an "all" option.
                Intent intent=new Intent(getActivity(), BuscadorFromWeb.class);
                intent.putExtra("tabla","proyectos");
                intent.putExtra("columna","titulo");
                intent.putExtra("busquedarapida",false);
                intent.putExtra("cargardatosalinicio",true);
                intent.putExtra("admitenull",false);
                intent.putExtra("mostraropciontodos",false);
                intent.putExtra("tituloventana",getResources().getString(R.string.proyecto));
                startActivityForResult(intent,c_buscarProyectos);
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == c_buscarProyectos) {
            if (resultCode == Activity.RESULT_OK) {
                int idproyectos;
                // A missing id gives -1. The tag now holds an Integer instead of a String;
                // actualizaRegistroMto calls toString on it, so both forms work.
                idproyectos = data.getIntExtra("id", -1);
                etproyectos.setTag(idproyectos);
                String proyectos = data.getStringExtra("titulo");
                etproyectos.setText(proyectos);
                // The record is written at once so it agrees with the widgets, and later reloads
                // in cargaRegistroMto show the chosen project.
                actualizaRegistroMto();
            }
        }

        // Runs for any request or result, including a cancelled search, so the keyboard stays
        // hidden on return.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
   }



}
