/*
 * Lists patients returned by a command run through the host activity, which must implement
 * iActividadCMD, and offers actions for each patient. Every reload goes through ejecutaComando,
 * which adds the filter, assignment and row-limit parameters and runs the command with this
 * fragment as callback; resultadoComando then stops the refresh spinner. For web profile type 1, a
 * popup menu toggles whether only patients assigned to the current user are requested. A long
 * press opens a context menu whose item ids are indexes into a string array, and
 * onContextItemSelected maps each id to an action.
 */
package com.teltemex.erp.fragmentos.Pacientes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cSeleccionInforme;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Firma;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

public class frgListaPacientes extends frgBaseIFragmentoCMDListView implements  AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener 
{
    /**
     * Context menu item ids; each value is also the index of its label in the
     * listaopcionesmenupacientes array and the item's order in the menu.
     */
    private static final int c_opcion_enviar_guaza_0 = 0;
    private static final int c_opcion_llamar_movil_1 = 1;
    private static final int c_opcion_llamar_telefono_2 = 2;
    private static final int c_opcion_firmar_3 = 3;
    private static final int c_opcion_informe_documentos_4 = 4;
    private static final int c_opcion_informe_ficha_5 = 5;
    private static final int c_opcion_citas_paciente_6 = 6;
    private static final int c_opcion_gestiondocumental_paciente_7 = 7;

    Preferencias _p;
    private Integer fidintermediarios=0;
    private Boolean ffiltrable = true;
    /**
     * Field initializers run in declaration order, so flupafiltrable copies ffiltrable and
     * fasignadosami copies flupafiltrable, all true at construction; onCreateView later sets
     * fasignadosami to false.
     */
    private Boolean flupafiltrable = ffiltrable;
    private Boolean fasignadosami =flupafiltrable;

    /**
     * Command code sent by ejecutaComando for every load, passed as it stands.
     */
    private String    fComandoInicio = "480";

private ImageView fiviconomenu;
private ListView flistadocumentos;
    private TextView tvidprofesional;
private String[]  menuItems;

private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onRefresh()
    {
        // Shows the spinner, then reloads without the progress dialog; resultadoComando hides the
        // spinner when the results arrive.
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);
    }



    public frgListaPacientes()
    {
        // Passes flupafiltrable, which is true at this point, as the flag for running the start
        // command in onStart.
        setEjecutarComandoInicioEnOnStart(flupafiltrable);
    }

    public static frgListaPacientes newInstance(Integer idobjeto,String tituloobjeto)
    {
        frgListaPacientes pacientes= new frgListaPacientes();

        Bundle args= new Bundle();

        // With a null id the bundle stays empty, so onCreate reads id 0 and a null title and the
        // professional row stays hidden.
        if(idobjeto!=null)
        {
            args.putInt("idusuarios", idobjeto);
            args.putString("titulo",tituloobjeto);
        }
        pacientes.setArguments(args);

        return pacientes;
    }

    private Integer  fidusuarios=null;
    private String   ftitulousuario=null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // getInt returns 0 when the key is absent.
            fidusuarios = getArguments().getInt("idusuarios");
            ftitulousuario  =  getArguments().getString("titulo");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Boolean esp=false;

        _p		=	new Preferencias(AgoraERP.getAppContext(),esp);

        ((iActividadCMD) getActivity()).setFiltro("");
        getActivity().setTitle(getResources().getString(R.string.pacientes));

        final   View 	vista=inflater.inflate( R.layout.fragment_frg_pacientes, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) vista.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Starts unrestricted: loads send asignadoa "0" until the popup item is checked.
        fasignadosami=esp;
        flistadocumentos = (ListView) vista.findViewById(R.id.lvdocumentos);
        flistadocumentos.setOnItemClickListener( this);

        setRegistros(flistadocumentos);
        // Registers the list for long-press menus, which onCreateContextMenu builds and
        // onContextItemSelected handles.
        registerForContextMenu(getRegistros());

        menuItems = getResources().getStringArray(R.array.listaopcionesmenupacientes);

        fiviconomenu=(ImageView) vista.findViewById(R.id.iviconomenu);

        // Only profile type 1 gets the popup; for other profiles the icon is hidden and
        // configuraMenu is never called.
        if (contextoApp.getIdtiposperfilweb()==1)
        {
            fiviconomenu.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popupmenuficha.show();
                }
            });

            configuraMenu();
        }
        else
        {
            fiviconomenu.setVisibility(View.GONE);
        }




        LinearLayout

        llprofesional=(LinearLayout) vista.findViewById(R.id.llprofesional);

        // A positive professional id from the arguments shows that professional's name above the
        // list.
        if (fidusuarios>0)
        {
            ((TextView) vista.findViewById(R.id.tvprofesional)).setText(ftitulousuario);

            llprofesional.setVisibility(View.VISIBLE);

            fasignadosami=esp;

        }

        return vista;
    }

    PopupMenu popupmenuficha;
    protected void configuraMenu()
    {
        // Anchors the popup to the menu icon, so the icon must be bound before this runs.
        popupmenuficha=new PopupMenu(getActivity(),fiviconomenu);

        MenuInflater inflater= popupmenuficha.getMenuInflater();

        inflater.inflate(R.menu.menu_popup_pacientes, popupmenuficha.getMenu());

        /******** Marco que no se puede filtrar solo los mios *******************/

        if (fidusuarios>0)
        {
            // Works on position 0 of the inflated menu, so reordering menu_popup_pacientes changes
            // which item is locked.
            popupmenuficha.getMenu().getItem(0).setChecked(false);
            popupmenuficha.getMenu().getItem(0).setEnabled(false);
        }
        /*****************************************************************************/


        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int idgroup  = item.getGroupId();
                int iditem  = item.getItemId();

                if (idgroup==R.id.idmenugrupoasignadosa)
                {
                    if (iditem==R.id.idasignadosami)
                    {
                        // Unchecking only takes effect when getSololosmios() is 0; otherwise the
                        // item stays checked and loads keep the restriction.
                        if (item.isChecked())
                        {
                            if(contextoApp.getSololosmios()==0)
                            {
                                item.setChecked(false);
                                fasignadosami = false;
                            }
                        }
                        else
                        {
                            item.setChecked(true);
                            fasignadosami = true;
                        }
                    }

                    // Any click in this group reloads with the progress dialog, even when the
                    // check state did not change.
                    ejecutaComando(true);

                }

                return true;
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void resultadoComando(JSONObject resultado)
    {
        super.resultadoComando(resultado);
        // Stops the pull-to-refresh spinner after the base class has handled the results,
        // including loads not started by a swipe.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public Boolean filtrable()
    {
        return ffiltrable;
    }

    @Override
    public Boolean lupafiltrable()
    {
        return flupafiltrable;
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
    public void filtro(String filtro)
    {
        // Ignores the argument; ejecutaComando reads the current filter text from the host
        // instead.
        if (filtrable())  ejecutaComando(true);
    }



    @Override
    public void actualizaProgreso(Integer percent)
    {

    }





    @Override
    public void procesoCancelado()
    {

    }


    @Override
    protected void ejecutaComandoInicio()
    {
        // The initial load shows the progress dialog.
        ejecutaComando(true);
    }


    /**
     * Parameters are added between prepararElComando and ejecutaElComando on the host. For
     * example, with the restriction on and user id 7 the call sends asignadoa "7"; with it off,
     * "0". The call also carries the filter text when filtrable and the row limit from
     * preferences.
     */
    protected void ejecutaComando(Boolean visualizarprogreso)
    {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(visualizarprogreso);

        if (filtrable())
        {
            ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        }


        if(fasignadosami)
        {
            String sidusuario = contextoApp.getIdusuarios().toString();
            ((iActividadCMD) getActivity()).addElParametro("asignadoa", sidusuario);
        }
        else
        {
            ((iActividadCMD) getActivity()).addElParametro("asignadoa", "0");
        }

        ((iActividadCMD) getActivity()).addElParametro("topregistros",new Preferencias(getActivity(), false).getTopregistros());
        ((iActividadCMD) getActivity()).ejecutaElComando(fComandoInicio,this);
    }



    @Override
    protected String getNombreTabla()
    {
        // Table name reported to the base class.
        return "pacientes";
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.getId()==R.id.lvdocumentos)
        {
            AdapterView.AdapterContextMenuInfo  info=(AdapterView.AdapterContextMenuInfo) menuInfo;

            // Looks up the long-pressed row by adapter position, so its phone fields decide which
            // items appear.
            CTFieldList registro= (CTFieldList)((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

            menu.setHeaderTitle(R.string.opciones);

            for (int i = 0;i < menuItems.length; i++)
            {
                // Messaging and mobile calls need a mobile number, and the landline call needs a
                // phone number; an item whose number is empty is left out, and every other item is
                // always added.
                if ((i==c_opcion_enviar_guaza_0) || (i==c_opcion_llamar_movil_1))
                {
                    String movil = registro.getField("movil").asString();

                    // Item id and order both equal the index, and onContextItemSelected switches
                    // on that id.
                    if (movil.length()>0)  menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                }
                else
                {
                    if(i==c_opcion_llamar_telefono_2)
                    {
                        String telefono = registro.getField("telefono").asString();

                        if (telefono.length()>0)  menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                    else
                    {
                        menu.add(R.id.lvdocumentos, i, i, menuItems[i]);
                    }
                }
            }
        }
    }




    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        String movil=null;

        // Items from other groups go to the base class.
        if (item.getGroupId()==R.id.lvdocumentos)
        {
            AdapterView.AdapterContextMenuInfo  info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            CTFieldList registro= (CTFieldList)((AdaptadorTableFieldList) getRegistros().getAdapter()).getItem(info.position);

            switch (item.getItemId())
            {
                case c_opcion_enviar_guaza_0:
                    enviarMensajeWhasap(getString(R.string.hola)+" "+registro.getField("titulo").asString());
                    break;

                case c_opcion_llamar_movil_1:
                    movil= registro.getField("movil").asString();
                    Utilidades.llamarTelefono(getActivity(),movil);
                    break;

                case c_opcion_llamar_telefono_2:
                    movil= registro.getField("telefono").asString();
                    Utilidades.llamarTelefono(getActivity(),movil);
                    break;

                case c_opcion_firmar_3:
                    // Opens the signature screen with the patient's id and title.
                    firmapaciente(registro.getField("idpacientes").asInteger(),registro.getField("titulo").toString());
                    break;
                // The documents option falls through into the record-sheet option. The shared code
                // picks a report type and report id pair, 23 and 1 for the sheet or 19 and 6
                // otherwise, and passes the patient id as IDPACIENTES.
                case c_opcion_informe_documentos_4:

                case c_opcion_informe_ficha_5:

                    int idtiposobjetoinforme,idinformes ;

                    if (item.getItemId()==c_opcion_informe_ficha_5)
                    {
                        idtiposobjetoinforme=23;
                        idinformes=1;
                    }
                    else
                    {
                        idtiposobjetoinforme=19;
                        idinformes=6;
                    }

                    Integer idpacientes=registro.getField("idpacientes").asInteger();

                    cSeleccionInforme dialogo= cSeleccionInforme.newInstance(getActivity(),idtiposobjetoinforme,idinformes,cSeleccionInforme.setParametro("IDPACIENTES",idpacientes.toString()),"",getString(R.string.paciente)+" "+registro.getField("titulo").toString(),Integer.parseInt(constantes.c_ENTIDAD_PACIENTES),idpacientes);

                    // Offers the patient's email as a recipient in the report dialog.
                    dialogo.addDestinatario(registro.getField("email").toString(),registro.getField("titulo").toString(),getString(R.string.paciente));

                    dialogo. show();
                    break;


                case c_opcion_citas_paciente_6:
                    Intent intentcitas=  new Intent(getActivity(), actividadLista.class);

                    // Opens the list activity with option 25 and the patient as the first object;
                    // the second and third objects are sent as 0 and an empty title.
                    int opcionlista=25;

                    intentcitas.putExtra("opcionlista", opcionlista);
                    intentcitas.putExtra("idobjeto",  registro.getField("idpacientes").asInteger());
                    intentcitas.putExtra("tituloobjeto", registro.getField("titulo").asString()); 
                    intentcitas.putExtra("idobjeto2",0);
                    intentcitas.putExtra("tituloobjeto2", "");
                    intentcitas.putExtra("idobjeto3",0);
                    intentcitas.putExtra("tituloobjeto3", "");

                    // Turns off the start-command flag set in the constructor before leaving for
                    // the appointment list.
                    setEjecutarComandoInicioEnOnStart(false);

                    startActivityForResult(intentcitas, 0);
                    break;

                case c_opcion_gestiondocumental_paciente_7:

                    // Shows documents for the patient entity and id; the two -1 values are passed
                    // as they stand.
                    Utilidades.muestraListaDocumentos(this, Integer.parseInt(constantes.c_ENTIDAD_PACIENTES),registro.getField("idpacientes").asInteger(),-1,-1, registro.getField("titulo").asString());
                    break;

            }
            return true;
        }
        else
       return super.onContextItemSelected(item);
    }


    /**
     * Restricts a plain-text send intent to one package and opens it through a chooser; if that
     * package is missing, a long toast is shown and nothing is sent.
     */
    private void enviarMensajeWhasap(String texto)
    {
        PackageManager pm=getActivity().getPackageManager();

        try
        {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // Lanza NameNotFoundException si WhatsApp no está instalado
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, texto);

            startActivity(Intent.createChooser(waIntent, "Compartir con:"));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Utilidades.muestraMensajeToast(getActivity(),getString(R.string.guazanoinstalado),Toast.LENGTH_LONG);
        }
    }


    private void firmapaciente(Integer idpacientes,String titulo)
    {
        Intent intent= new Intent(getActivity(), Firma.class);

        // Sends the entity code "38" and the patient id to the signature activity as strings.
        intent.putExtra("identidades","38");
        intent.putExtra("idobjeto",idpacientes.toString());
        intent.putExtra("titulo",titulo);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    protected BaseAdapter crearAdaptador()
    {


        // Binds each row with the itemlistapacientes layout and returns 0 from both icon hooks.
        return new AdaptadorTableFieldList(getActivity(),getListaRegistros(),R.layout.itemlistapacientes)


            {

                @Override
                protected int getIdIconToOK()     {  return 0;    }


                @Override
                protected int getIdImageView()    {  return 0;    }

                private int getIcono(Integer idiconoapp)   {  return 0;  }

                @Override
                protected void setViewComponentes(CTFieldList fieldList, View item)
                {
                    ((TextView) item.findViewById(R.id.tvpacientes)).setText(fieldList.getField("titulo").asString());

                    String stexto= fieldList.getField("sexo").asString();
                    ((TextView) item.findViewById(R.id.tvsexo)).setText(stexto);

                    TextView tvedadvalor=(TextView) item.findViewById(R.id.tvedad);
                    stexto= fieldList.getField("edad").asString();

                    // An empty age clears the text; otherwise "34" becomes "34" plus a space and
                    // the localized years word.
                    if (stexto.length()>0)
                    {
                        tvedadvalor.setText(fieldList.getField("edad").asString() + " " + getString(R.string.años));
                    }
                    else
                    {
                        tvedadvalor.setText(null);
                    }

                    TextView tvpersonacontacto=(TextView) item.findViewById(R.id.tvpersonacontacto);
                    stexto= fieldList.getField("personacontacto").asString();

                    if (stexto.length()>0)
                    {
                        tvpersonacontacto.setText(fieldList.getField("personacontacto").asString());
                    }
                    else
                    {
                        // Hides the whole contact-person table when there is no contact name.
                        TableLayout tl=(TableLayout) item.findViewById(R.id.idtlpersonacontacto);
                        tl.setVisibility(View.GONE);
                    }

                    ((TextView) item.findViewById(R.id.tvmovil)).setText(fieldList.getField("movil").asString());

                    // Reassigns the fragment field on every bound row, so it ends up pointing at
                    // the view of the last row bound.
                    tvidprofesional=(TextView) item.findViewById(R.id.tvidprofesional);
                    tvidprofesional.setText(fieldList.getField("usuarios").asString());

                    ImageView ivconfirmado=(ImageView)  item.findViewById(R.id.ivfirmado);


                    // The signed icon is visible only for records whose firmado field is true.
                    if (fieldList.getField("firmado").asBoolean())
                    {
                        ivconfirmado.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        ivconfirmado.setVisibility(View.GONE);
                    }
                }
                }; //fin adaptator
    }

    private void llamaMantenimiento(int opcion)
    {
    }


}
