package com.teltemex.erp.diagnosis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.mainPlagiser;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the user does on the screens of this area, shared by its tests. */
abstract class PasosUsuario extends EntornoPruebas {

    /** A data row: the given JSON members plus each named column set to 0, as the service sends them all. */
    static String fila(String miembros, String... ceros) {
        StringBuilder b = new StringBuilder("{").append(miembros);
        for (String c : ceros) b.append(",\"").append(c).append("\":0");
        return b.append("}").toString();
    }

    /** Taps the drawer option with that web option id and returns the fragment it shows. */
    static Fragment opcion(mainPlagiser main, int idopcion) {
        pulsarOpcion(main, idopcion);
        esperar(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) != null);
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    static Fragment fragmento(Activity a, int contenedor) {
        return a.getFragmentManager().findFragmentById(contenedor);
    }

    /** Waits until the command's progress dialog, if any, has closed. */
    static void esperarRespuesta() {
        esperar(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    /** Waits for the list to hold n rows. */
    static void esperarFilas(AdapterView<?> lista, int n) {
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == n);
    }

    /** Text of a row's view as the list draws it. */
    static String textoFila(ListView lista, int pos, int idVista) {
        ListAdapter a = lista.getAdapter();
        return ((TextView) a.getView(pos, null, lista).findViewById(idVista)).getText().toString();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The long-press menu item (group, id) chosen on row pos. */
    static MenuItem menuContextual(int grupo, int id, int pos) {
        return new RoboMenuItem(id) {
            @Override public int getGroupId() { return grupo; }
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, pos, pos);
            }
        };
    }

    static DialogFragment dialogo(Activity a, String etiqueta) {
        esperar(() -> a.getFragmentManager().findFragmentByTag(etiqueta) != null
                && ((DialogFragment) a.getFragmentManager().findFragmentByTag(etiqueta)).getView() != null);
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(etiqueta);
    }

    static void aceptarAlerta() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Text of the last toast, also of the app's own toasts with a custom view. */
    static String aviso() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() != null && t.getView().findViewById(R.id.tvmensaje) != null) {
            return ((TextView) t.getView().findViewById(R.id.tvmensaje)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first list inside a view. */
    static android.widget.AbsListView lista(android.view.View v) {
        if (v instanceof android.widget.AbsListView) return (android.widget.AbsListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.AbsListView r = lista(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
