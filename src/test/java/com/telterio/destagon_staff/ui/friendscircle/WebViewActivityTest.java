/*
 * Opens a topic's web page through WebViewActivity.launch and shares it from the right-hand menu.
 * The sends are checked by reading what was logged under the WeChatStandIn tag. Sharing is refused
 * until the page reports it has finished loading. A thumbnail is only attached once the page's
 * JavaScript handler has supplied an image.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ag.server.kg.model.Topic;
import com.google.gson.Gson;
import com.telterio.destagon_staff.TestSupport;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The pattern is used as a regular expression wrapped in ".*", so it matches anywhere in a
     * logged message.
     */
    private boolean sent(String pattern) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeChatStandIn")) {
            if (item.msg.matches(".*" + pattern + ".*")) return true;
        }
        return false;
    }

    /**
     * Opens the popup menu from the title's right button and clicks its child at the given index.
     */
    private void share(WebViewActivity page, int entry) {
        page.findViewById(R.id.btn_right).performClick();
        PopupWindow menu = shadowOf(page.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(entry).performClick();
    }

    @Test
    public void topicPageOpensAndIsSharedToChatAndTimeline() throws Exception {
        ReplacementServer server = TestSupport.server();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.baseUrl() + "/files/seed-topic-1.jpg";
        // The topic is built from JSON with just an id, a title, and a url pointing at a file on
        // the test server.
        Topic topic = new Gson().fromJson("{\"id\":\"5\",\"title\":\"Outing\",\"url\":\"" + url + "\"}", Topic.class);
        WebViewActivity.launch(from, topic);
        Intent started = shadowOf(from).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();

        assertEquals("Outing", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.web_content);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Before onPageFinished, the share button only shows a toast.
        page.findViewById(R.id.btn_right).performClick();
        assertEquals("请等待页面刷新完成后分享!", ShadowToast.getTextOfLatestToast());

        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        share(page, 0);
        // Entry 0 sends scene 0 with a 0-byte thumbnail, because no image has been set yet.
        assertTrue(sent("scene=0 title=分享 description=分享了一个网页 url=" + url + " thumb=0 bytes"));

        ((JSHandler) shadowOf(web).getJavascriptInterface("handler")).setImage(url);
        share(page, 1);
        // Once setImage has run, entry 1 sends scene 1 with a non-empty thumbnail; this is polled
        // because it does not appear at once.
        TestSupport.waitUntil(() -> sent("scene=1 .* thumb=[1-9][0-9]* bytes"));
    }
}
