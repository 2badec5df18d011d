/*
 * Shows the app's settings screen from the preferences XML, stored in the private shared
 * preferences file PREF_PRIVADAS, and keeps each preference's summary in step with its stored
 * value. onCreate first writes two values back through Preferencias. It then binds the XML, fills
 * all summaries through initSummary, sets the title of the start sub-screen and the intents for
 * two child activities, and attaches validators to three numeric text fields. While the activity
 * is resumed it listens for preference changes and refreshes the changed item's summary; onPause
 * removes that listener.
 */
package com.teltemex.erp.preferencias;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;

@SuppressWarnings("deprecation")
public class ConfigMenu extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Each getter's value is written back through its setter and saved before the preference
        // XML is bound below.
        Preferencias mDatos = new Preferencias(this, false);

        //para comprobar q todo está inicializado xml
        mDatos.setTopregistros(mDatos.getTopregistros());
        mDatos.setConexionTimeout(mDatos.getConexionTimeout());
        mDatos.save();

        // The file name and mode must be set before addPreferencesFromResource, because the
        // inflated preferences read and write whichever file the manager names at that point.
        PreferenceManager prefMgr = getPreferenceManager();
        prefMgr.setSharedPreferencesName("PREF_PRIVADAS");
        prefMgr.setSharedPreferencesMode(MODE_PRIVATE);

        addPreferencesFromResource(R.xml.preferences);

        // With readAgain set to false, the XML defaults are applied only if they have not been
        // applied before, so values the user already set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Summaries are filled here once for the whole tree; after that only the changed key is
        // refreshed, from onSharedPreferenceChanged.
        initSummary(getPreferenceScreen());

        //esto change the dialog title of preferenceScreen
        PreferenceScreen pantallaInicioprefs = (PreferenceScreen)findPreference("config_inicio");
        // The nested config_inicio screen is shown in its own dialog; this handler sets that
        // dialog window's title to title_activity_configuracion_inicio and returns true to mark
        // the click as handled.
        pantallaInicioprefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                final PreferenceScreen preferenceScreen = (PreferenceScreen)arg0;
                Dialog d = preferenceScreen.getDialog();
                d.getWindow().setTitle(getResources().getString(R.string.title_activity_configuracion_inicio));
                return true;
            }
        });

        // Tapping these two entries starts ConfigVersion and ConfigPerfiles through the attached
        // intents.
        findPreference("config_version").setIntent(new Intent(this, ConfigVersion.class));
        findPreference("config_perfiles").setIntent(new Intent(this, ConfigPerfiles.class));

        final EditTextPreference topregistros = (EditTextPreference)getPreferenceScreen().findPreference("topregistros");
        final EditTextPreference conextimeout = (EditTextPreference)getPreferenceScreen().findPreference("conexion_timeout");
        final EditTextPreference mutiplicadorsamplesize = (EditTextPreference)getPreferenceScreen().findPreference("multiplicadorsamplesize");

        final CheckBoxPreference delonuploadfile = (CheckBoxPreference)getPreferenceScreen().findPreference("delonuploadfile");
        final CheckBoxPreference entradadocumentosresumida = (CheckBoxPreference)getPreferenceScreen().findPreference("entradapresupuestossimple");
        final CheckBoxPreference entradadocumentosdetallesimple = (CheckBoxPreference)getPreferenceScreen().findPreference("entradadetallepresupuestossimple");

        //para validar que los números son enteros
        topregistros.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                int nuevoValor = 0;
                //si es nulo
                if(newValue.toString().isEmpty() || newValue.toString().length()==0) {
                    Utilidades.muestraVentanaMensaje(ConfigMenu.this, getResources().getString(R.string.errorvalidacion), getResources().getString(R.string.datoobligatorio), 2);
                    return false;
                }else {
                    try{
                        // Returning false rejects the edit and keeps the stored value. For
                        // example, "-3" parses but fails the check, while "abc" or a number beyond
                        // int range throws NumberFormatException, which is caught as a
                        // RuntimeException; both show the enteropositivo message. An empty string
                        // is stopped earlier with datoobligatorio.
                        nuevoValor = Integer.parseInt(newValue.toString());
                        if (nuevoValor < 0){
                            Utilidades.muestraVentanaMensaje(ConfigMenu.this, getResources().getString(R.string.errorvalidacion), getResources().getString(R.string.enteropositivo), 2);
                            return false;
                        }else{
                            return true;
                        }
                    }catch (RuntimeException ex){
                        Utilidades.muestraVentanaMensaje(ConfigMenu.this, getResources().getString(R.string.errorvalidacion), getResources().getString(R.string.enteropositivo), 2);
                        return false;
                    }
                }
            }

        });

        // Accepts only whole numbers from 2 to 10 inclusive: "2" and "10" pass, "1" or "11" show
        // valoresentre2y10, and text that does not parse shows enteropositivo instead.
        mutiplicadorsamplesize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int nuevoValor = 0;
                //si es nulo
                if(newValue.toString().isEmpty() || newValue.toString().length()==0) {
                    Utilidades.muestraVentanaMensaje(ConfigMenu.this, getResources().getString(R.string.errorvalidacion), getResources().getString(R.string.datoobligatorio), 2);
                    return false;
                }else {
                    try{
                        nuevoValor = Integer.parseInt(newValue.toString());
                        if ((nuevoValor < 2) || (nuevoValor > 10)){
                            Utilidades.muestraVentanaMensaje(ConfigMenu.this, getResources().getString(R.string.errorvalidacion), getResources().getString(R.string.valoresentre2y10), 2);
                            return false;
                        }else{
                            return true;
                        }
                    }catch (RuntimeException ex){
                        Utilidades.muestraVentanaMensaje(ConfigMenu.this, getResources().getString(R.string.errorvalidacion), getResources().getString(R.string.enteropositivo), 2);
                        return false;
                    }
                }

            }
        });

        // Requires a whole number of at least 30: "30" is accepted, while "29" and text that does
        // not parse are both rejected with the enteropositivomayorigual30 message.
        conextimeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            public boolean onPreferenceChange(Preference preference, Object newValue){
                int nuevoValor = 0;
                //si es nulo
                if(newValue.toString().isEmpty() || newValue.toString().length()==0) {
                    Utilidades.muestraVentanaMensaje(ConfigMenu.this, getResources().getString(R.string.errorvalidacion), getResources().getString(R.string.datoobligatorio), 2);
                    return false;
                }else {
                    try{
                        nuevoValor = Integer.parseInt(newValue.toString());
                        //si el tiempo aparrs de conexión es inferior a 30 segundos
                        if(nuevoValor < 30){
                            Utilidades.muestraVentanaMensaje(ConfigMenu.this, getResources().getString(R.string.errorvalidacion), getResources().getString(R.string.enteropositivomayorigual30), 2);
                            return false;
                        }else{
                            return true;
                        }
                    }catch (RuntimeException ex){
                        Utilidades.muestraVentanaMensaje(ConfigMenu.this, getResources().getString(R.string.errorvalidacion), getResources().getString(R.string.enteropositivomayorigual30), 2);
                        return false;
                    }
                }
            }
        });

    }

    /**
     * Runs only between onResume and onPause, while this activity is registered on the screen's
     * shared preferences. findPreference returns null for a key that is not on this screen, and
     * updatePrefSummary then does nothing because null fails every instanceof check.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if ( "topregistros".equals(key)){
            sharedPreferences.getString(key, "");
        }

        if ( "conexion_timeout".equals(key)){
            sharedPreferences.getString(key, "");
        }

        if ( "multiplicadorsamplesize".equals(key)){
            sharedPreferences.getString(key, "2");
        }

        //para que el boton a pulsar en las activity de config_ciclos, inicio, seguridad o diseño se actualice
        Preference preferencia = findPreference(key);
        updatePrefSummary(preferencia);

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        preference.getKey();
        // Logs the title of the clicked preference and returns true, so the click counts as
        // handled.
        Log.i("onPreferencceClick", preference.getTitle().toString());
        if (preference.getTitle().equals("version")){
            Log.i("onPreferencceClickListe", "Configuracion.class");
        }

        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering here and unregistering in onPause ties the listener to the time the activity
        // is in the foreground, so summaries are not updated while it is paused.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Walks the preference tree depth first: groups, such as categories and nested screens,
     * recurse into their children, and only leaf preferences get a summary.
     */
    private void initSummary(Preference p)
    {
        if (p instanceof PreferenceGroup)
        {
            PreferenceGroup pGrp = (PreferenceGroup) p;
            for (int i = 0; i < pGrp.getPreferenceCount(); i++)
            {
                initSummary(pGrp.getPreference(i));
            }
        }
        else
        {
            updatePrefSummary(p);
        }
    }

    private void updatePrefSummary(Preference p)
    {
        // A ListPreference shows the label of its selected entry rather than the stored value.
        if (p instanceof ListPreference)
        {
            ListPreference listPref = (ListPreference) p;
            p.setSummary(listPref.getEntry());
        }
        if (p instanceof EditTextPreference)
        {
            EditTextPreference editTextPref = (EditTextPreference) p;
            //si es un password meto el caracter de asteriscos sino el change value
            if (p.getTitle().toString().contains("assword") || p.getTitle().toString().contains("ontraseña") || p.getTitle().toString().contains("lave")){
                p.setSummary("******");
            }else{
                p.setSummary(editTextPref.getText());
            }

        }if (p instanceof MultiSelectListPreference)
        {
            EditTextPreference editTextPref = (EditTextPreference) p;
            p.setSummary(editTextPref.getText());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
