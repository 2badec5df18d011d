/*
 * Lists the stored profiles from PerfilRepo and lets the user open one, add a new one, or create
 * one from a code. Tapping a row or the new-record button starts ConfigPerfilesDetail with request
 * code 31 and an idperfiles extra (0 for a new profile). onActivityResult reloads the list when
 * that screen returns RESULT_OK with estadomto true. listarPerfiles is the one reload path, and it
 * is also used on creation, by btnGetAll and after the code dialog closes.
 */
package com.teltemex.erp.preferencias;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.tablas.Perfiles.PerfilRepo;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigPerfiles extends ListActivity implements View.OnClickListener {

    private ActionBar actionBar;
    TextView tvidperfiles;
    PerfilRepo repo;
    Button btnNuevoregistro;
    Button btntengocodigo;
    ArrayList<HashMap<String, String>> perfilList;
    Button btnAdd;
    Button btnGetAll;


    public void onClick(View v) {

        // btnAdd and btnnuevoregistro open the detail screen with idperfiles 0, and btnGetAll
        // reloads the list. The check compares view identity, so any other view that registers
        // this listener also falls to the reload branch.
        if (v == findViewById(R.id.btnAdd) || v == findViewById(R.id.btnnuevoregistro)) {

            Intent i = new Intent(this, ConfigPerfilesDetail.class);
            i.putExtra("idperfiles", 0);
            startActivityForResult(i, 31);

        } else {
            //voy leyendo la tabla idperfiles
            listarPerfiles();
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_perfiles_lista);

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        //para ver los datos de prueba inicializado a invisible
        btnAdd = (Button)findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
        btnGetAll = (Button)findViewById(R.id.btnGetAll);
        btnGetAll.setOnClickListener(this);
        btnAdd.setVisibility(View.GONE);
        btnGetAll.setVisibility(View.GONE);

        //para añadir registros de manera manual
        btnNuevoregistro = (Button)findViewById(R.id.btnnuevoregistro);
        btnNuevoregistro.setOnClickListener(this);

        btntengocodigo = (Button)findViewById(R.id.btntengocodigo);
        btntengocodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilidades.tieneCodigoParaGenerarPerfil(ConfigPerfiles.this, 0,
                        new BaseDialogFragment.IDialogFragmentClose() {
                            @Override
                            public void manejadorDialogFragmentClose(DialogInterface dlg, boolean refrescar) {
                                listarPerfiles();
                            }
                        });
            }
        });
        // The tienecodigo extra hides the code button only when it is present and false; a missing
        // extra or a missing bundle leaves the button visible.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            if (!extras.getBoolean("tienecodigo", true)){
                btntengocodigo.setVisibility(View.GONE);
            }
        }

        //para leer registros
        listarPerfiles();
    }

    private void listarPerfiles(){

        // Each call builds a new repository and a new list and then replaces the adapter, so a
        // reload shows the current table contents.
        repo = new PerfilRepo(this);

        perfilList = repo.getPerfilList();

        // An empty table only shows the nohaydatos toast; the empty adapter is still set below, so
        // the list is cleared.
        if (perfilList.size()==0){
            String stmensaje = getResources().getString(R.string.nohaydatos);
            Utilidades.muestraMensajeToast(this, stmensaje, Toast.LENGTH_SHORT);
        }

        ListView lv = getListView();

        //Listview search click
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getting values from selected ListItem
                tvidperfiles = (TextView) view.findViewById(R.id.idperfiles);

                // The id is read back from the row's idperfiles text view, which SimpleAdapter
                // filled from the map's "idperfiles" value; Integer.parseInt throws if that text
                // is not a whole number.
                String stidperfil = tvidperfiles.getText().toString();

                // Starting new intent
                Intent in = new Intent(getApplicationContext(),
                        ConfigPerfilesDetail.class);
                in.putExtra("idperfiles", Integer.parseInt(stidperfil));
                startActivityForResult(in, 31);
            }
        });

        // Each map's "idperfiles" and "titulo" values go, by matching index, into the row's
        // idperfiles and titulo views.
        ListAdapter adapter = new SimpleAdapter(ConfigPerfiles.this, perfilList,
                R.layout.itemlista_perfiles,
                new String[] { "idperfiles", "titulo" },
                new int[] { R.id.idperfiles, R.id.titulo });


        setListAdapter(adapter);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request 31 with RESULT_OK and a true estadomto extra; a missing extra
        // reads as false and leaves the list unchanged.
        if ((31== requestCode) && (resultCode == Activity.RESULT_OK)) {
            Boolean estadomto = data.getBooleanExtra("estadomto", false);
            if (estadomto) {
                listarPerfiles();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
