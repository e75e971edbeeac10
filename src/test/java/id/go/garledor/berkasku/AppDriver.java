package id.go.garledor.berkasku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import id.go.garledor.berkasku.activity.Flashscreen;
import id.go.garledor.berkasku.activity.Main;
import stubserver.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Uses the app as a person would: from the launcher's Flashscreen, against the server stand-in.
 */
public class AppDriver {
    public static final String PETUGAS = "pemeriksa", PEMPROSES = "pemproses", VERIFIKATOR = "verifikator", PEGAWAI = "pegawai";

    /**
     * Starts the server stand-in and points the app at it.
     */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(0);
        System.setProperty("berkasku.host", server.url());
        return server;
    }

    /**
     * The app's requests, held back until the main thread has nothing left to do, as a network
     * slower than the screen would.
     */
    private static final List<Runnable> requests = new ArrayList<>();

    /**
     * Posts to the server stand-in as another user of the office would, and returns its status.
     */
    public static int post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("berkasku.host") + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return connection.getResponseCode();
    }

    /**
     * Ticks every box of the check sheet.
     */
    public static void tickAll(Activity activity) {
        ViewGroup checks = find(activity, R.id.viewCheckbox);
        for (int i = 0; i < checks.getChildCount(); i++) {
            checks.getChildAt(i).performClick();
        }
    }

    /**
     * Launches Flashscreen, lets the splash run out and starts the Main that it opens.
     */
    public static Main start() {
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        return (Main) follow(Robolectric.buildActivity(Flashscreen.class).setup().get());
    }

    /**
     * Starts the activity that from started last, as Android would.
     */
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> type = next[0].getComponent().getClassName().endsWith("Flashscreen") ? Flashscreen.class : Main.class;
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Runs the main thread (its clock too) and the requests at least once, then until the
     * condition holds; ten seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<Runnable> due = new ArrayList<>(requests);
            requests.clear();
            due.forEach(Runnable::run);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown view with that id in the activity, or in the topmost showing dialog that holds one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), id) : null;
            if (found != null) {
                return (T) found;
            }
        }
        return (T) find(activity.getWindow().getDecorView(), id);
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The texts that the activity shows, in layout order.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static void click(Activity activity, int id) {
        View view = find(activity, id);
        if (view == null) {
            throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    /**
     * Presses the navigation button of the toolbar that is shown.
     */
    public static void toolbarBack(Activity activity) {
        ViewGroup toolbar = find(activity, R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /**
     * Clicks the row, button or label that shows the text.
     */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(activity));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the alert on top.
     */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Pulls the list of the dashboard's current page down, as a finger would.
     */
    public static void pullToRefresh(Activity activity) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ViewPager pager = find(activity, R.id.viewPager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_refresh))).onRefresh();
        idle();
    }

    /**
     * Shows the scanner a camera frame that holds the text as a QR code.
     */
    public static void scan(Activity activity, String text) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = code.get(i % 240, i / 240) ? 0 : (byte) 255;
        }
        ((CodeScannerView) find(activity, R.id.scanner_view)).previewFrame(frame, 240, 240);
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) find(activity, id)).setText(text);
    }

    /**
     * From PraLogin: picks the form for the account and logs in.
     */
    public static void login(Main main, String login, String password) {
        click(main, login.equals(PEGAWAI) ? R.id.btnPegawai : R.id.btnPetugas);
        type(main, R.id.inputUsername, login);
        type(main, R.id.inputPassword, password);
        click(main, R.id.btnLogin);
    }
}
