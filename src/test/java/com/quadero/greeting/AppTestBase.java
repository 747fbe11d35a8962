/*
 * Base for the app's Robolectric tests. Before each test it drops the SendEngine singleton, resets
 * ContactLoader's shared state by reflection, and routes AsyncTask work into a queue. Tests then
 * build state with the task, contact and givePhoneRows helpers and drive screens with start and
 * showTab. They run queued work with finishBackground and read what lists show through texts and
 * rows.
 */
package com.quadero.greeting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.format.DateUtils;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.quadero.greeting.model.ContactLoader;
import com.quadero.greeting.model.ContactNumber;
import com.quadero.greeting.model.SendEngine;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.taskedit.EditSendTask3Activity;
import com.quadero.greeting.taskedit.EditSendTask3Activity.TabDef;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Resets the process singletons that Robolectric keeps from test to test, and queues AsyncTask
 * work so that a test decides when the background finishes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final long MINUTE = DateUtils.MINUTE_IN_MILLIS;
    protected static final long DAY = DateUtils.DAY_IN_MILLIS;

    protected Application app;
    private final List<Runnable> background = new ArrayList<Runnable>();

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forgetEngine();
        // These names must match ContactLoader's private fields; after a rename, getDeclaredField
        // throws NoSuchFieldException and every test fails in setup.
        for (String name : new String[]{"startedLoading", "loaded", "cachedContacts", "callbacks"}) {
            Field field = ContactLoader.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(ContactLoader.INSTANCE);
            // Each field is reset by its type: flags go false, collections are emptied, and
            // anything else is taken to be a Map.
            if (value instanceof AtomicBoolean) {
                ((AtomicBoolean) value).set(false);
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else {
                ((Map<?, ?>) value).clear();
            }
        }
        // From here on, AsyncTask work is only added to background, so none of it runs until a
        // test calls finishBackground.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Drops the engine singleton, so the next SendEngine.with reads the saved file. */
    protected static void forgetEngine() throws Exception {
        Field engine = SendEngine.class.getDeclaredField("s_Instance");
        engine.setAccessible(true);
        // The field is static, so null is passed as the object.
        engine.set(null, null);
    }

    /** Runs the queued AsyncTask work, then delivers its results on the main thread. */
    protected void finishBackground() {
        while (!background.isEmpty()) {
            // Work runs oldest first, and the main looper is idled after each item so its results
            // are delivered. Work queued by those results is picked up too, because the loop
            // checks the queue again.
            background.remove(0).run();
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Lets every looper, the filters' worker threads among them, finish what is posted. */
    protected static void idleAll() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // The main looper is idled last, so work that the other loopers posted to it also runs.
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // visible attaches the window, so views are measured and laid out and list rows exist;
        // idling then runs work posted during setup.
        T started = Robolectric.buildActivity(activity, intent).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return started;
    }

    protected static void showTab(EditSendTask3Activity editor, TabDef tab) {
        // The tab switch commits a fragment transaction that runs from the main looper, so the
        // looper is idled before the new tab's views are used.
        editor.getSupportActionBar().setSelectedNavigationItem(tab.ordinal());
        shadowOf(getMainLooper()).idle();
    }

    protected static SendTask task(long time, long interval, String[] messages, ContactNumber... receivers) {
        SendTask task = new SendTask();
        Collections.addAll(task.receivers, receivers);
        Collections.addAll(task.messages, messages);
        task.schedule.time = time;
        task.schedule.interval = interval;
        // Marking the schedule as set makes it count as filled in, as a user edit would.
        task.schedule.isEmpty = false;
        return task;
    }

    protected static ContactNumber contact(String name, String number) {
        return new ContactNumber(name, number, Phone.TYPE_MOBILE);
    }

    /** The phone's part: the Contacts provider's Phone rows, as NUMBER, TYPE, DISPLAY_NAME, TIMES_CONTACTED. */
    protected void givePhoneRows(final Object[]... rows) {
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, new BaseCursor() {
            // Starting at -1 makes the first moveToNext land on row 0; position is never reset, so
            // this cursor can be walked only once.
            private int position = -1;

            @Override
            public boolean moveToNext() {
                return ++position < rows.length;
            }

            @Override
            public String getString(int column) {
                return (String) rows[position][column];
            }

            @Override
            public int getInt(int column) {
                // The TYPE and TIMES_CONTACTED cells must be Integer objects, or the cast fails.
                return (Integer) rows[position][column];
            }

            @Override
            public void close() {
            }
        });
    }

    /** A context-menu item for the row at position, as the list hands it over. */
    protected static MenuItem contextItem(int id, final View row, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenuInfo getMenuInfo() {
                // The id is set to the position, matching what ScheduleListAdapter's getItemId
                // returns.
                return new AdapterContextMenuInfo(row, position, position);
            }
        };
    }

    /** The texts of the TextViews below view, each followed by '|'. */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        // Children are visited depth first, in order, so a row with TextViews Bob and Hi yields
        // Bob|Hi|; a view that is neither a TextView nor a ViewGroup gives an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The texts of each row that the list shows. */
    protected static List<String> rows(Activity activity, int listId) {
        ViewGroup list = (ViewGroup) activity.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        // Only rows the ListView has created as children are read, so rows off screen are left
        // out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }
}
