/*
 * Checks that a picture chat message is uploaded and that its stored row ends up holding a server
 * key instead of the local path. The test starts the replacement server and logs the teacher in.
 * It writes a real JPEG to the cache folder and saves a pending message row that points at it. It
 * then asks InterfaceService to send that row and runs the recorded service start by hand. Finally
 * it waits for the row's status to reach 0 and fetches the key back from the server's files path.
 */
package com.ag.common.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ag.cache.db.dao.MessageChatDao;
import com.ag.server.kg.model.MessageChat;
import com.ibm.msg.android.service.InterfaceService;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.service.InterfaceTeacherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ChatUploadTest {

    @Test
    public void aChatPictureIsUploadedAndItsKeyStoredOnTheMessage() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TestSupport.server();
        TestSupport.loginTeacher(ctx);
        File picture = new File(ctx.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // A real encoded image is written so that the upload has actual file bytes to send, not an
        // empty file.
        Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        MessageChat chat = new MessageChat();
        chat.type = 1;
        chat.group_id = 101;
        chat.contentType = 1;
        chat.content = picture.getAbsolutePath();
        chat.senderId = 1001;
        chat.typeSender = 1;
        chat.status = 1;
        chat.createTime = System.currentTimeMillis();
        final MessageChatDao dao = new MessageChatDao(ctx);
        // saveMessage returns the new row id. Copying it into chat._id lets the service update
        // this same row, and getById reads that row back below.
        final int id = dao.saveMessage(chat);
        chat._id = id;

        InterfaceService.startServiceForSendMsg(ctx, chat);
        // Robolectric only records startService calls, so the recorded intent is replayed into a
        // built service to make the send actually run.
        Intent started = shadowOf(ctx).getNextStartedService();
        Robolectric.buildService(InterfaceTeacherService.class, started).create().startCommand(0, 1);
        // waitUntil polls about every 20 ms for up to roughly 30 s, idling the main looper each
        // time. Status 0 is the value this test treats as done.
        TestSupport.waitUntil(() -> dao.getById(id).status == 0);

        String key = dao.getById(id).content;
        // A row that still holds the file path would mean the upload never replaced it with a key.
        assertNotEquals(picture.getAbsolutePath(), key);
        HttpURLConnection get = (HttpURLConnection) new URL("http://localhost:18080/files/" + key).openConnection();
        // A 200 here shows the server stored a file under the key that was written into the row.
        assertEquals(200, get.getResponseCode());
    }
}
