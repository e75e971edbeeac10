/*
 * Shows a reject-file screen whose only behaviour is the toolbar back arrow, which pops it from
 * the parent container. The layout is inflated once and kept, so each return shows the same view.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.General;

import java.util.ArrayList;

public class PetugasTolakBerkas extends BaseFragment {

    private BaseFragment currentFragment = null;
    ArrayList<BaseFragment> listFragment = new ArrayList<>();
    View fragment;
    ContentJson sptjm;
    PetugasPeriksaBerkasDialog bottomSheetFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg) {
        super.onCreate(arg);
        // Only the first call inflates; later calls hand back the cached view, keeping its state
        // between visits.
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_petugas_tolakberkas, null);
            General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), false);

            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            toolbar.setNavigationOnClickListener((v) -> {
                ((BaseContainerFragment) getParentFragment()).popFragment();
            });
        }
        return fragment;
    }
}
