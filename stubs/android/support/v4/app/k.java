/* Stand-in for the support library's fragment transaction (shrunk name android.support.v4.app.k): hands on to android.app.FragmentTransaction. */
package android.support.v4.app;

import android.app.FragmentTransaction;

@SuppressWarnings("deprecation")
public class k {
	final FragmentTransaction transaction;

	public k(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/** Removes the fragment. */
	public k a(android.app.Fragment fragment) {
		transaction.remove(fragment);
		return this;
	}
}
