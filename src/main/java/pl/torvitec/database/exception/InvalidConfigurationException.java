package pl.torvitec.database.exception;

/**
 * Unchecked, so it can leave methods that declare no throws, such as Factory.create.
 */
public class InvalidConfigurationException extends RuntimeException {

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
