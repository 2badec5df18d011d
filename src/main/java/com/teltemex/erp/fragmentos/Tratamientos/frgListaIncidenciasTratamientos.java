/*
 * Shows a read-only list of the incidences recorded for the treatment held by the hosting
 * actividadMto activity, with a header naming the service, treatment, client and client site.
 * onCreate reads the treatment id and title from row 0 of that record's treatment table.
 * onCreateView inflates the shared treatments layout, hands its list to the base class and hides
 * the new-record frame. onStart fills the header, and the base start command is served from the
 * record's in-memory incidences table instead of a query. Filtering, the search option, editing
 * and deleting are all switched off.
 */
package com.teltemex.erp.fragmentos.Tratamientos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Tratamientos.CTratamientos;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;

public class frgListaIncidenciasTratamientos extends frgBaseIFragmentoCMDListView {
    TextView tvtratamientocabecera, tvclientecabecera,tvlocalcabecera;

    /**
     * Cached copy of the activity's record, filled by assignRegistro in onCreate; the other
     * methods here read the record from the activity again on each call instead of using this
     * field.
     */
    protected CTratamientos fRegistroMto;
    private ListView flistaincidenciastratamiento;
    private int fidtratamientos=0;
    private String ftitulotratamientos ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cached record is set before the base class's onCreate runs.
        assignRegistro();

        super.onCreate(savedInstanceState);
        // The id is stored as text, so Integer.parseInt throws NumberFormatException if the field
        // is empty or not a whole number; the activity's record must already be loaded at this
        // point.
        fidtratamientos = Integer.parseInt(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"idtratamientos").asString());
        ftitulotratamientos = getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"titulo").asString();

        // A fragment argument replaces the id read from the record; Bundle.getInt gives 0 when the
        // arguments lack the "idtratamientos" key.
        if (getArguments() != null) {
            fidtratamientos = getArguments().getInt("idtratamientos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listatratamientos_trabajos, container, false);

        tvtratamientocabecera = rootView.findViewById(R.id.tvtratamientocabecera);
        tvclientecabecera = rootView.findViewById(R.id.tvclientecabecera);
        tvlocalcabecera = rootView.findViewById(R.id.tvlocalcabecera);

        flistaincidenciastratamiento = rootView.findViewById(R.id.lvtrabajos);

        // Gives the list to the base class, which later fills it through crearAdaptador.
        setRegistros(flistaincidenciastratamiento);

        FrameLayout flnuevo = rootView.findViewById(R.id.lynuevoregistro);
        // Incidences cannot be added from this screen, so the new-record frame is removed from the
        // layout.
        flnuevo.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        cargaRegistroMto();
    }

    public void cargaRegistroMto() {
        // Skips the header when the activity holds no record, which leaves the header views with
        // their layout text.
        if(((actividadMto) getActivity()).getRegistroMto()!=null){
            // Builds "<servicio text>: service id / treatment id"; for example idservicios 12 and
            // idtratamientos 345 give "Servicio: 12 / 345".
            tvtratamientocabecera.setText(getResources().getString(R.string.servicio) +": "
            +getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"idservicios").asString()+" / "
            +getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"idtratamientos").asString());
            tvclientecabecera.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"clientes").asString());
            tvlocalcabecera.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"localescliente").asString());
        }
    }

    protected void assignRegistro(){
        this.fRegistroMto = getRegistroMto();
    }

    private CTratamientos getRegistroMto(){
        return  (CTratamientos) ((actividadMto) getActivity()).getRegistroMto();
    }

    private CTTableFieldList getRegistroMto_IncidenciasTratamiento(){
        return  ((CTratamientos) ((actividadMto) getActivity()).getRegistroMto()).getIncidenciasTratamiento();
    }

    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando(true);
    }

    protected void ejecutaComando(Boolean mostrarprogreso) {
        // No server request is made: the incidences table already held by the activity's record is
        // passed to the base class as if it were a command result, so mostrarprogreso has no
        // effect.
        super.simularResultadoComando(getRegistroMto_IncidenciasTratamiento());

    }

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
    protected BaseAdapter crearAdaptador() {
        return new AdaptadorTableFieldList(
                getActivity(), getListaRegistros(),
                R.layout.itemlistaincidenciastrabajo) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View vista) {
                TextView tvNombreIncidencia= vista.findViewById(R.id.tvnombreincidencia);
                TextView tvFechaIncidencia= vista.findViewById(R.id.tvfechaincidencia);
                TextView tvHoraIncidencia= vista.findViewById(R.id.tvhoraincidencia);
                TextView tvObservaciones= vista.findViewById(R.id.tvobservaciones);
                tvNombreIncidencia.setText(registro.getField("dddincidencias").asString());
                // A date that cannot be formatted leaves the field blank instead of failing the
                // whole row; the time below is handled the same way.
                try {
                    tvFechaIncidencia.setText(registro.getField("fecha").asDateString(frgListaIncidenciasTratamientos.this.getActivity()));
                } catch (Exception e) {
                    tvFechaIncidencia.setText("");
                }
                try {
                    tvHoraIncidencia.setText(registro.getField("hora").asTimeString());
                } catch (Exception e) {
                    tvHoraIncidencia.setText("");
                }
                tvObservaciones.setText(registro.getField("observaciones").asString());

                ImageView ivIconoIncidencia = vista.findViewById(R.id.ivIconoIncidencia);
                // Any verificado value above 0 picks the verified warning icon; 0 or a negative
                // value gets the plain warning icon.
                if(registro.getField("verificado").asInteger()>0){
                    ivIconoIncidencia.setImageResource(R.drawable.ic_warningverifi);
                }else {
                    ivIconoIncidencia.setImageResource(R.drawable.ic_warning);
                }
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }
        };
    }

    @Override
    public void filtro(String filtro) {

    }

    @Override
    public void actualizaProgreso(Integer s) {

    }

    @Override
    protected String getNombreTabla() {
        return "incidenciastratamiento";
    }

    @Override
    public void procesoCancelado() {

    }
}
