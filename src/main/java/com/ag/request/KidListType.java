/*
 * Captures List of Kid as a Gson TypeToken, keeping the element type.
 */
package com.ag.request;

import com.ag.server.kg.model.Kid;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class KidListType extends
TypeToken<List<Kid>> {

}
