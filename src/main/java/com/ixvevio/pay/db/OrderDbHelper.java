/*
 * Opens the SQLite file "shafa_order.db" at schema version 1 for OrderDao. The first time the file
 * is created, onCreate runs the statement from OrderTable.createSql. onUpgrade makes no changes.
 */
package com.ixvevio.pay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "shafa_order.db";

    public OrderDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(OrderTable.createSql());
    }

    /**
     * Lets a caller choose the file name, cursor factory and version directly.
     */
    public OrderDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
