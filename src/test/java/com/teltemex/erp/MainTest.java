/*
 * Tests of the main screen, driven through its drawer options. Each test gives arrancarServidor a
 * JSON fragment of tables, signs in with iniciarSesion and taps an option number with
 * pulsarOpcion. It then checks what that option shows: a list fragment with its filter bar, the
 * company info dialog, or the document activity. The last test also checks that exiting asks for
 * confirmation first.
 */
package com.teltemex.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.teltemex.erp.actividadesErp.actividadLista;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends EntornoPruebas {

    @Test
    public void unaOpcionAbreSuPantallaConLaBarraDeFiltro() throws Exception {
        // An empty clientes table is enough here, because only the fragment's tag and the
        // visibility of the filter bar are checked, not the rows.
        arrancarServidor("\"clientes\":[]");
        mainPlagiser main = iniciarSesion();
        pulsarOpcion(main, 6);
        assertNotNull(main.getFragmentManager().findFragmentByTag("FRG_LISTA_CLIENTES"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llfiltrado).getVisibility());
    }

    @Test
    public void muestraLosDatosDeLaEmpresa() throws Exception {
        arrancarServidor("");
        mainPlagiser main = iniciarSesion();
        pulsarOpcion(main, 103);
        // The dialog fragment and its title text both appear after the tap returns, so the test
        // waits for each in turn before asserting.
        esperar(() -> main.getFragmentManager().findFragmentByTag("dialoginfoempresa") != null);
        DialogFragment d = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialoginfoempresa");
        esperar(() -> ((TextView) d.getDialog().findViewById(R.id.idtitulo)).getText().length() > 0);
        assertEquals("Plagas Sur S.L.", ((TextView) d.getDialog().findViewById(R.id.idtitulo)).getText().toString());
    }

    @Test
    public void salirPideConfirmacionYMisDocumentosAbreLaGestionDocumental() throws Exception {
        arrancarServidor("");
        mainPlagiser main = iniciarSesion();
        pulsarOpcion(main, 104);
        assertNotNull(esperarActividad(actividadLista.class));
        pulsarOpcion(main, 100);
        // The latest shown dialog is the exit confirmation, and the activity must still be running
        // until its positive button is pressed.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(!main.isFinishing());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing can happen after the click handler returns, so the test polls isFinishing
        // instead of asserting it at once.
        esperar(main::isFinishing);
    }
}
