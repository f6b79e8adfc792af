/*
 * About screen that shows the app's version name, a tappable privacy policy link, and a button
 * that asks the server for an update. onCreateView loads PackageInfo before calling initView,
 * because both the version label and the update request read it. VersionUpdateCallback handles the
 * server's answer.
 */
package com.telterio.destagon_staff.ui.settings;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ag.common.media.DialogHelper;
import com.ag.request.VersionApi;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.ui.DesApplication;
import com.tomatotown.app.teacher_phone.R;

public class AboutFragment extends BaseTitleFragment implements View.OnClickListener{
	/**
	 * Null until onCreateView sets it, so initView and onClick depend on that call coming first.
	 */
	private PackageInfo packageInfo = null;
	private TextView privacyPolicyText;
private void initView(View view) {
		showBackButton(view);
		setTitleText(getString(R.string.about), view);
		TextView versionText = (TextView) view.findViewById(R.id.tv_version);
		// Builds the label from the version string, a full-width colon, "V" and
		// packageInfo.versionName.
		versionText.setText(getString(R.string.ab_version)+"："+"V"+packageInfo.versionName);
		view.findViewById(R.id.update_version).setOnClickListener(this);
		privacyPolicyText = (TextView) view.findViewById(R.id.tv_privacy_policy);
	    SpannableString privacyLink = new SpannableString(getString(R.string.z_privacy_policy));
	    // The URLSpan covers the whole policy text; together with LinkMovementMethod below,
	    // tapping the text opens the link.
	    privacyLink.setSpan(new URLSpan("http://www.app-site.example/about/privacy.html"), 0, privacyLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    privacyPolicyText.setText(privacyLink);//加载URLSpan
	    privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());  
	}

@Override
public void onClick(View v) {
	// Only the update button is registered, so every other id falls through and does nothing.
	switch (v.getId()) {
	case R.id.update_version:
		DialogHelper.showLoading(hostActivity);
		// Sends the package name and the versionCode as a decimal string; the loading dialog is
		// dismissed by VersionUpdateCallback.
		VersionApi.checkVersionUpdate(hostActivity, packageInfo.packageName, packageInfo.versionCode+"",
				new VersionUpdateCallback(this));
		break;

	default:
		break;
	}
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View contentView = inflater.inflate(R.layout.about_fragment, null);
	packageInfo = DesApplication.getPackageInfo(hostActivity);
	initView(contentView);
	return contentView;
}
}
