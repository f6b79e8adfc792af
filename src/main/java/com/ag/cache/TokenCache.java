/*
 * Stores a single token string in the "cache_token" preferences.
 */
package com.ag.cache;

import android.content.Context;

public class TokenCache {

    public static void clearToken(Context context) {
        if (context != null)
            context.getSharedPreferences("cache_token", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void saveToken(Context context, String token) {
        // A null token is ignored rather than clearing the stored one; clearToken does that.
        if (context == null || token == null)
            return;

        context.getSharedPreferences("cache_token", Context.MODE_PRIVATE).edit()
                .putString("token", token).commit();

    }

    public static String getToken(Context context) {
        if (context != null)
            return  context.getSharedPreferences("cache_token", Context.MODE_PRIVATE).getString("token", null);
        return null;
    }

}
