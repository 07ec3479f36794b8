/*
 * Tab fragment that is also the ProfileViewFactory that ProfileCache's list adapter calls to build
 * rows; each row is delegated to an ExchangeProfileViewFactory. The cache reference, view factory
 * and adapter are all obtained in onResume. The adapter is handed back with releaseAdapter in
 * onPause, so the list gets a new adapter each time the tab resumes.
 */
package com.sollavo.mobile_manager.ui.fragments.detailslist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.ComponentProvider;
import com.sollavo.mobile_manager.profilecache.ProfileCache;
import com.sollavo.mobile_manager.profilecache.ProfileStatus;
import com.sollavo.mobile_manager.profilecache.ProfileViewFactory;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.ui.common.ExchangeProfileViewFactory;

/**
 * This fragment lists the device configuration profiles from
 * {@link ProfileCache}.
 */
public class ConnectivityFragment extends Fragment implements ProfileViewFactory {
    private ProfileCache profileStore;
    private ListView listView;
    private ExchangeProfileViewFactory exchangeViewFactory;

    @Override
    public View createView(Context context, ViewGroup parent, Profile profile,
                           String profileClassName, ProfileStatus status) {
        // Null means the class name is not an Exchange profile, and null is returned to the
        // adapter unchanged.
        View itemView = exchangeViewFactory.createView(parent,
                profileClassName);
        if (itemView != null) {
            // New rows are bound at once so they show profile data on first display.
            return exchangeViewFactory.bindView(itemView, profile,
                    profileClassName, status);
        } else {
            return null;
        }
    }

    @Override
    public void bindView(View itemView, Context context, Profile profile,
                         String profileClassName, ProfileStatus status) {
        // Called for reused rows; for a non-Exchange class name the delegate does nothing.
        exchangeViewFactory.bindView(itemView, profile, profileClassName, status);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connectivity, container,
                false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onResume having set profileStore and listView; the adapter obtained there is
        // returned to the cache here.
        profileStore.releaseAdapter(listView.getAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        profileStore = ((ComponentProvider) getActivity()
                .getApplicationContext()).getProfileCache();
        // Recreated on each resume, so the email-app check inside it is re-evaluated.
        exchangeViewFactory = new ExchangeProfileViewFactory(getActivity());
        listView = (ListView) getView().findViewById(R.id.profiles_list_view);
        // The empty view is shown whenever the adapter has no profiles.
        listView.setEmptyView(getView().findViewById(R.id.empty));
        listView.setAdapter(profileStore.createListAdapter(getActivity(), this));
    }
}
