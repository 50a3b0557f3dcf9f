/*
 * Reads selected fields of bos_user records for a list of user ids and returns each record as a
 * property-name-to-value map. getSysUserInfo queries all ids in one filtered call, then copies the
 * requested fields of each returned row into a map of its own.
 */
package kd.opmc.pbs.business.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;

public class SysUserServiceHelper {
    /**
     * Default field list, used when the caller passes null or no properties.
     */
    private static final String[] PROPERTIES = new String[]{"id", "number", "name", "enable", "isforbidden"};

    public SysUserServiceHelper() {
    }

    public static List<Map<String, Object>> getSysUserInfo(List<Long> userIds, String[] properties) {
        // Null or empty ids return an empty list before any query runs.
        if (HRCollUtil.isEmpty(userIds)) {
            return new ArrayList(0);
        } else {
            if (properties == null || properties.length == 0) {
                properties = PROPERTIES;
            }

            HRBaseServiceHelper bosUserServiceHelper = new HRBaseServiceHelper("bos_user");
            // With the defaults this yields "id,number,name,enable,isforbidden"; the same names
            // later become the keys of each map.
            String selectProperties = String.join(",", properties);
            // One row comes back per matching record, so an id with no user adds no map to the
            // result.
            DynamicObject[] userArr = bosUserServiceHelper.queryOriginalArray(selectProperties, (new QFilter("id", "in", userIds.toArray())).toArray());
            List<Map<String, Object>> dataList = new ArrayList(userArr.length);
            int userCount = userArr.length;

            for(int i = 0; i < userCount; ++i) {
                DynamicObject userObj = userArr[i];
                Map<String, Object> userMap = new HashMap(properties.length);
                int propCount = properties.length;

                for(int j = 0; j < propCount; ++j) {
                    String proName = properties[j];
                    userMap.put(proName, userObj.get(proName));
                }

                dataList.add(userMap);
            }

            return dataList;
        }
    }
}
