/*
 * Builds and fills list-row views for Exchange profiles, chosen by the profile's class name; any
 * other class name yields null. createView inflates a row and caches its child views in a
 * ViewHolder tag, and bindView must then be called on that row to fill the server name, SSL fields
 * and setup button. The setup button shows only when an email package was found at construction
 * and the status is not ACKNOWLEDGED_SUCCESS. Tapping it sends an Exchange monitor intent built
 * from the profile stored in the button's tag.
 */
package com.sollavo.mobile_manager.ui.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.profilecache.ProfileStatus;
import com.sollavo.mobile_manager.messaging.IntentFactory;
import com.sollavo.mobile_manager.model.payload.profile.ExchangeProfile;
import com.sollavo.mobile_manager.model.payload.profile.Profile;
import com.sollavo.mobile_manager.util.EmailIntents;

public class ExchangeProfileViewFactory {

	private static class ExchangeProfileKeys {
		/**
		 * The fully qualified class name that createView and bindView compare against.
		 */
		public static final String EXCHANGE_PROFILE_CLASS_NAME = ExchangeProfile.class
				.getName();
	}

	private class ViewHolder {
		TextView serverNameText;
		TextView useSslText;
		TextView acceptSslText;
		Button setupButton;
	}

	private Activity activity;
	private boolean setupEnabled;

	public ExchangeProfileViewFactory(Activity activity) {
		this.activity = activity;
		// Checked once; this factory keeps the result even if an email app is later installed or
		// removed.
		this.setupEnabled = !TextUtils.isEmpty(EmailIntents
				.getEmailPackageName(activity));
	}

	private View inflateExchangeProfileView(ViewGroup parent) {
		View itemView = activity.getLayoutInflater().inflate(
				R.layout.profile_exchange, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.serverNameText = (TextView) itemView
				.findViewById(R.id.connectivity_exchange_server_name);
		holder.useSslText = (TextView) itemView
				.findViewById(R.id.connectivity_exchange_use_ssl);
		holder.acceptSslText = (TextView) itemView
				.findViewById(R.id.connectivity_exchange_accept_ssl);
		holder.setupButton = (Button) itemView
				.findViewById(R.id.profile_initial_setup_btn);
		if (setupEnabled) {
			holder.setupButton.setVisibility(View.VISIBLE);
			// The listener reads the profile from the button tag set in bindExchangeProfileView,
			// so the row must be bound before it can be clicked.
			holder.setupButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					IntentFactory factory = new IntentFactory(activity);
					factory.sendIntent(factory
							.createExchangeMonitorIntent((Profile) view
									.getTag()));
				}
			});
		} else {
			holder.setupButton.setVisibility(View.GONE);
		}
		itemView.setTag(holder);
		return itemView;
	}

	private View bindExchangeProfileView(View itemView, ExchangeProfile profile, ProfileStatus status) {
		ViewHolder holder = (ViewHolder) itemView.getTag();
		holder.serverNameText.setText(profile.getHost());
		holder.useSslText.setText(String.valueOf(profile.isUseSsl()));
		holder.acceptSslText.setText(String.valueOf(profile
				.isAcceptAllSslCertificates()));
		// The button is hidden again on each bind because rows are reused: a row that showed it
		// for one profile must hide it for an acknowledged one.
		if (!setupEnabled || status == ProfileStatus.ACKNOWLEDGED_SUCCESS) {
			holder.setupButton.setVisibility(View.GONE);
		} else {
			// The tag is refreshed on every bind, so the shared click listener sends the profile
			// currently shown in this row.
			holder.setupButton.setTag(profile);
			holder.setupButton.setVisibility(View.VISIBLE);
		}
		itemView.setTag(holder);
		return itemView;
	}

	public View createView(ViewGroup parent, String profileClassName) {
		// profileClassName must be non-null, because equals is called on it.
		if (profileClassName
				.equals(ExchangeProfileKeys.EXCHANGE_PROFILE_CLASS_NAME)) {
			return inflateExchangeProfileView(parent);
		} else {
			return null;
		}
	}

	public View bindView(View itemView, Profile profile, String profileClassName, ProfileStatus status) {
		if (profileClassName
				.equals(ExchangeProfileKeys.EXCHANGE_PROFILE_CLASS_NAME)) {
			// The cast relies on the caller pairing the Exchange class name with an
			// ExchangeProfile object.
			return bindExchangeProfileView(itemView, (ExchangeProfile) profile, status);
		} else {
			return null;
		}
	}
}
