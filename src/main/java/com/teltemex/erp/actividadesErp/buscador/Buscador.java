package com.teltemex.erp.actividadesErp.buscador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// *** Buscador Activity ***
// Realiza una búsqueda en una tabla (de DB o Web) de SQL.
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
//        cargardatosalinicio: si la primera vez que se crea hace una busqueda con el contenido del filtro, useful con busquedarapida
//        tituloventana: si en el título de la ventana se añade algo.
//

// Esta clase abstracta se concreta en 2 clases: una que emite el comando al server, y recibe un json
// con una tabla basica de resultados (id, titulo),
// y otra que solamente accede a la base de datos. El acceso desde la base de datos es mucho mas rápido,
// pero también incompleto, ya que, por ejemplo, en servicios el filtro por grupos no se realiza correctamente.

// El acceso desde la web tiene el inconveniente del tiempo de respuesta.
public abstract class Buscador extends Activity implements AdapterView.OnItemClickListener
{
    protected ListView flista;
    protected String fnombretabla; // es obligatorio, tiene que tener "id"+fnombretabla
    private EditText ftvfiltro; // TextView que muestra el texto a filtrar
    protected String fcolumna = "titulo";
    protected String forden = "";
    private ImageView fivbuscarfiltro; // boton buscar
    private ImageView fiviconocancelarfiltro; // boton borrar
    private Button btnVolver, btnSetNull;
    protected String ftituloventana = "";
    protected Boolean fadmitenull = false; // Indica si admite Nulo
    protected Boolean fmostraropciontodos = true; // Indica si mostrar la opción TODOS
    protected String fcolumna2 = "", fcolumna2comparador="", fcolumna2valor = "";
    protected String fcondicion = "";
    protected String fcolumnasAmostrar = ""; // Para el filtro, sera una relación de columnas separadas por coma.
    protected boolean fbusquedarapida = false; // Si se busca continuamente, un flujo.
    protected boolean fcargardatosalinicio = true;


    public String getFiltro() {
        if (ftvfiltro != null) return ftvfiltro.getText().toString();
        else return "";
    };

    // Util para sacar datos de un Bundle, y controlar el nulo
    public String getBundleString(Bundle bundle, String key, String defaultValue) {
        String x = bundle.getString(key);
        if (x != null){
            return x;
        }
        return defaultValue;
    }

    protected void setContenedor()
    {
        setContentView(R.layout.activity_buscador);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContenedor();

        flista = (ListView) findViewById(R.id.lvregistros);

        // recuperar datos del intent
        Bundle extras = getIntent().getExtras();
        fnombretabla = extras.getString("tabla");
        fcolumna = extras.getString("columna");
        forden = extras.getString("orden");
        fcolumna2 = extras.getString("columna2", "");
        fcolumna2comparador = extras.getString("columna2comparador", "");
        fcolumna2valor = extras.getString("columna2valor", "");
        fcondicion = extras.getString("condicion", "");
        fcolumnasAmostrar = extras.getString("columnasAmostrar", "");
        fadmitenull = extras.getBoolean("admitenull", false);
        fmostraropciontodos = extras.getBoolean("mostraropciontodos", true);
        fbusquedarapida = extras.getBoolean("busquedarapida", false);
        fcargardatosalinicio = extras.getBoolean("cargardatosalinicio", true);

        if (extras.containsKey("tituloventana")) {
            ftituloventana = extras.getString("tituloventana");
        } else {
            ftituloventana = "";
        }

        ftvfiltro = (EditText) findViewById(R.id.tvfiltro);
        ftvfiltro.setText(extras.getString("filtro", ""));

        ftvfiltro.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fbusquedarapida)
                    procesaFiltro(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // fiviconocancelarfiltro
        fiviconocancelarfiltro = (ImageView) findViewById(R.id.iviconocancelarfiltro);
        fiviconocancelarfiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ftvfiltro.setText("");
                borraFiltro();
                if (!fbusquedarapida)
                    procesaFiltro(false);
            }
        });

        flista.setOnItemClickListener(this);

        // Para mostrar el titulo en la ventana
        if (ftituloventana.length() > 0) {
            setTitle(getResources().getString(R.string.title_activity_buscador) + ": " + ftituloventana);
        }

        // btnVolver
        btnVolver = (Button) findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // cierra esta ventna
            }
        });

        // btnSetNull
        btnSetNull = (Button) findViewById(R.id.btnSetNull);
        btnSetNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = -1;
                String titulo = "";
                devuelveIdentificador(id, titulo, null);
            }
        });
        if (fadmitenull) {
            btnSetNull.setVisibility(View.VISIBLE);
        } else {
            btnSetNull.setVisibility(View.GONE);
        }
        // fivbuscarfiltro
        fivbuscarfiltro = (ImageView) findViewById(R.id.ivbuscarfiltro);
        fivbuscarfiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                procesaFiltro(false);
                ftvfiltro.clearFocus();
                Utilidades.escondetecladofragment(view.getContext(), view);
            }
        });
        if (fbusquedarapida)
            fivbuscarfiltro.setVisibility(View.GONE);
        else
            fivbuscarfiltro.setVisibility(View.VISIBLE);

        // esconder teclado
        Utilidades.escondeteclado(this);
    }

    // Devuelve el identificador y el titular del registro seleccionado
    protected void devuelveIdentificador(int id, String titulo, JSONArray json) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("titulo", titulo);
        if (json != null) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put(fnombretabla, json);
                intent.putExtra("json", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    protected abstract void borraFiltro();

    protected abstract void procesaFiltro(Boolean todos);
}
