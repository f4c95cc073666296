/*
 * Produces statement strings for a resolved Table. The operations that return a list can produce
 * several statements for a single action, such as creating a table, removing or inserting a model,
 * or adding columns. The select operations return a single statement each. Every operation can
 * throw InvalidConfigurationException.
 */
package pl.torvitec.database.schema;

import java.util.List;

import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;

public interface QueryCreator {
    public List<String> getCreateStatement(Table table) throws InvalidConfigurationException;
    public List<String> getRemoveStatement(Table table, AbstractModel model) throws InvalidConfigurationException;
    public List<String> getInsertColumnStatement(Table table, List<Column> oldColumns) throws InvalidConfigurationException;
    public List<String> getInsertStatement(Table table, AbstractModel model) throws InvalidConfigurationException;
    public String getSingleSelectStatement(Table table) throws InvalidConfigurationException;
    public String getSelectStatement(Table table) throws InvalidConfigurationException;
    public String getReferenceSelectStatement(Table table, Column referenceColumn) throws InvalidConfigurationException;
    public String getSelectStatement(Table table, String[] exceptedColumns) throws InvalidConfigurationException;
}
