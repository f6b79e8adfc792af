/*
 * Captures a single HomeContact as a Gson TypeToken for one-object replies.
 */
package com.ag.request;

import com.ag.server.kg.model.HomeContact;
import com.google.gson.reflect.TypeToken;

class HomeContactType extends TypeToken<HomeContact> {

}
