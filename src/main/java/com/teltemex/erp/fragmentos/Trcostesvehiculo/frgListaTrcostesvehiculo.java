/*
 * Lists vehicle cost records and lets the user filter, open and add them. Each reload goes through
 * ejecutaComando, which builds the parameters for command "610" on the host activity: the date
 * range, the text filter, the user, and the closed and expense-generation states. The results
 * arrive in resultadoComando, and crearAdaptador binds each row. resultadoComando also saves the
 * refuelling defaults from the first extras row into Preferencias, which the refuelling button
 * checks before opening the insert form. The maintenance form is opened with request code 16, and
 * onActivityResult reloads the list when that form returns RESULT_OK.
 */
package com.teltemex.erp.fragmentos.Trcostesvehiculo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

/**
 * The base class provides the record list, the extras list and the command callbacks. This class
 * also handles taps on list rows itself.
 */
public class frgListaTrcostesvehiculo extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {
    private DateDisplayPicker ddpfechadesde;
    /**
     * Start of the date range sent as "fechainicio". It is null while the date filter is off.
     */
    private Date ffechadesde;
    private DateDisplayPicker ddpfechahasta;
    /**
     * End of the date range sent as "fechafinal". It is null while the date filter is off.
     */
    private Date ffechahasta;

    /**
     * When positive, the user header is shown with this id and ftitulousuario. It comes from the
     * "idusuarios" argument.
     */
    private Integer fidusuarios = 0;
    /**
     * When positive, the vehicle header is shown and the vehicle label hides on row binding. It
     * comes from the "idtrvehiculos" argument.
     */
    private Integer fidtrvehiculos = 0;

    private String ftitulousuario = "";
    private String ftitulotrvehiculos = "";
    private TextView tvusuariocabecera;
    private TextView tvtrvehiculocabecera;

    private ImageView fiviconomenu;

    /**
     * Context-menu labels. The index of each label is used as its menu item id, so index 0 matches
     * c_opcion_gestiondocumental.
     */
    private String[] menuItems;

    private Boolean ffiltrable = true;
    /**
     * Each of these initialisers copies a field declared above it, so declaration order sets the
     * defaults: flupafiltrable, fasignadosami and ffiltrarfecha all start true.
     */
    private Boolean flupafiltrable = ffiltrable;

    PopupMenu popupmenuficha;


    private static final int c_opcion_gestiondocumental = 0;
    private Boolean fasignadosami = flupafiltrable;
    /**
     * Closed-state filter sent as "cerrado": 0 from the open menu item, 1 from the closed item and
     * 2 from the all item, which is the default.
     */
    private Integer fcerrado = 2;

    /**
     * Starts at 2, copied from fcerrado. The menu sets 0 for no, 1 for yes and 2 for all.
     */
    private Integer fgenerargasto = fcerrado;

    private Boolean ffiltrarfecha = flupafiltrable;
    Preferencias _p;
    private ListView flistatrcostesvehiculo;
    Button btnnuevoregistro;
    Button btnnuevorepostaje;
    // newInstance constructor for creating fragment with arguments
    public static frgListaTrcostesvehiculo newInstance(int idtrvehiculos, String titulo,int idusuarios, String titulo2) {
        // Packs the vehicle id and title and the user id and title into arguments, which onCreate
        // then reads back under the same keys.
        frgListaTrcostesvehiculo fragmentGenerico = new frgListaTrcostesvehiculo();
        Bundle args = new Bundle();
        args.putInt("idtrvehiculos", idtrvehiculos);
        args.putString("titulo", titulo);
        args.putInt("idusuarios", idusuarios);
        args.putString("titulo2", titulo2);
        fragmentGenerico.setArguments(args);
        return fragmentGenerico;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the ids stay 0 and the titles stay empty, so both header rows stay
        // hidden.
        if (getArguments() != null) {
            fidusuarios = getArguments().getInt("idusuarios");
            ftitulousuario = getArguments().getString("titulo2");
            fidtrvehiculos = getArguments().getInt("idtrvehiculos");
            ftitulotrvehiculos = getArguments().getString("titulo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((iActividadCMD) getActivity()).setFiltro("");

        // Holds the refuelling settings that resultadoComando writes and the refuelling button
        // reads.
        _p = new Preferencias(AgoraERP.getAppContext(), false);

        final View view = inflater.inflate(R.layout.fragment_listatrcostesvehiculo, container, false); //attachToRoot

        // Opens the shared database adapter for this activity before any view work.
        DBAdaptador.getInstance().open(getActivity());

        btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), actividadMto.class);
                i.putExtra("opcionmto", 12); // iOPCION
                // A blank insert with an empty title. Request code 16 is the code onActivityResult
                // checks before reloading.
                i.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                i.putExtra("titulo", "");
                // Turns off the base-class flag named for running the start command in onStart.
                // The refresh instead happens in onActivityResult after RESULT_OK.
                setEjecutarComandoInicioEnOnStart(false);
                startActivityForResult(i, 16);
            }
        });



        btnnuevorepostaje = (Button) view.findViewById(R.id.btnnuevorepostaje);
        btnnuevorepostaje.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These values are saved in resultadoComando from the first extras row. Before any
                // command has returned, they are whatever the preferences already hold.
                String idconceptosgastos_repostaje = _p.getIdConceptosgastos_repostaje();
                String tituloconceptosgastos_repostaje = _p.getTituloConceptosgastos_repostaje();
                String idarticulos_repostaje = _p.getIdArticulos_repostaje();
                String tituloarticulos_repostaje = _p.getTituloArticulos_repostaje();
                String idalmacenes_repostaje = _p.getIdAlmacenes_repostaje();
                String tituloalmacenes_repostaje = _p.getTituloAlmacenes_repostaje();

                // The store id is checked first. So a missing store shows erroralmacenrepostaje
                // even when the concept or article ids are also missing.
                if (idalmacenes_repostaje.isEmpty()) {
                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), getResources().getString(R.string.erroralmacenrepostaje),
                            1);

                } else if (!idconceptosgastos_repostaje.isEmpty() && !idarticulos_repostaje.isEmpty()) {
                    // Same insert form as the new-record button, but titled with the refuelling
                    // string. It is opened only when the concept id and the article id are both
                    // non-empty.
                    Intent i = new Intent(getActivity(), actividadMto.class);
                    i.putExtra("opcionmto", 12); // iOPCION
                    i.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                    i.putExtra("titulo", getResources().getString(R.string.repostaje));
                    setEjecutarComandoInicioEnOnStart(false);
                    startActivityForResult(i, 16);
                } else {
                    Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), getResources().getString(R.string.errorconfigrepostaje),
                            1);
                }
            }
        });





        //TUSUARIOS CABECERA

        LinearLayout layoutusuario = (LinearLayout) view.findViewById(R.id.layoutusuario);
        tvusuariocabecera = (TextView) view.findViewById(R.id.tvusuariocabecera);
        if ( fidusuarios > 0 ) {
            layoutusuario.setVisibility(View.VISIBLE);
            // The label comes from a string resource looked up by numeric id, followed by ": (id)
            // - title". For example, id 7 with title Ana gives ": (7) - Ana" after the label.
            tvusuariocabecera.setText(frgListaTrcostesvehiculo.this.getResources().getString(2131624804) + ": (" + fidusuarios + ") - " + ftitulousuario);
        } else{
            layoutusuario.setVisibility(View.GONE);
        }


        //TRVEHICULOS CABECERA

        LinearLayout layouttrvehiculo = (LinearLayout) view.findViewById(R.id.layouttrvehiculo);
        tvtrvehiculocabecera = (TextView) view.findViewById(R.id.tvtrvehiculocabecera);
        if ( fidtrvehiculos > 0 ) {
            layouttrvehiculo.setVisibility(View.VISIBLE);
            // Same layout as the user header, using the vehicle id and the vehicle title.
            tvtrvehiculocabecera.setText(frgListaTrcostesvehiculo.this.getResources().getString(2131624815) + ": (" + fidtrvehiculos + ") - " + ftitulotrvehiculos);
        }else{
            layouttrvehiculo.setVisibility(View.GONE);
        }
        // EL LISTVIEW

        flistatrcostesvehiculo = (ListView) view.findViewById(R.id.lvtrcostesvehiculo);
        // This fragment handles row taps itself. The list is also handed to the base class and
        // registered for the long-press context menu.
        flistatrcostesvehiculo.setOnItemClickListener(this);
        setRegistros(flistatrcostesvehiculo);
        registerForContextMenu(getRegistros());


        menuItems = getResources().getStringArray(R.array.listaopcionesmenutrcostesvehiculo);



        fiviconomenu = (ImageView) view.findViewById(R.id.iviconomenu);
        // popupmenuficha is built by configuraMenu on the next call. The icon is only tapped after
        // onCreateView has returned, so the menu exists by then.
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupmenuficha.show();
            }
        });
        configuraMenu();


        //fecha desde
        ddpfechadesde = (DateDisplayPicker) view.findViewById(R.id.ddpfechadesde);
        ddpfechadesde.setonDateDisplayPickerChange(new  DateDisplayPicker.IDateDisplayPickerChange() {

            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateAsString, int year, int month, int day) {
                ffechadesde = date;
                // Any change to the start date reloads the list with the progress dialog.
                ejecutaComando(true);
            }
        });
        // The range defaults to the current month: from the first day here to the last day set
        // below.
        ffechadesde = Utilidades.getPrimerDiaDelMes();
        ddpfechadesde.setDate(ffechadesde);
        // ffiltrarfecha starts true, so both pickers begin enabled.
        ddpfechadesde.setEnabled(ffiltrarfecha);


        //fecha hasta
        ddpfechahasta = (DateDisplayPicker) view.findViewById(R.id.ddpfechahasta);
        ddpfechahasta.setonDateDisplayPickerChange(new  DateDisplayPicker.IDateDisplayPickerChange() {

            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateAsString, int year, int month, int day) {
                ffechahasta = date;
                ejecutaComando(true);
            }
        });
        ffechahasta = Utilidades.getUltimoDiaDelMes();
        ddpfechahasta.setDate(ffechahasta);
        ddpfechahasta.setEnabled(ffiltrarfecha);

        return view;
    }



    /**
     * Builds the popup opened by the menu icon. Each group in it changes one filter field and,
     * except for the assignment group, reloads the list.
     */
    protected void configuraMenu() {
        // Popup menu
        popupmenuficha = new PopupMenu(this.getActivity(), fiviconomenu);
        MenuInflater inflater = popupmenuficha.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_trcostesvehiculo, popupmenuficha.getMenu());
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Dispatch is by group first and then by item, so an item's id only matters inside
                // its own group.
                switch (item.getGroupId()) {

                    case R.id.idmenugrupoasignadosa:
                        switch (item.getItemId()) {
                            case R.id.idasignadosami:
                                // Selecting this item only checks it and sets fasignadosami. No
                                // reload is issued here, so the value is used on the next
                                // ejecutaComando.
                                if (!item.isChecked()) {
                                    item.setChecked(true);

                                    fasignadosami = true;

                                }
                                break;
                        }
                        break;
                    case R.id.idmenugrupocerradosabiertos:
                        // Flips the checked state of whichever item was chosen, then maps that
                        // item to 0, 1 or 2 for fcerrado.
                        if (item.isChecked()) { item.setChecked(false); } else { item.setChecked(true); }
                        switch (item.getItemId()) {
                            case R.id.idabiertos:
                                fcerrado = 0;
                                break;
                            case R.id.idcerrados:
                                fcerrado = 1;
                                break;
                            case R.id.idactodos:
                                fcerrado = 2;
                                break;
                        }
                        ejecutaComando(true);

                        break;
                    case R.id.idmenugrupofecha:
                        switch (item.getItemId()) {
                            case R.id.idfecha:
                            // Unchecking clears both dates and disables both pickers, so null
                            // dates go to getFechaParaParametro. Checking restores the
                            // current-month range and enables the pickers.
                            if(item.isChecked()){
                                item.setChecked(false);
                                ffiltrarfecha =false;
                                ffechadesde = null;
                                ddpfechadesde.setDate(null);
                                ddpfechadesde.setEnabled(ffiltrarfecha);
                                ffechahasta = null;
                                ddpfechahasta.setDate(null);
                                ddpfechahasta.setEnabled(ffiltrarfecha);

                            }else {
                                item.setChecked(true);
                                ffiltrarfecha =true;
                                ffechadesde = Utilidades.getPrimerDiaDelMes();
                                ddpfechadesde.setDate(ffechadesde);
                                ddpfechadesde.setEnabled(ffiltrarfecha);
                                ffechahasta = Utilidades.getUltimoDiaDelMes();
                                ddpfechahasta.setDate(ffechahasta);
                                ddpfechahasta.setEnabled(ffiltrarfecha);

                            }
                            break;
                        }
                        // The reload runs whichever way the date item was toggled.
                        ejecutaComando(true);

                        break;
                    case R.id.idmenugrupogenerargasto:
                        // Same toggle-then-map pattern as the closed-state group, with the result
                        // stored in fgenerargasto.
                        if (item.isChecked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                        switch (item.getItemId()) {

                            case R.id.idgenerargastono:
                                fgenerargasto = 0;
                                break;
                            case R.id.idgenerargastosi:
                                fgenerargasto = 1;
                                break;
                            case R.id.idgenerargastotodos:
                                fgenerargasto = 2;
                                break;
                        }
                        ejecutaComando(true);
                        break;
                }
                // Returning true reports every popup click as handled, including items outside
                // these groups.
                return true;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the maintenance form under request code 16 with RESULT_OK trigger a
        // reload. A cancelled form leaves the list as it is.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            Boolean lestado = data.getBooleanExtra("estadomto", false);
            ejecutaComando( true);
        }
    }
    @Override
    public void resultadoComando(JSONObject joRespuestaDatos) {
        // The base class handles the response first, and getListaExtras below is read after that
        // call.
        super.resultadoComando(joRespuestaDatos);


        // Reads row 0 of the extras list for the concept, article and store ids, their titles and
        // a cost price. These become the defaults the refuelling button checks.
        _p.setIdConceptosgastos_repostaje(getListaExtras().getFieldByNameFromIndex(0, "idconceptosgastos").asString());
        _p.setTituloConceptosgastos_repostaje(getListaExtras().getFieldByNameFromIndex(0, "conceptosgastos").asString());

        _p.setIdArticulos_repostaje(getListaExtras().getFieldByNameFromIndex(0, "idarticulos").asString());
        _p.setTituloArticulos_repostaje(getListaExtras().getFieldByNameFromIndex(0, "articulos").asString());

        _p.setIdAlmacenes_repostaje(getListaExtras().getFieldByNameFromIndex(0, "idalmacenes").asString());
        _p.setPreciocostesuc_repostaje(getListaExtras().getFieldByNameFromIndex(0, "preciocostesuc").asString());
        // The save call comes after all six setters, so every value above is stored together.
        _p.save();

        getActivity().setTitle(getResources().getString(R.string.title_activity_trcostesvehiculo)) ;

    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer ictualizados) {

    }
    @Override
    protected String getNombreTabla() {
        // Table name handed to the base class.
        String nombretabla = "trcostesvehiculo";

        return nombretabla;
    }


    @Override
    public Boolean filtrable() {
        // Both methods return fields that start true and are never changed in this class. So the
        // text filter is always sent, and filtro always reloads.
        return ffiltrable;
    }

    @Override
    public Boolean lupafiltrable() {
        return flupafiltrable;
    }

    @Override
    public Boolean editable() {
        // Both return false, so the list offers no editing or deleting through the base class.
        return false;

    }

    @Override
    public Boolean borrable(){
        return false;

    }

    @Override
    public void filtro(String filtro) {
        // A change to the activity's search text reloads the list only while filtering is enabled.
        if (filtrable()) {
            ejecutaComando(true);
        }
    }
    @Override
    protected void ejecutaComandoInicio() {

        // Start command for the base class: a full reload with the progress dialog shown.
        ejecutaComando(true);
    }

    /**
     * Calls the host activity in this order: prepare the command, show progress, add each
     * parameter, then run command "610" with this fragment as the callback, whose reply reaches
     * resultadoComando.
     */
    protected void ejecutaComando( Boolean bmostrarprogreso) {
        // Preparar el comando
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(bmostrarprogreso);

        ((iActividadCMD) getActivity()).addElParametro("fechainicio", contextoApp.getFechaParaParametro(ffechadesde));
        ((iActividadCMD) getActivity()).addElParametro("fechafinal", contextoApp.getFechaParaParametro(ffechahasta));

        // The text filter comes from the activity, which onCreateView sets to empty.
        if (filtrable()) {
            ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        }

        // When the assignment filter is on, the current app user's id is sent. Otherwise "0" is
        // sent.
        if (fasignadosami) {
            String sidusuarios = contextoApp.getIdusuarios().toString();
            ((iActividadCMD) getActivity()).addElParametro("idusuarios", sidusuarios);

        } else {
            ((iActividadCMD) getActivity()).addElParametro("idusuarios", "0");
        }
        ((iActividadCMD) getActivity()).addElParametro("cerrado", fcerrado.toString());

        ((iActividadCMD) getActivity()).addElParametro("generargasto", fgenerargasto.toString());


        // Sends the configured row limit as "topregistros". A new Preferencias object is built
        // here rather than reusing _p.
        Preferencias p = new Preferencias(getActivity(), false);
        ((iActividadCMD) getActivity()).addElParametro("topregistros", p.getTopregistros());

        ((iActividadCMD) getActivity()).ejecutaElComando("610", frgListaTrcostesvehiculo.this);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Only long presses on the cost list get menu entries.
        if (v.getId() == R.id.lvtrcostesvehiculo) {
            // Se recupera la información preparada por la clase base
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Se cambia el titulo del menú
            menu.setHeaderTitle(R.string.opciones);
            // Se añaden los items de la array de opciones
            for (int i = 0; i < menuItems.length; i++) {
                // Uses the list view id as the group id, which onContextItemSelected checks. The
                // array index is used both as the item id and as the order.
                menu.add(R.id.lvtrcostesvehiculo, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups go to the base class.
        if (item.getGroupId() == R.id.lvtrcostesvehiculo) {
            // Se hace un casting al layout del adapter que fue presionado
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

            // Se obtiene la entidad actual a partir del list adapter
            final CTFieldList item_actual = (CTFieldList)((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(menuInfo.position);
            // Option 0 opens the documents list with the fixed value 8 and the row's
            // idtrcostesvehiculo. The row title is passed as the caption.
            if (item.getItemId()==c_opcion_gestiondocumental){
                Utilidades.muestraListaDocumentos(this, 8, item_actual.getField("idtrcostesvehiculo").asInteger(), -1, -1, item_actual.getField("titulo").asString()) ;
            }

            // Claims every item in this group, even ids other than 0.
            return true;

        }else {
            return super.onContextItemSelected(item);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> listaAdapter, View view, int posicion, long id) {

        // The tapped position indexes the adapter that crearAdaptador built over
        // getListaRegistros.
        CTFieldList item_actual = (CTFieldList)((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(posicion);
        int idobjeto =  item_actual.getField("idtrcostesvehiculo").asInteger();


        // Se abre el acitivity con los datos de la entidad actual.
        Intent i = new Intent(getActivity(), actividadMto.class);
        i.putExtra("opcionmto", 12); // iOPCION
        // Opens the same form as the insert buttons, but in view mode for the tapped record's id,
        // and under request code 16, so RESULT_OK reloads the list.
        i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);  // vista ficha objeto
        i.putExtra("idobjeto", idobjeto);

        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(i, 16);

    }

    @Override
    protected BaseAdapter crearAdaptador() {

        // Binds each record of getListaRegistros to the itemlistatrcostesvehiculo layout.
        AdaptadorTableFieldList adaptador = new AdaptadorTableFieldList (getActivity(), getListaRegistros(),
                R.layout.itemlistatrcostesvehiculo) {
            @Override
            protected int getIdImageView() {
                // Both overrides return 0, which the adapter receives in place of a layout view
                // id.
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected void setViewComponentes(com.teltemex.erp.bdcom.modelo.CTFieldList registro, View vista) {

                // On every row bind, the header's vehicle label is hidden when the list is fixed
                // to one vehicle and shown otherwise.
                if (fidtrvehiculos > 0) {
                    tvtrvehiculocabecera.setVisibility(View.GONE);
                } else {
                    tvtrvehiculocabecera.setVisibility(View.VISIBLE);

                }
                TextView tvusuarios = (TextView) vista.findViewById(R.id.tvusuarios);
                // The user column is hidden while the assignment filter is on, since the rows then
                // belong to the current user.
                if( fasignadosami){
                    tvusuarios.setVisibility(View.GONE);
                }else {
                    tvusuarios.setVisibility(View.VISIBLE);
                    // Joins the id and name. If both are empty, the text is exactly " - ", and the
                    // check below hides the view.
                    tvusuarios.setText(registro.getField("idusuarios").asString() + " - " + registro.getField("usuarios").asString());

                    if (tvusuarios.getText().equals(" - ")) {
                        tvusuarios.setVisibility(View.GONE);
                    }
                }


                ImageView iv = (ImageView)vista.findViewById(R.id.ivIconoCostesvehiculo);
                String pendienteverificar = registro.getField("pendienteverificar").asString();
                String usartablatemporal = registro.getField("usartablatemporal").asString();


                // The && means parseInt runs only when usartablatemporal is "1". For example, "1"
                // with "3" gives the pending icon, while "0" with "3" gives the normal one.
                if(usartablatemporal.equals("1") && Integer.parseInt(pendienteverificar) > 0) {
                    iv.setImageResource(R.drawable.ic_costesvehiculo_pendiente);
                }else{
                    iv.setImageResource(R.drawable.ic_costesvehiculo);
                }

                TextView tvconceptocesvehiculo = (TextView) vista.findViewById(R.id.tvenconceptode);
                tvconceptocesvehiculo.setText(registro.getField("conceptosgastos").asString());

                TextView tvtitulo = (TextView) vista.findViewById(R.id.tvconcepto);
                String stitulo = registro.getField("titulo").asString();
                // An empty title hides the view, so the row takes no space for it.
                if(stitulo.equals("")){
                    tvtitulo.setVisibility(View.GONE);
                }else{
                    tvtitulo.setVisibility(View.VISIBLE);
                    tvtitulo.setText(stitulo);
                }


                TextView tvfecha = (TextView) vista.findViewById(R.id.tvfecha);
                tvfecha.setText(registro.getField("fecha").asDateString(getActivity()));

                TextView tvvehiculo = (TextView) vista.findViewById(R.id.tvvehiculo);
                // Shows the cost record id, not the vehicle id, followed by the vehicle name.
                tvvehiculo.setText(registro.getField("idtrcostesvehiculo").asString() + " - " + registro.getField("trvehiculos").asString());

                TextView tvcerrado = (TextView) vista.findViewById(R.id.labelcerrado);
                ImageView iccerrado = (ImageView) vista.findViewById(R.id.cbcerrado);

                // A verificado value of "1" fills the "closed" mark and colours its label with the
                // action-bar colour. Any other value uses the unchecked icon and the button
                // colour.
                if(registro.getField("verificado").toString().equals("1")){
                    iccerrado.setImageResource(R.drawable.ic_checked);
                    tvcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));
                }else{
                    iccerrado.setImageResource(R.drawable.ic_unchecked);
                    tvcerrado.setTextColor(getResources().getColor(R.color.fondoboton));
                }

                TextView tvgenerargastos = (TextView) vista.findViewById(R.id.labelgenerargasto);
                ImageView icgenerargastos = (ImageView) vista.findViewById(R.id.cbgenerargasto);

                // Same check-and-colour rule for generargasto.
                if(registro.getField("generargasto").toString().equals("1")){
                    icgenerargastos.setImageResource(R.drawable.ic_checked);
                    tvgenerargastos.setTextColor(getResources().getColor(R.color.fondoactionbar));
                }else{
                    icgenerargastos.setImageResource(R.drawable.ic_unchecked);
                    tvgenerargastos.setTextColor(getResources().getColor(R.color.fondoboton));
                }
                TextView tvimporte = (TextView) vista.findViewById(R.id.tvimporte);
                // The amount is formatted by Utilidades.mostrarDatoDecimal, followed by a space
                // and the euro sign.
                tvimporte.setText(Utilidades.mostrarDatoDecimal(registro.getField("importe").asString()) + " €");

            }
        };
        // The base class uses this adapter to fill getRegistros.
        return adaptador;
    }
}
