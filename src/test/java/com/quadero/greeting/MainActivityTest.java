package com.quadero.greeting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadero.greeting.model.SendEngine;
import com.quadero.greeting.model.SendTaskWithRecord;
import com.quadero.greeting.taskedit.EditSendTask3Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private SendEngine engine() {
        return SendEngine.with(app);
    }

    private void addTwoTasks() {
        long now = System.currentTimeMillis();
        engine().addTask(new SendTaskWithRecord(task(now + 2 * DAY, 0, new String[]{"Hi (name)"},
                contact("Bob", "222"))));
        engine().addTask(new SendTaskWithRecord(task(now + DAY, 3 * DAY, new String[]{"Hello (name)"},
                contact("Alice", "111"), contact("Carol", "333"))));
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static String texts(View row) {
        StringBuilder sb = new StringBuilder();
        collect(row, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void listShowsEmptyViewThenTheEnginesTasksInOrder() {
        MainActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.task_list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.task_list_empty_view).getVisibility());

        addTwoTasks();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.task_list_empty_view).getVisibility());
        assertEquals(2, list.getChildCount());
        SendTaskWithRecord first = engine().getSendTask(0);
        String row = texts(list.getChildAt(0));
        assertTrue(row, row.startsWith("Alice|Carol|" + com.quadero.greeting.util.TimeUtil.prettyTime(main, first.task.schedule.time)));
        assertTrue(texts(list.getChildAt(1)).startsWith("Bob|"));
    }

    @Test
    public void contextMenuDeleteRemovesThatTask() {
        addTwoTasks();
        MainActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.task_list);
        main.onContextItemSelected(contextItem(R.id.action_delete, list.getChildAt(0), 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, engine().getTaskCount());
        assertEquals("Bob", engine().getSendTask(0).task.receivers.get(0).displayName);
        assertEquals(1, list.getChildCount());
    }

    private ScheduleDetailActivity openDetail(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.task_list);
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowOpensDetailWhoseEditActionOpensTheEditorOnContacts() {
        long now = System.currentTimeMillis();
        engine().addTask(new SendTaskWithRecord(task(now + 3 * DAY, 12 * 60 * MINUTE,
                new String[]{"Hi (name)", "Hey"}, contact("Bob", "222"))));
        addTwoTasks();
        MainActivity main = startMain();

        ScheduleDetailActivity detail = openDetail(main, 0);
        assertEquals("Alice|Carol|", texts(detail.findViewById(R.id.toList)));
        assertEquals(com.quadero.greeting.util.TimeUtil.prettyTime(detail, engine().getSendTask(0).task.schedule.time).toString(), text(detail, R.id.time));
        assertEquals("Repeats every 3 days", text(detail, R.id.repeatInterval));
        assertEquals(detail.getString(R.string.message_will_be_sent), text(detail, R.id.message_count));
        TextView message = (TextView) ((android.view.ViewGroup) detail.findViewById(R.id.message_list)).getChildAt(0);
        assertEquals("Hello (name)", message.getText().toString());
        assertEquals(1, ((android.text.Spanned) message.getText()).getSpans(6, 12,
                android.text.style.ForegroundColorSpan.class).length);

        ScheduleDetailActivity halfDay = openDetail(main, 2);
        assertEquals(View.GONE, halfDay.findViewById(R.id.repeatInterval).getVisibility());
        assertEquals(halfDay.getString(R.string.messages_pick_from), text(halfDay, R.id.message_count));
        shadowOf(halfDay).clickMenuItem(R.id.action_done);
        assertTrue(halfDay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(halfDay).getResultCode());

        shadowOf(detail).clickMenuItem(R.id.action_edit);
        assertTrue(detail.isFinishing());
        ShadowActivity shadowMain = shadowOf(main);
        shadowMain.receiveResult(shadowMain.getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Intent editor = shadowMain.getNextStartedActivityForResult().intent;
        EditSendTask3Activity edit = Robolectric.buildActivity(EditSendTask3Activity.class, editor).setup().get();
        assertEquals(0, edit.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(engine().getSendTask(0).task, EditSendTask3Activity.readResultIntentTask(editor));
    }
}
