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
 * Lista de los aplicadores de un trabajo (tabla dddaplicadorestrabajo): usuario, hora de inicio y
 * hora final. Las filas borradas se muestran con el icono de borrado.
 */
public class AdaptadorAplicadoresTrabajo extends AdaptadorTableFieldList {

	public AdaptadorAplicadoresTrabajo(Context context, CTTableFieldList datos) {
		super(context, datos, R.layout.itemlistaaplicadorestrabajo);
	}

	@Override
	protected void setViewComponentes(CTFieldList registro, View vista) {
		TextView tvusuario = (TextView) vista.findViewById(R.id.tvnombreproducto);
		TextView tvhorainicio = (TextView) vista.findViewById(R.id.tvfechaincidencia);
		TextView tvhorafinal = (TextView) vista.findViewById(R.id.tvhoraincidencia);

		tvusuario.setText(getTexto(registro, "usuarios"));
		tvhorainicio.setText(getTexto(registro, "horainicio"));
		tvhorafinal.setText(getTexto(registro, "horafinal"));

		ImageView icono = (ImageView) vista.findViewById(getIdImageView());
		if (icono != null) {
			icono.setImageResource(registro.isDeleted() ? R.drawable.ic_borrados : getIdIconToOK());
		}
	}

	// Texto del campo, vacío si el registro no lo trae.
	private String getTexto(CTFieldList registro, String campo) {
		CTField field = registro.getField(campo);
		if (field == null) return "";
		return field.asString();
	}

	@Override
	protected int getIdImageView() {
		return R.id.ivIconoAplicadorTrabajo;
	}

	@Override
	protected int getIdIconToOK() {
		return R.drawable.ic_users;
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
