/*
 * Sorts timeline events by pixel count, largest first when the high-resolution setting is on and
 * smallest first otherwise, and breaks ties by putting the later end time first.
 */
package com.dortedex.acc.timeline;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.lib.timeline.EventDb;

import java.util.Comparator;

public class EventComparator implements Comparator<EventDb> {

    private SettingsPrefsHelper settingPrefsHelper;

    public EventComparator() {
        settingPrefsHelper = new SettingsPrefsHelper(AccApplication.getContext());
    }

    @Override
    public int compare(EventDb ev1, EventDb ev2) {
        long res1 = ev1.getWidth() * ev1.getHeight();
        long res2 = ev2.getWidth() * ev2.getHeight();

        int resolutionCompare;
        if ((resolutionCompare = Long.compare(res2, res1)) != 0) {
            // The setting is read on every comparison; 1920x1080 sorts before 640x360 only while
            // it is on.
            return settingPrefsHelper.useHighResolution() ? resolutionCompare : -resolutionCompare;
        }

        return Long.compare(ev2.getEndTimeMillis(), ev1.getEndTimeMillis());
    }
}
