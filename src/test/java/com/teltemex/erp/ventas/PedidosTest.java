/*
 * Tests the order screens. Two tests delegate to shared flows, passing the orders table, state
 * field, option 19, list tag and service code "825". The third test recreates the main activity
 * and checks that the list fragment restored under "FRG_LISTA_PEDIDOS" still shows orders. A
 * lifecycle callback captures the new activity, because recreate builds a new instance and does
 * not reuse the one held in main.
 */
package com.teltemex.erp.ventas;

import com.teltemex.erp.R;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;

/** Orders. */
public class PedidosTest extends BaseVentas {

    @Test
    public void listaPorEstadoAbreElPedidoConSusLineasYGuardaElCambio() throws Exception {
        listaPorEstadoAbreYGuarda("pedclic", "estadopedidos", 19, "FRG_LISTA_PEDIDOS", R.id.idpendienteserverrecibir, "825");
    }

    @Test
    public void nuevoPedidoParaUnCliente() throws Exception {
        nuevoParaUnCliente("pedclic", "estadopedidos", 19, "FRG_LISTA_PEDIDOS", "825");
    }

    @Test
    public void laListaDePedidosSigueSiendoDePedidosAlRecrearseLaPantalla() throws Exception {
        // An order and an albaclic document are seeded with different concepts; if the restored
        // list loaded the wrong document type, row 0 would read "Albaran gel" and the final check
        // would fail.
        arrancarServidor(AUXILIARES + ",\"pedclic\":[" + documento("pedclic", "estadopedidos", 1, "concepto", "Pedido gel") + "],"
                + "\"albaclic\":[" + documento("albaclic", "estadoalbacli", 1, "concepto", "Albaran gel") + "]");
        mainPlagiser main = iniciarSesion();
        android.app.Fragment primera = abrirOpcion(main, 19, "FRG_LISTA_PEDIDOS");
        esperarFilas(primera.getView(), R.id.lvdocumentos, 1);
        // the screen is rebuilt (e.g. turning the device): Android recreates the list fragment itself
        final android.app.Activity[] nueva = new android.app.Activity[1];
        org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            // Only mainPlagiser instances are kept. The callback is registered before recreate, so
            // it sees the new activity's creation.
            @Override public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { if (a instanceof mainPlagiser) nueva[0] = a; }
            @Override public void onActivityStarted(android.app.Activity a) { }
            @Override public void onActivityResumed(android.app.Activity a) { }
            @Override public void onActivityPaused(android.app.Activity a) { }
            @Override public void onActivityStopped(android.app.Activity a) { }
            @Override public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) { }
            @Override public void onActivityDestroyed(android.app.Activity a) { }
        });
        main.recreate();
        // Waits until the new activity exists, its fragment manager has restored the tagged list,
        // and that fragment has a view to search.
        esperar(() -> nueva[0] != null && nueva[0].getFragmentManager().findFragmentByTag("FRG_LISTA_PEDIDOS") != null
                && nueva[0].getFragmentManager().findFragmentByTag("FRG_LISTA_PEDIDOS").getView() != null);
        android.app.Fragment lista = nueva[0].getFragmentManager().findFragmentByTag("FRG_LISTA_PEDIDOS");
        android.widget.ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 1);
        org.junit.Assert.assertEquals("Pedido gel", textoFila(l, 0, R.id.tvconcepto));
    }
}
