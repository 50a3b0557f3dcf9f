/* Stand-in of the epa app's activity service (IEPAAssessActivityService), for building and running the module here: answers from epa_activity and epa_scheme rows. */
package kd.opmc.epa.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class AssessActivityService {

    public Map<Long, String> queryActivityNameByIds(List<Long> ids) {
        Map<Long, String> result = new HashMap<>();
        for (DynamicObject activity : Rows.byIds("epa_activity", ids)) {
            result.put(Rows.id(activity), activity.getString("name"));
        }
        return result;
    }

    /** The creator (user) of the activity's scheme; null when unknown. */
    public Long queryActivitySchemeCreator(Long activityId) {
        DynamicObject activity = Rows.byId("epa_activity", activityId);
        return activity == null ? null : Rows.ref(Rows.byId("epa_scheme", Rows.ref(activity, "scheme")), "creator");
    }
}
