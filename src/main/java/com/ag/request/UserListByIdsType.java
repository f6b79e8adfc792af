/*
 * Captures List of User as a Gson TypeToken for the lookup by ids.
 */
package com.ag.request;

import com.ag.server.kg.model.User;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class UserListByIdsType extends TypeToken<List<User>> {

}
