/*
 * Shows a date picker limited to the range from dayOffset days ago up to now and reports the
 * chosen date to the listener given in setUp, which must be called before show.
 */
package com.dortedex.acc.video.datetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    /**
     * Held only in fields, not in the saved-state Bundle, so a fragment recreated by the system
     * has no listener and onCreateDialog throws.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private int dayOffset;

    private int currentYear;
    private int currentMonth;
    private int currentDay;

    public DatePickerDialogFragment() {
    }

    public void setUp(Calendar initialDate, int dayOffset, DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
        this.dayOffset = dayOffset;

        currentYear = initialDate.get(Calendar.YEAR);
        currentMonth = initialDate.get(Calendar.MONTH);
        currentDay = initialDate.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (onDateSetListener == null) {
            throw new IllegalStateException(
                    "Listener must be set via setUp method before calling show");
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), onDateSetListener, currentYear, currentMonth, currentDay) {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                super.onDateChanged(view, year, month, day);

                // Tracking the picker's values means that a dialog built again on this same
                // fragment reopens on the last date shown.
                currentYear = year;
                currentMonth = month;
                currentDay = day;
            }
        };

        // Example: with dayOffset 30 the earliest selectable day is 30 days before now; the
        // maximum is the current moment.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.DAY_OF_MONTH, -dayOffset);

        datePickerDialog.getDatePicker().setMinDate(lastMonth.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        return datePickerDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is closed on a configuration change instead of being rebuilt.
        dismissAllowingStateLoss();
    }

}
