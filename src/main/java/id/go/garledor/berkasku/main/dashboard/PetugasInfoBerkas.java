/*
 * Shows one record, received as a JSON string in the "data" argument, and offers two actions: open
 * the check bottom sheet, or open the stop screen inside the parent container. The view is
 * inflated once and kept in `fragment`, so later onCreateView calls return the same view without
 * reading the arguments again. The check sheet is shown through the child fragment manager, so
 * this fragment is its parent and gets its result through onDone. onDone pops this screen and then
 * asks the registered OnModifyDatadCallback to refresh. The parent fragment must be a
 * BaseContainerFragment, because every navigation step casts to it.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import id.go.garledor.berkasku.App;
import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.General;

import java.util.ArrayList;

public class PetugasInfoBerkas extends BaseFragment implements PetugasPeriksaBerkasDialog.OnBottomSelectedCallback {

    /**
     * Set through setOnModifyDatadCallback and may stay null, so onDone checks it before use.
     */
    private OnModifyDatadCallback callback;

    private BaseFragment currentFragment = null;
    ArrayList<BaseFragment> listFragment = new ArrayList<>();
    PetugasPeriksaBerkasDialog bottomSheetFragment;

    public interface OnModifyDatadCallback{
        void onRequestupdate();
    }

    View fragment;


    ContentJson data;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup runs only on the first call, so arguments, listeners and the group check
        // are read once for the life of the cached view.
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_petugas_infoberkas, null);

            final AppBarLayout appBarLayout = fragment.findViewById(R.id.appbarContent);
            General.appBarShowHideShadow(appBarLayout, false);


            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            toolbar.setNavigationOnClickListener(view -> {

                ((BaseContainerFragment) getParentFragment()).popFragment();
            });

            // Requires a non-null arguments bundle with a "data" string; every label below and the
            // id sent by both buttons come from this object.
            data = new ContentJson(getArguments().getString("data"));


            fragment.findViewById(R.id.btnPeriksa).setOnClickListener(view -> {

                // A new sheet is made on each tap. Its state_str "kirim_berkas" does not contain
                // "terima_berkas", so the sheet shows only its send button.
                bottomSheetFragment = new PetugasPeriksaBerkasDialog();
                Bundle bundle = new Bundle();
                bundle.putString("id_sptjm", data.getString("id"));
                bundle.putString("state_str", "kirim_berkas");
                bottomSheetFragment.setArguments(bundle);
                bottomSheetFragment.show(getChildFragmentManager(),bottomSheetFragment.getTag());
            });

            fragment.findViewById(R.id.btnStop).setOnClickListener(view -> {

                PetugasStopBerkas stopBerkas = new PetugasStopBerkas();
                Bundle bundle = new Bundle();
                bundle.putString("id_sptjm", data.getString("id"));
                stopBerkas.setArguments(bundle);


                // When the stop screen reports it is done, this fragment asks the container to
                // pop, then the stop screen replaces this one with back-stack flag true.
                stopBerkas.setOnDoneDatadCallback(() -> {
                    ((BaseContainerFragment) getParentFragment()).popFragment();
                });

                ((BaseContainerFragment) getParentFragment()).replaceFragment(stopBerkas, true);

            });


            // A missing "is_open" counts as false, which shows the scan prompt and hides the check
            // button.
            boolean isOpen = getArguments().getBoolean("is_open", false);

            fragment.findViewById(R.id.viewPerintahScane).setVisibility(isOpen ? View.GONE : View.VISIBLE);
            fragment.findViewById(R.id.btnPeriksa).setVisibility(isOpen ? View.VISIBLE : View.GONE);
            fragment.findViewById(R.id.btnUpdate).setVisibility(View.GONE);

            // Only users with group_id above 3 can see the stop button, and only when is_open is
            // true. For example, group 4 with is_open true sees it, while group 3 never does.
            int groupId = App.storage.getCurrentUser().get("user_info").getInt("group_id");
            if(groupId > 3) {
                fragment.findViewById(R.id.btnStop).setVisibility(isOpen ? View.VISIBLE : View.GONE);
            }else {
                fragment.findViewById(R.id.btnStop).setVisibility( View.GONE);
            }


            ((TextView)fragment.findViewById(R.id.lbNomorSptjm)).setText( data.getString("nomor_sptjm"));
            ((TextView)fragment.findViewById(R.id.lbKategori)).setText( data.getString("kategori_sptjm"));
            ((TextView)fragment.findViewById(R.id.lbKodeAnggaran)).setText( data.getString("pengkodean")+"["+data.getString("kode_beban")+"]");
            ((TextView)fragment.findViewById(R.id.lbAkun)).setText( data.getString("nama_akun"));
            ((TextView)fragment.findViewById(R.id.lbInfoKegiatan)).setText( data.getString("keterangan"));

            ((TextView)fragment.findViewById(R.id.lbNominal)).setText(  data.getString("nominal"));
            ((TextView)fragment.findViewById(R.id.lbTanggalKegiatan)).setText( data.getString("tanggal_sptjm"));

        }


        return fragment;
    }


    public void setOnModifyDatadCallback(OnModifyDatadCallback callback) {
        this.callback = callback;
    }

    /**
     * Any state code, whether reject, accept or send, leads to the same result. The screen is
     * popped first, and the refresh callback runs only if one was set.
     */
    @Override
    public void onDone(int state) {


        ((BaseContainerFragment) getParentFragment()).popFragment();

        if(callback != null) {
            callback.onRequestupdate();

        }
    }

    /**
     * A cancelled sheet leaves this screen unchanged.
     */
    @Override
    public void onCancel() {

    }
}
