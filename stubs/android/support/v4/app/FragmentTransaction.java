/* Stand-in for the support library's fragment transaction (android.support.v4.app.FragmentTransaction): hands on to android.app.FragmentTransaction. */
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {
	final android.app.FragmentTransaction transaction;

	public FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	public FragmentTransaction remove(android.app.Fragment fragment) {
		transaction.remove(fragment);
		return this;
	}
}
