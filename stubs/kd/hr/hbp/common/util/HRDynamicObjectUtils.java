/* Stand-in of the platform's HR data object helper, for building and running the module here. */
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    /**
     * Copies every field of src into dest except the ignored ones. Entries are copied row by row as
     * new rows (without their ids); references and other values are shared.
     */
    public static void copy(DynamicObject src, DynamicObject dest, Set<String> ignoreKeys) {
        for (Map.Entry<String, Object> e : src.getValueMap().entrySet()) {
            if (ignoreKeys != null && ignoreKeys.contains(e.getKey())) {
                continue;
            }
            if (e.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection target = dest.getDynamicObjectCollection(e.getKey());
                target.clear();
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    DynamicObject newRow = target.addNew();
                    copy(row, newRow, java.util.Collections.singleton("id"));
                }
            } else {
                dest.set(e.getKey(), e.getValue());
            }
        }
    }
}
