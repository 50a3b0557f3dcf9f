/*
 * Reads, saves and deletes records of the pbs_workflow entity through one shared
 * HRBaseServiceHelper, filtering by primary id and, in some methods, by a status code or a
 * workflow type. The list methods call HELPER.query with an explicit field list and a fixed sort,
 * so callers get partial objects with enabled rows first and then the newest. The load methods
 * return whole objects with no sort. Single-record methods return null when nothing matches, while
 * array methods return whatever the helper yields for the filter. The helper keeps no per-call
 * state here, so the methods can be called in any order.
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

public class WorkFlowEntityService extends BaseOpmcEntityService {

    /**
     * A single helper bound to "pbs_workflow" is shared by every instance and also handed out by
     * getServiceHelper, so the base class and these methods work on the same entity.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_workflow");

    @Override
    public HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 查询对应版本的流程列表
     */
    public DynamicObject[] getWorkflows(List<Long> flowIds) {
        // Only the listed fields are read, and this list starts with boid rather than id. The sort
        // puts enabled rows first, then the latest modify time, then the latest create time. For
        // example, an enabled row modified earlier still comes before a disabled row modified
        // later.
        QFilter qFilter = new QFilter("id", "in", flowIds);
        return HELPER.query(
                "boid,processinfo,nodenum,name,number,isdefault,ismatrix,status,datastatus,enable,publishstatus,workflowtype,modifytime",
                new QFilter[]{qFilter}, "enable desc, modifytime desc, createtime desc");
    }

    /**
     * 查询全部对应版本的流程列表
     */
    public DynamicObject[] getAllWorkflows(List<Long> flowIds) {
        QFilter qFilter = new QFilter("id", "in", flowIds);
        // Uses the same filter and order as getWorkflows, but the field list carries id instead of
        // boid, so callers can key the results by primary id.
        return HELPER.query(
                "id,processinfo,nodenum,name,number,isdefault,ismatrix,status,datastatus,enable,publishstatus,workflowtype,modifytime",
                new QFilter[]{qFilter}, "enable desc, modifytime desc, createtime desc");
    }

    /**
     * 查询对应版本的流程列表
     */
    public DynamicObject[] getWorkflowsByVid(List<Long> idList) {
        QFilter qFilter = new QFilter("id", "in", idList);
        // The field list adds entryentity, flowdefproc and sourceflowid, which the other list
        // queries leave out, so entry rows come back together with the header fields.
        return HELPER.query(
                "processinfo,nodenum,name,number,isdefault,ismatrix,enable,publishstatus,status,datastatus,entryentity,flowdefproc,workflowtype,modifytime,sourceflowid",
                new QFilter[]{qFilter}, "enable desc, modifytime desc, createtime desc");
    }

    public DynamicObject[] getWorkflowsByVids(List<Long> idList) {
        QFilter qFilter = new QFilter("id", "in", idList);
        // loadDynamicObjectArray reads whole objects with no field list and no sort, so the result
        // does not follow the enabled/newest order of the query methods.
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }


    /**
     * 查询对应版本的流程
     */
    public DynamicObject getWorkflow(long flowId) {
        QFilter qFilter = new QFilter("id", "=", flowId);
        // The filter is on the primary id, so at most one row can match. The array is unwrapped,
        // and an absent id gives null rather than an empty array.
        DynamicObject[] workflowDyns = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        if (workflowDyns.length > 0) {
            return workflowDyns[0];
        }
        return null;
    }

    /**
     * <p> 查询临时态的流程
     *
     * @param flowId 流程id
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getTempWorkflow(long flowId) {
        // Per the Javadoc, status "A" is the temporary state. A record with this id in any other
        // status gives null.
        QFilter qFilter = new QFilter("id", "=", flowId).and("status", "=", "A");
        DynamicObject[] dynamicObjects = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        if (0 != dynamicObjects.length) {
            return dynamicObjects[0];
        }
        return null;
    }

    /**
     * 根据ids查询流程
     */
    public DynamicObject[] getPublishFlows(List<Long> flowIds) {
        QFilter qFilter = new QFilter("id", "in", flowIds);
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 查询单个临时态流程模型
     *
     * @param flowId 引擎流程id
     */
    public DynamicObject getCurrentTempWorkflow(long flowId) {
        QFilter qFilter = new QFilter("id", "=", flowId).and("status", "=", "A");
        // Returns the helper's single-object result directly instead of unwrapping an array as
        // getTempWorkflow does.
        return HELPER.loadDynamicObject(new QFilter[]{qFilter});
    }

    /**
     * 多个临时态流程模型
     */
    public DynamicObject[] getCurrentTempWorkflows(List<Long> flowIds) {
        // Ids whose record is not in status "A" are dropped, so the result can be shorter than
        // flowIds.
        QFilter qFilter = new QFilter("id", "in", flowIds).and("status", "=", "A");
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据ids查询待复制的流程模型
     */
    public DynamicObject[] getCopyTempWorkflow(List<Long> flowIds) {
        QFilter qFilter = new QFilter("id", "in", flowIds);
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据ids删除备份流程
     */
    public void deleteBackupFlows(List<Long> flowIds) {
        QFilter qFilter = new QFilter("id", "in", flowIds);
        // Deletes every record whose id is in the list, whatever its status. Nothing is returned,
        // so callers cannot tell how many rows were removed.
        HELPER.deleteByFilter(new QFilter[]{qFilter});
    }

    public DynamicObject getCurrentWorkflow(long flowId) {
        // Only a record of this id in status "C" is returned, otherwise null.
        QFilter qFilter = new QFilter("id", "=", flowId).and("status", "=", "C");
        DynamicObject workflow = HELPER.loadDynamicObject(new QFilter[]{qFilter});
        if (null == workflow) {
            QFilter qFilter2 = new QFilter("id", "=", flowId).and("status", "=", "C");
            return HELPER.loadDynamicObject(new QFilter[]{qFilter2});
        } else {
            return workflow;
        }
    }

    /**
     * 查询对应版本的流程
     */
    public DynamicObject getWorkflowById(long flowId) {
        // loadSingle looks the record up by primary key with no status condition.
        return HELPER.loadSingle(flowId);
    }

    /**
     * 存在临时态流程时，返回同id的生效态流程
     */
    public DynamicObject getSaveOrEffWorkflows(long flowId) {
        QFilter qFilter = new QFilter("id", "=", flowId).and("status", "=", "A");
        DynamicObject workflow = HELPER.loadDynamicObject(new QFilter[]{qFilter});
        if (null != workflow) {
            QFilter qFilter2 = new QFilter("id", "=", flowId).and("status", "=", "C");
            return HELPER.loadDynamicObject(new QFilter[]{qFilter2});
        }
        return null;
    }

    public Object save(DynamicObject dynamicObject) {
        // Passes back whatever saveOne returns, typed as Object and unchanged.
        return HELPER.saveOne(dynamicObject);
    }

    public DynamicObject getWorkflowVersion(long flowId) {

        QFilter qFilter = new QFilter("id", "=", flowId);
        // Only the id field is read. Because of the id equality filter, the "id desc" sort orders
        // at most one row.
        return HELPER.queryOne("id", new QFilter[]{qFilter}, "id desc");
    }

    public DynamicObject[] getWorkflowById(Set<Object> flowIds) {
        QFilter qFilter = new QFilter("id", "in", flowIds);
        // This Set-based overload accepts ids of any Object type and reads a smaller field set
        // that includes entryentity and flowdefproc. It uses the same sort as the list queries.
        return HELPER.query("id,name,isdefault,entryentity,flowdefproc", new QFilter[]{qFilter},
                "enable desc, modifytime desc, createtime desc");
    }

    public DynamicObject[] getWorkflowsByIdAndFlowType(List<Long> flowIds, String flowType) {
        QFilter qFilter = new QFilter("id", "in", flowIds);
        // Adds the workflow type condition, so only rows of that type among the given ids come
        // back.
        qFilter.and("workflowtype", "=", flowType);
        return HELPER.query(
                "id,processinfo,nodenum,name,number,isdefault,ismatrix,status,enable,publishstatus,workflowtype,modifytime",
                new QFilter[]{qFilter}, "enable desc, modifytime desc, createtime desc");
    }

    public DynamicObject[] getWorkFlowsByDefProcId(Set<Long> procDefIds) {
        // Filters on the entry-level field entryentity.flowdefproc. A workflow matches when any of
        // its entry rows references one of the given process definition ids, and no sort is
        // applied.
        QFilter qFilter = new QFilter("entryentity.flowdefproc", "in", procDefIds);
        return HELPER.query("id,name,entryentity,entryentity.flowdefproc", new QFilter[]{qFilter});
    }
}
