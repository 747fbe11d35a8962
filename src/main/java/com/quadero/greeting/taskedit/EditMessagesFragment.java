/*
 * Edits the list of message strings in the shared SendTask. The user can add typed text, load a
 * listed message into the input and save it back, delete or copy a message through a context menu,
 * or fill the input from MessageStockActivity. currentEditIndex decides the mode: when it equals
 * messages.size(), Add inserts at that index, and any smaller value is the index being edited;
 * switchToAddMode and switchToEditMode keep the visibility of the Add and Save buttons matched to
 * it. After each change to the messages, syncDataChangeToGUI refreshes the list and the button
 * states and then calls saveFragmentData.
 */
package com.quadero.greeting.taskedit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.greeting.R;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.stock.MessageStockActivity;
import com.quadero.greeting.util.UIUtils;

public class EditMessagesFragment extends EditTaskFragmentBase implements View.OnClickListener {

    private ListView messageList;
    private EditText messageInputArea;
    private View add;
    private View save;
    private View stock;
    private TextView guideTextView;

    private MessageListAdapter messageListAdapter;

    static class MessageItem {
        TextView content;
    }

    //to save state
    private final static String KEY_CURRENT_INDEX = "CURRENT_INDEX";
    /**
     * Request code matched in onActivityResult to recognise the result coming back from the stock
     * picker.
     */
    private final static int REQUEST_CODE_PICK_MESSAGE = 209;

    //current index
    private int currentEditIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_edit_send_task3_messages, container, false);

        messageList = (ListView) rootView.findViewById(R.id.message_list);
        messageInputArea = (EditText) rootView.findViewById(R.id.message_input_area);
        add = rootView.findViewById(R.id.add);
        save = rootView.findViewById(R.id.save);
        stock = rootView.findViewById(R.id.pick);

        // The adapter is given the SendTask, and each change to the messages is followed by
        // notifyDataSetChanged so the list refreshes.
        messageListAdapter = new MessageListAdapter(getActivity(), getSendTask());

        messageList.setAdapter(messageListAdapter);
        View emptyView = rootView.findViewById(R.id.message_list_empty_view);
        guideTextView = (TextView)emptyView.findViewById(R.id.pick_in_empty_view);
        guideTextView.setText(UIUtils.makeMarked(guideTextView.getText(), getResources().getColor(R.color.myColorName)));
        // The empty view is shown while the list has no rows; its guide text is also a click
        // target that opens the stock picker.
        messageList.setEmptyView(emptyView);
        registerForContextMenu(messageList);

        // Sets the starting button states, before any text has been typed.
        updateButtonsEnable();

        messageInputArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so Add is enabled only while the input holds text.
                updateButtonsEnable();
                UIUtils.markNameTag(s, s, getResources().getColor(R.color.myColorName));
            }
        });

        add.setOnClickListener(this);
        save.setOnClickListener(this);
        stock.setOnClickListener(this);
        guideTextView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After putDataToFragment, the fragment always returns to add mode, so on resume the index
        // points past the last message even if an edit was under way.
        putDataToFragment();
        switchToAddMode();
    }

    private void switchToAddMode() {
        // For example, with 3 messages the index becomes 3, so add(3, text) appends at the end.
        currentEditIndex = getSendTask().messages.size();
        add.setVisibility(View.VISIBLE);
        save.setVisibility(View.GONE);
    }

    private void switchToEditMode(int index) {
        currentEditIndex = index;
        // Loads the message into the input, and Save later writes the text back at the same index.
        messageInputArea.setText(getSendTask().messages.get(index));
        save.setVisibility(View.VISIBLE);
        add.setVisibility(View.GONE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.message_actions, menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Edit mode can only be entered from add mode; a message already being edited must
                // first be saved or deleted.
                if(currentEditIndex != getSendTask().messages.size()) {
                    Toast.makeText(getActivity(), "You are currently editing a message.", Toast.LENGTH_SHORT).show();
                } else {
                    switchToEditMode(position);
                }
                break;
            case R.id.action_delete:
                getSendTask().messages.remove(position);
                // Keeps the index on the message being edited, or at the list size in add mode.
                if (position < currentEditIndex) {
                    // For example, when editing index 2 of 4 messages, deleting row 0 moves the
                    // index to 1, still on the same text; in add mode with 4 messages, deleting
                    // any row leaves the index at 3, the new size.
                    currentEditIndex--;
                } else if (position == currentEditIndex) {
                    switchToAddMode();
                }
                syncDataChangeToGUI();
                break;
            case R.id.action_copy:
                String textToClip = getSendTask().messages.get(position);
                // Before Honeycomb only android.text.ClipboardManager exists; later versions use
                // ClipData with the content ClipboardManager, which is why the NewApi lint check
                // is suppressed on this method.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                            getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(textToClip);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                            getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The message text is used both as the clip label and as its content.
                    ClipData clip = ClipData.newPlainText(textToClip, textToClip);
                    clipboard.setPrimaryClip(clip);
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void updateButtonsEnable() {
        add.setEnabled(messageInputArea.getText().length() > 0);
        // Save is enabled whenever at least one message exists, whatever the input holds.
        save.setEnabled(!getSendTask().messages.isEmpty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // In add mode the index equals the size, so the text is appended; clearing the
                // input afterwards triggers afterTextChanged, which disables Add again.
                getSendTask().messages.add(currentEditIndex, messageInputArea.getText().toString());
                messageInputArea.setText("");
                syncDataChangeToGUI();
                // Called after the insert, so the index moves to the new size, for example from 3
                // to 4.
                switchToAddMode();
                break;
            case R.id.save:
                // Overwrites the message at the edit index; the size does not change, so returning
                // to add mode before the sync gives the same index.
                getSendTask().messages.set(currentEditIndex, messageInputArea.getText().toString());
                messageInputArea.setText("");
                switchToAddMode();
                syncDataChangeToGUI();
                break;
            case R.id.pick:
            case R.id.pick_in_empty_view:
                // The picked message comes back through onActivityResult.
                startActivityForResult(new Intent(getActivity(), MessageStockActivity.class),
                        REQUEST_CODE_PICK_MESSAGE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_PICK_MESSAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked text replaces the input but the mode stays the same, so in edit mode
                // Save writes the picked text at the index being edited.
                messageInputArea.setText(data.getStringExtra(MessageStockActivity.OUTPUT_MESSAGE));
            }
        }
    }

    /**
     * Left empty because this fragment edits getSendTask().messages directly.
     */
    @Override
    public void onSaveFragmentData(SendTask sendTask) {

    }

    @Override
    public void onPutDataToFragment(SendTask sendTask) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_INDEX, currentEditIndex);
    }

    private void syncDataChangeToGUI() {
        // The list refreshes first, then the buttons are updated (Save depends on whether the list
        // is empty), and then the base class saves the task data.
        messageListAdapter.notifyDataSetChanged();
        updateButtonsEnable();
        saveFragmentData();
    }
}
