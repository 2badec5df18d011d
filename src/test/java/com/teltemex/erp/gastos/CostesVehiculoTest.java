/*
 * Exercises the vehicle-cost list and its maintenance screen against served cost concepts, a cost
 * type, one vehicle and one cost row. The session is rewritten for each test so the company record
 * carries, or lacks, the refuelling settings. The tests edit a cost whose price drives its amount,
 * and save a refuelling that is first refused for a missing vehicle. They also leave a cost screen
 * after its linked expense reports a change, and check that a refuelling is not opened when no
 * store is configured.
 */
package com.teltemex.erp.gastos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Vehicle costs (drawer option 11, frgListaTrcostesvehiculo, actividadMto option 12). */
public class CostesVehiculoTest extends BaseGastos {

    /** The company's refuelling settings, sent by command 610 as extras. */
    private String empresa = "";

    /**
     * Splices the extra fields in by replacing the empty telefono2 entry that closes the record.
     * When empresa is empty, the session text comes back unchanged.
     */
    @Override
    protected String sesion() {
        return SESION.replace("\"telefono2\":\"\"}]", "\"telefono2\":\"\"" + empresa + "}]");
    }

    private mainPlagiser arrancar(String configuracionEmpresa) throws Exception {
        // Set first, so any call to sesion() during server start and login reads this test's
        // settings.
        empresa = configuracionEmpresa;
        arrancarServidor("\"conceptosgastos\":[{\"idconceptosgastos\":1,\"titulo\":\"Mantenimiento\"},{\"idconceptosgastos\":3,\"titulo\":\"Combustible\"}],"
                + "\"trtipocoste\":[{\"idtrtipocoste\":1,\"titulo\":\"Ordinario\"}],"
                + "\"trvehiculos\":[{\"idtrvehiculos\":7,\"titulo\":\"Furgoneta\",\"matricula\":\"1234ABC\"}],"
                + "\"trcostesvehiculo\":[{\"idtrcostesvehiculo\":5,\"titulo\":\"ITV anual\",\"idusuarios\":1,\"idtrvehiculos\":7,\"idconceptosgastos\":1,"
                + "\"fecha\":\"@hoy\",\"hora\":\"@hora 10:00\",\"importe\":40,\"unidades\":1,\"precio\":40,\"contadorinicial\":0,\"contadorfinal\":0,"
                + "\"tiempo\":0,\"kilometros\":0,\"verificado\":0,\"generargasto\":0,\"idgastos\":\"\",\"pendienteverificar\":0,\"idtrtipocoste\":1,"
                + "\"idarticulos\":-1,\"idalmacenes\":-1,\"idproveedores\":-1,\"observaciones\":\"\"}]");
        return iniciarSesion();
    }

    @Test
    public void modificaUnCosteYGrabaUnRepostajeConSusComprobaciones() throws Exception {
        // Concept 3, article 20, store 2 and a unit price of 1.25 let the refuelling form prefill
        // Gasoil and compute 40 × 1.25 = 50,00.
        mainPlagiser main = arrancar(",\"idconceptosgastos\":3,\"conceptosgastos\":\"Combustible\",\"idarticulos\":20,\"articulos\":\"Gasoil\","
                + "\"idalmacenes\":2,\"preciocostesuc\":1.25");
        Fragment f = abrirOpcion(main, 11);
        ListView lista = f.getView().findViewById(R.id.lvtrcostesvehiculo);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("ITV anual"));
        // The 5 shown is the cost's id, not vehicle id 7, joined with the vehicle title.
        assertEquals(Arrays.asList("5 - Furgoneta"), columna(lista, R.id.tvvehiculo));

        pulsarFila(lista, 0);
        Intent abierto = esperarActividad(actividadMto.class);
        actividadMto ver = abrir(actividadMto.class, abierto);
        esperar(() -> ver.getTitle().toString().equals("Coste de veh\u00edculo: ITV anual"));
        assertEquals("40,00", ((EditText) ver.findViewById(R.id.etimporte)).getText().toString());
        accion(ver, R.id.action_editar);
        // a price typed digit by digit stays as typed, and the amount follows it
        EditText precio = ver.findViewById(R.id.etprecio);
        // Appending one digit at a time mimics typing, so the amount is recomputed on each
        // keystroke: 45 × 1 unit gives 45,00.
        precio.setText("");
        precio.getText().append("4");
        precio.getText().append("5");
        assertEquals("45", precio.getText().toString());
        assertEquals("45,00", ((EditText) ver.findViewById(R.id.etimporte)).getText().toString());
        ((EditText) ver.findViewById(R.id.ettitulo)).setText("ITV 2025");
        // The observations field is on the second tab, so the tab's fragment transaction must run
        // before findViewById can reach it.
        ver.getActionBar().selectTab(ver.getActionBar().getTabAt(1));
        ver.getFragmentManager().executePendingTransactions();
        ((EditText) ver.findViewById(R.id.etobservaciones)).setText("Sin defectos");
        accion(ver, R.id.action_grabar);
        confirmar();
        devolver(main, abierto, ver);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("ITV 2025"));

        f.getView().findViewById(R.id.btnnuevorepostaje).performClick();
        Intent pedido = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pedido);
        assertEquals("Nuevo Repostaje", mto.getTitle().toString());
        EditText unidades = mto.findViewById(R.id.etunidades);
        EditText importe = mto.findViewById(R.id.etimporte);
        // On a refuelling the amount is disabled, since it is derived from the units and the
        // configured price.
        assertFalse(importe.isEnabled());
        assertEquals("Gasoil", ((EditText) mto.findViewById(R.id.etarticulos)).getText().toString());
        unidades.setText("40");
        assertEquals("50,00", importe.getText().toString());

        accion(mto, R.id.action_grabar);
        confirmar();
        // The save is refused while no vehicle is chosen, and the alert names the missing field.
        assertTrue(ultimoMensaje(), ultimoMensaje().contains("Veh\u00edculo : Dato obligatorio"));

        // Answers the vehicle search with id 7 and its plate, and the plate later leads the new
        // row's text.
        elegir(mto, mto.findViewById(R.id.ettrvehiculos), BuscadorFromWeb.class, 7, "1234ABC");
        accion(mto, R.id.action_grabar);
        confirmar();
        devolver(main, pedido, mto);
        esperar(() -> columna(lista, R.id.tvconcepto).size() == 2);
        // The new row comes second; its text starts with plate and concept, and the part after
        // them is left unchecked.
        assertTrue(columna(lista, R.id.tvconcepto).get(1).startsWith("1234ABC - Combustible - "));
        assertEquals("50,00 \u20ac", columna(lista, R.id.tvimporte).get(1));
        assertEquals("Combustible", columna(lista, R.id.tvenconceptode).get(1));
    }

    @Test
    public void dejarElCosteTrasCambiarSuGastoNoFalla() throws Exception {
        mainPlagiser main = arrancar("");
        Fragment f = abrirOpcion(main, 11);
        ListView lista = f.getView().findViewById(R.id.lvtrcostesvehiculo);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("ITV anual"));
        pulsarFila(lista, 0);
        // Built through a controller rather than abrir, so the helper can pause, stop and destroy
        // the screen itself.
        ActivityController<actividadMto> ver = Robolectric.buildActivity(actividadMto.class, esperarActividad(actividadMto.class)).setup();
        esperar(() -> ver.get().getTitle().toString().equals("Coste de veh\u00edculo: ITV anual"));
        // The test passes when nothing throws while the three seconds pass after the screen is
        // gone.
        salirTrasVerElEnlazadoCambiado(ver, R.id.ivvergasto);
    }

    @Test
    public void sinAlmacenDeRepostajeNoSeAbreElRepostaje() throws Exception {
        // These are the same settings as the full refuelling, but with no idalmacenes, and that
        // gap is what blocks the new refuelling.
        mainPlagiser main = arrancar(",\"idconceptosgastos\":3,\"idarticulos\":20,\"preciocostesuc\":1.25");
        Fragment f = abrirOpcion(main, 11);
        ListView lista = f.getView().findViewById(R.id.lvtrcostesvehiculo);
        esperarFilas(lista, R.id.tvconcepto, Arrays.asList("ITV anual"));

        f.getView().findViewById(R.id.btnnuevorepostaje).performClick();
        assertEquals("No est\u00e1 configurado el almac\u00e9n de repostaje", ultimoMensaje());
        // Drains the started intents and checks that none targets actividadMto. An intent with no
        // component compares as an empty name.
        for (Intent i; (i = siguiente()) != null; )
            assertFalse(actividadMto.class.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName()));
    }
}
