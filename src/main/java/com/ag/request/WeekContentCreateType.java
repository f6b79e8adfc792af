/*
 * Captures WeekContent as a Gson TypeToken for the create call.
 */
package com.ag.request;

import com.ag.server.kg.model.WeekContent;
import com.google.gson.reflect.TypeToken;

class WeekContentCreateType extends TypeToken<WeekContent> {

}
