package com.teltemex.erp.bdcom;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.bdcom.modelo.TablaBaseId;

/**
 * Single shared adapter. All callers reach the same db handle through getInstance, and it can be
 * used only after open.
 */
public class DBAdaptador {
    private static DBAdaptador ourInstance = new DBAdaptador();

    private Context context;
    SQLiteDatabase db;
    DatabaseHelper DBHelper;

    //Nombres para crear tipos de datos de SQLITE
    public enum datatypessqlite {stinteger, sttext, streal, stnumeric}

    public static DBAdaptador getInstance() {
        return ourInstance;
    }

    //==================================================================================
    // getbd: recupera el manejador de la bd
    //==================================================================================
    public SQLiteDatabase getDb() {
        return db;
    }

    //==================================================================================
    // open: abre la base de datos en modo escritura
    //==================================================================================
    public DBAdaptador open(Context pContext) {
        // The earlier helper is closed before it is replaced, so no connection is left behind.
        context = pContext;
        if (DBHelper != null) DBHelper.close();
        DBHelper = new DatabaseHelper(context);
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //==================================================================================
    // close: cierra la base de datos
    //==================================================================================
    public void close() {
        // db keeps pointing at the closed handle, so executeQuery checks that it is still open.
        DBHelper.close();
    }

    //---inserta un registro (sin efecto, siempre devuelve true)---
    public Boolean insertar(TablaBaseId tabla) {
        return true;
    }


    //---borra un registro por su id---
    public Boolean borrar(TablaBaseId tabla) {
        // intValue narrows the id to int before it widens back to long. The same variable is then
        // reused for the deleted-row count.
        long _id = tabla.getIdRegistro().intValue();
        _id = db.delete(tabla.getNombreTabla(), tabla.getNombreCampoId() + "=" + _id, null);
        // True only when at least one row matched the id.
        if (_id > 0) return true;
        else return false;
    }


    //================================================
    // devuelve un tipo de dato del motor SQLITE
    //================================================
    public static String getTypeAsString(DBAdaptador.datatypessqlite tipodato) {
        // TEXT is the fallback for any value not matched below.
        String resultado = "TEXT";
        switch (tipodato) {
            case stinteger:
                resultado = "INTEGER";
                break;
            case sttext:
                resultado = "TEXT";
                break;
            case streal:
                resultado = "REAL";
                break;
            case stnumeric:
                resultado = "NUMERIC";
                break;
            default:
                break;
        }
        return resultado;
    }

    //================================================
    // devuelve un tipo de dato del motor SQLITE
    //================================================
    public static DBAdaptador.datatypessqlite getSqliteDataType(Object objeto) {
        // Only Integer, Float and Boolean map to numeric types, and Boolean is stored as INTEGER.
        // Long, Double, null and everything else become sttext.
        if (objeto instanceof Integer) {
            //entero
            return datatypessqlite.stinteger;
        } else if (objeto instanceof Float) {
            //float
            return datatypessqlite.streal;
        } else if (objeto instanceof Boolean) {
            //booleano
            return datatypessqlite.stinteger;
        } else {
            //cadena
            return datatypessqlite.sttext;
        }
    }

    //====================================================================
    // ejecutar una query en la base de datos
    //====================================================================
    public void executeQuery(String sql) {
        if (db != null && db.isOpen()) {
            db.execSQL(sql);
        } else {
            Utilidades.muestraMensajeToast(context, "No está abierta la conexión db: DBAdapter:001");
        }
    }

    //====================================================================
    // ejecutar un insert en una nueva tabla
    //====================================================================
    public void insert(String nombreTabla, ContentValues campos) {
        db.insert(nombreTabla, null, campos);
    }

    //==================================================================================
    // Database Helper
    //==================================================================================
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Version 1 with an empty onCreate and onUpgrade: a new file starts with no tables, and
         * raising the version changes nothing in the schema.
         */
        static final String DATABASE_NAME = "hsgest";
        static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldversion, int newversion) {

        }
    }
}
