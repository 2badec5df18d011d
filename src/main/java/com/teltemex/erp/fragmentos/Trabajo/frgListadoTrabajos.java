package com.teltemex.erp.fragmentos.Trabajo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Erp.cAdministraTrabajo;
import com.teltemex.components.Erp.cEnviaAvisoAVerificadores;
import com.teltemex.components.Erp.cMuestraObservacionesActualiza;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Firma;
import com.teltemex.erp.actividadesErp.Trabajo.MtoTrabajo;
import com.teltemex.erp.actividadesErp.Trabajo.actividadDiagnosisCertificado;
import com.teltemex.erp.actividadesErp.Trabajo.actividadTrabajosAnteriores;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.modelo.IMapa;
import com.teltemex.erp.bdcom.modelo.TablaBaseId;
import com.teltemex.erp.bdcom.tablas.Trabajos;
import com.teltemex.erp.clases.adaptadores.AdaptadorTrabajos;
import com.teltemex.erp.fragmentos.frgBaseAdaptador;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoCMD;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of works loaded by command "210", "224" or "225". onCreateView fixes the command from the
 * web profile and the administration mode. The context menu depends on the profile, the mode and
 * the state of each work.
 */
public class frgListadoTrabajos
        extends frgBaseAdaptador
        implements SwipeRefreshLayout.OnRefreshListener,
                   iFragmentoCMD {

    /** Contendra el tipo de comando a ejecutar (210, 224 o 225) */
    private String fcomandoAEjecutar = "210";

    /** Nos indica si la lista se muestra en modo normal o en modo de administracion permite que un trabajo pueda ser editado. */
    private boolean fmodoAdministracion = false;

    /** Opciones de Menu **/
    // Mapa
    private static final int c_opcion_ver_mapa = 0;

    // Trabajos Anteriores (Certificados)
    private static final int c_opcion_trabajos_anteriores = 2;

    // Edita el trabajo
    private static final int c_opcion_editar = 3;

    // Finalizar Trabajo
    private static final int c_opcion_finalizar = 4;

    // Muestra los comentarios
    private static final int c_opcion_observaciones_trabajo = 5;

    // muestra los tratamientos asociados al cliente
    private static final int c_opcion_tratamientos = 6;

    // Muestra el local del cliente
    private static final int c_opcion_localescliente = 7;

    // Muestra clientes
    private static final int c_opcion_clientes = 8;

    // Muestra los documentos asociados al trabajo.
    private static final int c_opcion_verdocumentos = 9;

    // muestra el listor de los informes de trabajo
    private static final int c_opcion_descargar_informe_trabajo = 10;

    // muestra el listor de los informes de certificados de los tratamientos del trabajo
    private static final int c_opcion_descargar_informe_certificado = 11;

    // muestra siempre que la documentacion no haya sido entregada y permite marcarlo...
    private static final int c_opcion_documentacion_enviada = 12;

    // Opcion para administrar el trabajo
    private static final int c_opcion_admin_trabajo = 13;

    // Envia de forma manual una notificacion a uno de los perfiles verificadores
    private static final int c_opcion_enviar_aviso_a_verificadores = 14;

    // Llama al telefono 1
    private static final int c_opcion_llamanos_telefono_1 = 15;

    // Llama al telefono 2
    private static final int c_opcion_llamanos_telefono_2 = 16;

    /** Contiene todas las opciones definidas en el menu */
    private String[] menuItems;

    /** Lista de trabajos prinipal **/
    private ListView flistviewtrabajos;

    /** Para refrescar la lista... **/
    private SwipeRefreshLayout swipeRefreshLayout;

    /** CheckBox -TODOS- **/
    private CheckBox fcbtodos;
    private Spinner fsptodos;

    /**
     * Both dates start at the moment the fragment is created and change only through their
     * pickers.
     */
    DateDisplayPicker ffecha;
    Date ffechaactual = new Date();

    DateDisplayPicker idfechahasta;
    Date ffechahasta = new Date();

    public frgListadoTrabajos() {
    } // end frgListadoTrabajos


    /**
     * Se establece el modo de la ventana de listado de trabajo.
     * @param siono
     */
    public void setModoAdministracion(boolean siono) {
        // Must be called before onCreateView, which reads the mode once to pick the command. Later
        // calls change only the context menu, which reads the mode each time it opens.
        fmodoAdministracion = siono;
    } // end setModoAdministracion


    /**
     *  Relanza de nuevo el proceso de descargar los trabajos
     */
    @Override
    public void onRefresh() {
        // Calls made after a dialog closes do not show the indicator on their own, so it is turned
        // on here. onProcessFinish turns it off when the list arrives.
        swipeRefreshLayout.setRefreshing(true);
        ejecuta( ffechaactual, ffechahasta, fsptodos.getSelectedItemPosition() );
    } // end onRefresh


    /**
     * Se ejecutara al iniciarse y al crearse el fragmento de lista de trabajos
     *
     * @param inflater
     *          Inflador de los controles
     * @param container
     *          Contendor (ventana de la activity)
     * @param savedInstanceState
     *          Estado de la ultima llamada.
     *
     * @return
     *      Devuelve la vista
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_listado_trabajos, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        flistviewtrabajos = (ListView) view.findViewById(R.id.lvlistadetrabajos);
        setRegistros( flistviewtrabajos );

        preparaOpcionesMenu();

        fsptodos = (Spinner) view.findViewById(R.id.sptodos);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.opcioneslistatrabajo,
                R.layout.spinner_item_white);
        adapter.setDropDownViewResource(R.layout.spinner_item_white);
        fsptodos.setAdapter(adapter);

        // The spinner reports its initial selection after layout, and that triggers the first load
        // for command "210". No other code in this method loads the list in that mode.
        fsptodos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){


            /**
             * Este evento se enviara cada vez que se selecciona un valor sobre el spinner; relanza la
             * consulta con la opcion elegida.
             *
             * @param adapterView
             * @param view
             * @param position
             * @param l
             */
            @Override
            public void onItemSelected( AdapterView<?> adapterView, View view, int position, long l) {
                ejecuta( ffechaactual, ffechahasta, position );
            } // end onItemSelected

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            } // end onNothingSelected
        });


        ffecha = (DateDisplayPicker) view.findViewById(R.id.idfecha);
        ffecha.setonDateDisplayPickerChange( new DateDisplayPicker.IDateDisplayPickerChange() {

            @Override
            public void onDateDisplayPickerChange(View fragment, Date date, String parsedDate, int year, int month, int day) {
                ffechaactual = date;
                ejecuta( ffechaactual, ffechahasta, fsptodos.getSelectedItemPosition() );
            } // end onDateDisplayPickerChange

        }); // end setonDateDisplayPickerChange

        idfechahasta = (DateDisplayPicker) view.findViewById(R.id.idfechahasta);

        ((iActividadCMD)getActivity()).setFiltro("");

        // Los perfiles distintos de 1 y 3, o el modo de administracion, filtran por un rango de fechas.
        Integer tipoPerfil = contextoApp.getIdtiposperfilweb();

        // Profiles other than 1 and 3 always use the date range with command "225", whatever the
        // administration mode. Administration mode only switches profiles 1 and 3 to "224".
        // tipoPerfil is unboxed in these comparisons, so it must not be null.
        if ( (tipoPerfil != 1) &&
            (tipoPerfil != 3) ) {
            fcomandoAEjecutar = "225";
            setControlesFechaYSpinnerParaCotasYYodos();
        } else if (fmodoAdministracion) {
            fcomandoAEjecutar = "224";
            setControlesFechaYSpinnerParaCotasYYodos();
        } // end if - else

        return view;
    } // end onCreateView


    /**
     * Oculta el spinner, marca la opcion de todos y muestra la fecha hasta, de forma que se mostraran
     * todos los trabajos entre una fecha y la otra.
     */
    private void setControlesFechaYSpinnerParaCotasYYodos() {
        fsptodos.setVisibility(View.GONE);
        fsptodos.setSelection(1); // todos = si

        idfechahasta.setVisibility(View.VISIBLE);
        // The end-date listener is registered only in the range modes. Otherwise ffechahasta stays
        // at creation time and is replaced by the start date in ejecuta.
        idfechahasta.setonDateDisplayPickerChange( new DateDisplayPicker.IDateDisplayPickerChange() {

            @Override
            public void onDateDisplayPickerChange(View fragment, Date date, String parsedDate, int year, int month, int day) {
                ffechahasta = date;
                ejecuta( ffechaactual, ffechahasta, fsptodos.getSelectedItemPosition() );
            } // end onDateDisplayPickerChange

        });

        // Loads at once with the range; later changes of either date reload.
        ejecuta( ffechaactual, ffechahasta, fsptodos.getSelectedItemPosition() );
    } // end setControlesFechaYSpinnerParaCotasYYodos


    /**
     * Inicializa el array cargando las opciones del menu
     */
    private void preparaOpcionesMenu() {
        registerForContextMenu( getRegistros() );
        menuItems = getResources().getStringArray(R.array.listaopcionestrabajosmenupopup);
    } // end preparaOpcionesMenu


    /**
     * Menu contextual
     *
     * @param menu
     * @param v
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Only the works list is registered in preparaOpcionesMenu. The id check keeps any other
        // view from reaching the cast of menuInfo below.
        if ( v.getId() == R.id.lvlistadetrabajos ) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            AdaptadorTrabajos ltareas = (AdaptadorTrabajos) flistviewtrabajos.getAdapter();
            Trabajos ftrabajo_sel = (Trabajos) ltareas.getItem(info.position);

            // True when the documentation is still pending, despite the name. The option to mark
            // it delivered is offered only then, and only for started tasks.
            boolean entregadodoc = !ftrabajo_sel.getEntregadoDoc();

            // Each item id is also its order and its index into menuItems, so every constant must
            // match its position in listaopcionestrabajosmenupopup.
            menu.setHeaderTitle(R.string.opciones);

            // Profiles 2 and 7 get only viewing, report and notice options. Profile 3 lacks the
            // treatments, clients and both report downloads of the default branch, and adds the
            // notice to verifiers. The default label comes before case 3, but case 3 still takes
            // its own branch.
            switch ( contextoApp.getIdtiposperfilweb() ) {
                case 2:
                case 7:
                    menu.add(R.id.lvlistadetrabajos, c_opcion_trabajos_anteriores, c_opcion_trabajos_anteriores, menuItems[c_opcion_trabajos_anteriores]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_verdocumentos, c_opcion_verdocumentos, menuItems[c_opcion_verdocumentos]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_descargar_informe_trabajo, c_opcion_descargar_informe_trabajo, menuItems[c_opcion_descargar_informe_trabajo]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_descargar_informe_certificado, c_opcion_descargar_informe_certificado, menuItems[c_opcion_descargar_informe_certificado]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_enviar_aviso_a_verificadores, c_opcion_enviar_aviso_a_verificadores, menuItems[c_opcion_enviar_aviso_a_verificadores]);
                    break;

                default:
                    menu.add(R.id.lvlistadetrabajos, c_opcion_ver_mapa, c_opcion_ver_mapa, menuItems[c_opcion_ver_mapa]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_trabajos_anteriores, c_opcion_trabajos_anteriores, menuItems[c_opcion_trabajos_anteriores]);
                    if ( !fmodoAdministracion ) {
                        menu.add(R.id.lvlistadetrabajos, c_opcion_editar, c_opcion_editar, menuItems[c_opcion_editar]);
                    } // end if
                    if ( !fmodoAdministracion && ftrabajo_sel.getTareaIniciada() ) {
                        menu.add(R.id.lvlistadetrabajos, c_opcion_finalizar, c_opcion_finalizar, menuItems[c_opcion_finalizar]);
                    } // end if
                    menu.add(R.id.lvlistadetrabajos, c_opcion_observaciones_trabajo, c_opcion_observaciones_trabajo, menuItems[c_opcion_observaciones_trabajo]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_tratamientos, c_opcion_tratamientos, menuItems[c_opcion_tratamientos]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_localescliente, c_opcion_localescliente, menuItems[c_opcion_localescliente]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_clientes, c_opcion_clientes, menuItems[c_opcion_clientes]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_verdocumentos, c_opcion_verdocumentos, menuItems[c_opcion_verdocumentos]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_descargar_informe_trabajo, c_opcion_descargar_informe_trabajo, menuItems[c_opcion_descargar_informe_trabajo]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_descargar_informe_certificado, c_opcion_descargar_informe_certificado, menuItems[c_opcion_descargar_informe_certificado]);

                    if ( entregadodoc && ftrabajo_sel.getTareaIniciada() ) {
                        menu.add(R.id.lvlistadetrabajos, c_opcion_documentacion_enviada, c_opcion_documentacion_enviada, menuItems[c_opcion_documentacion_enviada]);
                    } // end if

                    if ( fmodoAdministracion ) {
                        menu.add(R.id.lvlistadetrabajos, c_opcion_admin_trabajo, c_opcion_admin_trabajo, menuItems[c_opcion_admin_trabajo]);
                    } // end if
                    break;

                case 3:
                    menu.add(R.id.lvlistadetrabajos, c_opcion_ver_mapa, c_opcion_ver_mapa, menuItems[c_opcion_ver_mapa]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_trabajos_anteriores, c_opcion_trabajos_anteriores, menuItems[c_opcion_trabajos_anteriores]);
                    if ( !fmodoAdministracion ) {
                        menu.add(R.id.lvlistadetrabajos, c_opcion_editar, c_opcion_editar, menuItems[c_opcion_editar]);
                    } // end if
                    if ( !fmodoAdministracion && ftrabajo_sel.getTareaIniciada() ) {
                        menu.add(R.id.lvlistadetrabajos, c_opcion_finalizar, c_opcion_finalizar, menuItems[c_opcion_finalizar]);
                    } // end if
                    menu.add(R.id.lvlistadetrabajos, c_opcion_observaciones_trabajo, c_opcion_observaciones_trabajo, menuItems[c_opcion_observaciones_trabajo]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_localescliente, c_opcion_localescliente, menuItems[c_opcion_localescliente]);
                    menu.add(R.id.lvlistadetrabajos, c_opcion_verdocumentos, c_opcion_verdocumentos, menuItems[c_opcion_verdocumentos]);

                    if ( fmodoAdministracion ) {
                        menu.add(R.id.lvlistadetrabajos, c_opcion_admin_trabajo, c_opcion_admin_trabajo, menuItems[c_opcion_admin_trabajo]);
                    } // end if

                    menu.add(R.id.lvlistadetrabajos, c_opcion_enviar_aviso_a_verificadores, c_opcion_enviar_aviso_a_verificadores, menuItems[c_opcion_enviar_aviso_a_verificadores]);
                    if ( entregadodoc && ftrabajo_sel.getTareaIniciada() ) {
                        menu.add(R.id.lvlistadetrabajos, c_opcion_documentacion_enviada, c_opcion_documentacion_enviada, menuItems[c_opcion_documentacion_enviada]);
                    } // end if
                    break;
            } // end switch

            // The phone preferences must not be null. Empty text and the literal text "null" both
            // hide the call option.
            if (  (Preferencias.telefono1.length() > 0) && (!Preferencias.telefono1.equals("null")) ) {
                menu.add(R.id.lvlistadetrabajos, c_opcion_llamanos_telefono_1, c_opcion_llamanos_telefono_1, menuItems[c_opcion_llamanos_telefono_1] + " " + Preferencias.telefono1);
            } // end if
            if (  (Preferencias.telefono2.length() > 0) && (!Preferencias.telefono2.equals("null")) ) {
                menu.add(R.id.lvlistadetrabajos, c_opcion_llamanos_telefono_2, c_opcion_llamanos_telefono_2, menuItems[c_opcion_llamanos_telefono_2] + " " + Preferencias.telefono2);
            } // end if

        } // end if

    } // end onCreateContextMenu


    @Override
    public Boolean filtrable() {

        return true;
    } // end filtrable


    @Override
    public Boolean lupafiltrable() {
        return true;
    } // end lupafiltrable


    @Override
    public Boolean editable() {
        return false;
    } // end editable


    @Override
    public Boolean borrable() {
        return false;
    } // end borrable


    @Override
    public void filtro(String filtro) {
        // Solo relanza la consulta si la lista es filtrable.
        if (filtrable())
            ejecuta( ffechaactual, ffechahasta,  fsptodos.getSelectedItemPosition() );
    } // end filtro


    /**
     * Menu contextual
     *
     * @param item
     * @return
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

         // onContextItemSelected is dispatched to every fragment of the activity. The group id
         // keeps items from other menus out and hands them to super.
         if ( item.getGroupId() == R.id.lvlistadetrabajos ) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            AdaptadorTrabajos ltareas = (AdaptadorTrabajos) flistviewtrabajos.getAdapter();
            Trabajos ftrabajo_sel = (Trabajos) ltareas.getItem(info.position);

            switch ( item.getItemId() ) {
                case c_opcion_ver_mapa:
                    muestraMapa( ftrabajo_sel );
                    break;

                case c_opcion_editar:
                    editaRegistro( ftrabajo_sel );
                    break;

                case c_opcion_trabajos_anteriores:
                    muestraTrabajosAnteriores( ftrabajo_sel );
                    break;

                case c_opcion_finalizar:
                    firmaTrabajo( ftrabajo_sel );
                    break;

                case c_opcion_observaciones_trabajo:
                    muetraObservaciones( ftrabajo_sel );
                    break;

                case c_opcion_tratamientos:
                    muestraTratamientos(ftrabajo_sel);
                    break;

                case c_opcion_localescliente:
                    muestraMantenimientoLocal(ftrabajo_sel);
                    break;

                case c_opcion_clientes:
                    muestraMantenimientoCliente(ftrabajo_sel);
                    break;

                case c_opcion_verdocumentos:
                    muestraListaDocumentos( ftrabajo_sel );
                    break;

                case c_opcion_descargar_informe_certificado:
                    // The certificate and work report dialogs differ only in the third argument, 5
                    // here and 6 below. Both are keyed by the work id and offer the same four
                    // kinds of recipient.
                    cSeleccionInforme dialogo_cdc = cSeleccionInforme.newInstance(getActivity(), 11,
                            5, cSeleccionInforme.setParametro("IDTRABAJOS", ftrabajo_sel.getIdRegistro().toString()),
                            ftrabajo_sel.getIdRegistro().toString(),
                            ftrabajo_sel.getLocalesCliente().toString() + " " + getString(R.string.servicio), Integer.parseInt( "21" ),
                            ftrabajo_sel.getIdRegistro());
                    dialogo_cdc.addDestinatario(ftrabajo_sel.getEmailClientes(), ftrabajo_sel.getNombreEmailClientes(), getString(R.string.cliente));
                    dialogo_cdc.addDestinatario(ftrabajo_sel.getEmailLocalesCliente(), ftrabajo_sel.getNombreEmailLocalesCliente(), getString(R.string.local));
                    dialogo_cdc.addDestinatario(ftrabajo_sel.getEmailIntermediarios(), ftrabajo_sel.getNombreEmailIntermediarios(), getString(R.string.intermediario));
                    dialogo_cdc.addDestinatario(ftrabajo_sel.getEmailAgentes(), ftrabajo_sel.getNombreEmailAgentes(), getString(R.string.agente));
                    dialogo_cdc.show();
                    break;

                case c_opcion_descargar_informe_trabajo:
                    cSeleccionInforme dialogo = cSeleccionInforme.newInstance(getActivity(), 11,
                            6, cSeleccionInforme.setParametro("IDTRABAJOS", ftrabajo_sel.getIdRegistro().toString()),
                            ftrabajo_sel.getIdRegistro().toString(),
                            ftrabajo_sel.getLocalesCliente().toString() + " " + getString(R.string.servicio), Integer.parseInt( "21" ),
                            ftrabajo_sel.getIdRegistro());
                    dialogo.addDestinatario(ftrabajo_sel.getEmailClientes(), ftrabajo_sel.getNombreEmailClientes(), getString(R.string.cliente));
                    dialogo.addDestinatario(ftrabajo_sel.getEmailLocalesCliente(), ftrabajo_sel.getNombreEmailLocalesCliente(), getString(R.string.local));
                    dialogo.addDestinatario(ftrabajo_sel.getEmailIntermediarios(), ftrabajo_sel.getNombreEmailIntermediarios(), getString(R.string.intermediario));
                    dialogo.addDestinatario(ftrabajo_sel.getEmailAgentes(), ftrabajo_sel.getNombreEmailAgentes(), getString(R.string.agente));
                    dialogo.show();
                    break;

                case c_opcion_documentacion_enviada:
                    documentacionEntregada( ftrabajo_sel );
                    break;

                case c_opcion_admin_trabajo:
                    administraTrabajo( ftrabajo_sel );
                    break;

                case c_opcion_enviar_aviso_a_verificadores:
                    envia_aviso_a_verificadores( ftrabajo_sel );
                    break;

                case c_opcion_llamanos_telefono_1:
                    llamaAlNumero( Preferencias.telefono1 );
                    break;

                case c_opcion_llamanos_telefono_2:
                    llamaAlNumero( Preferencias.telefono2 );
                    break;
            } // end switch

            return true;

         } else {

             return super.onContextItemSelected(item);
         } // end if - else

    } // end onContextItemSelected


    /**
     * Se mostrara un dialogo para poder ver las observaciones de un trabajo y poder editarlas.
     *
     * @param ftrabajo_sel
     *          localiza el trabajo seleccionado en la lista de trabajos para coger las observaciones y el
     *          idtrabajo.
     */
    private void muetraObservaciones(Trabajos ftrabajo_sel) {
        String flocalescliente = ftrabajo_sel.getLocalesCliente();
        String fobservaciones = ftrabajo_sel.getObservaciones();
        int idtrabajos = ftrabajo_sel.getIdRegistro();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Removing an open dialog with the same tag keeps only one on screen. addToBackStack lets
        // Back undo the transaction, and show(ft, tag) commits it.
        Fragment prev = getFragmentManager().findFragmentByTag("dialogobservaciones");
        if (prev != null) {
            ft.remove(prev);
        } // end if
        ft.addToBackStack(null);

        cMuestraObservacionesActualiza dialogo = cMuestraObservacionesActualiza.newInstance(
                flocalescliente, fobservaciones, idtrabajos,
                "trabajos", "observaciones", true);

        dialogo.setIDialogFragmentClose( new BaseDialogFragment.IDialogFragmentClose() {

            @Override
            public void manejadorDialogFragmentClose(DialogInterface dialog, boolean accion) {
                // The list is reloaded only when the dialog closes with accion true; otherwise it
                // stays as it is.
                if ( accion )
                    ejecuta( ffechaactual, ffechahasta,  fsptodos.getSelectedItemPosition() );
            } // end manejadorDialogFragmentClose
        });
        dialogo.show(ft, "dialogobservaciones");

    } // end muetraObservaciones



    /**
     * Ejecuta marcar como documentacion enviada un trabajo...
     *
     * @param idtrabajos
     */
    private void ejecutaentregadodoc( int idtrabajos ) {
        prepararComando();
        addParametroContextoHttp("idtrabajos", String.valueOf(idtrabajos));
        executeCommand( "213" );
    } // end ejecutaentregadodoc

    /**
     * Permitira marcar como documentacion entregada (informe de certificado enviado, informe de trabajo entregado).
     * @param _ftrabajo
     */
    private void documentacionEntregada(final Trabajos _ftrabajo ) {
        // Asks only while the documentation is pending; once delivered, the call does nothing.
        // Command "213" runs only after the user accepts.
        if ( !_ftrabajo.getEntregadoDoc() )
            Utilidades.muestraMensajeAceptarOCancelar(getActivity(), getString(R.string.documentacionentregada), "¿" + getString(R.string.documentacionentregada) + "?", new Utilidades.OnClickListenerDialogSiONogResult() {

                @Override
                public void onClickAceptar() {
                    int idtrabajos = _ftrabajo.getIdRegistro();
                    ejecutaentregadodoc( idtrabajos );
                } // end onClickAceptar

                @Override
                public void onClickCancelar() {
                } // end onClickCancelar
            });
    } // end documentacionEntregada


    /**
     * Lamar  a un telefono
     * @param numerotelefono
     *      Numero de telefono.
     */
    private void llamaAlNumero(String numerotelefono) {
        Utilidades.llamarTelefono(getActivity(), numerotelefono);
    } // end llamaAlNumero


    /**
     *
     * @param jSonObject
     *          Se encarga de procesar el JSON con la informacion de los trabajos.
     */
    @Override
    protected void onProcessFinish(JSONObject jSonObject) {

        // The reply to "213" is not passed to super.onProcessFinish; the list is reloaded instead.
        // The indicator that onRefresh turns on is cleared when that list reply arrives.
        if ( contextoApp.getComandoEntrada().equals( "213" ) ) {
            onRefresh(); // si se ha marcado como documentacio entregada relanza la consulta...
        } else {
            super.onProcessFinish(jSonObject);

            // Runs after every list load, so the spinner visibility chosen here replaces the one
            // set by setControlesFechaYSpinnerParaCotasYYodos. Only the first element of the
            // extras array is read.
            if (contextoApp.getHayArrayExtrasJSon()) {
                try {
                    JSONObject object = contextoApp.getDataExtras().getJSONObject(0);
                    CTTableFieldList extras = new CTTableFieldList("extras", null, object);

                    // With no extras the spinner keeps its current visibility.
                    if (!extras.isEmpty()) {
                        // 0 Ver Todos
                        // 1 Solo ver sus trabajos
                        if (extras.getFieldByNameFromIndex(0, "gesttareasestricta").asInteger() == 0) {
                            fsptodos.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the spinner's space in the layout, unlike the GONE
                            // used for the range modes.
                            fsptodos.setVisibility(View.INVISIBLE);
                        } // end if
                    } // end if
                } catch (JSONException e) {
                    // If the extras object cannot be read, the spinner keeps its previous
                    // visibility, and the indicator is still stopped below.
                    e.printStackTrace();
                } // end try - catch
            } // end if

            swipeRefreshLayout.setRefreshing(false);
        } // end if - else

    } // end onProcessFinish


    /**
     * Creara el controlador de ver los trabajos...
     *
     * @return
     */
    @Override
    protected BaseAdapter crearAdaptador() {
        return new AdaptadorTrabajos( getActivity(), getListaRegistros() );
    } // end crearAdaptador

    @Override
    protected TablaBaseId getNuevoRegistro() {
        return new Trabajos();
    } // end getNuevoRegistro


    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
    } // end onActivityCreated


    /**
     * Descarga la lista de trabajos.
     */
    private void ejecuta( Date fechadesde, Date fechahasta, int todos ) {
        Date ffechafinal = fechahasta;
        prepararComando();
        // The activity's search text is sent with every load. onCreateView clears it, so a new
        // list starts unfiltered.
        addParametroContextoHttp( "filtro", ((iActividadCMD)getActivity()).getFiltro());

        // With the default command "210" the end date is replaced by the start date, so the list
        // covers a single day. For example, with desde on day 5 and hasta on day 9, both fecha and
        // fechafinal are sent for day 5. Commands "224" and "225" send the real range.
        if ( fcomandoAEjecutar == "210" )
            ffechafinal = fechadesde;

        addParametroContextoHttp( "fecha", contextoApp.getFechaParaParametro( fechadesde ) );
        addParametroContextoHttp( "fechafinal", contextoApp.getFechaParaParametro( ffechafinal ) );
        addParametroContextoHttp( "todos", ( todos == 1 ? "si" : "no" ) );
        executeCommand( fcomandoAEjecutar );
    } // end ejecuta


    /**
     * Abre el trabajo pulsado.
     * @param l
     * @param v
     * @param position
     * @param id
     */
    @Override
    public void onItemClick( AdapterView<?> l, View v, int position, long id) {
        // Tapping a row opens the work in every mode, including administration mode, where the
        // menu leaves out the edit option.
        editaRegistro( (Trabajos) l.getItemAtPosition(position) );
    } // end onItemClick


    /**
     * Muestra el mapa del trabajo seleccionado.
     */
    private void muestraMapa( IMapa registro ) {
        // Without an address, no map is opened.
        if ( registro.getDireccionMapa()!= null )
            Utilidades.muestraMapa( getActivity(), Uri.parse( registro.getDireccionMapa() ) );
    } // end muestraMapa


    /**
     * Abre el trabajo seleccionado.
     *
     * @param ftrabajo_sel
     *          trabajo seleccionado en la lista de trabajos.
     */
    private void editaRegistro( Trabajos ftrabajo_sel ) {

        int idtrabajos = ftrabajo_sel.getIdRegistro();

        editarTrabajo(getActivity(), idtrabajos);
    } // end editaRegistro


    /**
     * Edita el trabajo indicado
     * @param fcontext
     * @param idtrabajos
     */
    public static void editarTrabajo(Activity fcontext, int idtrabajos) {
        // Public and static, so it needs no fragment instance. Profile 1 gets the diagnosis and
        // certificate list instead of the maintenance screen.
        if ( contextoApp.getIdtiposperfilweb() == 1 ) {
            diagnosisCertificado(fcontext, idtrabajos);
        } else {
            Intent i = new Intent( fcontext, MtoTrabajo.class );

            // MtoTrabajo reads the id with getString, so it goes as text like the other callers.
            i.putExtra( "idtrabajos", String.valueOf( idtrabajos ) );
            if ( contextoApp.getIdtiposperfilweb() == 2
                || contextoApp.getIdtiposperfilweb() == 7) {
                // The flag travels as the text "true", not as a boolean extra, so MtoTrabajo has
                // to read it as a String.
                i.putExtra("mtosolover", String.valueOf(true));
            } // end if

            fcontext.startActivity( i );
        } // end if - else
    } // end editarTrabajo


    /**
     * Muestra la lista de diagnosticos y certificados...
     *
     * @param fcontext
     * @param idtrabajos
     */
    private static void diagnosisCertificado(Activity fcontext, int idtrabajos) {
        Intent i = new Intent( fcontext, actividadDiagnosisCertificado.class );
        i.putExtra("idtrabajos", idtrabajos);
        fcontext.startActivity( i );
    } // end diagnosisCertificado


    /**
     * Abre la firma del trabajo seleccionado.
     * @param ftrabajo_sel
     */
    private void firmaTrabajo( Trabajos ftrabajo_sel ) {
        Intent i = new Intent( getActivity(), Firma.class );

        i.putExtra( "identidades", "21");
        // Both identidades and idobjeto are sent as Strings.
        i.putExtra( "idobjeto", String.valueOf( ftrabajo_sel.getIdRegistro().toString() ));
        i.putExtra( "titulo", ftrabajo_sel.getCliente() );

        startActivity( i );
    } // end firmaTrabajo


    private void muestraTrabajosAnteriores( Trabajos ftrabajo_sel ) {
        Intent i = new Intent( getActivity(), actividadTrabajosAnteriores.class );
        // Here the id goes as a String, as in editarTrabajo, while diagnosisCertificado sends it as
        // an int under the same key. Each receiving activity must read the type it is sent.
        i.putExtra("idtrabajos", String.valueOf(ftrabajo_sel.getIdRegistro().toString()));

        startActivity( i );
    } // end muestraTrabajosAnteriores


    /**
     * Muestra los tratamientos asociados al cliente.
     *
     * @param ftrabajo_sel
     */
    private void muestraTratamientos( Trabajos ftrabajo_sel) {
        Intent si = new Intent( getActivity(), actividadLista.class );
        si.putExtra( "opcionlista", 15);
        si.putExtra( "idobjeto", ftrabajo_sel.getIdClientes());
        si.putExtra( "tituloobjeto", ftrabajo_sel.getCliente());
        // Only the client is passed; the second and third object slots are sent as 0 with an empty
        // title.
        si.putExtra( "idobjeto2", 0);
        si.putExtra( "tituloobjeto2", "");
        si.putExtra( "idobjeto3", 0);
        si.putExtra( "tituloobjeto3", "");
        startActivityForResult(si, 30);
    } // end muestraTratamientos


    /**
     * Muestra al mantenimiento del local del cliente.
     * @param ftrabajo_sel
     */
    private void muestraMantenimientoLocal( Trabajos ftrabajo_sel ) {
        Intent i = new Intent( getActivity(), actividadMto.class );
        i.putExtra("opcionmto", 7);
        i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        i.putExtra("idobjeto", ftrabajo_sel.getIdLocales());

        startActivityForResult(i, 6);
    } // end muestraMantenimientoLocal


    /**
     * Muestra el mantenimiento del cliente asociado al trabajo.
     * @param ftrabajo_sel
     */
    private void muestraMantenimientoCliente( Trabajos ftrabajo_sel ) {
        Intent i = new Intent( getActivity(), actividadMto.class );
        i.putExtra("opcionmto", 6 );
        i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW );
        i.putExtra("idobjeto", ftrabajo_sel.getIdClientes());

        startActivityForResult(i, 5);
    } // end muestraMantenimientoCliente


    /**
     * Permitira acceder al listado de documentos.
     * @param ftrabajo_sel
     */
    private  void muestraListaDocumentos( Trabajos ftrabajo_sel ) {
        int identidad = Integer.parseInt(constantes.c_ENTIDAD_LOCALES);
        int idlocales = ftrabajo_sel.getIdLocales();
        int idsubentidad = Integer.parseInt(constantes.c_ENTIDAD_TRABAJOS);
        int idsubobjeto = ftrabajo_sel.getIdRegistro();

        Utilidades.muestraListaDocumentos(this, identidad, idlocales, idsubentidad, idsubobjeto, getString(R.string.trabajos));
    } // end muestraListaDocumentos


    /**
     * Administrara un trabajo
     * @param ftrabajo_sel
     */
    private void administraTrabajo( Trabajos ftrabajo_sel ) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogadmintrabajo");
        if (prev != null) {
            ft.remove(prev);
        } // end if
        ft.addToBackStack(null);

        // The dialog receives the current mode together with the selected work.
        cAdministraTrabajo dialogo = cAdministraTrabajo.newInstance( ftrabajo_sel, fmodoAdministracion );

        dialogo.setIDialogFragmentClose( new BaseDialogFragment.IDialogFragmentClose() {

            @Override
            public void manejadorDialogFragmentClose(DialogInterface dialog, boolean accion) {
                // Reloads only when the dialog closes with accion true.
                if ( accion )
                    onRefresh();
            }

        });
        dialogo.show(ft, "dialogadmintrabajo");
    } // end administraTrabajo


    /**
     * Permite mandar una notificacion a uno de los perfiles verificadores.
     *
     * @param ftrabajo_sel
     */
    private void envia_aviso_a_verificadores( Trabajos ftrabajo_sel ) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogenviaravisoaverificadores");
        if (prev != null) {
            ft.remove(prev);
        } // end if
        ft.addToBackStack(null);

        // Builds four lines. For treatment 12, work 345 and client 67 the result is
        // "<tratamiento>:12 <trabajo>:345>local", then "<fecha>:fechareal hora", then the app
        // title, then "<cliente>:67 name".
        String texto = getString(R.string.tratamiento) + ":" + ftrabajo_sel.getIdTratamiento() + " " + getString(R.string.trabajo) + ":" + ftrabajo_sel.getIdRegistro().toString() + ">" + ftrabajo_sel.getLocalesCliente() + "\n"
                        + getString(R.string.fecha) + ":" + ftrabajo_sel.getFechareal() + " " + ftrabajo_sel.getHora() + "\n"
                        + contextoApp.getTitulo() + "\n" + getString(R.string.cliente) + ":" + ftrabajo_sel.getIdClientes().toString() + " " + ftrabajo_sel.getCliente();

        cEnviaAvisoAVerificadores dialogo = cEnviaAvisoAVerificadores.newInstance(getString(R.string.enviarunaviso), texto);
        dialogo.setIDialogFragmentClose( new BaseDialogFragment.IDialogFragmentClose() {

            @Override
            public void manejadorDialogFragmentClose(DialogInterface dialog, boolean accion) {
                if ( accion )
                    onRefresh();
            }

        });
        dialogo.show( ft, "dialogenviaravisoaverificadores" );

    } // end envia_aviso_a_verificadores


    /** ****************************************************************************************************************
     *  Metodos abstractos que han deponer para que se adpate a los proyectos basados en ERP
     * *****************************************************************************************************************
     */


    @Override
    protected void onProcessFinish() {
    } // end onProcessFinish


    /**
     * Método que se ejecutará cuando se cancele el comando.
     */
    @Override
    public void procesoCancelado() {
    } // end procesoCancelado


    /**
     * Método que se ejecutará cuando el comando sea resuelto.
     *
     * @param resultado
     *          Resultado en formato JSON.
     */
    @Override
    public void resultadoComando(JSONObject resultado) {
    } // end resultadoComando


    /**
     * Metodo que iremos llamando desde el proceso del comando para actualizar la barra de progreso
     * o para mostrar a que nivel del comando estamos.
     *
     * @param progreso
     *      Nivel de progreso.
     */
    @Override
    public void actualizaProgreso(Integer progreso) {
    } // end actualizaProgreso


} // end frgListadoTrabajos
