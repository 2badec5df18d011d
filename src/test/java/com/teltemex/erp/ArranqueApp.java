/*
 * Starts the app from its launcher intent against a local ServidorErp, whose data file and port
 * come from system properties, and prints the visible text of each screen it passes through. The
 * first start has no profile, so a profile is created through the profile screens and pointed at
 * the local server. The second start then reaches the company list and the main screen, prints the
 * drawer menu and opens the first option. The profile must be saved before the second Splash
 * start, or the run never gets past it.
 */
package com.teltemex.erp;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltemex.erp.Splash.Splash;
import com.teltemex.erp.Splash.SplashEmpresas;
import com.teltemex.erp.menu.main.MainElementoMenu;
import com.teltemex.erp.preferencias.ConfigPerfiles;
import com.teltemex.erp.preferencias.ConfigPerfilesDetail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ServidorErp;

/**
 * Starts the app as Android would, from its launcher activity, against the ERP stand-in started
 * here with a data file, and prints what each screen shows. Run it with the README's command:
 * -Ddatos=FILE -Dpuerto=N -Dusuario=U -Dclave=P.
 */
public class ArranqueApp extends EntornoPruebas {

    private static void mostrar(String pantalla, View raiz) {
        System.out.println("== " + pantalla);
        escribir(raiz, "  ");
    }

    private static void escribir(View v, String sangria) {
        // Hidden views are skipped together with everything inside them.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            // EditText is tested before TextView because it is also a TextView; typed values are
            // printed in brackets.
            System.out.println(sangria + "[" + ((EditText) v).getText() + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(sangria + ((TextView) v).getText());
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> lista = (AdapterView<?>) v;
            for (int i = 0; i < lista.getAdapter().getCount(); i++) {
                Object o = lista.getAdapter().getItem(i);
                System.out.println(sangria + "- " + (o instanceof MainElementoMenu ? ((MainElementoMenu) o).getTitle() : o));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                escribir(((ViewGroup) v).getChildAt(i), sangria);
        }
    }

    @Test
    public void arrancar() throws Exception {
        // Uses port 0 when -Dpuerto is absent; the port actually in use is read back from
        // getPuerto.
        servidor = new ServidorErp(Integer.getInteger("puerto", 0),
                System.getProperty("datos", "stubs/erp-server/datos-ejemplo.json"));
        servidor.start();
        System.out.println("Servicio ERP en http://127.0.0.1:" + servidor.getPuerto());
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        Splash splash = abrir(Splash.class, lanzador);
        mostrar("Splash (sin perfiles)", splash.getWindow().getDecorView());
        // Takes the activity started by the first Splash out of the queue, so the later waits only
        // see what happens after it.
        siguiente();

        ConfigPerfiles perfiles = abrir(ConfigPerfiles.class, new Intent(splash, ConfigPerfiles.class));
        perfiles.findViewById(R.id.btnAdd).performClick();
        ConfigPerfilesDetail detalle = abrir(ConfigPerfilesDetail.class, esperarActividad(ConfigPerfilesDetail.class));
        // A new profile uses the central server; this one points at the stand-in instead.
        if (((android.widget.CheckBox) detalle.findViewById(R.id.cbservidoragedum)).isChecked())
            detalle.findViewById(R.id.cbservidoragedum).performClick();
        ((EditText) detalle.findViewById(R.id.ettitulo)).setText("Servicio local");
        ((EditText) detalle.findViewById(R.id.etservidor)).setText("http://127.0.0.1");
        ((EditText) detalle.findViewById(R.id.etpuerto)).setText(String.valueOf(servidor.getPuerto()));
        ((EditText) detalle.findViewById(R.id.etalias)).setText("erp");
        ((EditText) detalle.findViewById(R.id.etnombreusuario)).setText(System.getProperty("usuario", "ana"));
        ((EditText) detalle.findViewById(R.id.etclaveusuario)).setText(System.getProperty("clave", "demo1234"));
        mostrar("Perfil", detalle.getWindow().getDecorView());
        // Saving asks for confirmation; the positive button accepts it, and the loop waits until
        // the detail screen finishes.
        detalle.findViewById(R.id.btnSave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(detalle::isFinishing);

        // This second start finds the saved profile and goes on to the company list.
        splash = abrir(Splash.class, lanzador);
        SplashEmpresas empresas = abrir(SplashEmpresas.class, esperarActividad(SplashEmpresas.class));
        Spinner lista = empresas.findViewById(R.id.spinnerlistaempresas);
        // Stops waiting once the list has an adapter, or once the screen finishes without one.
        esperar(() -> lista.getAdapter() != null || empresas.isFinishing());
        mostrar("Empresas", empresas.getWindow().getDecorView());
        if (lista.getAdapter() != null) lista.setSelection(1);

        mainPlagiser main = abrir(mainPlagiser.class, esperarActividad(mainPlagiser.class));
        esperar(() -> ((AdapterView<?>) main.findViewById(R.id.list_slidermenu)).getAdapter() != null);
        mostrar("Principal: " + main.getActionBar().getTitle(), main.getWindow().getDecorView());
        AdapterView<?> menu = main.findViewById(R.id.list_slidermenu);
        System.out.println("== Menu");
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            System.out.println("  - " + ((MainElementoMenu) menu.getAdapter().getItem(i)).getTitle());
        MainElementoMenu primera = (MainElementoMenu) menu.getAdapter().getItem(0);
        // Only option ids from 1 to 99 are tapped; otherwise the run ends after printing the menu.
        if (primera.getIdopcionmovil() > 0 && primera.getIdopcionmovil() < 100) {
            pulsarOpcion(main, primera.getIdopcionmovil());
            // The looper is run, then there is a one-second pause for work on real threads, then
            // the looper is run again before the content is printed.
            esperar(() -> true);
            Thread.sleep(1000);
            esperar(() -> true);
            mostrar(primera.getTitle(), main.findViewById(R.id.frame_container));
        }
    }
}
