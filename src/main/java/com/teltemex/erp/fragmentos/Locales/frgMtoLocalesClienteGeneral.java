/*
 * Shows and edits the general data of one customer premises record held by the hosting
 * actividadMto. onCreate fetches that record and onCreateView builds and wires the form. Row 0 of
 * the record is copied into the widgets on every onStart, and the widgets are copied back on every
 * onPause, after each lookup result and from saveData. Six lookup fields (province, country,
 * customer, agent, activity, zone) keep their visible title as text and their id in the view tag,
 * and tapping or focusing one opens a picker activity whose result writes both back. Buttons
 * beside phone, mobile, fax, email and address hand the stored values to Utilidades to dial, mail
 * or show a map. Editability comes from the activity's editing flag and from the record's action
 * mode, and the customer field is open only when inserting without a customer.
 */
package com.teltemex.erp.fragmentos.Locales;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.clientes.CLocalesCliente;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoLocalesClienteGeneral extends Fragment {
    private final String LOG_TAG = "test";
    /**
     * Record shared with the hosting activity and set in onCreate; every mode check and write-back
     * below dereferences it, so those calls need onCreate to have run first.
     */
    protected CLocalesCliente fRegistroMto;
    /**
     * Request codes for startActivityForResult, one per lookup. They must stay distinct, because
     * onActivityResult chooses the field to fill only by comparing against them.
     */
    private final int c_buscarProvincias = 1, c_buscarPaises = 2, c_buscarClientes = 3, c_buscarAgentes = 4, c_buscarActividades = 5, c_buscarZonas = 6;
    EditText etidlocalescliente;
    CheckBox cbactivo;
    CheckBox cbmostrarobservaciones;
    CheckBox cbatencion;
    EditText ettitulo;
    EditText etpersonacontacto;
    EditText ettelefono;
    ImageView btn_telefono;
    EditText ettelefono2;
    ImageView btn_telefono2;
    EditText etfax;
    ImageView btn_fax;
    EditText etemail;
    ImageView btn_email;
    ImageButton btnlayoutdireccion;
    private LinearLayout layoutdireccion; // Óculto o visible
    EditText etdireccion;
    ImageView btn_direccion;
    EditText etcp;
    EditText etpoblacion;
    EditText etprovincias;
    ImageView imgbuscarProvincias;
    EditText etpaises;
    ImageView imgbuscarPaises;
    ImageButton btnlayoutotrosdatos;
    private LinearLayout layoutotrosdatos; // Óculto o visible
    TextView tvlayoutotrosdatos;
    EditText etclientes;
    ImageView imgbuscarClientes;
    EditText etagentes;
    ImageView imgbuscarAgentes;
    EditText etactividades;
    ImageView imgbuscarActividades;
    EditText etzonas;
    ImageView imgbuscarZonas;
    ScrollView scrollmto;
    /**
     * Read and cleared by onFocusChangeGeneral: while it is true, the next focus gain on a lookup
     * field is consumed instead of opening a picker.
     */
    Boolean focusfromothercontrol = false; // Se pone a true cuando hemos pulsado alguna flecha de desplegar/replegar un layout

    // constructor
    public frgMtoLocalesClienteGeneral() {
    }

    //region Registro
    protected void assignRegistro() {
        // The record comes from the activity rather than from fragment arguments, so getActivity()
        // must already be an actividadMto when this runs; any other host makes the cast throw.
        fRegistroMto = getRegistroMto();
    }

    /**
     * Fetches the record fresh from the activity on each call. modo_insert_sin_cliente, the
     * contact buttons and cargaRegistroMto use this path, while the mode checks and
     * actualizaRegistroMto use the cached fRegistroMto.
     */
    private CLocalesCliente getRegistroMto() {
        return (CLocalesCliente) ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }

    /**
     * The four mode checks compare the record's action code with the matching constant. intValue()
     * keeps each comparison numeric rather than a reference comparison between two boxed Integers.
     */
    private boolean modo_view() {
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
     * True only when the record is being inserted and its customer id in row 0 is "-1" or empty.
     * For example, an insert with idclientes "-1" gives true, an insert with "42" gives false, and
     * an update with "-1" gives false. It decides whether the customer lookup is shown and
     * enabled.
     */
    public boolean modo_insert_sin_cliente(){
        String strvalorcliente = getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "idclientes").asString();
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue() && (strvalorcliente.equals("-1") || strvalorcliente.equals("")));
    }
    //endregion

    //region Ciclo vida
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The record is assigned before super.onCreate so it is in place by the time onCreateView
        // asks for the action mode.
        assignRegistro();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the container attaches the returned view. Every widget
        // below is looked up once here and kept in a field for the load, save and enable methods.
        View viewactual = inflater.inflate(R.layout.mto_localescliente_general, container, false);
        scrollmto = (ScrollView) viewactual.findViewById(R.id.scroll_mto_localescliente_general);
        etidlocalescliente = (EditText) viewactual.findViewById(R.id.etidlocalescliente);
        cbactivo = (CheckBox) viewactual.findViewById(R.id.cbactivo);
        cbmostrarobservaciones = (CheckBox) viewactual.findViewById(R.id.cbmostrarobservaciones);
        cbatencion = (CheckBox) viewactual.findViewById(R.id.cbatencion);
        ettitulo = (EditText) viewactual.findViewById(R.id.ettitulo);
        etpersonacontacto = (EditText) viewactual.findViewById(R.id.etpersonacontacto);
        ettelefono = (EditText) viewactual.findViewById(R.id.ettelefono);
        btn_telefono = (ImageView) viewactual.findViewById(R.id.btn_telefono);
        // Dials the telephone value stored in the record, not the text in ettelefono, so new
        // typing is used only after a write-back such as onPause or a lookup result. An empty
        // value does nothing.
        btn_telefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telefono = getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "telefono").asString();
                if (telefono.length()>0) {
                    Utilidades.llamarTelefono(getActivity(), telefono);
                }
            }
        });
        ettelefono2 = (EditText) viewactual.findViewById(R.id.ettelefono2);
        btn_telefono2 = (ImageView) viewactual.findViewById(R.id.btn_telefono2);
        // Same as the telephone button, but with the record's mobile field, which ettelefono2
        // edits.
        btn_telefono2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String movil = getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "movil").asString();
                if (movil.length()>0) {
                    Utilidades.llamarTelefono(getActivity(), movil);
                }
            }
        });
        etfax = (EditText) viewactual.findViewById(R.id.etfax);
        btn_fax = (ImageView) viewactual.findViewById(R.id.btn_fax);
        // Sends the fax number to the same dialing helper used for the phones; nothing happens
        // when it is empty.
        btn_fax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fax = getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "fax").asString();
                if (fax.length()>0) {
                    Utilidades.llamarTelefono(getActivity(), fax);
                }
            }
        });
        etemail = (EditText) viewactual.findViewById(R.id.etemail);
        btn_email = (ImageView) viewactual.findViewById(R.id.btn_email);
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "email").asString();
                if (email.length()>0) {
                    // The address is read again from the record and wrapped in a one-element
                    // array, the form enviarEmail takes for its recipients.
                    String dir[] = {getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "email").asString()};
                    Utilidades.enviarEmail(getActivity(), dir, "");
                }
            }
        });
        layoutdireccion = (LinearLayout) viewactual.findViewById(R.id.layoutdireccion);
        btnlayoutdireccion = (ImageButton) viewactual.findViewById(R.id.btnlayoutdireccion);
        // Toggles the address block between GONE and VISIBLE and swaps the arrow icon to match.
        // Any other visibility, such as INVISIBLE, changes nothing.
        btnlayoutdireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is raised on both expand and collapse and lowered again at the end, so
                // only a focus gain that the toggle itself causes is swallowed.
                focusfromothercontrol = true;
                ImageView iv;
                if (layoutdireccion.getVisibility() == View.GONE) {
                    layoutdireccion.setVisibility(View.VISIBLE);
                    // v is the clicked button itself, so findViewById on it returns that same
                    // ImageButton, whose icon is then replaced.
                    iv = (ImageView) v.findViewById(R.id.btnlayoutdireccion);
                    iv.setImageResource(R.drawable.ic_collapse_32);
                    focusfromothercontrol = true;
                    // Expanding moves focus to the country lookup. Because the flag is set,
                    // onFocusChangeGeneral consumes that focus gain instead of launching the
                    // country picker.
                    etpaises.requestFocus();
                } else if (layoutdireccion.getVisibility() == View.VISIBLE) {
                    layoutdireccion.setVisibility(View.GONE);
                    iv = (ImageView) v.findViewById(R.id.btnlayoutdireccion);
                    iv.setImageResource(R.drawable.ic_expand_32);
                }
                focusfromothercontrol = false;
            }
        });
        etdireccion = (EditText) viewactual.findViewById(R.id.etdireccion);
        btn_direccion = (ImageView) viewactual.findViewById(R.id.btn_direccion);
        // Opens the map for the record's stored address through verMapa.
        btn_direccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verMapa();
            }
        });
        etcp = (EditText) viewactual.findViewById(R.id.etcp);
        etpoblacion = (EditText) viewactual.findViewById(R.id.etpoblacion);
        etprovincias = (EditText) viewactual.findViewById(R.id.etprovincias);
        // Tapping the province field opens its picker. The focus listener below also opens it when
        // focus arrives by other means, such as keyboard navigation.
        etprovincias.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });
        etprovincias.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });
        imgbuscarProvincias = (ImageView) viewactual.findViewById(R.id.ivbuscarprovincias);
        // Clearing focus first lets requestFocus produce a new focus gain even when the field
        // already had it, and that gain opens the picker through onFocusChangeGeneral.
        imgbuscarProvincias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etprovincias.clearFocus();
                etprovincias.requestFocus();
            }
        });
        etpaises = (EditText) viewactual.findViewById(R.id.etpaises);
        etpaises.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });
        etpaises.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });
        imgbuscarPaises = (ImageView) viewactual.findViewById(R.id.ivbuscarpaises);
        imgbuscarPaises.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same clear-then-request pattern as the province icon, aimed at the country
                // field.
                etpaises.clearFocus();
                etpaises.requestFocus();
            }
        });
        layoutotrosdatos = (LinearLayout) viewactual.findViewById(R.id.layoutotrosdatos);
        tvlayoutotrosdatos = (TextView) viewactual.findViewById(R.id.tvlayoutotrosdatos);
        btnlayoutotrosdatos = (ImageButton) viewactual.findViewById(R.id.btnlayoutotrosdatos);
        // Works like the address toggle, but expanding this block moves focus to the zone lookup
        // under the same flag guard.
        btnlayoutotrosdatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusfromothercontrol = true;
                ImageView iv;
                if (layoutotrosdatos.getVisibility() == View.GONE) {
                    layoutotrosdatos.setVisibility(View.VISIBLE);
                    iv = (ImageView) v.findViewById(R.id.btnlayoutotrosdatos);
                    iv.setImageResource(R.drawable.ic_collapse_32);
                    focusfromothercontrol = true;
                    etzonas.requestFocus();
                } else if (layoutotrosdatos.getVisibility() == View.VISIBLE) {
                    layoutotrosdatos.setVisibility(View.GONE);
                    iv = (ImageView) v.findViewById(R.id.btnlayoutotrosdatos);
                    iv.setImageResource(R.drawable.ic_expand_32);
                }
                focusfromothercontrol = false;
            }
        });
        etclientes = (EditText) viewactual.findViewById(R.id.etclientes);
        etclientes.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });
        etclientes.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });
        imgbuscarClientes = (ImageView) viewactual.findViewById(R.id.ivbuscarclientes);
        imgbuscarClientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same clear-then-request pattern, which opens the web customer search through the
                // focus listener.
                etclientes.clearFocus();
                etclientes.requestFocus();
            }
        });
        // The customer search icon is shown only for an insert without a customer. In every other
        // case the customer stays fixed, and the icon is removed from the layout rather than just
        // hidden.
        if (modo_insert_sin_cliente()){
            imgbuscarClientes.setVisibility(View.VISIBLE);
        }else{
            imgbuscarClientes.setVisibility(View.GONE);
        }
        etagentes = (EditText) viewactual.findViewById(R.id.etagentes);
        etagentes.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });
        etagentes.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });
        imgbuscarAgentes = (ImageView) viewactual.findViewById(R.id.ivbuscaragentes);
        imgbuscarAgentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same clear-then-request pattern for the agent field; the activity and zone icons
                // below do the same for their fields.
                etagentes.clearFocus();
                etagentes.requestFocus();
            }
        });
        etactividades = (EditText) viewactual.findViewById(R.id.etactividades);
        etactividades.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });
        etactividades.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });
        imgbuscarActividades = (ImageView) viewactual.findViewById(R.id.ivbuscaractividades);
        imgbuscarActividades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etactividades.clearFocus();
                etactividades.requestFocus();
            }
        });
        etzonas = (EditText) viewactual.findViewById(R.id.etzonas);
        etzonas.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });
        etzonas.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });
        imgbuscarZonas = (ImageView) viewactual.findViewById(R.id.ivbuscarzonas);
        imgbuscarZonas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etzonas.clearFocus();
                etzonas.requestFocus();
            }
        });
        // The enabled state follows the activity's editing flag. This runs only after every view
        // is assigned, because habilitaControlesEdicion touches each of them.
        habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());
        if (modo_insert()) {
            // On insert the cursor starts in the title field. The title is not a lookup field, so
            // no picker opens.
            ettitulo.requestFocus();
        }
        return viewactual;
    }

    @Override
    public void onStart() {
        // The record is copied into the widgets on every start, so the form is redrawn from the
        // record after another screen covered it. This relies on onPause and onActivityResult
        // having written the widget values back first.
        cargaRegistroMto();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Writing back on pause keeps the shared record current when the user leaves the fragment
        // or a picker covers it.
        actualizaRegistroMto();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    //endregion

    public void cargaRegistroMto(){
        if (!modo_insert()) {
            // The id box is filled only outside insert mode, where row 0 already carries an id.
            etidlocalescliente.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "idlocalescliente").asString());
        }
        // A flag counts as set only when its text is exactly "1"; "0", an empty value or anything
        // else leaves the box unchecked.
        cbactivo.setChecked(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "activo").toString().equals("1"));
        cbmostrarobservaciones.setChecked(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "tieneobservaciones").toString().equals("1"));
        cbatencion.setChecked(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "atencion").toString().equals("1"));
        // Colour priority: an inactive record greys cbactivo; otherwise a record needing attention
        // colours cbatencion; otherwise cbactivo gets the action bar colour. With activo 1 and
        // atencion 1, only cbatencion is recoloured, and cbactivo keeps its current colour.
        if (getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "activo").asInteger()==0) {
            cbactivo.setTextColor(getResources().getColor(R.color.gris));
        }else if (getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "atencion").asInteger()==1) {
            cbatencion.setTextColor(getResources().getColor(R.color.fondoboton));
        }else{
            cbactivo.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }
        ettitulo.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "titulo").asString());
        etpersonacontacto.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "personacontacto").asString());
        ettelefono.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "telefono").asString());
        ettelefono2.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "movil").asString());
        etfax.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "fax").asString());
        etemail.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "email").asString());
        etdireccion.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "direccion").asString());
        etcp.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "codigopostal").asString());
        etpoblacion.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "poblacion").asString());
        // Each lookup field shows the title as its text and keeps the id as its tag.
        // actualizaRegistroMto reads the tag back to rebuild the id column.
        etprovincias.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "provincias").asString());
        etprovincias.setTag(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "idprovincias").asString());
        etpaises.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "paises").asString());
        etpaises.setTag(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "idpaises").asString());
        etclientes.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "clientes").asString());
        etclientes.setTag(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "idclientes").asString());
        etagentes.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "agentes").asString());
        etagentes.setTag(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "idagentes").asString());
        etactividades.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "actividades").asString());
        etactividades.setTag(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "idactividades").asString());
        etzonas.setText(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "zonas").asString());
        etzonas.setTag(getRegistroMto().getLocalescliente().getFieldByNameFromIndex(0, "idzonas").asString());
    }

    public void actualizaRegistroMto(){
        // Mirrors cargaRegistroMto field by field. The id is written back only outside insert
        // mode, matching the load.
        if (!modo_insert()) {
            fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "idlocalescliente").setValue(etidlocalescliente.getText().toString());
        }
        // Checkboxes are stored as "1" or "0", the same text the load compares against.
        String sactivo = cbactivo.isChecked() ? "1" : "0";
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "activo").setValue(sactivo);
        String sobservaciones = cbmostrarobservaciones.isChecked() ? "1" : "0";
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "tieneobservaciones").setValue(sobservaciones);
        String satencion = cbatencion.isChecked() ? "1" : "0";
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "atencion").setValue(satencion);
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "titulo").setValue(ettitulo.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "personacontacto").setValue(etpersonacontacto.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "telefono").setValue(ettelefono.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "movil").setValue(ettelefono2.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "fax").setValue(etfax.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "email").setValue(etemail.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "direccion").setValue(etdireccion.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "codigopostal").setValue(etcp.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "poblacion").setValue(etpoblacion.getText().toString());
        // The id comes from the view tag. The tag holds either the string set during loading or
        // the int placed by onActivityResult, and toString() turns both into text before
        // idTagTovalue converts it. The tag must not be null here, because toString() is called on
        // it.
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "idprovincias").setValue(Utilidades.idTagTovalue(etprovincias.getTag().toString()));
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "provincias").setValue(etprovincias.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "idpaises").setValue(Utilidades.idTagTovalue(etpaises.getTag().toString()));
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "paises").setValue(etpaises.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "idclientes").setValue(Utilidades.idTagTovalue(etclientes.getTag().toString()));
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "clientes").setValue(etclientes.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "idagentes").setValue(Utilidades.idTagTovalue(etagentes.getTag().toString()));
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "agentes").setValue(etagentes.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "idactividades").setValue(Utilidades.idTagTovalue(etactividades.getTag().toString()));
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "actividades").setValue(etactividades.getText().toString());
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "idzonas").setValue(Utilidades.idTagTovalue(etzonas.getTag().toString()));
        fRegistroMto.getLocalescliente().getFieldByNameFromIndex(0, "zonas").setValue(etzonas.getText().toString());
    }

    /**
     * The id, active and observations controls are disabled whatever habilita says, so they cannot
     * be changed on this screen. The other controls follow habilita.
     */
    public void habilitaControlesEdicion(Boolean habilita) {
        etidlocalescliente.setEnabled(false);
        cbactivo.setEnabled(false);
        cbmostrarobservaciones.setEnabled(false);
        cbatencion.setEnabled(habilita);
        ettitulo.setEnabled(habilita);
        etpersonacontacto.setEnabled(habilita);
        ettelefono.setEnabled(habilita);
        ettelefono2.setEnabled(habilita);
        etfax.setEnabled(habilita);
        etemail.setEnabled(habilita);
        etdireccion.setEnabled(habilita);
        etcp.setEnabled(habilita);
        etpoblacion.setEnabled(habilita);
        etprovincias.setEnabled(habilita);
        imgbuscarProvincias.setEnabled(habilita);
        etpaises.setEnabled(habilita);
        imgbuscarPaises.setEnabled(habilita);
        // The customer lookup is editable only for an insert without a customer, and even then
        // only when habilita is true; otherwise both the field and its icon are disabled.
        if (modo_insert_sin_cliente()){
            etclientes.setEnabled(habilita);
            imgbuscarClientes.setEnabled(habilita);
        }else {
            etclientes.setEnabled(false);
            imgbuscarClientes.setEnabled(false);
        }
        etagentes.setEnabled(habilita);
        imgbuscarAgentes.setEnabled(habilita);
        etactividades.setEnabled(habilita);
        imgbuscarActividades.setEnabled(habilita);
        etzonas.setEnabled(habilita);
        imgbuscarZonas.setEnabled(habilita);
    }

    /**
     * Only the six lookup fields react. A focus gain while focusfromothercontrol is set is
     * consumed and resets the flag, so a toggle's own focus move opens no picker. Any other focus
     * gain opens the matching picker through onClickGeneral. A focus loss does nothing and leaves
     * the flag as it was.
     */
    public void onFocusChangeGeneral(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etactividades:
            case R.id.etagentes:
            case R.id.etclientes:
            case R.id.etpaises:
            case R.id.etprovincias:
            case R.id.etzonas:
                if (focusfromothercontrol) {
                    if (hasFocus) {
                        focusfromothercontrol = false;
                    }
                } else {
                    if (hasFocus) {
                        onClickGeneral(v);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each field id and its search icon id map to the same picker. It is started with
     * startActivityForResult, so the result returns to this fragment's onActivityResult carrying
     * that field's request code.
     */
    public void onClickGeneral(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.etactividades:
            case R.id.ivbuscaractividades:
                // Local lookups use BuscadorFromDB with the table name and the column to show,
                // with no null choice and no "all" option.
                i = new Intent(getActivity(), BuscadorFromDB.class);
                // parametros
                i.putExtra("tabla", "actividades");
                i.putExtra("columna", "titulo");
                i.putExtra("admitenull", false);
                i.putExtra("mostraropciontodos", false);
                i.putExtra("tituloventana", getResources().getString(R.string.actividad));
                startActivityForResult(i, c_buscarActividades);
                break;
            case R.id.etagentes:
            case R.id.ivbuscaragentes:
                i = new Intent(getActivity(), BuscadorFromDB.class);
                // parametros
                i.putExtra("tabla", "agentes");
                i.putExtra("columna", "titulo");
                i.putExtra("admitenull", false);
                i.putExtra("mostraropciontodos", false);
                i.putExtra("tituloventana", getResources().getString(R.string.agente));
                startActivityForResult(i, c_buscarAgentes);
                break;
            case R.id.etclientes:
            case R.id.ivbuscarclientes:
                // Customers are searched with BuscadorFromWeb instead, with two extra flags:
                // busquedarapida off and cargardatosalinicio on.
                i = new Intent(getActivity(), BuscadorFromWeb.class);
                // parametros
                i.putExtra("tabla", "clientes");
                i.putExtra("columna", "titulo");
                i.putExtra("busquedarapida", false);
                i.putExtra("cargardatosalinicio", true);
                i.putExtra("admitenull", false);
                i.putExtra("mostraropciontodos", false);
                i.putExtra("tituloventana", getResources().getString(R.string.cliente));
                startActivityForResult(i, c_buscarClientes);
                break;
            case R.id.etpaises:
            case R.id.ivbuscarpaises:
                i = new Intent(getActivity(), BuscadorFromDB.class);
                // parametros
                i.putExtra("tabla", "paises");
                i.putExtra("columna", "titulo");
                i.putExtra("admitenull", false);
                i.putExtra("mostraropciontodos", false);
                i.putExtra("tituloventana", getResources().getString(R.string.pais));
                startActivityForResult(i, c_buscarPaises);
                break;
            case R.id.etprovincias:
            case R.id.ivbuscarprovincias:
                i = new Intent(getActivity(), BuscadorFromDB.class);
                // parametros
                i.putExtra("tabla", "provincias");
                i.putExtra("columna", "titulo");
                i.putExtra("admitenull", false);
                i.putExtra("mostraropciontodos", false);
                i.putExtra("tituloventana", getResources().getString(R.string.provincia));
                startActivityForResult(i, c_buscarProvincias);
                break;
            case R.id.etzonas:
            case R.id.ivbuscarzonas:
                i = new Intent(getActivity(), BuscadorFromDB.class);
                // parametros
                i.putExtra("tabla", "zonas");
                i.putExtra("columna", "titulo");
                i.putExtra("admitenull", false);
                i.putExtra("mostraropciontodos", false);
                i.putExtra("tituloventana", getResources().getString(R.string.zona));
                startActivityForResult(i, c_buscarZonas);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block handles one request code and acts only on RESULT_OK, so a cancelled picker
        // leaves the field as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == c_buscarProvincias && resultCode == Activity.RESULT_OK) {
            // Actualizar etid y eptitulo
            int id = data.getIntExtra("id", -1);
            etprovincias.setTag(id);
            String titulo = data.getStringExtra("titulo");
            etprovincias.setText(titulo);
            actualizaRegistroMto();
        }
        if (requestCode == c_buscarPaises && resultCode == Activity.RESULT_OK) {
            // Actualizar etid y eptitulo
            int id = data.getIntExtra("id", -1);
            etpaises.setTag(id);
            String titulo = data.getStringExtra("titulo");
            etpaises.setText(titulo);
            actualizaRegistroMto();
        }
        if (requestCode == c_buscarClientes && resultCode == Activity.RESULT_OK) {
            // Actualizar etid y eptitulo
            int id = data.getIntExtra("id", -1);
            etclientes.setTag(id);
            String titulo = data.getStringExtra("titulo");
            etclientes.setText(titulo);
            actualizaRegistroMto();
        }
        if (requestCode == c_buscarActividades && resultCode == Activity.RESULT_OK) {
            // Actualizar etid y eptitulo
            int id = data.getIntExtra("id", -1);
            etactividades.setTag(id);
            String titulo = data.getStringExtra("titulo");
            etactividades.setText(titulo);
            actualizaRegistroMto();
        }
        if (requestCode == c_buscarAgentes && resultCode == Activity.RESULT_OK) {
            // Actualizar etid y eptitulo
            int id = data.getIntExtra("id", -1);
            etagentes.setTag(id);
            String titulo = data.getStringExtra("titulo");
            etagentes.setText(titulo);
            actualizaRegistroMto();
        }
        if (requestCode == c_buscarZonas && resultCode == Activity.RESULT_OK) {
            // Actualizar etid y eptitulo
            int id = data.getIntExtra("id", -1);
            etzonas.setTag(id);
            String titulo = data.getStringExtra("titulo");
            etzonas.setText(titulo);
            actualizaRegistroMto();
        }
        // Runs after every result, cancelled or not, so the soft keyboard stays hidden when the
        // form comes back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    //region Save Data
    public void saveData() {
        // The null checks let saveData be called before onCreate or before onCreateView without
        // failing. Once the views exist, it writes them into the record.
        if (fRegistroMto != null) {
            if (etidlocalescliente != null) {
                actualizaRegistroMto();
            }
        }
    }
    //endregion

    //region verMapa
    private void verMapa() {
        // The address string comes from the record. When it is null, or exactly the text
        // "null+null+null", a toast reports an empty address instead of opening a map.
        String direccion = fRegistroMto.getDireccionMapaLocal();
        if (direccion != null && !direccion.equals("null+null+null")) {
            // The address is placed in a geo URI query. Uri.encode with "+" as an allowed
            // character leaves the plus separators unescaped and encodes the rest.
            Utilidades.muestraMapa(getActivity(), Uri.parse("geo:0,0?q=" + Uri.encode(direccion, "+")));
        } else {
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
        }
    }
    //endregion
}
