/*
 * Shows one record, row 0 of the host activity's getPresuclic table, in an editable form and keeps
 * the form and that record in step. cargaRegistroMto fills the views from the record on every
 * onStart, and actualizaRegistroMto writes them back on every onPause and after each lookup
 * result. Lookup fields open a searcher activity with startActivityForResult. onActivityResult
 * then stores the chosen id in the field's tag and the returned title in its text.
 * habilitaControlesEdicion decides which views can be edited from the maintenance mode and from
 * fidclientes. The host must be an actividadMto, because the record, the editing flag and
 * cargarDatosAux are all reached by casting getActivity() to it.
 */
package com.teltemex.erp.fragmentos.Presupuestos;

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
import android.widget.Toast;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.Presupuestos.CPresuclic;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoPresupuestosGeneral extends Fragment {

	/**
	 * The record this form edits. assignRegistro sets it in onCreate. The mode checks,
	 * actualizaCliente and actualizaRegistroMto read it directly, while cargaRegistroMto and the
	 * call buttons fetch the record from the host again through getRegistroMto.
	 */
	protected CPresuclic fRegistroMto;
	private final String LOG_TAG = "test";

    /**
     * Request codes passed to startActivityForResult. onActivityResult tells the returning
     * activity apart only by these values, so each one must stay distinct from the others.
     */
    private final int c_buscarClientes =1 ;
    private final int c_buscarEstadopresucli = 2;
    private final int c_buscarFormaPagos = 3;
    private final int c_buscarCajas = 4;
    private final int c_buscarAlmacenes=5;
    private final int c_buscarProvincias = 6;
    private final int c_buscarPaises = 7;
    private final int c_buscarCif	= 8;
    private final int c_buscarNosconocenpor = 9;
    private final int c_buscarSeries = 10;
    private final int c_buscarLocales = 11;
    private final int c_crearcliente = 12;
    private final int c_buscarIntermediarios = 13;
    private final int c_buscaractividades = 14;
    private final int c_verlocal = 15;
    private final int c_vercliente = 16;

	EditText etidpresuclic;
	EditText etnumero;
	EditText etidejercicio;
	EditText etconcepto;
	EditText ettitulo;
	EditText etpersonacontacto;
	/**
	 * Lookup fields such as this one pair the visible title with an id kept in the view's tag.
	 * After cargaRegistroMto the tag is a String, and after a lookup result it is an Integer,
	 * which is why every reader calls toString on it before idTagTovalue.
	 */
	EditText etlocales;
    CheckBox cbverificado;
    EditText ettotaldocumento;
	EditText etdireccion;
	EditText etcp;
	EditText etpoblacion;
	EditText etprovincias;
    EditText etpaises;
	EditText ettelefono;
	EditText ettelefono2;
	EditText etfax;
	EditText etemail;
    EditText etidseries;
    EditText etseries;
	EditText etclientes;
	EditText etestadopresucli;
	EditText etformapagos;
	EditText etcajas;
	EditText etalmacenes;
	EditText etcif;
    EditText etnosconocenpor;

    EditText etactividades;
    ImageView ivbuscaractividades;
    EditText etintermediarios;

    /**
     * ddpfecha is never editable. ddpfechacaduca follows the habilita flag, and cargaRegistroMto
     * warns when its date is before today.
     */
    DateDisplayPicker ddpfecha;
    DateDisplayPicker ddpfechacaduca;

	/**
	 * Each button shows or hides its LinearLayout, and its icon switches between the expand and
	 * collapse drawables to match.
	 */
	ImageButton btnlayoutdireccion;
	ImageButton btnlayoutotrosdatos;
	private LinearLayout layoutdireccion;
	private LinearLayout layoutotrosdatos;
	TextView tvlayoutotrosdatos;
	ScrollView scrollmto;

	ImageView imgmtocliente;
	ImageView imgmtolocal;
	ImageView imgbuscarClientes;
	ImageView imgbuscarLocales;
	ImageView imgbuscarEstadopresucli;
    ImageView imgbuscarFormapagos;
	ImageView imgbuscarCajas;
	ImageView imgbuscarAlmacenes;
	ImageView imgbuscarProvincias;
	ImageView imgbuscarPaises;
	ImageView imgbuscarCif;
	ImageView imgbuscarNosconocenpor;
	ImageView imgbuscarSeries;
	ImageView imgbuscarIntermediarios;

	ImageView btn_telefono;
	ImageView btn_telefono2;
	ImageView btn_fax;
	ImageView btn_direccion;
	ImageView btn_email;

	private ImageView fiviconomenuclientes;

	/**
	 * Built once by configuraMenuPopupClientes and anchored to fiviconomenuclientes, so that icon
	 * has to be found in onCreateView before the menu is built.
	 */
	PopupMenu popupmenufichaclientes;

	/**
	 * Read for getPresupuestosSimples. It also carries lastinsert_id and lastinsert_titulo between
	 * nuevo_cliente and the c_crearcliente result.
	 */
	Preferencias _p;


	/**
	 * Raised by the two section toggles around the focus moves they cause themselves, and consumed
	 * in onFocusChangeGeneral.
	 */
	Boolean focusfromothercontrol=false;
	/**
	 * Id of the quote's client, as text. Both the initial "" and "-1" count as no client, and
	 * habilitaControlesEdicion then disables every field that depends on a client.
	 * cargaRegistroMto sets it from the record, and actualizaCliente sets it from the loaded
	 * client.
	 */
	String fidclientes = "";


	/**
	 * Left public and without arguments because the framework recreates fragments through this
	 * constructor.
	 */
	public frgMtoPresupuestosGeneral() {
	}


	/**
	 * Caches the host's record in fRegistroMto. onCreate calls it before anything reads the field.
	 */
	protected void assignRegistro() {
		fRegistroMto = getRegistroMto();
	}


	/**
	 * Nothing is cached here, so each call asks the host again. The cast throws ClassCastException
	 * if the fragment is attached to any activity other than actividadMto.
	 */
	private CPresuclic getRegistroMto() {
		return (CPresuclic) ((actividadMto)getActivity()).getRegistroMto();
	}

	private Integer getAccionMto() {
		return fRegistroMto.getAccionMto();
	}


	/**
	 * Each mode check compares the record's action with one constant by int value, so the Integer
	 * from getAccionMto is unboxed and a null action would throw.
	 */
	private  boolean modo_view () {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue()) ;
	}

	private  boolean modo_insert () {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue()) ;
	}

	private  boolean modo_update () {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue()) ;
	}


	private boolean modo_delete() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue()) ;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.assignRegistro();
		super.onCreate(savedInstanceState);

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			                 ViewGroup container,
                             Bundle savedInstanceState) {

		// Every view lookup below assumes this layout has the given id. findViewById returns null
		// otherwise, and the next call on that view would throw.
		View rootView = inflater.inflate(R.layout.mto_presupuestos_general, container, false);

		scrollmto =(ScrollView)rootView.findViewById(R.id.scroll_mto_presupuestos_general);

		// Created on each onCreateView with the application context, not the activity, so it does
		// not hold the activity.
		_p = new Preferencias(AgoraERP.getAppContext(),false);


        TextView tvnumero = (TextView) rootView.findViewById(R.id.tvnumero);
        TextView tvtotaldocumento = (TextView) rootView.findViewById(R.id.tvtotaldocumento);
        TextView tvlabelmonedatotaldocumento = (TextView) rootView.findViewById(R.id.tvlabelmonedatotaldocumento);
        // The currency label is fixed to the euro sign whatever the record contains.
        tvlabelmonedatotaldocumento.setText("€");

		etidpresuclic =(EditText) rootView.findViewById(R.id.etidpresuclic);
		etnumero =(EditText) rootView.findViewById(R.id.etnumero);
		etidejercicio =(EditText) rootView.findViewById(R.id.etidejercicio);
		etconcepto =(EditText)rootView.findViewById(R.id.etconcepto);
		ettitulo =(EditText) rootView.findViewById(R.id.ettitulo);
		etpersonacontacto =(EditText) rootView.findViewById(R.id.etpersonacontacto);

        cbverificado=(CheckBox)rootView.findViewById(R.id.cbverificado);

		ddpfecha =(DateDisplayPicker)rootView.findViewById(R.id.dddfecha);
		ddpfechacaduca =(DateDisplayPicker)rootView.findViewById(R.id.dddfechacaduca);

        ettotaldocumento =(EditText)rootView.findViewById(R.id.ettotaldocumento);

		ettelefono =(EditText)rootView.findViewById(R.id.ettelefono);
		btn_telefono=(ImageView) rootView.findViewById(R.id.btn_telefono);
		// The number is read from the record, not from ettelefono, so digits typed but not yet
		// written back by actualizaRegistroMto are not dialled. An empty number does nothing.
		btn_telefono.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String telefono_a_llamar = getRegistroMto().getPresuclic().getFieldByNameFromIndex(0,"telefono").asString();
				if (telefono_a_llamar.length()>0) {
					Utilidades.llamarTelefono(getActivity(), telefono_a_llamar);
				}
			}
		});

		ettelefono2 =(EditText)rootView.findViewById(R.id.ettelefono2);
		btn_telefono2=(ImageView) rootView.findViewById(R.id.btn_telefono2);
		// Same as the first call button, but it reads the telefono2 column of the record.
		btn_telefono2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String telefono_a_llamar = getRegistroMto().getPresuclic().getFieldByNameFromIndex(0,"telefono2").asString();
				if (telefono_a_llamar.length()>0) {
					Utilidades.llamarTelefono(getActivity(), telefono_a_llamar);
				}
			}
		});

		etfax =(EditText)rootView.findViewById(R.id.etfax);
		btn_fax =(ImageView) rootView.findViewById(R.id.btn_fax);
		// The fax number goes through the same phone call helper as the two phones. When the
		// record's fax is empty, nothing happens.
		btn_fax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String telefono_a_llamar = getRegistroMto().getPresuclic().getFieldByNameFromIndex(0,"fax").asString();
				if (telefono_a_llamar.length()>0) {
					Utilidades.llamarTelefono(getActivity(), telefono_a_llamar);
				}
			}
		});

		etemail =(EditText)rootView.findViewById(R.id.etemail);
		btn_email =(ImageView)rootView.findViewById(R.id.btn_email);
		// Sends to the single address stored in the record, with "" as the last argument. An empty
		// address skips the send.
		btn_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email_a_enviar = getRegistroMto().getPresuclic().getFieldByNameFromIndex(0,"email").asString();
				if (email_a_enviar.length()>0) {
					Utilidades.enviarEmail(getActivity(), new String[]{getRegistroMto().getPresuclic().getFieldByNameFromIndex(0,"email").asString()}, "");
				}
			}
		});

		etdireccion =(EditText)rootView.findViewById(R.id.etdireccion);
		btn_direccion=(ImageView) rootView.findViewById(R.id.btn_direccion);
		btn_direccion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// verMapa builds the map query from the record's getDireccionMapaLocal, not from
				// the address views.
				verMapa();
			}
		});

		etcp =(EditText)rootView.findViewById(R.id.etcp);
		etpoblacion =(EditText)rootView.findViewById(R.id.etpoblacion);
		layoutdireccion =(LinearLayout)  rootView.findViewById(R.id.layoutdireccion);
		btnlayoutdireccion = (ImageButton) rootView.findViewById(R.id.btnlayoutdireccion);
		// The toggle raises focusfromothercontrol before it changes the layout, and lowers it
		// again when it ends.
		btnlayoutdireccion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				focusfromothercontrol=true;
				if  (layoutdireccion.getVisibility() == View.GONE) {
					layoutdireccion.setVisibility(View.VISIBLE);
					// The clicked view is the button itself, and findViewById on a view returns
					// that view when the id matches, so this swaps the button's own icon.
					ImageView ivexpand = (ImageView) view.findViewById(R.id.btnlayoutdireccion);
					ivexpand.setImageResource(R.drawable.ic_collapse_32);
					focusfromothercontrol=true;
					// Expanding the address section moves focus to etintermediarios. With the flag
					// raised just before, that focus gain does not open the intermediarios search.
					etintermediarios.requestFocus();
				} else if  (layoutdireccion.getVisibility() == View.VISIBLE) {
					layoutdireccion.setVisibility(View.GONE);
					ImageView ivexpand = (ImageView) view.findViewById(R.id.btnlayoutdireccion);
					ivexpand.setImageResource(R.drawable.ic_expand_32);
				}
				focusfromothercontrol=false;
			}
		});

		layoutotrosdatos =(LinearLayout)  rootView.findViewById(R.id.layoutotrosdatos);
		tvlayoutotrosdatos =(TextView) rootView.findViewById(R.id.tvlayoutotrosdatos);
		btnlayoutotrosdatos = (ImageButton) rootView.findViewById(R.id.btnlayoutotrosdatos);
		// Same show and hide logic for the other-data section. It requests no focus, so the flag
		// is only raised and then lowered.
		btnlayoutotrosdatos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				focusfromothercontrol=true;
				if  (layoutotrosdatos.getVisibility() == View.GONE) {
					layoutotrosdatos.setVisibility(View.VISIBLE);
					ImageView ivexpand = (ImageView) view.findViewById(R.id.btnlayoutotrosdatos);
					ivexpand.setImageResource(R.drawable.ic_collapse_32);
					focusfromothercontrol=true;
				} else if  (layoutotrosdatos.getVisibility() == View.VISIBLE) {
					layoutotrosdatos.setVisibility(View.GONE);
					ImageView ivexpand = (ImageView) view.findViewById(R.id.btnlayoutotrosdatos);
					ivexpand.setImageResource(R.drawable.ic_expand_32);
				}
				focusfromothercontrol=false;
            }
        });



        etidseries = (EditText)rootView.findViewById(R.id.etidseries);
		etseries =(EditText)rootView.findViewById(R.id.etseries);

		// A tap on a field that already has focus arrives here. The tap that first gives focus is
		// handled by the focus listener below, so either path opens the search.
		etseries.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});

		// Gaining focus opens the series search through onFocusChangeGeneral, unless a section
		// toggle caused the focus change.
		etseries.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarSeries  = (ImageView) rootView.findViewById(R.id.ivbuscarseries);
		// Clearing focus first makes the following requestFocus report a fresh focus gain, so the
		// search opens even when the field already had focus.
		imgbuscarSeries.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etseries.clearFocus();
				etseries.requestFocus();
			}
		});

		etclientes = (EditText)rootView.findViewById(R.id.etclientes);
		// The client field uses the same pair of click and focus listeners, which makes the client
		// search the main way to change the quote's client.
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

		imgbuscarClientes  = (ImageView) rootView.findViewById(R.id.ivbuscarclientes);
		imgbuscarClientes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etclientes.clearFocus();
				etclientes.requestFocus();
			}
		});

		// Opens the client's own maintenance screen in view mode. The icon is hidden straight
		// after, so this path only runs if some other code makes it visible again.
		imgmtocliente = (ImageView) rootView.findViewById(R.id.ivmtocliente);
		imgmtocliente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ver_cliente();
			}
		});
		imgmtocliente.setVisibility(View.GONE);

		etlocales = (EditText)rootView.findViewById(R.id.etlocales);

		etlocales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etlocales.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarLocales = (ImageView) rootView.findViewById(R.id.ivbuscarlocales);
		imgbuscarLocales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etlocales.clearFocus();
				etlocales.requestFocus();
			}
		});

		imgmtolocal = (ImageView) rootView.findViewById(R.id.ivmtolocal);
		imgmtolocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The local id comes from etlocales' tag. A missing tag or an id that will not
				// parse leaves ilocales at 0, and the screen is still opened with that 0.
				int ilocales = 0;
				try {
					ilocales = Integer.parseInt( Utilidades.idTagTovalue(etlocales.getTag().toString()));
				} catch (Exception e) {
				}
				// Opens actividadMto in view mode for the local, with opcionmto 7 and the id as
				// idobjeto. The result returns under c_verlocal.
				Intent mtolocales = new Intent(getActivity() , actividadMto.class);
				mtolocales.putExtra("opcionmto",7);
				mtolocales.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
				mtolocales.putExtra("idobjeto",ilocales);
				startActivityForResult(mtolocales,c_verlocal);
			}
		});


		// Estado lookup. Like the other lookup fields it opens its searcher on a tap and on a
		// focus gain.
		etestadopresucli =(EditText)rootView.findViewById(R.id.etestadopresucli);
		etestadopresucli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etestadopresucli.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v,hasFocus);
			}
		});
		imgbuscarEstadopresucli =(ImageView) rootView.findViewById(R.id.ivbuscarestadopresucli);
		imgbuscarEstadopresucli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etestadopresucli.clearFocus();
				etestadopresucli.requestFocus();
			}
		});

		etformapagos =(EditText)rootView.findViewById(R.id.etformapagos);
		etformapagos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});

		etformapagos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarFormapagos = (ImageView) rootView.findViewById(R.id.ivbuscarformapagos);
		imgbuscarFormapagos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etformapagos.clearFocus();
				etformapagos.requestFocus();
			}
		});



		etcajas = (EditText)rootView.findViewById(R.id.etcajas);
		etcajas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});

		etcajas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});

		imgbuscarCajas = (ImageView) rootView.findViewById(R.id.ivbuscarcajas);
		imgbuscarCajas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etcajas.clearFocus();
				etcajas.requestFocus();
			}
		});

		etalmacenes = (EditText)rootView.findViewById(R.id.etalmacenes);
		etalmacenes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});

		etalmacenes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v, hasFocus);
			}
		});
		
		// Warehouse lookup. Its searcher is told by the "cmd" extra which list to load, not by a
		// column name.
		imgbuscarAlmacenes =(ImageView) rootView.findViewById(R.id.ivbuscaralmacenes);
		imgbuscarAlmacenes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etalmacenes.clearFocus();
				etalmacenes.requestFocus();
			}
		});

        etprovincias =(EditText) rootView.findViewById(R.id.etprovincias);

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
		
		imgbuscarProvincias =(ImageView) rootView.findViewById(R.id.ivbuscarprovincias);
		imgbuscarProvincias.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etprovincias.clearFocus();
				etprovincias.requestFocus();
			}
		});

        etpaises =(EditText) rootView.findViewById(R.id.etpaises);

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

		imgbuscarPaises =(ImageView) rootView.findViewById(R.id.ivbuscarpaises);
		imgbuscarPaises.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etpaises.clearFocus();
				etpaises.requestFocus();
			}
		});

		// The CIF field has no listener of its own. Only the image opens the CIF search, and it
		// passes the field's current text as the filter.
		etcif = (EditText)rootView.findViewById(R.id.etcif);
		imgbuscarCif =(ImageView) rootView.findViewById(R.id.ivbuscarcif);
		imgbuscarCif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickGeneral(view);
			}
		});

        etnosconocenpor = (EditText)rootView.findViewById(R.id.etnosconocenpor);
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

        imgbuscarNosconocenpor =(ImageView) rootView.findViewById(R.id.ivbuscarnosconocenpor);
        imgbuscarNosconocenpor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etnosconocenpor.clearFocus();
                etnosconocenpor.requestFocus();
            }
        });


        etactividades = (EditText)rootView.findViewById(R.id.etactividades);
        ivbuscaractividades =(ImageView) rootView.findViewById(R.id.ivbuscaractividades);

        // Only a click listener is attached here. habilitaControlesEdicion always disables
        // etactividades, so in practice the activity search opens through ivbuscaractividades.
        etactividades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });

        ivbuscaractividades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });

        etintermediarios = (EditText)rootView.findViewById(R.id.etintermediarios);
        etintermediarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });

        etintermediarios.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscarIntermediarios =(ImageView) rootView.findViewById(R.id.ivbuscarintermediarios);
        imgbuscarIntermediarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etintermediarios.clearFocus();
                etintermediarios.requestFocus();
            }
        });


		fiviconomenuclientes = (ImageView) rootView.findViewById(R.id.iviconomenuclientes);
		fiviconomenuclientes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the add and view menu built by configuraMenuPopupClientes.
				popupmenufichaclientes.show();
			}
		});
		configuraMenuPopupClientes();



		// The first enabling pass follows the host's getEditando flag. cargaRegistroMto runs again
		// in onStart and replaces it with the insert or update mode check.
		habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());

		// A new quote has no number, verification state or total yet, so those rows are hidden and
		// the cursor starts in the title.
		if (modo_insert()){
			tvnumero.setVisibility(View.GONE);
			etnumero.setVisibility(View.GONE);
            cbverificado.setVisibility(View.GONE);
			tvtotaldocumento.setVisibility(View.GONE);
			tvlabelmonedatotaldocumento.setVisibility(View.GONE);
            ettotaldocumento.setVisibility(View.GONE);

			ettitulo.requestFocus();

            // With the getPresupuestosSimples preference on, more rows are hidden too: number,
            // fiscal year, dates, total, state, payment method, cash box and warehouse. The
            // address section is also opened.
            if (_p.getPresupuestosSimples()) {
                TableLayout filanumero =(TableLayout)rootView.findViewById(R.id.filanumero);
                filanumero.setVisibility(View.GONE);
                TableLayout filaejercicio =(TableLayout)rootView.findViewById(R.id.filaejercicio);
                filaejercicio.setVisibility(View.GONE);
                TableLayout filafechas =(TableLayout)rootView.findViewById(R.id.filafechas);
                filafechas.setVisibility(View.GONE);

                LinearLayout filatotal = (LinearLayout)rootView.findViewById(R.id.filatotal);
                filatotal.setVisibility(View.GONE);
                LinearLayout filaestado = (LinearLayout)rootView.findViewById(R.id.filaestado);
                filaestado.setVisibility(View.GONE);
                LinearLayout filaformapago = (LinearLayout)rootView.findViewById(R.id.filaformapago);
                filaformapago.setVisibility(View.GONE);
                LinearLayout filacaja = (LinearLayout)rootView.findViewById(R.id.filacaja);
                filacaja.setVisibility(View.GONE);
                LinearLayout filaalmacen = (LinearLayout)rootView.findViewById(R.id.filaalmacen);
                filaalmacen.setVisibility(View.GONE);

                layoutdireccion.setVisibility(View.VISIBLE);
                ImageView ivexpand = (ImageView) rootView.findViewById(R.id.btnlayoutdireccion);
                ivexpand.setImageResource(R.drawable.ic_collapse_32);

                // This request comes after the earlier ettitulo request, so in simple mode the
                // cursor ends up in etconcepto.
                etconcepto.requestFocus();

            }
		}



		return rootView;
	}

    /**
     * Only a new quote may create a client from this screen. In any other mode a warning dialog is
     * shown and nothing is launched.
     */
    private void nuevo_cliente () {
        if (!modo_insert()){
            Utilidades.muestraVentanaMensaje(
                    getActivity(),
                    getResources().getString(R.string.aviso),
                    getResources().getString(R.string.operacionnopermitida),
                    1);
            return;
        }

        // Both keys are reset before the launch. A positive lastinsert_id read in onActivityResult
        // then comes from this creation, not from an earlier one.
        _p.setValue("lastinsert_id","0");
        _p.setValue("lastinsert_titulo","");
        _p.save();

        // Opens actividadMto in insert mode with opcionmto 6. The result returns under
        // c_crearcliente.
        Intent mtoclientes = new Intent(getActivity() , actividadMto.class);
        mtoclientes.putExtra("opcionmto",6);
        mtoclientes.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
        startActivityForResult(mtoclientes,c_crearcliente);
    }


    /**
     * Same tag parsing as the local button. With no client chosen, the client screen is opened in
     * view mode with id 0.
     */
    private void ver_cliente() {
        int iclientes = 0;
        try {
            iclientes = Integer.parseInt( Utilidades.idTagTovalue(etclientes.getTag().toString()));
        } catch (Exception e) {
        }
        Intent mtoclientes = new Intent(getActivity() , actividadMto.class);
        mtoclientes.putExtra("opcionmto",6);
        mtoclientes.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        mtoclientes.putExtra("idobjeto",iclientes);
        startActivityForResult(mtoclientes,c_vercliente);
    }


    /**
     * Inflates the two-item menu and sends add to nuevo_cliente and view to ver_cliente. Any other
     * item is ignored, but the click is still reported as handled.
     */
    protected void configuraMenuPopupClientes() {

        popupmenufichaclientes = new PopupMenu(getActivity(), fiviconomenuclientes);
        MenuInflater inflater =popupmenufichaclientes.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_add_view, popupmenufichaclientes.getMenu());

        popupmenufichaclientes.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)  {
                int id = item.getItemId();

                switch (id) {
                    case R.id.add:
                        nuevo_cliente();
                        break;
                    case R.id.view:
                        ver_cliente();
                        break;
                }


                return true;
            }
        });

    }


        /**
         * The record is loaded into the views every time the fragment starts. onPause has already
         * written the views back, so values survive a pause and resume cycle through the record.
         */
        @Override
	public void onStart() {
		cargaRegistroMto();
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Copies row 0 of the record into the views, sets each lookup field's id tag next to its
	 * title, and refreshes fidclientes. It ends with habilitaControlesEdicion, so editability
	 * matches the mode and the client just loaded.
	 */
	public void cargaRegistroMto () {

		// A new quote has no id to show, so etidpresuclic keeps its layout value.
		if (!modo_insert()) {
			etidpresuclic.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idpresuclic").asString());
		}

		ddpfecha.setDate(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "fecha").asDate());
		ddpfechacaduca.setDate(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "fechacaduca").asDate());
		// Only a warning toast. The expiry date is loaded and stays as it is.
		if (Utilidades.isBeforeToday(ddpfechacaduca.getDate())) {
			Utilidades.muestraMensajeToast(
					AgoraERP.getAppContext(),
					getResources().getString(R.string.presucliccaducado),
					Toast.LENGTH_LONG);
		}

        // The box is checked only when the field's text is exactly "1". The label turns red for 0
        // and fondoactionbar for 1, and any other value leaves the colour unchanged.
        cbverificado.setChecked(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0,"verificado").toString().equals("1"));
		if ( getRegistroMto().getPresuclic().getFieldByNameFromIndex(0,"verificado").asInteger()  == 0 ) {
			cbverificado.setTextColor(getResources().getColor(R.color.rojo));
		} else if ( getRegistroMto().getPresuclic().getFieldByNameFromIndex(0,"verificado").asInteger()  == 1 ) {
			cbverificado.setTextColor(getResources().getColor(R.color.fondoactionbar));
		}

		etnumero.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "numero").asString());
		etidejercicio.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idejercicio").asString());
		etconcepto.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "concepto").asString());
		ettitulo.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "titulo").asString());
		etpersonacontacto.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "personacontacto").asString());

        // The total is formatted for display here, and actualizaRegistroMto turns it back with
        // guardarDatoDecimal.
        ettotaldocumento.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "totaldocumento").asString()));

		ettelefono.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "telefono").asString());
		ettelefono2.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "telefono2").asString());
		etfax.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "fax").asString());
		etemail.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "email").asString());
		etdireccion.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "direccion").asString());
		etcp.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "codigopostal").asString());
		etpoblacion.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "poblacion").asString());
		etprovincias.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "provincias").asString());
		etprovincias.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idprovincias").asString());
        etpaises.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "paises").asString());
        etpaises.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idpaises").asString());

		// The series id is shown in etidseries and also kept as etseries' tag. Only the tag is
		// read back when the record is saved.
		etidseries.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idseries").asString());
		etseries.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "series").asString());
		etseries.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idseries").asString());

        // fidclientes is refreshed before the final habilitaControlesEdicion call, so the
        // client-dependent fields follow the client just read.
        fidclientes = getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idclientes").asString();
		etclientes.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "clientes").asString());
		etclientes.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idclientes").asString());

		etlocales.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "localescliente").asString());
		etlocales.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idlocalescliente").asString());

        etestadopresucli.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "estadopresucli").asString());
		etestadopresucli.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idestadopresucli").asString());

		etformapagos.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "formapagos").asString());
		etformapagos.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idformapagos").asString());

        etcajas.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "cajas").asString());
		etcajas.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idcajas").asString());

        etalmacenes.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "almacenes").asString());
		etalmacenes.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idalmacenes").asString());

		// The CIF is plain text with no id tag, unlike the lookup fields around it.
		etcif.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "cif").asString());

        etnosconocenpor.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "nosconocenpor").asString());
        etnosconocenpor.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idnosconocenpor").asString());


        etactividades.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "actividades").asString());
        etactividades.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idactividades").asString());

		etintermediarios.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "intermediarios").asString());
		etintermediarios.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idintermediarios").asString());


		// A record opened for viewing or deleting gets every editable field disabled. Insert and
		// update enable them subject to the client checks.
		habilitaControlesEdicion(modo_insert() || modo_update());


	}


	// Copia en el presupuesto los datos del cliente cargado en el registro.
	public void actualizaCliente () {

		// fidclientes is set first so that the habilitaControlesEdicion(true) call further down
		// enables the client-dependent fields for this client.
		fidclientes = fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idclientes").asString();

		// Client values overwrite what the quote had for these fields. etlocales is left as it is,
		// because the client result handlers clear it before the client is loaded.
		etformapagos.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "formapagos").asString());
		etformapagos.setTag(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idformapagos").asString());
		ettitulo.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "titulo").asString());
		etpersonacontacto.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "personacontacto").asString());
		ettelefono.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "telefono").asString());
		ettelefono2.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "telefono2").asString());
		etfax.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "fax").asString());
		etemail.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "email").asString());
		etdireccion.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "direccion").asString());
		etcp.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "codigopostal").asString());
		etpoblacion.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "poblacion").asString());
		etprovincias.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "provincias").asString());
		etprovincias.setTag(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idprovincias").asString());
        etpaises.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0,"paises").asString());
        etpaises.setTag(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idpaises").asString());
		etcif.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "cif").asString());
        etnosconocenpor.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "nosconocenpor").asString());
        etnosconocenpor.setTag(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idnosconocenpor").asString());
		etintermediarios.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "intermediarios").asString());
		etintermediarios.setTag(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idintermediarios").asString());

		etidseries.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idseries").asString());
		etseries.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "series").asString());
		etseries.setTag(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idseries").asString());

		// transportistas
		String idtransportistas = fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idtransportistas").asString();
		// No view shows the carrier, so its id and title are written straight into the quote
		// record. actualizaRegistroMto does not touch these columns afterwards.
		String transportistas = fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "transportistas").asString();
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"idtransportistas").setValue(idtransportistas);
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"transportistas").setValue(transportistas);

		// descuento pronto pago
		Double dtoprontopago=0.0;
		// The client's dtoprontopago is parsed and written back as text. For example "2.5" becomes
		// "2.5", while an empty or non-numeric value makes the parse throw, and "0.0" is stored.
		try {
			dtoprontopago = Double.parseDouble( fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "dtoprontopago").asString());
		} catch (Exception e) {
			dtoprontopago = 0.0;
		}
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"descuentopp").setValue(Double.toString(dtoprontopago));

		// descuentos
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"descuento").setValue("0");
		// Changing the client resets descuento, irpf and recfinanciero to "0" on the quote,
		// whatever they held before.
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"irpf").setValue("0");
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"recfinanciero").setValue("0");

		// actualizamos
		habilitaControlesEdicion(true);
		// Writes every view into the record after the direct writes above. The view-backed columns
		// then hold the client's values too.
		actualizaRegistroMto();

		// A non-empty comentariocli on the client is shown in a warning dialog once the quote has
		// been updated.
		String comentariocli = fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "comentariocli").asString();
		if (comentariocli.length() > 0) {
			Utilidades.muestraVentanaMensaje(
					getActivity(),
					getActivity().getResources().getString(R.string.aviso),
					comentariocli,
					0);
		}


	}



    @Override
    public void onPause() {
		// Writes the views back before the fragment leaves the foreground, so the host's record
		// holds the latest edits when it saves or switches tabs.
		actualizaRegistroMto();
		super.onPause();
    }



	@Override
    public void onStop() {
		super.onStop();
    }

	
	/**
	 * Copies every view into row 0 of the record, the reverse of cargaRegistroMto. Lookup ids go
	 * through idTagTovalue on the tag's text, so every tag must already be set, which
	 * cargaRegistroMto ensures.
	 */
	public void actualizaRegistroMto () {
		// While inserting, the record's idpresuclic is not overwritten by the empty view.
		if (!modo_insert()) {
			fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idpresuclic").setValue(etidpresuclic.getText().toString());
		}
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"numero").setValue(etnumero.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"idejercicio").setValue(etidejercicio.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"concepto").setValue(etconcepto.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "titulo").setValue(ettitulo.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "personacontacto").setValue(etpersonacontacto.getText().toString());


		// The stored value is whatever idTagTovalue returns for the tag's text. For an Integer tag
		// 42 from a lookup result, the text passed in is "42".
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idlocalescliente").setValue(Utilidades.idTagTovalue(etlocales.getTag().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "localescliente").setValue(etlocales.getText().toString());

		// Dates are stored as ISO text produced by the picker.
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"fecha").setValue(ddpfecha.getDateAsISO());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"fechacaduca").setValue(ddpfechacaduca.getDateAsISO());


        // The checkbox state is stored as "1" when checked and "0" otherwise, the same encoding
        // cargaRegistroMto reads.
        String scbverificado = "0";
        if (cbverificado.isChecked()) {scbverificado="1";}
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"verificado").setValue(scbverificado);


		// The displayed total is turned back into the stored format through guardarDatoDecimal.
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"totaldocumento").setValue(Utilidades.guardarDatoDecimal(ettotaldocumento.getText().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"telefono").setValue(ettelefono.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"telefono2").setValue(ettelefono2.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"fax").setValue(etfax.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"email").setValue(etemail.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"direccion").setValue(etdireccion.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"codigopostal").setValue(etcp.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"poblacion").setValue(etpoblacion.getText().toString());
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"idprovincias").setValue(Utilidades.idTagTovalue(etprovincias.getTag().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"provincias").setValue(etprovincias.getText().toString());
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"idpaises").setValue(Utilidades.idTagTovalue(etpaises.getTag().toString()));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"paises").setValue(etpaises.getText().toString());


		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idseries").setValue(Utilidades.idTagTovalue(etseries.getTag().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "series").setValue(etseries.getText().toString());

        // The client id comes from the tag, not from fidclientes, so a client picked in the search
        // reaches the record here even before actualizaCliente runs.
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"idclientes").setValue(Utilidades.idTagTovalue(etclientes.getTag().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"clientes").setValue(etclientes.getText().toString());

        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"idestadopresucli").setValue(Utilidades.idTagTovalue(etestadopresucli.getTag().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0,"estadopresucli").setValue(etestadopresucli.getText().toString());

		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idformapagos").setValue(Utilidades.idTagTovalue(etformapagos.getTag().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "formapagos").setValue(etformapagos.getText().toString());

		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idcajas").setValue(Utilidades.idTagTovalue(etcajas.getTag().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "cajas").setValue(etcajas.getText().toString());

		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idalmacenes").setValue(Utilidades.idTagTovalue(etalmacenes.getTag().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "almacenes").setValue(etalmacenes.getText().toString());

		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "cif").setValue(etcif.getText().toString());

        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idnosconocenpor").setValue(Utilidades.idTagTovalue(etnosconocenpor.getTag().toString()));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "nosconocenpor").setValue(etnosconocenpor.getText().toString());


        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idactividades").setValue(Utilidades.idTagTovalue(etactividades.getTag().toString()));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "actividades").setValue(etactividades.getText().toString());

		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idintermediarios").setValue(Utilidades.idTagTovalue(etintermediarios.getTag().toString()));
		fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "intermediarios").setValue(etintermediarios.getText().toString());


	}


	/**
	 * Sets the enabled state of every input. Ids, number, fiscal year, date, verification, total
	 * and activity text are always disabled. Most others need habilita, and many also need a real
	 * client in fidclientes. Example: with habilita true and fidclientes "-1", etconcepto and
	 * etclientes (when inserting) are enabled, but title, contact, phones, address and locales are
	 * not.
	 */
	public void habilitaControlesEdicion (Boolean habilita) {


		etidpresuclic.setEnabled(false);
		etnumero.setEnabled(false);
		etidejercicio.setEnabled(false);
		etconcepto.setEnabled(habilita);
		// The client test keeps contact and address data locked until a client with an id other
		// than "" or "-1" is chosen.
		ettitulo.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		etpersonacontacto.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		ddpfecha.setEnabled(false);
		ddpfechacaduca.setEnabled(habilita);

		cbverificado.setEnabled(false);

		ettotaldocumento.setEnabled(false);

		ettelefono.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		ettelefono2.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		etfax.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		etemail.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		etdireccion.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		etcp.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		etpoblacion.setEnabled(habilita  && !fidclientes.equals("") && !fidclientes.equals("-1"));
		etprovincias.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		imgbuscarProvincias.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
        etpaises.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
        imgbuscarPaises.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));

		etidseries.setEnabled(false);
		// Series can only be chosen when creating a quote, and only after a client is set.
		etseries.setEnabled(habilita && modo_insert() && !fidclientes.equals("") && !fidclientes.equals("-1"));
		imgbuscarSeries.setEnabled(habilita && modo_insert() && !fidclientes.equals("") && !fidclientes.equals("-1") );

        // The client can only be changed while inserting. Its search image follows habilita alone.
        etclientes.setEnabled(habilita && modo_insert());
		// Always enabled, but onCreateView hides the view.
		imgmtocliente.setEnabled(true);
		imgbuscarClientes.setEnabled(habilita);

		imgbuscarLocales.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1") );
		etlocales.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1") );
		// Viewing the local does not depend on habilita, so it works in view mode as long as a
		// client is set.
		imgmtolocal.setEnabled(!fidclientes.equals("") && !fidclientes.equals("-1") );

        etestadopresucli.setEnabled(habilita);
		imgbuscarEstadopresucli.setEnabled(habilita);

		etformapagos.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		imgbuscarFormapagos.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));

        // The cash box is fixed once the quote exists, so it is only editable while inserting.
        etcajas.setEnabled(habilita && modo_insert());
        imgbuscarCajas.setEnabled(habilita && modo_insert());

        etalmacenes.setEnabled(habilita);
        imgbuscarAlmacenes.setEnabled(habilita);

		// Cif
		etcif.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		imgbuscarCif.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));

        etnosconocenpor.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
        imgbuscarNosconocenpor.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));

        // Actividades
		etactividades.setEnabled(false);
		// The activity title is always disabled. Its search image follows habilita and the client
		// check.
		ivbuscaractividades.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));

		etintermediarios.setEnabled(habilita && !fidclientes.equals("") && !fidclientes.equals("-1"));
		imgbuscarIntermediarios.setEnabled((habilita && !fidclientes.equals("") && !fidclientes.equals("-1")));

	}


	/**
	 * Called from the focus listeners. For the lookup fields, only a focus gain opens the search,
	 * and a loss does nothing. For the activity ids, the search opens on any focus change, gain or
	 * loss, without checking the flag.
	 */
	public void onFocusChangeGeneral (View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.etactividades:
			case R.id.ivbuscaractividades:
				onClickGeneral(v);
				break;

			case R.id.etclientes:
			case R.id.etseries:
			case R.id.etformapagos:
			case R.id.etestadopresucli:
			case R.id.etcajas:
            case R.id.etalmacenes:
            case R.id.etprovincias:
            case R.id.etpaises:
			case R.id.etlocales:
            case R.id.etnosconocenpor:
			case R.id.etintermediarios:
				// focusfromothercontrol marks a focus change made by code, not by the user. The
				// first focus gain after it is set only clears the flag, so that gain opens no
				// search. The toggles lower it again when they end, so only a focus gain that they
				// cause is swallowed.
				if (focusfromothercontrol && hasFocus)  {
					focusfromothercontrol=false;
				} else if (hasFocus) {
					onClickGeneral(v);
				}
				break;
		}
	}



    /**
     * Sends a tap or focus gain on a lookup field, or on its search image, to the matching
     * searcher activity. The extras name the table, the column to search and show, and whether an
     * empty choice or an all option is offered. Each case uses its own request code so
     * onActivityResult can place the result. Ids with no case do nothing.
     */
    public void onClickGeneral (View v) {
		switch (v.getId()) {

			case R.id.etactividades:
			case R.id.ivbuscaractividades:
				// Activities search the titulo column and allow an empty choice. The result
				// returns under c_buscaractividades.
				Intent buscaractividades = new Intent(getActivity() , BuscadorFromWeb.class);
				buscaractividades.putExtra("tabla", "actividades");
				buscaractividades.putExtra("columna", "titulo");
				buscaractividades.putExtra("admitenull", true);
				buscaractividades.putExtra("mostraropciontodos", false);
				buscaractividades.putExtra("tituloventana", getResources().getString(R.string.actividad));
				startActivityForResult(buscaractividades,c_buscaractividades);
				break;

			case R.id.etseries:
			case R.id.ivbuscarseries:
				Intent buscarseries = new Intent(getActivity() , BuscadorFromWeb.class);
				buscarseries.putExtra("tabla", "series");
				buscarseries.putExtra("columna", "titulo");
				// The list shows each row as the id, the title and the abbreviation joined by " -
				// ", with isnull turning missing parts into empty text.
				buscarseries.putExtra("columnasAmostrar", "(isnull( ''+CONVERT(varchar(10),idseries),'')+' - '+isnull(''+titulo,'')+' - '+isnull(''+abreviatura,''))");
				buscarseries.putExtra("busquedarapida", false);
				// The list loads as soon as the searcher opens, and no empty choice is allowed, so
				// a series result always names a row.
				buscarseries.putExtra("cargardatosalinicio", true);
				buscarseries.putExtra("admitenull", false);
				buscarseries.putExtra("mostraropciontodos", false);
				buscarseries.putExtra("tituloventana", getResources().getString(R.string.serie));
				startActivityForResult(buscarseries,c_buscarSeries);
				break;
			case R.id.etclientes:
			case R.id.ivbuscarclientes:
				Intent buscarclietes = new Intent(getActivity() , BuscadorFromWeb.class);
				buscarclietes.putExtra("tabla", "clientes");
				buscarclietes.putExtra("columna", "titulo");
				// Clients are listed as id and title joined by " - ". An empty choice is refused.
				buscarclietes.putExtra("columnasAmostrar", "(isnull( ''+CONVERT(varchar(10),idclientes),'')+' - '+isnull(''+titulo,''))");
				buscarclietes.putExtra("busquedarapida", false);
				buscarclietes.putExtra("cargardatosalinicio", true);
                buscarclietes.putExtra("admitenull", false);
				buscarclietes.putExtra("mostraropciontodos", false);
				buscarclietes.putExtra("tituloventana", getResources().getString(R.string.cliente));
				startActivityForResult(buscarclietes,c_buscarClientes);
				break;
            case R.id.etlocales:
			case R.id.ivbuscarlocales:
				Intent buscarlocales = new Intent(getActivity() , BuscadorFromWeb.class);
				buscarlocales.putExtra("tabla", "localescliente");
				buscarlocales.putExtra("columna", "titulo");
                buscarlocales.putExtra("columna2", "idclientes");
                // The locales list is filtered on idclientes equal to the current client's id
                // taken from etclientes' tag, so only that client's locales are offered.
                buscarlocales.putExtra("columna2valor", Utilidades.idTagTovalue(etclientes.getTag().toString()));
				buscarlocales.putExtra("busquedarapida", false);
				buscarlocales.putExtra("cargardatosalinicio", true);
				buscarlocales.putExtra("admitenull", true);
				buscarlocales.putExtra("mostraropciontodos", false);
				buscarlocales.putExtra("tituloventana", getResources().getString(R.string.local));
                startActivityForResult(buscarlocales,c_buscarLocales);
                break;
            case R.id.etestadopresucli:
			case R.id.ivbuscarestadopresucli:
				Intent buscaestadopresucli = new Intent(getActivity() , BuscadorFromDB.class);
				buscaestadopresucli.putExtra("tabla", "estadopresucli");
				buscaestadopresucli.putExtra("columna", "titulo");
                buscaestadopresucli.putExtra("columna2", "idestadopresucli");
                // The state list is limited by the comparator "<=" against "5" on
                // idestadopresucli, so only rows with ids up to 5 are offered.
                buscaestadopresucli.putExtra("columna2comparador", "<=");
                buscaestadopresucli.putExtra("columna2valor", "5");
				buscaestadopresucli.putExtra("admitenull", false);
				buscaestadopresucli.putExtra("mostraropciontodos", false);
				buscaestadopresucli.putExtra("tituloventana", getResources().getString(R.string.estado));
				startActivityForResult(buscaestadopresucli,c_buscarEstadopresucli);
				break;
			case R.id.etformapagos:
			case R.id.ivbuscarformapagos:
				Intent buscarformapagos = new Intent(getActivity() , BuscadorFromWeb.class);
				buscarformapagos.putExtra("tabla", "formapagos");
				buscarformapagos.putExtra("columna", "titulo");
				buscarformapagos.putExtra("admitenull", false);
				buscarformapagos.putExtra("mostraropciontodos", false);
				buscarformapagos.putExtra("tituloventana", getResources().getString(R.string.formadepago));
				startActivityForResult(buscarformapagos,c_buscarFormaPagos);
				break;
            case R.id.etcajas:
            case R.id.ivbuscarcajas:
                Intent buscarcajas = new Intent(getActivity() , BuscadorFromWeb.class);
                // This searcher is given a "cmd" value and a table but no column, unlike most
                // cases here.
                buscarcajas.putExtra("cmd","333");
                buscarcajas.putExtra("tabla", "cajas");
                buscarcajas.putExtra("busquedarapida", false);
                buscarcajas.putExtra("cargardatosalinicio", true);
                buscarcajas.putExtra("admitenull", false);
                buscarcajas.putExtra("mostraropciontodos", false);
                buscarcajas.putExtra("tituloventana", getResources().getString(R.string.caja));
                startActivityForResult(buscarcajas,c_buscarCajas);
                break;
            case R.id.etalmacenes:
            case R.id.ivbuscaralmacenes:
                Intent buscaralmacenes = new Intent(getActivity() , BuscadorFromWeb.class);
                buscaralmacenes.putExtra("cmd","331");
                buscaralmacenes.putExtra("tabla", "almacenes");
                buscaralmacenes.putExtra("busquedarapida", false);
                buscaralmacenes.putExtra("cargardatosalinicio", true);
                buscaralmacenes.putExtra("admitenull", false);
                buscaralmacenes.putExtra("mostraropciontodos", false);
                buscaralmacenes.putExtra("tituloventana", getResources().getString(R.string.almacen));
                startActivityForResult(buscaralmacenes,c_buscarAlmacenes);
                break;
            case R.id.etprovincias:
            case R.id.ivbuscarprovincias:
                // Provinces and countries are looked up through BuscadorFromDB, searching titulo,
                // and both allow an empty choice.
                Intent buscarprovincias = new Intent(getActivity() , BuscadorFromDB.class);
                buscarprovincias.putExtra("tabla", "provincias");
                buscarprovincias.putExtra("columna", "titulo");
                buscarprovincias.putExtra("admitenull", true);
                buscarprovincias.putExtra("mostraropciontodos", false);
                buscarprovincias.putExtra("tituloventana", getResources().getString(R.string.provincia));
                startActivityForResult(buscarprovincias,c_buscarProvincias);
                break;
            case R.id.etpaises:
            case R.id.ivbuscarpaises:
                Intent buscarpaises = new Intent(getActivity() , BuscadorFromDB.class);
                buscarpaises.putExtra("tabla", "paises");
                buscarpaises.putExtra("columna", "titulo");
                buscarpaises.putExtra("admitenull", true);
                buscarpaises.putExtra("mostraropciontodos", false);
                buscarpaises.putExtra("tituloventana", getResources().getString(R.string.pais));
                startActivityForResult(buscarpaises,c_buscarPaises);
                break;
            case R.id.ivbuscarcif:
                Intent buscarcif = new Intent(getActivity() , BuscadorFromWeb.class);
                buscarcif.putExtra("tabla", "clientes");
                buscarcif.putExtra("columna", "cif");
                // The CIF search starts from the text already in etcif and lists clients as CIF
                // and title joined by " - ".
                buscarcif.putExtra("filtro", etcif.getText().toString());
                buscarcif.putExtra("columnasAmostrar", "(isnull( ''+cif,'')+' - '+isnull(''+titulo,''))");
                buscarcif.putExtra("busquedarapida", false);
                buscarcif.putExtra("cargardatosalinicio", true);
                buscarcif.putExtra("admitenull", false);
                buscarcif.putExtra("mostraropciontodos", false);
                buscarcif.putExtra("tituloventana", getResources().getString(R.string.cif) + ": " + getResources().getString(R.string.cliente));
                startActivityForResult(buscarcif,c_buscarCif);
                break;
            case R.id.etnosconocenpor:
            case R.id.ivbuscarnosconocenpor:
                // nosconocenpor is also looked up through BuscadorFromDB by titulo, with an empty
                // choice allowed.
                Intent buscarnosconocenpor = new Intent(getActivity() , BuscadorFromDB.class);
                buscarnosconocenpor.putExtra("tabla", "nosconocenpor");
                buscarnosconocenpor.putExtra("columna", "titulo");
                buscarnosconocenpor.putExtra("admitenull", true);
                buscarnosconocenpor.putExtra("mostraropciontodos", false);
                buscarnosconocenpor.putExtra("tituloventana", getResources().getString(R.string.nosconocenpor));
                startActivityForResult(buscarnosconocenpor,c_buscarNosconocenpor);
                break;
			case R.id.etintermediarios:
			case R.id.ivbuscarintermediarios:
				// Intermediaries are searched by titulo through BuscadorFromWeb, and an empty
				// choice is allowed.
				Intent buscarintermediarios = new Intent(getActivity() , BuscadorFromWeb.class);
				buscarintermediarios.putExtra("tabla", "intermediarios");
				buscarintermediarios.putExtra("columna", "titulo");
				buscarintermediarios.putExtra("admitenull", true);
				buscarintermediarios.putExtra("mostraropciontodos", false);
				buscarintermediarios.putExtra("tituloventana", getResources().getString(R.string.intermediarios));
				startActivityForResult(buscarintermediarios, c_buscarIntermediarios);
				break;
        }
    }


    /**
     * Each block matches one request code and acts only on RESULT_OK. It puts the returned id in
     * the field's tag and the title in its text, then calls actualizaRegistroMto so the record
     * holds the choice at once. A missing id extra gives -1. Cancelled results and other codes
     * change nothing, but the keyboard is still hidden at the end.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

        int id;
        String titulo;


        // Runs after nuevo_cliente's creation screen returns. The new client is only loaded when
        // estadomto is true and lastinsert_id parses to a value above 0.
        if (requestCode == c_crearcliente && resultCode == Activity.RESULT_OK) {
            Boolean mostrarmensaje = data.getBooleanExtra("estadomto", false);
            if (mostrarmensaje){
                int lastinsert_id=0;
                try
                {
                    // A preference value that will not parse keeps lastinsert_id at 0, so no
                    // client is loaded.
                    lastinsert_id = Integer.parseInt(_p.getValue("lastinsert_id", "0"));
                }
                catch(Exception e)
                {
                }

                String lastinsert_titulo  = _p.getValue("lastinsert_titulo","");
                // The locales belong to the old client, so they are cleared. The record is then
                // written before the host loads the new client's data through cargarDatosAux.
                if (lastinsert_id>0){
                    // cargar el cliente que se ha creado.
                    etclientes.setTag(lastinsert_id);
                    etclientes.setText(lastinsert_titulo);
                    etlocales.setText("");
                    etlocales.setTag("");
                    actualizaRegistroMto();
                    ((actividadMto)getActivity()).cargarDatosAux("cliente",lastinsert_id,lastinsert_titulo,0,0,0,0);
                }
            }
        }






        if (requestCode == c_buscarSeries && resultCode == Activity.RESULT_OK) {
            // The series id is shown in etidseries and also stored as the tag. Only the tag is
            // written back.
            id = data.getIntExtra("id", -1);etidseries.setText(Integer.toString(id));
            etseries.setTag(id);
            etseries.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }



		// A client picked from the search replaces the quote's client, and its locales are cleared
		// for the same reason as after a creation.
		if (requestCode == c_buscarClientes && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);
            etclientes.setTag(id);
            titulo = data.getStringExtra("titulo");
            etclientes.setText(titulo);

            etlocales.setText("");
            etlocales.setTag("");
            // The new client is written into the record before cargarDatosAux is called.
            actualizaRegistroMto();
            ((actividadMto)getActivity()).cargarDatosAux("cliente",id,titulo,0,0,0,0);


        }

        // The chosen local's id and title go into etlocales. The record is written at once, like
        // every other lookup result below.
        if (requestCode == c_buscarLocales && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);
            etlocales.setTag(id);
            etlocales.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarEstadopresucli && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);etestadopresucli.setTag(id);
            etestadopresucli.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarFormaPagos && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);etformapagos.setTag(id);
            etformapagos.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarCajas && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);etcajas.setTag(id);
            etcajas.setText(data.getStringExtra("titulo"));
			actualizaRegistroMto();
        }

        if (requestCode == c_buscarAlmacenes && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);etalmacenes.setTag(id);
            etalmacenes.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarProvincias && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);etprovincias.setTag(id);
            etprovincias.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarPaises && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);etpaises.setTag(id);
            etpaises.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }

        // For a CIF result only the text is used. The returned id is read but not kept, and etcif
        // has no tag to update.
        if (requestCode == c_buscarCif && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);
            etcif.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarNosconocenpor && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);etnosconocenpor.setTag(id);
            etnosconocenpor.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }
        if (requestCode == c_buscaractividades && resultCode == Activity.RESULT_OK) {
            id = data.getIntExtra("id", -1);etactividades.setTag(id);
            etactividades.setText(data.getStringExtra("titulo"));
            actualizaRegistroMto();
        }

		if (requestCode == c_buscarIntermediarios && resultCode == Activity.RESULT_OK) {
			id = data.getIntExtra("id", -1);etintermediarios.setTag(id);
			etintermediarios.setText(data.getStringExtra("titulo"));
			actualizaRegistroMto();
		}


        // Runs after every result, chosen or cancelled, so the soft keyboard stays hidden when the
        // fragment comes back from a searcher.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }



    /**
     * Writes the views into the record only when both the record and the views exist. Before
     * onCreateView, etidpresuclic is still null and the call does nothing.
     */
    public  void saveData () {

		if (fRegistroMto != null &&
            etidpresuclic != null)  {
			actualizaRegistroMto();
		}
	}


    /**
     * The map query uses the record's getDireccionMapaLocal. A null value or the text
     * "null+null+null" shows the empty-address toast instead of opening a map.
     */
    private void verMapa(  ) {
        String direccion = fRegistroMto.getDireccionMapaLocal();
        if (direccion != null && !direccion.equals("null+null+null")) {
            // Uri.encode leaves "+" unescaped, so the separators between address parts reach the
            // geo query as they are.
            Utilidades.muestraMapa(getActivity(), Uri.parse("geo:0,0?q=" + Uri.encode(direccion, "+")));
        } else {
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
        }
    }


    /**
     * Nothing extra is saved here. The form's state lives in the host's record, which onPause has
     * already updated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
