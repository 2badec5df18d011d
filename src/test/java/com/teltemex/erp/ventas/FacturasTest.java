/*
 * Drives the invoice screens end to end against a server scripted for each test. Two tests reuse
 * shared list-and-save and new-document flows, passing the invoice table, state field, option 21,
 * list tag "FRG_LISTA_FACTURAS" and service code "815". The others open the invoice from the list,
 * switch it to edit mode and check behaviour directly. Each test starts the server, logs in and
 * opens the list, then waits for rows and tabs before touching views.
 */
package com.teltemex.erp.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Invoices. */
public class FacturasTest extends BaseVentas {

    @Test
    public void listaPorEstadoAbreLaFacturaConSusLineasYGuardaElCambio() throws Exception {
        // Same flow as the orders test, which differs only in table, state field, option, list
        // tag, state menu item and the service code used to read data back.
        listaPorEstadoAbreYGuarda("factclic", "estadofactcli", 21, "FRG_LISTA_FACTURAS", R.id.idfacturaspendientescontabilizar, "815");
    }

    @Test
    public void nuevaFacturaParaUnCliente() throws Exception {
        nuevoParaUnCliente("factclic", "estadofactcli", 21, "FRG_LISTA_FACTURAS", "815");
    }

    /** Viewing the customer from an invoice being edited and coming back leaves its warehouse as it was. */
    @Test
    public void verElClienteNoCambiaElAlmacen() throws Exception {
        arrancarServidor(AUXILIARES + ",\"factclic\":[" + documento("factclic", "estadofactcli", 1) + "]");
        mainPlagiser main = iniciarSesion();
        android.app.Fragment lista = abrirOpcion(main, 21, "FRG_LISTA_FACTURAS");
        actividadMto mto = abrirFila(esperarFilas(lista.getView(), R.id.lvdocumentos, 1), 0);
        // Four action-bar tabs signal that the maintenance activity has finished building, so
        // views are only looked up after this wait.
        esperar(() -> mto.getActionBar() != null && mto.getActionBar().getTabCount() == 4);
        menuMto(mto, R.id.action_editar);
        pestana(mto, "General");
        EditText almacen = mto.findViewById(R.id.etalmacenes);
        // The tag object is captured rather than the text, because the check after the round trip
        // compares tags with assertEquals.
        Object etiqueta = almacen.getTag();
        mto.findViewById(R.id.iviconomenuclientes).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.view));
        // Feeds an empty OK result back for the activity the popup's view item started, as happens
        // when returning from the customer screen; the warehouse tag must survive this.
        shadowOf(mto).receiveResult(shadowOf(mto).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(etiqueta, almacen.getTag());
    }

    @Test
    public void unDescuentoFueraDeRangoNoSeGuardaYElAvisoNombraLaFactura() throws Exception {
        // The invoice starts with discount 0.0, so the final read from the server shows whether
        // the value 150 got through.
        arrancarServidor(AUXILIARES + ",\"factclic\":[" + documento("factclic", "estadofactcli", 1, "descuento", 0.0) + "]");
        mainPlagiser main = iniciarSesion();
        android.app.Fragment lista = abrirOpcion(main, 21, "FRG_LISTA_FACTURAS");
        ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 1);
        l.performItemClick(null, 0, 0);
        actividadMto mto = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> mto.getActionBar() != null && mto.getActionBar().getTabCount() == 4);
        menuMto(mto, R.id.action_editar);
        pestana(mto, "Datos doc.");
        ((EditText) mto.findViewById(R.id.etdescuento)).setText("150");
        menuMto(mto, R.id.action_grabar);
        confirmar();
        String mensaje = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        String factura = RuntimeEnvironment.getApplication().getString(R.string.factura);
        // The warning must begin with the localized invoice label followed by " : ", so it names
        // the document the error belongs to.
        assertTrue(mensaje, mensaje.startsWith(factura + " : "));
        // The activity staying open and the server discount still being 0.0 together show the save
        // was refused.
        assertFalse(mto.isFinishing());
        assertEquals(0.0, leerDelServicio("815", "idfactclic", "1").getJSONArray("factclic").getJSONObject(0).getDouble("descuento"), 0);
    }
}
