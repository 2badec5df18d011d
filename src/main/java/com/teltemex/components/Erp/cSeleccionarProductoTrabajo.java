/*
 * Dialog for choosing a product from the articulos table with a quantity, a unit and two combo-box
 * selections, which reports them to iResultadoProductosTrabajo. Values arrive through newInstance,
 * which mirrors them into the arguments Bundle that onCreate reads back. onCreateView binds the
 * widgets, opens the shared DBAdaptador database for both combos and applies the mode in fwhat.
 * Three search icons launch BuscadorFromDB with request codes 24, 11 and 2, and onActivityResult
 * routes each result to the product or to one of the combos. A product pick also queries articulos
 * for its unit and any warning. The quantity is edited in a cCalculadora dialog whose callback
 * writes back into fcantidad.
 */
package com.teltemex.components.Erp;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.DialogFragmentBasico;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cCalculadora;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.utilidades.constantes;

public class cSeleccionarProductoTrabajo extends DialogFragmentBasico implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private ImageButton btncantidad;
    private ComboBoxSelectListFromDB cbconceptos;
    private ComboBoxSelectListFromDB cbpuntocritico;
    private TextView tvwhat;
    private constantes.mtoregistro fwhat;
    /**
     * resultadoProductosTrabajo is called on an accepted selection with the current fields, and
     * cancelado when the cancel button is pressed.
     */
    public interface iResultadoProductosTrabajo {
        public void resultadoProductosTrabajo(int idtrabajos, int idarticulos, String articulos, Double cantidades,
                                              int idundmedidas,String undmedidas,int iddddconceptos, int idtrpuntoscriticos);
        public void cancelado();
    }
    private int fidtrabajos=-1;
    /**
     * -1 means no product has been chosen; while it stays -1, onClick refuses accept.
     */
    private int fidarticulos=-1;
    /**
     * Starts non-null so the text views have something to show; onCreate replaces it with whatever
     * the Bundle holds under its key.
     */
    private String farticulos="";
    private Double fcantidad=0.0;
    private int fidundmedidas=-1;
    private String fundmedidas="";
    private int fiddddconceptos=-1;
    private int fidtrpuntoscriticos=-1;
    private iResultadoProductosTrabajo listener;
    private ImageView ivbuscar;
    private TextView tvidarticulos;
    private TextView etcantidad;
    /**
     * Null after recreation through the no-argument constructor, so onCreateView falls back to
     * getActivity().
     */
    private Context fcontext;
    private TextView tvlabelundmedidaseleccionada;
    private ImageView ivbuscarconceptos;
    private ImageView ivbuscarpuntocritico;


    public cSeleccionarProductoTrabajo() {
    }
    public cSeleccionarProductoTrabajo(Context context) {
        this.fcontext=context;
    }
    private static final String ARG_WHAT="what";
    private static final String ARG_IDTRABAJOS="idtrabajos";
    private static final String ARG_IDARTICULOS="idarticulos";
    private static final String ARG_ARTICULOS="articulos";
    private static final String ARG_CANTIDAD="cantidad";
    private static final String ARG_IDUNDMEDIDAS="idundmedidas";
    private static final String ARG_UNDMEDIDAS="undmedidas";
    private static final String ARG_IDDDDCONCEPTOS="iddddconceptos";
    private static final String ARG_IDTRPUNTOSCRITICOS="idtrpuntoscriticos";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        if (args!=null) {
            fwhat=(constantes.mtoregistro)args.getSerializable(ARG_WHAT);
            fidtrabajos=args.getInt(ARG_IDTRABAJOS,-1);
            fidarticulos=args.getInt(ARG_IDARTICULOS,-1);
            farticulos=args.getString(ARG_ARTICULOS);
            // getDouble returns 0.0 when the key is missing, so fcantidad is never null after this
            // line.
            fcantidad=args.getDouble(ARG_CANTIDAD);
            fidundmedidas=args.getInt(ARG_IDUNDMEDIDAS,-1);
            fundmedidas=args.getString(ARG_UNDMEDIDAS);
            fiddddconceptos=args.getInt(ARG_IDDDDCONCEPTOS,-1);
            fidtrpuntoscriticos=args.getInt(ARG_IDTRPUNTOSCRITICOS,-1);
        }
    }
    /**
     * putDouble unboxes cantidad, so passing a null Double throws here.
     */
    public static cSeleccionarProductoTrabajo newInstance(Context context, constantes.mtoregistro what, int idtrabajos,
                                                          int idarticulos, String articulos, Double cantidad,int idundmedidas, String undmedidas,
                                                          int iddddconceptos, int idtrpuntoscriticos) {
        cSeleccionarProductoTrabajo f = new cSeleccionarProductoTrabajo(context);
        f.fwhat=what;
        f.fidtrabajos=idtrabajos;
        f.fidarticulos=idarticulos;
        f.farticulos=articulos;
        f.fcantidad=cantidad;
        f.fidundmedidas=idundmedidas;
        f.fundmedidas=undmedidas;
        f.fiddddconceptos=iddddconceptos;
        f.fidtrpuntoscriticos=idtrpuntoscriticos;
        Bundle args=new Bundle();
        args.putSerializable(ARG_WHAT,what);
        args.putInt(ARG_IDTRABAJOS,idtrabajos);
        args.putInt(ARG_IDARTICULOS,idarticulos);
        args.putString(ARG_ARTICULOS,articulos);
        args.putDouble(ARG_CANTIDAD,cantidad);
        args.putInt(ARG_IDUNDMEDIDAS,idundmedidas);
        args.putString(ARG_UNDMEDIDAS,undmedidas);
        args.putInt(ARG_IDDDDCONCEPTOS,iddddconceptos);
        args.putInt(ARG_IDTRPUNTOSCRITICOS,idtrpuntoscriticos);
        f.setArguments(args);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fcontext == null) fcontext = getActivity();
        View view = inflater.inflate(R.layout.mto_productostrabajo, container, false);
        getDialog().setTitle(getString(R.string.productostrabajo));

        LinearLayout ll;
        ll=(LinearLayout)view.findViewById(R.id.layoutbotonesprincipales);
        ll.setVisibility(View.VISIBLE);

        btncancelar=(ImageButton)view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);
        btnaceptar=(ImageButton)view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);

        tvwhat=(TextView)view.findViewById(R.id.tvwhat);
        tvwhat.setText(constantes.getWhat(fcontext, fwhat));

        ivbuscar=(ImageView)view.findViewById(R.id.ivbuscar);
        ivbuscar.setOnClickListener(this);
        ivbuscarpuntocritico=(ImageView)view.findViewById(R.id.ivbuscarpuntocritico);
        ivbuscarpuntocritico.setOnClickListener(this);
        ivbuscarconceptos=(ImageView)view.findViewById(R.id.ivbuscarconceptos);
        ivbuscarconceptos.setOnClickListener(this);
        btncantidad=(ImageButton) view.findViewById(R.id.btncantidad);
        btncantidad.setOnClickListener(this);
        tvidarticulos=(TextView)view.findViewById(R.id.tvidarticulos);
        tvidarticulos.setText(farticulos);
        etcantidad=(TextView) view.findViewById(R.id.etcantidad);
        // Shows the raw Double text, for example 2.0; values that come back from the calculator
        // are formatted by Utilidades instead.
        etcantidad.setText(fcantidad.toString());
        cbconceptos=(ComboBoxSelectListFromDB)view.findViewById(R.id.cbconceptos);
        cbpuntocritico=(ComboBoxSelectListFromDB)view.findViewById(R.id.cbpuntocritico);
        // Both combos share the adapter's database handle, which exists only after open.
        DBAdaptador dbAdaptador=DBAdaptador.getInstance();
        dbAdaptador.open(fcontext);
        cbconceptos.open(dbAdaptador.getDb());
        cbconceptos.setValue(fiddddconceptos);
        cbpuntocritico.open(dbAdaptador.getDb());
        cbpuntocritico.setValue(fidtrpuntoscriticos);
        // mtoVer hides all three search icons and disables both combos and the quantity button;
        // mtoModificar only hides the product search, so the product cannot change; mtoInsert
        // copies the combos' initial selections into the fields.
        if (fwhat== constantes.mtoregistro.mtoVer) {
            ivbuscar.setVisibility(View.GONE);
            ivbuscarconceptos.setVisibility(View.GONE);
            ivbuscarpuntocritico.setVisibility(View.GONE);
            cbpuntocritico.setEnabled(false);
            cbconceptos.setEnabled(false);
            btncantidad.setEnabled(false);

        }
        else if(fwhat==constantes.mtoregistro.mtoModificar) {
            ivbuscar.setVisibility(View.GONE);
            ivbuscar.setEnabled(false);
        }
        else if(fwhat==constantes.mtoregistro.mtoInsert) {
            // These captured ids are replaced again on accept, because resultadoIncidencia rereads
            // both combos.
            fiddddconceptos=cbconceptos.getValueId();
            fidtrpuntoscriticos=cbpuntocritico.getValueId();
        }
        // The unit label shows fundmedidas here, and asignaDatosProductoAlBuscar updates it later
        // after a product search.
        tvlabelundmedidaseleccionada=(TextView)view.findViewById(R.id.tvlabelundmedidaseleccionada);
        tvlabelundmedidaseleccionada.setText(fundmedidas);
        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnaceptar:{
                // Example: a new record opened with idarticulos -1 shows the toast and stays open;
                // after the search returns id 15, accept calls the listener and closes.
                if (fidarticulos==-1)
                    Utilidades.muestraMensajeToast(getActivity(),getString(R.string.debeintroducirunproducto),Toast.LENGTH_LONG);
                else {
                    resultadoIncidencia();
                    dismiss();
                }
                break;
            }
            case R.id.btncancelar:{
                // Cancel notifies the listener before closing, whereas accept with no listener
                // closes silently.
                if (listener!=null)
                    listener.cancelado();
                dismiss();
                break;
            }
            case R.id.btncantidad:{
                ejecutaCalculadoraCantidad();
                break;
            }
            case R.id.ivbuscar:{
                // Request codes 24, 11 and 2 tell onActivityResult which search returned; each
                // intent names the table and column for BuscadorFromDB.
                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "articulos");
                i.putExtra("columna", "titulo");
                i.putExtra("tituloventana",getActivity().getResources().getString(R.string.productos));
                startActivityForResult(i, 24);
                break;
            }
            case R.id.ivbuscarconceptos: {
                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "dddconceptos");
                i.putExtra("columna", "titulo");
                i.putExtra("tituloventana",getActivity().getResources().getString(R.string.conceptos));
                startActivityForResult(i, 11);
                break;
            }
            case R.id.ivbuscarpuntocritico: {
                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "trpuntoscriticos");
                i.putExtra("columna", "titulo");
                i.putExtra("tituloventana",getActivity().getResources().getString(R.string.puntoscriticos));
                startActivityForResult(i, 2);
                break;
            }

        }
    }

    /**
     * Loads the picked product's row. If tieneaviso is 1, it shows a toast built from aviso and
     * the non-null caracteristica columns, then stores the unit name and id. If the query throws,
     * a toast shows the message, c stays null and the unit fields keep their old values.
     */
    private void asignaDatosProductoAlBuscar(int idarticulos) {
        DBAdaptador adaptador = DBAdaptador.getInstance();
        adaptador.open(getActivity());
        String sql = String.format("select tieneaviso, aviso, caracteristica1, caracteristica2, caracteristica3, caracteristica4, caracteristica5, undmedidas, idundmedidaspda from articulos where idarticulos = %d",idarticulos);
        Cursor c = null;
        try {
            c = adaptador.getDb().rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), e.getMessage(), 2);
        }
        if (c != null) {
            // If no row matches, the column reads throw inside the try, the trace is printed and
            // the unit fields stay unchanged; finally closes the cursor in every case.
            c.moveToFirst();
            try
            {
                Integer tieneaviso = c.getInt(0);
                if (tieneaviso==1) {
                    // The warning text is followed by the non-empty characteristics 1..5
                    String msg = c.getString(1);
                    // Columns 2 to 6 are caracteristica1 to caracteristica5; for example, aviso
                    // with only caracteristica2 set gives the two texts joined by one newline.
                    for (int i = 2; i < 7; i++) {
                        if (c.getString(i) != null) {
                            msg = msg + "\n" + c.getString(i);
                        }
                    }
                    Utilidades.muestraMensajeToast(getActivity(),getString(R.string.atencion) + "\n" + msg);
                }
                // Columns 7 and 8 are undmedidas and idundmedidaspda; the latter becomes
                // fidundmedidas, which is sent to the listener.
                fundmedidas=c.getString(7);
                fidundmedidas=c.getInt(8);
                tvlabelundmedidaseleccionada.setText(fundmedidas);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                c.close();
            }
        }
    }

    private void ejecutaCalculadoraCantidad() {
        // Any calculator already shown under the same tag is removed first so only one is open;
        // addToBackStack lets Back undo the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment dialogo = getFragmentManager().findFragmentByTag("dialogcalculadora");
        if (dialogo != null) {
            ft.remove(dialogo);
        }
        ft.addToBackStack(null);
        // R.id.btncantidad goes in as the control id and comes back in the callback, where the
        // switch uses it to route the value; fcantidad is the starting value.
        cCalculadora cadaptaciones=  cCalculadora.newInstance(R.id.btncantidad,getString(R.string.cantidad),fcantidad);
        cadaptaciones.setIDialogFragmentCalculadora(new cCalculadora.IDialogFragmentCalculadora() {
            @Override
            public void manejadorDialogFragmentCalculadoraClose(DialogInterface dialog, int idControl, boolean aceptar, Double valor) {
                // Only an accepted value is applied: the label gets the formatted text, while
                // fcantidad keeps the raw Double that is later sent to the listener.
                if (aceptar) {
                    String s = Utilidades.mostrarDatoDecimalCantidades(""+valor);
                    switch (idControl) {
                        case R.id.btncantidad:
                            etcantidad.setText(s);
                            fcantidad=valor;
                            break;
                    }
                }
            }
        });

        cadaptaciones.show(ft, "dialogcalculadora");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data_Intent) {
        super.onActivityResult(requestCode, resultCode, data_Intent);
        if (resultCode == android.app.Activity.RESULT_OK) {
            // Only RESULT_OK is handled, so a cancelled search changes nothing; a missing id extra
            // yields -1.
            int id=data_Intent.getIntExtra("id",-1);
            switch (requestCode) {
                case 24: {
                    // A product pick stores the id and title, then runs the articulos query to
                    // refresh the unit and show any warning.
                    fidarticulos=id;
                    farticulos=data_Intent.getStringExtra("titulo");
                    tvidarticulos.setText(farticulos);
                    asignaDatosProductoAlBuscar(fidarticulos);
                    break;
                }
                case 11: {
                    // The field is set as well, but resultadoIncidencia rereads the combos, so the
                    // combo's value is the one reported.
                    fiddddconceptos=id;
                    cbconceptos.setValue(id);
                    break;
                }
                case 2: {
                    fidtrpuntoscriticos=id;
                    cbpuntocritico.setValue(id);
                    break;
                }
            }
        }
    }
    /**
     * Only the two combo ids are reread from the widgets; product, quantity and unit come from the
     * fields set by the search and calculator callbacks.
     */
    private void resultadoIncidencia() {
        if (listener != null) {
            fiddddconceptos=cbconceptos.getValueId();
            fidtrpuntoscriticos=cbpuntocritico.getValueId();
            listener.resultadoProductosTrabajo(fidtrabajos, fidarticulos, farticulos, fcantidad,fidundmedidas,fundmedidas,
                    fiddddconceptos, fidtrpuntoscriticos);

        }
    }
    /**
     * The listener is not in the Bundle, so a recreated dialog has none until this is called
     * again.
     */
    public void setListener(iResultadoProductosTrabajo thelistener) {
        listener = thelistener;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }


}
