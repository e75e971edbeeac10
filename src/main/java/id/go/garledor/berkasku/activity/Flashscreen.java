/*
 * Splash screen: the logo slides down from 64 dp above its place while fading in over one second,
 * then a worker thread waits about another second before the main-thread handler opens Main and
 * closes this screen. The volatile nextPage flag, cleared in onDestroy, is shared between the UI
 * thread and that worker, so a destroyed splash does not navigate.
 */
package id.go.garledor.berkasku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.go.garledor.berkasku.App;
import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.utils.General;

public class Flashscreen extends AppCompatActivity {
    private Thread welcomeThread;
    /**
     * Total wait in milliseconds, counted in 100 ms steps: 1000 means ten sleeps.
     */
    int welcomeScreenDisplay = 1000;
    private volatile boolean nextPage = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splashscreen);

        TextView lbv =  findViewById(R.id.lbVersion);
        lbv.setText(General.fromHtml("<b>Mobile App v."+App.getAppVersion() + "</b> - Build " + App.getAppBuild()));

        // Starts 64 dp above its place and nearly transparent, so the animation below moves it
        // into position.
        findViewById(R.id.berkaskuLogo).setTranslationY(-General.dpToPx(64));
        findViewById(R.id.berkaskuLogo).setAlpha(0.1f);
        findViewById(R.id.berkaskuLogo)
                .animate()
                .alpha(1.0f)
                .translationY(0)
                .setDuration(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, so the Handler made in delayScreen is bound to
                        // the main looper and the later post lands there.
                        delayScreen();
                    }
                });

    }

    private void delayScreen(){
        final Handler handler = new Handler();
        welcomeThread = new Thread() {
            int wait = 0;

            @Override
            public void run() {
                try {
                    super.run();
                    while (wait < welcomeScreenDisplay) {
                        sleep(100);
                        wait += 100;
                    }
                } catch (Exception e) {
                    // An interrupted sleep ends the wait early, and the finally block still
                    // navigates.
                    System.out.println("EXc=" + e);
                } finally {
                    // Skip navigation if the activity was destroyed while waiting
                    if (nextPage) {
                        handler.post(() -> {
                            // Checked again here: the activity may have gone since the post.
                            if (!nextPage) return;
                            Intent intent = new Intent(App.context, Main.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        });
                    }
                }
            }
        };
        welcomeThread.start();
    }

    protected void onDestroy() {
        super.onDestroy();
        nextPage = false;
    }
}
