/*
 * Fills each row of a work's concepts list with the concept's text and an icon. A deleted record
 * shows the deleted icon and any other record shows getIdIconToOK(). Field access and deletion
 * come from AdaptadorFilasTrabajo.
 */
package com.teltemex.erp.clases.adaptadores.trabajo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

/**
 * Lista de los conceptos de un trabajo (tabla dddconceptostrabajo). Las filas borradas se
 * muestran con el icono de borrado.
 */
public class AdaptadorConceptosTrabajo extends AdaptadorFilasTrabajo {

	public AdaptadorConceptosTrabajo(Context context, CTTableFieldList datos) {
		super(context, datos, R.layout.itemlistaconceptostrabajo);
	}

	@Override
	protected void setViewComponentes(CTFieldList registro, View vista) {
		TextView tvnombreconcepto = (TextView) vista.findViewById(R.id.tvnombreconcepto);
		// A record without the dddconceptos field shows an empty name, because getTexto returns ""
		// for a missing field.
		tvnombreconcepto.setText(getTexto(registro, "dddconceptos"));

		ImageView icono = (ImageView) vista.findViewById(getIdImageView());
		// The null check lets a layout without the icon view still show the concept name.
		if (icono != null) {
			icono.setImageResource(registro.isDeleted() ? R.drawable.ic_borrados : getIdIconToOK());
		}
	}

	@Override
	protected int getIdImageView() {
		return R.id.ivIconoConceptoTrabajo;
	}

	@Override
	protected int getIdIconToOK() {
		return R.drawable.ic_conceptos;
	}
}
