/*
 * Exercises friend requests end to end under Robolectric. One user sends a request from the
 * other's profile, and the recipient sees it on the dashboard's friends page and accepts or
 * rejects it. The friends lists on both sides are then checked. Two accounts are created before
 * each test, and use() picks which one a dashboard acts for, so each step switches users before
 * opening one. Results are read back through UserServices, the local database off the main thread,
 * and Glide's listener list by reflection.
 */
package com.taldadex.hamro.profile;

import static com.taldadex.hamro.TestSupport.use;
import static com.taldadex.hamro.profile.Screens.ca;
import static com.taldadex.hamro.profile.Screens.dashboard;
import static com.taldadex.hamro.profile.Screens.open;
import static com.taldadex.hamro.profile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.adapters.FriendsAdapter;
import com.taldadex.hamro.adapters.FriendsRequestAdapter;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.services.UserServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/** Jobs 46-49: friend requests, the friends screen, accept / reject and the pending badge. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    Map<String, String> a, b;
    String aId, bId;

    @Before
    public void twoUsers() throws Exception {
        b = TestSupport.user("Bita", "Bahrami", "Shiraz");
        bId = b.get("ID");
        a = TestSupport.user("Arash", "Amini", "Tehran");
        aId = a.get("ID");
    }

    /** A sends B a request from B's profile. */
    private DashboardActivity request() throws Exception {
        // Acting as the sender, opens the recipient's profile in a fresh dashboard, taps the
        // request button and idles 800 ms.
        use(a);
        DashboardActivity d = dashboard();
        open(d, UserProfileFragment.newInstance(bId));
        d.findViewById(R.id.btnSendFriendshipRequest).performClick();
        TestSupport.idle(800);
        return d;
    }

    /** The Friends (0) or Friend Requests (1) tab of the dashboard's friends page. */
    private RecyclerView friendsPage(DashboardActivity d, int tab) throws Exception {
        ((BottomNavigationView) d.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_friend);
        TestSupport.idle(800);
        ((TabLayout) d.findViewById(R.id.tabsFriends)).getTabAt(tab).select();
        TestSupport.idle(1200);
        // Tab 0 returns the friends list, and any other index returns the requests list.
        return d.findViewById(tab == 0 ? R.id.friends_list_view : R.id.friends_requests_list_view);
    }

    private List<Friend> requests(String userId) {
        return new UserServices().loadAllFriendsRequests(userId, ca());
    }

    @Test
    public void job46_sendsAFriendRequest() throws Exception {
        DashboardActivity d = request();
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), "Friend request sent."));
        assertFalse(d.findViewById(R.id.btnSendFriendshipRequest).isEnabled());
        // The database read runs on a single-thread executor and get() blocks for its result, so
        // it stays off the main thread.
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> Hamro.getDbConnection().userDao().findById(Integer.valueOf(bId))).get() != null);
        use(b);
        assertEquals(aId, requests(bId).get(0).getRequester_id().toString());
    }

    @Test
    public void job46_aRequestThatIsNotSentIsReported() throws Exception {
        use(a);
        DashboardActivity d = dashboard();
        open(d, UserProfileFragment.newInstance(bId));
        ca().saveUserData("TOKEN", "00000"); // the server refuses the request
        d.findViewById(R.id.btnSendFriendshipRequest).performClick();
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.friendship_request_not_sent)));
        assertTrue(d.findViewById(R.id.btnSendFriendshipRequest).isEnabled());
    }

    @Test
    public void job47_48_49_pendingRequestShowsOnTheFriendsTabAndAcceptedMakesBothFriends() throws Exception {
        request();
        use(b);
        DashboardActivity d = dashboard();
        TestSupport.idle(800);
        // Robolectric's shadow reports the drawable resource the menu icon came from, here the
        // requested-state friends icon.
        int icon = shadowOf(((BottomNavigationView) d.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.page_friend).getIcon()).getCreatedFromResId();
        assertEquals(R.drawable.bnv_friends_requested, icon);
        RecyclerView list = friendsPage(d, 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Arash Amini", text(row, R.id.txtFriendNameProfile));
        row.findViewById(R.id.imgAcceptFriendRequest).performClick();
        TestSupport.idle(1000);
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), "You are now friends with Arash."));
        // Accepting empties the adapter and stores the sender locally, and the sender then appears
        // on the Friends tab.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> Hamro.getDbConnection().userDao().findById(Integer.valueOf(aId))).get() != null);
        assertEquals("Arash Amini", text(friendsPage(d, 0).findViewHolderForAdapterPosition(0).itemView, R.id.txtFriendNameProfile));

        use(a);
        DashboardActivity da = dashboard();
        // The sender's dashboard must list the recipient too, so the friendship holds in both
        // directions.
        assertEquals("Bita Bahrami", text(friendsPage(da, 0).findViewHolderForAdapterPosition(0).itemView, R.id.txtFriendNameProfile));
    }

    /** The listeners the activity's image loader gives every load. */
    private static int imageListeners(DashboardActivity d) throws Exception {
        // Reads the private defaultRequestListeners list of this activity's Glide RequestManager.
        Field f = RequestManager.class.getDeclaredField("defaultRequestListeners");
        f.setAccessible(true);
        return ((List<?>) f.get(Glide.with(d))).size();
    }

    @Test
    public void job47_48_rowsShownAgainKeepNothingOfTheLastPerson() throws Exception {
        request();
        use(b);
        DashboardActivity d = dashboard();
        // The first request object gets an avatar and the second a null location. The
        // Tehran-then-empty assertions hold only if they are distinct objects.
        List<Friend> people = List.of(requests(bId).get(0), requests(bId).get(0));
        people.get(0).setAvatar("face.jpg");
        people.get(1).setLocation(null);
        int listeners = imageListeners(d);
        for (RecyclerView.Adapter adapter : List.of(new FriendsRequestAdapter(d, people), new FriendsAdapter(d, d.getSupportFragmentManager(), people))) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(d), 0);
            adapter.bindViewHolder(row, 0);
            assertEquals("Tehran", text(row.itemView, R.id.txtFriendLocationProfile));
            ImageView photo = row.itemView.findViewById(adapter instanceof FriendsAdapter ? R.id.imgFriendAvatarProfileFrag : R.id.imgFriendRequestAvatar);
            Drawable shown = new ColorDrawable();
            photo.setImageDrawable(shown);
            // One holder per adapter is bound to position 0 and then rebound to position 1. A
            // placeholder drawable set in between must be replaced, and the null location must
            // show as an empty string.
            adapter.bindViewHolder(row, 1);
            assertEquals("", text(row.itemView, R.id.txtFriendLocationProfile));
            assertNotSame(shown, photo.getDrawable());
        }
        // After all the binds the listener count must be unchanged.
        assertEquals(listeners, imageListeners(d));
    }

    @Test
    public void job48_rejectedRequestDisappears() throws Exception {
        request();
        use(b);
        DashboardActivity d = dashboard();
        RecyclerView list = friendsPage(d, 1);
        // Rejecting the only request empties the adapter and the server list, and the empty
        // Friends tab shows its empty-state label.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgRejectFriendRequest).performClick();
        TestSupport.idle(800);
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), "Friend request rejected."));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(requests(bId).isEmpty());
        friendsPage(d, 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtFriendsEmpty).getVisibility());
    }
}
