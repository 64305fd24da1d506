/*
 * Feeds an ExpandableListView whose groups are setup steps (SetupItem) and whose children are the
 * video sources listed under each step. Group i reads setupItems.get(i), and its children come
 * from summaryDeviceList.get(i), so both lists are indexed by the same group position and must
 * hold matching entries. Group rows take their icon and text colours from the item's installation
 * state. Child rows show the source name, a storage label and icon, and a snapshot image loaded
 * from disk.
 */
package com.dortedex.acc.setup.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.data.SetupItem;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SetupItemExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<SetupItem> setupItems;
    private final LayoutInflater inflater;
    /**
     * The outer list runs parallel to setupItems, with one inner list of sources per group
     * position.
     */
    private List<List<UiVideoSource>> summaryDeviceList;

    public SetupItemExpandableAdapter(Context context, List<SetupItem> setupItems, List<List<UiVideoSource>> summaryDeviceList) {
        this.context = context;
        this.setupItems = setupItems;
        inflater = LayoutInflater.from(context);
        this.summaryDeviceList = summaryDeviceList;
    }


    /**
     * Any state other than DISABLED counts as enabled, and each call is logged at debug level.
     */
    private boolean isEnabled(int position) {
        boolean enable = setupItems.get(position).getInstallationState() != SetupItem.InstallationState.DISABLED;
        AxisLog.d("isEnabled(" + position + ") enable=" + enable);
        return enable;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are recycled, so a new row is inflated only when the list offers no view to reuse;
        // every text, colour and icon is set below so no stale values carry over.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.setup_wizard_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.setup_row_title);
        TextView subTitle = (TextView) convertView.findViewById(R.id.setup_row_sub_title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.setup_status_icon);

        title.setText(setupItems.get(position).getTitle());
        subTitle.setText(setupItems.get(position).getDescription());

        // START and EDIT differ only in their icon. Every other state, DISABLED included, gets the
        // greyed icon and the disabled colour on both texts.
        if (setupItems.get(position).getInstallationState() == SetupItem.InstallationState.START) {
            icon.setImageResource(R.drawable.ic_add_circle);
            title.setTextColor(context.getResources().getColor(R.color.setup_primary_text_color));
            subTitle.setTextColor(context.getResources().getColor(R.color.setup_secondary_text_color));
        } else if (setupItems.get(position).getInstallationState() == SetupItem.InstallationState.EDIT) {
            icon.setImageResource(R.drawable.ic_edit);
            title.setTextColor(context.getResources().getColor(R.color.setup_primary_text_color));
            subTitle.setTextColor(context.getResources().getColor(R.color.setup_secondary_text_color));
        } else {
            icon.setImageResource(R.drawable.ic_add_circle_disabled);
            title.setTextColor(context.getResources().getColor(R.color.setup_row_title_text_color_disabled));
            subTitle.setTextColor(context.getResources().getColor(R.color.setup_row_title_text_color_disabled));
        }
        // A clickable row view consumes its own taps, so the list never sees a group click.
        // Disabled rows are made clickable to swallow taps, while enabled rows stay unclickable so
        // the list handles them.
        convertView.setClickable(!isEnabled(position));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child rows cache their four views in a ViewHolder stored as the row's tag, so
        // findViewById runs only when a row is first inflated.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.setup_summary_row, parent, false);
            holder = new ViewHolder((ImageView) convertView.findViewById(R.id.summary_snapshot),
                    (TextView) convertView.findViewById(R.id.summary_device_name),
                    (TextView) convertView.findViewById(R.id.summary_device_storage_label),
                    (ImageView) convertView.findViewById(R.id.summary_storage_icon));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UiVideoSource camera = summaryDeviceList.get(groupPosition).get(childPosition);


        holder.deviceName.setText(camera.getVideoSourceName());
        holder.storageIcon.setImageResource(camera.getResIdForStorageIcon());

        // A resource id of 0 means the source has no storage string. A nonzero id gives the
        // storage prefix, a space and that string; 0 gives the no-storage text alone.
        int stringResrouce = camera.getResIdForStorageString();

        String statusText = stringResrouce != 0
                    ? String.format(Locale.getDefault(), "%s %s", context.getString(R.string.storage_prefix), context.getString(stringResrouce))
                    : context.getString(R.string.storage_no_storage);

        holder.deviceStorageLabel.setText(statusText);

            // The snapshot file is looked up by the source id. Picasso shows the camera
            // placeholder until the file is decoded, then scales the image to fit the view with
            // centerInside and no fade.
            SnapshotFileHandler fileHandler = new SnapshotFileHandler(context);
            String snapshotPath = fileHandler.getAbsolutePathToSnapshot(camera.getVideoSourceId());
            File snapshot = new File(snapshotPath);
            Picasso.with(context)
                    .load(snapshot)
                    .fit()
                    .placeholder(R.drawable.ic_camera)
                    .centerInside()
                    .noFade()
                    .into(holder.snapshotImage);
        return convertView;
    }

    @Override
    public int getGroupCount() {
        return setupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if summaryDeviceList has fewer entries than setupItems, because the group count
        // comes from setupItems.
        return summaryDeviceList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return setupItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return summaryDeviceList.get(groupPosition).get(childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only sources without storage are selectable; a source that has storage cannot be
        // selected.
        return !summaryDeviceList.get(groupPosition).get(childPosition).hasStorage();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0 and hasStableIds is false, so the list cannot rely on ids to match rows
        // across data changes.
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Holds a child row's views. They are set once when the row is inflated and reused on every
     * rebind.
     */
    private static class ViewHolder {

        public ImageView snapshotImage;
        public TextView deviceName;
        public TextView deviceStorageLabel;
        public ImageView storageIcon;

        public ViewHolder(ImageView snapshotImage, TextView deviceName, TextView deviceStorageLabel, ImageView storageIcon) {
            this.snapshotImage = snapshotImage;
            this.deviceName = deviceName;
            this.deviceStorageLabel = deviceStorageLabel;
            this.storageIcon = storageIcon;
        }
    }
}
