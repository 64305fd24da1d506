/*
 * Shows one read-only row per installation item, with the item's description as title and a
 * subtitle and icon chosen from its installation result. Rows are recycled without a holder, so
 * the views are looked up on every bind, and each result case sets the subtitle and icon
 * visibility it needs.
 */
package com.dortedex.acc.setup.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.DeviceInstallationStatus;
import com.dortedex.acc.setup.installation.DeviceInstallationTask;
import com.dortedex.acc.setup.wizard.data.InstallItem;
import com.dortedex.lib.log.AxisLog;

import java.util.List;

public class InstallItemArrayAdapter extends ArrayAdapter<InstallItem> {

    /**
     * The same list given to the superclass, read directly by position in getView.
     */
    private final List<InstallItem> installItems;
    private final LayoutInflater layoutInflater;

    public InstallItemArrayAdapter(Context context, List<InstallItem> installItems) {
        super(context, R.layout.setup_wizard_row, installItems);
        this.installItems = installItems;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.install_item_row, parent, false);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.install_item_title);
        TextView subtitleTextView = (TextView) convertView.findViewById(R.id.install_item_subtitle);
        ImageView statusImageView = (ImageView) convertView.findViewById(R.id.install_item_status_image);

        titleTextView.setText(installItems.get(position).getDescription());
        DeviceInstallationStatus.Result result = installItems.get(position).getInstallationStatus();
        // Every handled case rewrites the subtitle and the icon's visibility so a recycled row
        // keeps nothing from its previous item; an unhandled result only logs and leaves the row
        // as it was.
        switch (result) {
            case SUCCESS:
                subtitleTextView.setText(R.string.setup_wizard_install_site_completed);
                statusImageView.setImageResource(R.drawable.ic_installation_success);
                statusImageView.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                // The failure text depends on which installation task failed; see
                // getFailedMessage.
                subtitleTextView.setText(getFailedMessage(installItems.get(position).getDeviceInstallationTask()));
                statusImageView.setImageResource(R.drawable.ic_installation_error);
                statusImageView.setVisibility(View.VISIBLE);
                break;
            case UNDEFINED:
                subtitleTextView.setText(R.string.setup_wizard_install_site_in_progress);
                // In-progress rows hide the icon instead of showing a status image.
                statusImageView.setVisibility(View.GONE);
                break;
            default:
                AxisLog.w("switch case not implemented: " + result);
        }

        return convertView;
    }

    //TODO: extend when more tasks are added
    private int getFailedMessage(DeviceInstallationTask deviceInstallationTask) {
        // Storage installation failures get their own message; every other task falls back to the
        // general failure text.
        switch (deviceInstallationTask) {
            case STORAGE_INSTALLATION:
                return R.string.setup_wizard_install_site_failed_storage;
            default:
                return R.string.setup_wizard_install_site_failed_general;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never clickable; the list only reports progress.
        return false;
    }
}
