/*
 * Builds a Retrofit client per instance, rooted at the quotes_api_url string and decoding JSON
 * with Gson, and fetches random quotes through it asynchronously. It reads the URL through App's
 * static context, so App.onCreate must have run first.
 */
package com.rennerel.quotez.api;

import com.rennerel.quotez.App;
import com.rennerel.quotez.R;

import java.io.IOException;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Client of the quotes web service, whose address is the quotes_api_url string.
 */
public class QuotesApiService {
    private final QuotesInterface quotes;

    public QuotesApiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(App.getAppContext().getString(R.string.quotes_api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        quotes = retrofit.create(QuotesInterface.class);
    }

    public void getRandomQuote(Callback<Quote> callback) throws IOException {
        quotes.getRandomQuote().enqueue(callback);
    }
}
