/*
 * Defines string names, each a fixed prefix followed by ActionScope.scope. With scope 1,
 * loginPassed is "INTENT_LOGIN_PASSED_1" and showWorkCount is "SHOW_WORK_COUNT_1".
 */
package com.ag.common.action;

public class ActionConstants {
	/**
	 * These fields are not compile-time constants because scope is not final, so each is computed
	 * once, when this class initializes. Changing ActionScope.scope afterwards does not change
	 * them, so it must be set before any field here is first read.
	 */
	public static final String loginOtherPlace = "INTENT_LOGIN_OTHER_PLACE_"
			+ ActionScope.scope;
	public static final String loginPassed = "INTENT_LOGIN_PASSED_" + ActionScope.scope;
	public static final String loginException = "INTENT_LOGIN_EXCEPTION_"
			+ ActionScope.scope;

	public static final String identityChanged = "INTENT_IDENTITY_CHANGED_"
			+ ActionScope.scope;

	public static final String myNotificationUpdate = "UPDATE_DATA_MY_NOTIFICATION_" + ActionScope.scope;
	public static final String homeContactsDataUpdate = "UPDATE_DATA_HOME_CONTACTS_" + ActionScope.scope;
	public static final String contactsUpdate = "UPDATE_DATA_CONTACTS_" + ActionScope.scope;
	public static final String groupMsgUpdate = "UPDATE_DATA_GROUP_MSG_" + ActionScope.scope;
	public static final String groupMsgNewUpdate = "UPDATE_DATA_GROUP_MSG_NEW_" + ActionScope.scope;
	public static final String groupMsgConfirmUpdate = "UPDATE_DATA_GROUP_MSG_CONFIRM_" + ActionScope.scope;
	public static final String sendMsgResult = "RESULT_SEND_MSG_ING_" + ActionScope.scope;
	
	public static final String kidGroupUpdate = "UPDATE_KID_GROUP_" + ActionScope.scope;
	public static final String homeContactsRefresh = "UPDATE_HOME_CONTACTS_" + ActionScope.scope;
	
	public static final String msgArrivedCurrent = "BROADCAST_INTENT_MSG_ARRIVED_CURRENT_" + ActionScope.scope;
	public static final String teacherGroupUpdate = "UPDATE_TEACHER_GROUP_" + ActionScope.scope;
	public static final String changeWork = "CHANGE_WORK_" + ActionScope.scope;
	public static final String showWorkCount = "SHOW_WORK_COUNT_" + ActionScope.scope;
	public static final String showMessagePoint = "SHOW_MESSAGE_POINT_" + ActionScope.scope;
}
