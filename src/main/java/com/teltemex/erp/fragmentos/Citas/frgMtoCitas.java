/*
 * Runs the maintenance screen for one appointment record (CCitas) that the hosting actividadMto
 * activity holds. onCreate reads the action and id from the arguments, and for an insert it
 * creates an empty record; otherwise ejecutaComandoInicio asks for command 504 and
 * resultadoComando loads the reply. inicializaVista then builds four ActionBar tabs whose
 * listeners swap child fragments into frame_mto_container. guardar and borrar collect and check
 * the data, and ejecutaComando sends 501, 502 or 503 according to the record's action; the outcome
 * comes back through resultadoComando. guardar casts the four child-fragment fields, which only
 * inicializaVista sets, so the view must have been built first.
 */
package com.teltemex.erp.fragmentos.Citas;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.Citas.CCitas;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

/**
 * Fragmento de mantenimientos de Citas
 */
public class frgMtoCitas extends frgBaseIFragmentoCMD implements iFragmentoMto {
	
	/**
	 * Tab titles, loaded in onCreate only when arguments exist; inicializaVista reads indices 0 to
	 * 3, so the array needs at least four entries.
	 */
	private String[] fTabs;
    private ActionBar.Tab tabGeneral;
    private ActionBar.Tab tabAntecedentes;
    private ActionBar.Tab tabTratamiento;
    private ActionBar.Tab tabObservaciones;
    
    /**
     * Child fragments created once in inicializaVista; guardar calls saveData on each of them, and
     * each is also handed to the tab listener that shows it.
     */
    private Fragment frgMtoCitasGeneral;
    private Fragment frgMtoCitasAntecedentes;
    private Fragment frgMtoCitasTratamiento;
    private Fragment frgMtoCitasObservaciones;

    Preferencias _p;
	
	/**
	 * Also acts as a flag: once it is non-null the tabs exist, and later calls to inicializaVista
	 * only refresh the title.
	 */
	private ActionBar actionBar;
	
    /**
     * Tipo de acción de mantenimiento
     */
    private int faccionMto;
    /**
     * id del registro desde la Actividad actividadMto
     */
    private int fidregistro;
    /**
     * Indica si se puede editar
     */
    private boolean feditable = true;
    /**
     * Indica si se puede borrar el registro
     */
    private boolean fborrable = false;

    /**
     * TAG LOG
     */
    private final String LOG_TAG = "test";
    /**
     * These values tag both the tabs and the fragments placed by onTabSelected; enEdicion looks
     * the fragments up by the same literal strings, so the two must stay equal.
     */
    private final String c_TAG_TAB_GENERAL= "GENERAL";
    private final String c_TAG_TAB_OBSERVACIONES= "OBSERVACIONES";
    private final String c_TAG_TAB_ANTECEDENTES= "ANTECEDENTES";
    private final String c_TAG_TAB_TRATAMIENTO= "TRATAMIENTO";
    
	public frgMtoCitas() {
	}
	
	/**
	 * newInstance passes the negation of solover, so a view-only screen reports editable() as
	 * false.
	 */
	public void setEditable(boolean editables) {
		feditable = editables;
	}

	/**
	 * Registro de la cita en mantenimiento
	 */
    protected CCitas fRegistroMto;	
	
	/**
	 * Asigna el registro Cargado
	 */
	protected void assignRegistro()
	{
		// Must be called again each time the activity's record is replaced, or fRegistroMto keeps
		// pointing at the old object.
		fRegistroMto = getRegistroMto();
	}
	/**
	 * Recupera el registro Cargado en la actividad
	 */
	private CCitas getRegistroMto()
	{
		// Requires the host to be an actividadMto; the result is null until a record is created or
		// loaded.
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
	 * Establece la acción de mantenimiento
	 */
	@Override
	public void setAccionMto(int accionMto)
	{
		// Writes the action onto the record, not onto faccionMto; the modo_* checks read it back
		// from the record.
		fRegistroMto.setAccionMto(accionMto);
	}

	/** 
	 * Valida si se esta visualizando.
	 */
	private boolean modo_view()
	{
		// All four modo_* checks dereference fRegistroMto, so they need a record to be assigned
		// first.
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
    	
    /**
     * En este caso solo usamos este creador para recibir el numero de registro a editar o visualizar
     * y el modo de acción.  
     */
    public static frgMtoCitas newInstance(int idregistro, int accionmto, boolean solover) {
    	// Example: newInstance(7, update action, true) gives editable false and arguments
    	// accionmto = update and idobjeto = 7.
    	frgMtoCitas f = new frgMtoCitas();
    	f.setEditable(!solover);
        Bundle args = new Bundle();
        args.putInt("accionmto", accionmto);
        args.putInt("idobjeto", idregistro);
        f.setArguments(args);
        return f;
    }
    
	/**
	 * Listener de los tab
	 ***/
	private class MtoTabListener implements ActionBar.TabListener {
        Fragment fragment;
        public MtoTabListener(Fragment fragment) {
            this.fragment = fragment;
        }
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Puts the tab's fragment into the container under the tab's tag, which lets enEdicion
			// find it later.
			ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The fragment of the tab being left is removed, so only the selected tab's fragment
            // stays in the fragment manager.
            ft.remove(fragment);	
		}
	}	

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate; for a record not yet loaded this stores null, and the 504
    	// reply assigns it later.
    	assignRegistro();
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	// A missing action defaults to view.
        	faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);
        	if (faccionMto == constantes.c_ACCION_MTO_INSERT) {
        		// Insert has nothing to load, so the start command is switched off, the id becomes
        		// -1, and a fresh record replaces the activity's one, is cached again and marked
        		// as insert.
        		setEjecutarComandoInicioEnOnStart(false);
        		fidregistro = -1;
        		((actividadMto)getActivity()).setRegistroMto(new CCitas(getActivity()));
           		assignRegistro(); 
        		setAccionMto(constantes.c_ACCION_MTO_INSERT);
        	}
        	else 
        		fidregistro = getArguments().getInt("idobjeto");
        	
        	// Obtenemos los TAB con sus títulos
            fTabs = getResources().getStringArray(R.array.listaopcionesmtocitas);
        }    
    }
 
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		// poner el layout del fragmento
        View v = inflater.inflate(R.layout.fragmentmto_main, container, false);
		
        // Indicamos que no ha lugar a edicion por el momento
        ((actividadMto)getActivity()).muestraTvPendienteVerificar(false,"");
        
        _p = new Preferencias(AgoraERP.getAppContext(),false);
        
        //inicializar la vista
        if (faccionMto == constantes.c_ACCION_MTO_INSERT) {
        	// Only an insert builds the tabs here; the other modes wait until the 504 reply
        	// arrives in resultadoComando.
        	inicializaVista();
        	v.clearFocus();
        	// esconde el teclado
        	Utilidades.escondeteclado(getActivity());
        }      

    	return v;
    }
	
	@Override
	public void resultadoComando(JSONObject data) {
		
		// Any exception below, including a non-numeric error code or command, ends in the error
		// 0002 dialog and a failed result.
		Boolean hubo_error=false;
		
		if (contextoApp.getHayJSON()) 
		{
			try 
			{
				// Obtenemos el código de error
				hubo_error = ((actividadMto)getActivity()).hayErrores();
				// Codes 21, 22 and 23 count as non-fatal even when the activity reports errors:
				// they fall through to the switch and are shown as pending notices.
				int error = Integer.parseInt(contextoApp.getError());
				
				/** Obtenemos el código de error**/
				if (hubo_error &&
					error!=constantes.c_CODIGOERROR_21 && // Error de servidor INSERT, pero insucceful
					error!=constantes.c_CODIGOERROR_22 && // Error de servidor UPDATE, pero insucceful
					error!=constantes.c_CODIGOERROR_23){  // Error de servidor DELETE, pero insucceful
					//Hay error, recuperamos el literal
					//Nos quedamos con el texto del error
					((actividadMto)getActivity()).muestraFragmentoError();
					// The message joins the context's error text and the HTTP handler's last error
					// with the platform line separator.
					String errortxt =  contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError();
		    		Utilidades.muestraMensajeToast(getActivity(),errortxt,2);
		    		((actividadMto)getActivity()).devuelveResultado(false);
				} else {
					//No hay errores
					switch(Integer.parseInt(contextoApp.getComandoEntrada())){ 
					   // 501, 502 and 503 share one success path: a short toast and a positive
					   // result returned to the activity.
					   case (501):
					   case (502):
					   case (503):
						    // inserta, update o delate Ok
							Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.tareaOK),Toast.LENGTH_SHORT);
							((actividadMto)getActivity()).devuelveResultado(true);
							break;
					    case (504):
					    	// A load reply with array data becomes a new record; it is cached
					    	// again and given faccionMto as its action before the tabs are built.
					    	if (contextoApp.getHayArrayJSon()){
				    			((actividadMto)getActivity()).setRegistroMto(new CCitas(contextoApp.getData()));
				    			assignRegistro(); 
					    		setAccionMto(faccionMto);
					    		inicializaVista();
					    		// For code 21 a stored id of "-1" is replaced with fidregistro;
					    		// for an insert that value is also -1.
					    		if (error==constantes.c_CODIGOERROR_21) {
						    		// Hay que escribir el id correcto,
					    			if (((CCitas) ((actividadMto)getActivity()).getRegistroMto()).getCitas()
					    					.getFieldByNameFromIndex(0,"idclcitas").asString().equals("-1")) {
					    				((CCitas) ((actividadMto)getActivity()).getRegistroMto()).getCitas()
	    										.getFieldByNameFromIndex(0,"idclcitas").setValue(String.valueOf(fidregistro));
					    			}
					    			String msg = getResources().getString(R.string.pendienteinsert);
					    			Utilidades.muestraVentanaMensaje(getActivity(),
									   						 getResources().getString(R.string.aviso),
					    											 msg,
					    											 1);
					    			((actividadMto)getActivity()).muestraTvPendienteVerificar(true,msg);
					    		}
					    		if (error==constantes.c_CODIGOERROR_22) {
					    			String msg = getResources().getString(R.string.pendienteupdate);
					    			Utilidades.muestraVentanaMensaje(getActivity(),
				    			 						 getResources().getString(R.string.aviso),
				    											 msg,
				    											 1);
					    			((actividadMto)getActivity()).muestraTvPendienteVerificar(true,msg);
					    		}
					    		// A pending delete turns off editing and deleting, and resetMenu
					    		// lets the menu reflect the new flags.
					    		if (error==constantes.c_CODIGOERROR_23) {
					    			// Hay que quitar el editar y borrar.
					    			feditable = false;
					    			fborrable = false;
					    			((actividadMto)getActivity()).resetMenu();
					    			String msg = getResources().getString(R.string.pendientedelete);
					    			Utilidades.muestraVentanaMensaje(getActivity(),
					    											 getResources().getString(R.string.aviso),
																		msg,
																		1);
					    			((actividadMto)getActivity()).muestraTvPendienteVerificar(true,msg);
					    		}
					    	}
					    	else {
				    			// A load reply without array data shows a no-data title, the error
				    			// fragment and the 0004 dialog.
				    			getActivity().setTitle(getResources().getString(R.string.intermediario)
					    					+ ": "
					    					+ getResources().getString(R.string.nohaydatos));
				    			((actividadMto)getActivity()).muestraFragmentoError();
				    			((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoCitas: error:0004");
				    		}
				    		// Command codes other than 501 to 504 match no case and leave the
				    		// screen unchanged.
				    		break;
					}
				} 
		    }
		    catch  (Exception e){
		    	((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoCitas: error:0002");
		    	((actividadMto)getActivity()).devuelveResultado(false);
		    }
		}
		else {
			((actividadMto)getActivity()).muestraFragmentoError();
	    	((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoCitas: error:0001");
	    	((actividadMto)getActivity()).devuelveResultado(false);
		}        	
	}	
	
	/**
	 * Inicializa el Layout 
	 */
	private void inicializaVista() {
		// Poner titulo de ventana
		if (modo_insert())
			getActivity().setTitle(getResources().getString(R.string.nuevo));
		else {
			// Shows the title field of the first row, e.g. "Citas: Control" when the title is
			// "Control".
			getActivity().setTitle(getResources().getString(R.string.citas) 
									+ ": " 
									+ getRegistroMto().getCitas().getFieldByNameFromIndex(0,"titulo").asString());
		}		
		
		// Asignar a una variable el actionbar
		if (actionBar != null) {
			// The title above is refreshed on every call, but tabs and fragments are only created
			// the first time.
			return;
		}
		
		Log.v(LOG_TAG,"inicializaVista");
		
        actionBar = this.getActivity().getActionBar();
	
        // Le indicamos que solo van a haber tabs
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Hacemos que se vea la flecha de back del action bar
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Ponemos el color de fondo del action bar
		actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null));
        // Creamos los TAB con su TAG 
        tabGeneral = actionBar.newTab().setText(fTabs[0]); 
        // Each tab's tag must match the constant that enEdicion uses to look up the matching
        // fragment.
        tabGeneral.setTag(c_TAG_TAB_GENERAL);
        tabAntecedentes = actionBar.newTab().setText(fTabs[1]);
        tabAntecedentes.setTag(c_TAG_TAB_ANTECEDENTES);
        tabTratamiento = actionBar.newTab().setText(fTabs[2]);
        tabTratamiento.setTag(c_TAG_TAB_TRATAMIENTO);       
        tabObservaciones = actionBar.newTab().setText(fTabs[3]);
        tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);
        // Creamos los Fragment para cada TAB

        frgMtoCitasGeneral = new frgMtoCitasGeneral();
        // New instances each time this part runs; it runs only once because of the actionBar check
        // above.
        frgMtoCitasAntecedentes = new frgMtoCitasAntecedentes();
        frgMtoCitasTratamiento = new frgMtoCitasTratamiento();
        frgMtoCitasObservaciones = new frgMtoCitasObservaciones();
        
        //Indicamos cual es el listener de cada tab para saber en que momento se navega entre los tab
        tabGeneral.setTabListener(new MtoTabListener(frgMtoCitasGeneral));
        // Every listener holds its own fragment, which it swaps in on select and removes on
        // unselect.
        tabAntecedentes.setTabListener(new MtoTabListener(frgMtoCitasAntecedentes));
        tabTratamiento.setTabListener(new MtoTabListener(frgMtoCitasTratamiento));
        tabObservaciones.setTabListener(new MtoTabListener(frgMtoCitasObservaciones));
        
        //Añadimos los TAB al action bar
        actionBar.addTab(tabGeneral);
        // Adding the first tab to an empty bar selects it, so the General fragment is the first
        // one shown.
        actionBar.addTab(tabAntecedentes);
        actionBar.addTab(tabTratamiento);
        actionBar.addTab(tabObservaciones);
	}		
	
	
	@Override
	protected void ejecutaComandoInicio() {
		// Se cargan los datos de la cita seleccionada
		if (getRegistroMto() == null) {
			// Loads only when the activity has no record; it sends 504 with idclcitas set to
			// fidregistro, and passing this sends the reply to resultadoComando.
			Log.v(LOG_TAG,"ejecutaComandoInicio");
		    ((iActividadCMD)getActivity()).prepararElComando();
		    ((iActividadCMD)getActivity()).showProgressDialog(true);
		    ((iActividadCMD)getActivity()).addElParametro("idclcitas", String.valueOf(fidregistro));
		    ((iActividadCMD)getActivity()).ejecutaElComando("504", this);
	    }
	}
	
	@Override
	public Boolean filtrable() {
		// This screen offers no filtering, so filtro is left empty.
		return false;
	}
	
	@Override
	public Boolean lupafiltrable() {
		return false;
	}
	
	@Override
	public void filtro(String textofiltro) {
	}
	
	@Override
	public Boolean editable() {
		// Starts true; newInstance and a pending-delete reply can turn it off.
		return feditable;
	}
	
	@Override
	public Boolean borrable() {
		// Starts false; in this class it is only ever set to false.
		return fborrable;
	}
	
	@Override
	public void procesoCancelado() {
	}

	@Override
	public Boolean borrar() {
    	// The command sent depends on the record's action, so 503 goes out only when the action is
    	// delete.
    	ejecutaComando();
		return true;
	}
	
	@Override
	public void actualizaProgreso(Integer numdocumentos) {
	}	
	
	@Override
	public void cargarDatosAux(String tipo, Integer id, String titulo,
			                   Integer ix_familia, Integer ix_especie, Integer ix_estadoreproductor, Integer perfil 
			) 
	{
	} 	
	
	@Override
	public void recargarDatos()
	{
		((actividadMto)getActivity()).setRegistroMto(null);
		// Clearing the activity's record is what lets the null check in ejecutaComandoInicio pass,
		// so the load runs again.
		setEjecutarComandoInicioEnOnStart(false);
		ejecutaComandoInicio();
	}	

	@Override
	public Boolean guardar() {
		// Recuperar los datos de los fragmentos acutales
		fRegistroMto.setmsgvalidadatos("");
		((frgMtoCitasGeneral) frgMtoCitasGeneral).saveData();
		((frgMtoCitasAntecedentes) frgMtoCitasAntecedentes).saveData();
		((frgMtoCitasTratamiento) frgMtoCitasTratamiento).saveData();
		((frgMtoCitasObservaciones) frgMtoCitasObservaciones).saveData();
		
		// Child fragments store their fields into the record first, so validation sees the current
		// input; an empty message means valid.
		validadatos();
		
		if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
			// Poner el campo verificación del Registro a 0
    		fRegistroMto.getCitas().getFieldByNameFromIndex(0,"verificada").setValue("0");
			// Every save resets the verificada field to "0" before sending.
			ejecutaComando();
			return true;
		}
		else {
			// On failure nothing is sent and the collected message is shown with "Error
			// validación" as its title.
			Utilidades.muestraVentanaMensaje(getActivity(),
											 "Error validación",
											 fRegistroMto.getmsgvalidadatos(),
                                             2);
			return false;
		}		
	}
	
	/**
	 * Validar datos
	 */
	private void validadatos() 
	{
		// Si no hay título se usa el del paciente
		if (fRegistroMto.getCitas().getFieldByNameFromIndex(0,"titulo").asString().isEmpty())
			fRegistroMto.getCitas().getFieldByNameFromIndex(0,"titulo").setValue(fRegistroMto.getCitas().getFieldByNameFromIndex(0,"pacientes").asString());
	}
    
	/**
	 * Lanza el comando de INSERTAR, ACTUALIZAR o BORRAR
	 */
	private void ejecutaComando() {
		//Asignar parametros
	    ((actividadMto)getActivity()).prepararComando();
	    
	    ((actividadMto)getActivity()).ctxhttp.setShowProgresssdialog(true); 
	    // If building the parameters throws, only a toast is shown; the command below is still
	    // sent.
	    try {
		    ((actividadMto)getActivity()).addParametroContextoHttp("idclcitas",fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idclcitas").asString());
	   	    ((actividadMto)getActivity()).addParametroContextoHttp("json",fRegistroMto.getJSONString());
		}
		catch (Exception e) {
			e.printStackTrace();
			Utilidades.muestraMensajeToast((actividadMto)getActivity(),e.getMessage());
		}
	    
	    // Insert sends 501, update 502 and delete 503; in view mode the prepared parameters are
	    // never sent.
	    if (modo_insert()) {
		    ((iActividadCMD)getActivity()).showProgressDialog(false);
	    	((actividadMto)getActivity()).executeCommand("501");
	    	Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.insertandoregistro),Toast.LENGTH_SHORT);
	    }
	    else if (modo_update()) {
		    ((iActividadCMD)getActivity()).showProgressDialog(false);
	    	((actividadMto)getActivity()).executeCommand("502");
	    	Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.modificandoregistro),Toast.LENGTH_SHORT);
	    }
	    else if (modo_delete()) {
		    ((iActividadCMD)getActivity()).showProgressDialog(false);
	    	((actividadMto)getActivity()).executeCommand("503");
	    	Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.borrandoregistro),Toast.LENGTH_SHORT);
	    }
	}

	
	/**
	 * Habilita o desabilita los controles de Layout
	 * @param editando
	 */
	@Override
	public void enEdicion(Boolean editando) {
		// Only the fragment of the selected tab is found, because the tab listener removes the
		// others; those read getEditando when their views are created.
		frgMtoCitasGeneral fgral = (frgMtoCitasGeneral) (this.getFragmentManager())
			  	   							       .findFragmentByTag("GENERAL");
		if (fgral != null) fgral.habilitaControlesEdicion(editando);
		
		frgMtoCitasAntecedentes fant = (frgMtoCitasAntecedentes) (this.getFragmentManager())
			  				  				 					.findFragmentByTag("ANTECEDENTES");
		if (fant != null) fant.habilitaControlesEdicion(editando);

		frgMtoCitasTratamiento ftrat = (frgMtoCitasTratamiento) (this.getFragmentManager())
			  				  				 					.findFragmentByTag("TRATAMIENTO");
		if (ftrat != null) ftrat.habilitaControlesEdicion(editando);
		
		frgMtoCitasObservaciones fobse = (frgMtoCitasObservaciones) (this.getFragmentManager())
				  												   .findFragmentByTag("OBSERVACIONES");
		if (fobse != null) fobse.habilitaControlesEdicion(editando);
}		
	
	@Override
	public void cancelaEdicion() {
	}
	
	/**
	 * From here down, the lifecycle overrides only call super and log the callback name under
	 * LOG_TAG.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(LOG_TAG,"onAttach");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		Log.v(LOG_TAG,"onActivityCreated");
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
		Log.v(LOG_TAG,"onViewStateRestored");
	}
    
	@Override
	public void onStart() {
		super.onStart();
		Log.v(LOG_TAG,"onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(LOG_TAG,"onResume");
	}

  	@Override
    public void onPause() {
        super.onPause();
		Log.v(LOG_TAG,"onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
		Log.v(LOG_TAG,"onStop");
    }
 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v(LOG_TAG,"onDestroyView");
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
		Log.v(LOG_TAG,"onDestroy");
    }
 
    /**
     * onDetach is the last callback; getActivity, which almost every method here casts, is not
     * used after it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
		Log.v(LOG_TAG,"onDetach");
    }	
}
