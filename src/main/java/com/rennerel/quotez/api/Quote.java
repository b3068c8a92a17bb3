package com.rennerel.quotez.api;

/**
 * A quote as the quotes web service sends it.
 */
public class Quote {
    /**
     * Gson fills these from the JSON keys quote and author; missing keys leave null.
     */
    private String quote;
    private String author;

    public String getQuote() {
        return quote;
    }

    public String getAuthor() {
        return author;
    }
}
