/*
 * Shows the SendTask's messages as list rows, passing each row's text through UIUtils.makeMarked
 * with the name color. Rows are recycled, and a holder kept in the view tag means the TextView is
 * looked up only when a row is first inflated.
 */
package com.quadero.greeting.taskedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadero.greeting.R;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.util.UIUtils;

/**
 * One row per message of the task; the task's own list backs it, so changes show on
 * notifyDataSetChanged.
 */
class MessageListAdapter extends ArrayAdapter<String> {

    public MessageListAdapter(Context context, SendTask sendTask) {
        // The layout and text view ids are 0 because getView inflates its own row and never uses
        // ArrayAdapter's default view.
        super(context, 0, 0, sendTask.messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.message_item, parent, false);
            EditMessagesFragment.MessageItem item = new EditMessagesFragment.MessageItem();
            item.content = (TextView) rowView.findViewById(R.id.content);
            rowView.setTag(item);
        }
        EditMessagesFragment.MessageItem item = (EditMessagesFragment.MessageItem) rowView.getTag();
        item.content.setText(UIUtils.makeMarked(getItem(position),
                getContext().getResources().getColor(R.color.myColorName)));
        return rowView;
    }
}
