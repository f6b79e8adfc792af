/*
 * Captures VersionUpdate as a Gson TypeToken for one-object replies.
 */
package com.ag.request;

import com.ag.server.kg.model.VersionUpdate;
import com.google.gson.reflect.TypeToken;

class VersionUpdateType extends TypeToken<VersionUpdate> {

}
