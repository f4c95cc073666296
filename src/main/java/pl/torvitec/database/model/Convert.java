/*
 * Names a Converter for a field; TableResolver stores it on the column and takes the column type
 * from its target type.
 */
package pl.torvitec.database.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.database.converter.Converter;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Convert {
    Class<? extends Converter> value();
}
