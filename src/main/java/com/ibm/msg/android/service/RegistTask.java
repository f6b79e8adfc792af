/*
 * Runnable posted by onStartCommand that sends the stored user name and password to the
 * registration API. The result returns to the service handler as an EASEMOB_REGIST message. With
 * fewer than two stored values nothing is sent.
 */
package com.ibm.msg.android.service;

import com.ag.request.UserApi;

import java.util.ArrayList;

class RegistTask implements Runnable{
	final EasemobLibService service;
	RegistTask(EasemobLibService service){
		this.service=service;
	}

	@Override
	public void run() {
		ArrayList<String> account = this.service.getAccount();
		if(account.size()==2)
		UserApi.registEasemob(this.service.getBaseContext(), account.get(0),account.get(1), this.service.mHandler,EasemobLibService.EASEMOB_REGIST);
	}

}
