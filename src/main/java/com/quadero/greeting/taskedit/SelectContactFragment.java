/*
 * A contact picker screen with a name filter that keeps the list's checked contacts in step with a
 * SendTask's receivers. onCreateView wires the filter box and its clear button, and onResume asks
 * the shared ContactLoader for contacts with this fragment as callback. Once onContactsReceived
 * builds the adapter, it reapplies any typed filter and hooks selection changes so each change
 * redraws the selection strip and writes back to the task. onSaveFragmentData and
 * onPutDataToFragment dereference contactAdapter, so they need contacts to have been delivered
 * first.
 */
package com.quadero.greeting.taskedit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadero.greeting.R;
import com.quadero.greeting.model.ContactLoader;
import com.quadero.greeting.model.ContactNumber;
import com.quadero.greeting.model.SendTask;

import java.util.List;

public class SelectContactFragment extends EditTaskFragmentBase
        implements ContactLoader.ICallback {

    private ListView contactList;
    private ContactAdapter contactAdapter;
    private View contactLoadingIndicator;
    private View clear;
    private ViewGroup selection;
    private TextView filterText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_edit_send_task3_contacts, container, false);

        contactList = (ListView) rootView.findViewById(R.id.contact_list);
        clear = rootView.findViewById(R.id.clear);
        contactLoadingIndicator = rootView.findViewById(R.id.contact_loading_indicator);
        selection = (ViewGroup) rootView.findViewById(R.id.selection);

        filterText = (TextView) rootView.findViewById(R.id.name_filter);

        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The adapter is null until contacts arrive, so early keystrokes are only applied
                // later by onContactsReceived.
                if (contactAdapter != null) {
                    contactAdapter.getFilter().filter(editable);
                }

                // The clear button is shown only while the filter holds text.
                clear.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which resets the filter and hides
                // this button in one path.
                filterText.setText("");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The loading indicator is shown only when getContacts returns false; otherwise nothing is
        // changed here.
        if (!ContactLoader.INSTANCE.getContacts(getActivity(), this)) {
            contactLoadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContactsReceived(List<ContactNumber> contacts) {
        contactLoadingIndicator.setVisibility(View.GONE);
        contactAdapter = new ContactAdapter(getActivity(), contacts);
        contactList.setAdapter(contactAdapter);
        // A filter typed before this delivery applies to the new adapter too.
        contactAdapter.getFilter().filter(filterText.getText());
        // The listener is attached after the adapter is built, so each later selection change is
        // mirrored to the strip and saved to the task.
        contactAdapter.setSelectChangeListener(new ContactAdapter.ISelectChangeListener() {
            @Override
            public void onSelectSetChange(List<ContactNumber> selected) {
                syncSelectionToGUI();
                saveFragmentData();
            }
        });

        // Runs only after contactAdapter is assigned, since onPutDataToFragment below dereferences
        // it.
        putDataToFragment();
    }

    private void syncSelectionToGUI() {
        // Rebuilds the selection container from the adapter's current selected list.
        ScheduleListAdapter.syncSelectionToGUI(getActivity(), selection,
                contactAdapter.getSelectList(), Integer.MAX_VALUE);
    }

    @Override
    public void onSaveFragmentData(SendTask task) {
        // The receivers are replaced wholesale, so contacts deselected in the list drop out of the
        // task.
        task.receivers.clear();
        task.receivers.addAll(contactAdapter.getSelectList());
    }

    @Override
    public void onPutDataToFragment(SendTask task) {
        // Clearing first stops a previous selection from merging with the task's receivers.
        contactAdapter.clearSelection();
        contactAdapter.selectAll(task.receivers);
        syncSelectionToGUI();
    }
}
