/*
 * Adds an id field name to TablaBase, defaulting to "id" plus the table name, and reads the id
 * from the record.
 */
package com.teltemex.erp.bdcom.modelo;

public abstract class TablaBaseId extends TablaBase implements ITablasId {
    private String CampoId;

    /**
     * An empty campoid gives "id" plus the table name, so table clientes gives idclientes.
     */
    public TablaBaseId(String tabla, String campoid){
        super(tabla);
        if(campoid.length()==0){
            this.CampoId = "id" + this.getNombreTabla();
        }else{
            this.CampoId = campoid;
        }
    }

    @Override
    public String getNombreCampoId() {
        return this.CampoId;
    }

    @Override
    public Integer getIdRegistro() {
        return this.getRegistro().getAsInteger(this.getNombreCampoId());
    }
}
