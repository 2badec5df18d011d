/*
 * Edits the connection settings kept in Preferencias: the fields are filled from it on start, and
 * the save button validates them, writes all six values back, calls save and closes. Validation
 * stops at the first empty required field among server, user name and key, shows that field's
 * label in an error dialog and leaves the screen open. Port, alias and terminal number may be
 * empty. The exit button closes without writing anything.
 */
package com.teltemex.erp.preferencias;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltemex.erp.R;

public class Configuracion extends Activity {
	private EditText etservidor;
	private EditText etpuerto;
	private EditText etalias;
	private EditText etnombreusuario;
	private EditText etclaveusuario;
	private EditText etnumeroterminal;
	/**
	 * Created in inicializaVariables before any click can happen, so the save listener can use it.
	 */
	private Preferencias fpreferencias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);

		// Must run before the listeners are set up, since it binds the EditText fields that they
		// read.
		inicializaVariables();

		Button buttonBuscar = (Button) findViewById(R.id.bguardar);
		buttonBuscar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String servidor = etservidor.getText().toString();
				String puerto = etpuerto.getText().toString();
				String alias = etalias.getText().toString();
				String nombreusuario = etnombreusuario.getText().toString();
				String claveusuario = etclaveusuario.getText().toString();
				String numeroterminal = etnumeroterminal.getText().toString();

				if (servidor.length() == 0) {
					muestraError(getResources().getString(
							R.string.direccionservidor));
					return;
				}

				if (nombreusuario.length() == 0) {
					muestraError(getResources().getString(
							R.string.nombreusuario));
					return;
				}

				if (claveusuario.length() == 0) {
					muestraError(getResources().getString(R.string.claveusuario));
					return;
				}

				fpreferencias.setServidor(servidor);
				fpreferencias.setNombreusuario(nombreusuario);
				fpreferencias.setClaveusuario(claveusuario);
				fpreferencias.setNumeroterminal(numeroterminal);
				fpreferencias.setPuerto(puerto);
				fpreferencias.setAlias(alias);

				// save is called once, after all six setters, and then finish closes the screen.
				fpreferencias.save();

				finish();
			}
		});

		Button buttonsalir = (Button) findViewById(R.id.bsalir);
		buttonsalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void inicializaVariables() {
		// iniciamos las preferencias de la aplicacion.-
		fpreferencias = new Preferencias(this, false);

		etservidor = (EditText) findViewById(R.id.etservidor);
		etpuerto = (EditText) findViewById(R.id.etpuerto);
		etalias = (EditText) findViewById(R.id.etalias);
		etnombreusuario = (EditText) findViewById(R.id.etnombreusuario);
		etclaveusuario = (EditText) findViewById(R.id.etclaveusuario);
		etnumeroterminal = (EditText) findViewById(R.id.etnumeroterminal);

		etservidor.setText(fpreferencias.getServidor());
		etpuerto.setText(fpreferencias.getPuerto());
		etalias.setText(fpreferencias.getAlias());
		etnombreusuario.setText(fpreferencias.getNombreusuario());
		etclaveusuario.setText(fpreferencias.getClaveusuario());
		etnumeroterminal.setText(fpreferencias.getNumeroterminal());
		// The version label is the resource text followed by a fixed suffix.
		TextView tvversion = (TextView) findViewById(R.id.tvversion);
		tvversion.setText(getResources().getString(R.string.versionapp)
				+ " (68) - 8.27 - /v8.r");

	}

	protected void muestraError(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.errorvalidacion));
		builder.setMessage(error);
		// A null listener means OK simply dismisses the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}
}
