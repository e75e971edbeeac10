/*
 * Reads barcodes with the camera and routes each decoded file id. A decode vibrates the device and
 * runs getInfoSPTJM on the UI thread. When local storage already holds data for that id, the
 * scanner closes and passes the data to the caller's OnModifyDatadCallback. Otherwise it opens a
 * bottom-sheet dialog picked by the signed-in user's group, and the dialog answers through onDone
 * or onCancel. pj_id_selected carries the scanned id into onDone, and the camera preview runs from
 * onResume to onPause.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import id.go.garledor.berkasku.App;
import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.utils.ContentJson;

public class ScaneBarcode extends BaseFragment implements PetugasPeriksaBerkasDialog.OnBottomSelectedCallback, PetugasProsesBerkasDialog.OnBottomSelectedCallback {

    private CodeScanner mCodeScanner;
    View fragment;
    private OnModifyDatadCallback callback;

    /**
     * Set on every decode; onDone reads it to open the stop form for the same file.
     */
    private String pj_id_selected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg) {
        super.onCreate(arg);
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_scanebarcode, null);

            CodeScannerView scannerView = fragment.findViewById(R.id.scanner_view);

            mCodeScanner = new CodeScanner(getActivity(), scannerView);

            mCodeScanner.setDecodeCallback(new DecodeCallback() {
                @Override
                public void onDecoded(Result result) {
                    // The dialog and fragment work below touches views and fragment transactions,
                    // so it is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE));
                            // Comes after a 500 ms vibration, which confirms the read to the user.
                            getInfoSPTJM(result.getText());
                        }
                    });
                }
            });

            // A tap restarts the camera preview, so the user can scan again without leaving this
            // screen.
            scannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCodeScanner.startPreview();
                }
            });
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting the preview on each resume and releasing the camera on each pause means the
        // camera is never held while the fragment is hidden.
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        mCodeScanner.releaseResources();
        super.onPause();
    }

    private void getInfoSPTJM(String pj_id) {
        pj_id_selected = pj_id;
        // Leading zeros are stripped before the lookup, so "000123" becomes "topen_123". The
        // lookahead keeps one zero for an all-zero id, so "000" becomes "topen_0".
        String key = "topen_" + pj_id.replaceFirst("^0+(?!$)", "");
        ContentJson data = App.storage.getData(key);
        // A stored entry skips the dialogs entirely; the scanner closes before the caller shows
        // the data.
        if (data != null) {
            ((BaseContainerFragment) getParentFragment()).popFragment();
            callback.onRequestShowInfo(data);
        } else {
            ContentJson user = App.storage.getCurrentUser().get("user_info");
            // A group_id of 3 opens the process dialog with only the id. Any other group gets the
            // check dialog, which also receives state_str "terima_berkas".
            if (user.getInt("group_id") == 3) {     // petugas pemproses
                PetugasProsesBerkasDialog bottomSheetFragment = new PetugasProsesBerkasDialog();
                Bundle arg = new Bundle();
                arg.putString("id_sptjm", pj_id);
                bottomSheetFragment.setArguments(arg);
                bottomSheetFragment.show(getChildFragmentManager(), bottomSheetFragment.getTag());
            } else {        // petugas pemeriksa
                PetugasPeriksaBerkasDialog bottomSheetFragment = new PetugasPeriksaBerkasDialog();
                Bundle arg = new Bundle();
                arg.putString("id_sptjm", pj_id);
                arg.putString("state_str", "terima_berkas");
                bottomSheetFragment.setArguments(arg);
                bottomSheetFragment.show(getChildFragmentManager(), bottomSheetFragment.getTag());
            }
        }
    }

    /**
     * The scanner always closes first. Any type that is neither STATE_TERIMA nor STATE_TOLAK does
     * nothing more.
     */
    @Override
    public void onDone(int type) {
        ((BaseContainerFragment) getParentFragment()).popFragment();
        // Accepted: refresh the list; rejected: open the stop form
        if (type == PetugasPeriksaBerkasDialog.STATE_TERIMA) {
            callback.onRequestupdate();
        }
        if (type == PetugasPeriksaBerkasDialog.STATE_TOLAK) {
            // The stop form is pushed onto the back stack with the scanned id and a listener whose
            // body is empty, so nothing further happens here after a successful stop.
            PetugasStopBerkas stopBerkas = new PetugasStopBerkas();
            Bundle arg = new Bundle();
            arg.putString("id_sptjm", pj_id_selected);
            stopBerkas.setArguments(arg);
            stopBerkas.setOnDoneDatadCallback(new PetugasStopBerkas.OnDoneDatadCallback() {
                @Override
                public void onDone() {

                }
            });
            ((BaseContainerFragment) getParentFragment()).replaceFragment(stopBerkas, true);
        }

    }

    /**
     * When a dialog is dismissed without a result, the preview restarts so the next code can be
     * read.
     */
    @Override
    public void onCancel() {
        mCodeScanner.startPreview();
    }

    public interface OnModifyDatadCallback {
        void onRequestShowInfo(ContentJson data);

        void onRequestupdate();
    }

    public void setOnModifyDatadCallback(OnModifyDatadCallback callback) {
        this.callback = callback;
    }

}
