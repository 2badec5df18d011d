/*
 * Shows a dialog to add or edit one detected-species entry of a job: a species, a population state
 * and an estimation method chosen from database-backed combo boxes, plus free-text observations.
 * Each combo can also be filled from the BuscadorFromDB search screen, whose result comes back
 * through onActivityResult. Accepting copies the combo ids into the fields and sends command 229
 * with them, the job id, the entry id and the sub-option. The dialog closes once the reply
 * arrives, with a toast if the server reported an error, and the fields survive recreation through
 * onSaveInstanceState.
 */
package com.teltemex.components.Erp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

public class cMtoEspeciesDetectadasDiagnosisCertificado extends BaseDialogFragment implements View.OnClickListener {
    private ImageButton btnaceptar;
    private ImageButton btncancelar;
    private ComboBoxSelectListFromDB cbbichos;
    private ComboBoxSelectListFromDB cbtrestpoblacional;
    private ComboBoxSelectListFromDB cbtrmetodoestimacion;
    private EditText etobservaciones;
    private ImageView ivbuscarbichos;
    private ImageView ivbuscartrestpoblacional;
    private ImageView ivbuscartrmetodoestimacion;
    private ImageView ivbuscartrpuntoscriticos;

    /**
     * Ids start at -1 for a new entry and are sent to the server as strings.
     */
    private int fidtrespeciesdetectadas;
    private int fidbichos;
    private int fidtrestpoblacional;
    private int fidtrmetodoestimacion;
    private String fobservaciones;
    private int fidtrabajos;
    private boolean fesnuevo=true;
    /**
     * Sub-option sent with command 229: 2 for a new entry, otherwise this initial 4.
     */
    private int fopcion=4;

    /**
     * Values go straight into fields rather than fragment arguments, so after the fragment is
     * recreated they come back only from the state saved in onSaveInstanceState.
     */
    public static cMtoEspeciesDetectadasDiagnosisCertificado newInstance(int idtrabajos, int idtrespeciesdetectadas, int idbichos, int idtrestpoblacional, int idtrmetodoestimacion, String observaciones,boolean esnuevo) {
        cMtoEspeciesDetectadasDiagnosisCertificado f = new cMtoEspeciesDetectadasDiagnosisCertificado();
        f.setDatos(idtrabajos, idtrespeciesdetectadas, idbichos, idtrestpoblacional, idtrmetodoestimacion, observaciones,esnuevo);
        return f;
    }

    private void setDatos(int idtrabajos, int idtrespeciesdetectadas, int idbichos, int idtrestpoblacional, int idtrmetodoestimacion, String observaciones,boolean esnuevo)
    {
        fidtrabajos=idtrabajos;
        fesnuevo=esnuevo;
        // A new entry ignores the passed ids and observations, switches to sub-option 2 and starts
        // every id at -1 with empty observations.
        if (esnuevo) {
            fopcion = 2;
            fidtrespeciesdetectadas = -1;
            fidbichos = -1;
            fidtrestpoblacional = -1;
            fidtrmetodoestimacion = -1;
            fobservaciones = "";
        }
        else {
            fidtrespeciesdetectadas = idtrespeciesdetectadas;
            fidbichos = idbichos;
            fidtrestpoblacional = idtrestpoblacional;
            fidtrmetodoestimacion = idtrmetodoestimacion;
            fobservaciones=observaciones;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Restored values override those set by newInstance; each getter falls back to the current
        // field when its key is absent.
        if (savedInstanceState != null) {
            fidtrabajos = savedInstanceState.getInt("fidtrabajos", fidtrabajos);
            fidtrespeciesdetectadas = savedInstanceState.getInt("fidtrespeciesdetectadas", fidtrespeciesdetectadas);
            fidbichos = savedInstanceState.getInt("fidbichos", fidbichos);
            fidtrestpoblacional = savedInstanceState.getInt("fidtrestpoblacional", fidtrestpoblacional);
            fidtrmetodoestimacion = savedInstanceState.getInt("fidtrmetodoestimacion", fidtrmetodoestimacion);
            fobservaciones = savedInstanceState.getString("fobservaciones", fobservaciones);
            fesnuevo = savedInstanceState.getBoolean("fesnuevo", fesnuevo);
            fopcion = savedInstanceState.getInt("fopcion", fopcion);
        }
        View contentView = inflater.inflate(R.layout.layout_mtoespeciesdetectadasdiagnosiscertificado, container, false);
        btncancelar = (ImageButton) contentView.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);
        btnaceptar = (ImageButton) contentView.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);
        etobservaciones=contentView.findViewById(R.id.etobservaciones);
        etobservaciones.setText(fobservaciones);

        // Opens the shared database adapter so that the three combos can load their lists from it;
        // each combo then selects its stored id.
        DBAdaptador db=DBAdaptador.getInstance();
        db.open(getActivity());

        cbbichos=contentView.findViewById(R.id.cbbichos);
        cbbichos.open(db.getDb());
        cbbichos.setValue(fidbichos);

        cbtrestpoblacional=contentView.findViewById(R.id.cbtrestpoblacional);
        cbtrestpoblacional.open(db.getDb());
        cbtrestpoblacional.setValue(fidtrestpoblacional);

        cbtrmetodoestimacion=contentView.findViewById(R.id.cbtrmetodoestimacion);
        cbtrmetodoestimacion.open(db.getDb());
        cbtrmetodoestimacion.setValue(fidtrmetodoestimacion);

        ivbuscarbichos=contentView.findViewById(R.id.ivbuscarbichos);
        ivbuscarbichos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request codes 1, 3 and 4 tell onActivityResult which combo receives the chosen
                // id.
                buscarEnBD("bichos", getString(R.string.bichos), 1);

            }
        });
        ivbuscartrestpoblacional=contentView.findViewById(R.id.ivbuscartrestpoblacional);
        ivbuscartrestpoblacional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buscarEnBD("trestpoblacional", getString(R.string.estadopoblacional), 3);

            }
        });
        ivbuscartrmetodoestimacion=contentView.findViewById(R.id.ivbuscartrmetodoestimacion);
        ivbuscartrmetodoestimacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buscarEnBD("trmetodoestimacion", getString(R.string.metodoestimacion), 4);

            }
        });

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fidtrabajos", fidtrabajos);
        outState.putInt("fidtrespeciesdetectadas", fidtrespeciesdetectadas);
        outState.putInt("fidbichos", fidbichos);
        outState.putInt("fidtrestpoblacional", fidtrestpoblacional);
        outState.putInt("fidtrmetodoestimacion", fidtrmetodoestimacion);
        outState.putString("fobservaciones", fobservaciones);
        outState.putBoolean("fesnuevo", fesnuevo);
        outState.putInt("fopcion", fopcion);
    }

    private void buscarEnBD(String tablabd, String titulo, int codeAcitivity)
    {
        // The search screen lists the titulo column of the given table under the given window
        // title, and its choice returns through onActivityResult with codeAcitivity as the request
        // code.
        Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
        intent.putExtra("tabla", tablabd);
        intent.putExtra("columna", "titulo");
        intent.putExtra("tituloventana", titulo);
        startActivityForResult(intent, codeAcitivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Results other than RESULT_OK, such as a cancelled search, change nothing; a result
        // without an id extra sets -1.
        if (resultCode==Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    fidbichos = returnedIntent.getIntExtra("id", -1);
                    cbbichos.setValue(fidbichos);

                    break;
                case 2:
                    returnedIntent.getIntExtra("id", -1);
                    break;
                case 3:
                    fidtrestpoblacional = returnedIntent.getIntExtra("id", -1);
                    cbtrestpoblacional.setValue(fidtrestpoblacional);
                    break;
                case 4:
                    fidtrmetodoestimacion = returnedIntent.getIntExtra("id", -1);
                    cbtrmetodoestimacion.setValue(fidtrmetodoestimacion);
                    break;
            }
        }
    }

    private void ejecutarActualizacionEspeciesDetectadas(){
        prepararComando();
        try{
            addParametroContextoHttp("idtrabajos",String.valueOf(fidtrabajos));
            addParametroContextoHttp("idtrespeciesdetectadas",String.valueOf(fidtrespeciesdetectadas));
            // fopcion, 2 for a new entry, is sent as subopcion.
            addParametroContextoHttp("subopcion",String.valueOf(fopcion));
            // Observations are read from the text box at send time, not from fobservaciones.
            addParametroContextoHttp("observaciones",etobservaciones.getText().toString());
            addParametroContextoHttp("idbichos",String.valueOf(fidbichos));
            addParametroContextoHttp("idtrestpoblacional",String.valueOf(fidtrestpoblacional));
            addParametroContextoHttp("idtrmetodoestimacion",String.valueOf(fidtrmetodoestimacion));
            executeCommand("229",true);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            setRefrescar(false);
            Utilidades.muestraMensajeToast(getActivity(), e.toString());
        }
    }


    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.btnaceptar:
                // The combos are read again here because the user can change them directly, not
                // only through the search screens.
                fidbichos=cbbichos.getValueId();
                fidtrestpoblacional=cbtrestpoblacional.getValueId();
                fidtrmetodoestimacion=cbtrmetodoestimacion.getValueId();
                // Refresh is requested before sending; if building or sending the command throws,
                // ejecutarActualizacionEspeciesDetectadas turns it back off.
                setRefrescar(true);
                ejecutarActualizacionEspeciesDetectadas();
                break;
            case R.id.btncancelar:
                setRefrescar(false);
                dismiss();
                break;
        }
    }

    @Override
    protected void onFinishProcess(JSONObject result) {
        if (hayErrores()) {
            Utilidades.muestraMensajeToast(getActivity(), contextoApp.getTextoError());
        }
        // The dialog closes after every reply, with or without errors, and refresh keeps the value
        // set on accept.
        dismiss();
    }

    @Override
    protected void onInitProcess() {

    }

    @Override
    protected void onCancelProcess() {

    }

    @Override
    protected void onProgressUpdateProcess(Integer progreso) {
    }

}
