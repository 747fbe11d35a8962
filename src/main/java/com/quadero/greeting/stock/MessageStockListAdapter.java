/*
 * Binds StockMessage items to rows that show the message text and one clickable view per tag. Rows
 * are recycled, with a ViewHolder stored as the row's tag. On every bind, the tag container is
 * synced through UIUtils.syncViewGroup, using an anonymous adapter that supplies this message's
 * tags and binds each tag string to a tag_item view. A click on a tag is forwarded to a single
 * optional listener, which the owning activity sets.
 */
package com.quadero.greeting.stock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadero.greeting.R;
import com.quadero.greeting.model.StockMessage;
import com.quadero.greeting.util.UIUtils;

import java.util.List;

public class MessageStockListAdapter extends ArrayAdapter<StockMessage> {

    public MessageStockListAdapter(Context context, List<StockMessage> objects) {
        // The resource ids are 0 because getView inflates and binds its own layout, so
        // ArrayAdapter never creates rows itself.
        super(context, 0, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        final StockMessage message = getItem(position);

        // A view is inflated and its children looked up only when no recycled row is offered;
        // later binds reuse the cached holder.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.message_stock_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.message = (TextView) rowView.findViewById(R.id.content);
            viewHolder.tags = (ViewGroup) rowView.findViewById(R.id.tag_container);

            rowView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.message.setText(message.message);

        // A new adapter is built on each bind, so its click handlers capture the tag strings of
        // this row's current message rather than of an earlier message.
        UIUtils.IAdapter<String> adapter = new UIUtils.IAdapter<String>() {
            @Override
            public boolean putDataToView(final String data, View view) {
                ((TextView) view).setText(data);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is read when the click happens, so a listener set after
                        // binding still receives clicks; when none is set, tag clicks do nothing.
                        if (onTagClickListener != null) {
                            onTagClickListener.onTagClick(data);
                        }
                    }
                });
                return true;
            }

            @Override
            public List<String> getObjects() {
                return message.tags;
            }
        };
        // This runs for fresh and recycled rows alike, so the container is synced against the tags
        // of the message now shown in the row.
        UIUtils.syncViewGroup(adapter, viewHolder.tags, getContext(), R.layout.tag_item);

        return rowView;
    }

    private static class ViewHolder {
        TextView message;
        ViewGroup tags;
    }

    public interface IOnTagClickListener {
        void onTagClick(String tag);
    }

    /**
     * There is one listener slot, and each call to setOnTagClickListener replaces the previous
     * listener.
     */
    private IOnTagClickListener onTagClickListener;

    public void setOnTagClickListener(IOnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }
}
