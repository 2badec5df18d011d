/*
 * Covers the expense and income list and its maintenance screen. The served data holds two
 * concepts, one expense type and two rows: an expense of 12.5 and an income of 30. The tests
 * filter by income and by expense, and edit the concept of an existing row. They also leave an
 * expense after its linked cost reports a change. Last, they create an expense that is refused
 * without an amount and saved once it has one.
 */
package com.teltemex.erp.gastos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.utilidades.constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Expenses and income (drawer option 10, frgListaGastos, actividadMto option 11). */
public class GastosTest extends BaseGastos {

    /**
     * Builds one expense row as JSON text. gastooingreso 1 is the row the expense filter keeps and
     * 0 the one the income filter keeps. cantidad is concatenated as a double, so 30 is written as
     * 30.0 and 12.5 as 12.5.
     */
    private static String gasto(int id, String concepto, int gastooingreso, double cantidad) {
        return "{\"idgastos\":" + id + ",\"concepto\":\"" + concepto + "\",\"gastooingreso\":" + gastooingreso + ",\"cantidad\":" + cantidad
                + ",\"unidades\":1,\"fecha\":\"@hoy\",\"hora\":\"@hora 13:00\",\"idusuarios\":1,\"idconceptosgastos\":1,\"idtiposgasto\":4,"
                + "\"verificado\":0,\"liquidado\":0,\"pendienteverificar\":0,\"iddeparusr\":-1,\"idproyectos\":-1,\"identidades\":-1,\"idobjeto\":-1,\"observaciones\":\"\"}";
    }

    private mainPlagiser arrancar() throws Exception {
        arrancarServidor("\"conceptosgastos\":[{\"idconceptosgastos\":1,\"titulo\":\"Dietas\"},{\"idconceptosgastos\":2,\"titulo\":\"Peajes\"}],"
                + "\"tiposgasto\":[{\"idtiposgasto\":4,\"titulo\":\"Varios\"}],"
                + "\"gastos\":[" + gasto(5, "Comida", 1, 12.5) + "," + gasto(6, "Venta chatarra", 0, 30) + "]");
        return iniciarSesion();
    }

    @Test
    public void filtraIngresosAbreYModificaElGasto() throws Exception {
        mainPlagiser main = arrancar();
        Fragment f = abrirOpcion(main, 10);
        ListView lista = f.getView().findViewById(R.id.lvgastos);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("Comida", "Venta chatarra"));

        filtrar(f, R.id.idingresos);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("Venta chatarra"));
        filtrar(f, R.id.idgastos);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("Comida"));
        // Amounts are listed in Spanish format with two decimals and the euro sign: 12.5 becomes
        // 12,50 €.
        assertEquals(Arrays.asList("12,50 \u20ac"), columna(lista, R.id.tvcantidad));

        pulsarFila(lista, 0);
        Intent pedido = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pedido);
        esperar(() -> mto.getTitle().toString().equals("Gasto: Comida"));
        EditText concepto = mto.findViewById(R.id.etconcepto);
        // The concept stays read-only until the edit action is chosen.
        assertFalse(concepto.isEnabled());

        accion(mto, R.id.action_editar);
        concepto.setText("Comida con cliente");
        accion(mto, R.id.action_grabar);
        confirmar();
        // The screen must hand estadomto true back to the list, and the list then shows the new
        // concept.
        assertTrue(devolver(main, pedido, mto).getBooleanExtra("estadomto", false));
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("Comida con cliente"));
    }

    @Test
    public void dejarElGastoTrasCambiarSuCosteNoFalla() throws Exception {
        mainPlagiser main = arrancar();
        Fragment f = abrirOpcion(main, 10);
        ListView lista = f.getView().findViewById(R.id.lvgastos);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("Comida", "Venta chatarra"));
        pulsarFila(lista, 0);
        // A controller is built instead of using abrir, so salirTrasVerElEnlazadoCambiado can
        // drive the screen's pause, stop and destroy.
        ActivityController<actividadMto> mto = Robolectric.buildActivity(actividadMto.class, esperarActividad(actividadMto.class)).setup();
        esperar(() -> mto.get().getTitle().toString().equals("Gasto: Comida"));
        salirTrasVerElEnlazadoCambiado(mto, R.id.ivvercoste);
    }

    @Test
    public void nuevoGastoSinCantidadSeRechazaYConEllaSeGraba() throws Exception {
        mainPlagiser main = arrancar();
        Fragment f = abrirOpcion(main, 10);
        ListView lista = f.getView().findViewById(R.id.lvgastos);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("Comida", "Venta chatarra"));

        ((Button) f.getView().findViewById(R.id.btnnuevoregistro)).performClick();
        Intent pedido = esperarActividad(actividadMto.class);
        // The new-record button must request an insert, not the edit of a selected row.
        assertEquals(constantes.c_ACCION_MTO_INSERT.intValue(), pedido.getIntExtra("accionmto", -1));
        actividadMto mto = abrir(actividadMto.class, pedido);
        assertEquals("Nuevo gasto", mto.getTitle().toString());
        ((EditText) mto.findViewById(R.id.etconcepto)).setText("Parking");

        accion(mto, R.id.action_grabar);
        confirmar();
        assertTrue(ultimoMensaje(), ultimoMensaje().contains("Cantidad : Dato obligatorio"));
        // A refused save keeps the screen open so the user can correct it.
        assertFalse(mto.isFinishing());

        ((EditText) mto.findViewById(R.id.etcantidad)).setText("4,5");
        accion(mto, R.id.action_grabar);
        confirmar();
        devolver(main, pedido, mto);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("Comida", "Venta chatarra", "Parking"));
        assertEquals("4,50 \u20ac", columna(lista, R.id.tvcantidad).get(2));
        // No concept was picked, and the new expense shows Dietas, which is concept 1 in the
        // served data.
        assertEquals("Dietas", columna(lista, R.id.tvenconceptode).get(2));
    }
}
