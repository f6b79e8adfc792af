package com.ag.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ag.common.net.ZResult;
import com.ag.server.kg.model.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserApiLoginTest {

    @Test
    public void loginPostsAndDeliversUser() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(18080), 0);
        server.createContext("/DistagonServer/user/login", ex -> {
            hits.incrementAndGet();
            byte[] body = "{\"resultCode\":0,\"data\":\"{\\\"id\\\":1001,\\\"name\\\":\\\"T\\\"}\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            final ZResult<User>[] got = new ZResult[1];
            UserApi.login(ctx, "13800000001", "dev", "123456", r -> got[0] = r);
            for (int i = 0; i < 100 && got[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(got[0]);
            assertEquals(0, got[0].resultCode);
            assertEquals(1001, got[0].t.id);

            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            got[0] = null;
            UserApi.login(ctx, "13800000001", "dev", "123456", r -> got[0] = r);
            assertEquals(4, got[0].resultCode);
            assertEquals(1, hits.get());
        } finally {
            server.stop(0);
        }
    }
}
