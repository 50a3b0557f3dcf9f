/* Stand-in of the epa app's evaluation-record service (IEPAActEvalRecordService), for building and running the module here: keeps epa_evalrecord rows (actevalobj, task, indicator, score, canedit). */
package kd.opmc.epa.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;
import kd.bos.orm.query.QFilter;

public class ActEvalRecordService {

    static final String RECORD = "epa_evalrecord";

    /** Gives each jumped task a copy (without score) of the object's records of the task. */
    public boolean genEvalRecordForJump(Long taskId, Long actEvalObjId, List<Long> jumpTaskIds) {
        DynamicObject[] records = Rows.load(RECORD, new QFilter("task", "=", taskId), new QFilter("actevalobj", "=", actEvalObjId));
        List<DynamicObject> copies = new ArrayList<>();
        for (Long jumpTaskId : jumpTaskIds) {
            for (DynamicObject record : records) {
                copies.add(newRecord(actEvalObjId, jumpTaskId, Rows.ref(record, "indicator")));
            }
        }
        Rows.save(RECORD, copies.toArray(new DynamicObject[0]));
        return true;
    }

    /** Items {"indicatorId", "canEdit"}: sets canedit of the records of that indicator. */
    public void updateGenAreaIndicatorCanEdit(List<Map<String, Object>> items) {
        for (Map<String, Object> item : items) {
            DynamicObject[] records = Rows.byRef(RECORD, "indicator", Collections.singletonList(item.get("indicatorId")));
            for (DynamicObject record : records) {
                record.set("canedit", item.get("canEdit"));
            }
            Rows.save(RECORD, records);
        }
    }

    /** Task id to its indicator ids: adds a record for each indicator the task has none for. */
    public void updateEvalRecordForAdjustEvalPer(Map<Long, List<Long>> taskIndicators) {
        for (Map.Entry<Long, List<Long>> entry : taskIndicators.entrySet()) {
            DynamicObject task = Rows.byId("pbs_flowrutask", entry.getKey());
            Long actEvalObjId = task == null ? null : Rows.ref(Rows.byId("pbs_flowruproc", Rows.ref(task, "flowruproc")), "actevalobj");
            Set<Long> present = new HashSet<>();
            for (DynamicObject record : Rows.byRef(RECORD, "task", Collections.singletonList(entry.getKey()))) {
                present.add(Rows.ref(record, "indicator"));
            }
            List<DynamicObject> added = new ArrayList<>();
            for (Long indicatorId : entry.getValue()) {
                if (present.add(indicatorId)) {
                    added.add(newRecord(actEvalObjId, entry.getKey(), indicatorId));
                }
            }
            Rows.save(RECORD, added.toArray(new DynamicObject[0]));
        }
    }

    static DynamicObject newRecord(Long actEvalObjId, Long taskId, Long indicatorId) {
        DynamicObject record = Rows.newRow(RECORD);
        record.set("actevalobj", actEvalObjId);
        record.set("task", taskId);
        record.set("indicator", indicatorId);
        record.set("canedit", Boolean.TRUE);
        return record;
    }
}
