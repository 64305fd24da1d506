/*
 * Splits the video sources of all device configurations into pages of up to eight, each shown by
 * its own DeviceGridFragment. The source list and the page count are computed once in the
 * constructor, and getItem hands each new fragment a copy of its page's slice.
 */
package com.dortedex.acc.setup.wizard;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.fragments.DeviceGridFragment;

import java.util.ArrayList;
import java.util.List;

public class DevicePagerAdapter extends FragmentStatePagerAdapter {
    private static final int MAX_NBR_OF_DEVICES_PER_PAGE = 8;

    private final List<UiVideoSource> uiVideoSources = new ArrayList<>();
    private final int nbrOfDevices;
    private final int nbrOfPages;

    public DevicePagerAdapter(FragmentManager fm, List<SetupDeviceConfiguration> devices) {
        super(fm);
        for (SetupDeviceConfiguration device : devices) {
            uiVideoSources.addAll(SetupDeviceUtil.getAsUiVideoSources(device));
        }
        this.nbrOfDevices = uiVideoSources.size();
        this.nbrOfPages = calculateNbrOfPagesNeeded(nbrOfDevices);
    }


    @Override
    public Fragment getItem(int position) {
        return DeviceGridFragment.newFragment(getDevicesForPage(position));
    }

    @Override
    public int getCount() {
        return nbrOfPages;
    }

    private int calculateNbrOfPagesNeeded(int nbrOfVideoSources) {
        if (nbrOfVideoSources == 0) {
            return 0;
        }

        // Ceiling division: 17 sources give 17 / 8 = 2 with remainder 1, so 3 pages.
        int nbrOfPages = nbrOfVideoSources / MAX_NBR_OF_DEVICES_PER_PAGE;
        if (nbrOfVideoSources % MAX_NBR_OF_DEVICES_PER_PAGE > 0) {
            nbrOfPages++;
        }

        return nbrOfPages;
    }

    /**
     * Get a list with UiVideoSource to present for a particular page.
     */
    private ArrayList<UiVideoSource> getDevicesForPage(int pageNumber) {
        // An out-of-range page or an empty source list gives an empty page instead of an invalid
        // subList range.
        if (nbrOfPages == 0 || uiVideoSources.size() == 0 || pageNumber >= nbrOfPages) {
            return new ArrayList<>();
        }

        int from = pageNumber * MAX_NBR_OF_DEVICES_PER_PAGE;
        int to = from + MAX_NBR_OF_DEVICES_PER_PAGE;

        // adjust if there are less sources to display than instructed
        to = nbrOfDevices - 1 < to ? nbrOfDevices : to;

        // Copied so the fragment does not hold a view backed by this adapter's list.
        return new ArrayList<>(uiVideoSources.subList(from, to));
    }

    /**
     * Makes the pager treat every existing fragment as gone on a data-set change, so each page is
     * rebuilt through getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        // ensure that all fragments and their views are recreated
        return POSITION_NONE;
    }


}
