/*
 * Covers images in the document flow: drawing one, uploading it, opening it in the image viewer,
 * and adding, changing or removing annotations. The viewer shows each annotation as a Button
 * labelled with its identifier in the llprincipal layout; tests watch those labels through botones
 * and find one with encontrar. Annotation forms are alert dialogs whose custom view is reached by
 * child index, so anotar and valoracion depend on that layout's order of children.
 */
package com.teltemex.erp.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltemex.components.CanvasFirma;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.GeneradorImagen;
import com.teltemex.erp.actividadesErp.actividadGD;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadVisorImagenes;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

/** Draw a new image, view it, annotate it. */
public class VisorImagenesTest extends BaseDocumentos {

    /**
     * Sends one touch event whose down and event times are both now, at (x, y) in the view's
     * coordinates, with no meta keys.
     */
    private static void tocar(View v, int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0));
    }

    /** Taps the image in add-notes mode and fills the annotation form: value 1, identifier and rating. */
    private static void anotar(actividadVisorImagenes visor, String valor, String numero, int valoracion) {
        // In add-notes mode, a press at (20, 20) on the image opens the annotation form as the
        // latest alert dialog.
        tocar(visor.findViewById(R.id.ivvisorimagen), MotionEvent.ACTION_DOWN, 20, 20);
        // Child 1 of the form is the value field; child 4 is a layout whose first row holds the
        // identifier field and whose second row holds the rating.
        ViewGroup form = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) form.getChildAt(1)).setText(valor);
        ((EditText) ((ViewGroup) ((ViewGroup) form.getChildAt(4)).getChildAt(0)).getChildAt(1)).setText(numero);
        // Position n of the spinner is rating n, so 7 selects "7"; accepting saves the annotation.
        valoracion(form).setSelection(valoracion);
        aceptar();
    }

    /** The rating choice ("0" to "10") of an annotation form. */
    private static Spinner valoracion(ViewGroup form) {
        // Child 4, then its second row, then that row's second child.
        return (Spinner) ((ViewGroup) ((ViewGroup) form.getChildAt(4)).getChildAt(1)).getChildAt(1);
    }

    /** Taps the document row, accepts the download and opens the viewer the app starts. */
    private static actividadVisorImagenes abrirEnElVisor(ListView lista, int fila) {
        // Row tap, then accept the download question; here the app starts actividadVisorImagenes,
        // which the test builds from its intent.
        lista.performItemClick(fila(lista, fila), fila, fila);
        aceptar();
        return abrir(actividadVisorImagenes.class, esperarActividad(actividadVisorImagenes.class));
    }

    @Test
    public void dibujaUnaImagenNuevaLaSubeYLaAnotaEnElVisor() throws Exception {
        arrancarServidor(OBJETOS);
        mainPlagiser main = iniciarSesion();
        actividadLista docs = documentosDelObjeto(main);
        esperar(() -> fragmento(docs).getView() != null
                && ((TextView) fragmento(docs).getView().findViewById(R.id.tventidad)).length() > 0);
        fragmento(docs).getView().findViewById(R.id.btnnuevoregistro).performClick();
        Intent pedidoGD = esperarActividad(actividadGD.class);
        actividadGD gd = abrir(actividadGD.class, pedidoGD);

        // btncrearimagen opens the drawing screen.
        gd.findViewById(R.id.btncrearimagen).performClick();
        Intent pedidoDibujo = esperarActividad(GeneradorImagen.class);
        GeneradorImagen dibujo = abrir(GeneradorImagen.class, pedidoDibujo);
        // The canvas is the first child of the idcanvasdesign layout; one stroke from (10, 10) to
        // (60, 40) gives it something to save.
        CanvasFirma lienzo = (CanvasFirma) ((LinearLayout) dibujo.findViewById(R.id.idcanvasdesign)).getChildAt(0);
        tocar(lienzo, MotionEvent.ACTION_DOWN, 10, 10);
        tocar(lienzo, MotionEvent.ACTION_MOVE, 60, 40);
        tocar(lienzo, MotionEvent.ACTION_UP, 60, 40);
        dibujo.findViewById(R.id.btnguardar).performClick();
        // Saving sets RESULT_OK; the result goes back to the editor with no data intent, and the
        // editor then names a .jpg file.
        assertEquals(Activity.RESULT_OK, shadowOf(dibujo).getResultCode());
        shadowOf(gd).receiveResult(pedidoDibujo, Activity.RESULT_OK, null);

        assertTrue(((TextView) gd.findViewById(R.id.nombrearchivo)).getText().toString().endsWith(".jpg"));
        ((TextView) gd.findViewById(R.id.titulo)).setText("Croquis");
        gd.findViewById(R.id.btnsubir).performClick();
        esperar(gd::isFinishing);
        // The result is handed to the list by hand, against the original request.
        shadowOf(docs).receiveResult(pedidoGD, Activity.RESULT_OK, shadowOf(gd).getResultIntent());
        ListView lista = lista(docs, R.id.lvdocumentos, 1);
        assertEquals("Croquis", texto(fila(lista, 0), R.id.tvtitulo));

        actividadVisorImagenes visor = abrirEnElVisor(lista, 0);
        ViewGroup capa = visor.findViewById(R.id.llprincipal);
        // The downloaded picture is set on the viewer's image view.
        assertTrue(((android.widget.ImageView) visor.findViewById(R.id.ivvisorimagen)).getDrawable() != null);
        visor.findViewById(R.id.btnaddanotaciones).performClick();
        anotar(visor, "Trampa", "T1", 7);
        // The new annotation appears as a visible button labelled T1.
        esperar(() -> botones(capa).contains("T1"));
        encontrar(capa, "T1").performClick(); // reopened, it shows the rating chosen
        assertEquals(7, valoracion((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getSelectedItemPosition());
    }

    @Test
    public void modificarOBorrarUnaAnotacionConservaLasDemas() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 80 by 60 JPEG, served base64 as the file of version 4 with esimagen 1.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Template for one annotation of version 4: id, px and numero are filled in; py, color and
        // rating 3 are the same for all.
        String anotacion = "{\"idgdanotaciones\":%d,\"idgdversiondoc\":4,\"px\":%s,\"py\":0.5,\"color\":16711680,\"numero\":\"%s\",\"activo\":1,"
                + "\"dato1\":\"\",\"dato2\":\"\",\"observaciones\":\"\",\"valoracion\":3}";
        // Annotations A at px 0.2 and B at px 0.7 both belong to version 4, the only version, so
        // the viewer shows both.
        arrancarServidor(OBJETOS + "," + documento(1, "Planta", 1,
                new String[] {"4", "planta.jpg", "\"base64\":\"" + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\""})
                + ",\"gdanotaciones\":[" + String.format(anotacion, 1, "0.2", "A") + "," + String.format(anotacion, 2, "0.7", "B") + "]");
        mainPlagiser main = iniciarSesion();
        actividadVisorImagenes visor = abrirEnElVisor(lista(documentosDelObjeto(main), R.id.lvdocumentos, 1), 0);
        ViewGroup capa = visor.findViewById(R.id.llprincipal);
        // Both buttons appear, A before B.
        esperar(() -> botones(capa).equals(Arrays.asList("A", "B")));

        // Changing A's identifier to C replaces its label in place, and B keeps its place.
        encontrar(capa, "A").performClick();
        ViewGroup form = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) ((ViewGroup) ((ViewGroup) form.getChildAt(4)).getChildAt(0)).getChildAt(1)).setText("C");
        aceptar();
        esperar(() -> botones(capa).equals(Arrays.asList("C", "B")));

        encontrar(capa, "B").performClick();
        // On B's form the neutral button and then a positive one remove B, leaving only C.
        pulsar(DialogInterface.BUTTON_NEUTRAL);
        aceptar();
        esperar(() -> botones(capa).equals(Arrays.asList("C")));
    }

    /**
     * Returns the first visible direct-child Button whose text equals texto exactly, and fails the
     * test with an AssertionError if there is none.
     */
    private static Button encontrar(ViewGroup g, String texto) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && v.getVisibility() == View.VISIBLE && ((Button) v).getText().toString().equals(texto)) return (Button) v;
        }
        throw new AssertionError("no hay boton " + texto);
    }
}
