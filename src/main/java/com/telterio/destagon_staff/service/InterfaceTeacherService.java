/*
 * Gives the inherited interface service the current user's group list and user id, both read from
 * LoginCache.
 */
package com.telterio.destagon_staff.service;

import com.ag.cache.LoginCache;
import com.ag.server.kg.model.Group;
import com.ibm.msg.android.service.InterfaceService;

import java.util.List;

public class InterfaceTeacherService extends InterfaceService {

	@Override
	protected List<Group> getUserGroups() {
		return LoginCache.getGroupList(this);
	}

	@Override
	protected long getCurrentUserId() {
		return LoginCache.getCurrentUserId(getApplicationContext());
	}

}
