package com.teltemex.erp.clases.adaptadores.trabajo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

/**
 * Lista de los productos de un trabajo (tabla dddproductostrabajo). Las filas borradas siguen en
 * la tabla marcadas como borradas y se muestran con el icono de borrado.
 */
public class AdaptadorProductosTrabajo extends AdaptadorFilasTrabajo {

	public AdaptadorProductosTrabajo(Context context, CTTableFieldList datos) {
		super(context, datos, R.layout.itemlistaproductostrabajo);
	}

	@Override
	protected void setViewComponentes(CTFieldList registro, View vista) {
		TextView tvnombreproducto = (TextView) vista.findViewById(R.id.tvnombreproducto);
		TextView tvcantidad = (TextView) vista.findViewById(R.id.tvcantidad);
		TextView tvundmedidas = (TextView) vista.findViewById(R.id.tvundmedidas);
		TextView tvconcepto = (TextView) vista.findViewById(R.id.tvconcepto);

		tvnombreproducto.setText(getTexto(registro, "articulos"));
		tvcantidad.setText(getCantidad(registro));
		tvundmedidas.setText(getTexto(registro, "undmedidas"));
		tvconcepto.setText(getTexto(registro, "dddconceptos"));

		// Cada sección opcional solo se ve si tiene dato. Se fija siempre porque las vistas se
		// reutilizan.
		setSeccion(vista, R.id.llregistro, R.id.tvnumeroregistro, getTexto(registro, "numeroregistro"));
		setSeccion(vista, R.id.lllotes, R.id.tvnumerodelote, getTexto(registro, "numerodelote"));
		setSeccion(vista, R.id.llbichos, R.id.tvbicho, getTexto(registro, "bicho"));
		setSeccion(vista, R.id.llpuntocritico, R.id.tvpuntocritico, getTexto(registro, "trpuntoscriticos"));

		ImageView icono = (ImageView) vista.findViewById(getIdImageView());
		if (icono != null) {
			icono.setImageResource(registro.isDeleted() ? R.drawable.ic_borrados : getIdIconToOK());
		}
	}

	private void setSeccion(View vista, int idseccion, int idtexto, String texto) {
		View seccion = vista.findViewById(idseccion);
		TextView tvtexto = (TextView) vista.findViewById(idtexto);
		if (tvtexto != null) tvtexto.setText(texto);
		if (seccion != null) seccion.setVisibility(texto.length() > 0 ? View.VISIBLE : View.GONE);
	}

	// Cantidad con los decimales de cantidades; vacía si no es un número.
	private String getCantidad(CTFieldList registro) {
		try {
			Double cantidad = Double.parseDouble(getTexto(registro, "cantidad"));
			return Utilidades.mostrarDatoDecimalCantidades(cantidad.toString());
		} catch (NumberFormatException e) {
			return "";
		}
	}

	@Override
	protected int getIdImageView() {
		return R.id.ivIconoProductoTrabajo;
	}

	@Override
	protected int getIdIconToOK() {
		return R.drawable.ic_producto;
	}
}
