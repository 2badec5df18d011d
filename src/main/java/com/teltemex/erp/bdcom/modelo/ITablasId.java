/*
 * Extends ITablas with the name of the id field and the record's id value.
 */
package com.teltemex.erp.bdcom.modelo;

public interface ITablasId extends ITablas {
    String getNombreCampoId();
    Integer getIdRegistro();
}
