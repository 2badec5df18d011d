/*
 * Shows the general data of a sales document held by the hosting actividadMto and keeps the form
 * and that shared CDocumentoVentas record in step. cargaRegistroMto copies row 0 of the document
 * into the widgets, and actualizaRegistroMto writes them back. Each lookup field keeps the chosen
 * id in its tag and the title in its text. Clicking or focusing a lookup opens a search activity
 * with a request code, and onActivityResult stores the returned id and title and writes the record
 * again. The record must be assigned in onCreate before any mode check runs, is loaded on every
 * onStart and is saved on every onPause. Whether fields are editable depends on the record's
 * action and on whether a client id is set in fidclientes.
 */
package com.teltemex.erp.fragmentos.Facturas;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.tablas.CDocumentoVentas;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;

/**
 * Works only inside an actividadMto, because getActivity() is cast to that class to reach the
 * shared record, the editing flag and cargarDatosAux.
 */
public class frgMtoFacturasGeneral extends Fragment {

    /**
     * Shared document record taken from the host in onCreate. Every modo_* helper dereferences it,
     * so none of them may run before onCreate.
     */
    protected CDocumentoVentas fRegistroMto;

    private final String LOG_TAG = "test";
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches them to learn which
     * lookup returned. It acts on clients, states, payment methods, cash desks, warehouses,
     * series, locals and client creation; the other codes are launched or declared but have no
     * branch there.
     */
    private final int c_buscarClientes = 1;
    private final int c_buscarEstadoalbacli = 2;
    private final int c_buscarFormaPagos = 3;
    private final int c_buscarCajas = 4;
    private final int c_buscarAlmacenes = 5;
    private final int c_buscarProvincias = 6;
    private final int c_buscarPaises = 7;
    private final int c_buscarCif = 8;
    private final int c_buscarNosconocenpor = 9;
    private final int c_buscarSeries = 10;
    private final int c_buscarLocales = 11;
    private final int c_crearcliente = 12;
    private final int c_buscarIntermediarios = 13;
    private ImageView fiviconomenuclientes;
    /**
     * While true, the next focus gain on a lookup field is consumed, and the flag is cleared
     * instead of a search being opened. The expand/collapse button sets it only for the length of
     * its own click handler.
     */
    Boolean focusfromothercontrol = false;
    ImageButton btnlayoutotrosdatos;
    CheckBox cbverificado;
    EditText etnumero, etidejercicio,  etconcepto, etclientes, etlocales, etformapagos, etcajas, etalmacenes,
            ettotaldocumento, etestadoalbacli;
    DateDisplayPicker ddpfecha;
    EditText etidfactclic;
    EditText etidseries; EditText etseries;
    ImageView imgbuscarSeries;
    ImageView imgbuscarClientes, imgbuscarLocales , imgmtocliente, imgmtolocal;
    ImageView imgbuscarEstadoalbacli;
    ImageView imgbuscarFormapagos;
    ImageView imgbuscarCajas;
    ImageView imgbuscarAlmacenes;
    private LinearLayout layoutotrosdatos;
    TextView tvlayoutotrosdatos;
    Preferencias _p;
    ScrollView scrollmto;
    /**
     * Client id as text. An empty string or "-1" means no client, and habilitaControlesEdicion
     * then disables series, locals and payment method. It is set from the document in
     * cargaRegistroMto and from the client data in actualizaCliente.
     */
    String fidclientes = "";

    /**
     * Built in configuraMenuPopupClientes during onCreateView. The client icon's click shows it,
     * so it must exist before the view can be clicked.
     */
    PopupMenu popupmenufichaclientes;

    protected void assignRegistro(){
        fRegistroMto=getRegistroMto();
    }
    /**
     * The cast throws ClassCastException if the fragment is hosted by any other activity.
     */
    private CDocumentoVentas getRegistroMto(){
        return (CDocumentoVentas)((actividadMto)getActivity()).getRegistroMto();

    }
    private Integer getAccionMto(){
        return fRegistroMto.getAccionMto();
    }
    /**
     * The mode helpers compare the record's action with the int value of each constant. At most
     * one of them is true for a given action.
     */
    private boolean modo_view(){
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The record is fetched before super.onCreate, so fRegistroMto is set before any later
        // lifecycle step. The host must already hold the record when the fragment is created.
        assignRegistro();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.mto_albaranes_general, container, false);
        scrollmto = (ScrollView) view.findViewById(R.id.scroll_mto_albaranes_general);


         // Preferences are read for the simple-quote setting here and for the last inserted client
         // in onActivityResult. nuevo_cliente also writes to them.
         _p=new Preferencias(AgoraERP.getAppContext(),false);


        final TextView tvNumero = (TextView) view.findViewById(R.id.tvnumero);
        final TextView tvTotalDocumento = (TextView) view.findViewById(R.id.tvtotaldocumento);
        final TextView tvLabelMonedaTotalDocumento = (TextView) view.findViewById(R.id.tvlabelmonedatotaldocumento);
        // The currency symbol next to the total is fixed to euros whatever the document says.
        tvLabelMonedaTotalDocumento.setText("€");

        etidfactclic = (EditText)view.findViewById(R.id.etidalbaclic);
        etnumero = (EditText) view.findViewById(R.id.etnumero);
        etidejercicio = (EditText) view.findViewById(R.id.etidejercicio);
        etconcepto = (EditText) view.findViewById(R.id.etconcepto);
        cbverificado = (CheckBox) view.findViewById(R.id.cbverificado);
        ddpfecha = (DateDisplayPicker) view.findViewById(R.id.dddfecha);

        ettotaldocumento = (EditText) view.findViewById(R.id.ettotaldocumento);

        layoutotrosdatos = (LinearLayout) view.findViewById(R.id.layoutotrosdatos);
        tvlayoutotrosdatos = (TextView) view.findViewById(R.id.tvlayoutotrosdatos);
        btnlayoutotrosdatos = (ImageButton) view.findViewById(R.id.btnlayoutotrosdatos);
        // Toggles the extra-data panel between GONE and VISIBLE and swaps the icon to match. Any
        // other visibility state, such as INVISIBLE, changes nothing.
        btnlayoutotrosdatos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                focusfromothercontrol =true;
                if (layoutotrosdatos.getVisibility() == View.GONE) {
                    layoutotrosdatos.setVisibility(View.VISIBLE);
                    // View.findViewById also matches the view itself, so this returns the clicked
                    // button, whose image is then replaced.
                    ImageView iv = (ImageView) v.findViewById(R.id.btnlayoutotrosdatos);
                    iv.setImageResource(R.drawable.ic_collapse_32);
                    focusfromothercontrol = true;
                } else if (layoutotrosdatos.getVisibility() == View.VISIBLE) {
                    layoutotrosdatos.setVisibility(View.GONE);
                    ImageView iv = (ImageView) v.findViewById(R.id.btnlayoutotrosdatos);
                    iv.setImageResource(R.drawable.ic_expand_32);
                }

                // Cleared at the end of every click, so the guard covers only focus changes raised
                // while the panel is being shown or hidden.
                focusfromothercontrol = false;
            }
        });


        etidseries = (EditText) view.findViewById(R.id.etidseries);
        etseries = (EditText) view.findViewById(R.id.etseries);
        // The click listener and the focus listener both lead to onClickGeneral. Tapping the field
        // or moving focus into it opens the series search.
        etseries.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etseries.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscarSeries = (ImageView) view.findViewById(R.id.ivbuscarseries);
        imgbuscarSeries.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Clearing the focus first means requestFocus raises a fresh focus gain, which
                // onFocusChangeGeneral turns into a search. If the field already had focus,
                // requestFocus alone would raise no event.
                etseries.clearFocus() ;
                etseries.requestFocus();
            }
        });


        etclientes = (EditText) view.findViewById(R.id.etclientes);
        etclientes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etclientes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscarClientes = (ImageView) view.findViewById(R.id.ivbuscarclientes);
        imgbuscarClientes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                etclientes.clearFocus() ;
                etclientes.requestFocus();
            }
        });

        imgmtocliente = (ImageView) view.findViewById(R.id.ivmtocliente);
        imgmtocliente.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                ver_cliente();
            }
        });
        // The client view button starts hidden, so viewing the client goes through the popup menu,
        // which calls the same ver_cliente.
        imgmtocliente.setVisibility(View.GONE);



        etlocales = (EditText) view.findViewById(R.id.etlocales);
        etlocales.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etlocales.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscarLocales = (ImageView) view.findViewById(R.id.ivbuscarlocales);
        imgbuscarLocales.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                etlocales.clearFocus() ;
                etlocales.requestFocus();
            }
        });

        imgmtolocal = (ImageView) view.findViewById(R.id.ivmtolocal);
        imgmtolocal.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The local id is read from the locals tag through Utilidades.idTagTovalue. A null
                // tag or non-numeric text is caught and leaves 0, so the view screen is opened
                // with id 0.
                int id =0;
                try {
                    id = Integer.parseInt(Utilidades.idTagTovalue(etlocales.getTag().toString()));
                } catch (Exception ex) {
                }
                // Opens the shared maintenance activity in view mode with option 7 for the chosen
                // local. Request code 6 has no branch in onActivityResult, so on return only the
                // keyboard-hiding step runs.
                Intent intentmto = new Intent(getActivity(),actividadMto.class );
                intentmto.putExtra("opcionmto", 7 );
                intentmto.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW );
                intentmto.putExtra("idobjeto",id);
                startActivityForResult(intentmto, 6);
            }
        });


        etestadoalbacli = (EditText) view.findViewById(R.id.etestadoalbacli);
        etestadoalbacli.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etestadoalbacli.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscarEstadoalbacli = (ImageView) view.findViewById(R.id.ivbuscarestadoalbacli);
        imgbuscarEstadoalbacli.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                etestadoalbacli.clearFocus() ;
                etestadoalbacli.requestFocus();
            }
        });

        etformapagos = (EditText) view.findViewById(R.id.etformapagos);
        etformapagos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etformapagos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscarFormapagos = (ImageView) view.findViewById(R.id.ivbuscarformapagos);
        imgbuscarFormapagos.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                etformapagos.clearFocus() ;
                etformapagos.requestFocus();
            }
        });


        etcajas = (EditText) view.findViewById(R.id.etcajas);
        etcajas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etcajas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscarCajas = (ImageView) view.findViewById(R.id.ivbuscarcajas);
        imgbuscarCajas.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                etcajas.clearFocus() ;
                etcajas.requestFocus();
            }
        });

        etalmacenes= (EditText) view.findViewById(R.id.etalmacenes);
        etalmacenes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneral(v);
            }
        });
        etalmacenes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChangeGeneral(v, hasFocus);
            }
        });

        imgbuscarAlmacenes = (ImageView) view.findViewById(R.id.ivbuscaralmacenes);
        imgbuscarAlmacenes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                etalmacenes.clearFocus() ;
                etalmacenes.requestFocus();
            }
        });


        fiviconomenuclientes = (ImageView)view.findViewById(R.id.iviconomenuclientes);
        fiviconomenuclientes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                popupmenufichaclientes.show();

            }
        });

        // Must run after fiviconomenuclientes is found, because the PopupMenu anchors to that
        // icon.
        configuraMenuPopupClientes();


        // The first enabling uses the host's editing flag. cargaRegistroMto in onStart then sets
        // it again from the record's mode.
        habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());

        // In insert mode, the number, verified flag and total are hidden. With the simple-quotes
        // preference on, whole rows for number, year, dates, total, state, payment, cash desk and
        // warehouse are hidden too, and focus moves to the concept field.
        if (modo_insert()){
            tvNumero.setVisibility(View.GONE);
            etnumero.setVisibility(View.GONE);
            cbverificado.setVisibility(View.GONE);
            tvTotalDocumento.setVisibility(View.GONE);
            tvLabelMonedaTotalDocumento.setVisibility(View.GONE);
            ettotaldocumento.setVisibility(View.GONE);
            if (_p.getPresupuestosSimples()){
                TableLayout tl1 = (TableLayout)view.findViewById(R.id.filanumero);
                tl1.setVisibility(View.GONE);
                tl1 = (TableLayout)view.findViewById(R.id.filaejercicio);
                tl1.setVisibility(View.GONE);
                tl1 = (TableLayout)view.findViewById(R.id.filafechas);
                tl1.setVisibility(View.GONE);
                LinearLayout ll1 = (LinearLayout)view.findViewById(R.id.filatotal);
                ll1.setVisibility(View.GONE);
                ll1 = (LinearLayout)view.findViewById(R.id.filaestado);
                ll1.setVisibility(View.GONE);
                ll1 = (LinearLayout)view.findViewById(R.id.filaformapago);
                ll1.setVisibility(View.GONE);
                ll1 = (LinearLayout)view.findViewById(R.id.filacaja);
                ll1.setVisibility(View.GONE);
                ll1 = (LinearLayout)view.findViewById(R.id.filaalmacen);
                ll1.setVisibility(View.GONE);

                etconcepto.requestFocus();
            }
        }



        return view;
    }

    /**
     * Creating a client is allowed only in insert mode; in any other mode a warning window is
     * shown and nothing is launched.
     */
    private void nuevo_cliente(){

        if (!modo_insert()){
            Utilidades.muestraVentanaMensaje(getActivity(),getResources().getString(R.string.aviso),getResources().getString(R.string.operacionnopermitida),1);
            return ;
        }

        // The last inserted id and title are reset before the launch. onActivityResult accepts
        // only an id greater than 0, so a value left from an earlier insert cannot be taken as the
        // new client.
        _p.setValue("lastinsert_id","0");
        _p.setValue("lastinsert_titulo","");
        _p.save();

        // Option 6 in insert mode opens the client form. Its result comes back under
        // c_crearcliente.
        Intent intentmto = new Intent(getActivity(), actividadMto.class );
        intentmto.putExtra("opcionmto", 6 );
        intentmto.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT );
        startActivityForResult(intentmto, c_crearcliente);
    }

    /**
     * Opens the client shown in etclientes in view mode. The id is parsed from the field's tag,
     * and any failure, including a null tag, leaves 0.
     */
    private void ver_cliente(){

        int id =0;
        try {
            id = Integer.parseInt(Utilidades.idTagTovalue(etclientes.getTag().toString()));
        } catch (Exception ex){}
        Intent intentmto = new Intent(getActivity(),actividadMto.class );
        intentmto.putExtra("opcionmto", 6 );
        intentmto.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW );
        intentmto.putExtra("idobjeto", id );
        startActivityForResult(intentmto, 6);
    }

    /**
     * The menu has an add item and a view item, which lead to nuevo_cliente and ver_cliente. Other
     * ids fall through, and true is returned in every case, so the click is always treated as
     * handled.
     */
    protected void configuraMenuPopupClientes(){
        popupmenufichaclientes = new PopupMenu(getActivity(), fiviconomenuclientes);
        //Inflating the Popup using xml file
        popupmenufichaclientes.getMenuInflater()
                .inflate(R.menu.menu_popup_add_view, popupmenufichaclientes.getMenu());

        //registering popup with OnMenuItemClickListener
        popupmenufichaclientes.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.add:  {
                        nuevo_cliente();
                        break;
                    }

                    case R.id.view:  {
                        ver_cliente();
                        break;
                    }
                }
                return true;
            }
        });
    }


    @Override
    public void onStart() {
        // Reloads the form from the record every time the fragment starts, including on return
        // from a search or maintenance activity. onPause has already written the form's edits into
        // the record, so they are not lost.
        cargaRegistroMto();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every value is read from row 0 of the document. The key column is named "id" plus the master
     * table name: for a table named X the column is idX. It is skipped in insert mode, when no id
     * exists yet.
     */
    public void cargaRegistroMto(){

        if (!modo_insert()){ etidfactclic.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"id"+getRegistroMto().getNombreTablaMaestra()).asString() ); }
        ddpfecha.setDate( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"fecha").asDate() );
        // The box is checked only when the stored text is exactly "1". The label turns red for 0
        // and the action bar colour for 1; any other value leaves the colour unchanged.
        cbverificado.setChecked( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"verificado").toString().equals("1") );
        if ( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"verificado").asInteger() == 0){
            cbverificado.setTextColor(getResources().getColor(R.color.rojo));
        } else if ( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"verificado").asInteger() == 1){
            cbverificado.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }
        etnumero.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"numero").asString() );
        etidejercicio.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"idejercicio").asString() );
        etconcepto.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"concepto").asString() );
        // The total is shown through mostrarDatoDecimal. actualizaRegistroMto stores it back
        // through guardarDatoDecimal.
        ettotaldocumento.setText( Utilidades.mostrarDatoDecimal(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"totaldocumento").asString()) );

        etidseries.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idseries").asString());
        etseries.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "series").asString());
        // Lookup tags hold the id as text. actualizaRegistroMto reads them back with
        // getTag().toString(), so every tag must be set here first.
        etseries.setTag( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"idseries").asString() );

        fidclientes = getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"idclientes").asString();
        etclientes.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"clientes").asString() );
        etclientes.setTag( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"idclientes").asString() );

        etlocales.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"localescliente").asString() );
        etlocales.setTag( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"idlocalescliente").asString() );

        // The state column name comes from the record's getCampoEstado(), and its id column is
        // "id" plus that name.
        etestadoalbacli.setText( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,getRegistroMto().getCampoEstado()).asString() );
        etestadoalbacli.setTag( getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0,"id"+getRegistroMto().getCampoEstado()));
        etformapagos.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "formapagos").asString());
        etformapagos.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idformapagos").asString());

        etcajas.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "cajas").asString());
        etcajas.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idcajas").asString());

        etalmacenes.setText(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "almacenes").asString());
        etalmacenes.setTag(getRegistroMto().getRegistroDocumento().getFieldByNameFromIndex(0, "idalmacenes").asString());

        // Controls are editable only in insert or update mode. View and delete modes pass false.
        habilitaControlesEdicion(modo_insert()||modo_update()?true:false);

    }
    /**
     * Applies the client now loaded in fRegistroMto.getCliente(). The client's payment method and
     * series go into the form; its carrier and prompt-payment discount go straight into the
     * document, which has no fields for them on this screen.
     */
    public void actualizaCliente(){

        // fidclientes is set first so that the habilitaControlesEdicion call below already treats
        // the client as chosen.
        fidclientes = fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0,"idclientes").asString();
        etformapagos.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0,"formapagos").asString());
        etformapagos.setTag(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0,"idformapagos").asString());

        etidseries.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0,"idseries").asString());
        etseries.setText(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0,"series").asString());
        etseries.setTag( fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0,"idseries").asString() );

        String idtransportistas =  fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "idtransportistas").asString();
        String transportistas = fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "transportistas").asString();

        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idtransportistas").setValue(idtransportistas);
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"transportistas").setValue(transportistas);

        // A missing or non-numeric discount is caught and gives 0.0. The document then stores
        // "0.0"; a client value of "2.5" is stored as "2.5".
        Double dtoprontopago =0.0;
        try{
            dtoprontopago = Double.parseDouble(fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "dtoprontopago").asString());
        } catch(Exception e){}

        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "descuentopp").setValue(Double.toString(dtoprontopago));
        // The general discount, IRPF and financial surcharge are reset to "0" whenever a client is
        // applied.
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"descuento").setValue("0");
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"irpf").setValue("0");
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"recfinanciero").setValue("0");

        // Passes true whatever the mode. Client and series fields still check modo_insert, so they
        // stay locked outside insert mode.
        habilitaControlesEdicion(true);

        // Runs after the form fields above were filled, so the client's payment method and series
        // reach the record and are not overwritten by older text.
        actualizaRegistroMto();
        String comentariocli = fRegistroMto.getCliente().getCliente().getFieldByNameFromIndex(0, "comentariocli").asString();
        // A non-empty client comment is shown in a warning window once the client is applied.
        if (comentariocli.length()>0) {
            Utilidades.muestraVentanaMensaje(getActivity(), getActivity().getResources().getString(R.string.aviso), comentariocli, 0);
        }

    }

    @Override
    public void onPause() {

        // Writes the form into the record before leaving, so it holds the current edits when
        // another activity or fragment uses it.
        actualizaRegistroMto();

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reverse of cargaRegistroMto: copies each widget into row 0 of the document. Each
     * getTag().toString() call needs a tag already set, by cargaRegistroMto or a search result.
     * Tags may be id strings or Integer objects, and toString covers both.
     */
    public void actualizaRegistroMto(){

        if (!modo_insert()){
            // The key is written only outside insert mode, matching cargaRegistroMto, which never
            // fills it for inserts.
            fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0, "id" + fRegistroMto.getNombreTablaMaestra()).setValue(etidfactclic.getText().toString());
        }
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"numero").setValue( etnumero.getText().toString() );
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idejercicio").setValue( etidejercicio.getText().toString() );
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"concepto").setValue( etconcepto.getText().toString() );
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idlocalescliente").setValue( Utilidades.idTagTovalue(etlocales.getTag().toString()));
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"localescliente").setValue( etlocales.getText().toString() );
        // The date is stored in ISO form from the date picker, and the verified flag as "1" or
        // "0".
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"fecha").setValue( ddpfecha.getDateAsISO() );
        String verificado = cbverificado.isChecked()?"1":"0";
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"verificado").setValue( verificado );

        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"totaldocumento").setValue( Utilidades.guardarDatoDecimal(ettotaldocumento.getText().toString()));

        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idseries").setValue( Utilidades.idTagTovalue(etseries.getTag().toString()));
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"series").setValue( etseries.getText().toString() );
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idclientes").setValue( Utilidades.idTagTovalue(etclientes.getTag().toString()) );
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"clientes").setValue( etclientes.getText().toString() );
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"id"+fRegistroMto.getCampoEstado()).setValue(Utilidades.idTagTovalue(etestadoalbacli.getTag().toString()));
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,fRegistroMto.getCampoEstado()).setValue(etestadoalbacli.getText().toString());
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idformapagos").setValue( Utilidades.idTagTovalue(etformapagos.getTag().toString()));
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"formapagos").setValue( etformapagos.getText().toString() );
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idcajas").setValue( Utilidades.idTagTovalue(etcajas.getTag().toString()));
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"cajas").setValue( etcajas.getText().toString() );
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"idalmacenes").setValue( Utilidades.idTagTovalue(etalmacenes.getTag().toString()));
        fRegistroMto.getRegistroDocumento().getFieldByNameFromIndex(0,"almacenes").setValue( etalmacenes.getText().toString() );

    }

    /**
     * The id, number, year, date, verified flag, total, series id and state are always read-only.
     * The rest follow habilita, insert mode and whether a client is set.
     */
    public void habilitaControlesEdicion(Boolean habilita) {

        etidfactclic.setEnabled(false);
        etnumero.setEnabled(false);
        etidejercicio.setEnabled(false);
        etconcepto.setEnabled(habilita);
        ddpfecha.setEnabled(false);
        cbverificado.setEnabled(false);
        ettotaldocumento.setEnabled(false);
        etidseries.setEnabled(false);

        // Series can be chosen only while inserting with a client set. For example, with insert
        // mode, habilita true and fidclientes "" both the series field and its button are
        // disabled; once fidclientes is "42" they are enabled.
        etseries.setEnabled( (habilita && modo_insert()) && !fidclientes.equals("") && !fidclientes.equals("-1"));
        imgbuscarSeries.setEnabled( (habilita && modo_insert()) && !fidclientes.equals("") && !fidclientes.equals("-1") );

        // The client can be changed only in insert mode. The client view button is always enabled,
        // although it is hidden in onCreateView.
        etclientes.setEnabled( habilita && modo_insert() );
        imgmtocliente.setEnabled( true );
        imgbuscarClientes.setEnabled( habilita );

        imgbuscarLocales.setEnabled( habilita && !fidclientes.equals("") && !fidclientes.equals("-1")  );
        etlocales.setEnabled( habilita && !fidclientes.equals("") && !fidclientes.equals("-1")  );
        // Opening the local depends only on a client being set, not on habilita, so it also works
        // in view mode.
        imgmtolocal.setEnabled( !fidclientes.equals("") && !fidclientes.equals("-1") );

        etestadoalbacli.setEnabled(false);
        imgbuscarEstadoalbacli.setEnabled(false);

        etformapagos.setEnabled( habilita && !fidclientes.equals("") && !fidclientes.equals("-1")  );
        imgbuscarFormapagos.setEnabled( habilita && !fidclientes.equals("") && !fidclientes.equals("-1") );

        // Cash desk is editable only when inserting, while warehouse follows habilita in insert
        // and update modes.
        etcajas.setEnabled( habilita && modo_insert() );
        imgbuscarCajas.setEnabled( (habilita && modo_insert()) );

        etalmacenes.setEnabled( habilita );
        imgbuscarAlmacenes.setEnabled( habilita );

    }

    /**
     * For the listed lookup ids, a focus gain opens the search through onClickGeneral unless
     * focusfromothercontrol is set; then the flag is cleared and no search opens. Losing focus
     * does nothing, and ids not listed are ignored.
     */
    public void onFocusChangeGeneral(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etclientes:
            case R.id.etlocales:
            case R.id.etestadoalbacli:
            case R.id.etformapagos:
            case R.id.etcajas:
            case R.id.etalmacenes:
            case R.id.etprovincias:
            case R.id.etpaises:
            case R.id.etintermediarios:
            case R.id.etnosconocenpor:
            case R.id.etseries:

                if (focusfromothercontrol==true && hasFocus==true) {
                    focusfromothercontrol = false;
                } else {
                    if (hasFocus) {
                        onClickGeneral(v);
                    }
                }
                break;
        }
    }

    /**
     * Chooses the search activity and its extras from the id of the field or button.
     * BuscadorFromWeb serves series, clients, locals, payment methods, cash desks and warehouses;
     * BuscadorFromDB serves states, countries and provinces. Each search returns under its own
     * request code.
     */
    public void onClickGeneral(View v) {
        switch (v.getId()) {

            case R.id.etseries:
            case R.id.ivbuscarseries:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                intent.putExtra("tabla", "series");
                intent.putExtra("columna", "titulo");
                // A SQL Server expression that shows each row as id, title and abbreviation joined
                // by " - ", with isnull turning a missing part into an empty string. Id 3 with
                // title A and no abbreviation shows as "3 - A - ".
                intent.putExtra("columnasAmostrar", "(isnull( ''+CONVERT(varchar(10),idseries),'')+' - '+isnull(''+titulo,'')+' - '+isnull(''+abreviatura,''))");
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", getResources().getString(R.string.serie));
                startActivityForResult(intent, c_buscarSeries);
                break;
            }

            case R.id.ivbuscarclientes:
            case R.id.etclientes:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                intent.putExtra("tabla", "clientes");
                intent.putExtra("columna", "titulo");
                intent.putExtra("columnasAmostrar", "(isnull( ''+CONVERT(varchar(10),idclientes),'')+' - '+isnull(''+titulo,''))");
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", getResources().getString(R.string.cliente));
                startActivityForResult(intent, c_buscarClientes);
                break;
            }

            case R.id.ivbuscarlocales:
            case R.id.etlocales:
                {
                    Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                    intent.putExtra("tabla", "localescliente");
                    intent.putExtra("columna", "titulo");
                    // Restricts the locals list to the client whose id is in the client field's
                    // tag. It is the only lookup here that also accepts an empty choice.
                    intent.putExtra("columna2", "idclientes");
                    intent.putExtra("columna2valor", Utilidades.idTagTovalue(etclientes.getTag().toString()));
                    intent.putExtra("busquedarapida", false);
                    intent.putExtra("cargardatosalinicio", true);
                    intent.putExtra("admitenull", true);
                    intent.putExtra("mostraropciontodos", false);
                    intent.putExtra("tituloventana", getResources().getString(R.string.local));
                    startActivityForResult(intent, c_buscarLocales);
                    break;
                }

            case R.id.etestadoalbacli:
            case R.id.ivbuscarestadoalbacli:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "estadoalbacli");
                intent.putExtra("columna", "titulo");
                intent.putExtra("columna2", "idestadoalbacli");
                // Together with the next extra, limits the states offered to those with
                // idestadoalbacli of 5 or less.
                intent.putExtra("columna2comparador", "<=");
                intent.putExtra("columna2valor", "5");
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", getResources().getString(R.string.estado));
                startActivityForResult(intent, c_buscarEstadoalbacli);
                break;
            }

            case R.id.etformapagos:
            case R.id.ivbuscarformapagos:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                intent.putExtra("tabla", "formapagos");
                intent.putExtra("columna", "titulo");
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", getResources().getString(R.string.formadepago));
                startActivityForResult(intent, c_buscarFormaPagos);
                break;
            }

            case R.id.etcajas:
            case R.id.ivbuscarcajas:

            {
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                // Cash desks and warehouses send a "cmd" value instead of a display column. That
                // value is passed on as it stands.
                intent.putExtra("cmd", "333");
                intent.putExtra("tabla", "cajas");
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", getResources().getString(R.string.caja));
                startActivityForResult(intent, c_buscarCajas);
                break;
            }

            case R.id.etalmacenes:
            case R.id.ivbuscaralmacenes:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromWeb.class);
                intent.putExtra("cmd", "331");
                intent.putExtra("tabla", "almacenes");
                intent.putExtra("busquedarapida", false);
                intent.putExtra("cargardatosalinicio", true);
                intent.putExtra("admitenull", false);
                intent.putExtra("mostraropciontodos", false );
                intent.putExtra("tituloventana", getResources().getString(R.string.almacen));
                startActivityForResult(intent, c_buscarAlmacenes);
                break;
            }

            case R.id.etpaises:
            case R.id.ivbuscarpaises:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "paises");
                intent.putExtra("columna", "titulo");
                intent.putExtra("admitenull", true);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", getResources().getString(R.string.pais));
                startActivityForResult(intent, c_buscarPaises);
                break;
            }

            case R.id.etprovincias:
            case R.id.ivbuscarprovincias:
            {
                Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
                intent.putExtra("tabla", "provincias");
                intent.putExtra("columna", "titulo");
                intent.putExtra("admitenull", true);
                intent.putExtra("mostraropciontodos", false);
                intent.putExtra("tituloventana", getResources().getString(R.string.provincia));
                startActivityForResult(intent, c_buscarProvincias);
                break;
            }

        }

    }

    /**
     * For each handled code with RESULT_OK, the returned "id" (default -1) goes into the field's
     * tag and "titulo" into its text, and the record is written back. Other codes, and cancelled
     * searches, skip every branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A created client is picked up only when the result's "estadomto" is true and the stored
        // last inserted id parses to a number above 0. A parse failure leaves 0, so nothing
        // changes.
        if ((requestCode == c_crearcliente) && (resultCode == Activity.RESULT_OK)) {

            Boolean estadomto = data.getBooleanExtra("estadomto",false);
            if (estadomto==true) {
                int lastinsert_id = 0;
                try {
                    lastinsert_id = Integer.parseInt(_p.getValue("lastinsert_id", "0"));
                } catch (Exception ex){
                }
                String lastinsert_titulo = _p.getValue("lastinsert_titulo","");
                if (lastinsert_id>0){
                    etclientes.setTag( lastinsert_id );
                    etclientes.setText( lastinsert_titulo );
                    // Choosing a different client clears the local, because the locals list is
                    // filtered by client. The record is written before cargarDatosAux so it
                    // already holds the new client and the empty local.
                    etlocales.setText("");
                    etlocales.setTag("");
                    actualizaRegistroMto();
                    ((actividadMto)getActivity()).cargarDatosAux("cliente",lastinsert_id,lastinsert_titulo,0,0,0,0);
                }
            }
        }

        if ((requestCode == c_buscarSeries) && (resultCode == Activity.RESULT_OK)) {

            int id = data.getIntExtra("id", -1);
            // The series id is shown as text in etidseries and also stored as the series tag.
            etidseries.setText(Integer.toString(id));
            etseries.setTag( id );
            String _titulo = data.getStringExtra("titulo");
            etseries.setText(_titulo);
            actualizaRegistroMto();

        }

        if ((requestCode == c_buscarClientes) && (resultCode == Activity.RESULT_OK)) {
            int id = data.getIntExtra("id", -1);
            etclientes.setTag( id );
            String _titulo = data.getStringExtra("titulo");
            etclientes.setText(_titulo);
            etlocales.setText("");
            etlocales.setTag("");
            actualizaRegistroMto();
            ((actividadMto)getActivity()).cargarDatosAux("cliente",id,_titulo,0,0,0,0);
        }

        if ((requestCode == c_buscarLocales) && (resultCode == Activity.RESULT_OK)) {

            int id = data.getIntExtra("id", -1);
            etlocales.setTag( id );
            String _titulo = data.getStringExtra("titulo");
            etlocales.setText(_titulo);

            actualizaRegistroMto();

        }

        if ((requestCode == c_buscarEstadoalbacli) && (resultCode == Activity.RESULT_OK)) {

            int id = data.getIntExtra("id", -1);
            etestadoalbacli.setTag( id );
            String _titulo = data.getStringExtra("titulo");
            etestadoalbacli.setText(_titulo);
            actualizaRegistroMto();

        }

        if ((requestCode == c_buscarFormaPagos) && (resultCode == Activity.RESULT_OK)) {

            int id = data.getIntExtra("id", -1);
            etformapagos.setTag( id );
            String _titulo = data.getStringExtra("titulo");
            etformapagos.setText(_titulo);
            actualizaRegistroMto();

        }

        if ((requestCode == c_buscarCajas) && (resultCode == Activity.RESULT_OK)) {

            int id = data.getIntExtra("id", -1);
            etcajas.setTag( id );
            String _titulo = data.getStringExtra("titulo");
            etcajas.setText(_titulo);
            actualizaRegistroMto();

        }

        if ((requestCode == c_buscarAlmacenes) && (resultCode == Activity.RESULT_OK)) {

            int id = data.getIntExtra("id", -1);
            etalmacenes.setTag( id );
            String _titulo = data.getStringExtra("titulo");
            etalmacenes.setText(_titulo);
            actualizaRegistroMto();

        }

        // Runs after every result, handled or not, and keeps the soft keyboard hidden when the
        // screen returns.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Lets the host save the form at any time. The null checks skip the save before onCreate has
     * fetched the record or before onCreateView has built the widgets.
     */
    public void saveData() {
        if ((fRegistroMto != null) && (etidfactclic != null)) {
            actualizaRegistroMto();
        }
    }

    /**
     * Builds a geo: URI with the local's address as the query and opens it through
     * Utilidades.muestraMapa. Plus signs in the address are kept unencoded. A null address, or the
     * exact text "null+null+null", shows a toast instead.
     */
    private void verMapa() {
        String direcion = fRegistroMto.getDireccionMapaLocal();

        if ((direcion != null) && !direcion.equals("null+null+null")) {
            Uri mapintentUri;

            mapintentUri = Uri.parse("geo:0,0?q=" + Uri.encode(direcion, "+"));
            Utilidades.muestraMapa(getActivity(), mapintentUri);
        } else {
            Utilidades.muestraMensajeToast(getActivity(),getResources().getString(R.string.direccionvacia));
        }
    }

    /**
     * Saves nothing of its own; the document data stays in the host's record.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

}
