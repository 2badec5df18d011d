/*
 * Drives the work-diagnosis screens end to end under Robolectric. Each test starts the local
 * service with the tables built by datos, logs in, and opens work 30 from the works list. It then
 * taps the step buttons of the diagnosis screen. Each step opens an
 * actividadMtoDiagnosisCertificado that the test either fills, saves and waits to finish, or whose
 * list it grows through dialogs and look-up results. Most tests start the task first
 * (tareaIniciada), and the first test reopens its steps after saving to check that the service
 * returns what was sent.
 */
package com.teltemex.erp.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.google.android.gms.common.GoogleApiAvailability;
import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.actividadDiagnosisCertificado;
import com.teltemex.erp.actividadesErp.Trabajo.actividadMtoDiagnosisCertificado;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The diagnosis and certificate of a work, step by step, for a web profile of type 1. */
public class DiagnosisTest extends PasosUsuario {

    static final String TRABAJO = "\"titulo\":\"Desratizacion\",\"idclientes\":10,\"idlocalescliente\":20,\"idusuarios\":1,"
            + "\"hora\":\"@hora 09:00\",\"horafinprevista\":\"@hora 10:00\",\"horainicio\":null,\"horafinal\":null,"
            + "\"tipostrabajo\":\"Diagnosis\",\"zonaatratar\":\"Cocina\",\"idagentes\":1,\"obsentregatrbj\":\"\","
            + "\"poblacion\":\"Sevilla\",\"codigopostal\":\"41001\",\"provincias\":\"Sevilla\",\"direccion\":\"C/ Sol 1\"";
    /**
     * Work column names passed to fila with each of the two work rows; both rows use the same
     * list.
     */
    static final String[] CEROS_TRABAJO = {"tareainiciada", "sehizo", "idtratamientos", "cobrado", "visitado", "entregadodoc", "tiempodeespera"};
    /**
     * Column names passed to fila for the single diagnosis row, which belongs to work 31 only.
     * Work 30 has no diagnosis row, which is the "not diagnosed yet" state every test starts from.
     */
    static final String[] DIAGNOSIS = {"antecedentes", "diasactuacion", "alcdistribucion", "fctfactores", "posiblesdanios",
            "origenespecies", "idtrriesgorelativo", "urgenciaactuacion", "probhigienico", "daniosestructurales", "molestiausuarios",
            "daniosinselectrica", "perdidasalimento", "origenexteriores", "origensaneamiento", "origenmercancias", "origencalor",
            "origenhumedad", "origenmotores", "alcproveedores", "alcusuariosclientes", "alcinstalacionescolin", "fctlimpiezainex",
            "fctpresenciagrietas", "fctentradamercancias", "fctequipajes", "fctalimentos", "fcthumedad", "fctmtoincorrecto",
            "obsdiagnosis", "medidascontrol", "obsidentrat", "observaciones", "tiposervicio", "tsmedcontdirecto",
            "medcorrectorasporent", "mcddesinsectacion", "mcddesratizacion", "mcddesinfeccion"};

    /** Work 30 (today, not diagnosed yet) and work 31 (earlier, diagnosed) of the same premises. */
    static String datos(String trabajo30) {
        // Builds the comma-separated table members the service is started with. trabajo30 is
        // appended straight after TRABAJO inside work 30's object, so it must be empty or begin
        // with a comma. Work 31 owns every child row (critical points, species, incidents), so
        // work 30's lists start empty. The shared catalogues still give the dialogs something to
        // pick: value 2 is Almacen, Cucaracha or Limpieza, and value 1 is Raticida (kg),
        // Desratizacion or Cliente ausente.
        return "\"clientes\":[{\"idclientes\":10,\"titulo\":\"Bar Pepe\"}],"
                + "\"agentes\":[{\"idagentes\":1,\"titulo\":\"Agente Uno\"}],"
                + "\"localescliente\":[{\"idlocalescliente\":20,\"titulo\":\"Bar Pepe Centro\",\"idclientes\":10}],"
                + "\"trabajos\":[" + fila("\"idtrabajos\":30,\"fechateorica\":\"@hoy\",\"fechareal\":\"@hoy\"," + TRABAJO + trabajo30, CEROS_TRABAJO)
                + "," + fila("\"idtrabajos\":31,\"fechateorica\":\"@hoy-30\",\"fechareal\":\"@hoy-30\"," + TRABAJO, CEROS_TRABAJO) + "],"
                + "\"trjdiagnosis\":[" + fila("\"idtrjdiagnosis\":1,\"idtrabajos\":31", DIAGNOSIS) + "],"
                + "\"trpuntoscriticos\":[{\"idtrpuntoscriticos\":1,\"titulo\":\"Cocina\"},{\"idtrpuntoscriticos\":2,\"titulo\":\"Almacen\"}],"
                + "\"trpuntcritrabajos\":[{\"idtrpuntcritrabajos\":1,\"idtrabajos\":31,\"idtrpuntoscriticos\":1,\"insectos\":1,\"roedores\":0,\"microorganismos\":0}],"
                + "\"trpuntcriespdet\":[{\"idtrpuntcriespdet\":1,\"idtrabajos\":31,\"idtrespeciesdetectadas\":9,\"idtrpuntoscriticos\":1,\"insectos\":0,\"roedores\":1,\"microorganismos\":0}],"
                + "\"trespeciesdetectadas\":[{\"idtrespeciesdetectadas\":9,\"idtrabajos\":31,\"idbichos\":1,\"idtrestpoblacional\":1,\"idtrmetodoestimacion\":1,\"observaciones\":\"\"}],"
                + "\"bichos\":[{\"idbichos\":1,\"titulo\":\"Rata\"},{\"idbichos\":2,\"titulo\":\"Cucaracha\"}],"
                + "\"trestpoblacional\":[{\"idtrestpoblacional\":1,\"titulo\":\"Alta\"}],"
                + "\"trmetodoestimacion\":[{\"idtrmetodoestimacion\":1,\"titulo\":\"Visual\"}],"
                + "\"trmedidascorrectoras\":[{\"idtrmedidascorrectoras\":1,\"titulo\":\"Sellar huecos\"},{\"idtrmedidascorrectoras\":2,\"titulo\":\"Limpieza\"}],"
                + "\"dddconceptos\":[{\"iddddconceptos\":1,\"titulo\":\"Desratizacion\"},{\"iddddconceptos\":2,\"titulo\":\"Desinsectacion\"}],"
                + "\"dddincidencias\":[{\"iddddincidencias\":1,\"titulo\":\"Cliente ausente\"}],"
                + "\"dddincidenciastrabajo\":[{\"iddddincidenciastrabajo\":1,\"idtrabajos\":31,\"iddddincidencias\":1,\"fecha\":\"@hoy-30\",\"hora\":\"@hora 09:00\",\"observaciones\":\"\",\"verificado\":0}],"
                + "\"undmedidas\":[{\"idundmedidas\":1,\"titulo\":\"kg\"}],"
                + "\"articulos\":[{\"idarticulos\":1,\"titulo\":\"Raticida\",\"idundmedidas\":1,\"tieneaviso\":0,\"aviso\":\"\",\"caracteristica1\":null,"
                + "\"caracteristica2\":null,\"caracteristica3\":null,\"caracteristica4\":null,\"caracteristica5\":null,\"undmedidas\":\"kg\",\"idundmedidaspda\":1}]";
    }

    /** From the start: works list, tap today's work, the diagnosis screen of work 30. */
    private actividadDiagnosisCertificado abrirDiagnosis(String trabajo30) throws Exception {
        arrancarServidor(datos(trabajo30));
        mainPlagiser main = iniciarSesion();
        // Menu option 1 is the works list. Its adapter is set only after loading, hence the wait
        // before clicking row 0, which the header check below shows to be work 30.
        ListView trabajos = opcion(main, 1).getView().findViewById(R.id.lvlistadetrabajos);
        esperar(() -> trabajos.getAdapter() != null && trabajos.getAdapter().getCount() > 0);
        shadowOf(trabajos).performItemClick(0);
        // The click only records the started intent. The test builds the diagnosis screen from
        // that intent itself, then waits until the work header has text, meaning the work has
        // loaded.
        actividadDiagnosisCertificado a = abrir(actividadDiagnosisCertificado.class, esperarActividad(actividadDiagnosisCertificado.class));
        esperar(() -> texto(a, R.id.iddatostrabajo).length() > 0);
        return a;
    }

    /**
     * Opens work 30 and taps start task. It returns only once the start button is disabled, the
     * screen's sign that starting was accepted, for tests whose steps act on a started task.
     */
    private actividadDiagnosisCertificado tareaIniciada() throws Exception {
        actividadDiagnosisCertificado a = abrirDiagnosis("");
        a.findViewById(R.id.idbotoniniciartarea).performClick();
        esperar(() -> !a.findViewById(R.id.idbotoniniciartarea).isEnabled());
        return a;
    }

    /** Taps a step's button and opens the screen it starts. */
    private static ActivityController<actividadMtoDiagnosisCertificado> paso(Activity a, int boton) {
        // The step click records an intent rather than showing a screen, so the form is built here
        // from that intent and taken through setup (create, start, resume) before use.
        a.findViewById(boton).performClick();
        return Robolectric.buildActivity(actividadMtoDiagnosisCertificado.class, esperarActividad(actividadMtoDiagnosisCertificado.class)).setup();
    }

    /** Back from the look-up screen with a choice, as Android does: restart, then the result. */
    private static void volverDelBuscador(ActivityController<?> c, Intent buscador, int id) {
        // Repeats the lifecycle of a real return from another activity. The screen is paused and
        // stopped while the look-up is in front, restarted, handed the result, and only then
        // resumed.
        c.pause().stop();
        c.restart();
        // The choice travels as the extra named id. buscador must be the intent the screen
        // started, since receiveResult uses it to find the request code the screen asked with.
        shadowOf(c.get()).receiveResult(buscador, Activity.RESULT_OK, new Intent().putExtra("id", id));
        c.resume();
    }

    /**
     * Walks the four form steps in order (start, identification, control, certificate), saving
     * each one. It then reopens them, in a different order, to check the stored values.
     */
    @Test
    public void diagnosisDeUnTrabajo_iniciaLaTareaYGuardaSusFichas() throws Exception {
        actividadDiagnosisCertificado a = abrirDiagnosis("");
        // The header joins the work id and title as "30: Desratizacion"; the premises name comes
        // from localescliente row 20.
        assertEquals("30: Desratizacion", texto(a, R.id.iddatostrabajo));
        assertEquals("Bar Pepe Centro", texto(a, R.id.iddatoslocal));
        a.findViewById(R.id.idbotoniniciartarea).performClick();
        esperar(() -> !a.findViewById(R.id.idbotoniniciartarea).isEnabled());
        // Once started, the start button is both disabled and relabelled with the tareainiciada
        // string.
        assertEquals(a.getString(R.string.tareainiciada), texto(a, R.id.idbotoniniciartarea));
        // the location asked for on starting reads the manifest on the library's own thread; without
        // its version tag that thread throws, which would end the app
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(a);

        // The start form fills asynchronously, so the test waits for the premises field before
        // reading the agent name from agentes row 1.
        actividadMtoDiagnosisCertificado tarea = paso(a, R.id.idbotoniniciotarea).get();
        esperar(() -> texto(tarea, R.id.tvlocalescliente).length() > 0);
        assertEquals("Agente Uno", texto(tarea, R.id.tvagentes));
        ((EditText) tarea.findViewById(R.id.ettiempodeespera)).setText("15");
        // Saving closes the form; the test waits for isFinishing before opening the next step, so
        // two forms are never open at once.
        tarea.findViewById(R.id.idbotongrabar).performClick();
        esperar(tarea::isFinishing);

        actividadMtoDiagnosisCertificado ident = paso(a, R.id.idbotonidentificacion).get();
        // The identification form has no field to wait on before typing, so the test waits for the
        // service reply first; typed values are therefore not loaded over.
        esperarRespuesta();
        ((EditText) ident.findViewById(R.id.idantecedentes)).setText("Roedores en cocina");
        ((RadioButton) ident.findViewById(R.id.idriesgomedio)).setChecked(true);
        ident.findViewById(R.id.idbotongrabar).performClick();
        esperar(ident::isFinishing);

        actividadMtoDiagnosisCertificado control = paso(a, R.id.idbotonobservaciones).get();
        // Same wait as identification before the control fields are set.
        esperarRespuesta();
        ((EditText) control.findViewById(R.id.idobsdiagnosis)).setText("Cebos en el exterior");
        ((RadioButton) control.findViewById(R.id.idmedidascontrolquimico_2)).setChecked(true);
        control.findViewById(R.id.idbotongrabar).performClick();
        esperar(control::isFinishing);

        actividadMtoDiagnosisCertificado cert = paso(a, R.id.idbotoncertificado).get();
        // Only a checkbox is changed in the certificate form, after its reply arrives.
        esperarRespuesta();
        ((CheckBox) cert.findViewById(R.id.idmcddesratizacion)).setChecked(true);
        cert.findViewById(R.id.idbotongrabar).performClick();
        esperar(cert::isFinishing);

        // opened again, each step reads back what the service stored
        actividadMtoDiagnosisCertificado tarea2 = paso(a, R.id.idbotoniniciotarea).get();
        // Each reopened form is checked only after a field that loaded data fills has text, so the
        // assertions read stored values and not an empty form.
        esperar(() -> texto(tarea2, R.id.tvlocalescliente).length() > 0);
        assertEquals("15", texto(tarea2, R.id.ettiempodeespera));
        actividadMtoDiagnosisCertificado ident2 = paso(a, R.id.idbotonidentificacion).get();
        esperar(() -> texto(ident2, R.id.idantecedentes).length() > 0);
        assertEquals("Roedores en cocina", texto(ident2, R.id.idantecedentes));
        assertTrue(((RadioButton) ident2.findViewById(R.id.idriesgomedio)).isChecked());
        actividadMtoDiagnosisCertificado cert2 = paso(a, R.id.idbotoncertificado).get();
        // The certificate has no text field to wait on, so the test waits for the reply before
        // reading the checkbox.
        esperarRespuesta();
        assertTrue(((CheckBox) cert2.findViewById(R.id.idmcddesratizacion)).isChecked());
        actividadMtoDiagnosisCertificado control2 = paso(a, R.id.idbotonobservaciones).get();
        // Observations text appearing shows the control form has loaded before its radio choice is
        // checked.
        esperar(() -> texto(control2, R.id.idobsdiagnosis).length() > 0);
        assertTrue(((RadioButton) control2.findViewById(R.id.idmedidascontrolquimico_2)).isChecked());
    }

    /**
     * Adds one row to each of three lists that start empty for work 30: critical points and
     * species through dialogs, measures through a look-up screen.
     */
    @Test
    public void puntosCriticosEspeciesYMedidas_seAnadenALaLista() throws Exception {
        actividadDiagnosisCertificado a = tareaIniciada();

        actividadMtoDiagnosisCertificado puntos = paso(a, R.id.idbotonpuntoscriticos).get();
        ListView lp = puntos.findViewById(R.id.lvpuntoscriticos);
        esperarFilas(lp, 0);
        puntos.findViewById(R.id.btnnuevoregistro).performClick();
        // Dialogs are found by their fragment tag on the form's fragment manager.
        DialogFragment dp = dialogo(puntos, "dialogomtopuntocritico");
        ((ComboBoxSelectListFromDB) dp.getView().findViewById(R.id.cbpuntocritico)).setValue(2);
        ((CheckBox) dp.getView().findViewById(R.id.idcbroedores)).setChecked(true);
        // Value 2 in the combo is Almacen in trpuntoscriticos. With roedores checked, the new row
        // shows that title with its rodents marker visible.
        dp.getView().findViewById(R.id.btnaceptar).performClick();
        esperarFilas(lp, 1);
        assertEquals("Almacen", textoFila(lp, 0, R.id.tvtrpuntoscriticos));
        // A row view is built fresh from the adapter to read the marker's visibility.
        assertEquals(View.VISIBLE, lp.getAdapter().getView(0, null, lp).findViewById(R.id.tvroedores).getVisibility());

        actividadMtoDiagnosisCertificado especies = paso(a, R.id.idbotonespeciesdetectadas).get();
        ListView le = especies.findViewById(R.id.lvespeciesdetectadas);
        esperarFilas(le, 0);
        especies.findViewById(R.id.btnnuevoregistro).performClick();
        DialogFragment de = dialogo(especies, "dialogomtoespeciedetectada");
        ((ComboBoxSelectListFromDB) de.getView().findViewById(R.id.cbbichos)).setValue(2);
        ((EditText) de.getView().findViewById(R.id.etobservaciones)).setText("En el almacen");
        de.getView().findViewById(R.id.btnaceptar).performClick();
        esperarFilas(le, 1);
        assertEquals("Cucaracha", textoFila(le, 0, R.id.tvbichos));
        // The species row shows its observations prefixed with "* ".
        assertEquals("* En el almacen", textoFila(le, 0, R.id.tvobservaciones));

        // The controller is kept, not just the activity, because the look-up return below needs
        // lifecycle calls.
        ActivityController<actividadMtoDiagnosisCertificado> medidas = paso(a, R.id.idbotonmedidascorrectoras);
        ListView lm = medidas.get().findViewById(R.id.lvmedidascorrectoras);
        esperarFilas(lm, 0);
        medidas.get().findViewById(R.id.btnnuevoregistro).performClick();
        // A new record here opens a look-up screen instead of a dialog. siguiente() supplies that
        // intent, and id 2 picks Limpieza.
        volverDelBuscador(medidas, siguiente(), 2);
        esperarFilas(lm, 1);
        assertEquals(Arrays.asList("Limpieza"), columna(lm, "trmedidascorrectoras"));
    }

    /**
     * Adds a species with the dialog's defaults, then reaches that species' own critical points
     * through the long-press menu and adds Almacen from the look-up.
     */
    @Test
    public void puntoCriticoDeUnaEspecie_seAnadeAlElegirloEnElBuscador() throws Exception {
        actividadDiagnosisCertificado a = tareaIniciada();
        actividadMtoDiagnosisCertificado especies = paso(a, R.id.idbotonespeciesdetectadas).get();
        ListView le = especies.findViewById(R.id.lvespeciesdetectadas);
        esperarFilas(le, 0);
        especies.findViewById(R.id.btnnuevoregistro).performClick();
        dialogo(especies, "dialogomtoespeciedetectada").getView().findViewById(R.id.btnaceptar).performClick();
        esperarFilas(le, 1);

        // long press on the species: its critical points
        fragmento(especies, R.id.frame_container).onContextItemSelected(menuContextual(R.id.lvespeciesdetectadas, 0, 0));
        // The menu item starts another form by intent, built here as the steps are.
        ActivityController<actividadMtoDiagnosisCertificado> puntos = Robolectric.buildActivity(
                actividadMtoDiagnosisCertificado.class, esperarActividad(actividadMtoDiagnosisCertificado.class)).setup();
        ListView lp = puntos.get().findViewById(R.id.lvpuntoscriticos);
        esperarFilas(lp, 0);
        puntos.get().findViewById(R.id.btnnuevoregistro).performClick();
        // Id 2 returned from the look-up is Almacen, the second critical point.
        volverDelBuscador(puntos, siguiente(), 2);
        esperarFilas(lp, 1);
        assertEquals(Arrays.asList("Almacen"), columna(lp, "trpuntoscriticos"));
    }

    /**
     * Grows four lists of a started task: products, concepts, technicians and incidents. Along the
     * way it checks cancel, refresh and rebuild behaviour of the product dialog.
     */
    @Test
    public void productosConceptosTecnicosEIncidencias_seAnadenALaLista() throws Exception {
        actividadDiagnosisCertificado a = tareaIniciada();

        ActivityController<actividadMtoDiagnosisCertificado> productos = paso(a, R.id.idbotonproductos);
        ListView lpr = productos.get().findViewById(R.id.lvlistaproductos);
        esperarFilas(lpr, 0);
        // a new product cancelled: pulling to refresh lists again and adds nothing
        productos.get().findViewById(R.id.btnnuevoregistro).performClick();
        // Cancelling the product dialog must leave the list empty, which the refresh and wait for
        // zero rows confirm.
        dialogo(productos.get(), "dialog_selproducto").getView().findViewById(R.id.btncancelar).performClick();
        ((SwipeRefreshLayout.OnRefreshListener) fragmento(productos.get(), R.id.frame_container)).onRefresh();
        esperarFilas(lpr, 0);
        productos.get().findViewById(R.id.btnnuevoregistro).performClick();
        DialogFragment dpr = dialogo(productos.get(), "dialog_selproducto");
        // The search icon opens the product look-up. Its result (id 1, Raticida) goes straight to
        // the running screen, because the dialog stays open over it.
        dpr.getView().findViewById(R.id.ivbuscar).performClick();
        shadowOf(productos.get()).receiveResult(siguiente(), Activity.RESULT_OK, new Intent().putExtra("id", 1).putExtra("titulo", "Raticida"));
        ((ComboBoxSelectListFromDB) dpr.getView().findViewById(R.id.cbconceptos)).setValue(1);
        // Accepting needs a product and a concept; concept 1 is Desratizacion.
        dpr.getView().findViewById(R.id.btnaceptar).performClick();
        esperarFilas(lpr, 1);
        assertEquals("Raticida", textoFila(lpr, 0, R.id.tvnombreproducto));
        // The unit comes from article 1's undmedidas value, kg.
        assertEquals("kg", textoFila(lpr, 0, R.id.tvundmedidas));
        // the system rebuilds the screen with the dialog open: it comes back as it was opened
        productos.get().findViewById(R.id.btnnuevoregistro).performClick();
        TextView modo = dialogo(productos.get(), "dialog_selproducto").getView().findViewById(R.id.tvwhat);
        // recreate destroys and rebuilds the screen. The open dialog is rebuilt from its tag, and
        // tvwhat must read the same afterwards.
        productos.recreate();
        TextView restaurado = dialogo(productos.get(), "dialog_selproducto").getView().findViewById(R.id.tvwhat);
        assertEquals(modo.getText().toString(), restaurado.getText().toString());

        actividadMtoDiagnosisCertificado conceptos = paso(a, R.id.idbotonconceptos).get();
        ListView lc = conceptos.findViewById(R.id.lvconceptos);
        esperarFilas(lc, 0);
        conceptos.findViewById(R.id.btnnuevoregistro).performClick();
        // Concepts are picked from a plain AlertDialog list, not a fragment dialog; the item is
        // tapped, then accepted.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        aceptarAlerta();
        esperarFilas(lc, 1);
        // the dialog offers the concepts already there checked; adding one more keeps them once
        conceptos.findViewById(R.id.btnnuevoregistro).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // After the second pick the list has two rows, not three, so the first concept is not
        // stored again.
        aceptarAlerta();
        esperarFilas(lc, 2);
        assertEquals(Arrays.asList("Desratizacion", "Desinsectacion"), columna(lc, "dddconceptos"));

        actividadMtoDiagnosisCertificado tecnicos = paso(a, R.id.idbotonaplicadores).get();
        ListView lt = tecnicos.findViewById(R.id.lvaplicadorestrabajo);
        esperarFilas(lt, 0);
        tecnicos.findViewById(R.id.btnnuevoregistro).performClick();
        DialogFragment dt = dialogo(tecnicos, "dialog_seltecnico");
        ((ComboBoxSelectListFromDB) dt.getView().findViewById(R.id.cbusuario)).setValue(1);
        dt.getView().findViewById(R.id.btnaceptar).performClick();
        esperarFilas(lt, 1);
        assertEquals(Arrays.asList("Ana Martinez"), columna(lt, "usuarios"));

        actividadMtoDiagnosisCertificado incidencias = paso(a, R.id.idbotonincidencias).get();
        ListView li = incidencias.findViewById(R.id.lvlistaincidencias);
        esperarFilas(li, 0);
        incidencias.findViewById(R.id.btnnuevoregistro).performClick();
        DialogFragment di = dialogo(incidencias, "dialog_selincidencia");
        ((ComboBoxSelectListFromDB) di.getView().findViewById(R.id.cbincidencias)).setValue(1);
        ((EditText) di.getView().findViewById(R.id.etobservaciones)).setText("No abren");
        di.getView().findViewById(R.id.btnaceptar).performClick();
        esperarFilas(li, 1);
        assertEquals("Cliente ausente", textoFila(li, 0, R.id.tvnombreincidencia));
        // The incident row shows the catalogue title for id 1 and the typed observations.
        assertEquals("No abren", textoFila(li, 0, R.id.tvobservaciones));
    }

    /**
     * Closing is refused until the task is started. After closing, signing is enabled and the
     * products list opens without the new-row bar.
     */
    @Test
    public void cierreDeLaTarea_exigeQueEsteIniciadaYDejaFirmar() throws Exception {
        actividadDiagnosisCertificado a = abrirDiagnosis("");
        Button cerrar = a.findViewById(R.id.idbotonsehizo);
        assertFalse(a.findViewById(R.id.idbotonfirmar).isEnabled());
        cerrar.performClick();
        // On a task not started, closing only shows the latareaanohasidoiniciada notice and leaves
        // the close button enabled.
        assertEquals(a.getString(R.string.latareaanohasidoiniciada), aviso());
        assertTrue(cerrar.isEnabled());

        a.findViewById(R.id.idbotoniniciartarea).performClick();
        esperar(() -> !a.findViewById(R.id.idbotoniniciartarea).isEnabled());
        cerrar.performClick();
        // Once started, closing asks for confirmation. After it is accepted, the button is
        // disabled and relabelled tarearealizada.
        aceptarAlerta();
        esperar(() -> !cerrar.isEnabled());
        assertEquals(a.getString(R.string.tarearealizada), cerrar.getText().toString());
        assertTrue(a.findViewById(R.id.idbotonfirmar).isEnabled());

        // a task done opens its products read-only: no new row
        actividadMtoDiagnosisCertificado productos = paso(a, R.id.idbotonproductos).get();
        // The new-row bar is GONE, not just hidden, for a task already done.
        assertEquals(View.GONE, productos.findViewById(R.id.lynuevoregistro).getVisibility());
    }
}
