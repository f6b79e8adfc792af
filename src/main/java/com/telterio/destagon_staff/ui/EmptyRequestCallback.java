/*
 * Receives a string request result and discards it: onRequestDone takes no action whatever the
 * result code.
 */
package com.telterio.destagon_staff.ui;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;

class EmptyRequestCallback implements ZBaseService.ICallBack<String> {
	final TeacherInfoFragment owner;

	EmptyRequestCallback(TeacherInfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {

	}
}
