/*
 * Drives the maintenance screen for one sales opportunity hosted by an actividadMto. It reads the
 * mode and ids from its arguments, then builds or requests the COportunidad record and lays out
 * action-bar tabs whose child fragments edit that record. The record is owned by the activity, and
 * fRegistroMto is a cached reference that assignRegistro must refresh whenever the activity's
 * record is replaced. Server requests go through the activity: command 580 loads, and 581, 582 and
 * 583 insert, update and delete. Replies are handled in resultadoComando, which rebuilds the view,
 * shows pending-verification notices or reports errors.
 */
package com.teltemex.erp.fragmentos.Oportunidades;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.tablas.Oportunidades.COportunidad;
import com.teltemex.erp.fragmentos.Presupuestos.frgListaPresupuestos;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

public class frgMtoOportunidades extends frgBaseIFragmentoCMD implements iFragmentoMto {

	/**
	 * Returned by editable() and borrable(). Editing starts allowed and deletion starts
	 * disallowed, and a pending-delete reply (error 23) sets both to false.
	 */
	private boolean feditable = true;
	private boolean fborrable = false;

	/**
	 * Mode read from the arguments in onCreate, defaulting to view. It is kept apart from the
	 * record's own mode and is copied onto each record loaded by command 580.
	 */
	private int faccionMto;
	/**
	 * Id of the opportunity to load, or -1 in insert mode where no stored record exists yet. It is
	 * also passed to the budgets tab and used to fill a -1 idoportunidades after a pending-insert
	 * reply.
	 */
	private int fidregistro;
	/**
	 * Origin entity and object ids, only read in insert mode, where positive values are written
	 * into the hidden identidades and idobjeto fields.
	 */
	private int fidentidadesorigen = 0;
	private int fidobjetoorigen = 0;
	/**
	 * Client id for a new opportunity, taken from the idobjeto argument; 0 is turned into -1.
	 */
	private int fidclientes;
	private String ftitulocliente = "";

	/**
	 * Null until the first inicializaVista builds the tabs; its non-null value is what stops the
	 * tabs from being added twice.
	 */
	private ActionBar actionBar;
	private ActionBar.Tab tabGeneral;
	private ActionBar.Tab tabObservaciones;
	private ActionBar.Tab tabNotas;
	private ActionBar.Tab tabPresupuestos;

	/**
	 * Tab captions from R.array.listaopcionesmtooportunidad; inicializaVista reads indices 0 to 3,
	 * so the array needs at least four entries.
	 */
	private String[] fTabs;
	private Fragment ffrgListaPresupuestos;

	private Fragment frgMtoOportunidadesGeneral;
	private Fragment frgMtoOportunidadesObservaciones;
	private Fragment frgMtoOportunidadesNotas;

    /**
     * Cached reference to the record held by the activity. It goes stale whenever setRegistroMto
     * is called on the activity, which is why each such call here is followed by assignRegistro.
     */
    protected COportunidad fRegistroMto;

	final private String LOG_TAG = "test";
	/**
	 * Tags given to the tab fragments by MtoTabListener, so findFragmentByTag with these names
	 * returns the fragment currently shown in that tab.
	 */
	final private String c_TAG_TAB_GENERAL = "GENERAL";
	final private String c_TAG_TAB_OBSERVACIONES = "OBSERVACIONES";
	final private String c_TAG_TAB_NOTAS = "NOTAS";
	final private String c_TAG_TAB_PRESUPUESTOS = "PRESUPUESTOS";
	
	protected void assignRegistro(){
		fRegistroMto = getRegistroMto();	
	}	
	
	/**
	 * Requires the host activity to be an actividadMto. Returns null while no record is held,
	 * which ejecutaComandoInicio uses as its signal to fetch one.
	 */
	private COportunidad getRegistroMto(){        
        return (COportunidad)((actividadMto) getActivity()).getRegistroMto();
    }
	
	private Integer getAccionMto(){                           
        return fRegistroMto.getAccionMto();
    }
	
	@Override
	public void setAccionMto(int pParamAccion){                
        // Changes the mode stored on the record, not faccionMto; the modo_ checks below read the
        // record's mode, so they follow this call.
        fRegistroMto.setAccionMto(pParamAccion);
    }
	
	/**
	 * Each mode check reads fRegistroMto, so it must not run before a record has been assigned.
	 */
	private boolean modo_view(){
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue());
	}
	private boolean modo_insert(){
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
	}
	private boolean modo_update(){
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());
	}
	private boolean modo_delete(){
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue());
	}

	 /**
	  * idobjeto carries the client id when paccionmto is insert and the opportunity id otherwise,
	  * and onCreate reads it accordingly.
	  */
	 public static frgMtoOportunidades newInstance(int pidentidadesorigen, int pidobjetoorigen, int pidobjeto, String pTitulo, int paccionmto) {
		 frgMtoOportunidades myFragment = new frgMtoOportunidades();

	        Bundle args = new Bundle();
	        args.putInt("accionmto", paccionmto);
	        args.putInt("idobjeto", pidobjeto);
	        args.putString("titulo", pTitulo);
	        args.putInt("identidadesorigen", pidentidadesorigen);
	        args.putInt("idobjetoorigen", pidobjetoorigen);

	        myFragment.setArguments(args);

	        return myFragment;
	    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Picks up any record the activity already holds before the arguments are read; in view or
        // update mode this may still be null until command 580 answers.
        assignRegistro();	
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);
	        if(faccionMto == constantes.c_ACCION_MTO_INSERT){
	        	// A new record is built locally below, so the base-class start-up command flag is
	        	// set to false.
	        	this.setEjecutarComandoInicioEnOnStart(false);
	        	fidentidadesorigen = getArguments().getInt("identidadesorigen", 0);
	        	fidobjetoorigen = getArguments().getInt("idobjetoorigen", 0);
	        	fidregistro = -1;
	        	// Datos del cliente para el registro de la oportunidad
	        	fidclientes = getArguments().getInt("idobjeto");
	            // 0 means no client was given and is stored as -1, e.g. an idobjeto of 0 creates
	            // the record with client -1.
	            if(fidclientes == 0){
	            	fidclientes = -1;
	            }
	        	ftitulocliente = getArguments().getString("titulo");
				// Se crea el registro nuevo con el cliente y su título
	        	((actividadMto) getActivity()).setRegistroMto(new COportunidad(AgoraERP.getAppContext(), fidclientes, ftitulocliente ));
	            // The activity now holds a new record, so the cached reference must be refreshed
	            // and its mode set before any field is written.
	            assignRegistro();
	            setAccionMto(constantes.c_ACCION_MTO_INSERT);
	            // Cargamos los parámetros recibidos a través del Comunicador
	            if(Comunicador.getObjeto() != null){
	                // Prefills the new record from the CTFieldList left in Comunicador. An
	                // exception, such as a missing field or a different object type, stops the
	                // prefill at that point and is discarded.
	                try
	                {
	                	CTFieldList objeto = (CTFieldList)Comunicador.getObjeto();
	                    fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "observaciones").setValue(objeto.getField("observaciones").asString());
	                    fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "titulo").setValue(objeto.getField("titulo").asString());
	                    // The contact name is cut to 30 characters: a 45-character name keeps
	                    // characters 0 to 29, and a 12-character one is kept whole.
	                    int longitud = objeto.getField("personacontacto").asString().length();
	                    if(longitud>30){longitud = 30;}
	                    fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "personacontacto").setValue(objeto.getField("personacontacto").asString().substring(0,longitud));
	                    fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "telefonocontacto").setValue(objeto.getField("telefonocontacto").asString());
	                    fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "emailcontacto").setValue(objeto.getField("emailcontacto").asString());
	                    fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "localizacion").setValue(objeto.getField("localizacion").asString());
	                    // Inicializamos campos ocultos si la nueva oportunidad nace en una entidad
	                    if(fidentidadesorigen > 0){
		                    fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "identidades").setValue(String.valueOf(fidentidadesorigen));
		                    fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idobjeto").setValue(String.valueOf(fidobjetoorigen));
	                    }
	                }
			        catch (Exception e){
			        }
	            }
	        }
	        else{
		        fidregistro = getArguments().getInt("idobjeto");
	        }
	
	        // Tab captions are loaded here only when arguments were supplied.
	        fTabs = getResources().getStringArray(R.array.listaopcionesmtooportunidad);
        }
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {

        // Inflate the layout
		View view = inflater.inflate(R.layout.fragmentmto_main, container, false);
		
		((actividadMto) getActivity()).muestraTvPendienteVerificar(false,  "");
	        		
        // Only insert mode builds the tabs here, because its record already exists; the other
        // modes build them once command 580 returns in resultadoComando.
        if(faccionMto == constantes.c_ACCION_MTO_INSERT){        	
        	inicializaVista();

			view.clearFocus();
       		Utilidades.escondeteclado(getActivity());
        }
        
        return view;
	}
	
	@Override
	public void resultadoComando(JSONObject pResultado){
		// Three outcomes. No JSON gives error 0001, and an exception during processing, including
		// a non-numeric error code in parseInt, gives error 0002; otherwise the command code
		// decides.
		if (contextoApp.getHayJSON()){
			try {
				Boolean hayErrores = ((actividadMto)getActivity()).hayErrores();
				int verror = Integer.parseInt(contextoApp.getError());
				// Codes 21, 22 and 23 mark a record still pending verification of an insert,
				// update or delete. They fall through to the normal branch so the record is still
				// shown, with a notice added below.
				if (hayErrores &&  (verror != constantes.c_CODIGOERROR_21) &&  (verror != constantes.c_CODIGOERROR_22) && (verror != constantes.c_CODIGOERROR_23)  ) {

					((actividadMto)getActivity()).muestraFragmentoError();
					String mensaje = contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError();
					Utilidades.muestraMensajeToast(getActivity(), mensaje, 2);
					((actividadMto)getActivity()).devuelveResultado(false);
				}
                else{
					// 580 is the load sent by ejecutaComandoInicio, and 581, 582 and 583 are the
					// writes sent by ejecutaComando. Any other code is ignored.
					switch (Integer.parseInt(contextoApp.getComandoEntrada())) {
						case 580:
                            if (contextoApp.getHayArrayJSon()){
                                ((actividadMto)getActivity()).setRegistroMto(new COportunidad(contextoApp.getData()));
                                // Refreshes the cache after the activity's record was replaced,
                                // then applies faccionMto so the loaded record carries the mode
                                // requested in the arguments.
                                assignRegistro();
                                setAccionMto(faccionMto);

                                inicializaVista();

								// Si estaba pendiente de verificar tengo que notificarlo
								if (verror == constantes.c_CODIGOERROR_21){
									// A pending insert may come back with idoportunidades -1; it
									// is replaced by fidregistro so that later update or delete
									// commands send that id.
									if (((COportunidad)((actividadMto)getActivity()).getRegistroMto()).getOportunidad().getFieldByNameFromIndex(0, "idoportunidades").asString().equals("-1")){
										((COportunidad)((actividadMto)getActivity()).getRegistroMto()).getOportunidad().getFieldByNameFromIndex(0, "idoportunidades").setValue(String.valueOf(fidregistro));
									}

									String mensaje = getResources().getString(R.string.pendienteinsert);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), mensaje,
											1 );
									((actividadMto)getActivity()).muestraTvPendienteVerificar(true,  mensaje);
								}
								// Si estaba pendiente de verificar tengo que notificarlo
								if (verror == constantes.c_CODIGOERROR_22){
									String mensaje = getResources().getString(R.string.pendienteupdate);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), mensaje,
											1 );
									((actividadMto)getActivity()).muestraTvPendienteVerificar(true,  mensaje);
								}
								// Si estaba pendiente de borrar, lo notifico y deshabilito la edición y el borrado
								if (verror == constantes.c_CODIGOERROR_23){
									// A pending delete locks the screen: both flags become false
									// before resetMenu is called.
									feditable = false;
									fborrable = false;
									
									((actividadMto) getActivity()).resetMenu();
									
									String mensaje = getResources().getString(R.string.pendientedelete);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), mensaje,
											1 );
									((actividadMto)getActivity()).muestraTvPendienteVerificar(true,  mensaje);
								}
								// Rebuilds the notes tab, if it is attached, so it reflects the
								// reloaded record.
								checkifrecargartabnotas();
                            }
                            else{
                                getActivity().setTitle(getResources().getString(R.string.oportunidad) + ": " + getResources().getString(R.string.nohaydatos));
                                ((actividadMto)getActivity()).muestraFragmentoError();

                                String mensaje = getResources().getString(R.string.jsonnohaydatos) + " frgMtoOportunidades: error:0004";
                                ((actividadMto)getActivity()).showAlertDialog(mensaje);
                            }
							break;

						case 581:
						case 582:
						case 583:
							// All three write commands end the same way, with a success toast and
							// a true result handed back to the activity.
							Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), 0);
							((actividadMto)getActivity()).devuelveResultado(true);
							break;
					}
                }
			} 
			catch (Exception e)
			{
				String mensaje = getResources().getString(R.string.jsonnohaydatos) + " frgMtoOportunidades: error:0002";
				((actividadMto)getActivity()).showAlertDialog(mensaje);
				((actividadMto)getActivity()).devuelveResultado(false);
			}                
		}
		else {
			((actividadMto)getActivity()).muestraFragmentoError();
			
			String mensaje = getResources().getString(R.string.jsonnohaydatos) + " frgMtoOportunidades: error:0001";
			((actividadMto)getActivity()).showAlertDialog(mensaje);
			((actividadMto)getActivity()).devuelveResultado(false);
		}
	}

	/**
	 * Removes and re-adds the same notes fragment instance so it is rebuilt. Does nothing when the
	 * notes tab is not the one currently attached. The transaction must keep its order: with
	 * reordering (the default from target SDK 26 on) the remove and add cancel out and the list
	 * keeps the old notes.
	 */
	private void checkifrecargartabnotas(){
		frgListaOportunidadesNotas oNotas = (frgListaOportunidadesNotas) getFragmentManager().findFragmentByTag(c_TAG_TAB_NOTAS);
		if (oNotas != null){
			FragmentTransaction ftTenderTab = getActivity().getFragmentManager().beginTransaction();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ftTenderTab.setReorderingAllowed(false);
			oNotas.onDestroy();
			ftTenderTab.remove(oNotas);
			ftTenderTab.replace(R.id.frame_mto_container, oNotas);
			ftTenderTab.addToBackStack(null);
			ftTenderTab.commit();
		}
	}

	private void inicializaVista(){
   		// The title is refreshed on every call, while the tabs below are built only once.
   		if(modo_insert()){
   			String titulo = getResources().getString(R.string.nuevaoportunidad);
   			getActivity().setTitle(titulo);
   		}
   		else{
   			getActivity().setTitle(getResources().getString(R.string.oportunidad) + ": " + getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "titulo").asString());
   		}

   		// On later calls, e.g. a reload through recargarDatos and command 580, this return keeps a
   		// second set of tabs from being added.
   		if (actionBar != null) return;
   		Log.v(LOG_TAG, "inicializaVista");
        // Setup action bar for tabs
    	actionBar = getActivity().getActionBar();
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);    	
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null));
    	
        tabGeneral = actionBar.newTab().setText(fTabs[0]);
        tabGeneral.setTag(c_TAG_TAB_GENERAL);
        tabObservaciones = actionBar.newTab().setText(fTabs[1]);
        tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES );
        tabNotas = actionBar.newTab().setText(fTabs[2]);
        tabNotas.setTag(c_TAG_TAB_NOTAS );
        tabPresupuestos = actionBar.newTab().setText(fTabs[3]);
        tabPresupuestos.setTag(c_TAG_TAB_PRESUPUESTOS);
        
    	frgMtoOportunidadesGeneral = new frgMtoOportunidadesGeneral();
    	frgMtoOportunidadesObservaciones = new frgMtoOportunidadesObservaciones();
    	frgMtoOportunidadesNotas = new frgListaOportunidadesNotas();
    	// The budgets list is built with fidregistro as it stands at this first call, which is -1
    	// in insert mode.
    	ffrgListaPresupuestos = frgListaPresupuestos.newInstanceToOportunidades(fidregistro);
    	
        tabGeneral.setTabListener(new MtoTabListener(frgMtoOportunidadesGeneral));
        tabObservaciones.setTabListener(new MtoTabListener(frgMtoOportunidadesObservaciones));
        tabNotas.setTabListener(new MtoTabListener(frgMtoOportunidadesNotas));
        tabPresupuestos.setTabListener(new MtoTabListener(ffrgListaPresupuestos));
        
        actionBar.addTab(tabGeneral);
        actionBar.addTab(tabObservaciones);    	
        
    	// A new opportunity gets only the General and Observaciones tabs; notes and budgets are
    	// added only when the mode is not insert.
    	if(!modo_insert()){    		
            actionBar.addTab(tabNotas);
    		actionBar.addTab(tabPresupuestos);
        }
	}

	@Override
	protected void ejecutaComandoInicio(){
		// Loads only when the activity holds no record; recargarDatos clears it first so this
		// check passes.
		if (getRegistroMto() == null){
			Log.v(LOG_TAG, "ejecutaComandoInicio");
			
	    	((iActividadCMD) getActivity()).prepararElComando();
	        ((iActividadCMD) getActivity()).showProgressDialog(true);
        	((iActividadCMD) getActivity()).addElParametro("idoportunidades", String.valueOf(fidregistro));        	
       		((iActividadCMD) getActivity()).ejecutaElComando("580", this);
		}
	}

	/**
	 * This screen offers neither a list filter nor a search lookup.
	 */
	@Override
	public Boolean filtrable() {
		return false;
	}
	@Override
	public Boolean lupafiltrable() {
		return false;
	}

	@Override
	public Boolean editable() {
		return feditable;
	}

	@Override
    public Boolean borrable() {
		return fborrable;
	}

	/**
	 * Sends whichever command the record's mode selects in ejecutaComando; command 583 goes out
	 * only when the mode is delete. The result is always true.
	 */
	@Override
    public Boolean borrar() {
		ejecutaComando();
		return true;
	}

    /**
     * Clearing the activity's record is required, otherwise ejecutaComandoInicio finds a record
     * and sends nothing.
     */
    @Override
    public void recargarDatos() {
		((actividadMto) getActivity()).setRegistroMto(null);
		this.setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
    }

	@Override
	public void filtro(String pTextoABuscar) {
	}

	@Override
	public void cancelaEdicion() {
	}

	@Override
	public Boolean guardar() {
		
		// False only when validation fails; true means the write command was sent, not that it
		// succeeded.
		boolean retornar = true;
		// Si modo insert verifico si ya viene de una entidad para cargar esos datos en los campos ocultos de la oportunidad
		if(modo_insert()){
            if(fidentidadesorigen > 0 && fidobjetoorigen > 0){
				fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "identidades").setValue(String.valueOf(fidentidadesorigen));
				fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idobjeto").setValue(String.valueOf(fidobjetoorigen));
			}
		}
		// Messages accumulate from empty, and an empty message after validadatos means the record
		// passed.
		fRegistroMto.setmsgvalidadatos("");

        ((frgMtoOportunidadesGeneral)frgMtoOportunidadesGeneral).saveData();
        ((frgMtoOportunidadesObservaciones)frgMtoOportunidadesObservaciones).saveData();

		// Runs after both child fragments' saveData calls, which copy their controls into the
		// shared record, so it checks what the user entered.
		validadatos();
		// Only a valid record is marked pendienteverificar = 1 and sent.
		if(fRegistroMto.getmsgvalidadatos().isEmpty()){
			// Tengo que poner que está pendiente de verificar
			fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");
			ejecutaComando();
		}
		else{
			Utilidades.muestraVentanaMensaje(getActivity(), "Error validación", fRegistroMto.getmsgvalidadatos(), 2  );
			retornar =false;
		}
		
		return retornar;
	}

	private void validadatos(){
		// Each failed rule appends one "label : required" line; for example, an empty titulo and
		// an idmedioseguimiento of -1 give two lines.
		if (fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "titulo").asString().isEmpty()){
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.concepto) + " : " +  getString(R.string.datoobligatorio) + " \n");
		}
		// For the lookup ids, both -1 and an empty string count as nothing chosen.
		String valor = getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idmedioseguimiento").asString();
		if ((valor.equals("-1")) || (valor.equals(""))){
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.medioseguimiento) + " : " +  getString(R.string.datoobligatorio) + " \n");
		}
		valor = getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idmotivoseguimiento").asString();
		if ((valor.equals("-1")) || (valor.equals(""))){
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.motivoseguimiento) + " : " +  getString(R.string.datoobligatorio) + " \n");
		}
		valor = getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idresultadoseguimiento").asString();
		if ((valor.equals("-1")) || (valor.equals(""))){
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.resultadoseguimiento) + " : " +  getString(R.string.datoobligatorio) + " \n");
		}
		valor = getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idsucursales").asString();
		if (!valor.equals("-1")){
			if ((valor.equals(""))){
			}
		}
		
		valor = getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idetapasoportunidad").asString();
		if ((valor.equals("-1")) || (valor.equals(""))){
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.fase) + " : " +  getString(R.string.datoobligatorio) + " \n");
		}

		// If personacontacto is empty, it is filled from contactoscliente cut to 30 characters; a
		// 40-character contacts string gives its first 30.
		String valor1 = getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "contactoscliente").asString();
		valor = getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "personacontacto").asString();
		// Si la persona de contacto no está informada, la lleno con los contactos del cliente (máximo 30 caracteres)
		if (valor.isEmpty() && !valor1.isEmpty() ){
        	int longitud = valor1.length();
        	if(longitud<30){longitud = valor1.length() ;}
			else{longitud = 30;}
        	getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "personacontacto").setValue(valor1.substring(0,longitud));
		}
	}


	/**
	 * Sends idoportunidades and the whole record as JSON. The command number comes from the
	 * record's mode, and view mode sends none.
	 */
	private void ejecutaComando(){
		((actividadMto) getActivity()).prepararComando();
		((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);
   		try{
   			((actividadMto) getActivity()).addParametroContextoHttp("idoportunidades", fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idoportunidades").asString());
   			((actividadMto) getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
   		}                            
        catch (Exception ex){
        	// If building the parameters throws, a toast shows the message and the mode-selected
        	// command is still issued below.
        	ex.printStackTrace();
        	Utilidades.muestraMensajeToast((actividadMto) getActivity(), ex.getMessage());
        }

   		
		if(modo_insert()){
            ((iActividadCMD) getActivity()).showProgressDialog(false);
    		((actividadMto) getActivity()).executeCommand("581");
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), 0);
        }
		else if(modo_update()){
			((iActividadCMD) getActivity()).showProgressDialog(false);
	    	((actividadMto) getActivity()).executeCommand("582");
	    	Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), 0);		
	    }
		else  if(modo_delete()){
			((iActividadCMD) getActivity()).showProgressDialog(false);
	    	((actividadMto) getActivity()).executeCommand("583");
	    	Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), 0);			
	    }
	}
    @Override
    public void actualizaProgreso(Integer pCodproceso) {
    }
    @Override
	public void enEdicion(Boolean estoyeditando) {
    	// The notes tab is removed whenever it is in the action bar, for either value of estoyeditando.
    	// It is not added back here.
    	if(tabNotas != null && tabNotas.getPosition() != ActionBar.Tab.INVALID_POSITION){
        		actionBar.removeTab(tabNotas);
    	}

    	// Only fragments currently attached under their tab tags are switched; a tab that is not
    	// shown gets no call here.
    	frgMtoOportunidadesGeneral frg = (frgMtoOportunidadesGeneral) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
    	if(frg != null){
    		frg.habilitaControlesEdicion(estoyeditando);    		
    	}

    	frgMtoOportunidadesObservaciones frgObservaciones = (frgMtoOportunidadesObservaciones) getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);
    	if(frgObservaciones != null){
    		frgObservaciones.habilitaControlesEdicion(estoyeditando);    		
    	}
    	
    	frgListaOportunidadesNotas frgLista =(frgListaOportunidadesNotas) getFragmentManager().findFragmentByTag(c_TAG_TAB_NOTAS);
    }

    /**
     * Each listener holds one fragment instance that is reused every time its tab is selected.
     */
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
		    // Uses the tab's tag as the fragment tag, which is how checkifrecargartabnotas and
		    // enEdicion find the shown fragment.
		    ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Removing on unselect leaves the container free for the next tab's replace.
			ft.remove(fragment);	
		}
    }

    @Override
    public void cargarDatosAux(String pDescripcion, Integer pCodigo,
                               String pParamExtra, Integer pNumero1, Integer pNumero2,
                               Integer pNumero3, Integer pNumero4) {
    }

	@Override
	public void procesoCancelado() {
	}
    /**
     * The remaining lifecycle overrides only call the superclass and log the callback name under
     * LOG_TAG.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(LOG_TAG, "onAttach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(LOG_TAG, "onActivityCreated");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v(LOG_TAG, "onViewStateRestored");
    }
      
    @Override
    public void onStart() {
        super.onStart();
        Log.v(LOG_TAG, "onStart");
 
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");          
    }
          
    @Override
    public void onPause() {
        super.onPause();
        Log.v(LOG_TAG, "onPause");
    }
    
    
    @Override
    public void onStop() {
        super.onStop();
        Log.v(LOG_TAG, "onStop"); 
  
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(LOG_TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "onDestroy"); 
    }
    
    @Override  
    public void onDetach() {
        super.onDetach();
        Log.v(LOG_TAG, "onDetach");
    }      
}
