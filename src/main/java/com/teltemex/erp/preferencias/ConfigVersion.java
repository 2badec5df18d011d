package com.teltemex.erp.preferencias;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltemex.erp.BuildConfig;
import com.teltemex.erp.R;

/**
 * Pantalla de versión de la configuración (config_version): versión de la aplicación, versión del
 * servicio web con el que trabaja y dirección del servicio del perfil actual.
 */
public class ConfigVersion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_version);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Mismo formato que la pantalla de inicio: "<versionapp> (68) - 8.27".
		TextView tvversion = (TextView) findViewById(R.id.tvversion);
		tvversion.setText(getResources().getString(R.string.versionapp) + " (" + BuildConfig.VERSION_CODE + ") - " + BuildConfig.VERSION_NAME);

		TextView tvversionservicio = (TextView) findViewById(R.id.tvversionservicio);
		tvversionservicio.setText("/v" + Preferencias.versionPhp);

		TextView tvurlservidor = (TextView) findViewById(R.id.tvurlservidor);
		tvurlservidor.setText(new Preferencias(this, true).getUrlServidor());

		Button bvolver = (Button) findViewById(R.id.bvolver);
		bvolver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
