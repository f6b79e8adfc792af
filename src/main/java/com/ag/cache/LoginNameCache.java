/*
 * Stores the last login name in the "login_name" preferences; reads give an empty string when
 * nothing is stored or context is null.
 */
package com.ag.cache;

import android.content.Context;

public class LoginNameCache {

    public static String getLoginName(Context context) {
        if (context != null){
            return context.getSharedPreferences("login_name", Context.MODE_PRIVATE).getString("login_name","");
        }
        return "";
    }

    public static void saveLoginName(String login_name, Context context){
        if (context != null)
            context.getSharedPreferences("login_name", Context.MODE_PRIVATE).edit().putString("login_name",login_name).commit();
    }
}
