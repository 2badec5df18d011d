/*
 * Fills each row of a work's applicators list from a CTFieldList record: the user, start time and
 * end time as text, and an icon chosen by the record's deleted flag. AdaptadorFilasTrabajo
 * supplies getTexto and deleteRecord; this class supplies the row layout, the icon view id and the
 * normal icon.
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
 * Lista de los aplicadores de un trabajo (tabla dddaplicadorestrabajo): usuario, hora de inicio y
 * hora final. Las filas borradas se muestran con el icono de borrado.
 */
public class AdaptadorAplicadoresTrabajo extends AdaptadorFilasTrabajo {

	public AdaptadorAplicadoresTrabajo(Context context, CTTableFieldList datos) {
		super(context, datos, R.layout.itemlistaaplicadorestrabajo);
	}

	@Override
	protected void setViewComponentes(CTFieldList registro, View vista) {
		TextView tvusuario = (TextView) vista.findViewById(R.id.tvnombreproducto);
		TextView tvhorainicio = (TextView) vista.findViewById(R.id.tvfechaincidencia);
		TextView tvhorafinal = (TextView) vista.findViewById(R.id.tvhoraincidencia);

		// getTexto returns an empty string when the record lacks the field, so a missing user or
		// time shows blank instead of failing.
		tvusuario.setText(getTexto(registro, "usuarios"));
		tvhorainicio.setText(getTexto(registro, "horainicio"));
		tvhorafinal.setText(getTexto(registro, "horafinal"));

		// The icon is found through getIdImageView so it matches the id declared below; a layout
		// without that view skips the icon step.
		ImageView icono = (ImageView) vista.findViewById(getIdImageView());
		if (icono != null) {
			icono.setImageResource(registro.isDeleted() ? R.drawable.ic_borrados : getIdIconToOK());
		}
	}

	@Override
	protected int getIdImageView() {
		return R.id.ivIconoAplicadorTrabajo;
	}

	@Override
	protected int getIdIconToOK() {
		return R.drawable.ic_users;
	}
}
