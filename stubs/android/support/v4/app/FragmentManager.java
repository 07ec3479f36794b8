/* Stand-in for the support library's fragment manager (android.support.v4.app.FragmentManager): hands on to android.app.FragmentManager. */
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentManager {
	final android.app.FragmentManager manager;

	public FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(manager.beginTransaction());
	}

	/** The fragment with this id (from a layout or a container), or null. */
	public android.app.Fragment findFragmentById(int id) {
		// Returns a framework fragment, where the library's method returns a support Fragment.
		return manager.findFragmentById(id);
	}
}
