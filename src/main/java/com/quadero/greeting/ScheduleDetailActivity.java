/*
 * Shows one send task read from the launching intent, without changing it: its receivers, its
 * formatted time, its repeat interval in days and its messages. The background color depends on
 * the sent flag. The only result is RESULT_OK with the task id when the user chooses edit, and
 * done or up finish without a result. Callers launch it through createIntent and read the returned
 * id with readResultIntentTaskId.
 */
package com.quadero.greeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.taskedit.ScheduleListAdapter;
import com.quadero.greeting.util.TimeUtil;
import com.quadero.greeting.util.UIUtils;
import com.quadero.greeting.widget.FlowLayout;

public class ScheduleDetailActivity extends ActionBarActivity {

    private static final String IN_EKEY_TASK = "IN_EKEY_TASK";
    private static final String OUT_EKEY_TASK = "OUT_EKEY_TASK";
    /**
     * The input and output id keys share one string, but they live in different intents: the
     * launching intent and the result intent.
     */
    private static final String IN_EKEY_TASK_ID = "TASK_ID";
    private static final String OUT_EKEY_TASK_ID = "TASK_ID";
    private static final String IN_EKEY_SENT = "SENT";

    private FlowLayout to;
    private TextView time;
    private TextView repeatInterval;
    private SendTask sendTask;
    private TextView messageCount;
    private ViewGroup messageList;

    public static Intent createIntent(Context ctx, SendTask task, int taskId, boolean sent) {
        Intent intent = new Intent(ctx, ScheduleDetailActivity.class);
        // The Parcelable cast selects the Parcelable overload of putExtra. If SendTask did not
        // implement Parcelable, this line would throw ClassCastException.
        intent.putExtra(IN_EKEY_TASK, (Parcelable) task);
        intent.putExtra(IN_EKEY_TASK_ID, taskId);
        intent.putExtra(IN_EKEY_SENT, sent);
        return intent;
    }

    public static SendTask readResultIntentTask(Intent resultIntent) {
        return resultIntent.getParcelableExtra(OUT_EKEY_TASK);
    }

    public static int readResultIntentTaskId(Intent resultIntent) {
        // This returns -1 when the result intent holds no id.
        return resultIntent.getIntExtra(OUT_EKEY_TASK_ID, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        to = (FlowLayout) findViewById(R.id.toList);
        time = (TextView) findViewById(R.id.time);
        repeatInterval = (TextView) findViewById(R.id.repeatInterval);
        messageList = (ViewGroup) findViewById(R.id.message_list);
        messageCount = (TextView) findViewById(R.id.message_count);

        Intent intent = getIntent();
        sendTask = intent.getParcelableExtra(IN_EKEY_TASK);
        // When the extra is missing, a default SendTask is used, so the fields read below are not
        // taken from null.
        if (sendTask == null) {
            sendTask = new SendTask();
        }
        boolean sent = intent.getBooleanExtra(IN_EKEY_SENT, false);
        // A true sent flag, which the list sets from willNeverSend, selects the sent color.
        int colorRes = sent ? R.color.myColorSent : R.color.myColorNotSent;
        int color = getResources().getColor(colorRes);
        findViewById(R.id.root).setBackgroundColor(color);

        ScheduleListAdapter.syncSelectionToGUI(this, to, sendTask.receivers, Integer.MAX_VALUE);
        time.setText(TimeUtil.prettyTime(this, sendTask.schedule.time));

        // The interval is converted to whole days and cast to int. For example, a value converting
        // to 0 hides the repeat line, while 7 shows the plural text with 7 both as the quantity
        // and as the format argument.
        int days = (int) TimeUtil.msToDays(sendTask.schedule.interval);
        if (days == 0) {
            repeatInterval.setVisibility(View.GONE);
        } else {
            repeatInterval.setVisibility(View.VISIBLE);
            String repeatInfo = getResources().getQuantityString(R.plurals.repeat_every_n_day, days,
                    days);
            repeatInterval.setText(repeatInfo);
        }
        String messageStr;
        // Only exactly one message gets the singular wording; zero or several messages get the
        // "pick from" wording.
        if (sendTask.messages.size() == 1) {
            messageStr = getString(R.string.message_will_be_sent);
        } else {
            messageStr = getString(R.string.messages_pick_from);
        }
        messageCount.setText(messageStr);
        for (String message : sendTask.messages) {
            // Inflating against messageList with attachToRoot false gives the row that parent's
            // layout params, and addView then attaches it once.
            View view = LayoutInflater.from(this).inflate(R.layout.message_item, messageList, false);
            ((TextView) view.findViewById(R.id.content)).setText(UIUtils
                    .makeMarked(message, getResources().getColor(R.color.myColorName)));
            messageList.addView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done || id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_edit) {
            finishAndStartEditing();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void finishAndStartEditing() {
        Intent data = new Intent();
        // The id comes from the launch intent, with 0 if it was absent, and is returned under the
        // output key for the caller to reopen editing.
        int taskId = getIntent().getIntExtra(IN_EKEY_TASK_ID, 0);
        data.putExtra(OUT_EKEY_TASK_ID, taskId);
        setResult(RESULT_OK, data);
        finish();
    }

}
