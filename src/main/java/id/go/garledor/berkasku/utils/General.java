/*
 * Static helpers for screens: HTML text, dp-to-pixel conversion, status bar and app bar styling,
 * two-button alert dialogs and SHA-1 hex digests. Both alert variants share one private builder,
 * which passes whichever button was pressed on to the caller's listener.
 */
package id.go.garledor.berkasku.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.appbar.AppBarLayout;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class General {

    /**
     * Gets the dialog button that was pressed, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public interface OnAlertClickListener {
        void onClick(int which);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, so at density 2.0 dpToPx(4) gives 8, and Math.round
        // takes a fractional result to the nearest pixel, e.g. 3 × 1.5 = 4.5 becomes 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void changeStatusBarWhite(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.WHITE);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void appBarShowHideShadow(AppBarLayout appBar, boolean show) {
        // Removing the state list animator keeps it from overriding the elevation set on the next
        // line.
        appBar.setStateListAnimator(null);
        appBar.setElevation(show ? dpToPx(4) : 0);
    }

    public static void alertOKCancel(String message, Context context, OnAlertClickListener listener) {
        alert(message, context, "OK", "Batal", listener);
    }

    public static void alertYesNo(String message, Context context, OnAlertClickListener listener) {
        alert(message, context, "Ya", "Tidak", listener);
    }

    private static void alert(String message, Context context, String positive, String negative, OnAlertClickListener listener) {
        // One listener serves both buttons, and the which value tells them apart; dismissing the
        // dialog without pressing a button calls neither.
        DialogInterface.OnClickListener click = (dialog, which) -> listener.onClick(which);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, click)
                .setNegativeButton(negative, click)
                .show();
    }

    /**
     * SHA-1 of the UTF-8 text, as lowercase hex.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps the leading zero, so byte 0x0a becomes 0a and the 20-byte digest always
            // gives 40 characters; a negative byte is printed as its unsigned value, e.g. -1 as
            // ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
