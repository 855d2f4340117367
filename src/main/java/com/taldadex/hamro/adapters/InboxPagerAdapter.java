/*
 * Supplies the two inbox pages for a ViewPager2: position 0 is the chat inbox and position 1 is
 * the events inbox, both built for userId. The caller sets the page count. Titles come from the
 * English or Persian array, chosen by the default language.
 */
package com.taldadex.hamro.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.taldadex.hamro.ChatInboxFragment;
import com.taldadex.hamro.EventsInboxFragment;

import java.util.Locale;

public class InboxPagerAdapter extends FragmentStateAdapter {

    private final String[] tabTitles = new String[]{"Friends", "Events",};
    private final String[] tabTitlesFa = new String[]{"دوستان", "رویدادها",};

    /**
     * Set by the caller, but only positions 0 and 1 produce a fragment.
     */
    private final int numOfTabs;

    private final String userId;

    public InboxPagerAdapter(FragmentManager fm, Lifecycle lifecycle, String userId, int numOfTabs) {
        super(fm, lifecycle);
        this.numOfTabs = numOfTabs;
        this.userId = userId;
    }

    public CharSequence getPageTitle(int position) {
        // A default language containing "fa" selects the Persian titles. Either way, position
        // indexes a two-entry array.
        Boolean isPersian = Locale.getDefault().getLanguage().toLowerCase().contains("fa");
        if (isPersian) {
            return tabTitlesFa[position];
        } else {
            return tabTitles[position];
        }
    }

    @Override
    public Fragment createFragment(int position) {
        // Each page gets a new fragment instance for userId.
        switch (position) {
            case 0:
                return ChatInboxFragment.newInstance(userId);
            case 1:
                return EventsInboxFragment.newInstance(userId);
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return numOfTabs;
    }
}
