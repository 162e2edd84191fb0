// Stand-in for BGAQRCode's QRCodeView (not served by the registry; the camera is a device): frames come from the image file named by the setting chargingpro.camera.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    /** The image file that plays the camera; null while the camera is off. */
    private String camera;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera, i.e. the file named by chargingpro.camera; with no setting the camera cannot be opened. */
    public void startCamera() {
        String file = System.getProperty("chargingpro.camera");
        if (file == null || file.isEmpty()) {
            mainHandler.post(() -> {
                if (delegate != null) {
                    delegate.onScanQRCodeOpenCameraError();
                }
            });
            return;
        }
        camera = file;
    }

    /** Decodes one frame on a background thread; a code found is reported on the main thread unless spotting stopped meanwhile. */
    public void startSpot() {
        if (camera == null || spotting) {
            return;
        }
        spotting = true;
        String file = camera;
        new Thread(() -> {
            Bitmap frame = null;
            try {
                // read whole: decodeFile's close needs reflection the host's JDK may refuse
                byte[] image = Files.readAllBytes(Paths.get(file));
                frame = BitmapFactory.decodeByteArray(image, 0, image.length);
            } catch (IOException e) {
                // no frame: nothing is reported
            }
            String text = frame == null ? null : decode(frame);
            mainHandler.post(() -> {
                if (!spotting) {
                    return;
                }
                spotting = false;
                if (text != null && delegate != null) {
                    delegate.onScanQRCodeSuccess(text);
                }
            });
        }).start();
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void stopSpot() {
        spotting = false;
    }

    public void stopCamera() {
        stopSpot();
        camera = null;
    }

    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** The text of the code in the frame, or null if it holds none. */
    protected abstract String decode(Bitmap frame);
}
