/*
 * Drives the camera preview and decoding from two sides: startCamera and stopCamera from the
 * owner, and surfaceCreated and surfaceDestroyed from the preview surface. Both sides call
 * startPreview, which only starts the preview once a camera is open and the surface exists, so the
 * order in which they happen does not matter. mPreviewing tracks whether the preview is running,
 * so it is not started or stopped twice. The reader is configured once in the constructor and
 * reused for every frame.
 */
package cn.dorralia.library.other.zxing.Views;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.dorralia.library.other.zxing.BarcodeFormat;
import cn.dorralia.library.other.zxing.Result;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Camera scanner view. startCamera opens the back camera (android.hardware.Camera) and shows its
 * preview; each preview frame is decoded with zxing for the formats in BarcodeFormat.ALL_FORMATS.
 * The first code found is handed to the ResultHandler on the main thread, and frames are no
 * longer decoded until resumeCameraPreview is called. stopCamera releases the camera.
 */
public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "ZBarScannerView";

    /**
     * The view drops the handler after each delivery, so it must be passed again through
     * resumeCameraPreview to get another result.
     */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private Camera mCamera;
    private SurfaceView mPreview;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed.
     */
    private boolean mSurfaceReady;
    /**
     * True while the camera preview is running.
     */
    private boolean mPreviewing;
    private ResultHandler mResultHandler;
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Posts results to the main thread, whatever thread delivers the preview frames.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ZBarScannerView(Context context) {
        super(context);
        // Only formats that toZxingFormat maps are passed as POSSIBLE_FORMATS, so the reader looks
        // for those alone.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<com.google.zxing.BarcodeFormat> formats = new ArrayList<>();
        for (BarcodeFormat format : BarcodeFormat.ALL_FORMATS) {
            com.google.zxing.BarcodeFormat zxingFormat = toZxingFormat(format);
            if (zxingFormat != null) {
                formats.add(zxingFormat);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        mReader.setHints(hints);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        // A camera that is already open is kept, so calling this twice does not open a second one.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open throws when the camera is in use or unavailable, and returns null on
            // devices without a back camera; both leave the view without a camera.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera open failed", e);
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }
        // The activity is portrait and the camera sensor is landscape.
        mCamera.setDisplayOrientation(90);
        // The surface view is created once and stays in the layout across stop and start; it is
        // added at index 0 so other children draw above it.
        if (mPreview == null) {
            mPreview = new SurfaceView(getContext());
            mPreview.getHolder().addCallback(this);
            addView(mPreview, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        startPreview();
    }

    public void stopCamera() {
        if (mCamera == null) {
            return;
        }
        // The callback is removed before stopping, so no frame reaches onPreviewFrame for a
        // released camera.
        mCamera.setPreviewCallback(null);
        if (mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
        mCamera.release();
        mCamera = null;
    }

    /**
     * Decodes frames again after a result was delivered.
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        // After a result mPreviewing is still true, so this only registers the frame callback and
        // the new handler again; the preview itself is not restarted.
        mResultHandler = resultHandler;
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        // The callback is registered even before the surface exists; frames only arrive once the
        // preview starts.
        mCamera.setPreviewCallback(this);
        if (mSurfaceReady && !mPreviewing) {
            try {
                mCamera.setPreviewDisplay(mPreview.getHolder());
                mCamera.startPreview();
                mPreviewing = true;
            } catch (Exception e) {
                // A failure leaves mPreviewing false, so the next surfaceCreated or resume tries
                // again.
                Log.e(TAG, "camera preview failed", e);
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Without a handler, frames are dropped; this is the state between a delivered result and
        // resumeCameraPreview.
        if (data == null || camera == null || mResultHandler == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        com.google.zxing.Result rawResult = decode(data, size.width, size.height);
        if (rawResult == null) {
            return;
        }
        // Stops decoding until resumeCameraPreview.
        camera.setPreviewCallback(null);
        final Result result = new Result();
        result.setContents(rawResult.getText());
        // The handler is copied and the field cleared before posting, so frames already queued
        // find no handler and cannot deliver a second result.
        final ResultHandler handler = mResultHandler;
        mResultHandler = null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
            }
        });
    }

    /**
     * The frame is YUV (NV21); its first width * height bytes are the luminance plane that zxing
     * reads. A frame too short for the size, or one without a code, gives null.
     */
    private com.google.zxing.Result decode(byte[] data, int width, int height) {
        // A 640x480 frame needs at least 307,200 bytes for its luminance plane; a full NV21 frame
        // of that size holds 460,800.
        if (data.length < width * height) {
            return null;
        }
        // The crop covers the whole frame, with no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs after every attempt, whether a code was found or not, so state from one
            // frame does not carry into the next.
            mReader.reset();
        }
    }

    private static com.google.zxing.BarcodeFormat toZxingFormat(BarcodeFormat format) {
        // Only QRCODE maps to a zxing format; any other format gives null and is left out of the
        // hints.
        if (format.getId() == BarcodeFormat.QRCODE.getId()) {
            return com.google.zxing.BarcodeFormat.QR_CODE;
        }
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null && mPreviewing) {
            // The camera stays open, so surfaceCreated can start the preview again on the same
            // camera.
            mCamera.stopPreview();
        }
        mPreviewing = false;
    }
}
