/*
 * Callback for VoiceRecorder, fired after recording stops at its one-minute limit.
 */
package com.ag.common.media;

public interface VoiceRecordListener
{
	public void onMaxDuration();
	
}
