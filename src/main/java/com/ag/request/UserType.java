/*
 * Captures a single User as a Gson TypeToken; login uses it.
 */
package com.ag.request;

import com.ag.server.kg.model.User;
import com.google.gson.reflect.TypeToken;

class UserType extends TypeToken<User> {

}
