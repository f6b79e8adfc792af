/*
 * Builds and reposts a custom RemoteViews download notification under an id chosen by the caller.
 * Setters return this, so showProgress, updateProgress, showComplete and showFailed can chain
 * state changes and end in show, which copies the stored fields into a new Notification each time.
 * Fields persist between calls, so anything a later call does not reset carries over. The done
 * flag makes show switch to the install view.
 */
package com.telterio.destagon_staff.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.tomatotown.app.teacher_phone.R;

import java.io.File;

public class NotificationHelper {

    private Context context;
    private NotificationManager notificationManager;

    private int icon;
    private String title;
    /**
     * A bit set of Notification flags; setFlag adds and clears bits one mask at a time.
     */
    private int flags;
    private int progress;
    private int maxProgress;
    private String percentText;
    private long startTime;
    private PendingIntent pendingIntent;
    private PendingIntent completeIntent;
    private PendingIntent contentIntent;
    private boolean done;

    public NotificationHelper(Context context, File file) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        icon = android.R.drawable.stat_sys_download;
        maxProgress = 0;
        progress = 0;
        pendingIntent = PendingIntent.getActivity(this.context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        done = false;
        // Set once at construction, so every repost keeps the same notification timestamp.
        startTime = System.currentTimeMillis();

    }

    private Intent getInstallIntent() {
        Intent intent = new Intent();
        // Points at the fixed destagon.apk in the external cache directory with the
        // package-archive MIME type; NEW_TASK lets the intent start from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(context.getExternalCacheDir() + "/destagon.apk")), "application/vnd.android.package-archive");
        return intent;
    }

    private void setFlag(int mask, boolean value) {
        if (value) {
            flags |= mask;
        } else {
            flags &= ~mask;
        }
    }

    public NotificationHelper setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public NotificationHelper setProgress(int maxProgress, int progress) {
        this.maxProgress = maxProgress;
        this.progress = progress;
        if (maxProgress != 0) {
            // Computes an integer percent, so 37 of 100 gives "37%". With a max of 0 the previous
            // text is kept, which is why showComplete and showFailed can set their text before
            // calling setProgress(0, 0).
            percentText = progress * 100 / maxProgress + "%";
        }
        return this;
    }

    public NotificationHelper setContentIntent(PendingIntent contentIntent) {
        // Stores the intent in completeIntent, which is the field show uses as the tap target.
        completeIntent = contentIntent;
        return this;
    }

    public NotificationHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationHelper setOngoing(boolean ongoing) {
        setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
        return this;
    }

    public void updateProgress(int id, int max, int progress) {
        setProgress(max, progress).show(id);
    }

    public void showComplete(int id, String filePath) {
        done = true;
        setIcon(android.R.drawable.stat_sys_download_done)
                .setPercentText(filePath)
                .setProgress(0, 0)
                .setOngoing(false)
                .setContentIntent(contentIntent)
                .show(id);
    }

    public NotificationHelper setPercentText(String percentText) {
        this.percentText = percentText;

        return this;
    }

    public NotificationHelper setAutoCancel(boolean autoCancel) {
        setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
        return this;
    }

    public void showProgress(int id) {
        done = false;
        setContentIntent(pendingIntent)
                .setProgress(100, 0)
                .setOngoing(true)
                .show(id);
    }

    public void showFailed(int id) {
        // Resetting done here stops show from launching the installer when a failure follows an
        // earlier success.
        done = false;
        setIcon(android.R.drawable.stat_sys_download_done)
                .setPercentText(context.getString(R.string.vp_download_failed))
                .setProgress(0, 0)
                .setOngoing(false)
                .setAutoCancel(true)
                .show(id);
    }

    public void show(int id) {

        Notification notification = new Notification();
        notification.icon = icon;
        notification.tickerText = title;
        notification.contentIntent = completeIntent;
        notification.flags = flags;
        notification.when = startTime;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.percent, percentText);
        remoteViews.setImageViewResource(R.id.icon, icon);
        // A progress of 0 makes the bar indeterminate.
        remoteViews.setProgressBar(R.id.progress, maxProgress, progress, progress == 0);

        // Once done, the percent text becomes the install prompt and tapping the notification
        // opens the installer. The installer is also launched immediately on every show while done
        // stays true.
        if (done) {
            remoteViews.setTextViewText(R.id.percent, context.getString(R.string.vp_install));

            notification.contentIntent = PendingIntent.getActivity(context, 0, getInstallIntent(), 0);
            remoteViews.setProgressBar(R.id.progress, 100, 100, progress == 100);
            context.startActivity(getInstallIntent());
        }

        notification.contentView = remoteViews;

        notificationManager.notify(id, notification);
    }
}
