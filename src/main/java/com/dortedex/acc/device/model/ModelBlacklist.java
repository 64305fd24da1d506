/*
 * Checks a product model name against two prefix lists held in app string-array resources, one
 * list for installation and one for configuration.
 */
package com.dortedex.acc.device.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dortedex.acc.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ModelBlacklist {

    private final Resources resources;

    public ModelBlacklist(Context context) {
        resources = context.getResources();
    }

    public boolean isOnInstallationBlacklist(String modelName) {
        // The array is read from resources again on every call and is not cached.
        List<String> blacklist = Arrays.asList(resources.getStringArray(R.array.installation_blacklist));
        return isOnBlacklist(blacklist, modelName);
    }

    public boolean isOnConfigurationBlacklist(String modelName) {
        List<String> blacklist = Arrays.asList(resources.getStringArray(R.array.configuration_blacklist));
        return isOnBlacklist(blacklist, modelName);
    }

    private boolean isOnBlacklist(List<String> blacklist, String modelName) {
        // A null or empty model name is never on a list.
        if (TextUtils.isEmpty(modelName)) {
            return false;
        }
        for (String modelNameStart : blacklist) {
            // Only the model name is upper-cased, with the US locale, while the list entries are
            // compared as written. For example, "ab12" becomes "AB12" and matches the entry "AB"
            // but not "ab".
            if (modelName.toUpperCase(Locale.US).startsWith(modelNameStart)) {
                return true;
            }
        }
        return false;
    }

}
