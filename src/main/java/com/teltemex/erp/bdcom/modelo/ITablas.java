/*
 * Contract for a named table whose record is exposed as Android ContentValues.
 */
package com.teltemex.erp.bdcom.modelo;

import android.content.ContentValues;

public interface ITablas {
    String getNombreTabla();
    ContentValues getRegistro();
}
