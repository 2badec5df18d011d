/*
 * Declares a maintenance fragment that reloads data, starts or cancels editing, and saves or
 * deletes with a Boolean result.
 */
package com.teltemex.interfaces;

public interface iFragmentoMto {

    void recargarDatos();
    void cancelaEdicion();
    void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5);
    void setAccionMto(int nMto);
    Boolean borrar();
    Boolean guardar();
    void enEdicion(Boolean bEdita);
}
