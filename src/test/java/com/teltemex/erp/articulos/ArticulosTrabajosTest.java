/*
 * Tests the list of articles used in works (option 24), reusing abrirOpcion and textos from
 * ArticulosTest. Each test sets the perfil field before calling abrirArticulosDeTrabajos, and
 * sesion() splices it into the shared session text. TABLAS holds three works and one product line
 * per work. Profile _id 1 as a worker should see the work lines of customer 1, and _id 2 as a
 * subcontractor those of premises 2. The header must show the profile's _titulo.
 */
package com.teltemex.erp.articulos;

import static com.teltemex.erp.articulos.ArticulosTest.abrirOpcion;
import static com.teltemex.erp.articulos.ArticulosTest.textos;
import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;

import java.util.Arrays;

/**
 * The articles used in works (option 24). A worker profile (type 2) sees those of the works
 * of its own customer, a subcontractor profile (type 7) those of its own premises.
 */
public class ArticulosTrabajosTest extends EntornoPruebas {

    /**
     * Must be set before abrirArticulosDeTrabajos runs, because sesion() reads it while the
     * session is built.
     */
    private String perfil = "";

    @Override
    protected String sesion() {
        return SESION.replace("\"idperfilweb\":1,\"activo\":1", "\"idperfilweb\":1,\"activo\":1," + perfil);
    }

    /**
     * Works 1 and 2 belong to customer 1 and work 3 to customer 2. Works 1, 2 and 3 are on
     * premises 1, 2 and 3. Each work has one product line: article 1 with quantity 2, article 2
     * with quantity 1 and article 3 with quantity 5.
     */
    static final String TABLAS = "\"articulos\":[{\"idarticulos\":1,\"titulo\":\"Gel cucarachas\"},{\"idarticulos\":2,\"titulo\":\"Cebo raticida\"},"
            + "{\"idarticulos\":3,\"titulo\":\"Spray avispas\"}],"
            + "\"undmedidas\":[{\"idundmedidas\":1,\"titulo\":\"Unidad\"}],"
            + "\"trabajos\":[" + trabajo(1, 1, 1) + "," + trabajo(2, 1, 2) + "," + trabajo(3, 2, 3) + "],"
            + "\"dddproductostrabajo\":[" + producto(1, 1, 1, 2) + "," + producto(2, 2, 2, 1) + "," + producto(3, 3, 3, 5) + "]";

    static String trabajo(int id, int idclientes, int idlocalescliente) {
        return "{\"idtrabajos\":" + id + ",\"titulo\":\"Trabajo " + id + "\",\"idclientes\":" + idclientes
                + ",\"idlocalescliente\":" + idlocalescliente + ",\"fechareal\":\"@hoy-2\"}";
    }

    static String producto(int id, int idtrabajos, int idarticulos, int cantidad) {
        return "{\"iddddproductostrabajo\":" + id + ",\"idtrabajos\":" + idtrabajos + ",\"idarticulos\":" + idarticulos
                + ",\"cantidad\":" + cantidad + ",\"idundmedidas\":1}";
    }

    private ListView abrirArticulosDeTrabajos(String titulo, int filas) throws Exception {
        arrancarServidor(TABLAS);
        mainPlagiser main = iniciarSesion();
        Fragment f = abrirOpcion(main, 24);
        assertEquals(titulo, ((TextView) f.getView().findViewById(R.id.tvobjetocabecera)).getText().toString());
        ListView lv = f.getView().findViewById(R.id.lvarticulos);
        // The test waits for the row count expected for the profile, so assertions run only once
        // the list is filled.
        esperar(() -> textos(lv, R.id.tvdescripcion).size() == filas);
        return lv;
    }

    @Test
    public void elTrabajadorVeLosArticulosDeLosTrabajosDeSuCliente() throws Exception {
        perfil = "\"idtiposperfilweb\":2,\"_id\":1,\"_titulo\":\"Bar Sol\"";
        ListView lv = abrirArticulosDeTrabajos("Bar Sol", 2);
        // Customer 1 owns works 1 and 2, so the list holds articles 1 and 2 and leaves out work
        // 3's article 3.
        assertEquals(Arrays.asList("1 - Gel cucarachas", "2 - Cebo raticida"), textos(lv, R.id.tvdescripcion));
        // Quantities are drawn as "quantity : unit": 2 for article 1 from work 1, 1 for article 2
        // from work 2.
        assertEquals(Arrays.asList("2 : Unidad", "1 : Unidad"), textos(lv, R.id.tvcantidad));
    }

    @Test
    public void laSubcontrataVeLosDeSuLocalYAbreElTrabajo() throws Exception {
        perfil = "\"idtiposperfilweb\":7,\"_id\":2,\"_titulo\":\"Obrador Triana\"";
        ListView lv = abrirArticulosDeTrabajos("Obrador Triana", 1);
        // Premises 2 hold only work 2, so its single line, article 2, is the only row.
        assertEquals(Arrays.asList("2 - Cebo raticida"), textos(lv, R.id.tvdescripcion));

        lv.performItemClick(null, 0, 0);
        Intent trabajo = esperarActividad(MtoTrabajo.class);
        // Tapping the row opens the work it came from (id 2), with its extras passed as strings.
        assertEquals("2", trabajo.getStringExtra("idtrabajos"));
        assertEquals("true", trabajo.getStringExtra("mtosolover"));
    }
}
