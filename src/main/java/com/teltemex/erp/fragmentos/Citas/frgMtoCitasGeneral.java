/*
 * Shows and edits one appointment, stored in row 0 of the Citas table of the CCitas record held by
 * the hosting actividadMto. onCreate caches that record. onCreateView finds and wires the
 * controls. onStart fills them from the record through cargaRegistroMto, and onPause writes the
 * editable values back through actualizaRegistroMto. The lookup icons open BuscadorFromWeb using
 * the icon's view id as request code, and onActivityResult copies the chosen id and title into
 * both the control and the record. Lookup ids live in the EditText tags, and the
 * fbuscandoregistros flag links each lookup launch to the onStart that follows it.
 */
package com.teltemex.erp.fragmentos.Citas;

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
import android.widget.Toast;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.Citas.CCitas;
import com.teltemex.erp.utilidades.constantes;

/**
 * <p/>
 * Clase tipo frgMtoGeneral para la actualizacion de datos del objeto fRegistroMto
 * entre otras cosas.
 * <p/>
 */
public class frgMtoCitasGeneral extends Fragment implements View.OnClickListener {

    /**
     * Set by cargaRegistroMto when the "configuracion" field equals 3. While true, the patient
     * lookup does nothing and its icon is hidden. habilitaControlesEdicion reads whatever value
     * the latest load left here.
     */
    private boolean fsonGrupos=false;
    private final String LOG_TAG="test";

    private final int c_buscarProvincias=1, c_buscarPaises=2;

    /**
     * Cached in onCreate from the host activity. actualizaRegistroMto and onActivityResult write
     * through this reference, while cargaRegistroMto and the contact buttons fetch the record
     * again through getRegistroMto().
     */
    protected CCitas fRegistroMto;
    /**
     * Start and end time pickers, loaded with asTimeString and stored back into "hora" and
     * "horafinal" as the string returned by getTime.
     */
    TimeDisplayPicker ddhora,ddhorafinal;

    DateDisplayPicker ddfecha;

    //layoutdireccion es un layout que se contrae o expande al pulsar un boton
    EditText etdireccion,etcp,etpoblacion,etprovincias,etpaises;
    /**
     * Each box maps to a field holding "1" or "0". cbfacturada combines two billing fields and is
     * read-only, so actualizaRegistroMto never writes it back.
     */
    CheckBox cbactivo,cbcerrada, cbprimeravisita,cbverificada,cbfacturada;
    /**
     * The lookup-backed fields show a title as text and keep the numeric id in their tag.
     * actualizaRegistroMto saves the tag, not the text.
     */
    EditText etidclcitas,ettitulo,etseguimiento,etprofesional,etpaciente,etsala, ettipocita, etestadocita,etcliente;
    EditText etpersonacontacto,ettelefono,ettelefono2,etemail;

    /**
     * Address block shown or hidden by btnlayoutdireccion, switching between GONE and VISIBLE.
     */
    private LinearLayout layoutdireccion;

    ScrollView scrollmto;

    ImageButton btnlayoutdireccion;

    ImageView ivbuscarprofesional;
    ImageView ivbuscarpaciente;
    ImageView ivbuscarsala,ivbuscarcliente;
    ImageView btn_telefono,btn_telefono2,btn_email,btn_direccion;
    ImageView ivbuscartipocita,ivbuscarestadocita;

    /**
     * Raised only while the address toggle handler runs and lowered again at its end.
     */
    Boolean focusfromothercontrol =false;

    /**
     * Raised by the startActivityForResult override and consumed by the next onStart, so the
     * return from a lookup does not reload the controls from the record.
     */
    private boolean fbuscandoregistros=false;
    protected void assignRegistro() {
            fRegistroMto=getRegistroMto();
    }

    //devolver el fregistromto
    private CCitas getRegistroMto(){
        // Casts the host activity to actividadMto and its record to CCitas, so hosting this
        // fragment in any other activity fails with ClassCastException.
        return (CCitas)((actividadMto)getActivity()).getRegistroMto();
    }

    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }
    /**
     * Each mode helper unboxes the constant with intValue and compares it with the record's
     * current action code.
     */
    private boolean modo_view(){
        return  fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_VIEW.intValue();
    }

    /**
     * Insert mode hides the id in both load and save and moves focus to the title.
     */
    private boolean modo_insert() {
        return fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_INSERT.intValue();
   }

    private boolean modo_update() {
        return fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_UPDATE.intValue();
   }

    private boolean modo_delete() {
        return fRegistroMto.getAccionMto()==constantes.c_ACCION_MTO_DELETE.intValue();
   }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Runs before super.onCreate. The fragment is already attached at this point, so
        // getActivity() returns the host whose record is cached.
        assignRegistro();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View viewraiz = inflater.inflate(R.layout.mto_citas_general, container, false);

        scrollmto=(ScrollView)viewraiz.findViewById(R.id.scroll_mto_citas_general);
        etidclcitas = (EditText) viewraiz.findViewById(R.id.etidclcitas);

        cbactivo = (CheckBox) viewraiz.findViewById(R.id.cbactivo);
        cbfacturada = (CheckBox) viewraiz.findViewById(R.id.cbfacturada);
        cbcerrada = (CheckBox) viewraiz.findViewById(R.id.cbcerrada);
        cbprimeravisita = (CheckBox) viewraiz.findViewById(R.id.cbprimeravisita);
        cbverificada = (CheckBox) viewraiz.findViewById(R.id.cbverificada);

        ettitulo = (EditText) viewraiz.findViewById(R.id.ettitulo);
        etseguimiento = (EditText) viewraiz.findViewById(R.id.etseguimiento);
        etprofesional =(EditText) viewraiz.findViewById(R.id.etprofesional);
        etpaciente = (EditText) viewraiz.findViewById(R.id.etpaciente);

        etcliente = (EditText) viewraiz.findViewById(R.id.etcliente);
        etsala = (EditText) viewraiz.findViewById(R.id.etsala);
        ettipocita = (EditText) viewraiz.findViewById(R.id.ettipocita);
        etestadocita = (EditText) viewraiz.findViewById(R.id.etestadocita);

        ddfecha = (DateDisplayPicker) viewraiz.findViewById(R.id.ddfecha);
        ddhora= (TimeDisplayPicker) viewraiz.findViewById(R.id.ddhora);
        ddhorafinal= (TimeDisplayPicker) viewraiz.findViewById(R.id.ddhorafinal);

        etpersonacontacto = (EditText) viewraiz.findViewById(R.id.etpersonacontacto);
        ettelefono = (EditText) viewraiz.findViewById(R.id.ettelefono);
        btn_telefono = (ImageView) viewraiz.findViewById(R.id.btn_telefono);
        btn_telefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number from the record, not from ettelefono, which is always disabled.
                // An empty string skips the call.
                String numero= getRegistroMto()
                                .getCitas()
                                .getFieldByNameFromIndex(0,"telefono")
                                .asString();
                if(numero.length()>0) {
                    Utilidades.llamarTelefono(getActivity(), numero);
                }
            }
        });

        ettelefono2 = (EditText) viewraiz.findViewById(R.id.ettelefono2);
        btn_telefono2 = (ImageView) viewraiz.findViewById(R.id.btn_telefono2);
        btn_telefono2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first phone button but uses the "movil" field.
                String numero= getRegistroMto()
                                .getCitas()
                                .getFieldByNameFromIndex(0,"movil")
                                .asString();
                if(numero.length()>0) {
                    Utilidades.llamarTelefono(getActivity(), numero);
                }
            }
        });
        etemail=(EditText) viewraiz.findViewById(R.id.etemail);
        btn_email=(ImageView)viewraiz.findViewById(R.id.btn_email);
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is wrapped in a one-element recipient array and sent with an empty
                // third argument. Nothing happens when the field is empty.
                String  email = getRegistroMto()
                                    .getCitas()
                                    .getFieldByNameFromIndex(0,"emailpacientes")
                                    .asString();
                if(email.length()>0) {
                    String[] arraydestinos={email};
                    Utilidades.enviarEmail(getActivity(),arraydestinos,"");
                }

            }
        });

        layoutdireccion=(LinearLayout)viewraiz.findViewById(R.id.layoutdireccion);
        btnlayoutdireccion=(ImageButton) viewraiz.findViewById(R.id.btnlayoutdireccion);
        btnlayoutdireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is btnlayoutdireccion itself, so v.findViewById with its own id returns the
                // same view whose icon is swapped.
                focusfromothercontrol = true;
                if (layoutdireccion.getVisibility() == View.GONE) {
                    layoutdireccion.setVisibility(View.VISIBLE);
                    ImageView doblado = ((ImageView) v.findViewById(R.id.btnlayoutdireccion));
                    doblado.setImageResource(R.drawable.ic_collapse_32);
                    focusfromothercontrol = true;
                    // After expanding the block, focus goes to the last address field, etpaises.
                    etpaises.requestFocus();

                } else if (layoutdireccion.getVisibility() == View.VISIBLE) {
                    layoutdireccion.setVisibility(View.GONE);
                    ImageView desdoblado = ((ImageView) v.findViewById(R.id.btnlayoutdireccion));
                    desdoblado.setImageResource(R.drawable.ic_expand_32);
                }
                // Any state other than GONE or VISIBLE, such as INVISIBLE, leaves the block and
                // icon unchanged.
                focusfromothercontrol = false;
            }
        });

        etdireccion=(EditText)viewraiz.findViewById(R.id.etdireccion);
        btn_direccion=(ImageView)viewraiz.findViewById(R.id.btn_direccion);
        btn_direccion.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map query comes from the record's address, not from the address EditTexts.
                verMapa();
            }
        });
        etcp =(EditText) viewraiz.findViewById(R.id.etcp);
        etpoblacion =(EditText) viewraiz.findViewById(R.id.etpoblacion);
        etprovincias =(EditText) viewraiz.findViewById(R.id.etprovincias);
        etpaises =(EditText) viewraiz.findViewById(R.id.etpaises);

        //cargamos los botones de busqueda para asociarles los eventos
        ivbuscarprofesional=(ImageView) viewraiz.findViewById(R.id.ivbuscarprofesional);
        // The lookup icons share this fragment's onClick, which tells them apart by view id.
        ivbuscarprofesional.setOnClickListener(this);

        ivbuscarpaciente=(ImageView) viewraiz.findViewById(R.id.ivbuscarpaciente);
        ivbuscarpaciente.setOnClickListener(this);

        ivbuscarsala=(ImageView) viewraiz.findViewById(R.id.ivbuscarsala);
        ivbuscarsala.setOnClickListener(this);

        ivbuscartipocita=(ImageView) viewraiz.findViewById(R.id.ivbuscartipocita);
        ivbuscartipocita.setOnClickListener(this);

        ivbuscarestadocita=(ImageView) viewraiz.findViewById(R.id.ivbuscarestadocita);
        ivbuscarestadocita.setOnClickListener(this);

        // The client icon gets no listener and habilitaControlesEdicion always hides it, so
        // onClick has no client case.
        ivbuscarcliente=(ImageView) viewraiz.findViewById(R.id.ivbuscarclientes);

        // Runs before any data is loaded, so the patient icon uses fsonGrupos as it stands at this
        // moment.
        habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());

        if (modo_insert()){
            ettitulo.requestFocus();
        }

        return viewraiz;
    }

    @Override
    public void onClick(View v) {
        //primero comprobar si la cita está facturada o no para saber si se puede o no modificar.
         String valor= getRegistroMto().
                getCitas().
                getFieldByNameFromIndex(0,"citafacturada").toString();
        if (valor.equals("1")){
            Utilidades.muestraMensajeToast(
                    getActivity(),
                    getString(R.string.citafacturadanopuedecambiarse),
                    Toast.LENGTH_LONG);
            return;
        }

        // Each case passes BuscadorFromWeb a table name, the display column "titulo", its option
        // flags and a window title. The view id becomes the request code that onActivityResult
        // matches.
        switch (v.getId()){
            case R.id.ivbuscarprofesional:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                //-------------parametros obligatorios-------------------------//
                intent.putExtra("tabla", "usuarios");
                intent.putExtra("columna", "titulo");
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos",false);
                intent.putExtra("tituloventana", getResources().getString(R.string.usuario));

                startActivityForResult(intent, v.getId());
                break;
            }
            case R.id.ivbuscarpaciente:
            {
                // Returns before launching anything, as a second guard beside the hidden icon.
                if (fsonGrupos) return;
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                //-------------parametros obligatorios-------------------------//
                intent.putExtra("tabla", "pacientes");
                intent.putExtra("columna", "titulo");
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos",false);
                intent.putExtra("tituloventana", getResources().getString(R.string.paciente));

                startActivityForResult(intent, v.getId());
                break;
            }
            case R.id.ivbuscarsala:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                //-------------parametros obligatorios-------------------------//
                intent.putExtra("tabla", "clsalas");
                intent.putExtra("columna", "titulo");
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                // Sala, tipo and estado lookups pass mostraropciontodos as true, while the
                // usuarios and pacientes lookups pass false.
                intent.putExtra("mostraropciontodos", true);
                intent.putExtra("tituloventana", getResources().getString(R.string.sala));

                startActivityForResult(intent, v.getId());
                break;
            }
            case R.id.ivbuscartipocita:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                //-------------parametros obligatorios-------------------------//
                intent.putExtra("tabla", "cltipocita");
                intent.putExtra("columna", "titulo");
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos",true);
                intent.putExtra("tituloventana", getResources().getString(R.string.tipo));

                startActivityForResult(intent, v.getId());
                break;
            }
            case R.id.ivbuscarestadocita:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                //-------------parametros obligatorios-------------------------//
                intent.putExtra("tabla", "clestadocita");
                intent.putExtra("columna", "titulo");
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos",true);
                intent.putExtra("tituloventana", getResources().getString(R.string.estado));

                startActivityForResult(intent, v.getId());
                break;
            }
            default:break;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int ident) {
        // The flag is set before super so that it is already in place when the fragment restarts
        // after the lookup. It covers every request made through this fragment.
        fbuscandoregistros=true;
        super.startActivityForResult(intent, ident);
    }

    @Override
    public void onStart(){
        // Loads the record into the controls on each normal start. The start that follows a lookup
        // only clears the flag.
        if (!fbuscandoregistros) {
            cargaRegistroMto();
        } else {
            fbuscandoregistros=false;
        }
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void cargaRegistroMto(){
        // Example: a "configuracion" of 3 sets fsonGrupos to true, and any other integer sets it
        // to false.
        int tipogrupo=getRegistroMto().getCitas().getFieldByNameFromIndex(0,"configuracion").asInteger();
        fsonGrupos=tipogrupo==3;

        // In insert mode etidclcitas is left as it was.
        if (!modo_insert()) {
            etidclcitas.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "idclcitas").asString());
        }
        // Checked state comes from the string form equalling "1". The text colour comes from
        // asInteger: gris for 0 and fondoactionbar otherwise. The other flag boxes below follow
        // the same pair of rules.
        cbactivo.setChecked(
                getRegistroMto()
                        .getCitas()
                        .getFieldByNameFromIndex(0, "activo")
                        .toString()
                        .equals("1"));
        if (getRegistroMto()
                .getCitas()
                .getFieldByNameFromIndex(0, "activo")
                .asInteger() ==0) {
            cbactivo.setTextColor(getResources().getColor(R.color.gris));
        }else{
            cbactivo.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }

        // Checked when either billing field reads "1". Example: citafacturada 0 and
        // consultafacturada 1 gives a checked box with the fondoactionbar colour, because the grey
        // branch needs both fields to be 0.
        boolean val=getRegistroMto()
                .getCitas()
                .getFieldByNameFromIndex(0, "citafacturada")
                .toString()
                .equals("1")
                ||
                getRegistroMto()
                .getCitas()
                .getFieldByNameFromIndex(0, "consultafacturada")
                .toString()
                .equals("1");
        cbfacturada.setChecked(val);

        if (getRegistroMto()
                .getCitas()
                .getFieldByNameFromIndex(0, "citafacturada")
                .asInteger() ==0
                &&
                        getRegistroMto()
                        .getCitas()
                        .getFieldByNameFromIndex(0, "consultafacturada")
                        .asInteger() ==0) {
            cbfacturada.setTextColor(getResources().getColor(R.color.gris));
        }else{
            cbfacturada.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }

        cbcerrada.setChecked(
                getRegistroMto()
                        .getCitas()
                        .getFieldByNameFromIndex(0, "cerrada")
                        .toString()
                        .equals("1"));
        if (getRegistroMto()
                .getCitas()
                .getFieldByNameFromIndex(0, "cerrada")
                .asInteger() ==0) {
            cbcerrada.setTextColor(getResources().getColor(R.color.gris));
        }else{
            cbcerrada.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }

        cbverificada.setChecked(
                getRegistroMto()
                        .getCitas()
                        .getFieldByNameFromIndex(0, "verificada")
                        .toString()
                        .equals("1"));
        if (getRegistroMto()
                .getCitas()
                .getFieldByNameFromIndex(0, "verificada")
                .asInteger() ==0) {
            cbverificada.setTextColor(getResources().getColor(R.color.gris));
        }else{
            cbverificada.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }
        cbprimeravisita.setChecked(
                getRegistroMto()
                        .getCitas()
                        .getFieldByNameFromIndex(0, "primeravisita")
                        .toString()
                        .equals("1"));
        if (getRegistroMto()
                .getCitas()
                .getFieldByNameFromIndex(0, "primeravisita")
                .asInteger() ==0) {
            cbprimeravisita.setTextColor(getResources().getColor(R.color.gris));
        }else{
            cbprimeravisita.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }


        // The seguimiento field shows "clconsulta" but keeps "idclconsulta" in its tag. Every
        // lookup field gets both text and tag here, and actualizaRegistroMto depends on those
        // tags.
        ettitulo.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"titulo").asString());
        etseguimiento.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"clconsulta").asString());
        etseguimiento.setTag(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"idclconsulta").asInteger());
        etprofesional.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"profesional").asString());
        etprofesional.setTag(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"idusuarios").asInteger());
        etpaciente.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "pacientes").asString());
        etpaciente.setTag(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "idpacientes").asInteger());
        etsala.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "clsalas").asString());
        etsala.setTag(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "idclsalas").asInteger());
        ettipocita.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "cltipocita").asString());
        ettipocita.setTag(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "idcltipocita").asInteger());
        etestadocita.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "clestadocita").asString());
        etestadocita.setTag(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "idclestadocita").asInteger());
        etcliente.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "clientes").asString());
        etcliente.setTag(getRegistroMto().getCitas().getFieldByNameFromIndex(0, "idclientes").asInteger());
        // Date is read with asDate and times with asTimeString. The reverse conversions in
        // actualizaRegistroMto use getDateAsISO and getTime.
        ddfecha.setDate(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"fecha").asDate());
        ddhora.setTime(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"hora").asTimeString());
        ddhorafinal.setTime(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"horafinal").asTimeString());

        // Contact and address values are shown only. actualizaRegistroMto writes none of them
        // back.
        etpersonacontacto.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"personacontacto").asString());
        ettelefono.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"telefono").asString());
        ettelefono2.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"movil").asString());
        etemail.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"emailpacientes").asString());
        etdireccion.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"direccion").asString());
        etcp.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"codigopostal").asString());
        etpoblacion.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"poblacion").asString());
        etprovincias.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"provincias").asString());
        etpaises.setText(getRegistroMto().getCitas().getFieldByNameFromIndex(0,"paises").asString());
    }

    @Override
    public void onPause(){
        // Copies the controls into the record before the activity can act on it while this
        // fragment is paused.
        actualizaRegistroMto();
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    public void actualizaRegistroMto(){
        String valor="";
        //actualiza el registro con los valores del formulario
        if (!modo_insert()) {
            // In insert mode the id is not written, so the record keeps its own value.
            fRegistroMto.getCitas().getFieldByNameFromIndex(0, "idclcitas").setValue(etidclcitas.getText().toString());
        }
        // Checkbox state is stored as the string "1" or "0". cbfacturada is left out because it
        // mirrors two fields.
        valor=cbactivo.isChecked()?"1":"0";
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"activo").setValue(valor);

        valor=cbcerrada.isChecked()?"1":"0";
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"cerrada").setValue(valor);
        valor=cbprimeravisita.isChecked()?"1":"0";
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"primeravisita").setValue(valor);
        valor=cbverificada.isChecked()?"1":"0";
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"verificada").setValue(valor);

        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"titulo").setValue(ettitulo.getText().toString());
        // Only the ids are saved, taken from the tags with toString. The display names reach the
        // record only in onActivityResult. A null tag would throw NullPointerException here, so
        // cargaRegistroMto must have run first.
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idclconsulta").setValue(etseguimiento.getTag().toString());
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idpacientes").setValue(etpaciente.getTag().toString());
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idusuarios").setValue(etprofesional.getTag().toString());
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idclientes").setValue(etcliente.getTag().toString());
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idcltipocita").setValue(ettipocita.getTag().toString());
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idclestadocita").setValue(etestadocita.getTag().toString());
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idclsalas").setValue(etsala.getTag().toString());

        // Date is stored as the ISO string from the picker and both times as the pickers' getTime
        // strings.
        fRegistroMto.getCitas().getFieldByNameFromIndex(0, "fecha").setValue(ddfecha.getDateAsISO());
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"hora").setValue(ddhora.getTime());
        fRegistroMto.getCitas().getFieldByNameFromIndex(0,"horafinal").setValue(ddhorafinal.getTime());

    }

    public void habilitaControlesEdicion(Boolean habilita){
        // Some controls are disabled whatever the flag, and only cbprimeravisita, cbcerrada and
        // ettitulo follow habilita. The lookup fields stay disabled and change only through their
        // search icons.
        etidclcitas.setEnabled(false);
        cbactivo.setEnabled(false);
        cbfacturada.setEnabled(false);
        cbverificada.setEnabled(false);

        cbprimeravisita.setEnabled(habilita);
        cbcerrada.setEnabled(habilita);
        ettitulo.setEnabled(habilita);
        etseguimiento.setEnabled(false);
        etprofesional.setEnabled(false);
        etpaciente.setEnabled(false);
        etcliente.setEnabled(false);
        etsala.setEnabled(false);
        ettipocita.setEnabled(false);
        etestadocita.setEnabled(false);

        etpersonacontacto.setEnabled(false);
        ettelefono.setEnabled(false);
        ettelefono2.setEnabled(false);
        etemail.setEnabled(false);

        etdireccion.setEnabled(false);
        etcp.setEnabled(false);
        etpoblacion.setEnabled(false);
        etprovincias.setEnabled(false);
        etpaises.setEnabled(false);

        // Example: habilita false makes every search icon GONE. With true they are shown, except
        // the patient icon when fsonGrupos is set and the client icon, which is always hidden.
        int visibilidadBoton=(habilita)?View.VISIBLE:View.GONE;
        ivbuscarpaciente.setVisibility(visibilidadBoton);
        if (fsonGrupos) ivbuscarpaciente.setVisibility(View.GONE);
        ivbuscarprofesional.setVisibility(visibilidadBoton);
        ivbuscarsala.setVisibility(visibilidadBoton);
        ivbuscartipocita.setVisibility(visibilidadBoton);
        ivbuscarestadocita.setVisibility(visibilidadBoton);
        ivbuscarcliente.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires its own request code and RESULT_OK, so a cancelled lookup changes
        // nothing. A missing "id" extra gives -1. The branch then sets the control's tag and text
        // and writes both the id field and its display-name field into the record.
        Integer fidbusqueda=-1;
        if (requestCode==R.id.ivbuscarprofesional && resultCode == Activity.RESULT_OK) {
            fidbusqueda = data.getIntExtra("id", -1);
            etprofesional.setTag(fidbusqueda);
            String fbusqueda= data.getStringExtra("titulo");
            etprofesional.setText(fbusqueda);
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idusuarios").setValue(fidbusqueda.toString());
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"profesional").setValue(fbusqueda);
        }
        if (requestCode==R.id.ivbuscarsala && resultCode == Activity.RESULT_OK) {
            fidbusqueda = data.getIntExtra("id", -1);
            etsala.setTag(fidbusqueda);
            String fbusqueda= data.getStringExtra("titulo");
            etsala.setText(fbusqueda);
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idclsalas").setValue(fidbusqueda.toString());
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"clsalas").setValue(fbusqueda);
        }
        if (requestCode==R.id.ivbuscarpaciente && resultCode == Activity.RESULT_OK) {
            fidbusqueda = data.getIntExtra("id", -1);
            etpaciente.setTag(fidbusqueda);
            String fbusqueda= data.getStringExtra("titulo");
            etpaciente.setText(fbusqueda);
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idpacientes").setValue(fidbusqueda.toString());
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"pacientes").setValue(fbusqueda);
        }
        if (requestCode==R.id.ivbuscartipocita && resultCode == Activity.RESULT_OK) {
            fidbusqueda = data.getIntExtra("id", -1);
            ettipocita.setTag(fidbusqueda);
            String fbusqueda= data.getStringExtra("titulo");
            ettipocita.setText(fbusqueda);
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idcltipocita").setValue(fidbusqueda.toString());
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"cltipocita").setValue(fbusqueda);
        }
        if (requestCode==R.id.ivbuscarestadocita && resultCode == Activity.RESULT_OK) {
            fidbusqueda = data.getIntExtra("id", -1);
            etestadocita.setTag(fidbusqueda);
            String fbusqueda= data.getStringExtra("titulo");
            etestadocita.setText(fbusqueda);
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"idclestadocita").setValue(fidbusqueda.toString());
            fRegistroMto.getCitas().getFieldByNameFromIndex(0,"clestadocita").setValue(fbusqueda);
        }

        // Keeps the soft keyboard hidden after every result, including a cancelled lookup.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void saveData(){
        // saveData can be called before onCreate or before the view exists. Without this check
        // actualizaRegistroMto would hit a null reference.
        if (fRegistroMto==null || etidclcitas ==null){
            //referencia aun no preparada, asi que salimos de aqui sin hacer nada mas.
            return;
        }
        actualizaRegistroMto();
    }

    private void verMapa() {
        // The record builds the address with its parts joined by '+'. "null+null+null" is treated
        // the same as no address.
        String direccion= fRegistroMto.getDireccionMapaLocal();

        if (direccion==null || direccion.equals("null+null+null")) {
            Utilidades.muestraMensajeToast(
                    getActivity(),
                    getResources().getString(R.string.direccionvacia));
        } else {
            // Uri.encode leaves '+' unescaped so that the separators reach the map app as written,
            // inside a geo: query centred on 0,0.
            Utilidades.muestraMapa(getActivity(),
                    Uri.parse("geo:0,0?q=" + Uri.encode(direccion, "+")));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The record lives in the host activity, so this fragment adds nothing to the saved state.
        super.onSaveInstanceState(savedInstanceState);
        // no se necesitan guardar campos

    }
}
