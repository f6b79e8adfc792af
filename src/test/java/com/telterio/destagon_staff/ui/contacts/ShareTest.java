/*
 * Drives the share flow on a Robolectric home screen. A real JPEG written to the cache directory
 * is handed back to the share tab as if a picker had returned it. A share button then opens a
 * child page, and the test checks that the chosen people or class receive a picture message.
 * shareTo leaves that child page in the inherited activity field, which view, click and page read
 * afterwards. seenBy and chatWith read the result back through the message service and the
 * recent-chat store.
 */
package com.telterio.destagon_staff.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TableLayout;

import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.request.MessageService;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.telterio.destagon_staff.ui.MainActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ChatTestBase {

    /** The share tab's picker answers with one picture; ShareFragment's button opens its page. */
    private void shareTo(int button) throws Exception {
        // A fresh home screen is built on every call, so the second share in the test does not
        // reuse the screen the first one left behind.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_share).performClick();
        // The picture must be a readable file, so a 30×20 bitmap is compressed to JPEG at quality
        // 80 and the stream is closed before its path is used.
        File f = new File(ctx.getCacheDir(), "share.jpg");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        ArrayList<VideoInfo> picked = new ArrayList<VideoInfo>();
        picked.add(new VideoInfo(f.getAbsolutePath()));
        // Clicking the share tab must have started an activity for result, or this lookup fails;
        // reusing its intent lets receiveResult be matched to that request.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result code -1001 and the ShareType 1 and image_url extras are passed exactly as the
        // share tab receives them here, and the list holds the one picture.
        shadowOf(main).receiveResult(asked, -1001, new Intent().putExtra("ShareType", 1).putExtra("image_url", picked));
        // Running the main looper lets the delivered result be handled before the share button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(button).performClick();
        // The button starts ChildActivity for result, and its intent builds the page the rest of
        // the test works on.
        activity = Robolectric.buildActivity(ChildActivity.class, shadowOf(main).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    /**
     * Reads the messages of one group as seen by the given account; the list is cast out of the t
     * field of the reply, and the remaining arguments 0 and 1 are passed as they stand.
     */
    private List<MessageChat> seenBy(long account, int type, long group, String pri) throws Exception {
        return (List<MessageChat>) reply(h -> MessageService.getMessagesByGroupId(ctx, type, group, pri, account, 0, h, 1)).t;
    }

    /**
     * Returns the private group id the recent-chat store keeps for the range key of this id and
     * 1001, the value the other tests use as the logged-in teacher.
     */
    private String chatWith(long id) {
        return new LatelyChatDao(ctx).getPriGroupIdByReceivers(ChatFragment.rangeKey(id, 0, 1001, 1));
    }

    @Test
    public void pickedPicturesGoToAFriendAKidsParentAndAClassChat() throws Exception {
        // Account 3001 is seeded as a friend so that it appears in the people list.
        friend(3001, 0, "Liu Qiang", 0);
        shareTo(R.id.share_person);
        ListView people = (ListView) view(R.id.item_listview);
        // Checks the entry at adapter position 1, then the first cell of the head table switches
        // to the kids picker.
        people.getAdapter().getView(1, null, people).findViewById(R.id.btnCheck).performClick();
        ((TableLayout) view(R.id.head)).getChildAt(0).performClick();
        assertTrue(page() instanceof GroupCheckFragment);
        ListView kids = (ListView) view(R.id.item_listview);
        // The list is loaded asynchronously, so the test waits for 1 + 3 rows before it checks the
        // row at position 2.
        TestSupport.waitUntil(() -> kids.getCount() == 1 + 3);
        kids.getAdapter().getView(2, null, kids).findViewById(R.id.btnCheck).performClick();
        click(R.id.ensure);
        TestSupport.waitUntil(() -> activity.isFinishing());
        // Confirming finishes the page with result code 500.
        assertEquals(500, shadowOf(activity).getResultCode());
        runServices();
        // The message to 3002 is polled until its private chat holds exactly one message; 3001's
        // first message must have content type 1.
        TestSupport.waitUntil(() -> seenBy(3002, 0, 0, chatWith(3002)).size() == 1);
        assertEquals(1, seenBy(3001, 0, 0, chatWith(3001)).get(0).contentType);

        shareTo(R.id.share_class);
        ListView classes = (ListView) view(R.id.lv_class);
        classes.getAdapter().getView(0, null, classes).findViewById(R.id.btnCheck).performClick();
        click(R.id.common_title_right_text);
        // Checking the first class and pressing the title's right text opens the chat of group
        // 101.
        assertEquals(101, ((ChatFragment) page()).groupId);
        runServices();
        // anyMatch is used because the class chat may already hold other messages besides the
        // shared picture.
        TestSupport.waitUntil(() -> seenBy(3001, 1, 101, null).stream().anyMatch(m -> m.contentType == 1));
    }
}
