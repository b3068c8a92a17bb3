/*
 * Retrofit POST to the root path with cat=movies, returning one Quote.
 */
package com.rennerel.quotez.api;

import retrofit.Call;
import retrofit.http.POST;

/**
 * Retrofit API Interface
 */
public interface QuotesInterface {

    @POST("/?cat=movies")
    Call<Quote> getRandomQuote();
}
