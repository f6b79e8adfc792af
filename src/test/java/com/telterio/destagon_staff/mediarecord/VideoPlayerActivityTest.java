/*
 * Plays a chat video whose file is not yet on disk. The test uploads bytes to the local test
 * server and opens VideoPlayerActivity for a chat message that holds the returned key. It then
 * runs the InterfaceTeacherService job the player starts and waits for playback. Nothing plays
 * until the service has saved the file under the chat video directory, named by the key and
 * holding the uploaded bytes.
 */
package com.telterio.destagon_staff.mediarecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;

import com.ag.common.net.ZResult;
import com.ag.request.ThirdJarApi;
import com.ag.server.kg.model.MessageChat;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import stub.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /** Puts a video on the server as a sender's upload does: a token, then the bytes. */
    private static String upload(ReplacementServer server, Application app, byte[] bytes) throws Exception {
        // A one-slot array lets the callback lambda hand back the token, and waitUntil polls until
        // it arrives. The 3 is passed to getUploadToken as it is.
        final ZResult<String>[] token = new ZResult[1];
        ThirdJarApi.getUploadToken(app, 3, r -> token[0] = r);
        TestSupport.waitUntil(() -> token[0] != null);
        // The token and file name go in the query string and the bytes go in the request body,
        // which setDoOutput makes HttpURLConnection send.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/upload?token="
                + token[0].data + "&name=clip.mp4").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        // The \A delimiter makes Scanner return the whole reply at once. The regex keeps only the
        // "key" string value, which becomes the message content.
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return reply.replaceAll(".*\"key\"\\s*:\\s*\"([^\"]+)\".*", "$1");
    }

    @Test
    public void chatVideoNotOnDiskIsDownloadedThenPlayed() throws Exception {
        ReplacementServer server = TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.loginTeacher(app);
        // Eight bytes shaped like the start of an MP4 box are enough, since only the saved copy is
        // compared.
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        MessageChat chat = new MessageChat();
        chat.contentType = 3;
        chat.content = upload(server, app, bytes);

        FragmentActivity chatScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoPlayerActivity.start(chatScreen, chat);
        Intent intent = shadowOf(chatScreen).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // Right after start the path is null: the file is missing, so the player waits for the
        // download instead of playing.
        assertNull(video.getVideoPath());

        // The player queues the download as a service start. Robolectric only records started
        // services, so the test runs this one by hand with startCommand.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(InterfaceTeacherService.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(InterfaceTeacherService.class, job).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> video.getCurrentVideoState() == ShadowVideoView.START);

        File file = new File(StorageUtils.getChatVideoDirectory(app), chat.content);
        assertEquals(file.getAbsolutePath(), video.getVideoPath());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }
}
