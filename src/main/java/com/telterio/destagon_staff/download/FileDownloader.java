/*
 * Runs a Downloader on a new background thread and mirrors its callbacks into a status-bar
 * notification through NotificationHelper. start shows the progress notification first and then
 * begins the download, and the success, failure and progress callbacks all update that same
 * notification id. The static running flag is shared by every instance, so only one download runs
 * in the process at a time; success or failure clears it.
 */
package com.telterio.destagon_staff.download;

import android.content.Context;

import java.io.File;

/**
 * This class is only used for show download file event to user and update the download status.
 */
public class FileDownloader implements DownloadListener {

    private Context context;
    private String url;
    Downloader downloader;
    int notificationId;
    NotificationHelper notifier;
    File targetFile;
    private boolean cancelled;
    /**
     * This is static: start sets it, and only the two result callbacks or an empty download URL
     * clear it.
     */
    static boolean running = false;

    public FileDownloader(Context context, int notificationId, File targetFile, String url) {

        this.context = context;
        this.notificationId = notificationId;
        this.targetFile = targetFile;
        this.url = url;
        downloader = new Downloader();

        downloader.setListener(this);
        notifier = new NotificationHelper(context, targetFile);
        cancelled = false;
    }

    @Override
    public void onDownloadSuccess() {
        notifier.showComplete(notificationId,"");
        running = false;
        cancelled = true;
    }

    @Override
    public void onDownloadFailed(int errorCode) {

        notifier.showFailed(notificationId);
        running = false;
    }

    public void start(final String downurl) {

        if (!running) {
            running = true;
            cancelled = false;
            // The notification title is the url given to the constructor, while the download
            // itself uses downurl.
            notifier.setTitle(url).showProgress(notificationId);
            new Thread() {
                @Override
                public void run() {
                    if (downurl == null || downurl.length() == 0) {
                        notifier.showFailed(notificationId);
                        running = false;
                    } else {
                        downloader.download(downurl , targetFile);
                    }
                }
            }.start();
        }

    }


    @Override
    public void onDownloadProgress(int percent) {
        notifier.updateProgress(notificationId,100, percent);
    }

}
