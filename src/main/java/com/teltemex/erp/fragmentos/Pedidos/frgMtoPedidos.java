/*
 * Drives the maintenance screen of one sales order hosted by an actividadMto. The activity owns
 * the order record, and this fragment shows it across action-bar tabs. In insert mode, onCreate
 * builds a new CPedidos from the arguments and the tabs are built at once. In other modes the
 * order is fetched with command 825 from ejecutaComandoInicio, and the tabs are built when
 * resultadoComando receives the reply. The activity keeps the record, so fRegistroMto must be
 * refreshed with assignRegistro after every setRegistroMto. guardar copies the tab data back into
 * the record, validates it and sends 822, 823 or 824 according to the record's action, while
 * command 520 loads client data.
 */
package com.teltemex.erp.fragmentos.Pedidos;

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

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.bdcom.tablas.Pedidos.CPedidos;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.fragmentos.Albaranes.frgMtoAlbaranesDatosdoc;
import com.teltemex.erp.fragmentos.Albaranes.frgMtoAlbaranesGeneral;
import com.teltemex.erp.fragmentos.Albaranes.frgMtoAlbaranesObservaciones;
import com.teltemex.erp.fragmentos.Presupuestos.frgListaDetalleventas;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the iFragmentoMto callbacks the host uses for its menu and actions; the editable and
 * borrable answers come from flags that only command replies change.
 */
public class frgMtoPedidos extends frgBaseIFragmentoCMD implements iFragmentoMto { 
	/**
	 * Tag shared by every Log.v trace in this fragment, from lifecycle steps to command starts.
	 */
	private final String LOG_TAG = "test"; 
	
	/**
	 * Cached reference to the activity's record; it is stale after the activity receives a new
	 * record until assignRegistro runs again.
	 */
	protected CDocumentoVentas fRegistroMto;
		
	private ActionBar.Tab tabGeneral;
	private ActionBar.Tab tabDatosdoc;
	private ActionBar.Tab tabObservaciones;
	private ActionBar.Tab tabDetalleventas;
	/**
	 * Tab captions from a string array resource; inicializaVista reads indexes 0 to 3, so the
	 * array needs at least four entries.
	 */
	private String[] fTabs;
	
	// tags para los tabs
	private final String c_TAG_TAB_GENERAL 		 = "GENERAL";
	/**
	 * These tags also serve as fragment-manager tags, because the tab listener passes them to
	 * replace, which lets findFragmentByTag locate the fragment of the tab on screen.
	 */
	private final String c_TAG_TAB_DATOSDOC		 = "DATOS DOC.";
	private final String c_TAG_TAB_OBSERVACIONES = "OBSERVACIONES";
	private final String c_TAG_TAB_DETALLEVENTAS = "DETALLEVENTAS";

	/**
	 * Tab content fragments, created once in inicializaVista; guardar and resultadoComando cast
	 * and call them, so they must exist before a save or a client reply.
	 */
	private Fragment frgMtoAlbaranesGeneral;
	private Fragment frgMtoAlbaranesDatosdoc;
	private Fragment frgMtoAlbaranesObservaciones;
	private Fragment frgMtoDetalleventas;
	
	/**
	 * Also serves as a once-only guard: when it is not null, the tabs have already been added.
	 */
	private ActionBar actionBar;
	
	/**
	 * Action requested through the arguments; unlike the record's own action, it is reapplied to
	 * each order fetched with 825.
	 */
	private int     faccionMto;
	private int		fidregistro;
	/**
	 * The order starts editable and not deletable; a fetched state above 2 or reply code 23 turns
	 * editing off.
	 */
	private boolean feditable=true;
	private boolean fborrable=false;
	private int 	fidclientes;
	private String  ftitulocliente="";
	private boolean fcargarcliente=true;
	private int 	fidlocales;
	private String  ftitulolocal="";
	/**
	 * Identity of a source document; 0 means none, and guardar writes these ids into the record
	 * only when both are positive.
	 */
	private int		fidentidadesorigen=0;
	private int		fidobjetoorigen=0;
	
	
	/*
	 * assignRegistro
	 */
	protected void assignRegistro(){
		// Takes whatever record the activity holds now, which is null until the activity has one.
		fRegistroMto=(CDocumentoVentas)getRegistroMto();
	}

	/*
	 *  GETTERs
	 */
	private CPedidos getRegistroMto() {
		return (CPedidos) ((actividadMto)getActivity()).getRegistroMto();
	}

	private Integer getAccionMto() {
		return fRegistroMto.getAccionMto();
	}

	@Override
	public void setAccionMto(int faccion) { 
		fRegistroMto.setAccionMto(faccion);
	}
	
	/**
	 * Each mode check compares the record's current action, not faccionMto, with a constant.
	 */
	private boolean modo_view(){
		return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_VIEW.intValue());
	}

	private boolean modo_insert(){
		return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT.intValue());
	}	
	
	private boolean modo_update(){
		return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_UPDATE.intValue());
	}	
	
	private boolean modo_delete(){
		return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_DELETE.intValue());
	}

	/*
	 * newInstance
	 */
	public static frgMtoPedidos newInstance(int fidregistro,String ftitulocliente,int fidlocales,String ftitulolocal,
			                               int faccion,int fidentidadesorigen,int fidobjetoorigen) {
		// Arguments reuse generic keys: idobjeto carries the order id when viewing or editing but
		// the client id when inserting, and idobjeto2 carries the local.
		frgMtoPedidos f = new frgMtoPedidos();

		Bundle args = new Bundle();
      
		args.putInt("accionmto", faccion);
		args.putInt("idobjeto",fidregistro);
		args.putString("titulo",ftitulocliente); 
		args.putInt("idobjeto2",fidlocales); 
		args.putString("titulo2",ftitulolocal); 
		// documento origen
		args.putInt("identidadesorigen",fidentidadesorigen);
		args.putInt("idobjetoorigen",fidobjetoorigen);
		
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Fragments need an empty public constructor so the platform can recreate them; build
	 * instances through newInstance so the arguments are set.
	 */
	public frgMtoPedidos() { };

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that fRegistroMto already holds the activity's current
		// record, possibly null; in insert mode it is assigned again once the new record exists.
		assignRegistro();
		super.onCreate(savedInstanceState);
		if(getArguments()!=null)
		{
			// With no action argument the fragment falls back to view mode.
			faccionMto = getArguments().getInt("accionmto",constantes.c_ACCION_MTO_VIEW); 
			// Only insert builds the record here; every other action keeps just the order id and
			// waits for the 825 fetch.
			if (faccionMto==constantes.c_ACCION_MTO_INSERT){
				// para evitar que al procesar onStart se procese el comando recuperar datos
				setEjecutarComandoInicioEnOnStart(false);
				
				
				// documento origen
				fidentidadesorigen = getArguments().getInt("identidadesorigen",0);
				fidobjetoorigen    = getArguments().getInt("idobjetoorigen",0);				
				
				fidregistro = -1;
				ftitulocliente = getArguments().getString("titulo");
				fidclientes = getArguments().getInt("idobjeto"); 
				// si el cliente es 0 cargamos el cliente contado con id 1
				if (fidclientes == 0){
					// Example: newInstance(0, "", 0, "", insert, 0, 0) gives client 1, with the
					// stored preference title if one exists, and local -1 at the next check.
					fidclientes = 1;
					// y si existe un valor en las preferencias para el contado lo seteamos en ftitulocliente
					Preferencias preferencias = new Preferencias(AgoraERP.getAppContext(),false);
		    		ftitulocliente = preferencias.getValue("tituloclientecontado",ftitulocliente);
				}
				fidlocales = getArguments().getInt("idobjeto2");
				// si el local es 0 se deja sin local (-1)
				if (fidlocales == 0){
					fidlocales = -1;
				}	
				ftitulolocal = getArguments().getString("titulo2");
				
				((actividadMto)getActivity()).setRegistroMto(new CPedidos(AgoraERP.getAppContext(),fidclientes,ftitulocliente,fidlocales,ftitulolocal));
			 
				assignRegistro();

	       	    // The shared object must be a CDocumentoVentas; any exception during the copy,
	       	    // such as a failed cast or a missing field, is swallowed and leaves only what was
	       	    // copied before it.
	       	    if (Comunicador.getObjeto() != null){
	        		
	        		/* se copian del registro origen las observaciones y el concepto */
	        		try {
	        			CDocumentoVentas fregistroorigen = (CDocumentoVentas) Comunicador.getObjeto();
	        			fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "observaciones").setValue(fregistroorigen.getRegistroDocumento().getFieldByNameFromIndex(0, "observaciones").asString());
	        			// The source's titulo field fills the new order's concepto field, not a
	        			// field of the same name.
	        			fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "concepto").setValue(fregistroorigen.getRegistroDocumento().getFieldByNameFromIndex(0, "titulo").asString());

		        	    // documento origen
	        		    if (fidentidadesorigen > 0){
			        		// These source ids are written again in guardar, which requires both
			        		// to be positive.
			        		fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "identidades").setValue(String.valueOf(fidentidadesorigen));
			        		fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idobjeto").setValue(String.valueOf(fidobjetoorigen));
	        		    } 
	        			
	        		}catch (Exception e){}
	        		
	        	}
				// The fragment's own cargarDatosAux sends such a lookup as command 520, whose
				// reply refreshes the client on the General tab.
				if (fidclientes>1) {
					// si el cliente es 1 no se busca (CONTADO) 
					((actividadMto)getActivity()).cargarDatosAux("cliente",fidclientes,ftitulocliente, 0, 0, 0, 0);
				}
				// The action is set on the new record, because assignRegistro now points at it.
				setAccionMto(constantes.c_ACCION_MTO_INSERT); 
			}else fidregistro = getArguments().getInt("idobjeto");
				
			// Captions load only when arguments exist, and inicializaVista indexes into them.
			fTabs = getResources().getStringArray(R.array.listaopcionesmtopresuclic);
		}		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		// The pending-verification notice starts hidden; fetch replies with codes 21 to 23 turn it
		// back on.
		View l_view = inflater.inflate(R.layout.fragmentmto_main, container, false);
		((actividadMto)getActivity()).muestraTvPendienteVerificar(false, "");
		// In insert mode the record already exists, so the title and tabs are built now; other
		// modes build them after the 825 reply.
		if (faccionMto==constantes.c_ACCION_MTO_INSERT){
   			inicializaVista();
   			// Focus is cleared and the keyboard hidden, so no field of the new form takes input on
   			// opening.
   			l_view.clearFocus();
   			Utilidades.escondeteclado(getActivity());
   	   	}
    	
		return l_view;
	}

	@Override
	public void resultadoComando(JSONObject json) {
		Boolean  lerror;
		
		// Without a JSON reply, the error fragment and alert 0001 are shown and the activity is
		// told the command failed.
		if (contextoApp.getHayJSON()){
			try {
				lerror = ((actividadMto)getActivity()).hayErrores();
				// The error code is parsed even when there is no error, so a non-numeric code
				// throws and is reported in the catch as error 0002 with a failed result.
				int lcoderror = Integer.parseInt(contextoApp.getError());
			    // Codes 21, 22 and 23 are not treated as failures: the reply is processed normally
			    // and the code only adds a notice. Example: hayErrores true with code 22 shows the
			    // fetched order plus the pendienteupdate warning.
			    if ((lerror)&&(lcoderror!=constantes.c_CODIGOERROR_21)&&(lcoderror!=constantes.c_CODIGOERROR_22)&&(lcoderror!=constantes.c_CODIGOERROR_23)){
					((actividadMto)getActivity()).muestraFragmentoError();
					String mensajeerror = contextoApp.getTextoError()+System.getProperty("line.separator")+httpHandler.getFultimoError();
					Utilidades.muestraMensajeToast(getActivity(),mensajeerror, 2);
					((actividadMto)getActivity()).devuelveResultado(false);
				}else {
					// The switch looks at the command that produced the reply, not at the error
					// code.
					switch (Integer.parseInt(contextoApp.getComandoEntrada())) { 
			        case 825:
			        	// recuperar pedido
			        	if (contextoApp.getHayArrayJSon()){
			        		((actividadMto)getActivity()).setRegistroMto(new CPedidos(contextoApp.getData()));
							assignRegistro();
				        	// The fresh record takes the action this fragment was opened with; the
				        	// mode checks and the title built in inicializaVista depend on it.
				        	setAccionMto(faccionMto);
				        	inicializaVista();
				        	
				        	// Any order state value above 2 blocks editing.
				        	if (((CPedidos) ((actividadMto)getActivity()).getRegistroMto()).getRegistroDocumento().getFieldByNameFromIndex(0, "idestadopedidos").asInteger() > 2){
				        		feditable = false;
				        		((actividadMto)getActivity()).resetMenu(); // repinta el menu por que cambio feditable
				        	}
				        	// Code 21 raises the pendienteinsert notice, 22 the pendienteupdate
				        	// one and 23 the pendientedelete one; only 23 also turns off editing
				        	// and deleting.
				        	if (lcoderror==constantes.c_CODIGOERROR_21){
				        		if (((CPedidos) ((actividadMto)getActivity()).getRegistroMto()).getRegistroDocumento().getFieldByNameFromIndex(0, "idpedclic").asString().equals("-1")){
				        			// si no hay id asignamos el id registro que nos pasaron
				        			((CPedidos) ((actividadMto)getActivity()).getRegistroMto()).getRegistroDocumento().getFieldByNameFromIndex(0, "idpedclic").setValue(String.valueOf(fidregistro));
				        		} 
				        		String mensaje = getResources().getString(R.string.pendienteinsert);
					            Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),mensaje,1);	
					            ((actividadMto)getActivity()).muestraTvPendienteVerificar(true, mensaje);
					        }
				        	if (lcoderror==constantes.c_CODIGOERROR_22){
				        		String mensaje = getResources().getString(R.string.pendienteupdate);
					            Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),mensaje,1);
					            ((actividadMto)getActivity()).muestraTvPendienteVerificar(true, mensaje);
					        }
				        	if (lcoderror==constantes.c_CODIGOERROR_23){
				        		feditable = false;
				        		fborrable = false;
				        		((actividadMto)getActivity()).resetMenu(); // repinta el menu por que cambio feditable o borrable
				        		String mensaje = getResources().getString(R.string.pendientedelete);
					            Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),mensaje,1);
					            ((actividadMto)getActivity()).muestraTvPendienteVerificar(true, mensaje);
					        }
				        	// Runs after the flags are settled, so a detail list already on screen
				        	// refreshes its products.
				        	checkifrecargartabdetalleventas();
			        	}else{
			        		//el array está vacio.
			        		getActivity().setTitle(getResources().getString(R.string.pedidoscliente)+": "+getResources().getString(R.string.nohaydatos));
							((actividadMto)getActivity()).muestraFragmentoError();
							((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos)+" frgMtoPedidos: error:0004");
			        	}
			            
			        	break;
			        	
			        // Replies to insert, update and delete, the codes ejecutaComando sends for
			        // those three modes.
			        case 822:
			        case 823:
			        case 824:
			        	// si vienen extras se guarda el ultimo id insertado
			        	if (contextoApp.getHayArrayExtrasJSon()){
				        	// Only the first extras row is read; its idpedclic becomes the
				        	// activity's last inserted id, and a null value leaves that id
				        	// unchanged.
				        	JSONObject extDataJson = contextoApp.getDataExtras().getJSONObject(0);
				        	CTTableFieldList extDataRow = new CTTableFieldList("extras",null,extDataJson);
				    		Integer lultimoidinsert = extDataRow.getFieldByNameFromIndex(0, "idpedclic").asInteger();
				    		if (lultimoidinsert != null) ((actividadMto)getActivity()).setUltimoIdInsertado(lultimoidinsert);
				        }
			        	((actividadMto)getActivity()).devuelveResultado(true);
			        	break; 
			        	
			        // Client data replaces the order's client and the General tab redraws it,
			        // which needs inicializaVista to have created that fragment.
			        case 520:
			        	// recuperar cliente
			        	if (contextoApp.getHayArrayJSon()){
				        	JSONArray dataJson = contextoApp.getData();
				        	((CPedidos) getRegistroMto()).setCliente(new CCliente(dataJson));
				        	((frgMtoAlbaranesGeneral)frgMtoAlbaranesGeneral).actualizaCliente();
			        	}
			        	break;
		        
			        default:
			        	break;
			        
				} 
			}
		}catch (Exception e) {
			((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos)+" frgMtoPedidos: error:0002");
			((actividadMto)getActivity()).devuelveResultado(false);
		}}else {	
			// no hay JSON
			((actividadMto)getActivity()).muestraFragmentoError();
	    	((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos)+" frgMtoPedidos: error:0001");
			((actividadMto)getActivity()).devuelveResultado(false);
		}
	}
	
	/**
	 * si el detalle esta visible se actualiza
	 */
	private void checkifrecargartabdetalleventas(){
		// The tab listener registers each fragment under its tab tag and removes it on
		// deselection, so a match here means the detail tab is on screen.
		Fragment fragmentdetalleventas = getFragmentManager().findFragmentByTag(c_TAG_TAB_DETALLEVENTAS);
		if (fragmentdetalleventas!=null){
			((frgListaDetalleventas) fragmentdetalleventas).actualizaListaDeProductosEnDetalle();
		}
	}
	
	/*
	 * inicializaVista
	 */
	private void inicializaVista(){ 	
      	// se pone el titulo 
    	if (modo_insert()) getActivity().setTitle(getRegistroMto().getTituloDocumento(getActivity())); 
       	else getActivity().setTitle(getRegistroMto().getTituloDocumento(getActivity())+": "+getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "concepto").asString()); 
    	
    	// si ya se han añadido los fragments en los tabs no lo volvemos a hacer. 
    	if (actionBar!= null) return;
    	
    	Log.v(LOG_TAG, "inicializaVista");
    	
    	// Runs once per fragment: the title above is refreshed on every call, but tabs and
    	// fragments are built only on the first.
    	actionBar = getActivity().getActionBar(); 
    	// Tab navigation mode is what makes the tabs added below appear in the action bar.
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    	
    	// ponemos un chilindrin como home icon 
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	// se oscurece los tabs 
    	actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null)); 
    	
		// Se crea los tabs
		tabGeneral   		= actionBar.newTab().setText(fTabs[0]);
		// Caption indexes 0 to 3 go to the General, document data, observations and detail tabs,
		// in that order.
		tabGeneral.setTag(c_TAG_TAB_GENERAL);
		tabDatosdoc   		= actionBar.newTab().setText(fTabs[1]);
		tabDatosdoc.setTag(c_TAG_TAB_DATOSDOC);
		tabObservaciones   	= actionBar.newTab().setText(fTabs[2]);
		tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);
		tabDetalleventas = actionBar.newTab().setText(fTabs[3]);
		tabDetalleventas.setTag(c_TAG_TAB_DETALLEVENTAS);
		
		// se crea los fragments
		frgMtoAlbaranesGeneral   		= new frgMtoAlbaranesGeneral();
		frgMtoAlbaranesDatosdoc  		= new frgMtoAlbaranesDatosdoc();
		frgMtoAlbaranesObservaciones 	= new frgMtoAlbaranesObservaciones();
		frgMtoDetalleventas				= new frgListaDetalleventas();
		
		// Se le inicializa los listener		
		tabGeneral.setTabListener(new MtoTabListener(frgMtoAlbaranesGeneral));
		tabDatosdoc.setTabListener(new MtoTabListener(frgMtoAlbaranesDatosdoc));
		tabObservaciones.setTabListener(new MtoTabListener(frgMtoAlbaranesObservaciones));
		tabDetalleventas.setTabListener(new MtoTabListener(frgMtoDetalleventas));
		
		// se incluye los Tab
		 
		if (!(modo_insert())){
			// The detail tab is offered only outside insert mode; when present it is added first
			// and so becomes the tab selected on entry.
			actionBar.addTab(tabDetalleventas);
		} 
		
		actionBar.addTab(tabGeneral);
		actionBar.addTab(tabDatosdoc);
		actionBar.addTab(tabObservaciones);
		
	}
	
	// Se crea nuestro propio listener
    private class MtoTabListener implements ActionBar.TabListener { 
      /**
       * Fragment bound to this one tab; the same instance is shown again each time the tab is
       * selected.
       */
      Fragment fragment; 
      public MtoTabListener(Fragment fragment) {
          this.fragment = fragment;
         
      }
  
      @Override 
      public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) { 
      	// replace shows the fragment and registers it under the tab's tag, which the lookups by
      	// tag rely on.
      	ft.replace(R.id.frame_mto_container, fragment,tab.getTag().toString());
      }
      
      @Override
      public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {  
    	  // The fragment is removed rather than hidden, so only the selected tab's fragment stays
    	  // in the fragment manager.
    	  ft.remove(fragment);
      }
      
      @Override
      public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
       
      }
      
    }
	
    /*
     * Override protected method
     */
    @Override
    protected void ejecutaComandoInicio(){
    	// Fetches only when the activity holds no record, so an existing record, such as a new
    	// order in insert mode, is not replaced; the reply reaches resultadoComando under case
    	// 825.
    	if (getRegistroMto()==null){
	    	Log.v(LOG_TAG, "ejecutaComandoInicio");
			 
			((iActividadCMD)getActivity()).prepararElComando();		
			((iActividadCMD)getActivity()).showProgressDialog(true);
			// añadimos el parametro a pasar
			((iActividadCMD)getActivity()).addElParametro("idpedclic",String.valueOf(fidregistro)); 
			((iActividadCMD)getActivity()).ejecutaElComando("825",this); 
    	}
    }
		
	protected void ejecutaComandoDatosAux(String fcomando, Integer pIdDatoAux, String pTituloDatoAux) {
		Log.v(LOG_TAG, "ejecutaComandoDatosAux");
        	
		((iActividadCMD)getActivity()).prepararElComando();
		((iActividadCMD)getActivity()).showProgressDialog(true);			
		
		// Only command 520 is sent, with the client id as idclientes.
		if (fcomando.equals("520")) {
	        ((iActividadCMD)getActivity()).addElParametro("idclientes",String.valueOf(pIdDatoAux));
			((iActividadCMD)getActivity()).ejecutaElComando(fcomando,this);
		}

	}
    
	@Override
	public Boolean filtrable() {
		return false;
	}
	
	@Override
	public void filtro(String pFiltro) {
		
	}
	
	
	@Override
	public Boolean editable() {
		return feditable;
	}

	@Override
	public Boolean borrable() {
		return fborrable;
	}

	@Override
	public Boolean borrar() {
		// The record's action must already be delete, because ejecutaComando chooses the command
		// from it; true is returned as soon as the command is issued.
		ejecutaComando(); 
    	return true;
	}

	@Override
	public void recargarDatos() {
		( (actividadMto)getActivity()).setRegistroMto(null);
		// Clearing the record lets ejecutaComandoInicio pass its null check and fetch again, and
		// the flag keeps onStart from starting a second fetch.
		setEjecutarComandoInicioEnOnStart(false);
		ejecutaComandoInicio();
	}
	
	@Override
	public void cancelaEdicion() {
		
	}
	
	@Override
	public void cargarDatosAux(String pTipo,Integer pId,String pTitulo,Integer pId2,Integer pId3,Integer pId4,Integer pId5){
		// Only the cliente type triggers a lookup; the title and the extra ids play no part.
		setEjecutarComandoInicioEnOnStart(false);
		if (pTipo.equals("cliente")) ejecutaComandoDatosAux("520", pId, pTitulo);
		
	}
	
	@Override
	public Boolean guardar() { 
		// Both source ids must be positive; if either is 0, an insert keeps whatever values the
		// record already holds.
		if ((modo_insert())&&(fidentidadesorigen>0)&&(fidobjetoorigen>0)){
			fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "identidades").setValue(String.valueOf(fidentidadesorigen));
			fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idobjeto").setValue(String.valueOf(fidobjetoorigen));
		}
		// Messages are reset before the tabs copy their controls into the record, so only this
		// save's validation messages remain.
		fRegistroMto.setmsgvalidadatos(""); // se resetea los mensajes de error.
		((frgMtoAlbaranesGeneral) frgMtoAlbaranesGeneral).saveData();
		((frgMtoAlbaranesDatosdoc) frgMtoAlbaranesDatosdoc).saveData();
		((frgMtoAlbaranesObservaciones) frgMtoAlbaranesObservaciones).saveData();

		// Validation only appends messages, so an empty message afterwards is the only sign that
		// the data passed.
		validadatos();
		 
		// si hay errores se muestra al usuario, si no se ejecuta el comando.
		if (fRegistroMto.getmsgvalidadatos().isEmpty()){
			// true means the command was issued; a failed validation shows the messages in a
			// window and returns false.
			ejecutaComando();
		}else{
			Utilidades.muestraVentanaMensaje(getActivity(),"Error validación",fRegistroMto.getmsgvalidadatos(),2);	
			
			return false;
		}
		return true;
	} 
	
	private void validadatos(){

		// Each failed check appends one line ending in a newline. Example: invalid document data
		// plus idclientes -1 give two stacked lines.
		if (!((frgMtoAlbaranesDatosdoc) frgMtoAlbaranesDatosdoc).validaDatos()) fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.pedidos)+" : "+getString(R.string.revisedatosnovalidos)+" \n");

		// el cliente es obligatorio en el documento
		String lcliente = getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idclientes").asString();
		// The client counts as missing when idclientes is -1 or empty; the walk-in client 1
		// passes.
		if ((lcliente.equals("-1"))||(lcliente.equals(""))) fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.cliente)+" : "+getString(R.string.datoobligatorio)+" \n");
	}

	private void ejecutaComando(){
		((actividadMto)getActivity()).prepararComando();
		((actividadMto)getActivity()).ctxhttp.setShowProgresssdialog(true);
    	// A failure while adding the parameters is printed and shown in a toast, and execution
    	// still goes on to the command choice below.
    	try {
    		((actividadMto)getActivity()).addParametroContextoHttp("idpedclic", fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idpedclic").asString());
    		((actividadMto)getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
    	}catch (Exception e) {
    		e.printStackTrace();
    		Utilidades.muestraMensajeToast(((actividadMto)getActivity()),e.getMessage());
    	}
    	
    	// The command follows the record's action: insert sends 822, update 823 and delete 824,
    	// while view mode sends nothing.
    	if  (modo_insert()){
    		((iActividadCMD)getActivity()).showProgressDialog(false);  
        	((actividadMto)getActivity()).executeCommand("822");
        	Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.insertandoregistro), 0);
    	}else if  (modo_update()){
    		((iActividadCMD)getActivity()).showProgressDialog(false);    
        	((actividadMto)getActivity()).executeCommand("823");
        	Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.modificandoregistro), 0);
    	}else if  (modo_delete()){
    		((iActividadCMD)getActivity()).showProgressDialog(false);    
        	((actividadMto)getActivity()).executeCommand("824");
        	Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.borrandoregistro), 0);
    	}
	}

	@Override
	public void enEdicion(Boolean editando) {
		// se quita el tab de Detalle
		actionBar.removeTab(tabDetalleventas);

		// Only the selected tab's fragment stays attached, so at most one of these lookups finds a
		// fragment whose controls it can switch.
		Fragment fragmentgeneral = getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
		if (fragmentgeneral != null ){
		    ((frgMtoAlbaranesGeneral)fragmentgeneral).habilitaControlesEdicion(editando);
		}
		
		Fragment fragmentdatosdoc = getFragmentManager().findFragmentByTag(c_TAG_TAB_DATOSDOC);
		if (fragmentdatosdoc != null ){
		   ((frgMtoAlbaranesDatosdoc)fragmentdatosdoc).habilitaControlesEdicion(editando); 
		}
		
		Fragment fragmentobservaciones = getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);
		if (fragmentobservaciones != null ){
		   ((frgMtoAlbaranesObservaciones)fragmentobservaciones).habilitaControlesEdicion(editando);
		}
		
		Fragment fragmentdetalleventas = getFragmentManager().findFragmentByTag(c_TAG_TAB_DETALLEVENTAS);
		
	}

	@Override
	public void procesoCancelado() {
		
	}
	
	@Override
	public void actualizaProgreso(Integer p_valorprogreso) {
		
	}

	@Override
	public Boolean lupafiltrable() {
		return false;
	}
	
	/*
	 *  LIFE CYCLE 
	 */
	@Override
	public void onAttach(Activity activity){
		// These lifecycle overrides call the superclass and then only write a trace under LOG_TAG.
		super.onAttach(activity);
		Log.v(LOG_TAG, "onAttach");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Log.v(LOG_TAG, "onActivityCreated");
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState){ 
		super.onViewStateRestored(savedInstanceState);
		Log.v(LOG_TAG, "onViewStateRestored");
	}
	
	@Override
	public void onStart(){
		super.onStart();  
		Log.v(LOG_TAG, "onStart");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.v(LOG_TAG, "onResume");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.v(LOG_TAG, "onPause");
	}

	@Override
	public void onStop(){
		super.onStop();
		Log.v(LOG_TAG, "onStop");
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		Log.v(LOG_TAG, "onDestroyView");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.v(LOG_TAG, "onDestroy");
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		Log.v(LOG_TAG, "onDetach");
	}
		
}
