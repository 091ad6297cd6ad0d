/*
 * Adapts a fixed list of fragments to a ViewPager. The page count is the list size and page i is
 * element i of the list.
 */
package com.example.postsir;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given fragments in their list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public FragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Position must lie in 0..size-1, since List.get throws IndexOutOfBoundsException
        // otherwise.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
