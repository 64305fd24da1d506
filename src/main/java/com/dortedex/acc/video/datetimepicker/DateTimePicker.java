/*
 * Chains a date dialog and a time dialog: show opens the date picker, onDateSet keeps the date and
 * opens the time picker, and onTimeSet hands the combined values to the DateTimePickerListener. If
 * either dialog is cancelled, the listener is never called.
 */
package com.dortedex.acc.video.datetimepicker;

import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateTimePicker implements DatePickerDialog.OnDateSetListener, TimePickerDialogFragment.OnTimeSetListener {

    private final FragmentManager fragmentManager;
    private final DateTimePickerListener dateTimePickerListener;
    private final Calendar initialDate;

    /**
     * Date from the first dialog, kept until the time arrives; the month is zero-based as
     * delivered by DatePicker.
     */
    private int setYear;
    private int setMonth;
    private int setDay;
    private int dayOffset;

    public DateTimePicker(FragmentManager fragmentManager, DateTimePickerListener dateTimePickerListener, long initialDateInMillis, int dayOffset) {
        this.fragmentManager = fragmentManager;
        this.dateTimePickerListener = dateTimePickerListener;
        this.initialDate = Calendar.getInstance();
        initialDate.setTimeInMillis(initialDateInMillis);
        this.dayOffset = dayOffset;
    }

    public void show() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        datePickerDialogFragment.setUp(initialDate, dayOffset, this);
        datePickerDialogFragment.show(fragmentManager, "DatePickerDialogFragment");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        setYear = year;
        setMonth = monthOfYear;
        setDay = dayOfMonth;

        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        // The time picker is seeded from initialDate's hour and minute, not from the date just
        // chosen.
        timePickerDialogFragment.setUp(initialDate, this);
        timePickerDialogFragment.show(fragmentManager, "TimePickerDialogFragment");
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        // Reached only after onDateSet, so the set fields hold the picked date.
        dateTimePickerListener.onDateTimeSet(setYear, setMonth, setDay, hourOfDay, minute);
    }

    public interface DateTimePickerListener {

        void onDateTimeSet(int year, int month, int day, int hourOfDay, int minute);

    }

}
