/*
 * Dialog that lets the user pick one report from a list fetched from the server, then either
 * download it as a PDF or send it by email to chosen recipients. The report list request is sent
 * from newInstance, and the reply (like every reply) arrives through the contextoHttp listener in
 * onProcessFinish, which branches on contextoApp's current command. The selected row's order and
 * name live in fordenseleccionado and fnombrefichero, which the download and email commands read.
 * Email mode swaps the buttons for a recipient list and message panel, and the send button then
 * posts the report with only the recipients whose enviar flag is set.
 */
package com.teltemex.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.contextoHttp;
import com.teltemex.erp.bdcom.iAsyncTaskListener;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class cSeleccionInforme extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    //region Enumeraciones
    public enum informesQueHacer {
        /**
         * Passed to ejecutaComandoEmailDescarga and to the listener to say whether the report is
         * emailed or downloaded.
         */
        iqhEmail,
        iqhDescargar
    }
    //endregion

    //region Componentes
    private ImageButton btncancelar;
    private ImageButton btnemail;
    private ImageButton btndescargar;
    private ImageButton btnenviar;
    private ImageButton btnnuevoemail;
    private ListView lvdestinatarios;
    private ListView lvinformes;
    private TextView nombreinforme;
    private TextView tvmensaje;
    private EditText etmensaje;
    private EditText etasunto;
    private LinearLayout llerror;
    private LinearLayout layoutbotonesprincipales;
    private LinearLayout llenviaemail;
    //endregion

    //region Variables

    private String  fsufix = ""; //Es el sufijo a añadir en el nombre del fichero.
    private String  fasunto = ""; //El asunto con el que se enviará el correo
    private String  fnombrefichero; //Nombre del fichero que se descargará o se enviará.
    private contextoHttp ctxhttp = null;
    /**
     * Order of the selected report row; -1 means none, which makes the email and download buttons
     * show the error panel instead.
     */
    private int fordenseleccionado = -1;
    /**
     * Rows of the report list built from the server reply; each row has at least the "orden" and
     * "concepto" fields read below.
     */
    private CTTableFieldList flistaDeInformes;
    private String fparametrosInforme = "";
    private int fidentidades = 0;
    private int fidobjeto = 0;
    private iResultadoSolicitarInforme listener;
    private int fcodigo;
    private int finforme;
    /**
     * Shared by getDestinatarios and the recipients adapter, so toggling or adding an entry here
     * is what the send command uses.
     */
    private List<cDestinatarios> fListaDestinatarios = new ArrayList<>();

    //endregion


    //region Constructores
    public cSeleccionInforme(Context context) {
        super(context);
    }
    //endregion

    //region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.seleccion_informes);

        btncancelar = (ImageButton) findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);

        btnemail = (ImageButton)findViewById(R.id.btnemail);
        btnemail.setOnClickListener(this);

        btndescargar = (ImageButton)findViewById(R.id.btndescargar);
        btndescargar.setOnClickListener(this);

        btnenviar = (ImageButton)findViewById(R.id.btnenviar);
        btnenviar.setOnClickListener(this);

        btnnuevoemail = (ImageButton) findViewById(R.id.btnnuevoemail);
        btnnuevoemail.setOnClickListener(this);

        llerror = (LinearLayout) findViewById(R.id.llerror);
        llerror.setVisibility(View.GONE);

        layoutbotonesprincipales = (LinearLayout) findViewById(R.id.layoutbotonesprincipales);

        llenviaemail = (LinearLayout) findViewById(R.id.llenviaemail);

        lvinformes = (ListView) findViewById(R.id.lvinformes);
        lvinformes.setOnItemClickListener(this);

        lvdestinatarios = (ListView) findViewById(R.id.lvdestinatarios);

        nombreinforme = (TextView) findViewById(R.id.nombreinforme);

        tvmensaje = (TextView) findViewById(R.id.tvmensaje);

        tvmensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a text editor prefilled with the current message and labelled with
                // tvmensaje's text; the string handed back replaces the message.
                Utilidades.getTextoMemoPopUp(getContext(), tvmensaje.getText().toString(), etmensaje.getText().toString(), new Utilidades.OnClickListenerDialogStringResult() {
                    @Override
                    public void onClick(String str) {
                        etmensaje.setText(str);
                    }
                });
            }
        });

        etasunto = (EditText)findViewById(R.id.etasunto);

        etmensaje = (EditText)findViewById(R.id.etmensaje);

        //Traigo la plantilla de correo.
        Preferencias pref = new Preferencias(getContext(), true);
        // The message starts from the template stored in preferences, so the send check at
        // btnenviar passes unless the user clears it.
        etmensaje.setText(pref.getTextoMensajeCorreo(getContext()));

        // Called after the content is set so the dialog fills the whole screen instead of wrapping
        // its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); //resize

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btncancelar:
                dismiss();
                break;

            case R.id.btnemail:
                if (fordenseleccionado == -1) {
                    MuestraError();
                } else {
                    enviaEmail();
                }
                break;

            case R.id.btndescargar:
                if (fordenseleccionado == -1) {
                    MuestraError();
                } else {
                    descargaInforme();
                }
                break;

            case R.id.btnnuevoemail:
                addNuevoEmailDesdePopUp();
                break;

            case R.id.btnenviar:
                String strmensaje = etmensaje.getText().toString();
                // Only the message is required to be non-blank; an empty subject is still sent.
                if (strmensaje==null || strmensaje.trim().length()==0) {
                    Utilidades.muestraMensajeToast(getContext(), getContext().getString(R.string.mensajedebetenerdatos), Toast.LENGTH_LONG);
                } else {
                    ejecutaComandoEmailDescarga(informesQueHacer.iqhEmail);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Seleccion de un informe.
        AdaptadorTableFieldList adp = (AdaptadorTableFieldList) lvinformes.getAdapter();
        CTFieldList fila = (CTFieldList)adp.getItem(position);

        // A tap replaces the preselected first row, so later download or email commands use this
        // row's order and file name.
        fordenseleccionado = fila.getField("orden").asInteger();
        fnombrefichero = fila.getField("concepto").asString();
    }

    //endregion

    //region Propiedad
    public static String setParametro(String nombreParametro, String valor) {
        // Wraps a value between opening and closing tags made of the upper-cased name, e.g.
        // ("cliente", "15") gives "<CLIENTE/15/CLIENTE>".
        String res = "<" + nombreParametro.toUpperCase() + "/" + valor + "/" + nombreParametro.toUpperCase() + ">";
        return res;
    }
    //endregion

    //region Metodos Publicos
    public static cSeleccionInforme newInstance(
                            Context context,
                            int codigo,
                            int informe,
                            String parametros,
                            String sufijo,
                            String asunto,
                            int identidades,
                            int idobjeto) {
        cSeleccionInforme seldlg = new cSeleccionInforme(context);
        seldlg.fcodigo = codigo;
        seldlg.finforme = informe;
        seldlg.fparametrosInforme = parametros;
        seldlg.fsufix = sufijo;
        seldlg.fasunto = asunto;
        seldlg.fidentidades = identidades;
        seldlg.fidobjeto = idobjeto;
        // The report list request is sent here at creation, so the list fills only once the server
        // reply reaches onProcessFinish.
        seldlg.ejecutaComando();
        return seldlg;
    }

    public void addDestinatario(String email, String nombre, String tipodestinatario) {
        addDestinatario(email, nombre, tipodestinatario, false);
    }

    private void addDestinatario(String email, String nombre, String tipo, boolean condicion) {
        // Entries need a non-blank email containing "@"; otherwise the call adds nothing, with no
        // message. email, nombre and tipo must be non-null because all three are trimmed.
        if (email.trim().length()>0 && email.trim()!="null" && email.contains("@")) {
            //Si no existe lo incluyo.
            boolean existe = false;
            for (cDestinatarios dest : fListaDestinatarios) {
                // Duplicates are detected by exact, case-sensitive comparison of the trimmed
                // email, so the first entry for an address wins and its flag is kept.
                if (dest.email.equals(email.trim())) {
                    existe = true;
                    break;
                }
            }
            if (existe==false) {
                fListaDestinatarios.add(new cDestinatarios(email.trim(), nombre.trim(), tipo.trim(), condicion));
            }
        }
    }

    private void addParametroContextoHttp(String nombre, String parametro) throws Exception {
        // prepararComando always runs before these calls, so the context exists in every path
        // shown here.
        if (ctxhttp==null)
            throw new Exception(getContext().getString(R.string.ctxnoiniciazado));

        ctxhttp.addParametro(nombre, parametro);
    }

    //endregion

    //region Metodos Privados

    private String getAsunto() {
        String asunt = "";
        // A whitespace-only suffix counts as empty, e.g. subject "Invoice" with suffix "42" gives
        // "Invoice 42", and with suffix " " just "Invoice".
        if (fsufix.trim().length()>0)
            asunt = fasunto + " " + fsufix;
        else
            asunt = fasunto;
        return asunt;
    }

    private String getNombreFichero() {
        String res = "";
        if (fsufix.trim().length()>0)
            res = fnombrefichero + "_" + fsufix;
        else
            res = fnombrefichero;
        return res;
    }

    private String getDestinatarios() {
        //Cada destinatario marcado se añade como email>NOMBRE, separados por comas.

        String res = "";
        for(cDestinatarios dest : fListaDestinatarios) {
            if (dest.enviar) {
                // Each entry keeps its trailing comma, e.g. checked entries e1/n1 and e2/n2 give
                // "e1>n1,e2>n2,"; with none checked the result is "", which blocks sending.
                res += dest.email + ">" + dest.nombre + ",";
            }
        }
        return res;
    }

    protected void createContextoHttp() {
        // The listener's callbacks forward progress, cancel and finish to this dialog's private
        // handlers on the main thread.
        ctxhttp = new contextoHttp(getContext(), getUrl(), new iAsyncTaskListener() {
            @Override
            public void onInit() {
                //Procesos a realizar en el hilo principal al inicializarse la ejecución.
            }

            @Override
            public void onProgressUpdate(Integer result) {
                //Procesos a realizar en el hilo principal cuando se va actualizando el proceso.
                onProgressUpdateBar(result);
            }

            @Override
            public void onCancel() {
                //Procesos a realizar en el hilo principal cuando se cancela el proceso.
                onProcessCancel();
            }

            @Override
            public void onFinish(JSONObject result) {
                //Procesos a realizar en el hilo principal cuando se finaliza el proceso.
                onProcessFinish(result);
            }
        });

    }

    private void onProgressUpdateBar(Integer result) {

    }

    private void prepararComando() {
        // One context is reused for every command; clearing its parameters stops values from the
        // previous command leaking into the next one.
        if (ctxhttp!=null)
            ctxhttp.clearParametros();
        else
            createContextoHttp();
    }

    private void ejecutaComando() {
        prepararComando();
        try {
            // If a parameter cannot be added the error is only printed and the command below is
            // still sent.
            addParametroContextoHttp("codigo", String.valueOf(fcodigo));
            addParametroContextoHttp("informe", String.valueOf(finforme));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ctxhttp.ejecutar("334"); //Obtener la lista de informes.
    }

    private void ejecutaComandoEmailDescarga(informesQueHacer queHacemos) {
        if (fnombrefichero.trim().length()==0) {
            Utilidades.muestraMensajeToast(getContext(), getContext().getString(R.string.seleccioneopcion));
        } else {
            prepararComando();
            try {
                // Each number is zero-padded to two digits, e.g. codigo 3, informe 12, orden 5
                // give "031205"; values of 100 or more widen their part.
                String strcondicion = String.format("%02d", fcodigo) +
                                      String.format("%02d", finforme) +
                                      String.format("%02d", fordenseleccionado);
                addParametroContextoHttp("ni", strcondicion);
                addParametroContextoHttp("nf", getNombreFichero());
                addParametroContextoHttp("asunto", etasunto.getText().toString());
                Preferencias pref = new Preferencias(getContext(), true);
                addParametroContextoHttp("idempresa", pref.getIdEmpresa());
                addParametroContextoHttp("parametros", fparametrosInforme);
                addParametroContextoHttp("mensaje", etmensaje.getText().toString());
                // The department id is sent only when the app context has one.
                if (contextoApp.getIdDeparUsr()!=null)
                    addParametroContextoHttp("iddeparusr", contextoApp.getIdDeparUsr().toString());
                addParametroContextoHttp("identidades", String.valueOf(fidentidades));
                addParametroContextoHttp("idobjeto", String.valueOf(fidobjeto));
                addParametroContextoHttp("tieneadjuntos", "si");
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (queHacemos) {
                case iqhDescargar:
                    // The downloaded file takes the selected report's name plus ".pdf", without
                    // the suffix.
                    ctxhttp.ejecutarComandoDescargaInforme(fnombrefichero + ".pdf");
                    break;

                default:
                    //Tengo que obtener los destinatarios del envio de correo.
                    String emails = getDestinatarios();
                    // Email needs at least one checked recipient; otherwise a toast is shown and
                    // nothing is sent.
                    if (emails!=null && emails.length()>0) {
                        try {
                            addParametroContextoHttp("destinatarios", emails);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ctxhttp.ejecutar("780"); //Envío del informe por email.
                    } else {
                        Utilidades.muestraMensajeToast(getContext(), getContext().getString(R.string.nohaydestinatarios));
                    }
                    break;
            }
        }

    }

    private void onProcessFinish(JSONObject result) {
        //Procesos a realizar en el hilo principal cuando se finaliza el proceso.
        if (contextoApp.getHayJSON()==false) {
            return;
        }

        if (contextoApp.hayErrores()) {
            contextoApp.showAlertDialog(contextoApp.getTextoError(), getContext());
            return;
        }

        try {
            switch (contextoApp.getComandoEntrada()) {
                case "334": //Traigo la lista de informes.
                    if (contextoApp.getHayArrayJSon()) {
                        // Only the first element of the data array is read; its "infdet" content
                        // becomes the report rows.
                        JSONObject obj = contextoApp.getData().getJSONObject(0);
                        flistaDeInformes = new CTTableFieldList("infdet", null, obj);
                        if (flistaDeInformes.Count()>0) {
                            // The first row is preselected so email and download work without a
                            // tap; setAdaptador highlights row 0 to match.
                            fordenseleccionado = flistaDeInformes.getFieldByNameFromIndex(0, "orden").asInteger();
                            fnombrefichero     = flistaDeInformes.getFieldByNameFromIndex(0, "concepto").asString();
                        } else {
                            // With no rows, order -1 makes the buttons show the error panel and
                            // the empty name makes the commands show a toast.
                            fordenseleccionado = -1;
                            fnombrefichero = "";
                        }
                        setAdaptador();
                        break;
                    }
                    //Sin lista de informes continúa como una descarga.

                case "735":  //Descarga el fichero.
                    String nombrefichero = contextoApp.getNombreFicheroDescargado();
                    Utilidades.reproducirArchivoPDF(getContext(), nombrefichero, null);
                    break;

                case "780": //Envio a email
                    Utilidades.muestraMensajeToast(getContext(), getContext().getString(R.string.procesoconcluido), Toast.LENGTH_SHORT);
                    // A successful send closes the dialog; a download leaves it open.
                    this.dismiss();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any malformed field in a reply ends processing with this alert and a fixed error
            // tag.
            contextoApp.showAlertDialog(getContext().getString(R.string.errorformatojson) + " cSeleccionaInforme: error:0001", getContext());
            return;
        }

    }

    private void onProcessCancel() {
        Utilidades.muestraMensajeToast(getContext(), getContext().getString(R.string.conexiontimeout), 2);
        // A cancelled or timed-out request closes the dialog after the toast.
        this.dismiss();
    }

    private void descargaInforme() {
        if (listener!=null) {
            // The listener is told before the download command is sent, so it is notified even if
            // that command then stops at the empty-name check.
            listener.descargaEnviaemail(informesQueHacer.iqhDescargar, fcodigo, finforme, fordenseleccionado);
        }
        ejecutaComandoEmailDescarga(informesQueHacer.iqhDescargar);
    }

    private void addNuevoEmailDesdePopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.nuevoemail);
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        LinearLayout llv = new LinearLayout(getContext());
        llv.setOrientation(LinearLayout.VERTICAL);

        llv.addView(input);
        llv.setPadding(10, 10, 10, 10);

        builder.setView(llv);

        builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nuevoemail = input.getText().toString();
                // The typed text is used as both email and name, and the entry is added already
                // checked; invalid text is dropped by addDestinatario without a message.
                addDestinatario(nuevoemail, nuevoemail, "", true);
                //Refresco la lista
                adaptadorDestinatarios adp = (adaptadorDestinatarios) lvdestinatarios.getAdapter();
                adp.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    private void setAdaptadorDestinatarios() {
        // A fresh adapter over the shared list is installed each time email mode is entered.
        adaptadorDestinatarios adp = new adaptadorDestinatarios(getContext(), R.layout.select_multichoice_dos_filas, fListaDestinatarios);
        lvdestinatarios.setAdapter(adp);
        lvdestinatarios.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvdestinatarios.setItemsCanFocus(false);

        lvdestinatarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cDestinatarios dest  = (cDestinatarios) ((ArrayAdapter)lvdestinatarios.getAdapter()).getItem(position);
                // Selection is tracked in each entry's enviar flag, not the ListView's checked
                // state, and the icon is updated directly on the tapped row.
                dest.enviar = !dest.enviar;
                ImageView im = (ImageView) view.findViewById(R.id.check1);

                if (dest.enviar) {
                    im.setImageResource(R.drawable.ic_checked);
                } else {
                    im.setImageResource(R.drawable.ic_unchecked);
                }
            }
        });
    }

    private void enviaEmail() {
        // Switches to email mode: report list and download/email buttons hidden, send panel and
        // button shown, subject filled from getAsunto.
        setAdaptadorDestinatarios();
        btndescargar.setVisibility(View.GONE);
        btnemail.setVisibility(View.GONE);
        lvinformes.setVisibility(ListView.GONE);
        btnenviar.setVisibility(View.VISIBLE);
        nombreinforme.setText(fnombrefichero);
        etasunto.setText(getAsunto());
        llenviaemail.setVisibility(View.VISIBLE);
        // Only reached after a report is selected, so the order passed is never -1; the listener
        // is told on entering email mode, before anything is sent.
        if (listener!=null)
            listener.descargaEnviaemail(informesQueHacer.iqhEmail, fcodigo, finforme, fordenseleccionado);
    }

    private void MuestraError() {
        // Shows the "select a report" error panel that onCreate hid.
        llerror.setVisibility(View.VISIBLE);
    }

    private void setAdaptador() {
        AdaptadorTableFieldList adp = new AdaptadorTableFieldList(getContext(), flistaDeInformes, android.R.layout.simple_list_item_activated_1) {
            @Override
            protected void setViewComponentes(CTFieldList registro, View vista) {
                TextView tv = (TextView)vista.findViewById(android.R.id.text1);
                // Each row shows the report's "concepto", the same field used as the file name.
                String texto = registro.getField("concepto").asString();
                tv.setText(texto);
                tv.setPadding(5, 5, 5, 5);
            }

            @Override
            protected int getIdIconToOK() {
                return 0;
            }

            @Override
            protected int getIdImageView() {
                return 0;
            }
        };

        lvinformes.setAdapter(adp);
        // Highlights the first row to match the preselection made when the list arrives; the
        // activated layout shows this state.
        lvinformes.setItemChecked(0, true);

    }

    protected String getUrl() {
        // Protected, so a subclass can post the commands to a different endpoint.
        return "iaerptabcmd.php";
    }

    //endregion

    //region Clases Privadas
    protected class adaptadorDestinatarios extends ArrayAdapter {

        public adaptadorDestinatarios(Context context, int resource, List objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are recycled when Android passes a convertView and inflated only when it is
            // null.
            if (view==null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.select_multichoice_dos_filas, parent, false);
            }

            cDestinatarios dest = (cDestinatarios)getItem(position);

            TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
            TextView tv2 = (TextView) view.findViewById(android.R.id.text2);

            // A blank recipient type shows just the name; otherwise "type: name", e.g. "Client:
            // n1".
            if (dest.tipodestinatario.trim().length()==0)
                tv1.setText(dest.nombre);
            else
                tv1.setText(dest.tipodestinatario + ": " + dest.nombre);

            tv2.setText(dest.email);

            ImageView im = (ImageView) view.findViewById(R.id.check1);
            // The icon is redrawn from enviar on every bind, so recycled rows never show another
            // entry's state.
            if (dest.enviar) {
                im.setImageResource(R.drawable.ic_checked);
            } else {
                im.setImageResource(R.drawable.ic_unchecked);
            }

            return view;
        }

    }

    public class cDestinatarios {

        public String email;
        public String nombre;
        public String tipodestinatario;
        /**
         * True when the recipient is to be included by getDestinatarios.
         */
        public boolean enviar = false;

        public cDestinatarios(String email, String nombre, String tipodestinatario, boolean enviar) {
            this.email           = email;
            this.nombre          = nombre;
            this.tipodestinatario= tipodestinatario;
            this.enviar          = enviar;
        }
    }
    //endregion

    //region Eventos y Delagados


    public void setListener(iResultadoSolicitarInforme thelistener) {
        // Optional; with no listener set, download and email still run.
        this.listener = thelistener;
    }

    //Dispara al descargar o enviar por email el informe seleccionado.
    public interface iResultadoSolicitarInforme {
        void descargaEnviaemail(informesQueHacer queHacer, int codigo, int informe, int orden);
    }

    //endregion

}
