/*
 * Captures a single Kid as a Gson TypeToken for one-object replies.
 */
package com.ag.request;

import com.ag.server.kg.model.Kid;
import com.google.gson.reflect.TypeToken;

class KidType extends
TypeToken<Kid> {

}
