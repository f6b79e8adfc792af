/*
 * Handles the chat library's offline-message broadcast the same way as the online receiver. It
 * finds the message by the "from" and "msgid" extras, marks it acked, parses a PayLoad and hands
 * it to dowithPayLoad. Errors are printed and swallowed.
 */
package com.ibm.msg.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ag.common.media.JsonUtils;
import com.ag.server.kg.model.PayLoad;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;

class OfflineMsgArrivedBroadCast extends BroadcastReceiver {
	final EasemobLibService service;
	OfflineMsgArrivedBroadCast(EasemobLibService service){
		this.service=service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			service.log("OfflineMsgArrivedBroadCast", intent.toURI());
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation  conversation= EMChatManager.getInstance().getConversation(from);
			if(conversation!=null){
				EMMessage msg=conversation.getMessage(msgid);
				if(msg!=null){
				msg.isAcked=true;
				// Unlike the online receiver, the JSON comes from the body's string form rather
				// than from an attribute.
				String payload = msg.getBody().toString();
				PayLoad mPayLoad = JsonUtils.fromJson(payload, new TypeToken<PayLoad>() {});
				service.dowithPayLoad(mPayLoad);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
