/*
 * Creates and starts workflow process instances for evaluation objects in bulk, splitting the
 * input into fixed-size batches that run on a bounded thread pool and waiting on a latch before
 * returning. Pre-creation resolves each item's workflow and definition from the cache first and
 * the database second, reuses existing instances unless the operation is a reset, then generates
 * and saves instances, nodes, roles and tasks in that order, since each step takes the records of
 * the step before. Task generation looks up handlers in parallel on a separate inner pool, first
 * normal handlers for every role and then replacement handlers for roles still empty. Starting
 * collects records from all batches into shared thread-safe lists and saves them in one
 * transaction on the calling thread. The remaining methods keep flag-style locks, an id queue and
 * plain entries in the distributed cache.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.application.service.PerfParamConfigApplicationService;
import kd.opmc.pbs.business.application.service.param.BatchDataConfigApplicationService;
import kd.opmc.pbs.business.domain.workflow.entity.FlowRuProcBo;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowDefProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.WorkFlowEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuNodeStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;
import kd.opmc.pbs.common.enums.FLowOpEnum;
import kd.opmc.pbs.common.utils.CommonResultBo;
import kd.opmc.pbs.common.utils.CommonWorkflowCacheBo;
import kd.opmc.pbs.common.utils.OpmcCacheUtils;
import kd.opmc.pbs.common.utils.OpmcLogUtils;
import kd.opmc.pbs.common.utils.WorkflowCacheService;

/**
 * Holds no instance state; only the static pools and semaphores are shared, and every method
 * creates its entity services per call, so new instances can be made freely, as startBatchProcess
 * does.
 */
public class FlowRuProcBatchDomainService{

    private static final Log LOG = LogFactory.getLog(FlowRuProcBatchDomainService.class);

    // 创建线程池
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("FlowRuProcBatchDomainService#&", 2, 6);

    /**
     * Permits are taken on the submitting thread before each outer batch is queued and given back
     * in the worker's finally block, so at most six outer batches are queued or running at once
     * across all callers.
     */
    private static final Semaphore SEMAPHORE = new Semaphore(6);

    /**
     * Separate from the outer pool and semaphore: outer pre-create batches call
     * batchConcurrentQueryFlowRoleHandler while still holding an outer permit, so if the inner
     * queries drew on the same six permits, six running outer batches could wait forever for one
     * another.
     */
    private static final ThreadPool INNER_THREAD_POOL = ThreadPools.newCachedThreadPool("FlowRuProcBatchDomainService#inner&", 2, 6);

    private static final Semaphore INNER_SEMAPHORE = new Semaphore(6);


    /**
     * Runs preCreateProcessInstanceNoTx on batches of 500 items, each in its own transaction on a
     * pool thread, and merges their id lists and evaluation-object-to-instance maps. A batch that
     * throws is logged and rolled back on its own while the others still commit, and the result
     * code is still 1, so a missing entry in the result map is the only sign of a failed batch.
     */
    public CommonResultBo preCreateProcessInstance(List<FlowRuProcBo> flowRuProcBoList, String flowOpType) {
        CommonResultBo commonResultBo = new CommonResultBo();
        List<List<FlowRuProcBo>> flowGroupList = new ArrayList<>(10);
        List<FlowRuProcBo> flowTmpList = new ArrayList<>(10);
        int flowRuProcSize = flowRuProcBoList.size();
        for (int i = 0; i < flowRuProcSize; i++) {
            flowTmpList.add(flowRuProcBoList.get(i));
            // Worked split: 1,201 items give batches of 500, 500 and 201. When the size is an
            // exact multiple, the modulo branch closes the last batch and the else branch is never
            // reached, so no empty batch is added; an empty input yields no batches and a latch of
            // zero.
            if (flowTmpList.size() % 500 == 0) {
                flowGroupList.add(flowTmpList);
                flowTmpList = new ArrayList<>(10);
            } else if (i == flowRuProcSize - 1 && flowTmpList.size() > 0) {
                flowGroupList.add(flowTmpList);
            }
        }
        int count = flowGroupList.size();
        // The latch starts at the batch count and each worker counts down in finally, so await
        // returns only after every batch has finished, whether it succeeded or failed.
        CountDownLatch countDownLatch = new CountDownLatch(count);
        Map<Long, Long> resultMap = new ConcurrentHashMap<>(16);
        List<Long> idList = new CopyOnWriteArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                List<FlowRuProcBo> flowRuBoList = flowGroupList.get(i);
                try {
                    SEMAPHORE.acquire();
                    // 添加任务到线程池
                    THREAD_POOL.execute(
                        () -> {
                            // The transaction is opened on the worker thread, so each 500-item
                            // batch commits or rolls back independently of the others and of the
                            // caller.
                            TXHandle txHandle = TX.required();
                            try {
                                CommonResultBo commonResultBoTmp = this.preCreateProcessInstanceNoTx(flowRuBoList, flowOpType);
                                // Concurrent map and copy-on-write list because several workers
                                // merge into them at once; if two batches report the same
                                // evaluation object, whichever merges last wins.
                                resultMap.putAll(commonResultBoTmp.getResultMap());
                                idList.addAll(commonResultBoTmp.getIdList());
                            } catch (Exception ex) {
                                OpmcLogUtils.error("1-FlowRuProcBatchDomainService.preCreateProcessInstance", ex);
                                txHandle.markRollback();
                            } finally {
                                txHandle.close();
                                SEMAPHORE.release();
                                countDownLatch.countDown();// 计数器减1
                            }
                        }, RequestContext.get());
                } catch (InterruptedException e) {
                    OpmcLogUtils.error("2-FlowRuProcBatchDomainService.preCreateProcessInstance", e);
                    throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
                }
            }
        } catch (Exception e) {
            // Any failure while submitting, including the KDException built from an interrupted
            // acquire, is rewrapped as a system-error business exception; batches already queued
            // keep running.
            throw new KDBizException(e, BosErrorCode.systemError);
        }
        try {
            // Blocks the caller until all batches are done; an interrupt here abandons the wait
            // and throws, while queued batches still run.
            countDownLatch.await(); // 主线程等待所有线程结束
        } catch (InterruptedException e) {
            OpmcLogUtils.error("3-FlowRuProcBatchDomainService.preCreateProcessInstance", e);
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        }
        commonResultBo.setCode(1);
        commonResultBo.setIdList(idList);
        commonResultBo.setResultMap(resultMap);
        return commonResultBo;
    }

    /**
     * 预生成流程实例
     */
    public CommonResultBo preCreateProcessInstanceNoTx(List<FlowRuProcBo> flowRuProcBoList, String flowOpType) {
        // Runs in whatever transaction the caller holds and opens none of its own. Both early
        // returns give back a result with an empty map and without a code or id list set.
        LOG.debug("begin preCreateProcessInstanceNoTx,traceId is [{}]", RequestContext.get().getTraceId());
        long preCreateStart = System.currentTimeMillis();
        CommonResultBo commonResultBo = new CommonResultBo();
        commonResultBo.setResultMap(new HashMap<>(16));
        if (CollectionUtils.isEmpty(flowRuProcBoList)) {
            return commonResultBo;
        }

        // 对于flowId为空的过滤掉
        List<FlowRuProcBo> flowRuProcBoListTmp = new ArrayList<>(flowRuProcBoList.size());
        for (FlowRuProcBo flowRuprocBo : flowRuProcBoList) {
            // Items with a null or zero flowId are dropped, since their workflow cannot be
            // resolved; if every item is dropped the method returns the same result as for empty
            // input.
            if (null == flowRuprocBo.getFlowId() || flowRuprocBo.getFlowId() == 0) {
                continue;
            }
            flowRuProcBoListTmp.add(flowRuprocBo);
        }
        flowRuProcBoList = flowRuProcBoListTmp;
        if (CollectionUtils.isEmpty(flowRuProcBoList)) {
            return commonResultBo;
        }

        List<DynamicObject> ruProcResultList = new ArrayList<>(10);
        Map<Long, FlowRuProcBo> flowRuProcBoMap = new HashMap<>(flowRuProcBoList.size());
        List<Long> procIdList = new ArrayList<>(flowRuProcBoList.size());
        List<Long> actEvalObjIdList = new ArrayList<>(flowRuProcBoList.size());
        List<Long> flowDefIdList = new ArrayList<>(flowRuProcBoList.size());
        List<FlowRuProcBo> needPreInstanceFlowRuProcBoList = new ArrayList<>(10);
        Map<Long, DynamicObject> workflowMap = new HashMap<>(16);
        // Must run before the loop below: it fills workflowMap and also writes each item's
        // flowDefId, which the loop then reads.
        this.initializWorkflowMap(flowRuProcBoList, workflowMap);


        for (FlowRuProcBo flowRuProcBo : flowRuProcBoList) {
            actEvalObjIdList.add(flowRuProcBo.getActEvalObjId());
            needPreInstanceFlowRuProcBoList.add(flowRuProcBo);
            flowDefIdList.add(flowRuProcBo.getFlowDefId());
            // Keyed by evaluation object, so when two items share one, the later item replaces the
            // earlier in this map while both stay in the lists.
            flowRuProcBoMap.put(flowRuProcBo.getActEvalObjId(), flowRuProcBo);
        }

        // 对于重置流程，直接重新生成流程实例，不复用已有实例
        if (!HRStringUtils.equals(FLowOpEnum.RESET.getValue(), flowOpType)) {
            FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
            // Loads instances already present for these evaluation objects and definitions. An
            // item is reused only when both its evaluation object and its definition id match a
            // loaded instance; it is then taken off the to-create list and its instance kept for
            // the result map.
            DynamicObject[] runProcDyns = flowRuProcEntityService.queryOriginalProcByEvaObjAndDefprocIdList(actEvalObjIdList, flowDefIdList);

            // 已存在实例的参评对象不再重新生成
            for (FlowRuProcBo ruProcBo : flowRuProcBoList) {
                for (DynamicObject ruProcDyn : runProcDyns) {
                    if (ruProcBo.getActEvalObjId().equals(ruProcDyn.getLong("actevalobj"))
                            && ruProcBo.getFlowDefId().equals(ruProcDyn.getLong("defproc.id"))) {
                        needPreInstanceFlowRuProcBoList.remove(ruProcBo);
                        procIdList.add(ruProcDyn.getLong("id"));
                        ruProcResultList.add(ruProcDyn);
                    }
                }
            }
        }

        // 生成流程实例
        List<DynamicObject> ruProcList = this.batchGenerateRuProcess(needPreInstanceFlowRuProcBoList);
        // Lookups by instance id and node id for task generation; duplicate ids keep the last
        // element instead of making toMap throw.
        Map<Long, DynamicObject> procMap = ruProcList.stream().collect(Collectors.toMap(proc -> proc.getLong("id"), proc -> proc, (v1, v2) -> v2));
        //生成流程办理节点
        List<DynamicObject> ruNodeList = this.batchGenerateRuNode(ruProcList, workflowMap);
        Map<Long, DynamicObject> ruNodeMap = ruNodeList.stream().collect(Collectors.toMap(node -> node.getLong("id"), node -> node, (v1, v2) -> v2));
        //生成流程办理角色
        LOG.info("begin batchGenerateRuRole,ruNodeList.size={}", ruNodeList.size());
        // Roles are built here but not saved until after task generation, because
        // batchGenerateRuTask may set issethandler on these same role objects and that change has
        // to be in the save.
        List<DynamicObject> ruRoleList = this.batchGenerateRuRole(ruNodeList, workflowMap, flowRuProcBoMap, Boolean.TRUE);
        LOG.info("after batchGenerateRuRole,ruRoleList.size={}", ruRoleList.size());
        // Setting mode 20 marks a manual instance; outside a reset only roles of such instances
        // are gathered for task pre-creation.
        Set<Long> handModeProcIdSet = ruProcList.stream().filter(proc -> proc.getString("settingmode").equals("20")).map(proc -> proc.getLong("id")).collect(Collectors.toSet());
        List<DynamicObject> handModeRuRoleList = new ArrayList<>(10);
        if (!CollectionUtils.isEmpty(handModeProcIdSet)) {
            for (DynamicObject ruRole : ruRoleList) {
                if (handModeProcIdSet.contains(ruRole.getLong("flowruproc.id"))) {
                    handModeRuRoleList.add(ruRole);
                }
            }
        }

        //生成流程办理任务

        if (HRStringUtils.equals(FLowOpEnum.RESET.getValue(), flowOpType)) {
            // Reset pre-creates tasks for every role; otherwise only roles of manual-mode
            // instances get tasks now.
            this.batchGenerateRuTask(flowRuProcBoMap, ruRoleList, procMap, ruNodeMap, Boolean.TRUE);
        } else {
            this.batchGenerateRuTask(flowRuProcBoMap, handModeRuRoleList, procMap, ruNodeMap, Boolean.TRUE);
        }
        //保存角色
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        flowRuRoleEntityService.save(ruRoleList.toArray(new DynamicObject[0]));

        commonResultBo.setCode(1);
        // The id list carries only instances created in this call, so the ids of reused instances
        // gathered above are dropped here; the result map, by contrast, maps each evaluation
        // object to its reused or new instance id, the new one winning if both exist because new
        // instances are appended last.
        procIdList = ruProcList.stream().map(e -> e.getLong("id")).distinct().collect(Collectors.toList());
        commonResultBo.setIdList(procIdList);
        ruProcResultList.addAll(ruProcList);
        commonResultBo.setResultMap(ruProcResultList.stream().collect(Collectors.toMap(proc -> proc.getLong("actevalobj"), proc -> proc.getLong("id"), (v1, v2) -> v2)));

        //统计总耗时
        long preCreateEnd = System.currentTimeMillis();
        LOG.info("【OPMC】-FlowRuProcBatchDomainService.preCreateProcessInstanceNoTx,deal [{}] data, takes time [{}] ms。", flowRuProcBoList.size(), (preCreateEnd - preCreateStart));
        List<Long> ruProcIdList = ruProcResultList.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
        // Process info is built for reused and new instances alike, inside the caller's
        // transaction, after the timing log so it is not counted in the logged time.
        new ProcessInfoDomainService().createProcessInfo(ruProcIdList);
        return commonResultBo;
    }

    /**
     * 批量生成流程实例
     *
     * @param flowRuProcBoList 流程实例参数
     * @return 多个参评对象的流程实例
     */
    protected List<DynamicObject> batchGenerateRuProcess(List<FlowRuProcBo> flowRuProcBoList) {
        // 判断参数
        if (CollectionUtils.isEmpty(flowRuProcBoList)) {
            // Returns a fresh empty list so callers can stream and size it without null checks.
            return new ArrayList<>(10);
        }
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        // The entity service builds the records; they are saved here, before nodes are generated
        // from them.
        List<DynamicObject> ruProcList = flowRuProcEntityService.batchGenerateRuProcess(flowRuProcBoList);
        //保存流程实例
        flowRuProcEntityService.save(ruProcList.toArray(new DynamicObject[0]));
        return ruProcList;
    }

    /**
     * 批量生成流程办理节点
     */
    protected List<DynamicObject> batchGenerateRuNode(List<DynamicObject> ruProcList, Map<Long, DynamicObject> workflowMap) {
        // 判断参数
        if (CollectionUtils.isEmpty(ruProcList)) {
            return new ArrayList<>(10);
        }

        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        // workflowMap holds both workflow records and definition records under their own ids, as
        // filled by initializWorkflowMap.
        List<DynamicObject> ruNodeList = flowRuNodeEntityService.batchGenerateRuNode(ruProcList, workflowMap);

        //保存节点数据
        flowRuNodeEntityService.save(ruNodeList.toArray(new DynamicObject[0]));
        return ruNodeList;
    }

    /**
     * 批量生成流程办理角色
     */
    protected List<DynamicObject> batchGenerateRuRole(List<DynamicObject> ruNodeList, Map<Long, DynamicObject> workflowMap,
            Map<Long, FlowRuProcBo> flowRuProcBoMap, Boolean isPreInstance) {
        // 判断参数
        if (CollectionUtils.isEmpty(ruNodeList)) {
            return new ArrayList<>(10);
        }
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        // Unlike instances and nodes, roles are returned unsaved; the caller saves them after
        // tasks are generated.
        return flowRuRoleEntityService.batchGenerateRuRole(ruNodeList, workflowMap, flowRuProcBoMap, isPreInstance);
    }

    /**
     * 初始化工作流和流程定义map
     */
    protected void initializWorkflowMap(List<FlowRuProcBo> flowRuProcBoList, Map<Long, DynamicObject> workflowMap) {
        // Fills workflowMap with workflow and definition records for every item's flowId and
        // writes each item's flowDefId, taken from the workflow's first entryentity row. The
        // shared workflow cache is read first; misses are loaded from the database in two queries
        // and written back to the cache.
        Set<Long> unCachedFlowVidSet = new HashSet<>(16);
        List<Long> unCachedDefprocIdList = new ArrayList<>(10);
        Map<Long, Long> flowDefWorkflowMap = new HashMap<>(16);

        Map<Long, CommonWorkflowCacheBo> localCacheLookup = new HashMap<>(16);
        for (FlowRuProcBo flowRuProcBo : flowRuProcBoList) {
            Long flowId = flowRuProcBo.getFlowId();
            // localCacheLookup holds each flowId's cache result, a miss stored as null, so the
            // shared cache is read once per distinct flowId rather than once per item; for example
            // 500 items on 2 workflows cause 2 reads.
            if (!localCacheLookup.containsKey(flowId)) {
                localCacheLookup.put(flowId, WorkflowCacheService.get(flowId));
            }
            CommonWorkflowCacheBo cachedBo = localCacheLookup.get(flowId);
            if (null != cachedBo) {
                DynamicObject workflow = cachedBo.getWorkflow();
                workflowMap.put(flowId, workflow);

                Long flowDefId = workflow.getDynamicObjectCollection("entryentity").get(0).getLong("flowdefproc");
                flowRuProcBo.setFlowDefId(flowDefId);
                DynamicObject flowDef = cachedBo.getFlowDef();
                workflowMap.put(flowDefId, flowDef);
                continue;
            }

            unCachedFlowVidSet.add(flowId);
        }

        // When every flowId was found in the cache, nothing is queried or written.
        if (unCachedFlowVidSet.isEmpty()) {
            return;
        }

        // 从数据库中查询未命中的缓存数据
        Map<Long, CommonWorkflowCacheBo> pendingCacheMap = new HashMap<>(16);
        // Grouping items by flowId lets each loaded workflow set flowDefId on all its items in one
        // pass; items whose workflow is not found in the database keep whatever flowDefId they
        // already had.
        Map<Long, List<FlowRuProcBo>> bosByFlowId = new HashMap<>(16);
        for (FlowRuProcBo bo : flowRuProcBoList) {
            bosByFlowId.computeIfAbsent(bo.getFlowId(), k -> new ArrayList<>()).add(bo);
        }

        QFilter filter = new QFilter("id", "in", new ArrayList<>(unCachedFlowVidSet));
        WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
        DynamicObject[] workflowDyns = workFlowEntityService.loadDynamicObjectArray(new QFilter[]{filter});
        for (DynamicObject workflow : workflowDyns) {
            CommonWorkflowCacheBo workflowCacheBo = new CommonWorkflowCacheBo();
            workflowCacheBo.setWorkflow(workflow);
            Long wfId = workflow.getLong("id");
            workflowMap.put(wfId, workflow);
            Long flowDefId = workflow.getDynamicObjectCollection("entryentity").get(0).getLong("flowdefproc");
            unCachedDefprocIdList.add(flowDefId);
            // Reverse map from definition id to workflow id, so each definition loaded below can
            // be attached to its workflow's pending cache entry.
            flowDefWorkflowMap.put(flowDefId, wfId);

            // 暂存到 LocalMap
            pendingCacheMap.put(wfId, workflowCacheBo);

            List<FlowRuProcBo> matchedBos = bosByFlowId.get(wfId);
            if (matchedBos != null) {
                for (FlowRuProcBo bo : matchedBos) {
                    bo.setFlowDefId(flowDefId);
                }
            }

        }

        if (!CollectionUtils.isEmpty(unCachedDefprocIdList)) {
            QFilter defProcFilter = new QFilter("id", "in", unCachedDefprocIdList);
            FlowDefProcEntityService flowDefProcEntityService = new FlowDefProcEntityService();
            DynamicObject[] flowDefProcDyns = flowDefProcEntityService.loadDynamicObjectArray(new QFilter[]{defProcFilter});
            for (DynamicObject flowDefProc : flowDefProcDyns) {
                // Definitions go into workflowMap under their own ids, next to the workflows.
                workflowMap.put(flowDefProc.getLong("id"), flowDefProc);
                Long wfId = flowDefWorkflowMap.get(flowDefProc.getLong("id"));
                CommonWorkflowCacheBo workflowCacheBo = pendingCacheMap.get(wfId);
                if (workflowCacheBo != null) {
                    workflowCacheBo.setFlowDef(flowDefProc);
                }
            }
        }

        // 批处理 PUT 缓存
        for (Map.Entry<Long, CommonWorkflowCacheBo> entry : pendingCacheMap.entrySet()) {
            // Entries are written only after both queries, so each carries its workflow and, when
            // found, its definition; no role-definition map is set on them.
            WorkflowCacheService.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 批量生成流程办理任务
     */
    protected List<DynamicObject> batchGenerateRuTask(Map<Long, FlowRuProcBo> flowRuProcBoMap, List<DynamicObject> ruRoleList,
            Map<Long, DynamicObject> procMap, Map<Long, DynamicObject> ruNodeMap, Boolean isPreInstance) {
        // 判断参数
        if (CollectionUtils.isEmpty(ruRoleList)) {
            return new ArrayList<>(10);
        }
        // Builds tasks for the given roles in two passes: normal handlers are looked up for every
        // role, then replacement handlers only for roles that still need one. Roles that end with
        // none get a task for handler 0, and their role and node are reloaded and set to pending
        // and not active. Tasks are saved before those status changes.
        List<DynamicObject> ruTaskList = new ArrayList<>(10);
        Map<Long, DynamicObject> ruRoleProcMap = new HashMap<>(16);
        for (DynamicObject ruRole : ruRoleList) {
            // Maps each role id to its instance record, which the concurrent handler queries need.
            ruRoleProcMap.put(ruRole.getLong("id"), procMap.get(ruRole.get("flowruproc_id")));
        }

        List<DynamicObject> pendingRoleList = new ArrayList<>(10);
        List<DynamicObject> pendingNodeList = new ArrayList<>(10);

        List<DynamicObject> needQueryReplaceHandlerRoleList = new ArrayList<>(10);
        Map<Long, DynamicObject> needQueryReplaceProcMap = new HashMap<>(16);
        List<Long> handlerList;
        List<Long> replaceHandlerList;
        // 批量并发查询启停办理人、节点/变动替换办理人
        Map<Long, List<Long>> roleHandlerMap = this.batchConcurrentQueryFlowRoleHandler(ruRoleList, ruRoleProcMap, Boolean.FALSE);
        FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
        for (DynamicObject ruRole : ruRoleList) {
            boolean isNeedPreInstHandler = Boolean.TRUE;
            // The instance's evaluation object leads back to the input item, which carries the raw
            // roles and tasks used by the manual-handler rules below.
            FlowRuProcBo flowRuProcBo = flowRuProcBoMap.get(procMap.get(ruRole.get("flowruproc_id")).getLong("actevalobj"));
            handlerList = roleHandlerMap.get(ruRole.getLong("id"));
            LOG.info("【OPMC】-FlowRuProcBatchDomainService.batchGenerateRuTask,traceId is {},ruroleId={},handlerList={}",
                    RequestContext.get().getTraceId(), ruRole.getLong("id"), handlerList);
            //根据角色是否启用、步骤是否手工的两个维度做过滤
            if (null != flowRuProcBo.getRawRoles()) {
                Map<Long, List<DynamicObject>> rawRoleDefRoleMap = flowRuProcBo.getRawRoles()
                    .stream()
                    .filter(e -> !e.getBoolean("iscrossrole"))
                    .collect(Collectors.groupingBy(k -> k.getLong("flowdefrole.id"), Collectors.toList()));
                //判断步骤是否为手工，满足以下其中一个条件，即认为是手工
                //第一个条件：步骤为手工
                //第二个条件：流程角色设置办理人勾选了。
                if ((flowRuProcBo.getSettingMode().equals("20")
                    || (rawRoleDefRoleMap.get(ruRole.getLong("flowdefrole.id")) != null
                    && !rawRoleDefRoleMap.get(ruRole.getLong("flowdefrole.id")).isEmpty()
                    && rawRoleDefRoleMap.get(ruRole.getLong("flowdefrole.id")).get(0).getBoolean("issethandler")))
                    && null != flowRuProcBo.getRawTasks()) {
                    Map<Long, List<DynamicObject>> rawRoleDefTaskMap = flowRuProcBo.getRawTasks()
                        .stream()
                        .filter(e -> !e.getBoolean("flowrunode.iscrossnode"))
                        .collect(Collectors.groupingBy(k -> k.getLong("flowrurole.flowdefrole.id"), Collectors.toList()));
                    if (null != rawRoleDefTaskMap.get(ruRole.getLong("flowdefrole.id"))) {
                        handlerList = rawRoleDefTaskMap.get(ruRole.getLong("flowdefrole.id"))
                            .stream()
                            .map(k -> k.getLong("handler_id"))
                            .collect(Collectors.toList());
                    }

                }
                //步骤为节点，且当前流程角色没有勾选设置办理人，则不需要生成实例的时候预生成任务
                if (flowRuProcBo.getSettingMode().equals("10") && (rawRoleDefRoleMap.get(ruRole.getLong("flowdefrole.id")) == null
                    || rawRoleDefRoleMap.get(ruRole.getLong("flowdefrole.id")).isEmpty()
                    || !rawRoleDefRoleMap.get(ruRole.getLong("flowdefrole.id")).get(0).getBoolean("issethandler"))) {
                    isNeedPreInstHandler = Boolean.FALSE;
                }
                //步骤为节点，且当前流程角色勾选了设置办理人，需要标记当前角色的issethandler字段
                if (flowRuProcBo.getSettingMode().equals("10")
                    && rawRoleDefRoleMap.get(ruRole.getLong("flowdefrole.id")) != null
                    && !rawRoleDefRoleMap.get(ruRole.getLong("flowdefrole.id")).isEmpty()
                    && rawRoleDefRoleMap.get(ruRole.getLong("flowdefrole.id")).get(0).getBoolean("issethandler")) {
                    ruRole.set("issethandler", 1);
                }
            }

            // Roles with no handlers go to the second pass; roles with handlers get tasks now with
            // the last argument FALSE, while second-pass tasks pass TRUE.
            if (CollectionUtils.isEmpty(handlerList) && isNeedPreInstHandler) {
                needQueryReplaceHandlerRoleList.add(ruRole);
                needQueryReplaceProcMap.put(ruRole.getLong("id"), procMap.get(ruRole.get("flowruproc_id")));
                // 校验当前角色有没有指定办理人
            } else if (!CollectionUtils.isEmpty(handlerList) && isNeedPreInstHandler) {
                List<DynamicObject> tasks = flowRuTaskEntityService.generateTaskByRuRole(ruRole.getDynamicObject("flowrunode"), ruRole, handlerList, Boolean.FALSE);
                ruTaskList.addAll(tasks);
            }
        }
        // 查询节点变动
        Map<Long, List<Long>> nodeReplaceHandlerMap = this.batchConcurrentQueryFlowRoleHandler(needQueryReplaceHandlerRoleList, needQueryReplaceProcMap, Boolean.TRUE);
        for (DynamicObject ruRole : needQueryReplaceHandlerRoleList) {
            replaceHandlerList = nodeReplaceHandlerMap.get(ruRole.getLong("id"));
            LOG.info("【OPMC】-FlowRuProcBatchDomainService.batchGenerateRuTask,traceId is {},ruroleId={},replaceHandlerList={}",
                    RequestContext.get().getTraceId(), ruRole.getLong("id"), replaceHandlerList);
            if (CollectionUtils.isEmpty(replaceHandlerList)) {
                // A role with no replacement either gets one task whose handler is 0, and its role
                // and node are queued for the pending and not-active statuses.
                List<Long> defaultHandlerList = new ArrayList<>(1);
                defaultHandlerList.add(0L);
                ruTaskList.addAll(flowRuTaskEntityService.generateTaskByRuRole(ruRole.getDynamicObject("flowrunode"), ruRole, defaultHandlerList, Boolean.TRUE));
                pendingRoleList.add(ruRole);
                ruRole.set("rolestatus", FlowRuRoleStatusEnum.PENDING.getCode());
                pendingNodeList.add(ruNodeMap.get(ruRole.getLong("flowrunode.id")));
            } else {
                List<DynamicObject> tasks = flowRuTaskEntityService.generateTaskByRuRole(ruRole.getDynamicObject("flowrunode"), ruRole, replaceHandlerList, Boolean.TRUE);
                ruTaskList.addAll(tasks);
            }
        }

        //保存任务数据
        flowRuTaskEntityService.save(ruTaskList.toArray(new DynamicObject[0]));
        // 设置角色状态
        FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
        // Roles are reloaded by id and only the status field is changed on the loaded copies
        // before saving. Roles made by preCreateProcessInstanceNoTx are not saved yet, so none
        // comes back for them; their status is set above and saved by the caller.
        DynamicObject[] pendRuRoles = flowRuRoleEntityService.loadRuRoleByIds(pendingRoleList.stream().map(role -> role.getLong("id")).collect(Collectors.toList()));
        for (DynamicObject ruRole : pendRuRoles) {
            ruRole.set("rolestatus", FlowRuRoleStatusEnum.PENDING.getCode());
        }
        if (!HRObjectUtils.isEmpty(pendRuRoles)) {
            flowRuRoleEntityService.save(pendRuRoles);
        }

        // 设置节点变状态
        FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
        // Each pending role's node is reloaded and set to not active in the same way, and saved
        // only when something was loaded.
        DynamicObject[] pendRuNodes = flowRuNodeEntityService.loadRuNodeByIds(pendingNodeList.stream().map(rn -> rn.getLong("id")).collect(Collectors.toList()));
        for (DynamicObject ruNode : pendRuNodes) {
            ruNode.set("nodestatus", FlowRuNodeStatusEnum.NOT_ACTIVE.getCode());
        }
        if (!HRObjectUtils.isEmpty(pendRuNodes)) {
            flowRuNodeEntityService.save(pendRuNodes);
        }
        return ruTaskList;
    }

    protected void initializWorkflowDefRoleMap(DynamicObject[] roleDefDyns, Map<Long, Long> roleDefWorkflowMap) {
        // Merges role definitions into the cached entry of their workflow, found through
        // roleDefWorkflowMap by role-definition id. Cached entries keep their workflow, definition
        // and earlier role definitions; a missing entry or map is created, and a role definition
        // with the same id replaces the old one. A role definition absent from roleDefWorkflowMap
        // is grouped under a null workflow id.
        Map<Long, List<DynamicObject>> groupedByWorkflow = new HashMap<>(16);
        for (DynamicObject roleDef : roleDefDyns) {
            Long wfId = roleDefWorkflowMap.get(roleDef.getLong("id"));
            groupedByWorkflow.computeIfAbsent(wfId, k -> new ArrayList<>()).add(roleDef);
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : groupedByWorkflow.entrySet()) {
            CommonWorkflowCacheBo comWorkflowCacheBo = WorkflowCacheService.get(entry.getKey());
            if (null == comWorkflowCacheBo) {
                comWorkflowCacheBo = new CommonWorkflowCacheBo();
            }
            Map<Long, DynamicObject> roleDefCacheMap = comWorkflowCacheBo.getFlowRoleDefMap();
            if (null == roleDefCacheMap) {
                roleDefCacheMap = new HashMap<>(16);
            }
            for (DynamicObject roleDef : entry.getValue()) {
                roleDefCacheMap.put(roleDef.getLong("id"), roleDef);
            }
            comWorkflowCacheBo.setFlowRoleDefMap(roleDefCacheMap);
            WorkflowCacheService.put(entry.getKey(), comWorkflowCacheBo);
        }
    }

    /**
     * 批量并发查询流程角色变动办理人/节点变动办理人
     */
    public Map<Long, List<Long>> batchConcurrentQueryFlowRoleHandler(List<DynamicObject> ruRoleList, Map<Long, DynamicObject> ruRoleProcMap,
            boolean isNodeReplace) {
        // Results from all batches land in one concurrent map keyed by role id; a role returned by
        // two batches keeps whichever was written last.
        Map<Long, List<Long>> retMap = new ConcurrentHashMap<>(16);
        List<List<DynamicObject>> roleGroupList = new ArrayList<>(10);

        int roleSize = ruRoleList.size();
        List<DynamicObject> roleTmpList = new ArrayList<>(10);
        BatchDataConfigApplicationService batchDataConfigApplicationService = new BatchDataConfigApplicationService();
        // Batch size comes from the CONCURRENT_QUERY_ROLECOUNT setting; a missing setting or a num
        // of zero or less keeps 500. With 1,200 roles and 500 that gives batches of 500, 500 and
        // 200.
        DynamicObject batchDataConfigDy = batchDataConfigApplicationService.getBatchDataConfigByKey("CONCURRENT_QUERY_ROLECOUNT");
        int concurrentQueryPerCount = 500;//默认500个
        if (null != batchDataConfigDy && batchDataConfigDy.getInt("num") > 0) {
            concurrentQueryPerCount = batchDataConfigDy.getInt("num");
        }
        for (int i = 0; i < roleSize; i++) {
            roleTmpList.add(ruRoleList.get(i));
            if (roleTmpList.size() % concurrentQueryPerCount == 0) {
                roleGroupList.add(roleTmpList);
                roleTmpList = new ArrayList<>(10);
            } else if (i == roleSize - 1 && roleTmpList.size() > 0) {
                roleGroupList.add(roleTmpList);
            }
        }

        int count = roleGroupList.size();
        CountDownLatch countDownLatch = new CountDownLatch(count);
        FlowBatchHandlerDomainService flowBatchHandlerDomainService = new FlowBatchHandlerDomainService();

        try {
            for (int i = 0; i < count; i++) {
                List<DynamicObject> roleList = roleGroupList.get(i);
                try {
                    INNER_SEMAPHORE.acquire();
                    // The caller's request context is captured before queuing and copied onto the
                    // pool thread, so the queries see the caller's context and trace id.
                    RequestContext mainContext = RequestContext.get();
                    // 添加任务到线程池
                    INNER_THREAD_POOL.execute(
                        () -> {
                            RequestContext.copyAndSet(mainContext);
                            try {
                                // Each batch receives only the role-to-instance entries for its
                                // own roles.
                                Map<Long, DynamicObject> roleProcTmpMap = new HashMap<>(roleList.size());
                                for (DynamicObject ruRole : roleList) {
                                    roleProcTmpMap.put(ruRole.getLong("id"), ruRoleProcMap.get(ruRole.getLong("id")));
                                }
                                Map<Long, List<Long>> handlerMap = new HashMap<>(10);
                                LOG.info("【OPMC】-FlowBatchHandlerDomainService.batchConcurrentQueryFlowRoleHandler,roleList = {},traceId is {}",
                                        roleList, RequestContext.get().getTraceId());
                                // isNodeReplace selects between the replacement-handler query and
                                // the normal handler query; both return handler ids keyed by role
                                // id.
                                if (isNodeReplace) {
                                    handlerMap = flowBatchHandlerDomainService.queryReplaceFlowRoleHandler(roleList, roleProcTmpMap);
                                    LOG.info("【OPMC】-FlowBatchHandlerDomainService.queryReplaceFlowRoleHandler,traceId is {},handlerMap={}",
                                            RequestContext.get().getTraceId(), handlerMap);
                                } else {
                                    handlerMap = flowBatchHandlerDomainService.batchQueryFlowRoleHandler(roleList, roleProcTmpMap);
                                    LOG.info("【OPMC】-FlowBatchHandlerDomainService.batchQueryFlowRoleHandler,traceId is {},handlerMap={}",
                                            RequestContext.get().getTraceId(), handlerMap);
                                }
                                for (Map.Entry<Long, List<Long>> entry : handlerMap.entrySet()) {
                                    retMap.put(entry.getKey(), entry.getValue());
                                }
                            } catch (Exception e1) {
                                LOG.error("FlowRuProcBatchDomainService.batchConcurrentQueryFlowRoleHandler", e1);
                                // The error is logged and rethrown on the pool thread; the finally
                                // block still releases the permit and counts down, so the caller's
                                // await does not hang on a failed batch, and that batch's roles
                                // are absent from the result.
                                throw new KDException(e1, new ErrorCode(this.getClass().getName(), e1.getMessage()));
                            } finally {
                                INNER_SEMAPHORE.release();
                                countDownLatch.countDown();
                            }
                        }, RequestContext.get());
                } catch (InterruptedException e) {
                    LOG.error(e);
                    throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
                }
            }
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.systemError);
        }
        try {
            // Waits for all batches; with no roles the latch is zero and this returns at once with
            // an empty map.
            countDownLatch.await(); // 主线程等待所有线程结束
        } catch (InterruptedException e) {
            LOG.error(e);
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        }
        return retMap;
    }


    /**
     * 启动实例，提交了流程下的申请任务
     */
    public CommonResultBo startBatchProcess(List<FlowRuProcBo> flowRuProcBoList) {
        // Starts instances in batches sized by STARTWORKFLOW_MQ_PERCOUNT, default 200 when the
        // setting is missing or not positive. Workers only build records into the shared lists;
        // all saving happens afterwards in one transaction on the calling thread, followed by
        // process info and, when enabled, default evaluation records. An empty input returns a
        // result with no code set.
        CommonResultBo commonResultBo = new CommonResultBo();
        if (CollectionUtils.isEmpty(flowRuProcBoList)) {
            return commonResultBo;
        }
        Map<Long, String> detailMap = new ConcurrentHashMap<>(16);
        Map<Long, Long> resultMap = new ConcurrentHashMap<>(16);
        long startTime = System.currentTimeMillis();
        List<List<FlowRuProcBo>> flowGroupList = new ArrayList<>(10);
        List<FlowRuProcBo> flowTmpList = new ArrayList<>(10);
        int flowRuProcSize = flowRuProcBoList.size();
        BatchDataConfigApplicationService batchDataConfigApplicationService = new BatchDataConfigApplicationService();
        DynamicObject batchDataConfigDy = batchDataConfigApplicationService.getBatchDataConfigByKey("STARTWORKFLOW_MQ_PERCOUNT");
        int startWorkflowPerCount = 200;//默认200个
        if (null != batchDataConfigDy && batchDataConfigDy.getInt("num") > 0) {
            startWorkflowPerCount = batchDataConfigDy.getInt("num");
        }
        for (int i = 0; i < flowRuProcSize; i++) {
            flowTmpList.add(flowRuProcBoList.get(i));
            if (flowTmpList.size() % startWorkflowPerCount == 0) {
                flowGroupList.add(flowTmpList);
                flowTmpList = new ArrayList<>(10);
            } else if (i == flowRuProcSize - 1 && flowTmpList.size() > 0) {
                flowGroupList.add(flowTmpList);
            }
        }

        List<Long> actevaObjIdList = new ArrayList<>(10);//参评对象id
        List<Long> flowDefIdList = new ArrayList<>(10);//流程定义id－流程定义表id
        FlowRuProcBatchDomainService flowRuProcBatchDomainService = new FlowRuProcBatchDomainService();
        Map<Long, DynamicObject> workflowMap = new HashMap<>(16);
        // Fills each item's flowDefId, which the existing-instance query just below needs.
        flowRuProcBatchDomainService.initializWorkflowMap(flowRuProcBoList, workflowMap);
        for (FlowRuProcBo flowRuProcBo : flowRuProcBoList) {
            actevaObjIdList.add(flowRuProcBo.getActEvalObjId());
            flowDefIdList.add(flowRuProcBo.getFlowDefId());
        }

        //查询已经存在的流程实例
        FlowRuProcEntityService flowRuProcEntityService = new FlowRuProcEntityService();
        DynamicObject[] runProcDyns = flowRuProcEntityService.queryProcByEvaObjIdAndDefprocIds(actevaObjIdList, flowDefIdList);
        // Existing instances keyed by the evaluation object id string followed directly by the
        // definition id string; a later duplicate key replaces the earlier one. The map is handed
        // to every worker and not written after this.
        Map<String, DynamicObject> ruprocMap = Arrays.stream(runProcDyns).collect(Collectors.toMap(k -> k.getString("actevalobj") + k.getString("defproc.id"), v -> v, (v1, v2) -> v2));

        int count = flowGroupList.size();
        CountDownLatch countDownLatch = new CountDownLatch(count);
        // Copy-on-write lists because all workers append to them concurrently; they collect
        // instances, nodes and roles to save, tasks to update and tasks to add.
        List<DynamicObject> toSaveRuProcList = new CopyOnWriteArrayList<>();
        List<DynamicObject> toSaveRuNodeList = new CopyOnWriteArrayList<>();
        List<DynamicObject> toSaveRuRoleList = new CopyOnWriteArrayList<>();
        List<DynamicObject> toUpdateRuTaskList = new CopyOnWriteArrayList<>();
        List<DynamicObject> toAddRuTaskList = new CopyOnWriteArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                List<FlowRuProcBo> flowRuBoList = flowGroupList.get(i);
                try {
                    SEMAPHORE.acquire();
                    THREAD_POOL.execute(
                        () -> {
                            try {
                                FlowRuProcBatchStartDomainService flowRuProcBatchStartDomainService = new FlowRuProcBatchStartDomainService();
                                flowRuProcBatchStartDomainService.startBatchProcess(flowRuBoList, detailMap, resultMap, toSaveRuProcList, toSaveRuNodeList,
                                    toSaveRuRoleList,
                                    toUpdateRuTaskList, toAddRuTaskList, ruprocMap);
                            } catch (Exception e1) {
                                // A failing batch is logged and skipped; whatever it had already
                                // appended to the shared lists is still saved below.
                                OpmcLogUtils.error("startBatchProcess-startBatchProcess", e1);
                            } finally {
                                SEMAPHORE.release();
                                countDownLatch.countDown();
                            }
                        }, RequestContext.get());
                } catch (InterruptedException e) {
                    OpmcLogUtils.error("startBatchProcess", e);
                    throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
                }
            }
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.systemError);
        }
        try {
            countDownLatch.await(); // 主线程等待所有线程结束
        } catch (InterruptedException e) {
            OpmcLogUtils.error("startBatchProcess", e);
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        }

        // 事务节省到这里，用编程时事务控制
        TXHandle txHandle = TX.required();
        try {
            if (!CollectionUtils.isEmpty(toUpdateRuTaskList)) {
                FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
                for (DynamicObject ruTask : toUpdateRuTaskList) {
                    // Every task, updated or added, gets the batch number of the first input item,
                    // so that item's batch number applies to the whole call.
                    ruTask.set("batchno", flowRuProcBoList.get(0).getBatchNo());
                }
                flowRuTaskEntityService.save(toUpdateRuTaskList.toArray(new DynamicObject[0]));
            }
            if (!CollectionUtils.isEmpty(toAddRuTaskList)) {
                FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
                // 记录批次号
                for (DynamicObject ruTask : toAddRuTaskList) {
                    ruTask.set("batchno", flowRuProcBoList.get(0).getBatchNo());
                }
                flowRuTaskEntityService.save(toAddRuTaskList.toArray(new DynamicObject[0]));
            }
            if (!CollectionUtils.isEmpty(toSaveRuRoleList)) {
                // 保存流程办理角色
                FlowRuRoleEntityService flowRuRoleEntityService = new FlowRuRoleEntityService();
                flowRuRoleEntityService.save(toSaveRuRoleList.toArray(new DynamicObject[0]));
            }
            if (!CollectionUtils.isEmpty(toSaveRuNodeList)) {
                // 保存流程办理节点
                FlowRuNodeEntityService flowRuNodeEntityService = new FlowRuNodeEntityService();
                flowRuNodeEntityService.save(toSaveRuNodeList.toArray(new DynamicObject[0]));
            }
            FlowRuProcDomainService flowRuProcDomainService = new FlowRuProcDomainService();
            // Each instance's current running role is set from its current node before the
            // instances are saved.
            for (DynamicObject toUpdateProc : toSaveRuProcList) {
                DynamicObject currentNode = toUpdateProc.getDynamicObject("currentnode");
                flowRuProcDomainService.setCurrentRunRole(toUpdateProc, currentNode);
            }
            if (!CollectionUtils.isEmpty(toSaveRuProcList)) {
                // 保存流程实例
                flowRuProcEntityService.save(toSaveRuProcList.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            txHandle.markRollback();
            LOG.error("startBatchProcess-saveData", e);
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        } finally {
            txHandle.close();
        }

        // Process info is built after the commit, outside the transaction, for all instances
        // collected; a failure here throws, but the saved data stays.
        List<Long> ruProcIdList = toSaveRuProcList.stream().map(rp -> rp.getLong("id")).collect(Collectors.toList());
        try {
            new ProcessInfoDomainService().createProcessInfo(ruProcIdList);
        } catch (Exception ex) {
            OpmcLogUtils.error("FlowRuProcBatchDomainService.startBatchProcess:createProcessInfo", ex);
            throw new KDException(ex, new ErrorCode(this.getClass().getName(), ex.getMessage()));
        }

        // 生成评价记录
        PerfParamConfigApplicationService perfParamConfAppService = new PerfParamConfigApplicationService();
        String isCreateDefaultEvaData = perfParamConfAppService.getPerfCustomerParamConfig("CREATE_DEFAULTEVADATA");
        // 流程类型为2且开启参数时，发起时生成默认评价记录
        if (flowRuProcBoList.get(0).getWorkflowType().equals("2") && "1".equals(isCreateDefaultEvaData)) {
            try {
                // Updated and added tasks are combined and each paired with its instance's
                // evaluation object, found through the instance id; a task whose instance is not
                // in this call's list gets a null evaluation object.
                List<DynamicObject> activeTaskList = new ArrayList<>(10);
                if (!CollectionUtils.isEmpty(toUpdateRuTaskList)) {
                    activeTaskList.addAll(toUpdateRuTaskList);
                }
                if (!CollectionUtils.isEmpty(toAddRuTaskList)) {
                    activeTaskList.addAll(toAddRuTaskList);
                }
                if (!CollectionUtils.isEmpty(toSaveRuProcList)) {
                    Map<Long, Long> ruProcActevaObjMap = toSaveRuProcList.stream()
                        .collect(Collectors.toMap(rp -> rp.getLong("id"), rp -> rp.getLong("actevalobj"), (v1, v2) -> v2));
                    List<Map<String, Object>> actEvalObjTaskList = new ArrayList<>(10);//参评对象及任务idmap，是list
                    for (DynamicObject task : activeTaskList) {
                        Map<String, Object> evaObjTaskMap = new HashMap<>(16);
                        evaObjTaskMap.put("actEvalObjId", ruProcActevaObjMap.get(task.getLong("flowruproc.id")));
                        evaObjTaskMap.put("taskId", task.getLong("id"));
                        actEvalObjTaskList.add(evaObjTaskMap);
                    }
                    // The pairs go to generateBatchData of IEPABatchGenEvalRecordService through a
                    // local service call under opmc and epa; an error here throws after all data
                    // has already been committed.
                    LocalServiceInvokeHelper.getServiceInstanceMethod("opmc", "epa",
                        "IEPABatchGenEvalRecordService", "generateBatchData", actEvalObjTaskList);
                }
            } catch (Exception ex) {
                OpmcLogUtils.error("FlowRuProcBatchDomainService.startBatchProcess:generateBatchData", ex);
                throw new KDException(ex, new ErrorCode(this.getClass().getName(), ex.getMessage()));
            }
        }

        commonResultBo.setCode(1);
        // The id list holds every input evaluation object, including those whose batch failed;
        // per-object outcomes are in the detail and result maps the workers filled.
        commonResultBo.setIdList(flowRuProcBoList.stream().map(e -> e.getActEvalObjId()).collect(Collectors.toList()));
        commonResultBo.setDetailMap(detailMap);
        commonResultBo.setResultMap(resultMap);
        long endTime = System.currentTimeMillis();
        String message = MessageFormat.format("startBatchProcess deal data count {0},takes time {1} ms", flowRuProcBoList.size(), (endTime - startTime));
        OpmcLogUtils.info("FlowRuProcBatchDomainService.startBatchProcess", message);
        return commonResultBo;
    }

    /**
     * 获取工作流数据
     */
    public CommonWorkflowCacheBo getWorkflowMap(Long workflowId) {
        // Sets this workflow's flag to 1 while reading and back to 0 in finally, even on failure;
        // the flag is not checked here, only reported by getWorkflowCacheLock. On a cache miss the
        // workflow and its definition are loaded and cached, then read again; if nothing was found
        // the result is null.
        this.setWorkflowCacheLock(workflowId,"1");
        try{
            CommonWorkflowCacheBo comWorkflowCacheBo = WorkflowCacheService.get(workflowId);
            if (null == comWorkflowCacheBo) {
                this.initializWorkflowMapByWorkflowId(Collections.singletonList(workflowId));
                comWorkflowCacheBo = WorkflowCacheService.get(workflowId);
            }
            return comWorkflowCacheBo;
        }finally{
            this.setWorkflowCacheLock(workflowId,"0");
        }
    }

    /**
     * 初始化工作流和流程定义map
     */
    protected void initializWorkflowMapByWorkflowId(List<Long> workflowIdList) {
        // Loads only workflows not already cached, then their definitions, and caches one entry
        // per definition found, holding its workflow and the definition. A workflow whose
        // definition is not found gets no entry.
        List<Long> unCachedFlowVidList = new ArrayList<>(10);
        List<Long> unCachedDefprocIdList = new ArrayList<>(10);
        // Maps definition id to workflow so each loaded definition finds its workflow.
        Map<Long, DynamicObject> flowDefWorkflowMap = new HashMap<>(16);

        for (Long workflowId : workflowIdList) {
            if (null == WorkflowCacheService.get(workflowId)) {
                unCachedFlowVidList.add(workflowId);
            }
        }

        if (!CollectionUtils.isEmpty(unCachedFlowVidList)) {
            QFilter filter = new QFilter("id", "in", unCachedFlowVidList);
            WorkFlowEntityService workFlowEntityService = new WorkFlowEntityService();
            DynamicObject[] workflowDyns = workFlowEntityService.loadDynamicObjectArray(new QFilter[]{filter});
            for (DynamicObject workflow : workflowDyns) {
                Long flowDefId = workflow.getDynamicObjectCollection("entryentity").get(0).getLong("flowdefproc");
                unCachedDefprocIdList.add(flowDefId);
                flowDefWorkflowMap.put(flowDefId, workflow);
            }
        }

        if (!CollectionUtils.isEmpty(unCachedDefprocIdList)) {
            QFilter defProcFilter = new QFilter("id", "in", unCachedDefprocIdList);
            FlowDefProcEntityService flowDefProcEntityService = new FlowDefProcEntityService();
            DynamicObject[] flowDefProcDyns = flowDefProcEntityService.loadDynamicObjectArray(new QFilter[]{defProcFilter});
            if (!ObjectUtils.isEmpty(flowDefProcDyns)) {
                for (DynamicObject flowDefProc : flowDefProcDyns) {
                    CommonWorkflowCacheBo workflowCacheBo = new CommonWorkflowCacheBo();
                    DynamicObject workflow = flowDefWorkflowMap.get(flowDefProc.getLong("id"));
                    workflowCacheBo.setWorkflow(workflow);
                    workflowCacheBo.setFlowDef(flowDefProc);
                    WorkflowCacheService.put(workflow.getLong("id"), workflowCacheBo);
                }
            }
        }
    }

    /**
     * 获取工作流缓存细粒度锁
     */
    public Boolean getWorkflowCacheLock(Long workflowId) {
        // Returns TRUE when the workflow's flag is anything but 1, including missing or expired,
        // and FALSE only when it is 1; the MQ message and data locks below follow the same
        // pattern.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmcworkflow"));
        if ("1".equals(cache.get("FLOWLOCK" + workflowId))) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 设置工作流缓存细粒度锁
     */
    public void setWorkflowCacheLock(Long workflowId, String isLock) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmcworkflow"));
        // The flag entry has a timeout of 600, so a flag left at 1 clears itself.
        cache.put("FLOWLOCK" + workflowId, isLock, 600);
    }


    /**
     * 设置MQ消息锁
     */
    public void setMQMessageLock(String dataId, String isLock) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmcmsglock"));
        // Same flag pattern as the workflow lock, in its own cache region, keyed by the data id
        // with a timeout of 600.
        cache.put("OPMCMQLOCK" + dataId, isLock, 600);
    }

    /**
     * 移除MQ消息锁
     */
    public void removeMQMessageLock(String dataId) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmcmsglock"));
        // Deleting the key makes getMQMessageLock return TRUE again, just as a value of 0 would.
        cache.remove("OPMCMQLOCK" + dataId);
    }

    /**
     * 获取MQ消息锁
     */
    public Boolean getMQMessageLock(String dataId) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmcmsglock"));
        if ("1".equals(cache.get("OPMCMQLOCK" + dataId))) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 设置MQ消息数据锁
     */
    public void setDataLock(String dataIds, String isLock) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmcdatalock"));
        // Keyed by the whole dataIds string as given, so the same ids in a different order or
        // format form a different lock; timeout 120.
        cache.put("OPMCMQDATALOCK" + dataIds, isLock, 120);
    }

    /**
     * 获取MQ消息数据锁
     */
    public Boolean getDataLock(String dataIds) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmcdatalock"));
        if ("1".equals(cache.get("OPMCMQDATALOCK" + dataIds))) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 获得未缓存的参评对象
     */
    public List<Long> getUncachedActEvaObjIdList(List<Long> currentEvaObjIdList, String cacheKey) {
        // Under a distributed lock on cacheKey, returns the ids not yet in the cached list for
        // that key and adds them to it, so concurrent callers with overlapping ids each get a
        // disjoint share. Null or empty input returns an empty list without locking.
        List<Long> evalObjectIds = new ArrayList<>(10);
        if (null == currentEvaObjIdList || currentEvaObjIdList.isEmpty()) {
            return evalObjectIds;
        }

        DistributeSessionlessCache commonRegionCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("OpmcRegion"));
        DLock lock = DLock.create(cacheKey);

        try {
            lock.lock();
            String[] existsIds = commonRegionCache.getList(cacheKey);
            // No list yet: all ids are cached with timeout 1200 and the input list itself is
            // returned; the finally block still unlocks.
            if (null == existsIds || existsIds.length <= 0) {
                String[] cacheValue = currentEvaObjIdList.stream().map(Object::toString).toArray(String[]::new);
                commonRegionCache.addList(cacheKey, cacheValue, 1200);
                return currentEvaObjIdList;
            } else {
                List<String> existsIdTmpList = new ArrayList<>(Arrays.asList(existsIds));
                List<String> existsIdNewList = new ArrayList<>(Arrays.asList(existsIds));
                Set<String> existsIdSet = new HashSet<>(existsIdNewList);
                // Worked case: cached 1 and 2, input 2 and 3, returns 3 and rewrites the list as
                // 1, 2, 3. An id repeated in the input and not yet cached is returned each time it
                // appears, since the check is against the old list.
                for (Long actevaObjId : currentEvaObjIdList) {
                    if (!existsIdTmpList.contains(String.valueOf(actevaObjId))) {
                        evalObjectIds.add(actevaObjId);
                        existsIdSet.add(String.valueOf(actevaObjId));
                    }
                }
                // The cached list is replaced whole: it is removed and written again as the union,
                // with a fresh timeout of 1200.
                commonRegionCache.remove(cacheKey);
                String[] cacheValue = existsIdSet.stream().map(Object::toString).toArray(String[]::new);
                commonRegionCache.addList(cacheKey, cacheValue, 1200);
            }
        } catch (Exception e) {
            OpmcLogUtils.error("FlowRuProcBatchDomainService#getUncachedActEvaObjIdList", e);
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        } finally {
            lock.unlock();
        }
        return evalObjectIds;
    }

    /**
     * 清理缓存队列
     */
    public void cleanStartFlowCache(String taskType, String activityId, List<String> toCleanEvaObjIdList) {
        // Under a distributed lock on STARTFLOW plus task type plus activity id, removes the given
        // ids from that queue. The list is deleted first and written back only when ids were given
        // and some remain, so a null or empty id list, or removing every id, leaves no list at
        // all.
        String cacheKey = "STARTFLOW" + taskType + activityId;
        DLock lock = DLock.create(cacheKey);
        try {
            lock.lock();
            DistributeSessionlessCache commonRegionCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("OpmcRegion"));
            String[] existsIds = commonRegionCache.getList(cacheKey);
            // 缓存已过期或不存在时按空队列处理
            List<String> existsIdTmpList = null == existsIds ? new ArrayList<>(10) : new ArrayList<>(Arrays.asList(existsIds));

            Set<String> existsIdSet = new HashSet<>(existsIdTmpList);


            commonRegionCache.remove(cacheKey);
            if (!CollectionUtils.isEmpty(toCleanEvaObjIdList)) {
                existsIdSet.removeAll(toCleanEvaObjIdList);
                String[] cacheValue = existsIdSet.stream().map(Object::toString).toArray(String[]::new);

                if (null != cacheValue && cacheValue.length > 0) {
                    commonRegionCache.addList(cacheKey, cacheValue, 1200);
                }
            }
        } catch (Exception e) {
            OpmcLogUtils.error("TobeFormulateCacheCleanList.cleanStartFlowCache", e);
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        } finally {
            lock.unlock();
        }
    }

    /**
     * 设置公共缓存
     */
    public void setCommonCache(String cacheKey, String value) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmc"));
        // Stored without a timeout, unlike the lock and queue entries.
        cache.put(cacheKey, value);
    }

    /**
     * 获取公共缓存
     */
    public String getCommonCache(String cacheKey) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmc"));
        return cache.get(cacheKey);
    }

    /**
     * 清除公共缓存
     */
    public void cleanCommonCache(String cacheKey) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(OpmcCacheUtils.getPBSCacheKey("opmc"));
        cache.remove(cacheKey);
    }
}
