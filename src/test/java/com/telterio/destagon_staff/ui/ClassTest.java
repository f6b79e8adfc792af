/*
 * Covers the class side of the teacher app against the local test server, with every test starting
 * from a logged-in MainActivity. The roster tab's ClassAttendanceFragment is checked for counts,
 * for marks sent online, for marks saved offline and resent from the work tab, and for when its
 * kid list is kept or fetched again. Pages MainActivity opens are built as ChildActivity instances
 * from an intent copied through a Parcel, and their results come back the same way. Server state
 * is read through GroupService and NotificationApi, and local state through WorkTable, KidDao and
 * GroupUserDao.
 */
package com.telterio.destagon_staff.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.common.media.DialogHelper;
import com.ag.cache.FreshTimeCache;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.net.ZResult;
import com.ag.request.AttendanceService;
import com.ag.request.GroupService;
import com.ag.request.NotificationApi;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.HomeContact;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.Work;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.telterio.destagon_staff.ui.kid.KidBaseInfoFragment;
import com.telterio.destagon_staff.ui.kid.KidInfoFragment;
import com.telterio.destagon_staff.ui.kid.ServicesFragment;
import com.telterio.destagon_staff.ui.kid2.SelectKidFragment;
import com.telterio.destagon_staff.utils.DateUtils;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Class roster, attendance, the work list, kids' pages and home-contact notes. */
@RunWith(RobolectricTestRunner.class)
public class ClassTest {
    private Context ctx;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.loginTeacher(ctx);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The roster tab, once its kids are shown. */
    private ClassAttendanceFragment roster() throws Exception {
        ClassAttendanceFragment f = (ClassAttendanceFragment) main.currentFragment;
        // The roster is ready once its kids field is set and the adapter holds all three seeded
        // kids.
        TestSupport.waitUntil(() -> f.kids != null && f.adapter.getCount() == 3);
        return f;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** An item's value row (a class_info_item) inside root. */
    private static String item(View root, int id) {
        // The value text sits in the item's common_item_content view, so the lookup takes two
        // steps.
        return text(root.findViewById(id), R.id.common_item_content);
    }

    private static View row(Fragment f, int listId, int position) {
        AbsListView list = (AbsListView) f.getView().findViewById(listId);
        // Lists and grids create child views only during layout, so the list is laid out at 1000
        // by 2000 before getChildAt; a position beyond the laid-out rows gives null.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    private static void click(Fragment f, int id) {
        // Idling after each click lets posted work and fragment transactions run.
        f.getView().findViewById(id).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Marks the picked kids in the mode the menu item starts, and confirms the send. */
    private static void attendance(ClassAttendanceFragment f, int modeId, int... tiles) {
        // The menu opens first and then the mode item. Tiles are grid positions: in the online
        // test, 1 and 2 are kids 2002 and 2003. Finally idleFor runs up to 100 ms of queued
        // main-looper work.
        click(f, R.id.common_title_right_image);
        click(f, modeId);
        for (int tile : tiles) {
            row(f, R.id.gridview, tile).performClick();
        }
        click(f, R.id.ensure);
        confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitToast(int res) throws Exception {
        String want = RuntimeEnvironment.getApplication().getString(res);
        // Compares toast text, not the resource id, and polls until a toast with that text is the
        // latest.
        TestSupport.waitUntil(() -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The intent as another activity gets it: its extras pass through a parcel. */
    private static Intent parceled(Intent intent) {
        // Writing and reading through a Parcel turns every extra into a new object, as a real
        // launch between activities would. setDataPosition(0) rewinds the parcel before reading,
        // and recycle returns it.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    private ChildActivity child() {
        // Takes the next started intent off main's queue and builds the page from its parceled
        // copy.
        return Robolectric.buildActivity(ChildActivity.class, parceled(shadowOf(main).getNextStartedActivity()))
                .setup().get();
    }

    private static Fragment page(ChildActivity child) {
        // Idling first lets a pending fragment replace inside the child commit before the lookup.
        idle();
        return child.getSupportFragmentManager().findFragmentById(R.id.common_fragment);
    }

    /** Today's marks the server holds, by kid id. */
    private Map<Long, Integer> serverMarks() throws Exception {
        final ZResult<List<Kid>>[] got = new ZResult[1];
        // Asks for group 101's kids from the start of today, with the last argument passed as it
        // is, and maps each kid id to its mark.
        GroupService.getGroupInfoByGroupIdAndDate(ctx, 101, DateUtils.getDayStartMillis(System.currentTimeMillis()),
                1L, r -> got[0] = r);
        TestSupport.waitUntil(() -> got[0] != null);
        Map<Long, Integer> marks = new HashMap<Long, Integer>();
        for (Kid k : got[0].t) {
            marks.put(k.id, k.mark);
        }
        return marks;
    }

    @Test
    public void rosterShowsTodaysMarksAndServiceCounts() throws Exception {
        ClassAttendanceFragment f = roster();
        View v = f.getView();
        // The seeded roster has three kids, with one each in school, on leave, under attention,
        // delayed and on the school bus.
        assertEquals("总人数：3", text(v, R.id.tv_person_count));
        assertEquals("已入园：1", text(v, R.id.tv_in_person_count));
        assertEquals("请假：1", text(v, R.id.tv_leave_count));
        assertEquals("关注：1", text(v, R.id.tv_attention_count));
        assertEquals("延时：1", text(v, R.id.tv_delayed_count));
        assertEquals("校车：1", text(v, R.id.tv_school_bus_count));
        TextView tom = (TextView) row(f, R.id.gridview, 0).findViewById(R.id.kid_name);
        assertEquals("Tom", tom.getText().toString());
        // Tom, at grid position 0, is drawn in text_red.
        assertEquals(ctx.getResources().getColor(R.color.text_red), tom.getCurrentTextColor());
    }

    @Test
    public void attendanceReachesTheServerAndAnOfflineOneIsResentFromTheWorkList() throws Exception {
        ClassAttendanceFragment f = roster();
        // Marking tiles 1 and 2 in school raises the count from 1 to 3 and sets mark 1 for kids
        // 2002 and 2003 on the server.
        attendance(f, R.id.in_school, 1, 2);
        waitToast(R.string.mc_attendance_create_success);
        assertEquals("已入园：3", text(f.getView(), R.id.tv_in_person_count));
        assertEquals(Integer.valueOf(1), serverMarks().get(2002L));
        assertEquals(Integer.valueOf(1), serverMarks().get(2003L));

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the leave mark for Tom at tile 0 is saved as a work item. The
        // hint toast shows, the local count drops from 3 to 2, and the work tab shows (1).
        shadowOf(cm).setActiveNetworkInfo(null);
        attendance(f, R.id.out_school, 0);
        waitToast(R.string.offline_work_send_hint);
        assertEquals("已入园：2", text(f.getView(), R.id.tv_in_person_count));
        // The network is restored before the resend so the service can reach the server.
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals("作业(1)", ((TextView) main.findViewById(R.id.tab_work)).getText().toString());

        main.findViewById(R.id.tab_work).performClick();
        idle();
        WorkFragment works = (WorkFragment) main.currentFragment;
        // The failed item names Tom with the leave label and shows its icon. Clicking it and
        // confirming starts the resend.
        View failed = row(works, R.id.work_list, 0);
        assertEquals("Tom离园", text(failed, R.id.des));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.icon).getVisibility());
        ((AbsListView) works.getView().findViewById(R.id.work_list)).performItemClick(failed, 0, 0);
        confirm();
        Intent service;
        // Other services may start first, so started services are taken off the queue until the
        // InterfaceTeacherService intent is found.
        do {
            service = shadowOf(main).getNextStartedService();
        } while (!InterfaceTeacherService.class.getName().equals(service.getComponent().getClassName()));
        // Running the service sends the stored marks. Afterwards the list and the table are empty,
        // the tab loses its count, and Tom's server mark is 0.
        Robolectric.buildService(InterfaceTeacherService.class, service).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> works.works.isEmpty());
        assertEquals(View.GONE, works.getView().findViewById(R.id.work_list).getVisibility());
        assertTrue(new WorkTable(ctx).listAllWorks().isEmpty());
        assertEquals("作业", ((TextView) main.findViewById(R.id.tab_work)).getText().toString());
        assertEquals(Integer.valueOf(0), serverMarks().get(2001L));
    }

    @Test
    public void rosterOfTodayIsKeptAnOlderOneOrARefreshIsFetchedWithTodaysUnsentMarks() throws Exception {
        ClassAttendanceFragment f = roster();
        // In leave mode kids who have not come cannot be picked, so Tom alone is "all".
        click(f, R.id.common_title_right_image);
        click(f, R.id.out_school);
        row(f, R.id.gridview, 0).performClick();
        // One tap already selects every kid who can be picked, so the select-all button offers to
        // cancel; cancel then leaves the mode without sending.
        assertEquals(ctx.getString(R.string.hc_all_cancel), text(f.getView(), R.id.select_all));
        click(f, R.id.cancel);

        // Lily, kid 2002, is marked in school directly on the server, so the app has no part in
        // it.
        Attendance lily = new Attendance();
        lily.mark = 1;
        lily.userId = 2002;
        lily.createrId = 1001;
        lily.groups_id = 101;
        lily.recordTime = System.currentTimeMillis();
        final boolean[] sent = new boolean[1];
        AttendanceService.createAttendanceRecord(ctx, Collections.singletonList(lily), r -> sent[0] = true);
        TestSupport.waitUntil(() -> sent[0]);
        main.findViewById(R.id.tab_class).performClick();
        // The tab still shows 1 in school, because today's cached roster is kept and the server
        // change is not fetched.
        assertEquals("已入园：1", text(roster().getView(), R.id.tv_in_person_count));

        // Setting the kids fresh time 1 ms before today's start makes the cache older than today,
        // so the tab fetches again and shows 2.
        FreshTimeCache.saveFreshTime(ctx, "kids", DateUtils.getDayStartMillis(System.currentTimeMillis()) - 1);
        main.findViewById(R.id.tab_class).performClick();
        idle();
        ClassAttendanceFragment fetched = (ClassAttendanceFragment) main.currentFragment;
        TestSupport.waitUntil(() -> "已入园：2".equals(text(fetched.getView(), R.id.tv_in_person_count)));

        long now = System.currentTimeMillis();
        // Two failed local works are added: today's marks Tom (2001) as leaving, and one from two
        // days ago marks 2003 in. After refresh the count is 1, the server's 2 minus Tom's unsent
        // leave; if the older work counted, it would stay at 2.
        unsent(now, "[{\"mark\":0,\"userId\":2001}]");
        unsent(now - 2 * DateUtils.getOneDayMillis(), "[{\"mark\":1,\"userId\":2003}]");
        click(fetched, R.id.refresh);
        TestSupport.waitUntil(() -> "已入园：1".equals(text(fetched.getView(), R.id.tv_in_person_count)));
    }

    private void unsent(long createTime, String records) {
        // Builds a failed attendance Work for group 101 whose requestParam holds the marks as
        // JSON, and saves it in the local work table.
        Work w = new Work();
        w.type = Work.TYPE_ATTENDANCE;
        w.status = Work.STATUS_FAIL;
        w.groupId = 101;
        w.createTime = createTime;
        w.requestParam = records;
        new WorkTable(ctx).saveWork(w);
    }

    @Test
    public void aDaysLeaveListOpensFromItsCount() throws Exception {
        // The leave count opens ServicesFragment on today's leave list, which holds Lily and her
        // reason.
        click(roster(), R.id.tv_leave_count);
        ChildActivity child = child();
        ServicesFragment leave = (ServicesFragment) page(child);
        assertEquals("请假", text(leave.getView(), R.id.commo_title_text));
        View lily = row(leave, R.id.lv_services, 0);
        assertEquals("Lily", text(lily, R.id.service_person_name));
        assertEquals("请假原因：Family trip", text(lily, R.id.service_reason));

        for (int day = 0; day < 2; day++) {
            // left_time is clicked twice, each time only after the loading dialog has closed. The
            // date it reaches has no leave, so the list hides and the empty text shows.
            TestSupport.waitUntil(() -> !DialogHelper.isLoading());
            click(leave, R.id.left_time);
        }
        TestSupport.waitUntil(() -> leave.getView().findViewById(R.id.lv_services).getVisibility() == View.GONE);
        assertEquals("这一天没有请假", text(leave.getView(), R.id.empty));
    }

    @Test
    public void aKidsInfoWithParentsItsBaseInfoAndAnEditedDescription() throws Exception {
        // Tile 0 is kid 2001. Its info page shows the parent section once loaded, with the
        // father's entry.
        row(roster(), R.id.gridview, 0).performClick();
        ChildActivity child = child();
        KidInfoFragment info = (KidInfoFragment) page(child);
        TestSupport.waitUntil(() -> info.getView().findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        View parent = info.getView().findViewById(R.id.user_parent_name);
        assertEquals("爸爸", text(parent, R.id.common_item_name));
        assertEquals("Liu Qiang", text(parent, R.id.common_item_content));

        // to_base_info swaps in KidBaseInfoFragment. Back returns to the info page, whose kid_des
        // row opens an edit page.
        click(info, R.id.to_base_info);
        KidBaseInfoFragment base = (KidBaseInfoFragment) page(child);
        assertEquals("男", item(base.getView(), R.id.kid_sex));
        child.onBackPressed();

        click((Fragment) page(child), R.id.kid_des);
        Fragment edit = page(child);
        ((EditText) edit.getView().findViewById(R.id.common_edittext)).setText("爱画画");
        // Saving writes the description to KidDao for kid 2001, and the info page shows it once
        // the edit page closes.
        click(edit, R.id.common_title_right_text);
        assertEquals("爱画画", new KidDao(ctx).getKid(2001).des);
        assertEquals("爱画画", item(page(child).getView(), R.id.kid_des));
    }

    @Test
    public void homeContactNoteGoesToTwoPickedKidsWithAKeptOverlongClip() throws Exception {
        main.findViewById(R.id.tab_home_contact).performClick();
        idle();
        HomeContactFragment note = (HomeContactFragment) main.currentFragment;
        // The kid cache for group 101 must hold all three kids before picking. Sending with no kid
        // picked only raises a toast.
        TestSupport.waitUntil(() -> new GroupUserDao(ctx).getKids(101).size() == 3);
        click(note, R.id.send);
        assertEquals(ctx.getString(R.string.hc_pleace_select_send_kid), ShadowToast.getTextOfLatestToast());

        click(note, R.id.common_title_right_text);
        // peek leaves the intent queued for child(), and the same intent goes to receiveResult so
        // main can match the request.
        Intent pick = shadowOf(main).peekNextStartedActivity();
        ChildActivity child = child();
        SelectKidFragment select = (SelectKidFragment) page(child);
        // Picking grid positions 0 and 1 and pressing ensure closes the picker with result code
        // 100. The note then shows two kids in the first row of show_select.
        row(select, R.id.gridview, 0).performClick();
        row(select, R.id.gridview, 1).performClick();
        click(select, R.id.ensure);
        assertEquals(100, shadowOf(child).getResultCode());
        shadowOf(main).receiveResult(pick, 100, parceled(shadowOf(child).getResultIntent()));
        idle();
        assertEquals(2, ((ViewGroup) ((ViewGroup) note.getView().findViewById(R.id.show_select)).getChildAt(0))
                .getChildCount());

        EditText heat = (EditText) note.getView().findViewById(R.id.animal_heat);
        // A temperature of 42.5 is refused, and so is "." because it is not a number; reset clears
        // the first toast so the second check sees a new one. 37.2 then passes.
        heat.setText("42.5");
        click(note, R.id.send);
        assertEquals(ctx.getString(R.string.hc_animal_heat_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        heat.setText(".");
        click(note, R.id.send);
        assertEquals(ctx.getString(R.string.hc_animal_heat_error), ShadowToast.getTextOfLatestToast());
        heat.setText("37.2");
        ((EditText) note.getView().findViewById(R.id.teacher_message)).setText("今天很开心");

        // The recorder has written the clip and reached its limit.
        note.audioResource = "1contact_resource";
        // Writes a one-byte clip named by audioResource into the voice directory. onMaxDuration
        // then opens the time-out dialog, and once it is confirmed the length reads 60.
        Files.write(new File(com.nostra13.universalimageloader.utils.StorageUtils.getVoiceDirectory(ctx), note.audioResource).toPath(), new byte[] {1});
        note.onMaxDuration();
        idle();
        assertEquals(ctx.getString(R.string.hc_record_time_out),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        confirm();
        assertEquals("60", text(note.getView(), R.id.audio_lenght));

        // Send asks to confirm. The note reaches kid 2002 with the meal and water entries first
        // and the temperature and message after them, with length 60 and an uploaded resource, and
        // the work table stays empty.
        click(note, R.id.send);
        confirm();
        waitToast(R.string.hc_create_home_contact);
        HomeContact sent = lastNote(2002);
        assertTrue(sent.content, sent.content.contains("体温：37.2℃; 老师寄语：今天很开心"));
        assertTrue(sent.content.startsWith("早餐：全部吃完; 午餐：全部吃完; 饮水：正常"));
        assertEquals(60, sent.length);
        assertTrue(sent.resource.length() > 0);
        assertTrue(new WorkTable(ctx).listAllWorks().isEmpty());

        // A later note without a clip carries neither the clip nor its length.
        note.updateKids(new ArrayList<Kid>(Collections.singletonList(new KidDao(ctx).getKid(2002))));
        // Resetting lets waitToast see this send's toast instead of the earlier one.
        ShadowToast.reset();
        click(note, R.id.send);
        confirm();
        waitToast(R.string.hc_create_home_contact);
        sent = lastNote(2002);
        assertEquals(0, sent.length);
        assertEquals("", sent.resource);
    }

    private HomeContact lastNote(long kidId) throws Exception {
        final ZResult<List<HomeContact>>[] got = new ZResult[1];
        // The handler takes the reply from the message obj on the main looper. The first entry is
        // read, which the checks above treat as the latest note.
        NotificationApi.getHomeContactsByKidId(ctx, kidId, 0, 0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message m) {
                got[0] = (ZResult<List<HomeContact>>) m.obj;
            }
        }, 1);
        TestSupport.waitUntil(() -> got[0] != null);
        return got[0].t.get(0);
    }
}
