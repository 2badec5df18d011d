/*
 * Acts as the start screen that picks which company the session works with. It first resets the
 * stored company choice, then checks whether the stored profile has a user name and server. If
 * not, it waits and opens the main screen. Otherwise it sends command 301, and onProcessFinish
 * handles the reply in one of three ways: it opens the main screen directly, it runs command 300
 * to import auxiliary tables first, or it fills a spinner so the user can pick among several
 * companies. The felegirEmpresa flag carries the "show the spinner next" decision across the
 * asynchronous command 300 round trip.
 */
package com.teltemex.erp.Splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadBase;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.mantenimientos.CActualizaMtosEnBD;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashEmpresas extends actividadBase
{
    /**
     * Delay in milliseconds before ejecutaSplash moves on to the main screen, so 3000 gives a
     * three-second wait.
     */
    private static final long SPLASH_SCREEN_DELAY = 3000;
    private Spinner   spinnerlistaempresas;
    private TextView  tvseleccioneempresa;
    private TextView _ftvversion;
    private TextView _ftvphp;
    String idempresa;
    String tituloempresa;
    DBAdaptador fbasededatos;
    Preferencias _p;
    ProgressBar progressBar;
    /**
     * Parallel lists for the spinner. Index 0 holds the placeholder id "0" and the "select
     * company" prompt, so company r from the server sits at index r+1.
     */
    ArrayList<String> arrayIdEmpresa;
    ArrayList<String> arrayTituloEmpresa;
    /**
     * Has no placeholder entry, so spinner position i maps to entry i-1 here. For example,
     * position 2 selects arrayIdEmpresa[2] together with telefonosEmpresa[1].
     */
    private ArrayList<cTelefonos> telefonosEmpresa;
    /**
     * Set before command 300 is sent. When the 300 reply arrives, true shows the company spinner
     * and false goes straight to the main screen.
     */
    Boolean  felegirEmpresa = false;
    /**
     * Sent to the main screen as "haydatosperfilentrada". It stays true unless onCreate finds the
     * profile is missing a user name or server.
     */
    private boolean bhaydatosperfil = true;

    /**
     * Holds the two phone numbers of one company until the user picks that company in the spinner.
     */
    private class cTelefonos
    {
        public String telefono1;
        public String telefono2;

        public cTelefonos(String telefono1,String telefono2 )
        {
            // A text value of "null" in the JSON is stored as an empty string, so the phone fields
            // never show that word.
            if (telefono1.equals("null"))
                telefono1 = "";

            if (telefono2.equals("null"))
                telefono2 = "";

            this.telefono1 = telefono1;
            this.telefono2 = telefono2;
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        setTitle(getResources().getString(R.string.app_name));

        TextView tvagedumcom = (TextView) findViewById(R.id.tvagedumcom);
        tvagedumcom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                lanzaWeb("http://www.erpweb.example");
            }
        });

        ImageView iagora = (ImageView) findViewById(R.id.ivlogoagora);
        iagora.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                lanzaWeb("http://www.erpweb.example");
            }
        });

        tvseleccioneempresa = (TextView) findViewById(R.id.tvseleccioneempresa);
        spinnerlistaempresas = (Spinner) findViewById(R.id.spinnerlistaempresas);
        _ftvversion           =  (TextView)findViewById(R.id.tvversion);
        _ftvversion.setText(getResources().getString(R.string.versionapp) + " (68) - 8.27   /v8.r");

        progressBar          = (ProgressBar) findViewById(R.id.idprogressbar);

        //Guardamos el volver al main con el mensaje inicial
        _p = new Preferencias(this,false);
        // Stores the default selection (company id "0", empty phones, app name as title) before
        // the server is asked. Any path that ends in the main screen without a company choice then
        // starts from this neutral state.
        _p.setIdEmpresa("0");
        _p.telefono1 = "";
        _p.telefono2 = "";
        _p.setTituloEmpresa(getResources().getString(R.string.app_name));

        // Reset to false here. Only a pick from the spinner sets it to true.
        _p.setValueBoolean("ultimoaccesomultiempresa", false);
        _p.save();

        String nombre = _p.getNombreusuario();
        String servidor = _p.getServidor();
        String servidoragedum = _p.getServidoragedum();

        // The profile counts as incomplete when the user name is null, the literal "null", or
        // empty, or when the server is empty and servidoragedum is not "1". For example, user
        // "u1", server "" and servidoragedum "0" take the splash path with bhaydatosperfil false.
        if ((nombre == null )||(nombre.equals("null"))||(nombre.length()<= 0)|| ((servidor == null || servidor.length()<= 0)&&(!servidoragedum.equals("1"))))
        {
            bhaydatosperfil = false;
            ejecutaSplash();
        }
        else
        {
            // With a usable profile, the list of the user's companies is requested instead. The
            // reply comes back through onProcessFinish with cmdentrada "301".
            ejecutaComando301();
        }
   }

    private void ejecutaComando300()
    {
        prepararComando();
        ctxhttp.setShowProgresssdialog(false);
        try
        {
           addParametroContextoHttp("fecha", contextoApp.getFechaParaParametro(Utilidades.getCurrentDate()));
           addParametroContextoHttp("todos","si");
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        executeCommand("300");
    }

    private void ejecutaComando301()
    {
        prepararComando();
        // The progress dialog is turned off because the splash layout has its own progress bar.
        ctxhttp.setShowProgresssdialog(false);
        executeCommand("301");
    }

    private void ejecutaSplash()
    {
        // Waits on a background thread so the splash stays on screen, then opens the main screen.
        // If the sleep is interrupted, the exception is swallowed and no navigation happens.
        Thread timer = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    sleep(SPLASH_SCREEN_DELAY);
                    exitCallMain(false);
                }
                catch (Exception e) { }
            }
        };
        timer.start();
    }

    protected void lanzaWeb(String url)
    {
        // Opens the given address in whatever app handles ACTION_VIEW, usually a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    protected void onProcessCancel() {
        super.onProcessCancel();
        // A cancelled request still leaves the splash. It opens the main screen with
        // canceladoportimeout set to true.
        exitCallMain(true);
    }

    @Override
    protected void onProcessFinish(JSONObject result)
    {
         // A null result, a null "data" entry, or any JSONException all fall back to the timed
         // splash. A cmdentrada other than "300" or "301" only stores the user fields and then
         // does nothing more.
         if (result != null)
         {
             if (!result.isNull("data"))
             {
                 JSONArray jdata;
                 try
                 {
                     jdata = result.getJSONArray("data");
                     String idusuarios  = result.getString("idusuarios");
                     String tituloUsuario = result.getString("titulo");

                     // The user id and title from every reply are saved before the command is
                     // dispatched, so both the 300 and 301 branches see them stored.
                     _p.setIdUsuarios(idusuarios);
                     _p.setTituloUsuario(tituloUsuario);
                     _p.save();

                     JSONObject json_data;
                     String comandoUrl = result.getString("cmdentrada");
                     if (comandoUrl.equals("300"))
                     {
                         Log.e("EMPRESAS", "Importando Tablas auxiliares...");
                         // Reply to command 300: shows a processing message, then hands the data
                         // array to CActualizaMtosEnBD to load the maintenance tables locally.
                         tvseleccioneempresa.setText(R.string.procesandoficherosauxiliares);
                         tvseleccioneempresa.setVisibility(View.VISIBLE);

                        //Cargamos los mantenimientos en local
                         new CActualizaMtosEnBD(this, jdata);

                         // felegirEmpresa was set by the 301 branch that sent this command, and it
                         // decides whether the user picks a company next.
                         if (felegirEmpresa)
                         {
                             exitCallEligeEmpresa();
                         }
                         else
                         {
                             exitCallMain(false);
                         }
                     }
                     else
                     if (comandoUrl.equals("301"))
                     {
                        //Añadimos (Si viene) el tag gpsactivado del perfil
                         CTTableFieldList tfl = null;
                         int  gpsactivado_perfil = 0;
                         int  gpsactivado_usuario = 0;
                         int  gpsactivado = 0;
                         // GPS is enabled only when both the profile flag and the user flag parse
                         // to 1. A missing or non-numeric flag counts as 0. For example, perfil
                         // "1" and usuario "0" give gpsactivado 0.
                         if (contextoApp.getHayArrayExtrasJSon())
                         {
                             json_data = contextoApp.getDataExtras().getJSONObject(0);
                             tfl = new CTTableFieldList("extras", null, json_data);

                             try
                             {
                                 gpsactivado_perfil  = Integer.parseInt(tfl.getFieldByNameFromIndex(0,"geolocactivado_perfil").asString());
                             }
                             catch (Exception e)
                             {
                                 gpsactivado_perfil = 0;
                             }

                             try
                             {
                                 gpsactivado_usuario  = Integer.parseInt(tfl.getFieldByNameFromIndex(0,"geolocactivado_usuario").asString());
                             }
                             catch (Exception e)
                             {
                                 gpsactivado_usuario = 0;
                             }

                             if ((gpsactivado_perfil == 1)&&(gpsactivado_usuario == 1))
                             {
                                 gpsactivado = 1;
                             }

                             int idperfiles;
                             try
                             {
                                 // The stored profile id defaults to 0 when it is missing or not
                                 // numeric.
                                 idperfiles = Integer.parseInt(_p.getValue("idperfiles", "0"));
                             }
                             catch (Exception e)
                             {
                                 idperfiles = 0;
                             }

                             fbasededatos = DBAdaptador.getInstance();
                             fbasededatos.open(AgoraERP.getAppContext());
                             try
                             {
                                 // Both values are ints, so the statement reads, for example,
                                 // "UPDATE perfiles SET gpsactivado=1 WHERE idperfiles=7". The
                                 // finally block closes the database whether or not the update
                                 // succeeds.
                                 String consulta = "UPDATE " + "perfiles" + " SET " + "gpsactivado" + "=" + gpsactivado  + " WHERE " + "idperfiles" + "=" + idperfiles;
                                 fbasededatos.executeQuery(consulta);
                             }
                             catch (Exception e)
                             {
                                 e.printStackTrace();
                             }
                             finally
                             {
                                 fbasededatos.close();
                             }
                         }

                         if (jdata != null)
                         {
                             int numJsonArrays = jdata.length();
                             // Each element of the data array carries its own "empresasusuario"
                             // list, and each list is handled in turn by its size.
                             for (int i = 0; i < numJsonArrays; i++)
                             {
                                 JSONArray jarray = jdata.getJSONObject(i).getJSONArray("empresasusuario");
                                 int ft = jarray.length();
                                 // With no companies, the defaults saved in onCreate stay in place
                                 // and the splash simply times out to the main screen.
                                 if (ft == 0)
                                 {
                                     //No existe empresa seguimos el Splash normal
                                     ejecutaSplash();
                                 }
                                 else if (ft == 1)  //Si solo hay una lanzamos la comprobación por si hay que instalar mtos
                                 {
                                     // With exactly one company, it is stored as the selection
                                     // without asking the user.
                                     json_data = jarray.getJSONObject(0);
                                     idempresa    = json_data.getString("idempresa");
                                     tituloempresa = json_data.getString("titulo");
                                     _p.setIdEmpresa(idempresa);
                                     _p.telefono1 = json_data.getString("telefono1");
                                     _p.telefono2 = json_data.getString("telefono2");
                                     _p.setTituloEmpresa(tituloempresa);
                                     _p.save();

                                     // AL ENTRAR LANZAMOS LA LLAMADA para coger las tablas auxiliares (si ha cambiado algo)
                                     boolean bcambio_perfil = _p.getValueBoolean("cambioperfil", false);
                                     // The tables are imported first when the settings ask for an
                                     // import at start-up or the "cambioperfil" flag is set. In
                                     // that case command 300's reply opens the main screen,
                                     // because felegirEmpresa is false. Otherwise the splash times
                                     // out to the main screen.
                                     if ((_p.getImportarTablasDeInicio())||(bcambio_perfil))
                                     {
                                         felegirEmpresa = false;
                                         Utilidades.muestraMensajeToast(AgoraERP.getAppContext(),getResources().getString(R.string.importandoficheros), Toast.LENGTH_SHORT);
                                         ejecutaComando300();
                                     }
                                     else
                                     {
                                         ejecutaSplash();
                                     }

                                 }
                                 else if (ft > 1) //Si hay mas de una empresa damos a eligir la empresa desde la lista (spiner) que se rellena
                                 {
                                     // With several companies, the lists are rebuilt from scratch.
                                     // The prompt goes at index 0 and then one entry per company
                                     // follows, in server order.
                                     arrayIdEmpresa = new ArrayList<String>();
                                     arrayTituloEmpresa = new ArrayList<String>();
                                     telefonosEmpresa = new ArrayList<cTelefonos>();
                                     //Añadimos un elemento previo
                                     arrayIdEmpresa.add("0");
                                     arrayTituloEmpresa.add(getResources().getString(R.string.seleccioneempresa));
                                     //Añadimos el resto de datos
                                     for (int r = 0; r < ft; r++)
                                     {
                                         json_data = jarray.getJSONObject(r);
                                         idempresa    = json_data.getString("idempresa");
                                         tituloempresa = json_data.getString("titulo");
                                         arrayIdEmpresa.add(idempresa);
                                         arrayTituloEmpresa.add(tituloempresa);
                                         telefonosEmpresa.add(new cTelefonos(json_data.getString("telefono1"),json_data.getString("telefono2")));
                                     }
                                     boolean bcambio_perfil = _p.getValueBoolean("cambioperfil", false);
                                     // Comprueba si hay que actualizar las tablas de mantenimiento
                                     if ((_p.getImportarTablasDeInicio())||(bcambio_perfil))
                                     {
                                         // The same import rule applies here, but felegirEmpresa
                                         // is true, so the spinner appears only after the tables
                                         // have loaded.
                                         felegirEmpresa = true;
                                         Utilidades.muestraMensajeToast(AgoraERP.getAppContext(),getResources().getString(R.string.importandoficheros), Toast.LENGTH_SHORT);
                                         ejecutaComando300();
                                     }
                                     else
                                     {
                                         exitCallEligeEmpresa();  //Lanzamos para rellenar el spinner de la empresas
                                     }
                                 }
                               }
                         }
                         else
                         {
                             ejecutaSplash();
                         }
                    }
                }
                catch (JSONException e)
                {
                   ejecutaSplash();
                }
            }
            else
            {
                ejecutaSplash(); //No hay datos seguimos con el Splash
            }
        }
        else
        {
            ejecutaSplash(); //No hay datos seguimos con el Splash
        }
    }

    /** Inicia la actividad principal */
    private void exitCallMain(Boolean canceladoportimeout)
    {
        // Passes the cancel flag and the profile flag to the main screen. finish() removes the
        // splash so Back does not return to it.
        Intent intent = new Intent(getBaseContext(), mainPlagiser.class);
        intent.putExtra("canceladoportimeout",  canceladoportimeout);
        intent.putExtra("haydatosperfilentrada",  bhaydatosperfil);

        startActivity(intent);
        finish();
    }

    //Lanza el elegir empresas por el spiner
    private void exitCallEligeEmpresa()
    {
        rellenaSpinnerListaEmpresas();
    }

    public void rellenaSpinnerListaEmpresas()
    {
        // Expects arrayTituloEmpresa, arrayIdEmpresa and telefonosEmpresa to have been filled by
        // the 301 branch for several companies.
        spinnerlistaempresas = (Spinner) findViewById(R.id.spinnerlistaempresas);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.spinner_simple, arrayTituloEmpresa);
        spinnerlistaempresas.setAdapter(adapter);
        spinnerlistaempresas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l)
            {
                //Vemos cual es el item elegido
                if (i > 0)
                {
                    idempresa = arrayIdEmpresa.get(i);
                    tituloempresa = arrayTituloEmpresa.get(i);
                    // Marks the session as a multi-company access and saves the chosen id and
                    // title. The phones are set on the preferences object after save().
                    _p.setValueBoolean("ultimoaccesomultiempresa", true);
                    _p.setIdEmpresa(idempresa);
                    _p.setTituloEmpresa(tituloempresa);
                    _p.save();
                    _p.telefono1 = telefonosEmpresa.get(i-1).telefono1;
                    _p.telefono2 = telefonosEmpresa.get(i-1).telefono2;
                    exitCallMain(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        // Hides the progress bar and shows the prompt text and the spinner together, once the
        // spinner is ready.
        progressBar.setVisibility(View.GONE);
        tvseleccioneempresa.setText(R.string.accesovariasempresas);
        tvseleccioneempresa.setVisibility(View.VISIBLE);
        spinnerlistaempresas.setVisibility(View.VISIBLE);
    }
}
