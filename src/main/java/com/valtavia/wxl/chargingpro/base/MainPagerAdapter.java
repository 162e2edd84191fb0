/*
 * Feeds the main view pager four pages and asks FragmentFactory for a new fragment for each
 * position. As a state pager adapter it lets the fragment manager destroy and recreate pages, so
 * getItem can run again for the same position.
 */
package com.valtavia.wxl.chargingpro.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private String type;

    public MainPagerAdapter(@NonNull FragmentManager fm, String type) {
        super(fm);
        this.type = type;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return FragmentFactory.createForMain(position, type);
    }

    @Override
    public int getCount() {
        // Must match the positions FragmentFactory handles, because a count above 4 would make
        // getItem return null for the extra pages.
        return 4;
    }
}
