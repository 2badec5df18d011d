/*
 * Shows a read-only dialog with the company's data and, when a phone number is stored in
 * Preferencias, a button that calls it. onCreateView binds the views, picks the phone number and
 * then sends command 335. onFinishProcess wraps the first object of the reply in a
 * CTTableFieldList, and inicializaDatos copies its fields into the text views. The views must be
 * bound before the command is sent, because the reply fills them.
 */
package com.teltemex.components.Erp;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

public class cInformacionEmpresa extends BaseDialogFragment {
    /**
     * Fragment tag used when newInstance shows the dialog.
     */
    private static final String fnombreDialogo="dialoginfoempresa";
    private TextView fidtitulo,fidrazon_social,fiddireccion,fidcodigo_postal,fidprovincias,fidtelefono1,fidemail,fidweb,fidcif;
    private ImageButton btnvolver, btnllamanos;
    /**
     * Number dialled by the call button; set by setTelefono and empty when no phone is stored.
     */
    private String ftelefonoLlamanos="";
    private CTTableFieldList fregistroEmpresa;

    /**
     * Any exception while sending the command is shown as a toast instead of waiting for a reply.
     */
    private void ejecutaComando()
    {
        prepararComando();
        try{
            executeCommand("335",true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.jsonnohaydatos) + " error:cInformacionemprsa:001");
        }
    }

    /**
     * Creates the dialog and shows it at once on the activity's fragment manager, so nothing is
     * returned.
     */
    public static void newInstance(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        cInformacionEmpresa dialog = new cInformacionEmpresa();
        dialog.show(fm,fnombreDialogo);
    }

    /**
     * Prefers telefono1, falls back to telefono2 and otherwise stores an empty string; for example
     * an empty telefono1 and a telefono2 of 600 give 600.
     */
    protected String setTelefono()
    {
        if (Preferencias.telefono1.length()>0)
            ftelefonoLlamanos=Preferencias.telefono1;
        else if (Preferencias.telefono2.length()>0)
            ftelefonoLlamanos=Preferencias.telefono2;
        else
            ftelefonoLlamanos="";
        return ftelefonoLlamanos;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.layout_datosempresa, container, false);
        getDialog().setTitle( getString(R.string.datosempresa));
        fidtitulo=contentView.findViewById(R.id.idtitulo);
        fidrazon_social=contentView.findViewById(R.id.idrazon_social);
        fiddireccion=contentView.findViewById(R.id.iddireccion);
        fidcodigo_postal=contentView.findViewById(R.id.idcodigo_postal);
        fidprovincias=contentView.findViewById(R.id.idprovincias);
        fidtelefono1=contentView.findViewById(R.id.idtelefono1);
        fidemail=contentView.findViewById(R.id.idemail);
        fidweb=contentView.findViewById(R.id.idweb);
        btnvolver=contentView.findViewById(R.id.btnvolver);
        btnvolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Must run before the visibility check below, which hides the call button when no number
        // was found.
        setTelefono();
        btnllamanos=contentView.findViewById(R.id.btnllamanos);
        if (ftelefonoLlamanos.length()==0)
            btnllamanos.setVisibility(View.GONE);
        else
            btnllamanos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utilidades.llamarTelefono(getActivity(),ftelefonoLlamanos);
                }
            });
        // Sent last, after every text view used by inicializaDatos is bound.
        ejecutaComando();
        return contentView;
    }

    @Override
    protected void onFinishProcess(JSONObject result) {
        if (hayErrores()) {
            Utilidades.muestraMensajeToast(getActivity(), contextoApp.getTextoError());
        }
        else if (contextoApp.getHayJSON())
        {
            try {
                // Only the first object of the data array is shown; any failure reading it or
                // filling the views ends in the 002 alert.
                JSONObject datos = contextoApp.getData().getJSONObject(0);
                fregistroEmpresa=new CTTableFieldList("empresa",null,datos);
                inicializaDatos();
            } catch (Exception e) {
                showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " error:cInformacionemprsa:002 Error JSONARRAY");
            }
        }
        else
        {
            // A reply with no JSON is also reported as having no data.
            showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " error:cInformacionemprsa:003");
        }
    }

    private void inicializaDatos()
    {
        fidtitulo.setText(fregistroEmpresa.getFieldByNameFromIndex(0,"titulo").asString());
        fidrazon_social.setText(fregistroEmpresa.getFieldByNameFromIndex(0,"razon_social").asString());
        fiddireccion.setText(fregistroEmpresa.getFieldByNameFromIndex(0,"direccion").asString());
        // Postal code and town share one line, as do province and country, each pair joined by a
        // space.
        fidcodigo_postal.setText(fregistroEmpresa.getFieldByNameFromIndex(0,"codigo_postal").asString() + " " +  fregistroEmpresa.getFieldByNameFromIndex(0,"poblacion").asString());
        fidprovincias.setText(fregistroEmpresa.getFieldByNameFromIndex(0,"provincia").asString() + " " +  fregistroEmpresa.getFieldByNameFromIndex(0,"paises").asString());
        String telefonos=fregistroEmpresa.getFieldByNameFromIndex(0,"telefono1").asString();
        // telefono2 is appended after a dash only when it is not blank once trimmed; for example
        // 911 and a telefono2 of " 922 " give 911 - 922.
        if  (fregistroEmpresa.getFieldByNameFromIndex(0,"telefono2").asString().trim().length()>0)
            telefonos=telefonos+ " - "+fregistroEmpresa.getFieldByNameFromIndex(0,"telefono2").asString().trim();
        fidtelefono1.setText(telefonos);
        fidemail.setText(fregistroEmpresa.getFieldByNameFromIndex(0,"email").asString());
        fidweb.setText(fregistroEmpresa.getFieldByNameFromIndex(0,"web").asString());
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
