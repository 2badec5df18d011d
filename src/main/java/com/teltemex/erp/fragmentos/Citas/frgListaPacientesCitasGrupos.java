/*
 * Shows the patients of one group appointment in a pull-to-refresh list and lets the user mark the
 * whole group as attending or not attending. All data goes through remote command 506, sent by the
 * hosting activity, which must implement iActividadCMD. Option 1 loads the list and option 2 sets
 * attendance for everyone. The appointment id and title come from the Bundle built by newInstance
 * and read in onCreate. Tapping a row opens a cPacientesCitasGrupos dialog, and a close that asks
 * for a refresh reloads the list through the same command.
 */
package com.teltemex.erp.fragmentos.Citas;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.Erp.cPacientesCitasGrupos;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

public class frgListaPacientesCitasGrupos extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView lvpacientescitasgrupos;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btodosasisten;
    private Button bningunoasisten;

    /**
     * Appointment id sent with every command; it stays 0 when the fragment was created without
     * arguments.
     */
    private int idclcitas;
    private String titulo;



    /**
     * Values set here are replaced in onCreate whenever the fragment has an argument Bundle.
     */
    public void setIdclcitas(int idclcitas) {
        this.idclcitas = idclcitas;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }


    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * Filtering, magnifier search, editing and deleting are all reported as unsupported, and
     * filtro below is left empty to match.
     */
    @Override
    public Boolean filtrable() {
        return false;
    }

    @Override
    public Boolean lupafiltrable() {
        return false;
    }

    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Boolean borrable() {
        return false;
    }

    @Override
    public void filtro(String texto) {

    }


    /**
     * The spinner is switched on here and only switched off in resultadoComando. Option 1 passes
     * zero ids and null texts because only the appointment id matters for loading.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(1,0,0,null,null);
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment frgListaPacientesCitasGrupos.
     */
    public static frgListaPacientesCitasGrupos newInstance(int idclcitas, String titulocita) {
        frgListaPacientesCitasGrupos fragment = new frgListaPacientesCitasGrupos();
        Bundle args = new Bundle();

        // These keys must match the ones read back in onCreate, or the id silently becomes 0.
        args.putInt("idclcitas", idclcitas);
        args.putString("titulo", titulocita);

        fragment.setArguments(args);
        return fragment;
    }

    public frgListaPacientesCitasGrupos() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep whatever the setters stored, or 0 and null by default.
        if (getArguments() != null) {
            idclcitas = getArguments().getInt("idclcitas");
            titulo = getArguments().getString("titulo");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View vista = inflater.inflate(R.layout.fragment_frg_pacientescitasgrupos, container, false);

        getActivity().setTitle(getResources().getString(R.string.pacientesenelgrupo));

        TextView tvtitulo = (TextView) vista.findViewById(R.id.tvtitulo);
        tvtitulo.setText(titulo);

        // Inicializamos la lista y el swipe
        swipeRefreshLayout = (SwipeRefreshLayout) vista.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        lvpacientescitasgrupos = (ListView) vista.findViewById(R.id.lvpacientescitasgrupos);
        lvpacientescitasgrupos.setOnItemClickListener(this);
        // Hands the list to the base class, so the later getRegistros calls for the context menu
        // and item clicks reach this ListView.
        setRegistros(lvpacientescitasgrupos);


        // Registramos el menú contextual
        registerForContextMenu(getRegistros());

        btodosasisten = (Button) vista.findViewById(R.id.btodosasisten);
        // Passes 1 so every patient in the group is marked as attending once the user confirms.
        btodosasisten.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
               preguntamosAsistencia(1);

            }
        });
        // Passes 0 so every patient in the group is marked as not attending once the user
        // confirms.
        bningunoasisten = (Button) vista.findViewById(R.id.bningunoasisten);
        bningunoasisten.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                preguntamosAsistencia(0);

            }
        });


        return vista;
    }


    /**
     * Nothing is sent until the user accepts the dialog. On accept, option 2 goes out with
     * idpacientes 0 and the chosen flag, so pressing the "none" button sends asiste=0 for the
     * whole appointment. Cancel does nothing.
     */
    protected void preguntamosAsistencia(final int sioasiste) {
        Utilidades.muestraMensajeAceptarOCancelar(getActivity(), getString(R.string.atencion), getString(R.string.quierecambiarasistenciaengrupo), new Utilidades.OnClickListenerDialogSiONogResult() {
            @Override
            public void onClickAceptar() {
                // Opción 2: cambia la asistencia de todo el grupo
                ejecutaComando(2, 0, sioasiste, null, null);
            }

            @Override
            public void onClickCancelar() {

            }
        });
    }


    @Override
    public void resultadoComando(JSONObject resultado) {
        // The base class handles the result first, then the spinner stops. This runs after both
        // loads and bulk attendance changes.
        super.resultadoComando(resultado);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Obtenemos el registro pulsado
        if (contextoApp.getIdtiposperfilweb().intValue() == 1) {
            // The cast holds only while the list uses the AdaptadorTableFieldList built in
            // crearAdaptador.
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(position);

            int idpacientescitasgrupos = registro.getField("idpacientescitasgrupos").asInteger();
            int idpacientes = registro.getField("idpacientes").asInteger();
            String nombre = registro.getField("pacientes").asString();
            int asiste = registro.getField("asiste").asInteger();
            String titulo = registro.getField("titulo").asString();
            String observaciones = registro.getField("observaciones").asString();

            // The row's own title goes in as titulo, while the fragment's appointment title is
            // passed separately as the window title.
            muestraMantenimiento(idpacientescitasgrupos, idclcitas, idpacientes, nombre, asiste, titulo, observaciones, this.titulo);
        }
    }

    /**
     * Opens the detail dialog for one patient row inside a single transaction.
     */
    protected void muestraMantenimiento(int idpacientescitasgrupos, int idclcitas, int idpacientes, String nombre, int asiste, String titulo, String observaciones, String tituloventana) {
        FragmentTransaction transaccion = getFragmentManager().beginTransaction();
        // Any dialog still registered under the same tag is removed in this transaction, so only
        // one detail dialog exists at a time.
        Fragment frgAnterior = getFragmentManager().findFragmentByTag("mtopacientescitasgrupos");
        if (frgAnterior != null)
            transaccion.remove(frgAnterior);
        // Putting the transaction on the back stack lets the Back key dismiss the dialog.
        transaccion.addToBackStack(null);


        // Cargamos el mantenimiento
        cPacientesCitasGrupos dialogo = cPacientesCitasGrupos.newInstance(idpacientescitasgrupos, idclcitas, idpacientes, nombre, asiste, titulo, observaciones, tituloventana);

        dialogo.setIDialogFragmentClose(new BaseDialogFragment.IDialogFragmentClose() {
            @Override
            public void manejadorDialogFragmentClose(DialogInterface dialog, boolean refrescar) {
                // The list is reloaded only when the dialog reports that something changed.
                if (refrescar)
                    ejecutaComandoInicio();
            }
        });
        dialogo.show(transaccion, "mtopacientescitasgrupos");

    }

    @Override
    protected void ejecutaComandoInicio() {
        // Same load as onRefresh, except the swipe spinner is not switched on first.
        ejecutaComando(1,0,0,null,null);
    }

    /**
     * Builds and sends command 506 through the activity. prepararElComando must run before the
     * parameters are added, and ejecutaElComando last, with this fragment as the receiver of
     * resultadoComando. Numbers are sent as strings, so opcion 2 with asiste 1 becomes "2" and
     * "1". Both callers here pass null for titulo and observaciones.
     */
    protected void ejecutaComando(int opcion, int idpacientes, int asiste, String titulo, String observaciones ) {
        // Hacemos la llamada al comando 506


        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(false);

        ((iActividadCMD) getActivity()).addElParametro("idclcitas", String.valueOf(idclcitas));
        ((iActividadCMD) getActivity()).addElParametro("opcion", String.valueOf(opcion));
        ((iActividadCMD) getActivity()).addElParametro("asiste", String.valueOf(asiste));
        ((iActividadCMD) getActivity()).addElParametro("idpacientes", String.valueOf(idpacientes));
        ((iActividadCMD) getActivity()).addElParametro("titulo", titulo);
        ((iActividadCMD) getActivity()).addElParametro("observaciones", observaciones);

        ((iActividadCMD) getActivity()).ejecutaElComando("506", this);
    }

    @Override
    protected String getNombreTabla() {
        // Table name the base class uses for the records of this list.
        return "pacientescitasgrupos";

    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Creamos el adaptador para la lista
        // Pasamos todos los parámetros necesarios
        AdaptadorTableFieldList adaptador = new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistapacientescitasgrupos) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View vista) {


                TextView tvtitulo = (TextView) vista.findViewById(R.id.tvtitulo);
                tvtitulo.setText(registro.getField("titulo").asString());

                TextView tvpacientes = (TextView) vista.findViewById(R.id.tvpacientes);
                tvpacientes.setText(registro.getField("pacientes").asString());

                TextView tvobservaciones = (TextView) vista.findViewById(R.id.tvobservaciones);
                String observaciones = registro.getField("observaciones").asString();
                tvobservaciones.setText(observaciones);

                // Trimming means observations that are only whitespace also hide the view, so rows
                // without notes take no extra height.
                if (observaciones.trim().length() > 0)
                    tvobservaciones.setVisibility(View.VISIBLE);
                else
                    tvobservaciones.setVisibility(View.GONE);

                ImageView ivicono = (ImageView) vista.findViewById(R.id.ivIconoasiste);
                // The icon is recalculated on every bind so that recycled row views show the
                // current state.
                ivicono.setImageResource(getIcono(registro.getField("asiste").asInteger()));



            }

            // Maps an attendance value to an icon: exactly 1 gives the accepted icon, and anything
            // else, such as 0, gives the cancel icon.
            private int getIcono(Integer estado) {
                return (estado.intValue() == 1) ? R.drawable.ic_accepted  : R.drawable.ic_cancel;
            }

            // Both hooks return 0, so the adapter gets no image view id and no OK icon from this
            // list.
            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }
        };

        return adaptador;
    }

}
