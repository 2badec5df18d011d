/*
 * Declares one check of whether a fragment's data is valid.
 */
package com.teltemex.interfaces;

public interface iFragmentoValidable {

    public boolean sonValidosLosDatos();
}
