/*
 * Carries one server reply's fields, plus the decoded value and a caller's attachment, from the
 * request layer to its callbacks.
 */
package com.ag.common.net;

/**
 * The server's reply envelope. data keeps the envelope's data as raw text; t is data decoded with
 * the request's type; obj is an attachment of the caller's.
 */
public class ZResult<T> {
	public int resultCode;
	public String resultMessage;
	public String data;
	public long serverDate;
	public T t;
	public Object obj;
}
