/*
 * Abstract base for fragments that list a job's detail rows in a ListView, with a long-press menu
 * and a "new" button. A subclass calls addOpcionesMenuListView after building its view, which sets
 * the list and the menu group id. After that, the view, modify and insert actions go through
 * recordMto, which shows a dialog with the subclass's editing view and, on confirmation, calls
 * setRecord and redraws the list. Delete and undo-delete act on the adapter row directly. The
 * list, the row being edited and the last action are instance fields shared by these callbacks.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.tablas.trabajo.CTrabajo;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.utilidades.constantes;

public abstract class frgTrabajoBase extends Fragment{
	protected CTrabajo fTrabajo;
	/**
	 * Row being edited in the open dialog: a fresh row from addNuevoRegistro on insert, otherwise
	 * the adapter item at the chosen position.
	 */
	protected CTFieldList fregistroTrabajo;
	/**
	 * Last action passed to recordMto; the dialog's confirm button passes it to setRecord.
	 */
	protected constantes.mtoregistro fultimowhat;
	
	private Boolean fsoloLectura = false;
	
	protected String[] menuItems;

	/**
	 * These values are both menu item ids and indexes into menuItems, so the string array must
	 * list view, modify, delete and cancel-delete in this order.
	 */
	public static final int c_opcion_ver = 0;
	public static final int c_opcion_modificar = 1;
	public static final int c_opcion_borrar = 2;
	public static final int c_opcion_cancelar_borrado = 3;
	
	/**
	 * Null until addOpcionesMenuListView runs; getAdaptador, the menu handlers and recordMto all
	 * dereference it.
	 */
	private ListView flistview = null;
	/**
	 * View id of the list; it is also used as the group id of its menu items so that
	 * onContextItemSelected can recognise them.
	 */
	private int fidentificadorlistviewparamenus;
	
	protected Boolean getSoloLectura() {
		return this.fsoloLectura;
		
	}
	
	protected AdaptadorTableFieldList getAdaptador() {
		return (AdaptadorTableFieldList) flistview.getAdapter();
	}
	
	protected abstract CTFieldList addNuevoRegistro();
	protected abstract View getViewMto(constantes.mtoregistro what, CTFieldList registro, int position);
	protected abstract String getFieldId();
	protected abstract String getTitleViewMto();
	protected abstract Boolean setRecord(constantes.mtoregistro what, AdaptadorTableFieldList fadaptador, int position);
	protected abstract void verOmodificarRegistroSeleccionado(int position, boolean modifica);
	
	public void setRegistroTrabajo(CTrabajo registro) {
		this.fTrabajo = registro;
	}
	
	protected void assignRegistro() {
		fTrabajo = ((MtoTrabajo)this.getActivity()).getRegistro();
		fsoloLectura = ((MtoTrabajo)this.getActivity()).getSoloLectura();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    assignRegistro();
	}
	
	protected void addOpcionesMenuListView(View v, ListView plistview, int pidentificadorlistviewparamenus) {
		menuItems = getResources().getStringArray(R.array.listaopcionesmtodetail);
		this.flistview = plistview;
		this.fidentificadorlistviewparamenus = pidentificadorlistviewparamenus;
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(plistview);
		ImageButton nuevo = (ImageButton) v.findViewById(R.id.btnnuevoregistro);
				nuevo.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						recordMto(constantes.mtoregistro.mtoInsert, -1); 		
					}
				});
				if (fsoloLectura) nuevo.setEnabled(false);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// Long presses on any other view get the default menu.
		if (v.getId() != this.fidentificadorlistviewparamenus) {
	 		super.onCreateContextMenu(menu, v, menuInfo);
	    } else {
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    	menu.setHeaderTitle(R.string.opciones);
	    	int idregistro = info.position;
	    	// The row is fetched only to decide between offering delete and cancel-delete: a row
	    	// marked deleted gets cancel-delete, any other row gets delete, and read-only mode
	    	// offers only view.
	    	CTFieldList lineaborrado = (CTFieldList) ((AdaptadorTableFieldList) flistview.getAdapter()).getItem(idregistro);
	    	menu.add(fidentificadorlistviewparamenus, c_opcion_ver, 0, menuItems[c_opcion_ver]);
	    	if (!fsoloLectura) {
	    		menu.add(fidentificadorlistviewparamenus, c_opcion_modificar, 1, menuItems[c_opcion_modificar]);
		    	if (lineaborrado.isDeleted()) {
		    		menu.add(fidentificadorlistviewparamenus, c_opcion_cancelar_borrado, 3, menuItems[c_opcion_cancelar_borrado]);
		    	} else {
		    		menu.add(fidentificadorlistviewparamenus, c_opcion_borrar, 2, menuItems[c_opcion_borrar]);
		    	}
	    	}
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items from other menus have a different group id and go to the default handler.
		int idmenu =  item.getGroupId();
		if (idmenu == this.fidentificadorlistviewparamenus) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int menuItemIndex = item.getItemId();
			switch (menuItemIndex) {
				case c_opcion_ver:
					recordMto(constantes.mtoregistro.mtoVer, info.position);
					break;
				case c_opcion_modificar:
					recordMto(constantes.mtoregistro.mtoModificar, info.position);
					break;
				case c_opcion_borrar:
					borrarRegistro(info.position);
					break;
				case c_opcion_cancelar_borrado:
					AdaptadorTableFieldList fadaptador = (AdaptadorTableFieldList) flistview.getAdapter();
					CTFieldList registro = (CTFieldList) fadaptador.getItem(info.position);
					// Calling cancel on the row undoes its deleted mark; notifyDataSetChanged then
					// redraws the list.
					registro.cancel();
					fadaptador.notifyDataSetChanged();
					break;
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Asks for confirmation first: yes deletes the adapter row at the captured position, and no
	 * closes the dialog with no change.
	 */
	private void borrarRegistro(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_borrar);
		builder.setTitle(getResources().getString(R.string.quieresborrar));
		
		builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				((AdaptadorTableFieldList) flistview.getAdapter()).deleteRecord(position);
			}
		});
		
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				 
			}
		});
		builder.show();
	}
	
	protected String getWhat(constantes.mtoregistro what) {
		return constantes.getWhat(getActivity(), what);
	}
	
	/**
	 * Pass position -1 for insert; it is not used to look up a row in that case, but it is still
	 * passed to getViewMto and setRecord.
	 */
	protected void recordMto(final constantes.mtoregistro what, final int position) {
		fultimowhat = what;
		final AdaptadorTableFieldList fadaptador = (AdaptadorTableFieldList) flistview.getAdapter(); 
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getTitleViewMto());
		switch (what) {
			case mtoInsert:
				fregistroTrabajo = addNuevoRegistro();
				break;
	   		default:
	   			fregistroTrabajo = (CTFieldList) fadaptador.getItem(position);
	    		break;
		}
		// The subclass builds the editing view for this action and row; it becomes the dialog's
		// content.
		View promptsView = getViewMto(what, fregistroTrabajo, position);
 
		builder.setView(promptsView);
	    builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
		    	// Cancelling closes the dialog without calling setRecord, so nothing is written or
		    	// redrawn.
		    	dialog.cancel();
		    }
		});
				
		builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Grabar el registro nuevo o el modificado
				if (setRecord(fultimowhat, fadaptador, position)){
					if (what == constantes.mtoregistro.mtoInsert) {	
						// New rows are added through addNotExistsRecord, keyed on the subclass's
						// id field; when it returns false, a toast with the already-exists message
						// is shown.
						if (!fadaptador.getElementos().addNotExistsRecord(fregistroTrabajo, getFieldId())) {
							Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.yaexisteelregistro));
						}
					}
					fadaptador.notifyDataSetChanged(); //aplica los cambios 
				}
			}
		});
		
	    //Muestra el dialogo    			
		builder.show();
	}
}
