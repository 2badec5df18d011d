/*
 * Shows a dialog where the user types an access code, decodes it and fetches the matching web
 * user's data from the server, then saves those credentials into a local profile. Accepting runs
 * procesaCodigo, which turns the hex text into a guid and a user id, and ejecutarComando then
 * sends command 201 while the code's guid is held for a moment in Preferencias. When 201 returns,
 * onFinishProcess shows the privacy text. If the user accepts it, guardaDatosEnPerfil inserts or
 * updates a Perfiles row and sends command 202, whose reply copies that profile into Preferencias
 * and closes the dialog with refresh on.
 */
package com.teltemex.components.Erp;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Perfiles.PerfilRepo;
import com.teltemex.erp.bdcom.tablas.Perfiles.Perfiles;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************************************************
  Implementa un dialogo que permite obtener los datos de acceso mediante un codigo

 **************************************************************************************************************/

public class cGetDatosAccesoByCodigo extends BaseDialogFragment implements View.OnClickListener {
    private ImageButton btnaceptar;
    private ImageButton btncancelar;
    private EditText etcodigo;

    /**
     * Raw text typed in etcodigo, expected as pairs of hex digits; it is kept so the same code can
     * be parsed again and sent as the codigo parameter of both commands.
     */
    private String fcodigo=null;
    /**
     * Profile id passed to newInstance; 0 makes guardaDatosEnPerfil insert a new profile and store
     * the new row's id here, which the reply to command 202 then loads.
     */
    private int fidperfiles = 0;
    /**
     * Guid and user id decoded from the code by procesaCodigo; both are reset on each parse, so a
     * failed parse leaves them empty and null.
     */
    private String fguid = "";
    private Integer fidusuariosweb;

    /**
     * The profile id travels in the fragment arguments under idperfiles, which onCreate reads
     * back, so it survives the fragment being recreated.
     */
    public static cGetDatosAccesoByCodigo newInstance(int idperfiles) {
        cGetDatosAccesoByCodigo f = new cGetDatosAccesoByCodigo();
        Bundle args = new Bundle();
        args.putInt("idperfiles",idperfiles);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fidperfiles=getArguments().getInt("idperfiles");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.layout_obtenerusuariobycodigo, container, false);
        getDialog().setTitle( R.string.registrarcuenta );

        etcodigo = (EditText) contentView.findViewById(R.id.etcodigo);
        btncancelar = (ImageButton) contentView.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);
        btnaceptar = (ImageButton) contentView.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btnaceptar:
                // Stores the typed text before ejecutarComando parses it; an empty entry fails
                // validation and only shows the invalid-code toast.
                fcodigo=etcodigo.getText().toString();
                ejecutarComando("201");
                break;
            case R.id.btncancelar:
                // Cancel closes without asking the caller to refresh.
                setRefrescar(false);
                dismiss();
                break;
        }
    }

    @Override
    protected void executeCommand(String comando, boolean showProgress) {
        super.executeCommand(comando, showProgress);
    }

    /**
     * Reads the string two characters at a time and appends the char whose code is that pair read
     * in base 16, so 4142 becomes AB. An odd length makes substring throw and a non-hex pair makes
     * parseInt throw; procesaCodigo catches both.
     */
    private static String hexToASCII(String hexValue)
    {
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexValue.length(); i += 2)
        {
            String str = hexValue.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    private void procesaCodigo()
    {
        fguid="";
        fidusuariosweb=null;
        try {
            String strcadena=hexToASCII(fcodigo);
            // The decoded text must look like guid:id, so G1:25 gives fguid G1 and fidusuariosweb
            // 25. Parts after a second colon are ignored, and text with no colon, or with nothing
            // after it, leaves both values unset.
            String[] dividestrcadena=strcadena.split(":");
            if (dividestrcadena.length>1)
            {
                fguid=dividestrcadena[0];
                fidusuariosweb=Integer.parseInt(dividestrcadena[1]);
            }
        } catch (RuntimeException e) {
            // codigo mal formado: se trata como no valido
            fguid="";
            fidusuariosweb=null;
        }
    }

    /**
     * Parses the code again on every call, so command 201 and the 202 sent from
     * guardaDatosEnPerfil are both checked against the same fcodigo.
     */
    protected void ejecutarComando(String comando)
    {
        procesaCodigo();
        // Rejects an empty guid and a missing, zero or negative user id before any parameter is
        // added.
        if (fguid.equals("") || fidusuariosweb==null || fidusuariosweb<1)
        {
            Utilidades.muestraMensajeToast(getActivity(),getString(R.string.codigoproporcionadonoesvalido));
            return;
        }

        prepararComando();
        try{
            //asigno temporalmente el guid del codigo y restauro el anterior al terminar
            Preferencias pref=new Preferencias(getActivity(),false);
            String guidperfilesanterior=pref.getGuidperfiles();
            try{
                pref.setGuidperfiles(fguid);
                pref.save();
                // The code, terminal key and user id are sent as HTTP parameters of whichever
                // command is passed in.
                addParametroContextoHttp("codigo",fcodigo);
                addParametroContextoHttp("claveterminal","YOUR_CLAVE_TERMINAL");
                addParametroContextoHttp("idusuariosweb",fidusuariosweb.toString());
                executeCommand(comando,true);
            }finally {
                // Runs even when executeCommand throws, so the stored guid is always put back; the
                // outer catch then only prints the error.
                pref.setGuidperfiles(guidperfilesanterior);
                pref.save();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onFinishProcess(JSONObject result) {
        // Server errors only show a toast; a reply without JSON is ignored.
        if (hayErrores())
            Utilidades.muestraMensajeToast(getActivity(), contextoApp.getTextoError());
        else if (contextoApp.getHayJSON())
        {
            // Dispatches on the command that produced the reply, not on the result argument.
            switch (contextoApp.getComandoEntrada())
            {
                case "201":
                    // Only the first object of the data array is used; with no array nothing
                    // happens and the dialog stays open.
                    if (contextoApp.getHayArrayJSon()) {
                        JSONObject datos;
                        try {
                            datos = contextoApp.getData().getJSONObject(0);
                            CTTableFieldList fregistroUsuariosWeb=new CTTableFieldList("usuariosweb",null,datos);
                            muetraPrivacidad(fregistroUsuariosWeb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            contextoApp.showAlertDialog(getActivity().getResources().getString(R.string.errorformatojson) + " cGetDatosAccesoBycodigo: error:0001", getActivity());
                        }
                    }
                    break;
                // Reply to the command sent by guardaDatosEnPerfil. The profile saved there, found
                // by fidperfiles, is copied field by field into Preferencias and made the active
                // profile before the dialog closes with refresh on.
                case "202":
                    //Leo datos del perfil
                    Preferencias pref=new Preferencias(getActivity(),false);
                    PerfilRepo repo=new PerfilRepo(getActivity());
                    Perfiles perfil=repo.getPerfilById(fidperfiles);
                    pref.setServidor(perfil.servidor);
                    pref.setPuerto(perfil.puerto);
                    pref.setAlias(perfil.alias);
                    pref.setNombreusuario(perfil.nombreusuario);
                    pref.setClaveusuario(perfil.claveusuario);
                    pref.setNumeroterminal(perfil.numeroterminal);
                    // Preferencias stores these two profile values as strings.
                    pref.setGpsactivado(String.valueOf(perfil.gpsactivado));
                    pref.setServidoragedum(String.valueOf(perfil.servidoragedum));
                    pref.setGuidperfiles(perfil.guidperfiles);
                    pref.setIdPerfiles(fidperfiles);
                    pref.save();
                    Utilidades.muestraMensajeToast(getActivity(), getString(R.string.emailactivado),0);
                    setRefrescar(true);
                    dismiss();
                    break;
            }
        }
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

    /************************************************************************************************
     *   Guarda los datos en Perfil y ejecuta el comando de registro del usuario
     */

    private void guardaDatosEnPerfil(String nombreusuario,String claveusuario, String alias, String numeroterminal,String guidperfiles)
    {
        // Looks first for a profile with the same user name and guid. When that lookup reports
        // isEmpty, a new row is inserted if no profile id was given; otherwise the profile with
        // fidperfiles is filled in and then inserted under that id or updated. When a match is
        // found, its id replaces fidperfiles and it is updated. This way the reply to command 202
        // reads the saved profile through fidperfiles.
        PerfilRepo repo=new PerfilRepo(getActivity());
        Perfiles perfil=repo.getPerfilByUsuarioGuidPerfiles(nombreusuario,guidperfiles);
        perfil.alias="";          //el alias por defecto siempre sera igual "";
        perfil.nombreusuario=nombreusuario;
        perfil.claveusuario=claveusuario;
        // The alias argument, taken from the server's titulo field, becomes the profile title.
        perfil.titulo=alias;
        perfil.numeroterminal=numeroterminal;
        perfil.guidperfiles=guidperfiles;
        if (perfil.isEmpty())
        {
            // insert returns the new row id as a long, which is narrowed to int for fidperfiles.
            if (fidperfiles==0)
                fidperfiles=(int)repo.insert(perfil);
            else {
                Perfiles perfilnew = repo.getPerfilById(fidperfiles);
                perfilnew.alias = "";          //el alias por defecto siempre sera igual "";
                perfilnew.nombreusuario = nombreusuario;
                perfilnew.claveusuario = claveusuario;
                perfilnew.titulo = alias;
                perfilnew.numeroterminal = numeroterminal;
                perfilnew.guidperfiles = guidperfiles;
                if (perfilnew.isEmpty())
                {
                    perfilnew.idperfiles=fidperfiles;
                    repo.insert(perfilnew);
                }
                else
                   repo.update(perfilnew);
            }
        }
        else
        {
            fidperfiles=perfil.idperfiles;
            repo.update(perfil);
        }
        // Sends command 202 only after the profile is saved, since its reply loads the profile by
        // fidperfiles.
        ejecutarComando("202");
    }

    private void muetraPrivacidad(final CTTableFieldList datosusuario)
    {
        // Removes any dialog still shown under the same tag before showing the new one, and puts
        // the transaction on the back stack.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogobservaciones");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The privacy text is read from the first record of the server reply.
        String textoprivacidad=datosusuario.getFieldByNameFromIndex(0,"textoprivacidad").toString();
        cMuestraObservaciones dialog = cMuestraObservaciones.newInstance(getString(R.string.politicaprivacidad),textoprivacidad,false);
        // Only an accepted privacy dialog continues. The user, password, title, idcajas and guid
        // of the first record are saved into a profile, with idcajas stored as the terminal
        // number. Closing without accepting leaves everything unchanged.
        dialog.setIDialogFragmentClose(new IDialogFragmentClose() {
            @Override
            public void manejadorDialogFragmentClose(DialogInterface dialogInterface, boolean elegido) {
                if (elegido)
                {
                    String usuario=datosusuario.getFieldByNameFromIndex(0,"usuario").toString();
                    String pass=datosusuario.getFieldByNameFromIndex(0,"pass").toString();
                    String titulo=datosusuario.getFieldByNameFromIndex(0,"titulo").toString();
                    String caja=datosusuario.getFieldByNameFromIndex(0,"idcajas").toString();
                    String guidperfiles=datosusuario.getFieldByNameFromIndex(0,"guidperfiles").toString();
                    guardaDatosEnPerfil(usuario,pass,titulo,caja,guidperfiles);
                }
            }
        });
        dialog.show(ft,"dialogobservaciones");
    }
}
