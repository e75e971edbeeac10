/*
 * Dashboard container that, on first attach, reads group_id from the stored user's user_info and
 * pushes either the employee or the officer dashboard as its root child, tinting the activity's
 * status and navigation bars to match.
 */
package id.go.garledor.berkasku.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import id.go.garledor.berkasku.App;
import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.activity.Main;
import id.go.garledor.berkasku.main.dashboard.PegawaiDashboard;
import id.go.garledor.berkasku.main.dashboard.PetugasDashboard;

public class MainDashboard extends BaseContainerFragment {
    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent root; the fragment framework attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_container, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps a second attach of this instance from pushing another root child onto the stack.
        if (!mIsViewInited) {
            mIsViewInited = true;
            initView();
        }
    }

    private void initView(){
       // group_id -1 marks an employee account; others get the officer dashboard
       if(App.storage.getCurrentUser().get("user_info").getInt("group_id") == -1){
            ((Main)getActivity()).changeStatuBar(R.color.primary_2);
            ((Main)getActivity()).changeNavigationBarColor(R.color.primary_2);
            replaceFragment(new PegawaiDashboard(), false);
        }else{
            ((Main)getActivity()).changeStatuBar(R.color.primary);
            ((Main)getActivity()).changeNavigationBarColor(R.color.primary);
            replaceFragment(new PetugasDashboard(), false);
        }
    }
}
