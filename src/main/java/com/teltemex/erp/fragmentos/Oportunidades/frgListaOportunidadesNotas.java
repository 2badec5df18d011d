/*
 * Shows the notes of the opportunity held by the host maintenance activity, taking them from the
 * notes table already loaded in that record instead of querying for them. onCreate reads the
 * opportunity id and title from the record's first row. The new-record button and a tap on a note
 * both start another maintenance activity with request code 13; when it returns OK with a true
 * "estadomto" extra, the host reloads its data. Loading runs through the base list fragment: the
 * initial command and filtro both pass the stored notes to simularResultadoComando, and the
 * adapter built here draws each row.
 */
package com.teltemex.erp.fragmentos.Oportunidades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.Oportunidades.COportunidad;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;

import org.json.JSONObject;

public class frgListaOportunidadesNotas extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {
    private static final String c_IDOPORTUNIDADES = "IDOPORTUNIDADES";
    private ListView flistaoportunidadesnotas;
    /**
     * Opportunity id sent as "idobjeto" when creating a note; starts at 0 and is set in onCreate
     * from the record or the arguments.
     */
    private int fidoportunidades=0;
    private String ftitulooportunidad="";
    Button btnnuevoregistro;
    TextView tvoportunidadcabecera;
    private static final int c_opcion_llamar_movil = 0;
    private static final int c_opcion_llamar_fijo  = 1;
    private static final int c_opcion_enviar_correo  = 2;
    private static final int c_opcion_mapa  = 3;

    private String[] menuItems;

    /**
     * Host activity's record, set by assignRegistro; modo_insert reads it, so it must be assigned
     * before modo_insert is called.
     */
    protected COportunidad fRegistroMto;

    private boolean modo_insert() {
        return fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue();
    }

    protected void assignRegistro() {
        fRegistroMto = getRegistroMto();
    }

    private COportunidad getRegistroMto() {
        return (COportunidad)((actividadMto) getActivity()).getRegistroMto();
    }

    /**
     * Reads the notes table from the activity's record on every call, so after the host reloads,
     * the next command picks up the new rows.
     */
    private CTTableFieldList getRegistroMto_Notas() {
        return ((COportunidad)((actividadMto) getActivity()).getRegistroMto()).getHistoriconotas();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so fRegistroMto is already set while the base onCreate
        // runs.
        assignRegistro();
        super.onCreate(savedInstanceState);
        // Row index 0 of the opportunity table; parseInt throws NumberFormatException if the id
        // text is not an integer.
        fidoportunidades = Integer.parseInt(getRegistroMto().getOportunidad().getFieldByNameFromIndex(0,"idoportunidades").asString());
        ftitulooportunidad = getRegistroMto().getOportunidad().getFieldByNameFromIndex(0,"titulo").asString();

        // Arguments override the id taken from the record, but the title still comes from the
        // record; if the bundle has no "idoportunidades" key, getInt yields 0.
        if (getArguments() != null) {
            fidoportunidades = getArguments().getInt("idoportunidades");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listaoportunidadesnotas, container, false);

        tvoportunidadcabecera = (TextView) view.findViewById(R.id.tvoportunidadcabecera);

        flistaoportunidadesnotas = (ListView) view.findViewById(R.id.lvoportunidadesnotas);
        flistaoportunidadesnotas.setOnItemClickListener(this);
        // The list view is handed to the base class first, because getRegistros on the next line
        // returns it for context-menu registration.
        setRegistros(flistaoportunidadesnotas);
        registerForContextMenu(getRegistros());
        menuItems = getResources().getStringArray(R.array.listaopcionesmenuoportunidadesnotas);

        btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Creo una nueva nota para la oportunidad
                Intent intent = new Intent(getActivity(), actividadMto.class);
                intent.putExtra("opcionmto", 10);
                intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
                intent.putExtra("idobjeto",fidoportunidades);
                intent.putExtra("titulo",ftitulooportunidad);
                // The flag is cleared before leaving; on return, a refresh comes through
                // onActivityResult via recargarDatos.
                setEjecutarComandoInicioEnOnStart(false);
                // Request code 13 is the only code onActivityResult handles, and onItemClick uses
                // it too.
                startActivityForResult(intent,13);
            }
        });

        return view;
    }

    public void onStart() {
        super.onStart();
        // Runs on every start, so the header follows the current record after the host reloads.
        cargaRegistroMto();
    }

    public void cargaRegistroMto() {
        // In insert mode the header shows the new-opportunity text; otherwise it shows "id -
        // title", e.g. id 42 and title "Renovación" give "42 - Renovación", only when the activity
        // has a record.
        if (modo_insert()) {
            tvoportunidadcabecera.setText(getResources().getString(R.string.nuevaoportunidad));
        }
        else {
            if (((actividadMto) getActivity()).getRegistroMto() != null) {
                tvoportunidadcabecera.setText(getRegistroMto().getOportunidad().getFieldByNameFromIndex(0,"idoportunidades").asString()+ " - " +
                        getRegistroMto().getOportunidad().getFieldByNameFromIndex(0,"titulo").asString());
            }
        }
    }

    public void actualizaProgreso(Integer progreso) {
    }

    public void procesoCancelado() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // Fundamental para que se propague al fragment
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // A result without the "estadomto" extra counts as false, so nothing is reloaded.
            if (Boolean.valueOf(data.getBooleanExtra("estadomto", false))) {
                ((actividadMto) getActivity()).recargarDatos();
            }
        }
    }

    public void saveData() {
    }

    public void resultadoComando(JSONObject json) {
        super.resultadoComando(json);

    }

    public Boolean filtrable() {
        return true;
    }

    public Boolean lupafiltrable() { return true; }

    /**
     * Rows can be filtered and searched, but they can be neither edited nor deleted from this
     * list.
     */
    public Boolean editable()  {
        return false;
    }

    public Boolean borrable()  {
        return false;
    }

    /**
     * The filter text is not used; the command re-feeds the whole notes table.
     */
    public void filtro(String filtro) {
        if (filtrable()) {
            ejecutaComando(false);
        }
    }


    @Override
    protected void ejecutaComandoInicio() {
        // The progress flag passed here is ignored by ejecutaComando.
        ejecutaComando(true);
    }


    // Las notas ya vienen cargadas en el registro de la oportunidad
    protected void ejecutaComando(Boolean mostrarprogreso) {
        // Nothing is fetched: the notes already held in the opportunity record are passed to the
        // base class as if they were a command result.
        super.simularResultadoComando(getRegistroMto_Notas());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lvoportunidadesnotas) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Looks up the long-pressed row through the adapter at the position from the menu
            // info.
            CTFieldList item = (CTFieldList)((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(info.position);
            menu.setHeaderTitle(R.string.opciones);
            int i = 0;
            for (String menuItem : menuItems) {
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles only items whose group id is the notes list id and consumes them by returning
        // true; all other items go to the base class.
        if (item.getGroupId() == R.id.lvoportunidadesnotas) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            CTFieldList itemlista = (CTFieldList)((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(info.position);

            int idx = item.getItemId();
            switch (idx) {
                case c_opcion_llamar_movil:
                    break;
                case c_opcion_llamar_fijo:
                    break;
                case c_opcion_enviar_correo:
                    break;
                case c_opcion_mapa:
                    break;
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // Opens the tapped note by its "idhstoportunidades" key in view mode, with the same option
        // 10 and request code 13 as note creation.
        CTFieldList itemlista = (CTFieldList)((AdaptadorTableFieldList)getRegistros().getAdapter()).getItem(position);

        int idhstoportunidades = itemlista.getField("idhstoportunidades").asInteger();
        Intent intent = new Intent(getActivity(), actividadMto.class);
        intent.putExtra("opcionmto", 10);
        intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        intent.putExtra("idobjeto",idhstoportunidades);

        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(intent,13);

    }


    protected BaseAdapter crearAdaptador() {
        // Binds the base class's record list to the row layout; setViewComponentes fills each row
        // view.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaoportunidadesnotas) {
            @Override
            protected void setViewComponentes(CTFieldList item, View convertView) {
                ImageView idnota = (ImageView) convertView.findViewById(R.id.ivIconoOportunidadesNotas);
                String pendienteverificar = item.getField("pendienteverificar").asString();

                // The pending icon needs usartablatemporal to be exactly "1" and
                // pendienteverificar to parse above 0: "1" and "3" give the pending icon, "0" and
                // "3" the normal one. Because of &&, parseInt runs only when the first test
                // passes.
                if (item.getField("usartablatemporal").asString().equals("1") && Integer.parseInt(pendienteverificar) > 0) {
                    idnota.setImageResource(R.drawable.ic_nota_pendiente);
                }
                else {
                    idnota.setImageResource(R.drawable.ic_nota);
                }

                TextView fecha = (TextView) convertView.findViewById(R.id.tvfecha);
                // Formats the date field using the fragment's activity as context.
                fecha.setText(item.getField("fecha").asDateString(frgListaOportunidadesNotas.this.getActivity()));

                TextView hora = (TextView) convertView.findViewById(R.id.tvhora);

                TextView observaciones = (TextView) convertView.findViewById(R.id.tvobservaciones);
                observaciones.setText(item.getField("observaciones").asString());

            }
            @Override
            protected int getIdImageView() {
                return 0;
            }

            // Maps estado 2 or 3 to the collected icon, 4 or 5 to the returned icon, and any other
            // value to the pending icon; a null estado throws when the switch unboxes it.
            private int getIcono(Integer estado) {
                int ret = 0;

                switch (estado) {
                    case 2:
                        ret = R.drawable.ic_reciboscobrados;
                        break;
                    case 3:
                        ret = R.drawable.ic_reciboscobrados;
                        break;
                    case 4:
                        ret = R.drawable.ic_recibosdevueltos;
                        break;
                    case 5:
                        ret = R.drawable.ic_recibosdevueltos;
                        break;
                    default:
                        ret = R.drawable.ic_recibospendientes;
                        break;
                }

                return ret;
            }
            @Override
            protected int getIdIconToOK() {
                return 0;
            }
        };
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected String getNombreTabla() {
        // Table name reported to the base class; its key field, idhstoportunidades, is the one
        // read in onItemClick.
        return "hstoportunidades";
    }
}
