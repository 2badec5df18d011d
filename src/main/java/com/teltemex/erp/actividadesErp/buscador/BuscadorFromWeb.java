package com.teltemex.erp.actividadesErp.buscador;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.contextoHttp;
import com.teltemex.erp.bdcom.iAsyncTaskListener;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorGenericoTitulo;
import com.teltemex.erp.clases.adaptadores.AdaptadorGenericoTituloLotes;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// *** BuscadorFromWeb Activity ***
// Realiza una búsqueda en una tabla de SQL a través del servidor.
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

// El acceso desde la web tiene el inconveniente del tiempo de respuesta.
public class BuscadorFromWeb extends Buscador {

    // Valor de enum                enum eTipoBusquedaArticulos
    public static String c_TIPOBUSQUEDA = "TIPOBUSQUEDA"; // int
    public static String c_TIPODOCUMENTO = "TIPODOCUMENTO"; // int
    private CTTableFieldList ftabla; // Donde guardar el resultado
    private int ftipodocumento = 0; // Sobre todo para pasar a comando
    protected contextoHttp ctxhttp = null;
    private String fcomando = "330"; // Comando a enviar al server, por defecto.
    private eTipoBusquedaArticulos ftipoBusquedaArticulos = eTipoBusquedaArticulos.eNULO;
    private int fidclientes = -1;
    private int fidalmacenes = -1;
    private int fidarticulos = -1;

    // Especializar el layout a usar
    @Override
    protected void setContenedor() {
        if (fcomando.equals("337")) {
            setContentView(R.layout.activity_buscador_lotes);
        } else {
            super.setContenedor();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();

        // Comando a enviar, indica que lista rellenar
        fcomando = extras.getString("cmd", "330");

        super.onCreate(savedInstanceState);

        // Si es necesario hacer alguna operación adicional dependiendo del tipo de búsqueda
        ftipoBusquedaArticulos = eTipoBusquedaArticulos.values()[extras.getInt(c_TIPOBUSQUEDA, eTipoBusquedaArticulos.eNULO.ordinal())];
        switch (ftipoBusquedaArticulos) {
            case eARTICULOS:
            case eARTICULOSPREFERENTES:
                ftipodocumento = extras.getInt(c_TIPODOCUMENTO, 0);
                fidclientes = extras.getInt("idclientes", -1);
                if (fidclientes > 0) {
                    fcomando = "336";
                }
                break;
        }
        if (fcomando.equals("337") ||
            fcomando.equals("3302")) {
            fidarticulos = extras.getInt("idarticulos", -1);
            fidalmacenes = extras.getInt("idalmacenes", -1);
        }

        if (fcargardatosalinicio)
            ejecutaComando();
    }

    // Llama al servidor para ejecutar el comando
    private void ejecutaComando()
    {
        prepararComando();
        try {
            addParametroContextoHttp("tabla", fnombretabla);
            addParametroContextoHttp("columna", fcolumna);
            addParametroContextoHttp("orden", forden);
            addParametroContextoHttp("tipodocumento", String.valueOf(ftipodocumento));
            addParametroContextoHttp("filtro", getFiltro());
            addParametroContextoHttp("columna2", fcolumna2);
            addParametroContextoHttp("columna2valor", fcolumna2valor);
            addParametroContextoHttp("columnasAmostrar", fcolumnasAmostrar);
            addParametroContextoHttp("condicion", fcondicion);

            Preferencias prefs = new Preferencias(this, false);
            addParametroContextoHttp("topregistros", prefs.getTopregistros());
            if (ftipoBusquedaArticulos != eTipoBusquedaArticulos.eNULO) {
                addParametroContextoHttp("idclientes", String.valueOf(fidclientes));
                addParametroContextoHttp("tipo", String.valueOf(ftipoBusquedaArticulos.ordinal()));
            }
            if (fcomando.equals("337") ||
                fcomando.equals("3302")) {
                addParametroContextoHttp("idarticulos", String.valueOf(fidarticulos));
                addParametroContextoHttp("idalmacenes", String.valueOf(fidalmacenes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        executeCommand(fcomando, true);
    }

    public enum eTipoBusquedaArticulos{eNULO, eARTICULOSPREFERENTES, eARTICULOS, eDETALLE, eCODIGOBARRAS};

    protected void createContextoHttp()
    {
        ctxhttp = new contextoHttp(this, getUrl(), new iAsyncTaskListener() {
            @Override
            public void onInit() {
            }
            @Override
            public void onFinish(JSONObject result) {
                procesaJSON(result);
            }
            @Override
            public void onProgressUpdate(Integer value) {
            }
            @Override
            public void onCancel() {
            }
        });
    }

    private void procesaJSON(JSONObject resp)
    {
        if (contextoApp.getHayJSON()) {
            Boolean hayerrores = hayErrores();
            if (!hayerrores) {
                if (contextoApp.getHayArrayJSon()) {
                    switch(contextoApp.getComandoEntrada()) {
                        case "337": {
                            try {
                                JSONObject data0 = contextoApp.getData().getJSONObject(0);
                                ftabla = new CTTableFieldList("lotes", null, data0);
                                flista.setAdapter(new AdaptadorGenericoTituloLotes(this, ftabla, R.layout.itemlistagenericos_lotes));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson) + " BuscadorFromW: error:0003", this);
                            }
                            break;
                        }
                        case "3302": {
                            try {
                                JSONObject data0 = contextoApp.getData().getJSONObject(0);
                                ftabla = new CTTableFieldList("numeroseries", null, data0);
                                flista.setAdapter(new AdaptadorGenericoTituloNumeroSeries(this, ftabla, R.layout.itemlistagenericos_numeroseries));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson) + " BuscadorFromW: error:0005", this);
                            }
                            break;
                        }
                        case "336": {
                            try {
                                JSONObject data0 = contextoApp.getData().getJSONObject(0);
                                ftabla = new CTTableFieldList("articulos", null, data0);
                                flista.setAdapter(new AdaptadorGenericoTitulo(this, ftabla, R.layout.itemlistagenericos));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson) + " BuscadorFromW: error:0002", this);
                            }
                            break;
                        }
                        default: {
                            try {
                                JSONObject data0 = contextoApp.getData().getJSONObject(0);
                                ftabla = new CTTableFieldList(fnombretabla, null, data0);
                                flista.setAdapter(new AdaptadorGenericoTitulo(this, ftabla, R.layout.itemlistagenericos));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson) + " BuscadorFromW: error:0004", this);
                            }
                        }
                    }
                } //Array
            } else {
                flista.setAdapter(null);

                String msj1 = contextoApp.getTextoError();
                String msj2 = getResources().getString(R.string.no_hay_opciones_de_menu_perfil_del_usuario);
                contextoApp.setTextoErrorPersonalizado(msj1 + "\n" + msj2 + " error:0005");
            }
        }
        else {
            flista.setAdapter(null);
        }
    }

    // Agrega un parámetro al contexto http.
    protected void addParametroContextoHttp(String nombre, String valor) throws Exception
    {
        if (ctxhttp != null)
            ctxhttp.addParametro(nombre, valor);
        else throw new Exception(getResources().getString(R.string.ctxnoiniciazado));
    }

    // Ejecuta el comando en una tarea
    // ShowProgresssdialog indica si muestra un diálogo con mensaje
    protected void executeCommand(String comando, boolean ShowProgresssdialog) {
        ctxhttp.setShowProgresssdialog(ShowProgresssdialog);
        ctxhttp.ejecutar(comando);
    }

    protected void showAlertDialog(String message) {
        Utilidades.muestraMensajeToast(this, message);
    }

    // Comprobar si está creado contexto, o crear
    // Limpiar parametros de comando si varios
    public void prepararComando() {
        if (ctxhttp != null) {
            ctxhttp.clearParametros();
        }
        else {
            createContextoHttp();
        }
    }

    // Consulta si hay errores, el error 1 es OK, los demás errores.
    protected boolean hayErrores() {
        String serror = contextoApp.getError();

        if (Integer.valueOf(Integer.parseInt(serror)) != 1)
            return true;

        return false;
    }

    @Override
    protected void borraFiltro() {
    }

    protected void procesaFiltro(Boolean todos) {
        ejecutaComando();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CTFieldList item = (CTFieldList)parent.getItemAtPosition(position);

        int lid = -1;
        String ltitulo = "";
        JSONArray json = null;

        if (item != null) {
            lid = item.getField("id").asInteger();
            ltitulo = item.getField("titulo").asString();
            json    = item.getJSONArray();
        }

        devuelveIdentificador(lid, ltitulo, json);
    }

    protected String getUrl() {
        return "iaerptabcmd.php";
    }

    public class AdaptadorGenericoTituloNumeroSeries extends AdaptadorTableFieldList {
        public AdaptadorGenericoTituloNumeroSeries(Context context, CTTableFieldList datos, int layoutItemList) {
            super(context, datos, layoutItemList);
        }

        protected void setViewComponentes(CTFieldList item, View itemView) {
            TextView txtTitulo = (TextView) itemView.findViewById(R.id.tvtitulo);
            TextView txtestado = (TextView) itemView.findViewById(R.id.tvestadosnumserie);
            TextView txtnumserie = (TextView) itemView.findViewById(R.id.tvnumeroserie);

            txtTitulo.setText(item.getField("titulo").asString());
            txtestado.setText(item.getField("estadosnumserie").asString());
            txtnumserie.setText(item.getField("numeroserie").asString());
        }

        protected int getIdImageView() {
            return 0;
        }

        protected int getIdIconToOK() {
            return 0;
        }
    }

}
