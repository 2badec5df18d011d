/*
 * Robolectric tests of vending-machine collections, run against a test server seeded with the JSON
 * tables built by the static helpers and with a session whose user object can be extended through
 * usuario. Each test logs in, reaches one premises' collections through recaudacionesDelLocal,
 * then drives maintenance screens, the calculator dialog (calcula) and finder screens as a user
 * would. A child screen is built from the Intent its parent started, and once it finishes its
 * result is handed back with receiveResult before the parent's list is checked again. The
 * restocking test also rebuilds its screen through an ActivityController to check that the lines
 * survive recreation with a dialog open.
 */
package com.teltemex.erp.articulos;

import static com.teltemex.erp.articulos.ArticulosTest.abrirOpcion;
import static com.teltemex.erp.articulos.ArticulosTest.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.Erp.cSeleccionarArticuloDetalle;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.mainPlagiser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A machine's collections (from the customer premises list), their maintenance with the
 * calculator and the commission, a new collection, the report's recipients and the restocking list.
 */
public class RecaudacionVendingTest extends EntornoPruebas {

    /**
     * Extra JSON members spliced into the session's user object; the text must start with a comma
     * and stays empty by default. Tests set it before arrancarServidor and iniciarSesion so the
     * session carries it, for example ",\"autoventa\":1".
     */
    private String usuario = "";

    @Override
    protected String sesion() {
        // The members go right after every occurrence of the idperfilweb/activo fragment; if
        // SESION lacked that exact text, the session would come back unchanged.
        return SESION.replace("\"idperfilweb\":1,\"activo\":1", "\"idperfilweb\":1,\"activo\":1" + usuario);
    }

    @Before
    public void selecionRealDeSpinners() {
        // Set before each test so spinners select as a real device does, with layout and the
        // selected row view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void quitaSelecionRealDeSpinners() {
        // System properties are JVM-wide, so clearing it keeps later tests on Robolectric's
        // default selection.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static String local(int id, String titulo) {
        return "{\"idlocalescliente\":" + id + ",\"titulo\":\"" + titulo + "\",\"idclientes\":1,\"idzonas\":1,\"direccion\":\"Calle Pureza 1\""
                + ",\"poblacion\":\"Sevilla\",\"codigopostal\":\"41010\",\"telefono\":\"\",\"email\":\"" + titulo.toLowerCase() + "@correo.example\",\"activo\":1,\"atencion\":0}";
    }

    static String recaudacion(int id, String titulo, int idlocal, String fecha, double recaudado, double fallos) {
        // Every collection is for machine 1 (MAQ-001) and supplier 1 with a 10 % commission; the
        // stored importecomision 8.4 matches row 1, since (84.5 − 0.5) × 10 % = 8.4. The doubles
        // print with Java's formatting, so 50 becomes 50.0.
        return "{\"idvrecaudacion\":" + id + ",\"titulo\":\"" + titulo + "\",\"idlocalescliente\":" + idlocal + ",\"idproveedores\":1"
                + ",\"idnumeroseries\":1,\"numeroserie\":\"MAQ-001\",\"fecha\":\"" + fecha + "\",\"hora\":\"@hora 16:00\""
                + ",\"importerecaudado\":" + recaudado + ",\"importefallos\":" + fallos + ",\"comision\":10,\"importecomision\":8.4"
                + ",\"firmado\":0,\"identidades\":0,\"observaciones\":\"\"}";
    }

    static final String TABLAS = "\"zonas\":[{\"idzonas\":0,\"titulo\":\"(Todas)\"},{\"idzonas\":1,\"titulo\":\"Centro\"}],"
            + "\"clientes\":[{\"idclientes\":1,\"titulo\":\"Panaderias Triana\",\"activo\":1,\"bloqueado\":0,\"atencion\":0}],"
            + "\"localescliente\":[" + local(2, "Obrador") + "," + local(3, "Tienda") + "],"
            + "\"infdet\":[{\"idinfdet\":1,\"codigo\":4,\"informe\":23,\"orden\":1,\"concepto\":\"Recaudacion\"}],"
            + "\"proveedores\":[{\"idproveedores\":1,\"titulo\":\"Vending Sur\",\"email\":\"ventas@vendingsur.example\"}],"
            + "\"numeroseries\":[{\"idnumeroseries\":1,\"titulo\":\"MAQ-001\",\"idlocalescliente\":2},"
            + "{\"idnumeroseries\":2,\"titulo\":\"MAQ-002\",\"idlocalescliente\":2},{\"idnumeroseries\":3,\"titulo\":\"MAQ-003\",\"idlocalescliente\":3}],"
            + "\"vrecaudacion\":[" + recaudacion(1, "Cafe obrador", 2, "@hoy-1", 84.5, 0.5) + ","
            + recaudacion(2, "Cafe tienda", 3, "@hoy-1", 50, 0) + "," + recaudacion(3, "Cafe antiguo", 2, "@hoy-60", 70, 0) + "]";

    /** From the premises list, the collections of one premises. */
    private actividadLista recaudacionesDelLocal(mainPlagiser main, String local) {
        // Menu option 7 shows the premises list; the wait below holds until both premises of
        // TABLAS are loaded.
        android.app.Fragment locales = abrirOpcion(main, 7);
        ListView lv = locales.getView().findViewById(R.id.lvlista);
        esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // Finds the row by its title; if several rows match, the last one wins, and if none does,
        // fila stays -1.
        int fila = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((com.teltemex.erp.bdcom.modelo.CTFieldList) lv.getAdapter().getItem(i)).getField("titulo").asString().equals(local)) fila = i;
        // The first entry of the premises context menu opens the collections of that premises in a
        // new actividadLista.
        opcionContextual(lv, fila, main.getResources().getStringArray(R.array.listaopcionesmenulocalesclientes)[0]);
        // The Intent the app started is used to build a real instance of that screen.
        return abrir(actividadLista.class, esperarActividad(actividadLista.class));
    }

    /** Opens the calculator of an amount, keys in the figures and accepts. */
    static void calcula(Activity mto, int boton, String cifras) {
        calcula(mto.findViewById(boton), mto.getFragmentManager(), cifras);
    }

    /** The same from a button whose calculator opens in that fragment manager (a dialog's). */
    static void calcula(View boton, FragmentManager fm, String cifras) {
        // Clicking opens the calculator as a DialogFragment tagged dialogcalculadora; the wait
        // needs both the fragment and its Dialog, since the buttons only exist once the dialog is
        // created.
        boton.performClick();
        esperar(() -> fm.findFragmentByTag("dialogcalculadora") != null
                && ((DialogFragment) fm.findFragmentByTag("dialogcalculadora")).getDialog() != null);
        DialogFragment calc = (DialogFragment) fm.findFragmentByTag("dialogcalculadora");
        // Starts from the accept button's root view so that every calculator button of the dialog
        // window can be found.
        View v = calc.getDialog().findViewById(R.id.btnaceptar).getRootView();
        int[] digitos = {R.id.btncalc0, R.id.btncalc1, R.id.btncalc2, R.id.btncalc3, R.id.btncalc4,
                R.id.btncalc5, R.id.btncalc6, R.id.btncalc7, R.id.btncalc8, R.id.btncalc9};
        // Each character maps to one button: '.' to the point key and a digit to digitos[c − '0'].
        // So "12.5" presses 1, 2, point and 5; any other character falls outside the array.
        for (char c : cifras.toCharArray()) v.findViewById(c == '.' ? R.id.btncalcpunto : digitos[c - '0']).performClick();
        v.findViewById(R.id.btnaceptar).performClick();
        // Waits for the dialog to go away so that the caller reads the field after the value has
        // been written back.
        esperar(() -> fm.findFragmentByTag("dialogcalculadora") == null);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Save from the menu and confirm; returns when the screen has closed. */
    static void grabar(actividadMto mto) {
        mto.onOptionsItemSelected(new RoboMenuItem(R.id.action_grabar));
        // The save asks for confirmation in an AlertDialog; after its positive button is pressed,
        // the method returns only once the maintenance screen is finishing.
        AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
        confirma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(mto::isFinishing);
    }

    @Test
    public void modificaUnaRecaudacionConLaCalculadoraYSuComision() throws Exception {
        arrancarServidor(TABLAS);
        mainPlagiser main = iniciarSesion();
        actividadLista lista = recaudacionesDelLocal(main, "Obrador");
        ListView lv = lista.findViewById(R.id.lvdocumentos);
        esperar(() -> textos(lv, R.id.tvtitulo).equals(Arrays.asList("Cafe obrador")));
        // Amounts are shown through the app's decimal formatter, followed by a space and the euro
        // sign.
        assertEquals(Arrays.asList(Utilidades.mostrarDatoDecimal("84.5") + " \u20ac"), textos(lv, R.id.tvimporterecaudado));

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent abre = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, abre);
        // The form fills asynchronously, so the title is awaited before other fields are read.
        esperar(() -> texto(mto, R.id.ettitulo).equals("Cafe obrador"));
        assertEquals("MAQ-001", texto(mto, R.id.tvnumeroserie));
        assertEquals("Vending Sur", texto(mto, R.id.etproveedor));

        // Puts the form into edit mode before any amount is keyed in.
        mto.onOptionsItemSelected(new RoboMenuItem(R.id.action_editar));
        calcula(mto, R.id.btnimporterecaudado, "120");
        assertEquals(Utilidades.mostrarDatoDecimal("120"), texto(mto, R.id.etimporterecaudado));
        // commission: 10 % of what was collected less the failures
        assertEquals(Utilidades.mostrarDatoDecimal("11.95"), texto(mto, R.id.etimporte));
        calcula(mto, R.id.btnfallos, "20");
        // With failures at 20, the commission becomes (120 − 20) × 10 % = 10.
        assertEquals(Utilidades.mostrarDatoDecimal("10"), texto(mto, R.id.etimporte));

        grabar(mto);
        // The finished screen reports RESULT_OK; that result and its Intent are handed to the
        // list, which then shows the stored amounts.
        assertEquals(Activity.RESULT_OK, shadowOf(mto).getResultCode());
        shadowOf(lista).receiveResult(abre, shadowOf(mto).getResultCode(), shadowOf(mto).getResultIntent());
        esperar(() -> textos(lv, R.id.tvimporterecaudado).equals(Arrays.asList(Utilidades.mostrarDatoDecimal("120") + " \u20ac")));
        assertEquals(Arrays.asList(Utilidades.mostrarDatoDecimal("20") + " \u20ac"), textos(lv, R.id.tvimportefallos));
    }

    static String ultimoToast() {
        java.util.List<android.widget.Toast> t = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
        // Returns the text of the newest toast, read from the tvmensaje view of its custom layout,
        // or null when no toast has been shown.
        return t.isEmpty() ? null : ((TextView) t.get(t.size() - 1).getView().findViewById(R.id.tvmensaje)).getText().toString();
    }

    @Test
    public void nuevaRecaudacionExigeElNumeroDeSerieDeLaMaquina() throws Exception {
        // Set before the server and the session start, so the logged-in user carries autoventa.
        usuario = ",\"autoventa\":1";
        arrancarServidor(TABLAS);
        mainPlagiser main = iniciarSesion();
        actividadLista lista = recaudacionesDelLocal(main, "Obrador");
        ListView lv = lista.findViewById(R.id.lvdocumentos);
        // Only collection 1 appears for Obrador.
        esperar(() -> textos(lv, R.id.tvtitulo).size() == 1);

        lista.findViewById(R.id.btnnuevoregistro).performClick();
        Intent abre = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, abre);
        // A new collection opened from this list starts with its premises filled in.
        assertEquals("Obrador", texto(mto, R.id.etlocalescliente));
        calcula(mto, R.id.btnimporterecaudado, "30");

        // no machine chosen: refused, nothing sent, the screen stays
        mto.onOptionsItemSelected(new RoboMenuItem(R.id.action_grabar));
        // The toast text is the field's label followed by the debecontenervalor string.
        assertEquals(mto.getString(R.string.numerodeserie) + " " + mto.getString(R.string.debecontenervalor), ultimoToast());
        assertTrue(!mto.isFinishing());

        // the machine, among those of this premises
        mto.findViewById(R.id.ivbuscarnumeroserie).performClick();
        Intent pide = esperarActividad(com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.class);
        Activity buscador = abrir(com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.class, pide);
        ListView maquinas = buscador.findViewById(R.id.lvregistros);
        // The finder lists two machines, MAQ-001 and MAQ-002, which are Obrador's; MAQ-003, which
        // belongs to Tienda, is left out.
        esperar(() -> maquinas.getAdapter() != null && maquinas.getAdapter().getCount() == 2);
        // Position 1 is MAQ-002; the finder's result is then handed to the form that asked for it.
        maquinas.performItemClick(null, 1, 1);
        shadowOf(mto).receiveResult(pide, shadowOf(buscador).getResultCode(), shadowOf(buscador).getResultIntent());
        assertEquals("MAQ-002", texto(mto, R.id.etnumeroserie));

        grabar(mto);
        shadowOf(lista).receiveResult(abre, shadowOf(mto).getResultCode(), shadowOf(mto).getResultIntent());
        // The new collection is appended as the second row, with the 30 that was keyed in.
        esperar(() -> textos(lv, R.id.tvimporterecaudado).size() == 2);
        assertEquals(Utilidades.mostrarDatoDecimal("30") + " \u20ac", textos(lv, R.id.tvimporterecaudado).get(1));

        // stored with its premises
        assertEquals(Arrays.asList("Obrador", "Obrador"), textos(lv, R.id.tvidlocalescliente));

        // the reports offer the supplier and the premises; the new collection has no supplier
        String informe = main.getResources().getStringArray(R.array.listaopcionesrecaudacion)[4];
        opcionContextual(lv, 0, informe);
        // Row 0 is collection 1, whose supplier Vending Sur is offered along with the premises;
        // row 1 has no supplier, so only the premises is offered.
        assertEquals(Arrays.asList(main.getString(R.string.proveedor) + ": Vending Sur", main.getString(R.string.local) + ": Obrador"),
                destinatariosDelInforme());
        opcionContextual(lv, 1, informe);
        assertEquals(Arrays.asList(main.getString(R.string.local) + ": Obrador"), destinatariosDelInforme());
    }

    static String reposicion(int id, int idvrecaudacion, String articulo, int cantidad, int roturas) {
        // The product id equals the line id, and every line belongs to movement header 1 and store
        // 1.
        return "{\"idmovimientod\":" + id + ",\"idmovimientoc\":1,\"idvrecaudacion\":" + idvrecaudacion + ",\"idarticulos\":" + id
                + ",\"titulo\":\"" + articulo + "\",\"cantidad\":" + cantidad + ",\"roturas\":" + roturas + ",\"idalmacenes\":1}";
    }

    /** Products 21 and 22 are preferred for machine 1 (MAQ-001), 23 for machine 3. */
    static final String PREFERENTES = "\"articulos\":[{\"idarticulos\":21,\"titulo\":\"Leche en polvo\",\"undmedidas\":\"kg\"},"
            + "{\"idarticulos\":22,\"titulo\":\"Te verde\",\"undmedidas\":\"kg\"},{\"idarticulos\":23,\"titulo\":\"Chocolate\",\"undmedidas\":\"kg\"}],"
            + "\"articulosnumeroseries\":[{\"idarticulosnumeroseries\":1,\"idnumeroseries\":1,\"idarticulos\":21},"
            + "{\"idarticulosnumeroseries\":2,\"idnumeroseries\":1,\"idarticulos\":22},{\"idarticulosnumeroseries\":3,\"idnumeroseries\":3,\"idarticulos\":23}]";

    /** The line dialog (cSeleccionarArticuloDetalle) the restock list just opened. */
    static DialogFragment lineaAbierta(actividadLista reposicion) {
        // The restock list is the fragment in frame_container, and it opens line dialogs in its
        // child fragment manager, so the dialog is looked up there by
        // cSeleccionarArticuloDetalle.TAG.
        android.app.Fragment lista = reposicion.getFragmentManager().findFragmentById(R.id.frame_container);
        esperar(() -> lista.getChildFragmentManager().findFragmentByTag(cSeleccionarArticuloDetalle.TAG) != null);
        return (DialogFragment) lista.getChildFragmentManager().findFragmentByTag(cSeleccionarArticuloDetalle.TAG);
    }

    @Test
    public void reposicionDeUnaRecaudacionListaBorraAnadeYCambiaLineas() throws Exception {
        usuario = ",\"autoventa\":1";
        arrancarServidor(TABLAS + "," + PREFERENTES + ",\"movimientod\":[" + reposicion(1, 1, "Cafe en grano", 5, 0) + ","
                + reposicion(2, 1, "Vasos", 100, 3) + "," + reposicion(3, 2, "Azucar", 40, 0) + "]");
        mainPlagiser main = iniciarSesion();
        actividadLista lista = recaudacionesDelLocal(main, "Obrador");
        ListView lv = lista.findViewById(R.id.lvdocumentos);
        esperar(() -> textos(lv, R.id.tvtitulo).size() == 1);

        // Option 1 of the collection menu opens that collection's restock list.
        opcionContextual(lv, 0, main.getResources().getStringArray(R.array.listaopcionesrecaudacion)[1]);
        // Built through a controller rather than abrir, so that the screen can be recreated at the
        // end of the test.
        ActivityController<actividadLista> pantalla = Robolectric.buildActivity(actividadLista.class, esperarActividad(actividadLista.class)).setup();
        actividadLista reposicion = pantalla.get();
        ListView lineas = reposicion.findViewById(R.id.lvdocumentos);
        esperar(() -> textos(lineas, R.id.tvtitulo).size() == 2);
        assertEquals(Arrays.asList("Cafe en grano", "Vasos"), textos(lineas, R.id.tvtitulo));
        // Breakages use the quantity formatter, so Vasos' 3 is compared with the formatted "3.0".
        assertEquals(Utilidades.mostrarDatoDecimalCantidades("3.0"), textos(lineas, R.id.tvroturas).get(1));

        // Option 1 of the restock menu removes the pressed line, leaving only Vasos.
        opcionContextual(lineas, 0, main.getResources().getStringArray(R.array.listaopcionesreposicion)[1]);
        esperar(() -> textos(lineas, R.id.tvtitulo).equals(Arrays.asList("Vasos")));

        // a new line: only this collection's machine's preferred products are offered
        reposicion.findViewById(R.id.btnnuevoregistro).performClick();
        DialogFragment nueva = lineaAbierta(reposicion);
        nueva.getDialog().findViewById(R.id.ivbuscarpreferentes).performClick();
        Intent pide = esperarActividad(BuscadorFromWeb.class);
        Activity buscador = abrir(BuscadorFromWeb.class, pide);
        ListView preferentes = buscador.findViewById(R.id.lvregistros);
        esperar(() -> preferentes.getAdapter() != null && preferentes.getAdapter().getCount() > 0);
        // Collection 1 is for machine 1, whose preferred products are 21 and 22; Chocolate, which
        // is preferred for machine 3, is not offered.
        assertEquals(Arrays.asList("Leche en polvo", "Te verde"), columna(preferentes, "titulo"));
        preferentes.performItemClick(null, 0, 0);
        // The result goes to the restock activity, which hosts the open line dialog.
        shadowOf(reposicion).receiveResult(pide, shadowOf(buscador).getResultCode(), shadowOf(buscador).getResultIntent());
        // The dialog's own fragment manager hosts its calculator, so that manager is the one
        // passed in.
        calcula(nueva.getDialog().findViewById(R.id.btncantidad), nueva.getFragmentManager(), "12");
        nueva.getDialog().findViewById(R.id.btnaceptar).performClick();
        esperar(() -> textos(lineas, R.id.tvtitulo).equals(Arrays.asList("Vasos", "Leche en polvo")));
        // The new line is appended after Vasos with a quantity of 12.
        assertEquals(Utilidades.mostrarDatoDecimalCantidades("12.0"), textos(lineas, R.id.tvcantidad).get(1));

        // tapping it opens the line; a changed quantity is stored
        lineas.performItemClick(null, 1, 1);
        DialogFragment abierta = lineaAbierta(reposicion);
        assertEquals("Leche en polvo", ((TextView) abierta.getDialog().findViewById(R.id.tvidarticulos)).getText().toString());
        calcula(abierta.getDialog().findViewById(R.id.btncantidad), abierta.getFragmentManager(), "7");
        abierta.getDialog().findViewById(R.id.btnaceptar).performClick();
        // Only the opened line changes: Vasos keeps 100 and Leche en polvo becomes 7.
        esperar(() -> textos(lineas, R.id.tvcantidad).equals(Arrays.asList(Utilidades.mostrarDatoDecimalCantidades("100.0"),
                Utilidades.mostrarDatoDecimalCantidades("7.0"))));

        // the system rebuilds the screen with a line open: the same lines come back, with no error
        lineas.performItemClick(null, 1, 1);
        // Waits until the line dialog is showing, so that the screen is recreated with it open.
        lineaAbierta(reposicion);
        // Counts the toasts shown so far; any error shown while rebuilding would raise the count.
        int avisos = ShadowToast.shownToastCount();
        pantalla.recreate();
        // Recreation yields a new activity, so the ListView is looked up again; lineas belongs to
        // the destroyed instance.
        ListView otra = pantalla.get().findViewById(R.id.lvdocumentos);
        esperar(() -> textos(otra, R.id.tvtitulo).equals(Arrays.asList("Vasos", "Leche en polvo")));
        assertEquals(avisos, ShadowToast.shownToastCount());
    }
}
