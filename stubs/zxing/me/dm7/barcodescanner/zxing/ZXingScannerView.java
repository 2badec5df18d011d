/*
 * Plain stand-in for the camera scanner view of the me.dm7.barcodescanner:zxing library, which is
 * not served. It holds only the members the app calls. There is no camera here: a frame is handed
 * in as a Bitmap through decodeBitmap, decoded with com.google.zxing (core), and the result goes to
 * the ResultHandler, as the library does with each camera preview frame.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    private List<BarcodeFormat> mFormats;
    private boolean mAutoFocus = true;
    private boolean mFlash = false;
    private boolean mCameraStarted = false;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        mFormats = (formats == null) ? null : new ArrayList<>(formats);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void setAutoFocus(boolean state) {
        mAutoFocus = state;
    }

    public void setFlash(boolean flag) {
        mFlash = flag;
    }

    public void startCamera() {
        mCameraStarted = true;
    }

    public void stopCamera() {
        mCameraStarted = false;
    }

    /**
     * Stands for one camera frame: decodes the bitmap with the formats set and, if a code is found
     * while the camera is started, hands the result to the handler. Returns the result, or null
     * when nothing was decoded or the camera is stopped.
     */
    public Result decodeBitmap(Bitmap bitmap) {
        if (!mCameraStarted || bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (mFormats != null && !mFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, mFormats);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
        if (mResultHandler != null) {
            mResultHandler.handleResult(result);
        }
        return result;
    }
}
