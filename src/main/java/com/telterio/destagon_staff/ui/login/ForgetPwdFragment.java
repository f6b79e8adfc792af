/*
 * Drives one screen with two purposes, chosen by the "model" argument: entering a phone number and
 * a verification code either to reset a forgotten password or to change the signed-in user's
 * number. Requesting a code goes through UserApi and GetCodeCallback, which stores the returned
 * code in verCode and starts a once-a-second countdown that blocks new requests until it ends.
 * Pressing next compares the typed code with verCode locally. It then either hands the phone
 * number and code to NewPwdFragment or sends the change request that ChangePhoneCallback answers.
 * Both callbacks read and write this fragment's package-private fields directly.
 */
package com.telterio.destagon_staff.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.ToastUtils;
import com.ag.request.UserApi;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.callback.FragmentChangeListener;
import com.tomatotown.app.teacher_phone.R;

public class ForgetPwdFragment extends Fragment implements View.OnClickListener {

    EditText phoneEdit;
    private EditText codeEdit;
    Button getCodeButton;
    Activity activity;
    /**
     * Countdown length in seconds. A countdown equal to maxWait also means no countdown is
     * running, because the tick resets it to maxWait when it reaches zero.
     */
    private final int maxWait = 180;
    int countdown = maxWait;
    /**
     * Code returned in the generate-code reply. Next only proceeds when the typed code equals it,
     * and it is sent with the phone change request.
     */
    String verCode;

    // 0: reset a forgotten password, otherwise: change the phone number
    private int mode = 0;
    /**
     * Loaded from LoginCache only when a phone change is submitted. ChangePhoneCallback updates
     * and saves it.
     */
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation, so a new view starts with code requests allowed.
        countdown = maxWait;
        View view = inflater.inflate(R.layout.forget_fragment, null);
        if (getArguments() != null) {
            // If the key is absent, Bundle.getInt returns 0, which selects password-reset mode.
            mode = getArguments().getInt("model");
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.common_title_left).setVisibility(View.GONE);
        view.findViewById(R.id.common_title_back).setVisibility(View.VISIBLE);
        phoneEdit = (EditText) view.findViewById(R.id.phone_number);
        if (mode == 0) {
            ((TextView) view.findViewById(R.id.commo_title_text)).setText(R.string.forgetpwd);
        } else {
            ((TextView) view.findViewById(R.id.commo_title_text)).setText(R.string.ti_change_phone_number);
            phoneEdit.setHint(R.string.pleace_input_new_phone_number);
        }
        TextView nextText = (TextView) view.findViewById(R.id.common_title_right_text);
        nextText.setText(R.string.next);
        nextText.setOnClickListener(this);
        nextText.setVisibility(View.VISIBLE);

        getCodeButton = (Button) view.findViewById(R.id.get_ver_code);
        getCodeButton.setOnClickListener(this);
        codeEdit = (EditText) view.findViewById(R.id.verification_code);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_right_text) {
            // The checks run in order and stop at the first failure, each with its own toast:
            // empty number, malformed number, empty code, then a code that differs from verCode.
            // An empty verCode means no code was received yet, so it always fails.
            if (phoneEdit.getText().toString().equals("")) {
                ToastUtils.showToast(activity, R.string.phone_number_is_null);
            } else if (!InputUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                ToastUtils.showToast(activity, R.string.z_toast_input_phone_error);
            } else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                ToastUtils.showToast(activity, R.string.ver_code_is_null);
            } else if (TextUtils.isEmpty(verCode) || !verCode.equals(codeEdit.getText().toString())) {
                ToastUtils.showToast(activity, R.string.ver_input_error);
            } else {
                // Reset mode pushes NewPwdFragment onto the back stack, so back returns here. The
                // code travels with the number because the reset request sends both.
                if (mode == 0) {
                    NewPwdFragment next = new NewPwdFragment();
                    Bundle args = new Bundle();
                    args.putString("verificationCode", codeEdit.getText().toString());
                    args.putString("phoneNumber", phoneEdit.getText().toString());
                    next.setArguments(args);
                    ((FragmentChangeListener) activity).onFragmentChanged(next, false);
                } else {
                    // Change mode sends the current user's old number, the new number, the user id
                    // and the code in one request.
                    DialogHelper.showLoading(activity, true);
                    user = LoginCache.getCurrentUser(activity);
                    UserApi.updatePhoneNumber(activity, user.phoneNumber, phoneEdit.getText().toString(), user.id, verCode, new ChangePhoneCallback(ForgetPwdFragment.this));
                }
            }
        } else if (v.getId() == R.id.get_ver_code) {
            if (phoneEdit.getText().toString().equals("")) {
                ToastUtils.showToast(activity, R.string.phone_number_is_null);
            } else if (!InputUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                ToastUtils.showToast(activity, R.string.z_toast_input_phone_error);
            } else {
                // A new code may be requested only while no countdown runs. Countdown is maxWait
                // before the first request and after a finished countdown; it stays at 0 only if a
                // tick ran after the fragment was removed. Otherwise a toast shows the seconds
                // left, for example 120.
                if (countdown == maxWait || countdown == 0) {
                    DialogHelper.showLoading(activity);
                    // The purpose value sent to the server is 2 for a password reset and 3 for a
                    // phone change.
                    UserApi.generateVCode(activity, phoneEdit.getText().toString(), mode == 0 ? 2 : 3, new GetCodeCallback(ForgetPwdFragment.this));
                } else {
                    ToastUtils.showToast(activity, getString(R.string.wait_time_des, countdown));
                }
            }
        }
    }

    /**
     * Each call posts a single tick one second later. The tick decrements countdown; while the
     * result is above zero, it updates the button and calls startCountdown again, so starting at
     * 180 shows (179) after one second and takes 180 chained posts. When the count reaches zero,
     * the button text is restored and countdown goes back to maxWait.
     */
    final void startCountdown() {
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                countdown -= 1;
                // getString and the button need an attached fragment. When the fragment is
                // detached, the tick still decrements but schedules nothing further.
                if (isAdded()) {
                    if (countdown != 0) {
                        getCodeButton.setText(getString(R.string.again_get) + "(" + countdown + ")");
                        startCountdown();
                    } else {
                        countdown = maxWait;
                        getCodeButton.setText(R.string.get_verification_code);
                    }
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard for both fields whenever the screen is paused.
        InputUtils.hideSoftInput(activity, codeEdit, phoneEdit);
    }
}
