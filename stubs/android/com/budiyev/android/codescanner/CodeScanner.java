// Stand-in for the camera code scanner of com.budiyev.android:code-scanner, which no registry
// here serves; a camera is a device. It has only the members that the app calls: the frames that
// CodeScannerView is handed are decoded with zxing while the preview runs.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CodeScanner {
    private DecodeCallback decodeCallback;
    private boolean previewing;

    public CodeScanner(Context context, CodeScannerView view) {
        view.scanner = this;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewing = true;
    }

    public void releaseResources() {
        previewing = false;
    }

    /**
     * One decoded code stops the preview, until startPreview() runs it again.
     */
    void decode(byte[] luminance, int width, int height) {
        if (!previewing || decodeCallback == null) {
            return;
        }
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
            com.google.zxing.Result result = new MultiFormatReader().decode(bitmap);
            previewing = false;
            decodeCallback.onDecoded(result);
        } catch (NotFoundException e) {
            // no code in this frame: the preview goes on
        }
    }
}
