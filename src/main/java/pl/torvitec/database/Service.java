/*
 * Defines the storage operations for one model type: fetch by primary key, fetch all, save, and
 * remove by instance or by key, with configuration and I/O failures declared on each.
 */
package pl.torvitec.database;

import java.io.IOException;
import java.util.List;

import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;

public interface Service<T extends AbstractModel> {

    public T get(long pk) throws InvalidConfigurationException, IOException;

    public List<T> get() throws InvalidConfigurationException, IOException;

    public Long save(T t) throws InvalidConfigurationException, IOException;

    public void remove(T t) throws InvalidConfigurationException, IOException;

    public void remove(long pk) throws InvalidConfigurationException, IOException;

}
