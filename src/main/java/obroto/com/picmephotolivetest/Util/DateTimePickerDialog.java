/*
 * Shows a modal dialog holding either a 24-hour time picker or a date picker, inflated from a
 * layout, and keeps the chosen values once the user confirms. The hosting Context must implement
 * DateTimePickerCallback. On confirm, the dialog first copies the picker's values into fields and
 * then calls onConfirm, so the getters are meant to be read inside or after that callback. Cancel
 * only calls onCancel and leaves the stored values as they were. Each show call builds a fresh
 * builder and view, and records a mode that decides which values are saved.
 */
package obroto.com.picmephotolivetest.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import obroto.com.picmephotolivetest.R;

public class DateTimePickerDialog {
    private Context context;
    private DateTimePickerCallback callback;
    public AlertDialog.Builder dialogBuilder;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Mode 0 saves the time only, 1 saves the date only, and 2 saves both. The show methods set it
     * before the dialog appears.
     */
    private int pickerMode = 0;

    public DateTimePickerDialog(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless the Context passed in implements
        // DateTimePickerCallback.
        this.callback = (DateTimePickerCallback) context;
    }

    private View createDatePickerView() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.datepicker_layout, null);
        this.datePicker = view.findViewById(R.id.datePicker);

        // Narrows the picker's number wheels to 120 px wide with 10 px side margins, so the date
        // columns fit side by side.
        styleNumberPickers(this.datePicker);
        return view;
    }

    private View createTimePickerView() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.timepicker, null);
        this.timePicker = view.findViewById(R.id.timePicker);

        this.timePicker.setIs24HourView(true);
        styleNumberPickers(this.timePicker);
        return view;
    }

    private void setupButtons(final View dialogView) {
        this.dialogBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before saving still works, because the picker views stay
                        // referenced by the fields and keep their values.
                        dialog.dismiss();
                        // Each save step reads datePicker or timePicker, and each is set only by
                        // its create method, so the mode must match the view that was last
                        // created.
                        if (pickerMode == 0) {
                            saveTime();
                        } else if (pickerMode == 1) {
                            saveDate();
                        } else if (pickerMode == 2) {
                            saveDate();
                            saveTime();
                        }
                        // Runs after the save so the callback sees the new values.
                        callback.onConfirm();
                    }
                });
        this.dialogBuilder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                        dialog.dismiss();
                    }
                });
        this.dialogBuilder.setView(dialogView);
    }

    public void showTimePicker(String title) {
        this.pickerMode = 0;
        View view = createTimePickerView();
        this.dialogBuilder = new AlertDialog.Builder(context);
        this.dialogBuilder.setTitle(title);
        setupButtons(view);
        this.dialogBuilder.show();
    }

    public void showDatePicker(String title) {
        this.pickerMode = 1;
        View view = createDatePickerView();
        this.dialogBuilder = new AlertDialog.Builder(context);
        this.dialogBuilder.setTitle(title);
        setupButtons(view);
        this.dialogBuilder.show();
    }

    /**
     * The width of 120 and the margins are raw pixel values, not scaled by screen density.
     */
    private void styleNumberPicker(NumberPicker picker) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        picker.setLayoutParams(params);
    }

    private void styleNumberPickers(FrameLayout rootFrame) {
        List<NumberPicker> pickers = findNumberPickers(rootFrame);
        for (NumberPicker picker : pickers) {
            styleNumberPicker(picker);
        }
    }

    /**
     * Searches depth-first, but enters only LinearLayout children; other ViewGroup types are not
     * searched.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<>();
        if (viewGroup != null) {
            View child;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else {
                    if (child instanceof LinearLayout) {
                        List<NumberPicker> childList = findNumberPickers((ViewGroup) child);
                        //在子布局中找到之后马上返回
                        if (childList.size() > 0) {
                            return childList;
                        }
                    }
                }
            }
        }
        return npList;
    }

    /**
     * Every getter returns 0 until a confirm has saved the matching value.
     */
    public int getYear() {
        return this.year;
    }

    public int getDay() {
        return this.day;
    }

    public int getMonth() {
        // DatePicker months are zero-based, so a stored 0 for January is returned as 1.
        return this.month + 1;
    }

    public int getMinute() {
        return this.minute;
    }

    public int getHour() {
        return this.hour;
    }

    private void saveDate() {
        this.year = this.datePicker.getYear();
        this.month = this.datePicker.getMonth();
        this.day = this.datePicker.getDayOfMonth();
    }

    private void saveTime() {
        this.hour = this.timePicker.getCurrentHour();
        this.minute = this.timePicker.getCurrentMinute();
    }

    public interface DateTimePickerCallback {
        void onConfirm();
        void onCancel();
    }
}
