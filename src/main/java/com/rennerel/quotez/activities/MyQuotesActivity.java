/*
 * Shows the saved quotes in a two-line list, quote over author, and deletes one on a long press.
 * Every change goes back through showQuotes, which fetches all rows again and installs a new
 * adapter and listener over them, so the list and the database stay in step.
 */
package com.rennerel.quotez.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennerel.quotez.R;
import com.rennerel.quotez.models.Quote;

import java.util.List;

/**
 * Lists the saved quotes, newest first. A long press deletes a quote.
 */
public class MyQuotesActivity extends AppCompatActivity {
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_quotes);
        list = (ListView) findViewById(R.id.quotes);
        showQuotes();
    }

    private void showQuotes() {
        final List<Quote> quotes = Quote.fetchAll();
        // ArrayAdapter inflates simple_list_item_2 and would put the Quote's toString into text1;
        // getView then overwrites text1 and text2 with the quote and author fields of the same
        // position.
        list.setAdapter(new ArrayAdapter<Quote>(this, android.R.layout.simple_list_item_2, android.R.id.text1, quotes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(quotes.get(position).quote);
                ((TextView) view.findViewById(android.R.id.text2)).setText(quotes.get(position).author);
                return view;
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the quotes list captured by this call of showQuotes, which
                // is the list behind the current adapter. Reloading afterwards swaps in a fresh
                // adapter and listener. Returning true consumes the press, so no ordinary click
                // follows.
                Quote.deleteById(quotes.get(position).getId());
                showQuotes();
                return true;
            }
        });
    }
}
