/* Stand-in for the support library's fragment pager adapter (shrunk name android.support.v4.app.j): pages are fragments placed through android.app.FragmentManager. */
package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

@SuppressWarnings("deprecation")
public abstract class j {
	final h manager;

	public j(h manager) {
		this.manager = manager;
	}

	/** The page's fragment. */
	public abstract Fragment a(int position);

	/** The number of pages. */
	public abstract int b();

	/**
	 * For ViewPager: makes the page at position the only one shown in the container, adding its
	 * fragment the first time, and runs the transaction at once. A page fragment the framework
	 * restored after a recreation is found again by its tag and used instead of a new one.
	 */
	public void showPage(int containerId, int position) {
		FragmentManager fragments = manager.manager;
		FragmentTransaction transaction = fragments.beginTransaction();
		int count = b();

		for(int i = 0; i < count; i++) {
			String tag = "pager:" + containerId + ":" + i;
			android.app.Fragment page = fragments.findFragmentByTag(tag);

			if(i == position) {
				if(page == null)
					transaction.add(containerId, a(i), tag);
				else
					transaction.show(page);
			} else if(page != null) {
				transaction.hide(page);
			}
		}

		transaction.commitNowAllowingStateLoss();
	}
}
