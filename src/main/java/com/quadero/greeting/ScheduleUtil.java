/*
 * Arms or clears the one wake-up alarm that fires SendMessagesIntentReceiver at the earliest task
 * run time after now. A run time of Long.MAX_VALUE means nothing is pending, so the alarm is
 * cancelled.
 */
package com.quadero.greeting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quadero.greeting.model.SendEngine;

public class ScheduleUtil {
    public static void reScheduleNextSending(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SendEngine sendEngine = SendEngine.with(context);
        long firstTaskRunTime = sendEngine.getFirstTaskRunTime(System.currentTimeMillis());

        Intent intent = new Intent(context, SendMessagesIntentReceiver.class);
        // Using the same intent and request code 0 on each call yields a matching PendingIntent,
        // so set replaces the earlier alarm and cancel finds it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        if (firstTaskRunTime != Long.MAX_VALUE) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, firstTaskRunTime, pi);
        } else {
            alarmMgr.cancel(pi);
        }
    }

}
