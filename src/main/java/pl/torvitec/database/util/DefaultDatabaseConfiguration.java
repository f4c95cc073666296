/*
 * Fixed configuration: getModels returns null, the name is "database", and lazy lists are on.
 */
package pl.torvitec.database.util;

import java.util.List;

public class DefaultDatabaseConfiguration implements DatabaseConfiguration {

    @Override
    public List<Class> getModels() {
        return null;
    }

    @Override
    public String getDatabaseName() {
        return "database";
    }

    @Override
    public boolean useLazyList() {
        return true;
    }

}
