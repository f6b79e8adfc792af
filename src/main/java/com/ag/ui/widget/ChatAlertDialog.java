/*
 * Offers a list of operations for one chat message and carries out the item picked, based on the
 * message's content type. The constructor picks the labels and prepares the needed client: the
 * clipboard for text, a registered WeChat API for picture and video. show() builds the AlertDialog
 * from those labels, and onClick dispatches on content type, then item index. Saving copies the
 * cached file on a FileCopyTask thread, which reports back through handler. Sharing goes through
 * ThirdJarApi, and deleting the stored message through MessageChatDao, with the result passed to
 * the SavedStateListener.
 */
package com.ag.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ag.cache.db.dao.MessageChatDao;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.request.ThirdJarApi;
import com.ag.server.kg.model.MessageChat;
import com.telterio.resource.Dimen;
import com.telterio.resource.Id;
import com.telterio.resource.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class ChatAlertDialog implements android.content.DialogInterface.OnClickListener,
		MediaScannerConnectionClient {

	Context context;
	private AlertDialog dialog;
	private MessageChat message;
	/**
	 * Labels come from a string-array resource picked by content type; the index onClick receives
	 * is a position in this array, so array order must match the index checks there.
	 */
	private CharSequence[] operations;
	private CharSequence title;
	/**
	 * Set only for text messages (contentType 0); other types leave it null, and onClick reads it
	 * only in the text branch.
	 */
	private ClipboardManager clipboardManager;
	MediaScannerConnection mediaScanner;
	private SavedStateListener stateListener;
	private String appId;
	/**
	 * Created and registered only for picture (1) and video (3) messages; shareImage and
	 * shareVideo dereference it without a null check.
	 */
	IWXAPI wechatApi;

	/**
	 * Package-visible so FileCopyTask, running on its own thread, can post its result codes to
	 * this dialog.
	 */
	Handler handler = new CopyResultHandler(this);

	public ChatAlertDialog(Context context, MessageChat message, String appId) {
		this.context = context;
		this.message = message;
		this.appId = appId;
		initOperations();
	}

	public void setStateListener(SavedStateListener listener) {
		this.stateListener = listener;
	}

	public void setTitle(CharSequence _title) {
		title = _title;
	}

	/**
	 * Maps contentType to an operation array: 0 text, 1 picture, 3 video, 2 audio; any other value
	 * leaves operations null.
	 */
	private void initOperations() {
		if (message.contentType == 0) {
			operations = context.getResources().getStringArray(Id.chat_text_operation);
			clipboardManager = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

		} else if (message.contentType == 1) {
			operations = context.getResources().getStringArray(Id.chat_pic_operation);
			wechatApi = WXAPIFactory.createWXAPI(context, appId);
			wechatApi.registerApp(appId);
		} else if (message.contentType == 3) {
			operations = context.getResources().getStringArray(Id.chat_video_operation);
			wechatApi = WXAPIFactory.createWXAPI(context, appId);
			wechatApi.registerApp(appId);
		} else if (message.contentType == 2) {
			operations = context.getResources().getStringArray(Id.chat_audio_operation);
		}
	}

	/**
	 * Does nothing when message is null. After show(), the window width is replaced with
	 * widget_popwindow_width; height keeps its default.
	 */
	public void show() {
		if (message != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			builder.setItems(operations, this);
			dialog = builder.create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			Window win = dialog.getWindow();
			WindowManager.LayoutParams params = win.getAttributes();
			params.width = context.getResources().getDimensionPixelSize(Dimen.widget_popwindow_width);
			win.setAttributes(params);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (message.contentType == 0) {
			if (which == 0) {
				clipboardManager.setText(message.content.trim());
			} else if (which == 1) {
				updateSavedState();
			}
		} else if (message.contentType == 1) {
			if (which == 3) {
				updateSavedState();
			} else {
				// message.content is a file name inside the chat picture cache; if that path is
				// missing or is a directory, only a toast is shown.
				File sourceFile = new File(StorageUtils.getChatPictureDirectory(context), message.content);

				if (sourceFile.exists() && sourceFile.isFile()) {
					if (which == 0) {
						// The copy runs on a new thread so disk I/O stays off the click thread;
						// the outcome arrives later through handler.
						File file = new File(StorageUtils.getSavedPictureDirectory(context), buildFileName());					
						new Thread(new FileCopyTask(this, sourceFile.getAbsolutePath(),
								file.getAbsolutePath())).start();
					} else if (which == 1 || which == 2) {
						shareImage(which, sourceFile);
					}
				} else {
					Log.d("ChatAlertDialog", "path= " + sourceFile.getAbsolutePath() + " is not found");
					ToastUtils.showToast(context, "文件未找到！");
				}
			}
		} else if (message.contentType == 3) {
			if (which == 1) {
				updateSavedState();
			} else {
				File sourceFile = new File(StorageUtils.getChatVideoDirectory(context), message.content);

				if (sourceFile.exists() && sourceFile.isFile()) {
					if (which == 0) {
						File file = new File(StorageUtils.getSavedVideoDirectory(context), buildFileName());
						new Thread(new FileCopyTask(this, sourceFile.getAbsolutePath(),
								file.getAbsolutePath())).start();
					} else if (which == 1 || which == 2) {
						shareVideo(which, sourceFile);
					}
				} else {
					Log.d("ChatAlertDialog", "path= " + sourceFile.getAbsolutePath() + " is not found");
					ToastUtils.showToast(context, "文件未找到！");
				}
			}
		} else if (message.contentType == 2) {
			updateSavedState();
		}
	}

	/**
	 * A fixed prefix plus the content's hashCode, so one message always maps to one target path. A
	 * negative hash keeps its sign, e.g. hash -42 for a picture gives prefix_-42.jpg. Text and
	 * audio get no extension.
	 */
	private String buildFileName() {
		String fileName = "TomatoTown_" + message.content.hashCode();
		if (message.contentType == 1) {
			fileName += ".jpg";
		} else if (message.contentType == 3) {
			fileName += ".mp4";
		}
		return fileName;
	}

	/**
	 * Reports true only when the DAO delete by _id returns true, otherwise false. stateListener
	 * must be set through setStateListener before any click, as it is used without a check.
	 */
	private void updateSavedState() {
		if (message != null && new MessageChatDao(context).deleteById(message._id)) {
			stateListener.onSavedStateChanged(true);
		} else {
			stateListener.onSavedStateChanged(false);
		}
	}
	
	private String stripPrefix(String path){
		int index = path.indexOf("TomatoTown");
		return path.substring(index);
	}

	@Override
	public void onMediaScannerConnected() {
		if (message.contentType == 1) {
			String path = new File(StorageUtils.getSavedPictureDirectory(context), buildFileName()).getAbsolutePath();
			mediaScanner.scanFile(path, "image/jpg");
		} else if (message.contentType == 3) {
			String path = new File(StorageUtils.getSavedVideoDirectory(context), buildFileName()).getAbsolutePath();
			mediaScanner.scanFile(path, "video/mp4");
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mediaScanner.disconnect();
		Log.d("ChatAlertDialog", "onScanCompleted  path" + path + "  Uri" + uri);
	}

	/**
	 * Shares only if WeChat is installed and its supported API level meets the threshold;
	 * otherwise a toast is the only result. On that path a loading indicator shows and
	 * ThirdJarApi.copyFile starts with a callback holding this dialog, the file and the scene.
	 */
	private void shareImage(int scene, File sourceFile) {
		if (!wechatApi.isWXAppInstalled()) {
			ToastUtils.showToast(context, Strings.z_toast_wechat_not_install);
		} else if (wechatApi.getWXAppSupportAPI() < 553779201) {
			ToastUtils.showToast(context, Strings.z_toast_wechat_version_low);
		} else {

			DialogHelper.showLoading(context);
			ThirdJarApi.copyFile(context, message.content, message.contentType,
					new ImageShareCallback(this, sourceFile, scene));
		}
	}

	/**
	 * Same gate as shareImage; only the callback type differs.
	 */
	private void shareVideo(int scene, File sourceFile) {
		if (!wechatApi.isWXAppInstalled()) {
			ToastUtils.showToast(context, Strings.z_toast_wechat_not_install);
		} else if (wechatApi.getWXAppSupportAPI() < 553779201) {
			ToastUtils.showToast(context, Strings.z_toast_wechat_version_low);
		} else {

			DialogHelper.showLoading(context);
			ThirdJarApi.copyFile(context, message.content, message.contentType,
					new VideoShareCallback(this, sourceFile, scene));
		}
	}

	/**
	 * Appends the current epoch milliseconds to prefix, or returns the milliseconds alone for
	 * null; e.g. prefix img at 1000 ms gives img1000. Two calls in the same millisecond return the
	 * same string.
	 */
	final String makeUniqueName(String prefix) {
		if (prefix == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			StringBuilder builder = new StringBuilder(prefix);
			builder.append(System.currentTimeMillis());
			return builder.toString();
		}
	}

	/**
	 * Blocks while the image loader decodes the file at about 150x150, then scales to exactly
	 * 150x150 without keeping the aspect ratio. It recycles the intermediate, so the caller owns
	 * only the returned bitmap. A null from the loader makes createScaledBitmap throw.
	 */
	final Bitmap loadThumbnail(String sourceFilePath) {
		String url = Scheme.FILE.wrap(sourceFilePath);
		Bitmap srcBitmap = ImageLoader.getInstance().loadImageSync(url, new ImageSize(150, 150));
		Bitmap bitmap = Bitmap.createScaledBitmap(srcBitmap, 150, 150, true);
		srcBitmap.recycle();
		return bitmap;
	}

	/**
	 * Takes a frame of the given kind; when both width and height are positive it crops to that
	 * size and recycles the original, otherwise it returns the frame unchanged.
	 */
	final Bitmap loadVideoThumbnail(String sourceFilePath, int width, int height, int type) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(sourceFilePath, type);
		if (width > 0 && height > 0) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

}
