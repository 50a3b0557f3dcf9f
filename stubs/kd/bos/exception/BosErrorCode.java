/* Stand-in of the platform's common error codes, for building and running the module here. */
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "system error: {0}");
}
