/*
 * A spinner filled from a local SQLite table. Its id field, table and title field come from the
 * same styleable attributes as ComboBoxSelectList. open runs a select built by
 * Utilidades.getSelectQuery and binds the rows to the title text view of each item with a
 * SimpleCursorAdapter. setValue selects a row by its _id, while getValueId and getValueTitle read
 * the selected row's cursor.
 */
package com.teltemex.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;

public class ComboBoxSelectListFromDB extends Spinner{

    private String ftablename=null;
	private String ftitlefield=null;
	private String fidfield=null;
	/**
	 * Optional filter for the select. An empty string means no condition, and it must not be null
	 * because getSelectQuery calls length on it.
	 */
	private String fcondicion = "";

    /**
     * Text colour applied to the closed spinner's title in getView; it takes effect on views built
     * after it is set.
     */
    private int fcolortexto=Color.BLACK;

    private SimpleCursorAdapter fadapter;
    private int[] fresources;
    private String[] fcolumns;

	public ComboBoxSelectListFromDB(Context context) {
        super(context);
    }

	public ComboBoxSelectListFromDB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public ComboBoxSelectListFromDB(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only positions 1 to 3 are read here; the command and URL positions have no use in a
        // database-backed list.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComboBoxSelectList);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            try{
                int index=a.getIndex(i);
                switch (index)
                {
                    case 1:
                        fidfield=a.getString(index);
                        break;
                    case 2:
                        ftablename=a.getString(index);
                        break;
                    case 3:
                        ftitlefield=a.getString(index);
                        break;
                }

            }catch(Throwable e){
                a.recycle();
                throw e;
            }
        }
        a.recycle();
    }

    public int getColorTexto() {
        return fcolortexto;
    }

    public void setColorTexto(int fcolortexto) {
        this.fcolortexto = fcolortexto;
    }

    /**
     * open
     * @param db
     */
    public void open(SQLiteDatabase db){

       if(ftablename!=null){
           // Missing field names get defaults; for example, table "clientes" gives id field
           // "idclientes" and title field "titulo".
           if(fidfield==null){
               fidfield="id"+ftablename;
           }
           if(ftitlefield==null){
               ftitlefield="titulo";
           }

           fcolumns=new String[]{ftitlefield};
           fresources=new int[]{R.id.tvtitulo};
           Cursor cursor=null;
           try{
               cursor= db.rawQuery(getSelectQuery(), null);
           }catch(Exception e){
               e.printStackTrace();
               Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), getResources().getString(R.string.importeficheros), 2);
           }
           if(cursor!=null){
                cursor.moveToFirst();
                // Keeps the old adapter's cursor so it can be closed once the new adapter is set,
                // unless it is the same cursor.
                Cursor cursoranterior = (fadapter!=null) ? fadapter.getCursor() : null;
                try{
                    fadapter = new SimpleCursorAdapter(getContext(), R.layout.itemlistagenericos_ui, cursor,
                            fcolumns, fresources,0){
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent){
                            // Colours the title of the view shown in the closed spinner; drop-down
                            // rows use the itemlistagenericos layout.
                            View view = super.getView(position, convertView, parent);
                            TextView titulo= (TextView) view.findViewById(R.id.tvtitulo);
                            titulo.setTextColor(fcolortexto);
                            return view;
                        }
                    };
                    fadapter.setDropDownViewResource(R.layout.itemlistagenericos);
                    this.setAdapter(fadapter);
                    if(cursoranterior!=null && cursoranterior!=cursor){
                        cursoranterior.close();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
           }
       }else{
            showToast(getResources().getString(R.string.faltaconfiguracion) + " ComboBoxSelectListFromDB:001");
       }
	}

    private void showToast(String msg){
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void setCondicion(String thecondicion){
        fcondicion=thecondicion;
    }

    private String getSelectQuery(){
        // Picks the getSelectQuery overload with the condition only when one is set.
        if(fcondicion.length()>0){
            return Utilidades.getSelectQuery(fidfield,ftitlefield,ftablename,fcondicion);
        }else{
            return Utilidades.getSelectQuery(fidfield,ftitlefield,ftablename);
        }

    }

    /**
     * Metodo que indica cual es el registro seleccionado
     * @param valor
     */
    public void setValue(int valor){
        if(fadapter!=null){
            Cursor cursor=fadapter.getCursor();
            if(cursor!=null){
                cursor.moveToFirst();
                // Reads the "_id" column, so the select must return one; SimpleCursorAdapter
                // requires it as well.
                int id=cursor.getColumnIndex(BaseColumns._ID);
                // Walks the rows in order and selects the first whose _id equals valor; with no
                // match the selection is left unchanged.
                for(int i=0;i<cursor.getCount();i++){
                    if(cursor.getInt(id)==valor){
                        setSelection(i);
                        break;
                    }else{
                        cursor.moveToNext();
                    }
                }
            }
        }
    }

    /**
     * Método encargado de retornar El ID del elemento seleccionado
     */
    public int getValueId(){
        // The selected item is the adapter's cursor positioned on the chosen row, and -1 means
        // nothing is selected.
        Cursor cursor = (Cursor)this.getSelectedItem();
        if (cursor!=null)
            return cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        else
            return -1;
    }

    /**
     *   Método encargado de retornar El Texto del elemento seleccionado
     * @return cadena
     */
    public String getValueTitle(){
        Cursor cursor = (Cursor)this.getSelectedItem();
        // Reads the title column by the name that open used, and returns an empty string when
        // nothing is selected.
        if (cursor!=null)
            return cursor.getString(cursor.getColumnIndex(ftitlefield));
        else
            return "";
    }
}
