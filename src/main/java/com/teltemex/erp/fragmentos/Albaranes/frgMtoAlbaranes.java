/*
 * Edits one sales-document record that the host actividadMto holds, inside a tabbed screen.
 * newInstance packs the arguments. In insert mode, onCreate builds a new CAlbaranes locally; in
 * other modes it keeps only the id, and ejecutaComandoInicio loads the record with command 805.
 * resultadoComando is the single callback for every server reply: 805 loads the record,
 * 802/803/804 finish saves and deletes, and 520 refreshes client data. guardar gathers data from
 * the tab fragments, validates it and sends the command that matches the record's action.
 * fRegistroMto is only a cached copy of the activity's record, so assignRegistro must run after
 * every setRegistroMto.
 */
package com.teltemex.erp.fragmentos.Albaranes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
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
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Albaranes.CAlbaranes;
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.fragmentos.Presupuestos.frgListaDetalleventas;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

/**
 * Every getActivity() cast here assumes the host is both an actionMto subclass and an
 * iActividadCMD; any other host throws ClassCastException.
 */
public class frgMtoAlbaranes extends frgBaseIFragmentoCMD implements iFragmentoMto {

	/**
	 * Used only by the trace logs in this class.
	 */
	private final String				LOG_TAG									= "test";

	/**
	 * Cached reference to the activity's record. It is not updated by itself when the activity
	 * swaps records; assignRegistro refreshes it.
	 */
	protected CDocumentoVentas fRegistroMto;

	/**
	 * Id to load in non-insert modes; set to -1 in insert mode.
	 */
	private int							fidregistro;
	/**
	 * Client id from "idobjeto"; a 0 is replaced by 1 in insert mode.
	 */
	private int							fidclientes;
	/**
	 * Local id from "idobjeto2"; a 0 becomes -1.
	 */
	private int							fidlocales;
	/**
	 * Action mode taken from the arguments, kept apart from the record's own action and reapplied
	 * after each 805 load.
	 */
	private int							faccionMto;
	/**
	 * Tab captions; inicializaVista reads indices 0 to 3, so the resource array needs at least
	 * four entries.
	 */
	private String[]					fTabs;
	private ActionBar.Tab				tabGeneral;
	/**
	 * Each child fragment is created once and kept, so guardar can call saveData on tabs that are
	 * not currently shown.
	 */
	private Fragment					frgMtoAlbaranesGeneral;
	private ActionBar.Tab				tabDatosdoc;
	private Fragment					frgMtoAlbaranesDatosdoc;
	private ActionBar.Tab				tabObservaciones;
	private Fragment					frgMtoAlbaranesObservaciones;
	private ActionBar.Tab				tabDetalleventas;
	private Fragment					frgMtoDetalleventas;

	private ActionBar					actionBar;

	/**
	 * Reported through editable(); cleared when the loaded record has state 2 or a pending delete
	 * (error 23).
	 */
	private boolean						feditable								= true;
	/**
	 * Reported through borrable(); only ever assigned false here.
	 */
	private boolean						fborrable								= false;

	/**
	 * These tags name both the tabs and their fragments, because MtoTabListener adds each fragment
	 * under its tab's tag; findFragmentByTag with these constants finds the child that is on
	 * screen.
	 */
	private final String				c_TAG_TAB_GENERAL						= "GENERAL";
	private final String				c_TAG_TAB_DATOSDOC						= "DATOS DOC.";
	private final String				c_TAG_TAB_OBSERVACIONES					= "OBSERVACIONES";
	private final String				c_TAG_TAB_DETALLEVENTAS					= "DETALLEVENTAS";


    /**
     * Origin ids copied into a new record at save time, and only when both are greater than 0.
     */
    private int fidentidadesorigen =0;
    private int fidobjetoorigen=0;


    private String ftitulocliente ="";
    private boolean fcargarcliente =true;
	private String ftitulolocal ="";


	/**
	 * Must follow every setRegistroMto on the activity, or the mode checks and field writes act on
	 * the old record.
	 */
	protected void assignRegistro(){
        fRegistroMto = getRegistroMto();
	}

    /**
     * Returns null while the activity holds no record; ejecutaComandoInicio relies on this to
     * decide to load.
     */
    private CAlbaranes getRegistroMto() { return (CAlbaranes) ((actividadMto) getActivity()).getRegistroMto(); }
    private Integer getAccionMto() { return fRegistroMto.getAccionMto(); }
    @Override
    public void setAccionMto(int faccionMto) { fRegistroMto.setAccionMto(faccionMto); }

	/**
	 * The mode checks read the record's action, not faccionMto, so fRegistroMto must be non-null
	 * when they run.
	 */
	private boolean modo_view() { return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue(); }
	private boolean modo_insert() { return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();}
	private boolean modo_update() {
		return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue();
	}
	private boolean modo_delete() { return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue();}

	
	/**
	 * Example: newInstance(0, "", 0, "", insert, 0, 0) gives onCreate client 1, local -1 and no
	 * origin ids.
	 */
	public static frgMtoAlbaranes newInstance(int idregistro,String ftitulocliente, int idlocales,String ftitulolocal,int faccionmtoinicial
		                                        ,int pidentidadorigen
												,int pidobjetoorigen
	                                          ) {
		
		frgMtoAlbaranes fragment = new frgMtoAlbaranes();
		Bundle args = new Bundle();
        args.putInt("accionmto", faccionmtoinicial);
		args.putInt("idobjeto", idregistro);
        args.putString("titulo", ftitulocliente);
        args.putInt("idobjeto2", idlocales);
        args.putString("titulo2", ftitulolocal);
        args.putInt("identidadesorigen", pidentidadorigen);
        args.putInt("idobjetoorigen", pidobjetoorigen);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

        // Caches whatever the activity holds before the base onCreate runs; for a fresh load this
        // may be null.
        assignRegistro();
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// A missing key defaults to view mode.
			faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW.intValue());
			if (faccionMto == constantes.c_ACCION_MTO_INSERT.intValue()) {

                //cogemos los parametros que han venido en los argumentos
                this.setEjecutarComandoInicioEnOnStart (false);

                // Insert mode builds the record locally, so the start command that would load it
                // by id is switched off. Missing origin ids default to 0.
                fidentidadesorigen = getArguments().getInt("identidadesorigen", 0);
                fidobjetoorigen = getArguments().getInt("idobjetoorigen", 0);
                // -1 marks that no stored record exists yet.
                fidregistro = -1;
                ftitulocliente = getArguments().getString("titulo");
                fidclientes = getArguments().getInt("idobjeto");
                // With no client passed, client 1 is used, and its title comes from the
                // "tituloclientecontado" preference; the passed title is the fallback.
                if (fidclientes == 0){
                    fidclientes = 1;
                    Preferencias preferencias = new Preferencias(AgoraERP.getAppContext(), false);
                    ftitulocliente=preferencias.getValue("tituloclientecontado",ftitulocliente);
                }
                fidlocales = getArguments().getInt("idobjeto2");
                if (fidlocales == 0) fidlocales = -1;

                ftitulolocal = getArguments().getString("titulo2");

                //creamos un registro nuevo
                CAlbaranes registro = new CAlbaranes(AgoraERP.getAppContext(),fidclientes,ftitulocliente,fidlocales,ftitulolocal);
                ((actividadMto) getActivity()).setRegistroMto(registro);

                // The activity now holds the new record, so the cache is refreshed. Without this,
                // the field copies below would write to the previous record.
                assignRegistro();

                //ponemos algunos valores si hay objeto en el comunicador
                //solo los campos con el mismo nombre
                if (Comunicador.getObjeto()!=null){
                    // Copies same-named fields from the object shared through Comunicador, which
                    // must be a CTFieldList. Any exception is swallowed, leaving fields that were
                    // not yet copied at their defaults.
                    try {
                        CTFieldList ctRegistroOrigen = (CTFieldList) Comunicador.getObjeto();
                        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"observaciones").setValue(getValorDesdeRegistro(ctRegistroOrigen,"observaciones"));
                        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"concepto").setValue(getValorDesdeRegistro(ctRegistroOrigen,"concepto"));

                        // Missing keys default to -1 here, unlike 0 above. Only a positive entity
                        // id causes both origin fields to be written.
                        int identidadesorigen = getArguments().getInt("identidadesorigen", -1);
                        int idobjetoorigen = getArguments().getInt("idobjetoorigen", -1);
                        if ((identidadesorigen>0)){
                            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"identidades").setValue(String.valueOf(identidadesorigen));
                            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idobjeto").setValue(String.valueOf(idobjetoorigen));
                        }

                        if ((identidadesorigen>0)){
                            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"identidades").setValue(String.valueOf(identidadesorigen));
                            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idobjeto").setValue(String.valueOf(idobjetoorigen));
                        }

					}catch (Exception e){}				
                }

                //si tenemos datos de cliente se los ponemos a la actividad
                if (fidclientes > 1){
                    ((actividadMto) getActivity()).cargarDatosAux("cliente",fidclientes,ftitulocliente,0,0,0,0);
                }

                // Marks the new record as an insert so that modo_insert() and ejecutaComando treat
                // it that way.
                setAccionMto(constantes.c_ACCION_MTO_INSERT);

			} else {
				// Only the id is kept here; the record arrives later through command 805.
				fidregistro = getArguments().getInt("idobjeto");
			}
			// Read only when arguments exist; without them fTabs stays null.
			fTabs = getResources().getStringArray(R.array.listaopcionesmtopresuclic);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated layout holds R.id.frame_mto_container, where the tab listeners place the
		// child fragments.
		View rootView = inflater.inflate(R.layout.fragmentmto_main, container, false);
		//oculta el tv de pendiente de verificar
		((actividadMto) getActivity()).muestraTvPendienteVerificar(false,"");

		// Insert mode already has its record, so the tabs are built now; other modes build them
		// after the 805 reply.
		if (faccionMto == constantes.c_ACCION_MTO_INSERT.intValue()) {
			inicializaVista();
            rootView.clearFocus();
            Utilidades.escondeteclado(getActivity());
		}
		
		return rootView;
	}


	@Override
	public void resultadoComando(JSONObject jsonObject) {


        // Stays false, so every error path reports failure to the activity.
        boolean resultado = false;

		if (contextoApp.getHayJSON()){

            try {
								
				//error en la respuesta pero no es una pendiente de verificar
				Boolean hayerrores = ((actividadMto) getActivity()).hayErrores();
				// A non-numeric error code throws here and ends in the catch with error 0002.
				int numerror = Integer.parseInt(contextoApp.getError());

				// Codes 21, 22 and 23 are treated as pending-verification notices, not failures.
				// Example: hayErrores true with code 22 still loads the record and then shows the
				// pending-update notice.
				if ((hayerrores)&&(numerror!=constantes.c_CODIGOERROR_21.intValue())&&(numerror!=constantes.c_CODIGOERROR_22.intValue())&&(numerror!=constantes.c_CODIGOERROR_23.intValue())){
					((actividadMto)getActivity()).muestraFragmentoError();
					String texto = contextoApp.getTextoError() +  System.getProperty("line.separator") + httpHandler.getFultimoError();
					Utilidades.muestraMensajeToast(getActivity(),texto,2);
					((actividadMto) getActivity()).devuelveResultado(resultado);
					return;

				}
					
				//procesamos en funcion del comando utilizado
				switch(Integer.parseInt(contextoApp.getComandoEntrada())){
                    // Load reply: the returned data becomes a new CAlbaranes that replaces the
                    // activity's record.
                    case 805:

						if (contextoApp.getHayArrayJSon()){
							((actividadMto) getActivity()).setRegistroMto(new CAlbaranes(contextoApp.getData()));
								// The reassign must come before setAccionMto and inicializaVista,
								// because both act on fRegistroMto. The loaded record does not
								// carry the mode chosen by the arguments, so faccionMto is
								// reapplied.
								assignRegistro();
								setAccionMto(faccionMto);

								inicializaVista();

								//si el estado es el 2 el registro no se puede editar
                                if (((CAlbaranes) ((actividadMto) getActivity()).getRegistroMto()).getAlbaclic().getFieldByNameFromIndex(0,"idestadoalbacli").asInteger().intValue()==2){
                                    // resetMenu makes the activity re-query editable() so the edit
                                    // option reflects the read-only state.
                                    feditable = false;
                                    ((actividadMto) getActivity()).resetMenu();
                                }

								//si el error es el 21 se avisa de que el albarán está pendiente de insertar
								if (numerror==constantes.c_CODIGOERROR_21.intValue()){

									// A pending insert comes back with id "-1"; the id from the
									// arguments is written in so later commands send it.
									if (((CAlbaranes) ((actividadMto) getActivity()).getRegistroMto()).getAlbaclic().getFieldByNameFromIndex(0,"idalbaclic").asString().equals("-1")) ((CAlbaranes) ((actividadMto) getActivity()).getRegistroMto()).getAlbaclic().getFieldByNameFromIndex(0,"idalbaclic").setValue(String.valueOf(fidregistro));

                                    String msg = getResources().getString(R.string.pendienteinsert);
                                    Utilidades.muestraVentanaMensaje(this.getActivity(), getResources().getString(R.string.aviso) ,msg,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msg);

								}
									
								//si el error es el 22 se avisa de que el albarán está pendiente de actualizar
								if (numerror==constantes.c_CODIGOERROR_22.intValue()){
                                    String msg = getResources().getString(R.string.pendienteupdate);
                                    Utilidades.muestraVentanaMensaje(this.getActivity(), getResources().getString(R.string.aviso) ,msg,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msg);
								}

								//si el error es el 23 se avisa de que el albarán está pendiente de borrar
								//y deja de ser editable y borrable
								if (numerror==constantes.c_CODIGOERROR_23.intValue()){
									// A pending delete makes the record neither editable nor
									// deletable; resetMenu applies this to the menu.
									feditable = false;
									fborrable = false;

									((actividadMto) getActivity()).resetMenu();
                                    String msg = getResources().getString(R.string.pendientedelete);
                                    Utilidades.muestraVentanaMensaje(this.getActivity(), getResources().getString(R.string.aviso) ,msg,1);
                                    ((actividadMto) getActivity()).muestraTvPendienteVerificar(true,msg);
								}


                                //si el detalle de ventas ya está cargado le decimos que actualice
								checkifrecargartabdetalleventas();
						}
						else{
							// No data array: the title shows the no-data text, and the error
							// fragment and an alert are shown.
							getActivity().setTitle(getResources().getString(R.string.title_activity_albaranes_clientes) + ": " +getResources().getString(R.string.nohaydatos));
							((actividadMto)getActivity()).muestraFragmentoError();
							((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoAlbaran: error:0004");
						}
					break;
					
					// Insert, update and delete replies share this path: the first extras row's
					// idalbaclic becomes the activity's last inserted id, then success is
					// reported.
					case 802:
					case 803:
					case 804:

						// cogemos el id del registro de los extras
						// y se lo pasamos a la actividad
						if(contextoApp.getHayArrayExtrasJSon()) {

							// Only the first element of the extras array is read.
							JSONObject obj = contextoApp.getDataExtras().getJSONObject(0);


                            CTTableFieldList cfila = new CTTableFieldList("extras", null, obj);

                            Integer idregistro = cfila.getFieldByNameFromIndex(0,"idalbaclic").asInteger();

                            // asInteger can yield null, in which case the id is not passed on.
                            if (idregistro != null){
								((actividadMto) getActivity()).setUltimoIdInsertado(idregistro);
							}
						}
						((actividadMto) getActivity()).devuelveResultado(true);
					break;

					// Client reply: the client is set on the record, and the general tab refreshes
					// its client display.
					case 520:
						if (contextoApp.getHayArrayJSon()){
							CCliente cliente = new CCliente(contextoApp.getData());
							getRegistroMto().setCliente(cliente);
							((frgMtoAlbaranesGeneral) frgMtoAlbaranesGeneral).actualizaCliente();
						}
					break;

				}
				
			}catch (Exception e){
                ((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoAlbaranes: error:0002");
                ((actividadMto) getActivity()).devuelveResultado(resultado);
			}
		}else{
			((actividadMto)getActivity()).muestraFragmentoError();
			((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoAlbaranes: error:0001");
			((actividadMto) getActivity()).devuelveResultado(resultado);
		}
	}												

	/**
	 * Finds the detail list only while its tab is selected, since unselected tabs remove their
	 * fragment; otherwise nothing is refreshed.
	 */
	private void checkifrecargartabdetalleventas(){
		frgListaDetalleventas frgDetalleventas = (frgListaDetalleventas) this.getFragmentManager().findFragmentByTag (c_TAG_TAB_DETALLEVENTAS);
		if (frgDetalleventas != null){
			frgDetalleventas.actualizaListaDeProductosEnDetalle();
		}
	}
														
	/**
	 * Sets the title on every call but builds the action bar only once. The actionBar check stops
	 * later 805 reloads from adding the tabs twice.
	 */
	private void inicializaVista() {

		//titulo de la ventana

		if (modo_insert()){
			getActivity().setTitle(getRegistroMto().getTituloDocumento(getActivity()));
		}
		else{
			// Outside insert mode, the record's concepto is appended to the title.
			getActivity().setTitle(getRegistroMto().getTituloDocumento(getActivity()) + ": " + getRegistroMto().getAlbaclic().getFieldByNameFromIndex(0,"concepto").asString());
		}


        if (actionBar != null){
			return;
		}

		Log.v(LOG_TAG, "inicializaVista");
		
		actionBar = getActivity().getActionBar();

		// Tab navigation mode is needed before tabs can be added.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS); //esto es para crear el array de las tabs
		actionBar.setDisplayHomeAsUpEnabled(true);

	    // A color resource is loaded as a drawable for the tab strip background.
	    Drawable d = ResourcesCompat.getDrawable(this.getResources(), R.color.fondopestanias, null);
	    actionBar.setStackedBackgroundDrawable(d);

		//creamos las tab
		tabGeneral = actionBar.newTab().setText(fTabs[0]);
		tabGeneral.setTag(c_TAG_TAB_GENERAL);

		tabDatosdoc = actionBar.newTab().setText(fTabs[1]);
		tabDatosdoc.setTag(c_TAG_TAB_DATOSDOC);

		tabObservaciones = actionBar.newTab().setText(fTabs[2]);
		tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);

		tabDetalleventas = actionBar.newTab().setText(fTabs[3]);
		tabDetalleventas.setTag(c_TAG_TAB_DETALLEVENTAS);
		
		//creamos los frg
		frgMtoAlbaranesGeneral = new frgMtoAlbaranesGeneral();
		frgMtoAlbaranesDatosdoc = new frgMtoAlbaranesDatosdoc();
		frgMtoAlbaranesObservaciones = new frgMtoAlbaranesObservaciones();
		frgMtoDetalleventas = new frgListaDetalleventas();
		
		//y los asociamos a las tabs
		tabGeneral.setTabListener(new MtoTabListener(frgMtoAlbaranesGeneral));
		tabDatosdoc.setTabListener(new MtoTabListener(frgMtoAlbaranesDatosdoc));
		tabObservaciones.setTabListener(new MtoTabListener(frgMtoAlbaranesObservaciones));
		tabDetalleventas.setTabListener(new MtoTabListener(frgMtoDetalleventas));
		
		//en modo insert no podemos incluir la tab de detalle
		if (!modo_insert()) {
			actionBar.addTab(tabDetalleventas);
		}
		actionBar.addTab(tabGeneral);
		actionBar.addTab(tabDatosdoc);
		actionBar.addTab(tabObservaciones);
	}
	

    @Override
    protected void ejecutaComandoInicio(){

        // Only loads when the activity has no record, for example after recargarDatos cleared it.
        // The reply reaches resultadoComando because this fragment is passed as the callback.
        if (getRegistroMto()==null){
            Log.v(LOG_TAG, "ejecutaComandoInicio");
                ((iActividadCMD)getActivity()).prepararElComando();
                ((iActividadCMD)getActivity()).showProgressDialog(true);
                String fidregistro = String.valueOf(this.fidregistro);
                ((iActividadCMD)getActivity()).addElParametro("idalbaclic",fidregistro);
                ((iActividadCMD)getActivity()).ejecutaElComando("805",this);
            }
        }

	/**
	 * Prepares the command and shows progress for any code, but only "520" adds idclientes and
	 * sends.
	 */
	protected void ejecutaComandoDatosAux(String comando, Integer idregistro, String titulo){

        Log.v(LOG_TAG, "ejecutaComandoDatosAux");

            ((iActividadCMD)getActivity()).prepararElComando();
            ((iActividadCMD)getActivity()).showProgressDialog(true);

            if (comando.equals("520")){
                ((iActividadCMD)getActivity()).addElParametro("idclientes",String.valueOf(idregistro));
                ((iActividadCMD)getActivity()).ejecutaElComando(comando,this);
            }

	}

	/**
	 * The search filter is never offered for this screen.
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
	 * Sends whatever command matches the record's current action and returns true at once; the
	 * outcome arrives later in resultadoComando.
	 */
	@Override
	public Boolean borrar() {
		ejecutaComando();
		return true;
	}

	/**
	 * Clearing the activity's record is what lets ejecutaComandoInicio pass its null check and
	 * send 805 again.
	 */
	@Override
	public void recargarDatos() {
        //reseteamos todo y volvemos a leer el registro
        ((actividadMto) getActivity()).setRegistroMto(null);
        this.setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
	}

	/**
	 * Only the "cliente" type triggers command 520, with pid as the client id; the reply is
	 * handled in case 520.
	 */
	@Override
	public void cargarDatosAux(String ptipotrans, Integer pid, String ptitulo, Integer pid2, Integer pid3, Integer pid4, Integer pid5) {
        this.setEjecutarComandoInicioEnOnStart(false);
		if (ptipotrans.equals("cliente")){
            ejecutaComandoDatosAux("520", pid, ptitulo);
        }
	}

	@Override
	public void procesoCancelado() {
		
	}

	@Override
	public void filtro(String query) {
		
	}

	@Override
	public void cancelaEdicion() {
	}

	/**
	 * Order matters: origin ids, message reset, saveData from the three form tabs into the record,
	 * validation, then send.
	 */
	@Override
	public Boolean guardar() {

		//si insert y tenemos parametros de traspaso los asignamos a las nuevas ventas
		if (modo_insert()){
			if (fidentidadesorigen > 0 && fidobjetoorigen > 0){
				fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"identidades").setValue(String.valueOf(fidentidadesorigen));
				fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idobjeto").setValue(String.valueOf(fidobjetoorigen));
			}
		}

		// validadatos only appends to this message, so it is cleared first to avoid reporting
		// errors from an earlier attempt.
		fRegistroMto.setmsgvalidadatos("");

		//actualizamos campos
		((frgMtoAlbaranesGeneral) frgMtoAlbaranesGeneral).saveData();
		((frgMtoAlbaranesDatosdoc) frgMtoAlbaranesDatosdoc).saveData();
		((frgMtoAlbaranesObservaciones) frgMtoAlbaranesObservaciones).saveData();

		//validamos datos
		validadatos();
		// An empty message means validation passed; returning true does not mean the server
		// accepted the record.
		if (fRegistroMto.getmsgvalidadatos().isEmpty()){
			ejecutaComando();
			return true;
		}else{
			Utilidades.muestraVentanaMensaje(this.getActivity(),"Error validación",fRegistroMto.getmsgvalidadatos(),2);
			return false;
		}

    	
	}

	/**
	 * Appends one line per problem. Example: invalid document data plus idclientes "-1" gives two
	 * lines, and guardar shows both.
	 */
	private void validadatos() {	

		if (!((frgMtoAlbaranesDatosdoc) frgMtoAlbaranesDatosdoc).validaDatos()){
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.albaran) + " : " + getString(R.string.revisedatosnovalidos) + " \n");
		}

		CAlbaranes registro = getRegistroMto();

        // A client is required; "-1" or an empty string fails validation.
        String idcliente = registro.getAlbaclic().getFieldByNameFromIndex(0,"idclientes").asString();
        //idcliente es obligatorio
        if (idcliente.equals("-1") || idcliente.equals("")){
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() +  getString(R.string.cliente) + " : " + getString(R.string.datoobligatorio) + " \n");
        }
		
	}
	

	/**
	 * Adds idalbaclic and the record's JSON, then sends 802 for insert, 803 for update or 804 for
	 * delete. In view mode nothing is sent.
	 */
	private void ejecutaComando() {

		((actividadMto) getActivity()).prepararComando();
		((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);

		// If building the parameters fails, a toast shows the message, but the command below is
		// still sent.
		try {

            ((actividadMto) getActivity()).addParametroContextoHttp("idalbaclic", fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idalbaclic").asString());
            ((actividadMto) getActivity()).addParametroContextoHttp( "json", fRegistroMto.getJSONString());

		} catch (Exception e) {
			e.printStackTrace();
			Utilidades.muestraMensajeToast((actividadMto) getActivity(), e.getMessage());
		}

		// The progress dialog is turned off and a toast announces the operation instead.
		if (modo_insert()) {
			((iActividadCMD)getActivity()).showProgressDialog(false);
			((actividadMto) getActivity()).executeCommand("802");
			String texto = getResources().getString(R.string.insertandoregistro);
			Utilidades.muestraMensajeToast(this.getActivity(),texto,0);

		} else if (modo_update()) {
			((iActividadCMD)getActivity()).showProgressDialog(false);
			((actividadMto) getActivity()).executeCommand("803");
			String texto = getResources().getString(R.string.modificandoregistro);
			Utilidades.muestraMensajeToast(this.getActivity(), texto,0);

		} else if (modo_delete()) {
			((iActividadCMD)getActivity()).showProgressDialog(false);
			((actividadMto) getActivity()).executeCommand("804");
			String texto = getResources().getString(R.string.borrandoregistro);
			Utilidades.muestraMensajeToast(this.getActivity(),texto,0);

		}
		
	}

	/**
	 * Select replaces the container content with the tab's fragment; unselect removes it. Only the
	 * selected child is ever attached.
	 */
	private class MtoTabListener implements ActionBar.TabListener {

		Fragment fragment;

		public MtoTabListener(Fragment l) {
			
			fragment = l;
			
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			
			// The tab's tag doubles as the fragment tag, so the c_TAG constants can find the
			// fragment later.
			ft.replace(R.id.frame_mto_container, fragment,tab.getTag().toString());	
		
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

			ft.remove(fragment);
			
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		}
	}
	
	/**
	 * The detail tab is removed on every call, whatever editando is. Only the child currently
	 * attached has its controls toggled.
	 */
	@Override
	public void enEdicion(Boolean editando){


		//durante la edicion no se muestra la tab de detalle
		actionBar.removeTab(tabDetalleventas);

		// A null result means that tab is not selected, and it is skipped.
		frgMtoAlbaranesGeneral frgGeneral = (frgMtoAlbaranesGeneral) this.getFragmentManager().findFragmentByTag (c_TAG_TAB_GENERAL);
		if (frgGeneral != null){
			frgGeneral.habilitaControlesEdicion(editando);
		}


		frgMtoAlbaranesDatosdoc frgDatosdoc = (frgMtoAlbaranesDatosdoc) this.getFragmentManager().findFragmentByTag (c_TAG_TAB_DATOSDOC);
		if (frgDatosdoc != null){
			frgDatosdoc.habilitaControlesEdicion(editando);
		}


		frgMtoAlbaranesObservaciones frgObservaciones = (frgMtoAlbaranesObservaciones) this.getFragmentManager().findFragmentByTag (c_TAG_TAB_OBSERVACIONES);
		if (frgObservaciones != null){
			frgObservaciones.habilitaControlesEdicion(editando);
		}


		frgListaDetalleventas frgDetalleventas = (frgListaDetalleventas) this.getFragmentManager().findFragmentByTag (c_TAG_TAB_DETALLEVENTAS);

	}	

	@Override
	public void actualizaProgreso(Integer progreso) {
	}

	/**
	 * The remaining lifecycle overrides only log their call to LOG_TAG before or after the base
	 * call.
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
