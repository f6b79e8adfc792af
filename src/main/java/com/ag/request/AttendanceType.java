/*
 * Captures Attendance as a Gson TypeToken for reading a reply.
 */
package com.ag.request;

import com.ag.server.kg.model.Attendance;
import com.google.gson.reflect.TypeToken;

class AttendanceType extends TypeToken<Attendance> {

}
