package com.quadero.greeting.stock;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.quadero.greeting.AppTestBase;
import com.quadero.greeting.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MessageStockActivityTest extends AppTestBase {

    private static MessageStockActivity open(Intent intent) {
        MessageStockActivity stock = Robolectric.buildActivity(MessageStockActivity.class, intent)
                .setup().visible().get();
        idleAll();
        return stock;
    }

    /** Each row as its message, then its tags. */
    private static List<String> rows(MessageStockActivity stock) {
        ListView list = (ListView) stock.findViewById(R.id.message_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText());
            ViewGroup tags = (ViewGroup) list.getChildAt(i).findViewById(R.id.tag_container);
            for (int t = 0; t < tags.getChildCount(); t++) {
                row.append(" #").append(((TextView) tags.getChildAt(t)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsStockMessagesAndATappedTagFiltersByIt() {
        MessageStockActivity stock = open(new Intent());
        assertEquals(5, ((ListView) stock.findViewById(R.id.message_list)).getCount());
        assertEquals("Happy New Year, (name)! All the best for the year ahead. #new year", rows(stock).get(3));

        ViewGroup tags = (ViewGroup) ((ListView) stock.findViewById(R.id.message_list)).getChildAt(0)
                .findViewById(R.id.tag_container);
        tags.getChildAt(1).performClick();
        idleAll();
        assertEquals("family", findSearchView(stock.getWindow().getDecorView()).getQuery().toString());
        assertEquals(Arrays.asList(
                "Happy birthday, (name)! Have a wonderful day. #birthday #family",
                "Merry Christmas, (name)! Warm wishes to you and yours. #christmas #family"), rows(stock));
    }

    @Test
    public void searchIntentOpensTheListFilteredByAWord() {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "take");
        assertEquals(Arrays.asList("Thinking of you today. Take care!"),
                rows(open(search)));
    }
}
