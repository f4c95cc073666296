/*
 * Writes model values into an Android ContentValues row. createTarget supplies a fresh
 * ContentValues, and setValue stores each column's value in it under the column name, picking the
 * put overload from the value's runtime type.
 */
package pl.torvitec.database.SQLite;

import android.content.ContentValues;

import pl.torvitec.database.converter.AbstractModelConverter;
import pl.torvitec.database.exception.ConversionException;
import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.schema.Column;
import pl.torvitec.database.util.DatabaseConfiguration;

public class SQLiteModelConverter extends  AbstractModelConverter<ContentValues> {

    public SQLiteModelConverter(DatabaseConfiguration configuration) {
        super(configuration);
    }

    @Override
    protected ContentValues createTarget() {
        return new ContentValues();
    }


    @Override
    protected void setValue(ContentValues row, Column column, Object value) {
        // A null value is written with putNull, so the column is present in the row as an explicit
        // NULL instead of being left out.
        if(value != null) {
            if (value instanceof String) {
                row.put(column.getName(), (String) value);
            } else if (value instanceof Integer) {
                row.put(column.getName(), (Integer) value);
            } else if (value instanceof Long) {
                row.put(column.getName(), (Long) value);
            } else if (value instanceof Float) {
                row.put(column.getName(), (Float) value);
            } else if (value instanceof Double) {
                row.put(column.getName(), (Double) value);
            } else if (value instanceof Boolean) {
                row.put(column.getName(), (Boolean) value);
            } else if (value instanceof Short) {
                row.put(column.getName(), (Short) value);
            } else if (value instanceof Byte) {
                row.put(column.getName(), (Byte) value);
            } else if (value instanceof byte[]) {
                row.put(column.getName(), (byte[])value);
            } else {
                throw new InvalidConfigurationException("Unsupported type");
            }
        } else {
            row.putNull(column.getName());
        }
    }

    @Override
    @Deprecated
    protected Object getValue(Column column, ContentValues source) {
        return null;
    }

    @Override
    @Deprecated
    public AbstractModel convertFrom(Class<? extends AbstractModel> modelClass, ContentValues source) throws ConversionException {
        return null;
    }
}
