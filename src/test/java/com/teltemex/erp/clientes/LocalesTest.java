/*
 * Tests customer premises in two places. Under menu option 7: the list of all premises with their
 * customers, editing one, and adding one whose customer is picked in BuscadorFromWeb. Under option
 * 6: a customer's own premises, through its context menu and through the Locales tab of its card.
 * DATOS gives premises 20 to customer 10 and 21 to customer 11, so the per-customer views show
 * only premises 20. Each result goes back through devolver to the screen that started the request.
 */
package com.teltemex.erp.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A customer's premises (locales). */
public class LocalesTest extends BaseClientes {

    private static final String DATOS = AUXILIARES + ",\"clientes\":["
            + cliente(10, "Bar Pepe", "B10", 1, "Sevilla") + "," + cliente(11, "Hotel Sol", "B11", 2, "Dos Hermanas") + "],"
            + "\"localescliente\":[" + local(20, 10, "Bar Pepe Centro", 1, "Plaza Nueva 1") + "," + local(21, 11, "Hotel Sol Playa", 2, "Paseo 3") + "]";

    @Test
    public void listaAbreModificaYDaDeAltaUnLocalEligiendoSuClienteEnElServicio() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 7);
        ListView lv = lista.getView().findViewById(R.id.lvlista);
        esperarFilas(lv, R.id.tvlocal, "20 - Bar Pepe Centro", "21 - Hotel Sol Playa");
        // tvclientes shows each row's customer as id and name.
        assertEquals("10 - Bar Pepe", filas(lv, R.id.tvclientes).get(0));

        // open and modify
        lv.performItemClick(null, 0, 0);
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pet);
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        assertEquals("Bar Pepe Centro", ((EditText) mto.findViewById(R.id.ettitulo)).getText().toString());
        // etclientes shows the customer's name, not its id.
        assertEquals("Bar Pepe", ((EditText) mto.findViewById(R.id.etclientes)).getText().toString());
        menuMto(mto, R.id.action_editar);
        ((EditText) mto.findViewById(R.id.ettitulo)).setText("Bar Pepe Triana");
        menuMto(mto, R.id.action_grabar);
        confirmar();
        devolver(main, pet, mto);
        esperarFilas(lv, R.id.tvlocal, "20 - Bar Pepe Triana", "21 - Hotel Sol Playa");

        // a new one: refused without its customer, saved once the customer is picked from the service
        lista.getView().findViewById(R.id.btnnuevoregistro).performClick();
        Intent alta = esperarActividad(actividadMto.class);
        actividadMto nuevo = abrir(actividadMto.class, alta);
        esperar(() -> nuevo.findViewById(R.id.ettitulo) != null);
        ((EditText) nuevo.findViewById(R.id.ettitulo)).setText("Kiosko Sol");
        // Saving without a customer is refused. The exact message keeps the space before the colon
        // and the trailing newline.
        menuMto(nuevo, R.id.action_grabar);
        confirmar();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cliente : Dato obligatorio \n", shadowOf(error).getMessage().toString());

        // Clicking etclientes opens BuscadorFromWeb, and picking row 1 chooses the second
        // customer, 11.
        nuevo.findViewById(R.id.etclientes).performClick();
        Intent busca = esperarActividad(BuscadorFromWeb.class);
        BuscadorFromWeb buscador = abrir(BuscadorFromWeb.class, busca);
        ListView encontrados = buscador.findViewById(R.id.lvregistros);
        esperarFilas(encontrados, R.id.tvtitulo, "Bar Pepe", "Hotel Sol");
        encontrados.performItemClick(null, 1, 1);
        // The picker's result goes to nuevo, the screen that started it, not to main.
        devolver(nuevo, busca, buscador);
        assertEquals("Hotel Sol", ((EditText) nuevo.findViewById(R.id.etclientes)).getText().toString());
        menuMto(nuevo, R.id.action_grabar);
        confirmar();
        devolver(main, alta, nuevo);
        // The new premises gets id 22, and its customer column shows customer 11.
        esperarFilas(lv, R.id.tvlocal, "20 - Bar Pepe Triana", "21 - Hotel Sol Playa", "22 - Kiosko Sol");
        assertEquals("11 - Hotel Sol", filas(lv, R.id.tvclientes).get(2));
    }

    @Test
    public void losLocalesDeUnClienteYUnoNuevoConSuDireccion() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment clientes = abrirOpcion(main, 6);
        ListView lv = clientes.getView().findViewById(R.id.lvclientes);
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol");

        // from the customer's context menu: only its premises, with no filter bar
        menuContextual(lv, 0);
        opcionContextual("Locales");
        actividadLista deCliente = abrir(actividadLista.class, esperarActividad(actividadLista.class));
        ListView locales = fragmento(deCliente).getView().findViewById(R.id.lvlista);
        esperarFilas(locales, R.id.tvlocal, "20 - Bar Pepe Centro");
        assertEquals("Cliente: (10) - Bar Pepe", ((TextView) deCliente.findViewById(R.id.tvclientecabecera)).getText().toString());
        // Reached from a customer, the list hides the llfiltrado bar.
        assertEquals(View.GONE, deCliente.findViewById(R.id.llfiltrado).getVisibility());

        // from the customer's maintenance: its premises tab and a new one with its address
        lv.performItemClick(null, 0, 0);
        actividadMto mto = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        // Tab 4 is Locales and lists only premises 20, customer 10's.
        pestana(mto, 4);
        ListView tab = mto.findViewById(R.id.lvclienteslocales);
        esperarFilas(tab, R.id.tvlocal, "20 - Bar Pepe Centro");
        // This button adds premises straight from the tab, without opening a card. The new row, id
        // 22, takes the customer's name as its title and Calle 10 as its address. The list is
        // looked up again while waiting because the tab may replace it when it reloads.
        mto.findViewById(R.id.btnnuevoregistrodireccioncliente).performClick();
        esperar(() -> mto.findViewById(R.id.lvclienteslocales) != null
                && filas((ListView) mto.findViewById(R.id.lvclienteslocales), R.id.tvlocal).size() == 2);
        ListView tab2 = mto.findViewById(R.id.lvclienteslocales);
        assertEquals("22 - Bar Pepe", filas(tab2, R.id.tvlocal).get(1));
        assertEquals("Calle 10", filas(tab2, R.id.tvdireccion).get(1));
    }
}
