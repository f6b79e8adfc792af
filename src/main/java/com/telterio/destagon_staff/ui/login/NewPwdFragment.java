/*
 * Collects and confirms a new password for the reset flow, using the phone number and verification
 * code that ForgetPwdFragment put into its arguments. After local checks it sends the reset
 * through UserApi. NewPwdCallback handles the reply.
 */
package com.telterio.destagon_staff.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.request.UserApi;
import com.tomatotown.app.teacher_phone.R;

public class NewPwdFragment extends Fragment implements View.OnClickListener {

    Activity activity;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    /**
     * Read from the arguments under "phoneNumber" and "verificationCode". They stay null when no
     * arguments were set.
     */
    private String phoneNumber;
    private String verificationCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            verificationCode = getArguments().getString("verificationCode");
        }
        // A missing or empty number or code asks the activity to go back to the previous screen.
        if (phoneNumber == null || phoneNumber.equals("") || verificationCode == null || verificationCode.equals("")) {
            activity.onBackPressed();
        }
        View view = inflater.inflate(R.layout.input_new_pwd_fragment, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.commo_title_text)).setText(R.string.input_new_pwd);
        ((TextView) view.findViewById(R.id.common_title_right_text)).setText(R.string.complete);
        view.findViewById(R.id.common_title_right_text).setOnClickListener(this);
        view.findViewById(R.id.common_title_right_text).setVisibility(View.VISIBLE);
        newPwdEdit = (EditText) view.findViewById(R.id.new_pwd);
        confirmPwdEdit = (EditText) view.findViewById(R.id.affirm_new_pwd);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Checks run in order on trimmed text: the new password is non-empty, is at least 6
        // characters, the confirmation is non-empty, and the confirmation equals the new password.
        // For example, "  abc12 " trims to 5 characters and fails the length check.
        if (newPwdEdit.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.new_pwd_not_null, Toast.LENGTH_SHORT).show();
        } else if (newPwdEdit.getText().toString().trim().length() < 6) {
            Toast.makeText(getActivity(), R.string.new_pwd_length_gt_6, Toast.LENGTH_SHORT).show();
        } else if (confirmPwdEdit.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.affirm_pwd_not_null, Toast.LENGTH_SHORT).show();
        } else if (!confirmPwdEdit.getText().toString().trim().equals(newPwdEdit.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.two_password_cannot_match, Toast.LENGTH_SHORT).show();
        } else {
            DialogHelper.showLoading(activity, true);
            // The untrimmed confirmation text is sent, so spaces around a password that passed the
            // trimmed checks become part of it. For example, " abcdef" is sent with its leading
            // space.
            UserApi.forgotPwd(activity, phoneNumber, verificationCode, confirmPwdEdit.getText().toString(), new NewPwdCallback(NewPwdFragment.this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        InputUtils.hideSoftInput(activity, newPwdEdit, confirmPwdEdit);
    }
}
