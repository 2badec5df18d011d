/*
 * Tests the company choice that follows profile creation. sesion() adds a second company and links
 * user 1 to it in the session JSON, so the company spinner offers more than one entry. Selecting
 * an entry opens the main activity and stores the company id. The test then checks that the zonas
 * rows served were written to the local database, and that option 102 leads back to Splash.
 */
package com.teltemex.erp.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Spinner;

import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EmpresasTest extends EntornoPruebas {

    @Override
    protected String sesion() {
        // Each added row is placed first by replacing the opening bracket of its array; the
        // trailing comma assumes the array already holds at least one row.
        return SESION.replace("\"usuarioswebempresa\":[", "\"usuarioswebempresa\":[{\"idusuarioswebempresa\":2,\"idusuariosweb\":1,\"idempresa\":2},")
                .replace("\"empresa\":[", "\"empresa\":[{\"idempresa\":2,\"titulo\":\"Higiene Norte S.A.\",\"telefono1\":\"944000001\",\"telefono2\":\"\"},");
    }

    @Test
    public void eligeEmpresaCargaLasTablasAuxiliaresYPuedeCambiarDeEmpresa() throws Exception {
        arrancarServidor("\"zonas\":[{\"idzonas\":1,\"titulo\":\"Centro\"},{\"idzonas\":2,\"titulo\":\"Aljarafe\"}]");
        Intent inicio = new Intent(RuntimeEnvironment.getApplication(), Splash.class);
        abrir(Splash.class, inicio);
        // The first open has no profiles and moves on; the profile is then created and Splash is
        // reopened to follow the path that uses it.
        siguiente();
        crearPerfil("Pruebas", "ana", "demo1234");
        abrir(Splash.class, inicio);
        SplashEmpresas empresas = abrir(SplashEmpresas.class, esperarActividad(SplashEmpresas.class));
        Spinner lista = empresas.findViewById(R.id.spinnerlistaempresas);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getAdapter().getCount());
        lista.setSelection(2);
        mainPlagiser main = abrir(mainPlagiser.class, esperarActividad(mainPlagiser.class));
        assertEquals("1", new Preferencias(main, true).getIdEmpresa());

        // The served zonas rows (ids 1 and 2) are read back from the local database, so a count of
        // 2 shows the auxiliary tables were stored after the company was chosen.
        DBAdaptador bd = DBAdaptador.getInstance();
        bd.open(AgoraERP.getAppContext());
        Cursor c = bd.getDb().rawQuery("SELECT titulo FROM zonas ORDER BY idzonas", null);
        assertEquals(2, c.getCount());
        // The cursor is closed before the test goes on, so the query does not leave it open.
        c.close();

        // Option 102 must start Splash again, which is how the user changes company.
        pulsarOpcion(main, 102);
        assertNotNull(esperarActividad(Splash.class));
    }
}
