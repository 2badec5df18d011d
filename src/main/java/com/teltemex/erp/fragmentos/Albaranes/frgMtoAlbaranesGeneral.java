/*
 * Edits the general tab of a sales document. The form is bound to row 0 of the record that the
 * host actividadMto returns, through its getRegistroMto. onStart runs cargaRegistroMto, which
 * copies the record's fields into the widgets. onPause runs actualizaRegistroMto, which writes the
 * widgets back, and so does every accepted search result. Each lookup field keeps its id in the
 * view tag and its display name in the text. The field opens a BuscadorFromWeb or BuscadorFromDB
 * screen when clicked or focused. The choice comes back through onActivityResult, keyed by the c_*
 * request codes. Which controls are enabled depends on the maintenance action (insert, update,
 * view) and on whether a client id is set.
 */
package com.teltemex.erp.fragmentos.Albaranes;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;

/**
 * Controlador fragmento mantenimiento albaranes
 */
public class frgMtoAlbaranesGeneral extends Fragment {
	private final String LOG_TAG = "test";
	/**
	 * Document record shared with the host activity, set by assignRegistro in onCreate. The mode
	 * checks below read it, so it must be set before onCreateView runs.
	 */
	protected CDocumentoVentas fRegistroMto;
	/**
	 * Caches the host's record in fRegistroMto. It must run before any modo_* call, because those
	 * dereference the field.
	 */
	protected void assignRegistro() {
		fRegistroMto = getRegistroMto();
	}

	/**
	 * Casts the host to actividadMto and its record to CDocumentoVentas, and throws
	 * ClassCastException if either is another type. cargaRegistroMto calls this every time instead
	 * of reading the cached fRegistroMto.
	 */
	private CDocumentoVentas getRegistroMto() {
		actividadMto mainActivity = (actividadMto) getActivity();
		return (CDocumentoVentas) mainActivity.getRegistroMto();
	}

	/**
	 * Action code stored on the record; the modo_* checks compare it by int value against the
	 * constantes action codes.
	 */
	private Integer getAccionMto() {
		return this.fRegistroMto.getAccionMto();
	}
	
	private boolean modo_view() {
		return getAccionMto().intValue() == constantes.c_ACCION_MTO_VIEW.intValue();
	}

	private boolean modo_insert() {
		return getAccionMto().intValue() == constantes.c_ACCION_MTO_INSERT.intValue();
	}

	private boolean modo_update() {
		return getAccionMto().intValue() == constantes.c_ACCION_MTO_UPDATE.intValue();
	}
	
	private boolean modo_delete() {
		return getAccionMto().intValue() == constantes.c_ACCION_MTO_DELETE.intValue();
	}

	/**
	 * The widget fields are assigned in onCreateView and are null before it runs, which is why
	 * saveData checks etidalbaclic.
	 */
	EditText etidalbaclic;
	EditText etnumero;
	EditText etidejercicio;
	EditText etconcepto;
	EditText etformapagos, etalmacenes, etcajas;
	EditText ettotaldocumento;
	CheckBox cbverificado;

	EditText etlocales, etclientes;
	EditText etseries, etidseries;
	EditText etestadoalbacli;
	
	ImageButton btnlayoutotrosdatos;
	
	ScrollView scrollmto;

	TextView tvlayoutotrosdatos;

	DateDisplayPicker ddpfecha;
	
	private LinearLayout layoutotrosdatos;

	ImageView imgmtocliente;
	ImageView imgmtolocal;
	ImageView imgbuscarSeries;
	ImageView imgbuscarClientes;
	ImageView imgbuscarLocales;
	ImageView imgbuscarEstadoalbacli;
	ImageView imgbuscarFormapagos, imgbuscarCajas, imgbuscarAlmacenes;

	//Codigos de las llamadas de buscadores
	private final int c_buscarClientes = 1;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
	 * search screen produced a result.
	 */
	private final int c_buscarEstadoalbacli = 2;
	private final int c_buscarFormaPagos = 3;
	private final int c_buscarCajas = 4;
	private final int c_buscarAlmacenes = 5;
	private final int c_buscarProvincias = 6;
	private final int c_buscarPaises = 7;
	private final int c_buscarCif = 8;
	private final int c_buscarNosconocenpor = 9;
	private final int c_buscarSeries = 10;
	private final int c_buscarLocales = 11;
	private final int c_crearcliente = 12;
	private final int c_buscarIntermediarios = 13;


	//Indica que el foco lo ha dado otro control y no debe abrirse el buscador
	Boolean focusfromothercontrol = false;

	//Variables de la clase
	String fidclientes = "";
	
	//Menu popup:
	PopupMenu popupmenufichaclientes;
	/**
	 * Anchor view for the client popup menu and the button that shows it;
	 * configuraMenuPopupClientes builds the menu on this view, so the field must be set first.
	 */
	private ImageView fiviconomenuclientes;
	
	/**
	 * Preferencias object used to read the simple-budget option and to pass the id and title of a
	 * newly created client back from the insert screen.
	 */
	Preferencias _p;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The record is fetched before super.onCreate, so that fRegistroMto is already available
		// when onCreateView later calls modo_insert.
		assignRegistro();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mto_albaranes_general,
				container, false);

		//Obtenemos una referencia a nuestro ScrollView
		scrollmto = (ScrollView)view.findViewById(R.id.scroll_mto_albaranes_general);
		
		//Obtenemos una referencia a las preferencias
		_p=new Preferencias(AgoraERP.getAppContext(), false);		
		
		//Obtenemos una referencia a los campos de la interfaz
		TextView tvNumero = (TextView)view.findViewById(R.id.tvnumero);
		TextView tvTotalDocumento = (TextView)view.findViewById(R.id.tvtotaldocumento);
		TextView tvLabelMonedaTotalDocumento = (TextView)view.findViewById(R.id.tvlabelmonedatotaldocumento);
		// Fixes the currency label next to the document total to the euro sign.
		tvLabelMonedaTotalDocumento.setText("\u20ac");

		etidalbaclic = (EditText)view.findViewById(R.id.etidalbaclic);
		etnumero = (EditText)view.findViewById(R.id.etnumero);
		etidejercicio = (EditText)view.findViewById(R.id.etidejercicio);
		etconcepto = (EditText)view.findViewById(R.id.etconcepto);
		cbverificado = (CheckBox)view.findViewById(R.id.cbverificado);
		ddpfecha = (DateDisplayPicker) view.findViewById(R.id.dddfecha);
		ettotaldocumento = (EditText)view.findViewById(R.id.ettotaldocumento);

		layoutotrosdatos = (LinearLayout)view.findViewById(R.id.layoutotrosdatos);
		tvlayoutotrosdatos = (TextView)view.findViewById(R.id.tvlayoutotrosdatos);		
		btnlayoutotrosdatos = (ImageButton) view.findViewById(R.id.btnlayoutotrosdatos);
		btnlayoutotrosdatos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Set so that a search field gaining focus from this toggle does not open its search
				// screen. It is lowered again at the end.
				focusfromothercontrol= true;
				// Only GONE and VISIBLE are handled: GONE expands the section and shows the
				// collapse icon, VISIBLE hides it and shows the expand icon, and any other
				// visibility leaves both unchanged.
				if (layoutotrosdatos.getVisibility()==View.GONE) {
					layoutotrosdatos.setVisibility(View.VISIBLE);
					ImageView imgbuscar = (ImageView) view.findViewById(R.id.btnlayoutotrosdatos);
					imgbuscar.setImageResource(R.drawable.ic_collapse_32);
					focusfromothercontrol= true;
				}
				else if (layoutotrosdatos.getVisibility()==View.VISIBLE){
					layoutotrosdatos.setVisibility(View.GONE);
					ImageView imgbuscar = (ImageView) view.findViewById(R.id.btnlayoutotrosdatos);
					imgbuscar.setImageResource(R.drawable.ic_expand_32);
				}
				focusfromothercontrol = false;
			}
		});

		//Series
		etidseries = (EditText)view.findViewById(R.id.etidseries);
		etseries = (EditText)view.findViewById(R.id.etseries);
		// Every lookup field gets two listeners. The focus listener opens the search when the
		// field first gains focus, and the click listener opens it again when an already focused
		// field is tapped.
		etseries.setOnClickListener(new EditText.OnClickListener() {
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etseries.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarSeries = (ImageView) view.findViewById(R.id.ivbuscarseries);
		// Clearing focus and then requesting it makes the field gain focus anew even if it already
		// had it, so onFocusChangeGeneral fires and opens the series search. If the field is
		// disabled it cannot take focus and nothing opens.
		imgbuscarSeries.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				etseries.clearFocus();
				etseries.requestFocus();
			}
		});

		etclientes = (EditText)view.findViewById(R.id.etclientes);
		etclientes .setOnClickListener(new EditText.OnClickListener() {
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etclientes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarClientes = (ImageView) view.findViewById(R.id.ivbuscarclientes);
		imgbuscarClientes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				etclientes.clearFocus();
				etclientes.requestFocus();
			}
		});

		imgmtocliente = (ImageView) view.findViewById(R.id.ivmtocliente);
		imgmtocliente .setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				ver_cliente();
			}
		});
		// Starts hidden; none of the code here makes it visible again, but ver_cliente can still
		// be reached from the client popup menu.
		imgmtocliente.setVisibility(View.GONE);
		
		etlocales = (EditText)view.findViewById(R.id.etlocales);
		etlocales.setOnClickListener(new EditText.OnClickListener() {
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
		imgbuscarLocales.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				etlocales.clearFocus();
				etlocales.requestFocus();
			}
		});

		imgmtolocal = (ImageView) view.findViewById(R.id.ivmtolocal);
		imgmtolocal .setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				// The tag may hold a String or an Integer, so it is converted with toString and
				// idTagTovalue before parsing; a null tag or a non-numeric value falls back to id
				// 0.
				int idalbcli = 0;
				try {
					idalbcli = Integer.parseInt(Utilidades.idTagTovalue(etlocales.getTag().toString()));
				} catch(Exception e) {
					idalbcli = 0;
				}

				// Opens actividadMto in view mode on the selected local, using option 7 and
				// request code 6; onActivityResult has no branch for code 6, so nothing is read
				// back.
				Intent i = new Intent(getActivity(), actividadMto.class);
				i.putExtra("opcionmto", 7);
				i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
				i.putExtra("idobjeto", idalbcli);
				startActivityForResult(i, 6);	//Esto inicia un subIntent

			}
		});
		
		//Editbox estados
		etestadoalbacli = (EditText)view.findViewById(R.id.etestadoalbacli);
		etestadoalbacli.setOnClickListener(new EditText.OnClickListener() {
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etestadoalbacli.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarEstadoalbacli = (ImageView) view.findViewById(R.id.ivbuscarestadoalbacli);
		imgbuscarEstadoalbacli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				etestadoalbacli.clearFocus();
				etestadoalbacli.requestFocus();
			}
		});

		etformapagos = (EditText)view.findViewById(R.id.etformapagos);
		etformapagos.setOnClickListener(new EditText.OnClickListener() {
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etformapagos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarFormapagos = (ImageView) view.findViewById(R.id.ivbuscarformapagos);
		imgbuscarFormapagos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				etformapagos.clearFocus();
				etformapagos.requestFocus();
			}
		});

		etcajas = (EditText)view.findViewById(R.id.etcajas);
		etcajas.setOnClickListener(new EditText.OnClickListener() {
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etcajas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarCajas = (ImageView) view.findViewById(R.id.ivbuscarcajas);
		imgbuscarCajas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				etcajas.clearFocus();
				etcajas.requestFocus();
			}
		});

		etalmacenes = (EditText)view.findViewById(R.id.etalmacenes);
		etalmacenes.setOnClickListener(new EditText.OnClickListener() {
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etalmacenes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarAlmacenes = (ImageView) view.findViewById(R.id.ivbuscaralmacenes);
		imgbuscarAlmacenes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				etalmacenes.clearFocus();
				etalmacenes.requestFocus();
			}
		});
		
		//Menu popup fichas clientes:
		fiviconomenuclientes = (ImageView) view.findViewById(R.id.iviconomenuclientes);
		fiviconomenuclientes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { //Boton pulsar
				popupmenufichaclientes.show();
			}
		});

		
		configuraMenuPopupClientes();
				
		// First enable pass, driven by the activity's editing flag; fidclientes is still empty
		// here, so the client-dependent fields start disabled until cargaRegistroMto runs its own
		// pass in onStart.
		habilitaControlesEdicion(((actividadMto)getActivity()).getEditando()); //Habilitar controles
		
		//Presupuestos simples
		if (modo_insert()){
			// A new document has no number, verification state or total yet, so those widgets are
			// hidden in insert mode.
			tvNumero.setVisibility(View.GONE);
			etnumero.setVisibility(View.GONE);
			cbverificado.setVisibility(View.GONE);
			tvTotalDocumento.setVisibility(View.GONE);
			tvLabelMonedaTotalDocumento.setVisibility(View.GONE);
			ettotaldocumento.setVisibility(View.GONE);
			
			// When the simple-budget preference is on, eight more rows are hidden: number, fiscal
			// year, dates, total, status, payment method, cash box and warehouse. This leaves
			// mainly the concept and client fields.
			if (_p.getPresupuestosSimples()){
				((TableLayout)view.findViewById(R.id.filanumero)).setVisibility(View.GONE);
				((TableLayout)view.findViewById(R.id.filaejercicio)).setVisibility(View.GONE);
				((TableLayout)view.findViewById(R.id.filafechas)).setVisibility(View.GONE);
				((LinearLayout)view.findViewById(R.id.filatotal)).setVisibility(View.GONE);
				((LinearLayout)view.findViewById(R.id.filaestado)).setVisibility(View.GONE);
				((LinearLayout)view.findViewById(R.id.filaformapago)).setVisibility(View.GONE);
				((LinearLayout)view.findViewById(R.id.filacaja)).setVisibility(View.GONE);
				((LinearLayout)view.findViewById(R.id.filaalmacen)).setVisibility(View.GONE);
				
				// With most rows hidden, focus goes straight to the concept, which is not a lookup
				// field and so opens no search.
				etconcepto.requestFocus();
			}
		}

		return view;
	}
	
	private void nuevo_cliente(){
		// A client can only be created while inserting a document; in any other mode a warning
		// dialog is shown and nothing is launched.
		if(!modo_insert()){
			//Operación no permitida fuera del modo inserción
			Utilidades.muestraVentanaMensaje(getActivity(), 
				getResources().getString(R.string.aviso),
				getResources().getString(R.string.operacionnopermitida),
				1);
			
			return;
		}

		// Clears the keys that onActivityResult later reads for the new client. A value left over
		// from an earlier insert then cannot be taken for this one, because an id of 0 is ignored.
		_p.setValue("lastinsert_id", "0");
		_p.setValue("lastinsert_titulo", "");	
		_p.save();
		
		// Opens actividadMto in insert mode with option 6; the result returns with request code
		// c_crearcliente.
		Intent i = new Intent(getActivity(), actividadMto.class);
		i.putExtra("opcionmto", 6);
		i.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
		startActivityForResult(i, c_crearcliente);	//Esto inicia un subIntent
	}
	
    private void ver_cliente(){
		// Reads the client id from the etclientes tag, defaulting to 0 on a null tag or a parse
		// failure, and opens actividadMto on that client in view mode.
		int idcliente = 0;
		try {
			idcliente = Integer.parseInt(Utilidades.idTagTovalue(etclientes.getTag().toString()));
		}
		catch(Exception e) {
			idcliente = 0;
		}

		Intent i = new Intent(getActivity(), actividadMto.class);
		i.putExtra("opcionmto", 6);
		i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
		i.putExtra("idobjeto", idcliente);
		startActivityForResult(i, 6);	//Esto inicia un subIntent
	}
	
	protected void configuraMenuPopupClientes(){
		//Menu popup
		popupmenufichaclientes = new PopupMenu(getActivity(), fiviconomenuclientes);
		MenuInflater inflaterPopup = popupmenufichaclientes.getMenuInflater();
		inflaterPopup.inflate(R.menu.menu_popup_add_view, popupmenufichaclientes.getMenu());

		popupmenufichaclientes.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// "add" creates a client (insert mode only) and "view" opens the current one;
				// other item ids fall through.
				switch (item.getItemId()) {
					case R.id.add:
						nuevo_cliente();
						break;
						
					case R.id.view:
						ver_cliente();
						break;
				}
				
				// Returns true for every item, marking the click as handled even for ids the
				// switch does not match.
				return true;
			}
		});
	}

	/**
	 * The record is reloaded into the widgets on every start, including on return from a search
	 * screen, before the superclass's onStart.
	 */
	@Override
	public void onStart() {
		//Cargar datos del registro
		cargaRegistroMto();  
		
		super.onStart();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Copies row 0 of the document record into the widgets. Lookup fields get their name as text
	 * and their id as tag, and actualizaRegistroMto later reads those tags back. Every tag must be
	 * set here before that method runs, because it calls toString on each one.
	 */
	public void cargaRegistroMto() {
    	//Set values
    	if (!modo_insert())
    		etidalbaclic.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "id"+this.getRegistroMto().getNombreTablaMaestra()).asString());

    	// The record id is only shown outside insert mode, where it already exists; its column
    	// name is "id" followed by the master table name.
    	ddpfecha.setDate(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "fecha").asDate());
    	    	
    	// The box is ticked only when the value's string form is exactly "1". The colour check
    	// below uses asInteger: 0 paints the text red, 1 uses the action bar colour, and any other
    	// value keeps the current colour.
    	cbverificado.setChecked (this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "verificado").toString().equals("1"));

    	//Coloreamos el checkbox según su valor
    	if (this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "verificado").asInteger() == 0 )
        	cbverificado.setTextColor(getResources().getColor(R.color.rojo));
    	else if (this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "verificado").asInteger() == 1 )
        	cbverificado.setTextColor(getResources().getColor(R.color.fondoactionbar));
    	
		etnumero.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "numero").asString());
		etidejercicio.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idejercicio").asString());
		etconcepto.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "concepto").asString());
		// The total goes through mostrarDatoDecimal for display; actualizaRegistroMto applies
		// guardarDatoDecimal on the way back.
		ettotaldocumento.setText(Utilidades.mostrarDatoDecimal(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "totaldocumento").asString()));
		
		etidseries.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idseries").asString());
		etseries.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "series").asString());
		// The series id is placed both in the hidden etidseries text and in the tag of etseries,
		// and the tag is what gets saved.
		etseries.setTag(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idseries").asString());
		
		// fidclientes drives the enable rules: "" or "-1" means no client, and series, locales and
		// payment method stay disabled.
		fidclientes = this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idclientes").asString();
		etclientes.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "clientes").asString());
		etclientes.setTag(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idclientes").asString());
		
		etlocales.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "localescliente").asString());
		etlocales.setTag(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idlocalescliente").asString());
		
		etestadoalbacli.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, getRegistroMto().getCampoEstado()).asString());
		etestadoalbacli.setTag(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "id"+getRegistroMto().getCampoEstado()));

		etformapagos.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "formapagos").asString());
		etformapagos.setTag(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idformapagos").asString());
		
		etcajas.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "cajas").asString());
		etcajas.setTag(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idcajas").asString());
		
		etalmacenes.setText(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "almacenes").asString());
		etalmacenes.setTag(this.getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idalmacenes").asString());

		// Second enable pass: editable only in insert or update mode, now using the client id just
		// loaded.
		habilitaControlesEdicion(modo_insert() || modo_update()); //Habilitar controles
    }

	/**
	 * Copies the current client's defaults into the form and the record. The id goes to
	 * fidclientes, and payment method and series go to the widgets. The carrier and the discounts
	 * are written directly to the document record. It then saves the widgets back and shows the
	 * client's comment, if any.
	 */
	public void actualizaCliente(){
		//Actualizar id del cliente
		this.fidclientes = this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idclientes").asString();

		//Actualizar valores por defecto
		etformapagos.setText(this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "formapagos").asString());
		etformapagos.setTag(this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idformapagos").asString());
		
		// Series is taken from the client as a default, both into the hidden id field and the
		// visible name and tag.
		etidseries.setText(this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idseries").asString());
		etseries.setText(this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "series").asString());
		etseries.setTag(this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idseries").asString());

		String idtransportistas = this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idtransportistas").asString();
		String transportistas = this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "transportistas").asString();
		// The carrier has no widget on this tab, so it is written straight into the document
		// record.
		this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idtransportistas").setValue(idtransportistas);
		this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "transportistas").setValue(transportistas);

		Double dtoprontopagocli = 0.0;
		// A missing or non-numeric early-payment discount becomes 0.0; for example "2.5" parses to
		// 2.5 and is stored below as "2.5".
		try {
			dtoprontopagocli  = Double.parseDouble(this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "dtoprontopago").asString());
		} catch(Exception e) {
			dtoprontopagocli = 0.0;
		}
		
		//Resetear todos los descuentos previos:
		this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "descuentopp").setValue(Double.toString(dtoprontopagocli));
		// The early-payment discount takes the client's value, while the general discount, IRPF
		// and financial surcharge are all reset to "0".
		this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "descuento").setValue("0");
		this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "irpf").setValue("0");
		this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "recfinanciero").setValue("0");

		//Actualizar campos UI
		habilitaControlesEdicion(true); //Habilitar controles
		// Enabling is forced to true because a client has just been chosen. The widgets are then
		// written back so the payment method and series set above reach the record.
		actualizaRegistroMto();

		//Comentario cliente
		String comentariocli = this.fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "comentariocli").asString();
		// The comment dialog appears only when the client's comment is non-empty.
		if (comentariocli.length()>0)
			Utilidades.muestraVentanaMensaje(getActivity(), getActivity().getResources().getString(R.string.aviso), comentariocli, 0);
	}

	/**
	 * Writing the widgets back before pausing keeps the shared record current when the user leaves
	 * this tab or the activity.
	 */
	@Override
	public void onPause() {	
    	//Guardar valores en el registro ficha
		actualizaRegistroMto();

		super.onPause();
	}	
	
	@Override
    public void onStop() {
        super.onStop();
    }
		
	/**
	 * Writes the widgets into row 0 of the record. Only the id field depends on the mode and is
	 * skipped in insert mode; every line after it runs in all modes. Each lookup id is read from
	 * its view's tag through idTagTovalue, so a null tag throws here.
	 */
	public void actualizaRegistroMto() {
		if (!modo_insert())
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "id"+fRegistroMto.getNombreTablaMaestra()).setValue(etidalbaclic.getText().toString());

			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "numero").setValue(etnumero.getText().toString());
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idejercicio").setValue(etidejercicio.getText().toString());
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "concepto").setValue(etconcepto.getText().toString());	    	
			// Tags can be a String set by cargaRegistroMto or an Integer set by onActivityResult;
			// toString plus idTagTovalue turns both into the stored id value.
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idlocalescliente").setValue(Utilidades.idTagTovalue(etlocales.getTag().toString()));
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "localescliente").setValue(etlocales.getText().toString());	    	
        	
			// The date is stored in the picker's ISO form, independent of how it is displayed.
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "fecha").setValue(ddpfecha.getDateAsISO());
			// The checkbox maps back to "1" or "0", the same values cargaRegistroMto tests when
			// loading.
			String valorverificado = cbverificado.isChecked()?"1":"0";
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "verificado").setValue(valorverificado);
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "totaldocumento").setValue(Utilidades.guardarDatoDecimal(ettotaldocumento.getText().toString()));
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idseries").setValue(Utilidades.idTagTovalue(etseries.getTag().toString()));
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "series").setValue(etseries.getText().toString());
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idclientes").setValue(Utilidades.idTagTovalue(etclientes.getTag().toString()));
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "clientes").setValue(etclientes.getText().toString());
		
			//Estados
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "id"+fRegistroMto.getCampoEstado()).setValue(Utilidades.idTagTovalue(etestadoalbacli.getTag().toString()));
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, fRegistroMto.getCampoEstado()).setValue(etestadoalbacli.getText().toString());	    	

			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idformapagos").setValue(Utilidades.idTagTovalue(etformapagos.getTag().toString()));
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "formapagos").setValue(etformapagos.getText().toString());
			
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idcajas").setValue(Utilidades.idTagTovalue(etcajas.getTag().toString()));
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "cajas").setValue(etcajas.getText().toString());
			
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idalmacenes").setValue(Utilidades.idTagTovalue(etalmacenes.getTag().toString()));
			this.fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "almacenes").setValue(etalmacenes.getText().toString());
	}
	
	/**
	 * Sets the enabled state of every widget. estado says whether editing is allowed. Most lookups
	 * also need a client, meaning fidclientes is neither "" nor "-1". Some need insert mode as
	 * well.
	 */
	public void habilitaControlesEdicion(Boolean estado){
    	// Id, number, fiscal year, date, verified and total are always read-only here, whatever
    	// estado is.
    	etidalbaclic.setEnabled(false);
    	etnumero.setEnabled(false);
    	etidejercicio.setEnabled(false);
    	etconcepto.setEnabled(estado);
    	ddpfecha.setEnabled(false);
    	cbverificado.setEnabled(false);
    	ettotaldocumento.setEnabled(false);
    	
    	etidseries.setEnabled(false);
    	// Series is editable only when editing, inserting and a client is set. For example, an
    	// insert with fidclientes "-1" leaves it disabled, and a client id of "15" enables it.
    	etseries.setEnabled(estado && modo_insert() && !fidclientes.equals("") && !fidclientes.equals("-1"));
		imgbuscarSeries.setEnabled( estado && modo_insert() && !fidclientes.equals("") && !fidclientes.equals("-1"));
    	
    	etclientes.setEnabled( estado && modo_insert());
    	// The client-view icon stays enabled in every mode, since viewing a client changes
    	// nothing.
    	imgmtocliente.setEnabled( true );
    	imgbuscarClientes.setEnabled( estado );
    	
		// The local lookup and its view icon depend on a client because the local search is
		// filtered by the client id; the view icon ignores estado.
		imgbuscarLocales .setEnabled( estado && !fidclientes.equals("") && !fidclientes.equals("-1"));
		etlocales.setEnabled( estado && !fidclientes.equals("") && !fidclientes.equals("-1"));
		imgmtolocal.setEnabled( !fidclientes.equals("") && !fidclientes.equals("-1"));
		
    	etestadoalbacli.setEnabled(false);
		imgbuscarEstadoalbacli.setEnabled(false);

    	etformapagos.setEnabled(estado && !fidclientes.equals("")&& !fidclientes.equals("-1"));
		imgbuscarFormapagos.setEnabled(estado && !fidclientes.equals("") && !fidclientes.equals("-1"));

		// Cash box can be chosen only while inserting; the warehouse only needs estado.
		etcajas.setEnabled(estado && modo_insert());
		imgbuscarCajas.setEnabled(estado && modo_insert());

		etalmacenes.setEnabled(estado);
		imgbuscarAlmacenes.setEnabled(estado);
	}
	
	//Editext para buscador de items
	public void onFocusChangeGeneral(View view, boolean hasFocus) {
		// Only fields that were given this listener reach it; the other ids in the case list
		// simply share the same handling.
		switch (view.getId()) {
			case R.id.etalmacenes:
			case R.id.etcajas:
			case R.id.etclientes:
			case R.id.etestadoalbacli:
			case R.id.etformapagos:
			case R.id.etintermediarios:
			case R.id.etlocales:
			case R.id.etnosconocenpor:
			case R.id.etpaises:
			case R.id.etprovincias:
			case R.id.etseries:
				//Si el focus se establece desde otro control, no hay que buscar ningun item
				if (focusfromothercontrol && hasFocus) {
					// The flag is cleared on the first focus it suppresses, so only one focus gain
					// is ignored.
					focusfromothercontrol = false;
					break;
				}

				//Conseguir el foco
				if (hasFocus) {
					// Losing focus does nothing; gaining it opens the matching search through
					// onClickGeneral.
					onClickGeneral(view);
				}
				break;
		}
	}
	
	/**
	 * Abre el buscador correspondiente al control pulsado
	 * 
	 * @param view
	 */
	public void onClickGeneral(View view) {
		//Activamos el buscador según la id
		Intent i;
		
		// Each case maps a field or its icon id to a search screen and request code. The matching
		// block in onActivityResult then reads the chosen "id" and "titulo" extras back.
		switch (view.getId()) {
		case R.id.etalmacenes:
		case R.id.ivbuscaralmacenes:		
			// admitenull false and mostraropciontodos false are passed to the search screen for
			// the warehouse search, as for most lookups here.
			i = new Intent(getActivity(), BuscadorFromWeb.class);
			i.putExtra("cmd", "331"); //Cmd
			i.putExtra("tabla", "almacenes"); //Tabla destino
			i.putExtra("busquedarapida", false); //Realizar búsqueda rápida
			i.putExtra("cargardatosalinicio", true); //Cargar datos cuando el buscador se muestre
            i.putExtra("admitenull",false);
            i.putExtra("mostraropciontodos",false);
			i.putExtra("tituloventana", getResources().getString(R.string.almacen));
			startActivityForResult(i, c_buscarAlmacenes);
			
			break;
		
		case R.id.etcajas:
		case R.id.ivbuscarcajas:		
			i = new Intent(getActivity(), BuscadorFromWeb.class);
			i.putExtra("cmd", "333"); //Cmd
			i.putExtra("tabla", "cajas"); //Tabla destino
			i.putExtra("busquedarapida", false); //Realizar búsqueda rápida
			i.putExtra("cargardatosalinicio", true); //Cargar datos cuando el buscador se muestre
            i.putExtra("admitenull",false);
            i.putExtra("mostraropciontodos",false);
			i.putExtra("tituloventana", getResources().getString(R.string.caja));
			startActivityForResult(i, c_buscarCajas);
			break;
			
		case R.id.etclientes:
		case R.id.ivbuscarclientes:
			i = new Intent(getActivity(), BuscadorFromWeb.class);
			i.putExtra("tabla", "clientes");
			i.putExtra("columna", "titulo");
			// The display column is a SQL expression that joins the client id and title with " -
			// ", using isnull so a null part becomes an empty string.
			i.putExtra("columnasAmostrar", "(isnull( ''+CONVERT(varchar(10),idclientes),'')+' - '+isnull(''+titulo,''))");
			i.putExtra("busquedarapida", false); //Realizar búsqueda rápida
			i.putExtra("cargardatosalinicio", true); //Cargar datos cuando el buscador se muestre
            i.putExtra("admitenull",false);
            i.putExtra("mostraropciontodos",false);
			i.putExtra("tituloventana", getResources().getString(R.string.cliente));
			startActivityForResult(i, c_buscarClientes);
			break;

		case R.id.etestadoalbacli:
		case R.id.ivbuscarestadoalbacli:		
			// States come from BuscadorFromDB instead of the web search and are filtered to rows
			// whose idestadoalbacli is <= 5.
			i = new Intent(getActivity(), BuscadorFromDB.class);
			i.putExtra("tabla", "estadoalbacli");
			i.putExtra("columna", "titulo");
	    	i.putExtra("columna2", "idestadoalbacli");
			i.putExtra("columna2comparador", "<="); //Columna2comparador
			i.putExtra("columna2valor", "5"); //Columna2valor
            i.putExtra("admitenull",false);
            i.putExtra("mostraropciontodos",false);
			i.putExtra("tituloventana", getResources().getString(R.string.estado));
			startActivityForResult(i, c_buscarEstadoalbacli);
			break;

		case R.id.etformapagos:
		case R.id.ivbuscarformapagos:		
			i = new Intent(getActivity(), BuscadorFromWeb.class);
			i.putExtra("tabla", "formapagos");
			i.putExtra("columna", "titulo");
            i.putExtra("admitenull",false);
            i.putExtra("mostraropciontodos",false);
			i.putExtra("tituloventana", getResources().getString(R.string.formadepago));
			startActivityForResult(i, c_buscarFormaPagos);
			break;

		case R.id.etlocales:
		case R.id.ivbuscarlocales:		
			i = new Intent(getActivity(), BuscadorFromWeb.class);
			i.putExtra("tabla", "localescliente");
			i.putExtra("columna", "titulo");
	    	i.putExtra("columna2", "idclientes");
			// Locales are filtered by the client currently in the etclientes tag, which is why the
			// field is disabled until a client is set.
			i.putExtra("columna2valor",Utilidades.idTagTovalue(etclientes.getTag().toString())); //Columna2valor
			i.putExtra("busquedarapida", false); //Realizar búsqueda rápida
			i.putExtra("cargardatosalinicio", true); //Cargar datos cuando el buscador se muestre
            // This is the only search in the Web group that passes admitenull as true; the paises
            // and provincias DB searches also pass true.
            i.putExtra("admitenull",true);
            i.putExtra("mostraropciontodos",false);
			i.putExtra("tituloventana", getResources().getString(R.string.local));
			startActivityForResult(i, c_buscarLocales);
			break;

		case R.id.etpaises:
		case R.id.ivbuscarpaises:		
			i = new Intent(getActivity(), BuscadorFromDB.class);
			i.putExtra("tabla", "paises");
			i.putExtra("columna", "titulo");
            i.putExtra("admitenull",true);
            i.putExtra("mostraropciontodos",false);
			i.putExtra("tituloventana", getResources().getString(R.string.pais));
			startActivityForResult(i, c_buscarPaises);
			break;

		case R.id.etprovincias:
		case R.id.ivbuscarprovincias:		
			i = new Intent(getActivity(), BuscadorFromDB.class);
			i.putExtra("tabla", "provincias");
			i.putExtra("columna", "titulo");
            i.putExtra("admitenull",true);
            i.putExtra("mostraropciontodos",false);
			i.putExtra("tituloventana", getResources().getString(R.string.provincia));
			startActivityForResult(i, c_buscarProvincias);
			break;
			
		case R.id.etseries:
		case R.id.ivbuscarseries:		
			i = new Intent(getActivity(), BuscadorFromWeb.class);
			i.putExtra("tabla", "series");
			i.putExtra("columna", "titulo");
			i.putExtra("columnasAmostrar", "(isnull( ''+CONVERT(varchar(10),idseries),'')+' - '+isnull(''+titulo,'')+' - '+isnull(''+abreviatura,''))");
			i.putExtra("busquedarapida", false); //Realizar búsqueda rápida
			i.putExtra("cargardatosalinicio", true); //Cargar datos cuando el buscador se muestre
            i.putExtra("admitenull",false);
            i.putExtra("mostraropciontodos",false);
			i.putExtra("tituloventana", getResources().getString(R.string.serie));
			startActivityForResult(i, c_buscarSeries);
			break;
		}		 			
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each block handles one request code and only when the result is RESULT_OK. A missing
		// "id" extra becomes -1. After any accepted choice the widgets are written back into the
		// record.
		super.onActivityResult(requestCode, resultCode, data);
		
		//Crear cliente
		Integer id = 0;
		// A zero passed four times as the trailing arguments of cargarDatosAux.
		Integer entero = 0;
		// The new client is accepted only when the result carries estadomto true and the id saved
		// in preferences parses to a value above 0. "0", the reset value, or a non-numeric string
		// leaves the form unchanged.
		if (requestCode == c_crearcliente && resultCode == Activity.RESULT_OK) {
			Boolean estadomto = data.getBooleanExtra("estadomto", false);
			if (estadomto){
				//Recuperamos el cliente recién creado
	 	    	int idclientecreado = 0;
	 	    	try {
	 	    		idclientecreado = Integer.parseInt(_p.getValue("lastinsert_id", "0"));
	 	    	} 
				catch(Exception e) {
	 	    		idclientecreado = 0;
	 			}
	 	    	
	 	    	String titulo = _p.getValue("lastinsert_titulo", "");

	 	    	//Si el sistema ha devuelto el id.
	 	    	if (idclientecreado > 0) {
	 	    		//Actualizar la interfaz de usuario
	 	    		etclientes.setTag(idclientecreado);

	 	    		//Mostrar al usuario
	 	    		etclientes.setText(titulo);
		
	 	    		//Etiquetas a null
	 	    		etlocales.setText(""); etlocales.setTag("");
	 	    		
	 	    		//Actualizar datos en el registromto
	 	    		actualizaRegistroMto();
	 	    		
	 	    		//Cargar datos del cliente
	 	    		((actividadMto)getActivity()).cargarDatosAux ("cliente",idclientecreado,titulo,entero,entero,entero,entero);
				}
			} //EstadoMto
		}
				
		//Series
		if (requestCode == c_buscarSeries && resultCode == Activity.RESULT_OK) {
			// The series id goes both into the hidden etidseries text and into the tag, and the
			// tag is the value that actualizaRegistroMto saves.
			id = data.getIntExtra("id", -1);
			etidseries.setText(Integer.toString(id));
			etseries.setTag(id);

			String titulo = data.getStringExtra("titulo");
			etseries.setText(titulo);
			
			//Actualizar datos en el registromto
			actualizaRegistroMto();
		}
		
		//Clientes
		if (requestCode == c_buscarClientes && resultCode == Activity.RESULT_OK) {
			// A new client invalidates the chosen local, so the local is cleared before saving.
			// The host is then asked to load the client's auxiliary data. fidclientes is not
			// changed here.
			id = data.getIntExtra("id", -1);
			etclientes.setTag(id);

			String titulo = data.getStringExtra("titulo");
			etclientes.setText(titulo);

			//Etiquetas a null
			etlocales.setText(""); etlocales.setTag("");
			
			//Actualizar datos en el registromto
			actualizaRegistroMto();
			
			//Actualizar la caja de datos auxiliares
			((actividadMto)getActivity()).cargarDatosAux ("cliente",id,titulo,entero,entero,entero,entero);
		}

		//Locales Cliente
		if (requestCode == c_buscarLocales && resultCode == Activity.RESULT_OK) {
			// Local, state, payment method, cash box and warehouse all follow the same pattern:
			// the id goes in the tag, the title in the text, and the record is saved.
			id = data.getIntExtra("id", -1);
			etlocales.setTag(id);

			String titulo = data.getStringExtra("titulo");
			etlocales.setText(titulo);

			//Actualizar datos en el registromto
			actualizaRegistroMto();
		}
		
		//Estados
		if (requestCode == c_buscarEstadoalbacli && resultCode == Activity.RESULT_OK) {
			id = data.getIntExtra("id", -1);
			etestadoalbacli.setTag(id);

			String titulo = data.getStringExtra("titulo");
			etestadoalbacli.setText(titulo);
			
			//Actualizar datos en el registromto
			actualizaRegistroMto();			
		}

		//FormaPagos
		if (requestCode == c_buscarFormaPagos && resultCode == Activity.RESULT_OK) {
			id = data.getIntExtra("id", -1);
			etformapagos.setTag(id);

			String titulo = data.getStringExtra("titulo");
			etformapagos.setText(titulo);
			
			//Actualizar datos en el registromto
			actualizaRegistroMto();			
		}

		//Cajas
		if (requestCode == c_buscarCajas && resultCode == Activity.RESULT_OK) {
			id = data.getIntExtra("id", -1);
			etcajas.setTag(id);

			String titulo = data.getStringExtra("titulo");
			etcajas.setText(titulo);
			
			//Actualizar datos en el registromto
			actualizaRegistroMto();			
		}

		//Almacenes
		if (requestCode == c_buscarAlmacenes && resultCode == Activity.RESULT_OK) {
			id = data.getIntExtra("id", -1);
			etalmacenes.setTag(id);

			String titulo = data.getStringExtra("titulo");
			etalmacenes.setText(titulo);
			
			//Actualizar datos en el registromto
			actualizaRegistroMto();			
		}
		
		// Runs for every result, including cancelled ones, so the keyboard stays hidden on return
		// from any launched screen.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}		

    /**
     * Can be called at any time by the host; it saves only when the record is set and the views
     * exist, and does nothing before onCreateView.
     */
    public void saveData() {
    	//Guardar valores en el registro
    	if (fRegistroMto != null && etidalbaclic != null)   	        	
    		actualizaRegistroMto();
    }	
	
	private void verMapa() {
		String direccion = fRegistroMto.getDireccionMapaLocal();
		if (direccion != null && !direccion.equals("null+null+null"))  {
			Utilidades.muestraMapa(getActivity(), Uri.parse("geo:0,0?q=" + Uri.encode(direccion, "+")));
		}
		else {
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
}
