/*
 * Shows the batch name, expiry date and stocks of each row of a query result. The base adapter
 * inflates the row layout and calls setViewComponentes for each position, and that method copies
 * three fields of the row into three text views.
 */
package com.teltemex.erp.clases.adaptadores;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

/**
 * adaptador generico que muestra el lote, la fecha de caducidad
 * y los stocks de cada registro
 *
 */
public class AdaptadorGenericoTituloLotes extends AdaptadorTableFieldList {

	public AdaptadorGenericoTituloLotes(Context context, CTTableFieldList datos, int layout) {
		super(context, datos, layout);
	}
	
	/**
	 * Both icon ids are 0, meaning no image view and no icon.
	 */
	@Override
	protected int getIdImageView() {
		return 0;
	}

	@Override
	protected int getIdIconToOK() {
		return 0;
	}

	@Override
	protected void setViewComponentes(CTFieldList registro, View vista) {
		TextView tvtitulo = (TextView) vista.findViewById(R.id.tvlote);
		TextView tvfechacaducidad = (TextView) vista
				.findViewById(R.id.tvfechacaducidad);
		TextView tvstocks = (TextView) vista.findViewById(R.id.tvstocks);

		tvtitulo.setText(registro.getField("titulo").asString());
		// The stored expiry text is parsed into a date and then formatted again, so the row shows
		// it in the display format of Utilidades.
		tvfechacaducidad.setText(Utilidades.getDateAsString(Utilidades.stringToDate(registro.getField("fechacaducidad").asString())));
		tvstocks.setText(registro.getField("stocks").asString());

	}
	


}
