/*
 * Shows a client's bank accounts read from the CCliente that the hosting actividadMto holds.
 * onCreate caches the record, onCreateView binds the header, the empty message and the container,
 * and onStart fills them through cargaRegistroMto. The hosting activity must be an actividadMto,
 * because the cast in getRegistroMto fails otherwise.
 */
package com.teltemex.erp.fragmentos.Clientes;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.utilidades.constantes;

/**
 * Pestaña de bancos del mantenimiento de clientes. Muestra las cuentas bancarias del cliente
 * (tabla "cuentascliente" del CCliente de la actividad): sucursal y cuenta de cada una. Es solo de
 * consulta; las cuentas no se modifican desde la aplicación.
 */
public class frgMtoClientesBancos extends Fragment {

    /**
     * Set in onCreate and used only by modo_insert; the other reads ask the activity again through
     * getRegistroMto.
     */
    protected CCliente fRegistroMto;

    TextView tvclientecabecera;
    TextView tvsincuentascliente;
    LinearLayout llcuentascliente;

    /**
     * Must run after the fragment is attached, because it reads the record from getActivity().
     */
    protected void assignRegistro() {
        fRegistroMto = getRegistroMto();
    }

    private CCliente getRegistroMto() {
        return (CCliente) ((actividadMto) getActivity()).getRegistroMto();
    }

    /**
     * Compares the record's maintenance action with the insert constant; a new client has no
     * stored id or title to show.
     */
    private boolean modo_insert() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();
    }

    public frgMtoClientesBancos() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The record is cached before anything asks modo_insert, which runs later from onStart.
        assignRegistro();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mto_clientes_bancos, container, false);

        tvclientecabecera = (TextView) v.findViewById(R.id.tvclientecabecera);
        tvsincuentascliente = (TextView) v.findViewById(R.id.tvsincuentascliente);
        llcuentascliente = (LinearLayout) v.findViewById(R.id.llcuentascliente);

        return v;
    }

    @Override
    public void onStart() {
        // Reloading on each start shows current data when the fragment becomes visible again.
        cargaRegistroMto();
        super.onStart();
    }

    /**
     * Rellena la cabecera y una entrada por cuenta: la sucursal en negrita y debajo la cuenta.
     */
    public void cargaRegistroMto() {
        if (modo_insert()) {
            tvclientecabecera.setText(getResources().getString(R.string.nuevocliente));
        } else {
            // Header is "idclientes - titulo" taken from the first row of the client table, for
            // example "42 - Smith".
            tvclientecabecera.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idclientes").asString() + " - " + getRegistroMto().getCliente().getFieldByNameFromIndex(0, "titulo").asString());
        }

        // Clearing first keeps repeated onStart calls from adding the same accounts twice.
        llcuentascliente.removeAllViews();
        CTTableFieldList cuentas = getRegistroMto().getCuentascliente();
        int ncuentas = 0;
        // A null accounts table is treated like an empty one: no entries and the no-accounts
        // message.
        if (cuentas != null) {
            for (CTFieldList cuenta : cuentas) {
                TextView tvsucursal = new TextView(getActivity());
                tvsucursal.setTypeface(null, Typeface.BOLD);
                tvsucursal.setText(getTexto(cuenta, "sucursales"));
                llcuentascliente.addView(tvsucursal);

                TextView tvcuenta = new TextView(getActivity());
                tvcuenta.setText(getTexto(cuenta, "cuentascliente"));
                // The 16 px bottom padding separates each account from the next branch line.
                tvcuenta.setPadding(0, 0, 0, 16);
                llcuentascliente.addView(tvcuenta);
                ncuentas++;
            }
        }
        // The message is shown only when no account was added and is hidden otherwise, so it is
        // correct after each reload.
        tvsincuentascliente.setVisibility(ncuentas == 0 ? View.VISIBLE : View.GONE);
    }

    // Texto del campo, vacío si la cuenta no lo trae.
    private String getTexto(CTFieldList registro, String campo) {
        // A missing field yields "" so one incomplete account does not stop the list from being
        // built.
        CTField field = registro.getField(campo);
        if (field == null) return "";
        return field.asString();
    }
}
