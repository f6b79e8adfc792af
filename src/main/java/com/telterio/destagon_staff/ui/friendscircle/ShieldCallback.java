/*
 * Handles the reply to a shield request that ShieldClickListener sends for one topic. It updates
 * the topic's shield value and the text of the button that started the request.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;
import android.widget.TextView;

import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Topic;
import com.tomatotown.app.teacher_phone.R;

/**
 * Runs for every result, not only success. A resultCode of 0 counts as success.
 */
class ShieldCallback implements ICallBack<String> {
	final ShieldClickListener listener;
	private final Topic topic;
	private final View view;

	ShieldCallback(ShieldClickListener listener, View view, Topic topic) {
		this.listener = listener;
		this.view = view;
		this.topic = topic;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		// Re-enabled on every outcome, undoing the disable done before the request.
		view.setEnabled(true);
		if (result.resultCode == 0) {
			// Flipping the local state makes the next click send removeShield.
			topic.setShield(1);
			((TextView) view).setText(R.string.z_btn_cancel_shield);
			// The toast context and the error display both come from the listener's adapter, so
			// this callback holds no context of its own.
			ToastUtils.showToast(listener.adapter.context, R.string.z_toast_shield_success);
		} else {
			// On failure the topic and the button text stay as they were, so the next tap sends
			// the same request again.
			listener.adapter.showError(result);
		}
	}
}
