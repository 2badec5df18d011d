/*
 * Hosts one list screen, chosen by an integer option passed in the starting intent, and puts a
 * text filter bar above it. onCreate reads the intent extras into fields and wires the filter
 * views. cargaFragmento then builds the matching list fragment, swaps it into the frame container
 * and keeps it as fragmentoCMD when it implements iFragmentoCMD. The filter bar reaches the list
 * only through fragmentoCMD: filtrable decides whether the bar is shown, and lupafiltrable decides
 * whether filtering runs on each keystroke or only when the search icon is tapped. Leaving through
 * the home arrow ends the activity with RESULT_OK and an estadolistado flag of false.
 */
package com.teltemex.erp.actividadesErp;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.fragmentos.Albaranes.frgListaAlbaranes;
import com.teltemex.erp.fragmentos.Articulos.frgListaArticulosAlma;
import com.teltemex.erp.fragmentos.Citas.frgListaCitas;
import com.teltemex.erp.fragmentos.Citas.frgListaPacientesCitasGrupos;
import com.teltemex.erp.fragmentos.Clientes.frgListaClientes;
import com.teltemex.erp.fragmentos.Facturas.frgListaFacturas;
import com.teltemex.erp.fragmentos.Locales.frgListaLocalesCliente;
import com.teltemex.erp.fragmentos.Oportunidades.frgListaOportunidades;
import com.teltemex.erp.fragmentos.Pedidos.frgListaPedidos;
import com.teltemex.erp.fragmentos.Presupuestos.frgListaPresupuestos;
import com.teltemex.erp.fragmentos.RecaudacionVending.frgListaRecaudacionVending;
import com.teltemex.erp.fragmentos.RecaudacionVending.frgListaReposicionVending;
import com.teltemex.erp.fragmentos.Tratamientos.frgListaTratamientos;
import com.teltemex.erp.fragmentos.frgErrorComunicacion;
import com.teltemex.erp.fragmentos.gestionDocumental.frgListaDocumentos;
import com.teltemex.erp.fragmentos.gestionDocumental.frgListaGDObjetos;
import com.teltemex.erp.fragmentos.recibos.frgRecibosClientes;
import com.teltemex.interfaces.iFragmentoCMD;

import org.json.JSONObject;

public class actividadLista extends actividadBaseFragmentos {

    private ActionBar actionBar;

    /**
     * List code read from "opcionlista". It stays 0 when that extra is absent or no extras arrive,
     * and 0 matches no case, so cargaFragmento then reports an unknown list type.
     */
    private int fopcion;
    /**
     * Origin entity and object ids, defaulting to 0. They are passed only to the fragments built
     * for cases 9, 14, 19, 20, 21, 27 and 28.
     */
    private int fidentiadesorigen = 0;
    private int fidobjetoorigen = 0;
    private int fidobjeto;
    private String ftituloobjeto;
    private int fidobjeto2;
    private String ftituloobjeto2;
    /**
     * The third id and title are not parameters of cargaFragmento; the cases that need them read
     * these fields directly.
     */
    private int fidobjeto3;
    private String ftituloobjeto3;

    /**
     * Filter bar container and its two icons; cargaFragmento shows or hides the bar and the search
     * icon for each loaded list.
     */
    private LinearLayout fllfiltrado;
    private ImageView fiviconocancelarfiltro;
    private ImageView fivbuscarfiltro;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        Bundle extras = null;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_main);

        // Intent extras are read on every creation. When state is restored, the list is built
        // again from them and replaces the one the system restored, so the filter bar is linked
        // to the list on screen.
        extras = getIntent().getExtras();
        // Without extras every field keeps its default, so fopcion is 0 and no list fragment is
        // created.
        if(extras != null)
        {
            fopcion = extras.getInt("opcionlista");
            fidentiadesorigen = extras.getInt("identidadesorigen",0);
            fidobjetoorigen = extras.getInt("idobjetoorigen",0);
            fidobjeto = extras.getInt("idobjeto",0);
            ftituloobjeto = extras.getString("tituloobjeto","");
            fidobjeto2 = extras.getInt("idobjeto2",0);
            ftituloobjeto2 = extras.getString("tituloobjeto2","");
            fidobjeto3 = extras.getInt("idobjeto3",0);
            ftituloobjeto3 = extras.getString("tituloobjeto3","");
        } else {
            // The suffix identifies this screen in the message. Execution continues, and with
            // fopcion at 0 cargaFragmento later shows its own alert for type 0.
            Utilidades.muestraMensajeToast(this,getResources().getString(R.string.errorparametroentrada) + " Listas: 001");
        }

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Runs before the fragment is loaded, so fragmentoCMD may not yet refer to the new list.
        // cargaFragmento calls configuraLupaFiltro again once it does.
        configuraFiltro();

        cargaFragmento(extras, fopcion, fidobjeto, ftituloobjeto, fidobjeto2, ftituloobjeto2);

        //elimina el teclado virtual del textbox al iniciar la actividad
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                );
    }

    /**
     * Binds the filter views and their listeners. Each listener reads fragmentoCMD when it fires,
     * so it reaches whichever list cargaFragmento loaded last.
     */
    private void configuraFiltro() {

        fllfiltrado = (LinearLayout)findViewById(R.id.llfiltrado);
        ftvfiltro = (EditText)findViewById(R.id.tvfiltro);
        fiviconocancelarfiltro = (ImageView)findViewById(R.id.iviconocancelarfiltro);
        fivbuscarfiltro = (ImageView)findViewById(R.id.ivbuscarfiltro);

        configuraLupaFiltro();

        ftvfiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fragmentoCMD != null) {
                    if (fragmentoCMD.filtrable()) {
                        // In search-icon mode, typing only edits the text; the list is filtered
                        // when fivbuscarfiltro is tapped.
                        if (!fragmentoCMD.lupafiltrable()) fragmentoCMD.filtro(ftvfiltro.getText().toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fiviconocancelarfiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string is then passed to filtro explicitly, because in search-icon
                // mode the text change alone does not reach the list.
                ftvfiltro.setText("");
                fragmentoCMD.filtro(ftvfiltro.getText().toString());
                ftvfiltro.clearFocus();
                Utilidades.escondetecladofragment(v.getContext(), v);
            }
        });
        fivbuscarfiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the current text in one call, then drops focus and hides the keyboard so
                // the filtered list is fully visible.
                fragmentoCMD.filtro(ftvfiltro.getText().toString());
                ftvfiltro.clearFocus();
                Utilidades.escondetecladofragment(v.getContext(), v);
            }
        });
    }

    /**
     * Shows the search icon only for lists that filter on demand. With no command fragment set,
     * the icon keeps its current visibility.
     */
    private void configuraLupaFiltro() {

        if (fragmentoCMD != null) {
            if (fragmentoCMD.lupafiltrable()) {
                fivbuscarfiltro.setVisibility(View.VISIBLE);
            } else if (!fragmentoCMD.lupafiltrable()){
                fivbuscarfiltro.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks a fragment by option code, commits it into frame_container and adapts the filter bar
     * to it. Most cases forward the id and title pairs; a few read extras directly. Code -1 shows
     * the communication error screen, and an unmatched code creates nothing and raises an alert.
     */
    public void cargaFragmento(Bundle extras, int opcionFragmento, int idobjeto, String tituloobjeto, int idobjeto2, String tituloobjeto2) {

        Fragment fragment = null;
        // Cleared first so that a fragment that does not implement iFragmentoCMD leaves no
        // reference to the previous list.
        fragmentoCMD = null;
        String tagFragmento = "";

        // The error fragment path skips the title and filter bar setup further down.
        if (opcionFragmento == -1) {
            fragment = new frgErrorComunicacion();
        } else {

            switch (opcionFragmento) {
                case 9:
                    fragment = frgListaOportunidades.newInstance(fidentiadesorigen, fidobjetoorigen, idobjeto, tituloobjeto, idobjeto2, tituloobjeto2, fidobjeto3, ftituloobjeto3);
                    break;
                case 6:
                    fragment = frgListaClientes.newInstance(idobjeto, tituloobjeto);
                    break;
                case 7:
                    fragment = frgListaLocalesCliente.newInstance(idobjeto, tituloobjeto, idobjeto2, tituloobjeto2);
                    break;
                case 99:
                    fragment = frgListaArticulosAlma.newInstance(idobjeto, tituloobjeto);
                    break;
                case 14:
                    fragment = frgListaPresupuestos.newInstance(fidentiadesorigen, fidobjetoorigen, idobjeto, tituloobjeto, idobjeto2, tituloobjeto2, fidobjeto3, ftituloobjeto3);
                    break;
                case 15:
                    fragment = frgListaTratamientos.newInstance(idobjeto, tituloobjeto, idobjeto2, tituloobjeto2, fidobjeto3, ftituloobjeto3);
                    break;
                case 19:
                    fragment = frgListaPedidos.newInstance(fidentiadesorigen, fidobjetoorigen, idobjeto, tituloobjeto, idobjeto2, tituloobjeto2, fidobjeto3, ftituloobjeto3);
                    break;
                case 20:
                    fragment = frgListaAlbaranes.newInstance(fidentiadesorigen, fidobjetoorigen, idobjeto, tituloobjeto, idobjeto2, tituloobjeto2, fidobjeto3, ftituloobjeto3);
                    break;
                case 21:
                    // With an "idalbaclic" extra the invoice list is built for that id instead of
                    // from the id and title pairs.
                    if (Utilidades.existsKeyInBundle(extras, "idalbaclic")) {
                        int idalbaclic = extras.getInt("idalbaclic");
                        fragment = frgListaFacturas.newInstanceFacturasAlbaran(fidentiadesorigen, fidobjetoorigen, idalbaclic, idobjeto, tituloobjeto);
                    } else {
                        fragment = frgListaFacturas.newInstance(fidentiadesorigen, fidobjetoorigen, idobjeto, tituloobjeto, idobjeto2, tituloobjeto2, fidobjeto3, ftituloobjeto3);
                    }
                    break;
                case 3:
                    fragment = frgRecibosClientes.newInstance(idobjeto, tituloobjeto, idobjeto2, tituloobjeto2, fidobjeto3, ftituloobjeto3);
                    break;
                case 22:
                    fragment = frgRecibosClientes.newInstanceRecibosFactura(idobjeto, tituloobjeto, idobjeto2, tituloobjeto2);
                    break;
                case 25:
                    fragment = frgListaCitas.newInstance(idobjeto, tituloobjeto);
                    // Only cases 25 and 25001 give the fragment a tag; every other list is added
                    // with an empty tag.
                    tagFragmento = "FRG_LISTA_CITAS";
                    break;
                case 27:
                    fragment = frgListaRecaudacionVending.newInstance(fidentiadesorigen, fidobjetoorigen, idobjeto2, tituloobjeto2);
                    break;
                case 28:
                    fragment = frgListaReposicionVending.newInstance(fidentiadesorigen, fidobjetoorigen, tituloobjeto, idobjeto);
                    break;
                case 25001:
                    fragment = frgListaPacientesCitasGrupos.newInstance(idobjeto, tituloobjeto);
                    tagFragmento = "FRG_LISTA_PACITASGRUPOS";
                    break;
                case 1001:
                    // Each key falls back to -1 when absent, unlike the fields, which default to
                    // 0. For example, with no "idobjeto" extra, fidobjeto is 0 but iidobjeto is
                    // -1.
                    int identidades = (Utilidades.existsKeyInBundle(extras, "identidades") ? extras.getInt("identidades") : -1);
                    int iidobjeto = (Utilidades.existsKeyInBundle(extras, "idobjeto") ? extras.getInt("idobjeto") : -1);
                    int idsubentidades = (Utilidades.existsKeyInBundle(extras, "idsubentidades") ? extras.getInt("idsubentidades") : -1);
                    int idsubobjeto = (Utilidades.existsKeyInBundle(extras, "idsubobjeto") ? extras.getInt("idsubobjeto") : -1);
                    boolean mostrarsoloversubobjeto = (Utilidades.existsKeyInBundle(extras, "mtosolover") ? extras.getBoolean("mtosolover") : false);
                    fragment = frgListaDocumentos.newInstance(identidades, iidobjeto, idsubentidades, idsubobjeto, mostrarsoloversubobjeto);
                    break;
                case 18:
                    fragment = frgListaGDObjetos.newInstance();
                    break;
                default:
                    break;
            }
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever list was in the container before adding the new one.
            fragmentTransaction.replace(R.id.frame_container, fragment, tagFragmento);
            fragmentTransaction.commit();

            // Only fragments implementing iFragmentoCMD drive the filter bar; for any other
            // fragment the bar is hidden below.
            if (fragment instanceof iFragmentoCMD) fragmentoCMD = (iFragmentoCMD) fragment;

            if (opcionFragmento != -1) {
                // Sets the title to the loading string; nothing in this class replaces it
                // afterwards.
                setTitle(getResources().getString(R.string.cargando));

                if (fragmentoCMD != null) {
                    if (fragmentoCMD.filtrable())
                        fllfiltrado.setVisibility(View.VISIBLE);
                    else
                        fllfiltrado.setVisibility(View.GONE);
                } else {
                    fllfiltrado.setVisibility(View.GONE);
                }

                // Repeated here because the call in configuraFiltro ran before this fragment
                // existed.
                configuraLupaFiltro();
            }
        } else {
            // Example: an option of 5 matches no case, so the log entry and the dialog both end
            // with "Tipo: 5".
            String msge = "actividadLista - No hay un tipo de lista asociado y no se ha creado el fragmento > Tipo: " + String.valueOf(opcionFragmento);
            Log.e("Fragmentos", msge);
            showAlertDialog(msge);
        }
    }

    /**
     * Sends the flag back to the caller under "estadolistado" with RESULT_OK and closes the
     * screen. The result code is RESULT_OK whether or not anything changed.
     */
    protected void devuelveResultado(Boolean cambios) {

        Intent intent = new Intent();
        intent.putExtra("estadolistado", cambios);
        setResult(RESULT_OK, intent);
        finish();
    }

    //region Métodos SuperTask

    @Override
    protected void onProgressUpdateBar(Integer progreso) {
        // Each of these overrides only forwards to actividadBaseFragmentos, so progress, cancel
        // and finish handling are those of the base class.
        super.onProgressUpdateBar(progreso);
    }

    @Override
    protected void onProcessCancel() {
        super.onProcessCancel();
    }

    @Override
    protected void onProcessFinish(JSONObject res) {
        super.onProcessFinish(res);
    }

    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this screen contributes no menu entries of its
        // own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate lands here and reports no changes to the caller.
            case android.R.id.home:
                devuelveResultado(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getIDFrameContainer() {
        // The same container id that cargaFragmento replaces into, so the base class and this
        // activity refer to one frame.
        return R.id.frame_container;
    }
}
