/* Stand-in for the support library's action bar (shrunk name android.support.v7.a.a), with its tab (a.d) and tab listener (a.e): hands on to android.app.ActionBar. */
package android.support.v7.a;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.support.v4.app.k;
import android.view.View;

public class a {
	final ActionBar bar;

	a(ActionBar bar) {
		this.bar = bar;
	}

	/** Shows or hides the "up" arrow on the home icon. */
	public void a(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** Shows or hides the custom view. */
	public void b(boolean showCustom) {
		bar.setDisplayShowCustomEnabled(showCustom);
	}

	public void a(Drawable background) {
		bar.setBackgroundDrawable(background);
	}

	public void b(int iconResId) {
		bar.setIcon(iconResId);
	}

	/** Inflates the layout as the bar's custom view. */
	public void a(int layoutResId) {
		bar.setCustomView(layoutResId);
	}

	public View a() {
		return bar.getCustomView();
	}

	/** 2 is tab navigation. */
	@SuppressWarnings("deprecation")
	public void d(int mode) {
		bar.setNavigationMode(mode);
	}

	@SuppressWarnings("deprecation")
	public d c() {
		return new d(bar.newTab());
	}

	@SuppressWarnings("deprecation")
	public void a(d tab) {
		bar.addTab(tab.tab);
	}

	@SuppressWarnings("deprecation")
	public void c(int position) {
		bar.setSelectedNavigationItem(position);
	}

	/** The wrapper kept as the tab's tag, so every callback gets the same one. */
	@SuppressWarnings("deprecation")
	static d wrapperOf(ActionBar.Tab tab) {
		Object tag = tab.getTag();
		if(tag instanceof d)
			return (d) tag;
		return new d(tab);
	}

	/** An action bar tab. */
	@SuppressWarnings("deprecation")
	public static class d {
		final ActionBar.Tab tab;

		d(ActionBar.Tab tab) {
			this.tab = tab;
			tab.setTag(this);
		}

		public d a(int textResId) {
			tab.setText(textResId);
			return this;
		}

		public d a(final e listener) {
			tab.setTabListener(new ActionBar.TabListener() {
				@Override
				public void onTabSelected(ActionBar.Tab selected, FragmentTransaction ft) {
					listener.a(wrapperOf(selected), ft == null ? null : new k(ft));
				}

				@Override
				public void onTabUnselected(ActionBar.Tab unselected, FragmentTransaction ft) {
					listener.b(wrapperOf(unselected), ft == null ? null : new k(ft));
				}

				@Override
				public void onTabReselected(ActionBar.Tab reselected, FragmentTransaction ft) {
					listener.c(wrapperOf(reselected), ft == null ? null : new k(ft));
				}
			});
			return this;
		}

		/** The tab's position in the bar, or -1 when it is not in it. */
		public int a() {
			return tab.getPosition();
		}
	}

	/** Tab listener. */
	public interface e {
		/** Tab selected. */
		void a(d tab, k transaction);

		/** Tab unselected. */
		void b(d tab, k transaction);

		/** Tab reselected. */
		void c(d tab, k transaction);
	}
}
