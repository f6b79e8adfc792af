/*
 * Sends one JSON body by POST and reads the whole reply into a ZHttpResponse, mapping a socket
 * timeout to TIMEOUT and any other I/O failure to UNUNITED. It blocks the calling thread until
 * done, bounded by the connect and read timeouts.
 */
package com.ag.common.net;

import android.content.Context;

import com.ag.common.media.DebugLog;
import com.tomatotown.app.teacher_phone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts a request's JSON to the server: the base address is the app's server_base_url setting,
 * followed by the operation URL.
 */
public class ZHttpRequest {

	/**
	 * Twenty seconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 20 * 1000;

	public static ZHttpResponse request(Context context, String operationURL, String params) {
		ZHttpResponse response = new ZHttpResponse();
		HttpURLConnection conn = null;
		try {
			// The operation URL is appended to the base as plain text, with nothing added between
			// them.
			URL url = new URL(context.getString(R.string.server_base_url) + operationURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// A null params sends an empty body rather than failing.
			out.write(params == null ? new byte[0] : params.getBytes("UTF-8"));
			out.close();
			// Statuses of 400 and up carry their body on the error stream, and getInputStream
			// would throw for them, so the error text is read instead.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// getErrorStream can be null when there is no body, which leaves the response text
			// empty.
			while (in != null && (n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			// SUCCESS means only that a reply arrived; the HTTP status is not kept, so callers
			// judge the outcome from the body.
			response.type = ZHttpResponse.HttpResponseType.SUCCESS;
			response.response = body.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			response.type = ZHttpResponse.HttpResponseType.TIMEOUT;
		} catch (IOException e) {
			DebugLog.log(ZHttpRequest.class, "request " + operationURL + " failed: " + e);
			response.type = ZHttpResponse.HttpResponseType.UNUNITED;
		} finally {
			// The connection is released whether the exchange succeeded or failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}
}
