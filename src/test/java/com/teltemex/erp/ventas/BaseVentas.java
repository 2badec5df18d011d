/*
 * Builds the JSON rows the tests load into the local server, plus the Robolectric steps that drive
 * the sales screens. documento and linea return single row objects as text, which callers splice
 * into table arrays next to AUXILIARES before arrancarServidor; sesion widens the inherited login
 * data. The UI helpers wait on screen state through the inherited esperar and then click:
 * abrirOpcion opens a list fragment, esperarFilas and textoFila read it, and abrirFila opens
 * actividadMto, where pestana, menuMto and confirmar work. leerDelServicio posts straight to the
 * same server to check what a save stored.
 */
package com.teltemex.erp.ventas;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.teltemex.erp.EntornoPruebas;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.mainPlagiser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Shared helpers of the sales documents tests: data rows, drawer options, lists and reads. */
public abstract class BaseVentas extends EntornoPruebas {

    /** Lookup tables the sales screens name (states, series, warehouses...) and two customers. */
    protected static final String AUXILIARES =
            "\"clientes\":[{\"idclientes\":1,\"titulo\":\"Clientes contado\"},"
            + "{\"idclientes\":2,\"titulo\":\"Hotel Sol\",\"personacontacto\":\"Luis\",\"telefono\":\"954111222\",\"telefono2\":\"\","
            + "\"fax\":\"\",\"email\":\"sol@hotel.es\",\"direccion\":\"C/ Mar 1\",\"codigopostal\":\"41001\",\"poblacion\":\"Sevilla\","
            + "\"idprovincias\":0,\"provincias\":\"\",\"idpaises\":0,\"paises\":\"\",\"cif\":\"B41000002\",\"idnosconocenpor\":0,"
            + "\"nosconocenpor\":\"\",\"idintermediarios\":0,\"intermediarios\":\"\",\"idseries\":1,\"idformapagos\":0,\"formapagos\":\"\","
            + "\"idtransportistas\":0,\"transportistas\":\"\",\"dtoprontopago\":0,\"comentariocli\":\"\"}],"
            + "\"estadopresucli\":[{\"idestadopresucli\":1,\"titulo\":\"En curso\"},{\"idestadopresucli\":2,\"titulo\":\"Aceptado\"}],"
            + "\"estadopedidos\":[{\"idestadopedidos\":1,\"titulo\":\"Pendiente\"},{\"idestadopedidos\":2,\"titulo\":\"Servido\"}],"
            + "\"estadoalbacli\":[{\"idestadoalbacli\":1,\"titulo\":\"Pendiente\"},{\"idestadoalbacli\":2,\"titulo\":\"Facturado\"}],"
            + "\"estadofactcli\":[{\"idestadofactcli\":1,\"titulo\":\"Pendiente\"},{\"idestadofactcli\":2,\"titulo\":\"Cobrada\"}],"
            + "\"series\":[{\"idseries\":1,\"titulo\":\"A\"}],"
            + "\"sucursales\":[{\"idsucursales\":1,\"titulo\":\"Central\"}],"
            + "\"almacenes\":[{\"idalmacenes\":1,\"titulo\":\"Almacen central\"}],"
            + "\"apartados\":[{\"idapartados\":1,\"titulo\":\"Tratamientos\"}],"
            + "\"provincias\":[{\"idprovincias\":29,\"titulo\":\"Malaga\"},{\"idprovincias\":41,\"titulo\":\"Sevilla\"}],"
            + "\"paises\":[{\"idpaises\":1,\"titulo\":\"Espana\"}]";

    /**
     * A sales user: autoventa on (lists of orders, delivery notes and invoices offer "new") and the
     * web profile also has options 1001 (new invoices), 1002 (edit invoices) and 1003 (pass
     * delivery notes to invoices).
     */
    @Override
    protected String sesion() {
        // The inherited option text for 1 and 27 must occur verbatim inside SESION, since it is
        // the text replaced below. New entries go right after each array's opening bracket. The
        // quoted opcionesmovil pattern cannot match perfilwebopcionesmovil, which has no quote
        // before opcionesmovil.
        String o = opciones(1, 27);
        String extra = o.replace("\"opcionesmovil\":[", "\"opcionesmovil\":[{\"idopcionesmovil\":1001,\"titulo\":\"Facturar\"},"
                        + "{\"idopcionesmovil\":1002,\"titulo\":\"Modificar facturas\"},{\"idopcionesmovil\":1003,\"titulo\":\"Traspasos\"},")
                .replace("\"perfilwebopcionesmovil\":[", "\"perfilwebopcionesmovil\":["
                        + "{\"idperfilwebopcionesmovil\":1001,\"idperfilweb\":1,\"idopcionesmovil\":1001},"
                        + "{\"idperfilwebopcionesmovil\":1002,\"idperfilweb\":1,\"idopcionesmovil\":1002},"
                        + "{\"idperfilwebopcionesmovil\":1003,\"idperfilweb\":1,\"idopcionesmovil\":1003},");
        // If o is not found in SESION, the options stay as they were. The second replace adds
        // autoventa after every occurrence of activo set to 1. nuevoParaUnCliente relies on this
        // when it expects the new button to be visible.
        return SESION.replace(o, extra).replace("\"activo\":1,", "\"activo\":1,\"autoventa\":1,");
    }

    /**
     * A header row of a sales document (presuclic, pedclic, albaclic, factclic) with every column
     * its screens read, as the web service sends it; pairs "col", value override or add columns.
     */
    protected static String documento(String tabla, String estado, long id, Object... pares) {
        Map<String, Object> f = new LinkedHashMap<>();
        // The key column is id plus the table name, e.g. idalbaclic, and numero below repeats the
        // same id as text.
        f.put("id" + tabla, id);
        // Customer 2 is the fully described customer in AUXILIARES, and titulo below matches its
        // name.
        f.put("idclientes", 2);
        f.put("idlocalescliente", 0);
        f.put("localescliente", "");
        f.put("cliente", "");
        f.put("verificado", 1);
        f.put("pendienteverificar", 0);
        f.put("fecha", "@hoy");
        f.put("fechacaduca", "@hoy+15");
        // State 1 is the default. For estadoalbacli the column becomes idestadoalbacli, and state
        // 1 is Pendiente in AUXILIARES, so a list filtered on state 1 includes the row unless a
        // pair overrides it.
        f.put("id" + estado, 1);
        f.put("idejercicio", "2025");
        f.put("numero", String.valueOf(id));
        f.put("idseries", 1);
        f.put("idsucursales", 1);
        f.put("concepto", "Documento " + id);
        f.put("titulo", "Hotel Sol");
        // These totals agree with base and iva set further down: 100 plus 21 gives 121.
        f.put("total", 100.0);
        f.put("totaldocumento", 121.0);
        f.put("identidades", 0);
        f.put("idobjeto", 0);
        f.put("firmado", 0);
        f.put("idusuarios", 1);
        // Text columns default to empty. Two names depend on the table, e.g. emailalbaclic and
        // nombreemailalbaclic.
        for (String c : new String[] {"personacontacto", "telefono", "telefono2", "fax", "email", "direccion", "codigopostal",
                "poblacion", "provincias", "paises", "cif", "nosconocenpor", "actividades", "intermediarios", "formapagos",
                "formapagosabreviatura", "cajas", "transportistas", "agentes", "deparusr", "asunto", "condicionentrega",
                "observaciones", "obsinternas", "proyectos", "emailclientes", "nombreemailclientes", "emailintermediarios",
                "nombreemailintermediarios", "emailagentes", "nombreemailagentes", "email" + tabla, "nombreemail" + tabla,
                "textoerror"}) {
            f.put(c, "");
        }
        for (String c : new String[] {"idprovincias", "idpaises", "idnosconocenpor", "idactividades", "idintermediarios",
                "idformapagos", "idcajas", "idtransportistas", "idagentes", "iddeparusr", "idproyectos", "idgrupoclientes",
                "bultos", "iderror", "regimeniva", "recargocli", "activadtocomercial", "preciomayorista"}) {
            f.put(c, 0);
        }
        for (String c : new String[] {"descuento", "descuentopp", "irpf", "recfinanciero", "comision", "recargo", "importeirpf",
                "imprecfinan", "puntoverde", "imppuntoverde", "porcientoiva", "porcientore", "descuentodoccli"}) {
            f.put(c, 0.0);
        }
        f.put("idalmacenes", 1);
        f.put("base", 100.0);
        f.put("iva", 21.0);
        f.put("pu_decimales", 2);
        f.put("rs_decimales", 2);
        // Overrides are read as name and value pairs in order. A later pair replaces an earlier
        // one, a null value deletes the column, a trailing odd element is ignored, and a name that
        // is not a String throws ClassCastException. Example: concepto, Servicio enero replaces
        // Documento 1.
        for (int i = 0; i + 1 < pares.length; i += 2) {
            if (pares[i + 1] == null) f.remove((String) pares[i]);
            else f.put((String) pares[i], pares[i + 1]);
        }
        // Returns one object as text without brackets, so callers join rows with commas inside
        // their own array.
        return new JSONObject(f).toString();
    }

    /** A line of a document (detalleventas), linked by idX of the given master table. */
    protected static String linea(long id, String tabla, long iddoc, Object... pares) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("iddetalleventas", id);
        // Exactly one of the four master id columns gets iddoc and the rest get 0. A tabla outside
        // the four leaves them all 0, linking the line to no document.
        for (String t : new String[] {"presuclic", "pedclic", "albaclic", "factclic"}) f.put("id" + t, t.equals(tabla) ? iddoc : 0);
        f.put("idarticulos", 7);
        f.put("referencia", "REF7");
        f.put("descripcion", "Gel cucarachas");
        f.put("idclientes", 2);
        f.put("clientes", "Hotel Sol");
        f.put("fecha", "@hoy");
        // numero repeats iddoc, matching the numero documento writes for that id.
        f.put("numero", String.valueOf(iddoc));
        f.put("idalmacenes", 1);
        f.put("idapartados", 1);
        // The default amounts agree with each other. 2 units at preciobase 10 give base 20, 21% of
        // that is importeiva 4.2, and 20 plus 4.2 is importe 24.2; precio 12.1 is 10 with 21%
        // added.
        f.put("unidades", 2.0);
        f.put("cajas", 1.0);
        f.put("regalo", 0.0);
        f.put("preciobase", 10.0);
        f.put("precio", 12.1);
        f.put("porcientoiva", 21.0);
        f.put("importeiva", 4.2);
        f.put("base", 20.0);
        f.put("importe", 24.2);
        f.put("pendienteverificar", 0);
        f.put("usartablatemporal", 0);
        for (String c : new String[] {"apartados", "lotes", "propiedadart1", "propiedadart2", "detpropiedadart1", "detpropiedadart2",
                "almacenes", "almacenesdetalleventas", "observaciones", "concepto", "undmedidas"}) {
            f.put(c, "");
        }
        for (String c : new String[] {"idtipoimpuestos", "idlotes", "paralotes", "idpropiedadart1", "idpropiedadart2", "iddetpropiedadart1",
                "iddetpropiedadart2", "comisionable", "cambiardescventas", "idgrupoclientes", "regimeniva", "recargo", "preciomayorista",
                "activadtocomercial", "inpuestosincluidos", "activadtoclidetven", "saltoslinea", "grupo", "orden", "idtasas"}) {
            f.put(c, 0);
        }
        for (String c : new String[] {"descuentodoccli", "descuentodoc", "descuentolinea", "garantia", "porcientore", "importere",
                "puntoverde", "imppuntoverde", "costeactual", "pvpbaseminimo", "importetasa", "importetotaltasa"}) {
            f.put(c, 0.0);
        }
        f.put("idalmacenesdetalleventas", 1);
        f.put("pu_decimales", 2);
        f.put("rs_decimales", 2);
        f.put("tipocostearticulo", "1");
        // Same pair handling as documento: pairs apply in order, a later pair wins, null removes a
        // column, and an odd trailing element is ignored.
        for (int i = 0; i + 1 < pares.length; i += 2) {
            if (pares[i + 1] == null) f.remove((String) pares[i]);
            else f.put((String) pares[i], pares[i + 1]);
        }
        return new JSONObject(f).toString();
    }

    /** The article of the lines, a plain one: 666 answers the other columns the line screen reads. */
    protected static final String ARTICULOS = "\"articulos\":[{\"idarticulos\":7,\"titulo\":\"Gel cucarachas\",\"referencia\":\"REF7\","
            + "\"pvpbase\":10.0,\"pvp\":12.1,\"iva\":21.0,\"unidadescajaventa\":1,\"activo\":1}]";

    /** The calculator dialog the line screen shows: types the keys and accepts. */
    protected static void calculadora(android.app.Activity a, int... teclas) {
        // The dialog is found by fragment tag. This first wait covers the fragment being added,
        // and the next one its dialog view being built, before any key is pressed.
        esperar(() -> a.getFragmentManager().findFragmentByTag("dialogcalculadora") != null);
        android.app.DialogFragment d = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("dialogcalculadora");
        esperar(() -> d.getDialog() != null && d.getDialog().findViewById(R.id.btnaceptar) != null);
        // Each value is a view id of a key in the dialog, pressed in the given order.
        for (int t : teclas) d.getDialog().findViewById(t).performClick();
        d.getDialog().findViewById(R.id.btnaceptar).performClick();
        // Returns only after the fragment is removed, so callers go on with the screen and not the
        // dialog.
        esperar(() -> a.getFragmentManager().findFragmentByTag("dialogcalculadora") == null);
    }

    /** Clicks the drawer option with that menu option id and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T abrirOpcion(mainPlagiser main, int idopcion, String etiqueta) {
        pulsarOpcion(main, idopcion);
        // A one-element array lets the lambda keep the fragment it finds, since a captured local
        // must be effectively final.
        final Fragment[] f = new Fragment[1];
        // Both the tagged fragment and its view must exist, because callers go straight to
        // getView().findViewById.
        esperar(() -> (f[0] = main.getFragmentManager().findFragmentByTag(etiqueta)) != null && f[0].getView() != null);
        // Unchecked cast: a T that does not match the fragment's class fails with
        // ClassCastException where the caller assigns it.
        return (T) f[0];
    }

    /** Waits until the list shows n rows and returns it. */
    protected static ListView esperarFilas(View raiz, int idLista, int n) {
        ListView l = raiz.findViewById(idLista);
        // A wrong list id fails here, not as a null dereference inside the wait.
        assertNotNull(l);
        // Waits for exactly n rows, so it also serves to wait for a list to shrink.
        // listaPorEstadoAbreYGuarda uses this to go from 2 rows to 1 after filtering.
        esperar(() -> l.getAdapter() != null && l.getAdapter().getCount() == n);
        return l;
    }

    /** Taps row i of the list and opens the maintenance activity the list starts. */
    protected static actividadMto abrirFila(ListView l, int i) {
        // A row view is made from the adapter, so the click carries a view, the position and the
        // adapter's id for that row.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
        // The intent the list fires is captured and used to start actividadMto, and that instance
        // is returned.
        Intent intent = esperarActividad(actividadMto.class);
        return abrir(actividadMto.class, intent);
    }

    /** Text of the view with that id in row i of the list. */
    protected static String textoFila(ListView l, int i, int idVista) {
        // A fresh row view is built from the adapter, not read from a laid-out child. It reflects
        // the current data even after a reload or for a row off screen. The view with idVista must
        // be a TextView.
        View fila = l.getAdapter().getView(i, null, l);
        return ((android.widget.TextView) fila.findViewById(idVista)).getText().toString();
    }

    /** Text of the last toast the app showed (its own layout with tvmensaje). */
    protected static String textoToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Returns null when no toast has been shown, so a comparison like a literal's equals stays
        // false during a wait.
        if (t == null) return null;
        android.widget.TextView tv = t.getView() == null ? null : t.getView().findViewById(R.id.tvmensaje);
        // The app's own toasts give their tvmensaje text. A toast without that view falls back to
        // the plain toast text.
        return tv != null ? tv.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Long-presses a row of the list and taps the option of its context menu that starts with the text. */
    protected static void menuContextual(ListView lista, int posicion, String opcion) {
        // getChildAt takes a child index, which equals the list position only while the first row
        // is at the top. The wait makes sure that child exists.
        esperar(() -> lista.getChildCount() > posicion);
        lista.showContextMenuForChild(lista.getChildAt(posicion));
        // The context menu is taken as the latest AlertDialog, so it must be showing before its
        // items are read.
        esperar(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter a = d.getListView().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Items match by prefix, and the first matching item wins.
            if (((android.view.MenuItem) a.getItem(i)).getTitle().toString().startsWith(opcion)) {
                shadowOf(d).clickOnItem(i);
                esperar(() -> true);
                return;
            }
        }
        throw new AssertionError("no hay opcion " + opcion);
    }

    /** Selects a tab of the maintenance screen by its title. */
    protected static void pestana(android.app.Activity mto, String titulo) {
        android.app.ActionBar barra = mto.getActionBar();
        for (int i = 0; i < barra.getTabCount(); i++) {
            // Titles must match exactly. String.valueOf turns a null tab text into the word null.
            if (titulo.equals(String.valueOf(barra.getTabAt(i).getText()))) {
                barra.selectTab(barra.getTabAt(i));
                esperar(() -> true);
                return;
            }
        }
        throw new AssertionError("no hay pestana " + titulo);
    }

    /** Presses a button of the maintenance menu (grabar, editar, borrar...). */
    protected static void menuMto(actividadMto mto, int id) {
        android.view.MenuItem boton = botonMto(mto, id);
        // The button must exist and be visible, so a test also proves the action is offered before
        // using it.
        org.junit.Assert.assertTrue("el boton no se ofrece", boton != null && boton.isVisible());
        // The selection goes straight to the activity's handler instead of through a real menu
        // click.
        mto.onOptionsItemSelected(boton);
    }

    /** The button of the maintenance menu as the screen builds it now (visible or not). */
    protected static android.view.MenuItem botonMto(actividadMto mto, int id) {
        // A new menu is built through onCreateOptionsMenu on every call, so visibility reflects
        // the activity's current state, not a menu held by the action bar.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(mto);
        mto.onCreateOptionsMenu(menu);
        // Returns null when the screen defines no item with that id.
        return menu.findItem(id);
    }

    /**
     * List of a document type by state (idMenuEstado: state 1), open the row left with its lines,
     * edit the concept and save it: the stand-in keeps the change. Returns the main screen.
     */
    protected mainPlagiser listaPorEstadoAbreYGuarda(String tabla, String estado, int opcion, String etiqueta, int idMenuEstado,
            String cmdLeer) throws Exception {
        // Two documents are loaded. Id 1 is in state 2 with concept Pedido gel; id 2 keeps default
        // state 1 with Pedido trampas, and the single line belongs to id 2. Filtering on the state
        // item must therefore leave only id 2 with its line.
        arrancarServidor(AUXILIARES + ",\"" + tabla + "\":[" + documento(tabla, estado, 1, "concepto", "Pedido gel", "id" + estado, 2) + ","
                + documento(tabla, estado, 2, "concepto", "Pedido trampas") + "],"
                + "\"detalleventas\":[" + linea(1, tabla, 2) + "]");
        mainPlagiser main = iniciarSesion();
        android.app.Fragment lista = abrirOpcion(main, opcion, etiqueta);
        ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 2);
        // The icon shows a popup menu. The latest popup is fetched, and its listener is called
        // with the state item.
        lista.getView().findViewById(R.id.iviconomenu).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(idMenuEstado));
        esperarFilas(lista.getView(), R.id.lvdocumentos, 1);
        org.junit.Assert.assertEquals("Pedido trampas", textoFila(l, 0, R.id.tvconcepto));

        // Clicks position 0 without passing a row view.
        l.performItemClick(null, 0, 0);
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pet);
        // The screen is taken as ready once the action bar has its four tabs.
        esperar(() -> mto.getActionBar() != null && mto.getActionBar().getTabCount() == 4);
        ListView lineas = esperarFilas(mto.findViewById(android.R.id.content), R.id.lvdetalleventas, 1);
        org.junit.Assert.assertEquals("Gel cucarachas", textoFila(lineas, 0, R.id.tvdescripcion));
        // Edit mode comes first; the concept field is then checked for the stored value before it
        // is changed.
        menuMto(mto, R.id.action_editar);
        pestana(mto, "General");
        android.widget.EditText concepto = mto.findViewById(R.id.etconcepto);
        org.junit.Assert.assertEquals("Pedido trampas", concepto.getText().toString());
        concepto.setText("Pedido trampas y cebos");
        // After confirming, the wait on isFinishing keeps the read below from running before the
        // activity closes.
        menuMto(mto, R.id.action_grabar);
        confirmar();
        esperar(mto::isFinishing);
        // Document 2 is read back with the caller's command and its id column.
        JSONObject leido = leerDelServicio(cmdLeer, "id" + tabla, "2");
        org.junit.Assert.assertEquals("Pedido trampas y cebos", leido.getJSONArray(tabla).getJSONObject(0).getString("concepto"));
        // back in the list, an edited document is not opened again: the list reloads
        devolver(main, pet, mto);
        esperar(() -> textoFila(l, 0, R.id.tvconcepto).equals("Pedido trampas y cebos"));
        // Returns main so a caller can go on from the list screen.
        return main;
    }

    /**
     * New document from the list's button: the customer is chosen in the look-up of the General
     * tab (its data fill the form), a concept typed, and the save reaches the stand-in.
     */
    protected void nuevoParaUnCliente(String tabla, String estado, int opcion, String etiqueta, String cmdLeer) throws Exception {
        // Only document 1 exists, so the new document is read back below as id 2.
        arrancarServidor(AUXILIARES + ",\"" + tabla + "\":[" + documento(tabla, estado, 1) + "]");
        mainPlagiser main = iniciarSesion();
        android.app.Fragment lista = abrirOpcion(main, opcion, etiqueta);
        esperarFilas(lista.getView(), R.id.lvdocumentos, 1);
        View nuevo = lista.getView().findViewById(R.id.btnnuevoregistro);
        // The new button must be visible, which depends on autoventa being set in sesion.
        org.junit.Assert.assertEquals(View.VISIBLE, nuevo.getVisibility());
        nuevo.performClick();
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pet);
        esperar(() -> mto.findViewById(R.id.ivbuscarclientes) != null);
        mto.findViewById(R.id.ivbuscarclientes).performClick();
        elegirEnBuscador(mto, com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb.class, "Hotel Sol");
        android.widget.EditText serie = mto.findViewById(R.id.etseries);
        // Customer 2 has idseries 1, titled A in AUXILIARES. The series field showing A marks that
        // the chosen customer's data reached the form.
        esperar(() -> "A".equals(serie.getText().toString()));
        ((android.widget.EditText) mto.findViewById(R.id.etconcepto)).setText("Cebos roedores");
        menuMto(mto, R.id.action_grabar);
        confirmar();
        esperar(mto::isFinishing);
        // The first object of the table's array is the new document, and its customer must be 2.
        JSONObject d = leerDelServicio(cmdLeer, "id" + tabla, "2").getJSONArray(tabla).getJSONObject(0);
        org.junit.Assert.assertEquals("Cebos roedores", d.getString("concepto"));
        org.junit.Assert.assertEquals(2, d.getInt("idclientes"));
        // pull to refresh: the list shows the new document as the app saved it
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) lista).onRefresh();
        ListView l = esperarFilas(lista.getView(), R.id.lvdocumentos, 2);
        // The new document is expected as the second row, after document 1.
        org.junit.Assert.assertEquals("Cebos roedores", textoFila(l, 1, R.id.tvconcepto));
    }

    /**
     * Sends one command to the stand-in as the app does (user ana) and returns the first object of
     * its data, to read what the service has stored.
     */
    protected JSONObject leerDelServicio(String cmd, String... campos) throws Exception {
        // Fixed user, key and company fields go first. The command and field names are written as
        // given, and only the values are URL-encoded.
        StringBuilder b = new StringBuilder("cmd=" + cmd + "&nombreusuario=ana&claveusuario=6E9BECE1914809FB8493146417E722F6&idempresa=1");
        // Fields come as name and value pairs, and an odd trailing name is ignored.
        for (int i = 0; i + 1 < campos.length; i += 2) {
            b.append('&').append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
        }
        // The server listens on the loopback address at the port of the inherited servidor, so
        // arrancarServidor must have run first.
        URL url = new URL("http://127.0.0.1:" + servidor.getPuerto() + "/erp/iaerptab/v1/iaerptabcmd.php");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        // Closing the stream ends the request body before the response is read.
        try (OutputStream os = c.getOutputStream()) {
            os.write(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        // getInputStream throws IOException on an HTTP error status, which fails the test.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) r.write(buf, 0, n);
        }
        JSONObject j = new JSONObject(new String(r.toByteArray(), StandardCharsets.UTF_8));
        JSONArray data = j.optJSONArray("data");
        // Only the first element of data is returned. A missing or empty data gives an empty
        // object, so a caller's getJSONArray on it throws JSONException.
        return data == null || data.length() == 0 ? new JSONObject() : data.getJSONObject(0);
    }
}
