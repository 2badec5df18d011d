/*
 * Tests the works features through the app's real screens. Each test seeds DATOS, logs in with the
 * web profile type held in tipoPerfil, and opens drawer option 1, 22 or 4. It then works lists,
 * context menus, dialogs and the MtoTrabajo tabs by clicks and dialog buttons. Results are checked
 * either in the list adapters or by reopening work 50 and reading the record tables behind
 * MtoTrabajo. Tests that need profile type 3 set tipoPerfil before starting the server and logging
 * in.
 */
package com.teltemex.erp.trabajos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Firma;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.actividadesErp.Trabajo.actividadTrabajosAnteriores;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Trabajos;
import com.teltemex.erp.fragmentos.Trabajo.frgListadoTrabajos;
import com.teltemex.erp.fragmentos.listatareas.frgListaTareas;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Works: the list (own and administration mode), the work's maintenance screen and its
 * tabs, signature, earlier works, administering a work and postponing a route item, through the
 * app's classes against the ERP stand-in.
 */
public class TrabajosTest extends EntornoPruebas {

    /** Work 50 (today, Ana, premises 20, with one row in each tab), 51 (yesterday, same premises), 52 (today, another user, no web user). */
    static final String DATOS =
            "\"clientes\":[{\"idclientes\":10,\"titulo\":\"Bar Pepe\",\"email\":\"pepe@correo.example\",\"personacontacto\":\"Pepe\",\"telefono\":\"954111111\",\"telefono2\":\"\"}],"
          + "\"localescliente\":[{\"idlocalescliente\":20,\"idclientes\":10,\"titulo\":\"Bar Pepe Centro\",\"direccion\":\"C/ Sol 1\",\"codigopostal\":\"41001\",\"poblacion\":\"Sevilla\",\"provincias\":\"Sevilla\"},"
          + "{\"idlocalescliente\":21,\"idclientes\":10,\"titulo\":\"Bar Pepe Playa\",\"direccion\":\"C/ Mar 2\",\"codigopostal\":\"11001\",\"poblacion\":\"Cadiz\",\"provincias\":\"Cadiz\"}],"
          + "\"articulos\":[" + articulo(100, "Raticida", "kg", 1) + "," + articulo(101, "Insecticida", "l", 2) + "],"
          + "\"dddconceptos\":[{\"iddddconceptos\":1,\"titulo\":\"Desratizacion\"},{\"iddddconceptos\":2,\"titulo\":\"Desinsectacion\"}],"
          + "\"dddincidencias\":[{\"iddddincidencias\":1,\"titulo\":\"Sin incidencia\"},{\"iddddincidencias\":2,\"titulo\":\"Local cerrado\"}],"
          + "\"infdet\":[{\"idinfdet\":1,\"codigo\":11,\"informe\":6,\"orden\":1,\"concepto\":\"Parte de trabajo\"}],"
          + "\"trpuntoscriticos\":[{\"idtrpuntoscriticos\":1,\"titulo\":\"Cocina\"}],"
          + "\"trabajos\":[" + trabajo(50, 20, 1, 1, "@hoy", 0) + "," + trabajo(51, 20, 1, 1, "@hoy-1", 1) + "," + trabajo(52, 21, 2, 0, "@hoy", 0) + "],"
          + "\"dddproductostrabajo\":[{\"iddddproductostrabajo\":1,\"idtrabajos\":50,\"idarticulos\":100,\"cantidad\":2,\"observaciones\":\"\",\"numeroregistro\":\"\",\"numerodelote\":\"\",\"bicho\":\"\",\"idundmedidaspda\":1,\"undmedidas\":\"kg\",\"idtrpuntoscriticos\":1,\"iddddconceptos\":1}],"
          + "\"dddaplicadorestrabajo\":[{\"iddddaplicadorestrabajo\":1,\"idtrabajos\":50,\"idusuarios\":1,\"horainicio\":\"@hora 09:05\",\"horafinal\":\"@hora 09:50\",\"observaciones\":\"\"}],"
          + "\"dddincidenciastrabajo\":[{\"iddddincidenciastrabajo\":1,\"idtrabajos\":50,\"iddddincidencias\":2,\"fecha\":\"@hoy\",\"hora\":\"@hora 09:10\",\"observaciones\":\"Puerta\",\"verificado\":0}],"
          + "\"dddconceptostrabajo\":[{\"iddddconceptostrabajo\":1,\"idtrabajos\":50,\"iddddconceptos\":1}],"
          + "\"itemslistatareas\":[{\"iditemslistatareas\":1,\"idusuarios\":1,\"fecha\":\"@hoy\",\"hora\":\"@hora 11:00\",\"tituloobjeto\":\"Bar Pepe Centro\","
          + "\"idestadoitemslt\":1,\"estadoitemslt\":\"Pendiente\",\"identidades\":2,\"idobjeto\":20,\"idclientes\":10,\"observaciones\":\"\"}]";

    /**
     * Article row with a unit name and unit id, no warning and all five characteristics null. The
     * title and unit are concatenated without escaping.
     */
    static String articulo(int id, String titulo, String unidad, int idunidad) {
        return "{\"idarticulos\":" + id + ",\"titulo\":\"" + titulo + "\",\"undmedidas\":\"" + unidad + "\",\"idundmedidaspda\":" + idunidad
                + ",\"tieneaviso\":0,\"aviso\":\"\",\"caracteristica1\":null,\"caracteristica2\":null,\"caracteristica3\":null,\"caracteristica4\":null,\"caracteristica5\":null}";
    }

    /**
     * Every work belongs to customer 10, and the planned and real dates share the given value.
     * idtratamientos is id + 100, so work 50 gets 150. The web user name is only filled when
     * usuarioweb > 0, so work 52 (0) gets an empty one, which the administration tests depend on.
     */
    static String trabajo(int id, int local, int usuario, int usuarioweb, String fecha, int sehizo) {
        return "{\"idtrabajos\":" + id + ",\"idclientes\":10,\"idlocalescliente\":" + local + ",\"idusuarios\":" + usuario + ",\"idusuariosweb\":" + usuarioweb
                + ",\"idtratamientos\":" + (id + 100) + ",\"fechateorica\":\"" + fecha + "\",\"fechareal\":\"" + fecha + "\",\"hora\":\"@hora 09:00\",\"horafinprevista\":\"@hora 10:00\","
                + "\"horainicio\":\"@hora 09:05\",\"horafinal\":\"@hora 09:50\",\"observaciones\":\"Revisar cocina\",\"zonaatratar\":\"Cocina\",\"bichos\":\"Ratas\",\"obsentregatrbj\":\"\","
                + "\"otrosconceptos\":\"\",\"comercial\":\"Luis\",\"tipostrabajo\":\"Revision\",\"tiempodeespera\":0,\"cobrado\":0,\"sehizo\":" + sehizo + ",\"visitado\":0,\"firmado\":0,"
                + "\"iddddincidencias\":1,\"tareainiciada\":1,\"entregadodoc\":0,\"anulada\":0,\"bloqueado\":0,\"cerrado\":0,\"direccion\":\"C/ Sol 1\",\"poblacion\":\"Sevilla\","
                + "\"codigopostal\":\"41001\",\"incinoverifi\":0,\"incisiverifi\":0,\"atencionlocal\":0,\"tienedocumentos\":0,\"tienediagnosis\":0,\"tienecertificado\":0,\"usuariosweb\":\"" + (usuarioweb > 0 ? "Ana Martinez" : "") + "\"}";
    }

    /** Type of the web profile: 4 (full work screen, list by range 225); 3 (applicator: list 210, administration 224). */
    private int tipoPerfil = 4;

    @Override
    protected String sesion() {
        // String.replace only acts if SESION holds exactly "\"idtiposperfilweb\":1". With
        // tipoPerfil 3, that text becomes "\"idtiposperfilweb\":3".
        return SESION.replace("\"idtiposperfilweb\":1", "\"idtiposperfilweb\":" + tipoPerfil);
    }

    // ---------------------------------------------------------------------------------- helpers

    static void idle() {
        // Runs the tasks posted to the main looper that are due now, so handlers queued by clicks
        // and dialogs run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void abrirOpcion(mainPlagiser main, int opcion) {
        pulsarOpcion(main, opcion);
    }

    /** Drawer option 1 or 22: the works list once it has rows. */
    static ListView listaTrabajos(mainPlagiser main, int opcion) {
        // The wait ends only once the container holds the works fragment, because the fragment
        // switch does not happen at once.
        abrirOpcion(main, opcion);
        esperar(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof frgListadoTrabajos);
        ListView lv = main.getFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.lvlistadetrabajos);
        // Returns only when the list has at least one row, so an empty result would never end this
        // wait.
        esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    static List<Integer> ids(AbsListView lv) {
        List<Integer> l = new ArrayList<>();
        // Adapter items are either Trabajos objects or CTFieldList rows; any other type fails the
        // cast.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            l.add(o instanceof Trabajos ? ((Trabajos) o).getIdRegistro() : ((CTFieldList) o).getField("idtrabajos").asInteger());
        }
        return l;
    }

    static int fila(AbsListView lv, int idtrabajos) {
        // The failure message lists the ids found, which helps when a filter returns other works.
        int i = ids(lv).indexOf(idtrabajos);
        assertTrue("work " + idtrabajos + " in " + ids(lv), i >= 0);
        return i;
    }

    /** Opens work 50 from the list of option 1, as a tap on its row does. */
    MtoTrabajo abrirTrabajo(mainPlagiser main) {
        ListView lv = listaTrabajos(main, 1);
        // With the default profile type 4, option 1 lists work 50.
        int i = fila(lv, 50);
        lv.performItemClick(null, i, i);
        // The click starts MtoTrabajo; its Intent is taken and the screen is opened and waited on
        // until its record is loaded.
        return cargado(abrir(MtoTrabajo.class, esperarActividad(MtoTrabajo.class)));
    }

    static MtoTrabajo cargado(MtoTrabajo mto) {
        // getRegistro stays null until the work is loaded, and the tabs read from it.
        esperar(() -> mto.getRegistro() != null);
        return mto;
    }

    static Fragment pestana(MtoTrabajo mto, int n) {
        ActionBar ab = mto.getActionBar();
        // Tab indexes as used below: 1 delivery notes, 2 products, 3 applicators, 4 concepts, 5
        // other concepts, 6 incidents.
        ab.selectTab(ab.getTabAt(n));
        // The tab switch is queued, so the looper must run before the fragment is looked up.
        idle();
        return mto.getFragmentManager().findFragmentById(R.id.fragmento_trabajos);
    }

    static ListView lista(Fragment f) {
        return f.getView().findViewById(R.id.lvregistros);
    }

    /** Long-press a row and pick the context menu entry with that title. */
    static void menuContextual(AbsListView lv, int pos, String titulo) {
        // A list that was never drawn has no child rows. Measuring and laying it out at 1000 x
        // 3000 pixels creates rows for all entries used here.
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 3000);
        // Children are counted from the first visible row, so the adapter position is shifted by
        // it.
        View hijo = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        assertTrue(lv.showContextMenuForChild(hijo));
        idle();
        // The context menu comes up as the newest AlertDialog, and its entries are matched by
        // their toString text.
        ListView opciones = ultimoDialogo().getListView();
        List<String> vistas = new ArrayList<>();
        for (int i = 0; i < opciones.getAdapter().getCount(); i++) {
            vistas.add(opciones.getAdapter().getItem(i).toString());
            if (vistas.get(i).equals(titulo)) {
                opciones.performItemClick(opciones.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // The message lists the entries that were offered.
        fail("no menu entry " + titulo + " in " + vistas);
    }

    /** The app's toasts carry their own view (Utilidades.muestraMensajeToast). */
    static String textoToast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // The app's toasts carry their own layout, so the text is read from its tvmensaje view.
        // Returns null when no toast has been shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tvmensaje)).getText().toString();
    }

    static AlertDialog ultimoDialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void aceptar(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is run so the button's handler finishes before the next step.
        idle();
    }

    static String campo(CTTableFieldList t, int fila, String nombre) {
        // Reads the named field of row fila as text.
        return t.getFieldByNameFromIndex(fila, nombre).asString();
    }

    static List<String> columna(CTTableFieldList t, String nombre) {
        List<String> l = new ArrayList<>();
        // Collects one field from every row, in table order.
        for (int i = 0; i < t.size(); i++) l.add(campo(t, i, nombre));
        return l;
    }

    /** Sets a date picker as the user does: its button, the date dialog, OK. */
    static void elegirFecha(View picker, Calendar dia) {
        picker.findViewById(R.id.btn_click).performClick();
        idle();
        // The date dialog is the newest dialog after the picker's button is clicked.
        DatePickerDialog d = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // Calendar months count from 0, and updateDate takes them the same way, so the values pass
        // through unchanged.
        d.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        aceptar(d);
    }

    static Calendar hoyMas(int dias) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls months and years over; for example, -1 on the first of March gives
        // the last day of February.
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c;
    }

    // ---------------------------------------------------------------------------------- jobs

    /** Option 1 (applicator profile): today's own works, all of them with "Todos", another day, open one. */
    @Test
    public void listaLosTrabajosPorFechaYEstadoYAbreUno() throws Exception {
        // Set before the server starts and the user logs in, so the session carries profile type
        // 3.
        tipoPerfil = 3;
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        ListView lv = listaTrabajos(main, 1);
        // Only work 50 is listed: work 51 is dated yesterday and work 52 belongs to user 2.
        assertEquals(List.of(50), ids(lv));

        Spinner todos = main.findViewById(R.id.sptodos);
        // Spinner position 1 widens the list to every user, giving works 50 and 52.
        todos.setSelection(1);
        esperar(() -> ids(lv).size() == 2);
        assertTrue(ids(lv).containsAll(List.of(50, 52)));

        elegirFecha(main.findViewById(R.id.idfecha), hoyMas(-1));
        // Choosing yesterday leaves only work 51.
        esperar(() -> ids(lv).equals(List.of(51)));

        lv.performItemClick(null, 0, 0);
        MtoTrabajo mto = cargado(abrir(MtoTrabajo.class, esperarActividad(MtoTrabajo.class)));
        assertEquals("51", campo(mto.getRegistro().getTrabajo(), 0, "idtrabajos"));
        // Five tabs under profile type 3, against seven under type 4 in
        // grabaElTrabajoConLasFilasDeSusPestanas.
        assertEquals(5, mto.getActionBar().getTabCount()); // the applicator profile has no products/applicators tabs
    }

    /** Option 22: the administration list of the day, administer a work (223), the list shows the change. */
    @Test
    public void administraUnTrabajoDesdeLaListaDeAdministracion() throws Exception {
        tipoPerfil = 3;
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        ListView lv = listaTrabajos(main, 22);
        // The administration list for today includes works 50 and 52.
        assertTrue(ids(lv).containsAll(List.of(50, 52)));

        administrarConObservaciones(main, lv, 50, "Llamar antes de ir");
    }

    /** Administers the work from its row with those notes and accepts: the list shows the notes saved. */
    static void administrarConObservaciones(mainPlagiser main, ListView lv, int idtrabajos, String observaciones) {
        // The row is found by work id, so its position in the list does not matter.
        menuContextual(lv, fila(lv, idtrabajos), "Administrar trabajo");
        // The administration dialog is found by its fragment tag.
        DialogFragment dlg = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialogadmintrabajo");
        ((TextView) dlg.getDialog().findViewById(R.id.etobservaciones)).setText(observaciones);
        dlg.getDialog().findViewById(R.id.btnaceptar).performClick();
        // The wait ends when the adapter's Trabajos for that work carries the new notes, which
        // shows the change reached the list.
        esperar(() -> observaciones.equals(((Trabajos) lv.getAdapter().getItem(fila(lv, idtrabajos))).getObservaciones()));
    }

    /** Work screen: add, edit and delete rows in the tabs, notes, save (221), and read it back (220). */
    @Test
    public void grabaElTrabajoConLasFilasDeSusPestanas() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        MtoTrabajo mto = abrirTrabajo(main);
        // Seven tabs are shown under the default profile type 4.
        assertEquals(7, mto.getActionBar().getTabCount());
        ((android.widget.CheckBox) mto.findViewById(R.id.cbsehizo)).setChecked(true); // first tab: the work

        // products: a new one (article from the search, 3 from the calculator); the saved one deleted
        Fragment fp = pestana(mto, 2);
        // The products tab's new-record button opens the row dialog as an AlertDialog.
        fp.getView().findViewById(R.id.btnnuevoregistro).performClick();
        idle();
        AlertDialog d = ultimoDialogo();
        d.findViewById(R.id.ivbuscar).performClick();
        // The article search is started for result; its reply is supplied directly with article
        // 101.
        ShadowActivity.IntentForResult buscar = shadowOf(mto).getNextStartedActivityForResult();
        shadowOf(mto).receiveResult(buscar.intent, Activity.RESULT_OK, new Intent().putExtra("id", 101).putExtra("titulo", "Insecticida"));
        d.findViewById(R.id.btncantidad).performClick();
        idle();
        DialogFragment calc = (DialogFragment) mto.getFragmentManager().findFragmentByTag("dialogcalculadora");
        // Calculator key 3 and then accept set the quantity to 3.
        calc.getDialog().findViewById(R.id.btncalc3).performClick();
        calc.getDialog().findViewById(R.id.btnaceptar).performClick();
        aceptar(d);
        // Deleting the saved row marks it instead of removing it: it stays at row 0 with the
        // deleted icon until the work is saved.
        menuContextual(lista(fp), 0, "Borrar");
        aceptar(ultimoDialogo());
        View borrada = lista(fp).getAdapter().getView(0, null, lista(fp));
        assertEquals(R.drawable.ic_borrados, shadowOf(((ImageView) borrada.findViewById(R.id.ivIconoProductoTrabajo)).getDrawable()).getCreatedFromResId());

        // applicators: the saved one modified
        ListView la = lista(pestana(mto, 3));
        // Modify opens the applicator's dialog, which is then read as the newest AlertDialog.
        menuContextual(la, 0, "Modificar");
        d = ultimoDialogo();
        ((TextView) d.findViewById(R.id.etobservaciones)).setText("Con ayudante");
        aceptar(d);

        // concepts: the multi-select adds the second one
        Fragment fc = pestana(mto, 4);
        fc.getView().findViewById(R.id.btnmultiselect).performClick();
        idle();
        ListView opciones = ultimoDialogo().getListView();
        for (int i = 0; i < opciones.getAdapter().getCount(); i++)
            if (opciones.getAdapter().getItem(i).toString().equals("Desinsectacion")) opciones.performItemClick(null, i, i);
        aceptar(ultimoDialogo());

        // other concepts and delivery notes
        ((TextView) pestana(mto, 5).getView().findViewById(R.id.etotrosconceptos)).setText("Sellado de huecos");
        ((TextView) pestana(mto, 1).getView().findViewById(R.id.etobservacionesentregatrabajo)).setText("Entregado a Pepe");

        // incidents: the saved one deleted
        menuContextual(lista(pestana(mto, 6)), 0, "Borrar");
        aceptar(ultimoDialogo());

        mto.findViewById(R.id.idbotongrabar).performClick();
        // Saving finishes the screen once the whole work has been written.
        esperar(mto::isFinishing);

        // The work is reopened from scratch with idtrabajos given as the text "50", so the checks
        // read the stored rows.
        MtoTrabajo otra = cargado(abrir(MtoTrabajo.class, new Intent(mto, MtoTrabajo.class).putExtra("idtrabajos", "50")));
        // Only the new product is left; the saved row marked as deleted is gone.
        assertEquals(List.of("Insecticida"), columna(otra.getRegistro().getProductostrabajo(), "articulos"));
        assertEquals(3.0, otra.getRegistro().getProductostrabajo().getFieldByNameFromIndex(0, "cantidad").asDouble(), 0.001);
        assertEquals("Con ayudante", campo(otra.getRegistro().getAplicadorestrabajo(), 0, "observaciones"));
        List<String> conceptos = columna(otra.getRegistro().getConceptostrabajo(), "dddconceptos");
        assertEquals(2, conceptos.size());
        assertTrue(conceptos.containsAll(List.of("Desratizacion", "Desinsectacion")));
        // The seeded incident was deleted and nothing replaced it.
        assertEquals(0, otra.getRegistro().getIncidenciastrabajo().size());
        assertEquals("Sellado de huecos", campo(otra.getRegistro().getTrabajo(), 0, "otrosconceptos"));
        assertEquals("Entregado a Pepe", campo(otra.getRegistro().getTrabajo(), 0, "obsentregatrbj"));
        assertEquals("1", campo(otra.getRegistro().getTrabajo(), 0, "sehizo"));
    }

    /** "Finalizar trabajo": the signature screen sends the drawing (222); the refreshed list shows the work signed. */
    @Test
    public void firmaElTrabajoAlFinalizarlo() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        ListView lv = listaTrabajos(main, 1);
        // Finishing a work starts the Firma screen for that work.
        menuContextual(lv, fila(lv, 50), "Finalizar trabajo");
        Intent i = esperarActividad(Firma.class);
        // The work id reaches the signature screen as the text extra idobjeto.
        assertEquals("50", i.getStringExtra("idobjeto"));
        Firma firma = abrir(Firma.class, i);
        firma.findViewById(R.id.idbotongrabar).performClick();
        esperar(firma::isFinishing);

        ((frgListadoTrabajos) main.getFragmentManager().findFragmentById(R.id.frame_container)).onRefresh();
        // The wait ends when the reloaded work reports being signed.
        esperar(() -> ((Trabajos) lv.getAdapter().getItem(fila(lv, 50))).getFirmado());
        View filaVista = lv.getAdapter().getView(fila(lv, 50), null, lv);
        // The row view built for the signed work shows its signed icon.
        assertEquals(View.VISIBLE, filaVista.findViewById(R.id.ivfirmado).getVisibility());
    }

    /** The work's report offers its customer as a recipient; "Trabajos anteriores": the other works of the same premises (211); one opens read-only. */
    @Test
    public void muestraLosTrabajosAnterioresDelLocal() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        ListView lv = listaTrabajos(main, 1);
        menuContextual(lv, fila(lv, 50), "Descargar informe de trabajo");
        // The report's only recipient offered is the customer, labelled with the app's cliente
        // string.
        assertEquals(List.of(main.getString(R.string.cliente) + ": Bar Pepe"), destinatariosDelInforme());
        menuContextual(lv, fila(lv, 50), "Trabajos anteriores");
        actividadTrabajosAnteriores ant = abrir(actividadTrabajosAnteriores.class, esperarActividad(actividadTrabajosAnteriores.class));
        AbsListView la = ant.findViewById(R.id.idlistview);
        esperar(() -> la.getAdapter() != null && la.getAdapter().getCount() > 0);
        // Only work 51 is listed: it shares premises 20 with work 50, work 52 is at premises 21,
        // and work 50 itself is not shown.
        assertEquals(List.of(51), ids(la));

        la.performItemClick(null, 0, 0);
        MtoTrabajo mto = cargado(abrir(MtoTrabajo.class, esperarActividad(MtoTrabajo.class)));
        assertEquals("51", campo(mto.getRegistro().getTrabajo(), 0, "idtrabajos"));
        // A work opened from this screen has no save button.
        assertEquals(View.GONE, mto.findViewById(R.id.idbotongrabar).getVisibility());
        // The products tab's new-record button is disabled as well.
        assertFalse(pestana(mto, 2).getView().findViewById(R.id.btnnuevoregistro).isEnabled());
    }

    /** Route sheet: postpone an item to tomorrow (322); it leaves today's route. */
    @Test
    public void posponeUnElementoDeLaRuta() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        // Option 4 opens the route list, which holds the one seeded item for today.
        abrirOpcion(main, 4);
        esperar(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof frgListaTareas);
        AbsListView lv = main.getFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.idlistatareas);
        esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

        menuContextual(lv, 0, "Posponer");
        DialogFragment dlg = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialogoposponer");
        ((TextView) dlg.getDialog().findViewById(R.id.etobservaciones)).setText("Cerrado por obras");
        dlg.getDialog().findViewById(R.id.btnaceptar).performClick();
        // Once postponed, the item leaves today's list, so the count drops to 0.
        esperar(() -> lv.getAdapter().getCount() == 0);
    }

    // ---------------------------------------------------------------------------------- rules

    /** A product already in the list is refused; a deleted saved row can be undeleted and is kept on saving. */
    @Test
    public void productoRepetidoSeRechazaYBorradoAnuladoSeConserva() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        MtoTrabajo mto = abrirTrabajo(main);
        Fragment fp = pestana(mto, 2);
        fp.getView().findViewById(R.id.btnnuevoregistro).performClick();
        idle();
        AlertDialog d = ultimoDialogo();
        d.findViewById(R.id.ivbuscar).performClick();
        shadowOf(mto).receiveResult(shadowOf(mto).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", 100).putExtra("titulo", "Raticida"));
        aceptar(d);
        // The duplicate is refused with a toast, and the list keeps its single row.
        assertEquals(mto.getString(R.string.yaexisteelregistro), textoToast());
        assertEquals(1, lista(fp).getAdapter().getCount());

        menuContextual(lista(fp), 0, "Borrar");
        aceptar(ultimoDialogo());
        // "Cancelar borrado" removes the delete mark from the saved row before saving.
        menuContextual(lista(fp), 0, "Cancelar borrado");
        mto.findViewById(R.id.idbotongrabar).performClick();
        esperar(mto::isFinishing);

        MtoTrabajo otra = cargado(abrir(MtoTrabajo.class, new Intent(mto, MtoTrabajo.class).putExtra("idtrabajos", "50")));
        // The saved product survives the delete and undo.
        assertEquals(List.of("Raticida"), columna(otra.getRegistro().getProductostrabajo(), "articulos"));
    }

    /** Administering a work without a web user is refused until one is chosen from the search. */
    @Test
    public void administrarSinUsuarioWebSeRechazaHastaElegirlo() throws Exception {
        tipoPerfil = 3;
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        ListView lv = listaTrabajos(main, 22);
        // Work 52 was seeded with no web user.
        menuContextual(lv, fila(lv, 52), "Administrar trabajo");
        DialogFragment dlg = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialogadmintrabajo");
        dlg.getDialog().findViewById(R.id.btnaceptar).performClick();
        idle();
        // Accepting with no web user shows the debeasignarusuaio toast, and the dialog stays open.
        assertEquals(main.getString(R.string.debeasignarusuaio), textoToast());
        assertTrue(dlg.getDialog().isShowing());

        dlg.getDialog().findViewById(R.id.ivbuscarusuarioweb).performClick();
        // The web-user search is started for result; its reply supplies user 1.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", 1).putExtra("titulo", "Ana Martinez"));
        dlg.getDialog().findViewById(R.id.btnaceptar).performClick();
        // After a web user is chosen, the same accept goes through and the row carries web user 1.
        esperar(() -> ((Trabajos) lv.getAdapter().getItem(fila(lv, 52))).getIdUsuariosWeb() == 1);
    }

    /** Any other profile needs only the local user: work 52 has one and no web user, and it saves. */
    @Test
    public void administrarConOtroPerfilBastaElUsuarioLocal() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        // With the default profile type 4, work 52 saves despite having no web user.
        administrarConObservaciones(main, listaTrabajos(main, 22), 52, "Sin usuario web");
    }

    /** A route item cannot be postponed to a past day: the dialog stays and the item keeps its day. */
    @Test
    public void posponerAUnDiaPasadoSeRechaza() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        abrirOpcion(main, 4);
        esperar(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof frgListaTareas);
        AbsListView lv = main.getFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.idlistatareas);
        esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

        menuContextual(lv, 0, "Posponer");
        DialogFragment dlg = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialogoposponer");
        // Yesterday is set through the dialog's own date picker.
        elegirFecha(dlg.getDialog().findViewById(R.id.ddfecha), hoyMas(-1));
        dlg.getDialog().findViewById(R.id.btnaceptar).performClick();
        idle();
        // A past date is refused with the lafechanopuedesermenor toast.
        assertEquals(main.getString(R.string.lafechanopuedesermenor), textoToast());
        assertTrue(dlg.getDialog().isShowing());
        // The dialog stays open and the item remains on today's route.
        assertEquals(1, lv.getAdapter().getCount());
    }
}
