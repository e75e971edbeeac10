/*
 * Bottom sheet that loads the record given by "id_sptjm" from the "check_berkas" endpoint and
 * fills its labels from the returned "sptjm" object. It has one button, which posts that record's
 * id to "terima_berkas". On success it reports STATE_TERIMA to the parent fragment and dismisses.
 * The sheet is stretched to full display height when shown, and it is expanded once the record
 * loads. mAuthTask tracks the request in flight and is cancelled when the fragment is destroyed.
 * The parent fragment must implement this class's own OnBottomSelectedCallback.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.HttpConnection;
import id.go.garledor.berkasku.view.ButtonProgress;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.CancellationException;

public class PetugasProsesBerkasDialog extends BottomSheetDialogFragment {

    /**
     * Assigned in setupFullHeight when the dialog is shown, and used to expand the sheet after the
     * record loads.
     */
    BottomSheetBehavior behavior;
    TextView lbNomorSPTJM;
    TextView lbKategori;
    TextView lbKodeAnggaran;
    TextView lbAkun;
    TextView lbInfoKegiatan;
    TextView lbNominal;
    TextView lbTglKegiatan;

    TextView lbTextMessage;
    View viewInfoSPTJM;
    View viewLoader;

    /**
     * Holds the current request. It is set again by each request and cleared on completion.
     */
    HttpConnection.Task mAuthTask = null;

    ButtonProgress btnProses;

    /**
     * Set only after a successful check. prosesBerkas reads its "id".
     */
    ContentJson sptjm;

    /**
     * The only state code this sheet reports to its parent.
     */
    public static final int STATE_TERIMA = 2;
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
            // This callback type is declared in this class and is a separate interface from the
            // one in PetugasPeriksaBerkasDialog. A parent that does not implement it makes the
            // cast throw, which is rethrown as a CancellationException.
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
        View view = inflater.inflate(R.layout.bottomsheet_petugas_prosesberkas, container, false);

        btnProses = view.findViewById(R.id.btnProses);
        // A tap sends the request at once, with no confirmation prompt.
        view.findViewById(R.id.btnProses).setOnClickListener(view1 -> {
            prosesBerkas();
        });

        viewInfoSPTJM = view.findViewById(R.id.viewInfoSPTJM);
        viewLoader = view.findViewById(R.id.loadingIndikator);
        lbTextMessage = view.findViewById(R.id.lbTextMessage);

        lbNomorSPTJM = view.findViewById(R.id.lbNomorSptjm);
        lbAkun = view.findViewById(R.id.lbAkun);
        lbKodeAnggaran = view.findViewById(R.id.lbKodeAnggaran);
        lbTglKegiatan = view.findViewById(R.id.lbTanggalKegiatan);
        lbInfoKegiatan = view.findViewById(R.id.lbInfoKegiatan);
        lbNominal = view.findViewById(R.id.lbNominal);
        lbKategori = view.findViewById(R.id.lbKategori);


        // Loading starts while the view is built, before the dialog is shown.
        checkBerkas();


        return view;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing waits for the show event, because the sheet container comes from the shown
        // dialog.
        dialog.setOnShowListener(di -> setupFullHeight((BottomSheetDialog) di));
        return dialog;
    }

    /**
     * Sets the sheet height to the display height and keeps its behavior for later expansion.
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
     * Reports a user cancel to the parent. Calls to dismiss() after success do not come through
     * here.
     */
    @Override
    public void onCancel(@NotNull DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        callback.onCancel();
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running when the fragment is destroyed.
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
                // Shows only the loader while the request runs, hiding any earlier info or error.
                viewLoader.setVisibility(View.VISIBLE);
                viewInfoSPTJM.setVisibility(View.GONE);
                lbTextMessage.setVisibility(View.GONE);
            }

            @Override
            public void onFinished(String response, HttpConnection.Error error) {
                if (error == null) {
                    ContentJson data = new ContentJson(response);

                    // Every label reads from the nested "sptjm" object. The date comes from
                    // "tanggal_kegiatan".
                    lbKategori.setText( data.get("sptjm").getString("kategori_sptjm"));
                    lbNomorSPTJM.setText( data.get("sptjm").getString("nomor_sptjm"));
                    // Shows the budget code with the charge code in brackets. For example, "5.2"
                    // and "01" give "5.2[01]".
                    lbKodeAnggaran.setText( data.get("sptjm").getString("pengkodean")+"["+data.get("sptjm").getString("kode_beban")+"]");
                    lbAkun.setText( data.get("sptjm").getString("nama_akun"));
                    lbTglKegiatan.setText( data.get("sptjm").getString("tanggal_kegiatan"));
                    lbInfoKegiatan.setText( data.get("sptjm").getString("keterangan"));
                    lbNominal.setText( data.get("sptjm").getString("nominal"));

                    viewInfoSPTJM.setVisibility(View.VISIBLE);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    // Keeps the record so prosesBerkas can send its id.
                    sptjm = data.get("sptjm");


                } else {
                    // On failure, the server message replaces the info area, which stays hidden.
                    lbTextMessage.setText(error.errorMessage);
                    lbTextMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
                // Hides the loader and frees mAuthTask.
                viewLoader.setVisibility(View.GONE);
                mAuthTask = null;
            }

            @Override
            public void onCanceled() {

            }
        });
        mAuthTask.execute();
    }

    private void prosesBerkas() {
        // Posts the loaded record's id as "pj_id".
        String pj_id = sptjm.getString("id");

        ContentJson data = new ContentJson()
                .put("pj_id", pj_id);

        // Uses the same "terima_berkas" endpoint as the accept action in
        // PetugasPeriksaBerkasDialog.
        mAuthTask = new HttpConnection.Task(HttpConnection.METHOD_POST, "terima_berkas", data, new HttpConnection.OnTaskFinishListener() {
            @Override
            public void onStart() {
                btnProses.startProgress();
            }

            @Override
            public void onFinished(String response, HttpConnection.Error error) {
                if (error == null) {
                    // On success, reports STATE_TERIMA before dismissing the sheet.
                    callback.onDone(STATE_TERIMA);
                    dismiss();
                } else {
                    // On failure, a toast shows the error and the sheet stays open, so the user
                    // can try again.
                    Toast.makeText(getContext(),error.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                // Stops the button spinner and frees mAuthTask.
                btnProses.stopProgress();
                mAuthTask = null;
            }
            @Override
            public void onCanceled() {

            }
        });
        mAuthTask.execute();
    }

}
