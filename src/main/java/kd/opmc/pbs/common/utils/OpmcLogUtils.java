/*
 * Static logging of the module: each line carries the tag of the place that logs it.
 */
package kd.opmc.pbs.common.utils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 日志工具类
 */
public class OpmcLogUtils {

    private static final Log LOG = LogFactory.getLog(OpmcLogUtils.class);

    public static void error(String tag, Throwable e) {
        LOG.error("[OPMC]-" + tag, e);
    }

    public static void error(String tag, String msg) {
        LOG.error("[OPMC]-" + tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        LOG.info("[OPMC]-" + tag + ": " + msg);
    }

    public static void debug(String tag, String msg) {
        LOG.debug("[OPMC]-" + tag + ": " + msg);
    }
}
