/*
 * Shows short or long toasts through one static Toast, cancelling whichever toast is still on
 * screen before making a new one, so messages replace each other instead of queueing. Each public
 * method does nothing on a null context, either directly or through showToast. Result codes 2 to 5
 * match the failure codes that the network layer writes into a ZResult, so showToastOrCode can
 * explain a failed request that carries no message text.
 */
package com.ag.common.media;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.telterio.resource.Strings;

public class ToastUtils {

	private static Toast toast;

	/**
	 * Codes other than 2, 3, 4 or 5 keep the empty text from createToast, so the toast shows
	 * blank.
	 */
	private static void setToastTextByCode(int resultCode) {
		switch (resultCode) {
		case 2:
			toast.setText(Strings.z_toast_error_timeout);
			break;
		case 3:
			toast.setText(Strings.z_toast_error_ununited);
			break;
		case 4:
			toast.setText(Strings.z_toast_error_no_net);
			break;
		case 5:
			toast.setText(Strings.z_toast_error_dataError);
			break;
		}
	}

	public static void showNoNetToast(Context context) {
		if (context != null) {
			showToast(context, Strings.z_toast_error_no_net);
		}
	}

	public static void showToast(Context context, int resourceId) {
		if (context != null) {
			try {
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
				toast = createToast(context);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setText(resourceId);
				toast.show();
			} catch (Exception e) {
				// Only this resource-id overload catches exceptions; the String overloads let them
				// propagate.
				toast = null;
				e.printStackTrace();
			}
		}
	}

	public static void showToast(Context context, String text) {
		if (context != null) {
			if (TextUtils.isEmpty(text)) {
				// An empty text drops the reference without cancelling, so a toast already on
				// screen stays until it times out.
				toast = null;
				return;
			}
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
			toast = createToast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(text);
			toast.show();
		}
	}

	public static void showToastOrCode(Context context, String text,
			int resultCode) {
		if (context != null) {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
			toast = createToast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			// An empty but non-null text is shown as it is; only null falls back to the code, so
			// code 2 with null text shows the timeout string.
			if (text != null) {
				toast.setText(text);
			} else {
				setToastTextByCode(resultCode);
			}
			toast.show();
		}
	}

	public static void showTimeoutToast(Context context) {
		if (context != null) {
			showToast(context, Strings.z_toast_error_timeout);
		}
	}

	public static void showLongToast(Context context, String text) {
		if (context != null) {
			if (TextUtils.isEmpty(text)) {
				toast = null;
				return;
			}
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
			toast = createToast(context);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setText(text);
			toast.show();
		}
	}

	public static void showServerErrorToast(Context context) {
		if (context != null) {
			showToast(context, Strings.z_toast_error_server_error);
		}
	}

	public static void showNetworkError(Context context) {
		showToast(context, Strings.z_toast_error_network);
	}

	public static void showRequestError(Context context) {
		showToast(context, Strings.z_toast_error_request);
	}

	public static void showResultError(Context context) {
		showToast(context, Strings.z_toast_error_result);
	}

	public static void showErrorToast(Context context) {
		showToast(context, Strings.z_toast_error);
	}

	public static void showFailToast(Context context) {
		showToast(context, Strings.z_toast_fail);
	}

	private static Toast createToast(Context context) {
		return Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

}
