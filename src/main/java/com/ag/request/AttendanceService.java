/*
 * Sends a list of attendance records as logged JSON to the attendance create endpoint, with a
 * variant that also attaches a Work object to the response holder. Both variants go through the
 * inherited request method with a String result and no TypeToken.
 */
package com.ag.request;

import android.content.Context;

import com.ag.common.media.DebugLog;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.Work;

import java.util.List;

public class AttendanceService extends ZBaseService {

	public static void createAttendanceRecord(Context c, List<Attendance> attendances, ICallBack<String> cb) {
		DebugLog.log(AttendanceService.class, "/attendance/createAttendanceRecord");
		ZResult<String> response = new ZResult<String>();
		request(c, JsonUtils.toLoggedJson(attendances), "/DistagonServer/attendance/createAttendanceRecord", response,
				null, cb);
	}

	public static void createAttendanceRecordWithWork(Context c, List<Attendance> attendances, ICallBack<String> cb,
			Work work) {
		DebugLog.log(AttendanceService.class, "/attendance/createAttendanceRecord");
		ZResult<String> response = new ZResult<String>();
		// The Work is carried on the response holder, not in the request body, which is the only
		// difference from createAttendanceRecord.
		response.obj = work;
		request(c, JsonUtils.toLoggedJson(attendances), "/DistagonServer/attendance/createAttendanceRecord", response,
				null, cb);
	}
}
