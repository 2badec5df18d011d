/*
 * Drives two capture paths end to end against the test server and checks that each captured file
 * reaches a documents list. A photo starts from a workshop order: the app's camera request is
 * answered by writing a JPEG at its output path and returning RESULT_OK, then the order's
 * documents are opened straight from an intent. A recording starts from an object's new-document
 * screen. The editor's result is passed back to the list activity by hand, against the request
 * intent kept when the editor was started.
 */
package com.teltemex.erp.documentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.CapturaMultimedia.actividadCapturaMultimedia;
import com.teltemex.erp.actividadesErp.actividadGD;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.utilidades.FileUtils;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Capture with the host's camera or recorder and upload the file. */
public class CapturaMultimediaTest extends BaseDocumentos {

    @Test
    public void fotoDeUnaOrdenDeTallerSeSubeASusDocumentos() throws Exception {
        // Entity 31 in OBJETOS is titled Ordenes de taller; its one order, id 7, is the idobjeto
        // used for the documents list further down.
        arrancarServidor(OBJETOS + ",\"trordenestaller\":[{\"idtrordenestaller\":7,\"matricula\":\"1234ABC\",\"titulo\":\"1234ABC\","
                + "\"marca\":\"Seat\",\"modelo\":\"Ibiza\",\"color\":\"Rojo\",\"fechaentrada\":\"@hoy\"}]");
        mainPlagiser main = iniciarSesion();
        // Drawer option 5 shows the orders list, whose one row shows the translated matricula
        // label, a colon and the plate.
        abrirOpcion(main, 5);
        ListView ordenes = lista(main, R.id.idlistareservasparking, 1);
        View orden = fila(ordenes, 0);
        assertEquals(main.getString(R.string.matricula) + ": 1234ABC", texto(orden, R.id.tvmatricula));
        ordenes.performItemClick(orden, 0, 0);
        // Tapping the order opens the capture screen, which the test builds from the intent the
        // app started.
        actividadCapturaMultimedia captura = abrir(actividadCapturaMultimedia.class, esperarActividad(actividadCapturaMultimedia.class));

        captura.findViewById(R.id.btnFoto).performClick();
        Intent camara = esperarAccion(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is where the camera must write; the test writes a 40 by 30 JPEG at that
        // path, so the upload finds a real image under the name the app chose.
        Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(salida.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Counting toasts before the result arrives lets the wait below notice the new one the
        // upload ends with, even when earlier toasts were shown.
        int avisos = ShadowToast.shownToastCount();
        shadowOf(captura).receiveResult(camara, Activity.RESULT_OK, new Intent());
        TextView mensaje = captura.findViewById(R.id.messageText);
        esperar(() -> ShadowToast.shownToastCount() > avisos); // the upload ends with a toast
        // The status text must start with the success string; the assertion message prints the
        // whole text when it does not.
        assertTrue(mensaje.getText().toString(), mensaje.getText().toString().startsWith(captura.getString(R.string.uploadingFileOK)));

        // The order's documents (entity 31), as the document list shows them.
        Intent documentos = new Intent(captura, actividadLista.class).putExtra("opcionlista", 1001)
                .putExtra("identidades", 31).putExtra("idobjeto", 7).putExtra("idsubentidades", -1).putExtra("idsubobjeto", -1);
        // The extras match an order's documents: entity 31, object 7, and -1 for both subentity
        // and subobject.
        actividadLista docs = abrir(actividadLista.class, documentos);
        ListView lista = lista(docs, R.id.lvdocumentos, 1);
        // The header joins the entity title and the order's titulo with " - "; the row title
        // 1234ABC SeatIbiza is built from matricula, marca and modelo.
        assertEquals("Ordenes de taller - 1234ABC", texto(fragmento(docs).getView(), R.id.tventidad));
        assertEquals("1234ABC SeatIbiza", texto(fila(lista, 0), R.id.tvtitulo));
        String fichero = new File(salida.getPath()).getName();
        // The stored file name is the last segment of the camera's output path, so the row points
        // at the photo written above.
        assertEquals(fichero, ((CTFieldList) lista.getAdapter().getItem(0)).getField("nombrefichero").asString());
    }

    /** The recorder branch of the new-document screen: record, stop, upload the recording. */
    @Test
    public void audioGrabadoSeSubeComoDocumentoDelObjeto() throws Exception {
        arrancarServidor(OBJETOS);
        mainPlagiser main = iniciarSesion();
        actividadLista docs = documentosDelObjeto(main);
        // Waiting for the header text means the fragment has loaded the object before its
        // new-record button is pressed.
        esperar(() -> fragmento(docs).getView() != null
                && ((TextView) fragmento(docs).getView().findViewById(R.id.tventidad)).length() > 0);
        fragmento(docs).getView().findViewById(R.id.btnnuevoregistro).performClick();
        // The request is kept so the editor's result can later be handed to the list against it.
        Intent pedido = esperarActividad(actividadGD.class);
        actividadGD gd = abrir(actividadGD.class, pedido);

        gd.findViewById(R.id.btnaudio).performClick();
        // btnaudio shows a ProgressDialog while recording; its positive button stops it, and
        // idling the main looper lets queued work run before the name and type fields are read.
        ProgressDialog grabando = (ProgressDialog) ShadowDialog.getLatestDialog();
        grabando.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String nombre = ((TextView) gd.findViewById(R.id.nombrearchivo)).getText().toString();
        assertEquals(gd.getString(R.string.audio), ((TextView) gd.findViewById(R.id.tipoarchivo)).getText().toString());
        // The host's recorder writes nothing here: the recording is the file this test makes.
        File carpeta = new File(FileUtils.getExternalDownload("/agora/"), "capuras");
        // The file goes in the capuras folder under the app's download path, with the name the
        // screen shows, so the upload finds three bytes there.
        Files.write(new File(carpeta, nombre).toPath(), new byte[] {1, 2, 3});

        ((TextView) gd.findViewById(R.id.titulo)).setText("Nota de voz");
        gd.findViewById(R.id.btnsubir).performClick();
        esperar(gd::isFinishing);
        // The test built both activities itself, so the editor's result reaches the list only by
        // passing it here.
        shadowOf(docs).receiveResult(pedido, Activity.RESULT_OK, shadowOf(gd).getResultIntent());
        ListView lista = lista(docs, R.id.lvdocumentos, 1);
        assertEquals("Nota de voz", texto(fila(lista, 0), R.id.tvtitulo));
        // The new row keeps the recording's name as nombrefichero.
        assertEquals(nombre, ((CTFieldList) lista.getAdapter().getItem(0)).getField("nombrefichero").asString());
    }
}
