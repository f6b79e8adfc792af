/*
 * Holds the timing and outcome of one network request: start and end times, parser start and end
 * times, status code, network type and URL, all set through plain setters.
 */
package com.ag.server.kg.model;

public class Logcat {

	private long end;

	private int netType;

	private long parserend;

	private long parserstart;

	private long start;

	private int statusCode;

	private String url;
	
	public long getEnd() {
		return end;
	}
	
	public int getNetType() {
		return netType;
	}

	public long getParserend() {
		return parserend;
	}

	public long getParserstart() {
		return parserstart;
	}
	
	public long getStart() {
		return start;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setEnd(long end) {
		this.end = end;
	}
	
	public void setNetType(int netType) {
		this.netType = netType;
	}

	public void setParserend(long parserend) {
		this.parserend = parserend;
	}
	
	public void setParserstart(long parserstart) {
		this.parserstart = parserstart;
	}
	
	public void setStart(long start) {
		this.start = start;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String toString() {
		// Builds one comma-separated line: request time (end minus start), parse time, status
		// code, network type, URL, then the raw start and end; e.g. start 1000, end 1250,
		// parserstart 1260, parserend 1300 gives 250,40 followed by the other fields.
		return String.valueOf(end - start) + "," + (parserend - parserstart) + "," + statusCode + "," + netType + "," + url + "," + start + "," + end;
	}
	
	
	
	
	
}
