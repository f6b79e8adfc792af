/*
 * Exercises UserApi.login against the replacement server for a good and a wrong password, and
 * checks its offline branch. The login helper turns the callback into a return value: it stores
 * the result in a one-slot array and waits on the main looper until the slot is filled.
 */
package com.ag.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ag.common.net.ZResult;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserApiLoginTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private ZResult<User> login(String password) throws Exception {
        // A one-element array is used because the lambda can only capture effectively final
        // locals, yet it still needs to hand the result out.
        final ZResult<User>[] got = new ZResult[1];
        UserApi.login(ctx, TestSupport.PHONE, "dev", password, r -> got[0] = r);
        TestSupport.waitUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void seededTeacherLogsInThroughThePoolAndAWrongPasswordIsRefused() throws Exception {
        TestSupport.server();
        ZResult<User> ok = login(TestSupport.PASSWORD);
        assertEquals(0, ok.resultCode);
        assertEquals(1001, ok.t.id);
        assertEquals(1, ok.t.roleType);

        // The same server refuses a wrong password with code 1015 and sends no user object.
        ZResult<User> wrong = login("654321");
        assertEquals(1015, wrong.resultCode);
        assertNull(wrong.t);
    }

    @Test
    public void offlineAnswersCodeFourAtOnceWithoutARequest() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting a null active network makes the connectivity check see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        final ZResult<User>[] got = new ZResult[1];
        // No waitUntil follows, so the callback must already have run inside login itself.
        // Otherwise got[0] would still be null and the assert would throw.
        UserApi.login(ctx, TestSupport.PHONE, "dev", TestSupport.PASSWORD, r -> got[0] = r);
        assertEquals(4, got[0].resultCode);
    }
}
