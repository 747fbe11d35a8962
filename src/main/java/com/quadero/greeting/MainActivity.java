/*
 * Lists the scheduled send tasks held by the shared SendEngine and routes the create, view, edit
 * and delete actions. Creating and editing go to EditSendTask3Activity for a result. On RESULT_OK
 * the returned task is added as a new record or replaces the task of the record at its id. Tapping
 * a row opens ScheduleDetailActivity, whose result can ask to edit that task on the Contacts tab.
 * The activity listens to the engine so that task changes refresh the adapter, and each time it is
 * created it re-arms the next sending alarm.
 */
package com.quadero.greeting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.quadero.greeting.model.ContactNumber;
import com.quadero.greeting.model.SendEngine;
import com.quadero.greeting.model.SendEngine.IEngineListener;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.model.SendTaskWithRecord;
import com.quadero.greeting.taskedit.EditSendTask3Activity;
import com.quadero.greeting.taskedit.EditSendTask3Activity.Mode;
import com.quadero.greeting.taskedit.EditSendTask3Activity.TabDef;
import com.quadero.greeting.taskedit.ScheduleListAdapter;

import java.util.List;

public class MainActivity extends ActionBarActivity implements
        OnItemClickListener, IEngineListener {
    /**
     * Request codes tell onActivityResult which child screen a returned result belongs to.
     */
    private static final int REQUEST_CODE_NEW = 200;
    private static final int REQUEST_CODE_EDIT = 201;
    private static final int REQUEST_CODE_VIEW = 202;

    private ListView scheduleList;
    private ScheduleListAdapter schedulesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        scheduleList = (ListView) findViewById(R.id.task_list);
        View scheduleListEmptyView = findViewById(R.id.task_list_empty_view);
        scheduleList.setEmptyView(scheduleListEmptyView);
        View.OnClickListener scheduleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNewTaskActivity();
            }
        };
        findViewById(R.id.btn_schedule).setOnClickListener(scheduleListener);
        scheduleList.setOnItemClickListener(this);
        registerForContextMenu(scheduleList);

        // The adapter reads its rows from the same engine instance that later receives adds,
        // updates and deletes.
        SendEngine sendEngine = SendEngine.with(this);
        schedulesAdapter = new ScheduleListAdapter(this, sendEngine);
        scheduleList.setAdapter(schedulesAdapter);
        sendEngine.addWeakListener(this);
        // Re-arming here makes the pending alarm match the current task list whenever the main
        // screen is created.
        ScheduleUtil.reScheduleNextSending(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as leaving the child screen with back, change
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_NEW: {
                SendTask task = EditSendTask3Activity
                        .readResultIntentTask(data);
                SendTaskWithRecord taskRecord = new SendTaskWithRecord(task);
                SendEngine.with(this).addTask(taskRecord);
            }
                break;
            case REQUEST_CODE_EDIT: {
                SendTask task = EditSendTask3Activity
                        .readResultIntentTask(data);
                int taskId = EditSendTask3Activity
                        .readResultIntentTaskId(data);
                // The existing record is fetched and only its task field is replaced, so any other
                // data the record carries is kept when updateTask stores it under the same id.
                SendTaskWithRecord taskRecord = SendEngine.with(this)
                        .getSendTask(taskId);
                taskRecord.task = task;
                SendEngine.with(this).updateTask(taskId, taskRecord);
            }
                break;
            case REQUEST_CODE_VIEW: {
                int taskId = ScheduleDetailActivity.readResultIntentTaskId(data);
                // The detail screen yields -1 when its result carries no id. Otherwise that task
                // is reopened for editing on the Contacts tab.
                if (taskId != -1) {
                    editTask(taskId, TabDef.Contacts);
                }
            }
            default:
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.schedule_actions, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
                .getMenuInfo();

        // The adapter position minus the header rows is used directly as the engine task id.
        // Adapter order and engine ids must therefore stay aligned, or delete and edit will hit
        // the wrong task.
        int taskId = info.position;
        taskId -= scheduleList.getHeaderViewsCount();

        int id = item.getItemId();
        if (id == R.id.action_delete) {
            SendEngine.with(this).deleteTask(taskId);
        } else {
            TabDef targetTab;
            if (id == R.id.action_edit_contacts) {
                targetTab = TabDef.Contacts;
            } else if (id == R.id.action_edit_messages) {
                targetTab = TabDef.Messages;
            } else if (id == R.id.action_edit_schedule) {
                targetTab = TabDef.Schedule;
            } else {
                // Menu items this screen does not handle fall back to the default handling.
                return super.onContextItemSelected(item);
            }
            editTask(taskId, targetTab);
            return true;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }
        // Returning false leaves unhandled options to the system.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The same header adjustment as in the context menu is applied, so the row index doubles
        // as the task id passed to the detail screen.
        position -= scheduleList.getHeaderViewsCount();
        SendTaskWithRecord task = schedulesAdapter.getItem(position);
        // willNeverSend is passed as the sent flag, which the detail screen turns into its
        // background color.
        Intent intent = ScheduleDetailActivity.createIntent(this, task.task,
                position, task.willNeverSend());
        startActivityForResult(intent, REQUEST_CODE_VIEW);
    }

    private void editTask(int taskId, TabDef targetTab) {
        SendTaskWithRecord task = schedulesAdapter.getItem(taskId);
        Intent intent = EditSendTask3Activity.createIntent(this, Mode.Edit,
                targetTab, task.task, taskId);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    private void launchNewTaskActivity() {
        // Create mode starts on the Contacts tab and passes no task, together with an id of 0.
        Intent intent = EditSendTask3Activity.createIntent(this, Mode.Create,
                TabDef.Contacts, null, 0);
        startActivityForResult(intent, REQUEST_CODE_NEW);
    }

    /**
     * Sent messages need no reaction here; the list is refreshed only through onTasksChange.
     */
    @Override
    public void onMessageSent(List<ContactNumber> receivers, String message) {

    }

    @Override
    public void onTasksChange() {
        schedulesAdapter.notifyDataSetChanged();
    }
}
