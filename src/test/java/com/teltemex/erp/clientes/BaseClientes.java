package com.teltemex.erp.clientes;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.mainPlagiser;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the customers / premises / intermediaries / look-up tests (area clientes). */
public abstract class BaseClientes extends EntornoPruebas {

    /** Spinners select as Android does (laid out, with the selected row view), not Robolectric's shortcut. */
    @org.junit.Before
    public void seleccionReal() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @org.junit.After
    public void seleccionSimulada() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Look-up tables loaded into SQLite at log in (300) and the entity of customers (701). */
    protected static final String AUXILIARES =
            "\"zonas\":[{\"idzonas\":0,\"titulo\":\"(Todas)\"},{\"idzonas\":1,\"titulo\":\"Norte\"},{\"idzonas\":2,\"titulo\":\"Sur\"}],"
            + "\"provincias\":[{\"idprovincias\":0,\"titulo\":\"(Todas)\"},{\"idprovincias\":29,\"titulo\":\"Malaga\"},{\"idprovincias\":41,\"titulo\":\"Sevilla\"}],"
            + "\"paises\":[{\"idpaises\":1,\"titulo\":\"Espana\"}],"
            + "\"tipoclientes\":[{\"idtipoclientes\":1,\"titulo\":\"Hosteleria\"}],"
            + "\"agentes\":[{\"idagentes\":1,\"titulo\":\"Luis Gil\"}],"
            + "\"formapagos\":[{\"idformapagos\":1,\"titulo\":\"Contado\"}],"
            + "\"actividades\":[{\"idactividades\":1,\"titulo\":\"Restauracion\"}],"
            + "\"sucursales\":[{\"idsucursales\":1,\"titulo\":\"Banco Sur - Oficina 12\"}],"
            + "\"entidades\":[{\"identidades\":1,\"titulo\":\"Clientes\",\"tabla\":\"clientes\"},{\"identidades\":2,\"titulo\":\"Locales\",\"tabla\":\"localescliente\"}]";

    /** One customer row with every column the customer screens read. */
    protected static String cliente(int id, String titulo, String cif, int idzonas, String poblacion) {
        return "{\"idclientes\":" + id + ",\"titulo\":\"" + titulo + "\",\"nombrecomercial\":\"" + titulo + "\",\"cif\":\"" + cif + "\","
                + "\"activo\":1,\"bloqueado\":0,\"atencion\":0,\"personacontacto\":\"\",\"telefono\":\"95500" + id + "\",\"telefono2\":\"\","
                + "\"fax\":\"\",\"email\":\"\",\"paginaweb\":\"\",\"direccion\":\"Calle " + id + "\",\"codigopostal\":\"41001\","
                + "\"poblacion\":\"" + poblacion + "\",\"idprovincias\":41,\"idpaises\":1,\"enprospeccion\":0,\"fidelizado\":0,"
                + "\"tienecomentario\":0,\"activaremail\":1,\"idtipoclientes\":null,\"idintermediarios\":0,\"idtamanioempresa\":null,"
                + "\"idnosconocenpor\":null,\"fechaultped\":null,\"fechaultventa\":null,\"idagentes\":null,\"idformapagos\":null,"
                + "\"idzonas\":" + idzonas + ",\"observaciones\":\"\",\"comentariocli\":\"\",\"obscliente\":\"\",\"datosfacturacion\":\"\","
                + "\"pendienteverificar\":0}";
    }

    /** One premises row with every column the premises screens read. */
    protected static String local(int id, int idclientes, String titulo, int idzonas, String direccion) {
        return "{\"idlocalescliente\":" + id + ",\"idclientes\":" + idclientes + ",\"titulo\":\"" + titulo + "\",\"activo\":1,\"atencion\":0,"
                + "\"tieneobservaciones\":0,\"personacontacto\":\"\",\"telefono\":\"\",\"movil\":\"\",\"fax\":\"\",\"email\":\"\","
                + "\"direccion\":\"" + direccion + "\",\"codigopostal\":\"41001\",\"poblacion\":\"Sevilla\",\"idprovincias\":41,\"idpaises\":1,"
                + "\"idzonas\":" + idzonas + ",\"idagentes\":1,\"idactividades\":1,\"observaciones\":\"\",\"obscliente\":\"\",\"abreviatura\":\"\","
                + "\"pendienteverificar\":0}";
    }

    /** One intermediary row with every column the intermediary screens read. */
    protected static String intermediario(int id, String titulo, int idprovincias, String poblacion) {
        return "{\"idintermediarios\":" + id + ",\"titulo\":\"" + titulo + "\",\"abreviatura\":\"\",\"activo\":1,\"personacontacto\":\"\","
                + "\"telefono\":\"\",\"telefono2\":\"\",\"fax\":\"\",\"email\":\"\",\"paginaweb\":\"\",\"direccion\":\"Avda. " + id + "\","
                + "\"codigopostal\":\"41001\",\"poblacion\":\"" + poblacion + "\",\"idprovincias\":" + idprovincias + ",\"idpaises\":1,"
                + "\"observaciones\":\"\",\"pendienteverificar\":0}";
    }

    /** Taps the drawer entry of a menu option and returns the fragment it shows. */
    protected static Fragment abrirOpcion(mainPlagiser main, int idopcion) {
        pulsarOpcion(main, idopcion);
        esperar(() -> fragmento(main) != null && fragmento(main).getView() != null);
        return fragmento(main);
    }

    protected static Fragment fragmento(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The text of one TextView of each row, as the list shows it. */
    protected static List<String> filas(ListView lista, int idtexto) {
        List<String> r = new ArrayList<>();
        ListAdapter a = lista.getAdapter();
        if (a == null) return r;
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, lista);
            r.add(((TextView) v.findViewById(idtexto)).getText().toString());
        }
        return r;
    }

    /** Waits until the list shows exactly these row texts. */
    protected static void esperarFilas(ListView lista, int idtexto, String... textos) {
        esperar(() -> filas(lista, idtexto).equals(java.util.Arrays.asList(textos)));
    }

    /** Picks the entry of a look-up spinner whose title is the given one. */
    protected static void elegir(android.widget.Spinner combo, String titulo) {
        for (int i = 0; i < combo.getAdapter().getCount(); i++) {
            android.database.Cursor c = (android.database.Cursor) combo.getAdapter().getItem(i);
            if (titulo.equals(c.getString(c.getColumnIndex("titulo")))) {
                combo.setSelection(i);
                esperar(() -> true);
                return;
            }
        }
        throw new AssertionError("no hay " + titulo);
    }

    /** Long-presses a row of the list and returns the options of its context menu (a dialog). */
    protected static List<String> menuContextual(ListView lista, int posicion) {
        esperar(() -> lista.getChildCount() > posicion);
        lista.showContextMenuForChild(lista.getChildAt(posicion));
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ListAdapter a = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) r.add(((android.view.MenuItem) a.getItem(i)).getTitle().toString());
        return r;
    }

    /** Taps the option of the open context menu whose text starts with the given one. */
    protected static void opcionContextual(String empieza) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter a = d.getListView().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((android.view.MenuItem) a.getItem(i)).getTitle().toString().startsWith(empieza)) {
                shadowOf(d).clickOnItem(i);
                esperar(() -> true);
                return;
            }
        }
        throw new AssertionError("no hay opcion " + empieza);
    }

    /** A maps app on the device, so the "map" options have somewhere to go. */
    protected static void instalarMapas() throws Exception {
        android.content.ComponentName maps = new android.content.ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(maps);
        android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, f);
    }

    /** Selects a tab of the maintenance screen. */
    protected static void pestana(Activity mto, int i) {
        mto.getActionBar().selectTab(mto.getActionBar().getTabAt(i));
        esperar(() -> true);
    }

    /** Presses a button of the maintenance menu (grabar, editar, borrar...). */
    protected static void menuMto(actividadMto mto, int id) {
        mto.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** Like abrir, keeping the controller to move the screen through its life cycle. */
    protected static <T extends Activity> org.robolectric.android.controller.ActivityController<T> abrirControlada(Class<T> clase, Intent intent) {
        return org.robolectric.Robolectric.buildActivity(clase, intent).setup();
    }

    /** The app started screen X over this one: this one is paused and stopped, as Android does. */
    protected static Intent taparCon(org.robolectric.android.controller.ActivityController<?> padre, Class<? extends Activity> clase) {
        Intent i = esperarActividad(clase);
        padre.pause().stop();
        return i;
    }

    /** The screen on top closed: this one restarts, gets the result, and resumes. */
    protected static void destapar(org.robolectric.android.controller.ActivityController<?> padre, Intent peticion, Activity hijo) {
        esperar(hijo::isFinishing);
        padre.restart();
        shadowOf(padre.get()).receiveResult(peticion, shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
        padre.resume();
        esperar(() -> true);
    }
}
