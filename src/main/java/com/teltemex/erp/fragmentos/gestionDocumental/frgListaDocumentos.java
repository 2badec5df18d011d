/*
 * Shows the document-management records linked to an entity and object, plus an optional
 * sub-entity and sub-object, and lets the user download a version of a document. Each server
 * request goes through the host activity's iActividadCMD interface: prepare, add parameters, then
 * run a numbered command with this fragment as the callback. Every reply arrives in
 * resultadoComando, which picks a branch from the incoming command code held in contextoApp. Code
 * 723 opens a downloaded file, 724 shows a version picker, and any other code is treated as the
 * document list and fills the entity header. Tapping a row stores the chosen ids in fields that
 * later replies read, and a successful return from the new-document screen reloads the list.
 */
package com.teltemex.erp.fragmentos.gestionDocumental;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadGD;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the base list fragment's hooks and also serves as the list's item-click and
 * swipe-refresh listener.
 */
public class frgListaDocumentos extends frgBaseIFragmentoCMDListView implements
        AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {

    //Atributos
    private EditText tvfiltro;
    private ImageView iviconocancelarfiltro;
    private ImageView ivbuscarfiltro;
    private TextView tventidad;
    private TextView tvsubentidad;
    private LinearLayout layoutsubentidad;

    /**
     * A value of -1 means "not given"; these ids keep -1 when the fragment has no arguments
     * bundle.
     */
    private int identidades=-1;
    private int idobjeto=-1;
    private int idsubentidades=-1;
    private int idsubobjeto=-1;
    /**
     * Set when a row is tapped and then sent as the parameter of command 724.
     */
    private int idgddocumentos=-1;
    /**
     * Holds the version chosen for download; the 723 branch of resultadoComando reads it when the
     * file arrives.
     */
    private int idgdversiondoc=-1;
    /**
     * Read from an optional tituloobjeto argument and forwarded to actividadGD as the titulo
     * extra.
     */
    private String tituloobjeto;
    /**
     * When true, the new-document button's frame is hidden in onCreateView.
     */
    private boolean fsololectura=false;

    /**
     * Rebuilt from the first element of each list reply; configuraEntidades uses it to fill the
     * header.
     */
    private CTTableFieldList flistaEntidades;
    /**
     * Rebuilt from the first element of each 724 reply and used as the source of the version
     * picker.
     */
    private CTTableFieldList flistaVersionesDoc;

    private ListView flistadocumentos;
    private Button btnnuevoregistro;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The ids go into the arguments bundle so they survive fragment recreation; the read-only flag
     * is stored under "mtosolover", the same key onCreate reads it back from.
     */
    public static frgListaDocumentos newInstance(int pidentidades,
                                                 int pidobjeto,
                                                 int pidsubentidades,
                                                 int pidsuboobjeto,

                                                 boolean psololectura) {
        frgListaDocumentos fragment = new frgListaDocumentos();
        Bundle args = new Bundle();

        args.putInt("identidades", pidentidades);
        args.putInt("idobjeto", pidobjeto);
        args.putInt("idsubentidades", pidsubentidades);
        args.putInt("idsubobjeto", pidsuboobjeto);
        args.putBoolean("mtosolover",psololectura);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, every id keeps its -1 default and fsololectura stays false.
        if (getArguments() != null) {
            identidades=getArguments().getInt("identidades");
            idobjeto=getArguments().getInt("idobjeto");

            idsubentidades=getArguments().getInt("idsubentidades");
            idsubobjeto=getArguments().getInt("idsubobjeto");
            tituloobjeto=getArguments().getString("tituloobjeto");
            fsololectura=getArguments().getBoolean("mtosolover");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listadocumentos, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        layoutsubentidad=(LinearLayout)view.findViewById(R.id.layoutsubentidad);

        tventidad=(TextView)view.findViewById(R.id.tventidad);
        tvsubentidad=(TextView)view.findViewById(R.id.tvsubentidad);

        LinearLayout llcabecera=(LinearLayout)view.findViewById(R.id.llcabecera);
        // This header block is hidden in every case.
        llcabecera.setVisibility(View.GONE);

        // Hides the sub-entity row when idsubobjeto is 0 or the -1 default.
        if (idsubobjeto<1)
            layoutsubentidad.setVisibility(View.GONE);

        flistadocumentos=(ListView)view.findViewById(R.id.lvdocumentos);
        flistadocumentos.setOnItemClickListener(this);

        // Gives the ListView to the base class; onItemClick later gets it back through
        // getRegistros to reach the adapter.
        setRegistros(flistadocumentos);

        btnnuevoregistro = (Button)view.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muestraNuevoDocumentoGestionDocumental();

            }
        });

        //filtro
        tvfiltro = (EditText)view.findViewById(R.id.tvfiltro);

        iviconocancelarfiltro=(ImageView)view.findViewById(R.id.iviconocancelarfiltro);

        iviconocancelarfiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The filter text is cleared before the reload, so ejecutaComando sends an empty
                 // filter.
                 tvfiltro.setText(null);
                 ejecutaComando(true);

            }
        });

        ivbuscarfiltro = (ImageView) view.findViewById(R.id.ivbuscarfiltro);

        ivbuscarfiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs command 722 again with whatever text the filter box now holds.
                ejecutaComando(true);
            }
        });

        // Read-only mode hides the whole frame around the button, not just the button.
        if (fsololectura) {
            FrameLayout lynuevoregistro = (FrameLayout) view.findViewById(R.id.lynuevoregistro);
            lynuevoregistro.setVisibility(View.GONE);
        }
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * All four capability hooks report false; filtering is done through tvfiltro and
     * ejecutaComando instead.
     */
    @Override
    public Boolean filtrable() {
        return false;
    }

    @Override
    public Boolean lupafiltrable() {
        return false;
    }

    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Boolean borrable() {
        return false;
    }


    /**
     * Runs only when contextoApp reports a JSON array and the activity reports no errors;
     * otherwise the reply is ignored and only the title and spinner steps below run.
     */
    @Override
    public void resultadoComando(JSONObject presultado) {
        if (contextoApp.getHayJSON()&&contextoApp.getHayArrayJSon()&&!((iActividadCMD)getActivity()).hayErrores()) {

            String fcomando=contextoApp.getComandoEntrada();
                switch (fcomando) {
                    // The downloaded file is opened together with idgdversiondoc, so that field
                    // must have been set before the download started.
                    case "723":
                     String fnombreFichero=contextoApp.getNombreFicheroDescargado();
                     Utilidades.reproducirArchivoGestionDocumental(getActivity(),fnombreFichero,idgdversiondoc);
                    break;
                    case "724":
                        try {
                            // Only the first element of the data array is used as the version
                            // table.
                            JSONObject jdata = contextoApp.getData().getJSONObject(0);
                            flistaVersionesDoc = new CTTableFieldList("gdversiondoc", null, jdata);
                             mostrarListaVersionesParaDescargar();

                        } catch (JSONException e) {
                            e.printStackTrace();
                    }
                    break;
                    // Every other command code, including the 722 list, first goes to the base
                    // class and then builds the header table.
                    default:
                        super.resultadoComando(presultado);
                        try {
                            JSONObject jdata = contextoApp.getData().getJSONObject(0);
                            // If parsing throws, the exception is swallowed and flistaEntidades
                            // keeps its previous value, which is null on the first load.
                            flistaEntidades = new CTTableFieldList("entidades", null, jdata);
                        } catch (JSONException e) {

                        }
                        // When configuraEntidades fails it has already shown its own error, and
                        // this then shows the JSON-format error as well.
                        if (!configuraEntidades()) {
                            ((iActividadCMD) getActivity()).muestraFragmentoError(getString(R.string.errorformatojson));
                        }
                        break;
                }


          }
        // The title and spinner reset run after every reply, including ignored ones, so a
        // pull-to-refresh spinner always stops.
        getActivity().setTitle(getResources().getString(R.string.gestiondocumental));
        //***Paramos la animación de carga
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Fills the header from row 0 as "value - value"; for example, entidades "Obra" with objeto
     * "A12" shows "Obra - A12". The sub-entity text is filled even when its row is hidden. Returns
     * false only when no entity table exists.
     */
    private boolean configuraEntidades() {
        if (flistaEntidades != null) {
            tventidad.setText(flistaEntidades.getFieldByNameFromIndex(0, "entidades").asString()+" - "+
                    flistaEntidades.getFieldByNameFromIndex(0, "objeto").asString());
            tvsubentidad.setText(flistaEntidades.getFieldByNameFromIndex(0, "subentidades").asString()+" - "+
                    flistaEntidades.getFieldByNameFromIndex(0, "subobjeto").asString());

        } else {
            mostrarMensajeNoEntidades();
            return false;
        }
        return true;
    }


    private void mostrarMensajeNoEntidades() {
        ((iActividadCMD) getActivity()).muestraFragmentoError(getString(R.string.sinentidadparamostrar));
    }

    /**
     * Startup hook: loads the list with the progress dialog shown.
     */
    @Override
    protected void ejecutaComandoInicio() {

        ejecutaComando(true);
    }


    /**
     * Sends all four ids, including any -1 defaults, plus the filter text; parameters must be
     * added after prepararElComando and before ejecutaElComando.
     */
    protected void ejecutaComando(Boolean mostrarprogreso) {
        ((iActividadCMD)getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).showProgressDialog(mostrarprogreso);
        ((iActividadCMD)getActivity()).addElParametro("identidades",String.valueOf(identidades));
        ((iActividadCMD)getActivity()).addElParametro("idobjeto",String.valueOf(idobjeto));
        ((iActividadCMD)getActivity()).addElParametro("idsubentidades",String.valueOf(idsubentidades));
        ((iActividadCMD)getActivity()).addElParametro("idsubobjeto",String.valueOf(idsubobjeto));

        // tvfiltro is null until onCreateView has run, and in that case an empty filter is sent.
        String cadenafiltro=tvfiltro!=null?tvfiltro.getText().toString():"";
        ((iActividadCMD)getActivity()).addElParametro("filtro",cadenafiltro);
        ((iActividadCMD)getActivity()).ejecutaElComando("722",this);
    }

    /**
     * Left empty because the filter text is read straight from tvfiltro when the command is built.
     */
    @Override
    public void filtro(String cadenafiltro) {

    }

    /**
     * Table name the base class asks for.
     */
    @Override
    protected String getNombreTabla() {
        return "gddocumentos";
    }

    /**
     * Requests the versions of one document without a progress dialog; the reply goes to the 724
     * branch of resultadoComando.
     */
    private void ejecutaComando724(int pidgddocumentos) {
        ((iActividadCMD)getActivity()).prepararElComando();
        ((iActividadCMD)getActivity()).showProgressDialog(false);
        ((iActividadCMD)getActivity()).addElParametro("idgddocumentos",String.valueOf(pidgddocumentos));
        ((iActividadCMD)getActivity()).ejecutaElComando("724", this);
    }

    /**
     * Builds the row adapter over the base class's record list; each row shows title, creation
     * date, version, copy count, notes and an icon.
     */
    @Override
    protected BaseAdapter crearAdaptador() {
        AdaptadorTableFieldList fadaptador=new AdaptadorTableFieldList(getActivity(),getListaRegistros(), R.layout.itemlistadocumentos) {

            @Override
            protected void setViewComponentes(CTFieldList pRegistro, View pView) {

                TextView ftitulo=(TextView)pView.findViewById(R.id.tvtitulo);
                TextView ffechadocumento=(TextView)pView.findViewById(R.id.tvfechadocumento);
                TextView fversion=(TextView)pView.findViewById(R.id.tvversion);
                TextView fobservaciones=(TextView)pView.findViewById(R.id.tvobservaciones);
                ImageView fiviconodocumento=(ImageView)pView.findViewById(R.id.iviconodocumento);
                TextView fnumeroversiones=(TextView)pView.findViewById(R.id.numeroversiones);

                ftitulo.setText(pRegistro.getField("titulo").asString());
                ffechadocumento.setText(pRegistro.getField("fechacrea").asDateString(getActivity()));

                Boolean fsinfichero=false;
                // A blank version means the document has no file: the row shows the "no file"
                // text, a count of 0 and the no-file icon.
                if (pRegistro.getField("version").asString().trim().equals("")) {
                    fversion.setText(getString(R.string.sinfichero));
                    fnumeroversiones.setText("0");
                    fsinfichero=true;
                }
                else {
                    // The version is shown as "version.revision"; for example, version 2 with
                    // revision 3 shows "2.3".
                    fversion.setText(pRegistro.getField("version").asString() + "." + pRegistro.getField("revision").asString());
                    fnumeroversiones.setText(pRegistro.getField("numerocopias").asString());
                }
                fobservaciones.setText(pRegistro.getField("observaciones").asString());

                // An esimagen value of 1 selects the image icon and any other value the general
                // icon; the value is ignored when there is no file.
                int fesimagen=pRegistro.getField("esimagen").asInteger();
                if (fsinfichero)
                    fiviconodocumento.setImageResource(R.drawable.ic_documentosgeneralsinfichero);
                else {
                    if (fesimagen == 1)
                        fiviconodocumento.setImageResource(R.drawable.ic_documentoimagen);
                    else
                        fiviconodocumento.setImageResource(R.drawable.ic_documentosgeneral);
                }

            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

        };
        return fadaptador;
    }


    /**
     * The id extra is the sub-object when it is positive, otherwise the object; for example,
     * idobjeto 8 with idsubobjeto -1 sends id 8.
     */
    private void muestraNuevoDocumentoGestionDocumental() {
        Intent fintent=new Intent(getActivity(), actividadGD.class);
        fintent.putExtra("identidades",identidades);
        fintent.putExtra("idobjeto",idobjeto);
        fintent.putExtra("idsubentidades",idsubentidades);
        fintent.putExtra("idsubobjeto",idsubobjeto);

        fintent.putExtra("titulo",tituloobjeto);
        if (idsubobjeto>0)
            fintent.putExtra("id",idsubobjeto);
        else
            fintent.putExtra("id",idobjeto);

        // Request code 33 is the one onActivityResult checks for.
        startActivityForResult(fintent,33);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 33 reloads the list, quietly and without a progress
        // dialog.
        if (Activity.RESULT_OK==resultCode) {
            if (33==requestCode) {
             ejecutaComando(false);
            }
        }
    }


    /**
     * Turns the spinner on and reloads without a dialog; resultadoComando turns the spinner off.
     */
    @Override
    public void onRefresh() {
        //***Iniciamos animación de carga
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdaptadorTableFieldList padaptador=(AdaptadorTableFieldList)getRegistros().getAdapter();
        CTFieldList fregistro=(CTFieldList)padaptador.getItem(position);


        // Stored first because the 724 request in the default branch below uses it.
        idgddocumentos=fregistro.getField("idgddocumentos").asInteger();

        int fnumeroversiones=fregistro.getField("numerocopias").asInteger();

        // Branches on numerocopias: 0 shows a toast, 1 goes straight to the download prompt, and
        // any other value, including negatives, fetches the version list.
        switch (fnumeroversiones) {
            case 0:
                Utilidades.muestraMensajeToast(getActivity(),getString(R.string.notieneversiones),1);
                break;
            case 1://Solo tenemos una versión del documento

                // With a single version, the row itself carries the version id and file name, so
                // no extra request is needed.
                idgdversiondoc=fregistro.getField("idgdversiondoc").asInteger();

                // A version id that is not positive means there is no file, and a toast is shown
                // instead.
                if (idgdversiondoc>0)
                    descargaFicheroVersion(idgdversiondoc,fregistro.getField("nombrefichero").asString());
                else
                    Utilidades.muestraMensajeToast(getActivity(),getString(R.string.ficheronoexiste),1);
                break;
            default://Tenemos más de una versión del documento

                ejecutaComando724(idgddocumentos);

                break;

        }

    }


    /**
     * Asks for confirmation before downloading. Accept sends the version id and hands the file
     * name to the activity's download command, with this fragment as the callback. Cancel only
     * closes the dialog.
     */
    private void descargaFicheroVersion(final int pidgdversiondocadescargar,final String pnombreArchivo) {
        //creamos el objeto
        AlertDialog.Builder fDialog=new AlertDialog.Builder(getActivity());

        fDialog.setTitle(R.string.version);
        fDialog.setIcon(R.drawable.ic_descargar);

        fDialog.setMessage(R.string.quieredescargarlaversion);
        fDialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int which) {
                pDialog.dismiss();
            }
        });

        fDialog.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int which) {

                ((iActividadCMD)getActivity()).prepararElComando();

                //Mostramos el dialogo de progreso
                ((iActividadCMD)getActivity()).showProgressDialog(true);
                //preparamos el comando a ejecutar

                ((iActividadCMD)getActivity()).addElParametro("idgdversiondoc",String.valueOf(pidgdversiondocadescargar));
                ((iActividadCMD)getActivity()).ejecutaComandoDescargaArchivoGestionDocumental(pnombreArchivo,frgListaDocumentos.this);
            }

        });

        fDialog.show();

    }


    /**
     * Shows the versions from the last 724 reply in a dialog. The user taps a row, then Accept
     * runs the same checks as the single-version path before starting the download.
     */
    private void mostrarListaVersionesParaDescargar() {

        final AdaptadorTableFieldList fadaptador=new AdaptadorTableFieldList(getActivity(),flistaVersionesDoc, R.layout.itemlistagenericos_icono) {
            @Override
            protected void setViewComponentes(CTFieldList pRegistro, View pView) {

                TextView ftitulo=(TextView)pView.findViewById(R.id.tvtitulo);
                ImageView fiviconodocumento=(ImageView)pView.findViewById(R.id.ivicono);
                ftitulo.setText(pRegistro.getField("titulo").asString());

                int fesimagen=pRegistro.getField("esimagen").asInteger();

                if (fesimagen == 1)
                    fiviconodocumento.setImageResource(R.drawable.ic_documentoimagen);
                else
                    fiviconodocumento.setImageResource(R.drawable.ic_documentosgeneral);
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

        };



        AlertDialog.Builder fDialog=new AlertDialog.Builder(getActivity());
        // A one-element array lets the anonymous listeners update the selection through a final
        // reference; -1 means nothing is picked yet, and Accept then does nothing.
        final int[] fposicion=new int[1];
        fposicion[0]=-1;


        fDialog.setIcon(R.drawable.ic_documentosgeneral);
        fDialog.setTitle(R.string.version);

        fDialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog, int which) {
                pDialog.dismiss();
            }
        });

        fDialog.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface pDialog, int which) {
                if (fposicion[0]>-1) {
                    CTFieldList fregistro = (CTFieldList) fadaptador.getItem(fposicion[0]);
                    idgdversiondoc = fregistro.getField("idgdversiondoc").asInteger();
                    if (idgdversiondoc>0)
                        descargaFicheroVersion(idgdversiondoc,fregistro.getField("nombrefichero").asString());
                    else
                        Utilidades.muestraMensajeToast(getActivity(),getString(R.string.ficheronoexiste),1);
                }
            }
        });

        // The builder places the adapter into the dialog's list; this click callback does nothing
        // because the list's item listener is replaced after create.
        fDialog.setAdapter(fadaptador, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { /*** No hay nada que hacer*/ } });



        // The dialog must be created before getListView is called, since the list exists only
        // after create.
        AlertDialog falert=fDialog.create();


        ListView flistavie=falert.getListView();
        flistavie.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Replacing the item listener the builder installed keeps a tap from closing the dialog;
        // the tap only records the position and marks the row as selected.
        flistavie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fposicion[0]=position;
                view.setSelected(true);
            }
        });


        falert.show();
    }

    /**
     * Progress and cancel callbacks from the command layer need no action here.
     */
    @Override
    public void actualizaProgreso(Integer progreso) {

    }

    @Override
    public void procesoCancelado() {

    }
}
