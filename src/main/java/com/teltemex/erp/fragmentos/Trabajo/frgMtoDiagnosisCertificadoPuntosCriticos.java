/*
 * Shows and maintains the critical points attached to a work, either for the work itself (species
 * id -1) or for one detected species. Every server call goes through ejecutaComandoInicio, which
 * sends command 228 with a subopcion taken from festadoproceso plus whichever selection fields
 * that state needs. Handlers first set the state and copy the tapped row's values into the
 * selection fields, then trigger the call. In work mode, new and modified points are edited in a
 * dialog that can ask for a reload on close, while in species mode new points are picked from a
 * database search activity. resultadoComando returns the state to 1 after each reply.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.Erp.cMtoPuntosCriticosDiagnosisCertificado;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

public class frgMtoDiagnosisCertificadoPuntosCriticos extends frgBaseIFragmentoCMDListView {

    /**
     * Set once from the arguments in onCreate. A species id of -1 puts the fragment in work mode
     * and any other value in species mode, which changes the row tap, the new-record button, the
     * context menu and the table name.
     */
    private int fidtrabajos = -1;
    private int fidtrespeciesdetectadas = -1;
    private boolean fsololectura = false;

    /**
     * Selection shared between the handlers and ejecutaComandoInicio/mtoPuntoCritico; filled from
     * a list row before modify or delete, and reset to -1 and zeros before adding.
     */
    private int fidtrpuntoscritivosseleccionado = -1;
    private int finsectos = 0;
    private int froedores = 0;
    private int fmicroorganismos = 0;

    private int festadoproceso = 1; // 1->iniciar, 2->Añadir puntos criticos, 3->borrar, 4->modificar

    private ListView flistapuntoscriticos;
    private Button btnnuevoregistro;
    private TextView tvborrando;

    public frgMtoDiagnosisCertificadoPuntosCriticos() {
        // Required empty public constructor
    }

    /**
     * Packs the three values into the arguments bundle, which onCreate reads back under the same
     * keys, including "mtosolover" for the read-only flag.
     */
    public static frgMtoDiagnosisCertificadoPuntosCriticos newInstance(int idtrabajos, int idtrespeciesdetectadas, boolean sololectura) {
        frgMtoDiagnosisCertificadoPuntosCriticos fragment = new frgMtoDiagnosisCertificadoPuntosCriticos();
        Bundle args = new Bundle();
        args.putInt("idtrabajos", idtrabajos);
        args.putInt("idtrespeciesdetectadas", idtrespeciesdetectadas);
        args.putBoolean("mtosolover", sololectura);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the field defaults stay; with arguments, a missing int key reads as 0
        // under Bundle.getInt, not -1.
        if (getArguments() != null) {
            fidtrabajos = getArguments().getInt("idtrabajos");
            fidtrespeciesdetectadas = getArguments().getInt("idtrespeciesdetectadas");
            fsololectura = getArguments().getBoolean("mtosolover", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_diagnosiscertificadolistapuntoscriticos, container, false);

        flistapuntoscriticos = v.findViewById(R.id.lvpuntoscriticos);
        // Hands the list to the base class and registers it for long-press menus, which
        // onCreateContextMenu builds.
        setRegistros(flistapuntoscriticos);
        registerForContextMenu(getRegistros());

        btnnuevoregistro = v.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous selection so a new record starts from id -1 and zero counts;
                // for example, after editing a row with insectos 1 the new record still starts
                // blank.
                festadoproceso = 2;
                finsectos = 0;
                froedores = 0;
                fmicroorganismos = 0;
                fidtrpuntoscritivosseleccionado = -1;

                // Work mode edits the new point in the dialog; species mode opens the picker
                // instead, and the add is sent only after a point is chosen.
                if (fidtrespeciesdetectadas == -1) {
                    tvborrando.setVisibility(View.GONE);
                    mtoPuntoCritico(true);
                } else {
                    addNuevoPuntosCriticos();
                }
            }
        });

        tvborrando = v.findViewById(R.id.tvborrando);
        tvborrando.setVisibility(View.GONE);

        flistapuntoscriticos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only work mode reacts to a tap: the row's id and three counts are copied and the
                // dialog opens in modify state 4. In species mode taps do nothing.
                if (fidtrespeciesdetectadas == -1) {
                    CTFieldList reg = (CTFieldList) ((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(position);
                    fidtrpuntoscritivosseleccionado = reg.getField("idtrpuntoscriticos").asInteger();
                    finsectos = reg.getField("insectos").asInteger();
                    froedores = reg.getField("roedores").asInteger();
                    fmicroorganismos = reg.getField("microorganismos").asInteger();
                    festadoproceso = 4;
                    mtoPuntoCritico(false);
                }
            }
        });

        // Read-only hides the new-record area; the context menu is also suppressed below.
        if (fsololectura) {
            FrameLayout l = v.findViewById(R.id.lynuevoregistro);
            l.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (fsololectura) return;

        //Asociar contextmenu a un listview
        if (v.getId() == R.id.lvpuntoscriticos) {

            //Referencia al listview
            AdapterView.AdapterContextMenuInfo m = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // Obtenemos el item clicado
            CTFieldList reg = (CTFieldList) ((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(m.position);

            menu.setHeaderTitle(R.string.opciones);

            //Se añaden items al contexmenu para ser desplegado
            menu.add(R.id.lvpuntoscriticos, 0, 0, getString(R.string.borrar) + ": " + reg.getField("trpuntoscriticos").asString());
            // Delete is offered in both modes, modify only in work mode.
            if (fidtrespeciesdetectadas == -1){
                menu.add(R.id.lvpuntoscriticos, 1, 1, getString(R.string.modificar) + ": " + reg.getField("trpuntoscriticos").asString());
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Referenciamos el id del menu
        if (item.getGroupId() == R.id.lvpuntoscriticos) {
            // Both options copy the long-pressed row into the selection fields first, because
            // ejecutaComandoInicio and mtoPuntoCritico read those fields rather than the row.
            if (item.getItemId() == 0 || item.getItemId() == 1) {
                //Referencia al listview
                AdapterView.AdapterContextMenuInfo infoAdapter = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                CTFieldList reg = (CTFieldList) ((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(infoAdapter.position);
                fidtrpuntoscritivosseleccionado = reg.getField("idtrpuntoscriticos").asInteger();
                finsectos = reg.getField("insectos").asInteger();
                froedores = reg.getField("roedores").asInteger();
                fmicroorganismos = reg.getField("microorganismos").asInteger();

                if (item.getItemId() == 0) {
                    // Delete is sent at once as state 3 with the id and the three counts; the
                    // deleting banner is shown only in work mode and hidden again when the reply
                    // arrives.
                    festadoproceso = 3;
                    if (fidtrespeciesdetectadas == -1){
                        tvborrando.setVisibility(View.VISIBLE);
                    }
                    ejecutaComandoInicio();
                } else {
                    tvborrando.setVisibility(View.GONE);
                    festadoproceso = 4;
                    mtoPuntoCritico(false);
                }
            }
            // Any item in this group is treated as handled, even ids other than 0 and 1.
            return true;
        }
        // En cualquier otro caso se mantiene en comportamiento del padre
        return super.onContextItemSelected(item);

    }

    @Override
    public void actualizaProgreso(Integer i) {

    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public Boolean filtrable() {
        return null;
    }

    @Override
    public void filtro(String s) {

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
    protected void ejecutaComandoInicio() {
        // Turns off the base's run-on-start flag, so after this call the command runs only when a
        // handler or onRefresh asks for it.
        setEjecutarComandoInicioEnOnStart(false);
        ((iActividadCMD)getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).showProgressDialog(true);

        ((iActividadCMD)getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD)getActivity()).addElParametro("subopcion", String.valueOf(festadoproceso));
        // States 1 and 4 add no extra parameters here; state 2 adds the chosen id in species mode
        // only, and state 3 adds the row id and counts.
        switch (festadoproceso) {
            case 2: // se añade
                if (fidtrespeciesdetectadas > 0) { // si no es -1 no viene de listado si no de mto, por tanto habra que añadir el idtrpuntoscritivos
                    ((iActividadCMD) getActivity()).addElParametro("idtrpuntoscriticos", String.valueOf(fidtrpuntoscritivosseleccionado));
                }
                break;
            case 3: // se borra
                ((iActividadCMD)getActivity()).addElParametro("idtrpuntoscriticos", String.valueOf(fidtrpuntoscritivosseleccionado));
                ((iActividadCMD)getActivity()).addElParametro("insectos", String.valueOf(finsectos));
                ((iActividadCMD)getActivity()).addElParametro("roedores", String.valueOf(froedores));
                ((iActividadCMD)getActivity()).addElParametro("microorganismos", String.valueOf(fmicroorganismos));
                break;
        }
        ((iActividadCMD)getActivity()).addElParametro("idtrespeciesdetectadas", String.valueOf(fidtrespeciesdetectadas));
        ((iActividadCMD)getActivity()).ejecutaElComando("228",  this);
    }

    @Override
    public void resultadoComando(JSONObject resultado) {
        super.resultadoComando(resultado);
        // After the base handles the reply, the banner is cleared and the state returns to 1, so
        // the next onRefresh reloads instead of repeating an add or delete.
        tvborrando.setVisibility(View.GONE);
        festadoproceso = 1;
    }

    private void addNuevoPuntosCriticos() {
        // Opens the search activity over the trpuntoscriticos table's titulo column; request code
        // 10 matches the case in onActivityResult.
        Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
        intent.putExtra("tabla", "trpuntoscriticos");
        intent.putExtra("columna","titulo");
        intent.putExtra("tituloventana",getActivity().getResources().getString(R.string.puntoscriticos));
        // Coming back from the picker must not rerun the add from onStart with no point chosen
        // yet; onActivityResult sends it with the chosen one.
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // The picker's "id" only replaces the -1 left by the new-record click, and a
                    // chosen point is added at once (state 2). A cancelled pick keeps -1.
                    fidtrpuntoscritivosseleccionado = data.getIntExtra("id", -1);
                    if (fidtrpuntoscritivosseleccionado > 0) ejecutaComandoInicio();
                    break;
            }
        }
    }

    private void mtoPuntoCritico(boolean esnuevo) {
        // Any open copy of the dialog under the same tag is removed in the same transaction, so
        // only one is shown, and the transaction goes on the back stack before show commits it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogomtopuntocritico");

        if (prev != null)
            ft.remove(prev);

        ft.addToBackStack(null);

        // Passes the current selection; for a new record that is id -1 with counts 0, 0, 0 and
        // esnuevo true.
        cMtoPuntosCriticosDiagnosisCertificado d = cMtoPuntosCriticosDiagnosisCertificado.newInstance(fidtrabajos, fidtrpuntoscritivosseleccionado, finsectos, froedores, fmicroorganismos, esnuevo);
        d.setIDialogFragmentClose(new BaseDialogFragment.IDialogFragmentClose() {
            @Override
            public void manejadorDialogFragmentClose(DialogInterface dialog, boolean refrescar) {
                // Only a close that asks for a refresh reloads. The state is set to 1 first, so
                // the reload is a plain listing rather than re-sending state 2 or 4.
                if (refrescar) {
                    festadoproceso = 1;
                    onRefresh();
                }
            }
        });
        d.show(ft, "dialogomtopuntocritico");
    }

    /**
     * Reruns the command with whatever state is current.
     */
    public void onRefresh(){
        ejecutaComandoInicio();
    }

    @Override
    protected String getNombreTabla() {
        // Species mode, e.g. id 7, uses "trpuntcriespdet"; -1 and also 0 fall through to
        // "trpuntcritrabajos".
        if (fidtrespeciesdetectadas > 0){
            return "trpuntcriespdet";
        }
        return "trpuntcritrabajos";
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Rows use their own layout, and the base adapter's image and OK-icon ids are 0 here.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistadiagnosiscertificadopuntoscriticos) {
            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected void setViewComponentes(CTFieldList fld, View row) {
                ImageView ivIcono = row.findViewById(R.id.ivIconoPuntoCritico);
                TextView tvtrpuntoscriticos = row.findViewById(R.id.tvtrpuntoscriticos);
                tvtrpuntoscriticos.setText(fld.getField("trpuntoscriticos").asString());
                TextView tvinsectos = row.findViewById(R.id.tvinsectos);
                // Each pest label shows only when its field reads as true, so a row with roedores
                // set and the others not shows just the rodent label.
                if (fld.getField("insectos").asBoolean()) {
                    tvinsectos.setVisibility(View.VISIBLE);
                } else {
                    tvinsectos.setVisibility(View.GONE);
                }
                TextView tvroedores = row.findViewById(R.id.tvroedores);
                if (fld.getField("roedores").asBoolean()) {
                    tvroedores.setVisibility(View.VISIBLE);
                } else {
                    tvroedores.setVisibility(View.GONE);
                }
                TextView tvmicroorganismos = row.findViewById(R.id.tvmicroorganismos);
                if (fld.getField("microorganismos").asBoolean()) {
                    tvmicroorganismos.setVisibility(View.VISIBLE);
                } else {
                    tvmicroorganismos.setVisibility(View.GONE);
                }
            }
        };
    }
}
