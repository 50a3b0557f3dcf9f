/* Stand-in of the epa app's evaluation-object service (IEPAActevalobjService), for building and running the module here: answers from epa_actevaobj, epa_interviewobj, epa_perffile, epa_activity, epa_scheme, epa_calibgroup, epa_objindicator and epa_cooperator rows, and writes the process instance ids and statuses back to them. */
package kd.opmc.epa.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;
import kd.bos.orm.query.QFilter;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;

public class ActevalobjService {

    static final String OBJ = "epa_actevaobj";
    static final String INTERVIEW = "epa_interviewobj";

    public DynamicObject getActevalobjById(Long id) {
        return Rows.byId(OBJ, id);
    }

    public DynamicObject getInterViewobjById(Long id) {
        return Rows.byId(INTERVIEW, id);
    }

    /** Evaluation objects of the calibration group. */
    public DynamicObject[] getCalibActByGroupId(Long groupId) {
        return Rows.byRef(OBJ, "calibgroup", Collections.singletonList(groupId));
    }

    public DynamicObject[] getActevalobjArrayById(List<Long> ids) {
        return Rows.byIds(OBJ, ids);
    }

    public DynamicObject[] getInterviewobjArrayById(List<Long> ids) {
        return Rows.byIds(INTERVIEW, ids);
    }

    public DynamicObject[] getIntObjArrayById(List<Long> ids) {
        return Rows.byIds(INTERVIEW, ids);
    }

    /** Evaluation object to the admin org of its performance file. */
    public Map<Long, List<Long>> getPerffilevOrgIdById(List<Long> ids) {
        Map<Long, List<Long>> result = new HashMap<>();
        perfFiles(ids).forEach((objId, file) -> {
            List<Long> orgIds = new ArrayList<>();
            if (Rows.ref(file, "adminorg") != null) {
                orgIds.add(Rows.ref(file, "adminorg"));
            }
            result.put(objId, orgIds);
        });
        return result;
    }

    /** Evaluation object to the responsible persons (users) of its activity. */
    public Map<Long, List<Long>> queryActivityRespersonIdByIds(List<Long> ids) {
        Map<Long, List<Long>> result = new HashMap<>();
        activities(ids).forEach((objId, activity) -> result.put(objId, Rows.multiRef(activity, "respersons")));
        return result;
    }

    /** Evaluation object to the creator (user) of its activity's scheme. */
    public Map<Long, List<Long>> queryActivityCreateSchemeIdByIds(List<Long> ids) {
        Map<Long, List<Long>> result = new HashMap<>();
        activities(ids).forEach((objId, activity) -> {
            Long creator = Rows.ref(Rows.byId("epa_scheme", Rows.ref(activity, "scheme")), "creator");
            result.put(objId, creator == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(creator)));
        });
        return result;
    }

    /** Evaluation object to the creator (user) of its activity. */
    public Map<Long, List<Long>> queryActivityCreateIdByIds(List<Long> ids) {
        Map<Long, List<Long>> result = new HashMap<>();
        activities(ids).forEach((objId, activity) -> {
            Long creator = Rows.ref(activity, "creator");
            result.put(objId, creator == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(creator)));
        });
        return result;
    }

    /** Evaluation object to its indicators: indicator id to the epa_objindicator row id. */
    public Map<Long, Map<Long, Long>> queryIndicatorByObjIds(List<Long> ids) {
        Map<Long, Map<Long, Long>> result = new HashMap<>();
        for (DynamicObject row : Rows.byRef("epa_objindicator", "actevalobj", ids)) {
            result.computeIfAbsent(Rows.ref(row, "actevalobj"), k -> new HashMap<>()).put(Rows.ref(row, "indicator"), Rows.id(row));
        }
        return result;
    }

    /** The epa_objindicator rows of both id lists, by id. */
    public Map<Long, DynamicObject> queryObjIndicatorAreaEntry(List<Long> genIds, List<Long> addSubIds) {
        List<Long> ids = new ArrayList<>();
        if (genIds != null) {
            ids.addAll(genIds);
        }
        if (addSubIds != null) {
            ids.addAll(addSubIds);
        }
        return Rows.index(Rows.byIds("epa_objindicator", ids));
    }

    /**
     * One process request per object, for workflow type "3" interview objects, else evaluation
     * objects: the activity's flow of that type (its flowentry row), the file's employee and org,
     * the activity's performance org, year, period and setting mode.
     */
    public List<FlowRuProcBo> buildFlowRuProcBosByObjIds(List<Long> ids, String type) {
        Map<Long, Long> evalObjOf = new LinkedHashMap<>();
        if ("3".equals(type)) {
            for (DynamicObject interview : Rows.byIds(INTERVIEW, ids)) {
                evalObjOf.put(Rows.id(interview), Rows.ref(interview, "evalobj"));
            }
        } else {
            for (Long id : ids) {
                evalObjOf.put(id, id);
            }
        }
        List<Long> evalObjIds = new ArrayList<>(evalObjOf.values());
        Map<Long, DynamicObject> files = perfFiles(evalObjIds);
        Map<Long, DynamicObject> activities = activities(evalObjIds);
        List<FlowRuProcBo> result = new ArrayList<>();
        evalObjOf.forEach((objId, evalObjId) -> {
            DynamicObject activity = activities.get(evalObjId);
            DynamicObject file = files.get(evalObjId);
            if (activity == null || file == null) {
                return;
            }
            Long flowId = null;
            for (DynamicObject flow : activity.getDynamicObjectCollection("flowentry")) {
                if (type.equals(flow.getString("workflowtype"))) {
                    flowId = Rows.ref(flow, "workflow");
                }
            }
            result.add(new FlowRuProcBo.Builder()
                    .flowId(flowId)
                    .employee(Rows.byId("hrpi_employee", Rows.ref(file, "employee")))
                    .perfOrgId(Rows.ref(activity, "perforg"))
                    .adminOrgId(Rows.ref(file, "adminorg"))
                    .assessYear(activity.getInt("assessyear"))
                    .assessPeriod(activity.getString("assessperiod"))
                    .actEvalObjId(objId)
                    .activityId(Rows.id(activity))
                    .settingMode(activity.getString("settingmode"))
                    .workflowType(type)
                    .build());
        });
        return result;
    }

    /** Marks the evaluation object's evaluation done (evalstatus "1"). */
    public void completeEvaluate(Long id) {
        setField(OBJ, Collections.singletonList(id), "evalstatus", "1");
    }

    /** Marks the objects' indicator setting done (indstatus "1"). */
    public void finishIndicator(List<Long> ids) {
        setField(OBJ, ids, "indstatus", "1");
    }

    /** Marks the interviews done (intstatus "1"). */
    public void finishIntview(List<Long> ids) {
        setField(INTERVIEW, ids, "intstatus", "1");
    }

    /** Writes the formulate and evaluate process instance ids to the objects. */
    public boolean updateActEvaObjFlowInstance(Map<Long, Long> formulate, Map<Long, Long> eval) {
        writeInstances(OBJ, formulate, "formulateflowins");
        writeInstances(OBJ, eval, "evalflowins");
        return true;
    }

    /** Writes the interview process instance ids to the interview objects. */
    public boolean updateIntObjFlowInstance(Map<Long, Long> interview) {
        writeInstances(INTERVIEW, interview, "interflowins");
        return true;
    }

    /** Evaluation object to the name of its performance file. */
    public Map<Long, String> queryActEvalObjPerffileNamesByObjIds(List<Long> ids) {
        Map<Long, String> result = new HashMap<>();
        perfFiles(ids).forEach((objId, file) -> result.put(objId, file.getString("name")));
        return result;
    }

    /** Interview object to the name of its evaluation object's performance file. */
    public Map<Long, String> queryInterViewObjPerffileNamesByObjIds(List<Long> ids) {
        Map<Long, String> result = new HashMap<>();
        interviewFiles(ids).forEach((id, file) -> result.put(id, file.getString("name")));
        return result;
    }

    /** Evaluation object to its file's person: name, number (of the employee) and employee id. */
    public Map<Long, Map<String, String>> queryActEvalObjPerffilePersonInfo(List<Long> ids) {
        Map<Long, Map<String, String>> result = new HashMap<>();
        perfFiles(ids).forEach((objId, file) -> result.put(objId, personInfo(file)));
        return result;
    }

    /** Interview object to its file's person, as queryActEvalObjPerffilePersonInfo. */
    public Map<Long, Map<String, String>> queryInterViewObjEmployeeInfo(List<Long> ids) {
        Map<Long, Map<String, String>> result = new HashMap<>();
        interviewFiles(ids).forEach((id, file) -> result.put(id, personInfo(file)));
        return result;
    }

    /** Handler (user) to its cooperators (users) in the activity for the business type. */
    public Map<Long, List<Long>> getCooperator(Long activityId, List<Long> userIds, String businessType) {
        Map<Long, List<Long>> result = new HashMap<>();
        for (DynamicObject row : Rows.load("epa_cooperator", new QFilter("activity", "=", activityId),
                new QFilter("user", "in", userIds), new QFilter("businesstype", "=", businessType))) {
            result.computeIfAbsent(Rows.ref(row, "user"), k -> new ArrayList<>()).add(Rows.ref(row, "cooperator"));
        }
        return result;
    }

    /**
     * Evaluation object to its performance file: perfFileId, name, employeeId, adminOrgId and
     * empPosOrgRelId (the main assignment).
     */
    public Map<Long, Map<String, Object>> getActevaobjPerfFileInfo(List<Long> ids) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        perfFiles(ids).forEach((objId, file) -> {
            Map<String, Object> info = new HashMap<>();
            info.put("perfFileId", Rows.id(file));
            info.put("name", file.getString("name"));
            info.put("employeeId", Rows.ref(file, "employee"));
            info.put("adminOrgId", Rows.ref(file, "adminorg"));
            info.put("empPosOrgRelId", Rows.ref(file, "empposorgrel"));
            result.put(objId, info);
        });
        return result;
    }

    /** Evaluation object id to its epa_perffile row. */
    static Map<Long, DynamicObject> perfFiles(List<Long> objIds) {
        return refRows(Rows.byIds(OBJ, objIds), "perffile", "epa_perffile");
    }

    /** Evaluation object id to its epa_activity row. */
    static Map<Long, DynamicObject> activities(List<Long> objIds) {
        return refRows(Rows.byIds(OBJ, objIds), "activity", "epa_activity");
    }

    /** Row id to the row its field refers to, for the rows whose target exists. */
    static Map<Long, DynamicObject> refRows(DynamicObject[] rows, String field, String target) {
        List<Long> targetIds = new ArrayList<>();
        for (DynamicObject row : rows) {
            targetIds.add(Rows.ref(row, field));
        }
        Map<Long, DynamicObject> targets = Rows.index(Rows.byIds(target, targetIds));
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            DynamicObject targetRow = targets.get(Rows.ref(row, field));
            if (targetRow != null) {
                result.put(Rows.id(row), targetRow);
            }
        }
        return result;
    }

    private static Map<Long, DynamicObject> interviewFiles(List<Long> interviewIds) {
        Map<Long, DynamicObject> evalObjs = refRows(Rows.byIds(INTERVIEW, interviewIds), "evalobj", OBJ);
        Map<Long, DynamicObject> result = new HashMap<>();
        evalObjs.forEach((id, evalObj) -> {
            DynamicObject file = Rows.byId("epa_perffile", Rows.ref(evalObj, "perffile"));
            if (file != null) {
                result.put(id, file);
            }
        });
        return result;
    }

    private static Map<String, String> personInfo(DynamicObject file) {
        Map<String, String> info = new HashMap<>();
        DynamicObject employee = Rows.byId("hrpi_employee", Rows.ref(file, "employee"));
        info.put("name", file.getString("name"));
        info.put("employeeId", employee == null ? null : String.valueOf(Rows.id(employee)));
        info.put("empnumber", employee == null ? null : employee.getString("empnumber"));
        return info;
    }

    static void setField(String entity, List<Long> ids, String field, Object value) {
        DynamicObject[] rows = Rows.byIds(entity, ids);
        for (DynamicObject row : rows) {
            row.set(field, value);
        }
        Rows.save(entity, rows);
    }

    static void writeInstances(String entity, Map<Long, Long> instances, String field) {
        if (instances == null || instances.isEmpty()) {
            return;
        }
        DynamicObject[] rows = Rows.byIds(entity, instances.keySet());
        for (DynamicObject row : rows) {
            row.set(field, instances.get(Rows.id(row)));
        }
        Rows.save(entity, rows);
    }
}
