/*
 * Hosts the three editing tabs in the action bar and owns the one SendTask they all edit.
 * createIntent packs the task, the caller's task id and the starting tab into the launch intent.
 * onCreate unparcels the task and builds the tabs, and each selected tab swaps its fragment into
 * the content area. On done, the task is checked for a missing field; only a complete task is sent
 * back, together with the echoed id, which the caller reads with the two readResult methods.
 */
package com.quadero.greeting.taskedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.quadero.greeting.R;
import com.quadero.greeting.model.SendTask;

/**
 * Edits one SendTask on three tabs. Done returns the task and the id it was opened with under
 * RESULT_OK; back and up cancel.
 */
public class EditSendTask3Activity extends ActionBarActivity implements ActionBar.TabListener {

    public enum Mode {
        Create, Edit
    }

    /**
     * In the order of SendTask.Field, so a missing field's ordinal is its tab.
     */
    public enum TabDef {
        Contacts, Messages, Schedule
    }

    private static final String EKEY_TASK = "TASK";
    private static final String EKEY_TASK_ID = "TASK_ID";
    private static final String IN_EKEY_TAB = "TAB";

    /**
     * TAB_TITLES, MISSING_FIELD_MESSAGES and tabFragments are all indexed by the TabDef ordinal,
     * so their order must match TabDef's.
     */
    private static final int[] TAB_TITLES = {R.string.tab_contacts, R.string.tab_messages,
            R.string.tab_schedule};
    private static final int[] MISSING_FIELD_MESSAGES = {R.string.missing_contacts,
            R.string.missing_messages, R.string.missing_schedule};

    /**
     * The fragments are made once per activity and reused each time their tab is selected again.
     */
    private final Fragment[] tabFragments = {new SelectContactFragment(),
            new EditMessagesFragment(), new EditScheduleFragment()};

    private SendTask sendTask;

    public static Intent createIntent(Context ctx, Mode mode, TabDef tab, SendTask task, int taskId) {
        // Only Create mode gets a fresh empty task in place of a null one; the missing-field test
        // relies on this to open a task with no contacts.
        if (mode == Mode.Create && task == null) {
            task = new SendTask();
        }
        Intent intent = new Intent(ctx, EditSendTask3Activity.class);
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra(EKEY_TASK, (Parcelable) task);
        intent.putExtra(EKEY_TASK_ID, taskId);
        intent.putExtra(IN_EKEY_TAB, tab.ordinal());
        return intent;
    }

    public static SendTask readResultIntentTask(Intent resultIntent) {
        return resultIntent.getParcelableExtra(EKEY_TASK);
    }

    public static int readResultIntentTaskId(Intent resultIntent) {
        // Returns -1 when the result carries no id.
        return resultIntent.getIntExtra(EKEY_TASK_ID, -1);
    }

    SendTask getSendTask() {
        return sendTask;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task read here is a new object unparcelled from the intent. The tabs edit this
        // object, and the caller sees their changes only through the result intent.
        sendTask = getIntent().getParcelableExtra(EKEY_TASK);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        int selectedTab = getIntent().getIntExtra(IN_EKEY_TAB, 0);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Adding the tab marked as selected calls onTabSelected, which shows that tab's
            // fragment.
            actionBar.addTab(actionBar.newTab().setText(TAB_TITLES[i]).setTabListener(this),
                    i == selectedTab);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_send_task3, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
            done();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void done() {
        SendTask.Field missingField = sendTask.missingField();
        if (missingField != null) {
            // The field's ordinal picks both the tab to jump to and the message to show, and the
            // activity stays open.
            getSupportActionBar().setSelectedNavigationItem(missingField.ordinal());
            Toast.makeText(this, MISSING_FIELD_MESSAGES[missingField.ordinal()],
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent data = new Intent();
            data.putExtra(EKEY_TASK, (Parcelable) sendTask);
            // The id is echoed from the launch intent so the caller knows which stored task to
            // replace.
            data.putExtra(EKEY_TASK_ID, getIntent().getIntExtra(EKEY_TASK_ID, -1));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.replace(android.R.id.content, tabFragments[tab.getPosition()]);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}
