/*
 * Lists the concept rows of one work record, edits one row at a time, and also lets the user pick
 * several concepts at once. The single-row path works like the other detail fragments: getViewMto
 * fills a combo box from the record and setRecord writes the chosen id and title back into
 * fregistroTrabajo. The multi-select button loads every concept from dddconceptos and pre-checks
 * those already in the list by matching ids. On accept it rebuilds the adapter's elements from the
 * checked entries. The database adapter is held in fbd and is opened again both when the form is
 * built and when the dialog is built.
 */
package com.teltemex.erp.fragmentos.Trabajo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.IdTitulo;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.clases.adaptadores.trabajo.AdaptadorConceptosTrabajo;
import com.teltemex.erp.utilidades.constantes;

import java.util.ArrayList;
import java.util.List;

public class frgConceptostrabajo extends frgTrabajoBase
{
    private ListView flvconceptostrabajo;
    private TextView fwhat;
    private ImageButton fbtnmultiselect;

    DBAdaptador fbd;

    private ComboBoxSelectListFromDB fcomboboxconceptos;

    @Override
    protected CTFieldList addNuevoRegistro() {

        // The record is built field by field: idtrabajos comes from row 0 of the work table, while
        // the concept id and title start null and are filled later by setRecord or by the
        // multi-select dialog.
        CTFieldList regNuevo = new CTFieldList(fTrabajo.getConceptostrabajo());
        regNuevo.addField("idtrabajos",CTField.typedata.ftinteger, fTrabajo.getTrabajo().getFieldByNameFromIndex(0,"idtrabajos").asInteger().toString());
        regNuevo.addField("iddddconceptos",CTField.typedata.ftinteger, null);
        regNuevo.addField("dddconceptos",CTField.typedata.ftstring,null);
        return regNuevo;
    }

    @Override
    protected View getViewMto(constantes.mtoregistro what, CTFieldList regTrabajo, int posRegistro)
    {
        View v = getActivity().getLayoutInflater().inflate(R.layout.mto_conceptostrabajo, null);

        fwhat = (TextView) v.findViewById(R.id.tvwhat);
        fwhat.setText(getWhat(what));

        // The adapter is kept in a field and reopened here, because showDialogMultiSelect reuses
        // and closes the same instance.
        fbd = DBAdaptador.getInstance();
        fbd.open(getActivity());

        fcomboboxconceptos = (ComboBoxSelectListFromDB) v.findViewById(R.id.cbconceptos);
        fcomboboxconceptos.open(fbd.getDb());
        fcomboboxconceptos.setValue(regTrabajo.getField("iddddconceptos").asInteger());

        // Only the concept combo is editable, so view mode disables just that control.
        if (what == constantes.mtoregistro.mtoVer)
        {
            fcomboboxconceptos.setEnabled(false);
        }

        return v;
    }

    @Override
    protected Boolean setRecord(constantes.mtoregistro what, AdaptadorTableFieldList adaptador, int posRegistro)
    {
        Boolean result = false;

        if (what != constantes.mtoregistro.mtoVer)
        {
            int id = fcomboboxconceptos.getValueId();
            String concepto = fcomboboxconceptos.getValueTitle();

            // The id is stored as a string and the title is stored next to it, so each row carries
            // both the key and the text shown for it.
            fregistroTrabajo.getField("iddddconceptos").setValue(String.valueOf(id));
            fregistroTrabajo.getField("dddconceptos").setValue(concepto);
            result = true;
        }

        return result;
    }

    @Override
    protected String getTitleViewMto() {
        return null;
    }

    @Override
    protected String getFieldId()
    {
        // iddddconceptos is the key column in three places: the multi-select query uses it as the
        // id column, the pre-check matches list rows on it, and addNotExistsRecord uses it as the
        // key.
        return "iddddconceptos";
    }

    @Override
    protected void verOmodificarRegistroSeleccionado(int position, boolean modifica) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_frg_generalmtodetail, container,false);
        flvconceptostrabajo = (ListView) view.findViewById(R.id.lvregistros);
        AdaptadorConceptosTrabajo adaptador = new AdaptadorConceptosTrabajo(getActivity(), fTrabajo.getConceptostrabajo());
        flvconceptostrabajo.setAdapter(adaptador);
        addOpcionesMenuListView(view, flvconceptostrabajo, R.id.lvregistros);

        fbtnmultiselect = (ImageButton) view.findViewById(R.id.btnmultiselect);
        // The button is first shown and then hidden again when the inherited read-only flag is
        // set, so read-only users can't replace the list in bulk.
        fbtnmultiselect.setVisibility(View.VISIBLE);
        fbtnmultiselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogMultiSelect();
            }
        });

        if (getSoloLectura())
        {
            fbtnmultiselect.setVisibility(View.GONE);
        }

        return view;
    }

    private void showDialogMultiSelect() {

       fbd = DBAdaptador.getInstance();
       fbd.open(getActivity());

       // Utilidades builds the query from the key field, "titulo" and the "dddconceptos" table.
       // The database is closed as soon as the rows have been read into memory.
       String sql = Utilidades.getSelectQuery(getFieldId(), "titulo", "dddconceptos");

       ArrayList<IdTitulo> registros = Utilidades.getRecordsFromDB(fbd.getDb(),sql,"titulo");
       fbd.close();
       List<String> items = new ArrayList<String>();
       for (IdTitulo idtitulo : registros)
            items.add(idtitulo.titulo);

        // AlertDialog takes a CharSequence array. Index j is the same concept in registros,
        // array_items and itemsChecked, and the rest of the method relies on that.
        CharSequence [] array_items = items.toArray(new CharSequence[items.size()]);

       // Entries start false; only the pre-check loop and the dialog's clicks set them.
       final boolean[] itemsChecked = new boolean[array_items.length];


        // Marks as checked each concept already present in the list. For example, if the list
        // holds ids 4 and 9 and registros holds ids 2, 4, 7, 9, itemsChecked becomes false, true,
        // false, true; the break stops at the first matching concept.
        for (int i = 0; i < flvconceptostrabajo.getCount(); i++)
        {
            int idconcepto = ((CTFieldList) flvconceptostrabajo.getItemAtPosition(i)).getField(getFieldId()).asInteger();

            for (int j = 0 ; j < registros.size(); j++)
            {
                if (idconcepto == registros.get(j).id)
                {
                    itemsChecked[j] = true;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.concepto));
        builder.setIcon(R.drawable.ic_conceptos);
        builder.setMultiChoiceItems(array_items, itemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                // The dialog writes into the same array that the accept handler later reads, so
                // the handler sees the final state of every checkbox.
                itemsChecked[which] = isChecked;
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //populate adapter for this element
                getAdaptador().getElementos().clear();

                for (int i = 0; i < itemsChecked.length; i++)
                {
                    if (itemsChecked[i] == true)
                    {
                        // Each iteration overwrites the inherited fregistroTrabajo, so after the
                        // loop it holds the last checked record.
                        fregistroTrabajo = addNuevoRegistro();
                        fregistroTrabajo.getField("iddddconceptos").setValue(String.valueOf(registros.get(i).id));
                        fregistroTrabajo.getField("dddconceptos").setValue(registros.get(i).titulo);
                        // The new row is added through addNotExistsRecord, keyed on
                        // iddddconceptos.
                        getAdaptador().getElementos().addNotExistsRecord(fregistroTrabajo,getFieldId());
                    }
                }

                // The elements were changed directly, so the adapter is told to redraw the list.
                getAdaptador().notifyDataSetChanged();
            }
        });
        // A null listener means cancel only dismisses the dialog, leaving the list as it was.
        builder.setNegativeButton(getResources().getString(R.string.cancelar),null);

        builder.show();
    }

}
