/*
 * Adapts a camera cursor into grid cells that show each camera's name and a status image. A
 * connected camera gets a live snapshot loaded through Picasso; a disconnected camera, invalid
 * credentials or a loading state each get a fixed icon. newView inflates a cell sized to the
 * snapshot dimensions and caches its two child views in a ViewHolder tag. bindView reuses that
 * holder to fill the cell from the current cursor row. isUserAdmin scans the same cursor to see
 * whether any row carries the admin role.
 */
package com.dortedex.acc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.lib.ui.ViewOpacityHelper;
import com.squareup.picasso.Picasso;

public class CameraCursorAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    private final ViewOpacityHelper viewOpacityHelper;
    /**
     * Cell width and height in pixels, copied from the Point given to the constructor and applied
     * to every cell by newView.
     */
    private final int snapshotWidth, snapshotHeight;
    /**
     * Passed unchanged to SnapshotRequestHandler each time a snapshot URI is built.
     */
    private final String sitePassword;
    private final Context context;
    /**
     * Sets the opacity of connected rows only; rows in any other state are dimmed whatever this
     * flag holds.
     */
    private boolean enable = true;

    private static class ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(ImageView imageView, TextView textView) {
            this.imageView = imageView;
            this.textView = textView;
        }
    }

    public CameraCursorAdapter(Context context, Cursor c, Point snapshotSize, String sitePassword) {
        // This flag makes the adapter register an observer on the cursor so it reacts when the
        // cursor's content changes.
        super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.inflater = LayoutInflater.from(context);
        this.snapshotWidth = snapshotSize.x;
        this.snapshotHeight = snapshotSize.y;
        this.viewOpacityHelper = new ViewOpacityHelper();
        this.context = context;
        this.sitePassword = sitePassword;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.device_status_cell, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.camera_status_cell_image_view);
        TextView textView = (TextView) view.findViewById(R.id.camera_status_cell_name_text_view);
        view.setTag(new ViewHolder(imageView, textView));
        // Fixes every cell to the snapshot size, so a cell's size does not depend on the image
        // loaded into it.
        view.setLayoutParams(new AbsListView.LayoutParams(snapshotWidth, snapshotHeight));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, so recycled views skip the findViewById lookups.
        ViewHolder holder = (ViewHolder) view.getTag();
        populateView(cursor, view, holder);
    }

    public boolean isUserAdmin() {
        Cursor cursor = getCursor();
        if (cursor != null) {
            // Iterating moves the adapter's own cursor, so after this call it rests on the first
            // admin row or past the last row; a null or empty cursor yields false.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UserRole userRole = UserRole.valueOf(cursor.getInt(cursor.getColumnIndex("user_role")));
                if (userRole == UserRole.ADMIN) {
                    return true;
                }
                cursor.moveToNext();
            }
        }
        return false;
    }

    private View populateView(Cursor cursor, View view, ViewHolder holder) {
        String primary = cursor.getString(cursor.getColumnIndex("name"));
        holder.textView.setText(primary);

        ConnectionStatus connectionStatus = CameraCursorTransformer.getConnectionStatus(cursor);
        final String cameraIdentifier = CameraCursorTransformer.getCameraIdentifier(cursor);

        // Views are recycled, so a snapshot load started for the camera this view showed before is
        // cancelled; otherwise it could finish later and overwrite the new row's image.
        Picasso.with(context).cancelRequest(holder.imageView);

        switch (connectionStatus) {
            case CONNECTED:
                // Connected rows follow the adapter-wide enable flag, while every other branch
                // dims the cell.
                setOpacity(holder, enable);
                Uri uri = SnapshotRequestHandler.createSnapshotUriFromCursor(cursor, sitePassword);
                // Fits the snapshot inside the view and shows the camera icon until it arrives. It
                // caches and tags the request by camera identifier rather than by URI, so the same
                // camera reuses its cached image and its requests can be handled as a group by
                // tag.
                Picasso
                        .with(context)
                        .load(uri)
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.ic_camera)
                        .noFade()
                        .stableKey(cameraIdentifier)
                        .tag(cameraIdentifier)
                        .into(holder.imageView);
                holder.imageView.setContentDescription("test_camera_state_connected");
                break;
            case DISCONNECTED:
                setOpacity(holder, false);
                holder.imageView.setImageResource(R.drawable.ic_disconnected);
                holder.imageView.setContentDescription("test_camera_state_disconnected");
                break;
            case INVALID_CREDENTIALS:
                setOpacity(holder, false);
                holder.imageView.setImageResource(R.drawable.ic_invalid_credentials);
                holder.imageView.setContentDescription("test_camera_state_invalid_credentials");
                break;
            // Any status not matched above is shown with the loading icon and dimmed.
            default:
                setOpacity(holder, false);
                holder.imageView.setImageResource(R.drawable.ic_snapshot_loading);
                holder.imageView.setContentDescription("test_camera_state_snapshot_loading");
                break;
        }

        return view;
    }

    private void setOpacity(ViewHolder holder, boolean enable) {
        if (enable) {
            viewOpacityHelper.setEnabledViewOpacity(holder.textView, holder.imageView);
        } else {
            viewOpacityHelper.setDisabledViewOpacity(holder.textView, holder.imageView);
        }
    }

}
