/*
 * Declares a fragment that receives command results as a JSONObject, plus progress updates and
 * cancellation, and reports whether it allows editing, deleting and filtering.
 */
package com.teltemex.interfaces;

import org.json.JSONObject;

public interface iFragmentoCMD {



    public Boolean editable();
    public Boolean borrable();
    public Boolean lupafiltrable();
    public Boolean filtrable();
    public void resultadoComando (JSONObject salida);
    void filtro(String texto);
    void procesoCancelado();
    public void actualizaProgreso(Integer progreso);


}
