package oracle.odi.core.exception;

/**
 * Unchecked exception raised by ODI.
 */
public class OdiRuntimeException extends RuntimeException {

    public OdiRuntimeException(String pMessage) {
        super(pMessage);
    }
}
