/*
 * Receives connection state changes from the chat library and writes each one to the owning
 * service's log. Only a disconnect whose error text contains "conflict" does more: it hands
 * control to the service's loginMutex with vibration turned off.
 */
package com.ibm.msg.android.service;

import com.easemob.chat.ConnectionListener;

class EasemobConnectionListener implements ConnectionListener{
	final EasemobLibService service;
	EasemobConnectionListener(EasemobLibService service){
		this.service=service;
	}

	@Override
	public void onConnected() {
		service.log("EasemobConnectionListener", "onConnected");

	}

	@Override
	public void onConnecting(String progress) {
		service.log("EasemobConnectionListener", "onConnecting");

	}

	@Override
	public void onDisConnected(String error) {
		service.log("EasemobConnectionListener", "onDisConnected"+" "+error);
		// A null error skips the check, so that disconnect is only logged.
		if (error!=null&&error.contains("conflict"))

		{
			service.loginMutex(false);
		}
	}

	@Override
	public void onReConnected() {
		service.log("EasemobConnectionListener", "onReConnected");

	}

	@Override
	public void onReConnecting() {
		service.log("EasemobConnectionListener", "onReConnecting");

	}

}
