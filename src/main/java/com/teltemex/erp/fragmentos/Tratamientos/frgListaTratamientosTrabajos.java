/*
 * Lists the jobs of the treatment held by the hosting actividadMto activity, with a header showing
 * the service, treatment, client and client site, or a "new treatment" title when the record is in
 * insert mode. The list is filled from the record's in-memory jobs table through the base class,
 * and each row shows the site, address, assigned users, date and a status icon chosen by priority,
 * plus a strip of flag icons. Tapping a row opens MtoTrabajo read-only for that job. Long-pressing
 * a row opens a context menu whose entries come from a string array, and each entry's position
 * picks an action: show the job's documents, or open a report selector for the job or certificate
 * report with four recipient choices. onCreate must run before cargaRegistroMto, because insert
 * mode is read from the record that onCreate caches.
 */
package com.teltemex.erp.fragmentos.Tratamientos;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Tratamientos.CTratamientos;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

public class frgListaTratamientosTrabajos extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener{
    /**
     * Context menu item ids are the entry positions in the listaopcionesmenutratamientostrabajos
     * array, and onContextItemSelected matches them against these values.
     */
    private static final int c_opcion_verdocumentos_trabajos             = 0;

    private static final int c_opcion_llamar_movil = 0;
    private static final int c_opcion_descargar_informe_trabajo = 1;
    private static final int c_opcion_descargar_informe_certificado = 2;

    TextView tvtratamientocabecera, tvclientecabecera,tvlocalcabecera;
    private ListView flistatratamientostrabajos;
    Button btnnuevoregistro;

    private String[] menuItems;

    private int fidtratamientos=0;
    private String ftitulotratamientos ="";



    /**
     * Uses the record cached by assignRegistro, so this is only valid after onCreate; a null
     * record here throws NullPointerException.
     */
    private boolean modo_insert() {
        return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
    }

    protected CTratamientos fRegistroMto;

    protected void assignRegistro(){
        this.fRegistroMto = getRegistroMto();
    }

    private CTratamientos getRegistroMto(){
        return  (CTratamientos) ((actividadMto) getActivity()).getRegistroMto();
    }

    private CTTableFieldList getRegistroMto_Trabajos(){
        return  ((CTratamientos) ((actividadMto) getActivity()).getRegistroMto()).getTrabajos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        assignRegistro();
        super.onCreate(savedInstanceState);

        // Integer.parseInt throws NumberFormatException if the stored id is empty or not numeric.
        fidtratamientos = Integer.parseInt(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"idtratamientos").asString());
        ftitulotratamientos = getRegistroMto().getTratamientos().getFieldByNameFromIndex(0,"titulo").asString();

        // Arguments override the record's id; a missing key yields 0 from Bundle.getInt.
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

        flistatratamientostrabajos = rootView.findViewById(R.id.lvtrabajos);
        flistatratamientostrabajos.setOnItemClickListener(this);

        setRegistros(flistatratamientostrabajos);

        // Long presses on the list reach onCreateContextMenu and onContextItemSelected below.
        registerForContextMenu(getRegistros());
        menuItems = getResources().getStringArray(R.array.listaopcionesmenutratamientostrabajos);


        FrameLayout flnuevo = rootView.findViewById(R.id.lynuevoregistro);
        btnnuevoregistro = rootView.findViewById(R.id.btnnuevoregistro);
        // The handler builds an insert-mode intent carrying the treatment id and title, switches
        // off the base class's start-up command for the next onStart, and places the cached record
        // in Comunicador.
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), actividadMto.class);

                intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                intent.putExtra("idobjeto", fidtratamientos);
                intent.putExtra("titulo", ftitulotratamientos);

                setEjecutarComandoInicioEnOnStart(false);
                Comunicador.setObjeto(fRegistroMto);
            }
        });

        // When the activity is not editable, the frame holding the new-record button is hidden.
        if(!((actividadMto) getActivity()).editable()) {
            flnuevo.setVisibility(View.GONE);
        }


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        cargaRegistroMto();
    }

    public void cargaRegistroMto() {
        // A record in insert mode has no stored values yet, so only the "new treatment" title is
        // shown and the client and site lines keep their layout text.
        if(this.modo_insert()){
            tvtratamientocabecera.setText(getResources().getString(R.string.nuevotratamiento));
        }else {
            if (((actividadMto) getActivity()).getRegistroMto() != null) {
                // Shows "<servicio text>: service id / treatment id" from row 0; for example
                // idservicios 7 and idtratamientos 88 give "Servicio: 7 / 88".
                tvtratamientocabecera.setText(getResources().getString(R.string.servicio) + ": "
                        + getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "idservicios").asString() + " / "
                        + getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "idtratamientos").asString());
                tvclientecabecera.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "clientes").asString());
                tvlocalcabecera.setText(getRegistroMto().getTratamientos().getFieldByNameFromIndex(0, "localescliente").asString());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void resultadoComando(JSONObject json) {
        super.resultadoComando(json);
    }

    @Override
    public Boolean filtrable() {
        return true;
    }
    @Override
    public Boolean lupafiltrable() {
        return true;
    }

    @Override
    public Boolean editable() {
        return false;
    }
    @Override
    public Boolean borrable() {
        return false;
    }

    /**
     * Because filtrable() returns true, each filter request rebuilds the list from the jobs table
     * without a progress display.
     */
    @Override
    public void filtro(String filtro) {
        if(filtrable()) {
            ejecutaComando(false);
        }
    }


    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando(true);
    }

    protected void ejecutaComando(Boolean mostrarprogreso) {
        // The jobs come from the record's in-memory table and are passed to the base class as a
        // command result; no query is sent.
        super.simularResultadoComando(getRegistroMto_Trabajos());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A menu is built only for the jobs list. Each entry gets the list id as its group, so
        // onContextItemSelected can tell these entries from others.
        if (v.getId() == R.id.lvtrabajos){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CTFieldList ftrabajo = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

            menu.setHeaderTitle(R.string.opciones);

            for(int i = 0; i < menuItems.length; i++){
                // The item id and the order both equal the array index, so the third string gets
                // id 2.
                menu.add(R.id.lvtrabajos, i, i, menuItems[i]);
            }

        }
    }

    private void muestraListaDocumentos(CTFieldList fincidencia) {
        // The entity codes are stored as strings and parsed to int here; the row's
        // idlocalescliente and idtrabajos pick the site and the job whose documents are shown.
        Utilidades.muestraListaDocumentos(this,
                Integer.parseInt(constantes.c_ENTIDAD_LOCALES) ,
                fincidencia.getField("idlocalescliente").asInteger(),
                Integer.parseInt(constantes.c_ENTIDAD_TRABAJOS),
                fincidencia.getField("idtrabajos").asInteger(),
                getString(R.string.trabajos));
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Entries from other groups are left to the base class, and the result of that call is
        // returned.
        if (item.getGroupId() == R.id.lvtrabajos){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            CTFieldList ftrabajo = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

            // The job id is sent to the report selector both as a named parameter and as plain
            // text.
            Integer fintidtrabajos = ftrabajo.getField("idtrabajos").asInteger();

            // Get the ID of the selected menu item
            int menuItemId = item.getItemId();
            // The selected entry's position picks the action: for example the entry at index 2
            // opens the certificate report. An index with no matching case does nothing, but the
            // item is still treated as handled.
            switch (menuItemId) {
                case c_opcion_verdocumentos_trabajos:
                    muestraListaDocumentos(ftrabajo);
                    break;

                case c_opcion_descargar_informe_certificado:
                    // The certificate and job report selectors take the same arguments except the
                    // second number (5 here, 6 below). Both are titled "<client site> <servicio
                    // text>" and linked to this job.
                    cSeleccionInforme fseleccioninforme_certificado = cSeleccionInforme.newInstance(
                            getActivity(),
                            11,
                            5,
                            cSeleccionInforme.setParametro("idtrabajos",fintidtrabajos.toString()),
                            fintidtrabajos.toString(),
                            ftrabajo.getField("localescliente").asString()+" "+getString(R.string.servicio),
                            Integer.parseInt(constantes.c_ENTIDAD_TRABAJOS),
                            fintidtrabajos);

                    // Four recipient choices are offered, each with the email and name column
                    // values from the row and a role label: client, client site, intermediary and
                    // agent.
                    fseleccioninforme_certificado.addDestinatario(getValorCampo("emailclientes",ftrabajo),
                            getValorCampo("nombreemailclientes", ftrabajo),
                            getString(R.string.cliente));
                    fseleccioninforme_certificado.addDestinatario(getValorCampo("emaillocalescliente",ftrabajo),
                            getValorCampo("nombreemaillocalescliente", ftrabajo),
                            getString(R.string.local));
                    fseleccioninforme_certificado.addDestinatario(getValorCampo("emailintermediarios",ftrabajo),
                            getValorCampo("nombreemailintermediarios", ftrabajo),
                            getString(R.string.intermediario));
                    fseleccioninforme_certificado.addDestinatario(getValorCampo("emailagentes",ftrabajo),
                            getValorCampo("nombreemailagentes", ftrabajo),
                            getString(R.string.agente));

                    fseleccioninforme_certificado.show();
                    break;

                case c_opcion_descargar_informe_trabajo:
                    cSeleccionInforme fseleccioninforme_trabajo = cSeleccionInforme.newInstance(
                            getActivity(),
                            11,
                            6,
                            cSeleccionInforme.setParametro("idtrabajos",fintidtrabajos.toString()),
                            fintidtrabajos.toString(),
                            ftrabajo.getField("localescliente").asString()+" "+getString(R.string.servicio),
                            Integer.parseInt(constantes.c_ENTIDAD_TRABAJOS),
                            fintidtrabajos);

                    fseleccioninforme_trabajo.addDestinatario(getValorCampo("emailclientes",ftrabajo),
                            getValorCampo("nombreemailclientes", ftrabajo),
                            getString(R.string.cliente));
                    fseleccioninforme_trabajo.addDestinatario(getValorCampo("emaillocalescliente",ftrabajo),
                            getValorCampo("nombreemaillocalescliente", ftrabajo),
                            getString(R.string.local));
                    fseleccioninforme_trabajo.addDestinatario(getValorCampo("emailintermediarios",ftrabajo),
                            getValorCampo("nombreemailintermediarios", ftrabajo),
                            getString(R.string.intermediario));
                    fseleccioninforme_trabajo.addDestinatario(getValorCampo("emailagentes",ftrabajo),
                            getValorCampo("nombreemailagentes", ftrabajo),
                            getString(R.string.agente));

                    fseleccioninforme_trabajo.show();
                    break;


            }
            // Returning true marks the item as handled, so no further handler sees it.
            return true;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Returns the named column of the row as text, as produced by asString.
     */
    private String getValorCampo(String fnombrecampo, CTFieldList fregistro) {
        String fvalorcampo="";
        fvalorcampo = fregistro.getField(fnombrecampo).asString();
        return fvalorcampo;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row comes from the adapter at the clicked position, and its job id is passed
        // on as a string.
        CTFieldList lRegistro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(position);

        String flistaclavestrabajos =  lRegistro.getField("idtrabajos").asString();

        Intent intent = new Intent(getActivity(), MtoTrabajo.class);


        intent.putExtra("idtrabajos", flistaclavestrabajos);
        // The read-only flag is sent as the string "true", not as a boolean extra.
        intent.putExtra("mtosolover", String.valueOf(Boolean.TRUE));

        startActivity(intent);
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        return new AdaptadorTableFieldList(
                getActivity(), getListaRegistros(),
                R.layout.itemlistatrabajos) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View vista) {
                TextView tvNombreProducto = vista.findViewById(R.id.tvnombreproducto);
                TextView tvDireccion= vista.findViewById(R.id.tvdireccion);
                TextView tvTipoTrabajo= vista.findViewById(R.id.tvtipotrabajo);
                TextView tvFechaIncidencia= vista.findViewById(R.id.tvfechaincidencia);
                TextView tvFechaTrabajo= vista.findViewById(R.id.tvfechatrabajo);
                TextView tvUsuarios= vista.findViewById(R.id.tvusuarios);

                // Users whose web profile type is 3 see the usuariosweb column; every other
                // profile sees usuarios.
                if(contextoApp.getIdtiposperfilweb()!=3) {
                    tvUsuarios.setText(registro.getField("usuarios").asString());
                } else {
                    tvUsuarios.setText(registro.getField("usuariosweb").asString());
                }

                tvNombreProducto.setText(registro.getField("idtratamientos").asString()+": "+registro.getField("localescliente").asString());
                // Jobs assigned to the signed-in user are drawn in black; all others use the
                // fondoactionbar colour.
                if (registro.getField("idusuarios").asInteger()==contextoApp.getIdusuarios()){
                    tvNombreProducto.setTextColor(Color.BLACK);
                }else {
                    tvNombreProducto.setTextColor(vista.getResources().getColor(R.color.fondoactionbar));
                }

                tvDireccion.setText(registro.getField("direccion").asString()+" "+registro.getField("poblacion").asString()+" "+registro.getField("codigopostal").asString());
                tvTipoTrabajo.setText(registro.getField("tipostrabajo").asString());
                tvFechaIncidencia.setText(registro.getField("hora").asTimeString());

                String festado;
                // A job with no real date shows its planned date with a "* " prefix, for example
                // "* " followed by the formatted fechateorica. The planned field is set to date
                // type first so that it is formatted as a date.
                festado = registro.getField("fechareal").asDateString(frgListaTratamientosTrabajos.this.getActivity());
                if(festado==null){
                    registro.getField("fechateorica").setType(CTField.typedata.ftdate);
                    festado = "* "+registro.getField("fechateorica").asDateString(frgListaTratamientosTrabajos.this.getActivity());
                }
                tvFechaTrabajo.setText(festado);

                ImageView ivIconoTrabajo = vista.findViewById(R.id.ivIconoTrabajo);
                // Only the first matching test sets the icon: a job that is both cancelled and
                // done gets the cancelled icon. A closed job that was not done shows the
                // cancelled-work icon only when iddddincidencias is above 1. Otherwise, a job with
                // unverified incidences shows that icon ahead of one with only verified ones.
                if(registro.getField("anulada").asInteger()==1){
                    setIcono(R.drawable.ic_anulado, ivIconoTrabajo);
                } else if(registro.getField("bloqueado").asInteger()==1){
                    setIcono(R.drawable.ic_bloqueado, ivIconoTrabajo);
                } else if(registro.getField("sehizo").asInteger() == 1) {
                    setIcono(R.drawable.ic_tratamientocerrado, ivIconoTrabajo);
                } else if (registro.getField("sehizo").asInteger() == 0 &&
                        registro.getField("cerrado").asInteger() == 1 &&
                        registro.getField("iddddincidencias").asInteger() > 1) {
                    setIcono(R.drawable.ic_trabajoscancelados, ivIconoTrabajo);
                } else {
                    if (registro.getField("incinoverifi").asInteger() > 0) {
                        setIcono(R.drawable.ic_trabajosnoverifi, ivIconoTrabajo);
                    } else if (registro.getField("incisiverifi").asInteger() > 0) {
                        setIcono(R.drawable.ic_trabajossiverifi, ivIconoTrabajo);
                    }else {
                        setIcono(R.drawable.ic_trabajos, ivIconoTrabajo);
                    }
                }


                // Each visible flag icon sets tieneiconos, and the icon strip is hidden when none
                // of the six flags apply.
                Boolean tieneiconos = false;
                LinearLayout ftieneiconos = vista.findViewById(R.id.idlayouticonos);

                // Firmado
                ImageView ivFirmado = vista.findViewById(R.id.ivfirmado);
                if (registro.getField("firmado").asInteger() == 1) {
                    ivFirmado.setVisibility(View.VISIBLE);
                    tieneiconos = true;
                } else {
                    ivFirmado.setVisibility(View.GONE);
                }

                ImageView ivatencionlocal = vista.findViewById(R.id.ivatencionlocal);
                if (registro.getField("atencionlocal").asInteger() == 1) {
                    ivatencionlocal.setVisibility(View.VISIBLE);
                    tieneiconos = true;
                } else {
                    ivatencionlocal.setVisibility(View.GONE);
                }

                // Documentos
               ImageView ivDocumentos = vista.findViewById(R.id.ivdocumentos);
                // Any positive document count shows the documents icon, while the other flags need
                // a value of exactly 1.
                if (registro.getField("tienedocumentos").asInteger() > 0) {
                    ivDocumentos.setVisibility(View.VISIBLE);
                    tieneiconos = true;
                } else {
                    ivDocumentos.setVisibility(View.GONE);
                }

                // Diagnosis
                ImageView ivdiagnosis = vista.findViewById(R.id.ivdiagnosis);
                if (registro.getField("tienediagnosis").asInteger() == 1) {
                    ivdiagnosis.setVisibility(View.VISIBLE);
                    tieneiconos = true;
                } else {
                    ivdiagnosis.setVisibility(View.GONE);
                }

                // Certificado
                ImageView ivcertificado = vista.findViewById(R.id.ivcertificado);
                if (registro.getField("tienecertificado").asInteger() == 1) {
                    ivcertificado.setVisibility(View.VISIBLE);
                    tieneiconos = true;
                } else {
                    ivcertificado.setVisibility(View.GONE);
                }

                //Entregadodoc
                ImageView ivEntregadoDoc = vista.findViewById(R.id.iventregadoc);
                if (registro.getField("entregadodoc").asInteger() == 1) {
                    ivEntregadoDoc.setVisibility(View.VISIBLE);
                    tieneiconos = true;
                } else {
                    ivEntregadoDoc.setVisibility(View.GONE);
                }
                ftieneiconos.setVisibility(tieneiconos ? View.VISIBLE : View.GONE);

            }

            // A resource id of 0 leaves the image unchanged.
            private void setIcono(int flagIconoId, ImageView ftag) {
                if (flagIconoId != 0) {
                    ftag.setImageResource(flagIconoId);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void actualizaProgreso(Integer s) {

    }

    @Override
    protected String getNombreTabla() {
        return "trabajos";
    }

    @Override
    public void procesoCancelado() {

    }


    public void saveData() {
    }
}
