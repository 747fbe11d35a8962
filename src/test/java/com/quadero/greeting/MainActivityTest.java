/*
 * Exercises the task list screen under Robolectric. Tasks are put straight into the SendEngine,
 * MainActivity is started, and the assertions read the list rows, the context-menu delete, and the
 * detail and editor activities reached from a row. Expected row strings list each row's texts,
 * each followed by "|". A task added after the activity starts only shows once the main looper is
 * idled. Times are built from one fixed `now` through the app's own formatter, so they match what
 * the screen prints.
 */
package com.quadero.greeting;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadero.greeting.model.SendEngine;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.model.SendTaskWithRecord;
import com.quadero.greeting.taskedit.EditSendTask3Activity;
import com.quadero.greeting.util.TimeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Taken once per test instance, so every offset in one test shares the same base and `when`
     * formats exactly the times that were stored.
     */
    private final long now = System.currentTimeMillis();

    private SendEngine engine() {
        return SendEngine.with(app);
    }

    private void add(SendTask task) {
        engine().addTask(new SendTaskWithRecord(task));
    }

    /**
     * Bob's one-off task is added first but is due later (now + 2 days); Alice and Carol are due
     * at now + 1 day, repeating every 3 days. The list tests expect the Alice/Carol row first, so
     * rows follow due time, not insertion order.
     */
    private void addTwoTasks() {
        add(task(now + 2 * DAY, 0, new String[]{"Hi (name)"}, contact("Bob", "222")));
        add(task(now + DAY, 3 * DAY, new String[]{"Hello (name)"}, contact("Alice", "111"),
                contact("Carol", "333")));
    }

    /**
     * Formats through TimeUtil.prettyTime, so expectations follow whatever text the app shows for
     * a time instead of a hard-coded pattern.
     */
    private String when(long time) {
        return TimeUtil.prettyTime(app, time).toString();
    }

    @Test
    public void listShowsEmptyViewThenTheEnginesTasksInOrder() {
        MainActivity main = start(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.task_list_empty_view).getVisibility());

        addTwoTasks();
        // The tasks went into the engine after the activity started; the list and empty view only
        // change once queued main-thread work runs.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.task_list_empty_view).getVisibility());
        assertEquals(Arrays.asList("Alice|Carol|" + when(now + DAY) + "|Hello (name)|",
                "Bob|" + when(now + 2 * DAY) + "|Hi (name)|"), rows(main, R.id.task_list));
    }

    @Test
    public void contextMenuDeleteRemovesThatTask() {
        addTwoTasks();
        MainActivity main = start(MainActivity.class, null);
        ListView list = (ListView) main.findViewById(R.id.task_list);
        // Position 0 is the Alice/Carol task, due first, so deleting it leaves only Bob's row and
        // one task in the engine.
        main.onContextItemSelected(contextItem(R.id.action_delete, list.getChildAt(0), 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, engine().getTaskCount());
        assertEquals(Arrays.asList("Bob|" + when(now + 2 * DAY) + "|Hi (name)|"), rows(main, R.id.task_list));
    }

    private static ScheduleDetailActivity openDetail(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.task_list);
        // Under Robolectric the click only records the started intent on the shadow; the detail
        // activity is then started by hand from that intent.
        list.performItemClick(list.getChildAt(position), position, position);
        return start(ScheduleDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowOpensDetailWhoseEditActionOpensTheEditorOnContacts() {
        // Added before addTwoTasks but due last (now + 3 days), so it ends up at position 2, after
        // Alice/Carol (0) and Bob (1). It has a 12-hour interval and two messages.
        add(task(now + 3 * DAY, 12 * 60 * MINUTE, new String[]{"Hi (name)", "Hey"}, contact("Bob", "222")));
        addTwoTasks();
        MainActivity main = start(MainActivity.class, null);

        ScheduleDetailActivity detail = openDetail(main, 0);
        assertEquals("Alice|Carol|", texts(detail.findViewById(R.id.toList)));
        assertEquals(when(now + DAY), text(detail, R.id.time));
        assertEquals("Repeats every 3 days", text(detail, R.id.repeatInterval));
        assertEquals(detail.getString(R.string.message_will_be_sent), text(detail, R.id.message_count));
        assertEquals("Hello (name)|", texts(detail.findViewById(R.id.message_list)));
        Spanned message = (Spanned) ((TextView) detail.findViewById(R.id.content)).getText();
        // In "Hello (name)" the characters 6 to 12 are exactly "(name)", and the test expects one
        // colour span covering them.
        assertEquals(1, message.getSpans(6, 12, ForegroundColorSpan.class).length);

        // With a 12-hour interval the repeat line is expected hidden, and with two messages the
        // count line reads messages_pick_from instead of message_will_be_sent.
        ScheduleDetailActivity halfDay = openDetail(main, 2);
        assertEquals(View.GONE, halfDay.findViewById(R.id.repeatInterval).getVisibility());
        assertEquals(halfDay.getString(R.string.messages_pick_from), text(halfDay, R.id.message_count));
        // Done is expected to finish the detail without a result, so RESULT_CANCELED stays.
        shadowOf(halfDay).clickMenuItem(R.id.action_done);
        assertTrue(halfDay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(halfDay).getResultCode());

        // Edit finishes the detail; its result is passed back to MainActivity by hand with the
        // intent that started the detail. Only then is the editor's launch recorded as
        // MainActivity's next activity-for-result.
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        assertTrue(detail.isFinishing());
        ShadowActivity shadowMain = shadowOf(main);
        shadowMain.receiveResult(shadowMain.getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Intent editor = shadowMain.getNextStartedActivityForResult().intent;
        EditSendTask3Activity edit = start(EditSendTask3Activity.class, editor);
        // The editor is expected to open on its first navigation tab.
        assertEquals(0, edit.getSupportActionBar().getSelectedNavigationIndex());
        // The editor intent carries a task equal to the engine's first stored task.
        assertEquals(engine().getSendTask(0).task, EditSendTask3Activity.readResultIntentTask(editor));
    }
}
