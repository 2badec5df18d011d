/*
 * Shows the incidences recorded for one work as a list and lets the user add, change or delete
 * them. A row tap or the modify menu item copies that row into the pending-record fields, while
 * the new-record button resets those fields; both then open the cSeleccionarIncidencia dialog. The
 * dialog's result is written back into the same fields and sent to the hosting activity as command
 * "233". Delete asks for confirmation first and then sends the same command. festadoproceso
 * decides which operation is sent as subopcion, and it goes back to lista after every reply.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.Erp.cSeleccionarIncidencia;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

public class frgMtoDiagnosisCertificadoIncidencias extends frgBaseIFragmentoCMDListView {

    /**
     * Work id read from the arguments in onCreate. It is sent as idtrabajos with every command and
     * passed to the selection dialog.
     */
    private int fidtrabajos = -1;

    /**
     * When true, the new-record button is hidden and the context menu gets no items. Row taps do
     * not check it, so they still open the modify dialog.
     */
    private boolean fsololectura = false;

    private ListView flistaincidencias;
    private Button btnnuevoregistro;

    private DBAdaptador fbd;



    //para guardar el registro a añadir/mdificar
    private int fiddddincidencias = -1;
    /**
     * Set to -1 for a new record, or to the row's id when editing or deleting. The dialog callback
     * does not overwrite it, so ejecutaComandoInicio sends the value that was set before the
     * dialog opened.
     */
    private int fiddddincidenciastrabajo = -1;
    /**
     * Null until a record is started or edited. While it is null, ejecutaComandoInicio leaves out
     * the fecha parameter.
     */
    private Date ffecha = null;
    private String fhora = null;
    private String fobservaciones;

    /**
     * Operation to perform, sent as its enum ordinal in subopcion, so reordering the
     * tprocesomantenimiento constants changes the number the server receives. It is reset to lista
     * after each reply.
     */
    private constantes.tprocesomantenimiento festadoproceso = constantes.tprocesomantenimiento.lista;

    public frgMtoDiagnosisCertificadoIncidencias() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param idtrabajos Parameter 1.
     * @return A new instance of fragment frgMtoDiagnosisCertificadoIncidencias.
     */
    public static frgMtoDiagnosisCertificadoIncidencias newInstance(int idtrabajos, boolean psololectura) {
        // The keys "idtrabajos" and "mtosolover" must match the ones read back in onCreate.
        frgMtoDiagnosisCertificadoIncidencias fragment = new frgMtoDiagnosisCertificadoIncidencias();
        Bundle args = new Bundle();
        args.putInt("idtrabajos", idtrabajos);
        args.putBoolean("mtosolover", psololectura);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getNombreTabla() {
        return "dddincidencias";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt without a default returns 0 if the key is absent, but newInstance always puts
            // it.
            fidtrabajos = getArguments().getInt("idtrabajos");
            fsololectura = getArguments().getBoolean("mtosolover", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diagnosiscertificadolistaincidencias, container, false);

        flistaincidencias = (ListView) rootView.findViewById(R.id.lvlistaincidencias);
        // Enlaza el campo del array de nombre de incidencia en trabajo con la lista del layout.
        setRegistros(flistaincidencias);
        // Takes the tapped row from the adapter and opens the dialog prefilled with its values in
        // modificar mode.
        flistaincidencias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CTFieldList registroactual = (CTFieldList) ((AdaptadorTableFieldList) adapterView.getAdapter()).getItem(position);
                modificaRegistr(registroactual);
            }
        });
        // Long presses on this list build their menu in onCreateContextMenu.
        registerForContextMenu(getRegistros());

        btnnuevoregistro = (Button) rootView.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //como es nuevo solo hay que borrar los parametros
                //ejecuta directamente el fragmento de seleccion de la incidencia
                festadoproceso = constantes.tprocesomantenimiento.add;
                // The pending fields are cleared and stamped with the current date and time so the
                // dialog opens with defaults. Both ids at -1 mark the record as new.
                fobservaciones = null;
                ffecha = new Date();
                fhora = TimeDisplayPicker.getCurrentTimeAsString();
                fiddddincidenciastrabajo = -1;
                fiddddincidencias = -1;
                muestraSeleccionIncidencia();
            }
        });

        //si solo es lectura se oculta el boton de nuevo registro
        if (fsololectura == true) {
            // The view must be declared as a FrameLayout in the layout, or this cast throws.
            FrameLayout linearLayout = (FrameLayout) rootView.findViewById(R.id.lynuevoregistro);
            linearLayout.setVisibility(View.GONE);
        }


        return rootView;
    }

    /**
     * Opens the incidence selection dialog with the pending fields, in the mode derived from
     * festadoproceso. Any earlier dialog with the same tag is removed in the same transaction, so
     * only one is shown, and the transaction goes on the back stack. When the dialog reports a
     * result, the chosen incidence, date, time and observations replace the pending fields and the
     * command is sent at once.
     */
    private void muestraSeleccionIncidencia() {
        //Una vez definido el valor a introducir lanza el dialogo para seleccionar la incidencia especifica del trabajo
        setEjecutarComandoInicioEnOnStart(false);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog_selincidencia");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        cSeleccionarIncidencia newFragment = cSeleccionarIncidencia.newInstance(frgMtoDiagnosisCertificadoIncidencias.this.getActivity(),
                                                                                constantes.getMtoRegistroByProcesoMantenimiento(festadoproceso),
                                                                                fiddddincidenciastrabajo, fidtrabajos, fiddddincidencias, ffecha,fhora, fobservaciones);
        newFragment.setListener(new cSeleccionarIncidencia.iResultadoIncidenciasTrabajo() {
            @Override
            public void resultadoIncidenciasTrabajo(int iddddincidenciastrabajo, int idtrabajos, int iddddincidencias, java.util.Date pfecha, String phora,String pobservaciones) {
                fiddddincidencias = iddddincidencias;
                ffecha = pfecha;
                fhora = phora;
                fobservaciones = pobservaciones;
                ejecutaComandoInicio();
            }
        });
        newFragment.show(ft, "dialog_selincidencia");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        //si no es solo lectura, es decir podemos editar y borrar
        if (fsololectura == false) {
            // Item ids 0 (modify) and 1 (delete) must match the cases in onContextItemSelected.
            // The group id lets that method recognise these items.
            if (v.getId() == R.id.lvlistaincidencias) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

                CTFieldList registroactual = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

                menu.setHeaderTitle(R.string.opciones);

                menu.add(R.id.lvlistaincidencias, 0, 0, getString(R.string.modificar) + ": " + registroactual.getField("dddincidencias").asString());
                menu.add(R.id.lvlistaincidencias, 1, 1, getString(R.string.borrar) + ": " + registroactual.getField("dddincidencias").asString());
            }
        }
    }

    /**
     * Copies the row's two ids, time, date and observations into the pending fields, switches to
     * modificar and opens the dialog. Row taps and menu item 0 both come here.
     */
    protected void modificaRegistr(CTFieldList registroactual) {
        fiddddincidencias = registroactual.getField("iddddincidencias").asInteger();
        fiddddincidenciastrabajo = registroactual.getField("iddddincidenciastrabajo").asInteger();
        fhora = registroactual.getField("hora").asString();
        ffecha = registroactual.getField("fecha").asDate();
        fobservaciones = registroactual.getField("observaciones").asString();
        festadoproceso = constantes.tprocesomantenimiento.modificar;
        muestraSeleccionIncidencia();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from any other group are passed to the base class.
        if (item.getGroupId() == R.id.lvlistaincidencias) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            final CTFieldList registroactual = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

            switch (item.getItemId()) {
                case 0: {
                    modificaRegistr(registroactual);
                }
                break;
                case 1: {
                    // The confirmation shows the incidence name and observations. Only on accept
                    // are the row's two ids copied and the borrar command sent; date, time and
                    // observations keep whatever values were pending before.
                    Utilidades.muestraMensajeAceptarOCancelar(getActivity(),
                            getString(R.string.borrar),
                            getString(R.string.quieresborrar) + "\n" + registroactual.getField("dddincidencias").asString() + "\n" + registroactual.getField("observaciones").asString(),
                            new Utilidades.OnClickListenerDialogSiONogResult() {
                                @Override
                                public void onClickAceptar() {
                                    fiddddincidencias = registroactual.getField("iddddincidencias").asInteger();
                                    fiddddincidenciastrabajo = registroactual.getField("iddddincidenciastrabajo").asInteger();
                                    festadoproceso = constantes.tprocesomantenimiento.borrar;
                                    ejecutaComandoInicio();
                                }

                                @Override
                                public void onClickCancelar() {

                                }
                            });
                }
                break;
            }
            // Returns true for any item in this group, even one whose id matches no case.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds command "233" on the hosting activity, which must implement iActividadCMD or the
     * casts throw. Every value is sent as text: unset ids go out as "-1", and hora and
     * observaciones are passed even when null. For example, after editing a row, subopcion is the
     * ordinal of modificar and the ids are that row's. The reply comes back to resultadoComando
     * because this fragment is passed as receiver.
     */
    @Override
    protected void ejecutaComandoInicio() {
        setEjecutarComandoInicioEnOnStart(false);
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(false);
        ((iActividadCMD) getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD) getActivity()).addElParametro("subopcion", String.valueOf(festadoproceso.ordinal()));
        ((iActividadCMD) getActivity()).addElParametro("iddddincidencias", String.valueOf(fiddddincidencias));
        ((iActividadCMD) getActivity()).addElParametro("iddddincidenciastrabajo", String.valueOf(fiddddincidenciastrabajo));
        if (ffecha != null) {
            ((iActividadCMD) getActivity()).addElParametro("fecha", Utilidades.getDateAsStringISOSinGuion(ffecha));
        }
        ((iActividadCMD) getActivity()).addElParametro("hora", fhora);
        ((iActividadCMD) getActivity()).addElParametro("observaciones", fobservaciones);
        ((iActividadCMD) getActivity()).ejecutaElComando("233", this);
    }

    /**
     * Runs the base processing first, then shows any error held by contextoApp. The mode returns
     * to lista whether or not the operation succeeded, so any later command goes out in lista mode
     * unless a button or menu item sets another.
     */
    @Override
    public void resultadoComando(JSONObject resultado) {
        super.resultadoComando(resultado);
        if (contextoApp.hayErrores() == true) {
            contextoApp.showAlertDialog(contextoApp.getTextoError(), getActivity());
        }
        //se coloca el estado a lista.
        festadoproceso = constantes.tprocesomantenimiento.lista;

    }

    @Override
    protected BaseAdapter crearAdaptador() {

        // Each row shows the incidence name, date, time and observations. A verificado value above
        // 0 picks the verified warning icon, and 0 or below picks the plain one.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaincidenciastrabajo) {
            @Override
            protected void setViewComponentes(CTFieldList itemActual, View view) {

                TextView tvincidencia = (TextView) view.findViewById(R.id.tvnombreincidencia);
                tvincidencia.setText(itemActual.getField("dddincidencias").asString());

                TextView tvfecha = (TextView) view.findViewById(R.id.tvfechaincidencia);
                tvfecha.setText(itemActual.getField("fecha").asDateString(frgMtoDiagnosisCertificadoIncidencias.this.getActivity()));

                TextView tvhora = (TextView) view.findViewById(R.id.tvhoraincidencia);
                tvhora.setText(itemActual.getField("hora").asString());

                TextView tvobservaciones = (TextView) view.findViewById(R.id.tvobservaciones);
                tvobservaciones.setText(itemActual.getField("observaciones").asString());

                ImageView iconoverificacion = (ImageView) view.findViewById(R.id.ivIconoIncidencia);
                if (itemActual.getField("verificado").asInteger() > 0) {
                    iconoverificacion.setImageResource(R.drawable.ic_warningverifi);
                } else {
                    iconoverificacion.setImageResource(R.drawable.ic_warning);
                }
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
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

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
    public Boolean lupafiltrable() {
        return null;
    }

    @Override
    public void filtro(String filtro) {

    }
}
