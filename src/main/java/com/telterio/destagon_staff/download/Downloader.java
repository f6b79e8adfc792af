/*
 * Fetches a URL over HTTP into a local file on the calling thread and reports to one
 * DownloadListener. download streams the response body in 1 KB chunks and sends throttled progress
 * while it reads. It ends by passing a state code to dispatchResult, which maps the code onto the
 * listener's success or failure callback. The cancelled flag is reset at the start of every
 * download and checked between chunks.
 */
package com.telterio.destagon_staff.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

    private DownloadListener listener;
    private int state = STATE_FAILED;
    private String tag = Downloader.class.getSimpleName();
    private boolean cancelled = false;

    /**
     * These are the result codes passed to dispatchResult; the failure test uses >=, so any code
     * of 2 or more counts as a failure.
     */
    private final static int STATE_SUCCESS = 0;
    private final static int STATE_FAILED = 0x02;
    private final static int STATE_CANCELLED = 0x01;

    private void dispatchResult(int state) {
        this.state = STATE_FAILED;

        if (listener != null) {
            if (state >= STATE_FAILED) {
                listener.onDownloadFailed(state);
            } else if (state == STATE_SUCCESS) {
                listener.onDownloadSuccess();
            }
        }
    }

    public void setListener(DownloadListener listener){
        this.listener = listener;
    }

    public void download(String uri, File target)  {

        cancelled = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            URL url = new URL(uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.connect();

            // http reponsed code
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                dispatchResult(STATE_FAILED);
                return;
            }

            int fileLength = connection.getContentLength();
            // getContentLength returns -1 when the server sends no length, so responses of unknown
            // size and empty responses both fail here; a positive length is also needed as the
            // divisor in the progress calculation.
            if (fileLength < 1) {
                dispatchResult(STATE_FAILED);
                return;
            }

            inputStream = connection.getInputStream();

            if (target.exists()) target.delete();

            outputStream = new FileOutputStream(target);
            int totalRead = 0;
            byte[] data = new byte[1024];
            int count = 0;
            long now = System.currentTimeMillis();

            while (!cancelled && (count = inputStream.read(data, 0, data.length)) != -1) {

                outputStream.write(data, 0, count);
                outputStream.flush();
                totalRead += count;

                // Progress is reported at most once every two seconds. The 100L keeps the
                // multiplication in long, because 30,000,000 bytes times 100 would overflow an
                // int; for example, 512,000 of 1,024,000 bytes reports 50.
                if (System.currentTimeMillis() - now > 2000) {
                    if (listener != null)
                        listener.onDownloadProgress((int) (totalRead * 100L / fileLength));
                    now = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {

            Log.e(tag, e.toString());
            dispatchResult(STATE_FAILED);
            return;
        } finally {

            // Both streams are closed even after an early return or an exception, and errors from
            // closing are ignored.
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {}
        }

        if (cancelled) {
            if (target.exists())
                target.delete();
            dispatchResult(STATE_CANCELLED);
        }

         dispatchResult(STATE_SUCCESS);
    }
}
