package com.teltemex.erp.bdcom.tablas.Gastos;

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

/**
 * 
 * Clase que contiene toda la información del gasto.
 *
 */

public class CGasto {
    /**
     * fgasto holds the expense as row 0 of table gastos.
     */
    private CTTableFieldList fgasto;
    private int faccionmto;
    private String fmsgvalidadatos;
    Preferencias _p;

    // PROPIEDADES GET-SET
    public String getmsgvalidadatos(){return fmsgvalidadatos;}
    public void setmsgvalidadatos(String msgvalidadatos){fmsgvalidadatos=msgvalidadatos;}
    public int getAccionMto(){return faccionmto;}
    public void setAccionMto(int accionmto){faccionmto=accionmto;}

    public CTTableFieldList getGasto(){return fgasto;}

    /**
     * The row is added before setTiposDatosGasto, which reads row 0 and retypes cantidad and
     * unidades as float.
     */
    public CGasto(Context fcontext,int fidusuarios, String ftitulousuario){
        fgasto = new CTTableFieldList ("gastos",null);
        fgasto.add(addfgasto(fgasto, fidusuarios,ftitulousuario,fcontext));
        setTiposDatosGasto();
    }

    /**
     * Función que crea un registro de la tabla "gasto" vacío.
     * @param tfl Instancia de la clase "CTTableFieldList" donde se guardan los datos de los campos de la tabla.
     * @return Devuelve una instancia de la clase "CTFieldList" con todo listo para ser usado.
     */
    public CTFieldList addfgasto(CTTableFieldList tfl ,int fidusuarios, String ftitulousuario, Context fcontext) {

        // Unset links use -1 for the id and "" for the title. Fecha, hora, concepto and cantidad
        // start as null.
        CTFieldList fgasto;
        fgasto = new CTFieldList(tfl);

        // INICIALIZAMOS LA VARIABLE DE PREFERENCIAS.
        _p = new Preferencias(fcontext, true);

        fgasto.addField("observaciones",CTField.typedata.ftstring,null);
        fgasto.addField("idgastos",CTField.typedata.ftinteger,String.valueOf(-1));
        fgasto.addField("pendienteverificar",CTField.typedata.ftinteger,"1");
        fgasto.addField("concepto",CTField.typedata.ftstring,null);
        fgasto.addField("cantidad",CTField.typedata.ftinteger,null);
        fgasto.addField("unidades",CTField.typedata.ftinteger,String.valueOf(1));
        fgasto.addField("verificado",CTField.typedata.ftinteger,"0");
        fgasto.addField("liquidado",CTField.typedata.ftinteger,"0");
        fgasto.addField("gastooingreso",CTField.typedata.ftinteger,String.valueOf(1));
        fgasto.addField("fecha",CTField.typedata.ftdate,null);
        fgasto.addField("hora",CTField.typedata.fttime,null);

        // SIN USUARIO VÁLIDO SE TOMA EL DE LAS PREFERENCIAS.
        if(fidusuarios > 0 && !ftitulousuario.isEmpty()){
            fgasto.addField("idusuarios",CTField.typedata.ftinteger,String.valueOf(fidusuarios));
            fgasto.addField("usuarios",CTField.typedata.ftstring,ftitulousuario);
        }else{
            fgasto.addField("idusuarios",CTField.typedata.ftinteger,_p.getIdUsuarios());
            fgasto.addField("usuarios",CTField.typedata.ftstring,_p.getTituloUsuario());
        }

        fgasto.addField("idproyectos",CTField.typedata.ftinteger,String.valueOf(-1));
        fgasto.addField("proyectos",CTField.typedata.ftstring,"");
        fgasto.addField("iddeparusr",CTField.typedata.ftinteger,String.valueOf(-1));
        fgasto.addField("deparusr",CTField.typedata.ftstring,"");

        // The default concept is the lowest idconceptosgastos. If it has no title, the id is
        // stored as null too.
        Integer idconceptosgastos = Utilidades.getMinValueFieldFromDBSqlite(fcontext, "idconceptosgastos", "conceptosgastos", true);
        String conceptosgastos = Utilidades.getFieldFromDBSqlite(fcontext, "idconceptosgastos", idconceptosgastos, "titulo", "conceptosgastos");
        if(conceptosgastos == null ){
            fgasto.addField("idconceptosgastos",CTField.typedata.ftinteger,null);
        } else {
            fgasto.addField("idconceptosgastos",CTField.typedata.ftinteger,String.valueOf(idconceptosgastos));
        }
        fgasto.addField("conceptosgastos",CTField.typedata.ftstring,conceptosgastos);

        // TIPO DE GASTO POR DEFECTO.
        Integer idtiposgasto = 4;
        String tiposgasto = Utilidades.getFieldFromDBSqlite(fcontext, "idtiposgasto", idtiposgasto, "titulo", "tiposgasto");
        if(tiposgasto == null){
            fgasto.addField("idtiposgasto", CTField.typedata.ftinteger, null);
        } else {
            fgasto.addField("idtiposgasto", CTField.typedata.ftinteger, String.valueOf(idtiposgasto));
        }
        fgasto.addField("tiposgasto",CTField.typedata.ftstring,tiposgasto);

        fgasto.addField("notasi2",CTField.typedata.ftinteger,String.valueOf(1));

        fgasto.addField("idsucursales",CTField.typedata.ftinteger,String.valueOf(-1));
        fgasto.addField("sucursales",CTField.typedata.ftstring,"");
        fgasto.addField("idcajapagoscobros",CTField.typedata.ftinteger,String.valueOf(-1));
        fgasto.addField("cajapagoscobros",CTField.typedata.ftstring,"");

        fgasto.addField("identidades",CTField.typedata.ftinteger,String.valueOf(-1));
        fgasto.addField("idobjeto",CTField.typedata.ftinteger,String.valueOf(-1));

        return fgasto;
    }

    /**
     * Constructor que crea el gasto a partir de sus datos en formato json.
     * @param gasto Objeto que contiene la información completa de un gasto.
     */
    public CGasto(JSONArray gasto){

        // On a JSONException the trace is printed and fgasto may stay null, so getGasto() and
        // getJSON() would then fail on it.
        try {
            // DATOS GASTOS (MAESTRO)
            JSONObject maestro = gasto.getJSONObject(0);
            fgasto = new CTTableFieldList("gastos",null,maestro);
            setTiposDatosGasto();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Función que establece el tipo de datos de los campos de gastos cuando sea necesario.
     */
    protected void setTiposDatosGasto(){
        // idgastos, cantidad and unidades must exist in row 0. Only fecha is null-checked.
        fgasto.getFieldByNameFromIndex(0,"idgastos").setType(CTField.typedata.ftinteger);

        // cantidad and unidades are created as integers in addfgasto and always end as float after
        // this call.
        fgasto.getFieldByNameFromIndex(0,"cantidad").setType(CTField.typedata.ftfloat);
        fgasto.getFieldByNameFromIndex(0,"unidades").setType(CTField.typedata.ftfloat);
        CTField fd = fgasto.getFieldByNameFromIndex(0,"fecha");
        if(fd != null){
            fd.setType(CTField.typedata.ftdate);
        }
    }

    /**
     * Función que devuelve un objeto gasto en formato json.
     * @return Devuelve un objeto gasto en formato json.
     */
    public JSONObject getJSON(){

        JSONObject gasto = new JSONObject();

        try {
            gasto.put("objeto","gasto");
            gasto.put("idgastos", fgasto.getFieldByNameFromIndex(0,"idgastos").asString());
            gasto.put("idusuarios", contextoApp.getIdusuarios().toString());

            // data is an array holding only the gastos table. accumulate on the unset key stores
            // it as it is.
            JSONArray datos = new JSONArray();
            datos.put(fgasto.getJSON());
            gasto.accumulate("data",datos);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gasto;
    }

    /**
     * Función que devuelve un objeto gasto en formato String.
     * @return Devuelve un objeto gasto en formato String.
     */
    public String getJSONString(){
        return this.getJSON().toString();
    }
}
