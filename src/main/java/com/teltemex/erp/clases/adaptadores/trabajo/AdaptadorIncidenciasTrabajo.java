/*
 * Fills each row of a work's incidents list with the incident, date, time and observations from a
 * CTFieldList record. It then picks one of three icons: deleted, verified or the normal warning
 * icon. getTexto, the fcontext field and deleteRecord come from AdaptadorFilasTrabajo and its
 * parent.
 */
package com.teltemex.erp.clases.adaptadores.trabajo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

/**
 * Lista de las incidencias de un trabajo (tabla dddincidenciastrabajo): incidencia, fecha, hora y
 * observaciones. El icono indica borrada, verificada o pendiente.
 */
public class AdaptadorIncidenciasTrabajo extends AdaptadorFilasTrabajo {

	public AdaptadorIncidenciasTrabajo(Context context, CTTableFieldList datos) {
		super(context, datos, R.layout.itemlistaincidenciastrabajo);
	}

	@Override
	protected void setViewComponentes(CTFieldList registro, View vista) {
		TextView tvincidencia = (TextView) vista.findViewById(R.id.tvnombreincidencia);
		TextView tvfecha = (TextView) vista.findViewById(R.id.tvfechaincidencia);
		TextView tvhora = (TextView) vista.findViewById(R.id.tvhoraincidencia);
		TextView tvobservaciones = (TextView) vista.findViewById(R.id.tvobservaciones);

		tvincidencia.setText(getTexto(registro, "dddincidencias"));
		CTField fecha = registro.getField("fecha");
		// The date is formatted with asDateString using the adapter's context instead of raw text,
		// and a missing fecha field shows blank.
		tvfecha.setText(fecha == null ? "" : fecha.asDateString(fcontext));
		tvhora.setText(getTexto(registro, "hora"));
		tvobservaciones.setText(getTexto(registro, "observaciones"));

		ImageView icono = (ImageView) vista.findViewById(getIdImageView());
		// The deleted check comes first, so a deleted incident shows the deleted icon even if it
		// is verified.
		if (registro.isDeleted()) {
			icono.setImageResource(R.drawable.ic_borrados);
		} else {
			CTField verificado = registro.getField("verificado");
			// Only a verificado field that is present and true gives the verified icon. A missing
			// field counts as pending.
			if (verificado != null && verificado.asBoolean()) {
				icono.setImageResource(R.drawable.ic_warningverifi);
			} else {
				icono.setImageResource(getIdIconToOK());
			}
		}
	}

	@Override
	protected int getIdImageView() {
		return R.id.ivIconoIncidencia;
	}

	@Override
	protected int getIdIconToOK() {
		return R.drawable.ic_warning;
	}
}
