/*
 * Lets the user obtain exactly one file, by camera photo, video, microphone recording, the
 * GeneradorImagen drawing activity, or a document picker, and then upload it with a title and
 * observations. Each capture method builds a path, stores it in archivoCapturado and starts an
 * activity or recorder. On RESULT_OK, onActivityResult passes the type to habilitaBotonSubir,
 * which records the type, enables upload, disables every source button and notifies the host. The
 * host activity must implement IFragmentoGeneralGestionDocumental (checked on attach) and performs
 * the actual upload in onSubirArchivo. The instance is retained across configuration changes, so
 * the captured path and type survive and onCreateView restores the upload state.
 */
package com.teltemex.erp.fragmentos.gestionDocumental;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.GeneradorImagen;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

public class frgGeneralGestionDocumental extends Fragment {

    /**
     * The type chooses the label shown and, for tadOtros, the directory getRutaFicheros returns.
     */
    public enum tiposArchivosDocumentos {tadImagen, tadVideo, tadAudio,tadOtros};

	/**
	 * Request codes tell results apart in onActivityResult; they must also differ from
	 * constantes.SPEECH_REQUEST_CODE, which shares that method.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_VIDEO_CAPTURE = 2;
    static final int REQUEST_AUDIO_CAPTURE = 3;
    static final int REQUEST_OTROS_CAPTURE = 4;
    static final int REQUEST_DESIGNER_CAPTURE = 5;

	private EditText titulo;
    private EditText observaciones;

	private Button btntomarfoto;
	private Button btnvideo;
    private Button btnaudio;
    private Button btnotros;
    private ImageButton btngrabarvoz;
    private Button btnsubir;
    private Button btncrearimagen;

    private TextView tipoarchivo;
	private TextView nombrearchivo;

	/**
	 * Absolute path of the current file, set before a capture is launched so the result branches
	 * know where it is; while it is null, habilitaBotonSubir does nothing.
	 */
	private String archivoCapturado;
    /**
     * Null until a capture succeeds.
     */
    private tiposArchivosDocumentos tipoSeleccionado;
    private int identidades;
    private int idobjeto;
    /**
     * id becomes part of every generated file name.
     */
    private int id;

    public interface IFragmentoGeneralGestionDocumental{
        /**
         * path is a directory ending in a slash and archivo a bare file name; the host joins them
         * to find the file.
         */
        void onSubirArchivo(String path, String archivo,String titulo, String observaciones);
        void onArchivodisponible(String archivo, tiposArchivosDocumentos tipo); // se llama cuando se ha seleccionado/capturado un archivo para subir.
        void onSalir();
    }

    private IFragmentoGeneralGestionDocumental mListener;

    /**
     * Kept so onDestroyView can cancel a running recording, which stops the recorder through the
     * dialog's cancel listener.
     */
    private ProgressDialog dialogoGrabacion;


    public static frgGeneralGestionDocumental newInstance(int identidades,
                                                          int idobjeto,
                                                          int id) {
        // Values travel in the arguments Bundle so they survive when the framework re-creates the
        // fragment.
        frgGeneralGestionDocumental fragment = new frgGeneralGestionDocumental();
        Bundle args = new Bundle();

        args.putInt("identidades", identidades);
        args.putInt("idobjeto",idobjeto);
        args.putInt("id",   id);

        fragment.setArguments(args);
        return fragment;
    }

    public frgGeneralGestionDocumental() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps archivoCapturado, tipoSeleccionado and dialogoGrabacion across
        // rotation, although the view is rebuilt.
        setRetainInstance(true);


        // Without arguments all three ids stay 0, so file names contain "0".
        if (getArguments() != null) {
            this.identidades = getArguments().getInt("identidades");
            this.idobjeto = getArguments().getInt("idobjeto");
            this.id        = getArguments().getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.gd_frg_general, container, false);

        tipoarchivo = (TextView) v.findViewById(R.id.tipoarchivo);
        // Clears the layout's placeholder text until a file is chosen.
        tipoarchivo.setText(null);

        nombrearchivo = (TextView) v.findViewById(R.id.nombrearchivo);
        nombrearchivo.setText(null);

		titulo = (EditText) v.findViewById(R.id.titulo);
        observaciones = (EditText)v.findViewById(R.id.observaciones);

        btnsubir = (Button)v.findViewById(R.id.btnsubir);
        // Upload starts grey and disabled; only habilitaBotonSubir enables it.
        btnsubir.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.gris));
        btnsubir.setEnabled(false);
        btnsubir.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subirElDocumento();
                    }
                }
        );

		// hacemos la foto
		btntomarfoto = (Button) v.findViewById(R.id.btntomarfoto);
		btntomarfoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                capturaImagen();
			}
		});
		// Photo and video depend on a camera; the drawing, audio and picker buttons are always
		// enabled here.
		btntomarfoto.setEnabled(Utilidades.tieneCamara(getActivity()));


        // Creamos imagenes jpg
        btncrearimagen = (Button)v.findViewById(R.id.btncrearimagen);
        btncrearimagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creaImagen();
            }
        });


		// hacemos el video
		btnvideo = (Button) v.findViewById(R.id.btnvideo);
		btnvideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                capturaVideo();
			}
		});
        btnvideo.setEnabled(Utilidades.tieneCamara(getActivity()));


        // grabamos audio.
        btnaudio = (Button) v.findViewById(R.id.btnaudio);
        btnaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturaAudio();
            }
        });

        btnotros = (Button) v.findViewById(R.id.btnotros);
        btnotros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               capturaOtros();
            }
        });

        btngrabarvoz = (ImageButton)v.findViewById(R.id.btngrabarvoz);
        btngrabarvoz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reconocimientoVoz();
            }
        });

        // After rotation the retained type restores the enabled upload button and the disabled
        // source buttons on the new view.
        if (tipoSeleccionado != null)
            habilitaBotonSubir(tipoSeleccionado);

		return v;
	}

    private void creaImagen(){
        // The file is created empty before GeneradorImagen starts, so the REQUEST_DESIGNER_CAPTURE
        // branch can test whether it still exists.
        String archivo = Utilidades.getNombreArchivoDocumental("ic",String.valueOf(id), ".jpg");
        String path = getRutaFicheros();

        (new File(path)).mkdirs();
        archivoCapturado = path+archivo;

        File mi_archivo = new File(archivoCapturado);

        try {
            // If creation throws, the error is only printed and no activity is started.
            mi_archivo.createNewFile();

            Intent intent = new Intent(getActivity(), GeneradorImagen.class);
            intent.putExtra("fichero",archivoCapturado);
            startActivityForResult(intent, REQUEST_DESIGNER_CAPTURE);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void capturaOtros() {

        Intent intent;

        // From KITKAT on, ACTION_OPEN_DOCUMENT uses the document provider UI; older versions use
        // GET_CONTENT wrapped in a chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The documents provider API is available
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {

            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Any type of document.
        intent.setType("*/*");


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                startActivityForResult(intent, REQUEST_OTROS_CAPTURE);
            } else {
                startActivityForResult(Intent.createChooser(intent, getString(R.string.seleccionarotros)), REQUEST_OTROS_CAPTURE);
            }
        }catch (ActivityNotFoundException c){
            Toast.makeText(getActivity(),getString(R.string.nohayinstaladoselectordearchivos),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A file must sit in the directory this method returns for its type, because subir rebuilds
     * the path from this directory plus the file name. For tadOtros that is the parent of the
     * copied file; for the others it is the fixed capture folder. For tadOtros archivoCapturado
     * must already be set.
     */
    private String getRutaFicheros(){
        if (tipoSeleccionado == tiposArchivosDocumentos.tadOtros){
            File ficheros = new File(archivoCapturado);
            return ficheros.getParent();
        }else {
            return FileUtils.setSlashEnd(FileUtils.setSlashEnd(FileUtils.getExternalDownload("/agora/").getAbsolutePath()) + "/capuras/");
        }
    }
	private void capturaAudio(){
        // Audio files use the "a" prefix and a .3gp name in the capture folder.
        String archivo = Utilidades.getNombreArchivoDocumental("a",String.valueOf(id), ".3gp");
        String path = getRutaFicheros();

        (new File(path)).mkdirs();
        archivoCapturado = path + archivo;

        // Recording starts at once and is stopped through the dialog, which is also cancelled when
        // the view is destroyed. Stop and release must happen exactly once per recorder.
        MediaRecorder m=new MediaRecorder();

        ContentValues values = new ContentValues(3);
        values.put(MediaStore.MediaColumns.TITLE, archivo);

        // MediaRecorder needs this order: source, then format, then encoder and output file, then
        // prepare.
        m.setAudioSource(MediaRecorder.AudioSource.MIC);
        m.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        m.setAudioEncoder(MediaRecorder.OutputFormat.DEFAULT);

        m.setOutputFile(archivoCapturado);

        try{
            // On failure the recorder is released and the method returns before any dialog, so the
            // listeners never have a recorder to stop.
            m.prepare();
        }catch(Exception ex){
            ex.printStackTrace();
            m.release();
            Utilidades.muestraMensajeToast(getActivity(),"Error: " + ex.getMessage());
            return;
        }

        // Final copy so the anonymous listeners can reach the recorder.
        final MediaRecorder recorder = m;

        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        dialogoGrabacion = mProgressDialog;
        mProgressDialog.setTitle(R.string.grabando);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Stopping here feeds the recording into onActivityResult with REQUEST_AUDIO_CAPTURE and
        // RESULT_OK, the same path as the external captures; passing null data is fine because the
        // audio branch never reads it.
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.parargrabacion), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mProgressDialog.dismiss();
                recorder.stop();
                recorder.release();
                onActivityResult(REQUEST_AUDIO_CAPTURE, Activity.RESULT_OK, null);
            }

        });
        // Cancelling stops and releases without enabling upload; the partial file stays on disk.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              recorder.stop();
              recorder.release();
            }
        });
        // Recording starts just before the dialog appears, so the spinner is shown only while the
        // recorder runs.
        m.start();
        mProgressDialog.show();


    }

	/**
	 * Hacemos una captura a partir de la cámara del disposivo.
	 */
	private void capturaImagen() {

        // Photos use the "i" prefix; the empty file is created first so the camera app has a
        // target to write into.
        String archivo = Utilidades.getNombreArchivoDocumental("i",String.valueOf(id), ".jpg");
        String path = getRutaFicheros();

        (new File(path)).mkdirs();
        archivoCapturado = path+archivo;

        File mi_archivo = new File(archivoCapturado);

        try {
            mi_archivo.createNewFile();

            Uri uriSavedImage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                uriSavedImage = FileProvider.getUriForFile(getActivity(),"com.teltemex.plagiser",mi_archivo);
            else
                uriSavedImage=Uri.fromFile(mi_archivo);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes into the pre-created file, so the result branch
            // does not need the returned data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

    /**
     * Hacemos un captura de vídeo.
     */
    private void capturaVideo() {
        String archivo = Utilidades.getNombreArchivoDocumental("v",String.valueOf(id), ".3gp");
        String path = getRutaFicheros();

        (new File(path)).mkdirs();
        archivoCapturado = path+archivo;


        File mi_archivo = new File(archivoCapturado);

        try {
            mi_archivo.createNewFile();

            Uri uriSavedImage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                uriSavedImage = FileProvider.getUriForFile(getActivity(),"com.teltemex.plagiser",mi_archivo);
            else
                uriSavedImage=Uri.fromFile(mi_archivo);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            // Quality 0 asks the camera app for low-quality video.
            takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(takePictureIntent, REQUEST_VIDEO_CAPTURE);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void reconocimientoVoz(){

        // Dictation starts only while the title or observations field has focus; otherwise the
        // button does nothing.
        if (getActivity().getCurrentFocus() !=null){

            if (getActivity().getCurrentFocus().getId() == titulo.getId() || getActivity().getCurrentFocus().getId() == observaciones.getId())
            {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                try {
                    startActivityForResult(intent,constantes.SPEECH_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    Utilidades.muestraMensajeToast(getActivity(),"Error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Any focus other than the title counts as the observations field; the result is applied to
     * whichever field has focus when it arrives.
     */
    private EditText getComponente(){
        if (getActivity().getCurrentFocus().getId() == titulo.getId())
            return titulo;
        else
            return observaciones;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, so a cancelled camera leaves the empty
        // pre-created file and the buttons unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                addAGaleria();
                habilitaBotonSubir(tiposArchivosDocumentos.tadImagen);
            } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
                addAGaleria();
                habilitaBotonSubir(tiposArchivosDocumentos.tadVideo);
            } else if (requestCode == REQUEST_AUDIO_CAPTURE) {
                addAGaleria();
                habilitaBotonSubir(tiposArchivosDocumentos.tadAudio);
            } else if (requestCode == constantes.SPEECH_REQUEST_CODE) {
                List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // The first result is appended after trimming: an empty or blank field gets
                // "hola"; a field holding "A" gets "A\nhola".
                if (results.size() != 0) {
                    String cadena = getComponente().getText().toString().trim();
                    if (cadena.length() == 0)
                        cadena = results.get(0);
                    else
                        cadena = cadena + '\n' + results.get(0);

                    getComponente().setText(cadena);
                }
            }else if (requestCode == REQUEST_OTROS_CAPTURE) {

                // The picked item is copied into the /capuras/comp/ folder under its original
                // name, replacing any earlier copy. archivoCapturado then points at the copy, so
                // getRutaFicheros returns that folder.
                Uri uri = data.getData();
                Log.d("DEBUG", "URI: " + uri.toString());
                try {
                    archivoCapturado = Utilidades.getPath(getActivity(),uri);
                    File f = new File(archivoCapturado);
                    String NombreArchivo = f.getName();
                    ParcelFileDescriptor inputPFD = getActivity().getContentResolver().openFileDescriptor(uri, "r");
                    FileInputStream fis = new FileInputStream(inputPFD.getFileDescriptor());

                    String path = FileUtils.setSlashEnd(FileUtils.getExternalDownload("/agora/").getAbsolutePath() + "/capuras/comp/");
                    String target = path + NombreArchivo;
                    FileUtils.deleteFileIfExists(target);

                    FileUtils.copyFromStream(target,fis);
                    archivoCapturado = target;
                    habilitaBotonSubir(tiposArchivosDocumentos.tadOtros);

                } catch (URISyntaxException | FileNotFoundException e) {
                    Log.d("DEBUG","ERROR URI: " + e.getMessage());
                    e.printStackTrace();
                    Utilidades.muestraMensajeToast(getActivity(),"Error: " + e.getMessage());
                }
            }
            else if (requestCode == REQUEST_DESIGNER_CAPTURE){

                // Upload is enabled only if the pre-created file still exists.
                if (new File(archivoCapturado).exists())
                    habilitaBotonSubir(tiposArchivosDocumentos.tadImagen);
            }
        }


    }


    /**
     * Each success is one-way: the source buttons are disabled and nothing in this class enables
     * them again.
     */
    private void habilitaBotonSubir(tiposArchivosDocumentos tipo){
        if (archivoCapturado != null) {
            tipoSeleccionado = tipo;
            btnsubir.setEnabled(true);
            btnsubir.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.fondobotonprimary));

            // The listener is null between onDetach and the next attach, so the notice is skipped
            // then.
            if (mListener != null)
                mListener.onArchivodisponible(archivoCapturado,tipo);

            deshabilitaBoton(btntomarfoto);
            deshabilitaBoton(btnvideo);
            deshabilitaBoton(btnaudio);
            deshabilitaBoton(btnotros);
            deshabilitaBoton(btncrearimagen);

            File nombreArchivo = new File(archivoCapturado);
            nombrearchivo.setText(nombreArchivo.getName());

            // The label comes from the type, not from the file extension.
            switch (tipo){
                case tadImagen:
                    this.tipoarchivo.setText(getString(R.string.imagen));
                    break;

                case tadVideo:
                    this.tipoarchivo.setText(getString(R.string.Video));
                    break;

                case tadAudio:
                    this.tipoarchivo.setText(getString(R.string.audio));
                    break;

                case tadOtros:
                    this.tipoarchivo.setText(getString(R.string.otros));
                    break;
                default:
                    break;
            }
        }
    }

    private void deshabilitaBoton(Button boton){

        boton.setEnabled(false);
        boton.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.gris));

    }

	// hacemos que la imagen capturada esté disponible en la galería del dispositivo de forma
	// inmediata.
	private void addAGaleria() {
        // Files are offered to the media scanner only when the preference to delete them after
        // upload is off.
        Preferencias p  = new Preferencias(getActivity(),true);
        if (!p.getBorrarFicherosTrasSubirAGestionDocumental()) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(archivoCapturado));
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
        }
	}

    private void subirElDocumento(){
        // A title is required; observations may be empty.
        if (titulo.getText().toString().isEmpty()){
            titulo.requestFocus();
            Utilidades.muestraMensajeToast(getActivity().getApplicationContext(),getString(R.string.estedatoesnecesario));
        }else{
            subir();
        }
    }

	private void subir(){

        if (mListener != null){
            File fichero = new File(archivoCapturado);
            // The fragment only reports the directory, name, title and observations; the host
            // performs the upload.
            mListener.onSubirArchivo(FileUtils.setSlashEnd(getRutaFicheros()),fichero.getName(),titulo.getText().toString(),observaciones.getText().toString());
        }
	}

	private void salir(){
        if (mListener != null)
            mListener.onSalir();
	}

    /**
     * Both attach overloads call onAttachInterno, so the listener is set whichever one the
     * platform version calls; running it twice assigns the same object.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachInterno(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachInterno(context);
    }

    private void onAttachInterno(Context context) {
        // A host that does not implement the interface fails at attach time, not at the first
        // callback.
        if (context instanceof frgGeneralGestionDocumental.IFragmentoGeneralGestionDocumental)
            mListener = (IFragmentoGeneralGestionDocumental)context;
        else
            throw new RuntimeException(context.toString() + " must implement IFragmentoGeneralGestionDocumental");
    }

    @Override
    public void onDestroyView() {
        // Cancelling fires the dialog's cancel listener, which stops and releases the recorder
        // before the view goes; clearing the field prevents a second cancel.
        if (dialogoGrabacion != null && dialogoGrabacion.isShowing())
            dialogoGrabacion.cancel();
        dialogoGrabacion = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes every callback site skip its call after detach.
        mListener = null;
    }


}
