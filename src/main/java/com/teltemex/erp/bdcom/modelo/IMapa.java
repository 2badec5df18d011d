/*
 * Declares a single method, getDireccionMapa, that returns a string.
 */
package com.teltemex.erp.bdcom.modelo;

public interface IMapa {
    String getDireccionMapa();
}
