// Stand-in for ActiveAndroid, which no package registry serves: only the members the app calls,
// on real SQLite (see Model).
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
    static SQLiteDatabase database;

    /**
     * ActiveAndroid creates every model's table here; this stub only opens the file.
     */
    public static void initialize(Context context) {
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
    }
}
