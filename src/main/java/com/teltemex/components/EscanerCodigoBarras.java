/*
 * Camera activity that scans barcodes of the formats in MIS_FORMATS and hands the last result back
 * to its caller. onCreate builds the scanner view. onResume registers this activity as the result
 * handler and starts the camera, and onPause stops it. handleResult only stores the format and
 * text; cerrarVentana returns them as result extras, while cancelarVentana returns a cancellation.
 */
package com.teltemex.components;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadBase;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.contextoApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad para la lectura de codigos de barras con la camara
 */
public class EscanerCodigoBarras extends actividadBase implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private String fformatoCodigo="";
    private String fcodigoBarras="";

    public String getFormatoCodigo() {
        return fformatoCodigo;
    }

    public String getCodigoBarras() {
        return fcodigoBarras;
    }

    /**
     * Restricts decoding to these seven formats, so barcodes of any other format are not reported.
     */
    protected static final List<BarcodeFormat> MIS_FORMATS = new ArrayList<>();
    static {
        MIS_FORMATS.add(BarcodeFormat.CODE_39);
        MIS_FORMATS.add(BarcodeFormat.CODE_93);
        MIS_FORMATS.add(BarcodeFormat.CODE_128);
        MIS_FORMATS.add(BarcodeFormat.EAN_8);
        MIS_FORMATS.add(BarcodeFormat.EAN_13);
        MIS_FORMATS.add(BarcodeFormat.ITF);
        MIS_FORMATS.add(BarcodeFormat.QR_CODE);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        mScannerView.setFormats(MIS_FORMATS);
        mScannerView.setAutoFocus(true);
        mScannerView.setFlash(false);
        setContentView(mScannerView);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera here pairs with startCamera in onResume, so the camera is not held
        // while the activity is hidden.
        mScannerView.stopCamera();
    }
    /**
     * Shows the message only when it is non-null and non-empty, then finishes with RESULT_CANCELED
     * and an empty intent.
     */
    public void cancelarVentana(String error) {
        if (error != null && error.length() > 0)
            contextoApp.showAlertDialog(error, this);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
    public void cerrarVentana() {
        Intent data=new Intent();
        // An empty code means nothing was scanned, so the caller gets RESULT_CANCELED; otherwise
        // the extras codigo and formato carry the text and the format name.
        if (fcodigoBarras.length()>0) {
            data.putExtra("codigo", fcodigoBarras);
            data.putExtra("formato", fformatoCodigo);
            setResult(RESULT_OK, data);
        }
        else
            setResult(RESULT_CANCELED,data);
        finish();
    }

    @Override
    public void handleResult(Result result) {
          // Any failure of the notification sound is swallowed so the scan is still recorded.
          try {
            // Notificación sonora
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
            r.play();
        } catch (Exception e) {
        }
         // Does not close the activity; a later result overwrites these values until cerrarVentana
         // is called.
         fformatoCodigo=result.getBarcodeFormat().toString();
         fcodigoBarras=result.getText();
    }

    /**
     * Runs the command with the progress dialog of ctxhttp turned off.
     */
    protected void ejecutaComando(String comando) {
        ctxhttp.setShowProgresssdialog(false);
        executeCommand(comando);
    }
    /**
     * Wraps the first element of the data array held in contextoApp as a CTTableFieldList named
     * nombretabla. Returns null when no JSON array is present, or after showing an alert on a JSON
     * error.
     */
    protected CTTableFieldList getListaRegistrosDelComando(JSONObject comando,String nombretabla) {
        CTTableFieldList registrosarray=null;
        if (contextoApp.getHayJSON() && contextoApp.getHayArrayJSon()) {
            try {
                JSONObject jsonregistro=contextoApp.getData().getJSONObject(0);
                registrosarray = new CTTableFieldList(nombretabla,null, jsonregistro);

            } catch (JSONException e) {
                e.printStackTrace();
                contextoApp.showAlertDialog(getString(R.string.errorformatojson)+" EscanerCodigoBarras: error:0001", this);
            }
        }
        return registrosarray;
    }
}
