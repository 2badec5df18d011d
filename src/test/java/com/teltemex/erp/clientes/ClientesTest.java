/*
 * Drives the customer screens end to end under Robolectric. Each test passes DATOS to
 * arrancarServidor, logs in with iniciarSesion, opens menu option 6 and works through the
 * lvclientes list and the actividadMto card; one test also uses LocalizacionActivity. Each started
 * screen is fetched with esperarActividad and launched with abrir. Its result goes back to the
 * starting screen through devolver before the list is checked again. The sesion field feeds the
 * overridden sesion() and must be set before iniciarSesion runs. The nested GeocoderDePrueba
 * shadow is installed only for the localization test, through @Config.
 */
package com.teltemex.erp.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Localizacion.LocalizacionActivity;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;

/** Customers. */
public class ClientesTest extends BaseClientes {

    /**
     * Two customers come from the cliente helper, plus one bank account for customer 10. The
     * replace gives customer 10 the note that the Observaciones tab asserts. It matches only an
     * empty observaciones field written exactly this way; if none is found the string stays
     * unchanged and the note check fails. Going by the assertions, the fourth cliente argument
     * picks the zone: 1 shows as Norte on the Comercial tab, and 2 is the only row left by the Sur
     * filter.
     */
    private static final String DATOS = AUXILIARES + ",\"clientes\":["
            + cliente(10, "Bar Pepe", "B10", 1, "Sevilla").replace("\"observaciones\":\"\"", "\"observaciones\":\"Llamar antes\"") + ","
            + cliente(11, "Hotel Sol", "B11", 2, "Dos Hermanas") + "],"
            + "\"cuentascliente\":[{\"idcuentascliente\":1,\"idclientes\":10,\"idsucursales\":1,\"cuentascliente\":\"ES12 0049 0001\"}]";

    @Test
    public void listaPorZonaYBusquedaAbreLaFichaConSusPestanasYGrabaElCambio() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 6);
        ListView lv = lista.getView().findViewById(R.id.lvclientes);
        // esperarFilas waits until the tvcliente texts of the rows equal these values, each
        // written as "id - name".
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol");

        // zone filter
        ComboBoxSelectListFromDB zonas = lista.getView().findViewById(R.id.cbzonas);
        // Sur leaves only customer 11, and (Todas) brings back both, so choosing a zone replaces
        // the previous filter instead of narrowing it further.
        elegir(zonas, "Sur");
        esperarFilas(lv, R.id.tvcliente, "11 - Hotel Sol");
        elegir(zonas, "(Todas)");
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol");

        // filter bar
        ((EditText) main.findViewById(R.id.tvfiltro)).setText("pepe");
        // The typed text only takes effect when the search icon is clicked. Lower-case "pepe"
        // still finds customer 10.
        main.findViewById(R.id.ivbuscarfiltro).performClick();
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe");

        // open it: general, commercial, notes, banks
        lv.performItemClick(null, 0, 0);
        // The item click only starts an intent; esperarActividad returns it and abrir launches the
        // card with it. pet is kept so devolver can route the card's result back to main for this
        // request.
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pet);
        // The card's fields exist only after it loads, so every read waits for ettitulo first.
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        assertEquals("Bar Pepe", ((EditText) mto.findViewById(R.id.ettitulo)).getText().toString());
        // edit is offered; delete is not (borrable() is false on these screens)
        assertTrue(shadowOf(mto).getOptionsMenu().findItem(R.id.action_editar).isVisible());
        assertFalse(shadowOf(mto).getOptionsMenu().findItem(R.id.action_borrar).isVisible());
        ActionBar barra = mto.getActionBar();
        List<String> pestanas = new java.util.ArrayList<>();
        for (int i = 0; i < barra.getTabCount(); i++) pestanas.add(barra.getTabAt(i).getText().toString());
        // With the full session there are five tabs in this order. Locales is the one the second
        // test removes by changing the profile.
        assertEquals(java.util.Arrays.asList("General", "Comercial", "Observaciones", "Bancos", "Locales"), pestanas);
        pestana(mto, 1);
        assertEquals("Norte", ((EditText) mto.findViewById(R.id.etzonas)).getText().toString());
        pestana(mto, 2);
        assertEquals("Llamar antes", ((EditText) mto.findViewById(R.id.etobservaciones)).getText().toString());
        pestana(mto, 3);
        LinearLayout cuentas = mto.findViewById(R.id.llcuentascliente);
        // The account row shows the branch label for idsucursales 1, then the account number. The
        // branch label is not in DATOS, so it comes from AUXILIARES.
        assertEquals("Banco Sur - Oficina 12", ((TextView) cuentas.getChildAt(0)).getText().toString());
        assertEquals("ES12 0049 0001", ((TextView) cuentas.getChildAt(1)).getText().toString());

        // edit and save: the list shows the change
        pestana(mto, 0);
        // action_editar switches the card to edit mode before the title is changed, and the second
        // test checks the same field is enabled after it.
        menuMto(mto, R.id.action_editar);
        ((EditText) mto.findViewById(R.id.ettitulo)).setText("Bar Pepe S.L.");
        // back while editing asks first, and "No" keeps the screen and the change
        mto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(mto.isFinishing());
        // Saving asks for confirmation, which confirmar accepts before the result is handed back.
        menuMto(mto, R.id.action_grabar);
        confirmar();
        // After devolver, main reloads the list and the edited title replaces the old one in row
        // 0.
        devolver(main, pet, mto);
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe S.L.");
    }

    /** The web profile of the session; one test takes option 7 (premises) away from it. */
    private String sesion = SESION;

    /**
     * Returns the field rather than the base profile, so a test that reassigns sesion before
     * iniciarSesion logs in with its changed profile. JUnit creates a new instance for each test,
     * so the change does not carry into other tests.
     */
    @Override
    protected String sesion() {
        return sesion;
    }

    /** Without option 7 the card has no premises tab, and editing it works all the same. */
    @Test
    public void sinAccesoALocalesLaFichaSeEdita() throws Exception {
        // Deletes the exact option-7 entry from SESION. It must match character for character, or
        // the profile stays unchanged and the four-tab check fails. It runs before
        // arrancarServidor and iniciarSesion so the session is built without that entry.
        sesion = SESION.replace("{\"idperfilwebopcionesmovil\":7,\"idperfilweb\":1,\"idopcionesmovil\":7},", "");
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 6);
        ListView lv = lista.getView().findViewById(R.id.lvclientes);
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol");
        lv.performItemClick(null, 0, 0);
        actividadMto mto = abrir(actividadMto.class, esperarActividad(actividadMto.class));
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        // Four tabs instead of five: only Locales is dropped, and edit mode still enables the
        // title.
        assertEquals(4, mto.getActionBar().getTabCount());
        menuMto(mto, R.id.action_editar);
        assertTrue(mto.findViewById(R.id.ettitulo).isEnabled());
    }

    @Test
    public void altaSinNombreSeRechazaYConNombreApareceEnLaLista() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 6);
        ListView lv = lista.getView().findViewById(R.id.lvclientes);
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol");

        // btnnuevoregistro starts the same actividadMto, empty.
        lista.getView().findViewById(R.id.btnnuevoregistro).performClick();
        Intent pet = esperarActividad(actividadMto.class);
        actividadMto mto = abrir(actividadMto.class, pet);
        esperar(() -> mto.findViewById(R.id.ettitulo) != null);
        // Saving the empty card shows an error dialog titled Error validación. Its message starts
        // with the two required fields, customer and CIF, each on its own line; startsWith allows
        // more lines after them. The card stays open.
        menuMto(mto, R.id.action_grabar);
        confirmar();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error validación", shadowOf(error).getTitle().toString());
        assertTrue(shadowOf(error).getMessage().toString(), shadowOf(error).getMessage().toString().startsWith("Cliente: Requerido\nCIF: Requerido\n"));
        assertFalse(mto.isFinishing());

        ((EditText) mto.findViewById(R.id.ettitulo)).setText("Talleres Ruiz");
        ((EditText) mto.findViewById(R.id.etcif)).setText("B12");
        menuMto(mto, R.id.action_grabar);
        confirmar();
        devolver(main, pet, mto);
        // The new customer gets id 12, one past the highest in DATOS. After the return the list
        // holds only it; clearing tvfiltro and searching again brings back all three.
        esperarFilas(lv, R.id.tvcliente, "12 - Talleres Ruiz");
        ((EditText) main.findViewById(R.id.tvfiltro)).setText("");
        main.findViewById(R.id.ivbuscarfiltro).performClick();
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol", "12 - Talleres Ruiz");
    }

    @Test
    @Config(shadows = GeocoderDePrueba.class)
    public void menuContextualYCapturaDeLaLocalizacion() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        Fragment lista = abrirOpcion(main, 6);
        ListView lv = lista.getView().findViewById(R.id.lvclientes);
        esperarFilas(lv, R.id.tvcliente, "10 - Bar Pepe", "11 - Hotel Sol");

        // Row 0's context menu offers a landline call whose label ends in 9550010, no mobile call,
        // and the Oportunidades and Intermediario entries.
        List<String> opciones = menuContextual(lv, 0);
        assertTrue(opciones.toString(), opciones.contains("Llamar al teléfono fijo: 95500" + 10));
        assertFalse(opciones.toString(), opciones.toString().contains("Llamar al móvil"));
        assertTrue(opciones.toString(), opciones.contains("Oportunidades") && opciones.contains("Intermediario"));
        // Capturar localización starts LocalizacionActivity. The location permission and the
        // enabled GPS provider are set before abrir, so the activity finds them as it starts.
        opcionContextual("Capturar localización");
        Intent pet = esperarActividad(LocalizacionActivity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocalizacionActivity loc = abrir(LocalizacionActivity.class, pet);
        // The fixed position is pushed through the shadowed LocationManager. GeocoderDePrueba
        // turns it into the address the screen waits for, and the latitude and longitude texts
        // show the same numbers.
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(37.3891);
        fijo.setLongitude(-5.9845);
        shadowOf(lm).simulateLocation(fijo);
        esperar(() -> "Calle Sierpes 1, Sevilla".equals(((TextView) loc.findViewById(R.id.textview_direccion)).getText().toString()));
        assertEquals("37.3891", ((TextView) loc.findViewById(R.id.textview_latitude)).getText().toString());
        assertEquals("-5.9845", ((TextView) loc.findViewById(R.id.textview_longitude)).getText().toString());
        // The capture button ends the screen, and devolver passes its result to main for pet,
        // after which the list reloads.
        loc.findViewById(R.id.idbotoncapturar).performClick();
        devolver(main, pet, loc);

        // the stored position is what the map option now shows, once the list has reloaded
        esperar(() -> {
            CTField lat = ((CTFieldList) lv.getAdapter().getItem(0)).getField("latitud");
            return lat != null && lat.asString().startsWith("37.3891");
        });
        // instalarMapas lets Ver mapa resolve to an activity. The next started intent carries a
        // geo URI built from the stored latitude and longitude.
        instalarMapas();
        menuContextual(lv, 0);
        opcionContextual("Ver mapa");
        Intent mapa = siguiente();
        assertTrue(String.valueOf(mapa), mapa.getData().toString().startsWith("geo:37.3891,-5.9845?"));
    }

    /** The device's geocoder: an address for any position. */
    @Implements(Geocoder.class)
    public static class GeocoderDePrueba {
        /**
         * Ignores max and returns exactly one Address with the fixed address line, copying back
         * the coordinates it was asked about.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int max) {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Calle Sierpes 1, Sevilla");
            a.setLatitude(latitud);
            a.setLongitude(longitud);
            return java.util.Collections.singletonList(a);
        }
    }
}
