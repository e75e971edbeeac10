// Stand-in for the camera preview view of com.budiyev.android:code-scanner (see CodeScanner).
// With no camera, a caller hands it the frames that a camera would show.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    CodeScanner scanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * One camera frame: its luminance bytes (the Y plane that a camera's YUV frame starts with),
     * row by row.
     */
    public void previewFrame(byte[] luminance, int width, int height) {
        if (scanner != null) {
            scanner.decode(luminance, width, height);
        }
    }
}
