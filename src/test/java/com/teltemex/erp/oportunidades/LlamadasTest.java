/*
 * Checks calls through the notifications screen, using the notification tables and the opportunity
 * helpers. Opening a call row leads to its maintenance, and a changed contact person is saved and
 * shows up in the row's text. A maintenance started directly with option 14 and an insert action
 * opens with an empty contact field.
 */
package com.teltemex.erp.oportunidades;

import static com.teltemex.erp.oportunidades.OportunidadesTest.abrirDesde;
import static com.teltemex.erp.oportunidades.OportunidadesTest.accion;
import static com.teltemex.erp.oportunidades.OportunidadesTest.escribir;
import static com.teltemex.erp.oportunidades.OportunidadesTest.filas;
import static com.teltemex.erp.oportunidades.OportunidadesTest.opcion;
import static com.teltemex.erp.oportunidades.OportunidadesTest.texto;
import static com.teltemex.erp.oportunidades.OportunidadesTest.volver;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.utilidades.constantes;

import org.junit.Test;

/**
 * Calls. The app offers them from the notifications list (a call row opens its
 * maintenance); no screen starts a new call, though the maintenance takes one.
 */
public class LlamadasTest extends EntornoPruebas {

    @Test
    public void abreLaLlamadaDesdeNotificacionesYLaModifica() throws Exception {
        // the caller type and "how they know us" name no row: the service answers their titles as null
        arrancarServidor(NotificacionesTest.TABLAS.replace("\"idtipollamador\":1,\"idnosconocenpor\":1", "\"idtipollamador\":-1,\"idnosconocenpor\":-1"));
        mainPlagiser main = iniciarSesion();
        opcion(main, 12);
        esperar(() -> filas(main, R.id.lvnotificaciones) == 2);
        ListView lista = main.findViewById(R.id.lvnotificaciones);
        assertEquals("Llamada", texto(lista, 0, R.id.tvtipo));
        // The observations column joins the contact person and the call's observations with a
        // period and a space.
        assertEquals("Rosario. Ratas junto al horno", texto(lista, 0, R.id.tvobservaciones));

        lista.performItemClick(lista.getChildAt(0), 0, 0);
        Intent[] p = new Intent[1];
        // p is passed so abrirDesde can hand back the intent it opened; volver takes p[0] later to
        // return to main.
        actividadMto mto = abrirDesde(null, actividadMto.class, p).get();
        esperar(() -> mto.findViewById(R.id.etpersonacontacto) != null);
        assertEquals("Llamada: Avistamiento de roedores", mto.getTitle().toString());
        accion(mto, R.id.action_editar);
        escribir(mto, R.id.etpersonacontacto, "Rosario Diaz");
        accion(mto, R.id.action_grabar);
        volver(null, main, p[0], mto);

        // After the save comes back to the list, Rosario Diaz replaces Rosario in the joined text
        // of row 0.
        esperar(() -> texto(lista, 0, R.id.tvobservaciones).equals("Rosario Diaz. Ratas junto al horno"));
    }

    @Test
    public void unaLlamadaNuevaAbreSuFichaVacia() throws Exception {
        arrancarServidor(NotificacionesTest.TABLAS);
        mainPlagiser main = iniciarSesion();
        // Option 14 with an insert action opens a new call without going through a list row.
        actividadMto mto = abrir(actividadMto.class, new Intent(main, actividadMto.class)
                .putExtra("opcionmto", 14).putExtra("accionmto", constantes.c_ACCION_MTO_INSERT));
        esperar(() -> mto.findViewById(R.id.etpersonacontacto) != null);
        assertEquals("Nueva llamada", mto.getTitle().toString());
        assertEquals("", ((EditText) mto.findViewById(R.id.etpersonacontacto)).getText().toString());
    }
}
