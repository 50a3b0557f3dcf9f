package kd.opmc.pbs.business.scratch;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.application.impl.mq.StartProcessPublisher;
import kd.opmc.pbs.business.application.impl.mq.SubmitTaskPublisher;
import kd.opmc.pbs.business.domain.flowscan.service.BatchFlowTaskService;
import kd.opmc.pbs.business.domain.workflow.service.StartData;
import kd.opmc.pbs.common.constants.RoleTypeConstants;

class H7bScratchTest {
    static String dump(long procId) {
        DynamicObject p = StartData.load("pbs_flowruproc", procId);
        String nodes = Arrays.stream(HRBaseServiceHelper.create("pbs_flowrunode").loadDynamicObjectArray(new QFilter[]{new QFilter("flowruproc","=",procId)}))
            .map(n -> n.getInt("index")+":"+n.getString("nodestatus")).sorted().collect(Collectors.joining(","));
        String tasks = Arrays.stream(HRBaseServiceHelper.create("pbs_flowrutask").loadDynamicObjectArray(new QFilter[]{new QFilter("flowruproc","=",procId)}))
            .map(t -> t.getLong("id")+"/"+t.getInt("flowrunode.index")+":"+t.getString("taskstatus")+"@"+t.getLong("handler_id")).sorted().collect(Collectors.joining(","));
        return "proc=" + p.getString("procstatus") + " cur=" + p.getLong("currentnode_id") + " roles=" + p.getDynamicObjectCollection("entryentity").size() + " nodes=" + nodes + " tasks=" + tasks;
    }
    @Test
    void flow() {
        MemoryDataStore.reset();
        long boss = StartData.user("boss", true);
        long empUser = StartData.user("emp", true);
        long evalObj = StartData.evalObj(StartData.employee("emp", empUser));
        long flow = StartData.workflow("2", boss, RoleTypeConstants.APPOINTOR, RoleTypeConstants.EMP_SELF);
        java.util.List<Long> ids = new BatchFlowTaskService().batchFlowTaskWrite(StartData.bos(flow, "2", "10", evalObj), "2").getBatchTaskIdList();
        StartProcessPublisher.publish(ids, "2");
        long procId = StartData.load("epa_actevaobj", evalObj).getLong("evalflowins_id");
        System.err.println("DBG1 " + dump(procId));
        for (int round = 0; round < 2; round++) {
            java.util.List<Long> waiting = Arrays.stream(HRBaseServiceHelper.create("pbs_flowrutask").loadDynamicObjectArray(new QFilter[]{new QFilter("flowruproc","=",procId), new QFilter("taskstatus","=","20")}))
                .map(t -> t.getLong("id")).collect(Collectors.toList());
            SubmitTaskPublisher.publish(waiting);
            System.err.println("DBG2 " + dump(procId) + " evalstatus=" + StartData.load("epa_actevaobj", evalObj).getString("evalstatus"));
        }
        System.err.println("DBG3 msgs=" + kd.bos.msgcenter.MessageCenter.sent().stream().map(m -> m.getUserIds()+m.getTitle()).collect(Collectors.toList()));
    }
}
