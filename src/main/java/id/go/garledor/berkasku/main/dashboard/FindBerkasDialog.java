/*
 * A bottom sheet where the user types an SPTJM number and presses the find button, which posts the
 * number to the "status_berkas" endpoint through HttpConnection.Task. On success the response text
 * is parsed into ContentJson, passed to the registered callback, and the sheet is dismissed. On
 * failure a toast shows the error message. The button is enabled only while the field holds text.
 * The running task is kept in a field so onDestroy can cancel it. The callback has to be set
 * before a successful reply arrives, because it is called without a null check.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.HttpConnection;
import id.go.garledor.berkasku.view.ButtonProgress;

public class FindBerkasDialog extends BottomSheetDialogFragment {

    View btnFind;
    EditText inputNomorSPTJM;
    ContentJson sptjm;
    private OnFindBerkasCallback callback;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Makes the parent of the inflated view transparent so the container does not paint behind
        // the sheet's own layout.
        super.onActivityCreated(savedInstanceState);
        ((View) getView().getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottomsheet_pegawai_findsptjm, container, false);
        // The cast means the btnFind view in this layout has to be a ButtonProgress, which also
        // receives the progress state.
        v.findViewById(R.id.btnFind).setOnClickListener( view -> {
            checkBerkas( (ButtonProgress) view );
        });
        btnFind=v.findViewById(R.id.btnFind);
        // Disabled until text is typed. afterTextChanged then rechecks it on every edit, so
        // clearing the field disables the button again.
        btnFind.setEnabled(false);
        inputNomorSPTJM=v.findViewById(R.id.inputNomorSPTJM);
        inputNomorSPTJM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                btnFind.setEnabled( s.length() > 0 );
            }
        });
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // At show time, finds the material bottom-sheet frame by its library id and clears its
        // background.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        });
        return dialog;
    }

    public void setOnFindBerkasCallback(OnFindBerkasCallback callback){
        this.callback = callback;
    }

    private void checkBerkas(final ButtonProgress btn) {
        // Sends the number exactly as typed, with no trimming.
        ContentJson params = new ContentJson()
                .put("nomor_sptjm", inputNomorSPTJM.getText().toString());

        //start api execution
        mAuthTask = new HttpConnection.Task(HttpConnection.METHOD_POST, "status_berkas", params, new HttpConnection.OnTaskFinishListener() {
            @Override
            public void onStart() {
                btn.startProgress();
            }

            @Override
            public void onFinished(String results, HttpConnection.Error error) {
                //task just finished the job
                if (error == null) {
                    // A success hands over the whole parsed response. PegawaiDashboard expects it
                    // to contain "sptjm" and "tracking" objects.
                    ContentJson data = new ContentJson(results);
                    callback.onRequestShowInfo(data);
                    dismiss();
                }else{
                    //show error message
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCanceled() {  }

            @Override
            public void onComplete() {
                // Clearing the field here leaves onDestroy with nothing to cancel once a request
                // has finished.
                btn.stopProgress();
                //finalizing task execution
                mAuthTask = null;
            }
        });

        mAuthTask.execute();
    }

    @Override
    public void onDestroy() {
        // Cancels only a request that has not yet reached onComplete.
        super.onDestroy();

        //cancel previous task if there is still running
        if(mAuthTask!=null) mAuthTask.cancel(true);
    }

    HttpConnection.Task mAuthTask;

    public interface OnFindBerkasCallback {
        void onRequestShowInfo(ContentJson sptjm);
    }

}
