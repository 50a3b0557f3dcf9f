/*
 * Builds the names of the module's cache regions, so that they do not clash with other apps'.
 */
package kd.opmc.pbs.common.utils;

/**
 * 缓存工具类
 */
public class OpmcCacheUtils {

    private static final String PBS_CACHE_PREFIX = "pbs_";

    public static String getPBSCacheKey(String region) {
        return PBS_CACHE_PREFIX + region;
    }
}
