/* Stand-in for the support library's cursor adapter (android.support.v4.widget.CursorAdapter): hands on to android.widget.CursorAdapter. */
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorAdapter extends android.widget.CursorAdapter {
	@SuppressWarnings("deprecation")
	public CursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
	}
}
