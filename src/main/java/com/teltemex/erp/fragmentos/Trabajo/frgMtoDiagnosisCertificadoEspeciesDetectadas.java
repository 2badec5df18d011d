/*
 * Shows the species detected in one job and lets the user add, edit or delete them. Adding and
 * editing go through a dialog component, while deleting and reloading run command 229 with an
 * integer subopcion. A tap or the edit menu item copies the row's fields into this fragment's
 * fields and opens the dialog with them. When the dialog closes with data, the state is set to 1
 * and the list is reloaded through the same command. A separate menu item starts another activity
 * to show the species' critical points.
 */
package com.teltemex.erp.fragmentos.Trabajo;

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
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.Erp.cMtoEspeciesDetectadasDiagnosisCertificado;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.actividadMtoDiagnosisCertificado;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

/**
 * Fragmento CMD que muestra la lista de especies detectadas en el trabajo
 *
 */
public class frgMtoDiagnosisCertificadoEspeciesDetectadas extends frgBaseIFragmentoCMDListView {
    /**
     * Job id from the arguments, sent with every command and passed to the dialog and the
     * critical-points activity.
     */
    private int fidtrabajos = -1;
    /**
     * Read-only flag from "mtosolover". It hides the new-record frame and empties the context
     * menu, but does not block a plain tap.
     */
    private boolean fsololectura = false;
    private ListView flistaespeciesdetectadas;
    private Button btnnuevoregistro;

    /**
     * Values set here are 1 after a result or a dialog closing with data, 2 for new, 3 for delete
     * and 4 for edit. ejecutaComandoInicio sends the value as subopcion.
     */
    private int festadoproceso = 1;// Utilizado para mantenimientos

    // Mantenimiento de trbajosespeciesdetectadas
    private int fidtrespeciesdetectadas = -1;
    /**
     * These are filled by asignaDatosMtoUpdate and passed to the dialog factory. They keep the
     * last loaded row's values until another row is loaded, including when the new-record dialog
     * opens.
     */
    private int fidbichos;
    private int fidtrestpoblacional;
    private int fidtrmetodoestimacion;
    private String fobservaciones;


    // Método utilizado para crear una nuevo objeto de tipo frgMtoDiagnosisCertificadoEspeciesDetectadas y setear parámetros por
    // send
    public static frgMtoDiagnosisCertificadoEspeciesDetectadas newInstance(int idtrabajos, boolean sololectura) {
        // The arguments are stored in a Bundle so Android can restore them when it re-creates the
        // fragment.
        final frgMtoDiagnosisCertificadoEspeciesDetectadas fragmento = new frgMtoDiagnosisCertificadoEspeciesDetectadas();
        Bundle args = new Bundle();
        args.putInt("idtrabajos", idtrabajos);
        args.putBoolean("mtosolover",sololectura);
        fragmento.setArguments(args);
        return fragmento;
    }

    // Método para obtener los parámetros enviados por send al ser creado el objeto frgMtoDiagnosisCertificadoEspeciesDetectadas
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt yields 0 if the key is missing, which replaces the -1 default.
            fidtrabajos = getArguments().getInt("idtrabajos");
            fsololectura = getArguments().getBoolean("mtosolover",false);
        }
    }

    // Método para crear la vista del objeto
    @Override
    public View onCreateView(final LayoutInflater inflater,final  ViewGroup container,final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_diagnosiscertificadolistaespeciesdetectadas, container, false);
        flistaespeciesdetectadas = (ListView) view.findViewById(R.id.lvespeciesdetectadas);
        // The list goes to the base class first, because registerForContextMenu reads it back
        // through getRegistros.
        setRegistros(flistaespeciesdetectadas);
        registerForContextMenu(getRegistros());
        btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 2, then the dialog opens with esnuevo true.
                festadoproceso = 2;
                mtoEspecieDetectada(true);
            }
        });
        if (fsololectura) {
            FrameLayout ln = (FrameLayout) view.findViewById(R.id.lynuevoregistro);
            ln.setVisibility(View.GONE);
        }
        // A tap loads the row and opens the dialog in edit mode (4). This listener is not checked
        // against fsololectura.
        flistaespeciesdetectadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(i);
                asignaDatosMtoUpdate(registro);
                festadoproceso = 4;
                mtoEspecieDetectada(false);
            }
        });
        return view;
    }

    /**
     * Copies the row's four ids as integers and its observaciones as a string into the shared
     * fields.
     */
    private void asignaDatosMtoUpdate(final CTFieldList registro) {
        fidtrespeciesdetectadas=registro.getField("idtrespeciesdetectadas").asInteger();
        fidbichos=registro.getField("idbichos").asInteger();
        fidtrestpoblacional=registro.getField("idtrestpoblacional").asInteger();
        fidtrmetodoestimacion=registro.getField("idtrmetodoestimacion").asInteger();
        fobservaciones=registro.getField("observaciones").asString();
    }

    /**
     * Método que se dispara cuando el usuario efectúa una pulsación larga sobre un elemento del ListView,
     * este método creará el menú contextual.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // In read-only mode no items are added, so a long press shows nothing.
        if (fsololectura) return;
          if (v.getId() == R.id.lvespeciesdetectadas) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CTFieldList val = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            // Three items with ids 0, 1 and 2, in that order, each labelled with the row's bichos
            // text.
            menu.add(R.id.lvespeciesdetectadas, 0, 0, this.getString(R.string.puntoscriticos) + ": " + val.getField("bichos").asString());
            menu.add(R.id.lvespeciesdetectadas, 1, 1, this.getString(R.string.borrar) + ": " + val.getField("bichos").asString());
            menu.add(R.id.lvespeciesdetectadas, 2, 2, this.getString(R.string.modificar) + ": " + val.getField("bichos").asString());
        }
    }

    /**
     * Método que se dispara cuando el usuario pulsa sobre un elemento del menú contextual.
     */
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.lvespeciesdetectadas) {

            // The row is resolved before the switch, so all three cases act on the same record.
            final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(acmi.position);
            switch (item.getItemId()) {
                case 0:
                    // Passes only the row's id; the state and the shared fields are left
                    // unchanged.
                    muestraPuntosCriticosDeLaEspecie(registro.getField("idtrespeciesdetectadas").asInteger());
                    break;
                case 1: //borramos la línea
                    // Loading the row sets fidtrespeciesdetectadas, which the command sends; state
                    // 3 then runs the command at once, with no dialog.
                    asignaDatosMtoUpdate(registro);
                    festadoproceso = 3;
                    ejecutaComandoInicio();
                    break;
                case 2: //Editamos la línea
                    asignaDatosMtoUpdate(registro);
                    festadoproceso = 4;
                    mtoEspecieDetectada(false);
                    break;
            }
            // Any item in this group is reported as handled.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Método que muestra los puntos críticos de la especia idespeciesdetectadas
     * @param idespeciedetectada
     */
    private void muestraPuntosCriticosDeLaEspecie(final int idespeciedetectada) {
        // Starts the activity with opcionmto 7 plus the species row id and the job id.
        Intent i = new Intent(this.getActivity(), actividadMtoDiagnosisCertificado.class);
        i.putExtra("opcionmto", 7);
        i.putExtra("idtrespeciesdetectadas", idespeciedetectada);
        i.putExtra("idtrabajos", fidtrabajos);
        startActivity(i);
    }

    /**
     * Dispara el comando cmd
     */
    protected void ejecutaComandoInicio() {
        // Same order as the host requires: prepare, add parameters, execute. Unlike the concepts
        // list, no JSON is sent, and idtrespeciesdetectadas is -1 until a row has been loaded.
        setEjecutarComandoInicioEnOnStart(false);
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        ((iActividadCMD) getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD) getActivity()).addElParametro("subopcion", String.valueOf(festadoproceso));
        ((iActividadCMD) getActivity()).addElParametro("idtrespeciesdetectadas", String.valueOf(fidtrespeciesdetectadas));
        ((iActividadCMD) getActivity()).ejecutaElComando("229", this);
    }

    @Override
    public void resultadoComando(JSONObject json) {
        super.resultadoComando(json);
        // After any result the state returns to 1, so later reloads use it.
        festadoproceso = 1;
    }

    private void mtoEspecieDetectada(boolean esnuevo) {
        // Any earlier dialog with the same tag is removed in this transaction, and addToBackStack
        // lets Back undo the show.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogomtoespeciedetectada");

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        final cMtoEspeciesDetectadasDiagnosisCertificado dialogo = cMtoEspeciesDetectadasDiagnosisCertificado.newInstance(fidtrabajos,
                fidtrespeciesdetectadas,
                fidbichos,
                fidtrestpoblacional,
                fidtrmetodoestimacion,
                fobservaciones,esnuevo);
        // Only a close with dataget true resets the state to 1 and reloads; otherwise the state
        // stays at 2 or 4.
        dialogo.setIDialogFragmentClose(new BaseDialogFragment.IDialogFragmentClose(){
            @Override
            public void manejadorDialogFragmentClose(DialogInterface dialogInterface, boolean dataget) {
                if (dataget) {
                    festadoproceso = 1;
                    onRefresh();
                }
            }
        });
        dialogo.show(ft, "dialogomtoespeciedetectada");

    }


    /**
     * Reruns the command with the current state; the dialog callback sets it to 1 first.
     */
    public void onRefresh() {
        ejecutaComandoInicio();
    }


    @Override
    protected String getNombreTabla() {
        // Table name handed to the base class.
        return "trespeciesdetectadas";
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Each row fills four text views from the bichos, trestpoblacional, trmetodoestimacion and
        // observaciones fields, with the observaciones text prefixed by "* ".
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(),R.layout.itemlistadiagnosiscertificadoespeciesdetectadas) {
            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected void setViewComponentes(CTFieldList val, View view) {
                TextView especie=(TextView)view.findViewById(R.id.tvbichos);
                TextView trestpoblacional=(TextView)view.findViewById(R.id.tvtrestpoblacional);
                TextView trmetodoestimacion=(TextView)view.findViewById(R.id.tvtrmetodoestimacion);
                TextView observaciones=(TextView)view.findViewById(R.id.tvobservaciones);

                especie.setText(val.getField("bichos").asString());
                trestpoblacional.setText(val.getField("trestpoblacional").asString());
                trmetodoestimacion.setText(val.getField("trmetodoestimacion").asString());
                observaciones.setText("* " + val.getField("observaciones").asString());
            }
        };
    }

    @Override
    public void actualizaProgreso(final Integer integer) {

    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * These four flags return null rather than true or false, and filtro ignores its argument.
     */
    public Boolean lupafiltrable() {
        return null;
    }

    public Boolean editable() {
        return (null);
    }

    public Boolean borrable() {
        return (null);
    }

    public Boolean filtrable() {
        return (null);
    }

    public void filtro(String s) {

    }


}
