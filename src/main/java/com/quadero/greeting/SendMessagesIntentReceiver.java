/*
 * Handles the alarm broadcast: it runs the due tasks through the engine and then re-arms the alarm
 * for the next run, keeping the alarm chain going.
 */
package com.quadero.greeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadero.greeting.model.SendEngine;

public class SendMessagesIntentReceiver extends BroadcastReceiver {
	private final static String TAG = SendMessagesIntentReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive called");

		// send messages
		SendEngine.with(context).executeDueTasks();
		
		// reschedule next run
		ScheduleUtil.reScheduleNextSending(context);
	}
}
