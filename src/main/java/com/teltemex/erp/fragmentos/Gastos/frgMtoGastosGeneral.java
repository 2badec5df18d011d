/*
 * Backs a data-entry form for one expense or income record, which the hosting actividadMto holds
 * as a CGasto. On start, cargaRegistroMto copies row 0 of the record's Gasto table into the
 * widgets. On pause, after each lookup result, and from saveData, actualizaRegistroMto writes the
 * widgets back into that same row. Five reference fields (user, expense concept, expense type,
 * department, project) each open a search activity through onClickGeneral and receive the chosen
 * id and title in onActivityResult, keeping the id in the field's tag. Quantity and units are
 * checked as the user types, and their ratio is shown in the per-unit field; the action mode and
 * editing state decide which widgets are enabled.
 */
package com.teltemex.erp.fragmentos.Gastos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.Gastos.CGasto;
import com.teltemex.erp.utilidades.constantes;

/**
 * Must be hosted by an actividadMto, because getRegistroMto, onCreateView and onActivityResult all
 * cast getActivity() to that class.
 */
public class frgMtoGastosGeneral extends Fragment {

    private final String LOG_TAG = "test";

    /**
     * Cached once in onCreate; the mode helpers and actualizaRegistroMto use this field, while
     * cargaRegistroMto and verCoste ask the activity for the record again on each call.
     */
    protected CGasto fRegistroMto;

    DateDisplayPicker ddpfecha;
    TimeDisplayPicker tdphora;
    CheckBox cbcerrado;
    CheckBox cbliquidado;
    RadioButton rbgasto;
    RadioButton rbingreso;
    RadioGroup rggastooingreso;
    EditText etidgastos;
    EditText etconcepto;
    EditText etcantidad;
    EditText etunidades;
    EditText etusuarios;
    EditText etconceptosgastos;
    EditText ettiposgasto;
    EditText etdeparusr;
    EditText etproyectos;
    EditText etxunidad;
    ImageView imgvercoste;

    ImageButton btnlayoutotrosdatos;

    ScrollView scrollmto;
    ImageView imgbuscarusuarios;
    /**
     * Request codes for the search activities; each pairs with one field in onClickGeneral and is
     * matched in onActivityResult, and all must stay distinct from the literal 16 used for the
     * coste screen.
     */
    private final int c_buscarUsuarios = 1;
    ImageView imgbuscardeparusr;
    private final int c_buscarDeparusr = 2;
    ImageView imgbuscarproyectos;
    private final int c_buscarProyectos = 3;
    ImageView imgbuscarconceptosgastos;
    private final int c_buscarConceptosgastos = 4;
    ImageView imgbuscartiposgasto;
    private final int c_buscarTiposgasto = 5;

    /**
     * Validity flags written by the quantity and units watchers and combined by validaDatos; they
     * start true and are recomputed on every text change, including the texts set by
     * cargaRegistroMto.
     */
    boolean ok_etcantidad = true;
    boolean ok_etunidades = true;

    private LinearLayout layoutotrosdatos;
    TextView tvlayoutotrosdatos;
    TextView tvcoste;

    /**
     * When true, onFocusChangeGeneral consumes the next focus gain on a lookup field without
     * opening its search, then clears itself.
     */
    Boolean focusfromothercontrol = false;

    /**
     * Set to true in cargaRegistroMto together with showing the coste controls; the branch that
     * hides them leaves it unchanged.
     */
    Boolean ftienecoste = false;
    /**
     * *
     * Assign vars once Fragment is created and he know caller
     */
    protected void assignRegistro() {
        // Called from onCreate, so the activity must already hold its record; every mode helper
        // reads fRegistroMto and depends on this having run.
        fRegistroMto = getRegistroMto();
    }

    /**
     * *
     * Get RegistroMto from caller
     */
    private CGasto getRegistroMto() {
        // Casts both the activity and its record, so a host that is not an actividadMto, or a
        // record that is not a CGasto, throws ClassCastException.
        return (CGasto) ((actividadMto) getActivity()).getRegistroMto();
    }

    /**
     * * Return AccionMto
     */
    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }

    private boolean modo_view() {
        // Each mode helper compares the record's action code with the int value of one constant;
        // modo_insert is the one that decides id handling, initial focus and whether gasto or
        // ingreso can be chosen.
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

    /**
     * Derives the per-unit amount from the quantity and units fields. Each text has dots turned
     * into commas, goes through Utilidades.guardarDatoDecimal, and must then parse with
     * Double.parseDouble. A zero in either operand shows a formatted 0 instead of dividing, so
     * zero units never produces Infinity. Any exception, such as text that will not parse, blanks
     * the field.
     */
    private void calculaxunidad() {
        try {
            Double cantidad = Double.parseDouble(Utilidades.guardarDatoDecimal(etcantidad.getText().toString().replace('.', ',')));
            Double unidades = Double.parseDouble(Utilidades.guardarDatoDecimal(etunidades.getText().toString().replace('.', ',')));
            if (unidades == 0 || cantidad == 0) {
               etxunidad.setText(Utilidades.mostrarDatoDecimal("0"));
            } else {
                // Example: quantity 10.0 and units 4.0 give 2.5, and Double.toString yields "2.5",
                // which is handed to mostrarDatoDecimal for display.
                Double xunidad = cantidad / unidades;
                etxunidad.setText(Utilidades.mostrarDatoDecimal(xunidad.toString()));
            }
        } catch (Exception e) {
            etxunidad.setText("");

        }


    }

    /**
     * Reads the record before calling super, so fRegistroMto is already set when onCreateView and
     * onStart use the mode helpers.
     */
    public void onCreate(Bundle savedInstanceState) {
        assignRegistro();
        super.onCreate(savedInstanceState);
    }


    /**
     * Binds every widget, wires the numeric watchers and lookup listeners, then applies the
     * activity's editing state. All widgets must be bound before habilitaControlesEdicion runs.
     * The watchers are attached here, so the values that cargaRegistroMto fills in later from
     * onStart already pass through validation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //--------------------------------------------------------SETEOS INICIALES---------------------------------------------
        View view = inflater.inflate(R.layout.mto_gastos_general, container, false);

        //----------------------------------------OBTENEMOS UNA REFERENCIA A CADA CONTROL DEL FORMULARIO---------------------------------------
        scrollmto = (ScrollView) view.findViewById(R.id.scroll_mto_gastos_general);

        // The group and both buttons are kept as fields because habilitaControlesEdicion enables
        // or disables each of them separately.
        rggastooingreso = (RadioGroup) view.findViewById(R.id.rggastooingreso);
        rbgasto = (RadioButton) view.findViewById(R.id.rbgasto);
        rbingreso = (RadioButton) view.findViewById(R.id.rbingreso);

        TextView tvlabelmoneda = (TextView) view.findViewById(R.id.tvlabelmoneda);
        // The currency label is fixed in code rather than taken from the record.
        tvlabelmoneda.setText("€");

        etidgastos = (EditText) view.findViewById(R.id.etidgastos);
        etconcepto = (EditText) view.findViewById(R.id.etconcepto);

        etunidades = (EditText) view.findViewById(R.id.etunidades);
        TextWatcher watcher_etunidades = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String texto = s.toString().replace('.', ',');
                String mensaje = getResources().getString(R.string.valornovalido);

                // Valid only when the text is non-empty, accepted by Utilidades.isFloat after
                // conversion, and strictly greater than zero. The || short-circuits, so
                // parseDouble runs only once isFloat has accepted the text. For example "0" or
                // "-3" fail and set the error, and "2.5" is turned into "2,5" before it is
                // checked.
                int ok_etvalor = (texto.length()==0 || !Utilidades.isFloat(Utilidades.guardarDatoDecimal(texto)) || !(Double.parseDouble(Utilidades.guardarDatoDecimal(texto))>0)) ? 0 : 1;
                if (ok_etvalor == 0)
                {
                    // On invalid text the per-unit field keeps its old value, because
                    // calculaxunidad runs only on the valid branch.
                    ok_etunidades =false;
                    ((EditText)etunidades).setError(mensaje);
                }
                else
                {
                    ok_etunidades =true;
                    ((EditText)etunidades).setError(null);

                    //------------------------------al cambiar unidades calculamos xunidad-------------------------------------------------
                    calculaxunidad();

                }
            }
        };
        etunidades.addTextChangedListener(watcher_etunidades);

        etxunidad = (EditText) view.findViewById(R.id.etxunidad);

        etcantidad = (EditText) view.findViewById(R.id.etcantidad);
        TextWatcher watcher_etcantidad = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String texto = s.toString().replace('.', ',');
                String mensaje = getResources().getString(R.string.valornovalido);

                // Same rule as for units; both flags must be true for validaDatos to pass.
                int ok_etvalor = (texto.length()==0 || !Utilidades.isFloat(Utilidades.guardarDatoDecimal(texto)) || !(Double.parseDouble(Utilidades.guardarDatoDecimal(texto))>0)) ? 0 : 1;
                if (ok_etvalor == 0)
                {
                    ok_etcantidad =false;
                    ((EditText)etcantidad).setError(mensaje);
                }
                else
                {
                    ok_etcantidad =true;
                    ((EditText)etcantidad).setError(null);

                    //------------------------------al cambiar cantidad calculamos xunidad-------------------------------------------------
                    calculaxunidad();

                }
            }
        };
        etcantidad.addTextChangedListener(watcher_etcantidad);

        cbcerrado = (CheckBox) view.findViewById(R.id.cbcerrado);
        cbliquidado = (CheckBox) view.findViewById(R.id.cbliquidado);

        ddpfecha = (DateDisplayPicker) view.findViewById(R.id.dddfecha);
        tdphora = (TimeDisplayPicker) view.findViewById(R.id.tdphora);

        etusuarios = (EditText) view.findViewById(R.id.etusuarios);
        // Both a click and a focus gain on a lookup field lead to onClickGeneral, which opens the
        // search for that field.
        etusuarios.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickGeneral(v);
            }
        });

        etusuarios.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscarusuarios = (ImageView) view.findViewById(R.id.ivbuscarusuarios);
        // The icon starts no search itself: clearing focus and requesting it again makes the field
        // gain focus, and the focus listener then opens the search.
        imgbuscarusuarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etusuarios.clearFocus();
                etusuarios.requestFocus();
            }
        });

        etconceptosgastos = (EditText) view.findViewById(R.id.etconceptosgastos);
        etconceptosgastos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etconceptosgastos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarconceptosgastos = (ImageView) view.findViewById(R.id.ivbuscarconceptosgastos);
        imgbuscarconceptosgastos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etconceptosgastos.clearFocus();
                etconceptosgastos.requestFocus();
            }
        });


        ettiposgasto = (EditText) view.findViewById(R.id.ettiposgasto);
        ettiposgasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        ettiposgasto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscartiposgasto = (ImageView) view.findViewById(R.id.ivbuscartiposgasto);
        imgbuscartiposgasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ettiposgasto.clearFocus();
                ettiposgasto.requestFocus();
            }
        });


        // Projects use the web search like users, but they are the only lookup that passes
        // admitenull true.
        etproyectos = (EditText) view.findViewById(R.id.etproyectos);
        etproyectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etproyectos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarproyectos = (ImageView) view.findViewById(R.id.ivbuscarproyectos);
        imgbuscarproyectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etproyectos.clearFocus();
                etproyectos.requestFocus();
            }
        });

        etdeparusr = (EditText) view.findViewById(R.id.etdeparusr);
        etdeparusr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etdeparusr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscardeparusr = (ImageView) view.findViewById(R.id.ivbuscardeparusr);
        imgbuscardeparusr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etdeparusr.clearFocus();
                etdeparusr.requestFocus();
            }
        });

        tvcoste = (TextView) view.findViewById(R.id.tvcoste);

        imgvercoste = (ImageView) view.findViewById(R.id.ivvercoste);
        // Opens the related coste view; its result comes back to onActivityResult under request
        // code 16.
        imgvercoste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verCoste();
            }
        });

        //-----------------------------------------------------------------Habilitamos - deshabilitamos campos en funcion Editando
        habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());

        //----------segun que caso poner el foco
        if (modo_insert()) {
            // Only in insert mode does the cursor start on the amount field.
            etcantidad.requestFocus();
        }
        //---------------------------------------------------------------------------------------------------------------------------------------

        return view;
    }

    /**
     * Opens a second actividadMto in view mode for the object linked to this record, passing
     * option 12 and the record's idobjeto as an int. The button that calls this is shown only when
     * idobjeto has non-empty text, and asInteger then reads it as a number.
     */
    public void verCoste(){
        //--------------------------------------------------------------------------------------------
        int idregistro = getRegistroMto().getGasto().getFieldByNameFromIndex(0, "idobjeto").asInteger();

        Intent mto = new Intent (getActivity(), actividadMto.class);
        mto.putExtra("opcionmto", 12);
        mto.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        mto.putExtra("idobjeto", idregistro);
        startActivityForResult(mto, 16);
        //--------------------------------------------------------------------------------------------
    }

    @Override
    public void onStart() {
        // Refills the form from the record each time the fragment starts. onActivityResult also
        // calls onStart directly after a reload, to show the refreshed data.
        cargaRegistroMto();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Method designed to load data into entry form from
     * from RegistroMto object
     */
    public void cargaRegistroMto() {
        // With no record there is nothing to load, and the widgets keep whatever they currently
        // show.
        if (getRegistroMto() == null) {
            return;
        }

        // A record being inserted has no id yet, so the id field is filled only in the other
        // modes.
        if (!modo_insert()) {
            etidgastos.setText(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "idgastos").asString());
        }

        //el boton de coste solo aparece si el gasto tiene identidades 8 y un idobjeto asociado
        if (getRegistroMto().getGasto().getFieldByNameFromIndex(0, "identidades").toString().equals("8") && getRegistroMto().getGasto().getFieldByNameFromIndex(0, "idobjeto").toString().length()>0) {
            ftienecoste = true;
            imgvercoste.setVisibility(View.VISIBLE);
            tvcoste.setVisibility(View.VISIBLE);
        }else{
            imgvercoste.setVisibility(View.GONE);
            tvcoste.setVisibility(View.GONE);
        }

        // The checked state compares the text with "1", while the colour uses asInteger; any
        // integer other than 0 gets the same colour as 1.
        if (getRegistroMto().getGasto().getFieldByNameFromIndex(0, "verificado").toString().equals("1")){
            cbcerrado.setChecked(true);
        }else{
            cbcerrado.setChecked(false);
        }

        if (getRegistroMto().getGasto().getFieldByNameFromIndex(0, "verificado").asInteger() == 0) {
            cbcerrado.setTextColor(getResources().getColor(R.color.fondoboton));
        }else if (getRegistroMto().getGasto().getFieldByNameFromIndex(0, "verificado").asInteger() == 1) {
            cbcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }else{
            cbcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }

        if (getRegistroMto().getGasto().getFieldByNameFromIndex(0, "liquidado").toString().equals("1")){
            cbliquidado.setChecked(true);
        }else{
            cbliquidado.setChecked(false);
        }

        if (getRegistroMto().getGasto().getFieldByNameFromIndex(0, "liquidado").asInteger() == 0) {
            cbliquidado.setTextColor(getResources().getColor(R.color.fondoboton));
        }else if (getRegistroMto().getGasto().getFieldByNameFromIndex(0, "liquidado").asInteger() == 1) {
            cbliquidado.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }else{
            cbliquidado.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }

        // Only gastooingreso 1 selects gasto; any other integer, 0 included, selects ingreso.
        if (getRegistroMto().getGasto().getFieldByNameFromIndex(0, "gastooingreso").asInteger() == 1) {
            rbgasto.setChecked(true);
        }else {
            rbingreso.setChecked(true);
        }

        etconcepto.setText(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "concepto").asString());
        // Setting these texts fires the watchers, so the validity flags are recomputed from the
        // loaded quantity and units.
        etcantidad.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "cantidad").asString()));
        etunidades.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "unidades").asString()));
        // Date and time go through the pickers' own setters; actualizaRegistroMto reads them back
        // with getDateAsISO and getTime.
        ddpfecha.setDate(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "fecha").asDate());
        tdphora.setTime(getRegistroMto().getGasto().getFieldByNameFromIndex(0,"hora").asTimeString());
        etusuarios.setText(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "usuarios").asString());
        // Each lookup keeps its title as the text and its id as the tag; actualizaRegistroMto
        // reads the tag back through Utilidades.idTagTovalue.
        etusuarios.setTag(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "idusuarios").asString());
        etconceptosgastos.setText(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "conceptosgastos").asString());
        etconceptosgastos.setTag(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "idconceptosgastos").asString());
        ettiposgasto.setText(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "tiposgasto").asString());
        ettiposgasto.setTag(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "idtiposgasto").asString());
        etdeparusr.setText(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "deparusr").asString());
        etdeparusr.setTag(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "iddeparusr").asString());
        etproyectos.setText(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "proyectos").asString());
        etproyectos.setTag(getRegistroMto().getGasto().getFieldByNameFromIndex(0, "idproyectos").asString());

        // Run once more after all fields are filled, because the watchers skip calculaxunidad
        // whenever either value fails validation.
        calculaxunidad();

    }

    /**
     * Reports only the two numeric checks; the lookups, date, time and concept text are not
     * checked here.
     */
    public boolean validaDatos(){
        return  ok_etcantidad && ok_etunidades;
    }

    @Override
    public void onPause() {
        // Copies the widgets into the record whenever the fragment leaves the foreground, so edits
        // survive switching screens within the activity.
        actualizaRegistroMto();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Method designed to update RegistroMto with data from entry form
     */
    public void actualizaRegistroMto() {
        // Mirrors cargaRegistroMto field by field; a field added to one method must also be added
        // to the other, or it is either never shown or never saved.
        if (!modo_insert()) {
            fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idgastos").setValue(etidgastos.getText().toString());
        }

        String ifverificado = "0";
        // Check boxes are stored as "1" or "0", which are the same texts cargaRegistroMto tests
        // for.
        ifverificado = cbcerrado.isChecked() ? "1" : "0";
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "verificado").setValue(ifverificado);

        String ifliquidado = "0";
        ifliquidado = cbliquidado.isChecked() ? "1" : "0";
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "liquidado").setValue(ifliquidado);


        String devalue;
        // gasto is stored as 1 and ingreso as 0, matching the test in cargaRegistroMto.
        devalue = !rbgasto.isChecked() ? "0" : "1";
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "gastooingreso").setValue(devalue);


        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "concepto").setValue(etconcepto.getText().toString());

        // Numbers get the same dot-to-comma change and conversion as in the watchers, so the saved
        // text matches what was checked; the validity flags are not consulted, so text that failed
        // validation is written as well.
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "cantidad").setValue(Utilidades.guardarDatoDecimal(etcantidad.getText().toString().replace('.', ',')));
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "unidades").setValue(Utilidades.guardarDatoDecimal(etunidades.getText().toString().replace('.', ',')));

        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "fecha").setValue(ddpfecha.getDateAsISO());
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "hora").setValue(tdphora.getTime());

        // Requires every lookup field to have a tag, which cargaRegistroMto sets. The tag holds a
        // String after loading and an Integer after a lookup result, so it goes through toString()
        // first.
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idusuarios").setValue(Utilidades.idTagTovalue(etusuarios.getTag().toString()));
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "usuarios").setValue(etusuarios.getText().toString());

        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idconceptosgastos").setValue(Utilidades.idTagTovalue(etconceptosgastos.getTag().toString()));
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "conceptosgastos").setValue(etconceptosgastos.getText().toString());

        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idtiposgasto").setValue(Utilidades.idTagTovalue(ettiposgasto.getTag().toString()));
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "tiposgasto").setValue(ettiposgasto.getText().toString());

        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "iddeparusr").setValue(Utilidades.idTagTovalue(etdeparusr.getTag().toString()));
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "deparusr").setValue(etdeparusr.getText().toString());

        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idproyectos").setValue(Utilidades.idTagTovalue(etproyectos.getTag().toString()));
        fRegistroMto.getGasto().getFieldByNameFromIndex(0, "proyectos").setValue(etproyectos.getText().toString());

    }

    /**
     * The id, cerrado and liquidado widgets are disabled whatever habilita is. The gasto or
     * ingreso choice is enabled only while inserting, and every remaining input follows habilita.
     */
    public void habilitaControlesEdicion(Boolean habilita) {
        etidgastos.setEnabled(false);
        cbcerrado.setEnabled(false);
        cbliquidado.setEnabled(false);

        if (modo_insert()) {
            rggastooingreso.setEnabled(true);
            rbgasto.setEnabled(true);
            rbingreso.setEnabled(true);
        }else{
            rggastooingreso.setEnabled(false);
            rbgasto.setEnabled(false);
            rbingreso.setEnabled(false);
        }

        etconcepto.setEnabled(habilita);
        etcantidad.setEnabled(habilita);
        etunidades.setEnabled(habilita);
        ddpfecha.setEnabled(habilita);
        tdphora.setEnabled(habilita);

        // The user field and its icon are disabled in every mode, and the icon is also hidden.
        etusuarios.setEnabled(false);
        imgbuscarusuarios.setEnabled(false);
        imgbuscarusuarios.setVisibility(View.GONE);

        etconceptosgastos.setEnabled(habilita);
        imgbuscarconceptosgastos.setEnabled(habilita);
        ettiposgasto.setEnabled(habilita);
        imgbuscartiposgasto.setEnabled(habilita);
        etdeparusr.setEnabled(habilita);
        imgbuscardeparusr.setEnabled(habilita);
        etproyectos.setEnabled(habilita);
        imgbuscarproyectos.setEnabled(habilita);
    }

    //-------------------------------------------------------------------------------------------------------------------------------------
    //cuand pulsas sobre el campo
    public void onFocusChangeGeneral(View v, boolean hasFocus) {
        // Reacts only to the five lookup fields, and only on a focus gain; losing focus does
        // nothing. If focusfromothercontrol is set, that gain is consumed and the flag cleared
        // instead of opening a search.
        switch (v.getId()) {
            case R.id.etusuarios:
            case R.id.etconceptosgastos:
            case R.id.ettiposgasto:
            case R.id.etproyectos:
            case R.id.etdeparusr:
                if (focusfromothercontrol && hasFocus) {
                    focusfromothercontrol = false;
                    break;
                }
                if (hasFocus) onClickGeneral(v);
                break;
        }
    }

    //cuando pulsas sobre imagen o campo - es igual
    public void onClickGeneral(View v) {
        // Maps a field or its icon to one search activity and one request code. Users and projects
        // use BuscadorFromWeb, with the busquedarapida and cargardatosalinicio extras; concept,
        // type and department use BuscadorFromDB. Every search uses the titulo column, and the
        // chosen row comes back in onActivityResult.
        switch (v.getId()) {
            case R.id.etusuarios:
            case R.id.ivbuscarusuarios:
                //-----------------------------------------------------------------
                Intent buscador = new Intent(getActivity(), BuscadorFromWeb.class);
                buscador.putExtra("tabla", "usuarios");
                buscador.putExtra("columna", "titulo");
                buscador.putExtra("busquedarapida", false);
                buscador.putExtra("cargardatosalinicio", true);
                buscador.putExtra("admitenull", false);
                buscador.putExtra("mostraropciontodos", false);
                buscador.putExtra("tituloventana", getResources().getString(R.string.usuario));
                startActivityForResult(buscador, c_buscarUsuarios);
                //-----------------------------------------------------------------
                break;
            case R.id.etconceptosgastos:
            case R.id.ivbuscarconceptosgastos:
                //---------------------------------------------------------------------------------------------------
                Intent buscadorconceptosgastos = new Intent(getActivity(), BuscadorFromDB.class);
                buscadorconceptosgastos.putExtra("tabla", "conceptosgastos");
                buscadorconceptosgastos.putExtra("columna", "titulo");
                buscadorconceptosgastos.putExtra("admitenull", false);
                buscadorconceptosgastos.putExtra("mostraropciontodos", false);
                buscadorconceptosgastos.putExtra("tituloventana", getResources().getString(R.string.enconceptode));

                startActivityForResult(buscadorconceptosgastos, c_buscarConceptosgastos);
                //---------------------------------------------------------------------------------------------------
                break;
            case R.id.ettiposgasto:
            case R.id.ivbuscartiposgasto:
                //---------------------------------------------------------------------------------------------------
                Intent buscadortiposgasto = new Intent(getActivity(), BuscadorFromDB.class);
                buscadortiposgasto.putExtra("tabla", "tiposgasto");
                buscadortiposgasto.putExtra("columna", "titulo");
                buscadortiposgasto.putExtra("admitenull", false);
                buscadortiposgasto.putExtra("mostraropciontodos", false);
                buscadortiposgasto.putExtra("tituloventana", getResources().getString(R.string.tipodegasto));

                startActivityForResult(buscadortiposgasto, c_buscarTiposgasto);
                //---------------------------------------------------------------------------------------------------
                break;
            case R.id.etproyectos:
            case R.id.ivbuscarproyectos:
                //---------------------------------------------------------------------------------------------------
                Intent buscadorproyectos = new Intent(getActivity(), BuscadorFromWeb.class);
                buscadorproyectos.putExtra("tabla", "proyectos");
                buscadorproyectos.putExtra("columna", "titulo");
                buscadorproyectos.putExtra("busquedarapida", false);
                buscadorproyectos.putExtra("cargardatosalinicio", true);
                buscadorproyectos.putExtra("admitenull", true);
                buscadorproyectos.putExtra("mostraropciontodos", false);
                buscadorproyectos.putExtra("tituloventana", getResources().getString(R.string.proyecto));
                startActivityForResult(buscadorproyectos, c_buscarProyectos);
                //---------------------------------------------------------------------------------------------------
                break;
            case R.id.etdeparusr:
            case R.id.ivbuscardeparusr:
                //---------------------------------------------------------------------------------------------------
                Intent buscadordeparusr = new Intent(getActivity(), BuscadorFromDB.class);
                buscadordeparusr.putExtra("tabla", "deparusr");
                buscadordeparusr.putExtra("columna", "titulo");
                buscadordeparusr.putExtra("admitenull", false);
                buscadordeparusr.putExtra("mostraropciontodos", false);
                buscadordeparusr.putExtra("tituloventana", getResources().getString(R.string.departamento));

                startActivityForResult(buscadordeparusr, c_buscarDeparusr);
                //---------------------------------------------------------------------------------------------------
                break;
        }
    }
    //--------------------------------------------------------------------------

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //al volver de la vista del coste, si ha habido cambios recargamos datos
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            // When the coste screen returns estadomto true, the activity reloads its data. The
            // form is refilled 3000 ms later by calling onStart, which runs cargaRegistroMto.
            Boolean reload = data.getBooleanExtra("estadomto", false);
            if (reload) {
                ((actividadMto) getActivity()).recargarDatos();

                // new Handler() binds to the looper of the calling thread, which is the main
                // thread here because onActivityResult runs on it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The user may have left the screen in the meantime.
                        if (isAdded()) onStart();
                    }
                }, 3000);
            }

        }


        // Each lookup result stores the returned id as an Integer tag, or -1 when the extra is
        // missing, and the title as the text. It then saves the whole form into the record
        // straight away instead of waiting for onPause.
        if (requestCode == c_buscarUsuarios && resultCode == Activity.RESULT_OK) {
            int id = data.getIntExtra("id", -1);
            etusuarios.setTag(id);
            String variable = data.getStringExtra("titulo");
            etusuarios.setText(variable);
            actualizaRegistroMto();
        }

       if (requestCode == c_buscarConceptosgastos && resultCode == Activity.RESULT_OK) {
            int id = data.getIntExtra("id", -1);
            etconceptosgastos.setTag(id);
            String variable = data.getStringExtra("titulo");
            etconceptosgastos.setText(variable);
           actualizaRegistroMto();
        }

        if (requestCode == c_buscarTiposgasto && resultCode == Activity.RESULT_OK) {
            int id = data.getIntExtra("id", -1);
            ettiposgasto.setTag(id);
            String variable = data.getStringExtra("titulo");
            ettiposgasto.setText(variable);
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarDeparusr && resultCode == Activity.RESULT_OK) {
            int id = data.getIntExtra("id", -1);
            etdeparusr.setTag(id);
            String variable = data.getStringExtra("titulo");
            etdeparusr.setText(variable);
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarProyectos && resultCode == Activity.RESULT_OK) {
            int id = data.getIntExtra("id", -1);
            etproyectos.setTag(id);
            String variable = data.getStringExtra("titulo");
            etproyectos.setText(variable);
            actualizaRegistroMto();
        }

        // Runs for every result, including cancelled ones and unknown request codes, so the soft
        // keyboard stays hidden after returning.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void saveData(){
        // Public entry for saving on demand; the null checks skip the copy until onCreate has
        // cached the record and onCreateView has bound the widgets.
        if (fRegistroMto!=null && etidgastos != null) actualizaRegistroMto();
    }


    //--------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    //--------------------------------------------------------------------------


}
