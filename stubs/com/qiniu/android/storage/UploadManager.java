/*
 * Stand-in for the Qiniu Android SDK's UploadManager (com.qiniu:qiniu-android-sdk); its cloud can't
 * be had here. Own code, written from its caller (ChatUploader). It sends the bytes or the file as the raw body of
 * POST <server_base_url>/upload?token=<token>[&key=<key>] to the replacement server, on a
 * background thread, and hands the real reply (status, body parsed as JSON) to the completion
 * handler on the main thread. The base address is the app's string resource server_base_url,
 * read by name through the running application (this class gets no Context).
 */
package com.qiniu.android.storage;

import android.app.Application;
import android.app.ActivityThread;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.utils.AsyncRun;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public final class UploadManager {
    private static final String TAG = "UploadManager";
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "upload");
        t.setDaemon(true);
        return t;
    });

    private interface Body { InputStream open() throws IOException; }

    public UploadManager() { }

    /** Uploads the bytes. */
    public void put(final byte[] data, final String key, final String token, final UpCompletionHandler handler, final UploadOptions options) {
        // An empty array and a null or empty token are still sent; the SDK rejects those with its
        // own error codes before any request.
        if (data == null) {
            finish(handler, key, new ResponseInfo(-2, null, "no data", null), null);
            return;
        }
        POOL.execute(() -> send(() -> new ByteArrayInputStream(data), data.length, key, token, handler, options));
    }

    /** Uploads the file's content. */
    public void put(final File file, final String key, final String token, final UpCompletionHandler handler, final UploadOptions options) {
        if (file == null || !file.isFile()) {
            finish(handler, key, new ResponseInfo(-2, null, "file not found: " + file, null), null);
            return;
        }
        POOL.execute(() -> send(() -> new FileInputStream(file), file.length(), key, token, handler, options));
    }

    private void send(Body body, long length, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        HttpURLConnection conn = null;
        try {
            // Cancellation is asked only once, before the body is read; the SDK also stops an
            // upload already under way once the signal turns true.
            if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                finish(handler, key, new ResponseInfo(-2, null, "cancelled", null), null);
                return;
            }
            // The SDK sends token, key, params and checksum as multipart form fields; here they
            // ride in the query string.
            StringBuilder url = new StringBuilder(baseUrl()).append("/upload?token=")
                    .append(URLEncoder.encode(token == null ? "" : token, "UTF-8"));
            if (key != null) url.append("&key=").append(URLEncoder.encode(key, "UTF-8"));
            if (options != null && options.params != null) {
                for (Map.Entry<String, String> e : options.params.entrySet()) {
                    url.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            if (options != null && options.checkCrc) url.append("&crc32=").append(crc32(body));

            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Every file goes up in one request; the SDK splits files above its size threshold
            // into resumable blocks.
            conn.setFixedLengthStreamingMode(length);
            conn.setRequestProperty("Content-Type",
                    options != null && options.mimeType != null ? options.mimeType : "application/octet-stream");
            UpProgressHandler progress = options != null ? options.progressHandler : null;
            try (InputStream in = body.open(); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[16 * 1024];
                long sent = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (progress != null) {
                        final double percent = length > 0 ? (double) sent / length : 1.0;
                        AsyncRun.run(() -> progress.progress(key, percent));
                    }
                }
            }
            int status = conn.getResponseCode();
            InputStream replyStream = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String reply = replyStream == null ? "" : read(replyStream);
            JSONObject json = null;
            try {
                json = new JSONObject(reply);
            } catch (Exception notJson) {
                // the reply stays available as the info's message
            }
            String error = status == 200 ? null : (reply.isEmpty() ? conn.getResponseMessage() : reply);
            finish(handler, key, new ResponseInfo(status, conn.getHeaderField("X-Reqid"), error, reply), json);
        } catch (Exception e) {
            Log.w(TAG, "upload failed", e);
            finish(handler, key, new ResponseInfo(-1, null, e.toString(), null), null);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject json) {
        Log.d(TAG, "upload done " + info);
        if (handler != null) AsyncRun.run(() -> handler.complete(key, info, json));
    }

    private static String baseUrl() {
        Application app = ActivityThread.currentApplication();
        if (app == null) throw new IllegalStateException("no running application");
        int id = app.getResources().getIdentifier("server_base_url", "string", app.getPackageName());
        if (id == 0) throw new IllegalStateException("string resource server_base_url is missing");
        String base = app.getString(id);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    private static long crc32(Body body) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = body.open()) {
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) crc.update(buf, 0, n);
        }
        return crc.getValue();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
