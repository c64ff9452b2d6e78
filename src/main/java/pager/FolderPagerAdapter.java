package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager adapter over views made by the caller: page i shows views[i] under titles[i]. Each page's
 * key is its view, so isViewFromObject compares by identity.
 */
public class FolderPagerAdapter extends PagerAdapter {
    int pageCount;
    String[] pageTitles;
    View[] pageViews;

    public FolderPagerAdapter(int pages, String[] titles, View[] views) {
        this.pageCount = pages;
        this.pageTitles = titles;
        this.pageViews = views;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews[position];
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
