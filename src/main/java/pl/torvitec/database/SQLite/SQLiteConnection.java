/*
 * Wraps Android's SQLiteOpenHelper for one named, versioned database file and passes no cursor
 * factory. setQueries replaces the statement list as a whole, and the helper reads that list only
 * when it has to create the file.
 */
package pl.torvitec.database.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Opens the database file. The queries set before the file is first created build its tables.
 */
public class SQLiteConnection extends SQLiteOpenHelper {

    private List<String> queries = new LinkedList<String>();

    public SQLiteConnection(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public void setQueries(List<String> queries) {
        this.queries = queries;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statements run in list order. An empty list creates the file with no tables.
        for (String query : queries) {
            db.execSQL(query);
        }
    }

    /**
     * Left empty, so raising the version runs no statements and the existing tables stay as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
