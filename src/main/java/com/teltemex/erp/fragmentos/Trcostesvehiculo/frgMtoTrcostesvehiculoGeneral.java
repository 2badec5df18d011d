/*
 * Shows and edits the general data of one vehicle cost record that belongs to the hosting
 * actividadMto, always working on row 0 of getTrcostesvehiculo(). onCreate caches the host's
 * record; onCreateView inflates the layout, attaches the amount watchers and lookup launchers, and
 * sets which widgets are enabled and visible. onStart copies the record into the widgets through
 * cargaRegistroMto, and actualizaRegistroMto copies them back on onPause, on saveData and after
 * each lookup result. The units, price and amount watchers keep importe equal to unidades ×
 * precio, or derive precio from importe, and two flags stop them from calling each other
 * endlessly. Each lookup field opens a search activity under its own request code, and
 * onActivityResult stores the returned id in the field's tag and the title in its text.
 */
package com.teltemex.erp.fragmentos.Trcostesvehiculo;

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
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.Trcostesvehiculo.CTrcostesvehiculo;
import com.teltemex.erp.utilidades.constantes;

/**
 * Must be hosted by an actividadMto: getRegistroMto and several other calls cast getActivity() to
 * it, and a ClassCastException follows with any other host.
 */
public class frgMtoTrcostesvehiculoGeneral extends Fragment {

    /**
     * Taken from the host in onCreate and then kept. actualizaRegistroMto writes to this cached
     * object, while cargaRegistroMto reads through getRegistroMto(), which asks the activity again
     * on every call.
     */
    protected CTrcostesvehiculo fRegistroMto;
    private  final String LOG_TAG = "test";
    /**
     * Request codes 1 to 7 identify the search activities in onActivityResult. They must stay
     * different from 15, which verGasto uses for the expense screen.
     */
    private  final int c_buscarUsuarios=1;
    private  final int c_buscarTrvehiculos=2;
    private  final int c_buscarArticulos=3;
    private  final int c_buscarConceptosgastos=4;
    private  final int c_buscarAlmacenes=5;
    private  final int c_buscarProveedores=6;
    private  final int c_buscarTrtipocoste=7;

    private LinearLayout layoutotrosdatos;
    ScrollView scrollmto;
    /**
     * Called in onCreate. The modo_* helpers and getAccionMto read this cache, so none of them can
     * run before onCreate.
     */
    protected void assignRegistro() {
        fRegistroMto=getRegistroMto();
    }

    /**
     * Fetches the record from the host each time, with no caching, so it returns whatever the
     * activity holds at that moment.
     */
    private CTrcostesvehiculo getRegistroMto() {

        CTrcostesvehiculo micli=(CTrcostesvehiculo)((actividadMto)getActivity()).getRegistroMto();
        return micli;
    }

    private Integer getAccionMto() {

        return fRegistroMto.getAccionMto();
    }

    /**
     * The four mode checks compare the record's action code with the int values of the constantes
     * action codes, so == here compares numbers and not Integer references.
     */
    private boolean modo_view() {

        return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_VIEW.intValue());
    }
    private boolean modo_insert() {

        return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT.intValue());
    }

    private boolean modo_update() {

        return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_UPDATE.intValue());
    }

    private boolean modo_delete() {

        return (fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_DELETE.intValue());
    }

    /**
     * The flags start as true, so validaDatos passes for fields nobody has touched. Each watcher
     * then recomputes its flag on every text change, including the setText calls in
     * cargaRegistroMto.
     */
    boolean ok_etimporte=true;
    boolean ok_etunidades=true;
    boolean ok_etprecio=true;

    // Evitan que un cálculo automático dispare de nuevo el cálculo contrario
    boolean fromcalculaxunidad=false;
    boolean fromcalculaimporte=false;

    EditText etidtrcostesvehiculos;
    CheckBox cbcerrado;
    CheckBox cbgenerargasto;
    EditText etimporte;
    EditText etunidades;
    EditText etprecio;
    DateDisplayPicker ddpfecha;
    EditText ettitulo;
    EditText etusuarios;

    EditText etcontadorinicial;
    EditText etcontadorfinal;
    EditText etkilometros;
    EditText ettiempo;
    EditText ettrtipocoste;
    EditText ettrvehiculos;
    EditText etarticulos;
    EditText etalmacenes;
    EditText etproveedores;
    ImageView imgbuscarusuarios;
    ImageView imgbuscartrvehiculos;
    ImageView imgbuscararticulos;
    ImageView imgbuscarconceptosgastos;
    ImageView imgbuscaralmacenes;
    ImageView imgbuscarproveedores;
    ImageView imgbuscartrtipocoste;
    EditText  etconceptosgastos;

    TableLayout tlycodigos;
    TableLayout tlychecks;
    LinearLayout lycontador;
    TextView tvcontador;
    TextView tvgasto;


    ImageButton btnlayoutotrosdatos;
    TextView tvlayoutotrosdatos;
    ImageView imgvergasto;
    /**
     * Becomes true in cargaRegistroMto when the row has an idgastos and generargasto is "1", and
     * no line here sets it back to false. While it is true, the generate-expense box cannot be
     * unchecked, and habilitaControlesEdicion locks the amount and expense-concept fields.
     */
    Boolean ftienegasto=false;

    /**
     * Refuelling mode, chosen in onCreateView from the activity title. It decides which field gets
     * the first focus, whether the counter row stays visible on insert, whether importe and precio
     * can be edited, and whether the almacenes search gets an extra filter.
     */
    Boolean fnuevorepostaje=false;


    /**
     * When true, the next focus gain on any lookup field only clears the flag and does not open a
     * search.
     */
    Boolean focusfromothercontrol=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The fragment is already attached by onCreate, so getActivity() is non-null and the
        // host's record can be cached before anything else reads it.
        assignRegistro();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.mto_trcostesvehiculo_general, container, false);


        scrollmto = (ScrollView) view.findViewById(R.id.scroll_mto_trcostesvehiculo_general);


        // Refuelling mode is on only when the activity title matches the nuevorepostaje string
        // resource exactly. Any other title gives the normal cost screen.
        if(getActivity().getTitle().equals(getResources().getString(R.string.nuevorepostaje)))
            fnuevorepostaje=true;
        else
            fnuevorepostaje=false;

        TableLayout tlycodigos=(TableLayout) view.findViewById(R.id.tlycodigo);
        TableLayout tlychecks=(TableLayout) view.findViewById(R.id.tlychecks);
        LinearLayout lycontador=(LinearLayout) view.findViewById(R.id.lycontador);
        TextView tvcontador=(TextView)  view.findViewById(R.id.tvcontador);
        TextView tvlabelmoneda1=(TextView)  view.findViewById(R.id.tvlabelmoneda1);
        tvlabelmoneda1.setText("\u20AC");

        TextView tvlabelmoneda2=(TextView)  view.findViewById(R.id.tvlabelmoneda2);
        tvlabelmoneda2.setText("\u20AC");

        etidtrcostesvehiculos=(EditText) view.findViewById(R.id.etidtrcostesvehiculo);

        ettitulo=(EditText) view.findViewById(R.id.ettitulo);

        etunidades=(EditText) view.findViewById(R.id.etunidades);
        // Runs inside every setText on etunidades as well as while the user types, so loading a
        // record also triggers this check and the recalculation.
        TextWatcher inputTextWatcher02 = new TextWatcher() {

            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            public void onTextChanged(CharSequence newValorDouble, int start, int before,
                                      int count) {

                String textovalor = newValorDouble.toString();
                String textoerror = getResources().getString(R.string.valornovalido);

                // Valid means non-empty, accepted by isFloat after guardarDatoDecimal, and above
                // zero. For example "0" or "-3" is rejected. The && stops early, so parseDouble
                // only runs on text that isFloat has accepted.
                ok_etunidades =textovalor.length() > 0 &&
                               Utilidades.isFloat(Utilidades.guardarDatoDecimal(textovalor)) &&
                               Double.parseDouble(Utilidades.guardarDatoDecimal(textovalor))>0;

                if (!ok_etunidades) {
                    etunidades.setError(textoerror);
                }
                else
                {
                    etunidades.setError(null);
                    // A valid unidades always recomputes importe, whatever the flags say. Writing
                    // importe then fires its watcher, which leaves precio alone because
                    // fromcalculaimporte is set, and the chain stops there.
                    calculaimporte();

                }


            }

        };
        etunidades.addTextChangedListener(inputTextWatcher02);


        etprecio=(EditText) view.findViewById(R.id.etprecio);
        // Same validation as unidades. A valid precio recomputes importe from unidades × precio.
        TextWatcher inputTextWatcher03 = new TextWatcher() {

            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            public void onTextChanged(CharSequence newValorDouble, int start, int before,
                                      int count) {
                String textovalor=newValorDouble.toString();
                String textoerror=getResources().getString(R.string.valornovalido);
                ok_etprecio =textovalor.length() > 0 &&
                             Utilidades.isFloat(Utilidades.guardarDatoDecimal(textovalor)) &&
                             Double.parseDouble(Utilidades.guardarDatoDecimal(textovalor))>0;


                if (!ok_etprecio) {
                    etprecio.setError(textoerror);
                }
                else
                {
                    etprecio.setError(null);
                    // The check is skipped while calculaxunidad is writing precio from importe.
                    // For example, with importe 50 and unidades 40, precio becomes 1.25. Without
                    // the flag, this watcher would at once write 40 × 1.25 back into the importe
                    // being typed.
                    if(!fromcalculaxunidad) {
                        calculaimporte();
                    }
                }


            }

        };
        etprecio.addTextChangedListener(inputTextWatcher03);


        etimporte=(EditText) view.findViewById(R.id.etimporte);
        TextWatcher inputTextWatcher04 = new TextWatcher() {

            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            public void onTextChanged(CharSequence newValorDouble, int start, int before,
                                      int count) {

                String textovalor=newValorDouble.toString();
                String textoerror=getResources().getString(R.string.valornovalido);
                // Same three-part test as the other two fields. The empty importe that
                // calculaimporte writes when parsing fails therefore marks importe as invalid and
                // shows the error.
                ok_etimporte =textovalor.length() > 0 &&
                              Utilidades.isFloat(Utilidades.guardarDatoDecimal(textovalor)) &&
                              Double.parseDouble(Utilidades.guardarDatoDecimal(textovalor))>0;


                if (!ok_etimporte) {
                    etimporte.setError(textoerror);
                }
                else
                {
                    etimporte.setError(null);
                    // A valid importe recomputes precio unless calculaimporte is the one writing
                    // importe; otherwise the precio being typed would be rewritten. The flag set
                    // inside calculaxunidad stops that write from coming back here through
                    // calculaimporte.
                    if(!fromcalculaimporte) {
                        calculaxunidad();
                    }

                }

            }

        };
        etimporte.addTextChangedListener(inputTextWatcher04);

        etcontadorinicial=(EditText) view.findViewById(R.id.etcontadorinicial);
        etcontadorfinal=(EditText) view.findViewById(R.id.etcontadorfinal);
        ettiempo=(EditText) view.findViewById(R.id.ettiempo);
        etkilometros=(EditText) view.findViewById(R.id.etkilometros);

        cbcerrado = (CheckBox) view.findViewById(R.id.cbcerrado);
        cbgenerargasto= (CheckBox) view.findViewById(R.id.cbgenerargasto);

        // After cargaRegistroMto has found a linked expense, any attempt to uncheck the box is
        // undone at once, so the box stays checked.
        cbgenerargasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!((CheckBox) v).isChecked() && ftienegasto)
                {
                  cbgenerargasto.setChecked(true);
                }
            }
        });

        ddpfecha= (DateDisplayPicker) view.findViewById(R.id.dddfecha);
        tdphora= (TimeDisplayPicker) view.findViewById(R.id.tdphora);

        etusuarios = (EditText) view.findViewById(R.id.etusuarios);
        // Each lookup field opens its search both on click and on focus gain. Both paths go
        // through onClickGeneral, with the focus path going through onFocusChangeGeneral first.
        etusuarios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etusuarios.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        // habilitaControlesEdicion always disables and hides this icon, so users can only be
        // changed through a lookup result.
        imgbuscarusuarios = (ImageView) view.findViewById(R.id.ivbuscarusuarios);
        // The search icons do not start a search directly. They clear and then request focus on
        // their field, so the field's focus listener opens the search. Clearing first makes the
        // request a real focus change even if the field already had focus.
        imgbuscarusuarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etusuarios.clearFocus();
                etusuarios.requestFocus();
            }
        });


        etconceptosgastos = (EditText) view.findViewById(R.id.etconceptosgastos);
        etconceptosgastos.setOnClickListener(new View.OnClickListener() {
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
            public void onClick(View view) {
                etconceptosgastos.clearFocus();
                etconceptosgastos.requestFocus();
            }
        });

        ettrtipocoste = (EditText) view.findViewById(R.id.ettrtipocoste);
        ettrtipocoste.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        ettrtipocoste.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscartrtipocoste = (ImageView) view.findViewById(R.id.ivbuscartrtipocoste);
        imgbuscartrtipocoste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ettrtipocoste.clearFocus();
                ettrtipocoste.requestFocus();
            }
        });

        ettrvehiculos = (EditText) view.findViewById(R.id.ettrvehiculos);
        ettrvehiculos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        ettrvehiculos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscartrvehiculos = (ImageView) view.findViewById(R.id.ivbuscartrvehiculos);
        imgbuscartrvehiculos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ettrvehiculos.clearFocus();
                ettrvehiculos.requestFocus();
            }
        });

        etarticulos = (EditText) view.findViewById(R.id.etarticulos);
        etarticulos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etarticulos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscararticulos = (ImageView) view.findViewById(R.id.ivbuscararticulos);
        imgbuscararticulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etarticulos.clearFocus();
                etarticulos.requestFocus();
            }
        });

        etalmacenes = (EditText) view.findViewById(R.id.etalmacenes);
        etalmacenes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etalmacenes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscaralmacenes = (ImageView) view.findViewById(R.id.ivbuscaralmacenes);
        imgbuscaralmacenes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etalmacenes.clearFocus();
                etalmacenes.requestFocus();
            }
        });

        etproveedores = (EditText) view.findViewById(R.id.etproveedores);
        etproveedores.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etproveedores.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarproveedores = (ImageView) view.findViewById(R.id.ivbuscarproveedores);
        imgbuscarproveedores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etproveedores.clearFocus();
                etproveedores.requestFocus();
            }
        });
        tvgasto=(TextView) view.findViewById(R.id.tvgasto);
        imgvergasto=(ImageView) view.findViewById(R.id.ivvergasto);
        // Opens the expense linked to this cost. The icon is only visible when cargaRegistroMto
        // has found such a link.
        imgvergasto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                verGasto();
            }
        });


        // The host's editing state decides the enabled widgets. This runs before onStart, so
        // ftienegasto here holds the value set by an earlier cargaRegistroMto, or false on the
        // first display.
        habilitaControlesEdicion(((actividadMto) this.getActivity()).getEditando());

        // A new record hides the code and checkbox tables. Refuelling puts the caret at the end of
        // unidades; otherwise the counter row is hidden and the caret goes to the end of importe.
        if(modo_insert()) {
            tlycodigos.setVisibility(View.GONE);

            tlychecks.setVisibility(View.GONE);
            if(fnuevorepostaje)
            {
                etunidades.requestFocus();
                etunidades.setSelection(etunidades.getText().length());

            }
            else{

                tvcontador.setVisibility(View.GONE);
                lycontador.setVisibility(View.GONE);

                etimporte.requestFocus();
                etimporte.setSelection(etimporte.getText().length());
            }
        }

        return view;

    }


    /**
     * Reads idgastos from row 0 and opens a second actividadMto in view mode for that id. Request
     * code 15 is handled in onActivityResult, which may reload this record afterwards.
     */
    public void verGasto()
    {

        int idgasto=getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"idgastos").asInteger();

        Intent i=new Intent(this.getActivity(), actividadMto.class);
        i.putExtra("opcionmto", 11);
        i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        i.putExtra("idobjeto",idgasto);
        startActivityForResult(i,15);
    }


    TimeDisplayPicker tdphora;

    /**
     * Derives precio = importe / unidades. For example, 50 / 40 gives 1.25, written through
     * mostrarDatoDecimal. If either value is zero, precio becomes the display form of "0". If
     * parsing fails, precio is emptied, and its watcher then marks it invalid.
     */
    private void calculaxunidad()
    {
        String imotemp;
        Double importe;
        Double unidades;

        try {

            // Both fields go through the same '.'-to-',' replace and guardarDatoDecimal steps as
            // in calculaimporte, so the two calculations accept the same input.
            imotemp=etimporte.getText().toString().replace('.', ',');
            imotemp=Utilidades.guardarDatoDecimal(imotemp);

            importe=Double.parseDouble(imotemp);

            unidades=Double.parseDouble(Utilidades.guardarDatoDecimal(etunidades.getText().toString().replace('.',',')));

            // The guard also keeps an Infinity or NaN from a zero divisor out of the field.
            if(unidades!=0 && importe!=0) {
                Double resultado=importe/unidades;
                // The watcher runs synchronously inside setText, so the flag only needs to be set
                // around the call. It is cleared straight afterwards so that later user edits to
                // precio recompute importe again.
                fromcalculaxunidad=true;
                etprecio.setText(Utilidades.mostrarDatoDecimal(resultado.toString()));
                fromcalculaxunidad=false;
            }
            else {
                fromcalculaxunidad=true;
                etprecio.setText(Utilidades.mostrarDatoDecimal("0"));
                fromcalculaxunidad=false;
            }
        }
        catch(Exception e){
            fromcalculaxunidad=true;
            etprecio.setText("");
            fromcalculaxunidad=false;
        }
    }


    /**
     * Derives importe = unidades × precio, for example 40 × 1.25 = 50. Any parse failure empties
     * importe, which that watcher then flags as invalid. Every write to importe is wrapped in
     * fromcalculaimporte, so the importe watcher does not recompute precio from it.
     */
    private void calculaimporte()
    {
        String punitemp;
        String iunitemp;
        Double precio;
        Double unidades;

        try {
            iunitemp=etunidades.getText().toString().replace('.',',');
            iunitemp=Utilidades.guardarDatoDecimal(iunitemp);

            unidades=Double.parseDouble(iunitemp);

            punitemp=etprecio.getText().toString().replace('.',',');
            punitemp=Utilidades.guardarDatoDecimal(punitemp);
            precio=Double.parseDouble(punitemp);

            // No zero guard here: a zero factor just gives 0. That writes a "0" importe, which its
            // watcher then marks invalid because the value is not above zero.
            Double resultado=unidades*precio;
            fromcalculaimporte=true;
            etimporte.setText(Utilidades.mostrarDatoDecimal(resultado.toString()));
            fromcalculaimporte=false;
        }
        catch(Exception e){
            fromcalculaimporte=true;
            etimporte.setText("");
            fromcalculaimporte=false;
        }
    }




    /**
     * True only when all three amount flags are true. The flags reflect the last text each field
     * had, including text loaded from the record. No other field is validated here.
     */
    public boolean validaDatos()
    {
        return ok_etimporte && ok_etunidades && ok_etprecio;
    }

    @Override
    public void onStart() {
        // Every start reloads the widgets from the record. Edits survive a pause and resume
        // because onPause has already written them into the same record, as long as the host has
        // not swapped its record in the meantime.
        cargaRegistroMto();
        super.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();
    }





    /**
     * Does nothing when the host has no record. Otherwise it fills every widget from row 0, and
     * the last step restores the caret position for a new record.
     */
    public void cargaRegistroMto() {



        if(getRegistroMto()==null) return;

        // In insert mode the id field is left as it is, and actualizaRegistroMto also skips
        // writing the id back.
        if(!modo_insert()) {
            etidtrcostesvehiculos.setText(getRegistroMto()
                    .getTrcostesvehiculo()
                    .getFieldByNameFromIndex(0,"idtrcostesvehiculo").asString());
        }



        // A linked expense needs both a non-empty idgastos and generargasto equal to "1". If
        // either is missing, the view-expense icon and label are hidden.
        if(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"idgastos").toString().length()>0 &&
           getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"generargasto").toString().equals("1")
           )
        {
            ftienegasto=true;
            imgvergasto.setVisibility(View.VISIBLE);
            tvgasto.setVisibility(View.VISIBLE);

        }
        else
        {
            imgvergasto.setVisibility(View.GONE);
            tvgasto.setVisibility(View.GONE);

        }

        // Checked only when verificado is "1". The colour test below uses fondoboton for 0 and
        // fondoactionbar for every other value.
        cbcerrado.setChecked(
                getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"verificado").toString().equals("1"));
        if(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"verificado").asInteger()==0)
        {
            cbcerrado.setTextColor(getResources().getColor(R.color.fondoboton));
        }
        else
        if(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"verificado").asInteger()==1)
        {
            cbcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }
        else
            {
                cbcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));
            }

        // Same rule as verificado: checked only for "1", with fondoboton for 0 and fondoactionbar
        // for any other value.
        cbgenerargasto.setChecked(
                getRegistroMto()
                        .getTrcostesvehiculo()
                        .getFieldByNameFromIndex(0,"generargasto").toString().equals("1"));

        if(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"generargasto").asInteger()==0)
        {
            cbgenerargasto.setTextColor(getResources().getColor(R.color.fondoboton));
        }
        else
        if(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"generargasto").asInteger()==1)
        {
            cbgenerargasto.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }
        else
        {
            cbgenerargasto.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }

        ettitulo.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"titulo").asString());

        // Each of these three setText calls fires its watcher. When the stored unidades and precio
        // both parse and are above zero, the last step sets importe to their product. So with 40
        // and 1.25 stored, importe ends as the display form of 50, whatever value importe had
        // stored.
        etimporte.setText(Utilidades.mostrarDatoDecimal(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"importe").asString()));

        etunidades.setText(Utilidades.mostrarDatoDecimal(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"unidades").asString()));

        etprecio.setText(Utilidades.mostrarDatoDecimal(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"precio").asString()));

        if(fnuevorepostaje)
        {

        }

        // The counters go through mostrarDatoDecimal, as they do through guardarDatoDecimal on
        // save. Tiempo and kilometros are copied as plain strings in both directions.
        etcontadorinicial.setText(Utilidades.mostrarDatoDecimal(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"contadorinicial").asString()));

        etcontadorfinal.setText(Utilidades.mostrarDatoDecimal(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"contadorfinal").asString()));

        ettiempo.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"tiempo").asString());

        etkilometros.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"kilometros").asString());

        ddpfecha.setDate(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"fecha").asDate());

        tdphora.setTime(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"hora").asTimeString());


        // Each lookup field holds the display name as its text and the id as its tag.
        // actualizaRegistroMto calls toString() on the tag, so the tag must not be null by then.
        etusuarios.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"usuarios").asString());
        etusuarios.setTag(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"idusuarios").asString());


        etconceptosgastos.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"conceptosgastos").asString());
        etconceptosgastos.setTag(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"idconceptosgastos").asString());

        ettrtipocoste.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"trtipocoste").asString());
        ettrtipocoste.setTag(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"idtrtipocoste").asString());

        ettrvehiculos.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"trvehiculos").asString());
        ettrvehiculos.setTag(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"idtrvehiculos").asString());

        etarticulos.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"articulos").asString());
        etarticulos.setTag(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"idarticulos").asString());

        etalmacenes.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"almacenes").asString());
        etalmacenes.setTag(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"idalmacenes").asString());

        etproveedores.setText(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"proveedores").asString());
        etproveedores.setTag(getRegistroMto()
                .getTrcostesvehiculo()
                .getFieldByNameFromIndex(0,"idproveedores").asString());


        if(modo_insert())
        {

            // The setText calls above replaced the text, so the caret is moved back to the end of
            // the field that had the first focus.
            if(fnuevorepostaje)
            {
                etunidades.setSelection(etunidades.getText().length());
            }
            else
            {
                etimporte.setSelection(etimporte.getText().length());
            }


        }

    }

    @Override
    public void onPause() {
        // Writes the widgets back into the record before the fragment leaves the screen, so the
        // host and the next onStart both see the edits.
        actualizaRegistroMto();
        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Copies every widget into row 0 of the cached record as a string. Checkboxes become "1" or
     * "0", amounts and counters go through guardarDatoDecimal, and the date is taken from
     * getDateAsISO.
     */
    public void actualizaRegistroMto() {

        if(!modo_insert()) {
            fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"idtrcostesvehiculo").setValue(etidtrcostesvehiculos.getText().toString());
        }



        String a=cbcerrado.isChecked()?"1":"0";
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"verificado").setValue(a);

        String cg=cbgenerargasto.isChecked()?"1":"0";
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"generargasto").setValue(cg);

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"titulo").setValue(ettitulo.getText().toString());

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"importe").setValue(Utilidades.guardarDatoDecimal(etimporte.getText().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"unidades").setValue(Utilidades.guardarDatoDecimal(etunidades.getText().toString().replace('.', ',')));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"precio").setValue(Utilidades.guardarDatoDecimal(etprecio.getText().toString().replace('.', ',')));

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"contadorinicial").setValue(Utilidades.guardarDatoDecimal(etcontadorinicial.getText().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"contadorfinal").setValue(Utilidades.guardarDatoDecimal(etcontadorfinal.getText().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"tiempo").setValue(ettiempo.getText().toString());
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"kilometros").setValue(etkilometros.getText().toString());

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"fecha").setValue(ddpfecha.getDateAsISO());
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"hora").setValue(tdphora.getTime());


        // The tag is the String id after a load and an Integer after a lookup result. toString()
        // turns both into a string before idTagTovalue converts it.
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"idusuarios").setValue(Utilidades.idTagTovalue(etusuarios.getTag().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"usuarios").setValue(etusuarios.getText().toString());

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"idconceptosgastos").setValue(Utilidades.idTagTovalue(etconceptosgastos.getTag().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"conceptosgastos").setValue(etconceptosgastos.getText().toString());

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"idtrtipocoste").setValue(Utilidades.idTagTovalue(ettrtipocoste.getTag().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"trtipocoste").setValue(ettrtipocoste.getText().toString());

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"idtrvehiculos").setValue(Utilidades.idTagTovalue(ettrvehiculos.getTag().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"trvehiculos").setValue(ettrvehiculos.getText().toString());

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"idarticulos").setValue(Utilidades.idTagTovalue(etarticulos.getTag().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"articulos").setValue(etarticulos.getText().toString());

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"idalmacenes").setValue(Utilidades.idTagTovalue(etalmacenes.getTag().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"almacenes").setValue(etalmacenes.getText().toString());

        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"idproveedores").setValue(Utilidades.idTagTovalue(etproveedores.getTag().toString()));
        fRegistroMto.getTrcostesvehiculo().getFieldByNameFromIndex(0,"proveedores").setValue(etproveedores.getText().toString());

    }

    /**
     * The id, cerrado, generargasto and usuarios widgets stay disabled in every mode. The others
     * follow fhabilitar, which is unboxed, so it must not be null. A linked expense also locks the
     * three amount fields and the expense concept. Refuelling mode locks importe and precio, so
     * there only a change to unidades updates importe through the stored precio.
     */
    public void habilitaControlesEdicion(Boolean fhabilitar){

        etidtrcostesvehiculos.setEnabled(false);

        cbcerrado.setEnabled(false);

        if(cbgenerargasto.isChecked())
        {
            cbgenerargasto.setEnabled(false);

        }
        else
        {
            cbgenerargasto.setEnabled(false);
        }
        ettitulo.setEnabled(fhabilitar);

        etimporte.setEnabled(fhabilitar && !ftienegasto && !fnuevorepostaje);
        etunidades.setEnabled(fhabilitar && !ftienegasto);
        etprecio.setEnabled(fhabilitar && !ftienegasto && !fnuevorepostaje);
        etcontadorinicial.setEnabled(fhabilitar);
        etcontadorfinal.setEnabled(fhabilitar);
        etkilometros.setEnabled(fhabilitar);
        ettiempo.setEnabled(fhabilitar);
        ddpfecha.setEnabled(fhabilitar);
        tdphora.setEnabled(fhabilitar);
        etusuarios.setEnabled(false);
        imgbuscarusuarios.setEnabled(false);
        imgbuscarusuarios.setVisibility(View.GONE);
        etconceptosgastos.setEnabled(fhabilitar && !ftienegasto);
        imgbuscarconceptosgastos.setEnabled(fhabilitar && !ftienegasto);

        ettrtipocoste.setEnabled(fhabilitar);
        imgbuscartrtipocoste.setEnabled(fhabilitar);

        ettrvehiculos.setEnabled(fhabilitar);
        imgbuscartrvehiculos.setEnabled(fhabilitar);

        etarticulos.setEnabled(fhabilitar);
        imgbuscararticulos.setEnabled(fhabilitar);

        etalmacenes.setEnabled(fhabilitar);
        imgbuscaralmacenes.setEnabled(fhabilitar);

        etproveedores.setEnabled(fhabilitar);
        imgbuscarproveedores.setEnabled(fhabilitar);


    }

    /**
     * Both case groups behave the same way. A focus gain opens the field's search unless
     * focusfromothercontrol consumes it first, and a focus loss does nothing.
     */
    public void onFocusChangeGeneral(View v, boolean hasFocus) {

        switch (v.getId()) {

            case R.id.etusuarios:
                if (focusfromothercontrol && hasFocus) {
                    focusfromothercontrol=false;
                    return;
                }
                if (hasFocus) {
                    onClickGeneral(v);
                }
            break;
                case R.id.etalmacenes:
                case R.id.etproveedores:
                case R.id.ettrtipocoste:
                case R.id.ettrvehiculos:
                case R.id.etarticulos:
                case R.id.etconceptosgastos:
                if (focusfromothercontrol && hasFocus) {
                    focusfromothercontrol=false;
                    return;
                }
                if (hasFocus) {
                    onClickGeneral(v);
                }
            break;
        }

    }

    /**
     * Builds the search Intent for the given view. Each search gets the table, the window title
     * and flags such as admitenull, which is true for articulos, almacenes and proveedores and
     * false for the rest. The result comes back to onActivityResult under the case's request code.
     */
    public void onClickGeneral(View v) {

        switch (v.getId()) {

            // Each icon id falls through to its field's case, so both ids open the same search.
            case R.id.ivbuscartrvehiculos:

            case R.id.ettrvehiculos: {

                Intent i = new Intent(getActivity(), BuscadorFromWeb.class);
                i.putExtra("tabla","trvehiculos");
                i.putExtra("columna","matricula");
                i.putExtra("busquedarapida",false);
                i.putExtra("cargardatosalinicio",true);
                i.putExtra("admitenull",false);
                i.putExtra("mostraropciontodos",false);
                i.putExtra("tituloventana",getResources().getString(R.string.vehiculo));

                startActivityForResult(i, c_buscarTrvehiculos);

            }
            break;

            case R.id.ivbuscarconceptosgastos:

            case R.id.etconceptosgastos: {

                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla","conceptosgastos");
                i.putExtra("columna","titulo");
                i.putExtra("admitenull",false);
                i.putExtra("mostraropciontodos",false);
                i.putExtra("tituloventana",getResources().getString(R.string.enconceptode));

                startActivityForResult(i, c_buscarConceptosgastos);

            }
            break;


            case R.id.ivbuscartrtipocoste:

            case R.id.ettrtipocoste: {

                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla","trtipocoste");
                i.putExtra("columna","titulo");
                i.putExtra("admitenull",false);
                i.putExtra("mostraropciontodos",false);
                i.putExtra("tituloventana",getResources().getString(R.string.tipodecoste));

                startActivityForResult(i, c_buscarTrtipocoste);

            }
            break;


            case R.id.ivbuscarusuarios:

            case R.id.etusuarios: {

                Intent i = new Intent(getActivity(), BuscadorFromWeb.class);
                i.putExtra("tabla","usuarios");
                i.putExtra("columna","titulo");
                i.putExtra("busquedarapida",false);
                i.putExtra("cargardatosalinicio",true);
                i.putExtra("admitenull",false);
                i.putExtra("mostraropciontodos",false);
                i.putExtra("tituloventana",getResources().getString(R.string.usuario));

                startActivityForResult(i, c_buscarUsuarios);

            }
            break;


            case R.id.ivbuscararticulos:

            case R.id.etarticulos: {

                Intent i = new Intent(getActivity(), BuscadorFromWeb.class);
                i.putExtra("tabla","articulos");
                i.putExtra("columna","titulo");
                i.putExtra("busquedarapida",false);
                i.putExtra("cargardatosalinicio",true);
                i.putExtra("admitenull",true);
                i.putExtra("mostraropciontodos",false);
                i.putExtra("tituloventana",getResources().getString(R.string.articulo));

                startActivityForResult(i, c_buscarArticulos);

            }
            break;

            case R.id.ivbuscaralmacenes:

            case R.id.etalmacenes: {

                Intent i = new Intent(getActivity(), BuscadorFromWeb.class);
                // This is the only search that sends "cmd" and no "columna". In refuelling mode it
                // also sends a second column filter of escontenedor equal to "1".
                i.putExtra("cmd","331");
                i.putExtra("tabla","almacenes");
                if(fnuevorepostaje) {
                    i.putExtra("columna2", "escontenedor");
                    i.putExtra("columna2valor", "1");
                }
                i.putExtra("busquedarapida",false);
                i.putExtra("cargardatosalinicio",true);
                i.putExtra("admitenull",true);
                i.putExtra("mostraropciontodos",false);
                i.putExtra("tituloventana",getResources().getString(R.string.almacen));

                startActivityForResult(i, c_buscarAlmacenes);

            }
            break;


            case R.id.ivbuscarproveedores:

            case R.id.etproveedores: {

                Intent i = new Intent(getActivity(), BuscadorFromWeb.class);
                i.putExtra("tabla","proveedores");
                i.putExtra("columna","titulo");
                i.putExtra("busquedarapida",false);
                i.putExtra("cargardatosalinicio",true);
                i.putExtra("admitenull",true);
                i.putExtra("mostraropciontodos",false);
                i.putExtra("tituloventana",getResources().getString(R.string.proveedor));

                startActivityForResult(i, c_buscarProveedores);

            }
            break;


            default:
            break;
        }
    }

    /**
     * Handles two kinds of results. A returned expense view can trigger a reload, and a lookup
     * result fills its field and writes the record at once. With RESULT_OK the returned Intent is
     * read without a null check, so the called activities must return one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Boolean estadoedicion;
        String valorescritura;

        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {

            // Reloads only when the expense screen reports estadomto as true. The host reloads its
            // data, and three seconds later onStart runs again so cargaRegistroMto copies the
            // reloaded values into the widgets.
            estadoedicion=data.getBooleanExtra("estadomto",false);
            if (estadoedicion)
            {
                ((actividadMto) this.getActivity()).recargarDatos();


                // A Handler created here uses the main thread's looper, so the delayed onStart
                // runs on the UI thread.
                Handler handler = new Handler();
                // Delay 3 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left the screen in the meantime.
                        if (isAdded()) frgMtoTrcostesvehiculoGeneral.this.onStart();

                    }
                }, 3000);


            }

        }

        if (requestCode == c_buscarUsuarios && resultCode == Activity.RESULT_OK) {

            // A missing id extra leaves -1 in the tag. The record is then updated at once, so the
            // choice is stored even if the fragment is destroyed before onPause.
            int id=data.getIntExtra("id",-1);
            this.etusuarios.setTag(id);
            valorescritura=data.getStringExtra("titulo");
            this.etusuarios.setText(valorescritura);
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarConceptosgastos && resultCode == Activity.RESULT_OK) {

            int id=data.getIntExtra("id",-1);
            this.etconceptosgastos.setTag(id);
            valorescritura=data.getStringExtra("titulo");
            this.etconceptosgastos.setText(valorescritura);
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarTrtipocoste && resultCode == Activity.RESULT_OK) {

            int id=data.getIntExtra("id",-1);
            this.ettrtipocoste.setTag(id);
            valorescritura=data.getStringExtra("titulo");
            this.ettrtipocoste.setText(valorescritura);
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarTrvehiculos && resultCode == Activity.RESULT_OK) {

            int id=data.getIntExtra("id",-1);
            this.ettrvehiculos.setTag(id);
            valorescritura=data.getStringExtra("titulo");
            this.ettrvehiculos.setText(valorescritura);
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarArticulos && resultCode == Activity.RESULT_OK) {

            int id=data.getIntExtra("id",-1);
            this.etarticulos.setTag(id);

            valorescritura=data.getStringExtra("titulo");
            this.etarticulos.setText(valorescritura);
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarAlmacenes && resultCode == Activity.RESULT_OK) {

            int id=data.getIntExtra("id",-1);
            this.etalmacenes.setTag(id);
            valorescritura=data.getStringExtra("titulo");
            this.etalmacenes.setText(valorescritura);
            actualizaRegistroMto();
        }

        if (requestCode == c_buscarProveedores && resultCode == Activity.RESULT_OK) {

            int id=data.getIntExtra("id",-1);
            this.etproveedores.setTag(id);
            valorescritura=data.getStringExtra("titulo");
            this.etproveedores.setText(valorescritura);
            actualizaRegistroMto();
        }

        // Runs for every result, including cancelled ones, so the soft keyboard stays hidden on
        // return to this screen.
        Activity a = getActivity();
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Writes back only when both the record and the views exist, that is after onCreate and
     * onCreateView. Calls made earlier are ignored.
     */
    public void saveData() {

        if (fRegistroMto!=null  && etidtrcostesvehiculos!=null ) {

            actualizaRegistroMto();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
