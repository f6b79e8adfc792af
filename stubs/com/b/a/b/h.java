/*
 * Stand-in for the upload manager of an obfuscated upload SDK whose cloud can't be had here. Own
 * code, written from its caller (ChatUploader). It sends the bytes or the file as the raw body of
 * POST <server_base_url>/upload?token=<token>[&key=<key>] to the replacement server, on a
 * background thread, and hands the real reply (status, body parsed as JSON) to the completion
 * handler on the main thread. The base address is the app's string resource server_base_url,
 * read by name through the running application (this class gets no Context).
 */
package com.b.a.b;

import android.app.Application;
import android.app.ActivityThread;
import android.util.Log;

import com.b.a.a.g;
import com.b.a.c.a_2;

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

public final class h {
    private static final String TAG = "UploadManager";
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "upload");
        t.setDaemon(true);
        return t;
    });

    private interface Body { InputStream open() throws IOException; }

    public h() { }

    /** Uploads the bytes. */
    public void a(final byte[] data, final String key, final String token, final f handler, final i options) {
        if (data == null) {
            finish(handler, key, new g(-2, null, "no data", null), null);
            return;
        }
        POOL.execute(() -> send(() -> new ByteArrayInputStream(data), data.length, key, token, handler, options));
    }

    /** Uploads the file's content. */
    public void a(final File file, final String key, final String token, final f handler, final i options) {
        if (file == null || !file.isFile()) {
            finish(handler, key, new g(-2, null, "file not found: " + file, null), null);
            return;
        }
        POOL.execute(() -> send(() -> new FileInputStream(file), file.length(), key, token, handler, options));
    }

    private void send(Body body, long length, String key, String token, f handler, i options) {
        HttpURLConnection conn = null;
        try {
            if (options != null && options.cancelled != null && options.cancelled.getAsBoolean()) {
                finish(handler, key, new g(-2, null, "cancelled", null), null);
                return;
            }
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
            conn.setFixedLengthStreamingMode(length);
            conn.setRequestProperty("Content-Type",
                    options != null && options.mimeType != null ? options.mimeType : "application/octet-stream");
            com.b.a.b.g progress = options != null ? options.progress : null;
            try (InputStream in = body.open(); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[16 * 1024];
                long sent = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (progress != null) {
                        final double percent = length > 0 ? (double) sent / length : 1.0;
                        a_2.a(() -> progress.a(key, percent));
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
            finish(handler, key, new g(status, conn.getHeaderField("X-Reqid"), error, reply), json);
        } catch (Exception e) {
            Log.w(TAG, "upload failed", e);
            finish(handler, key, new g(-1, null, e.toString(), null), null);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static void finish(final f handler, final String key, final g info, final JSONObject json) {
        Log.d(TAG, "upload done " + info);
        if (handler != null) a_2.a(() -> handler.complete(key, info, json));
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
