/*
 * Hosts a signature canvas for a work and exposes the captured image as a Base64 string.
 * onCreateView inflates the canvas_firma layout and creates a CanvasFirma in code inside its
 * RelativeLayout. Three spinners set pen color, pencil thickness (1 to 10) and compression
 * quality, and two buttons clear the canvas or start speech recognition. A recognized phrase comes
 * back through onActivityResult and its first result is handed to the canvas as text. ffirma is
 * only set in onCreateView, so getBitmap, setTexto and every listener depend on the view having
 * been created first.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.Utilidades;
import com.teltemex.components.CanvasFirma;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTFieldList;

import java.util.List;

public class frgFirmaTrabajo extends Fragment
{
    /**
     * Set from outside through setIdTrabajo and returned as text by getIdTrabajo.
     */
    protected int fidTrabajo;
    protected    CTFieldList fregistroTrabajo;
    protected ImageButton fbtn_clearfirma;
    protected ImageButton fbtn_grabarvoz;

    protected String getIdTrabajo()
    {
        return String.valueOf(fidTrabajo);
    }

    public void setIdTrabajo(int fidTrabajo) {
        this.fidTrabajo = fidTrabajo;
    }

    private  CanvasFirma ffirma = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {


        View view = inflater.inflate(R.layout.canvas_firma, container,false);

        RelativeLayout in_canvas = (RelativeLayout) view.findViewById(R.id.idcanvasfirma);

        Spinner spcolor = (Spinner) view.findViewById(R.id.spcolor);
        String[] items_colores = getResources().getStringArray(R.array.array_colores_firma);
        ArrayAdapter<String> adapter_colores = new ArrayAdapter<String>(getActivity(), R.layout.spinner_simple, items_colores);
        spcolor.setAdapter(adapter_colores);
        // The spinner position itself is passed to changeColor as the color index, so the order of
        // array_colores_firma must match the colors the canvas expects. The initial selection is
        // position 3.
        spcolor.setSelection(3);

        spcolor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                cambiaColor(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                cambiaColor(0);
            }
        });


        Spinner sppencil = (Spinner) view.findViewById(R.id.sppencil);
        // Builds the labels "1" to "10". Position i maps to thickness i + 1, so setSelection(5)
        // starts the spinner at "6" and thickness 6.
        String[] items_pencil = new String[10];

        for (int i = 0; i < items_pencil.length; i++)
            items_pencil[i] = String.valueOf(i + 1);

        ArrayAdapter<String> adapter_pencil = new ArrayAdapter<String>(getActivity(), R.layout.spinner_simple, items_pencil);
        sppencil.setAdapter(adapter_pencil);
        sppencil.setSelection(5);


        sppencil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                cambiaPencil(i + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, a thickness of 3 is used.
                cambiaPencil(3);
            }
        });


        fbtn_clearfirma = (ImageButton) view.findViewById(R.id.btn_clearfirma);

        fbtn_clearfirma.setOnClickListener(new View.OnClickListener() {
            public void onClick(View btn)
            {
                ffirma.clear();
            }
        });


        fbtn_grabarvoz = (ImageButton) view.findViewById(R.id.btn_grabarvoz);

        fbtn_grabarvoz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View btn) {
                reconoceTexto();

            }
        });


        ffirma = new CanvasFirma(getActivity());
        // The starting quality of 25 matches position 0, which the quality spinner selects below.
        ffirma.setCalidad(25);

        ffirma.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        in_canvas.addView(ffirma);


        Spinner spcalidad = (Spinner) view.findViewById(R.id.spcalidad);
        String[] items_calidad = getResources().getStringArray(R.array.array_calidad_firma);
        ArrayAdapter<String> adapter_calidad = new ArrayAdapter<String>(getActivity(), R.layout.spinner_simple, items_calidad);
        spcalidad.setAdapter(adapter_calidad);
        spcalidad.setSelection(0);

        spcalidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // position in the quality list -> compression quality
                int calidad = 25;

                // Maps position to quality as 1 → 50, 2 → 75 and 3 → 100. Position 0 and any
                // position above 3 keep the default 25.
                switch (i) {
                    case 1:
                        calidad = 50;
                        break;
                    case 2:
                        calidad = 75;
                        break;

                    case 3:
                        calidad = 100;
                        break;

                }

                ffirma.setCalidad(calidad);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return  view;


    }

    /**
     * Starts the platform speech recognizer with the free-form model. onActivityResult checks its
     * request code.
     */
    private void reconoceTexto()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // If the device has no activity for this intent, startActivityForResult throws
        // ActivityNotFoundException, and a toast shows the error message instead.
        try {
            startActivityForResult(intent, constantes.SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Utilidades.muestraMensajeToast(getActivity(),"Error: " + e.getMessage());
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the speech request is handled here; super is still called afterwards for every
        // request code.
        if (requestCode == constantes.SPEECH_REQUEST_CODE) {
            if (resultCode == getActivity().RESULT_OK) {
                List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // The recognizer orders its results best first, so only the first one is used. An
                // empty list leaves the canvas unchanged.
                if (results.size() != 0)
                {
                    String speechRes = results.get(0);
                    setTexto(speechRes);

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void cambiaColor(int color)
    {
        ffirma.changeColor(color);

    }

    private void cambiaPencil(int grosor)
    {

            ffirma.changePencilThickness(grosor);

    }

     public void disabledControls()
    {
    }

    public String getBitmap()
    {
        // Returns the canvas image in Base64 form, as produced by CanvasFirma.
        return ffirma.getBitmatBase64();
    }

    protected void setTexto(String texto)
    {
        ffirma.setText(texto);
    }


}
