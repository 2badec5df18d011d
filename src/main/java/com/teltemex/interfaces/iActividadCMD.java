/*
 * Declares a host that runs named commands for an iFragmentoCMD, holds parameters and a filter
 * string, and shows messages, error fragments and a progress dialog.
 */
package com.teltemex.interfaces;

public interface iActividadCMD {

    public void ejecutaElComando(String comando, iFragmentoCMD frag);
    public void prepararElComando();
    public boolean hayErrores();
    public iFragmentoCMD getFragmentoCMD();
    public void muestraMensaje(String mensaje);
    public void muestraFragmentoError(String mensaje);

    public void addElParametro(String p, String valor);
    public String getFiltro();
    public void setFiltro(String s);

    public void ejecutaComandoDescargaArchivoGestionDocumental(String comando, iFragmentoCMD frag);

    public void showProgressDialog(Boolean bShow);
}
