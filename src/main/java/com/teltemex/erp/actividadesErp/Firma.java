/*
 * Collects a signature for one record named by the intent extras and sends it to the server. The
 * signature is drawn in a fragment declared in the layout. Pressing save takes the drawn image
 * from the fragment and picks a command code and table from the entity code. It then queues the
 * image and record id as HTTP parameters through actividadBase and runs the command. The reply
 * comes back through actividadBase's listener into onProcessFinish, which closes the activity on
 * success or shows a toast with an error code.
 */
package com.teltemex.erp.actividadesErp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.fragmentos.Trabajo.frgFirmaTrabajo;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

/**
 * Actividad para recoger una firma
 */
public class Firma extends actividadBase{
    /**
     * Fragment found by id in activity_firma; getBitmap hands back the drawn image as a String.
     */
    private frgFirmaTrabajo fidfragmentofirma;
    /**
     * Entity code that selects the command and table in ejecutaComando; it stays 0 when no extras
     * arrive, which falls to the default branch.
     */
    private int fidentidades;
    private int fidentificador;
    private String fimagen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firma);
        fidfragmentofirma = (frgFirmaTrabajo) getFragmentManager().findFragmentById(R.id.idfragmentofirma);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Both extras must be decimal integer strings, because Integer.parseInt throws
            // NumberFormatException on anything else, including null.
            fidentificador = Integer.parseInt(extras.getString("idobjeto"));
            fidentidades = Integer.parseInt(extras.getString("identidades"));
            // Title is the id, then ">", then titulo; for example, id 42 and "Trabajo" give
            // "42>Trabajo".
            setTitle(String.valueOf( fidentificador  ) + ">" + extras.getString("titulo") );
            fidfragmentofirma.setIdTrabajo(fidentificador);
        }else{
            // Without extras the ids stay 0 and the fragment's controls are disabled, so only the
            // exit button is useful.
            fidfragmentofirma.disabledControls();
            Utilidades.muestraMensajeToast(this,"No viene ningún trabajo");
        }

        final Button btnsalir = (Button) findViewById(R.id.idbotonsalir);
        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
              }
        });

        final Button btnparamecanico = (Button) findViewById(R.id.idbotongrabar);
        btnparamecanico.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The image is read at click time, so the latest strokes are sent.
                fimagen = fidfragmentofirma.getBitmap();
                ejecutaComando();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Maps the entity code to a command code, table name and id column; for example, 17 gives
     * command "677", table "presuclic" and column "idpresuclic".
     */
    private void ejecutaComando(){
        String scmd = null;
        String stabla;
        String sidtabla;
        //saca el comando y la tabla
        switch (fidentidades){
            case 9://factura
                scmd = "811";
                stabla = "factclic";
                sidtabla = "idfactclic";
                break;
            case 17://presupuesto
                scmd = "677";
                stabla = "presuclic";
                sidtabla = "idpresuclic";
                break;
            case 19://tratamientos
                scmd = "696";
                stabla = "tratamientos";
                sidtabla = "idtratamientos";
                break;
            case 26://albarán
                scmd = "801";
                stabla = "albaclic";
                sidtabla = "idalbaclic";
                break;
            case 49://recaudaciones
                scmd = "339";
                stabla = "vrecaudacion";
                sidtabla = "idvrecaudacion";
                break;
            // Any code not listed, including the 0 left when extras are missing, uses this branch.
            default: //hojas de trabajo
                scmd = "222";
                stabla = "trabajos";
                sidtabla = "idtrabajos";
                break;
        }
        //prepara el comando
        prepararComando();

        // prepararComando, called just above, creates ctxhttp on first use or clears the old
        // parameters; without it addParametroContextoHttp throws, and the exception is only
        // printed here.
        try {
            addParametroContextoHttp("imagen",fimagen);
            // The id is sent twice: under the table's own column name and under the generic
            // "idtabla".
            addParametroContextoHttp(sidtabla, String.valueOf(fidentificador));
            addParametroContextoHttp("tabla",stabla);
            addParametroContextoHttp("idtabla",String.valueOf(fidentificador));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //ejecuta el comando
        executeCommand(scmd);
    }

    /**
     * Runs after executeCommand finishes; "error:0001" marks a reply with no JSON, and
     * "error:0002" marks JSON that contextoApp reports as containing errors.
     */
    @Override
    protected void onProcessFinish(JSONObject jsone) {
        if(contextoApp.getHayJSON()){
            if( !hayErrores() ){
                finish();
            }else {
                showAlertDialog( contextoApp.getTextoError() + " " + contextoApp.getError() + " firma.java - error:0002");
            }
        }else {
            showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " firma.java - error:0001");
        }
    }
}
