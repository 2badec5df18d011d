/*
 * Edits the project, package count, delivery conditions and observations of a sales document
 * record that the hosting actividadMto activity owns and shares. onCreate takes the record from
 * the activity, onStart copies its fields into the controls, and onPause writes the controls back.
 * Picking a project opens BuscadorFromWeb for a result. The returned id and title go into
 * etproyectos' tag and text and are then written to the record. Whether controls are editable
 * follows the activity's getEditando flag.
 */
package com.teltemex.erp.fragmentos.Albaranes;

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

public class frgMtoAlbaranesObservaciones extends Fragment implements View.OnTouchListener {


    //image buttons
    ImageView imgbuscarproyectos;

    //EditText
    EditText etnumerobultos,etcondiciones,etasunto,etobservaciones,etobsinternas,etproyectos;


    //TextView
    TextView tvpresupuestocabecera, tvclientecabecera,tvobsinternas;


    /**
     * Shared with the activity and assigned in onCreate; every modo_* check and
     * actualizaRegistroMto dereference it, so they need onCreate to have run.
     */
    protected CDocumentoVentas fRegistroMto;

    /**
     * Request code that onActivityResult matches to tell the project search result apart from
     * other results.
     */
    private final int c_buscarProyectos=1;

    //flags
    Boolean focusfromothercontrol=false;

    /**
     * Returning false leaves the touch event unconsumed, so the view's normal handling still runs.
     */
    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
	return false;
    }

    /**
     *	*******************
     *	REGISTRO EN CONTEXTO
     *	*******************
     */
    protected void assignRegistro(){
	fRegistroMto=this.getRegistroMto();
    }
    private CDocumentoVentas getRegistroMto(){
	CDocumentoVentas oregistro;
	// Throws ClassCastException if the fragment is hosted by an activity that is not an
	// actividadMto.
	oregistro=(CDocumentoVentas) ((actividadMto)getActivity()).getRegistroMto();
	return oregistro;
    }
    private Integer getAccionMto(){
	return fRegistroMto.getAccionMto();
    }

    private boolean modo_view(){
	return fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_VIEW.intValue();
    }
    private boolean modo_insert(){
	return fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT.intValue();
    }
    private boolean modo_update(){
	return fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_UPDATE.intValue();
    }
    private boolean modo_delete(){
	return fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_DELETE.intValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// The record must be assigned before onCreateView runs, because onCreateView calls
	// modo_insert, which reads fRegistroMto.
	this.assignRegistro();
	super.onCreate(savedInstanceState);
    }
    /**
     *	*****************
     *	ON CREATE VIEW
     *	*****************
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
	//*************** RECUPERAMOS LOS CONTROLES DE MIS LAYOUT------------------------------------------------------//No eliminar
	View view =inflater.inflate(R.layout.mto_presupuestos_observaciones, container, false);

	//textView
	tvpresupuestocabecera=(TextView) view.findViewById(R.id.tvpresupuestocabecera);
	tvclientecabecera=(TextView) view.findViewById(R.id.tvclientecabecera);

	//editText
	etnumerobultos=(EditText) view.findViewById(R.id.etnumerobultos);
	etcondiciones=(EditText) view.findViewById(R.id.etcondiciones);
	etasunto=(EditText) view.findViewById(R.id.etasunto);
	// Subject and internal observations are hidden here and are neither loaded nor saved by this
	// fragment.
	etasunto.setVisibility(View.GONE);
	view.findViewById(R.id.tvasunto).setVisibility(View.GONE);

	etobservaciones=(EditText) view.findViewById(R.id.etobservaciones);

	tvobsinternas=(TextView) view.findViewById(R.id.tvobsinternas);
	tvobsinternas.setVisibility(View.GONE);
	etobsinternas=(EditText) view.findViewById(R.id.etobsinternas);
	etobsinternas.setVisibility(View.GONE);

	//EditText
	//Búsqueda
	etproyectos=(EditText) view.findViewById(R.id.etproyectos);
	// Both a click and a focus gain end in onClickGeneral, so tapping or moving into the field
	// opens the project search.
	etproyectos.setOnClickListener(new View.OnClickListener(){
	    public void onClick(View v) {onClickGeneral(v);}
	});
	etproyectos.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	    public void onFocusChange(View v, boolean hasFocus) {onFocusChangeGeneral(v, hasFocus);}
	});

	//imagebuttons
	imgbuscarproyectos=(ImageView)view.findViewById(R.id.ivbuscarproyectos);
	//asigno listener a la imagen, que salga el lupeo
	imgbuscarproyectos.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		//reseteo el foco
		etproyectos.clearFocus();
		//y pido el foco
		etproyectos.requestFocus();
	    }
	});

	//Habilitamos/Deshabilitamos según sea modo view o no
	this.habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());

	//Oculto el campo bultos en presupuestos simples si el mto es nuevo
	if(this.modo_insert() && (new Preferencias(AgoraERP.getAppContext(),false).getPresupuestosSimples()) )
	{
	    // The package row is hidden only when inserting and the simple-budgets preference is on;
	    // in every other mode it stays visible.
	    TableLayout filanbultos = (TableLayout) view.findViewById(R.id.filanumerobultos);
	    filanbultos.setVisibility(view.GONE);
	}


	return view;
    }




    @Override
    public void onStart(){
	// Runs on every start, so the controls are overwritten with the current record values,
	// including a project chosen while the search was in front.
	this.cargaRegistroMto();

	super.onStart();
    }
    @Override
    public void onResume(){
	super.onResume();
    }
    public void cargaRegistroMto()
    {
	if (this.modo_insert()) {
	    tvpresupuestocabecera.setText(getRegistroMto().getTituloDocumento(getActivity()));
	} else {
	    tvpresupuestocabecera.setText("Id:" + getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "id" + getRegistroMto().getNombreTablaMaestra()).asString() + " - " + getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "fecha").asDateString(getActivity()) + " - " + getRegistroMto().getTextoParaTituloDocumento(getActivity()) + " " + getResources().getString(R.string.eneo) + ": " + getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "numero").asString());
	    tvclientecabecera.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "clientes").asString());

	}
	//Asignamos los valores apropiados
	etproyectos.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "proyectos").asString());
	// The tag holds the project id as a string. actualizaRegistroMto reads it back through
	// toString, so the Integer tag set in onActivityResult takes the same path.
	etproyectos.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idproyectos").asString());

	etnumerobultos.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "bultos").asString());
	etcondiciones.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "condicionentrega").asString());
	etobservaciones.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "observaciones").asString());
    }
    @Override
    public void onPause() {
	// Writing back before pausing keeps edits when another fragment takes over or the search
	// activity starts.
	this.actualizaRegistroMto();

	super.onPause();
    }
    @Override
    public void onStop(){
	super.onStop();
    }
    public void actualizaRegistroMto()
    {
	// Requires a tag on etproyectos, which cargaRegistroMto sets; calling this before onStart
	// would throw NullPointerException.
	fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idproyectos").setValue(Utilidades.idTagTovalue(etproyectos.getTag().toString()));
	fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"proyectos").setValue(etproyectos.getText().toString());

	fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"observaciones").setValue(etobservaciones.getText().toString());
	fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"bultos").setValue(etnumerobultos.getText().toString());
	fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"condicionentrega").setValue(etcondiciones.getText().toString());
    }

    /**
     *	habilitaControlesEdicion
     *	Habilita o deshabilita los controles de edición según el valor recibido;
     *	el número de bultos queda siempre habilitado
     */
    public void habilitaControlesEdicion(Boolean habilita
    )
    {
	etproyectos.setEnabled(habilita);
	//imagebutton
	imgbuscarproyectos.setEnabled(habilita);

	etnumerobultos.setEnabled(true);
	etcondiciones.setEnabled(habilita);

	etobservaciones.setEnabled(habilita);

    }

    public void saveData()
    {
	// Callers may invoke this before the record or the views exist. A null etobservaciones means
	// onCreateView has not run yet, so there is nothing to copy.
	if(fRegistroMto!=null)
	{
	    if(etobservaciones!=null)
	    {
		this.actualizaRegistroMto();
	    }
	}
    }

    /**
     *	*******************
     *	onFocusChangeGeneral
     *	*******************
     */
    public void onFocusChangeGeneral(View v, boolean hasFocus){
	if(v.getId()==R.id.etproyectos)
	{
	    // When the flag is set, this focus gain only clears it. Otherwise, any focus gain opens
	    // the search, and focus loss does nothing.
	    if(focusfromothercontrol && hasFocus)//Si vengo de un botón
	    {
		focusfromothercontrol=false;
	    }
	    else{
		if (hasFocus)
		{
		    onClickGeneral(v);
		}
	    }
	}
    }

    /**
     *	*******************
     *	onClickGeneral
     *	*******************
     */
    public void onClickGeneral(View v){

	// The image's listener shown here moves focus instead of calling this. Its id shares the case
	// so that a direct call behaves the same.
	switch(v.getId())
	{
	    case R.id.etproyectos:
	    case R.id.ivbuscarproyectos:
		Intent data = new Intent(getActivity(),BuscadorFromWeb.class);
		data.putExtra("tabla","proyectos");
		data.putExtra("columna","titulo");
		// The search shows rows as soon as it opens and offers neither a null choice nor an "all"
		// option.
		data.putExtra("busquedarapida",false);data.putExtra("cargardatosalinicio",true);
		data.putExtra("admitenull",false);
		data.putExtra("mostraropciontodos",false);
		data.putExtra("tituloventana",getResources().getString(R.string.proyecto));
		startActivityForResult(data,this.c_buscarProyectos);

		break;
    	}
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data){
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode==this.c_buscarProyectos) {	// Request code del activity
	    if (resultCode==Activity.RESULT_OK) {	// Resultado de la devolución
		int valor;
		// Falls back to -1 if the search returns no id.
		valor=data.getIntExtra("id",-1);
		etproyectos.setTag(valor);
		String texto=data.getStringExtra("titulo");
		etproyectos.setText(texto);
		// The record is updated at once rather than waiting for onPause. A cancelled search leaves
		// the controls and the record unchanged.
		this.actualizaRegistroMto();
	    }
	}
	// Hides the soft keyboard after every result, including cancels and other request codes.
	this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
    }
}
