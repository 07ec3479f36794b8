/*
 * Exposes the shared profile cache, preference store and profile notifier to any code that holds
 * the provider.
 */
package com.sollavo.mobile_manager;

import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.common.ProfileNotifier;

public interface ComponentProvider {
	ProfileCache getProfileCache();
	PreferenceStore getPreferenceStore();
	ProfileNotifier getProfileNotifier();
}
