/* Stand-in of the HR platform's object utilities, for building and running the module here. */
package kd.hr.hbp.common.util;

import java.util.Objects;

import kd.bos.dataentity.utils.ObjectUtils;

public class HRObjectUtils {

    /** Null, an empty string, array, collection or map is empty. */
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
