/*
 * Copies a model's column values into a target of type T and builds models back from such a
 * target, by reflection over the model's fields. Both directions read the Table held in the
 * configuration's table cache for the model class and visit its columns in order. They leave out
 * columns that are not simple or have no model field. Subclasses decide how a target is made and
 * how one column's value is written into it or read out of it. A column with a converter passes
 * its value through a new converter instance on the way.
 */
package pl.torvitec.database.converter;

import java.lang.reflect.Field;

import pl.torvitec.database.exception.ConversionException;
import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.model.AbstractModel;
import pl.torvitec.database.schema.Column;
import pl.torvitec.database.schema.Table;
import pl.torvitec.database.util.Config;
import pl.torvitec.database.util.DatabaseConfiguration;

public abstract class AbstractModelConverter<T> implements BaseConverter<T> {
    /**
     * Selects the table cache that both directions read column lists from.
     */
    protected DatabaseConfiguration configuration;

    public AbstractModelConverter(DatabaseConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Called once per convertTo call; the returned target receives every copied column.
     */
    protected abstract T createTarget();
    /**
     * May receive null, because convertTo passes field values and converter results on without
     * checking them.
     */
    protected abstract void setValue(T target, Column column, Object value);
    /**
     * A null result leaves the model field at its initial value, because convertFrom skips nulls.
     */
    protected abstract Object getValue(Column column, T source);

    @Override
    public T convertTo(AbstractModel source) throws ConversionException {
        T target = createTarget();

        Class mClass = source.getClass();
        Table table = Config.getTableCache(configuration).get(mClass);

        for (Column column : table.getColumns()) {
            if (!column.isSimple()) {
                continue;
            }

            Field field = column.getModelField();
            // Skips columns with no field, such as the link columns TableResolver adds to a
            // referenced table, which it gives no model field.
            if (field == null) {
                continue;
            }

            try {
                // Needed because model fields such as AbstractModel's pk are private.
                field.setAccessible(true);

                if (!column.hasCustomConverter()) {
                    setValue(target, column, field.get(source));
                } else {
                    try {
                        Class<? extends Converter> converterClass = column.getConverter();
                        // A new converter is made for each column on each call, so the converter
                        // class needs a no-argument constructor.
                        Converter converter = converterClass.newInstance();
                        setValue(target, column, converter.convertTo(field.get(source)));
                    } catch (InstantiationException e) {
                        throw new ConversionException("Can't create instance of provided converter: "
                                + column.getConverter().getName());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new ConversionException("Can't get value of " + field.getName() + " field");
            }
        }

        return target;
    }

    @Override
    public AbstractModel convertFrom(Class<? extends AbstractModel> mClass, T source)
            throws ConversionException {
        AbstractModel target;

        try {
            // Needs an accessible no-argument constructor; any failure surfaces as
            // ConversionException.
            target = mClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ConversionException("Can't create instance of " + mClass.getName());
        }

        Table table = Config.getTableCache(configuration).get(mClass);

        for (Column column : table.getColumns()) {
            if (!column.isSimple()) {
                continue;
            }

            Field field = column.getModelField();
            if (field == null) {
                continue;
            }

            try {
                field.setAccessible(true);

                if (!column.hasCustomConverter()) {
                    Object value = getValue(column, source);
                    // Skipping null keeps initial values such as version 0 and never sets null
                    // into a primitive field.
                    if (value != null)
                        field.set(target, value);

                } else {
                    try {
                        Converter converter = column.getConverter().newInstance();
                        Object value = getValue(column, source);
                        if (value != null) {
                            field.set(target, converter.convertFrom(value));
                        }
                    } catch (InstantiationException e) {
                        throw new InvalidConfigurationException("Can't create instance of provided converter: "
                                + column.getConverter().getName());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new ConversionException("Can't set value of " + field.getName() + " field");
            }
        }

        return target;
    }
}
