/*
 * Guards a delegate Service so that every read, save and remove is refused on the Android main
 * thread before it reaches storage. The delegate starts as a LocalService built from the model
 * class, context and configuration, and setCustomService can replace it at any time. Each Service
 * method runs check() first and then forwards its arguments and result unchanged.
 */
package pl.torvitec.database;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.util.DatabaseConfiguration;
import pl.torvitec.database.util.DefaultDatabaseConfiguration;

public class DefaultService<T extends AbstractModel> implements Service<T> {

    private Service<T> defaultService;

    public DefaultService(Class<T> mClass, Context context) throws InvalidConfigurationException {
        this(mClass, context, new DefaultDatabaseConfiguration());
    }

    public DefaultService(Class<T> mClass, Context context,
                          DatabaseConfiguration configuration) throws InvalidConfigurationException {
        // The null check runs before LocalService is built, so a missing context fails here with
        // IllegalStateException rather than inside the SQLite layer.
        if (context == null) {
            throw new IllegalStateException("Context argument can not be null");
        }

        defaultService = new LocalService<T>(mClass, context, configuration);
    }

    public Service<T> getCurrentService() {
        return this.defaultService;
    }

    public void setCustomService(Service<T> service) {
        this.defaultService = service;
    }

    /**
     * Compares the calling thread's Looper with the main one. A worker thread without a Looper
     * gets null from myLooper, which never equals the main Looper, so it passes.
     */
    protected void check() throws InvalidConfigurationException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new InvalidConfigurationException("Can't execute this operation inside UI thread");
        }
    }

    @Override
    public T get(long id) throws InvalidConfigurationException, IOException {
        check();
        return defaultService.get(id);
    }

    @Override
    public List<T> get() throws InvalidConfigurationException, IOException {
        check();
        return defaultService.get();
    }

    @Override
    public Long save(T t) throws InvalidConfigurationException, IOException {
        check();
        return defaultService.save(t);
    }

    @Override
    public void remove(T t) throws InvalidConfigurationException, IOException {
        check();
        defaultService.remove(t);
    }

    @Override
    public void remove(long id) throws InvalidConfigurationException, IOException {
        check();
        defaultService.remove(id);
    }

}
