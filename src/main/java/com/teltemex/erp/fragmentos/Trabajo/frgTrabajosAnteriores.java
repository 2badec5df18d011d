/*
 * Shows the earlier jobs linked to one job id in a list. newInstance stores that id in the
 * arguments, onCreate reads it back, and onCreateView wires the list to row taps and a context
 * menu. The start hook ejecutaComandoInicio asks the host activity to run server command "211"
 * with the id, passing this fragment as the receiver. crearAdaptador then draws each returned
 * CTFieldList record as a row. A tap opens the job in MtoTrabajo for viewing only, and a long
 * press offers the job's documents or one of two e-mailable reports.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

/**
 * Implements OnItemClickListener itself, so the same instance handles row taps and context-menu
 * choices on the list it inflates.
 */
public class frgTrabajosAnteriores extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {

    // Los ids de las opciones del menu contextual son el indice en listaopcionesmenutrabajosanteriores
    private static final int c_opcion_verdocumentos_trabajosanteriores = 0;
    /**
     * The two report options build the same cSeleccionInforme and differ only in the third
     * argument to newInstance (6 here, 5 for the certificate).
     */
    private static final int c_opcion_descargar_informe_trabajo = 1;
    private static final int c_opcion_descargar_informe_certificado = 2;
    /**
     * Filled in onCreateView and read by onCreateContextMenu, which adds one menu entry per
     * element in array order.
     */
    private String[] menuItems;
    private AbsListView flistatrabajosanteriores;
    /**
     * Stays 0 when the fragment was created without arguments, and command 211 is then sent with
     * "0".
     */
    private int fidtrabajos;


    public frgTrabajosAnteriores() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments Bundle rather than a field, so onCreate can read it again
     * after the fragment is recreated. putInt unboxes the Integer, so a null id throws
     * NullPointerException here.
     */
    public static frgTrabajosAnteriores newInstance(Integer pidtrabajos) {
        frgTrabajosAnteriores fragment = new frgTrabajosAnteriores();
        Bundle args = new Bundle();
        args.putInt("idtrabajos",pidtrabajos);
        fragment.setArguments(args);

        return fragment;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fidtrabajos = getArguments().getInt("idtrabajos");
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_base_listview, container, false);
        //Establezco le registro y registro el context menu
        flistatrabajosanteriores = (AbsListView) view.findViewById(R.id.idlistview);
        flistatrabajosanteriores.setOnItemClickListener(this);
        // Hands the list to the base class; getRegistros returns this same view, which is
        // registered so a long press calls onCreateContextMenu.
        setRegistros((AbsListView) flistatrabajosanteriores);
        registerForContextMenu(getRegistros());
        menuItems = getResources().getStringArray(R.array.listaopcionesmenutrabajosanteriores);

        return view;
    }

    /**
     * Reads the named column of the record as a string; getField is called without a null check.
     */
    private String getValorCampo(String fcampo, CTFieldList registro) {
        return registro.getField(fcampo).asString();
    }


    public boolean onContextItemSelected(MenuItem item) {
        // Only items added by onCreateContextMenu carry the group id R.id.idlistview; items from
        // any other menu go to the base implementation.
        if (item.getGroupId() == R.id.idlistview) {

            // info.position is the row that was long-pressed, and the adapter item at that
            // position is the CTFieldList record drawn for it.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList)((AbsListView) this.getRegistros()).getAdapter();
            CTFieldList regselect = (CTFieldList)adaptador.getItem(info.position);
            // Read once before the switch because both report cases use the id as the report
            // parameter, the identifier and the last argument.
            Integer lidtrabajos = regselect.getField("idtrabajos").asInteger();
            switch(item.getItemId()) {
                case c_opcion_verdocumentos_trabajosanteriores:
                    muestraListaDocumentos(regselect);
                    break;
                case c_opcion_descargar_informe_trabajo:  // Si pide lista de informes el usuario los descargamos...
                    //Cojo el idtrabajos y hago el informe
                    String stringIdProgramasServiciosAnt = "21";
                    // The title joins the record's localescliente and the servicio string with a
                    // space, so a local "Bar Sol" gives "Bar Sol" followed by a space and that
                    // string.
                    cSeleccionInforme seleccioninformetrab = cSeleccionInforme.newInstance(getActivity(), 11, 6,cSeleccionInforme.setParametro("idtrabajos",lidtrabajos.toString()), lidtrabajos.toString(),regselect.getField("localescliente").asString() + " " + getString(R.string.servicio), Integer.parseInt(stringIdProgramasServiciosAnt),lidtrabajos);
                    // Four recipients are offered, each as e-mail, display name and role label:
                    // client, local, intermediary and agent, read from the matching column pairs.
                    seleccioninformetrab.addDestinatario(getValorCampo("emailclientes",regselect), getValorCampo("nombreemailclientes",regselect), getString(R.string.cliente));
                    seleccioninformetrab.addDestinatario(getValorCampo("emaillocalescliente",regselect), getValorCampo("nombreemaillocalescliente",regselect), getString(R.string.local));
                    seleccioninformetrab.addDestinatario(getValorCampo("emailintermediarios",regselect), getValorCampo("nombreemailintermediarios",regselect), getString(R.string.intermediario));
                    seleccioninformetrab.addDestinatario(getValorCampo("emailagentes",regselect), getValorCampo("nombreemailagentes",regselect), getString(R.string.agente));
                    // Shown only after all four recipients are added, so the dialog opens with the
                    // full recipient list.
                    seleccioninformetrab.show();
                    break;

                case c_opcion_descargar_informe_certificado:
                    //Cojo el idtrabajos y hago el informe
                    String stringIdProgramasServiciosAntCert = "21";
                    cSeleccionInforme seleccioninforme = cSeleccionInforme.newInstance(getActivity(), 11, 5,cSeleccionInforme.setParametro("idtrabajos",lidtrabajos.toString()), lidtrabajos.toString(),regselect.getField("localescliente").asString() + " " + getString(R.string.servicio), Integer.parseInt(stringIdProgramasServiciosAntCert),lidtrabajos);
                    seleccioninforme.addDestinatario(getValorCampo("emailclientes",regselect), getValorCampo("nombreemailclientes",regselect), getString(R.string.cliente));
                    seleccioninforme.addDestinatario(getValorCampo("emaillocalescliente",regselect), getValorCampo("nombreemaillocalescliente",regselect), getString(R.string.local));
                    seleccioninforme.addDestinatario(getValorCampo("emailintermediarios",regselect), getValorCampo("nombreemailintermediarios",regselect), getString(R.string.intermediario));
                    seleccioninforme.addDestinatario(getValorCampo("emailagentes",regselect), getValorCampo("nombreemailagentes",regselect), getString(R.string.agente));
                    seleccioninforme.show();
                    break;
            }
            // Returns true for any item in this group, including an id that matches no case, so
            // the event is consumed either way.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    private void muestraListaDocumentos(CTFieldList ftrabajo){
        // The entity constants are strings parsed to ints, so the documents screen gets the local
        // (idlocalescliente) and the job (idtrabajos) of the selected row, titled with the
        // trabajos string.
        Utilidades.muestraListaDocumentos(this, Integer.parseInt(constantes.c_ENTIDAD_LOCALES), ftrabajo.getField("idlocalescliente").asInteger(), Integer.parseInt(constantes.c_ENTIDAD_TRABAJOS), ftrabajo.getField("idtrabajos").asInteger(), getString(R.string.trabajos));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        if (v.getId() == R.id.idlistview) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(R.string.opciones);
            // Each entry uses its array index as both item id and order, e.g. index 1 becomes item
            // id 1, which onContextItemSelected treats as c_opcion_descargar_informe_trabajo.
            for (int i = 0; i < menuItems.length; i++) menu.add(R.id.idlistview, i, i, menuItems[i]);
        }

    }

    /**
     * Calls the activity in a fixed order: prepare the command, show the progress dialog, add
     * idtrabajos, then execute "211" with this fragment as listener. The host activity must
     * implement iActividadCMD or each cast throws ClassCastException.
     */
    protected void ejecutaComando211(Boolean pprogressbar) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(pprogressbar);
        ((iActividadCMD) getActivity()).addElParametro("idtrabajos", String.valueOf(this.fidtrabajos));
        ((iActividadCMD) getActivity()).ejecutaElComando("211", this);
    }


    @Override
    public void actualizaProgreso(Integer numreg) {
    }

    @Override
    public void procesoCancelado() {
        //No hay nada que hacer
    }

    @Override
    protected void ejecutaComandoInicio() {
        // Passes true so the progress dialog is shown while the first load runs.
        ejecutaComando211(true);
    }

    @Override
    public void filtro(String pfiltro) {
        //Este comando no se filtra
    }


    /**
     * This list and the three hooks below all answer false: no filtering, no magnifier filter, no
     * editing and no deleting.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Finds the tapped record the same way as the context menu, through the adapter item at
        // the clicked position.
        AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) ((AbsListView) this.getRegistros()).getAdapter();
        CTFieldList regselect = (CTFieldList) adaptador.getItem(position);
        int lidtrabajos = regselect.getField("idtrabajos").asInteger();
        Intent activanuevadialog = new Intent(this.getActivity(), MtoTrabajo.class);
        // Both extras are sent as strings; the read-only flag is String.valueOf(Boolean.TRUE),
        // i.e. "true".
        activanuevadialog.putExtra("idtrabajos", String.valueOf(lidtrabajos));
        //Con este boolean indicare que solo puede ver el trabajo: Solover
        activanuevadialog.putExtra("mtosolover",String.valueOf(Boolean.TRUE));
        //Al volver no se relanza el comando de inicio
        this.setEjecutarComandoInicioEnOnStart(false);
        // Starts the screen only after disabling the start command, so the list is not reloaded
        // when this fragment starts again on return.
        startActivity(activanuevadialog);
    }


    @Override
    protected BaseAdapter crearAdaptador() {
        // Binds each record of getListaRegistros to the itemlistatrabajos layout through
        // setViewComponentes.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistatrabajos) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View vistaItem) {
                TextView tvnombreproducto = (TextView) vistaItem.findViewById(R.id.tvnombreproducto);
                TextView tvdireccion = (TextView) vistaItem.findViewById(R.id.tvdireccion);
                TextView tvtipoTrabajo = (TextView) vistaItem.findViewById(R.id.tvtipotrabajo);
                TextView tvhora = (TextView) vistaItem.findViewById(R.id.tvfechaincidencia);
                TextView tvfechareal = (TextView) vistaItem.findViewById(R.id.tvfechatrabajo);
                TextView tvusuarios = (TextView) vistaItem.findViewById(R.id.tvusuarios);
                // Users whose web profile type is 3 see the usuariosweb column; all other profile
                // types see usuarios.
                if(contextoApp.getIdtiposperfilweb() != 3){
                    tvusuarios.setText(registro.getField("usuarios").asString());
                }else{
                    tvusuarios.setText(registro.getField("usuariosweb").asString());
                }
                // Joins treatment id and local name, e.g. idtratamientos 12 and localescliente
                // "Bar Sol" give "12: Bar Sol".
                tvnombreproducto.setText(registro.getField("idtratamientos").asString() + ": " + registro.getField("localescliente").asString());
                // Jobs whose idusuarios matches the current user get opaque black (0xFF000000)
                // text; all others use the fondoactionbar color.
                if (registro.getField("idusuarios").asInteger() == contextoApp.getIdusuarios()) {
                    tvnombreproducto.setTextColor((int) 0xFF000000);
                } else {
                    tvnombreproducto.setTextColor(vistaItem.getResources().getColor(R.color.fondoactionbar));
                }

                // Address, town and postcode are joined with single spaces, e.g. "Calle Mayor 5
                // Soria 42001".
                tvdireccion.setText(registro.getField("direccion").asString() + " " + registro.getField("poblacion").asString() + " " + registro.getField("codigopostal").asString());
                tvtipoTrabajo.setText(registro.getField("tipostrabajo").asString());
                tvhora.setText(registro.getField("hora").asTimeString());
                // When fechareal yields null, the theoretical date is shown instead, prefixed with
                // "* " so it can be told apart from a real date.
                String fecha_trabajo = registro.getField("fechareal").asDateString(frgTrabajosAnteriores.this.getActivity());
                if (fecha_trabajo == null) {
                    // Changes the field's type inside the record itself before formatting, so the
                    // field stays a date for every later bind of this record.
                    registro.getField("fechateorica").setType(CTField.typedata.ftdate);
                    fecha_trabajo = "* " + registro.getField("fechateorica").asDateString(frgTrabajosAnteriores.this.getActivity());
                }
                tvfechareal.setText(fecha_trabajo);

                // Añadimos el icono con el estado de la trabajo
                ImageView ivIconoTrabajo = (ImageView) vistaItem.findViewById(R.id.ivIconoTrabajo);
                // Only the first matching state sets the icon: anulada, then bloqueado, then
                // sehizo, then the cancelled case (sehizo 0, cerrado 1, iddddincidencias above 1),
                // then the two verification counts, then the default. A record both blocked and
                // done therefore shows the blocked icon.
                if (registro.getField("anulada").asInteger() == 1) {
                    //Mostramos icono de anulado
                    setIcono(R.drawable.ic_anulado,ivIconoTrabajo);
                } else {
                    if (registro.getField("bloqueado").asInteger() == 1) {
                        //Mostramos icono de bloqueado
                        setIcono(R.drawable.ic_bloqueado, ivIconoTrabajo);
                    } else if (registro.getField("sehizo").asInteger() == 1) {
                        //Mostramos parte de HECHO
                        setIcono(R.drawable.ic_tratamientocerrado, ivIconoTrabajo);
                    } else if (registro.getField("sehizo").asInteger() == 0 && registro.getField("cerrado").asInteger() == 1 && registro.getField("iddddincidencias").asInteger() > 1) {
                        //Cancelado
                        setIcono(R.drawable.ic_trabajoscancelados,ivIconoTrabajo);
                    } else if (registro.getField("incinoverifi").asInteger() > 0) {
                        setIcono(R.drawable.ic_trabajosnoverifi,ivIconoTrabajo);
                    } else if (registro.getField("incisiverifi").asInteger() > 0) {
                        setIcono(R.drawable.ic_trabajossiverifi,ivIconoTrabajo);
                    } else {
                        setIcono(R.drawable.ic_trabajos,ivIconoTrabajo);
                    }
                }

                // Iconos de la linea: firmado, atencion local, documentos, diagnosis, certificado y entregado DOC
                ImageView ivFirmado = (ImageView) vistaItem.findViewById(R.id.ivfirmado);
                Boolean tien_iconos = false;
                LinearLayout ivLayout = (LinearLayout) vistaItem.findViewById(R.id.idlayouticonos);
                // Icono "Firmado"
                if (registro.getField("firmado").asInteger() == 1) {
                    // Every flag sets the view to either VISIBLE or GONE, so each icon depends
                    // only on the current record.
                    ivFirmado.setVisibility(View.VISIBLE);
                    tien_iconos = true;
                } else {

                    ivFirmado.setVisibility(View.GONE);
                }
                // Icono "Atención a cliente"
                ImageView ivAtencionCliente = (ImageView) vistaItem.findViewById(R.id.ivatencionlocal);
                if (registro.getField("atencionlocal").asInteger() == 1) {

                    ivAtencionCliente.setVisibility(View.VISIBLE);
                    tien_iconos = true;
                } else {
                    ivAtencionCliente.setVisibility(View.GONE);
                }

                // Icono "Documentación"
                ImageView ivDocumentos = (ImageView) vistaItem.findViewById(R.id.ivdocumentos);
                // Unlike the other flags, which must equal 1, this one is a count: any value above
                // 0 shows the documents icon.
                if (registro.getField("tienedocumentos").asInteger() > 0) {
                    ivDocumentos.setVisibility(View.VISIBLE);
                    tien_iconos = true;
                } else {
                    ivDocumentos.setVisibility(View.GONE);

                }

                // Icono "Diagnosis"
                ImageView ivDiagnosis = (ImageView) vistaItem.findViewById(R.id.ivdiagnosis);
                if (registro.getField("tienediagnosis").asInteger() == 1) {
                    ivDiagnosis.setVisibility(View.VISIBLE);
                    tien_iconos = true;
                } else {
                    ivDiagnosis.setVisibility(View.GONE);
                }

                // Icono "Certificado Digital"
                ImageView ivCertificado = (ImageView) vistaItem.findViewById(R.id.ivcertificado);
                if (registro.getField("tienecertificado").asInteger() == 1) {
                    ivCertificado.setVisibility(View.VISIBLE);
                    tien_iconos = true;
                } else {
                    ivCertificado.setVisibility(View.GONE);
                }

                // Icono "Entregado DOC."
                ImageView ivEntregadoDoc = (ImageView) vistaItem.findViewById(R.id.iventregadoc);
                if (registro.getField("entregadodoc").asInteger() == 1) {
                    ivEntregadoDoc.setVisibility(View.VISIBLE);
                    tien_iconos = true;
                } else {
                    ivEntregadoDoc.setVisibility(View.GONE);
                }

                // The icon container is shown only when one of the six flags showed an icon.
                ivLayout.setVisibility(tien_iconos ? View.VISIBLE : View.GONE);

            }

            // An id of 0 leaves the image unchanged; every call in this adapter passes a drawable
            // id.
            private void setIcono(int id, ImageView img){
                if(id != 0){
                    img.setImageResource(id);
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
    protected String getNombreTabla() {
        // Table name handed to the base fragment, which has no other source for it in this class.
        return "trabajos";
    }
}
