/* Stand-in of the platform's data-entity string utilities, for building and running the module here. */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
