/*
 * A horizontal layout built in code from an edit box and a search button. The button only notifies
 * the listener, which pulls the query through getContent.
 */
package com.telterio.destagon_staff.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tomatotown.app.teacher_phone.R;

/**
 * A search line: an input box and a search button that reports to the SearchBarListener.
 */
public class SearchBarView extends LinearLayout implements View.OnClickListener {
	private EditText input;
	private SearchBarListener listener;

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		input = new EditText(context);
		// The phone input type makes the keyboard offer digits and phone symbols.
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		// Width 0 with weight 1 lets the box fill whatever space the button leaves.
		addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button button = new Button(context);
		button.setText(R.string.z_btn_search);
		button.setOnClickListener(this);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnButtonClickListener(SearchBarListener listener) {
		this.listener = listener;
	}

	public void setTipText(int resId) {
		input.setHint(resId);
	}

	/** Empties the hint of the input box; the typed text stays. */
	public void clear() {
		input.setHint(null);
	}

	public String getContent() {
		// Leading and trailing spaces are dropped, so an entry of only spaces reads as empty.
		return input.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Without a listener the tap does nothing.
		if (listener != null) {
			listener.onSearchClick(v);
		}
	}
}
