/*
 * Tests the address book, the friend request list and adding a contact by phone number, plus the
 * row recycling of several list adapters. Friend state is checked through FriendsDao.getByStatus:
 * after an accepted request one friend has status 0, a pending request is stored with status 2,
 * and a request just sent shows as status 1. The recycling test builds a row for one item and
 * hands it back as convertView for a second item whose texts are empty, so any text left over from
 * the first would fail the assertion.
 */
package com.telterio.destagon_staff.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ag.cache.db.dao.FriendsDao;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.TestSupport;
import com.telterio.destagon_staff.adapter.FriendAddAdapter;
import com.telterio.destagon_staff.adapter.KidAdapter;
import com.telterio.destagon_staff.adapter.MemberAdapter;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends ChatTestBase {

    /**
     * Resolves a string resource so a toast can be compared with its text.
     */
    private String toast(int res) {
        return ctx.getString(res);
    }

    @Test
    public void theAddressBookOpensAGroupAKidAndDeletesAFriend() throws Exception {
        friend(3001, 0, "Liu Qiang", 0);
        open(601, null);
        ListView list = (ListView) view(R.id.item_listview);
        TableLayout head = (TableLayout) list.findViewById(R.id.head);
        // Counts the head table's children in pairs, expecting two plus three.
        assertEquals(2 + 3, head.getChildCount() / 2);
        // With one stored friend the list holds two rows; deleting the friend leaves one.
        assertEquals(2, list.getCount());

        // Child 2*2 of the head opens the group page that lists kids.
        head.getChildAt(2 * 2).performClick();
        assertTrue(page() instanceof GroupDetailFragment);
        ListView kids = (ListView) view(R.id.item_listview);
        // The kids load asynchronously: the test waits for four rows, of which row 1 is a kid
        // opening UserDetailFragment.
        TestSupport.waitUntil(() -> kids.getCount() == 1 + 3);
        tapRow(kids, 1);
        assertTrue(page() instanceof UserDetailFragment);
        click(R.id.call);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:13900000001", dial.getDataString());
        // Two back presses return to the address book, whose list view is looked up again because
        // the page was rebuilt.
        activity.onBackPressed();
        activity.onBackPressed();

        list = (ListView) view(R.id.item_listview);
        // Long-clicking the friend row asks for confirmation; the positive button deletes the
        // friend on the server and locally.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> toast(R.string.z_toast_del_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new FriendsDao(ctx).getByStatus(0).size());
        assertEquals(1, list.getCount());
    }

    @Test
    public void aPendingRequestIsAcceptedAndAUserFoundByPhoneIsAsked() throws Exception {
        friend(3002, 0, "Sun Li", 2);
        open(603, null);
        // Tapping the pending request accepts it, which moves that friend from status 2 to status
        // 0.
        tapRow((ListView) view(R.id.item_listview), 0);
        TestSupport.waitUntil(() -> toast(R.string.z_toast_add_vice_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new FriendsDao(ctx).getByStatus(0).size());

        click(R.id.common_title_right_image);
        assertTrue(page() instanceof AddContactFragment);
        // Child 0 of the search bar is the number field and child 1 the search button.
        EditText phone = (EditText) ((android.view.ViewGroup) view(R.id.searchBar)).getChildAt(0);
        phone.setText("13900000009");
        ((android.view.ViewGroup) view(R.id.searchBar)).getChildAt(1).performClick();
        // A number with no account leads to the no-content toast and no result rows.
        TestSupport.waitUntil(() -> toast(R.string.z_toast_no_content).equals(ShadowToast.getTextOfLatestToast()));

        phone.setText("13900000003");
        ((android.view.ViewGroup) view(R.id.searchBar)).getChildAt(1).performClick();
        ListView found = (ListView) view(R.id.listview);
        TestSupport.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.add_friend).performClick();
        // Sending the request closes the page, and the sent request is stored with status 1.
        TestSupport.waitUntil(() -> activity.isFinishing());
        assertEquals(toast(R.string.z_toast_add_ing_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new FriendsDao(ctx).getByStatus(1).size());
    }

    /** The text of the view with this id in a row, or of the one inside the part with partId. */
    private static String text(View row, int partId, int id) {
        // partId 0 means the row itself, otherwise the nested view with that id is searched first.
        View part = partId == 0 ? row : row.findViewById(partId);
        return ((TextView) part.findViewById(id)).getText().toString();
    }

    /**
     * Each adapter draws position 1 into a view first filled for position 0, and the empty second
     * item must show empty texts, not those of the first.
     */
    @Test
    public void aRecycledRowShowsOnlyItsOwnTexts() throws Exception {
        friend(3001, 0, "Liu Qiang", 0);
        friend(3002, 0, null, 2);
        open(603, null);
        ListView requests = (ListView) view(R.id.item_listview);
        View row = requests.getAdapter().getView(1, requests.getAdapter().getView(0, null, requests), requests);
        // Friend 3002 has a null name, and the reused row must show "" rather than the other
        // friend's name.
        assertEquals("", text(row, 0, R.id.name));

        User full = friend(3003, 0, "Sun Li", 0);
        full.des = "teacher";
        full.nickName = "Li";
        full.phoneNumber = "13900000003";
        // The second User is empty, so every text it shows must be empty.
        FriendAddAdapter found = new FriendAddAdapter(Arrays.asList(full, new User()), activity, null);
        row = found.getView(1, found.getView(0, null, requests), requests);
        // Each pair is {partId, textId}: both texts of the row itself, then the text2 inside the
        // nickname part and inside the phone part.
        for (int[] ids : new int[][] {{0, R.id.text1}, {0, R.id.text2}, {R.id.item_nick_name, R.id.text2},
                {R.id.item_phone, R.id.text2}}) {
            assertEquals("", text(row, ids[0], ids[1]));
        }

        Kid named = new Kid();
        named.name = "Tom";
        KidAdapter kids = new KidAdapter(Arrays.asList(named, new Kid()), activity);
        assertEquals("", text(kids.getView(1, kids.getView(0, null, requests), requests), 0, R.id.name));

        ShareData member = new ShareData();
        member.title = "Tom";
        MemberAdapter members = new MemberAdapter(activity, Arrays.asList(member), 2);
        assertEquals("", text(members.getView(1, members.getView(0, null, requests), requests), 0, R.id.name));
    }
}
