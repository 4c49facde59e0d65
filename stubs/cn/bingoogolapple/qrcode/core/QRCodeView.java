// Stand-in for BGA QRCode's cn.bingoogolapple.qrcode.core.QRCodeView (not on Maven Central). There
// is no camera here: opening one reports onScanQRCodeOpenCameraError to the delegate, so spotting
// never runs and no code is ever decoded.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private BarcodeType barcodeType;
    private boolean qrCodeStyle;
    private boolean cameraOpen;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void setType(BarcodeType type, Map<?, ?> hintMap) {
        barcodeType = type;
    }

    /** Square scan box for QR codes (the other style is the wide bar-code box). */
    public void changeToScanQRCodeStyle() {
        qrCodeStyle = true;
    }

    public void startCamera() {
        cameraOpen = false;
        if (delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    /** Decoding runs only on preview frames of an open camera. */
    public void startSpot() {
        spotting = cameraOpen;
    }

    public void startSpotAndShowRect() {
        startSpot();
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
        scanBoxView.setVisibility(View.GONE);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
