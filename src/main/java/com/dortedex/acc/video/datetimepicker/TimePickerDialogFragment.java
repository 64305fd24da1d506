/*
 * Shows a time picker in an alert dialog and, on OK, passes the selected hour and minute to the
 * listener given in setUp; Cancel closes it without a callback. setUp must supply both the
 * listener and initialDate before show, since they live only in fields.
 */
package com.dortedex.acc.video.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.dortedex.acc.R;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

    interface OnTimeSetListener {

        public void onTimeSet(int hourOfDay, int minute);

    }

    private OnTimeSetListener onTimeSetListener;
    private Calendar initialDate;

    public TimePickerDialogFragment() {}

    public void setUp(Calendar initialDate,
                      OnTimeSetListener onTimeSetListener) {

        this.onTimeSetListener = onTimeSetListener;
        this.initialDate = initialDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (onTimeSetListener == null) {
            throw new IllegalStateException(
                "Listener must be set via setUp method before calling show");
        }

        return createTimePickerDialog(getActivity(), initialDate, onTimeSetListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // As with the date dialog, a configuration change closes the dialog rather than rebuilding
        // it.
        dismissAllowingStateLoss();
    }

    private AlertDialog createTimePickerDialog(Context context, Calendar initialDate, final OnTimeSetListener listener) {
        // Only the picker gets the themed context, so it takes the picker dialog style while the
        // dialog itself uses the plain context.
        final TimePicker timePicker = new TimePicker(new ContextThemeWrapper(context, R.style.DateTimePickerDialogTheme));
        // Follows the device's 24-hour setting for display; the hour set below is 0-23 either way.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(initialDate.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initialDate.get(Calendar.MINUTE));

        // The ScrollView lets the picker scroll when it is taller than the space the dialog has.
        ScrollView sv = new ScrollView(context);
        sv.addView(timePicker);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Values are read from the picker at click time, so whatever the user last
                        // set is reported.
                        listener.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                }
        );
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );
        alertDialogBuilder.setView(sv);
        alertDialogBuilder.setTitle(null);

        return alertDialogBuilder.create();
    }

}
