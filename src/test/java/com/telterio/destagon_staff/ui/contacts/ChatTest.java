/*
 * End-to-end text chats sent from the address book. A message to friend 3001 goes from the
 * friend's detail page to the chat, is pushed by runServices and read back from the server; then a
 * reply sent to the server in 3001's name arrives in the still-open chat through the started chat
 * service. A second test sends from the head entry whose title is z_item_leader and reads the
 * message back with 1003 as the other party.
 */
package com.telterio.destagon_staff.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ListView;

import com.ag.common.net.ZResult;
import com.ag.request.MessageService;
import com.ag.server.kg.model.MessageChat;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.service.EasemobLibTeacherService;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

    @Test
    public void aTextToAParentFromTheAddressBookReachesTheServerAndTheReplyShows() throws Exception {
        friend(3001, 0, "Liu Qiang", 0);
        open(601, null);
        // Row 1 of the address book is the stored friend.
        tapRow((ListView) view(R.id.item_listview), 1);
        assertTrue(page() instanceof UserDetailFragment2);
        click(R.id.send_msg);
        ChatFragment chat = (ChatFragment) page();
        ((EditText) view(R.id.editMessage)).setText("Tom is fine today");
        click(R.id.btn_mode_send);
        runServices();
        // Status 0 on the sent message is what the test waits for before asking the server.
        TestSupport.waitUntil(() -> chat.messages.get(0).status == 0);

        final String pri = chat.priGroupId;
        // Reads the private group's messages back from the server, addressed by the group id the
        // chat made and friend 3001.
        ZResult<?> seen = reply(h -> MessageService.getMessagesByGroupId(ctx, 0, 0, pri, 3001, 0, h, 1));
        assertEquals("Tom is fine today", ((List<MessageChat>) seen.t).get(0).content);

        // The chat service must be running before the reply is sent, or nothing would pass the
        // reply to the open chat.
        Robolectric.buildService(EasemobLibTeacherService.class).create().startCommand(0, 1);
        MessageChat answer = new MessageChat();
        answer.type = 0;
        answer.content = "Thank you!";
        answer.prigroup_id = pri;
        // Reusing the group id and receivers of the sent message addresses the reply to the same
        // conversation.
        answer.receiverIds = chat.messages.get(0).receiverIds;
        answer.senderId = 3001;
        answer.createTime = System.currentTimeMillis();
        reply(h -> MessageService.sendMessage(ctx, answer, h, 1));
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the chat login is posted delayed
            // The wait ends when the sent message and the reply are both listed.
            return chat.messages.size() == 2;
        });
        // The reply follows the sent message at position 1.
        assertEquals("Thank you!", chat.adapter.getMessage(1).content);
    }

    @Test
    public void theSchoolLeaderChatReachesThePrincipal() throws Exception {
        open(601, null);
        ((TableLayout) view(R.id.head)).getChildAt(2).performClick();
        ChatFragment chat = (ChatFragment) page();
        assertEquals(ctx.getString(R.string.z_item_leader),
                ((TextView) view(R.id.commo_title_text)).getText().toString());
        ((EditText) view(R.id.editMessage)).setText("May I leave early?");
        click(R.id.btn_mode_send);
        runServices();
        TestSupport.waitUntil(() -> chat.messages.get(0).status == 0);
        final String pri = chat.priGroupId;
        assertEquals("May I leave early?", ((List<MessageChat>) reply(h -> MessageService.getMessagesByGroupId(
                ctx, 0, 0, pri, 1003, 0, h, 1)).t).get(0).content);
    }
}
