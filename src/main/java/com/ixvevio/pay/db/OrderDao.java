/*
 * Saves order numbers to the "orders" table's "_order" column in a local SQLite database opened
 * through OrderDbHelper, and reads them all back. Callers share one instance from getInstance;
 * insertOrder adds a row and queryOrders returns every saved number.
 */
package com.ixvevio.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于订单创建和查询
 *
 */

public class OrderDao {

    public Context context;
    public static volatile OrderDao instance;
    public OrderDbHelper dbHelper;

    public OrderDao(Context context) {
        this.context = context;
        dbHelper = new OrderDbHelper(this.context);
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; the first caller's
     * context is kept and later contexts are ignored.
     */
    public static OrderDao getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderDao.class) {
                if (instance == null) {
                    instance = new OrderDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 插入订单
     * orderNo
     */
    public boolean insertOrder(String orderNo) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("_order", orderNo);
            // insert returns -1 when no row is written; that case and any exception both yield
            // false.
            long row = db.insert("orders", "", cv);
            return row != -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 查询所有已保存的订单
     */
    public List queryOrders() {
        Cursor c = null;
        try {
            c = dbHelper.getReadableDatabase().query("orders", new String[]{
                    "_order"}, null, null, null, null, null);
            // No ordering is requested, so rows come in whatever order the query gives. An empty
            // table returns null rather than an empty list, and so does any exception.
            if (c != null && c.getCount() > 0) {
                List orders = new ArrayList();
                while (c.moveToNext()) {
                    String orderNo = c.getString(0);
                    orders.add(orderNo);
                }
                return orders;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }
}
