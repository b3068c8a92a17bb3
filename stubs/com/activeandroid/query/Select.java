// Stand-in for ActiveAndroid, which no package registry serves: only the members the app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

@SuppressWarnings("unchecked")
public class Select {
    private Class<? extends Model> type;
    private String orderBy;

    /**
     * Returns this Select; ActiveAndroid's from returns a From, which holds orderBy and execute.
     */
    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Select orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return (List<T>) Model.query(type, null, null, orderBy, null);
    }

    public <T extends Model> T executeSingle() {
        List<T> found = (List<T>) Model.query(type, null, null, orderBy, "1");
        return found.isEmpty() ? null : found.get(0);
    }
}
