package com.dortedex.acc.setup.installation.capturefrequency;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Finds the country the phone is in: the mobile network's country, else the SIM's, else the
 * country of the phone's locale.
 */
public class LocationHelper {

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * @return a two-letter country code, upper case; empty when unknown
     */
    public String getCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String network = telephonyManager.getNetworkCountryIso();
            if (!TextUtils.isEmpty(network)) {
                return network.toUpperCase(Locale.US);
            }
            String sim = telephonyManager.getSimCountryIso();
            if (!TextUtils.isEmpty(sim)) {
                return sim.toUpperCase(Locale.US);
            }
        }
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }
}
