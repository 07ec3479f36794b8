/* Stand-in for the support library's action-bar activity (android.support.v7.app.ActionBarActivity): hands on to android.app.Activity. */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

@SuppressWarnings("deprecation")
public class ActionBarActivity extends Activity {
	private FragmentManager fragments;
	private ActionBar actionBar;

	public FragmentManager getSupportFragmentManager() {
		if(fragments == null)
			fragments = new FragmentManager(getFragmentManager());
		return fragments;
	}

	/** The activity's action bar, or null when the window has none. */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		if(bar == null)
			return null;
		if(actionBar == null || actionBar.bar != bar)
			actionBar = new ActionBar(bar);
		return actionBar;
	}

	/** Rebuilds the options menu. */
	public void supportInvalidateOptionsMenu() {
		invalidateOptionsMenu();
	}
}
