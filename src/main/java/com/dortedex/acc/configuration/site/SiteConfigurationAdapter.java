/*
 * Camera list adapter for the site configuration screen, which reports the site configuration
 * adapter type.
 */
package com.dortedex.acc.configuration.site;

import android.content.Context;

import com.dortedex.acc.configuration.CameraListAdapter;
import com.dortedex.acc.data.Camera;

class SiteConfigurationAdapter extends CameraListAdapter {

    SiteConfigurationAdapter(Context context) {
        super(context);
    }

    @Override
    protected CameraListAdapter.ConfigurationAdapterType getConfigurationType() {
        return ConfigurationAdapterType.SITE_CONFIGURATION_ADAPTER;
    }

    @Override
    protected void processItemOnBindViewHolder(ViewHolder holder, Camera data) {
    }
}
