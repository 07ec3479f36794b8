/*
 * Pager adapter over a fixed list of three detail tabs, created once in the constructor in the
 * order device info, connectivity, log. Each position maps directly to a list index, so getItem
 * always returns the same fragment instance.
 */
package com.sollavo.mobile_manager.ui.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sollavo.mobile_manager.ui.fragments.detailslist.ConnectivityFragment;
import com.sollavo.mobile_manager.ui.fragments.detailslist.DeviceInfoFragment;
import com.sollavo.mobile_manager.ui.fragments.detailslist.LogFragment;

import java.util.ArrayList;
import java.util.List;

public class DetailsPagerAdapter extends FragmentPagerAdapter {
	
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public DetailsPagerAdapter(FragmentManager fm) {
		super(fm);
		fragments.add(new DeviceInfoFragment());
		fragments.add(new ConnectivityFragment());
		fragments.add(new LogFragment());
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	// The connectivity tab is shown first
	public int getStartPosition() {
		// Index 1 is ConnectivityFragment because of the constructor's add order; reordering those
		// adds means changing this value too.
		return 1;
	}
}
