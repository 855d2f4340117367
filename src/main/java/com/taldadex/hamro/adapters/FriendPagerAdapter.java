/*
 * Supplies the two pages of a ViewPager2 friends screen: position 0 builds a FriendsFragment and
 * position 1 builds a FriendRequestsFragment, each created for the same id passed to the
 * constructor. The page count comes from the constructor, and getPageTitle picks Farsi or English
 * titles from the device's default language.
 */
package com.taldadex.hamro.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.taldadex.hamro.FriendRequestsFragment;
import com.taldadex.hamro.FriendsFragment;

import java.util.Locale;

public class FriendPagerAdapter extends FragmentStateAdapter {

    private final String myjoombleId;
    private final int numOfTabs;
    private final String tabTitles[] = new String[] { "Friends", "Friend Requests" };
    private final String tabTitlesFa[] = new String[] { "دوستان", "درخواست دوستی"};

    /**
     * The position indexes the two-element title arrays directly, so only 0 and 1 have titles; a
     * language code containing "fa" selects the Farsi array.
     */
    public CharSequence getPageTitle(int position) {

        Boolean loadFarsi = false;
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if(lang.contains("fa"))
            loadFarsi = true;
        if(loadFarsi)
            return tabTitlesFa[position];
        return tabTitles[position];
    }
    public FriendPagerAdapter(FragmentManager fm, Lifecycle lc, int NumOfTabs , String myjoombleId) {
        super(fm, lc);
        // Returned unchanged by getItemCount, so this value decides how many positions
        // createFragment is asked for.
        this.numOfTabs = NumOfTabs;
        this.myjoombleId = myjoombleId;
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return FriendsFragment.newInstance(myjoombleId);
            case 1:
                return FriendRequestsFragment.newInstance(myjoombleId);

            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return numOfTabs;
    }
}
