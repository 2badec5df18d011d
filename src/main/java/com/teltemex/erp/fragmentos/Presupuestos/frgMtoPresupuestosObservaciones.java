/*
 * Edits the free-text and project fields of the first row of the CPresuclic record held by the
 * hosting actividadMto. onCreate takes that record from the activity, onStart copies its fields
 * into the views, and onPause or saveData copies the views back, so the shared record, not the
 * views, carries the data between lifecycle passes. The project field is picked, not typed:
 * clicking or focusing it starts BuscadorFromWeb for a result, and onActivityResult puts the
 * returned id in the field's tag and the title in its text. The record's action code decides the
 * header text and whether the packages row is shown.
 */
package com.teltemex.erp.fragmentos.Presupuestos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.Presupuestos.CPresuclic;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;

public class frgMtoPresupuestosObservaciones extends Fragment implements View.OnTouchListener {

    /********************************************************************************************************************************
        se usa el cpresuclic como registro del presupuesto que se mantiene
     ********************************************************************************************************************************/
    protected CPresuclic   fRegistroMto; //registro Maestro
    /**
     * Must run before any modo_* check or getAccionMto, since they all read fRegistroMto; onCreate
     * calls it first.
     */
    protected void assignRegistro(){
        fRegistroMto= getRegistroMto();
    }
    private CPresuclic getRegistroMto(){
        // Casts the host activity, so the fragment works only when attached to an actividadMto
        // whose record is a CPresuclic; any other host or record type throws ClassCastException.
        actividadMto actividad= (actividadMto)getActivity();
        CPresuclic cvencli=(CPresuclic) actividad.getRegistroMto();
        return cvencli;
    }
    /**
     * Reads the action code from the cached record, so it needs assignRegistro to have run.
     */
    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }
    /**************************************************************************************************************************
     *  se definen los metodos de simula el case para comprobar acciones por modo view/edit
     ***************************************************************************************************************************/
    private boolean modo_view(){
        // Each of these helpers compares the record's action code with the int value of one action
        // constant.
        return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_VIEW.intValue();
    }
    private boolean modo_insert(){
        return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_INSERT.intValue();
    }
    private boolean modo_update(){
        return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_UPDATE.intValue();
    }
    private boolean modo_delete(){
        return fRegistroMto.getAccionMto()== constantes.c_ACCION_MTO_DELETE.intValue();
    }


    /**
     * Android recreates fragments through this no-argument constructor, so the fragment takes its
     * data from the activity rather than from arguments.
     */
    public frgMtoPresupuestosObservaciones() {
        // Required empty public constructor
    }

    /** Called when the fragment is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The record is assigned before super.onCreate so it is already set when onCreateView
        // calls modo_insert.
        assignRegistro();
        super.onCreate(savedInstanceState);
    }
    /**
     * These view references are bound in onCreateView and are null until then, which is why
     * saveData checks etobservaciones.
     */
    TextView tvpresupuestocabecera;
    TextView tvclientecabecera;
    EditText etnumerobultos;
    EditText etcondiciones;
    EditText etasunto;
    EditText etobservaciones;
    EditText etobsinternas;
    EditText etproyectos;
    ImageView imgbuscarproyectos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.mto_presupuestos_observaciones, container, false);
        tvpresupuestocabecera = (TextView) view.findViewById(R.id.tvpresupuestocabecera);
        tvclientecabecera = (TextView) view.findViewById(R.id.tvclientecabecera);
        etnumerobultos = (EditText) view.findViewById(R.id.etnumerobultos);
        etcondiciones = (EditText) view.findViewById(R.id.etcondiciones);
        etasunto = (EditText) view.findViewById(R.id.etasunto);
        etobservaciones = (EditText) view.findViewById(R.id.etobservaciones);
        etobsinternas = (EditText) view.findViewById(R.id.etobsinternas);
        etproyectos= (EditText) view.findViewById(R.id.etproyectos);
        // Both a click and a focus gain on the project field lead to onClickGeneral, which opens
        // the search screen.
        etproyectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGeneral(view);
            }
        });
        etproyectos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onFocusChangeGeneral(view, b);
            }
        });
        imgbuscarproyectos= (ImageView) view.findViewById(R.id.ivbuscarproyectos);
        imgbuscarproyectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing and then requesting focus makes the field gain focus again even if it
                // already had it, so the focus listener fires with true and opens the search
                // through onFocusChangeGeneral.
                etproyectos.clearFocus();
                etproyectos.requestFocus();
            }
        });
        // Enabled state follows the activity's editing flag as it is when the view is created.
        habilitaControlesEdicion(((actividadMto)this.getActivity()).getEditando());
        /***********************
         ** Si es sencillo no se muestra
         */
        if(modo_insert()){
            Preferencias annPreferencias= new Preferencias(AgoraERP.getAppContext(), false);
            if(annPreferencias.getPresupuestosSimples()){
                // no mostrar la fila de bultos
                TableLayout fila_tickets = (TableLayout) view.findViewById(R.id.filanumerobultos);
                fila_tickets.setVisibility(View.GONE);
            }
        }
        return view;
    }
    @Override
    public void onStart(){
        // Runs after onCreateView, so all views exist, and refills them from the record each time
        // the fragment starts.
        cargaRegistroMto();
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    public void cargaRegistroMto(){
        if(modo_insert()){
            tvpresupuestocabecera.setText(getResources().getString(R.string.nuevopresupuestocliente));
        } else {
            // Example: idpresuclic 12 and numero 7 give "Id:12 - <fecha as date> - <presupuesto
            // string> <eneo string>: 7"; the client header is set only outside insert mode.
            tvpresupuestocabecera.setText("Id:" + getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idpresuclic").asString() + " - "+ getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "fecha").asDateString(getActivity()) + " - " + getResources().getString(R.string.presupuesto) + " " + getResources().getString(R.string.eneo) + ": " + getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "numero").asString());
            tvclientecabecera.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "clientes").asString());

        }
        // The tag keeps the project id as a string; actualizaRegistroMto turns it back into a
        // value with Utilidades.idTagTovalue.
        etproyectos.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "proyectos").asString());
        etproyectos.setTag(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "idproyectos").asString());
        etnumerobultos.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "bultos").asString());
        etcondiciones.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "condicionentrega").asString());
        etasunto.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "asunto").asString());
        etobservaciones.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "observaciones").asString());
        etobsinternas.setText(getRegistroMto().getPresuclic().getFieldByNameFromIndex(0, "obsinternas").asString());
    }
    @Override
    public void onPause() {
        // Writing back on pause keeps edits in the shared record whenever the fragment leaves the
        // foreground, including when the search activity opens.
        actualizaRegistroMto();
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    public void actualizaRegistroMto(){
        // toString on the tag covers both the String set in cargaRegistroMto and the Integer set
        // in onActivityResult; only row 0 is written, matching what cargaRegistroMto reads.
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "idproyectos").setValue(Utilidades.idTagTovalue(etproyectos.getTag().toString()));
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "proyectos").setValue(etproyectos.getText().toString());
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "observaciones").setValue(etobservaciones.getText().toString());
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "obsinternas").setValue(etobsinternas.getText().toString());
        // bultos is written from its field even when its row is hidden, so the loaded value goes
        // back unchanged.
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "bultos").setValue(etnumerobultos.getText().toString());
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "condicionentrega").setValue(etcondiciones.getText().toString());
        fRegistroMto.getPresuclic().getFieldByNameFromIndex(0, "asunto").setValue(etasunto.getText().toString());
    }
    public void habilitaControlesEdicion(Boolean habilita){
        /********************************************************************
         * control de situacion de controles por estado de edicion
         */
        etproyectos.setEnabled(habilita);
        imgbuscarproyectos.setEnabled(habilita);

        // The packages field ignores habilita, so it stays enabled in every mode.
        etnumerobultos.setEnabled(true);
        etcondiciones.setEnabled(habilita);
        etasunto.setEnabled(habilita);
        etobservaciones.setEnabled(habilita);
        etobsinternas.setEnabled(habilita);

    }
    public void saveData(){
        // The guards let callers invoke saveData before onCreate or onCreateView have run without
        // touching null references.
        if(fRegistroMto!=null && etobservaciones!=null){
            actualizaRegistroMto();
        }
    }
    /******************************************************************************************************************************************************************************************************************************************************************************************
     *  metodos de gestión de los controles del fragmento
     ******************************************************************************************************************************************************************************************************************************************************************************************/

    Boolean focusfromothercontrol = false;
    /**************************************************************************************************************************************************************************************************************************
     *  recoge el proyecto elegido en el buscador
     ***************************************************************************************************************************************************************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case c_buscarProyectos:
                if (resultCode == Activity.RESULT_OK) {
                    // The id defaults to -1 when the extra is absent and is stored as an Integer
                    // tag.
                    int id = data.getIntExtra("id", -1);
                    etproyectos.setTag(id);
                    String titulo = data.getStringExtra("titulo");
                    etproyectos.setText(titulo);
                    // The choice is written to the record at once instead of waiting for the next
                    // onPause.
                    actualizaRegistroMto();
                }
                break;
            default:
                break;
        }
        // Runs for every request code and result, cancel included, hiding the keyboard that
        // focusing the field may have raised.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }
    /************************************************************************************************************************************************************************************************
     * Constantes de control de los intent de busqueda de los datos asociados al presupuesto
     *************************************************************************************************************************************************************************************************/
    private final int c_buscarProyectos=1;
    /**
     * Only the etproyectos and ivbuscarproyectos ids start a search; the request code
     * c_buscarProyectos lets onActivityResult recognise the reply, which carries the extras id and
     * titulo.
     */
    public void onClickGeneral(View v){
        Intent i;
        int id = v.getId();
        if(id==R.id.etproyectos || id == R.id.ivbuscarproyectos){
            i= new Intent(getActivity(), BuscadorFromWeb.class);
            i.putExtra("tabla", "proyectos");
            i.putExtra("columna", "titulo");
            i.putExtra("busquedarapida", false); //desactivamos el panel de busquedas rapidas
            i.putExtra("cargardatosalinicio",true); // cargar datos de entrada
            i.putExtra("admitenull",false);
            i.putExtra("mostraropciontodos",false);
            i.putExtra("tituloventana", getResources().getString(R.string.proyecto)); //titulo de la ventana de busqueda
            startActivityForResult(i,c_buscarProyectos);
        }

    }
    public void onFocusChangeGeneral(View v, boolean focus)    {
        if(v.getId() == R.id.etproyectos){
            // When the flag is set and focus arrives, the flag is cleared and no search opens;
            // otherwise any gain of focus opens the search, and loss of focus does nothing.
            if(focusfromothercontrol && focus){
                focusfromothercontrol=false;
            }else{
                if(focus)    onClickGeneral(v);
            }
        }


    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch event unconsumed, so normal view handling continues.
        return false;
    }
}
