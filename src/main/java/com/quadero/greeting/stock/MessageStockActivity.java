/*
 * Shows a searchable list of stock greeting messages and returns the one the user taps to the
 * caller as an activity result. The messages are parsed once from a string-array resource into a
 * static list that every instance shares, and onCreate builds that list before creating the
 * adapter. Search text from a search intent, the action-bar SearchView or a tapped tag all lead to
 * filtering the adapter. Tapping a row puts that message's text in the result intent under
 * OUTPUT_MESSAGE, sets RESULT_OK and finishes the activity.
 */
package com.quadero.greeting.stock;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.quadero.greeting.R;
import com.quadero.greeting.model.StockMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageStockActivity extends ActionBarActivity implements MessageStockListAdapter.IOnTagClickListener {

    /**
     * Extra key under which the picked message text is returned; the caller reads it from the
     * result intent in onActivityResult.
     */
    public final static String OUTPUT_MESSAGE = "MESSAGE";
    private MessageStockListAdapter adapter;
    private SearchView searchView;
    private MenuItem searchItem;

    /**
     * Null until ensureMessagesInit first runs; after that it is reused by every later instance in
     * the same process without being parsed again.
     */
    private static List<StockMessage> s_items;

    /**
     * Each entry may hold a bracketed, comma-separated tag list before the message text; for
     * example "[a, b] Hi " gives tags "a" and "b" and content "Hi".
     */
    private static void ensureMessagesInit(Context context) {
        if (s_items == null) {
            String[] messages = context.getResources().getStringArray(R.array.messages);
            s_items = new ArrayList<StockMessage>(messages.length);
            final String[] EMPTY_STRINGS = new String[0];
            for (String message : messages) {
                String[] tags;
                String content;
                int begin = message.indexOf('[');
                int end = message.indexOf(']');
                // If either bracket is missing, the whole trimmed entry becomes the content and
                // the message gets the shared empty tag array.
                if (begin == -1 || end == -1) {
                    tags = EMPTY_STRINGS;
                    content = message.trim();
                } else {
                    // Splits on a comma plus any whitespace after it, so "[a, b,c]" gives "a",
                    // "b", "c"; an empty pair "[]" gives one empty-string tag.
                    tags = message.substring(begin + 1, end).split(",\\s*");
                    // Text before '[' is dropped, and only what follows ']' becomes the content.
                    content = message.substring(end + 1).trim();
                }
                s_items.add(new StockMessage(content, tags));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureMessagesInit(this);
        setContentView(R.layout.activity_message_stock);

        ListView listView = (ListView) findViewById(R.id.message_list);
        adapter = new MessageStockListAdapter(this, s_items);
        adapter.setOnTagClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // getItem works on adapter positions, so after a filter it returns the visible
                // filtered row, not the entry at the same index in s_items.
                intent.putExtra(OUTPUT_MESSAGE, adapter.getItem(position).message);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //support search intent
        Intent intent = getIntent();
        // When the activity is started as a search target, the query filters the list right away.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            search(query);
        }
    }

    private void search(String query) {
        adapter.getFilter().filter(query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.message_stock, menu);

        // searchItem and searchView are set only here, and onTagClick needs both, so tag clicks
        // depend on the options menu having been created.
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager sm = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Links the SearchView to the searchable configuration registered for this activity's
        // component.
        searchView.setSearchableInfo(sm.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                adapter.getFilter().filter(s);
                // Returning true marks the submit as handled by this listener, so the SearchView
                // does not start its own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onTagClick(String tag) {
        // The action view is expanded and de-iconified before the text is set, so the query field
        // is visible. With submit false, setQuery only changes the text, and the change listener
        // then filters the list by the tag.
        MenuItemCompat.expandActionView(searchItem);
        searchView.setIconified(false);
        searchView.setQuery(tag, false);
    }
}
