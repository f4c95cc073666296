/*
 * Produces models one by one from an open Cursor: each create() call advances the cursor and
 * builds a model from the new row through SQLiteService.getModel for the given table.
 */
package pl.torvitec.database.SQLite;

import android.database.Cursor;
import android.os.Looper;

import org.apache.commons.collections.Factory;

import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.schema.Table;

public class SQLiteModelFactory implements Factory {

    private SQLiteService sqLiteService;
    private Table table;
    private Cursor cursor;

    public SQLiteModelFactory(Table table, Cursor cursor, SQLiteService sqLiteService) {
        this.table = table;
        this.cursor = cursor;
        this.sqLiteService = sqLiteService;
    }

    @Override
    public Object create() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new InvalidConfigurationException("Can't execute this operation inside UI thread");
        }

        if (cursor.moveToNext()) {
            return sqLiteService.getModel(table, cursor);
        } else {
            // When the rows run out, the cursor is closed before the IndexOutOfBoundsException, so
            // callers can stop on that exception without closing it themselves.
            cursor.close();
            throw new IndexOutOfBoundsException();
        }

    }
}
