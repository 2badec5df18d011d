/*
 * Shows a communication error screen, or guides the user to set up a profile when none exists.
 * When the fragment has arguments, it shows the error text passed through newInstance. Without
 * arguments, it checks the local perfiles table: if a usable profile exists it shows the app's
 * last error text, and if not it hides the error texts and offers two buttons. The buttons either
 * open profile configuration or ask for a code and restart from the company splash screen.
 */
package com.teltemex.erp.fragmentos;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.Splash.SplashEmpresas;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.preferencias.ConfigPerfiles;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

public class frgErrorComunicacion extends Fragment {

    public frgErrorComunicacion() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


                View view = inflater.inflate(R.layout.fragment_frg_error_comunicacion, container, false);


                TextView tvinformacion=(TextView) view.findViewById(R.id.tvinformacionerror);
                // Arguments are present only when newInstance received a non-null message; the
                // profile check runs only when there are none.
                if (getArguments()!=null){
                    if (Utilidades.existsKeyInBundle(getArguments(),"cmdtextoerror")){
                        tvinformacion.setText(getArguments().getString("cmdtextoerror"));
                    }

                }else{


                    // This runs a database query while the view is being created.
                    if (getHayPerfilConfigurado()){
                        // Joins the app's error text and the HTTP handler's last error with the
                        // platform line separator.
                        tvinformacion.setText(contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError());
                    }else {
                        // no hay perfil configurado: se muestran los botones para configurarlo
                        ((TextView) view.findViewById(R.id.tvtituloerror)).setVisibility(View.GONE);
                        tvinformacion.setVisibility(View.GONE);
                        LinearLayout llbotonesperfiles = (LinearLayout) view.findViewById(R.id.llbotonesperfiles);
                        llbotonesperfiles.setVisibility(View.VISIBLE);
                        Button bttengocodigo = (Button) view.findViewById(R.id.bttengocodigo);
                        Button bttengodatosperfil = (Button) view.findViewById(R.id.bttengodatosperfil);

                        bttengocodigo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tieneCodigo();
                            }
                        });
                        bttengodatosperfil.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tienePerfil();
                            }
                        });

                    }
                }
                return view;

    }

    private void tienePerfil(){
        Intent intent= new Intent(getActivity(), ConfigPerfiles.class);
        Bundle parametros = new Bundle();
        // Opens profile configuration with tienecodigo set to false, meaning the user will enter
        // the profile data by hand.
        parametros.putBoolean("tienecodigo",false);
        intent.putExtras(parametros);
        startActivity(intent);
    }

    private void tieneCodigo(){
        Preferencias pref= new Preferencias(getActivity(),true);
           // Asks for a code using the stored profile ids; the callback decides what happens when
           // the dialog closes.
           Utilidades.tieneCodigoParaGenerarPerfil(getActivity(), pref.getIdPerfiles(), new BaseDialogFragment.IDialogFragmentClose() {

            @Override
            public void manejadorDialogFragmentClose(DialogInterface dialog, boolean ok) {

                // Only a confirmed dialog starts the company splash screen and finishes the
                // current activity; cancelling leaves the user on this screen.
                if (ok){
                    Intent intent= new Intent(getActivity(), SplashEmpresas.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

    }

    /**
     * A null message produces a fragment with no arguments, which makes onCreateView fall back to
     * the profile check.
     */
    public static frgErrorComunicacion newInstance(String pErrorComunicacion){
        frgErrorComunicacion fragmento=new frgErrorComunicacion();
        if (pErrorComunicacion != null){
            Bundle parametros = new Bundle();
            parametros.putString("cmdtextoerror",pErrorComunicacion);
            fragmento.setArguments(parametros);
        }
        return fragmento;
    }

    /**
     * Devuelve si hay o no un perfil configurado.
     */
    private boolean getHayPerfilConfigurado(){
        DBAdaptador bdconexion= DBAdaptador.getInstance();
        bdconexion.open((AgoraERP.getAppContext()));
        SQLiteDatabase db=bdconexion.getDb();
        // The decision depends only on the row count and, for a single row, on column index 5.
        Cursor sqlperfiles = db.rawQuery("SELECT * FROM perfiles" , null);
        boolean tienePerfil=true;
        // Zero rows means no profile, more than one row counts as configured, and exactly one row
        // needs a non-blank value; for example, one row whose value is "  " gives false.
        if (sqlperfiles.getCount()==0){
            tienePerfil=false;
        }else  if (sqlperfiles.getCount()==1){
            try{
                if (sqlperfiles.moveToFirst()) {
                    // el único perfil debe tener informada la sexta columna
                    String nombreusuario=sqlperfiles.getString(5);
                    if ((nombreusuario==null) || (nombreusuario.trim().length()<=0)){
                        tienePerfil=false;
                    }
                }else{
                    tienePerfil=false;
                }
            }catch (Throwable e){
                // On any failure the cursor and the connection are closed before the error is
                // rethrown, so nothing is left open.
                sqlperfiles.close();
                bdconexion.close();
                throw e;
            }
        }
        // On the normal path, both the cursor and the connection are closed before the result is
        // returned.
        sqlperfiles.close();
        bdconexion.close();
        return tienePerfil;
    }

}
