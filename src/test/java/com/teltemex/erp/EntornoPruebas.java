package com.teltemex.erp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.bdcom.modelo.CTFieldList;

import com.teltemex.erp.menu.main.MainElementoMenu;

import com.teltemex.erp.Splash.Splash;
import com.teltemex.erp.Splash.SplashEmpresas;
import com.teltemex.erp.bdcom.tablas.Perfiles.PerfilRepo;
import com.teltemex.erp.bdcom.tablas.Perfiles.Perfiles;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ServidorErp;

/**
 * Base of the tests that go through the app as a user would: the ERP stand-in runs on a free
 * loopback port with the test's own tables, a connection profile points at it, and the app is
 * started from Splash.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EntornoPruebas {

    /** Session tables: user ana / demo1234 (MD5 below), one company, web profile 1. */
    public static final String SESION =
            "\"usuariosweb\":[{\"idusuariosweb\":1,\"nombreusuario\":\"ana\",\"claveusuario\":\"6E9BECE1914809FB8493146417E722F6\","
            + "\"titulo\":\"Ana Martinez\",\"idusuarios\":1,\"idperfilweb\":1,\"activo\":1,\"pass\":\"demo1234\",\"tipogestdoc\":1,\"guidperfiles\":\"7f3a2c\"}],"
            + "\"perfilweb\":[{\"idperfilweb\":1,\"titulo\":\"Administracion\",\"idtiposperfilweb\":1}],"
            + "\"empresa\":[{\"idempresa\":1,\"titulo\":\"Plagas Sur S.L.\",\"cif\":\"B41000001\",\"telefono1\":\"954000001\",\"telefono2\":\"\"}],"
            + "\"usuarioswebempresa\":[{\"idusuarioswebempresa\":1,\"idusuariosweb\":1,\"idempresa\":1}],"
            + "\"usuarios\":[{\"idusuarios\":1,\"titulo\":\"Ana Martinez\"}]," + opciones(1, 27);

    /** Menu options 1..n of the web profile 1 (opcionesmovil and perfilwebopcionesmovil). */
    public static String opciones(int desde, int hasta) {
        StringBuilder o = new StringBuilder(), p = new StringBuilder();
        for (int i = desde; i <= hasta; i++) {
            o.append(i > desde ? "," : "").append("{\"idopcionesmovil\":").append(i).append(",\"titulo\":\"Opcion ").append(i).append("\"}");
            p.append(i > desde ? "," : "").append("{\"idperfilwebopcionesmovil\":").append(i).append(",\"idperfilweb\":1,\"idopcionesmovil\":").append(i).append("}");
        }
        return "\"opcionesmovil\":[" + o + "],\"perfilwebopcionesmovil\":[" + p + "]";
    }

    protected ServidorErp servidor;

    /** The session tables a test starts with; a test may narrow the menu options. */
    protected String sesion() {
        return SESION;
    }

    /** Starts the stand-in with the session tables plus the test's own ("tabla":[...] pairs). */
    protected void arrancarServidor(String tablas) throws Exception {
        servidor = ServidorErp.desdeTexto(0, "{" + sesion() + (tablas.isEmpty() ? "" : "," + tablas) + "}");
        servidor.start();
    }

    /**
     * Each test is a new app process on a device whose locale the test chooses, but the sandbox
     * keeps static fields between tests: the number separators that Utilidades caches for the
     * process are cleared so each test reads its own locale's.
     */
    @Before
    public void nuevoProceso() throws Exception {
        for (String campo : new String[] {"fseparadorDecimal", "fseparadorMiles"}) {
            java.lang.reflect.Field f = com.teltemex.components.Utilidades.class.getDeclaredField(campo);
            f.setAccessible(true);
            f.set(null, "");
        }
    }

    @After
    public void pararServidor() {
        if (servidor != null) servidor.stop();
    }

    /** A profile pointing at the stand-in, added after a first start has made the table. */
    protected Perfiles crearPerfil(String titulo, String usuario, String clave) {
        Perfiles p = new Perfiles();
        p.titulo = titulo;
        p.servidor = "http://127.0.0.1";
        p.puerto = String.valueOf(servidor.getPuerto());
        p.alias = "erp";
        p.nombreusuario = usuario;
        p.claveusuario = clave;
        p.servidoragedum = 0;
        p.idperfiles = new PerfilRepo(RuntimeEnvironment.getApplication()).insert(p);
        return p;
    }

    /** Runs the main looper until the condition holds; AsyncTasks run on real threads. */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        fail("tiempo de espera agotado");
    }

    /** The next activity the app started, or null. */
    public static Intent siguiente() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given class and returns its intent. */
    public static Intent esperarActividad(Class<? extends Activity> clase) {
        final Intent[] encontrado = new Intent[1];
        esperar(() -> {
            Intent i;
            while ((i = siguiente()) != null) {
                if (i.getComponent() != null && clase.getName().equals(i.getComponent().getClassName())) {
                    encontrado[0] = i;
                    return true;
                }
            }
            return false;
        });
        return encontrado[0];
    }

    /** Starts the activity the intent names, as Android would. */
    public static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(clase, intent);
        return c.setup().get();
    }

    /** Taps the drawer entry of the given option, as the user would. */
    public static void pulsarOpcion(mainPlagiser main, int idopcion) {
        ListView lista = main.findViewById(R.id.list_slidermenu);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((MainElementoMenu) lista.getAdapter().getItem(i)).getIdopcionmovil() == idopcion) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                esperar(() -> true);
                return;
            }
        }
        throw new AssertionError("opcion " + idopcion + " no esta en el menu");
    }

    /** Accepts the latest alert dialog, as the user presses its positive button. */
    public static void confirmar() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
    }

    /** Hands the finished screen's result back to the one that started it, as Android does. */
    public static Intent devolver(Activity origen, Intent peticion, Activity hija) {
        esperar(hija::isFinishing);
        Intent resultado = shadowOf(hija).getResultIntent();
        shadowOf(origen).receiveResult(peticion, shadowOf(hija).getResultCode(), resultado);
        esperar(() -> true);
        return resultado;
    }

    /** The value of a column in each row of a list built from the service's reply. */
    public static List<String> columna(AdapterView<?> lista, String campo) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            r.add(((CTFieldList) lista.getAdapter().getItem(i)).getField(campo).asString());
        }
        return r;
    }

    /** Long-presses a row and picks the option of its context menu with that title, as a user would. */
    public static void opcionContextual(ListView lista, int fila, String opcion) {
        esperar(() -> lista.getChildCount() > fila);
        assertTrue(lista.getChildAt(fila - lista.getFirstVisiblePosition()).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        android.widget.Adapter items = shadowOf(menu).getAdapter();
        int i = -1;
        for (int k = 0; k < items.getCount(); k++)
            if (String.valueOf(((android.view.MenuItem) items.getItem(k)).getTitle()).equals(opcion)) i = k;
        assertTrue(opcion + " not offered", i >= 0);
        shadowOf(menu).clickOnItem(i);
    }

    /**
     * The report dialog just opened (cSeleccionInforme): once its reports are listed, e-mails the
     * first one and returns the recipients offered, as their rows show them ("type: name"); then
     * closes the dialog.
     */
    public static List<String> destinatariosDelInforme() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("report dialog open", d instanceof cSeleccionInforme && d.isShowing());
        ListView informes = d.findViewById(R.id.lvinformes);
        esperar(() -> informes.getAdapter() != null && informes.getAdapter().getCount() > 0);
        d.findViewById(R.id.btnemail).performClick();
        ListView l = d.findViewById(R.id.lvdestinatarios);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(android.R.id.text1)).getText().toString());
        d.dismiss();
        return r;
    }

    /**
     * The look-up (Buscador) the screen just started: opens it, waits for its rows, taps the one
     * with that title and hands the choice back to the screen.
     */
    public static void elegirEnBuscador(android.app.Activity pantalla, Class<? extends android.app.Activity> clase, String titulo) {
        Intent pet = esperarActividad(clase);
        android.app.Activity b = abrir(clase, pet);
        ListView l = b.findViewById(R.id.lvregistros);
        esperar(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        int fila = -1;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            if (o instanceof com.teltemex.erp.bdcom.modelo.CTFieldList
                    && titulo.equals(((com.teltemex.erp.bdcom.modelo.CTFieldList) o).getField("titulo").asString())) fila = i;
        }
        if (fila < 0) throw new AssertionError("no hay " + titulo + " en el buscador");
        l.performItemClick(l.getAdapter().getView(fila, null, l), fila, fila);
        devolver(pantalla, pet, b);
    }

    /** From the launcher to the main screen: Splash, profile, log in, the company, main. */
    protected mainPlagiser iniciarSesion() throws Exception {
        abrir(Splash.class, new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        esperarActividad(SplashEmpresas.class);
        crearPerfil("Pruebas", "ana", "demo1234");
        abrir(Splash.class, new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        Intent empresas = esperarActividad(SplashEmpresas.class);
        abrir(SplashEmpresas.class, empresas);
        Intent main = esperarActividad(mainPlagiser.class);
        mainPlagiser m = abrir(mainPlagiser.class, main);
        assertNotNull(m);
        return m;
    }
}
