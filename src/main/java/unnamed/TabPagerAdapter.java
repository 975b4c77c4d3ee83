/*
 * Serves a fixed list of fragments and titles to a ViewPager, one page per index. A page's
 * fragment is shown when instantiated and only hidden when the pager releases it, so pages keep
 * their views and state. Both lists are held by reference, and titles needs an entry for every
 * fragment index.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.titles = titles;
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
    public Object instantiateItem(ViewGroup container, int position) {

        // super reuses the fragment already added to the manager, and show undoes an earlier hide
        // from destroyItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentManager.beginTransaction().show(fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Hides the page's fragment instead of destroying it.
        Fragment fragment = fragments.get(position);
        // Skipping super keeps the fragment attached. commitAllowingStateLoss lets the hide go
        // through even after the host has saved its state.
        fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


}
