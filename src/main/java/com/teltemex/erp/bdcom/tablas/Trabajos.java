/*
 * Gives typed read access to one row of the trabajos table through TablaBaseId's lookups by column
 * name. Text getters mostly call toString on the raw value, and integer flag columns become
 * Booleans. Through IMapa, getDireccionMapa turns the address columns into a geo URI for map apps.
 */
package com.teltemex.erp.bdcom.tablas;

import android.net.Uri;
import com.teltemex.erp.bdcom.modelo.IMapa;
import com.teltemex.erp.bdcom.modelo.TablaBaseId;

import java.util.Date;

public class Trabajos extends TablaBaseId implements IMapa {
	/**
	 * The client and client-local keys; getCliente and getLocalesCliente return the matching
	 * display text.
	 */
	public Integer getIdClientes()
	{return getValorAsInteger("idclientes");}
	public Integer getIdLocales()
	{return getValorAsInteger("idlocalescliente");}
	public String getCliente()
	{return getValor("clientes").toString();}
	public String getDireccion()
	{return getValorAsString("direccion").toString();}
	public String getPoblacion()
	{return getValor("poblacion").toString();}
	public String getProvincias()
	{return getValor("provincias").toString();}
	public String getCodigopostal()
	{return getValor("codigopostal").toString();}
	/**
	 * Formatted by the base-class helper. getFecharealAsDate returns the same fechareal value as a
	 * Date.
	 */
	public String getFechareal()
	{return getValorAsFechaString("fechareal");}
	public Date getFecharealAsDate()
	{return getValorAsDate("fechareal");}
	public String getFechateorica()
	{return getValorAsFechaString("fechateorica");}
	/**
	 * These getters return int, so the Integer from getValorAsInteger is unboxed.
	 */
	public int getInciNoVerifi()
	{return getValorAsInteger("incinoverifi");}
	public int getInciSiVerifi()
	{return getValorAsInteger("incisiverifi");}
    public int getOrden()
    {return getValorAsInteger("orden");}
    public String getEmailClientes()
	{return getValor("emailclientes").toString();}
	public String getNombreEmailClientes()
	{return getValor("nombreemailclientes").toString();}
	public String getEmailLocalesCliente()
	{return getValor("emaillocalescliente").toString();}
	public String getNombreEmailLocalesCliente()
	{return getValor("nombreemaillocalescliente").toString();}
	public String getEmailIntermediarios()
	{return getValor("emailintermediarios").toString();}
	public String getNombreEmailIntermediarios()
	{return getValor("nombreemailintermediarios").toString();}
	public String getEmailAgentes()
	{return getValor("emailagentes").toString();}
	public String getNombreEmailAgentes()
	{return getValor("nombreemailagentes").toString();}
	public String getObservaciones()
	{return getValorAsString("observaciones").toString();}
	public String getObsEntregaTrabajo()
	{return getValorAsString("obsentregatrbj").toString();}
	public String getLocalesCliente()
	{return getValor("localescliente").toString();}
	public String getIdTratamiento()
	{return getValor("idtratamientos").toString();}
	/**
	 * Flag columns count as true only when they equal 1, so a stored 2 reads as false.
	 */
	public Boolean getSehizo()
	{return (getValorAsInteger("sehizo")==1);}
	public Boolean getTareaIniciada()
	{return (getValorAsInteger("tareainiciada")==1);}
	public Boolean getAnulada()
	{return (getValorAsInteger("anulada")==1);}
	public Boolean getBloqueado()
	{return (getValorAsInteger("bloqueado")==1);}
	public Boolean getCerradoNoSeHizoConIncidencias()
	{return (getValorAsInteger("sehizo")==0 && getValorAsInteger("cerrado")==1 && getValorAsInteger("iddddincidencias")>1);}
	public String getHora()
	{return getValorAsHoraString("hora");}
	public String getHorafinprevista()
	{return getValorAsHoraString("horafinprevista");}
	public String getTipostrabajo()
	{return getValor("tipostrabajo").toString();}
	public Integer getIdUsuarios()
	{return getValorAsInteger("idusuarios");}
	public String getUsuarios()
	{return getValorAsString("usuarios");}

    public String getUsuariosWeb()
    {return getValorAsString("usuariosweb");}
    public Integer getIdUsuariosWeb()
    {return getValorAsInteger("idusuariosweb");}

    public String getBichos()
	{return getValorAsString("bichos").toString();}
	public Boolean getFirmado()
	{return (getValorAsInteger("firmado")==1);}
	/**
	 * Unlike the other flags, this test is greater than 0, so any positive tienedocumentos value,
	 * such as 3, counts as true.
	 */
	public Boolean getTieneDocumentos()
	{return (getValorAsInteger("tienedocumentos")>0);}
	public Boolean getTieneDiagnosis()
	{return (getValorAsInteger("tienediagnosis")==1);}
	public Boolean getTieneCertificado()
	{return (getValorAsInteger("tienecertificado")==1);}
	public Boolean getEntregadoDoc()
	{return (getValorAsInteger("entregadodoc")==1);}
	public Boolean getAtencionLocal()
	{return (getValorAsInteger("atencionlocal")==1);}



	public Trabajos()
	{
		// Binds the row to the trabajos table with idtrabajos as its id column.
		super("trabajos","idtrabajos");
	}
	
	public String toString() {
	    // The record id, then a space, then the titulo column, for example "12 " followed by the
	    // title.
	    return getIdRegistro() + " " + getRegistro().getAsString("titulo");
	}
	
	@Override
	public String getDireccionMapa() {
			// Each part is encoded on its own and then joined with a literal "+". For example,
			// 46001, Valencia and "Calle A 1" give "geo:0,0?q=46001+Valencia+Calle%20A%201".
			return "geo:0,0?q=" + Uri.encode(getCodigopostal()) + "+" + Uri.encode(getPoblacion()) + "+" + Uri.encode(getDireccion()); 
	}

}
