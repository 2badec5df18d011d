/*
 * Drives the main screen after login: it sends command 200 through the inherited executeCommand
 * and turns the first record of the reply into the table of allowed options, which
 * configuraActividad maps into navigation drawer entries and static lists of visible titles and
 * ids. Picking an entry makes displayView swap a list fragment into the frame container and wire
 * the filter bar to it. Command 300 refreshes master data and then chains into 200 again. Each
 * request sets proceso first, because onProcessFinish dispatches replies by that state. Static
 * getters expose the option checks, application context and last known location.
 */
package com.teltemex.erp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.Erp.cInformacionEmpresa;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.Splash.SplashEmpresas;
import com.teltemex.erp.actividadesErp.actividadBaseFragmentos;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.mantenimientos.CActualizaMtosEnBD;
import com.teltemex.erp.fragmentos.Albaranes.frgListaAlbaranes;
import com.teltemex.erp.fragmentos.Articulos.frgListaArticulos;
import com.teltemex.erp.fragmentos.Articulos.frgListaArticulosTrabajos;
import com.teltemex.erp.fragmentos.CapturaMultimedia.frgCapturaMultimedia;
import com.teltemex.erp.fragmentos.Citas.frgListaCitas;
import com.teltemex.erp.fragmentos.Clientes.frgListaClientes;
import com.teltemex.erp.fragmentos.Facturas.frgListaFacturas;
import com.teltemex.erp.fragmentos.Gastos.frgListaGastos;
import com.teltemex.erp.fragmentos.Intermediarios.frgListaIntermediarios;
import com.teltemex.erp.fragmentos.Locales.frgListaLocalesCliente;
import com.teltemex.erp.fragmentos.Notificaciones.frgListaNotificaciones;
import com.teltemex.erp.fragmentos.Oportunidades.frgListaOportunidades;
import com.teltemex.erp.fragmentos.Pacientes.frgListaPacientes;
import com.teltemex.erp.fragmentos.Pedidos.frgListaPedidos;
import com.teltemex.erp.fragmentos.Presupuestos.frgListaPresupuestos;
import com.teltemex.erp.fragmentos.Trabajo.frgListadoTrabajos;
import com.teltemex.erp.fragmentos.Tratamientos.frgListaTratamientos;
import com.teltemex.erp.fragmentos.Trcostesvehiculo.frgListaTrcostesvehiculo;
import com.teltemex.erp.fragmentos.Utilidades.frgUtilidadesAdministracion;
import com.teltemex.erp.fragmentos.frgErrorComunicacion;
import com.teltemex.erp.fragmentos.listatareas.frgListaTareas;
import com.teltemex.erp.fragmentos.recibos.frgRecibosClientes;
import com.teltemex.erp.fragmentos.recibos.frgRecibosSubcontratas;
import com.teltemex.erp.fragmentos.recibos.frgRecibosTrabajos;
import com.teltemex.erp.menu.main.MainElementoMenu;
import com.teltemex.erp.menu.main.MainElementoMenuAdaptador;
import com.teltemex.erp.preferencias.ConfigMenu;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.FileUtils;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iFragmentoCMD;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the fragment-hosting base activity, which supplies executeCommand, prepararComando, the
 * fragmentoCMD and ftvfiltro fields, and the default reply handling that onProcessFinish bypasses
 * for commands 200 and 300.
 */
public class mainPlagiser extends actividadBaseFragmentos
{
    /**
     * Values of proceso that name the request in flight, so a reply can be routed to the login
     * handling or the master-refresh handling; 0 means idle.
     */
    private static final int    c_procesoreposo=0;
    private static final int    c_procesologin=1;
    private static final int    c_procesorefrescarmtos=2;

    private int proceso = c_procesoreposo;  //0 es el estado de reposo, para saber qué procesos hacer cuando acaba un proceso xej tipo login o otro tipo como el refrescar.

    private TextView  tvagedumcom;
    private ImageView ivlogoagora;
    /**
     * Company id and title read from the preferences in onCreate; the id "0" is treated throughout
     * as no company assigned, which blocks the menu, the company title and the company info.
     */
    String fidempresa;
    String ftituloempresa;
    Preferencias _p;
    private ImageView fiviconocancelarfiltro;
    private ImageView fivbuscarfiltro;
    private LinearLayout fllfiltrado;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    /**
     * Entries shown in the drawer, rebuilt on every 200 reply: the allowed options first, then the
     * fixed entries appended by addConfiguracionSalir.
     */
    private ArrayList<MainElementoMenu> navDrawerItems;
    private MainElementoMenuAdaptador adapter;

    /**
     * Static access to the running instance, set in onCreate; setLastLocation uses it to scope its
     * location listener.
     */
    public static Activity getActivityMainPlagiser()
    {
        return factivity;
    }
    private static Activity factivity;

    /**
     * Last known position stored by setLastLocation; both coordinates stay 0.0 until a location
     * has been delivered.
     */
    public static double getLongitud()
    {
        return flongitud;
    }
    private static double flongitud;

    public static double getLatitud() {
        return flatitud;
    }
    private static double flatitud;

    /**
     * Allowed option records taken from the first element of the 200 reply's data; static so
     * existeOpcionEnPerfilWeb can be called without an instance.
     */
    private static CTTableFieldList fopcionesmovil;

    /**
     * Titles of every menu option from the main_menu resource array, indexed by menu position;
     * displayView uses that position to set the screen title.
     */
    private static String[]     navMenuTitles;

    /**
     * Titles and web option ids of the allowed options, filled in step by configuraActividad so
     * entry i of one list matches entry i of the other; they also hold allowed options that are
     * kept out of the drawer.
     */
    private static ArrayList<String> navMenuTitlesVisibles = new ArrayList<String>();
    /**
     * Copies the visible titles into a new array sized to the list, so callers cannot change the
     * static list through the result.
     */
    public static String[] getNavMenuTitlesVisibles()
    {
        String[] resultado = new String[navMenuTitlesVisibles.size()];

        resultado = navMenuTitlesVisibles.toArray(resultado);

        return resultado;
    }

    private static ArrayList<Integer> navMenuIdVisibles = new ArrayList<Integer>();
    /**
     * Linear search of the allowed web option ids; each Integer entry unboxes for the ==
     * comparison, so values compare by number. Returns false while the menu has not been built,
     * since the list starts empty and is cleared at each rebuild.
     */
    public static Boolean tieneAccesoA(int id)
    {
        Boolean resultado = false;

        for(int i=0; i<navMenuIdVisibles.size(); i++)
        {
            if(navMenuIdVisibles.get(i) == id)
            {
                resultado = true;
                break;
            }
        }

        return resultado;
    }

    /**
     * Icons parallel to navMenuTitles; loaded before the drawer is filled, recycled once the
     * adapter is set and then nulled, so cargaIconosMenu reloads it on the next rebuild.
     */
    private TypedArray          navMenuIcons;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Stored before anything else so the static getters and setLastLocation work as soon as
        // the activity exists.
        contextoapp = getApplicationContext();
        factivity = this;
        setContentView(R.layout.activity_main);

        // Preferences are read before creaEstructuraMenu, which builds the screen title from the
        // company id and title.
        _p = new Preferencias(this, true);
        fidempresa = _p.getIdEmpresa();
        ftituloempresa = _p.getTituloEmpresa();

        ivlogoagora = (ImageView) findViewById(R.id.ivlogoagora);
        tvagedumcom = (TextView) findViewById(R.id.tvagedumcom);

        // configuraFiltro and creaEstructuraMenu run before any displayView call below, because
        // displayView touches the filter bar, the drawer list and the drawer layout.
        configuraFiltro();

        creaEstructuraMenu(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // Launch extras decide the start: without profile data the error fragment is shown; with
        // it, command 200 loads the menu unless the previous step was cancelled by timeout, in
        // which case no menu request is sent and the drawer gets no entries.
        if(extras.getBoolean("haydatosperfilentrada")==false)
            displayView(-1, -1);
        else
        {
            if(extras.getBoolean("canceladoportimeout") == false)
                ejecutaComando200();    //Carga de las opciones de trabajo del menu principal
        }

        //Peticion de los permisos
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                        Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_NUMBERS,
                        Manifest.permission.READ_SMS},
                100);
	}
    /**
     * Handles the answer to request code 100 made in onCreate. The eleven permissions were
     * requested in a fixed order and grantResults follows that order, so indexes 0 to 10 are
     * checked; one denial, or an empty result as when the request is interrupted, shows a single
     * toast and nothing else changes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            if (!(grantResults.length > 0)
                    ||
                    grantResults[0] == PackageManager.PERMISSION_DENIED ||
                    grantResults[1] == PackageManager.PERMISSION_DENIED ||
                    grantResults[2] == PackageManager.PERMISSION_DENIED ||
                    grantResults[3] == PackageManager.PERMISSION_DENIED ||
                    grantResults[4] == PackageManager.PERMISSION_DENIED ||
                    grantResults[5] == PackageManager.PERMISSION_DENIED ||
                    grantResults[6] == PackageManager.PERMISSION_DENIED ||
                    grantResults[7] == PackageManager.PERMISSION_DENIED ||
                    grantResults[8] == PackageManager.PERMISSION_DENIED ||
                    grantResults[9] == PackageManager.PERMISSION_DENIED ||
                    grantResults[10] == PackageManager.PERMISSION_DENIED) {
                Utilidades.muestraMensajeToast(this, getString(R.string.nohadadopermisosstorage));
            }
        }
    }
    /**
     * Shows the search icon only for fragments that filter on demand; when no command fragment is
     * active the icon keeps whatever visibility it had.
     */
    private void configuraLupaFiltro()
    {
        if(fragmentoCMD!=null && fragmentoCMD.lupafiltrable())
            fivbuscarfiltro.setVisibility(View.VISIBLE);
        else if(fragmentoCMD!=null && fragmentoCMD.lupafiltrable()==false)
            fivbuscarfiltro.setVisibility(View.GONE);
    }
    /**
     * Binds the filter bar views and its three triggers. Fragments that are filterable but not
     * lupa-filterable get the text on every keystroke; lupa-filterable ones wait for the search
     * icon. The cancel icon sends the emptied text at once for either kind.
     */
    private void configuraFiltro()
    {
        fllfiltrado = (LinearLayout) findViewById(R.id.llfiltrado);
        ftvfiltro = (EditText) findViewById(R.id.tvfiltro);

        fiviconocancelarfiltro = (ImageView) findViewById(R.id.iviconocancelarfiltro);
        fivbuscarfiltro = (ImageView) findViewById(R.id.ivbuscarfiltro);
        configuraLupaFiltro();

        ftvfiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {}

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {}

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
            {
                if(fragmentoCMD!=null && fragmentoCMD.filtrable() && fragmentoCMD.lupafiltrable()==false)
                    fragmentoCMD.filtro(ftvfiltro.getText().toString());
            }
        });
        fiviconocancelarfiltro.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The box is cleared before the filter call, so the fragment receives the empty
                // string read back from it.
                ftvfiltro.setText("");
                if(fragmentoCMD!=null)
                    fragmentoCMD.filtro(ftvfiltro.getText().toString());
                // Focus is cleared and the keyboard hidden after the filter call, in both icon
                // handlers, so the fragment is filtered before the input closes.
                ftvfiltro.clearFocus();
                Utilidades.escondetecladofragment(v.getContext(), v);
            }
        });
        fivbuscarfiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragmentoCMD!=null)
                    fragmentoCMD.filtro(ftvfiltro.getText().toString());
                ftvfiltro.clearFocus();
                Utilidades.escondetecladofragment(v.getContext(), v);
            }
        });
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_plagiser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle gets the first chance, so the home button opens and closes the drawer
        // instead of reaching the switch.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

		int id = item.getItemId();
		switch (id)
        {
            case R.id.action_settings:
                ejecutaConfiguracion();
                return true;
            // Restart starts the company splash screen and finishes this activity, so going back
            // does not return to this instance.
            case R.id.idbotonreiniciar:
                Intent intent = new Intent(this, SplashEmpresas.class);
                startActivity(intent);
                finish();
                return true;
            // Refresh sends command 300; its reply handler sends 200 afterwards, so the drawer is
            // rebuilt after the masters are stored.
            case R.id.idbotonrefrescarmtos:
                ejecutaComando300();    //Actualizar los otros maestros
                return true;
            case R.id.idbotonsalir:
                preguntaSalirAplicacion();
                return true;
            case R.id.idbtnborrarficherosgd:
                // Asks for confirmation first; on yes it deletes the files under the download
                // folder path from FileUtils, and the boolean result picks the success or the
                // error toast.
                new AlertDialog.Builder(this)
                                .setMessage(R.string.quieresborrarficherosdescargados)
                                .setIcon(R.drawable.ic_borrar)
                                .setTitle(R.string.borrar)
                                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if(FileUtils.deleteOnlyFiles(new File(FileUtils.getExternalDownload("/agora/").getAbsolutePath())))
                                            Utilidades.muestraMensajeToast(mainPlagiser.this, getString(R.string.procesoconcluido), Toast.LENGTH_SHORT);
                                        else
                                            Utilidades.muestraMensajeToast(mainPlagiser.this,getString(R.string.errorborrandoficheros));
                                    }
                                })
                                .setNegativeButton(R.string.cancelar, null).show();
                return true;
			default:
		        return super.onOptionsItemSelected(item);
		}
	}
    protected void onProgressUpdateBar(Integer values)
    {
        super.onProgressUpdateBar(values);
    }
    protected void onProcessCancel()
    {
        super.onProcessCancel();
    }
    /**
     * Replies to 200 and 300 skip the base class handling and go to procesarComandosVistaPlagiser;
     * any other reply goes only to the base class. A reply without cmdentrada throws in the first
     * try, leaves executeSuper true and reaches the base class; the second try then throws again
     * and does nothing.
     */
    @Override
    protected void onProcessFinish(JSONObject result)
    {
        boolean executeSuper = true;

        try
        {
            if(result.getString("cmdentrada").equals("300"))  executeSuper = false;
            if(result.getString("cmdentrada").equals("200"))  executeSuper = false;
        }
        catch (JSONException e) {}

        if(executeSuper)   super.onProcessFinish(result);

        try
        {
            //Comando propio que para la Splash porque es el resultado del Login y eso hay que leerlo y procesarlo en esta actividad
            if (result.getString("cmdentrada").equals("200"))
                procesarComandosVistaPlagiser(result);
            else if (result.getString("cmdentrada").equals("300"))
                procesarComandosVistaPlagiser(result);
        }
        catch (JSONException e) {}
    }
    /**
     * Routes a reply by the proceso state set when the request was sent, not by its command
     * string, and resets that state to idle in both handled cases. In the login state the reply is
     * read through contextoApp rather than from result.
     */
    private void procesarComandosVistaPlagiser(JSONObject result)
    {
        int codigo = c_procesoreposo;
        switch(this.proceso)
        {
            case c_procesologin:
                if (contextoApp.getHayJSON() == true)
                {
                    Boolean hayerrores = hayErrores();

                    if (hayerrores == false)  //No hay problemas, hay dato y entra a por ellos
                    {
                        if (contextoApp.getHayArrayJSon() == true) {
                            try {
                                // Only the first element of the data array is used; it replaces
                                // the previous option table after clearing it, so a repeated 200
                                // reply never merges old and new options.
                                JSONObject jsonArray = contextoApp.getData().getJSONObject(0);

                                if (fopcionesmovil != null)
                                {
                                    fopcionesmovil.clear();
                                    fopcionesmovil = null;
                                }
                                fopcionesmovil = new CTTableFieldList("opcionesmovil", null, jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                contextoApp.showAlertDialog(getResources().getString(R.string.errorformatojson) + " main: " + "error:0002", this);
                            }
                        }

                        // configuraActividad rebuilds the drawer items from the new table and
                        // returns 0, so the fixed entries added below start at position 0.
                        codigo = configuraActividad();
                    }
                    else    //Error
                    {
                        // The profile message is appended to the error text already held by
                        // contextoApp before the error view is shown.
                        contextoApp.setTextoErrorPersonalizado(contextoApp.getTextoError() + "\n" + getResources().getString(R.string.no_hay_opciones_de_menu_perfil_del_usuario) + " main: " + "error:0005");
                        displayView(-1, -1);
                    }
                }
                else
                {
                    showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " main: " + "error:0003");
                }
                // Runs in every login outcome, including the error paths where codigo keeps its
                // initial 0, so the adapter is set on the drawer list after each 200 reply.
                addConfiguracionSalir(codigo);
                this.proceso = c_procesoreposo;
                break;
            case c_procesorefrescarmtos:
                // A reply without data skips the update but still chains into 200, so the menu is
                // reloaded even when nothing was refreshed.
                if(result != null && result.isNull("data")== false)
                {
                    JSONArray jsonArray;
                    try
                    {
                        jsonArray = result.getJSONArray("data");
                        if(result.getString("cmdentrada").equals("300"))  // Los maestros
                        {
                            // The update is handed to the CActualizaMtosEnBD constructor with the
                            // data array; the instance is not kept afterwards.
                            CActualizaMtosEnBD cActualizaMtosEnBD = new CActualizaMtosEnBD(this, jsonArray);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        showAlertDialog(getResources().getString(R.string.errorformatojson));
                    }
                }
                this.proceso = c_procesoreposo;
                // Called after proceso is reset, since ejecutaComando200 sets proceso to the login
                // state for its own reply.
                ejecutaComando200();  //Listado de principales opciones del menu...
                break;
            default:
                break;
        }
    }

    private void cargaIconosMenu()
    {
        navMenuIcons = getResources().obtainTypedArray(R.array.main_iconos_menu);
    }
    /**
     * Rebuilds the drawer items and the visible title and id lists from fopcionesmovil. With
     * company id "0" or an empty or missing option table it sets an error text and shows the error
     * fragment, leaving the lists empty. It returns 0 in every case, as posicionsalir is never
     * changed.
     */
    protected int configuraActividad()
    {
        int posicionsalir = 0;

        navDrawerItems.clear();

        //Se carga el listado de las opciones principales segun el perfil web del usuario en cuestion
        navMenuTitles = getResources().getStringArray(R.array.main_menu);

        navMenuTitlesVisibles.clear();
        navMenuIdVisibles.clear();

        cargaIconosMenu();

        //Miro si para ver si el usuario logeado tiene acceso es que hay alguna empresa asignada
        if(fidempresa.equals("0"))
        {
            contextoApp.setTextoErrorPersonalizado(getResources().getString(R.string.no_hay_acceso_a_empresas_perfil_del_usuario) + " main: " + "error:0001");
            displayView(-1, -1);
        }
        else
        {
            //Ordena que se creen las opciones para el main si hay opciones, si no, no se hará nada.
            if(fopcionesmovil != null && fopcionesmovil.size()!=0)
            {
                int size      =  fopcionesmovil.Count();
                int opcionweb = 0;

                // Maps each menu position to a web option id: positions 1 to 6 keep their number,
                // 7 maps to 26, 8 to 15 map to 7 to 14, 16 to 18 map to 19 to 21, 19 to 22 map to
                // 15 to 18, 23 to 26 map to 22 to 25, and 27 stays 27. Example: indice 6 gives 7,
                // so opcionweb is 26 and the seventh title appears only if the profile holds 26.
                for (int indice = 0; indice < navMenuTitles.length; indice++)
                {
                    switch (indice + 1)
                    {
                        case 1:
                            opcionweb = 1;
                            break;
                        case 2:
                            opcionweb = 2;
                            break;
                        case 3:
                            opcionweb = 3;
                            break;
                        case 4:
                            opcionweb = 4;
                            break;
                        case 5:
                            opcionweb = 5;
                            break;
                        case 6:
                            opcionweb = 6;
                            break;
                        case 7:
                            opcionweb = 26;
                            break;
                        case 8:
                            opcionweb = 7;
                            break;
                        case 9:
                            opcionweb = 8;
                            break;
                        case 10:
                            opcionweb = 9;
                            break;
                        case 11:
                            opcionweb = 10;
                            break;
                        case 12:
                            opcionweb = 11;
                            break;
                        case 13:
                            opcionweb = 12;
                            break;
                        case 14:
                            opcionweb = 13;
                            break;
                        case 15:
                            opcionweb = 14;
                            break;
                        case 16:
                            opcionweb = 19;
                            break;
                        case 17:
                            opcionweb = 20;
                            break;
                        case 18:
                            opcionweb = 21;
                            break;
                        case 19:
                            opcionweb = 15;
                            break;
                        case 20:
                            opcionweb = 16;
                            break;
                        case 21:
                            opcionweb = 17;
                            break;
                        case 22:
                            opcionweb = 18;
                            break;
                        case 23:
                            opcionweb = 22;
                            break;
                        case 24:
                            opcionweb = 23;
                            break;
                        case 25:
                            opcionweb = 24;
                            break;
                        case 26:
                            opcionweb = 25;
                            break;
                        case 27:
                            opcionweb = 27;
                            break;
                        default:
                            break;
                    }
                    // Allowed options 16, 18 and 27 stay out of the drawer but are still recorded
                    // in the visible lists, so tieneAccesoA and getNavMenuTitlesVisibles report
                    // them; displayView has no fragment for those ids. Each item keeps indice as
                    // its position, which displayView later uses to index navMenuTitles.
                    if(existeOpcionEnPerfilWeb(opcionweb)) {
                        if (opcionweb != 16 && opcionweb != 18 && opcionweb != 27)
                            navDrawerItems.add(new MainElementoMenu(navMenuTitles[indice], navMenuIcons.getResourceId(indice, -1), opcionweb, indice));

                        navMenuTitlesVisibles.add(navMenuTitles[indice]);
                        navMenuIdVisibles.add(opcionweb);
                    }
                }
            }
            else
            {
                contextoApp.setTextoErrorPersonalizado(getResources().getString(R.string.no_hay_opciones_de_menu_perfil_del_usuario) + " main: " + "error:0004");
                displayView(-1, -1);
            }
        }
        return posicionsalir;
    }
    /**
     * Linear scan of fopcionesmovil for a record whose idopcionesmovil field equals the given id.
     * It reads the static table directly, so it relies on a 200 reply having filled it;
     * configuraActividad calls it only after checking the table is non-null and non-empty.
     */
    public static boolean existeOpcionEnPerfilWeb(int idopcionwebcomprobar)
    {
        boolean encontrada = false;

        for(CTFieldList registro : fopcionesmovil)
        {
            int id = registro.getField("idopcionesmovil").asInteger();
            if (id == idopcionwebcomprobar)
            {
                encontrada = true;
                break;
            }
        }
        return encontrada;
    }
    /**
     * Appends the fixed entries after the allowed options, numbering their positions from posicion
     * and counting them in cantidad, then sets a new adapter and releases the icon array. Example:
     * user id set, document access on, multi-company off gives header, company, documents,
     * settings and exit, so cantidad is 5 and the start task is searched only when the drawer
     * holds more than 5 items, meaning at least one allowed option.
     */
    protected void addConfiguracionSalir(int posicion)
    {
        // Entry with option id 0 and icon 0; SlideMenuClickListener ignores ids that are not above
        // 0, so tapping it opens nothing.
        navDrawerItems.add(new MainElementoMenu(getResources().getString(R.string.action_settings), 0, 0, posicion, 1));
        posicion++;

        int cantidad = 1;

        if(contextoApp.getIdusuarios()!=null)    //No irá a login o no tendrá datos el propio login, y no tiene sentido mostrar esta opción.
        {
            navDrawerItems.add(new MainElementoMenu(getResources().getString(R.string.empresa), R.drawable.ic_web, 103, posicion));
            posicion++;
            cantidad++;

            if(contextoApp.getTieneAccesoGestionDocumental())
            {
                navDrawerItems.add(new MainElementoMenu(getResources().getString(R.string.misdocumentos), R.drawable.ic_documentosgeneral, 104, posicion));
                posicion++;
                cantidad++;
            }

        }
        navDrawerItems.add(new MainElementoMenu(getResources().getString(R.string.action_settings), R.drawable.ic_configuracion, 101, posicion));
        posicion++;
        cantidad++;

        //Abrir un nuevo login con una empresa nueva distinta para verificarlo
        if(_p.getValueBoolean("ultimoaccesomultiempresa", false))
        {
            navDrawerItems.add(new MainElementoMenu(getResources().getString(R.string.cambiarempresa), R.drawable.ic_users, 102, posicion));
            posicion++;
            cantidad++;
        }

        navDrawerItems.add(new MainElementoMenu(getResources().getString(R.string.salir), R.drawable.ic_salir, 100, posicion));

        posicion++;
        cantidad++;

        //Set the new adapter
        adapter = new MainElementoMenuAdaptador(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
        // The icons are not loaded when the login failed before configuraActividad ran, so they
        // are loaded just to be recycled; after recycle the field is nulled and must not be read
        // until reloaded.
        if(navMenuIcons == null)  cargaIconosMenu();
		navMenuIcons.recycle();
		navMenuIcons = null;

        if (navDrawerItems.size() > cantidad && _p.getValueBoolean("abrirtareainicio", false))  //Resto a la cantidad los controles del menu como configuración etc.
        {
                for(int indice=0; indice < navDrawerItems.size(); indice++)
                {
                    // The start task is matched by title, ignoring case and surrounding spaces,
                    // against the tareainicio preference; the first matching item is opened and
                    // the loop stops.
                    if(navDrawerItems.get(indice).getTitle().trim().toUpperCase().equals(_p.getValue("tareainicio","").trim().toUpperCase()))
                    {   //Si se encuentra la opción salgo del bucle...
                        displayView(navDrawerItems.get(indice).getIdopcionmovil(), navDrawerItems.get(indice).getPosicion());
                        break;
                    }
                }
        }
        // Applied after any start task, because displayView closes the drawer itself; the
        // abrirmenuinicio preference then decides whether the drawer is shown open.
        if(_p.getValueBoolean("abrirmenuinicio", false))
            mDrawerLayout.openDrawer(mDrawerList);
        else
            mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Opens the option of the tapped drawer item, reading it back from the adapter; items whose
     * option id is 0 or less are ignored, which covers the first fixed entry.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            MainElementoMenu item = (MainElementoMenu)parent.getAdapter().getItem(position);

            int idopcionmovil = item.getIdopcionmovil();
            if ( idopcionmovil > 0 )
                displayView( idopcionmovil, item.getPosicion());
        }
    }
    /**
     * Clears the drawer items before the request, then marks the login state so the reply is
     * routed to the menu rebuild; prepararComando runs before any parameter is added or the
     * command is executed.
     */
    protected void ejecutaComando200()
    {
        navDrawerItems.clear();
        proceso = c_procesologin;
        prepararComando();
        executeCommand("200");

    }
    private void ejecutaComando300()
    {
        proceso = c_procesorefrescarmtos;
        prepararComando();
        try
        {
            Date fechaactual = Utilidades.getCurrentDate();
            addParametroContextoHttp("fecha", contextoApp.getFechaParaParametro(fechaactual));
            addParametroContextoHttp("todos", "si");
        }
        catch (Exception e) {e.printStackTrace();}

        executeCommand("300");
    }
    /**
     * Opens the settings screen on top without finishing this activity, so returning lands back on
     * the current fragment.
     */
    protected void ejecutaConfiguracion()
    {
        Intent intent = new Intent(this, ConfigMenu.class);
        startActivity(intent);
    }

    /**
     * Sets up the drawer: the title pair uses the company title plus the session title when a
     * company is assigned, otherwise the activity title. The toggle swaps between the two titles
     * as the drawer closes and opens and invalidates the options menu, so onPrepareOptionsMenu
     * runs again.
     */
    protected void creaEstructuraMenu(Bundle savedInstanceState)
    {
        if(!"0".equals(fidempresa))
            mTitle = mDrawerTitle = ftituloempresa + " " + contextoApp.getTitulo();
        else
            mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        // Created empty here; entries arrive only through a 200 reply, and until
        // addConfiguracionSalir runs the drawer list has no adapter.
        navDrawerItems = new ArrayList<MainElementoMenu>();

        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name)
        {
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    /**
     * While the drawer is open the settings button is hidden; when the drawer list is gone, as set
     * by the error view, four action buttons are hidden, while the exit button is left untouched
     * and stays visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		// Si el menú izquierdo está abierto oculta los iconos de configuración.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		menu.findItem(R.id.action_settings).setVisible(!drawerOpen);
        //Si no hay menú izquierdo por acceso indebido, pues mejor no se ve ningún botón
        if(mDrawerList.getVisibility()==View.GONE)
        {
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.idbotonreiniciar).setVisible(false);
            menu.findItem(R.id.idbotonrefrescarmtos).setVisible(false);
            menu.findItem(R.id.idbtnborrarficherosgd).setVisible(false);
        }
		return super.onPrepareOptionsMenu(menu);
	}
    /**
     * Opens the document list for the entity linked to the user's web profile, and only when that
     * entity type is above 0.
     */
    private void gestionDocumentalEntidadDelUsuarioWeb()
    {
        Integer tipoentidad = contextoApp.getIdEntidadEnFuncionDelPerfilWeb();

        if(tipoentidad >0)
            Utilidades.muestraListaDocumentosActivity(this, tipoentidad, contextoApp.get_Id() , -1, -1, contextoApp.get_Titulo());
    }

    /**
     * Shows the screen for an option id: list options get a new fragment placed in the frame
     * container under a tag, while ids 100 to 104 run actions instead, and -1 is the error view.
     * position indexes navMenuTitles for the new title, so it must be the menu position of a
     * fragment option.
     */
    private void displayView(int opcion, int position)
    {
        Fragment fragment = null;
        // Reset first so that, until a new command fragment is set, the filter bar handlers send
        // nothing to the previous screen's fragment.
        fragmentoCMD=null;

        Integer num1 = 0; Integer num2 =0;
        String parametro= "";

        // Any real option makes the drawer list visible again after an earlier error view hid it.
        if (opcion != -1)
            mDrawerList.setVisibility(View.VISIBLE);

        switch(opcion)
        {
            // The error view hides the drawer list; onPrepareOptionsMenu checks that visibility to
            // hide the action buttons as well.
            case -1:    //Error
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                mDrawerList.setVisibility(View.GONE);
                fragment = new frgErrorComunicacion();
                break;
            case 1:     //Trabajo
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                frgListadoTrabajos frgListadoTrabajos = new frgListadoTrabajos();
                frgListadoTrabajos.setModoAdministracion(false);
                fragment = frgListadoTrabajos;
                parametro = "FRG_LISTA_TRABAJOS";
                break;
            case 2:     //Cobros
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgRecibosTrabajos.newInstance(1);
                parametro = "FRG_LISTA_RECIBOS_RUTA";
                break;
            case 3:     //Cobros
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgRecibosClientes.newInstance(num1, "", 0, "", 0, "");
                parametro = "FRG_LISTA_RECIBOS_CLIENTES";
                break;
            case 4:     //Hoja de ruta
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaTareas.newInstance();
                parametro = "FRG_LISTA_HOJARUTA";
                break;
            case 5:     //Captura multimedia
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgCapturaMultimedia.newInstance();
                parametro = "FRG_LISTA_CAPTURA_MULTIMEDIA";
                break;
            case 6:     //Mtos. Clientes
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaClientes.newInstance(num1, "");
                parametro = "FRG_LISTA_CLIENTES";
                break;
            case 7:     //Mtos. Locales de clientes
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaLocalesCliente.newInstance(num1, "", num1, "");
                parametro = "FRG_LISTA_LOCALES_CLIENTES";
                break;
            case 8:     //Mtos. Intermediarios
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                Integer idClienteIntermediario=0;
                fragment = frgListaIntermediarios.newInstance();
                parametro = "FRG_LISTA_INTERMEDIARIOS";
                break;
            case 9:     //Mtos. Oportunidades
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaOportunidades.newInstance(num1, num1, num1, "", num1, "",
                        num1, "");
                parametro = "FRG_LISTA_OPORTUNIDADES";
                break;
            case 10:    //Mtos. Gastos
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaGastos.newInstance(num1, "", num1, "");
                parametro = "FRG_LISTA_GASTOS";
                break;
            case 11:    //Mtos. Control costes vehículo.
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaTrcostesvehiculo.newInstance(num1, "", num1, "");
                parametro = "FRG_LISTA_TRCOSTESVEHICULO";
                break;
            case 12:    //Mtos.Notificaciones
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                Integer key_idusuario = contextoApp.getIdusuarios();
                String  key_titulo = contextoApp.getTitulo();
                fragment = frgListaNotificaciones.newInstance(key_idusuario, key_titulo);
                parametro = "FRG_LISTA_NOTIFICACIONES";
                break;
            case 13:    //Mtos. Articulos
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaArticulos.newInstance(num1, "");
                parametro = "FRG_LISTA_ARTICULOS";
                break;
            case 14:    //Articulos presupuestos
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaPresupuestos.newInstance(num1, num1, num1, "", num1, "",
                        num1, "");
                parametro = "FRG_LISTA_PRESUPUESTOS";
                break;
            case 15:    //Mtos. Tratamientos
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaTratamientos.newInstance(num1, "", num1, "", num1, "");
                parametro = "FRG_LISTA_TRATAMIENTOS";
                break;
            case 16:    //Sin fragmento propio
                break;
            case 17:    //Administración/utilidades
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgUtilidadesAdministracion.newInstance();
                parametro = "FRG_ADMINISTRACION";
                break;
            case 18:    //Sin fragmento propio
                break;
            case 19:     //Pedidos
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaPedidos.newInstance(num1, num1, num1, "", num1, "",
                        num1, "");
                parametro = "FRG_LISTA_PEDIDOS";
                break;
            case 20:     //Albaranes
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaAlbaranes.newInstance(num1, num1, num1, "", num1, "",
                        num1, "");
                parametro = "FRG_LISTA_ALBARANES";
                break;
            case 21:     //Facturas
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaFacturas.newInstance(num1, num1, num1, "", num1, "",
                        num1, "");
                parametro = "FRG_LISTA_FACTURAS";
                break;
            case 22:     //Trabajos desde administracion
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                frgListadoTrabajos frgListadoTrabajosAdministracion = new frgListadoTrabajos();
                frgListadoTrabajosAdministracion.setModoAdministracion(true);
                fragment = frgListadoTrabajosAdministracion;
                parametro = "FRG_LISTA_GEST_TRABAJOS";
                break;
            case 23:     //Recibos subcontratas
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgRecibosSubcontratas.newInstance();
                parametro = "FRG_LISTA_RECIBOS_SUBCONTRATAS";
                break;
            case 24:     //Articulos del trabajo
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                // Profile type 2 passes the user's id in num1 and type 7 passes it in num2, with
                // the title carried in parametro; other types pass 0, 0 and an empty title.
                // parametro is then reused as the fragment tag.
                int es_del_tipo_trabajo = contextoApp.getIdtiposperfilweb();
                switch (es_del_tipo_trabajo) {
                    case 2:
                        //Perfil trabajador
                        num1 = contextoApp.get_Id();
                        parametro = contextoApp.get_Titulo();
                        break;
                    case 7:
                        //Perfil subcontrata
                        num2 = contextoApp.get_Id();
                        parametro = contextoApp.get_Titulo();
                        break;

                }
                fragment = frgListaArticulosTrabajos.newInstance(num1, num2, parametro);
                parametro = "FRG_LISTA_PRODUCTOS_TRABAJOS";
                break;
            case 25:    //Citas
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaCitas.newInstance(null, null);
                parametro = "FRG_LISTA_CITAS";
                break;
            case 26:    //Mantenimiento de pacientes
                ivlogoagora.setVisibility(View.GONE);
                tvagedumcom.setVisibility(View.GONE);
                fragment = frgListaPacientes.newInstance(null, null);
                parametro = "FRG_LISTA_PACIENTES";
                break;
            case 27:    //Sin fragmento propio
                break;
            case 100:   //Salir
                preguntaSalirAplicacion();
            break;
            case 101:   //Configuración
                ejecutaConfiguracion();
                break;
            case 102:   //Ir a otra empresa
                reiniciar_aplicacion();
                break;
            case 103:
                mostrarDatosEmpresa();
                break;
            case 104:
                gestionDocumentalEntidadDelUsuarioWeb();
                break;
        }

        // The fragment replaces the frame container content under its tag; only fragments
        // implementing iFragmentoCMD receive the filter bar.
        if (fragment != null)
        {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, parametro).commit();
            if(fragment instanceof iFragmentoCMD)
                fragmentoCMD = (iFragmentoCMD)fragment;

            // After the error view the drawer selection, title and filter bar are left as they
            // were.
            if( opcion != -1 )
            {
                // The row is found by option id, not by position, because options kept out of the
                // drawer shift rows away from menu positions. Example: if option 2 is not allowed,
                // option 3 sits in row 1 while its position is 2.
                int fila = -1;
                for (int i = 0; i < navDrawerItems.size(); i++)
                {
                    if (navDrawerItems.get(i).getIdopcionmovil() == opcion)
                    {
                        fila = i;
                        break;
                    }
                }
                if (fila >= 0)
                {
                    mDrawerList.setItemChecked(fila, true);
                    mDrawerList.setSelection(fila);
                }
                // Example: option 26 comes from menu position 6, so the title becomes
                // navMenuTitles[6].
                setTitle(navMenuTitles[position]);
                mDrawerLayout.closeDrawer(mDrawerList);
                // The filter bar is shown only for command fragments that report themselves
                // filterable; the search icon is then set by configuraLupaFiltro.
                if ( fragmentoCMD != null && fragmentoCMD.filtrable())
                    fllfiltrado.setVisibility(View.VISIBLE);
                else
                    fllfiltrado.setVisibility(View.GONE);

                configuraLupaFiltro();
            }
        }
        else
        {
            // error in creating fragment
            if( opcion != 100 && opcion != 101)
                Log.e("Fragmentos", "mainPlagiser - Error cuando se creo el fragmento opci\u00f3n: " + String.valueOf(opcion));
            else
                mDrawerLayout.closeDrawer(mDrawerList);
        }
    }
    /**
     * Shows the company information only when a company is assigned, that is, when the id is not
     * "0".
     */
    private void mostrarDatosEmpresa()
    {
       if(!"0".equals(fidempresa))
       {
           cInformacionEmpresa.newInstance(this);
       }
    }
    /**
     * Keeps mTitle in step with the action bar so the drawer close handler restores the last
     * fragment title.
     */
    @Override
    public void setTitle(CharSequence title)
    {
		mTitle = title;
		getActionBar().setTitle(mTitle);
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sincronizar después de que la restauración había ocurrido en onRestoreInstanceState
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		// Pasa cualquier cambio de configuración al drawer grande hijo.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	/**
	 * Back never reaches the superclass: it opens the exit dialog and returns false, so the
	 * activity finishes only through the dialog's exit button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            preguntaSalirAplicacion();
            return false;
        }
        return  super.onKeyDown(keyCode, event);
	}
	/**
	 * Empties the fragment back stack by popping its first entry inclusively, which removes every
	 * entry above it too; does nothing when the stack is empty.
	 */
	private void clearBackStack()
    {
	    FragmentManager fragmentManager = getFragmentManager();
	    if(fragmentManager.getBackStackEntryCount() > 0)
        {
	        FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
	        fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    }
	}
	/**
	 * Builds a confirm dialog whose positive button finishes the activity and whose negative
	 * button only dismisses it; a failure while showing it is logged and does not propagate.
	 */
	private void preguntaSalirAplicacion()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.ic_salir);
        alertDialogBuilder.setTitle(getResources().getString(R.string.quieresaliraplicacion));

        // set positive button: Yes message
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.salir), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int id)
            {
                finish();
            }
        });

        // set negative button: No message
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int id)
            {

            }
        });
        try
        {
            // Show the Alert Dialog box
            alertDialogBuilder.show();
        }
        catch (Exception e) {
            Log.e("ERROR", "ERROR EN alertbox.show(): "+ e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Finishes this instance and starts the package's launch activity with
     * FLAG_ACTIVITY_CLEAR_TOP, so the app starts over from its entry screen.
     */
    private void reiniciar_aplicacion()
    {
        finish();
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    /**
     * Application context saved in onCreate; null until this activity has been created.
     */
    private static Context contextoapp;

    public static Context getContextoAplicacion()
    {
        return contextoapp;
    }

    /**
     * Static, but usable only after onCreate has set the context and the activity. Returns at once
     * when neither fine nor coarse location is granted. Otherwise it asks the fused location
     * client for the last location; the listener is bound to the activity, so it is dropped when
     * the activity stops, and a null location leaves the stored coordinates unchanged.
     */
    public static void setLastLocation()
    {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(contextoapp);
        if (ActivityCompat.checkSelfPermission(contextoapp, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(contextoapp, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivityMainPlagiser(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    flongitud = location.getLongitude();
                    flatitud = location.getLatitude();
                }
            }
            });
    }

    /**
     * Tells the base class which container holds the fragments; it is the same container
     * displayView replaces into.
     */
    @Override
    protected int getIDFrameContainer()
    {
        return R.id.frame_container;
    }

}
