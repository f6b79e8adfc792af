/*
 * Captures List of User as a Gson TypeToken; getAllParents uses it.
 */
package com.ag.request;

import com.google.gson.reflect.TypeToken;

class ParentListType extends TypeToken<java.util.List<com.ag.server.kg.model.User>> {

}
