/*
 * Opens the SQLite database "Db" at version 1 and creates one table, info, holding an
 * auto-numbered id plus url, method, header, body and date as text.
 */
package com.example.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUtils extends SQLiteOpenHelper {
    private final String CREATE_TABLE;
    public DBUtils(Context context) {
        super(context, "Db", null, 1);
        CREATE_TABLE = "create table if not exists info(" +
                "id integer primary key autoincrement," +
                "url text," +
                "method text," +
                "header text," +
                "body text," +
                "date text)";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
