package pl.torvitec.database.schema;

import java.lang.reflect.Field;

import pl.torvitec.database.converter.Converter;
import pl.torvitec.database.util.Config;

/**
 * One column of a Table. A model field holding another model, or a List of them, keeps its values
 * in the referenced table; the foreign key that points back at the owner is a column of that table
 * with no model field.
 */
public class Column {

    private String name;
    private Field modelField;
    private Config.SQLiteType sqliteType;
    private boolean pk = false;
    private boolean autoIncrement = false;
    private boolean unique = false;
    private boolean notNull = false;
    private String defaultValue;
    private boolean syncable = true;
    private Class<? extends Converter> converter;
    private Class outputType;
    private Class referenceClass;
    private String referenceTable;
    private boolean foreignKey = false;
    private boolean collection = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Field getModelField() {
        return modelField;
    }

    public void setModelField(Field modelField) {
        this.modelField = modelField;
    }

    public Config.SQLiteType getSqliteType() {
        return sqliteType;
    }

    public void setSqliteType(Config.SQLiteType sqliteType) {
        this.sqliteType = sqliteType;
    }

    public boolean isPk() {
        return pk;
    }

    public void setPk(boolean pk) {
        this.pk = pk;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setSyncable(boolean syncable) {
        this.syncable = syncable;
    }

    public Class<? extends Converter> getConverter() {
        return converter;
    }

    public void setConverter(Class<? extends Converter> converter) {
        this.converter = converter;
    }

    public boolean hasCustomConverter() {
        return converter != null;
    }

    public void setOutputType(Class outputType) {
        this.outputType = outputType;
    }

    public Class getReferenceClass() {
        return referenceClass;
    }

    public void setReferenceClass(Class referenceClass) {
        this.referenceClass = referenceClass;
    }

    public String getReferenceTable() {
        return referenceTable;
    }

    public void setReferenceTable(String referenceTable) {
        this.referenceTable = referenceTable;
    }

    public void setForeignKey(boolean foreignKey) {
        this.foreignKey = foreignKey;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    /**
     * A plain value of this table; false for both kinds of reference column.
     */
    public boolean isSimple() {
        return referenceClass == null;
    }

    /**
     * True for a model field holding another model or a List of them: no column of its own here.
     */
    public boolean hasValueFromOtherTable() {
        return referenceClass != null && !foreignKey;
    }
}
