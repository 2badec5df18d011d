/*
 * Checks three receipt lists that share one maintenance screen: customer receipts, receipts on the
 * route and subcontractor receipts. arrancar serves five receipts that differ in state, due date,
 * subserie and subcontract flag, so each filter shows a known subset. Lookup tables for customer,
 * supplier, zone, states, cash box, payment situation and payment document come with them. The
 * tests filter by subserie and state, collect a receipt and then find it under the collected
 * filter. They also reject a past due date together with a non-numeric payment amount, and move
 * between the route list and the subcontractor list.
 */
package com.teltemex.erp.gastos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

/** Jobs 16 and 17: receipts of customers (option 3), of works on the route (option 2) and of subcontractors (option 23). */
public class RecibosTest extends BaseGastos {

    /**
     * Builds one receipt where numerofactura is 100 + id. Receipt 3 is therefore listed as (3)
     * F-103/30-1, with 30 taken from idfactclic. Subcontract receipts show idfactproc 40 instead,
     * as in (4) F-104/40-1.
     */
    static String recibo(int id, int estado, String vto, int subserie, int subcontrata) {
        return "{\"idrecibos\":" + id + ",\"idclientes\":10,\"idlocalescliente\":0,\"idfactclic\":30,\"idproveedores\":8,\"idfactproc\":40,"
                + "\"numerofactura\":" + (100 + id) + ",\"orden\":1,\"fechafactura\":\"@hoy-20\",\"fecha\":\"@hoy-20\",\"fechavto\":\"" + vto + "\","
                + "\"fechaprevistavto\":\"" + vto + "\",\"fechaemision\":\"@hoy-20\",\"importe\":121.5,\"imporiginal\":121.5,\"valoreuros\":121.5,"
                + "\"totaldocumento\":121.5,\"idestadorecibos\":" + estado + ",\"idusuarios\":1,\"idzonas\":1,"
                + "\"subserie\":" + subserie + ",\"subcontrata\":" + subcontrata + ",\"pendienteverificar\":0,\"idcajapagoscobros\":1,"
                + "\"idsituacioncobro\":1,\"iddocpago\":1,\"numdocpago\":\"\",\"importedocpago\":0,\"conceptolibre\":\"\",\"conceptolibre2\":\"\","
                + "\"asiento\":\"\",\"observaciones\":\"\"}";
    }

    private mainPlagiser arrancar() throws Exception {
        // Receipts 1 and 3 are state 1 in subseries 1 and 2, and receipt 2 is state 3 (Cobrado).
        // Receipts 4 and 5 are subcontract receipts in states 1 and 2.
        arrancarServidor("\"clientes\":[{\"idclientes\":10,\"titulo\":\"Bar Pepe\"}],\"proveedores\":[{\"idproveedores\":8,\"titulo\":\"Fumigaciones Ruiz\"}],"
                + "\"zonas\":[{\"idzonas\":1,\"titulo\":\"Centro\"}],"
                + "\"estadorecibosclientes\":[{\"idestadorecibosclientes\":1,\"titulo\":\"Emitido\"},{\"idestadorecibosclientes\":3,\"titulo\":\"Cobrado\"}],"
                + "\"cajapagoscobros\":[{\"idcajapagoscobros\":1,\"titulo\":\"Caja central\"}],\"situacioncobro\":[{\"idsituacioncobro\":1,\"titulo\":\"Normal\"}],"
                + "\"docpago\":[{\"iddocpago\":1,\"titulo\":\"Efectivo\"}],"
                + "\"recibos\":[" + recibo(1, 1, "@hoy", 1, 0) + "," + recibo(2, 3, "@hoy-3", 1, 0) + ","
                + recibo(3, 1, "@hoy-2", 2, 0) + "," + recibo(4, 1, "@hoy", 1, 1) + "," + recibo(5, 2, "@hoy-1", 1, 1) + "]");
        return iniciarSesion();
    }

    /**
     * Selects a tab and runs the pending fragment transaction, so the views of that tab can be
     * found straight after.
     */
    private static void pestana(actividadMto mto, int i) {
        ActionBar barra = mto.getActionBar();
        barra.selectTab(barra.getTabAt(i));
        mto.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void listaPorEstadoYSubserieYCobraUnRecibo() throws Exception {
        mainPlagiser main = arrancar();
        Fragment f = abrirOpcion(main, 3);
        ListView lista = f.getView().findViewById(R.id.lvrecibos);
        // At first only receipts 1 and 3 are listed. Collected receipt 2 and subcontract receipts
        // 4 and 5 stay out.
        esperarFilas(lista, R.id.tvidynumerorecibos, Arrays.asList("(1) F-101/30-1", "(3) F-103/30-1"));
        filtrar(f, R.id.idsubserie2);
        esperarFilas(lista, R.id.tvidynumerorecibos, Arrays.asList("(3) F-103/30-1"));
        // Choosing every subserie brings back both receipts in state 1.
        filtrar(f, R.id.idsubserietodas);
        esperarFilas(lista, R.id.tvidynumerorecibos, Arrays.asList("(1) F-101/30-1", "(3) F-103/30-1"));

        pulsarFila(lista, 0);
        Intent pedido = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pedido);
        esperar(() -> mto.getTitle().toString().equals("Recibo: (1) F-101/30-1"));
        accion(mto, R.id.action_editar);
        EditText estado = mto.findViewById(R.id.etestadorecibos);
        assertEquals("Emitido", estado.getText().toString());
        // Answers the state search with id 3, so the receipt is saved as Cobrado.
        elegir(mto, estado, BuscadorFromDB.class, 3, "Cobrado");
        pestana(mto, 1);
        ((EditText) mto.findViewById(R.id.etconceptolibre)).setText("Cobrado en mano");
        accion(mto, R.id.action_grabar);
        confirmar();
        devolver(main, pedido, mto);
        // Once collected, receipt 1 leaves the default list and only receipt 3 remains.
        esperarFilas(lista, R.id.tvidynumerorecibos, Arrays.asList("(3) F-103/30-1"));

        filtrar(f, R.id.idreciboscobrados);
        // The collected filter now shows receipt 1 next to receipt 2, which was served already
        // collected.
        esperarFilas(lista, R.id.tvidynumerorecibos, Arrays.asList("(1) F-101/30-1", "(2) F-102/30-1"));
        assertEquals(Arrays.asList("Cobrado", "Cobrado"), columna(lista, R.id.tvestadorecibos));
        pulsarFila(lista, 0);
        actividadMto otra = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> otra.getTitle().toString().equals("Recibo: (1) F-101/30-1"));
        pestana(otra, 1);
        // Reopening the receipt shows the free concept that was saved on its second tab.
        assertEquals("Cobrado en mano", ((EditText) otra.findViewById(R.id.etconceptolibre)).getText().toString());
    }

    @Test
    public void unVencimientoPasadoYUnImporteNoNumericoSeRechazan() throws Exception {
        mainPlagiser main = arrancar();
        Fragment f = abrirOpcion(main, 3);
        ListView lista = f.getView().findViewById(R.id.lvrecibos);
        esperarFilas(lista, R.id.tvidynumerorecibos, Arrays.asList("(1) F-101/30-1", "(3) F-103/30-1"));
        pulsarFila(lista, 0);
        actividadMto mto = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> mto.getTitle().toString().startsWith("Recibo: (1)"));
        accion(mto, R.id.action_editar);
        ((DateDisplayPicker) mto.findViewById(R.id.dddfechavto)).setDate(Utilidades.sumarRestarDiasFecha(new Date(), -2));
        // Taps the detail button before typing into the payment-document amount.
        mto.findViewById(R.id.btnlayoutdetalle).performClick();
        ((EditText) mto.findViewById(R.id.etimportedocpago)).setText("diez");

        accion(mto, R.id.action_grabar);
        confirmar();
        String mensaje = ultimoMensaje();
        assertTrue(mensaje, mensaje.contains("Fecha de vencimiento : La fecha no puede ser anterior a hoy"));
        // Both errors are expected in the same alert message.
        assertTrue(mensaje, mensaje.contains("Importe del documento de pago : Valor num\u00e9rico no v\u00e1lido"));
        assertFalse(mto.isFinishing());
    }

    @Test
    public void recibosEnRutaYDeSubcontratasPorEstado() throws Exception {
        mainPlagiser main = arrancar();
        Fragment f = abrirOpcion(main, 2);
        ListView lista = f.getView().findViewById(R.id.lvrecibos);
        esperarFilas(lista, R.id.tvidynumerorecibos, Arrays.asList("(1) F-101/30-1", "(3) F-103/30-1"));
        // The client column joins customer 10 with its name, then premises 0 with an empty name,
        // then the zone, one per line.
        assertEquals("10 - Bar Pepe \n0 -  \nCentro", columna(lista, R.id.tvclientes).get(0));
        filtrar(f, R.id.idrecibostodos);
        // The all filter adds collected receipt 2 between receipts 1 and 3.
        esperarFilas(lista, R.id.tvidynumerorecibos, Arrays.asList("(1) F-101/30-1", "(2) F-102/30-1", "(3) F-103/30-1"));
        pulsarFila(lista, 1);
        actividadMto mto = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> mto.getTitle().toString().equals("Recibo: (2) F-102/30-1"));
        // Finishing the screen returns to the main activity, so the drawer can open the next list.
        mto.finish();

        Fragment s = abrirOpcion(main, 23);
        ListView subcontratas = s.getView().findViewById(R.id.lvrecibos);
        esperarFilas(subcontratas, R.id.tvidynumerorecibos, Arrays.asList("(4) F-104/40-1"));
        // Subcontract rows show supplier 8 in the client column.
        assertEquals(Arrays.asList("8 - Fumigaciones Ruiz"), columna(subcontratas, R.id.tvclientes));
        filtrar(s, R.id.idreciboscobrados);
        // On this list the collected filter shows receipt 5, whose state is 2, while the customer
        // list's collected rows are in state 3.
        esperarFilas(subcontratas, R.id.tvidynumerorecibos, Arrays.asList("(5) F-105/40-1"));
    }
}
