/*
 * Collects a note for stopping a file and sends it, with the file id from the fragment arguments,
 * as a POST to the "stop_berkas" endpoint. The running request is kept in mAuthTask from the click
 * until onComplete clears it, so onDestroy can cancel it. On success the form pops itself from the
 * parent container and then calls the listener given to setOnDoneDatadCallback. On failure it
 * shows the returned error message in a toast and stays open. A listener must be set before a
 * submit can succeed.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.General;
import id.go.garledor.berkasku.utils.HttpConnection;
import id.go.garledor.berkasku.view.ButtonProgress;

import java.util.ArrayList;

public class PetugasStopBerkas extends BaseFragment {

    private BaseFragment currentFragment = null;
    ArrayList<BaseFragment> listFragment = new ArrayList<>();
    View fragment;
    HttpConnection.Task mAuthTask;
    String id_sptjm;
    private OnDoneDatadCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg) {
        super.onCreate(arg);
        // The view is inflated only once and then kept, so a return from the back stack reuses the
        // same form with its typed note and listeners.
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_petugas_stopberkas, null);
            General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), false);

            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            toolbar.setNavigationOnClickListener((v) -> {
                ((BaseContainerFragment) getParentFragment()).popFragment();
            });

            // Read only when the view is first built; when the key is absent, the empty string is
            // sent as pj_id.
            id_sptjm = getArguments().getString("id_sptjm", "");

            ButtonProgress btnProses = fragment.findViewById(R.id.btnSubmit);

            EditText textNote = fragment.findViewById(R.id.inputCatatan);

            fragment.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both values are read when the button is clicked, so the note sent is
                    // whatever the field holds at that moment.
                    ContentJson content = new ContentJson()
                            .put("pj_id", id_sptjm)
                            .put("note", textNote.getText().toString());

                    // onStart spins the button; onComplete stops it and clears mAuthTask, on
                    // success and on failure alike.
                    mAuthTask = new HttpConnection.Task(HttpConnection.METHOD_POST,
                            "stop_berkas", content, new HttpConnection.OnTaskFinishListener() {
                        @Override
                        public void onStart() {
                            btnProses.startProgress();
                        }

                        @Override
                        public void onFinished(String result, HttpConnection.Error error) {
                            // The form pops before the callback runs, so the listener acts with
                            // this form already gone from the container.
                            if (error == null) {
                                ((BaseContainerFragment) getParentFragment()).popFragment();
                                callback.onDone();
                            } else {
                                Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onComplete() {
                            btnProses.stopProgress();
                            mAuthTask = null;
                        }

                        @Override
                        public void onCanceled() {

                        }
                    });

                    mAuthTask.execute();
                }
            });
        }
        return fragment;
    }

    /**
     * Cancels a request still in flight, so that its reply does not act on a form that is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAuthTask != null)
            mAuthTask.cancel(true);
    }

    /**
     * Fired once, after a stop request succeeds and the form has closed.
     */
    public interface OnDoneDatadCallback {
        void onDone();
    }

    public void setOnDoneDatadCallback(OnDoneDatadCallback callback) {
        this.callback = callback;
    }
}
