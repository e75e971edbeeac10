/*
 * Keeps a stack of child fragments inside container_framelayout, tracked by the fragmenttag list
 * whose last entry names the top child. replaceFragment pushes and popFragment pops. Back presses,
 * activity results, broadcasts and permission results are handed to the top child, which is cast
 * to BaseFragment, so children are expected to be of that type.
 */
package id.go.garledor.berkasku.main;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import id.go.garledor.berkasku.R;

import java.util.ArrayList;
import java.util.List;

public class BaseContainerFragment extends Fragment {
    List<String> fragmenttag = new ArrayList<>();

    public void replaceFragment(Fragment fragment, boolean fullAnim){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // With fullAnim the previous top is hidden; otherwise the new child is added over it and
        // the old one stays visible beneath.
        if(fullAnim){
            transaction.hide(getCurrentFragment());
        }

        // The tag comes from the stack depth: the first child gets rfsimp0, the next rfsimp1, so
        // tags stay unique while the list only grows and shrinks at its end.
        String enterTag = "rfsimp" + (fragmenttag.size());
        transaction.add(R.id.container_framelayout, fragment, enterTag);
        transaction.commitAllowingStateLoss();
        fragmenttag.add(enterTag);
    }

    public boolean popFragment() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getFragments().size() > 1) {
            BaseFragment currentFragment = (BaseFragment) getCurrentFragment();

            // If the top child's onPopup consumes the pop, nothing is removed but true is still
            // returned, so the back press counts as handled.
            if(!currentFragment.onPopup()){
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                transaction.remove(currentFragment);

                //Remove from back stack
                fragmenttag.remove(fragmenttag.size() - 1);

                // With the last tag dropped this is the new top, shown again in case a fullAnim
                // push hid it.
                transaction.show(getCurrentFragment());
                transaction.commit();
            }

            return true;
        }
        return false;
    }

    public boolean isHaveChild(){
        return fragmenttag.size() > 1;
    }

    private Fragment getCurrentFragment() {
        if(fragmenttag.size() <= 0){
            return null;
        }
        String name = fragmenttag.get(fragmenttag.size() - 1);
        return getChildFragmentManager().findFragmentByTag(name);
    }

    public boolean onBackPressed(){
        BaseFragment bf = (BaseFragment) getCurrentFragment();
        return bf != null ? bf.onBackPressed() : false;
    }

    public void resumeFragment(){}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        BaseFragment f = (BaseFragment) getCurrentFragment();
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBroadcastReceiver(Context context, Intent intent){
        BaseFragment f = (BaseFragment) getCurrentFragment();
        if (f != null) {
            f.onBroadcastReceiver(context, intent);
        }
    }
}
