/*
 * Drives the task editor end to end from the main screen. It creates a task through all three
 * tabs, edits one from a row's context menu, and checks that done is blocked on each missing
 * field. Two unit checks cover FlowLayout wrapping and a SendTask surviving a Parcel. The helpers
 * hand the editor's result back to MainActivity by hand, because Robolectric does not pass one
 * activity's result to another.
 */
package com.quadero.greeting;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Parcel;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.quadero.greeting.model.SendEngine;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.model.SendTaskWithRecord;
import com.quadero.greeting.taskedit.EditSendTask3Activity;
import com.quadero.greeting.taskedit.EditSendTask3Activity.Mode;
import com.quadero.greeting.taskedit.EditSendTask3Activity.TabDef;
import com.quadero.greeting.widget.FlowLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditSendTask3ActivityTest extends AppTestBase {

    private static void done(MainActivity main, IntentForResult started, EditSendTask3Activity editor) {
        // Clicking done runs the editor's done, which must finish the editor when the task is
        // complete.
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertTrue(editor.isFinishing());
        // The result goes back with the intent MainActivity started, so it reaches
        // onActivityResult under that request; idling then runs what handling the result posted.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private static void addMessage(EditSendTask3Activity editor, String message) {
        ((EditText) editor.findViewById(R.id.message_input_area)).setText(message);
        editor.findViewById(R.id.add).performClick();
    }

    private static int tab(EditSendTask3Activity editor) {
        // The selected index equals the TabDef ordinal because the tabs are added in that order.
        return editor.getSupportActionBar().getSelectedNavigationIndex();
    }

    @Test
    public void createdTaskIsAddedSavedAndScheduled() throws Exception {
        // One phone row: number 111, mobile, name Alice, contacted 5 times.
        givePhoneRows(new Object[]{"111", Phone.TYPE_MOBILE, "Alice", 5});
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_schedule).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditSendTask3Activity editor = start(EditSendTask3Activity.class, started.intent);
        assertEquals(TabDef.Contacts.ordinal(), tab(editor));
        // Contact loading was queued as AsyncTask work; running it fills the contact list so its
        // first row can be checked.
        finishBackground();
        ((ListView) editor.findViewById(R.id.contact_list)).getChildAt(0)
                .findViewById(R.id.number_check).performClick();

        showTab(editor, TabDef.Messages);
        addMessage(editor, "Happy birthday (name)!");

        // The pickers are set after the tab is shown, so their listeners are attached and each
        // change is saved into the task.
        showTab(editor, TabDef.Schedule);
        ((DatePicker) editor.findViewById(R.id.date_picker)).updateDate(2030, Calendar.MARCH, 14);
        TimePicker timePicker = (TimePicker) editor.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(9);
        timePicker.setCurrentMinute(5);
        ((EditText) editor.findViewById(R.id.repeat_days)).setText("7");
        done(main, started, editor);

        SendEngine engine = SendEngine.with(app);
        long time = new GregorianCalendar(2030, Calendar.MARCH, 14, 9, 5).getTimeInMillis();
        SendTask expected = task(time, 7 * DAY, new String[]{"Happy birthday (name)!"}, contact("Alice", "111"));
        assertEquals(1, engine.getTaskCount());
        assertEquals(expected, engine.getSendTask(0).task);
        assertEquals(1, ((ListView) main.findViewById(R.id.task_list)).getChildCount());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm must fire at the task's start time.
        assertEquals(time, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // Queued work runs first; dropping the engine then makes SendEngine.with load the task
        // again from what was stored.
        finishBackground();
        forgetEngine();
        assertEquals(expected, SendEngine.with(app).getSendTask(0).task);
    }

    @Test
    public void editFromTheRowMenuShowsTheTaskAndReplacesIt() {
        long time = new GregorianCalendar(2030, Calendar.MARCH, 14, 9, 5).getTimeInMillis();
        SendEngine engine = SendEngine.with(app);
        engine.addTask(new SendTaskWithRecord(task(time, 0, new String[]{"Hi (name)"}, contact("Bob", "222"))));
        MainActivity main = start(MainActivity.class, null);
        ListView list = (ListView) main.findViewById(R.id.task_list);
        // The context item carries row 0, the position of the only task.
        main.onContextItemSelected(contextItem(R.id.action_edit_schedule, list.getChildAt(0), 0));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditSendTask3Activity editor = start(EditSendTask3Activity.class, started.intent);
        // Editing the schedule opens the editor on the Schedule tab, with the pickers showing the
        // stored date and time.
        assertEquals(TabDef.Schedule.ordinal(), tab(editor));
        DatePicker date = (DatePicker) editor.findViewById(R.id.date_picker);
        TimePicker timePicker = (TimePicker) editor.findViewById(R.id.time_picker);
        assertEquals(Arrays.asList(2030, Calendar.MARCH, 14, 9, 5), Arrays.asList(date.getYear(),
                date.getMonth(), date.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        ((EditText) editor.findViewById(R.id.repeat_days)).setText("2");
        done(main, started, editor);

        // There is still one task: the edited one replaced the original instead of being added.
        assertEquals(1, engine.getTaskCount());
        assertEquals(task(time, 2 * DAY, new String[]{"Hi (name)"}, contact("Bob", "222")),
                engine.getSendTask(0).task);
    }

    @Test
    public void doneWithAMissingFieldStaysOnItsTabAndSaysSo() {
        SendTask noSchedule = task(0, 0, new String[]{"Hi"}, contact("Bob", "222"));
        noSchedule.schedule.isEmpty = true;
        // Index i is both the SendTask.Field of the missing part and the tab expected. A null task
        // in Create mode has no contacts, the second task has no messages, and the third has an
        // unset schedule.
        SendTask[] tasks = {null, task(0, 0, new String[0], contact("Bob", "222")), noSchedule};
        int[] says = {R.string.missing_contacts, R.string.missing_messages, R.string.missing_schedule};
        for (int i = 0; i < tasks.length; i++) {
            EditSendTask3Activity editor = start(EditSendTask3Activity.class,
                    EditSendTask3Activity.createIntent(app, Mode.Create, TabDef.Schedule, tasks[i], 0));
            shadowOf(editor).clickMenuItem(R.id.action_done);
            // Starting on the Schedule tab shows done moving back to an earlier tab in the first
            // two cases.
            assertFalse(editor.isFinishing());
            assertEquals(i, tab(editor));
            assertEquals(app.getString(says[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void flowLayoutWrapsChildrenThatDoNotFit() {
        FlowLayout flow = new FlowLayout(app, null);
        for (int i = 0; i < 3; i++) {
            flow.addView(new View(app), new ViewGroup.LayoutParams(40, 10));
        }
        // Three 40 by 10 children in at most 100: two fit on the first row and the third wraps, so
        // the size is 80 by 20.
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        assertEquals(Arrays.asList(80, 20), Arrays.asList(flow.getMeasuredWidth(), flow.getMeasuredHeight()));
        // The second child sits at x 40 on the first row, and the third goes back to x 0 on the
        // second row at y 10.
        assertEquals(Arrays.asList(40, 0, 0, 10), Arrays.asList(flow.getChildAt(1).getLeft(),
                flow.getChildAt(1).getTop(), flow.getChildAt(2).getLeft(), flow.getChildAt(2).getTop()));
    }

    @Test
    public void taskCrossesTheParcelBetweenScreensWhole() {
        SendTask task = task(123456789L, 3 * DAY, new String[]{"Hi (name)"}, contact("Bob", "222"));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(task, 0);
        // Reading must start from the beginning of the data just written.
        parcel.setDataPosition(0);
        // The class loader lets readParcelable find SendTask's CREATOR.
        SendTask back = parcel.readParcelable(SendTask.class.getClassLoader());
        assertEquals(task, back);
        assertEquals("Bob", back.receivers.get(0).displayName);
    }
}
