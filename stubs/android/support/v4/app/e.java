/* Stand-in for the support library's dialog fragment (shrunk name android.support.v4.app.e): hands on to android.app.DialogFragment. */
package android.support.v4.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public class e extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return a(savedInstanceState);
	}

	/** Creates the dialog; subclasses override this. */
	public Dialog a(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	/** Adds this fragment under the tag in the transaction and commits it. */
	public int a(k transaction, String tag) {
		return show(transaction.transaction, tag);
	}
}
