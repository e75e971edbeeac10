package id.go.garledor.berkasku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
import java.util.function.Predicate;

/**
 * Uses the app as a person would: from the launcher's Flashscreen, against the server stand-in,
 * which each test starts anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    static final String PETUGAS = "pemeriksa", PEMPROSES = "pemproses", VERIFIKATOR = "verifikator", PEGAWAI = "pegawai";

    /**
     * The app's requests, held back until the main thread has nothing left to do, as a network
     * slower than the screen would.
     */
    private static final List<Runnable> requests = new ArrayList<>();

    protected StubServer server;
    protected Main main;
    /**
     * Drives the activity that follow started last.
     */
    static ActivityController<? extends Activity> controller;

    @Before
    public void startApp() throws Exception {
        server = new StubServer(0);
        System.setProperty("berkasku.host", server.url());
        main = start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Launches Flashscreen, lets the splash run out and starts the Main that it opens.
     */
    static Main start() {
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        return (Main) follow(Robolectric.buildActivity(Flashscreen.class).setup().get());
    }

    /**
     * Starts the activity that from started last, as Android would.
     */
    static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> type = next[0].getComponent().getClassName().endsWith("Flashscreen") ? Flashscreen.class : Main.class;
        controller = Robolectric.buildActivity(type, next[0]).setup();
        return controller.get();
    }

    /**
     * Runs the main thread (its clock too) and the requests at least once, then until the
     * condition holds; ten seconds at most.
     */
    static void waitFor(BooleanSupplier condition) {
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first shown view, depth first, that matches.
     */
    private static View first(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The shown view with that id in the topmost showing dialog that holds one, else in the
     * activity.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity activity, int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = dialogs.get(i).isShowing() ? first(dialogs.get(i).getWindow().getDecorView(), v -> v.getId() == id) : null;
            if (found != null) {
                return (T) found;
            }
        }
        return (T) first(activity.getWindow().getDecorView(), v -> v.getId() == id);
    }

    <T extends View> T find(int id) {
        return find(main, id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * The texts that the activity shows, in layout order.
     */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        first(activity.getWindow().getDecorView(), v -> {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
            return false;
        });
        return texts;
    }

    List<String> texts() {
        return texts(main);
    }

    void click(int id) {
        View view = find(id);
        if (view == null) {
            throw new AssertionError("not shown: " + main.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    /**
     * Clicks the row, button or label that shows the text.
     */
    void clickText(String text) {
        View view = first(main.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + texts());
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /**
     * Presses the navigation button of the toolbar that is shown.
     */
    void toolbarBack() {
        ViewGroup toolbar = find(R.id.toolbar);
        first(toolbar, v -> v instanceof ImageButton).performClick();
        idle();
    }

    /**
     * Presses the positive button of the alert on top.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * From PraLogin: picks the form for the account and logs in.
     */
    void login(String login, String password) {
        click(login.equals(PEGAWAI) ? R.id.btnPegawai : R.id.btnPetugas);
        type(R.id.inputUsername, login);
        type(R.id.inputPassword, password);
        click(R.id.btnLogin);
    }

    /**
     * Pulls the list of the dashboard's current page down, as a finger would.
     */
    void pullToRefresh() throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ViewPager pager = find(R.id.viewPager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_refresh))).onRefresh();
        idle();
    }

    /**
     * Shows the scanner a camera frame that holds the text as a QR code.
     */
    void scan(String text) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = code.get(i % 240, i / 240) ? 0 : (byte) 255;
        }
        ((CodeScannerView) find(R.id.scanner_view)).previewFrame(frame, 240, 240);
        idle();
    }

    /**
     * Ticks every box of the check sheet.
     */
    void tickAll() {
        ViewGroup checks = find(R.id.viewCheckbox);
        for (int i = 0; i < checks.getChildCount(); i++) {
            checks.getChildAt(i).performClick();
        }
    }

    /**
     * Posts to the server stand-in as another user of the office would, and returns its status.
     */
    int post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return connection.getResponseCode();
    }
}
