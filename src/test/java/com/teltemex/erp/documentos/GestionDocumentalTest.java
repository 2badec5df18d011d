/*
 * Exercises the document screens of object 1 against the test server: listing, downloading into a
 * viewer, choosing an older version, uploading a picked file and refusing bad uploads. Each test
 * logs in, walks from the main screen to the object's document list and reads the intents the app
 * starts. A new upload goes through nuevoDocumentoConFichero, which stores its request in pedidoGD
 * so the test can later return the editor's result to the list.
 */
package com.teltemex.erp.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadGD;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Document objects, the documents of an object, download and open one, upload a new one. */
public class GestionDocumentalTest extends BaseDocumentos {

    /**
     * Text spliced into the session JSON right after the tipogestdoc member; empty by default,
     * which leaves SESION as it is.
     */
    private String usuarioExtra = "";
    /**
     * Request intent of the latest editor opened; overwritten on each nuevoDocumentoConFichero
     * call.
     */
    private Intent pedidoGD;

    @Override
    protected String sesion() {
        // If SESION lacks that exact tipogestdoc text, replace changes nothing and usuarioExtra is
        // dropped.
        return SESION.replace("\"tipogestdoc\":1,", "\"tipogestdoc\":1," + usuarioExtra);
    }

    /** Opens the new-document screen from the list and gives it the file the picker returns. */
    private actividadGD nuevoDocumentoConFichero(View lista, String nombre, byte[] contenido) throws Exception {
        lista.findViewById(R.id.btnnuevoregistro).performClick();
        pedidoGD = esperarActividad(actividadGD.class);
        actividadGD gd = abrir(actividadGD.class, pedidoGD);
        // A filled object field means the editor has loaded before its picker button is used.
        esperar(() -> ((TextView) gd.findViewById(R.id.objeto)).length() > 0);
        gd.findViewById(R.id.btnotros).performClick();
        // btnotros asks for a file with ACTION_OPEN_DOCUMENT; the test answers that request with a
        // content uri.
        Intent selector = esperarAccion(Intent.ACTION_OPEN_DOCUMENT);
        File f = new File(gd.getCacheDir(), nombre); // already in the app's cache under its name
        Files.write(f.toPath(), contenido);
        // The uri comes from the app's FileProvider authority, so the editor reads the file
        // through the content resolver; the base class clears the provider's cached roots before
        // each test for this.
        Uri uri = FileProvider.getUriForFile(gd, "com.teltemex.plagiser", f);
        shadowOf(gd).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(uri));
        return gd;
    }

    @Test
    public void objetoConDocumentosSeDescargaUnoSeAbreYSeSubeOtro() throws Exception {
        // One version: idgdversiondoc 1, file plan.pdf, its content served as texto.
        arrancarServidor(OBJETOS + "," + documento(1, "Plan 2024", 0, new String[] {"1", "plan.pdf", "\"texto\":\"%PDF-1.4 plan\""}));
        mainPlagiser main = iniciarSesion();
        actividadLista docs = documentosDelObjeto(main);
        ListView lista = lista(docs, R.id.lvdocumentos, 1);
        View cabecera = fragmento(docs).getView();
        // The header is the title of entity 33 and of object 1, joined with " - ".
        assertEquals("Objetos - Manual de calidad", texto(cabecera, R.id.tventidad));
        assertEquals("Plan 2024", texto(fila(lista, 0), R.id.tvtitulo));

        lista.performItemClick(fila(lista, 0), 0, 0);
        // Accepting the download question leads to an ACTION_VIEW intent typed from the .pdf name,
        // whose uri reads back the served text.
        aceptar();
        Intent visor = esperarAccion(Intent.ACTION_VIEW);
        assertEquals("application/pdf", visor.getType());
        assertEquals("%PDF-1.4 plan", leer(visor.getData()));

        // The file is picked from the header's new-record button, and the editor shows its name.
        actividadGD gd = nuevoDocumentoConFichero(cabecera, "acta.pdf", "%PDF-1.4 acta".getBytes());
        assertEquals("acta.pdf", ((TextView) gd.findViewById(R.id.nombrearchivo)).getText().toString());
        ((TextView) gd.findViewById(R.id.titulo)).setText("Acta de visita");
        gd.findViewById(R.id.btnsubir).performClick();
        esperar(gd::isFinishing);
        // RESULT_OK and the result intent reach the list, which then reloads to two rows.
        assertEquals(Activity.RESULT_OK, shadowOf(gd).getResultCode());
        shadowOf(docs).receiveResult(pedidoGD, Activity.RESULT_OK, shadowOf(gd).getResultIntent());

        esperar(() -> lista.getAdapter().getCount() == 2);
        View nueva = fila(lista, 1);
        assertEquals("Acta de visita", texto(nueva, R.id.tvtitulo));
        // A new document starts with one version.
        assertEquals("1", texto(nueva, R.id.numeroversiones));
        lista.performItemClick(nueva, 1, 1);
        aceptar();
        // Opening it downloads the bytes just uploaded, so the content makes the full round trip.
        assertEquals("%PDF-1.4 acta", leer(esperarAccion(Intent.ACTION_VIEW).getData()));
    }

    @Test
    public void documentoConVariasVersionesDescargaLaElegida() throws Exception {
        // Two versions; the second, contrato2.pdf, is current, so the count column shows 2.
        arrancarServidor(OBJETOS + "," + documento(1, "Contrato", 0,
                new String[] {"1", "contrato.pdf", "\"texto\":\"%PDF version 1\""},
                new String[] {"2", "contrato2.pdf", "\"texto\":\"%PDF version 2\""}));
        mainPlagiser main = iniciarSesion();
        ListView lista = lista(documentosDelObjeto(main), R.id.lvdocumentos, 1);
        assertEquals("2", texto(fila(lista, 0), R.id.numeroversiones));
        lista.performItemClick(fila(lista, 0), 0, 0);

        // With two versions, the row tap shows a list dialog with one row per version.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog versiones = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = versiones.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        // Row 0 is version 1; two positive buttons follow, and the viewer reads version 1's text,
        // not the current version's.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        aceptar();
        aceptar();
        assertEquals("%PDF version 1", leer(esperarAccion(Intent.ACTION_VIEW).getData()));
    }

    @Test
    public void subidaSinTituloOMayorQueElMaximoSeRechaza() throws Exception {
        // Set before the server and login start; the message below shows this limit of 1 as 1 KB.
        usuarioExtra = "\"maxfileuploads\":1,";
        arrancarServidor(OBJETOS);
        mainPlagiser main = iniciarSesion();
        actividadLista docs = documentosDelObjeto(main);
        esperar(() -> fragmento(docs).getView() != null
                && ((TextView) fragmento(docs).getView().findViewById(R.id.tventidad)).length() > 0);
        // 3000 zero bytes is more than the 1 KB limit.
        actividadGD gd = nuevoDocumentoConFichero(fragmento(docs).getView(), "grande.pdf", new byte[3000]);

        gd.findViewById(R.id.btnsubir).performClick();
        // Without a title the upload stops at the required-field toast.
        assertEquals(gd.getString(R.string.estedatoesnecesario), mensajeToast());

        ((TextView) gd.findViewById(R.id.titulo)).setText("Planos");
        gd.findViewById(R.id.btnsubir).performClick();
        TextView mensaje = gd.findViewById(R.id.mensajeOperacion);
        esperar(() -> mensaje.getText().toString().contains("KB"));
        // 3000 / 1024 is 2.93, shown as 2 KB, so the size is rounded down; the editor stays open
        // and the list still has no row.
        assertEquals("El fichero ocupa 2 KB y el máximo es 1 KB", mensaje.getText().toString());
        assertFalse(gd.isFinishing());
        assertTrue(lista(docs, R.id.lvdocumentos, 0).getAdapter().isEmpty());
    }
}
