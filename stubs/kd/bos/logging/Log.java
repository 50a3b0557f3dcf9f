/* Stand-in of the platform's logger, for building and running the module here. */
package kd.bos.logging;

public interface Log {

    void debug(String message, Object... args);

    void info(String message);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message);

    void error(String message, Throwable t);

    void error(String message, Object... args);

    void error(Throwable t);
}
