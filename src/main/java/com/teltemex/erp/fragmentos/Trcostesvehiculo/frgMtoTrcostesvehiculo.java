/*
 * Maintains one CTrcostesvehiculo record, which the host actividadMto holds, inside a two-tab
 * screen (general and observations) and sends it to the server through numbered commands. In
 * insert mode onCreate builds a new record from the arguments and onCreateView shows the tabs at
 * once. In other modes ejecutaComandoInicio requests the record with command 615, and
 * resultadoComando builds the tabs once the reply arrives. guardar collects data from both tab
 * fragments, validates it, marks the record pending verification and sends 611, 612 or 613
 * according to the record's action. The replies return through resultadoComando, which either
 * reports an error or passes the result to the activity. fRegistroMto caches the activity's record
 * and must be refreshed with assignRegistro whenever the activity's record is replaced.
 */
package com.teltemex.erp.fragmentos.Trcostesvehiculo;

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
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.Trcostesvehiculo.CTrcostesvehiculo;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

	public class frgMtoTrcostesvehiculo extends frgBaseIFragmentoCMD implements iFragmentoMto{
	
		// variables para comandos y mto
		protected CTrcostesvehiculo fRegistroMto;

		/**
		 * Action mode read from the "accionmto" argument in onCreate, defaulting to view; it is
		 * written back into the record after a 615 load.
		 */
		private int faccionMto;
		/**
		 * Id sent with command 615; -1 in insert mode; also copied into the record's id when a
		 * code 21 reply carries "-1".
		 */
		private int fidregistro;
		/**
		 * In insert mode holds the "idobjeto" argument, with 0 turned into -1, and is passed to
		 * the new record's constructor.
		 */
		private int fidusuarios;
		/**
		 * In insert mode holds the "titulo" argument; inicializaVista compares it with the
		 * repostaje string to choose the window title.
		 */
		private String ftitulousuario="";
		
		/**
		 * Returned by editable() and borrable(); both are cleared when the loaded record has
		 * verificado 1 or the reply carries code 23, and resetMenu is then called on the activity.
		 */
		private boolean feditable=true;
		private boolean fborrable=false;
	
		

		/**
		 * Stays null until the first inicializaVista; a non-null value keeps the tabs from being
		 * added twice when inicializaVista runs again after a reload.
		 */
		private ActionBar actionBar;
		private ActionBar.Tab tabGeneral,tabObservaciones;
		private Fragment frgMtoTrcostesvehiculoGeneral,frgMtoTrcostesvehiculoObservaciones;
		/**
		 * Tab labels from R.array.listaopcionesmtotrcostesvehiculo; entries 0 and 1 are read, so
		 * the array needs at least two items.
		 */
		private String[] fTabs;
		private final String LOG_TAG = "test";	
		/**
		 * Both tags are set on the tabs and used as fragment tags in onTabSelected, which is how
		 * enEdicion later finds the attached tab fragment.
		 */
		private final String c_TAG_TAB_GENERAL="GENERAL";
		private final String c_TAG_TAB_OBSERVACIONES="OBSERVACIONES";

		
		// ***********************************************************************************************************************
		// gestión del registro
		// ***********************************************************************************************************************
			
	
		protected void assignRegistro(){	
			// Must run after every setRegistroMto on the activity; otherwise fRegistroMto and the
			// modo_* checks keep reading the replaced record.
			this.fRegistroMto=getRegistroMto();
		}
		
		
			/**
			 * Casts the host to actividadMto, so this fragment only works inside that activity;
			 * the result is null until a record has been set there.
			 */
			private CTrcostesvehiculo getRegistroMto() {
					return (CTrcostesvehiculo) ((actividadMto)getActivity()).getRegistroMto();
			}
		
			private Integer getAccionMto() {
					return this.fRegistroMto.getAccionMto();
			}
			
			/**
			 * Stores the action in the record, not in faccionMto, so the modo_* checks that read
			 * the record see the change.
			 */
			@Override
			public void setAccionMto(int accion) {
					this.fRegistroMto.setAccionMto(accion);
			}
			
			/**
			 * The modo_* checks compare the record's action with the constants, so fRegistroMto
			 * must already be assigned.
			 */
			private boolean modo_view() {
					return (this.fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_VIEW.intValue());
			}
			
			private boolean modo_insert() {
					return (this.fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT.intValue());
			}
			
			private boolean modo_update() {
				return (this.fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_UPDATE.intValue());
			}
			
			private boolean modo_delete() {
				return (this.fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_DELETE.intValue());
			}
			
		// *********************************************************************************************
		// generales del fragmento
		// *********************************************************************************************
	
			
			public frgMtoTrcostesvehiculo() {
				super();
			}
			
	 		/**
	 		 * The meaning of idobjeto depends on faccion: in insert mode it goes to the new
	 		 * record's constructor, otherwise it is the id of the record to load.
	 		 */
	 		public static frgMtoTrcostesvehiculo newInstance(int idobjeto,String titulo,int faccion) {
	        	frgMtoTrcostesvehiculo f = new frgMtoTrcostesvehiculo();
	        	
	        	Bundle args = new Bundle();
				args.putInt("accionmto", faccion);
				args.putInt("idobjeto", idobjeto);
				args.putString("titulo", titulo);
				
				f.setArguments(args);
	
	            return f;
	    	}

	 		@Override
	 		public void onCreate(Bundle savedInstanceState) {
				// Caches whatever record the activity already holds; outside insert mode this may
				// be null, which is what lets ejecutaComandoInicio decide to load.
				assignRegistro();
                super.onCreate(savedInstanceState);
	 	        
	 	        if (getArguments()!=null) {
	 	        	faccionMto= getArguments().getInt("accionmto",constantes.c_ACCION_MTO_VIEW);
	 	        	
	 	        	if (faccionMto==constantes.c_ACCION_MTO_INSERT) {
	 	        		// Insert mode creates the record locally, so there is nothing to fetch
	 	        		// when the fragment starts.
	 	        		setEjecutarComandoInicioEnOnStart(false);
	        		
	 	        		fidregistro=-1;
	        		
	 	        		fidusuarios=getArguments().getInt("idobjeto");
	 	        		// For example, idobjeto 0 becomes -1 before it reaches the record
	 	        		// constructor.
	 	        		if (fidusuarios==0){
	        					fidusuarios=-1;
	        				}
	 	        		ftitulousuario=getArguments().getString("titulo");
	        		  		
	 	        		((actividadMto)getActivity()).setRegistroMto(new CTrcostesvehiculo(AgoraERP.getAppContext(),fidusuarios,ftitulousuario));
	 	        		// Refresh the cache because the activity's record was just replaced.
	 	        		assignRegistro();        		
	        		
	 	        		// Marks the new record as an insert so inicializaVista chooses the "new"
	 	        		// title and ejecutaComando later sends 611.
	 	        		this.setAccionMto(constantes.c_ACCION_MTO_INSERT);
	 	        	} else {
	 	        		fidregistro=getArguments().getInt("idobjeto");
	 	        	}
	        		
	 	        	// Loaded only when arguments exist, yet inicializaVista indexes it
	 	        	// unconditionally.
	 	        	fTabs=getResources().getStringArray(R.array.listaopcionesmtotrcostesvehiculo);
	 	        }		        		        	
			}
	 		
	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	        // The tab fragments are later placed into frame_mto_container inside this layout.
	        View v = inflater.inflate(R.layout.fragmentmto_main, container, false);
        
	        ((actividadMto)getActivity()).muestraTvPendienteVerificar(false,"");
	        // Only insert mode builds the title and tabs here; other modes wait for the 615 reply
	        // in resultadoComando.
	        if (faccionMto==constantes.c_ACCION_MTO_INSERT) {
	    	   inicializaVista();
	    	   v.clearFocus();
	    	   Utilidades.escondeteclado(getActivity());
	        } 
		     
	        return v;        
	    }
	
	    
		// ************************************************************************************************************
		// metodos varios
		// ***********************************************************************************************************
		
		@Override
	    public void resultadoComando(JSONObject json){

			Boolean hayerror=false;
			
	        // Without JSON the request ends in the error 0001 branch at the bottom and
	        // devuelveResultado(false).
	        if (contextoApp.getHayJSON()) {
	            try {
	                    hayerror=((actividadMto)getActivity()).hayErrores();
	                    // A non-numeric error text makes parseInt throw, which the catch below
	                    // turns into error 0002 and devuelveResultado(false).
	                    int fcodigoerror=Integer.parseInt(contextoApp.getError());

                    // los codigos 21, 22 y 23 indican registro pendiente de verificar, no un error
                    if (hayerror && fcodigoerror!=constantes.c_CODIGOERROR_21 && fcodigoerror!=constantes.c_CODIGOERROR_22 && fcodigoerror!=constantes.c_CODIGOERROR_23) {
                            ((actividadMto)getActivity()).muestraFragmentoError();

                            String mensajeerror=contextoApp.getTextoError() + System.getProperty("line.separator")+httpHandler.getFultimoError();
                            Utilidades.muestraMensajeToast(getActivity(), mensajeerror, 2);
                            ((actividadMto)getActivity()).devuelveResultado(false);
                    } else {
                        // Dispatches on the command that produced the reply: 611, 612 and 613 are
                        // the insert, update and delete commands that ejecutaComando sends, and
                        // each ends with the tareaOK toast and devuelveResultado(true); command
                        // numbers not listed are ignored.
                        switch (Integer.parseInt(contextoApp.getComandoEntrada())) {
                        case 611: 
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), 0);
                            ((actividadMto)getActivity()).devuelveResultado(true);
                            break;

                        case 612:
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), 0);
                            ((actividadMto)getActivity()).devuelveResultado(true);
                            break;
                            
                        case 613:
                            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), 0);
                            ((actividadMto)getActivity()).devuelveResultado(true);
                            break;	                      
	                            
	                    // Reply to the 615 load sent by ejecutaComandoInicio or recargarDatos.
	                    case 615:                   
	                        if (contextoApp.getHayArrayJSon()) {				                
	                            ((actividadMto)getActivity()).setRegistroMto(new CTrcostesvehiculo(contextoApp.getData()));
	                            // Re-cache the new record, then restore faccionMto on it so the
	                            // modo_* checks and the title follow the mode this fragment was
	                            // opened in.
	                            assignRegistro();
	                            setAccionMto(faccionMto);
	                            // Sets the title and, on the first load only, builds the tabs.
	                            inicializaVista();
	                            // A verificado value of 1 in row 0 makes the screen read-only; for
	                            // example, a reply with verificado 1 leaves both editable() and
	                            // borrable() returning false.
	                            if (((CTrcostesvehiculo)((actividadMto)getActivity()).getRegistroMto()).getTrcostesvehiculo().getFieldByNameFromIndex(0, "verificado").asInteger().intValue()==1) {
	                                feditable=false;
	                                fborrable=false;
	                                ((actividadMto)getActivity()).resetMenu();					        			
	                            }
	                            // Codes 21 to 23 are checked even when hayerror was false, and
	                            // each one adds a warning dialog and the pending banner on top of
	                            // the load.
	                            if (fcodigoerror==constantes.c_CODIGOERROR_21) {	
	                                // For example, with fidregistro 57 and a reply id of "-1", the
	                                // id field becomes "57", so the next command sends the id that
	                                // was requested.
	                                if (((CTrcostesvehiculo)((actividadMto)getActivity()).getRegistroMto()).getTrcostesvehiculo().getFieldByNameFromIndex(0, "idtrcostesvehiculo").asString().equals("-1")) {
	                                    ((CTrcostesvehiculo)((actividadMto)getActivity()).getRegistroMto()).getTrcostesvehiculo().getFieldByNameFromIndex(0, "idtrcostesvehiculo").setValue(String.valueOf(fidregistro));
	                                }
	                                String mensaje=getResources().getString(R.string.pendienteinsert);
	                                Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), mensaje, 1);
	                                ((actividadMto)getActivity()).muestraTvPendienteVerificar(true,mensaje);
	                            }
	                            if (fcodigoerror==constantes.c_CODIGOERROR_22) {
	                                String mensaje=getResources().getString(R.string.pendienteupdate);
	                                Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), mensaje, 1);
	                                ((actividadMto)getActivity()).muestraTvPendienteVerificar(true,mensaje);	        
	                            }
	                            // Code 23 locks editing and deleting as well as showing the
	                            // pendientedelete message.
	                            if (fcodigoerror==constantes.c_CODIGOERROR_23) {
	                                feditable=false;
	                                fborrable=false;
	                                ((actividadMto)getActivity()).resetMenu();
	                                String mensaje=getResources().getString(R.string.pendientedelete);
	                                Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), mensaje, 1);
	                                ((actividadMto)getActivity()).muestraTvPendienteVerificar(true,mensaje);
	                            }

	                        } else {
	                            ((actividadMto)getActivity()).setTitle(getResources().getString(R.string.costedevehiculo)+": "+getResources().getString(R.string.nohaydatos));
	                            ((actividadMto)getActivity()).muestraFragmentoError();
	                            ((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos)+" frgMtoTrcostesvehiculo: error:0004");

	                        }
	                        break;

	                    default:
	                        break;
	                    }
	                }
	            } catch (final Exception e) {
	                ((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos)+" frgMtoTrcostesvehiculo: error:0002");
	                ((actividadMto)getActivity()).devuelveResultado(false);
	            }
	        } else {
	            ((actividadMto)getActivity()).muestraFragmentoError();
	            ((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos)+" frgMtoTrcostesvehiculo: error:0001");
	            ((actividadMto)getActivity()).devuelveResultado(false);
	        }

	    }

		
		
		/**
		 * The title is "nuevo repostaje" for an insert whose ftitulousuario equals the repostaje
		 * string, nuevocostevehiculo for any other insert, and otherwise costedevehiculo followed
		 * by the record's "titulo" field from row 0.
		 */
		private void inicializaVista() {				
		 	if (modo_insert()){
		 		if (ftitulousuario.equals(getResources().getString(R.string.repostaje))){
		 			getActivity().setTitle(getResources().getString(R.string.nuevo)+" "+getResources().getString(R.string.repostaje));
		 		} else {
		 			getActivity().setTitle(getResources().getString(R.string.nuevocostevehiculo));
		 		}		 		
		 	} else {
		 		getActivity().setTitle(getResources().getString(R.string.costedevehiculo)+": "+getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0, "titulo").asString());
		    } 
		 	
		 	
		 	if (actionBar==null) {
		 		Log.v(LOG_TAG,"inicializaVista");

		 		actionBar = getActivity().getActionBar();

				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				actionBar.setDisplayHomeAsUpEnabled(true);
		 		// Background for the row of tabs stacked under the action bar.
		 		actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null));
		 		tabGeneral=actionBar.newTab().setText(fTabs[0]);
		 		tabGeneral.setTag(c_TAG_TAB_GENERAL);
		 		tabObservaciones=actionBar.newTab().setText(fTabs[1]);
		 		tabObservaciones.setTag(c_TAG_TAB_OBSERVACIONES);


		 		
				// The tab fragments are created once and reused by their listeners; guardar and
				// validadatos cast these fields, so they need inicializaVista to have run first.
				frgMtoTrcostesvehiculoGeneral=new frgMtoTrcostesvehiculoGeneral();	
				frgMtoTrcostesvehiculoObservaciones=new frgMtoTrcostesvehiculoObservaciones();
				
		        tabGeneral.setTabListener(new MtoTabListener(frgMtoTrcostesvehiculoGeneral));
		        tabObservaciones.setTabListener(new MtoTabListener(frgMtoTrcostesvehiculoObservaciones));
		        
		        // Adding the first tab selects it, so its listener places
		        // frgMtoTrcostesvehiculoGeneral in the container right away.
		        actionBar.addTab(tabGeneral);
		        actionBar.addTab(tabObservaciones);
		 	}
		 	
				if (modo_insert()) {
					checkifrecargartabnotas();
				}
		}
		
		
		/**
		 * Sends 615 only when the activity holds no record, passing fidregistro as
		 * idtrcostesvehiculo; the reply comes back to resultadoComando through this fragment.
		 */
		@Override
		protected void ejecutaComandoInicio() {
			if (getRegistroMto()==null){
			    Log.v(LOG_TAG,"ejecutaComandoInicio");

			    ((iActividadCMD)getActivity()).prepararElComando();
			    ((iActividadCMD)getActivity()).showProgressDialog(true);
                ((iActividadCMD) getActivity()).addElParametro("idtrcostesvehiculo", String.valueOf(fidregistro));
			    ((iActividadCMD)getActivity()).ejecutaElComando("615", this);
			}
		}
	
		/**
		 * Filtering is never offered on this screen; editing and deleting follow feditable and
		 * fborrable.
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
			return this.feditable;
		}
		
		@Override
		public Boolean borrable() {
			return this.fborrable;
		}

    @Override
    public void cancelaEdicion() {

    }

    /**
     * Sends whichever command ejecutaComando picks from the record's action, so 613 goes out only
     * if the action was set to delete beforehand; the method returns true either way.
     */
    @Override
    public Boolean borrar() {
        ejecutaComando();
        return true;
    }

    /**
     * Clearing the activity's record lets ejecutaComandoInicio pass its null check and resend 615;
     * fRegistroMto keeps the old record until the reply is re-cached.
     */
    @Override
    public void recargarDatos() {
        ((actividadMto)getActivity()).setRegistroMto(null);
        setEjecutarComandoInicioEnOnStart(false);
        ejecutaComandoInicio();
    }

    @Override
    public void filtro(String filtro) {

    }

    @Override
    public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {

    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * Order matters: the message is cleared, both tabs write their controls into the record,
     * validation appends messages, and only an empty message sends the command; it returns true
     * when the command is sent and false after showing the validation errors.
     */
    @Override
		public Boolean guardar() {
			fRegistroMto.setmsgvalidadatos("");
			// llama al procedimiento de guardar de cada pestania
			((frgMtoTrcostesvehiculoGeneral) frgMtoTrcostesvehiculoGeneral).saveData();
			((frgMtoTrcostesvehiculoObservaciones) frgMtoTrcostesvehiculoObservaciones).saveData();

			validadatos();
			if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
				//ponerlo en los datos SOLO A LA HORA DE GUARDAR
				fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");
				ejecutaComando();
				return true;

			} else {
				Utilidades.muestraVentanaMensaje(getActivity(), "Error validaci\u00f3n", fRegistroMto.getmsgvalidadatos(), 2);
			}
			return false;
		}
 
	    /**
	     * Adds one line to the record's validation message for each failed check; for example, an
	     * empty "unidades" and an "idusuarios" of -1 produce two lines.
	     */
	    private void validadatos() {
	    	if (!((frgMtoTrcostesvehiculoGeneral) frgMtoTrcostesvehiculoGeneral).validaDatos() ) {
	    		fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.costedevehiculo)+" : "+getString(R.string.revisedatosnovalidos)+" \n");
	    	}

	    	fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0, "titulo").asString().isEmpty();

	    	// An empty "unidades" text counts as missing.
	    	if (fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0, "unidades").asString().isEmpty()){
	    		fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.unidades)+" : "+getString(R.string.datoobligatorio)+" \n");
    		}

	    	if (fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0, "importe").asString().isEmpty()){
	    		fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.importe)+" : "+getString(R.string.datoobligatorio)+" \n");
    		}

	    	// Both "-1" and "" mean that no vehicle was chosen.
	    	String idtrvehiculos=getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0, "idtrvehiculos").asString();
	    	if (idtrvehiculos.equals("-1") || idtrvehiculos.equals("")){
	    		
	    		fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.vehiculo)+" : "+getString(R.string.datoobligatorio)+" \n");
    		} else {
	    		// sin titulo se compone con vehiculo, concepto y fecha
	    		if (fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0, "titulo").asString().isEmpty()){
	    			// An empty title is built from the vehicle, concept and date fields, for
	    			// example "<vehicle> - <concept> - <date>"; the date is formatted with the
	    			// application context.
	    			String titulo=getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0, "trvehiculos").asString()+" - "+ getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0, "conceptosgastos").asString()+" - "+ getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0, "fecha").asDateString(AgoraERP.getAppContext());
	    			fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0, "titulo").setValue(titulo);
	    		}
    		}

	    	String idconceptosgastos=getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0, "idconceptosgastos").asString();
	    	// Both "-1" and "" mean that no concept was chosen.
	    	if (idconceptosgastos.equals("-1") || idconceptosgastos.equals("")){
	    		
	    		fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.enconceptode)+" : "+getString(R.string.datoobligatorio)+" \n");
    		}

	    	String idusuarios=getRegistroMto().getTrcostesvehiculo().getFieldByNameFromIndex(0, "idusuarios").asString();
	    	// Both "-1" and "" mean that no user was chosen.
	    	if (idusuarios.equals("-1") || idusuarios.equals("")){
	    		
	    		fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos()+getString(R.string.usuario)+" : "+getString(R.string.datoobligatorio)+" \n");
    		}
	    		    	
	    }

	    private void checkifrecargartabnotas(){
	    }

	    /**
	     * Adds the record id and its JSON as parameters, then sends 611 for an insert, 612 for an
	     * update or 613 for a delete; in view mode nothing is sent.
	     */
	    private void ejecutaComando() {
			((actividadMto)getActivity()).prepararComando();
			((actividadMto)getActivity()).ctxhttp.setShowProgresssdialog(true);

			try {
				((actividadMto)getActivity()).addParametroContextoHttp("idtrcostesvehiculo",fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0, "idtrcostesvehiculo").asString());
		    	((actividadMto)getActivity()).addParametroContextoHttp("json",fRegistroMto.getJSONString());
			} catch (Exception e) {
				// A failure while building the parameters is only logged and toasted; the command
				// below is still sent.
				e.printStackTrace();
				Utilidades.muestraMensajeToast(((actividadMto)getActivity()), e.getMessage());
			}
		
			if (modo_insert()) {
                ((iActividadCMD) getActivity()).showProgressDialog(false);
				((actividadMto)getActivity()).executeCommand("611");	
				Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), 0);
			} else {
				if (modo_update()) {
                    ((iActividadCMD) getActivity()).showProgressDialog(false);
					((actividadMto)getActivity()).executeCommand("612");
					Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), 0);
				}
				if (modo_delete()) {
                    ((iActividadCMD) getActivity()).showProgressDialog(false);
					((actividadMto)getActivity()).executeCommand("613");
					Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), 0);
				}	
			}
		}

		/**
		 * Only the tab fragment currently in the container is found, because the listener removes
		 * the other one, so each lookup is null-checked.
		 */
		@Override
		public void enEdicion(Boolean editando) {
			frgMtoTrcostesvehiculoGeneral fragmentgeneral = (frgMtoTrcostesvehiculoGeneral) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);

			if (fragmentgeneral != null) {
				fragmentgeneral.habilitaControlesEdicion(editando);
			}

			frgMtoTrcostesvehiculoObservaciones fragmentobservaciones = (frgMtoTrcostesvehiculoObservaciones) getFragmentManager().findFragmentByTag(c_TAG_TAB_OBSERVACIONES);

			if (fragmentobservaciones != null) {
				fragmentobservaciones.habilitaControlesEdicion(editando);
			}
		}

	    // ************************************************************************************************
	    //	ciclo de vida del fragmento
	    // **********************************************************************************************
	        
		@Override
		public void onAttach(Activity activity) {
			// These lifecycle overrides only call super and log under LOG_TAG.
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


		@Override
		public void actualizaProgreso(Integer progreso){

		}
		
	    /**
	     * Each listener owns one tab fragment and swaps it into frame_mto_container, using the
	     * tab's tag as the fragment tag.
	     */
	    private class MtoTabListener implements ActionBar.TabListener {

	        Fragment fragment;

	        public MtoTabListener(Fragment fragment) {
	            this.fragment = fragment;
	        }

	        @Override
	        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		    	ft.replace(R.id.frame_mto_container,fragment,tab.getTag().toString());		     
	        }

	        @Override
	        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        	// Removing the fragment on unselect keeps only one tab fragment attached at a
	        	// time.
	        	ft.remove(fragment);        
	        }

	        /**
	         * Reselecting a tab leaves its fragment in place.
	         */
	        @Override
	        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        }
	    }

}
