/*
 * Converts a field value S to its stored form T and back.
 */
package pl.torvitec.database.converter;

import pl.torvitec.database.exception.ConversionException;

public interface Converter<S, T> {
    S convertFrom(T source) throws ConversionException;
    T convertTo(S source) throws ConversionException;
}
