package com.teltemex.erp.clases.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltemex.erp.bdcom.modelo.TablaBaseId;

import java.util.ArrayList;

/**
 * adaptadorbase para que funcione con el listview o gridview
 * extiende BaseAdapter 
 * recibe una lista de TablaBaseId y el layout de cada elemento
 *
 */

public abstract class AdaptadorTablaBase extends BaseAdapter{
	protected Context fcontext;
	protected ArrayList<TablaBaseId> felementos;
	protected int flayout;
	
	
	/**
	 * The list is kept by reference, not copied, so changes made by the caller show up after
	 * notifyDataSetChanged. It must not be null, since getCount reads its size.
	 */
	public AdaptadorTablaBase(Context context, ArrayList<TablaBaseId> datos, int layout){
		this.fcontext = context;
		this.felementos = datos;
		this.flayout = layout;
	}

	@Override
	public int getCount() {
		return felementos.size();
	}

	@Override
	public Object getItem(int position) {
		return felementos.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The row id is the record's own id, not its position.
		return felementos.get(position).getIdRegistro();
	}

	@Override
	public View getView(int position, View vista, ViewGroup parent) {
		// Recycled views keep the previous row's values. setViewComponentes must therefore set
		// every field it uses.
		if(vista == null){
			//toca inflar el layout del elemento
			LayoutInflater li = (LayoutInflater)fcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root layout parameters from the XML are not
			// applied.
			vista = li.inflate(this.flayout, null);

		}
		
		setViewComponentes(felementos.get(position),vista);
		return vista;

	}
	
	protected abstract void setViewComponentes(TablaBaseId registro, View vista);

	
	
}
