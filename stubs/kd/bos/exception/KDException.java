/* Stand-in of the platform's base exception, for building and running the module here. */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args, cause), cause);
    }

    protected KDException(String message) {
        super(message);
    }

    /** The code's message with {0}.. filled from args; without args and with a cause, the cause's message. */
    private static String format(ErrorCode errorCode, Object[] args, Throwable cause) {
        if (errorCode == null) {
            return cause == null ? null : cause.getMessage();
        }
        String message = errorCode.getMessage();
        if (message == null) {
            return cause == null ? null : cause.getMessage();
        }
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                message = message.replace("{" + i + "}", String.valueOf(args[i]));
            }
        } else if (cause != null && message.contains("{0}")) {
            message = message.replace("{0}", String.valueOf(cause.getMessage()));
        }
        return message;
    }
}
