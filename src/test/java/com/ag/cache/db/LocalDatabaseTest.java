/*
 * Robolectric tests of the local database through its DAOs. They cover message paging in a group
 * chat, how the recent chat list follows saved messages, saving a friend's changed status, and
 * opening a database that has an old version number. The first two tests start the test server and
 * log in a teacher through TestSupport before touching a DAO.
 */
package com.ag.cache.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.db.dao.FriendsDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.telterio.destagon_staff.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void messagesArePagedThroughTheProviderAndTheRecentChatFollows() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestSupport.server();
        TestSupport.loginTeacher(ctx);
        // A recent chat row for group 101 exists before any message is saved.
        LatelyChat chat = new LatelyChat();
        chat.type = 1;
        chat.group_id = 101;
        chat.groupName = "class";
        new LatelyChatDao(ctx).saveChat(chat);

        MessageChatDao dao = new MessageChatDao(ctx);
        // The 25 messages get createTime 1000 to 25000, so their order by time matches their
        // number.
        for (int i = 1; i <= 25; i++) {
            MessageChat m = new MessageChat();
            m.type = 1;
            m.group_id = 101;
            m.content = "m" + i;
            m.createTime = 1000L * i;
            m.status = 1;
            dao.saveMessage(m);
        }
        // The latest page holds 20 messages, oldest first, so out of m1 to m25 it is m6 to m25.
        List<MessageChat> latest = dao.getLatestMessages(null, 101);
        assertEquals(20, latest.size());
        assertEquals("m6", latest.get(0).content);
        assertEquals("m25", latest.get(19).content);
        // Asking for messages older than m6's time returns the other five, m1 to m5.
        List<MessageChat> older = dao.getMessagesBefore(null, 101, latest.get(0).createTime);
        assertEquals(5, older.size());

        // The first recent chat row carries the last saved message, which shows that saving a
        // message updates its chat row.
        LatelyChat row = new LatelyChatDao(ctx).getLatelyChats().get(0);
        assertEquals(101, row.group_id);
        assertEquals("m25", row.lastMessage);

        MessageChat first = new MessageChat(); // the first message of a new private chat makes its row
        first.type = 0;
        first.prigroup_id = "p-new";
        first.content = "hi";
        // At 99000 this message is later than m25 at 25000, and the new private chat is expected
        // at the top of the list.
        first.createTime = 99000;
        dao.saveMessage(first);
        row = new LatelyChatDao(ctx).getLatelyChats().get(0);
        assertEquals("p-new", row.prigroup_id);
        assertEquals("hi", row.lastMessage);
    }

    @Test
    public void aFriendsNewStatusIsSaved() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestSupport.server();
        TestSupport.loginTeacher(ctx);
        FriendsDao friends = new FriendsDao(ctx);
        // A second save of the same id with status 2 must return true and leave the stored status
        // at 2.
        friends.save(3001, 0, 0, null);
        assertTrue(friends.save(3001, 2, 0, null));
        assertEquals(2, friends.getAll().get(0).status);
    }

    @Test
    public void aDatabaseFromBeforeVersion114IsRebuilt() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A database file set to version 100 is made by hand, then opened through DbOpenHelper.
        SQLiteDatabase old = ctx.openOrCreateDatabase("old.db", Context.MODE_PRIVATE, null);
        old.setVersion(100);
        old.close();
        // The test passes if this insert into the groups table, with its schoolName and
        // schoolModules columns, does not throw after the open. There is no other assertion.
        new DbOpenHelper(ctx, "old.db", "pw").getWritableDatabase()
                .execSQL("insert into groups (id, schoolName, schoolModules) values (1, 's', 'm')");
    }
}
