/*
 * Shows and edits the general tab of an opportunity record that the host actividadMto activity
 * owns. Every field is bound by name to row 0 of the record's opportunity data. cargaRegistroMto
 * copies the record into the controls on each onStart. actualizaRegistroMto copies the controls
 * back on onPause, after each accepted lookup result and through saveData. Lookup fields show a
 * title as text and keep its id in the view tag. Tapping or focusing one opens a search activity,
 * and that search's request code routes the chosen id and title back through onActivityResult.
 */
package com.teltemex.erp.fragmentos.Oportunidades;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.Oportunidades.COportunidad;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.InputFilterMinMax;
import com.teltemex.erp.utilidades.constantes;

/**
 * The lifecycle order matters here. onCreate caches the record, onCreateView builds and wires the
 * controls, onStart fills them from the record, and onPause writes them back. Code that runs
 * before onCreateView finds the control fields still null, which is why saveData checks one of
 * them before writing.
 */
public class frgMtoOportunidadesGeneral extends Fragment {
	

	/**
	 * Declaracion de constantes
	 */
	//Mensaje indicador para logs
	private final String LOG_TAG = "test";
	
	//Constantes categorias de elementos del DIALOGO
	private final int c_buscarUsuarios = 1;
	/**
	 * Request codes for startActivityForResult, numbered 1 to 13 with this group. Each value is
	 * distinct, so onActivityResult can tell which screen returned from the code alone.
	 * c_crearcliente (11) belongs to the client creation screen and the others to the lookup
	 * searches; a new screen needs a new unused number and a matching branch there.
	 */
	private final int c_buscarClientes= 2;	
	private final int c_buscarContactoscliente= 3;
	private final int c_buscarMedioseguimiento= 4;
	private final int c_buscarMotivoseguimiento= 5;
	private final int c_buscarResultadoseguimiento= 6;
	private final int c_buscarTiposOportunidad= 7;
	private final int c_buscarNosconocenpor= 8;
	private final int c_buscarSucursales= 9;
	private final int c_buscarEtapasoportunidad= 10;
	private final int c_crearcliente=11;
	private final int c_buscarProvincias=12;
	private final int c_buscarPaises=13;
	
	
	//indica si el control recibe el foco tras pulsar en un boton y, por ello, se debe saltar a abrir el bucador
	
	Boolean focusfromothercontrol=false;
	
	
	/**
	 * Declaracion de los controles del formulario EN CODIGO
	 */
	EditText  etidoportunidades,
			etclientes,
			etusuarios,
			etmedioseguimiento,
			etmotivoseguimiento,
			etresultadoseguimiento,
			ettiposoportunidad,
			etnosconocenpor,
			etsucursales,	
			etetapasoportunidad,
			etcontactoscliente,
			etproximopaso,
			ettitulo,
			etdireccion,
			etpoblacion,
			etcp,
			etpersonacontacto,
			etemailcontacto,
			ettelefonocontacto=null,
			etprovincias,
			etpaises;
	
	/**
	 * Checkbox states are stored in the record as the strings "1" (checked) and "0" (unchecked),
	 * in both directions.
	 */
	CheckBox  cbactivo,
			cbcerrado,
			cbenviarcorreo;
	
	/**
	 * Toggles the address section (layoutdireccion) and its separator between shown and hidden.
	 */
	ImageButton btnlayoutdireccion;

	/**
	 * The dates are written to the record with getDateAsISO() and read back with asDate().
	 */
	DateDisplayPicker ddpfechaenvio,
						ddpfechacierre,
						ddpfechaproximavisita,
						ddpfechavisita;
	
	/**
	 * etprobabilidad gets an input filter that limits it to 0..100. etcantidad goes through
	 * Utilidades decimal conversions when it is loaded and when it is saved.
	 */
	EditText etprobabilidad,	
			etcantidad;	
	
	
	/**
	 * The times are read with asTimeString() and stored back with getTime().
	 */
	TimeDisplayPicker tdphoravisita,
					tdphoraproximavisita;

	/**
	 * Declaracion de controles graficos
	 */
	ImageView btn_emailcontacto,
			btn_telefonocontacto,
			btn_direccion,
			imgmtocliente,imgbuscarusuarios,imgbuscarclientes, 
			imgbuscarcontactoscliente,
			imgbuscarmedioseguimiento,
			imgbuscarmotivoseguimiento,
			imgbuscarresultadoseguimiento,
			imgbuscartiposoportunidad,
			imgbuscarnosconocenpor,
			imgbuscarsucursales,
			imgbuscaretapasoportunidad,
			imgbuscarProvincias,
			imgbuscarPaises;

	
	
	/**
	 * Declaracion de objetos relacionados con la Oportunidad
	 */
	protected COportunidad fRegistroMto;
	/**
	 * Button and label for the collapsible "otros datos" section. Opening that section also moves
	 * focus to etnosconocenpor without opening its search.
	 */
	ImageButton btnlayoutotrosdatos;
	TextView tvlayoutotrosdatos;
	private LinearLayout layoutotrosdatos;
	private LinearLayout layoutdireccion;
	/**
	 * Shown and hidden together with layoutdireccion so that the separator only appears while the
	 * address section is open.
	 */
	View vseparador;
	ScrollView scrollmto;
	/**
	 * Created in onCreateView. The client creation flow uses it to exchange the lastinsert_id and
	 * lastinsert_titulo keys with the screen it launches.
	 */
	Preferencias _p;
	
	/**
	 * Must run before any modo_ helper, getAccionMto or actualizaRegistroMto, because all of them
	 * dereference fRegistroMto. onCreate calls it first for that reason.
	 */
	protected void assignRegistro() {
		//Asocia el registro maestro con la variable de la estancia
		fRegistroMto=getRegistroMto();
	}
		
	/**
	 * Casts the host activity to actividadMto, so the fragment only works inside that activity and
	 * while it is attached. cargaRegistroMto reads through this call while writes go through the
	 * cached fRegistroMto, so both paths assume the activity keeps returning the object cached in
	 * onCreate.
	 */
	private COportunidad	getRegistroMto() {
		//Devuelve una sreferencia al objeto (registro) maestro que se va a utilizar en el mantenimiento
		return (COportunidad) ((actividadMto) getActivity()).getRegistroMto();		
	}

	/**
	 * Returns the action code that the modo_ helpers below compare against the
	 * constantes.c_ACCION_MTO_ values.
	 */
	private Integer	getAccionMto() {
		//Devuelve el Tipo de Accion que se va a ejecutar sobre el objeto maestro
		return fRegistroMto.getAccionMto();		
	}
	
	/**
	 * Comparing against intValue() makes each of these tests numeric instead of a comparison of
	 * Integer references, so equal codes match however they were boxed.
	 */
	private boolean modo_view() {
		//Muestra el mto en modo VISTA
		return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_VIEW.intValue());		
	}
	
	/**
	 * Insert mode changes three things: the id field is neither loaded nor saved, and onCreateView
	 * puts focus on the title.
	 */
	private boolean modo_insert() {
		//Muestra el mto en modo INSERT
		return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT.intValue());		
	}	
	
	private boolean modo_update() {
		//Muestra el mto en modo UPDATE
		return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_UPDATE.intValue());		
		
	}
	
	private boolean modo_delete() {
		//Muestra el mto en modo DELETE
		return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_DELETE.intValue());
	}
	
	/**
	 * assignRegistro runs before super.onCreate and so before onCreateView. onCreateView calls
	 * modo_insert and needs fRegistroMto to be set already.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//Asocia el registro e invoca al metodo onCreate() de la clase padre
		assignRegistro();
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment system adds the returned view to
		// the container itself.
		View view=inflater.inflate(R.layout.mto_oportunidades_general, container, false);
		
		/**
		 * Asociación de los controles graficos con las variables
		 */
		/*scrollmto */
		scrollmto=(ScrollView)view.findViewById(R.id.scroll_mto_oportunidades_general);	
		
		// Kept in a field because both the client creation button and onActivityResult use the
		// same Preferencias instance.
		_p=new Preferencias(AgoraERP.getAppContext(),false);
		
		
		TextView tvlabelmoneda =(TextView) view.findViewById(R.id.tvlabelmoneda);
		// The currency and percent labels are set in code next to the amount and probability
		// fields.
		tvlabelmoneda.setText("€");
		TextView tvlabelporciento =(TextView) view.findViewById(R.id.tvlabelporciento);
		tvlabelporciento.setText("%");
		/*etprobabilidad*/
		etprobabilidad=(EditText)view.findViewById(R.id.etprobabilidad);
		// InputFilterMinMax("0", "100") rejects edits that would take the probability outside
		// 0..100. Looking the view up again a few lines below returns the same view, so the filter
		// still applies.
		etprobabilidad.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "100")});
		
		/*etidoportunidades*/
		etidoportunidades=(EditText)view.findViewById(R.id.etidoportunidades);

		/*ettitulo*/			
		ettitulo=(EditText)view.findViewById(R.id.ettitulo);	

		/*etpersonacontacto*/			
		etpersonacontacto=(EditText)view.findViewById(R.id.etpersonacontacto);			
		
		/*etproximopaso*/			
		etproximopaso=(EditText)view.findViewById(R.id.etproximopaso);	

		/*etcantidad*/			
		etcantidad=(EditText)view.findViewById(R.id.etcantidad);			
		
		/*etprobabilidad*/			
		etprobabilidad=(EditText)view.findViewById(R.id.etprobabilidad);			
				
		/*imagen DETALLE de cliente*/
		imgmtocliente=(ImageView)view.findViewById(R.id.ivmtocliente);
		// Opens actividadMto in insert mode to create a new client. The result comes back under
		// c_crearcliente and is applied to the client field.
		imgmtocliente.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Integer.parseInt(
							Utilidades.idTagTovalue(etclientes.getTag().toString()));
				} catch (Exception e) {
				}
				
	            // The keys are reset to "0" and "" and saved before launching. onActivityResult
	            // then only sees what the creation screen writes this time; if it writes nothing,
	            // the id stays 0 and the client field is left unchanged.
	            _p.setValue("lastinsert_id","0");
	            _p.setValue("lastinsert_titulo","");
	            
	            _p.save();
				Intent mtoclientes =
						new Intent(getActivity(), actividadMto.class);
		        // These extras tell actividadMto which form to open and that it should open in
		        // insert mode.
		        mtoclientes.putExtra("opcionmto", 6);	
		        mtoclientes.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
		        startActivityForResult(mtoclientes, c_crearcliente);
			
				
			}
		});
		
		/*telefonocontacto*/
		ettelefonocontacto=(EditText)view.findViewById(R.id.ettelefonocontacto);

		
		/*imagen llamar por telefonocontacto*/
		btn_telefonocontacto=(ImageView)view.findViewById(R.id.btn_telefonocontacto);
		// Reads the number from the record, not from ettelefonocontacto. Digits typed since the
		// last actualizaRegistroMto are therefore not used.
		btn_telefonocontacto.setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String telefono=
					getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "telefonocontacto").asString();
				// An empty stored number does nothing, so the dialer never opens without a number.
				if (telefono.length()>0) {	
					Utilidades.llamarTelefono(getActivity(), telefono);
				}				
			}
		}));
		
		/*etemailcontacto*/			
		etemailcontacto=(EditText)view.findViewById(R.id.etemailcontacto);	

		/*imagen enviar e-mail por email*/
		btn_emailcontacto=(ImageView)view.findViewById(R.id.btn_emailcontacto);
		// Like the phone button, this uses the stored email from the record. The address goes to
		// Utilidades.enviarEmail as a one-element recipient array, and an empty value sends
		// nothing.
		btn_emailcontacto.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "emailcontacto").asString().length()>0) {	
					Utilidades.enviarEmail(getActivity(),new String[] {getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "emailcontacto").asString()} , ""); 
				}
			}
		}));
		
		/* CheckBox cbactivo*/
		cbactivo=(CheckBox) view.findViewById(R.id.cbactivo);
		
		/* CheckBox cbcerrado*/
		cbcerrado=(CheckBox) view.findViewById(R.id.cbcerrado);
		
		/* CheckBox cbenviarcorreo*/
		cbenviarcorreo=(CheckBox) view.findViewById(R.id.cbenviarcorreo);
		
		/*DATEDISPLAYPICKER de la oportunidad*/
		ddpfechavisita=(DateDisplayPicker)view.findViewById(R.id.dddfechavisita);
		ddpfechaproximavisita=(DateDisplayPicker)view.findViewById(R.id.dddfechaproximavisita);
		ddpfechacierre=(DateDisplayPicker)view.findViewById(R.id.dddfechacierre);
		ddpfechaenvio=(DateDisplayPicker)view.findViewById(R.id.dddfechaenvio);
		/*TIMEDISPLAYPICKER de la oportunidad*/
		tdphoravisita=(TimeDisplayPicker)view.findViewById(R.id.tdphoravisita);
		tdphoraproximavisita=(TimeDisplayPicker)view.findViewById(R.id.tdphoraproximavisita);
		
		layoutotrosdatos=(LinearLayout)view.findViewById(R.id.layoutotrosdatos);
		tvlayoutotrosdatos=(TextView)view.findViewById(R.id.tvlayoutotrosdatos);
		btnlayoutotrosdatos=(ImageButton)view.findViewById(R.id.btnlayoutotrosdatos);
		btnlayoutotrosdatos.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is raised before the section is shown, so the requestFocus on
				// etnosconocenpor below moves focus into the revealed section without opening that
				// field's search screen. It is lowered again at the end.
				Boolean focusPrevio=true;
				focusfromothercontrol=true;
				// Only GONE and VISIBLE are handled. Any other visibility leaves the section as it
				// is, and only the flag reset below runs.
				if (layoutotrosdatos.getVisibility()==View.GONE) {
					layoutotrosdatos.setVisibility(View.VISIBLE);					
					// findViewById on the clicked button returns the button itself because the ids
					// match, so iv is the view that was tapped.
					ImageView iv=(ImageView)v.findViewById(R.id.btnlayoutotrosdatos);
					iv.setImageResource(R.drawable.ic_collapse_32);
					focusfromothercontrol=focusPrevio;
					etnosconocenpor.requestFocus();
				} else if (layoutotrosdatos.getVisibility()==View.VISIBLE) {
					layoutotrosdatos.setVisibility(View.GONE);
					ImageView iv=(ImageView)v.findViewById(R.id.btnlayoutotrosdatos);
					iv.setImageResource(R.drawable.ic_expand_32);
										
				}	
				// This also lowers the flag when the section was being collapsed, where no focus
				// request consumed it. A later focus gain on any lookup field then opens its
				// search as usual.
				focusfromothercontrol=false;
			}
		}));
		
		

		/*EditText etusuarios*/
		etusuarios=(EditText)view.findViewById(R.id.etusuarios);
		// Every lookup field below is wired the same way. A click calls onClickGeneral, a focus
		// change calls onFocusChangeGeneral, and its search image clears and re-requests the
		// field's focus. Adding a new lookup field needs all three, plus cases in both general
		// methods and a result branch.
		etusuarios.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});

		// Gaining focus opens the search unless focusfromothercontrol is raised. Tabbing into the
		// field therefore behaves like tapping it.
		etusuarios.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});

		/*ImageView imgbuscarusuarios*/ /*Asocia el evento click con la imagen*/
		imgbuscarusuarios=(ImageView)view.findViewById(R.id.ivbuscarusuarios);
		imgbuscarusuarios.setOnClickListener((new View.OnClickListener() {
			
			
			@Override
			public void onClick(View view) {
				// Clearing and then requesting focus gives the field a fresh focus gain.
				// onFocusChangeGeneral turns that gain into the same search that a tap on the
				// field opens.
				etusuarios.clearFocus();
				etusuarios.requestFocus();
			}
		}));
		
		
		/*EditText etclientes*/
		etclientes=(EditText)view.findViewById(R.id.etclientes);
		etclientes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
			
		});
		etclientes.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});
		
		/*ImageView imgbuscarclientes*/ /*Asocia el evento click con la imagen*/
		imgbuscarclientes=(ImageView)view.findViewById(R.id.ivbuscarclientes);
		imgbuscarclientes.setOnClickListener((new View.OnClickListener() {
			
			
			@Override
			public void onClick(View view) {
				etclientes.clearFocus();
				etclientes.requestFocus();
			}
		}));		
		
		
		/*EditText etcontactoscliente*/
		etcontactoscliente=(EditText)view.findViewById(R.id.etcontactoscliente);
		// The contact search this opens is filtered by the client id held in etclientes' tag, so
		// the client must be chosen first for the list to make sense.
		etcontactoscliente.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});

		etcontactoscliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});

		/*ImageView imgbuscarcontactoscliente*/ /*Asocia el evento click con la imagen*/
		imgbuscarcontactoscliente=(ImageView)view.findViewById(R.id.ivbuscarcontactoscliente);
		imgbuscarcontactoscliente.setOnClickListener((new View.OnClickListener() {
			
			
			@Override
			public void onClick(View view) {
				etcontactoscliente.clearFocus();
				etcontactoscliente.requestFocus();
			}
		}));

		/*EditText etmedioseguimiento*/
		etmedioseguimiento=(EditText)view.findViewById(R.id.etmedioseguimiento);
		etmedioseguimiento.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});
		etmedioseguimiento.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});
		
		/*ImageView imgbuscarmedioseguimiento*/ /*Asocia el evento click con la imagen*/
		imgbuscarmedioseguimiento=(ImageView)view.findViewById(R.id.ivbuscarmedioseguimiento);
		imgbuscarmedioseguimiento.setOnClickListener((new View.OnClickListener() {
			
			
			@Override
			public void onClick(View view) {
				etmedioseguimiento.clearFocus();
				etmedioseguimiento.requestFocus();
			}
		}));		
		
		/*EditText etmotivoseguimiento*/
		etmotivoseguimiento=(EditText)view.findViewById(R.id.etmotivoseguimiento);
		etmotivoseguimiento.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});
		etmotivoseguimiento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});

		/*ImageView imgbuscarmotivoseguimiento*/ /*Asocia el evento click con la imagen*/
		imgbuscarmotivoseguimiento=(ImageView)view.findViewById(R.id.ivbuscarmotivoseguimiento);
		imgbuscarmotivoseguimiento.setOnClickListener((new View.OnClickListener() {
			
			
			@Override
			public void onClick(View view) {
				etmotivoseguimiento.clearFocus();
				etmotivoseguimiento.requestFocus();
			}
		}));

		/*EditText etresultadoseguimiento*/
		etresultadoseguimiento=(EditText)view.findViewById(R.id.etresultadoseguimiento);
		etresultadoseguimiento.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});
		etresultadoseguimiento.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});
		
		/*ImageView imgbuscarresultadoseguimiento*/ /*Asocia el evento click con la imagen*/
		imgbuscarresultadoseguimiento=(ImageView)view.findViewById(R.id.ivbuscarresultadoseguimiento);
		imgbuscarresultadoseguimiento.setOnClickListener((new View.OnClickListener() {
				
				
				@Override
				public void onClick(View view) {
					etresultadoseguimiento.clearFocus();
					etresultadoseguimiento.requestFocus();
				}
			}));

		/*EditText ettiposoportunidad*/
		ettiposoportunidad=(EditText)view.findViewById(R.id.ettiposoportunidad);
		ettiposoportunidad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});
		ettiposoportunidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});
		
		/*ImageView imgbuscartiposoportunidad*/ /*Asocia el evento click con la imagen*/
		imgbuscartiposoportunidad=(ImageView)view.findViewById(R.id.ivbuscartiposoportunidad);
		imgbuscartiposoportunidad.setOnClickListener((new View.OnClickListener() {
				
				
				@Override
				public void onClick(View view) {
					ettiposoportunidad.clearFocus();
					ettiposoportunidad.requestFocus();
				}
			}));

		/*EditText etsucursales*/
		etsucursales=(EditText)view.findViewById(R.id.etsucursales);
		// The branch search this opens is filtered by the company id stored in Preferencias.
		etsucursales.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});
		etsucursales.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});

		/*ImageView imgbuscarsucursales*/ /*Asocia el evento click con la imagen*/
		imgbuscarsucursales=(ImageView)view.findViewById(R.id.ivbuscarsucursales);
		imgbuscarsucursales.setOnClickListener((new View.OnClickListener() {
				
				
				@Override
				public void onClick(View view) {
					etsucursales.clearFocus();
					etsucursales.requestFocus();
				}
			}));
		
		/*EditText etetapasoportunidad*/
		etetapasoportunidad=(EditText)view.findViewById(R.id.etetapasoportunidad);
		etetapasoportunidad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});
		etetapasoportunidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});

		/*ImageView imgbuscaretapasoportunidad*/ /*Asocia el evento click con la imagen*/
		imgbuscaretapasoportunidad=(ImageView)view.findViewById(R.id.ivbuscaretapasoportunidad);
		imgbuscaretapasoportunidad.setOnClickListener((new View.OnClickListener() {
				
				
				@Override
				public void onClick(View view) {
					etetapasoportunidad.clearFocus();
					etetapasoportunidad.requestFocus();
				}
			}));

		/*EditText etnosconocenpor*/
		etnosconocenpor=(EditText)view.findViewById(R.id.etnosconocenpor);
		// This is the field that the "otros datos" toggle focuses while the flag is raised, so
		// revealing that section does not open this search.
		etnosconocenpor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});
		etnosconocenpor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});

		/*ImageView imgbuscarnosconocenpor*/ /*Asocia el evento click con la imagen*/
		imgbuscarnosconocenpor=(ImageView)view.findViewById(R.id.ivbuscarnosconocenpor);
		imgbuscarnosconocenpor.setOnClickListener((new View.OnClickListener() {
				
				
				@Override
				public void onClick(View view) {
					etnosconocenpor.clearFocus();
					etnosconocenpor.requestFocus();
				}
			}));
		/*direccion*/			
		etdireccion=(EditText)view.findViewById(R.id.etdireccion);	

		/*imagen GPS por direccion*/
		btn_direccion=(ImageView)view.findViewById(R.id.btn_direccion);
		// The map uses the address that the record builds (getDireccionMapaLocal), not the text
		// currently in the address fields.
		btn_direccion.setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verMapa();
				
			}
		}));
		
		
		
				
		/*cp*/
		etcp=(EditText)view.findViewById(R.id.etcp);
			
		/*poblacion*/
		etpoblacion=(EditText)view.findViewById(R.id.etpoblacion);		
			
		vseparador=(View)view.findViewById(R.id.vseparador);
		layoutdireccion=(LinearLayout)view.findViewById(R.id.layoutdireccion);
		btnlayoutdireccion=(ImageButton)view.findViewById(R.id.btnlayoutdireccion);
		btnlayoutdireccion.setOnClickListener((new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				
				// The button image swaps between collapse and expand icons so that it always shows
				// the next action.
				if (layoutdireccion.getVisibility()==View.GONE) {
					layoutdireccion.setVisibility(View.VISIBLE);
					vseparador.setVisibility(View.VISIBLE);
					ImageView iv=(ImageView)v.findViewById(R.id.btnlayoutdireccion);
					iv.setImageResource(R.drawable.ic_collapse_32);
					// Expanding the address section requests no focus and leaves the flag
					// lowered, so the next lookup field to gain focus opens its search screen.
					focusfromothercontrol=false;
				} else if (layoutdireccion.getVisibility()==View.VISIBLE) {
					layoutdireccion.setVisibility(View.GONE);
					vseparador.setVisibility(View.GONE);
					ImageView iv=(ImageView)v.findViewById(R.id.btnlayoutdireccion);
					iv.setImageResource(R.drawable.ic_expand_32);					
				}					
			}
		}));

		/*EditText etprovincias*/
		etprovincias=(EditText)view.findViewById(R.id.etprovincias);
		etprovincias.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});
		etprovincias.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});

		/*ImageView imgbuscarProvincias*/ /*Asocia el evento click con la imagen*/
		imgbuscarProvincias=(ImageView)view.findViewById(R.id.ivbuscarprovincias);
		imgbuscarProvincias.setOnClickListener((new View.OnClickListener() {
				
				
				@Override
				public void onClick(View view) {
					etprovincias.clearFocus();
					etprovincias.requestFocus();
				}
			}));

		/*EditText etpaises*/
		etpaises=(EditText)view.findViewById(R.id.etpaises);
		etpaises.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
				
			}
		});
		etpaises.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
				
			}
		});

		/*ImageView imgbuscarPaises*/ /*Asocia el evento click con la imagen*/
		imgbuscarPaises=(ImageView)view.findViewById(R.id.ivbuscarpaises);
		imgbuscarPaises.setOnClickListener((new View.OnClickListener() {
				
				
				@Override
				public void onClick(View view) {
					etpaises.clearFocus();
					etpaises.requestFocus();
				}
			}));	
		/*Una vez carados todos los elementos
		 * Determinar cuales van a estar habilitados
		 */		
		habilitaControlesEdicion(
				((actividadMto)
					getActivity()).getEditando());
		
		/*Resaltar la caja de texto para que aparezca el contextual de inmediato*/
		if (modo_insert()) {
			ettitulo.requestFocus();
		}		
		return view;
		
		
		
	}


	/**
	 * Opens the device map app on the record's address, or shows a toast when there is no usable
	 * address.
	 */
	private void verMapa() {
		/*Muestra la direccion en el mapa*/
		String direccioCompleta=fRegistroMto.getDireccionMapaLocal();
        // The string "null+null+null" is treated like a null address, so a record with no address
        // parts shows the "direccionvacia" message instead of a map.
        if ((direccioCompleta!=null)&&(!direccioCompleta.equals("null+null+null"))) {
            // Uri.encode keeps '+' as the separator and escapes everything else. For example,
            // "Calle Mayor 1+28001+Madrid" becomes "geo:0,0?q=Calle%20Mayor%201+28001+Madrid".
            Utilidades.muestraMapa(getActivity(), Uri.parse("geo:0,0?q=" + Uri.encode(direccioCompleta, "+")));
            }
            else {
                Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.direccionvacia));
                }
	}


	/**
	 * Reloading on every start lets values written to the record by onPause, lookup results or the
	 * host activity reappear in the controls after another screen is closed.
	 */
	@Override
	public void onStart() {
		
		// Carga el registro y llama al metodo del padre
		cargaRegistroMto();
		super.onStart();
	}
	
	@Override
	public void onResume() {
		
		// Invocación al metodo del padre
		
		super.onResume();
	}
	
	
	/**
	 * Every field is read from row 0 of the record's opportunity data. Lookup fields get their
	 * title as text and their id as a String tag; actualizaRegistroMto later depends on those tags
	 * being set.
	 */
	public void cargaRegistroMto() {
		/**
		 * Método que carga el registro del mantenimiento en los controles graficos
		 * del formulario
		 */
		/*etidoportunidades*/
		if (!modo_insert()) {
			etidoportunidades.setText(
					getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idoportunidades").asString());
		}
		/*cbactivo*/ /* Indica si el registro esta ACTIVO */		
		cbactivo.setChecked(
				(
					getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "activo").toString()
					.equals("1")?true:false)
				);

		/* cbcerrado*/ /* Indica si el registro esta CERRADO */		
		cbcerrado.setChecked(
				(
					getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "cerrado").toString()
					.equals("1")?true:false)
				);
		
		/* cbenviarcorreo*/ /* Indica si se envia correo */		
		cbenviarcorreo.setChecked(
				(
					getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "enviarcorreo").toString()
					.equals("1")?true:false)
				);
		
		/*
		 * color del camntbo y del texto en función de si esta activo o inactivo*/
		if ((getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "activo").asInteger())==0) {
			cbactivo.setTextColor(getResources().getColor(R.color.gris));						
		}
		else {
			if ((getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "cerrado").asInteger())==1) {
				
				cbcerrado.setTextColor(getResources().getColor(R.color.fondoboton));				
			}
			else {
				cbactivo.setTextColor(getResources().getColor(R.color.fondoactionbar));						
			}
						
		}
		/*ettitulo*/
		ettitulo.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "titulo").asString());	
		
		
		/*etpersonacontacto*/
		etpersonacontacto.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "personacontacto").asString());	
		
		/*ettelefonocontacto */
		ettelefonocontacto.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "telefonocontacto").asString());	
		
		/*etemailcontacto */
		etemailcontacto.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "emailcontacto").asString());	

		
		
		/*etproximopaso*/
		etproximopaso.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "proximopaso").asString());	

		/*etcantidad*/
		etcantidad.setText(
				Utilidades.mostrarDatoDecimal(
						getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "cantidad").asString()));	
		
		
		/*etprobabilidad*/
		etprobabilidad.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "probabilidad").asString());		

		/*ddpfechavisita*/
		ddpfechavisita.setDate(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "fechavisita").asDate());

		/*ddpfechaproximavisita*/
		ddpfechaproximavisita.setDate(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "fechaproximavisita").asDate());

		/*ddpfechacierre*/
		ddpfechacierre.setDate(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "fechacierre").asDate());
		
		/*ddpfechaenvio*/
		ddpfechaenvio.setDate(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "fechaenvio").asDate());

		
		/*tdphoravisita*/
		tdphoravisita.setTime(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "horavisita").asTimeString());

		/*tdphoraproximavisita*/
		tdphoraproximavisita.setTime(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "horaproximavisita").asTimeString());


		/*etusuarios*/
		etusuarios.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "usuarios").asString());
		
		/*etusuarios : tag*/
		etusuarios.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idusuarios").asString());
		
		/*etclientes : datos*/		
		etclientes.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "clientes").asString());		
		// Each lookup stores its id in the tag, separate from the displayed title, so renaming the
		// title text never changes the saved id.
		etclientes.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idclientes").asString());	
		
		/*etcontactoscliente: datos*/
		etcontactoscliente.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "contactoscliente").asString());		
		etcontactoscliente.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idcontactoscliente").asString());	

		/*etmedioseguimiento: datos*/
		etmedioseguimiento.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "medioseguimiento").asString());		
		etmedioseguimiento.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idmedioseguimiento").asString());
		
		/*etmotivoseguimiento: datos*/
		etmotivoseguimiento.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "motivoseguimiento").asString());		
		etmotivoseguimiento.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idmotivoseguimiento").asString());
		
		/*etresultadoseguimiento: datos*/
		etresultadoseguimiento.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "resultadoseguimiento").asString());		
		etresultadoseguimiento.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idresultadoseguimiento").asString());	
		
		/*ettiposoportunidad: datos*/
		ettiposoportunidad.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "tiposoportunidad").asString());		
		ettiposoportunidad.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idtiposoportunidad").asString());
		
		/*etsucursales: datos*/
		etsucursales.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "sucursales").asString());		
		etsucursales.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idsucursales").asString());	
			
		/*etetapasoportunidad: datos*/
		etetapasoportunidad.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "etapasoportunidad").asString());		
		etetapasoportunidad.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idetapasoportunidad").asString());

		/*etnosconocenpor: datos*/
		etnosconocenpor.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "nosconocenpor").asString());		
		etnosconocenpor.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idnosconocenpor").asString());	
		
		
		/*Etiqueta de la direccion*/
		etdireccion.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "direccion").asString());
		
		/*Campo1*/
		etcp.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "codigopostal").asString());
		
		/*Campo2*/
		etpoblacion.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "poblacion").asString());
		
		/*etprovincias: datos*/
		etprovincias.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "provincias").asString());		
		// Province and country work like the other lookups, with the title as text and the id as
		// the tag.
		etprovincias.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idprovincias").asString());
		
		/*etpaises: datos*/
		etpaises.setText(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "paises").asString());		
		etpaises.setTag(
				getRegistroMto().getOportunidad().getFieldByNameFromIndex(0, "idpaises").asString());
	}
	
	
	
	/**
	 * Writing the controls back here keeps the record current whenever the fragment leaves the
	 * foreground, such as when a search or creation screen opens.
	 */
	@Override
	public void onPause() {
		
		// Guarda los datos y llama al metodo onPause() del padre
		actualizaRegistroMto();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Invocación al metodo onStop() del padre
				
		super.onStop();
	}
	
	
	/**
	 * Copies every control into row 0 of the record, the reverse of cargaRegistroMto. Every lookup
	 * field must already have a tag, because each one is read with getTag().toString().
	 */
	public void actualizaRegistroMto() {
		// In insert mode the id is neither shown nor saved, so the empty box never overwrites the
		// new record's id.
		if (!modo_insert()) {
			fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idoportunidades").setValue(etidoportunidades.getText().toString());
		}
		/*Estado del registro ACTIVO, BIEN INACTIVO*/
		String valorActivo=(cbactivo.isChecked()?"1":"0");
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "activo").setValue(valorActivo);
			
		/*Estado del registro CERRADO, BIEN ABIERTO*/
		String valorCerrado=(cbcerrado.isChecked()?"1":"0");
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "cerrado").setValue(valorCerrado);

		/*Indica si se envia correo*/
		String valorEnviarCorreo=(!cbenviarcorreo.isChecked()?"0":"1");
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "enviarcorreo").setValue(valorEnviarCorreo);
				
		/*ettitulo*/
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "titulo").setValue(ettitulo.getText().toString());
		
		/*Etiqueta de la direccion*/
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "direccion").setValue(etdireccion.getText().toString());
				
		/*Campo1*/
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "codigopostal").setValue(etcp.getText().toString());
		
		/*Campo2*/
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "poblacion").setValue(etpoblacion.getText().toString());

		/*personacontacto*/
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "personacontacto").setValue(etpersonacontacto.getText().toString());
		
		/*ettelefonocontacto */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "telefonocontacto").setValue(ettelefonocontacto.getText().toString());
		
		/*etemailcontacto */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "emailcontacto").setValue(etemailcontacto.getText().toString());

		/*proximopaso */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "proximopaso").setValue(etproximopaso.getText().toString());

		
		/*cantidad */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "cantidad").setValue(
				Utilidades.guardarDatoDecimal(etcantidad.getText().toString()));

		/*probabilidad */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "probabilidad").setValue(
				etprobabilidad.getText().toString());
		
				
		/*ddpfechavisita */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "fechavisita").setValue(ddpfechavisita.getDateAsISO());

		/*ddpfechaproximavisita  */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "fechaproximavisita").setValue(ddpfechaproximavisita.getDateAsISO());

		/*ddpfechacierre */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "fechacierre").setValue(ddpfechacierre.getDateAsISO());

		/*ddpfechaenvio */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "fechaenvio").setValue(ddpfechaenvio.getDateAsISO());

		
		/*tdphoravisita */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "horavisita").setValue(tdphoravisita.getTime());

		/*tdphoraproximavisita  */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "horaproximavisita").setValue(tdphoraproximavisita.getTime());
		
		/* idusuarios */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idusuarios").setValue(
				Utilidades.idTagTovalue(etusuarios.getTag().toString()));
		/* usuarios */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "usuarios").setValue(etusuarios.getText().toString());

		/* idclientes */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idclientes").setValue(
				Utilidades.idTagTovalue(etclientes.getTag().toString()));
		/* clientes */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "clientes").setValue(etclientes.getText().toString());
				
		/* idcontactoscliente */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idcontactoscliente").setValue(
				Utilidades.idTagTovalue(etcontactoscliente.getTag().toString()));
		/* contactoscliente */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "contactoscliente").setValue(etcontactoscliente.getText().toString());

		/* idmedioseguimiento */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idmedioseguimiento").setValue(
				Utilidades.idTagTovalue(etmedioseguimiento.getTag().toString()));
		/* medioseguimiento */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "medioseguimiento").setValue(etmedioseguimiento.getText().toString());

		/* idmotivoseguimiento */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idmotivoseguimiento").setValue(
				Utilidades.idTagTovalue(etmotivoseguimiento.getTag().toString()));
		/* motivoseguimiento */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "motivoseguimiento").setValue(etmotivoseguimiento.getText().toString());
		
		/* idresultadoseguimiento */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idresultadoseguimiento").setValue(
				Utilidades.idTagTovalue(etresultadoseguimiento.getTag().toString()));
		/* resultadoseguimiento */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "resultadoseguimiento").setValue(etresultadoseguimiento.getText().toString());

		/* idtiposoportunidad */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idtiposoportunidad").setValue(
				Utilidades.idTagTovalue(ettiposoportunidad.getTag().toString()));
		/* tiposoportunidad */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "tiposoportunidad").setValue(ettiposoportunidad.getText().toString());
		
		/* idsucursales */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idsucursales").setValue(
				Utilidades.idTagTovalue(etsucursales.getTag().toString()));
		/* sucursales */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "sucursales").setValue(etsucursales.getText().toString());

		/* idetapasoportunidad */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idetapasoportunidad").setValue(
				Utilidades.idTagTovalue(etetapasoportunidad.getTag().toString()));
		/* etapasoportunidad */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "etapasoportunidad").setValue(etetapasoportunidad.getText().toString());
		
		/* idnosconocenpor */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idnosconocenpor").setValue(
				Utilidades.idTagTovalue(etnosconocenpor.getTag().toString()));
		/* nosconocenpor */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "nosconocenpor").setValue(etnosconocenpor.getText().toString());

		/* idprovincias */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idprovincias").setValue(
				Utilidades.idTagTovalue(etprovincias.getTag().toString()));
		/* provincias */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "provincias").setValue(etprovincias.getText().toString());

		/* idpaises */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "idpaises").setValue(
				Utilidades.idTagTovalue(etpaises.getTag().toString()));
		/* paises */
		fRegistroMto.getOportunidad().getFieldByNameFromIndex(0, "paises").setValue(etpaises.getText().toString());
		
				
	}
	
	
	/**
	 * The id and activo controls are always disabled; every other input and search image follows
	 * habilita. The call, email and map images and the two section toggles are not touched, so
	 * they keep working when editing is off.
	 */
	public void habilitaControlesEdicion(Boolean habilita) {
		
		/*etidoportunidades*/
		etidoportunidades.setEnabled(false);//SIEMPRE DESHABILITADO "es un autonumerico"
		
		/*cbactivo SIEMPRE DESHABILITADO*/
		cbactivo.setEnabled(false);

		/*cbcerrado*/
		cbcerrado.setEnabled(habilita);

		/*cbenviarcorreo*/
		cbenviarcorreo.setEnabled(habilita);

		/*ettitulo*/
		ettitulo.setEnabled(habilita);		

		/*personacontacto*/
		etpersonacontacto.setEnabled(habilita);

		/*telefonocontacto*/
		ettelefonocontacto.setEnabled(habilita);
		
		/*emailcontacto*/
		etemailcontacto.setEnabled(habilita);

		/*proximopaso*/
		etproximopaso.setEnabled(habilita);

		/*cantidad*/
		etcantidad.setEnabled(habilita);
		
		/*probabilidad*/
		etprobabilidad.setEnabled(habilita);
		
		/*ddpfechacierre*/
		ddpfechacierre.setEnabled(habilita);

		/*ddpfechaenvio*/
		ddpfechaenvio.setEnabled(habilita);
		
		/*ddpfechaproximavisita*/
		ddpfechaproximavisita.setEnabled(habilita);

		/*ddpfechavisita*/
		ddpfechavisita.setEnabled(habilita);

		/*tdphoravisita */
		tdphoravisita.setEnabled(habilita);

		/*tdphoraproximavisita  */
		tdphoraproximavisita.setEnabled(habilita);
		
		/*etusuarios*/
		etusuarios.setEnabled(habilita);		
		/*imgbuscarusuarios*/
		imgbuscarusuarios.setEnabled(habilita);

		/*etclientes*/
		etclientes.setEnabled(habilita);		
		
		/*imgmtocliente*/
		imgmtocliente.setEnabled(habilita);
		
		/*imgbuscarclientes */
		imgbuscarclientes.setEnabled(habilita);

		/*etcontactoscliente*/
		etcontactoscliente.setEnabled(habilita);		

		/*imgbuscarcontactoscliente*/
		imgbuscarcontactoscliente.setEnabled(habilita);
		
		/*etmedioseguimiento*/
		etmedioseguimiento.setEnabled(habilita);		

		/*imgbuscarmedioseguimiento*/
		imgbuscarmedioseguimiento.setEnabled(habilita);

		/*etmotivoseguimiento*/
		etmotivoseguimiento.setEnabled(habilita);		

		/*imgbuscarmotivoseguimiento*/
		imgbuscarmotivoseguimiento.setEnabled(habilita);
		
		/*etresultadoseguimiento*/
		etresultadoseguimiento.setEnabled(habilita);		

		/*imgbuscarresultadoseguimiento*/
		imgbuscarresultadoseguimiento.setEnabled(habilita);
		
		/*ettiposoportunidad*/
		ettiposoportunidad.setEnabled(habilita);		

		/*imgbuscartiposoportunidad*/
		imgbuscartiposoportunidad.setEnabled(habilita);

		/*etnosconocenpor*/
		etnosconocenpor.setEnabled(habilita);		

		/*imgbuscarnosconocenpor*/
		imgbuscarnosconocenpor.setEnabled(habilita);
		
		/*etsucursales*/
		etsucursales.setEnabled(habilita);		

		/*imgbuscarsucursales*/
		imgbuscarsucursales.setEnabled(habilita);

		/*etetapasoportunidad*/
		etetapasoportunidad.setEnabled(habilita);		

		/*imgbuscaretapasoportunidad*/
		imgbuscaretapasoportunidad.setEnabled(habilita);
		
		/*etdireccion*/
		etdireccion.setEnabled(habilita);
		
		/*etcp*/
		etcp.setEnabled(habilita);

		/*etpoblacion*/
		etpoblacion.setEnabled(habilita);
		
		/*etprovincias*/
		etprovincias.setEnabled(habilita);		

		/*imgbuscarprovincias*/
		imgbuscarProvincias.setEnabled(habilita);
		
		/*etpaises*/
		etpaises.setEnabled(habilita);		

		/*imgbuscarpaises*/
		imgbuscarPaises.setEnabled(habilita);
		

	}

	
	/**
	 * Decides whether a focus gain should open the search. Worked case: with the flag raised, the
	 * first gain on a listed field lowers the flag and opens nothing; the next gain, with the flag
	 * lowered, calls onClickGeneral. Losing focus never does anything.
	 */
	public void onFocusChangeGeneral(View v, boolean hasFocus) {
		/*Abre el buscador al recibir el foco, salvo si el foco viene de otro control*/ 
		switch (v.getId()){
			case R.id.etclientes:
			case R.id.etcontactoscliente:
			case R.id.etetapasoportunidad:
			case R.id.etmedioseguimiento:
			case R.id.etmotivoseguimiento:
			case R.id.etnosconocenpor:
			case R.id.etpaises:
			case R.id.etprovincias:
			case R.id.etresultadoseguimiento:
			case R.id.etsucursales:
			case R.id.ettiposoportunidad:
			case R.id.etusuarios:
				// The flag is spent by the first focus gain that sees it, so it suppresses exactly
				// one search.
				if (focusfromothercontrol && hasFocus) {
					focusfromothercontrol=false;
					} else if (hasFocus){
						onClickGeneral(v);
					}
				break;				

			default:
				break;
		}
		
	}	
	
	/**
	 * Maps each lookup field, or its search image id, to a search activity and a request code.
	 * onActivityResult uses that code to put the chosen id and title back into the same field.
	 */
	public void onClickGeneral(View v) {
		/**
		 * Seleccionar desde que control se ha ejecutado
		 * y en funcion de esto iniciar la ventana de busqueda
		 * correspondiente
		 */		
		switch (v.getId()){
		case R.id.etclientes:
		case R.id.ivbuscarclientes:			
			// Clients, contacts, branches and users use BuscadorFromWeb, with cargardatosalinicio
			// and busquedarapida extras. The other eight lookups use BuscadorFromDB, which gets
			// only table, column, admitenull, mostraropciontodos and title extras.
			Intent buscar_clientes = new Intent(getActivity(),BuscadorFromWeb.class);
			buscar_clientes.putExtra("tabla", "clientes");
			buscar_clientes.putExtra("columna", "titulo");
			buscar_clientes.putExtra("busquedarapida",false);
			buscar_clientes.putExtra("cargardatosalinicio",true);			
			buscar_clientes.putExtra("admitenull",false);
			buscar_clientes.putExtra("mostraropciontodos",false);
			buscar_clientes.putExtra("tituloventana",
					getResources().getString(R.string.cliente));
			startActivityForResult(buscar_clientes, c_buscarClientes);

			break;
		
		case R.id.etcontactoscliente:
		case R.id.ivbuscarcontactoscliente:
			Intent buscar_contactoscliente = new Intent(getActivity(),BuscadorFromWeb.class);
			buscar_contactoscliente.putExtra("tabla", "contactoscliente");
			buscar_contactoscliente.putExtra("columna", "personacontacto");
			buscar_contactoscliente.putExtra("columna2", "idclientes");
			// columna2 and columna2valor narrow the search to rows whose idclientes equals the
			// client id currently held in etclientes' tag.
			buscar_contactoscliente.putExtra("columna2valor", 
					Utilidades.idTagTovalue(etclientes.getTag().toString()));
			buscar_contactoscliente.putExtra("busquedarapida",false);
			buscar_contactoscliente.putExtra("cargardatosalinicio",true);			
			buscar_contactoscliente.putExtra("admitenull",false);
			buscar_contactoscliente.putExtra("mostraropciontodos",false);
			buscar_contactoscliente.putExtra("tituloventana",
					getResources().getString(R.string.contactodelcliente));
			startActivityForResult(buscar_contactoscliente, c_buscarContactoscliente);

			break;

		case R.id.etetapasoportunidad:
		case R.id.ivbuscaretapasoportunidad:			
			Intent buscar_etapasoportunidad = new Intent(getActivity(),BuscadorFromDB.class);
			buscar_etapasoportunidad.putExtra("tabla", "etapasoportunidad");
			buscar_etapasoportunidad.putExtra("columna", "titulo");
			
			buscar_etapasoportunidad.putExtra("admitenull",false);
			buscar_etapasoportunidad.putExtra("mostraropciontodos",false);
			buscar_etapasoportunidad.putExtra("tituloventana",
					getResources().getString(R.string.fase));
			startActivityForResult(buscar_etapasoportunidad, c_buscarEtapasoportunidad);

			break;
			
		case R.id.etmedioseguimiento:
		case R.id.ivbuscarmedioseguimiento:			
			Intent buscar_medioseguimiento = new Intent(getActivity(),BuscadorFromDB.class);
			buscar_medioseguimiento.putExtra("tabla", "medioseguimiento");
			buscar_medioseguimiento.putExtra("columna", "titulo");
			
			buscar_medioseguimiento.putExtra("admitenull",false);
			buscar_medioseguimiento.putExtra("mostraropciontodos",false);
			buscar_medioseguimiento.putExtra("tituloventana",
					getResources().getString(R.string.medioseguimiento));
			startActivityForResult(buscar_medioseguimiento, c_buscarMedioseguimiento);

			break;
			
		case R.id.etmotivoseguimiento:
		case R.id.ivbuscarmotivoseguimiento:			
			Intent buscar_motivoseguimiento = new Intent(getActivity(),BuscadorFromDB.class);
			buscar_motivoseguimiento.putExtra("tabla", "motivoseguimiento");
			buscar_motivoseguimiento.putExtra("columna", "titulo");
			
			buscar_motivoseguimiento.putExtra("admitenull",false);
			buscar_motivoseguimiento.putExtra("mostraropciontodos",false);
			buscar_motivoseguimiento.putExtra("tituloventana",
					getResources().getString(R.string.motivoseguimiento));
			startActivityForResult(buscar_motivoseguimiento, c_buscarMotivoseguimiento);

			break;
			
		case R.id.etnosconocenpor:
		case R.id.ivbuscarnosconocenpor:			
			Intent buscar_nosconocenpor = new Intent(getActivity(),BuscadorFromDB.class);
			buscar_nosconocenpor.putExtra("tabla", "nosconocenpor");
			buscar_nosconocenpor.putExtra("columna", "titulo");
			
			// admitenull is true for nosconocenpor, paises, provincias, tiposoportunidad and
			// usuarios, and false for the other lookups.
			buscar_nosconocenpor.putExtra("admitenull",true);
			buscar_nosconocenpor.putExtra("mostraropciontodos",false);
			buscar_nosconocenpor.putExtra("tituloventana",
					getResources().getString(R.string.nosconocenpor));
			startActivityForResult(buscar_nosconocenpor, c_buscarNosconocenpor);

			break;
			
		case R.id.etpaises:
		case R.id.ivbuscarpaises:
			Intent buscar_paises = new Intent(getActivity(),BuscadorFromDB.class);
			buscar_paises.putExtra("tabla", "paises");
			buscar_paises.putExtra("columna", "titulo");
			
			buscar_paises.putExtra("admitenull",true);
			buscar_paises.putExtra("mostraropciontodos",false);
			buscar_paises.putExtra("tituloventana",
					getResources().getString(R.string.pais));
			startActivityForResult(buscar_paises, c_buscarPaises);

			break;

		case R.id.etprovincias:
		case R.id.ivbuscarprovincias:
			Intent buscar_provincias = new Intent(getActivity(),BuscadorFromDB.class);
			buscar_provincias.putExtra("tabla", "provincias");
			buscar_provincias.putExtra("columna", "titulo");
			
			buscar_provincias.putExtra("admitenull",true);
			buscar_provincias.putExtra("mostraropciontodos",false);
			buscar_provincias.putExtra("tituloventana",
					getResources().getString(R.string.provincia));
			startActivityForResult(buscar_provincias, c_buscarProvincias);

			break;
			
		case R.id.etresultadoseguimiento:
		case R.id.ivbuscarresultadoseguimiento:			
			Intent buscar_resultadoseguimiento = new Intent(getActivity(),BuscadorFromDB.class);
			buscar_resultadoseguimiento.putExtra("tabla", "resultadoseguimiento");
			buscar_resultadoseguimiento.putExtra("columna", "titulo");
			
			buscar_resultadoseguimiento.putExtra("admitenull",false);
			buscar_resultadoseguimiento.putExtra("mostraropciontodos",false);
			buscar_resultadoseguimiento.putExtra("tituloventana",
					getResources().getString(R.string.resultadoseguimiento));
			startActivityForResult(buscar_resultadoseguimiento, c_buscarResultadoseguimiento);

			break;
			
		case R.id.etsucursales:
		case R.id.ivbuscarsucursales:			
			Intent buscar_sucursales = new Intent(getActivity(),BuscadorFromWeb.class);
			buscar_sucursales.putExtra("tabla", "sucursales");
			buscar_sucursales.putExtra("columna", "titulo");
			buscar_sucursales.putExtra("columna2", "idempresa");
			// The branch list is narrowed to rows whose idempresa equals the company id that
			// Preferencias returns.
			buscar_sucursales.putExtra("columna2valor", 
					new Preferencias(AgoraERP.getAppContext(),false).getIdEmpresa());
			buscar_sucursales.putExtra("busquedarapida",false);
			buscar_sucursales.putExtra("cargardatosalinicio",true);
			buscar_sucursales.putExtra("admitenull",false);
			buscar_sucursales.putExtra("mostraropciontodos",false);
			buscar_sucursales.putExtra("tituloventana",
					getResources().getString(R.string.sucursal));
			startActivityForResult(buscar_sucursales, c_buscarSucursales);

			break;

		case R.id.ettiposoportunidad:
		case R.id.ivbuscartiposoportunidad:			
			Intent buscar_tiposoportunidad = new Intent(getActivity(),BuscadorFromDB.class);
			buscar_tiposoportunidad.putExtra("tabla", "tiposoportunidad");
			buscar_tiposoportunidad.putExtra("columna", "titulo");
			
			buscar_tiposoportunidad.putExtra("admitenull",true);
			buscar_tiposoportunidad.putExtra("mostraropciontodos",false);
			buscar_tiposoportunidad.putExtra("tituloventana",
					getResources().getString(R.string.tipooportunidad));
			startActivityForResult(buscar_tiposoportunidad, c_buscarTiposOportunidad);

			break;


		case R.id.etusuarios:
		case R.id.ivbuscarusuarios:			
			Intent buscar_usuarios = new Intent(getActivity(),BuscadorFromWeb.class);
			buscar_usuarios.putExtra("tabla", "usuarios");
			buscar_usuarios.putExtra("columna", "titulo");
			buscar_usuarios.putExtra("busquedarapida",false);
			buscar_usuarios.putExtra("cargardatosalinicio",true);
			buscar_usuarios.putExtra("admitenull",true);
			buscar_usuarios.putExtra("mostraropciontodos",false);
			buscar_usuarios.putExtra("tituloventana",
					getResources().getString(R.string.usuario));
			startActivityForResult(buscar_usuarios, c_buscarUsuarios);
			break;
			
		default:
			
			break;
		}
	}

	
	
	/**
	 * Each branch matches one request code and runs only on RESULT_OK, so a cancelled search
	 * leaves the field unchanged. The keyboard is hidden at the end whatever the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Invocación al metodo  del padre
		super.onActivityResult(requestCode, resultCode, data);
		int _id;
		String _titulo;
		// Worked case: if the creation screen saved lastinsert_id "57", the id parses to 57 and
		// the client field takes tag 57 and the saved title. A stored "0" or a value that does not
		// parse gives 0, and the field is left unchanged.
		if ((requestCode==c_crearcliente) && (resultCode == Activity.RESULT_OK)) {
			Boolean estadomto=data.getBooleanExtra("estadomto", false);
			if (estadomto) {
				try {
					_id =Integer.parseInt(_p.getValue("lastinsert_id","0"));
				} catch (Exception e) {
							_id=0;
						}
				_titulo = _p.getValue("lastinsert_titulo","");								
				
				if (_id>0){
					etclientes.setTag(_id);
					etclientes.setText(_titulo);					
					actualizaRegistroMto();					
				}
			}
		}		 
		if ((requestCode==c_buscarUsuarios) && (resultCode == Activity.RESULT_OK)) {
			// A result without an "id" extra gives -1, and that value is stored in the tag.
			_id=data.getIntExtra("id", -1);
			etusuarios.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etusuarios.setText(_titulo);
			// Writing to the record at once keeps the new choice in the record even before the
			// next onPause.
			actualizaRegistroMto();
			}

		if ((requestCode==c_buscarMedioseguimiento) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etmedioseguimiento.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etmedioseguimiento.setText(_titulo);
			actualizaRegistroMto();
			}

		if ((requestCode==c_buscarMotivoseguimiento) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etmotivoseguimiento.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etmotivoseguimiento.setText(_titulo);
			actualizaRegistroMto();
			}
		
		if ((requestCode==c_buscarResultadoseguimiento) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etresultadoseguimiento.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etresultadoseguimiento.setText(_titulo);
			actualizaRegistroMto();
			}

		if ((requestCode==c_buscarTiposOportunidad) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			ettiposoportunidad.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			ettiposoportunidad.setText(_titulo);
			actualizaRegistroMto();
			}

		if ((requestCode==c_buscarEtapasoportunidad) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etetapasoportunidad.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etetapasoportunidad.setText(_titulo);
			actualizaRegistroMto();
			}
		
		if ((requestCode==c_buscarNosconocenpor) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etnosconocenpor.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etnosconocenpor.setText(_titulo);
			actualizaRegistroMto();
			}

		if ((requestCode==c_buscarSucursales) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etsucursales.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etsucursales.setText(_titulo);
			actualizaRegistroMto();
			}
		
		if ((requestCode==c_buscarClientes) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etclientes.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etclientes.setText(_titulo);
			actualizaRegistroMto();
			}
		
		if ((requestCode==c_buscarContactoscliente) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etcontactoscliente.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etcontactoscliente.setText(_titulo);
			actualizaRegistroMto();
			}

		if ((requestCode==c_buscarProvincias) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etprovincias.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etprovincias.setText(_titulo);
			actualizaRegistroMto();
			}		
			
		if ((requestCode==c_buscarPaises) && (resultCode == Activity.RESULT_OK)) {
			_id=data.getIntExtra("id", -1);
			etpaises.setTag(_id);
			_titulo=data.getStringExtra("titulo");
			etpaises.setText(_titulo);
			actualizaRegistroMto();
			}	
		
		// Runs after every result, including cancelled ones, so the soft keyboard does not pop up
		// on return from a search screen.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}



	/**
	 * The null checks let it be called before onCreate or onCreateView has run, when there is no
	 * record or no controls yet; it then does nothing.
	 */
	public void saveData() {
		/*Siempre que al sistema llegue una llamada para guardar datos
		 *	El fragmento actualizara los datos de su formuario en el objeto
		 *	registro metodo
		 */
		if ((fRegistroMto!=null)&&(etidoportunidades!=null)) {
			actualizaRegistroMto();
		}
		
	}



	/**
	 * Nothing extra is saved to the bundle, because the form state lives in the shared record that
	 * onPause writes.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		 
	}



	
	
	
}
