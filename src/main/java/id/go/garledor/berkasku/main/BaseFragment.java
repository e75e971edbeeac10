package id.go.garledor.berkasku.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import id.go.garledor.berkasku.utils.HttpConnection;

/**
 * A screen inside a BaseContainerFragment.
 */
public class BaseFragment extends Fragment {

    /**
     * True when this screen handled the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * True keeps this screen when the container would pop it.
     */
    public boolean onPopup() {
        return false;
    }

    /**
     * Reloads what the screen shows; true when it did.
     */
    public boolean refocusFragment() {
        return false;
    }

    public void onBroadcastReceiver(Context context, Intent intent) {
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void handleMessageError(HttpConnection.Error error) {
        Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
    }
}
