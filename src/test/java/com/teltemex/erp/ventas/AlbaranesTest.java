/*
 * Drives the delivery note screens end to end under Robolectric. Each test starts the local server
 * with JSON rows built by BaseVentas, logs in, and opens drawer option 20. It then works through
 * the list, the maintenance activity or a row's context menu, and reads back with leerDelServicio
 * what the server stored. Two tests reuse the shared list and new-document scenarios with the
 * delivery note table, its state table and read command 805.
 */
package com.teltemex.erp.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.fragmentos.Albaranes.frgListaAlbaranes;
import com.teltemex.erp.mainPlagiser;

import org.json.JSONArray;
import org.junit.Test;

/** Delivery notes, and passing one to an invoice. */
public class AlbaranesTest extends BaseVentas {

    /**
     * One delivery note in state 1 (Pendiente in AUXILIARES) with concept Servicio enero, no
     * invoices yet, and one line linked through idalbaclic. The transfer tests expect that concept
     * and the line's default description on the invoice.
     */
    private static final String DATOS = AUXILIARES + ",\"albaclic\":[" + documento("albaclic", "estadoalbacli", 1, "concepto", "Servicio enero") + "],"
            + "\"factclic\":[],\"detalleventas\":[" + linea(1, "albaclic", 1) + "]";

    @Test
    public void listaPorEstadoAbreElAlbaranConSusLineasYGuardaElCambio() throws Exception {
        listaPorEstadoAbreYGuarda("albaclic", "estadoalbacli", 20, "FRG_LISTA_ALBARANES", R.id.idalbaranpendientefacturar, "805");
    }

    @Test
    public void nuevoAlbaranParaUnCliente() throws Exception {
        nuevoParaUnCliente("albaclic", "estadoalbacli", 20, "FRG_LISTA_ALBARANES", "805");
    }

    /** A line with no base adds no IVA of its own when the totals are worked out again. */
    @Test
    public void unaLineaSinBaseNoRepiteElIvaDeLaAnterior() throws Exception {
        // The second line overrides base with an empty string but keeps the default importeiva of
        // 4.2 from linea. That separates a recount that skips the line from one that carries the
        // previous line's IVA over.
        arrancarServidor(AUXILIARES + ",\"albaclic\":[" + documento("albaclic", "estadoalbacli", 1) + "],"
                + "\"detalleventas\":[" + linea(1, "albaclic", 1) + "," + linea(2, "albaclic", 1, "base", "") + "]");
        mainPlagiser main = iniciarSesion();
        frgListaAlbaranes lista = abrirOpcion(main, 20, "FRG_LISTA_ALBARANES");
        actividadMto mto = abrirFila(esperarFilas(lista.getView(), R.id.lvdocumentos, 1), 0);
        esperar(() -> mto.getActionBar() != null && mto.getActionBar().getTabCount() == 4);
        esperarFilas(mto.findViewById(android.R.id.content), R.id.lvdetalleventas, 2);
        menuMto(mto, R.id.action_editar);
        pestana(mto, "Datos doc.");
        ((EditText) mto.findViewById(R.id.etdescuento)).setText("0");
        String iva = ((EditText) mto.findViewById(R.id.etiva)).getText().toString();
        // Only the first line counts: 21% of its base 20 is 4.2, while repeating that IVA for the
        // empty-base line would give 8.4.
        assertEquals(4.2, Double.parseDouble(Utilidades.guardarDatoDecimal(iva)), 0.001);
    }

    @Test
    public void pasaUnAlbaranAFactura() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        frgListaAlbaranes lista = abrirOpcion(main, 20, "FRG_LISTA_ALBARANES");
        ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 1);
        // Before the transfer the row shows state 1's title; after confirming, the wait polls the
        // same row until it shows Facturado.
        assertEquals("Pendiente", textoFila(l, 0, R.id.tvestadodocumento));
        menuContextual(l, 0, "Traspasar a factura");
        confirmar();
        esperar(() -> "Facturado".equals(textoFila(l, 0, R.id.tvestadodocumento)));

        // Exactly one invoice must be found for note 1, carrying its concept. Its idfactclic then
        // fetches the invoice lines, which must copy the single source line.
        JSONArray facturas = leerDelServicio("810", "idalbaclic", "1").getJSONArray("factclic");
        assertEquals(1, facturas.length());
        assertEquals("Servicio enero", facturas.getJSONObject(0).getString("concepto"));
        JSONArray lineas = leerDelServicio("815", "idfactclic", facturas.getJSONObject(0).getString("idfactclic")).getJSONArray("detalleventas");
        assertEquals(1, lineas.length());
        assertEquals("Gel cucarachas", lineas.getJSONObject(0).getString("descripcion"));

        // once invoiced, the delivery note opens read-only
        l.performItemClick(null, 0, 0);
        actividadMto mto = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> mto.getActionBar().getTabCount() == 4);
        // botonMto rebuilds the options menu, so this checks the edit button as the screen decides
        // it for an invoiced note.
        assertFalse(botonMto(mto, R.id.action_editar).isVisible());
    }

    @Test
    public void unAlbaranYaFacturadoNoSeVuelveAPasarYSeAvisa() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        frgListaAlbaranes lista = abrirOpcion(main, 20, "FRG_LISTA_ALBARANES");
        ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 1);
        leerDelServicio("806", "idalbaclic", "1"); // someone else invoices it meanwhile
        menuContextual(l, 0, "Traspasar a factura");
        confirmar();
        esperar(() -> "El albarán 1 ya está facturado".equals(textoToast()));
        // Still exactly one invoice exists for note 1 after the refused transfer.
        assertEquals(1, leerDelServicio("810", "idalbaclic", "1").getJSONArray("factclic").length());
    }
}
