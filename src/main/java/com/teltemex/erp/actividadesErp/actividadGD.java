/*
 * Shows where a document-management entry belongs (entity, object and their sub-levels), hosts a
 * fragment that picks or produces a file, and uploads that file. onCreate reads the ids from the
 * intent extras, and inicializaVista adds the fragment and sends command "721" with those ids.
 * onProcessFinish turns the reply held in contextoApp into a CDocumento and fills the four labels
 * from it. The fragment then calls back through onArchivodisponible to record the file and enable
 * playback, and through onSubirArchivo, which runs uploadFile on a worker thread and posts its
 * outcome back to the UI thread. A successful upload closes the activity, and onDestroy may delete
 * the local file.
 */
package com.teltemex.erp.actividadesErp;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.gestionDocumental.CDocumento;
import com.teltemex.erp.clases.gestionDocumental.DownloadUploadFicheros;
import com.teltemex.erp.fragmentos.frgErrorComunicacion;
import com.teltemex.erp.fragmentos.gestionDocumental.frgGeneralGestionDocumental;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.FileUtils;
import com.teltemex.erp.utilidades.contextoApp;

import java.io.File;

import org.json.JSONObject;

public class actividadGD extends actividadBase implements frgGeneralGestionDocumental.IFragmentoGeneralGestionDocumental {

    /**
     * Created in onSubirArchivo and dismissed from the worker thread inside uploadFile once the
     * transfer call returns.
     */
    ProgressDialog dialog = null;
    /**
     * The value -1 means no existing document was passed in; the entity view is only initialised
     * while it stays -1.
     */
    private int idgddocumentos = -1;
    /**
     * Written on the worker thread in uploadFile and read afterwards inside the runnable posted to
     * the UI thread.
     */
    private int fresultadoUpload;
    private frgGeneralGestionDocumental.tiposArchivosDocumentos tipoArchivoSeleccionado;
    private String archivoSeleccionadoOGenerado;
    /**
     * Becomes true only after a successful upload and is reset for each newly chosen file.
     * Together with the preference checked in onDestroy, it decides whether the local file is
     * deleted.
     */
    private boolean archivoSubido = false;
    private String titulo;
    private TextView objeto;
    private TextView entidad;
    private TextView subentidad;
    private TextView subobjeto;
    private int identidades;
    private int idobjeto;
    private CDocumento documento;
    /**
     * Stays -1 when the extras lack the key, and is then sent to the server and to
     * DownloadUploadFicheros as -1.
     */
    private int idsubentidades = -1;
    private int idsubobjeto = -1;
    /**
     * Passed to the fragment factory together with identidades and idobjeto.
     */
    private int id = 0;
    private Button btnreproducir;
    private Button btnvolver;
    private TextView mensajeOperacion;

    private DownloadUploadFicheros duFicheros;

    public int getIdgddocumentos() {

        return idgddocumentos;

    }

    public void setIdgddocumentos(int idgddocumentos) {

        this.idgddocumentos = idgddocumentos;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks the screen to portrait. The play button starts disabled and grey because no file
        // exists until the fragment reports one through onArchivodisponible.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_gestiondocumental);

        mensajeOperacion = (TextView) findViewById(R.id.mensajeOperacion);
        // Passing null hides the message view until an upload produces text.
        setMensajeOperacion(null);

        entidad = (TextView) findViewById(R.id.entidad);
        objeto = (TextView) findViewById(R.id.objeto);
        subentidad = (TextView) findViewById(R.id.subentidad);
        subobjeto = (TextView) findViewById(R.id.subobjeto);

        btnreproducir = (Button) findViewById(R.id.btnreproducir);
        btnreproducir.setEnabled(false);
        btnreproducir.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gris));
        btnreproducir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reproducirArchivo();
            }
        });

        btnvolver = (Button) findViewById(R.id.btnvolver);
        btnvolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                volver();
            }
        });

        entidad.setText(null);
        objeto.setText(null);
        subentidad.setText(null);
        subobjeto.setText(null);

        // Extras are read only when their key exists, so any missing int keeps its field default:
        // 0 for identidades, idobjeto and id, and -1 for the rest.
        idgddocumentos = -1;

        Bundle extras = getIntent().getExtras();

        if (Utilidades.existsKeyInBundle(extras, "idgddocumentos"))
            idgddocumentos = extras.getInt("idgddocumentos");

        if (Utilidades.existsKeyInBundle(extras, "titulo"))
            titulo = extras.getString("titulo");

        if (Utilidades.existsKeyInBundle(extras, "id"))
            id = extras.getInt("id");

        if (Utilidades.existsKeyInBundle(extras, "identidades"))
            identidades = extras.getInt("identidades");

        if (Utilidades.existsKeyInBundle(extras, "idobjeto"))
            idobjeto = extras.getInt("idobjeto");

        // When an idgddocumentos is supplied, neither branch below runs, so no fragment is added
        // and no request is sent.
        if (idgddocumentos == -1) {

            // Both ids must be positive. For example, identidades 5 with idobjeto 0 falls through
            // to the no-entities error fragment.
            if (identidades > 0 && idobjeto > 0) {

                if (Utilidades.existsKeyInBundle(extras, "idsubentidades")) {

                    idsubentidades = extras.getInt("idsubentidades");

                }

                if (Utilidades.existsKeyInBundle(extras, "idsubobjeto")) {

                    idsubobjeto = extras.getInt("idsubobjeto");

                }

                inicializaVista(savedInstanceState);

            } else {

                mostrarMensajeNoEntidades();

            }

        }

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onRestart() {

        super.onRestart();

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // A file is deleted only when its type is not tadOtros, the upload succeeded and the user
        // preference asks for deletion. If no file was ever chosen, archivoSubido is still false,
        // so nothing is removed.
        if (tipoArchivoSeleccionado != frgGeneralGestionDocumental.tiposArchivosDocumentos.tadOtros) {

            Preferencias preferencias = new Preferencias(this, true);

            if (archivoSubido && preferencias.getBorrarFicherosTrasSubirAGestionDocumental()) {

                if (archivoSeleccionadoOGenerado != null) {

                    File ficheroBorrar = new File(archivoSeleccionadoOGenerado);

                    if (ficheroBorrar.exists())
                        ficheroBorrar.delete();

                }

            }

        }

    }

    private void reproducirArchivo() {

        File archivo = new File(archivoSeleccionadoOGenerado);

        switch (tipoArchivoSeleccionado) {

            case tadAudio:

                break;

            case tadVideo:

                break;

        }

        // The button that triggers this is enabled only after onArchivodisponible has stored both
        // the path and the type, so the switch and the path are set by then.
        Utilidades.reproducirArchivoGestionDocumental(getApplicationContext(), archivoSeleccionadoOGenerado, -1);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restores the label texts saved under the same keys in onSaveInstanceState. After
        // recreation inicializaVista finds the existing fragment and sends no new request, so
        // these restored texts are what the screen shows.
        entidad.setText(savedInstanceState.getString("entidades"));
        objeto.setText(savedInstanceState.getString("objeto"));
        subentidad.setText(savedInstanceState.getString("subentidades"));
        subobjeto.setText(savedInstanceState.getString("subobjeto"));

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString("entidades", entidad.getText().toString());
        outState.putString("objeto", objeto.getText().toString());
        outState.putString("subentidades", subentidad.getText().toString());
        outState.putString("subobjeto", subobjeto.getText().toString());

        super.onSaveInstanceState(outState);

    }

    /**
     * The fragment is looked up by the tag "data". Only when it is absent, as on first creation,
     * is it added and the entity request sent, which keeps a recreated activity from querying
     * again.
     */
    private void inicializaVista(Bundle savedInstanceState) {

        FragmentManager fm = getFragmentManager();

        frgGeneralGestionDocumental fragmentoGestionDocumental = (frgGeneralGestionDocumental) fm.findFragmentByTag("data");

        if (fragmentoGestionDocumental == null) {

            fragmentoGestionDocumental = frgGeneralGestionDocumental.newInstance(identidades, idobjeto, id);

            fm.beginTransaction().replace(R.id.frame_container, fragmentoGestionDocumental, "data").commit();

            try {

                // The ids are sent as decimal strings, with -1 for absent sub-levels.
                // onProcessFinish then reads the reply from contextoApp. Any exception is only
                // printed, leaving the fragment shown with empty labels.
                prepararComando();

                addParametroContextoHttp("idgddocumentos", Integer.toString(idgddocumentos));

                addParametroContextoHttp("identidades", Integer.toString(identidades));

                addParametroContextoHttp("idobjeto", Integer.toString(idobjeto));

                addParametroContextoHttp("idsubentidades", Integer.toString(idsubentidades));

                addParametroContextoHttp("idsubobjeto", Integer.toString(idsubobjeto));

                executeCommand("721");

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    /**
     * Replaces whatever occupies frame_container, including the document fragment, so after an
     * error the user can no longer pick or upload a file on this screen.
     */
    public void muestraFragmentoError(String texto) {

        // Cargamos el fragmento correspondiente
        FragmentManager fm = getFragmentManager();

        frgErrorComunicacion fragmentoError = frgErrorComunicacion.newInstance(texto);

        fm.beginTransaction().replace(R.id.frame_container, fragmentoError).commit();

    }

    @Override
    protected void onProcessFinish(JSONObject resultado) {

        // Nothing happens when contextoApp reports no JSON. A JSON reply that carries errors shows
        // the error fragment with null text.
        if (contextoApp.getHayJSON()) {

            if (!hayErrores()) {

                documento = new CDocumento(contextoApp.getData());

                configuraEntidades();

            } else {

                muestraFragmentoError(null);

            }

        }

    }

    /**
     * Fills the labels from row 0 of the entity data and returns true. When the document has no
     * entity data, it shows the no-entities error instead and returns false.
     */
    private boolean configuraEntidades() {

        boolean result = false;

        if (getDocumento().getEntidades() != null) {

            entidad.setText(getDocumento().getEntidades().getFieldByNameFromIndex(0, "entidades").asString());
            objeto.setText(getDocumento().getEntidades().getFieldByNameFromIndex(0, "objeto").asString());
            subentidad.setText(getDocumento().getEntidades().getFieldByNameFromIndex(0, "subentidades").asString());
            subobjeto.setText(getDocumento().getEntidades().getFieldByNameFromIndex(0, "subobjeto").asString());

            result = true;

        } else {

            mostrarMensajeNoEntidades();

        }

        return result;

    }

    private void mostrarMensajeNoEntidades() {

        muestraFragmentoError(getString(R.string.sinentidadparamostrar));

    }

    public CDocumento getDocumento() {

        return documento;

    }

    /**
     * Reached from the back button, from the fragment through onSalir, and after a successful
     * upload. Each path returns RESULT_OK with an empty intent.
     */
    private void volver() {

        setResult(RESULT_OK, new Intent());

        finish();

    }

    @Override
    public void onSalir() {

        volver();

    }

    @Override
    public void onArchivodisponible(String nombreArchivo, frgGeneralGestionDocumental.tiposArchivosDocumentos tipoDocumento) {

        // Clearing archivoSubido here keeps an earlier upload's success from causing the newly
        // chosen file to be deleted in onDestroy.
        archivoSeleccionadoOGenerado = nombreArchivo;

        archivoSubido = false;

        tipoArchivoSeleccionado = tipoDocumento;

        btnreproducir.setEnabled(true);
        btnreproducir.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.fondobotonprimary));

    }

    @Override
    public void onSubirArchivo(final String path, final String fichero, final String titulo, final String observaciones) {

        setMensajeOperacion(null);

        // The dialog message joins the path, after FileUtils.setSlashEnd, with the file name. The
        // dialog is indeterminate and only goes away once uploadFile dismisses it.
        dialog = ProgressDialog.show(this, "", getString(R.string.uploadingFile) + "... " + FileUtils.setSlashEnd(path) + fichero, true);

        // The start message must be posted to the UI thread because it touches a view. uploadFile
        // then runs its blocking transfer on this worker thread.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMensajeOperacion(getString(R.string.uploadingFileStart));
                    }
                });
                uploadFile(path, fichero, titulo, observaciones);
            }
        }).start();

    }

    /**
     * Blocks on the calling thread while DownloadUploadFicheros sends the file tagged with the
     * activity's four ids. The status code is returned to the caller straight away, while the
     * messages and navigation happen later in the runnable posted to the UI thread.
     */
    public int uploadFile(String path, String fichero, String titulo, String extras) {


        duFicheros = new DownloadUploadFicheros(actividadGD.this, identidades, idobjeto, idsubentidades, idsubobjeto);

        fresultadoUpload = duFicheros.upLoadFichero(titulo, extras, path, fichero);

        dialog.dismiss();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Status 200 is further split by the shared contextoApp state. JSON without errors
                // shows the success text plus the server reply, marks the file uploaded and closes
                // the activity. JSON with errors shows the error code and description, and no JSON
                // shows a format error. Status 401 gets a fixed text, and any other code shows
                // DownloadUploadFicheros' own error.
                switch (fresultadoUpload) {

                    case 200: // final response code

                        if (contextoApp.getHayJSON()) {

                            if (contextoApp.hayErrores()) {

                                String scodigo = contextoApp.getError();
                                String sdescripci = contextoApp.getTextoError();

                                setMensajeOperacion(scodigo + " " + sdescripci);

                                Toast.makeText(actividadGD.this, sdescripci, Toast.LENGTH_SHORT).show();

                            } else {

                                String sMensaje = getString(R.string.uploadingFileOK);

                                setMensajeOperacion(sMensaje + " " + duFicheros.getRespuesta());

                                Toast.makeText(actividadGD.this, getString(R.string.uploadingFileOK), Toast.LENGTH_SHORT).show();

                                archivoSubido = true;

                                onSalir();

                            }

                        } else {

                            setMensajeOperacion(getString(R.string.errorformatojson));

                            Toast.makeText(actividadGD.this, getString(R.string.errorformatojson), Toast.LENGTH_SHORT).show();

                        }

                        break;

                    case 401:

                        setMensajeOperacion("Error 401 Unauthorized");

                        Toast.makeText(actividadGD.this, "Error 401 Unauthorized", Toast.LENGTH_SHORT).show();

                        break;

                    default:

                        setMensajeOperacion(duFicheros.getError());

                        Toast.makeText(actividadGD.this, duFicheros.getError(), Toast.LENGTH_SHORT).show();

                        break;

                }

            }
        });

        return fresultadoUpload;

    }

    /**
     * Null and empty text both clear and hide the view, and any other text is shown. Because it
     * touches views, callers on worker threads reach it only through runOnUiThread.
     */
    private void setMensajeOperacion(String texto){

        if (texto == null){

            mensajeOperacion.setText(null);
            mensajeOperacion.setVisibility(View.GONE);

        }else{

            if (texto.isEmpty()) {

                mensajeOperacion.setText(null);
                mensajeOperacion.setVisibility(View.GONE);

            } else {

                mensajeOperacion.setText(texto);
                mensajeOperacion.setVisibility(View.VISIBLE);
            }

        }

    }

}
