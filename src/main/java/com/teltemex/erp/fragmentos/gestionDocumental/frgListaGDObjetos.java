/*
 * Shows a pull-to-refresh, filterable list of document-management objects fetched by a backend
 * command, and lets the user create new objects through a dialog. Every request goes through the
 * hosting activity, which must implement iActividadCMD: the command is prepared, parameters are
 * added (always including the activity's current filter), and then command "750" (list) or "751"
 * (create) is executed with this fragment as the receiver. Replies arrive in resultadoComando,
 * which passes them to the superclass handler only when JSON array data is present and the
 * activity reports no errors. Tapping a row opens the documents attached to that object.
 */
package com.teltemex.erp.fragmentos.gestionDocumental;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

public class frgListaGDObjetos extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView flistaregistros;
    private Button btnnuevoregistro;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Id of the most recently tapped row, set in onItemClick from its "idgdobjetos" field.
     */
    private Integer idgdobjetos;
    /**
     * These three fields are rebuilt each time the creation dialog is built, so they always point
     * at the latest dialog's inputs; they stay null until nuevoObjeto has run once.
     */
    private EditText observaciones;
    private EditText titulo;
    private EditText abreviatura;

    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static frgListaGDObjetos newInstance() {
        frgListaGDObjetos fragment = new frgListaGDObjetos();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_listadogdobjetos, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);


        flistaregistros = (ListView) view.findViewById(R.id.lvregistros);
        flistaregistros.setOnItemClickListener(this);
        // Hands the list view to the superclass; onItemClick later reads the adapter back through
        // getRegistros.
        setRegistros(flistaregistros);

        btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);
        btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nuevoObjeto();
            }
        });

        return view;
    }

    /**
     * Opens a cancelable creation dialog; OK sends the create command without a progress dialog,
     * and Cancel only closes it.
     */
    private void nuevoObjeto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(true)
                .setTitle(R.string.objetosgestiondocumental)
                .setMessage(R.string.nuevo)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        ejecutaComandoNuevoObjeto(false);
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // The form is built before show, so titulo, abreviatura and observaciones already exist
        // when OK is pressed.
        LinearLayout layout = getTituloObservaciones();
        builder.setView(layout);
        builder.show();
    }

    /**
     * Builds a vertical form of label and input pairs (title, abbreviation, notes) and stores the
     * inputs in the fields that ejecutaComandoNuevoObjeto reads.
     */
    private LinearLayout getTituloObservaciones() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setPadding(20,20,20,20);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView lblTitulo = new TextView(getActivity());
        lblTitulo.setText(R.string.titulo);
        titulo = new EditText(getActivity());
        titulo.setInputType(InputType.TYPE_CLASS_TEXT);

        TextView lblAbreviatura = new TextView(getActivity());
        lblAbreviatura.setText(R.string.abreviatura);
        abreviatura = new EditText(getActivity());
        abreviatura.setInputType(InputType.TYPE_CLASS_TEXT);

        TextView lblOservaciones = new TextView(getActivity());
        lblOservaciones.setText(R.string.observaciones);
        observaciones = new EditText(getActivity());
        // Notes accept several lines, and the box is sized to four lines.
        observaciones.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        observaciones.setLines(4);

        linearLayout.addView(lblTitulo);
        linearLayout.addView(titulo);
        linearLayout.addView(lblAbreviatura);
        linearLayout.addView(abreviatura);
        linearLayout.addView(lblOservaciones);
        linearLayout.addView(observaciones);

        return linearLayout;
    }

    /**
     * A title that is empty or only whitespace sends nothing and shows a toast built from two
     * string resources instead.
     */
    protected void ejecutaComandoNuevoObjeto(Boolean mostrarprogreso) {
        String ltitulo = titulo.getText().toString();
        if (ltitulo.trim().length() > 0) {
            String labreviatura = abreviatura.getText().toString();
            // Without an abbreviation, the first 10 characters of the title are used
            if (labreviatura.trim().length() == 0) {
                labreviatura = ltitulo;
                // Cut from the untrimmed title, so leading spaces count: a 17-character title
                // gives substring(0, 10), while a 6-character title leaves x at 6 and keeps it
                // whole.
                int x = labreviatura.length();
                if (x > 10) x = 10;
                labreviatura = labreviatura.substring(0, x);
            }
            ((iActividadCMD) getActivity()).prepararElComando();
            ((iActividadCMD) getActivity()).showProgressDialog(mostrarprogreso);
            ((iActividadCMD) getActivity()).addElParametro("titulo", ltitulo);
            ((iActividadCMD) getActivity()).addElParametro("abreviatura", labreviatura);
            ((iActividadCMD) getActivity()).addElParametro("observaciones", observaciones.getText().toString());
            ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
            ((iActividadCMD) getActivity()).ejecutaElComando("751", this);
        } else {
            Utilidades.muestraMensajeToast(getActivity(), getString(R.string.titulo)+" "+getString(R.string.debecontenervalor));
        }
    }

    /**
     * Sends list command "750" with only the filter parameter; it is used at start (with
     * progress), on pull-to-refresh and on filter changes (both without progress).
     */
    protected void ejecutaComando(Boolean mostrarprogreso) {
        ((iActividadCMD) getActivity()).prepararElComando();
        ((iActividadCMD) getActivity()).showProgressDialog(mostrarprogreso);
        ((iActividadCMD) getActivity()).addElParametro("filtro", ((iActividadCMD) getActivity()).getFiltro());
        ((iActividadCMD) getActivity()).ejecutaElComando("750", this);
    }

    @Override
    protected void ejecutaComandoInicio() {
        ejecutaComando(true);
    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public void onRefresh() {
        // The spinner is turned off again in resultadoComando.
        swipeRefreshLayout.setRefreshing(true);
        ejecutaComando(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The cast relies on crearAdaptador returning an AdaptadorTableFieldList.
        AdaptadorTableFieldList aux = (AdaptadorTableFieldList) getRegistros().getAdapter();
        CTFieldList registro = (CTFieldList) aux.getItem(i);
        idgdobjetos = registro.getField("idgdobjetos").asInteger();
        // Opens the document list for the tapped object, passing its id and title.
        Utilidades.muestraListaDocumentos(this, 33, idgdobjetos, -1,-1,registro.getField("titulo").asString());
    }

    @Override
    public void actualizaProgreso(Integer id) {

    }

    /**
     * Filtering is switched on here and in lupafiltrable; editing and deleting rows are switched
     * off.
     */
    @Override
    public Boolean filtrable() {
        return true;
    }

    @Override
    public Boolean lupafiltrable() {
        return true;
    }

    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Boolean borrable() {
        return false;
    }

    @Override
    public void filtro(String filtro) {
        ejecutaComando(false);
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        // Each row shows the title, then the abbreviation and object type joined by a space, then
        // the notes.
        return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistagdobjetos) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View view) {
                TextView lbtitulo = (TextView) view.findViewById(R.id.tvtitulo);
                TextView lbtipoobjeto = (TextView) view.findViewById(R.id.tvtipoobjeto);
                TextView lblobservaciones = (TextView) view.findViewById(R.id.tvobservaciones);

                lbtitulo.setText(registro.getField("titulo").asString());
                lbtipoobjeto.setText(registro.getField("abreviatura").asString()+" "+registro.getField("gdtipoobjetos").asString());
                lblobservaciones.setText(registro.getField("observaciones").asString());
            }

            @Override
            protected int getIdImageView() {
                // Both this and getIdIconToOK return 0 as their resource ids.
                return 0;
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }
        };
    }

    @Override
    public void resultadoComando(JSONObject resultado) {
        // The reply reaches the superclass only when contextoApp reports both JSON and a JSON
        // array and the activity reports no errors; otherwise the list keeps its previous rows.
        if ((contextoApp.getHayJSON() && contextoApp.getHayArrayJSon()) && (!(((iActividadCMD)getActivity()).hayErrores()))) {
            super.resultadoComando(resultado);
        }
        // These steps run for every reply, including failed ones, so the title is restored and the
        // refresh spinner stops either way.
        getActivity().setTitle(getResources().getString(R.string.objetosgestiondocumental));
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected String getNombreTabla() {
        // Table name that this fragment gives the superclass.
        return "gdobjetos";
    }
}
