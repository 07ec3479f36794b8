/* Stand-in for the support library's action-bar activity (shrunk name android.support.v7.a.b): hands on to android.app.Activity. */
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.h;

@SuppressWarnings("deprecation")
public class b extends Activity {
	private h fragments;
	private a actionBar;

	/** The activity's fragment manager. */
	public h e() {
		if(fragments == null)
			fragments = new h(getFragmentManager());
		return fragments;
	}

	/** The activity's action bar, or null when the window has none. */
	public a f() {
		ActionBar bar = getActionBar();
		if(bar == null)
			return null;
		if(actionBar == null || actionBar.bar != bar)
			actionBar = new a(bar);
		return actionBar;
	}

	/** Rebuilds the options menu. */
	public void c() {
		invalidateOptionsMenu();
	}
}
