/*
 * A push-and-hold button that records microphone audio to an MPEG-4 file while it is pressed. A
 * press prepares and starts a MediaRecorder, shows VoiceRecordDialog, and starts a Timer. Every
 * 200 ms the Timer posts the amplitude and tick count to a main-thread Handler, which updates the
 * dialog. Release or cancel stops recording; a finger that ended more than the touch slop above
 * the press point discards the file. Recordings shorter than one second are also deleted, and the
 * rest go to the RecordCompletionListener with their duration. The recorder's 60 s limit ends
 * recording through onInfo as a normal release.
 */
package com.ag.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.ag.common.media.AudioSupport;
import com.ag.common.media.ToastUtils;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class VoiceTalkButton extends Button implements MediaRecorder.OnErrorListener,
		MediaRecorder.OnInfoListener {

	/**
	 * Non-null only between prepareRecorder and releaseRecorder.
	 */
	MediaRecorder recorder;
	private Timer amplitudeTimer;
	/**
	 * Read on the Timer thread to skip ticks once recording has stopped.
	 */
	boolean recording = false;
	private File saveDir;
	private File outputFile;
	private String filePrefix;
	/**
	 * Both come from SystemClock.elapsedRealtime, so the difference is the duration in
	 * milliseconds.
	 */
	private long startTime, stopTime;

	private RecordCompletionListener completionListener;

	public VoiceTalkButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VoiceTalkButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoiceTalkButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setText(R.string.z_btn_chat_hold_to_talk);
	}

	VoiceRecordDialog dialog;

	private void moveDialog(int tip, int color) {
		ensureDialog();
		dialog.setTip(tip, color);
	}

	/**
	 * Reports only a file that exists and is non-empty; otherwise an unknown error goes to
	 * onError, which shows a toast. Without a listener nothing is reported.
	 */
	private void finishRecording(long duration) {
		if (completionListener != null) {
			final File file = new File(getOutputFile());
			if (file.exists() && file.length() > 0) {
				completionListener.onCompletion(getOutputFile(), duration);
			} else {
				onError(recorder, MediaRecorder.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	/**
	 * Message 0 is a timer tick, with arg1 as a volume level from 0 to 6 and arg2 as the tick
	 * count. Message 1 closes the dialog.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ensureDialog();
			switch (msg.what) {
			case 0:
				// Ticks are 200 ms apart, so the volume shows until tick 250, which is 50 s. After
				// that every fifth tick shows the seconds left. Example: tick 250 gives 10 and
				// tick 255 gives 9.
				if (msg.arg2 * 200 < 50000) {
					dialog.updateVolume(msg.arg1);
				} else if (msg.arg2 % 5 == 0) {
					int countDown = (60000 - msg.arg2 * 200) / 1000;
					dialog.showCountDown(countDown);
				}
				break;

			case 1:
				if (dialog.isOpen()) {
					dialog.close();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing once the timer is null, so only the first stop per recording reports or
	 * deletes.
	 */
	private void stopTimerAndFinish(boolean cancel) {
		if (amplitudeTimer != null) {
			amplitudeTimer.cancel();
			amplitudeTimer.purge();
			amplitudeTimer = null;

			// A cancelled recording is deleted, and the dialog closes at once without reaching the
			// listener.
			if (cancel) {
				if (outputFile != null && outputFile.exists()
						&& outputFile.isFile()) {
					outputFile.delete();
				}

				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			} else {

				long timeLength = stopTime - startTime;

				// Integer division makes anything under 1000 ms zero. Example: 999 ms is too
				// short, while 1500 ms is kept.
				if (timeLength / 1000l < 1) {
					ensureDialog();
					dialog.showTooShort();

					Message message = handler.obtainMessage();
					message.what = 1;
					// The delay leaves the too-short notice on screen for a second before the
					// dialog closes.
					handler.sendMessageDelayed(message, 1000l);

					if (outputFile != null && outputFile.exists()
							&& outputFile.isFile()) {
						outputFile.delete();
					}

				} else {

					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);

					finishRecording(stopTime - startTime);
				}
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void prepareRecorder() {
		try {
			// The file name is built first because it may set the save directory
			String fileName = getFileName();
			outputFile = new File(saveDir, fileName);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			// Uses the AAC encoder when AudioSupport reports it, otherwise the default encoder.
			if (AudioSupport.isAacSupported()) {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			} else {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			}

			// Records in mono at 44.1 kHz and 64 kbit/s.
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(44100);
			recorder.setAudioEncodingBitRate(64000);

			recorder.setOutputFile(getOutputFile());
			// At 60000 ms the recorder calls onInfo, which stops recording as a normal release.
			recorder.setMaxDuration(60000);
			recorder.setOnInfoListener(this);
			recorder.setOnErrorListener(this);
			recorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// A prepare failure is only reported here. The start() call that follows in
			// startRecording runs inside its catch, which releases the recorder.
			onError(recorder, MediaRecorder.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			e.printStackTrace();
			onError(recorder, MediaRecorder.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private boolean stopRecording(boolean cancelSend) {
		boolean flag = false;
		if (recording && recorder != null) {
			try {
				// If stop() throws, recording is cleared anyway and the stop continues.
				recorder.stop();
				recording = false;
			} catch (Exception e) {
				recording = false;
			}
			try {
				releaseRecorder();
			} catch (Exception e) {
			}
			// The duration runs from start() to this point, after release.
			stopTime = SystemClock.elapsedRealtime();
			setText(R.string.z_btn_chat_hold_to_talk);
			stopTimerAndFinish(cancelSend);
			flag = true;
		}
		return flag;
	}

	int tickCount;

	private void startTimer() {
		if (amplitudeTimer == null && recorder != null) {
			tickCount = 0;
			amplitudeTimer = new Timer();
			amplitudeTimer.schedule(new TimerTask() {
				public void run() {
					try {
						if (recording) {
							tickCount++;
							Message message = handler.obtainMessage();
							message.what = 0;
							// Runs on the Timer thread. getMaxAmplitude returns a value from 0 to
							// 32767, which is scaled to 0 to 6. Example: 16384 gives 3 and 32767
							// gives 6.
							message.arg1 = recorder.getMaxAmplitude() * 6 / 32767;
							message.arg2 = tickCount;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0, 200);
			ensureDialog();
			dialog.show(this);
		}
	}

	private boolean startRecording() {
		boolean flag = true;

		// Returns false only when already recording; a failed start still returns true.
		if (!recording) {
			try {
				prepareRecorder();
				recorder.start();
				recording = true;
				startTime = SystemClock.elapsedRealtime();
				setText(R.string.z_btn_chat_loosen_to_end);
				startTimer();
			} catch (Exception e) {
				e.printStackTrace();
				recording = false;
				releaseRecorder();
			}
		} else {
			flag = false;
		}

		return flag;
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Creates the dialog lazily on first use, so every user of dialog calls this first.
	 */
	final void ensureDialog() {
		if (dialog == null) {
			dialog = new VoiceRecordDialog(getContext());
		}
	}

	private MotionEvent downEvent;
	private int touchSlop;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a copy because the framework reuses the event object; the copy is recycled on
			// up or cancel.
			downEvent = MotionEvent.obtain(event);
			moveDialog(R.string.z_tip_slide_up_cancel, R.color.z_text_white);
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean cancel = false;
			if (downEvent != null) {
				// Y grows downward, so a positive difference larger than the touch slop means the
				// finger ended above the press point.
				cancel = downEvent.getY() - event.getY() > touchSlop;
				downEvent.recycle();
				downEvent = null;
			}
			stopRecording(cancel);
			break;
		case MotionEvent.ACTION_MOVE:
			if (downEvent != null) {
				// Only switches the tip to the warning; the cancel decision is made on release.
				if (downEvent.getY() - event.getY() > touchSlop) {
					moveDialog(R.string.z_tip_loosen_cancel, R.color.z_text_warning);
				}
			}
		default:
			break;
		}
		// Passes every event to Button, so pressed state and click handling still apply.
		return super.onTouchEvent(event);
	}

	public void setOnCompletionListener(RecordCompletionListener listener) {
		this.completionListener = listener;
	}

	private String getFileName() {
		if (saveDir == null) {
			// When setSavePath has not been called, the default directory comes from StorageUtils.
			saveDir = com.nostra13.universalimageloader.utils.StorageUtils.getSavedPictureDirectory(getContext());
		}
		if (TextUtils.isEmpty(filePrefix)) {
			filePrefix = "voice";
		}
		// The prefix is followed by the current time in milliseconds, with no extension added.
		String name = filePrefix + System.currentTimeMillis();

		// Low storage only produces a toast; recording still goes ahead.
		if (com.nostra13.universalimageloader.utils.StorageUtils.isStorageLow()) {
			String ss = getContext().getString(R.string.lack_available_spare, 10l);
			ToastUtils.showToast(getContext(), ss);
		}

		return name;
	}

	private String getOutputFile() {
		return outputFile.getAbsolutePath();
	}

	/**
	 * @param savePath
	 *            The path to save voice
	 * @param prefix
	 *            File prefix in Voice path
	 */
	public void setSavePath(String savePath, String prefix) {
		// An empty or null prefix is replaced by "voice" when the file name is built.
		filePrefix = prefix;
		saveDir = new File(savePath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching discards any recording in progress as if it had been cancelled.
		stopRecording(true);
		releaseRecorder();
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.d("VoiceTalkButton", "onError  what " + what + " extra" + extra);
		// The toast is skipped only for extra -1007; every error is still logged.
		if (extra != -1007) {
			ToastUtils.showToast(getContext(), R.string.z_toast_voice_record_error);
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		Log.d("VoiceTalkButton", "onInfo  what " + what + "extra" + extra);
		// Reaching the maximum duration saves the recording as a normal release would.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			stopRecording(false);
		}
	}

}
