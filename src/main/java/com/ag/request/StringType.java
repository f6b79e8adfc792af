/*
 * Captures String as a Gson TypeToken; UserApi's Handler-based registration call uses it.
 */
package com.ag.request;

import com.google.gson.reflect.TypeToken;

class StringType extends TypeToken<String> {

}
