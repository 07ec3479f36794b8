/* Stand-in for the support library's notification helper (shrunk name android.support.v4.app.q) and its builder (q.d): hands on to android.app.Notification.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class q {
	/** Notification builder. */
	public static class d {
		private final Notification.Builder builder;

		@SuppressWarnings("deprecation")
		public d(Context context) {
			builder = new Notification.Builder(context);
		}

		/** Small icon. */
		public d a(int iconResId) {
			builder.setSmallIcon(iconResId);
			return this;
		}

		/** Intent sent when the notification is tapped. */
		public d a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** Large icon. */
		public d a(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		/** Title. */
		public d a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** Text. */
		public d b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** Builds the notification. */
		public Notification a() {
			return builder.build();
		}
	}
}
