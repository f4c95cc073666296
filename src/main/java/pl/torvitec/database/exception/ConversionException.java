/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package pl.torvitec.database.exception;

public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }
}
