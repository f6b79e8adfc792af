/*
 * Mutable number appended to every ActionConstants string when that class initializes.
 */
package com.ag.common.action;

public class ActionScope {
	public static int scope = 1;
}
