/*
 * Runnable on the service handler that marks login RUNNING in memory only, without persisting,
 * then starts the chat login.
 */
package com.ibm.msg.android.service;

class LoginTask implements Runnable{
	final EasemobLibService service;
	LoginTask(EasemobLibService service){
		this.service=service;
	}

	@Override
	public void run() {
		service.Status=EasemobLibService.EASEMOB_LOGIN+EasemobLibService.TaskState.RUNNING;
		this.service.loginEasemob();
		
	}

}
