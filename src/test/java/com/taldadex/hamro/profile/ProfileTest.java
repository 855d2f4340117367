/*
 * Robolectric tests that drive the profile screen, the gallery, the image dialog, the rating
 * dialog and the report screen, then check both the views and what the backend returns through the
 * service classes. Before each test, twoUsers creates user B and then user A. The tests rely on A,
 * created last, being the current user unless they switch with use. The helpers build a fresh
 * DashboardActivity, open a UserProfileFragment in it and wait with TestSupport.idle so that
 * background loads finish before views are read. Several tests save a TOKEN the server refuses,
 * then check that the failure is shown and the screen stays usable.
 */
package com.taldadex.hamro.profile;

import static com.taldadex.hamro.TestSupport.use;
import static com.taldadex.hamro.profile.Screens.ca;
import static com.taldadex.hamro.profile.Screens.confirm;
import static com.taldadex.hamro.profile.Screens.dashboard;
import static com.taldadex.hamro.profile.Screens.open;
import static com.taldadex.hamro.profile.Screens.text;
import static com.taldadex.hamro.profile.Screens.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.AddPhotoToProfileActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.ImageDialog;
import com.taldadex.hamro.MyFile;
import com.taldadex.hamro.R;
import com.taldadex.hamro.RateUserFragmentDialog;
import com.taldadex.hamro.ReportViolationActivity;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.adapters.GalleryAdapter;
import com.taldadex.hamro.data.model.RateResult;
import com.taldadex.hamro.services.GalleryServices;
import com.taldadex.hamro.services.RateServices;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 36, 38-45: profiles, gallery, ratings and reports, with two users A and B against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Maps returned by TestSupport.user. Only their ID entries are read here, and the whole maps
     * are passed to use when a test switches users.
     */
    Map<String, String> a, b;
    String aId, bId;

    @Before
    public void twoUsers() throws Exception {
        // B is made first and A second. Uploads go to ca().getUserId_2(), and the tests then read
        // A's gallery, so they depend on A being current after this method.
        b = TestSupport.user("Bita", "Bahrami", "Shiraz");
        bId = b.get("ID");
        a = TestSupport.user("Arash", "Amini", "Tehran");
        aId = a.get("ID");
    }

    /**
     * Reads the owner's gallery straight from GalleryServices as the current user sees it, so the
     * asserts check server state rather than what an adapter shows.
     */
    private List<MyFile> gallery(String owner) {
        return new GalleryServices().loadUserGallery(owner, ca().getUserId_2(), ca());
    }

    private DashboardActivity profileOf(String userId) throws Exception {
        // Each call builds a new dashboard, so views and holders from an earlier call are never
        // reused; open waits 1500 ms for the fragment's loads.
        DashboardActivity d = dashboard();
        open(d, UserProfileFragment.newInstance(userId));
        return d;
    }

    /** Uploads an image to A's gallery and opens it from the gallery tab of A's profile. */
    private ImageDialog openUploadedImage() throws Exception {
        upload("Old caption");
        DashboardActivity d = profileOf(aId);
        // Position 1 is the uploaded image, because in A's own grid position 0 is the add-photo
        // tile, which starts AddPhotoToProfileActivity instead (see job40).
        galleryTab(d).findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.idle(500);
        // The dialog is looked up by ImageDialog.TAG after the wait; if it was not added in time
        // this returns null and the caller fails on first use.
        return (ImageDialog) d.getSupportFragmentManager().findFragmentByTag(ImageDialog.TAG);
    }

    /**
     * Tab index 1 is the gallery. The 800 ms wait lets the list lay out, because
     * findViewHolderForAdapterPosition returns null for rows not yet laid out.
     */
    private RecyclerView galleryTab(DashboardActivity d) throws Exception {
        ((TabLayout) d.findViewById(R.id.tabsProfile)).getTabAt(1).select();
        TestSupport.idle(800);
        return d.findViewById(R.id.gallery_list_view);
    }

    @Test
    public void job36_viewsAnotherUsersProfile() throws Exception {
        // As B: set the profile text and upload one image. Then, as A, rate B, so that the profile
        // A opens has exactly one rating of 4.0 and one image.
        use(b);
        // Positional arguments; among the values set here, only the name, the city and the about
        // text are asserted below.
        new UserServices().UpdateProfileAbout(Long.valueOf(bId), "Bita", "Bahrami", "Shiraz", null, "Mountain hiking every weekend", 0, null,
                "Engineer", null, 1, null, null, null, null, null, null, null, null, null, null, ca());
        upload("Sunset");
        use(a);
        new RateServices().rateUser(bId, aId, "Kind and on time", DateUtils.getNow().toString(), "4.0", ca());

        DashboardActivity d = profileOf(bId);
        assertEquals("Bita Bahrami", text(d.findViewById(android.R.id.content), R.id.txtUserNameProfile));
        assertEquals("Shiraz", text(d.findViewById(android.R.id.content), R.id.txtLocationProfile));
        // txtRateProfile shows the number of ratings (1), while the bar below shows their average
        // (4.0).
        assertEquals("1", text(d.findViewById(android.R.id.content), R.id.txtRateProfile));
        assertEquals(4.0f, ((RatingBar) d.findViewById(R.id.ratingBarProfile)).getRating(), 0.01);
        assertEquals("Mountain hiking every weekend", text(d.findViewById(android.R.id.content), R.id.txtAboutViewProfile));
        assertEquals("English", text(d.findViewById(android.R.id.content), R.id.txtLanguageViewProfile));
        // Another user's gallery has no add-photo tile, so one upload counts as 1, whereas A's own
        // grid in job40 counts 3 for two uploads.
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.gallery_list_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnSendFriendshipRequest).getVisibility());
    }

    @Test
    public void job38_uploadsAPhotoAndMakesItTheProfilePhoto() throws Exception {
        DashboardActivity d = profileOf(aId);
        // Tapping one's own profile picture starts AddPhotoToProfileActivity. Robolectric only
        // records that intent, so the next line builds the activity from it.
        d.findViewById(R.id.imgProfilePicture).performClick();
        AddPhotoToProfileActivity add = Robolectric.buildActivity(AddPhotoToProfileActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // The first click, with no image and no caption, must be rejected with a message before
        // anything is sent.
        add.findViewById(R.id.btnUploadPhoto).performClick();
        TestSupport.idle(200);
        assertTrue(TestSupport.shows(add.getWindow().getDecorView(), "Please choose an image and write a caption."));

        TestSupport.choosePhoto(add);
        ((TextInputLayout) add.findViewById(R.id.txtPhotoCaption)).getEditText().setText("My portrait");
        add.findViewById(R.id.btnUploadPhoto).performClick();
        // Long wait because the upload and the profile update both go to the server.
        TestSupport.idle(2000);

        // On success the activity starts another with FRAGMENT set to UserProfileFragment to
        // return to the profile.
        assertEquals("UserProfileFragment", shadowOf(add).getNextStartedActivity().getStringExtra("FRAGMENT"));
        // Index 0 is A's only image. Its name must equal both the local ProfilePic entry and the
        // server avatar, showing that an upload started from the profile picture also becomes the
        // profile photo.
        MyFile photo = gallery(aId).get(0);
        assertEquals("My portrait", photo.getCaption());
        assertEquals(photo.getName(), ca().getUserData("ProfilePic", ""));
        assertEquals(photo.getName(), new UserServices().getUserProfile(aId, aId, ca()).getAvatar());
    }

    @Test
    public void job38_aFailedUploadIsReportedAndCanBeTriedAgain() throws Exception {
        String event = TestSupport.event("Picnic", TestSupport.PLACE, 2, 2);
        // Two intents cover both upload targets, A's gallery with SOURCE USER and an event through
        // EVENT_ID, and each must report a refusal the same way.
        Intent toGallery = new Intent(RuntimeEnvironment.getApplication(), AddPhotoToProfileActivity.class).putExtra("USER_ID", aId).putExtra("SOURCE", "USER");
        Intent toEvent = new Intent(RuntimeEnvironment.getApplication(), AddPhotoToProfileActivity.class).putExtra("EVENT_ID", event);
        for (Intent intent : new Intent[]{toGallery, toEvent}) {
            AddPhotoToProfileActivity add = Robolectric.buildActivity(AddPhotoToProfileActivity.class, intent).setup().get();
            TestSupport.choosePhoto(add);
            ((TextInputLayout) add.findViewById(R.id.txtPhotoCaption)).getEditText().setText("My portrait");
            ca().saveUserData("TOKEN", "00000"); // the server refuses the upload
            add.findViewById(R.id.btnUploadPhoto).performClick();
            assertTrue(TestSupport.shows(add.getWindow().getDecorView(), add.getString(R.string.photo_not_uploaded)));
            // An enabled button and a running activity mean the user can retry without reopening
            // the screen or choosing the image again.
            assertTrue(add.findViewById(R.id.btnUploadPhoto).isEnabled());
            assertFalse(add.isFinishing());
            use(a);
        }
    }

    @Test
    public void job39_profilePhotoFromTheServerShowsWhenNoneIsSavedHere() throws Exception {
        String photo = upload("Me");
        // The photo id returned by upload gets the same status call that job39_removesProfilePhoto
        // makes before treating a photo as the profile photo, so the server has one while the
        // local name is empty.
        new GalleryServices().updateImageStatus(photo, "2", ca());
        // An empty saved name, read back from storage after a restart (a string of its own).
        ca().saveUserData("ProfilePic", new String(""));
        DashboardActivity d = profileOf(aId);
        // The picture view's tag carries the name of the image it loaded, so it must equal the
        // server image's name.
        assertEquals(gallery(aId).get(0).getName(), d.findViewById(R.id.imgProfilePicture).getTag());
    }

    @Test
    public void job39_removesProfilePhoto() throws Exception {
        upload("Me");
        MyFile photo = gallery(aId).get(0);
        // Sets the server status and stores both the name and the id locally, the state that
        // choosing a profile photo leaves behind.
        new GalleryServices().updateImageStatus(photo.getId().toString(), "2", ca());
        ca().saveUserData("ProfilePic", photo.getName());
        ca().saveUserData("ProfilePicId", photo.getId().toString());

        DashboardActivity d = profileOf(aId);
        // layProfilePicture, which holds the remove control, is visible before removal and must be
        // GONE afterwards.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layProfilePicture).getVisibility());
        d.findViewById(R.id.imgRemoveImageProfile).performClick();
        confirm();
        assertEquals("", ca().getUserData("ProfilePic", ""));
        assertEquals(View.GONE, d.findViewById(R.id.layProfilePicture).getVisibility());
        // After removal the tag holds the placeholder drawable's resource id instead of an image
        // name.
        assertEquals(R.drawable.ic_profile_picture, d.findViewById(R.id.imgProfilePicture).getTag());
        assertNotEquals(photo.getName(), new UserServices().getUserProfile(aId, aId, ca()).getAvatar());
    }

    @Test
    public void job40_browsesGalleries() throws Exception {
        upload("First");
        upload("Second");
        DashboardActivity d = profileOf(aId);
        RecyclerView grid = galleryTab(d);
        // Two uploads plus the add-photo tile at position 0 make 3 items in one's own grid.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the tile at position 0 starts the add-photo screen for the user gallery (SOURCE
        // USER) rather than opening an image.
        Intent add = shadowOf(d).getNextStartedActivity();
        assertEquals(AddPhotoToProfileActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("USER", add.getStringExtra("SOURCE"));

        // The add-photo tile's row shown again for a photo (here one without a status) shows that photo's own tile and position.
        MyFile noStatus = gallery(aId).get(0);
        // The null status is the case under test: the photo's tile must not keep the background
        // that position 0 set.
        noStatus.setStatus(null);
        // A separate adapter over an empty MyFile and the photo lets one holder be bound to
        // positions 0 and 1 in turn, reproducing recycling without scrolling.
        GalleryAdapter own = new GalleryAdapter(d, new ArrayList<>(List.of(new MyFile(), noStatus)), d.getSupportFragmentManager(), aId);
        GalleryAdapter.ViewHolder tile = own.createViewHolder(grid, 0);
        own.bindViewHolder(tile, 0);
        own.bindViewHolder(tile, 1);
        assertNull(tile.itemView.findViewById(R.id.imgGallery).getBackground());
        // After rebinding, the label shows the photo's own position, 1, rather than the tile's.
        assertEquals("1", text(tile.itemView, R.id.txtGalleryPos));

        // B has uploaded nothing in this test, so B's profile must show the empty-gallery text.
        open(d, UserProfileFragment.newInstance(bId));
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtGalleryEmpty).getVisibility());
    }

    @Test
    public void job41_managesOneImage() throws Exception {
        ImageDialog dialog = openUploadedImage();
        View root = dialog.getDialog().getWindow().getDecorView();
        Toolbar toolbar = root.findViewById(R.id.toolbar);

        // performIdentifierAction runs the item's handler as a tap on it would, so no menu needs
        // to be opened.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        ((EditText) root.findViewById(R.id.txtEditCaption)).setText("Lake at dawn");
        root.findViewById(R.id.btnSaveCaption).performClick();
        TestSupport.idle(500);
        assertTrue(TestSupport.shows(root, "Caption saved."));
        assertEquals("Lake at dawn", gallery(aId).get(0).getCaption());

        // Making the image the profile photo must update both the local ProfilePic entry and the
        // server avatar.
        toolbar.getMenu().performIdentifierAction(R.id.action_profile, 0);
        MyFile photo = gallery(aId).get(0);
        assertEquals(photo.getName(), ca().getUserData("ProfilePic", ""));
        assertEquals(photo.getName(), new UserServices().getUserProfile(aId, aId, ca()).getAvatar());

        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Deleting the current profile photo also clears the local ProfilePic, and the gallery
        // ends up empty because this was the only upload.
        confirm();
        assertTrue(gallery(aId).isEmpty());
        assertEquals("", ca().getUserData("ProfilePic", ""));
    }

    @Test
    public void job41_changesTheServerRefusesAreReported() throws Exception {
        ImageDialog dialog = openUploadedImage();
        View root = dialog.getDialog().getWindow().getDecorView();
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // The profile name is read before the token is broken, to show afterwards that the refused
        // profile action changed nothing locally.
        String saved = ca().getUserData("ProfilePic", "");
        ca().saveUserData("TOKEN", "00000"); // the server refuses every change
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        ((EditText) root.findViewById(R.id.txtEditCaption)).setText("Lake at dawn");
        root.findViewById(R.id.btnSaveCaption).performClick();
        TestSupport.idle(500);
        assertTrue(TestSupport.shows(root, dialog.getString(R.string.image_not_saved)));
        toolbar.getMenu().performIdentifierAction(R.id.action_profile, 0);
        assertEquals(saved, ca().getUserData("ProfilePic", ""));
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        // The refused delete must leave the dialog open instead of closing it as a success would.
        assertTrue(dialog.getDialog().isShowing());
        use(a);
    }

    @Test
    public void job41_imageStaysOpenWhenTheScreenIsRecreated() throws Exception {
        upload("Old caption");
        // An ActivityController is used instead of dashboard() so that this same activity can be
        // recreated below.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        open(c.get(), UserProfileFragment.newInstance(aId));
        galleryTab(c.get()).findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.idle(500);
        // recreate destroys and rebuilds the activity. The fragment manager must restore the
        // dialog under its tag, with the caption still as the toolbar title.
        c.recreate();
        TestSupport.idle(500);
        ImageDialog dialog = (ImageDialog) c.get().getSupportFragmentManager().findFragmentByTag(ImageDialog.TAG);
        Toolbar toolbar = dialog.getDialog().getWindow().getDecorView().findViewById(R.id.toolbar);
        assertEquals("Old caption", toolbar.getTitle().toString());
    }

    @Test
    public void job42_ratesAUser() throws Exception {
        DashboardActivity d = profileOf(bId);
        d.findViewById(R.id.layRateUser).performClick();
        TestSupport.idle(500);
        // Stars, then a comment, are asked for; the second message waits for the first, through a collection.
        d.findViewById(R.id.btSubmitRate).performClick();
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.please_rate_user)));
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(4);
        d.findViewById(R.id.btSubmitRate).performClick();
        System.gc();
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.please_write_your_comment)));
        ((TextInputLayout) d.findViewById(R.id.txtRatingComment)).getEditText().setText("Great company");
        d.findViewById(R.id.btSubmitRate).performClick();
        // Long wait for the rating to be saved on the server and the profile to refresh.
        TestSupport.idle(1500);
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), "Thank you. Your rating has been saved."));
        RateResult result = new RateServices().loadUserRateResult(bId, ca());
        assertEquals(1, (int) result.getRateCount());
        // One rating of 4 gives a count of 1 and an average of 4.0.
        assertEquals(4.0, result.getRateAverage(), 0.01);
        // The profile's count label updates to 1 without reopening the profile.
        assertEquals("1", text(d.findViewById(android.R.id.content), R.id.txtRateProfile));
    }

    @Test
    public void job42_ratingNeedsStarsAndAComment() throws Exception {
        DashboardActivity d = profileOf(bId);
        d.findViewById(R.id.layRateUser).performClick();
        TestSupport.idle(500);
        d.findViewById(R.id.btSubmitRate).performClick();
        TestSupport.idle(300);
        // Stars are checked before the comment, so the empty form reports the missing stars first.
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), "Please choose at least one star."));
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(3);
        d.findViewById(R.id.btSubmitRate).performClick();
        TestSupport.idle(300);
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), "Please write a comment."));
        // Neither rejected submit reached the server, so B's count is still 0.
        assertEquals(0, (int) new RateServices().loadUserRateResult(bId, ca()).getRateCount());

        ((Toolbar) d.findViewById(R.id.toolbarRateUser)).getMenu().performIdentifierAction(R.id.action_report, 0);
        Intent report = shadowOf(d).getNextStartedActivity();
        assertEquals(bId, report.getStringExtra("OBJECT_ID"));
    }

    @Test
    public void job42_aRatingThatIsNotSavedIsReported() throws Exception {
        DashboardActivity d = profileOf(bId);
        d.findViewById(R.id.layRateUser).performClick();
        TestSupport.idle(500);
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(4);
        ((TextInputLayout) d.findViewById(R.id.txtRatingComment)).getEditText().setText("Great company");
        ca().saveUserData("TOKEN", "00000"); // the server refuses the rating
        d.findViewById(R.id.btSubmitRate).performClick();
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.rating_not_saved)));
        // After the refusal the rating dialog is still the current fragment rather than being
        // dismissed.
        assertTrue(TestSupport.current(d) instanceof RateUserFragmentDialog);
    }

    @Test
    public void job43_seesAUsersRatings() throws Exception {
        // The first argument is the rated user, as in job36: A rates B with 5.0 before B's profile
        // is opened.
        new RateServices().rateUser(bId, aId, "Very friendly", DateUtils.getNow().toString(), "5.0", ca());
        DashboardActivity d = profileOf(bId);
        // Tapping the count label opens the list of ratings.
        d.findViewById(R.id.txtRateProfile).performClick();
        TestSupport.idle(1000);
        RecyclerView list = d.findViewById(R.id.lsRating);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Arash Amini", text(row, R.id.txtRateUserName));
        assertEquals("Very friendly", text(row, R.id.txtRateComment));
        // A row that showed another rater's photo, shown again for this rating (no photo), shows none of it.
        RecyclerView.ViewHolder again = list.getAdapter().createViewHolder(list, 0);
        Drawable shown = new ColorDrawable();
        ((ImageView) again.itemView.findViewById(R.id.imgRateUserAvatar)).setImageDrawable(shown);
        list.getAdapter().bindViewHolder(again, 0);
        // Binding must replace the stale drawable even though this rater has no photo.
        assertNotSame(shown, ((ImageView) again.itemView.findViewById(R.id.imgRateUserAvatar)).getDrawable());

        row.findViewById(R.id.imgReportRate).performClick();
        // Reporting a rating asks for confirmation first; only after it does the report screen
        // start, with OBJECT_NAME Rate.
        confirm();
        Intent report = shadowOf(d).getNextStartedActivity();
        assertEquals("Rate", report.getStringExtra("OBJECT_NAME"));
    }

    @Test
    public void job44_reportsAUser() throws Exception {
        DashboardActivity d = profileOf(bId);
        // Reporting a profile also asks for confirmation before the report screen starts.
        d.findViewById(R.id.imgReportProfile).performClick();
        confirm();
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(ReportViolationActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records the started intent, so the report activity is built from it to
        // fill and send the form.
        ReportViolationActivity r = Robolectric.buildActivity(ReportViolationActivity.class, intent).setup().get();
        // The chosen reason must reach the backend as REASON=Inappropriate user picture.
        r.findViewById(R.id.rbRepUserPicture).performClick();
        ((EditText) r.findViewById(R.id.txtRepDetails)).setText("Not a real photo");
        r.findViewById(R.id.btnSendReportViolation).performClick();
        TestSupport.idle(1000);
        // The stand-in logs each report it receives as "report #n {KEY=value, ...}".
        assertTrue(Files.readAllLines(Paths.get(System.getProperty("stubs.dir", "/tmp/hamro-stubs"), "backend.log")).stream()
                .anyMatch(l -> l.matches(".*report #.*[{ ]OBJECT_ID=" + bId + "[,}].*") && l.matches(".*[{ ]USER_ID=" + aId + "[,}].*")
                        && l.contains("OBJECT_NAME=USER") && l.contains("REASON=Inappropriate user picture") && l.contains("DETAILS=Not a real photo")));
    }

    @Test
    public void job45_reportNeedsAReason() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportViolationActivity.class)
                .putExtra("OBJECT_ID", bId).putExtra("OBJECT_NAME", "USER");
        ReportViolationActivity r = Robolectric.buildActivity(ReportViolationActivity.class, intent).setup().get();
        // No reason is chosen yet, so the submit must be rejected.
        r.findViewById(R.id.btnSendReportViolation).performClick();
        // The missing-reason error is set on the rbRepProfileInformation button, and the screen
        // must stay open.
        assertEquals("Please choose a reason.", String.valueOf(((android.widget.RadioButton) r.findViewById(R.id.rbRepProfileInformation)).getError()));
        assertFalse(r.isFinishing());

        // Offline, a report is not taken as submitted; the user is asked to connect.
        shadowOf((ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        r.findViewById(R.id.rbRepUserPicture).performClick();
        r.findViewById(R.id.btnSendReportViolation).performClick();
        assertTrue(TestSupport.shows(r.getWindow().getDecorView(), r.getString(R.string.check_internet_connection)));
        // No dialog at all has been shown, so nothing confirmed the report as sent.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
