/*
 * Lists the applicator (user) rows of one work record and builds the form used to view, add or
 * modify one of them. onCreateView binds the list to the work's applicator table through an
 * adapter and hands it to the inherited list-menu setup. getViewMto inflates a form filled from a
 * record, and setRecord copies the form back into the inherited fregistroTrabajo. A search icon
 * opens BuscadorFromDB with request code 1, and onActivityResult writes the chosen id into the
 * user combo box. The widget fields are only set inside getViewMto, so setRecord and
 * onActivityResult depend on that form having been built first.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.tablas.trabajo.CTAplicadoresTrabajo;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.clases.adaptadores.trabajo.AdaptadorAplicadoresTrabajo;
import com.teltemex.erp.utilidades.constantes;

public class frgAplicadorestrabajo extends frgTrabajoBase
{
    private ListView flvaplicadorestrabajo;
    private TextView fwhat;
    private TimeDisplayPicker ftphorainicio;
    private TimeDisplayPicker ftphorafinal;
    private EditText fetobservaciones;

    private ComboBoxSelectListFromDB fcomboboxusuarios;

    @Override
    protected CTFieldList addNuevoRegistro() {
        // The new row is tied to the current work through the idtrabajos value of row 0 of the
        // work table.
        CTAplicadoresTrabajo tabla = (CTAplicadoresTrabajo) fTrabajo.getAplicadorestrabajo();
        return tabla.getNewRecord(fTrabajo.getTrabajo().getFieldByNameFromIndex(0,"idtrabajos").asInteger());
    }

    @Override
    protected View getViewMto(constantes.mtoregistro what, CTFieldList regTrabajo, int posRegistro)
    {
        // Inflated with no parent; the caller decides where the returned form view is placed.
        View v = getActivity().getLayoutInflater().inflate(R.layout.mto_aplicadorestrabajo, null);

        fwhat = (TextView) v.findViewById(R.id.tvwhat);
        fwhat.setText(getWhat(what));

        ftphorainicio = (TimeDisplayPicker) v.findViewById(R.id.tphorainicio);
        // Each input starts from the matching field of the record passed in, so an add shows the
        // defaults of a new record and a modify shows the stored values.
        ftphorainicio.setTime(regTrabajo.getField("horainicio").asTimeString());

        ftphorafinal = (TimeDisplayPicker) v.findViewById(R.id.tphorafinal);
        ftphorafinal.setTime(regTrabajo.getField("horafinal").asTimeString());

        fetobservaciones = (EditText) v.findViewById(R.id.etobservaciones);
        fetobservaciones.setText(regTrabajo.getField("observaciones").asString());


        // The combo box loads its options from the shared database handle, so the adapter must be
        // opened with the activity before the combo's open call.
        DBAdaptador bd = DBAdaptador.getInstance();
        bd.open(getActivity());
        fcomboboxusuarios = (ComboBoxSelectListFromDB) v.findViewById(R.id.cbusuario);

        fcomboboxusuarios.open(bd.getDb());

        // Preselects the user already stored in the record.
        fcomboboxusuarios.setValue(regTrabajo.getField("idusuarios").asInteger());

        // In view mode every input is disabled, and setRecord ignores the form in that mode as
        // well.
        if (what == constantes.mtoregistro.mtoVer)
        {
            ftphorainicio.setEnabled(false);
            ftphorafinal.setEnabled(false);
            fetobservaciones.setEnabled(false);
            fcomboboxusuarios.setEnabled(false);
        }

        ImageView iv = (ImageView) v.findViewById(R.id.ivbuscar);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The extras tell the search screen which table and column to search and what
                // title to show. Request code 1 must match the check in onActivityResult.
                Intent i = new Intent(getActivity(), BuscadorFromDB.class);
                i.putExtra("tabla", "usuarios");
                i.putExtra("columna", "titulo");
                i.putExtra("tituloventana", getResources().getString(R.string.aplicadorestrabajo));
                startActivityForResult(i, 1);
            }
        });

        return v;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1)
        {
            if (resultCode == getActivity().RESULT_OK)
            {
                // If the result has no "id" extra, -1 is passed on to the combo box unchanged.
                int id = data.getIntExtra("id", -1);
                fcomboboxusuarios.setValue(id);
            }
        }
    }


    @Override
    protected String getTitleViewMto() {
        return getResources().getString(R.string.aplicadorestrabajo);
    }

    @Override
    protected Boolean setRecord(constantes.mtoregistro what, AdaptadorTableFieldList adaptador, int posRegistro)
    {
        Boolean result = false;

        if (what != constantes.mtoregistro.mtoVer)
        {
            // The id and its display title are both read from the combo, so the record keeps the
            // user's title in "usuarios" next to the numeric "idusuarios".
            int id = fcomboboxusuarios.getValueId();
            String concepto = fcomboboxusuarios.getValueTitle();
            // Field values are set as strings, so the integer id is converted first.
            fregistroTrabajo.getField("idusuarios").setValue(String.valueOf(id));
            fregistroTrabajo.getField("usuarios").setValue(concepto);

            fregistroTrabajo.getField("horainicio").setValue(ftphorainicio.getTime());
            fregistroTrabajo.getField("horafinal").setValue(ftphorafinal.getTime());
            fregistroTrabajo.getField("observaciones").setValue(fetobservaciones.getText().toString());

            // Returns true only in add or modify mode. In view mode the record is left untouched
            // and false is returned.
            result = true;
        }
        return result;
    }



    @Override
    protected String getFieldId()
    {
        // "idusuarios" is the field this fragment reports to the inherited code as its record key.
        return "idusuarios";
    }

    @Override
    protected void verOmodificarRegistroSeleccionado(int position, boolean modifica) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // Uses the generic master-detail layout. Its lvregistros list id is passed again to
        // addOpcionesMenuListView together with the list itself.
        View view = inflater.inflate(R.layout.fragment_frg_generalmtodetail, container,false);

        flvaplicadorestrabajo = (ListView) view.findViewById(R.id.lvregistros);
        AdaptadorAplicadoresTrabajo adaptador = new AdaptadorAplicadoresTrabajo(getActivity(), fTrabajo.getAplicadorestrabajo());
        flvaplicadorestrabajo.setAdapter(adaptador);
        addOpcionesMenuListView(view, flvaplicadorestrabajo, R.id.lvregistros);
        return view;
    }
}
