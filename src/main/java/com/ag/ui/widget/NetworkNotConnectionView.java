/*
 * Shows a banner only while the device has no network connection, and opens system settings when
 * tapped. Visibility is set from InputUtils.checkNetwork at construction and again on each
 * connectivity broadcast. The receiver is registered with the stored context when the view is
 * attached to a window and unregistered when it is detached, so broadcasts are handled only
 * between those calls.
 */
package com.ag.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ag.common.media.InputUtils;
import com.tomatotown.app.teacher_phone.R;

/**
 * View that is Network not connection
 * 
 */
public class NetworkNotConnectionView extends RelativeLayout implements View.OnClickListener {

	/**
	 * The context is used for the network check, for starting settings, and for both registering
	 * and unregistering the receiver, which must happen on the same context.
	 */
	private Context context;

	public NetworkNotConnectionView(Context context) {
		this(context, null);
	}

	public NetworkNotConnectionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkNotConnectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// The layout is centred vertically.
		View view = inflate(context, R.layout.network_not_connection, null);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		addView(view, lp);
		setBackgroundColor(getResources().getColor(R.color.network_bg));
		// The whole banner, background included, is the click target.
		setOnClickListener(this);
		updateVisibility();
	}

	/**
	 * Visible only while InputUtils reports no connection. This runs at construction and again
	 * on every connectivity broadcast.
	 */
	final void updateVisibility() {
		if (InputUtils.checkNetwork(context, false)) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final IntentFilter connectionFilter = new IntentFilter();
		connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with the unregister in onDetachedFromWindow, which uses the same receiver
		// instance.
		context.registerReceiver(connectionReceiver, connectionFilter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		context.unregisterReceiver(connectionReceiver);
	}

	/**
	 * The intent's extras are ignored; each broadcast re-queries the connection state.
	 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			updateVisibility();
		}
	};

	@Override
	public void onClick(View v) {
		// On API levels above 10 the main Settings screen opens; on level 10 and below the
		// wireless settings screen opens.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			context.startActivity(new Intent(Settings.ACTION_SETTINGS));
		} else {
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

}
