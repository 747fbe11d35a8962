/*
 * Supplies three fake phone rows and opens the editor in Edit mode on the Contacts tab with an
 * empty SendTask. The tests check the loading indicator, row order, check boxes, the receivers
 * list, and the name filter. Rows only appear after finishBackground, so every test that reads
 * rows calls it first.
 */
package com.quadero.greeting.taskedit;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quadero.greeting.AppTestBase;
import com.quadero.greeting.R;
import com.quadero.greeting.model.SendTask;
import com.quadero.greeting.taskedit.EditSendTask3Activity.Mode;
import com.quadero.greeting.taskedit.EditSendTask3Activity.TabDef;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SelectContactFragmentTest extends AppTestBase {

    private EditSendTask3Activity editor;

    @Before
    public void openContactsTab() {
        // The expected order, Bob, Alice, Carol, puts the row with 5 first; of the two rows with
        // 2, Alice comes before Carol.
        givePhoneRows(new Object[]{"111", Phone.TYPE_MOBILE, "Carol", 2},
                new Object[]{"222", Phone.TYPE_HOME, "Bob", 5},
                new Object[]{"333", Phone.TYPE_WORK, "Alice", 2});
        editor = start(EditSendTask3Activity.class,
                EditSendTask3Activity.createIntent(app, Mode.Edit, TabDef.Contacts, new SendTask(), 0));
    }

    /**
     * Reads the check box from the row currently at that list position, so the same position can
     * map to another contact after filtering or resorting.
     */
    private CheckBox check(int row) {
        return (CheckBox) ((ListView) editor.findViewById(R.id.contact_list)).getChildAt(row)
                .findViewById(R.id.number_check);
    }

    private List<String> rows() {
        return rows(editor, R.id.contact_list);
    }

    @Test
    public void showsLoadingUntilContactsArriveMostContactedFirst() {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.contact_loading_indicator).getVisibility());
        finishBackground();
        assertEquals(View.GONE, editor.findViewById(R.id.contact_loading_indicator).getVisibility());
        assertEquals(Arrays.asList("Bob|Home|222|", "Alice|Work|333|", "Carol|Mobile|111|"), rows());
    }

    @Test
    public void checksKeepTheReceiversInTheOrderChecked() {
        finishBackground();
        // After sorting, positions are 0 Bob, 1 Alice, 2 Carol. Clicking 2, 0, 1 checks Carol,
        // Bob, Alice in that order, and receivers keep the click order, not the list order.
        check(2).performClick();
        check(0).performClick();
        check(1).performClick();
        assertEquals(Arrays.asList(contact("Carol", "111"), contact("Bob", "222"), contact("Alice", "333")),
                editor.getSendTask().receivers);
        // Unchecking Bob removes only him and leaves the others in their checked order.
        check(0).performClick();
        assertEquals(Arrays.asList(contact("Carol", "111"), contact("Alice", "333")),
                editor.getSendTask().receivers);
        assertEquals("Carol|Alice|", texts(editor.findViewById(R.id.selection)));

        // Leaving the tab and coming back must restore the check boxes from the receivers: Bob
        // off, Alice and Carol on.
        showTab(editor, TabDef.Messages);
        showTab(editor, TabDef.Contacts);
        assertEquals(Arrays.asList(false, true, true),
                Arrays.asList(check(0).isChecked(), check(1).isChecked(), check(2).isChecked()));
    }

    @Test
    public void filterNarrowsTheListAndClearShowsAll() {
        finishBackground();
        TextView filter = (TextView) editor.findViewById(R.id.name_filter);
        // "al" matches only Alice, capital A included. Idling is needed before the filtered rows
        // show.
        filter.setText("al");
        idleAll();
        assertEquals(Arrays.asList("Alice|Work|333|"), rows());
        View clear = editor.findViewById(R.id.clear);
        // Clear is shown while filter text exists. Clicking it empties the filter, hides itself,
        // and brings back all three rows.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        idleAll();
        assertEquals(3, rows().size());
        assertEquals("", filter.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
