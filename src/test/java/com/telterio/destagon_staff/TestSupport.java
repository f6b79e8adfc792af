/*
 * Gives the tests one place to start the replacement server, to poll a condition while running the
 * main looper, and to log the seeded teacher in. server must be called before loginTeacher, since
 * login goes over HTTP to that server. loginTeacher uses waitUntil itself and then caches the
 * result the way the app's login does.
 */
package com.telterio.destagon_staff;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ag.cache.LoginCache;
import com.ag.common.net.ZResult;
import com.ag.request.UserApi;
import com.ag.server.kg.model.User;
import com.ibm.msg.android.service.EasemobLibService;

import java.util.concurrent.Callable;

import stub.server.ReplacementServer;

/** Shared by the tests: the replacement server in this process, waiting, and a logged-in teacher. */
public final class TestSupport {
    /**
     * These must match the seeded teacher account, or loginTeacher's reply carries no user.
     */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** The replacement server on the app's base address, back at its seed. */
    public static ReplacementServer server() throws Exception {
        ReplacementServer server = ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        // Resetting on every call puts the server back at its seed, so tests don't see each
        // other's data.
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 1500 passes of 20 ms sleep plus an idle, about 30 s. A condition that already
        // holds returns at once, before any sleep.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check turns a timeout into a "timed out" failure instead of a silent return.
        assertTrue("timed out", condition.call());
    }

    /** Logs the seeded teacher in through UserApi and caches the user with its class, as LoginCallback does. */
    public static User loginTeacher(Context context) throws Exception {
        final ZResult<User>[] reply = new ZResult[1];
        UserApi.login(context, PHONE, "test-device", PASSWORD, r -> reply[0] = r);
        waitUntil(() -> reply[0] != null);
        User user = reply[0].t;
        // The first group of type 1 or 0 becomes the selected class. When there is none,
        // selectGroupId keeps the value it came with.
        for (com.ag.server.kg.model.Group group : user.groupList) {
            if (group.type == 1 || group.type == 0) {
                user.selectGroupId = group.id;
                break;
            }
        }
        // The chat credentials are stored before the user is cached, so both are in place when the
        // next screen starts.
        EasemobLibService.saveEaseUserAndPwd(context, user.easemobA, user.easemobP);
        LoginCache.saveUser(context, user);
        return user;
    }
}
