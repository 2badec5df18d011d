/*
 * Tests the splash step that chooses a profile before the company. With no profiles it goes
 * straight to SplashEmpresas. Once profiles are created with crearPerfil, reopening it shows a
 * profile spinner, and choosing an entry stores that profile's user name. A profile with a wrong
 * password reaches the main activity, which shows the text of the service error. The same start
 * intent is reused each time Splash is opened.
 */
package com.teltemex.erp.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends EntornoPruebas {

    private final Intent inicio = new Intent(RuntimeEnvironment.getApplication(), Splash.class);

    @Test
    public void sinPerfilesSigueAEmpresas() {
        abrir(Splash.class, inicio);
        // siguiente() returns the intent the splash started next; with no stored profiles its
        // target must be SplashEmpresas.
        assertEquals(SplashEmpresas.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void conVariosPerfilesSigueConElElegido() throws Exception {
        arrancarServidor("");
        abrir(Splash.class, inicio);
        siguiente();
        crearPerfil("Oficina", "ana", "demo1234");
        crearPerfil("Campo", "luis", "luis2024");
        Splash splash = abrir(Splash.class, inicio);
        Spinner perfiles = splash.findViewById(R.id.spinnerlistaperfiles);
        assertEquals(View.VISIBLE, perfiles.getVisibility());
        // Two profiles are created, and the spinner holds three entries.
        assertEquals(3, perfiles.getAdapter().getCount());
        // Entry 2 is the profile created second, so "luis" is the user name expected in the
        // preferences.
        perfiles.setSelection(2);
        esperarActividad(SplashEmpresas.class);
        assertEquals("luis", new Preferencias(splash, true).getNombreusuario());
    }

    @Test
    public void claveErroneaMuestraElErrorDelServicio() throws Exception {
        arrancarServidor("");
        abrir(Splash.class, inicio);
        siguiente();
        // The password "otra" differs from the "demo1234" used by the passing tests, so the login
        // service answers with an error.
        crearPerfil("Pruebas", "ana", "otra");
        abrir(Splash.class, inicio);
        abrir(SplashEmpresas.class, esperarActividad(SplashEmpresas.class));
        mainPlagiser main = abrir(mainPlagiser.class, esperarActividad(mainPlagiser.class));
        // The error view may not exist or be filled yet when the activity opens, so the test waits
        // for both before reading it.
        esperar(() -> main.findViewById(R.id.tvinformacionerror) != null
                && ((TextView) main.findViewById(R.id.tvinformacionerror)).getText().length() > 0);
        String texto = ((TextView) main.findViewById(R.id.tvinformacionerror)).getText().toString();
        assertTrue(texto, texto.contains("incorrect"));
    }
}
