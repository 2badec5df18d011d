/*
 * Tests for articles, built around static builders for JSON rows: articulo for articles, codigo
 * for articles with a barcode, and stock for stock by warehouse. Each test passes these tables to
 * arrancarServidor, signs in, and works through option 13. It filters the list by family through
 * the search screen and by label through the popup menu. It opens an article to page its images
 * and its stock by warehouse, and checks what the barcode scanner returns for a known and an
 * unknown code. abrirOpcion and textos are static so that ArticulosTrabajosTest reuses them.
 */
package com.teltemex.erp.articulos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltemex.components.Erp.EscanerCodigoBarrasArticulos;
import com.teltemex.components.Utilidades;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.mainPlagiser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/** Articles list with its filters, an article with its images and its stock by warehouse. */
public class ArticulosTest extends EntornoPruebas {

    /** One article row with the columns the list (660) and the maintenance screen (665) read. */
    static String articulo(int id, String titulo, int familia, int etiqueta, String textoEtiqueta) {
        // Values go in without escaping, so a title must not hold quotes; for example, articulo(3,
        // "Cebo raticida", 2, 0, "") gives referencia REF3, family 2, no label and pvp 10.
        StringBuilder b = new StringBuilder("{\"idarticulos\":" + id + ",\"titulo\":\"" + titulo + "\""
                + ",\"referencia\":\"REF" + id + "\",\"idfamilias\":" + familia + ",\"idagrarticulos\":1"
                + ",\"idetiquetaarticulo\":" + etiqueta + ",\"etiquetaarticulo\":\"" + textoEtiqueta + "\",\"idundmedidas\":1,\"undmedidas\":\"Unidad\""
                + ",\"pvp\":10,\"pvpbase\":10,\"pvpminimo\":8,\"iva\":21,\"importetasas\":0,\"idtasas\":0"
                + ",\"unidadescajaventa\":1,\"garantia\":0,\"textohtml\":\"\",\"formatoenvase\":\"\",\"prop_art_tec\":\"\",\"observaciones\":\"\",\"activo\":1");
        // Adds ten empty pairs, titcar1 to titcar10 and caracteristica1 to caracteristica10, so
        // every row carries each feature column even when unused.
        for (int i = 1; i <= 10; i++) b.append(",\"titcar").append(i).append("\":\"\",\"caracteristica").append(i).append("\":\"\"");
        return b.append("}").toString();
    }

    /**
     * The trailing comma lets this fragment be joined straight in front of ARTICULOS or any other
     * table.
     */
    static final String FAMILIAS = "\"familias\":[{\"idfamilias\":0,\"titulo\":\"(Todas)\"},{\"idfamilias\":1,\"titulo\":\"Insecticidas\"},"
            + "{\"idfamilias\":2,\"titulo\":\"Rodenticidas\"}],"
            + "\"agrarticulos\":[{\"idagrarticulos\":0,\"titulo\":\"(Todas)\"},{\"idagrarticulos\":1,\"titulo\":\"Profesional\"}],";

    /**
     * Articles 1 and 2 are in family 1 and article 3 in family 2, and only article 1 carries label
     * 1 ("Oferta"). So the family filter leaves 1 and 2, and the label filter then leaves only 1.
     */
    static final String ARTICULOS = "\"articulos\":[" + articulo(1, "Gel cucarachas", 1, 1, "Oferta") + ","
            + articulo(2, "Spray avispas", 1, 0, "") + "," + articulo(3, "Cebo raticida", 2, 0, "") + "]";

    /** Taps the drawer entry of a menu option and returns the fragment it shows. */
    static Fragment abrirOpcion(mainPlagiser main, int opcion) {
        pulsarOpcion(main, opcion);
        // The fragment is committed after the tap, so the test waits until frame_container holds
        // one before returning it.
        esperar(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) != null);
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The text of a view of each row of the list, as drawn. */
    static List<String> textos(ListView lista, int idvista) {
        List<String> t = new ArrayList<>();
        ListAdapter a = lista.getAdapter();
        // An unset adapter yields an empty list, so esperar conditions can poll before the list
        // has loaded.
        if (a == null) return t;
        for (int i = 0; i < a.getCount(); i++) {
            // Passing null as the recycled view makes the adapter inflate a fresh row, so the text
            // is read as drawn; rows without that view are skipped, so the result can be shorter
            // than getCount().
            TextView tv = a.getView(i, null, lista).findViewById(idvista);
            if (tv != null) t.add(tv.getText().toString());
        }
        return t;
    }

    /** A PNG of the given width, as Base64 (the service sends article images this way). */
    static String pngBase64(int ancho) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The height is fixed at 4; only the width differs, and it is what the tests use to tell
        // images apart (7 and 9).
        ImageIO.write(new BufferedImage(ancho, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static int anchoImagen(ImageView iv) {
        // Assumes the drawable is a BitmapDrawable; any other drawable throws ClassCastException.
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        return b.getWidth();
    }

    /** Spinners notify their selection as Android does (with the selected row's view). */
    @Before
    public void selecionRealDeSpinners() {
        // Set before each test and cleared after it, so other test classes run with Robolectric's
        // default spinner behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void quitaSelecionRealDeSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void listaFiltraPorFamiliaYEtiqueta() throws Exception {
        arrancarServidor(FAMILIAS + ARTICULOS);
        mainPlagiser main = iniciarSesion();
        Fragment f = abrirOpcion(main, 13);
        ListView lv = f.getView().findViewById(R.id.lvarticulos);
        // All three served articles must be drawn before any filter is applied.
        esperar(() -> textos(lv, R.id.tvdescripcion).size() == 3);

        // the family chosen in its search screen
        f.getView().findViewById(R.id.ivbuscarfamilias).performClick();
        Intent peticion = esperarActividad(BuscadorFromDB.class);
        BuscadorFromDB buscador = abrir(BuscadorFromDB.class, peticion);
        ListView registros = buscador.findViewById(R.id.lvregistros);
        // The row is found by its title instead of a fixed index; if the title is missing, indexOf
        // gives -1.
        int fila = textos(registros, R.id.tvtitulo).indexOf("Insecticidas");
        registros.performItemClick(null, fila, fila);
        // The searcher's result is not passed back by itself here, so its code and intent are
        // given to main as the answer to the same request intent.
        shadowOf(main).receiveResult(peticion, shadowOf(buscador).getResultCode(), shadowOf(buscador).getResultIntent());
        // Rows are drawn as "id - title", and the family filter keeps articles 1 and 2.
        esperar(() -> textos(lv, R.id.tvdescripcion).equals(Arrays.asList("1 - Gel cucarachas", "2 - Spray avispas")));
        assertEquals("Insecticidas", textos(lv, R.id.tvfamilia).get(0));

        // and the "offer" label of the popup menu on top of it
        f.getView().findViewById(R.id.iviconomenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with the offer item, which keeps only article 1,
        // the one with label 1.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.idetiqoferta));
        esperar(() -> textos(lv, R.id.tvdescripcion).equals(Arrays.asList("1 - Gel cucarachas")));
    }

    @Test
    public void abreArticuloConSusImagenesYSuStockPorAlmacen() throws Exception {
        // Article 1 has two images, of width 7 and 9. Its stock is 40 in Central and 6 in
        // Furgoneta, while article 3's 12 in Central belongs to another article.
        arrancarServidor(FAMILIAS + ARTICULOS + ","
                + "\"articulosimagenes\":[{\"idarticulosimagenes\":1,\"idarticulos\":1,\"base64\":\"" + pngBase64(7) + "\"},"
                + "{\"idarticulosimagenes\":2,\"idarticulos\":1,\"base64\":\"" + pngBase64(9) + "\"}],"
                + "\"almacenes\":[{\"idalmacenes\":0,\"titulo\":\"(Todos)\",\"idempresa\":1},{\"idalmacenes\":1,\"titulo\":\"Central\",\"idempresa\":1},"
                + "{\"idalmacenes\":2,\"titulo\":\"Furgoneta\",\"idempresa\":1}],"
                + "\"articulosalma\":[" + stock(1, 1, 1, 40) + "," + stock(2, 1, 2, 6) + "," + stock(3, 3, 1, 12) + "]");
        mainPlagiser main = iniciarSesion();
        Fragment f = abrirOpcion(main, 13);
        ListView lv = f.getView().findViewById(R.id.lvarticulos);
        esperar(() -> textos(lv, R.id.tvdescripcion).size() == 3);

        // Row 0 is article 1, "Gel cucarachas", the one with the images and stock.
        lv.performItemClick(null, 0, 0);
        actividadMto mto = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        // The image loads after the activity opens, so the test waits until a decoded bitmap is
        // shown.
        esperar(() -> mto.findViewById(R.id.imgProducto) != null
                && ((ImageView) mto.findViewById(R.id.imgProducto)).getDrawable() instanceof BitmapDrawable);
        assertEquals(mto.getString(R.string.articulo) + ": Gel cucarachas", mto.getTitle().toString());
        assertEquals("Gel cucarachas", ((TextView) mto.findViewById(R.id.ettitulo)).getText().toString());
        ImageView imagen = mto.findViewById(R.id.imgProducto);
        assertEquals(7, anchoImagen(imagen));
        View siguiente = mto.findViewById(R.id.imgnext);
        assertEquals(View.VISIBLE, siguiente.getVisibility());
        siguiente.performClick();
        // The width goes from 7 to 9, which shows the images are shown in the order served and
        // that next moves to the second.
        assertEquals(9, anchoImagen(imagen));

        // its stock, warehouse by warehouse, with the total
        mto.findViewById(R.id.imgStock).performClick();
        actividadLista stock = abrir(actividadLista.class, esperarActividad(actividadLista.class));
        ListView filas = stock.findViewById(R.id.lvarticulos);
        esperar(() -> textos(filas, R.id.tvstocks).size() == 2);
        assertEquals(Arrays.asList("Central", "Furgoneta"), textos(filas, R.id.tvalmacenes));
        // The total is 40 + 6 = 46; the expected text goes through mostrarDatoDecimal, so the test
        // does not depend on the decimal format.
        assertEquals(Utilidades.mostrarDatoDecimal("46"), ((TextView) stock.findViewById(R.id.tvtotalstocks)).getText().toString());
    }

    /** An article with its barcode and the property of that code (669 reads them). */
    static String codigo(int id, String codigobarras, String titulo, int iddet1) {
        // Derived from articulo by two replaces, each matching once. The first sets
        // unidadescajaventa to 6, and the second puts the barcode and property fields at the start
        // of the object. For example, codigo(2, "8412345000027", "Cebo raticida", 4) gives the 6
        // and the 4 that the scanner test expects.
        return articulo(id, titulo, 1, 0, "").replace("\"unidadescajaventa\":1", "\"unidadescajaventa\":6")
                .replace("{\"idarticulos\"", "{\"codigobarras\":\"" + codigobarras + "\",\"iddetpropiedadart1\":" + iddet1
                        + ",\"titulopropiedadart1\":\"Garrafa 5 l\",\"regalo\":0,\"idarticulos\"");
    }

    /** One camera frame showing the EAN-13 barcode of the given code. */
    static Bitmap fotograma(String ean13) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(ean13, BarcodeFormat.EAN_13, 300, 120);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        // Each set module of the matrix becomes a black pixel and every other pixel white, giving
        // a frame the scanner view can decode.
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return b;
    }

    static EscanerCodigoBarrasArticulos escanear(String ean13) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EscanerCodigoBarrasArticulos.class);
        EscanerCodigoBarrasArticulos escaner = abrir(EscanerCodigoBarrasArticulos.class, i);
        // The camera view is taken as the first child of the content view. A non-null decode
        // result shows the frame was read, and the scanner then closes itself.
        ZXingScannerView camara = (ZXingScannerView) ((ViewGroup) escaner.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(camara.decodeBitmap(fotograma(ean13)));
        esperar(escaner::isFinishing);
        return escaner;
    }

    @Test
    public void escaneaUnCodigoYDevuelveSuArticulo() throws Exception {
        arrancarServidor("\"articulos\":[" + codigo(1, "8412345000010", "Gel cucarachas", 0) + ","
                + codigo(2, "8412345000027", "Cebo raticida", 4) + "]");
        iniciarSesion();
        // Scans article 2's code, whose row was built with property 4 and 6 units per box.
        EscanerCodigoBarrasArticulos escaner = escanear("8412345000027");
        assertEquals(Activity.RESULT_OK, shadowOf(escaner).getResultCode());
        Intent r = shadowOf(escaner).getResultIntent();
        assertEquals(2, r.getIntExtra("idarticulos", -1));
        assertEquals("Cebo raticida", r.getStringExtra("tituloarticulos"));
        assertEquals(6f, r.getFloatExtra("unidadescaja", 0f), 0f);
        // read under this name by the line of a quote (frgMtoDetalleventasGeneral)
        assertEquals(4, r.getIntExtra("iddetpropiedadart1", 0));
    }

    @Test
    public void unCodigoSinArticuloCierraElEscanerSinResultado() throws Exception {
        arrancarServidor("\"articulos\":[" + codigo(1, "8412345000010", "Gel cucarachas", 0) + "]");
        iniciarSesion();
        // The code belongs to no served article, so the scanner must end cancelled and its result
        // intent must carry no idarticulos.
        EscanerCodigoBarrasArticulos escaner = escanear("8412345000027");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(escaner).getResultCode());
        assertFalse(shadowOf(escaner).getResultIntent().hasExtra("idarticulos"));
    }

    static String stock(int id, int idarticulos, int idalmacenes, int stocks) {
        // Every stock row has branch 1, zero pending, minimum and maximum stock, and no property,
        // so only the article, the warehouse and the quantity vary.
        return "{\"idarticulosalma\":" + id + ",\"idarticulos\":" + idarticulos + ",\"idalmacenes\":" + idalmacenes + ",\"idsucursales\":1"
                + ",\"stocks\":" + stocks + ",\"stockpendiente\":0,\"stockpendienteservir\":0,\"stockminimo\":0,\"stockmaximo\":0"
                + ",\"iddetpropiedadart1\":0,\"detpropiedadart1\":\"\",\"iddetpropiedadart2\":0,\"detpropiedadart2\":\"\"}";
    }
}
