/*
 * Drives the utilities actions of the main activity against a served table and the local database.
 * The refresh action must rebuild and refill a dropped auxiliary table. The delete-downloads
 * action must remove a file once its dialog is confirmed. The document-management button must
 * start the list activity for the company record.
 */
package com.teltemex.erp.fragmentos.Utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.utilidades.FileUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public class UtilidadesTest extends EntornoPruebas {

    /**
     * Opens the instance that getInstance returns on the application context before handing it
     * out. zonas() goes through it on every check.
     */
    private static DBAdaptador bd() {
        DBAdaptador bd = DBAdaptador.getInstance();
        bd.open(AgoraERP.getAppContext());
        return bd;
    }

    /**
     * Returns -1 when sqlite_master lists nothing named zonas, and otherwise the row count. This
     * tells a dropped table (-1) apart from an empty one (0).
     */
    private static int zonas() {
        DBAdaptador bd = bd();
        try (Cursor c = bd.getDb().rawQuery("SELECT name FROM sqlite_master WHERE name='zonas'", null)) {
            if (c.getCount() == 0) return -1;
        }
        try (Cursor c = bd.getDb().rawQuery("SELECT * FROM zonas", null)) {
            return c.getCount();
        }
    }

    @Test
    public void refrescaLasTablasAuxiliaresYBorraLasDescargas() throws Exception {
        arrancarServidor("\"zonas\":[{\"idzonas\":1,\"titulo\":\"Centro\"}]");
        mainPlagiser main = iniciarSesion();
        // With the table dropped first, a count of 1 can only come from the refresh recreating it
        // and loading the one served zone.
        bd().executeQuery("DROP TABLE zonas");
        assertEquals(-1, zonas());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.idbotonrefrescarmtos));
        esperar(() -> zonas() == 1);

        File descarga = new File(FileUtils.getExternalDownload("/agora/"), "informe.pdf");
        // Creates an empty file so the delete action has something to remove.
        new FileOutputStream(descarga).close();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.idbtnborrarficherosgd));
        // Presses the positive button of the latest alert, the step the test takes before the file
        // is expected to be gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> !descarga.exists());
    }

    @Test
    public void abreLosDocumentosDeLaEmpresa() throws Exception {
        arrancarServidor("");
        mainPlagiser main = iniciarSesion();
        pulsarOpcion(main, 17);
        frgUtilidadesAdministracion f = (frgUtilidadesAdministracion) main.getFragmentManager().findFragmentById(R.id.frame_container);
        f.getView().findViewById(R.id.btngestiondocumental).performClick();
        Intent i = esperarActividad(actividadLista.class);
        // The extras default to 0, so if either extra is missing its assert fails instead of
        // passing by chance.
        assertEquals(32, i.getIntExtra("identidades", 0));
        assertEquals(1, i.getIntExtra("idobjeto", 0));
        assertFalse(f.getView().findViewById(R.id.btnobjetos).getVisibility() != android.view.View.VISIBLE);
    }
}
