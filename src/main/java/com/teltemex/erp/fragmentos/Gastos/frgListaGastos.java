/*
 * Shows a filterable list of expense and income records and lets the user open them, add new ones
 * or reach their documents. Filter state lives in fields: the date range, the record type, the
 * closed and settled flags, and whether to limit rows to the current user. Every change made in
 * the popup menu, the date pickers or the activity's text filter ends in ejecutaComando. That
 * method rebuilds the parameter set on the host activity and runs command "600" with this fragment
 * as receiver. Results come back through resultadoComando, and crearAdaptador renders each
 * returned CTFieldList row; records opened with request code 15 trigger a reload on a successful
 * return.
 */
package com.teltemex.erp.fragmentos.Gastos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
 * The host activity must implement iActividadCMD, because onCreateView and ejecutaComando cast
 * getActivity() to it without a check; any other host fails with ClassCastException.
 */
public class frgListaGastos extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {

    /**
     * Item id of the document-management entry in the context menu. It matches index 0 of
     * menuItems, because onCreateContextMenu uses each array index as the item id.
     */
    private static final int c_opcion_gestiondocumental = 0;

    Button btnnuevoregistro;
    private ListView flistagastos;
    /**
     * Labels loaded in onCreateView from R.array.listaopcionesmenugastos; each label's position in
     * the array becomes its context menu item id and its order.
     */
    private String[] menuItems;

    private ImageView fiviconomenu;

    private TextView tvusuariocabecera;
    private TextView tvdeparusrcabecera;

    /**
     * Both ids come from the fragment arguments. A value above zero makes onCreateView show the
     * matching header row, and zero hides it.
     */
    private Integer fidusuarios = 0; //id:usuario
    private Integer fiddeparusr = 0; //id:departamento


    private String ftitulousuario = "";
    private String ftitulodeparusr = "";

    /**
     * Always true here, so filtro always reloads and ejecutaComando always sends the activity's
     * text filter.
     */
    private Boolean ffiltrable = true;
    private Boolean flupafiltrable = true;

    /**
     * When true, the query sends the logged-in user's id as idusuarios and rows hide the user
     * line; when false, "0" is sent and each row shows "id - name". The popup menu only ever sets
     * it to true.
     */
    private Boolean fasignadosami=true;


    private DateDisplayPicker ddpfechadesde;
    private DateDisplayPicker ddpfechahasta;
    PopupMenu popupmenuficha;

    /**
     * Current date range, passed as is to contextoApp.getFechaParaParametro. Both become null once
     * the date filter is switched off in the popup menu.
     */
    private Date ffechadesde = null;
    private Date ffechahasta = null;

    private Integer fcerrado = 2;
    private Integer fliquidado = 2;
    private Integer fgastooingreso = 2;

    /**
     * Decides whether both date pickers are enabled; toggled by the idfecha menu item.
     */
    private Boolean ffiltrarfecha = true;

    /**
     * Packs the user and department ids and their display titles into the argument bundle, so
     * onCreate can read them back after the system recreates the fragment.
     */
    public static frgListaGastos newInstance(int idusuarios, String titulo,int iddeparusr, String titulo2) {
        frgListaGastos fragment = new frgListaGastos();
        Bundle args = new Bundle();
        args.putInt("idusuarios", idusuarios);
        args.putString("titulo", titulo);
        args.putInt("iddeparusr", iddeparusr);
        args.putString("titulo2", titulo2);
        fragment.setArguments(args);
        return fragment;
    }

    public frgListaGastos() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults, ids 0 and empty titles, so both header
        // rows stay hidden.
        if (getArguments() != null) {
            fidusuarios = getArguments().getInt("idusuarios");
            ftitulousuario = getArguments().getString("titulo");
            fiddeparusr = getArguments().getInt("iddeparusr");
            ftitulodeparusr = getArguments().getString("titulo2");

        }
    }

    /**
     * Clears the activity's text filter before the view is built, so a filter left from another
     * screen is not sent by this list's first query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((iActividadCMD) getActivity()).setFiltro ("");

        // Inflate the layout for this fragment
        View vistaFrgDatos = inflater.inflate(R.layout.fragment_listagastos, container, false);
        // The list is handed over through setRegistros. crearAdaptador, the item click handler and
        // the context menu handlers later read it back through getRegistros.
        flistagastos = (ListView) vistaFrgDatos.findViewById(R.id.lvgastos);
        flistagastos.setOnItemClickListener(this);
        setRegistros(flistagastos);

        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(getRegistros());

        menuItems = getResources().getStringArray(R.array.listaopcionesmenugastos);

        // Opens the shared DBAdaptador instance with this activity while the view is being set up.
        DBAdaptador.getInstance ().open (getActivity ());

        btnnuevoregistro =(Button)vistaFrgDatos.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New records open actividadMto in insert mode.
                // setEjecutarComandoInicioEnOnStart(false) is called before launching, and the
                // reload after the child closes is handled by onActivityResult through the same
                // request code 15.
                Intent intent= new Intent(getActivity(),actividadMto.class);
                intent.putExtra("opcionmto",11);
                intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                setEjecutarComandoInicioEnOnStart(false);
                startActivityForResult(intent, 15);
            }
        });


        LinearLayout layoutusuario = (LinearLayout) vistaFrgDatos.findViewById(R.id.layoutusuario);
        tvusuariocabecera = (TextView)vistaFrgDatos.findViewById(R.id.tvusuariocabecera);
        if (fidusuarios>0)
        {
            layoutusuario.setVisibility(View.VISIBLE);
            // Builds the header from R.string.usuario, the id in brackets and the title; for
            // example, fidusuarios 12 gives the label, then ": (12) - ", then the title.
            tvusuariocabecera.setText(getResources().getString(R.string.usuario) +": (" + fidusuarios + ") - " + ftitulousuario);
        }
        else
        {
            layoutusuario.setVisibility(View.GONE);
        }

        LinearLayout layoutdepartamento = (LinearLayout) vistaFrgDatos.findViewById(R.id.layoutdepartamento);
        tvdeparusrcabecera = (TextView)vistaFrgDatos.findViewById(R.id.tvdepartamentocabecera);
        if (fiddeparusr>0)
        {
            layoutdepartamento.setVisibility(View.VISIBLE);
            tvdeparusrcabecera.setText(getResources().getString(R.string.departamento)+": (" + fiddeparusr + ") - " + ftitulodeparusr);
        }
        else
        {
            layoutdepartamento.setVisibility(View.GONE);
        }

        fiviconomenu =(ImageView)vistaFrgDatos.findViewById(R.id.iviconomenu);
        fiviconomenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popupmenuficha is created by configuraMenu, which runs later in onCreateView but
                // before the view is returned, so the field is set before any click can arrive.
                popupmenuficha.show();
            }
        });


        // Must run after fiviconomenu is looked up, because the PopupMenu is anchored to that
        // view.
        configuraMenu();

        ddpfechadesde = (DateDisplayPicker)vistaFrgDatos.findViewById(R.id.ddpfechadesde);
        // Each date change stores the new bound and reloads at once with a progress dialog.
        ddpfechadesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasstring, int paramInt1, int paramInt2, int paramInt3) {
                ffechadesde = date;
                ejecutaComando(true);
            }
        });
        // The initial range is the current month, from getPrimerDiaDelMes to getUltimoDiaDelMes.
        // It is set here, before the first query, so that query already uses it.
        ffechadesde = Utilidades.getPrimerDiaDelMes();
        ddpfechadesde.setDate(ffechadesde);
        ddpfechadesde.setEnabled(ffiltrarfecha);

        ddpfechahasta = (DateDisplayPicker)vistaFrgDatos.findViewById(R.id.ddpfechahasta);
        ddpfechahasta.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
            @Override
            public void onDateDisplayPickerChange(View view, Date date, String dateasstring, int paramInt1, int paramInt2, int paramInt3) {
                ffechahasta = date;
                ejecutaComando(true);
            }
        });
        ffechahasta = Utilidades.getUltimoDiaDelMes();
        ddpfechahasta.setDate(ffechahasta);
        ddpfechahasta.setEnabled(ffiltrarfecha);

        return vistaFrgDatos;
    }

    /**
     * Builds the filter popup from R.menu.menu_popup_gastos. The click handler dispatches first on
     * the item's group and then on its item id, updates one filter field, and in most groups
     * reloads the list.
     */
    protected void configuraMenu()
    {
        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
        popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_gastos, popupmenuficha.getMenu());
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getGroupId())
                {
                    case R.id.idmenugrupogastooingreso:
                        // Flips the item's check mark. The filter value below is set from the item
                        // id whatever the new checked state is, so picking the same entry twice
                        // keeps the same filter.
                        if(item.isChecked()){
                            item.setChecked(false);
                        }
                        else{
                            item.setChecked(true);
                        }
                        switch (item.getItemId()) {
                            case R.id.idgastos:
                                fgastooingreso = 1;
                                break;

                            case R.id.idingresos:
                                fgastooingreso = 0;
                                break;

                            case R.id.idgitodos:
                                fgastooingreso = 2;
                                break;
                        }
                        ejecutaComando(true);
                        break;


                    case R.id.idmenugrupofecha:
                        // Unchecking clears both dates and disables the pickers; checking again
                        // restores the current month and re-enables them.
                        if (item.getItemId() == R.id.idfecha) {

                            if(item.isChecked()){
                                item.setChecked(false);
                                ffiltrarfecha = false;
                                ffechadesde = null;
                                ddpfechadesde.setDate(null);
                                ddpfechadesde.setEnabled(ffiltrarfecha);

                                ffechahasta = null;
                                ddpfechahasta.setDate(null);
                                ddpfechahasta.setEnabled(ffiltrarfecha);
                            }
                            else{
                                item.setChecked(true);
                                ffiltrarfecha = true;

                                ffechadesde = Utilidades.getPrimerDiaDelMes();
                                ddpfechadesde.setDate(ffechadesde);
                                ddpfechadesde.setEnabled(ffiltrarfecha);

                                ffechahasta = Utilidades.getUltimoDiaDelMes();
                                ddpfechahasta.setDate(ffechahasta);
                                ddpfechahasta.setEnabled(ffiltrarfecha);

                            }

                        }
                        // This reload runs for any item in the date group, not only idfecha.
                        ejecutaComando(true);
                        break;

                        case R.id.idmenugrupoasignadosa:
                            // Only checks the item when it was unchecked. No reload happens here,
                            // so the value takes effect with the next query.
                            if (item.getItemId() == R.id.idasignadosami) {
                                if(!item.isChecked()){
                                    item.setChecked(true);
                                    fasignadosami = true;
                                }
                            }
                            break;


                    case R.id.idmenugrupocerradosabiertos:
                        if(item.isChecked()){
                            item.setChecked(false);
                        }
                        else{
                            item.setChecked(true);
                        }

                        switch (item.getItemId()) {
                            case R.id.idcerrados:
                                fcerrado = 1;
                                break;

                            case R.id.idabiertos:
                                fcerrado = 0;
                                break;

                            case R.id.idactodos:
                                fcerrado = 2;
                                break;
                        }
                        ejecutaComando(true);
                        break;
                    case R.id.idmenugrupoliquidados:
                        if(item.isChecked()){
                            item.setChecked(false);
                        }
                        else{
                            item.setChecked(true);
                        }

                        switch (item.getItemId()) {
                            case R.id.idliquidados:
                                fliquidado = 1;
                                break;

                            case R.id.idnoliquidados:
                                fliquidado = 0;
                                break;

                            case R.id.idliquidadostodos:
                                fliquidado = 2;
                                break;
                        }
                        ejecutaComando(true);
                        break;
                }

                // Returning true marks every click as handled, including ids that no case matches.
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the child finished with RESULT_OK and its extra estadomto is true; a
        // missing extra reads as false. A RESULT_OK result must carry an Intent, since data is
        // read without a null check.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            Boolean estadomto = Boolean.valueOf(data.getBooleanExtra("estadomto", false));
            if (estadomto){
                ejecutaComando(true);
            }
        }

    }

    @Override
    public void resultadoComando(JSONObject json) {
        super.resultadoComando(json);
        // Sets the activity title after every command result, once the base class has processed
        // the JSON.
        getActivity().setTitle(getResources().getString(R.string.title_activity_gastos));
    }

    @Override
    public Boolean filtrable() {
        return ffiltrable;
    }

    @Override
    public Boolean lupafiltrable() {
        return flupafiltrable;
    }

    /**
     * Both editable and borrable return false, so the list offers neither editing nor deleting
     * through these flags.
     */
    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Boolean borrable() {
        return false;
    }

    @Override
    public void filtro(String filtro) {

        // Called with a new text filter. The reload reads the text back from the activity through
        // getFiltro instead of using the argument.
        if(filtrable())
            ejecutaComando(true);
    }

    @Override
    public void procesoCancelado() {

    }

    /**
     * The initial load takes the same path as every other reload, with a progress dialog.
     */
    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando (true);

    }

    @Override
    protected String getNombreTabla() {
        // The table name "gastos" is handed to the base class.
        return "gastos";
    }

    /**
     * Runs the steps in order on the host activity: prepararElComando first, then the progress
     * dialog and every parameter, and ejecutaElComando last with this fragment as callback. The
     * parameters are the date range, the text filter, the user id, the three tri-state flags and
     * topregistros, which is read from Preferencias.
     */
    protected void ejecutaComando (Boolean iprogress) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(iprogress);
        ((iActividadCMD) getActivity()).addElParametro("fechainicio",contextoApp.getFechaParaParametro(ffechadesde));
        ((iActividadCMD) getActivity()).addElParametro("fechafinal",contextoApp.getFechaParaParametro(ffechahasta));
        if(filtrable())
        {
            ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        }

        // Sends the current user's id as text, or "0" when the list is not limited to the current
        // user.
        if (fasignadosami)
        {

            String idusuarios;
            idusuarios = contextoApp.getIdusuarios().toString();

            ((iActividadCMD) getActivity()).addElParametro("idusuarios",idusuarios);

        }
        else
        {
            ((iActividadCMD) getActivity()).addElParametro("idusuarios","0");
        }

        ((iActividadCMD) getActivity()).addElParametro("gastooingreso", fgastooingreso.toString());
        ((iActividadCMD) getActivity()).addElParametro("cerrado", fcerrado.toString());
        ((iActividadCMD) getActivity()).addElParametro("liquidado", fliquidado.toString());

        ((iActividadCMD) getActivity()).addElParametro("topregistros", new Preferencias(getActivity(), false).getTopregistros());

        ((iActividadCMD) getActivity()).ejecutaElComando("600", this);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added only for the list, and only when the row's idusuarios equals the
        // logged-in user's id; for any other row the menu is left empty.
        if (view.getId()==R.id.lvgastos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            AdaptadorTableFieldList adapter = (AdaptadorTableFieldList) getRegistros().getAdapter();
            CTFieldList iditemseleccionado = (CTFieldList) adapter.getItem(info.position);

            if (iditemseleccionado.getField("idusuarios").asInteger() == contextoApp.getIdusuarios()) {
                menu.setHeaderTitle(R.string.opciones);
                for (int i = 0; i < menuItems.length; i++) {
                    // The group id R.id.lvgastos lets onContextItemSelected recognise these items;
                    // each item's id and order are its array index.
                    menu.add(R.id.lvgastos, i, i, menuItems[i]);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Items from any other group are passed to the base class.
        if (item.getGroupId()==R.id.lvgastos){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            AdaptadorTableFieldList adapter = (AdaptadorTableFieldList) getRegistros().getAdapter();
            CTFieldList iditemseleccionado = (CTFieldList) adapter.getItem(info.position);

            int iditem = item.getItemId();
            if (iditem==c_opcion_gestiondocumental){ //opcion gestión documental
                // Opens the document list for the selected record with request code 15. It passes
                // the current user, the fixed value 7, the row's idgastos and its concepto text. A
                // successful return through onActivityResult therefore also reloads the list.
                Utilidades.muestraListaDocumentos(this,15,contextoApp.getIdusuarios(),7,iditemseleccionado.getField("idgastos").asInteger(),iditemseleccionado.getField("concepto").asString());
            }

            return true;
        } else
            return super.onContextItemSelected(item);

    }

    /**
     * Tapping a row opens it in actividadMto in view mode, passing its idgastos as idobjeto;
     * request code 15 ties the return to onActivityResult.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
        AdaptadorTableFieldList adapter = (AdaptadorTableFieldList)getRegistros().getAdapter();
        CTFieldList iditemseleccionado = (CTFieldList)adapter.getItem(position);

        int idgastos = iditemseleccionado.getField("idgastos").asInteger();

        Intent intent=new Intent(getActivity(),actividadMto.class);
        intent.putExtra("opcionmto",11);
        intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        intent.putExtra("idobjeto", idgastos);
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(intent, 15);
    }

    @Override
    public void actualizaProgreso(Integer iporcentaje) {

    }

    /**
     * The adapter is built over getListaRegistros with layout R.layout.itemlistagastos, and
     * setViewComponentes fills one row view for each record.
     */
    @Override
    protected BaseAdapter crearAdaptador()  {
        AdaptadorTableFieldList adapter = new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistagastos) {
            @Override
            protected void setViewComponentes(CTFieldList datoactual, View itemView) {

                // Changes the fragment's department header, not the row, and runs again for every
                // row drawn. When a department id is set, the header text is hidden here even
                // though onCreateView showed its layout.
                if (fiddeparusr>0) {
                    frgListaGastos.this.tvdeparusrcabecera.setVisibility(View.GONE);
                }
                else
                {
                    frgListaGastos.this.tvdeparusrcabecera.setVisibility(View.VISIBLE);
                }

                TextView usuarios = (TextView) itemView.findViewById(R.id.tvusuarios);

                if (fasignadosami)
                {
                    usuarios.setVisibility(View.GONE);

                }
                else
                {
                    usuarios.setVisibility(View.VISIBLE);
                    usuarios.setText(datoactual.getField("idusuarios").asString() + " - " + datoactual.getField("usuarios").asString());
                    // If idusuarios and usuarios both come back empty, the text is exactly " - "
                    // and the line is hidden.
                    if (usuarios.getText().equals(" - "))
                    {
                        usuarios.setVisibility(View.GONE);
                    }
                }

                TextView gastos = (TextView) itemView.findViewById(R.id.tvenconceptode);

                ImageView icogastos = (ImageView) itemView.findViewById(R.id.ivIconoGastos);

                String pendienteverificar = datoactual.getField("pendienteverificar").asString();

                // The pending icon needs usartablatemporal equal to "1" and pendienteverificar
                // above zero. For example, "1" with "3" shows ic_gasto_pendiente, and "1" with "0"
                // shows ic_gasto. Because && short-circuits, pendienteverificar is parsed only
                // when the first test passes.
                if( (datoactual.getField("usartablatemporal").asString().equals("1")) && (Integer.parseInt(pendienteverificar)>0)) {
                    icogastos.setImageResource(R.drawable.ic_gasto_pendiente);
                } else {
                    icogastos.setImageResource(R.drawable.ic_gasto);
                }
                gastos.setText(datoactual.getField("conceptosgastos").asString());

                TextView concepto = (TextView) itemView.findViewById(R.id.tvconcepto);
                String sconcepto=datoactual.getField("concepto").asString();
                if (sconcepto.equals(""))
                    concepto.setVisibility(View.GONE);
                else {
                    concepto.setVisibility(View.VISIBLE);
                    concepto.setText(sconcepto);
                }

                TextView fecha = (TextView) itemView.findViewById(R.id.tvfecha);
                fecha.setText(datoactual.getField("fecha").asDateString(getActivity()));

                TextView tvgastooingreso = (TextView) itemView.findViewById(R.id.tvgastooingreso);
                // A gastooingreso value of "1" shows red text with the gasto label; any other
                // value shows the ingreso label in the action bar colour. Both prefix the record
                // id, as in "42 - " followed by the label.
                if (datoactual.getField("gastooingreso").toString().equals("1")) {
                    tvgastooingreso.setTextColor(getResources().getColor(R.color.rojo));
                    tvgastooingreso.setText(datoactual.getField("idgastos") + " - " + getResources().getString(R.string.gasto));
                } else {
                    tvgastooingreso.setTextColor(getResources().getColor(R.color.fondoactionbar));
                    tvgastooingreso.setText(datoactual.getField("idgastos") + " - " + getResources().getString(R.string.ingreso));
                }

                TextView labelcerrado = (TextView) itemView.findViewById(R.id.labelcerrado );
                ImageView cbcerrado = (ImageView) itemView.findViewById(R.id.cbcerrado);
                // The closed check is driven by the verificado field; "1" shows ic_checked and
                // colours the label, and anything else shows ic_unchecked.
                if (datoactual.getField("verificado").toString().equals("1")) {
                    cbcerrado.setImageResource(R.drawable.ic_checked);
                    labelcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));
                } else {
                    cbcerrado.setImageResource(R.drawable.ic_unchecked);
                    labelcerrado.setTextColor(getResources().getColor(R.color.fondoboton));
                }

                TextView labelliquidado = (TextView) itemView.findViewById(R.id.labelliquidado );
                ImageView cbliquidado = (ImageView) itemView.findViewById(R.id.cbliquidado);
                // Same pattern for the settled flag: "1" in liquidado shows ic_checked, and any
                // other value shows ic_unchecked.
                if (datoactual.getField("liquidado").toString().equals("1")) {
                    cbliquidado.setImageResource(R.drawable.ic_checked);
                    labelliquidado.setTextColor(getResources().getColor(R.color.fondoactionbar));
                } else {
                    cbliquidado.setImageResource(R.drawable.ic_unchecked);
                    labelliquidado.setTextColor(getResources().getColor(R.color.fondoboton));
                }

                TextView cantidad = (TextView) itemView.findViewById(R.id.tvcantidad);
                // The amount is formatted by mostrarDatoDecimal and followed by a space and the
                // euro sign.
                cantidad.setText(Utilidades.mostrarDatoDecimal(datoactual.getField("cantidad").asString()) + " \u20ac");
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
        return adapter;
    }
}
