/*
 * Shows a local image file in an ImageViewAnotaciones so the user can view, add, edit and delete
 * the annotations of one document version, or send the image as an overwrite, a new version or a
 * new attachment. onCreate reads the version id and file path from the intent, checks that the
 * file exists and is an image, then hands it to the view and registers this activity as its
 * listener. The view calls back through the IViewAnotaciones methods, and each one builds a
 * request with prepararComando, addParametroContextoHttp and executeCommand. Every reply arrives
 * in onProcessFinish, which either rebuilds the annotation list from the returned JSON or closes
 * the screen. The mode held by the view decides which toolbar buttons configuraBotones shows.
 */
package com.teltemex.erp.actividadesErp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltemex.components.ImageViewAnotaciones;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.contextoApp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Muestra el visor de imagenes con las anotaciones de la versión
 */
public class actividadVisorImagenes extends actividadBase implements ImageViewAnotaciones.IViewAnotaciones {

    /**
     * Custom view that draws the image and its annotations; it holds the current mode and the
     * show/hide and add flags, which the buttons below toggle and then read back.
     */
    private ImageViewAnotaciones ivvisorimagen;
    private RelativeLayout llprincipal;
    private LinearLayout llbarra;
    private Spinner spcolor;
    private ImageButton btnrefresh;
    private ImageButton btnmostrarocultar;
    private ImageButton btnaddanotaciones;
    private ImageButton btnsobreescribir;
    private ImageButton btnnuevaversion;
    private ImageButton btnnuevoadjunto;
    /**
     * Annotations from the last successful load, add, edit or delete reply; it is reset to null at
     * the start of every onProcessFinish, so a failed reply leaves no stale list.
     */
    private CTTableFieldList flistaAnotaciones;
    /**
     * Id of the document version sent with every request; it stays 0 when the intent has no
     * idgdversiondoc extra.
     */
    private int idgdversiondoc;
    /**
     * Title and observations read from the last accepted form dialog and sent by ejecutaComando.
     */
    private String ftitulo;
    private String fobservaciones;
    /**
     * Path of the local file to display, taken from the fichero extra.
     */
    private String nombrearchivo;
    private ImageView fiviconomenu;
    PopupMenu popupmenuficha;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actividad_visor_imagenes);

        llprincipal = (RelativeLayout) this.findViewById(R.id.llprincipal);
        llbarra = (LinearLayout) this.findViewById(R.id.llbarra);

        // The toolbar stays hidden until the file has been checked and loaded as an image further
        // down.
        llbarra.setVisibility(View.GONE);

        spcolor = (Spinner) findViewById(R.id.spcolor);
        String[] arrayspin = getResources().getStringArray(R.array.array_colores_firma);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrayspin);
        spcolor.setAdapter(adapter);
        // Starts on the third entry of the color array (index 2).
        spcolor.setSelection(2);
        spcolor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is passed unchanged, so the order of array_colores_firma is the
                // color index that changeColor receives.
                cambiaColor(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, the first color (index 0) is used.
                cambiaColor(0);
            }
        });

        btnrefresh = (ImageButton) findViewById(R.id.btnrefresh);
        // Hidden at start; configuraBotones shows it only in the dibujando mode.
        btnrefresh.setVisibility(View.GONE);
        btnrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivvisorimagen.refreshImage();
            }
        });

        btnmostrarocultar = (ImageButton) findViewById(R.id.btnmostrarocultar);
        btnmostrarocultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read back from the view after toggling, so the icon follows
                // whatever the view decided rather than a local flag.
                ivvisorimagen.setOcultarMostrarAnotaciones();
                if (ivvisorimagen.getmostrandoAnotaciones()) {
                    btnmostrarocultar.setImageResource(R.drawable.ic_notashide);
                } else {
                    btnmostrarocultar.setImageResource(R.drawable.ic_notasshow);
                }
            }
        });

        btnaddanotaciones = (ImageButton) findViewById(R.id.btnaddanotaciones);
        btnaddanotaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the show/hide button: toggle in the view, then pick the icon
                // from the resulting add flag.
                ivvisorimagen.setAddAnotaciones();
                if (ivvisorimagen.getAddAnotaciones()) {
                    btnaddanotaciones.setImageResource(R.drawable.ic_cancel);
                } else {
                    btnaddanotaciones.setImageResource(R.drawable.ic_accepted);
                }
            }
        });

        // The three upload buttons start hidden; configuraBotones shows them only in the subiendo
        // mode.
        btnsobreescribir = (ImageButton) findViewById(R.id.btnsobreescribir);
        btnsobreescribir.setVisibility(View.GONE);
        btnnuevaversion = (ImageButton) findViewById(R.id.btnnuevaversion);
        btnnuevaversion.setVisibility(View.GONE);
        btnnuevoadjunto = (ImageButton) findViewById(R.id.btnnuevoadjunto);
        btnnuevoadjunto.setVisibility(View.GONE);

        btnsobreescribir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sobreEscribirVersion();
            }
        });
        btnnuevaversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nuevaVersion();
            }
        });
        btnnuevoadjunto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nuevoAdjunto();
            }
        });
        ivvisorimagen = (ImageViewAnotaciones) findViewById(R.id.ivvisorimagen);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded and the toolbar stays hidden.
        if (bundle != null) {
            // Each extra is read only if present; a missing one leaves its field at its default.
            if (Utilidades.existsKeyInBundle(bundle,"idgdversiondoc")) idgdversiondoc = bundle.getInt("idgdversiondoc");
            if (Utilidades.existsKeyInBundle(bundle,"fichero")) nombrearchivo = bundle.getString("fichero");
            File file = new File(nombrearchivo);
            // A missing file shows a message and closes the activity instead of opening an empty
            // viewer.
            if (file.exists()) {
                // Only files that Utilidades.esImagen accepts are loaded; the view gets the file,
                // the parent layout, this activity as listener and the anotaciones mode, and only
                // then is the toolbar shown.
                if (Utilidades.esImagen(nombrearchivo)) {
                    ivvisorimagen.setFicheroImagen(nombrearchivo);
                    ivvisorimagen.setRelativeLayout(llprincipal);
                    ivvisorimagen.setListener(this);
                    ivvisorimagen.setQueEstamosHaciendo(ImageViewAnotaciones.enumQueEstamosHaciendo.anotaciones);
                    llbarra.setVisibility(View.VISIBLE);
                } else {
                    Utilidades.muestraMensajeToast(this, getString(R.string.elficheronoesunaimagen));
                    finish();
                }
            }
            else {
                Utilidades.muestraMensajeToast(this, getString(R.string.ficheronoexiste));
                finish();
            }
        }

        fiviconomenu = (ImageView) findViewById(R.id.iviconomenu);
        fiviconomenu.setVisibility(View.GONE);

    }



    /**
     * Builds the form as a vertical layout of label, title field, label, observations field;
     * leeTituloObservaciones reads the fields by child index 1 and 3, so reordering or inserting
     * views here breaks it.
     */
    private LinearLayout getTituloObservaciones() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(20,20,20,20);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        textView.setText(R.string.titulo);
        EditText editTitulo = new EditText(this);
        editTitulo.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView textView2 = new TextView(this);
        textView2.setText(R.string.observaciones);
        EditText editobservaciones = new EditText(this);
        // Observations allow several lines; the title is single-line text.
        editobservaciones.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        linearLayout.addView(textView);
        linearLayout.addView(editTitulo);
        linearLayout.addView(textView2);
        linearLayout.addView(editobservaciones);
        return linearLayout;
    }

    /**
     * Asks for a title and observations and, on accept, stores them and sends command 728; cancel
     * sends no request.
     */
    private void nuevoAdjunto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LinearLayout llformulario = getTituloObservaciones();
        builder.setCancelable(true)
                .setTitle(R.string.version)
                .setMessage(R.string.nuevoadjunto)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields must be read before ejecutaComando, which sends ftitulo and
                        // fobservaciones as they stand.
                        leeTituloObservaciones(llformulario);
                        ejecutaComando("728");
                    }})
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setView(llformulario);
        builder.show();
    }

    /**
     * Casts children 1 and 3 to EditText, matching the order built in getTituloObservaciones.
     */
    private void leeTituloObservaciones(LinearLayout llformulario) {
        ftitulo = ((EditText) llformulario.getChildAt(1)).getText().toString();
        fobservaciones = ((EditText) llformulario.getChildAt(3)).getText().toString();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Same flow as nuevoAdjunto, but sends command 727.
     */
    private void nuevaVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LinearLayout llformulario = getTituloObservaciones();
        builder.setCancelable(true)
                .setTitle(R.string.version)
                .setMessage(R.string.nuevaversion)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leeTituloObservaciones(llformulario);
                        ejecutaComando("727");
                    }})
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setView(llformulario);
        builder.show();
    }

    /**
     * Asks for confirmation only, with no form, so ftitulo and fobservaciones go out with whatever
     * the last accepted form left in them, or null if no form was accepted.
     */
    private void sobreEscribirVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
                .setTitle(R.string.quieresobreescribir)
                .setMessage(R.string.sobreescribearchivoactual)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ejecutaComando("726");
                    }})
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

    }

    /**
     * Forwards the spinner position to the view as its color index.
     */
    private void cambiaColor(int position) {
        ivvisorimagen.changeColor(position);
    }


    private void addNuevaAnotacion() {
    }

    private void muestraAnotaciones() {
    }

       /**
        * Requests the annotations of this version with command 725, sending only idgdversiondoc;
        * the reply is handled in onProcessFinish.
        */
       private void cargaAnotaciones() {
        prepararComando();
        try {
            addParametroContextoHttp("idgdversiondoc",String.valueOf(idgdversiondoc));
            // executeCommand sits inside the try, so if adding the parameter throws, no request is
            // sent.
            executeCommand("725");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home arrow closes the viewer; other items go to the base class.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onProcessFinish(JSONObject jsonObject) {
        // The list is cleared in the view first, so any reply that does not rebuild it, including
        // errors and JSON failures, leaves the view with no annotations.
        flistaAnotaciones = null;
        ivvisorimagen.setListaAnotaciones(null,llbarra.getHeight());

        // Two reply shapes are handled: with a JSON array, load, add, edit and delete replies
        // rebuild the list and upload replies finish; without an array, only the upload replies
        // 726, 727 and 728 act, by finishing.
        if (contextoApp.getHayJSON()) {
            if (contextoApp.getHayArrayJSon()) {
                if (!hayErrores()) {
                    switch (contextoApp.getComandoEntrada()) {
                        case "725":
                        case "729":
                        case "730":
                        case "731":
                            try {
                                // Only the first element of the data array is used; it becomes a
                                // CTTableFieldList for the gdanotaciones table and is passed to
                                // the view with the toolbar's current height.
                                JSONObject recuperado = contextoApp.getData().getJSONObject(0);
                                flistaAnotaciones = new CTTableFieldList("gdanotaciones", null, recuperado);
                                ivvisorimagen.setListaAnotaciones(flistaAnotaciones,llbarra.getHeight());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "726":
                        case "727":
                        case "728":
                            // Overwrite, new version and new attachment close the viewer once the
                            // reply reports no errors.
                            finish();
                            break;
                    }
                }
            } else {
                if (!hayErrores()) {
                    switch (contextoApp.getComandoEntrada()) {
                        case "726":
                        case "727":
                        case "728":
                            finish();
                            break;
                    }
                }

            }
        }
        muestraAnotaciones();
    }

    protected void configuraMenu(){
        // Anchors the popup on the menu icon and maps each item of its group to one mode of the
        // view; configuraBotones runs after every click, even for items outside the group, so the
        // toolbar matches the view's mode.
        popupmenuficha = new PopupMenu(this,fiviconomenu);
        MenuInflater inflater = popupmenuficha.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_visorimagenes, popupmenuficha.getMenu());
        popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getGroupId()==R.id.idmenugrupovisorimagenes) {
                    int id = item.getItemId();
                    switch (id){
                        case R.id.idanotaciones:
                            item.setChecked(true);
                            ivvisorimagen.setQueEstamosHaciendo(ImageViewAnotaciones.enumQueEstamosHaciendo.anotaciones);
                            break;
                        case R.id.idguardar:
                            item.setChecked(true);
                            ivvisorimagen.setQueEstamosHaciendo(ImageViewAnotaciones.enumQueEstamosHaciendo.subiendo);
                            break;
                        case R.id.iddigujar:
                            item.setChecked(true);
                            ivvisorimagen.setQueEstamosHaciendo(ImageViewAnotaciones.enumQueEstamosHaciendo.dibujando);
                            break;
                        default:
                            break;
                    }
                }
                configuraBotones();
                return true;
            }
        });

    }


    protected void configuraBotones(){
        // Hides every control first and then shows only those for the current mode, so switching
        // modes leaves no buttons from the previous one; for example, dibujando ends with just the
        // color spinner and refresh visible.
        ImageViewAnotaciones.enumQueEstamosHaciendo queEstamosHaciendo = ivvisorimagen.getQueEstamosHaciendo();
        spcolor.setVisibility(View.GONE);
        btnrefresh.setVisibility(View.GONE);
        btnmostrarocultar.setVisibility(View.GONE);
        btnaddanotaciones.setVisibility(View.GONE);
        btnsobreescribir.setVisibility(View.GONE);
        btnnuevaversion.setVisibility(View.GONE);
        btnnuevoadjunto.setVisibility(View.GONE);

        switch (queEstamosHaciendo){
            case anotaciones:
                spcolor.setVisibility(View.VISIBLE);
                btnmostrarocultar.setVisibility(View.VISIBLE);
                btnaddanotaciones.setVisibility(View.VISIBLE);
                break;
            case subiendo:
                btnsobreescribir.setVisibility(View.VISIBLE);
                btnnuevaversion.setVisibility(View.VISIBLE);
                btnnuevoadjunto.setVisibility(View.VISIBLE);
                break;
            case dibujando:
                spcolor.setVisibility(View.VISIBLE);
                btnrefresh.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Sends an upload command with the version id, title and observations; here executeCommand is
     * outside the try, so the command is sent even if adding a parameter fails.
     */
    private void ejecutaComando(String comando) {
        prepararComando();
        try {
            addParametroContextoHttp("idgdversiondoc", Integer.toString(idgdversiondoc));
            addParametroContextoHttp("titulo", ftitulo);
            addParametroContextoHttp("observaciones", fobservaciones);
        } catch (Exception e) {
            e.printStackTrace();
        }
        executeCommand(comando);
    }


    @Override
    public void onAddAnotacion(String valor1, String valor2, String observaciones, int color, int x, int y, double px, double py, int w, int h, String numero, String valoracion) {
        prepararComando();
        try {
            addParametroContextoHttp("idgdversiondoc", Integer.toString(idgdversiondoc));
            addParametroContextoHttp("dato1", valor1);
            addParametroContextoHttp("dato2", valor2);
            addParametroContextoHttp("observaciones", observaciones);
            addParametroContextoHttp("x",String.valueOf(x));
            addParametroContextoHttp("y",String.valueOf(y));
            addParametroContextoHttp("px",String.valueOf(px));
            addParametroContextoHttp("py",String.valueOf(py));
            addParametroContextoHttp("w",String.valueOf(w));
            addParametroContextoHttp("h",String.valueOf(h));
            addParametroContextoHttp("color",String.valueOf(color));
            addParametroContextoHttp("numero",numero);
            addParametroContextoHttp("valoracion",valoracion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        executeCommand("729");
    }

    @Override
    public void onEditAnotacion(int idgdanotaciones, String dato1, String dato2, String observaciones, String numero, String valoracion) {
        prepararComando();
        try {
            addParametroContextoHttp("idgdanotaciones",Integer.toString(idgdanotaciones));
            addParametroContextoHttp("idgdversiondoc", Integer.toString(idgdversiondoc));
            addParametroContextoHttp("dato1", dato1);
            addParametroContextoHttp("dato2", dato2);
            addParametroContextoHttp("observaciones", observaciones);
            addParametroContextoHttp("numero",numero);
            addParametroContextoHttp("valoracion",valoracion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        executeCommand("730");

    }

    @Override
    public void onDeleteAnotacion(int idgdanotaciones) {
        prepararComando();
        try {
            addParametroContextoHttp("idgdanotaciones",Integer.toString(idgdanotaciones));
            addParametroContextoHttp("idgdversiondoc", Integer.toString(idgdversiondoc));
        } catch (Exception e) {
            e.printStackTrace();
        }
        executeCommand("731");

    }

    @Override
    public void onCargaAnotaciones() {
        cargaAnotaciones();
    }

}
