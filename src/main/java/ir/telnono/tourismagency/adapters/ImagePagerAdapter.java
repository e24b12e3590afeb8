package ir.telnono.tourismagency.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import bejo.woo.Res.ProductModels.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * One image fragment per page. A state adapter: pages are found by position, not by a tag made
 * from the pager's id, so several pagers (sliders in list rows) can share one FragmentManager.
 * Page titles are empty; a TabLayout shows them as dots.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();

    public ImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The fragment already holds the image URL, so only the fragment is kept.
     */
    public void addFragment(Fragment fragment, Image image) {
        mFragments.add(fragment);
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
        return "";
    }
}
