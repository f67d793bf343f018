/*
 * Shows a title-less dialog whose TimePicker opens on the device's current time. The confirm
 * button passes the chosen time, formatted by StringUtils.convertTimeToString, to the listener and
 * then dismisses the dialog. Callers build it with newInstance(), chain setOnConfirmListener() and
 * call show(). The listener is held only in a field, so a dialog the framework recreates confirms
 * without a callback. Once the view exists, the hour, minute and AM/PM wheels are turned black
 * through reflection on NumberPicker's private paint.
 */
package com.dorvivex.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import butterknife.InjectView;

import com.dorvivex.R;
import com.dorvivex.utils.common.StringUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

public class TimeSelectDialog extends DialogFragment {
    @InjectView(R.id.timePicker)
    TimePicker mTimePicker;

    private OnConfirmListener mConfirmListener;

    public static TimeSelectDialog newInstance() {
        return new TimeSelectDialog();
    }

    public TimeSelectDialog setOnConfirmListener(OnConfirmListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when it is called before the dialog is built, which is why it
        // sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_time_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The picker is looked up here directly, so this path does not depend on an injector; it
        // must be set before the colour and time steps below use it.
        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
        setTimePickerTextColour();
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23, which is the range setCurrentHour takes in either display
        // mode; at 21:05 the picker opens on hour 21, minute 5.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);

        view.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            if (mConfirmListener != null) {
                mConfirmListener.onConfirm(StringUtils.convertTimeToString(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute()));
            }
            dismiss();
        });
    }

    /**
     * 更改时间选择器的颜色
     */
    private void setTimePickerTextColour() {
        Resources system = Resources.getSystem();
        // getIdentifier returns 0 when the framework has no id of that name, and the lookups below
        // then find no wheel.
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        int ampmNumberPickerId = system.getIdentifier("amPm", "id", "android");

        NumberPicker hourNumberPicker = (NumberPicker) mTimePicker.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = (NumberPicker) mTimePicker.findViewById(minuteNumberPickerId);
        NumberPicker ampmNumberPicker = (NumberPicker) mTimePicker.findViewById(ampmNumberPickerId);

        setNumberPickerTextColour(hourNumberPicker);
        setNumberPickerTextColour(minuteNumberPicker);
        setNumberPickerTextColour(ampmNumberPicker);
    }

    /**
     * 遍历改变NumberPicker子控件的颜色
     */
    private void setNumberPickerTextColour(NumberPicker numberPicker) {
        // A wheel the lookup did not find (clock mode, other framework ids) keeps its colours.
        if (numberPicker == null) {
            return;
        }
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            try {
                // getDeclaredField looks only at the exact class, so a NumberPicker subclass lands
                // in the catch. The paint, which draws the neighbouring values, is set before the
                // cast, so a child that is not an EditText still leaves the wheel paint black.
                Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(Color.BLACK);
                ((EditText) child).setTextColor(Color.BLACK);
                // Changing the paint does not repaint the wheel by itself, so a redraw is
                // requested.
                numberPicker.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnConfirmListener {
        void onConfirm(String time);
    }
}
