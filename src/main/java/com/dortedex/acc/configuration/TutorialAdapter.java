/*
 * Renders TutorialMenuItem entries in a list, one row per step. Each row reuses a recycled view
 * when one is given, sets the step's text resource, and raises the text with the configured
 * elevation.
 */
package com.dortedex.acc.configuration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortedex.acc.R;

class TutorialAdapter extends ArrayAdapter<TutorialMenuItem> {

    public TutorialAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is inflated only when there is no recycled row, so scrolled-off rows are
            // reused instead of inflated again.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.config_tutorial_list_item, null);
        }
        TutorialMenuItem item = getItem(position);
        // A null item leaves the view as it is. A recycled view then keeps whatever text it showed
        // before.
        if (item != null) {
            TextView textView = (TextView) convertView.findViewById(R.id.list_item);
            textView.setText(item.getTextRes());

            // Every row gets the same elevation whatever its position, so none is raised above the
            // others.
            float selectedItemElevation = getContext().getResources().getDimension(R.dimen.config_selected_item_elevation);
            textView.setElevation(selectedItemElevation);
        }
        return convertView;
    }
}
