/*
 * Opens the stock message screen with either a plain intent or an ACTION_SEARCH intent, lets all
 * pending work finish, and compares the list rows. It also checks that tapping a tag puts that tag
 * into the screen's SearchView and narrows the list to messages carrying it.
 */
package com.quadero.greeting.stock;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.quadero.greeting.AppTestBase;
import com.quadero.greeting.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class MessageStockActivityTest extends AppTestBase {

    private static MessageStockActivity open(Intent intent) {
        MessageStockActivity stock = start(MessageStockActivity.class, intent);
        // Idles everything before returning so the list has its filtered contents when the caller
        // reads it.
        idleAll();
        return stock;
    }

    /**
     * Depth-first search of the view tree that returns the first SearchView found, or null.
     * Non-group views skip the loop through its instanceof check.
     */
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
        ListView list = (ListView) stock.findViewById(R.id.message_list);
        assertEquals(5, list.getCount());
        assertEquals("Happy New Year, (name)! All the best for the year ahead.|new year|",
                rows(stock, R.id.message_list).get(3));

        ((ViewGroup) list.getChildAt(0).findViewById(R.id.tag_container)).getChildAt(1).performClick();
        idleAll();
        assertEquals("family", findSearchView(stock.getWindow().getDecorView()).getQuery().toString());
        assertEquals(Arrays.asList("Happy birthday, (name)! Have a wonderful day.|birthday|family|",
                "Merry Christmas, (name)! Warm wishes to you and yours.|christmas|family|"),
                rows(stock, R.id.message_list));
    }

    @Test
    public void searchIntentOpensTheListFilteredByAWord() {
        // The query "merry" is lower case yet is expected to match "Merry Christmas", so the
        // search ignores case.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "merry");
        assertEquals(Arrays.asList("Merry Christmas, (name)! Warm wishes to you and yours.|christmas|family|"),
                rows(open(search), R.id.message_list));
    }
}
