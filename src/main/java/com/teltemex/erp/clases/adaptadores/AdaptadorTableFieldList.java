package com.teltemex.erp.clases.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.interfaces.iAdaptadorTableFieldList;

/**
 * adaptador base para que funcione con el listview o gridview
 * extiende BaseAdapter 
 * recibe un CTTableFieldList (el resultado de hacer un query)
 * y el layout de cada elemento
 *
 */

public abstract class AdaptadorTableFieldList extends BaseAdapter{
	protected Context fcontext;
	protected CTTableFieldList felementos;
	protected int flayout;
	private iAdaptadorTableFieldList fiAdaptadorTableFieldList;
	
	/**
	 * Sets the listener field; nothing in this class reads it.
	 */
	public void setiAdaptadorTableFieldList(
			iAdaptadorTableFieldList fiAdaptador) {
		this.fiAdaptadorTableFieldList = fiAdaptador;
	}

	/**
	 * Returns the live list the adapter shows, not a copy.
	 */
	public CTTableFieldList getElementos(){
		return felementos;
	}
	
	public AdaptadorTableFieldList(Context context, CTTableFieldList datos, int layout){
		this.fcontext = context;
		this.flayout= layout;
		this.felementos=datos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here. getItem and getView still read it directly.
		if (felementos != null)
			return felementos.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return felementos.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is the position, so after a row is removed the ids of the rows after it shift
		// down by one.
		return position;
	}

	@Override
	public View getView(int position, View vista, ViewGroup parent) {
		if(vista == null){
			//toca inflar el layout del elemento
			LayoutInflater li = (LayoutInflater)fcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vista = li.inflate(this.flayout, null);

		}
		
		// Views are reused, so subclasses must reset every widget in setViewComponentes.
		setViewComponentes(felementos.get(position),vista);
		return vista;

	}
	
	protected abstract void setViewComponentes(CTFieldList registro, View vista);

	/**
	 * Return 0 when the row layout has no status icon; subclasses skip the icon then.
	 */
	protected abstract int getIdImageView();

	protected abstract int getIdIconToOK();
	
	/**
	 * Removes the entry from the underlying field list and redraws. The positions of later rows
	 * shift down by one.
	 */
	public void deleteRecord(int index){
		//borramos el registro de la tabla
		
		this.felementos.getFields().remove(index);
		notifyDataSetChanged();
	}

}
