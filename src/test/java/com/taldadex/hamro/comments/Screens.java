package com.taldadex.hamro.comments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.adapters.CommentsAdapter;
import com.taldadex.hamro.services.EventServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Steps shared by the comment and memorial tests. */
final class Screens {

    private Screens() {
    }

    /** An event of the signed-in user, sent as CreateEventFragment sends it, starting (and ending) days from today. */
    static String createEvent(String owner, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        String date = new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
        String location = "{\"name\":\"Laleh Park\",\"address_compact\":\"Tehran\",\"postal_address\":\"Tehran, Laleh Park\","
                + "\"geom\":{\"type\":\"Point\",\"coordinates\":[51.39,35.71]}}";
        return new EventServices().CreateEvent(owner, "Picnic in the park", location, "Bring tea", date, date, "10:00",
                null, "false", 0, null, 0, "false", new CommonActivity(RuntimeEnvironment.getApplication()));
    }

    /**
     * Signs another user in. The Dashboard sets the default locale to fa, whose digits would end
     * up in TestSupport's phone numbers, so the test's own locale comes back first.
     */
    static String signIn(String first, String last, String location) throws Exception {
        Locale.setDefault(Locale.US);
        return TestSupport.signIn(first, last, location);
    }

    /** The next activity started with this class or (for choosers) this action, skipping others such as permission requests. */
    static Intent started(Activity a, String classOrAction) {
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity())
            if (classOrAction.equals(i.getAction()) || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))
                return i;
        throw new AssertionError("not started: " + classOrAction);
    }

    /** The Dashboard opened on one screen of an event, as a notification opens it. */
    static DashboardActivity dashboard(String fragment, String eventId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        intent.putExtra("FRAGMENT", fragment);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("EVENT_NAME", "Picnic in the park");
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        idle(50);
        return d;
    }

    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) idle(20);
    }

    /** Writes a comment in the comments screen and waits until the server has given it its id. */
    static void writeComment(Activity d, String text) throws Exception {
        TextInputLayout lay = d.findViewById(R.id.laySendComment);
        lay.getEditText().setText(text);
        lay.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        RecyclerView rv = list(d, R.id.lsvEventComments);
        until(() -> text.isEmpty() || rv.getAdapter() != null && ((CommentsAdapter) rv.getAdapter()).comments.stream()
                .noneMatch(c -> Long.valueOf(-1).equals(c.getEvent_comment_id())));
        idle(50);
    }

    /** The comment texts shown, once there are this many. */
    static List<String> comments(Activity d, int count) throws Exception {
        RecyclerView rv = list(d, R.id.lsvEventComments);
        until(() -> rv.getAdapter() != null && rv.getChildCount() == count);
        return column(rv, R.id.txtUserComment);
    }

    /** The list with this id in the screen on top. */
    static RecyclerView list(Activity a, int id) {
        List<View> all = new ArrayList<>();
        find(a.getWindow().getDecorView(), id, all);
        return (RecyclerView) all.get(all.size() - 1);
    }

    /** The text of one view in every shown row. */
    static List<String> column(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /** Texts of the snackbars in the activity's window. */
    static List<String> snackbars(Activity a) {
        List<View> all = new ArrayList<>();
        find(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, all);
        List<String> out = new ArrayList<>();
        for (View v : all) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The item list of the popup menu last shown (popups are windows of their own). */
    static ListView popup() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> lists = new ArrayList<>();
        for (Object root : (List<?>) views.get(global)) findLists((View) root, lists);
        return (ListView) lists.get(lists.size() - 1);
    }

    static List<String> popupItems() throws Exception {
        ListView menu = popup();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) out.add(menu.getAdapter().getItem(i).toString());
        return out;
    }

    static void pickPopupItem(String title) throws Exception {
        ListView menu = popup();
        int i = popupItems().indexOf(title);
        menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
    }

    private static void findLists(View v, List<View> out) {
        if (v instanceof ListView) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findLists(((ViewGroup) v).getChildAt(i), out);
    }

    private static void find(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
    }
}
