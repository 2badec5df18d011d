/*
 * Shows the general tab of a treatment record inside the hosting actividadMto and fills it from
 * that activity's record. onCreate takes the record from the activity, onCreateView binds the
 * widgets and their listeners, and onStart copies row 0 of the record's treatment data into them
 * each time the fragment starts. The client and site fields store their ids in view tags. The
 * search-icon and focus listeners route to onClickGeneral, which builds a search Intent. The view
 * icons open the linked client or site in view mode, and onActivityResult writes chosen search
 * results back into the fields.
 */
package com.teltemex.erp.fragmentos.Tratamientos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.Tratamientos.CTratamientos;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoTratamientosGeneral extends Fragment {
	// variables
	private final String LOG_TAG = "test";
	/**
	 * Request code matched in onActivityResult for a client search result; a client choice also
	 * clears the site.
	 */
	private final int c_buscarClientes = 1;
	/**
	 * Request code matched in onActivityResult for a site search result.
	 */
	private final int c_buscarLocales = 2;
	
	/**
	 * Record shared with the hosting actividadMto; the modo_* checks read its action from here, so
	 * it must be assigned before they run.
	 */
	protected CTratamientos fRegistroMto;
	/**
	 * When true, the next focus gain on the client or site field is consumed without building a
	 * search, and the flag is reset.
	 */
	Boolean focusfromothercontrol = false;

	// controles cabecera
	TextView tvtratamientocabecera;
	EditText etidtratamientos;
	
	// Controles Pantalla
	EditText etfechaalta;
	EditText etfechadesde;
	EditText etfechahasta;
	EditText etagentes;
	EditText etformapagos;
	EditText ettiposservicio;
	EditText ettipostratamiento;
	EditText ettitulo;
	EditText etbichos;
	EditText etzonas;
	EditText etpendientecobro;
	EditText etsubtotal;
	EditText etdescuento;
	EditText etprecio;
	EditText etiva;
	EditText ettotal;
	EditText etvalororiginal;
	EditText etvisitascontratadas;
	EditText etzonaatratar;
	EditText etintermediarios;
	EditText etobservaciones;
	CheckBox cbnotificerrada;
	CheckBox cbcondicionespecial;

	EditText etclientes;
	ImageView imgbuscarClientes; 
	ImageView imgmtocliente; 
	EditText etlocales;
	ImageView imgbuscarLocales;
	ImageView imgmtolocal;

	ScrollView scrollmto;
	
	/**
	 * Client id read from the record in cargaRegistroMto; the field's tag carries the same id.
	 */
	String fidclientes = "";
	String fidlocalescliente = "";

	// assigns
	protected void assignRegistro() {
		fRegistroMto = getRegistroMto();
	}

	/**
	 * Casts the host activity, so this fragment only works inside actividadMto.
	 */
	private CTratamientos getRegistroMto() {
		return (CTratamientos) ((actividadMto) getActivity())
				.getRegistroMto();
	}

	private Integer getAccionMto() {
		return fRegistroMto.getAccionMto();
	}

	private boolean modo_view() {
		// Each mode check compares the record's action with one of the maintenance action
		// constants, unboxed to int.
		return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue();
	}

	private boolean modo_insert() {
		return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();
	}

	private boolean modo_update() {
		return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue();
	}

	private boolean modo_delete() {
		return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue();
	}

	// constructor
	public frgMtoTratamientosGeneral() {
	}

	// eventos
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The record is fetched before super.onCreate, so it is already in place when onCreateView
		// and onStart use the modo_* checks.
		assignRegistro();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cargo el layout de la pantalla
		View view = inflater.inflate(R.layout.mto_tratamientos_general,
				container, false);
		scrollmto = (ScrollView) view.findViewById(R.id.scroll_mto_tratamientos_general);
		// controles cabecera
		tvtratamientocabecera = (TextView) view
				.findViewById(R.id.tvtratamientocabecera);
		// campos tipo labels
		TextView tvlabelmonedasubtotal = (TextView) view.findViewById(R.id.tvlabelmonedapendientecobro);
		// The same local variable is reused to put the same currency symbol on four amount labels:
		// pending charge, subtotal, price and total.
		tvlabelmonedasubtotal.setText("\u20ac");
		tvlabelmonedasubtotal = (TextView) view.findViewById(R.id.tvlabelmonedasubtotal);
		tvlabelmonedasubtotal.setText("\u20ac");
		tvlabelmonedasubtotal = (TextView) view.findViewById(R.id.tvlabelmonedaprecio);
		tvlabelmonedasubtotal.setText("\u20ac");
		tvlabelmonedasubtotal = (TextView) view.findViewById(R.id.tvlabelmonedatotal);
		tvlabelmonedasubtotal.setText("\u20ac");
		// Controles Pantalla
		etfechaalta = (EditText) view.findViewById(R.id.etfechaalta);
		etfechadesde = (EditText) view.findViewById(R.id.etfechadesde);
		etfechahasta = (EditText) view.findViewById(R.id.etfechahasta);
		etagentes = (EditText) view.findViewById(R.id.etagentes);
		etformapagos = (EditText) view.findViewById(R.id.etformapagos);
		ettiposservicio = (EditText) view.findViewById(R.id.ettiposservicio);
		ettipostratamiento = (EditText) view.findViewById(R.id.ettipostratamiento);
		ettitulo = (EditText) view.findViewById(R.id.ettitulo);
		etbichos = (EditText) view.findViewById(R.id.etbichos);
		etzonas = (EditText) view.findViewById(R.id.etzonas);
		etpendientecobro = (EditText) view.findViewById(R.id.etpendientecobro);
		etsubtotal = (EditText) view.findViewById(R.id.etsubtotal);
		etdescuento = (EditText) view.findViewById(R.id.etdescuento);
		etprecio = (EditText) view.findViewById(R.id.etprecio);
		etiva = (EditText) view.findViewById(R.id.etiva);
		ettotal = (EditText) view.findViewById(R.id.ettotal);
		etvalororiginal = (EditText) view.findViewById(R.id.etvalororiginal);
		etvisitascontratadas = (EditText) view.findViewById(R.id.etvisitascontratadas);
		etzonaatratar = (EditText) view.findViewById(R.id.etzonaatratar);
		etintermediarios = (EditText) view.findViewById(R.id.etintermediarios);
		etobservaciones = (EditText) view.findViewById(R.id.etobservaciones);
		cbnotificerrada = (CheckBox) view.findViewById(R.id.cbnotificerrada);
		cbcondicionespecial = (CheckBox) view.findViewById(R.id.cbcondicionespecial);
		etclientes = (EditText) view.findViewById(R.id.etclientes);
		etclientes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		// Gaining focus on the client field acts like a click, so moving into it by keyboard
		// reaches onClickGeneral too.
		etclientes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});
		imgbuscarClientes = (ImageView) view.findViewById(R.id.ivbuscarclientes);
		// The search icons start hidden; when shown, a click clears and re-requests focus on the
		// field, and the focus listener does the rest.
		imgbuscarClientes.setVisibility(View.GONE);
		imgbuscarClientes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etclientes.clearFocus();
				etclientes.requestFocus();
			}
		});
		imgmtocliente = (ImageView) view.findViewById(R.id.ivmtocliente);
		imgmtocliente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is taken from the field's tag, which can be a String from
				// cargaRegistroMto or an Integer from onActivityResult; toString covers both, and
				// any parse failure or null tag leaves 0.
				int idobjeto = 0;
				try {
					idobjeto = Integer.parseInt(Utilidades.idTagTovalue(etclientes.getTag().toString()));
				} catch (Exception e) {
				}
				Intent intent = new Intent(getActivity(), actividadMto.class);
				// Opens actividadMto in view mode with option 6 for this client; request code 5
				// has no branch in onActivityResult, so on return only the soft keyboard is
				// hidden.
				intent.putExtra("opcionmto", 6);
				intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
				intent.putExtra("idobjeto", idobjeto);
				startActivityForResult(intent, 5);
			}
		});		
		etlocales = (EditText) view.findViewById(R.id.etlocales);
		etlocales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etlocales.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});
		imgbuscarLocales = (ImageView) view.findViewById(R.id.ivbuscarlocales);
		imgbuscarLocales.setVisibility(View.GONE);
		imgbuscarLocales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etlocales.clearFocus();
				etlocales.requestFocus();
			}
		});
		
		imgmtolocal = (ImageView) view.findViewById(R.id.ivmtolocal);
		imgmtolocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int idobjeto = 0;
				try {
					// Same tag-to-id logic as for the client, here for the site; a failure leaves
					// 0.
					idobjeto = Integer.parseInt(Utilidades.idTagTovalue(etlocales.getTag().toString()));
				} catch (Exception e) {
				}
				Intent intent = new Intent(getActivity(), actividadMto.class);
				// Opens the site in view mode with option 7 and request code 6, which also has no
				// branch in onActivityResult.
				intent.putExtra("opcionmto", 7);
				intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
				intent.putExtra("idobjeto", idobjeto);
				startActivityForResult(intent, 6);
			}
		});		
        // habilito/deshabilito controles
        habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());    
		// Set first from the activity's editing flag; cargaRegistroMto later sets it again from
		// the record mode.
		modo_insert();
		// devuelvo la vista
		return view;
	}
	
	@Override
	public void onStart() {
		// Loads the record into the widgets each time the fragment starts, after onCreateView has
		// bound them.
		cargaRegistroMto();
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
    /**
     * Every value comes from row 0 of the record's treatment data, so that data must hold at least
     * one row.
     */
    public void cargaRegistroMto() {
    	// datos registro
		if (modo_insert()){
			tvtratamientocabecera.setText(getResources().getString(R.string.nuevotratamiento));
		} else {
			// Outside insert mode the header shows the service and treatment ids as "<label>:
			// idservicios / idtratamientos", but only when the activity has a record.
			if (((actividadMto) getActivity()).getRegistroMto() != null) {
				tvtratamientocabecera.setText(getResources().getString(R.string.servicio)+": "+getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "idservicios").asString() + " / "+getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "idtratamientos").asString());
			}
		}
		// descriptivo
		etagentes.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "agentes").asString());
		etformapagos.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "formapagos").asString());
		ettiposservicio.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "tiposservicio").asString());
		ettipostratamiento.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "tipostratamiento").asString());
		ettitulo.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "titulo").asString());
		etbichos.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "bichos").asString());
		etzonas.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "zonas").asString());
		etzonaatratar.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "zonaatratar").asString());
		etintermediarios.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "intermediarios").asString());
		// Both observation columns are joined with a line break in one text box.
		etobservaciones.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "observacionesservicio").asString()+"\n"+getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "observaciones").asString());
		// A stored integer other than 0 checks the box; 0 leaves it unchecked.
		cbnotificerrada.setChecked(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "notificerrada").asInteger() != 0);
    	cbcondicionespecial.setChecked(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "condicionespecial").asInteger() != 0);
		// Each date is formatted with the app context, and any failure shows an empty field
		// instead of stopping the load.
		try {
			etfechaalta.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "fechaalta").asDateString(AgoraERP.getAppContext()));
		} catch (Exception e) {
			etfechaalta.setText("");
		}
		try {
			etfechadesde.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "fechadesde").asDateString(AgoraERP.getAppContext()));
		} catch (Exception e) {
			etfechadesde.setText("");
		}
		try {
			etfechahasta.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "fechahasta").asDateString(AgoraERP.getAppContext()));
		} catch (Exception e) {
			etfechahasta.setText("");
		}
		// Each amount is parsed from its string form and then formatted with 2 decimals. For
		// example "12.5" parses to 12.5 and is passed on as "12.5". An empty or non-numeric value
		// throws, falls back to 0.0 and is passed on as "0.0".
		Double xdato;
		try {
			xdato = Double.parseDouble(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "pendientecobro").asString());
		} catch (Exception e) {
			xdato = 0.0;
		}
		etpendientecobro.setText(Utilidades.mostrarDatoDecimal(xdato.toString(), 2));
		try {
			xdato = Double.parseDouble(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "subtotal").asString());
		} catch (Exception e) {
			xdato = 0.0;
		}
		etsubtotal.setText(Utilidades.mostrarDatoDecimal(xdato.toString(), 2));
		try {
			xdato = Double.parseDouble(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "precio").asString());
		} catch (Exception e) {
			xdato = 0.0;
		}
		etprecio.setText(Utilidades.mostrarDatoDecimal(xdato.toString(), 2));
		try {
			xdato = Double.parseDouble(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "total").asString());
		} catch (Exception e) {
			xdato = 0.0;
		}
		ettotal.setText(Utilidades.mostrarDatoDecimal(xdato.toString(), 2));
		try {
			xdato = Double.parseDouble(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "valororiginal").asString());
		} catch (Exception e) {
			xdato = 0.0;
		}
		etvalororiginal.setText(Utilidades.mostrarDatoDecimal(xdato.toString(), 2));
		// Contracted visits are shown as the raw string, without decimal formatting.
		etvisitascontratadas.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "visitascontratadas").asString());
		try {
			xdato = Double.parseDouble(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "descuento").asString());
		} catch (Exception e) {
			xdato = 0.0;
		}
		etdescuento.setText(Utilidades.mostrarDatoDecimal(xdato.toString(), 2));
		try {
			xdato = Double.parseDouble(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "iva").asString());
		} catch (Exception e) {
			xdato = 0.0;
		}
		etiva.setText(Utilidades.mostrarDatoDecimal(xdato.toString(), 2));
		
		// clientes
		fidclientes = getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "idclientes").asString();
		etclientes.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "clientes").asString());
		etclientes.setTag(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "idclientes").asString());
		// locales
		fidlocalescliente = getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "idlocalescliente").asString();
		etlocales.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "localescliente").asString());
		etlocales.setTag(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "idlocalescliente").asString());
		// Called after the values are filled; enables editing only in insert or update mode and
		// replaces the state set in onCreateView.
		habilitaControlesEdicion((modo_insert() || modo_update()));
    }	
    
	@Override
	public void onPause() {
		// Runs every time the fragment pauses, before the superclass.
		actualizaRegistroMto();
		super.onPause();
	}

	@Override	
	public void onStop() {
		super.onStop();
	}
	
	public void actualizaRegistroMto(){
	}
	
    /**
     * Most fields follow the flag, but a few are always disabled, and the two view icons stay
     * enabled so the linked client or site can be opened even in read-only mode.
     */
    public void habilitaControlesEdicion(Boolean habilita){
		// campos
		etfechaalta.setEnabled(habilita);
		etfechadesde.setEnabled(habilita);
		etfechahasta.setEnabled(habilita);
		etagentes.setEnabled(habilita);
		etformapagos.setEnabled(habilita);
		ettiposservicio.setEnabled(habilita);
		ettipostratamiento.setEnabled(habilita);
		etzonas.setEnabled(habilita);
		ettitulo.setEnabled(habilita);
		// Pests, pending charge, original value and contracted visits stay disabled whatever the
		// flag.
		etbichos.setEnabled(false);
		etpendientecobro.setEnabled(false);
		etvalororiginal.setEnabled(false);
		etvisitascontratadas.setEnabled(false);
		etsubtotal.setEnabled(habilita);
		etdescuento.setEnabled(habilita);
		etprecio.setEnabled(habilita);
		etiva.setEnabled(habilita);
		ettotal.setEnabled(habilita);
		etzonaatratar.setEnabled(habilita);
		etintermediarios.setEnabled(habilita);
		etobservaciones.setEnabled(habilita);
		// clientes
		etclientes.setEnabled(habilita);
		imgmtocliente.setEnabled(true);
		imgbuscarClientes.setEnabled(habilita);
		// locales
		etlocales.setEnabled(habilita);
		imgmtolocal.setEnabled(true);
		imgbuscarLocales.setEnabled(habilita);
    }
	
	
	/**
	 * Only the client and site fields are handled. A focus gain goes to onClickGeneral unless
	 * focusfromothercontrol is set, in which case the flag is cleared and that one focus gain is
	 * skipped. Losing focus does nothing.
	 */
	public void onFocusChangeGeneral(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.etclientes:
			if (focusfromothercontrol && hasFocus){
				focusfromothercontrol = false;
			} else if (hasFocus){
				onClickGeneral(v);
			}
			break;			
		case R.id.etlocales:
			if (focusfromothercontrol && hasFocus){
				focusfromothercontrol = false;
			} else if (hasFocus){
				onClickGeneral(v);
			}
			break;			
		}
	}

	/**
	 * Each branch builds a BuscadorFromWeb Intent for a table, a search column and options in
	 * extras: fast search off, data loaded on open, no "all" option and a window title from
	 * resources.
	 */
	public void onClickGeneral(View v) {
		switch (v.getId()) {
		case R.id.etclientes:
		case R.id.ivbuscarclientes:
			Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
			intent.putExtra("tabla", "clientes");				
			intent.putExtra("columna", "titulo");				
			// Display expression for each result row: the client id converted to text, " - ", then
			// the title, with null parts replaced by empty text.
			intent.putExtra("columnasAmostrar", "(isnull( ''+CONVERT(varchar(10),idclientes),'')+' - '+isnull(''+titulo,''))");	
			intent.putExtra("busquedarapida", false);	
			intent.putExtra("cargardatosalinicio", true);	
			// An empty client is not accepted here, unlike the site search below.
			intent.putExtra("admitenull", false);	
			intent.putExtra("mostraropciontodos", false);	
			intent.putExtra("tituloventana", getResources().getString(R.string.cliente));	
			break;
		case R.id.etlocales:
		case R.id.ivbuscarlocales:
			Intent intent2 = new Intent(getActivity(), BuscadorFromWeb.class);
			intent2.putExtra("tabla", "localescliente");				
			intent2.putExtra("columna", "titulo");				
			// The site search is filtered on idclientes, using the id taken from the client
			// field's tag, so that tag must be set first, as cargaRegistroMto does.
			intent2.putExtra("columna2", "idclientes");				
			intent2.putExtra("columna2valor", Utilidades.idTagTovalue(etclientes.getTag().toString()));				
			intent2.putExtra("busquedarapida", false);	
			intent2.putExtra("cargardatosalinicio", true);	
			// An empty site is accepted.
			intent2.putExtra("admitenull", true);	
			intent2.putExtra("mostraropciontodos", false);	
			intent2.putExtra("tituloventana", getResources().getString(R.string.local));	
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RECOGER EL RETORNO DE CADA CONTROL
		if (requestCode == c_buscarClientes && resultCode == Activity.RESULT_OK) {
			// The chosen id is stored as an Integer tag, or -1 if the extra is missing; the title
			// is shown as the text.
			int id = data.getIntExtra("id", -1);
			etclientes.setTag(id);
			String titulo = data.getStringExtra("titulo");
			etclientes.setText(titulo);
			// borro el local si me han cambiado el cliente
			etlocales.setText("");
			etlocales.setTag("");
			actualizaRegistroMto();
			((actividadMto) getActivity()).cargarDatosAux("cliente", id, titulo, 0, 0, 0, 0);
		}
		if (requestCode == c_buscarLocales && resultCode == Activity.RESULT_OK) {
			// The site choice only updates the site field and leaves the client unchanged.
			int id = data.getIntExtra("id", -1);
			etlocales.setTag(id);
			String titulo = data.getStringExtra("titulo");
			etlocales.setText(titulo);
			actualizaRegistroMto();
		}
		// Runs after every result, matched or not, and keeps the soft keyboard hidden when
		// returning to this screen.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public void saveData() {
		// Returns quietly when no record was assigned or the id field is null.
		if (fRegistroMto==null || etidtratamientos==null) return;
		actualizaRegistroMto();
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState){
    	// Only the default state is saved; the screen reloads its values from the activity's
    	// record in onStart.
    	super.onSaveInstanceState(outState);
    }	
	
}
