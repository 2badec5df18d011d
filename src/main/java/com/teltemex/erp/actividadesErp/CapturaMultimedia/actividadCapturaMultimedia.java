/*
 * Shows the vehicle data passed in the launching intent, lets the user take a photo or video with
 * the device camera app, previews it, asks the media scanner to index it and then uploads it to
 * the service order through DownloadUploadFicheros. Each capture button sets file, uploadFilePath
 * and uploadFileName before starting the camera. onActivityResult reads them back, and
 * onSaveInstanceState/onCreate carry them over if the activity is recreated, so a button must
 * always run before a result arrives. The upload runs on a worker thread, and its outcome is
 * posted back to messageText and a Toast on the UI thread. Leaving through the button, the back
 * key or the up arrow returns RESULT_OK to the caller.
 */
package com.teltemex.erp.actividadesErp.CapturaMultimedia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.teltemex.erp.utilidades.constantes;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.clases.gestionDocumental.DownloadUploadFicheros;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.contextoApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity launched for a result; the intent extras "id", "matricula", "marca", "modelo", "color"
 * and "fechaentrada" fill the header and the document metadata.
 */
public class actividadCapturaMultimedia extends Activity {

    private Button btnVideo ;
    private Button btnFoto;
    private  Button btnVolver;
    private ImageView img;
    private VideoView videoView1;
    private File fileVideo;
    private File fileFoto;
    private String ruta_videos;
    private String ruta_fotos;
    /**
     * Absolute path of the capture in progress, e.g. ruta_fotos +
     * "IMG_<yyMMdd_HHmmss>_25_1234ABC.jpg"; read by setPic, galleryAddPic and the cancel branch of
     * onActivityResult.
     */
    private String file;
    Date ffechaactual = new Date();
	private int fid;						//Valor del id de la orden de servicio
	private String fmatricula;				//Matricula del vehículo
	private String fmarca;					//Marca del vehículo
	private String fmodelo;					//Modelo del vehículo
	private String fcolor;					//Color del vehículo
	private String ffechaentrada;			//Fecha de la entrada del vehículo al taller

    private TextView tvMatricula;
    private TextView tvMarca;
    private TextView tvModelo;
    private TextView tvColor;
    private TextView tvFechaEntrada;

    TextView messageText;
    int serverResponseCode = 0;
    ProgressDialog dialog = null;

    String upLoadServerUri = null;
	private ActionBar actionBar;        //para poder mostrar el botón del ActionBar y devolver resultado
    /**
     * HTTP-style status returned by upLoadFichero; kept in a field so the UI-thread runnable
     * inside uploadFile can switch on it.
     */
    private int fresultadoUpload;
    private DownloadUploadFicheros duFicheros;
    String ftitulo;                 //Titulo de la foto/video para guardar en la tabla de documentos y enviar como parametro
    String fobservaciones;          //Observaciones de la foto/video para guardar en la tabla de documentos
/**
 * upload file path
 * */
String uploadFilePath ;
/**
 * Name part only; uploadFilePath + uploadFileName equals file, and the two are passed separately
 * to the uploader.
 */
String uploadFileName ;




@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Solo orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_captura_multimedia);

        // The launching intent must carry extras: getExtras() returns null otherwise and the reads
        // below would throw.
        Bundle extras = getIntent().getExtras();
        fid = extras.getInt("id");
        fmatricula = extras.getString("matricula");

        tvMatricula = (TextView) findViewById(R.id.tvmatricula);
        tvMarca = (TextView) findViewById(R.id.tvmarca);
        tvModelo = (TextView) findViewById(R.id.tvmodelo);
        tvColor = (TextView) findViewById(R.id.tvcolor);
        tvFechaEntrada = (TextView) findViewById(R.id.tvfechaentrada);

        tvMatricula.setText(getString(R.string.matricula) + ": " + extras.getString("matricula"));
        tvMarca.setText(getString(R.string.marca) + ": " + extras.getString("marca"));
        tvModelo.setText(getString(R.string.modelo) + ": " + extras.getString("modelo"));
        tvColor.setText(getString(R.string.color) + ": " + extras.getString("color"));
        tvFechaEntrada.setText(getString(R.string.fechaentrada) + ": " + extras.getString("fechaentrada"));

        ftitulo = extras.getString("matricula") + " " + extras.getString("marca")  + extras.getString("modelo") ;
        // Built from the TextView texts set just above, so the observations include the localized
        // labels such as "marca: ..." and must be assembled after those setText calls.
        fobservaciones = getString(R.string.ordendeservicio)  + " " + String.valueOf(fid) + " " + tvMatricula.getText() + "\n" + tvMarca.getText() + " " + tvModelo.getText() + "\n" + tvColor.getText() + "\n" + tvFechaEntrada.getText();

        img = (ImageView)findViewById(R.id.imageView1);
        videoView1 = (VideoView)findViewById(R.id.videoView1);
        btnVideo = (Button)findViewById(R.id.btnVideo);
        btnFoto = (Button)findViewById(R.id.btnFoto);
        btnVolver = (Button)findViewById(R.id.btnVolver);

        // On screens 480 px wide or narrower the three buttons show no text, only whatever else
        // the layout gives them.
        if (Utilidades.getScreenResolutionWidth(this) <= 480) {
            btnFoto.setText("");
            btnVideo.setText("");
            btnVolver.setText("");
        }else{
            btnFoto.setText(getString(R.string.Foto));
            btnVideo.setText(getString(R.string.Video));
            btnVolver.setText(R.string.volver);
        }

        // Both directories end in "/documentos/", which the substring calls in the click handlers
        // rely on to cut off the directory and keep only the file name.
        ruta_fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)  + "/documentos/" ;
        ruta_videos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)+ "/documentos/" ;
        img.setVisibility(ImageView.INVISIBLE);
        videoView1.setVisibility(VideoView.INVISIBLE);
        // The camera app can run while this activity is destroyed and rebuilt; restoring these
        // three values lets onActivityResult still find the captured file.
        if (savedInstanceState != null) {
            file = savedInstanceState.getString("file");
            uploadFilePath = savedInstanceState.getString("uploadFilePath");
            uploadFileName = savedInstanceState.getString("uploadFileName");
        }

/************* PHP SCRIPT UPLOAD FICHEROS **********/
        messageText  = (TextView)findViewById(R.id.messageText);
        messageText.setText("");
        // Upload endpoint, formed as the server URL from Preferencias plus the script path.
        upLoadServerUri = new Preferencias(this,true).getUrlServidor() + "media/UploadToServer.php";

/************* FIN PHP SCRIPT UPLOAD FICHEROS **********/
        btnFoto.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        img.setVisibility(ImageView.VISIBLE);
                        videoView1.setVisibility(VideoView.INVISIBLE);
                            // The name embeds the time to the second plus the order id and plate,
                            // so two captures for the same order get distinct names only if taken
                            // in different seconds.
                            file = ruta_fotos
                                    + getNameFoto()+".jpg";
                            uploadFilePath = ruta_fotos;
                            uploadFileName = file.substring(ruta_fotos.length());
                            try {
                                fileFoto = new File(ruta_fotos);
                                // mkdirs returns false when the folder already exists and that
                                // result is ignored; createNewFile likewise returns false for an
                                // existing file without throwing.
                                fileFoto.mkdirs();
                                File file2 = new File(file);
                                file2.createNewFile();
                                Uri outputFileUri = Uri.fromFile(file2);
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                startActivityForResult(cameraIntent, 1);
                            } catch (IOException e) {
                                Log.e("ERROR ", "Error:" + e);
                            }catch (Error e) {
                                Log.e("ERROR ", "Error:" + e.getStackTrace());
                            }
                    }
                });

        btnVideo.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        img.setVisibility(ImageView.INVISIBLE);
                        videoView1.setVisibility(VideoView.VISIBLE);
                            file = ruta_videos
                                    + getNameVideo() + ".3gp";
                            uploadFilePath = ruta_videos;
                            uploadFileName = file.substring(ruta_videos.length());
                            try {
                                fileVideo = new File(ruta_videos);
                                fileVideo.mkdirs();
                                File file2 = new File(file);
                                file2.createNewFile();
                                Uri outputFileUri = Uri.fromFile(file2);
                                Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                videoIntent.putExtra(MediaStore.EXTRA_OUTPUT,outputFileUri);
                                // Quality 0 asks the camera for low-quality video; request code 2
                                // marks a video in onActivityResult.
                                videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                startActivityForResult(videoIntent, 2);
                            } catch (IOException e) {
                                Log.e("ERROR ", "Error:" + e);
                            }catch (Error e) {
                                Log.e("ERROR ", "Error:" + e.getStackTrace());
                            }
                    }
                });
        btnVolver.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        volver();
                    }
                });
		// The theme must provide an action bar, since getActionBar() returning null would throw
		// here; enabling home-as-up routes the arrow to onOptionsItemSelected.
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file", file);
        outState.putString("uploadFilePath", uploadFilePath);
        outState.putString("uploadFileName", uploadFileName);
    }

    /**
     * Returns RESULT_OK with a fixed "Test" extra and no "estadolistado" flag, unlike
     * devuelveResultado.
     */
    private void volver(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Test", "datos de prueba");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow always reports no changes, even after a successful upload.
				devuelveResultado(false);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    /***
     * Devuelve RESULT_OK indicando en "estadolistado" si hubo cambios y cierra la actividad
     */
    protected void devuelveResultado(Boolean concambios) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("estadolistado", concambios);

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    private String getNameFoto() {
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
        return  "IMG_"+ timeStamp+"_"+Integer.toString(fid)+"_"+fmatricula;
    }

    private String getNameVideo() {
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
        return  "VID_"+ timeStamp+"_"+Integer.toString(fid)+"_"+fmatricula;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed capture is previewed and uploaded: request 1 decodes the photo into the
        // ImageView, request 2 plays the video.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                setPic();
                galleryAddPic();
            } else if (requestCode == 2) {
                MediaController mediaController = new MediaController(actividadCapturaMultimedia.this);
                // The controller is attached but hidden, so the video plays once with no on-screen
                // controls.
                mediaController.setVisibility(View.GONE);
                mediaController.setAnchorView(videoView1);
                videoView1.setMediaController(mediaController);
                videoView1.setVideoPath(file);
                videoView1.start();
                videoView1.requestFocus();
                galleryAddPic();
            }

            // Both photos and videos take this upload path; the progress dialog opened here is
            // dismissed inside uploadFile once the upload call returns.
            messageText.setText(getString(R.string.uploadingFile)+": " + uploadFilePath + uploadFileName);
            dialog = ProgressDialog.show(actividadCapturaMultimedia.this, "", getString(R.string.uploadingFile)+"... " + uploadFilePath + uploadFileName, true);

            // uploadFile is kept off the UI thread; every view change it makes is posted back with
            // runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageText.setText(getString(R.string.uploadingFileStart));
                        }
                    });
                    uploadFile(uploadFilePath, uploadFileName);
                }
            }).start();

            } else if (resultCode == RESULT_CANCELED) {
                img.setVisibility(ImageView.INVISIBLE);
                videoView1.setVisibility(VideoView.INVISIBLE);

            Toast.makeText(this,getString(R.string.capturaCancelada),Toast.LENGTH_SHORT).show();

            // The photo file was pre-created empty, so it is removed only if under 1 KB: integer
            // division makes 1023 bytes give 0 KB and deletion, while 2048 bytes gives 2 and is
            // kept. A cancelled video file is always deleted.
            if (requestCode == 1){
                File file2 = new File(file);
                long fileSizeInKB = file2.length() / 1024;
                if (Integer.parseInt(String.valueOf(fileSizeInKB)) == 0){
                    file2.delete();
                }

            }else if(requestCode == 2){
                File file2 = new File(file);
                file2.delete();
            }
        }
    }

    /**
     * Broadcasts a media scan of file so the capture shows up in gallery apps; called for videos
     * as well as photos.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(file);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }


    /**
     * Decodes the photo scaled down to fit the ImageView, so a full camera image is not loaded
     * into memory.
     */
    private void setPic() {
        // Get the dimensions of the View
        int targetW = img.getWidth();
        int targetH = img.getHeight();
		/* Get the size of the image */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled in; no bitmap is
        // returned.
        BitmapFactory.decodeFile(file, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        /* Figure out which way needs to be reduced less */
        int scaleFactor = 1;
        if (targetW > 0 && targetH > 0) {
            // Taking the smaller ratio shrinks the image along the axis that needs less reduction,
            // so it still covers the view. For example, a 3264x2448 photo in a 400x300 view gives
            // min(8, 8) = 8. If the view has not been laid out yet (width or height 0), the factor
            // stays 1 and the image decodes at full size.
            scaleFactor = Math.min(photoW/targetW, photoH/targetH);
        }
		/* Set bitmap options to scale the image decode target */
        bmOptions.inJustDecodeBounds = false;
        // BitmapFactory treats values of 1 or less as 1, which covers a photo smaller than the
        // view where the division above yields 0.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
		/* Decode the JPEG file into a Bitmap */
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmOptions);
        img.setImageBitmap(bitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops any playing video and sets the result before the default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(videoView1.isPlaying())
            {
                videoView1.stopPlayback();
            }
            volver();
        }
        return super.onKeyDown(keyCode, event);
    }


    /************* PHP SCRIPT UPLOAD FICHEROS **********/
	/**
	 * upload the file to the server
	 * 
	 * @param sourceFileUri ruta del fichero
	 * @param nombreFichero nombre del fichero
	 */
	public int uploadFile(String  sourceFileUri, String nombreFichero) {
        duFicheros = new DownloadUploadFicheros(actividadCapturaMultimedia.this,Integer.parseInt(constantes.c_ENTIDAD_ORDENES_SERVICIO),fid);
        fresultadoUpload = duFicheros.upLoadFichero(ftitulo,fobservaciones,sourceFileUri, nombreFichero);

        dialog.dismiss();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String stringError;
                // A 200 is checked further through contextoApp: no JSON gives a format error, JSON
                // with errors shows the error code and text, and otherwise success is shown with
                // the server reply. 401 gets a fixed message, and any other code shows
                // duFicheros.getError().
                switch (fresultadoUpload){
                    case 200:
                        if (contextoApp.getHayJSON()){
                            if (contextoApp.hayErrores()){
                                stringError = contextoApp.getError();
                                stringError = stringError + " " + contextoApp.getTextoError();
                                messageText.setText(stringError);
                                Toast.makeText(actividadCapturaMultimedia.this, contextoApp.getTextoError(), Toast.LENGTH_SHORT).show();

                            }
                            else{
                                stringError = getString(R.string.uploadingFileOK);
                                messageText.setText(stringError + " " + duFicheros.getRespuesta());
                                Toast.makeText(actividadCapturaMultimedia.this, getString(R.string.uploadingFileOK), Toast.LENGTH_SHORT).show();

                            }
                        }
                        else{
                            messageText.setText(getString(R.string.errorformatojson));
                            Toast.makeText(actividadCapturaMultimedia.this, getString(R.string.errorformatojson), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 401:           //UNAUTHORIZED
                        messageText.setText("Error 401 Unauthorized");
                        Toast.makeText(actividadCapturaMultimedia.this, "Error 401 Unauthorized", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        messageText.setText(duFicheros.getError());
                        Toast.makeText(actividadCapturaMultimedia.this, duFicheros.getError(), Toast.LENGTH_SHORT).show();
                        break;
                }


            }
        });

        return fresultadoUpload;
    }



    /**
     * Adds no menu items; the only action handled is the home arrow enabled in onCreate.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
}
