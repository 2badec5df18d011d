/*
 * Edits the free-text "otrosconceptos" value in the first row of the job record held by the host
 * MtoTrabajo activity, and lets the user dictate into it by voice. onCreate fetches the record and
 * the read-only flag from the activity before onCreateView uses the flag to disable input. onStart
 * copies the stored value into the text box, and onPause writes it back. Dictated text is appended
 * to the box and stored immediately.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.bdcom.tablas.trabajo.CTrabajo;

import java.util.ArrayList;

public class frgOtrosConceptos extends Fragment {

    /**
     * Job record shared with the host activity; the "otrosconceptos" field of its row 0 is read in
     * onStart and written in onPause and saveData.
     */
    protected CTrabajo fTrabajo;
    protected EditText fotrosconceptostrabajo;
    private Boolean fsoloLectura = false;

    /**
     * Obtiene el registro y el modo solo lectura
     */
    protected void assignRegistro() {

        // Because of these casts, the fragment only works inside an MtoTrabajo activity; any other
        // host throws ClassCastException.
        fTrabajo = ((MtoTrabajo) getActivity()).getRegistro();
        fsoloLectura = ((MtoTrabajo) getActivity()).getSoloLectura();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assignRegistro();
    }

    ;

    @Override
    public void onStart() {

        fotrosconceptostrabajo.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "otrosconceptos").toString());
        super.onStart();
    }

    ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflamos el layout para este fragmento
        View v = inflater.inflate(R.layout.mto_otrosconceptos, container, false);
        fotrosconceptostrabajo = (EditText) v.findViewById(R.id.etotrosconceptos);
        ImageButton voz = (ImageButton) v.findViewById(R.id.btn_grabarvoz);
        voz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciaReconocimiento();
            }
        });

        // Relies on onCreate having loaded the flag already, since the fragment lifecycle runs
        // onCreate before onCreateView.
        if (fsoloLectura) { // si estamos en modo solo lectura.

            voz.setEnabled(false);
            fotrosconceptostrabajo.setEnabled(false);

        }

        return v;
    }

    ;


    @Override
    public void onPause() {

        fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "otrosconceptos").setValue(fotrosconceptostrabajo.getText().toString());

        super.onPause();
    }

    ;

    private void iniciaReconocimiento() {

        // invocamos reconocimiento voz

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        try {
            startActivityForResult(intent, constantes.SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Raised when no app on the device handles the speech intent; the user only sees a
            // toast.
            Utilidades.muestraMensajeToast(getActivity(),"Error: " + e.getMessage());
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == constantes.SPEECH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // Only the first entry of the results list is used.
            if (thingsYouSaid.size() != 0) {

                String texto = fotrosconceptostrabajo.getText().toString().trim();

                // Each dictation goes on a new line after the trimmed existing text, so "  pipe
                // leak " plus "valve" becomes "pipe leak\nvalve", while an empty box simply takes
                // "valve".
                if (texto.length() != 0) texto += "\n" + thingsYouSaid.get(0);
                else texto = thingsYouSaid.get(0);

                fotrosconceptostrabajo.setText(texto);
                // Writes to the record at once instead of waiting for onPause.
                saveData();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void saveData() {

        // The null checks let this run before onCreate or onCreateView have assigned the record
        // and the text box.
        if (fTrabajo != null && fotrosconceptostrabajo != null)
            fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "otrosconceptos").setValue(fotrosconceptostrabajo.getText().toString());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
