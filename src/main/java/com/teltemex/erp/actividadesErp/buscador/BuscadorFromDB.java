package com.teltemex.erp.actividadesErp.buscador;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.DBAdaptador;

// *** BuscadorFromDB Activity ***
// Realiza una búsqueda en una tabla de SQL.
// Retorna el identificador y el título del registro seleccionado.
// El Bundle se espera sea:
//        tabla: la tabla sobre la que se hace la búsqueda
//        columna: columna a mostrar en búsqueda
//        orden: campo por el cual ordenar la lista
//        filtro: si se ha introducido una primera parte de texto a filtrar
//        admitenull: si admite que el valor sea nulo
//        mostraropciontodos: si muestra la opción "TODOS"
//        columna2: para indicar una condicion, nombre de la columna
//        columna2valor: para indicar una condicion, valor de la columna
//        condicion: para indicar una condicion adicional
//        columnasAmostrar: para indicar una relación de columnas a mostrar al buscar, separadas por coma, ejemplo: nombreclientes,nifclientes
//        busquedarapida: si se busca continuamente según se va tecleando el filtro
//        tituloventana: si en el título de la ventana se añade algo.
//
// Esta actividad usa la base de datos del propio dispositivo. Por lo tanto es muy rápido,
// en comparación con acceso vía web (a parte por la transferencia de datos en sí, no hay tratamiento de datos).
// La contrapartida es que no se filtra correctamente por grupos, hijos, adyacentes, etc.

public class BuscadorFromDB extends Buscador {
    private SimpleCursorAdapter fadapter;
    private String[] fcolumns; // En cada ítem mostrar campo 1.
    private int[] fresources;
    private DBAdaptador _bd;

    public BuscadorFromDB() {
        _bd = DBAdaptador.getInstance();
        if (_bd.getDb() == null || !_bd.getDb().isOpen()){
            _bd.open(AgoraERP.getAppContext()); // necesita un contexto para abrirlo
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fcolumns = new String[]{fcolumna};
        fresources = new int[] {R.id.tvtitulo};

        if (fcargardatosalinicio)
            openQuery();
    }

    @Override
    protected void procesaFiltro(Boolean todos) {
        openQuery();
    }

    protected void borraFiltro() {
    }

    @Override
    protected void onDestroy() {
        if (fadapter != null && fadapter.getCursor() != null)
            fadapter.getCursor().close();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor)parent.getItemAtPosition(position);

        int lid = -1;
        String ltitulo = "";

        if (cursor != null) {
            lid = cursor.getInt(cursor.getColumnIndex("_id"));
            ltitulo = cursor.getString(cursor.getColumnIndex(fcolumna));
        }

        devuelveIdentificador(lid, ltitulo, null);
    }

    protected void openQuery() {
        //crea un cursor para recorrer la query
        Cursor cursor = null;
        try {
            cursor = _bd.getDb().rawQuery(getQuery(), null);
        } catch (Exception e) {
            e.printStackTrace();
            Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), getResources().getString(R.string.importeficheros), 2);
        }

        if (cursor !=null) {
            cursor.moveToFirst();
            try {
                SimpleCursorAdapter anterior = fadapter;
                fadapter = new SimpleCursorAdapter(this, R.layout.itemlistagenericos, cursor, fcolumns, fresources, 0);
                flista.setAdapter(fadapter);
                if (anterior != null && anterior.getCursor() != null)
                    anterior.getCursor().close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Retorna el filtro para realizar la búsqueda.
    protected String getQuery() {
        String idcolumn = "id" + fnombretabla;
        // Las comillas simples se duplican para no romper el literal SQL
        String filtro = getFiltro().toUpperCase().replace("'", "''");
        String querystr = "";
        String condicion = "";

        if (fcolumna2 != null && fcolumna2.isEmpty() == false && fcolumna2valor != null && fcolumna2valor.isEmpty() == false) {
            String valor2 = fcolumna2valor.replace("'", "''");
            if (fcolumna2comparador == null || fcolumna2comparador.isEmpty())
                condicion  = " and " + fcolumna2 + " = '" + valor2 + "'";
            else
                condicion = " and " + fcolumna2 + " " + fcolumna2comparador + " '" + valor2 + "'";
        }

        // MSQLQUERY: select idxxxxx as _id, columnamostrar from tablaxxx where columnamostrar like '%texto%' order by columnamostrar
        if (fmostraropciontodos) {
            querystr = "select " + idcolumn + " as _id, " + fcolumna + " from " + fnombretabla +
                    " where upper(" + fcolumna + ") like '%" + filtro + "%' " + condicion +
                    " order by " + fcolumna;
        }
        else { // Se filtra ademas de ids > 0 porque es un registro extra general
            querystr = "select " + idcolumn + " as _id, " + fcolumna + " from " + fnombretabla +
            " where (upper(" + fcolumna + ") like '%" + filtro + "%' and _id > 0 " + condicion + " ) order by " + fcolumna;
        }

        return querystr;
    }

    private String parabusquedasinacento(String t)
    {
        // En realidad hay que prepara también la marcas diéresis
        return t.replace("Ñ","N").replace("ñ","n").replace("Á","A").replace("á","a").replace("É","E").replace("é","e").replace("Í","I").replace("í","i").replace("Ó","O").replace("ó","o").replace("Ú","U").replace("ú","u");
    }
}
