/*
 * Press-and-hold voice recording for the talk button. Down starts a recording into a
 * timestamp-named file and shows the popup. Move flags cancellation while the finger is outside a
 * vertical band. Up or cancel closes the popup and then either stops the recording or finishes it,
 * keeping the file only when the returned length is 2 or more. Results are written straight into
 * the fragment's fields and views.
 */
package com.telterio.destagon_staff.ui;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.ag.common.media.VoiceRecorder;
import com.telterio.destagon_staff.widget.PopWindowRecord;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;

/** 语音录制监听器 */
class RecordTouchListener implements View.OnTouchListener {
	final HomeContactFragment fragment;

	RecordTouchListener(HomeContactFragment homeContactFragment) {
		fragment = homeContactFragment;
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
		boolean touched = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops the scroll view from taking over the gesture while the button is held; up and
			// cancel hand it back.
			fragment.scrollView.requestDisallowInterceptTouchEvent(true);
			fragment.cancelRecord = false;
			// 如果还没有启动录制，则弹窗提示，并导致录音
			if (VoiceRecorder.getInstance().getState() != 1) {
				fragment.talkButton.setText(R.string.z_btn_chat_loosen_to_end);
				fragment.talkButton.setEnabled(true);

				if (fragment.recordPopWindow == null) {
					fragment.recordPopWindow = new PopWindowRecord(fragment.getActivity());
					fragment.recordPopWindow
							.showAtLocation(fragment.getView(),
									Gravity.CENTER, 0, 0);
				} else {
					fragment.recordPopWindow.showAtLocation(fragment.getView(),
							Gravity.CENTER, 0, 0);
				}

				// 初始化录音文件
				fragment.audioResource = System.currentTimeMillis()
						+ "contact_resource";
				VoiceRecorder.getInstance().startRecording(
						fragment.audioResource, fragment.getActivity(),
						fragment.handler);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			fragment.scrollView.requestDisallowInterceptTouchEvent(false);
			fragment.talkButton.setText(R.string.z_btn_chat_hold_to_talk);
			// A release with no popup showing, for example after onMaxDuration has already closed
			// it, ends here without stopping, finishing or deleting anything.
			if (fragment.recordPopWindow == null
					|| !fragment.recordPopWindow.isShowing()) {
				break;
			}

			// 再次确认窗口弹出，但可能已经消失
			if (fragment.recordPopWindow != null) {
				fragment.recordPopWindow.dismiss();
			}
			if (fragment.cancelRecord) {
				// 取消录制
				fragment.audioLengthText.setText("");
				VoiceRecorder.getInstance().stopRecording();
			} else {
				// 结束录制
				fragment.audioDuration = VoiceRecorder.getInstance().finishRecording();
				// Below 2 the file just written is deleted and the form stays in voice mode. At 2
				// or more the form switches to audio mode and shows the value.
				if (fragment.audioDuration >= 2) {
					// 开始显示录音列表
					fragment.voiceModeButton.setVisibility(View.GONE);
					fragment.keyboardModeButton.setVisibility(View.GONE);
					fragment.talkButton.setVisibility(View.GONE);
					fragment.audioLayout.setVisibility(View.VISIBLE);
					fragment.editLayout.setVisibility(View.GONE);
					fragment.audioLengthText.setText(String
							.valueOf(fragment.audioDuration));
				} else {
					File audio = new File(
							StorageUtils.getVoiceDirectory(fragment.getActivity()),
							fragment.audioResource);
					if (audio.exists())
						audio.delete();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 检测上滑
			if (fragment.recordPopWindow != null && fragment.recordPopWindow.isShowing()) {
				// getY is relative to the talk button, so only 10 to 100 pixels from its top keeps
				// the recording. For example, y 5 or 120 marks cancel and y 50 clears it.
				if (event.getY() < 10 || event.getY() > 100) {
					// 上滑取消发送消息
					fragment.cancelRecord = true;
					fragment.recordPopWindow.setTip(
							R.string.hc_tip_loosen_cancel,
							fragment.getResources()
									.getColor(R.color.z_text_warning));
				} else {
					fragment.cancelRecord = false;
					fragment.recordPopWindow.setTip(
							R.string.hc_tip_slide_up_cancel,
							fragment.getResources()
									.getColor(R.color.z_text_white));
				}
			}
			// Only move events report the touch as consumed; down and up return false, so the
			// button's own touch handling still runs for them.
			touched = true;
			break;
		default:
			break;
		}
		return touched;
	}
}
