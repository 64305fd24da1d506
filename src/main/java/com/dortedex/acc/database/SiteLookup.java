package com.dortedex.acc.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dortedex.acc.helpers.AuthPrefsHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Answers which sites hold a device and looks up site passwords stored through AuthPrefsHelper.
 */
public class SiteLookup {

    private final Context context;
    private final AuthPrefsHelper authPrefsHelper;

    /**
     * Constructs a {@link SiteLookup} using the provided {@link Context}.
     * @param context the context used to construct a {@link AuthPrefsHelper}.
     */
    public SiteLookup(Context context) {
        this(context, new AuthPrefsHelper(context));
    }
    public SiteLookup(Context context, AuthPrefsHelper authPrefsHelper) {
        this.context = context;
        this.authPrefsHelper = authPrefsHelper;
    }

    /**
     * Retrieves the siteIds where a device with the provided serialNumber exists.
     * @param serialNumber the serialNumber of the device to find the siteIds for.
     * @return a set containing the siteIds, or an empty set if no sites were found.
     * Calls close on a cursor before return.
     */
    public Set<String> getSiteIdsForDevice(String serialNumber) {
        Set<String> siteIds = new HashSet<>();

        // A null cursor yields an immutable empty set. Otherwise the returned set is a mutable
        // HashSet.
        Cursor cursor = getCursorForSerialNumber(serialNumber);
        if(cursor == null) {
            return Collections.emptySet();
        }

        try {
            // Several rows with the same site_id collapse into one entry.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String siteId = cursor
                        .getString(cursor.getColumnIndex("site_id"));
                siteIds.add(siteId);
            }
        } finally {
            cursor.close();
        }

        return siteIds;
    }

    /**
     * Creates a {@link Map} from siteIds to sitePasswords.
     * @param siteIds the siteIds to query for, and create map entries for.
     * @return the {@link Map} of siteId => sitePassword entries from the provided siteIds; note
     * that if no sitePassword exists for a certain siteId, its entry will exist with a null value.
     */
    public Map<String, String> getPasswordForSiteIds(Collection<String> siteIds) {
        Map<String, String> passwordEntryMap = new HashMap<>();
        for(String siteId : siteIds) {
            passwordEntryMap.put(siteId, getPasswordForSiteId(siteId));
        }
        return passwordEntryMap;
    }

    /**
     * Retrieves the sitePassword for the provided siteId.
     * @param siteId the siteId to query for.
     * @return the sitePassword for the provided siteId. If no sitePassword could be found for the
     * provided siteId, null will be returned.
     */
    public String getPasswordForSiteId(String siteId) {
        String password = authPrefsHelper.getSitePassword(siteId);
        // An empty stored password is treated the same as a missing one.
        return TextUtils.isEmpty(password) ? null : password;
    }

    private Cursor getCursorForSerialNumber(String serialNumber) {
        return context.getContentResolver().query(
                Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI,
                null,
                "serial_number = ?",
                new String[]{ serialNumber },
                null
        );
    }

}
