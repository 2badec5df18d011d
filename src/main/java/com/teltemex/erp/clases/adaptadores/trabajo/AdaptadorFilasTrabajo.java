package com.teltemex.erp.clases.adaptadores.trabajo;

import android.content.Context;

import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;

/**
 * Base de las listas de filas de un trabajo (productos, aplicadores, incidencias, conceptos): las
 * filas borradas siguen en la tabla marcadas como borradas.
 */
public abstract class AdaptadorFilasTrabajo extends AdaptadorTableFieldList {

	public AdaptadorFilasTrabajo(Context context, CTTableFieldList datos, int layout) {
		super(context, datos, layout);
	}

	// Texto del campo, vacío si el registro no lo trae.
	protected String getTexto(CTFieldList registro, String campo) {
		CTField field = registro.getField(campo);
		if (field == null) return "";
		return field.asString();
	}

	/**
	 * Un registro nuevo se quita de la tabla; uno ya grabado queda marcado como borrado, para
	 * enviar el borrado al grabar el trabajo o poder anularlo.
	 */
	@Override
	public void deleteRecord(int index) {
		felementos.deleteRow(index);
		notifyDataSetChanged();
	}
}
