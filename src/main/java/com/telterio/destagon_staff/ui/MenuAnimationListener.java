/*
 * Finishes the menu's slide-up animation started by toggleMenu. The menu is hidden only once the
 * animation ends, so the slide stays visible. The title's right side then gets the add icon, or
 * blank text when showIcon is false.
 */
package com.telterio.destagon_staff.ui;

import android.view.View;
import android.view.animation.Animation;

import com.tomatotown.app.teacher_phone.R;

class MenuAnimationListener implements Animation.AnimationListener {

    final ClassAttendanceFragment fragment;
    private final boolean showIcon;

    MenuAnimationListener(ClassAttendanceFragment fragment,boolean showIcon) {
        this.fragment=fragment;
        this.showIcon = showIcon;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.menuView.setVisibility(View.GONE);
        if (showIcon) {
            fragment.setTitleRightImage(fragment.rootView, R.drawable.nav_ic_add);
        } else {
            fragment.setTitleRightText("", fragment.rootView);
        }
    }
}
