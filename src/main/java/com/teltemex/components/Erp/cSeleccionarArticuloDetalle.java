/*
 * Shows a dialog for entering, changing or viewing one article line: the article with its
 * cantidad, roturas, property values, lote, numero de serie, almacen and observaciones.
 * newInstance fills the fields and an argument bundle, onCreate reads the fields back from that
 * bundle, and onCreateView binds the views, limits them by the mtoregistro mode and paints them
 * through asignaDatosProductoVista. Each search icon starts an activity for a result, and
 * onActivityResult writes the chosen id and title back into the fields; a new article also reloads
 * its settings from the returned JSON and resets every choice that depends on it. Quantities come
 * from a calculator dialog, and on accept verificaDatosIntroducidos must pass before the listener
 * receives every field and the dialog closes.
 */
package com.teltemex.components.Erp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.DialogFragmentBasico;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cCalculadora;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.constantes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for each button and icon registered in onCreateView; onItemClick is
 * implemented with an empty body.
 */
public class cSeleccionarArticuloDetalle extends DialogFragmentBasico
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static String TAG = "TAG_CAPTURA_ARTICULO_DETALLE";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * search needs a distinct value. The two article codes share one branch and differ only in the
     * table name given to CTTableFieldList.
     */
    private static final int c_buscar_articulo = 1;
    private static final int c_buscar_articulo_preferente = 2;
    /**
     * These request codes follow the same rule: each one routes a single search result to its own
     * field.
     */
    private final int c_buscarDetpropiedadart1 = 4;
    private final int c_buscarDetpropiedadart2 = 5;
    private final int c_buscarLote = 6;
    private final int c_buscarNumeroSerie = 7;

    private TextView tvwhat;
    private TextView tvlabelundmedidaseleccionada;

    /**
     * Row set built from the JSON of the last article search; asignaTablaAVariables reads row 0 of
     * it. It is set back to null before each article result is parsed.
     */
    private CTTableFieldList ftablaarticulos;

    /**
     * Builds the dialog with every value of the line already known; the mode in what decides later
     * in onCreateView which controls stay usable.
     */
    public static cSeleccionarArticuloDetalle newInstance(Context context,
                                                          constantes.mtoregistro what,
                                                          int idcabecera,
                                                          int iddetalle,
                                                          int idarticulos,
                                                          String articulos,
                                                          Double cantidad,
                                                          Double roturas,
                                                          String undmedidas,
                                                          boolean numerosdeserie,
                                                          boolean paralotes,
                                                          int idpropiedadart1,
                                                          int idpropiedadart2,
                                                          String propiedadart1,
                                                          String propiedadart2,
                                                          int iddetpropiedadart1,
                                                          int iddetpropiedadart2,
                                                          String detpropiedadart1,
                                                          String detpropiedadart2,
                                                          int idlotes,
                                                          String lotes,
                                                          int idnumeroseries,
                                                          String numeroserie,
                                                          int idalmacenes,
                                                          String almacenes,
                                                          String observaciones) {

        // Fields are set on the instance before it is shown, so onCreateView and
        // asignaDatosProductoVista already see the caller's values; the arguments bring them back
        // when the system rebuilds the dialog. The cantidad and roturas passed in must not be
        // null, because they are unboxed and have toString called on them.
        cSeleccionarArticuloDetalle dialog = new cSeleccionarArticuloDetalle(context);

        dialog.fwhat = what;
        dialog.fidcabecera = idcabecera;
        dialog.fiddetalle = iddetalle;
        dialog.fidarticulos = idarticulos;
        dialog.farticulos = articulos;
        dialog.fcantidad = cantidad;
        dialog.froturas = roturas;
        dialog.fundmedidas = undmedidas;
        dialog.fnumerosdeserie = numerosdeserie;
        dialog.fparalotes = paralotes;
        dialog.fidpropiedadart1 = idpropiedadart1;
        dialog.fidpropiedadart2 = idpropiedadart2;
        dialog.fpropiedadart1 = propiedadart1;
        dialog.fpropiedadart2 = propiedadart2;
        dialog.fiddetpropiedadart1 = iddetpropiedadart1;
        dialog.fiddetpropiedadart2 = iddetpropiedadart2;
        dialog.fdetpropiedadart1 = detpropiedadart1;
        dialog.fdetpropiedadart2 = detpropiedadart2;

        dialog.fidlotes = idlotes;
        dialog.flotes = lotes;
        dialog.fidnumeroseries = idnumeroseries;
        dialog.fnumeroserie = numeroserie;
        dialog.fidalmacenes = idalmacenes;
        dialog.falmacenes = almacenes;
        dialog.fobservaciones = observaciones;

        Bundle args = new Bundle();
        args.putSerializable(ARG_WHAT, what);
        args.putInt(ARG_IDCABECERA, idcabecera);
        args.putInt(ARG_IDDETALLE, iddetalle);
        args.putInt(ARG_IDARTICULOS, idarticulos);
        args.putString(ARG_ARTICULOS, articulos);
        args.putDouble(ARG_CANTIDAD, cantidad);
        args.putDouble(ARG_ROTURAS, roturas);
        args.putString(ARG_UNDMEDIDAS, undmedidas);
        args.putBoolean(ARG_NUMEROSDESERIE, numerosdeserie);
        args.putBoolean(ARG_PARALOTES, paralotes);
        args.putInt(ARG_IDPROPIEDADART1, idpropiedadart1);
        args.putInt(ARG_IDPROPIEDADART2, idpropiedadart2);
        args.putString(ARG_PROPIEDADART1, propiedadart1);
        args.putString(ARG_PROPIEDADART2, propiedadart2);
        args.putInt(ARG_IDDETPROPIEDADART1, iddetpropiedadart1);
        args.putInt(ARG_IDDETPROPIEDADART2, iddetpropiedadart2);
        args.putString(ARG_DETPROPIEDADART1, detpropiedadart1);
        args.putString(ARG_DETPROPIEDADART2, detpropiedadart2);
        args.putInt(ARG_IDLOTES, idlotes);
        args.putString(ARG_LOTES, lotes);
        args.putInt(ARG_IDNUMEROSERIES, idnumeroseries);
        args.putString(ARG_NUMEROSERIE, numeroserie);
        args.putInt(ARG_IDALMACENES, idalmacenes);
        args.putString(ARG_ALMACENES, almacenes);
        args.putString(ARG_OBSERVACIONES, observaciones);
        dialog.setArguments(args);
        return dialog;
    }

    // datos del articulo
    private int fidcabecera = -1;
    /**
     * Ids default to -1, which the code reads as nothing chosen: accept is refused while
     * fidarticulos is -1, and the property, lot and serial checks treat any id below 1 as missing.
     */
    private int fiddetalle = -1;
    private int fidarticulos = -1;
    private int fidalmacenes = -1;
    private String falmacenes = "";

    private String farticulos = "";
    /**
     * Boxed Doubles: asignaDatosProductoVista calls toString on them and the calculator callback
     * stores its Double result here, so they must stay non-null.
     */
    private Double fcantidad = 0d, froturas = 0d;

    /**
     * Flags of the chosen article: fnumerosdeserie shows the serial row and makes a serial
     * required, fparalotes shows the lot row and makes a lot required.
     */
    private boolean fnumerosdeserie = false;
    private boolean fparalotes = false;
    private int fidpropiedadart1 = -1;
    private int fidpropiedadart2 = -1;
    private String fpropiedadart1 = "";
    private String fpropiedadart2 = "";
    private int fiddetpropiedadart1 = -1;
    private int fiddetpropiedadart2 = -1;
    private String fdetpropiedadart1 = "";
    private String fdetpropiedadart2 = "";
    private int fidlotes = -1;
    private String flotes = "";
    private int fidnumeroseries = -1;
    private String fnumeroserie = "";
    /**
     * Sent to the preferred-article search as columna2; it stays 0 unless
     * setIdMaquinaDeLaRecaudacion is called, and it is not kept in the arguments.
     */
    private int fidnumeroseries_instalacion;

    private String fundmedidas = "";
    private String fobservaciones = "";

    /**
     * Mode chosen by the caller; onCreateView hides or disables controls from it.
     */
    private constantes.mtoregistro fwhat;
    private Context fcontext;

    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private ImageButton btncantidad;
    private ImageButton btnroturas;

    private LinearLayout filapropiedad1;
    private LinearLayout filapropiedad2;
    private LinearLayout filalotes;
    private LinearLayout filanumeroserie;

    private EditText etobservaciones;
    private TextView tvalmacenes;
    private TextView tvidarticulos;
    private TextView tvroturas;
    private TextView tvcantidad;
    private TextView tvdetpropiedadart1;
    private TextView tvdetpropiedadart2;
    private TextView tvlabeldetpropiedadart1;
    private TextView tvlabeldetpropiedadart2;
    private TextView tvlotes;
    private TextView tvnumeroserie;

    private TextView tvlabellotes;
    private TextView tvlabelcantidad;
    private TextView tvlabenumeroserie;

    private ImageView ivbuscar;
    private ImageView ivbuscarpreferentes;
    private ImageView ivbuscardetpropiedadart1;
    private ImageView ivbuscardetpropiedadart2;
    private ImageView ivbuscarlotes;
    private ImageView ivbuscarnumeroserie;

    /**
     * No-argument constructor used when the system rebuilds the fragment; the fields then come
     * from the arguments in onCreate and the context from getActivity in onCreateView.
     */
    public cSeleccionarArticuloDetalle() {
    }

    /**
     * Keeps the context for constantes.getWhat; it is not saved anywhere, so it exists only on the
     * instance made by newInstance.
     */
    public cSeleccionarArticuloDetalle(Context context) {
        this.fcontext = context;
    }

    /**
     * Bundle keys; newInstance writes each one and onCreate reads each one back, so renaming a key
     * on one side requires the same change on the other.
     */
    private static final String ARG_WHAT = "what";
    private static final String ARG_IDCABECERA = "idcabecera";
    private static final String ARG_IDDETALLE = "iddetalle";
    private static final String ARG_IDARTICULOS = "idarticulos";
    private static final String ARG_ARTICULOS = "articulos";
    private static final String ARG_CANTIDAD = "cantidad";
    private static final String ARG_ROTURAS = "roturas";
    private static final String ARG_UNDMEDIDAS = "undmedidas";
    private static final String ARG_NUMEROSDESERIE = "numerosdeserie";
    private static final String ARG_PARALOTES = "paralotes";
    private static final String ARG_IDPROPIEDADART1 = "idpropiedadart1";
    private static final String ARG_IDPROPIEDADART2 = "idpropiedadart2";
    private static final String ARG_PROPIEDADART1 = "propiedadart1";
    private static final String ARG_PROPIEDADART2 = "propiedadart2";
    private static final String ARG_IDDETPROPIEDADART1 = "iddetpropiedadart1";
    private static final String ARG_IDDETPROPIEDADART2 = "iddetpropiedadart2";
    private static final String ARG_DETPROPIEDADART1 = "detpropiedadart1";
    private static final String ARG_DETPROPIEDADART2 = "detpropiedadart2";
    private static final String ARG_IDLOTES = "idlotes";
    private static final String ARG_LOTES = "lotes";
    private static final String ARG_IDNUMEROSERIES = "idnumeroseries";
    private static final String ARG_NUMEROSERIE = "numeroserie";
    private static final String ARG_IDALMACENES = "idalmacenes";
    private static final String ARG_ALMACENES = "almacenes";
    private static final String ARG_OBSERVACIONES = "observaciones";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments overwrite the values newInstance set, with the same values. A missing int
        // key gives -1 to match the field defaults, while a missing string key gives null in place
        // of the empty-string defaults.
        if (args != null) {
            // Cast back from the Serializable written by newInstance; when it is absent fwhat is
            // null and none of the mode branches in onCreateView apply.
            fwhat = (constantes.mtoregistro)args.getSerializable(ARG_WHAT);
            fidcabecera = args.getInt(ARG_IDCABECERA, -1);
            fiddetalle = args.getInt(ARG_IDDETALLE, -1);
            fidarticulos = args.getInt(ARG_IDARTICULOS, -1);
            farticulos = args.getString(ARG_ARTICULOS);
            // getDouble returns a primitive, so after a rebuild these fields are never null; a
            // missing key gives 0.
            fcantidad = args.getDouble(ARG_CANTIDAD);
            froturas = args.getDouble(ARG_ROTURAS);
            fundmedidas = args.getString(ARG_UNDMEDIDAS);
            fnumerosdeserie = args.getBoolean(ARG_NUMEROSDESERIE);
            fparalotes = args.getBoolean(ARG_PARALOTES);
            fidpropiedadart1 = args.getInt(ARG_IDPROPIEDADART1, -1);
            fidpropiedadart2 = args.getInt(ARG_IDPROPIEDADART2, -1);
            fpropiedadart1 = args.getString(ARG_PROPIEDADART1);
            fpropiedadart2 = args.getString(ARG_PROPIEDADART2);
            fiddetpropiedadart1 = args.getInt(ARG_IDDETPROPIEDADART1, -1);
            fiddetpropiedadart2 = args.getInt(ARG_IDDETPROPIEDADART2, -1);
            fdetpropiedadart1 = args.getString(ARG_DETPROPIEDADART1);
            fdetpropiedadart2 = args.getString(ARG_DETPROPIEDADART2);
            fidlotes = args.getInt(ARG_IDLOTES, -1);
            flotes = args.getString(ARG_LOTES);
            fidnumeroseries = args.getInt(ARG_IDNUMEROSERIES, -1);
            fnumeroserie = args.getString(ARG_NUMEROSERIE);
            fidalmacenes = args.getInt(ARG_IDALMACENES, -1);
            falmacenes = args.getString(ARG_ALMACENES);
            fobservaciones = args.getString(ARG_OBSERVACIONES);
        }
    }
    /**
     * Must be called before the preferred-article icon is tapped for the id to reach that search;
     * it is not restored after a rebuild.
     */
    public void setIdMaquinaDeLaRecaudacion( int idmaquina ) {
        fidnumeroseries_instalacion = idmaquina;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fcontext == null) fcontext = getActivity();
        View rootView = inflater.inflate(R.layout.mto_articulodetalle, container, false);

        getDialog().setTitle(getString(R.string.articulo));

        LinearLayout layoutbotonesprincipales = (LinearLayout) rootView.findViewById(R.id.layoutbotonesprincipales);
        layoutbotonesprincipales.setVisibility(View.VISIBLE);

        this.btncancelar = (ImageButton) rootView.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);

        this.btnaceptar = (ImageButton) rootView.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);


        this.tvwhat = (TextView) rootView.findViewById(R.id.tvwhat);
        // fcontext comes from the constructor, or from getActivity() when the system rebuilt the
        // dialog.
        tvwhat.setText(constantes.getWhat(this.fcontext, this.fwhat));

        this.ivbuscar = (ImageView) rootView.findViewById(R.id.ivbuscar);
        ivbuscar.setOnClickListener(this);

        this.ivbuscarpreferentes = (ImageView) rootView.findViewById(R.id.ivbuscarpreferentes);
        ivbuscarpreferentes.setOnClickListener(this);

        this.ivbuscardetpropiedadart1 = (ImageView) rootView.findViewById(R.id.ivbuscardetpropiedadart1);
        ivbuscardetpropiedadart1.setOnClickListener(this);

        this.ivbuscardetpropiedadart2 = (ImageView) rootView.findViewById(R.id.ivbuscardetpropiedadart2);
        ivbuscardetpropiedadart2.setOnClickListener(this);

        this.ivbuscarlotes = (ImageView) rootView.findViewById(R.id.ivbuscarlotes);
        ivbuscarlotes.setOnClickListener(this);

        this.ivbuscarnumeroserie = (ImageView) rootView.findViewById(R.id.ivbuscarnumeroserie);
        ivbuscarnumeroserie.setOnClickListener(this);

        this.filapropiedad1 = (LinearLayout) rootView.findViewById(R.id.filapropiedad1);

        this.filapropiedad2 = (LinearLayout) rootView.findViewById(R.id.filapropiedad2);

        this.tvdetpropiedadart1 = (TextView) rootView.findViewById(R.id.tvdetpropiedadart1);

        this.tvdetpropiedadart2 = (TextView) rootView.findViewById(R.id.tvdetpropiedadart2);

        this.tvlabeldetpropiedadart1 = (TextView) rootView.findViewById(R.id.tvlabeldetpropiedadart1);

        this.tvlabeldetpropiedadart2 = (TextView) rootView.findViewById(R.id.tvlabeldetpropiedadart2);

        this.filalotes = (LinearLayout) rootView.findViewById(R.id.filalotes);

        this.tvlotes = (TextView) rootView.findViewById(R.id.tvlotes);

        this.filanumeroserie = (LinearLayout) rootView.findViewById(R.id.filanumeroserie);

        this.tvnumeroserie = (TextView) rootView.findViewById(R.id.tvnumeroserie);

        this.btncantidad = (ImageButton) rootView.findViewById(R.id.btncantidad);
        btncantidad.setOnClickListener(this);

        this.btnroturas = (ImageButton) rootView.findViewById(R.id.btnroturas);
        btnroturas.setOnClickListener(this);

        this.tvidarticulos = (TextView) rootView.findViewById(R.id.tvidarticulos);

        this.tvcantidad = (TextView) rootView.findViewById(R.id.tvcantidad);

        this.tvroturas = (TextView) rootView.findViewById(R.id.tvroturas);

        this.tvalmacenes = (TextView) rootView.findViewById(R.id.tvalmacenes);

        this.etobservaciones = (EditText) rootView.findViewById(R.id.etobservaciones);


        // Si es una operacion para solo ver los datos
        if(fwhat == constantes.mtoregistro.mtoVer) {
            // In view mode every search icon is hidden and both calculator buttons are disabled,
            // so no field can change through them.
            this.ivbuscar.setVisibility(View.GONE);
            this.ivbuscarpreferentes.setVisibility(View.GONE);
            this.ivbuscardetpropiedadart1.setVisibility(View.GONE);
            this.ivbuscardetpropiedadart2.setVisibility(View.GONE);
            this.ivbuscarlotes.setVisibility(View.GONE);
            this.ivbuscarnumeroserie.setVisibility(View.GONE);

            this.btncantidad.setEnabled(false);
            this.btnroturas.setEnabled(false);
        }
        // Si es una operacion para modificar no se puede cambiar el producto
        else if(fwhat == constantes.mtoregistro.mtoModificar) {
            // In modify mode only the two article searches are removed, so the article is fixed
            // while properties, lot, serial and quantities can still change; the grey background
            // marks the article field as fixed.
            this.ivbuscar.setVisibility(View.GONE);
            this.ivbuscarpreferentes.setVisibility(View.GONE);

            // Disabling as well as hiding keeps the icons from reacting if the visibility is
            // changed later.
            this.ivbuscar.setEnabled(false);
            this.ivbuscarpreferentes.setEnabled(false);
            this.tvidarticulos.setBackgroundColor(Color.LTGRAY);
        }
        else if(fwhat == constantes.mtoregistro.mtoInsert) {
        }

        // These labels are bound after the mode branch but before asignaDatosProductoVista, which
        // writes tvlabelundmedidaseleccionada and so needs it bound first.
        this.tvlabelundmedidaseleccionada = (TextView) rootView.findViewById(R.id.tvlabelundmedidaseleccionada);

        this.tvlabenumeroserie = (TextView) rootView.findViewById(R.id.tvlabenumeroserie);
        this.tvlabellotes = (TextView) rootView.findViewById(R.id.tvlabellotes);
        this.tvlabelcantidad = (TextView) rootView.findViewById(R.id.tvlabelcantidad);

        // Paints every field from the current values; onActivityResult calls it again after each
        // article search that returns JSON.
        asignaDatosProductoVista();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // The typed notes are read first, so the listener gets them even when validation fails
            // and the user accepts again.
            case R.id.btnaceptar:
                fobservaciones = etobservaciones.getText().toString();
                // A search result without an id also leaves -1 here, because onActivityResult
                // reads id with -1 as its default.
                if(fidarticulos == -1) {
                    Utilidades.muestraMensajeToast(getActivity(), getString(R.string.debeintroducirunproducto), Toast.LENGTH_LONG);
                }
                else {
                    // comprueba si podemos continuar, rellenando y revisando que todos los datos necesarios se han introducido
                    if( verificaDatosIntroducidos() ) {
                        // Only valid data reaches the listener and closes the dialog; otherwise
                        // the dialog stays open with the missing labels in red.
                        resultadoIncidencia();
                        dismiss();
                    }
                    else {
                        Utilidades.muestraMensajeToast(getActivity(), getString(R.string.revisedatosnovalidos), Toast.LENGTH_LONG);
                    }
                }
                break;
            case R.id.btncancelar:
                // Cancel tells the listener, when one is set, and always closes the dialog without
                // reporting any field.
                if (listener != null)
                    listener.cancelado();
                dismiss();
                break;

            case R.id.btncantidad:
                // Opens the calculator seeded with the current value; the button id comes back as
                // idControl so the callback knows which field to update.
                ejecutaCalculadora(R.id.btncantidad, getString(R.string.cantidad), fcantidad);
                break;

            case R.id.btnroturas:
                ejecutaCalculadora(R.id.btnroturas, getString(R.string.roturas), froturas);
                break;

            // Seleccion del producto
            case R.id.ivbuscar:
                // Each search starts BuscadorFromWeb for a result with a table, a column and a
                // window title, plus a command code for some searches; the request code routes the
                // answer in onActivityResult.
                intent = new Intent(getActivity(), com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.class);
                intent.putExtra("cmd", "3301");
                intent.putExtra("tabla", "articulos");
                intent.putExtra("columna","titulo");
                intent.putExtra("tituloventana", this.getActivity().getResources().getString(R.string.productos) );
                intent.putExtra( com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.c_TIPOBUSQUEDA, com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.eTipoBusquedaArticulos.eARTICULOS.ordinal() );
                startActivityForResult(intent, c_buscar_articulo);
                break;

            case R.id.ivbuscardetpropiedadart1:
                intent = new Intent(getActivity(), com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.class);
                intent.putExtra("tabla", "detpropiedadart");
                intent.putExtra("columna", "concepto");
                // Limits the values to the article's first property; with fidpropiedadart1 = 12
                // the condition text is "and idpropiedadart=12".
                intent.putExtra("condicion", "and idpropiedadart="+fidpropiedadart1);
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                // The property name itself serves as the window title.
                intent.putExtra("tituloventana", this.fpropiedadart1 );
                startActivityForResult(intent, c_buscarDetpropiedadart1);
                break;
            case R.id.ivbuscardetpropiedadart2:
                intent = new Intent(getActivity(), com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.class);
                intent.putExtra("tabla", "detpropiedadart");
                intent.putExtra("columna", "concepto");
                intent.putExtra("condicion", "and idpropiedadart="+fidpropiedadart2);
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", this.fpropiedadart2 );
                startActivityForResult(intent, c_buscarDetpropiedadart2);
                break;

            case R.id.ivbuscarlotes:
                intent = new Intent(getActivity(), com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.class);
                intent.putExtra("cmd", "337");
                intent.putExtra("tabla", "lotes");
                // The lot and serial searches pass fidalmacenes and fidarticulos along with the
                // table, so these ids must be set before the icons are used.
                intent.putExtra("idalmacenes", fidalmacenes );
                intent.putExtra("idarticulos", fidarticulos );
                intent.putExtra("columna", "titulo");
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", getResources().getString(R.string.lote) );
                startActivityForResult(intent, c_buscarLote);
                break;

            case R.id.ivbuscarnumeroserie:
                // Búsqueda de numeroseries
                intent = new Intent(getActivity(), com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.class);
                intent.putExtra("cmd", "3302");
                intent.putExtra("idalmacenes", fidalmacenes );
                intent.putExtra("idarticulos", fidarticulos );
                intent.putExtra("tabla", "numeroseries");
                intent.putExtra("columna", "titulo");
                intent.putExtra("tituloventana", this.getActivity().getResources().getString(R.string.numerodeserie) );
                intent.putExtra( com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.c_TIPOBUSQUEDA, com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.eTipoBusquedaArticulos.eNULO.ordinal() );
                startActivityForResult(intent, c_buscarNumeroSerie);
                break;


            case R.id.ivbuscarpreferentes:
                intent = new Intent(getActivity(), com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.class);

                // Searches articulosnumeroseries instead of articulos; its JSON result builds a
                // table with that name in onActivityResult.
                intent.putExtra("cmd", "3303" );
                intent.putExtra("tabla", "articulosnumeroseries");
                intent.putExtra("columna","titulo");

                // id numeroserie maquina de esta recaudación
                intent.putExtra("columna2",String.valueOf(fidnumeroseries_instalacion));

                intent.putExtra("tituloventana", this.getActivity().getResources().getString(R.string.productospreferentes) );
                intent.putExtra( com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.c_TIPOBUSQUEDA, com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.eTipoBusquedaArticulos.eARTICULOS.ordinal() );
                startActivityForResult(intent, c_buscar_articulo_preferente);
                break;
            default:
                break;
        }
    }
    /**
     * Runs every check without stopping at the first failure, so all missing fields turn red at
     * once. Example: fcantidad 0, fparalotes true and fidlotes -1 mark both the cantidad and lot
     * labels red and return false. A property value is required only when the article has that
     * property, meaning an id above 0.
     */
    private boolean verificaDatosIntroducidos() {
        boolean result = true;

        // fcantidad is unboxed here, so it must not be null.
        if (fcantidad == 0) {
            result = false;
            setColorBordeRequerido(tvlabelcantidad, Color.RED);
        }

        if( fparalotes ) {
            if( fidlotes < 1 ) {
                setColorBordeRequerido(tvlabellotes, Color.RED);
                result = false;
            }
        }

        if( fidpropiedadart1 > 0 ) {
            if( fiddetpropiedadart1 < 1 ) {
                setColorBordeRequerido(tvlabeldetpropiedadart1, Color.RED);
                result = false;
            }
        }

        if( fidpropiedadart2 > 0 ) {
            if( fiddetpropiedadart2 < 1 ) {
                setColorBordeRequerido(tvlabeldetpropiedadart2, Color.RED);
                result = false;
            }
        }

        if( fnumerosdeserie ) {
            if( fidnumeroseries < 1 ) {
                setColorBordeRequerido(tvlabenumeroserie, Color.RED);
                result = false;
            }
        }

        // Runs after the checks, so the cantidad check above sees the value from before it is
        // forced to 1.
        numerosDeSerieAUNO();

        return result;
    }

    /**
     * For a serial-tracked article with a serial chosen, sets cantidad to 1 and roturas to 0; with
     * fnumerosdeserie false or fidnumeroseries below 1 nothing changes. Example: cantidad 3,
     * roturas 1 and fidnumeroseries 40 become 1.0 and 0.0. Only the fields change; tvcantidad and
     * tvroturas keep their text.
     */
    protected void numerosDeSerieAUNO() {
        // Si el detalle tiene numero de serie, siempre será 1 su cantidad
        if( fnumerosdeserie ) {
            if( fidnumeroseries > 0 ) {
                fcantidad = 1.00d;
                froturas = 0.00d;
            }
        }
    }

    /**
     * Marks a label through its text colour, not a border: red flags a missing value and black
     * clears the flag.
     */
    private void setColorBordeRequerido( TextView control, int color ) {
        control.setTextColor(color);
    }

    /**
     * Copies the new article's settings from row 0 of ftablaarticulos, so the table must be
     * non-null with at least one row. The flag columns are integers and only 1 counts as true; for
     * example a paralotes of 2 gives false.
     */
    private void asignaTablaAVariables() {
        this.fidarticulos = this.ftablaarticulos.getFieldByNameFromIndex(0,"idarticulos").asInteger();
        this.farticulos = this.ftablaarticulos.getFieldByNameFromIndex(0,"titulo").asString();
        this.fundmedidas = this.ftablaarticulos.getFieldByNameFromIndex(0,"undmedidas").asString();

        this.fnumerosdeserie = this.ftablaarticulos.getFieldByNameFromIndex(0, "numerosdeserie").asInteger() == 1;
        this.fparalotes = this.ftablaarticulos.getFieldByNameFromIndex(0,"paralotes").asInteger() == 1;

        this.fidpropiedadart1 = this.ftablaarticulos.getFieldByNameFromIndex(0,"idpropiedadart1").asInteger();
        this.fidpropiedadart2 = this.ftablaarticulos.getFieldByNameFromIndex(0,"idpropiedadart2").asInteger();

        this.fpropiedadart1 = this.ftablaarticulos.getFieldByNameFromIndex(0,"propiedadart1").asString();
        this.fpropiedadart2 = this.ftablaarticulos.getFieldByNameFromIndex(0,"propiedadart2").asString();

        // Lot, serial and property-value choices belonged to the previous article, so they are
        // cleared, together with the text of fnumeroserie.
        this.fidlotes = -1;
        this.flotes = "";

        this.fidnumeroseries = -1;
        this.fnumeroserie = "";

        this.fiddetpropiedadart1 = -1;
        this.fdetpropiedadart1 = "";

        this.fiddetpropiedadart2 = -1;
        this.fdetpropiedadart2 = "";

        // Every red marker is cleared because the required fields now belong to the new article.
        setColorBordeRequerido( tvlabellotes, Color.BLACK );
        setColorBordeRequerido( tvlabeldetpropiedadart1, Color.BLACK );
        setColorBordeRequerido( tvlabeldetpropiedadart2, Color.BLACK );
        setColorBordeRequerido( tvlabenumeroserie, Color.BLACK );
        setColorBordeRequerido( tvlabelcantidad, Color.BLACK );

        // si han cambiado los datos del articulo, pondremos cantidades nulas hasta que vuelva a escribir. Pues es posible que haya cambiado
        // el tipo u otros datos y las cantidades explicadas pierdan sentido.
        this.fcantidad = 0d;
        this.froturas = 0d;
    }

    /**
     * Shows the property, lot and serial rows only when the article uses them, and writes every
     * field into its view, including labels that carry the property names.
     */
    private void asignaDatosProductoVista() {

        // An id of -1 or 0 hides the row.
        if( fidpropiedadart1 > 0 ) {
            this.filapropiedad1.setVisibility(View.VISIBLE);
        }
        else {
            this.filapropiedad1.setVisibility(View.GONE);
        }

        if( fidpropiedadart2 > 0 ) {
            this.filapropiedad2.setVisibility(View.VISIBLE);
        }
        else {
            this.filapropiedad2.setVisibility(View.GONE);
        }

        this.tvdetpropiedadart1.setText(fdetpropiedadart1);
        this.tvdetpropiedadart2.setText(fdetpropiedadart2);
        this.tvlabeldetpropiedadart1.setText(fpropiedadart1);
        this.tvlabeldetpropiedadart2.setText(fpropiedadart2);

        if( fparalotes ) {
            this.filalotes.setVisibility(View.VISIBLE);
        }
        else {
            this.filalotes.setVisibility(View.GONE);
        }

        this.tvlotes.setText(flotes);

        if( fnumerosdeserie ) {
            this.filanumeroserie.setVisibility(View.VISIBLE);
            // Every paint sets the quantity to 1 for serial articles, the first one from
            // onCreateView included. After an article search, asignaTablaAVariables writes 0 and
            // this line then writes 1, so a serial article shows 1 and any other article shows 0.
            fcantidad = 1.00d;
        }
        else {
            this.filanumeroserie.setVisibility(View.GONE);
        }

        this.tvnumeroserie.setText(fnumeroserie);
        this.tvlabelundmedidaseleccionada.setText(fundmedidas);
        // toString needs non-null Doubles; the text goes through
        // Utilidades.mostrarDatoDecimalCantidades for display.
        this.tvcantidad.setText(Utilidades.mostrarDatoDecimalCantidades(fcantidad.toString()));
        this.tvroturas.setText(Utilidades.mostrarDatoDecimalCantidades(froturas.toString()));

        this.tvidarticulos.setText(farticulos);
        this.tvalmacenes.setText(falmacenes);

        this.etobservaciones.setText(fobservaciones);
    }
    /**
     * Opens the calculator in a transaction that first removes any earlier one with the same tag
     * and adds itself to the back stack. The callback acts only when the user accepted: it writes
     * the formatted value to the matching text view and the raw Double to the field.
     */
    private void ejecutaCalculadora( int controlcalculadora, String caption, Double valor ) {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        Fragment prev = this.getFragmentManager().findFragmentByTag("dialogcalculadora");
        if(prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);

        cCalculadora dialog = cCalculadora.newInstance(controlcalculadora, caption, valor);
        dialog.setIDialogFragmentCalculadora(new cCalculadora.IDialogFragmentCalculadora() {
            @Override
            public void manejadorDialogFragmentCalculadoraClose(DialogInterface dialog, int idControl,
                                                                boolean aceptado, Double valor) {
                if( aceptado ) {
                    String sValor = Utilidades.mostrarDatoDecimalCantidades(""+valor);

                    switch (idControl) {
                        case R.id.btncantidad:
                            tvcantidad.setText(sValor);
                            fcantidad = valor;
                            // Clears the red marker that verificaDatosIntroducidos sets for a zero
                            // quantity.
                            setColorBordeRequerido( tvlabelcantidad, Color.BLACK );
                            break;

                        case R.id.btnroturas:
                            tvroturas.setText(sValor);
                            // roturas has no check in verificaDatosIntroducidos, so there is no
                            // marker to reset.
                            froturas = valor;
                            break;
                    }
                }
            }
        });

        dialog.show(ft, "dialogcalculadora");
    }

    /**
     * Applies the serial rule again before reporting, then passes every field to the listener,
     * including those left unchanged since newInstance. Without a listener nothing is reported,
     * though onClick still closes the dialog.
     */
    private void resultadoIncidencia() {
        if( listener != null ) {
            numerosDeSerieAUNO();
            listener.resultadoProductosDetalle(fidcabecera, fiddetalle, fidarticulos, farticulos, fcantidad, froturas, fundmedidas,
                                               fnumerosdeserie, fparalotes,fidpropiedadart1, fidpropiedadart2, fpropiedadart1, fpropiedadart2,
                                               fiddetpropiedadart1, fiddetpropiedadart2, fdetpropiedadart1, fdetpropiedadart2, fidlotes, flotes,
                                               fidnumeroseries, fnumeroserie, fidalmacenes, falmacenes, fobservaciones );
        }
    }
    /**
     * Required by AdapterView.OnItemClickListener; the body is empty.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {}

    /**
     * Callback registered through setListener: resultadoProductosDetalle gets the full line after
     * a valid accept, and cancelado is called from the cancel button.
     */
    public interface iResultadoProductosDetalle {
        void resultadoProductosDetalle(int idcabecera, int iddetalle, int idarticulos, String articulos, Double cantidad,
                                       Double roturas, String undmedidas,
                                       boolean numerosdeserie, boolean paralotes,
                                       int idpropiedadart1, int idpropiedadart2,
                                       String propiedadart1, String propiedadart2,
                                       int iddetpropiedadart1, int iddetpropiedadart2,
                                       String detpropiedadart1, String detpropiedadart2,
                                       int idlotes, String lotes, int idnumeroseries, String numeroserie,
                                       int idalmacenes, String almacenes, String observaciones);

        void cancelado();
    }
    /**
     * Held only in memory and not in the arguments, so after the system rebuilds the dialog it is
     * null until setListener runs again, and accept or cancel then only closes the dialog.
     */
    private iResultadoProductosDetalle listener;


    public void setListener(iResultadoProductosDetalle thelistener) {
        listener = thelistener;
    }
    /**
     * Only RESULT_OK is handled; any other result leaves every field as it was. The returned id
     * defaults to -1 when the intent has none.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            int resultCode_id = data.getIntExtra("id", -1);

            switch (requestCode) {
                // Both article searches set the id and title first; the other settings change only
                // if the result carries JSON.
                case c_buscar_articulo:
                case c_buscar_articulo_preferente:
                    // Cleared before parsing, so a failed parse leaves no table from an earlier
                    // article.
                    ftablaarticulos = null;
                    fidarticulos = resultCode_id;
                    farticulos = data.getStringExtra("titulo");
                    // The title is shown at once, whether or not JSON follows.
                    tvidarticulos.setText(farticulos);
                    String sJSON = data.getStringExtra("json");
                    // Without JSON only the id and title change; units, flags, properties and the
                    // dependent choices keep their earlier values.
                    if(sJSON != null) {
                        try {
                            // The table name follows the search that answered.
                            if( requestCode == c_buscar_articulo ) {
                                ftablaarticulos = new CTTableFieldList("articulos", null, new JSONObject(sJSON));
                            }
                            else {
                                ftablaarticulos = new CTTableFieldList("articulosnumeroseries", null, new JSONObject(sJSON));
                            }
                            // Order matters: the fields must be refreshed from the table before
                            // the view is repainted from them.
                            asignaTablaAVariables();
                            asignaDatosProductoVista();
                        } catch (JSONException e) {
                            // After a parse error the id and title are already set but the other
                            // fields are not.
                            Utilidades.muestraMensajeToast(getActivity(), "Seleccion artículo intent.data.json: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    break;

                // Each single-value search stores the id and title, shows the title and clears the
                // red marker for that field.
                case c_buscarDetpropiedadart1:
                    fiddetpropiedadart1 = resultCode_id;
                    fdetpropiedadart1 = data.getStringExtra("titulo");
                    tvdetpropiedadart1.setText(fdetpropiedadart1);
                    setColorBordeRequerido( tvlabeldetpropiedadart1, Color.BLACK );
                    break;

                case c_buscarDetpropiedadart2:
                    fiddetpropiedadart2 = resultCode_id;
                    fdetpropiedadart2 = data.getStringExtra("titulo");
                    tvdetpropiedadart2.setText(fdetpropiedadart2);
                    setColorBordeRequerido( tvlabeldetpropiedadart2, Color.BLACK );
                    break;

                case c_buscarLote:
                    fidlotes = resultCode_id;
                    flotes = data.getStringExtra("titulo");
                    tvlotes.setText(flotes);
                    setColorBordeRequerido( tvlabellotes, Color.BLACK );
                    break;

                case c_buscarNumeroSerie:
                    fidnumeroseries = resultCode_id;
                    fnumeroserie = data.getStringExtra("titulo");
                    tvnumeroserie.setText(fnumeroserie);
                    setColorBordeRequerido( tvlabenumeroserie, Color.BLACK );
                    break;
            }
        }
    }
}
