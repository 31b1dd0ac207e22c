package com.cyrevik.app.ui.forum;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyrevik.app.domain.Channel;

import java.util.List;

/**
 * One page per channel, titled with the channel's name. Both lists are the caller's own: it adds,
 * removes and renames channels in place and then calls notifyDataSetChanged, so every page is
 * rebuilt from the lists as they are then.
 */
public class ForumPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;
    private final List<Channel> channels;

    public ForumPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<Channel> channels) {
        super(fm);
        this.fragments = fragments;
        this.channels = channels;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).Title;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
