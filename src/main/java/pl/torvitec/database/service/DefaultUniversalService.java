/*
 * Guards and forwards model storage calls. Each get, save and remove first checks that it is not
 * running on the main thread, where it throws InvalidConfigurationException, and then passes its
 * arguments straight to the current UniversalService. That delegate starts as an SQLiteService
 * built from the context and configuration, and setCustomService replaces it for all later calls.
 */
package pl.torvitec.database.service;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import pl.torvitec.database.SQLite.SQLiteService;
import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.util.DatabaseConfiguration;
import pl.torvitec.database.util.DefaultDatabaseConfiguration;

public class DefaultUniversalService {

    private UniversalService defaultService;

    /**
     * Uses DefaultDatabaseConfiguration, so the store is named "database" and lazy lists are on.
     */
    public DefaultUniversalService(Context ctx) throws InvalidConfigurationException {
        this(ctx, new DefaultDatabaseConfiguration());
    }

    public DefaultUniversalService(Context ctx, DatabaseConfiguration configuration) throws InvalidConfigurationException {
        // A null context is rejected with IllegalStateException before any SQLiteService is built.
        if (ctx == null) {
            throw new IllegalStateException("Context argument can not be null");
        }

        defaultService = new SQLiteService(ctx, configuration);
    }

    public UniversalService getCurrentService() {
        return defaultService;
    }

    public void setCustomService(UniversalService service) {
        defaultService = service;
    }

    protected void check() throws InvalidConfigurationException {
        // Looper.myLooper() is null on a thread without a looper, so a plain worker thread passes;
        // only the main thread's own looper matches.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new InvalidConfigurationException("Can't execute this operation inside UI thread");
        }
    }

    public AbstractModel get(Class<? extends AbstractModel> mClass, long id) throws InvalidConfigurationException, IOException {
        check();
        return defaultService.get(mClass, id);
    }

    public List<AbstractModel> get(Class<? extends AbstractModel> mClass) throws InvalidConfigurationException, IOException {
        check();
        return defaultService.get(mClass);
    }

    public Long save(AbstractModel model) throws InvalidConfigurationException, IOException {
        check();
        return defaultService.save(model);
    }

    public void remove(AbstractModel model) throws InvalidConfigurationException, IOException {
        check();
        defaultService.remove(model);
    }

    public void remove(Class<? extends AbstractModel> mClass, long id) throws InvalidConfigurationException, IOException {
        check();
        defaultService.remove(mClass, id);
    }

}
