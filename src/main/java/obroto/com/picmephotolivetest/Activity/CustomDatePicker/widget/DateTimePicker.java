/*
 * Builds a five-wheel date and time dialog bounded by two times parsed in the constructor. show
 * parses and clamps the opening time, fills the year, month, day, hour and minute wheels through
 * wheel, and links year and month so that the day wheel's range follows them. On confirm the
 * wheels are read back into a Calendar, clamped again, formatted and passed to the callback;
 * cancel calls nothing. setCancelable and setLoop are read only when show builds the dialog, so
 * they take effect only if called before it.
 */
package obroto.com.picmephotolivetest.Activity.CustomDatePicker.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import obroto.com.picmephotolivetest.R;

/**
 * A dialog that picks a date and time between a start and an end, both "yyyy-MM-dd HH:mm", and
 * hands the choice back in the same form.
 */
public class DateTimePicker {
    /**
     * Parsing and formatting share this pattern, so seconds are never read or written, and every
     * parsed time has zero seconds.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    public interface Callback {
        void onTimeSelected(String time);
    }

    private final Context context;
    private final Callback callback;
    /**
     * Set once in the constructor, and compared against on every clamp.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private boolean cancelable = true;
    private boolean loop = true;

    public DateTimePicker(Context context, Callback callback, String startDate, String endDate) {
        this.context = context;
        this.callback = callback;
        // A start or end that does not parse makes the constructor throw IllegalArgumentException
        // from parse.
        start.setTime(parse(startDate));
        end.setTime(parse(endDate));
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Opens on the time given, kept within start and end. */
    public void show(String time) {
        // Example: with start 2020-01-01 00:00, show("2019-06-01 08:00") opens the wheels on
        // 2020-01-01 00:00.
        Calendar shown = clamp(parse(time));
        View view = LayoutInflater.from(context).inflate(R.layout.date_time_picker, null);
        NumberPicker year = wheel(view, R.id.date_time_picker_year, start.get(Calendar.YEAR), end.get(Calendar.YEAR), shown.get(Calendar.YEAR));
        NumberPicker month = wheel(view, R.id.date_time_picker_month, 1, 12, shown.get(Calendar.MONTH) + 1);
        // The day range is the length of the shown month, e.g. 1 to 29 for February 2024.
        NumberPicker day = wheel(view, R.id.date_time_picker_day, 1, shown.getActualMaximum(Calendar.DAY_OF_MONTH), shown.get(Calendar.DAY_OF_MONTH));
        NumberPicker hour = wheel(view, R.id.date_time_picker_hour, 0, 23, shown.get(Calendar.HOUR_OF_DAY));
        NumberPicker minute = wheel(view, R.id.date_time_picker_minute, 0, 59, shown.get(Calendar.MINUTE));
        // the days follow the month chosen
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldValue, newValue) -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Calendar months are zero-based, hence the minus one: year 2023 and month 2 give
            // 2023-02-01 and a day maximum of 28. Day 1 keeps a high day from the old month from
            // rolling c into the next month.
            c.set(year.getValue(), month.getValue() - 1, 1);
            day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        };
        year.setOnValueChangedListener(monthChanged);
        month.setOnValueChangedListener(monthChanged);
        new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(cancelable)
                .setPositiveButton("确定", (dialog, which) -> {
                    Calendar c = Calendar.getInstance();
                    // Clearing first zeroes seconds and milliseconds, so the chosen minute
                    // compares exactly with start and end, which carry none.
                    c.clear();
                    c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
                    // The wheels bound only the year, so a month, day or time before start in its
                    // first year, or after end in its last, is pulled back to that bound here.
                    callback.onTimeSelected(new SimpleDateFormat(FORMAT, Locale.CHINA).format(clamp(c.getTime()).getTime()));
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker wheel(View view, int id, int min, int max, int value) {
        NumberPicker picker = view.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(loop);
        return picker;
    }

    private Calendar clamp(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // If start were after end, a date before start would be moved to start here and then on to
        // end by the next check.
        if (c.before(start)) c.setTime(start.getTime());
        if (c.after(end)) c.setTime(end.getTime());
        return c;
    }

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            // Turns the checked ParseException into an unchecked one that names the pattern and
            // the text.
            throw new IllegalArgumentException("Not a " + FORMAT + " time: " + time);
        }
    }
}
