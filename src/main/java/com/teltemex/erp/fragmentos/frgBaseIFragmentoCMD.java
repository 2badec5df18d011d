package com.teltemex.erp.fragmentos;

import android.app.Activity;
import android.app.Fragment;

import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoCMD;

/** frgBaseIFragmentoCMD es la clase base para implementar el fragmento de línea de comando
 * y facilita todas las llamadas respuestas a las actividades se se desarrollen con líneas de comando
*/
public abstract class frgBaseIFragmentoCMD extends Fragment implements iFragmentoCMD {

    /**
     * Both flags are Boolean wrappers that onStart unboxes, so the setters must not be given null.
     */
    private Boolean fejecutarComandoInicioEnOnStart, fforzarEjecucionComandoInicioDespuesProcesoComandoInicio;

    //region "propiedades"
    public Boolean isEjecutarComandoInicioEnOnStart() {
        return fejecutarComandoInicioEnOnStart;
    }
    public void setEjecutarComandoInicioEnOnStart(Boolean ejecutarComandoInicioEnOnStart) {
        this.fejecutarComandoInicioEnOnStart = ejecutarComandoInicioEnOnStart;
    }

    public frgBaseIFragmentoCMD() {
        // Both flags start true, so by default the start command runs on every onStart.
        fforzarEjecucionComandoInicioDespuesProcesoComandoInicio=fejecutarComandoInicioEnOnStart=true;
    }

    protected void setforzarEjecucionComandoInicioDespuesProcesoComandoInicio(Boolean forzarEjecucionComandoInicioDespuesProcesoComandoInicio) {
        this.fforzarEjecucionComandoInicioDespuesProcesoComandoInicio = forzarEjecucionComandoInicioDespuesProcesoComandoInicio;
    }

    //endregion

    //region "metodos"
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // la actividad llamadora debe implementar iActividadCMD
        if (!(activity instanceof iActividadCMD)) {
            // Failing at attach time guarantees that later casts of getActivity() to iActividadCMD
            // succeed.
            throw new ClassCastException(activity.toString()
                    + " La actividad llamadora debe implementar iActividadCMD");
        }




    }


    @Override
    public void onStart() {
        super.onStart();
        // procesamos el evento on Start. Ejecutamos el comando inicio.
        if (isEjecutarComandoInicioEnOnStart()) {
            ejecutaComandoInicio();
        }
        // With the force flag set, the start command is re-enabled after each onStart. Setting the
        // run flag to false then skips only one start.
        if (fforzarEjecucionComandoInicioDespuesProcesoComandoInicio){
            fejecutarComandoInicioEnOnStart=true;
        }

    }

    /**
     * el usuario debe sobrecargar este método con la implementación necesaria
     *
     */
    protected void ejecutaComandoInicio()
    { // esto se ejecuta en el método onStart y el usuario debe sobreescribirlo
       // This default only shows a warning through the activity. Subclasses override it with the
       // real start command.
       iActividadCMD actividad= ((iActividadCMD) getActivity());
        actividad.muestraMensaje("Este método debe estar sobrecargado en el fragmento operativo");
    }

    // facilita la obtención de un campo del registro y por si hay problemas con los getfield, findField, etc
    protected String getValorDesdeRegistro(CTFieldList registro, String campo){
        // Returns null when the record is null or does not contain the field.
        if ((registro!=null) && (registro.findField(campo))){
            return registro.getField(campo).asString();
        }
        return null;
    }

    //endregion


}
