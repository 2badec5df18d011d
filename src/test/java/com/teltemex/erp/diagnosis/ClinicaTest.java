/*
 * Tests the clinic screens reached through menu options 15 (treatments), 25 (appointments) and 26
 * (patients). Every test goes through abrirOpcion, which passes DATOS to arrancarServidor, logs in
 * and opens the option, so each test starts from the same records and ids. Rows are built with
 * fila from a column array plus their own fields, and cita fixes the fields all appointments
 * share. A finished card's result is delivered by calling receiveResult on the list's activity
 * with the intent that abrirFila or esperarActividad returned.
 */
package com.teltemex.erp.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** Jobs 28 to 30: treatments, appointments (with group attendance) and patients. */
public class ClinicaTest extends PasosUsuario {

    /**
     * Column names for treatment rows, handed to fila together with each row's own fields.
     */
    static final String[] TRATAMIENTO = {"cerrado", "nv", "idservicios", "precio", "valororiginal", "notificerrada", "condicionespecial",
            "tienedocumentos", "firmado", "formapagos", "tiposservicio", "tipostratamiento", "bichos", "zonaatratar", "intermediarios",
            "observacionesservicio", "observaciones", "pendientecobro", "subtotal", "total", "visitascontratadas", "descuento", "iva",
            "pendienteverificar", "garantia", "horachoque"};
    /**
     * Column names for job rows, used the same way for job 30.
     */
    static final String[] TRABAJO = {"anulada", "atencionlocal", "bloqueado", "cerrado", "codigopostal", "dddincidencias", "direccion",
            "entregadodoc", "firmado", "incinoverifi", "incisiverifi", "poblacion", "sehizo", "tienecertificado", "tienediagnosis",
            "tienedocumentos", "tipostrabajo", "usuariosweb", "verificado", "observaciones", "precio", "total", "valororiginal",
            "notificerrada", "nv", "garantia"};
    /**
     * Column names for appointment rows, used by cita.
     */
    static final String[] CITA = {"cerrada", "verificada", "primeravisita", "consultafacturada", "idclconsulta", "clconsulta",
            "idcltipocita", "cltipocita", "idclestadocita", "clestadocita", "personacontacto", "telefono", "movil", "emailpacientes",
            "emailclientes", "direccion", "codigopostal", "poblacion", "provincias", "paises", "observaciones", "antecedentes", "tratamiento"};

    /**
     * Builds an appointment for customer 10, user 1 and room 1, from 10:00 to 11:00. configuracion
     * 3 matches the Sesion de grupo type and is used for the group appointment 50; facturada 1
     * marks appointment 51 as invoiced.
     */
    static String cita(int id, String titulo, String dia, int paciente, int configuracion, int facturada) {
        return fila("\"idclcitas\":" + id + ",\"titulo\":\"" + titulo + "\",\"fecha\":\"" + dia + "\",\"hora\":\"@hora 10:00\","
                + "\"horafinal\":\"@hora 11:00\",\"idpacientes\":" + paciente + ",\"idclientes\":10,\"idusuarios\":1,"
                + "\"profesional\":\"Ana Martinez\",\"idclsalas\":1,\"activo\":1,\"configuracion\":" + configuracion
                + ",\"citafacturada\":" + facturada, CITA);
    }

    static final String DATOS = "\"clientes\":[{\"idclientes\":10,\"titulo\":\"Bar Pepe\",\"email\":\"pepe@correo.example\"}],"
            + "\"agentes\":[{\"idagentes\":1,\"titulo\":\"Agente Uno\"}],"
            + "\"localescliente\":[{\"idlocalescliente\":20,\"titulo\":\"Bar Pepe Centro\",\"idclientes\":10}],"
            + "\"tratamientos\":["
            + fila("\"idtratamientos\":40,\"titulo\":\"Control roedores 2025\",\"idclientes\":10,\"idlocalescliente\":20,\"idusuarios\":1,\"idagentes\":2,"
                + "\"fecha\":\"@hoy\",\"hora\":\"@hora 09:00\",\"fechaalta\":\"@hoy\",\"fechadesde\":\"@hoy\",\"fechahasta\":\"@hoy+300\","
                + "\"zonas\":\"Norte\",\"trabajos\":\"1\"", TRATAMIENTO) + ","
            + fila("\"idtratamientos\":39,\"titulo\":\"Control roedores 2024\",\"idclientes\":10,\"idlocalescliente\":20,\"idagentes\":1,"
                + "\"fecha\":\"@hoy-400\",\"hora\":\"@hora 09:00\",\"fechaalta\":\"@hoy-400\",\"fechadesde\":\"@hoy-400\",\"fechahasta\":\"@hoy-35\","
                + "\"fechachoque\":\"@hoy-400\",\"zonas\":\"Norte\",\"trabajos\":\"4\"", TRATAMIENTO) + "],"
            + "\"incidenciastratamiento\":[{\"idincidenciastratamiento\":1,\"idtratamientos\":40,\"fecha\":\"@hoy\",\"hora\":\"@hora 10:00\","
                + "\"iddddincidencias\":1,\"observaciones\":\"Local cerrado\",\"verificado\":0}],"
            + "\"dddincidencias\":[{\"iddddincidencias\":1,\"titulo\":\"Cliente ausente\"}],"
            + "\"trabajos\":[" + fila("\"idtrabajos\":30,\"titulo\":\"Visita 1\",\"idtratamientos\":40,\"idclientes\":10,\"idlocalescliente\":20,"
                + "\"fechateorica\":\"@hoy\",\"fechareal\":\"@hoy\",\"hora\":\"@hora 09:00\",\"idusuarios\":1", TRABAJO) + "],"
            + "\"pacientes\":[{\"idpacientes\":1,\"titulo\":\"Lucia Gomez\",\"idusuarios\":1,\"sexo\":\"M\",\"edad\":34,\"personacontacto\":\"\","
                + "\"movil\":\"600111222\",\"telefono\":\"\",\"firmado\":0,\"email\":\"\"},"
                + "{\"idpacientes\":2,\"titulo\":\"Pedro Ruiz\",\"idusuarios\":1,\"sexo\":\"H\",\"edad\":50,\"personacontacto\":\"\","
                + "\"movil\":\"\",\"telefono\":\"\",\"firmado\":0,\"email\":\"\"},"
                + "{\"idpacientes\":3,\"titulo\":\"Eva Sanz\",\"idusuarios\":2,\"sexo\":\"M\",\"edad\":41,\"personacontacto\":\"\","
                + "\"movil\":\"\",\"telefono\":\"\",\"firmado\":0,\"email\":\"\"}],"
            + "\"infdet\":[{\"idinfdet\":1,\"codigo\":4,\"informe\":19,\"orden\":1,\"concepto\":\"Cita\"}],"
            + "\"clsalas\":[{\"idclsalas\":1,\"titulo\":\"Sala 1\"}],"
            + "\"cltipocita\":[{\"idcltipocita\":1,\"titulo\":\"Sesion de grupo\",\"configuracion\":3}],"
            + "\"clcitas\":[" + cita(50, "Grupo yoga", "@hoy", 1, 3, 0) + "," + cita(51, "Consulta", "@hoy", 2, 1, 1) + ","
                + cita(52, "Revision", "@hoy+1", 1, 1, 0) + "],"
            + "\"pacientescitasgrupos\":[{\"idpacientescitasgrupos\":1,\"idclcitas\":50,\"idpacientes\":1,\"titulo\":\"Lucia\",\"asiste\":0,\"observaciones\":\"\"},"
                + "{\"idpacientescitasgrupos\":2,\"idclcitas\":50,\"idpacientes\":2,\"titulo\":\"Pedro\",\"asiste\":0,\"observaciones\":\"\"}]";

    /**
     * Loads DATOS and logs in again each time, so no test depends on another's changes.
     */
    private Fragment abrirOpcion(int idopcion) throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        return opcion(main, idopcion);
    }

    /** Opens the row's maintenance screen the list starts, as Android would; returns its intent too. */
    private static actividadMto abrirFila(ListView lista, int pos, Intent[] pedido) {
        // The intent goes into pedido[0] so the caller can later deliver the card's result for
        // that request. Waiting for at least one tab means the card has loaded.
        lista.performItemClick(null, pos, pos);
        pedido[0] = esperarActividad(actividadMto.class);
        actividadMto m = abrir(actividadMto.class, pedido[0]);
        esperar(() -> m.getActionBar().getTabCount() > 0);
        return m;
    }

    @Test
    public void tratamientos_listaYAbreConTrabajosAnterioresEIncidencias() throws Exception {
        ListView lista = abrirOpcion(15).getView().findViewById(R.id.lvdocumentos);
        // Option 15 lists one treatment, 40, although DATOS holds two; 39 appears only as the
        // earlier treatment of 40.
        esperarFilas(lista, 1);
        assertEquals("20 - Bar Pepe Centro", textoFila(lista, 0, R.id.tvlocalescliente));

        actividadMto m = abrirFila(lista, 0, new Intent[1]);
        assertEquals("Control roedores 2025", texto(m, R.id.ettitulo));
        // Each tab swaps the fragment in frame_mto_container, so the list is looked up again after
        // select, once esperar(() -> true) has given pending work one pass. Tab 1 holds jobs, tab
        // 3 incidences and tab 2 earlier treatments.
        m.getActionBar().getTabAt(1).select();
        esperar(() -> true);
        AbsListView trabajos = PasosUsuario.lista(fragmento(m, R.id.frame_mto_container).getView());
        assertEquals(Arrays.asList("Visita 1"), columna(trabajos, "titulo"));
        m.getActionBar().getTabAt(3).select();
        esperar(() -> true);
        AbsListView incidencias = PasosUsuario.lista(fragmento(m, R.id.frame_mto_container).getView());
        assertEquals(Arrays.asList("Local cerrado"), columna(incidencias, "observaciones"));
        m.getActionBar().getTabAt(2).select();
        esperar(() -> true);
        AbsListView anteriores = PasosUsuario.lista(fragmento(m, R.id.frame_mto_container).getView());
        assertEquals(Arrays.asList("39"), columna(anteriores, "idtratamientos"));
        // Clicking the earlier treatment starts a card for id 39, read from the idobjeto extra.
        anteriores.performItemClick(null, 0, 0);
        assertEquals(39, esperarActividad(actividadMto.class).getIntExtra("idobjeto", -1));
    }

    @Test
    public void citas_listaPorFechaAbreEditaYGuarda() throws Exception {
        Fragment f = abrirOpcion(25);
        ListView lista = f.getView().findViewById(R.id.lvdocumentos);
        // Today's list holds 50 and 51, in that order.
        esperarFilas(lista, 2);
        assertEquals(Arrays.asList("Grupo yoga", "Consulta"), columna(lista, "titulo"));

        f.getView().findViewById(R.id.idfecha).findViewById(R.id.btn_click).performClick();
        DatePickerDialog dia = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.add rolls over the end of a month or year, so tomorrow is a valid date on any
        // day. After confirming, only 52 remains.
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DAY_OF_MONTH, 1);
        dia.updateDate(manana.get(Calendar.YEAR), manana.get(Calendar.MONTH), manana.get(Calendar.DAY_OF_MONTH));
        dia.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarFilas(lista, 1);
        assertEquals(Arrays.asList("Revision"), columna(lista, "titulo"));

        Intent[] pedido = new Intent[1];
        actividadMto m = abrirFila(lista, 0, pedido);
        // The menu is driven through onOptionsItemSelected with a RoboMenuItem. The save alert is
        // accepted, and the test waits for the card to finish.
        m.onOptionsItemSelected(new RoboMenuItem(R.id.action_editar));
        ((EditText) m.findViewById(R.id.ettitulo)).setText("Revision anual");
        m.onOptionsItemSelected(new RoboMenuItem(R.id.action_grabar));
        aceptarAlerta();
        esperar(m::isFinishing);
        // back in the list with the screen's result: it reloads what the service stored
        shadowOf(f.getActivity()).receiveResult(pedido[0], shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        // The list reloads only after receiveResult has handed it the card's result code and
        // intent.
        esperar(() -> columna(lista, "titulo").equals(Arrays.asList("Revision anual")));
    }

    @Test
    public void citas_cerrarUnaYCrearOtraDesdeLaLista() throws Exception {
        Fragment f = abrirOpcion(25);
        ListView lista = f.getView().findViewById(R.id.lvdocumentos);
        esperarFilas(lista, 2);
        // The close reply refills the list with every appointment, including 52, so three rows
        // follow and only the middle one, 51, is marked closed.
        f.onContextItemSelected(menuContextual(R.id.lvdocumentos, 0, 1)); // close "Consulta"
        // the reply is the list, not the closed appointment alone (505 sends no filter: all of them)
        esperarFilas(lista, 3);
        assertEquals(Arrays.asList("0", "1", "0"), columna(lista, "cerrada"));

        f.getView().findViewById(R.id.btnnuevoregistro).performClick();
        Intent pedido = esperarActividad(actividadMto.class);
        // New appointments open the card with opcionmto 23.
        assertEquals(23, pedido.getIntExtra("opcionmto", -1));
        actividadMto m = abrir(actividadMto.class, pedido);
        esperar(() -> m.findViewById(R.id.ettitulo) != null);
        ((EditText) m.findViewById(R.id.ettitulo)).setText("Primera consulta");
        // The professional is picked with elegirEnBuscador. The patient, state and type buttons
        // are each checked only by the window title of the BuscadorFromWeb they start, and the
        // type lookup is opened again to pick the group type.
        m.findViewById(R.id.ivbuscarprofesional).performClick();
        elegirEnBuscador(m, BuscadorFromWeb.class, "Ana Martinez");
        m.findViewById(R.id.ivbuscarpaciente).performClick();
        assertEquals(m.getString(R.string.paciente), esperarActividad(BuscadorFromWeb.class).getStringExtra("tituloventana"));
        m.findViewById(R.id.ivbuscarestadocita).performClick();
        assertEquals(m.getString(R.string.estado), esperarActividad(BuscadorFromWeb.class).getStringExtra("tituloventana"));
        m.findViewById(R.id.ivbuscartipocita).performClick();
        assertEquals(m.getString(R.string.tipo), esperarActividad(BuscadorFromWeb.class).getStringExtra("tituloventana"));
        m.findViewById(R.id.ivbuscartipocita).performClick();
        elegirEnBuscador(m, BuscadorFromWeb.class, "Sesion de grupo");
        m.onOptionsItemSelected(new RoboMenuItem(R.id.action_grabar));
        aceptarAlerta();
        esperar(m::isFinishing);
        shadowOf(f.getActivity()).receiveResult(pedido, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        esperar(() -> columna(lista, "titulo").contains("Primera consulta"));
        // The new row is located by its title.
        int nueva = columna(lista, "titulo").indexOf("Primera consulta");
        // no customer: no customer line; Bar Pepe's appointment keeps it
        assertEquals(View.GONE, lista.getAdapter().getView(nueva, null, lista).findViewById(R.id.tvclientes).getVisibility());
        assertEquals(m.getString(R.string.cliente) + ": 10 Bar Pepe", textoFila(lista, 0, R.id.tvclientes));
        // its report offers the customer as a recipient
        opcionContextual(lista, 0, m.getResources().getStringArray(R.array.listaopcionesmenucitas)[6]);
        assertEquals(Arrays.asList(m.getString(R.string.cliente) + ": Bar Pepe"), destinatariosDelInforme());
        // saved with the group type, it is offered attendance
        opcionContextual(lista, nueva, m.getResources().getStringArray(R.array.listaopcionesmenucitas)[1]);
    }

    @Test
    public void citaFacturada_noDejaCambiarSusDatos() throws Exception {
        ListView lista = abrirOpcion(25).getView().findViewById(R.id.lvdocumentos);
        esperarFilas(lista, 2);
        // Row 1 is appointment 51, the invoiced one. In edit mode the room lookup only shows the
        // citafacturadanopuedecambiarse warning. siguiente is then drained until null to check
        // that no started intent targets BuscadorFromWeb.
        actividadMto m = abrirFila(lista, 1, new Intent[1]);
        m.onOptionsItemSelected(new RoboMenuItem(R.id.action_editar));
        m.findViewById(R.id.ivbuscarsala).performClick();
        assertEquals(m.getString(R.string.citafacturadanopuedecambiarse), aviso());
        Intent i;
        while ((i = siguiente()) != null) {
            assertTrue(i.toString(), i.getComponent() == null || !i.getComponent().getClassName().endsWith("BuscadorFromWeb"));
        }
    }

    @Test
    public void asistenciaDeUnGrupo_todosYLuegoUnPaciente() throws Exception {
        Fragment f = abrirOpcion(25);
        ListView lista = f.getView().findViewById(R.id.lvdocumentos);
        esperarFilas(lista, 2);
        // Opens the attendance list of appointment 50. Its two group patients show their full
        // names from pacientes, not the short titles stored in the group rows.
        f.onContextItemSelected(menuContextual(R.id.lvdocumentos, 1, 0)); // attendance of "Grupo yoga"
        actividadLista l = abrir(actividadLista.class, esperarActividad(actividadLista.class));
        ListView grupo = l.findViewById(R.id.lvpacientescitasgrupos);
        esperarFilas(grupo, 2);
        assertEquals(Arrays.asList("Lucia Gomez", "Pedro Ruiz"), columna(grupo, "pacientes"));

        // Once its alert is accepted, btodosasisten marks both patients as attending.
        l.findViewById(R.id.btodosasisten).performClick();
        aceptarAlerta();
        esperar(() -> columna(grupo, "asiste").equals(Arrays.asList("1", "1")));

        // Clicking a member opens the dialog fragment tagged mtopacientescitasgrupos. Unticking
        // scasiste and adding a note changes only that row.
        grupo.performItemClick(null, 1, 1);
        DialogFragment d = dialogo(l, "mtopacientescitasgrupos");
        ((Switch) d.getView().findViewById(R.id.scasiste)).setChecked(false);
        ((EditText) d.getView().findViewById(R.id.etobservaciones)).setText("Avisa de que no viene");
        d.getView().findViewById(R.id.btnaceptar).performClick();
        esperar(() -> columna(grupo, "asiste").equals(Arrays.asList("1", "0")));
        assertEquals("Avisa de que no viene", columna(grupo, "observaciones").get(1));
    }

    @Test
    public void pacientes_listaYAbreSusCitas() throws Exception {
        Fragment f = abrirOpcion(26);
        ListView lista = f.getView().findViewById(R.id.lvdocumentos);
        // Patients appear in DATOS order, and the age shows as the number followed by the años
        // string.
        esperarFilas(lista, 3);
        assertEquals(Arrays.asList("Lucia Gomez", "Pedro Ruiz", "Eva Sanz"), columna(lista, "titulo"));
        assertEquals("34 " + f.getString(R.string.años), textoFila(lista, 0, R.id.tvedad));

        // Patient 1's appointments include 50 and 52, which fall on different days, so this list
        // is not limited to one date.
        f.onContextItemSelected(menuContextual(R.id.lvdocumentos, 6, 0)); // appointments of Lucia
        actividadLista l = abrir(actividadLista.class, esperarActividad(actividadLista.class));
        ListView citas = l.findViewById(R.id.lvdocumentos);
        esperarFilas(citas, 2);
        assertEquals(Arrays.asList("Grupo yoga", "Revision"), columna(citas, "titulo"));
    }
}
