/*
 * Declares what each kind of sales document must provide: its master table name and header record,
 * detail lines, client, JSON text, map address, titles, its kind, a lot-control flag, a state
 * column, and accessors for the maintenance action and the validation message. It keeps no state
 * of its own.
 */
package com.teltemex.erp.bdcom.tablas;

import android.content.Context;

import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;

// Clase base para las clases que especializan las clases para cada tipo de documento para Ventas: presupuestos, pedidos, albaranes y facturas

public abstract class CDocumentoVentas {

    /**
     * One constant per document kind. Callers can branch on getTipoTablaVentas, and CAlbaranes
     * returns ttv_albaranes.
     */
    public enum tipotablaventas { ttv_presupuestos, ttv_pedidos, ttv_albaranes, ttv_facturas };

    abstract public String getNombreTablaMaestra();
    abstract public CTTableFieldList getRegistroDocumento();
    abstract public Integer getIdRegistroMaestro();
    abstract public CCliente getCliente();
    abstract public CTTableFieldList getDetalleventas();
    abstract public String getJSONString();
    abstract public String getDireccionMapaLocal();
    abstract public String getTituloDocumento(Context contexto);
    abstract public String getTextoParaTituloDocumento(Context contexto);
    abstract public tipotablaventas getTipoTablaVentas();
    abstract public boolean getControlLote();
    abstract public String getCampoEstado();
    abstract public int getAccionMto();
    abstract public void setAccionMto(int accionmto);
    abstract public String getmsgvalidadatos();
    abstract public void setmsgvalidadatos(String msgvalidadatos);
}
