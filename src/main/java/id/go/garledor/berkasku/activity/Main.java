/*
 * Hosts a single top-level container fragment in maincontent: the login container when no user is
 * stored, otherwise the dashboard container. Back presses go first to that container and its child
 * stack. Only when neither consumes a press does the exit logic run, which on the dashboard asks
 * for a second press within two seconds. Permission results are passed down to the container, and
 * restart goes back through the splash screen.
 */
package id.go.garledor.berkasku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import id.go.garledor.berkasku.App;
import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.MainDashboard;
import id.go.garledor.berkasku.main.MainLogin;
import id.go.garledor.berkasku.utils.General;

public class Main extends AppCompatActivity {
    private BaseContainerFragment currentFragment = null;
    boolean requestExitBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        General.changeStatusBarWhite(this);

        setContentView(R.layout.activity_main);

        // A recreated activity gets its old container back from the fragment manager; a new one
        // takes its place, so that only one stays.
        currentFragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentById(R.id.maincontent);
        refreshScreen(currentFragment != null);
    }

    public void refreshScreen(boolean forceRefresh){
        if(App.storage.getCurrentUser() == null){
            showFragment(new MainLogin(),"fg_parent_login", forceRefresh);
            // On the login screen a single back press leaves the app, with no confirmation toast.
            requestExitBackPressed = true;
        }else{
            showFragment(new MainDashboard(),"fg_parent_dashboard", forceRefresh);
            requestExitBackPressed = false;
        }
    }

    public void restart(){
        startActivity(new Intent(App.context, Flashscreen.class));
        finish();
    }

    public void refreshScreen(){
        refreshScreen(false);
    }

    private void showFragment(BaseContainerFragment fragment, String fragmentTag, boolean forceRefresh){

        if (currentFragment != null) {
            String oldTag = currentFragment.getTag();
            // Same tag and no force means the wanted container is already shown, so nothing is
            // rebuilt; these tags hold no regex metacharacters, so matches acts as plain equality.
            if(oldTag.matches(fragmentTag) && !forceRefresh){
                return;
            }

            FragmentManager fragMan = getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            // The old container is removed in its own transaction before the new one is added, so
            // maincontent ends up holding one container.
            fragTransaction.remove(currentFragment);
            fragTransaction.commit();
        }

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();

        fragTransaction.add(R.id.maincontent, fragment, fragmentTag);
        fragTransaction.commit();
        // Recorded at once, though the commits run later, so back presses and permission results
        // go to the new container.
        currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // The top child handles the press first; failing that, the container pops its top child;
        // either one consuming it ends handling here.
        if(currentFragment.onBackPressed() || currentFragment.popFragment()){
            return;
        }else{
            if(requestExitBackPressed){
                super.onBackPressed();
            }else{
                requestExitBackPressed = true;
                Toast.makeText(this, "Tekan sekali lagi untuk keluar", Toast.LENGTH_SHORT).show();
                // Clears the flag after 2000 ms, so two presses more than two seconds apart show
                // the toast again instead of exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestExitBackPressed = false;
                    }
                }, 2000);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void changeStatuBar(int color){
        Window window = getWindow();
        // Translucent status must be off and system bar backgrounds drawn for setStatusBarColor to
        // take effect; color is a resource id resolved through ContextCompat.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, color));
    }

    public void changeNavigationBarColor(int color){
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, color));
    }
}
