/*
 * Reads and writes rows of the profiles table through the shared DBAdaptador instance. Each method
 * first calls reopen(), works on the adaptor's SQLiteDatabase and closes that database before
 * returning, so the next call depends on reopen() to open it again. Rows map to and from Perfiles
 * objects, whose KEY_ constants supply every column name. The two single-profile lookups fill all
 * fields, while the list query keeps only id and title per row.
 */
package com.teltemex.erp.bdcom.tablas.Perfiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.bdcom.DBAdaptador;

import java.util.ArrayList;
import java.util.HashMap;

public class PerfilRepo {
    DBAdaptador fbasededatos;

    /**
     * Takes the singleton adaptor and opens it with the application context from AgoraERP, so
     * getDb() returns a handle from the first call on.
     */
    public PerfilRepo(Context context) {
        fbasededatos = DBAdaptador.getInstance();
        fbasededatos.open(AgoraERP.getAppContext());
    }

    /**
     * Required because every operation ends with db.close(); without it the next method would work
     * on a closed SQLiteDatabase and fail. It opens only when the handle reports closed, so
     * repeated calls do not reopen an open database.
     */
    protected void reopen() {
        if (!fbasededatos.getDb().isOpen())
            fbasededatos.open(AgoraERP.getAppContext());
    }

    /**
     * Writes every column except idperfiles, so SQLite assigns the key.
     */
    public int insert(Perfiles perfil) {
        reopen();
        SQLiteDatabase db = fbasededatos.getDb();

        ContentValues initialValues = new ContentValues();
        initialValues.put(Perfiles.KEY_titulo, perfil.titulo);
        initialValues.put(Perfiles.KEY_servidor, perfil.servidor);
        initialValues.put(Perfiles.KEY_puerto, perfil.puerto);
        initialValues.put(Perfiles.KEY_alias, perfil.alias);
        initialValues.put(Perfiles.KEY_nombreusuario, perfil.nombreusuario);
        initialValues.put(Perfiles.KEY_claveusuario, perfil.claveusuario);
        initialValues.put(Perfiles.KEY_numeroterminal, perfil.numeroterminal);
        initialValues.put(Perfiles.KEY_gpsactivado, perfil.gpsactivado);
        initialValues.put(Perfiles.KEY_servidoragedum, perfil.servidoragedum);
        initialValues.put(Perfiles.KEY_guidperfiles, perfil.guidperfiles);
        // SQLiteDatabase.insert returns the new row id or -1 on failure; the long is narrowed to
        // int, and a result below 1 matches what Perfiles.isEmpty() treats as no row. A null
        // nullColumnHack is enough because initialValues is never empty.
        long idperfiles = db.insert(Perfiles.TABLE, null, initialValues);
        // Closing here is the reason reopen() exists; the next call reopens the same adaptor's
        // database.
        db.close();
        return (int) idperfiles;
    }

    /**
     * Deletes by key with a bound argument; an id that matches no row leaves the table unchanged
     * and the method gives no sign of it.
     */
    public void delete(int idperfiles) {
        reopen();
        SQLiteDatabase db = fbasededatos.getDb();
        db.delete(Perfiles.TABLE, Perfiles.KEY_idperfiles + "= ?",
                new String[] { String.valueOf(idperfiles) });
        db.close();
    }

    /**
     * Rewrites all columns of the row whose key equals perfil.idperfiles; the key appears only in
     * the WHERE clause and is never changed.
     */
    public void update(Perfiles perfil) {
        reopen();
        SQLiteDatabase db = fbasededatos.getDb();
        ContentValues values = new ContentValues();
        values.put(Perfiles.KEY_titulo, perfil.titulo);
        values.put(Perfiles.KEY_servidor, perfil.servidor);
        values.put(Perfiles.KEY_puerto, perfil.puerto);
        values.put(Perfiles.KEY_alias, perfil.alias);
        values.put(Perfiles.KEY_nombreusuario, perfil.nombreusuario);
        values.put(Perfiles.KEY_claveusuario, perfil.claveusuario);
        values.put(Perfiles.KEY_numeroterminal, perfil.numeroterminal);
        values.put(Perfiles.KEY_gpsactivado, perfil.gpsactivado);
        values.put(Perfiles.KEY_servidoragedum, perfil.servidoragedum);
        values.put(Perfiles.KEY_guidperfiles, perfil.guidperfiles);
        db.update(Perfiles.TABLE, values, Perfiles.KEY_idperfiles + "= ?",
                new String[] { String.valueOf(perfil.idperfiles) });
        db.close();
    }

    /**
     * Selects every column but copies only idperfiles and titulo, both as strings, into one map
     * per row in cursor order; an empty table yields an empty list.
     */
    public ArrayList<HashMap<String, String>> getPerfilList() {
        reopen();
        SQLiteDatabase db = fbasededatos.getDb();
        ArrayList<HashMap<String, String>> perfilList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  "
                + Perfiles.KEY_idperfiles
                + ","
                + Perfiles.KEY_titulo
                + ","
                + Perfiles.KEY_servidor
                + ","
                + Perfiles.KEY_puerto
                + ","
                + Perfiles.KEY_alias
                + ","
                + Perfiles.KEY_nombreusuario
                + ","
                + Perfiles.KEY_claveusuario
                + ","
                + Perfiles.KEY_numeroterminal
                + ","
                + Perfiles.KEY_gpsactivado
                + ","
                + Perfiles.KEY_servidoragedum
                + ","
                + Perfiles.KEY_guidperfiles + " FROM " + Perfiles.TABLE;

        // No selection arguments: the query has no placeholders and reads the whole table.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Move to first row
        if (cursor.moveToFirst()) {
            // The do-while starts only after moveToFirst succeeded, so every row, the first
            // included, is read once.
            do {
                HashMap<String, String> perfil = new HashMap<String, String>();

                perfil.put("idperfiles", cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_idperfiles)));
                perfil.put("titulo", cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_titulo)));
                perfilList.add(perfil);
            } while (cursor.moveToNext());
        }
        // Cursor and database are both closed before returning; the maps hold plain strings, so
        // they stay usable afterwards.
        cursor.close();
        db.close();
        return perfilList;
    }

    /**
     * Finds a profile by user name and GUID. A new Perfiles is filled field by field; with no
     * match it comes back with its defaults and idperfiles 0, so isEmpty() is true, and with
     * several matches the last row read overwrites the earlier ones.
     */
    public Perfiles getPerfilByUsuarioGuidPerfiles(String nombreusuario,
                                                   String guidperfiles) {
        reopen();
        SQLiteDatabase db = fbasededatos.getDb();
        Perfiles perfil = new Perfiles();
        String selectQuery = "SELECT  "
                + Perfiles.KEY_idperfiles
                + ","
                + Perfiles.KEY_titulo
                + ","
                + Perfiles.KEY_servidor
                + ","
                + Perfiles.KEY_puerto
                + ","
                + Perfiles.KEY_alias
                + ","
                + Perfiles.KEY_nombreusuario
                + ","
                + Perfiles.KEY_claveusuario
                + ","
                + Perfiles.KEY_numeroterminal
                + ","
                + Perfiles.KEY_gpsactivado
                + ","
                + Perfiles.KEY_servidoragedum
                + ","
                + Perfiles.KEY_guidperfiles
                + " FROM "
                + Perfiles.TABLE
                + " WHERE "
                + Perfiles.KEY_nombreusuario
                + "=?"
                + " and "
                + Perfiles.KEY_guidperfiles + "=?";

        // Both values are bound as arguments rather than concatenated, so quotes inside a user
        // name do not alter the query text.
        Cursor cursor = db.rawQuery(selectQuery, new String[] {
                nombreusuario, guidperfiles });

        // Move to first row
        if (cursor.moveToFirst()) {
            do {
                perfil.idperfiles = cursor.getInt(cursor
                        .getColumnIndex(Perfiles.KEY_idperfiles));
                perfil.titulo = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_titulo));
                perfil.servidor = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_servidor));
                perfil.puerto = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_puerto));
                perfil.alias = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_alias));
                perfil.nombreusuario = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_nombreusuario));
                perfil.claveusuario = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_claveusuario));
                perfil.numeroterminal = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_numeroterminal));
                // gpsactivado and servidoragedum are read with getInt and the rest with getString,
                // matching the types of the Perfiles fields.
                perfil.gpsactivado = cursor.getInt(cursor
                        .getColumnIndex(Perfiles.KEY_gpsactivado));
                perfil.servidoragedum = cursor.getInt(cursor
                        .getColumnIndex(Perfiles.KEY_servidoragedum));
                perfil.guidperfiles = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_guidperfiles));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return perfil;
    }

    /**
     * Same mapping as getPerfilByUsuarioGuidPerfiles but keyed on idperfiles; an id with no row
     * yields a default profile whose isEmpty() is true.
     */
    public Perfiles getPerfilById(int Id) {
        reopen();
        SQLiteDatabase db = fbasededatos.getDb();
        Perfiles perfil = new Perfiles();
        String selectQuery = "SELECT  "
                + Perfiles.KEY_idperfiles
                + ","
                + Perfiles.KEY_titulo
                + ","
                + Perfiles.KEY_servidor
                + ","
                + Perfiles.KEY_puerto
                + ","
                + Perfiles.KEY_alias
                + ","
                + Perfiles.KEY_nombreusuario
                + ","
                + Perfiles.KEY_claveusuario
                + ","
                + Perfiles.KEY_numeroterminal
                + ","
                + Perfiles.KEY_gpsactivado
                + ","
                + Perfiles.KEY_servidoragedum
                + ","
                + Perfiles.KEY_guidperfiles
                + " FROM "
                + Perfiles.TABLE
                + " WHERE "
                + Perfiles.KEY_idperfiles + "=?";

        Cursor cursor = db.rawQuery(selectQuery,
                new String[] { String.valueOf(Id) });

        // Move to first row
        if (cursor.moveToFirst()) {
            do {
                perfil.idperfiles = cursor.getInt(cursor
                        .getColumnIndex(Perfiles.KEY_idperfiles));
                perfil.titulo = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_titulo));
                perfil.servidor = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_servidor));
                perfil.puerto = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_puerto));
                perfil.alias = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_alias));
                perfil.nombreusuario = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_nombreusuario));
                perfil.claveusuario = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_claveusuario));
                perfil.numeroterminal = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_numeroterminal));
                perfil.gpsactivado = cursor.getInt(cursor
                        .getColumnIndex(Perfiles.KEY_gpsactivado));
                perfil.servidoragedum = cursor.getInt(cursor
                        .getColumnIndex(Perfiles.KEY_servidoragedum));
                perfil.guidperfiles = cursor.getString(cursor
                        .getColumnIndex(Perfiles.KEY_guidperfiles));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return perfil;
    }

}
