/*
 * Turns one model into a representation T, and builds a model of a given class from T.
 */
package pl.torvitec.database.converter;

import pl.torvitec.database.exception.ConversionException;
import pl.torvitec.database.model.AbstractModel;

public interface BaseConverter<T> {
    T convertTo(AbstractModel model) throws ConversionException;
    AbstractModel convertFrom(Class<? extends AbstractModel> mClass, T model) throws ConversionException;
}
