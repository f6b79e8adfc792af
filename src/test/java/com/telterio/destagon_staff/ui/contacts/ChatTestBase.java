/*
 * Shared setup and UI steps for the contacts and chat tests. Each test gets a server and a
 * logged-in teacher, then opens pages of ChildActivity by fragmentId; page, view, click and tapRow
 * all idle the main looper so the page they act on is the current one. runServices drains the
 * services the app started and feeds each start to one InterfaceTeacherService, and reply turns
 * the app's Handler callbacks into a blocking wait for the result.
 */
package com.telterio.destagon_staff.ui.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ag.cache.db.dao.FriendsDao;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.ReplacementServer;

/** Shared steps of the chat and contacts tests: a logged-in teacher and pages of ChildActivity. */
abstract class ChatTestBase {
    /**
     * The context, server and activity are shared by all helpers; controller and activity are
     * replaced by every open(), so a test that opens a page twice then acts on the newer one.
     */
    Application ctx;
    ReplacementServer server;
    ActivityController<ChildActivity> controller;
    ChildActivity activity;

    /**
     * Runs before each test, so every test starts from a fresh server and a fresh login.
     */
    @Before
    public void logIn() throws Exception {
        server = TestSupport.server();
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.loginTeacher(ctx);
    }

    ChildActivity open(int fragmentId, Bundle arg) {
        Intent intent = new Intent(ctx, ChildActivity.class);
        intent.putExtra("fragmentId", fragmentId);
        intent.putExtra("arg", arg);
        // setup() takes the activity through create, start, resume and visible, so the requested
        // fragment is already added.
        controller = Robolectric.buildActivity(ChildActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    Fragment page() {
        // Idling runs pending fragment transactions first; without it a page change that was just
        // started would still return the old fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.common_fragment);
    }

    View view(int id) {
        // Looks only inside the current page's view; if no fragment fills common_fragment this
        // throws a NullPointerException.
        return page().getView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tapRow(ListView list, int position) {
        // Passes the row's real view from the adapter, for listeners that read it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the interface service for every start the app asked for (sending, downloading). */
    void runServices() {
        Intent started;
        // Drains the started-service queue until it is empty; starts of other services are taken
        // off and dropped.
        while ((started = shadowOf(ctx).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(InterfaceTeacherService.class.getName())) {
                // Created once and reused, so every start reaches the same instance.
                if (service == null) {
                    service = Robolectric.buildService(InterfaceTeacherService.class).create().get();
                }
                // Delivered back to back, as Android queues them ahead of the replies they cause.
                service.onStartCommand(started, 0, 1);
            }
        }
    }

    /** The running interface service: Android hands every start to the same instance. */
    private InterfaceTeacherService service;

    /** A friend as the friends sync stores it. */
    User friend(long id, int roleType, String name, int status) {
        // Only the id, role and name are set; status is passed to the DAO separately.
        User u = new User();
        u.id = id;
        u.roleType = roleType;
        u.name = name;
        new FriendsDao(ctx).save(id, status, roleType, u);
        return u;
    }

    /** A request made through the app's Handler-based request classes; waits for its reply. */
    static ZResult<?> reply(java.util.function.Consumer<Handler> request) throws Exception {
        // A one-element array lets the anonymous Handler hand its result out to the waiting code.
        final ZResult<?>[] r = new ZResult[1];
        // The handler is bound to the main looper, so the result arrives only as that looper's
        // messages run.
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                r[0] = (ZResult<?>) msg.obj;
            }
        });
        // The wait ends as soon as any result object arrives, whatever it reports.
        TestSupport.waitUntil(() -> r[0] != null);
        return r[0];
    }
}
