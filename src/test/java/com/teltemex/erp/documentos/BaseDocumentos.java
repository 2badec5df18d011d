package com.teltemex.erp.documentos;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.mainPlagiser;

import android.support.v4.content.FileProvider;
import android.widget.Toast;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the document tests share: opening screens, reading rows, answering dialogs. */
abstract class BaseDocumentos extends EntornoPruebas {

    /**
     * The support FileProvider keeps each authority's roots in a static cache; every test has new
     * app folders, so the cache of an earlier test is dropped first (a device keeps its folders).
     */
    @Before
    public void olvidarRaicesDelProveedor() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Text of the latest toast (the app's toasts carry their own view). */
    static String mensajeToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.tvmensaje)).getText().toString();
    }

    /** Document objects (entity 33) with one object, as the service keeps them. */
    static final String OBJETOS = "\"entidades\":[{\"identidades\":31,\"titulo\":\"Ordenes de taller\",\"tabla\":\"trordenestaller\"},"
            + "{\"identidades\":33,\"titulo\":\"Objetos\",\"tabla\":\"gdobjetos\"}],"
            + "\"gdtipoobjetos\":[{\"idgdtipoobjetos\":1,\"titulo\":\"Manuales\"}],"
            + "\"gdobjetos\":[{\"idgdobjetos\":1,\"titulo\":\"Manual de calidad\",\"abreviatura\":\"MC\",\"idgdtipoobjetos\":1,\"observaciones\":\"\"}]";

    /** A document of object 1 with its versions: {idgdversiondoc, nombrefichero, texto}, the last one current. */
    static String documento(int id, String titulo, int esimagen, String[]... versiones) {
        StringBuilder v = new StringBuilder(), f = new StringBuilder();
        for (int i = 0; i < versiones.length; i++) {
            String[] x = versiones[i];
            v.append(i > 0 ? "," : "").append("{\"idgdversiondoc\":").append(x[0]).append(",\"idgddocumentos\":").append(id)
                    .append(",\"version\":").append(i + 1).append(",\"titulo\":\"").append(x[1]).append("\",\"nombrefichero\":\"").append(x[1])
                    .append("\",\"esimagen\":").append(esimagen).append("}");
            f.append(i > 0 ? "," : "").append("{\"idgdversiondoc\":").append(x[0]).append(",").append(x[2]).append("}");
        }
        String[] ultima = versiones[versiones.length - 1];
        return "\"gddocumentos\":[{\"idgddocumentos\":" + id + ",\"identidades\":33,\"idobjeto\":1,\"titulo\":\"" + titulo
                + "\",\"version\":" + versiones.length + ",\"revision\":0,\"numerocopias\":" + versiones.length + ",\"idgdversiondoc\":" + ultima[0]
                + ",\"nombrefichero\":\"" + ultima[1] + "\",\"esimagen\":" + esimagen + ",\"fechacrea\":\"@hoy\",\"observaciones\":\"\"}],"
                + "\"gdversiondoc\":[" + v + "],\"ficheros\":[" + f + "]";
    }

    /** Taps the drawer option with that id and returns the fragment it shows. */
    static Fragment abrirOpcion(mainPlagiser main, int opcion) {
        pulsarOpcion(main, opcion);
        esperar(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) != null);
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** From the main screen: administration, objects, the first object's documents. */
    actividadLista documentosDelObjeto(mainPlagiser main) {
        abrirOpcion(main, 17).getView().findViewById(R.id.btnobjetos).performClick();
        actividadLista objetos = abrir(actividadLista.class, esperarActividad(actividadLista.class));
        ListView lo = lista(objetos, R.id.lvregistros, 1);
        lo.performItemClick(fila(lo, 0), 0, 0);
        return abrir(actividadLista.class, esperarActividad(actividadLista.class));
    }

    static Fragment fragmento(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The list of the activity's fragment once it holds n rows. */
    static ListView lista(Activity a, int id, int n) {
        esperar(() -> fragmento(a) != null && fragmento(a).getView() != null);
        ListView l = fragmento(a).getView().findViewById(id);
        esperar(() -> l.getAdapter() != null && l.getAdapter().getCount() == n);
        return l;
    }

    static View fila(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Presses a button of the latest dialog. */
    static void pulsar(int boton) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        d.getButton(boton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void aceptar() {
        pulsar(DialogInterface.BUTTON_POSITIVE);
    }

    /** The next intent the app starts that has that action. */
    static Intent esperarAccion(String accion) {
        final Intent[] r = new Intent[1];
        esperar(() -> {
            Intent i;
            while ((i = siguiente()) != null) if (accion.equals(i.getAction())) { r[0] = i; return true; }
            return false;
        });
        return r[0];
    }

    /** What a viewer reads from the uri the app hands it. */
    static String leer(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Visible buttons of a layout (the viewer's annotation buttons). */
    static List<String> botones(ViewGroup g) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && v.getVisibility() == View.VISIBLE) l.add(((Button) v).getText().toString());
        }
        return l;
    }
}
