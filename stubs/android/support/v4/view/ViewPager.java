/* Stand-in for the support library's view pager (android.support.v4.view.ViewPager): an android.widget.FrameLayout that shows one page fragment at a time through the adapter's android.app.FragmentManager; no swiping. */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
	private FragmentPagerAdapter adapter;
	private int currentItem;
	private OnPageChangeListener listener;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the adapter and shows its page for the current item. */
	public void setAdapter(FragmentPagerAdapter adapter) {
		this.adapter = adapter;
		if(adapter != null && adapter.getCount() > 0) {
			if(currentItem >= adapter.getCount())
				currentItem = adapter.getCount() - 1;
			showPage(currentItem);
		}
	}

	/** Shows the page at item; the listener hears of it when the item changes. */
	public void setCurrentItem(int item) {
		if(item < 0)
			item = 0;
		if(adapter != null && adapter.getCount() > 0) {
			if(item >= adapter.getCount())
				item = adapter.getCount() - 1;
			showPage(item);
		}

		// With no adapter the item is still stored and the listener told, where the library
		// ignores the call; onPageScrolled and onPageScrollStateChanged are never called here.
		boolean changed = item != currentItem;
		currentItem = item;
		if(changed && listener != null)
			listener.onPageSelected(item);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void showPage(int item) {
		// An id is generated when missing, where the library's FragmentPagerAdapter throws
		// IllegalStateException.
		if(getId() == View.NO_ID)
			setId(View.generateViewId());
		adapter.showPage(getId(), item);
	}

	public interface OnPageChangeListener {
		void onPageSelected(int position);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);
	}
}
