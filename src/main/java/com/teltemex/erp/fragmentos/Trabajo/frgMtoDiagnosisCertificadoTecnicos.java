/*
 * Lists the technicians recorded against one job (table "dddaplicadorestrabajo"), showing each
 * row's "usuarios", "horainicio" and "horafinal" fields, and lets the user add, modify or delete
 * those rows. The new-record button, a row tap and the context menu's modify item all fill the
 * shared fields (fidusuarios, fhorainicio, fhorafinal, fobservaciones, festadoproceso) and then
 * open the cSeleccionarAplicador dialog. The dialog's listener copies its values back into those
 * fields and calls ejecutaComandoInicio. That method sends command "234" through the host
 * activity, with festadoproceso deciding the sub-option. A delete skips the dialog and sends the
 * command after a confirmation. resultadoComando reports any error and returns the state to lista,
 * so the fields must be set before each send.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.Fragment;
import android.app.FragmentTransaction;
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

import com.teltemex.components.Erp.cSeleccionarAplicador;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

public class frgMtoDiagnosisCertificadoTecnicos extends frgBaseIFragmentoCMDListView {
    /**
     * Stays -1 when the fragment is created without arguments, and is then sent as "-1" in every
     * command.
     */
    private int fidtrabajos=-1;
    private boolean fsololectura=false;
    private Button btnnuevoregistro;
    /**
     * -1 marks a new record with no technician chosen yet; the dialog or a selected row replaces
     * it.
     */
    private int fidusuarios=-1;
    private String fhorainicio=null;
    private String fhorafinal=null;
    private String fobservaciones ;

    /**
     * Its ordinal is sent as "subopcion", so reordering the enum constants changes what the server
     * receives.
     */
    private constantes.tprocesomantenimiento festadoproceso=constantes.tprocesomantenimiento.lista;

    private ListView flistaaplicadorestrabajo;


    /**
     * The keys "idtrabajos" and "mtosolover" must match the ones read back in onCreate.
     */
    public static frgMtoDiagnosisCertificadoTecnicos newInstance(int idtrabajos, boolean sololectura) {
        frgMtoDiagnosisCertificadoTecnicos fragment = new frgMtoDiagnosisCertificadoTecnicos();
        Bundle args = new Bundle();
        args.putInt("idtrabajos", idtrabajos);
        args.putBoolean("mtosolover",sololectura);
        fragment.setArguments(args);
        return fragment;
    }

    public frgMtoDiagnosisCertificadoTecnicos() {
        // Required empty public constructor
    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer obj) {

    }

    @Override
    public Boolean filtrable() {
        return null;
    }

    @Override
    public void filtro(String criterio) {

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
    public Boolean lupafiltrable() {
        return null;
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        return new AdaptadorTableFieldList(this.getActivity(),
                getListaRegistros(),
                R.layout.itemlistaaplicadorestrabajo) {
            @Override
            protected void setViewComponentes(CTFieldList registro,  View vista) {
                // Each row shows three record fields: "usuarios" goes to the name view, and
                // "horainicio" and "horafinal" go to the two other text views.
                TextView tvNombreP = (TextView)vista.findViewById(R.id.tvnombreproducto);
                tvNombreP.setText(registro.getField("usuarios").asString());

                TextView tvFechaI = (TextView)vista.findViewById(R.id.tvfechaincidencia);
                tvFechaI.setText(registro.getField("horainicio").asString());

                TextView tvHoraI = (TextView)vista.findViewById(R.id.tvhoraincidencia);
                tvHoraI.setText(registro.getField("horafinal").asString());
            }
            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }


        };
    }


    @Override
    protected String getNombreTabla() {
        return("dddaplicadorestrabajo");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fidtrabajos = getArguments().getInt("idtrabajos");
            fsololectura=getArguments().getBoolean("mtosolover",false);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosiscertificadolistaaplicadores, container, false);
        flistaaplicadorestrabajo =(ListView)view.findViewById(R.id.lvaplicadorestrabajo);
        // The list is handed to the base class first, because registerForContextMenu below reaches
        // it again through getRegistros.
        this.setRegistros(flistaaplicadorestrabajo);

        flistaaplicadorestrabajo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> pAdapter, final View pVista, final int pPosicion, final long pId) {
                // The cast assumes the list's adapter is the AdaptadorTableFieldList built in
                // crearAdaptador.
                CTFieldList registro=(CTFieldList)((AdaptadorTableFieldList)pAdapter.getAdapter()).getItem(pPosicion);
                modificaRegistr(registro);
               }
        });

        registerForContextMenu(this.getRegistros());

        btnnuevoregistro=(Button)view.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // A new record starts with no observations, no technician (-1) and both times set to
            // the current time, and these become the dialog's initial values.
            festadoproceso= constantes.tprocesomantenimiento.add;
            fobservaciones=null;
            fhorainicio= TimeDisplayPicker.getCurrentTimeAsString();
            fhorafinal=TimeDisplayPicker.getCurrentTimeAsString();
            fidusuarios=-1;
            muestraSeleccionAplicador();
            }
        });

        // In read-only mode only the new-record area is hidden; onCreateContextMenu also returns
        // early, so no modify or delete menu appears.
        if (fsololectura==true)
        {
            FrameLayout fr=(FrameLayout)view.findViewById(R.id.lynuevoregistro);
            fr.setVisibility(View.GONE);
        }
        return view;
    }
    private void muestraSeleccionAplicador()
    {
        // The flag is cleared before the dialog opens, and the command is then sent from the
        // listener below.
        setEjecutarComandoInicioEnOnStart(false);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Any dialog already shown under the same tag is removed first, so only one copy is shown.
        // The transaction is also put on the back stack, so pressing back pops it.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog_seltecnico");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        // The current state is mapped to the dialog's mode, and the dialog is prefilled from the
        // shared fields. For example, after a row tap it shows that row's technician and times.
        cSeleccionarAplicador.newInstance(this.getActivity(),constantes.getMtoRegistroByProcesoMantenimiento(festadoproceso), this.fidtrabajos, fidusuarios, fhorainicio, fhorafinal, fobservaciones).setListener(
                new cSeleccionarAplicador.iResultadoAplicadoresTrabajo() {
                    @Override
                    public void resultadoAplicadoresTrabajo(int idtrabajo, int idaplicador, String horainicio, String horafinal, String observaciones) {
                        // The listener writes the chosen values into the shared fields before
                        // sending, because ejecutaComandoInicio reads its parameters from them.
                        frgMtoDiagnosisCertificadoTecnicos.this.fidusuarios=idaplicador;
                        frgMtoDiagnosisCertificadoTecnicos.this.fhorainicio=horainicio;
                        frgMtoDiagnosisCertificadoTecnicos.this.fhorafinal=horafinal;
                        frgMtoDiagnosisCertificadoTecnicos.this.fobservaciones=observaciones;
                        frgMtoDiagnosisCertificadoTecnicos.this.ejecutaComandoInicio();
                    }
                }
        ).show(fragmentTransaction, "dialog_seltecnico");
    }

        @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (fsololectura==true) return;
        // Group id R.id.lvaplicadorestrabajo and item ids 0 (modify) and 1 (delete) must match the
        // checks in onContextItemSelected.
        if(v.getId()==R.id.lvaplicadorestrabajo)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CTFieldList registro = (CTFieldList)((AdaptadorTableFieldList)this.getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            menu.add(R.id.lvaplicadorestrabajo, 0, 0, getString(R.string.modificar)+": "+registro.getField("usuarios").asString());
            menu.add(R.id.lvaplicadorestrabajo, 1, 1, getString(R.string.borrar)+": "+registro.getField("usuarios").asString());
        }

    }

    /**
     * The record supplies its "idusuarios" as an integer and its times and observations as
     * strings. The state is switched to modificar only after the fields are loaded, and then the
     * dialog opens.
     */
    protected void modificaRegistr(CTFieldList registro)
    {
        fidusuarios=registro.getField("idusuarios").asInteger();
        fhorainicio=registro.getField("horainicio").asString();
        fhorafinal=registro.getField("horafinal").asString();
        fobservaciones=registro.getField("observaciones").asString();

        festadoproceso= constantes.tprocesomantenimiento.modificar;
        muestraSeleccionAplicador();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean resultado;
        // Items from other groups go to the base class; in this group, any item id is consumed and
        // returns true.
        if (item.getGroupId()==R.id.lvaplicadorestrabajo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final CTFieldList registro = (CTFieldList)((AdaptadorTableFieldList)this.getRegistros().getAdapter()).getItem(info.position);
            switch (item.getItemId()) {
                case 0:
                    modificaRegistr(registro);
                    resultado=true;
                    break;
                    case 1:
                        // The confirmation text shows the record's user and observations on
                        // separate lines below the question.
                        Utilidades.muestraMensajeAceptarOCancelar(this.getActivity(),this.getString(R.string.borrar),this.getString(R.string.quieresborrar)+"\n"+registro.getField("usuarios").asString()+"\n"+registro.getField("observaciones").asString(),
                                new Utilidades.OnClickListenerDialogSiONogResult() {
                                    @Override
                                    public void onClickAceptar() {
                                        // Only the technician id is taken from the record; the
                                        // times and observations sent are whatever the shared
                                        // fields hold at that moment.
                                        frgMtoDiagnosisCertificadoTecnicos.this.fidusuarios=registro.getField("idusuarios").asInteger();
                                        festadoproceso= constantes.tprocesomantenimiento.borrar;
                                        frgMtoDiagnosisCertificadoTecnicos.this.ejecutaComandoInicio();
                                    }

                                    @Override
                                    public void onClickCancelar() {

                                    }
                                });
                        resultado=true;
                        break;
                default:
                    resultado = true;
                    break;
            }
        }
        else
        {
            return super.onContextItemSelected(item);
        }
        return resultado;
    }

    @Override
    protected void ejecutaComandoInicio()
    {
        //limpiamos la mochila hay que poner el id del trabajo y el modo de comando.
        this.setEjecutarComandoInicioEnOnStart(false);
        // Both start-command flags are cleared so that the command runs only through this explicit
        // call. prepararElComando resets the parameters before they are added, and the casts
        // require the host activity to implement iActividadCMD. Passing this as the receiver makes
        // the reply arrive in resultadoComando.
        this.setforzarEjecucionComandoInicioDespuesProcesoComandoInicio(false);
        ((iActividadCMD) this.getActivity()).prepararElComando();
        ((iActividadCMD)this.getActivity()).showProgressDialog(true);
        ((iActividadCMD) this.getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD)this.getActivity()).addElParametro("subopcion", String.valueOf(festadoproceso.ordinal()));
        ((iActividadCMD)this.getActivity()).addElParametro("idaplicadores",String.valueOf(fidusuarios));
        ((iActividadCMD) this.getActivity()).addElParametro("horainicio",fhorainicio);
        ((iActividadCMD)this.getActivity()).addElParametro("horafinal",fhorafinal);
        ((iActividadCMD)this.getActivity()).addElParametro("observaciones",fobservaciones);

        ((iActividadCMD)this.getActivity()).ejecutaElComando("234",this);

    }


    @Override
    public void resultadoComando(JSONObject objeto) {
        // The base class handles the reply first; then any error stored in contextoApp is shown.
        super.resultadoComando(objeto);
        if (contextoApp.hayErrores()==true)
        {
            contextoApp.showAlertDialog(contextoApp.getTextoError(),this.getActivity());
        }
        // The state goes back to lista whether or not an error was reported, so the next action
        // starts from a known state.
        festadoproceso= constantes.tprocesomantenimiento.lista;
    }
}
