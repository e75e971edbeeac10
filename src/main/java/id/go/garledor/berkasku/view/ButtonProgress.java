package id.go.garledor.berkasku.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * A button that shows that it is busy between startProgress() and stopProgress(), and takes no
 * click meanwhile.
 */
public class ButtonProgress extends MaterialButton {
    private CharSequence label;

    public ButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startProgress() {
        if (label == null) {
            label = getText();
            setText("Mohon tunggu…");
        }
    }

    public void stopProgress() {
        if (label != null) {
            setText(label);
            label = null;
        }
    }

    @Override
    public boolean performClick() {
        return label == null && super.performClick();
    }
}
