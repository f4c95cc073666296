/*
 * Supplies TableResolver's type step for SQLite by looking each field type up in
 * Config.SQLITE_TYPE_MAP.
 */
package pl.torvitec.database.SQLite;

import pl.torvitec.database.schema.Column;
import pl.torvitec.database.schema.TableResolver;
import pl.torvitec.database.util.Config;
import pl.torvitec.database.util.DatabaseConfiguration;

public class SQLiteTableResolver extends TableResolver {

    public SQLiteTableResolver(DatabaseConfiguration configuration) {
        super(configuration);
    }

    @Override
    protected boolean resolveType(Class type, Column column) {
        // Exact-class lookup: an unmapped type returns false and leaves the column unchanged.
        Config.SQLiteType columnType = Config.SQLITE_TYPE_MAP.get(type);
        if (columnType != null) {
            column.setSqliteType(columnType);
            return true;
        }
        return false;
    }

}
