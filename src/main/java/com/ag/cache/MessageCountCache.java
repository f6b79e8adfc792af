/*
 * Keeps unread message counts per key in the "msg_counts" preferences. A running total under
 * "msg_notification_groups_count" covers every key except "home_contacts". Adding or removing a
 * key's count adjusts that total through updateGroupsNotificationCount, which sends the
 * showMessagePoint broadcast. clearMessageCounts wipes the keys and the total together.
 */
package com.ag.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ag.common.action.ActionConstants;

public class MessageCountCache {

    public static int getMessageCount(Context context, String key) {
        int retValue = 0;
        try {
            retValue = context.getSharedPreferences("msg_counts", Context.MODE_PRIVATE).getInt(key,
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    public static void clearMessageCounts(Context context) {
        context.getSharedPreferences("msg_counts", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * count is added when increment is true and subtracted otherwise. On increment the broadcast
     * always follows the write. On decrement it is sent before the write, and only when the total
     * drops to 0 or below: total 5 minus 3 stays silent, while 5 minus 5 broadcasts.
     */
    private static void updateGroupsNotificationCount(Context context, int count, boolean increment) {
        try {
            SharedPreferences pref = context.getSharedPreferences("msg_counts", Context.MODE_PRIVATE);
            if (increment) {
                pref.edit().putInt("msg_notification_groups_count", getGroupsNotificationCount(context) + count).commit();
                context.sendBroadcast(new Intent(ActionConstants.showMessagePoint));
            }
            else {
                if (getGroupsNotificationCount(context) - count <= 0)
                {
                    context.sendBroadcast(new Intent(ActionConstants.showMessagePoint));
                }
                pref.edit().putInt("msg_notification_groups_count", getGroupsNotificationCount(context) - count).commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addMessageCount(Context context, String key, int count) {
        try {
            SharedPreferences pref = context.getSharedPreferences("msg_counts", Context.MODE_PRIVATE);
            int oldCount = pref.getInt(key, 0);
            // Example: a stored 3 plus count 2 stores 5 and raises the total by 2.
            pref.edit().putInt(key, oldCount + count).commit();
            if (!"home_contacts".equals(key)) {
                updateGroupsNotificationCount(context, count, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getGroupsNotificationCount(Context context) {
        int retValue = 0;

        try {
            retValue = context.getSharedPreferences("msg_counts", Context.MODE_PRIVATE).getInt("msg_notification_groups_count", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public static void removeMessageCount(Context context, String key) {
        try {
            SharedPreferences pref = context.getSharedPreferences("msg_counts", Context.MODE_PRIVATE);
            if (!"home_contacts".equals(key)) {
                // The key's count must be read before the key is removed; afterwards it would read
                // 0 and the total would not drop.
                updateGroupsNotificationCount(context, pref.getInt(key, 0), false);
            }
            pref.edit().remove(key).commit();

        } catch (Exception e)

        {
            e.printStackTrace();
        }
    }

}
