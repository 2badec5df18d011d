/*
 * Robolectric tests of the two finder screens: BuscadorFromDB reads a local table and
 * BuscadorFromWeb queries the test server. The customer form is opened through a controller, so
 * taparCon pauses and stops it while a finder is on top. destapar then restarts the form, delivers
 * the finder's result and resumes it, as Android would. One test saves the province and CIF that
 * were found and checks that they return when the customer is reopened; the other picks a zone for
 * the customers list and checks the filtered rows.
 */
package com.teltemex.erp.clientes;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Look up a value in a local table or in the web service and get it back into the form. */
public class BuscadoresTest extends BaseClientes {

    /**
     * Customers 10 and 11 have CIFs beginning with B1, while 12 has A77; customer 10 is in zone 1
     * (Norte), and 11 and 12 are in zone 2 (Sur).
     */
    private static final String DATOS = AUXILIARES + ",\"clientes\":["
            + cliente(10, "Bar Pepe", "B10", 1, "Sevilla") + "," + cliente(11, "Hotel Sol", "B11", 2, "Dos Hermanas") + ","
            + cliente(12, "Kiosko Luz", "A77", 2, "Utrera") + "]";

    @Test
    public void provinciaDeLaTablaLocalYCifDelServicioVuelvenALaFichaYSeGraban() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 6);
        ListView lv = lista.getView().findViewById(R.id.lvclientes);
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol", "12 - Kiosko Luz");
        lv.performItemClick(null, 0, 0);
        Intent pet = esperarActividad(actividadMto.class);
        ActivityController<actividadMto> ficha = abrirControlada(actividadMto.class, pet);
        actividadMto mto = ficha.get();
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        // Edit mode comes first, before any finder is used.
        menuMto(mto, R.id.action_editar);

        // province, from the local table, narrowed by the search text
        mto.findViewById(R.id.etprovincias).performClick();
        Intent pideProvincia = taparCon(ficha, BuscadorFromDB.class);
        BuscadorFromDB provincias = abrir(BuscadorFromDB.class, pideProvincia);
        ListView lp = provincias.findViewById(R.id.lvregistros);
        // The province finder shows Malaga and Sevilla but not the (Todas) row with id 0, unlike
        // the zone finder below.
        esperarFilas(lp, R.id.tvtitulo, "Malaga", "Sevilla");
        ((EditText) provincias.findViewById(R.id.tvfiltro)).setText("mal");
        provincias.findViewById(R.id.ivbuscarfiltro).performClick();
        // Filtering by "mal" keeps Malaga even though the case differs.
        esperarFilas(lp, R.id.tvtitulo, "Malaga");
        lp.performItemClick(null, 0, 0);
        destapar(ficha, pideProvincia, provincias);
        assertEquals("Malaga", ((EditText) mto.findViewById(R.id.etprovincias)).getText().toString());

        // CIF, from the web service, filtered by what the field holds
        ((EditText) mto.findViewById(R.id.etcif)).setText("B1");
        mto.findViewById(R.id.ivbuscarcif).performClick();
        Intent pideCif = taparCon(ficha, BuscadorFromWeb.class);
        BuscadorFromWeb cifs = abrir(BuscadorFromWeb.class, pideCif);
        ListView lc = cifs.findViewById(R.id.lvregistros);
        esperarFilas(lc, R.id.tvtitulo, "B10", "B11");
        // Position 1 is B11.
        lc.performItemClick(null, 1, 1);
        destapar(ficha, pideCif, cifs);
        assertEquals("B11", ((EditText) mto.findViewById(R.id.etcif)).getText().toString());

        menuMto(mto, R.id.action_grabar);
        confirmar();
        devolver(main, pet, mto);

        // what the service stored comes back when the customer is opened again
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol", "12 - Kiosko Luz");
        // Reopening customer 10 shows what the server stored after the save.
        lv.performItemClick(null, 0, 0);
        actividadMto otra = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> otra.findViewById(R.id.ettitulo) != null);
        assertEquals("Malaga", ((EditText) otra.findViewById(R.id.etprovincias)).getText().toString());
        assertEquals("B11", ((EditText) otra.findViewById(R.id.etcif)).getText().toString());
    }

    @Test
    public void zonaElegidaEnElBuscadorFiltraLaListaDeClientes() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 6);
        ListView lv = lista.getView().findViewById(R.id.lvclientes);
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol", "12 - Kiosko Luz");

        lista.getView().findViewById(R.id.ivbuscar).performClick();
        Intent pide = esperarActividad(BuscadorFromDB.class);
        BuscadorFromDB zonas = abrir(BuscadorFromDB.class, pide);
        ListView lz = zonas.findViewById(R.id.lvregistros);
        esperarFilas(lz, R.id.tvtitulo, "(Todas)", "Norte", "Sur");
        // Position 2 is Sur, zone 2, so only customers 11 and 12 remain listed.
        lz.performItemClick(null, 2, 2);
        devolver(main, pide, zonas);
        assertEquals("Sur", ((ComboBoxSelectListFromDB) lista.getView().findViewById(R.id.cbzonas)).getValueTitle());
        esperarFilas(lv, R.id.tvcliente, "11 - Hotel Sol", "12 - Kiosko Luz");
    }
}
