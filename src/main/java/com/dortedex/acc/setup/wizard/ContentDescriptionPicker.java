/*
 * Maps the fallback drawable shown in a device cell to a fixed content-description string, so each
 * cell state can be told apart without looking at the image; any drawable not listed gets the
 * snapshot-loading description.
 */
package com.dortedex.acc.setup.wizard;

import com.dortedex.acc.R;

final class ContentDescriptionPicker {
    private ContentDescriptionPicker() {

    }

    static String pickContentDescription(int drawableResource) {
        switch (drawableResource) {
            case R.drawable.ic_camera:
                return "test_camera_state_connected";

            case R.drawable.ic_disconnected:
                return "test_camera_state_disconnected";

            case R.drawable.ic_invalid_credentials:
                return "test_camera_state_invalid_credentials";

            case R.drawable.ic_unsupported_device:
                return "test_camera_state_unsupported_device";

            default:
                return "test_camera_state_snapshot_loading";
        }
    }
}
