/*
 * A bar built in code with an edit box and a send button, shown at the bottom of the screen. It
 * remembers the topic it was opened for and hands the trimmed text and that topic to a
 * ReplyListener on send. show must be called before a send tap, since it sets the topic and clears
 * the previous text.
 */
package com.telterio.destagon_staff.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ag.server.kg.model.Topic;
import com.tomatotown.app.teacher_phone.R;

/**
 * A reply bar (text box and send button) shown at the bottom of the screen for one topic.
 */
public class ReplyInputView extends PopupWindow implements View.OnClickListener {
	private final EditText input;
	private ReplyListener listener;
	private Topic topic;

	public ReplyInputView(Context context) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(0xFFF0F0F0);
		input = new EditText(context);
		input.setHint(R.string.z_hint_reply);
		// Width 0 with weight 1 lets the text box take all the space the button leaves.
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText(R.string.z_btn_send);
		send.setOnClickListener(this);
		bar.addView(send);
		setContentView(bar);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the EditText receive typing. Outside touch together with a background
		// drawable lets a tap outside close the window.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The keyboard is shown at once and the window is resized, so the bar sits above the
		// keyboard.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void setReplyListener(ReplyListener listener) {
		this.listener = listener;
	}

	public void show(View anchor, Topic topic) {
		this.topic = topic;
		input.setText("");
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		// Focus is requested only after showing, when the view is attached.
		input.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The text is not cleared after sending. It empties only when show is called again.
			listener.onReply(v, input.getText().toString().trim(), topic);
		}
	}
}
