/*
 * Login container that pushes PraLogin as its root child once, on first attach, through the stack
 * kept by BaseContainerFragment.
 */
package id.go.garledor.berkasku.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.main.login.PraLogin;

public class MainLogin extends BaseContainerFragment {
    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The flag keeps a re-attach of the same instance from pushing a second PraLogin.
        if (!mIsViewInited) {
            mIsViewInited = true;
            initView();
        }
    }

    private void initView(){
        replaceFragment(new PraLogin(), false);
    }
}
