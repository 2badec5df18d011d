/*
 * Lists the clients of the intermediary record held by the host actividadMto and opens a client's
 * maintenance screen from that list. onCreate reads the intermediary id and title from that
 * record, and onStart writes them into the header. Instead of querying a server, ejecutaComando
 * passes the record's own client table to the base class's simularResultadoComando, and
 * crearAdaptador draws each row. Tapping a row or the new-record button starts actividadMto with
 * request code 5, and a successful result with estadomto true makes the activity reload its data.
 * A long press offers call, email and map actions built from the row's fields.
 */
package com.teltemex.erp.fragmentos.Intermediarios;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Intermediarios.CIntermediarios;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;

import org.json.JSONObject;

public class frgListaIntermediariosClientes extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {

    Button btnnuevoregistro;
    /**
     * Intermediary id, sent as "idobjeto" when a new client is created; it is read from the record
     * in onCreate and then replaced by the "idintermediarios" argument if arguments exist.
     */
    private int fidintermediarios=0;
    private String ftitulointermediario="";
    /**
     * Set by assignRegistro in onCreate; modo_insert reads its action, so it must not run before
     * onCreate.
     */
    protected CIntermediarios  fRegistroMto;
    /**
     * These four values are both positions in menuItems and the menu item ids, so the string array
     * must keep the order mobile, landline, email, map.
     */
    private static final int c_opcion_llamar_movil = 0;
    private static final int c_opcion_llamar_fijo = 1;
    private static final int c_opcion_enviar_correo = 2;
    private static final int c_opcion_mapa = 3;

    private ListView flistaintermediarioclientes;
    private String[] menuItems;
    TextView tvintermediariocabecera;

    /**
     * True when the host activity's record was opened with the insert action; onStart uses it to
     * choose the header text.
     */
    private boolean modo_insert(){
        return fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT;
    }

    @Override
    protected String getNombreTabla() {
        return "clientes";
    }

    protected void assignRegistro() {
        this.fRegistroMto=getRegistroMto();
    }

    /**
     * Casts the host to actividadMto, so the fragment only works when attached to that activity;
     * any other host throws ClassCastException.
     */
    private CIntermediarios getRegistroMto() {
        return (CIntermediarios) ((actividadMto) getActivity()).getRegistroMto();
    }

    /**
     * Client rows of the current intermediary, which act as the data source for the list.
     */
    private CTTableFieldList getRegistroMto_Clientes() {
        return ((CIntermediarios) ((actividadMto) getActivity()).getRegistroMto()).getClientes();
    }


    public void saveData() {
    }

    @Override
    public void actualizaProgreso(Integer progreso) {
    }

    @Override
    public void procesoCancelado() {
    }


    /*******************************************************************************/
    /**                               FRAGMENTO                                   **/
    /**                                                                           **/
    /*******************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so fRegistroMto is already set when the base class's onCreate
        // runs.
        assignRegistro();
        super.onCreate(savedInstanceState);
        // Reads row 0 of the intermediary table; parseInt throws NumberFormatException if
        // idintermediarios is empty or not numeric.
        fidintermediarios=Integer.parseInt(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0,"idintermediarios").asString());
        ftitulointermediario=getRegistroMto().getIntermediario().getFieldByNameFromIndex(0,"titulo").asString();
        // Bundle.getInt returns 0 when the key is missing, so arguments without "idintermediarios"
        // reset the id to 0.
        if (getArguments() != null) {
            fidintermediarios = getArguments().getInt("idintermediarios");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_listaclientes, container, false);
        LinearLayout
                lybuscarzonas=(LinearLayout)v.findViewById(R.id.lybuscarzonas);

        tvintermediariocabecera=(TextView)v.findViewById(R.id.tvintermediariocabecera);

        flistaintermediarioclientes=(ListView)v.findViewById(R.id.lvclientes);
        flistaintermediarioclientes.setOnItemClickListener(this);
        // Registers the list with the base class; getRegistros then returns it for adapter lookups
        // and the context menu.
        setRegistros(flistaintermediarioclientes);
        registerForContextMenu(getRegistros());
        // Must be loaded here, before any long press, because onCreateContextMenu loops over it.
        menuItems = getResources().getStringArray(R.array.listaopcionesmenuintermediarioclientes);

        //ocultamos el panel de las zonas
        lybuscarzonas.setVisibility(View.GONE);

        btnnuevoregistro=(Button)v.findViewById(R.id.btnnuevoregistro);
        // Opens actividadMto with option 6 in insert mode, passing the intermediary id and title;
        // the result arrives in onActivityResult under request code 5.
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),actividadMto.class);
                i.putExtra("opcionmto", 6);
                i.putExtra("accionmto",constantes.c_ACCION_MTO_INSERT);
                i.putExtra("idobjeto", fidintermediarios);
                i.putExtra("titulo", ftitulointermediario);
                // Cleared before leaving so the start command is not run again when the fragment
                // restarts; refreshing is left to onActivityResult.
                setEjecutarComandoInicioEnOnStart(false);
                startActivityForResult(i, 5);
            }
        });

        return v;
    }

    @Override
    protected void ejecutaComandoInicio() {
        // The true argument has no effect, because ejecutaComando here always feeds the local
        // client table.
        ejecutaComando(true);
    }

    /**
     * Creamos el menú contextual para los registros
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lvclientes) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            // An option is added only when its data exists; for example, an empty telefono2 hides
            // the mobile option. Positions 4 and above are always added. Each item id is its
            // position, which onContextItemSelected switches on.
            for (int i = 0; i < menuItems.length; i++) {

                if (i == c_opcion_llamar_movil) {
                    if (registro.getField("telefono2").asString().length() > 0)
                        menu.add(R.id.lvclientes, i, i, menuItems[i]+": "+registro.getField("telefono2").asString());
                } else if (i == c_opcion_llamar_fijo) {
                    if (registro.getField("telefono").asString().length() > 0)
                        menu.add(R.id.lvclientes, i, i, menuItems[i]+": "+registro.getField("telefono").asString());
                } else if (i == c_opcion_enviar_correo) {
                    if (registro.getField("email").asString().length() > 0)
                        menu.add(R.id.lvclientes, i, i, menuItems[i]+": "+registro.getField("email").asString());
                } else if (i == c_opcion_mapa) {
                    // The address always contains two '+' separators, so a length above 2 means at
                    // least one other character; three empty fields give "++" (length 2) and hide
                    // the map option.
                    if (getDireccionMapa(registro).length() > 2)
                        menu.add(R.id.lvclientes, i, i, menuItems[i]);
                } else {
                    menu.add(R.id.lvclientes, i, i, menuItems[i]);
                }
            }
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The group id marks items from this list; all others go to super. Ids outside the four
        // cases do nothing but still return true.
        if (item.getGroupId() == R.id.lvclientes) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            int opcionMenuitemIndex = item.getItemId();
            switch (opcionMenuitemIndex) {
                case c_opcion_llamar_fijo: {
                    llamar(registro.getField("telefono").asString());
                    break;
                }
                case c_opcion_llamar_movil: {
                    llamar(registro.getField("telefono2").asString());
                    break;
                }
                case c_opcion_enviar_correo: {
                    mandarCorreo(registro.getField("email").asString());
                    break;
                }
                case c_opcion_mapa: {
                    verMapa(registro);
                    break;
                }
            }
        } else
            return super.onContextItemSelected(item);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(position);
        // The client id becomes "idobjeto" for the view-mode screen opened below.
        int idclientes = registro.getField("idclientes").asInteger();

        Intent i = new Intent(getActivity(),actividadMto.class);
        i.putExtra("opcionmto", 6);
        i.putExtra("accionmto",constantes.c_ACCION_MTO_VIEW);
        i.putExtra("idobjeto", idclientes);

        //no ejecutar el comando de inicio
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(i, 5);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the header each time the fragment becomes visible again, for example after
        // returning from a child screen.
        cargaRegistroMto();
    }

    public void cargaRegistroMto() {

        // Insert mode shows the new-intermediary label; otherwise the header reads "id - title",
        // for example "12 - Norte".
        if (modo_insert()) {
            tvintermediariocabecera.setText(getResources().getString(R.string.nuevointermediario));
        } else {
            if (((actividadMto) getActivity()).getRegistroMto() != null) {
                tvintermediariocabecera.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0,"idintermediarios").asString() + " - " + getRegistroMto().getIntermediario().getFieldByNameFromIndex(0,"titulo").asString());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 5) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                Boolean estadomto = Boolean.valueOf(data.getBooleanExtra("estadomto", false));
                // The reload only happens when the child screen reports estadomto true; a plain
                // RESULT_OK with the flag false changes nothing.
                if (estadomto) {
                    ((actividadMto) getActivity()).recargarDatos();
                }
            }
        }
    }

    protected BaseAdapter crearAdaptador() {
        // Rows use itemlistaclientes; both icon id hooks return 0 because setViewComponentes sets
        // the icon itself.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaclientes) {

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

            protected void setViewComponentes(CTFieldList registro, View vista) {
                ImageView
                        ivIconoCliente = (ImageView) vista.findViewById(R.id.ivIconoClientes);

                String regpendientesverificar = registro.getField("pendienteverificar").asString();
                // Because of the short-circuit, pendienteverificar is parsed only when
                // usartablatemporal is "1". For example, "1" and "3" give the pending icon, while
                // "0" and "3" give the plain one. An empty pendienteverificar with "1" throws
                // NumberFormatException.
                if (registro.getField("usartablatemporal").asString().equals("1") && Integer.parseInt(regpendientesverificar) > 0)
                    ivIconoCliente.setImageResource(R.drawable.ic_cliente_pendiente);
                else
                    ivIconoCliente.setImageResource(R.drawable.ic_cliente);
                TextView tvcliente = (TextView) vista.findViewById(R.id.tvcliente);
                tvcliente.setText(registro.getField("idclientes").asString() + " - " + registro.getField("cliente").asString());
                TextView tvdireccion = (TextView) vista.findViewById(R.id.tvdireccion);
                tvdireccion.setText(registro.getField("direccion").asString());
                TextView tvcp = (TextView) vista.findViewById(R.id.tvcp);
                tvcp.setText(registro.getField("codigopostal").asString());
                TextView tvpoblacion = (TextView) vista.findViewById(R.id.tvpoblacion);
                tvpoblacion.setText(registro.getField("poblacion").asString());
                TextView tvzona = (TextView) vista.findViewById(R.id.tvzona);
                tvzona.setText(registro.getField("zona").asString());
                // The first matching state wins: inactive is grey before blocked is checked, so a
                // row with activo 0 and bloqueado 1 shows grey, not red.
                if (registro.getField("activo").asInteger() == 0) {
                    tvcliente.setTextColor(getResources().getColor(R.color.gris));
                } else if (registro.getField("bloqueado").asInteger() ==1) {
                    tvcliente.setTextColor(getResources().getColor(R.color.rojo));
                } else if (registro.getField("atencion").asInteger() ==1) {
                    tvcliente.setTextColor(getResources().getColor(R.color.fondoboton));
                } else {
                    tvcliente.setTextColor(getResources().getColor(R.color.fondoactionbar));
                }
            }

            // Maps states 2 and 3 to the collected icon, 4 and 5 to the returned icon, and
            // anything else to pending. A null estado throws NullPointerException when unboxed for
            // the switch.
            private int getIcono(Integer estado) {
                int idIcono;
                switch (estado) {
                    case 2:
                    case 3:
                        idIcono = R.drawable.ic_reciboscobrados;
                        break;
                    case 4:
                    case 5:
                        idIcono = R.drawable.ic_recibosdevueltos;
                        break;
                    default:
                        idIcono = R.drawable.ic_recibospendientes;
                        break;
                }
                return idIcono;
            }
        };
    }

    /**
     * Flags read by the base class: filtering and the search magnifier are on, while editing and
     * deleting rows are off.
     */
    public Boolean filtrable() {
        return true;
    }

    public Boolean editable() {
        return false;
    }

    public Boolean borrable() {
        return false;
    }

    public Boolean lupafiltrable() {
        return true;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Ignores mostrarprogreso and hands the in-memory client table to simularResultadoComando in
     * place of a remote call.
     */
    protected void ejecutaComando(Boolean mostrarprogreso) {
        super.simularResultadoComando(getRegistroMto_Clientes());
    }

    @Override
    public void resultadoComando(JSONObject jResultado) {
        super.resultadoComando(jResultado);
    }

    /**
     * textofiltro is not used here; the full local table is simply fed again without a progress
     * display.
     */
    public void filtro(String textofiltro) {
        if (filtrable()) {
            ejecutaComando(false);
        }
    }


    private void llamar(String telef) {
        Utilidades.llamarTelefono(getActivity(), telef);
    }

    private void mandarCorreo(String email) {
        // Sends to a single recipient with an empty third argument.
        String[] destinatarios = {email};
        Utilidades.enviarEmail(getActivity(), destinatarios, "");
    }

    private void verMapa(CTFieldList registro) {
        String direccion =getDireccionMapa(registro);
        // "null+null+null" is what getDireccionMapa produces when all three fields render as
        // "null". Uri.encode leaves '+' unescaped so the separators survive in the geo query.
        if ((direccion != null) && (!direccion.equals("null+null+null")))
            Utilidades.muestraMapa(getActivity(), Uri.parse("geo:0,0?q=" + Uri.encode(direccion, "+")));
        else Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
    }

    /**
     * Uses the same address check as verMapa but builds a google.navigation URI for turn-by-turn
     * routing.
     */
    private void verRuta(CTFieldList registro) {
        String direccion =getDireccionMapa(registro);
        if ((direccion != null) && (!direccion.equals("null+null+null")))
            Utilidades.muestraMapa(getActivity(), Uri.parse("google.navigation:q=" + Uri.encode(direccion, "+")));
        else Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
    }

    /**
     * Joins postcode, town and street with '+' using each field object's string form, for example
     * "28001+Madrid+Calle Mayor 1".
     */
    public String getDireccionMapa(CTFieldList registro){
        return registro.getField("codigopostal") + "+" + registro.getField("poblacion") + "+" + registro.getField("direccion");
    }
}
