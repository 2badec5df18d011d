/*
 * Shows a list of workshop orders fetched by remote command "410" and opens the multimedia capture
 * activity for the tapped row. The hosting activity, cast to iActividadCMD, owns the text filter,
 * the progress dialog and the command pipeline. Each query runs prepararElComando, then
 * addElParametro, then ejecutaElComando, and its answer comes back through resultadoComando. A
 * date picker, a checkbox and a popup menu each rerun the query when changed. Typed filter text is
 * compared after each result with the last text sent, and the query repeats until the two match.
 */
package com.teltemex.erp.fragmentos.CapturaMultimedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.CapturaMultimedia.actividadCapturaMultimedia;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

public class frgCapturaMultimedia extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener
{
    /**
     * Date picker whose chosen date is copied into ffechaactual on every change.
     */
    DateDisplayPicker ffecha;
    private CheckBox ffiltrarFecha;
    /**
     * Mirrors the checkbox; while true, ejecutaComando410 adds a "fecha" parameter to the query.
     */
    private Boolean filtrarFecha = true;
    /**
     * Filter text last stored by procesaFiltro; it is compared with the activity's current filter
     * to decide whether another query is needed.
     */
    private String ftextotrabajofiltro="";
    /**
     * Set by filtro() when the user types, so procesaFiltro runs a query even when not called with
     * siempre set.
     */
    private Boolean fteclapulsada=false;
    /**
     * Written by the state group of the popup menu: true for the "all" item, false for the "in
     * progress" item.
     */
    private Boolean festadostodos = false;
    private Boolean frecibos = true;
    private Boolean foportunidades = true;
    private Boolean ftratamientos = true;
    private Boolean ftrabajos = true;

    private ImageView fiviconomenu;
    private String[] menuItems;
    /**
     * Date sent as the "fecha" parameter; it starts as the moment the fragment is created and
     * follows the picker afterwards.
     */
    Date ffechaactual=new Date();
    PopupMenu popupmenuficha;
    private AbsListView flista;

    public frgCapturaMultimedia()
    {

    }

    public static frgCapturaMultimedia newInstance()
    {
        frgCapturaMultimedia fragmentoCapturaMultimedia = new frgCapturaMultimedia();
        return fragmentoCapturaMultimedia;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The activity's filter is cleared first, so a newly built view starts unfiltered before the
     * list, date picker, checkbox and popup menu are wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((iActividadCMD)getActivity()).setFiltro("");
        View view = inflater.inflate(R.layout.fragment_listareservasparking, container, false);

        flista = (AbsListView) view.findViewById(R.id.idlistareservasparking);
        flista.setOnItemClickListener(this);

        // Hands the list to the base class; later code reaches it and its adapter through
        // getRegistros().
        setRegistros(flista);

        registerForContextMenu(getRegistros());
        // Titles for the long-press context menu; each title's array index becomes its menu item
        // id.
        menuItems = getResources().getStringArray(R.array.listaopcionesmenulistatareas);
        ffecha = (DateDisplayPicker) view.findViewById(R.id.idfecha);
        ffecha.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange(){

            @Override
            public void onDateDisplayPickerChange(View view, Date nuevafecha, String strNuevaFecha, int ano, int mes, int dia) {
                // Store the date before rerunning, because ejecutaComando410 reads ffechaactual
                // when it builds the parameters.
                ffechaactual=nuevafecha;
                ejecutaComando410(true);
            }
        });

        ffiltrarFecha = (CheckBox)view.findViewById(R.id.chkFiltrarFecha);
        // Initial widget state matches the default filtrarFecha = true.
        ffiltrarFecha.setChecked(true);
        ffecha.setEnabled(true);
        ffiltrarFecha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The picker is enabled only while date filtering is on, and the query reruns
                // either way.
                if(ffiltrarFecha.isChecked()){
                    filtrarFecha=true;
                    ffecha.setEnabled(true);
                }else{
                    filtrarFecha=false;
                    ffecha.setEnabled(false);
                }
                ejecutaComando410(true);
            }
        });

        configuraMenu();

        return view;
    }

    protected void configuraMenu(){

        popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);

        MenuInflater inflater = popupmenuficha.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_listatareas, popupmenuficha.getMenu());
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int idgrupo = item.getGroupId();

                // Only items in the state group toggle their check and change the flag; any item
                // still shows the toast below.
                if(idgrupo==R.id.idmenugrupoestadoslistatareas){
                    Boolean checked = item.isChecked();

                    if(!checked){
                        item.setChecked(true);
                    }else{
                        item.setChecked(false);
                    }

                    // An item of this group with neither id keeps festadostodos unchanged but
                    // still triggers a rerun.
                    switch (item.getItemId()) {
                        case R.id.idmenuestadotodos:
                            festadostodos = true;
                            break;
                        case R.id.idmenuestadoencurso:
                            festadostodos = false;
                            break;
                    }
                    ejecutaComando410(true);
                }

                // Muestra un mensaje con el titulo del menu seleccionado
                Toast.makeText(getActivity(), item.getTitle(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }
    /**
     * With siempre true and a changed filter, it stores the text, clears the key flag and runs one
     * query. With siempre false it queries only if a key was pressed, and it does not store the
     * text. Example: the user types "abc" and filtro() runs a query; its result calls
     * procesaFiltro(true), which still sees "" against "abc", so it stores "abc" and queries
     * again; the next result matches and stops.
     */
    protected void procesaFiltro(Boolean siempre){

        String filtro = ((iActividadCMD)getActivity()).getFiltro();

        if(!ftextotrabajofiltro.equals(filtro)){
            if(siempre){
                ftextotrabajofiltro=((iActividadCMD)getActivity()).getFiltro();
                fteclapulsada = false;
                ejecutaComando410(false);
            }
            if(fteclapulsada){
                ejecutaComando410(false);
            }
        }
    }

    /**
     * The filter is read from the activity when the command is sent, so the latest typed text is
     * used. Passing this makes the answer arrive in resultadoComando.
     */
    protected void ejecutaComando410(Boolean muestraprogreso){
        ((iActividadCMD)getActivity()).showProgressDialog(muestraprogreso);

        ((iActividadCMD)getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        if(filtrarFecha){
            ((iActividadCMD)getActivity()).addElParametro("fecha", contextoApp.getFechaParaParametro(ffechaactual));
        }
        ((iActividadCMD)getActivity()).ejecutaElComando("410", this);
    }

    @Override
    public void resultadoComando(JSONObject jsondatos) {
        // The base class handles the data before the title is set and the filter is checked.
        super.resultadoComando(jsondatos);
        // Se pone el titulo de la actividad
        getActivity().setTitle(getResources().getString(R.string.title_activity_captura_multimedia));
        // Chains the pending-filter check after every result, which keeps queries in sequence.
        procesaFiltro(true);
    }

    /**
     * Capability flags: filtering is on; lupa filtering, editing and deleting are off.
     */
    @Override
    public Boolean filtrable()
    {
        return true;
    }

    @Override
    public Boolean lupafiltrable()
    {
        return false;
    }

    @Override
    public Boolean editable()
    {
        return false;
    }

    @Override
    public Boolean borrable()
    {
        return false;
    }

    @Override
    public void actualizaProgreso(Integer progreso)
    {

    }

    @Override
    protected String getNombreTabla()
    {
        // Table name handed to the base class.
        return "trordenestaller";
    }

    @Override
    public void filtro(String elfiltro)
    {
        // The argument is not read; procesaFiltro fetches the text from the activity itself.
        fteclapulsada = true;
        procesaFiltro(false);
    }

    @Override
    protected void ejecutaComandoInicio()
    {
        ejecutaComando410(true);
    }

    @Override
    public void procesoCancelado()
    {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added only for a view with this id, in a group with the same id, so
        // onContextItemSelected can tell them apart from other menus.
        if (v.getId()==R.id.idlistatareas) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            menu.setHeaderTitle(R.string.opciones);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(R.id.idlistatareas, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Looks up the record at the long-pressed row's adapter position and returns true to
        // consume the selection; other groups go to the base class.
        if (item.getGroupId() == R.id.idlistatareas) {
            AdapterView.AdapterContextMenuInfo menuinfo1 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
            int pos = menuinfo1.position;

            CTFieldList elregistro = (CTFieldList)adaptador.getItem(pos);

            int menuItemIndex = item.getItemId();
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Rows use the itemlistareservasparking layout; both id hooks return 0.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistareservasparking){

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected void setViewComponentes(CTFieldList registro, View vista) {
                TextView textView = (TextView) vista.findViewById(R.id.tvmatricula);
                textView.setText(getString(R.string.matricula) + ": " + registro.getField("matricula").asString());

                textView = (TextView) vista.findViewById(R.id.tvmarca);
                textView.setText(getString(R.string.marca) + ": " + registro.getField("marca").asString());

                textView = (TextView) vista.findViewById(R.id.tvmodelo);
                textView.setText(getString(R.string.modelo) + ": " + registro.getField("modelo").asString());

                textView = (TextView) vista.findViewById(R.id.tvcolor);
                textView.setText(getString(R.string.color) + ": " + registro.getField("color").asString());

                textView = (TextView) vista.findViewById(R.id.tvfechaentrada);
                textView.setText(getString(R.string.fechaentrada) + ": " + registro.getField("fechaentrada").asDateString(getActivity()));
            }
        };

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
        CTFieldList elregistro = (CTFieldList)adaptador.getItem(position);
        // The order id is read as an integer and sent as the "id" extra, along with the same five
        // fields the row displays.
        int idtrordenestaller = elregistro.getField("idtrordenestaller").asInteger();
        Intent intent = new Intent(getActivity(), actividadCapturaMultimedia.class);
        intent.putExtra("id", idtrordenestaller);
        intent.putExtra("matricula", elregistro.getField("matricula").asString());
        intent.putExtra("marca", elregistro.getField("marca").asString());
        intent.putExtra("modelo", elregistro.getField("modelo").asString());
        intent.putExtra("color", elregistro.getField("color").asString());
        intent.putExtra("fechaentrada", elregistro.getField("fechaentrada").asDateString(getActivity()));
        // Cleared before launching, so the flag is already off when the user comes back from the
        // capture screen.
        setEjecutarComandoInicioEnOnStart(false);
        // Request code 1; onActivityResult only passes the result to the base class.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }
}
