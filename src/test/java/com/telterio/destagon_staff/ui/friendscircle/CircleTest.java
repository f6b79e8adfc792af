/*
 * Exercises the home screen's friends-circle tab against the test server with a logged-in teacher.
 * It covers loading, pull-to-refresh, paging, the picture preview, praising, replying, deleting,
 * shielding and requests the server refuses. openCircle and pull are static so that
 * CreateTopicTest can reuse them. post, onServer and the TopicService callbacks change or read the
 * server directly, so each assertion compares what the list shows with what the server holds. The
 * test waits with TestSupport.waitUntil wherever a request completes on its own schedule.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.common.net.ZResult;
import com.ag.request.TopicService;
import com.ag.server.kg.model.Topic;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.camera.ActivityImageShowCircle;
import com.telterio.destagon_staff.ui.MainActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The 2000dp-tall screen lets the list lay out every row the tests index without scrolling first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CircleTest {
    /**
     * Set by open(); tests that call post first run before these fields exist, which is fine
     * because post uses the application context.
     */
    private MainActivity main;
    private FriendsCircleFragment circle;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the test server running and the teacher logged in, and the circle
        // loads from that server's seeded topics.
        TestSupport.server();
        TestSupport.loginTeacher(RuntimeEnvironment.getApplication());
    }

    /** The circle tab of the home screen, once its first page has arrived. */
    static FriendsCircleFragment openCircle(MainActivity main) throws Exception {
        main.findViewById(R.id.tab_circle).performClick();
        // Running the pending transactions makes the fragment findable immediately after the tab
        // click.
        main.getSupportFragmentManager().executePendingTransactions();
        final FriendsCircleFragment circle =
                (FriendsCircleFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Polls until the adapter holds rows and its loadState equals 0x1111, the value every
        // caller waits for after a load.
        TestSupport.waitUntil(() -> circle.adapter.getCount() > 0 && circle.adapter.loadState == 0x1111);
        return circle;
    }

    /** Pulls the list down by hand, as far as a finger would. */
    static void pull(FriendsCircleFragment circle) {
        // The gesture goes down at y=10, moves through y=30, 70 … 390 in steps of 40 (ten moves),
        // and lifts at 400. All events carry the same time t.
        View swipe = circle.getView().findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y < 400; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        circle = openCircle(main);
    }

    private void post(String content) throws Exception {
        // A one-element array lets the callback store its result, because a lambda cannot assign a
        // local variable.
        final ZResult<?>[] r = new ZResult[1];
        TopicService.createTopic(RuntimeEnvironment.getApplication(), 1001, content, "", x -> r[0] = x);
        TestSupport.waitUntil(() -> r[0] != null);
    }

    private Topic onServer(String id) throws Exception {
        final List<Topic>[] r = new List[1];
        // Reads page 0 of the topic list straight from the server and returns null when no topic
        // has the id, which is how deletion is proved.
        TopicService.getTopicList(main, 1001, 0, x -> r[0] = x.t);
        TestSupport.waitUntil(() -> r[0] != null);
        for (Topic t : r[0]) {
            if (t.getId().equals(id)) return t;
        }
        return null;
    }

    /** The row of the topic at this index, laid out as tall as the screen. */
    private View row(int topic) {
        ListView list = circle.friendsList;
        // Measuring and laying out at the current size creates the row views. The topic index is
        // shifted by the header count and the first visible position, so with one header and
        // position 0 visible, topic 1 is child 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), list.getHeight());
        return list.getChildAt(topic + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void browseRefreshAndPage() throws Exception {
        open();
        // The server starts with two topics, and the one at index 1 has one praise, one comment
        // and a picture.
        assertEquals(2, circle.adapter.getCount());
        View drawing = row(1);
        assertEquals("Tom's drawing from class today!", text(drawing, R.id.tv_description));
        assertEquals("1", text(drawing, R.id.tv_praise));
        assertEquals(View.VISIBLE, drawing.findViewById(R.id.img_picture).getVisibility());
        assertEquals(1, ((ListView) drawing.findViewById(R.id.list_comment)).getAdapter().getCount());

        // The 21 new posts exceed one page, so the refresh shows 20 rows, newest first, with
        // "topic 20" on top and a footer showing that more can load.
        for (int i = 0; i < 21; i++) post("topic " + i);
        pull(circle);
        TestSupport.waitUntil(() -> circle.adapter.getCount() == 20 && circle.adapter.loadState == 0x1111);
        assertEquals("topic 20", circle.adapter.getTopic(0).getContent());
        assertEquals(1, circle.friendsList.getFooterViewsCount());
        View swipe = circle.getView().findViewById(R.id.swipe_container); // a second after the spinner stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second, drawing the swipe container must leave the canvas at save count 1,
        // meaning every save the draw made was restored.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        swipe.draw(canvas);
        assertEquals(1, canvas.getSaveCount());

        // Selecting the last row and laying it out, then reporting scroll state 0, asks for the
        // next page. That page brings the total to 2 + 21 = 23 and drops the footer.
        circle.friendsList.setSelection(circle.friendsList.getCount() - 1);
        row(0);
        circle.scrollListener.onScrollStateChanged(circle.friendsList, 0);
        TestSupport.waitUntil(() -> circle.adapter.getCount() == 23);
        assertEquals(0, circle.friendsList.getFooterViewsCount());
    }

    /**
     * Returns -1 for a missing view or a drawable that is not a bitmap, so waitUntil keeps polling
     * until a real image is set.
     */
    static int shownWidth(ImageView view) {
        Drawable d = view == null ? null : view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void aTopicsPictureOpensInThePreview() throws Exception {
        open();
        final ImageView picture = (ImageView) row(1).findViewById(R.id.img_picture);
        // The 320-pixel-wide picture must have loaded before the click, and the preview shows the
        // same width.
        TestSupport.waitUntil(() -> shownWidth(picture) == 320);
        picture.performClick();
        ActivityImageShowCircle preview = Robolectric.buildActivity(ActivityImageShowCircle.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> shownWidth((ImageView) preview.findViewById(R.id.imageView)) == 320);
    }

    @Test
    public void praiseReplyDeleteAndShield() throws Exception {
        // Posting before opening puts "mine" on top, so the seeded picture topic moves to index 2.
        post("mine");
        open();
        final Topic drawing = circle.adapter.getTopic(2);
        final String id = drawing.getId();

        final TextView praise = (TextView) row(2).findViewById(R.id.tv_praise);
        // The praise view stays disabled while its request runs. Each toggle waits for it to be
        // enabled again, then checks the count going 1 → 2 → 1 on screen and on the server.
        praise.performClick();
        TestSupport.waitUntil(() -> praise.isEnabled());
        assertEquals("2", praise.getText().toString());
        assertEquals(2, onServer(id).getPraises().size());
        praise.performClick();
        TestSupport.waitUntil(() -> praise.isEnabled());
        assertEquals("1", praise.getText().toString());
        assertEquals(1, onServer(id).getPraises().size());

        row(2).findViewById(R.id.img_comment).performClick();
        // The comment icon shows a popup whose child 0 is the text field and child 1 is the send
        // button.
        assertTrue(circle.adapter.replyInputView.isShowing());
        ViewGroup bar = (ViewGroup) circle.adapter.replyInputView.getContentView();
        ((EditText) bar.getChildAt(0)).setText("Beautiful!");
        bar.getChildAt(1).performClick();
        TestSupport.waitUntil(() -> drawing.getReplys().size() == 2);
        // The server stores the reply with the ":  " prefix shown here.
        assertEquals(":  Beautiful!", onServer(id).getReplys().get(1).getContent());
        ((ListView) row(2).findViewById(R.id.list_comment)).performItemClick(null, 1, 1);
        // Clicking the reply at position 1 asks for confirmation, and the positive button deletes
        // it from the topic and from the server.
        confirm();
        TestSupport.waitUntil(() -> drawing.getReplys().size() == 1);
        assertEquals(1, onServer(id).getReplys().size());

        String mine = circle.adapter.getTopic(0).getId();
        // Deleting the teacher's own topic at index 0 leaves two rows, and the server no longer
        // lists the topic.
        row(0).findViewById(R.id.tv_del).performClick();
        confirm();
        TestSupport.waitUntil(() -> circle.adapter.getCount() == 2);
        assertNull(onServer(mine));

        // After the delete, the picture topic is back at index 1. Shielding toggles its label and
        // the server's shield flag between 1 and 0.
        final View shield = row(1).findViewById(R.id.tv_shield);
        shield.performClick();
        TestSupport.waitUntil(() -> shield.isEnabled());
        assertEquals("取消屏蔽", ((TextView) shield).getText().toString());
        assertEquals("屏蔽成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, onServer(id).getShield());
        shield.performClick();
        TestSupport.waitUntil(() -> onServer(id).getShield() == 0);
        assertEquals("屏蔽", ((TextView) shield).getText().toString());
    }

    @Test
    public void refusedPraiseIsTakenBackAndEmptyReplyIsNotSent() throws Exception {
        open();
        final Topic drawing = circle.adapter.getTopic(1);
        final ZResult<?>[] removed = new ZResult[1];
        // The topic is removed on the server while the list still shows it, so the next praise is
        // refused.
        TopicService.removeTopic(main, drawing.getId(), x -> removed[0] = x);
        TestSupport.waitUntil(() -> removed[0] != null);

        final TextView praise = (TextView) row(1).findViewById(R.id.tv_praise);
        // On refusal the count goes back to 1 and the view is unselected, and the server's message
        // "no such topic" is shown as a toast.
        praise.performClick();
        TestSupport.waitUntil(() -> praise.isEnabled());
        assertEquals("1", praise.getText().toString());
        assertEquals(false, praise.isSelected());
        assertEquals("no such topic", ShadowToast.getTextOfLatestToast());

        row(1).findViewById(R.id.img_comment).performClick();
        ViewGroup bar = (ViewGroup) circle.adapter.replyInputView.getContentView();
        ((EditText) bar.getChildAt(0)).setText("  ");
        // A reply of only spaces is rejected before sending. The toast appears, the send button
        // stays enabled, and the topic keeps its one reply.
        bar.getChildAt(1).performClick();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(bar.getChildAt(1).isEnabled());
        assertEquals(1, drawing.getReplys().size());
    }
}
