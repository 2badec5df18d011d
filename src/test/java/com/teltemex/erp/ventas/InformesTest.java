/*
 * Checks the report flow for a quote. The scripted server supplies entity and report-detail rows,
 * and the list's context menu opens a report dialog. Picking an entry and pressing download must
 * leave a PDF file in the download folder and start an ACTION_VIEW intent of type application/pdf.
 * esperarActividadConAccion drains queued activity intents until one with the wanted action
 * appears, and fails the test if none does.
 */
package com.teltemex.erp.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.teltemex.erp.R;
import com.teltemex.erp.fragmentos.Presupuestos.frgListaPresupuestos;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.utilidades.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Choose a report of a document, download it as PDF (735) and hand it to a viewer. */
public class InformesTest extends BaseVentas {

    @Test
    public void descargaElInformeElegidoDelPresupuestoYLoAbreEnUnVisor() throws Exception {
        // Three infdet rows are seeded, but the dialog is expected to list two; row 1 of that list
        // must be "Presupuesto sin precios", the entry with orden 2.
        arrancarServidor(AUXILIARES + ",\"presuclic\":[" + documento("presuclic", "estadopresucli", 1, "numero", "25") + "],"
                + "\"entidades\":[{\"identidades\":17,\"titulo\":\"Presupuestos\",\"tabla\":\"presuclic\"}],"
                + "\"infdet\":[{\"idinfdet\":1,\"codigo\":4,\"informe\":4,\"orden\":1,\"concepto\":\"Presupuesto valorado\"},"
                + "{\"idinfdet\":2,\"codigo\":4,\"informe\":4,\"orden\":2,\"concepto\":\"Presupuesto sin precios\"},"
                + "{\"idinfdet\":3,\"codigo\":4,\"informe\":6,\"orden\":1,\"concepto\":\"Albaran\"}]");
        mainPlagiser main = iniciarSesion();
        frgListaPresupuestos lista = abrirOpcion(main, 14, "FRG_LISTA_PRESUPUESTOS");
        ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 1);
        menuContextual(l, 0, "Informe del presupuesto");

        Dialog informe = ShadowDialog.getLatestDialog();
        ListView informes = informe.findViewById(R.id.lvinformes);
        esperar(() -> informes.getAdapter() != null && informes.getAdapter().getCount() == 2);
        assertEquals("Presupuesto sin precios", textoFila(informes, 1, android.R.id.text1));
        // The row view is built from the adapter so the click carries a real view for position 1,
        // the second report.
        informes.performItemClick(informes.getAdapter().getView(1, null, informes), 1, 1);
        // Drains intents already queued, so the viewer intent found afterwards is one started by
        // the download.
        while (siguiente() != null) { }
        informe.findViewById(R.id.btndescargar).performClick();

        Intent visor = esperarActividadConAccion(Intent.ACTION_VIEW);
        assertEquals("application/pdf", visor.getType());
        // The file name is the chosen report's concept plus ".pdf", inside the "/agora/" download
        // subfolder.
        File pdf = new File(FileUtils.getExternalDownload("/agora/"), "Presupuesto sin precios.pdf");
        assertTrue(pdf.exists());
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF can be searched as text
        // without decoding failures.
        String texto = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(texto.startsWith("%PDF"));
        assertTrue(texto.contains("Informe: Presupuesto sin precios"));
        assertTrue(texto.contains("Presupuestos: Hotel Sol"));
    }

    /** Waits for the app to start an activity with that action and returns its intent. */
    private static Intent esperarActividadConAccion(String accion) {
        // A one-element array lets the lambda pass the found intent out, because locals captured
        // by a lambda must be effectively final.
        final Intent[] r = new Intent[1];
        esperar(() -> {
            Intent i;
            // Intents with another action are skipped; when siguiente returns null the lambda
            // returns false and esperar keeps waiting.
            while ((i = siguiente()) != null) {
                if (accion.equals(i.getAction())) { r[0] = i; return true; }
            }
            return false;
        });
        // If esperar gives up without a match, this assertion fails the test instead of returning
        // null.
        assertNotNull(r[0]);
        return r[0];
    }
}
