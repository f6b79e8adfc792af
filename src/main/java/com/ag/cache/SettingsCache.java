/*
 * Reads push settings from the "cache_settings" preferences and clears them.
 */
package com.ag.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsCache
{
    public static int getPushSetting(Context context, int key)
    {
        int options = 0;

        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences("cache_settings", Context.MODE_PRIVATE);
            // Keys 1 to 4 select push_notify, push_msg, push_home and push_groups. Any other key,
            // a null context or a missing entry gives 0.
            switch (key)
            {
                case 1:
                    options = prefs.getInt("push_notify", 0);
                    break;
                case 2:
                    options = prefs.getInt("push_msg", 0);
                    break;
                case 3:
                    options = prefs.getInt("push_home", 0);
                    break;
                case 4:
                    options = prefs.getInt("push_groups", 0);
                    break;
            }
        }

        return options;
    }

    public static void clearSettings(Context context)
    {
        if (context != null)
        {
            // Removes every entry, so each setting then reads as 0.
            context.getSharedPreferences("cache_settings", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }
}
