/*
 * Tests the profile screens against the PerfilRepo store. ConfigPerfiles lists profiles and starts
 * ConfigPerfilesDetail, which saves, edits and deletes them. Its access-code dialog, followed by a
 * privacy dialog, creates a profile from the server's reply. Every test starts after the Splash
 * screen has been opened and advanced once, and results are read straight from the repository
 * rather than from the screens.
 */
package com.teltemex.erp.preferencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.Splash.Splash;
import com.teltemex.erp.bdcom.tablas.Perfiles.PerfilRepo;
import com.teltemex.erp.bdcom.tablas.Perfiles.Perfiles;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

public class PerfilesTest extends EntornoPruebas {

    /**
     * Created per test in primerArranque, after the Splash start.
     */
    private PerfilRepo repo;

    @Before
    public void primerArranque() {
        // The first start makes the profiles table, as on a new install.
        abrir(Splash.class, new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        siguiente();
        repo = new PerfilRepo(RuntimeEnvironment.getApplication());
    }

    private ConfigPerfilesDetail detalle(int id) {
        // The profile to show travels as an int extra named idperfiles.
        return abrir(ConfigPerfilesDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfigPerfilesDetail.class).putExtra("idperfiles", id));
    }

    private static void escribir(ConfigPerfilesDetail d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }


    @Test
    public void anadeEditaYBorraUnPerfil() {
        ConfigPerfiles lista = abrir(ConfigPerfiles.class, new Intent(RuntimeEnvironment.getApplication(), ConfigPerfiles.class));
        // The add button starts the detail screen; its Intent is taken from the shadow and the
        // screen is then opened for real.
        lista.findViewById(R.id.btnAdd).performClick();
        Intent nuevo = shadowOf(lista).getNextStartedActivity();
        ConfigPerfilesDetail d = abrir(ConfigPerfilesDetail.class, nuevo);
        escribir(d, R.id.ettitulo, "Oficina");
        escribir(d, R.id.etservidor, "http://127.0.0.1");
        escribir(d, R.id.etnombreusuario, "ana");
        d.findViewById(R.id.btnSave).performClick();
        confirmar();
        // Exactly one profile must exist after the first save. Its id comes back as text in the
        // map and is parsed for the later steps.
        List<Map<String, String>> perfiles = (List) repo.getPerfilList();
        assertEquals(1, perfiles.size());
        int id = Integer.parseInt(perfiles.get(0).get("idperfiles"));

        // A newly opened list must show the saved profile as its only row.
        ConfigPerfiles otra = abrir(ConfigPerfiles.class, new Intent(RuntimeEnvironment.getApplication(), ConfigPerfiles.class));
        ListView lv = otra.getListView();
        assertEquals(1, lv.getAdapter().getCount());

        d = detalle(id);
        // The detail screen loads the stored user name for that id.
        assertEquals("ana", ((EditText) d.findViewById(R.id.etnombreusuario)).getText().toString());
        escribir(d, R.id.ettitulo, "Campo");
        d.findViewById(R.id.btnSave).performClick();
        confirmar();
        // The rename is checked in the repository, not on screen.
        assertEquals("Campo", repo.getPerfilById(id).titulo);

        detalle(id).findViewById(R.id.btnDelete).performClick();
        confirmar();
        // After deletion getPerfilById still returns an object, which is empty.
        assertTrue(repo.getPerfilById(id).isEmpty());
    }

    @Test
    public void elCodigoDeAccesoCreaElPerfil() throws Exception {
        arrancarServidor("");
        // The setting points the service at this machine.
        Preferencias p = new Preferencias(RuntimeEnvironment.getApplication(), false);
        // The settings point the access-code request at the local test server and its port. They
        // must be saved before the list opens.
        p.setServidoragedum("0");
        p.setServidor("http://127.0.0.1");
        p.setPuerto(String.valueOf(servidor.getPuerto()));
        p.setAlias("erp");
        p.save();
        ConfigPerfiles lista = abrir(ConfigPerfiles.class, new Intent(RuntimeEnvironment.getApplication(), ConfigPerfiles.class));
        lista.findViewById(R.id.btntengocodigo).performClick();
        esperar(() -> lista.getFragmentManager().findFragmentByTag("dialogtengocodigo") != null);
        android.app.DialogFragment codigo = (android.app.DialogFragment) lista.getFragmentManager().findFragmentByTag("dialogtengocodigo");
        StringBuilder hex = new StringBuilder();
        // Each character becomes two lowercase hex digits; for example ':' (58) becomes "3a", so
        // the 8-character text is entered as 16 digits.
        for (char c : "7f3a2c:1".toCharArray()) hex.append(String.format("%02x", (int) c));
        ((EditText) codigo.getDialog().findViewById(R.id.etcodigo)).setText(hex);
        codigo.getDialog().findViewById(R.id.btnaceptar).performClick();
        // Accepting the code opens the privacy dialog, and the profile is only written once that
        // dialog is accepted.
        esperar(() -> lista.getFragmentManager().findFragmentByTag("dialogobservaciones") != null);
        android.app.DialogFragment privacidad = (android.app.DialogFragment) lista.getFragmentManager().findFragmentByTag("dialogobservaciones");
        privacidad.getDialog().findViewById(R.id.btnaceptar).performClick();
        // The wait ends when the repository holds one profile.
        esperar(() -> repo.getPerfilList().size() == 1);
        Perfiles perfil = repo.getPerfilById(Integer.parseInt(repo.getPerfilList().get(0).get("idperfiles")));
        // The user name and password are read from the created profile.
        assertEquals("ana", perfil.nombreusuario);
        assertEquals("demo1234", perfil.claveusuario);
    }

    @Test
    public void sinTituloNoSeGuarda() {
        // The form is opened with id 0 and the title then cleared.
        ConfigPerfilesDetail d = detalle(0);
        escribir(d, R.id.ettitulo, "");
        d.findViewById(R.id.btnSave).performClick();
        esperar(() -> true);
        // Nothing is written when the title is empty.
        assertEquals(0, repo.getPerfilList().size());
        // The refusal dialog's message includes the app's required-field text.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(d.getString(R.string.datoobligatorio)));
    }
}
