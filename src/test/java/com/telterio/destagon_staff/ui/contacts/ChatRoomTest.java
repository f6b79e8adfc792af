/*
 * Tests the info page of a private chat and the edges of opening a chat. One test adds a member
 * through the contacts picker, removes another, then clears and deletes the chat, checking each
 * step in the receiver ids that LatelyChatDao keeps as text holding "[id,type]" pairs. The others
 * open info for a chat whose row has no members and recreate a chat page after logging out.
 */
package com.telterio.destagon_staff.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.server.kg.model.MessageChat;
import com.telterio.destagon_staff.TestSupport;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest extends ChatTestBase {

    /**
     * The grid's item listener runs with no view; page() then idles so any page change it starts
     * is done.
     */
    private void tapCell(GridView grid, int position) {
        grid.performItemClick(null, position, position);
        page();
    }

    @Test
    public void chatRoomInfoAddsAndRemovesMembersClearsAndDeletes() throws Exception {
        friend(3001, 0, "Liu Qiang", 0);
        friend(3003, 0, "Zhou Hao", 0);
        Bundle arg = new Bundle();
        arg.putLong("friendId", 3001);
        arg.putInt("friendType", 0);
        arg.putString("groupName", "Liu Qiang");
        open(606, arg);
        // The private group id the chat made, used to look up its stored receiver ids.
        String pri = ((ChatFragment) page()).priGroupId;
        click(R.id.common_title_right);
        GridView grid = (GridView) view(R.id.gridview);
        // The grid shows the chat's members followed by two action cells; here that is two members
        // plus the two.
        assertEquals(2 + 2, grid.getCount());

        // The cell just after the members opens the contacts picker.
        tapCell(grid, 2);
        assertTrue(page() instanceof ContactsFragment);
        ListView people = (ListView) view(R.id.item_listview);
        // Checks the person on row 2 of the picker; the receiver ids below show it is friend 3003.
        people.getAdapter().getView(2, null, people).findViewById(R.id.btnCheck).performClick();
        click(R.id.ensure);
        assertTrue(page() instanceof ChatRoomInfoFragment);
        GridView grown = (GridView) view(R.id.gridview);
        // Adding the member completes asynchronously, so the grid is awaited at three members plus
        // two cells.
        TestSupport.waitUntil(() -> grown.getCount() == 3 + 2);
        assertTrue(new LatelyChatDao(ctx).getReceiverIds(pri).contains("[3003,0]"));

        // The last cell, tapped before a member cell, makes that tap remove the member: cell 1 is
        // friend 3001, which leaves the ids.
        tapCell(grown, 3 + 1);
        tapCell(grown, 1);
        assertEquals(2 + 2, grown.getCount());
        assertTrue(!new LatelyChatDao(ctx).getReceiverIds(pri).contains("[3001,0]"));

        click(R.id.btn_clear);
        assertEquals(ctx.getString(R.string.z_toast_clear_success), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_del);
        assertEquals(ctx.getString(R.string.z_toast_del_success), ShadowToast.getTextOfLatestToast());
        // Deleting the chat closes its activity and removes its stored receiver ids entirely.
        assertTrue(activity.isFinishing());
        assertEquals(null, new LatelyChatDao(ctx).getReceiverIds(pri));
    }

    @Test
    public void aChatWithNoStoredMembersShowsItsInfo() throws Exception {
        MessageChat first = new MessageChat(); // a chat's first message makes its row, with no members yet
        first.type = 0;
        first.prigroup_id = "p-bare";
        first.content = "hi";
        new MessageChatDao(ctx).saveMessage(first);
        Bundle arg = new Bundle();
        arg.putString("pri_groupId", "p-bare");
        open(607, arg);
        // Even with no stored members the info page builds its grid, here of two cells.
        assertEquals(1 + 1, ((GridView) view(R.id.gridview)).getCount());
    }

    @Test
    public void aChatRebuiltAfterLoggingOutClosesQuietly() throws Exception {
        friend(3001, 0, "Liu Qiang", 0);
        Bundle arg = new Bundle();
        arg.putLong("friendId", 3001);
        arg.putInt("friendType", 0);
        open(606, arg);
        // Clearing the login under a running chat, then recreating it, must end in finishing the
        // activity; the remaining lifecycle calls then have to run without errors.
        LoginCache.clearLoginInfo(ctx);
        controller.recreate();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
