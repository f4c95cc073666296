/*
 * Implements UniversalService on Android SQLite, building its query creator, table resolver,
 * converters, populator and connection from one DatabaseConfiguration. Reads run a select, convert
 * each cursor row with the cursor converter, then fetch each referenced object or collection with
 * its own query and populate the model. Saves run in one transaction: the model's own columns go
 * through the model converter into ContentValues, and referenced models are saved recursively with
 * the owner's pk in their reference column. Every write path first calls getOrCreateTable, which
 * adds missing columns or creates the table.
 */
package pl.torvitec.database.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Factory;

import pl.torvitec.database.converter.BaseConverter;
import pl.torvitec.database.exception.ConversionException;
import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.populator.ObjectPopulator;
import pl.torvitec.database.populator.Populator;
import pl.torvitec.database.schema.Column;
import pl.torvitec.database.schema.QueryCreator;
import pl.torvitec.database.schema.Table;
import pl.torvitec.database.schema.TableResolver;
import pl.torvitec.database.service.UniversalService;
import pl.torvitec.database.util.Config;
import pl.torvitec.database.util.DatabaseConfiguration;
import pl.torvitec.database.util.IterableLazyList;
import pl.torvitec.database.util.ModelUtils;

public class SQLiteService implements UniversalService {

    /**
     * Appended to the configured database name to form the file name passed to the connection.
     */
    private static final String DB_EXT = ".db";

    private Context context;

    private DatabaseConfiguration configuration;

    private QueryCreator queryCreator;

    private TableResolver tableResolver;

    private SQLiteConnection databaseConnection;

    private BaseConverter modelConverter;

    private BaseConverter cursorConverter;

    /**
     * Sets referenced objects on a freshly loaded model from a column-to-value map.
     */
    private Populator objectPopulator;

    public SQLiteService(Context context, DatabaseConfiguration configuration) throws InvalidConfigurationException {
        this.context = context;
        this.configuration = configuration;
        // A null or zero-length name is rejected before any collaborator is built.
        if (configuration.getDatabaseName() == null || configuration.getDatabaseName().length() < 1) {
            throw new InvalidConfigurationException("Database name can not be empty");
        }
        queryCreator = new SQLiteQueryCreator(this.configuration);
        tableResolver = new SQLiteTableResolver(this.configuration);
        // For a database name "shop" the connection is opened on "shop.db", with 1 passed as the
        // version.
        databaseConnection = new SQLiteConnection(context, configuration.getDatabaseName() + DB_EXT, 1);
        modelConverter = new SQLiteModelConverter(this.configuration);
        cursorConverter = new SQLiteCursorConverter(this.configuration);
        objectPopulator = new ObjectPopulator();

        // Create statements are gathered only when the table cache or the create-query cache is
        // empty and models are configured.
        if ((Config.getTableCache(configuration).isEmpty() || Config
                .getCreateQueryCache(configuration).isEmpty()) && configuration.getModels() != null) {
            List<String> createStatements = new LinkedList<String>();
            for (Class model : configuration.getModels()) {
                // The result is discarded; the loop below reads the resolved tables back from
                // Config's table cache.
                getTableResolver().getTable(model);
            }
            for (Map.Entry<Class, Table> model : Config.getTableCache(configuration).entrySet()) {
                createStatements.addAll(getQueryCreator().getCreateStatement(model.getValue()));
            }

            getDatabaseConnection().setQueries(createStatements);
        }
    }

    @Override
    public AbstractModel get(Class<? extends AbstractModel> mClass, long pk) throws InvalidConfigurationException {
        Table table = getTableResolver().getTable(mClass);
        List<AbstractModel> models = get(mClass, getQueryCreator().getSingleSelectStatement(table), new String[]{
                Long.valueOf(pk).toString()});
        return (models != null && !models.isEmpty() ? models.get(0) : null);
    }

    @Override
    public List<AbstractModel> get(Class<? extends AbstractModel> mClass) throws InvalidConfigurationException {
        // A null condition selects every row of the model's table.
        return get(mClass, null);
    }

    public List<AbstractModel> get(Class<? extends AbstractModel> mClass, String condition)
            throws InvalidConfigurationException {
        Table table = getTableResolver().getTable(mClass);
        String statement = getQueryCreator().getSelectStatement(table);
        // The condition is inserted as given, with no bound arguments, so "name = 'a'" yields
        // "<select> WHERE name = 'a'"; an empty string counts as no condition.
        if (condition != null && condition.length() > 0) {
            statement += " WHERE " + condition;
        }
        return get(mClass, statement, null);
    }

    public List<AbstractModel> get(Class<? extends AbstractModel> mClass, String sqlQuery, String[] args)
            throws InvalidConfigurationException {
        // Returns null when no readable database can be opened, but an empty list when the query
        // itself fails.
        List<AbstractModel> models = null;
        Table table = getTableResolver().getTable(mClass);
        SQLiteDatabase db;
        try {
            db = getDatabaseConnection().getReadableDatabase();
        } catch (SQLiteException e) {
            return models;
        }
        Cursor results;
        try {
            results = db.rawQuery(sqlQuery, args);
        } catch (SQLiteException e) {
            return Collections.emptyList();
        }
        // With more than SQLITE_LIST_LIMIT rows, rows are converted on demand. The cursor and
        // database stay open because the factory reads from them later.
        if (getConfiguration().useLazyList() && results.getCount() > Config.SQLITE_LIST_LIMIT) {
            Factory factory = new SQLiteModelFactory(table, results, this);
            List<AbstractModel> list = new LinkedList<AbstractModel>();
            // One null placeholder per row, so the list's size equals the row count before any row
            // is converted.
            for (int i = 0; i < results.getCount(); i++) {
                list.add(null);
            }
            models = IterableLazyList.decorate(list, factory);
        } else {
            // This call holds a reference of its own, so the close below releases only that one,
            // and not the database under an outer call's cursor or an open lazy list.
            db.acquireReference();
            models = new LinkedList<AbstractModel>();
            while (results.moveToNext()) {
                // getModel may call get again for referenced rows, which is why this call takes
                // its own reference below.
                models.add(getModel(table, results));
            }
            // Only the eager path closes the cursor and its hold on the database.
            results.close();
            db.close();
        }
        return models;
    }

    public List<AbstractModel> get(Class<? extends AbstractModel> mClass, String[] columns, String condition,
                                   String[] args, String orderBy, Long limit)
			throws InvalidConfigurationException {
		Table table = getTableResolver().getTable(mClass);
		StringBuilder stringBuilder = new StringBuilder();
		// Clauses are appended in SQL order WHERE, ORDER BY, LIMIT; args bind the ? marks in the
		// condition.
		stringBuilder.append(getQueryCreator().getSelectStatement(table, columns));
		if (condition != null && condition.length() > 0) {
			stringBuilder.append(" WHERE ").append(condition);
		}
		if (orderBy != null && orderBy.length() > 0) {
			stringBuilder.append(" ORDER BY ").append(orderBy);
		}
		// A null, zero or negative limit adds no LIMIT; orderBy "pk DESC" with limit 10 gives "...
		// ORDER BY pk DESC LIMIT 10".
		if (limit != null && limit > 0) {
            stringBuilder.append(" LIMIT ").append(limit);
        }
		return get(mClass, stringBuilder.toString(), args);
	}

    @Override
    public Long save(AbstractModel model) throws InvalidConfigurationException {
        SQLiteDatabase db = getDatabaseConnection().getWritableDatabase();
        Long result;
        // The whole object graph, including nested references, is written in this one transaction.
        db.beginTransaction();
        try {
            result = saveInCurrentTransaction(db, model, null, null, null);
            // Reached only when no exception was thrown, so any failure in a nested save rolls
            // back all inserts and updates made so far.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // A SQLiteException is rethrown as InvalidConfigurationException; endTransaction still
            // runs in the finally block.
            throw new InvalidConfigurationException(e.getMessage());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public void remove(AbstractModel model) throws InvalidConfigurationException {
        // A model without a pk is rejected before the database is touched.
        if (model.getPk() == null) {
            throw new InvalidConfigurationException("Model must be saved in database");
        }
        remove(model.getClass(), model.getPk());
    }

    @Override
    public void remove(Class<? extends AbstractModel> mClass, long pk) throws InvalidConfigurationException {
        SQLiteDatabase db = getDatabaseConnection().getWritableDatabase();
        // This may add missing columns or create the table before deleting. A failed delete
        // throws, as a failed save does.
        Table table = getOrCreateTable(db, mClass);
        try {
            db.delete(table.getName(), "pk = ?", new String[]{Long.valueOf(pk).toString()});
        } catch (SQLiteException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
    }

    /**
     * Deletes every row of the model's table while keeping the table; a missing table is created
     * first instead of the delete failing.
     */
    public void cleanData(Class<? extends AbstractModel> mClass) throws InvalidConfigurationException {
        SQLiteDatabase db = getDatabaseConnection().getWritableDatabase();
        Table table = getOrCreateTable(db, mClass);
        try {
            db.delete(table.getName(), null, null);
        } catch (SQLiteException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
    }

    protected Table getOrCreateTable(SQLiteDatabase writableDb, Class<?> mClass) throws InvalidConfigurationException {
        Table table;
        try {
            table = getTableResolver().getTable(mClass);
        } catch (InvalidConfigurationException e) {
            table = getTableResolver().getTable(mClass);
        }
        try {
            // A one-row probe is used only to read the column names present in the database, and
            // is closed once they are read.
            Cursor cursor = writableDb.rawQuery(getQueryCreator().getSelectStatement(table) + " LIMIT 1", null);
            List<Column> missingColumns = new LinkedList<Column>();
            for (Column column : table.getColumns()) {
                // Columns whose value comes from another table are skipped, since their link is
                // stored as a reference column in the referenced table, not here.
                if (!column.hasValueFromOtherTable() && cursor.getColumnIndex(column.getName()) < 0) {
                    missingColumns.add(column);
                }
            }
            cursor.close();
            if (!missingColumns.isEmpty()) {
                List<String> alterQuery = getQueryCreator().getInsertColumnStatement(table, missingColumns);
                for (String query : alterQuery) {
                    writableDb.execSQL(query);
                }
            }
        } catch (SQLiteException e) {
            // Any SQLiteException in the probe or the ALTER statements lands here and runs the
            // create statements; failures there are wrapped.
            try {
                List<String> insertQuery = getQueryCreator().getCreateStatement(table);
                for (String query : insertQuery) {
                    writableDb.execSQL(query);
                }
            } catch (Exception e1) {
                throw new InvalidConfigurationException(e1);
            }
        }
        return table;
    }

    protected List<AbstractModel> getReferencedList(Table ownerTable, Column ownerColumn, long ownerPk)
            throws InvalidConfigurationException {
        // Loads rows of the referenced class whose reference column equals ownerPk, passed as the
        // single bound argument.
        return get(ownerColumn.getReferenceClass(),
                getQueryCreator().getReferenceSelectStatement(ownerTable, ownerColumn),
                new String[]{Long.valueOf(ownerPk).toString()});
    }

    public AbstractModel getModel(Table table, Cursor results) throws InvalidConfigurationException {
        AbstractModel model;
        try {
            model = getCursorConverter().convertFrom(table.getModel(), results);
        } catch (ConversionException e) {
            throw new InvalidConfigurationException("Can't convert SQLite cursor to model, details: " + e.getMessage());
        }

        Map<Column, Object> references = new HashMap<Column, Object>();
        // Each referencing column costs one extra query per loaded row, and those queries may load
        // further references in turn.
        for (Column column : table.getColumns()) {
            if (column.hasValueFromOtherTable()) {
                List<AbstractModel> objects = getReferencedList(table, column, model.getPk());
                if (column.isCollection()) {
                    // A collection column receives the returned list as is; a single reference
                    // takes the first row and stays unset when none matched.
                    references.put(column, objects);
                } else if (!objects.isEmpty()) {
                    references.put(column, objects.get(0));
                }
            }
        }
        // The populator is called only when at least one reference was found.
        if (!references.isEmpty()) {
            getObjectPopulator().populate(model, references);
        }
        return model;
    }

    protected Long saveInCurrentTransaction(SQLiteDatabase db, AbstractModel model, Table ownerTable, Column ownerColumn, Long ownerPk) throws SQLiteException, InvalidConfigurationException {
        Class<? extends AbstractModel> mClass = model.getClass();
        Table table = getOrCreateTable(db, mClass);
        try {
            // The version is raised before conversion, so the stored row carries the new value; a
            // model at version 3 is written with 4.
            ModelUtils.setVersion(model, model.getVersion() + 1);
        } catch (IllegalAccessException e1) {
            throw new InvalidConfigurationException("Can't not change model version");
        }
        Map<Column, Object> objects = new HashMap<Column, Object>();
        Map<Column, Object> collections = new HashMap<Column, Object>();
        for (Column column : table.getColumns()) {
            // Only columns linked to other tables are collected here; their values are saved as
            // separate rows after this model.
            if (!column.hasValueFromOtherTable()) {
                continue;
            }
            Field field = column.getModelField();
            if (field != null) {
                field.setAccessible(true);
                Object object;
                try {
                    object = field.get(model);
                } catch (IllegalAccessException e) {
                    throw new InvalidConfigurationException("Can't get value of " + field.getName() + " field");
                }
                if (column.isCollection()) {
                    collections.put(column, object);
                } else {
                    objects.put(column, object);
                }
            }
        }
        ContentValues values;
        try {
            values = (ContentValues) getModelConverter().convertTo(model);
        } catch (ConversionException e) {
            throw new InvalidConfigurationException("Can't convert model to ContentValues object, details: "
                    + e.getMessage());
        }
        // Set only for nested saves: the owner's pk goes into this row's reference column named
        // from the owner table and column.
        if (ownerTable != null && ownerColumn != null && ownerPk != null) {
            values.put(TableResolver.getReferenceColumnName(ownerTable.getName(), ownerColumn), ownerPk);
        }
        // A model with a pk is updated by it; otherwise insertOrThrow's row id becomes the pk,
        // which the nested saves below need before they run.
        if (model.getPk() != null) {
            db.update(table.getName(), values, "pk = ?", new String[]{
                    model.getPk().toString()});
        } else {
            Long pk = db.insertOrThrow(table.getName(), null, values);
            try {
                ModelUtils.setPk(model, pk);
            } catch (IllegalAccessException e) {
                throw new InvalidConfigurationException("Can't set model primary key");
            }
        }
        for (Map.Entry<Column, Object> reference : objects.entrySet()) {
            // Rows already pointing at this owner are detached first, so if owner 5 had children A
            // and B and now holds only B, both are set to NULL and then B is saved again with 5,
            // leaving A unlinked.
            removeReference(db, table, reference.getKey(), model.getPk());
            Object field = reference.getValue();
            // A null single reference only detaches the old rows; nothing is saved for it.
            if (field != null) {
                saveInCurrentTransaction(db, (AbstractModel) field, table, reference.getKey(), model.getPk());
            }
        }
        for (Map.Entry<Column, Object> reference : collections.entrySet()) {
            removeReference(db, table, reference.getKey(), model.getPk());
            Object field = reference.getValue();
            if (field != null) {
                @SuppressWarnings("unchecked")
                List<Object> items = (List<Object>) field;
                // The collection is cast to List; null items are skipped.
                for (Object item : items) {
                    if (item != null) {
                        saveInCurrentTransaction(db, (AbstractModel) item, table, reference.getKey(), model.getPk());
                    }
                }
            }
        }
        return model.getPk();
    }

    protected void removeReference(SQLiteDatabase writableDb, Table ownerTable, Column ownerColumn, long ownerPk) {
        ContentValues values = new ContentValues();
        String columnName = TableResolver.getReferenceColumnName(ownerTable.getName(), ownerColumn);
        // Sets the reference column to NULL on every row of the referenced table that points at
        // ownerPk, without deleting those rows.
        values.putNull(columnName);
        try {
            // A SQLiteException here is ignored, so the save goes on.
            writableDb.update(ownerColumn.getReferenceTable(), values, columnName + " = ?", new String[]{Long.valueOf(
                    ownerPk).toString()});
        } catch (SQLiteException e) {
        }
    }

    /*
     * ----===== GETTERS =====----
     */

    public Context getContext() {
        return context;
    }

    public DatabaseConfiguration getConfiguration() {
        return configuration;
    }

    public QueryCreator getQueryCreator() {
        return queryCreator;
    }

    public TableResolver getTableResolver() {
        return tableResolver;
    }

    /**
     * One connection serves both reads, through getReadableDatabase, and writes, through
     * getWritableDatabase.
     */
    public SQLiteConnection getDatabaseConnection() {
        return databaseConnection;
    }

    public BaseConverter getModelConverter() {
        return modelConverter;
    }

    public BaseConverter getCursorConverter() {
        return cursorConverter;
    }

    public Populator getObjectPopulator() {
        return objectPopulator;
    }

}
