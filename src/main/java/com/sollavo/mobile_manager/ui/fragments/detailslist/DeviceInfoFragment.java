/*
 * Shows device ID, network state, push registration status and app version details, refreshing
 * them on every resume and on each connectivity or Wi-Fi supplicant broadcast. onCreateView
 * registers the receiver and caches the text and image views. refreshInfo then collects network
 * data into a new DeviceInfoExtended, reads stored values from the application's PreferenceStore
 * and writes everything into those cached views. The receiver is unregistered in onDestroy.
 */
package com.sollavo.mobile_manager.ui.fragments.detailslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.ComponentProvider;
import com.sollavo.mobile_manager.device.DeviceInfoCollector;
import com.sollavo.mobile_manager.model.payload.DeviceInfoExtended;
import com.sollavo.mobile_manager.model.request.AuthorizationData;
import com.sollavo.mobile_manager.storage.PreferenceStore;
import com.sollavo.mobile_manager.ui.common.AppUtils;

public class DeviceInfoFragment extends Fragment {

    private TextView deviceIdText;
    private TextView ipAddressText;
    private TextView wifiStateText;
    private TextView mobileStateText;
    private TextView agentVersionText;
    private TextView installDateText;
    private TextView aboutHint;

    private TextView warningText;
    private ImageView warningIcon;

    /**
     * Any matching broadcast triggers a full refresh, not just the network fields; it is delivered
     * on the main thread, so views can be updated directly.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshInfo();
        }
    };

    /**
     * Must run before refreshInfo, which writes into these fields.
     */
    private View bindViews(View view) {
        warningIcon = (ImageView) view.findViewById(R.id.device_info_warning_icon);
        warningText = (TextView) view.findViewById(R.id.device_info_warning_text);
        deviceIdText = (TextView) view
                .findViewById(R.id.device_info_device_id_edittext);
        ipAddressText = (TextView) view
                .findViewById(R.id.device_info_ip_address_edittext);
        wifiStateText = (TextView) view
                .findViewById(R.id.device_info_wifi_net_state_edittext);
        mobileStateText = (TextView) view
                .findViewById(R.id.device_info_mob_net_state_edittext);
        agentVersionText = (TextView) view
                .findViewById(R.id.device_info_about_agent_version_edittext);
        installDateText = (TextView) view
                .findViewById(R.id.device_info_about_install_date_edittext);
        aboutHint = (TextView) view
                .findViewById(R.id.device_info_about_hint);
        return view;
    }

    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter();
        // Both actions lead to the same refreshInfo call.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        // Registered on the hosting activity, which must be the same activity when onDestroy
        // unregisters.
        getActivity().registerReceiver(connectionReceiver, filter);
    }

    private void unregisterConnectionReceiver() {
        getActivity().unregisterReceiver(connectionReceiver);
    }

    private void showDeviceId(PreferenceStore preferenceStore) {
        AuthorizationData data = preferenceStore.getAuthorizationData();
        // With no stored authorization data there is no device ID, so the "undefined" text is
        // shown.
        if (data == null) {
            deviceIdText.setText(R.string.device_info_undefined);
        } else {
            deviceIdText.setText(data.getDeviceID());
        }
    }

    private void showIpAddress() {
        ipAddressText.setText(AppUtils.getIpAddressOrDefault(getActivity()));
    }

    private void showNetworkState(DeviceInfoExtended deviceInfo) {
        String wifiText = deviceInfo.getNetwork().getWiFiNetworkName();
        String connectedText = getString(R.string.connected);
        String disconnectedText = getString(R.string.disconnected);
        // The network name is kept only when Wi-Fi is enabled and the name is non-empty. For
        // example, Wi-Fi on with an empty name shows the "turned on" text, while Wi-Fi off shows
        // "disconnected" whatever the name.
        if (deviceInfo.getNetwork().isWiFiIsEnabled()) {
            if (TextUtils.isEmpty(wifiText)) {
                wifiText = getString(R.string.device_info_net_status_turned_on);
            }
        } else {
            wifiText = disconnectedText;
        }
        wifiStateText.setText(wifiText);
        // The mobile line depends only on the connected flag.
        mobileStateText.setText(deviceInfo.getNetwork()
                .isMobileNetworkIsConnected() ? connectedText
                : disconnectedText);
    }

    private void showAboutInfo() {
        agentVersionText.setText(AppUtils.getAppVersion(getActivity()));
        installDateText.setText(AppUtils.getInstallDate(getActivity()));
        // The hint string is parsed as HTML, and LinkMovementMethod makes its links tappable.
        aboutHint.setText(Html.fromHtml(getString(R.string.device_info_about_hint)));
        aboutHint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showPushStatus(boolean registered) {
        // The icon, message and text color all switch together on the one flag.
        warningIcon.setImageResource(registered? R.drawable.icon_good : R.drawable.ic_warning_device_info);
        warningText.setText(registered? R.string.device_info_push_client_registered : R.string.device_info_push_client_not_registered);
        warningText.setTextColor(getResources().getColor(
                registered ? R.color.device_info_warning_text_color_good : R.color.device_info_warning_text_color_bad));
    }

    private void refreshInfo() {
        // Only the network part of the fresh DeviceInfoExtended is filled, and showNetworkState
        // reads only that part.
        DeviceInfoExtended di = new DeviceInfoExtended();
        DeviceInfoCollector collector = new DeviceInfoCollector(getActivity());
        collector.collectNetwork(di);

        PreferenceStore preferenceStore = ((ComponentProvider) getActivity()
                .getApplicationContext()).getPreferenceStore();
        // A missing or empty stored GCM registration ID counts as not registered.
        showPushStatus(!TextUtils.isEmpty(preferenceStore.getGcmRegistrationId()));
        showDeviceId(preferenceStore);
        showIpAddress();
        showNetworkState(di);
        showAboutInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroy.
        registerConnectionReceiver();
        View view = inflater.inflate(R.layout.fragment_device_info, container, false);
        return bindViews(view);
    }

    @Override
    public void onDestroy() {
        unregisterConnectionReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored values such as the device ID and push registration have no broadcast of their
        // own, so apart from network broadcasts they are re-read only here.
        refreshInfo();
    }
}
