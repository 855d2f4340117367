/*
 * Checks that an organiser can invite friends to an event from its details screen. Three users are
 * created; for each of the first two, the organiser requests a friendship and that friend accepts
 * it with status 1. The organiser then creates an event and opens its details on a dashboard. The
 * invite button's intent is used to build InviteFriendsToEventActivity, where both friends are
 * selected and the invitations sent. Each friend's latest chat must then be an invitation naming
 * the event. Between the taps, one row holder is rebound to each position to check that the
 * selection mark and photo follow the bound position.
 */
package com.taldadex.hamro.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.InviteFriendsToEventActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.ViewEventsDetailsFragment;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.data.model.ChatStatus;
import com.taldadex.hamro.services.ChatServices;
import com.taldadex.hamro.services.UserServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Job 20: the organiser invites two friends from the event's details, and each gets the invitation. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Test
    public void invitesTwoFriendsWhoThenAppearAsInvited() throws Exception {
        // All three users exist before any friendship is made; TestSupport.use later switches
        // which of them the service calls run as.
        Map<String, String> ali = TestSupport.user("Ali", "Jafari", "Tehran"), nima = TestSupport.user("Nima", "Hosseini", "Tehran"),
                me = TestSupport.user("Leila", "Azizi", "Tehran");
        for (Map<String, String> friend : List.of(ali, nima)) {
            TestSupport.use(me);
            // The friendship is requested as the organiser and its id kept so the friend can
            // answer that request.
            Long friendship = new UserServices().createFriendship(me.get("ID"), friend.get("ID"), EventForm.ca());
            TestSupport.use(friend);
            // Status 1 is the answer that makes the two users friends for the invite list.
            new UserServices().updateFriendshipRequest(friendship.toString(), 1, EventForm.ca());
        }
        // The event and the dashboard belong to the organiser, so the invite list holds the
        // organiser's friends.
        TestSupport.use(me);
        String eventId = EventForm.event("Board games evening");
        DashboardActivity a = EventForm.dashboard();
        EventForm.ca().openFragment(a, ViewEventsDetailsFragment.newInstance(eventId), "EVENT");
        EventForm.await(a, ViewEventsDetailsFragment.class).findViewById(R.id.btnInviteToEvent).performClick();

        Intent intent = shadowOf(a).getNextStartedActivity();
        InviteFriendsToEventActivity invite = Robolectric.buildActivity(InviteFriendsToEventActivity.class, intent).setup().get();
        // Gives the friend list time to load from the server before the adapter is read.
        TestSupport.idle(1500);
        RecyclerView list = invite.findViewById(R.id.lsvInviteFriendsToEvent);
        // One row for each accepted friend.
        assertEquals(2, list.getAdapter().getItemCount());
        // Selects the first friend.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The second row shown for the first friend (as after scrolling or filtering) shows that friend's choice and no other photo, and back again.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // A placeholder drawable is put in the photo first, so the next bind must replace it for
        // the check below to pass.
        ImageView photo = row.itemView.findViewById(R.id.imgFriendAvatarProfileFrag);
        Drawable shown = new ColorDrawable();
        photo.setImageDrawable(shown);
        // Binding the second row's holder to position 0 must show the first friend's selection
        // mark and a new photo.
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.imgFriendAvatarSelected).getVisibility());
        assertNotSame(shown, photo.getDrawable());
        // Binding the same holder back to position 1 must hide the mark, because that friend is
        // not selected yet; hidden here means INVISIBLE, not GONE.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.imgFriendAvatarSelected).getVisibility());
        // Selects the second friend, so both are invited.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        invite.findViewById(R.id.btnSendEventInvitations).performClick();
        // Sending the invitations finishes the activity.
        assertTrue(invite.isFinishing());

        for (Map<String, String> friend : List.of(ali, nima)) {
            TestSupport.use(friend);
            // Each friend's chats are loaded as that friend, with "0" passed as the room and the
            // last argument.
            List<Chat> chats = new ChatServices().loadRoomChats("0", friend.get("ID"), "0", EventForm.ca());
            Chat last = chats.get(chats.size() - 1);
            assertEquals(ChatStatus.INVITATION.getValue(), last.getStatus());
            // The invitation text starts with the event id between asterisks, e.g. "*42*" for
            // event 42.
            assertTrue(last.getMessage().startsWith("*" + eventId + "*"));
        }
    }
}
