/*
 * Persists a single InstallationStatus in the "install_service_prefs" preferences file as a Base64
 * string of its Parcel bytes. Reads fall back to one shared default status, marked DONE with zero
 * progress and no devices, when the key is missing or cannot be decoded, so getInstallationStatus
 * never returns null. The service clears the stored status when an installation starts and writes
 * it again when the installation finishes.
 */
package com.dortedex.acc.setup.installation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.PrefsHelper;

import java.util.Collections;

class InstallServicePrefsHelper extends PrefsHelper {
    private static final String SETTINGS_PREFS_NAME = "install_service_prefs";
    private static final String KEY_INSTALLATION_STATUS = "installation_status";

    /**
     * A single instance is returned by every fallback, so callers receive the same object each
     * time.
     */
    private static final InstallationStatus EMPTY_INSTALLATION_STATUS = new InstallationStatus("", InstallationTask.DONE, 0,
            Collections.<DeviceInstallationStatus>emptyList());

    InstallServicePrefsHelper(Context context) {
        super(context, SETTINGS_PREFS_NAME);
    }

    InstallationStatus getInstallationStatus() {
        String prefsValue = prefs.getString(KEY_INSTALLATION_STATUS, null);

        if (null == prefsValue) {
            AxisLog.i("Installation status not found in shared preferences, using default status");
            return EMPTY_INSTALLATION_STATUS;
        }

        // Any decoding failure comes back as null, which is what sends this to the default branch.
        InstallationStatus installationStatus = stringToParcelable(prefsValue, InstallationStatus.class);
        if (null != installationStatus) {
            AxisLog.i("Read installation status from shared preferences: " + installationStatus);
            return installationStatus;
        } else {
            AxisLog.i("Installation status could not be parsed in shared preferences, using default status");
            return EMPTY_INSTALLATION_STATUS;
        }
    }

    void setInstallationStatus(InstallationStatus status) {
        AxisLog.d("Wrote installation status to shared preferences: " + status);

        SharedPreferences.Editor editor = prefs.edit();
        String statusString = parcelableToString(status);
        editor.putString(KEY_INSTALLATION_STATUS, statusString);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after sees the new value.
        editor.apply();
    }

    void removeInstallationStatus() {
        AxisLog.d("Clearing installation from shared preferences");

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_INSTALLATION_STATUS);
        editor.apply();
    }

    <T extends Parcelable> T stringToParcelable(String string, Class<T> parcelableClass) {
        // Two failure points are handled separately: Base64.decode throws IllegalArgumentException
        // on malformed input, and unmarshall or readParcelable can throw on corrupt or
        // incompatible bytes. Both log and return null, and the Parcel is recycled in every case.
        byte[] bytes;
        try {
            bytes = Base64.decode(string, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            AxisLog.e("Failed to base-64 decode object from shared preferences");
            AxisLog.exceptionWithStackTrace(e);
            return null;
        }

        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it must be rewound before
            // reading.
            parcel.setDataPosition(0);
            // The class's own loader is passed so readParcelable can locate the CREATOR of the
            // class named in the stream.
            return parcel.readParcelable(parcelableClass.getClassLoader());
        } catch (Exception e) {
            AxisLog.e("Failed to read parcelled object from shared preferences");
            AxisLog.exceptionWithStackTrace(e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    private static String parcelableToString(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable writes the class name ahead of the fields, which is what lets
            // readParcelable rebuild the object later.
            parcel.writeParcelable(parcelable, 0);

            parcel.setDataPosition(0);

            byte[] bytes = parcel.marshall();

            // Shared Preferences supports Strings but not byte arrays
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } finally {
            parcel.recycle();
        }
    }
}
