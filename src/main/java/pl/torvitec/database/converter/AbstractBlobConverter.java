/*
 * Base for converters that turn a value of type S into bytes.
 */
package pl.torvitec.database.converter;

public abstract class AbstractBlobConverter<S> implements Converter<S, byte[]> {
}
