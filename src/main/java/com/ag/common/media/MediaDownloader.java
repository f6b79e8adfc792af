/*
 * Fetches voice clips, chat videos and contact audio into app storage and reports the outcome to a
 * Handler. Each load method checks the name and claims it in the shared pendingDownloads map. It
 * then confirms the target stays inside its storage directory. If a non-empty file already exists,
 * it reports at once; otherwise it asks ThirdJarApi for a download URL and fetches it on a new
 * thread through FileDownloader. Every report is a Message whose what is the caller's code, obj is
 * the chat or contact, and arg1 is 0 when the file is ready or 4 on failure.
 */
package com.ag.common.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.request.ThirdJarApi;
import com.ag.server.kg.model.HomeContact;
import com.ag.server.kg.model.MessageChat;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class MediaDownloader
{
	
	/**
	 * Only one of chat and contact is set, by the matching constructor. loadChatContent and
	 * loadChatVideo need chat, and loadContactResource needs contact.
	 */
	MessageChat chat;
	HomeContact contact;
	Handler handler;
	int messageWhat;

	private Context context;
	
	/**
	 * This map is static, so it spans all instances and threads. A key present here means a fetch
	 * for that file name is in progress, and a second request for the same name returns without
	 * sending any Message.
	 */
	public static ConcurrentHashMap<String, String> pendingDownloads = new ConcurrentHashMap<String, String>();
	
	public MediaDownloader(Context context, HomeContact contact, Handler handler, int msgwhat)
	{
		this.context = context;
		this.handler = handler;
		this.messageWhat = msgwhat;
		this.contact = contact;
		
	}
	
	public MediaDownloader(Context context, MessageChat chat, Handler handler, int msgwhat)
	{
		this.context = context;
		this.handler = handler;
		this.messageWhat = msgwhat;
		this.chat = chat;
		
	}
	
	public void loadChatContent(){
		final MessageChat chat = this.chat;
		
		String content = chat.content;
		
		// An empty name reports failure at once and never touches the pending map.
		if(TextUtils.isEmpty(content)){
			Message msg = new Message();
			msg.what = this.messageWhat;
			msg.obj = chat;
			msg.arg1 = 4;
			
			this.handler.sendMessage(msg);
			
			return;
		}
		
		if(pendingDownloads.containsKey(content)){
			return;
		}
		
		pendingDownloads.put(content, content);
		
		final File file = new File(StorageUtils.getVoiceDirectory(context), content);
		// Comparing against the directory plus '.' rejects names that resolve elsewhere, such as
		// '../x'. The claim is released before the failure report is sent.
		if(!isInside(new File(StorageUtils.getVoiceDirectory(context), "."), file)){
			pendingDownloads.remove(content);
			
			Message msg = new Message();
			msg.what = this.messageWhat;
			msg.obj = chat;
			msg.arg1 = 4;
			
			this.handler.sendMessage(msg);
			
			return;
		}
		
		// A zero-length file counts as missing, so an earlier empty result is fetched again.
		if(!file.exists() || file.length() <= 0){
			final Handler handler=this.handler;
			final String mResource=content;
			final int messageWhat = this.messageWhat;
			
			ThirdJarApi.getDownloadToken(context, content, chat.contentType, new ZBaseService.ICallBack<String>() {

				@Override
				public void onRequestDone(ZResult<String> baseResult) {
					// This Message is built once. It is either sent right away on failure or
					// captured by the worker thread, which sets arg1 later.
					Message msg = new Message();
					msg.what = messageWhat;
					msg.obj = chat;
					
					do{
						// A nonzero resultCode or empty data is a failure; the claim is dropped so
						// a later call can retry.
						if(baseResult.resultCode != 0 || TextUtils.isEmpty(baseResult.data)){
							msg.arg1 = 4;
							pendingDownloads.remove(mResource);
							handler.sendMessage(msg);
							break;
						}

						final String data = baseResult.data;

						
						if(data != null){
							// The download runs off the callback's thread. The worker completes
							// and sends the Message, then releases the name.
							new Thread(){
							
								public void run(){
									if(FileDownloader.downloadFile(data, file.getAbsolutePath())){
										msg.arg1 = 0;
									}
									else{
										msg.arg1 = 4;
									}
									
									handler.sendMessage(msg);
									
									pendingDownloads.remove(mResource);
								}
							}.start();
						}
					}while(false);
				}
			});	
			
			return;
		}
		
		// The file is already present, so the claim is released and success is reported without a
		// network call.
		pendingDownloads.remove(content);
		
		Message msg = new Message();
		msg.what = this.messageWhat;
		msg.obj  = this.chat;
		msg.arg1 = 0;
		
		this.handler.sendMessage(msg);		
	}

	/**
	 * Same flow as loadChatContent, but the files live in the chat video directory.
	 */
	public void loadChatVideo(){
		final MessageChat chat = this.chat;
		
		String content = chat.content;
		
		if(TextUtils.isEmpty(content)){
			Message msg = new Message();
			msg.what = this.messageWhat;
			msg.obj = chat;
			msg.arg1 = 4;
			
			this.handler.sendMessage(msg);
			
			return;
		}
		
		if(pendingDownloads.containsKey(content)){
			return;
		}
		
		pendingDownloads.put(content, content);
		
		final File file = new File(StorageUtils.getChatVideoDirectory(context), content);
		if(!isInside(new File(StorageUtils.getChatVideoDirectory(context), "."), file)){
			pendingDownloads.remove(content);
			
			Message msg = new Message();
			msg.what = this.messageWhat;
			msg.obj = chat;
			msg.arg1 = 4;
			
			this.handler.sendMessage(msg);
			
			return;
		}
		
		if(!file.exists() || file.length() <= 0){
			final Handler handler=this.handler;
			final String mResource=content;
			final int messageWhat = this.messageWhat;
			
			ThirdJarApi.getDownloadToken(context, content, chat.contentType, new ZBaseService.ICallBack<String>() {

				@Override
				public void onRequestDone(ZResult<String> baseResult) {
					Message msg = new Message();
					msg.what = messageWhat;
					msg.obj = chat;

					do{
						if(baseResult.resultCode != 0 || TextUtils.isEmpty(baseResult.data)){
							msg.arg1 = 4;
							pendingDownloads.remove(mResource);
							handler.sendMessage(msg);
							break;
						}

						final String data = baseResult.data;

						
						if(data != null){
							new Thread(){
							
								public void run(){
									if(FileDownloader.downloadFile(data, file.getAbsolutePath())){
										msg.arg1 = 0;
									}
									else{
										msg.arg1 = 4;
									}
									
									handler.sendMessage(msg);
									
									pendingDownloads.remove(mResource);
								}
							}.start();
						}
					}while(false);
				}
			});	
			
			return;
		}
		
		pendingDownloads.remove(content);
		
		Message msg = new Message();
		msg.what = this.messageWhat;
		msg.obj  = this.chat;
		msg.arg1 = 0;
		
		this.handler.sendMessage(msg);		
	}
	
	
	/**
	 * Same flow for the contact's resource field. The file is stored in the voice directory and
	 * requested with a fixed content type of 2 instead of a chat's type.
	 */
	public void loadContactResource(){
		final HomeContact contact=this.contact;
		
		String mResource=contact.resource;
		
		if(TextUtils.isEmpty(mResource)){
			Message msg = new Message();
			msg.what = this.messageWhat;
			msg.obj = contact;
			msg.arg1 = 4;
			
			this.handler.sendMessage(msg);
			
			return;
		}
		
		if(pendingDownloads.containsKey(mResource)){
			return;
		}
		
		pendingDownloads.put(mResource, mResource);
		
		final File file = new File(StorageUtils.getVoiceDirectory(context), mResource);
		if(!isInside(new File(StorageUtils.getVoiceDirectory(context), "."), file)){
			pendingDownloads.remove(mResource);
			
			Message msg = new Message();
			msg.what = this.messageWhat;
			msg.obj = contact;
			msg.arg1 = 4;
			
			this.handler.sendMessage(msg);
			
			return;
		}
		
		DebugLog.log(getClass(), "jdoe test MediaDownloader loadRadioHomeContact file.exists() = " + file.exists() + ", length = " + file.length() + ", mResource = " + mResource);
		
		if(!file.exists() || file.length() <= 0){
			final Handler handler=this.handler;
			final int messageWhat = this.messageWhat;
			final String resource=mResource;
			
			ThirdJarApi.getDownloadToken(context, resource, 2, new ZBaseService.ICallBack<String>() {

				@Override
				public void onRequestDone(ZResult<String> baseResult) {
					Message msg = new Message();
					msg.what = messageWhat;
					msg.obj = contact;
					
					do{
						if(baseResult.resultCode != 0 || TextUtils.isEmpty(baseResult.data)){
							msg.arg1 = 4;
							pendingDownloads.remove(resource);
							handler.sendMessage(msg);
							break;
						}

						final String data = baseResult.data;

						if(data != null){
							new Thread(){
							
								public void run(){
									if(FileDownloader.downloadFile(data, file.getAbsolutePath())){
										msg.arg1 = 0;
									}
									else{
										msg.arg1 = 4;
									}
									
									handler.sendMessage(msg);
									
									pendingDownloads.remove(resource);
								}
							}.start();
						}
					}while(false);
				}
			});		
			
			return;
		}
		
		pendingDownloads.remove(mResource);
		
		Message msg = new Message();
		msg.what = this.messageWhat;
		msg.obj  = contact;
		msg.arg1 = 0;
		
		this.handler.sendMessage(msg);	
	}

	/**
	 * Canonical paths resolve '..' and symbolic links before the comparison; any IOException
	 * counts as outside.
	 */
	private static boolean isInside(File dir, File file){
		try{
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as /data/voice2/a from matching the base
			// /data/voice.
			if(!base.endsWith(File.separator)){
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}
		catch(IOException e){
			return false;
		}
	}

	
}
