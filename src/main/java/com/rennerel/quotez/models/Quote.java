/*
 * ActiveAndroid model mapped to the quotes table's quote and author columns. Static helpers query
 * that table to fetch one random row, fetch all rows newest id first, or delete a row by id.
 */
package com.rennerel.quotez.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Model object for a quote stored in sqlite database
 */
@Table(name = "quotes")
public class Quote extends Model{

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Column(name="quote")
    public String quote;
    @Column(name="author")
    public String author;

    public Quote() {

    }
    public Quote(String q,String a){
        quote=q;
        author=a;
    }

    //class helper for retrieving a random quote from the database
    public static Quote getRandom() {
        // RANDOM() is evaluated by SQLite for each row, so repeated calls can return different
        // quotes.
        return new Select()
                .from(Quote.class)
                .orderBy("RANDOM()")
                .executeSingle();
    }

    public static List<Quote> fetchAll(){
        // Sorting by id descending puts the most recently inserted rows first.
        return new Select().from(Quote.class).orderBy("id DESC").execute();
    }

    public static void deleteById(long id){
        Quote quote = Quote.load(Quote.class,id);
        // An id with no matching row is silently ignored.
        if(quote!=null)quote.delete();
    }
}
