/*
 * Drives the chat service as MainActivity starts it. setUp logs the teacher in, opens MainActivity
 * and takes the service start that was recorded. It runs EasemobLibTeacherService and waits until
 * the Status in the "easemob" preferences reaches login success. The tests then push messages,
 * notices and commands through the replacement server and check DAO rows, message counters,
 * broadcasts and notifications. drive replays later recorded starts of other service classes,
 * because a started service never runs by itself here. tearDown logs out so that one test's poller
 * doesn't keep running into the next test.
 */
package com.ibm.msg.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.ag.cache.LoginCache;
import com.ag.cache.MessageCountCache;
import com.ag.cache.db.dao.FriendsDao;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.HomeContactDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.NotificationMsgTable;
import com.ag.common.action.ActionConstants;
import com.ag.request.AttendanceService;
import com.ag.request.HomeContactService;
import com.ag.request.MessageService;
import com.ag.request.NotificationApi;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.NotificationMsg;
import com.easemob.chat.EMChatManager;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.service.EasemobLibTeacherService;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.telterio.destagon_staff.ui.ClassAttendanceFragment;
import com.telterio.destagon_staff.ui.MainActivity;
import com.telterio.destagon_staff.ui.login.LoginActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.ReplacementServer;

/** The chat service as MainActivity starts it, against the replacement server's push queue. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    /**
     * These fields are rebuilt for every test by setUp, so no state is carried between tests
     * through them.
     */
    private Application app;
    private ReplacementServer server;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private EasemobLibTeacherService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        TestSupport.loginTeacher(app);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // MainActivity's first recorded service start must be the chat service; the assert fails
        // early if another start came first.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(EasemobLibTeacherService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(EasemobLibTeacherService.class, start).create().startCommand(0, 1).get();
        TestSupport.waitUntil(() -> { // the login follows the registration 200 ms later
            // Each poll advances the main looper by 50 ms of virtual time, so the 200 ms delay
            // before login is covered after a few passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return status() == EasemobLibService.EASEMOB_LOGIN + EasemobLibService.TaskState.SUCCESS;
        });
    }

    @After
    public void tearDown() {
        EMChatManager.getInstance().logout(); // stops this test's poller
    }

    /**
     * Returns 0 when the key is missing, which is also the value expected after the service has
     * logged out.
     */
    private int status() {
        return app.getSharedPreferences("easemob", Context.MODE_PRIVATE).getInt("Status", 0);
    }

    private void inBackground() {
        // Registers this package as the only running process, with background importance, so code
        // that reads the running processes sees the app as not in front.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    private boolean sent(String action) {
        // Every broadcast recorded since the test began is scanned, so a match from any earlier
        // step also counts.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the next start of the service class that was asked for (a started service doesn't run by itself here). */
    static <T extends android.app.Service> T drive(Class<T> cls) throws Exception {
        // A one-slot array again carries the found intent out of the lambda.
        Intent[] start = new Intent[1];
        TestSupport.waitUntil(() -> {
            Intent next;
            // Recorded starts are consumed in order, and those of other classes are dropped. The
            // loop ends at the first match or when the queue is empty, and waitUntil then polls
            // again.
            while (start[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                start[0] = cls.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return start[0] != null;
        });
        // The service is created and given one start with the matched intent, then the instance is
        // returned.
        return Robolectric.buildService(cls, start[0]).create().startCommand(0, 1).get();
    }

    @Test
    public void afterLoginTheServiceRegistersAndLogsIn() {
        // Reads the service's own Status field, which must agree with the preference value setUp
        // waited on.
        assertEquals(EasemobLibService.EASEMOB_LOGIN + EasemobLibService.TaskState.SUCCESS, ((EasemobLibService) service).Status);
    }

    @Test
    public void aNewLoginListsItsFriendAndTheNoticeSentMeanwhile() throws Exception {
        drive(InterfaceTeacherService.class); // the contacts command the login brought
        // Waits until FriendsDao holds exactly one row with status 0.
        TestSupport.waitUntil(() -> new FriendsDao(app).getByStatus(0).size() == 1);
        Intent book = new Intent(app, ChildActivity.class).putExtra("fragmentId", 601);
        // The activity is opened with fragmentId 601, and its list is expected to show 2 rows
        // against that single friend.
        ChildActivity contacts = Robolectric.buildActivity(ChildActivity.class, book).setup().get();
        // Idling lets posted loads reach the list before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) contacts.findViewById(R.id.item_listview)).getCount());
        // The seeded notice must be the only entry on page 0, and its title is checked next.
        TestSupport.waitUntil(() -> new NotificationMsgTable(app).getMessagePage(0).size() == 1);
        assertEquals("Parents' meeting", new NotificationMsgTable(app).getMessagePage(0).get(0).title);
    }

    @Test
    public void aParentsChatMessageArrivesAndIsNotifiedInTheBackground() throws Exception {
        inBackground();
        MessageChat chat = new MessageChat();
        chat.type = 0;
        chat.content = "老师好";
        chat.senderId = 3001;
        chat.typeSender = 0;
        chat.prigroup_id = "seed-3001-1001";
        chat.receiverIds = "[[1001,1],[3001,0]]";
        // The message is sent over the HTTP API as parent 3001, so it can only reach this client
        // through the server's push to 1001.
        MessageService.sendMessage(app, chat, new Handler(Looper.getMainLooper()), 1);

        // Waits for the arrival broadcast, then checks each effect in turn. The newest stored row,
        // the per-group counter, the recent-chats list, the group update broadcast and
        // notification 4999 are all checked.
        TestSupport.waitUntil(() -> sent(ActionConstants.msgArrivedCurrent));
        List<MessageChat> kept = new MessageChatDao(app).getLatestMessages("seed-3001-1001", 0);
        // The last element of the page is taken as the message that just arrived.
        assertEquals("老师好", kept.get(kept.size() - 1).content);
        assertEquals(1, MessageCountCache.getMessageCount(app, "msg_groups_seed-3001-1001"));
        boolean listed = false;
        for (LatelyChat c : new LatelyChatDao(app).getLatelyChats()) {
            listed |= "seed-3001-1001".equals(c.prigroup_id);
        }
        assertTrue(listed);
        assertTrue(sent(ActionConstants.groupMsgUpdate));
        assertNotNull(shadowOf(notifications()).getNotification(4999));
    }

    @Test
    public void aNotificationAHomeContactAndAnAttendanceRecordArrive() throws Exception {
        inBackground();
        server.pushCommand(1001, -5, 101); // the class's members, so that its kids are known here
        drive(InterfaceTeacherService.class);
        TestSupport.waitUntil(() -> new KidDao(app).getKid(2001) != null);

        NotificationMsg n = new NotificationMsg();
        n.createrId = 1002;
        n.receiverId = 101;
        n.title = "通知";
        n.content = "明天春游";
        // The callbacks do nothing because only the pushes that the creations cause are checked.
        NotificationApi.createNotificationMsg(app, n, r -> { });
        Map<String, String> h = new HashMap<String, String>();
        h.put("content", "今天表现很好");
        h.put("createrId", "1002");
        // The kid ids are sent as a comma-ended list, exactly as given here.
        h.put("kid_id", "2001,");
        HomeContactService.createHomeContact(app, h, r -> { });
        Attendance a = new Attendance();
        a.mark = 1;
        a.userId = 2001;
        a.createrId = 1002;
        a.groups_id = 101;
        AttendanceService.createAttendanceRecord(app, Collections.singletonList(a), r -> { });

        // Waits on both the notification count and the counter, because the pushes arrive
        // independently and either could lag behind the other.
        TestSupport.waitUntil(() -> shadowOf(notifications()).size() == 3 // the seeded notice came at login
                && MessageCountCache.getMessageCount(app, "my_notification") == 2);
        assertEquals("明天春游", new NotificationMsgTable(app).getMessagePage(0).get(0).content);
        assertTrue(sent(ActionConstants.myNotificationUpdate));
        assertTrue(new HomeContactDao(app).getLatestId() > 0);
        assertEquals(1, MessageCountCache.getMessageCount(app, "home_contacts"));
        assertTrue(sent(ActionConstants.homeContactsDataUpdate));
        for (int id : new int[] {1999, 6999, 3999}) { // each still opens the app when tapped
            assertFalse(shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).isCanceled());
        }
    }

    /** Robolectric leaves removeStickyBroadcast to the system, which isn't here: this removes it from its sticky list. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class StickyRemoval extends ShadowContextImpl {
        @Implementation
        protected void removeStickyBroadcast(Intent intent) {
            // ShadowInstrumentation keeps sticky intents in a private map keyed by action, read
            // here by reflection. Removing the entry keeps a later registration from receiving the
            // stale intent.
            Map<String, Intent> sticky = ReflectionHelpers.getField(
                    Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
            sticky.remove(intent.getAction());
        }
    }

    @Test
    @Config(shadows = StickyRemoval.class)
    public void loggedInElsewhereOneLoginScreenTheNoticeStaysAndLoggingInAgainWorks() throws Exception {
        service.onStartCommand(null, 0, 2); // a start while logged in adds no second connection listener
        inBackground();
        // Pausing and stopping MainActivity puts it in the state it is in when the user has left
        // it.
        mainController.pause().stop();
        // A second login for the same chat account from another client is what the test expects to
        // trigger the logged-in-elsewhere push.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/chat/login").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write("{\"account\":\"t1001\",\"password\":\"x\"}".getBytes("UTF-8"));
        }
        assertEquals(200, http.getResponseCode());

        oneLoginScreenAndTheNoticeStays(app.getString(R.string.z_toast_login_other_place));
        // Exactly one broadcast is allowed. A second connection listener from the extra start
        // above would show up here as two.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> ActionConstants.loginOtherPlace.equals(i.getAction())).count());
        // Status 0 and the recorded stop show that the service cleared its login state and was
        // stopped.
        assertEquals(0, status());
        assertEquals(EasemobLibTeacherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        TestSupport.loginTeacher(app);
        // After logging in again, a fresh MainActivity must stay open and show
        // ClassAttendanceFragment.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof ClassAttendanceFragment);
    }

    /** MainActivity went back to one login screen, logged out, and the service's notice is still posted. */
    private void oneLoginScreenAndTheNoticeStays(CharSequence notice) throws Exception {
        // Waits for MainActivity to finish, then idles so that any further activity starts are
        // recorded before they are counted.
        TestSupport.waitUntil(() -> main.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second pending start would mean two login screens were opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(LoginCache.getCurrentUser(app));
        // Notification 5999 must still carry the given text after the logout.
        assertEquals(notice, shadowOf(shadowOf(notifications()).getNotification(5999)).getContentText());
    }

    @Test
    public void identityChangedInTheBackgroundOneLoginScreenAndTheNoticeStays() throws Exception {
        inBackground();
        mainController.pause().stop();
        // Pushes a command with code -4 to teacher 1001; this test expects the identity-changed
        // notice from it.
        server.pushCommand(1001, -4, 0);
        oneLoginScreenAndTheNoticeStays(app.getString(R.string.z_toast_identity_changed));
    }
}
