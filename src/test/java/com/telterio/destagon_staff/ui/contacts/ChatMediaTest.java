/*
 * Robolectric tests for the class chat page: sending a picture, a voice clip and a video, loading
 * older history by scrolling, and the long-press message menu. Messages either go straight into
 * MessageChatDao as received ones, or are sent through the page and pushed to the server by
 * runServices, then read back through MessageService with reply. Every helper that acts on the
 * page calls page() or idles the main looper, so fragment changes and dialogs are in place before
 * the next step looks for them.
 */
package com.telterio.destagon_staff.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.ag.cache.db.dao.MessageChatDao;
import com.ag.common.media.VoiceRecorder;
import com.ag.common.net.ZResult;
import com.ag.request.MessageService;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon_staff.TestSupport;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends ChatTestBase {

    /**
     * Opens fragmentId 606 for group 101 with type 1 and casts the shown page to ChatFragment;
     * stored() writes the same group id and type, so seeded messages show up in this chat.
     */
    private ChatFragment openClassChat() {
        Bundle arg = new Bundle();
        arg.putLong("groupId", 101);
        arg.putInt("type", 1);
        arg.putString("groupName", "Sunflower Class");
        open(606, arg);
        return (ChatFragment) page();
    }

    /** A class-chat message from Ms Zhao, stored as received. */
    private void stored(int contentType, String content, long time) {
        // Type 1 and group_id 101 match openClassChat(); in the tests contentType 0 holds plain
        // text and 1 holds a picture file name.
        MessageChat m = new MessageChat();
        m.type = 1;
        m.group_id = 101;
        m.contentType = contentType;
        m.content = content;
        m.senderId = 1002;
        m.createTime = time;
        // Written only to the local database, so the chat finds it as history when it opens, with
        // no server round trip.
        new MessageChatDao(ctx).saveMessage(m);
    }

    /**
     * Writes a real 300×200 JPEG so a decoded image has a checkable width; the video test reuses
     * it under an .mp4 name, so only the file name says video.
     */
    private File picture(File dir, String name) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return f;
    }

    /** The picker (request 1001 or 1003) answers with one picked file. */
    private void pick(int button, VideoInfo info) {
        click(button);
        // The click started the picker for a result; its intent is taken here so the reply can be
        // matched to that request.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers with result code -1001 and the picked VideoInfo under "image_url", the extra the
        // fragment reads back.
        shadowOf(activity).receiveResult(asked, -1001, new Intent().putExtra("image_url", info));
        // Idling lets the fragment handle the result before the caller goes on.
        page();
    }

    /**
     * One event at (0,0) with the given action; ACTION_DOWN starts a recording and ACTION_UP ends
     * it.
     */
    private void touch(int action) {
        view(R.id.btn_hold_to_talk).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * The three sends keep their order, so message 1 is the voice clip; the server stop at the end
     * proves the picture is later drawn from the local cache.
     */
    @Test
    public void aPictureAVoiceClipAndAVideoReachTheClassChat() throws Exception {
        ChatFragment chat = openClassChat();
        pick(R.id.btn_pic, new VideoInfo(picture(ctx.getCacheDir(), "p.jpg").getAbsolutePath()));
        controller.pause().resume(); // as after the picker was shown

        // Held to the recorder's 60 s limit: the clip is offered and sent.
        touch(MotionEvent.ACTION_DOWN);
        // recordFilePath is set once ACTION_DOWN has started recording; writing three bytes makes
        // sure the clip's file exists with content when it is offered.
        File clip = new File(com.nostra13.universalimageloader.utils.StorageUtils.getVoiceDirectory(ctx), chat.recordFilePath);
        new FileOutputStream(clip).write(new byte[] {1, 2, 3});
        // The MediaRecorder is a private field of the VoiceRecorder singleton, read by reflection
        // to reach the info listener kept by its shadow.
        Field field = VoiceRecorder.class.getDeclaredField("recorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(VoiceRecorder.getInstance());
        // 800 is MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED; after it the clip's
        // length is the full 60 checked below.
        shadowOf(recorder).getInfoListener().onInfo(recorder, 800, 0);
        touch(MotionEvent.ACTION_UP);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        VideoInfo video = new VideoInfo(picture(ctx.getCacheDir(), "v.mp4").getAbsolutePath());
        video.duration = 5;
        pick(R.id.btn_video, video);
        // Picture, voice and video, in that order.
        assertEquals(3, chat.messages.size());
        assertEquals(60, chat.messages.get(1).length);
        runServices();
        // runServices has handed the queued sends to the service; status 0 on every message is
        // what this test takes as sent.
        TestSupport.waitUntil(() -> chat.messages.stream().allMatch(m -> m.status == 0));

        ZResult<?> seen = reply(h -> MessageService.getMessagesByGroupId(ctx, 1, 101, null, 3001, 0, h, 1));
        // Only the media messages count; contentType 0 text would be ignored.
        assertEquals(3, ((List<MessageChat>) seen.t).stream().filter(m -> m.contentType > 0).count());

        server.stop(); // the sent picture shows again from the local cache
        ChatFragment again = openClassChat();
        TestSupport.waitUntil(() -> again.messages.size() == 3);
        // The ListView's adapter positions count header views first, so the picture's index in
        // messages is shifted by them: with one header and the picture at index 0, position 1 is
        // asked for.
        int at = again.listView.getHeaderViewsCount() + again.messages.indexOf(
                again.messages.stream().filter(m -> m.contentType == 1).findFirst().get());
        ImageView shown = (ImageView) again.listView.getAdapter().getView(at, null, again.listView).findViewById(R.id.imagePic);
        // A width of 300 shows the saved picture itself was decoded rather than a placeholder
        // drawable.
        TestSupport.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 300);
    }

    /**
     * Seeds 45 messages one second apart, oldest first. The chat opens on the newest 20, and each
     * scroll to the top that comes to rest loads up to 20 older ones: 20, then 40, then the last 5
     * for 45, with m0 ending first in the list.
     */
    @Test
    public void pagingBackLoadsEveryOlderPage() throws Exception {
        long start = System.currentTimeMillis() - 100000;
        for (int i = 0; i < 45; i++) {
            stored(0, "m" + i, start + i * 1000);
        }
        ChatFragment chat = openClassChat();
        assertEquals(20, chat.messages.size());
        ListView list = (ListView) view(R.id.listview);
        for (int expected : new int[] {40, 45}) {
            list.setSelection(0);
            // State 0 is OnScrollListener.SCROLL_STATE_IDLE, the event that triggers the older
            // page once the list sits at position 0.
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
            assertEquals(expected, chat.messages.size());
        }
        assertEquals("m0", chat.messages.get(0).content);
    }

    /** Long-presses the row and picks an item of the message menu. */
    private void menu(ListView list, int row, int item) {
        // Calls the long-click listener directly with no view and the row as both position and id,
        // then clicks an item by index in the menu dialog; which action an index stands for
        // depends on the message, since for the picture row 0 saves, 1 shares and 3 deletes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void aMessageMenuCopiesSavesSharesAndDeletes() throws Exception {
        // The padding is there on purpose: the copy below must put the trimmed text on the
        // clipboard.
        stored(0, " Bring a hat ", System.currentTimeMillis() - 2000);
        stored(1, "seed-topic-1.jpg", System.currentTimeMillis() - 1000);
        // The picture file sits in the chat picture directory under the message's content name, so
        // saving and sharing find it locally.
        picture(com.nostra13.universalimageloader.utils.StorageUtils.getChatPictureDirectory(ctx), "seed-topic-1.jpg");
        ChatFragment chat = openClassChat();
        ListView list = (ListView) view(R.id.listview);

        menu(list, 0, 0);
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bring a hat", clip.getPrimaryClip().getItemAt(0).getText().toString());

        menu(list, 1, 0);
        // Saving finishes asynchronously, so the test waits for the success toast before counting
        // saved files.
        TestSupport.waitUntil(() -> ctx.getString(R.string.z_toast_file_save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, com.nostra13.universalimageloader.utils.StorageUtils.getSavedPictureDirectory(ctx).list().length);

        // Clearing the log first means only the share request from this menu click can match.
        ShadowLog.clear();
        menu(list, 1, 1);
        TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("WeChatStandIn").stream()
                .anyMatch(l -> l.msg.contains("sendReq") && l.msg.contains("/files/seed-topic-1.jpg") && l.msg.contains("scene=0")));

        // Deleting drops the row from the page and from the database, leaving only the text
        // message.
        menu(list, 1, 3);
        assertEquals(1, chat.messages.size());
        assertEquals(ctx.getString(R.string.z_toast_del_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new MessageChatDao(ctx).getLatestMessages(null, 101).size());
    }
}
