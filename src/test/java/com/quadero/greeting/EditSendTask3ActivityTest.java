package com.quadero.greeting;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckBox;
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

import org.junit.Test;
import org.robolectric.Robolectric;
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
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertTrue(editor.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private static void addMessage(EditSendTask3Activity editor, String message) {
        ((EditText) editor.findViewById(R.id.message_input_area)).setText(message);
        editor.findViewById(R.id.add).performClick();
    }

    @Test
    public void createdTaskIsAddedSavedAndScheduled() throws Exception {
        givePhoneRows(new Object[]{"111", Phone.TYPE_MOBILE, "Alice", 5});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.btn_schedule).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditSendTask3Activity editor = openEditor(started.intent);
        assertEquals(TabDef.Contacts.ordinal(), editor.getSupportActionBar().getSelectedNavigationIndex());
        finishBackground();
        ListView contacts = (ListView) editor.findViewById(R.id.contact_list);
        contacts.getChildAt(0).findViewById(R.id.number_check).performClick();

        showTab(editor, TabDef.Messages);
        addMessage(editor, "Happy birthday (name)!");

        showTab(editor, TabDef.Schedule);
        ((DatePicker) editor.findViewById(R.id.date_picker)).updateDate(2030, Calendar.MARCH, 14);
        TimePicker timePicker = (TimePicker) editor.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(9);
        timePicker.setCurrentMinute(5);
        ((EditText) editor.findViewById(R.id.repeat_days)).setText("7");
        done(main, started, editor);

        SendEngine engine = SendEngine.with(app);
        assertEquals(1, engine.getTaskCount());
        SendTask task = engine.getSendTask(0).task;
        long time = new GregorianCalendar(2030, Calendar.MARCH, 14, 9, 5).getTimeInMillis();
        assertEquals(Arrays.asList(contact("Alice", "111")), task.receivers);
        assertEquals(Arrays.asList("Happy birthday (name)!"), task.messages);
        assertEquals(time, task.schedule.time);
        assertEquals(7 * DAY, task.schedule.interval);
        assertEquals(1, ((ListView) main.findViewById(R.id.task_list)).getChildCount());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(time, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        finishBackground();
        forgetEngine();
        assertEquals(task, SendEngine.with(app).getSendTask(0).task);
    }

    @Test
    public void editFromTheRowMenuReplacesTheTask() {
        SendEngine engine = SendEngine.with(app);
        engine.addTask(new SendTaskWithRecord(task(System.currentTimeMillis() + DAY, 0,
                new String[]{"Hi (name)"}, contact("Bob", "222"))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.task_list);
        main.onContextItemSelected(contextItem(R.id.action_edit_messages, list.getChildAt(0), 0));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditSendTask3Activity editor = openEditor(started.intent);
        assertEquals(TabDef.Messages.ordinal(), editor.getSupportActionBar().getSelectedNavigationIndex());
        addMessage(editor, "Bye (name)");
        done(main, started, editor);

        assertEquals(1, engine.getTaskCount());
        assertEquals(Arrays.asList("Hi (name)", "Bye (name)"), engine.getSendTask(0).task.messages);
    }

    @Test
    public void doneWithAMissingFieldStaysOnItsTabAndSaysSo() {
        SendTask noMessage = task(0, 0, new String[0], contact("Bob", "222"));
        SendTask noSchedule = task(0, 0, new String[]{"Hi"}, contact("Bob", "222"));
        noSchedule.schedule.isEmpty = true;
        SendTask[] tasks = {null, noMessage, noSchedule};
        int[] says = {R.string.missing_contacts, R.string.missing_messages, R.string.missing_schedule};
        for (int i = 0; i < tasks.length; i++) {
            EditSendTask3Activity editor = openEditor(EditSendTask3Activity.createIntent(app,
                    Mode.Create, TabDef.Schedule, tasks[i], 0));
            shadowOf(editor).clickMenuItem(R.id.action_done);
            assertFalse(editor.isFinishing());
            assertEquals(i, editor.getSupportActionBar().getSelectedNavigationIndex());
            assertEquals(app.getString(says[i]), ShadowToast.getTextOfLatestToast());
        }
    }
}
