/*
 * Shows and edits the general data of one receipt record (a CRecibo) that belongs to the parent
 * actividadMto activity, always working on row 0 of its getRecibo() data. The record is fetched in
 * onCreate. onCreateView wires the controls and enables them according to the activity's editing
 * flag. onStart copies the record into the controls, and onPause, saveData and each lookup result
 * copy them back, so edits move through the shared record rather than through the fragment. The
 * four lookup fields keep the chosen id in the view tag and its title in the text. Tapping or
 * focusing one of them starts BuscadorFromDB for a result, and onActivityResult fills the tag and
 * text from what it returns. The flag focusfromothercontrol stops the estadorecibos lookup from
 * reopening when hiding the detail section moves the focus.
 */
package com.teltemex.erp.fragmentos.recibos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.tablas.recibos.CRecibo;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;

/**
 * Fragmento mantenimiento de la tabla "recibos", datos generales.
 * Usa el layout mto_recibos_general.xml
 */
public class frgMtoRecibosGeneral extends Fragment {

    private final String LOG_TAG = "test";
    /**
     * Request codes that tell onActivityResult which lookup returned. Each onClickGeneral branch
     * passes exactly one of them to startActivityForResult. The client view started with code 5
     * matches none of them, so its result changes nothing.
     */
    final private int c_buscarEstadorecibos = 1;
    final private int c_buscarCajapagoscobros = 2;
    final private int c_buscarSituacioncobro = 3;
    final private int c_buscarDocpago = 4;
    /**
     * Record shared with the parent activity, assigned in onCreate. The modo_* helpers,
     * cargaRegistroMto and actualizaRegistroMto all dereference it, so none of them may run before
     * onCreate.
     */
    protected CRecibo fRegistroMto;
    ScrollView scrollmto;
    EditText etidrecibos;
    EditText etnumerorecibo;
    EditText etestadorecibos;
    ImageView imgbuscarEstadorecibos;
    EditText etcliente;
    ImageView imgmtocliente;
    EditText etvaloreuros;
    private DateDisplayPicker ddpfecha;
    private DateDisplayPicker ddpfechavto;
    private DateDisplayPicker ddpfechaprevistavto;
    EditText etimporiginal;
    EditText etimporte;
    EditText etcajapagoscobros;
    ImageView imgbuscarCajapagoscobros;
    EditText etsituacioncobro;
    ImageView imgbuscarSituacioncobro;
    EditText etdocpago;
    ImageView imgbuscarDocpago;
    EditText etnumdocpago;
    private DateDisplayPicker ddpfechaemision;
    EditText etimportedocpago;
    /**
     * True only while the detail button is hiding layoutdetalle, so that a focus change caused by
     * that hiding reaches onFocusChangeGeneral with the flag set and does not open the estado
     * lookup again.
     */
    Boolean focusfromothercontrol = false;
    int checker = 0;
    private LinearLayout layoutdetalle;
    ImageButton btnlayoutdetalle;

    //////////////// INICIO PLANTILLA METODOS GENERALES ////////////////

    /**
     * Obtiene la referencia al objeto del mto.
     */
    protected void assignRegistro() {
        // Caches the record so later calls read fRegistroMto instead of casting the activity each
        // time.
        fRegistroMto = this.getRegistroMto();
    }

    /**
     * Obtiene el objeto del mto de la actividad padre tipado como CRecibo.
     */
    private CRecibo getRegistroMto() {
        // Works only when the host activity is an actividadMto and its record is a CRecibo; any
        // other type makes the casts throw ClassCastException.
        return (CRecibo) ((actividadMto) this.getActivity()).getRegistroMto();
    }

    /**
     * Devuelve la acción del mto, ver definición en constantes
     */
    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }

    /**
     * Devuelve true si la acción es ver (VIEW)
     */
    private boolean modo_view() {
        // intValue() turns the constant into an int, so the check compares numbers and not Integer
        // object identity. For example, an action equal to the view constant returns true even
        // when the two boxed objects differ.
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue());
    }

    /**
     * Devuelve true si la acción es insertar (INSERT)
     */
    private boolean modo_insert() {
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
    }

    /**
     * Devuelve true si la acción es modificar (UPDATE)
     */
    private boolean modo_update() {
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());
    }

    /**
     * Devuelve true si la acción es borrar (DELETE)
     */
    private boolean modo_delete() {
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue());
    }
    //////////////// FINAL PLANTILLA METODOS GENERALES ////////////////


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // iniciamos el objeto padre,
        this.assignRegistro();
        // The record is taken before super.onCreate; getActivity() already returns the host here
        // because the fragment is attached before onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // asignamos la vista con el layout del mto
        View view = inflater.inflate(R.layout.mto_recibos_general, container, false);
        // referenciamos los controles al code behind
        scrollmto = (ScrollView) view.findViewById(R.id.scroll_mto_recibos_general);
        // Each control field is filled here from the inflated view, and every later method assumes
        // these references are set.
        etidrecibos = (EditText) view.findViewById(R.id.etidrecibos);
        etnumerorecibo = (EditText) view.findViewById(R.id.etnumerorecibo);
        etcliente = (EditText) view.findViewById(R.id.etcliente);
        etestadorecibos = (EditText) view.findViewById(R.id.etestadorecibos);
        // A tap and a focus gain both end in onClickGeneral, so the lookup opens whichever way the
        // user reaches the field.
        etestadorecibos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        //al recibir el foco también se abre el buscador
        etestadorecibos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        // Clearing focus before requesting it makes the field gain focus anew even if it already
        // had it. That fires onFocusChangeGeneral with hasFocus true and opens the lookup, because
        // the image itself does not call onClickGeneral.
        imgbuscarEstadorecibos = (ImageView) view.findViewById(R.id.ivbuscarestadorecibos);
        imgbuscarEstadorecibos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etestadorecibos.clearFocus();
                etestadorecibos.requestFocus();
            }
        });

        // Collapsible section holding the payment document fields. The button below switches it
        // between GONE and VISIBLE and changes its own icon to match.
        layoutdetalle = (LinearLayout) view.findViewById(R.id.layoutdetalle);
        btnlayoutdetalle = (ImageButton) view.findViewById(R.id.btnlayoutdetalle);
        btnlayoutdetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutdetalle.getVisibility() == View.GONE) {
                    layoutdetalle.setVisibility(View.VISIBLE);
                    // view is the clicked button, and findViewById also matches the view's own id,
                    // so this returns the button itself.
                    ImageView img = ((ImageView) view.findViewById(R.id.btnlayoutdetalle));
                    img.setImageResource(R.drawable.ic_collapse_32);
                    // Moves the focus into the section that has just been shown.
                    etimportedocpago.requestFocus();
                } else {
                    if (layoutdetalle.getVisibility() == View.VISIBLE) {
                        // Set before setVisibility(GONE) so that any focus change fired while the
                        // section disappears is ignored by onFocusChangeGeneral.
                        focusfromothercontrol = true;
                        layoutdetalle.setVisibility(View.GONE);
                        ImageView img = ((ImageView) view.findViewById(R.id.btnlayoutdetalle));
                        img.setImageResource(R.drawable.ic_expand_32);
                    }
                }
                // Reset after both branches so the flag never stays true once the click is
                // handled, even when no focus change consumed it.
                focusfromothercontrol = false;
            }
        });
        etvaloreuros = (EditText) view.findViewById(R.id.etvaloreuros);
        ddpfecha = (DateDisplayPicker) view.findViewById(R.id.dddfecha);
        ddpfechavto = (DateDisplayPicker) view.findViewById(R.id.dddfechavto);
        ddpfechaprevistavto = (DateDisplayPicker) view.findViewById(R.id.dddfechaprevistavto);
        etimporiginal = (EditText) view.findViewById(R.id.etimporiginal);
        etimporte = (EditText) view.findViewById(R.id.etimporte);
        etcajapagoscobros = (EditText) view.findViewById(R.id.etcajapagoscobros);
        etcajapagoscobros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        //al recibir el foco también se abre el buscador
        etcajapagoscobros.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarCajapagoscobros = (ImageView) view.findViewById(R.id.ivbuscarcajapagoscobros);
        imgbuscarCajapagoscobros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etcajapagoscobros.clearFocus();
                etcajapagoscobros.requestFocus();
            }
        });
        etsituacioncobro = (EditText) view.findViewById(R.id.etsituacioncobro);
        etsituacioncobro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        //al recibir el foco también se abre el buscador
        etsituacioncobro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarSituacioncobro = (ImageView) view.findViewById(R.id.ivbuscarsituacioncobro);
        imgbuscarSituacioncobro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etsituacioncobro.clearFocus();
                etsituacioncobro.requestFocus();
            }
        });
        etdocpago = (EditText) view.findViewById(R.id.etdocpago);
        etdocpago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        //al recibir el foco también se abre el buscador
        etdocpago.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarDocpago = (ImageView) view.findViewById(R.id.ivbuscardocpago);
        imgbuscarDocpago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etdocpago.clearFocus();
                etdocpago.requestFocus();
            }
        });
        etnumdocpago = (EditText) view.findViewById(R.id.etnumdocpago);
        ddpfechaemision = (DateDisplayPicker) view.findViewById(R.id.dddfechaemision);
        etimportedocpago = (EditText) view.findViewById(R.id.etimportedocpago);
        // Opens actividadMto in view mode on the client whose id is kept in etcliente's tag; the
        // client field itself is never editable here.
        imgmtocliente = (ImageView) view.findViewById(R.id.ivmtocliente);
        imgmtocliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valor = 0;
                try {
                    // The tag holds the id as a string set in cargaRegistroMto. A null tag or a
                    // value that cannot be parsed throws, which is swallowed and leaves valor at
                    // 0.
                    valor = Integer.parseInt(Utilidades.idTagTovalue(etcliente.getTag().toString()));
                } catch (Exception e) {

                }
                Intent intent = new Intent(getActivity(), actividadMto.class);
                intent.putExtra("opcionmto", 6);
                intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
                intent.putExtra("idobjeto", valor);
                startActivityForResult(intent, 5);
            }
        });
        //habilita los controles de edicion de datos según se esté editando
        this.habilitaControlesEdicion(((actividadMto) this.getActivity()).getEditando());

        //se establece el foco en el primer control
        if (this.modo_insert()) {
            // On insert the first field is focused so that data entry starts at the top of the
            // form.
            etnumerorecibo.requestFocus();
        }
        return view;
    }


    @Override
    public void onStart() {
        //copiamos los valores del objeto maestro en los controles
        this.cargaRegistroMto();
        // Controls are reloaded every time the fragment starts. Because onPause writes them into
        // the record first, the values left on screen come back after pausing.
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Cargamos los valores de cada campo del objeto en su control
     */
    public void cargaRegistroMto() {
        //cargamos los valores del objeto maestro en los controles
        if (!this.modo_insert()) {
            // A new record has no id yet, so the id field is only filled when not inserting.
            etidrecibos.setText(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "idrecibos").asString());
        }
        // The receipt number comes from a getter on the record, not from a field of row 0 like the
        // other values.
        etnumerorecibo.setText(fRegistroMto.getNumeroRecibo());
        etestadorecibos.setText(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "estadorecibos").asString());
        // The tag keeps the lookup id as a string; actualizaRegistroMto turns it back with
        // idTagTovalue.
        etestadorecibos.setTag(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "idestadorecibos").asString());
        etcliente.setText(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "clientes").asString());
        etcliente.setTag(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "idclientes").asString());
        etvaloreuros.setText(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "valoreuros").asString());
        // Date fields are set from Date values here and saved back as ISO strings by getDateAsISO
        // in actualizaRegistroMto.
        ddpfecha.setDate(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "fecha").asDate());
        ddpfechavto.setDate(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "fechavto").asDate());
        ddpfechaprevistavto.setDate(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "fechaprevistavto").asDate());
        // Amounts pass through mostrarDatoDecimal for display. Only importe and importedocpago are
        // converted back with guardarDatoDecimal when saving; imporiginal is never written back.
        etimporiginal.setText(Utilidades.mostrarDatoDecimal(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "imporiginal").asString()));
        etimporte.setText(Utilidades.mostrarDatoDecimal(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "importe").asString()));
        etcajapagoscobros.setText(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "cajapagoscobros").asString());
        etcajapagoscobros.setTag(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "idcajapagoscobros").asString());
        etsituacioncobro.setText(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "situacioncobro").asString());
        etsituacioncobro.setTag(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "idsituacioncobro").asString());
        etdocpago.setText(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "docpago").asString());
        etdocpago.setTag(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "iddocpago").asString());
        etnumdocpago.setText(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "numdocpago").asString());
        ddpfechaemision.setDate(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "fechaemision").asDate());
        etimportedocpago.setText(Utilidades.mostrarDatoDecimal(this.getRegistroMto().getRecibo().getFieldByNameFromIndex(0, "importedocpago").asString()));

    }


    /**
     * Grabamos el estado de cada control en su campo correspondiente del objeto
     */
    @Override
    public void onPause() {
        // Saving on pause keeps the shared record current whenever the fragment leaves the screen.
        this.actualizaRegistroMto();
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Actualiza los datos del objeto maestro en el slide editado en esta página
     */
    public void actualizaRegistroMto() {
        //volcamos los valores de los controles en el objeto maestro
        if (!this.modo_insert()) {
            // Only idrecibos, the enabled fields and importe are written back. The number, client,
            // value in euros, date and original amount are read-only here and keep their record
            // values.
            this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "idrecibos").setValue(etidrecibos.getText().toString());
        } //en modo insert no se carga el id
        // After a lookup the tag is an Integer, and after loading it is a String; toString() gives
        // the digits in both cases before idTagTovalue converts them.
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "idestadorecibos").setValue(Utilidades.idTagTovalue(etestadorecibos.getTag().toString()));
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "estadorecibos").setValue(etestadorecibos.getText().toString());
        // Dates are stored as ISO text, the reverse of the asDate() reads in cargaRegistroMto.
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "fechavto").setValue(ddpfechavto.getDateAsISO());
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "fechaprevistavto").setValue(ddpfechaprevistavto.getDateAsISO());
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "importe").setValue(Utilidades.guardarDatoDecimal(etimporte.getText().toString()));
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "idcajapagoscobros").setValue(Utilidades.idTagTovalue(etcajapagoscobros.getTag().toString()));
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "cajapagoscobros").setValue(etcajapagoscobros.getText().toString());
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "idsituacioncobro").setValue(Utilidades.idTagTovalue(etsituacioncobro.getTag().toString()));
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "situacioncobro").setValue(etsituacioncobro.getText().toString());
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "iddocpago").setValue(Utilidades.idTagTovalue(etdocpago.getTag().toString()));
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "docpago").setValue(etdocpago.getText().toString());
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "numdocpago").setValue(etnumdocpago.getText().toString());
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "fechaemision").setValue(ddpfechaemision.getDateAsISO());
        this.fRegistroMto.getRecibo().getFieldByNameFromIndex(0, "importedocpago").setValue(Utilidades.guardarDatoDecimal(etimportedocpago.getText().toString()));
    }

    ///////////////////////////////// FUNCIONALIDAD DEL INTERFAZ /////////////////////////////////


    /**
     * habilita o deshabilita los controles para permitir la edición del control o no
     *
     * @param habilita true para permitir la edición
     */
    public void habilitaControlesEdicion(Boolean habilita) {
        //se refrescan todos los controles a la vez llamando a este método
        //En este método deben ir todos los controles
        etidrecibos.setEnabled(false);
        // These controls stay disabled whatever habilita says, so only the lookup fields, the due
        // dates and the payment document fields follow the editing state.
        etnumerorecibo.setEnabled(false);
        etestadorecibos.setEnabled(habilita);
        imgbuscarEstadorecibos.setEnabled(habilita);
        etcliente.setEnabled(false);
        etvaloreuros.setEnabled(false);
        ddpfecha.setEnabled(false);
        ddpfechavto.setEnabled(habilita);
        ddpfechaprevistavto.setEnabled(habilita);
        etimporiginal.setEnabled(false);
        etimporte.setEnabled(false);
        etcajapagoscobros.setEnabled(habilita);
        imgbuscarCajapagoscobros.setEnabled(habilita);
        etsituacioncobro.setEnabled(habilita);
        imgbuscarSituacioncobro.setEnabled(habilita);
        etdocpago.setEnabled(habilita);
        imgbuscarDocpago.setEnabled(habilita);
        etnumdocpago.setEnabled(habilita);
        ddpfechaemision.setEnabled(habilita);
        etimportedocpago.setEnabled(habilita);
    }

    /**
     * Opens the lookup when one of the four lookup fields gains focus. Losing focus does nothing,
     * and other ids fall through the switch.
     */
    public void onFocusChangeGeneral(View v, boolean hasFocus) {
        switch (v.getId()) {
            //los llamo en onfocuschange y onclick generalizados para abrir los buscadores con el foco en el control
            case R.id.etestadorecibos:
                //se usa la variable focusfromothercontrol
                //porque el programa lleva el foco cuando se colapsa el layoutdetalle
                //y entonces se lanza de nuevo la actividad buscador
                if (focusfromothercontrol) {
                    // The flag is consumed once, so only the first focus change after hiding the
                    // section is skipped.
                    focusfromothercontrol = false;
                } else {
                    if (hasFocus) {
                        onClickGeneral(v);
                    }
                }
                break;
            case R.id.etcajapagoscobros:
                if (hasFocus) {
                    onClickGeneral(v);
                }
                break;
            case R.id.etsituacioncobro:
                if (hasFocus) {
                    onClickGeneral(v);
                }
                break;
            case R.id.etdocpago:
                if (hasFocus) {
                    onClickGeneral(v);
                }
                break;
        }
    }

    /**
     * Aquí se deben poner los onclicks de los controles que se abren desde búsquedas y que se quieren
     * automatizar . Es por ejemplo, etestadorecibos
     *
     * @param v control pulsado
     */
    public void onClickGeneral(View v) {
        // Each lookup answers to both the field id and its image id. The images only move focus
        // and never call this method, but both ids lead to the same lookup.
        switch (v.getId()) {
            //los llamo en onfocuschange y onclick generalizados para abrir los buscadores con el foco en el control
            case R.id.ivbuscardocpago:
            case R.id.etdocpago: {
                Intent intent = new Intent(this.getActivity(), BuscadorFromDB.class);
                // Extras tell BuscadorFromDB which table and title column to list, whether an
                // empty choice is allowed, whether to offer an all option, and the window title.
                intent.putExtra("tabla", "docpago");
                intent.putExtra("columna", "titulo");
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", this.getResources().getString(R.string.documentopagocobro));
                this.startActivityForResult(intent, c_buscarDocpago);
                break;
            }
            case R.id.ivbuscarcajapagoscobros:
            case R.id.etcajapagoscobros:{
                Intent intent = new Intent(this.getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "cajapagoscobros");
                intent.putExtra("columna", "titulo");
                // columna2 and columna2valor limit the cash boxes to rows whose idempresa equals
                // the company id stored in the preferences.
                intent.putExtra("columna2", "idempresa");
                Preferencias prefs = new Preferencias(AgoraERP.getAppContext(), Boolean.valueOf(false));
                intent.putExtra("columna2valor", prefs.getIdEmpresa());
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", this.getResources().getString(R.string.cajapagocobro));
                this.startActivityForResult(intent, c_buscarCajapagoscobros);
                break;
            }
            case R.id.ivbuscarestadorecibos:
            case R.id.etestadorecibos: {
                Intent intent = new Intent(this.getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "estadorecibosclientes");
                intent.putExtra("columna", "titulo");
                // The receipt state and the collection situation accept an empty choice; the
                // payment document and the cash box do not.
                intent.putExtra("admitenull", true);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", this.getResources().getString(R.string.estadorecibos));
                this.startActivityForResult(intent, c_buscarEstadorecibos);
                break;
            }
            case R.id.ivbuscarsituacioncobro:
            case R.id.etsituacioncobro: {
                Intent intent = new Intent(this.getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "situacioncobro");
                intent.putExtra("columna", "titulo");
                intent.putExtra("admitenull", true);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", this.getResources().getString(R.string.situaciondelrecibo));
                this.startActivityForResult(intent, c_buscarSituacioncobro);
                break;
            }
        }
    }


    /////////////////////////////// FIN FUNCIONALIDAD DEL INTERFAZ ///////////////////////////////////


    /**
     * Se ejecuta al terminar la actividad del buscador de datos.
     * Se obtiene el id y el título del valor seleccionado y se cargan en
     * el control correspondiente: el id con setTag y el título con setText.
     * requestCode es el valor c_buscarxxxx que se puso previamente al preguntar
     * resultCode es el resultado con el que se ha procesado el buscador
     * data son los datos que devuelve el buscador
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //se graba estadorecibos
        if (requestCode == c_buscarEstadorecibos && resultCode == Activity.RESULT_OK) {
            // A missing id gives -1. The int is stored as an Integer tag, which
            // actualizaRegistroMto reads through toString().
            int idestadorecibos = data.getIntExtra("id", -1);
            etestadorecibos.setTag(idestadorecibos);
            String estadorecibos = data.getStringExtra("titulo");
            etestadorecibos.setText(estadorecibos);
            // The record is updated at once, so the choice is kept even if the activity reads the
            // record before the next onPause.
            this.actualizaRegistroMto();
        }
        if (requestCode == c_buscarCajapagoscobros && resultCode == Activity.RESULT_OK) {
            int idcajapagoscobros = data.getIntExtra("id", -1);
            etcajapagoscobros.setTag(idcajapagoscobros);
            String cajapagoscobros = data.getStringExtra("titulo");
            etcajapagoscobros.setText(cajapagoscobros);
            this.actualizaRegistroMto();
        }

        if (requestCode == c_buscarSituacioncobro && resultCode == Activity.RESULT_OK) {
            int idsituacioncobro = data.getIntExtra("id", -1);
            etsituacioncobro.setTag(idsituacioncobro);
            String situacioncobro = data.getStringExtra("titulo");
            etsituacioncobro.setText(situacioncobro);
            this.actualizaRegistroMto();
        }

        if (requestCode == c_buscarDocpago && resultCode == Activity.RESULT_OK) {
            int iddocpago = data.getIntExtra("id", -1);
            etdocpago.setTag(iddocpago);
            String docpago = data.getStringExtra("titulo");
            etdocpago.setText(docpago);
            this.actualizaRegistroMto();
        }


        //ocultamos el teclado al volver del buscador
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    /**
     * Actualiza los datos de los controles en el objeto padre
     * si el objeto y los controles ya existen
     */
    public void saveData() {
        // saveData can be called before onCreate or before the view exists. A non-null etidrecibos
        // shows that onCreateView has assigned the controls, so actualizaRegistroMto will not hit
        // null views.
        if ((fRegistroMto != null) && (etidrecibos != null)) {
            this.actualizaRegistroMto();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
