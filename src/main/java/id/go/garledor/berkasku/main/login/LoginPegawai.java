/*
 * Signs in an employee by posting the username, a SHA-1 hash of the password and is_pegawai set to
 * 1 to the "login" endpoint. The button stays disabled until both fields hold non-blank text.
 * While a request runs, both fields are locked and the keyboard is hidden. On success the fields
 * are cleared, the reply is stored as the current user and the activity redraws. On failure the
 * error goes to handleMessageError. The status and navigation bars use primary_2 while this screen
 * shows, and back restores primary on the status bar.
 */
package id.go.garledor.berkasku.main.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import id.go.garledor.berkasku.App;
import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.activity.Main;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.General;
import id.go.garledor.berkasku.utils.HttpConnection;
import id.go.garledor.berkasku.utils.ParameterHttpPost;
import id.go.garledor.berkasku.view.ButtonProgress;

public class LoginPegawai extends BaseFragment {

    View fragment;
    private EditText inputUsername, inputPassword;
    private View btnLogin;
    HttpConnection.Task mAuthTask;

    /**
     * One watcher serves both fields. Trimming means whitespace counts as empty, so a username of
     * "  " keeps the button disabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            btnLogin.setEnabled(inputUsername.getText().toString().trim().length() > 0 && inputPassword.getText().toString().trim().length() > 0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg) {
        super.onCreate(arg);
        ((Main) getActivity()).changeStatuBar(R.color.primary_2);
        ((Main) getActivity()).changeNavigationBarColor(R.color.primary_2);
        // The bar colours are set on every view creation, but the layout and listeners are built
        // only the first time.
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_login_pegawai, null);
            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            toolbar.setNavigationOnClickListener((v) -> {
                onBackPressed();
            });

            // The fields are assigned further down, which works because this lambda reads them
            // only on a click, after onCreateView has returned.
            fragment.findViewById(R.id.btnLogin).setOnClickListener((v) -> {
                ButtonProgress btn = (ButtonProgress) v;
                ParameterHttpPost parameters = new ParameterHttpPost()
                        .val("username", inputUsername.getText().toString());
                // If hashing throws, the raw password is sent instead, with en set to 1 to mark
                // that case.
                try {
                    parameters.val("password", General.SHA1(inputPassword.getText().toString()));
                } catch (Exception e) {
                    parameters.val("password", inputPassword.getText().toString());
                    parameters.val("en", 1);
                }
                // This flag is the only field in the request that LoginPetugas does not send.
                parameters.val("is_pegawai", 1);
                ContentJson content = parameters.toJson();
                mAuthTask = new HttpConnection.Task(HttpConnection.METHOD_POST,
                        "login", content, new HttpConnection.OnTaskFinishListener() {
                    @Override
                    public void onStart() {
                        btn.startProgress();
                        inputUsername.setEnabled(false);
                        inputPassword.setEnabled(false);
                        hideKeyboard(btn);
                    }

                    @Override
                    public void onFinished(String result, HttpConnection.Error error) {
                        if (error == null) {
                            inputUsername.setText(""); //clear
                            inputPassword.setText("");
                            // The fields are cleared first; the reply string is then saved as the
                            // session user before the activity rebuilds its screen from it.
                            App.storage.setCurrentUser(result);
                            ((Main) getActivity()).refreshScreen();
                        } else {
                            handleMessageError(error);
                        }
                    }

                    @Override
                    public void onComplete() {
                        btn.stopProgress();
                        inputUsername.setEnabled(true);
                        inputPassword.setEnabled(true);
                        // Clearing the field here means onDestroy cancels only a request that is
                        // still running.
                        mAuthTask = null;
                    }

                    @Override
                    public void onCanceled() {

                    }
                });
                mAuthTask.execute();
            });

            inputUsername = fragment.findViewById(R.id.inputUsername);
            inputPassword = fragment.findViewById(R.id.inputPassword);

            btnLogin = fragment.findViewById(R.id.btnLogin);
            btnLogin.setEnabled(false);
            inputUsername.addTextChangedListener(textWatcher);
            inputPassword.addTextChangedListener(textWatcher);

            // The tag tracks visibility: 0 means masked and 1 means shown. It starts at 0 to match
            // the masked input type from the layout.
            fragment.findViewById(R.id.btnShowPassword).setTag(0);
            fragment.findViewById(R.id.btnShowPassword).setOnClickListener((v) -> {
                // The tag holds a boxed Integer, so it is compared in its string form; "0" means
                // currently hidden, so this click reveals the password.
                if (v.getTag().toString().matches("0")) {
                    v.setTag(1);
                    ((ImageView) v).setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    v.setTag(0);
                    ((ImageView) v).setImageResource(R.drawable.ic_visibility_black_24dp);
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type change.
                inputPassword.setSelection(inputPassword.getText().length());
            });


        }

        return fragment;
    }

    @Override
    public void onDestroy() {
        // Cancels a login still in flight, so its reply cannot act on a screen that is gone.
        super.onDestroy();
        if (mAuthTask != null)
            mAuthTask.cancel(true);
    }

    /**
     * Pops this screen and sets the bars back to primary and primary_2, the colours PraLogin uses.
     * Returning true reports that back was handled.
     */
    @Override
    public boolean onBackPressed() {
        ((BaseContainerFragment) getParentFragment()).popFragment();
        ((Main) getActivity()).changeStatuBar(R.color.primary);
        ((Main) getActivity()).changeNavigationBarColor(R.color.primary_2);
        return true;
    }
}
