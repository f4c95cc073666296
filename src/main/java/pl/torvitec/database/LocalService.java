/*
 * Adapts the class-agnostic SQLiteService to one model type: each call passes the stored model
 * class along with its arguments and casts the untyped results back to T. Besides the Service
 * operations it offers extra reads by condition, by raw query with bound arguments, and by column
 * list, selection, ordering and limit, plus cleanData for the whole type. Each instance creates
 * its own SQLiteService from the given context and configuration at construction.
 */
package pl.torvitec.database;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import pl.torvitec.database.SQLite.SQLiteService;
import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.util.DatabaseConfiguration;
import pl.torvitec.database.util.DefaultDatabaseConfiguration;

public class LocalService<T extends AbstractModel> implements Service<T> {

    private final Class<T> mClass;
    private final Context  context;
    private final SQLiteService universalService;
    private final DatabaseConfiguration configuration;

    public LocalService(Class<T> mClass, Context context,
                        DatabaseConfiguration configuration) throws InvalidConfigurationException {
        this.mClass = mClass;
        this.context = context;
        this.configuration = configuration;
        universalService = new SQLiteService(context, configuration);
    }

    public LocalService(Class<T> mClass, Context context) throws InvalidConfigurationException {
        this(mClass, context, new DefaultDatabaseConfiguration());
    }

    @Override
    public T get(long pk) throws InvalidConfigurationException, IOException {
        // The cast to T is unchecked, so the result is typed correctly only as far as
        // SQLiteService returns an instance of mClass.
        return (T) universalService.get(mClass, pk);
    }

    @Override
    public List<T> get() throws InvalidConfigurationException, IOException {
        // Going through the raw List lets the compiler accept the unchecked cast to List<T>; the
        // elements themselves are not checked here.
        return (List<T>) (List) universalService.get(mClass);
    }

    public List<T> get(String condition) throws InvalidConfigurationException {
        return (List<T>) (List) universalService.get(mClass, condition);
    }

    public List<T> get(String rawQuery, String[] selectionArgs) throws InvalidConfigurationException {
        return (List<T>) (List) universalService.get(mClass, rawQuery, selectionArgs);
    }

    public List<T> get(String[] columns, String selection, String[] selectionArgs,
                       String orderBy, Long limit) throws InvalidConfigurationException {
        return (List<T>) (List) universalService.get(
                          mClass, columns, selection, selectionArgs, orderBy, limit);
    }

    @Override
    public Long save(T t) throws InvalidConfigurationException, IOException {
        return universalService.save(t);
    }

    @Override
    public void remove(T t) throws InvalidConfigurationException, IOException {
        universalService.remove(t);
    }

    @Override
    public void remove(long pk) throws InvalidConfigurationException, IOException {
        universalService.remove(mClass, pk);
    }

    public void cleanData() throws InvalidConfigurationException {
        universalService.cleanData(mClass);
    }

}
