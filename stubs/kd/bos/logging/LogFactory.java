/* Stand-in of the platform's log factory, for building and running the module here. */
package kd.bos.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logs through java.util.logging to stderr. Quiet by default: only errors are written unless the
 * system property kd.log.level names another JUL level (e.g. -Dkd.log.level=INFO or ALL).
 */
public class LogFactory {

    private static final Logger ROOT = Logger.getLogger("kd");

    static {
        Level level;
        try {
            level = Level.parse(System.getProperty("kd.log.level", "SEVERE"));
        } catch (IllegalArgumentException e) {
            level = Level.SEVERE;
        }
        ROOT.setUseParentHandlers(false);
        Handler handler = new ConsoleHandler();
        handler.setFormatter(new SimpleFormatter());
        handler.setLevel(Level.ALL);
        ROOT.addHandler(handler);
        ROOT.setLevel(level);
    }

    public static Log getLog(Class<?> clazz) {
        String name = clazz.getName().startsWith("kd.") ? clazz.getName() : "kd." + clazz.getName();
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void debug(String message, Object... args) {
            log(Level.FINE, message, args);
        }

        @Override
        public void info(String message) {
            log(Level.INFO, message);
        }

        @Override
        public void info(String message, Object... args) {
            log(Level.INFO, message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            log(Level.WARNING, message, args);
        }

        @Override
        public void error(String message) {
            log(Level.SEVERE, message);
        }

        @Override
        public void error(String message, Throwable t) {
            log(Level.SEVERE, message, t);
        }

        @Override
        public void error(String message, Object... args) {
            log(Level.SEVERE, message, args);
        }

        @Override
        public void error(Throwable t) {
            log(Level.SEVERE, String.valueOf(t), t);
        }

        private void log(Level level, String message, Object... args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable thrown = null;
            if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                thrown = (Throwable) args[args.length - 1];
            }
            logger.log(level, fill(message, args), thrown);
        }

        /** Fills "{}" placeholders in order and "{n}" placeholders by index. */
        private static String fill(String message, Object[] args) {
            if (message == null || args == null || args.length == 0) {
                return message;
            }
            String text = message;
            for (int i = 0; i < args.length; i++) {
                text = text.replace("{" + i + "}", String.valueOf(args[i]));
            }
            StringBuilder sb = new StringBuilder();
            int next = 0;
            int from = 0;
            int at;
            while ((at = text.indexOf("{}", from)) >= 0) {
                sb.append(text, from, at).append(next < args.length ? String.valueOf(args[next++]) : "{}");
                from = at + 2;
            }
            sb.append(text.substring(from));
            return sb.toString();
        }
    }
}
