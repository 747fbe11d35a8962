/*
 * Lists contact numbers, each row showing a name, a number-type label and a checkbox labelled with
 * the number, and tracks which numbers are selected. The selection is kept twice: a HashSet for
 * fast membership checks and a list that keeps the order of selection. Every mutator updates both
 * together and calls notifyDataSetChanged only when something really changed. Only checkbox
 * toggles report to the select-change listener; direct calls to setSelect, clearSelection or
 * selectAll do not.
 */
package com.quadero.greeting.taskedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quadero.greeting.R;
import com.quadero.greeting.model.ContactNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ContactAdapter extends ArrayAdapter<ContactNumber> {

    public interface ISelectChangeListener {
        void onSelectSetChange(List<ContactNumber> selectList);
    }

    /**
     * Membership depends on ContactNumber's equals and hashCode, so equal numbers count as one
     * selection.
     */
    private final Set<ContactNumber> selectSet = new HashSet<ContactNumber>();
    /**
     * Holds the same elements as selectSet, in the order they were selected; every mutator keeps
     * the two in step.
     */
    private final List<ContactNumber> selectList = new ArrayList<ContactNumber>();

    public ContactAdapter(Context context, List<ContactNumber> objects) {
        super(context, 0, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext())
                    .inflate(R.layout.contact_item, null);
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.numberLabel = (TextView) rowView.findViewById(R.id.number_label);
            holder.number = (CheckBox) rowView.findViewById(R.id.number_check);
            rowView.setTag(holder);
        }

        ViewHolder vh = (ViewHolder) rowView.getTag();
        final ContactNumber cn = getItem(position);
        vh.name.setText(cn.displayName);
        vh.numberLabel.setText(cn.getTypeString(getContext().getResources()));
        vh.number.setText(cn.number);

        //set select
        vh.number.setOnCheckedChangeListener(null);
        vh.number.setChecked(this.isSelected(cn));
        vh.number.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setSelect returns false when the state already matched, so a no-op toggle sends
                // no callback.
                boolean changeCommitted = setSelect(cn, isChecked);
                if (changeCommitted) {
                    if (selectChangeListener != null) {
                        // The listener receives the internal list itself, so it sees any later
                        // changes to the selection as well.
                        selectChangeListener.onSelectSetChange(selectList);
                    }
                }
            }
        });

        return rowView;
    }

    public List<ContactNumber> getSelectList() {
        // Returns the internal list itself, in the order of selection.
        return selectList;
    }

    public boolean isSelected(ContactNumber number) {
        return selectSet.contains(number);
    }

    /**
     * Returns true only if the selection changed; selecting an already selected number returns
     * false and skips the refresh.
     */
    public boolean setSelect(ContactNumber number, boolean select) {
        boolean changeCommitted = false;
        if(select) {
            if(selectSet.add(number)) {
                selectList.add(number);
                changeCommitted = true;
            }
        } else {
            if(selectSet.remove(number)) {
                // List.remove(Object) removes the first equal element, and the set guarantees
                // there is only one.
                selectList.remove(number);
                changeCommitted = true;
            }
        }
        if(changeCommitted) {
            notifyDataSetChanged();
        }


        return changeCommitted;
    }

    public boolean clearSelection() {
        // With nothing selected, it returns false and does not refresh the views.
        if(!selectSet.isEmpty()) {
            selectSet.clear();
            selectList.clear();
            notifyDataSetChanged();
            return true;
        }
        return  false;
    }

    /**
     * Adds numbers in their iteration order and skips ones already selected, including repeats
     * within the argument; for example, [A, B, A] with A already selected adds only B and returns
     * true.
     */
    public boolean selectAll(Collection<ContactNumber> numbers) {
        boolean selectionChanged = false;
        for(ContactNumber number : numbers) {
            if(selectSet.add(number)) {
                selectionChanged = true;
                selectList.add(number);
            }
        }

        if(selectionChanged) {
            notifyDataSetChanged();
        }

        return selectionChanged;
    }

    public ISelectChangeListener getSelectChangeListener() {
        return selectChangeListener;
    }

    public void setSelectChangeListener(ISelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }
    /**
     * Null means that checkbox changes are not reported.
     */
    private ISelectChangeListener selectChangeListener;


    private static class ViewHolder {
        TextView name;
        TextView numberLabel;
        CheckBox number;
    }

}
