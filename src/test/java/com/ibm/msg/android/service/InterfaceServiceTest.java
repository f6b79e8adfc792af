/*
 * Tests the jobs of InterfaceTeacherService: sending a text, a send while the server is down,
 * voice and video downloads, a cut-off download, resending a failed attendance work item, and sync
 * commands 9, 15 and 3. Each test queues a start through InterfaceService's static methods and
 * runs it with ChatServiceTest.drive. It then waits for a broadcast or for a DAO row. setUp resets
 * the server to its seed and logs the teacher in before every test.
 */
package com.ibm.msg.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ag.cache.db.dao.FriendsDao;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.action.ActionConstants;
import com.ag.common.media.FileDownloader;
import com.ag.common.media.JsonUtils;
import com.ag.common.net.ZResult;
import com.ag.request.MessageService;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.Friends;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.Work;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.service.InterfaceTeacherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

import stub.server.ReplacementServer;

/** Sending, downloads, work resend and the sync jobs of the interface service. */
@RunWith(RobolectricTestRunner.class)
public class InterfaceServiceTest {
    private static final String STORED_FILE = "seed-topic-1.jpg"; // a file the server holds
    private Application app;
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        TestSupport.loginTeacher(app);
    }

    /**
     * Keeps the last matching broadcast rather than the first, so the most recent result is read;
     * returns null when there is none.
     */
    private Intent sent(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    /** A text to parent 3001, kept as ChatFragment keeps it, then given to the service. */
    private MessageChat send(String text) throws Exception {
        MessageChat chat = new MessageChat();
        chat.content = text;
        chat.senderId = 1001;
        chat.typeSender = 1;
        chat.prigroup_id = "seed-3001-1001";
        chat.receiverIds = "[[1001,1],[3001,0]]";
        // The row is saved with status 1 before the send, and the service changes that same row
        // through _id.
        chat.status = 1;
        chat._id = new MessageChatDao(app).saveMessage(chat);
        InterfaceService.startServiceForSendMsg(app, chat);
        ChatServiceTest.drive(InterfaceTeacherService.class);
        // sendMsgResult is broadcast after both a successful and a failed send, so this wait also
        // ends in the server-down test.
        TestSupport.waitUntil(() -> sent(ActionConstants.sendMsgResult) != null);
        return chat;
    }

    @Test
    public void aSentMessageReachesTheServerAndItsRowTurnsSent() throws Exception {
        MessageChat chat = send("家长您好");
        assertEquals(0, new MessageChatDao(app).getById(chat._id).status);

        ZResult<List<MessageChat>>[] reply = new ZResult[1];
        // Reads the conversation back from the server; the handler receives the ZResult in
        // msg.obj. The last element is taken as the newest message.
        MessageService.getMessagesByGroupId(app, 0, 0, "seed-3001-1001", 3001, 0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                reply[0] = (ZResult<List<MessageChat>>) msg.obj;
            }
        }, 1);
        TestSupport.waitUntil(() -> reply[0] != null);
        assertEquals("家长您好", reply[0].t.get(reply[0].t.size() - 1).content);
    }

    @Test
    public void withTheServerDownASentMessageTurnsFailed() throws Exception {
        // With the server stopped, the request can't connect, and both the row and the broadcast
        // message must carry status 2.
        server.stop();
        MessageChat chat = send("家长您好");
        assertEquals(2, new MessageChatDao(app).getById(chat._id).status);
        assertEquals(2, ((MessageChat) sent(ActionConstants.sendMsgResult).getSerializableExtra("messageChat")).status);
    }

    @Test
    public void receivedVoiceAndVideoAreDownloadedIntoTheirPlayersFolders() throws Exception {
        MessageChatDao dao = new MessageChatDao(app);
        // Runs twice: type 2 expects the voice folder and type 3 the video folder. The ids 902 and
        // 903 keep the two rows distinct.
        for (int contentType = 2; contentType <= 3; contentType++) {
            MessageChat chat = new MessageChat();
            chat.id = 900 + contentType;
            chat.contentType = contentType;
            chat.content = STORED_FILE;
            chat.senderId = 3001;
            chat.prigroup_id = "seed-3001-1001";
            dao.insertMessage(chat); // as the chat service keeps a received message: it asks for the download
            ChatServiceTest.drive(InterfaceTeacherService.class);
            File file = new File(contentType == 2 ? StorageUtils.getVoiceDirectory(app) : StorageUtils.getChatVideoDirectory(app), STORED_FILE);
            // Both conditions are needed: a non-empty file and the result broadcast that the
            // service sends when it is done.
            TestSupport.waitUntil(() -> file.length() > 0 && sent(ActionConstants.sendMsgResult) != null);
            assertEquals(0, sent(ActionConstants.sendMsgResult).getIntExtra("status", -1));
            // Clearing the broadcasts stops the second pass from matching the first pass's result.
            shadowOf(app).clearBroadcastIntents();
        }
        assertTrue(new File(StorageUtils.getVoiceDirectory(app), STORED_FILE).exists() && new File(StorageUtils.getChatVideoDirectory(app), STORED_FILE).exists());
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoFile() throws Exception {
        // Opens a one-connection socket on a free loopback port, so that the response can be cut
        // off at a chosen point.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = socket.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // The chunk header declares 0xb, which is 11 bytes, matching "only a part".
                    // The socket then closes without the final zero-length chunk, so the body ends
                    // early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nb\r\nonly a part\r\n".getBytes("UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            File file = new File(StorageUtils.getVoiceDirectory(app), "cut.amr");
            // downloadFile must report failure and leave no partial file on disk.
            assertFalse(FileDownloader.downloadFile("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + socket.getLocalPort() + "/files/cut.amr", file.getPath()));
            assertFalse(file.exists());
        }
    }

    @Test
    public void aFailedAttendanceWorkIsResentAndLeavesTheWorkList() throws Exception {
        Attendance a = new Attendance();
        a.mark = 1;
        a.userId = 2001;
        a.createrId = 1001;
        a.groups_id = 101;
        Work work = new Work();
        work.createTime = System.currentTimeMillis();
        work.requestParam = JsonUtils.toJson(Collections.singletonList(a));
        work.type = Work.TYPE_ATTENDANCE;
        work.groupId = 101;
        work.desc = "K1 入园";
        work.status = Work.STATUS_FAIL;
        WorkTable works = new WorkTable(app);
        // saveWork returns the id, which the second saveWork and the later work list rely on.
        work.id = works.saveWork(work);

        work.status = Work.STATUS_ING; // as WorkResendListener does
        works.saveWork(work);
        InterfaceService.startServiceForSimpleWork(app, work);
        ChatServiceTest.drive(InterfaceTeacherService.class);
        // The changeWork broadcast carries the work item with its final status. After success the
        // item must no longer be in the work list.
        TestSupport.waitUntil(() -> sent(ActionConstants.changeWork) != null);
        assertEquals(Work.STATUS_SUCCESS, ((Work) sent(ActionConstants.changeWork).getSerializableExtra("work")).status);
        assertTrue(works.listAllWorks().isEmpty());
    }

    @Test
    public void syncNineFetchesTheGroupsAndFriends() throws Exception {
        // Command 9 is expected to produce both the contacts and the teacher group broadcasts.
        InterfaceService.startService(app, 9);
        ChatServiceTest.drive(InterfaceTeacherService.class);
        TestSupport.waitUntil(() -> sent(ActionConstants.contactsUpdate) != null
                && sent(ActionConstants.teacherGroupUpdate) != null);
        List<Friends> friends = new FriendsDao(app).getAll();
        assertEquals(2, friends.size()); // 3001 a friend, 3002 asking
        // The seed gives teacher 1001 three groups.
        assertEquals(3, new GroupUserDao(app).getGroups(1001).size());
    }

    @Test
    public void syncFifteenAndThreeKeepTheMembersAndMessages() throws Exception {
        InterfaceService.startService(app, 15);
        ChatServiceTest.drive(InterfaceTeacherService.class);
        // Command 3 is queued after 15 has run, so each start is driven in the order it was asked
        // for.
        InterfaceService.startService(app, 3);
        ChatServiceTest.drive(InterfaceTeacherService.class);
        TestSupport.waitUntil(() -> sent(ActionConstants.groupMsgNewUpdate) != null);
        TestSupport.waitUntil(() -> new KidDao(app).getKid(2003) != null);
        // Together, the private chat and class 101's messages must add up to 2 rows.
        assertEquals(2, new MessageChatDao(app).getLatestMessages("seed-3001-1001", 0).size()
                + new MessageChatDao(app).getLatestMessages(null, 101).size());
    }
}
