/*
 * Binds one call record (the CLlamada supplied by the host actividadMto) to a form, reading and
 * writing only row 0 of its getLlamada() table. onCreate caches the record, onCreateView wires the
 * widgets and enables them from the host's getEditando(), onStart copies the record into the
 * widgets, and onPause copies the widgets back. The three lookup fields (call type, call state,
 * caller type) open BuscadorFromDB with startActivityForResult, and the returned id and title are
 * stored in the field's tag and text before being written back. Contact buttons dial, email or
 * open a map using values read from the stored record.
 */
package com.teltemex.erp.fragmentos.Llamadas;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.tablas.Llamadas.CLlamada;
import com.teltemex.erp.utilidades.constantes;

/**
 * The host activity must be an actividadMto whose getRegistroMto() returns a CLlamada, because
 * every handler and lifecycle step casts to those types.
 */
public class frgMtoLlamadasGeneral extends Fragment {
	private final String LOG_TAG = "test";

	CheckBox cbcerrado;
	EditText etidllamadas,etconcepto,etpersonacontacto,etnosconocenpor,
	etempresa,etdireccion,etcodigopostal,etpoblacion,etprovincia,etemail,ettelefono;
	DateDisplayPicker ddpfecha;
	TimeDisplayPicker tdphorainicio;
	LinearLayout layoutotrosdatos;
	TextView tvlayoutotrosdatos;
	ImageButton btnlayoutotrosdatos;
	/**
	 * For these three lookup fields, the visible text holds the selected title and the view tag
	 * holds the matching id, which actualizaRegistroMto converts back with
	 * Utilidades.idTagTovalue.
	 */
	EditText ettipollamadas, etestadollamadas, ettipollamador;
	EditText etnombre_ent,etcontacto_ent,ettelefono_ent,ettelefono2_ent,etemail_ent;
	ImageView btn_direccion;
	ImageView btn_email, btn_telefono;
	ImageView btn_telefono_ent, btn_telefono2_ent, btn_email_ent;
	ImageView imgbuscartipollamadas,imgbuscarestadollamadas,imgbuscartipollamador;
	ScrollView scrollmto;
	/**
	 * Cached in onCreate and read by the modo_* checks, verMapa and actualizaRegistroMto, while
	 * the button handlers and cargaRegistroMto fetch the record from the activity again on each
	 * use.
	 */
	protected CLlamada fRegistroMto;
	
	  /**
	   * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
	   * field receives the result, so each must stay distinct.
	   */
	  private final int c_buscarTipoLlamadas = 1;
	  private final int c_buscarEstadoLlamadas = 2;
	  private final int c_buscarTipoLlamador = 3;  

	/**
	 * Must run before any modo_* method, since those dereference fRegistroMto; onCreate calls it
	 * first.
	 */
	protected void assignRegistro() {
		fRegistroMto = getRegistroMto();
	}
	
	
	
	/**
	 * Throws ClassCastException if the fragment is attached to an activity other than actividadMto
	 * or if the record is not a CLlamada.
	 */
	private CLlamada getRegistroMto() {
		return (CLlamada)((actividadMto)getActivity()).getRegistroMto();
	}

	
	private Integer getAccionMto () {
		return fRegistroMto.getAccionMto();
	}
	
	
	/**
	 * One side of each modo_* comparison is an int, so the comparison is numeric even if
	 * getAccionMto returns a boxed Integer.
	 */
	private boolean modo_view() {
		return (fRegistroMto.getAccionMto()==(constantes.c_ACCION_MTO_VIEW.intValue()));
	}

	private boolean modo_insert() {
		return (fRegistroMto.getAccionMto()==(constantes.c_ACCION_MTO_INSERT.intValue()));
	}

	private boolean modo_update() {
		return (fRegistroMto.getAccionMto()==(constantes.c_ACCION_MTO_UPDATE.intValue()));
	}

	private boolean modo_delete() {
		return (fRegistroMto.getAccionMto()==(constantes.c_ACCION_MTO_DELETE.intValue()));
	}


	
	// Constructor vacío (obligatorio)
	public frgMtoLlamadasGeneral() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// Runs before super.onCreate so that fRegistroMto is already set when onCreateView calls
		// modo_insert().
		assignRegistro();
		super.onCreate(savedInstanceState);

		
	}


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container adds the returned view itself.
		View vista = inflater.inflate(R.layout.mto_llamadas_general, container, false);
		scrollmto = (ScrollView) vista.findViewById(R.id.scroll_mto_llamadas_general);
		etidllamadas       		= (EditText)vista.findViewById(R.id.etidllamadas);
		etconcepto       		= (EditText)vista.findViewById(R.id.etconcepto);
		etpersonacontacto		= (EditText)vista.findViewById(R.id.etpersonacontacto);
		etnosconocenpor 		= (EditText)vista.findViewById(R.id.etnosconocenpor);
		etempresa 				= (EditText)vista.findViewById(R.id.etempresa);
		etdireccion 			= (EditText)vista.findViewById(R.id.etdireccion);
		btn_direccion 			= (ImageView)vista.findViewById(R.id.btn_direccion);
		btn_direccion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				verMapa();
			}
		});
		etcodigopostal 			= (EditText)vista.findViewById(R.id.etcodigopostal);
		etpoblacion 			= (EditText)vista.findViewById(R.id.etpoblacion);
		etprovincia 			= (EditText)vista.findViewById(R.id.etprovincia);
		etemail 				= (EditText)vista.findViewById(R.id.etemail);

		btn_email 				= (ImageView)vista.findViewById(R.id.btn_email);
		btn_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the email from the stored record, not from etemail, so text typed since
				// the last actualizaRegistroMto is not used; an empty value does nothing, and the
				// subject is passed as an empty string.
				if (getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "email").asString().length() > 0) {
						Utilidades.enviarEmail(
								getActivity(),
								new String[]{getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "email").asString()}, 
								"");
				}				
			}
		});
		ettelefono 				= (EditText)vista.findViewById(R.id.ettelefono);
		btn_telefono 			= (ImageView)vista.findViewById(R.id.btn_telefono);
		btn_telefono.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// As with email, the number comes from the stored record, and nothing is dialled
				// when it is an empty string.
				String TelefonoAenviar = getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "telefono").asString();
				if (TelefonoAenviar.length()>0) {
					Utilidades.llamarTelefono(getActivity(), TelefonoAenviar);
				}
			}
		});
		cbcerrado = (CheckBox) vista.findViewById(R.id.cbcerrado);
		ddpfecha 				= (DateDisplayPicker)vista.findViewById(R.id.dddfecha);
		tdphorainicio			= (TimeDisplayPicker)vista.findViewById(R.id.tdphorainicio);

		layoutotrosdatos	= (LinearLayout)vista.findViewById(R.id.layoutotrosdatos);
		tvlayoutotrosdatos	= (TextView)vista.findViewById(R.id.tvlayoutotrosdatos);
		btnlayoutotrosdatos	= (ImageButton)vista.findViewById(R.id.btnlayoutotrosdatos);
		// Toggles the extra-data section between GONE and VISIBLE and swaps the icon between
		// collapse and expand; any other visibility state matches neither branch and changes
		// nothing.
		btnlayoutotrosdatos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				focusfromothercontrol=true;
				ImageButton botonBoton;

				if(layoutotrosdatos.getVisibility() == View.GONE) {
					layoutotrosdatos.setVisibility(View.VISIBLE);
					// view is the clicked button itself, so findViewById on its own id returns
					// that same button.
					botonBoton = (ImageButton) view.findViewById(R.id.btnlayoutotrosdatos);
					botonBoton.setImageResource(R.drawable.ic_collapse_32);
					// Raising the flag before requestFocus means that any lookup field gaining
					// focus as a side effect is ignored by onFocusChangeGeneral instead of opening
					// a search screen.
					focusfromothercontrol=true;
					etemail_ent.requestFocus();

				} else if(layoutotrosdatos.getVisibility() == View.VISIBLE) {
					layoutotrosdatos.setVisibility(View.GONE);
					botonBoton = (ImageButton) view.findViewById(R.id.btnlayoutotrosdatos);
					botonBoton.setImageResource(R.drawable.ic_expand_32);
				}
				// Lowered once the click ends, so the flag affects only focus changes made during
				// this click.
				focusfromothercontrol = false;
			}
		});		
		
		
		
		// A tap and a focus gain both lead to onClickGeneral, so the lookup screen opens however
		// the field is reached, except where focusfromothercontrol suppresses it.
		ettipollamadas = (EditText)vista.findViewById(R.id.ettipollamadas);
		ettipollamadas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		ettipollamadas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v,  hasFocus);
			}
		});		
		imgbuscartipollamadas = (ImageView)vista.findViewById(R.id.ivbuscartipollamadas);
		imgbuscartipollamadas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing focus first forces a new focus gain even when the field already has
				// focus, and onFocusChangeGeneral turns that gain into a lookup.
				ettipollamadas.clearFocus();
				ettipollamadas.requestFocus();				
			}
		});
		
		etestadollamadas = (EditText)vista.findViewById(R.id.etestadollamadas);
		etestadollamadas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		etestadollamadas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v,  hasFocus);
			}
		});		
		imgbuscarestadollamadas = (ImageView)vista.findViewById(R.id.ivbuscarestadollamadas);
		imgbuscarestadollamadas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etestadollamadas.clearFocus();
				etestadollamadas.requestFocus();				
			}
		});		
		
		ettipollamador = (EditText)vista.findViewById(R.id.ettipollamador);
		ettipollamador.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGeneral(v);
			}
		});
		ettipollamador.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFocusChangeGeneral(v,  hasFocus);
			}
		});		
		imgbuscartipollamador = (ImageView)vista.findViewById(R.id.ivbuscartipollamador);
		imgbuscartipollamador.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ettipollamador.clearFocus();
				ettipollamador.requestFocus();				
			}
		});		
		etnombre_ent 	= (EditText)vista.findViewById(R.id.etnombre_ent);
		etcontacto_ent 	= (EditText)vista.findViewById(R.id.etcontacto_ent);
		ettelefono_ent 	= (EditText)vista.findViewById(R.id.ettelefono_ent);
		btn_telefono_ent 			= (ImageView)vista.findViewById(R.id.btn_telefono_ent);
		btn_telefono_ent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String TelefonoAenviar = getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "telefono_ent").asString();
				if (TelefonoAenviar.length()>0) {
					Utilidades.llamarTelefono(getActivity(), TelefonoAenviar);
				}
			}
		});
		ettelefono2_ent 	= (EditText)vista.findViewById(R.id.ettelefono2_ent);
		btn_telefono2_ent 			= (ImageView)vista.findViewById(R.id.btn_telefono2_ent);
		btn_telefono2_ent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String TelefonoAenviar = getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "telefono2_ent").asString();
				if (TelefonoAenviar.length()>0) {
					Utilidades.llamarTelefono(getActivity(), TelefonoAenviar);
				}
			}
		});		
		
		etemail_ent 	= (EditText)vista.findViewById(R.id.etemail_ent);

		btn_email_ent 				= (ImageView)vista.findViewById(R.id.btn_email_ent);
		btn_email_ent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "email_ent").asString().length() > 0) {
						Utilidades.enviarEmail(
								getActivity(),
								new String[]{getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "email_ent").asString()}, 
								"");
				}				
			}
		});		
		
		
		// si modo view se deshabilitan todos los controles del fragment
		habilitaControlesEdicion (((actividadMto)getActivity()).getEditando());
		
		// Control inicial donde se da el foco
		if (modo_insert())
			etconcepto.requestFocus();
		
		return vista;
	}
	
	
	
	@Override
	public void onStart() {
	    // Loading before super.onStart refreshes every widget from the record each time the
	    // fragment starts again, which pairs with the write-back in onPause.
	    cargaRegistroMto();
	
	    super.onStart();
	}

	
	@Override
	public void onResume () {
		super.onResume();
	}

	/**
	 * Copies row 0 of the record into the widgets; in insert mode the id field is left as it is.
	 */
	public void cargaRegistroMto() {
		if(!modo_insert())
			etidllamadas.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "idllamadas").asString());
		// The box is checked only when the field's string form is exactly "1"; for example "0" or
		// "" leave it unchecked.
		cbcerrado.setChecked(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "cerrado").toString().equals("1") ? true : false);
		// Cambiando color al CheckBox si esta marcada la casilla
		if (getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "cerrado").asInteger()!=0) {
			int cb_estado=getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "cerrado").asInteger();
			if (cb_estado==1){
				cbcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));
			}
		}
		etconcepto.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "concepto").asString());
		etpersonacontacto.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "personacontacto").asString());
		etnosconocenpor.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "nosconocenpor").asString());
		etempresa.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "empresa").asString());
		etdireccion.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "direccion").asString());
		etcodigopostal.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "codigopostal").asString());
		etpoblacion.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "poblacion").asString());
		etprovincia.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "provincia").asString());
		etemail.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "email").asString());
		ettelefono.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "telefono").asString());
		ddpfecha.setDate(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "fecha").asDate());
		tdphorainicio.setTime(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "horainicio").asTimeString());
		ettipollamadas.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "tipollamadas").asString());
		// Tags are loaded here as id strings, while onActivityResult stores Integer ids;
		// actualizaRegistroMto calls getTag().toString(), so either form reaches idTagTovalue as
		// text.
		ettipollamadas.setTag(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "idtipollamadas").asString());
		etestadollamadas.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "estadollamadas").asString());
		etestadollamadas.setTag(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "idestadollamadas").asString());
		
		ettipollamador.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "tipollamador").asString());		
		ettipollamador.setTag(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "idtipollamador").asString());		
		
		etnombre_ent.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "nombre_ent").asString());
		etcontacto_ent.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "contacto_ent").asString());
		ettelefono_ent.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "telefono_ent").asString());		
		ettelefono2_ent.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "telefono2_ent").asString());
		etemail_ent.setText(getRegistroMto().getLlamada().getFieldByNameFromIndex(0, "email_ent").asString());
		
	}

	@Override
	public void onPause () {
		// Writes the widgets back before the fragment pauses, which includes the moment
		// BuscadorFromDB is launched, so edits are already in the record when the lookup returns.
		actualizaRegistroMto();
		
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Reverse of cargaRegistroMto: each widget is written to the matching field of row 0, the id
	 * only outside insert mode.
	 */
	public void actualizaRegistroMto() {
		if(!modo_insert())
			fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "idllamadas").setValue(etidllamadas.getText().toString());
		String cerrado="0";
		// The checkbox is stored as the string "1" or "0", which is the form cargaRegistroMto
		// compares against.
		cerrado= (cbcerrado.isChecked()? "1" : "0");
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "cerrado").setValue(cerrado); 
		
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "concepto").setValue(etconcepto.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "personacontacto").setValue(etpersonacontacto.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "nosconocenpor").setValue(etnosconocenpor.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "empresa").setValue(etempresa.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "direccion").setValue(etdireccion.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "codigopostal").setValue(etcodigopostal.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "poblacion").setValue(etpoblacion.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "provincia").setValue(etprovincia.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "email").setValue(etemail.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "telefono").setValue(ettelefono.getText().toString());
		// The date is written in ISO form from the picker, while loading used asDate(), so the
		// field's setValue must accept that text.
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "fecha").setValue(ddpfecha.getDateAsISO());
		
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "horainicio").setValue(tdphorainicio.getTime());
		// Each lookup field stores two columns, the id from its tag and the title from its text,
		// so both stay consistent after a selection.
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "idtipollamadas").setValue(Utilidades.idTagTovalue(ettipollamadas.getTag().toString()));
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "tipollamadas").setValue(ettipollamadas.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "idestadollamadas").setValue(Utilidades.idTagTovalue(etestadollamadas.getTag().toString()));
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "estadollamadas").setValue(etestadollamadas.getText().toString());

		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "idtipollamador").setValue(Utilidades.idTagTovalue(ettipollamador.getTag().toString()));
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "tipollamador").setValue(ettipollamador.getText().toString());
		
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "nombre_ent").setValue(etnombre_ent.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "contacto_ent").setValue(etcontacto_ent.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "telefono_ent").setValue(ettelefono_ent.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "telefono2_ent").setValue(ettelefono2_ent.getText().toString());
		fRegistroMto.getLlamada().getFieldByNameFromIndex(0, "email_ent").setValue(etemail_ent.getText().toString());
	}

	
	/**
	 * Only some controls follow habilita; the id, concepto, date, start time and the five *_ent
	 * fields are disabled whatever the argument.
	 */
	public void habilitaControlesEdicion (Boolean habilita) {
		etidllamadas.setEnabled(false);
		cbcerrado.setEnabled(habilita);
		etconcepto.setEnabled(false);
		etpersonacontacto.setEnabled(habilita);
		etempresa.setEnabled(habilita);
		etdireccion.setEnabled(habilita);
		etcodigopostal.setEnabled(habilita);
		etpoblacion.setEnabled(habilita);	
		etprovincia.setEnabled(habilita);
		etemail.setEnabled(habilita);
		ettelefono.setEnabled(habilita);
		ddpfecha.setEnabled(false);
		tdphorainicio.setEnabled(false);
		ettipollamadas.setEnabled(habilita);
		imgbuscartipollamadas.setEnabled(habilita);
		etestadollamadas.setEnabled(habilita);
		imgbuscarestadollamadas.setEnabled(habilita);

		ettipollamador.setEnabled(habilita);
		imgbuscartipollamador.setEnabled(habilita);
		etnombre_ent.setEnabled(false);
		etcontacto_ent.setEnabled(false);
		ettelefono_ent.setEnabled(false);
		ettelefono2_ent.setEnabled(false);
		etemail_ent.setEnabled(false);	
		
		
		
	}

	/**
	 * Set by the expand/collapse button while its click runs. Consumed by a focus gain on
	 * ettipollamadas, ettipollamador or etestadollamadas, or lowered when the click ends.
	 */
	Boolean focusfromothercontrol = false;
	/**
	 * Reacts only to focus gains on the three lookup fields; focus loss and all other views do
	 * nothing. Example: with the flag true, a gain on ettipollamadas lowers the flag and opens
	 * nothing, and the next gain opens the lookup.
	 */
	public void onFocusChangeGeneral(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.ettipollamadas:
		case R.id.ettipollamador:
		case R.id.etestadollamadas:
			if (focusfromothercontrol && hasFocus){
				focusfromothercontrol = false;
			} else {
				if (hasFocus) onClickGeneral(v);
			}
		}		
	}


	/**
	 * Chooses the table, window title and request code from the view id; all three searches list
	 * the "titulo" column and do not allow an empty choice. An id not listed here does nothing.
	 */
	public void onClickGeneral(View v) {
		switch (v.getId()) {
		case R.id.ettipollamadas:
		case R.id.ivbuscartipollamadas:
			// The ivbuscar* cases are reached only if something passes the image views here, since
			// their own click listeners only move focus to the matching field.
			Intent llamada =new Intent(getActivity(), BuscadorFromDB.class);
			llamada.putExtra("tabla", "tipollamadas");
			llamada.putExtra("columna", "titulo");
			llamada.putExtra("admitenull", false);
			llamada.putExtra("mostraropciontodos", false); // Para que no aparezca la opcion -Todos-
			llamada.putExtra("tituloventana", getResources().getString(R.string.tipollamada));
			startActivityForResult(llamada, c_buscarTipoLlamadas);
			break;
		case R.id.etestadollamadas:
		case R.id.ivbuscarestadollamadas:
			Intent llamadaestado = new Intent(getActivity(), BuscadorFromDB.class);
			llamadaestado.putExtra("tabla", "estadollamadas");
			llamadaestado.putExtra("columna", "titulo");
			llamadaestado.putExtra("admitenull", false);
			llamadaestado.putExtra("mostraropciontodos", false); // Para que no aparezca la opcion -Todos-
			llamadaestado.putExtra("tituloventana", getResources().getString(R.string.estado));
			startActivityForResult(llamadaestado, c_buscarEstadoLlamadas);
			break;
		case R.id.ettipollamador:
		case R.id.ivbuscartipollamador:
			Intent llamadatipollamador = new Intent(getActivity(), BuscadorFromDB.class);
			llamadatipollamador.putExtra("tabla", "tipollamador");
			llamadatipollamador.putExtra("columna", "titulo");
			llamadatipollamador.putExtra("admitenull", false);
			llamadatipollamador.putExtra("mostraropciontodos", false); // Para que no aparezca la opcion -Todos-
			llamadatipollamador.putExtra("tituloventana", getResources().getString(R.string.tipollamador));
			startActivityForResult(llamadatipollamador, c_buscarTipoLlamador);
			break;
		}		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,  resultCode,  data);

		if (requestCode == c_buscarEstadoLlamadas) {

			if (resultCode == Activity.RESULT_OK) {
				// Defaults to -1 when the result carries no "id" extra, and that -1 is stored as
				// the tag.
				int iIdTr = data.getIntExtra("id", -1);
				etestadollamadas.setTag(iIdTr);
				String sTitulo = data.getStringExtra("titulo");
				etestadollamadas.setText(sTitulo);
				actualizaRegistroMto();
			}
		}

		if (requestCode == c_buscarTipoLlamadas) {

			if (resultCode == Activity.RESULT_OK) {
				int iIdTr = data.getIntExtra("id", -1);
				ettipollamadas.setTag(iIdTr);
				String sTitulo = data.getStringExtra("titulo");
				ettipollamadas.setText(sTitulo);
				actualizaRegistroMto();
			}
		}

		if (requestCode == c_buscarTipoLlamador) {

			if (resultCode == Activity.RESULT_OK) {
				int iIdTr = data.getIntExtra("id", -1);
				ettipollamador.setTag(iIdTr);
				String sTitulo = data.getStringExtra("titulo");
				ettipollamador.setText(sTitulo);
				actualizaRegistroMto();
			}
		}

		// Runs after every result, including cancelled ones, so the soft keyboard is hidden
		// whenever control returns from a lookup.
		final Window activityWindow = getActivity().getWindow();
		activityWindow.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		);	

	}	

	
	

	/**
	 * Writes back only when the record has been cached in onCreate and the views exist, since
	 * etidllamadas is set only in onCreateView; otherwise it does nothing.
	 */
	public void saveData() {
		if (fRegistroMto!= null) {
		
			if (etidllamadas != null) {
				actualizaRegistroMto();
			}
		}
	}

	/**
	 * Builds a geo URI at 0,0 with the address as a query; Uri.encode keeps '+' but encodes
	 * spaces, so "Calle Mayor+Madrid" becomes q=Calle%20Mayor+Madrid. A null address or the
	 * literal "null+null+null" shows a toast instead of opening the map.
	 */
	private void verMapa() {
		String direccion = this.fRegistroMto.getDireccionMapaLocal();		
		String cLatitud = "0";
		String cLongitud = "0";
		String geo = "geo:"+cLatitud+","+cLongitud+"?q="+Uri.encode(direccion, "+");		
		if (direccion!=null && !direccion.equals("null+null+null")){
			Utilidades.muestraMapa(getActivity(), Uri.parse(geo));
		}else {
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
		}

	}	
		

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
}
