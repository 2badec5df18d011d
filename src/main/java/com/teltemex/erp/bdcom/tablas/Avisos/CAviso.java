/*
 * Holds one notice record as a CTTableFieldList named "avisos", plus a child list "usravisos" that
 * takes it as parent, and turns the record into a JSON envelope. A new notice is built from a
 * Context. addfaviso fills a single default row from the user preferences, the current date and
 * time, and the local tipoavisos table. A stored notice is built from the first object of a
 * JSONArray, which fills both lists. Both paths then call setTiposDatosAviso to set the types of
 * row 0. getJSON wraps that row with the notice id and the current user id.
 */
package com.teltemex.erp.bdcom.tablas.Avisos;

import android.content.Context;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAviso {

    /**
     * Main table list with no parent; lookups use its row at index 0.
     */
    private CTTableFieldList faviso;
    /**
     * Child table list whose parent is faviso; this class only creates and exposes it.
     */
    private CTTableFieldList fusravisos;

    private int faccionmto;
    private String fmsgvalidadatos;

    Preferencias _p;

    public String getmsgvalidadatos() {
        return fmsgvalidadatos;
    }

    public void setmsgvalidadatos(String value) {
        fmsgvalidadatos = value;
    }


    public int getAccionMto() {
        return faccionmto;
    }

    public void setAccionMto(int value) {
        faccionmto = value;
    }

    public CTTableFieldList getAviso() {
        return faviso;
    }

    public CTTableFieldList getUsravisos() {
        return fusravisos;
    }

    /**
     * id is written into both idobjeto and id of the default row; titulo is passed on but not
     * stored.
     */
    public CAviso(Context contexto, int identidades, int id, String titulo) {
        faviso = new CTTableFieldList("avisos",null);
        faviso.add(addfaviso(faviso,identidades, id, titulo, contexto));

        setTiposDatosAviso();

        fusravisos = new CTTableFieldList("usravisos",faviso);

    }

    /**
     * _p is created first because usuariocrea, idpara and para read the current user from it. The
     * row is returned rather than added; the constructor adds it.
     */
    public CTFieldList addfaviso(CTTableFieldList tflavisos, int identidades, int id, String titulo, Context contexto) {
        CTFieldList campos = new CTFieldList(tflavisos);

        _p = new Preferencias(contexto,true);
        //fldname, fldtype, fldvalue
        campos.addField("identidades", CTField.typedata.ftinteger, String.valueOf(identidades));
        campos.addField("idobjeto", CTField.typedata.ftinteger, String.valueOf(id));
        campos.addField("usuariocrea", CTField.typedata.ftinteger, _p.getIdUsuarios());
        campos.addField("ididsavisos", CTField.typedata.ftinteger, String.valueOf("6"));

        campos.addField("id", CTField.typedata.ftinteger, String.valueOf(id));
        campos.addField("observaciones", CTField.typedata.ftstring, null);
        // idavisos starts at -1 and pendienteverificar at 1, while every flag added below starts
        // at 0.
        campos.addField("idavisos", CTField.typedata.ftinteger, String.valueOf(-1));
        campos.addField("pendienteverificar", CTField.typedata.ftinteger, String.valueOf(1));

        campos.addField("nombre_ent", CTField.typedata.ftstring, null);
        campos.addField("contacto_ent", CTField.typedata.ftstring, null);
        campos.addField("telefono_ent", CTField.typedata.ftstring, null);
        campos.addField("telefono2_ent", CTField.typedata.ftstring, null);
        campos.addField("email_ent", CTField.typedata.ftstring, null);
        campos.addField("pospuesto", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("cerrado", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("cerradoparami", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("avisar", CTField.typedata.ftinteger, String.valueOf(0));
        campos.addField("paratodos", CTField.typedata.ftinteger, String.valueOf(0));

        // fecha and fechapreaviso both start as today's date in ISO form, and hora starts as the
        // current time.
        campos.addField("fecha", CTField.typedata.ftdate, Utilidades.getDateAsStringISO(Utilidades.getCurrentDate()));
        campos.addField("fechapreaviso", CTField.typedata.ftdate, Utilidades.getDateAsStringISO(Utilidades.getCurrentDate()));
        campos.addField("hora", CTField.typedata.fttime, Utilidades.getCurrentTimeAsString());
        campos.addField("cuadromando", CTField.typedata.ftinteger, String.valueOf(0));

        // The recipient defaults to the current user, with both the id and the title taken from
        // preferences.
        campos.addField("idpara", CTField.typedata.ftinteger, _p.getIdUsuarios());
        campos.addField("para", CTField.typedata.ftstring, _p.getTituloUsuario());

        // Default notice type: the one with the lowest id in the local database
        Integer idtipoavisos = Utilidades.getMinValueFieldFromDBSqlite(contexto,"idtipoavisos","tipoavisos",true);
        String tipoavisos = Utilidades.getFieldFromDBSqlite(contexto,"idtipoavisos",idtipoavisos,"titulo","tipoavisos");
        // If no title is found for the lowest id, idtipoavisos is stored as null so that the id
        // and the title stay in step. For example, ids 3, 5 and 9 in tipoavisos give idtipoavisos
        // 3 with the title of that row.
        if (tipoavisos == null) {
            campos.addField("idtipoavisos", CTField.typedata.ftinteger, null);
        } else {
            campos.addField("idtipoavisos", CTField.typedata.ftinteger, String.valueOf(idtipoavisos));
        }
        campos.addField("tipoavisos", CTField.typedata.ftstring, tipoavisos);

        return campos;
    }

    /**
     * Unlike CArticulo, this constructor only prints a JSONException. If index 0 holds no object,
     * faviso and fusravisos stay null.
     */
    public CAviso(JSONArray response) {
        try {
            JSONObject jsonContact = (JSONObject) response.getJSONObject(0);

            JSONObject datosavisos = jsonContact;

            faviso = new CTTableFieldList("avisos", null, datosavisos);
            setTiposDatosAviso();

            fusravisos = new CTTableFieldList("usravisos", faviso, datosavisos);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void setTiposDatosAviso() {
        // idavisos and hora are typed without a check, while fecha and fechapreaviso are typed
        // only when row 0 has them.
        faviso.getFieldByNameFromIndex(0, "idavisos").setType(CTField.typedata.ftinteger);
        faviso.getFieldByNameFromIndex(0, "hora").setType(CTField.typedata.fttime);

        CTField cf1 = faviso.getFieldByNameFromIndex(0, "fecha");
        if (cf1 != null) {
            cf1.setType(CTField.typedata.ftdate);
        }

        CTField cf2 = faviso.getFieldByNameFromIndex(0, "fechapreaviso");
        if (cf2 != null) {
            cf2.setType(CTField.typedata.ftdate);
        }
    }


    public JSONObject getJSON() {
        JSONObject oJson = new JSONObject();

        try {
            oJson.put("objeto", "aviso");
            // The id is read from row 0 as a string; a notice built by addfaviso sends "-1" here.
            oJson.put("idavisos", faviso.getFieldByNameFromIndex(0, "idavisos").asString());
            oJson.put("idusuarios",(contextoApp.getIdusuarios()).toString());

            JSONArray data = new JSONArray();
            data.put(faviso.getJSON());
            oJson.accumulate("data", data);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the partly filled envelope is returned.
            e.printStackTrace();
        }

        return oJson;
    }


    public String getJSONString(){
        return getJSON().toString();
    }
}
