package com.teltemex.erp.gastos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.mainPlagiser;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the expenses and collections tests. The app formats amounts for a Spanish device. */
@Config(qualifiers = "es-rES")
public abstract class BaseGastos extends EntornoPruebas {

    /** Taps the drawer option with that web option id and returns the fragment it shows. */
    protected Fragment abrirOpcion(mainPlagiser main, int opcion) {
        Fragment antes = main.getFragmentManager().findFragmentById(R.id.frame_container);
        pulsarOpcion(main, opcion);
        esperar(() -> {
            Fragment f = main.getFragmentManager().findFragmentById(R.id.frame_container);
            return f != null && f != antes && f.getView() != null;
        });
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The text of the view id in each row the list shows. */
    protected static List<String> columna(ListView lista, int id) {
        List<String> l = new ArrayList<>();
        if (lista.getAdapter() == null) return l;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            l.add(((TextView) fila.findViewById(id)).getText().toString());
        }
        return l;
    }

    /** Waits until the list holds exactly these texts in the view id of its rows. */
    protected static void esperarFilas(ListView lista, int id, List<String> esperado) {
        esperar(() -> columna(lista, id).equals(esperado));
    }

    /** Taps a row as the user does. */
    protected static void pulsarFila(ListView lista, int posicion) {
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
    }

    /** Picks an item of the filter popup that the icon opens. */
    protected static void filtrar(Fragment f, int itemId) {
        f.getView().findViewById(R.id.iviconomenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /** Chooses an action of the maintenance screen's menu; it must be shown. */
    protected static void accion(Activity a, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = shadowOf(a).getOptionsMenu().findItem(itemId);
        assertTrue("menu item not shown", item.isVisible());
        a.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the last alert shown. */
    protected static String ultimoMensaje() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Opens the linked record with the button, answers that it changed, and leaves the screen
     * once it has reloaded, before the three seconds after which the form is refilled.
     */
    protected static void salirTrasVerElEnlazadoCambiado(ActivityController<actividadMto> pantalla, int boton) {
        actividadMto mto = pantalla.get();
        mto.findViewById(boton).performClick();
        shadowOf(mto).receiveResult(esperarActividad(actividadMto.class), Activity.RESULT_OK, new Intent().putExtra("estadomto", true));
        esperar(() -> mto.getRegistroMto() != null);
        pantalla.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Taps a look-up field and answers the search screen it opens with a chosen row. */
    protected static void elegir(Activity a, View campo, Class<? extends Activity> buscador, int id, String titulo) {
        campo.performClick();
        Intent pedido = esperarActividad(buscador);
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("titulo", titulo));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
