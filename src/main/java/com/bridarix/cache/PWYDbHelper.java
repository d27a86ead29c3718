package com.bridarix.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridarix.PWYApp;

/**
 * Database base of the shared library, on the application's context. The subclass sets DB_NAME and DB_VERSION before creating
 * INSTANCE, and builds the schema in onUpgrade, which onCreate runs from version 1.
 */
public abstract class PWYDbHelper extends SQLiteOpenHelper {
    protected static String DB_NAME;
    protected static int DB_VERSION;
    protected static PWYDbHelper INSTANCE;

    public PWYDbHelper(Context context) {
        super(PWYApp.getInstance(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 1, DB_VERSION);
    }
}
