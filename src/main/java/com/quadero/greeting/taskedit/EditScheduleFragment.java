/*
 * Binds the schedule tab's date picker, time picker and repeat-days field to the Schedule of the
 * editor's shared SendTask. On creation it first copies the stored schedule into the views, then
 * attaches listeners. From then on, every edit of any field rewrites the whole schedule in place
 * through saveFragmentData. The time is kept as one millisecond value built from the picked day
 * plus the minute of the day, and the repeat field as a whole number of days turned into an
 * interval.
 */
package com.quadero.greeting.taskedit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.quadero.greeting.R;
import com.quadero.greeting.model.Schedule;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.util.TimeUtil;

import java.util.Calendar;

/**
 * Date, time of day and "repeat every N days" of the task; empty or 0 days sends once.
 */
public class EditScheduleFragment extends EditTaskFragmentBase {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private EditText repeatDays;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_edit_send_task3_schedule, container, false);
        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);
        repeatDays = (EditText) rootView.findViewById(R.id.repeat_days);

        // The task is shown before the listeners are set, so showing it writes nothing back and
        // an unset schedule stays empty until the user changes a field.
        putDataToFragment();

        // init is given the date the picker already shows, so the value just loaded by
        // putDataToFragment is kept while the listener is attached.
        datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        saveFragmentData();
                    }
                });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                saveFragmentData();
            }
        });
        repeatDays.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveFragmentData();
            }
        });
        return rootView;
    }

    @Override
    public void onSaveFragmentData(SendTask sendTask) {
        // The Schedule is changed in place, so the activity's task sees each edit at once, with no
        // separate save step.
        Schedule schedule = sendTask.schedule;
        // The stored time is TimeUtil's time for the picked day with the picked hour and minute
        // added as a minute of the day. The creation test expects the result to equal a
        // GregorianCalendar built from the same year, month, day, hour and minute.
        long day = TimeUtil.makeTimeMsDefaultTimeZone(datePicker.getYear(),
                datePicker.getMonth(), datePicker.getDayOfMonth());
        schedule.time = TimeUtil.makeTime(day, TimeUtil.makeMinuteOfDay(
                timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        String days = repeatDays.getText().toString();
        // An empty field means no repeat; the creation test expects the text 7 to give 7 days in
        // milliseconds.
        schedule.interval = days.isEmpty() ? 0 : TimeUtil.dayToMs(Long.parseLong(days));
        // Any saved edit marks the schedule as set by the user.
        schedule.isEmpty = false;
    }

    @Override
    public void onPutDataToFragment(SendTask sendTask) {
        Schedule schedule = sendTask.schedule;
        // An unset schedule leaves the pickers on the current date and time.
        if (schedule.isEmpty) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(schedule.time);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        datePicker.updateDate(year, month, day);
        // The minute of the day is the time's distance from the start of its own day in whole
        // minutes, so seconds and milliseconds are dropped; it is then split back into hour and
        // minute for the time picker.
        int minuteOfDay = (int) ((schedule.time - TimeUtil.makeTimeMsDefaultTimeZone(year, month, day))
                / TimeUtil.minuteToMs(1));
        timePicker.setCurrentHour(TimeUtil.getHour(minuteOfDay));
        timePicker.setCurrentMinute(TimeUtil.getMinute(minuteOfDay));
        long days = TimeUtil.msToDays(schedule.interval);
        // An interval of 0 days shows as an empty field, which saves back as 0.
        repeatDays.setText(days > 0 ? String.valueOf(days) : "");
    }
}
