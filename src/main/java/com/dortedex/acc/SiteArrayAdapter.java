/*
 * Binds a list of sites to rows showing each site's name and a pluralized camera count. A single
 * enable flag switches every row off at once: isEnabled combines it with the base check, and
 * getView mirrors the result onto the row view.
 */
package com.dortedex.acc;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortedex.acc.data.Site;
import com.dortedex.lib.log.AxisLog;

import java.util.List;

public class SiteArrayAdapter extends ArrayAdapter<Site> {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<Site> sites;
    /**
     * ANDed with the base enabled state, so false disables every row regardless of position.
     */
    private boolean enable = true;

    public SiteArrayAdapter(Context context, List<Site> sites) {
        super(context, R.layout.site_row, sites);
        this.context = context;
        this.sites = sites;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as is, and its views are refilled below.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.site_row, parent, false);
        }

        // Fetch views
        TextView title = (TextView) rowView.findViewById(R.id.site_row_title);
        TextView subTitle = (TextView) rowView.findViewById(R.id.site_row_sub_title);

        // Populate views
        title.setText(sites.get(position).getName());
        int cameraCount = sites.get(position).getCameraCount();
        Resources res = context.getResources();
        // The count both selects the plural form and fills the placeholder. For example, 1 picks
        // the singular string and 3 the plural, each showing the number.
        subTitle.setText(res.getQuantityString(R.plurals.cameras, cameraCount, cameraCount));
        rowView.setEnabled(isEnabled(position));
        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean ret = enable && super.isEnabled(position);
        AxisLog.v("isEnabled(" + position + ") enable=" + ret);
        return ret;
    }

    /**
     * No refresh is triggered here, so rows already on screen change only when they are next
     * bound.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
