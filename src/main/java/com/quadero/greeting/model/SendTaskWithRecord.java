/*
 * Pairs a SendTask with how often it has run and when it last ran, and derives the next run time
 * from its Schedule.
 */
package com.quadero.greeting.model;

import java.io.Serializable;

public class SendTaskWithRecord implements Serializable {

	private static final long serialVersionUID = 2574859786837471384L;

	private static long TIME_THRESHOLD = 1000 * 60 * 30;

	public int executedCount;
	public long timeLastExecute;

	public SendTask task;

	public SendTaskWithRecord(SendTask task) {
		this.task = task;
		this.executedCount = 0;
	}

	public void updateOnExecute(long now) {
		executedCount++;
		timeLastExecute = now;
	}

	public long getNextRunTime(long now) {
		Schedule schedule = task.schedule;
		boolean isRepeat = schedule.repeat();
		boolean isExecuted = executedCount > 0;
		if (isRepeat) {
			long next = schedule.time;
			// Steps by the interval past times more than 30 minutes old and past the last run. For
			// a daily 9:00 task run at 9:10, 9:00 is within 30 minutes of that run, so the next
			// day's 9:00 is returned.
			while (next < now - TIME_THRESHOLD
					|| Math.abs(next - timeLastExecute) < TIME_THRESHOLD) {
				next += schedule.interval;
			}
			return next;
		} else {
			return isExecuted ? Long.MAX_VALUE : schedule.time;
		}
	}

	public boolean willNeverSend() {
		boolean isRepeat = task.schedule.repeat();
		boolean isExecuted = executedCount > 0;
		return isExecuted && !isRepeat;
	}

	@Override
	public String toString() {
		return "[executedCount=" + executedCount + ", timeLastExecute="
				+ timeLastExecute + ", task=" + task + "]";
	}
}
