/*
 * Holds the scheduled SMS tasks in one app-wide instance, keeps them sorted by next run time,
 * stores them in a file under the app's files directory, and sends messages when tasks fall due.
 * The constructor loads the stored list once. Each add, remove, delete and update re-sorts the
 * list and calls rescheduleSaveAndCallListeners, which asks ScheduleUtil to reschedule, writes a
 * snapshot in the background and notifies the weakly held listeners. executeDueTasks sends overdue
 * tasks from the front of the list until a pass finds nothing due.
 */
package com.quadero.greeting.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import com.quadero.greeting.MainActivity;
import com.quadero.greeting.R;
import com.quadero.greeting.ScheduleUtil;
import com.quadero.greeting.util.SmsUtil;
import com.quadero.greeting.util.UIUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

public class SendEngine {

	public interface IEngineListener {
		public void onTasksChange();

		public void onMessageSent(List<ContactNumber> receiver, String message);
	}

	private static final String DISK_FILE_NAME = "schedule.data";

	private static final String TAG = SendEngine.class.getSimpleName();

	private static SendEngine s_Instance = null;

	private boolean loaded = false;
	private ArrayList<SendTaskWithRecord> tasks = new ArrayList<SendTaskWithRecord>();
	private final WeakHashMap<IEngineListener, Boolean> listeners = new WeakHashMap<SendEngine.IEngineListener, Boolean>();
	private Context appContext;

	private final Random random = new Random();

	private SendEngine(Context appContext) {
		this.appContext = appContext;
		ensureLoaded();
	}

	/**
	 * The application context is kept so that the singleton never holds on to the Activity or
	 * Service that first asked for it.
	 */
	public static SendEngine with(Context context) {
		if (s_Instance == null) {
			s_Instance = new SendEngine(context.getApplicationContext());
		}
		return s_Instance;
	}

	public void addTask(SendTaskWithRecord task) {
		Log.i(TAG, "addTask, task=" + task);
		tasks.add(task);
		sortTasks();
		rescheduleSaveAndCallListeners();
	}

	/**
	 * Removes only the first record whose task matches by SendTask.equals. When none matches, the
	 * list is unchanged, but listeners are still notified.
	 */
	public void removeTask(SendTask task) {
		Log.i(TAG, "removeTask, task=" + task);
		// the list holds records, so match on the wrapped task
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i).task.equals(task)) {
				tasks.remove(i);
				break;
			}
		}
		sortTasks();
		rescheduleSaveAndCallListeners();
	}

	public void deleteTask(int position) {
		Log.i(TAG, "deleteTask, position=" + position);
		tasks.remove(position);
		sortTasks();
		rescheduleSaveAndCallListeners();
	}

	public void updateTask(int position, SendTaskWithRecord task) {
		Log.i(TAG, "updateTask, position=" + position + ", task = " + task);
		tasks.set(position, task);
		sortTasks();
		rescheduleSaveAndCallListeners();
	}

	private void sortTasks() {
		Collections.sort(tasks, new Comparator<SendTaskWithRecord>() {

			// The time is captured once, so every comparison within one sort uses the same instant
			// and the order stays consistent.
			private long now = System.currentTimeMillis();

			@Override
			public int compare(SendTaskWithRecord lhs, SendTaskWithRecord rhs) {
				long delta = lhs.getNextRunTime(now) - rhs.getNextRunTime(now);
				// Compares the sign instead of casting delta to int, because finished one-shot
				// tasks report Long.MAX_VALUE and the difference would not fit in an int.
				return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
			}
		});
	}

	public long getFirstTaskRunTime(long now) {
		return tasks.isEmpty() ? Long.MAX_VALUE : tasks.get(0).getNextRunTime(
				now);
	}

	public void executeDueTasks() {
		long now = System.currentTimeMillis();
		int executed = 0;
		while (true) {
			boolean updated = false;
			for (SendTaskWithRecord task : tasks) {
				long nextRunTime = task.getNextRunTime(now);
				if (nextRunTime < now) {
					task.updateOnExecute(now);
					updated = true;

					// Tasks overdue by more than 24 hours are marked executed but not sent.
					if (now - nextRunTime > DateUtils.DAY_IN_MILLIS) {
						Log.i(TAG,
								"Ignored message that's supposed to be sent 24 hours ago");
						continue;
					}

					executed++;
					executeTask(task, now);
				} else {
					// The list is sorted, so the first task that is not yet due ends the pass.
					break;
				}
			}
			if (!updated) {
				break;
			} else {
				// Repeating tasks that just ran now report later run times, so the list is
				// re-sorted and scanned again until a pass changes nothing.
				sortTasks();
			}
		}

		Log.i(TAG, "executeDueTasks, executed=" + executed);
		// Tasks that were only skipped as stale change their records in memory, but on their own
		// they cause no save or listener call.
		if (executed > 0) {
			rescheduleSaveAndCallListeners();
		}
	}

	private void executeTask(SendTaskWithRecord record, long now) {

		record.updateOnExecute(now);

		SendTask sendTask = record.task;
		List<String> messages = sendTask.messages;
		int numMessage = messages.size();
		List<String> sentMessages = new ArrayList<String>();

		for (ContactNumber contact : sendTask.receivers) {
			// One message is picked at random for each receiver. The message list must be
			// non-empty, because nextInt throws for zero.
			String message = messages.get(random.nextInt(numMessage));
			message = message.replace(UIUtils.NAME_TAG, contact.displayName);
			String address = contact.number;

			Log.i(TAG, "sending " + message + " to " + address);
			SmsUtil.send(appContext, address, message);
			sentMessages.add(message);
		}

		Log.i(TAG, "executeTask, record=" + record);

		int numSent = sentMessages.size();
		if (numSent > 0) {
			for (IEngineListener l : listeners.keySet()) {
				// Listeners get all the receivers but only the first message, even when receivers
				// got different random texts.
				l.onMessageSent(sendTask.receivers, sentMessages.get(0));
			}

			String title = appContext.getResources().getQuantityString(
					R.plurals.n_messages_sent, numSent, numSent);

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < sentMessages.size(); i++) {
				if (i != 0) {
					sb.append("\n");
				}
				sb.append(sentMessages.get(i));
				// Stops after the fourth line and adds an ellipsis: six messages give four lines,
				// the last ending in "...".
				if (i == 3) {
					sb.append("...");
					break;
				}
			}
			UIUtils.showNotification(appContext, MainActivity.class, 0,
					R.drawable.sms_logo_new, title, sb.toString());
		}
	}

	@SuppressWarnings("unchecked")
	private void ensureLoaded() {
		if (loaded) {
			return;
		}

		// The flag is set before reading, so the file is read at most once. Any exception, such as
		// a missing file, leaves tasks as the empty list.
		loaded = true;

		// read from file
		ObjectInputStream stream = null;
		try {
			File file = new File(appContext.getFilesDir(), DISK_FILE_NAME);
			stream = new ObjectInputStream(new BufferedInputStream(
					new FileInputStream(file)));
			tasks = (ArrayList<SendTaskWithRecord>) stream.readObject();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			quietClose(stream);
		}

		// The stored order was computed at an earlier time, so the list is sorted again against
		// the current time.
		sortTasks();
	}

	private void saveToDiskAsync() {
		// snapshot of the list for the background write
		final Object tasksCloned = tasks.clone();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ObjectOutputStream stream = null;
				try {
					File file = new File(appContext.getFilesDir(),
							DISK_FILE_NAME);
					stream = new ObjectOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)));
					stream.writeObject(tasksCloned);
				} catch (IOException e) {
					Log.e(TAG, "", e);
				} finally {
					quietClose(stream);
				}
				return null;
			}
		}.execute((Void[]) null);
	}

	private static void quietClose(Closeable closeable) {
		// Null is accepted because the stream stays null when opening the file fails.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(TAG, "", e);
			}
		}
	}

	public int getTaskCount() {
		return tasks.size();
	}

	public SendTaskWithRecord getSendTask(int position) {
		return tasks.get(position);
	}

	public void addWeakListener(IEngineListener listener) {
		listeners.put(listener, true);
	}

	public void rescheduleSaveAndCallListeners() {
		ScheduleUtil.reScheduleNextSending(appContext);
		saveToDiskAsync();
		for (IEngineListener listener : listeners.keySet()) {
			listener.onTasksChange();
		}
	}
}
