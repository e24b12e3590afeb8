/*
 * Serves ViewPager pages from fragments and titles added in pairs; a position indexes both lists,
 * so addFragment keeps them the same length.
 */
package ir.telnono.tourismagency.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs: one fragment per category, titled for the TabLayout.
 */
public class CategoryAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();

    public CategoryAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The fragment and its title go in at the same index, which is where the pager reads them by
     * position.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }
}
