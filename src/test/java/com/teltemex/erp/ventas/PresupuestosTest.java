/*
 * Exercises quotes end to end against a scripted server. The tests cover filtering the list by
 * state, editing and saving a quote, creating one for a chosen customer, and adding and deleting
 * lines with the article picker and calculator. They also cover document totals with discount and
 * IRPF, the mandatory article check on lines, reordering standard texts, and the quotes tab of an
 * opportunity. abrirPresupuesto1 holds the shared start-up steps, up to the opened quote with its
 * lines shown. Each test then reads back through service "675", or "685" for a single line, to
 * check what reached the server.
 */
package com.teltemex.erp.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.fragmentos.Presupuestos.frgListaPresupuestos;
import com.teltemex.erp.mainPlagiser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** Quotes, their lines (article picker, calculator, totals), standard texts. */
public class PresupuestosTest extends BaseVentas {

    /**
     * Two quotes for the list: id 1 keeps the default state, and id 2 gets idestadopresucli 2, so
     * a state filter can show them one at a time.
     */
    private static final String PRESUPUESTOS = "\"presuclic\":["
            + documento("presuclic", "estadopresucli", 1, "concepto", "Desinsectacion cocina") + ","
            + documento("presuclic", "estadopresucli", 2, "concepto", "Desratizacion almacen", "idestadopresucli", 2) + "]";

    @Test
    public void listaPorEstadoAbreElPresupuestoConSuDetalleYGuardaElCambio() throws Exception {
        // One detail line is attached to quote 1, so the opened quote has a line to show and the
        // save can be checked not to lose it.
        arrancarServidor(AUXILIARES + "," + PRESUPUESTOS + ",\"detalleventas\":[" + linea(1, "presuclic", 1) + "]");
        mainPlagiser main = iniciarSesion();
        frgListaPresupuestos lista = abrirOpcion(main, 14, "FRG_LISTA_PRESUPUESTOS");
        // Before any filter is picked both quotes are listed, with quote 1 in row 0 showing state
        // "En curso".
        ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 2);
        assertEquals("Desinsectacion cocina", textoFila(l, 0, R.id.tvconcepto));
        assertEquals("En curso", textoFila(l, 0, R.id.tvestadodocumento));
        lista.getView().findViewById(R.id.iviconomenu).performClick();
        PopupMenu estados = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(estados).getOnMenuItemClickListener().onMenuItemClick(estados.getMenu().findItem(R.id.idpresupaceptados));
        // The filter refreshes the same ListView, so l still points at the displayed rows after
        // the wait for one row.
        esperarFilas(lista.getView(), R.id.lvdocumentos, 1);
        assertEquals("Desratizacion almacen", textoFila(l, 0, R.id.tvconcepto));
        // Only the leading digits of the total are checked, so whatever formatting follows them
        // does not matter.
        assertTrue(textoFila(l, 0, R.id.tvtotaldocumento).startsWith("121"));
        shadowOf(estados).getOnMenuItemClickListener().onMenuItemClick(estados.getMenu().findItem(R.id.idpresupencurso));
        // Switching back to the in-progress filter must bring quote 1 back to row 0 before it is
        // clicked and opened.
        esperar(() -> "Desinsectacion cocina".equals(textoFila(l, 0, R.id.tvconcepto)));

        l.performItemClick(null, 0, 0);
        // The list starts the maintenance activity with this intent, and abrir is given that
        // intent to build the activity the test drives.
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pet);
        esperar(() -> mto.getActionBar().getTabCount() == 4);
        // Lines are looked up from the activity's content view; the quote must show its one seeded
        // line with the article description.
        ListView lineas = esperarFilas(mto.findViewById(android.R.id.content), R.id.lvdetalleventas, 1);
        assertEquals("Gel cucarachas", textoFila(lineas, 0, R.id.tvdescripcion));

        menuMto(mto, R.id.action_editar);
        pestana(mto, "General");
        EditText concepto = mto.findViewById(R.id.etconcepto);
        assertEquals("Desinsectacion cocina", concepto.getText().toString());
        concepto.setText("Desinsectacion cocina y bar");
        menuMto(mto, R.id.action_grabar);
        confirmar();
        // The activity finishing after confirmation marks a successful save, and the server is
        // read only after that.
        esperar(mto::isFinishing);
        JSONObject leido = leerDelServicio("675", "idpresuclic", "1");
        assertEquals("Desinsectacion cocina y bar", leido.getJSONArray("presuclic").getJSONObject(0).getString("concepto"));
        // Saving a changed header must keep the quote's one detail line on the server.
        assertEquals(1, leido.getJSONArray("detalleventas").length());
    }

    @Test
    public void nuevoPresupuestoParaUnCliente() throws Exception {
        arrancarServidor(AUXILIARES + "," + PRESUPUESTOS);
        mainPlagiser main = iniciarSesion();
        frgListaPresupuestos lista = abrirOpcion(main, 14, "FRG_LISTA_PRESUPUESTOS");
        esperarFilas(lista.getView(), R.id.lvdocumentos, 2);
        // The list's new-record button starts a blank quote in the same maintenance activity
        // class.
        lista.getView().findViewById(R.id.btnnuevoregistro).performClick();
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pet);
        esperar(() -> mto.findViewById(R.id.etclientes) != null);

        mto.findViewById(R.id.ivbuscarclientes).performClick();
        elegirEnBuscador(mto, BuscadorFromWeb.class, "Hotel Sol");
        EditText personacontacto = mto.findViewById(R.id.etpersonacontacto);
        // Choosing the customer fills in the contact person from its data; waiting for "Luis"
        // makes sure the choice has been applied before the concept is typed.
        esperar(() -> "Luis".equals(personacontacto.getText().toString()));
        ((EditText) mto.findViewById(R.id.etconcepto)).setText("Control de plagas anual");
        menuMto(mto, R.id.action_grabar);
        confirmar();
        // devolver hands the finished activity's result back to main for request pet; the list
        // only opens the new quote after that.
        devolver(main, pet, mto);

        // the list opens the new quote at once
        actividadMto nuevo = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> nuevo.getActionBar().getTabCount() == 4);
        // The new quote gets id 3 after the two seeded ones, and its customer id 2 and name "Hotel
        // Sol" must come from the picker choice.
        JSONObject leido = leerDelServicio("675", "idpresuclic", "3");
        JSONObject p = leido.getJSONArray("presuclic").getJSONObject(0);
        assertEquals("Control de plagas anual", p.getString("concepto"));
        assertEquals(2, p.getInt("idclientes"));
        assertEquals("Hotel Sol", p.getString("clientes"));
    }

    /** Opens quote 1 from the list, on its lines tab. */
    private Object[] abrirPresupuesto1(String datos, int lineas) throws Exception {
        arrancarServidor(datos);
        mainPlagiser main = iniciarSesion();
        frgListaPresupuestos lista = abrirOpcion(main, 14, "FRG_LISTA_PRESUPUESTOS");
        ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 1);
        l.performItemClick(null, 0, 0);
        actividadMto mto = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> mto.getActionBar().getTabCount() == 4);
        // Returns the activity and the lines ListView in an Object array, so callers cast each
        // element; lineas is the row count to wait for before returning.
        return new Object[] {mto, esperarFilas(mto.findViewById(android.R.id.content), R.id.lvdetalleventas, lineas)};
    }

    @Test
    public void lineaNuevaConElBuscadorDeArticulosYLaCalculadoraQueLuegoSeBorra() throws Exception {
        // ARTICULOS adds the article data the picker searches, and quote 1 starts with one seeded
        // line.
        Object[] o = abrirPresupuesto1(AUXILIARES + "," + ARTICULOS + ",\"presuclic\":[" + documento("presuclic", "estadopresucli", 1) + "],"
                + "\"detalleventas\":[" + linea(1, "presuclic", 1) + "]", 1);
        actividadMto mto = (actividadMto) o[0];
        mto.findViewById(R.id.btnnuevoregistro).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The idnuevoproducto item starts a second maintenance activity, for the new line.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.idnuevoproducto));
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto linea = abrir(actividadMto.class, pet);

        // the article picker opens by itself; choosing the article fills price and tax
        elegirEnBuscador(linea, BuscadorFromWeb.class, "Gel cucarachas");
        // Reference "REF7" appearing shows the chosen article, id 7 in the checks below, has been
        // applied to the line.
        esperar(() -> "REF7".equals(((EditText) linea.findViewById(R.id.etreferencia)).getText().toString()));
        // 3 boxes of 1 unit at 10 + 21 % VAT, 10 % line discount: base 27, VAT 5.67, amount 32.67
        linea.findViewById(R.id.btncajas).performClick();
        // Pressing 3 on the calculator opened by the boxes button sets cajas to 3.
        calculadora(linea, R.id.btncalc3);
        linea.findViewById(R.id.btndescuentolinea).performClick();
        // Entering 1 then 0 gives a 10 % line discount: 3 × 10 = 30, 10 % off leaves 27, 21 % of
        // 27 is 5.67, and 27 + 5.67 = 32.67.
        calculadora(linea, R.id.btncalc1, R.id.btncalc0);
        menuMto(linea, R.id.action_grabar);
        confirmar();
        // Returning the line activity's result to mto makes the quote reload its lines, hence the
        // wait for two rows.
        devolver(mto, pet, linea);

        esperarFilas(mto.findViewById(android.R.id.content), R.id.lvdetalleventas, 2);
        JSONObject d = leerDelServicio("685", "iddetalleventas", "2", "tabla", "presuclic").getJSONArray("detalleventas").getJSONObject(0);
        assertEquals(1, d.getInt("idpresuclic"));
        assertEquals(7, d.getInt("idarticulos"));
        assertEquals(3.0, d.getDouble("cajas"), 1e-6);
        assertEquals(27.0, d.getDouble("base"), 1e-6);
        assertEquals(5.67, d.getDouble("importeiva"), 1e-6);
        assertEquals(32.67, d.getDouble("importe"), 1e-6);

        // the new line opens (with the document's data) and is deleted
        ListView lineas = esperarFilas(mto.findViewById(android.R.id.content), R.id.lvdetalleventas, 2);
        // Position 1 is the line just added; the seeded line stays at position 0.
        lineas.performItemClick(null, 1, 1);
        Intent pet2 = esperarActividad(actividadMto.class);
        actividadMto abierta = abrir(actividadMto.class, pet2);
        // A header text starting with "Id:1" shows that the line screen received its parent
        // quote's data.
        esperar(() -> abierta.findViewById(R.id.etimporte) != null && abierta.findViewById(R.id.tvpresupuestocabecera) != null
                && ((android.widget.TextView) abierta.findViewById(R.id.tvpresupuestocabecera)).getText().toString().startsWith("Id:1"));
        assertEquals("Gel cucarachas", ((EditText) abierta.findViewById(R.id.etdescripcion)).getText().toString());
        menuMto(abierta, R.id.action_borrar);
        confirmar();
        devolver(mto, pet2, abierta);
        esperarFilas(mto.findViewById(android.R.id.content), R.id.lvdetalleventas, 1);
        // After the delete, the server again holds only the seeded line.
        assertEquals(1, leerDelServicio("675", "idpresuclic", "1").getJSONArray("detalleventas").length());
    }

    @Test
    public void textosTipoDelPresupuesto() throws Exception {
        // Text 1 is already linked to quote 1 with orden 1, and text 2 is available to be added
        // from the look-up.
        arrancarServidor(AUXILIARES + "," + PRESUPUESTOS + ",\"textos\":[{\"idtextos\":1,\"titulo\":\"Garantia de 6 meses\"},"
                + "{\"idtextos\":2,\"titulo\":\"Precios sin IVA\"}],"
                + "\"textospresuclic\":[{\"idtextospresuclic\":1,\"idpresuclic\":1,\"idtextos\":1,\"orden\":1}]");
        mainPlagiser main = iniciarSesion();
        frgListaPresupuestos lista = abrirOpcion(main, 14, "FRG_LISTA_PRESUPUESTOS");
        ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 2);
        menuContextual(l, 0, "Textos");
        actividadMto textos = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        ListView lt = esperarFilas(textos.findViewById(android.R.id.content), R.id.lvlistatextos, 1);
        // Each row shows the text's order and title joined by " : ".
        assertEquals("1 : Garantia de 6 meses", textoFila(lt, 0, R.id.tvtextos));

        // add a standard text from the look-up, then move it up
        textos.findViewById(R.id.btnnuevoregistro).performClick();
        elegirEnBuscador(textos, BuscadorFromWeb.class, "Precios sin IVA");
        esperar(() -> lt.getAdapter().getCount() == 2);
        // The added text is appended with order 2.
        assertEquals("2 : Precios sin IVA", textoFila(lt, 1, R.id.tvtextos));
        // Decrementing the order of row 1 moves that text up, so the two texts swap orders.
        menuContextual(lt, 1, getString(R.string.decrementarorden));
        esperar(() -> textoFila(lt, 0, R.id.tvtextos).equals("1 : Precios sin IVA"));
        assertEquals("2 : Garantia de 6 meses", textoFila(lt, 1, R.id.tvtextos));
    }

    /**
     * Resolves app string resources, so menu titles and messages are matched as the app shows
     * them.
     */
    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void totalesImpuestosYDescuentosDelDocumento() throws Exception {
        // Two lines: base 100 at 21 % VAT and base 200 at 10 % VAT.
        Object[] o = abrirPresupuesto1(AUXILIARES + ",\"presuclic\":[" + documento("presuclic", "estadopresucli", 1) + "],"
                + "\"detalleventas\":[" + linea(1, "presuclic", 1, "base", 100.0, "porcientoiva", 21.0) + ","
                + linea(2, "presuclic", 1, "base", 200.0, "porcientoiva", 10.0) + "]", 2);
        actividadMto mto = (actividadMto) o[0];
        menuMto(mto, R.id.action_editar);
        pestana(mto, "Datos doc.");
        // 10 % discount on each line's base: 90 + 180 = 270; VAT 18.90 + 18 = 36.90; total 306.90;
        // 15 % IRPF on the base (40.50) is taken off the document total: 266.40
        ((EditText) mto.findViewById(R.id.etdescuento)).setText("10");
        ((EditText) mto.findViewById(R.id.etirpf)).setText("15");
        menuMto(mto, R.id.action_grabar);
        confirmar();
        esperar(mto::isFinishing);
        JSONObject p = leerDelServicio("675", "idpresuclic", "1").getJSONArray("presuclic").getJSONObject(0);
        // base, iva and total hold the document sums before IRPF; importeirpf holds the deduction,
        // and totaldocumento holds what is left after it.
        assertEquals(270.0, p.getDouble("base"), 1e-6);
        assertEquals(36.9, p.getDouble("iva"), 1e-6);
        assertEquals(306.9, p.getDouble("total"), 1e-6);
        assertEquals(40.5, p.getDouble("importeirpf"), 1e-6);
        assertEquals(266.4, p.getDouble("totaldocumento"), 1e-6);
    }

    @Test
    public void unaLineaSinArticuloNoSeGuarda() throws Exception {
        Object[] o = abrirPresupuesto1(AUXILIARES + ",\"presuclic\":[" + documento("presuclic", "estadopresucli", 1) + "],"
                + "\"detalleventas\":[" + linea(1, "presuclic", 1) + "]", 1);
        actividadMto mto = (actividadMto) o[0];
        mto.findViewById(R.id.btnnuevoregistro).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The idaddcondetalle item opens a line screen, and no article is chosen before saving.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.idaddcondetalle));
        actividadMto linea = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> linea.findViewById(R.id.etdescripcion) != null);
        menuMto(linea, R.id.action_grabar);
        confirmar();
        android.app.AlertDialog error = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The error must contain the localized article label, " : ", and the mandatory-data
        // message.
        assertTrue(String.valueOf(shadowOf(error).getMessage()).contains(getString(R.string.articulo) + " : " + getString(R.string.datoobligatorio)));
        // The line screen stays open, and the server still holds only the seeded line, so the save
        // was refused.
        assertTrue(!linea.isFinishing());
        assertEquals(1, leerDelServicio("675", "idpresuclic", "1").getJSONArray("detalleventas").length());
    }

    @Test
    public void presupuestosDeUnaOportunidad() throws Exception {
        // A full opportunity row for customer 2; its id 1 fields for follow-up medium, reason,
        // result and stage get titles from the lookup tables seeded below.
        String oportunidad = "{\"idoportunidades\":1,\"titulo\":\"Contrato obrador\",\"idclientes\":2,\"idusuarios\":1,\"cerrado\":0,"
                + "\"activo\":1,\"enviarcorreo\":0,\"cantidad\":1200,\"probabilidad\":60,\"personacontacto\":\"\",\"telefonocontacto\":\"\","
                + "\"emailcontacto\":\"\",\"proximopaso\":\"\",\"localizacion\":\"\",\"observaciones\":\"\",\"descripcion\":\"\","
                + "\"fechavisita\":\"@hoy-7\",\"fechaproximavisita\":\"@hoy+3\",\"fechacierre\":null,\"fechaenvio\":null,"
                + "\"horavisita\":\"@hora 10:00\",\"horaproximavisita\":\"@hora 11:30\",\"idcontactoscliente\":-1,\"contactoscliente\":\"\","
                + "\"idtiposoportunidad\":-1,\"tiposoportunidad\":\"\",\"idnosconocenpor\":-1,\"nosconocenpor\":\"\",\"idsucursales\":-1,"
                + "\"sucursales\":\"\",\"idmedioseguimiento\":1,\"idmotivoseguimiento\":1,\"idresultadoseguimiento\":1,"
                + "\"idetapasoportunidad\":1,\"direccion\":\"\",\"codigopostal\":\"\",\"poblacion\":\"\",\"idprovincias\":-1,"
                + "\"provincias\":\"\",\"idpaises\":-1,\"paises\":\"\",\"identidades\":-1,\"idobjeto\":-1,\"pendienteverificar\":0}";
        // Quote 1 is tied to the opportunity through identidades 5 and idobjeto 1, while quote 2
        // has no such link, so the tab must list exactly one row.
        arrancarServidor(AUXILIARES + ",\"oportunidades\":[" + oportunidad + "],\"hstoportunidades\":[],"
                + "\"medioseguimiento\":[{\"idmedioseguimiento\":1,\"titulo\":\"Telefono\"}],"
                + "\"motivoseguimiento\":[{\"idmotivoseguimiento\":1,\"titulo\":\"Captacion\"}],"
                + "\"resultadoseguimiento\":[{\"idresultadoseguimiento\":1,\"titulo\":\"Pendiente\"}],"
                + "\"etapasoportunidad\":[{\"idetapasoportunidad\":1,\"titulo\":\"Primer contacto\"}],"
                + "\"presuclic\":[" + documento("presuclic", "estadopresucli", 1, "concepto", "Oferta obrador", "identidades", 5, "idobjeto", 1) + ","
                + documento("presuclic", "estadopresucli", 2, "concepto", "Otro presupuesto") + "]");
        mainPlagiser main = iniciarSesion();
        android.app.Fragment oportunidades = abrirOpcion(main, 9, "FRG_LISTA_OPORTUNIDADES");
        ListView lo = esperarFilas(oportunidades.getView(), R.id.lvoportunidades, 1);
        lo.performItemClick(null, 0, 0);
        actividadMto mto = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        // Waiting for four tabs ensures the opportunity screen is built before its quotes tab is
        // selected.
        esperar(() -> mto.getActionBar() != null && mto.getActionBar().getTabCount() == 4);
        pestana(mto, "Presupuestos");
        ListView l = esperarFilas(mto.findViewById(android.R.id.content), R.id.lvdocumentos, 1);
        // The only row must be the linked quote.
        assertEquals("Oferta obrador", textoFila(l, 0, R.id.tvconcepto));
    }
}
