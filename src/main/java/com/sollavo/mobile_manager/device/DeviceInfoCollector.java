/*
 * Fills caller-supplied payload objects with a snapshot of the device: app version, storage,
 * battery, clock and time zone, telephony, Wi-Fi, the active network, the IP address and root
 * status. For the extended payload it also adds identifiers, display metrics and locale. All data
 * is read from the Context held since construction, at the moment a collect method runs. Fields
 * whose source is absent are left as they were on the passed object. collect fills the basic
 * DeviceInfo, collectExtended the larger DeviceInfoExtended, and collectNetwork only the network
 * section, while fillGpsCoordinate reports whether a cached location was found.
 */
package com.sollavo.mobile_manager.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sollavo.mobile_manager.util.DateFormats;
import com.sollavo.mobile_manager.util.log.AppLogger;
import com.sollavo.mobile_manager.model.payload.DeviceInfo;
import com.sollavo.mobile_manager.model.payload.DeviceInfoExtended;
import com.sollavo.mobile_manager.model.payload.GpsCoordinate;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceInfoCollector {

    /**
     * Every system service and package lookup goes through this context, so it must be non-null
     * before any method except getIpAddress runs.
     */
    private Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    /**
     * Walks every network interface and each of its addresses, skips loopback and link-local ones,
     * and returns the first IPv4 address found. If only non-IPv4 candidates exist, the last one
     * seen is returned instead. An empty string means either no candidate or a SocketException.
     */
    public static String getIpAddress() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> enumnet = NetworkInterface.getNetworkInterfaces();

            while (enumnet.hasMoreElements()) {
                NetworkInterface ntwkinterface = enumnet.nextElement();
                Enumeration<InetAddress> enumip = ntwkinterface.getInetAddresses();

                while (enumip.hasMoreElements()) {
                    InetAddress inetAddress = enumip.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        // Link-local addresses such as 169.254.x.x or fe80:: only work on the
                        // local link, so they are passed over.
                        if (inetAddress.isLinkLocalAddress())
                            continue;

                        // The value is kept even when it is not IPv4, so an IPv6 address becomes
                        // the result if no IPv4 address follows it.
                        ipaddress = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipaddress))
                            return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            ipaddress = "";
        }
        return ipaddress;
    }

    /**
     * Maps TelephonyManager phone type constants to labels; any other value, including
     * PHONE_TYPE_NONE, yields "NONE".
     */
    private String phoneTypeName(int phoneType) {
        String phoneTypeName = "NONE";
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneTypeName = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneTypeName = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneTypeName = "SIP";
                break;
        }
        return phoneTypeName;
    }

    /**
     * Reads this app's own package info, storing versionCode as a string in version and
     * versionName in build; if the lookup fails, the agent is left untouched.
     */
    private void fillAgent(DeviceInfo.Agent agent) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            agent.setVersion(Integer.toString(info.versionCode));
            agent.setBuild(info.versionName);

        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Reports free space on the data partition, plus free and total space on external storage, in
     * KiB. Block counts are multiplied by block size in double, then divided by 1024 and rounded;
     * for example, 1000 available blocks of 4096 bytes give 4096000 / 1024 = 4000. Any exception
     * is logged, and fields not yet set stay unset.
     */
    private void fillMemory(DeviceInfo.Memory memory) {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            double avBlocks = stat.getAvailableBlocks();
            double blockSize = stat.getBlockSize();
            memory.setInternalFree((int)Math.round((avBlocks * blockSize) / 1024));
            // The same stat variable is reused for external storage, so the internal figure has to
            // be stored before this line.
            stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            avBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
            memory.setExternalFree((int)Math.round((avBlocks * blockSize) / 1024));
            double totalBlocks = stat.getBlockCount();
            memory.setExternalTotal((int)Math.round((totalBlocks * blockSize) / 1024));
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * With a null receiver, registerReceiver returns the current sticky ACTION_BATTERY_CHANGED
     * intent without registering anything, which gives a one-time battery snapshot.
     */
    private void fillPower(DeviceInfo.Power power) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Plug state
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count as a connected power source; any other plug value, and -1 when the
        // extra is missing, counts as unplugged.
        boolean isPluggedIn = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                plugged == BatteryManager.BATTERY_PLUGGED_USB;

        // Charging state
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery is reported as charging too.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        // Battery level
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Temperature
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        // Voltage
        int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

        // Level is divided by scale in float, multiplied by 100 and truncated; for example, level
        // 50 with scale 200 gives 0.25 and then 25.
        power.setBatteryPercentage((int) (100 * ((float) level / scale)));
        power.setPowerSourceIsConnected(isPluggedIn);
        power.setBatteryIsCharging(isCharging);
        // The temperature extra is in tenths of a degree Celsius, and integer division truncates,
        // so 315 becomes 31.
        power.setBatteryTemperature(temperature / 10);
        power.setBatteryVoltage(voltage);
    }

    /**
     * A single Date is captured so that the date and time fields describe the same instant;
     * formatting is delegated to DateFormats.
     */
    private void fillTimeInfo(DeviceInfo.TimeInfo timeInfo) {

        Date date = new Date();
        timeInfo.setCurrentDate(DateFormats.formatDate(date.getTime()).toString());
        timeInfo.setCurrentTime(DateFormats.timeFormat.format(date));
        // elapsedRealtime counts milliseconds since boot including deep sleep, so this is total
        // uptime rather than awake time.
        timeInfo.setSystemUpTime(DateFormats.formatDuration(SystemClock.elapsedRealtime()));
        // Stores the default zone's long display name rendered in US English, not its identifier
        // string.
        timeInfo.setTimeZoneID(TimeZone.getDefault().getDisplayName(Locale.US));
        timeInfo.setTimeZoneOffset(DateFormats.getUtcOffset());
    }

    /**
     * Fills the basic payload in a fixed order: agent, device, network, memory, time, then power.
     * Mobile connection state and type are set only when the active network is mobile; on Wi-Fi or
     * with no connection, those fields keep their prior values. Operator, roaming and Wi-Fi values
     * are read whichever network is active.
     */
    public void collect(DeviceInfo deviceInfo) {
        fillAgent(deviceInfo.getAgent());

        DeviceInfo.Device device = deviceInfo.getDevice();
        device.setIsRooted(RootDetector.isDeviceRooted());
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        device.setPhoneNumber(telephonyManager.getLine1Number());

        com.sollavo.mobile_manager.model.payload.DeviceInfo.Network network = deviceInfo.getNetwork();
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when nothing is connected, and the mobile fields are
        // skipped in that case.
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                network.setMobileNetworkIsConnected(netInfo.isConnected());
                network.setMobileNetworkType(netInfo.getSubtypeName());
            }
        }
        network.setMobileOperatorCode(telephonyManager.getNetworkOperator());
        network.setMobileOperatorName(telephonyManager.getNetworkOperatorName());
        network.setMobileServiceIsRoaming(telephonyManager.isNetworkRoaming());
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        network.setWiFiIsEnabled(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo != null) {
            network.setWiFiLinkSpeed(wifiInfo.getLinkSpeed());
            // A null or empty BSSID indicates no association with an access point, so the SSID is
            // recorded only while associated.
            if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                network.setWiFiNetworkName(wifiInfo.getSSID());
            }
            network.setWiFiSignalStrength(wifiInfo.getRssi());
        }
        // This is independent of the Wi-Fi and mobile checks above: it is the first non-loopback
        // IPv4 address of any interface.
        network.setIPAddress(getIpAddress());
        fillMemory(deviceInfo.getMemory());
        fillTimeInfo(deviceInfo.getTimeInfo());
        fillPower(deviceInfo.getPower());
    }

    /**
     * Fills the extended payload with everything collect gathers, plus equipment and subscriber
     * identifiers, phone type, BSSID and MAC address, build and hardware fields, display metrics,
     * locale, total internal storage and battery technology. Memory goes through fillMemory and
     * the internal total is added afterwards. Power is read inline here and also sets the battery
     * type. The lint suppression covers API-dependent fields such as Build.SERIAL, which is read
     * under a runtime check.
     */
    @SuppressLint("NewApi")
    public void collectExtended(DeviceInfoExtended deviceInfo) {
        fillAgent(deviceInfo.getAgent());
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        fillMemory(deviceInfo.getMemory());

        DeviceInfoExtended.NetworkExtended network = deviceInfo.getNetwork();
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                network.setMobileNetworkIsConnected(netInfo.isConnected());
                network.setMobileNetworkType(netInfo.getSubtypeName());
            }
        }
        network.setMobileOperatorCode(telephonyManager.getNetworkOperator());
        network.setMobileOperatorName(telephonyManager.getNetworkOperatorName());
        // Equipment ID, subscriber ID and line number are copied straight from TelephonyManager
        // and can be null when the device or SIM does not provide them.
        network.setMobileEquipmentID(telephonyManager.getDeviceId());
        network.setMobileSubscriberID(telephonyManager.getSubscriberId());
        network.setMobilePhoneType(phoneTypeName(telephonyManager.getPhoneType()));
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        network.setWiFiIsEnabled(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo != null) {
            network.setWiFiLinkSpeed(wifiInfo.getLinkSpeed());
            if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                network.setWiFiNetworkName(wifiInfo.getSSID());
            }
            // Unlike collect, this method also stores the BSSID itself, whether or not it is
            // empty.
            network.setWiFiNetworkID(wifiInfo.getBSSID());
            network.setWiFiSignalStrength(wifiInfo.getRssi());
            network.setWiFiAdapterID(wifiInfo.getMacAddress());
        }
        network.setIPAddress(getIpAddress());
        fillTimeInfo(deviceInfo.getTimeInfo());

        DeviceInfoExtended.DeviceExtended device = deviceInfo.getDevice();
        device.setIsRooted(RootDetector.isDeviceRooted());
        device.setPhoneNumber(telephonyManager.getLine1Number());
        device.setApiLevel(android.os.Build.VERSION.SDK_INT);
        device.setAndroidID(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        device.setBuild(android.os.Build.VERSION.RELEASE);
        device.setCpuType(android.os.Build.CPU_ABI);
        device.setManufacturer(android.os.Build.MANUFACTURER);
        device.setModel(android.os.Build.MODEL);
        device.setPlatformVersion(android.os.Build.VERSION.CODENAME);
        // Build.SERIAL exists only from Gingerbread onward, so older devices leave the serial
        // number unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            device.setSerialNumber(android.os.Build.SERIAL);
        }

        DeviceInfoExtended.Display display = deviceInfo.getDisplay();
        WindowManager wm1 = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills the supplied object in place; the pixel sizes are those of the default
        // display in its current orientation.
        DisplayMetrics metrics = new DisplayMetrics();
        android.view.Display d = wm1.getDefaultDisplay();
        d.getMetrics(metrics);
        display.setScreenDensity(metrics.densityDpi);
        display.setScreenHeight(metrics.heightPixels);
        display.setScreenWidth(metrics.widthPixels);

        // The locale comes from the app's resource configuration. The ID is its toString form,
        // such as en_US, and the language is the display name in the default locale, such as
        // English.
        java.util.Locale locale = context.getResources().getConfiguration().locale;
        DeviceInfoExtended.Locale localeExt = deviceInfo.getLocale();
        localeExt.setLocaleCountry(locale.getCountry());
        localeExt.setLocaleID(locale.toString());
        localeExt.setLocaleLanguage(locale.getDisplayLanguage());
        DeviceInfoExtended.MemoryExtended memoryExt = deviceInfo.getMemory();
        fillMemory(memoryExt);
        // Total internal size uses the same arithmetic as fillMemory: block count times block
        // size, divided by 1024 and rounded to KiB.
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            double totalBlocks = stat.getBlockCount();
            double wholeBlockSize  = stat.getBlockSize();
            memoryExt.setInternalTotal((int)Math.round((totalBlocks * wholeBlockSize) / 1024));

        } catch (Exception e) {
            AppLogger.log(e);
        }

        DeviceInfoExtended.PowerExtended power = deviceInfo.getPower();
        // Uses the same sticky-intent snapshot and the same arithmetic as fillPower, and adds the
        // battery technology string.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Plug state
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isPluggedIn = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                plugged == BatteryManager.BATTERY_PLUGGED_USB;

        // Charging state
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        // Battery level
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Temperature
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        // Voltage
        int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // This is null if the intent lacks the technology extra.
        String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        power.setBatteryPercentage((int) (100 * ((float) level / scale)));
        power.setPowerSourceIsConnected(isPluggedIn);
        power.setBatteryIsCharging(isCharging);
        power.setBatteryTemperature(temperature / 10);
        power.setBatteryVoltage(voltage);
        power.setBatteryType(technology);
    }

    /**
     * Copies accuracy, latitude, longitude and a formatted fix time from the location chosen by
     * LocationUtils. When no provider has a cached location, it returns false and leaves the
     * coordinate untouched; no new fix is ever requested.
     */
    public boolean fillGpsCoordinate(GpsCoordinate gpsCoordinate) {
        boolean result = false;
        Location lastKnownLocation = LocationUtils.getLastKnownLocation(context);
        if (lastKnownLocation != null){
            result = true;
            gpsCoordinate.setAccuracy(lastKnownLocation.getAccuracy());
            gpsCoordinate.setLatitude(lastKnownLocation.getLatitude());
            gpsCoordinate.setLongitude(lastKnownLocation.getLongitude());
            gpsCoordinate.setTimestamp(DateFormats.formatDateTime(lastKnownLocation.getTime()).toString());
        }
        return result;
    }

    /**
     * Refreshes only part of the network section of an extended payload: mobile state and type,
     * phone type, operator name, Wi-Fi enabled state and SSID. Operator code, identifiers, signal,
     * link speed and IP are not touched, so they keep whatever the object already held.
     */
    public void collectNetwork(DeviceInfoExtended deviceInfoExt) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceInfoExtended.NetworkExtended network = deviceInfoExt.getNetwork();
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                network.setMobileNetworkIsConnected(netInfo.isConnected());
                network.setMobileNetworkType(netInfo.getSubtypeName());
            }
        }
        network.setMobilePhoneType(phoneTypeName(telephonyManager.getPhoneType()));
        network.setMobileOperatorName(telephonyManager.getNetworkOperatorName());
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        network.setWiFiIsEnabled(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // The null check and the association check are combined, so the SSID is written only while
        // connected to an access point.
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
            network.setWiFiNetworkName(wifiInfo.getSSID());
        }
    }
}
