/*
 * Shows and edits the general data of one intermediary record: key, active flag, title, contact,
 * phones, fax, email, web page, address, province and country. The record is held by the host
 * actividadMto, and this fragment only moves values between it and the views. onStart copies
 * record fields into the views, and onPause copies them back. The province and country fields do
 * not take typed text: gaining focus opens BuscadorFromDB, and onActivityResult stores the chosen
 * id and title. The call, email, web and map buttons act on the stored record values, not on
 * unsaved text in the views.
 */
package com.teltemex.erp.fragmentos.Intermediarios;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.tablas.Intermediarios.CIntermediarios;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoIntermediariosGeneral extends Fragment {
    private final String LOG_TAG = "test";

    //region Variables Globales
    protected CIntermediarios fRegistroMto;

    /**
     * Views are bound in onCreateView and stay null until then, so anything that touches them must
     * run after the view exists.
     */
    EditText etidintermediarios, ettitulo, etabreviatura, etpersonacontacto, ettelefono, ettelefono2, etfax, etemail, etpaginaweb, etdireccion, etcp, etpoblacion, etprovincias, etpaises;
    CheckBox cbactivo;
    ImageButton btnlayoutdireccion;
    ImageView btn_telefono, btn_telefono2, btn_fax, btn_email, btn_paginaweb, btn_direccion;
    private LinearLayout layoutdireccion;
    ScrollView scrollmto;
    ImageView imgbuscarProvincias, imgbuscarPaises;

    // Busqueda desde Base de Datos.
    private final int c_buscarProvincias = 1;
    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult to tell which
     * picker answered: 1 is provinces, 2 is countries.
     */
    private final int c_buscarPaises = 2;

    /**
     * Set while the address panel toggle moves focus to the country field, so that this focus
     * change does not open the country picker.
     */
    Boolean focusfromothercontrol = false;
    //endregion

    //region Metodos ciclo de vida
    protected void assignRegistro(){
        // Caches the host's record so the modo_* checks and actualizaRegistroMto can use it.
        // getRegistroMto itself fetches it from the activity again on every call.
        fRegistroMto= getRegistroMto();
    }

    private CIntermediarios getRegistroMto(){
        // The cast throws if the hosting activity is not an actividadMto, and getActivity is null
        // while the fragment is detached.
        return (CIntermediarios)((actividadMto)this.getActivity()).getRegistroMto();
    }

    private Integer getAccionMto(){
        return(fRegistroMto.getAccionMto());
    }

    private boolean modo_view(){
        // Each mode check compares the record's action code with one constant. insert mode hides
        // the key and moves focus to the title, and the other modes are unused here.
        return(fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_VIEW.intValue());}

    private boolean modo_insert(){
        return(fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_INSERT.intValue());}

    private boolean modo_update(){
        return(fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_UPDATE.intValue());}

    private boolean modo_delete(){
        return(fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_DELETE.intValue());}



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that fRegistroMto is set before onCreateView calls
        // modo_insert.
        assignRegistro();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //region .. Inicializar elementos
        View rootView = inflater.inflate(R.layout.mto_intermediarios_general, container, false);


        scrollmto = (ScrollView)rootView.findViewById(R.id.scroll_mto_intermediarios_general);
        etidintermediarios = (EditText)rootView.findViewById(R.id.etidintermediarios);
        cbactivo = (CheckBox)rootView.findViewById(R.id.cbactivo);
        ettitulo = (EditText)rootView.findViewById(R.id.ettitulo);
        etabreviatura = (EditText)rootView.findViewById(R.id.etabreviatura);
        etpersonacontacto = (EditText)rootView.findViewById(R.id.etpersonacontacto);
        ettelefono = (EditText)rootView.findViewById(R.id.ettelefono);
        btn_telefono = (ImageView)rootView.findViewById(R.id.btn_telefono);
        btn_telefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the phone number from the record, not from ettelefono. Text typed but not
                // yet written back by onPause or onActivityResult is not dialled, and an empty
                // number does nothing.
                String phone = getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "telefono").asString();
                if(phone.length()>0){
                    Utilidades.llamarTelefono(getActivity(), phone);
                }
            }
        });
        ettelefono2 = (EditText)rootView.findViewById(R.id.ettelefono2);
        btn_telefono2 = (ImageView)rootView.findViewById(R.id.btn_telefono2);
        btn_telefono2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "telefono2").asString();
                if(phone.length()>0){
                    Utilidades.llamarTelefono(getActivity(), phone);
                }
            }
        });
        etfax = (EditText)rootView.findViewById(R.id.etfax);
        btn_fax = (ImageView)rootView.findViewById(R.id.btn_fax);
        btn_fax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "fax").asString();
                if (phone.length()>0){
                    Utilidades.llamarTelefono(getActivity(),phone);
                }
            }
        });
        etemail = (EditText)rootView.findViewById(R.id.etemail);
        btn_email = (ImageView)rootView.findViewById(R.id.btn_email);
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address skips the mail composer. Otherwise the single address is passed
                // as a one-element recipient array with an empty string as the third argument.
                String direcmail=getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "email").asString();
                if(direcmail.length()>0)
                    Utilidades.enviarEmail(getActivity(), new String[]{getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "email").asString()}, "");
            }
        });
        etpaginaweb = (EditText)rootView.findViewById(R.id.etpaginaweb);
        // --------------------------------------
        // Ir a dirección Web
        // --------------------------------------
        btn_paginaweb = (ImageView)rootView.findViewById(R.id.btn_paginaweb);
        btn_paginaweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "paginaweb").asString();
                if (url.length()>0) {
                    String urlLower = url.toLowerCase();
                    if (!urlLower.startsWith("http://") &&  !urlLower.startsWith("https://"))
                        Utilidades.goToUrl (getActivity(),"http://"+ url);
                    else
                        Utilidades.goToUrl (getActivity(), url);
                }
            }
        });

        layoutdireccion = (LinearLayout)rootView.findViewById(R.id.layoutdireccion);
        btnlayoutdireccion = (ImageButton)rootView.findViewById(R.id.btnlayoutdireccion);
        btnlayoutdireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be raised before etpaises.requestFocus below, or that focus change
                // would open the country picker.
                focusfromothercontrol=true;
                if (layoutdireccion.getVisibility() == View.GONE) {
                    layoutdireccion.setVisibility(View.VISIBLE);
                    ((ImageView) rootView.findViewById(R.id.btnlayoutdireccion)).setImageResource(R.drawable.ic_collapse_32);
                    // Moves focus to the first field of the panel just opened. The flag makes
                    // onFocusChangeGeneral skip the search, and onFocusChangeGeneral clears the
                    // flag.
                    etpaises.requestFocus();
                }else if (layoutdireccion.getVisibility() == View.VISIBLE) {
                    layoutdireccion.setVisibility(View.GONE);
                    ((ImageView) rootView.findViewById(R.id.btnlayoutdireccion)).setImageResource(R.drawable.ic_expand_32);
                }
                // Clears the flag even when the panel was collapsed and no focus change used it,
                // so a later real focus on the country field still opens the picker.
                focusfromothercontrol = false;
            }
        });


        etdireccion = (EditText)rootView.findViewById(R.id.etdireccion);
        btn_direccion = (ImageView)rootView.findViewById(R.id.btn_direccion);
        btn_direccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verMapa();
            }
        });
        etcp = (EditText)rootView.findViewById(R.id.etcp);
        etpoblacion = (EditText)rootView.findViewById(R.id.etpoblacion);
        etprovincias = (EditText)rootView.findViewById(R.id.etprovincias);
        etprovincias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etprovincias.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        ///////////////////--- Búsqueda de Provincias -----------------------////////
        imgbuscarProvincias = (ImageView)rootView.findViewById(R.id.ivbuscarprovincias);
        imgbuscarProvincias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus first forces a fresh focus gain even if the field was already
                // focused, so onFocusChangeGeneral fires and opens the province picker.
                etprovincias.clearFocus();
                etprovincias.requestFocus();
            }
        });

        etpaises = (EditText)rootView.findViewById(R.id.etpaises);
        etpaises.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etpaises.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });
        ///////////////////--- Búsqueda de Países -----------------------////////
        imgbuscarPaises = (ImageView)rootView.findViewById(R.id.ivbuscarpaises);
        imgbuscarPaises.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etpaises.clearFocus();
                // Same clear-then-request trick as for provinces: it turns a tap on the search
                // icon into a focus gain that opens the country picker.
                etpaises.requestFocus();
            }
        });
        //endregion

        habilitaControlesEdicion(((actividadMto)this.getActivity()).getEditando());
        // On a new record the cursor starts in the title. Editability has already been set from
        // the activity's editing flag.
        if (modo_insert())
            ettitulo.requestFocus();
        return rootView;
    }
    //endregion

    //region Eventos
    @Override
    public void onStart(){
        // Reloads the views from the record on every start, including a return from the picker or
        // another tab, so the views always reflect the shared record.
        cargaRegistroMto();
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }


    public void cargaRegistroMto(){
        // Valor Clave
        if (!modo_insert())
            etidintermediarios.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "idintermediarios").asString());
        // Datos
        cbactivo.setChecked(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "activo").toString().equals("1"));
        // The label is grey when activo reads as integer 0 and uses the action bar colour
        // otherwise. The checkbox state itself is checked only when the text equals "1".
        if (getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "activo").asInteger() == 0)
            cbactivo.setTextColor(getResources().getColor(R.color.gris));
        else
            cbactivo.setTextColor(getResources().getColor(R.color.fondoactionbar));

        ettitulo.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "titulo").asString());
        etabreviatura.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "abreviatura").asString());
        etpersonacontacto.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "personacontacto").asString());
        ettelefono.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "telefono").asString());
        ettelefono2.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "telefono2").asString());
        etfax.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "fax").asString());
        etemail.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "email").asString());
        etpaginaweb.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "paginaweb").asString());
        etdireccion.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "direccion").asString());
        etcp.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "codigopostal").asString());
        etpoblacion.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "poblacion").asString());
        etprovincias.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "provincias").asString());
        // The view tags hold the province and country ids while the text shows the name.
        // actualizaRegistroMto reads these tags back.
        etprovincias.setTag(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "idprovincias").asString());
        etpaises.setText(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "paises").asString());
        etpaises.setTag(getRegistroMto().getIntermediario().getFieldByNameFromIndex(0, "idpaises").asString());
    }


    @Override
    public void onPause(){
        // Writes the views into the shared record before the fragment leaves the screen, so other
        // fragments or a save in the activity see the edits.
        actualizaRegistroMto();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Copies every view into row 0 of the record. The key is written only outside insert mode,
     * since a new record shows no key. It needs both the views and fRegistroMto, which is why
     * saveData guards both.
     */
    public void actualizaRegistroMto(){
        // Valor Clave
        if (!modo_insert())
            fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "idintermediarios").setValue(etidintermediarios.getText().toString());

        // Datos
        String sActivo="";
        // The checkbox maps to "1" or "0", the same text cargaRegistroMto compares with "1" when
        // loading.
        sActivo =cbactivo.isChecked() ?"1":"0";
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "activo").setValue(sActivo);
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "titulo").setValue(ettitulo.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "abreviatura").setValue(etabreviatura.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "personacontacto").setValue(etpersonacontacto.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "telefono").setValue(ettelefono.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "telefono2").setValue(ettelefono2.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "fax").setValue(etfax.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "email").setValue(etemail.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "paginaweb").setValue(etpaginaweb.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "direccion").setValue(etdireccion.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "codigopostal").setValue(etcp.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "poblacion").setValue(etpoblacion.getText().toString());

        // The tag is a String after cargaRegistroMto and an Integer after onActivityResult.
        // toString turns either into text, which Utilidades.idTagTovalue then converts before
        // storing.
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "idprovincias").setValue(Utilidades.idTagTovalue(etprovincias.getTag().toString()));
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "provincias").setValue(etprovincias.getText().toString());
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "idpaises").setValue(Utilidades.idTagTovalue(etpaises.getTag().toString()));
        fRegistroMto.getIntermediario().getFieldByNameFromIndex(0, "paises").setValue(etpaises.getText().toString());
    }

    public void habilitaControlesEdicion(Boolean habilita){
        // The key and the active flag stay disabled in every mode. Only the remaining fields and
        // the two search icons follow the habilita argument.
        etidintermediarios.setEnabled(false);
        cbactivo.setEnabled(false);
        ettitulo.setEnabled(habilita);
        etabreviatura.setEnabled(habilita);
        etpersonacontacto.setEnabled(habilita);
        ettelefono.setEnabled(habilita);
        ettelefono2.setEnabled(habilita);
        etfax.setEnabled(habilita);
        etemail.setEnabled(habilita);
        etpaginaweb.setEnabled(habilita);
        etdireccion.setEnabled(habilita);
        etcp.setEnabled(habilita);
        etpoblacion.setEnabled(habilita);

        etprovincias.setEnabled(habilita);
        imgbuscarProvincias.setEnabled(habilita);
        etpaises.setEnabled(habilita);
        imgbuscarPaises.setEnabled(habilita);
    }


    public void onFocusChangeGeneral(View v, boolean hasFocus)
    {
            int id = v.getId();
            if((id== R.id.etpaises)||(id==R.id.etprovincias))
            {
                // A focus gain while the flag is set is consumed and only resets the flag. Any
                // other focus gain on these two fields opens the matching picker, and losing focus
                // does nothing.
                if(focusfromothercontrol && hasFocus) {
                    focusfromothercontrol = false;
                }else
                {
                    if (hasFocus) {
                        onClickGeneral(v);
                    }
                }
            }
    }


    /**
     * Starts BuscadorFromDB for the paises or provincias table. Each field id and its search icon
     * id share a case, and the request code tells onActivityResult which field to fill.
     */
    public void onClickGeneral(View v) {
        switch (v.getId()) {
            case R.id.etpaises:
            case R.id.ivbuscarpaises:
                Intent intentPaises = new Intent(getActivity(), BuscadorFromDB.class);
                intentPaises.putExtra("tabla", "paises");
                intentPaises.putExtra("columna", "titulo");
                // Both pickers are opened with null not allowed and the "all" option off, and are
                // titled with the country or province string.
                intentPaises.putExtra("admitenull", false);
                intentPaises.putExtra("mostraropciontodos", false);
                intentPaises.putExtra("tituloventana", this.getResources().getString(R.string.pais));

                startActivityForResult(intentPaises, c_buscarPaises);
                break;
            case R.id.ivbuscarprovincias:
            case R.id.etprovincias:
                Intent intentprovincias= new Intent(getActivity(), BuscadorFromDB.class);
                intentprovincias.putExtra("tabla", "provincias");
                intentprovincias.putExtra("columna", "titulo");
                intentprovincias.putExtra("admitenull", false);
                intentprovincias.putExtra("mostraropciontodos", false);
                intentprovincias.putExtra("tituloventana", this.getResources().getString(R.string.provincia));

                startActivityForResult(intentprovincias, c_buscarProvincias);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == c_buscarProvincias) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen row's id and titulo. A missing id becomes -1 and
                // is stored in the tag as an Integer.
                int id = data.getIntExtra("id", -1);
                etprovincias.setTag(id);
                String titulo = data.getStringExtra("titulo");
                etprovincias.setText(titulo);
                // Writes the pick into the record at once rather than waiting for onPause.
                actualizaRegistroMto();
            }
        }
        if (requestCode == c_buscarPaises) {
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("id", -1);
                etpaises.setTag(id);
                String titulo = data.getStringExtra("titulo");
                etpaises.setText(titulo);
                actualizaRegistroMto();
            }
        }
        // Runs after every result, including a cancel or an unrelated request code, so the soft
        // keyboard stays hidden when the picker closes.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    public void saveData(){
        // Can be called from outside the lifecycle. It writes only once both the record and the
        // views exist, so a call before onCreate or onCreateView does nothing.
        if ((fRegistroMto!=null) && (etidintermediarios!=null))
            actualizaRegistroMto();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    //endregion

    // region Mapa
    private void verMapa(){
        // The local map address comes from the record. null, or the text "null+null+null", counts
        // as empty and shows the direccionvacia toast instead of a map.
        String direcmapa=fRegistroMto.getDireccionMapaLocal();
        if((direcmapa==null)||(direcmapa.equals("null+null+null"))){
            Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
        }else {
            // Builds a geo query URI. Passing "+" as an allowed character keeps the plus signs
            // that join the address parts, while the rest of the text is percent-encoded.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(direcmapa, "+"));
            Utilidades.muestraMapa(getActivity(), gmmIntentUri);
        }
    }

    //endregion

}
