/*
 * Handles the chat library's new-message broadcast for the service. It looks up the message from
 * the intent's "from" and "msgid" extras, marks it acked, parses its "msg" string attribute as
 * JSON into a PayLoad and passes that to dowithPayLoad. A missing conversation or message ends
 * handling quietly, and any exception is printed and swallowed.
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

class MsgArrivedBroadcastReceiver extends BroadcastReceiver {
	
	final EasemobLibService service;
	MsgArrivedBroadcastReceiver(EasemobLibService service){
		this.service=service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			service.log("MsgArrivedBroadcastReceiver", intent.toURI());
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation  conversation= EMChatManager.getInstance().getConversation(from);
			if(conversation!=null){
				EMMessage msg=conversation.getMessage(msgid);
				if(msg!=null){
				msg.isAcked=true;
				String payload = msg.getStringAttribute("msg");
				PayLoad mPayLoad = JsonUtils.fromJson(payload, new TypeToken<PayLoad>() {});
				service.dowithPayLoad(mPayLoad);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
