// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework.picker): a dialog of year, month and
// day wheels, limited to a range, that hands back the picked date (month and day as two digits).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import cn.qqtheme.framework.popup.ConfirmPopup;

/**
 * This stub always opens at the start of the range, since it has no setSelectedItem as
 * AndroidPicker's DatePicker does, and its wheels are platform NumberPickers rather than the
 * library's own wheel views.
 */
public class DatePicker extends ConfirmPopup {
    private int startYear = 2000, startMonth = 1, startDay = 1, endYear = 2100, endMonth = 12, endDay = 31;
    private NumberPicker yearWheel, monthWheel, dayWheel;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout row = newRow();
        yearWheel = addWheel(row, "年");
        monthWheel = addWheel(row, "月");
        dayWheel = addWheel(row, "日");
        NumberPicker.OnValueChangeListener change = (picker, oldVal, newVal) -> updateBounds();
        yearWheel.setOnValueChangedListener(change);
        monthWheel.setOnValueChangedListener(change);
        bound(yearWheel, startYear, endYear);
        yearWheel.setValue(startYear);
        updateBounds();
        dayWheel.setValue(startDay);
        return row;
    }

    /** Months and days are limited by the range at its first and last year and month. */
    private void updateBounds() {
        int year = yearWheel.getValue();
        bound(monthWheel, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12);
        int month = monthWheel.getValue();
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = year == startYear && month == startMonth ? startDay : 1;
        int max = year == endYear && month == endMonth ? Math.min(endDay, days) : days;
        bound(dayWheel, Math.min(min, max), max);
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onDatePicked(String.valueOf(yearWheel.getValue()), twoDigits(monthWheel.getValue()), twoDigits(dayWheel.getValue()));
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
