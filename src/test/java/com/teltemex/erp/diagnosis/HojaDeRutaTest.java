/*
 * Checks the day's route sheet, menu option 4. Of the four task items the service holds, only the
 * two for user 1 dated today show at first. Tests filter by text, postpone and close items through
 * the list's long-press menu, switch the day with the date picker, and edit an item's notes. Each
 * action is confirmed by waiting on the rows' column values.
 */
package com.teltemex.erp.diagnosis;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.EditText;

import com.teltemex.erp.R;
import com.teltemex.erp.mainPlagiser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** The route sheet (task list) of the day. */
public class HojaDeRutaTest extends PasosUsuario {

    /**
     * Items 1 and 2 are today for user 1, item 3 tomorrow for user 1, and item 4 today for user 2;
     * only 1 and 2 appear on opening. States 1, 2 and 6 give the titles seen in the estadoitemslt
     * column.
     */
    static final String DATOS = "\"estadoitemslt\":[{\"idestadoitemslt\":1,\"titulo\":\"Pendiente\"},{\"idestadoitemslt\":2,\"titulo\":\"Cerrado\"},"
            + "{\"idestadoitemslt\":6,\"titulo\":\"Pospuesto\"}],"
            + "\"itemslistatareas\":["
            + "{\"iditemslistatareas\":1,\"idusuarios\":1,\"fecha\":\"@hoy\",\"hora\":\"@hora 09:00\",\"idestadoitemslt\":1,\"tituloobjeto\":\"Bar Pepe\",\"identidades\":1,\"idobjeto\":10,\"idclientes\":10,\"observaciones\":\"Llamar antes\"},"
            + "{\"iditemslistatareas\":2,\"idusuarios\":1,\"fecha\":\"@hoy\",\"hora\":\"@hora 11:00\",\"idestadoitemslt\":1,\"tituloobjeto\":\"Hotel Sol\",\"identidades\":2,\"idobjeto\":20,\"idclientes\":11,\"observaciones\":\"\"},"
            + "{\"iditemslistatareas\":3,\"idusuarios\":1,\"fecha\":\"@hoy+1\",\"hora\":\"@hora 09:00\",\"idestadoitemslt\":1,\"tituloobjeto\":\"Farmacia Luz\",\"identidades\":1,\"idobjeto\":12,\"idclientes\":12,\"observaciones\":\"\"},"
            + "{\"iditemslistatareas\":4,\"idusuarios\":2,\"fecha\":\"@hoy\",\"hora\":\"@hora 10:00\",\"idestadoitemslt\":1,\"tituloobjeto\":\"Otra ruta\",\"identidades\":1,\"idobjeto\":13,\"idclientes\":13,\"observaciones\":\"\"}]";

    private Fragment hojaDeRuta() throws Exception {
        arrancarServidor(DATOS);
        mainPlagiser main = iniciarSesion();
        return opcion(main, 4);
    }

    /** Picks another day in the list's date field, as the user does. */
    private static void elegirDia(Fragment f, int dias) {
        // The date field is a compound view whose inner btn_click opens the date picker, fetched
        // as the latest dialog.
        f.getView().findViewById(R.id.idfecha).findViewById(R.id.btn_click).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // dias counts from today, so 1 gives tomorrow; Calendar.add carries over month and year
        // ends.
        c.add(Calendar.DAY_OF_MONTH, dias);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Only the positive button applies the chosen date to the list.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void hojaDeRuta_listaFiltraPosponeYAbreElElemento() throws Exception {
        Fragment f = hojaDeRuta();
        AbsListView lista = f.getView().findViewById(R.id.idlistatareas);
        esperarFilas(lista, 2);
        assertEquals(Arrays.asList("Bar Pepe", "Hotel Sol"), columna(lista, "tituloobjeto"));
        assertEquals(Arrays.asList("Pendiente", "Pendiente"), columna(lista, "estadoitemslt"));

        EditText filtro = f.getActivity().findViewById(R.id.tvfiltro);
        filtro.setText("hotel");
        // "hotel" matching Hotel Sol shows the filter ignores case. The wait checks both the count
        // and the title, since the adapter changes asynchronously.
        esperar(() -> lista.getAdapter().getCount() == 1 && columna(lista, "tituloobjeto").equals(Arrays.asList("Hotel Sol")));
        filtro.setText("");
        esperarFilas(lista, 2);

        // postpone Bar Pepe to tomorrow (the dialog's default day)
        f.onContextItemSelected(menuContextual(R.id.idlistatareas, 4, 0));
        // Menu item 4 on row 0 (Bar Pepe) opens the postpone dialog found by its tag.
        DialogFragment posponer = dialogo(f.getActivity(), "dialogoposponer");
        ((EditText) posponer.getView().findViewById(R.id.etobservaciones)).setText("Cerrado por vacaciones");
        posponer.getView().findViewById(R.id.btnaceptar).performClick();
        // Once postponed, Bar Pepe leaves today's list, leaving only Hotel Sol.
        esperar(() -> columna(lista, "tituloobjeto").equals(Arrays.asList("Hotel Sol")));

        elegirDia(f, 1);
        esperarFilas(lista, 2);
        // Tomorrow's list holds Farmacia Luz plus the postponed Bar Pepe, first, in state
        // Pospuesto.
        assertEquals(Arrays.asList("Bar Pepe", "Farmacia Luz"), columna(lista, "tituloobjeto"));
        assertEquals("Pospuesto", columna(lista, "estadoitemslt").get(0));

        // tapping the item opens its notes, which can be changed
        lista.performItemClick(null, 0, 0);
        DialogFragment notas = dialogo(f.getActivity(), "dialogobservaciones");
        EditText texto = notas.getView().findViewById(R.id.etobservaciones);
        // Row 0's notes dialog shows the text given when postponing.
        assertEquals("Cerrado por vacaciones", texto.getText().toString());
        texto.setText("Volver el lunes");
        notas.getView().findViewById(R.id.btnaceptar).performClick();
        // The dialog must be gone before the refresh, so the list is read after the new notes are
        // saved.
        esperar(() -> f.getActivity().getFragmentManager().findFragmentByTag("dialogobservaciones") == null);
        ((com.teltemex.erp.fragmentos.listatareas.frgListaTareas) f).onRefresh(); // pull to refresh
        // Only a reload shows the changed notes in row 0.
        esperar(() -> "Volver el lunes".equals(columna(lista, "observaciones").get(0)));
    }

    @Test
    public void cerrarUnElemento_loQuitaDeLosPendientesYDejaElResto() throws Exception {
        Fragment f = hojaDeRuta();
        AbsListView lista = f.getView().findViewById(R.id.idlistatareas);
        esperarFilas(lista, 2);
        // Menu item 2 on row 0 closes Bar Pepe, which leaves the pending list and keeps Hotel Sol.
        f.onContextItemSelected(menuContextual(R.id.idlistatareas, 2, 0));
        esperarFilas(lista, 1);
        assertEquals(Arrays.asList("Hotel Sol"), columna(lista, "tituloobjeto"));
    }
}
