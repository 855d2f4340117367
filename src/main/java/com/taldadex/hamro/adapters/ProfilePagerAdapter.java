/*
 * Supplies the two pages of a profile screen to a ViewPager2, an about page and a gallery page,
 * both built for the user id given to the constructor. Tab titles are picked by the device
 * language.
 */
package com.taldadex.hamro.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.taldadex.hamro.GalleryFragment;
import com.taldadex.hamro.ViewProfileAboutFragment;

import java.util.Locale;

public class ProfilePagerAdapter extends FragmentStateAdapter {
    private final String[] tabTitles = new String[]{"Personal Information", "Gallery"};
    private final String[] tabTitlesFa = new String[]{"اطلاعات شخصی", "گالری"};
    private final int numOfTabs;
    private final String userId;

    public ProfilePagerAdapter(FragmentManager fm, Lifecycle lifecycle, String userId, int numOfTabs) {
        super(fm, lifecycle);
        this.numOfTabs = numOfTabs;
        this.userId = userId;
    }

    /**
     * Titles come from the Persian array when the default language code contains "fa", and from
     * the English array otherwise. Both arrays have two entries, so position 0 is the about tab
     * and 1 the gallery tab.
     */
    public CharSequence getPageTitle(int position) {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (lang.contains("fa")) {
            return tabTitlesFa[position];
        }
        return tabTitles[position];
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return ViewProfileAboutFragment.newInstance(this.userId);
            case 1:
                return GalleryFragment.newInstance(this.userId);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The page count is the number passed to the constructor, not the length of the title
        // arrays.
        return numOfTabs;
    }
}
