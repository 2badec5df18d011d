/*
 * Exercises the notifications screen with two users, one call of the logged-in user and one notice
 * sent by user 2 to user 1. A new notice must have a description and then appears among sent
 * notices. A received notice can be closed from its row's context menu. Addressees of a notice the
 * user created can be added and removed, and a notice sent to verifiers from a receipt's context
 * menu shows up among sent notices.
 */
package com.teltemex.erp.oportunidades;

import static com.teltemex.erp.oportunidades.OportunidadesTest.abrirDesde;
import static com.teltemex.erp.oportunidades.OportunidadesTest.accion;
import static com.teltemex.erp.oportunidades.OportunidadesTest.aceptar;
import static com.teltemex.erp.oportunidades.OportunidadesTest.contextual;
import static com.teltemex.erp.oportunidades.OportunidadesTest.escribir;
import static com.teltemex.erp.oportunidades.OportunidadesTest.filas;
import static com.teltemex.erp.oportunidades.OportunidadesTest.filtro;
import static com.teltemex.erp.oportunidades.OportunidadesTest.mensaje;
import static com.teltemex.erp.oportunidades.OportunidadesTest.opcion;
import static com.teltemex.erp.oportunidades.OportunidadesTest.texto;
import static com.teltemex.erp.oportunidades.OportunidadesTest.volver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Notifications (drawer option 12), notices, their users and the notice to verifiers. */
public class NotificacionesTest extends EntornoPruebas {

    /** One call of the user and one notice from Luis to the user (usravisos). */
    static final String TABLAS =
            "\"usuarios\":[{\"idusuarios\":1,\"titulo\":\"Ana Martinez\"},{\"idusuarios\":2,\"titulo\":\"Luis Gomez\"}],"
            + "\"tipoavisos\":[{\"idtipoavisos\":1,\"titulo\":\"General\"}],"
            + "\"tipollamadas\":[{\"idtipollamadas\":1,\"titulo\":\"Solicitud de servicio\"}],"
            + "\"estadollamadas\":[{\"idestadollamadas\":1,\"titulo\":\"Pendiente\"}],"
            + "\"tipollamador\":[{\"idtipollamador\":1,\"titulo\":\"Cliente\"}],"
            + "\"nosconocenpor\":[{\"idnosconocenpor\":1,\"titulo\":\"Web\"}],"
            + "\"llamadas\":[{\"idllamadas\":1,\"titulo\":\"Avistamiento de roedores\",\"concepto\":\"Solicita visita\",\"observaciones\":\"Ratas junto al horno\","
            + "\"obsinternas\":\"\",\"personacontacto\":\"Rosario\",\"telefono\":\"954222222\",\"email\":\"\",\"empresa\":\"Panificadora Triana\","
            + "\"direccion\":\"\",\"codigopostal\":\"\",\"poblacion\":\"\",\"provincia\":\"\",\"nombre_ent\":\"\",\"contacto_ent\":\"\",\"telefono_ent\":\"\","
            + "\"telefono2_ent\":\"\",\"email_ent\":\"\",\"importe\":0,\"fecha\":\"@hoy\",\"horainicio\":\"@hora 09:15\",\"horafin\":\"@hora 09:20\","
            + "\"idtipollamadas\":1,\"idestadollamadas\":1,\"idtipollamador\":1,\"idnosconocenpor\":1,\"cerrado\":0,\"idusuarios\":1,\"pendienteverificar\":0}],"
            + "\"avisos\":[{\"idavisos\":1,\"identidades\":15,\"idobjeto\":2,\"id\":2,\"usuariocrea\":2,\"titulo\":\"Cebos\",\"observaciones\":\"Revisar cebos del obrador\","
            + "\"nombre_ent\":\"\",\"contacto_ent\":\"\",\"telefono_ent\":\"\",\"telefono2_ent\":\"\",\"email_ent\":\"\",\"cerrado\":0,\"paratodos\":0,"
            + "\"fecha\":\"@hoy\",\"fechapreaviso\":\"@hoy\",\"hora\":\"@hora 08:00\",\"idtipoavisos\":1,\"pendienteverificar\":0,\"ididsavisos\":6,"
            + "\"pospuesto\":0,\"cerradoparami\":0,\"avisar\":0,\"cuadromando\":0,\"idpara\":0,\"para\":\"\"}],"
            + "\"usravisos\":[{\"idusravisos\":1,\"idavisos\":1,\"idusuarios\":1,\"cerrado\":0}]";

    /**
     * Takes the tables as a parameter, so a test can alter TABLAS first, and waits for the two
     * served rows before returning.
     */
    private mainPlagiser notificaciones(String tablas) throws Exception {
        arrancarServidor(tablas);
        mainPlagiser main = iniciarSesion();
        opcion(main, 12);
        esperar(() -> filas(main, R.id.lvnotificaciones) == 2);
        return main;
    }

    /** The notices the user sent (filter menu), once the list shows n rows. */
    private static ListView enviados(mainPlagiser main, int n) {
        // Switches the filter to sent notices, then checks the header text so the list is known to
        // show that view.
        filtro(main, R.id.idtipoavisosenviados);
        esperar(() -> filas(main, R.id.lvnotificaciones) == n);
        assertEquals("Notificaciones enviadas", ((TextView) main.findViewById(R.id.tvrecibidasenviadas)).getText().toString());
        return main.findViewById(R.id.lvnotificaciones);
    }

    @Test
    public void nuevoAvisoExigeDescripcionYSeVeEnEnviados() throws Exception {
        mainPlagiser main = notificaciones(TABLAS);
        ListView lista = main.findViewById(R.id.lvnotificaciones);
        // Row 1 is the notice, while row 0 is the call.
        assertEquals("Aviso", texto(lista, 1, R.id.tvtipo));
        assertEquals("Revisar cebos del obrador", texto(lista, 1, R.id.tvobservaciones));

        main.findViewById(R.id.btnnuevoregistro).performClick();
        Intent[] p = new Intent[1];
        actividadMto mto = abrirDesde(null, actividadMto.class, p).get();
        esperar(() -> mto.findViewById(R.id.etobservaciones) != null);
        // A new notice starts with the General type, the only type served.
        assertEquals("General", ((EditText) mto.findViewById(R.id.ettipoavisos)).getText().toString());
        accion(mto, R.id.action_grabar);
        // Saving with an empty description must give exactly this message and keep the screen
        // open.
        assertEquals("Descripción : Dato obligatorio \n", mensaje());
        assertFalse(mto.isFinishing());
        escribir(mto, R.id.etobservaciones, "Reunion de tecnicos el lunes");
        accion(mto, R.id.action_grabar);
        volver(null, main, p[0], mto);

        // The new notice is the only sent one, because the served notice was created by user 2.
        assertEquals("Reunion de tecnicos el lunes", texto(enviados(main, 1), 0, R.id.tvobservaciones));
    }

    @Test
    public void cerrarUnAvisoRecibido() throws Exception {
        mainPlagiser main = notificaciones(TABLAS);
        // Chooses Cerrar on row 1, the received notice, and accepts the confirmation.
        contextual(main.findViewById(R.id.lvnotificaciones), 1, "Cerrar");
        aceptar();
        // After the close only one row is left, and it is the call.
        esperar(() -> filas(main, R.id.lvnotificaciones) == 1);
        assertEquals("Llamada", texto(main.findViewById(R.id.lvnotificaciones), 0, R.id.tvtipo));
    }

    @Test
    public void usuariosDeUnAvisoPropioAnadirYQuitar() throws Exception {
        // Making user 1 the creator turns the served notice into one the user sent, so it lists
        // under sent notices and its addressees can be edited.
        String mio = TABLAS.replace("\"usuariocrea\":2", "\"usuariocrea\":1");
        mainPlagiser main = notificaciones(mio);
        ListView lista = enviados(main, 1);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        Intent[] p = new Intent[1];
        ActivityController<actividadMto> ca = abrirDesde(null, actividadMto.class, p);
        actividadMto aviso = ca.get();
        esperar(() -> aviso.getRegistroMto() != null);
        // The addressees list sits on the second tab.
        aviso.getActionBar().selectTab(aviso.getActionBar().getTabAt(1));
        esperar(() -> filas(aviso, R.id.lvusravisos) == 1);
        ListView usuarios = aviso.findViewById(R.id.lvusravisos);
        assertEquals("Ana Martinez", texto(usuarios, 0, R.id.tvusuarios));
        // The add-row bar is expected to be visible for the notice's creator.
        assertEquals(View.VISIBLE, aviso.findViewById(R.id.lynuevoregistro).getVisibility());

        aviso.findViewById(R.id.btnnuevoregistro).performClick();
        Intent[] pb = new Intent[1];
        // ca is passed so the search is tied to the notice screen, and volver later receives ca
        // too.
        Activity buscador = abrirDesde(ca, BuscadorFromWeb.class, pb).get();
        esperar(() -> filas(buscador, R.id.lvregistros) == 2);
        ListView encontrados = buscador.findViewById(R.id.lvregistros);
        // populateItems lays out the rows so that getChildAt(1) returns a view for the click.
        shadowOf(encontrados).populateItems();
        // Picks row 1 of the two users found, and Luis Gomez becomes the second addressee.
        encontrados.performItemClick(encontrados.getChildAt(1), 1, 1);
        volver(ca, aviso, pb[0], buscador);
        esperar(() -> filas(aviso, R.id.lvusravisos) == 2);
        assertEquals("Luis Gomez", texto(aviso.findViewById(R.id.lvusravisos), 1, R.id.tvusuarios));

        // Removing Luis through the context menu leaves only Ana Martinez.
        contextual(aviso.findViewById(R.id.lvusravisos), 1, "Eliminar");
        esperar(() -> filas(aviso, R.id.lvusravisos) == 1);
        assertEquals("Ana Martinez", texto(aviso.findViewById(R.id.lvusravisos), 0, R.id.tvusuarios));
    }

    @Test
    public void avisoAVerificadoresDesdeUnRecibo() throws Exception {
        // Adds one receipt to the notification tables so that drawer option 3 has a row to send
        // from.
        arrancarServidor(TABLAS + ",\"recibos\":[{\"idrecibos\":1,\"numrecibo\":\"R-1\",\"idclientes\":2,\"idfactclic\":1,"
                + "\"numerofactura\":\"F-1\",\"fechafactura\":\"@hoy-30\",\"fechavto\":\"@hoy\",\"importe\":121.0,\"totaldocumento\":121.0,"
                + "\"idestadorecibos\":1,\"idusuarios\":1,\"orden\":1,\"subserie\":1,\"subcontrata\":0,\"pendienteverificar\":0}]");
        mainPlagiser main = iniciarSesion();
        opcion(main, 3);
        esperar(() -> filas(main, R.id.lvrecibos) == 1);
        contextual(main.findViewById(R.id.lvrecibos), 0, "Enviar un aviso");
        // The dialog is looked up by its tag, and typing waits until its observations view exists.
        DialogFragment d = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialogenviaravisoaverificadores");
        esperar(() -> d.getDialog() != null && d.getDialog().findViewById(R.id.etobservaciones) != null);
        ((EditText) d.getDialog().findViewById(R.id.etobservaciones)).setText("Revisar el cobro");
        d.getDialog().findViewById(R.id.btnaceptar).performClick();
        // The dialog being removed marks that the send has finished.
        esperar(() -> !d.isAdded());

        opcion(main, 12);
        esperar(() -> filas(main, R.id.lvnotificaciones) == 3); // the call, the notice and the receipt
        String enviado = texto(enviados(main, 1), 0, R.id.tvobservaciones);
        // The sent text must start with the invoice number and end with the typed note on its own
        // line; the part in between is not checked.
        assertTrue(enviado, enviado.startsWith("Recibo de la factura:F-1") && enviado.endsWith("\nRevisar el cobro"));
    }
}
