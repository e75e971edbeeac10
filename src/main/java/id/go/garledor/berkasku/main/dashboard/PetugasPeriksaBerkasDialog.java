/*
 * Bottom sheet that loads a checklist for the record given by "id_sptjm" from the "check_berkas"
 * endpoint and builds one checkbox per item. The action buttons stay disabled until every box is
 * checked. "state_str" chooses the buttons. A value containing "terima_berkas" shows accept and
 * reject, and any other value shows only send. Accept and send post the id of the "sptjm" object
 * returned by the check. On success they report a STATE_ code to the parent fragment and dismiss.
 * Reject reports at once without a request. mAuthTask holds the request in flight. It is cleared
 * when a request completes and cancelled when the fragment is destroyed.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.General;
import id.go.garledor.berkasku.utils.HttpConnection;
import id.go.garledor.berkasku.view.ButtonProgress;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.CancellationException;

public class PetugasPeriksaBerkasDialog extends BottomSheetDialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned only in setupFullHeight, once the dialog is shown, and used to expand the sheet
     * after the checklist loads.
     */
    BottomSheetBehavior behavior;
    ViewGroup viewCheckbox;
    TextView lbTextMessage;
    View viewInfoSPTJM;
    View viewLoader;

    /**
     * Holds one request at a time, so starting another request overwrites the reference.
     */
    HttpConnection.Task mAuthTask = null;

    private ButtonProgress btnKirim;
    private ButtonProgress btnTerima;

    /**
     * Filled only by a successful check. kirimBerkas and terimaBerkas read its "id".
     */
    ContentJson sptjm;

    /**
     * State codes passed to OnBottomSelectedCallback.onDone so the parent can tell which action
     * finished.
     */
    public static final int STATE_TOLAK = 1;
    public static final int STATE_TERIMA = 2;
    public static final int STATE_KIRIM = 3;
    private OnBottomSelectedCallback callback;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set transparent background
        ((View) getView().getParent()).setBackgroundColor(Color.TRANSPARENT);
    }


    public interface OnBottomSelectedCallback {
        void onDone(int state);
        void onCancel();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The parent fragment must implement this class's OnBottomSelectedCallback. A parent
            // of another type makes the cast throw, and that is turned into a
            // CancellationException.
            callback =  ((OnBottomSelectedCallback)getParentFragment());
        } catch (ClassCastException e) {
            throw new CancellationException(
                    "Calling fragment must implement Callback interface");
        }
    }

    @Override
    public View onCreateView(
            @NotNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.bottomsheet_petugas_periksaberkas, container, false);

        // Reject reports STATE_TOLAK and closes right away, with no confirmation and no server
        // call.
        view.findViewById(R.id.btnTolak).setOnClickListener(view1 -> {
            callback.onDone(STATE_TOLAK);
            dismiss();
        });

        btnTerima = view.findViewById(R.id.btnTerima);
        view.findViewById(R.id.btnTerima).setOnClickListener(view1 -> {

            // Only the positive button of the yes/no prompt starts the accept request. Any other
            // answer does nothing.
            General.alertYesNo("Kelengkapan berkas sudah sesuai?", getContext(), i -> {
                if(i == DialogInterface.BUTTON_POSITIVE){
                    terimaBerkas();

                }
            });
        });

        btnKirim = view.findViewById(R.id.btnSelesai);
        view.findViewById(R.id.btnSelesai).setOnClickListener(view1 -> {

            General.alertYesNo("Kelengkapan berkas sudah sesuai?", getContext(), i -> {
                if(i == DialogInterface.BUTTON_POSITIVE){
                  kirimBerkas();
                }
            });

        });

        viewInfoSPTJM = view.findViewById(R.id.viewInfoSPTJM);
        viewLoader = view.findViewById(R.id.loadingIndikator);
        lbTextMessage = view.findViewById(R.id.lbTextMessage);

        viewCheckbox = view.findViewById(R.id.viewCheckbox);

        // The "state_str" argument must be present, since contains is called on it. The match is
        // by substring, so any value holding "terima_berkas" picks accept/reject.
        String state = getArguments().getString("state_str");

        if(state.contains("terima_berkas")) {
            view.findViewById(R.id.btnTerima).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnTolak).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnSelesai).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.btnTerima).setVisibility(View.GONE);
            view.findViewById(R.id.btnTolak).setVisibility(View.GONE);
            view.findViewById(R.id.btnSelesai).setVisibility(View.VISIBLE);
        }

        // Both buttons start disabled, and only onCheckedChanged enables them once all boxes are
        // ticked.
        view.findViewById(R.id.btnTerima).setEnabled(false);
        view.findViewById(R.id.btnSelesai).setEnabled(false);



        // The checklist request starts as soon as the view is built, before the dialog is shown.
        checkBerkas();


        return view;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing waits for the show event, because the sheet container is looked up from the shown
        // dialog.
        dialog.setOnShowListener(di -> setupFullHeight((BottomSheetDialog) di));
        return dialog;
    }

    /**
     * Makes the sheet as tall as the display and keeps its behavior for expanding it later.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
         ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);

    }


    /**
     * Requires the context to be an Activity. It returns the default display height in pixels.
     */
    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }



    /**
     * Runs when the user cancels the sheet. Calls to dismiss() after a successful action do not go
     * through here.
     */
    @Override
    public void onCancel(@NotNull DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        callback.onCancel();
    }

    /**
     * Rechecks every box on each change rather than tracking a count. Every child of viewCheckbox
     * must be an AppCompatCheckBox. With three boxes and two ticked, the loop stops at the
     * unticked one and both buttons become disabled. With no boxes, the loop does not run and the
     * buttons are enabled.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


      int childCount = viewCheckbox.getChildCount();
      boolean isAllChecked = true;

      Log.i("testbug",childCount + "");

        for (int i = 0; i < childCount; i++) {

            AppCompatCheckBox chk = (AppCompatCheckBox) viewCheckbox.getChildAt(i);

            if(!chk.isChecked()) {
                isAllChecked = false;
                break;
            }
        }

        // Both buttons are updated together, even though state_str has made one of them hidden.
        btnTerima.setEnabled(isAllChecked);
        btnKirim.setEnabled(isAllChecked);
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a request still running when the fragment goes away.
        if(mAuthTask != null) {
            mAuthTask.cancel(true);
        }
    }

    private void checkBerkas() {
        // The record id is sent to the server under the key "code_barcode".
        String code_barcode = getArguments().getString("id_sptjm");

        ContentJson data = new ContentJson()
                .put("code_barcode", code_barcode);

        mAuthTask = new HttpConnection.Task(HttpConnection.METHOD_POST, "check_berkas", data, new HttpConnection.OnTaskFinishListener() {
            @Override
            public void onStart() {
                // While loading, only the loader shows. Any earlier info or error message is
                // hidden.
                viewLoader.setVisibility(View.VISIBLE);
                viewInfoSPTJM.setVisibility(View.GONE);
                lbTextMessage.setVisibility(View.GONE);
            }

            @Override
            public void onFinished(String response, HttpConnection.Error error) {
                if (error == null) {
                    ContentJson data = new ContentJson(response);

                    viewInfoSPTJM.setVisibility(View.VISIBLE);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                       // Clears the old boxes first, so a repeated load does not add the items
                       // twice.
                       viewCheckbox.removeAllViews();

                    for (String content : data.getListString("check_list")) {

                        AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) getLayoutInflater().inflate(R.layout.item_list_checklist, null);
                        appCompatCheckBox.setText(content);
                        // Each new box reports changes to this dialog, which reruns the
                        // all-checked test.
                        appCompatCheckBox.setOnCheckedChangeListener(PetugasPeriksaBerkasDialog.this);
                        viewCheckbox.addView(appCompatCheckBox);

                    }

                    // Keeps the record so the accept and send requests can read its id.
                    sptjm = data.get("sptjm");

                } else {
                    // On failure, the server's message is shown and the info area stays hidden.
                    lbTextMessage.setText(error.errorMessage);
                    lbTextMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
                // Hides the loader and frees mAuthTask for the next request.
                viewLoader.setVisibility(View.GONE);
                mAuthTask = null;
            }

            @Override
            public void onCanceled() {

            }
        });
        mAuthTask.execute();
    }

    private void kirimBerkas() {
        // Posts the loaded record's id as "pj_id" to the "kirim_berkas" endpoint.
        String pj_id = sptjm.getString("id");

        ContentJson data = new ContentJson()
                .put("pj_id", pj_id);

        mAuthTask = new HttpConnection.Task(HttpConnection.METHOD_POST, "kirim_berkas", data, new HttpConnection.OnTaskFinishListener() {
            @Override
            public void onStart() {
                btnKirim.startProgress();
            }

            @Override
            public void onFinished(String response, HttpConnection.Error error) {
                if (error == null) {
                    // On success, reports STATE_KIRIM before dismissing. In PetugasInfoBerkas this
                    // pops the info screen and asks for a refresh.
                    callback.onDone(STATE_KIRIM);
                    dismiss();
                } else {
                    // On failure, a toast shows the error and the sheet stays open, so the user
                    // can try again.
                    Toast.makeText(getContext(),error.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                // Stops the button spinner and frees mAuthTask, so another request can be tracked.
                btnKirim.stopProgress();
                mAuthTask = null;
            }
            @Override
            public void onCanceled() {

            }
        });
        mAuthTask.execute();
    }
    /**
     * Works like kirimBerkas but posts to "terima_berkas" and reports STATE_TERIMA, with the
     * spinner on the accept button.
     */
    private void terimaBerkas() {
        String pj_id = sptjm.getString("id");

        ContentJson data = new ContentJson()
                .put("pj_id", pj_id);

        mAuthTask = new HttpConnection.Task(HttpConnection.METHOD_POST, "terima_berkas", data, new HttpConnection.OnTaskFinishListener() {
            @Override
            public void onStart() {
                btnTerima.startProgress();
            }

            @Override
            public void onFinished(String response, HttpConnection.Error error) {
                if (error == null) {
                    callback.onDone(STATE_TERIMA);
                    dismiss();
                } else {
                    Toast.makeText(getContext(),error.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                btnTerima.stopProgress();
                mAuthTask = null;
            }
            @Override
            public void onCanceled() {

            }
        });
        mAuthTask.execute();
    }
}
