/* Stand-in for the support library's view pager (android.support.v4.view.ViewPager): an android.widget.FrameLayout that shows one page fragment at a time through the adapter's android.app.FragmentManager; no swiping. */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.j;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
	private j adapter;
	private int currentItem;
	private f listener;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the adapter and shows its page for the current item. */
	public void setAdapter(j adapter) {
		this.adapter = adapter;
		if(adapter != null && adapter.b() > 0) {
			if(currentItem >= adapter.b())
				currentItem = adapter.b() - 1;
			showPage(currentItem);
		}
	}

	/** Shows the page at item; the listener hears of it when the item changes. */
	public void setCurrentItem(int item) {
		if(item < 0)
			item = 0;
		if(adapter != null && adapter.b() > 0) {
			if(item >= adapter.b())
				item = adapter.b() - 1;
			showPage(item);
		}

		boolean changed = item != currentItem;
		currentItem = item;
		if(changed && listener != null)
			listener.a(item);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setOnPageChangeListener(f listener) {
		this.listener = listener;
	}

	private void showPage(int item) {
		if(getId() == View.NO_ID)
			setId(View.generateViewId());
		adapter.showPage(getId(), item);
	}

	/** Page change listener. */
	public interface f {
		/** Page selected. */
		void a(int position);

		/** Page scrolled. */
		void a(int position, float positionOffset, int positionOffsetPixels);

		/** Scroll state changed. */
		void b(int state);
	}
}
