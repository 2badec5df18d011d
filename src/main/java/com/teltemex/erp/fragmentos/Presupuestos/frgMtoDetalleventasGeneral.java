/*
 * Shows and edits one sales detail line, a single quote line held in row 0 of the host activity's
 * record. Values move from the record into widgets and Double fields, and from there back to the
 * record. onStart loads the record, and calculator dialogs change the line's amounts and then
 * trigger a recalculation of price, discounts, taxes and totals. Lookup activities fill the
 * article, warehouse, section, property and lot fields. onPause, and each lookup result, write the
 * fields back into the record. The `cargando` flag blocks recalculation while fields are filled in
 * bulk. actualizaArticulo fills the line from the article data attached to the record. onCreate
 * must bind the record before any mode check runs.
 */
package com.teltemex.erp.fragmentos.Presupuestos;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.Erp.EscanerCodigoBarrasArticulos;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cCalculadora;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.tablas.Presupuestos.CDetalleventas;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoDetalleventasGeneral extends Fragment implements View.OnClickListener
{
	private final String	LOG_TAG			= "test";
	/**
	 * True while cargaRegistroMto or actualizaArticulo fill fields in bulk. While it is set,
	 * calculaimportes returns without doing anything and calculaPreciobase returns 0.0, so
	 * half-loaded values never produce totals.
	 */
	private boolean			cargando		= false;
	/**
	 * Set true at the end of actualizaArticulo so the next calculaimportes keeps the loaded
	 * fprecio instead of rebuilding it from fpreciobase and the VAT rate. calculaimportes resets
	 * it to false after that one use.
	 */
	private boolean			preciomanual	= false;
	private boolean			preciocalculado	= true;
	private boolean			preciobasecalculado	= false;

	/**
	 * The line record shared with the host activity. It is bound in onCreate by assignRegistro.
	 * The modo_* checks, validaDatos and actualizaRegistroMto read it without a null check, so
	 * they depend on onCreate having run.
	 */
	protected CDetalleventas	fRegistroMto;

	protected void assignRegistro()
	{
		// Caches the activity's record once. getRegistroMto still fetches it fresh from the
		// activity on every call.
		fRegistroMto = getRegistroMto();
	}

	private CDetalleventas getRegistroMto()
	{
		// The cast assumes the host is an actividadMto. Attaching this fragment to any other
		// activity throws ClassCastException here.
		return (CDetalleventas) ((actividadMto) getActivity()).getRegistroMto();
	}

	private Integer getAccionMto()
	{
		return fRegistroMto.getAccionMto();
	}

	private boolean modo_view()
	{
		// Each modo_* check compares the record's action code with the matching constant. Because
		// intValue() makes one side a primitive int, this is a numeric comparison, not a reference
		// comparison of two Integer objects.
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue());
	}

	private boolean modo_insert()
	{
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
	}

	private boolean modo_update()
	{
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());
	}

	private boolean modo_delete()
	{
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue());
	}

	TextView		tvpresupuestocabecera, tvclientecabecera;

	TextView		tvlabeltipounidadestotales;

	CheckBox		cbcomisionable;

	LinearLayout	trtasaspuntoverde;

	EditText		etdocs, etgarantia, etsaltoslinea, etgrupo, etorden, etlotes;
	EditText		etunidades, etcajas, etregalo;

	EditText		etdescuentodoc, etdescuentolinea;
	EditText		etpreciobase, etprecio, etbase, etcosteactual;
	EditText		etporcientoiva, etimporteiva;
	EditText		etporcientore, etimportere;
	EditText		etimporte;

	EditText		etpuntoverde, etimportetasa, etimportetotaltasa, etimppuntoverde, etunidadestotales;

	EditText		etreferencia, etidarticulos, etobservaciones, etconcepto;

	/**
	 * The document header's warehouse id and this line's warehouse id. cargaRegistroMto copies the
	 * header's id into the line's when the line has no warehouse above 0.
	 */
	int				fidalmacenesDocumento, fidalmacenesDetalle;

	EditText		etdescripcion, etalmacenes, etapartados, etdetpropiedadart1, etdetpropiedadart2;

	ImageView		imgmtoarticulo, imgbuscardescripcion, imgbuscarapartados, imgbuscaralmacenes, ivbuscardescripcionfavoritos;
	ImageView		imgbuscardetpropiedadart1, imgbuscardetpropiedadart2, imgbuscarlotes;

	TextView		tvdetpropiedadart1, tvdetpropiedadart2, tvpreciomayorista, tvtarifas, tvregalo;
	LinearLayout	layoutofertas;
	LinearLayout	filapropiedad1, filapropiedad2;

	LinearLayout	lllotes;

	/**
	 * Counts article property lookups still pending. actualizaArticulo adds one for each property
	 * row it shows, and each successful property lookup subtracts one. When the count reaches 0,
	 * the article data is requested again with the chosen property details.
	 */
	int				selecpropiedades	= 0;

	String			fidclientes;
	String			fidgrupoclientes;
	/**
	 * Display names of the article's two properties. They title the property lookups and label the
	 * property rows, and actualizaRegistroMto writes them back to the record.
	 */
	String			flblprop1			= "", flblprop2 = "";
	/**
	 * Property ids of the article; 0 means it has no such property. Detail ids hold the value
	 * chosen for each property; 0 or less means none is chosen yet, and only then can the lookup
	 * open.
	 */
	int				fidpropiedadart1, fidpropiedadart2;
	int				fiddetpropiedadart1, fiddetpropiedadart2;

	Layout			layoutdetalleventas;

	ScrollView		scrollmto;

	/**
	 * Field validity flags. validaDatos fails when any one of them is false.
	 */
	boolean			ok_etunidades				= true, ok_etcajas = true;
	boolean			ok_etpreciobase				= true, ok_etprecio = true;
	boolean			ok_etbase					= true, ok_etregalo = true;
	boolean			ok_etdescuentodoc			= true;
	boolean			ok_etdescuentolinea			= true;
	boolean			ok_etcosteactual			= true;

	/**
	 * When true, the next focus gain on a lookup field is consumed: the flag is reset and no
	 * search opens.
	 */
	Boolean			focusfromothercontrol		= false;
	Boolean			fcambiardescventas			= false;

	/**
	 * Article id as text. "" or "-1" means no article is chosen, and habilitaControlesEdicion
	 * tests both values to gate its controls.
	 */
	String			fidarticulos				= "";
	/**
	 * fparalotes is 1 when the article is handled by lots. fidlotes is the chosen lot; -1 or 0
	 * count as no lot in validaDatos.
	 */
	int				fparalotes					= 0, fidlotes = -1;

	/**
	 * Client tax flags read from the record. fclientetienere only has an effect together with
	 * fclientetieneiva, because the surcharge rate is loaded only when both are true.
	 */
	boolean			fclientetieneiva			= true, fclientetienere = false;
	int				fidtarifas;
	String			ftitulotarifa				= "";
	/**
	 * Tariff variation mode read by actualizaArticulo: 1 applies fporcentaje, 2 adds flineal and 3
	 * takes the tariff's own prices. fporcentaje is stored with its sign flipped.
	 */
	int				ftipovariacion				= 0;
	Double			fporcentaje					= 0.0, flineal = 0.0;

	/**
	 * factivadtocomercial selects which cCalculadora discount formula is used.
	 * fgestioninpuestosincluidos means prices are handled with taxes included: the gross price
	 * drives the line and the base price is derived from it, and habilitaControlesEdicion shows
	 * btnprecio instead of btnpreciobase.
	 */
	boolean			factivadtocomercial			= false;
	boolean			fgestioninpuestosincluidos	= false;
	boolean			factivadtoclidetven			= true;
	int				ftipocostearticulo			= 1;
	/**
	 * Decimal places for unit and partial amounts, and for resulting totals. cargaRegistroMto
	 * falls back to 2 when the record's values do not parse.
	 */
	int				fdecimales_preciosparciales	= 2;
	int				fdecimales_preciosresultantes	= 2;

	/**
	 * Request codes for startActivityForResult. The codes 22 (article view) and 36 (barcode
	 * scanner) are also used as literals, so every code must stay distinct for onActivityResult to
	 * tell the results apart.
	 */
	private final int		c_buscarArticulos	= 1;
	private final int		c_buscarAlmacenes	= 2;
	private final int		c_buscarApartados	= 3;
	private final int		c_buscarDetpropiedadart1	= 4;
	private final int		c_buscarDetpropiedadart2	= 5;
	private final int		c_buscarLote		= 6;

	/**
	 * Quantity model: funidades is units per box and fcajas is number of boxes. Their product is
	 * the computable quantity, and adding fregalo (free units) gives the total units.
	 */
	Double			funidades					= 0.0, fcajas = 0.0, funidadescomputables = 0.0, fregalo = 0.0, funidadestotales = 0.0, fdescuentodoc = 0.0,
			ftotaldescuentodoc = 0.0, fdescuentolinea = 0.0, ftotaldescuentolinea = 0.0, ftotaldescuento = 0.0;
	Double			fpreciobase					= 0.0, fprecio = 0.0;
	String			fidtipoimpuestos			= "";
	Double			fporcientoiva				= 0.0, fporcientore = 0.0, fimporteiva = 0.0, fimportere = 0.0, fbase = 0.0, fimporte = 0.0;
	Double			fpuntoverde					= 0.0, fimportetasa = 0.0, fimportetotaltasa = 0.0, fimppuntoverde = 0.0;
	int				fidtasas;
	Double			fcosteactual				= 0.0, fpvpbaseminimo = 0.0;

	ImageButton		btnunidadescaja, btncajas, btnoferta, btndescuentolinea, btndescuentodoc, btnprecio, btntasa, btncostereferencia, btnpreciobase;

	/**
	 * Message set by validaDatos; it is empty when validation passes or when a validity flag
	 * fails.
	 */
	private String	fErrorValidacion			= "";

	/**
	 * How the fragment was opened. onStart acts once on a search or scanner mode and then resets
	 * this to eDETALLE, so the next onStart does not launch the search again.
	 */
	BuscadorFromWeb.eTipoBusquedaArticulos ftipoMtoDetalle = BuscadorFromWeb.eTipoBusquedaArticulos.eDETALLE;

	public frgMtoDetalleventasGeneral(BuscadorFromWeb.eTipoBusquedaArticulos pftipoMtoDetalle)
	{
		// On Android a fragment is rebuilt through the no-argument constructor, so a rebuilt
		// instance keeps the eDETALLE default set in the field initializer.
		ftipoMtoDetalle = pftipoMtoDetalle;
	}

	public frgMtoDetalleventasGeneral()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The record is bound before super.onCreate. Every later lifecycle step reads
		// fRegistroMto, and the host activity is already attached by the time onCreate runs.
		assignRegistro();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.mto_detalleventas_general, container, false);

		// Binds every widget from the inflated layout. Several rows start hidden (GONE) and
		// cargaRegistroMto shows them again according to the record's data.
		scrollmto = (ScrollView) rootView.findViewById(R.id.scroll_mto_detalleventas_general);

		tvpresupuestocabecera = (TextView) rootView.findViewById(R.id.tvpresupuestocabecera);
		tvclientecabecera = (TextView) rootView.findViewById(R.id.tvclientecabecera);

		((TextView) rootView.findViewById(R.id.tvlabelmonedabase)).setText("€");
		((TextView) rootView.findViewById(R.id.tvlabelmonedaimporteiva)).setText("€");
		((TextView) rootView.findViewById(R.id.tvlabelmonedaimportere)).setText("€");
		((TextView) rootView.findViewById(R.id.tvlabelmonedaimporte)).setText("€");
		((TextView) rootView.findViewById(R.id.tvlabelmonedacosteactual)).setText("€");

		tvlabeltipounidadestotales = (TextView) rootView.findViewById(R.id.tvlabeltipounidadestotales);
		
		tvpreciomayorista = (TextView) rootView.findViewById(R.id.tvpreciomayorista);
		tvpreciomayorista.setVisibility(View.GONE);
		tvtarifas = (TextView) rootView.findViewById(R.id.tvtarifas);
		tvtarifas.setVisibility(View.GONE);

		cbcomisionable = (CheckBox) rootView.findViewById(R.id.cbcomisionable);

		trtasaspuntoverde = (LinearLayout) rootView.findViewById(R.id.trtasaspuntoverde);

		etdocs = (EditText) rootView.findViewById(R.id.etdocs);
		etgarantia = (EditText) rootView.findViewById(R.id.etgarantia);
		etsaltoslinea = (EditText) rootView.findViewById(R.id.etsaltoslinea);
		etgrupo = (EditText) rootView.findViewById(R.id.etgrupo);
		etorden = (EditText) rootView.findViewById(R.id.etorden);
		etlotes = (EditText) rootView.findViewById(R.id.etlotes);
		etunidades = (EditText) rootView.findViewById(R.id.etunidades);
		etcajas = (EditText) rootView.findViewById(R.id.etcajas);

		etregalo = (EditText) rootView.findViewById(R.id.etregalo);
		layoutofertas = (LinearLayout) rootView.findViewById(R.id.layoutofertas);
		tvregalo = (TextView) rootView.findViewById(R.id.tvregalo);

		etdescuentodoc = (EditText) rootView.findViewById(R.id.etdescuentodoc);
		etdescuentolinea = (EditText) rootView.findViewById(R.id.etdescuentolinea);
		etpreciobase = (EditText) rootView.findViewById(R.id.etpreciobase);
		etprecio = (EditText) rootView.findViewById(R.id.etprecio);

		etbase = (EditText) rootView.findViewById(R.id.etbase);
		etcosteactual = (EditText) rootView.findViewById(R.id.etcosteactual);

		etporcientoiva = (EditText) rootView.findViewById(R.id.etporcientoiva);
		etimporteiva = (EditText) rootView.findViewById(R.id.etimporteiva);
		etporcientore = (EditText) rootView.findViewById(R.id.etporcientore);
		etimportere = (EditText) rootView.findViewById(R.id.etimportere);
		etimporte = (EditText) rootView.findViewById(R.id.etimporte);

		etdescuentodoc = (EditText) rootView.findViewById(R.id.etdescuentodoc);
		etpuntoverde = (EditText) rootView.findViewById(R.id.etpuntoverde);
		etimportetasa = (EditText) rootView.findViewById(R.id.etimportetasa);
		etimportetotaltasa = (EditText) rootView.findViewById(R.id.etimportetotaltasa);
		etimppuntoverde = (EditText) rootView.findViewById(R.id.etimppuntoverde);
		etunidadestotales = (EditText) rootView.findViewById(R.id.etunidadestotales);

		etreferencia = (EditText) rootView.findViewById(R.id.etreferencia);
		etidarticulos = (EditText) rootView.findViewById(R.id.etidarticulos);
		etobservaciones = (EditText) rootView.findViewById(R.id.etobservaciones);
		etconcepto = (EditText) rootView.findViewById(R.id.etconcepto);

		etreferencia = (EditText) rootView.findViewById(R.id.etreferencia);
		// Lookup fields open their search both on click and on gaining focus, through
		// onClickGeneral and onFocusChangeGeneral.
		etreferencia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickGeneral(v);
			}
		});
		etreferencia.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		etidarticulos = (EditText) rootView.findViewById(R.id.etidarticulos);
		etidarticulos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickGeneral(v);
			}
		});
		etidarticulos.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		etdescripcion = (EditText) rootView.findViewById(R.id.etdescripcion);
		imgmtoarticulo = (ImageView) rootView.findViewById(R.id.ivmtoarticulo);
		imgmtoarticulo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Opens the article in view mode (option 16) only when an article is chosen. The
				// id is parsed from the description field's tag. If the tag is missing or does not
				// parse, the exception is swallowed and id 0 is sent.
				if (fidarticulos.length() != 0 && !fidarticulos.equals("-1"))
				{
					int lidarticulos = 0;
					try
					{
						String idconcodigo = etdescripcion.getTag().toString();
						lidarticulos = Integer.parseInt(Utilidades.idTagTovalue(idconcodigo));
					}
					catch (Exception ignored)
					{
					}
					Intent intent = new Intent(getActivity(), actividadMto.class);
					intent.putExtra("opcionmto", 16);
					intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
					intent.putExtra("idobjeto", lidarticulos);
					startActivityForResult(intent, 22);
				}
			}
		});

		imgbuscarlotes = (ImageView) rootView.findViewById(R.id.ivbuscarlotes);
		imgbuscarlotes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickGeneral(v);
			}
		});

		imgbuscardescripcion = (ImageView) rootView.findViewById(R.id.ivbuscardescripcion);
		imgbuscardescripcion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickGeneral(v);
				// After the search request, focus moves to the concept field so that the
				// description search does not stay focused.
				etconcepto.requestFocus();
			}
		});

		ivbuscardescripcionfavoritos = (ImageView) rootView.findViewById(R.id.ivbuscardescripcionfavoritos);
		ivbuscardescripcionfavoritos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickGeneral(v);
			}
		});

		etalmacenes = (EditText) rootView.findViewById(R.id.etalmacenes);
		etalmacenes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickGeneral(v);
			}
		});
		etalmacenes.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscaralmacenes = (ImageView) rootView.findViewById(R.id.ivbuscaralmacenes);
		imgbuscaralmacenes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// clearFocus comes first so that requestFocus always produces a focus-gained
				// event, even if the field already had focus. That event then reaches
				// onFocusChangeGeneral and opens the warehouse lookup.
				etalmacenes.clearFocus();
				etalmacenes.requestFocus(); // simula la pulsacion
			}
		});

		filapropiedad1 = (LinearLayout) rootView.findViewById(R.id.filapropiedad1);
		filapropiedad1.setVisibility(View.GONE);
		tvdetpropiedadart1 = (TextView) rootView.findViewById(R.id.tvdetpropiedadart1);
		etdetpropiedadart1 = (EditText) rootView.findViewById(R.id.etdetpropiedadart1);
		etdetpropiedadart1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickGeneral(v);
			}
		});
		etdetpropiedadart1.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscardetpropiedadart1 = (ImageView) rootView.findViewById(R.id.ivbuscardetpropiedadart1);
		imgbuscardetpropiedadart1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same clear-then-request focus pattern as the warehouse icon. The lookup itself
				// opens only if the article has property 1 and no detail is chosen yet.
				etdetpropiedadart1.clearFocus();
				etdetpropiedadart1.requestFocus(); // simula la pulsacion
			}
		});

		lllotes = (LinearLayout) rootView.findViewById(R.id.lllotes);
		lllotes.setVisibility(View.GONE);

		filapropiedad2 = (LinearLayout) rootView.findViewById(R.id.filapropiedad2);
		filapropiedad2.setVisibility(View.GONE);
		tvdetpropiedadart2 = (TextView) rootView.findViewById(R.id.tvdetpropiedadart2);
		etdetpropiedadart2 = (EditText) rootView.findViewById(R.id.etdetpropiedadart2);
		etdetpropiedadart2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickGeneral(v);
			}
		});
		etdetpropiedadart2.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscardetpropiedadart2 = (ImageView) rootView.findViewById(R.id.ivbuscardetpropiedadart2);
		imgbuscardetpropiedadart2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				etdetpropiedadart2.clearFocus();
				etdetpropiedadart2.requestFocus(); // simula la pulsacion
			}
		});

		etapartados = (EditText) rootView.findViewById(R.id.etapartados);
		etapartados.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickGeneral(v);
			}
		});
		etapartados.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarapartados = (ImageView) rootView.findViewById(R.id.ivbuscarapartados);
		imgbuscarapartados.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				etapartados.clearFocus();
				// Same pattern as the warehouse icon; the focus gain on the section field opens
				// its lookup.
				etapartados.requestFocus(); // simula la pulsacion
			}
		});

		btnunidadescaja = (ImageButton) rootView.findViewById(R.id.btnunidadescaja);
		btncajas = (ImageButton) rootView.findViewById(R.id.btncajas);
		btnoferta = (ImageButton) rootView.findViewById(R.id.btnoferta);

		btndescuentolinea = (ImageButton) rootView.findViewById(R.id.btndescuentolinea);
		btndescuentodoc = (ImageButton) rootView.findViewById(R.id.btndescuentodoc);

		btnprecio = (ImageButton) rootView.findViewById(R.id.btnprecio);
		btntasa = (ImageButton) rootView.findViewById(R.id.btntasa);
		btncostereferencia = (ImageButton) rootView.findViewById(R.id.btncostereferencia);
		btnpreciobase = (ImageButton) rootView.findViewById(R.id.btnpreciobase);

		// Every calculator button goes through this fragment's onClick, which opens the calculator
		// dialog for the matching value.
		btncajas.setOnClickListener(this);
		btnunidadescaja.setOnClickListener(this);
		btnoferta.setOnClickListener(this);
		btndescuentodoc.setOnClickListener(this);
		btndescuentolinea.setOnClickListener(this);
		btnprecio.setOnClickListener(this);
		btntasa.setOnClickListener(this);
		btncostereferencia.setOnClickListener(this);
		btnpreciobase.setOnClickListener(this);

		// Runs before the record is loaded, while fidarticulos is still "". At this point
		// article-dependent controls stay disabled; cargaRegistroMto applies the real state in
		// onStart.
		habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());

		// Only new lines honour the simple-detail preference. It hides the discount, levy, tax,
		// warehouse, section and document rows, leaving a reduced entry form.
		if (modo_insert())
		{
			etdescripcion.requestFocus();

			Preferencias preferencias = new Preferencias(getActivity(), false);
			if (preferencias.getDetallePresupuestosSimples())
			{
				((TableRow) rootView.findViewById(R.id.trdescuentos)).setVisibility(View.GONE);
				((TableRow) rootView.findViewById(R.id.trdescuentosedit)).setVisibility(View.GONE);
				((TableRow) rootView.findViewById(R.id.trtasas)).setVisibility(View.GONE);

				((TableLayout) rootView.findViewById(R.id.tlunidadestotales)).setVisibility(View.GONE);

				((TextView) rootView.findViewById(R.id.tvconcepto)).setVisibility(View.GONE);
				((EditText) rootView.findViewById(R.id.etconcepto)).setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llalmacen)).setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llapartado)).setVisibility(View.GONE);

				((TableLayout) rootView.findViewById(R.id.tldocumentos)).setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llgrupoordengarantia)).setVisibility(View.GONE);
				((TableRow) rootView.findViewById(R.id.trseparador1)).setVisibility(View.GONE);
				((TableRow) rootView.findViewById(R.id.trimpuestosiva)).setVisibility(View.GONE);
				((TableRow) rootView.findViewById(R.id.trimpuestosrecargo)).setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.trtasaspuntoverde)).setVisibility(View.GONE);

				// Offers start hidden here, but cargaRegistroMto shows them again when the line
				// already has free units.
				layoutofertas.setVisibility(View.GONE);
				tvregalo.setVisibility(View.GONE);
			}

		}

		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		// Each case opens the calculator with a title and the field's current value. Note that
		// btnunidadescaja edits funidades, the units per box.
		switch (v.getId())
		{
		case R.id.btncostereferencia:
		{
			String titulo = getString(R.string.costereferencia);
			ejecutaCalculadoraControl(v.getId(), titulo, fcosteactual);
			break;
		}
		case R.id.btndescuentolinea:
		{
			String titulo = getString(R.string.descuento);
			ejecutaCalculadoraControl(v.getId(), titulo, fdescuentolinea);
			break;
		}
		case R.id.btndescuentodoc:
		{
			String titulo = getString(R.string.descuento);
			ejecutaCalculadoraControl(v.getId(), titulo, fdescuentodoc);
			break;
		}
		case R.id.btncajas:
		{
			String titulo = getString(R.string.cajas);
			ejecutaCalculadoraControl(v.getId(), titulo, fcajas);
			break;
		}
		case R.id.btnunidadescaja:
		{
			String titulo = getString(R.string.unidadesporcaja);
			ejecutaCalculadoraControl(v.getId(), titulo, funidades);
			break;
		}
		case R.id.btnoferta:
		{
			String titulo = getString(R.string.oferta);
			ejecutaCalculadoraControl(v.getId(), titulo, fregalo);
			break;
		}
		case R.id.btntasa:
		{
			String titulo = getString(R.string.tasa);
			ejecutaCalculadoraControl(v.getId(), titulo, fimportetasa);
			break;
		}
		case R.id.btnprecio:
		{
			String titulo = getString(R.string.precio);
			ejecutaCalculadoraControl(v.getId(), titulo, fprecio);
			break;
		}
		case R.id.btnpreciobase:
		{
			String titulo = getString(R.string.base);
			ejecutaCalculadoraControl(v.getId(), titulo, fpreciobase);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Does nothing unless the activity is in editing mode. A dialog already tagged
	 * "dialogcalculadora" is removed first so that only one calculator is open at a time, and the
	 * transaction goes on the back stack so Back closes the dialog.
	 */
	private void ejecutaCalculadoraControl(int idcontrol, String titulo, Double valor)
	{
		if (!((actividadMto) getActivity()).getEditando())
		{
			return;
		}
		FragmentTransaction fragmenttransaction = getFragmentManager().beginTransaction();
		Fragment previous = getFragmentManager().findFragmentByTag("dialogcalculadora");
		if (previous != null)
		{
			fragmenttransaction.remove(previous);
		}
		fragmenttransaction.addToBackStack(null);
		cCalculadora newFragment;
		newFragment = cCalculadora.newInstance(idcontrol, titulo, valor);
		newFragment.setIDialogFragmentCalculadora(new cCalculadora.IDialogFragmentCalculadora()
		{
			public void manejadorDialogFragmentCalculadoraClose(DialogInterface dialog, int idcontrol, boolean aceptado, Double valor)
			{
				// On acceptance the chosen value goes both to the field text and to its Double.
				// Cancelling changes nothing and does not recalculate.
				if (aceptado)
				{
					String sDouble = Utilidades.mostrarDatoDecimalCantidades("" + valor);
					switch (idcontrol)
					{
						case R.id.btncostereferencia:
						{
							etcosteactual.setText(sDouble);
							fcosteactual = valor;
							break;
						}
						case R.id.btndescuentolinea:
						{
							etdescuentolinea.setText(sDouble);
							fdescuentolinea = valor;
							break;
						}
						case R.id.btndescuentodoc:
						{
							etdescuentodoc.setText(sDouble);
							fdescuentodoc = valor;
							break;
						}
						case R.id.btncajas:
						{
							etcajas.setText(sDouble);
							fcajas = valor;

							// Box, unit and gift changes also refresh the displayed total units
							// before the general recalculation.
							mostrarunidadestotales();
							break;
						}
						case R.id.btnunidadescaja:
						{
							etunidades.setText(sDouble);
							funidades = valor;

							mostrarunidadestotales();
							break;
						}
						case R.id.btnoferta:
						{
							etregalo.setText(sDouble);
							fregalo = valor;

							mostrarunidadestotales();
							break;
						}
						case R.id.btntasa:
						{
							etimportetasa.setText(sDouble);
							fimportetasa = valor;
							break;
						}
						case R.id.btnprecio:
						{
							etprecio.setText(sDouble);
							fprecio = valor;
							// A gross price entered by hand also sets the base price by stripping
							// VAT. For example, 121 at 21% gives 121 × (1 − 21/121) = 100.
							fpreciobase = calculaPreciobase(fprecio);
							break;
						}
						case R.id.btnpreciobase:
						{
							etpreciobase.setText(sDouble);
							fpreciobase = valor;
							break;
						}
						default:
							break;
					}
					// Every accepted value ends in a full recalculation. That recalculation is a
					// no-op while cargando is true.
					calculaimportes();
				}
			}
		});
		newFragment.show(fragmenttransaction, "dialogcalculadora");
	}

	public void devuelveFoco(final EditText et)
	{
		// new Handler() binds to the calling thread's Looper. The focus request therefore runs on
		// that thread about 100 ms later, after pending UI events.
		Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			public void run()
			{
				et.requestFocus();
			}
		}, 100);
	}

	public String getErrorValidacion()
	{
		return fErrorValidacion;
	}

	public boolean validaDatos()
	{
		// The message is cleared first, so a failure coming from a validity flag returns false
		// with an empty message.
		fErrorValidacion = "";
		if (ok_etregalo && ok_etcajas && ok_etdescuentolinea && ok_etdescuentodoc && ok_etcosteactual && ok_etpreciobase && ok_etunidades && ok_etbase
				&& ok_etprecio)
		{
			// The lot check applies only when the document controls lots and the article is
			// handled by lots. Then a lot id of -1 or 0 fails validation with a message.
			if (fRegistroMto.getRegistroDocumento().getControlLote())
			{
				if (fparalotes == 1)
				{
					if (fidlotes == -1 || fidlotes == 0)
					{
						fErrorValidacion = getString(R.string.debeintroducirunlote);
						return false;
					}
				}
			}
			return true;
		}
		else
			return false;
	}

	@Override
	public void onStart()
	{
		// The record is reloaded into the widgets on every onStart, including after returning from
		// any launched activity. That is why onPause writes the widgets back to the record first.
		cargaRegistroMto();

		super.onStart();

		// Any mode other than these three (eDETALLE included) launches nothing. Each handled mode
		// resets to eDETALLE before launching, so the restart that follows the launched activity
		// does not fire it again.
		switch (ftipoMtoDetalle)
		{
			case eARTICULOS:
				ftipoMtoDetalle = BuscadorFromWeb.eTipoBusquedaArticulos.eDETALLE;
				this.onClickGeneral(imgbuscardescripcion);
				break;

			case eARTICULOSPREFERENTES:
				ftipoMtoDetalle = BuscadorFromWeb.eTipoBusquedaArticulos.eDETALLE;
				this.onClickGeneral(ivbuscardescripcionfavoritos);
				break;

			case eCODIGOBARRAS:
				ftipoMtoDetalle = BuscadorFromWeb.eTipoBusquedaArticulos.eDETALLE;
				lanzaLectorDecodigos();
				break;
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private Double calculaUnidadesComputables()
	{
		try
		{
			// Computable units are units per box times boxes; for example 12 × 3 = 36. If a Double
			// is null, unboxing throws and the result is 0.0. The result is also stored in
			// funidadescomputables.
			funidadescomputables = funidades * fcajas;
		}
		catch (Exception e)
		{
			funidadescomputables = 0.0;
		}
		return funidadescomputables;
	}

	private Double calculaUnidadesTotales()
	{
		try
		{
			// Total units add the free units to the computable ones; for example 12 × 3 + 2 = 38.
			// The result is stored in funidadestotales, which calculaimportes reads for the levy
			// and green-point amounts.
			funidadestotales = funidades * fcajas + fregalo;
		}
		catch (Exception e)
		{
			funidadestotales = 0.0;
		}
		return funidadestotales;
	}

	private void mostrarunidadestotales()
	{
		try
		{
			// Shows the total units using the unit decimals; any failure leaves the field empty.
			etunidadestotales.setText(
					Utilidades.mostrarDatoDecimal(calculaUnidadesTotales().toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			etunidadestotales.setText("");
		}
	}

	private Double calculaPreciobase(Double fpreciotmp)
	{
		Double resultado = 0.0;
		// Returns 0.0 during bulk loading, so callers that run while cargando is true must not
		// depend on this result.
		if (cargando)
		{
			return resultado;
		}
		resultado = 0.0;
		try
		{
			// Removes VAT from a gross amount: amount × (1 − iva/(iva+100)), which equals amount ×
			// 100/(iva+100). For example, 242 at 21% gives 242 × 100/121 = 200. At 0% VAT the
			// amount is returned unchanged.
			Double valor = fporcientoiva / (fporcientoiva + 100);
			resultado = fpreciotmp * (1 - valor);
		}
		catch (Exception e)
		{
			Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), getResources().getString(R.string.errordecalculo));
		}
		return resultado;
	}

	private Double Devuelve_Descuento_Condicional(Double importe, Double porciento, boolean descuento_comercial)
	{
		// These three helpers only delegate to the cCalculadora functions of the same name.
		return cCalculadora.Devuelve_Descuento_Condicional(importe, porciento, descuento_comercial);
	}

	private Double Devuelve_total_menos_porcentaje(Double importe, Double descuento)
	{
		return cCalculadora.Devuelve_total_menos_porcentaje(importe, descuento);
	}

	private Double Devuelve_importe_comercial_de_descuento(Double importe, Double descuento)
	{
		return cCalculadora.Devuelve_importe_comercial_de_descuento(importe, descuento);
	}

	// recalcula los importes del registro
	private void calculaimportes()
	{
		// Runs after every accepted calculator value and at the end of actualizaArticulo. It does
		// nothing while fields are being loaded.
		if (cargando)
		{
			return;
		}
		try
		{
			funidadescomputables = calculaUnidadesComputables();

			// A price loaded by actualizaArticulo is kept once. Otherwise the gross price is
			// rebuilt from the base price; for example a base of 100 at 21% gives 100 + 100 ×
			// 21/100 = 121.
			if (preciomanual)
			{
				preciobasecalculado = true;
				preciobasecalculado = false;
				preciomanual = false;
			}
			else
			{
				fprecio = fpreciobase + fpreciobase * fporcientoiva / 100;
				preciocalculado = true;
				preciocalculado = false;
			}
			etpreciobase.setText(Utilidades.mostrarDatoDecimal(fpreciobase.toString(), fdecimales_preciosparciales));
			etprecio.setText(Utilidades.mostrarDatoDecimal(fprecio.toString(), fdecimales_preciosparciales));

			// The gross line amount before discounts is price × units per box × boxes, so free
			// units are not charged. For example 121 × 12 × 3 = 4356.
			fimporte = fprecio * funidades * fcajas;

			// The line discount is applied first and the document discount to its result, so the
			// two discounts are applied in sequence. The commercial formula is used when the
			// record enables it.
			if (factivadtocomercial)
			{
				fimporte = Devuelve_importe_comercial_de_descuento(fimporte, fdescuentolinea);
				fimporte = Devuelve_importe_comercial_de_descuento(fimporte, fdescuentodoc);
			}
			else
			{
				fimporte = Devuelve_total_menos_porcentaje(fimporte, fdescuentolinea);
				fimporte = Devuelve_total_menos_porcentaje(fimporte, fdescuentodoc);
			}

			// The per-unit levy times the total units currently held in funidadestotales gives the
			// levy total, which is added to the net base.
			fimportetotaltasa = funidadestotales * fimportetasa;

			// The discounted gross amount has VAT stripped to get the base; 4356 at 21% gives 3600
			// before the levy is added.
			fbase = calculaPreciobase(fimporte) + fimportetotaltasa;

			String sbase = Utilidades.mostrarDatoDecimal(fbase.toString(), fdecimales_preciosparciales);
			etbase.setText(sbase);

			// The VAT amount is the part that Devuelve_total_menos_porcentaje removes from the
			// base at the VAT rate. The equivalence surcharge amount below is derived the same way
			// from the surcharge rate.
			fimporteiva = fbase
					- Devuelve_total_menos_porcentaje(fbase, fporcientoiva);
			etimporteiva.setText(Utilidades.mostrarDatoDecimal(fimporteiva.toString(), fdecimales_preciosparciales));

			etporcientoiva.setText(Utilidades.mostrarDatoDecimal(fporcientoiva.toString(), 2));

			fimportere = fbase
					- Devuelve_total_menos_porcentaje(fbase, fporcientore);
			etimportere.setText(Utilidades.mostrarDatoDecimal(fimportere.toString(), fdecimales_preciosparciales));

			etporcientore.setText(Utilidades.mostrarDatoDecimal(fporcientore.toString(), 2));

			// The line total is the base plus VAT plus surcharge, shown with the result decimals.
			fimporte = fbase + fimporteiva + fimportere;
			etimporte.setText(Utilidades.mostrarDatoDecimal(fimporte.toString(), fdecimales_preciosresultantes));

			// Total units are refreshed here, and the green-point amount is total units times the
			// per-unit green-point value.
			funidadestotales = calculaUnidadesTotales();
			fimppuntoverde = funidadestotales * fpuntoverde;
			etimppuntoverde.setText(Utilidades.mostrarDatoDecimal(fimppuntoverde.toString(), fdecimales_preciosresultantes));

			etimportetotaltasa.setText(Utilidades.mostrarDatoDecimal(fimportetotaltasa.toString(), fdecimales_preciosresultantes));
		}
		catch (Exception e)
		{
			Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), getResources().getString(R.string.errordecalculo));
		}
	}

	// recalcula los importes del registro
	private void calculaimportesOLD()
	{
		if (cargando)
		{
			return;
		}
		try
		{
			funidadescomputables = calculaUnidadesComputables();

			if (preciomanual)
			{
				preciobasecalculado = true;
				etpreciobase.setText(Utilidades.mostrarDatoDecimal(fpreciobase.toString(), fdecimales_preciosparciales));
				preciobasecalculado = false;
				preciomanual = false;
			}
			else
			{
				fprecio = fpreciobase + fpreciobase * fporcientoiva / 100;
				preciocalculado = true;
				etprecio.setText(Utilidades.mostrarDatoDecimal(fprecio.toString(), fdecimales_preciosparciales));
				preciocalculado = false;
			}

			ftotaldescuentodoc = fpreciobase * funidadescomputables * fdescuentodoc / 100;
			ftotaldescuentolinea = fpreciobase * funidadescomputables * fdescuentolinea / 100;
			ftotaldescuento = ftotaldescuentodoc + ftotaldescuentolinea;

			fbase = funidadescomputables * fpreciobase - ftotaldescuento;
			etbase.setText(Utilidades.mostrarDatoDecimal(fbase.toString(), fdecimales_preciosparciales));

			fimporteiva = fbase * fporcientoiva / 100;
			etimporteiva.setText(Utilidades.mostrarDatoDecimal(fimporteiva.toString(), fdecimales_preciosparciales));

			etporcientoiva.setText(Utilidades.mostrarDatoDecimal(fporcientoiva.toString(), 2));

			fimportere = fbase * fporcientore / 100;
			etimportere.setText(Utilidades.mostrarDatoDecimal(fimportere.toString(), fdecimales_preciosparciales));

			etporcientore.setText(Utilidades.mostrarDatoDecimal(fporcientore.toString(), 2));

			fimporte = fbase + fimporteiva + fimportere;
			etimporte.setText(Utilidades.mostrarDatoDecimal(fimporte.toString(), fdecimales_preciosresultantes));

			funidadestotales = calculaUnidadesTotales();
			fimppuntoverde = funidadestotales * fpuntoverde;
			etimppuntoverde.setText(Utilidades.mostrarDatoDecimal(fimppuntoverde.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), getResources().getString(R.string.errordecalculo));
		}
	}

	public void cargaRegistroMto()
	{
		String snumdocs = "", snumasteriscos = "";
		// Blocks recalculation while every field is filled from the record. The flag is released
		// near the end of this method, before the total units are shown.
		cargando = true;

		// Existing lines show id, date, document title, number and client in the header. New lines
		// show a fixed caption and hide the client row.
		if (!modo_insert())
		{
			tvpresupuestocabecera.setText("Id:" + getRegistroMto().getRegistroDocumento().getIdRegistroMaestro().toString() + " - "
					+ getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "fecha").asDateString(getActivity()) + " - "
					+ getRegistroMto().getRegistroDocumento().getTextoParaTituloDocumento(getActivity()) + " "
					+ getResources().getString(R.string.eneo) + ": "
					+ getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "numero").asString());

			tvclientecabecera.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "clientes").asString());
		}
		else
		{
			tvpresupuestocabecera.setText(getResources().getString(R.string.nuevodetalleventas));
			tvclientecabecera.setVisibility(View.GONE);
		}

		fidclientes = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idclientes").asString();
		fidgrupoclientes = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idgrupoclientes").asString();

		// regimeniva 0 means the client pays VAT. The other flags are 1 for on; any other value
		// counts as off.
		if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "regimeniva").asInteger() == 0)
			fclientetieneiva = true;
		else
			fclientetieneiva = false;
		if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "recargo").asInteger() == 1)
			fclientetienere = true;
		else
			fclientetienere = false;

		if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "activadtocomercial").asInteger() == 1)
			factivadtocomercial = true;
		else
			factivadtocomercial = false;

		if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "inpuestosincluidos").asInteger() == 1)
			fgestioninpuestosincluidos = true;
		else
			fgestioninpuestosincluidos = false;

		if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "activadtoclidetven").asInteger() == 1)
			factivadtoclidetven = true;
		else
			factivadtoclidetven = false;

		if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "cambiardescventas").asInteger() == 1)
			fcambiardescventas = true;
		else
			fcambiardescventas = false;

		// Decimal counts fall back to 2 when the field does not parse as an integer.
		try
		{
			fdecimales_preciosparciales = Integer.parseInt(
					getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "pu_decimales").asString());
		}
		catch (Exception e)
		{
			fdecimales_preciosparciales = 2;
		}
		try
		{
			fdecimales_preciosresultantes = Integer.parseInt(
					getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "rs_decimales").asString());
		}
		catch (Exception e)
		{
			fdecimales_preciosresultantes = 2;
		}
		try
		{
			fpvpbaseminimo = Double
					.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "pvpbaseminimo").asString());
		}
		catch (Exception e)
		{
			fpvpbaseminimo = 0.0;
		}

		// The checkbox is ticked only when the field's text is exactly "1".
		cbcomisionable.setChecked(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "comisionable").toString().equals("1"));

		etgarantia.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "garantia").asString());
		etsaltoslinea.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "saltoslinea").asString());
		etgrupo.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "grupo").asString());
		etorden.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "orden").asString());

		fidarticulos = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idarticulos").asString();
		etreferencia.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "referencia").asString());
		if (!modo_insert())
		{
			etidarticulos.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idarticulos").asString());
		}
		etdescripcion.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "descripcion").asString());
		// The description field's tag carries the article id. actualizaRegistroMto and the article
		// view icon read the id back from this tag through Utilidades.idTagTovalue.
		etdescripcion.setTag(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idarticulos").asString());
		etobservaciones.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "observaciones").asString());
		etconcepto.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "concepto").asString());

		fidalmacenesDocumento = getRegistroMto().getRegistroDocumento()
				.getRegistroDocumento().getFieldByNameFromIndex(0, "idalmacenes").asInteger();
		fidalmacenesDetalle = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idalmacenes").asInteger();
		// A line without its own warehouse (id 0 or less) takes the document header's warehouse id
		// and name.
		if (fidalmacenesDetalle > 0)
		{
			etalmacenes.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "almacenes").asString());
		}
		else
		{
			fidalmacenesDetalle = fidalmacenesDocumento;
			etalmacenes.setText(
					getRegistroMto().getRegistroDocumento().getRegistroDocumento().getFieldByNameFromIndex(0, "almacenes").asString());
		}
		etalmacenes.setTag(fidalmacenesDetalle);

		// Property ids that do not parse become 0, which hides the property row below.
		try
		{
			fidpropiedadart1 = Integer
					.parseInt(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idpropiedadart1").asString());
		}
		catch (Exception e)
		{
			fidpropiedadart1 = 0;
		}
		try
		{
			fidpropiedadart2 = Integer
					.parseInt(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idpropiedadart2").asString());
		}
		catch (Exception e)
		{
			fidpropiedadart2 = 0;
		}

		flblprop1 = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "propiedadart1").asString();
		// Only non-empty property names replace the row labels; otherwise the layout's default
		// label stays.
		if (flblprop1.length() > 0)
		{
			tvdetpropiedadart1.setText(flblprop1);
		}

		flblprop2 = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "propiedadart2").asString();
		if (flblprop2.length() > 0)
		{
			tvdetpropiedadart2.setText(flblprop2);
		}

		etdetpropiedadart1.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "detpropiedadart1").asString());
		// Tags hold the chosen detail ids, and actualizaRegistroMto writes them back through
		// idTagTovalue.
		etdetpropiedadart1.setTag(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "iddetpropiedadart1").asString());

		etdetpropiedadart2.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "detpropiedadart2").asString());
		etdetpropiedadart2.setTag(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "iddetpropiedadart2").asString());

		try
		{
			fiddetpropiedadart1 = Integer
					.parseInt(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "iddetpropiedadart1").asString());
		}
		catch (Exception e)
		{
			fiddetpropiedadart1 = 0;
		}
		try
		{
			fiddetpropiedadart2 = Integer
					.parseInt(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "iddetpropiedadart2").asString());
		}
		catch (Exception e)
		{
			fiddetpropiedadart2 = 0;
		}

		if (fidpropiedadart1 > 0)
		{
			filapropiedad1.setVisibility(View.VISIBLE);
		}
		else
		{
			filapropiedad1.setVisibility(View.GONE);
		}
		if (fidpropiedadart2 > 0)
		{
			filapropiedad2.setVisibility(View.VISIBLE);
		}
		else
		{
			filapropiedad2.setVisibility(View.GONE);
		}

		etlotes.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "lotes").asString());
		fidlotes = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idlotes").asInteger();
		etlotes.setTag(String.valueOf(fidlotes));

		fparalotes = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "paralotes").asInteger();
		// The lot row appears only when the article is handled by lots and the document controls
		// lots.
		if (fparalotes == 1 && getRegistroMto().getRegistroDocumento().getControlLote())
		{
			lllotes.setVisibility(View.VISIBLE);
		}
		else
			lllotes.setVisibility(View.GONE);

		etapartados.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "apartados").asString());
		etapartados.setTag(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idapartados").asString());

		// Each numeric field falls back to 0 on a parse failure. Both the Double and the text are
		// set, so they stay consistent.
		try
		{
			funidades = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "unidades").asString());
			etunidades.setText(Utilidades.mostrarDatoDecimal(funidades.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			funidades = 0.0;
			etunidades.setText("0");
		}
		try
		{
			fcajas = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "cajas").asString());
			etcajas.setText(Utilidades.mostrarDatoDecimal(fcajas.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fcajas = 0.0;
			etcajas.setText("0");
		}
		try
		{
			fregalo = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "regalo").asString());
			etregalo.setText(Utilidades.mostrarDatoDecimal(fregalo.toString(), fdecimales_preciosparciales));

			// Free units above 0 reveal the offer row, even when the simple-detail preference hid
			// it in onCreateView.
			if (fregalo > 0.0)
				if (layoutofertas.getVisibility() == View.GONE)
				{
					layoutofertas.setVisibility(View.VISIBLE);
					tvregalo.setVisibility(View.VISIBLE);
				}
		}
		catch (Exception e)
		{
			fregalo = 0.0;
			etregalo.setText("0");
		}
		try
		{
			fdescuentodoc = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "descuentodoc").asString());
			etdescuentodoc.setText(Utilidades.mostrarDatoDecimal(fdescuentodoc.toString(), 2));
		}
		catch (Exception e)
		{
			fdescuentodoc = 0.0;
			etdescuentodoc.setText("0");
		}
		try
		{
			fdescuentolinea = Double
					.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "descuentolinea").asString());
			etdescuentolinea.setText(Utilidades.mostrarDatoDecimal(fdescuentolinea.toString(), 2));
		}
		catch (Exception e)
		{
			fdescuentolinea = 0.0;
			etdescuentolinea.setText("0");
		}
		try
		{
			fpreciobase = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "preciobase").asString());
			etpreciobase.setText(Utilidades.mostrarDatoDecimal(fpreciobase.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fpreciobase = 0.0;
			etpreciobase.setText("0");
		}
		try
		{
			fprecio = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "precio").asString());
			etprecio.setText(Utilidades.mostrarDatoDecimal(fprecio.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fprecio = 0.0;
			etprecio.setText("0");
		}

		try
		{
			fporcientoiva = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "porcientoiva").asString());
			etporcientoiva.setText(Utilidades.mostrarDatoDecimal(fporcientoiva.toString(), 2));
		}
		catch (Exception e)
		{
			fporcientoiva = 0.0;
			etporcientoiva.setText("0");
		}
		try
		{
			fimporteiva = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "importeiva").asString());
			etimporteiva.setText(Utilidades.mostrarDatoDecimal(fimporteiva.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fimporteiva = 0.0;
			etimporteiva.setText("0");
		}
		fidtipoimpuestos = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idtipoimpuestos").asString();

		// The surcharge rate is loaded only for clients with both VAT and surcharge; otherwise it
		// is forced to 0.
		if (fclientetieneiva && fclientetienere)
		{
			try
			{
				fporcientore = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "porcientore").asString());
				etporcientore.setText(Utilidades.mostrarDatoDecimal(fporcientore.toString(), 2));
			}
			catch (Exception e)
			{
				fporcientore = 0.0;
				etporcientore.setText("0");
			}
		}
		else
		{
			fporcientore = 0.0;
			etporcientore.setText("0");
		}
		try
		{
			fimportere = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "importere").asString());
			etimportere.setText(Utilidades.mostrarDatoDecimal(fimportere.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fimportere = 0.0;
			etimportere.setText("0");
		}
		try
		{
			fbase = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "base").asString());
			etbase.setText(Utilidades.mostrarDatoDecimal(fbase.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fbase = 0.0;
			etbase.setText("0");
		}
		try
		{
			fimporte = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "importe").asString());
			etimporte.setText(Utilidades.mostrarDatoDecimal(fimporte.toString(), fdecimales_preciosresultantes));
		}
		catch (Exception e)
		{
			fimporte = 0.0;
			etimporte.setText("0");
		}

		try
		{
			fpuntoverde = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "puntoverde").asString());
			etpuntoverde.setText(Utilidades.mostrarDatoDecimal(fpuntoverde.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fpuntoverde = 0.0;
			etpuntoverde.setText("0");
		}
		// The three levy values share one try block, so a parse failure in any of them resets all
		// three and sets fidtasas to -1.
		try
		{
			fidtasas = Integer.parseInt(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idtasas").asString());
			fimportetasa = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "importetasa").asString());
			fimportetotaltasa = Double
					.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "importetotaltasa").asString());
		}
		catch (Exception e)
		{
			fidtasas = -1;
			fimportetasa = 0.0;
			etimportetasa.setText("0");
			fimportetotaltasa = 0.0;
			etimportetotaltasa.setText("0");
		}
		// The levy and green-point row is shown only when either value is above 0.
		if (fimportetasa > 0 || fpuntoverde > 0)
			trtasaspuntoverde.setVisibility(View.VISIBLE);
		else
			trtasaspuntoverde.setVisibility(View.GONE);
		etimportetasa.setText(Utilidades.mostrarDatoDecimal(fimportetasa.toString(), fdecimales_preciosparciales));
		etimportetotaltasa.setText(Utilidades.mostrarDatoDecimal(fimportetotaltasa.toString(), fdecimales_preciosparciales));

		try
		{
			fimppuntoverde = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "imppuntoverde").asString());
			etimppuntoverde.setText(Utilidades.mostrarDatoDecimal(fimppuntoverde.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fimppuntoverde = 0.0;
			etimppuntoverde.setText("0");
		}
		try
		{
			fcosteactual = Double.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "costeactual").asString());
			etcosteactual.setText(Utilidades.mostrarDatoDecimal(fcosteactual.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fcosteactual = 0.0;
			etcosteactual.setText("0");
		}

		tvlabeltipounidadestotales.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "undmedidas").asString());

		// Each link field adds " X", " P", " A" or " F" when it is non-empty, or two spaces when
		// it is empty, so each letter keeps a fixed column. For example, only idpedclic and
		// idfactclic set gives "   P   F".
		if (!modo_insert())
		{
			if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idpresuclic").asString().length() > 0)
			{
				snumasteriscos += " X";
			}
			else
				snumasteriscos += "  ";

			if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idpedclic").asString().length() > 0)
			{
				snumasteriscos += " P";
			}
			else
				snumasteriscos += "  ";

			if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idalbaclic").asString().length() > 0)
			{
				snumasteriscos += " A";
			}
			else
				snumasteriscos += "  ";

			if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idfactclic").asString().length() > 0)
			{
				snumasteriscos += " F";
			}
			else
				snumasteriscos += "  ";

		}

		snumdocs += snumasteriscos;
		etdocs.setText(snumdocs);

		cargando = false;
		// After loading, the total units are shown and the controls are enabled only in insert or
		// update mode.
		preciocalculado = false;
		mostrarunidadestotales();

		habilitaControlesEdicion((modo_insert() || modo_update()));
	}

	@Override
	public void onPause()
	{
		// Writes the widgets back before the fragment pauses, so the activity's record holds the
		// edits when onStart reloads it later.
		actualizaRegistroMto();
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	public void actualizaRegistroMto()
	{
		if (modo_insert())
		{
		}
		else
		{
		}

		// Copies every widget and field into row 0 of the record. Tags are read with
		// getTag().toString(), so it must run after cargaRegistroMto has set the description,
		// property and section tags.
		String scomisionable = cbcomisionable.isChecked() ? "1" : "0";
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "comisionable").setValue(scomisionable);
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "garantia").setValue(etgarantia.getText().toString());
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "saltoslinea").setValue(etsaltoslinea.getText().toString());
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "grupo").setValue(etgrupo.getText().toString());
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "orden").setValue(etorden.getText().toString());
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "referencia").setValue(etreferencia.getText().toString());
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "descripcion").setValue(etdescripcion.getText().toString());
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idarticulos")
				.setValue(Utilidades.idTagTovalue(etdescripcion.getTag().toString()));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "concepto").setValue(etconcepto.getText().toString());
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "observaciones").setValue(etobservaciones.getText().toString());
		// The warehouse is written both to the line's own fields and to the *detalleventas copies,
		// which actualizaArticulo reads back.
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idalmacenes").setValue(String.valueOf(fidalmacenesDetalle));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "almacenes").setValue(etalmacenes.getText().toString());
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idalmacenesdetalleventas").setValue(String.valueOf(fidalmacenesDetalle));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "almacenesdetalleventas").setValue(etalmacenes.getText().toString());

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "propiedadart1").setValue(flblprop1);
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "propiedadart2").setValue(flblprop2);

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idpropiedadart1").setValue(Integer.toString(fidpropiedadart1));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idpropiedadart2").setValue(Integer.toString(fidpropiedadart2));

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "iddetpropiedadart1")
				.setValue(Utilidades.idTagTovalue(etdetpropiedadart1.getTag().toString()));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "detpropiedadart1").setValue(etdetpropiedadart1.getText().toString());

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "iddetpropiedadart2")
				.setValue(Utilidades.idTagTovalue(etdetpropiedadart2.getTag().toString()));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "detpropiedadart2").setValue(etdetpropiedadart2.getText().toString());

		// A lot id of 0 or less clears the field instead of storing a non-positive id.
		if (fidlotes > 0)
		{
			fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idlotes").setValue(String.valueOf(fidlotes));
		}
		else
		{
			fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idlotes").clear();
		}
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "lotes").setValue(etlotes.getText().toString());
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "paralotes").setValue(String.valueOf(fparalotes));

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idapartados").setValue(Utilidades.idTagTovalue(etapartados.getTag().toString()));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "apartados").setValue(etapartados.getText().toString());

		// Numbers are stored with Double.toString, so for example 3 boxes become "3.0".
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "unidades").setValue(Double.toString(funidades));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "cajas").setValue(Double.toString(fcajas));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "regalo").setValue(Double.toString(fregalo));

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "descuentodoc").setValue(Double.toString(fdescuentodoc));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "descuentolinea").setValue(Double.toString(fdescuentolinea));

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "preciobase").setValue(Double.toString(fpreciobase));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "precio").setValue(Double.toString(fprecio));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "porcientoiva").setValue(Double.toString(fporcientoiva));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "importeiva").setValue(Double.toString(fimporteiva));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "porcientore").setValue(Double.toString(fporcientore));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "importere").setValue(Double.toString(fimportere));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "base").setValue(Double.toString(fbase));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "importe").setValue(Double.toString(fimporte));

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "puntoverde").setValue(Double.toString(fpuntoverde));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "imppuntoverde").setValue(Double.toString(fimppuntoverde));

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "costeactual").setValue(Double.toString(fcosteactual));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "pvpbaseminimo").setValue(Double.toString(fpvpbaseminimo));

		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idtipoimpuestos").setValue(fidtipoimpuestos);
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "idtasas").setValue(Integer.toString(fidtasas));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "importetasa").setValue(Double.toString(fimportetasa));
		fRegistroMto.getDetalleventas().getFieldByNameFromIndex(0, "importetotaltasa").setValue(Double.toString(fimportetotaltasa));
	}

	public void actualizaArticulo()
	{
		// Blocks recalculation while the article's data replaces the line's fields. The flag is
		// released just before the final recalculation.
		cargando = true;
		String sprecioarticulo, simportebase;
		Double ftmp;

		fparalotes = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "paralotes").asInteger();

		fidarticulos = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "idarticulos").asString();

		etreferencia.setText(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "referencia").asString());
		etidarticulos.setText(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "idarticulos").asString());
		etdescripcion.setText(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "titulo").asString());
		etconcepto.setText("");

		// The warehouse comes from the line's *detalleventas copies, which actualizaRegistroMto
		// and the warehouse lookup keep updated.
		String salmacenesdetalle = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "almacenesdetalleventas").asString();
		String sidalmacenesdetalle = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idalmacenesdetalleventas").asString();

		etalmacenes.setText(salmacenesdetalle);
		etalmacenes.setTag(sidalmacenesdetalle);
		fidalmacenesDetalle = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idalmacenesdetalleventas").asInteger();

		try
		{
			fpvpbaseminimo = Double.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "pvpminimo").asString());
		}
		catch (Exception e)
		{
			fpvpbaseminimo = 0.0;
		}

		try
		{
			// Units already set, for example by the barcode scanner, are kept. Only 0 units are
			// replaced by the article's units per sale box.
			if (funidades == 0.0)
			{
				String unidadescajaventa = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "unidadescajaventa").asString();
				funidades = Double.parseDouble(unidadescajaventa);
			}

			etunidades.setText(Utilidades.mostrarDatoDecimal(funidades.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			funidades = 0.0;
			etunidades.setText("0");
		}
		// Boxes restart at 1 for a new article. Free units keep their current value.
		fcajas = 1.0;
		etcajas.setText(Utilidades.mostrarDatoDecimal(fcajas.toString(), fdecimales_preciosparciales));
		etregalo.setText(Utilidades.mostrarDatoDecimal(fregalo.toString(), fdecimales_preciosparciales));

		fdescuentodoc = 0.0;
		try
		{
			// The client's document discount is copied only when the record enables it; otherwise
			// it stays 0.
			if (factivadtoclidetven)
			{
				fdescuentodoc = Double
						.parseDouble(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "descuentodoccli").asString());
			}
		}
		catch (Exception e)
		{
			fdescuentodoc = 0.0;
		}
		etdescuentodoc.setText(Utilidades.mostrarDatoDecimal(fdescuentodoc.toString(), 2));

		fdescuentolinea = 0.0;
		// buscamos si lo tenemos en la tabla de descuentos
		for (CTFieldList filadescuento : fRegistroMto.getArticulo().getArttipdtoart())
		{
			String lidarticulos = filadescuento.getField("idarticulos").asString();
			String lgrupoclientes = filadescuento.getField("idgrupoclientes").asString();
			String sdescuento = filadescuento.getField("descuento").asString();
			String sactivo = filadescuento.getField("activo").asString();

			// descuento activo con el mismo artículo y grupo de clientes
			if (sactivo.equals("1") && fidarticulos.equals(lidarticulos) && lgrupoclientes.equals(fidgrupoclientes))
			{
				try
				{
					fdescuentolinea = Double.parseDouble(sdescuento);
				}
				catch (Exception e)
				{
					fdescuentolinea = 0.0;
				}
				break;
			}
		}

		// aqui lo sobreescribimos si el artículo viene con descuento de linea
		// de favoritos
		ftmp = 0.0;
		ftmp = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "descuentolienafavoritos").asDouble();

		// A non-zero favourite line discount replaces any discount found in the table.
		if (ftmp != 0)
		{
			try
			{
				fdescuentolinea = ftmp;
			}
			catch (Exception e)
			{
				fdescuentolinea = 0.0;
			}
		}

		etdescuentolinea.setText(Utilidades.mostrarDatoDecimal(fdescuentolinea.toString(), 2));

		try
		{
			fidpropiedadart1 = Integer
					.parseInt(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "idpropiedadart1").asString());
		}
		catch (Exception e)
		{
			fidpropiedadart1 = 0;
		}
		try
		{
			fidpropiedadart2 = Integer
					.parseInt(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "idpropiedadart2").asString());
		}
		catch (Exception e)
		{
			fidpropiedadart2 = 0;
		}

		flblprop1 = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "propiedadart1").asString();

		// A property counts only when it has both an id above 0 and a name. Otherwise the row gets
		// the generic label and its value is cleared, with tag "-1".
		if (fidpropiedadart1 > 0 && flblprop1.length() > 0)
		{
			tvdetpropiedadart1.setText(flblprop1);
		}
		else
		{
			tvdetpropiedadart1.setText(getResources().getString(R.string.propiedad1));
			etdetpropiedadart1.setText("");
			etdetpropiedadart1.setTag("-1");
		}

		flblprop2 = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "propiedadart2").asString();

		if (fidpropiedadart2 > 0 && flblprop2.length() > 0)
		{
			tvdetpropiedadart2.setText(flblprop2);
		}
		else
		{
			tvdetpropiedadart2.setText(getResources().getString(R.string.propiedad2));
			etdetpropiedadart2.setText("");
			etdetpropiedadart2.setTag("-1");
		}

		// Each property row shown adds a pending selection. If the field takes focus, its focus
		// listener opens the property lookup while no detail of that property is chosen. With two
		// properties, the second request is the last one made.
		if (fidpropiedadart1 > 0)
		{
			filapropiedad1.setVisibility(View.VISIBLE);
			etdetpropiedadart1.requestFocus();
			selecpropiedades++;
		}
		else
		{
			filapropiedad1.setVisibility(View.GONE);
		}

		if (fidpropiedadart2 > 0)
		{
			filapropiedad2.setVisibility(View.VISIBLE);
			etdetpropiedadart2.requestFocus();
			selecpropiedades++;
		}
		else
		{
			filapropiedad2.setVisibility(View.GONE);
		}

		int favoritos = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "preciofavoritocliente").asInteger();
		int paraultimoprecio = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "paraultimoprecio").asInteger();
		int hayfavorito = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "hayfavorito").asInteger();
		// The client's favourite prices are used only when all three article flags are 1;
		// otherwise the article's list prices are used.
		boolean favoritos2 = (favoritos == 1 && paraultimoprecio == 1 && hayfavorito == 1);

		if (favoritos2)
		{
			sprecioarticulo = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "importefavoritos").asString();
			simportebase = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "importefavoritoconiva").asString();
		}
		else
		{
			sprecioarticulo = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "pvpbase").asString();
			simportebase = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "pvp").asString();
		}

		String spreciomayoristaarticulo = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "pvpbasemayorista").asString();
		String simportebasemayorista = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "pvpmayorista").asString();

		try
		{
			fidtarifas = Integer.parseInt(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "idtarifas").asString());
			ftitulotarifa = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "tarifas").asString();
		}
		catch (Exception e)
		{
			fidtarifas = 0;
			ftitulotarifa = "";
		}
		try
		{
			ftipovariacion = Integer.parseInt(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "tipovariacion").asString());
		}
		catch (Exception e)
		{
			ftipovariacion = 0;
		}
		try
		{
			fporcentaje = Double.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "porcentaje").asString());
			// The tariff percentage is stored negated before Devuelve_Descuento_Condicional
			// applies it.
			fporcentaje *= (-1.0);
		}
		catch (Exception e)
		{
			fporcentaje = 0.0;
		}
		try
		{
			flineal = Double.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "lineal").asString());
		}
		catch (Exception e)
		{
			flineal = 0.0;
		}

		boolean esvariacion = false, esporcentaje = false;
		// A tariff with id above 0 is shown with its id and title and selects how prices are
		// adjusted. Mode 3 overrides both the retail and the wholesale prices with the tariff's
		// values.
		if (fidtarifas > 0)
		{
			tvtarifas.setVisibility(View.VISIBLE);
			tvtarifas.setText(getResources().getString(R.string.tarifa) + ": " + fidtarifas + " - " + ftitulotarifa);

			// si es 1 es por porcentaje, 2 es lineal
			if (ftipovariacion == 1)
			{
				esporcentaje = true;
			}
			else if (ftipovariacion == 2)
			{
				esvariacion = true;
			}
			else if (ftipovariacion == 3) // toma los precios de la tarifa
			{
				sprecioarticulo = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "base").asString();
				simportebase = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "precio").asString();
				spreciomayoristaarticulo = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "basemayorista").asString();
				simportebasemayorista = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "preciomayorista").asString();
			}
		}
		else
		{
			tvtarifas.setVisibility(View.GONE);
		}

		// When the line is not flagged as wholesale, retail prices are used. Tariff adjustments go
		// to the base price when taxes are not included, and to the gross price when they are,
		// because that is the price the later derivation starts from.
		if (getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "preciomayorista").asInteger() == 0)
		{
			tvpreciomayorista.setVisibility(View.GONE);
			try
			{
				fpreciobase = Double.parseDouble(sprecioarticulo);
				if (esvariacion && !fgestioninpuestosincluidos)
				{
					fpreciobase = fpreciobase + flineal;
				}
				if (esporcentaje && !fgestioninpuestosincluidos)
				{
					fpreciobase = Devuelve_Descuento_Condicional(fpreciobase, fporcentaje, factivadtocomercial);
				}

				etpreciobase.setText(Utilidades.mostrarDatoDecimal(fpreciobase.toString(), fdecimales_preciosparciales));
			}
			catch (Exception e)
			{
				fpreciobase = 0.0;
				etpreciobase.setText("0");
			}
			try
			{
				fprecio = Double.parseDouble(simportebase);
				if (esvariacion && fgestioninpuestosincluidos)
				{
					fprecio = fprecio + flineal;
				}
				if (esporcentaje && fgestioninpuestosincluidos)
				{
					fprecio = Devuelve_Descuento_Condicional(fprecio, fporcentaje, factivadtocomercial);
				}

				etprecio.setText(Utilidades.mostrarDatoDecimal(fprecio.toString(), fdecimales_preciosparciales));
			}
			catch (Exception e)
			{
				fprecio = 0.0;
				etprecio.setText("0");
			}
		}
		else
		{
			// For wholesale lines, each price uses the wholesale value when it is non-empty and
			// not "0", and falls back to the retail value otherwise. The wholesale label shows
			// according to the last of the two checks.
			if (spreciomayoristaarticulo.length() != 0 && !spreciomayoristaarticulo.equals("0"))
			{
				tvpreciomayorista.setVisibility(View.VISIBLE);
				try
				{
					// tenemos un precio mayorista
					fpreciobase = Double.parseDouble(spreciomayoristaarticulo);
					if (esvariacion && !fgestioninpuestosincluidos)
					{
						fpreciobase = fpreciobase + flineal;
					}
					if (esporcentaje && !fgestioninpuestosincluidos)
					{
						fpreciobase = Devuelve_Descuento_Condicional(fpreciobase, fporcentaje, factivadtocomercial);
					}

					etpreciobase.setText(Utilidades.mostrarDatoDecimal(fpreciobase.toString(), fdecimales_preciosparciales));
				}
				catch (Exception e)
				{
					fpreciobase = 0.0;
					etpreciobase.setText("0");
				}
			}
			else
			{
				// no tenemos un precio mayorista
				tvpreciomayorista.setVisibility(View.GONE);
				try
				{
					fpreciobase = Double.parseDouble(sprecioarticulo);
					if (esvariacion && !fgestioninpuestosincluidos)
					{
						fpreciobase = fpreciobase + flineal;
					}
					if (esporcentaje && !fgestioninpuestosincluidos)
					{
						fpreciobase = Devuelve_Descuento_Condicional(fpreciobase, fporcentaje, factivadtocomercial);
					}

					etpreciobase.setText(Utilidades.mostrarDatoDecimal(fpreciobase.toString(), fdecimales_preciosparciales));
				}
				catch (Exception e)
				{
					fpreciobase = 0.0;
					etpreciobase.setText("0");
				}
			}
			if (simportebasemayorista.length() != 0 && !simportebasemayorista.equals("0"))
			{
				tvpreciomayorista.setVisibility(View.VISIBLE);
				try
				{
					// tenemos un precio mayorista
					fprecio = Double.parseDouble(simportebasemayorista);
					if (esvariacion && fgestioninpuestosincluidos)
					{
						fprecio = fprecio + flineal;
					}
					if (esporcentaje && fgestioninpuestosincluidos)
					{
						fprecio = Devuelve_Descuento_Condicional(fprecio, fporcentaje, factivadtocomercial);
					}
					etprecio.setText(Utilidades.mostrarDatoDecimal(fprecio.toString(), fdecimales_preciosparciales));
				}
				catch (Exception e)
				{
					fprecio = 0.0;
					etprecio.setText("0");
				}
			}
			else
			{
				// no tenemos un precio mayorista
				tvpreciomayorista.setVisibility(View.GONE);
				try
				{
					fprecio = Double.parseDouble(simportebase);
					if (esvariacion && fgestioninpuestosincluidos)
					{
						fprecio = fprecio + flineal;
					}
					if (esporcentaje && fgestioninpuestosincluidos)
					{
						fprecio = Devuelve_Descuento_Condicional(fprecio, fporcentaje, factivadtocomercial);
					}
					etprecio.setText(Utilidades.mostrarDatoDecimal(fprecio.toString(), fdecimales_preciosparciales));
				}
				catch (Exception e)
				{
					fprecio = 0.0;
					etprecio.setText("0");
				}
			}
		}

		try
		{
			fpuntoverde = Double.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "pvpuntoverde").asString());
			etpuntoverde.setText(Utilidades.mostrarDatoDecimal(fpuntoverde.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fpuntoverde = 0.0;
			etpuntoverde.setText("0");
		}
		try
		{
			// A levy id that does not parse becomes -1 and a levy amount that does not parse
			// becomes 0. The levy total is then rebuilt from the current total units.
			fidtasas = Integer.parseInt(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "idtasas").asString());
		}
		catch (Exception e)
		{
			fidtasas = -1;
		}
		ftmp = 0.0;
		try
		{
			ftmp = Double.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "importetasas").asString());
		}
		catch (Exception e)
		{
			ftmp = 0.0;
		}
		try
		{
			fimportetasa = ftmp;
			etimportetasa.setText(Utilidades.mostrarDatoDecimal(fimportetasa.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fimportetasa = 0.0;
			etimportetasa.setText("0");
		}
		try
		{
			funidadestotales = calculaUnidadesTotales();
			fimportetotaltasa = funidadestotales * fimportetasa;
			etimportetotaltasa.setText(Utilidades.mostrarDatoDecimal(fimportetotaltasa.toString(), fdecimales_preciosparciales));
		}
		catch (Exception e)
		{
			fimportetotaltasa = 0.0;
			etimportetotaltasa.setText("0");
		}

		fidtipoimpuestos = fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "idtipoimpuestosventas").asString();
		try
		{
			// VAT and surcharge rates come from the article, but only for clients subject to them;
			// otherwise they are 0.
			if (fclientetieneiva)
			{
				fporcientoiva = Double.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "iva").asString());
			}
			else
				fporcientoiva = 0.0;
			etporcientoiva.setText(Utilidades.mostrarDatoDecimal(fporcientoiva.toString(), 2));
		}
		catch (Exception e)
		{
			fporcientoiva = 0.0;
			etporcientoiva.setText("0");
		}
		try
		{
			if (fclientetieneiva && fclientetienere)
			{
				fporcientore = Double.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "recargo").asString());
			}
			else
				fporcientore = 0.0;

			etporcientore.setText(Utilidades.mostrarDatoDecimal(fporcientore.toString(), 2));
		}
		catch (Exception e)
		{
			fporcientore = 0.0;
			etporcientore.setText("0");
		}

		tvlabeltipounidadestotales.setText(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "undmedidas").asString());

		etapartados.setText(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "apartados").asString());
		etapartados.setTag(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "idapartados").asString());

		etobservaciones.setText(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "obsdetalleventas").asString());

		// seleccion del tipo de coste del articulo según lo que venga como
		// parámetro
		try
		{
			// The cost type comes from the line record and defaults to 1 when it does not parse;
			// the switch maps it to an article cost field.
			ftipocostearticulo = Integer.parseInt(
					getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "tipocostearticulo").asString());
		}
		catch (Exception e)
		{
			ftipocostearticulo = 1;
		}
		try
		{
			switch (ftipocostearticulo)
			{
				case 0: // coste en euros
					fcosteactual = Double.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "costeeuros").asString());
					break;

				case 1: // coste medio
					fcosteactual = Double
							.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "costepromedio").asString());
					break;

				case 2: // coste real
					fcosteactual = Double
							.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "preciorealcompra").asString());
					break;

				case 3: // último coste
					fcosteactual = Double
							.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "precioultimacompra").asString());
					break;

				default: // coste medio por defecto
					fcosteactual = Double
							.parseDouble(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "costepromedio").asString());
					break;
			}
		}
		catch (Exception e)
		{
			fcosteactual = 0.0;
			etcosteactual.setText("0");
		}
		etcosteactual.setText(Utilidades.mostrarDatoDecimal(fcosteactual.toString(), fdecimales_preciosparciales));

		// actualizando los lotes de salida de mercancía
		etlotes.setText("");
		// The lot is kept only for lot-handled articles in documents that control lots. Otherwise
		// the record's lot fields are cleared and the row is hidden.
		etlotes.setTag("-1");
		fidlotes = getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idlotes").asInteger();
		if (fparalotes == 1 && getRegistroMto().getRegistroDocumento().getControlLote())
		{
			etlotes.setText(getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "lotes").asString());
			etlotes.setTag(fidlotes);
			lllotes.setVisibility(View.VISIBLE);
		}
		else
		{
			getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idlotes").clear();
			getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "lotes").clear();
			lllotes.setVisibility(View.GONE);
		}

		etgarantia.setText(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "garantia").asString());
		cbcomisionable.setChecked(fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "comisionable").toString().equals("1"));

		// Whether the description may be edited follows the article, and habilitaControlesEdicion
		// uses it immediately below.
		if (fRegistroMto.getArticulo().getArticulo().getFieldByNameFromIndex(0, "cambiardescventas").asInteger() == 1)
		{
			fcambiardescventas = true;
		}
		else
			fcambiardescventas = false;

		habilitaControlesEdicion(true);

		// Derives the non-driving price. With taxes included, a gross price of 121 at 21% gives a
		// base of 100; otherwise a base of 100 gives a gross price of 121.
		if (fgestioninpuestosincluidos)
		{
			fpreciobase = fprecio * (1 - fporcientoiva / (fporcientoiva + 100));
			etpreciobase.setText(Utilidades.mostrarDatoDecimal(fpreciobase.toString(), fdecimales_preciosparciales));
		}
		else
		{
			fprecio = fpreciobase + fpreciobase * fporcientoiva / 100;
			etprecio.setText(Utilidades.mostrarDatoDecimal(fprecio.toString(), fdecimales_preciosparciales));
		}

		cargando = false;
		// preciomanual makes the next calculaimportes keep fprecio as derived here. The line is
		// then written to the record, the totals are recalculated and the units are displayed.
		preciomanual = true;

		actualizaRegistroMto();
		calculaimportes();
		mostrarunidadestotales();
	}

	public void habilitaControlesEdicion(Boolean habilita)
	{
		// Numeric fields stay disabled in every mode and change only through the calculator
		// buttons, whose results go through calculaimportes.
		etunidades.setEnabled(false);
		etcajas.setEnabled(false);
		etregalo.setEnabled(false);
		etdescuentodoc.setEnabled(false);
		etdescuentolinea.setEnabled(false);
		etpreciobase.setEnabled(false);
		etprecio.setEnabled(false);
		etcosteactual.setEnabled(false);
		etimportetasa.setEnabled(false);

		// Only one price button is offered: the gross price when taxes are included, otherwise the
		// base price.
		if (fgestioninpuestosincluidos)
		{
			btnprecio.setVisibility(View.VISIBLE);
			btnpreciobase.setVisibility(View.GONE);
		}
		else
		{
			btnprecio.setVisibility(View.GONE);
			btnpreciobase.setVisibility(View.VISIBLE);
		}

		cbcomisionable.setEnabled(false);
		etgarantia.setEnabled(false);
		etsaltoslinea.setEnabled(habilita);
		etgrupo.setEnabled(habilita);
		etorden.setEnabled(habilita);

		etdocs.setEnabled(false);
		// Article search controls work only in insert mode while no article is chosen (""/"-1").
		// Once an article is set, the article cannot be changed from these controls.
		etreferencia.setEnabled(habilita && modo_insert() && (fidarticulos.equals("") || fidarticulos.equals("-1")));
		etidarticulos.setEnabled(habilita && modo_insert() && (fidarticulos.equals("") || fidarticulos.equals("-1")));
		// The description is editable only for chosen articles that allow changing it, in insert
		// or update mode.
		etdescripcion.setEnabled(habilita && fcambiardescventas && (modo_insert() || modo_update()) && !fidarticulos.equals("")
				&& !fidarticulos.equals("-1"));
		imgbuscardescripcion.setEnabled(habilita && modo_insert() && (fidarticulos.equals("") || fidarticulos.equals("-1")));

		imgmtoarticulo.setEnabled(true);
		etconcepto.setEnabled(habilita && !fidarticulos.equals("") && !fidarticulos.equals("-1"));
		etpuntoverde.setEnabled(false);
		etimppuntoverde.setEnabled(false);
		// The base field stays enabled so its text can be selected, but the null KeyListener stops
		// typing into it.
		etbase.setEnabled(true);
		etbase.setKeyListener(null);
		etporcientoiva.setEnabled(false);
		etimporteiva.setEnabled(false);
		etporcientore.setEnabled(false);
		etimportere.setEnabled(false);
		etimporte.setEnabled(false);
		etunidadestotales.setEnabled(false);
		etobservaciones.setEnabled(habilita && !fidarticulos.equals("") && !fidarticulos.equals("-1"));
		// Property fields accept a choice only on new lines whose property detail is still 0.
		// onActivityResult disables them after a choice is made.
		etdetpropiedadart1.setEnabled(
				habilita && modo_insert() && fiddetpropiedadart1 == 0 && !fidarticulos.equals("") && !fidarticulos.equals("-1"));
		imgbuscardetpropiedadart1.setEnabled(
				habilita && modo_insert() && fiddetpropiedadart1 == 0 && !fidarticulos.equals("") && !fidarticulos.equals("-1"));
		etdetpropiedadart2.setEnabled(
				habilita && modo_insert() && fiddetpropiedadart2 == 0 && !fidarticulos.equals("") && !fidarticulos.equals("-1"));
		imgbuscardetpropiedadart2.setEnabled(
				habilita && modo_insert() && fiddetpropiedadart2 == 0 && !fidarticulos.equals("") && !fidarticulos.equals("-1"));
		etalmacenes.setEnabled(habilita && !fidarticulos.equals("") && !fidarticulos.equals("-1"));
		imgbuscaralmacenes.setEnabled(habilita && !fidarticulos.equals("") && !fidarticulos.equals("-1"));
		etlotes.setEnabled(false);
		imgbuscarlotes.setEnabled(habilita && fparalotes == 1);
		etapartados.setEnabled(habilita && !fidarticulos.equals("") && !fidarticulos.equals("-1"));
		imgbuscarapartados.setEnabled(habilita && !fidarticulos.equals("") && !fidarticulos.equals("-1"));

		// In editing mode, a line detected as transferred by
		// frgListaDetalleventas.esLineaTraspasada loses its search icons and every calculator
		// button. Outside editing, the calculator buttons keep their visibility and only the
		// search icons are hidden.
		if (habilita)
		{
			// si la línea está traspasada, oculta los iconos de buscar y los
			// botones de calculadora
			if (frgListaDetalleventas.esLineaTraspasada(fRegistroMto.getDetalleventas().get(0)))
			{
				setInvisibleBotones(View.GONE);

				btnpreciobase.setVisibility(View.GONE);
				btnprecio.setVisibility(View.GONE);
				btncostereferencia.setVisibility(View.GONE);
				btntasa.setVisibility(View.GONE);
				btnoferta.setVisibility(View.GONE);
				btncajas.setVisibility(View.GONE);
				btnunidadescaja.setVisibility(View.GONE);
				btndescuentodoc.setVisibility(View.GONE);
				btndescuentolinea.setVisibility(View.GONE);
			}
			else
			{
				setInvisibleBotones(View.VISIBLE);
			}
		}
		else
		{
			setInvisibleBotones(View.GONE);
		}
	}

	private void setInvisibleBotones(int visibilidad)
	{
		// Applies the given visibility to every search and article-view icon; despite its name it
		// also makes them visible again.
		ivbuscardescripcionfavoritos.setVisibility(visibilidad);
		imgbuscardescripcion.setVisibility(visibilidad);
		imgbuscarlotes.setVisibility(visibilidad);
		imgbuscaralmacenes.setVisibility(visibilidad);
		imgbuscardetpropiedadart1.setVisibility(visibilidad);
		imgbuscardetpropiedadart2.setVisibility(visibilidad);
		imgmtoarticulo.setVisibility(visibilidad);
		imgbuscarapartados.setVisibility(visibilidad);
	}

	// para el lector de códigos
	private static final int ZBAR_CAMERA_PERMISSION = 1;

	protected void lanzaLectorDecodigos()
	{
		// Without camera permission, it asks through the fragment's own requestPermissions so that
		// the answer reaches onRequestPermissionsResult. With permission, it opens the scanner,
		// whose result arrives under request code 36.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{

			requestPermissions(new String[] { Manifest.permission.CAMERA }, ZBAR_CAMERA_PERMISSION);
		}
		else
		{
			Intent intent = new Intent(getActivity(), EscanerCodigoBarrasArticulos.class);
			startActivityForResult(intent, 36);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case ZBAR_CAMERA_PERMISSION:
				// The scanner starts only when the first result grants permission; a refusal or an
				// empty result array shows a toast instead.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Intent intent = new Intent(getActivity(), EscanerCodigoBarrasArticulos.class);
					startActivityForResult(intent, 36);
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.habilitarpermisocamara), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	public void onFocusChangeGeneral(View v, boolean hasFocus)
	{
		switch (v.getId())
		{
			case R.id.etalmacenes:
			case R.id.etapartados:
			case R.id.etdetpropiedadart1:
			case R.id.etdetpropiedadart2:
			case R.id.etidarticulos:
			case R.id.etreferencia:

				// Only focus gains open a lookup, and focus losses are ignored. A pending
				// focusfromothercontrol flag consumes one gain without opening anything.
				if (focusfromothercontrol && hasFocus)
				{
					focusfromothercontrol = false;
				}
				else
				{
					if (hasFocus)
						onClickGeneral(v);
				}

				break;
			default:
				break;
		}
	}

	public void onClickGeneral(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.ivbuscarlotes:
			{
				intent = new Intent(getActivity(), BuscadorFromWeb.class);
				intent.putExtra("cmd", "337");
				intent.putExtra("tabla", "lotes");
				intent.putExtra("idalmacenes", fidalmacenesDetalle);
				// Integer.parseInt requires fidarticulos to hold a numeric article id; the lot
				// icon is enabled only for lot-handled articles.
				intent.putExtra("idarticulos", Integer.parseInt(fidarticulos));
				intent.putExtra("columna", "titulo");
				intent.putExtra("admitenull", false);
				intent.putExtra("mostraropciontodos", false);
				intent.putExtra("tituloventana", getResources().getString(R.string.lote));
				startActivityForResult(intent, c_buscarLote);
				break;
			}
			case R.id.ivbuscardescripcionfavoritos:
			{
				intent = new Intent(getActivity(), BuscadorFromWeb.class);
				intent.putExtra("idclientes", Integer.parseInt(fidclientes));
				intent.putExtra(BuscadorFromWeb.c_TIPOBUSQUEDA, BuscadorFromWeb.eTipoBusquedaArticulos.eARTICULOSPREFERENTES.ordinal());
				// The enabled check matters because onStart calls this method directly. A disabled
				// icon means the article is already chosen, or editing is off.
				if (ivbuscardescripcionfavoritos.isEnabled())
				{
					startActivityForResult(intent, c_buscarArticulos);
				}
				break;
			}
			case R.id.ivbuscardescripcion:
			{
				intent = new Intent(getActivity(), BuscadorFromWeb.class);
				intent.putExtra("idclientes", Integer.parseInt(fidclientes));
				intent.putExtra(BuscadorFromWeb.c_TIPOBUSQUEDA, BuscadorFromWeb.eTipoBusquedaArticulos.eARTICULOS.ordinal());
				intent.putExtra(BuscadorFromWeb.c_TIPODOCUMENTO,
						getRegistroMto().getRegistroDocumento().getTipoTablaVentas().ordinal());
				if (imgbuscardescripcion.isEnabled())
				{
					startActivityForResult(intent, c_buscarArticulos);
				}
				break;
			}
			case R.id.etalmacenes:
			case R.id.ivbuscaralmacenes:
			{
				intent = new Intent(getActivity(), BuscadorFromWeb.class);
				intent.putExtra("cmd", "331");
				intent.putExtra("tabla", "almacenes");
				intent.putExtra("busquedarapida", false);
				intent.putExtra("cargardatosalinicio", true);
				intent.putExtra("admitenull", false);
				intent.putExtra("mostraropciontodos", false);
				intent.putExtra("tituloventana", getResources().getString(R.string.almacen));
				startActivityForResult(intent, c_buscarAlmacenes);
				break;
			}
			case R.id.etapartados:
			case R.id.ivbuscarapartados:
			{
				intent = new Intent(getActivity(), BuscadorFromDB.class);
				intent.putExtra("tabla", "apartados");
				intent.putExtra("columna", "titulo");
				intent.putExtra("admitenull", false);
				intent.putExtra("mostraropciontodos", false);
				intent.putExtra("tituloventana", getResources().getString(R.string.apartado));
				startActivityForResult(intent, c_buscarApartados);
				break;
			}
			case R.id.etidarticulos:
			{
				intent = new Intent(getActivity(), BuscadorFromWeb.class);
				intent.putExtra("tabla", "articulos");
				intent.putExtra("columna", "idarticulos");
				intent.putExtra("condicion", "and activo=1 and paraventas=1");
				String cColumnasAmostrar = "(isnull( ''+CONVERT(varchar(10),idarticulos),'')+' - '+isnull(''+titulo,''))";
				intent.putExtra("columnasAmostrar", cColumnasAmostrar);
				intent.putExtra("busquedarapida", false);
				intent.putExtra("cargardatosalinicio", true);
				intent.putExtra("admitenull", false);
				intent.putExtra("mostraropciontodos", false);
				intent.putExtra("tituloventana", getResources().getString(R.string.articulo));

				// The search launches only when the field is enabled and focused, so a click on a
				// disabled field does nothing.
				if (etidarticulos.isEnabled() && etidarticulos.hasFocus())
				{
					startActivityForResult(intent, c_buscarArticulos);
				}
				break;
			}
			case R.id.etreferencia:
			{
				intent = new Intent(getActivity(), BuscadorFromWeb.class);
				intent.putExtra("tabla", "articulos");
				intent.putExtra("columna", "referencia");
				intent.putExtra("condicion", "and activo=1 and paraventas=1");
				String cColumnasAmostrar = "(isnull( ''+referencia,'')+' - '+isnull(''+titulo,''))";
				intent.putExtra("columnasAmostrar", cColumnasAmostrar);
				intent.putExtra("busquedarapida", false);
				intent.putExtra("cargardatosalinicio", true);
				intent.putExtra("admitenull", false);
				intent.putExtra("mostraropciontodos", false);
				intent.putExtra("tituloventana", getResources().getString(R.string.articulo));
				if (etreferencia.isEnabled() && etreferencia.hasFocus())
				{
					startActivityForResult(intent, c_buscarArticulos);
				}
				break;
			}
			case R.id.etdetpropiedadart1:
			case R.id.ivbuscardetpropiedadart1:
			{
				intent = new Intent(getActivity(), BuscadorFromWeb.class);
				intent.putExtra("tabla", "detpropiedadart");
				intent.putExtra("columna", "concepto");
				intent.putExtra("condicion", "and idpropiedadart=" + fidpropiedadart1);
				intent.putExtra("busquedarapida", false);
				intent.putExtra("cargardatosalinicio", true);
				intent.putExtra("admitenull", false);
				intent.putExtra("mostraropciontodos", false);
				intent.putExtra("tituloventana", flblprop1);
				// The property lookup opens only when the article has property 1 and no detail of
				// it is chosen yet.
				if (fidpropiedadart1 > 0 && fiddetpropiedadart1 <= 0)
				{
					startActivityForResult(intent, c_buscarDetpropiedadart1);
				}
				break;
			}
			case R.id.etdetpropiedadart2:
			case R.id.ivbuscardetpropiedadart2:
			{
				intent = new Intent(getActivity(), BuscadorFromWeb.class);
				intent.putExtra("tabla", "detpropiedadart");
				intent.putExtra("columna", "concepto");
				intent.putExtra("condicion", "and idpropiedadart=" + fidpropiedadart2);
				intent.putExtra("busquedarapida", false);
				intent.putExtra("cargardatosalinicio", true);
				intent.putExtra("admitenull", false);
				intent.putExtra("mostraropciontodos", false);
				intent.putExtra("tituloventana", flblprop2);
				// Same rule as property 1, applied to property 2.
				if (fidpropiedadart2 > 0 && fiddetpropiedadart2 <= 0)
				{
					startActivityForResult(intent, c_buscarDetpropiedadart2);
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results are matched by request code. For most codes only a RESULT_OK response changes
		// the line. Canceling a property lookup or the barcode scanner instead passes false to the
		// activity's salirsiosi.
		super.onActivityResult(requestCode, resultCode, data);
		Boolean result = false;
		int nid;

		if (requestCode == c_buscarArticulos)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// A chosen article updates the id, the record and the description tag, then asks
				// the activity to load the article data with the client, property-detail and lot
				// ids.
				nid = data.getIntExtra("id", -1);
				fidarticulos = Integer.toString(nid);
				getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idarticulos").setValue(fidarticulos);
				etidarticulos.setText(Integer.toString(nid));
				etdescripcion.setTag(nid);
				String ntitulo = data.getStringExtra("titulo");
				etdescripcion.setText(ntitulo);

				actualizaRegistroMto();

				((actividadMto) getActivity()).cargarDatosAux("articulo", nid, ntitulo, Integer.parseInt(fidclientes),
						fiddetpropiedadart1, fiddetpropiedadart2, fidlotes);
			}
		}

		if (requestCode == c_buscarAlmacenes)
		{
			String ntitulo;
			if (resultCode == Activity.RESULT_OK)
			{
				// A chosen warehouse goes to both the line's fields and the *detalleventas copies
				// in the record, so actualizaArticulo picks it up later.
				nid = data.getIntExtra("id", -1);
				etalmacenes.setTag(nid);
				fidalmacenesDetalle = nid;

				ntitulo = data.getStringExtra("titulo");
				etalmacenes.setText(ntitulo);

				getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idalmacenes").setValue(String.valueOf(nid));
				getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "almacenes").setValue(ntitulo);
				getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idalmacenesdetalleventas").setValue(String.valueOf(nid));
				getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "almacenesdetalleventas").setValue(ntitulo);
				actualizaRegistroMto();
			}
		}

		if (requestCode == c_buscarApartados)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				nid = data.getIntExtra("id", -1);
				etapartados.setTag(nid);
				String ntitulo = data.getStringExtra("titulo");
				etapartados.setText(ntitulo);
				actualizaRegistroMto();
			}
		}

		if (requestCode == c_buscarDetpropiedadart1) // propiedad1
		{
			if (resultCode == Activity.RESULT_OK)
			{
				String ntitulo;

				nid = data.getIntExtra("id", -1);
				fiddetpropiedadart1 = nid;
				etdetpropiedadart1.setTag(nid);
				ntitulo = data.getStringExtra("titulo");
				etdetpropiedadart1.setText(ntitulo);
				actualizaRegistroMto();

				// Once a detail is chosen, the field locks. When no selections remain pending, the
				// article data is requested again with both detail ids.
				etdetpropiedadart1.setEnabled(false);
				imgbuscardetpropiedadart1.setEnabled(false);

				selecpropiedades--;
				if (selecpropiedades == 0)
					((actividadMto) getActivity()).cargarDatosAux("articulo", Integer.parseInt(fidarticulos), ntitulo,
							Integer.parseInt(fidclientes), fiddetpropiedadart1, fiddetpropiedadart2, fidlotes);
			}
			else
			{
				((actividadMto) getActivity()).salirsiosi(result);
			}
		}

		if (requestCode == c_buscarDetpropiedadart2) // propiedad2
		{
			if (resultCode == Activity.RESULT_OK)
			{
				String ntitulo;

				nid = data.getIntExtra("id", -1);
				fiddetpropiedadart2 = nid;
				etdetpropiedadart2.setTag(nid);
				ntitulo = data.getStringExtra("titulo");
				etdetpropiedadart2.setText(ntitulo);
				actualizaRegistroMto();

				etdetpropiedadart2.setEnabled(false);
				imgbuscardetpropiedadart2.setEnabled(false);

				selecpropiedades--;
				if (selecpropiedades == 0)
					((actividadMto) getActivity()).cargarDatosAux("articulo", Integer.parseInt(fidarticulos), ntitulo,
							Integer.parseInt(fidclientes), fiddetpropiedadart1, fiddetpropiedadart2, fidlotes);
			}
			else
			{
				((actividadMto) getActivity()).salirsiosi(result);
			}

		}

		if (requestCode == c_buscarLote)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				String ntitulo;

				nid = data.getIntExtra("id", -1);
				// The lot id and name are written straight to the record, and validaDatos checks
				// the id.
				fidlotes = nid;
				ntitulo = data.getStringExtra("titulo");

				etlotes.setTag(nid);
				etlotes.setText(ntitulo);
				getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "idlotes").setValue(String.valueOf(nid));
				getRegistroMto().getDetalleventas().getFieldByNameFromIndex(0, "lotes").setValue(ntitulo);
			}
		}
		else if (requestCode == 36) // lector de códigos de barras
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The scanner returns article, lot and property ids together. A lot below 1
				// becomes -1 (none), units default to 1.0 and free units to 0.0. actualizaArticulo
				// keeps these units because they are non-zero.
				fidarticulos = String.valueOf(data.getIntExtra("idarticulos", -1));
				fidlotes = data.getIntExtra("idlotes", -1);
				if (fidlotes < 1)
					fidlotes = -1;
				fiddetpropiedadart1 = data.getIntExtra("iddetpropiedadart1", 0);
				fiddetpropiedadart2 = data.getIntExtra("iddetpropiedadart2", 0);

				etidarticulos.setText(fidarticulos);

				etdescripcion.setTag(Integer.parseInt(fidarticulos));
				etdescripcion.setText(data.getStringExtra("tituloarticulos"));

				etlotes.setTag(fidlotes);
				etlotes.setText(data.getStringExtra("titulolotes"));

				etdetpropiedadart1.setTag(fiddetpropiedadart1);
				etdetpropiedadart1.setText(data.getStringExtra("titulopropiedadart1"));

				etdetpropiedadart2.setTag(fiddetpropiedadart2);
				etdetpropiedadart2.setText(data.getStringExtra("titulopropiedadart2"));

				funidades = (double) data.getFloatExtra("unidadescaja", (float) 1.0);
				fregalo = (double) data.getFloatExtra("regalo", (float) 0.0);

				actualizaRegistroMto();

				((actividadMto) getActivity()).cargarDatosAux("articulo", Integer.parseInt(fidarticulos),
						etdescripcion.getText().toString(), Integer.parseInt(fidclientes), fiddetpropiedadart1, fiddetpropiedadart2, fidlotes);
			}
			else
			{
				result = false;
				((actividadMto) getActivity()).salirsiosi(result);
			}
		}

		// Every result, including the article view under code 22, ends with the soft keyboard
		// hidden.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void saveData()
	{
		// Writes back only once the record is bound and the views exist, so it is harmless before
		// onCreateView.
		if (fRegistroMto != null && etidarticulos != null)
		{
			actualizaRegistroMto();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// No fragment fields are saved here; the line's values live in the activity's record,
		// which onPause updates.
		super.onSaveInstanceState(outState);
	}
}
