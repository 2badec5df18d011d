/*
 * Hosts a single maintenance fragment for one job. onCreate reads the job key, an optional
 * detected-species key, the opcionmto code and the read-only flag from the extras. cargaFragmento
 * then maps the code to a title and a fragment, stores the fragment in the inherited fragmentoCMD
 * and places it in frame_container. Codes 1 to 12 are handled, and any other code logs and shows
 * an alert instead. getIDFrameContainer reports the same container to actividadBaseFragmentos.
 */
package com.teltemex.erp.actividadesErp.Trabajo;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadBaseFragmentos;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoCertificado;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoConceptos;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoEspeciesDetectadas;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoIdentificacion;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoIncidencias;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoMedidasControlYObservaciones;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoMedidasCorrectoras;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoProductos;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoPuntosCriticos;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisCertificadoTecnicos;
import com.teltemex.erp.fragmentos.Trabajo.frgMtoDiagnosisTareaInicial;

/**
 * fragmentoCMD and showAlertDialog come from actividadBaseFragmentos; this class only chooses
 * which fragment fills the container.
 */
public class actividadMtoDiagnosisCertificado extends actividadBaseFragmentos {


    // Opción de mantenimiento que determina el fragmento a mostrar
    private int fopcion = -1  ;

    //Clave de la cabecera
    private int fidtrabajos = -1 ;

    //Clave de las especies detectadas
    private int fidtrespeciesdetectadas = -1 ;

    //Indica si hay que mostrar los datos en modo sololectura
    private boolean fsololectura = false ;

    //Indicamos que hay pendiente verificar
    private TextView       tvpendienteverificar     ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actividadmto_main);

        //Asignamos el label de que hay pendiente de verificar
        tvpendienteverificar = (TextView)findViewById(R.id.tvpendienteverificar) ;
        // The pending-verification label is hidden here, and nothing in this class shows it.
        tvpendienteverificar.setVisibility(View.INVISIBLE);

        //Obtenemos parámetros

        Bundle extras = getIntent().getExtras();
        // Both keys keep their default of -1 when the extras lack them; a missing job key later
        // stops cargaFragmento.
        if (Utilidades.existsKeyInBundle(extras, "idtrabajos")) {
            fidtrabajos = extras.getInt("idtrabajos");
        }
        if (Utilidades.existsKeyInBundle(extras, "idtrespeciesdetectadas")) {
            fidtrespeciesdetectadas = extras.getInt("idtrespeciesdetectadas");
        }
        // Read without a presence check; Bundle.getInt returns 0 for a missing key, and 0 matches
        // no case, so the error branch runs.
        fopcion         = extras.getInt("opcionmto");
        // Defaults to false, meaning editable. Only codes 8 and 10 pass this flag on, and every
        // other code gives its fragment false.
        fsololectura    = extras.getBoolean("mtosolover", false);

        //Cargamos el tipo de fragmento según la opción asignada
        cargaFragmento(extras) ;
    }


    private void cargaFragmento(Bundle extras) {
        // With no job key the screen shows an empty container and no message.
        if (fidtrabajos<0) return;

        //Iniciamos FragmentCMD a null para poder cargar el fragmento
        fragmentoCMD = null ;
        // fragmentoCMD was reset just above, so a code that matches no case leaves it null and
        // leads to the alert below.
        switch(fopcion) {
            case 1  : //Identificación
                setTitle(getResources().getString(R.string.diagnosisidentificacion));

                fragmentoCMD = frgMtoDiagnosisCertificadoIdentificacion.newInstance(fidtrabajos, false);
                break;

            case 2  : //Puntos Críticos
                setTitle(getResources().getString(R.string.diagnosispuntoscriticos));

                // Code 2 passes -1 as the species key, while code 7 passes fidtrespeciesdetectadas
                // to the same fragment class under a different title.
                fragmentoCMD = frgMtoDiagnosisCertificadoPuntosCriticos.newInstance(fidtrabajos, -1, false);
                break;

            case 3  : //Especies detectadas
                setTitle(getResources().getString(R.string.diagnosisespeciesdetectadas));

                fragmentoCMD = frgMtoDiagnosisCertificadoEspeciesDetectadas.newInstance(fidtrabajos, false);
                break;

            case 4  : //Observaciones
                setTitle(getResources().getString(R.string.medidasdecontroldirecto));

                fragmentoCMD = frgMtoDiagnosisCertificadoMedidasControlYObservaciones.newInstance(fidtrabajos, false);
            break;

            case 5  : //Medidas correctoras
                setTitle(getResources().getString(R.string.medidascorrectoras));

                fragmentoCMD = frgMtoDiagnosisCertificadoMedidasCorrectoras.newInstance(fidtrabajos, false);
            break;

            case 6  : //Certificado
                setTitle(getResources().getString(R.string.certificado));

                fragmentoCMD = frgMtoDiagnosisCertificadoCertificado.newInstance(fidtrabajos, false);
            break;

            case 7  : //Acceso a datos de especies detectadas en el listview del fragmento de especies detectadas
                setTitle(getResources().getString(R.string.especiesdetectadas));

                // Code 7 reuses the critical-points fragment with the species key from the extras,
                // which stays -1 when that key was not supplied.
                fragmentoCMD = frgMtoDiagnosisCertificadoPuntosCriticos.newInstance(fidtrabajos, fidtrespeciesdetectadas, false);
            break;

            case 8  : //Muestra los datos de la tarea inicial
                setTitle(getResources().getString(R.string.tarea));

                // Code 8 also selects the tareaInicial mode of frgMtoDiagnosisTareaInicial and
                // forwards the read-only flag.
                fragmentoCMD = frgMtoDiagnosisTareaInicial.newInstance(fidtrabajos, frgMtoDiagnosisTareaInicial.tareadOpcion.tareaInicial,  fsololectura);
            break;

            case 9  : //Muestra el fragmento para insertar/modificar incidencias
                setTitle(getResources().getString(R.string.incidencia));

                fragmentoCMD = frgMtoDiagnosisCertificadoIncidencias.newInstance(fidtrabajos, false);
            break;

            case 10 : //Muestra el fragmento para insertar/modificar productos del trabajo
                setTitle(getResources().getString(R.string.productos));

                // Code 10 forwards the read-only flag, so products open read-only when the task is
                // not started or is already done.
                fragmentoCMD = frgMtoDiagnosisCertificadoProductos.newInstance(fidtrabajos, fsololectura);
            break;

            case 11 : //Información de los conceptos y tarifas
                setTitle(getResources().getString(R.string.conceptos));

                fragmentoCMD = frgMtoDiagnosisCertificadoConceptos.newInstance(fidtrabajos, false); ;
            break;

            case 12 : //Aplicadores del trabajo
                setTitle(getResources().getString(R.string.aplicadorestrabajo));

                fragmentoCMD = frgMtoDiagnosisCertificadoTecnicos.newInstance(fidtrabajos, false); ;
            break;


        }

        // replace swaps out any fragment already in frame_container before the new one is shown.
        if (fragmentoCMD != null) {
            // Usar la clase Fragment Manager
            getFragmentManager().beginTransaction().replace(R.id.frame_container, (Fragment) fragmentoCMD).commit();
        }
        else {
            // The message carries the code, for example "Tipo: 0" when opcionmto was missing; it
            // is logged under the tag "Fragmentos" and also shown as an alert.
            String mensaje = "actividadMtoDiagnosisCertificado - No hay tipo de registro asociado y no se ha creado el fragmento > Tipo: " + String.valueOf(fopcion) ;
            Log.e("Fragmentos", mensaje);

            showAlertDialog(mensaje) ;
        }
    }

    @Override
    protected int getIDFrameContainer() {
        // This is the same id used in the replace above, so the base class and cargaFragmento work
        // on the same container.
        return  R.id.frame_container  ;
    }
}
