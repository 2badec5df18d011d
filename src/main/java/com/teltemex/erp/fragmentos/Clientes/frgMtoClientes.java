/*
 * Runs the screen for viewing, creating, editing or deleting one client record, shown as
 * action-bar tabs that each host a child fragment. The record lives on the host actividadMto and
 * is cached in fRegistroMto, so every setRegistroMto on the activity is followed by
 * assignRegistro. A non-insert open loads the record through command 520, and its reply builds the
 * tabs through inicializaVista. An insert builds the tabs at once from a fresh record. guardar and
 * borrar send 521, 522 or 523 according to the action mode held in the record, and
 * resultadoComando handles every reply.
 */
package com.teltemex.erp.fragmentos.Clientes;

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
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes requests from the host activity through the iFragmentoMto methods (guardar, borrar,
 * enEdicion, recargarDatos) and answers commands in resultadoComando.
 */
public class frgMtoClientes extends frgBaseIFragmentoCMD implements iFragmentoMto{
	private Fragment frgMtoClientesGeneral;
	private Fragment frgMtoClientesComercial;
	private Fragment frgMtoClientesObservaciones;
	private Fragment frgMtoClientesBancos;
	private Fragment frgMtoClientesLocales;
	private ActionBar actionBar;
	private ActionBar.Tab tabGeneral;
	private ActionBar.Tab tabComercial;
	private ActionBar.Tab tabObservaciones;
	private ActionBar.Tab tabBancos;
	private ActionBar.Tab tabLocales;
	private String[] fTabs;
	/**
	 * Local copy of the activity's record, refreshed by assignRegistro; the modo_* checks read the
	 * action mode from it.
	 */
	protected CCliente fRegistroMto;
	private int fidregistro;
	private int fidintermediarios;
	/**
	 * True only when the web profile type is 1; onCreate clears it for client id 1, and error code
	 * 23 clears it too.
	 */
	private boolean feditable = contextoApp.getIdtiposperfilweb() == 1;
	private boolean fborrable = false;
	/**
	 * Action requested through the arguments; it is copied onto each record loaded by command 520
	 * so the loaded record keeps the screen's mode.
	 */
	private int faccionMto;
	private String ftitulointermediario = "";
			
		
	private final String LOG_TAG		    = "test";
	
	Preferencias _p;
	
	/**
	 * Must run after every setRegistroMto on the activity, or fRegistroMto keeps pointing at the
	 * previous record.
	 */
	protected void assignRegistro(){
		this.fRegistroMto = getRegistroMto();
	}
	
	private CCliente getRegistroMto() {
		return (CCliente)((actividadMto) getActivity()).getRegistroMto();
	}

	private Integer getAccionMto() {		
		return fRegistroMto.getAccionMto();
	}
	
	public void setAccionMto(int accionMto){
		fRegistroMto.setAccionMto(accionMto);
	}
	
	/**
	 * These four checks compare the record's own action mode, so fRegistroMto must be set before
	 * any of them runs.
	 */
	private boolean modo_view(){
		return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue();
	}

	private boolean modo_insert(){
		return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();
	}

	private boolean modo_update(){
		return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue();
	}

	private boolean modo_delete(){
		return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue();
	}

	/**
	 * For an insert, idregistro is the intermediary the new client belongs to and the title is
	 * that intermediary's; otherwise idregistro is the client id to load.
	 */
	public static frgMtoClientes newInstance(int idregistro, String ftitulointermediario, int accionmto) {
		frgMtoClientes fragment = new frgMtoClientes();
		Bundle args = new Bundle();
		args.putInt("accionmto", accionmto);
		args.putInt("idobjeto", idregistro);
		args.putString("titulo", ftitulointermediario);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * The first assignRegistro picks up any record the activity already holds. An insert replaces
	 * it with a new CCliente and disables the start command, so no 520 request is sent for a
	 * record that does not exist yet.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		assignRegistro();
		super.onCreate(savedInstanceState);
		if (getArguments() != null) 
		{
			faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);
			if ( faccionMto == constantes.c_ACCION_MTO_INSERT )
			{
				setEjecutarComandoInicioEnOnStart(false);
				fidregistro = -1;
				fidintermediarios = getArguments().getInt("idobjeto");
				// An intermediary id of 0 is stored as -1 before it is passed to the new CCliente,
				// so a call with 0 builds the record with -1.
				if ( fidintermediarios == 0 )
					fidintermediarios = -1;
				ftitulointermediario = getArguments().getString("titulo");
				((actividadMto) getActivity()).setRegistroMto(new CCliente(getActivity(), fidintermediarios, ftitulointermediario));
				assignRegistro();
				setAccionMto(constantes.c_ACCION_MTO_INSERT);
			}
			else
			{
				fidregistro = getArguments().getInt("idobjeto");
				if ( fidregistro == 1 ) //el cliente con id 1 no es editable
					feditable = false;
			}
			// fTabs stays null when there are no arguments. inicializaVista reads indexes 0 to 4
			// (general, commercial, notes, banks, premises), so the array needs five entries.
			fTabs = getResources().getStringArray(R.array.listaopcionesmtocliente);
		}	
		
	}
	private final String c_TAG_TAB_GENERAL = "GENERAL";
	private final String c_TAG_TAB_COMERCIAL = "COMERCIAL";
	private final String c_TAG_TAB_OBSERVACIONES = "OBSERVACIONES";
	private final String c_TAG_TAB_BANCOS = "BANCOS";
	private final String c_TAG_TAB_LOCALES = "LOCALES";

	/**
	 * Only an insert builds the tabs here; other modes wait until the 520 reply has filled the
	 * record, because the title needs the client's "titulo".
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View frg = inflater.inflate(R.layout.fragmentmto_main, container, false);
		((actividadMto) getActivity()).muestraTvPendienteVerificar(false, "");
		_p = new Preferencias(AgoraERP.getAppContext(), false); 
		if ( faccionMto == constantes.c_ACCION_MTO_INSERT )
		{
			inicializaVista(); //si es insert es la primera vez que entramos por aquí
			frg.clearFocus();
			Utilidades.escondeteclado( getActivity() );
		}
		return frg;
	}

	/**
	 * Codes 21, 22 and 23 are not treated as failures: the reply is processed like a success and a
	 * pending-verification notice is added. Any other error shows the error text and the last HTTP
	 * error.
	 */
	@Override
	public void resultadoComando(JSONObject resultado) {
		if ( contextoApp.getHayJSON() )
		{	
			
			try{
				Boolean hayerror = ((actividadMto) getActivity()).hayErrores();
				// A non-numeric error string makes parseInt throw, which lands in the outer catch
				// and shows the error:0002 alert.
				int errorcode = Integer.parseInt(contextoApp.getError());
				if (hayerror && (errorcode != constantes.c_CODIGOERROR_21) &&
						(errorcode != constantes.c_CODIGOERROR_22) &&
						(errorcode != constantes.c_CODIGOERROR_23)
					)
				{
					
					String s = contextoApp.getTextoError() + System.getProperty("line.separator")	+ httpHandler.getFultimoError(); 
					Utilidades.muestraVentanaMensaje(getActivity(), getString(R.string.cliente), s, 2);
				}
				else
				{
					
					// The command code from the reply picks the branch: 520 load, 521 insert, 522
					// update, 523 delete, 544 reload.
					int ltmpComandoEntrada = Integer.parseInt(contextoApp.getComandoEntrada());
					switch (ltmpComandoEntrada)
					{
						case 520 :
	
							if ( contextoApp.getHayArrayJSon())
							{
								((actividadMto) getActivity()).setRegistroMto(new CCliente(contextoApp.getData()));
								// The new record must be reassigned and given faccionMto before
								// inicializaVista, which reads its mode and title.
								assignRegistro();
								setAccionMto(faccionMto);
								inicializaVista();
								if ( errorcode == constantes.c_CODIGOERROR_21 )
								{								
									// When the server returns "-1" as the id of a pending insert,
									// the requested id is written back; for example fidregistro 57
									// turns "-1" into "57".
									if ( ((CCliente)((actividadMto) getActivity()).getRegistroMto()).getCliente().getFieldByNameFromIndex(0, "idclientes").asString().equals("-1") ){
										String slid = String.valueOf(fidregistro);
										((CCliente)((actividadMto) getActivity()).getRegistroMto()).getCliente().getFieldByNameFromIndex(0, "idclientes").setValue(slid);	
									}
									String s = getResources().getString(R.string.pendienteinsert);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), s, 1);								
									((actividadMto) getActivity()).muestraTvPendienteVerificar(true, s);
								} 
								if ( errorcode == constantes.c_CODIGOERROR_22 )
								{
									String s = getResources().getString(R.string.pendienteupdate);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), s, 1);								
									((actividadMto) getActivity()).muestraTvPendienteVerificar(true, s);
								} 	
								// A pending delete locks the record: editing and deleting are
								// turned off, and the menu is rebuilt so it reflects both flags.
								if ( errorcode == constantes.c_CODIGOERROR_23 )
								{
									feditable = false;
									fborrable = false;
									((actividadMto) getActivity()).resetMenu();
									String s = getResources().getString(R.string.pendientedelete);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), s, 1);								
									((actividadMto) getActivity()).muestraTvPendienteVerificar(true, s);
								} 							
								//recargar la tab de locales para actualizar los locales del intermediario
								checkifrecargartablocales();
							}
							else
							{
								getActivity().setTitle( getResources().getString(R.string.cliente) + ": " + getResources().getString(R.string.nohaydatos) );
								((actividadMto) getActivity()).muestraFragmentoError();
								((actividadMto) getActivity()).showAlertDialog( getResources().getString(R.string.jsonnohaydatos) + " frgMtoClientes: error:0004" );					
							}	
							break;
						// Stores the new client's id and title in preferences and hands the id to
						// the activity; the success toast and devuelveResultado run even when the
						// extras cannot be parsed.
						case 521 :
							try{
								if (contextoApp.getHayArrayExtrasJSon())
								{
									JSONObject jsonObject = contextoApp.getDataExtras().getJSONObject(0);	
									CTTableFieldList lTTableFieldListExtras = new CTTableFieldList("extras", null, jsonObject);
									String sidinsertado = lTTableFieldListExtras.getFieldByNameFromIndex(0, "lastinsert_id").asString();						
									_p.setValue("lastinsert_id", sidinsertado);
									
									String stituloinsertado = lTTableFieldListExtras.getFieldByNameFromIndex(0, "lastinsert_titulo").asString();						
									_p.setValue("lastinsert_titulo", stituloinsertado);
	
									_p.save(); //para que se reflejen en el objeto
									// A non-numeric id here makes parseInt throw, and that
									// exception is caught by the outer handler, not the
									// JSONException catch.
									if ( sidinsertado != null )
										((actividadMto) getActivity()).setUltimoIdInsertado(Integer.parseInt(sidinsertado));
								}
							}	
							catch(JSONException ex)
							{
								ex.printStackTrace();
								contextoApp.showAlertDialog( getActivity().getResources().getString(R.string.errorformatojson) + " frgBaseIFragmentoCMDListView: error:0002", getActivity() );
							}						
							Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), Toast.LENGTH_SHORT);
							((actividadMto) getActivity()).devuelveResultado(true);
							break;
						// Update and delete both just confirm and return a success result to the
						// activity.
						case 522 :
						case 523 : 
								Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), Toast.LENGTH_SHORT);
								((actividadMto) getActivity()).devuelveResultado(true);

							break;	
						// 544 discards the current record and requests it again with 520.
						case 544:
							recargarDatos();
							break;	
					}	
				}
			} catch (Exception ex)
			{
				((actividadMto) getActivity()).showAlertDialog( getResources().getString(R.string.jsonnohaydatos) + " frgMtoClientes: error:0002" );					
			}				
		}
		else
		{
			// Without JSON the same error text is shown, but as a toast rather than a dialog.
			String s = contextoApp.getTextoError() + System.getProperty("line.separator")	+ httpHandler.getFultimoError(); 
			Utilidades.muestraMensajeToast(getActivity(), s, 2);
		}
		
	}

	
	
	/**
	 * The locales list is found by the tag its tab listener gave it, so it is found only while
	 * that tab's fragment is attached. The same instance is removed and re-added to force a reload
	 * of its rows.
	 */
	private void checkifrecargartablocales( ) {
		Fragment addFragment = (frgListaClientesLocales)getFragmentManager().findFragmentByTag(c_TAG_TAB_LOCALES);
        if (addFragment != null ) {
        	FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        	// From target SDK 26 a transaction may reorder, and a remove and re-add of the same
        	// fragment then cancel out: the tab would keep its old rows.
        	if (android.os.Build.VERSION.SDK_INT >= 26) ft.setReorderingAllowed(false);
        	addFragment.onDestroy();
        	ft.remove(addFragment);
        	ft.replace(R.id.frame_mto_container, (Fragment) addFragment);
        	ft.addToBackStack(null);               
        	ft.commit();
        }		
	}
	
	
	/**
	 * The title is set on every call, but the tabs are built only once: after actionBar is set,
	 * later calls (such as a 544 reload) only refresh the title.
	 */
	private void inicializaVista( ) {
		if ( modo_insert() )
		{
			getActivity().setTitle( getResources().getString(R.string.nuevocliente) );
		}
		else
		{
			getActivity().setTitle( getResources().getString(R.string.cliente) + ": " + getRegistroMto().getCliente().getFieldByNameFromIndex(0, "titulo").asString() );	
		}
		
		if ( actionBar != null )
			return;
		Log.v(LOG_TAG, "inicializaVista");
		actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null));
		
		// Each tab's tag is also used as the tag of its fragment when it is shown, which is how
		// enEdicion and checkifrecargartablocales find the fragments later.
		tabGeneral = actionBar.newTab().setText(fTabs[0]);
		tabGeneral.setTag(c_TAG_TAB_GENERAL);
		tabComercial = actionBar.newTab().setText(fTabs[1]);
		tabComercial.setTag(c_TAG_TAB_COMERCIAL);
		tabObservaciones = actionBar.newTab().setText(fTabs[2]);
		tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);
		tabBancos = actionBar.newTab().setText(fTabs[3]);
		tabBancos.setTag(c_TAG_TAB_BANCOS);
		tabLocales = actionBar.newTab().setText(fTabs[4]);
		tabLocales.setTag(c_TAG_TAB_LOCALES);
        		
		frgMtoClientesGeneral = new frgMtoClientesGeneral(getActivity());
		frgMtoClientesComercial = new frgMtoClientesComercial(getActivity());
		frgMtoClientesObservaciones = new frgMtoClientesObservaciones(getActivity());
		frgMtoClientesBancos = new frgMtoClientesBancos();
		frgMtoClientesLocales = new frgListaClientesLocales();

		tabGeneral.setTabListener(new MtoTabListener(frgMtoClientesGeneral));
		tabComercial.setTabListener(new MtoTabListener(frgMtoClientesComercial));
		tabObservaciones.setTabListener(new MtoTabListener(frgMtoClientesObservaciones));
		tabBancos.setTabListener(new MtoTabListener(frgMtoClientesBancos));
		tabLocales.setTabListener(new MtoTabListener(frgMtoClientesLocales));
		
		actionBar.addTab(tabGeneral);
		actionBar.addTab(tabComercial);		
		actionBar.addTab(tabObservaciones);
		actionBar.addTab(tabBancos);
		// The locales tab is skipped for a new client and when the tieneAccesoA(7) check fails.
		if ( !modo_insert() && mainPlagiser.tieneAccesoA(7) )
			actionBar.addTab(tabLocales);	
	}
	
	
	/**
	 * The 520 request goes out only while the activity holds no record. An earlier record, or the
	 * one built for an insert, is reused without asking the server.
	 */
	@Override
	protected void ejecutaComandoInicio( ) 
	{
		if ( getRegistroMto() == null ) //si ya tenemos data no la mandamos pedir
		{
			Log.v(LOG_TAG, "ejecutaComandoInicio");			
			((iActividadCMD)getActivity()).prepararElComando();
			((iActividadCMD)getActivity()).showProgressDialog(true);	
			((iActividadCMD)getActivity()).addElParametro("idclientes", String.valueOf(fidregistro));
			((iActividadCMD)getActivity()).ejecutaElComando("520", this);
		}
	}
	
	public Boolean filtrable(){
		return false;
	}

	public Boolean lupafiltrable(){
		return false;
	}
	
	public void filtro(String s) {
	};
	
	
	@Override
	public Boolean editable(){
		return feditable;
	}	
	
	@Override
	public Boolean borrable(){
		return fborrable;
	}	
	
	/**
	 * The command is sent only when the record's mode is delete; in other modes ejecutaComando
	 * sends 521 or 522 or nothing.
	 */
	@Override
	public Boolean borrar()		
	{
		ejecutaComando();
		return true;
	}
	
	/**
	 * The record is cleared first so the null check in ejecutaComandoInicio lets the 520 request
	 * through.
	 */
	@Override
	public void recargarDatos(){
		((actividadMto) getActivity()).setRegistroMto(null);
		setEjecutarComandoInicioEnOnStart(false);
		ejecutaComandoInicio();
	}

	/**
	 * The three data tabs write their controls into the record before checking. This needs
	 * inicializaVista to have created the tab fragments.
	 */
	@Override
	public Boolean guardar(){
		fRegistroMto.setmsgvalidadatos("");
		((frgMtoClientesGeneral)frgMtoClientesGeneral).saveData();
		((frgMtoClientesComercial)frgMtoClientesComercial).saveData();
		((frgMtoClientesObservaciones)frgMtoClientesObservaciones).saveData();
		validadatos();
		if ( fRegistroMto.getmsgvalidadatos().isEmpty() )
		{
			// A record that passes the checks is marked pending verification ("1") before it is
			// sent.
			fRegistroMto.getCliente().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");
			ejecutaComando();
			return true;
		}
		else
		{
			Utilidades.muestraVentanaMensaje(getActivity(), "Error validación", fRegistroMto.getmsgvalidadatos(), 2);
			return false;
		}	
	}
		
	/**
	 * Messages build up in the record. For example, an empty "titulo" adds "<cliente> :
	 * <datoobligatorio> \n", and guardar rejects any message that is not empty.
	 */
	private void validadatos()
	{							
		if (fRegistroMto.getCliente().getFieldByNameFromIndex(0, "titulo").asString().isEmpty() )
			fRegistroMto.setmsgvalidadatos( fRegistroMto.getmsgvalidadatos() + getString(R.string.cliente) + " : " + getString(R.string.datoobligatorio) + " \n"); 
		
		//sólo si es un nuevo cliente...	
		if ( modo_insert() )
		{
			// On insert, an empty "nombrecomercial" or "datosfacturacion" takes the title, so
			// "Acme" fills both when they are blank.
			String s = fRegistroMto.getCliente().getFieldByNameFromIndex(0, "titulo").asString();
			if (fRegistroMto.getCliente().getFieldByNameFromIndex(0, "nombrecomercial").asString().isEmpty() )
				fRegistroMto.getCliente().getFieldByNameFromIndex(0, "nombrecomercial").setValue(s);		
			if (fRegistroMto.getCliente().getFieldByNameFromIndex(0, "datosfacturacion").asString().isEmpty() )
				fRegistroMto.getCliente().getFieldByNameFromIndex(0, "datosfacturacion").setValue(s);		
		}	
	}

	/**
	 * Sends the client id and the whole record as JSON. If building them throws, a toast shows the
	 * message, but the command for the current mode is still sent.
	 */
	private void ejecutaComando() 
	{
		((actividadMto) getActivity()).prepararComando();
		((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);
		try
		{
			((actividadMto) getActivity()).addParametroContextoHttp("idclientes", fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idclientes").asString());
			((actividadMto) getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Utilidades.muestraMensajeToast((actividadMto) getActivity(), e.getMessage());
		}						
		// Only one command is sent, chosen by the record's mode; view mode sends nothing.
		if (modo_insert()) 
		{
			((iActividadCMD)getActivity()).showProgressDialog(false);
			((actividadMto) getActivity()).executeCommand("521");
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), Toast.LENGTH_SHORT);
		} 
		else if (modo_update()) 
		{
			((iActividadCMD)getActivity()).showProgressDialog(false);
			((actividadMto) getActivity()).executeCommand("522");
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), Toast.LENGTH_SHORT);
		}
		else if (modo_delete()) 
		{
			((iActividadCMD)getActivity()).showProgressDialog(false);
			((actividadMto) getActivity()).executeCommand("523");
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), Toast.LENGTH_SHORT);
		}				
	}
	
	/**
	 * While editing, the locales tab is taken out of the bar if it is present.
	 */
	@Override
	public void enEdicion(Boolean estado){
		
		if ( tabLocales.getPosition() != ActionBar.Tab.INVALID_POSITION )
			actionBar.removeTab(tabLocales);
		
		// Unselected tabs have their fragment removed, so usually only the visible tab's fragment
		// is found here and switched.
		frgMtoClientesGeneral frg1 = (frgMtoClientesGeneral)getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);
		if ( frg1 != null )
		{
			frg1.habilitaControlesEdicion(estado);
		}

		frgMtoClientesComercial frg2 = (frgMtoClientesComercial)getFragmentManager().findFragmentByTag(c_TAG_TAB_COMERCIAL);
		if ( frg2 != null )
		{
			frg2.habilitaControlesEdicion(estado);
		}
	
		frgMtoClientesObservaciones frg3 = (frgMtoClientesObservaciones)getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);
		if ( frg3 != null )
		{
			frg3.habilitaControlesEdicion(estado);
		}		
			
		frgMtoClientesBancos frg4 = (frgMtoClientesBancos)getFragmentManager().findFragmentByTag(c_TAG_TAB_BANCOS);

		frgListaClientesLocales frg5 = (frgListaClientesLocales)getFragmentManager().findFragmentByTag(c_TAG_TAB_LOCALES);
	}	
		
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {

    }  
	
	
	/**
	 * Shows one child fragment per tab, swapping it into frame_mto_container under the tab's tag
	 * and removing it when another tab is chosen.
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
			ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(fragment);				
		}

	}

	@Override
	public void actualizaProgreso(Integer v) {
	}

	@Override
	public void cancelaEdicion() {
	}

	@Override
	public void procesoCancelado() {
		
	}
	
	/**
	 * The lifecycle callbacks from here on only call super and log the stage under LOG_TAG.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(LOG_TAG, "onAttach");
	}	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Log.v(LOG_TAG, "onActivityCreated");
	} 
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.v(LOG_TAG, "onViewStateRestored");
	};	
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
	public void onDetach() {
		super.onDetach();
		Log.v(LOG_TAG, "onDetach");
		}
	
}
