/*
 * Shows and edits the totals section of a sales document that the hosting activity holds: four
 * percentage fields, agent, department and carrier lookups, and a set of read-only computed
 * amounts. onCreate takes the shared CDocumentoVentas record from the activity. onStart copies
 * header row 0 into the views while the cargando flag is set, and onPause writes the fragment's
 * Double fields back into that same row. TextWatchers on the percentage fields validate each edit
 * and call calculaimportes, which rebuilds the amounts from the document's detail lines. Lookups
 * return through onActivityResult, and the two discount buttons open a calculator dialog.
 */
package com.teltemex.erp.fragmentos.Albaranes;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.components.cCalculadora;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;

/**
 * Implements View.OnClickListener for the two discount buttons only. Every other view gets an
 * anonymous listener, which forwards to onClickGeneral or onFocusChangeGeneral.
 */
public class frgMtoAlbaranesDatosdoc  extends Fragment   implements  View.OnClickListener {

    private final String LOG_TAG = "test";
    /**
     * True while cargaRegistroMto fills the views. setText fires the TextWatchers, so this flag
     * stops them from overwriting the percentage fields and makes calculaimportes return at once.
     */
    private boolean cargando = false;
    /**
     * The record is owned by the hosting activity and is shared with it. This fragment reads
     * header row 0 and the detail lines from it, and writes header row 0 back in
     * actualizaRegistroMto.
     */
    protected CDocumentoVentas fRegistroMto;

    ScrollView scrollmto;
    TextView tvpresupuestocabecera,tvclientecabecera;

    EditText etdescuento, etdescuentopp, etirpf, etrecfinanciero;
    EditText etcomision, etbase, etiva, etrecargo, ettotal,etpuntoverde,etimporteirpf,etimprecfinan,ettotaldocumento;
    ImageView btndescuentodoc,btndescuentopp;
    ImageView imgbuscaragentes, imgbuscardeparusr,imgbuscartransportistas;
    EditText etagentes,etdeparusr,ettransportistas;

    /**
     * Start as true, so fields the user never touches count as valid. Each TextWatcher sets its
     * own flag, and validaDatos combines all four.
     */
    boolean ok_etdescuento = true, ok_etdescuentopp = true, ok_etirpf = true, ok_etrecfinanciero = true;

    /**
     * Percentages use a 0 to 100 scale. The amount fields hold unrounded or rounded values,
     * depending on which step of calculaimportes last wrote them.
     */
    Double fcomision = 0d, fdescuento = 0d, fdescuentopp = 0d, firpf = 0d, frecfinanciero = 0d;
    Double fbase = 0d, fiva = 0d, frecargo = 0d, ftotal = 0d,fpuntoverde = 0d,fimporteirpf = 0d,fimprecfinan = 0d,ftotaldocumento = 0d;

    /**
     * When true, the next focus gain on a lookup field is consumed without opening the search, and
     * the flag is reset to false.
     */
    Boolean focusfromothercontrol=false;

    /**
     * Client id from the record. An empty string or "-1" disables the controls that depend on a
     * client in habilitaControlesEdicion.
     */
    String fidclientes="";
    /**
     * These three flags are refreshed from the record on every cargaRegistroMto. They choose the
     * iva, recargo and discount formulas in calculaimportes.
     */
    boolean fclientetieneiva=true;
    boolean fclientetienere=false;
    boolean factivadtocomercial=false;
    /**
     * Decimal places used for partial amounts (base, iva, recargo) and for resulting amounts
     * (totals, puntoverde, irpf and recfinan amounts). Both fall back to 2 when the record value
     * does not parse.
     */
    int fdecimales_preciosparciales=2;
    int fdecimales_preciosresultantes=2;

    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell which
     * lookup returned.
     */
    private final int c_buscarAgentes=1;
    private final int c_buscarDeparusr=2;
    private final int c_buscarTransportistas=3;


    /**
     * Must run before any modo_* call, because getAccionMto dereferences fRegistroMto.
     */
    protected void assignRegistro() {
        fRegistroMto=getRegistroMto();
    }
    private CDocumentoVentas getRegistroMto() {
        // Casts the hosting activity to actividadMto, so a different host activity would throw
        // ClassCastException.
        return (CDocumentoVentas)((actividadMto)getActivity()).getRegistroMto();
    }
    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }
    /**
     * The mode constants are compared through intValue, so two Integer objects compare by value
     * and not by reference.
     */
    private boolean  modo_view() {
        return getAccionMto().intValue()==constantes.c_ACCION_MTO_VIEW.intValue();
    }
    private boolean  modo_insert() {
        return getAccionMto().intValue()==constantes.c_ACCION_MTO_INSERT.intValue();
    }
    private boolean  modo_update() {
        return getAccionMto().intValue()==constantes.c_ACCION_MTO_UPDATE.intValue();
    }
    private boolean  modo_delete() {
        return getAccionMto().intValue()==constantes.c_ACCION_MTO_DELETE.intValue();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the record is set before onCreateView calls modo_insert.
        assignRegistro();
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewvar = inflater.inflate(R.layout.mto_presupuestos_datosdoc, container, false);

        scrollmto = (ScrollView)viewvar.findViewById(R.id.scroll_mto_presupuestos_datosdoc);
        tvpresupuestocabecera = (TextView)viewvar.findViewById(R.id.tvpresupuestocabecera);
        tvclientecabecera = (TextView)viewvar.findViewById(R.id.tvclientecabecera);

        ((TextView) viewvar.findViewById(R.id.tvlabelmonedabase)).setText("\u20ac");
        ((TextView) viewvar.findViewById(R.id.tvlabelmonedaiva)).setText("\u20ac");
        ((TextView) viewvar.findViewById(R.id.tvlabelmonedarecargo)).setText("\u20ac");
        ((TextView) viewvar.findViewById(R.id.tvlabelmonedatotal)).setText("\u20ac");
        ((TextView) viewvar.findViewById(R.id.tvlabelmonedatotaldocumento)).setText("\u20ac");
        ((TextView) viewvar.findViewById(R.id.tvlabelmonedaimporteirpf)).setText("\u20ac");
        ((TextView) viewvar.findViewById(R.id.tvlabelmonedaimprecfinan)).setText("\u20ac");
        ((TextView) viewvar.findViewById(R.id.tvlabelmonedapuntoverde)).setText("\u20ac");



        // Each of the four percentage fields follows the same rule. The text is normalized by
        // guardarDatoDecimal and accepted only if it is non-empty, parses as a number and lies in
        // 0 to 100 inclusive. For example, "100" passes while "150" or "" fail.
        etdescuento = (EditText) viewvar.findViewById(R.id.etdescuento);
        TextWatcher twdescuento = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String valor = s.toString();
                String nvalido = getResources().getString(R.string.valornovalido);
                boolean er_valido = (valor.length() != 0 &&
                        Utilidades.isFloat(Utilidades.guardarDatoDecimal(valor)) &&
                        !(Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) < 0) &&
                        !(Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) > 100)
                );
                // On invalid input the field keeps its last accepted value and the totals are not
                // recomputed. actualizaRegistroMto therefore still saves the previous percentage.
                if (!er_valido) {
                    ok_etdescuento = false;
                    etdescuento.setError(nvalido);
                } else {
                    ok_etdescuento = true;
                    etdescuento.setError(null);
                    // While loading, fdescuento has already been read from the record.
                    // calculaimportes also returns early here, so only the error state updates.
                    if (!cargando) {
                        fdescuento = Double.parseDouble(Utilidades.guardarDatoDecimal(valor));
                    }
                    calculaimportes();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etdescuento.addTextChangedListener(twdescuento);

        // Same validation and update as etdescuento, applied to the prompt-payment discount in
        // fdescuentopp.
        etdescuentopp = (EditText) viewvar.findViewById(R.id.etdescuentopp);
        TextWatcher twdescuentopp = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String valor = s.toString();
                String nvalido = getResources().getString(R.string.valornovalido);
                boolean er_valido = (valor.length() != 0 &&
                        Utilidades.isFloat(Utilidades.guardarDatoDecimal(valor)) &&
                        !(Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) < 0) &&
                        !(Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) > 100)
                );
                if (!er_valido) {
                    ok_etdescuentopp = false;
                    etdescuentopp.setError(nvalido);
                } else {
                    ok_etdescuentopp = true;
                    etdescuentopp.setError(null);
                    if (!cargando) {
                        fdescuentopp = Double.parseDouble(Utilidades.guardarDatoDecimal(valor));
                    }
                    calculaimportes();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        };
        etdescuentopp.addTextChangedListener(twdescuentopp);


        // Same validation as the discounts. The accepted value drives fimporteirpf, which is
        // subtracted from the document total.
        etirpf = (EditText) viewvar.findViewById(R.id.etirpf);
        TextWatcher twirpf = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String valor = s.toString();
                String nvalido = getResources().getString(R.string.valornovalido);
                boolean er_valido = (valor.length() != 0 &&
                        Utilidades.isFloat(Utilidades.guardarDatoDecimal(valor)) &&
                        !(Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) < 0) &&
                        !(Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) > 100)
                );
                if (!er_valido) {
                    ok_etirpf = false;
                    etirpf.setError(nvalido);
                } else {
                    ok_etirpf = true;
                    etirpf.setError(null);
                    if (!cargando) {
                        firpf = Double.parseDouble(Utilidades.guardarDatoDecimal(valor));
                    }
                    calculaimportes();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        };
        etirpf.addTextChangedListener(twirpf);

        // Same validation again. The accepted value drives fimprecfinan, which is added to the
        // document total.
        etrecfinanciero = (EditText) viewvar.findViewById(R.id.etrecfinanciero);
        TextWatcher twrecfinanciero = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String valor = s.toString();
                String nvalido = getResources().getString(R.string.valornovalido);
                boolean er_valido = (valor.length() != 0 &&
                        Utilidades.isFloat(Utilidades.guardarDatoDecimal(valor)) &&
                        !(Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) < 0) &&
                        !(Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) > 100)
                );
                if (!er_valido) {
                    ok_etrecfinanciero = false;
                    etrecfinanciero.setError(nvalido);
                } else {
                    ok_etrecfinanciero = true;
                    etrecfinanciero.setError(null);
                    if (!cargando) {
                        frecfinanciero = Double.parseDouble(Utilidades.guardarDatoDecimal(valor));
                    }
                    calculaimportes();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        };
        etrecfinanciero.addTextChangedListener(twrecfinanciero);



        // Display-only amount fields. habilitaControlesEdicion always disables them, and only
        // calculaimportes and cargaRegistroMto write their text.
        etcomision = (EditText) viewvar.findViewById(R.id.etcomision);
        etbase = (EditText) viewvar.findViewById(R.id.etbase);
        etiva = (EditText) viewvar.findViewById(R.id.etiva);
        etrecargo = (EditText) viewvar.findViewById(R.id.etrecargo);
        ettotal = (EditText) viewvar.findViewById(R.id.ettotal);
        etpuntoverde = (EditText) viewvar.findViewById(R.id.etpuntoverde);
        etimporteirpf = (EditText) viewvar.findViewById(R.id.etimporteirpf);
        etimprecfinan = (EditText) viewvar.findViewById(R.id.etimprecfinan);
        ettotaldocumento = (EditText) viewvar.findViewById(R.id.ettotaldocumento);

        etagentes=(EditText)viewvar.findViewById(R.id.etagentes);
        // A tap opens the lookup directly, and gaining focus opens it through
        // onFocusChangeGeneral.
        etagentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etagentes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v,hasFocus);
            }
        });
        // Clearing focus and then requesting it makes sure a fresh focus gain fires even if the
        // field already had focus. That focus gain then opens the agent lookup.
        imgbuscaragentes=(ImageView)viewvar.findViewById(R.id.ivbuscaragentes);
        imgbuscaragentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etagentes.clearFocus();
                etagentes.requestFocus();
            }
        });
        // Both discount buttons route to this fragment's onClick, which opens the calculator
        // dialog.
        btndescuentodoc = (ImageView) viewvar.findViewById(R.id.btndescuentodoc);
        btndescuentopp = (ImageView) viewvar.findViewById(R.id.btndescuentopp);
        btndescuentodoc.setOnClickListener(this);
        btndescuentopp.setOnClickListener(this);



        etdeparusr=(EditText)viewvar.findViewById(R.id.etdeparusr);
        etdeparusr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etdeparusr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v,hasFocus);
            }
        });
        // Same clear-then-request focus approach as the agent icon, for the department lookup.
        imgbuscardeparusr=(ImageView)viewvar.findViewById(R.id.ivbuscardeparusr);
        imgbuscardeparusr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etdeparusr.clearFocus();
                etdeparusr.requestFocus();
            }
        });


        ettransportistas=(EditText)viewvar.findViewById(R.id.ettransportistas);
        ettransportistas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        ettransportistas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v,hasFocus);
            }
        });
        // Same clear-then-request focus approach, for the carrier lookup.
        imgbuscartransportistas=(ImageView)viewvar.findViewById(R.id.ivbuscartransportistas);
        imgbuscartransportistas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ettransportistas.clearFocus();
                ettransportistas.requestFocus();
            }
        });




        // At first creation fidclientes is still empty here, so the controls that need a client
        // start disabled. cargaRegistroMto in onStart re-runs this check after reading the client
        // id.
        habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());
        if (modo_insert()){
            etdescuento.requestFocus();

            // In insert mode, when the simple-document preference is on, the commission row and
            // the amounts row are hidden.
            Preferencias prefs = new Preferencias(AgoraERP.getAppContext(), false);
            if (prefs.getPresupuestosSimples()) {
                ((TableLayout)viewvar.findViewById(R.id.filacomision)).setVisibility(View.GONE);
                ((TableLayout)viewvar.findViewById(R.id.filadatosimporte)).setVisibility(View.GONE);
            }

        }

        return viewvar;
    }

    /**
     * Handler() binds to the calling thread's looper. The focus request therefore runs about 100
     * ms later on that thread, after the current event has been handled.
     */
    public void devuelveFoco(final EditText et) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
            }
        }, 100);
    }
    /**
     * Combines the four per-field flags. Any percentage field whose text was left invalid makes
     * this return false.
     */
    public boolean validaDatos() {
        return     (ok_etdescuento && ok_etdescuentopp && ok_etirpf && ok_etrecfinanciero);
    }

    @Override
    public void onStart() {
        // Runs on every start, so the views are always refilled from the record. onPause writes
        // the fields back first, which is why edits survive a pause and restart.
        cargaRegistroMto();
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reduces an amount by a percentage: importe * (1 - p/100). For example, 200 with 10 gives
     * 180.
     */
    private Double Devuelve_total_menos_porcentaje(Double importe,Double porcentaje) {
        return importe*(1-(porcentaje/100));
    }
    /**
     * Treats the percentage as an added markup and removes it: importe / (1 + p/100). For example,
     * 220 with 10 gives 200, and 100 with 10 gives about 90.91.
     */
    private Double Devuelve_importe_comercial_de_descuento(Double importe,Double porcentaje) {
        return importe/((porcentaje/100)+1);
    }

    /**
     * Recomputes every amount from the detail lines and ignores the stored header amounts. Each
     * line's base has both discounts applied in turn, so they compound. iva and recargo are each
     * line's discounted amount times its percentage. puntoverde is summed unchanged. irpf and
     * recfinan amounts come from the summed base. Example: one line with base 100, discounts of 10
     * and 5, and iva 21 gives 100*0.9*0.95=85.5 and iva 17.955. The total before rounding is
     * 103.455.
     */
    public void calculaimportes() {
        // Returns while loading, so the amounts read from the stored record are shown as-is until
        // a percentage changes.
        if (cargando) return;

        try {
            CTTableFieldList detallelineas = fRegistroMto.getDetalleventas();
            Double base = 0d, iva = 0d, recargo=0d, total = 0d, puntoverde= 0d;
            Double importe=0d;

            // Each field of a line is parsed in its own try block, so one bad field only drops its
            // own share. If "base" fails to parse, importe stays 0 and that line adds no iva or
            // recargo.
            for (CTFieldList lineadetalle : detallelineas) {
                importe = 0d;
                try {   importe = Double.parseDouble(lineadetalle.getField("base").asString());
                    // When activadtocomercial is set, discounts are divided out instead of
                    // subtracted. For example, 100 with 10 then 5 gives 100/1.1/1.05 ≈ 86.58,
                    // against 85.5 on the other branch.
                    if (factivadtocomercial) {
                        importe = Devuelve_importe_comercial_de_descuento(importe, fdescuento);
                        importe = Devuelve_importe_comercial_de_descuento(importe, fdescuentopp);
                    } else {
                        importe = Devuelve_total_menos_porcentaje(importe, fdescuento);
                        importe = Devuelve_total_menos_porcentaje(importe, fdescuentopp);
                    }
                    base += importe;
                }catch(Exception err) {}
                try {
                    if (fclientetieneiva) {
                        Double porcientoiva = Double.parseDouble(lineadetalle.getField("porcientoiva").asString());
                        iva += (importe - Devuelve_total_menos_porcentaje(importe, porcientoiva));
                    } else {
                        // Without iva the accumulator is held at zero, and fiva is also forced to
                        // 0 after the loop.
                        iva = 0d;
                    }
                }catch(Exception err) {}
                try {
                    // Recargo counts only when the client has both iva and the recargo flag.
                    // Otherwise its accumulator is held at zero.
                    if (fclientetieneiva && fclientetienere) {
                        Double porcientore = Double.parseDouble(lineadetalle.getField("porcientore").asString());
                        recargo += (importe - Devuelve_total_menos_porcentaje(importe, porcientore));
                    } else {
                        recargo = 0d;
                    }
                }catch(Exception err) {}
                try {
                    Double imppunotverde = Double.parseDouble(lineadetalle.getField("imppuntoverde").asString());
                    puntoverde += imppunotverde;
                }catch(Exception err) {}


            }


            // puntoverde is rounded to the resulting-amount decimals before it is shown and
            // stored.
            fpuntoverde = puntoverde;
            fpuntoverde = Utilidades.rounddouble(fpuntoverde,fdecimales_preciosresultantes);
            etpuntoverde.setText(Utilidades.mostrarDatoDecimal(fpuntoverde.toString(),fdecimales_preciosresultantes));

            // fbase keeps the unrounded sum and is only formatted for display. That unrounded
            // value is what gets saved and what the irpf and recfinan amounts are computed from.
            fbase = base;
            String sbase = Utilidades.mostrarDatoDecimal(base.toString(),fdecimales_preciosparciales);
            etbase.setText(sbase);
            // base minus base reduced by firpf equals base * firpf/100. For example, 85.5 with 15
            // gives 12.825 before rounding.
            fimporteirpf = fbase-Devuelve_total_menos_porcentaje(fbase, firpf);
            fimporteirpf = Utilidades.rounddouble(fimporteirpf,fdecimales_preciosresultantes);
            String simporteirpf = Utilidades.mostrarDatoDecimal(fimporteirpf.toString(), fdecimales_preciosresultantes);
            etimporteirpf.setText(simporteirpf);
            fimprecfinan = fbase-Devuelve_total_menos_porcentaje(fbase, frecfinanciero);
            fimprecfinan = Utilidades.rounddouble(fimprecfinan,fdecimales_preciosresultantes);
            String simprecfinan = Utilidades.mostrarDatoDecimal(fimprecfinan.toString(), fdecimales_preciosresultantes);
            etimprecfinan.setText(simprecfinan);

            // The total adds the unrounded base, iva and recargo, leaving out whichever the client
            // flags exclude, and is then rounded once into ftotal.
            total += base;
            if (fclientetieneiva) {
                total += iva;
                fiva = iva;
                if (fclientetienere) {
                    total+= recargo;
                    frecargo = recargo;
                } else {
                    frecargo = 0d;
                }
            } else {
                fiva = 0d;
                frecargo = 0d;
            }

            ftotal = total;
            ftotal = Utilidades.rounddouble(ftotal,fdecimales_preciosresultantes);
            String siva = Utilidades.mostrarDatoDecimal(fiva.toString(),fdecimales_preciosparciales);
            etiva.setText(siva);
            String srecargo = Utilidades.mostrarDatoDecimal(frecargo.toString(),fdecimales_preciosparciales);
            etrecargo.setText(srecargo);
            String stotal = Utilidades.mostrarDatoDecimal(ftotal.toString(),fdecimales_preciosresultantes);
            ettotal.setText(stotal);

            // Adds puntoverde and the recfinan amount to the rounded total and subtracts the irpf
            // amount. All three parts were already rounded, and the sum is rounded again.
            ftotaldocumento = ftotal + fpuntoverde + fimprecfinan - fimporteirpf;
            ftotaldocumento = Utilidades.rounddouble(ftotaldocumento,fdecimales_preciosresultantes);
            String stotaldocumento = Utilidades.mostrarDatoDecimal(ftotaldocumento.toString(),fdecimales_preciosresultantes);
            ettotaldocumento.setText(stotaldocumento);

        } catch(Exception err) {
            // Reached only for errors outside the per-field try blocks. Fields written before the
            // failure keep their new values.
            Utilidades.muestraMensajeToast(AgoraERP.getAppContext(),getResources().getString(R.string.errordecalculo));
        }
    }
    private void calculaimportesOLD() {
        if (cargando) return;
        try {
            if (factivadtocomercial) {
                fbase = Devuelve_importe_comercial_de_descuento(fbase, fdescuento);
                fbase = Devuelve_importe_comercial_de_descuento(fbase, fdescuentopp);
            } else {
                fbase = Devuelve_total_menos_porcentaje(fbase, fdescuento);
                fbase = Devuelve_total_menos_porcentaje(fbase, fdescuentopp);
            }
            String sbase = Utilidades.mostrarDatoDecimal(fbase.toString(),fdecimales_preciosparciales);
            etbase.setText(sbase);

            if (factivadtocomercial) {
                fimporteirpf = fbase - Devuelve_total_menos_porcentaje(fbase, firpf);
            } else {
                fimporteirpf = fbase - Devuelve_total_menos_porcentaje(fbase, firpf);
            }
            String simporteirpf = Utilidades.mostrarDatoDecimal(fimporteirpf.toString(), fdecimales_preciosresultantes);
            etimporteirpf.setText(simporteirpf);


            fimprecfinan = fbase - Devuelve_total_menos_porcentaje(fbase, frecfinanciero);
            String simprecfinan = Utilidades.mostrarDatoDecimal(fimprecfinan.toString(), fdecimales_preciosresultantes);
            etimprecfinan.setText(simprecfinan);


            String siva = Utilidades.mostrarDatoDecimal(fiva.toString(),fdecimales_preciosparciales);
            etiva.setText(siva);

            String srecargo = Utilidades.mostrarDatoDecimal(frecargo.toString(),fdecimales_preciosparciales);
            etrecargo.setText(srecargo);

            ftotal = fbase + fiva + frecargo;
            String stotal = Utilidades.mostrarDatoDecimal(ftotal.toString(),fdecimales_preciosresultantes);
            ettotal.setText(stotal);


            ftotaldocumento = ftotal + fpuntoverde + fimprecfinan - fimporteirpf;
            String stotaldocumento = Utilidades.mostrarDatoDecimal(ftotaldocumento.toString(),fdecimales_preciosresultantes);
            ettotaldocumento.setText(stotaldocumento);

        }catch(Exception err) {
            Utilidades.muestraMensajeToast(AgoraERP.getAppContext(),getResources().getString(R.string.errordecalculo));
        }
    }
    /**
     * Sets cargando, fills the header texts, reads the client flags and decimals first (the amount
     * formatting below depends on them), then fills the lookups, percentages and stored amounts
     * from row 0. It finishes by clearing the flag and enabling controls for the current mode.
     */
    public void cargaRegistroMto() {
        cargando = true;
        if (modo_insert()) {

            // In insert mode only the document title is shown, and the client header text is left
            // unchanged.
            tvpresupuestocabecera.setText(getRegistroMto().getTituloDocumento(getActivity()));


        } else {
            // Builds a header of the form "Id:<id> - <date> - <title text> <label>: <number>". The
            // id column name is "id" followed by the master table name.
            tvpresupuestocabecera.setText( "Id:" + getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"id" + getRegistroMto().getNombreTablaMaestra()).asString() + " - " +
                    getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"fecha").asDateString(getActivity())+ " - " +
                    getRegistroMto().getTextoParaTituloDocumento(getActivity()) + " " + getResources().getString(R.string.eneo) + ": " +
                    getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"numero").asString());
            tvclientecabecera.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"clientes").asString() );
        }

        fidclientes = getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"idclientes").asString();
        // A regimeniva of 0 means the client pays iva, and any other value clears the flag.
        // recargocli and activadtocomercial are set only when their value is exactly 1.
        if (getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"regimeniva").asInteger()==0)
            fclientetieneiva = true;
        else
            fclientetieneiva = false;
        if (getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"recargocli").asInteger()==1)
            fclientetienere = true;
        else
            fclientetienere = false;

        if (getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"activadtocomercial").asInteger()==1)
            factivadtocomercial = true;
        else
            factivadtocomercial = false;

        try {
            // A decimals value that does not parse falls back to 2.
            fdecimales_preciosparciales = Integer.parseInt(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"pu_decimales").asString());
        }catch(Exception err) {
            fdecimales_preciosparciales = 2;
        }
        try {
            fdecimales_preciosresultantes = Integer.parseInt(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "rs_decimales").asString());
        }catch(Exception err) {
            fdecimales_preciosresultantes = 2;
        }




        // The visible name goes in the text and the id goes in the tag. actualizaRegistroMto reads
        // the tag back through idTagTovalue.
        etagentes.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"agentes").asString());
        etagentes.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"idagentes").asString());

        etdeparusr.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"deparusr").asString());
        etdeparusr.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"iddeparusr").asString());

        ettransportistas.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"transportistas").asString());
        ettransportistas.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"idtransportistas").asString());



        // Every stored number below falls back to 0 when its field does not parse. The percentages
        // and commission are always shown with 2 decimals.
        try {
            fcomision=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"comision").asString());
        } catch (Exception err) {
            fcomision=0d;
        }
        etcomision.setText(Utilidades.mostrarDatoDecimal(fcomision.toString(),2));

        try {
            fdescuento=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"descuento").asString());
        } catch (Exception err) {
            fdescuento=0d;
        }
        // This setText fires twdescuento, but because cargando is true only validation and the
        // error state run.
        etdescuento.setText(Utilidades.mostrarDatoDecimal(fdescuento.toString(),2));


        try {
            fdescuentopp=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"descuentopp").asString());
        } catch (Exception err) {
            fdescuentopp=0d;
        }
        etdescuentopp.setText(Utilidades.mostrarDatoDecimal(fdescuentopp.toString(),2));

        try {
            firpf=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"irpf").asString());
        } catch (Exception err) {
            firpf=0d;
        }
        etirpf.setText(Utilidades.mostrarDatoDecimal(firpf.toString(),2));


        try {
            frecfinanciero=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"recfinanciero").asString());
        } catch (Exception err) {
            frecfinanciero=0d;
        }
        etrecfinanciero.setText(Utilidades.mostrarDatoDecimal(frecfinanciero.toString(),2));

        try {
            fbase=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"base").asString());
        } catch (Exception err) {
            fbase=0d;
        }
        // Stored amounts are displayed as saved rather than recomputed. The stored iva and recargo
        // use the partial decimals, while the totals, puntoverde, irpf and recfinan amounts use
        // the resulting decimals.
        etbase.setText(Utilidades.mostrarDatoDecimal(fbase.toString(),fdecimales_preciosparciales));

        try {
            fiva=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"iva").asString());
        } catch (Exception err) {
            fiva=0d;
        }
        etiva.setText(Utilidades.mostrarDatoDecimal(fiva.toString(),fdecimales_preciosparciales));

        try {
            frecargo=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"recargo").asString());
        } catch (Exception err) {
            frecargo=0d;
        }
        etrecargo.setText(Utilidades.mostrarDatoDecimal(frecargo.toString(),fdecimales_preciosparciales));

        try {
            ftotal=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"total").asString());
        } catch (Exception err) {
            ftotal=0d;
        }
        ettotal.setText(Utilidades.mostrarDatoDecimal(ftotal.toString(),fdecimales_preciosresultantes));

        try {
            ftotaldocumento=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"totaldocumento").asString());
        } catch (Exception err) {
            ftotaldocumento=0d;
        }
        ettotaldocumento.setText(Utilidades.mostrarDatoDecimal(ftotaldocumento.toString(),fdecimales_preciosresultantes));

        try {
            fpuntoverde=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"puntoverde").asString());
        } catch (Exception err) {
            fpuntoverde=0d;
        }
        etpuntoverde.setText(Utilidades.mostrarDatoDecimal(fpuntoverde.toString(),fdecimales_preciosresultantes));

        try {
            fimporteirpf=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"importeirpf").asString());
        } catch (Exception err) {
            fimporteirpf=0d;
        }
        etimporteirpf.setText(Utilidades.mostrarDatoDecimal(fimporteirpf.toString(),fdecimales_preciosresultantes));

        try {
            fimprecfinan=Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"imprecfinan").asString());
        } catch (Exception err) {
            fimprecfinan=0d;
        }
        etimprecfinan.setText(Utilidades.mostrarDatoDecimal(fimprecfinan.toString(),fdecimales_preciosresultantes));


        // The flag must be cleared before editing starts, or later edits would neither update the
        // fields nor recompute. Controls are editable only in insert or update mode.
        cargando = false;
        habilitaControlesEdicion(((modo_insert()) || (modo_update())) );
    }

    @Override
    public void onPause() {
        // Writes the fields into the shared record before the fragment leaves the foreground, so
        // the activity sees the latest values.
        actualizaRegistroMto();
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Copies the lookup names and tag ids, the percentages, commission and every computed amount
     * into row 0 as Double.toString strings, for example 85.5 becomes "85.5". Each lookup view
     * must already carry a tag, set by cargaRegistroMto or onActivityResult, because
     * getTag().toString() is called on it.
     */
    public void actualizaRegistroMto() {
        if (modo_insert() || true) {

            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idagentes").setValue(Utilidades.idTagTovalue(etagentes.getTag().toString()));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"agentes").setValue(etagentes.getText().toString());

            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"iddeparusr").setValue(Utilidades.idTagTovalue(etdeparusr.getTag().toString()));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"deparusr").setValue(etdeparusr.getText().toString());

            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idtransportistas").setValue(Utilidades.idTagTovalue(ettransportistas.getTag().toString()));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"transportistas").setValue(ettransportistas.getText().toString());


            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"comision").setValue(Double.toString(fcomision));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"descuento").setValue(Double.toString(fdescuento));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"descuentopp").setValue(Double.toString(fdescuentopp));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"irpf").setValue(Double.toString(firpf));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"recfinanciero").setValue(Double.toString(frecfinanciero));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"importeirpf").setValue(Double.toString(fimporteirpf));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"imprecfinan").setValue(Double.toString(fimprecfinan));


            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"iva").setValue(Double.toString(fiva));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"recargo").setValue(Double.toString(frecargo));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"base").setValue(Double.toString(fbase));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"total").setValue(Double.toString(ftotal));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"puntoverde").setValue(Double.toString(fpuntoverde));
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"totaldocumento").setValue(Double.toString(ftotaldocumento));

        }
    }

    /**
     * The commission and all computed amounts are always disabled. The discount buttons, irpf,
     * recfinanciero and the carrier lookup also need a client id other than "" or "-1". The agent
     * lookup is blocked, and its icon hidden, when getSololosmiosAsBoolean is true. The department
     * lookup depends only on habilitados.
     */
    public void habilitaControlesEdicion(Boolean habilitados) {
        // Unboxing here means a null argument throws NullPointerException.
        boolean habs=habilitados;
        etcomision.setEnabled(false);
        btndescuentodoc.setEnabled(habs && !fidclientes.equals("") && !fidclientes.equals("-1"));
        btndescuentopp.setEnabled(habs && !fidclientes.equals("") && !fidclientes.equals("-1"));
        etirpf.setEnabled(habs && !fidclientes.equals("") && !fidclientes.equals("-1"));
        etrecfinanciero.setEnabled(habs && !fidclientes.equals("") && !fidclientes.equals("-1"));

        etpuntoverde.setEnabled(false);
        etimporteirpf.setEnabled(false);
        etimprecfinan.setEnabled(false);
        etbase.setEnabled(false);
        etiva.setEnabled(false);
        etrecargo.setEnabled(false);
        ettotal.setEnabled(false);
        ettotaldocumento.setEnabled(false);

        etagentes.setEnabled(habs && !contextoApp.getSololosmiosAsBoolean());
        imgbuscaragentes.setEnabled(habs && !contextoApp.getSololosmiosAsBoolean());
        if (habs && !contextoApp.getSololosmiosAsBoolean())
            imgbuscaragentes.setVisibility(View.VISIBLE);
        else
            imgbuscaragentes.setVisibility(View.GONE);

        etdeparusr.setEnabled(habs);
        imgbuscardeparusr.setEnabled(habs);

        ettransportistas.setEnabled(habs && !fidclientes.equals("") && !fidclientes.equals("-1"));
        imgbuscartransportistas.setEnabled(habs && !fidclientes.equals("") && !fidclientes.equals("-1"));
    }


    /**
     * Only a focus gain opens a lookup, and losing focus does nothing. If focusfromothercontrol is
     * set, one focus gain is consumed and the flag is reset. Views with other ids are ignored.
     */
    public void onFocusChangeGeneral(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etagentes:
            case R.id.etdeparusr:
            case R.id.ettransportistas:
                if (focusfromothercontrol && hasFocus) {
                    focusfromothercontrol=false;
                    return;
                } else {
                    if (hasFocus) {
                        onClickGeneral(v);
                    }
                }
        }
    }

    /**
     * Each lookup starts BuscadorFromDB with its table name, the "titulo" column, no null choice,
     * no "all" option and a window title. The request code sent with it chooses the branch in
     * onActivityResult. The icon ids are listed too, so either the field or its icon can start the
     * search.
     */
    public void onClickGeneral(View v) {
        Intent mibuscador;
        switch (v.getId()) {
            case R.id.etagentes:
            case R.id.ivbuscaragentes:
                mibuscador = new Intent(getActivity(), BuscadorFromDB.class);
                mibuscador.putExtra("tabla", "agentes");
                mibuscador.putExtra("columna", "titulo");
                mibuscador.putExtra("admitenull", false);
                mibuscador.putExtra("mostraropciontodos", false);
                mibuscador.putExtra("tituloventana", getResources().getString(R.string.agente));
                startActivityForResult(mibuscador, c_buscarAgentes);
                break;
            case R.id.etdeparusr:
            case R.id.ivbuscardeparusr:
                mibuscador = new Intent(getActivity(), BuscadorFromDB.class);
                mibuscador.putExtra("tabla", "deparusr");
                mibuscador.putExtra("columna", "titulo");
                mibuscador.putExtra("admitenull", false);
                mibuscador.putExtra("mostraropciontodos", false);
                mibuscador.putExtra("tituloventana", getResources().getString(R.string.departamento));
                startActivityForResult(mibuscador, c_buscarDeparusr);
                break;
            case R.id.ettransportistas:
            case R.id.ivbuscartransportistas:
                mibuscador = new Intent(getActivity(), BuscadorFromDB.class);
                mibuscador.putExtra("tabla", "transportistas");
                mibuscador.putExtra("columna", "titulo");
                mibuscador.putExtra("admitenull", false);
                mibuscador.putExtra("mostraropciontodos", false);
                mibuscador.putExtra("tituloventana", getResources().getString(R.string.transportistas));
                startActivityForResult(mibuscador, c_buscarTransportistas);
                break;
        }

    }



    /**
     * On RESULT_OK the returned id (default -1) goes into the tag as an Integer, while
     * cargaRegistroMto stores a String. The title goes into the text, and the record is updated at
     * once. Any other result code leaves the field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent datos) {
        super.onActivityResult(requestCode, resultCode, datos);
        if (requestCode == c_buscarAgentes) {
            if (resultCode == Activity.RESULT_OK) {
                int iID;
                iID = datos.getIntExtra("id",-1);
                etagentes.setTag(iID);
                String lvalor = datos.getStringExtra("titulo");
                etagentes.setText(lvalor);

                // Picking an agent reloads the commission from that agent's "comisioncontado"
                // column in the local SQLite data. A value that does not parse becomes 0.
                String comision = Utilidades.getFieldFromDBSqlite(AgoraERP.getAppContext(),"idagentes",iID,"comisioncontado","agentes");
                try {
                    fcomision=Double.parseDouble(comision);
                } catch (Exception err) {
                    fcomision=0d;
                }
                etcomision.setText(Utilidades.mostrarDatoDecimal(fcomision.toString(),2));

                actualizaRegistroMto();
            }
        }
        if (requestCode == c_buscarDeparusr) {
            if (resultCode == Activity.RESULT_OK) {
                int iID;
                iID = datos.getIntExtra("id",-1);
                etdeparusr.setTag(iID);
                String lvalor = datos.getStringExtra("titulo");
                etdeparusr.setText(lvalor);
                actualizaRegistroMto();
            }
        }
        if (requestCode == c_buscarTransportistas) {
            if (resultCode == Activity.RESULT_OK) {
                int iID;
                iID = datos.getIntExtra("id",-1);
                ettransportistas.setTag(iID);
                String lvalor = datos.getStringExtra("titulo");
                ettransportistas.setText(lvalor);
                actualizaRegistroMto();
            }
        }
        // Runs after every result, including a cancelled lookup, and keeps the soft keyboard
        // hidden when the fragment returns.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * The guard lets callers invoke this before onCreate or onCreateView have run. etagentes stays
     * null until the view is inflated.
     */
    public void saveData() {
        if (fRegistroMto != null && etagentes!=null)
            actualizaRegistroMto();
    }


    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
    }


    /**
     * Does nothing unless the activity is in editing mode. Any earlier "dialogcalculadora" is
     * removed so only one shows, and the transaction goes on the back stack. On accept, setText
     * first fires the field's TextWatcher, which validates and recomputes. The assignment that
     * follows then leaves the field holding the exact value the dialog returned.
     */
    private void ejecutaCalculadoraControl(int ponidcontrol,String ptitulo,Double pvalor) {
        if (!((actividadMto) getActivity()).getEditando()) return;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogcalculadora");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        cCalculadora dlg = cCalculadora.newInstance(ponidcontrol,ptitulo,pvalor);
        dlg.setIDialogFragmentCalculadora(new cCalculadora.IDialogFragmentCalculadora() {
            @Override
            public void manejadorDialogFragmentCalculadoraClose(DialogInterface oIDialogo,int pidcontrol,boolean paceptado,Double pvalor){
                if (paceptado) {
                    String tmpvalor = Utilidades.mostrarDatoDecimalCantidades(String.valueOf(pvalor));
                    switch (pidcontrol) {
                        case (R.id.btndescuentodoc):
                            etdescuento.setText(tmpvalor);
                            fdescuento=pvalor;
                            break;
                        case (R.id.btndescuentopp):
                            etdescuentopp.setText(tmpvalor);
                            fdescuentopp=pvalor;
                            break;
                    }
                }
            };
        });
        dlg.show(ft, "dialogcalculadora");
    }
    /**
     * Passes the current discount as the calculator's starting value. Both buttons use the same
     * descuento title string, and the view id tells the dialog callback which field to fill.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.btndescuentodoc):
                this.ejecutaCalculadoraControl(v.getId(),getString(R.string.descuento),fdescuento);
                break;
            case (R.id.btndescuentopp):
                this.ejecutaCalculadoraControl(v.getId(),getString(R.string.descuento),fdescuentopp);
                break;
        }
    }
}
