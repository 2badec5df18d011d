package com.teltemex.interfaces;

public interface iFragmentoMto {

    void recargarDatos();
    void cancelaEdicion();
    /**
     * Numeric arguments are Integer, so null can be passed, unlike setAccionMto's int.
     */
    void cargarDatosAux(String cTabla, Integer idtabla, String nombreFichero, Integer cualForm, Integer nAccionWeb, Integer flecha, Integer sincronizar);
    void setAccionMto(int nMto);
    Boolean borrar();
    Boolean guardar();
    void enEdicion(Boolean bEdita);
}
