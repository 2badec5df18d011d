/*
 * Lists the corrective measures of one job and lets the user add a measure, picked in a search
 * activity, or delete one through the list's context menu. Every change goes through
 * ejecutaComandoInicio, which has the host activity (an iActividadCMD) run command "230" with the
 * job id, the record id and festadoproceso as "subopcion". Adding uses 2 and deleting uses 3.
 * resultadoComando puts the state back to 1 once the base class has handled the reply. In
 * read-only mode the add button is hidden and no context menu is built.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

public class frgMtoDiagnosisCertificadoMedidasCorrectoras extends frgBaseIFragmentoCMDListView {
    /**
     * Sent as "subopcion": set to 2 for an add and 3 for a delete, then reset to 1 after each
     * command result.
     */
    private int festadoproceso=1;
    private Button btnnuevoregistro;
    private boolean fsololectura;
    private ListView flistamedidascorrectoras;
    /**
     * Both ids start at -1 and are sent with every command, so fidtrmedidascorrectoras keeps the
     * value from the last pick or delete until it is overwritten.
     */
    private int fidtrabajos=-1;
    private int fidtrmedidascorrectoras=-1;


    /**
     * The keys "idtrabajos" and "mtosolover" are the ones onCreate reads back.
     */
    public static frgMtoDiagnosisCertificadoMedidasCorrectoras newInstance(int idtrabajos,boolean sololectura) {
        frgMtoDiagnosisCertificadoMedidasCorrectoras f = new frgMtoDiagnosisCertificadoMedidasCorrectoras();
        Bundle args = new Bundle();
        args.putInt("idtrabajos",idtrabajos);
        args.putBoolean("mtosolover",sololectura);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment stays editable and fidtrabajos keeps -1.
        fsololectura=false;
        if (getArguments()!=null){
            fidtrabajos=getArguments().getInt("idtrabajos");
            fsololectura=getArguments().getBoolean("mtosolover",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview =inflater.inflate(R.layout.fragment_diagnosiscertificadolistamedidascorrectoras, container, false);
        flistamedidascorrectoras=(ListView) rootview.findViewById(R.id.lvmedidascorrectoras);
        // Registering the list with the base class lets getRegistros() return it for the context
        // menu and the adapter lookups below.
        setRegistros(flistamedidascorrectoras);

        //Opciones del Clic Derecho
        registerForContextMenu(getRegistros());

        btnnuevoregistro=(Button) rootview.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                festadoproceso=2;
                mtoMedidasCorrectoras();

            }
        });


        if (fsololectura)
        {
            // The whole frame around the button is hidden, not just the button.
            FrameLayout frlynuevoregistro=(FrameLayout) rootview.findViewById(R.id.lynuevoregistro);
            frlynuevoregistro.setVisibility(View.GONE);
        }

        return rootview;
    }

    private void mtoMedidasCorrectoras() {
        Intent iBuscador = new Intent(getActivity(), BuscadorFromDB.class);
        iBuscador.putExtra("tabla","trmedidascorrectoras");
        iBuscador.putExtra("columna","titulo");
        iBuscador.putExtra("tituloventana",getActivity().getResources().getString(R.string.medidascorrectoras));
        // Request code 1 is the one onActivityResult checks for. Coming back must not rerun the
        // add (state 2) from onStart with the previous id; onActivityResult sends the chosen one.
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(iBuscador,1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode==Activity.RESULT_OK) {
            if (requestCode==1) {


                // A result without "id" gives -1, and only a positive id starts the add. For
                // example, an id of 0 is stored but sends no command.
                fidtrmedidascorrectoras= data.getIntExtra("id",-1);
                if (fidtrmedidascorrectoras>0) {


                    festadoproceso=2;
                    ejecutaComandoInicio();


                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Returning before adding items leaves the menu empty, so read-only lists show no options.
        if (fsololectura)
            return;

        if (v.getId()==R.id.lvmedidascorrectoras) {
            AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) menuInfo;
            // info.position indexes the adapter's rows, and the row's "trmedidascorrectoras" text
            // labels the delete option.
            CTFieldList cabecera=(CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);

            // The group is the list view's id and the item id is 0; onContextItemSelected matches
            // both.
            menu.add(R.id.lvmedidascorrectoras, 0, 0,getString(R.string.borrar)+": "+cabecera.getField("trmedidascorrectoras").asString());


        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getGroupId() == R.id.lvmedidascorrectoras) {
            if (item.getItemId() == 0) {

                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                CTFieldList cabecera = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
                // A delete targets the row's "idtrmedidascorrectoras" value, not the id last
                // chosen in the search activity.
                fidtrmedidascorrectoras= cabecera.getField("idtrmedidascorrectoras").asInteger();

                festadoproceso=3;
                ejecutaComandoInicio();


            }

            // Any item in this group is consumed here, even one whose id is not 0.
            return true;

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void actualizaProgreso(Integer valor) {

    }

    @Override
    public Boolean lupafiltrable() {
        return null;
    }

    @Override
    public Boolean borrable() {
        return null;
    }

    @Override
    public Boolean editable() {
        return null;
    }

    @Override
    public Boolean filtrable() {
        return null;
    }

    @Override
    public void filtro(String s) {

    }

    @Override
    protected String getNombreTabla() {
        // The same table name is passed to the search activity as "tabla".
        return "trmedidascorrectoras";
    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    protected void ejecutaComandoInicio() {
        // Clearing the flag here stops a later onStart from sending the same command again.
        setEjecutarComandoInicioEnOnStart(false);
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        ((iActividadCMD) getActivity()).addElParametro("idtrabajos",String.valueOf(fidtrabajos));
        ((iActividadCMD) getActivity()).addElParametro("subopcion",String.valueOf(festadoproceso));
        ((iActividadCMD) getActivity()).addElParametro("idtrmedidascorrectoras",String.valueOf(fidtrmedidascorrectoras));
        ((iActividadCMD) getActivity()).ejecutaElComando("230",this);

    }

    @Override
    public void resultadoComando(JSONObject jsonresultado) {
        super.resultadoComando(jsonresultado);
        // Resetting after the base handling means a later start command carries subopcion 1
        // instead of repeating an add or a delete.
        festadoproceso=1;
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // The adapter is built over getListaRegistros(), and each row uses the
        // itemlistadiagnosiscertificadomedidascorrectoras layout.
        return new AdaptadorTableFieldList(getActivity(),getListaRegistros(), R.layout.itemlistadiagnosiscertificadomedidascorrectoras) {
            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected void setViewComponentes(CTFieldList cabecera, View vista) {
                TextView tvtrmedidascorrectoras=(TextView) vista.findViewById(R.id.tvtrmedidascorrectoras);

                // Each row shows only the measure's "trmedidascorrectoras" text. Its id is read
                // again from the row only when deleting.
                tvtrmedidascorrectoras.setText(cabecera.getField("trmedidascorrectoras").asString());

            }
        };
    }
}
