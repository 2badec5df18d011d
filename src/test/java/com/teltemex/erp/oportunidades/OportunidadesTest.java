/*
 * Drives the opportunities screens end to end: each test seeds the server with TABLAS, logs in and
 * opens drawer option 9 through listaDeOportunidades, then works the list, the actividadMto
 * maintenance screen and its notes tab through clicks, menus and dialogs. abrirDesde and volver
 * bracket every child screen. abrirDesde stores the started Intent in a one-element array, and
 * volver needs that same Intent to route the child's result back, so each volver must follow its
 * own abrirDesde. filas, texto and mensaje read state back, while accion, contextual, filtro,
 * escribir and aceptar act on it.
 */
package com.teltemex.erp.oportunidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Opportunities (drawer option 9) and their notes. */
public class OportunidadesTest extends EntornoPruebas {

    static final String TABLAS =
            "\"clientes\":[{\"idclientes\":2,\"titulo\":\"Panificadora Triana\"}],"
            + "\"medioseguimiento\":[{\"idmedioseguimiento\":1,\"titulo\":\"Telefono\"}],"
            + "\"motivoseguimiento\":[{\"idmotivoseguimiento\":1,\"titulo\":\"Captacion\"}],"
            + "\"resultadoseguimiento\":[{\"idresultadoseguimiento\":1,\"titulo\":\"Pendiente\"}],"
            + "\"etapasoportunidad\":[{\"idetapasoportunidad\":1,\"titulo\":\"Primer contacto\"}],"
            + "\"provincias\":[{\"idprovincias\":41,\"titulo\":\"Sevilla\"}],\"paises\":[{\"idpaises\":1,\"titulo\":\"Espana\"}],"
            + "\"oportunidades\":[" + oportunidad(1, "Contrato anual obrador", 0) + "," + oportunidad(2, "Revision almacen", 1) + "],"
            + "\"hstoportunidades\":[{\"idhstoportunidades\":1,\"idoportunidades\":1,\"titulo\":\"\",\"observaciones\":\"Primera visita\","
            + "\"fecha\":\"@hoy-2\",\"pendienteverificar\":0}]";

    /** A row of oportunidades with the columns the service sends (those the screens read). */
    static String oportunidad(int id, String titulo, int cerrado) {
        // Every column gets a fixed value except the id, the title and cerrado. For example,
        // oportunidad(2, "Revision almacen", 1) gives a closed row for customer 2 and user 1, with
        // quantity 1200 and probability 60. The title is concatenated without escaping, so it must
        // contain no double quote or backslash for the JSON to stay valid.
        return "{\"idoportunidades\":" + id + ",\"titulo\":\"" + titulo + "\",\"idclientes\":2,\"idusuarios\":1,\"cerrado\":" + cerrado
                + ",\"activo\":1,\"enviarcorreo\":0,\"cantidad\":1200,\"probabilidad\":60,\"personacontacto\":\"Rosario\""
                + ",\"telefonocontacto\":\"\",\"emailcontacto\":\"\",\"proximopaso\":\"Enviar oferta\",\"localizacion\":\"\""
                + ",\"observaciones\":\"\",\"descripcion\":\"\",\"fechavisita\":\"@hoy-7\",\"fechaproximavisita\":\"@hoy+3\""
                + ",\"fechacierre\":null,\"fechaenvio\":null,\"horavisita\":\"@hora 10:00\",\"horaproximavisita\":\"@hora 11:30\""
                + ",\"idcontactoscliente\":-1,\"contactoscliente\":\"\",\"idtiposoportunidad\":-1,\"tiposoportunidad\":\"\""
                + ",\"idnosconocenpor\":-1,\"nosconocenpor\":\"\",\"idsucursales\":-1,\"sucursales\":\"\""
                + ",\"idmedioseguimiento\":1,\"idmotivoseguimiento\":1,\"idresultadoseguimiento\":1,\"idetapasoportunidad\":1"
                + ",\"direccion\":\"\",\"codigopostal\":\"\",\"poblacion\":\"\",\"idprovincias\":-1,\"provincias\":\"\""
                + ",\"idpaises\":-1,\"paises\":\"\",\"identidades\":-1,\"idobjeto\":-1,\"pendienteverificar\":0}";
    }

    // ------------------------------------------------------------------ helpers (also used by the other classes here)

    /** Chooses the drawer option of the given web option id. */
    static void opcion(mainPlagiser main, int idopcion) {
        // Keeps test code reading as a choice of drawer option by its web id, for example 9 for
        // opportunities.
        pulsarOpcion(main, idopcion);
    }

    /** Rows of the list of that id, -1 while it has no adapter. */
    static int filas(Activity a, int id) {
        // A missing view is treated like a list that has not loaded yet.
        ListView l = a.findViewById(id);
        // -1 is kept apart from 0 so that a wait for an empty list is not met before the list has
        // loaded. For example, the wait after closing the last open opportunity must see a real 0.
        return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    /** The text of view id in row fila of the list. */
    static String texto(ListView l, int fila, int id) {
        // Robolectric does not lay out the list by itself; populateItems creates the row views so
        // that getChildAt has something to return.
        shadowOf(l).populateItems();
        // fila is a child index, so it matches the adapter position only while the list starts at
        // its first row, as these short lists do.
        return ((TextView) l.getChildAt(fila).findViewById(id)).getText().toString();
    }

    /**
     * Goes through setText, so any input filters on the field apply just as they do when the user
     * types.
     */
    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** The screen the app just started, opened as Android would, with its caller stopped behind it. */
    static <T extends Activity> ActivityController<T> abrirDesde(ActivityController<?> llamador, Class<T> clase, Intent[] peticion) {
        // The Intent the app started for clase is saved in peticion[0], because volver must
        // deliver the child's result against that same request.
        peticion[0] = esperarActividad(clase);
        // Pausing and stopping the caller before building the child follows Android's lifecycle
        // order. Pass null when the caller is not driven by a controller, as with mainPlagiser in
        // these tests.
        if (llamador != null) llamador.pause().stop();
        // setup() takes the child through create, start and resume, so its views exist before the
        // test touches them.
        return Robolectric.buildActivity(clase, peticion[0]).setup();
    }

    /** The finished screen hands its result back to its caller, which comes to the front again. */
    static void volver(ActivityController<?> llamador, Activity llamadorActividad, Intent peticion, Activity hijo) {
        // The child's result code and data are only read once it is finishing, so the values are
        // the final ones.
        esperar(hijo::isFinishing);
        // Restarting before the result and resuming after it matches Android's order, in which
        // onActivityResult arrives before the caller's onResume.
        if (llamador != null) llamador.restart();
        // receiveResult looks the request code up by this Intent among the caller's
        // started-for-result requests. peticion must therefore be the one stored by the matching
        // abrirDesde.
        shadowOf(llamadorActividad).receiveResult(peticion, shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
        if (llamador != null) llamador.resume();
    }

    /** Menu action of a maintenance screen; grabar and borrar are confirmed in their dialog. */
    static void accion(actividadMto mto, int id) {
        // The screen is given a menu item that carries only the action id.
        mto.onOptionsItemSelected(new RoboMenuItem(id));
        // Only save and delete are confirmed by pressing the positive button of their dialog; any
        // other id, such as editar, is sent without confirmation.
        if (id == R.id.action_grabar || id == R.id.action_borrar) aceptar();
        // The always-true condition asks esperar for no particular state before returning.
        esperar(() -> true);
    }

    /** Presses the positive button of the latest dialog. */
    static void aceptar() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The message of the latest dialog. */
    static String mensaje() {
        // Reads the newest AlertDialog that Robolectric tracks, so it must be called before
        // another dialog opens. In these tests it is either a validation text such as "Concepto :
        // Dato obligatorio \n" or the title of the opportunity being closed.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Long-presses row fila and picks the context option titled so. */
    static void contextual(ListView l, int fila, String opcion) {
        // Rows must exist as child views before one can be long-pressed.
        shadowOf(l).populateItems();
        l.showContextMenuForChild(l.getChildAt(fila));
        // The context menu is read as the newest AlertDialog, whose list items are cast to
        // MenuItem.
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        for (int k = 0; k < menu.getListView().getAdapter().getCount(); k++) {
            // Titles are compared exactly, including case and accents.
            if (((MenuItem) menu.getListView().getAdapter().getItem(k)).getTitle().toString().equals(opcion)) {
                shadowOf(menu).clickOnItem(k);
                esperar(() -> true);
                return;
            }
        }
        // When no entry matches, the test fails with the wanted title instead of carrying on
        // without the action.
        throw new AssertionError("no context option " + opcion);
    }

    /** Picks an item of the list's filter menu (the funnel icon). */
    static void filtro(Activity a, int item) {
        // The popup opens from the funnel icon and is then fetched as the newest PopupMenu.
        a.findViewById(R.id.iviconomenu).performClick();
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the chosen item; this skips the popup's own click
        // handling but runs the screen's handler.
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(item));
    }

    // ------------------------------------------------------------------ tests

    private mainPlagiser listaDeOportunidades() throws Exception {
        arrancarServidor(TABLAS);
        mainPlagiser main = iniciarSesion();
        opcion(main, 9);
        // Of the two seeded opportunities only opportunity 1 is open, so a single row shows that
        // the default list has loaded.
        esperar(() -> filas(main, R.id.lvoportunidades) == 1);
        return main;
    }

    @Test
    public void abreUnaOportunidadLaModificaYLaListaLaMuestra() throws Exception {
        mainPlagiser main = listaDeOportunidades();
        ListView lista = main.findViewById(R.id.lvoportunidades);
        // The row text begins with the id, " - " and the title.
        assertEquals("1 - Contrato anual obrador > > ", texto(lista, 0, R.id.tvoportunidades));

        // The click starts actividadMto. abrirDesde is then given a null caller because main is
        // never stopped in these tests.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        Intent[] p = new Intent[1];
        actividadMto mto = abrirDesde(null, actividadMto.class, p).get();
        // ettitulo being present is taken as the sign that the screen has finished building its
        // form.
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        assertEquals("Oportunidad: Contrato anual obrador", mto.getTitle().toString());
        // Editing is switched on before the new title is written.
        accion(mto, R.id.action_editar);
        escribir(mto, R.id.ettitulo, "Contrato bianual obrador");
        accion(mto, R.id.action_grabar);
        // The result goes back to main against the Intent stored in p[0].
        volver(null, main, p[0], mto);

        // Only the start of the row text is checked, because the rename changes the title and
        // nothing after it.
        esperar(() -> texto(lista, 0, R.id.tvoportunidades).startsWith("1 - Contrato bianual obrador"));
    }

    @Test
    public void filtraCerradasYCierraUnaDesdeLaLista() throws Exception {
        mainPlagiser main = listaDeOportunidades();
        ListView lista = main.findViewById(R.id.lvoportunidades);
        // The closed filter leaves only opportunity 2.
        filtro(main, R.id.idcerrados);
        esperar(() -> filas(main, R.id.lvoportunidades) == 1 && texto(lista, 0, R.id.tvoportunidades).startsWith("2 - Revision almacen"));
        // The "all" filter shows both seeded rows.
        filtro(main, R.id.idactodas);
        esperar(() -> filas(main, R.id.lvoportunidades) == 2);

        // Back on the open filter, opportunity 1 is the single row, at index 0.
        filtro(main, R.id.idabiertos);
        esperar(() -> filas(main, R.id.lvoportunidades) == 1);
        contextual(lista, 0, "Cerrar");
        // The confirmation for "Cerrar" shows the opportunity's title as its message.
        assertEquals("Contrato anual obrador", mensaje());
        aceptar();
        // With opportunity 1 closed no open one is left, so the list drops to 0. The closed filter
        // then holds both opportunity 1 and opportunity 2.
        esperar(() -> filas(main, R.id.lvoportunidades) == 0);
        filtro(main, R.id.idcerrados);
        esperar(() -> filas(main, R.id.lvoportunidades) == 2);
    }

    @Test
    public void nuevaOportunidadExigeConceptoYLimitaLaProbabilidad() throws Exception {
        mainPlagiser main = listaDeOportunidades();
        // The new-record button starts actividadMto for a blank opportunity.
        main.findViewById(R.id.btnnuevoregistro).performClick();
        Intent[] p = new Intent[1];
        actividadMto mto = abrirDesde(null, actividadMto.class, p).get();
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        // The tracking-medium field starts filled with "Telefono", the only medioseguimiento row
        // in TABLAS.
        assertEquals("Telefono", ((EditText) mto.findViewById(R.id.etmedioseguimiento)).getText().toString());

        accion(mto, R.id.action_grabar);
        // Saving without a title gives the required-field message, and the screen stays open.
        assertEquals("Concepto : Dato obligatorio \n", mensaje());
        assertFalse(mto.isFinishing());

        EditText probabilidad = mto.findViewById(R.id.etprobabilidad);
        // 150 is refused and the field stays empty, while 85 is kept, so the field's limit lies
        // between those values.
        probabilidad.setText("150");
        assertEquals("", probabilidad.getText().toString());
        probabilidad.setText("85");
        assertEquals("85", probabilidad.getText().toString());

        escribir(mto, R.id.ettitulo, "Desratizacion nave");
        accion(mto, R.id.action_grabar);
        volver(null, main, p[0], mto);
        ListView lista = main.findViewById(R.id.lvoportunidades);
        esperar(() -> filas(main, R.id.lvoportunidades) == 2);
        // The new opportunity takes id 3, after the seeded 1 and 2, and is listed as row 1 behind
        // opportunity 1. The row text doubles as the failure message.
        assertTrue(texto(lista, 1, R.id.tvoportunidades), texto(lista, 1, R.id.tvoportunidades).startsWith("3 - Desratizacion nave"));
    }

    @Test
    public void notasDeLaOportunidadAnadirYBorrar() throws Exception {
        mainPlagiser main = listaDeOportunidades();
        ListView lista = main.findViewById(R.id.lvoportunidades);
        // Rows must exist as views before getChildAt(0) can be clicked.
        shadowOf(lista).populateItems();
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        Intent[] p = new Intent[1];
        // The controller is kept because it is the caller passed to the nested note screens.
        ActivityController<actividadMto> cmto = abrirDesde(null, actividadMto.class, p);
        actividadMto mto = cmto.get();
        // The record has to be loaded before the tabs have data to show.
        esperar(() -> mto.getRegistroMto() != null);
        // The third tab (index 2) lists the notes and starts with the one seeded note.
        mto.getActionBar().selectTab(mto.getActionBar().getTabAt(2));
        esperar(() -> filas(mto, R.id.lvoportunidadesnotas) == 1);

        mto.findViewById(R.id.btnnuevoregistro).performClick();
        Intent[] pn = new Intent[1];
        // cmto is passed as caller, so the opportunity screen is paused and stopped behind the
        // note screen and brought back by volver.
        actividadMto nota = abrirDesde(cmto, actividadMto.class, pn).get();
        esperar(() -> nota.findViewById(R.id.etobservaciones) != null);
        accion(nota, R.id.action_grabar);
        // An empty note is refused with the Observaciones required-field message.
        assertEquals("Observaciones : Dato obligatorio \n", mensaje());
        escribir(nota, R.id.etobservaciones, "Llamar el lunes");
        accion(nota, R.id.action_grabar);
        volver(cmto, mto, pn[0], nota);
        esperar(() -> filas(mto, R.id.lvoportunidadesnotas) == 2);
        ListView notas = mto.findViewById(R.id.lvoportunidadesnotas);
        // The new note is appended as row 1, after "Primera visita".
        assertEquals("Llamar el lunes", texto(notas, 1, R.id.tvobservaciones));

        // Opens the note just added, at row 1.
        notas.performItemClick(notas.getChildAt(1), 1, 1);
        Intent[] pv = new Intent[1];
        actividadMto ver = abrirDesde(cmto, actividadMto.class, pv).get();
        esperar(() -> ver.getRegistroMto() != null);
        assertEquals("Nota: Llamar el lunes", ver.getTitle().toString());
        // accion confirms the delete dialog before the screen finishes.
        accion(ver, R.id.action_borrar);
        volver(cmto, mto, pv[0], ver);
        esperar(() -> filas(mto, R.id.lvoportunidadesnotas) == 1);
        // Only the seeded note remains, back at row 0.
        assertEquals("Primera visita", texto(mto.findViewById(R.id.lvoportunidadesnotas), 0, R.id.tvobservaciones));
    }
}
