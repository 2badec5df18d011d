/*
 * Checks that after login the drawer lists only the options granted to the profile. sesion()
 * rewrites the shared session text so the profile grants options 2 and 3 instead of 1 and 27. The
 * test reads every title from the slider menu's adapter and compares it with main_menu entries 0
 * to 3. It also checks the company id stored in the preferences.
 */
package com.teltemex.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.teltemex.erp.menu.main.MainElementoMenu;
import com.teltemex.erp.preferencias.Preferencias;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SesionTest extends EntornoPruebas {

    @Override
    protected String sesion() {
        // String.replace swaps every occurrence of the opciones(1, 27) text; if that text is
        // absent from SESION, the session is left unchanged.
        return SESION.replace(opciones(1, 27), opciones(2, 3));
    }

    /**
     * Each adapter item is cast to MainElementoMenu, so any other item type makes this throw
     * ClassCastException.
     */
    private static List<String> titulos(ListView lista) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            t.add(((MainElementoMenu) lista.getAdapter().getItem(i)).getTitle());
        return t;
    }

    @Test
    public void iniciaSesionYMuestraSoloLasOpcionesDelPerfil() throws Exception {
        arrancarServidor("");
        mainPlagiser main = iniciarSesion();
        ListView lista = main.findViewById(R.id.list_slidermenu);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        List<String> t = titulos(lista);
        String[] menu = main.getResources().getStringArray(R.array.main_menu);
        // Entries 1 and 2 must be present and entries 0 and 3 absent; the full title list is the
        // failure message.
        assertTrue(t.toString(), t.contains(menu[1]) && t.contains(menu[2]));
        assertTrue(t.toString(), !t.contains(menu[0]) && !t.contains(menu[3]));
        assertEquals("1", new Preferencias(main, true).getIdEmpresa());
    }
}
