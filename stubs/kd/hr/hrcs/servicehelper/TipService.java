/* Stand-in of the hrcs app's tip service, for building and running the module here: tips are hrcs_tip rows (formid, controlkey, tip, and optionally condfield and condvalue: shown only when the data object's condfield holds condvalue). */
package kd.hr.hrcs.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;
import kd.bos.orm.query.QFilter;

public class TipService {

    /** Tips of the form's control without a condition. */
    public List<String> getTips(String formId, String key) {
        return getTips(formId, key, null);
    }

    /** Tips of the form's control whose condition the data object meets (no data: unconditional ones). */
    public List<String> getTips(String formId, String key, DynamicObject data) {
        List<String> tips = new ArrayList<>();
        for (DynamicObject tip : Rows.load("hrcs_tip", new QFilter("formid", "=", formId), new QFilter("controlkey", "=", key))) {
            if (applies(tip, data)) {
                tips.add(tip.getString("tip"));
            }
        }
        return tips;
    }

    /** Form id to control key to its tips, for the asked keys of each form (all keys when the set is empty). */
    public Map<String, Map<String, Set<String>>> getTips(Map<String, Set<String>> controlMap, Map<String, DynamicObject> dataModelMap) {
        Map<String, Map<String, Set<String>>> result = new HashMap<>();
        controlMap.forEach((formId, keys) -> {
            DynamicObject data = dataModelMap == null ? null : dataModelMap.get(formId);
            Map<String, Set<String>> formTips = new HashMap<>();
            for (DynamicObject tip : Rows.load("hrcs_tip", new QFilter("formid", "=", formId))) {
                String key = tip.getString("controlkey");
                if ((keys == null || keys.isEmpty() || keys.contains(key)) && applies(tip, data)) {
                    formTips.computeIfAbsent(key, k -> new HashSet<>()).add(tip.getString("tip"));
                }
            }
            result.put(formId, formTips);
        });
        return result;
    }

    private static boolean applies(DynamicObject tip, DynamicObject data) {
        String field = tip.getString("condfield");
        if (field == null || field.isEmpty()) {
            return true;
        }
        if (data == null) {
            return false;
        }
        Object value = data.get(field);
        Object compared = value instanceof DynamicObject || value == null ? Rows.ref(data, field) : value;
        return compared != null && String.valueOf(compared).equals(tip.getString("condvalue"));
    }
}
