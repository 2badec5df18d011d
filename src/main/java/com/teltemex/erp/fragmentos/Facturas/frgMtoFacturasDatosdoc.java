/*
 * Shows and edits the header totals of a sales document that the host maintenance activity owns:
 * the agent, department and carrier lookups, the commission, two discount percentages, withholding
 * and financial-surcharge percentages, and the amounts derived from them. onCreate takes the
 * record from the activity. onStart copies row 0 of the record into cached Double fields and edit
 * texts, with the cargando flag raised so the text watchers stay passive. Afterwards each valid
 * percentage edit updates its cached value and runs calculaimportes, which rebuilds base, tax,
 * surcharge, green point and totals from the detail lines. actualizaRegistroMto writes the cached
 * values back on pause and after every lookup result.
 */
package com.teltemex.erp.fragmentos.Facturas;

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
 * Also serves as the click listener for the two discount buttons, which open a calculator dialog
 * through onClick.
 */
public class frgMtoFacturasDatosdoc extends Fragment implements View.OnClickListener {
  private final String LOG_TAG = "test";

  /**
   * Lookup fields: the text holds the chosen title and the tag holds its id, which
   * actualizaRegistroMto reads back through getTag().toString().
   */
  EditText etagentes;
  EditText etdeparusr;
  EditText ettransportistas;
  /**
   * Filled from the record or from the chosen agent's commission; every call to
   * habilitaControlesEdicion disables it.
   */
  EditText etcomision;
  EditText etdescuento;
  EditText etdescuentopp;
  EditText etirpf;
  EditText etrecfinanciero;
  /**
   * Display-only amounts written by cargaRegistroMto and calculaimportes and disabled in
   * habilitaControlesEdicion.
   */
  EditText etbase;
  EditText etiva;
  EditText etrecargo;
  EditText ettotal;
  EditText etpuntoverde;
  EditText etimporteirpf;
  EditText etimprecfinan;
  EditText ettotaldocumento;

  /**
   * Each search image clears and re-requests focus on its edit text, so the focus listener opens
   * the search.
   */
  ImageView imgbuscaragentes;
  ImageView imgbuscardeparusr;
  ImageView imgbuscartransportistas;
  /**
   * Discount buttons that open the calculator; their enablement depends on the customer id.
   */
  ImageView btndescuentodoc;
  ImageView btndescuentopp;

  /**
   * Record shared with the host activity; row 0 of getRegistroDocumento is the document header and
   * getDetalleventas gives the lines used for totals.
   */
  protected CDocumentoVentas fRegistroMto;

  ScrollView scrollmto;

  /**
   * True while cargaRegistroMto fills the views, so the watchers fired by setText neither
   * overwrite cached percentages nor recalculate.
   */
  private boolean cargando = false;

  /**
   * Validity of each percentage field, set by its watcher and combined by validaDatos; each starts
   * true.
   */
  boolean       ok_etdescuento = true;
  boolean     ok_etdescuentopp = true;
  boolean             ok_etirpf= true;
  boolean  ok_etrecfinanciero  = true;

  /**
   * When true, the next focus gain on a lookup field is consumed and the flag reset instead of
   * opening the search.
   */
  Boolean       focusfromothercontrol = false;

  /**
   * Customer id read from the record; empty or "-1" keeps discount, withholding, surcharge and
   * carrier controls disabled.
   */
  String          fidclientes = "";
  /**
   * Loaded from the record: regimeniva equal to 0 sets the tax flag, recargocli equal to 1 the
   * surcharge flag, activadtocomercial equal to 1 the commercial discount mode.
   */
  boolean             fclientetieneiva= true;
  boolean             fclientetienere= false;
  boolean factivadtocomercial= false;
  /**
   * Decimal places for partial and resulting amounts, read from pu_decimales and rs_decimales and
   * reset to 2 when either fails to parse.
   */
  int fdecimales_preciosparciales = 2;
  int fdecimales_preciosresultantes = 2;

  TextView          tvpresupuestocabecera;
  TextView          tvclientecabecera;

  /**
   * Request codes passed to startActivityForResult so onActivityResult can tell which lookup
   * returned.
   */
  private final int c_buscarAgentes= 1;
  private final int c_buscarDeparusr= 2;
  private final int c_buscarTransportistas= 3;

  /**
   * Cached values that calculaimportes reads and actualizaRegistroMto stores with Double.toString,
   * so 12.5 is saved as "12.5".
   */
  Double fcomision = 0.0d;
  Double  fdescuento = 0.0d;
  Double  fdescuentopp = 0.0d;
  Double  firpf = 0.0d;
  Double  frecfinanciero=0.0d;
  Double       fbase = 0.0d;
  Double        fiva = 0.0d;
  Double     frecargo = 0.0d;
  Double     ftotal = 0.0d;
  Double fpuntoverde = 0.0d;
  Double fimporteirpf = 0.0d;
  Double fimprecfinan = 0.0d;
  Double  ftotaldocumento = 0.0d;

  /**
   * Rellena fRegistroMto con el registro de la actividad pasada al fragmento
   * Siempre hay registro a recuperar, ya que el caso de que estamos en modo inserción
   * fRegistroMto tendrá el registro de la tabla vacío
   */
  protected void assignRegistro() {
    fRegistroMto= getRegistroMto();
  }

  /**
   * Recuperar el registro de la actividad pasado al fragmento
   * Siempre hay registro a recuperar, ya que el caso de que estamos en modo inserción
   * este registro estará vacío
   */
  private CDocumentoVentas getRegistroMto() {
    // The host must be an actividadMto whose record is a CDocumentoVentas, or the casts throw
    // ClassCastException.
    return (CDocumentoVentas) ((actividadMto)getActivity()).getRegistroMto();
  }

  /**
   * Obtener el modo en el que estamos
   * @return modo actual
   */
  private Integer getAccionMto() {
    return fRegistroMto.getAccionMto();
  }


  /**
   * Saber quel estamos en modo VIEW
   * @return true/false
   */
  private boolean modo_view() {
    return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue();
  }

  /**
   * Saber quel estamos en mod INSERT
   * @return true/false
   */
  private boolean modo_insert() {
    return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();
  }

  /**
   * Saber quel estamos en modo UPDATE
   * @return true/false
   */
  private boolean modo_update() {
    return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue();
  }

  /**
   * Saber si estamos en modo DELETE
   * @return true/false
   */
  private boolean modo_delete() {
    return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Must run before onCreateView, which calls modo_insert and so reads fRegistroMto.
    assignRegistro();
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passing false leaves attaching the view to the fragment manager.
    View view = inflater.inflate(R.layout.mto_presupuestos_datosdoc, container, false);

    scrollmto= (ScrollView)view.findViewById(R.id.scroll_mto_presupuestos_datosdoc);

    tvpresupuestocabecera= (TextView)view.findViewById(R.id.tvpresupuestocabecera);
    tvclientecabecera= (TextView)view.findViewById(R.id.tvclientecabecera);

    // Each of the eight amount rows gets the same currency symbol label.
    TextView tv = (TextView) view.findViewById(R.id.tvlabelmonedabase);
    tv.setText("\u20ac");
    tv = (TextView) view.findViewById(R.id.tvlabelmonedaiva);
    tv.setText("\u20ac");
    tv = (TextView) view.findViewById(R.id.tvlabelmonedarecargo);
    tv.setText("\u20ac");
    tv = (TextView) view.findViewById(R.id.tvlabelmonedatotal);
    tv.setText("\u20ac");
    tv = (TextView) view.findViewById(R.id.tvlabelmonedatotaldocumento);
    tv.setText("\u20ac");
    tv = (TextView) view.findViewById(R.id.tvlabelmonedaimporteirpf);
    tv.setText("\u20ac");
    tv = (TextView) view.findViewById(R.id.tvlabelmonedaimprecfinan);
    tv.setText("\u20ac");
    tv = (TextView) view.findViewById(R.id.tvlabelmonedapuntoverde);
    tv.setText("\u20ac");

    etdescuento= (EditText)view.findViewById(R.id.etdescuento);

    // Empty text keeps valido at 0 and shows the error; otherwise the text goes through
    // guardarDatoDecimal and must parse and lie in 0 to 100 inclusive. For "150" the error is set
    // and fdescuento keeps its last valid value; for "25" the error clears, fdescuento becomes 25
    // and the totals are recomputed.
    TextWatcher tw = new TextWatcher() {
      @Override
      public void onTextChanged( CharSequence text, int start, int before, int count) {
        int valido= 0;
        String    sValor= text.toString();
        String sMensajeError= getResources().getString(R.string.valornovalido);
        if ( sValor.length() != 0 ) {
          valido=  (Utilidades.isFloat(Utilidades.guardarDatoDecimal(sValor))) &&
              (Double.parseDouble(Utilidades.guardarDatoDecimal(sValor)) >= 0.0d ) &&
              (Double.parseDouble(Utilidades.guardarDatoDecimal(sValor)) <= 100.0d) ? 1: 0;
        }
        if ( valido == 0 ) {
          ok_etdescuento = false;
          etdescuento.setError(sMensajeError);
        } else {
          ok_etdescuento = true;
          etdescuento.setError(null);
          // During loading the cached value already comes from the record, and calculaimportes
          // returns at once anyway.
          if ( cargando==false ) {
            fdescuento= Double.parseDouble(Utilidades.guardarDatoDecimal(sValor));
          }
          calculaimportes();
        }
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void afterTextChanged(Editable s) {}
    };
    etdescuento.addTextChangedListener(tw);

    etdescuentopp= (EditText)view.findViewById(R.id.etdescuentopp);

    // Same validation for the prompt-payment discount, feeding fdescuentopp.
    tw= new TextWatcher() {
      @Override
      public void onTextChanged( CharSequence text, int start, int before, int count) {
        int valido= 0;
        String    sValor= text.toString();
        String sMensajeError= getResources().getString(R.string.valornovalido);
        if ( sValor.length() != 0 ) {
          valido=  (Utilidades.isFloat(Utilidades.guardarDatoDecimal(sValor))) &&
              (Double.parseDouble(Utilidades.guardarDatoDecimal(sValor)) >= 0.0d ) &&
              (Double.parseDouble(Utilidades.guardarDatoDecimal(sValor)) <= 100.0d) ? 1: 0;
        }
        if ( valido == 0 ) {
          ok_etdescuentopp = false;
          etdescuentopp.setError(sMensajeError);
        } else {
          ok_etdescuentopp = true;
          etdescuentopp.setError(null);
          if ( cargando==false ) {
            fdescuentopp= Double.parseDouble(Utilidades.guardarDatoDecimal(sValor));
          }
          calculaimportes();
        }
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void afterTextChanged(Editable s) {}
    };
    etdescuentopp.addTextChangedListener(tw);

    etirpf= (EditText)view.findViewById(R.id.etirpf);

    // Same validation for the withholding percentage, feeding firpf.
    tw= new TextWatcher() {
      @Override
      public void onTextChanged( CharSequence text, int start, int before, int count) {
        int valido= 0;
        String    sValor= text.toString();
        String sMensajeError= getResources().getString(R.string.valornovalido);
        if ( sValor.length() != 0 ) {
          valido=  (Utilidades.isFloat(Utilidades.guardarDatoDecimal(sValor))) &&
              (Double.parseDouble(Utilidades.guardarDatoDecimal(sValor)) >= 0.0d ) &&
              (Double.parseDouble(Utilidades.guardarDatoDecimal(sValor)) <= 100.0d) ? 1: 0;
        }
        if ( valido == 0 ) {
          ok_etirpf = false;
          etirpf.setError(sMensajeError);
        } else {
          ok_etirpf = true;
          etirpf.setError(null);
          if ( cargando==false ) {
            firpf= Double.parseDouble(Utilidades.guardarDatoDecimal(sValor));
          }
          calculaimportes();
        }
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void afterTextChanged(Editable s) {}
    };
    etirpf.addTextChangedListener(tw);

    etrecfinanciero= (EditText)view.findViewById(R.id.etrecfinanciero);

    // Same validation for the financial surcharge percentage, feeding frecfinanciero.
    tw= new TextWatcher() {
      @Override
      public void onTextChanged( CharSequence text, int start, int before, int count) {
        int valido= 0;
        String    sValor= text.toString();
        String sMensajeError= getResources().getString(R.string.valornovalido);
        if ( sValor.length() != 0 ) {
          valido=  (Utilidades.isFloat(Utilidades.guardarDatoDecimal(sValor))) &&
              (Double.parseDouble(Utilidades.guardarDatoDecimal(sValor)) >= 0.0d ) &&
              (Double.parseDouble(Utilidades.guardarDatoDecimal(sValor)) <= 100.0d) ? 1: 0;
        }
        if ( valido == 0 ) {
          ok_etrecfinanciero = false;
          etrecfinanciero.setError(sMensajeError);
        } else {
          ok_etrecfinanciero = true;
          etrecfinanciero.setError(null);
          if ( cargando==false ) {
            frecfinanciero= Double.parseDouble(Utilidades.guardarDatoDecimal(sValor));
          }
          calculaimportes();
        }
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void afterTextChanged(Editable s) {}
    };
    etrecfinanciero.addTextChangedListener(tw);

    // These fields get no listeners; they only display values.
    etcomision= (EditText)view.findViewById(R.id.etcomision);
    etbase= (EditText)view.findViewById(R.id.etbase);
    etiva= (EditText)view.findViewById(R.id.etiva);
    etrecargo= (EditText)view.findViewById(R.id.etrecargo);
    ettotal= (EditText)view.findViewById(R.id.ettotal);
    etpuntoverde= (EditText)view.findViewById(R.id.etpuntoverde);
    etimporteirpf= (EditText)view.findViewById(R.id.etimporteirpf);
    etimprecfinan= (EditText)view.findViewById(R.id.etimprecfinan);
    ettotaldocumento= (EditText)view.findViewById(R.id.ettotaldocumento);

    etagentes= (EditText)view.findViewById(R.id.etagentes);
    // A click and a focus gain both lead to onClickGeneral, which starts the agent search.
    etagentes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickGeneral(v);
      }
    });
    etagentes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean focus) {
        onFocusChangeGeneral(v, focus);
      }
    });
    imgbuscaragentes= (ImageView)view.findViewById(R.id.ivbuscaragentes);
    imgbuscaragentes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing first makes requestFocus a new focus gain even when the field already held
        // focus, so the focus listener fires.
        etagentes.clearFocus();
        etagentes.requestFocus();
      }
    });

    btndescuentodoc= (ImageView)view.findViewById(R.id.btndescuentodoc);
    btndescuentopp= (ImageView)view.findViewById(R.id.btndescuentopp);


    // Both buttons are handled by this fragment's onClick.
    btndescuentodoc.setOnClickListener(this);
    btndescuentopp.setOnClickListener(this);


    etdeparusr= (EditText)view.findViewById(R.id.etdeparusr);
    etdeparusr.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickGeneral(v);
      }
    });
    etdeparusr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean focus) { onFocusChangeGeneral(v, focus); }
    });
    imgbuscardeparusr= (ImageView)view.findViewById(R.id.ivbuscardeparusr);
    imgbuscardeparusr.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        etdeparusr.clearFocus();
        etdeparusr.requestFocus();
      }
    });

    ettransportistas= (EditText)view.findViewById(R.id.ettransportistas);
    ettransportistas.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickGeneral(v);
      }
    });
    ettransportistas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean focus) { onFocusChangeGeneral(v, focus); }
    });
    imgbuscartransportistas= (ImageView)view.findViewById(R.id.ivbuscartransportistas);
    imgbuscartransportistas.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ettransportistas.clearFocus();
        ettransportistas.requestFocus();
      }
    });

    // Initial enablement from the activity's editing flag; on first creation fidclientes is still
    // empty here, and cargaRegistroMto sets the final state from the mode.
    habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());

    // A new document starts on the discount field; the simple-quotes preference hides the
    // commission and amount rows.
    if (modo_insert()) {
      etdescuento.requestFocus();
      if (new Preferencias(AgoraERP.getAppContext(), false).getPresupuestosSimples()) {
        ((TableLayout)view.findViewById(R.id.filacomision)).setVisibility(View.GONE);
        ((TableLayout)view.findViewById(R.id.filadatosimporte)).setVisibility(View.GONE);
      }
    }

    return view;
  }


  /**
   * devuelve el foco a un control con un pequeño retardo (de aquí el handler)
   * @param et control que recibe el foco
   */
  public void devuelveFoco(final EditText et) {
    // The Runnable runs on the looper of the calling thread about 100 ms later, after pending
    // focus changes are handled.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() { et.requestFocus(); }
    }, 100);
  }


  /**
   * Validador
   *
   * @return true si todo está validado, false en caso contrario
   */
  public boolean validaDatos() {
    // Returns false as soon as any of the four percentage fields last held an invalid value.
    boolean ok = true;
    if (!ok_etdescuento) {
      ok = false;
    }
    if (!ok_etdescuentopp) {
      ok = false;
    }
    if (!ok_etirpf) {
      ok = false;
    }
    if (!ok_etrecfinanciero) {
      ok = false;
    }
    return ok;
  }

  @Override
  public void onStart() {

    // Runs on every start, so the views are refilled from the record each time; onPause writes the
    // record first, so edits survive a trip to another activity.
    cargaRegistroMto();


    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Applies a percentage discount: 200 with 10 gives 200 × 0.9 = 180.
   */
  private Double Devuelve_total_menos_porcentaje( Double importe, Double porcentaje ) {

    return(importe*(1.0d - (porcentaje/100.0d)) );

  }

  /**
   * Divides instead of subtracting: 110 with 10 gives 110 / 1.1 = 100.
   */
  private Double Devuelve_importe_comercial_de_descuento(Double importe, Double porcentaje) {

    return importe/(1.0d+(porcentaje/100.0d));

  }

  /**
   * Rebuilds every amount from the detail lines and the cached percentages, then shows each one
   * with the configured decimals. Returns at once while loading. Each line field is parsed in its
   * own try, so a bad value only drops that part of the line.
   */
  public void calculaimportes() {
    if (cargando) return;

    try {
      CTTableFieldList ltdetalleventas= fRegistroMto.getDetalleventas();
      Double base= 0.0d;

      Double iva= 0.0d;
      Double recargo= 0.0d;
      Double total= 0.0d;
      Double puntoverde= 0.0d;

      Double importe= 0.0d;
      Double importebase= 0.0d;

      /** IVA, recargo y punto verde
       * sobre base
       */
      for (CTFieldList ldetalleventas: ltdetalleventas) {
        // Reset per line, so a line whose base fails to parse adds 0 to the base, the tax and the
        // surcharge.
        importe= 0.0d;
        try {
          importebase= Double.parseDouble(ldetalleventas.getField("base").asString());

          importe= importebase;

          // Both discounts compound. In normal mode a base of 100 with 10 and 5 gives 100 × 0.9 =
          // 90, then 90 × 0.95 = 85.5.
          if (factivadtocomercial) {
            importe= Devuelve_importe_comercial_de_descuento(importe,  fdescuento);
            importe= Devuelve_importe_comercial_de_descuento(importe,  fdescuentopp);
          } else {
            importe= Devuelve_total_menos_porcentaje(importe,  fdescuento);
            importe= Devuelve_total_menos_porcentaje(importe,  fdescuentopp);
          }
          base = base + importe;
        } catch (Exception ignore) {

        }

        try {
          if ( fclientetieneiva) {
            // The line tax equals importe × porcientoiva / 100. At 21 percent, 85.5 adds 17.955.
            iva= iva + (importe - Devuelve_total_menos_porcentaje(importe,  Double.parseDouble(ldetalleventas.getField("porcientoiva").asString())));
          } else {
            // Without tax for the customer, the sum stays 0 for every line.
            iva= 0.0d;
          }
        } catch (Exception ignore) {

        }
        try {
          // Surcharge needs both customer flags and uses the line's porcientore on the discounted
          // amount.
          if ( fclientetieneiva && fclientetienere) {
            recargo= recargo + (importe - Devuelve_total_menos_porcentaje(importe,  Double.parseDouble(ldetalleventas.getField("porcientore").asString())));
          } else {
            recargo= 0.0d;
          }
        } catch (Exception ignore) {

        }

        /**
         * punto verde
         */
        try {
          // Green point is summed as stored on each line; the discounts do not touch it.
          puntoverde= puntoverde + Double.parseDouble(ldetalleventas.getField("imppuntoverde").asString());
        } catch (Exception ignore) {

        }
      }

      /**
       * punto verde provisional
       */
      fpuntoverde= puntoverde;

      /** punto verde */
      fpuntoverde= Utilidades.rounddouble(puntoverde, fdecimales_preciosresultantes);
      etpuntoverde.setText(Utilidades.mostrarDatoDecimal(fpuntoverde.toString(), fdecimales_preciosresultantes));

      /** base */
      fbase= base;
      etbase.setText(Utilidades.mostrarDatoDecimal(fbase.toString(), fdecimales_preciosparciales));

      /**
       * importe irpf
       * sobre base
       */
      fimporteirpf= fbase - Devuelve_total_menos_porcentaje(fbase, firpf);
      fimporteirpf= Utilidades.rounddouble(fimporteirpf, fdecimales_preciosresultantes);
      etimporteirpf.setText(Utilidades.mostrarDatoDecimal(fimporteirpf.toString(), fdecimales_preciosresultantes));

      /**
       * importe recargo financiero
       * sobre base
       */
      fimprecfinan= fbase - Devuelve_total_menos_porcentaje(fbase, frecfinanciero);
      fimprecfinan= Utilidades.rounddouble(fimprecfinan, fdecimales_preciosresultantes);
      etimprecfinan.setText(Utilidades.mostrarDatoDecimal(fimprecfinan.toString(), fdecimales_preciosresultantes));

      // The local base becomes the running total here; fbase already holds the untaxed sum.
      if (fclientetieneiva) {

        /** iva */
        base= base + iva;
        fiva= iva;

        /** recargo*/
        if ( fclientetienere ) {
          base= base + recargo;
          frecargo= recargo;
        } else {
          frecargo= 0.0d;
        }
      } else {
        fiva= 0.0d;
        frecargo= 0.0d;
      }

      /** total */
      ftotal= Utilidades.rounddouble(base, fdecimales_preciosresultantes);
      etiva.setText(Utilidades.mostrarDatoDecimal(fiva.toString(), fdecimales_preciosparciales));
      etrecargo.setText(Utilidades.mostrarDatoDecimal(frecargo.toString(), fdecimales_preciosparciales));
      ettotal.setText(Utilidades.mostrarDatoDecimal(ftotal.toString(), fdecimales_preciosresultantes));

      /**
       * total documento
       * sobre total
       */
      ftotaldocumento= ftotal + fpuntoverde + fimprecfinan - fimporteirpf;
      ftotaldocumento= Utilidades.rounddouble(ftotaldocumento, fdecimales_preciosresultantes);
      ettotaldocumento.setText(Utilidades.mostrarDatoDecimal(ftotaldocumento.toString(), fdecimales_preciosresultantes));

    } catch (Exception ignore) { Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), getResources().getString(R.string.errordecalculo));
    }
  }

  private void calculaimportesOLD(){
    if (cargando) return;

    try {
      if (factivadtocomercial) {
        fbase= Devuelve_importe_comercial_de_descuento(fbase, fdescuento);
        fbase= Devuelve_importe_comercial_de_descuento(fbase, fdescuentopp);
      } else {
        fbase= Devuelve_total_menos_porcentaje(fbase, fdescuento);
        fbase= Devuelve_total_menos_porcentaje(fbase, fdescuentopp);
      }
      String sdesc= Utilidades.mostrarDatoDecimal(fbase.toString(), fdecimales_preciosparciales);
        etbase.setText(sdesc);

      /**
       * importe irpf
       * sobre base
       */
      if (factivadtocomercial) {
        fimporteirpf= fbase - Devuelve_total_menos_porcentaje(fbase, firpf);
      } else {
        fimporteirpf= fbase - Devuelve_total_menos_porcentaje(fbase, firpf);
      }
      sdesc= Utilidades.mostrarDatoDecimal(fimporteirpf.toString(), fdecimales_preciosresultantes);
      etimporteirpf.setText(sdesc);

      /**
       * importe recargo financiero
       * sobre base
       */
      fimprecfinan= fbase - Devuelve_total_menos_porcentaje(fbase, frecfinanciero);
      sdesc= Utilidades.mostrarDatoDecimal(fimprecfinan.toString(), fdecimales_preciosresultantes);
      etimprecfinan.setText(sdesc);

      sdesc= Utilidades.mostrarDatoDecimal(fiva.toString(), fdecimales_preciosparciales);
        etiva.setText(sdesc);
      sdesc= Utilidades.mostrarDatoDecimal(frecargo.toString(), fdecimales_preciosparciales);
        etrecargo.setText(sdesc);
      Double total = fbase + fiva + frecargo;
      ftotal= total;
      sdesc= Utilidades.mostrarDatoDecimal(total.toString(), fdecimales_preciosresultantes);
        ettotal.setText(sdesc);

      /**
       * total documento
       * sobre total
       */
      ftotaldocumento= ftotal + fpuntoverde + fimprecfinan - fimporteirpf;
      sdesc= Utilidades.mostrarDatoDecimal(ftotaldocumento.toString(), fdecimales_preciosresultantes);
        ettotaldocumento.setText(sdesc);

    } catch (Exception ignore) { Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), getResources().getString(R.string.errordecalculo));
    }
  }

  /**
   * Fills the header and every field from row 0 of the record. It sets no recalculation, so the
   * amounts shown are the stored ones until a percentage changes.
   */
  public void cargaRegistroMto() {
    // Raised before any setText so the watchers skip caching and recalculation.
    cargando=true;

    if ( modo_insert() ) {
      // New documents show the document title. Existing ones show id, date, document text and
      // number, where the id column is "id" plus the master table name.
      tvpresupuestocabecera.setText(getRegistroMto().getTituloDocumento(getActivity()));
    } else {
      tvpresupuestocabecera.setText("Id:" + getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "id" + getRegistroMto().getNombreTablaMaestra()).asString() + " - " +
          getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "fecha").asDateString(getActivity()) + " - " +
          getRegistroMto().getTextoParaTituloDocumento(getActivity()) + " " +
          getResources().getString(R.string.eneo) + ": " +
          getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "numero").asString());
      tvclientecabecera.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "clientes").asString());
    }

    fidclientes= getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idclientes").asString();

    // These flags drive calculaimportes, and fidclientes drives the enablement at the end.
    if (getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "regimeniva").asInteger() == 0) {
      fclientetieneiva = true;
    } else fclientetieneiva = false;

    if (getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "recargocli").asInteger() == 1) {
      fclientetienere = true;
    } else fclientetienere = false;

    if (getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "activadtocomercial").asInteger() == 1) {
      factivadtocomercial = true;
    } else factivadtocomercial= false;

    try {
      // The decimals are read before the amounts below, which are formatted with them.
      fdecimales_preciosparciales= Integer.parseInt(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "pu_decimales").asString());
    } catch (Exception ignore) { fdecimales_preciosparciales= 2;
    }

    try {
      fdecimales_preciosresultantes= Integer.parseInt(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "rs_decimales").asString());
    } catch (Exception ignore) { fdecimales_preciosresultantes= 2;
    }

    // The tags get ids as strings here, while onActivityResult stores ints; both go through
    // idTagTovalue when saving.
    etagentes.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "agentes").asString());
    etagentes.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idagentes").asString());
    etdeparusr.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "deparusr").asString());
    etdeparusr.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "iddeparusr").asString());
    ettransportistas.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "transportistas").asString());
    ettransportistas.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idtransportistas").asString());

      // Percentages, including the commission, are always shown with 2 decimals; a parse failure
      // falls back to 0.
      try {
        fcomision = Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "comision").asString());
      } catch (Exception ignore) {
        fcomision = 0.0d;
      }
      etcomision.setText(Utilidades.mostrarDatoDecimal(fcomision.toString(), 2));

    try {
      fdescuento= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "descuento").asString());
    } catch (Exception ignore) { fdescuento= 0.0d;
    }
    etdescuento.setText(Utilidades.mostrarDatoDecimal(fdescuento.toString(), 2));

    try {
      fdescuentopp= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "descuentopp").asString());
    } catch (Exception ignore) { fdescuentopp= 0.0d;
    }
    etdescuentopp.setText(Utilidades.mostrarDatoDecimal(fdescuentopp.toString(), 2));

    try {
      firpf= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "irpf").asString());
    } catch (Exception ignore) { firpf= 0.0d;
    }
    etirpf.setText(Utilidades.mostrarDatoDecimal(firpf.toString(), 2));

    try {
      frecfinanciero= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "recfinanciero").asString());
    } catch (Exception ignore) { frecfinanciero= 0.0d;
    }
    etrecfinanciero.setText(Utilidades.mostrarDatoDecimal(frecfinanciero.toString(), 2));

    // Stored amounts; each one falls back to 0 when its field does not parse.
    try {
      fbase= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "base").asString());
    } catch (Exception ignore) { fbase= 0.0d;
    }
    etbase.setText(Utilidades.mostrarDatoDecimal(fbase.toString(), fdecimales_preciosparciales));

    try {
      fiva= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "iva").asString());
    } catch (Exception ignore) { fiva= 0.0d;
    }
    etiva.setText(Utilidades.mostrarDatoDecimal(fiva.toString(), fdecimales_preciosparciales));

    try {
      frecargo= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "recargo").asString());
    } catch (Exception ignore) { frecargo= 0.0d;
    }
    etrecargo.setText(Utilidades.mostrarDatoDecimal(frecargo.toString(), fdecimales_preciosparciales));

    try {
      ftotal= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "total").asString());
    } catch (Exception ignore) { ftotal= 0.0d;
    }
    ettotal.setText(Utilidades.mostrarDatoDecimal(ftotal.toString(), fdecimales_preciosresultantes));

    try {
      ftotaldocumento= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "totaldocumento").asString());
    } catch (Exception ignore) { ftotaldocumento= 0.0d;
    }
    ettotaldocumento.setText(Utilidades.mostrarDatoDecimal(ftotaldocumento.toString(), fdecimales_preciosresultantes));

    try {
      fpuntoverde= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "puntoverde").asString());
    } catch (Exception ignore) { fpuntoverde= 0.0d;
    }
    etpuntoverde.setText(Utilidades.mostrarDatoDecimal(fpuntoverde.toString(), fdecimales_preciosresultantes));

    try {
      fimporteirpf= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "importeirpf").asString());
    } catch (Exception ignore) { fimporteirpf= 0.0d;
    }
    etimporteirpf.setText(Utilidades.mostrarDatoDecimal(fimporteirpf.toString(), fdecimales_preciosresultantes));

    try {
      fimprecfinan= Double.parseDouble(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "imprecfinan").asString());
    } catch (Exception ignore) { fimprecfinan= 0.0d;
    }
    etimprecfinan.setText(Utilidades.mostrarDatoDecimal(fimprecfinan.toString(), fdecimales_preciosresultantes));


    // Cleared before enablement, so later user edits update the cache and recalculate.
    cargando=false;

    // Editing is enabled in insert and update modes, and still limited by customer id and the
    // sololosmios setting.
    habilitaControlesEdicion( (modo_insert() || modo_update()) );

  }

  @Override
  public void onPause() {
    // Saves the cached values into the record before the fragment leaves the screen.
    actualizaRegistroMto();
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Copies the lookup titles and ids and the cached numbers, not the edit text contents, into row
   * 0. A field left invalid is therefore saved with its last valid value. Each lookup tag must be
   * set, which cargaRegistroMto does, or getTag().toString() throws.
   */
  public void actualizaRegistroMto() {


    if (modo_insert()) {
    }

    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idagentes").setValue(Utilidades.idTagTovalue(etagentes.getTag().toString()));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "agentes").setValue(etagentes.getText().toString());
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "iddeparusr").setValue(Utilidades.idTagTovalue(etdeparusr.getTag().toString()));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "deparusr").setValue(etdeparusr.getText().toString());
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "idtransportistas").setValue(Utilidades.idTagTovalue(ettransportistas.getTag().toString()));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "transportistas").setValue(ettransportistas.getText().toString());
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "comision").setValue(Double.toString(fcomision));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "descuento").setValue(Double.toString(fdescuento));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "descuentopp").setValue(Double.toString(fdescuentopp));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "irpf").setValue(Double.toString(firpf));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "recfinanciero").setValue(Double.toString(frecfinanciero));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "importeirpf").setValue(Double.toString(fimporteirpf));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "imprecfinan").setValue(Double.toString(fimprecfinan));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "iva").setValue(Double.toString(fiva));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "recargo").setValue(Double.toString(frecargo));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "base").setValue(Double.toString(fbase));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "total").setValue(Double.toString(ftotal));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "puntoverde").setValue(Double.toString(fpuntoverde));
    fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "totaldocumento").setValue(Double.toString(ftotaldocumento));

  }


  /**
   * Computed amounts are disabled on every call. Customer-dependent controls need habilitar plus a
   * customer id that is neither empty nor "-1". The agent lookup is also disabled and hidden when
   * sololosmios is set. A null habilitar throws when unboxed.
   */
  public void habilitaControlesEdicion ( Boolean habilitar ) {
    etcomision.setEnabled(false);
    btndescuentodoc.setEnabled((habilitar && (!fidclientes.equals("") && (!fidclientes.equals("-1")))) );
    btndescuentopp.setEnabled((habilitar && (!fidclientes.equals("") && (!fidclientes.equals("-1")))) );
    etirpf.setEnabled((habilitar && (!fidclientes.equals("") && (!fidclientes.equals("-1")))) );
    etrecfinanciero.setEnabled((habilitar && (!fidclientes.equals("") && (!fidclientes.equals("-1")))) );
    etpuntoverde.setEnabled(false);
    etimporteirpf.setEnabled(false);
    etimprecfinan.setEnabled(false);
    etbase.setEnabled(false);
    etiva.setEnabled(false);
    etrecargo.setEnabled(false);
    ettotal.setEnabled(false);
    ettotaldocumento.setEnabled(false);
    etagentes.setEnabled((habilitar && !contextoApp.getSololosmiosAsBoolean()));
    imgbuscaragentes.setEnabled((habilitar && !contextoApp.getSololosmiosAsBoolean()));
    imgbuscaragentes.setVisibility((habilitar && !contextoApp.getSololosmiosAsBoolean()) ? View.VISIBLE: View.GONE);
    etdeparusr.setEnabled(habilitar);
    imgbuscardeparusr.setEnabled(habilitar);
    ettransportistas.setEnabled((habilitar && (!fidclientes.equals("") && (!fidclientes.equals("-1")))) );
    imgbuscartransportistas.setEnabled((habilitar && (!fidclientes.equals("") && (!fidclientes.equals("-1")))) );
  }


  /**
   * Losing focus does nothing. Gaining focus opens the search unless focusfromothercontrol is set,
   * in which case it is cleared.
   */
  public void onFocusChangeGeneral(View v, boolean focus) {
    switch (v.getId()) {
      case R.id.etagentes:
      case R.id.etdeparusr:
      case R.id.ettransportistas:
        if ((focusfromothercontrol) && (focus)) {
          focusfromothercontrol= false;
        } else {
          if (focus) {
            onClickGeneral(v);
          }
        }
        break;
    }
  }

  /**
   * Each case starts BuscadorFromDB on a table's titulo column, with no null choice and no all
   * option, and tags the request with its code.
   */
  public void onClickGeneral(View v) {
    Intent itbusqueda=null;
    switch (v.getId()) {
      case R.id.etagentes:
      case R.id.ivbuscaragentes:
        itbusqueda= new Intent(getActivity(), BuscadorFromDB.class);
        itbusqueda.putExtra("tabla", "agentes");
        itbusqueda.putExtra("columna","titulo");
        itbusqueda.putExtra("admitenull",false);
        itbusqueda.putExtra("mostraropciontodos",false);
        itbusqueda.putExtra("tituloventana", getResources().getString(R.string.agente));
        startActivityForResult(itbusqueda, c_buscarAgentes);
        break;
      case R.id.etdeparusr:
      case R.id.ivbuscardeparusr:
        itbusqueda= new Intent(getActivity(), BuscadorFromDB.class);
        itbusqueda.putExtra("tabla", "deparusr");
        itbusqueda.putExtra("columna","titulo");
        itbusqueda.putExtra("admitenull",false);
        itbusqueda.putExtra("mostraropciontodos",false);
        itbusqueda.putExtra("tituloventana", getResources().getString(R.string.departamento));
        startActivityForResult(itbusqueda, c_buscarDeparusr);
        break;
      case R.id.ettransportistas:
      case R.id.ivbuscartransportistas:
        itbusqueda= new Intent(getActivity(), BuscadorFromDB.class);
        itbusqueda.putExtra("tabla", "transportistas");
        itbusqueda.putExtra("columna","titulo");
        itbusqueda.putExtra("admitenull",false);
        itbusqueda.putExtra("mostraropciontodos",false);
        itbusqueda.putExtra("tituloventana", getResources().getString(R.string.transportistas));
        startActivityForResult(itbusqueda, c_buscarTransportistas);
        break;

    }
  }


  /**
   * On RESULT_OK the chosen id (-1 if absent) goes into the tag and the title into the text, and
   * the record is updated at once. A cancelled result changes nothing except the keyboard mode at
   * the end.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == c_buscarAgentes) {
      if (resultCode == Activity.RESULT_OK) {
        int    id=      data.getIntExtra("id",-1);
        etagentes.setTag(id);
        String tit=     data.getStringExtra("titulo");
        etagentes.setText(tit);
        // Reads comisioncontado for the chosen agent from the local SQLite table; an unparsable
        // value sets the commission to 0.
        String scomisioncontado= Utilidades.getFieldFromDBSqlite(AgoraERP.getAppContext(),"idagentes",id,"comisioncontado","agentes");
        try {
          fcomision= Double.parseDouble(scomisioncontado);
        } catch (Exception ignore) {
          fcomision= 0.0d;
        }
        etcomision.setText(Utilidades.mostrarDatoDecimal(fcomision.toString(), 2));
        actualizaRegistroMto();
      }
    }

    if (requestCode == c_buscarDeparusr) {
      if (resultCode == Activity.RESULT_OK) {
        int    id=      data.getIntExtra("id",-1);
        etdeparusr.setTag(id);
        String tit=     data.getStringExtra("titulo");
        etdeparusr.setText(tit);
        actualizaRegistroMto();

      }
    }

    if (requestCode == c_buscarTransportistas) {
      if (resultCode == Activity.RESULT_OK) {
        int    id=      data.getIntExtra("id",-1);
        ettransportistas.setTag(id);
        String tit=     data.getStringExtra("titulo");
        ettransportistas.setText(tit);
        actualizaRegistroMto();

      }
    }

    // Runs for every request code and result, keeping the soft keyboard hidden after the search
    // closes.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

  }

  /**
   * saveData
   * Salvar datos si la actividad es destruida
   */
  public void saveData() {
    // Skips saving when the record is not assigned yet or the view was never built, since
    // actualizaRegistroMto needs both.
    if (fRegistroMto != null) {
      if (etagentes != null) {
        actualizaRegistroMto();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Opens the calculator only while the activity is editing. Any earlier dialog with the same tag
   * is removed and the transaction goes on the back stack.
   */
  private void ejecutaCalculadoraControl(int resource, String sTitulo, Double dValor) {
    if (!((actividadMto) getActivity()).getEditando()) {
      return;
    }

    FragmentTransaction ft = getFragmentManager().beginTransaction();
    Fragment prev = getFragmentManager().findFragmentByTag("dialogcalculadora");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    cCalculadora newFragment = cCalculadora.newInstance(resource, sTitulo, dValor);

    newFragment.setIDialogFragmentCalculadora(new cCalculadora.IDialogFragmentCalculadora() {
      @Override
      public void manejadorDialogFragmentCalculadoraClose(DialogInterface dialog, int resource, boolean accionAceptar, Double dValor) {
        // setText fires the watcher, which validates, caches the parsed text and recalculates. The
        // next line then replaces the cache with the exact dialog value.
        if (accionAceptar) {
          String sdesc = "" + dValor;
          sdesc = Utilidades.mostrarDatoDecimalCantidades(sdesc);
          switch (resource) {
            case R.id.btndescuentodoc:
              etdescuento.setText(sdesc);
              fdescuento= dValor;
              break;
            case R.id.btndescuentopp:
              etdescuentopp.setText(sdesc);
              fdescuentopp= dValor;
              break;
          }
        }
      }
    });

    newFragment.show(ft, "dialogcalculadora");
  }


  /**
   * Both buttons use the same title string and pass their current cached value as the starting
   * figure.
   */
  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.btndescuentodoc:
        ejecutaCalculadoraControl(view.getId(), getString(R.string.descuento), fdescuento);
        break;
      case R.id.btndescuentopp:
        ejecutaCalculadoraControl(view.getId(), getString(R.string.descuento), fdescuentopp);
        break;
    }
  }
}
