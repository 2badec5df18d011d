/*
 * Shows a swipe-refreshable list of appointments and lets the user filter it, open appointment
 * forms and reach related screens from each row. The host activity, cast to iActividadCMD, does
 * all data access: ejecutaComando fills in the parameters and sends command fComandoInicio, and
 * resultadoComando stops the refresh spinner. onCreate reads an optional patient id; onCreateView
 * then uses it and the user's profile type to decide which controls appear. The popup menu, the
 * date picker, the search filter and pull-to-refresh all change the shared fields festado, ffecha
 * and fasignadosami and then rerun the same command. Row context menu options close an appointment
 * with command 505 or open other lists, forms, document lists and report dialogs.
 */
package com.teltemex.erp.fragmentos.Citas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

public class frgListaCitas extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView flistadocumentos;

    /**
     * Not read anywhere in this class.
     */
    private Integer fidintermediarios = 0;
    /**
     * Because of the chained initialisers, ffiltrable, flupafiltrable and fasignadosami all start
     * as true.
     */
    private Boolean ffiltrable = true;
    private Boolean flupafiltrable = ffiltrable;
    /**
     * When true, ejecutaComando sends the current user's id as "asignadoa", otherwise "0".
     * onCreateView sets it to false for users whose profile type is not 1, and in patient mode.
     */
    private Boolean fasignadosami = flupafiltrable;
    /**
     * Status sent as "estados". The popup menu maps the open item to 1, the closed item to 2 and
     * the all item to 0. Patient mode starts at 0.
     */
    private  Integer festado = 1;
    /**
     * Sent as "fecha" on every command. Only the date picker listener changes it, and that
     * listener is not attached in patient mode, so there it keeps the fragment's creation time.
     */
    private Date   ffecha    = new Date();

    private String fComandoInicio = "500";
    private DateDisplayPicker ddpfecha;
    /**
     * Stays null until onCreate reads the arguments. Every later use calls intValue(), and a value
     * above 0 switches the fragment into single-patient mode.
     */
    private Integer fidpacientes = null;
    private String  ftitulopaciente = null;

    /**
     * These values are both indices into R.array.listaopcionesmenucitas and the item ids given to
     * the context menu, so their order must match that array.
     */
    private static final int    c_opcion_cerrar_cita = 0;
    private static final int    c_opcion_asistencia = 1;
    private static final int    c_opcion_cliente_pagador = 2;
    private static final int    c_opcion_citas_paciente = 3;
    private static final int    c_opcion_gestiondocumental_cita = 4;
    private static final int    c_opcion_gestiondocumental_paciente = 5;
    private static final int    c_opcion_informe = 6;
    private static final int    c_opcion_informe_cita = 7;

    /**
     * These three fields are reassigned each time a row is bound, so they only ever hold the views
     * of the most recently bound row.
     */
    private TextView tvdocumentopendienteverificar;
    private TextView tvestadocita;
    private TextView tvidprofesional;

    Preferencias _p;
    Button btnnuevoregistro;
    private ImageView fiviconomenu;
    private String[] menuItems;
    PopupMenu popupmenuficha;

    @Override
    public void onRefresh() {
        // The spinner is started here and stopped in resultadoComando; passing false to
        // ejecutaComando avoids also showing the progress dialog.
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);
    }

    public frgListaCitas() {
    }

    /**
     * The Bundle is always attached, even when empty. onCreate therefore always takes its argument
     * branch.
     */
    public static frgListaCitas newInstance(Integer idobjeto, String tituloobjeto) {
        frgListaCitas fragment = new frgListaCitas();
        String lComando = "500";
        fragment.fComandoInicio = lComando;

        Bundle args = new Bundle();
        // With a null idobjeto, no "idpacientes" key is stored. Bundle.getInt then returns 0 in
        // onCreate, which leaves the list unrestricted to any patient.
        if (idobjeto != null ) {
            args.putInt("idpacientes", idobjeto);
            args.putString("titulo", tituloobjeto);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fidpacientes   = getArguments().getInt("idpacientes");
            ftitulopaciente = getArguments().getString("titulo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Boolean lmostrarlista = false;
        // lmostrarlista is only used as a local boolean. Here it passes false, later it is copied
        // into fasignadosami.
        _p = new Preferencias(AgoraERP.getAppContext(), lmostrarlista);

        ((iActividadCMD) getActivity()).setFiltro("");
        getActivity().setTitle(getResources().getString(R.string.citas));
        View vista = inflater.inflate(R.layout.fragment_frg_citas, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) vista.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        lmostrarlista = true;
        btnnuevoregistro = (Button) vista.findViewById(R.id.btnnuevoregistro);
        if (contextoApp.getIdtiposperfilweb().intValue() == 1)
        {
            btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), actividadMto.class);
                    intent.putExtra("opcionmto", 23);
                    intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                    setEjecutarComandoInicioEnOnStart(false);
                    // Request code 38 is what onActivityResult checks to reload the list after the
                    // form closes.
                    startActivityForResult(intent, 38);
                }
            });
        } else {
            lmostrarlista = false;
            fasignadosami = lmostrarlista;
        }

        flistadocumentos = (ListView) vista.findViewById(R.id.lvdocumentos);
        flistadocumentos.setOnItemClickListener(this);
        setRegistros(flistadocumentos);
        // The context menu is registered on the list, and onCreateContextMenu builds it per row by
        // checking that the view id is R.id.lvdocumentos.
        registerForContextMenu(getRegistros());

        menuItems = getResources().getStringArray(R.array.listaopcionesmenucitas);
        fiviconomenu = (ImageView) vista.findViewById(R.id.iviconomenu);
        // configuraMenu is only called here, for profile type 1. For other profiles popupmenuficha
        // stays null, but its icon is hidden, so show() cannot be reached.
        if(contextoApp.getIdtiposperfilweb().intValue() == 1) {
            fiviconomenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupmenuficha.show();
                }
            });
            configuraMenu();
        } else {
            fiviconomenu.setVisibility(View.GONE);
        }

        lmostrarlista = false;
        ddpfecha = (DateDisplayPicker) vista.findViewById(R.id.idfecha);
        LinearLayout lLayoutPacientes = (LinearLayout) vista.findViewById(R.id.llpaciente);
        // In patient mode the patient's title replaces the date row. Status becomes all (0) and
        // assignment filtering is switched off, so every appointment of that patient is listed.
        if (fidpacientes.intValue() > 0) {
            TextView ltvpacientes = (TextView) vista.findViewById(R.id.tvpacientes);
            ltvpacientes.setText(ftitulopaciente);
            lLayoutPacientes.setVisibility(View.VISIBLE);

            LinearLayout lLayoutFecha = (LinearLayout) vista.findViewById(R.id.llfecha);
            lLayoutFecha.setVisibility(View.GONE);

            festado = 0;
            fasignadosami = lmostrarlista;
        } else {
            // Each date change stores the picked date and reloads with the progress dialog shown.
            ddpfecha.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
                @Override
                public void onDateDisplayPickerChange(View vista, Date fecha, String fechacadena, int anio, int mes, int dia) {
                    ffecha = fecha;
                    ejecutaComando(true);
                }
            });
        }

        return vista;
    }

    /**
     * Builds the popup menu once, anchored to the menu icon. Every checked-state change below is
     * followed by a reload, so the menu's checks and the fields sent by ejecutaComando stay in
     * step.
     */
    protected void configuraMenu() {
        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_citas, popupmenuficha.getMenu());

        // In patient mode the first item is unchecked and disabled, and the third is checked,
        // before the listener is attached.
        if (fidpacientes.intValue()> 0) {
            popupmenuficha.getMenu().getItem(0).setChecked(false);
            popupmenuficha.getMenu().getItem(0).setEnabled(false);
            popupmenuficha.getMenu().getItem(2).setChecked(true);
        }

        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Items are told apart first by group, then by id; items outside both groups do
                // nothing, and true is still returned.
                switch (item.getGroupId()) {
                    case R.id.idmenugrupoasignadosa:
                        if (item.getItemId()== R.id.idasignadosami) {
                            // Unchecking the assigned-to-me item only takes effect when
                            // contextoApp.getSololosmios() is 0. Otherwise the item stays checked,
                            // fasignadosami stays true, and the reload still runs.
                            if (item.isChecked()) {
                                if (contextoApp.getSololosmios() == 0) {
                                    item.setChecked(false);
                                    fasignadosami = false;
                                }
                            } else {
                                item.setChecked(true);
                                fasignadosami = true;
                            }
                        }
                        ejecutaComando(true);
                        break;
                    case R.id.idmenugrupoestados:
                        // The status item's check is toggled first and festado is then set from
                        // its id, so the value sent does not depend on the checked state. An
                        // unknown id leaves festado unchanged.
                        if (item.isChecked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                        switch (item.getItemId()) {
                            case R.id.idabiertas:
                                festado = 1;
                                break;
                            case R.id.idcerrados:
                                festado = 2;
                                break;
                            case R.id.idtodos:
                                festado = 0;
                                break;
                        }
                        ejecutaComando(true);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 38 is the request code of the appointment form (llamaMantenimiento and the new
        // button). Only returning from that form reloads the list. Codes 2 and 0 do not reload it.
        if (requestCode == 38 ) {
            ejecutaComando(true);
        }
    }

    @Override
    public void resultadoComando(JSONObject jsonObject) {
        super.resultadoComando(jsonObject);
        // Runs after the base class has handled the result, for both list loads and the 505 status
        // change, so the spinner is always cleared.
        swipeRefreshLayout.setRefreshing(false);
    }

    public Boolean filtrable() { return ffiltrable; }
    public Boolean lupafiltrable() { return flupafiltrable; }
    public Boolean editable() { return false; }
    public Boolean borrable() { return false; }

    /**
     * The text argument is not used here; ejecutaComando reads the current filter back from the
     * activity.
     */
    public void filtro(String textofiltro) {
        if (filtrable()) ejecutaComando(true);
    }

    protected  void ejecutaComandoInicio()  {
        ejecutaComando(true);
    }

    /**
     * prepararElComando must be called before any addElParametro and ejecutaElComando must be
     * last, as the parameters are gathered on the activity between those calls. For example, in
     * patient mode for patient 12, this sends estados "0", the stored date, the filter, asignadoa
     * "0", topregistros from preferences and idpacientes "12".
     */
    protected void ejecutaComando(Boolean visualizar) {
        ((iActividadCMD)getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).showProgressDialog(visualizar);
        ((iActividadCMD)getActivity()).addElParametro( "estados", festado.toString());
        ((iActividadCMD)getActivity()).addElParametro( "fecha", contextoApp.getFechaParaParametro(ffecha));
        // filtrable() returns ffiltrable, which nothing in this class changes from true, so the
        // filter parameter is always added.
        if (filtrable()) ((iActividadCMD)getActivity()).addElParametro("filtro", ((iActividadCMD)getActivity()).getFiltro());
        if (fasignadosami == true) {
            String lidapuntadores = contextoApp.getIdusuarios().toString();
            ((iActividadCMD)getActivity()).addElParametro("asignadoa", lidapuntadores);
        } else {
            ((iActividadCMD)getActivity()).addElParametro("asignadoa", "0");
        }
        // topregistros is read from preferences on every call, so a changed setting applies at the
        // next reload without recreating the fragment.
        Preferencias preferencias = new Preferencias(getActivity(), false);
        ((iActividadCMD)getActivity()).addElParametro("topregistros", preferencias.getTopregistros() );
        // idpacientes is omitted when the id is 0, so the unrestricted list sends no patient
        // parameter at all.
        if (fidpacientes.intValue() > 0) {
            ((iActividadCMD)getActivity()).addElParametro("idpacientes", fidpacientes.toString());
        }
        ((iActividadCMD) getActivity()).ejecutaElComando(fComandoInicio, this);
    }

    /**
     * Builds the menu for the long-pressed row. Each option's id and order equal its array index,
     * which onContextItemSelected matches against the c_opcion constants.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            for (int i = 0; i < menuItems.length; i++) {

                // The attendance option only appears when the row's configuracion is 3, the same
                // value that shows the group icon in the row layout.
                if (i == c_opcion_asistencia) { // la asistecia es de tipo grupo
                    if (registro.getField("configuracion").asInteger() == 3) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                } else if (i == c_opcion_cliente_pagador) {
                    // The paying-customer option needs mainPlagiser.tieneAccesoA(6) to be true.
                    if (mainPlagiser.tieneAccesoA(6)) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                } else if (i == c_opcion_citas_paciente) {
                    // The patient's-appointments option is hidden in patient mode, where the list
                    // already shows only that patient.
                    if(fidpacientes.intValue() < 1) {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                } else {
                    menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                }
            }
        }
    }

    /**
     * Only menu items added with group R.id.lvdocumentos are handled here; all others go to the
     * superclass. info.position picks the row's record from the adapter.
     */
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.lvdocumentos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            AdaptadorTableFieldList m_adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
            CTFieldList registro = (CTFieldList) m_adaptador.getItem(info.position);
            switch (item.getItemId()) {
                case c_opcion_cerrar_cita:
                    // Sends command 505 with cerrado "si" for this appointment id.
                    ejecutaComandoCambiaEstado(registro.getField("idclcitas").asInteger(),"si");
                    break;
                case c_opcion_asistencia:
                        Intent intenttipodocumentos = new Intent(getActivity(), actividadLista.class);
                        intenttipodocumentos.putExtra("opcionlista", 25001);
                        intenttipodocumentos.putExtra("idobjeto", registro.getField("idclcitas").asInteger());
                        intenttipodocumentos.putExtra("tituloobjeto", registro.getField("titulo").asString());
                        intenttipodocumentos.putExtra("idobjeto2", 0);
                        intenttipodocumentos.putExtra("tituloobjeto2", "");
                        intenttipodocumentos.putExtra("idobjeto3", 0);
                        intenttipodocumentos.putExtra("tituloobjeto3", "");
                        setEjecutarComandoInicioEnOnStart(false);
                        startActivity(intenttipodocumentos);

                    break;
                case c_opcion_cliente_pagador:
                        // When idclientes is below 1, the customer id falls back to
                        // idclientepagador. For example, a row with idclientes 0 and
                        // idclientepagador 57 opens form 6 for customer 57.
                        int lidcliente = registro.getField("idclientes").asInteger();
                        if (lidcliente < 1) {
                            lidcliente = registro.getField("idclientepagador").asInteger().intValue();
                        }
                        Intent intentcliente = new Intent(getActivity(), actividadMto.class);
                        intentcliente.putExtra("opcionmto", 6);
                        intentcliente.putExtra("idobjeto", lidcliente);
                        setEjecutarComandoInicioEnOnStart(false);
                        // Request codes 2 here and 0 below are not checked in onActivityResult, so
                        // returning from these screens does not reload the list.
                        startActivityForResult(intentcliente, 2);

                    break;
                case c_opcion_citas_paciente:
                        Intent intentpaciente = new Intent(getActivity(), actividadLista.class);
                        intentpaciente.putExtra("opcionlista", 25);
                        intentpaciente.putExtra("idobjeto", registro.getField("idpacientes").asInteger());
                        intentpaciente.putExtra("tituloobjeto", registro.getField("pacientes").asString());
                        intentpaciente.putExtra("idobjeto2", 0);
                        intentpaciente.putExtra("tituloobjeto2", "");
                        intentpaciente.putExtra("idobjeto3", 0);
                        intentpaciente.putExtra("tituloobjeto3", "");
                        setEjecutarComandoInicioEnOnStart(false);
                        startActivityForResult(intentpaciente, 0);

                    break;
                case c_opcion_gestiondocumental_cita:
                    // The appointment's documents are listed with 37 and its id; the patient
                    // option below uses 38 with the patient id, and both pass the appointment's
                    // title.
                    Utilidades.muestraListaDocumentos( this, 37,
                            registro.getField("idclcitas").asInteger(), -1, -1,registro.getField("titulo").asString());
                    break;
                case c_opcion_gestiondocumental_paciente:
                    Utilidades.muestraListaDocumentos( this, 38,
                            registro.getField("idpacientes").asInteger(), -1, -1,registro.getField("titulo").asString());
                    break;
                case c_opcion_informe:
                        Integer NumCita = registro.getField("idclcitas").asInteger();
                        // The report dialog is built with this appointment's id as the IDCLCITAS
                        // parameter and its title in the heading. The customer and patient email
                        // addresses are then added as recipients before showing it.
                        cSeleccionInforme cseleccioninforme = cSeleccionInforme.newInstance(getActivity(), 4, 19
                        , cSeleccionInforme.setParametro("IDCLCITAS",NumCita.toString()),"",  getString(R.string.citas) + " " + registro.getField("titulo").toString(), Integer.parseInt(("37")), NumCita);
                        cseleccioninforme.addDestinatario(registro.getField("emailclientes").toString(),registro.getField("clientes").toString(), getString(R.string.cliente));
                        cseleccioninforme.addDestinatario(registro.getField("emailpacientes").toString(),registro.getField("pacientes").toString(), getString(R.string.paciente));
                        cseleccioninforme.show();

                    break;
                case c_opcion_informe_cita:
                    Integer NumCita2 = registro.getField("idclcitas").asInteger();
                    // The same report flow as the previous option; only the two leading numeric
                    // arguments to newInstance differ.
                    cSeleccionInforme cseleccioninforme2 = cSeleccionInforme.newInstance(getActivity(), 23, 2
                            , cSeleccionInforme.setParametro("IDCLCITAS",NumCita2.toString()),"",  getString(R.string.citas) + " " + registro.getField("titulo").toString(), Integer.parseInt(("37")), NumCita2);
                    cseleccioninforme2.addDestinatario(registro.getField("emailclientes").toString(),registro.getField("clientes").toString(), getString(R.string.cliente));
                    cseleccioninforme2.addDestinatario(registro.getField("emailpacientes").toString(),registro.getField("pacientes").toString(), getString(R.string.paciente));
                    cseleccioninforme2.show();

                    break;
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Unlike ejecutaComando, this shows the progress dialog before preparing the command; it sends
     * only the appointment id and the cerrado flag.
     */
    protected void ejecutaComandoCambiaEstado(int idclcitas, String cerrado) {
        ((iActividadCMD)getActivity()).showProgressDialog(false);
        ((iActividadCMD)getActivity()).prepararElComando();

        ((iActividadCMD)getActivity()).addElParametro("idclcitas", String.valueOf(idclcitas));
        ((iActividadCMD)getActivity()).addElParametro("cerrado", cerrado);

        ((iActividadCMD) getActivity()).ejecutaElComando("505", this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap opens the appointment form only for profile type 1; for other profiles, taps do
        // nothing.
        if (contextoApp.getIdtiposperfilweb().intValue() == 1) {
            AdaptadorTableFieldList m_adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
            CTFieldList registro = (CTFieldList) m_adaptador.getItem(i);
            llamaMantenimiento(registro.getField("idclcitas").asInteger());
        }
    }

    private void llamaMantenimiento(int idcita) {
        Intent intenta = new Intent(getActivity(), actividadMto.class);
        intenta.putExtra("opcionmto", 23);
        intenta.putExtra("idobjeto", idcita);
        // In patient mode, the form is opened with mtosolover set to true.
        if(fidpacientes.intValue() > 0){
            intenta.putExtra("mtosolover", true);
        }
        setEjecutarComandoInicioEnOnStart(false);
        // Uses request code 38 so that closing the form reloads the list through onActivityResult.
        startActivityForResult(intenta, 38);
     }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Each row is filled from one CTFieldList record using the R.layout.itemlistacitas layout.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistacitas) {
            @Override
            protected void setViewComponentes(CTFieldList clfieldlist, View v) {
                TextView lTVcliente = (TextView) v.findViewById(R.id.tvclientes);
                String ltitulo = clfieldlist.getField("clientes").asString();
                // When the customer name is empty, the customer line is hidden. Otherwise it shows
                // the label, id and name, for example "Cliente: 15 " followed by the name.
                if (ltitulo.isEmpty()) {
                    lTVcliente.setVisibility(View.GONE);
                } else {
                    lTVcliente.setVisibility(View.VISIBLE);
                    lTVcliente.setText(getString(R.string.cliente) + ": " + clfieldlist.getField("idclientes").asString() + " " + ltitulo);
                }

                TextView lTVpaciente = (TextView) v.findViewById(R.id.tvpacientes);
                // The patient line is hidden in patient mode, because the header already shows the
                // patient.
                if (fidpacientes.intValue() > 0) {
                    lTVpaciente.setVisibility(View.GONE);
                } else {
                    lTVpaciente.setText(getString(R.string.paciente) + ": " + clfieldlist.getField("pacientes").asString());
                }

                tvdocumentopendienteverificar = (TextView) v.findViewById(R.id.tvdocumentopendienteverificar);
                // A verificada value of 0 shows the pending-verification label.
                if (clfieldlist.getField("verificada").asInteger() == 0) {
                    tvdocumentopendienteverificar.setVisibility(View.VISIBLE);
                } else {
                    tvdocumentopendienteverificar.setVisibility(View.GONE);
                }

                TextView tvfecha = (TextView) v.findViewById(R.id.tvfecha);
                tvfecha.setText(clfieldlist.getField("fecha").asDateString(getActivity()));
                TextView tvhora = (TextView) v.findViewById(R.id.tvhora);
                tvhora.setText(clfieldlist.getField("hora").asTimeString());

                tvestadocita = (TextView) v.findViewById(R.id.tvestadocita);
                // A cerrada value of 1 shows the closed text and closed icon; any other value
                // shows the open ones.
                if (clfieldlist.getField("cerrada").asInteger() == 1) {
                    tvestadocita.setText(getString(R.string.cerradas));
                } else {
                    tvestadocita.setText(getString(R.string.abiertas));
                }

                TextView tvsala = (TextView) v.findViewById(R.id.tvsala);
                tvsala.setText(getResources().getString(R.string.sala) + ": " + clfieldlist.getField("clsalas").asString());
                tvidprofesional = (TextView) v.findViewById(R.id.tvidprofesional);
                // Shows the appointment id and the professional together, for example "Id:120 : "
                // followed by the professional's name.
                tvidprofesional.setText("Id:" + clfieldlist.getField("idclcitas").asString() + " : " + clfieldlist.getField("profesional").asString());

                ImageView ivIconoDocumento = (ImageView) v.findViewById(R.id.ivIconoDocumento);
                ivIconoDocumento.setImageResource(getIcono(clfieldlist.getField("cerrada").asInteger()));

                ImageView ivIconogrupo = (ImageView) v.findViewById(R.id.ivIconoGrupo);

                // The group icon appears only when configuracion is 3, the same rule that offers
                // the attendance option in the context menu.
                if (clfieldlist.getField("configuracion").asInteger() == 3) {
                    ivIconogrupo.setVisibility(View.VISIBLE);
                } else {
                    ivIconogrupo.setVisibility(View.GONE);
                }
            }
            // 1 = cita cerrada; cualquier otro valor se muestra como abierta
            private int getIcono(Integer estado) {
                int icono = 0;
                switch (estado) {
                    case 1:
                        icono = R.drawable.ic_citas_cerrada;
                        break;
                    default:
                        icono = R.drawable.ic_citas;
                        break;
                }
                return icono;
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
    public void procesoCancelado() {
    }

    @Override
    protected String getNombreTabla() {
        return "clcitas";
    }

    @Override
    public void actualizaProgreso(Integer integer) {

    }
}
