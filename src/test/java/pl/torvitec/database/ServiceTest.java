/*
 * Exercises the service layers on one NoteModel. DefaultService and DefaultUniversalService refuse
 * the UI thread and are called through offUiThread, while LocalService is called directly,
 * together with its query overloads. The tests also cover version counting on save, removal by
 * model and by key, lazy lists beyond eight rows, and how bad calls fail. The schema helper here
 * is shared with SchemaTest.
 */
package pl.torvitec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.SQLite.SQLiteService;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.service.DefaultUniversalService;
import pl.torvitec.database.util.DefaultDatabaseConfiguration;
import pl.torvitec.database.util.IterableLazyList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    public static class NoteModel extends AbstractModel {
        private String title;
        private int rank;

        public NoteModel() {
        }

        NoteModel(String title, int rank) {
            this.title = title;
            this.rank = rank;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs the call on a thread of its own, as a caller off the UI thread does.
     */
    static <T> T offUiThread(Callable<T> call) throws Exception {
        // FutureTask.get blocks the test until the other thread ends, so results come back before
        // the next step.
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        try {
            return task.get();
        } catch (ExecutionException e) {
            // The cause is rethrown so that the tests' expected-exception catches see the
            // service's own exception type rather than ExecutionException.
            throw (Exception) e.getCause();
        }
    }

    /**
     * The CREATE statement that the database file holds for the table.
     */
    static String schema(Context context, String file, String table) {
        // Opens the file directly by name, alongside any service connection, and closes it again
        // before returning.
        SQLiteDatabase db = context.openOrCreateDatabase(file, 0, null);
        // sqlite_master keeps each table's CREATE text in its sql column, looked up by name; a
        // missing table gives null.
        Cursor cursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE name = ?", new String[]{table});
        String sql = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return sql;
    }

    /**
     * Joins each note as its title followed by its rank, in list order, so notes a/1 and b/2 give
     * a1b2.
     */
    private static String titles(List<NoteModel> notes) {
        StringBuilder result = new StringBuilder();
        for (NoteModel note : notes) {
            result.append(note.title).append(note.rank);
        }
        return result.toString();
    }

    @Test
    public void savesGetsAndRemovesModels() throws Exception {
        final DefaultService<NoteModel> notes = new DefaultService<NoteModel>(NoteModel.class, app);
        final NoteModel a = new NoteModel("a", 1);
        // The first save inserts the row, sets pk on the model and gives it version 1.
        long pk = offUiThread(() -> notes.save(a));
        assertEquals(Long.valueOf(pk), a.getPk());
        assertEquals(1L, (long) a.getVersion());
        a.title = "A";
        // A second save of the same model keeps its key, so it updates the row rather than
        // inserting a new one.
        assertEquals(Long.valueOf(pk), offUiThread(() -> notes.save(a)));
        assertEquals("an update raises the version", 2L, (long) a.getVersion());
        NoteModel loaded = offUiThread(() -> notes.get(pk));
        assertEquals("A", loaded.title);
        assertEquals(2L, (long) loaded.getVersion());

        final NoteModel b = new NoteModel("b", 2);
        final NoteModel c = new NoteModel("c", 3);
        offUiThread(() -> notes.save(b));
        offUiThread(() -> notes.save(c));
        assertEquals("A1b2c3", titles(offUiThread(() -> notes.get())));

        // DefaultService hands out the LocalService beneath it, whose calls are made here on the
        // test thread.
        LocalService<NoteModel> local = (LocalService<NoteModel>) notes.getCurrentService();
        assertEquals("b2c3", titles(local.get("rank > 1")));
        assertEquals("the table is named by the class less Model", "b2",
                titles(local.get("SELECT * FROM ServiceTest$Note WHERE title = ?", new String[]{"b"})));
        // The arguments are columns, where, arguments, order and limit: rank at least 1, highest
        // first, at most 2 rows, which gives c3 then b2.
        assertEquals("c3b2", titles(local.get(null, "rank >= ?", new String[]{"1"}, "rank desc", 2L)));
        // rank is not read, so the int stays 0 in the built note; ordering by rank with limit 1
        // keeps only A.
        assertEquals("only the columns asked for", "A0",
                titles(local.get(new String[]{"pk", "title"}, null, null, "rank", 1L)));

        // One note is removed by model and the other by its key.
        offUiThread(() -> { notes.remove(b); notes.remove(c.getPk()); return null; });
        assertEquals("A1", titles(local.get()));
        // A key with no row gives null, not an exception.
        assertNull(local.get(c.getPk()));
        // cleanData empties the table, so the next get sees no rows.
        local.cleanData();
        assertTrue(local.get().isEmpty());
    }

    @Test
    public void defaultServicesRefuseTheUiThreadAndWorkOffIt() throws Exception {
        final DefaultService<NoteModel> notes = new DefaultService<NoteModel>(NoteModel.class, app);
        final DefaultUniversalService universal = new DefaultUniversalService(app);
        try {
            // On the test's own thread, which Robolectric runs as the main thread, the default
            // services throw.
            notes.get();
            fail();
        } catch (InvalidConfigurationException expected) {
        }
        try {
            universal.save(new NoteModel("ui", 0));
            fail();
        } catch (InvalidConfigurationException expected) {
        }

        final NoteModel note = new NoteModel("x", 1);
        long pk = offUiThread(() -> universal.save(note));
        // The universal service takes the model class on each call and returns it untyped, hence
        // the cast.
        assertEquals("x", ((NoteModel) offUiThread(() -> universal.get(NoteModel.class, pk))).title);
        final NoteModel other = new NoteModel("y", 2);
        offUiThread(() -> universal.save(other));
        assertEquals(2, offUiThread(() -> universal.get(NoteModel.class)).size());
        offUiThread(() -> { universal.remove(note); universal.remove(NoteModel.class, other.getPk()); return null; });
        assertTrue(offUiThread(() -> universal.get(NoteModel.class)).isEmpty());
        assertTrue("the service read the file that the other services write", offUiThread(() -> notes.get()).isEmpty());
    }

    @Test
    public void moreThanEightRowsComeAsALazyListReadOffTheUiThread() throws Exception {
        final LocalService<NoteModel> notes = new LocalService<NoteModel>(NoteModel.class, app);
        // Eight rows still come back as a plain list that can be read on this thread.
        for (int i = 1; i <= 8; i++) {
            notes.save(new NoteModel("n", i));
        }
        assertEquals("eight rows are read at once", "n", notes.get().get(0).title);

        // A ninth row switches get to an IterableLazyList: its size is known at once, but its rows
        // are built only off the UI thread.
        notes.save(new NoteModel("n", 9));
        final List<NoteModel> lazy = notes.get();
        assertTrue(lazy instanceof IterableLazyList);
        assertEquals(9, lazy.size());
        try {
            lazy.get(0);
            fail("a row is never built on the UI thread");
        } catch (InvalidConfigurationException expected) {
        }
        // Iterating on another thread builds all nine notes in the order they were saved.
        assertEquals("n1n2n3n4n5n6n7n8n9", offUiThread(() -> titles(lazy)));

        // A SQLiteService over the default configuration reads the same file; its readable
        // database is kept to check that it stays open.
        SQLiteService service = new SQLiteService(app, new DefaultDatabaseConfiguration());
        SQLiteDatabase db = service.getDatabaseConnection().getReadableDatabase();
        assertTrue(service.get(NoteModel.class) instanceof IterableLazyList);
        // A second, filtered read on the same service while the lazy list from the line above is
        // still open.
        service.get(NoteModel.class, "rank = 1");
        assertTrue("a later read leaves a lazy list's database open", db.isOpen());
    }

    @Test
    public void badCallsFailAsDeclared() throws Exception {
        LocalService<NoteModel> notes = new LocalService<NoteModel>(NoteModel.class, app);
        try {
            // This note was never saved and so has no key, which makes remove refuse it.
            notes.remove(new NoteModel("never saved", 0));
            fail();
        } catch (InvalidConfigurationException expected) {
        }
        assertTrue("a query that SQLite refuses gives no rows", notes.get("no_such_column = 1").isEmpty());
    }
}
