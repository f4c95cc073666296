/*
 * Names the database, lists its model classes and chooses lazy lists.
 */
package pl.torvitec.database.util;

import java.util.List;

public interface DatabaseConfiguration {
    public List<Class> getModels();

    public String getDatabaseName();

    public boolean useLazyList();
}
