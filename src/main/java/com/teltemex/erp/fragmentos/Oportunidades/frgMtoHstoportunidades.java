/*
 * Runs the maintenance screen for one record that is stored in the hosting actividadMto activity
 * and shared with the child form frgMtoHstoportunidadesGeneral. onCreate reads the action and an
 * id from the arguments. For insert it builds an empty record at once; otherwise
 * ejecutaComandoInicio requests the record with command 590. When the reply reaches
 * resultadoComando, the record is put into the activity, cached, given the action, and
 * inicializaVista adds one action-bar tab whose listener swaps the child form into the container.
 * guardar pulls the form values into the record, validates them and sends command 591, 592 or 593
 * according to the action; resultadoComando handles that reply as well. Whenever the activity's
 * record is replaced, assignRegistro must run again.
 */
package com.teltemex.erp.fragmentos.Oportunidades;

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
import com.teltemex.erp.bdcom.tablas.Oportunidades.CHstoportunidad;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

public class frgMtoHstoportunidades extends frgBaseIFragmentoCMD implements iFragmentoMto {


	/**
	 * Parent id, used only in insert mode, where it seeds the empty record; a 0 argument is turned
	 * into -1.
	 */
	private int fidoportunidades;
	/**
	 * Record id sent with command 590; it is -1 in insert mode and is also used to restore the id
	 * when the reply carries -1.
	 */
	private int fidregistro;
	/**
	 * Action taken from the arguments, defaulting to view; it is reapplied after every load
	 * because the loaded record replaces the one that held it.
	 */
	private int faccionMto;
	/**
	 * Both flags start true and are cleared only on error code 23; the activity reads them through
	 * editable() and borrable().
	 */
	private boolean feditable = true;
	private boolean fborrable = true; 
	private String ftitulooportunidad = "";
	protected CHstoportunidad fRegistroMto;
	/**
	 * Created once, in the first inicializaVista call; guardar casts and uses it, so it is null
	 * until a load or insert mode has built the tab.
	 */
	private Fragment fragmentoGeneral;
	private String[] fTabs;
	// tab/fragmento general
	private final static String c_TAG_TAB_GENERAL = "GENERAL";
	// tab Actions
	private ActionBar.Tab  tabGeneral;
	// ActionBar
	private ActionBar actionBar;
	private final String LOG_TAG = "test";	

	/**
	 * Caches the activity's current record; after any setRegistroMto this must be called again, or
	 * fRegistroMto keeps pointing at the replaced object.
	 */
	protected void assignRegistro(){
		fRegistroMto = getRegistroMto();
	}

	private CHstoportunidad getRegistroMto()
	{
		return (CHstoportunidad) ((actividadMto)getActivity()).getRegistroMto();
	}
	
	private Integer getAccionMto(){
		return fRegistroMto.getAccionMto();
	}
	@Override
	public void setAccionMto(int accionmto){
		fRegistroMto.setAccionMto(accionmto);
	}
	
	private boolean modo_view(){
		return this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW;
	}
	private boolean modo_insert(){
		return this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT;
	}
	private boolean modo_update(){
		return this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE;		
	}
	private boolean modo_delete(){
		return this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE;
	}	
	
	/**
	 * The meaning of idobjeto depends on the action: onCreate reads it as the parent id for insert
	 * and as the record id otherwise.
	 */
	public static frgMtoHstoportunidades newInstance(int pidobjeto_,String ptitulo_,int paccionmto_){
		frgMtoHstoportunidades frg = new frgMtoHstoportunidades();
		Bundle data = new Bundle();
		data.putInt("accionmto",paccionmto_);
		
		data.putInt("idobjeto",pidobjeto_);
		data.putString("titulo", ptitulo_);
		
		frg.setArguments(data);
		return frg;
	}

	@Override
	public void actualizaProgreso(Integer value){}

	@Override
	public void filtro(String filterString){}

	@Override
	public Boolean filtrable(){
		return false;
	}

	@Override
	public Boolean lupafiltrable(){
		return false;
	}

	@Override
	public Boolean editable(){
		return feditable;
	}

	@Override
	public Boolean borrable() {
		return fborrable;
	}

	/**
	 * Finds the child form by the tag given to the tab; if that fragment is not currently
	 * attached, the call does nothing.
	 */
	@Override
	public void enEdicion(Boolean editando){
		frgMtoHstoportunidadesGeneral frgGeneral;
		frgGeneral = (frgMtoHstoportunidadesGeneral) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
		if (frgGeneral != null){
			((frgMtoHstoportunidadesGeneral)frgGeneral).habilitaControlesEdicion(editando);
		}     

	}

	@Override
	public void cancelaEdicion(){}

	@Override
	public void procesoCancelado(){}

	/**
	 * Sends whichever command matches the record's current action, so a delete goes out only if
	 * the action was already set to delete.
	 */
	@Override
	public Boolean borrar() {
		ejecutaComando();
		return true;
	}

	/**
	 * Clearing the activity's record makes the null check in ejecutaComandoInicio pass, so command
	 * 590 is sent again straight away.
	 */
	@Override
	public void recargarDatos(){
		((actividadMto) getActivity()).setRegistroMto(null);
		this.setEjecutarComandoInicioEnOnStart(false);
		this.ejecutaComandoInicio();
	}	
	/**
	 * Steps run in order: clear the message, copy the form into the record, validate, flag
	 * pendienteverificar as "1", then send. Returns false only on a validation failure; true means
	 * the request was sent, and the server's answer arrives later in resultadoComando.
	 */
	@Override
	public Boolean guardar(){
		fRegistroMto.setmsgvalidadatos("");
		((frgMtoHstoportunidadesGeneral)fragmentoGeneral).saveData();

		validadatos();


		if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
			fRegistroMto.getNota().getFieldByNameFromIndex(0,"pendienteverificar").setValue("1");
			ejecutaComando();

		}
		else
		{
			Utilidades.muestraVentanaMensaje(getActivity(),"Error validaci\u00f3n",fRegistroMto.getmsgvalidadatos(),2);
			return false;
		}
		return true;
	}	

	/**
	 * Appends one line per missing field to the record's message. For example, empty observaciones
	 * together with idoportunidades "-1" yields two lines, and guardar then shows both in one
	 * dialog.
	 */
	private void validadatos()
	{

		// validar aqui - si esta vacía la incribimos en msgvalidadatos
		// y luego en guardar usamos ese msgvalidadatos

		//Datos obligatorios?
		if (fRegistroMto.getNota().getFieldByNameFromIndex(0, "observaciones").asString().isEmpty()) {
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.observaciones) + " : " +  getString(R.string.datoobligatorio)  + " \n");
		}
		String sidoportunidades=getRegistroMto().getNota().getFieldByNameFromIndex(0,"idoportunidades").asString();
		if (sidoportunidades.equals("-1") || sidoportunidades.equals("") ){
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.oportunidad) + " : " +  getString(R.string.datoobligatorio)  + " \n");
		}

	}

	/**
	 * If adding a parameter throws, the message is toasted but the command below still runs. In
	 * view mode no branch matches and nothing is sent.
	 */
	private void ejecutaComando(){

		((actividadMto)getActivity()).prepararComando();
		((actividadMto)getActivity()).ctxhttp.setShowProgresssdialog(true);

		try{
			// y ahora hay que pasarle los parámetros
			((actividadMto)getActivity()).addParametroContextoHttp("idhstoportunidades", fRegistroMto.getNota().getFieldByNameFromIndex(0,"idhstoportunidades").asString());
			
			((actividadMto)getActivity()).addParametroContextoHttp("json",fRegistroMto.getJSONString());

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Utilidades.muestraMensajeToast(((actividadMto)getActivity()),e.getMessage());
		}

		if(modo_insert() ){
			((iActividadCMD)getActivity()).showProgressDialog(false); // no se va a mostrar, la idea es que luego el comando lo saque
			((actividadMto)getActivity()).executeCommand("591");
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro),Toast.LENGTH_SHORT);
		}
		else if (modo_update() ){
			((iActividadCMD)getActivity()).showProgressDialog(false); // no se va a mostrar, la idea es que luego el comando lo saque
			((actividadMto)getActivity()).executeCommand("592");
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro),Toast.LENGTH_SHORT);
		}
		else if (modo_delete() ){
			((iActividadCMD)getActivity()).showProgressDialog(false); // no se va a mostrar, la idea es que luego el comando lo saque
			((actividadMto)getActivity()).executeCommand("593");
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro),Toast.LENGTH_SHORT);
		}

	}


	/**
	 * Runs only while the activity has no record; insert mode creates one in onCreate and also
	 * turns off the start-time call.
	 */
	@Override
	protected void ejecutaComandoInicio(){
		if (getRegistroMto() == null ) // Si es null no se ha recuperado el registro
		{
			Log.v("test","ejecutaComandoInicio");
			((iActividadCMD)getActivity()).prepararElComando();
			((iActividadCMD)getActivity()).showProgressDialog(true); // no se va a mostrar, la idea es que luego el comando lo saque

			// y ahora hay que pasarle los parámetros
			((iActividadCMD)getActivity()).addElParametro("idhstoportunidades",String.valueOf(fidregistro));

			((iActividadCMD)getActivity()).ejecutaElComando("590",this);			

		}
	}	


	/**
	 * Handles both the initial load (590) and the replies to 591-593. Error codes 21, 22 and 23 do
	 * not abort: the record is still loaded and a warning is shown. Any other error shows the
	 * error fragment and returns a failed result.
	 */
	@Override
	public void resultadoComando(JSONObject jsonobject) {
		// La consulta inicial (590) devuelve un "data" de un registro,
		// por eso se carga el registro directamente desde el contextoApp
		if (contextoApp.getHayJSON())
		{

			try {

				Boolean hayErrores = ((actividadMto)getActivity()).hayErrores(); 

				// The error text must parse as an integer; if it does not, the exception lands in
				// the catch below and error 0002 is reported.
				int errorcode = Integer.parseInt(contextoApp.getError());

				if (hayErrores && (errorcode != constantes.c_CODIGOERROR_21  
						        && errorcode != constantes.c_CODIGOERROR_22
						        && errorcode != constantes.c_CODIGOERROR_23)){
					
					((actividadMto)getActivity()).muestraFragmentoError();
					String pErrMessage=contextoApp.getTextoError();
					pErrMessage=pErrMessage+System.getProperty("line.separator")+httpHandler.getFultimoError();
					Utilidades.muestraMensajeToast(getActivity(),pErrMessage, 2);
					((actividadMto)getActivity()).devuelveResultado(false);
				}
				else {

					// The branch is chosen by the command echoed in contextoApp, not by this
					// fragment's action.
					switch (Integer.parseInt(contextoApp.getComandoEntrada())) {

					case 590:
						// el 21 y el 22 son tambien errores
						if (contextoApp.getHayArrayJSon()) {
							((actividadMto)getActivity()).setRegistroMto(new CHstoportunidad(contextoApp.getData()));
							// The new record replaces the old one in the activity, so it is cached
							// again and the argument action is reapplied before the view is built.
							assignRegistro();          

							setAccionMto(faccionMto);

							inicializaVista();
							// Code 21 with an id of "-1" in the reply gets the requested
							// fidregistro written back; for example, a request for 57 returning -1
							// leaves 57 in the record.
							if (errorcode == constantes.c_CODIGOERROR_21  ) {
								if ( (((CHstoportunidad )((actividadMto)getActivity()).getRegistroMto()).getNota().getFieldByNameFromIndex(0,"idhstoportunidades").asString()).equals("-1") )
									((CHstoportunidad )((actividadMto)getActivity()).getRegistroMto()).getNota().getFieldByNameFromIndex(0,"idhstoportunidades").setValue(String.valueOf(fidregistro)) ;
								String pmsg = getResources().getString(R.string.pendienteinsert);
								Utilidades.muestraVentanaMensaje(getActivity() , getResources().getString(R.string.aviso), pmsg , Toast.LENGTH_LONG);
								((actividadMto)getActivity()).muestraTvPendienteVerificar(true,pmsg);

							}
							if (errorcode == constantes.c_CODIGOERROR_22  ) {
								String pmsg = getResources().getString(R.string.pendienteupdate); 
								Utilidades.muestraVentanaMensaje(getActivity() , getResources().getString(R.string.aviso), pmsg , Toast.LENGTH_LONG);
								((actividadMto)getActivity()).muestraTvPendienteVerificar(true,pmsg);
							}
							// Code 23 clears both flags, then resetMenu lets the menu read them
							// again so the edit and delete options reflect the lock.
							if (errorcode == constantes.c_CODIGOERROR_23  ) {
								// bloquear todo el fragment, no se puede editar ni borrar, ni nada
								feditable=false;
								fborrable=false;
								((actividadMto)getActivity()).resetMenu();
								String pmsg = getResources().getString(R.string.pendientedelete);
								Utilidades.muestraVentanaMensaje(getActivity() , getResources().getString(R.string.aviso), pmsg , Toast.LENGTH_LONG);
								((actividadMto)getActivity()).muestraTvPendienteVerificar(true,pmsg);
							}

						}
						else {
							// NO HAY DATOS hay que mostrar un mensaje en lugar del fragment
							getActivity().setTitle(getResources().getString(R.string.nota)+": " + getResources().getString(R.string.nohaydatos));
							((actividadMto)getActivity()).muestraFragmentoError();
							((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoHstoportunidades: error:0004");
						}
						break;

					// All three write commands share one outcome: a success toast and a positive
					// result handed back to the activity.
					case 591:
					case 592:
					case 593:
						Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), Toast.LENGTH_SHORT);

						((actividadMto)getActivity()).devuelveResultado(true);
						break;						
					}
				}
			}
			catch(Exception e)
			{
				((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoHstoportunidades: error:0002");
				((actividadMto)getActivity()).devuelveResultado(false);
			}

		}
		else{
			((actividadMto)getActivity()).muestraFragmentoError();
			((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoHstoportunidades: error:0001");
			((actividadMto)getActivity()).devuelveResultado(false);
		}


	}


	/**
	 * assignRegistro runs before super and may cache null here; insert mode then replaces it with
	 * a freshly created record. fTabs is filled only when arguments exist, yet inicializaVista
	 * reads fTabs[0].
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		assignRegistro();
		super.onCreate(savedInstanceState);
		if (getArguments() != null){
			// la accionmto llega en getArguments

			faccionMto = getArguments().getInt("accionmto",constantes.c_ACCION_MTO_VIEW);

			if (faccionMto == constantes.c_ACCION_MTO_INSERT){
				setEjecutarComandoInicioEnOnStart(false); // no se ejecuta el comando de inicio, se realiza el ONCREATE con registro vacio
				fidregistro =-1;
				fidoportunidades = getArguments().getInt("idobjeto");
				
				// A missing idobjeto comes back from getInt as 0 and is stored as -1.
				if (fidoportunidades == 0)
					fidoportunidades = -1;
				ftitulooportunidad = getArguments().getString("titulo");

				// crea un registro vacío para la oportunidad y fuerza el insert
				((actividadMto)this.getActivity()).setRegistroMto(new CHstoportunidad(AgoraERP.getAppContext(),fidoportunidades));
				assignRegistro();

				this.setAccionMto(constantes.c_ACCION_MTO_INSERT);

			}
			else {
				fidregistro = getArguments().getInt("idobjeto");
			}
			fTabs = getResources().getStringArray(R.array.listaopcionesmtohstoportunidad);
		}
	}


	/**
	 * The pending-verification label is hidden here and shown again only by resultadoComando.
	 * Insert mode builds the view immediately because no 590 reply will come; other modes wait for
	 * that reply.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragmentmto_main, container, false);
		// Aqui nos aseguramos que se esconde, luego al hacer el json sí se mostrará						
		((actividadMto)getActivity()).muestraTvPendienteVerificar(false,"");
		if (faccionMto == constantes.c_ACCION_MTO_INSERT){
			inicializaVista();
			rootView.clearFocus();
			Utilidades.escondeteclado(getActivity());
		}
		return rootView;
	}
	
	
	/**
	 * The title is refreshed on every call, while the tab is built only once because the non-null
	 * actionBar check returns early.
	 */
	private void inicializaVista(){
		if (modo_insert())
			getActivity().setTitle(getResources().getString(R.string.nuevanota));
		else
			getActivity().setTitle(getResources().getString(R.string.nota)+": "+getRegistroMto().getNota().getFieldByNameFromIndex(0, "observaciones").asString());

		// crear tab
		if (actionBar != null)
			return;
		Log.v(LOG_TAG,"inicializaVista");

		// obtenemos referencia a la action bar
		actionBar = getActivity().getActionBar();

		// damos estilo
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setStackedBackgroundDrawable( ResourcesCompat.getDrawable(getResources(),R.color.fondopestanias, null));

		//agregar los tabs con su correspondiente "Manejador de eventos"

		// config tabs
		tabGeneral   = actionBar.newTab().setText(fTabs[0]);
		// The same tag becomes the fragment tag in onTabSelected, which is how enEdicion later
		// finds the form.
		tabGeneral.setTag(c_TAG_TAB_GENERAL);
		fragmentoGeneral = new frgMtoHstoportunidadesGeneral();
		tabGeneral.setTabListener(new MtoTabListener(fragmentoGeneral));
		// Adding the first tab to the action bar selects it, which triggers onTabSelected and
		// shows the form.
		actionBar.addTab(tabGeneral);

		modo_insert();
	}


	/**
	 * Required by the interface; this screen loads no auxiliary data.
	 */
	@Override
	public void cargarDatosAux(String pclase,
			Integer pidpadre,
			String ptitulo, 
			Integer parg1, 
			Integer parg2, 
			Integer parg3, 
			Integer parg4){
	
	}

	/**
	 * The lifecycle overrides from here on only call super and log under LOG_TAG.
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

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v(LOG_TAG,"onDetach");
	}

	/**
	 * A tab listener that shows the tab's fragment in the maintenance
	 * container when the tab is selected and removes it when the tab is
	 * deselected, using a {@link FragmentTransaction}.
	 */

	private class MtoTabListener implements ActionBar.TabListener {
		/** Fragment to be used as the tab's content. */
		private Fragment fragment;

		public MtoTabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User selected an already-selected tab. Do nothing.
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User selected the tab. Update the main content by replacing
			// fragments.
			ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User deselected the tab. Remove its fragment from the activity.
			ft.remove(fragment);

		}

	}	

}
