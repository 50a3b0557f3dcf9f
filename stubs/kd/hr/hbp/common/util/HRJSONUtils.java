/* Stand-in of the HR platform's JSON utilities, for building and running the module here. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.serialization.SerializationUtils;

public class HRJSONUtils {

    public static String toString(Object obj) {
        return SerializationUtils.toJsonString(obj);
    }
}
