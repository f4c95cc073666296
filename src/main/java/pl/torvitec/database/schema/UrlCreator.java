package pl.torvitec.database.schema;

/**
 * Supplies request paths for account actions and for operations on a given table.
 */
public interface UrlCreator {
    String getRegistrationPath();
    String getLoginCheckPath();
    String getSavePath(Table table);
    String getRemovePath(Table table);
    String getFetchPath(Table table);
    String getSelectPath(Table table);
    String getSingleSelectPath(Table table);
}
