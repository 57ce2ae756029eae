// Stand-in for AndroidPicker's TimePicker (cn.qqtheme.framework.picker): a dialog of hour and minute
// wheels (24 hours), from an optional earliest time, that hands back the picked time as two digits each.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.qqtheme.framework.popup.ConfirmPopup;

public class TimePicker extends ConfirmPopup {
    private int startHour = 0, startMinute = 0;
    private NumberPicker hourWheel, minuteWheel;
    private OnTimePickListener listener;

    public TimePicker(Activity activity) {
        super(activity);
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout row = newRow();
        hourWheel = addWheel(row, "时");
        minuteWheel = addWheel(row, "分");
        hourWheel.setOnValueChangedListener((picker, oldVal, newVal) -> updateBounds());
        bound(hourWheel, startHour, 23);
        updateBounds();
        return row;
    }

    private void updateBounds() {
        bound(minuteWheel, hourWheel.getValue() == startHour ? startMinute : 0, 59);
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onTimePicked(twoDigits(hourWheel.getValue()), twoDigits(minuteWheel.getValue()));
        }
    }

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }
}
