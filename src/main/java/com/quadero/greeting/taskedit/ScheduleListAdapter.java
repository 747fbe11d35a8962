/*
 * Lists the SendEngine's tasks, reading the count and each row straight from the engine on every
 * call. It holds no copy, so it shows changes once notifyDataSetChanged is called. Each row shows
 * up to three receiver names, the pretty-printed start time and the joined messages. The row
 * background shows whether the task will ever send again.
 */
package com.quadero.greeting.taskedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadero.greeting.R;
import com.quadero.greeting.model.ContactNumber;
import com.quadero.greeting.model.SendEngine;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.model.SendTaskWithRecord;
import com.quadero.greeting.util.TimeUtil;
import com.quadero.greeting.util.UIUtils;
import com.quadero.greeting.util.Util;

import java.util.List;

/**
 * Serves the engine's tasks in the engine's sorted order, so a position is also the task id.
 */
public class ScheduleListAdapter extends BaseAdapter {

    private static final int MAX_NAMES_IN_ROW = 3;

    private final Context context;
    private final SendEngine sendEngine;

    public ScheduleListAdapter(Context context, SendEngine sendEngine) {
        this.context = context;
        this.sendEngine = sendEngine;
    }

    /**
     * Shows the names of the first max receivers in group, one view each.
     */
    public static void syncSelectionToGUI(Context context, ViewGroup group,
                                          final List<ContactNumber> receivers, final int max) {
        UIUtils.syncViewGroup(new UIUtils.IAdapter<ContactNumber>() {
            @Override
            public List<ContactNumber> getObjects() {
                // subList is a view of the receivers list capped at max: with 5 receivers and max
                // 3 it holds the first 3, and with 2 receivers it holds both.
                return receivers.subList(0, Math.min(max, receivers.size()));
            }

            @Override
            public boolean putDataToView(ContactNumber contact, View view) {
                ((TextView) view).setText(contact.displayName);
                return true;
            }
        }, group, context, R.layout.contact_name_item);
    }

    @Override
    public int getCount() {
        return sendEngine.getTaskCount();
    }

    @Override
    public SendTaskWithRecord getItem(int position) {
        return sendEngine.getSendTask(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.schedule_item, parent, false);
        }
        SendTaskWithRecord record = getItem(position);
        SendTask task = record.task;
        // Tasks that will never send again get the sent color; all others get the not-sent color.
        int colorRes = record.willNeverSend() ? R.color.myColorSent : R.color.myColorNotSent;
        rowView.setBackgroundColor(context.getResources().getColor(colorRes));
        // Every part of the row is set on each bind, because a recycled convertView may still show
        // an earlier task.
        syncSelectionToGUI(context, (ViewGroup) rowView.findViewById(R.id.toList), task.receivers,
                MAX_NAMES_IN_ROW);
        ((TextView) rowView.findViewById(R.id.time)).setText(
                TimeUtil.prettyTime(context, task.schedule.time));
        ((TextView) rowView.findViewById(R.id.messages)).setText(UIUtils.makeMarked(
                Util.concat(task.messages, "\n").trim(),
                context.getResources().getColor(R.color.myColorName)));
        return rowView;
    }
}
