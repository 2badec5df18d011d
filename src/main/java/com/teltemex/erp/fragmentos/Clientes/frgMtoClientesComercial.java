/*
 * Android fragment that shows and edits the commercial data of a client record owned by the host
 * maintenance activity: last order and sale dates, agent, payment method, zone and the client's
 * accounts. onCreate caches the CCliente from the activity, onCreateView inflates the layout and
 * wires the controls, onStart copies record fields into the views, and onPause copies them back.
 * The agent, payment method and zone fields act as pickers: a click or gaining focus opens
 * BuscadorFromDB for a result, and onActivityResult stores the returned id in the field's tag and
 * the title in its text, then writes both to the record at once. The host activity must be an
 * actividadMto, because the code casts getActivity() to it.
 */
package com.teltemex.erp.fragmentos.Clientes;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoClientesComercial extends Fragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the three searches
     * apart by these values, so they must stay distinct.
     */
    private final int c_buscarZona = 1;
    private final int c_buscarAgente = 2;
    private final int c_buscarFormadepago = 3;

    /**
     * Record shared with the host activity, assigned in onCreate; every read and write in this
     * fragment uses row 0 of getCliente().
     */
    protected CCliente fRegistroMto;




    /**
     * Null when the system recreates the fragment through the no-argument constructor.
     */
    private final Context factividad;

    TextView tvclientecabecera;

    private DateDisplayPicker ddpfechaultimopedido;
    private DateDisplayPicker ddpfechaultimaventa;

    EditText etagentes;
    ImageView imgbuscarAgentes;

    EditText etformapagos;
    ImageView imgbuscarFormapagos;

    EditText etzonas;
    ImageView imgbuscarZonas;

    EditText etcuentascliente;

    /**
     * Must run before any modo_* check or actualizaRegistroMto, since both dereference
     * fRegistroMto.
     */
    protected void assignRegistro() {
        fRegistroMto = (CCliente) getRegistroMto();
    }


    /**
     * Reads the record from the activity on every call; the cast throws if the host is not an
     * actividadMto.
     */
    private CCliente getRegistroMto() {
        return (CCliente) ((actividadMto) getActivity()).getRegistroMto();
    }

    private Integer getAccionMto() {
        return fRegistroMto.getAccionMto();
    }

    /**
     * Each modo_* check compares the record's action code with the int value of one constant, so
     * exactly one of them is true for a known action.
     */
    private boolean modo_view() {
        if (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_VIEW.intValue())
            return true;
        else
            return false;
    }

    private boolean modo_insert() {
        if (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue())
            return true;
        else
            return false;
    }

    private boolean modo_update() {
        if (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue())
            return true;
        else
            return false;
    }


    private boolean modo_delete() {
        if (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue())
            return true;
        else
            return false;
    }


    public frgMtoClientesComercial() {
        // Required so the system can recreate the fragment
        factividad = null;
    }

    /**
     * Lets the loading activity pass its context.
     */
    public frgMtoClientesComercial(Context context) {
        // Obligatorio
        // Se informa el contexto desde la actividad que carga el fragmento
        factividad = context;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {


        // The fragment is already attached here, so getActivity() can supply the record before any
        // view code runs.
        assignRegistro();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View v = inflater.inflate(R.layout.mto_clientes_comercial, container, false);

        tvclientecabecera=(TextView)v.findViewById(R.id.tvclientecabecera);


        ddpfechaultimopedido=(DateDisplayPicker)v.findViewById(R.id.dddfechaultimopedido);
        ddpfechaultimaventa=(DateDisplayPicker)v.findViewById(R.id.dddfechaultimaventa);

        // Definición de controles por tratamiento no sistematizado
        etagentes = (EditText) v.findViewById(R.id.etagentes);
        // A click and a gain of focus both lead to onClickGeneral, so the search opens whether the
        // field is tapped or reached by keyboard focus.
        etagentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });

        etagentes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });

        imgbuscarAgentes = (ImageView) v.findViewById(R.id.ivbuscaragentes);
        // The icon does not start the search itself. Clearing focus first lets requestFocus
        // produce a fresh gain of focus even when the field already had it, and
        // onFocusChangeGeneral then opens the search.
        imgbuscarAgentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                etagentes.clearFocus();
                etagentes.requestFocus();
            }
        });
        // Fin Controles especiales
        //--------------------------------

        // Definición de controles por tratamiento no sistematizado
        etformapagos = (EditText) v.findViewById(R.id.etformapagos);
        etformapagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });

        etformapagos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });

        imgbuscarFormapagos = (ImageView) v.findViewById(R.id.ivbuscarformapagos);
        imgbuscarFormapagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                etformapagos.clearFocus();
                etformapagos.requestFocus();
            }
        });
        // Fin Controles especiales
        //--------------------------------

        // Definición de controles por tratamiento no sistematizado
        etzonas = (EditText) v.findViewById(R.id.etzonas);
        etzonas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });

        etzonas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });

        imgbuscarZonas = (ImageView) v.findViewById(R.id.ivbuscarzonas);
        imgbuscarZonas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                etzonas.clearFocus();
                etzonas.requestFocus();
            }
        });
        // Fin Controles especiales
        //--------------------------------
        etcuentascliente=(EditText) v.findViewById(R.id.etcuentascliente);

        //Se establece el estado en edición o no.
        habilitaControlesEdicion(((actividadMto) getActivity()).getEditando());

        return v;
    }

    @Override
    public void onStart() {
        // The layout is already applied here, so the record can be shown.
        cargaRegistroMto();

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * In insert mode the header shows the new-client string; otherwise it shows id and title, e.g.
     * "12 - Name". Each lookup field gets its display name as text and its id as tag, and
     * actualizaRegistroMto later reads that tag, so it must be set before onPause.
     */
    public void cargaRegistroMto() {
        Integer i=0;

        String campoactual="";

        if (modo_insert()) {
            tvclientecabecera.setText(getResources().getString(R.string.nuevocliente));
        }
        else {
            tvclientecabecera.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idclientes").asString() + " - " + getRegistroMto().getCliente().getFieldByNameFromIndex(0, "titulo").asString());
        }

        ddpfechaultimopedido.setDate(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "fechaultped").asDate());
        ddpfechaultimaventa.setDate(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "fechaultventa").asDate());

        campoactual="agentes";
        etagentes.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, campoactual).asString());
        etagentes.setTag(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idagentes").asString());

        campoactual="formapagos";
        etformapagos.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, campoactual).asString());
        etformapagos.setTag(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idformapagos").asString());

        campoactual="zonas";
        etzonas.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, campoactual).asString());
        etzonas.setTag(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idzonas").asString());

        // Each account adds two lines, the branch and then the account, so two accounts produce
        // four lines. A null list leaves the text empty.
        String datos="";
        if (getRegistroMto().getCuentascliente()!=null){
            for (i=0; i<getRegistroMto().getCuentascliente().size();i++){
                datos=datos+getRegistroMto().getCuentascliente().get(i).getField("sucursales").toString()+"\n";
                datos=datos+getRegistroMto().getCuentascliente().get(i).getField("cuentascliente").toString()+"\n";
            }
        }
        // Cuentas del cliente
        etcuentascliente.setText(datos);




    }

    @Override
    public void onPause() {
        // If the fragment is ever backgrounded during execution (for example,
        // the activity goes into the background), the current state of the
        // views is recorded again.
        actualizaRegistroMto();

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Dates are stored as ISO strings and ids come from the tags through Utilidades.idTagTovalue.
     * A tag can be a String set at load or an Integer set by a search result; toString covers
     * both, so a returned id 7 becomes "7". A null tag would throw here.
     */
    public void actualizaRegistroMto() {
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "fechaultped").setValue(ddpfechaultimopedido.getDateAsISO());
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "fechaultventa").setValue(ddpfechaultimaventa.getDateAsISO());

        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idagentes").setValue(Utilidades.idTagTovalue(etagentes.getTag().toString()));
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "agentes").setValue(etagentes.getText().toString());

        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idformapagos").setValue(Utilidades.idTagTovalue(etformapagos.getTag().toString()));
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "formapagos").setValue(etformapagos.getText().toString());

        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "idzonas").setValue(Utilidades.idTagTovalue(etzonas.getTag().toString()));
        fRegistroMto.getCliente().getFieldByNameFromIndex(0, "zonas").setValue(etzonas.getText().toString());

    }

    /**
     * The two dates and the accounts are always read-only; only the three lookups and their icons
     * follow habilita.
     */
    public void  habilitaControlesEdicion(Boolean habilita) {

        ddpfechaultimopedido.setEnabled(false);
        ddpfechaultimaventa.setEnabled(false);

        etagentes.setEnabled(habilita);
        imgbuscarAgentes.setEnabled(habilita);

        etformapagos.setEnabled(habilita);
        imgbuscarFormapagos.setEnabled(habilita);

        etzonas.setEnabled(habilita);
        imgbuscarZonas.setEnabled(habilita);

        etcuentascliente.setEnabled(false);
    }

    /**
     * Only a gain of focus (b true) opens the search; losing focus does nothing.
     */
    public void onFocusChangeGeneral(View view, boolean b) {

        int id = view.getId();

        switch (id) {
            case R.id.etagentes:
            case R.id.etformapagos:
            case R.id.etzonas:
                if (b) {
                    onClickGeneral(view);
                }
                break;

        }
    }

    /**
     * Every branch opens BuscadorFromDB with the table, the "titulo" column, nulls allowed, no
     * "all" option and a window title. The request code routes the result back to the right field.
     * The icon ids match here too, although the icon listeners reach the search through focus
     * instead.
     */
    public void onClickGeneral(View view) {
        Intent i;

        // indica que control estoy actualizando.
        switch (view.getId()) {
            case R.id.etagentes:
            case R.id.ivbuscaragentes:
                i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "agentes");
                i.putExtra("columna", "titulo");
                i.putExtra("admitenull", true);
                i.putExtra("mostraropciontodos", false);
                i.putExtra("tituloventana",getResources().getString(R.string.agente));
                startActivityForResult(i, c_buscarAgente);

                break;

            case R.id.etformapagos:
            case R.id.ivbuscarformapagos:
                i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "formapagos");
                i.putExtra("columna", "titulo");
                i.putExtra("admitenull", true);
                i.putExtra("mostraropciontodos", false);
                i.putExtra("tituloventana",getResources().getString(R.string.formadepago));
                startActivityForResult(i, c_buscarFormadepago);
                break;

            case R.id.etzonas:
            case R.id.ivbuscarzonas:
                i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "zonas");
                i.putExtra("columna", "titulo");
                i.putExtra("admitenull", true);
                i.putExtra("mostraropciontodos", false);
                i.putExtra("tituloventana",getResources().getString(R.string.zona));
                startActivityForResult(i, c_buscarZona);
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block requires both its request code and RESULT_OK, so a cancelled search leaves
        // the field unchanged. A missing id extra is stored as -1.
        super.onActivityResult(requestCode, resultCode, data);
        String oDato = null;

        if (requestCode == c_buscarAgente && resultCode == Activity.RESULT_OK) {
            Integer value = data.getIntExtra("id", -1);

            etagentes.setTag(value);

            oDato = data.getStringExtra("titulo");
            etagentes.setText(oDato);
            // Writes to the record immediately, so the choice survives even if the fragment is not
            // paused afterwards.
            actualizaRegistroMto();

        }

        if (requestCode == c_buscarFormadepago && resultCode == Activity.RESULT_OK) {
            Integer value = data.getIntExtra("id", -1);

            etformapagos.setTag(value);

            oDato = data.getStringExtra("titulo");
            etformapagos.setText(oDato);
            actualizaRegistroMto();

        }


        if (requestCode == c_buscarZona && resultCode == Activity.RESULT_OK) {
            Integer value = data.getIntExtra("id", -1);

            etzonas.setTag(value);

            oDato = data.getStringExtra("titulo");
            etzonas.setText(oDato);
            actualizaRegistroMto();

        }

    }


    /**
     * Does nothing before onCreate has cached the record or onCreateView has built the views,
     * since actualizaRegistroMto needs both.
     */
    public void saveData() {
        // Sólo si el registro y las vistas ya existen
        if (fRegistroMto != null && etagentes != null) {

            actualizaRegistroMto();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


}
