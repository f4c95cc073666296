/*
 * Builds SQLite statements from Table and Column schema objects: CREATE TABLE scripts, per-column
 * ALTER TABLE additions and several SELECT forms. getCreateStatement walks the reference graph so
 * that each table a column points at is created before the table that points at it. It collects
 * the statements in a LinkedHashMap keyed by model class and caches the ordered list per
 * configuration. The reference map shared by createStatement and addColumnsDeclaration marks each
 * model class met TRUE once its statement is being built and FALSE while it is only queued.
 * Referenced tables are looked up in the configuration's table cache, so they must already be
 * registered there.
 */
package pl.torvitec.database.SQLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.schema.Column;
import pl.torvitec.database.schema.QueryCreator;
import pl.torvitec.database.schema.Table;
import pl.torvitec.database.schema.TableResolver;
import pl.torvitec.database.util.Config;
import pl.torvitec.database.util.DatabaseConfiguration;

public class SQLiteQueryCreator implements QueryCreator {

    /**
     * Every keyword fragment carries its own leading and trailing spaces, so appending them back
     * to back still leaves the words separated.
     */
    private static final String AUTO_INCREMENT = " AUTOINCREMENT ";
    /**
     * With ON CONFLICT REPLACE, inserting a row whose pk already exists replaces the old row
     * instead of failing.
     */
    private static final String PK = " PRIMARY KEY ON CONFLICT REPLACE ";
    private static final String UNIQUE = " UNIQUE ";
    private static final String NOT_NULL = " NOT NULL ";
    private static final String DEFAULT = " DEFAULT ";
    private static final String REFERENCES = " REFERENCES ";
    /**
     * Deleting a referenced row sets the referencing column to NULL.
     */
    private static final String REFERENCE_CONDITION = " ON DELETE SET NULL ";
    private DatabaseConfiguration configuration;

    public SQLiteQueryCreator(DatabaseConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public List<String> getCreateStatement(Table table) throws InvalidConfigurationException {
        // Insertion order of this map is the execution order: referenced tables come first and the
        // requested table comes last.
        Map<Class, String> result = new LinkedHashMap<Class, String>();
        createStatement( new HashMap<Class, Boolean>(), result, table);

        List<String> returnValue = new ArrayList<String>(result.size());
        for (Map.Entry<Class, String> entry : result.entrySet()) {
            returnValue.add(entry.getValue());
        }

        //put this statement to cache
        Config.getCreateQueryCache(configuration).put(table.getModel(), returnValue);

        return returnValue;
    }

    @Override
    public List<String> getInsertStatement(Table table, AbstractModel abstractModel) {
        return null;
    }

    @Override
    public List<String> getRemoveStatement(Table table, AbstractModel abstractModel) {
        return null;
    }
    
    protected void createStatement(Map<Class, Boolean> reference,
                                   Map<Class, String> result, Table table) throws InvalidConfigurationException {

        // Marking the table TRUE before its columns are read makes any column pointing back at it,
        // directly or through a chain, fail as cross referencing.
        reference.put(table.getModel(), true);
        StringBuilder query = new StringBuilder(" CREATE TABLE IF NOT EXISTS ");
        query.append(table.getName()).append(" ( ");
        List<Column> columns = table.getColumns();
        addColumnsDeclaration(reference, table, query, columns);
        query.append(" ); ");

        // Each table still marked FALSE is generated now, so its statement lands in result before
        // this table's. The keys are copied first, because generating a table can queue new ones.
        for(Class key: new ArrayList<Class>(reference.keySet())) {
           if(Boolean.FALSE.equals(reference.get(key))) {
               Table refTable = Config.getTableCache(configuration).get(key);
               createStatement( reference, result, refTable);
           }
        }

        result.put(table.getModel(), query.toString());
    }

    protected void addColumnsDeclaration(Map<Class, Boolean> reference, Table table,
                                         StringBuilder query, List<Column> columns)
                                                        throws InvalidConfigurationException {
        for (Column column : columns) {

            // Columns whose value comes from another table are not stored in a column of this
            // table.
            if (column.hasValueFromOtherTable()) {
                continue;
            }
            query.append(column.getName());

            // A column with no SQLite type cannot be declared, so the whole statement fails rather
            // than producing a column without a type.
            if (column.getSqliteType() == null) {
                throw new InvalidConfigurationException("Illegal access to SQLite database for " +
                                                                             "cloud only database");
            }
            query.append(column.getSqliteType().getName());

            if (column.isPk()) {
                query.append(PK);
            }
            if (column.isAutoIncrement()) {
                query.append(AUTO_INCREMENT);
            }
            if (column.isUnique()) {
                query.append(UNIQUE);
            }
            if (column.isNotNull()) {
                query.append(NOT_NULL);
            }

            if (column.getDefaultValue() != null) {
                query.append(DEFAULT).append(column.getDefaultValue());
            }

            if (!column.isSimple()) {
                // Example: table A with a column referencing B records B as FALSE, and
                // createStatement then builds B. If B in turn references A, A is already TRUE and
                // the exception is thrown. A reference to a class that is still FALSE is accepted
                // and queued only once.
                if (reference.containsKey(column.getReferenceClass())) {
                    if (Boolean.TRUE.equals(reference.get(column.getReferenceClass()))) {
                        throw new InvalidConfigurationException("Cross referencing in table "
                                + table.getName());
                    }
                } else {
                    reference.put(column.getReferenceClass(), false);
                }

                // The foreign key always targets the column named pk in the referenced table.
                query.append(REFERENCES).append(column.getReferenceTable())
                        .append(" ( ").append("pk")
                        .append(" ) ").append(REFERENCE_CONDITION);
            }

            query.append(" , ");

        }

        //Remove last comma
        int i = query.lastIndexOf(" , ");
        // Every declared column ends with the separator, so the last one is cut off. When all
        // columns were skipped, none exists, lastIndexOf returns -1 and nothing is deleted.
        if (i > 0) {
            query.delete(i, query.length());
        }
    }

    @Override
    public String getSingleSelectStatement(Table table) {
        // The single placeholder takes the pk value as its only selection argument.
        return "SELECT * FROM " + table.getName() + " WHERE pk = ? LIMIT 1";
    }

    @Override
    public String getSelectStatement(Table table) {
        return "SELECT * FROM " + table.getName();
    }

    @Override
    public String getSelectStatement(Table table, String[] columns) throws InvalidConfigurationException {
        String result;

        // A null column array falls back to SELECT *.
        if (columns == null) {
            result = getSelectStatement(table);
        } else {
            StringBuilder query = new StringBuilder("SELECT ");

            for (String column : columns) {
                query.append(column);
                query.append(" , ");
            }

            // Only the separator after the last column is removed; for example, {"a","b"} gives
            // SELECT a , b FROM the table.
            int i = query.lastIndexOf(" , ");
            if (i > 0) {
                query.delete(i, query.length());
            }

            query.append(" FROM ").append(table.getName());
            result = query.toString();
        }

        return result;
    }

    @Override
    public String getReferenceSelectStatement(Table ownerTable, Column column) {
        // Reads the rows of the referenced table whose back-reference column, named by
        // TableResolver from the owner table's name and this column, equals the bound value.
        return "SELECT * FROM " + column.getReferenceTable() + " WHERE " +
                TableResolver.getReferenceColumnName(ownerTable.getName(), column) + " = ?";
    }

    @Override
    public List<String> getInsertColumnStatement(Table table, List<Column> columns)
            throws InvalidConfigurationException {
        List<String> returnValue = new ArrayList<String>(columns.size());

        // A fresh reference map is used, so referenced tables are only tracked, never created
        // here. SQLite adds one column per ALTER, so the result holds one statement per column.
        for (Column column : columns) {
            StringBuilder query = new StringBuilder(" ALTER TABLE ");
            query.append(table.getName()).append(" ADD ");
            addColumnsDeclaration(new HashMap<Class, Boolean>(), table, query,
                    Collections.singletonList(column));
            query.append(" ; ");
            returnValue.add(query.toString());
        }

        return returnValue;
    }


}
