/*
 * Turns a list of models into one representation T, and builds a list of models of a given class
 * from it.
 */
package pl.torvitec.database.converter;

import java.util.List;

import pl.torvitec.database.exception.ConversionException;
import pl.torvitec.database.model.AbstractModel;

public interface BaseListConverter<T> {
    T convertTo(List<AbstractModel> model) throws ConversionException;
    List<? extends AbstractModel> convertFrom(Class<? extends AbstractModel> mClass, T model) throws ConversionException;
}
