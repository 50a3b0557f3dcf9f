/* Stand-in of the HR platform's string utilities, for building and running the module here. */
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /** Two nulls are equal; null and a value are not. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
