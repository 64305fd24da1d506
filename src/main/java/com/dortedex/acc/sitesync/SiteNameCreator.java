package com.dortedex.acc.sitesync;

import com.dortedex.acc.data.Site;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Class in charge of creating a valid site name string. Keeps the DUPLICATE_SITE_NAME_COUNTER_START_VALUE
 * constant local to the class, so that the name construction is consistent and always can count
 * up correctly.
 */
public final class SiteNameCreator {
    /**
     * The bare name counts as the first, so the first suffix is "(2)".
     */
    private static final int DUPLICATE_SITE_NAME_COUNTER_START_VALUE = 2;

    private SiteNameCreator() {
    }

    /**
     * @return The first site name that is unique.
     * Example:
     * "Team" will be added and counted with increasing number until unique: "Team (2)", "Team (3)",...
     */
    public static String createValidSiteName(String siteName, Collection<String> existingSiteNames) {
        // Returned unchanged if the name is not taken.
        String validateName = siteName;

        int counter = DUPLICATE_SITE_NAME_COUNTER_START_VALUE;
        while (existingSiteNames.contains(validateName)) {
            // The suffix is always built from the original name, so a taken "Team (2)" leads to
            // "Team (3)", not "Team (2) (2)". Locale.US keeps the digits ASCII.
            validateName = String.format(Locale.US, "%s (%d)", siteName, counter);
            ++counter;
        }
        return validateName;
    }

    /**
     * @return corresponding call to {@link #createValidSiteName(String, Collection)}, with the names
     * of both site collections.
     */
    public static String createValidSiteName(String newSiteName, Collection<Site> localSiteNames, Collection<Site> remoteSites) {
        // Local and remote names are combined; duplicates are harmless, since only contains is
        // used.
        return createValidSiteName(newSiteName, getSiteNames(joinSiteLists(localSiteNames, remoteSites)));
    }

    public static Collection<String> getSiteNames(Collection<Site> sites) {
        List<String> names = new ArrayList<>();

        for (Site s : sites) {
            names.add(s.getName());
        }

        return names;
    }

    private static Collection<Site> joinSiteLists(Collection<Site> localSiteNames, Collection<Site> remoteSiteList) {
        List<Site> sites = new ArrayList<>();
        sites.addAll(localSiteNames);
        sites.addAll(remoteSiteList);
        return sites;
    }
}
