/*
 * Captures List of HomeContact as a Gson TypeToken, keeping the element type.
 */
package com.ag.request;

import com.google.gson.reflect.TypeToken;

class HomeContactListType extends
TypeToken<java.util.List<com.ag.server.kg.model.HomeContact>> {

}
