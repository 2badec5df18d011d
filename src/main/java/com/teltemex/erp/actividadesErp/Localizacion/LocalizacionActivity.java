/*
 * Lets the user pick their current position and returns it to the calling activity as a result.
 * onCreate reads two ids from the intent extras and wires the capture and cancel buttons. It
 * starts location updates when a location permission is held, and asks for fine location
 * otherwise. The inner listener shows each fix's raw coordinates and passes the fix to
 * setLocation, which reverse-geocodes it. Only when an address comes back are the coordinates
 * stored for the capture button to return, and onDestroy unregisters the listener.
 */
package com.teltemex.erp.actividadesErp.Localizacion;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadBase;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocalizacionActivity extends actividadBase {

    // GPS USUARIO
    private TextView latitude;
    private TextView longitude;
    /**
     * Ids read from the launching intent and returned unchanged with a captured position;
     * Bundle.getInt yields 0 when a key is absent.
     */
    private int fidentiadades = 0, fidobjeto = 0;
    /**
     * Last coordinates that produced a street address; 0 in either value means nothing has been
     * captured yet, which the capture button checks.
     */
    private double flongitud = 0D, flatitud = 0D;
    ImageButton idbotoncapturar, idbotoncancelar;
    TextView direccion;
    private LocationManager locationManager;
    /**
     * Kept in a field so onDestroy removes the same listener instance that locationStart
     * registers.
     */
    private Localizacion localListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localization);

        Bundle extras = getIntent().getExtras();
        fidentiadades = extras.getInt("identidades");
        fidobjeto = extras.getInt("idobjeto");

        initializeViews();

        // Updates start when either fine or coarse permission is granted; only when both are
        // missing is fine location requested, with code 1000 that onRequestPermissionsResult
        // matches.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1000);
        } else {
            locationStart();
        }
    }

    private void initializeViews()
    {
        flatitud = 0F;
        flongitud = 0F;
        latitude = (TextView)findViewById(R.id.textview_latitude);

        longitude = (TextView)findViewById(R.id.textview_longitude);
        direccion = (TextView)findViewById(R.id.textview_direccion);

        idbotoncapturar = (ImageButton) findViewById(R.id.idbotoncapturar);
        idbotoncapturar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values must be non-zero, and they only become so after setLocation has
                // found an address, so a fix without an address keeps this branch closed and a
                // toast is shown instead.
                if (flatitud!=0D && flongitud!=0D)
                {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("longitud", flongitud);
                    returnIntent.putExtra("latitud", flatitud);
                    returnIntent.putExtra("identidades", fidentiadades);
                    returnIntent.putExtra("idobjeto", fidobjeto);
                    // The address is read back from the text view, which setLocation fills in the
                    // same step that stores these coordinates.
                    returnIntent.putExtra("direccion", direccion.getText().toString());
                    setResult(RESULT_OK,returnIntent);

                    finish();
                } else {
                    Utilidades.muestraMensajeToast(LocalizacionActivity.this, getString(R.string.nohaydatos),1);
                }
            }
        });

        idbotoncancelar = (ImageButton) findViewById(R.id.idbotoncancelar);
        idbotoncancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns zero coordinates and an empty address under RESULT_CANCELED,
                // without the two ids.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("longitud", 0D);
                returnIntent.putExtra("latitud", 0D);
                returnIntent.putExtra("direccion", "");
                setResult(RESULT_CANCELED,returnIntent);

                finish();
            }
        });
    }

    /**
     * Resets the capture and creates the listener. If GPS is off it opens the system location
     * settings without waiting for the user, then registers for network updates, and for GPS
     * updates only with fine permission.
     */
    private void locationStart() {
        flatitud = 0F;
        flongitud = 0F;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocalizacionActivity.Localizacion Local = new LocalizacionActivity.Localizacion();
        localListener = Local;
        Local.setMainActivity(this);
        final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Same request code 1000, so a grant in onRequestPermissionsResult calls this method
            // again.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1000);
            return;
        }
        // A 0 ms interval and 0 m distance mean every fix is delivered. Both providers (GPS only
        // with fine permission) feed the same listener, so the most recent fix from either one wins.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                0L,
                0.0F,
                (LocationListener) Local);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0L,
                    0.0F,
                    (LocationListener) Local);
        }

        // Lo ponemos a vacio ya que no hay hasta que se resuelva nada...
        latitude.setText("");
        longitude.setText("");
        direccion.setText("");
    }

    @Override
    public void onDestroy() {
        // Both fields stay null when locationStart was never reached, for example when permission
        // was refused.
        if (locationManager != null && localListener != null) {
            locationManager.removeUpdates(localListener);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            // Only the first result is checked, which is the fine-location permission requested
            // above; a denial leaves the screen without updates, so capture keeps reporting no
            // data.
            if( grantResults.length > 0 && grantResults [ 0 ] == PackageManager.PERMISSION_GRANTED ){
                locationStart();
            }
        }
    }

    /**
     * Called by the listener for every fix. Fixes with latitude or longitude exactly 0.0 are
     * ignored. Otherwise the Geocoder asks for one address, and only a non-empty list stores the
     * coordinates and shows its first address line. An IOException is printed and the previous
     * capture is kept.
     */
    public void setLocation(Location loc) {
        //Obtener la dirección de la calle a partir de la latitud y la longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                List<Address> list = null;

                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // A max of 1 result, so at most one address is read.
                list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

                if (list != null && !list.isEmpty()) {
                    Address DirCalle = list.get(0);
                    flatitud = loc.getLatitude();
                    flongitud = loc.getLongitude();
                    direccion.setText(DirCalle.getAddressLine(0));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /* Aqui empieza la Clase Localizacion */
    public class Localizacion implements LocationListener {
        /**
         * Listener registered for both providers. It writes into the outer activity's text views
         * and forwards each fix to mainActivity, which must be set before the first callback.
         */
        LocalizacionActivity mainActivity;

        public LocalizacionActivity getMainActivity() {
            return mainActivity;
        }

        public void setMainActivity(LocalizacionActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onLocationChanged(Location loc) {
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();

            // Raw coordinates are shown for every fix, including those setLocation rejects or
            // cannot geocode, so the displayed numbers can differ from the stored ones that
            // capture returns.
            String LatitudeGPSPoint = String.valueOf(loc.getLatitude());      // Latitud
            String LongitudeGPSPoint = String.valueOf(loc.getLongitude());    // Longitud
            LocalizacionActivity.this.latitude.setText( LatitudeGPSPoint );
            LocalizacionActivity.this.longitude.setText(LongitudeGPSPoint);

            //  Actualizar Localizacion automatica
            mainActivity.setLocation(loc);
        }

        /**
         * The notice goes into the latitude view and is overwritten by the next fix.
         */
        @Override
        public void onProviderDisabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es desactivado

            LocalizacionActivity.this.latitude.setText("GPS Desactivado");
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es activado

            LocalizacionActivity.this.latitude.setText("GPS Activado");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            // Status changes are only logged; they change neither the screen nor the stored
            // position.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;

                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;

                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;

                default:
            }
        }

    }

}
