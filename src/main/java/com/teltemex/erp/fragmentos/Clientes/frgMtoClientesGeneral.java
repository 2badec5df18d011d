/*
 * Shows and edits the general data of one customer record as a fragment inside an actividadMto
 * host. The record comes from the host in onCreate. onStart copies its fields into the controls.
 * onPause, saveData and each lookup result copy the controls back. Every read and write targets
 * row 0 of the record's customer data. The lookup fields (paises, provincias, tipoclientes,
 * intermediarios, tamanioempresa, nosconocenpor) open a BuscadorFromDB search on click or focus;
 * the chosen id is kept in the field's tag and the title in its text. The focusfromothercontrol
 * flag lets code move focus into a lookup field without opening its search.
 */
package com.teltemex.erp.fragmentos.Clientes;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoClientesGeneral extends Fragment {
    /**
     * Context used for string and drawable resources during validation. It is set by the
     * one-argument constructor or, when still null, from getActivity() in onCreate.
     */
    private Context factividad;
    protected CCliente fRegistroMto; // Registro que se esta manteniendo (consultando, editando, insertando, borrando)
    private final String LOG_TAG = "test";
    ScrollView scrollmto;
    EditText etidclientes;
    CheckBox cbactivo;
    CheckBox cbbloqueado;
    CheckBox cbatencion;
    EditText ettitulo;
    EditText etnombrecomercial;
    EditText etcif;
    ImageView imgbuscarCif;
    EditText etpersonacontacto;
    EditText ettelefono;
    ImageView btn_telefono;
    EditText ettelefono2;
    ImageView btn_telefono2;
    EditText etfax;
    ImageView btn_fax;
    EditText etemail;
    ImageView btn_email;
    EditText etpaginaweb;
    ImageView btn_paginaweb;
    EditText etdireccion;
    ImageView btn_direccion;
    EditText etcp;
    EditText etpoblacion;
    ImageButton btnlayoutdireccion;
    private LinearLayout layoutdireccion;
    EditText etprovincias;
    ImageView imgbuscarProvincias;
    EditText etpaises;
    ImageView imgbuscarPaises;
    CheckBox cbclientepotencial;
    CheckBox cbfidelizado;
    CheckBox cbtienecomentario;
    ImageButton btnlayoutotrosdatos;
    private LinearLayout layoutotrosdatos;
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches on them to know
     * which field the returned id and title belong to. They must stay distinct from each other and
     * from the 9 used for the intermediary maintenance screen, or one result would be applied to
     * several fields.
     */
    private final int c_buscarProvincias = 1;
    private final int c_buscarPaises = 2;
    private final int c_buscarTipoclientes = 3;
    private final int c_buscarIntermediarios = 4;
    private final int c_buscarTamanioempresa = 5;
    private final int c_buscarNosconocenpor = 6;
    private final int c_buscarCif = 7;
    TextView tvlayoutotrosdatos;
    EditText ettipoclientes;
    ImageView imgbuscarTipoclientes;
    EditText etintermediarios;
    ImageView imgbuscarIntermediarios;
    ImageView imgmtointermediario;
    EditText ettamanioempresa;
    ImageView imgbuscarTamanioempresa;
    EditText etnosconocenpor;
    ImageView imgbuscarNosconocenpor;
    /**
     * Set to true just before code moves focus into a lookup field. onFocusChangeGeneral then
     * consumes that single focus gain and resets the flag, instead of opening the field's search.
     */
    Boolean focusfromothercontrol = false;
    CheckBox cbactivaremail;

    /**
     * Leaves factividad null, so onCreate fills it from getActivity(). This is also the path when
     * the system recreates the fragment, which it does through the no-argument constructor.
     */
    public frgMtoClientesGeneral() {
        super();
    }

    /**
     * Stores the given context up front; onCreate keeps it rather than replacing it with
     * getActivity().
     */
    public frgMtoClientesGeneral(Context actividad) {
        super();
        this.factividad = actividad;
    }

    /**
     * Accede al registro mantenido en la actividad de mantenimiento
     */
    protected void assignRegistro() {
        // Caches the host's record in fRegistroMto. The modo_* checks, actualizaRegistroMto,
        // validaControl and verMapa all read this cached reference, so it must be assigned before
        // onCreateView runs.
        fRegistroMto = getRegistroMto();
    }

    /**
     * Accede al registro mantenido en la actividad de mantenimiento
     */
    private CCliente getRegistroMto() {
        // Casts the host to actividadMto and its record to CCliente. This fragment therefore only
        // works inside an actividadMto holding a CCliente; any other host or record type throws
        // ClassCastException. cargaRegistroMto and the dial, email and web buttons fetch through
        // here on every call rather than using the cached field.
        return (CCliente) ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }

    /**
     * Each modo_* helper compares the record's action code with one constants value. They
     * dereference fRegistroMto, so they are only valid after onCreate has called assignRegistro.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Falls back to the host activity when the fragment was built without a context.
        if (factividad == null) {
            factividad = getActivity();
        }
        assignRegistro(); // Primero asigna referencia al Registro que se ha de mostrar, para tenerlo accesible en el onCreateView
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, looks up every control and wires its listeners, then applies the host's
     * editing state. The controls are not filled here: cargaRegistroMto does that later, in
     * onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mto_clientes_general, container, false);


        scrollmto = (ScrollView) view.findViewById(R.id.scroll_mto_clientes_general);


        etidclientes = (EditText) view.findViewById(R.id.etidclientes);
        cbactivo = (CheckBox) view.findViewById(R.id.cbactivo);
        cbbloqueado = (CheckBox) view.findViewById(R.id.cbbloqueado);
        cbatencion = (CheckBox) view.findViewById(R.id.cbatencion);
        ettitulo = (EditText) view.findViewById(R.id.ettitulo);
        etnombrecomercial = (EditText) view.findViewById(R.id.etnombrecomercial);
        etcif = (EditText) view.findViewById(R.id.etcif);
        // Asks the keyboard to capitalise every character typed into the CIF field.
        etcif.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        imgbuscarCif = (ImageView) view.findViewById(R.id.ivbuscarcif);
        // The CIF search icon is routed straight to onClickGeneral, which opens a web search
        // filtered by the CIF text currently in the field.
        imgbuscarCif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etpersonacontacto = (EditText) view.findViewById(R.id.etpersonacontacto);
        ettelefono = (EditText) view.findViewById(R.id.ettelefono);
        btn_telefono = (ImageView) view.findViewById(R.id.btn_telefono);
        // Dials the number stored in the record, not the text now shown in ettelefono. An edit
        // only reaches the dialer after actualizaRegistroMto has run, on pause or after a lookup
        // result. An empty value does nothing.
        btn_telefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numerotelefono = getRegistroMto().getCliente().getFieldByNameFromIndex(0, "telefono").asString();
                if (numerotelefono.length() > 0) {
                    Utilidades.llamarTelefono(getActivity(), numerotelefono);
                }
            }
        });
        ettelefono2 = (EditText) view.findViewById(R.id.ettelefono2);
        btn_telefono2 = (ImageView) view.findViewById(R.id.btn_telefono2);
        // Same as the first phone button, but reads the telefono2 column.
        btn_telefono2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numerotelefono = getRegistroMto().getCliente().getFieldByNameFromIndex(0, "telefono2").asString();
                if (numerotelefono.length() > 0) {
                    Utilidades.llamarTelefono(getActivity(), numerotelefono);
                }

            }
        });
        etfax = (EditText) view.findViewById(R.id.etfax);
        btn_fax = (ImageView) view.findViewById(R.id.btn_fax);
        // Passes the fax number to the same dialer helper, with the same empty-value check.
        btn_fax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numerotelefono = getRegistroMto().getCliente().getFieldByNameFromIndex(0, "fax").asString();
                if (numerotelefono.length() > 0) {
                    Utilidades.llamarTelefono(getActivity(), numerotelefono);
                }
            }
        });
        etemail = (EditText) view.findViewById(R.id.etemail);
        btn_email = (ImageView) view.findViewById(R.id.btn_email);
        // Starts an email to the address stored in the record, passed as a one-element recipient
        // array with an empty string as the second argument. Nothing happens when the stored
        // address is empty.
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String direccionemail = getRegistroMto().getCliente().getFieldByNameFromIndex(0, "email").asString();
                Boolean activaremail = (getRegistroMto().getCliente().getFieldByNameFromIndex(0, "activaremail").asInteger() == 1);
                if (direccionemail.length() > 0) {
                    Utilidades.enviarEmail(getActivity(), new String[]{getRegistroMto().getCliente().getFieldByNameFromIndex(0, "email").asString()}, "");
                }
            }
        });
        etpaginaweb = (EditText) view.findViewById(R.id.etpaginaweb);
        btn_paginaweb = (ImageView) view.findViewById(R.id.btn_paginaweb);
        btn_paginaweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getRegistroMto().getCliente().getFieldByNameFromIndex(0, "paginaweb").asString();
                if (url.length() > 0) {
                    if (url.toLowerCase().startsWith("http://") ||
                            url.toLowerCase().startsWith("https://")) {
                        Utilidades.goToUrl(getActivity(), url);
                    } else {
                        Utilidades.goToUrl(getActivity(), "http://" + url);
                    }
                }
            }
        });
        layoutdireccion = (LinearLayout) view.findViewById(R.id.layoutdireccion);
        btnlayoutdireccion = (ImageButton) view.findViewById(R.id.btnlayoutdireccion);
        // Toggles the address block between GONE and VISIBLE and swaps the collapse/expand icon.
        // When expanding, it moves focus into etpaises with focusfromothercontrol set, so
        // onFocusChangeGeneral swallows that focus gain instead of opening the country search.
        btnlayoutdireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusfromothercontrol = true;
                if (layoutdireccion.getVisibility() == View.GONE) {
                    layoutdireccion.setVisibility(View.VISIBLE);
                    // v is the clicked button, and findViewById on a view returns that view itself
                    // when its own id matches, so this is the same ImageButton.
                    ImageView imgdireccion = (ImageView) v.findViewById(R.id.btnlayoutdireccion);
                    imgdireccion.setImageResource(R.drawable.ic_collapse_32);
                    // Evita que el foco abra el buscador
                    focusfromothercontrol = true;
                    etpaises.requestFocus();
                } else if (layoutdireccion.getVisibility() == View.VISIBLE) {
                    layoutdireccion.setVisibility(View.GONE);
                    ImageView imgdireccion = (ImageView) v.findViewById(R.id.btnlayoutdireccion);
                    imgdireccion.setImageResource(R.drawable.ic_expand_32);
                }
                // Clears the flag on every path. If etpaises already had focus, requestFocus
                // raises no focus change, and the flag would otherwise stay true and swallow the
                // next real focus gain on any lookup field.
                focusfromothercontrol = false;
            }
        });

        etdireccion = (EditText) view.findViewById(R.id.etdireccion);
        btn_direccion = (ImageView) view.findViewById(R.id.btn_direccion);
        // Opens a map for the address text that the record builds; see verMapa.
        btn_direccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verMapa();
            }
        });
        etcp = (EditText) view.findViewById(R.id.etcp);
        etpoblacion = (EditText) view.findViewById(R.id.etpoblacion);
        etprovincias = (EditText) view.findViewById(R.id.etprovincias);
        // Tapping the province field opens its search directly; gaining focus also opens it,
        // through onFocusChangeGeneral.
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
        imgbuscarProvincias = (ImageView) view.findViewById(R.id.ivbuscarprovincias);
        // Clearing and then requesting focus forces a fresh focus gain, so onFocusChangeGeneral
        // opens the province search. Without the clear, a field that already had focus would raise
        // no change and no search would open.
        imgbuscarProvincias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etprovincias.clearFocus();
                etprovincias.requestFocus();
            }
        });
        etpaises = (EditText) view.findViewById(R.id.etpaises);
        // Country lookup, wired like the province field: both a click and a focus gain reach
        // onClickGeneral.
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
        imgbuscarPaises = (ImageView) view.findViewById(R.id.ivbuscarpaises);
        // Same clear-then-request step as the province icon, so the country search opens even if
        // the field already had focus.
        imgbuscarPaises.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etpaises.clearFocus();
                etpaises.requestFocus();
            }
        });
        layoutotrosdatos = (LinearLayout) view.findViewById(R.id.layoutotrosdatos);
        tvlayoutotrosdatos = (TextView) view.findViewById(R.id.tvlayoutotrosdatos);

        btnlayoutotrosdatos = (ImageButton) view.findViewById(R.id.btnlayoutotrosdatos);
        // Same toggle as the address block, for the other-data block. When expanding, focus lands
        // on etnosconocenpor with the flag set, so its search does not open.
        btnlayoutotrosdatos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                focusfromothercontrol = true;
                if (layoutotrosdatos.getVisibility() == View.GONE) {
                    layoutotrosdatos.setVisibility(View.VISIBLE);
                    ImageView imgotrosdatos = (ImageView) v.findViewById(R.id.btnlayoutotrosdatos);
                    imgotrosdatos.setImageResource(R.drawable.ic_collapse_32);
                    // Evita que el foco abra el buscador
                    focusfromothercontrol = true;
                    etnosconocenpor.requestFocus();
                } else if (layoutotrosdatos.getVisibility() == View.VISIBLE) {
                    layoutotrosdatos.setVisibility(View.GONE);
                    ImageView imgotrosdatos = (ImageView) v.findViewById(R.id.btnlayoutotrosdatos);
                    imgotrosdatos.setImageResource(R.drawable.ic_expand_32);
                }
                focusfromothercontrol = false;
            }
        });
        cbclientepotencial = (CheckBox) view.findViewById(R.id.cbclientepotencial);
        cbfidelizado = (CheckBox) view.findViewById(R.id.cbfidelizado);
        cbtienecomentario = (CheckBox) view.findViewById(R.id.cbtienecomentario);
        cbactivaremail = (CheckBox) view.findViewById(R.id.cbactivaremail);


        ettipoclientes = (EditText) view.findViewById(R.id.ettipoclientes);
        // Customer-type lookup, wired like the province field.
        ettipoclientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        ettipoclientes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarTipoclientes = (ImageView) view.findViewById(R.id.ivbuscartipoclientes);
        // Forces a new focus gain on ettipoclientes so that its search opens.
        imgbuscarTipoclientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ettipoclientes.clearFocus();
                ettipoclientes.requestFocus();
            }
        });

        etintermediarios = (EditText) view.findViewById(R.id.etintermediarios);
        // Intermediary lookup, wired like the province field.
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
        imgbuscarIntermediarios = (ImageView) view.findViewById(R.id.ivbuscarintermediarios);
        // Forces a new focus gain on etintermediarios so that its search opens.
        imgbuscarIntermediarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etintermediarios.clearFocus();
                etintermediarios.requestFocus();
            }
        });
        imgmtointermediario = (ImageView) view.findViewById(R.id.ivmtointermediario);
        // Opens the intermediary's own maintenance screen in view mode, for the id kept in the
        // field's tag. Any failure while reading or parsing that tag falls back to id 0. A tag
        // that was never set throws NullPointerException on toString, and the catch turns it into
        // 0 as well.
        imgmtointermediario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idintermediarios;
                try {
                    idintermediarios = Integer.parseInt(Utilidades.idTagTovalue(etintermediarios.getTag().toString()));
                } catch (Exception e) {
                    idintermediarios = 0;
                }

                Intent i = new Intent(getActivity(), actividadMto.class);
                i.putExtra("opcionmto", 8);
                i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
                i.putExtra("idobjeto", idintermediarios);
                // Request code 9 matches none of the branches in onActivityResult. Coming back
                // from that screen therefore only hides the soft keyboard there.
                startActivityForResult(i, 9);

            }
        });

        ettamanioempresa = (EditText) view.findViewById(R.id.ettamanioempresa);
        // Company-size lookup, wired like the province field.
        ettamanioempresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        ettamanioempresa.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarTamanioempresa = (ImageView) view.findViewById(R.id.ivbuscartamanioempresa);
        // Forces a new focus gain on ettamanioempresa so that its search opens.
        imgbuscarTamanioempresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ettamanioempresa.clearFocus();
                ettamanioempresa.requestFocus();
            }
        });

        etnosconocenpor = (EditText) view.findViewById(R.id.etnosconocenpor);
        // nosconocenpor lookup, wired like the province field. It is also the field that gets
        // focus when the other-data block expands.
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
        imgbuscarNosconocenpor = (ImageView) view.findViewById(R.id.ivbuscarnosconocenpor);
        // Forces a new focus gain on etnosconocenpor so that its search opens.
        imgbuscarNosconocenpor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etnosconocenpor.clearFocus();
                etnosconocenpor.requestFocus();
            }
        });

        // Habilita los controles de edicion (o no) en funcion el modo de edicion general (modo estricto de los controles)
        habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());
        // A new record starts with focus in the title field. ettitulo has no focus listener, so no
        // search opens.
        if (modo_insert()) {
            ettitulo.requestFocus();
        }

        return view;
    }


    /**
     * Reloads the controls from the record each time the fragment starts, including on return from
     * a search, dialer or map. Between pauses the record, not the views, holds the data.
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
     * Carga en los controles visuales los datos del registro mantenido por la actividad contenedora.
     */
    public void cargaRegistroMto() {
        // Carga controles
        if (!modo_insert()) {
            // In insert mode the id field is left as the layout has it, because a new record has
            // no key yet; actualizaRegistroMto skips the key for the same reason.
            etidclientes.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idclientes").asString());
        }
        // A checkbox is ticked only when the field's string form is exactly "1"; any other text,
        // such as "0" or an empty value, leaves it clear.
        cbactivo.setChecked(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "activo").toString().equals("1"));
        cbbloqueado.setChecked(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "bloqueado").toString().equals("1"));
        cbatencion.setChecked(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "atencion").toString().equals("1"));
        // Only one status colour is applied, and the first match wins. Inactive greys cbactivo;
        // otherwise blocked turns cbbloqueado red; otherwise atencion colours cbatencion;
        // otherwise cbactivo gets the default colour. Example: activo 0 with bloqueado 1 greys
        // cbactivo and leaves cbbloqueado's colour untouched. Colours are only ever set here,
        // never reset, so a colour applied on an earlier load stays on its checkbox.
        if (getRegistroMto().getCliente().getFieldByNameFromIndex(0, "activo").asInteger() == 0) {
            cbactivo.setTextColor(getResources().getColor(R.color.gris));
        } else if (getRegistroMto().getCliente().getFieldByNameFromIndex(0, "bloqueado").asInteger() == 1) {
            cbbloqueado.setTextColor(getResources().getColor(R.color.rojo));
        } else if (getRegistroMto().getCliente().getFieldByNameFromIndex(0, "atencion").asInteger() == 1) {
            cbatencion.setTextColor(getResources().getColor(R.color.fondoboton));
        } else {
            cbactivo.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }

        // Plain text fields map one to one onto record columns, with the codigopostal column
        // feeding etcp.
        ettitulo.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "titulo").asString());
        etnombrecomercial.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "nombrecomercial").asString());
        etcif.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "cif").asString());
        etpersonacontacto.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "personacontacto").asString());
        ettelefono.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "telefono").asString());
        ettelefono2.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "telefono2").asString());
        etfax.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "fax").asString());
        etemail.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "email").asString());
        etpaginaweb.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "paginaweb").asString());
        etdireccion.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "direccion").asString());
        etcp.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "codigopostal").asString());
        etpoblacion.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "poblacion").asString());
        // Each lookup field keeps its title as text and its id as the view tag. The tag is a
        // String after loading and an Integer after a search result; actualizaRegistroMto reads it
        // back through toString either way.
        etprovincias.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "provincias").asString());
        etprovincias.setTag(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idprovincias").asString());
        etpaises.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "paises").asString());
        etpaises.setTag(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idpaises").asString());
        cbclientepotencial.setChecked(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "enprospeccion").toString().equals("1"));
        cbfidelizado.setChecked(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "fidelizado").toString().equals("1"));
        cbtienecomentario.setChecked(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "tienecomentario").toString().equals("1"));
        cbactivaremail.setChecked(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "activaremail").toString().equals("1"));

        ettipoclientes.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "tipoclientes").asString());
        ettipoclientes.setTag(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idtipoclientes").asString());

        etintermediarios.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "intermediarios").asString());
        etintermediarios.setTag(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idintermediarios").asString());

        ettamanioempresa.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "tamanioempresa").asString());
        ettamanioempresa.setTag(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idtamanioempresa").asString());

        etnosconocenpor.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "nosconocenpor").asString());
        etnosconocenpor.setTag(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idnosconocenpor").asString());

    }

    /**
     * onPause runs when a search, dialer or map activity comes to the front. Edits are written
     * into the record before onStart later reloads the controls from it.
     */
    @Override
    public void onPause() {
        actualizaRegistroMto(); // Actualiza el registro al hacer onPause
        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Sincroniza los datos del registro en edicion con los controles visuales
     */
    public void actualizaRegistroMto() {
        // Actualiza registro
        if (!modo_insert()) { // En un alta no se actualiza la clave
            // etidclientes is always disabled, so this writes back the same key that
            // cargaRegistroMto loaded.
            fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idclientes").setValue(etidclientes.getText().toString());
        }
        // Checkboxes are stored as the strings "1" or "0", the same form cargaRegistroMto tests
        // for when loading.
        String activo = (cbactivo.isChecked()) ? "1" : "0";
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "activo").setValue(activo);
        String bloqueado = (cbbloqueado.isChecked()) ? "1" : "0";
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "bloqueado").setValue(bloqueado);
        String atencion = (cbatencion.isChecked()) ? "1" : "0";
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "atencion").setValue(atencion);

        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "titulo").setValue(ettitulo.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "nombrecomercial").setValue(etnombrecomercial.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "cif").setValue(etcif.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "personacontacto").setValue(etpersonacontacto.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "telefono").setValue(ettelefono.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "telefono2").setValue(ettelefono2.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "fax").setValue(etfax.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "email").setValue(etemail.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "paginaweb").setValue(etpaginaweb.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "direccion").setValue(etdireccion.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "codigopostal").setValue(etcp.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "poblacion").setValue(etpoblacion.getText().toString());
        // Lookup ids come from the tag text through Utilidades.idTagTovalue. Every lookup tag must
        // already be set, by cargaRegistroMto or a search result, or toString throws
        // NullPointerException; so this must not run before the first load.
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idprovincias").setValue(Utilidades.idTagTovalue(etprovincias.getTag().toString()));
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "provincias").setValue(etprovincias.getText().toString());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idpaises").setValue(Utilidades.idTagTovalue(etpaises.getTag().toString()));
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "paises").setValue(etpaises.getText().toString());
        String clientepotencial = (cbclientepotencial.isChecked()) ? "1" : "0";
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "enprospeccion").setValue(clientepotencial);
        String fidelizado = (cbfidelizado.isChecked()) ? "1" : "0";
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "fidelizado").setValue(fidelizado);
        String tienecomentario = (cbtienecomentario.isChecked()) ? "1" : "0";
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "tienecomentario").setValue(tienecomentario);
        String activaremail = (cbactivaremail.isChecked()) ? "1" : "0";
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "activaremail").setValue(activaremail);

        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idtipoclientes").setValue(Utilidades.idTagTovalue(ettipoclientes.getTag().toString()));
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "tipoclientes").setValue(ettipoclientes.getText().toString());

        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idintermediarios").setValue(Utilidades.idTagTovalue(etintermediarios.getTag().toString()));
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "intermediarios").setValue(etintermediarios.getText().toString());

        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idtamanioempresa").setValue(Utilidades.idTagTovalue(ettamanioempresa.getTag().toString()));
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "tamanioempresa").setValue(ettamanioempresa.getText().toString());

        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idnosconocenpor").setValue(Utilidades.idTagTovalue(etnosconocenpor.getTag().toString()));
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "nosconocenpor").setValue(etnosconocenpor.getText().toString());

    }


    /**
     * Applies the editing flag to every input and lookup icon, with fixed exceptions. The id,
     * activo and bloqueado controls are always disabled. The intermediary maintenance icon is
     * always enabled, so the linked intermediary can be viewed in read-only mode too. The dial,
     * email, web and map buttons are not touched here and stay usable in every mode. The views
     * must already be found, so this only works after onCreateView has looked them up.
     */
    public void habilitaControlesEdicion(Boolean habilita) {
        etidclientes.setEnabled(false);
        cbactivo.setEnabled(false);
        cbbloqueado.setEnabled(false);
        cbatencion.setEnabled(habilita);
        ettitulo.setEnabled(habilita);
        etnombrecomercial.setEnabled(habilita);
        etcif.setEnabled(habilita);
        imgbuscarCif.setEnabled(habilita);
        etpersonacontacto.setEnabled(habilita);
        ettelefono.setEnabled(habilita);
        ettelefono2.setEnabled(habilita);
        etfax.setEnabled(habilita);
        etemail.setEnabled(habilita);
        etpaginaweb.setEnabled(habilita);
        etdireccion.setEnabled(habilita);
        etcp.setEnabled(habilita);
        etpoblacion.setEnabled(habilita);
        etprovincias.setEnabled(habilita);
        imgbuscarProvincias.setEnabled(habilita);
        etpaises.setEnabled(habilita);
        imgbuscarPaises.setEnabled(habilita);
        cbclientepotencial.setEnabled(habilita);
        cbfidelizado.setEnabled(habilita);
        cbtienecomentario.setEnabled(habilita);
        cbactivaremail.setEnabled(habilita);
        ettipoclientes.setEnabled(habilita);
        imgbuscarTipoclientes.setEnabled(habilita);
        etintermediarios.setEnabled(habilita);
        imgmtointermediario.setEnabled(true);
        imgbuscarIntermediarios.setEnabled(habilita);
        ettamanioempresa.setEnabled(habilita);
        imgbuscarTamanioempresa.setEnabled(habilita);
        etnosconocenpor.setEnabled(habilita);
        imgbuscarNosconocenpor.setEnabled(habilita);

    }

    /**
     * For the six lookup fields, a focus gain opens the search through onClickGeneral, unless
     * focusfromothercontrol is set. In that case the gain is consumed and the flag cleared, so
     * only one programmatic focus move is skipped. Losing focus does nothing, and views with other
     * ids fall through the switch untouched.
     */
    public void onFocusChangeGeneral(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etpaises:
            case R.id.etprovincias:
            case R.id.ettipoclientes:
            case R.id.etintermediarios:
            case R.id.ettamanioempresa:
            case R.id.etnosconocenpor:
                if (focusfromothercontrol == true && hasFocus == true) {
                    focusfromothercontrol = false;
                } else if (hasFocus) {
                    onClickGeneral(v);
                }
                break;
        }
    }

    /**
     * Maps a field or icon id to its search activity and request code. Each database lookup
     * searches the titulo column of the table named after the field, with admitenull true and
     * mostraropciontodos false. The window title comes from a string resource. Ids not listed here
     * are ignored.
     */
    public void onClickGeneral(View v) {
        switch (v.getId()) {
            case R.id.etpaises:
            case R.id.ivbuscarpaises:
                Intent it_actividadbuscadorpais = new Intent(getActivity(), BuscadorFromDB.class);
                it_actividadbuscadorpais.putExtra("tabla", "paises");
                it_actividadbuscadorpais.putExtra("columna", "titulo");
                it_actividadbuscadorpais.putExtra("admitenull", true);
                it_actividadbuscadorpais.putExtra("mostraropciontodos", false);

                it_actividadbuscadorpais.putExtra("tituloventana", getResources().getString(R.string.pais));
                startActivityForResult(it_actividadbuscadorpais, c_buscarPaises);
                break;
            case R.id.etprovincias:
            case R.id.ivbuscarprovincias:
                Intent it_actividadbuscadorprovincia = new Intent(getActivity(), BuscadorFromDB.class);
                it_actividadbuscadorprovincia.putExtra("tabla", "provincias");
                it_actividadbuscadorprovincia.putExtra("columna", "titulo");
                it_actividadbuscadorprovincia.putExtra("admitenull", true);
                it_actividadbuscadorprovincia.putExtra("mostraropciontodos", false);

                it_actividadbuscadorprovincia.putExtra("tituloventana", getResources().getString(R.string.provincia));
                startActivityForResult(it_actividadbuscadorprovincia, c_buscarProvincias);
                break;
            case R.id.ettipoclientes:
            case R.id.ivbuscartipoclientes:
                Intent it_actividadbuscadortipoclientes = new Intent(getActivity(), BuscadorFromDB.class);
                it_actividadbuscadortipoclientes.putExtra("tabla", "tipoclientes");
                it_actividadbuscadortipoclientes.putExtra("columna", "titulo");
                it_actividadbuscadortipoclientes.putExtra("admitenull", true);
                it_actividadbuscadortipoclientes.putExtra("mostraropciontodos", false);

                it_actividadbuscadortipoclientes.putExtra("tituloventana", getResources().getString(R.string.tipodecliente));
                startActivityForResult(it_actividadbuscadortipoclientes, c_buscarTipoclientes);
                break;
            case R.id.etintermediarios:
            case R.id.ivbuscarintermediarios:
                Intent it_actividadbuscadorintermediarios = new Intent(getActivity(), BuscadorFromDB.class);
                it_actividadbuscadorintermediarios.putExtra("tabla", "intermediarios");
                it_actividadbuscadorintermediarios.putExtra("columna", "titulo");
                it_actividadbuscadorintermediarios.putExtra("admitenull", true);
                it_actividadbuscadorintermediarios.putExtra("mostraropciontodos", false);

                it_actividadbuscadorintermediarios.putExtra("tituloventana", getResources().getString(R.string.intermediario));
                startActivityForResult(it_actividadbuscadorintermediarios, c_buscarIntermediarios);
                break;
            case R.id.ettamanioempresa:
            case R.id.ivbuscartamanioempresa:
                Intent it_actividadbuscadortamanioempresa = new Intent(getActivity(), BuscadorFromDB.class);
                it_actividadbuscadortamanioempresa.putExtra("tabla", "tamanioempresa");
                it_actividadbuscadortamanioempresa.putExtra("columna", "titulo");
                it_actividadbuscadortamanioempresa.putExtra("admitenull", true);
                it_actividadbuscadortamanioempresa.putExtra("mostraropciontodos", false);

                it_actividadbuscadortamanioempresa.putExtra("tituloventana", getResources().getString(R.string.tamanioempresa));
                startActivityForResult(it_actividadbuscadortamanioempresa, c_buscarTamanioempresa);
                break;
            case R.id.etnosconocenpor:
            case R.id.ivbuscarnosconocenpor:
                Intent it_actividadbuscadornosconocenpor = new Intent(getActivity(), BuscadorFromDB.class);
                it_actividadbuscadornosconocenpor.putExtra("tabla", "nosconocenpor");
                it_actividadbuscadornosconocenpor.putExtra("columna", "titulo");
                it_actividadbuscadornosconocenpor.putExtra("admitenull", true);
                it_actividadbuscadornosconocenpor.putExtra("mostraropciontodos", false);

                it_actividadbuscadornosconocenpor.putExtra("tituloventana", getResources().getString(R.string.nosconocenpor));
                startActivityForResult(it_actividadbuscadornosconocenpor, c_buscarNosconocenpor);
                break;
            // The CIF lookup uses BuscadorFromWeb over the clientes table. It is filtered by the
            // current CIF text and loads data at start, without quick search. Its display
            // expression joins cif and titulo with " - ", using isnull to turn nulls into empty
            // text. Unlike the database lookups, it passes admitenull false.
            case R.id.ivbuscarcif:
                Intent it_actividadbuscadorcif = new Intent(getActivity(), BuscadorFromWeb.class);
                it_actividadbuscadorcif.putExtra("tabla", "clientes");
                it_actividadbuscadorcif.putExtra("columna", "cif");
                it_actividadbuscadorcif.putExtra("filtro", etcif.getText().toString());
                it_actividadbuscadorcif.putExtra("columnasAmostrar", "(isnull( ''+cif,'')+' - '+isnull(''+titulo,''))");

                it_actividadbuscadorcif.putExtra("busquedarapida", false);
                it_actividadbuscadorcif.putExtra("cargardatosalinicio", true);

                it_actividadbuscadorcif.putExtra("admitenull", false);
                it_actividadbuscadorcif.putExtra("mostraropciontodos", false);

                it_actividadbuscadorcif.putExtra("tituloventana", getResources().getString(R.string.cif) + ": " + getResources().getString(R.string.cliente));
                startActivityForResult(it_actividadbuscadorcif, c_buscarCif);
                break;
        }
    }

    /**
     * Each branch acts only for its own request code and only on RESULT_OK; a cancelled search
     * leaves the field and the record unchanged. The chosen id goes into the tag as an Integer and
     * the title into the text. actualizaRegistroMto then copies all controls into the record at
     * once, so the record matches the screen immediately.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recoge lo que le devuelve el buscador y actualiza controles con el registro

        // provincia
        if (requestCode == c_buscarProvincias) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // A result without an "id" extra yields -1. That value is stored in the tag and
                // reaches idTagTovalue as the text "-1" on the next update.
                int id = data.getIntExtra("id", -1);
                etprovincias.setTag(id);
                String titulo = data.getStringExtra("titulo");
                etprovincias.setText(titulo);
                actualizaRegistroMto();
            }
        }
        // pais
        if (requestCode == c_buscarPaises) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                etpaises.setTag(id);
                String titulo = data.getStringExtra("titulo");
                etpaises.setText(titulo);
                actualizaRegistroMto();
            }
        }

        // cif
        if (requestCode == c_buscarCif) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Only the returned title is used and copied into the CIF field, because this form
                // keeps no id for the CIF.
                int id = data.getIntExtra("id", -1);
                String titulo = "";
                titulo = data.getStringExtra("titulo");
                etcif.setText(titulo);
                actualizaRegistroMto();
            }
        }

        if (requestCode == c_buscarTipoclientes) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                ettipoclientes.setTag(id);
                String titulo = data.getStringExtra("titulo");
                ettipoclientes.setText(titulo);
                actualizaRegistroMto();
            }
        }

        if (requestCode == c_buscarIntermediarios) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                etintermediarios.setTag(id);
                String titulo = data.getStringExtra("titulo");
                etintermediarios.setText(titulo);
                actualizaRegistroMto();
            }
        }


        if (requestCode == c_buscarTamanioempresa) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                ettamanioempresa.setTag(id);
                String titulo = data.getStringExtra("titulo");
                ettamanioempresa.setText(titulo);

                actualizaRegistroMto();
            }
        }

        if (requestCode == c_buscarNosconocenpor) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                etnosconocenpor.setTag(id);
                String titulo = data.getStringExtra("titulo");
                etnosconocenpor.setText(titulo);
                actualizaRegistroMto();
            }
        }
        // Runs for every request code and result, including 9 and cancelled searches, so the soft
        // keyboard stays hidden after coming back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    /**
     * Salva los valores de los controles al registro
     */
    public void saveData() {
        // Does nothing while the record or the views are missing, for example before onCreateView.
        // Validation only marks fields and appends messages; it does not stop
        // actualizaRegistroMto, so the record is written even when the title or CIF is empty.
        // Example: with both fields empty, two lines, one per field, are appended to the record's
        // validation message.
        if (fRegistroMto != null && etidclientes != null) {
            // valida datos
            validaControl(ettitulo, factividad.getString(R.string.cliente));
            validaControl(etcif, factividad.getString(R.string.cif));
            actualizaRegistroMto();
        }

    }

    /**
     * Valida si el control esta vacio o no. Mensajes para un control.
     *
     * @param control Control que se va a validar
     */
    protected void validaControl(EditText control, String nombrecampo) {
        // A field counts as empty only when it has zero characters, so a single space passes. The
        // error icon is shown on the control, and the message is appended to whatever the record
        // already holds; nothing here clears it.
        if (TextUtils.isEmpty(control.getText().toString())) {
            control.setError(factividad.getString(R.string.requerido), factividad.getResources().getDrawable(R.drawable.ic_warning));
            fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + nombrecampo + ": " + factividad.getString(R.string.requerido) + '\n');
        }
    }

    private void verMapa() {
        // Builds the map query from the record's own address text, not from the controls, so
        // unsaved edits are not reflected.
        String direccionMapa = fRegistroMto.getDireccionMapaLocal();
        // A null value or the exact text "null+null+null" shows the empty-address toast instead of
        // opening a map.
        if (direccionMapa == null || direccionMapa.equals("null+null+null")) {
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
        } else {
            // Encodes the address into a geo query but leaves '+' characters unencoded, so they
            // reach the map app as they are.
            Utilidades.muestraMapa(getActivity(), Uri.parse("geo:0,0?q=" + Uri.encode(direccionMapa, "+")));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState2) {
        super.onSaveInstanceState(savedInstanceState2);

    }


}
