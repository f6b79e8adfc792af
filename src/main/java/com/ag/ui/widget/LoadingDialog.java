/*
 * Wraps a transparent, styled Dialog that shows a loading layout with an optional message line.
 * The dialog is built once in the constructor and dropped by dismiss. After that, show does
 * nothing and isShowing returns false, so showing it again needs a new instance.
 */
package com.ag.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telterio.resource.Layout;
import com.telterio.resource.Style;
import com.tomatotown.app.teacher_phone.R;

public class LoadingDialog implements OnDismissListener {
	private Context context;
	private Dialog dialog;
	private TextView messageView;

	public LoadingDialog(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(Layout.z_widget_loading_progress, null);
		// The layout must contain R.id.content, or setMessage fails on a null view.
		messageView = (TextView) view.findViewById(R.id.content);
		dialog = new Dialog(this.context, Style.DialogStyle);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(Style.AnimEnterExit);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(this);
	}

	public void disableCanceledOnTouchOutside() {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Also makes the view visible, so the layout can keep it hidden until a message is set.
	 */
	public void setMessage(int resId) {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(resId);
	}

	public void disableCancel() {
		if (dialog != null) {
			dialog.setCancelable(false);
		}
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public boolean isShowing() {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}

	/**
	 * Uses cancel(), so any cancel listener also fires; the reference is cleared whether or not it
	 * was showing.
	 */
	public void dismiss() {
		if (isShowing()) {
			dialog.cancel();
		}
		dialog = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
