/*
 * Persists enrollment, MDM authorization, push-registration and app state in three private
 * SharedPreferences files: GcmPreferences, MdmPreferences and AppPreferences. Every write uses
 * commit, so it is stored synchronously before the method returns. A push registration id is
 * reused only while it is still valid. It must be bound to the current app versionCode, lie within
 * a one-week window from when it was saved, and come from the same sender id as the current one.
 * clearMdmPreferences resets server and push state but keeps the app flags; clearAll wipes all
 * three files.
 */
package com.sollavo.mobile_manager.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sollavo.mobile_manager.model.request.AuthorizationData;

public class PreferenceStore {

    /**
     * Key names shared across the three files; each key is read and written in only one file.
     */
    public static final String PREF_ENROLL_CODE = "enroll_code";
    public static final String PREF_GCM_REGISTRATION_ID = "gcm_registration_id";
    public static final String PREF_GCM_SENDER_ID = "gcm_sender_id";
    public static final String PREF_GCM_LAST_SENDER_ID = "gcm_last_sender_id";
    public static final String PREF_GCM_APP_VERSION = "app_version";
    public static final String PREF_GCM_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    public static final String PREF_MDM_AUTH_CUSTOMER_ID = "auth_customer_id";
    public static final String PREF_MDM_AUTH_DEVICE_ID = "auth_device_id";
    public static final String PREF_MDM_AUTH_VAR_ID = "auth_var_id";
    public static final String PREF_APP_ENROLL_STARTED = "enrollment_started";
    public static final String PREF_APP_TIME_FIRST_START = "time_first_start";
    public static final String PREF_APP_PASSWORD_BY_ADMIN = "password_by_admin";
    public static final String PREF_APP_PASSWORD_EXPIRING = "password_expiring";
    public static final String PREF_MDM_SERVER_URL = "mdm_server_url";

    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * Changing the sender id here makes getGcmRegistrationId return "" until saveGcmRegistration
     * is called with the new sender.
     */
    public void saveGcmSenderId(String senderId) {
        getGcmPreferences().edit().putString(PREF_GCM_SENDER_ID, senderId).commit();
    }

    /**
     * Records the id together with the sender, the app version and the expiry used to validate it
     * later. 604800000 ms is 7 × 24 × 3600 × 1000.
     */
    public void saveGcmRegistration(String registrationId, String senderId) {
        SharedPreferences prefs = getGcmPreferences();
        int appVersion = getAppVersion();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_GCM_REGISTRATION_ID, registrationId);
        editor.putString(PREF_GCM_LAST_SENDER_ID, senderId);
        editor.putInt(PREF_GCM_APP_VERSION, appVersion);
        // expires one week from now
        editor.putLong(PREF_GCM_ON_SERVER_EXPIRATION_TIME, System.currentTimeMillis() + 604800000L);
        editor.commit();
    }

    /**
     * Returns "" when no id is stored, the app version changed, the expiry passed or the sender id
     * differs.
     */
    public String getGcmRegistrationId() {
        SharedPreferences prefs = getGcmPreferences();
        String registrationId = prefs.getString(PREF_GCM_REGISTRATION_ID, "");
        if (registrationId.length() == 0) {
            return "";
        }

        // Integer.MIN_VALUE as the default makes a missing version count as a mismatch.
        int appVersion = prefs.getInt(PREF_GCM_APP_VERSION, Integer.MIN_VALUE);
        if (appVersion != getAppVersion() || isGcmExpired()) {
            return "";
        }

        if (!getGcmSenderId().equals(getLastSenderId())) {
            return "";
        }
        return registrationId;
    }

    public String getGcmSenderId() {
        return getGcmPreferences().getString(PREF_GCM_SENDER_ID, "");
    }

    public boolean isGcmExpired() {
        SharedPreferences prefs = getGcmPreferences();
        // A missing expiry defaults to -1, so a store with no expiry counts as expired.
        long expirationTime = prefs.getLong(PREF_GCM_ON_SERVER_EXPIRATION_TIME, -1);
        return System.currentTimeMillis() > expirationTime;
    }

    private String getLastSenderId() {
        return getGcmPreferences().getString(PREF_GCM_LAST_SENDER_ID, "");
    }

    /**
     * Reads the installed versionCode. A missing package is turned into an unchecked
     * RuntimeException.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGcmPreferences() {
        return context.getSharedPreferences("GcmPreferences", Context.MODE_PRIVATE);
    }

    public void saveEnrollCode(String code) {
        SharedPreferences.Editor editor = getMdmPreferences().edit();
        editor.putString(PREF_ENROLL_CODE, code);
        editor.commit();
    }

    public String getEnrollCode() {
        return getMdmPreferences().getString(PREF_ENROLL_CODE, "");
    }

    public void saveAuthorizationData(AuthorizationData authData) {
        SharedPreferences.Editor editor = getMdmPreferences().edit();
        editor.putString(PREF_MDM_AUTH_CUSTOMER_ID, authData.getCustomerID());
        editor.putString(PREF_MDM_AUTH_DEVICE_ID, authData.getDeviceID());
        editor.putString(PREF_MDM_AUTH_VAR_ID, authData.getVarID());
        editor.commit();
    }

    public void saveMdmServerUrl(String url) {
        SharedPreferences.Editor editor = getMdmPreferences().edit();
        editor.putString(PREF_MDM_SERVER_URL, url);
        editor.commit();
    }

    /**
     * Returns null unless all three id keys are present, so a partial save is never turned into an
     * object.
     */
    public AuthorizationData getAuthorizationData() {
        SharedPreferences prefs = getMdmPreferences();
        if (!prefs.contains(PREF_MDM_AUTH_CUSTOMER_ID) ||
                !prefs.contains(PREF_MDM_AUTH_DEVICE_ID) ||
                !prefs.contains(PREF_MDM_AUTH_VAR_ID)) {
            return null;
        }
        AuthorizationData authData = new AuthorizationData();
        authData.setCustomerID(prefs.getString(PREF_MDM_AUTH_CUSTOMER_ID, null));
        authData.setDeviceID(prefs.getString(PREF_MDM_AUTH_DEVICE_ID, null));
        authData.setVarID(prefs.getString(PREF_MDM_AUTH_VAR_ID, null));
        return authData;
    }

    public void markEnrollmentStarted() {
        SharedPreferences prefs = getAppPreferences();
        prefs.edit().putBoolean(PREF_APP_ENROLL_STARTED, true).commit();
    }

    /**
     * Tests whether the key exists, not its value, so any stored value counts as started until the
     * app file is cleared.
     */
    public boolean isEnrollmentStarted() {
        SharedPreferences prefs = getAppPreferences();
        return prefs.contains(PREF_APP_ENROLL_STARTED);
    }

    /**
     * Stores the time only once; later calls keep the first timestamp.
     */
    public void markFirstStart() {
        SharedPreferences prefs = getAppPreferences();
        if (!prefs.contains(PREF_APP_TIME_FIRST_START)) {
            prefs.edit().putLong(PREF_APP_TIME_FIRST_START, System.currentTimeMillis()).commit();
        }
    }

    /**
     * True until markFirstStart has run, and again after clearAll.
     */
    public boolean isFirstStart() {
        SharedPreferences prefs = getAppPreferences();
        return !prefs.contains(PREF_APP_TIME_FIRST_START);
    }

    public void savePasswordByAdmin(boolean byAdmin) {
        SharedPreferences prefs = getAppPreferences();
        prefs.edit().putBoolean(PREF_APP_PASSWORD_BY_ADMIN, byAdmin).commit();
    }

    public boolean isPasswordByAdmin() {
        SharedPreferences prefs = getAppPreferences();
        return prefs.getBoolean(PREF_APP_PASSWORD_BY_ADMIN, false);
    }

    public void savePasswordExpiring(boolean expiring) {
        SharedPreferences prefs = getAppPreferences();
        prefs.edit().putBoolean(PREF_APP_PASSWORD_EXPIRING, expiring).commit();
    }

    public boolean isPasswordExpiring() {
        SharedPreferences prefs = getAppPreferences();
        return prefs.getBoolean(PREF_APP_PASSWORD_EXPIRING, false);
    }

    /**
     * Leaves AppPreferences untouched, so the enrollment-started, first-start and password flags
     * survive.
     */
    public void clearMdmPreferences() {
        getMdmPreferences().edit().clear().commit();
        getGcmPreferences().edit().clear().commit();
    }

    public void clearAll() {
        getAppPreferences().edit().clear().commit();
        getMdmPreferences().edit().clear().commit();
        getGcmPreferences().edit().clear().commit();
    }

    /**
     * Returns "" when no URL has been saved or after either clear method.
     */
    public String getMdmServerUrl() {
        return getMdmPreferences().getString(PREF_MDM_SERVER_URL, "");
    }

    private SharedPreferences getMdmPreferences() {
        return context.getSharedPreferences("MdmPreferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences getAppPreferences() {
        return context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }
}
