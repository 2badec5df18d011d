/*
 * Lists the incident rows of one work record and builds the form used to view, add or modify one
 * of them. onCreateView binds the list to the work's incident table through an adapter and the
 * inherited list-menu setup. getViewMto fills a date picker, a time picker, an observations field
 * and an incident combo box from a record. setRecord copies those values back into the inherited
 * fregistroTrabajo, writing the date in ISO form, except in view mode. The widget fields are only
 * set in getViewMto, so setRecord depends on that form having been built first.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.tablas.trabajo.CTIncidenciasTrabajo;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.clases.adaptadores.trabajo.AdaptadorIncidenciasTrabajo;
import com.teltemex.erp.utilidades.constantes;

public class frgIncidenciastrabajo extends frgTrabajoBase
{
    private ListView flvincidenciastrabajo;
    private TextView fwhat;
    private TimeDisplayPicker ftphora;
    private DateDisplayPicker fdpfecha;

    private EditText fetobservaciones;

    private ComboBoxSelectListFromDB fcomboboxincidencias;

    @Override
    protected CTFieldList addNuevoRegistro() {
        CTIncidenciasTrabajo tabla = (CTIncidenciasTrabajo) fTrabajo.getIncidenciastrabajo();
        // The new row is tied to the current work through the idtrabajos value of row 0 of the
        // work table.
        return tabla.getNewRecord(fTrabajo.getTrabajo().getFieldByNameFromIndex(0,"idtrabajos").asInteger());
    }

    @Override
    protected View getViewMto(constantes.mtoregistro what, CTFieldList regTrabajo, int posRegistro)
    {
        View v = getActivity().getLayoutInflater().inflate(R.layout.mto_incidenciastrabajo, null);

        fwhat = (TextView) v.findViewById(R.id.tvwhat);
        fwhat.setText(getWhat(what));

        ftphora = (TimeDisplayPicker) v.findViewById(R.id.tphora);
        ftphora.setTime(regTrabajo.getField("hora").asTimeString());

        fdpfecha = (DateDisplayPicker) v.findViewById(R.id.dpfecha);
        // The date is loaded as a date value here but written back by setRecord as an ISO string.
        fdpfecha.setDate(regTrabajo.getField("fecha").asDate());

        fetobservaciones = (EditText) v.findViewById(R.id.etobservaciones);
        fetobservaciones.setText(regTrabajo.getField("observaciones").asString());


        // The combo box loads its options from the shared database handle, so the adapter is
        // opened with the activity first.
        DBAdaptador bd = DBAdaptador.getInstance();
        bd.open(getActivity());
        fcomboboxincidencias = (ComboBoxSelectListFromDB) v.findViewById(R.id.cbincidencias);

        fcomboboxincidencias.open(bd.getDb());

        fcomboboxincidencias.setValue(regTrabajo.getField("iddddincidencias").asInteger());

        // In view mode every input is disabled, and setRecord leaves the record untouched.
        if (what == constantes.mtoregistro.mtoVer)
        {
            ftphora.setEnabled(false);
            fdpfecha.setEnabled(false);
            fetobservaciones.setEnabled(false);
            fcomboboxincidencias.setEnabled(false);
        }

        return v;
    }

    @Override
    protected String getTitleViewMto() {
        return getResources().getString(R.string.incidencia);
    }

    @Override
    protected Boolean setRecord(constantes.mtoregistro what, AdaptadorTableFieldList adaptador, int posRegistro)
    {
        Boolean result = false;

        if (what != constantes.mtoregistro.mtoVer)
        {
            int id = fcomboboxincidencias.getValueId();
            String incidencia = fcomboboxincidencias.getValueTitle();
            // The incident id is stored as a string, with its title next to it in dddincidencias.
            fregistroTrabajo.getField("iddddincidencias").setValue(String.valueOf(id));
            fregistroTrabajo.getField("dddincidencias").setValue(incidencia);

            fregistroTrabajo.getField("fecha").setValue(fdpfecha.getDateAsISO());
            fregistroTrabajo.getField("hora").setValue(ftphora.getTime());

            fregistroTrabajo.getField("observaciones").setValue(fetobservaciones.getText().toString());

            // Returns true only in add or modify mode, after all five fields have been written.
            result = true;
        }
        return result;
    }

    @Override
    protected String getFieldId()
    {
        // Unlike the user and concept fragments, this fragment reports no key field name.
        return null;
    }

    @Override
    protected void verOmodificarRegistroSeleccionado(int position, boolean modifica) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_frg_generalmtodetail, container,false);
        // The list id lvregistros is passed to addOpcionesMenuListView together with the list
        // itself.
        flvincidenciastrabajo = (ListView) view.findViewById(R.id.lvregistros);
        AdaptadorIncidenciasTrabajo adaptador = new AdaptadorIncidenciasTrabajo(getActivity(), fTrabajo.getIncidenciastrabajo());
        flvincidenciastrabajo.setAdapter(adaptador);
        addOpcionesMenuListView(view, flvincidenciastrabajo, R.id.lvregistros);
        return view;
    }
}
