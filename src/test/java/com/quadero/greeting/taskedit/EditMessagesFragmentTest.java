/*
 * Opens the task editor in Create mode on the Messages tab, then drives the input area, the add
 * and save buttons, the message list's context menu, and the stock picker. After each step it
 * checks the editor's SendTask messages. Context actions are delivered through onMenuItemSelected
 * with FEATURE_CONTEXT_MENU, after idling so the list rows exist.
 */
package com.quadero.greeting.taskedit;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.quadero.greeting.AppTestBase;
import com.quadero.greeting.R;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.stock.MessageStockActivity;
import com.quadero.greeting.taskedit.EditSendTask3Activity.Mode;
import com.quadero.greeting.taskedit.EditSendTask3Activity.TabDef;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditMessagesFragmentTest extends AppTestBase {

    private EditSendTask3Activity editor;
    private EditText input;

    @Before
    public void openMessagesTab() {
        // A new editor and input are set up before each test, so state never carries over between
        // tests.
        editor = start(EditSendTask3Activity.class,
                EditSendTask3Activity.createIntent(app, Mode.Create, TabDef.Messages, null, 0));
        input = (EditText) editor.findViewById(R.id.message_input_area);
    }

    private void contextAction(int id, int position) {
        ListView list = (ListView) editor.findViewById(R.id.message_list);
        // Idling first lets the list lay out rows for the latest messages before a row is picked
        // as the menu target.
        shadowOf(getMainLooper()).idle();
        editor.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU,
                contextItem(id, list.getChildAt(position), position));
    }

    @Test
    public void addEditSaveDeleteAndCopyMessages() {
        View add = editor.findViewById(R.id.add);
        // Add stays disabled while the input is empty.
        assertFalse(add.isEnabled());
        input.setText("Hi (name)");
        assertTrue(add.isEnabled());
        // In "Hi (name)" the characters 3 to 9 are "(name)", and one colour span is expected there
        // while typing.
        assertEquals(1, input.getText().getSpans(3, 9, ForegroundColorSpan.class).length);
        add.performClick();
        // Adding a message clears the input for the next one.
        assertEquals("", input.getText().toString());
        input.setText("Hello");
        add.performClick();
        assertEquals(Arrays.asList("Hi (name)", "Hello"), editor.getSendTask().messages);

        contextAction(R.id.action_edit, 0);
        assertEquals("Hi (name)", input.getText().toString());
        // While a message is being edited, add is hidden; a second edit request is refused with a
        // toast and leaves the first edit open.
        assertEquals(View.GONE, add.getVisibility());
        contextAction(R.id.action_edit, 1);
        assertEquals("You are currently editing a message.", ShadowToast.getTextOfLatestToast());
        input.setText("Hey (name)");
        // Save replaces message 0 in place ("Hi (name)" becomes "Hey (name)"), keeps the order,
        // and brings add back.
        editor.findViewById(R.id.save).performClick();
        assertEquals(Arrays.asList("Hey (name)", "Hello"), editor.getSendTask().messages);
        assertEquals(View.VISIBLE, add.getVisibility());

        contextAction(R.id.action_copy, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        contextAction(R.id.action_delete, 0);
        assertEquals(Arrays.asList("Hello"), editor.getSendTask().messages);
        // The messages list changes at once, but the rows only show the delete after idling.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Hello|"), rows(editor, R.id.message_list));

        // After a delete, add appends and save replaces the message being edited.
        input.setText("Bye");
        add.performClick();
        assertEquals(Arrays.asList("Hello", "Bye"), editor.getSendTask().messages);
        // Editing index 1 ("Bye") and then deleting index 0 ("Hello") shifts "Bye" to index 0;
        // save still replaces "Bye", leaving just "Ciao".
        contextAction(R.id.action_edit, 1);
        contextAction(R.id.action_delete, 0);
        input.setText("Ciao");
        editor.findViewById(R.id.save).performClick();
        assertEquals(Arrays.asList("Ciao"), editor.getSendTask().messages);
    }

    @Test
    public void pickedStockMessageLandsInTheInput() {
        // The empty view's pick button also starts MessageStockActivity for a result.
        editor.findViewById(R.id.pick_in_empty_view).performClick();
        assertEquals(MessageStockActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
        editor.findViewById(R.id.pick).performClick();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        MessageStockActivity stock = start(MessageStockActivity.class, started.intent);
        ListView list = (ListView) stock.findViewById(R.id.message_list);
        // Picking row 1 finishes the stock screen. Its result intent is passed back to the editor
        // by hand, and the picked text is expected in the input.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(stock.isFinishing());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(stock).getResultIntent());
        assertEquals("Happy birthday (name), let's celebrate soon!", input.getText().toString());
    }
}
