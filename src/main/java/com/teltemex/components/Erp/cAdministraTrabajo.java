/*
 * Dialog that edits a work record (Trabajos): its real date, planned start and end times, notes
 * and assigned user. The user picker depends on the web profile. Profile 3 shows a read-only
 * web-user field that is filled from a BuscadorFromWeb search (request 2), and any other profile
 * shows a combo of local users fed from the database plus a BuscadorFromDB search (request 1).
 * Accept requires a positive id for the user kind in use and then sends every value as command
 * 223; onFinishProcess shows any server error as a toast and closes. setTrabajo must run before
 * onCreateView, because the view reads ftrabajos and ftitulo.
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
import android.widget.LinearLayout;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.tablas.Trabajos;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

/**
 ***********************************************************************************************************************
 * La finalidad de esta ventana es modificar los datos del trabajo asociado al documento
 *
 ***********************************************************************************************************************/


public class cAdministraTrabajo extends BaseDialogFragment  implements View.OnClickListener {
    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private EditText    etobservaciones;
    private EditText    etusuarioweb;


    private Trabajos    ftrabajos;
    private String      ftitulo;
    /**
     * This is the id of the record being edited, sent as idtrabajos with every update.
     */
    private int         fidtrabajos;    // viene en ftrabajos

    /**
     * Both user ids are -1 until setTrabajo copies them from the record; accept rejects a value
     * that is not above zero, so -1 or 0 means no user is assigned.
     */
    private int         fidusuarios = -1;  // viene en ftrabajos
    private int         fidusuariosweb = -1;  // viene en ftrabajos
    private String      fnombreUsuario;  // viene en ftrabajos
    private String      fnombreUsuarioWeb;  // viene en ftrabajos

    private DateDisplayPicker ftvfechareal;

    private TimeDisplayPicker tphorainicioprevista;  //en ftrabajos
    private TimeDisplayPicker tphorafinalprevista;

    private ComboBoxSelectListFromDB cbusuario;
    private LinearLayout llusuairo;
    private LinearLayout llusuarioweb;

    private boolean fmodoAdministrador = false;


    public void setModoAdministrador(boolean modoAdministrador) {
        fmodoAdministrador = modoAdministrador;
    }

    /**
     * The record is set before the instance is returned, which onCreateView relies on.
     */
    public static cAdministraTrabajo newInstance(Trabajos ptrabajo, boolean modoadministrador){
        cAdministraTrabajo cc = new cAdministraTrabajo();
        cc.setTrabajo(ptrabajo);
        cc.setModoAdministrador(modoadministrador);
        return cc;
    }


    /**
     * Copies ids and names out of the record once; later search results overwrite fidusuarios or
     * fidusuariosweb, not the record itself. The dialog title comes from getLocalesCliente. A null
     * ptrabajos fails at getIdRegistro.
     */
    public void setTrabajo (Trabajos ptrabajos){
        ftrabajos = ptrabajos;
        fidtrabajos = ftrabajos.getIdRegistro();
        ftitulo = ftrabajos.getLocalesCliente();
        fidusuarios = ftrabajos.getIdUsuarios();
        fidusuariosweb = ftrabajos.getIdUsuariosWeb();
        fnombreUsuario = ftrabajos.getUsuarios();
        fnombreUsuarioWeb = ftrabajos.getUsuariosWeb();
    }


    @Override
    protected void onInitProcess() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_administra_trabajo, container,false);
        getDialog().setTitle(ftitulo);

        btncancelar = (ImageButton) view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);
        btnaceptar  = (ImageButton) view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);

        ftvfechareal = (DateDisplayPicker) view.findViewById(R.id.tvfechareal);
        // The pickers and notes start from the record's current values;
        // ejecutarActualizacionTrabajo reads back whatever the user edits from these widgets.
        ftvfechareal.setDate(ftrabajos.getFecharealAsDate());   // de ftrabajos

        tphorainicioprevista = (TimeDisplayPicker) view.findViewById(R.id.tphorainicioprevista);
        tphorainicioprevista.setTime(ftrabajos.getHora());  // de ftrabajos
        tphorafinalprevista = (TimeDisplayPicker) view.findViewById(R.id.tphorafinalprevista);
        tphorafinalprevista.setTime(ftrabajos.getHorafinprevista());  // de ftrabajos


        llusuairo = (LinearLayout) view.findViewById(R.id.llusuario);
        llusuarioweb = (LinearLayout) view.findViewById(R.id.llusuarioweb);

        etobservaciones = (EditText) view.findViewById(R.id.etobservaciones);
        etobservaciones.setText(ftrabajos.getObservaciones()); // de ftrabajos

        // Profile 3 works with web users: the local-user row is hidden, and the web user can be
        // changed only through the search window because the text field is disabled.
        if (contextoApp.getIdtiposperfilweb() == 3) { // perfil APLICADOR DE TRATAMIENTOS
            llusuairo.setVisibility(View.GONE);
            etusuarioweb = (EditText) view.findViewById(R.id.etusuarioweb);
            etusuarioweb.setText(fnombreUsuarioWeb);  // de ftrabajos
            etusuarioweb.setEnabled(false);
            ImageView ibusuarioweb = (ImageView) view.findViewById(R.id.ivbuscarusuarioweb);
            ibusuarioweb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                    intent.putExtra("tabla", "usuariosweb");
                    intent.putExtra("columna", "titulo");
                    intent.putExtra("filtro", "");
                    intent.putExtra("columnasAmostrar", "titulo");
                    intent.putExtra("busquedarapida", false);
                    intent.putExtra("cargardatosalinicio", true);
                    intent.putExtra("admitenull", false);
                    intent.putExtra("mostraropciontodos", false);
                    intent.putExtra("tituloventana", getResources().getString(R.string.aplicador));
                    // Limits the search to active web users whose IDPROVEEDORES matches that of
                    // the logged-in web user, appended as an SQL fragment that begins with "and".
                    intent.putExtra("condicion", "and activo=1 and IDPROVEEDORES in (select IDPROVEEDORES from USUARIOSWEB where IDUSUARIOSWEB = " + contextoApp.getIdusuariosWeb().toString() + ")");
                    // Request code 2 matches the web-user case in onActivityResult.
                    startActivityForResult(intent, 2);
                }
            });
        } else  {
            llusuarioweb.setVisibility(View.GONE);
            // The shared adapter is opened with this activity before the combo takes its database
            // handle.
            DBAdaptador dbAdaptador = DBAdaptador.getInstance();
            dbAdaptador.open(getActivity());
            cbusuario = (ComboBoxSelectListFromDB) view.findViewById(R.id.cbusuario);
            cbusuario.open(dbAdaptador.getDb());
            cbusuario.setValue(fidusuarios);   // Viene de ftrabajos
            ImageView ibbuscar = (ImageView) view.findViewById(R.id.ivbuscar);
            ibbuscar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
                    intent.putExtra("tabla", "usuarios");
                    intent.putExtra("columna", "titulo");
                    intent.putExtra("tituloventana", getActivity().getResources().getString(R.string.aplicadorestrabajo));
                    // Request code 1 matches the local-user case in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a closed search, leave the current selection
        // untouched. Both searches return the chosen row in the "id" extra; a missing id becomes
        // -1, which accept then rejects.
        if(resultCode == Activity.RESULT_OK ) {
            switch (requestCode) {
                case 1: // Usuarios
                    fidusuarios = data.getIntExtra("id", -1);
                    cbusuario.setValue(fidusuarios);
                    break;
                case 2: // Usuariosweb
                    fidusuariosweb = data.getIntExtra( "id", -1);
                    // Only the web search supplies a title to display; the local-user case passes
                    // just the id to the combo.
                    String titulousuario = data.getStringExtra( "titulo");
                    etusuarioweb.setText(titulousuario);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btncancelar: {
                // Cancel marks refresh as false and closes without sending anything.
                setRefrescar(false);
                dismiss();
                break;
            }
            case R.id.btnaceptar: {
                // comprobar datos obligatorios
                if ( (contextoApp.getIdtiposperfilweb() == 3) ? (fidusuariosweb > 0) : (fidusuarios > 0)) {
                    // The check uses the same profile split as onCreateView: profile 3 needs
                    // fidusuariosweb > 0 and other profiles need fidusuarios > 0. For example, a
                    // record still holding fidusuarios -1 shows the "must assign a user" toast and
                    // keeps the dialog open.
                    setRefrescar(true);
                    ejecutarActualizacionTrabajo();
                } else
                    Utilidades.muestraMensajeToast(getActivity(), getString(R.string.debeasignarusuaio));
                break;
            }
        }
    }

    /**
     * Both user ids are sent whatever the profile, so the one not edited goes as -1 or as the
     * record's original value. The times are sent as the pickers' text, and the date is formatted
     * by getFechaParaParametro. Exceptions while building the request are only printed, and
     * dismiss is not called.
     */
    private void ejecutarActualizacionTrabajo() {
        prepararComando();
        try {
            addParametroContextoHttp("idtrabajos", String.valueOf(fidtrabajos));
            addParametroContextoHttp("idusuariosweb", String.valueOf(fidusuariosweb));
            addParametroContextoHttp("idusuarios", String.valueOf(fidusuarios));
            addParametroContextoHttp("hora", tphorainicioprevista.getTime());
            addParametroContextoHttp("horafinprevista", tphorafinalprevista.getTime());
            addParametroContextoHttp("fechareal", contextoApp.getFechaParaParametro(ftvfechareal.getDate()));
            addParametroContextoHttp("idtiposperfilweb", contextoApp.getIdtiposperfilweb().toString());
            addParametroContextoHttp("observaciones", etobservaciones.getText().toString());
            executeCommand("223", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishProcess(JSONObject result) {
        // The dialog closes whether or not the server reported an error; the error appears only as
        // a toast.
        if (hayErrores())
          Utilidades.muestraMensajeToast(getActivity(), contextoApp.getTextoError());

        dismiss();
    }

    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onProgressUpdateProcess(Integer progress) {

    }


}
