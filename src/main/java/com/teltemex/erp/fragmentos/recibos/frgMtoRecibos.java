/*
 * Maintenance screen for one receipt (CRecibo) whose record lives in the host actividadMto and is
 * cached here in fRegistroMto. onCreate reads the requested mode and id from the arguments. In
 * insert mode it installs a blank record and builds the tabs at once. Otherwise
 * ejecutaComandoInicio asks the server for the record with command 311, and resultadoComando
 * builds the record and the three action-bar tabs from the reply. guardar pulls values from the
 * three child fragments, validates them and sends command 313, whose reply also arrives in
 * resultadoComando. Whenever the activity's record is replaced, assignRegistro must run again or
 * fRegistroMto keeps pointing at the old one.
 */
package com.teltemex.erp.fragmentos.recibos;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.recibos.CRecibo;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;


public class frgMtoRecibos  extends frgBaseIFragmentoCMD implements iFragmentoMto{
	
	private final String LOG_TAG = "test";
	
	
	/**
	 * Cached reference to the activity's record, refreshed only by assignRegistro; the modo_*
	 * helpers and guardar dereference it, so they need a record to be loaded.
	 */
	protected CRecibo fRegistroMto;
	private ActionBar actionBar;
	/**
	 * Tab titles, filled in onCreate only when arguments exist; inicializaVista reads indexes 0, 1
	 * and 2, so the array needs at least three entries.
	 */
	private String[] fTabs;
		/**
		 * Child fragments created in inicializaVista and reused by the tab listeners; guardar
		 * casts them to their concrete classes and calls saveData, so they are null until the tabs
		 * are built.
		 */
		private Fragment frgMtoRecibosGeneral;
		private Fragment frgMtoRecibosDomiciliacion;
		private Fragment frgMtoRecibosObservaciones;

	private ActionBar.Tab tabGeneral;
	private ActionBar.Tab tabDomiciliacion;
	private ActionBar.Tab tabObservaciones;

	
	/**
	 * These tags are passed to the fragment transaction on tab selection, which lets enEdicion
	 * find the visible child with findFragmentByTag.
	 */
	private final String c_TAG_TAB_GENERAL = "GENERAL";
	private final String c_TAG_TAB_DOMICILIACION = "DOMICILIACION";
	private final String c_TAG_TAB_OBSERVACIONES = "OBSERVACIONES";
	
	/**
	 * Mode requested through the arguments, defaulting to view; for a fetched record it is copied
	 * onto the record only after command 311 answers.
	 */
	private int faccionMto;
	/**
	 * -1 for an insert, otherwise the id from the arguments; sent as idrecibos by command 311 and
	 * written into a record whose idrecibos is "-1" under error code 21.
	 */
	private int fidregistro;
	/**
	 * Reported to the host through editable() and borrable(); error code 23 sets both to false.
	 */
	private boolean feditable = true;
	private boolean fborrable = false;
	


	protected void assignRegistro() {
		fRegistroMto = getRegistroMto();
	}

	private CRecibo getRegistroMto(){
		return (CRecibo) ((actividadMto)getActivity()).getRegistroMto();
	}


	private Integer getAccionMto() {
		return fRegistroMto.getAccionMto();
	}

	@Override
	public void setAccionMto(int paccionMto) {
		fRegistroMto.setAccionMto(paccionMto);
	}


	/**
	 * The modo_* checks compare the record's own action, not faccionMto, so they only match the
	 * request after setAccionMto has run.
	 */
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
	 * Sends the record through ejecutaComando and returns true right away; the outcome is reported
	 * later in resultadoComando.
	 */
	@Override
	public Boolean borrar(){
		ejecutaComando();
		return true;
	}

	@Override
	public void filtro(String filtrar_por) {

	}

	/**
	 * Clearing the activity's record makes getRegistroMto() return null, which is the condition
	 * ejecutaComandoInicio needs before it fetches the record again.
	 */
	@Override
	public void recargarDatos() {
		((actividadMto)getActivity()).setRegistroMto(null);
		setEjecutarComandoInicioEnOnStart(false);
		ejecutaComandoInicio();
	}

	@Override
	public Boolean guardar(){
		// Cleared first so the message only collects errors from this save attempt.
		fRegistroMto.setmsgvalidadatos("");
		((frgMtoRecibosGeneral)frgMtoRecibosGeneral).saveData();
		((frgMtoRecibosDomiciliacion)frgMtoRecibosDomiciliacion).saveData();
		((frgMtoRecibosObservaciones)frgMtoRecibosObservaciones).saveData();
		// The saveData calls above copy the controls into the record before this reads the fields.
		validadatos();
		// An empty message means every check passed; pendienteverificar is set to "1" before the
		// record is serialized in ejecutaComando, so the JSON carries it.
		if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
			fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");
			ejecutaComando();
			return  true;
		}else{
			// On failure nothing is sent; the accumulated lines are shown together in one dialog.
			Utilidades.muestraVentanaMensaje(this.getActivity(), "Error validación",
					fRegistroMto.getmsgvalidadatos(),
					2);
			return  false;
		}
	}

	/**
	 * Appends one line per failing field to the record's message and never stops early. For
	 * example, importe "12x" adds "<importe label> : <errornumeros>" followed by a newline. An
	 * empty amount passes. Dates are checked only when the field was changed, so an untouched past
	 * date is accepted.
	 */
	private void validadatos() {
		//validamos importe
		String sImporte = fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "importe").asString();
			if (!sImporte.isEmpty())
				if (!Utilidades.isFloat(sImporte)) {
					fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()
							+ getString(R.string.importe) + " : " + getString(R.string.errornumeros)
							+ " \n");
				}
		//validamos importedocpago
		String importedocpago = fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "importedocpago").asString();
		if (!importedocpago.isEmpty()){
			if (!Utilidades.isFloat(importedocpago)){
				fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()
						+ getString(R.string.importedocumentopago) + " : " + getString(R.string.errornumeros)
						+ " \n");
			}
		}

		//validamos fechavto
		if ((fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "fechavto").isUpdated())){
			// A date strictly before today is rejected; today or any later date passes.
			if (Utilidades.isBeforeToday(Utilidades.stringToDate( fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "fechavto").asString())))
				fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()
						+ getString(R.string.fechadevencimiento) + " : " + getString(R.string.fechanoanteriorahoy)
						+ " \n");
		}

		//validamos fechaprevistavto
		if ((fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "fechaprevistavto").isUpdated())){
			if (Utilidades.isBeforeToday(Utilidades.stringToDate( fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "fechaprevistavto").asString())))
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()
					+ getString(R.string.fechaprevistadevencimiento) + " : " + getString(R.string.fechanoanteriorahoy)
					+ " \n");
		}

		if (modo_insert()) {
			}


	}




	/**
	 * Prepares the activity's HTTP context, adds idrecibos and the full record as JSON, then in
	 * update mode runs command 313, whose reply is handled by case 313 in resultadoComando.
	 */
	private void ejecutaComando() {
		// Sentencia insert, update o delete
		((actividadMto)getActivity()).prepararComando();
		((actividadMto)getActivity()).ctxhttp.setShowProgresssdialog(true);

		try {
			((actividadMto) getActivity()).addParametroContextoHttp("idrecibos", fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "idrecibos").asString());
			//añadimos los datos del registro actualizado en formato json
			fRegistroMto.getJSONString();
			((actividadMto)getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
		} catch (Exception e) {

			// If building the parameters throws, a toast shows the message and the method still
			// goes on to the mode branches.
			e.printStackTrace();
			Utilidades.muestraMensajeToast((actividadMto) getActivity(), e.getMessage());
		}

		if (modo_insert()) {
		}else if (modo_update()){
			((iActividadCMD)getActivity()).showProgressDialog(false);

			((actividadMto)getActivity()).executeCommand("313");
			// This toast appears as soon as the command is dispatched, before the server answers.
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), 0);
		} else if (modo_delete()){
		}
	}


	
	// inicialización de la actividad, nos llega el id del registro a mostrar y el modo de manipulación del mismo (view, insert, update o delete)
	public static frgMtoRecibos newInstance(int pidregistro, int paccionMto){
		frgMtoRecibos frg = new frgMtoRecibos();

		// The keys "accionmto" and "idobjeto" must match the ones read back in onCreate.
		Bundle arguments = new Bundle();

		arguments.putInt("accionmto", paccionMto );
		arguments.putInt("idobjeto", pidregistro );

		frg.setArguments(arguments);
		// Return the fragment instance
		return frg;
		}



	@Override
	public void	onCreate(Bundle savedInstanceState){
		// Picks up whatever record the activity already holds, which may be null until command 311
		// answers.
		assignRegistro();

		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			faccionMto=getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);
			// An insert skips the server fetch, uses id -1, installs a blank CRecibo in the
			// activity, re-caches it and marks it as an insert.
			if (faccionMto == constantes.c_ACCION_MTO_INSERT) {
				// en una inserción no hay que ejecutar el comando inicio
				setEjecutarComandoInicioEnOnStart(false);
				// como es una inserción ponemos el id a -1
				fidregistro=-1;
				// instanciamos un nuevo registro
				((actividadMto)this.getActivity()).setRegistroMto(new CRecibo(this.getActivity()));
				assignRegistro();
				setAccionMto(constantes.c_ACCION_MTO_INSERT);
			}else
				fidregistro=getArguments().getInt("idobjeto");

			fTabs = getResources().getStringArray(R.array.listaopcionesmtorecibo);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// Recupera el layout fragmentmto_main
		View vFragmentoLayout = inflater.inflate(R.layout.fragmentmto_main, container, false);

		// ponemos el textview de pendienteverificar a invisible
		((actividadMto)getActivity()).muestraTvPendienteVerificar(false,"");

		// Only an insert builds the tabs here; other modes build them in case 311 of
		// resultadoComando once the record exists.
		if (faccionMto == constantes.c_ACCION_MTO_INSERT){
			inicializaVista();
			vFragmentoLayout.clearFocus();
			Utilidades.escondeteclado(this.getActivity());

		}

		return vFragmentoLayout;
	}


	// respuesta a la ejecucion del comando. Nos llega el objeto Json  
	@Override
	public void	resultadoComando(JSONObject json) {
		// Error codes 21, 22 and 23 do not count as failures: they go on to the command switch and
		// only add a pending-state notice. Any other error shows the error fragment and returns
		// false to the activity.
		if (contextoApp.getHayJSON()){
			try {

				boolean hayErrores=((actividadMto)getActivity()).hayErrores();
				// A non-numeric error code throws here and ends in the catch, which reports error
				// 0002.
				int codigoerror =  Integer.parseInt(contextoApp.getError()) ;

				if (hayErrores && (codigoerror != constantes.c_CODIGOERROR_21)  && (codigoerror != constantes.c_CODIGOERROR_22)  && (codigoerror != constantes.c_CODIGOERROR_23)) {
					((actividadMto)getActivity()).muestraFragmentoError();
					String smensaje = contextoApp.getTextoError() +  System.getProperty("line.separator")+ httpHandler.getFultimoError();
					Utilidades.muestraMensajeToast(getActivity(),smensaje, 2);
					((actividadMto)getActivity()).devuelveResultado(false);

				}else {

					// Dispatches on the command id stored in contextoApp: 311 loads the record and
					// 313 confirms a save.
					int idcomando = Integer.parseInt(contextoApp.getComandoEntrada()) ;

					switch (idcomando) {

						// Builds the record from the returned data, caches it, applies the
						// requested mode and builds the tabs, in that order, because
						// inicializaVista reads the mode and the receipt number.
						case 311:
							// Expediente recibos, mostrarrecibos

							if (contextoApp.getHayArrayJSon()){
								((actividadMto)getActivity()).setRegistroMto(new CRecibo(contextoApp.getData()));

								assignRegistro();

								setAccionMto(faccionMto);
								inicializaVista();


								// Code 21 marks a pending insert; a record still carrying
								// idrecibos "-1" takes fidregistro as its id.
								if (codigoerror == constantes.c_CODIGOERROR_21) {
									if (((CRecibo)  (((actividadMto) getActivity()).getRegistroMto())).getRecibo().getFieldByNameFromIndex(0, "idrecibos").asString().equals("-1")) {
										//si el identificador es -1 se sobreescribe con el id recibido
										((CRecibo)  (((actividadMto) getActivity()).getRegistroMto())).getRecibo().getFieldByNameFromIndex(0, "idrecibos").setValue(String.valueOf(fidregistro));
									}

									String sMensaje = getResources().getString(R.string.pendienteinsert);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), sMensaje, 1);
									((actividadMto)getActivity()).muestraTvPendienteVerificar(true,sMensaje);
								}

								if (codigoerror == constantes.c_CODIGOERROR_22) {

									String sMensaje = getResources().getString(R.string.pendienteupdate);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), sMensaje, 1);
									((actividadMto)getActivity()).muestraTvPendienteVerificar(true,sMensaje);
								}

								// Code 23 marks a pending delete: the record can no longer be
								// edited or deleted, and the menu is reset after the flags change.
								if (codigoerror == constantes.c_CODIGOERROR_23) {
									feditable = false;
									fborrable = false;
									((actividadMto)getActivity()).resetMenu();
									String sMensaje = getResources().getString(R.string.pendientedelete);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), sMensaje, 1);
									((actividadMto)getActivity()).muestraTvPendienteVerificar(true,sMensaje);
								}

							}else {
								// The reply held no data array, so the title shows no data and the
								// error fragment is displayed.
								this.getActivity().setTitle(getResources().getString(R.string.recibo)+ ": " +getResources().getString(R.string.nohaydatos));
								((actividadMto)getActivity()).muestraFragmentoError();
								((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoRecibos: error:0004"  );
							}
							break;

						// A successful save shows a confirmation and returns true to the activity.
						case 313: //actualiza
							Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.tareaOK), 0);
							((actividadMto)getActivity()).devuelveResultado(true);
							break;

					}	
				}

			} catch (Exception e) {
				((actividadMto)getActivity()).showAlertDialog( getResources().getString(R.string.jsonnohaydatos) +" frgMtoRecibos: error:0002" );
				((actividadMto)getActivity()).devuelveResultado(false);
			}

		}else{
			// si no hay JSON
			((actividadMto)getActivity()).muestraFragmentoError();
			((actividadMto)getActivity()).showAlertDialog( getResources().getString(R.string.jsonnohaydatos) +" frgMtoRecibos: error:0001" );
			((actividadMto)getActivity()).devuelveResultado(false);
		}

	}




	/**
	 * Sets the title on every call, but builds the tabs only once per instance because a non-null
	 * actionBar returns early.
	 */
	private void inicializaVista() {

		if (modo_insert())
			this.getActivity().setTitle(getResources().getString(R.string.nuevorecibo));
		else
			this.getActivity().setTitle(getResources().getString(R.string.recibo)+ ": " + getRegistroMto().getNumeroRecibo());

		if (actionBar!=null)
			return;

		Log.v(LOG_TAG,"inicializaVista");

		// Switches the activity's action bar to tab navigation, so the tabs replace any list
		// navigation that was there before.
		actionBar = this.getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null));


		tabGeneral = actionBar.newTab().setText(fTabs[0]);

		tabGeneral.setTag(c_TAG_TAB_GENERAL);
		tabDomiciliacion = actionBar.newTab().setText(fTabs[1]);
		tabDomiciliacion.setTag(c_TAG_TAB_DOMICILIACION);
		tabObservaciones = actionBar.newTab().setText(fTabs[2]);
		tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);



		// Each child fragment is created once here and stays bound to its tab listener for the
		// life of this screen.
		frgMtoRecibosGeneral  = new frgMtoRecibosGeneral();
		frgMtoRecibosDomiciliacion  = new frgMtoRecibosDomiciliacion();
		frgMtoRecibosObservaciones  = new frgMtoRecibosObservaciones();


		tabGeneral.setTabListener(new MtoTabListener(frgMtoRecibosGeneral));
		tabDomiciliacion.setTabListener(new MtoTabListener(frgMtoRecibosDomiciliacion));
		tabObservaciones.setTabListener(new MtoTabListener(frgMtoRecibosObservaciones));
		// The first tab added becomes the selected one, which puts the General fragment into the
		// container straight away.
		actionBar.addTab(tabGeneral);
		actionBar.addTab(tabDomiciliacion);
		actionBar.addTab(tabObservaciones);

	}
	
	
	/**
	 * Fetches only when the activity holds no record, sending fidregistro as idrecibos; passing
	 * this makes the reply arrive in resultadoComando.
	 */
	@Override
	protected void ejecutaComandoInicio() {

		if (getRegistroMto()==null){
		Log.v(LOG_TAG,"ejecutaComandoInicio");

		// el registro maestro aun no existe hay que recuperarlo del servidor
		// preparamos la llamada del web service
		((iActividadCMD)getActivity()).prepararElComando();

		//mostramos un dialog con la barra de progreso
		((iActividadCMD)getActivity()).showProgressDialog(true);

		//añadimos un id/valor y lo mandamos al servidor
		((iActividadCMD)getActivity()).addElParametro("idrecibos", String.valueOf(fidregistro));
		((iActividadCMD)getActivity()).ejecutaElComando("311", this);
		}

	}


	@Override
	public void procesoCancelado() {}

	@Override
	public void actualizaProgreso(Integer progreso) {

	}
	
	@Override
	public void cancelaEdicion(){}
	
	@Override 
	public void cargarDatosAux(String tipo,  Integer id,  String titulo,  Integer id2,   Integer id3,  Integer id4,  Integer id5){
		
	}

	/**
	 * Reaches only the children that are currently attached, because unselected tabs are removed;
	 * a hidden tab picks up the editing state again when its view is recreated.
	 */
	@Override
	public void enEdicion(Boolean hayEdicion) {

		frgMtoRecibosGeneral fragment1 = (frgMtoRecibosGeneral) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
		if (fragment1 != null) {
			fragment1.habilitaControlesEdicion(hayEdicion);
		}

		frgMtoRecibosDomiciliacion fragment2 = (frgMtoRecibosDomiciliacion) getFragmentManager().findFragmentByTag(c_TAG_TAB_DOMICILIACION);
		if (fragment2 != null) {
			fragment2.habilitaControlesEdicion(hayEdicion);
		}

		frgMtoRecibosObservaciones fragment3 = (frgMtoRecibosObservaciones) getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);
		if (fragment3 != null) {
			fragment3.habilitaControlesEdicion(hayEdicion);
		}

	}

	/**
	 * Binds one child fragment to one tab.
	 */
	private class MtoTabListener implements ActionBar.TabListener{

	    Fragment fragment;
	
		public MtoTabListener(Fragment fragment){
			this.fragment = fragment;
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Shows this tab's fragment in the shared container, using the tab's tag as the
			// fragment tag that enEdicion looks up.
			ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString() );
		}
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Removes the fragment when its tab is left, which triggers its onPause so its values
			// are copied back into the record.
			ft.remove(fragment);
		}
	}
		
}
