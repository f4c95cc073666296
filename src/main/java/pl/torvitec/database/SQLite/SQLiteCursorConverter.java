/*
 * Reads one model field from the current row of a Cursor, choosing the cursor getter from the
 * column's SQLite storage type and the Java type of the model field.
 */
package pl.torvitec.database.SQLite;

import android.database.Cursor;

import pl.torvitec.database.converter.AbstractModelConverter;
import pl.torvitec.database.exception.ConversionException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.schema.Column;
import pl.torvitec.database.util.Config;
import pl.torvitec.database.util.DatabaseConfiguration;

public class SQLiteCursorConverter extends AbstractModelConverter<Cursor> {

    public SQLiteCursorConverter(DatabaseConfiguration configuration) {
        super(configuration);
    }

    @Override
    @Deprecated
    protected Cursor createTarget() {
        return null;
    }


    @Override
    @Deprecated
    protected void setValue(Cursor row, Column column, Object value) {
    }

    @Override
    protected Object getValue(Column column, Cursor source) {
        Object value = null;
        Config.SQLiteType type = column.getSqliteType();

        // A column without an SQLite type yields null without touching the cursor.
        if (type == null) {
            return null;
        }

        // The field's declared Java type narrows the getter within a storage class. An INTEGER
        // column fills a long field with a Long, a boolean field with a Boolean, and any other
        // field with an Integer.
        Class clazz = column.getModelField().getType();
        try {
            switch (type) {
                case TEXT:
                    value = source.getString(source.getColumnIndex(column.getName()));
                    break;
                case INTEGER:
                    if (clazz == long.class || clazz == Long.class) {
                        value = source.getLong(source.getColumnIndex(column.getName()));
                    } else if (clazz == boolean.class || clazz == Boolean.class) {
                        // Booleans are stored as integers: 0 becomes FALSE and any other value,
                        // such as 1 or -1, becomes TRUE.
                        Integer b = source.getInt(source.getColumnIndex(column.getName()));
                        value = (b != 0) ? Boolean.TRUE : Boolean.FALSE;
                    } else {
                        value = source.getInt(source.getColumnIndex(column.getName()));
                    }
                    break;
                case REAL:
                    if (clazz == double.class || clazz == Double.class) {
                        value = source.getDouble(source.getColumnIndex(column.getName()));
                    } else {
                        value = source.getFloat(source.getColumnIndex(column.getName()));
                    }
                    break;
                case BLOB:
                    value = source.getBlob(source.getColumnIndex(column.getName()));
                    break;
            }

        } catch (Exception e) {
            //ignore this issue
        }
        // Any exception thrown while looking up or reading the column is swallowed, so value stays
        // null and the field comes back as null.
        return value;
    }

    @Override
    @Deprecated
    public Cursor convertTo(AbstractModel source) throws ConversionException {
        return null;
    }
}
