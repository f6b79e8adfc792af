/*
 * Hosts the login screens in a single fragment container. On start it goes straight to
 * MainActivity when LoginCache already holds a user; otherwise it shows LoginFragment. The login
 * fragments then swap screens through onFragmentChanged, which either pushes onto the back stack
 * or clears it to make a new root.
 */
package com.telterio.destagon_staff.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ag.cache.LoginCache;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.callback.FragmentChangeListener;
import com.telterio.destagon_staff.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.tomatotown.app.teacher_phone.R;

public class LoginActivity extends FragmentActivity implements FragmentChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A cached user skips the login screen entirely. finish removes this activity, so back
        // from MainActivity does not return here.
        User user = LoginCache.getCurrentUser(this);

        if (user != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_login);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.common_fragment, new LoginFragment());
            transaction.commit();
        }
    }

    /**
     * With isRootFragment true, the back stack is emptied and the replace is not recorded, so back
     * from the new screen leaves the activity; NewPwdCallback uses this after a reset. With false,
     * the replace is recorded and back restores the previous fragment.
     */
    @Override
    public void onFragmentChanged(Fragment newFragment, boolean isRootFragment) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.common_fragment, newFragment);
        if (isRootFragment){
            popAllFragments();
        }else {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void popAllFragments() {
        // The count is read once and one pop is queued per entry. popBackStack is asynchronous, so
        // the pops are queued rather than applied inside the loop.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < backStackEntryCount; i++) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Public with a View parameter so a layout can bind it as an onClick handler. It acts like the
     * system back key.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
