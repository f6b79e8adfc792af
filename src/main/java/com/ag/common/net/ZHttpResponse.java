package com.ag.common.net;

public class ZHttpResponse {
	HttpResponseType type;
	String response;

	/**
	 * parseResponse maps each type: SUCCESS parses the body, TIMEOUT becomes code 2, UNUNITED
	 * becomes code 3.
	 */
	public enum HttpResponseType {
		SUCCESS, TIMEOUT, UNUNITED;
	}
}
