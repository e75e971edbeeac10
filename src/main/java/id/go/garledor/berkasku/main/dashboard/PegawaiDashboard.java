/*
 * The employee home screen. It shows the stored user's name, authority and avatar, a greeting that
 * depends on the time of day, a logout button, and a button that opens FindBerkasDialog. The view
 * tree is inflated once and kept in a field, so when the view is created again the same widgets
 * and listeners are reused, while onResume refreshes the greeting each time. A successful search
 * is turned into string arguments for PegawaiInfoBerkas, which the parent container then shows.
 * This requires the hosting activity to be Main and the parent fragment to be a
 * BaseContainerFragment.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.go.garledor.berkasku.App;
import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.activity.Main;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.General;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PegawaiDashboard extends BaseFragment {

    View fragment;
    TextView lbGreating;
    private BaseFragment currentFragment=null;
    ArrayList<BaseFragment> listFragment = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs only on the first call. Later calls return the cached view unchanged.
        if( fragment==null ){
            /* inflate layout view */
            fragment = inflater.inflate(R.layout.fragment_pegawai_dashboard, null);

            //elevation toolbar
            General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), false);
            //button
            fragment.findViewById(R.id.btnLogout).setOnClickListener(view -> {
                //confirmation dialog
                General.alertOKCancel("Anda akan Keluar dari Aplikasi BerkasKu?", getContext(), which -> {
                    // Only the positive button logs out: it wipes all stored cache and then
                    // restarts the activity. Any other choice leaves everything as it is.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        App.storage.clearAllCache();
                        ((Main) getActivity()).restart();
                    }
                });
            });
            AppBarLayout appBarLayout = fragment.findViewById(R.id.appbarContent);
            // Shows the app bar shadow whenever the bar is offset from its resting position at
            // all, and hides it again at offset 0.
            appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
                General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), verticalOffset != 0);
            });
            lbGreating = fragment.findViewById(R.id.lbGreating);
            FloatingActionButton btnMenu = fragment.findViewById(R.id.fab);
            btnMenu.setOnClickListener(view -> openFindSPTJM());

            showInfoPegawai();
        }

        return fragment;
    }

    private void showInfoPegawai(){
        // Expects the stored user to hold a "user_info" object with "fullname", "otoritas" and
        // "login".
        ContentJson user = App.storage.getCurrentUser();
        ((TextView)fragment.findViewById(R.id.lbFullname)).setText(user.get("user_info").getString("fullname"));
        ((TextView)fragment.findViewById(R.id.lbOtoritas)).setText(user.get("user_info").getString("otoritas"));
        // The avatar address is built from the login and the full name as two path segments and is
        // drawn as a circle.
        Glide.with(this).load("https://berkasku.example/api/pic/"+ user.get("user_info").getString("login")+"/"+ user.get("user_info").getString("fullname") ).circleCrop().into((ImageView) fragment.findViewById(R.id.imgAvatar));
    }

    private void openFindSPTJM(){
        FindBerkasDialog bottomSheetFragment = new FindBerkasDialog();
        bottomSheetFragment.setOnFindBerkasCallback( sptjm -> {
            /** show detail sptjm **/
            PegawaiInfoBerkas infosptjm = new PegawaiInfoBerkas();
            // Bundle carries strings, so both objects are serialized here and parsed back by
            // PegawaiInfoBerkas. Each key has to exist in the response.
            Bundle args = new Bundle();
            args.putString("sptjm", sptjm.get("sptjm").toString());
            args.putString("tracking", sptjm.get("tracking").toString());
            infosptjm.setArguments(args);
            ((BaseContainerFragment)getParentFragment()).replaceFragment(infosptjm, true);
        });
        // Shown through the child fragment manager, so the sheet belongs to this fragment.
        bottomSheetFragment.show(getChildFragmentManager(), bottomSheetFragment.getTag());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, so coming back later in the day updates the greeting.
        lbGreating.setText( "Hai, "+ getGreating() );

    }

    /**
     * Picks the greeting by hour: 12–14 is Siang, 15–18 is Sore, 19–23 is Malam and 0–11 is Pagi.
     * For example, 15:30 gives hour 15, which is Sore. Every branch assigns a value, so the
     * starting value is always replaced.
     */
    private String getGreating(){
        String greating = "Selamat Pagi";
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if( hour>=12 && hour<15 ) greating = "Selamat Siang";
        else if( hour>=15 && hour<19 ) greating = "Selamat Sore";
        else if( hour>=19 && hour<24 ) greating = "Selamat Malam";
        else greating = "Selamat Pagi";
        return greating;
    }

}
