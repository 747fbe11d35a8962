/*
 * Gives each editor tab the one shared SendTask, fetched from the hosting editor activity, and two
 * hooks that copy view data into that task and back.
 */
package com.quadero.greeting.taskedit;

import android.support.v4.app.Fragment;

import com.quadero.greeting.model.SendTask;

/**
 * A tab of EditSendTask3Activity. Every tab edits the editor's one SendTask; a subclass moves its
 * views' data into the task in onSaveFragmentData and back in onPutDataToFragment.
 */
public abstract class EditTaskFragmentBase extends Fragment {

    protected SendTask getSendTask() {
        // Works only while the fragment is attached to an EditSendTask3Activity; getActivity
        // returns null before attach.
        return ((EditSendTask3Activity) getActivity()).getSendTask();
    }

    protected void saveFragmentData() {
        onSaveFragmentData(getSendTask());
    }

    protected void putDataToFragment() {
        onPutDataToFragment(getSendTask());
    }

    public abstract void onSaveFragmentData(SendTask sendTask);

    public abstract void onPutDataToFragment(SendTask sendTask);
}
