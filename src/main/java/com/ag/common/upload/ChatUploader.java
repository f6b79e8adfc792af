/*
 * Uploads pictures, audio and video to Qiniu, caching one upload token per content type (1
 * picture, 2 audio, 3 video) in default SharedPreferences as "millis|token" for just under a day.
 * queueUploads runs picture batches as UploadTask on a one-thread executor, tracks paths in
 * progressMap, and hands the collected keys to the UploadListener once that map empties.
 * uploadWithPicToken and uploadWithAudioToken send single files and report to completion. upload
 * sends chat media, and pendingContents blocks repeats of a content until MediaSaveTask or
 * resendPending releases it. Each constructor sets different fields, so the flow used must match
 * it.
 */
package com.ag.common.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.UploadTable;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZResult;
import com.ag.request.MessageService;
import com.ag.request.ThirdJarApi;
import com.ag.server.kg.model.MessageChat;
import com.ibm.msg.android.service.InterfaceService;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.AsyncRun;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUploader {

	/**
	 * Maps each path to its last reported fraction for the current batch. Its size is the pending
	 * count, so a finished upload must remove its path or onBatchDone never fires.
	 */
	private final Map<String, Double> progressMap;

	/**
	 * One worker, so batch tasks run in submit order. Only the first constructor creates it, along
	 * with completedKeys.
	 */
	private ExecutorService executor;
	/**
	 * Chat contents being uploaded; the values are unused. MediaSaveTask and resendPending remove
	 * entries.
	 */
	ConcurrentHashMap<String, String> pendingContents = new ConcurrentHashMap<String, String>();
	private ArrayList<String> completedKeys;
	private UploadListener listener;

	Context context;
	private UploadManager uploadManager;
	private SharedPreferences prefs;
	/**
	 * Passed to MessageService.sendMessage and posted to by resendPending; only the second
	 * constructor sets it.
	 */
	Handler handler;
	/**
	 * uploadWithPicToken and uploadWithAudioToken do nothing while this is null; only the third
	 * constructor sets it.
	 */
	UpCompletionHandler completion;
	boolean reportErrors = false;

	public ChatUploader(Context context) {
		this.progressMap = Collections.synchronizedMap(new HashMap<String, Double>());
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
		uploadManager = new UploadManager();
		executor = Executors.newFixedThreadPool(1);
		completedKeys = new ArrayList<String>();
	}

	public ChatUploader(Context context, Handler handler) {
		this.progressMap = Collections.synchronizedMap(new HashMap<String, Double>());
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
		this.handler = handler;
		uploadManager = new UploadManager();
	}

	public ChatUploader(Context context, UpCompletionHandler complete) {
		this.progressMap = Collections.synchronizedMap(new HashMap<String, Double>());
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
		this.completion = complete;
		uploadManager = new UploadManager();
	}

	/**
	 * Returns the raw "millis|token" text, "" when nothing is saved, or null for a type outside 1
	 * to 3.
	 */
	public String getToken(int contentType) {
		String token = null;
		switch (contentType) {
		case 1:
			token = prefs.getString("QiniuTokenPic", "");
			break;
		case 2:
			token = prefs.getString("QiniuTokenAudio", "");
			break;
		case 3:
			token = prefs.getString("QiniuTokenVideo", "");
			break;
		}

		return token;
	}

	public void saveToken(String token, int contentType) {
		// An empty or null token leaves any stored entry alone. The stored value is the save time
		// in ms, a bar, then the token.
		if (!TextUtils.isEmpty(token)) {
			SharedPreferences.Editor edit = prefs.edit();
			switch (contentType) {
			case 1:
				edit.putString("QiniuTokenPic", new StringBuilder()
						.append(System.currentTimeMillis()).append("|")
						.append(token).toString());
				break;
			case 2:
				edit.putString("QiniuTokenAudio", new StringBuilder()
						.append(System.currentTimeMillis()).append("|")
						.append(token).toString());
				break;
			case 3:
				edit.putString("QiniuTokenVideo", new StringBuilder()
						.append(System.currentTimeMillis()).append("|")
						.append(token).toString());
				break;
			}
			edit.commit();
		}
	}

	/**
	 * After this, getValidToken returns null, so the next upload fetches a new token. The
	 * callbacks call this on a 401.
	 */
	public void clearToken(int contentType) {
		SharedPreferences.Editor edit = prefs.edit();
		switch (contentType) {
		case 1:
			edit.remove("QiniuTokenPic");
			break;
		case 2:
			edit.remove("QiniuTokenAudio");
			break;
		case 3:
			edit.remove("QiniuTokenVideo");
			break;
		}
		edit.commit();
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	// 将多个文件上传到七牛云盘，然后将结果返回传给listener。

	public void queueUploads(String[] files) {
		// Paths already in UploadTable add their stored key to completedKeys, and paths already in
		// progressMap are skipped; the rest enter at progress 0 and are submitted. Example: ["a",
		// "b"] with "a" stored as K gives completedKeys [K], progressMap {b: 0} and, with a
		// listener set, one task; onBatchDone later gets K and b's key.
		List<String> newFiles = new ArrayList<String>();
		// 如果是不能上传的文件，就无需等待
		if (files == null || files.length == 0) {
			// Null or empty input returns before flushCompleted, so onBatchDone does not fire.
			return;
		}

		for (int i = 0; i < files.length; i++) {
			String upload = new UploadTable(context).getAvatarByFile(files[i]);
			if (!TextUtils.isEmpty(upload)) {
				completedKeys.add(upload);
				continue;
			}
			// 如果已经添加到map表中，则无需重复上传
			if (progressMap.containsKey(files[i])) {
				continue;
			}

			newFiles.add(files[i]);
			putProgress(files[i],0);
		}

		// Tasks are submitted only while a listener is set, and onBatchStart needs at least one
		// new path.
		if (newFiles.size() > 0 && listener != null) {
			listener.onBatchStart();
			for (int i = 0; i < newFiles.size(); i++) {
				executor.submit(new UploadTask(this, newFiles.get(i)));
			}
		}

		// If every path was already stored, nothing is pending and the keys are reported now,
		// without onBatchStart.
		flushCompleted();
	}

	public int getPendingCount() {
		return progressMap.size();
	}
	
	public void flushCompleted() {
		// toArray builds a new array, so clearing the list afterwards leaves the listener's keys
		// intact.
		if (getPendingCount() == 0 && listener != null) {
			listener.onBatchDone(completedKeys
					.toArray(new String[completedKeys.size()]));
			completedKeys.clear();
		}
	}

	/**
	 * Does nothing without a completion handler. Otherwise it uploads with the cached picture
	 * token, or lets PicTokenCallback upload after a fetch.
	 */
	public void uploadWithPicToken(String content) {
		if(completion == null){
			return;
		}
		String token = getValidToken(1);
		if (!TextUtils.isEmpty(token)) {
			uploadImage(token, content);
		} else {
			ThirdJarApi.getUploadToken(context, 1, new PicTokenCallback(this, content));
		}
	}
	
	public void uploadWithAudioToken(String content) {
		if(completion == null){
			return;
		}
		String token = getValidToken(2);
		if (!TextUtils.isEmpty(token)) {
			uploadAudioFile(token, content);
		} else {
			ThirdJarApi.getUploadToken(context, 2, new AudioTokenCallback(this, content));
		}
	}
	
	/**
	 * A token counts only if it was saved no later than now and less than 86,340,000 ms (24 h
	 * minus 1 min) ago, so one saved at T serves [T, T + 86,340,000). Missing or bar-less values
	 * give null; a non-numeric time makes Long.valueOf throw.
	 */
	public String getValidToken(int contentType) {
		String token = getToken(contentType);
		if (!TextUtils.isEmpty(token)) {
			String[] splits = token.split("\\|");
			if (splits != null && splits.length >= 2
					&& !TextUtils.isEmpty(splits[0])) {
				long time = Long.valueOf(splits[0]);
				if (System.currentTimeMillis() >= time
						&& System.currentTimeMillis() < time + 24 * 60 * 60 * 1000
								- 60 * 1000) {
					return splits[1];
				}
			}
		}
		return null;
	}

	/**
	 * Re-encodes the picture as JPEG bytes with target size 960×720 and uploads them with a null
	 * key.
	 */
	public void uploadImage(String token, String filepath) {
		ImageSize imageSize = new ImageSize(960, 720);
		byte[] bytes = ImageLoader.getInstance().loadJpegBytes(ImageDownloader.Scheme.FILE.wrap(filepath),
				imageSize, null);
		uploadManager.put(bytes, null, token, new PicTokenAuthCallback(this), null);
	}
	
	public void uploadAudioFile(String token, String filePath){
		File file = new File(filePath);
		uploadManager.put(file, null, token, new AudioTokenAuthCallback(this), null);
	}

	/**
	 * Same as uploadImage but with the caller's handler and options, so batches can report
	 * progress.
	 */
	public void uploadImageWithCallback(String token, String filepath, UpCompletionHandler cb, UploadOptions opt) {
		ImageSize imageSize = new ImageSize(960, 720);
		byte[] bytes = ImageLoader.getInstance().loadJpegBytes(ImageDownloader.Scheme.FILE.wrap(filepath),
				imageSize, null);
		uploadManager.put(bytes, null, token, cb, opt);
	}

	/**
	 * Audio content is a file name in the voice directory, while picture and video content is a
	 * full path. Pictures are re-encoded and the others sent as files; other types start no
	 * upload.
	 */
	public void uploadMedia(String token, MessageChat chat) {
		switch (chat.contentType) {
		case 2: {
			File file = new File(StorageUtils.getVoiceDirectory(this.context),
					chat.content);
			uploadManager.put(file, null, token,
					new AudioUploadCallback(this, chat), null);
			break;
		}
		case 1: {
			ImageSize imageSize = new ImageSize(960, 720);
			byte[] bytes = ImageLoader.getInstance().loadJpegBytes(ImageDownloader.Scheme.FILE.wrap(chat.content),
					imageSize, null);
			uploadManager.put(bytes, null, token, new PicUploadCallback(
					this, chat), null);
			break;
		}
		case 3: {
			File file = new File(chat.content);
			uploadManager.put(file, null, token, new VideoUploadCallback(
					this, chat), null);
			break;
		}
		default:
			break;
		}
	}

	public void upload(MessageChat chat) {
		// Stored pictures and videos are sent at once with their key as content; audio always
		// uploads.
		if ((chat.contentType == 1 || chat.contentType == 3)
				&& !TextUtils.isEmpty(chat.content)) {
			String storedKey = new UploadTable(context).getAvatarByFile(chat.content);
			if (storedKey != null) {
				chat.content = storedKey;
				chat.uploadSuccess = true;
				MessageService.sendMessage(this.context, chat, handler, InterfaceService.WHAT_SEND);
				return;
			}
		}
		
		// A repeat content returns here while the first is in flight. The finishing step acts on
		// every stored message with that content, so the repeat is still covered; marking happens
		// before the token lookup, so calls during a fetch are dropped too.
		if (pendingContents.containsKey(chat.content)) {
			return;
		}
		
		pendingContents.put(chat.content, "");
		String token = getValidToken(chat.contentType);
		if (!TextUtils.isEmpty(token)) {
			uploadMedia(token, chat);
		} else {
			ThirdJarApi.getUploadToken(this.context, chat.contentType,
					new ChatUploadCallback(this, chat));
		}
	}

	/**
	 * Progress is removed first so the closing flush can see an empty map. The response's "key"
	 * replaces the argument, and on success it is recorded in UploadTable so later batches skip
	 * the path.
	 */
	void onTokenUploadResult(String key, ResponseInfo response,
			JSONObject resp, String localAddress) {
		removeProgress(localAddress);
		if (resp != null && resp.has("key")) {
			try {
			key = resp.getString("key");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (response.isOK() && !TextUtils.isEmpty(key)) {
			completedKeys.add(key);
			new UploadTable(context).saveUpload(localAddress, key);
		}else {
			// A failed path is simply left out of onBatchDone's keys; a 401 also clears the
			// picture token.
			if(response.statusCode == 401){
				clearToken(1);
			}
		}
		flushCompleted();
	}

	/**
	 * The response's "key" wins over the argument; on success, MediaSaveTask handles the file copy
	 * and message updates.
	 */
	void onUploadResult(String key, ResponseInfo response, JSONObject resp,
			MessageChat chat) {
		if (resp != null && resp.has("key")) {
			try {
				key = resp.getString("key");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (response.isOK() && !TextUtils.isEmpty(key)) {
			AsyncRun.run(new MediaSaveTask(this, key, chat));
		} else {
			if(response.statusCode == 401){
				clearToken(chat.contentType);
			}
			// Every failure, 401 or not, releases the content for resending.
			resendPending(chat);
		}
	}

	/**
	 * Frees the content for a later retry. Every stored message with this content is posted to the
	 * handler as InterfaceService.WHAT_SEND with resultCode 1, so the handler must be set.
	 */
	void resendPending(MessageChat chat) {
		// Removed before posting, so a new upload of this content is not dropped as a duplicate.
		pendingContents.remove(chat.content);
		MessageChatDao dao = new MessageChatDao(context);
		List<MessageChat> cs = dao.getMessagesByContent(chat.content);
		if (cs != null && cs.size() > 0) {
			for (MessageChat m : cs) {
				ZResult<MessageChat> res = new ZResult<MessageChat>();
				res.t = m;
				res.resultCode = 1;
				Message msg = new Message();
				msg.obj = res;
				msg.what = InterfaceService.WHAT_SEND;
				handler.sendMessage(msg);
			}
		}
	}
	
	public void removeProgress(String path){
		progressMap.remove(path);
	}
	
	public void putProgress(String path, double percentage) {
		progressMap.put(path, percentage);
	}
	
	/**
	 * Codes 2 and 3 show the error toast and 4 the no-network toast. Any other code shows a generic
	 * failure text.
	 */
	void showResultError(ZResult<String> res) {
		switch (res.resultCode) {
		case 2:
		case 3:
			ToastUtils.showErrorToast(context);
			break;
		case 4:
			ToastUtils.showNoNetToast(context);
			break;
		default:
			ToastUtils.showToast(context, "请求失败!");
			break;
		}
	}

}
