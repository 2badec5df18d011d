/*
 * Shows one line of text per row of a query result: the base adapter inflates the row layout and
 * calls setViewComponentes, which fills the tvtitulo view from a single field of that row.
 */
package com.teltemex.erp.clases.adaptadores;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

/**
 * adaptador generico que permite mostrar un campo del
 * fichero
 *
 */
public class AdaptadorGenericoTitulo extends AdaptadorTableFieldList {

	public AdaptadorGenericoTitulo(Context context, CTTableFieldList datos, int layout) {
		super(context, datos, layout);
	}
	
	/**
	 * Both icon ids are 0, meaning no image view and no icon; this class never reads them.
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
		TextView tvtitulo = (TextView) vista.findViewById(R.id.tvtitulo);
		
		// -1 is read as the row having no columnasAmostrar field, so titulo is shown; otherwise
		// columnasAmostrar is shown.
		if (registro.getFieldByName("columnasAmostrar") == -1){
		    tvtitulo.setText(registro.getField("titulo").asString());
		}else{
			tvtitulo.setText(registro.getField("columnasAmostrar").asString());
		}
	}
	


}
