/* Stand-in for the support library's dialog fragment (android.support.v4.app.DialogFragment): hands on to android.app.DialogFragment. */
package android.support.v4.app;

/**
 * Unlike the library, where DialogFragment extends its own Fragment, this one extends the
 * framework class, so it is not a support Fragment.
 */
@SuppressWarnings("deprecation")
public class DialogFragment extends android.app.DialogFragment {
	/** Adds this fragment under the tag in the transaction and commits it. */
	public int show(FragmentTransaction transaction, String tag) {
		return show(transaction.transaction, tag);
	}
}
