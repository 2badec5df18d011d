/*
 * Edits the delivery observations ("obsentregatrbj") of a work record owned by the host MtoTrabajo
 * activity, and shows observations, zone to treat and "bichos" as read-only text. The record and
 * the read-only flag are taken from the activity in onCreate, so the fragment must be attached to
 * an MtoTrabajo. The editor is filled from row 0 of the record in onStart and written back in
 * onPause and saveData. A speech button appends the top recognized phrase to the editor.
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
import android.widget.TextView;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.bdcom.tablas.trabajo.CTrabajo;

import java.util.List;

/**
 *
 * A simple {@link Fragment} subclass.
 *
 */
public class frgObservacionesTrabajo extends Fragment {

    protected TextView fbichos;
    protected TextView fobservaciones;
    protected TextView fzonaatratar;
    protected EditText fobservacionesentregatrabajo;

    /**
     * This is the activity's own record, so writes through it change the data the activity holds.
     */
    protected CTrabajo fTrabajo;
    private Boolean fsoloLectura = false;

    public frgObservacionesTrabajo() {
        // Required empty public constructor
    }

    /**
     * Casts the host activity; any other activity fails with ClassCastException. It is protected
     * so subclasses can supply the record another way.
     */
    protected void assignRegistro() {
        fTrabajo = ((MtoTrabajo) getActivity()).getRegistro();
        fsoloLectura = ((MtoTrabajo) getActivity()).getSoloLectura();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assignRegistro();
    }

    @Override
    public void onStart() {
        final String c_CAAMPO_TEXTO = "obsentregatrbj";
        // Reloads the editor from the record each time the fragment starts. onPause writes the
        // editor back first, so edits survive a pause and restart.
        fobservacionesentregatrabajo.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, c_CAAMPO_TEXTO).toString());
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mto_observacionestrabajo, container, false);

        final String c_CAAMPO_ZONA_A_TRATAR = "zonaatratar";
        final String c_CAAMPO_OBSERVACIONES = "observaciones";
        final String c_CAAMPO_BICHOS = "bichos";


        // Inicializamos la vista, si el registro es de solo lectura deshabilitamos la edición
        fobservacionesentregatrabajo = (EditText) view.findViewById(R.id.etobservacionesentregatrabajo);
        fzonaatratar = (TextView) view.findViewById((R.id.tvzonaatratar));
        fbichos = (TextView) view.findViewById((R.id.tvbichos));
        fobservaciones = (TextView) view.findViewById((R.id.tvobservaciones));

        ImageButton btn_grabarvoz = (ImageButton) view.findViewById(R.id.btn_grabarvoz);
        btn_grabarvoz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciaReconocimiento();
            }
        });

        // The read-only fields are filled once, when the view is created, from row index 0.
        fobservaciones.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, c_CAAMPO_OBSERVACIONES).toString());
        fzonaatratar.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, c_CAAMPO_ZONA_A_TRATAR).toString());
        fbichos.setText(fTrabajo.getTrabajo().getFieldByNameFromIndex(0, c_CAAMPO_BICHOS).toString());

        // In read-only mode both the voice button and the editor are disabled.
        if (fsoloLectura) {
            btn_grabarvoz.setEnabled(false);
            fobservacionesentregatrabajo.setEnabled(false);
        }


        return view;
    }

    @Override
    public void onPause() {
        final String c_CAMPO_OBSERVACIONESENTRGETRABAJO = "obsentregatrbj";
        // Stores the editor text in the record whenever the fragment pauses, including before the
        // recognizer activity opens.
        fTrabajo.getTrabajo().getFieldByNameFromIndex(0, c_CAMPO_OBSERVACIONESENTRGETRABAJO).setValue(fobservacionesentregatrabajo.getText().toString());
        super.onPause();
    }

    /**
     * Uses free-form speech recognition. If no activity can handle the request, a toast shows the
     * error message.
     */
    private void iniciaReconocimiento() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);


        try {
            startActivityForResult(intent, constantes.SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Utilidades.muestraMensajeToast(getActivity(),"Error: " + e.getMessage());
        }
    }

    //Analizar los resultados del reconocimiento de voz y publicar las posibles palabras que se han dicho:
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the speech request code and a successful result.
        if (requestCode == constantes.SPEECH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            List<String> resultados = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (resultados.size()!=0) {
                String textoActual = fobservacionesentregatrabajo.getText().toString().trim();
                String nuevoTexto;
                // Appends on a new line after trimming: "a" plus "b" gives "a\nb", and an empty
                // editor gives just "b".
                if (textoActual.length()!=0) {
                    nuevoTexto = textoActual + "\n" +  resultados.get(0);
                }  else  {
                    nuevoTexto =  resultados.get(0);
                }
                fobservacionesentregatrabajo.setText(nuevoTexto);
                // Writes the appended text to the record at once rather than waiting for the next
                // onPause.
                saveData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void saveData() {
        final String c_CAMPO_OBSERVACIONESENTRGETRABAJO = "obsentregatrbj";
        // Guards against a call before onCreate or onCreateView has set these fields.
        if ( (fTrabajo!=null) && (fobservacionesentregatrabajo!= null) ) {
            fTrabajo.getTrabajo().getFieldByNameFromIndex(0, c_CAMPO_OBSERVACIONESENTRGETRABAJO).setValue(fobservacionesentregatrabajo.getText().toString());
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
