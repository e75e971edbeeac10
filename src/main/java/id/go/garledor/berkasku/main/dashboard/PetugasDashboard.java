/*
 * Builds the officer dashboard: a header with the signed-in user's name, authority and avatar, a
 * greeting chosen by the hour, a two-page ViewPager of document lists switched by two text tabs, a
 * logout button and a scan button. setupViewPager picks the pages from the user's group id and
 * stores them in the inner adapter. updateAllDataList asks each attached page to reload, and the
 * scanner and detail screens call it after they change data. The scan button checks for camera
 * permission first, then pushes the scanner onto the enclosing container fragment.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.go.garledor.berkasku.App;
import id.go.garledor.berkasku.Const;
import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.activity.Main;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.General;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PetugasDashboard extends BaseFragment{

    /**
     * Root view, kept across onCreateView calls.
     */
    View fragment;
    TextView lbGreating;
    ViewPager viewPager;
    TextView lbTabDiterima;
    TextView lbTabDokMasuk;

    pagerAdapter adapterPager;
    private BaseFragment currentFragment=null;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything inside runs only on the first onCreateView, so listeners, the pager adapter
        // and the header are set up once per fragment instance; later calls return the stored
        // view.
        if (fragment == null) {
            //ubah tema ke petugas
            getActivity().setTheme(R.style.Theme_Berkasku_Petugas);

            fragment = inflater.inflate(R.layout.fragment_petugas_dashboard, null);
            AppBarLayout appBar = fragment.findViewById(R.id.appbarContent);
            // Shadow starts hidden. The offset listener below shows it when the bar has moved from
            // rest (offset not zero) and hides it again when the bar returns.
            General.appBarShowHideShadow(appBar,false);

            fragment.findViewById(R.id.btnLogout).setOnClickListener(view -> {
                // Logout asks for confirmation first. Only the positive button clears
                // App.storage's cache and restarts the Main activity; cancelling leaves everything
                // as it was.
                General.alertOKCancel("Anda akan Keluar dari Aplikasi BerkasKu?", getContext(), it -> {
                    if(it==DialogInterface.BUTTON_POSITIVE){
                        App.storage.clearAllCache();
                        ((Main) getActivity()).restart();

                    }
                });
            });

            lbTabDiterima = fragment.findViewById(R.id.btnTabDiterima);
            // Tabs are plain text views. Tapping one moves the pager to page 0 or 1, and
            // onPageSelected then restyles both tabs, so swipes and taps follow the same path.
            lbTabDiterima.setOnClickListener(v -> viewPager.setCurrentItem(0));

            lbTabDokMasuk = fragment.findViewById(R.id.btnTabDokMasuk);
            lbTabDokMasuk.setOnClickListener(v -> viewPager.setCurrentItem(1));

            lbGreating = fragment.findViewById(R.id.lbGreating);
            ((AppBarLayout) fragment.findViewById(R.id.appbarContent)).addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
                AppBarLayout appbar = fragment.findViewById(R.id.appbarContent);
                General.appBarShowHideShadow(appbar,verticalOffset!=0);
            });


            //untuk paging dokumen masuk
            viewPager = fragment.findViewById(R.id.viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The selected tab gets the rounded background tinted gray_500 with white
                    // text. The other tab loses its background and shows gray_500 text. Any
                    // position other than 0 counts as the second tab.
                    if(position==0){
                        lbTabDiterima.setBackground(AppCompatResources.getDrawable(getContext(),R.drawable.bg_rounded_24));
                        lbTabDiterima.setTextColor(Color.WHITE);
                        lbTabDiterima.setBackgroundTintList(ContextCompat.getColorStateList(getContext(),R.color.gray_500));

                        lbTabDokMasuk.setBackgroundColor(Color.TRANSPARENT);
                        lbTabDokMasuk.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.gray_500));
                    }else{
                        lbTabDokMasuk.setBackground(AppCompatResources.getDrawable(getContext(),R.drawable.bg_rounded_24));
                        lbTabDokMasuk.setTextColor(Color.WHITE);
                        lbTabDokMasuk.setBackgroundTintList(ContextCompat.getColorStateList(getContext(),R.color.gray_500));

                        lbTabDiterima.setBackgroundColor(Color.TRANSPARENT);
                        lbTabDiterima.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.gray_500));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Sets a 6 dp gap between pages, converted to pixels. setupViewPager must run after
            // lbTabDiterima and lbTabDokMasuk are assigned, because it writes their labels.
            viewPager.setPageMargin(General.dpToPx(6));
            setupViewPager(viewPager);

            FloatingActionButton fab=fragment.findViewById(R.id.fab);
            fab.setOnClickListener(view -> {
                // The request code must match the case in onRequestPermissionsResult, which opens
                // the scanner once the permission is granted.
                if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, Const.CAMERA_PERMISSION_REQUEST);
                } else {
                    openScaneBarcode();
                }
            });

            // Fills the header from the user_info object of the stored current user.
            showInfoPetugas();
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not once, so the greeting follows the clock when the user comes
        // back to the screen.
        lbGreating.setText("Hai, "+getGreating());
    }

    /**
     * Picks the greeting from the device's local hour of day. Hours 12 to 14 give "Selamat Siang",
     * 15 to 18 "Selamat Sore", 19 to 23 "Selamat Malam", and 0 to 11 fall through to the last
     * else, "Selamat Pagi". For example, at 14:30 the hour is 14, which matches the first branch.
     */
    private String getGreating(){
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String titleGreating="Selamat Pagi";
        if(hour >= 12 && hour < 15)
            titleGreating="Selamat Siang";
        else if(hour >= 15 && hour < 19) {
            titleGreating = "Selamat Sore";
        }else if(hour >= 19 && hour < 24)
            titleGreating="Selamat Malam";
        else
            titleGreating="Selamat Pagi";
        return titleGreating;
    }

    private void showInfoPetugas(){
        // Reads fullname, otoritas and login from user_info. Glide loads the avatar from a path
        // built from the login and the full name, then crops it to a circle.
        ContentJson data = App.storage.getCurrentUser();
        ((TextView) fragment.findViewById(R.id.lbFullname)).setText(data.get("user_info").getString("fullname"));
        ((TextView) fragment.findViewById(R.id.lbOtoritas)).setText(data.get("user_info").getString("otoritas"));
        //foto
        Glide.with(this)
                .load("https://dokumen.example/api/pic/"+data.get("user_info").getString("login")+"/"+data.get("user_info").getString("fullname"))
                .circleCrop()
                .into(((ImageView) fragment.findViewById(R.id.imgAvatar)));
    }

    /**
     * Creates a new scanner screen on each call and pushes it onto the BaseContainerFragment that
     * holds this dashboard.
     */
    private void openScaneBarcode(){
        ScaneBarcode scaneBarcode = new ScaneBarcode();
        scaneBarcode.setOnModifyDatadCallback(new ScaneBarcode.OnModifyDatadCallback() {
            @Override
            public void onRequestupdate() {
                // The scanner reports changed data, so every list page reloads.
                updateAllDataList();
            }

            @Override
            public void onRequestShowInfo(ContentJson info) {
                // The scanner asks to show a scanned record. The detail screen opens with the
                // record as a JSON string and is_open set to true, and it refreshes every list
                // when it changes data.
                PetugasInfoBerkas detail = new PetugasInfoBerkas();
                Bundle bundle = new Bundle();
                bundle.putString("data", info.toString());
                bundle.putBoolean("is_open",true);
                detail.setArguments(bundle);

                detail.setOnModifyDatadCallback(() -> updateAllDataList());

                ((BaseContainerFragment)getParentFragment()).replaceFragment(detail,true);

            }
        });
        ((BaseContainerFragment)getParentFragment()).replaceFragment(scaneBarcode,true);

    }

    /**
     * Calls refocusFragment on each page the adapter holds, skipping pages not currently added.
     * With the two pages set up here, count is 2 and positions 0 and 1 are visited in order.
     * setupViewPager must have run first, because adapterPager is null until then.
     */
    public void updateAllDataList(){
        int count = adapterPager.getCount();
        for (int i = 0; i <count; i++)
        {
            BaseFragment fragment = (BaseFragment) adapterPager.getItem(i);
            if(fragment.isAdded())
                fragment.refocusFragment();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager, so the pages live inside this fragment. That is why
        // they reach this dashboard through getParentFragment.
        adapterPager = new pagerAdapter(getChildFragmentManager());

        // Group id 3 gets PetugasDashboardDiterima labelled Diproses plus
        // PetugasDashboardPerjadin. Every other group id gets PetugasDashboardDiterima labelled
        // Diterima plus PetugasDashboardMasuk. Either way there are two pages, matching the tabs
        // at positions 0 and 1.
        int groupId=App.storage.getCurrentUser().get("user_info").getInt("group_id");
        if(groupId==3) {
            adapterPager.addFragment(new PetugasDashboardDiterima(), "Diproses");
            adapterPager.addFragment(new PetugasDashboardPerjadin(), "Dok.Perjadin");
            lbTabDiterima.setText("Diproses");
            lbTabDokMasuk.setText("Perjadin");
        }else{
            adapterPager.addFragment(new PetugasDashboardDiterima(), "Diterima");
            adapterPager.addFragment(new PetugasDashboardMasuk(), "Dok.Masuk");
            lbTabDiterima.setText("Diterima");
            lbTabDokMasuk.setText("Dok. Masuk");
        }

        viewPager.setAdapter(adapterPager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Const.CAMERA_PERMISSION_REQUEST: {
                // An interrupted request gives empty results and counts as cancelled; any denied
                // entry shows a toast and stops.
                if (grantResults.length == 0) return;
                for (int value : grantResults) {
                    if (value != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getContext(), "Aplikasi mememerlukan akses Camera", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Every result was granted, so go on to the scanner, just as the fab does when
                // permission is already held.
                openScaneBarcode();
                return;
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////
    //viewpager
    private class pagerAdapter extends FragmentPagerAdapter {

        /**
         * The two lists run in parallel: index i of mFragments pairs with index i of
         * mFragmentTitles. addFragment appends to both together, which keeps them aligned.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public pagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored by addFragment instead of building a new one, so
            // updateAllDataList reaches the same objects that were added.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

    }
}
