/*
 * Shows and edits the general data of one article inside the maintenance activity, working on the
 * record that activity holds. onCreate takes the record from the host activity, and onCreateView
 * binds the widgets and wires their listeners. onStart fills every widget from row 0 of the
 * article via cargaRegistroMto, and onPause copies the id text back via actualizaRegistroMto. The
 * arrow buttons walk the activity's list of ids by finishing it and starting a fresh activity on
 * the neighbouring id, while the image arrows cycle through the record's map of bitmaps. Whether
 * fields are editable follows the activity's getEditando flag.
 */
package com.teltemex.erp.fragmentos.Articulos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.tablas.Articulos.CArticulo;
import com.teltemex.erp.utilidades.constantes;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Keeps only widget references, the current image key and a focus flag; the article data itself
 * stays in the record object owned by the host activity.
 */
public class frgMtoArticulosGeneral extends Fragment {

    private final String LOG_TAG = "test";

    /**
     * Request codes matched in onActivityResult to tell which lookup screen a result came from;
     * they must differ from the 22 and 28 used for navigation and stock.
     */
    private final int c_buscarFamilias = 1;
    private final int c_buscarAgrarticulos = 2;
    private final int c_buscarEtiquetaarticulo = 3;

    /**
     * Root view inflated in onCreateView; cargaRegistroMto looks up the characteristic labels
     * through it, so it must be set before onStart runs.
     */
    View v;

    ImageView imgStock;
    ImageView imgProducto;
    ImageView imgPrev;
    ImageView imgNext;
    ImageView imgEtiqueta;

    EditText etidarticulos;
    CheckBox cbactivo;
    EditText etunidadescajaventa;
    EditText etpvpbase;
    EditText etiva;
    EditText etpvp;
    EditText etpvpminimo;
    EditText etivaminimo;
    EditText etpvpfinalminimo;
    EditText ettitulo;
    EditText etgarantia;
    EditText etreferencia;
    EditText ettextohtml;
    EditText etformatoenvase;
    EditText etprop_art_tec;
    EditText etcaracteristica1;
    EditText etcaracteristica2;
    EditText etcaracteristica3;
    EditText etcaracteristica4;
    EditText etcaracteristica5;
    EditText etcaracteristica6;
    EditText etcaracteristica7;
    EditText etcaracteristica8;
    EditText etcaracteristica9;
    EditText etcaracteristica10;

    EditText etfamilias;
    ImageView imgbuscarfamilias;

    EditText etagrarticulos;
    ImageView imgbuscaragrarticulos;

    EditText etetiquetaarticulo;
    ImageView imgbuscaretiquetaarticulo;

    EditText etundmedidas;
    ImageView imgbuscarundmedidas;

    TextView tvlayoutotrosdatos;
    ImageButton btnlayoutotrosdatos;
    TextView tvlayoutcaracteristicas;
    ImageButton btnlayoutcaracteristicas;

    private LinearLayout layoutotrosdatos;
    private LinearLayout layoutcaracteristicas;

    /**
     * Set in onCreate before anything else; every modo_* helper, actualizaRegistroMto and the
     * image arrows dereference it, so none of them may run before onCreate.
     */
    protected CArticulo fRegistroMto;

    protected void assignRegistro() { fRegistroMto = getRegistroMto(); }
    /**
     * Casts the host activity, so this fragment only works inside actividadMto; each call asks the
     * activity again rather than reading fRegistroMto.
     */
    private CArticulo getRegistroMto() {
        return (CArticulo) ((actividadMto)getActivity()).getRegistroMto();
    }
    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }
    /**
     * intValue() makes the comparison numeric; comparing two Integer objects with == would compare
     * references and could fail for equal values.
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
        // The record is taken before super.onCreate, so the activity must already have built it by
        // the time the fragment is created.
        assignRegistro(); // cojo el registro
        super.onCreate(savedInstanceState);
    }

    ScrollView scrollmto;

    float x1,x2;
    float y1, y2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.mto_articulos_general, container, false);

        scrollmto = (ScrollView) v.findViewById(R.id.scroll_mto_articulos_general);

        imgStock = (ImageView) v.findViewById(R.id.imgStock);
        imgProducto = (ImageView) v.findViewById(R.id.imgProducto);
        imgPrev = (ImageView) v.findViewById(R.id.imgprev);
        imgNext = (ImageView) v.findViewById(R.id.imgnext);
        imgEtiqueta = (ImageView) v.findViewById(R.id.imgetiqueta);

        // The stock icon opens the stock list for this article; see verStock.
        imgStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verStock();
            }
        });

        // The small arrows cycle the product image among the record's bitmaps without leaving the
        // screen.
        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPrev();
            }
        });

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgNext();
            }
        });

        // The large arrows move to the previous or next article in the activity's id list,
        // replacing the whole activity.
        btnIzq = (Button) v.findViewById(R.id.btnIzq);
        btnDer = (Button) v.findViewById(R.id.btnDer);

        btnIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prev();
            }
        });

        btnDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Next();
            }
        });

        // The same local is reused for the four currency labels, each given the euro sign.
        TextView tvlabelmoneda;
        tvlabelmoneda = (TextView) v.findViewById(R.id.tvlabelmonedapvpbase);
        tvlabelmoneda.setText("\u20ac");

        tvlabelmoneda = (TextView) v.findViewById(R.id.tvlabelmonedapvp);
        tvlabelmoneda.setText("\u20ac");

        tvlabelmoneda = (TextView) v.findViewById(R.id.tvlabelmonedapvpbaseminimo);
        tvlabelmoneda.setText("\u20ac");

        tvlabelmoneda = (TextView) v.findViewById(R.id.tvlabelmonedapvpfinalminimo);
        tvlabelmoneda.setText("\u20ac");

        etgarantia = (EditText) v.findViewById(R.id.etgarantia);
        etunidadescajaventa = (EditText) v.findViewById(R.id.etunidadescajaventa);
        etpvpbase = (EditText) v.findViewById(R.id.etpvpbase);
        etiva = (EditText) v.findViewById(R.id.etiva);
        etpvp = (EditText) v.findViewById(R.id.etpvp);
        etpvpminimo = (EditText) v.findViewById(R.id.etpvpminimo);
        etivaminimo = (EditText) v.findViewById(R.id.etivaminimo);
        etpvpfinalminimo = (EditText) v.findViewById(R.id.etpvpfinalminimo);
        etidarticulos = (EditText) v.findViewById(R.id.etidarticulos);
        ettitulo = (EditText) v.findViewById(R.id.ettitulo);
        etreferencia = (EditText) v.findViewById(R.id.etreferencia);
        ettextohtml = (EditText) v.findViewById(R.id.ettextohtml);
        etformatoenvase = (EditText) v.findViewById(R.id.etformatoenvase);
        etprop_art_tec = (EditText) v.findViewById(R.id.etprop_art_tec);
        etcaracteristica1 = (EditText) v.findViewById(R.id.etcaracteristica1);
        etcaracteristica2 = (EditText) v.findViewById(R.id.etcaracteristica2);
        etcaracteristica3 = (EditText) v.findViewById(R.id.etcaracteristica3);
        etcaracteristica4 = (EditText) v.findViewById(R.id.etcaracteristica4);
        etcaracteristica5 = (EditText) v.findViewById(R.id.etcaracteristica5);
        etcaracteristica6 = (EditText) v.findViewById(R.id.etcaracteristica6);
        etcaracteristica7 = (EditText) v.findViewById(R.id.etcaracteristica7);
        etcaracteristica8 = (EditText) v.findViewById(R.id.etcaracteristica8);
        etcaracteristica9 = (EditText) v.findViewById(R.id.etcaracteristica9);
        etcaracteristica10 = (EditText) v.findViewById(R.id.etcaracteristica10);

        cbactivo = (CheckBox) v.findViewById(R.id.cbactivo);

        layoutotrosdatos = (LinearLayout) v.findViewById(R.id.layoutotrosdatos);
        tvlayoutotrosdatos = (TextView) v.findViewById(R.id.tvlayoutotrosdatos);
        btnlayoutotrosdatos = (ImageButton) v.findViewById(R.id.btnlayoutotrosdatos);
        // Toggles the "other data" block; the flag is raised so that the next focus gain on one of
        // the lookup fields is swallowed by onFocusChangeGeneral instead of acting like a click.
        btnlayoutotrosdatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusfromothercontrol = true;
                if (layoutotrosdatos.getVisibility() == View.GONE) {
                    layoutotrosdatos.setVisibility(View.VISIBLE);
                    // view is the clicked button, so findViewById on it returns the button itself
                    // and the icon switches between collapse and expand.
                    ImageView imgbtnlayoutotrosdatos = (ImageView) view.findViewById(R.id.btnlayoutotrosdatos);
                    imgbtnlayoutotrosdatos.setImageResource(R.drawable.ic_collapse_32);
                    focusfromothercontrol = true;
                    // Moving focus into the opened block scrolls it into view.
                    etpvpminimo.requestFocus();
                } else if (layoutotrosdatos.getVisibility() == View.VISIBLE) {
                    layoutotrosdatos.setVisibility(View.GONE);
                    ImageView imgbtnlayoutotrosdatos = (ImageView) view.findViewById(R.id.btnlayoutotrosdatos);
                    imgbtnlayoutotrosdatos.setImageResource(R.drawable.ic_expand_32);
                }

            }
        });

        layoutcaracteristicas = (LinearLayout) v.findViewById(R.id.layoutcaracteristicas);
        tvlayoutcaracteristicas = (TextView) v.findViewById(R.id.tvlayoutcaracteristicas);
        btnlayoutcaracteristicas = (ImageButton) v.findViewById(R.id.btnlayoutcaracteristicas);
        // Same toggle pattern for the characteristics block, focusing the last characteristic
        // field so the whole block scrolls into view.
        btnlayoutcaracteristicas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusfromothercontrol = true;

                if (layoutcaracteristicas.getVisibility() == View.GONE) {
                    layoutcaracteristicas.setVisibility(View.VISIBLE);
                    ImageView imgbtnlayoutcaracteristicas = (ImageView) view.findViewById(R.id.btnlayoutcaracteristicas);
                    imgbtnlayoutcaracteristicas.setImageResource(R.drawable.ic_collapse_32);
                    focusfromothercontrol = true;
                    etcaracteristica10.requestFocus();
                } else if (layoutcaracteristicas.getVisibility() == View.VISIBLE) {
                    layoutcaracteristicas.setVisibility(View.GONE);
                    ImageView imgbtnlayoutcaracteristicas = (ImageView) view.findViewById(R.id.btnlayoutcaracteristicas);
                    imgbtnlayoutcaracteristicas.setImageResource(R.drawable.ic_expand_32);
                }
            }
        });

        etfamilias = (EditText) v.findViewById(R.id.etfamilias);
        // Tapping the field and gaining focus both route through the shared handlers, which branch
        // on the view id.
        etfamilias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etfamilias.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarfamilias = (ImageView) v.findViewById(R.id.ivbuscarfamilias);
        // Clearing focus first makes the following requestFocus a fresh focus gain, so
        // onFocusChangeGeneral fires with hasFocus true even if the field was already focused.
        imgbuscarfamilias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etfamilias.clearFocus();
                etfamilias.requestFocus();
            }
        });

        etagrarticulos = (EditText) v.findViewById(R.id.etagrarticulos);
        etagrarticulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etagrarticulos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscaragrarticulos = (ImageView) v.findViewById(R.id.ivbuscaragrarticulos);
        imgbuscaragrarticulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etagrarticulos.clearFocus();
                etagrarticulos.requestFocus();
            }
        });

        etetiquetaarticulo = (EditText) v.findViewById(R.id.etetiquetaarticulo);
        etetiquetaarticulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etetiquetaarticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscaretiquetaarticulo = (ImageView) v.findViewById(R.id.ivbuscaretiquetaarticulo);
        imgbuscaretiquetaarticulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etetiquetaarticulo.clearFocus();
                etetiquetaarticulo.requestFocus();
            }
        });

        etundmedidas = (EditText) v.findViewById(R.id.etundmedidas);
        etundmedidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etundmedidas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        imgbuscarundmedidas = (ImageView) v.findViewById(R.id.ivbuscarundmedidas);
        // etundmedidas has no case in onFocusChangeGeneral, so this icon only moves focus to the
        // field.
        imgbuscarundmedidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etundmedidas.clearFocus();
                etundmedidas.requestFocus();
            }
        });

        // With no id list from the activity Prev and Next would return at once, so the bottom menu
        // holding the arrows is hidden.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.lymenuinferior);
        if (((actividadMto)getActivity()).getListaArrayIds() == null) {
            layout.setVisibility(View.GONE);
        }

        // Runs after every widget is bound, because it touches nearly all of them.
        habilitaControlesEdicion( ((actividadMto)getActivity()).getEditando() );

        // In insert mode there is no id to show, so the cursor starts on the title.
        if (modo_insert())
            ettitulo.requestFocus();

        return v;
    }

    private Button btnIzq;
    private Button btnDer;
    private Button btnCentral;

    /**
     * Finds the current article's id in the list and opens the one before it, wrapping to the end;
     * for list ["7","12","30"] at "7", pos 0 becomes 3 and get(2) gives "30".
     */
    private void Prev() {

        ArrayList<String> listavieneICParse = ((actividadMto)getActivity()).getListaArrayIds();

        if (listavieneICParse==null)
            return;

        // The list holds ids as strings, so the id field is compared through asString.
        int pos = listavieneICParse.indexOf(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idarticulos").asString());

        // si está en el primero pasamos al último
        if (pos==0)
            pos=listavieneICParse.size();

        String IDActual = listavieneICParse.get(pos - 1);     // idobjeto es integer, no string

        // The list entries are strings but the activity expects an integer id extra.
        int ID = Integer.parseInt(IDActual);

        // abro intent pasando el id, y la lista de id's:
        Intent i;
        i = new Intent(getActivity(), actividadMto.class);

        // Same option code as this screen and the view action, so the neighbour opens read-only.
        i.putExtra("opcionmto", 16);

        i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        i.putExtra("idobjeto", ID);

        i.putStringArrayListExtra("flista", listavieneICParse);     // paso la lista también

        // Finishing first stops one maintenance screen piling up per step; the new activity
        // replaces this one.
        getActivity().finish();
        startActivityForResult(i, 22);
    }
    /**
     * Mirror of Prev: at the last position pos becomes -1 so pos+1 wraps to the first entry; for
     * ["7","12","30"] at "30", pos 2 becomes -1 and get(0) gives "7". If the current id is absent,
     * indexOf gives -1 and the first entry opens.
     */
    private void Next() {

        ArrayList<String> listavieneICParse = ((actividadMto)getActivity()).getListaArrayIds();

        if (listavieneICParse==null)
            return;
        int pos = listavieneICParse.indexOf(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idarticulos").asString());

        // si estoy en el último pongo el primero
        if ( (pos == listavieneICParse.size()-1) )
            pos = -1;

        String IDActual = listavieneICParse.get(pos+1);     // idobjeto es integer, no string

        int ID = Integer.parseInt(IDActual);

        // abro intent pasando el id, y la lista de id's:
        Intent i;
        i = new Intent(getActivity(), actividadMto.class);

        i.putExtra("opcionmto", 16);

        i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        i.putExtra("idobjeto", ID);

        i.putStringArrayListExtra("flista", listavieneICParse);     // paso la lista también

        getActivity().finish();
        startActivityForResult(i, 22);
    }

    /**
     * Key of the bitmap shown in imgProducto; imgPrev and imgNext treat keys as running from 1 to
     * the map size.
     */
    Integer imgActual = 0;

    /**
     * Steps back one key, wrapping from 1 to the map size; with 3 images the keys go 3, 2, 1, 3,
     * and so on.
     */
    private void imgPrev() {
        if(imgActual==1) {
            imgActual=fRegistroMto.getimgarticulo().size();
        } else {
            imgActual-=1;
        }

        imgProducto.setImageBitmap((Bitmap) fRegistroMto.getimgarticulo().get(imgActual));
    }

    /**
     * Steps forward one key, wrapping from the map size back to 1; with 3 images the keys go 1, 2,
     * 3, 1.
     */
    private void imgNext() {

        if(imgActual==fRegistroMto.getimgarticulo().size()) {
            imgActual=1;
        } else {
            imgActual+=1;
        }
        imgProducto.setImageBitmap((Bitmap) fRegistroMto.getimgarticulo().get(imgActual));
    }

    /**
     * Opens the list activity with option 99 for this article, passing its id as an integer and
     * its title for display; request code 28 does not match any branch in onActivityResult.
     */
    private void verStock() {
        // veo el stock del artículo
        Intent i;
        i = new Intent(getActivity(), actividadLista.class);
        i.putExtra("opcionlista", 99);
        i.putExtra("idobjeto", getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idarticulos").asInteger());
        i.putExtra("tituloobjeto", getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titulo").asString());

        startActivityForResult(i, 28);
    }

    /**
     * Computes the final minimum price as minimum price plus minimum VAT percent; for 10 and 21
     * the result is 10 * 121 / 100 = 12.1. Both texts go through Utilidades.guardarDatoDecimal
     * before parsing and the result through mostrarDatoDecimal for display.
     */
    private void calculapvpfinalminimo() {
        try {
            Double vpvpminimo = Double.valueOf(Utilidades.guardarDatoDecimal(etpvpminimo.getText().toString()));
            Double vivaminimo = Double.valueOf(Utilidades.guardarDatoDecimal(etivaminimo.getText().toString()));
            Double vresultado = vpvpminimo * (100 + vivaminimo) / 100;
            etpvpfinalminimo.setText(Utilidades.mostrarDatoDecimal(vresultado.toString()));
        } catch (Exception e){
            etpvpfinalminimo.setText("");
        }
    }

    /**
     * Reloading on every start refreshes the widgets after returning from another activity; the
     * load runs before super.onStart.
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
     * Every value comes from row 0 of the article. Only the id travels back through
     * actualizaRegistroMto, so other widget values are reset from the record on each start.
     */
    public void cargaRegistroMto() {
        // In insert mode the id field is left untouched because the record has no id yet.
        if (!modo_insert())
            etidarticulos.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idarticulos").asString());


        Boolean primeraimagenasignada=false;
        // Shows the first key in the map's iteration order and records it in imgActual; later
        // iterations do nothing once the flag is set.
        for(Integer i : fRegistroMto.getimgarticulo().keySet()) {
            if(primeraimagenasignada == false)
            {
                imgProducto.setImageBitmap((Bitmap) fRegistroMto.getimgarticulo().get(i));
                imgActual = i;
                primeraimagenasignada = true;
            }
        }

        // With zero or one image there is nothing to cycle through, so both image arrows are
        // hidden; INVISIBLE keeps their space in the layout.
        if (fRegistroMto.getimgarticulo().size() <= 1) {
            imgPrev.setVisibility(View.INVISIBLE);
            imgNext.setVisibility(View.INVISIBLE);
        }

        Boolean activo=false;
        // The box is checked only when the field's toString is exactly "1"; any other value, empty
        // included, leaves it unchecked.
        if (getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "activo").toString().equals("1"))
            activo = true;
        cbactivo.setChecked(activo);
        etunidadescajaventa.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "unidadescajaventa").asString()));
        etpvpbase.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "pvpbase").asString()));
        etpvp.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "pvp").asString()));
        etpvpminimo.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "pvpminimo").asString()));

        etiva.setText(Utilidades.mostrarDatoDecimal(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "iva").asString()));
        etgarantia.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "garantia").asString());
        // The minimum VAT starts equal to the VAT, and the final minimum is computed only after
        // pvpminimo, iva and ivaminimo are filled, since it reads all three texts.
        etivaminimo.setText(etiva.getText());                               // by default minimo = iva
        calculapvpfinalminimo();

        ettitulo.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titulo").asString());
        etreferencia.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "referencia").asString());
        // The stored text is HTML and is rendered to styled text for the edit field.
        ettextohtml.setText(Html.fromHtml(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "textohtml").asString()));
        etformatoenvase.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "formatoenvase").asString());
        etprop_art_tec.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "prop_art_tec").asString());

        etcaracteristica1.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica1").asString());
        etcaracteristica2.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica2").asString());
        etcaracteristica3.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica3").asString());
        etcaracteristica4.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica4").asString());
        etcaracteristica5.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica5").asString());
        etcaracteristica6.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica6").asString());
        etcaracteristica7.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica7").asString());
        etcaracteristica8.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica8").asString());
        etcaracteristica9.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica9").asString());
        etcaracteristica10.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "caracteristica10").asString());

        // si no tiene título característica la escondo.
        String vtitcar1 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar1").asString();
        // An empty title hides both the label and its field; the value loaded above stays in the
        // hidden field. Characteristics 2 to 10 follow the same rule.
        if (vtitcar1.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica1);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica1);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica1);
            t.setText(vtitcar1);
        }

        String vtitcar2 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar2").asString();
        if (vtitcar2.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica2);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica2);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica2);
            t.setText(vtitcar2);
        }

        String vtitcar3 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar3").asString();
        if (vtitcar3.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica3);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica3);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica3);
            t.setText(vtitcar3);
        }

        String vtitcar4 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar4").asString();
        if (vtitcar4.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica4);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica4);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica4);
            t.setText(vtitcar4);
        }

        String vtitcar5 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar5").asString();
        if (vtitcar5.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica5);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica5);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica5);
            t.setText(vtitcar5);
        }

        String vtitcar6 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar6").asString();
        if (vtitcar6.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica6);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica6);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica6);
            t.setText(vtitcar6);
        }

        String vtitcar7 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar7").asString();
        if (vtitcar7.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica7);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica7);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica7);
            t.setText(vtitcar7);
        }

        String vtitcar8 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar8").asString();
        if (vtitcar8.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica8);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica8);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica8);
            t.setText(vtitcar8);
        }

        String vtitcar9 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar9").asString();
        if (vtitcar9.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica9);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica9);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica9);
            t.setText(vtitcar9);
        }

        String vtitcar10 = getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "titcar10").asString();
        if (vtitcar10.equals("")) {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica10);
            t.setVisibility(View.GONE);
            EditText e = (EditText) v.findViewById(R.id.etcaracteristica10);
            e.setVisibility(View.GONE);
        } else {
            TextView t = (TextView) v.findViewById(R.id.tvcaracteristica10);
            t.setText(vtitcar10);
        }

        // Each lookup field shows the related name as text and keeps the related id string in its
        // tag.
        etfamilias.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "familias").asString());
        etfamilias.setTag(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idfamilias").asString());

        etagrarticulos.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "agrarticulos").asString());
        etagrarticulos.setTag(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idagrarticulos").asString());

        etetiquetaarticulo.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "etiquetaarticulo").asString());
        etetiquetaarticulo.setTag(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idetiquetaarticulo").asString());

        etundmedidas.setText(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "undmedidas").asString());
        etundmedidas.setTag(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idundmedidas").asString());

        // The label image is chosen only when the label name is not empty; ids 1 to 5 pick a
        // drawable, and any other value leaves imgEtiqueta as it was.
        Integer videtiquetaarticulo=0;
        if (!getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "etiquetaarticulo").asString().equals(""))
            videtiquetaarticulo = Integer.parseInt(getRegistroMto().getArticulo().getFieldByNameFromIndex(0, "idetiquetaarticulo").asString());
        switch (videtiquetaarticulo) {
            case 1:
                imgEtiqueta.setImageResource(R.drawable.ic_oferta);
                break;
            case 2:
                imgEtiqueta.setImageResource(R.drawable.ic_outlet);
                break;
            case 3:
                imgEtiqueta.setImageResource(R.drawable.ic_oferta_novedad);
                break;
            case 4:
                imgEtiqueta.setImageResource(R.drawable.ic_promo);
                break;
            case 5:
                imgEtiqueta.setImageResource(R.drawable.ic_ultimas_unidades);
                break;
            default:
                break;
        }
    }

    /**
     * Writes back before super.onPause, while the widgets are still bound.
     */
    public void onPause() {
        actualizaRegistroMto();

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Copies only the id text into row 0 of the article; skipped in insert mode, matching
     * cargaRegistroMto, which leaves the id field empty then.
     */
    public void actualizaRegistroMto() {
        if (!modo_insert())
            fRegistroMto.getArticulo().getFieldByNameFromIndex(0, "idarticulos").setValue(etidarticulos.getText().toString());
    }

    /**
     * Raised by the block toggles; the next focus gain on one of the three lookup fields clears it
     * without calling onClickGeneral.
     */
    Boolean focusfromothercontrol = false;
    /**
     * The id, the minimum VAT and the final minimum price stay disabled whatever the flag is: the
     * id is a key and the other two are filled by code.
     */
    public void habilitaControlesEdicion(Boolean habilita) {
        etidarticulos.setEnabled(false);

        cbactivo.setEnabled(habilita);
        etgarantia.setEnabled(habilita);
        etunidadescajaventa.setEnabled(habilita);
        etpvpbase.setEnabled(habilita);
        etpvp.setEnabled(habilita);
        etpvpminimo.setEnabled(habilita);
        etiva.setEnabled(habilita);
        ettitulo.setEnabled(habilita);
        etreferencia.setEnabled(habilita);
        ettextohtml.setEnabled(habilita);
        etformatoenvase.setEnabled(habilita);
        etprop_art_tec.setEnabled(habilita);

        etcaracteristica1.setEnabled(habilita);
        etcaracteristica2.setEnabled(habilita);
        etcaracteristica3.setEnabled(habilita);
        etcaracteristica4.setEnabled(habilita);
        etcaracteristica5.setEnabled(habilita);
        etcaracteristica6.setEnabled(habilita);
        etcaracteristica7.setEnabled(habilita);
        etcaracteristica8.setEnabled(habilita);
        etcaracteristica9.setEnabled(habilita);
        etcaracteristica10.setEnabled(habilita);

        etfamilias.setEnabled(habilita);
        // Disabling the search icons too means a disabled view does not deliver its click, so the
        // lookup cannot be reached by that route.
        imgbuscarfamilias.setEnabled(habilita);

        etagrarticulos.setEnabled(habilita);
        imgbuscaragrarticulos.setEnabled(habilita);

        etetiquetaarticulo.setEnabled(habilita);
        imgbuscaretiquetaarticulo.setEnabled(habilita);

        etundmedidas.setEnabled(habilita);
        imgbuscarundmedidas.setEnabled(habilita);

        etpvpfinalminimo.setEnabled(false);
        etivaminimo.setEnabled(false);
    }

    /**
     * Only the family, grouping and label fields react. While focusfromothercontrol is set, the
     * first focus gain clears it and stops; otherwise a focus gain is treated as a click. Losing
     * focus does nothing in either case.
     */
    public void onFocusChangeGeneral(View view, boolean hasFocus) {

        switch (view.getId()) {

            case R.id.etfamilias:
            case R.id.etagrarticulos:
            case R.id.etetiquetaarticulo:
                if (focusfromothercontrol) {
                    if (hasFocus) {
                        focusfromothercontrol = false;
                        break;
                    }
                }
                else {
                    if (hasFocus) {
                        onClickGeneral(view);
                    }
                }
            // The lookup cases fall through to here, which only breaks.
            default:
                break;
        }
    }

    /**
     * Dispatches on the view id; each case only breaks, so a call has no effect.
     */
    public void onClickGeneral(View view) {
        switch (view.getId()) {
            case R.id.etfamilias:
                break;
            case R.id.etagrarticulos:
                break;
            case R.id.etetiquetaarticulo:
                break;
            default:
                break;
        }
    }

    /**
     * For the three lookup request codes with RESULT_OK, stores the returned id as an Integer tag
     * (-1 if the extra is missing) and the title as text, then runs actualizaRegistroMto. The tag
     * type differs from the String set in cargaRegistroMto.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == c_buscarFamilias) {
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                etfamilias.setTag(id);
                String titulo = data.getStringExtra("titulo");
                etfamilias.setText(titulo);
                actualizaRegistroMto();
            }
        }
        if (requestCode == c_buscarAgrarticulos) {
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                etagrarticulos.setTag(id);
                String titulo = data.getStringExtra("titulo");
                etagrarticulos.setText(titulo);
                actualizaRegistroMto();
            }
        }
        if (requestCode == c_buscarEtiquetaarticulo) {
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                etetiquetaarticulo.setTag(id);
                String titulo = data.getStringExtra("titulo");
                etetiquetaarticulo.setText(titulo);
                actualizaRegistroMto();
            }
        }
        // Runs for every request code, whatever the result, so the keyboard stays hidden when any
        // started activity returns.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Guarded so the host can call it before onCreate or onCreateView have run without
     * dereferencing null.
     */
    public void saveData() {
        if ( (fRegistroMto != null) && (etidarticulos != null) )
            actualizaRegistroMto();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches a bitmap from the URL in args[0] off the main thread. Any failure is printed and
     * yields null, which onPostExecute ignores.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // URL.getContent is cast to an InputStream, which BitmapFactory decodes; a
                // non-stream result throws and is caught below.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;

        }
        @Override
        protected void onPostExecute(Bitmap image) {

            // Runs on the main thread; when the download gave a bitmap, imgProducto is set from
            // the record's map entry under key 0, not from the downloaded image.
            if(image != null && fRegistroMto!=null && fRegistroMto.getimgarticulo() != null){
                imgProducto.setImageBitmap((Bitmap) fRegistroMto.getimgarticulo().get(0));
            }
        }
    }
}
