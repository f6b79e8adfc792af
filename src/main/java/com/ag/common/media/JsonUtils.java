/*
 * Thin Gson wrappers. The two parse methods behave the same and return null instead of throwing on
 * malformed JSON. toLoggedJson also writes the JSON it produces to DebugLog.
 */
package com.ag.common.media;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class JsonUtils
{
	public static <T> T fromJson(String json, TypeToken<T> type)
	{
		T t = null;

		try
		{
			Gson gson = new Gson();
			// TypeToken keeps the generic type, so a target such as List<String> parses into
			// String elements rather than untyped objects.
			t= gson.fromJson(json, type.getType());
		}
		catch(JsonSyntaxException  exception){
			
			exception.printStackTrace();
		}
				
		return t;
	}
	
	public static <T> String toLoggedJson(T t){
		String json = new Gson().toJson(t);
		
		DebugLog.log(JsonUtils.class, "generateRequestStr request = "+json);

		return json;
	}
	
	public static <T> T parseJson(String json,TypeToken<T> type){
		 T obj = null;

	        try
	        {
	            Gson gson = new Gson();
	            obj= gson.fromJson(json, type.getType());
	        } 
	        catch (JsonSyntaxException e)
	        {
	            e.printStackTrace();
	        }
	        
	        return obj;
	}
	
	
	public static <T> String toJson(T t)
	{
		Gson gson = new Gson();
		
		return gson.toJson(t);
	}
}
