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

import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.adapters.CommentsAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the comment and memorial tests. */
final class Screens {

    private Screens() {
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
        TestSupport.idle(50);
        return d;
    }

    /** Writes a comment in the comments screen and waits until the server has given it its id. */
    static void writeComment(Activity d, String text) throws Exception {
        TextInputLayout lay = d.findViewById(R.id.laySendComment);
        lay.getEditText().setText(text);
        lay.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        RecyclerView rv = list(d, R.id.lsvEventComments);
        TestSupport.until(() -> text.isEmpty() || rv.getAdapter() != null && ((CommentsAdapter) rv.getAdapter()).comments.stream()
                .noneMatch(c -> Long.valueOf(-1).equals(c.getEvent_comment_id())));
        TestSupport.idle(50);
    }

    /** The comment texts shown, once there are this many. */
    static List<String> comments(Activity d, int count) throws Exception {
        RecyclerView rv = list(d, R.id.lsvEventComments);
        TestSupport.until(() -> rv.getAdapter() != null && rv.getChildCount() == count);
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
