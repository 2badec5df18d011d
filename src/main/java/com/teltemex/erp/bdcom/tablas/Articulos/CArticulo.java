/*
 * Holds one article record as a CTTableFieldList named "articulos", plus a child list
 * "arttipdtoart" that takes it as parent, and turns the record into a JSON envelope. A record is
 * built either from a Context, which adds one field row and creates a Preferencias instance, or
 * from a JSONArray whose first object fills both lists. Both constructors fill farticulo, then
 * call setTiposDatosArticulo to set the field types of row 0, then build the child list. Images
 * are kept apart from the fields, in a map keyed by position.
 */
package com.teltemex.erp.bdcom.tablas.Articulos;

import android.content.Context;
import android.graphics.Bitmap;

import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CArticulo {

    /**
     * Main table list with no parent; every lookup and type change in this class uses its row at
     * index 0.
     */
    private CTTableFieldList farticulo;

    /**
     * Child table list built with farticulo as parent; this class only creates and exposes it.
     */
    private CTTableFieldList farttipdtoart;

    /**
     * Values kept for callers through get/setAccionMto and get/setmsgvalidadatos; no other method
     * here reads or sets them.
     */
    private int faccionmto;
    private String fmsgvalidadatos;

    /**
     * A TreeMap keeps images in ascending position order, so iteration yields position 0, then 1,
     * then 2, whatever order they were added in.
     */
    Map<Integer,Bitmap> fimgarticulo = new TreeMap<Integer,Bitmap>();

    Preferencias _p;

    public String getmsgvalidadatos() {
        return fmsgvalidadatos;
    }

    public void setmsgvalidadatos(String value) {
        fmsgvalidadatos = value;
    }

    public Map<Integer,Bitmap> getimgarticulo() { return fimgarticulo; }

    /**
     * Stores the image at pos, replacing any image already held at that position.
     */
    public void addimgarticulo(Integer pos, Bitmap value) {
        if(fimgarticulo!=null) {
            fimgarticulo.put(pos,value);
        }
    }


    public int getAccionMto() {
        return faccionmto;
    }

    public void setAccionMto(int value) {
        faccionmto = value;
    }

    public CTTableFieldList getArticulo() {
       return farticulo;
    }

    public CTTableFieldList getArttipdtoart() {
        return farttipdtoart;
    }

    /**
     * The row added to farticulo comes from addfarticulo, which also sets _p; idarticulo and
     * titulo are passed on but not stored in the row.
     */
    public CArticulo(Context contexto, int idarticulo, String titulo) {
        farticulo = new CTTableFieldList("articulos",null);
        farticulo.add(addfarticulo(farticulo, idarticulo, titulo, contexto));

        setTiposDatosArticulo();

        farttipdtoart = new CTTableFieldList("arttipdtoart",farticulo);
    }

    /**
     * Only the first object of the array is read. If the array is empty or not an object, the
     * JSONException is rethrown as an IllegalArgumentException.
     */
    public CArticulo(JSONArray response) {
        try {
            JSONObject jsonContact = (JSONObject) response.getJSONObject(0);

            JSONObject datosarticulo = jsonContact;

            farticulo = new CTTableFieldList("articulos",null,datosarticulo);

            setTiposDatosArticulo();

            // The same JSON object fills the child list, with farticulo passed as its parent.
            farttipdtoart = new CTTableFieldList("arttipdtoart",farticulo,datosarticulo);

        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * Returns a new field row bound to the given table list and adds no fields to it. It also
     * creates the Preferencias held in _p. The caller adds the returned row to the list.
     */
    public CTFieldList addfarticulo(CTTableFieldList tflipersonas, int idarticulo, String titulo, Context contexto) {
        CTFieldList campos = new CTFieldList(tflipersonas);

        _p = new Preferencias(contexto,true);

        return campos;
    }

    protected void setTiposDatosArticulo() {
        // Only row 0 is typed: ids become integers, and prices, units per box and tax amounts
        // become floats.
        farticulo.getFieldByNameFromIndex(0,"idarticulos").setType(CTField.typedata.ftinteger);
        farticulo.getFieldByNameFromIndex(0,"unidadescajaventa").setType(CTField.typedata.ftfloat);
        farticulo.getFieldByNameFromIndex(0,"pvp").setType(CTField.typedata.ftfloat);
        farticulo.getFieldByNameFromIndex(0,"pvpbase").setType(CTField.typedata.ftfloat);
        farticulo.getFieldByNameFromIndex(0,"pvpminimo").setType(CTField.typedata.ftfloat);
        farticulo.getFieldByNameFromIndex(0,"iva").setType(CTField.typedata.ftfloat);
        farticulo.getFieldByNameFromIndex(0,"importetasas").setType(CTField.typedata.ftfloat);
        farticulo.getFieldByNameFromIndex(0,"idtasas").setType(CTField.typedata.ftinteger);
        // The favourite-price fields are only present when "paraultimoprecio" is
        CTField paraultimoprecio = farticulo.getFieldByNameFromIndex(0,"paraultimoprecio");
        if (paraultimoprecio != null) {
            paraultimoprecio.setType(CTField.typedata.ftinteger);
            farticulo.getFieldByNameFromIndex(0,"preciofavoritocliente").setType(CTField.typedata.ftinteger);
            farticulo.getFieldByNameFromIndex(0,"importefavoritos").setType(CTField.typedata.ftfloat);
            farticulo.getFieldByNameFromIndex(0,"descuentodocfavoritos").setType(CTField.typedata.ftfloat);
            farticulo.getFieldByNameFromIndex(0,"descuentolienafavoritos").setType(CTField.typedata.ftfloat);
            farticulo.getFieldByNameFromIndex(0,"hayfavorito").setType(CTField.typedata.ftinteger);
            farticulo.getFieldByNameFromIndex(0,"importefavoritoconiva").setType(CTField.typedata.ftfloat);
        }
    }


    public JSONObject getJSON(){
        JSONObject oJson = new JSONObject();

        try {
            oJson.put("objeto", "articulo");
            // The id is read from row 0 as a string, and the user id comes from contextoApp rather
            // than from _p.
            oJson.put("idarticulos", farticulo.getFieldByNameFromIndex(0, "idarticulos").asString());
            oJson.put("idusuarios",(contextoApp.getIdusuarios()).toString());

            JSONArray data = new JSONArray();
            data.put(farticulo.getJSON());
            // The row data goes under "data" in a one-element array; the key is not yet present,
            // so accumulate simply stores the array.
            oJson.accumulate("data", data);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed, and the caller gets the envelope with
            // whatever keys were set before the failure.
            e.printStackTrace();
        }

        return oJson;

    }

    public String getJSONString(){
        return getJSON().toString();
    }
}
