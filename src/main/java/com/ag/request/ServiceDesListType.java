/*
 * Captures List of ServiceDes as a Gson TypeToken, keeping the element type.
 */
package com.ag.request;

import com.google.gson.reflect.TypeToken;

class ServiceDesListType extends
TypeToken<java.util.List<com.ag.server.kg.model.ServiceDes>> {

}
