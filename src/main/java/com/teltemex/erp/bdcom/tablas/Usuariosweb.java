/*
 * Binds the usuariosweb table to TablaBaseId without naming an id column.
 */
package com.teltemex.erp.bdcom.tablas;

import com.teltemex.erp.bdcom.modelo.TablaBaseId;

public class Usuariosweb extends TablaBaseId {
		
	public Usuariosweb()
	{
		super("usuariosweb",null);
	}

}
