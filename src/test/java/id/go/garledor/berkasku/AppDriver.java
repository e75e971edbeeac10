package id.go.garledor.berkasku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import id.go.garledor.berkasku.activity.Flashscreen;
import id.go.garledor.berkasku.activity.Main;
import stubserver.StubServer;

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
     * Launches Flashscreen, lets the splash run out and starts the Main that it opens.
     */
    public static Main start() {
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
     * Runs the main thread (its clock too) until the condition holds; ten seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown view with that id in the activity, or in the dialog on top where one is showing.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), id) : null;
        return (T) (found != null ? found : find(activity.getWindow().getDecorView(), id));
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
