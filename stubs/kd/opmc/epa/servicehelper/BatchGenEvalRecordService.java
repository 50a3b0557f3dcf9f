/* Stand-in of the epa app's batch record generation (IEPABatchGenEvalRecordService), for building and running the module here: creates the default epa_evalrecord rows of tasks. */
package kd.opmc.epa.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class BatchGenEvalRecordService {

    /**
     * Items {"actEvalObjId", "taskId"}: a task with no record yet gets one record per indicator of
     * its object (epa_objindicator); items without an object are skipped.
     */
    public void generateBatchData(List<Map<String, Object>> items) {
        List<DynamicObject> added = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Long objId = (Long) item.get("actEvalObjId");
            Long taskId = (Long) item.get("taskId");
            if (objId == null || Rows.byRef(ActEvalRecordService.RECORD, "task", Collections.singletonList(taskId)).length > 0) {
                continue;
            }
            for (DynamicObject indicator : Rows.byRef("epa_objindicator", "actevalobj", Collections.singletonList(objId))) {
                added.add(ActEvalRecordService.newRecord(objId, taskId, Rows.ref(indicator, "indicator")));
            }
        }
        Rows.save(ActEvalRecordService.RECORD, added.toArray(new DynamicObject[0]));
    }
}
