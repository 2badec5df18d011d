/*
 * Shows and edits one work record fetched from the server, split across tab fragments. onCreate
 * takes the record id and a read-only flag from the intent, or the id from saved state, and sends
 * command 220. The 220 reply, handled in onProcessFinish, builds fRegistro and only then the tabs
 * and title, and may send command 308 when a local table is missing. Saving makes three fragments
 * write into the shared record, then sends it as JSON with command 221, whose reply closes the
 * screen. Fragments reach the record and the read-only flag through getRegistro and
 * getSoloLectura.
 */
package com.teltemex.erp.actividadesErp.Trabajo;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadBase;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.tablas.mantenimientos.CActualizaMtosEnBD;
import com.teltemex.erp.bdcom.tablas.trabajo.CTrabajo;
import com.teltemex.erp.fragmentos.Trabajo.frgAplicadorestrabajo;
import com.teltemex.erp.fragmentos.Trabajo.frgConceptostrabajo;
import com.teltemex.erp.fragmentos.Trabajo.frgIncidenciastrabajo;
import com.teltemex.erp.fragmentos.Trabajo.frgObservacionesTrabajo;
import com.teltemex.erp.fragmentos.Trabajo.frgOtrosConceptos;
import com.teltemex.erp.fragmentos.Trabajo.frgProductostrabajo;
import com.teltemex.erp.fragmentos.Trabajo.frgTrabajo;
import com.teltemex.erp.fragmentos.frgErrorComunicacion;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

public class MtoTrabajo extends actividadBase implements View.OnClickListener {

    /**
     * Tab captions; inicializaVista reads indices 0 to 6, so the array needs at least seven
     * entries.
     */
    private String[] fTabs;
    private Button fbgrabar, fbsalir;
    private Integer fidtrabajos;
    /**
     * Null until a 220 reply arrives; the tab title and the save path both read it.
     */
    private CTrabajo fRegistro;
    /**
     * When true the save button stays hidden and the exit button is shown as a back button.
     */
    private Boolean fViendoRegistro  = false;
    private ActionBar.Tab tabTrabajo, tabObservaciones, tabProductos, tabAplicadores, tabConceptos, tabOtrosConceptos, tabIncidencias;
    private Fragment fragmentoTrabajo, fragmentoObservaciones, fragmentoProductos, fragmentoAplicadores, fragmentoConceptos, fragmentoOtrosConceptos,
            fragmentoIncidencias;

    public Boolean getSoloLectura() { return fViendoRegistro; }
    public CTrabajo getRegistro() { return fRegistro; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs read fRegistro, which only the 220 reply sets, so they are built again by
        // inicializaVista rather than restored.
        super.onCreate(null);
        setContentView(R.layout.activity_mto_trabajo);

        // Both buttons stay hidden until escondeBotonGrabar runs after a 220 reply or an error.
        fbgrabar = (Button) findViewById(R.id.idbotongrabar);
        fbgrabar.setVisibility(View.GONE);
        fbgrabar.setOnClickListener(this);

        fbsalir = (Button) findViewById(R.id.idbotonsalir);
        fbsalir.setVisibility(View.GONE);
        fbsalir.setOnClickListener(this);

        setTitle(R.string.trabajo);
        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                // Both extras arrive as Strings and are parsed; Boolean.parseBoolean gives true
                // only for "true" in any case, and false for anything else including null.
                fidtrabajos = Integer.parseInt(extras.getString("idtrabajos"));
                fViendoRegistro = Boolean.parseBoolean(extras.getString("mtosolover"));
            } else {
                Utilidades.muestraMensajeToast(this, getResources().getString(R.string.errorparametroentrada) + " Trabajos: 001");
            }
        } else {
            // The job id is read back from saved state, stored as a String.
            fidtrabajos = Integer.parseInt((String) savedInstanceState.getSerializable("idtrabajos"));
            // The read-only flag comes from the intent again, since only the id is saved.
            fViendoRegistro = Boolean.parseBoolean(getIntent().getStringExtra("mtosolover"));
        }

        fTabs = getResources().getStringArray(R.array.listaopcionesmtotrabajo);
        // The tabs and buttons appear only once the reply to this command reaches onProcessFinish.
        ejecutaComando220();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fidtrabajos != null) {
            // Stored as a String, matching the cast when onCreate reads it back.
            outState.putString("idtrabajos", fidtrabajos.toString());
        }
    }

    /**
     * Called only from the 220 branch of onProcessFinish, after fRegistro is set. When the profile
     * id from contextoApp equals 3, the products and applicators fragments are not created and
     * their tabs get no listener and are not added, so five tabs show instead of seven.
     */
    private void inicializaVista()
    {
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Drawable colorDrawable = ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null);
        actionBar.setStackedBackgroundDrawable(colorDrawable);

        tabTrabajo = actionBar.newTab().setText(fTabs[0]);
        tabObservaciones = actionBar.newTab().setText(fTabs[1]);
        tabProductos = actionBar.newTab().setText(fTabs[2]);
        tabAplicadores = actionBar.newTab().setText(fTabs[3]);
        tabConceptos = actionBar.newTab().setText(fTabs[4]);
        tabOtrosConceptos = actionBar.newTab().setText(fTabs[5]);
        tabIncidencias = actionBar.newTab().setText(fTabs[6]);

        fragmentoTrabajo = new frgTrabajo();
        fragmentoObservaciones = new frgObservacionesTrabajo();
        if (contextoApp.getIdtiposperfilweb()!=3) {
            fragmentoProductos = new frgProductostrabajo();
            fragmentoAplicadores = new frgAplicadorestrabajo();
        }
        fragmentoConceptos = new frgConceptostrabajo();
        fragmentoOtrosConceptos = new frgOtrosConceptos();
        fragmentoIncidencias = new frgIncidenciastrabajo();

        tabTrabajo.setTabListener(new MtoTrabajoTabListener(fragmentoTrabajo));
        tabObservaciones.setTabListener(new MtoTrabajoTabListener(fragmentoObservaciones));
        if (contextoApp.getIdtiposperfilweb()!=3) {
            tabProductos.setTabListener(new MtoTrabajoTabListener(fragmentoProductos));
            tabAplicadores.setTabListener(new MtoTrabajoTabListener(fragmentoAplicadores));
        }
        tabConceptos.setTabListener(new MtoTrabajoTabListener(fragmentoConceptos));
        tabOtrosConceptos.setTabListener(new MtoTrabajoTabListener(fragmentoOtrosConceptos));
        tabIncidencias.setTabListener(new MtoTrabajoTabListener(fragmentoIncidencias));

        actionBar.addTab(tabTrabajo);
        actionBar.addTab(tabObservaciones);
        if (contextoApp.getIdtiposperfilweb()!=3) {
            actionBar.addTab(tabProductos);
            actionBar.addTab(tabAplicadores);
        }
        actionBar.addTab(tabConceptos);
        actionBar.addTab(tabOtrosConceptos);
        actionBar.addTab(tabIncidencias);

        //Ajustar el titulo
        CTFieldList lTFieldList = (CTFieldList) fRegistro.getTrabajo().getFields().get(0);
        // The title joins idtratamientos from the record's first field list with the titulo field
        // of the first client row, e.g. "id: 12 > <titulo>"; without that field the plain title is
        // used.
        CTField lField = lTFieldList.getField("idtratamientos");
        if (lField != null) {
            setTitle("id: " + lField.toString() + " > "
                    + fRegistro.getCliente().getFieldByNameFromIndex(0, "titulo").asString());
        } else {
            setTitle(getResources().getString(R.string.trabajo));
        }
        // Passing false shows the save button unless the screen is read-only.
        escondeBotonGrabar(false);
    }

    /**
     * Handles every server reply. It needs JSON present and hayErrores false, then branches on the
     * echoed command id. 220 builds the record and view, 221 closes the screen after a successful
     * save, and 308 hands the data to CActualizaMtosEnBD for the local tables; other ids do
     * nothing. An exception here shows an alert only, without the error fragment.
     */
    @Override
    protected void onProcessFinish(JSONObject json) {
        Boolean lBool;
        if (contextoApp.getHayJSON()) {
            try {
                lBool = hayErrores();
                if (lBool == false) {
                    int lIdComandoEntrada = Integer.parseInt(contextoApp.getComandoEntrada());
                    switch (lIdComandoEntrada) {
                        case 220:
                            if (contextoApp.getHayArrayJSon()) {
                                fRegistro = new CTrabajo(contextoApp.getData());
                                inicializaVista();
                                // Runs after the tabs are built, so a missing local table triggers
                                // a 308 request without a progress indicator while the view is
                                // already usable.
                                existeTablasDiagnosis();
                            } else {
                                muestraFragmentoError();
                                showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " error:MtoTrabajo:004");
                            }
                            break;
                        case 221:
                            finish();
                            break;
                        case 308:
                            new CActualizaMtosEnBD(this, contextoApp.getData());
                            break;
                    }
                } else {
                    muestraFragmentoError();
                    showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " error:MtoTrabajo:002 Error JSONARRAY");
                }
            } catch (Exception e) {
                showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " error:MtoTrabajo:003 Error JSONARRAY");
            }
        } else {
            muestraFragmentoError();
            showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " error:MtoTrabajo:001");
        }
    }

    /**
     * Only trpuntoscriticos is checked, and the database is closed on both branches before any
     * command is sent.
     */
    private void existeTablasDiagnosis()
    {
        CActualizaMtosEnBD lActualizaMtos = new CActualizaMtosEnBD(this);
        if (!lActualizaMtos.existTable("trpuntoscriticos")
                ) {
            lActualizaMtos.closeBD();
            ejecutaComandoActualizaTablasLocales(false);
        } else {
            lActualizaMtos.closeBD();
        }
    }

    /**
     * Sends command 308 with subopcion 1; its reply is handled by the 308 branch of
     * onProcessFinish.
     */
    private void ejecutaComandoActualizaTablasLocales(boolean showprogress) {

        prepararComando();
        showProgress(showprogress);

        try {
            addParametroContextoHttp("subopcion", "1");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        executeCommand("308");
    }

    /**
     * Puts the communication-error fragment into the content area and switches the buttons to
     * back-only mode.
     */
    private void muestraFragmentoError()
    {
        escondeBotonGrabar(true);
        frgErrorComunicacion fragmento = new frgErrorComunicacion();
        getFragmentManager().beginTransaction().replace(R.id.fragmento_trabajos, fragmento).commit();
    }

    /**
     * A true si forces the read-only layout. The exit button is made visible on every call, and
     * once switched to back its text and icon are never switched back.
     */
    private void escondeBotonGrabar(Boolean si)
    {
        if (si ||fViendoRegistro)
        {
            fbgrabar.setVisibility(View.GONE);
            fbsalir.setText(getString(R.string.volver));
            fbsalir.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_volver , 0, 0, 0);

        } else {
            fbgrabar.setVisibility(View.VISIBLE);
        }
        fbsalir.setVisibility(View.VISIBLE);
    }

    private void ejecutaComando220()
    {
        // prepararComando comes first so the parameter added next belongs to this command; a
        // failure adding it is shown as a toast, but the command is still sent.
        prepararComando();

        try {
            addParametroContextoHttp("idtrabajos", fidtrabajos.toString());
        }catch (Exception e)
        {
            e.printStackTrace();
            Utilidades.muestraMensajeToast(this, e.getMessage());
        }
        executeCommand("220");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These three fragments write their edits into the shared record before it is serialised.
        // The casts rely on the fragments created by inicializaVista, and the save button is only
        // shown after that method runs.
        if (id == R.id.idbotongrabar) {
            ((frgTrabajo) fragmentoTrabajo).saveData();
            ((frgObservacionesTrabajo) fragmentoObservaciones).saveData();
            ((frgOtrosConceptos) fragmentoOtrosConceptos).saveData();
            ejecutaComando221();
        } else if (id == R.id.idbotonsalir) {
            finish();
        }
    }

    /**
     * Sends the id and the whole record as JSON; the screen closes only when the 221 reply passes
     * the error checks in onProcessFinish.
     */
    private void ejecutaComando221()
    {
        prepararComando();
        try {
            addParametroContextoHttp("idtrabajos", fidtrabajos.toString());
            addParametroContextoHttp("json", fRegistro.getJSONString());
        }catch (Exception e)
        {
            e.printStackTrace();
            Utilidades.muestraMensajeToast(this, e.getMessage());
        }
        executeCommand("221");
    }

    /**
     * Each tab puts its own fragment instance into fragmento_trabajos when selected and removes it
     * when another tab is chosen. Reselecting does nothing, and the same instances are reused on
     * every switch.
     */
    private class MtoTrabajoTabListener implements ActionBar.TabListener {

        Fragment fragment;

        public MtoTrabajoTabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.replace(R.id.fragmento_trabajos, fragment);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.remove(fragment);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
