/* Stand-in for the support library's fragment pager adapter (android.support.v4.app.FragmentPagerAdapter): pages are fragments placed through android.app.FragmentManager. */
package android.support.v4.app;

@SuppressWarnings("deprecation")
public abstract class FragmentPagerAdapter {
	final FragmentManager manager;

	public FragmentPagerAdapter(FragmentManager manager) {
		this.manager = manager;
	}

	public abstract Fragment getItem(int position);

	public abstract int getCount();

	/**
	 * For ViewPager: makes the page at position the only one shown in the container, adding its
	 * fragment the first time, and runs the transaction at once. A page fragment the framework
	 * restored after a recreation is found again by its tag and used instead of a new one.
	 */
	public void showPage(int containerId, int position) {
		android.app.FragmentManager fragments = manager.manager;
		android.app.FragmentTransaction transaction = fragments.beginTransaction();
		int count = getCount();

		for(int i = 0; i < count; i++) {
			// Tags are pager:<container>:<position>, unlike the library's android:switcher:<view
			// id>:<item id>.
			String tag = "pager:" + containerId + ":" + i;
			android.app.Fragment page = fragments.findFragmentByTag(tag);

			if(i == position) {
				if(page == null)
					transaction.add(containerId, getItem(i), tag);
				else
					transaction.show(page);
			} else if(page != null) {
				transaction.hide(page);
			}
		}

		transaction.commitNowAllowingStateLoss();
	}
}
