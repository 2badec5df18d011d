/*
 * Lists the product lines of the current job and supplies the form that the base class shows to
 * view, add or edit one line. getViewMto builds the form through getVista, which also opens the
 * shared database. It then fills the form from the record with setDatosVista and wires up the
 * search and calculator buttons. Lookups launch BuscadorFromDB with request codes 1 (article), 2
 * (critical point) and 3 (concept), and onActivityResult sends the returned id and title to the
 * matching control. Picking an article also reads its warning text and unit of measure. setRecord
 * copies the form values back into fregistroTrabajo, except in view mode.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cCalculadora;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.tablas.trabajo.CTProductosTrabajo;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.clases.adaptadores.trabajo.AdaptadorProductosTrabajo;
import com.teltemex.erp.utilidades.constantes;

public class frgProductostrabajo extends frgTrabajoBase {

    /**
     * Shared database singleton, opened in getVista and used by both combo boxes and by the
     * article query.
     */
    private DBAdaptador _bd;

    ImageButton fbtncantidad;

    private ListView flvproductostrabajo;

    private TextView fetcantidad;
    private TextView ftvidarticulos;
    private ComboBoxSelectListFromDB fcomboboxpuntoscriticos;
    private ComboBoxSelectListFromDB fcomboboxconceptos;
    private TextView ftvlabelundmedidaseleccionada;
    private TextView fwhat;
    /**
     * Unit-of-measure id kept alongside its label; it changes only when a record is loaded or an
     * article is picked.
     */
    private int fidundmedidaspda;
    /**
     * Quantity that setRecord actually saves; it comes from the record or from the calculator and
     * is never parsed back from fetcantidad.
     */
    private Double fcantidad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    ;

    @Override
    protected CTFieldList addNuevoRegistro() {

        // The new product line is linked to the job through the idtrabajos value of the job
        // table's first row.
        return ((CTProductosTrabajo) fTrabajo.getProductostrabajo()).getNewRecord(
                fTrabajo.getTrabajo().getFieldByNameFromIndex(0, "idtrabajos").asInteger());
    }

    ;

    protected View getVista() {

        // Inflated with no parent because the view is returned to getViewMto's caller rather than
        // attached here.
        final View v = getActivity().getLayoutInflater().inflate(R.layout.mto_productostrabajo, null);

        fwhat = (TextView) v.findViewById(R.id.tvwhat);
        fetcantidad = (TextView) v.findViewById(R.id.etcantidad);
        fcomboboxconceptos = (ComboBoxSelectListFromDB) v.findViewById(R.id.cbconceptos);
        fcomboboxpuntoscriticos = (ComboBoxSelectListFromDB) v.findViewById(R.id.cbpuntocritico);
        ftvlabelundmedidaseleccionada = (TextView) v.findViewById(R.id.tvlabelundmedidaseleccionada);

        ftvidarticulos = (TextView) v.findViewById(R.id.tvidarticulos);

        fbtncantidad = (ImageButton) v.findViewById(R.id.btncantidad);

        _bd = DBAdaptador.getInstance();
        _bd.open(getActivity());

        return v;
    }

    protected void setDatosVista(constantes.mtoregistro what, CTFieldList registro) {

        fwhat.setText(getWhat(what));

        fetcantidad.setText(registro.getField("cantidad").asString());
        fcantidad = registro.getField("cantidad").asDouble();
        // The tag carries the article id that setRecord later writes; the text only shows the
        // article name.
        ftvidarticulos.setTag(registro.getField("idarticulos").asInteger());
        ftvidarticulos.setText(registro.getField("articulos").asString());
        fcomboboxconceptos.open(_bd.getDb());
        fcomboboxconceptos.setValue(registro.getField("iddddconceptos").asInteger());
        fcomboboxpuntoscriticos.open(_bd.getDb());
        fcomboboxpuntoscriticos.setValue(registro.getField("idtrpuntoscriticos").asInteger());
        ftvlabelundmedidaseleccionada.setText(registro.getField("undmedidas").asString());
        fidundmedidaspda = registro.getField("idundmedidaspda").asInteger();
    }


    @Override
    protected View getViewMto(final constantes.mtoregistro what, CTFieldList registro, int posicion) {

        // getVista must run first, because it assigns the view fields and opens _bd, both of which
        // setDatosVista uses.
        View vista = getVista();

        setDatosVista(what, registro);

        fbtncantidad.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ejecutaCalculadoraCantidad();
                                            }
                                        }
        );


        final ImageView ivbuscar = (ImageView) vista.findViewById(R.id.ivbuscar);
        final ImageView ivbuscarPuntoCritico = (ImageView) vista.findViewById(R.id.ivbuscarpuntocritico);
        final ImageView ivbuscarconcepto = (ImageView) vista.findViewById(R.id.ivbuscarconceptos);


        // View mode disables the quantity and hides every search and calculator control; the click
        // listeners below are still attached, but hidden controls cannot be tapped.
        if (what == constantes.mtoregistro.mtoVer) {

            // en modo ver, todo en solo lectura

            fetcantidad.setEnabled(false);

            ivbuscar.setVisibility(View.INVISIBLE);
            ivbuscarconcepto.setVisibility(View.INVISIBLE);
            ivbuscarPuntoCritico.setVisibility(View.INVISIBLE);
            fbtncantidad.setVisibility(View.INVISIBLE);


        }


        ivbuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "articulos");
                i.putExtra("columna", "titulo");
                i.putExtra("tituloventana", getResources().getString(R.string.producto));
                // Request code 1 marks an article search for onActivityResult.
                startActivityForResult(i, 1);

            }
        });

        // The article name acts as a second trigger for the article search, but only in add or
        // edit mode.
        if (what != constantes.mtoregistro.mtoVer) {
            ftvidarticulos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                    i.putExtra("tabla", "articulos");
                    i.putExtra("columna", "titulo");
                    i.putExtra("tituloventana", getResources().getString(R.string.producto));
                    startActivityForResult(i, 1);

                }
            });
        }

        ivbuscarPuntoCritico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "trpuntoscriticos");
                i.putExtra("columna", "titulo");
                i.putExtra("tituloventana", getResources().getString(R.string.puntoscriticos));
                startActivityForResult(i, 2);

            }
        });


        ivbuscarconcepto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "dddconceptos");
                i.putExtra("columna", "titulo");
                i.putExtra("tituloventana", getResources().getString(R.string.concepto));
                startActivityForResult(i, 3);

            }
        });

        return vista;
    }



    private void ejecutaCalculadoraCantidad() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Any calculator dialog still registered under the same tag is removed first, so only one
        // is shown.
        Fragment prev = getFragmentManager().findFragmentByTag("dialogcalculadora");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        // The calculator opens with the current numeric quantity and tags its result with the
        // button's id.
        cCalculadora newFragment = cCalculadora.newInstance(R.id.btncantidad,
                getString(R.string.cantidad), fcantidad);

        newFragment.setIDialogFragmentCalculadora(new cCalculadora.IDialogFragmentCalculadora() {
            @Override
            public void manejadorDialogFragmentCalculadoraClose(DialogInterface dialog, int idControl, boolean aceptado,
                                                                Double valor) {

                // A cancelled dialog leaves both the shown text and fcantidad untouched. On
                // accept, a value such as 2.5 is formatted for display while the raw Double is
                // kept for saving.
                if (aceptado) {
                    String dato = Utilidades.mostrarDatoDecimalCantidades(valor + "");
                    if (idControl == R.id.btncantidad) {
                        fetcantidad.setText(dato);
                        fcantidad = valor;
                    }
                }

            }
        });


        newFragment.show(ft, "dialogcalculadora");


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            String titulo;
            int id;

            // A result without an id yields -1, which is passed on unchanged.
            id = data.getIntExtra("id", -1);
            titulo = data.getStringExtra("titulo");

            // These codes match the searches started in getViewMto: 1 articles, 2 critical points,
            // 3 concepts. Any other code is ignored.
            switch (requestCode) {
                case 1:
                    ftvidarticulos.setTag(id);
                    ftvidarticulos.setText(titulo);
                    // Also refreshes the unit of measure and may show the article's warning.
                    asignaDatosProductoAlBuscar(id);
                    break;
                case 2:
                    fcomboboxpuntoscriticos.setValue(id);
                    break;
                case 3:
                    fcomboboxconceptos.setValue(id);
                    break;
            }
        }
    }

    private void asignaDatosProductoAlBuscar(int codigoproducto) {
        Cursor c = null;
        try {
            c = _bd.getDb().rawQuery(String.format(
                    "select tieneaviso, aviso, caracteristica1, caracteristica2, " +
                            "caracteristica3, caracteristica4, caracteristica5, undmedidas, " +
                            "idundmedidaspda from articulos where idarticulos = %d"
                    , codigoproducto), null);
        } catch (Exception e) {
            e.printStackTrace();
            // If the query fails, the cursor stays null and the reading block below is skipped.
            Utilidades.muestraMensajeToast(AgoraERP.getAppContext(), e.getMessage(), 2);
        }
        if (c != null) {
            // If no row matches, moveToFirst returns false and reading column 0 throws. The catch
            // below absorbs this and leaves the unit unchanged.
            c.moveToFirst();
            try {
                Integer tieneaviso = c.getInt(0);

                // Columns 2 to 6 are caracteristica1 to caracteristica5, and each non-null one is
                // appended on its own line. So aviso "Fragile" with only caracteristica1 "Red"
                // yields "Fragile\nRed".
                if (tieneaviso == 1) {
                    String mensaje;
                    mensaje = c.getString(1);
                    for (int i = 2; i < 7; i++) {
                        if (c.getString(i) != null) {
                            mensaje += "\n" + c.getString(i);
                        }
                    }

                    Utilidades.muestraMensajeToast(getActivity(), getString(R.string.atencion) + "\n" + mensaje);
                }
                // Columns 7 and 8 hold the unit name and id; both are kept for setRecord.
                ftvlabelundmedidaseleccionada.setText(c.getString(7));
                fidundmedidaspda = c.getInt(8);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed whether or not reading succeeded.
                c.close();
            }
        }

    }

    @Override
    protected String getTitleViewMto() {
        return getResources().getString(com.teltemex.erp.R.string.productostrabajo);
    }


    @Override
    protected Boolean setRecord(constantes.mtoregistro what, AdaptadorTableFieldList adaptador, int posicion) {

        Boolean resultado = false;

        // In view mode nothing is written and false is returned.
        if (what != constantes.mtoregistro.mtoVer) {

            // Reads the article id placed in the tag by setDatosVista or by an article search.
            int id = (int) ftvidarticulos.getTag();
            String titulo = ftvidarticulos.getText().toString();
            fregistroTrabajo.getField("idarticulos").setValue(String.valueOf(id));
            fregistroTrabajo.getField("articulos").setValue(titulo);

            titulo = ftvlabelundmedidaseleccionada.getText().toString();
            fregistroTrabajo.getField("idundmedidaspda").setValue("" + fidundmedidaspda);
            fregistroTrabajo.getField("undmedidas").setValue(titulo);

            // Redisplays the stored unit name so the label matches the record.
            ftvlabelundmedidaseleccionada.setText(fregistroTrabajo.getField("undmedidas").asString());

            id = (int) fcomboboxpuntoscriticos.getValueId();
            titulo = (String) fcomboboxpuntoscriticos.getValueTitle();

            fregistroTrabajo.getField("idtrpuntoscriticos").setValue(String.valueOf(id));
            fregistroTrabajo.getField("trpuntoscriticos").setValue(titulo);

            id = fcomboboxconceptos.getValueId();
            titulo = fcomboboxconceptos.getValueTitle();

            fregistroTrabajo.getField("iddddconceptos").setValue(String.valueOf(id));
            fregistroTrabajo.getField("dddconceptos").setValue(titulo);

            try {
                // resultado becomes true only if storing the quantity does not throw
                // NumberFormatException. Every other field has already been written by this point.
                fregistroTrabajo.getField("cantidad").setValue(fcantidad.toString());
                resultado = true;
            } catch (NumberFormatException e) {
                Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.errornumeros));
            }

        }
        return resultado;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflamos el layout para este fragmento
        View v = inflater.inflate(R.layout.fragment_frg_generalmtodetail, container, false);

        flvproductostrabajo = (ListView) v.findViewById(R.id.lvregistros);

        // The list adapter is built over the product lines collection of the host job record.
        AdaptadorProductosTrabajo adaptador = new AdaptadorProductosTrabajo(getActivity(),
                fTrabajo.getProductostrabajo());
        flvproductostrabajo.setAdapter(adaptador);

        // The base class supplies the list's menu options.
        addOpcionesMenuListView(v, flvproductostrabajo, R.id.lvregistros);

        return v;
    }

    ;


    @Override
    protected void verOmodificarRegistroSeleccionado(int posicion, boolean modificar) {

    }

    @Override
    protected String getFieldId() {
        // Reports idarticulos to the base class as this detail's identifying field.
        return "idarticulos";
    }
}
