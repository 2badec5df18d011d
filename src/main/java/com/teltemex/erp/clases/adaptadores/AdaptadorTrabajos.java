/*
 * Fills each row of a job list from one Trabajos record. The base adapter inflates
 * itemlistatrabajos and calls setViewComponentes with the record. That method writes the users,
 * client, address, job type, time and date texts, picks a single state icon and shows or hides a
 * strip of badge icons. Each text, the name colour and every badge visibility is set in both
 * branches, so a recycled view keeps nothing from its previous row.
 */
package com.teltemex.erp.clases.adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.TablaBaseId;
import com.teltemex.erp.bdcom.tablas.Trabajos;
import com.teltemex.erp.utilidades.contextoApp;

import java.util.ArrayList;

public class AdaptadorTrabajos extends AdaptadorTablaBase{

	public AdaptadorTrabajos(Context context, ArrayList<TablaBaseId> datos) {
		super(context, datos, R.layout.itemlistatrabajos);
	}

	@Override
	protected void setViewComponentes(TablaBaseId registrobase, View vista) {
		// The list must hold only Trabajos records, or this cast throws ClassCastException.
		Trabajos registro = (Trabajos) registrobase;
		
		TextView tvnombreproducto = (TextView) vista.findViewById(R.id.tvnombreproducto);
		TextView tvdireccion = (TextView) vista.findViewById(R.id.tvdireccion);
		TextView tvtipotrabajo = (TextView) vista.findViewById(R.id.tvtipotrabajo);
		TextView tvfechaincidencia = (TextView) vista.findViewById(R.id.tvfechaincidencia);
		TextView tvfechatrabajo = (TextView) vista.findViewById(R.id.tvfechatrabajo);
		TextView tvusuarios = (TextView) vista.findViewById(R.id.tvusuarios);
		int norden = registro.getOrden();
		String susuarios;
		Integer idusuariosweb = registro.getIdUsuariosWeb();
		String usuariosweb = "";
		// A web user id that is null, zero or negative falls back to the plain users text.
		if ((idusuariosweb != null) && (idusuariosweb >0)){
			usuariosweb = registro.getUsuariosWeb();
		}else{
			usuariosweb = registro.getUsuarios();
		}
		// The order is prefixed only when positive: order 3 with users text X gives "3:X", while
		// order 0 gives just "X".
		if (norden > 0){
			susuarios = String.valueOf(norden) + ":" + usuariosweb;
		}else{
			susuarios = usuariosweb;
		}
		tvusuarios.setText(susuarios);
		tvnombreproducto.setText(registro.getIdTratamiento() +": "+registro.getLocalesCliente());
		
		// Jobs of the user held by contextoApp have a black name, and all other jobs use the
		// action bar colour.
		if (registro.getIdUsuarios() == contextoApp.getIdusuarios())
			tvnombreproducto.setTextColor(Color.BLACK);
		else
			tvnombreproducto.setTextColor(vista.getResources().getColor(R.color.fondoactionbar));
		tvdireccion.setText(registro.getDireccion() +" " + registro.getPoblacion() + " "+ registro.getCodigopostal());
		tvtipotrabajo.setText(registro.getTipostrabajo());
		tvfechaincidencia.setText(registro.getHora());
		String fechareal = registro.getFechareal();
		// With no real date the planned date is shown with a "* " prefix, so planned and real
		// dates can be told apart.
		if (fechareal == null){
			fechareal = "* "+registro.getFechateorica();
		}
		tvfechatrabajo.setText(fechareal);
		ImageView iconoestadotratamiento = (ImageView)vista.findViewById(R.id.ivIconoTrabajo);
		// The first true test picks the icon: annulled, then blocked, done, closed undone with
		// incidents, unverified incidents, verified incidents and the default icon last. A job
		// that is both annulled and blocked shows the annulled icon.
		if (registro.getAnulada()){
			setIcono(R.drawable.ic_anulado, iconoestadotratamiento);
		}else
			if (registro.getBloqueado()){
				setIcono(R.drawable.ic_bloqueado, iconoestadotratamiento);
			}else
				if (registro.getSehizo()){
				setIcono(R.drawable.ic_tratamientocerrado, iconoestadotratamiento);
				}else
					if (registro.getCerradoNoSeHizoConIncidencias()){
						setIcono(R.drawable.ic_trabajoscancelados, iconoestadotratamiento);
					}else
						if (registro.getInciNoVerifi()>0){
							setIcono(R.drawable.ic_trabajosnoverifi, iconoestadotratamiento);
						}else
							if (registro.getInciSiVerifi()>0){
								setIcono(R.drawable.ic_trabajossiverifi, iconoestadotratamiento);
							}else{
								setIcono(R.drawable.ic_trabajos, iconoestadotratamiento);
							}
		
		// Set when any badge is shown, so the strip is hidden when it is empty.
		Boolean iconosencontrados = false;
		LinearLayout layouticonos = (LinearLayout)vista.findViewById(R.id.idlayouticonos);
		
		//buscamos los iconos que tiene el trabajo
		ImageView iconfirmado = (ImageView)vista.findViewById(R.id.ivfirmado);
		if (registro.getFirmado()){
			iconfirmado.setVisibility(View.VISIBLE);
			iconosencontrados = true;
		}else
			iconfirmado.setVisibility(View.GONE);
		
		ImageView iconatencionlocal = (ImageView)vista.findViewById(R.id.ivatencionlocal);
		if (registro.getAtencionLocal()){
			iconatencionlocal.setVisibility(View.VISIBLE);
			iconosencontrados = true;
		}else
			iconatencionlocal.setVisibility(View.GONE);
		
		ImageView iconDocumentos = (ImageView)vista.findViewById(R.id.ivdocumentos);
		if (registro.getTieneDocumentos()){
			iconDocumentos.setVisibility(View.VISIBLE);
			iconosencontrados = true;
		}else
			iconDocumentos.setVisibility(View.GONE);
		
		ImageView icoDiagnosis = (ImageView)vista.findViewById(R.id.ivdiagnosis);
		if (registro.getTieneDiagnosis()){
			icoDiagnosis.setVisibility(View.VISIBLE);
			iconosencontrados = true;
		}else
			icoDiagnosis.setVisibility(View.GONE);

		ImageView icoCertificado = (ImageView)vista.findViewById(R.id.ivcertificado);
		if (registro.getTieneCertificado()){
			icoCertificado.setVisibility(View.VISIBLE);
			iconosencontrados = true;
		}else
			icoCertificado.setVisibility(View.GONE);
		
		ImageView icoEntregadoDoc = (ImageView)vista.findViewById(R.id.iventregadoc);
		if (registro.getEntregadoDoc()){
			icoEntregadoDoc.setVisibility(View.VISIBLE);
			iconosencontrados = true;
		}else
			icoEntregadoDoc.setVisibility(View.GONE);
		
		// With no badge visible the whole strip is GONE and takes no space in the row.
		if (iconosencontrados == false)
			layouticonos.setVisibility(View.GONE);
		else
			layouticonos.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * An id of 0 leaves the image as it was.
	 */
	private void setIcono(int ifdIcono, ImageView imagen){
		if (ifdIcono != 0){
			imagen.setImageResource(ifdIcono);
		}
	}
}
