/*
 * Captures a single NotificationMsg as a Gson TypeToken for one-object replies.
 */
package com.ag.request;

import com.ag.server.kg.model.NotificationMsg;
import com.google.gson.reflect.TypeToken;

class NotificationMsgType extends TypeToken<NotificationMsg> {

}
