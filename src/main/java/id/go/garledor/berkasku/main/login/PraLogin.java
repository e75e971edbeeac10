/*
 * Offers the choice between officer and employee sign-in, with each button pushing the matching
 * login form onto the parent container's back stack. Each view creation sets the status bar to
 * primary and the navigation bar to primary_2. The employee button switches the status bar to
 * primary_2 before pushing.
 */
package id.go.garledor.berkasku.main.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.activity.Main;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;

public class PraLogin extends BaseFragment {

    View fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg) {
        super.onCreate(arg);
        ((Main) getActivity()).changeStatuBar(R.color.primary);
        ((Main) getActivity()).changeNavigationBarColor(R.color.primary_2);
        // The layout and both listeners are built on the first call only; later calls return the
        // cached view.
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_pralogin, null);

            fragment.findViewById(R.id.btnPetugas).setOnClickListener((v) -> {
                ((BaseContainerFragment) getParentFragment()).replaceFragment(new LoginPetugas(), true);
            });

            fragment.findViewById(R.id.btnPegawai).setOnClickListener((v) -> {
                ((Main) getActivity()).changeStatuBar(R.color.primary_2);
                ((BaseContainerFragment) getParentFragment()).replaceFragment(new LoginPegawai(), true);
            });

        }

        return fragment;
    }


}
