/*
 * Wraps a platform DatePickerDialog in a DialogFragment. onCreateDialog reads three Calendars from
 * the arguments, opens the dialog on the current one and limits the picker to the start and end
 * dates. onDateSet hands the confirmed date to the listener. The arguments must be set before the
 * dialog is created, and the listener before the user confirms.
 */
package com.free.jzds.ui.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog. Its arguments hold Calendars: "datepicker_current_date" is shown first,
 * "datepicker_start_date" and "datepicker_end_date" bound the choice. The chosen date goes to
 * the OnSelectedDateListener, with a zero-based month.
 */
public class CustomDatePickerDialogFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public interface OnSelectedDateListener {
        void onSelectedDate(int year, int monthOfYear, int dayOfMonth);
    }

    private OnSelectedDateListener onSelectedDateListener;

    public void setOnSelectedDateListener(OnSelectedDateListener onSelectedDateListener) {
        this.onSelectedDateListener = onSelectedDateListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All three keys must be present, because getSerializable returns null for an absent key
        // and the get and getTimeInMillis calls below would then fail.
        Calendar current = (Calendar) getArguments().getSerializable("datepicker_current_date");
        Calendar start = (Calendar) getArguments().getSerializable("datepicker_start_date");
        Calendar end = (Calendar) getArguments().getSerializable("datepicker_end_date");

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        // The bounds are epoch milliseconds of the start and end Calendars, so a time of day
        // inside them is kept as it is.
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is passed on unchanged and zero-based: picking day 5 of March calls
        // onSelectedDate(year, 2, 5).
        onSelectedDateListener.onSelectedDate(year, monthOfYear, dayOfMonth);
    }

}
