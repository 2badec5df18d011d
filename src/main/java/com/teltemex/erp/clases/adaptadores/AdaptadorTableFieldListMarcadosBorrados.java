package com.teltemex.erp.clases.adaptadores;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;

/**
 * adaptador base para que funcione con el listview o gridview
 * que permite mostrar u ocultar los registros marcados como borrados;
 * guarda una copia de todos los elementos recibidos
 *
 */

public abstract class AdaptadorTableFieldListMarcadosBorrados extends AdaptadorTableFieldList{
	private CTTableFieldList fcopiaelementos;
	private Boolean fshowdeleted;
	
	/**
	 * datos is the same object the parent keeps as felementos. The copy must be filled before
	 * showRecordDeleted clears that list, or every record would be lost.
	 */
	public AdaptadorTableFieldListMarcadosBorrados(Context context, CTTableFieldList datos, int layout){
		super(context,datos,layout);
		fshowdeleted = false;
		
		fcopiaelementos = new CTTableFieldList(datos.getTablename());
		fcopiaelementos.addAll(datos);
		showRecordDeleted(fshowdeleted);
	}
	
	
	public Boolean getShowdeleted() {
		return fshowdeleted;
	}
	
	@Override
	protected void setViewComponentes(CTFieldList registro, View vista) {
		// A deleted record gets the deleted icon. Any other record gets the subclass's OK icon.
		// Both do nothing when the icon view id is 0.
		if (registro.isDeleted())
			setImageIconDelete(vista) ;
		else
			setImageIconOrigin(vista);
	}
	
	private void setImageIconDelete(View vista){
		int idImage = getIdImageView();
		if (idImage != 0){
			ImageView icono = (ImageView)vista.findViewById(idImage);
			icono.setImageResource(R.drawable.ic_borrados);
		}
	}

	private void setImageIconOrigin(View vista){
		int idImage = getIdImageView();
		if (idImage != 0){
			ImageView icono = (ImageView) vista.findViewById(idImage);
			icono.setImageResource(getIdIconToOK());
		}
	}

	/**
	 * debemos ocultar casos que ya estan marcados como borrados
	 * @param show si es true muestra ... en otro caso no 
	 */
	protected void showRecordDeleted(Boolean show) {
		this.fshowdeleted = show;
		felementos.clear();
		if (show){
			felementos.addAll(fcopiaelementos);
			
		}else{ //copiamos ... los que no sean marcados como borrados
			for (CTFieldList tf: fcopiaelementos){
				// Hidden mode keeps every record whose state is not deleted, in the same order as
				// the copy.
				if (tf.getState() != CTField.thestates.deleted)
					felementos.add(tf);
			}
		}
			notifyDataSetChanged();
		}
	
	public void changeShowDeleted() {
		showRecordDeleted(!this.fshowdeleted);
	}

	public void hideDeleted() {
		showRecordDeleted(false);
	}

	public void showDeleted() {
		showRecordDeleted(true);
	}
	
	/**
	 * se debe de refrescar el componente y lo hacemos introduciendo el nuevo registro
	 * tambien sincronizamos en las copias. Si el nuevoregistro es NULL
	 * entonces no se introducio
	 * @param nuevoregistro
	 */
	public void refreshAdapter(CTFieldList nuevoregistro){
		if (nuevoregistro != null )
			this.fcopiaelementos.add(nuevoregistro);
		showRecordDeleted(fshowdeleted);
	}
	
	/**
	 * Only new records are also removed from the copy. Other records stay there, so a later
	 * rebuild still includes them.
	 */
	@Override
	public void deleteRecord(int index) {
		//borramos el registro de la tabla
		CTFieldList regdelete = this.felementos.get(index);
		
		this.felementos.deleteRow(index);
		
		if (regdelete.isNewRecord()){
			//nos toca borrarlo tambien de la copia
			this.fcopiaelementos.deleteRow(this.fcopiaelementos.indexOf(regdelete));
		}
		showRecordDeleted(fshowdeleted);
	}


}
