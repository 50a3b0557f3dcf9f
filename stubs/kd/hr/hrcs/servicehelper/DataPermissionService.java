/* Stand-in of the hrcs app's data-permission service, for building and running the module here: rules are hrcs_datarule rows (user, appid, entitynumber, permitem, rulefield, rulevalue). */
package kd.hr.hrcs.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;
import kd.bos.orm.query.QFilter;

public class DataPermissionService {

    /**
     * The user's rule on the entity for the app and permission item: for each rule field, the
     * field in its allowed values, all fields together; null when the user has no rule there.
     */
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> paramMap) {
        Map<String, List<Object>> allowed = new LinkedHashMap<>();
        for (DynamicObject rule : Rows.load("hrcs_datarule", new QFilter("user", "=", userId),
                new QFilter("appid", "=", appId), new QFilter("entitynumber", "=", entityNumber),
                new QFilter("permitem", "=", permItemId))) {
            allowed.computeIfAbsent(rule.getString("rulefield"), k -> new ArrayList<>()).add(rule.get("rulevalue"));
        }
        QFilter filter = null;
        for (Map.Entry<String, List<Object>> entry : allowed.entrySet()) {
            QFilter one = new QFilter(entry.getKey(), "in", entry.getValue());
            filter = filter == null ? one : filter.and(one);
        }
        return filter;
    }

    /** Each row of the entity matching the filters: its id to whether the user's rule admits it. */
    public Map<Object, Boolean> matchDataRule(long userId, String appId, String entityNumber, String permItemId,
                                              QFilter[] filters, Map<String, Object> paramMap) {
        QFilter rule = getDataRule(userId, appId, entityNumber, permItemId, paramMap);
        QFilter[] given = filters == null ? new QFilter[0] : filters;
        Map<Object, Boolean> result = new HashMap<>();
        for (DynamicObject row : Rows.load(entityNumber, given)) {
            result.put(row.getPkValue(), rule == null);
        }
        if (rule != null) {
            QFilter[] withRule = java.util.Arrays.copyOf(given, given.length + 1);
            withRule[given.length] = rule;
            for (DynamicObject row : Rows.load(entityNumber, withRule)) {
                result.put(row.getPkValue(), Boolean.TRUE);
            }
        }
        return result;
    }
}
