package com.teltemex.erp.clases.adaptadores.trabajo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;

/**
 * Lista de los conceptos de un trabajo (tabla dddconceptostrabajo). Las filas borradas se
 * muestran con el icono de borrado.
 */
public class AdaptadorConceptosTrabajo extends AdaptadorTableFieldList {

	public AdaptadorConceptosTrabajo(Context context, CTTableFieldList datos) {
		super(context, datos, R.layout.itemlistaconceptostrabajo);
	}

	@Override
	protected void setViewComponentes(CTFieldList registro, View vista) {
		TextView tvnombreconcepto = (TextView) vista.findViewById(R.id.tvnombreconcepto);
		CTField concepto = registro.getField("dddconceptos");
		tvnombreconcepto.setText(concepto == null ? "" : concepto.asString());

		ImageView icono = (ImageView) vista.findViewById(getIdImageView());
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

	/**
	 * Un registro nuevo se quita de la tabla; uno ya grabado queda marcado como borrado.
	 */
	@Override
	public void deleteRecord(int index) {
		felementos.deleteRow(index);
		notifyDataSetChanged();
	}
}
