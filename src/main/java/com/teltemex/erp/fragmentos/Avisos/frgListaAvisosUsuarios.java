/*
 * Shows the users attached to a notice record held by the host maintenance activity. onCreate
 * reads the notice's first row to get its id and title, and to check whether the logged-in user
 * created it. The list is loaded from the notice's in-memory user sub-table through the base
 * class's simulated command result. Users are added by opening the web search screen and sending
 * command 651 when it returns a user. They are removed from the long-press menu with command 653.
 * Both options appear only to the notice's creator.
 */
package com.teltemex.erp.fragmentos.Avisos;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Avisos.CAviso;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

public class frgListaAvisosUsuarios extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {


    /**
     * Notice id sent with insert commands. It is read from the record's "idavisos" field, but an
     * "idavisos" argument takes precedence when the fragment has arguments.
     */
    private int fidavisos =0;
    private String ftituloaviso ="";
    private ListView flistausravisos;
    private String[] menuItems;
    private static final String c_IDAVISOS = "IDAVISOS";
    /**
     * Request code for the user search, matched in onActivityResult so that other results are
     * ignored.
     */
    private final int c_buscarusuarios = 1;
    /**
     * Menu item ids equal their index in menuItems, so the first entry of the options array is the
     * delete action.
     */
    private static final int c_opcion_eliminar =0;
    Button btnnuevoregistro;
    TextView tvavisocabecera;
    /**
     * True when the notice's "usuariocrea" equals the logged-in user id from Preferencias. It
     * gates both the add button and the context menu entries.
     */
    Boolean creadoPormi =false;


    protected CAviso fRegistroMto;

    /// --- local
    private boolean modo_insert()  { return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT; }

    /**
     * Caches the host's record in fRegistroMto, which modo_insert depends on. The host must be an
     * actividadMto, or the cast fails.
     */
    protected void assignRegistro(){
        fRegistroMto = getRegistroMto();
    }
    private CAviso getRegistroMto()
    {
        return (CAviso)((actividadMto) getActivity()).getRegistroMto();
    }
    /**
     * The notice's user sub-table, which is the list's only data source.
     */
    private CTTableFieldList getRegistroMto_Usuarios()
    {
        return (CTTableFieldList)((CAviso)((actividadMto) getActivity()).getRegistroMto()).getUsravisos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and reads row 0 of the notice. Integer.parseInt throws if
        // "idavisos" is not numeric.
        assignRegistro();
        Preferencias mipref = new Preferencias(AgoraERP.getAppContext(), true);
        creadoPormi = (getRegistroMto().getAviso().getFieldByNameFromIndex(0,"usuariocrea").asString().equals(mipref.getIdUsuarios().toString()));
        super.onCreate(savedInstanceState);
        fidavisos = Integer.parseInt(getRegistroMto().getAviso().getFieldByNameFromIndex(0,"idavisos").asString());
        ftituloaviso = getRegistroMto().getAviso().getFieldByNameFromIndex(0,"observaciones").asString();
        // Bundle.getInt returns 0 when the key is absent, so arguments without "idavisos" reset
        // the id to 0.
        if (getArguments() != null) {
            fidavisos = getArguments().getInt("idavisos");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cargamos el layout para este fragment
        View v = inflater.inflate(R.layout.fragment_listausravisos, container, false);
        tvavisocabecera = (TextView)v.findViewById(R.id.tvavisocabecera);
        flistausravisos = (ListView) v.findViewById(R.id.lvusravisos);
        flistausravisos.setOnItemClickListener(this);
        // Hands the list to the base class and registers it for long-press menus, which makes
        // onCreateContextMenu run.
        setRegistros(flistausravisos);
        registerForContextMenu(this.getRegistros());
        menuItems = getResources().getStringArray(R.array.listaopcionesmenuusravisos);
        FrameLayout linea = (FrameLayout) v.findViewById(R.id.lynuevoregistro);

        btnnuevoregistro = (Button) v.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search over the "usuarios" table on column "titulo". It loads data on
                // open, does not allow null and shows no "all" option; the chosen row's id comes
                // back in the "id" extra.
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                intent.putExtra("tabla","usuarios");
                intent.putExtra("columna","titulo");
                intent.putExtra("busquedarapida",false);
                intent.putExtra("cargardatosalinicio",true);
                intent.putExtra("admitenull",false);
                intent.putExtra("mostraropciontodos",false);
                intent.putExtra("tituloventana",getResources().getString(R.string.usuario));
                startActivityForResult(intent, c_buscarusuarios);
            }
        });
        // A notice with "cuadromando" equal to 1 is treated as closed, and the add row is hidden
        // for it just as for non-creators.
        boolean bestacerrado = getRegistroMto().getAviso().getFieldByNameFromIndex(0,"cuadromando").asInteger() == 1;

        // si no lo he creado yo, o es de cuadro de mando, se quita la opción.
        if (!(creadoPormi)  || bestacerrado) {
            linea.setVisibility(View.GONE);
        }


        return v;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the header each time the fragment becomes visible, after onCreateView has set
        // tvavisocabecera.
        cargaRegistroMto();

    }
    public void cargaRegistroMto()
    {
        // In insert mode the header shows the "new user" text. Otherwise it joins id and title,
        // for example 42 and "Revisión" give "42 - Revisión".
        if (modo_insert())
        {
            tvavisocabecera.setText(getResources().getString(R.string.nuevousuario));
        }
       else
        {
            if (((actividadMto) getActivity()).getRegistroMto() != null) {
                tvavisocabecera.setText(getRegistroMto().getAviso().getFieldByNameFromIndex(0,"idavisos").asString() + " - " + getRegistroMto().getAviso().getFieldByNameFromIndex(0,"observaciones").asString());
            }
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case c_buscarusuarios: {
                if (Activity.RESULT_OK == resultCode) {
                    // A missing "id" extra yields -1, which is passed on unchanged. Cancelled
                    // searches never reach this line.
                    int idusuario = data.getIntExtra("id", -1);
                    ejecutaComandoInserta(Integer.toString(fidavisos),Integer.toString(idusuario),false);

                }
            }
        }
    }

    @Override
    public void resultadoComando(JSONObject response)
    {
        // Only delegates; any list refresh after insert or delete happens in the base class.
        super.resultadoComando(response);

    }



    @Override
    public Boolean filtrable()
    {
        return true;
    }
    @Override
    public Boolean lupafiltrable()
    {
        return true;
    }
    /**
     * Editing and deletion through the base class are switched off; removal goes only through this
     * fragment's context menu.
     */
    @Override
    public Boolean editable()
    {
        return false;
    }
    @Override
    public Boolean borrable()
    {
        return false;
    }
    @Override
    public void filtro(String sfiltro) {
        // The filter text is not used; every filter just reloads the same sub-table.
        if ( filtrable())
        {
            ejecutaComando(false);
        }
    }

    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando(true);
    }

    /**
     * Makes no server call and ignores bmostrarprogreso. The sub-table is fed through the base
     * class's result handling as if a command had answered.
     */
    protected  void ejecutaComando(Boolean bmostrarprogreso){
        super.simularResultadoComando(getRegistroMto_Usuarios());

    }
    /**
     * The host's command API is called in order: prepare, progress dialog, parameters, then
     * execute. The parameters are the notice id and the user id.
     */
    protected  void ejecutaComandoInserta(String idavisos, String idusuarios, Boolean bmostrarprogreso){
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(bmostrarprogreso);
        ((iActividadCMD) getActivity()).addElParametro("idavisos", String.valueOf(idavisos));
        ((iActividadCMD) getActivity()).addElParametro("idusuarios", String.valueOf(idusuarios));
        ((iActividadCMD) getActivity()).ejecutaElComando("651",null);

    }
    /**
     * Same sequence as the insert command, but it sends command 653 with the pair taken from the
     * selected row.
     */
    protected  void ejecutaComandoEliminar(String idavisos, String idusuarios, Boolean bmostrarprogreso){
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(bmostrarprogreso);
        ((iActividadCMD) getActivity()).addElParametro("idavisos", String.valueOf(idavisos));
        ((iActividadCMD) getActivity()).addElParametro("idusuarios", String.valueOf(idusuarios));
        ((iActividadCMD) getActivity()).ejecutaElComando("653",null);

    };

    /**
     * Non-creators still get the header, but the loop adds no items for them, so they have nothing
     * to select.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        CTFieldList musuario = null;
        if (v.getId() == R.id.lvusravisos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
            musuario =(CTFieldList)adaptador.getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            for (int i = 0; i < menuItems.length; i++) {
                if (creadoPormi) {
                    menu.add(R.id.lvusravisos, i, i, menuItems[i]);
                }
            }
        }

    }
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The group id identifies items built for this list; any other menu is left to the base
        // class.
        if (item.getGroupId() == R.id.lvusravisos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
            CTFieldList musuario =(CTFieldList)adaptador.getItem(info.position);
            if (item.getItemId() == c_opcion_eliminar) {
                // The ids come from the pressed row's own "idavisos" and "idusuarios" fields, not
                // from fidavisos.
                ejecutaComandoEliminar(musuario.getField("idavisos").asString(),musuario.getField("idusuarios").asString(),false);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
        CTFieldList ctmusuario =(CTFieldList)adaptador.getItem(position);
    }
    /**
     * Binds each row of getListaRegistros to the itemlistausravisos layout through an anonymous
     * AdaptadorTableFieldList.
     */
    @Override
    protected BaseAdapter crearAdaptador() {


        BaseAdapter adaptador = new AdaptadorTableFieldList(getActivity(), getListaRegistros(),

                R.layout.itemlistausravisos) {
            @Override
            protected void setViewComponentes(CTFieldList ctfiemusravisos, View view) {
                ImageView ivIconoUsuario;
                TextView tvusuarios;


                ivIconoUsuario = (ImageView)view.findViewById(R.id.ivIconoUsuario);

                String spendienteverificar = ctfiemusravisos.getField("pendienteverificar").asString();

                // Because of short-circuit evaluation, "pendienteverificar" is parsed only when
                // "usartablatemporal" is "1". A non-numeric value then throws
                // NumberFormatException.
                if ((ctfiemusravisos.getField("usartablatemporal").asString().equals("1"))
                        && (Integer.parseInt(spendienteverificar) > 0)) {
                    ivIconoUsuario.setImageResource(R.drawable.ic_cliente);
                }
                else {

                    ivIconoUsuario.setImageResource(R.drawable.ic_cliente);
                }

                tvusuarios = (TextView)view.findViewById(R.id.tvusuarios);
                tvusuarios.setText(ctfiemusravisos.getField("usuarios").asString());


                ImageView ivcerrado;
                TextView tvcerrado;
                ivcerrado = (ImageView) view.findViewById(R.id.cbcerrado);
                tvcerrado = (TextView) view.findViewById(R.id.tvcerrado);
                // "1" shows the checked icon and the closed text in the action bar colour. Any
                // other value shows the unchecked icon and the open text in red.
                if (ctfiemusravisos.getField("cerrado").toString().equals("1")) {
                    ivcerrado.setImageResource(R.drawable.ic_checked);
                    tvcerrado.setText(getResources().getString(R.string.cerrado));
                    tvcerrado.setTextColor(getResources().getColor(R.color.fondoactionbar));

                }
                else
                {
                    ivcerrado.setImageResource(R.drawable.ic_unchecked);
                    tvcerrado.setText(getResources().getString(R.string.abierto));
                    tvcerrado.setTextColor(getResources().getColor(R.color.rojo));
                }

            }

            private int getIcono(Integer estado){
                switch (estado){
                    case 2 :
                    case 3 :
                        return R.drawable.ic_reciboscobrados;
                    case 4 :
                    case 5 :
                        return R.drawable.ic_recibosdevueltos;
                    default:
                        return R.drawable.ic_recibospendientes;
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


        return adaptador;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void saveData() {
    }
    @Override
    public void actualizaProgreso(Integer total) {
    }


    /**
     * Table name handed to the base class for this list's records.
     */
    @Override
    protected String getNombreTabla() {
        return "usravisos";
    }


    @Override
    public void procesoCancelado() {

    }

}
