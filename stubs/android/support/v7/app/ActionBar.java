/* Stand-in for the support library's action bar (android.support.v7.app.ActionBar), with its tab and tab listener: hands on to android.app.ActionBar. */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class ActionBar {
	final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		bar.setDisplayShowCustomEnabled(showCustom);
	}

	public void setBackgroundDrawable(Drawable background) {
		bar.setBackgroundDrawable(background);
	}

	public void setIcon(int iconResId) {
		bar.setIcon(iconResId);
	}

	/** Inflates the layout as the bar's custom view. */
	public void setCustomView(int layoutResId) {
		bar.setCustomView(layoutResId);
	}

	public View getCustomView() {
		return bar.getCustomView();
	}

	/** 2 is tab navigation. */
	@SuppressWarnings("deprecation")
	public void setNavigationMode(int mode) {
		bar.setNavigationMode(mode);
	}

	@SuppressWarnings("deprecation")
	public Tab newTab() {
		return new Tab(bar.newTab());
	}

	@SuppressWarnings("deprecation")
	public void addTab(Tab tab) {
		bar.addTab(tab.tab);
	}

	@SuppressWarnings("deprecation")
	public void setSelectedNavigationItem(int position) {
		bar.setSelectedNavigationItem(position);
	}

	/** The wrapper kept as the tab's tag, so every callback gets the same one. */
	@SuppressWarnings("deprecation")
	static Tab wrapperOf(android.app.ActionBar.Tab tab) {
		Object tag = tab.getTag();
		if(tag instanceof Tab)
			return (Tab) tag;
		return new Tab(tab);
	}

	@SuppressWarnings("deprecation")
	public static class Tab {
		final android.app.ActionBar.Tab tab;

		Tab(android.app.ActionBar.Tab tab) {
			this.tab = tab;
			tab.setTag(this);
		}

		public Tab setText(int textResId) {
			tab.setText(textResId);
			return this;
		}

		public Tab setTabListener(final TabListener listener) {
			tab.setTabListener(new android.app.ActionBar.TabListener() {
				@Override
				public void onTabSelected(android.app.ActionBar.Tab selected, android.app.FragmentTransaction ft) {
					listener.onTabSelected(wrapperOf(selected), ft == null ? null : new FragmentTransaction(ft));
				}

				@Override
				public void onTabUnselected(android.app.ActionBar.Tab unselected, android.app.FragmentTransaction ft) {
					listener.onTabUnselected(wrapperOf(unselected), ft == null ? null : new FragmentTransaction(ft));
				}

				@Override
				public void onTabReselected(android.app.ActionBar.Tab reselected, android.app.FragmentTransaction ft) {
					listener.onTabReselected(wrapperOf(reselected), ft == null ? null : new FragmentTransaction(ft));
				}
			});
			return this;
		}

		/** The tab's position in the bar, or -1 when it is not in it. */
		public int getPosition() {
			return tab.getPosition();
		}
	}

	public interface TabListener {
		void onTabSelected(Tab tab, FragmentTransaction transaction);

		void onTabUnselected(Tab tab, FragmentTransaction transaction);

		void onTabReselected(Tab tab, FragmentTransaction transaction);
	}
}
