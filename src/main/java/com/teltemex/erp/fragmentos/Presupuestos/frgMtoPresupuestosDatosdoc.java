/*
 * Edits and shows the document-level figures of one budget record: agent, department, carrier,
 * commission, the discount, early-payment discount, IRPF and financial surcharge percentages, and
 * the totals derived from them. The record comes from the hosting maintenance activity; onStart
 * copies its first header row into the fields and controls, and onPause writes the fields back to
 * that row. While a load runs, the `cargando` flag stops the text watchers and `calculaimportes`
 * from overwriting the loaded values. A valid percentage edit recomputes base, VAT, surcharge,
 * IRPF, financial surcharge and document total from the detail lines. Agent, department and
 * carrier are picked in `BuscadorFromDB`; `onActivityResult` stores the returned id in the
 * control's tag and its title in the text.
 */
package com.teltemex.erp.fragmentos.Presupuestos;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Presupuestos.CPresuclic;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;

/**
 * Fragment for the document-data page of the budget maintenance screen; it expects its host
 * activity to be an `actividadMto` whose record is a `CPresuclic`.
 */
public class frgMtoPresupuestosDatosdoc extends Fragment {
    private final String LOG_TAG = "test";
    /**
     * True only inside cargaRegistroMto; while set, the text watchers skip copying the control
     * text into the amount fields, and calculaimportes returns at once.
     */
    private boolean cargando = false;
    /**
     * Record being maintained, taken from the host activity in onCreate; each read and write uses
     * row 0 of its getPresuclic() table.
     */
    protected CPresuclic fRegistroMto;
    TextView tvpresupuestocabecera,tvclientecabecera;
    ScrollView scrollmto;
    EditText etagentes,etdeparusr,ettransportistas,etcomision,etdescuento,etdescuentopp,etirpf,etimporteirpf,
            etrecfinanciero,etimprecfinan,etbase,etiva,etrecargo,ettotal,etpuntoverde,ettotaldocumento;
    /**
     * One flag per editable percentage control; each is set by that control's text watcher, and
     * validaDatos requires all four. They start true, so a form nobody has touched is valid.
     */
    boolean ok_etdescuento=true,ok_etdescuentopp=true,ok_etirpf=true,ok_etrecfinanciero=true;

    ImageView imgbuscaragentes,imgbuscardeparusr,imgbuscartransportistas;

    Boolean focusfromothercontrol=false;  // Si está activo, el siguiente foco recibido no abre el buscador

    /**
     * Client id read from the record; while it is "" or "-1", habilitaControlesEdicion keeps the
     * percentage controls and the carrier search disabled.
     */
    String fidclientes="";
    /**
     * Client rules set in cargaRegistroMto: VAT applies when regimeniva is 0, the equivalence
     * surcharge when recargocli is 1 (and only if VAT applies too), and discounts are worked back
     * as commercial amounts when activadtocomercial is 1.
     */
    boolean fclientetieneiva=true, fclientetienere=false,factivadtocomercial = false;
    /**
     * Decimals used for display and rounding: "parciales" for base, VAT and surcharge,
     * "resultantes" for the rounded results and totals; both fall back to 2 when the record value
     * does not parse.
     */
    int fdecimales_preciosparciales=2,fdecimales_preciosresultantes=2;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to know which
     * control the search result belongs to.
     */
    private final int c_buscarAgentes=1;
    private final int c_buscarDeparusr=2;
    private final int c_buscarTransportistas=3;

    /**
     * Working copies of the header amounts; percentages are kept as 0–100 values, and
     * actualizaRegistroMto writes all of them back to the record with Double.toString.
     */
    Double fcomision=0.0,fdescuento=0.0,fdescuentopp=0.0,firpf=0.0,frecfinanciero=0.0,fbase=0.0,fiva=0.0,frecargo=0.0,ftotal=0.0,fpuntoverde=0.0,
        fimporteirpf=0.0,fimprecfinan=0.0,ftotaldocumento=0.0;

    /**
     * Must run before anything that reads fRegistroMto, so onCreate calls it before the view
     * exists.
     */
    protected void assignRegistro() {
        fRegistroMto = getRegistroMto();
    }
    /**
     * Casts both the activity and its record; a host other than actividadMto, or a record other
     * than CPresuclic, fails here with ClassCastException.
     */
    private CPresuclic getRegistroMto() {
        return (CPresuclic) ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }

    /**
     * The modo_* checks compare the record's current action with the maintenance constants;
     * getAccionMto() is unboxed for the comparison, so a null action would throw.
     */
    private boolean modo_view(){
        return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_VIEW.intValue());
    }
    private boolean modo_insert(){
        return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT.intValue());
    }
    private boolean modo_update(){
        return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_UPDATE.intValue());
    }
    private boolean modo_delete(){
        return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_DELETE.intValue());
    }


    /**
     * The record is assigned before super.onCreate so it is ready for onCreateView and onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Se toman los datos pasados por la actividad
        assignRegistro();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.mto_presupuestos_datosdoc, container, false);


        // Views are looked up once here and kept in fields, which all the other methods use
        // directly.
        scrollmto=(ScrollView)rootView.findViewById(R.id.scroll_mto_presupuestos_datosdoc);

        tvpresupuestocabecera = (TextView) rootView.findViewById(R.id.tvpresupuestocabecera);
        tvclientecabecera = (TextView) rootView.findViewById(R.id.tvclientecabecera);


        // Every amount label gets the same fixed currency symbol literal, whatever the record
        // holds.
        TextView tvlabelmonedabase = (TextView) rootView.findViewById(R.id.tvlabelmonedabase);
        tvlabelmonedabase.setText("\u20ac");
        TextView tvlabelmonedaiva = (TextView) rootView.findViewById(R.id.tvlabelmonedaiva);
        tvlabelmonedaiva.setText("\u20ac");
        TextView tvlabelmonedarecargo = (TextView) rootView.findViewById(R.id.tvlabelmonedarecargo);
        tvlabelmonedarecargo.setText("\u20ac");
        TextView tvlabelmonedatotal = (TextView) rootView.findViewById(R.id.tvlabelmonedatotal);
        tvlabelmonedatotal.setText("\u20ac");
        TextView tvlabelmonedatotaldocumento = (TextView) rootView.findViewById(R.id.tvlabelmonedatotaldocumento);
        tvlabelmonedatotaldocumento.setText("\u20ac");
        TextView tvlabelmonedaimporteirpf = (TextView) rootView.findViewById(R.id.tvlabelmonedaimporteirpf);
        tvlabelmonedaimporteirpf.setText("\u20ac");
        TextView tvlabelmonedaimprecfinan = (TextView) rootView.findViewById(R.id.tvlabelmonedaimprecfinan);
        tvlabelmonedaimprecfinan.setText("\u20ac");
        TextView tvlabelmonedapuntoverde = (TextView) rootView.findViewById(R.id.tvlabelmonedapuntoverde);
        tvlabelmonedapuntoverde.setText("\u20ac");

        etdescuento = (EditText) rootView.findViewById(R.id.etdescuento);
        // Accepts only non-empty text that Utilidades accepts as a decimal and whose value is
        // between 0 and 100; for example "12,5" or "12.5" is accepted or rejected as
        // guardarDatoDecimal normalises it. Invalid text only sets an error and clears the flag,
        // leaving fdescuento at its last good value.
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String valor = s.toString();
                String mensaje = getResources().getString(R.string.valornovalido);
                boolean okdato = ((valor.length() != 0) && (Utilidades.isFloat(Utilidades.guardarDatoDecimal(valor))) && (Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) >= 0.0) && (Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) <= 100.0));
                if (okdato == false) {
                    ok_etdescuento=false;
                    etdescuento.setError(mensaje);
                } else {
                    ok_etdescuento=true;
                    etdescuento.setError(null);
                    // When cargando is set, the value read from the record in cargaRegistroMto is
                    // kept rather than the displayed text; calculaimportes is still called, but it
                    // returns at once while cargando is set.
                    if(cargando==false) fdescuento=Double.parseDouble(Utilidades.guardarDatoDecimal(valor));
                    calculaimportes();
                }
            }
        };
        etdescuento.addTextChangedListener(tw);

        etdescuentopp = (EditText) rootView.findViewById(R.id.etdescuentopp);
        // Same validation and recalculation as the discount watcher, applied to the early-payment
        // discount.
        TextWatcher twdescuentopp = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String valor = s.toString();
                String mensaje = getResources().getString(R.string.valornovalido);
                boolean okdato = ((valor.length() != 0) && (Utilidades.isFloat(Utilidades.guardarDatoDecimal(valor))) && (Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) >= 0.0) && (Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) <= 100.0));
                if (okdato == false) {
                    ok_etdescuentopp=false;
                    etdescuentopp.setError(mensaje);
                } else {
                    ok_etdescuentopp=true;
                    etdescuentopp.setError(null);
                    if(cargando==false) fdescuentopp=Double.parseDouble(Utilidades.guardarDatoDecimal(valor));
                    calculaimportes();
                }
            }
        };
        etdescuentopp.addTextChangedListener(twdescuentopp);

        etirpf = (EditText) rootView.findViewById(R.id.etirpf);
        // Same 0–100 validation; the IRPF percentage is applied to the whole discounted base in
        // calculaimportes.
        TextWatcher twirpf = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String valor = s.toString();
                String mensaje = getResources().getString(R.string.valornovalido);
                boolean okdato=((valor.length() != 0) && (Utilidades.isFloat(Utilidades.guardarDatoDecimal(valor))) && (Double.parseDouble(Utilidades.guardarDatoDecimal(valor))>=0.0) && (Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) <= 100.0));
                if (okdato == false) {
                    ok_etirpf=false;
                    etirpf.setError(mensaje);
                } else {
                    ok_etirpf=true;
                    etirpf.setError(null);
                    if(cargando==false) firpf=Double.parseDouble(Utilidades.guardarDatoDecimal(valor));
                    calculaimportes();
                }
            }
        };
        etirpf.addTextChangedListener(twirpf);

        etrecfinanciero = (EditText) rootView.findViewById(R.id.etrecfinanciero);
        // Same 0–100 validation; the financial surcharge percentage is applied to the whole
        // discounted base in calculaimportes.
        TextWatcher twrecfinanciero = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String valor = s.toString();
                String mensaje = getResources().getString(R.string.valornovalido);
                boolean okdato = ((valor.length() != 0) && (Utilidades.isFloat(Utilidades.guardarDatoDecimal(valor))) && (Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) >= 0.0) && (Double.parseDouble(Utilidades.guardarDatoDecimal(valor)) <= 100.0));
                if (okdato == false) {
                    ok_etrecfinanciero=false;
                    etrecfinanciero.setError(mensaje);
                } else {
                    ok_etrecfinanciero=true;
                    etrecfinanciero.setError(null);
                    if(cargando==false) frecfinanciero=Double.parseDouble(Utilidades.guardarDatoDecimal(valor));
                    calculaimportes();
                }
            }
        };
        etrecfinanciero.addTextChangedListener(twrecfinanciero);


        // Commission and all derived amounts are read-only; habilitaControlesEdicion always
        // disables them, and they are only filled in from code.
        etcomision = (EditText) rootView.findViewById(R.id.etcomision);
        etbase = (EditText) rootView.findViewById(R.id.etbase);
        etiva = (EditText) rootView.findViewById(R.id.etiva);
        etrecargo = (EditText) rootView.findViewById(R.id.etrecargo);
        ettotal = (EditText) rootView.findViewById(R.id.ettotal);
        etpuntoverde = (EditText) rootView.findViewById(R.id.etpuntoverde);
        etimporteirpf = (EditText) rootView.findViewById(R.id.etimporteirpf);
        etimprecfinan = (EditText) rootView.findViewById(R.id.etimprecfinan);
        ettotaldocumento = (EditText) rootView.findViewById(R.id.ettotaldocumento);

        // Tapping the text or giving it focus opens the agent search; the tag holds the chosen
        // agent id, which actualizaRegistroMto converts with Utilidades.idTagTovalue.
        etagentes = (EditText) rootView.findViewById(R.id.etagentes);
        etagentes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etagentes.setOnFocusChangeListener(new View.OnFocusChangeListener() { // Cambio de foco en el control
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscaragentes = (ImageView) rootView.findViewById(R.id.ivbuscaragentes);
        imgbuscaragentes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing focus first makes requestFocus raise a fresh focus gain, so the search
                // opens through onFocusChangeGeneral even when the text already had focus.
                etagentes.clearFocus();
                etagentes.requestFocus();
            }
        });


        etdeparusr = (EditText) rootView.findViewById(R.id.etdeparusr);
        etdeparusr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etdeparusr.setOnFocusChangeListener(new View.OnFocusChangeListener() { // Cambio de foco en el control
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscardeparusr = (ImageView) rootView.findViewById(R.id.ivbuscardeparusr);
        imgbuscardeparusr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etdeparusr.clearFocus();
                etdeparusr.requestFocus();
            }
        });

        ettransportistas = (EditText) rootView.findViewById(R.id.ettransportistas);
        ettransportistas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        ettransportistas.setOnFocusChangeListener(new View.OnFocusChangeListener() { // Cambio de foco en el control
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscartransportistas = (ImageView) rootView.findViewById(R.id.ivbuscartransportistas);
        imgbuscartransportistas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ettransportistas.clearFocus();
                ettransportistas.requestFocus();
            }
        });

        // On first creation fidclientes is still "", so the client-dependent controls start
        // disabled; cargaRegistroMto runs this check again once the client is known.
        habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());
        if (this.modo_insert()) {
            etdescuento.requestFocus();
            // The "simple budgets" preference hides the commission and amount-detail rows, and
            // only when inserting a new budget.
            Preferencias preferencias = new Preferencias(AgoraERP.getAppContext(),false);
            boolean presupuestosimples = preferencias.getPresupuestosSimples();
            if (presupuestosimples)
            {
                TableLayout fila = (TableLayout) rootView.findViewById(R.id.filacomision);
                fila.setVisibility(View.GONE);

                fila = (TableLayout) rootView.findViewById(R.id.filadatosimporte);
                fila.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    /**
     * Posts the focus request 100 ms later on a Handler bound to the calling thread's looper, so
     * it runs after the current event has been handled; it must be called from a thread that has a
     * looper, such as the UI thread.
     */
    public void devuelveFoco(final  EditText et)
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                et.requestFocus();
            }
        }, 100);
    }

    /**
     * Reflects only what the four percentage watchers last saw; it does not read the controls
     * again.
     */
    public boolean validaDatos(){
        return ((ok_etdescuento) && (ok_etdescuentopp) && (ok_etirpf) && (ok_etrecfinanciero)) ;
    }




    /**
     * Loading happens on every start, so coming back from another activity reloads the controls
     * from the record, which onPause updated before leaving.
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
     * Applies a percentage reduction, for example total 200 and porcentaje 10 gives 200 × 0.9 =
     * 180. Subtracting the result from the original gives the percentage amount itself, which is
     * how VAT, surcharge, IRPF and financial surcharge are worked out.
     */
    private Double Devuelve_total_menos_porcentaje(Double total,Double porcentaje)
    {
        //Dado total y un porcentaje, el resultado es el total menos porcentaje.
        return (total*(1-(porcentaje/100)));
    }


    /**
     * Divides instead of multiplying: importe 110 and descuento 10 gives 110 / 1.1 = 100, whereas
     * the plain reduction of 110 by 10 % would give 99.
     */
    private Double Devuelve_importe_comercial_de_descuento(Double importe,Double descuento)
    {
        //Dado un importe y un descuento (no existe una comision aquí!) se obtiene el importe comercial tras aplicar
        // el descuento es decir que el importetotalcomision*100/importecomercial = 100+descuento
        return (importe/((descuento/100)+1));
    }


    /**
     * Rebuilds every derived amount from the detail lines and the current percentages, then
     * updates both the fields and the read-only controls. A failure of the whole block shows a
     * toast, and any amounts already assigned before the failure stay as they are.
     */
    public void calculaimportes(){
        if(cargando) return;
        //Los importes se obtienen como double de las líneas para calcular nuevos importes

        try {

            CTTableFieldList lineas=this.fRegistroMto.getDetalleventas();
            Double totalneto = 0.0;
            Double totalbase = 0.0;
            Double totaliva = 0.0;
            Double totalre = 0.0;
            Double totalpuntoverde = 0.0;
            // base se pone a cero en cada línea; si la actual no se puede leer, no aporta importe
            Double base = 0.0;
            // Each line's base gets both discounts in turn. For example base 100, descuento 10 and
            // descuentopp 5 gives 100 × 0.9 × 0.95 = 85.5 normally, or 100 / 1.1 / 1.05 ≈ 86.58 in
            // commercial mode.
            for (CTFieldList linea: lineas) {
                Double puntoverde=0.0;
                base = 0.0;

                try {
                    base = Double.parseDouble(linea.getField("base").asString());
                    if (factivadtocomercial)
                    {
                        base = Devuelve_importe_comercial_de_descuento(base,this.fdescuento);
                        base = Devuelve_importe_comercial_de_descuento(base,this.fdescuentopp);
                    } else {
                        base = Devuelve_total_menos_porcentaje(base,this.fdescuento);
                        base = Devuelve_total_menos_porcentaje(base,this.fdescuentopp);
                    }
                    totalbase=totalbase + base;
                }catch (Exception e) {}

                // A line whose green-point amount does not parse adds 0.
                try { puntoverde = Double.parseDouble(linea.getField("imppuntoverde").asString());  }catch (Exception e) {}
                totalpuntoverde=totalpuntoverde + puntoverde;

                // VAT is worked out per line on the discounted base with that line's rate: base
                // 85.5 at 21 % adds 85.5 − 85.5 × 0.79 = 17.955. A line whose rate does not parse
                // adds nothing.
                try {
                    if (this.fclientetieneiva) {
                        Double porcentaje = Double.parseDouble(linea.getField("porcientoiva").asString());
                        totaliva=totaliva + (base- Devuelve_total_menos_porcentaje(base,porcentaje));
                    } else { totaliva=0.0; }
                }catch (Exception e) {}

                // The equivalence surcharge is added per line on the same discounted base, and
                // only when the client has both VAT and surcharge.
                try {
                    if (this.fclientetieneiva && this.fclientetienere) {
                        Double porcentaje = Double.parseDouble(linea.getField("porcientore").asString());
                        totalre=totalre + (base- Devuelve_total_menos_porcentaje(base,porcentaje));
                    } else { totalre=0.0; }
                }catch (Exception e) {}
            }

            // Se almacena el valor y se muestra en control redondeo el importe, formateado
            this.fpuntoverde= Utilidades.rounddouble(totalpuntoverde,this.fdecimales_preciosresultantes);
            etpuntoverde.setText(Utilidades.mostrarDatoDecimal(fpuntoverde.toString(),this.fdecimales_preciosresultantes));

            // The base is kept and shown without rounding; the amounts after it are rounded to the
            // "resultantes" decimals.
            this.fbase= totalbase;
            etbase.setText(Utilidades.mostrarDatoDecimal(fbase.toString(), this.fdecimales_preciosparciales));

            // IRPF and financial surcharge are taken from the total base, not line by line: base
            // 1000 with firpf 15 gives importeirpf 150.
            this.fimporteirpf= Utilidades.rounddouble(fbase- Devuelve_total_menos_porcentaje(fbase,firpf),this.fdecimales_preciosresultantes);
            etimporteirpf.setText(Utilidades.mostrarDatoDecimal(fimporteirpf.toString(),this.fdecimales_preciosresultantes));

            this.fimprecfinan= Utilidades.rounddouble(fbase- Devuelve_total_menos_porcentaje(fbase,frecfinanciero),this.fdecimales_preciosresultantes);
            etimprecfinan.setText(Utilidades.mostrarDatoDecimal(fimprecfinan.toString(),this.fdecimales_preciosresultantes));

            // The net total is the base plus VAT when the client has VAT, plus the surcharge only
            // when it also has the surcharge; the fields for taxes that do not apply are set to 0.
            totalneto=totalbase;
            if (this.fclientetieneiva) {
                totalneto=totalneto + totaliva;
                this.fiva = totaliva;
                if (this.fclientetienere) {
                    totalneto=totalneto + totalre;
                    this.frecargo = totalre;
                } else { this.frecargo = 0.0; }
            } else { this.fiva=0.0; this.frecargo = 0.0; }

            this.ftotal = Utilidades.rounddouble(totalneto,this.fdecimales_preciosresultantes);
            etiva.setText(Utilidades.mostrarDatoDecimal(fiva.toString(), this.fdecimales_preciosparciales));
            etrecargo.setText(Utilidades.mostrarDatoDecimal(frecargo.toString(), this.fdecimales_preciosparciales));
            ettotal.setText(Utilidades.mostrarDatoDecimal(ftotal.toString(), this.fdecimales_preciosresultantes));

            // Document total = total + green point + financial surcharge − IRPF, for example 121 +
            // 2 + 1 − 15 = 109.
            this.ftotaldocumento=Utilidades.rounddouble((ftotal + fpuntoverde + fimprecfinan - fimporteirpf),this.fdecimales_preciosresultantes);
            ettotaldocumento.setText(Utilidades.mostrarDatoDecimal(ftotaldocumento.toString(),this.fdecimales_preciosresultantes));
        }
        catch (Exception ex)
        {
            Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), getResources().getString(R.string.errordecalculo));
        }
    }


    /**
     * Works on the stored fbase and the stored VAT and surcharge rather than on the detail lines,
     * assigning the discounted base back into fbase and then rebuilding the other totals from it.
     */
    private void calculaimportesOLD(){
        if(cargando) return;

        try {
            if (factivadtocomercial)
            {
                this.fbase=Devuelve_importe_comercial_de_descuento(this.fbase,this.fdescuento);
                this.fbase=Devuelve_importe_comercial_de_descuento(this.fbase,this.fdescuentopp);
            } else {
                this.fbase=Devuelve_total_menos_porcentaje(this.fbase,this.fdescuento);
                this.fbase=Devuelve_total_menos_porcentaje(this.fbase,this.fdescuentopp);
            }
            String strbase = Utilidades.mostrarDatoDecimal(fbase.toString(), this.fdecimales_preciosparciales);
            etbase.setText(strbase);

            if (factivadtocomercial)
            {   //se calcula un importe comercial menos el porcentaje (este será un porcentaje como para aplicar sobre un 100, no sobre un importe comercial)
                this.fimporteirpf = this.fbase-Devuelve_total_menos_porcentaje(this.fbase,this.firpf);
            } else {
                this.fimporteirpf = this.fbase-Devuelve_total_menos_porcentaje(this.fbase,this.firpf);
            }
            String strirpf = Utilidades.mostrarDatoDecimal(fimporteirpf.toString(), this.fdecimales_preciosresultantes);
            etimporteirpf.setText(strirpf);

            this.fimprecfinan = this.fbase-Devuelve_total_menos_porcentaje(this.fbase,this.frecfinanciero);
            String strrecfinan = Utilidades.mostrarDatoDecimal(fimprecfinan.toString(), this.fdecimales_preciosresultantes);
            etimprecfinan.setText(strrecfinan);

            String striva = Utilidades.mostrarDatoDecimal(this.fiva.toString(), this.fdecimales_preciosparciales);
            etiva.setText(striva);

            String strrecargo = Utilidades.mostrarDatoDecimal(this.frecargo.toString(), this.fdecimales_preciosparciales);
            etrecargo.setText(strrecargo);

            this.ftotal = this.fbase + this.fiva + this.frecargo;
            String strtotal = Utilidades.mostrarDatoDecimal(this.ftotal.toString(), this.fdecimales_preciosresultantes);
            ettotal.setText(strtotal);

            this.ftotaldocumento=this.ftotal + this.fpuntoverde+this.fimprecfinan - this.fimporteirpf;
            String strtotaldocumento=Utilidades.mostrarDatoDecimal(this.ftotaldocumento.toString(), this.fdecimales_preciosresultantes);
            ettotaldocumento.setText(strtotaldocumento);
        }
        catch (Exception ex)
        {
            Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), getResources().getString(R.string.errordecalculo));
        }
    }



    /**
     * Copies header row 0 of the record into fields and controls with cargando set, so the text
     * watchers neither replace the loaded amounts nor trigger a recalculation. Each amount that
     * does not parse becomes 0.0, so a partly filled record still loads.
     */
    public void cargaRegistroMto(){
        cargando = true;
        if (this.modo_insert())
        {
            // A new budget shows a fixed heading; an existing one shows id, date and number, plus
            // the client name on the second line.
            tvpresupuestocabecera.setText(getResources().getString(R.string.nuevopresupuestocliente));
        } else {
            tvpresupuestocabecera.setText("Id:" + getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idpresuclic").asString() + " - " +
                                        getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "fecha").asDateString(getActivity()) + " - " +
                                        getResources().getString(R.string.presupuesto) + " " + getResources().getString(R.string.eneo) + ": " + getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "numero").asString());
            tvclientecabecera.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "clientes").asString());
        }
        this.fidclientes = getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idclientes").asString();
        // These flags and decimal counts must be read before the amounts below, because the
        // amounts are formatted with them.
        if (getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "regimeniva").asInteger().intValue() == 0) {  this.fclientetieneiva = true; } else {  this.fclientetieneiva = false;  }
        if (getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "recargocli").asInteger().intValue() == 1) {  this.fclientetienere = true; } else {  this.fclientetienere = false;  }
        if (getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "activadtocomercial").asInteger().intValue() == 1) {  this.factivadtocomercial = true; } else {  this.factivadtocomercial = false;  }
        try { this.fdecimales_preciosparciales=Integer.parseInt(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "pu_decimales").asString()); } catch (Exception e) {this.fdecimales_preciosparciales=2;}
        try { this.fdecimales_preciosresultantes=Integer.parseInt(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "rs_decimales").asString()); } catch (Exception e) {this.fdecimales_preciosresultantes=2;}

        // Each lookup control gets its name as text and its id as tag; actualizaRegistroMto reads
        // the tag back and converts it with Utilidades.idTagTovalue.
        etagentes.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "agentes").asString());
        etagentes.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idagentes").asString());
        etdeparusr.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "deparusr").asString());
        etdeparusr.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "iddeparusr").asString());
        ettransportistas.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "transportistas").asString());
        ettransportistas.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idtransportistas").asString());

        try { this.fcomision=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "comision").asString()); } catch (Exception e) {this.fcomision=0.0;}
        // Percentages are always shown with 2 decimals, whatever the record's decimal settings.
        etcomision.setText(Utilidades.mostrarDatoDecimal(this.fcomision.toString(), 2));

        try { this.fdescuento=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "descuento").asString()); } catch (Exception e) {this.fdescuento=0.0;}
        etdescuento.setText(Utilidades.mostrarDatoDecimal(this.fdescuento.toString(), 2));

        try { this.fdescuentopp=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "descuentopp").asString()); } catch (Exception e) {this.fdescuentopp=0.0;}
        etdescuentopp.setText(Utilidades.mostrarDatoDecimal(this.fdescuentopp.toString(), 2));

        try { this.firpf=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "irpf").asString()); } catch (Exception e) {this.firpf=0.0;}
        etirpf.setText(Utilidades.mostrarDatoDecimal(this.firpf.toString(), 2));

        try { this.frecfinanciero=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "recfinanciero").asString()); } catch (Exception e) {this.frecfinanciero=0.0;}
        etrecfinanciero.setText(Utilidades.mostrarDatoDecimal(this.frecfinanciero.toString(), 2));

        try { this.fbase=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "base").asString()); } catch (Exception e) {this.fbase=0.0;}
        etbase.setText(Utilidades.mostrarDatoDecimal(this.fbase.toString(), this.fdecimales_preciosparciales));

        try { this.fiva=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "iva").asString()); } catch (Exception e) {this.fiva=0.0;}
        etiva.setText(Utilidades.mostrarDatoDecimal(this.fiva.toString(), this.fdecimales_preciosparciales));

        try { this.frecargo=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "recargo").asString()); } catch (Exception e) {this.frecargo=0.0;}
        etrecargo.setText(Utilidades.mostrarDatoDecimal(this.frecargo.toString(), this.fdecimales_preciosparciales));

        try { this.ftotal=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "total").asString()); } catch (Exception e) {this.ftotal=0.0;}
        ettotal.setText(Utilidades.mostrarDatoDecimal(this.ftotal.toString(), this.fdecimales_preciosresultantes));

        try { this.ftotaldocumento=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "totaldocumento").asString()); } catch (Exception e) {this.ftotaldocumento=0.0;}
        ettotaldocumento.setText(Utilidades.mostrarDatoDecimal(this.ftotaldocumento.toString(), this.fdecimales_preciosresultantes));

        try { this.fpuntoverde=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "puntoverde").asString()); } catch (Exception e) {this.fpuntoverde=0.0;}
        etpuntoverde.setText(Utilidades.mostrarDatoDecimal(this.fpuntoverde.toString(), this.fdecimales_preciosresultantes));

        try { this.fimporteirpf=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "importeirpf").asString()); } catch (Exception e) {this.fimporteirpf=0.0;}
        etimporteirpf.setText(Utilidades.mostrarDatoDecimal(this.fimporteirpf.toString(), this.fdecimales_preciosresultantes));

        try { this.fimprecfinan=Double.parseDouble(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "imprecfinan").asString()); } catch (Exception e) {this.fimprecfinan=0.0;}
        etimprecfinan.setText(Utilidades.mostrarDatoDecimal(this.fimprecfinan.toString(), this.fdecimales_preciosresultantes));

        // Reset before enabling the controls, so that later edits go back to updating the fields
        // and recalculating.
        cargando = false;

        // Editing is re-evaluated now that fidclientes is known: enabled only when inserting or
        // updating and, for the client-dependent controls, when a client is set.
        habilitaControlesEdicion(((this.modo_insert() == true) || (this.modo_update() == true)));
    }

    @Override
    public void onPause() {
        // Writes the fields back before the fragment goes to the background, so the activity's
        // record holds the edits when another page or activity reads it.
        actualizaRegistroMto();  //Al salir de la actividad sí se actualiza el registro
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Writes the lookup ids and names and every amount field into row 0 of the header. The tags
     * must have been set before, as cargaRegistroMto does, because getTag().toString() throws on a
     * null tag.
     */
    public void actualizaRegistroMto(){
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idagentes").setValue(Utilidades.idTagTovalue(etagentes.getTag().toString()));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "agentes").setValue(etagentes.getText().toString());
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "iddeparusr").setValue(Utilidades.idTagTovalue(etdeparusr.getTag().toString()));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "deparusr").setValue(etdeparusr.getText().toString());
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idtransportistas").setValue(Utilidades.idTagTovalue(ettransportistas.getTag().toString()));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "transportistas").setValue(ettransportistas.getText().toString());
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "comision").setValue(Double.toString(this.fcomision));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "descuento").setValue(Double.toString(this.fdescuento));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "descuentopp").setValue(Double.toString(this.fdescuentopp));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "irpf").setValue(Double.toString(this.firpf));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "recfinanciero").setValue(Double.toString(this.frecfinanciero));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "importeirpf").setValue(Double.toString(this.fimporteirpf));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "imprecfinan").setValue(Double.toString(this.fimprecfinan));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "iva").setValue(Double.toString(this.fiva));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "recargo").setValue(Double.toString(this.frecargo));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "base").setValue(Double.toString(this.fbase));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "total").setValue(Double.toString(this.ftotal));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "puntoverde").setValue(Double.toString(this.fpuntoverde));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "totaldocumento").setValue(Double.toString(this.ftotaldocumento));

    }


    /**
     * Derived amounts and commission are never editable. Agent selection is blocked when
     * contextoApp.getSololosmiosAsBoolean() is true, and its search icon is hidden in that case.
     * Discounts, IRPF, financial surcharge and carrier additionally need a client id other than ""
     * and "-1"; department only needs editing mode.
     */
    public void habilitaControlesEdicion(Boolean habilita) {
        etcomision.setEnabled(false);
        etdescuento.setEnabled((habilita && (!fidclientes.equals("")) && (!fidclientes.equals("-1"))));
        etdescuentopp.setEnabled((habilita && (!fidclientes.equals("")) && (!fidclientes.equals("-1"))));
        etirpf.setEnabled((habilita && (!fidclientes.equals("")) && (!fidclientes.equals("-1"))));
        etrecfinanciero.setEnabled((habilita && (!fidclientes.equals("")) && (!fidclientes.equals("-1"))));
        etpuntoverde.setEnabled(false);
        etimporteirpf.setEnabled(false);
        etimprecfinan.setEnabled(false);
        etbase.setEnabled(false);
        etiva.setEnabled(false);
        etrecargo.setEnabled(false);
        ettotal.setEnabled(false);
        ettotaldocumento.setEnabled(false);
        etagentes.setEnabled((habilita && !contextoApp.getSololosmiosAsBoolean()));
        imgbuscaragentes.setEnabled((habilita && !contextoApp.getSololosmiosAsBoolean()));
        if ((habilita == true) && (!contextoApp.getSololosmiosAsBoolean())){
            imgbuscaragentes.setVisibility(View.VISIBLE);
        } else {
            imgbuscaragentes.setVisibility(View.GONE);
        }
        etdeparusr.setEnabled(habilita);
        imgbuscardeparusr.setEnabled(habilita);
        ettransportistas.setEnabled((habilita && (!fidclientes.equals("")) && (!fidclientes.equals("-1"))));
        imgbuscartransportistas.setEnabled((habilita && (!fidclientes.equals("")) && (!fidclientes.equals("-1"))));
    }


    /**
     * A focus gain on a lookup control opens its search unless focusfromothercontrol is set, in
     * which case that one gain is used up and the flag cleared. Focus losses do nothing.
     */
    public void onFocusChangeGeneral(View v, boolean gotFocus) {

        switch (v.getId()) {

            case R.id.etagentes:
            case R.id.etdeparusr:
            case R.id.ettransportistas:
                if ((focusfromothercontrol==true) && (gotFocus==true))
                {
                    focusfromothercontrol = false;
                } else {
                    if (gotFocus == true)
                    {
                        onClickGeneral(v);
                        break;
                    }
                }
                break;
        }
    }


    /**
     * Each lookup opens BuscadorFromDB on the same "titulo" column of its own table, with no null
     * choice and no "all" option, under the matching request code.
     */
    public void onClickGeneral(View v) {
        switch (v.getId()) {

            case R.id.etagentes:
            case R.id.ivbuscaragentes:
                Intent actagentes = new Intent(getActivity(), BuscadorFromDB.class);
                actagentes.putExtra("tabla", "agentes");
                actagentes.putExtra("columna", "titulo");
                actagentes.putExtra("admitenull", false);
                actagentes.putExtra("mostraropciontodos", false);
                actagentes.putExtra("tituloventana", getResources().getString(R.string.agente));
                startActivityForResult(actagentes, c_buscarAgentes);
                break;

            case R.id.etdeparusr:
            case R.id.ivbuscardeparusr:
                Intent actdeparusr = new Intent(getActivity(), BuscadorFromDB.class);
                actdeparusr.putExtra("tabla", "deparusr");
                actdeparusr.putExtra("columna", "titulo");
                actdeparusr.putExtra("admitenull", false);
                actdeparusr.putExtra("mostraropciontodos", false);
                actdeparusr.putExtra("tituloventana", getResources().getString(R.string.departamento));
                startActivityForResult(actdeparusr, c_buscarDeparusr);
                break;

            case R.id.ettransportistas:
            case R.id.ivbuscartransportistas:
                Intent acttransportistas = new Intent(getActivity(), BuscadorFromDB.class);
                acttransportistas.putExtra("tabla", "transportistas");
                acttransportistas.putExtra("columna", "titulo");
                acttransportistas.putExtra("admitenull", false);
                acttransportistas.putExtra("mostraropciontodos", false);
                acttransportistas.putExtra("tituloventana", getResources().getString(R.string.transportistas));
                startActivityForResult(acttransportistas, c_buscarTransportistas);

                break;

        }
    }


    /**
     * For each search the result is used only on RESULT_OK; the chosen id, or -1 when the extra is
     * missing, goes into the tag and the title into the text, and the record is updated at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == c_buscarAgentes) {
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                this.etagentes.setTag(id);
                String informacion = data.getStringExtra("titulo");
                this.etagentes.setText(informacion);

                // Obtiene consulta para calcular la comisión.

                String strcomision = Utilidades.getFieldFromDBSqlite(AgoraERP.getAppContext(), "idagentes", id, "comisioncontado", "agentes");
                try { fcomision=Double.parseDouble(strcomision); } catch (Exception e) {this.fcomision=0.0;}
                etcomision.setText(Utilidades.mostrarDatoDecimal(this.fcomision.toString(), 2));
                actualizaRegistroMto();
            }
        }

        if (requestCode == c_buscarDeparusr) {
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                this.etdeparusr.setTag(id);
                String informacion = data.getStringExtra("titulo");
                this.etdeparusr.setText(informacion);
                actualizaRegistroMto();
            }
        }

        if (requestCode == c_buscarTransportistas) {
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                this.ettransportistas.setTag(id);
                String informacion = data.getStringExtra("titulo");
                this.ettransportistas.setText(informacion);
                actualizaRegistroMto();

            }
        }

        // Runs for every result, cancelled ones included, so the soft keyboard does not come back
        // when the search closes.
        getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    /**
     * Can be called from outside, for example by the host activity; it does nothing until both the
     * record and the view exist, since actualizaRegistroMto reads both.
     */
    public void saveData() {
        if ((this.fRegistroMto != null) && (this.etagentes != null)) {
            actualizaRegistroMto();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
