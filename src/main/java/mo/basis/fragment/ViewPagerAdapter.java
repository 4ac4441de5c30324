/*
 * Pager adapter whose pages are plain Views taken from a list: instantiateItem adds the view for a
 * position to the pager and returns that same view as the page key, which isViewFromObject then
 * matches by identity.
 */
package mo.basis.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	@Override
	public void destroyItem(View v, int position, Object object) {
		((ViewPager) v).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// The default keeps every page at its position, so notifyDataSetChanged does not rebuild
		// pages that already exist.
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
