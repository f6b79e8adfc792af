/*
 * Posts and removes status-bar notifications, each category holding its own fixed id in a static
 * field, so a new post replaces only that category's earlier notification and each Cancel method
 * clears only its own. The per-category methods all funnel into the five-argument notification
 * method, which adds sound, vibration, auto-cancel and an optional activity PendingIntent keyed by
 * the same id. notificationBroadcast builds its own notification around a broadcast PendingIntent
 * instead.
 */
package com.ibm.msg.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.telterio.resource.Drawable;

import java.util.Calendar;

public class Notify {

    // 消息提示框id
    private static int MessageID = 1999;
    
    
    /**
     * These ids differ from MessageID and from each other, so posting in one category never
     * overwrites or cancels another category's notification.
     */
    private static int MessageID_BROADCAST = 2999;
    private static int MessageID_ATTENDANCE = 3999;
    private static int MESSAGEID_CHAT = 4999;
    private static int MESSAGEID_SYSTEM = 5999;
    private static int MESSAGEID_HOMECONTACTS = 6999;
    // 取消默认消息通知
    public 
    static void CancelAll(Context context) {
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
       
        // Only the default-category id is cancelled; notifications of the other five categories
        // stay.
        notificationManager.cancel(MessageID);
    }
    
    public static void CancelAttendanceAll(Context context) {
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
       
        notificationManager.cancel(MessageID_ATTENDANCE);
    }
    public static void CancelChatAll(Context context) {
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
       
        notificationManager.cancel(MESSAGEID_CHAT);
    }
    
    public static void CancelHomecontacts(Context context) {
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
       
        notificationManager.cancel(MESSAGEID_HOMECONTACTS);
    }
    
    public static void CancelSystem(Context context) {
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
       
        notificationManager.cancel(MESSAGEID_SYSTEM);
    }
    public static void notification(Context context,String Message,Intent intent,String title){
        notification(context,Message,intent,title,MessageID);
    }
    
    /**
     * The parameter MessageID hides the static field, so every use below is the caller's id:
     * notificationChat passes 4999, giving the log text id=4999, request code 4999 and
     * notify(4999, ...).
     */
    static void notification(Context context,String Message,Intent intent,String title,int MessageID) {
        Log.d("notifcation","id="+MessageID);
        // A null intent is allowed here: no flag is added, no PendingIntent is made and the
        // notification is posted with no tap action.
        if(intent != null){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        // Title "Chat" and message "Hi" give the ticker "Chat Hi"; a null part appears as the text
        // null.
        CharSequence tickerText = title + " " + Message;
        PendingIntent contentIntent = null ;
        if (intent != null) {
            // The notification's id as request code with FLAG_CANCEL_CURRENT drops the earlier
            // pending intent of the same category only, so the extras delivered are always this
            // call's and other categories' notifications still open when tapped.
            contentIntent = PendingIntent.getActivity(context, MessageID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        Notification notification = new Notification(Drawable.ic_launcher, tickerText, when);
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        // Assigned rather than OR'ed, so auto-cancel is the only flag and the notification is
        // removed once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, title, Message,contentIntent);
        // Posting with an id that is already shown replaces that notification in place.
        notificationManager.notify(MessageID, notification);
        
    }
    
    public static void notificationAttendance(Context context,String Message,Intent intent,String title) {
        notification(context,Message,intent,title,MessageID_ATTENDANCE);
    }
    
    static void notificationBroadcast(Context context,String Message,Intent intent,String title) {
        
        // The intent is used unchecked, so unlike notification a null intent throws
        // NullPointerException here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Calendar calendar = Calendar.getInstance();
        String dateTime = calendar.getTime().toString();
        long when = System.currentTimeMillis();
        CharSequence tickerText = title + " " + Message;
        // Fixed request code 100 with FLAG_UPDATE_CURRENT reuses any matching broadcast
        // PendingIntent and overwrites its extras with this intent's, so the latest call's data is
        // what gets delivered.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(Drawable.ic_launcher, tickerText, when);
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        // No FLAG_AUTO_CANCEL is set, so this notification stays after being tapped, unlike those
        // from notification.
        notification.setLatestEventInfo(context,title, Message, contentIntent);
        
        notificationManager.notify(MessageID_BROADCAST, notification);
        
    }

    public static void notificationChat(Context context, String message, Intent intent, String title) {
        notification(context,message,intent,title,MESSAGEID_CHAT);
        
    }
    
    public static void notificationHomecontacts(Context context, String message, Intent intent, String title) {
        notification(context,message,intent,title,MESSAGEID_HOMECONTACTS);
        
    }
    
    public static void notificationSystem(Context context, String message, Intent intent, String title) {
        notification(context,message,intent,title,MESSAGEID_SYSTEM);
        
    }
    
    
   // 弹出吐司提示
    static void toast(Context context, CharSequence text, int duration) {
        
        // duration goes straight to Toast.makeText, which expects LENGTH_SHORT or LENGTH_LONG; the
        // call needs a thread with a Looper, such as the main thread.
        Toast.makeText(context,text,duration).show();
    }
}
