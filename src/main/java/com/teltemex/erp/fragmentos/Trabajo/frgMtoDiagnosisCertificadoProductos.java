/*
 * Shows the products recorded against one work item in a swipe-to-refresh list, and lets the user
 * add, change or delete them and mark critical points for each product. Product changes go through
 * command "235" and critical points through command "236", both built and sent through the hosting
 * activity, which must implement iActividadCMD; every reply comes back to resultadoComando. The
 * field festadoproceso carries the pending operation as the "subopcion" parameter and is set back
 * to lista after every reply. While the product-selection dialog is open,
 * fmostrandoseSeleccionarProducto keeps command 235 from being sent. Tapping a row fetches that
 * product's saved critical points, then opens a checklist whose accepted choices are sent back as
 * JSON.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.Erp.cSeleccionarProductoTrabajo;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.clases.IdTitulo;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frgMtoDiagnosisCertificadoProductos extends frgBaseIFragmentoCMDListView implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView flistaproductos;

    private static final int c_opcion_informe_report = 2;
    private static final int c_opcion_gestion_documental = 3;

    /**
     * Critical-point rows for the product last tapped; set to null before each command 236 and
     * rebuilt from its reply or from the checklist.
     */
    private CTTableFieldList fregistrospuntoscriticos =null;

    /**
     * Work id from the arguments; it stays -1 when the fragment was created without arguments.
     */
    private int fidtrabajos =-1;
    private boolean fsololectura =false;

    /**
     * Product fields below are filled either from the selection dialog result or from a row being
     * modified, and ejecutaComandoInicio sends all of them.
     */
    private  int fidarticulos =-1;
    /**
     * Article of the row last tapped, kept apart from fidarticulos so opening critical points does
     * not disturb the add/modify fields.
     */
    private  int fidarticulosSeleccionado =-1;
    private  String farticulos ="";
    private  Double fcantidad =0D;
    private  int fidundmedidas =-1;
    private  String fundmedidas ="";
    private  int fiddddconceptos =-1;


    private  int fidtrpuntoscriticos =-1;

    private Button btnnuevoregistro;
    private boolean fmostrandoseSeleccionarProducto =false;


    /**
     * Operation sent as subopcion with command 235; the confirm handlers change it and every reply
     * resets it to lista.
     */
    private constantes.tprocesomantenimiento festadoproceso = constantes.tprocesomantenimiento.lista;
    /**
     * Records whether the pending command 236 was a list or a save, so resultadoComando knows
     * whether to open the checklist.
     */
    private constantes.tprocesomantenimiento fsubprocesopuntoscriticos = constantes.tprocesomantenimiento.lista;


    @Override
    protected String getNombreTabla() {
        return "dddproductostrabajo";
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComandoInicio();
    }

    /**
     * Packs the work id and read-only flag under "idtrabajos" and "mtosolover", the same keys
     * onCreate reads back.
     */
    public static frgMtoDiagnosisCertificadoProductos newInstance(int idtrabajos, boolean sololectura) {
        frgMtoDiagnosisCertificadoProductos fragment = new frgMtoDiagnosisCertificadoProductos();
        Bundle args = new Bundle();
        args.putInt("idtrabajos", idtrabajos);
        args.putBoolean("mtosolover", sololectura);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fidtrabajos = getArguments().getInt("idtrabajos");
            // Read-only defaults to false when the key is missing.
            fsololectura = getArguments().getBoolean("mtosolover", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diagnosiscertificadolistaproductos, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        flistaproductos =(ListView) rootView.findViewById(R.id.lvlistaproductos);
        // The list is passed to the base class here so that getRegistros() and
        // registerForContextMenu refer to this ListView.
        setRegistros(flistaproductos);

        flistaproductos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The adapter item is the CTFieldList row, so its fields can be read directly.
                CTFieldList registro = (CTFieldList) ((AdaptadorTableFieldList) adapter.getAdapter()).getItem(position);
                // Both the article and the concept are stored because command 236 sends
                // fiddddconceptos and the checklist rows use fidarticulosSeleccionado.
                fidarticulosSeleccionado = registro.getField("idarticulos").asInteger();
                fiddddconceptos = registro.getField("iddddconceptos").asInteger();
                // A null json makes this a list request, and the reply then opens the checklist.
                ejecutaComandoPuntosCriticos(registro.getField("idarticulos").asInteger(),null);
            }
        });


        registerForContextMenu(getRegistros());


        btnnuevoregistro =( Button) rootView.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an add: the article, concept, critical point and quantity are cleared so
                // the selection dialog opens empty, with the state set to add.
                festadoproceso = constantes.tprocesomantenimiento.add;
                fidarticulos =-1;
                farticulos ="";
                fiddddconceptos =-1;
                fidtrpuntoscriticos=-1;
                fcantidad =0D;
                muestraSeleccionProducto();
            }
        });
        // In read-only mode the container holding the new-record button is hidden, so no product
        // can be added.
        if (fsololectura) ((FrameLayout) rootView.findViewById(R.id.lynuevoregistro)).setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Loads every critical point from the local database, ordered by title. Points already saved
     * for the product are pre-checked. The result is shown as a full-screen multi-choice dialog.
     */
    private void showAddPuntosCriticos( int idtrabajos, Integer idarticulos){
        DBAdaptador aDBAdaptador = DBAdaptador.getInstance();
        aDBAdaptador.open(getActivity());
        ArrayList<IdTitulo> lista = Utilidades.getRecordsFromDB(aDBAdaptador.getDb(), Utilidades.getSelectQuery("idtrpuntoscriticos","titulo","trpuntoscriticos"), "titulo");
        aDBAdaptador.close();
        List<String> listaTitulos = new ArrayList<String>();
        for(IdTitulo aIdTitulo : lista)listaTitulos.add(aIdTitulo.titulo);
        final CharSequence[] items = listaTitulos.toArray(new CharSequence[listaTitulos.size()]);
        final boolean seleccionados[] = new boolean[items.length];
        // Pre-checks by id: with local ids [4, 7, 9] and one saved row with id 7, seleccionados
        // becomes [false, true, false]. Saved ids not found locally are ignored.
        if (fregistrospuntoscriticos!=null){
            for (int f= 0 ;f< fregistrospuntoscriticos.Count();f++){
                int id0 = fregistrospuntoscriticos.getFieldByNameFromIndex(f, "idtrpuntoscriticos").asInteger();
                for (int c = 0; c < lista.size(); c++) {
                    if (id0 == (lista.get(c)).id){
                        seleccionados[c] = true;
                        break;
                    }
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.FullscreenTheme);
        builder.setTitle(getResources().getString(R.string.puntoscriticos));
        builder.setIcon(R.drawable.ic_puntocritico);
        builder.setMultiChoiceItems(items, seleccionados,  new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indice, boolean isChecked) {
                // Only the local array is updated while the dialog is open; nothing is sent until
                // Accept.
                seleccionados[indice] =  isChecked;
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A task opened read-only shows its points without saving them.
                if (fsololectura) return;
                // A new table replaces the old one, so unchecked points are dropped. If nothing is
                // checked, an empty table is sent.
                fregistrospuntoscriticos = new CTTableFieldList("trprodtrabpuncriti");
                for(int indice =0; indice <  seleccionados.length;indice++){
                    if(seleccionados[indice]){
                        CTFieldList registro = new CTFieldList(fregistrospuntoscriticos);
                        // Each row links one checked point to the selected article and the current
                        // work.
                        registro.addField("idtrpuntoscriticos", CTField.typedata.ftinteger, String.valueOf(lista.get(indice).id));
                        registro.addField("idarticulos", CTField.typedata.ftinteger, String.valueOf(fidarticulosSeleccionado));
                        registro.addField("idtrabajos", CTField.typedata.ftinteger, String.valueOf(fidtrabajos));

                        fregistrospuntoscriticos.add(registro);
                    }
                }
                // Passing the JSON turns the call into a save, so the reply does not reopen the
                // checklist.
                ejecutaComandoPuntosCriticos(fidarticulosSeleccionado, getJSONToString());
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.show();
    }

    /**
     * Wraps the critical-point table as {"data":[table]}. If a JSONException occurs, the trace is
     * printed and whatever was built so far is returned, which may be "{}".
     */
    protected String getJSONToString() {
        JSONObject mainObject = new JSONObject();
        try {
            JSONArray dataArray = new JSONArray();
            dataArray.put(fregistrospuntoscriticos.getJSON());
            mainObject.accumulate("data", dataArray);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObject.toString();
    }


    /**
     * Opens the product dialog in the mode mapped from festadoproceso and passes in the current
     * product fields. The result handler copies the chosen values back and runs command 235.
     */
    private void muestraSeleccionProducto() {
        setEjecutarComandoInicioEnOnStart(false);
        // The new-record button stays disabled until the dialog returns a result or is cancelled.
        setEnableDisableBotonNuevoRegistro(false);

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("dialog_selproducto");
        // Any earlier dialog with the same tag is removed in the same transaction, so only one
        // selection dialog exists at a time.
        if (prev != null) ft.remove(prev);

        ft.addToBackStack(null);

        // Create and show the dialog.
        cSeleccionarProductoTrabajo newFragment = cSeleccionarProductoTrabajo
                .newInstance(getActivity(), constantes.getMtoRegistroByProcesoMantenimiento(festadoproceso), fidtrabajos,
                        fidarticulos, farticulos, fcantidad, fidundmedidas, fundmedidas, fiddddconceptos,fidtrpuntoscriticos);

        newFragment.setListener(new cSeleccionarProductoTrabajo.iResultadoProductosTrabajo() {
            @Override
            public void resultadoProductosTrabajo(int idtrabajos, int idarticulos, String articulos, Double cantidad, int idundmedidas, String undmedidas, int iddddconceptos, int idtrpuntoscriticos) {
                fidarticulos = idarticulos;
                farticulos = articulos;
                fcantidad = cantidad;
                fidundmedidas = idundmedidas;
                fundmedidas = undmedidas;
                fiddddconceptos = iddddconceptos;
                fidtrpuntoscriticos = idtrpuntoscriticos;
                // The flag is cleared before ejecutaComandoInicio, because that method returns at
                // once while the flag is set.
                fmostrandoseSeleccionarProducto = false;

                ejecutaComandoInicio();
                btnnuevoregistro.setEnabled(true);
                setEnableDisableBotonNuevoRegistro(true);

            }

            @Override
            public void cancelado() {
                // On cancel, no command is sent; the state goes back to lista so a later refresh
                // only lists.
                fmostrandoseSeleccionarProducto = false;
                festadoproceso = constantes.tprocesomantenimiento.lista;
                setEnableDisableBotonNuevoRegistro(true);
            }
        });

        // Set before showing, so a refresh started while the dialog is open does not send command
        // 235.
        fmostrandoseSeleccionarProducto = true;
        newFragment.show(ft, "dialog_selproducto");
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item ids are 0 modify, 1 delete, 2 report and 3 documents, all in the list's group.
        // The group is checked again in onContextItemSelected.
        if (v.getId() == R.id.lvlistaproductos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CTFieldList registro  = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            // Read-only mode offers only report and documents, so rows cannot be modified or
            // deleted.
            if (fsololectura){
                menu.add(R.id.lvlistaproductos, c_opcion_informe_report, 2, getString(R.string.informe) + ": "+ registro.getField("articulos").asString());
                menu.add(R.id.lvlistaproductos, c_opcion_gestion_documental, 3, getString(R.string.documentos) + ": "+ registro.getField("articulos").asString());
            }else {
                menu.add(R.id.lvlistaproductos, 0, 0, getString(R.string.modificar) + ": "+ registro.getField("articulos").asString());
                menu.add(R.id.lvlistaproductos, 1, 1, getString(R.string.borrar) + ": "+ registro.getField("articulos").asString());
                menu.add(R.id.lvlistaproductos, c_opcion_informe_report, 2, getString(R.string.informe) + ": "+ registro.getField("articulos").asString());
                menu.add(R.id.lvlistaproductos, c_opcion_gestion_documental, 3, getString(R.string.documentos) + ": "+ registro.getField("articulos").asString());
            }
        }
    }


    /**
     * Loads the row's fields into the product fields and opens the selection dialog in modify
     * mode. The changes are sent only when the dialog returns.
     */
    protected void modificaRegistr(CTFieldList registro) {
        setEjecutarComandoInicioEnOnStart(false);
        fidarticulos = registro.getField("idarticulos").asInteger();
        farticulos = registro.getField("articulos").asString();
        fcantidad = registro.getField("cantidad").asDouble();
        fidundmedidas = registro.getField("idundmedidas").asInteger();
        fundmedidas = registro.getField("undmedidas").asString();
        fiddddconceptos = registro.getField("iddddconceptos").asInteger();
        fidtrpuntoscriticos = registro.getField("idtrpuntoscriticos").asInteger();
        festadoproceso = constantes.tprocesomantenimiento.modificar;
        muestraSeleccionProducto();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.lvlistaproductos) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final CTFieldList registro  = (CTFieldList) ((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

            switch(item.getItemId()) {
                case 0:
                    modificaRegistr(registro);
                    return true;
                case 1:
                    // Deletion runs only after confirmation. It sets the article, concept and
                    // borrar state, and the other product fields keep their last values when
                    // command 235 is sent.
                    Utilidades.muestraMensajeAceptarOCancelar(getActivity(), getString(R.string.borrar), getString(R.string.quieresborrar) + "\n" + registro.getField("articulos").asString() + "\n" + registro.getField("observaciones").asString(), new Utilidades.OnClickListenerDialogSiONogResult() {
                        @Override
                        public void onClickAceptar() {
                            fidarticulos = registro.getField("idarticulos").asInteger();
                            festadoproceso = constantes.tprocesomantenimiento.borrar;
                            fiddddconceptos = registro.getField("iddddconceptos").asInteger();
                            ejecutaComandoInicio();
                        }

                        @Override
                        public void onClickCancelar() {

                        }
                    });
                    return true;
                case c_opcion_informe_report:
                    Integer id = registro.getField("idarticulos").asInteger();
                    // Opens the report selector for the row's article, passing its id as the
                    // IDARTICULOS parameter.
                    cSeleccionInforme.newInstance(getActivity(), 10, 5, cSeleccionInforme.setParametro("IDARTICULOS", id.toString()), "", getString(R.string.articulo) + " " + registro.getField("articulos").toString(), Integer.parseInt(constantes.c_ENTIDAD_ARTICULOS), id).show();
                    return true;
                case c_opcion_gestion_documental:
                    // Opens the article's documents as a read-only list even when the fragment is
                    // editable.
                    Utilidades.muestraListaDocumentosSoloLectura(this, Integer.parseInt(constantes.c_ENTIDAD_ARTICULOS), registro.getField("idarticulos").asInteger(), -1, -1, getString(R.string.title_activity_articulos));
                    return true;
            }
            // Any other item from this list's group is still reported as handled.
            return true;
        }
        return super.onContextItemSelected(item);

    }


    /**
     * Sends command 235 with the work id, the enum ordinal of festadoproceso and the current
     * product fields. Reordering the constants in tprocesomantenimiento changes the subopcion
     * value sent.
     */
    @Override
    protected void ejecutaComandoInicio(){
        setEjecutarComandoInicioEnOnStart(false);
        // Does nothing while the product dialog is showing; that flag is cleared by the dialog's
        // result or cancel handler.
        if (fmostrandoseSeleccionarProducto) return;
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        ((iActividadCMD) getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD) getActivity()).addElParametro("subopcion", String.valueOf(festadoproceso.ordinal()));
        ((iActividadCMD) getActivity()).addElParametro("idarticulos", String.valueOf(fidarticulos));
        ((iActividadCMD) getActivity()).addElParametro("idundmedidas", String.valueOf(fidundmedidas));
        ((iActividadCMD) getActivity()).addElParametro("iddddconceptos", String.valueOf(fiddddconceptos));
        ((iActividadCMD) getActivity()).addElParametro("idtrpuntoscriticos", String.valueOf(fidtrpuntoscriticos));
        ((iActividadCMD) getActivity()).addElParametro("cantidad", String.valueOf(fcantidad));
        ((iActividadCMD) getActivity()).ejecutaElComando("235", this);
    }

    /**
     * Sends command 236 for one article. With json it saves the given points (add); without json
     * it lists them.
     */
    private void ejecutaComandoPuntosCriticos( Integer idarticulos, String json) {
        // Cleared first so a reply with no data array leaves no stale points for the checklist to
        // pre-check.
        fregistrospuntoscriticos =null;
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(true);
        ((iActividadCMD) getActivity()).addElParametro("idtrabajos", String.valueOf(fidtrabajos));
        ((iActividadCMD) getActivity()).addElParametro("idarticulos", String.valueOf(idarticulos));
        ((iActividadCMD) getActivity()).addElParametro("iddddconceptos", String.valueOf(fiddddconceptos));

        // fsubprocesopuntoscriticos records which kind of request is pending, and the reply
        // handler reads it back.
        if (json!=null){
            ((iActividadCMD) getActivity()).addElParametro("json",json);
            ((iActividadCMD) getActivity()).addElParametro("subopcion", String.valueOf(constantes.tprocesomantenimiento.add.ordinal()));
            fsubprocesopuntoscriticos = constantes.tprocesomantenimiento.add;
        }else {
            ((iActividadCMD) getActivity()).addElParametro("subopcion", String.valueOf(constantes.tprocesomantenimiento.lista.ordinal()));
            fsubprocesopuntoscriticos= constantes.tprocesomantenimiento.lista;
        }
        ((iActividadCMD) getActivity()).ejecutaElComando("236", this);
    }



    /**
     * Swaps the icon together with the enabled state, and changes nothing while the button is not
     * VISIBLE.
     */
    protected void setEnableDisableBotonNuevoRegistro( boolean habilita){
        //el boton nuevoregistro es opcional, puede no estar en algunos casos
        if (btnnuevoregistro.getVisibility() == View.VISIBLE) {
            btnnuevoregistro.setEnabled(habilita);
            if (habilita)
                btnnuevoregistro.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_mas_2, 0, 0, 0);
            else
                btnnuevoregistro.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_mas_2_disabled, 0, 0, 0);
        }
    }


    /**
     * Runs for every reply. It re-enables the new-record button and stops the refresh spinner even
     * on errors, then handles command 236 here and passes other commands to the base class.
     */
    @Override
    public void resultadoComando(JSONObject Resultado) {
        setEnableDisableBotonNuevoRegistro(true);
        swipeRefreshLayout.setRefreshing(false);
        if (contextoApp.hayErrores())
            contextoApp.showAlertDialog(contextoApp.getTextoError(), getActivity());
        else if (contextoApp.getComandoEntrada().equals("236")){
            // Only the first element of the data array is read, and the table is built from it.
            if (contextoApp.getHayArrayJSon()) {
                try {
                    JSONObject unRegistro = contextoApp.getData().getJSONObject(0);
                    fregistrospuntoscriticos = new CTTableFieldList("trprodtrabpuncriti", null, unRegistro);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    contextoApp.showAlertDialog(getActivity().getResources().getString(R.string.errorformatojson) + " frgMtoDiagnosisCertificadoProductos: error:0002", getActivity());
                }
            }
            // The checklist opens only after a list request, so a save does not reopen it.
            if(fsubprocesopuntoscriticos == constantes.tprocesomantenimiento.lista)
                showAddPuntosCriticos(fidtrabajos, fidarticulosSeleccionado);
        }else
            super.resultadoComando(Resultado);
        // Resetting to lista means a later swipe refresh lists products instead of repeating an
        // add or delete.
        festadoproceso = constantes.tprocesomantenimiento.lista;
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Each row shows the article, quantity, unit and concept; the registration, lots, pests
        // and critical-point sections of the shared row layout are hidden.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaproductostrabajo) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View vista) {
                vista.findViewById(R.id.llregistro).setVisibility(View.GONE);
                vista.findViewById(R.id.lllotes).setVisibility(View.GONE);
                vista.findViewById(R.id.llbichos).setVisibility(View.GONE);

                vista.findViewById(R.id.llpuntocritico).setVisibility(View.GONE);

                TextView tvnombreproducto =  (TextView) vista.findViewById(R.id.tvnombreproducto);
                TextView tvcantidad =  (TextView) vista.findViewById(R.id.tvcantidad);
                TextView tvundmedidas =  (TextView) vista.findViewById(R.id.tvundmedidas);
                TextView tvconcepto =  (TextView) vista.findViewById(R.id.tvconcepto);

                tvnombreproducto.setText(registro.getField("articulos").asString());
                // The quantity field is switched to float before reading, then shown with four
                // decimals, so 2.5 appears as "2.5000" in the default locale.
                registro.getField("cantidad").setType(CTField.typedata.ftfloat);
                tvcantidad.setText(String.format("%.04f",registro.getField("cantidad").asDouble()));
                tvundmedidas.setText(registro.getField("undmedidas").toString());
                tvconcepto.setText(registro.getField("dddconceptos").asString());
            }

            @Override
            protected int getIdImageView() {
                // Zero is returned for both the image and OK-icon ids.
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }
        };
    }

    /**
     * The four Boolean capability hooks below return null rather than true or false.
     */
    @Override
    public Boolean filtrable() {
        return null;
    }

    @Override
    public Boolean borrable() {
        return null;
    }

    @Override
    public Boolean editable() {
        return null;
    }

    @Override
    public Boolean lupafiltrable() {
        return null;
    }

    /**
     * Filtering, progress updates and cancellation have empty handlers in this fragment.
     */
    @Override
    public void filtro(String filtro) {

    }

    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

    }
}
