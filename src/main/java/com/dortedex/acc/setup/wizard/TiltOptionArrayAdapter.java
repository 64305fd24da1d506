/*
 * Shows tilt options as a single-choice list of radio rows. The choice is tracked by
 * checkedItemPosition, which survives row recycling, and by checkedRadioButton, the on-screen
 * button that is checked. handleSelection keeps the two in step on every tap, and getView restores
 * checked states as rows are reused.
 */
package com.dortedex.acc.setup.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.TiltOrientation;

import java.util.List;

public class TiltOptionArrayAdapter extends ArrayAdapter<TiltOptionArrayAdapter.TiltOption> {
    private final LayoutInflater inflater;
    private List<TiltOption> options;
    private CompoundButton checkedRadioButton;
    private int checkedItemPosition;

    public TiltOptionArrayAdapter(Context context, List<TiltOption> options, TiltOrientation tiltOrientation) {
        super(context, R.layout.tilt_option_row, options);
        this.inflater = LayoutInflater.from(context);
        this.options = options;

        // Selects the first option matching the orientation. With no match, the position stays 0,
        // so the first option is preselected; with an empty list, getSelectedTiltOption throws.
        for(int i = 0; i < options.size(); i++) {
            if(options.get(i).getTiltOrientation() == tiltOrientation) {
                checkedItemPosition = i;
                break;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.tilt_option_row, parent, false);
        }

        final TextView title = (TextView) convertView.findViewById(R.id.tilt_option_title);
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.tilt_option_radio_button);
        // Listeners are rebound on every call because a recycled row may now show another
        // position. This listener is set before setChecked below, so checking the selected row
        // records its button through handleSelection.
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handleSelection(buttonView, position);
            }
        });

        ((View) radio.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSelection(radio, position);
            }
        });

        if(checkedItemPosition == position) {
            radio.setChecked(true);
        } else if(radio == checkedRadioButton) {
            radio.setChecked(false);
            checkedRadioButton = null;
        }

        title.setText(options.get(position).getName());
        return convertView;
    }

    public TiltOption getSelectedTiltOption() {
        return options.get(checkedItemPosition);
    }

    private void handleSelection(CompoundButton buttonView, int position) {
        // The identity check also stops re-entry: setChecked fires the listener, and unchecking
        // the current button re-enters with that same button, which then does nothing.
        if(buttonView != checkedRadioButton) {
            if (checkedRadioButton != null) {
                checkedRadioButton.setChecked(false);
            }
            buttonView.setChecked(true);
            checkedRadioButton = buttonView;
            checkedItemPosition = position;
        }
    }

    public static class TiltOption {

        private final TiltOrientation tiltOrientation;
        private final String name;

        public TiltOption(TiltOrientation tiltOrientation, String name) {

            this.tiltOrientation = tiltOrientation;
            this.name = name;
        }

        public TiltOrientation getTiltOrientation() {
            return tiltOrientation;
        }

        public String getName() {
            return name;
        }
    }
}
