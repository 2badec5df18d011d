/*
 * Shows a list of notifications of several kinds, told apart by the idtipoitemlistatareas field of
 * each row, and lets the user open them, create new items from them or close them. Every load goes
 * through ejecutaComando, which turns the popup-menu filter state (fcerrado, ftipo, ffechadesde)
 * into parameters of command 620 on the hosting iActividadCMD activity. The answer arrives in
 * resultadoComando, which passes it to the base class or, after a close command 621–623, loads the
 * list again. Taps, the new-record button and context-menu choices start actividadMto with a
 * request code per kind, and onActivityResult reloads when the child reports estadomto true. The
 * row adapter reads each record's fields to pick icons, labels and the open/closed state, and it
 * also depends on ftipo.
 */
package com.teltemex.erp.fragmentos.Notificaciones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.DBAdaptador;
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

public class frgListaNotificaciones extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kinds of notification that can be closed; cierraNotificacion maps them to command 621
     * (eLlamadas), 622 (eAvisos) and 623 (eOportunidades).
     */
    private enum eCerrables {eLlamadas, eAvisos, eOportunidades};
    /**
     * Positions in menuItems: each index is both the item id and the order given in
     * onCreateContextMenu, and onContextItemSelected switches on the same values 0, 1 and 2.
     */
    private static final int c_opcion_crear_oportunidad=0;
    private static final int c_opcion_crear_presupuesto=1;
    private static final int c_opcion_cerrar=2;
    Button btnnuevoregistro;

    private ImageView fiviconomenu;
    private ListView flistanotificaciones;
    /**
     * Context-menu labels loaded from R.array.listaopcionesmenunotificaciones; the position of
     * each label becomes its menu item id.
     */
    private String [] menuItems;
    /**
     * Points at the type text of the row the adapter bound last; it is reassigned for every row,
     * so it only means something inside setViewComponentes.
     */
    private  TextView  tvtipo;
    private TextView tvusuariocabecera;
    /**
     * User id from newInstance; it stays 0 when no arguments were set, which hides the user
     * header. The new-record button sends it as idobjeto, while the 620 query sends the logged-in
     * user from contextoApp instead.
     */
    private Integer fidusuarios = 0;
    private String ftitulousuario= "";
    /**
     * Returned by filtrable(); while it is false, filtro() reloads nothing and ejecutaComando
     * sends no filtro parameter. It is never changed here.
     */
    private Boolean ffiltrable = false;
    private Boolean flupafiltrable = true;
    /**
     * Receipt state of the row being bound, parsed in setViewComponentes from its cerrado field
     * and read again later in the same call to colour the open/closed views.
     */
    Integer festadorecibo;
    private TextView tvrecibidasenviadas;
    /**
     * Chooses the idusuarios parameter of command 620: true sends the logged-in user's id, false
     * sends "0".
     */
    private Boolean fasignadosami= true;
    /**
     * Lower date bound sent as fechainicio; it is null until the date filter is checked in the
     * popup menu or the picker reports a change.
     */
    private Date ffechadesde =null;
    /**
     * Open/closed filter sent as cerrado: 0 open, 1 closed, 2 all, set from the popup menu and
     * forced to 2 by the sent-notices type.
     */
    private Integer fcerrado = 0;
    /**
     * Type filter sent as tiponotificacion, set from the popup menu; the value 3 also hides the
     * creator line and the closed-state views in every row.
     */
    private Integer ftipo = 0;
    private Boolean ffiltrarfechadesde = false;
    private DateDisplayPicker ddpfechadesde;
    /**
     * Its spinner is started by onRefresh and stopped at the end of every resultadoComando.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Filter menu anchored on fiviconomenu; it is built once in configuraMenu and kept, so the
     * checked and visible states of its items carry over between showings.
     */
    PopupMenu popupmenuficha;

    /**
     * Packs the user id and title into the arguments Bundle so that onCreate can read them back,
     * including when Android recreates the fragment from saved state.
     */
    public static frgListaNotificaciones newInstance(int idusuarios, String titulo){
        frgListaNotificaciones f = new frgListaNotificaciones();

        Bundle args = new Bundle();
        args.putInt("idusuarios", idusuarios);
        args.putString("titulo", titulo);
        f.setArguments(args);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the defaults stay: fidusuarios 0 and an empty title.
        if (getArguments() != null) {
            fidusuarios = getArguments().getInt("idusuarios");
            ftitulousuario = getArguments().getString("titulo");
        }
    }

    /**
     * Pull-to-refresh reloads with command 620 but without the progress dialog, because the swipe
     * spinner already shows activity; resultadoComando turns the spinner off again.
     */
    @Override
    public void onRefresh() {
        // Recargar los datos llamando nuevamente a ejecutar comando
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);
    }
    /**
     * Al ser creada la vista, la conectamos con los widgets correspondientes.
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        ((iActividadCMD) getActivity()).setFiltro("");
        // Clearing the activity's search text first means no text left over from an earlier screen
        // remains in the activity.
        View v = inflater.inflate(R.layout.fragment_listanotificaciones, container, false);

        // Obtener el SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        // Establecer el OnRefreshListener
        swipeRefreshLayout.setOnRefreshListener(this);



        DBAdaptador.getInstance().open(getActivity());
        btnnuevoregistro = (Button) v.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts actividadMto to insert a record with opcionmto 13 (the same opcionmto
                // used to view an idtipo 10 row) for the user given to newInstance; request code
                // 17 brings the answer back to onActivityResult.
                Intent intent = new Intent(getActivity(), actividadMto.class);
                intent.putExtra("opcionmto", 13);
                intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                intent.putExtra("idobjeto", fidusuarios);
                intent.putExtra("titulo", ftitulousuario);
                intent.putExtra("idobjeto2", 15);
                // Called with false before every launch of actividadMto in this class; after the
                // child returns, onActivityResult reloads only if it reports estadomto true.
                setEjecutarComandoInicioEnOnStart(false);
                startActivityForResult(intent, 17);
            }
        });


        tvrecibidasenviadas = (TextView) v.findViewById(R.id.tvrecibidasenviadas);

        LinearLayout lyselectusuario = (LinearLayout) v.findViewById(R.id.layoutusuario);
        tvusuariocabecera = (TextView) v.findViewById(R.id.tvusuariocabecera);
        // The user header shows only for a positive id; for example, newInstance(12, "Ventas")
        // displays "Usuario: (12) - Ventas", while 0 hides the whole layout.
        if (fidusuarios>0){
            lyselectusuario.setVisibility(View.VISIBLE);
            tvusuariocabecera.setText("Usuario: (" + fidusuarios + ") - "+ ftitulousuario);
        }else{
            lyselectusuario.setVisibility(View.GONE);
        }
        flistanotificaciones = (ListView) v.findViewById(R.id.lvnotificaciones);
        flistanotificaciones.setOnItemClickListener(this);
        // The list is handed to the base class, and the context menu is registered on what
        // getRegistros returns, so long presses reach onCreateContextMenu.
        setRegistros(flistanotificaciones);

       registerForContextMenu(getRegistros());

        menuItems = getResources().getStringArray(R.array.listaopcionesmenunotificaciones);

        fiviconomenu = (ImageView) v.findViewById(R.id.iviconomenu);
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
                                       public void onClick(View v) {
                                           popupmenuficha.show();
                                       }
        });
        // Must run after fiviconomenu is assigned, because the PopupMenu is anchored to that view.
        configuraMenu();


        // Date picker for the lower bound: any change stores the new date and reloads. It starts
        // with ffechadesde, which is null at first, and stays disabled until the date filter is
        // checked in the popup menu.
        ddpfechadesde = (DateDisplayPicker) v.findViewById(R.id.idfechadesde);
        ddpfechadesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String s, int i, int i2, int i3) {
                ffechadesde = (Date) date;

                ejecutaComando(true);
            }
        });
        ddpfechadesde.setDate(ffechadesde);
        ddpfechadesde.setEnabled(false);



        return v;
    }

    /**
     * Builds the filter popup. Each click toggles the item's check mark, updates the fields that
     * ejecutaComando reads and reloads the list with the progress dialog; the listener returns
     * true for every item, so each click counts as handled.
     */
    protected void configuraMenu(){

        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);

        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_notificaciones, popupmenuficha.getMenu());

        // Evento al hacer clic en un elemento del menú
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getGroupId()) {

                    // Date filter: checking it puts today's date in ffechadesde and enables the
                    // picker, and unchecking it sets the date back to null and disables the
                    // picker. Either way the list is reloaded.
                    case R.id.idmenugrupofechadesde:
                        if(item.getItemId() == R.id.idfechadesde) {
                            if (item.isChecked()) {
                                item.setChecked(false);
                                ffiltrarfechadesde=false;
                                ffechadesde = null;
                                ddpfechadesde.setDate(ffechadesde);
                                ddpfechadesde.setEnabled(false);


                            } else {
                                item.setChecked(true);
                                ffiltrarfechadesde=true;
                                ffechadesde = new Date();
                                ddpfechadesde.setDate(ffechadesde);
                                ddpfechadesde.setEnabled(true);
                            }
                        }
                        ejecutaComando(true);
                        break;

                    // Open/closed filter: idabiertos gives 0, idcerrados gives 1 and idactodas
                    // gives 2, sent as the cerrado parameter.
                    case R.id.idmenugrupocerradosabiertos:
                        if (item.isChecked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                        switch (item.getItemId()) {
                            case R.id.idcerrados:
                                fcerrado=1;
                                break;
                            case R.id.idabiertos:
                                fcerrado=0;
                                break;
                            case R.id.idactodas:
                                fcerrado=2;
                                break;
                        }
                        ejecutaComando(true);
                        break;
                    // Type filter. The open and closed items are made visible again first, so that
                    // moving away from the sent-notices choice restores them.
                    case R.id.idmenugrupotiponotificacion:
                        popupmenuficha.getMenu().findItem(R.id.idabiertos).setVisible(true);
                        popupmenuficha.getMenu().findItem(R.id.idcerrados).setVisible(true);

                        if (item.isChecked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                        // Items map to ftipo as follows: idtipotodas 0, idtipollamadas 1,
                        // idtipoavisos 2, idtipoavisosenviados 3, idtiporecibos 4,
                        // idtipooportunidades 5. The header text switches to the sent wording only
                        // for 3.
                        switch (item.getItemId()) {
                            case R.id.idtipotodas:
                                ftipo=0;
                                tvrecibidasenviadas.setText(getResources().getString(R.string.notificacionesrecibidas ));
                                break;
                            case R.id.idtipoavisos:
                                ftipo=2;
                                tvrecibidasenviadas.setText(getResources().getString(R.string.notificacionesrecibidas ));
                                break;
                            case R.id.idtipollamadas:
                                ftipo=1;
                                tvrecibidasenviadas.setText(getResources().getString(R.string.notificacionesrecibidas ));
                                break;
                            // For sent notices the open/closed filter is forced to all (fcerrado
                            // 2, with idactodas checked) and the open and closed choices are
                            // hidden, so the request always covers both states.
                            case R.id.idtipoavisosenviados:
                                ftipo=3;
                                tvrecibidasenviadas.setText(getResources().getString(R.string.notificacionesenviadas ));
                                fcerrado=2;
                                popupmenuficha.getMenu().findItem(R.id.idactodas).setChecked(true);
                                popupmenuficha.getMenu().findItem(R.id.idabiertos).setVisible(false);
                                popupmenuficha.getMenu().findItem(R.id.idcerrados).setVisible(false);

                                break;
                            case R.id.idtiporecibos:
                                ftipo=4;
                                tvrecibidasenviadas.setText(getResources().getString(R.string.notificacionesrecibidas ));
                                break;
                            case R.id.idtipooportunidades:
                                ftipo=5;
                                tvrecibidasenviadas.setText(getResources().getString(R.string.notificacionesrecibidas ));
                                break;

                        }
                        ejecutaComando(true);

                        break;

                }

                return true;
            }
        });

    }

    /**
     * Each request code matches a launch in this class: 17 for a new record or an idtipo 10 row,
     * 18 for an idtipo 9 row, 11 for context option 0 or an idtipo 2 row, 23 for context option 1,
     * and 7 for an idtipo 1 row. Each of them reloads the list only on RESULT_OK with estadomto
     * true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean aceptar = data.getBooleanExtra("estadomto", Boolean.FALSE);
                if (aceptar) {

                    ejecutaComando(true);
                }
            }
        }
        if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean aceptar = data.getBooleanExtra("estadomto", Boolean.FALSE);
                if (aceptar) {

                    ejecutaComando(true);
                }
            }
        }

        if (requestCode == 11) {
            // The row handed over through Comunicador before a request 11 launch is released here,
            // whatever the result.
            Comunicador.setObjeto(null);
            if (resultCode == Activity.RESULT_OK) {
                Boolean aceptar = data.getBooleanExtra("estadomto", Boolean.FALSE);
                if (aceptar) {
                    ejecutaComando(true);
                }
            }
        }


        if (requestCode == 23) {
            // Same release of the Comunicador row, which was set before the context option 1
            // launch.
            Comunicador.setObjeto(null);
            if (resultCode == Activity.RESULT_OK) {
                Boolean aceptar = data.getBooleanExtra("estadomto", Boolean.FALSE);
                if (aceptar) {

                    ejecutaComando(true);
                }
            }
        }


        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean aceptar = data.getBooleanExtra("estadomto", Boolean.FALSE);
                if (aceptar) {

                    ejecutaComando(true);
                }
            }
        }
        //Si es de inserción con resultado ok y aceptar
    }

    /**
     * Receives each command answer. After a close command (621, 622 or 623) the answer is not
     * passed to the base class; command 620 is run instead, and its own answer comes back here and
     * goes to the base class. The title and the refresh spinner are reset for every answer.
     */
    @Override
    public void resultadoComando(JSONObject resultado) {


        if (contextoApp.getHayJSON()) {

            switch (contextoApp.getComandoEntrada()) {
                case "621":
                case "622":
                case "623":
                   ejecutaComando(true);
                    break;
                default:
                    super.resultadoComando(resultado);
                    break;

            }


        } else {
            super.resultadoComando(resultado);
        }

        getActivity().setTitle(getResources().getString(R.string.title_activity_notificaciones));
        swipeRefreshLayout.setRefreshing(false);


    }


    /**
     * Backed by ffiltrable, which stays false, so search text never filters this list.
     */
    @Override
    public Boolean filtrable() {
        return ffiltrable;
    }
    @Override
    public Boolean lupafiltrable() {
        return flupafiltrable;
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
     * Search text changes arrive here; while filtrable() is false, nothing is reloaded.
     */
    @Override
    public void filtro(String filtro) {
        if (filtrable()) {
            ejecutaComando(true);
        }
    }

    /**
     * The first load shows the progress dialog.
     */
    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando(true);
    }

    /**
     * Builds and runs command 620 on the hosting activity. Parameters are added after
     * prepararElComando and before ejecutaElComando, and the answer returns to resultadoComando
     * through this. With the defaults the request carries fechainicio for a null date, idusuarios
     * of the logged-in user, cerrado "0", tiponotificacion "0" and the topregistros preference.
     * bmostrarprogreso is false only when called from onRefresh.
     */
    protected void ejecutaComando(Boolean bmostrarprogreso) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(bmostrarprogreso);
        ((iActividadCMD) getActivity()).addElParametro("fechainicio",contextoApp.getFechaParaParametro(ffechadesde));


        // Sent only when filtrable() is true, which does not happen while ffiltrable is false.
        if (filtrable()){
            ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        }
        // fasignadosami is only set at its declaration, so the logged-in user's id from
        // contextoApp is sent, not fidusuarios.
        if (fasignadosami){
            String idusuarios=contextoApp.getIdusuarios().toString();
            ((iActividadCMD) getActivity()).addElParametro("idusuarios",idusuarios);
        }else{
            ((iActividadCMD) getActivity()).addElParametro("idusuarios","0");
        }
        ((iActividadCMD) getActivity()).addElParametro("cerrado",fcerrado.toString());
        ((iActividadCMD) getActivity()).addElParametro("tiponotificacion",ftipo.toString());
        // The row limit for the answer comes from the user preferences.
        Preferencias prefs = new Preferencias(getActivity(),false);
        ((iActividadCMD) getActivity()).addElParametro("topregistros",prefs.getTopregistros());

        ((iActividadCMD) getActivity()).ejecutaElComando("620", this);

    }

    /**
     * Sends a close command with the row's id; for example, closing an idtipo 10 row with id 57
     * runs 622 with id "57", and resultadoComando then reloads the list.
     */
    private void ejecutaComandoCerrar(String codigocomando, int id) {
        // A fresh parameter list, so only the id goes (not the last 620's fields).
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).addElParametro("id",String.valueOf(id));
        ((iActividadCMD) getActivity()).ejecutaElComando(codigocomando, this);

    }
    /**
     * Builds the long-press menu from menuItems, filtered by the row's idtipoitemlistatareas and
     * the user's access. Index 0 needs access 9 and type 9 or 10; index 1 needs access 14 and type
     * 9, 10 or 2; index 2 needs type 9, 10 or 2 with no access check; any later index is always
     * added. For an idtipo 1 row, none of the first three entries is added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View listanotificaciones, ContextMenu.ContextMenuInfo menuInfo) {

        // Only the notifications list gets these entries; the group id is the list's id, so
        // onContextItemSelected can recognise them.
        if (listanotificaciones.getId() == R.id.lvnotificaciones) {
            menu.setHeaderTitle(R.string.opciones);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            AdaptadorTableFieldList AdaptadorTareas = (AdaptadorTableFieldList) getRegistros().getAdapter();
            // The row under the long press is taken from the adapter at the position given in the
            // menu info.
            CTFieldList RegistroTareas = (CTFieldList) AdaptadorTareas.getItem(info.position);

            int idtipo=RegistroTareas.getField("idtipoitemlistatareas").asInteger();
            for (int i = 0; i < menuItems.length; i++) {
                if (i ==0) {
                    if (mainPlagiser.tieneAccesoA(9)){
                        if (idtipo ==9 || idtipo ==10){
                            menu.add(R.id.lvnotificaciones, i, i, menuItems[i]);
                        }

                    }
                }
                else {
                    if (i == 1) {
                        if (mainPlagiser.tieneAccesoA(14)) {
                            if (idtipo ==9 || idtipo ==10 || idtipo ==2) {
                                menu.add(R.id.lvnotificaciones, i, i, menuItems[i]);
                            }
                        }
                    }else{
                        if (i == 2){
                            if ( idtipo ==9 || idtipo ==10 || idtipo ==2) {
                                menu.add(R.id.lvnotificaciones, i, i, menuItems[i]);
                            }
                        }
                        else {
                            menu.add(R.id.lvnotificaciones, i, i, menuItems[i]);
                        }
                    }

                }

            }
        }

    }
    /**
     * Handles the entries added by onCreateContextMenu, recognised by their group id; the item id
     * is the menuItems index. It returns true for every entry in that group, including indexes
     * above 2, which start nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        Boolean bresultado;

        if (groupId == R.id.lvnotificaciones) {
            AdaptadorTableFieldList AdaptadorTareas;
            CTFieldList RegistroTareas;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            AdaptadorTareas = (AdaptadorTableFieldList) getRegistros().getAdapter();
            RegistroTareas = (CTFieldList) AdaptadorTareas.getItem(info.position);
            bresultado = true;
            switch (item.getItemId()) {
                // Option 0 opens actividadMto to insert an item with opcionmto 9 for the row's
                // client. The whole row is handed over through Comunicador and released in
                // onActivityResult for request 11.
                case 0:
                    int idclientes = RegistroTareas.getField("idclientes").asInteger();
                    String clientes = RegistroTareas.getField("clientes").asString();
                    Intent x = new Intent(getActivity(), actividadMto.class);
                    x.putExtra("opcionmto", 9);
                    x.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                    x.putExtra("idobjeto", idclientes);
                    x.putExtra("titulo", clientes);


                    setEjecutarComandoInicioEnOnStart(false);
                    Comunicador.setObjeto(RegistroTareas);

                    startActivityForResult(x, 11);

                    break;
                // Option 1 inserts an item with opcionmto 17 for the row's client; for an idtipo 2
                // row, the row id also goes as idobjetoorigen together with identidadesorigen 5.
                // Request 23 clears Comunicador afterwards.
                case 1:

                    int idtipo = RegistroTareas.getField("idtipoitemlistatareas").asInteger();
                    int idclientesp = RegistroTareas.getField("idclientes").asInteger();
                    String clientesp = RegistroTareas.getField("clientes").asString();
                    Intent i = new Intent(getActivity(), actividadMto.class);
                    i.putExtra("opcionmto", 17);
                    i.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                    i.putExtra("idobjeto", idclientesp);
                    i.putExtra("titulo", clientesp);

                   if (idtipo ==2){
                        int idavisos = RegistroTareas.getField("id").asInteger();
                        i.putExtra("identidadesorigen", 5);
                        i.putExtra("idobjetoorigen", idavisos);
                    }
                    setEjecutarComandoInicioEnOnStart(false);
                    Comunicador.setObjeto(RegistroTareas);

                    startActivityForResult(i, 23);

                    break;

                // Option 2 asks for confirmation before closing; only types 9, 10 and 2 can be
                // closed, which are the rows for which onCreateContextMenu offers this option.
                case 2:
                    String titulo = "";
                    int idaviso;
                   idtipo = RegistroTareas.getField("idtipoitemlistatareas").asInteger();
                    idaviso = RegistroTareas.getField("id").asInteger();
                    titulo = RegistroTareas.getField("titulo").asString();
                    switch (idtipo) {
                        case 9: //Aviso de llamada

                            // For a call, the dialog message is the contact person, then a line
                            // break, then the title.
                            titulo = RegistroTareas.getField("personacontacto").asString() + "\n" + titulo;
                            cierraNotificacion(eCerrables.eLlamadas,idaviso, titulo);

                            break;
                        case 10: //Aviso

                            cierraNotificacion(eCerrables.eAvisos,idaviso, titulo);

                            break;
                        case 2: //oportunidad


                            cierraNotificacion(eCerrables.eOportunidades,idaviso, titulo);


                            break;
                        default:
                            //puede ser cualquier otro tipo, pero no se cierran.
                            break;


                    }
            }
            return bresultado;

        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows a confirmation dialog with the given text. Cancel only dismisses it; accept sends the
     * close command for tipo with idavisos and then dismisses. The reload follows when the close
     * command's answer reaches resultadoComando.
     */
    protected void cierraNotificacion(final eCerrables tipo, final int idavisos, String titulo) {
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.cerrarnotificacion)

                .setMessage(titulo)
                .setNegativeButton(R.string.cancelar,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        })
                .setPositiveButton(R.string.aceptar,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                switch (tipo){
                                    case eLlamadas:
                                        ejecutaComandoCerrar("621",idavisos);
                                        break;
                                    case eAvisos:
                                        ejecutaComandoCerrar("622",idavisos);
                                        break;
                                    case eOportunidades:
                                        ejecutaComandoCerrar("623",idavisos);
                                        break;
                                }

                                dialog.dismiss();
                            }
                        });
        dialog.show();

    }

    /**
     * Tapping a row opens it in view mode in actividadMto, with opcionmto and request code chosen
     * by type: 9 gives 14 and 18, 1 gives 3 and 7, 2 gives 9 and 11, and 10 gives 13 and 17. Other
     * types start nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        CTFieldList Registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(position);
        int idElementoMostrar = Registro.getField("id").asInteger();
        int idtipo=Registro.getField("idtipoitemlistatareas").asInteger();

        Intent in = new Intent(getActivity(), actividadMto.class);
        setEjecutarComandoInicioEnOnStart(false);
        in.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        in.putExtra("idobjeto", idElementoMostrar);
        if (idtipo ==9){
            in.putExtra("opcionmto", 14);
            startActivityForResult(in, 18);
        }else{
            if (idtipo ==1){
                in.putExtra("opcionmto", 3);
                startActivityForResult(in, 7);
            }
            else{
                if (idtipo ==2) {
                    in.putExtra("opcionmto", 9);
                    startActivityForResult(in, 11);
                }
                else{
                    if (idtipo ==10) {
                        in.putExtra("opcionmto", 13);
                        startActivityForResult(in, 17);
                    }

                }
            }

        }
    }

    /***
     * Debe crear una clase descendiente de AdaptadorTableFieldList, implementando
     *  los métodos abstractos:
     *      protected abstract int getIdImageView();  ejemplo     R.id.cbactivo,
     *      protected abstract int getIdIconToOK();  ejemplo   R.drawable.ic_checked
     * @return
     */
    @Override
    protected BaseAdapter crearAdaptador() {
        // Row adapter over getListaRegistros using the itemlistanotificaciones layout; both
        // getIdImageView and getIdIconToOK return 0.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistanotificaciones) {

            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }


            /***
             * Une los widgets con los campos del registro en la tabla.
             * @param registroItemTabla
             * @param view
             */
            @Override
            protected void setViewComponentes(CTFieldList registroItemTabla, View view) {
                // Binds one row. The type field idtipoitemlistatareas drives nearly every choice
                // below. Rows of idtipo 1 set festadorecibo near the start, and the closed-state
                // block at the end reads it, so those two steps must stay in that order.
                String clientes;

                ImageView ivNotificacion = (ImageView) view.findViewById(R.id.ivIconoNotificaciones);
                int idtipo=registroItemTabla.getField("idtipoitemlistatareas").asInteger();
                if (idtipo ==9){
                    ivNotificacion.setImageResource(R.drawable.ic_llamadas);
                }
                else{
                    // For idtipo 1 the cerrado field holds a state number instead of a flag; a
                    // value that does not parse as an integer falls back to 1, which shows the
                    // pending icon and the open state.
                    if (idtipo==1){
                        try {
                           festadorecibo =Integer.parseInt(registroItemTabla.getField("cerrado").asString());

                        }
                        catch(Exception e){
                            festadorecibo =1;

                        }

                        ivNotificacion.setImageResource(getIconoRecibo(festadorecibo));
                    }
                    else{
                        if (idtipo==2){
                            ivNotificacion.setImageResource(R.drawable.ic_oportunidad);
                        }
                        else {
                            if (idtipo==10) {
                                // Notices get a separate icon when paratodos reads "1"; idtipo
                                // values other than 9, 1, 2 and 10 set no icon.
                                if (registroItemTabla.getField("paratodos").toString().equals("1")) {
                                    ivNotificacion.setImageResource(R.drawable.ic_avisos_paratodos);
                                } else {
                                    ivNotificacion.setImageResource(R.drawable.ic_avisos);
                                }
                            }
                        }
                    }
                }

                // The client line is put in front only when idclientes is above 1 and clientes is
                // not null. For example, idclientes 1 gives no prefix, while idclientes 35 named
                // "X" puts "X" and a line break before the text.
                if (registroItemTabla.getField("idclientes").asInteger()>1) {

                    if (!registroItemTabla.getField("clientes").isNull()) {
                        clientes = registroItemTabla.getField("clientes").asString()+"\n";
                    } else {
                        clientes="";
                    }
                }
                else{
                   clientes="";
                }
                TextView tvcliente = (TextView) view.findViewById(R.id.tvobservaciones);
                // Body text by type: calls show the contact person and observaciones,
                // opportunities show the client line and titulo, and types 1 and 10 show the
                // client line and observaciones. An empty result hides the view.
                if (idtipo ==9){
                    tvcliente.setText(registroItemTabla.getField("personacontacto").asString()+". "+ registroItemTabla.getField("observaciones").asString());
                }
                else {
                    if (idtipo==2) {
                        tvcliente.setText(clientes + registroItemTabla.getField("titulo").asString());
                    }else {
                        if (idtipo==1) {
                            tvcliente.setText(clientes + registroItemTabla.getField("observaciones").asString());
                        }
                        else{
                            if (idtipo==10) {
                                tvcliente.setText(clientes + registroItemTabla.getField("observaciones").asString());
                            }

                        }
                    }
                }
                if (tvcliente.length()==0) tvcliente.setVisibility(View.GONE);

                // Receipts hide the type label but still show the tipo text.
                TextView tvlabeltipo = (TextView) view.findViewById(R.id.tvlabeltipo);
                tvtipo = (TextView) view.findViewById(R.id.tvtipo);
                if (idtipo==1) {
                    tvlabeltipo.setVisibility(View.GONE);
                }else {
                    tvlabeltipo.setVisibility(View.VISIBLE);
                }
                tvtipo.setText(registroItemTabla.getField("tipo").asString());





                LinearLayout lyusuarioa = (LinearLayout) view.findViewById(R.id.lyusuariocrea);
                TextView cmbusuario = (TextView) view.findViewById(R.id.tvusuariocrea);

                String usuario=null;
                usuario = registroItemTabla.getField("usuariocrea").asString();

                // The creator line shows only for a non-null, non-empty usuariocrea and only when
                // the list is not filtered to sent notices (ftipo 3); once the first null test
                // passes, the check comes down to the text not being empty.
                if (usuario!= null && (usuario==null || usuario.isEmpty()==false)  && ftipo!=3) {
                    lyusuarioa.setVisibility(View.VISIBLE);
                    cmbusuario.setText(usuario);
                }else{

                    lyusuarioa.setVisibility(View.GONE);

                }

                LinearLayout lyfechacrea = (LinearLayout) view.findViewById(R.id.lyfechacrea);
                TextView tvfechacrea= (TextView)view.findViewById(R.id.tvfechacrea);
                String sfechacrea= null;
                sfechacrea= registroItemTabla.getField("fechacrea").asDateString(getActivity());

                // The creation date line shows only when fechacrea formats to a non-empty string.
                if (sfechacrea!= null && (sfechacrea==null || sfechacrea.isEmpty()==false) ){
                    lyfechacrea.setVisibility(View.VISIBLE);
                    tvfechacrea.setText(sfechacrea);
                }else{

                    lyfechacrea.setVisibility(View.GONE);
                }

                // Receipts label the date with labelvto, and other types with fecha.
                TextView tvlabelfecha = (TextView) view.findViewById(R.id.tvlabelfecha);
                if (idtipo==1) {
                    tvlabelfecha.setText(getResources().getString(R.string.labelvto));
                }else{
                    tvlabelfecha.setText(getResources().getString(R.string.fecha));
                }

                TextView tvfecha = (TextView) view.findViewById(R.id.tvfecha);
                tvfecha.setText(registroItemTabla.getField("fecha").asDateString(getActivity()));

                // For receipts, the hour slot shows numrecibo with its label hidden; other types
                // show the hora field as a time.
                TextView tvlabelhora = (TextView) view.findViewById(R.id.tvlabelhora);
                TextView tvhora = (TextView) view.findViewById(R.id.tvhora);
                if (idtipo==1) {
                    tvlabelhora.setVisibility(View.GONE);
                    tvhora.setText(registroItemTabla.getField("numrecibo").asString());
                }else{
                    tvlabelhora.setVisibility(View.VISIBLE);
                    tvhora.setText(registroItemTabla.getField("hora").asTimeString());
                }
                // The closed-state views are hidden for the sent-notices list (ftipo 3), for which
                // the type filter also requests open and closed rows together.
                ImageView cbcerrado = (ImageView) view.findViewById(R.id.cbcerrado);
                TextView tvcerrado = (TextView) view.findViewById(R.id.tvcerrado);
                if (ftipo==3){
                    cbcerrado.setVisibility(View.GONE);
                    tvcerrado.setVisibility(View.GONE);
                }else {
                    cbcerrado.setVisibility(View.VISIBLE);
                    tvcerrado.setVisibility(View.VISIBLE);
                }
                // Receipt state shown: 1 is open in red with the type text in fondoboton; 2 or 3
                // is closed in fondoactionbar; 4 or 5 is open with both texts in red. Values
                // outside 1–5 change none of these views.
                if (idtipo==1){
                    switch (festadorecibo) {
                        case 1:
                            cbcerrado.setImageResource(R.drawable.ic_unchecked);
                            tvcerrado.setText(getResources().getString(R.string.abierto));
                            tvcerrado.setTextColor(getResources().getColor(R.color.rojo));
                            tvtipo.setTextColor(getResources().getColor(R.color.fondoboton));
                            break;
                        case 2:
                        case 3:
                            cbcerrado.setImageResource(R.drawable.ic_checked);
                            tvcerrado.setText(getResources().getString(R.string.cerrado));
                            tvcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));
                            tvtipo.setTextColor(getResources().getColor(R.color.fondoactionbar));
                            break;

                        case 4:
                        case 5:
                            cbcerrado.setImageResource(R.drawable.ic_unchecked);
                            tvcerrado.setText(getResources().getString(R.string.abierto));
                            tvcerrado.setTextColor(getResources().getColor(R.color.rojo));
                            tvtipo.setTextColor(getResources().getColor(R.color.rojo));
                            break;
                    }

                }
                else{
                    // Other types count as closed only when cerrado reads "1"; any other value
                    // shows as open.
                    if (registroItemTabla.getField("cerrado").toString().equals("1")) {
                        cbcerrado.setImageResource(R.drawable.ic_checked);
                        tvcerrado.setText(getResources().getString(R.string.cerrado));
                        tvcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));
                    } else {
                        cbcerrado.setImageResource(R.drawable.ic_unchecked);
                        tvcerrado.setText(getResources().getString(R.string.abierto));
                        tvcerrado.setTextColor(getResources().getColor(R.color.rojo));
                    }
                }

            }
            // Icon for a receipt state: 0, 1 and 6 give pending, 2 and 3 give cobrados, 4 and 5
            // give devueltos, and anything else gives pending. For example, 5 gives
            // ic_recibosdevueltos. The parameter hides the fragment field of the same name.
            private int getIconoRecibo(Integer festadorecibo) {

                switch (festadorecibo) {
                    case 0:
                    case 1:
                    case 6:
                        return R.drawable.ic_recibospendientes;
                    case 2:
                    case 3:
                        return R.drawable.ic_reciboscobrados;
                    case 4:
                    case 5:
                        return R.drawable.ic_recibosdevueltos;


                }

                return  R.drawable.ic_recibospendientes;


            }



        };
    }





    /**
     * Table name reported to the base class for this list.
     */
    @Override
    protected String getNombreTabla() {
        return "notificaciones";
    }

    /**
     * Both methods are left empty, so progress and cancel notices change nothing on this screen.
     */
    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

    }


}
