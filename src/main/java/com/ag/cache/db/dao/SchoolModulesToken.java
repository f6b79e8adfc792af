/*
 * Gson type token that lets GroupDao decode schoolModules JSON into int[].
 */
package com.ag.cache.db.dao;

import com.google.gson.reflect.TypeToken;

class SchoolModulesToken extends TypeToken<int[]>
{
	final GroupDao dao;

	SchoolModulesToken(GroupDao dao)
	{
		super();
		this.dao=dao;
	}
}
