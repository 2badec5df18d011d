/*
 * Tests the intermediary screens under menu option 8: the list with its province filter, and the
 * three-tab card whose Clientes tab lists linked customers. It also covers the context-menu list
 * of one intermediary's customers and new records added from the list and from the card. DATOS
 * links customer 10 to intermediary 30 and leaves 11 unlinked, so each customer list here shows
 * only customer 10 until a new one is added. Results go back with devolver, or with taparCon and
 * destapar when the card must stay alive underneath.
 */
package com.teltemex.erp.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Intermediaries and their customers. */
public class IntermediariosTest extends BaseClientes {

    /**
     * The replace changes customer 10's idintermediarios from 0 to 30, and works only while
     * cliente writes that field as 0 in exactly this form. The intermediario arguments put 30 in
     * Sevilla and 31 in Marbella, which the province filter depends on.
     */
    private static final String DATOS = AUXILIARES + ",\"intermediarios\":["
            + intermediario(30, "Mediaciones Lopez", 41, "Sevilla") + "," + intermediario(31, "Agencia Costa", 29, "Marbella") + "],"
            + "\"clientes\":[" + cliente(10, "Bar Pepe", "B10", 1, "Sevilla").replace("\"idintermediarios\":0", "\"idintermediarios\":30") + ","
            + cliente(11, "Hotel Sol", "B11", 2, "Dos Hermanas") + "]";

    @Test
    public void listaPorProvinciaAbreConSusClientesYGrabaElCambio() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 8);
        ListView lv = lista.getView().findViewById(R.id.lvintermediarios);
        esperarFilas(lv, R.id.tvintermediario, "30 - Mediaciones Lopez", "31 - Agencia Costa");
        // Sevilla keeps only 30, and its tvprovincia text confirms the province of the remaining
        // row.
        elegir((ComboBoxSelectListFromDB) lista.getView().findViewById(R.id.cbprovincias), "Sevilla");
        esperarFilas(lv, R.id.tvintermediario, "30 - Mediaciones Lopez");
        assertEquals("Sevilla", filas(lv, R.id.tvprovincia).get(0));

        lv.performItemClick(null, 0, 0);
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pet);
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        assertEquals("Mediaciones Lopez", ((EditText) mto.findViewById(R.id.ettitulo)).getText().toString());
        ActionBar barra = mto.getActionBar();
        // The third tab, index 2, is Clientes and lists only customer 10, the one linked in DATOS.
        assertEquals(3, barra.getTabCount());
        assertEquals("Clientes", barra.getTabAt(2).getText().toString());
        pestana(mto, 2);
        ListView clientes = mto.findViewById(R.id.lvclientes);
        esperarFilas(clientes, R.id.tvcliente, "10 - Bar Pepe");

        pestana(mto, 0);
        menuMto(mto, R.id.action_editar);
        ((EditText) mto.findViewById(R.id.ettitulo)).setText("Mediaciones Lopez e Hijos");
        menuMto(mto, R.id.action_grabar);
        confirmar();
        devolver(main, pet, mto);
        // After saving, devolver returns the result to main and the list shows the new name.
        esperarFilas(lv, R.id.tvintermediario, "30 - Mediaciones Lopez e Hijos");
    }

    @Test
    public void susClientesDesdeLaListaYUnoNuevoDesdeSuFicha() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 8);
        ListView lv = lista.getView().findViewById(R.id.lvintermediarios);
        esperarFilas(lv, R.id.tvintermediario, "30 - Mediaciones Lopez", "31 - Agencia Costa");

        // context menu: the customers of that intermediary
        menuContextual(lv, 0);
        opcionContextual("Clientes");
        // The Clientes context entry opens an actividadLista for intermediary 30, whose header
        // gives its id in parentheses and its name.
        actividadLista suyos = abrir(actividadLista.class, esperarActividad(actividadLista.class));
        esperarFilas((ListView) fragmento(suyos).getView().findViewById(R.id.lvclientes), R.id.tvcliente, "10 - Bar Pepe");
        assertEquals("Intermediario: (30) - Mediaciones Lopez", ((TextView) suyos.findViewById(R.id.tvintermediariocabecera)).getText().toString());

        // its maintenance, customers tab: a new customer of this intermediary appears in the tab
        lv.performItemClick(null, 0, 0);
        // abrirControlada keeps the controller so the card can be covered by the new customer
        // screen with taparCon and resumed with destapar. Resuming is what makes its customers tab
        // show the addition.
        ActivityController<actividadMto> ficha = abrirControlada(actividadMto.class, esperarActividad(actividadMto.class));
        actividadMto mto = ficha.get();
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        pestana(mto, 2);
        esperarFilas((ListView) mto.findViewById(R.id.lvclientes), R.id.tvcliente, "10 - Bar Pepe");
        mto.findViewById(R.id.btnnuevoregistro).performClick();
        Intent alta = taparCon(ficha, actividadMto.class);
        actividadMto nuevo = abrir(actividadMto.class, alta);
        esperar(() -> nuevo.findViewById(R.id.ettitulo) != null);
        // The new customer screen starts with the card's intermediary already filled in.
        assertEquals("Mediaciones Lopez", ((EditText) nuevo.findViewById(R.id.etintermediarios)).getText().toString());
        ((EditText) nuevo.findViewById(R.id.ettitulo)).setText("Cafe Lopez");
        ((EditText) nuevo.findViewById(R.id.etcif)).setText("B13");
        menuMto(nuevo, R.id.action_grabar);
        confirmar();
        destapar(ficha, alta, nuevo);
        // The tab's list is looked up again on every check, in case it is rebuilt on resume. The
        // new customer gets id 12 and appears after customer 10.
        esperar(() -> mto.findViewById(R.id.lvclientes) != null
                && filas((ListView) mto.findViewById(R.id.lvclientes), R.id.tvcliente).equals(java.util.Arrays.asList("10 - Bar Pepe", "12 - Cafe Lopez")));
    }

    @Test
    public void altaSinNombreSeRechazaYConNombreApareceEnLaLista() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 8);
        ListView lv = lista.getView().findViewById(R.id.lvintermediarios);
        esperarFilas(lv, R.id.tvintermediario, "30 - Mediaciones Lopez", "31 - Agencia Costa");

        lista.getView().findViewById(R.id.btnnuevoregistro).performClick();
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pet);
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        menuMto(mto, R.id.action_grabar);
        confirmar();
        // The exact message keeps the space before the colon and the trailing newline, so any
        // change in formatting fails this check.
        assertEquals("Nombre : Dato obligatorio \n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(mto.isFinishing());

        ((EditText) mto.findViewById(R.id.ettitulo)).setText("Seguros Vega");
        menuMto(mto, R.id.action_grabar);
        confirmar();
        devolver(main, pet, mto);
        // The new intermediary gets id 32, the next after 31, and the list shows all three.
        esperarFilas(lv, R.id.tvintermediario, "30 - Mediaciones Lopez", "31 - Agencia Costa", "32 - Seguros Vega");
    }
}
