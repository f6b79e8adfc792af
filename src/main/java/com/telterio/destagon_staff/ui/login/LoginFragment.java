/*
 * Shows the phone-and-password login form, pre-filled with the last stored login name. Each field
 * gets a small clear button that is visible only while that field has focus and non-blank text.
 * The entry button validates the input locally and sends the login through UserApi with the device
 * id, and LoginCallback handles the result. The forgot-password link pushes ForgetPwdFragment
 * through the host activity, which must implement FragmentChangeListener.
 */
package com.telterio.destagon_staff.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ag.cache.LoginNameCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.ToastUtils;
import com.ag.request.UserApi;
import com.telterio.destagon_staff.callback.FragmentChangeListener;
import com.tomatotown.app.teacher_phone.R;

public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, which runs before onCreateView, so it is available while the views are
     * built. LoginCallback also reads it.
     */
    Activity activity;
    private EditText accountEdit;
    private EditText pwdEdit;

    private ImageView clearAccountButton;
    private ImageView clearPwdButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.forgetpwd).setOnClickListener(this);
        view.findViewById(R.id.entry).setOnClickListener(this);
        accountEdit = (EditText) view.findViewById(R.id.account);

        // Pre-fills the number saved by the last successful login or phone change, so a returning
        // user only types the password.
        accountEdit.setText(LoginNameCache.getLoginName(activity));

        pwdEdit = (EditText) view.findViewById(R.id.pwd);

        clearAccountButton = (ImageView) view.findViewById(R.id.del_account);
        clearPwdButton = (ImageView) view.findViewById(R.id.del_pwd);

        bindClearButton(accountEdit, clearAccountButton);
        bindClearButton(pwdEdit, clearPwdButton);
    }

    /**
     * Wires three listeners to one field and its button. A click clears the text and hides the
     * button. A text change shows the button only when the trimmed text is non-empty, so typing a
     * lone space keeps it hidden while typing "a" shows it. Losing focus always hides the button,
     * so at most the focused field shows one.
     */
    private void bindClearButton(final EditText editText, final ImageView clearBtn) {
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearBtn.setVisibility(View.GONE);
                editText.setText("");
            }
        });


        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (!editText.getText().toString().trim().equals("")) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (!hasFocus) {
                    clearBtn.setVisibility(View.GONE);
                } else if (!editText.getText().toString().trim().equals("")) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgetpwd) {
            ((FragmentChangeListener) activity).onFragmentChanged(new ForgetPwdFragment(), false);
        } else if (v.getId() == R.id.entry) {
            // Checks run in order and stop at the first failure: empty number, malformed number,
            // empty password, password shorter than 6 characters. For example, "abc12" fails the
            // last check. Only when all checks pass is the loading dialog shown and the request
            // sent.
            if (accountEdit.getText().toString().equals("")) {
                ToastUtils.showToast(activity, R.string.z_hint_input_phone);
            } else if (!InputUtils.isPhoneNumber(accountEdit.getText().toString())) {
                ToastUtils.showToast(activity, R.string.z_toast_input_phone_error);
            } else if (pwdEdit.getText().toString().equals("")) {
                ToastUtils.showToast(activity, R.string.z_hint_input_pwd);
            } else if (pwdEdit.getText().toString().length() < 6) {
                ToastUtils.showToast(activity, R.string.account_pwd_input_error);
            } else {
                DialogHelper.showLoading(activity, true);
                // The password is sent untrimmed, together with the device id from InputUtils.
                UserApi.login(activity,accountEdit.getText().toString(), InputUtils.getDeviceId(activity), pwdEdit.getText().toString(), new LoginCallback(LoginFragment.this));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard for both fields when the screen is paused.
        InputUtils.hideSoftInput(activity, accountEdit, pwdEdit);
    }
}
