/* Stand-in for the support library's fragment manager (shrunk name android.support.v4.app.h): hands on to android.app.FragmentManager. */
package android.support.v4.app;

import android.app.FragmentManager;

@SuppressWarnings("deprecation")
public class h {
	final FragmentManager manager;

	public h(FragmentManager manager) {
		this.manager = manager;
	}

	/** Begins a transaction. */
	public k a() {
		return new k(manager.beginTransaction());
	}

	/** The fragment with this id (from a layout or a container), or null. */
	public android.app.Fragment a(int id) {
		return manager.findFragmentById(id);
	}
}
