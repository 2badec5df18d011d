/*
 * Checks three settings screens by opening each one directly: the ConfigMenu preferences, the
 * Configuracion server form and the ConfigVersion page. Stored values are read back through a new
 * Preferencias on the screen's context, so assertions check what was saved rather than what a view
 * shows. The last test logs in first, then checks that the start-task preference offers, and
 * stores, the first main menu title.
 */
package com.teltemex.erp.preferencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.BuildConfig;
import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class AjustesTest extends EntornoPruebas {

    private static <T extends android.app.Activity> T abrir(Class<T> clase) {
        // Builds an explicit Intent for clase, with no extras.
        return abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase));
    }

    @Test
    public void elMenuDeAjustesGuardaLoQueSeFijaYRechazaLoNoValido() {
        ConfigMenu menu = abrir(ConfigMenu.class);
        EditTextPreference top = (EditTextPreference) menu.findPreference("topregistros");
        // The change listener decides validity: "-3" is refused and "50" is accepted. Calling the
        // listener does not store anything, which is why setText follows.
        assertFalse(top.getOnPreferenceChangeListener().onPreferenceChange(top, "-3"));
        assertTrue(top.getOnPreferenceChangeListener().onPreferenceChange(top, "50"));
        top.setText("50");
        // The value is read back as text from a new Preferencias.
        assertEquals("50", new Preferencias(menu, true).getTopregistros());
        Preference servidor = menu.findPreference("config_servidor");
        // Only the target class of the entry's Intent is checked; the screen is not opened.
        assertEquals(Configuracion.class.getName(), servidor.getIntent().getComponent().getClassName());
        assertEquals(ConfigVersion.class.getName(), menu.findPreference("config_version").getIntent().getComponent().getClassName());
    }

    @Test
    public void configuracionGuardaElServidorYExigeLosDatosObligatorios() {
        Configuracion c = abrir(Configuracion.class);
        ((EditText) c.findViewById(R.id.etservidor)).setText("");
        c.findViewById(R.id.bguardar).performClick();
        // With an empty server the save is refused and the screen stays open.
        assertFalse(c.isFinishing());
        ((EditText) c.findViewById(R.id.etservidor)).setText("http://127.0.0.1");
        ((EditText) c.findViewById(R.id.etpuerto)).setText("8099");
        ((EditText) c.findViewById(R.id.etnombreusuario)).setText("ana");
        ((EditText) c.findViewById(R.id.etclaveusuario)).setText("demo1234");
        c.findViewById(R.id.bguardar).performClick();
        // With server, port, user and password filled in, saving closes the screen.
        assertTrue(c.isFinishing());
        Preferencias p = new Preferencias(c, true);
        assertEquals("http://127.0.0.1", p.getServidor());
        // The port is stored and returned as text, not as a number.
        assertEquals("8099", p.getPuerto());
    }

    @Test
    public void versionYTareaDeInicioConLasOpcionesDelUsuario() throws Exception {
        ConfigVersion v = abrir(ConfigVersion.class);
        // The shown version must include the build's VERSION_NAME.
        assertTrue(((TextView) v.findViewById(R.id.tvversion)).getText().toString().contains(BuildConfig.VERSION_NAME));
        // the default central server is reached over HTTPS
        assertTrue(((TextView) v.findViewById(R.id.tvurlservidor)).getText().toString().startsWith("https://"));

        // An empty seed is enough, since only the login is needed here.
        arrancarServidor("");
        mainPlagiser main = iniciarSesion();
        // The drawer titles must be known before the start-task preference can list them.
        esperar(() -> mainPlagiser.getNavMenuTitlesVisibles().length > 0);
        ConfigMenu menu = abrir(ConfigMenu.class);
        CustomListPreferenceTareas tarea = (CustomListPreferenceTareas) menu.findPreference("tareainicio");
        String[] titulos = main.getResources().getStringArray(R.array.main_menu);
        // The preference's entries include the first title of the main_menu array.
        assertTrue(Arrays.asList(tarea.getEntries()).contains(titulos[0]));
        tarea.setValue(titulos[0]);
        // The value set on the preference is read back under the key tareainicio, with "" as the
        // default.
        assertEquals(titulos[0], new Preferencias(menu, true).getValue("tareainicio", ""));
    }
}
